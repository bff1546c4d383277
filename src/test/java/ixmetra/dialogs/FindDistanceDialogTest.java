package ixmetra.dialogs;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetra.android.earth.R;
import com.ixmetra.dialogs.FileChooserFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import gov.nasa.worldwind.BasicView;
import gov.nasa.worldwind.render.Path;
import gov.nasa.worldwind.render.Renderable;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;
import ixmetra.views.WorldWindowFragment;

/** Nearest trail waypoint, from the map page's options menu (item 5), over the waypoints of a GPX file opened through item 3. */
public class FindDistanceDialogTest extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nearestWaypointListDetailsReferenceAndGoToMap() throws Exception {
        MainActivityEarth a = startApp(35.60, -83.50);
        giveFix(35.60, -83.50);
        File gpx = tmp.newFile("trail.gpx");
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"35.66\" lon=\"-83.50\"><name>Far</name><desc>Shelter</desc></wpt>"
                + "<wpt lat=\"35.61\" lon=\"-83.50\"><name>Near</name></wpt>"
                + "<wpt lat=\"35.63\" lon=\"-83.50\"><name>Mid</name></wpt></gpx>").getBytes("UTF-8"));
        MyApplicationEarth.wayPointLists.clear();
        menu(a, 3);
        FileChooserFragment chooser = fragment(a, "fileChooser");
        chooser.loadFolder(tmp.getRoot().getPath());
        LinearLayout rows = chooser.getRootLayout();
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        FindDistanceDialog d = open(a);
        assertTrue(d.ft1.txtNearestWaypointLocation.getText().toString().contains("Name: Near\nLatitude: 35.61000°"));
        assertTrue(d.ft1.txtMyLocationToNearestLocation.getText().toString().contains("Distance:  0.7 miles\nHeading:   0°"));
        assertEquals("[ Distance: 0.69 miles,    0°   Near\nNo description,  Distance: 2.08 miles,    0°   Mid\nNo description,"
                + "  Distance: 4.15 miles,    0°   Far\nShelter]", rowTexts(d).toString());

        WaypointDetailDialog detail = detail(a, d, 2);
        assertTrue(detail.txtWaypointInfo.getText().toString().contains("35.660000°,-83.500000"));
        clickLink(detail.txtWaypoinGotoMap);
        BasicView view = (BasicView) WorldWindowFragment.wwd.getView();
        assertEquals(35.66, view.getLookAtPosition().getLatitude().degrees, 1e-9);
        assertEquals(1000, view.getRange(), 1e-9); // the waypoint's elevation (the flat globe's 0) + 1000
        assertNull(fragment(a, "findDistanceDialog"));

        FindDistanceDialog again = open(a);
        clickLink(detail(a, again, 1).txtWaypointRefSet); // Mid becomes the reference
        waitFor("the search from Mid", () -> again.ft1.txtMyLocation.getText().toString().contains("Name: Mid"));
        assertTrue(again.ft1.txtNearestWaypointLocation.getText().toString().contains("Name: Near"));
        WorldWindowFragment.distanceLayer.removeAllRenderables();
        clickLink(again.ft1.txtGoToWaypoint); // draws the line from the reference to its nearest, and goes there
        Iterator<Renderable> drawn = WorldWindowFragment.distanceLayer.getRenderables().iterator();
        assertTrue(drawn.next() instanceof Path);
        assertFalse(drawn.hasNext());
        assertEquals(35.63, view.getLookAtPosition().getLatitude().degrees, 1e-9);
    }

    /** The dialog waits the settings' GPS timeout for a fix, then tells so and searches nothing. */
    @Test
    public void noGpsFixWithinTheWait() throws Exception {
        MainActivityEarth a = startApp(35.60, -83.50); // the fix came before any listener: the GPS service has none
        MyApplicationEarth.gpsController.setMinWaitTimeForGpsSync(1);
        menu(a, 5);
        FindDistanceDialog d = fragment(a, "findDistanceDialog");
        waitFor("the message", () -> d.ft1.txtMyLocation.getText().toString().equals("No GPS fix within 1  seconds."));
        assertEquals("", d.ft1.txtMyLocationToNearestLocation.getText().toString());
        assertEquals(0, d.ft2.mListViewAdapter.getCount());
    }

    private void menu(MainActivityEarth a, int item) {
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
        idle();
    }

    private FindDistanceDialog open(MainActivityEarth a) throws Exception {
        menu(a, 5);
        FindDistanceDialog d = fragment(a, "findDistanceDialog");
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
        return d.ft2.mListViewAdapter.getView(i, null, list).findViewById(R.id.fragmenttab1_item_button);
    }

    private WaypointDetailDialog detail(MainActivityEarth a, FindDistanceDialog d, int row) {
        rowButton(d, row).performClick();
        idle();
        return fragment(a, "findLocationDialog");
    }

    private static void clickLink(TextView link) {
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        idle();
    }
}
