/*
 * Drives the map fragment through the started app. It checks that the feeds' icons reach their
 * layers and that a drawn frame renders them, and that a simulated satellite status yields the
 * status broadcast and the location layer's colour. It also checks that the quick-view dialog and
 * menu row 7 switch layers on and off. startApp gives the activity whose ft1 is the map; tests
 * then wait, click or idle the main looper before checking.
 */
package ixmetra.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.ixmetra.android.earth.R;
import com.ixmetra.cloudinterface.IxmeTraCloudInterface;
import com.ixmetra.maps.render.MyIcons;

import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.Renderable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ixmetra.AppTestBase;
import ixmetra.GpsStatusTargetShadow;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;

public class WorldWindowFragmentTest extends AppTestBase {

    /**
     * Matches by exact double equality, so the coordinates given must equal the icon's stored
     * values exactly.
     */
    private static boolean hasIcon(RenderableLayer layer, double lat, double lon) {
        for (Renderable r : layer.getRenderables())
            if (r instanceof MyIcons && ((MyIcons) r).latitude == lat && ((MyIcons) r).longitude == lon) return true;
        return false;
    }

    /**
     * True only when the layer holds at least one renderable and the shared place list has a
     * location of that name; it does not match the name to a particular renderable.
     */
    private static boolean hasPlace(RenderableLayer layer, String name) {
        if (!layer.getRenderables().iterator().hasNext()) return false;
        for (com.ixmetra.maps.data.Location l : IxmeTraCloudInterface.vecLocations)
            if (l.getName().equals(name)) return true;
        return false;
    }

    /** The feeds' icons reach their layers, and a frame draws them. */
    @Test
    public void layersAndServicesWired() throws Exception {
        WorldWindowFragment map = startApp(39.74, -104.99).ft1;
        // earthquakes.txt: Aguanga, 12 minutes old; fires.txt: Butte Creek; catalogue.txt: Yosemite Valley
        waitFor("the feeds' icons", () -> hasIcon(map.earthquakeLayer, 33.49, -116.79)
                && hasIcon(map.fireLayer, 39.74, -121.60) && hasPlace(map.placesLayer, "Yosemite Valley"));
        // A one-element array, because the lambda below cannot assign a local variable.
        final DrawContext[] frame = new DrawContext[1];
        // This renderable records the draw context when the layer is rendered, which proves the
        // layer took part in the frame.
        map.earthquakeLayer.addRenderable(dc -> frame[0] = dc);
        // Moves the camera over the Aguanga quake at 1e6 m, so its icon is in view.
        WorldWindowFragment.GoToMapPosition(33.49, -116.79, 1e6);
        // Draws one frame synchronously on the test thread.
        WorldWindowFragment.wwd.onDrawFrame(null);
        assertNotNull("the frame renders the earthquake layer", frame[0]);
        // The balloon texture is in the GPU resource cache only after the icon has loaded it while
        // drawing.
        assertNotNull("the earthquake icon was drawn", frame[0].getGpuResourceCache().getTexture("images/earthquakeballoon.png"));
    }

    /** GpsCloudService's status text, and the count that the map's location layer reads from it. */
    @Test
    public void gpsStatusLine() throws Exception {
        MainActivityEarth a = startApp(39.74, -104.99);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        GpsStatusTargetShadow shadow = (GpsStatusTargetShadow) shadowOf(lm);
        GnssStatus.Builder sats = new GnssStatus.Builder();
        for (int i = 1; i <= 9; i++)
            sats.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, i * 30, true, true, i <= 2, false, 0, false, 0);
        shadow.simulateGnssStatus(sats.build());
        final List<String> texts = new ArrayList<>();
        // Registered before the status event fires, so the broadcast it causes is captured.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                texts.add(i.getStringExtra("outText"));
            }
        }, new IntentFilter("ixmetra.dialogs.ALL_DONE"));
        List<GpsStatus.Listener> listeners = shadow.getGpsStatusListeners();
        assertTrue(listeners.contains(MyApplicationEarth.gpsController.getService()));
        // Each registered listener gets the started event, as the location manager would send it.
        for (GpsStatus.Listener l : listeners) l.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        // Runs the main looper, so the local broadcast and the layer update are delivered before
        // the checks.
        idle();
        // The fix's accuracy is 5 m, 16 ft
        assertEquals("GPS: 9 in view, used (2) - accuracy ±16 ft", texts.get(0));
        // 2 satellites used: red
        assertArrayEquals(new float[] {1f, 0f, 0f, 1f}, a.ft1.locationLayer.getColor(), 0f);
    }

    private static void assertEnabled(Layer[] layers, boolean enabled) {
        // The layer's name is the failure message, so a failure shows which layer was wrong.
        for (Layer layer : layers) assertEquals(layer.getName(), enabled, layer.isEnabled());
    }

    /** Menu row 12: the radio buttons set full, medium or simple on the map. */
    @Test
    public void quickViewSet() {
        MainActivityEarth a = startApp(39.74, -104.99);
        openMenuRow(a, 12);
        DialogFragment dialog = fragment(a, "quickViewSetFragment");
        WorldWindowFragment map = a.ft1;
        // Medium, simple, then full: each click changes the state left by the previous one, so
        // each mode's effect is seen on its own.
        dialogView(dialog).findViewById(R.id.radio_medium).performClick();
        assertEnabled(map.statusLayers, false);
        assertEnabled(map.dataLayers, true);
        dialogView(dialog).findViewById(R.id.radio_simple).performClick();
        assertEnabled(map.statusLayers, false);
        assertEnabled(map.dataLayers, false);
        // Simple mode hides both groups but leaves the location layer on.
        assertTrue(map.locationLayer.isEnabled());
        dialogView(dialog).findViewById(R.id.radio_full).performClick();
        assertEnabled(map.statusLayers, true);
        assertEnabled(map.dataLayers, true);
    }

    /** Menu row 7 shows the orienteering compass layer, and hides it again. */
    @Test
    public void orientation() {
        MainActivityEarth a = startApp(39.74, -104.99);
        // The starting state is read rather than assumed, so the test holds whichever way the
        // compass starts.
        boolean shown = a.ft1.compassLayer.isEnabled();
        openMenuRow(a, 7);
        assertEquals(!shown, a.ft1.compassLayer.isEnabled());
        // The layer stays in the model's list; showing and hiding only change its enabled flag.
        assertTrue(WorldWindowFragment.wwd.getModel().getLayers().contains(a.ft1.compassLayer));
        openMenuRow(a, 7);
        assertEquals(shown, a.ft1.compassLayer.isEnabled());
    }
}
