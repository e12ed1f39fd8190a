/*
 * Tests the kiosk's sale paths against a local shop server and a card payment terminal: approval
 * and delivery, a declined card, a refund after a failed delivery, a member card with too little,
 * an unreachable terminal, and Back during payment. Setup points the app's settings at the
 * terminal's port, opens the kiosk and waits for its first stock request. Each test then drives
 * the screens through Kiosk's helpers, feeds the machine's frames over the serial port, and checks
 * what the server and terminal received and the server's JSON state. Teardown unplugs the port
 * before closing the terminal and the server.
 */
package com.jalridor.pos.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.vendingmachine.ThxWelcomeActivity;
import com.jalridor.pos.vendingmachine.VendingPayActivity;
import com.jalridor.pos.vendingmachine.vendingdialog.A920ConnectFailDialog;
import com.jalridor.pos.vendingmachine.vendingdialog.VendPayFailDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import shopserver.PaymentTerminal;
import shopserver.ShopServer;

/** Kiosk payment and delivery: the order, the card terminal, the machine's delivery, the log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KioskPaymentJobTest {

    /**
     * Holds the server that records each request by path and keeps the JSON state (orders,
     * deliveries, slots) that the checks read.
     */
    private PosHost host;
    /**
     * A new terminal on its own port per test; its sale and void requests are read back, and its
     * response code can be set before a sale.
     */
    private PaymentTerminal terminal;
    private Activity kiosk;

    @Before
    public void openKiosk() throws IOException {
        host = new PosHost();
        terminal = new PaymentTerminal();
        // The terminal's address as the settings store it; the app links to it once per run.
        LocalPreference settings = LocalPreference.getInstance(RuntimeEnvironment.getApplication());
        settings.putString("gpap_ip", "127.0.0.1");
        settings.putString("gpap_port", String.valueOf(terminal.port()));
        // The client singleton outlives a test, so its held client is cleared so that this test
        // starts with none.
        GPAPTcpClient.getInstance().baseTCPClient = null;
        kiosk = Kiosk.open(host, Kiosk.KIOSK);
        kiosk.findViewById(R.id.tv_en).performClick();
        // Tests begin only after the kiosk has asked for the machine's sold-out goods.
        PosHost.waitUntil("the machine's stock", () -> !host.server.received("tangshi_get_sell_out_goods_vm").isEmpty());
    }

    @After
    public void stop() throws IOException {
        // The serial port belongs to the application and outlives the test, so it is closed here
        // before the terminal and the server.
        Kiosk.unplug();
        terminal.close();
        host.stop();
    }

    @Test
    public void cardPaymentThenTheMachineDeliversFromItsSlot() {
        Kiosk.buy(kiosk, "Americano", R.drawable.visa_master_icon);
        // The order screen counts only once the kiosk has started an activity with a component;
        // requests made to the system are passed over.
        PosHost.waitUntil("the order", () -> Kiosk.started(kiosk));
        Activity payScreen = Kiosk.next(kiosk).get();
        assertTrue(payScreen instanceof VendingPayActivity);

        // The terminal is asked for HK$28.00 on the order's number and approves.
        ShopServer.Request order = host.server.received("tangshi_vm_create_order").get(0);
        PosHost.waitUntil("the approval sent on", () -> !host.server.received("set_vm_order_pay_succes").isEmpty());
        JsonObject sale = terminal.received("sale").get(0);
        // The amount is in cents: HK$28.00 × 100 = 2800.
        assertEquals("2800", sale.getAsJsonObject("data").get("amt").getAsString());
        JsonObject paid = host.server.received("set_vm_order_pay_succes").get(0).body;
        // The terminal's reference and the order number the server receives for the approval must
        // match.
        assertEquals(sale.getAsJsonObject("data").get("ecrRef").getAsString(), paid.get("order_sn").getAsString());
        assertEquals("13", order.str("pos_id"));

        // Three seconds later the thank-you screen ships from slot 1-1 once the machine is idle.
        Kiosk.idle(Duration.ofSeconds(3));
        Activity thanks = Kiosk.next(payScreen).get();
        assertTrue(thanks instanceof ThxWelcomeActivity);
        // One buffer serves both waits below, so the second searches everything written since the
        // first began.
        StringBuilder written = new StringBuilder();
        Kiosk.answer("(AT:E:T00000)");
        Kiosk.awaitCommand(written, "(SHIP:0T|NUM:110|ID:");
        Kiosk.answer("(AT:A:T00010)");
        Kiosk.awaitCommand(written, "(CLEAR)");
        // Read after the clear is written, when the price line is expected to count one goods.
        assertTrue(((TextView) thanks.findViewById(R.id.tv_price)).getText().toString().startsWith("1goods"));
        Kiosk.answer("(AT:E:T00000)");

        // The kiosk reports the delivery (the slot holds one less) and the machine's log, and the
        // thank-you screen closes 3 s after the machine's report reaches it (from the port's thread).
        PosHost.waitUntil("the delivery reported", () -> {
            // Each poll moves the clock 5 s, which covers the screen's 3 s close delay and the
            // reporting calls.
            Kiosk.idle(Duration.ofSeconds(5));
            return !host.server.received("tangshi_vmps_stock").isEmpty() && !host.server.received("insert_vending_log").isEmpty()
                    && thanks.isFinishing();
        });
        // Slot 1-1 of POS 13 starts with two Americanos; one shipped leaves 1.
        assertEquals(1, Kiosk.stock(host, 13, 1));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.ll_goods_main).getVisibility());
    }

    /** The order of the kiosk's last sale in the stand-in. */
    private JsonObject lastOrder() {
        JsonArray orders = host.server.state.getAsJsonArray("vending_orders");
        // Reads the array's last entry, so at least one order must already exist or the call
        // throws.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    private String state(String key, int index) {
        return host.server.state.getAsJsonArray(key).get(index).getAsJsonObject().get("state").getAsString();
    }

    @Test
    public void aDeclinedCardCancelsTheOrderAndFreesItsSlot() {
        // Set before the sale so that the terminal's answer to it carries this code; the dialog is
        // then expected to read "Reason：Declined".
        terminal.rspCode = "51";
        Kiosk.buy(kiosk, "Americano", R.drawable.visa_master_icon);
        PosHost.waitUntil("the order", () -> Kiosk.started(kiosk));
        Activity payScreen = Kiosk.next(kiosk).get();
        PosHost.waitUntil("the refusal", () -> !terminal.received("sale").isEmpty() && ShadowDialog.getLatestDialog() instanceof VendPayFailDialog);
        PosHost.waitUntil("its reason", () -> PosHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Reason：Declined"));
        // While the failure dialog shows, the delivery is still held, not yet released.
        assertEquals("reserved", state("vending_deliveries", 0));

        // Ten seconds pass on the clock before the cancel request and the closing of the pay
        // screen are awaited.
        Kiosk.idle(Duration.ofSeconds(10));
        PosHost.waitUntil("the cancel answered and the pay screen closing", () -> !host.server.received("tangshi_vm_cancel").isEmpty() && payScreen.isFinishing());
        // The cancel names the same order as the last one stored, by its table flag.
        assertEquals(lastOrder().get("table_flag").getAsString(), host.server.received("tangshi_vm_cancel").get(0).str("table_flag"));
        assertEquals("cancelled", lastOrder().get("state").getAsString());
        assertEquals("cancelled", state("vending_deliveries", 0));
        assertTrue(host.server.received("set_vm_order_pay_succes").isEmpty());
    }

    @Test
    public void aFailedDeliveryIsRefundedAtTheTerminal() {
        Kiosk.buy(kiosk, "Americano", R.drawable.visa_master_icon);
        PosHost.waitUntil("the order", () -> Kiosk.started(kiosk));
        Activity payScreen = Kiosk.next(kiosk).get();
        PosHost.waitUntil("the approval sent on", () -> !host.server.received("set_vm_order_pay_succes").isEmpty());
        Kiosk.idle(Duration.ofSeconds(3));
        ActivityController<? extends Activity> thanks = Kiosk.next(payScreen);
        StringBuilder written = new StringBuilder();
        Kiosk.answer("(AT:E:T00000)");
        Kiosk.awaitCommand(written, "(SHIP:0T|NUM:110|ID:");
        // This report differs from the success test's (AT:A:T00010); the void path follows it.
        Kiosk.answer("(AT:A:T00020)");
        Kiosk.awaitCommand(written, "(CLEAR)");

        // The customer presses Void; on the manual screen Void again, with the last four digits of the slip.
        Kiosk.idle(Duration.ofSeconds(10));
        thanks.get().findViewById(R.id.tv_void).performClick();
        Kiosk.idle(Duration.ofMillis(10));
        // The thank-you screen is taken through its end before its started intent is read to open
        // the manual screen.
        thanks.pause().stop().destroy();
        Activity manual = Kiosk.next(thanks.get()).get();
        manual.findViewById(R.id.tv_void).performClick();
        String slip = lastOrder().get("table_flag_sn").getAsString();
        // Types the slip number's last four digits; for a slip ending 0123 the keys are 0 (its own
        // key), 1, 2 and 3.
        Kiosk.typePassword("the void password", slip.substring(slip.length() - 4));
        PosHost.waitUntil("the refund", () -> !host.server.received("tangshi_vm_tuihuo_submit").isEmpty());

        JsonObject sale = terminal.received("sale").get(0).getAsJsonObject("data");
        JsonObject voided = terminal.received("void").get(0).getAsJsonObject("data");
        // The void names the sale it reverses by the same reference.
        assertEquals(sale.get("ecrRef").getAsString(), voided.get("ecrRef").getAsString());
        assertEquals("000101", voided.get("traceNo").getAsString());
        assertEquals("退款成功", ((TextView) manual.findViewById(R.id.tv_gp_msg)).getText().toString());
        assertEquals("refunded", lastOrder().get("state").getAsString());
        assertEquals("refunded", state("vending_deliveries", 0));
        // The refund returns the unit, so the slot is back at its starting 2.
        assertEquals(2, Kiosk.stock(host, 13, 1));
    }

    @Test
    public void aMemberCardHoldingTooLittleIsRefused() {
        // The member card's balance is below the Club Sandwich's price, so the toast reports the
        // card's 40.0 and nothing further happens.
        Kiosk.buy(kiosk, "Club Sandwich", R.drawable.nfc_member);
        Dialog card = ShiftSteps.waitForDialog("the member card dialog", R.id.et_nfc_no);
        ((EditText) card.findViewById(R.id.et_nfc_no)).setText("G0501");
        card.findViewById(R.id.tv_confirm).performClick();
        PosHost.waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && PosHost.texts(ShadowToast.getLatestToast().getView()).contains("Card G0501 holds only 40.0"));
        // A refused card leaves no order on the server and starts no pay screen.
        assertTrue(host.server.state.getAsJsonArray("vending_orders").isEmpty());
        assertTrue(!Kiosk.started(kiosk));
    }

    @Test
    public void anUnreachableTerminalCancelsTheOrderAndOrdersAgainAfterFourSeconds() throws IOException {
        // Closed before the sale so that the app's connection to the saved port fails.
        terminal.close();
        Kiosk.buy(kiosk, "Americano", R.drawable.visa_master_icon);
        PosHost.waitUntil("the order", () -> Kiosk.started(kiosk));
        Activity payScreen = Kiosk.next(kiosk).get();
        PosHost.waitUntil("the cancel", () -> payScreen.isFinishing());
        assertEquals("cancelled", lastOrder().get("state").getAsString());
        // Found among all shown dialogs, since another may be the latest.
        Dialog failed = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof A920ConnectFailDialog).findFirst().get();
        assertTrue(failed.isShowing());
        assertTrue(((TextView) failed.findViewById(R.id.tv_pay_fail_reason)).getText().toString()
                .startsWith("A920 CONNECT TCP FAILED!  gp_ip:127.0.0.1  gp_port:" + terminal.port()));

        // After four more seconds the kiosk places the same order again and the failure dialog is
        // gone.
        Kiosk.idle(Duration.ofSeconds(4));
        PosHost.waitUntil("the order again", () -> host.server.received("tangshi_vm_create_order").size() == 2);
        assertTrue(!failed.isShowing());
    }

    @Test
    public void backDuringACardPaymentKeepsThePayScreenUntilTheTerminalAnswers() {
        Kiosk.buy(kiosk, "Americano", R.drawable.visa_master_icon);
        PosHost.waitUntil("the order", () -> Kiosk.started(kiosk));
        Activity payScreen = Kiosk.next(kiosk).get();
        // Back is pressed while the terminal has not yet answered; the screen is expected to stay
        // open even after the approval is sent on.
        payScreen.onBackPressed();
        PosHost.waitUntil("the approval sent on", () -> !host.server.received("set_vm_order_pay_succes").isEmpty());
        assertTrue(!payScreen.isFinishing());
    }
}
