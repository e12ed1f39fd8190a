/*
 * Robolectric tests of the playlist screen that the kiosk opens after 180 idle seconds. Setup
 * opens the kiosk, idles three minutes and takes the next activity through its controller. It then
 * polls in 20 ms steps until the first page shows its welcome text. One test times the ViewPager's
 * pages from the tv_time countdown. The other reads the to-do boards grouped by assignee, switches
 * them to grouping by state, then recreates the activity to see them return, checking the
 * getDocTodoList.php requests recorded along the way.
 */
package com.jalridor.pos.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.PlayListManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import shopserver.ShopServer;

/**
 * The playlist the kiosk turns to after three idle minutes, and the to-do boards on its pages:
 * "Welcome" (5 s, a text) and "Team board" (8 s, the week's tasks by assignee and the task groups).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PlaylistJobTest {

    private PosHost host;
    /**
     * Kept from setup so that the boards test can recreate the same activity.
     */
    private ActivityController<? extends Activity> controller;
    private Activity playlist;

    @Before
    public void idleKiosk() {
        host = new PosHost();
        Activity kiosk = Kiosk.open(host, Kiosk.KIOSK);
        Kiosk.idle(Duration.ofSeconds(180));
        controller = Kiosk.next(kiosk);
        playlist = controller.get();
        assertTrue(playlist instanceof PlayListManagerActivity);
        // Each poll idles 20 ms, so the page can load between checks.
        PosHost.waitUntil("the first page", () -> {
            Kiosk.idle(Duration.ofMillis(20));
            return PosHost.texts(playlist.getWindow().getDecorView()).contains("Fresh coffee all day");
        });
    }

    @After
    public void stopServer() {
        host.stop();
    }

    private View board() {
        return playlist.getWindow().getDecorView();
    }

    @Test
    public void pagesAdvanceAfterTheirDurations() {
        // The playlist is requested with dform_id 41.
        assertEquals("41", host.server.received("dformPlayListGet.php").get(0).str("dform_id"));
        ViewPager pages = playlist.findViewById(R.id.vp);
        assertEquals(0, pages.getCurrentItem());
        // "Welcome" plays 5 s (and a second more), "Team board" 8 s (and a second), then "Welcome" again.
        int left = Integer.parseInt(((TextView) playlist.findViewById(R.id.tv_time)).getText().toString());
        // No more than 6: five seconds of Welcome plus one.
        assertTrue("left " + left, left <= 6);
        // Traced with left = 6: 5 s keep page 0, and 2 more (7 > 6) reach page 1. Then 7 more (8
        // of its 9) keep page 1, and 3 more (11 > 9) reach page 2.
        Kiosk.idle(Duration.ofSeconds(left - 1));
        assertEquals(0, pages.getCurrentItem());
        Kiosk.idle(Duration.ofSeconds(2));
        assertEquals(1, pages.getCurrentItem());
        Kiosk.idle(Duration.ofSeconds(7));
        assertEquals(1, pages.getCurrentItem());
        Kiosk.idle(Duration.ofSeconds(3));
        assertEquals(2, pages.getCurrentItem());
    }

    @Test
    public void boardsShowTheWeeksTasksByDayAndTheGroupsByState() {
        // Both boards count as loaded once the group labels, a task subject and a tv_subject_0
        // view are all present.
        PosHost.waitUntil("both boards", () -> PosHost.texts(board()).containsAll(List.of("Done(1)", "Open(2)", "Check card terminal"))
                && board().findViewById(R.id.tv_subject_0) != null);
        List<String> texts = PosHost.texts(board());
        assertTrue(texts.contains("Open(2)"));
        // The text Kitchen(0) must not be shown.
        assertFalse(texts.contains("Kitchen(0)"));
        // This week from Monday, grouped by assignee, by deadline: Ben's tasks on Monday and Tuesday.
        Calendar monday = Calendar.getInstance();
        // The first day of the week is set before the day, so on a Sunday this gives the Monday
        // six days earlier.
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // This week's request is the one whose date_from is that Monday as yyyy-MM-dd, and it asks
        // with group_type "1".
        ShopServer.Request week = host.server.received("getDocTodoList.php").stream()
                .filter(r -> new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()).equals(r.str("date_from"))).findFirst().get();
        assertEquals("1", week.str("group_type"));
        // Ben's row carries both tasks, and the second is due at 17:00.
        assertEquals("Check card terminal", ((TextView) Kiosk.near(board(), "Ben", R.id.tv_subject_0)).getText().toString());
        assertEquals("Restock drinks - slots 1-1 and 2-1", ((TextView) Kiosk.near(board(), "Ben", R.id.tv_subject_1)).getText().toString());
        assertEquals("17:00", ((TextView) Kiosk.near(board(), "Ben", R.id.tv_time_1)).getText().toString());

        // Grouped by state instead.
        Kiosk.withText(board(), playlist.getString(R.string.str_players)).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.ll_status).performClick();
        PosHost.waitUntil("the week by state", () -> {
            Kiosk.idle(Duration.ofMillis(20));
            return PosHost.texts(board()).contains("Completed");
        });
        assertEquals("Check card terminal", ((TextView) Kiosk.near(board(), "Completed", R.id.tv_subject_0)).getText().toString());
        // The last request, not the first, now carries group_type "2".
        assertEquals("2", host.server.received("getDocTodoList.php").stream().reduce((a, b) -> b).get().str("group_type"));

        // A configuration change recreates the screen, and its pages play their boards again.
        playlist = controller.recreate().get();
        PosHost.waitUntil("the boards again", () -> {
            Kiosk.idle(Duration.ofMillis(20));
            return PosHost.texts(board()).containsAll(List.of("Open(2)", "Check card terminal"));
        });
    }
}
