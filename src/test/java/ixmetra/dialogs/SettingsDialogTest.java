/*
 * Drives the settings dialog from menu row 13. Values typed into its three tabs reach the GPS
 * controller, the stored Settings and the reference location. Values that are out of range or not
 * numbers are reset with toasts, and saved values survive a simulated restart. type() calls a
 * field's focus-change listener with false, so each field's check runs without real focus. The
 * restart test destroys the activity, replaces the in-memory Settings, clears the private
 * startLoaded flag and changes GPS values. Anything read after the second startApp must therefore
 * come from what was saved.
 */
package ixmetra.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixmetra.android.earth.R;
import com.ixmetra.data.Settings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;
import ixmetra.controllers.SettingsDataPersistenceController;
import ixmetra.controllers.locationController;
import ixmetra.views.WorldWindowFragment;

public class SettingsDialogTest extends AppTestBase {

    private SettingsDialog open(MainActivityEarth a) {
        openMenuRow(a, 13);
        SettingsDialog d = fragment(a, "settingsDialog");
        assertNotNull(d);
        return d;
    }

    /** Types the text and leaves the field, which runs its check. */
    private static void type(EditText field, String text) {
        field.setText(text);
        // A field with no focus listener only receives the text, and no check runs for it.
        if (field.getOnFocusChangeListener() != null) field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    private static void check(View box, boolean checked) {
        // The box is clicked only when its state differs, so calling this again with the same
        // value leaves the box unchanged.
        if (((CheckBox) box).isChecked() != checked) box.performClick();
    }

    /** Fills every tab with its save boxes checked; the reference is typed as lat/long. */
    private void fill(SettingsDialog d) {
        type(d.ft1.txtLatitude, "10.5");
        type(d.ft1.txtLongitude, "20.25");
        type(d.ft1.txtAltitude, "5000");
        // The three save boxes sit on the first tab's view and are looked up by id.
        for (int id : new int[] {R.id.chkSaveLocationPrefs, R.id.chkSaveAllPrefs, R.id.chkSaveFilterPrefs}) {
            check(d.ft1.getView().findViewById(id), true);
        }
        check(d.ft2.chkSaveAndApply, true);
        type(d.ft2.txtGpsTimeout, "30");
        type(d.ft2.txtGpsUpdateTime, "7");
        type(d.ft2.txtGpsUpdateDistance, "50");
        check(d.ft2.chkFollowLocationIndicator, true);
        // Location following on with orienteering off lets the test tell the two settings apart
        // later.
        check(d.ft2.chkFollowOrienteeringIndicator, false);
        // Choosing lat/long is what leads to reference type 2 in the assertions below.
        d.ft3.getView().findViewById(R.id.radio_location_latlong).performClick();
        check(d.ft3.chkUseRangeLimit, true);
        type(d.ft3.txtRangeLimit, "100");
        check(d.ft3.chkSaveAndApply, true);
    }

    @Test
    public void settingsReachTheGpsControllerAndPickReferenceThroughFindLocation() {
        MainActivityEarth a = startApp(45, 7);
        SettingsDialog d = open(a);
        fill(d);
        // The reference location picked with FindLocationDialog in mode 2, coordinates tab
        d.ft3.btnSetLocation.performClick();
        idle();
        // The picker's tag is findLocation, unlike the detail dialogs' findLocationDialog.
        View v = dialogView((DialogFragment) fragment(a, "findLocation"));
        ((EditText) v.findViewById(R.id.fragmenttab3_item_edittext_lat)).setText("46.5");
        ((EditText) v.findViewById(R.id.fragmenttab3_item_edittext_long)).setText("8.25");
        v.findViewById(R.id.fragmenttab3_item_button).performClick();
        idle();
        // Submitting the coordinates closes the picker and fills the tab with the name Manual and
        // the typed values.
        assertNull(fragment(a, "findLocation"));
        assertEquals("Manual", d.ft3.txtLocationName.getText().toString());
        assertEquals(46.5, Double.parseDouble(d.ft3.txtLocationLat.getText().toString()), 1e-9);
        assertEquals(8.25, Double.parseDouble(d.ft3.txtLocationLong.getText().toString()), 1e-9);

        // Closing applies everything filled in, and the assertions read the results from the
        // controller and Settings.
        d.closeButton.performClick();
        idle();
        assertNull(fragment(a, "settingsDialog"));
        Settings s = SettingsDataPersistenceController.myApplicationData;
        assertEquals(10.5, s.getStartLatitude(), 0);
        assertEquals(20.25, s.getStartLongitude(), 0);
        locationController gps = MyApplicationEarth.gpsController;
        // The timeout (30) and distance (50) are stored as typed, while the update time is stored
        // at 1000 times the typed 7, as 7000.
        assertEquals(30, gps.getMinWaitTimeForGpsSync());
        assertEquals(7000, gps.getMinTimeBetweenUpdates());
        assertEquals(50, gps.getMinDistanceBetweenUpdates());
        assertTrue(gps.isFollowLocationIndicator());
        assertFalse(gps.isFollowOrienteeringIndicator());
        // the orienteering box writes its own setting, not the location indicator's
        assertTrue(s.isFollowGpsLocationIndicator());
        assertFalse(s.isFollowGpsLocationOrienteeringIndicator());
        // Type 2 follows from the lat/long radio chosen in fill.
        assertEquals(2, locationController.getReferenceLocationType());
        assertEquals("Manual", locationController.getLocationName());
        assertEquals(46.5, locationController.getReferencePosition().latitude.degrees, 1e-9);
        // The range limit typed as 100 is stored as 100.
        assertEquals(100, s.getRangeLimit());
    }

    @Test
    public void invalidValuesAreRefusedWithTheirToasts() {
        MainActivityEarth a = startApp(45, 7);
        SettingsDialog d = open(a);
        // Saved so the test can show below that a refused close leaves the controller untouched.
        long before = MyApplicationEarth.gpsController.getMinTimeBetweenUpdates();
        // Each refused value is replaced by the text shown and announced by its toast: 1 becomes
        // 3, 121 becomes 20, and 1202 becomes 32.
        type(d.ft2.txtGpsUpdateTime, "1");
        assertEquals(a.getString(R.string.SettingsGpsFragment_toast2), ShadowToast.getTextOfLatestToast());
        assertEquals("3", d.ft2.txtGpsUpdateTime.getText().toString());
        type(d.ft2.txtGpsTimeout, "121");
        assertEquals(a.getString(R.string.SettingsGpsFragment_toast3), ShadowToast.getTextOfLatestToast());
        assertEquals("20", d.ft2.txtGpsTimeout.getText().toString());
        type(d.ft3.txtRangeLimit, "1202");
        assertEquals(a.getString(R.string.SettingsFireEarthquakeFragment_toast3), ShadowToast.getTextOfLatestToast());
        assertEquals("32", d.ft3.txtRangeLimit.getText().toString());
        // Text that is no number of the field's kind is reset the same way
        type(d.ft2.txtGpsTimeout, "99999999999");
        assertEquals("20", d.ft2.txtGpsTimeout.getText().toString());
        type(d.ft3.txtRangeLimit, "99999999999");
        assertEquals("32", d.ft3.txtRangeLimit.getText().toString());
        // A lone minus sign is not a number, so the latitude resets to 0.00000 with the latitude
        // toast.
        type(d.ft3.txtLocationLat, "-");
        assertEquals(a.getString(R.string.FragmentTab3_toast2), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00000", d.ft3.txtLocationLat.getText().toString());
        // An out-of-range start latitude keeps the dialog open and writes nothing
        check(d.ft2.chkSaveAndApply, true);
        // setText without type() skips the field's own check, so the out-of-range 95 is caught
        // only by the close-time check.
        d.ft1.txtLatitude.setText("95");
        d.closeButton.performClick();
        idle();
        assertEquals(a.getString(R.string.FragmentTab3_toast2), ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment(a, "settingsDialog"));
        // The controller still holds the saved update time, so the refused close applied nothing.
        assertEquals(before, MyApplicationEarth.gpsController.getMinTimeBetweenUpdates());
        // A blank GPS field on close keeps the dialog open too
        d.ft1.txtLatitude.setText("10");
        // The latitude is made valid first, so the blank timeout alone keeps the dialog open and
        // shows toast1.
        d.ft2.txtGpsTimeout.setText("");
        d.closeButton.performClick();
        idle();
        assertEquals(a.getString(R.string.FragmentTab3_toast1), ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment(a, "settingsDialog"));
    }

    @Test
    public void savedSettingsAreKeptAcrossARestart() throws Exception {
        MainActivityEarth a = startApp(45, 7);
        SettingsDialog d = open(a);
        fill(d);
        // The reference is typed directly here, so after the restart it reads Hut at 47.25, 9.5.
        type(d.ft3.txtLocationName, "Hut");
        type(d.ft3.txtLocationLat, "47.25");
        type(d.ft3.txtLocationLong, "9.5");
        d.closeButton.performClick();
        idle();
        // Layer state changed outside the dialog must also come back after the restart.
        WorldWindowFragment.filterLayer.setEnabled(false);
        WorldWindowFragment.filterLayer.enableGrey(true);
        controller.pause().stop().destroy();

        // A new process: the in-memory settings and GPS values are gone
        SettingsDataPersistenceController.myApplicationData = new Settings();
        // startLoaded is private and static, so it is cleared by reflection with a null receiver.
        Field startLoaded = SettingsDataPersistenceController.class.getDeclaredField("startLoaded");
        startLoaded.setAccessible(true);
        startLoaded.set(null, false);
        // 3000 differs from the saved 7000, so reading 7000 after the restart shows the value came
        // from storage.
        MyApplicationEarth.gpsController.setMinTimeBetweenUpdates(3000);
        // With the reference cleared, Hut at 47.25 can only come back from what was saved.
        locationController.setReferencePosition(null);

        a = startApp(45, 7);
        // The camera must start at the saved 10.5, 20.25, not at the 45, 7 passed to startApp.
        assertEquals(10.5, lookAt().latitude.degrees, 1e-9);
        assertEquals(20.25, lookAt().longitude.degrees, 1e-9);
        assertFalse(WorldWindowFragment.filterLayer.isEnabled());
        assertTrue(WorldWindowFragment.filterLayer.isGrey());
        assertEquals(7000, MyApplicationEarth.gpsController.getMinTimeBetweenUpdates());
        assertFalse(MyApplicationEarth.gpsController.getLocationAndMagCompassLayer().isFollowGpsLocation());
        assertEquals("Hut", locationController.getLocationName());
        assertEquals(47.25, locationController.getReferencePosition().latitude.degrees, 1e-9);
        d = open(a);
        // The stored 7000 is shown again as "7" in the update time field.
        assertEquals("7", d.ft2.txtGpsUpdateTime.getText().toString());
        assertFalse(d.ft2.chkFollowOrienteeringIndicator.isChecked());
        assertEquals("Hut", d.ft3.txtLocationName.getText().toString());
        assertEquals("100", d.ft3.txtRangeLimit.getText().toString());
        assertTrue(d.ft3.chkSaveAndApply.isChecked());
    }
}
