/*
 * Drives the treks dialog of the running app from start to finish under Robolectric. The tests
 * draw a trek by moving the map centre frame by frame, save it through the name dialog, fly over
 * it, pause and stop, delete it, fly over a GPX file's track, and refuse blank or repeated names.
 * Each test starts the app with a GPS fix through AppTestBase and reaches the dialog from the map
 * page's options menu. It then clicks the fragment's public buttons, idling the main looper so
 * posted work runs before the asserts. Saved treks are read back through the application's treks
 * database interface, and the camera is read from the shared world window.
 */
package com.ixmetra.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixmetra.android.core.R;
import com.ixmetra.data.MyApplicationData;
import com.ixmetra.data.TrekImpl;

import gov.nasa.worldwind.geom.Position;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;
import ixmetra.views.WorldWindowFragment;

public class TrackerDialogTest extends AppTestBase {

    /** Opens the treks dialog from the map page's options menu (item 2). */
    private TrackerDialog openTreks(MainActivityEarth a) {
        // Menu item 2 shows the dialog under the tag trackerDialog; a new fragment is fetched on
        // each call, so callers reassign f after every reopen.
        openMapMenu(a, 2);
        return fragment(a, "trackerDialog");
    }

    /** Presses Save trek and answers the name dialog. */
    private void save(TrackerDrawLinesFragment f, String name, String desc) {
        f.btnNewTrek.performClick();
        idle();
        // The latest alert is the name dialog the click above opened; its content holds the name
        // field first and the description field second.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup box = (ViewGroup) shadowOf(alert).getView();
        ((EditText) box.getChildAt(0)).setText(name);
        ((EditText) box.getChildAt(1)).setText(desc);
        // The idle lets the save and the spinner update run before the caller asserts.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void drawSaveFlyOverAndDeleteATrek() throws Exception {
        MainActivityEarth a = startApp(43.6, -116.2);
        TrackerDrawLinesFragment f = openTreks(a).drawLinesFragment;
        // Arms a new trek; the start button then begins recording.
        f.btnNewTrek.performClick();
        // The drawing's first frame, whenever it runs, finds the centre 1.1 km before the first point
        camera().setLookAtPosition(Position.fromDegrees(43.59, -116.2, 0));
        f.btnStartDraw.performClick();
        idle();
        // Frames are drawn by hand because no render loop runs under the test; this first frame
        // only takes 43.59 as the point to measure from and adds none itself.
        WorldWindowFragment.wwd.onDrawFrame(null);
        // The map's centre moves 1.1 km a frame: each frame adds a point
        for (int i = 0; i < 4; i++) {
            // i = 0..3 gives 43.60, 43.61, 43.62 and 43.63: the four stored points and the last
            // latitude asserted after the save.
            camera().setLookAtPosition(Position.fromDegrees(43.6 + i * 0.01, -116.2, 0));
            WorldWindowFragment.wwd.onDrawFrame(null);
        }
        // Reopened, the dialog is still drawing a new trek
        f = openTreks(a).drawLinesFragment;
        // The start button still shows its recording label, so the drawing survived closing and
        // reopening the dialog.
        assertEquals(a.getString(R.string.trackerFragment_start_draw_recording), f.btnStartDraw.getText().toString());
        f.btnStopDraw.performClick();
        save(f, "Ridge", "Up the ridge");
        TrekImpl trek = MyApplicationEarth.treksDbInterface.getTrekList().get("Ridge");
        assertEquals("Up the ridge", trek.getDesc());
        // The drawn points are read from the trek's first track by its database id.
        ArrayList<Position> points = MyApplicationEarth.treksDbInterface.getTrackPoints(trek.getTracks().get(0).getId());
        assertEquals(4, points.size());
        assertEquals(43.63, points.get(3).latitude.degrees, 1e-9);
        // After a save the new trek is selected in the spinner and its description is shown.
        assertEquals("Ridge", f.trackspinner.getSelectedItem());
        assertEquals("Up the ridge", f.txtDesc.getText().toString());

        // Fly-over, slow enough to pause on the way: after the zoom down to the first point the camera follows
        // the trek (the drawing left it at the last point). A blank rate plays nothing.
        f.txtRate.setText("");
        f.btnPlay.performClick();
        idle();
        assertFalse(WorldWindowFragment.wwd.isPlayingAnimations());
        f.txtRate.setText("0.6");
        // With forward heading off, the camera keeps the typed heading
        f.chkForwardHeading.performClick();
        f.txtHeading.setText("30");
        f.btnPlay.performClick();
        // Waits until the flight has passed the first point northward; the longitude stays at
        // -116.2 because every point lies on that meridian.
        waitFor("the camera on the trek", () -> WorldWindowFragment.wwd.isPlayingAnimations() && lookAt().latitude.degrees > 43.6);
        assertEquals(-116.2, lookAt().longitude.degrees, 1e-6);
        // Reopening the dialog mid-flight does not stop it, and the spinner lists the saved trek
        // first.
        f = openTreks(a).drawLinesFragment;
        assertEquals("Ridge", f.trackspinner.getItemAtPosition(0));
        // Play pressed during a flight pauses it: the animations stop and the app data report
        // paused.
        f.btnPlay.performClick();
        waitFor("the pause", () -> !WorldWindowFragment.wwd.isPlayingAnimations());
        assertTrue(f.myApplicationData.isPaused());
        double paused = lookAt().latitude.degrees;
        // The camera paused short of the last point, 43.63, and kept the typed 30 degree heading
        // instead of one along the trek.
        assertTrue(paused < 43.63);
        assertEquals(30, camera().getHeading().degrees, 1e-9);
        // 200 ms with the looper idled must leave the paused camera exactly where it was, hence
        // the tolerance of 0.
        Thread.sleep(200);
        idle();
        assertEquals(paused, lookAt().latitude.degrees, 0);
        // Stop ends the paused flight and puts the play label back on the button.
        f.btnStop.performClick();
        assertTrue(f.myApplicationData.isStopped());
        assertEquals(a.getString(R.string.trackerFragment_play), f.btnPlay.getText().toString());

        // Delete through the list
        f.btnDeleteTrek.performClick();
        idle();
        // The delete list lives in the tracker fragment's own manager; dialogView reaches its
        // content whether or not the fragment has a view.
        TrekDeleteList list = (TrekDeleteList) f.getFragmentManager().findFragmentByTag("trekDeleteList");
        ListView rows = dialogView(list).findViewById(R.id.mainListView);
        // Ticks the first and only row, the Ridge trek, before applying.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        dialogView(list).findViewById(R.id.treks_dialog_apply_btn).performClick();
        idle();
        // Deleting the only trek empties the database, the spinner and the drawn line on the map
        // fragment.
        assertTrue(MyApplicationEarth.treksDbInterface.getTrekList().isEmpty());
        assertEquals(0, f.trackspinner.getCount());
        assertTrue(a.ft1.newTrekBuildLines.getPositions().isEmpty());
    }

    @Test
    public void gpxTabFliesOverATrackOfAGpxFile() throws Exception {
        // The file sits in external storage's top folder, where openGpxFile's chooser lists it;
        // its three points run north-west from 43.6, -116.2 to 43.62, -116.22.
        File gpx = new File(Environment.getExternalStorageDirectory(), "lake.gpx");
        Files.write(gpx.toPath(), ("<gpx><trk><trkseg><trkpt lat=\"43.6\" lon=\"-116.2\"/><trkpt lat=\"43.61\" lon=\"-116.21\"/>"
                + "<trkpt lat=\"43.62\" lon=\"-116.22\"/></trkseg></trk></gpx>").getBytes());
        // The lines are static application data that outlive a single test, so they are cleared
        // before the app starts.
        MyApplicationData.lines.clear();
        MainActivityEarth a = startApp(43.6, -116.2);
        // Opened through the GPX file chooser, its track is on the GPX tab
        openGpxFile(a, "lake.gpx");

        TrackerGPXFragment g = openTreks(a).gpxFragment;
        assertEquals("lake.gpx", g.trackspinner.getSelectedItem());
        // The tab's default rate is kept so it can be restored after the blank-rate check.
        String rate = g.txtRate.getText().toString();
        g.txtRate.setText("");
        g.btnPlay.performClick();
        idle();
        assertFalse(WorldWindowFragment.wwd.isPlayingAnimations());
        g.txtRate.setText(rate);
        g.btnPlay.performClick();
        waitFor("the fly-over's end", () -> g.myApplicationData.isStopped() && !WorldWindowFragment.wwd.isPlayingAnimations());
        // The flight ends on the track's last point at a range of 1000.
        assertCamera(43.62, -116.22, 1000);
    }

    @Test
    public void blankAndRepeatedTrekNamesAreRefused() {
        MainActivityEarth a = startApp(43.6, -116.2);
        TrackerDrawLinesFragment f = openTreks(a).drawLinesFragment;
        f.btnNewTrek.performClick();
        // The first Ridge, with an empty description, is accepted; the final assert checks that
        // this description is unchanged.
        save(f, "Ridge", "");
        f = openTreks(a).drawLinesFragment;
        f.btnNewTrek.performClick();
        // A second Ridge is refused with the not-unique toast.
        save(f, "Ridge", "again");
        assertEquals(a.getString(R.string.trackerFragment_draw_line_name_not_unique), ShadowToast.getTextOfLatestToast());
        // A refused name leaves the trek armed for another try
        save(f, "", "no name");
        assertEquals(a.getString(R.string.trackerFragment_draw_line_name_blank), ShadowToast.getTextOfLatestToast());
        // Neither refusal adds a trek or overwrites the first one's description.
        assertEquals(Collections.singleton("Ridge"), MyApplicationEarth.treksDbInterface.getTrekList().keySet());
        assertEquals("", MyApplicationEarth.treksDbInterface.getTrekList().get("Ridge").getDesc());
    }
}
