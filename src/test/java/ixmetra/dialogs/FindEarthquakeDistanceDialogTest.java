/*
 * Exercises the earthquake dialog from menu row 10: the nearest, newest and biggest links, the
 * list and detail dialog, the filter tab's update, an empty result, and a feed that answers 404.
 * Every open and update waits for the status text. For the done status it also waits for the
 * nearest link to become visible, so the assertions read views that have settled. The second test
 * changes static fields on EarthquakeCloudService (feed base, time frame and minimum magnitude)
 * and puts them back in finally, because those fields outlive the test.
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

/** Earthquakes (menu row 10) against the stand-in USGS feeds: the hour feed holds 4 events, the day feed 8. */
public class FindEarthquakeDistanceDialogTest extends AppTestBase {

    @Test
    public void nearestNewestBiggestListAndDetailsFromTheMenu() throws Exception {
        // Startup waits for earthquakesLoaded, so the dialog opens on data that has already been
        // fetched.
        MainActivityEarth a = startWithFix(20.0, -155.0, "earthquakes", () -> EarthquakeCloudService.earthquakesLoaded); // Hawaii
        FindEarthquakeDistanceDialog d = open(a, R.string.FindEarthquakeDistanceTab1_string31);
        // These are the hour feed and magnitude 0.5 defaults; "4, 4" means four events fetched and
        // all four shown.
        assertEquals("Last Hour, 0.5", d.ft3.txtCurrentFilterValues.getText().toString());
        assertEquals("4, 4", d.ft3.txtLastEarthquakeRequestResults.getText().toString());
        assertTrue(d.ft1.txtNearestWaypointLocation.getText().toString().contains("5 km SW of Volcano, Hawaii"));
        assertEquals(4, d.ft2.mListViewAdapter.getCount());
        // A null parent builds row 0, the nearest (Volcano), outside any list.
        View row = d.ft2.mListViewAdapter.getView(0, null, null).findViewById(R.id.fragmenttab1_item_button);
        assertTrue(((TextView) row).getText().toString().contains("Volcano"));
        row.performClick();
        idle();
        EarthquakeDetailDialog detail = fragment(a, "findLocationDialog");
        assertTrue(detail.txtWaypointInfo.getText().toString().contains("5 km SW of Volcano, Hawaii"));
        tapLink(detail.txtWaypoinGotoMap);
        // The detail's go-to link uses altitude 3000, while the dialog's own links below use
        // 100000.
        assertCamera(19.41, -155.28, 3000);
        // Going to the map from the detail also removes the earthquake dialog underneath it.
        assertFalse(d.isAdded());

        // Each go-to closes the dialog, so it is opened again before every link.
        tapLink(open(a, R.string.FindEarthquakeDistanceTab1_string31).ft1.txtGoToWaypoint);
        assertCamera(19.41, -155.28, 100000);
        tapLink(open(a, R.string.FindEarthquakeDistanceTab1_string31).ft1.txtGoToNewestWaypoint);
        assertCamera(33.49, -116.79, 100000);
        tapLink(open(a, R.string.FindEarthquakeDistanceTab1_string31).ft1.txtGoToBiggestWaypoint);
        assertCamera(51.60, -178.10, 100000);
    }

    @Test
    public void filterUpdateNothingLeftAndFailingFeed() throws Exception {
        // The base is saved so that finally can restore it even when an assertion fails.
        String base = EarthquakeCloudService.usgsFeedBase;
        try {
            MainActivityEarth a = startWithFix(34.0, -118.0, "earthquakes", () -> EarthquakeCloudService.earthquakesLoaded);
            FindEarthquakeDistanceDialog d = open(a, R.string.FindEarthquakeDistanceTab1_string31);
            d.ft3.timespinner.setSelection(1); // Last Day
            d.ft3.magspinner.setSelection(8); // 4.5
            // With Last Day and 4.5 the result is "8, 3": eight events fetched and three kept.
            update(d, R.string.FindEarthquakeDistanceTab1_string31);
            assertEquals("all_day.geojson", EarthquakeCloudService.eqTimeFrame);
            assertEquals("Last Day, 4.5", d.ft3.txtCurrentFilterValues.getText().toString());
            assertEquals("8, 3", d.ft3.txtLastEarthquakeRequestResults.getText().toString());
            waitFor("the list", () -> d.ft2.mListViewAdapter.getCount() == 3);
            tapLink(d.ft1.txtGoToNewestWaypoint); // the newest shown, not the hour feed's M1.2
            assertCamera(51.60, -178.10, 100000);

            FindEarthquakeDistanceDialog again = open(a, R.string.FindEarthquakeDistanceTab1_string31);
            again.ft3.magspinner.setSelection(13); // 7.0: none in the last day
            // When no event passes the filter, the update must end in string28 rather than
            // string31, and waitStatus then skips the link check.
            update(again, R.string.FindEarthquakeDistanceTab1_string28);
            assertEquals("the reopened filter keeps its time frame", "all_day.geojson", EarthquakeCloudService.eqTimeFrame);

            EarthquakeCloudService.usgsFeedBase = base + "unknown/"; // the server answers 404
            update(again, R.string.FindEarthquakeDistanceTab1_string35);
            assertTrue(EarthquakeCloudService.earthquakesErrorReading);
            // The error status is also stored in the filter tab's lastRequestStatus.
            assertEquals(status(R.string.FindEarthquakeDistanceTab1_string35), again.ft3.lastRequestStatus);
        } finally {
            EarthquakeCloudService.usgsFeedBase = base;
            // These are the hour feed and 0.5, the defaults the first test asserts.
            EarthquakeCloudService.eqTimeFrame = "all_hour.geojson";
            EarthquakeCloudService.eqMin = .5;
        }
    }

    /** Opens the dialog from the menu and waits for its final status. */
    private FindEarthquakeDistanceDialog open(MainActivityEarth a, int status) throws Exception {
        openMenuRow(a, 10);
        FindEarthquakeDistanceDialog d = fragment(a, "findEarthquakesDialog");
        waitStatus(d, status);
        return d;
    }

    private void update(FindEarthquakeDistanceDialog d, int status) throws Exception {
        idle();
        d.ft3.update_button.performClick();
        waitStatus(d, status);
    }

    /** Waits for the status line, and when done for the nearest earthquake's links. */
    private void waitStatus(FindEarthquakeDistanceDialog d, int status) throws Exception {
        // The visible-link condition applies only to string31; for any other status, the text
        // match alone ends the wait.
        waitFor(status(status), () -> d.txtEarthquakeRequestStatus.getText().toString().equals(status(status))
                && (status != R.string.FindEarthquakeDistanceTab1_string31 || d.ft1.txtGoToWaypoint.getVisibility() == View.VISIBLE));
    }

    private String status(int id) {
        // Resolves the resource id to the text compared with the status view.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
