/*
 * Opens the file chooser from the map page's menu and walks it through folders on external storage
 * by tapping its rows, which are TextViews in one root layout. The first test writes a small GPX
 * file and opens it. It checks that the track lands as a Path on the "GPX tracks" layer and the
 * waypoint in the app's waypoint list. The second test checks which entries a folder shows, and
 * that a chooser recreated by the system without a map closes itself.
 */
package com.ixmetra.dialogs;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Path;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;
import ixmetra.views.WorldWindowFragment;

public class FileChooserFragmentTest extends AppTestBase {

    /** Opens the chooser from the map page's menu; it starts in external storage. */
    private FileChooserFragment openChooser(MainActivityEarth a) {
        openMapMenu(a, 3);
        return fragment(a, "fileChooser");
    }

    /**
     * Row labels from top to bottom, as the chooser lays them out.
     */
    private static List<String> rows(FileChooserFragment chooser) {
        LinearLayout layout = chooser.getRootLayout();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) rows.add(((TextView) layout.getChildAt(i)).getText().toString());
        return rows;
    }

    private static void tap(FileChooserFragment chooser, String row) {
        // Finds the child by its label's position and clicks it; idle() then runs the listing or
        // opening that the click posts.
        chooser.getRootLayout().getChildAt(rows(chooser).indexOf(row)).performClick();
        idle();
    }

    @Test
    public void openAGpxFileDrawsItsTracksAndListsItsWaypoints() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "trails");
        dir.mkdirs();
        // One waypoint and one two-point track, so each lands in a different place and can be
        // counted there.
        Files.write(new File(dir, "lake.gpx").toPath(), ("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"43.61\" lon=\"-116.21\"><name>Spring</name></wpt>"
                + "<trk><trkseg><trkpt lat=\"43.6\" lon=\"-116.2\"/><trkpt lat=\"43.62\" lon=\"-116.22\"/></trkseg></trk></gpx>").getBytes());
        // Cleared first so the count below covers only this file's waypoints.
        MyApplicationEarth.wayPointLists.clear();
        MainActivityEarth a = startApp(43.6, -116.2);
        FileChooserFragment chooser = openChooser(a);
        tap(chooser, "trails/");
        assertEquals("trails", chooser.txtTitle.getText().toString());
        // Tapping the file opens a confirmation alert; clicking its positive button, on the next
        // line, loads the file.
        tap(chooser, "lake.gpx");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(fragment(a, "fileChooser"));

        RenderableLayer gpxLayer = null;
        for (Layer layer : WorldWindowFragment.wwd.getModel().getLayers()) {
            // The layer is matched by its display name under World Wind's DisplayName key.
            if ("GPX tracks".equals(layer.getValue("gov.nasa.worldwind.avkey.DisplayName"))) gpxLayer = (RenderableLayer) layer;
        }
        final RenderableLayer lines = gpxLayer;
        // The line appears some time after the confirmation, so the test waits for it.
        waitFor("the track's line", () -> lines.getRenderables().iterator().hasNext());
        Path line = (Path) lines.getRenderables().iterator().next();
        // Path keeps its positions in a private field, so reflection reads them; the second wait
        // covers a line that exists before its points are set.
        Field positions = Path.class.getDeclaredField("positions");
        positions.setAccessible(true);
        waitFor("the line's points", () -> positions.get(line) != null);
        List<Position> points = new ArrayList<Position>();
        for (Position p : (Iterable<Position>) positions.get(line)) points.add(p);
        assertEquals(2, points.size());
        assertEquals(43.62, points.get(1).latitude.degrees, 1e-9);
        assertEquals(-116.22, points.get(1).longitude.degrees, 1e-9);

        assertEquals(1, MyApplicationEarth.wayPointLists.size());
        assertEquals(43.61, MyApplicationEarth.wayPointLists.get(0).getLatitude(), 1e-9);
        // This flag is set once waypoints have been loaded.
        assertTrue(MyApplicationEarth.waypointsLoaded);
    }

    @Test
    public void foldersListOnlyGpxFilesAndAnEmptyOneOnlyItsParent() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "mixed");
        new File(dir, "empty").mkdirs();
        new File(dir, "notes.txt").createNewFile();
        new File(dir, "peak.GPX").createNewFile();
        MainActivityEarth a = startApp(43.6, -116.2);
        FileChooserFragment chooser = openChooser(a);
        tap(chooser, "mixed/");
        // Folders end in "/" and ".." leads up; the .txt file is hidden, and .GPX is listed
        // despite its capital letters.
        assertEquals(Arrays.asList("..", "empty/", "peak.GPX"), rows(chooser));
        tap(chooser, "empty/");
        assertEquals(Arrays.asList(".."), rows(chooser));
        tap(chooser, "..");
        assertEquals("mixed", chooser.txtTitle.getText().toString());

        // made again by the system through the empty constructor, as after a rotation: no map to draw on, it closes
        FileChooserFragment remade = new FileChooserFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, remade, "fileChooser").addToBackStack(null).commit();
        idle();
        assertFalse(remade.isAdded());
    }
}
