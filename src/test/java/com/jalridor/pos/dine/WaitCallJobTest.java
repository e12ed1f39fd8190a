/*
 * A Robolectric test of wait calling, chosen from the kitchen panel of the back office on a fresh
 * PosHost with no printer. It opens Hot Kitchen and then the call settings screen, and turns on A1
 * and A2. It turns A2 off again and checks the Main Hall tab's count drop from 2 to 1. It then
 * closes and reopens the screen to see the count and each table's mark kept. The open helper
 * requires the kitchen panel to be visible, count reads the tab's badge, and chosen reads the
 * mark's drawable.
 */
package com.jalridor.pos.dine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Wait calling: the tables whose kitchen orders wait for calling, chosen on the kitchen POS and kept on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WaitCallJobTest {

    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void tablesChosenToWaitForCallingAreCountedAndKept() {
        // The login leads to the back office, which the test then steers to the kitchen panel.
        ManageActivity office = (ManageActivity) host.login();
        ShiftSteps.pressOpen(office, "Hot Kitchen");
        ShiftSteps.waitFor("the kitchen panel", () -> office.manageFragment.kitchenFragment != null
                && office.manageFragment.kitchenFragment.isVisible());
        Activity settings = open(office);
        DineSteps.card(settings, "A1").findViewById(R.id.switch_waitcall).performClick();
        DineSteps.card(settings, "A2").findViewById(R.id.switch_waitcall).performClick();
        DineSteps.waitFor("two waiting", () -> "2".equals(count(settings)));
        // Pressing the same switch again turns A2 off, so the count must fall back to one.
        DineSteps.card(settings, "A2").findViewById(R.id.switch_waitcall).performClick();
        DineSteps.waitFor("one waiting", () -> "1".equals(count(settings)));

        settings.findViewById(R.id.btn_close1).performClick();
        // Opening a new settings screen reloads the tables, so its count and marks show what was
        // kept rather than the old screen's state.
        Activity again = open(office);
        assertEquals("1", count(again));
        assertEquals(R.drawable.icon_selected, chosen(again, "A1"));
        assertEquals(R.drawable.icon_unselected, chosen(again, "A2"));
    }

    /** "Call settings" on the kitchen panel, and the screen it opens once its tables are shown. */
    private static Activity open(ManageActivity office) {
        // This needs the kitchen panel already shown, since it reads the panel's view directly.
        office.manageFragment.kitchenFragment.getView().findViewById(R.id.tv_set_waitcall).performClick();
        // PosHost.next is only called once a next screen exists, so it never looks before the
        // click has started one.
        ShiftSteps.waitFor("the call settings", () -> ShiftSteps.nextScreen(office) != null);
        Activity settings = PosHost.next(office);
        DineSteps.waitFor("the tables", () -> DineSteps.card(settings, "A2") != null);
        return settings;
    }

    /** The count of waiting tables on the Main Hall tab, or null while the tab shows none. */
    private static String count(Activity settings) {
        // Only the tabs bound as children are scanned, so a Main Hall tab that is not laid out
        // also gives null.
        RecyclerView tabs = settings.findViewById(R.id.rv_category);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (PosHost.texts(tab).contains("Main Hall")) {
                TextView count = tab.findViewById(R.id.tv_unsettled_count);
                // A hidden badge returns null, so a check such as "1".equals(count) fails and
                // waitFor keeps polling.
                return count.isShown() ? count.getText().toString() : null;
            }
        }
        return null;
    }

    private static int chosen(Activity settings, String table) {
        ImageView mark = DineSteps.card(settings, table).findViewById(R.id.switch_waitcall);
        // The Robolectric shadow reports the resource id the drawable was made from, so the caller
        // can compare it with icon_selected or icon_unselected.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }
}
