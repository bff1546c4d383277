/*
 * Draws a marker image at the device's latest GPS fix on a World Wind globe, with a GPS status
 * text whose colour comes from a count in a local broadcast. onLocationChanged stores the fix as
 * currentPosition, at terrain elevation, and can move the view to it. Each frame doRender or
 * doPick queues the inner OrderedIcon, whose render and pick call draw and then draw3; draw3
 * projects the fix to screen pixels, loads the texture and shader lazily through the
 * GpuResourceCache, and draws a textured quad plus the label. Sensor callbacks keep a magnetic
 * heading and request redraws. The constructor registers ResponseReceiver, and dispose must be
 * called to unregister it.
 */
package com.ixmetra.maps.layers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLES20;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.View;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.WorldWindowGLSurfaceView;
import gov.nasa.worldwind.cache.GpuResourceCache;
import gov.nasa.worldwind.exception.WWRuntimeException;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Rect;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Globe;
import gov.nasa.worldwind.layers.AbstractLayer;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.pick.PickSupport;
import gov.nasa.worldwind.pick.PickedObject;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GpuProgram;
import gov.nasa.worldwind.render.GpuTexture;
import gov.nasa.worldwind.render.GpuTextureData;
import gov.nasa.worldwind.render.OrderedRenderable;
import gov.nasa.worldwind.render.TextRenderer;
import gov.nasa.worldwind.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGl locator layer.
 *
 */
public class LocationLayer extends AbstractLayer implements SensorEventListener, LocationListener, GpsStatus.Listener{

    /**
     * Names the intent extra that carries the status text; ResponseReceiver reads the same
     * "outText" key as a literal.
     */
    public static final String TEXT_OUTPUT = "outText";

    /** Path to the vertex shader code */
    protected String VERTEX_SHADER_PATH_TEXTURE = "shaders/CompassLayerTexture.vert";
    /** Path to the fragment shader code */
    protected String FRAGMENT_SHADER_PATH_TEXTURE = "shaders/CompassLayerTexture.frag";
    /** Shader programs are cached under this key. */
    protected final Object programTextureKey = new Object();


    /**
     * Pixel size of the loaded image, set by initializeTexture; both stay 0 until the texture has
     * been read, so every size derived from them is 0 until then.
     */
    protected int iconWidth, iconHeight;
    /**
     * Used both as the place to load the image from (classpath first, then file system) and as the
     * key of the texture in the GPU resource cache.
     */
    protected String iconFilePath3 = "images/redballoon.png";
    /**
     * Multiplies the icon's pixel size in draw3 and enters the ratio computed by computeScale.
     */
    protected double compassToViewportScale = 1;
    /**
     * Multiplier on the image's own pixel size; with the default 2, a 32 by 32 image gives a 64 by
     * 64 scaled icon.
     */
    protected double iconScale = 2;

    /**
     * Inset in pixels from the chosen screen corner, used by computeLocation for the label anchor.
     */
    protected int borderWidth = 20;
    /**
     * Compared as a string in computeLocation against the four corner keys; any other value
     * behaves as the NorthEast corner.
     */
    protected String position = "gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast";
    /**
     * Compared in computeScale; unknown strings fall back to a fixed scale of 1.
     */
    protected String resizeBehavior = "gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly";

    /**
     * When non-null, computeLocation centres the anchor box on this screen point and ignores
     * position.
     */
    protected Vec4 locationCenter = null;
    /**
     * Added to the anchor after centring or corner placement, in pixels.
     */
    protected Vec4 locationOffset = null;
    protected boolean showTilt = true;
    /**
     * Collects the picked object during a pick pass in draw3 and resolves it afterwards.
     */
    protected PickSupport pickSupport = new PickSupport();

    /**
     * Identity texture matrix loaded into the shader during picking.
     */
    private Matrix texMatrix = Matrix.fromIdentity();


    /** Path to the vertex shader code */
    protected String VERTEX_SHADER_PATH_COLOR = "shaders/simple_vert.glsl";
    /** Path to the fragment shader code */
    protected String FRAGMENT_SHADER_PATH_COLOR = "shaders/uniform_color_frag.glsl";
    /** Shader programs are cached under this key. */
    protected final Object programColorKey = new Object();

    /**
     * Makes the range change in onLocationChanged happen only once, on the first followed fix
     * after it is armed.
     */
    private boolean firstTime = true;

    Vec4 locationScreenPoint = null;
    /**
     * Set when the layer is enabled; the next fix clears it and hides busyLayer, so busyLayer
     * shows only from enabling until a fix arrives.
     */
    boolean busycheck = false;
    Layer busyLayer = null;

    /**
     * When true and the layer is enabled, every fix re-centres the view on the device.
     */
    boolean followGpsLocation = true;
    boolean useFollowGpsAltitude=false;
    /**
     * Eye range applied once, on the first followed fix, when useFollowGpsAltitude is on.
     */
    double followGpsAltitude = 1000;

    protected WorldWindowGLSurfaceView wwd;
    /**
     * One instance is reused and queued on every render and pick pass.
     */
    protected OrderedIcon orderedImage = new OrderedIcon(this);


    /**
     * Kept so dispose can unregister the same instance the constructor registered.
     */
    ResponseReceiver receiver;
    Context context;

    private boolean gpsIsOn;
    private boolean gpsUpdate;
    /**
     * Tracks the provider's enable and disable callbacks.
     */
    boolean gpsEnabled = false;
    /**
     * Device azimuth in degrees from onSensorChanged; since getOrientation gives radians in -π..π,
     * this lies in roughly -180..180.
     */
    double magheading;
    /**
     * Latest raw readings of each sensor; the heading is computed only once both are non-null.
     */
    float [] mGravity;
    float [] mGeomagnetic;

    /**
     * Opacity starts at 0.8 and picking starts disabled. The receiver is registered with the local
     * broadcast manager until dispose.
     */
    public LocationLayer(WorldWindowGLSurfaceView wwd, Context context){
        this.wwd = wwd;
        this.context = context;
        // The opacity reaches the shader as the uOpacity uniform while the icon is drawn.
        this.setOpacity(0.8);
        this.setPickEnabled(false);

        IntentFilter filter = new IntentFilter(ResponseReceiver.LOCAL_ACTION);
        receiver = new ResponseReceiver();
        // This registration holds a reference to the receiver, and through it to the layer, until
        // dispose is called.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        // The paint is used when drawLabel first builds the TextRenderer; setPaint replaces it and
        // forces a rebuild.
        this.defaultPaint = new TextPaint();
        this.defaultPaint.setColor(Color.WHITE);
    }

    @Override
    public void setOpacity(double opacity) {
        super.setOpacity(opacity);
    }

    /** Unregisters the status receiver, for a map page whose view goes. */
    public void dispose() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Any layer given here is switched on by setEnabled(true) and off by setEnabled(false), by the
     * next fix and by each drawn frame; null is allowed since every use checks for it.
     */
    public void setBusyLayer(Layer ly)
    {
        busyLayer=ly;
    }

    public double getCompassToViewportScale() {
        return this.compassToViewportScale;
    }

    /**
     * Sets the scale of the icon relative to the viewport width. The default value is 1.
     *
     * @param compassToViewportScale a number specifying the icon scale in terms of viewport size.
     */
    public void setCompassToViewportScale(double compassToViewportScale) {
        this.compassToViewportScale = compassToViewportScale;
    }

    public double getIconScale() {
        return this.iconScale;
    }

    public void setIconScale(double iconScale) {
        this.iconScale = iconScale;
    }

    public String getResizeBehavior() {
        return this.resizeBehavior;
    }

    public void setResizeBehavior(String resizeBehavior) {
        this.resizeBehavior = resizeBehavior;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * Indicates the screen location offset from screen corner.
     *
     * @param width location offset from screen corner in pixels.
     */
    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    public String getPosition() {
        return this.position;
    }

    /**
     * Only null is rejected; any other string is stored, and unknown values place the anchor as
     * NorthEast.
     */
    public void setPosition(String position) {
        if (position == null) {
            String message = Logging.getMessage("nullValue.CompassPositionIsNull");
            Logging.error(message);
            throw new IllegalArgumentException(message);
        }

        this.position = position;
    }

    public Vec4 getLocationCenter() {
        return this.locationCenter;
    }

    /**
     * Passing null returns the anchor to corner placement by position.
     */
    public void setLocationCenter(Vec4 locationCenter) {
        this.locationCenter = locationCenter;
    }

    public Vec4 getLocationOffset() {
        return this.locationOffset;
    }

    public void setLocationOffset(Vec4 locationOffset) {
        this.locationOffset = locationOffset;
    }

    /**
     * Drawing is deferred to the ordered-renderable pass so the icon is painted after the ordinary
     * pass of the layers; getDistanceFromEye returns 0 for it.
     */
    @Override
    protected void doRender(DrawContext dc) {
        dc.addOrderedRenderable(this.orderedImage);
    }

    /**
     * Picking goes through the same ordered renderable, whose pick method reaches draw3's picking
     * branch.
     */
    @Override
    protected void doPick(DrawContext dc, Point pickPoint) {
        dc.addOrderedRenderable(this.orderedImage);
    }

    public boolean isShowTilt() {
        return this.showTilt;
    }

    /**
     * Indicates whether or not indicates map pitch.
     *
     * @param showTilt whether to show tilt
     */
    public void setShowTilt(boolean showTilt) {
        this.showTilt = showTilt;
    }



    /**
     * Nothing is drawn before the first fix. Each frame with a fix also clears busycheck and hides
     * busyLayer before the icon is drawn.
     */
    protected void draw(DrawContext dc) {

        if (currentPosition != null) {
            busycheck=false;
            if (busyLayer != null)
                busyLayer.setEnabled(false);
            this.draw3(dc);
        }
    }

    /**
     * Draws in screen pixels: an orthographic projection over the viewport with origin at the
     * bottom-left, plus a model matrix that moves and scales a unit square onto the projected fix.
     */
    protected void draw3(DrawContext dc)
    {
        // Without an image path neither the icon nor the label is drawn.
        if (this.iconFilePath3 == null)
            return;

        try
        {
            // Depth testing is off so terrain cannot hide the icon; the outer finally turns it
            // back on on every exit path, including the early return.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // For example a 32 by 32 image with iconScale 2 and viewport scale 1 gives 64 by 64
            // pixels.
            double scaledWidth3 = this.getScaledIconWidth() * this.compassToViewportScale;
            double scaledHeight3 = this.getScaledIconHeight() * this.compassToViewportScale;
            Rect viewport3 = dc.getView().getViewport();
            // The larger side sets the near and far planes at ±0.6 of it, so a 64-pixel icon gives
            // a depth range of -38.4 to 38.4.
            double maxDimension3 = scaledWidth3 > scaledHeight3 ? scaledWidth3 : scaledHeight3;
            if (maxDimension3 == 0) // scaled size are 0 because one or both iconWidth or iconHeight are 0; use 1 to avoid division by 0
                maxDimension3 = 1;
            Matrix orthoProjection3 = Matrix.fromIdentity();
            orthoProjection3 = orthoProjection3.setOrthographic(0.0, viewport3.width, 0.0, viewport3.height,
                    -maxDimension3 * 0.6, maxDimension3 * 0.6);

            Matrix modelMatrix3 = Matrix.fromIdentity();
            // Scale factor from computeScale, used only to place the label anchor and its offset.
            double pixelScale3 = computeScale( viewport3);
            // Projects the fix, at terrain elevation, into window coordinates for this frame's
            // view.
            Vec4 locationScreenPoint3 = this.computeScreenPointFromPosition(dc, currentPosition);

            this.computePitch(dc.getView());

            // Shifting left by half the width puts the bottom centre of the quad on the fix, so
            // the image rises above it; a point at x 500 with width 64 gives a left edge of 468.
            modelMatrix3.multiplyAndSet(Matrix.fromTranslation(
                    (locationScreenPoint3.x - scaledWidth3 / 2),
                    locationScreenPoint3.y, locationScreenPoint3.z));//move to 2D location
            // Stretches the unit square to the icon's pixel size; applied after the translation,
            // so it scales the square before it is moved.
            modelMatrix3.multiplyAndSet(Matrix.fromScale(scaledWidth3, scaledHeight3, 1));

            if (!dc.isPickingMode())//not picking mode
            {
                Matrix mvpMatrix3 = Matrix.fromIdentity();
                mvpMatrix3.multiplyAndSet(orthoProjection3, modelMatrix3);

                // The texture is loaded lazily on the first rendered frame; if it is still missing
                // after loading, the method returns, and the finally blocks still restore GL
                // state.
                GpuTexture texture3 = dc.getGpuResourceCache().getTexture(iconFilePath3);
                if (texture3 == null) {
                    initializeTexture(dc, iconFilePath3);
                    texture3 = dc.getGpuResourceCache().getTexture(iconFilePath3);
                    if (texture3 == null) {
                        Logging.error(Logging.getMessage("generic.ImageReadFailed"));
                        return;//invalid icon path
                    }
                }

                // Compiled once and cached under programTextureKey; a null result, from a failed
                // shader load, skips both the quad and the label.
                GpuProgram program3 = this.getGpuProgram(dc.getGpuResourceCache(), this.programTextureKey, this.VERTEX_SHADER_PATH_TEXTURE, this.FRAGMENT_SHADER_PATH_TEXTURE);

                if (texture3 != null && program3 != null) {
                    program3.bind();
                    program3.loadUniformMatrix("mvpMatrix", mvpMatrix3);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    texture3.bind();
                    program3.loadUniformSampler("sTexture", 0);
                    GLES20.glEnable(GLES20.GL_BLEND);
                    // blend using the image's alpha channel
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                    // Corners of a unit square in counter-clockwise order, drawn as a triangle fan
                    // of two triangles.
                    float[] vertices1 = {
                            0, 0,  // vertex 0.
                            1, 0,  // vertex 1.
                            1, 1,  // vertex 2.
                            0, 1   // vertex 3.
                    };//x and y coordinates only for a 2D square object
                    int mPositionAttribute1 = program3.getAttribLocation("vertexPoint");
                    GLES20.glEnableVertexAttribArray(mPositionAttribute1);
                    // GL reads vertex data from client memory, so the buffer must be direct and in
                    // native byte order; 8 floats take 32 bytes.
                    FloatBuffer posArray1 = ByteBuffer.allocateDirect(vertices1.length
                            * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    posArray1.put(vertices1);
                    posArray1.rewind();
                    GLES20.glVertexAttribPointer(mPositionAttribute1, 2, GLES20.GL_FLOAT, false, 0, posArray1);


                    // Pairs quad vertex 0 (0,0) with (0,1), vertex 1 (1,0) with (1,1), vertex 2
                    // (1,1) with (1,0) and vertex 3 (0,1) with (0,0), so the texture's t runs
                    // opposite to the quad's y.
                    float[] tcArray = {
                            0, 1,  // vertex 3.
                            1, 1,  // vertex 2.
                            1, 0,  // vertex 1.
                            0, 0   // vertex 0.
                    };
                    int mTexCoordAttribute = program3.getAttribLocation("aTextureCoord");
                    GLES20.glEnableVertexAttribArray(mTexCoordAttribute);
                    // Opacity is taken from the draw context's current layer for this pass.
                    program3.loadUniform1f("uOpacity", dc.getCurrentLayer().getOpacity());

                    FloatBuffer texArray = ByteBuffer.allocateDirect(tcArray.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    texArray.put(tcArray);
                    texArray.rewind();
                    GLES20.glVertexAttribPointer(mTexCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texArray);

                    // Eight floats with two per vertex give four vertices.
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertices1.length / 2);
                    GLES20.glDisableVertexAttribArray(mPositionAttribute1);
                    GLES20.glDisableVertexAttribArray(mTexCoordAttribute);
                    // Unbinds the program so later drawing starts with no program bound.
                    GLES20.glUseProgram(0);

                    // Chooses the label scale from the viewport width: up to 800 gives 1.5, 801 to
                    // 1199 gives 3, 1200 to 1599 gives 4, and 1600 or more gives 2; a width of
                    // 1080 gives 3.
                    float baseTextScale = 2, startTextScale = 1.5f, middleTextScale = 3, endTextScale = 4;
                    float textScale = viewport3.width < 801 ? startTextScale : baseTextScale;
                    textScale = viewport3.width > 800 && viewport3.width < 1200 ? middleTextScale : textScale;
                    textScale = viewport3.width > 1199 && viewport3.width < 1600 ? endTextScale : textScale;

                    //overlay text
                    Vec4 locationCenter = computeLocation(viewport3, pixelScale3);
                    // size.height is 11, so with pixel scale 1 the offset added to the anchor is
                    // (5, 88).
                    double s = size.height;

                    drawLabel(dc, statusLabelGps, locationCenter.add3(new Vec4(5, s * pixelScale3 * (8), 0)), textScale);
                }
            }
            else//picking mode
            {
                // Picking state is reset for each pass, and endPicking in the finally closes what
                // beginPicking opened.
                this.pickSupport.clearPickList();
                this.pickSupport.beginPicking(dc);

                try {
                    int colorCode3 = dc.getPickColor(dc.getPickPoint());
                    PickedObject po3 = new PickedObject(colorCode3, this, null, false);
                    pickSupport.addPickableObject(po3);

                    // The pick stores a heading from the icon's centre to the pick point, measured
                    // clockwise from screen up.
                    if (dc.getPickPoint() != null) {
                        Vec4 centerPoint3 = new Vec4(locationScreenPoint3.x,
                                locationScreenPoint3.y + scaledHeight3 / 2, 0);
                        double dx3 = dc.getPickPoint().x - centerPoint3.x;
                        // invert the Y axis of the pick point to match the layer's origin
                        double dy3 = viewport3.height - dc.getPickPoint().y - centerPoint3.y;
                        // atan2(dx, dy) gives 0 straight up and 90° to the right; a point to the
                        // left gives -90°, which the next line wraps to 270°.
                        Angle picked3 = Angle.fromRadians(Math.atan2(dx3, dy3));
                        po3.setValue("Heading", picked3.degrees >= 0 ? picked3 : picked3.addDegrees(360));

                    }

                    //Draw icon in picking mode
                    GpuProgram program3 = this.getGpuProgram(dc.getGpuResourceCache(), this.programTextureKey, this.VERTEX_SHADER_PATH_TEXTURE, this.FRAGMENT_SHADER_PATH_TEXTURE);

                    program3.bind();

                    program3.loadUniform1f("uOpacity", dc.getCurrentLayer().getOpacity());
                    program3.loadUniformMatrix("texMatrix", this.texMatrix);

                    modelMatrix3.multiplyAndSet(Matrix.fromScale(scaledWidth3, scaledHeight3, 1));

                    float[] vertices1 = {
                            0, 0,  // vertex 0.
                            1, 0,  // vertex 1.
                            1, 1,  // vertex 2.
                            0, 1   // vertex 3.
                    };//x and y coordinates only for a 2D square object

                    FloatBuffer posArray1 = ByteBuffer.allocateDirect(vertices1.length
                            * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    posArray1.put(vertices1);
                    posArray1.rewind();


                    int mPositionAttribute1p = program3.getAttribLocation("vertexPoint");
                    GLES20.glEnableVertexAttribArray(mPositionAttribute1p);
                    GLES20.glVertexAttribPointer(mPositionAttribute1p, 2, GLES20.GL_FLOAT, false, 0, posArray1);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertices1.length / 2);
                    GLES20.glDisableVertexAttribArray(mPositionAttribute1p);
                    GLES20.glUseProgram(0);

                } finally {
                    // Resolving in the finally makes sure a pick is reported even when drawing the
                    // pick quad throws.
                    pickSupport.endPicking(dc);
                    // resolve the pick here
                    pickSupport.resolvePick(dc, dc.getPickPoint(), this);

                }
            }

        } finally {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            // Only the render branch bound a texture and changed the blend function, so only it
            // needs them reset.
            if (!dc.isPickingMode()) {
                // unbind the texture and restore the default blend function
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }

    }


    /**
     * Returns a ratio of the scaled viewport width to the icon width. With icon width 64 on a 1080
     * viewport and scale 1, ShrinkOnly gives min(1, 16.875) = 1 and Stretch gives 16.875; on a
     * 40-pixel viewport ShrinkOnly gives 0.625.
     */
    protected double computeScale(Rect viewport) {
        if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeShrinkOnly"))
            return Math.min(1, this.compassToViewportScale * viewport.width / this.getScaledIconWidth());
        else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeStretch"))
            return this.compassToViewportScale * viewport.width / this.getScaledIconWidth();
        else if (this.resizeBehavior.equals("gov.nasa.worldwind.CompassLayer.ResizeKeepFixedSize"))
            return 1;
        else // Default to keeping a fixed size
            return 1;
    }

    /**
     * The scaled sizes are 0 until initializeTexture has set the image size.
     */
    protected double getScaledIconWidth() {
        return this.iconWidth * this.iconScale;
    }

    protected double getScaledIconHeight() {
        return this.iconHeight * this.iconScale;
    }

    /**
     * Returns the lower-left corner of the anchor box in screen pixels with origin at the
     * bottom-left. For NorthEast on a 1080 by 1920 viewport, a 64-pixel box and border 20, it
     * gives (996, 1836).
     */
    protected Vec4 computeLocation(Rect viewport, double scale) {
        double width = this.getScaledIconWidth();
        double height = this.getScaledIconHeight();

        double scaledWidth = width * scale;
        double scaledHeight = height * scale;

        double x = 0;
        double y = 0;

        // An explicit centre takes priority over the corner setting.
        if (locationCenter != null) {
            x = locationCenter.x - (scaledWidth / 2);
            y = locationCenter.y - (scaledHeight / 2);
        } else {
            if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthEast")) {
                x = viewport.width - scaledWidth - this.borderWidth;
                y = viewport.height - scaledHeight - this.borderWidth;
            } else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthEast")) {
                x = viewport.width - scaledWidth - this.borderWidth;
                y = 0 + this.borderWidth;
            } else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.NorthWest")) {
                x = 0 + this.borderWidth;
                y = viewport.height - scaledHeight - this.borderWidth;
            } else if (this.position.equals("gov.nasa.worldwind.layers.ViewControlsLayer.SouthWest")) {
                x = 0 + this.borderWidth;
                y = 0 + this.borderWidth;
            } else // use North East as the default
            {
                x = viewport.width - scaledWidth - this.borderWidth;
                y = viewport.height - scaledHeight - this.borderWidth;
            }
        }

        // The offset applies after both centred and corner placement.
        if (this.locationOffset != null) {
            x += this.locationOffset.x;
            y += this.locationOffset.y;
        }

        return new Vec4(x, y, 0);
    }

    protected double computeHeading(View view) {
        if (view == null) {
            return 0;
        }
        return -view.getHeading().degrees;
    }

    protected double computeHeading(DrawContext dc, View view) {
        if (view == null) {
            return 0;
        } else if (view instanceof BasicView) {
            Angle heading = ((BasicView) view).getLookAtHeading(dc.getGlobe());
            return -heading.degrees;
        } else {
            return 0;
        }
    }


    /**
     * Returns the view's tilt in degrees for a BasicView, and 0 for a null view or any other view
     * type.
     */
    protected double computePitch(View view) {
        if (view == null) {
            return 0;
        } else if (view instanceof BasicView) {
            return ((BasicView) view).getTilt().degrees;
        } else {
            return 0;
        }
    }

    protected double computePitch(DrawContext dc, View view) {
        if (view == null) {
            return 0;
        } else if (view instanceof BasicView) {
            Angle tilt = ((BasicView) view).getLookAtTilt(dc.getGlobe());
            return  tilt.degrees;
        } else {
            return 0;
        }
    }

    /**
     * Looks the program up by key; on a miss it reads both shader sources, compiles them and
     * caches the result. A failure is logged and null returned, and since nothing is cached the
     * next call tries again.
     */
    protected GpuProgram getGpuProgram(GpuResourceCache cache, Object programKey, String vertexShaderPathTexture, String FRAGMENT_SHADER_PATH_TEXTURE) {
        GpuProgram program = cache.getProgram(programKey);
        if (program == null) {
            try {
                GpuProgram.GpuProgramSource src = GpuProgram.readProgramSource(vertexShaderPathTexture, FRAGMENT_SHADER_PATH_TEXTURE);
                program = new GpuProgram(src);
                cache.put(programKey, program);
            } catch (Exception e) {
                String msg = Logging.getMessage("GL.ExceptionLoadingProgram", vertexShaderPathTexture, FRAGMENT_SHADER_PATH_TEXTURE);
                Logging.error(msg);
            }
        }

        return program;
    }


    /**
     * Returns at once when the texture is already cached under the path, so repeated calls load
     * the image only once.
     */
    protected void initializeTexture(DrawContext dc, String imagePath) {
        if (dc.getGpuResourceCache().getTexture(imagePath) != null)
            return;

        InputStream iconStream = null;
        try {
            // The leading slash makes the path absolute on the classpath instead of relative to
            // this class's package.
            iconStream = this.getClass().getResourceAsStream("/" + imagePath);
            if (iconStream == null) {
                System.out.println("CompassLayer.initializeTexture() iconSteam is not null");
                // When the classpath lookup fails, the same path is tried as a file on disk.
                File file = new File(imagePath);
                if (file.exists())
                    iconStream = new FileInputStream(file);
            }

            GpuTextureData textureData = GpuTextureData.createTextureData(iconStream);
            GpuTexture texture =
                    GpuTexture.createTexture(dc, textureData);

            texture.bind();
            // These sizes feed getScaledIconWidth and getScaledIconHeight, which draw3 and
            // computeScale use.
            this.iconWidth = texture.getWidth();
            this.iconHeight = texture.getHeight();

            // Caching under the path lets draw3 find the texture on later frames without reloading
            // it.
            dc.getGpuResourceCache().put(imagePath, texture);
            return;

        } catch (IOException e) {
            String msg = Logging.getMessage("layers.IOExceptionDuringInitialization");
            Logging.error(msg);
            // An I/O failure is rethrown unchecked, so it propagates out of draw3 after its
            // finally blocks have restored GL state.
            throw new WWRuntimeException(msg, e);
        } finally {
            // The stream is closed on both success and failure; an error while closing is ignored.
            if (iconStream != null) {
                try {
                    iconStream.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }


    @Override
    public String toString() {
        return Logging.getMessage("layers.CompassLayer.Name");
    }

    private void drawCrosshairs(DrawContext dc, double xyzScale, double size, int vertexAttribute) {
        GLES20.glLineWidth((float) 3);


        //x axis
        float[] lines = new float[12];

        lines[0] = 0;
        lines[1] = 0;
        lines[2] = 0;

        lines[3] = 0;
        lines[4] = 0;
        lines[5] = 0;

        lines[6] = (float) (xyzScale * 0.75);
        lines[7] = 0;
        lines[8] = 0;

        lines[9] = (float) (xyzScale * 0.75);
        lines[10] = 0;
        lines[11] = 0;


        GLES20.glVertexAttribPointer(vertexAttribute, 3, GLES20.GL_FLOAT, false, 0, createBuffer(lines));
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, lines.length / 3);


        float[] lines2 = new float[6];

        lines2[0] = 0;
        lines2[1] = 0;
        lines2[2] = 0;

        lines2[3] = 0;
        lines2[4] = (float) (xyzScale * 0.75);
        lines2[5] = 0;


        GLES20.glVertexAttribPointer(vertexAttribute, 3, GLES20.GL_FLOAT, false, 0, createBuffer(lines2));
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, lines2.length / 3);

        float[] lines3 = new float[6];

        lines3[0] = 0;
        lines3[1] = 0;
        lines3[2] = 0;

        lines3[3] = 0;
        lines3[4] = (float) (xyzScale * -1 * 0.75);
        lines3[5] = 0;

        GLES20.glVertexAttribPointer(vertexAttribute, 3, GLES20.GL_FLOAT, false, 0, createBuffer(lines3));
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, lines3.length / 3);

        float[] lines4 = new float[6];

        lines4[0] = 0;
        lines4[1] = 0;
        lines4[2] = 0;

        lines4[3] = (float) (xyzScale * -1 * 0.75);
        lines4[4] = 0;
        lines4[5] = 0;

        GLES20.glVertexAttribPointer(vertexAttribute, 3, GLES20.GL_FLOAT, false, 0, createBuffer(lines4));
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, lines4.length / 3);
    }

    protected FloatBuffer createBuffer(float[] lines) {
        FloatBuffer posArray1 = ByteBuffer.allocateDirect(lines.length
                * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        posArray1.put(lines);
        posArray1.rewind();
        return posArray1;
    }

    /**
     * Only the started event changes state; other GPS status events leave the flags as they are.
     */
    @Override
    public void onGpsStatusChanged(int event) {

        if (event == GpsStatus.GPS_EVENT_STARTED) {
            gpsIsOn = true;
            gpsUpdate = true;
        }
    }



    /**
     * Written by onLocationChanged and read by draw; null until the first fix, so nothing is drawn
     * before one.
     */
    private Position currentPosition;

    @Override
    public void onLocationChanged(Location loc)
    {
        // Without a window there is no view or globe to update, so the fix is dropped.
        if(wwd==null)return;
        BasicView view=(BasicView)this.wwd.getView();
        Globe globe=this.wwd.getModel().getGlobe();

        // The altitude is the globe's terrain elevation under the fix, not the altitude reported
        // by GPS.
        currentPosition = Position.fromDegrees(loc.getLatitude(),loc.getLongitude(),globe.getElevation(Angle.fromDegrees(loc.getLatitude()), Angle.fromDegrees(loc.getLongitude())));
        if (currentPosition != null) {
            // The first fix after enabling hides the busy layer.
            if (busycheck) {
                if (busyLayer!=null) busyLayer.setEnabled(false);
                busycheck = false;
            }
            // While enabled and following, every fix re-centres the view's look-at point on the
            // device.
            if (this.isEnabled()&& followGpsLocation)
            {
                view.setLookAtPosition(currentPosition);
                // The range is applied on the first followed fix only, and only when
                // useFollowGpsAltitude is set; firstTime is cleared either way.
                if (firstTime)
                {
                    if (useFollowGpsAltitude)
                        view. setRange(this.followGpsAltitude);
                    firstTime = false;
                }
            }
        }
        // Listeners are told about the layer change only while the layer is enabled.
        if (this.isEnabled())
            this.firePropertyChange("gov.nasa.worldwind.avkey.Layer", null, this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        gpsEnabled = false;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        gpsEnabled = true;
    }


    /**
     * Converts latitude, longitude and terrain elevation to a model point, then projects it
     * through the current view into window coordinates.
     */
    private Vec4 computeScreenPointFromPosition(DrawContext dc,  Position pos)
    {
        if (pos==null) System.out.println("AndroidLocatorLayer.computeScreenPointFromPosition() pos is null");
        Vec4 point = new Vec4();
        Vec4 locationSW = dc.getGlobe().computePointFromPosition(
                pos.latitude, pos.longitude,
                dc.getGlobe().getElevation(pos.latitude, pos.longitude));
        dc.getView().project(locationSW, point);
        return point;
    }
    private double computePixelSizeAtDistance(double distance, Angle angle, Rect view)
    {
        double pixelSize;
        if (angle == null)
        {
            String message = Logging.getMessage("nullValue.AngleIsNull");
            Logging.error(message);
            throw new IllegalArgumentException(message);
        }

        if (view == null)
        {
            String message = Logging.getMessage("nullValue.RectangleIsNull");
            Logging.error(message);
            throw new IllegalArgumentException(message);
        }

        double viewportWidth = view.width <= 0 ? 1 : view.width;

        pixelSize = 2.0 * angle.tanHalfAngle() / viewportWidth;

        return pixelSize * Math.abs(distance);
    }
    /**
     * The colour is read on every call, so a colour changed by ResponseReceiver shows on the next
     * frame.
     */
    private void drawLabel(DrawContext dc, String text, Vec4 locationSW, float textScale)
    {
        // The scale is applied only when the TextRenderer is built. Later changes to textScale have
        // no effect until setPaint clears textRenderer.
        if(this.textRenderer == null)
        {
            this.textRenderer = new TextRenderer(dc, defaultPaint, textScale);
        }

        this.textRenderer.setColor(this.color);

        this.textRenderer.draw(text, 25, 145);
    }

    private float[] getBackgroundColor(float[] color) {
        Color.RGBToHSV((int) (color[0] * 255), (int) (color[1] * 255), (int) (color[2] * 255), compArray);
        if (compArray[2] > 0.5)
            return new float[]{0, 0, 0, 0.7f};
        else return new float[]{1, 1, 1, 0.7f};
    }

    private Position getViewportCenterPosition(DrawContext dc)
    {
        Point centr = new Point(dc.getViewportWidth() / 2, dc.getViewportHeight() / 2);
        Position positionPoint = new Position();
        if (dc.getView().computePositionFromScreenPoint(dc.getGlobe(), centr, positionPoint))
            return positionPoint;
        else
            return null;
    }

    double deviceheading;

    /**
     * Each event replaces the stored reading of its own sensor; other sensor types change nothing
     * but still lead to a redraw.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeomagnetic = event.values;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                mGravity = event.values;
                break;
        }


        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix returns false when the readings cannot give an orientation, and
            // the previous heading is then kept.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity,
                    mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // azimuth in degrees
                magheading = (orientation[0] * 360) / (2 * 3.14159f);
            }
        }
        // A redraw is requested on every sensor event, whether or not the heading changed.
        wwd.redraw();
    }

    /**
     * Scans the window's layers in order and returns the first whose display name equals the given
     * name. It returns null when the window or its layer list is null or nothing matches.
     */
    public static Layer findLayer(WorldWindow wwd, String displayName)
    {
        if (wwd==null) return null;
        if (wwd.getModel().getLayers()==null) return null;
        for (Object obj : wwd.getModel().getLayers()) {
            Layer lay=(Layer)obj;
            String dname=lay.getStringValue("gov.nasa.worldwind.avkey.DisplayName");
            if (dname!=null)
                if (dname.equals(displayName)) return lay;
        }

        return null;

    }


    @Override
    public void setEnabled(boolean enabled){

        // Enabling arms busycheck and shows the busy layer until the next fix or drawn frame;
        // disabling hides it at once.
        if(enabled){
            busycheck=true;

            if (busyLayer!=null)
                busyLayer.setEnabled(true);
        }
        else{
            busycheck=false;

            if (busyLayer!=null)
                busyLayer.setEnabled(false);
        }
        super.setEnabled(enabled);
    }

    public boolean isFollowGpsLocation() {
        return followGpsLocation;
    }

    public void setFollowGpsLocation(boolean followGpsLocation) {
        this.followGpsLocation = followGpsLocation;
    }

    public boolean isUseFollowGpsAltitude() {
        return useFollowGpsAltitude;
    }

    public void setUseFollowGpsAltitude(boolean useFollowGpsAltitude) {
        this.useFollowGpsAltitude = useFollowGpsAltitude;
        // Re-arms the one-time range change, so the next followed fix applies followGpsAltitude.
        if(useFollowGpsAltitude) firstTime=true;
    }

    public double getFollowGpsAltitude() {
        return followGpsAltitude;
    }

    public void setFollowGpsAltitude(double followGpsAltitude) {
        this.followGpsAltitude = followGpsAltitude;
    }

    /**
     * Wraps this layer as an ordered renderable; both render and pick call draw, and getLayer
     * reports the enclosing layer.
     */
    protected class OrderedIcon implements OrderedRenderable {
        LocationLayer layer;

        public OrderedIcon(LocationLayer compassLayer) {
            this.layer = compassLayer;
        }

        @Override
        public void pick(DrawContext dc, Point pickPoint) {
            LocationLayer.this.draw(dc);

        }

        @Override
        public void render(DrawContext dc) {
            this.layer.draw(dc);
        }

        @Override
        public double getDistanceFromEye() {
            return 0;
        }

        @Override
        public LocationLayer getLayer() {
            return LocationLayer.this;
        }
    }

    /**
     * Inner class, so each broadcast writes the enclosing layer's status text and label colour.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String LOCAL_ACTION = "ixmetra.dialogs.ALL_DONE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The status text is expected to hold a number in parentheses, as in "(5)".
            statusLabelGps = intent.getStringExtra("outText");
            // the count in parentheses selects the label color
            int n1 = statusLabelGps.indexOf("(");
            int n2 = statusLabelGps.indexOf(")");
            // Takes the text between the first "(" and the first ")"; a count of 0 to 3 gives red,
            // 4 to 6 yellow and 7 or more green, so "(5)" gives yellow.
            String s = statusLabelGps.substring(n1 + 1, n2);
            int cnt = Integer.parseInt(s);
            if (cnt < 4) color = colorr;
            if (cnt > 3 && cnt < 7) color = colory;
            if (cnt > 6) color = colorg;
        }
    }

    /**
     * Only the height, 11, is used, to space the label offset in draw3.
     */
    private Rect size = new Rect(0, 0, 155, 11);
    /**
     * Null until the first label is drawn; setPaint resets it to null so it is rebuilt.
     */
    private TextRenderer textRenderer;
    private TextPaint defaultPaint;
    /**
     * Current label colour as RGBA in 0..1; it starts yellow and ResponseReceiver swaps in one of
     * the presets below.
     */
    private float[] color = {1f, 1f, 0f, 1f};
    /**
     * Preset RGBA colours for the yellow, red and green count ranges.
     */
    private float[] colory = {1f, 1f, 0f, 1f};
    private float[] colorr = {1f, 0f, 0f, 1f};
    private float[] colorg = {0f, 1f, 0f, 1f};
    /**
     * Empty until the first broadcast arrives, so the label draws empty text until then.
     */
    private String statusLabelGps = "";

    public float[] getColor() {
        return color;
    }

    /**
     * Stores the given array itself; the next status broadcast replaces it with one of the
     * presets.
     */
    public void setColor(float[] color) {
        if (color == null) {
            String message = Logging.getMessage("nullValue.ColorIsNull");
            Logging.error(message);
            throw new IllegalArgumentException(message);
        }
        this.color = color;
    }

    public TextPaint getPaint() {
        return defaultPaint;
    }

    /**
     * Clearing the renderer makes the next drawLabel build a new one with this paint and that
     * frame's text scale.
     */
    public void setPaint(TextPaint font) {
        if (font == null) {
            String message = Logging.getMessage("nullValue.FontIsNull");
            Logging.error(message);
            throw new IllegalArgumentException(message);
        }

        this.defaultPaint = font;
        this.textRenderer = null; // force regeneration of the TextRenderer
    }

    private final float[] compArray = new float[3];
}
