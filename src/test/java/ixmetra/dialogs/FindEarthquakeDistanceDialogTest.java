package ixmetra.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixmetra.android.earth.R;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.geom.Position;

import org.junit.Test;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.services.EarthquakeCloudService;
import ixmetra.views.WorldWindowFragment;

/** Earthquakes (menu row 10) against the stand-in USGS feeds: the hour feed holds 4 events, the day feed 8. */
public class FindEarthquakeDistanceDialogTest extends AppTestBase {

    @Test
    public void nearestNewestBiggestListAndDetailsFromTheMenu() throws Exception {
        MainActivityEarth a = start(20.0, -155.0); // Hawaii
        FindEarthquakeDistanceDialog d = open(a, R.string.FindEarthquakeDistanceTab1_string31);
        assertEquals("Last Hour, 0.5", d.ft3.txtCurrentFilterValues.getText().toString());
        assertEquals("4, 4", d.ft3.txtLastEarthquakeRequestResults.getText().toString());
        assertTrue(d.ft1.txtNearestWaypointLocation.getText().toString().contains("5 km SW of Volcano, Hawaii"));
        assertEquals(4, d.ft2.mListViewAdapter.getCount());
        View row = d.ft2.mListViewAdapter.getView(0, null, null).findViewById(R.id.fragmenttab1_item_button);
        assertTrue(((TextView) row).getText().toString().contains("Volcano"));
        row.performClick();
        idle();
        EarthquakeDetailDialog detail = fragment(a, "findLocationDialog");
        assertTrue(detail.txtWaypointInfo.getText().toString().contains("5 km SW of Volcano, Hawaii"));
        assertCamera(click(detail.txtWaypoinGotoMap), 19.41, -155.28, 3000);
        assertFalse(d.isAdded());

        assertCamera(click(open(a, R.string.FindEarthquakeDistanceTab1_string31).ft1.txtGoToWaypoint), 19.41, -155.28, 100000);
        assertCamera(click(open(a, R.string.FindEarthquakeDistanceTab1_string31).ft1.txtGoToNewestWaypoint), 33.49, -116.79, 100000);
        assertCamera(click(open(a, R.string.FindEarthquakeDistanceTab1_string31).ft1.txtGoToBiggestWaypoint), 51.60, -178.10, 100000);
    }

    @Test
    public void filterUpdateNothingLeftAndFailingFeed() throws Exception {
        String base = EarthquakeCloudService.usgsFeedBase;
        try {
            FindEarthquakeDistanceDialog d = open(start(34.0, -118.0), R.string.FindEarthquakeDistanceTab1_string31);
            d.ft3.timespinner.setSelection(1); // Last Day
            d.ft3.magspinner.setSelection(8); // 4.5
            update(d, R.string.FindEarthquakeDistanceTab1_string31);
            assertEquals("all_day.geojson", EarthquakeCloudService.eqTimeFrame);
            assertEquals("Last Day, 4.5", d.ft3.txtCurrentFilterValues.getText().toString());
            assertEquals("8, 3", d.ft3.txtLastEarthquakeRequestResults.getText().toString());
            waitFor("the list", () -> d.ft2.mListViewAdapter.getCount() == 3);

            d.ft3.magspinner.setSelection(13); // 7.0: none in the last day
            update(d, R.string.FindEarthquakeDistanceTab1_string28);

            EarthquakeCloudService.usgsFeedBase = base + "unknown/"; // the server answers 404
            update(d, R.string.FindEarthquakeDistanceTab1_string35);
            assertTrue(EarthquakeCloudService.earthquakesErrorReading);
            assertEquals(status(R.string.FindEarthquakeDistanceTab1_string35), d.ft3.lastRequestStatus);
        } finally {
            EarthquakeCloudService.usgsFeedBase = base;
            EarthquakeCloudService.eqTimeFrame = "all_hour.geojson";
            EarthquakeCloudService.eqMin = .5;
        }
    }

    private MainActivityEarth start(double lat, double lon) throws Exception {
        MainActivityEarth a = startApp(lat, lon);
        giveFix(lat, lon); // reaches the GPS service, registered once the map page resumed
        waitFor("earthquakes", () -> EarthquakeCloudService.earthquakesLoaded);
        return a;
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
        waitFor(status(status), () -> d.txtEarthquakeRequestStatus.getText().toString().equals(status(status))
                && (status != R.string.FindEarthquakeDistanceTab1_string31 || d.ft1.txtGoToWaypoint.getVisibility() == View.VISIBLE));
    }

    private String status(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static BasicView click(TextView link) {
        Spanned s = (Spanned) link.getText();
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(link);
        idle();
        return (BasicView) WorldWindowFragment.wwd.getView();
    }

    private static void assertCamera(BasicView view, double lat, double lon, double range) {
        Position p = view.getLookAtPosition();
        assertEquals(lat, p.latitude.degrees, 1e-6);
        assertEquals(lon, p.longitude.degrees, 1e-6);
        assertEquals(range, view.getRange(), 1e-6);
    }
}
