/*
 * Tests the refunds screen of an open shift: finding an order by wait number or order number,
 * refunding part or all of it, revoking a payment, and the refusals. refunds opens a shift and
 * reaches the screen; search types and submits, waiting only when a request was really sent. Each
 * refund goes through the payments dialog and a confirmation, and the tests check the bodies the
 * server received and the prompt or toast that follows. The last test runs several steps on one
 * screen, so its request counts build on those before.
 */
package com.jalridor.pos.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Refunds: an order of the open shift found and refunded in part or whole, a payment revoked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RefundJobTest {

    /**
     * Made before and stopped after each test, so request counts start from zero in each one.
     */
    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** The back office of a shift opened on the front counter, on its refunds screen. */
    private View refunds() {
        // The selling screen is closed so the back office, which CommonFileds.manageActivity
        // holds, is on top for the menu.
        Activity selling = ShiftSteps.openShift(host, ShiftSteps.RETAIL_POS, "100");
        selling.finish();
        ManageActivity office = CommonFileds.manageActivity;
        AfterSaleSteps.menu(office, R.string.str_refunds);
        return office.manageFragment.fragmentRefunds.getView();
    }

    /** Types the search and presses search; waits for the answer when it was asked. */
    private void search(View screen, String text) {
        // The count before pressing search, so a new answer can be told from an old one.
        int asked = host.server.received("/orderTuihuoList_4").size();
        ((EditText) screen.findViewById(R.id.et_search)).setText(text);
        screen.findViewById(R.id.tv_search).performClick();
        // The search button goes unclickable while a request runs; if it stays clickable no
        // request was sent (as with a too-short order number) and there is nothing to wait for.
        if (!screen.findViewById(R.id.tv_search).isClickable()) {
            ShiftSteps.waitFor("the search", () -> host.server.received("/orderTuihuoList_4").size() > asked
                    && screen.findViewById(R.id.tv_search).isClickable());
        }
    }

    @Test
    public void partOfAnOrderFoundByWaitNumberIsRefunded() {
        View screen = refunds();
        search(screen, "13");
        View tarts = ShiftSteps.row(screen, R.id.goodsListView, "Egg Tart");
        tarts.findViewById(R.id.ll_select).performClick();
        // All three tarts, 12 each, are selected and re_sub takes one back: 2 × 12 = 24.
        tarts.findViewById(R.id.re_sub).performClick();
        assertEquals("HK$24.00", ((TextView) screen.findViewById(R.id.tv_refunds_amount)).getText().toString());

        screen.findViewById(R.id.tv_refunds_part).performClick();
        // The payments dialog is accepted as offered, then the confirmation; the prompt then reads
        // the amount refunded.
        ShiftSteps.waitForDialog("the refund's payments", R.id.tv_cha).findViewById(R.id.tv_sure).performClick();
        ShiftSteps.waitForDialog("the confirmation", R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        ShiftSteps.waitFor("the refund", () -> ((TextView) screen.findViewById(R.id.tv_prompt)).getText().toString().contains("Refunded"));

        JsonObject sent = host.server.received("/orderPartTuihuo_3").get(0).body;
        JsonObject goods = sent.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("2", goods.get("storeorder_item_id").getAsString());
        assertEquals(2, goods.get("tuihuo_qty").getAsDouble(), 0);
        // The refunded item goes by its item id with quantity 2, and the payment is sent as a
        // negative amount, −24.
        assertEquals(-24, sent.getAsJsonArray("pay_data").get(0).getAsJsonObject().get("price").getAsDouble(), 0);
        assertEquals("Refunded HK$24.00", ((TextView) screen.findViewById(R.id.tv_prompt)).getText().toString());
    }

    @Test
    public void aWholeOrderFoundByOrderNumberIsRefunded() {
        View screen = refunds();
        ((TextView) screen.findViewById(R.id.tv_type)).performClick();
        // Switching the search to order number makes the list request carry where_field 1.
        AfterSaleSteps.pick(screen.getContext().getString(R.string.str_order_number));
        search(screen, "700101");
        ShiftSteps.row(screen, R.id.goodsListView, "Latte");
        screen.findViewById(R.id.tv_refunds_all).performClick();
        ShiftSteps.waitForDialog("the refund's payments", R.id.tv_cha).findViewById(R.id.tv_sure).performClick();
        ShiftSteps.waitForDialog("the confirmation", R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        ShiftSteps.waitFor("the refund", () -> ((TextView) screen.findViewById(R.id.tv_prompt)).getText().toString().equals("Refunded HK$64.00"));

        ShopServer.Request sent = host.server.received("/orderAllTuihuo_3").get(0);
        assertEquals("HC26120700101", sent.str("parent_order_sn"));
        // A whole refund sends the order number and the full 64 as −64 on its payment.
        assertEquals(-64, sent.body.getAsJsonArray("pay_data").get(0).getAsJsonObject().get("price").getAsDouble(), 0);
        assertEquals(1, host.server.received("/orderTuihuoList_4").get(0).body.get("where_field").getAsInt());
    }

    @Test
    public void aPaymentIsRevokedAndTheOrderIsNoLongerRefundable() {
        View screen = refunds();
        search(screen, "12");
        ShiftSteps.row(screen, R.id.goodsListView, "Latte");
        screen.findViewById(R.id.tv_revoke).performClick();
        // The revoke question is the dialog holding ll_status; confirming it revokes payment id
        // 1001 and searches again, the second list request.
        ShiftSteps.waitForDialog("the revoke question", R.id.ll_status).findViewById(R.id.tv_confirm).performClick();
        ShiftSteps.waitFor("the search again", () -> host.server.received("/orderTuihuoList_4").size() == 2);
        // After the revoke the search finds no refundable order, so the prompt shows str_no_data.
        ShiftSteps.waitFor("no order left", () -> screen.findViewById(R.id.tv_prompt).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.tv_prompt)).getText().toString().equals(screen.getContext().getString(R.string.str_no_data)));
        assertEquals(1001, host.server.received("/tangshi_revoke_pay").get(0).body.get("storeorder_id").getAsInt());
    }

    @Test
    public void refundsBeyondWhatIsLeftOrOfAnotherShiftAreRefused() {
        View screen = refunds();
        search(screen, "13");
        View tarts = ShiftSteps.row(screen, R.id.goodsListView, "Egg Tart");
        tarts.findViewById(R.id.ll_select).performClick();
        tarts.findViewById(R.id.re_sub).performClick();
        refundPart(screen);
        ShiftSteps.waitFor("the refund", () -> ((TextView) screen.findViewById(R.id.tv_prompt)).getText().toString().startsWith("Refunded"));

        // the order again, as the screen still holds it: all three tarts asked back, two are gone
        search(screen, "13");
        tarts = ShiftSteps.row(screen, R.id.goodsListView, "Egg Tart");
        tarts.findViewById(R.id.ll_select).performClick();
        refundPart(screen);
        ShiftSteps.waitFor("the refusal", () -> "Only 1 of Egg Tart can be refunded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the selection is kept for another try", "HK$36.00",
                ((TextView) screen.findViewById(R.id.tv_refunds_amount)).getText().toString());

        // yesterday's order: not of the open shift, refused before asking the server
        ((TextView) screen.findViewById(R.id.tv_type)).performClick();
        AfterSaleSteps.pick(screen.getContext().getString(R.string.str_order_number));
        search(screen, "600106");
        ShiftSteps.row(screen, R.id.goodsListView, "Americano");
        screen.findViewById(R.id.tv_refunds_all).performClick();
        // An order of another shift is refused on the screen, before the payments dialog, so
        // /get_tuikuan_pay_4 still counts only the two part refunds.
        assertEquals(screen.getContext().getString(R.string.str_save_tips4), ShadowToast.getTextOfLatestToast());
        assertEquals(2, host.server.received("/get_tuikuan_pay_4").size());

        // an order number shorter than six characters is not searched
        search(screen, "0106");
        // "0106" is four characters, so no request is sent and the list requests stay at three:
        // 13, 13 and 600106.
        assertEquals(3, host.server.received("/orderTuihuoList_4").size());
    }

    private static void refundPart(View screen) {
        // Accepts the payments dialog as offered and confirms, without waiting for the result;
        // each caller waits for the prompt or toast it expects.
        screen.findViewById(R.id.tv_refunds_part).performClick();
        ShiftSteps.waitForDialog("the refund's payments", R.id.tv_cha).findViewById(R.id.tv_sure).performClick();
        ShiftSteps.waitForDialog("the confirmation", R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
    }
}
