/*
 * Drives the AI surface search against the local stub servers: search() opens the dialog over a
 * fixed view and waits for the answer, then each test works the result table, the value filter and
 * the close button. The first test rebuilds the request the dialog should send, fetches the same
 * answer directly and compares it with what the cloud interface received. It then checks sorting,
 * red highlighting at a threshold and which rectangles get drawn. The second test feeds
 * out-of-range values to each place that reads the value box.
 */
package com.ixmetra.dialogs;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixmetra.Jlib.GenericMessage.Message;
import com.ixmetra.android.earth.R;
import com.ixmetra.maps.data.Rectangle;

import gov.nasa.worldwind.render.Renderable;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;
import ixmetra.views.WorldWindowFragment;
import stubs.servers.LocalServers;

/** AI surface search, from the menu's row 6 over the map's view. */
@Config(shadows = AIDialogTest.SleepingSystemClock.class)
public class AIDialogTest extends AppTestBase {

    /** On a device SystemClock.sleep blocks its thread; Robolectric's only moves its clock, so the dialog's once-a-second poll would time out at once. */
    @Implements(SystemClock.class)
    public static class SleepingSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // Moves Robolectric's clock first, so code timing itself by uptime sees the time pass,
            // then blocks the thread for real so the background answer can arrive meanwhile.
            ShadowPausedSystemClock.sleep(millis);
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The activity that search() starts, kept for fragment lookups and the display size.
     */
    MainActivityEarth a;

    @Test
    public void searchListsSortsFiltersAndDrawsTheAreasCells() throws Exception {
        AIDialog d = search();
        // The request carries the bounds of what the view spans: its 45° field of view at the 20 km range around its centre
        Point size = new Point();
        a.getWindowManager().getDefaultDisplay().getSize(size);
        // Half the view's width in degrees: tan 22.5° × 20000 m ≈ 8284 m, divided by the 6378137 m
        // equatorial radius, gives ≈ 0.0744°. At 46° N a degree of longitude is only cos 46° ≈
        // 0.695 as long, so halfLon ≈ 0.1071°.
        double half = Math.toDegrees(Math.tan(Math.toRadians(22.5)) * 20000 / 6378137), halfLon = half / Math.cos(Math.toRadians(46));
        // The latitude half-span is scaled by height over width, so a portrait screen reaches
        // further north and south than east and west. East and west come out near 7.1071 and
        // 6.8929.
        String query = String.format(Locale.ROOT, "/places?ai=1&type=0&width=%d&height=%d&north=%s&south=%s&east=%s&west=%s", size.x, size.y,
                46 + half * size.y / size.x, 46 - half * size.y / size.x, 7 + halfLon, 7 - halfLon);
        // The same query sent straight to the stub server gives the answer the dialog should have
        // received; entry 0 is left out of the comparison below.
        String[] expected = new Gson().fromJson(new InputStreamReader(new URL(LocalServers.base + query).openStream()), Message.class).getData();
        String[] answer = MyApplicationEarth.ixmetraAICloudInterface.getResponse();
        assertEquals(Arrays.asList(expected).subList(1, expected.length), Arrays.asList(answer).subList(1, answer.length));
        // answer[1] counts three entries per rectangle, so a value of 12 means 4 rectangles.
        assertEquals(Integer.parseInt(answer[1]) / 3, AIDialog.rectangles.size());
        // The first row shows the name 0,0, then its circle, line and rectangle values as whole
        // percentages read from answer[4].
        assertEquals("0,0 " + circleLineRect(answer[4]), row(d, 0));

        d.txtArcTitle.performClick(); // sorts by the circle value, highest first
        idle();
        assertTrue(d.txtArcTitle.getText().toString().endsWith("↓"));
        // 100 is the highest percentage, so the first row cannot fail the order check.
        int previous = 100;
        for (int i = 0; i < 4; i++) {
            int circle = Integer.parseInt(row(d, i).split(" ")[1]);
            assertTrue(circle <= previous);
            previous = circle;
        }

        // The value box only counts once its check box is ticked.
        click(d, R.id.chkUseValue);
        d.txtValue.setText("90");
        d.valueFilterButton.performClick(); // values of 90 and more turn red
        idle();
        for (int i = 0; i < 4; i++) {
            TextView circle = cell(d, i, R.id.rowCircleProbText);
            assertEquals(Integer.parseInt(circle.getText().toString()) >= 90 ? Color.RED : Color.WHITE, ((ColorDrawable) circle.getBackground()).getColor());
        }

        click(d, R.id.chkUseFilters);
        click(d, R.id.chkCircleFilter);
        d.closeButton.performClick(); // draws the rectangles whose circle value reaches 90
        idle();
        assertEquals(paths(90), drawn());
        // Guards that level 90 splits the data, so the set comparison above tests the filter
        // rather than an all-or-nothing result.
        assertTrue(drawn().size() > 0 && drawn().size() < AIDialog.rectangles.size());
        assertNull(fragment(a, "aiDialog"));
    }

    /** A value outside 0..100 (or none) is refused with a message: the box takes the default back, the filter changes nothing, closing keeps the previous level. */
    @Test
    public void valueOutsideZeroToHundred() throws Exception {
        AIDialog d = search();
        click(d, R.id.chkUseValue);
        // Each bad value is caught when the box loses focus, which the test triggers by calling
        // the listener directly.
        for (String bad : new String[] {"150", "", "."}) {
            d.txtValue.setText(bad);
            d.txtValue.getOnFocusChangeListener().onFocusChange(d.txtValue, false);
            assertEquals("Enter a value from 0 to 100.", ShadowToast.getTextOfLatestToast());
            assertEquals("65.0", d.txtValue.getText().toString());
        }
        for (String bad : new String[] {"-1", "."}) {
            // Cleared so that the toast checked below comes from this press and not from the focus
            // checks before it.
            ShadowToast.reset();
            d.txtValue.setText(bad);
            d.valueFilterButton.performClick();
            assertEquals("Enter a value from 0 to 100.", ShadowToast.getTextOfLatestToast());
        }
        // The refused presses left the trigger flag off on every rectangle.
        for (Rectangle r : AIDialog.rectangles) assertFalse(r.getProbabilites().isUseTriggers());

        ShadowToast.reset();
        d.txtValue.setText("101");
        click(d, R.id.chkUseFilters);
        click(d, R.id.chkCircleFilter);
        d.closeButton.performClick();
        idle();
        assertEquals("Enter a value from 0 to 100.", ShadowToast.getTextOfLatestToast());
        // 101 is refused on close, so the drawn set matches the 65 level still in force.
        assertEquals(paths(65), drawn());
    }

    /** Opens the dialog over a view of 20 km range centred on 46° N 7° E, presses Search and waits for the answer. */
    private AIDialog search() throws Exception {
        a = startApp(46.0, 7.0);
        WorldWindowFragment.GoToMapPosition(46.0, 7.0, 20000);
        openMenuRow(a, 6);
        AIDialog d = fragment(a, "aiDialog");
        // Position in degrees to five places and the range in km, as the dialog reads them from
        // the view.
        assertEquals("46.00000° 7.00000°     20km", d.txtLatitude.getText() + " " + d.txtLongitude.getText() + " " + d.txtAltitude.getText());
        d.searchButton.performClick();
        // The button's text turns to Complete once the answer has been handled; waitFor polls
        // until then.
        waitFor("the answer", () -> d.searchButton.getText().toString().equals("Complete"));
        return d;
    }

    private static String circleLineRect(String probabilities) {
        String s = "";
        // Each bracketed probability becomes a whole percentage, so "[0.91,0.29]" gives "91 29".
        // BigDecimal keeps 0.29 exact, whereas 0.29 * 100 in double is 28.999999999999996 and
        // would truncate to 28.
        for (String p : probabilities.replaceAll("[\\[\\]]", "").split(",")) s += " " + BigDecimal.valueOf(Double.parseDouble(p)).movePointRight(2).intValue();
        return s.trim();
    }

    private static void click(AIDialog d, int id) {
        dialogView(d).findViewById(id).performClick();
    }

    private static TextView cell(AIDialog d, int row, int id) {
        RecyclerView list = dialogView(d).findViewById(R.id.mainListView);
        // RecyclerView children are the rows laid out on screen, so row counts from the first row
        // shown.
        return list.getChildAt(row).findViewById(id);
    }

    private static String row(AIDialog d, int i) {
        String s = cell(d, i, R.id.rowTextView1).getText().toString();
        // The name, then the circle, line and rectangle cells, space-separated as circleLineRect
        // builds them.
        for (int id : new int[] {R.id.rowCircleProbText, R.id.rowLineProbText, R.id.rowRectProbText}) s += " " + cell(d, i, id).getText();
        return s;
    }

    private static Set<Renderable> paths(int level) {
        Set<Renderable> paths = new HashSet<>();
        // The expected drawing at a level: the path of every rectangle whose circle value is at
        // least that level.
        for (Rectangle r : AIDialog.rectangles) if (r.getProbabilites().getCircle() >= level) paths.add(r.getPath());
        return paths;
    }

    private static Set<Renderable> drawn() {
        Set<Renderable> drawn = new HashSet<>();
        // Collected into a set, so drawing order does not matter to the comparison.
        for (Renderable r : AIDialog.AILayer.getRenderables()) drawn.add(r);
        return drawn;
    }
}
