/*
 * Drives the started main activity through its pager pages, text dialogs, a permission result and
 * teardown, and checks each one through the views, fragments and shadows it can reach. Every test
 * starts the app at the same coordinates. It then acts through menu rows or direct calls and
 * asserts on the static pager and fragments that MainActivityEarth exposes. The permission test
 * casts the LocationManager shadow to GpsStatusTargetShadow, so that shadow must be the one
 * installed. The teardown test reads the private fields nct and mReceivers by reflection, so it
 * depends on those exact names.
 */
package ixmetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmetra.android.earth.R;

import com.ixmetra.maps.layers.NetworkStatusBarLayer;

import gov.nasa.worldwind.layers.Layer;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import ixmetra.services.GpsCloudService;
import ixmetra.views.WorldWindowFragment;

public class MainActivityEarthTest extends AppTestBase {

    /** Menu rows 1-4 switch the pager; each page holds its fragment; the web page's spinner and back button. */
    @Test
    public void pages() {
        MainActivityEarth a = startApp(39.74, -104.99);
        // Walking from row 4 down to row 1 means that every row after the first asks for a page
        // other than the current one; row r must show page r - 1.
        for (int row = 4; row >= 1; row--) {
            openMenuRow(a, row);
            assertEquals(row - 1, MainActivityEarth.viewPager.getCurrentItem());
        }
        // assertSame requires the map page's view to be the very instance held in
        // WorldWindowFragment.wwd.
        assertSame(WorldWindowFragment.wwd, a.ft1.getView());
        assertNotNull(a.ft3.getView().findViewById(R.id.video_list_view));
        assertNotNull(a.ft5.getView().findViewById(R.id.video_list_view));

        View web = MainActivityEarth.ft2.getView();
        Spinner sites = web.findViewById(R.id.url_spinner);
        // The site spinner must hold five entries, and the page first loaded is the weather site.
        assertEquals(5, sites.getCount());
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webPage));
        assertEquals("http://www.weather.gov/", page.getLastLoadedUrl());
        // The host's part: pages load with the client's callbacks, the history holds the first page and this one
        page.performSuccessfulPageLoadClientCallbacks();
        page.pushEntryToHistory("http://www.weather.gov/");
        page.pushEntryToHistory("http://www.nps.gov/index.htm");
        // Position 2 is expected to load the second URL pushed into the history just above.
        sites.setSelection(2);
        idle();
        assertEquals("http://www.nps.gov/index.htm", page.getLastLoadedUrl());
        View back = web.findViewById(R.id.back_url_btn);
        // With two history entries the back button is visible, and its click must reach goBack
        // exactly once.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, page.getGoBackInvocations());
    }

    /**
     * endsWith lets the dialog put other text before the expected string; after the close click,
     * the tag must no longer resolve to a fragment.
     */
    private void showsText(MainActivityEarth a, String tag, CharSequence text) {
        DialogFragment dialog = fragment(a, tag);
        assertTrue(tag, ((TextView) dialogView(dialog).findViewById(R.id.text_dialog_text)).getText().toString().endsWith(text.toString()));
        dialogView(dialog).findViewById(R.id.btnClose).performClick();
        idle();
        assertNull(tag, fragment(a, tag));
    }

    /** Menu rows 14-18: about, FAQ, privacy policy, disclaimer, help and a help topic. */
    @Test
    public void textPages() {
        MainActivityEarth a = startApp(39.74, -104.99);
        // tags and texts are parallel arrays: menu row 14 + i opens tags[i], and that dialog must
        // show texts[i].
        String[] tags = {"aboutDialog", "FAQDialog", "privacyPolicyDialog", "disclaimerDialog"};
        int[] texts = {R.string.about_dialog_text, R.string.faq_dialog_text, R.string.privacy_dialog_text, R.string.disclaimer_dialog_text};
        for (int i = 0; i < tags.length; i++) {
            openMenuRow(a, 14 + i);
            showsText(a, tags[i], a.getText(texts[i]));
        }
        openMenuRow(a, 18);
        DialogFragment help = fragment(a, "helpDialog");
        // The help dialog stays open while its first topic is shown and closed; only after that is
        // the help dialog itself closed.
        dialogView(help).findViewById(R.id.help_button1).performClick();
        idle();
        showsText(a, "topicDialog", a.getText(R.string.topic_section1));
        dialogView(help).findViewById(R.id.btnClose).performClick();
        idle();
        assertNull(fragment(a, "helpDialog"));
    }

    /** GPS_AND_STORAGE asks for storage, then location: location granted with storage refused starts the GPS status. */
    @Test
    public void locationGrantedStorageRefused() {
        MainActivityEarth a = startApp(39.74, -104.99);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        GpsCloudService gps = MyApplicationEarth.gpsController.getService();
        // The listener is removed first, so the final contains check can pass only if the
        // permission result registers it again.
        lm.removeGpsStatusListener(gps);
        // Results match permissions by index: storage is denied and fine location is granted.
        a.onRequestPermissionsResult(a.GPS_AND_STORAGE, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(((GpsStatusTargetShadow) shadowOf(lm)).getGpsStatusListeners().contains(gps));
        assertNull(ShadowToast.getLatestToast());
    }

    /** Closing the app takes the map page's view: its location layers stop listening and its network check stops. */
    @Test
    public void closingReleasesTheMapLayers() throws Exception {
        startApp(39.74, -104.99);
        NetworkStatusBarLayer network = null;
        // If the model holds more than one NetworkStatusBarLayer, the last one in the list is the
        // one checked.
        for (Layer layer : WorldWindowFragment.wwd.getModel().getLayers())
            if (layer instanceof NetworkStatusBarLayer) network = (NetworkStatusBarLayer) layer;
        Field checkThread = NetworkStatusBarLayer.class.getDeclaredField("nct");
        checkThread.setAccessible(true);
        // A second local is needed because the lambda cannot capture network, which is reassigned
        // in the loop.
        NetworkStatusBarLayer shown = network;
        // nct can still be null right after startup, so the test polls until it is set before
        // reading it.
        waitFor("the network check", () -> checkThread.get(shown) != null);
        Thread check = (Thread) checkThread.get(shown);
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // The map object itself is kept, so reading its size after destroy shows the receivers
        // removed by then.
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(controller.get()));
        int before = registered.size();

        controller.pause().stop().destroy();
        // Exactly two receivers must go: 5 registered before destroy would leave 3.
        assertEquals("the location and compass layers' receivers", before - 2, registered.size());
        // The Thread was read before destroy, so this waits for that same thread to end, whatever
        // nct holds afterwards.
        waitFor("the network check to end", () -> !check.isAlive());
    }
}
