/*
 * Checks the HE event dialog from menu row 11 over four events in the 2.5 feeds. It covers the
 * nearest, newest and biggest links, the list and detail dialog, a change of time frame, and a
 * feed that fails. Opening and updating both wait for the status text, and for the done status
 * they also wait for the nearest link to be visible. The request URL is the shared
 * EarthquakeCloudService.usgsFeedBase followed by the time frame's file, for example base +
 * 2.5_day.geojson. The failure case therefore changes that shared base, and finally restores it
 * along with HEEventCloudService's url and time frame.
 */
package ixmetra.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixmetra.android.earth.R;

import org.junit.Test;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.services.EarthquakeCloudService;
import ixmetra.services.HEEventCloudService;

/**
 * HE events (menu row 11): the events of magnitude 4 or more at most 1 km deep in the stand-in
 * USGS 2.5 feeds: Volcano (hour), Vrancea (day), Marmara (week), Hualien (month).
 */
public class FindHEEventDistanceDialogTest extends AppTestBase {

    @Test
    public void nearestNewestBiggestListAndDetailsFromTheMenu() throws Exception {
        // From 45.0, 26.0 the nearest of the four events is Vrancea, Romania.
        MainActivityEarth a = startWithFix(45.0, 26.0, "events", () -> HEEventCloudService.earthquakesLoaded); // Romania
        FindHEEventDistanceDialog d = open(a, R.string.FindHEEventDistanceTab1_string31);
        // These are the month feed and 1.5 defaults; "4, 4" means four events fetched and all four
        // shown.
        assertEquals("Last Month, 1.5", d.ft3.txtCurrentFilterValues.getText().toString());
        assertEquals("4, 4", d.ft3.txtLastEarthquakeRequestResults.getText().toString());
        assertTrue(d.ft1.txtNearestWaypointLocation.getText().toString().contains("Vrancea, Romania"));
        assertEquals(4, d.ft2.mListViewAdapter.getCount());
        View row = d.ft2.mListViewAdapter.getView(0, null, null).findViewById(R.id.fragmenttab1_item_button);
        assertTrue(((TextView) row).getText().toString().contains("Vrancea"));
        row.performClick();
        idle();
        HEEventDetailDialog detail = fragment(a, "findLocationDialog");
        assertTrue(detail.txtWaypointInfo.getText().toString().contains("Vrancea, Romania"));
        tapLink(detail.txtWaypoinGotoMap);
        // The detail's go-to uses altitude 3000, while the dialog's links below use 100000.
        assertCamera(45.72, 26.67, 3000);
        assertFalse(d.isAdded());

        tapLink(open(a, R.string.FindHEEventDistanceTab1_string31).ft1.txtGoToWaypoint);
        assertCamera(45.72, 26.67, 100000);
        // The newest event is Volcano, at 19.41, -155.28, and the biggest is Hualien, at 23.97,
        // 121.56.
        tapLink(open(a, R.string.FindHEEventDistanceTab1_string31).ft1.txtGoToNewestWaypoint);
        assertCamera(19.41, -155.28, 100000);
        tapLink(open(a, R.string.FindHEEventDistanceTab1_string31).ft1.txtGoToBiggestWaypoint);
        assertCamera(23.97, 121.56, 100000);
    }

    @Test
    public void timeFrameReachesTheRequestAndFailingFeed() throws Exception {
        String base = EarthquakeCloudService.usgsFeedBase;
        try {
            MainActivityEarth a = startWithFix(45.0, 26.0, "events", () -> HEEventCloudService.earthquakesLoaded);
            FindHEEventDistanceDialog d = open(a, R.string.FindHEEventDistanceTab1_string31);
            d.ft3.timespinner.setSelection(1); // Last Day
            update(d, R.string.FindHEEventDistanceTab1_string31);
            assertEquals(base + "2.5_day.geojson", HEEventCloudService.url);
            // Last Day reduces the result to two events fetched and two shown.
            assertEquals("2, 2", d.ft3.txtLastEarthquakeRequestResults.getText().toString());
            waitFor("the list", () -> d.ft2.mListViewAdapter.getCount() == 2);

            // Opened again, the tab shows the time frame that was sent; its feeds now fail (404).
            EarthquakeCloudService.usgsFeedBase = base + "unknown/";
            // The dialog is closed and opened again, so the filter tab is rebuilt from the values
            // last sent.
            dialogView(d).findViewById(R.id.find_dialog_close_btn).performClick();
            FindHEEventDistanceDialog again = open(a, R.string.FindHEEventDistanceTab1_string31);
            // The reopened tab shows Last Day with the unchanged 1.5.
            assertEquals("Last Day, 1.5", again.ft3.txtCurrentFilterValues.getText().toString());
            // The update ends in the error status string35, and the URL shows the changed base
            // with the same frame.
            update(again, R.string.FindHEEventDistanceTab1_string35);
            assertEquals(base + "unknown/2.5_day.geojson", HEEventCloudService.url);
            assertTrue(HEEventCloudService.earthquakesErrorReading);
        } finally {
            EarthquakeCloudService.usgsFeedBase = base;
            // url goes back to null and the frame back to the month feed, the state the first test
            // starts from.
            HEEventCloudService.url = null;
            HEEventCloudService.eqTimeFrame = "2.5_month.geojson";
        }
    }

    private FindHEEventDistanceDialog open(MainActivityEarth a, int status) throws Exception {
        openMenuRow(a, 11);
        FindHEEventDistanceDialog d = fragment(a, "findHEEventsDialog");
        waitStatus(d, status);
        return d;
    }

    private void update(FindHEEventDistanceDialog d, int status) throws Exception {
        idle();
        d.ft3.update_button.performClick();
        waitStatus(d, status);
    }

    /** Waits for the status line, and when done for the nearest event's links. */
    private void waitStatus(FindHEEventDistanceDialog d, int status) throws Exception {
        String text = org.robolectric.RuntimeEnvironment.getApplication().getString(status);
        // Only string31 also waits for the nearest link; other statuses end the wait on the text
        // alone.
        waitFor(text, () -> d.txtEarthquakeRequestStatus.getText().toString().equals(text)
                && (status != R.string.FindHEEventDistanceTab1_string31 || d.ft1.txtGoToWaypoint.getVisibility() == View.VISIBLE));
    }
}
