/*
 * Checks the wildfire dialog from menu row 9 against the five fires that FireCloudService loads.
 * It covers the nearest fire, list and detail from a GPS fix, a typed reference location with a
 * range limit, and an incident service address that fails. The reference and limit are entered
 * through the settings dialog's third tab before the fire dialog opens. The failure test swaps the
 * static MyApplicationEarth.urlFire and restores it in finally. Text is compared after trimming,
 * and multi-line texts are matched with (?s) patterns.
 */
package ixmetra.dialogs;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.TextView;

import com.ixmetra.android.earth.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.experimental.LazyApplication;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;
import ixmetra.services.FireCloudService;
import ixmetra.services.GpsCloudService;

/** Wildfires (menu row 9) against the stand-in incident service's five fires (fires.txt). */
public class FindFireDistanceDialogTest extends AppTestBase {

    @Test
    public void nearestFireListDetailsAndGoTo() throws Exception {
        // Startup waits until FireCloudService reports the fires loaded.
        MainActivityEarth a = startWithFix(34.0, -118.0, "the fires", () -> FireCloudService.firesLoaded);
        FindFireDistanceDialog d = openFires(a);
        waitFor("the nearest fire", () -> text(d.ft1.txtNearestWaypointLocation).contains("Name: Canyon Ridge Fire"));
        // (?s) lets .* cross the newlines between the distance, heading and later lines.
        assertTrue(text(d.ft1.txtMyLocationToNearestLocation), text(d.ft1.txtMyLocationToNearestLocation).matches("(?s).*Distance: 32\\.2 miles\nHeading: 307°.*"));
        assertEquals(5, d.ft2.mListViewAdapter.getCount());
        // Row 4 is the last of the five rows, and its text ends with the fire's name.
        assertTrue(row(d, 4).endsWith("Clark Fork Fire"));

        // Unchecking the layer box disables the fire layer; going to a fire from the detail must
        // enable it again, as checked after the tap.
        d.chkEnableLayer.performClick();
        assertFalse(d.fireLocationsLayer.isEnabled());
        ((Button) d.ft2.mListViewAdapter.getView(1, null, null).findViewById(R.id.fragmenttab1_item_button)).performClick();
        idle();
        FireDetailDialog detail = fragment(a, "findLocationDialog");
        // The heading is padded to three places, so 93 shows as " 93°" with two spaces after
        // "Heading:".
        assertTrue(text(detail.txtWaypointInfo), text(detail.txtWaypointInfo).matches("(?s).*Distance: 361\\.4 miles\nHeading:  93°\nPosition: 33\\.610000°,-111\\.730000.*Size: 150 acres.*"));
        tapLink(detail.txtWaypoinGotoMap);
        assertCamera(33.61, -111.73, 1000);
        assertTrue(d.fireLocationsLayer.isEnabled());
        // Going to the map removes both the fire dialog and its detail.
        assertNull(fragment(a, "findFiresDialog"));
        assertNull(fragment(a, "findLocationDialog"));
    }

    @Test
    public void typedReferenceAndRangeLimit() throws Exception {
        MainActivityEarth a = startWithFix(34.0, -118.0, "the fires", () -> FireCloudService.firesLoaded);
        // With a limit of 100 around 45.0, -121.0 no fire is listed; with 150, exactly one is
        // (Deschutes Flats).
        setReference(a, "45.0", "-121.0", "100");
        GpsCloudService.isGPSEnabled = false; // with location off the list still opens, after a warning
        FindFireDistanceDialog d = openFires(a);
        assertEquals(a.getString(R.string.WorldWindowFragment_toast4), ShadowToast.getTextOfLatestToast());
        waitFor("no fire within the limit", () -> text(d.ft1.txtMyLocation).startsWith("No fires within 100 "));
        assertEquals(0, d.ft2.mListViewAdapter.getCount());
        // The dialog is closed before the settings change, so the next openFires finds a newly
        // opened dialog under the same tag.
        d.getView().findViewById(R.id.find_dialog_close_btn).performClick();
        idle();

        setReference(a, "45.0", "-121.0", "150");
        FindFireDistanceDialog d2 = openFires(a);
        waitFor("the fire nearest the reference", () -> text(d2.ft1.txtNearestWaypointLocation).contains("Name: Deschutes Flats Fire"));
        // The reference shown is the typed one, named Camp, with five decimals.
        assertTrue(text(d2.ft1.txtMyLocation).contains("Name: Camp\nLatitude: 45.00000°\nLongitude: -121.00000°"));
        assertTrue(text(d2.ft1.txtMyLocationToNearestLocation).matches("(?s).*Distance: 67\\.5 miles\nHeading: 193°.*"));
        assertEquals(1, d2.ft2.mListViewAdapter.getCount());
        tapLink(d2.ft1.txtGoToWaypoint);
        // The go-to link moves the camera to the nearest fire at 44.05, -121.31, altitude 1000.
        assertCamera(44.05, -121.31, 1000);
        assertNull(fragment(a, "findFiresDialog"));
    }

    /** The service's address is read when the Application is created, hence the lazy Application. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void incidentServiceFails() throws Exception {
        // The address is saved so that finally restores it for the tests that follow.
        String url = MyApplicationEarth.urlFire;
        // Only the /fires part is replaced, so the host and port stay the same.
        MyApplicationEarth.urlFire = url.replace("/fires", "/nofires");
        try {
            // Here startup waits for firesSiteError instead of firesLoaded.
            MainActivityEarth a = startWithFix(34.0, -118.0, "the site error", () -> FireCloudService.firesSiteError);
            FindFireDistanceDialog d = openFires(a);
            waitFor("the status", () -> text(d.ft1.txtMyLocation).contains("Fires not loaded."));
            assertTrue(text(d.ft1.txtMyLocation).contains("Fire site error."));
            // On a failed load both the nearest text and the list stay empty.
            assertEquals("", text(d.ft1.txtNearestWaypointLocation));
            assertEquals(0, d.ft2.mListViewAdapter.getCount());
        } finally {
            MyApplicationEarth.urlFire = url;
        }
    }

    private FindFireDistanceDialog openFires(MainActivityEarth a) {
        openMenuRow(a, 9);
        return fragment(a, "findFiresDialog");
    }

    /** Settings (row 13), third tab: a typed reference location named Camp and a range limit. */
    private void setReference(MainActivityEarth a, String lat, String lon, String limit) {
        openMenuRow(a, 13);
        SettingsDialog s = fragment(a, "settingsDialog");
        SettingsFiresEarthquakesFragment t = s.ft3;
        t.getView().findViewById(R.id.radio_location_latlong).performClick();
        t.txtLocationName.setText("Camp");
        t.txtLocationLat.setText(lat);
        t.txtLocationLong.setText(lon);
        // A click toggles a box, so boxes are clicked only when unchecked; a second call leaves
        // them checked.
        if (!t.chkUseRangeLimit.isChecked()) t.chkUseRangeLimit.performClick();
        t.txtRangeLimit.setText(limit);
        if (!t.chkSaveAndApply.isChecked()) t.chkSaveAndApply.performClick();
        s.closeButton.performClick();
        idle();
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }

    private static String row(FindFireDistanceDialog d, int i) {
        // A null parent builds the row outside the list, and the button's trimmed text is
        // returned.
        return text((TextView) d.ft2.mListViewAdapter.getView(i, null, null).findViewById(R.id.fragmenttab1_item_button));
    }
}
