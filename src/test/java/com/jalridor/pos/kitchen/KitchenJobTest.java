/*
 * Robolectric tests of the kitchen printer POS and of the dining POS's view of kitchen print jobs.
 * Before each test, static kitchen state left by earlier tests is cleared and this machine's
 * printer settings are pointed at a fresh NetworkPrinter. After each test, everything is stopped
 * and that state is cleared again. Most tests open the Hot Kitchen panel through KitchenSteps and
 * link a TcpPrinterClient to it. They send tickets as a pipe-free text of JSON and fields joined
 * by ///, then poll the printer's text and the host's server requests. What the tests check:
 * printing, repeat tickets, set meals, the kitchen display timer and copies, the dining POS's
 * record dialog, and its clock thread.
 */
package com.jalridor.pos.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.kitchenmanagement.KitchenManagementActivityNEW;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.manage.fragment.manageFra.KitchenFragment;
import com.mellaDor.TcpPrinterClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.NetworkPrinter;
import shopserver.ShopServer;

/**
 * Kitchen print management: a kitchen printer POS opened in the back office takes the tickets
 * other POS send it over TCP, lists them, prints them on its network printer and records the
 * print jobs on the shop server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KitchenJobTest {

    private PosHost host;
    private NetworkPrinter printer;

    /**
     * forgetKitchen runs first so this test does not inherit a TCP server or kitchen screens from
     * a test before it in the same process. usePrinter must run before the login so the kitchen
     * reads the new printer settings.
     */
    @Before
    public void start() {
        KitchenSteps.forgetKitchen();
        host = new PosHost();
        printer = KitchenSteps.printer();
        KitchenSteps.usePrinter(printer);
    }

    @After
    public void stop() throws Exception {
        // The printer and host stop before the static state is cleared, and that state is cleared
        // again so the next test starts clean.
        printer.stop();
        host.stop();
        KitchenSteps.forgetKitchen();
    }

    @Test
    public void ticketFromADiningPosIsListedPrintedRecordedAndReprinted() {
        KitchenFragment kitchen = KitchenSteps.openKitchen(host);
        // Opening the kitchen reports the printer POS to the server under pos_id 21, the Hot
        // Kitchen.
        assertEquals("21", host.server.received("open_retail_pos_history_2_printer").get(0).str("pos_id"));

        TcpPrinterClient pos = KitchenSteps.linkPos(kitchen.getActivity());
        // Ticket 1001 for table 5, sent now, with one line routed to printer 21.
        KitchenSteps.sendDineTicket(pos, 1001, 5, 0, "Beef Noodles:21");

        ShiftSteps.waitFor("the ticket printed", () -> printer.text().contains("Beef Noodles"));
        ShiftSteps.waitFor("the printed state recorded", () -> !host.server.received("tangshi_tcp_update_printjobs_record").isEmpty());
        ShopServer.Request printed = host.server.received("tangshi_tcp_update_printjobs_record").get(0);
        // In these tests the kitchen id is the ticket number followed by the table: ticket 1001 at
        // table 5 gives 10015.
        assertEquals("10015", printed.str("kitchen_id"));
        assertEquals("10015", host.server.received("tangshi_tcp_insert_printjobs_record").get(0).str("kitchen_id"));

        View card = card(kitchen);
        assertTrue(PosHost.texts(card).contains("Beef Noodles"));
        // The card is fetched again on each poll because the list may rebind its rows once the
        // printed state arrives.
        ShiftSteps.waitFor("the card shown as printed", () -> PosHost.texts(card(kitchen)).contains(kitchen.getString(R.string.str_printed)));

        card(kitchen).findViewById(R.id.tv_reprint).performClick();
        String reprint = kitchen.getString(R.string.strReprint);
        ShiftSteps.waitFor("the reprint", () -> printer.text().contains(reprint));
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of times the name appears: two means the first print plus the reprint.
        assertEquals("the ticket printed twice", 2, printer.text().split("Beef Noodles", -1).length - 1);
    }

    @Test
    public void setMealOrderedTwicePrintsItsDishesForBothSets() {
        KitchenFragment kitchen = KitchenSteps.openKitchen(host);
        TcpPrinterClient pos = KitchenSteps.linkPos(kitchen.getActivity());
        // Two Breakfast Sets (goods 401) for table 6, each with one Americano and one Croissant.
        String sets = "{\"cart_id\":40011,\"goods_id\":401,\"goods_name\":\"Breakfast Set\",\"goods_qty\":2,\"base_price\":30,\"is_set_meal\":1,"
                + "\"print_pos_id_str\":\"21\",\"dietTypeBeans\":["
                + "{\"sm_rule_list\":[{\"cart_id\":40012,\"goods_id\":102,\"goods_name\":\"Americano\",\"count\":1,\"print_pos_id_str\":\"21\"}]},"
                + "{\"sm_rule_list\":[{\"cart_id\":40013,\"goods_id\":201,\"goods_name\":\"Croissant\",\"count\":1,\"print_pos_id_str\":\"21\"}]}]}";
        // The message is the ticket JSON, then the printer name, address, table, the word printer
        // and the eat-in kind, each after a /// separator.
        pos.send("{\"stores_id\":1,\"table_flag\":6,\"table_id\":6,\"table_flag_sn\":\"T20261217006\",\"transfer_kitchen_order\":\"4001\",\"enterdate\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\",\"pos_id\":\"12\",\"pos_name\":\"Dining Room\",\"cashier_username\":\"Amy\","
                + "\"isTangshi\":\"1\",\"location\":\"Hall - A6（4001）\",\"list\":[" + sets + "]}///" + KitchenSteps.HOT_KITCHEN + "///127.0.0.1///6///printer///eatin");

        // Waiting for the update record means the print has finished before the printed text is
        // read.
        ShiftSteps.waitFor("the printed state recorded", () -> !host.server.received("tangshi_tcp_update_printjobs_record").isEmpty());
        String printed = printer.text();
        // The set line and each of its two dishes read × 2: the dishes are counted for both sets.
        assertEquals(printed, 3, printed.split("× 2 ", -1).length - 1);
        // No line reads × 1, so neither dish was counted as a single portion.
        assertFalse(printed.contains("× 1 "));
    }

    @Test
    public void kitchenDisplayShowsWaitingTicketsAndMovesCookedOnes() {
        ManageActivity office = KitchenSteps.login(host);
        // Setting kitchen_n_print to 2 is what makes the ticket print twice further down.
        SessionManager.getInstance(office).putSessionInfoSettings("kitchen_n_print", "2");
        ShiftSteps.card(office, KitchenSteps.HOT_KITCHEN).findViewById(R.id.ll_switch).performClick();
        ShiftSteps.pressOpen(office, KitchenSteps.HOT_KITCHEN);
        // Robolectric only records the started intent, so started finds it and builds the display
        // activity from it.
        KitchenManagementActivityNEW display = KitchenSteps.started(office, KitchenManagementActivityNEW.class);

        display.findViewById(R.id.iv_setting).performClick();
        Dialog settings = ShiftSteps.waitForDialog("the display settings", R.id.et_timeout);
        ((EditText) settings.findViewById(R.id.et_timeout)).setText("30");
        // The timeout of 30 is entered before the ticket arrives, so the ticket's remaining
        // minutes use it.
        settings.dismiss();

        TcpPrinterClient pos = KitchenSteps.linkPos(display);
        // Ticket 2001 for table 7, dated 25 minutes ago, so 30 minus 25 leaves the 5 shown.
        KitchenSteps.sendDineTicket(pos, 2001, 7, 25, "Beef Noodles:21");
        RecyclerView waiting = display.findViewById(R.id.rv_kitchen_uncomplete);
        ShiftSteps.waitFor("the waiting ticket", () -> waiting.getChildCount() == 1);
        View ticket = waiting.getChildAt(0);
        assertTrue(PosHost.texts(ticket).contains("Beef Noodles"));
        // 25 minutes waited of the 30 the kitchen now allows.
        assertEquals("5", ((TextView) ticket.findViewById(R.id.minutes_tv)).getText().toString());
        assertEquals("1", ((TextView) display.findViewById(R.id.tv_inline_count)).getText().toString());
        ShiftSteps.waitFor("the ticket printed in the two copies set", () -> printer.text().split("Beef Noodles", -1).length - 1 == 2);

        ticket.findViewById(R.id.ll_select).performClick();
        ticket.findViewById(R.id.btn_complete).performClick();
        RecyclerView done = display.findViewById(R.id.rv_kitchen_complete);
        // Adapter counts are checked rather than child counts, so the check does not depend on
        // which rows are laid out.
        ShiftSteps.waitFor("the ticket cooked", () -> done.getAdapter().getItemCount() == 1 && waiting.getAdapter().getItemCount() == 0);
        assertEquals("1", ((TextView) display.findViewById(R.id.tv_complete_count)).getText().toString());
    }

    @Test
    public void kitchenTakesOnlyItsOwnLinesAndEachTicketOnce() {
        KitchenFragment kitchen = KitchenSteps.openKitchen(host);
        TcpPrinterClient pos = KitchenSteps.linkPos(kitchen.getActivity());
        // Ticket 3001 has only a line for printer 22, the Drinks Bar, so the Hot Kitchen does not
        // take it.
        KitchenSteps.sendDineTicket(pos, 3001, 8, 0, "Americano:22");
        KitchenSteps.sendDineTicket(pos, 3002, 9, 0, "Club Sandwich:21", "Iced Lemon Tea:22");
        // The same ticket 3002 is sent a second time.
        KitchenSteps.sendDineTicket(pos, 3002, 9, 0, "Club Sandwich:21", "Iced Lemon Tea:22");
        // A fast-food ticket goes to every kitchen, whatever printers its lines name.
        KitchenSteps.sendFastFoodTicket(pos, 9101, 7, "Hot Chocolate:22");

        ShiftSteps.waitFor("the tickets printed", () -> printer.text().contains("Club Sandwich") && printer.text().contains("Hot Chocolate"));
        // Three insert records for 30029 show that both sends of ticket 3002 were handled before
        // the printed text is checked.
        ShiftSteps.waitFor("the repeated ticket taken", () -> jobs("30029") == 3);
        // The latest toast's leading count of 0 is the signal that nothing is left to print.
        ShiftSteps.waitFor("nothing more to print", () -> ShadowToast.getTextOfLatestToast().startsWith("0\n"));
        String printed = printer.text();
        assertEquals(1, printed.split("Club Sandwich", -1).length - 1);
        assertFalse(printed.contains("Iced Lemon Tea"));
        assertFalse(printed.contains("Americano"));
        assertEquals(0, jobs("30018"));
        RecyclerView list = kitchen.getView().findViewById(R.id.recyclerView);
        // The list holds two tickets, 3002 once and the fast-food ticket. Ticket 3001 had no Hot
        // Kitchen line, and the repeat was not listed again.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** The print jobs the kitchen recorded on the shop server for a kitchen ticket. */
    private int jobs(String ticket) {
        int n = 0;
        for (ShopServer.Request job : host.server.received("tangshi_tcp_insert_printjobs_record")) {
            n += ticket.equals(job.str("kitchen_id")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void diningPosShowsEachKitchensPrintJobsWithItsOwnLines() {
        DineActivity dine = (DineActivity) ShiftSteps.openShift(host, ShiftSteps.DINE_POS, "100");
        dine.findViewById(R.id.ll_bar_transfer_kitchen_record).performClick();
        Dialog record = dine.transferKitchenRecordDialog;
        ShiftSteps.waitFor("the kitchen print record", record::isShowing);
        RecyclerView jobs = record.findViewById(R.id.recyclerView);
        // The dining POS lists two jobs, and the loop checks that the Hot Kitchen job holds only
        // Beef Noodles and the other job only Americano.
        ShiftSteps.waitFor("the print jobs", () -> jobs.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            List<String> job = PosHost.texts(jobs.getChildAt(i));
            boolean hot = job.contains(KitchenSteps.HOT_KITCHEN);
            assertEquals(hot, job.contains("Beef Noodles"));
            assertEquals(!hot, job.contains("Americano"));
        }

        ((EditText) record.findViewById(R.id.et_goods_name)).setText("Americano");
        record.findViewById(R.id.tv_search).performClick();
        ShiftSteps.waitFor("the drinks job found", () -> jobs.getAdapter().getItemCount() == 1);
        ShiftSteps.waitFor("the drinks job shown", () -> PosHost.texts(jobs.getChildAt(0)).contains("Drinks Bar"));
    }

    private static View card(KitchenFragment kitchen) {
        RecyclerView list = kitchen.getView().findViewById(R.id.recyclerView);
        // Waits for the first ticket row before returning it, so callers never receive null.
        ShiftSteps.waitFor("a kitchen ticket listed", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    @Test
    public void thePrintRecordsClockRunsOnlyWhileItIsShown() {
        // The threads that already exist are noted, so clocks counts only threads started by this
        // test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DineActivity dine = (DineActivity) ShiftSteps.openShift(host, ShiftSteps.DINE_POS, "100");
        dine.findViewById(R.id.ll_bar_transfer_kitchen_record).performClick();
        Dialog record = dine.transferKitchenRecordDialog;
        ShiftSteps.waitFor("the kitchen print record", record::isShowing);
        TextView clock = record.findViewById(R.id.tv_time);
        ShiftSteps.waitFor("the clock", () -> clock.getText().length() > 0);
        record.onBackPressed();
        // Closing the dialog must end its clock thread, and reopening it must start exactly one
        // new thread.
        ShiftSteps.waitFor("the clock stopped", () -> clocks(before) == 0);
        dine.findViewById(R.id.ll_bar_transfer_kitchen_record).performClick();
        ShiftSteps.waitFor("the clock again", () -> clocks(before) == 1);
    }

    /** The print record dialog's clock threads started since the given ones. */
    private static long clocks(Set<Thread> before) {
        // The clock threads are found by their nested class name, TimeThread inside
        // TransferKitchenRecordDialog.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
                && t.getClass().getName().endsWith("TransferKitchenRecordDialog$TimeThread")).count();
    }
}
