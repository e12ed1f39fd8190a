/*
 * Checks the pricing and payment rules that retail selling rests on. Price choice and rounding are
 * called directly on CommonUtils, while the cash keypad, store vouchers and set-meal choices are
 * driven on a live selling screen. Only the tests that sell create a host, through
 * sellFromTheStart, so the direct-call test runs with no server and the after-method stops a host
 * only when one was made. RetailSteps.forgetStatics runs each time, and the first test sets
 * CommonFileds.currentStore itself.
 */
package com.jalridor.pos.order;

import static com.jalridor.pos.order.RetailSteps.add;
import static com.jalridor.pos.order.RetailSteps.cart;
import static com.jalridor.pos.order.RetailSteps.choose;
import static com.jalridor.pos.order.RetailSteps.click;
import static com.jalridor.pos.order.RetailSteps.dialog;
import static com.jalridor.pos.order.RetailSteps.keys;
import static com.jalridor.pos.order.RetailSteps.orders;
import static com.jalridor.pos.order.RetailSteps.pay;
import static com.jalridor.pos.order.RetailSteps.row;
import static com.jalridor.pos.order.RetailSteps.sell;
import static com.jalridor.pos.order.RetailSteps.text;
import static com.jalridor.pos.order.RetailSteps.texts;
import static com.jalridor.pos.order.RetailSteps.toPay;
import static com.jalridor.pos.order.RetailSteps.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.bean.CustomerBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The pricing and payment rules that retail selling rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RetailRulesTest {

    private PosHost host;

    private OrderActivity sellFromTheStart() {
        RetailSteps.forgetStatics();
        host = new PosHost();
        return sell(host);
    }

    @After
    public void stopServer() {
        if (host != null) {
            host.stop();
        }
        RetailSteps.forgetStatics();
    }

    @Test
    public void memberPromotionAndShopPricesAndTheirRounding() {
        StoreBean store = new StoreBean();
        // With pos_member_rentprice at 1, a member (a CustomerBean holding a memberBean) gets 15
        // from (18, 15, 16) while a guest gets 16. A 0 in the third place gives the guest 18, and
        // a 0 in the second gives the member 16.
        store.pos_member_rentprice = 1;
        CommonFileds.currentStore = store;
        CustomerBean member = new CustomerBean();
        member.memberBean = new MemberResponse.MemberBean();
        CustomerBean guest = new CustomerBean();

        assertEquals(15.0, CommonUtils.getCurrentPrice(member, 18, 15, 16), 0);
        assertEquals(16.0, CommonUtils.getCurrentPrice(guest, 18, 15, 16), 0);
        assertEquals(18.0, CommonUtils.getCurrentPrice(guest, 18, 15, 0), 0);
        assertEquals(16.0, CommonUtils.getCurrentPrice(member, 18, 0, 16), 0);
        store.pos_member_rentprice = 0;
        // With the flag at 0, a member falls back to 18 when the third value is 0.
        assertEquals(18.0, CommonUtils.getCurrentPrice(member, 18, 15, 0), 0);

        // 0.125 rounds up to 0.13. 3 × 19.9, which is not exactly 59.7 as a double, still comes
        // out as 59.7.
        assertEquals(0.13, CommonUtils.getFormatNumber(0.125), 0);
        assertEquals(59.7, CommonUtils.getFormatNumber(3 * 19.9), 0);
        // doubleToString always gives two decimals, while doubleToString2 drops the trailing zero.
        assertEquals("12.50", CommonUtils.doubleToString(12.5));
        assertEquals("12.5", CommonUtils.doubleToString2(12.50));
        // getSS(1, 90.37) rounds to one place, giving 90.4, and getWeightFormat2 rounds 1.2345 to
        // three places.
        assertEquals(90.4, CommonUtils.getSS(1, 90.37), 0);
        assertEquals(1.235, CommonUtils.getWeightFormat2(1.2345), 0);
        // getPrettyNumber drops a leading zero and a trailing zero, but leaves a trailing point as
        // typed.
        assertEquals("12.5", CommonUtils.getPrettyNumber("012.50"));
        assertEquals("12.", CommonUtils.getPrettyNumber("12."));
    }

    @Test
    public void cashKeypadChangeAndTheAmountDue() {
        OrderActivity selling = sellFromTheStart();
        click(choose(selling), R.id.tv_method2);
        add(selling, "Croissant", "Egg Tart");
        toPay(selling);
        View pay = pay(selling);
        // Croissant 18 and egg tart 12 make 30 due.
        assertEquals("HK$30.00", text(pay, R.id.tv_should_pay));

        // two decimals at most: the third is not taken
        keys(selling, "1", "2", ".", "3", "4", "5");
        assertEquals("HK$12.34", text(pay, R.id.tv_charge_cash));
        // Change stays at 0.00 while the cash is below the amount due.
        assertEquals("HK$0.00", text(pay, R.id.tv_change));
        // a quick key adds to the whole part and keeps the decimals
        keys(selling, "+20");
        // 12.34 plus 20 is 32.34, which leaves 2.34 over the 30 due.
        assertEquals("HK$32.34", text(pay, R.id.tv_charge_cash));
        assertEquals("HK$2.34", text(pay, R.id.tv_change));
        // clearing starts again; a leading point becomes "0."
        keys(selling, "C", ".");
        assertEquals("HK$0.", text(pay, R.id.tv_charge_cash));
        assertEquals("HK$0.00", text(pay, R.id.tv_change));
        // the amount due taken as it is
        click(pay, R.id.ll_set_money);
        // The amount due appears without decimals. Paid as it is, the order records 30 handed over
        // and no change.
        assertEquals("HK$30", text(pay, R.id.tv_charge_cash));
        click(pay, R.id.tv_right);
        ShiftSteps.waitFor("the payment", () -> selling.currentBean.payFragment.isPaySuccess());
        ShopServer.Request order = orders(host).get(0);
        assertEquals(30.0, order.body.get("pos_charge").getAsDouble(), 0);
        assertEquals(0.0, order.body.get("pos_give_change").getAsDouble(), 0);
    }

    @Test
    public void vouchersTakeOffNoMoreThanTheGoodsAndGoWhenTheGoodsFallBelowThem() {
        OrderActivity selling = sellFromTheStart();
        View choose = choose(selling);
        click(choose, R.id.tv_method2);
        add(selling, "Croissant", "Egg Tart");

        // the store's HK$20 voucher ticked in the list of vouchers
        click(choose, R.id.ll_coupon);
        Dialog coupons = dialog();
        row(coupons.findViewById(R.id.lv_voucher), "HK$20 off（Welcome coupon）").performClick();
        coupons.findViewById(R.id.tv_complete).performClick();
        // The 20 off on 30 of goods leaves 10.
        assertEquals("Total：HK$10.00", total(selling));

        // the egg tart taken off: 18 of goods is less than the 20 taken off, so the voucher goes
        row(choose.findViewById(R.id.swipeRecyclerView), "Egg Tart").findViewById(R.id.view_goods).performClick();
        click(choose, R.id.tv_sub);
        // The str_tips36 dialog explains why the voucher is removed.
        assertTrue(texts(dialog()).contains(selling.str_tips36));
        dialog().dismiss();
        assertEquals("Total：HK$18.00", total(selling));
        assertFalse(cart(selling).toString().contains("Welcome coupon"));

        // chosen again it takes off only the 18 of goods, and with nothing left to pay the
        // order is made as soon as the payment opens
        click(choose, R.id.ll_coupon);
        // The coupons reference kept from the first opening is used again here.
        row(coupons.findViewById(R.id.lv_voucher), "HK$20 off（Welcome coupon）").performClick();
        coupons.findViewById(R.id.tv_complete).performClick();
        assertEquals("Total：HK$0.00", total(selling));
        toPay(selling);
        ShiftSteps.waitFor("the order", () -> selling.currentBean.payFragment.isPaySuccess());
        ShopServer.Request order = orders(host).get(0);
        assertEquals(0.0, order.body.get("pos_order_price").getAsDouble(), 0);
        // The voucher used only 18 of its 20, so the server leaves 2 on it and the order's
        // card_arr records 18.
        assertEquals(18.0, order.body.getAsJsonArray("card_arr").get(0).getAsJsonObject().get("use_price").getAsDouble(), 0);
        assertEquals(2.0, host.server.state.getAsJsonArray("vouchers").get(0).getAsJsonObject().get("leftmoney").getAsDouble(), 0);
    }

    @Test
    public void aSetMealNeedsItsLeastChoicesAndPricesWhatIsChosen() {
        OrderActivity selling = sellFromTheStart();
        View choose = choose(selling);
        add(selling, "Breakfast Set");
        View labels = choose.findViewById(R.id.recycleView_inner);
        // the default drink taken away: no drink is chosen
        row(labels, "Americano").performClick();
        click(choose, R.id.tv_meal_add);
        // The expected toast is str_meal_min with its number placeholder set to 1 and its text
        // placeholder set to Drink, showing that one drink is the least allowed. The refused set
        // adds nothing to the total.
        assertEquals(selling.str_meal_min.replace("" + CommonFileds.FLAG_INT, "1").replace(CommonFileds.FLAG_STRING, "Drink"),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Total：HK$0.00", total(selling));

        row(labels, "Orange Juice + 4").performClick();
        // Choosing the Pastry rule shows its options in the same label list, where the egg tart at
        // +2 is picked.
        row(choose.findViewById(R.id.listView_rule), "Pastry").performClick();
        row(labels, "Egg Tart + 2").performClick();
        click(choose, R.id.tv_meal_add);
        // 36 is the set with 4 for the juice and 2 for the tart added, so the set itself is 30.
        assertEquals("Total：HK$36.00", total(selling));
    }
}
