/*
 * A Robolectric test of one dine-in table's life on a fresh PosHost and NetworkPrinter. Table A1
 * starts Free and is opened for 4 guests. It then gets an order sent to the kitchen, is held so
 * that it frees, and is resumed so that it is taken again. Along the way the test checks the card
 * texts, the hold badge and the requests the host's server received.
 */
package com.jalridor.pos.dine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.NetworkPrinter;

/** The tables of the dine-in screen: opening one for guests, its state and bill, the guests leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TablesJobTest {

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
    public void aTableOpenedForGuestsShowsInUseWithItsBillThenFreesWhenTheyLeave() {
        DineActivity dine = DineSteps.open(host, printer);
        assertTrue(DineSteps.cardTexts(dine, "A1").contains("Free"));

        DineSteps.openTable(dine, "A1", 4);
        DineSteps.waitFor("the guests", () -> DineSteps.visible(dine, "4 pax"));
        // The first tangshi_create_qr2 request the server received is the one sent when the table
        // was opened, and it carries the 4 guests.
        assertEquals(4, host.server.received("tangshi_create_qr2").get(0).body.get("people").getAsInt());
        DineSteps.order(dine, "Mains", "Beef Noodles");
        DineSteps.sendToKitchen(dine);

        // 58 for the noodles and the store's 10% service charge.
        assertTrue(DineSteps.cardTexts(dine, "A1").toString(), DineSteps.cardTexts(dine, "A1").contains("HK$64.00"));
        assertTrue(DineSteps.cardTexts(dine, "A1").contains("4 pax/Ordered"));

        DineSteps.tapCard(dine, "A1");
        // Waits for the dialog that holds the rv_record_s list and returns it.
        Dialog table = DineSteps.dialog("the table dialog", R.id.rv_record_s);
        RecyclerView orders = table.findViewById(R.id.rv_record_s);
        // The list's rows exist only once its adapter has bound them, so the test waits before
        // reaching for the first row.
        DineSteps.waitFor("the order", () -> orders.getChildCount() > 0);
        orders.getChildAt(0).findViewById(R.id.ll_edit).performClick();
        DineSteps.click(DineSteps.top(dine), "Hold");
        DineSteps.clickOnTop(dine, "OK");
        // Holding the order makes the guests leave, so A1 reads Free again and the hold badge
        // counts 1.
        DineSteps.waitFor("the guests gone", () -> DineSteps.cardTexts(dine, "A1").contains("Free"));
        TextView held = dine.findViewById(R.id.tv_off_stage_count);
        DineSteps.waitFor("the hold count", () -> held.isShown() && held.getText().toString().equals("1"));

        DineSteps.click(dine, "Hold");
        DineSteps.waitFor("the held order", () -> DineSteps.visible(dine, "A1: 0001"));
        DineSteps.click(dine, "Resume");
        DineSteps.clickOnTop(dine, "OK");
        DineSteps.waitFor("the hold list emptied", () -> !DineSteps.visible(dine, "A1: 0001"));
        // get(1) is the second tangshi_set_leave_table request the server received, the one that
        // follows the hold and the resume, and it carries type 2.
        assertEquals(2, host.server.received("tangshi_set_leave_table").get(1).body.get("type").getAsInt());
        DineSteps.click(dine, "Dine-in");
        // Back on Dine-in, A1 shows the 64.00 bill again because resuming put the held order back
        // on the table.
        DineSteps.waitFor("A1 taken again", () -> DineSteps.cardTexts(dine, "A1").contains("HK$64.00"));
    }
}
