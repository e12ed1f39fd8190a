/*
 * Runs whole retail sales under Robolectric against a PosHost shop server. Each test reaches the
 * selling screen through RetailSteps.sell, which logs in, goes through the back office and opens a
 * shift on the retail POS. The test then drives the choose view, the pay view and dialogs, and
 * checks the totals shown, the orders the server received and what the program kept locally.
 * RetailSteps.forgetStatics runs on both sides of every test around a new host, and several checks
 * read program state held in static CommonFileds fields such as currentPos and manageActivity.
 * Some tests change the server's settings before selling, or start a NetworkPrinter or a second
 * display.
 */
package com.jalridor.pos.order;

import static com.jalridor.pos.order.RetailSteps.add;
import static com.jalridor.pos.order.RetailSteps.cart;
import static com.jalridor.pos.order.RetailSteps.choose;
import static com.jalridor.pos.order.RetailSteps.click;
import static com.jalridor.pos.order.RetailSteps.dialog;
import static com.jalridor.pos.order.RetailSteps.goods;
import static com.jalridor.pos.order.RetailSteps.keys;
import static com.jalridor.pos.order.RetailSteps.orders;
import static com.jalridor.pos.order.RetailSteps.pay;
import static com.jalridor.pos.order.RetailSteps.row;
import static com.jalridor.pos.order.RetailSteps.scan;
import static com.jalridor.pos.order.RetailSteps.sell;
import static com.jalridor.pos.order.RetailSteps.text;
import static com.jalridor.pos.order.RetailSteps.texts;
import static com.jalridor.pos.order.RetailSteps.toPay;
import static com.jalridor.pos.order.RetailSteps.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.print.DeviceConnFactoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import shopserver.NetworkPrinter;
import shopserver.ShopServer;

/** Retail selling, each job from the start: login, the back office, a shift opened on the retail POS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RetailJobsTest {

    private PosHost host;

    @Before
    public void startServer() {
        // Static state is cleared both before the host is built and after it stops, so no test
        // starts from what another left.
        RetailSteps.forgetStatics();
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
        RetailSteps.forgetStatics();
    }

    /** The retail POS gives wait numbers (para_waitnum), as the shop server is set for it. */
    private void giveWaitNumbers() {
        // This edits the server's pos entries in place, setting para_waitnum only on the one named
        // RETAIL_POS. Both callers run it before sell(host).
        for (JsonElement pos : host.server.state.getAsJsonArray("pos")) {
            if (pos.getAsJsonObject().get("pos_name").getAsString().equals(ShiftSteps.RETAIL_POS)) {
                pos.getAsJsonObject().addProperty("para_waitnum", 1);
            }
        }
    }

    @Test
    public void orderingFollowsCategoriesCountsPricesAndSetMeals() {
        OrderActivity selling = sell(host);
        View choose = choose(selling);
        // Once Bakery is chosen, the goods list must drop Latte before anything is added.
        row(choose.findViewById(R.id.rv_category), "Bakery").performClick();
        ShiftSteps.waitFor("the bakery goods alone", () -> !PosHost.texts(goods(selling)).contains("Latte"));
        add(selling, "Croissant", "Croissant", "Egg Tart");
        // Two croissants at 18 and an egg tart at 12 come to 48.
        assertEquals("Total：HK$48.00", total(selling));

        // the egg tarts (the line just added) counted on the count keypad: 5
        click(choose, R.id.tv_amount);
        Dialog count = dialog();
        // Rollback deletes the last digit (the wait-number pad below turns 100 into 10), so the
        // count keyed is 5 rather than 5 appended to the old one. Five egg tarts at 12 plus the
        // croissants' 36 come to 96.
        count.findViewById(R.id.ll_rollback).performClick();
        row(count.findViewById(R.id.rv_counter), "5").performClick();
        count.findViewById(R.id.tv_sure).performClick();
        assertEquals("Total：HK$96.00", total(selling));

        // their unit price changed to 10
        row(choose.findViewById(R.id.swipeRecyclerView), "Egg Tart").findViewById(R.id.iv_edit_meal).performClick();
        Dialog price = dialog();
        // Pressing tv_price switches the pad to the unit price, and 1 then 0 keys 10. Five tarts
        // at 10 plus 36 come to 86.
        price.findViewById(R.id.tv_price).performClick();
        row(price.findViewById(R.id.rv_counter), "1").performClick();
        price.findViewById(R.id.tv_zero).performClick();
        price.findViewById(R.id.tv_sure).performClick();
        assertEquals("Total：HK$86.00", total(selling));

        // the croissants taken off one by one, the last press removing the line
        row(choose.findViewById(R.id.swipeRecyclerView), "Croissant").findViewById(R.id.view_goods).performClick();
        // The croissant line is selected first so that tv_sub acts on it. Two presses take off
        // both croissants, leaving 5 × 10 = 50.
        click(choose, R.id.tv_sub);
        click(choose, R.id.tv_sub);
        assertEquals("Total：HK$50.00", total(selling));

        // a set meal with the dearer drink chosen
        click(choose, R.id.iv_home);
        add(selling, "Breakfast Set");
        row(choose.findViewById(R.id.recycleView_inner), "Orange Juice + 4").performClick();
        click(choose, R.id.tv_meal_add);
        // The total rises by 34 over the 50, which is the set at 30 plus the 4 for orange juice.
        // The cart check below also shows the croissant line really went.
        assertEquals("Total：HK$84.00", total(selling));
        ShiftSteps.waitFor("the meal line", () -> cart(selling).contains("Orange Juice x 1 (+HK$4.00)"));
        assertFalse(cart(selling).contains("Croissant"));
    }

    @Test
    public void aScannedCodeAddsItsGoods() {
        OrderActivity selling = sell(host);
        // Each scan of B-201 adds a croissant at 18, giving 36 in all, shown as one line of 2.0
        // pc.
        scan(selling, "B-201");
        scan(selling, "B-201");
        assertEquals("Total：HK$36.00", total(selling));
        ShiftSteps.waitFor("the croissant line", () -> cart(selling).contains("2.0 pc"));

        // An unknown code is reported in a toast that names it, and the total stays unchanged.
        scan(selling, "X-999");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("X-999"));
        assertEquals("Total：HK$36.00", total(selling));
    }

    @Test
    public void cashCheckoutGivesChangeAndCreatesTheOrder() {
        OrderActivity selling = sell(host);
        click(choose(selling), R.id.tv_method2);
        add(selling, "Croissant", "Egg Tart");
        toPay(selling);
        // The 20 keyed is below the 30 due. Paying then shows the str_tips7 dialog and creates no
        // order.
        keys(selling, "2", "0");
        click(pay(selling), R.id.tv_right);
        assertTrue(texts(dialog()).contains(selling.str_tips7));
        dialog().dismiss();
        assertTrue(orders(host).isEmpty());

        // The cash drawer sum is read from the server's first pos entry before the sale.
        JsonObject pos = host.server.state.getAsJsonArray("pos").get(0).getAsJsonObject();
        double drawer = pos.get("cash_sum").getAsDouble();
        keys(selling, "+50");
        // The quick key adds 50 to the 20 already keyed, making 70 handed over against 30 due, so
        // 40 is given back.
        assertEquals("HK$40.00", text(pay(selling), R.id.tv_change));
        click(pay(selling), R.id.tv_right);
        ShiftSteps.waitFor("the payment", () -> selling.currentBean.payFragment.isPaySuccess());
        assertEquals("Change: HK$40.00", text(pay(selling), R.id.tv_msg));

        ShopServer.Request order = orders(host).get(0);
        assertEquals(30.0, order.body.get("pos_order_price").getAsDouble(), 0);
        assertEquals(70.0, order.body.get("pos_charge").getAsDouble(), 0);
        assertEquals(40.0, order.body.get("pos_give_change").getAsDouble(), 0);
        assertEquals("Cash", order.str("pay_name"));
        assertEquals(2, order.body.getAsJsonArray("list").size());
        // The drawer grows by the 30 the order cost, not by the 70 handed over. This holds both on
        // the server and in the program's own currentPos.
        assertEquals(drawer + 30, pos.get("cash_sum").getAsDouble(), 0);
        assertEquals(drawer + 30, CommonFileds.currentPos.cash_sum, 0);
    }

    @Test
    public void memberPriceAndVoucherLowerWhatIsPaidByCard() {
        OrderActivity selling = sell(host);
        View choose = choose(selling);
        click(choose, R.id.tv_method2);
        add(selling, "Croissant", "Croissant", "Croissant");
        assertEquals("Total：HK$54.00", total(selling));

        // The member button opens a popup window, and its select-member entry starts a member
        // search for a result.
        click(choose, R.id.ll_member);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_select_member).performClick();
        // The started intent is peeked before PosHost.next takes the activity, because the result
        // must later be delivered against that same intent.
        Intent asked = shadowOf(selling).peekNextStartedActivityForResult().intent;
        Activity members = PosHost.next(selling);
        ((EditText) members.findViewById(R.id.et)).setText("Chan");
        ListView found = members.findViewById(R.id.lv_members);
        ShiftSteps.waitFor("the members found", () -> found.getChildCount() > 0);
        found.getChildAt(0).performClick();
        members.findViewById(R.id.tv_set).performClick();
        // Robolectric does not pass a result from one activity to another by itself, so the member
        // screen's result intent is handed back to the selling screen here.
        shadowOf(selling).receiveResult(asked, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        assertEquals("Chan Tai Man", text(choose, R.id.tv_member));
        // The member price of 15 replaces 18 on each croissant: 3 × 15 = 45.
        assertEquals("Total：HK$45.00", total(selling));

        click(choose, R.id.ll_coupon);
        Dialog coupons = dialog();
        ((EditText) coupons.findViewById(R.id.et_sn)).setText("HC-20-0001");
        coupons.findViewById(R.id.tv_scan_add).performClick();
        ShiftSteps.waitFor("the voucher", () -> texts(coupons).contains("7001"));
        coupons.findViewById(R.id.tv_complete).performClick();
        // The HK$20 voucher, numbered 7001 in the dialog, brings 45 down to 25.
        assertEquals("Total：HK$25.00", total(selling));

        toPay(selling);
        row(pay(selling).findViewById(R.id.listView), "Visa").findViewById(R.id.tv_payName).performClick();
        click(pay(selling), R.id.tv_right);
        ShiftSteps.waitFor("the payment", () -> selling.currentBean.payFragment.isPaySuccess());
        ShopServer.Request order = orders(host).get(0);
        assertEquals(25.0, order.body.get("pos_order_price").getAsDouble(), 0);
        assertEquals(2, order.body.get("pay_id").getAsInt());
        assertEquals(501, order.body.get("memappid").getAsInt());
        // The order line keeps the member price of 15 as base_price, and card_arr records the 20
        // used from the voucher.
        assertEquals(15.0, order.body.getAsJsonArray("list").get(0).getAsJsonObject().get("base_price").getAsDouble(), 0);
        assertEquals(20.0, order.body.getAsJsonArray("card_arr").get(0).getAsJsonObject().get("use_price").getAsDouble(), 0);
        JsonObject voucher = host.server.state.getAsJsonArray("vouchers").get(0).getAsJsonObject();
        // After the sale the server's voucher has nothing left, since all 20 of its value was
        // used.
        assertEquals(0.0, voucher.get("leftmoney").getAsDouble(), 0);
    }

    @Test
    public void aPercentageVoucherLeftAtAnEarlierShareIsRefused() {
        OrderActivity selling = sell(host);
        click(choose(selling), R.id.tv_method2);
        add(selling, "Croissant", "Croissant", "Croissant");
        click(choose(selling), R.id.ll_coupon);
        Dialog coupons = dialog();
        ((EditText) coupons.findViewById(R.id.et_sn)).setText("HC-10P-0002");
        coupons.findViewById(R.id.tv_scan_add).performClick();
        ShiftSteps.waitFor("the voucher", () -> texts(coupons).contains("7002"));
        coupons.findViewById(R.id.tv_complete).performClick();
        // A croissant added after the voucher: the program still takes 5.40 off, not 10% of 72.00.
        add(selling, "Croissant");
        // Three croissants at 18 are 54, and 10% of that is 5.40. Adding a fourth makes 72 − 5.40
        // = 66.60.
        assertEquals("Total：HK$66.60", total(selling));
        toPay(selling);
        row(pay(selling).findViewById(R.id.listView), "Visa").findViewById(R.id.tv_payName).performClick();
        click(pay(selling), R.id.tv_right);
        ShiftSteps.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null || selling.currentBean.payFragment.isPaySuccess());
        // The server checks against 72 less 10% of 72, which is 64.80, and refuses the order. The
        // wait ends on either a toast or a success, so a success fails the assertion rather than
        // the wait.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("does not match its goods less vouchers: 64.8"));
    }

    @Test
    public void anOrderHeldInATabComesBack() {
        OrderActivity selling = sell(host);
        add(selling, "Croissant");
        // The iv_add on the window holds the croissant order in its own tab and starts an empty
        // one, hence the total of 0.
        click(selling.getWindow().getDecorView(), R.id.iv_add);
        assertEquals("Total：HK$0.00", total(selling));
        add(selling, "Egg Tart", "Egg Tart");
        assertEquals("Total：HK$24.00", total(selling));

        ViewGroup tabs = selling.findViewById(R.id.ll_customer);
        // Each held order is a child of ll_customer, so the first tab holds the croissant at 18
        // and the second the two tarts at 24.
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(0).performClick();
        ShiftSteps.waitFor("the held order", () -> cart(selling).contains("Croissant"));
        assertEquals("Total：HK$18.00", total(selling));
        tabs.getChildAt(1).performClick();
        assertEquals("Total：HK$24.00", total(selling));
    }

    @Test
    public void aCashierWithoutHeldOrdersTakesOverTabsThatCameBack() {
        OrderActivity selling = sell(host);
        add(selling, "Croissant");
        click(selling.getWindow().getDecorView(), R.id.iv_add);
        add(selling, "Egg Tart");
        // Closing the selling screen and confirming goes back to the back office with both tabs
        // still held. Opening the retail POS again then brings them back on a new OrderActivity.
        click(selling.getWindow().getDecorView(), R.id.tv_title_close);
        dialog().findViewById(R.id.tv_confirm).performClick();
        ManageActivity office = (ManageActivity) PosHost.next(selling);
        ShiftSteps.pressOpen(office, ShiftSteps.RETAIL_POS);
        ShiftSteps.waitFor("the selling screen", () -> ShiftSteps.nextScreen(office) != null);
        OrderActivity back = (OrderActivity) PosHost.next(office);
        ViewGroup tabs = back.findViewById(R.id.ll_customer);
        assertEquals(2, tabs.getChildCount());
        // Ben holds nothing: the first tab, not opened since it came back, is his and empty.
        changeCashier(back, "Ben", "5678");
        assertEquals(1, tabs.getChildCount());
        assertEquals("Total：HK$0.00", total(back));
        // The tab that went keeps no order or pay screen over Ben's.
        assertEquals(2, back.getSupportFragmentManager().getFragments().size());
    }

    private static void changeCashier(OrderActivity selling, String name, String pin) {
        // The title's user area opens the cashier list, and the first entry is taken. Ben must
        // therefore be listed first.
        selling.findViewById(R.id.ll_title_user).performClick();
        ListView list = ShiftSteps.waitForDialog("the cashier list", R.id.tv_dialog_cancel).findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog pad = ShiftSteps.waitForDialog("the PIN pad", R.id.rv_counter);
        // Each PIN digit is pressed as a row of the counter pad, found by its text, before tv_sure
        // is pressed.
        for (char digit : pin.toCharArray()) {
            row(pad.findViewById(R.id.rv_counter), String.valueOf(digit)).performClick();
        }
        pad.findViewById(R.id.tv_sure).performClick();
        ShiftSteps.waitFor(name + " on duty", () -> name.equals(text(selling.getWindow().getDecorView(), R.id.tv_title_username)));
    }

    @Test
    public void waitNumbersAreTakenAheadAndGoOnTheOrder() {
        giveWaitNumbers();
        OrderActivity selling = sell(host);
        click(choose(selling), R.id.tv_method2);
        add(selling, "Croissant");
        toPay(selling);
        keys(selling, "+20");
        click(pay(selling), R.id.tv_right);
        Dialog reserve = dialog();
        // The pad offers 100 numbers. Rollback deletes one digit to make 10, and confirming takes
        // those 10 ahead of time.
        assertEquals("100", text(reserve.getWindow().getDecorView(), R.id.tv_input));
        reserve.findViewById(R.id.ll_rollback).performClick();
        reserve.findViewById(R.id.tv_confirm).performClick();
        ShiftSteps.waitFor("the numbers", () -> !reserve.isShowing());
        // The ten numbers are asked of the server in a single /create_cloud_order request and also
        // stored in the local reserve table for this shift.
        assertEquals(10, host.server.received("/create_cloud_order").get(0).body.get("num").getAsInt());
        assertEquals(10, DBReserveUtils.getReserveOrderMsgs(selling, 1, CommonFileds.currentPos.pos_history_id).size());

        click(pay(selling), R.id.tv_right);
        ShiftSteps.waitFor("the payment", () -> selling.currentBean.payFragment.isPaySuccess());
        // The order uses the first number, 1, which is printed on the pay screen and taken off the
        // store, leaving 9.
        assertEquals(1, orders(host).get(0).body.get("wait_num").getAsInt());
        assertTrue(text(pay(selling), R.id.tv1).startsWith(selling.str_wait_num + "  1\n"));
        assertEquals(9, DBReserveUtils.getReserveOrderMsgs(selling, 1, CommonFileds.currentPos.pos_history_id).size());
    }

    @Test
    public void offlineASaleIsKeptAsALocalOrder() {
        giveWaitNumbers();
        OrderActivity selling = sell(host);
        View title = selling.getWindow().getDecorView();
        // ll_mode switches to weak-network mode, and the title shows str_weak_net_mode.
        click(title, R.id.ll_mode);
        assertEquals(selling.str_weak_net_mode, text(title, R.id.tv_mode));
        click(choose(selling), R.id.tv_method2);
        add(selling, "Egg Tart");
        toPay(selling);
        // ll_set_money takes the amount due, 12, as the cash handed over. The reserve dialog is
        // then confirmed as offered.
        click(pay(selling), R.id.ll_set_money);
        click(pay(selling), R.id.tv_right);
        Dialog reserve = dialog();
        reserve.findViewById(R.id.tv_confirm).performClick();
        ShiftSteps.waitFor("the numbers", () -> !reserve.isShowing());

        click(pay(selling), R.id.tv_right);
        ShiftSteps.waitFor("the payment", () -> selling.currentBean.payFragment.isPaySuccess());
        // In this mode the sale reaches no server order. The title counts one order kept, and its
        // JSON is stored locally for this shift with the egg tart and its price of 12.0.
        assertTrue(orders(host).isEmpty());
        assertEquals("1", text(title, R.id.tv_weak_mode_count));
        String kept = DBReserveUtils.getLocalModeOrders(selling, 1, CommonFileds.currentPos.pos_history_id).get(0).orderJson;
        assertTrue(kept.contains("\"goods_name\":\"Egg Tart\""));
        assertTrue(kept.contains("\"pos_order_price\":12.0"));
    }

    @Test
    public void theReceiptOfAPaidOrderReachesTheNetworkPrinter() throws IOException {
        NetworkPrinter printer = new NetworkPrinter();
        try {
            OrderActivity selling = sell(host);
            click(choose(selling), R.id.tv_method2);
            add(selling, "Croissant", "Egg Tart", "Egg Tart");
            toPay(selling);
            // Croissant 18 plus two tarts at 12 is 42, so paying with 50 leaves change of 8.
            keys(selling, "5", "0");
            click(pay(selling), R.id.tv_right);
            ShiftSteps.waitFor("the payment", () -> selling.currentBean.payFragment.isPaySuccess());

            // the printer's address typed into the program's printer settings, then network printing on
            click(pay(selling), R.id.tv_print);
            // The printer settings dialog is shown through the static manage screen.
            CommonFileds.manageActivity.showWifiSetDialog();
            Dialog settings = dialog();
            ViewGroup ip = settings.findViewById(R.id.ip_et);
            String[] parts = {"127", "0", "0", "1"};
            // The IP field mixes EditTexts with other children, so a separate index walks the four
            // parts and fills only the EditTexts with 127.0.0.1.
            for (int i = 0, part = 0; i < ip.getChildCount(); i++) {
                if (ip.getChildAt(i) instanceof EditText) {
                    ((EditText) ip.getChildAt(i)).setText(parts[part++]);
                }
            }
            ((EditText) settings.findViewById(R.id.et_frontport)).setText("" + printer.port());
            // The dialog is closed and shown again before the front printer switch is turned on.
            // The settings reference kept from the first showing is used for that switch.
            click(settings.getWindow().getDecorView(), R.id.iv_close);
            CommonFileds.manageActivity.showWifiSetDialog();
            ((CompoundButton) settings.findViewById(R.id.sb_frontwifi)).setChecked(true);
            ShiftSteps.waitFor("the printer connected", () -> text(pay(selling), R.id.tv_LocalInfo)
                    .contains(selling.getString(R.string.wifi_printer_connected)));
            settings.dismiss();

            click(pay(selling), R.id.tv_print);
            // The receipt is read only once the ESC/POS cut command GS V has arrived, so it is
            // complete. It must begin with ESC @, the ESC/POS initialise command.
            ShiftSteps.waitFor("the receipt to the paper cut", () -> printer.text().contains("\u001dV"));
            String receipt = printer.text();
            assertTrue(receipt.startsWith("\u001b@"));
            assertTrue(receipt.contains("Harbour Cafe"));
            // The patterns use (?s) so that .* crosses line breaks, and + so that any run of
            // spaces between the columns is accepted.
            assertTrue(receipt.matches("(?s).*Croissant\\(Take away\\) +1\\.0 pc +18\\.00.*"));
            assertTrue(receipt.matches("(?s).*Egg Tart\\(Take away\\) +2\\.0 pc +24\\.00.*"));
            assertTrue(receipt.matches("(?s).*Total +42\\.00.*"));
            assertTrue(receipt.matches("(?s).*Change +8\\.00.*"));
            JsonArray kept = host.server.state.getAsJsonArray("orders");
            JsonObject order = kept.get(kept.size() - 1).getAsJsonObject();
            // The receipt must carry the order number of the last order the server holds.
            assertTrue(receipt.contains(order.get("user_order_sn").getAsString()));
        } finally {
            // The program's first printer port and the test printer are closed in finally, so they
            // are closed even when an assertion fails.
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].closePort(0);
            printer.stop();
        }
    }

    @Test
    public void theCustomerDisplayMirrorsTheCartAndThePayment() {
        // A second display and overlay permission let the program open its customer display, which
        // is then read through CommonFileds.secondaryScreenDislay.
        ShadowDisplayManager.addDisplay("w800dp-h480dp");
        ShadowSettings.setCanDrawOverlays(true);
        OrderActivity selling = sell(host);
        click(choose(selling), R.id.tv_method2);
        add(selling, "Croissant", "Croissant");
        View display = CommonFileds.secondaryScreenDislay.getWindow().getDecorView();
        ShiftSteps.waitFor("the cart shown", () -> PosHost.texts(display).contains("Croissant"));
        // Two croissants show as 36 in total, with a count of 2.
        assertEquals("HK$36.00", text(display, R.id.tv_total1));
        assertEquals("2", text(display, R.id.tv_count1));

        toPay(selling);
        // Opening payment shows the pay panel on the customer display with the cash method and its
        // tip. After paying, the tip turns to success and the tick is shown.
        assertEquals(View.VISIBLE, display.findViewById(R.id.ll_pay).getVisibility());
        assertEquals("Cash", text(display, R.id.tv_payname));
        assertEquals(selling.getString(R.string.str_pay_cash), text(display, R.id.tv_tip));
        keys(selling, "+50");
        click(pay(selling), R.id.tv_right);
        ShiftSteps.waitFor("the payment", () -> selling.currentBean.payFragment.isPaySuccess());
        assertEquals(selling.getString(R.string.str_pay_success), text(display, R.id.tv_tip));
        assertEquals(View.VISIBLE, display.findViewById(R.id.iv_success).getVisibility());
    }
}
