/*
 * Tests the back office's order history: filtering the list, opening an order's details, printing
 * its receipt again, and splitting an order's payment. choose, search, key and lines are small
 * steps over the screen and its dialogs. Filters stay set between searches, so each search narrows
 * or widens from the ones chosen before. The split test refuses a split that does not add up to
 * the order and sends one that does.
 */
package com.jalridor.pos.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.OrderDetailsActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.order.OrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.NetworkPrinter;

/** Order history: the store's orders listed, one order's details, its receipt printed again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OrderHistoryJobTest {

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
    public void anOrdersDetailsOpenAndItsReceiptPrintsAgain() {
        // The printer is set before login, the order AfterSaleSteps.printer needs.
        NetworkPrinter printer = AfterSaleSteps.printer();
        ManageActivity office = (ManageActivity) host.login();
        AfterSaleSteps.menu(office, R.string.str_order_list);
        View list = office.manageFragment.fragmentOrderList.getView();
        ShiftSteps.row(list, R.id.recyclerView, "HC26120700102");
        assertEquals("today's four orders", 4, AfterSaleSteps.rows(list, R.id.recyclerView));
        // narrowed by cashier, wait number, POS and the end of the order number in turn
        choose(list, R.id.tv_middle, "Ben");
        // Filters add up: Ben alone gives 0; Amy with wait number 13 gives 1; the Dining Room POS
        // on top of those gives 0; the retail POS with the wait number cleared and order number
        // ending 0102 gives 1.
        search(list, 0);
        choose(list, R.id.tv_middle, "Amy");
        ((TextView) list.findViewById(R.id.et_waitNum)).setText("13");
        search(list, 1);
        choose(list, R.id.tv_left, "Dining Room");
        search(list, 0);
        choose(list, R.id.tv_left, ShiftSteps.RETAIL_POS);
        ((TextView) list.findViewById(R.id.et_waitNum)).setText("");
        ((TextView) list.findViewById(R.id.et_order_sn)).setText("0102");
        search(list, 1);
        View row = ShiftSteps.row(list, R.id.recyclerView, "HC26120700102");
        row.performClick();
        row.performClick();
        Activity details = AfterSaleSteps.opened(office, OrderDetailsActivity.class);
        String shown = String.join(" ", PosHost.texts(details.getWindow().getDecorView()));
        // The details show both goods and the order's total, HK$64.00.
        assertTrue(shown, shown.contains("Egg Tart") && shown.contains("Americano") && shown.contains("HK$64.00"));

        details.findViewById(R.id.iv_print).performClick();
        // the order number comes after the goods on the receipt
        ShiftSteps.waitFor("the receipt", () -> printer.text().contains("HC26120700102"));
        assertTrue(printer.text().contains("Egg Tart"));
    }

    @Test
    public void aPaymentIsSplitOnlyWhenTheSplitAddsUpToTheOrder() {
        // openShift returns the selling screen; one cash sale of a croissant is made and the
        // server keeps it last in its orders state.
        OrderActivity selling = (OrderActivity) ShiftSteps.openShift(host, ShiftSteps.RETAIL_POS, "100");
        ShiftSteps.sellForCash(selling, "Croissant");
        selling.finish();
        ManageActivity office = CommonFileds.manageActivity;
        AfterSaleSteps.menu(office, R.string.str_order_list);
        View list = office.manageFragment.fragmentOrderList.getView();
        // the sale just made is listed as paid, in HK$, and can be refunded
        JsonArray kept = host.server.state.getAsJsonArray("orders");
        View sale = ShiftSteps.row(list, R.id.recyclerView, kept.get(kept.size() - 1).getAsJsonObject().get("user_order_sn").getAsString());
        assertEquals(office.getString(R.string.str_paid), ((TextView) sale.findViewById(R.id.tv_status)).getText().toString());
        String shown = String.join(" ", PosHost.texts(sale));
        // The sale shows as paid, HK$18.00, with no exchange rate line, and its refund button is
        // visible.
        assertTrue(shown, shown.contains(office.getString(R.string.str_pay_money2) + "：HK$18.00") && !shown.contains(office.getString(R.string.str_exchange_rate)));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.tv_refund).getVisibility());
        ShiftSteps.row(list, R.id.recyclerView, "HC26120700102").findViewById(R.id.tv_payment_adjustment).performClick();
        Dialog split = ShiftSteps.waitForDialog("the payments of the order", R.id.tv_cha);
        View lines = split.findViewById(R.id.listView);
        assertTrue(String.join(" ", PosHost.texts(lines)).contains("Visa"));

        // the Visa line (the order's own) from 64 down to 44: 44 of 64 is refused
        RecyclerView keys = split.findViewById(R.id.rv_counter);
        for (int i = 0; i < 5; i++) {
            // Key 11 is delete; five presses clear the amount shown before new digits go in.
            key(keys, 11);
        }
        // Key 3 is the digit 4, so two presses type 44.
        key(keys, 3);
        key(keys, 3);
        split.findViewById(R.id.tv_sure).performClick();
        // 44 does not add up to the order's 64, so the split is refused with the str_save_tips
        // toast and nothing is sent.
        assertEquals(office.getString(R.string.str_save_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.received("/set_zftz_pay").isEmpty());

        // the 20 left over on cash
        ShiftSteps.row(lines, R.id.listView, "Cash").findViewById(R.id.item_view).performClick();
        // With the cash line selected, tv_cha puts the 20 still missing (64 − 44) on it; the split
        // then adds up and is sent.
        split.findViewById(R.id.tv_cha).performClick();
        split.findViewById(R.id.tv_sure).performClick();
        ShiftSteps.waitFor("the new split", () -> office.getString(R.string.str_operate_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonArray sent = host.server.received("/set_zftz_pay").get(0).body.getAsJsonArray("pay_data");
        // Only lines with an amount are compared: cash 20 and the card 44, their sum the order's
        // 64.
        assertEquals("[Cash 20.0, Visa 44.0]", lines(sent));
    }

    /** Chooses the entry with that text in the filter list that view opens. */
    private static void choose(View list, int filter, String text) {
        // The filter view opens a select pop-up; pick chooses in it by text.
        list.findViewById(filter).performClick();
        AfterSaleSteps.pick(text);
    }

    /** Searches with the filters chosen and waits for that many orders listed. */
    private static void search(View list, int orders) {
        list.findViewById(R.id.tv_search).performClick();
        // Waits until the list holds exactly that many rows, so a search that lists more or fewer
        // makes waitFor give up.
        ShiftSteps.waitFor(orders + " order(s) listed", () -> AfterSaleSteps.rows(list, R.id.recyclerView) == orders);
    }

    /** Presses the keypad key at that place (0-8 the digits 1-9, 9 the point, 10 zero, 11 delete). */
    private static void key(RecyclerView keys, int at) {
        // findViewHolderForAdapterPosition returns null for a key not laid out, so the keypad must
        // already be shown.
        keys.findViewHolderForAdapterPosition(at).itemView.performClick();
    }

    /** The payment lines sent with an amount. */
    private static String lines(JsonArray pays) {
        StringBuilder s = new StringBuilder();
        for (JsonElement e : pays) {
            JsonObject p = e.getAsJsonObject();
            // Lines priced 0 are left out: cash 20, card 44 and another at 0 give "[Cash 20.0,
            // Visa 44.0]".
            if (p.get("price").getAsDouble() != 0) {
                s.append(s.length() == 0 ? "" : ", ").append(p.get("pay_name").getAsString()).append(' ').append(p.get("price").getAsDouble());
            }
        }
        return "[" + s + "]";
    }
}
