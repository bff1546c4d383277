/*
 * Works the find-location dialog's three tabs: a catalogue list of places, a place-name search and
 * typed coordinates, each of which should close the dialog and move the camera. Tests start the
 * app, open the dialog from the map page's menu and read the camera back with lookAt(). The second
 * test checks that each kind of bad coordinate gets its own toast and leaves the camera and dialog
 * as they were. It also checks that an unknown name gives an empty list, and that the dialog can
 * close while a search is still running.
 */
package com.ixmetra.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;

import com.ixmetra.android.earth.R;

import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.controllers.SettingsDataPersistenceController;
import ixmetra.views.WorldWindowFragment;

public class FindLocationDialogTest extends AppTestBase {

    /** Opens "find a location" from the map page's options menu (item 1). */
    private FindLocationDialog open(MainActivityEarth a) {
        openMapMenu(a, 1);
        FindLocationDialog d = fragment(a, "findLocation");
        assertNotNull(d);
        return d;
    }

    /** Taps the list row's button, as built by the tab's own adapter. */
    private static void tapRow(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // No recycled view is passed, so each row is built fresh and its button shows that
            // row's place.
            View row = adapter.getView(i, null, null);
            android.widget.Button b = row.findViewById(R.id.fragmenttab1_item_button);
            // A prefix match, as the button text may carry more than the name.
            if (b.getText().toString().startsWith(name)) {
                b.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Whether the map page's places layer holds the catalogue's icons. */
    private static boolean placesShown() {
        // The places layer is found by name; the result is true once it holds an icon.
        for (Layer layer : WorldWindowFragment.wwd.getModel().getLayers())
            if ("Places".equals(layer.getName())) return ((RenderableLayer) layer).getRenderables().iterator().hasNext();
        return false;
    }

    private static void go(FindLocationDialog d, String lat, String lon) {
        d.ft3.txtLatitude.setText(lat);
        d.ft3.txtLongitude.setText(lon);
        // Go reads both fields and either shows a toast or moves the camera.
        d.ft3.goButton.performClick();
        idle();
    }

    @Test
    public void catalogueNameAndCoordinatesMoveTheCamera() throws Exception {
        startApp(45, 7);
        waitFor("the catalogue", FindLocationDialogTest::placesShown);
        // A second start of the map page; waiting again and counting five entries shows the
        // catalogue is loaded anew rather than added twice.
        MainActivityEarth a = startApp(45, 7); // the map page made again, as after a rotation
        waitFor("the catalogue again", FindLocationDialogTest::placesShown);
        assertEquals(5, SettingsDataPersistenceController.myApplicationData.getVecLocations().size());

        tapRow(open(a).ft2.mListViewAdapter, "Grand Canyon");
        assertNull(fragment(a, "findLocation"));
        // The catalogue tap flies the camera to the place, so the test polls until the latitude
        // arrives.
        waitFor("the fly-over to the Grand Canyon", () -> Math.abs(lookAt().latitude.degrees - 36.0544) < 1e-6);
        assertEquals(-112.1401, lookAt().longitude.degrees, 1e-6);

        FindLocationDialog d = open(a);
        d.ft1.txtLocation.setText("Machu");
        d.ft1.searchButton.performClick();
        // Search answers come back asynchronously and fill tab 1's list.
        waitFor("the place-name search", () -> d.ft1.mListViewAdapter.getCount() > 0);
        tapRow(d.ft1.mListViewAdapter, "Machu Picchu");
        assertNull(fragment(a, "findLocation"));
        // Latitude, longitude and the 3000 m range that the search result sets.
        assertCamera(-13.1631, -72.5450, 3000);

        go(open(a), "-33.5", "151.25");
        assertNull(fragment(a, "findLocation"));
        assertEquals(-33.5, lookAt().latitude.degrees, 1e-9);
        assertEquals(151.25, lookAt().longitude.degrees, 1e-9);

        // -90 is the edge of the valid range and is accepted.
        go(open(a), "-90", "10");
        assertNull(fragment(a, "findLocation"));
        assertEquals(-90, lookAt().latitude.degrees, 1e-9);
    }

    @Test
    public void invalidCoordinatesAndUnknownNamesAreRefused() throws Exception {
        MainActivityEarth a = startApp(45, 7);
        FindLocationDialog d = open(a);
        double lat = lookAt().latitude.degrees, lon = lookAt().longitude.degrees;
        // Latitude beyond ±90 gives toast2, longitude 180 gives toast3, a non-number toast1, an
        // empty latitude toast5 and an empty longitude toast4.
        String[][] cases = {{"95", "10", a.getString(R.string.FragmentTab3_toast2)},
                {"-90.5", "10", a.getString(R.string.FragmentTab3_toast2)},
                {"10", "180", a.getString(R.string.FragmentTab3_toast3)},
                {"1x", "10", a.getString(R.string.FragmentTab3_toast1)},
                {"", "10", a.getString(R.string.FragmentTab3_toast5)},
                {"10", "", a.getString(R.string.FragmentTab3_toast4)}};
        for (String[] c : cases) {
            go(d, c[0], c[1]);
            // The assertion message carries the inputs, so a failure names the case.
            assertEquals(c[0] + "," + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // No case moved the camera, and the dialog stays open for correction.
        assertEquals(lat, lookAt().latitude.degrees, 0);
        assertEquals(lon, lookAt().longitude.degrees, 0);
        assertNotNull(fragment(a, "findLocation"));

        d.ft1.txtLocation.setText("Atlantis");
        d.ft1.searchButton.performClick();
        // The empty result is signalled by toast3 after the search returns, so the test waits for
        // it.
        waitFor("the empty answer", () -> a.getString(R.string.FragmentTab1_toast3).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, d.ft1.mListViewAdapter.getCount());
        assertEquals(lat, lookAt().latitude.degrees, 0);

        // closed while a search runs: its empty answer is handled after the dialog has gone
        d.ft1.searchButton.performClick();
        CountDownLatch searched = new CountDownLatch(1);
        // The latch's countdown is queued behind the search on AsyncTask's serial executor. When
        // it fires, the background part is over and only the result's delivery to the main thread
        // remains.
        AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
        assertTrue(searched.await(20, TimeUnit.SECONDS));
        d.dismiss();
        // Finishes the dismissal before idle() delivers that result to the closed dialog.
        a.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertNull(fragment(a, "findLocation"));
    }
}
