/*
 * A Robolectric test drives the dine-in POS on a landscape tablet-sized screen against a PosHost
 * shop server and a NetworkPrinter, both created fresh before the test and stopped after it. The
 * test opens table A2 for two guests tagged "Window seat", orders noodles and sends them to the
 * kitchen. It then holds that order from the table dialog and checks the hold count. Next it finds
 * the order by typing its serial as key events, changes its remark from the hold list and opens it
 * again. Every step waits on the main looper through DineSteps, since the server's replies land
 * there asynchronously.
 */
package com.jalridor.pos.dine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.NetworkPrinter;

/** Orders on hold: listed and counted on the title bar, found by a scan, their remark changed from the list, opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OffStageJobTest {

    /**
     * Each test gets a new host, so the server state that record and received read holds only this
     * test's requests.
     */
    private PosHost host;
    private NetworkPrinter printer;

    @Before
    public void startServer() {
        host = new PosHost();
        printer = DineSteps.printer();
    }

    @After
    public void stopServer() throws Exception {
        host.stop();
        printer.stop();
    }

    @Test
    public void aHeldOrderIsListedCountedEditedAndOpened() throws Exception {
        // Sets this printer as the machine's network printer, logs in and opens a shift, then
        // waits out the first timed refreshes of the tables screen.
        DineActivity dine = DineSteps.open(host, printer);
        DineSteps.tapCard(dine, "A2");
        DineSteps.dialog("the table dialog", R.id.ll_add).findViewById(R.id.ll_add).performClick();
        Dialog guests = DineSteps.dialog("the guests dialog", R.id.rv_counter);
        RecyclerView counter = guests.findViewById(R.id.rv_counter);
        // The tag is waited for as well as the buttons, since a tap on text that is not shown
        // fails with an AssertionError.
        DineSteps.waitFor("the guest buttons and tags", () -> counter.getChildCount() >= 2
                && DineSteps.find(guests.getWindow().getDecorView(), "Window seat") != null);
        // Child index 1 is the second button, so two guests, which the people value checked
        // further down bears out.
        counter.getChildAt(1).performClick();
        DineSteps.click(guests.getWindow().getDecorView(), "Window seat");
        guests.findViewById(R.id.tv_order).performClick();
        DineSteps.waitFor("the ordering screen", () -> DineSteps.visible(dine, "Check out"));
        DineSteps.ready(dine);
        DineSteps.order(dine, "Mains", "Beef Noodles");
        DineSteps.sendToKitchen(dine);
        DineSteps.tapCard(dine, "A2");
        Dialog table = DineSteps.dialog("the table dialog", R.id.rv_record_s);
        RecyclerView orders = table.findViewById(R.id.rv_record_s);
        DineSteps.waitFor("the order", () -> orders.getChildCount() > 0);
        // The first order row's edit control opens the menu that holds "Hold".
        orders.getChildAt(0).findViewById(R.id.ll_edit).performClick();
        DineSteps.click(DineSteps.top(dine), "Hold");
        DineSteps.clickOnTop(dine, "OK");
        TextView held = dine.findViewById(R.id.tv_off_stage_count);
        // One order is on hold, so the title bar count must read exactly "1".
        DineSteps.waitFor("the hold count", () -> held.isShown() && held.getText().toString().equals("1"));

        DineSteps.click(dine, "Hold");
        DineSteps.waitFor("the held order", () -> DineSteps.visible(dine, "A2: 0001"));
        // The scanner types the order's serial and Enter on the Hold tab: the order is found and
        // opened; the back key returns to the list.
        String sn = DineSteps.record(host, "A2").get("table_flag_sn").getAsString();
        // The app opens no order within a second of the last table tap (CommonUtils.isFastClick);
        // a user's scan comes later than that.
        Thread.sleep(1000);
        for (char c : (sn + "\n").toCharArray()) {
            // Each serial character is taken as a digit and mapped by its offset from KEYCODE_0,
            // so '7' gives KEYCODE_7; the trailing newline becomes Enter.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + c - '0';
            dine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            // Each key is sent as a down and an up event, as a scanner types it.
            dine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        DineSteps.waitFor("the held order found", () -> DineSteps.shown(dine, R.id.swipeRecyclerView) != null
                && DineSteps.find(DineSteps.shown(dine, R.id.swipeRecyclerView), "Beef Noodles") != null);
        // The first hold search the server received must carry the scanned serial.
        assertEquals(sn, host.server.received("tangshi_search_list_2").get(0).str("table_flag_sn"));
        DineSteps.ready(dine);
        dine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DineSteps.waitFor("the list again", () -> DineSteps.visible(dine, "A2: 0001"));
        RecyclerView list = dine.offStageFragment.getView().findViewById(R.id.recyclerView_vertical);
        // Only the one held order is listed.
        assertEquals(1, list.getChildCount());
        View editIcon = list.getChildAt(0).findViewById(R.id.iv_edit_customer);
        assertTrue(editIcon.isShown());
        editIcon.performClick();
        // The dialog is read straight from the fragment's field to reach its tag views and confirm
        // button.
        Dialog edit = dine.offStageFragment.modifyPersonRemarkDialog;
        View editor = edit.getWindow().getDecorView();
        DineSteps.waitFor("the remark tags", () -> DineSteps.find(editor, "Birthday") != null);
        DineSteps.click(editor, "Birthday");
        // Counts the list requests before saving, so the wait below sees a reload that the save
        // itself caused.
        int asked = host.server.received("tangshi_get_leave_table_flag_list").size();
        edit.findViewById(R.id.tv_confirm).performClick();
        DineSteps.waitFor("the edit saved", () -> !edit.isShowing());
        JsonObject sent = host.server.received("tangshi_edit_table_2").get(0).body;
        // The two guests picked earlier are sent unchanged with the edited remark.
        assertEquals(2, sent.get("people").getAsInt());
        // The program sends a remark's spaces as HTML.
        assertEquals("Window&nbsp;seat&nbsp;Birthday", sent.get("remark").getAsString());

        DineSteps.waitFor("the list again", () -> host.server.received("tangshi_get_leave_table_flag_list").size() > asked);
        // Lets the reloaded list bind its row before it is tapped.
        DineSteps.pass(300);
        list.getChildAt(0).performClick();
        DineSteps.waitFor("the held order opened", () -> DineSteps.visible(dine, "2 pax"));
        RecyclerView cart = (RecyclerView) DineSteps.shown(dine, R.id.swipeRecyclerView);
        // The opened order has exactly one cart row, the noodles sent earlier.
        DineSteps.waitFor("its noodles in the cart", () -> cart.getChildCount() == 1
                && DineSteps.find(cart, "Beef Noodles") != null);
    }
}
