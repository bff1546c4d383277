/*
 * Checks the nearest-waypoint dialog, opened from the map page's options menu, against three
 * waypoints written to a GPX file, and checks its behaviour when no GPS fix arrives. The first
 * test writes the file and clears the app's waypoint lists before opening the file. It then reads
 * the dialog's text views, its list rows and a waypoint detail dialog. The reference is changed
 * through a detail dialog, and the drawn line is read back from WorldWindowFragment.distanceLayer.
 * The helpers at the end open the dialog and wait for a result, build each row's button from the
 * list adapter, and open a row's detail dialog.
 */
package ixmetra.dialogs;

import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.ixmetra.android.earth.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;
import ixmetra.views.WorldWindowFragment;

/** Nearest trail waypoint, from the map page's options menu (item 5), over the waypoints of a GPX file opened through item 3. */
public class FindDistanceDialogTest extends AppTestBase {

    @Test
    public void nearestWaypointListDetailsReferenceAndGoToMap() throws Exception {
        // All three points share longitude -83.50 and lie north of the fix at 35.60. Every heading
        // is therefore 0°, and the order by distance is Near (0.01°), Mid (0.03°), Far (0.06°).
        Files.write(new File(Environment.getExternalStorageDirectory(), "trail.gpx").toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"35.66\" lon=\"-83.50\"><name>Far</name><desc>Shelter</desc></wpt>"
                + "<wpt lat=\"35.61\" lon=\"-83.50\"><name>Near</name></wpt>"
                + "<wpt lat=\"35.63\" lon=\"-83.50\"><name>Mid</name></wpt></gpx>").getBytes("UTF-8"));
        // The waypoint lists are static on the application; clearing them limits the search to
        // this file's three points.
        MyApplicationEarth.wayPointLists.clear();
        MainActivityEarth a = startWithFix(35.60, -83.50, "nothing else", () -> true);
        openGpxFile(a, "trail.gpx");

        FindDistanceDialog d = open(a);
        assertTrue(d.ft1.txtNearestWaypointLocation.getText().toString().contains("Name: Near\nLatitude: 35.61000°"));
        // The top tab rounds to one decimal (0.69 shows as 0.7), while the list rows keep two.
        assertTrue(d.ft1.txtMyLocationToNearestLocation.getText().toString().contains("Distance:  0.7 miles\nHeading:   0°"));
        // Rows run from nearest to farthest, and a waypoint with no desc element shows No
        // description.
        assertEquals("[ Distance: 0.69 miles,    0°   Near\nNo description,  Distance: 2.08 miles,    0°   Mid\nNo description,"
                + "  Distance: 4.15 miles,    0°   Far\nShelter]", rowTexts(d).toString());

        // Row 2 is Far, the farthest point, at 35.66.
        WaypointDetailDialog detail = detail(a, d, 2);
        assertTrue(detail.txtWaypointInfo.getText().toString().contains("35.660000°,-83.500000"));
        tapLink(detail.txtWaypoinGotoMap);
        assertCamera(35.66, -83.50, 1000); // the waypoint's elevation (the flat globe's 0) + 1000
        assertNull(fragment(a, "findDistanceDialog"));

        // Going to the map closed the dialog, so it is opened again for the reference change.
        FindDistanceDialog again = open(a);
        tapLink(detail(a, again, 1).txtWaypointRefSet); // Mid becomes the reference
        // From Mid, Near is 0.02° away and Far is 0.03° away, so Near stays the nearest.
        waitFor("the search from Mid", () -> again.ft1.txtMyLocation.getText().toString().contains("Name: Mid"));
        assertTrue(again.ft1.txtNearestWaypointLocation.getText().toString().contains("Name: Near"));
        // The layer is emptied first, so exactly one renderable, a Path, should be counted after
        // the tap.
        WorldWindowFragment.distanceLayer.removeAllRenderables();
        tapLink(again.ft1.txtGoToWaypoint); // draws the line from the reference to its nearest, and goes there
        Iterator<Renderable> drawn = WorldWindowFragment.distanceLayer.getRenderables().iterator();
        assertTrue(drawn.next() instanceof Path);
        assertFalse(drawn.hasNext());
        // The latitude checked is the reference Mid's, 35.63, not Near's.
        assertEquals(35.63, lookAt().latitude.degrees, 1e-9);
    }

    /** The dialog waits the settings' GPS timeout for a fix, then tells so and searches nothing. */
    @Test
    public void noGpsFixWithinTheWait() throws Exception {
        MainActivityEarth a = startApp(35.60, -83.50); // the fix came before any listener: the GPS service has none
        // A one-second wait keeps the test short, and that number appears in the expected message.
        MyApplicationEarth.gpsController.setMinWaitTimeForGpsSync(1);
        openMapMenu(a, 5);
        FindDistanceDialog d = fragment(a, "findDistanceDialog");
        // The expected text has two spaces before "seconds", so the match is exact to that format.
        waitFor("the message", () -> d.ft1.txtMyLocation.getText().toString().equals("No GPS fix within 1  seconds."));
        assertEquals("", d.ft1.txtMyLocationToNearestLocation.getText().toString());
        // Without a fix no search runs: the distance text stays empty and the list has no rows.
        assertEquals(0, d.ft2.mListViewAdapter.getCount());
    }

    private FindDistanceDialog open(MainActivityEarth a) throws Exception {
        openMapMenu(a, 5);
        FindDistanceDialog d = fragment(a, "findDistanceDialog");
        // The method returns only once the distance text is non-empty, so callers can read the
        // results at once.
        waitFor("the nearest waypoint", () -> d.ft1.txtMyLocationToNearestLocation.getText().length() > 0);
        return d;
    }

    private static List<CharSequence> rowTexts(FindDistanceDialog d) {
        List<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < d.ft2.mListViewAdapter.getCount(); i++) texts.add(rowButton(d, i).getText());
        return texts;
    }

    private static Button rowButton(FindDistanceDialog d, int i) {
        ListView list = d.ft2.getView().findViewById(R.id.button_list);
        // Each call builds a new row view from the adapter with no view to reuse, and returns that
        // view's button.
        return d.ft2.mListViewAdapter.getView(i, null, list).findViewById(R.id.fragmenttab1_item_button);
    }

    private WaypointDetailDialog detail(MainActivityEarth a, FindDistanceDialog d, int row) {
        rowButton(d, row).performClick();
        idle();
        return fragment(a, "findLocationDialog");
    }
}
