/*
 * Drives the checkout of table A1 on the dine screen, using a PosHost server and a network printer
 * from DineSteps; both are made fresh for each test and stopped after it. tableAtCheckout orders
 * one Beef Noodles, sends it to the kitchen and reopens the order. Where a voucher is used,
 * useVoucher runs before checkOut opens the bill. Payments are checked on the server's order
 * through DineSteps.order. Printed text is read from the offset the printer had before the action,
 * so only the new ticket is searched.
 */
package com.jalridor.pos.dine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.SimpleMsgShowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.NetworkPrinter;

/** Checkout of a table: the bill with its service charge, paying it, the receipt, the table freed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CheckoutJobTest {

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

    /** A table with served noodles, back on the ordering screen and on to checkout. */
    private DineActivity tableAtCheckout() {
        DineActivity dine = DineSteps.open(host, printer);
        DineSteps.openTable(dine, "A1", 2);
        DineSteps.order(dine, "Mains", "Beef Noodles");
        DineSteps.sendToKitchen(dine);
        DineSteps.openOrder(dine, "A1");
        return dine;
    }

    /** "Check out" once the screen takes taps again (a voucher reloads the cart first). */
    private static void checkOut(DineActivity dine) {
        DineSteps.ready(dine);
        DineSteps.click(dine, "Check out");
        DineSteps.waitFor("the bill", () -> DineSteps.visible(dine, "Amount due"));
    }

    /** The store's voucher of that name ticked and used on the bill, which then totals total. */
    private static void useVoucher(DineActivity dine, String voucher, String total) {
        DineSteps.click(dine, "Coupons");
        DineSteps.waitFor("the store's vouchers", () -> DineSteps.find(DineSteps.top(dine), voucher) != null);
        DineSteps.click(DineSteps.top(dine), voucher);
        DineSteps.click(DineSteps.top(dine), "Use the ticked vouchers");
        DineSteps.click(DineSteps.top(dine), "Use coupons");
        // The total on the ordering screen is how the test checks that the voucher was taken.
        DineSteps.waitFor("the voucher on the bill", () -> DineSteps.visible(dine, "Total：HK$" + total));
    }

    /** Types an amount on the split dialog's keypad, into the line chosen. */
    private static void type(Dialog split, String amount) {
        // Each character is a tap on the keypad key bearing that label, so the decimal point is
        // keyed as well.
        for (char c : amount.toCharArray()) {
            DineSteps.click(split.findViewById(R.id.rv_counter), String.valueOf(c));
        }
    }

    /** Chooses the line of that pay type in the split dialog (the row's backing view takes the tap). */
    private static void line(Dialog split, String payType) {
        // The label sits two levels inside its row, so its grandparent is the row whose item_view
        // gets the tap.
        View name = DineSteps.find(split.getWindow().getDecorView(), payType);
        ((View) name.getParent().getParent()).findViewById(R.id.item_view).performClick();
    }

    /**
     * Worked numbers: the 58.00 noodles plus a 5.80 service charge make 63.80, and the order's
     * total is 64. Paying 50 and 20 gives 70, which leaves 6.00 in change.
     */
    @Test
    public void cashPaysTheBillWithItsServiceChargePrintsTheReceiptAndFreesTheTable() {
        DineActivity dine = tableAtCheckout();
        checkOut(dine);
        assertTrue(DineSteps.visible(dine, "5.80"));
        // The printer's length before paying, so the receipt is read from that point on.
        int printed = printer.bytes().length;
        DineSteps.click(dine, "+50");
        DineSteps.click(dine, "+20");
        DineSteps.waitFor("the change", () -> DineSteps.visible(dine, "HK$6.00"));
        DineSteps.click(dine, "Pay and print");
        DineSteps.waitFor("the payment", () -> DineSteps.visible(dine, "A1 - 0001  Change: HK$6.00"));
        DineSteps.waitFor("the receipt", () -> printer.text().contains("Payment：Cash"));
        String receipt = printer.text().substring(printed);
        assertTrue(receipt, receipt.contains("Service charge                              5.80"));
        assertTrue(receipt, receipt.contains("Change                                      6.00"));
        JsonObject order = DineSteps.order(host, "A1");
        assertEquals(64, order.get("total_price").getAsDouble(), 0);
        assertEquals(5.8, order.get("service_charge_price").getAsDouble(), 0);
        assertEquals(70, order.get("pos_charge").getAsDouble(), 0);

        // Tapping pay-complete ends the checkout, and the table card returns to Free.
        DineSteps.shown(dine, R.id.tv_pay_complete).performClick();
        DineSteps.waitFor("A1 free", () -> DineSteps.cardTexts(dine, "A1").contains("Free"));
    }

    @Test
    public void aVoucherComesOffTheBillPaidWithACard() {
        DineActivity dine = tableAtCheckout();
        // The 20 voucher takes 64.00 down to 44.00.
        useVoucher(dine, "HK$20 off（Welcome coupon）", "44.00");
        checkOut(dine);
        assertTrue(DineSteps.visible(dine, "-20.00"));
        DineSteps.click(dine, "Visa");
        DineSteps.click(dine, "Confirm payment");
        DineSteps.waitFor("the payment", () -> DineSteps.order(host, "A1") != null);
        JsonObject order = DineSteps.order(host, "A1");
        assertEquals("Visa", order.get("pay_name").getAsString());
        assertEquals(44, order.get("total_price").getAsDouble(), 0);
        // The voucher's 20 is stored as order_discount, alongside the 44 total.
        assertEquals(20, order.get("order_discount").getAsDouble(), 0);
        DineSteps.waitFor("the end of the payment", () -> DineSteps.shown(dine, R.id.tv_pay_complete) != null);
        DineSteps.shown(dine, R.id.tv_pay_complete).performClick();
        DineSteps.waitFor("A1 free", () -> DineSteps.cardTexts(dine, "A1").contains("Free"));
    }

    @Test
    public void aPercentageVoucherTakesItsShareOffTheBill() {
        DineActivity dine = tableAtCheckout();
        // 10% of the noodles' 58.00 and their 5.80 service charge.
        useVoucher(dine, "10% off（Member day）", "57.00");
        checkOut(dine);
        DineSteps.click(dine, "Visa");
        DineSteps.click(dine, "Confirm payment");
        DineSteps.waitFor("the payment", () -> DineSteps.order(host, "A1") != null);
        // 6.38 is 10% of 63.80, and 63.80 less 6.38 is 57.42, which the order keeps as a total of
        // 57.
        assertEquals(6.38, DineSteps.order(host, "A1").get("order_discount").getAsDouble(), 0);
        assertEquals(57, DineSteps.order(host, "A1").get("total_price").getAsDouble(), 0);
    }

    @Test
    public void aQrPaymentIsAskedAfterUntilTheGuestHasPaid() {
        DineActivity dine = tableAtCheckout();
        checkOut(dine);
        DineSteps.click(dine, "PayMe");
        DineSteps.waitFor("the unpaid order", () -> DineSteps.order(host, "A1") != null);
        // Lets 7000 ms go by so the repeated pay requests can pile up.
        DineSteps.pass(7000);
        JsonObject order = DineSteps.order(host, "A1");
        assertTrue(host.server.received("pos_pay_request").size() >= 2);
        assertEquals(0, order.get("pay_status").getAsInt());
        assertTrue(DineSteps.cardTexts(dine, "A1").isEmpty());

        // The guest pays the code on a phone; the next question finds the order paid.
        DineSteps.post(host, "/estores/Home/PosApi/pos_payme_notify",
                "{\"order_sn\":\"" + order.get("order_sn").getAsString() + "\",\"amount\":64}");
        DineSteps.pass(4000);
        DineSteps.waitFor("the payment seen", () -> DineSteps.shown(dine, R.id.tv_pay_complete) != null);
        assertEquals(1, order.get("pay_status").getAsInt());
        DineSteps.shown(dine, R.id.tv_pay_complete).performClick();
        DineSteps.waitFor("A1 free", () -> DineSteps.cardTexts(dine, "A1").contains("Free"));
    }

    @Test
    public void aSplitThatAddsUpIsPaidThoughItsDoublesFallJustShortOfTheBill() {
        DineActivity dine = tableAtCheckout();
        checkOut(dine);
        DineSteps.click(dine, "Split payment");
        // The split dialog is found through its tv_cha view, but its lines load later, so the test
        // waits for the Octopus row.
        Dialog split = DineSteps.dialog("the split", R.id.tv_cha);
        DineSteps.waitFor("the split's lines", () -> DineSteps.find(split.getWindow().getDecorView(), "Octopus") != null);
        // 10.30 + 33.30 + 20.40 is the bill's 64.00, but 63.99999999999999 in doubles.
        type(split, "10.3");
        line(split, "Visa");
        type(split, "33.3");
        line(split, "Octopus");
        split.findViewById(R.id.tv_cha).performClick();
        split.findViewById(R.id.tv_sure).performClick();
        DineSteps.click(dine, "Confirm payment");
        DineSteps.waitFor("the payment", () -> DineSteps.order(host, "A1") != null);
        JsonObject order = DineSteps.order(host, "A1");
        assertEquals(64, order.get("total_price").getAsDouble(), 0);
        // pay_status 1 shows that the near-equal sum was taken as full payment.
        assertEquals(1, order.get("pay_status").getAsInt());
    }

    @Test
    public void aFixedVoucherPrintsItsAmountOnTheOrder() {
        DineActivity dine = tableAtCheckout();
        useVoucher(dine, "HK$20 off（Welcome coupon）", "44.00");
        DineSteps.ready(dine);
        int printed = printer.text().length();
        DineSteps.click(dine, "Print order");
        DineSteps.clickOnTop(dine, "OK");
        // GS V is the ESC/POS paper-cut command, so finding it after the old offset means the
        // whole ticket has been printed.
        DineSteps.waitFor("the order printed", () -> printer.text().indexOf("\u001dV", printed) >= 0);
        String ticket = printer.text().substring(printed);
        assertTrue(ticket, ticket.contains("-20.00") && !ticket.contains("-0.00"));
    }

    @Test
    public void tappingTheOrderPrintedMessageClosesItOnce() {
        DineActivity dine = DineSteps.open(host, printer);
        int[] closed = {0};
        SimpleMsgShowDialog message = new SimpleMsgShowDialog(dine, dine.tip_print_order_menu_over);
        message.setOnListener(() -> closed[0]++);
        message.showDialog();
        message.rootView.performClick();
        assertFalse(message.isShowing());
        assertEquals(1, closed[0]);
    }
}
