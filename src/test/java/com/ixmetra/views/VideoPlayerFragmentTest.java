/*
 * Opens the app's two video pages from the home menu. For each page it checks the count of listed
 * videos, one row's title and thumbnail, and that clicking the row loads that row's video into the
 * embedded player fragment. The developer key is a static field, so it is set for the test and
 * cleared in a finally block.
 */
package com.ixmetra.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetra.android.earth.R;

import java.time.Duration;

import org.junit.Test;

import ixmetra.AppTestBase;
import ixmetra.MainActivityEarth;
import ixmetra.MyApplicationEarth;

public class VideoPlayerFragmentTest extends AppTestBase {

    /** Opens the page by its menu row, checks its list and thumbnail, and plays the row's video. */
    private void playsRow(MainActivityEarth a, int menuRow, int videos, int row, String title, String videoId) {
        openMenuRow(a, menuRow);
        // A pager adapter's item is tagged android:switcher: with the pager id and page index; the
        // page index is one less than the menu row.
        Fragment page = fragment(a, "android:switcher:" + R.id.pager + ":" + (menuRow - 1));
        ListView list = page.getView().findViewById(R.id.video_list_view);
        assertEquals(videos, list.getAdapter().getCount());
        View item = list.getAdapter().getView(row, null, list);
        assertEquals(title, ((TextView) item.findViewById(R.id.text)).getText().toString());
        // The row's thumbnail is a ColorDrawable here, not a loaded image.
        assertTrue(((ImageView) item.findViewById(R.id.thumbnail)).getDrawable() instanceof ColorDrawable);

        PlayerYouTubeFrag player = (PlayerYouTubeFrag) page.getChildFragmentManager().findFragmentById(R.id.video_fragment);
        // Five seconds of looper time let the player fragment set up before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        list.performItemClick(item, row, row);
        // Two more seconds pass after the click, which is why the expected current time is 2000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(videoId, player.videoID);
        // loaded at the click: played from its start
        assertEquals(2000, player.activePlayer.getCurrentTimeMillis());
    }

    /** Menu rows 3 and 4: the videos and training videos pages. */
    @Test
    public void videoPages() {
        // Reset in finally so that a failed assert does not leave the key set for other tests.
        MyApplicationEarth.DEVELOPER_KEY = "test-key";
        try {
            MainActivityEarth a = startApp(39.74, -104.99);
            playsRow(a, 3, 14, 5, "Prevention - Prevent Blisters - Lacing Hiking Boots", "cfHvThw2oE4");
            playsRow(a, 4, 7, 2, "Using Layer Manager", "SUJHzlB_eEc");
        } finally {
            MyApplicationEarth.DEVELOPER_KEY = null;
        }
    }
}
