/*
 * Exercises the filter dialog against the real filter layer by drawing single frames of a 64×64
 * globe and inspecting what the layer uploads as textures. Three shadows stand in for the GPU:
 * glReadPixels hands back a flat grey screen, texImage2D records the centre pixel of each uploaded
 * bitmap, and the 3×3 convolution keeps its last kernel. Tests tick filters and move sliders, draw
 * a frame, and check the recorded pixels or kernel. They also check the layer's flags and values,
 * and what the dialog shows when reopened or reset.
 */
package com.ixmetra.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixmetra.android.earth.R;
import com.ixmetra.maps.layers.FilterLayer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.views.WorldWindowFragment;

/**
 * Native graphics gives bitmaps real pixels, so getPixel in the texture shadow reads what the
 * filter produced.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FilterDialogTest.Screen.class, FilterDialogTest.Texture.class, FilterDialogTest.Kernel.class})
public class FilterDialogTest extends AppTestBase {

    /** What the globe has drawn, as the filter layer reads it back: every pixel grey 100. */
    @Implements(GLES20.class)
    public static class Screen {
        @Implementation
        protected static void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer pixels) {
            // The layer passes a ByteBuffer; every fourth byte is alpha and set to 255, and the
            // others are grey 100.
            ByteBuffer b = (ByteBuffer) pixels;
            while (b.hasRemaining()) b.put((byte) (b.position() % 4 == 3 ? 255 : 100));
            // Rewound to the start so the layer reads from the first pixel.
            b.rewind();
        }
    }

    /** The centre pixel of each image put on a texture in a frame. */
    @Implements(GLUtils.class)
    public static class Texture {
        /**
         * Cleared by frame() before each draw, so it holds one frame's uploads.
         */
        static final List<Integer> shown = new ArrayList<Integer>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            shown.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    /** The last kernel given to a convolution. */
    @Implements(ScriptIntrinsicConvolve3x3.class)
    public static class Kernel {
        static float[] last;

        @Implementation
        protected void setCoefficients(float[] v) {
            // Copied so that a later change to the caller's array cannot alter the recorded
            // kernel.
            last = v.clone();
        }
    }

    private View openFilters() {
        MainActivityEarth a = startApp(37.97, 23.72);
        // A small GL surface keeps the frames quick
        WorldWindowFragment.wwd.onSurfaceChanged(null, 64, 64);
        openMenuRow(a, 8);
        return dialogView(FilterDialog.filterDialog);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Drags the bar to progress and lets go. */
    private static void slide(View root, int id, int progress) {
        SeekBar bar = root.findViewById(id);
        bar.setProgress(progress);
        // setProgress only fires onProgressChanged; the stop-tracking call stands for the finger
        // lifting, as a real drag ends.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static List<Integer> frame() {
        Texture.shown.clear();
        // Runs one frame by calling the renderer's entry point directly.
        WorldWindowFragment.wwd.onDrawFrame(null);
        return Texture.shown;
    }

    private static boolean checked(View root, int id) {
        return ((CheckBox) root.findViewById(id)).isChecked();
    }

    @Test
    public void brightnessFiltersTheMapUntilHiddenOrReset() {
        View v = openFilters();
        FilterLayer layer = WorldWindowFragment.filterLayer;
        // Opaque grey 150 (0x96): the flat grey 100 screen brightened by the layer's 50.
        int brighter = 0xFF969696;
        // Before any filter is on, the grey 100 screen comes through unchanged.
        assertFalse(frame().contains(brighter));
        click(v, R.id.chkBrightness);
        slide(v, R.id.filter_brightness_seekbar, 200);
        assertTrue(layer.isBrightness());
        // Slider progress 200 arrives at the layer as brightness 50.
        assertEquals(50f, layer.getBrightness(), 0);
        assertTrue(frame().contains(brighter));
        // Hiding the whole layer stops the filter but keeps its settings, so ticking it again
        // brings the brighter grey back.
        click(v, R.id.chkEnableFilterLayer);
        assertFalse(frame().contains(brighter));
        click(v, R.id.chkEnableFilterLayer);
        assertTrue(frame().contains(brighter));
        click(v, R.id.btnReset);
        // Reset clears both the check box and the layer flag.
        assertFalse(checked(v, R.id.chkBrightness) || layer.isBrightness());
        assertFalse(frame().contains(brighter));
    }

    @Test
    public void strengthsReachTheKernelsAndTheLayerReopenedAndResetToDefaults() {
        View v = openFilters();
        FilterLayer layer = WorldWindowFragment.filterLayer;
        for (int id : new int[] {R.id.chkGrey, R.id.chkBlur, R.id.chkContrast, R.id.chkSharpen})
            click(v, id);
        slide(v, R.id.filter_contrast_seekbar, 40);
        slide(v, R.id.filter_sharpen_seekbar, 25);
        frame();
        // Index 4 is the centre of the 3×3 kernel, laid out row by row; with sharpen at 25 it is
        // 6.
        assertEquals(6.0f, Kernel.last[4], 1e-5);
        assertTrue(layer.isGrey() && layer.isBlur() && layer.isContrast() && layer.isSharpen());
        assertEquals(40, layer.getContrast());
        // With sharpen off and edge on, the last kernel in the frame is the edge one: centre 14 at
        // strength 50.
        click(v, R.id.chkSharpen);
        click(v, R.id.chkEdge);
        slide(v, R.id.filter_edge_seekbar, 50);
        frame();
        assertEquals(14.0f, Kernel.last[4], 1e-5);
        assertFalse(layer.isSharpen());

        // Opened again, the dialog shows the layer's state
        v.findViewById(R.id.btnClose).performClick();
        openMenuRow(controller.get(), 8);
        v = dialogView(FilterDialog.filterDialog);
        assertTrue(checked(v, R.id.chkEdge) && checked(v, R.id.chkGrey) && !checked(v, R.id.chkSharpen));
        assertEquals(50, ((SeekBar) v.findViewById(R.id.filter_edge_seekbar)).getProgress());
        assertEquals(40, ((SeekBar) v.findViewById(R.id.filter_contrast_seekbar)).getProgress());

        click(v, R.id.btnReset);
        // Reset puts sharpen back to its default of 21.
        assertEquals(21, ((SeekBar) v.findViewById(R.id.filter_sharpen_seekbar)).getProgress());
        assertFalse(checked(v, R.id.chkEdge) || checked(v, R.id.chkGrey) || layer.isEdge() || layer.isGrey());
        assertEquals(0, layer.getContrast());
        click(v, R.id.chkEdge);
        frame();
        // Edge at its default strength after reset gives a centre of 9.5.
        assertEquals(9.5f, Kernel.last[4], 1e-5);
    }
}
