package com.jalridor.pos.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.vendingmachine.ThxWelcomeActivity;
import com.jalridor.pos.vendingmachine.VendingPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;

import shopserver.ShopServer;

/** Kiosk payment and delivery: the order, the card terminal, the machine's delivery, the log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KioskPaymentJobTest {

    private PosHost host;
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
        GPAPTcpClient.getInstance().baseTCPClient = null;
        kiosk = Kiosk.open(host, Kiosk.KIOSK);
        kiosk.findViewById(R.id.tv_en).performClick();
        PosHost.waitUntil("the machine's stock", () -> !host.server.received("tangshi_get_sell_out_goods_vm").isEmpty());
    }

    @After
    public void stop() throws IOException {
        Kiosk.unplug();
        terminal.close();
        host.stop();
    }

    @Test
    public void cardPaymentThenTheMachineDeliversFromItsSlot() {
        Kiosk.buy(kiosk, "Americano", 2);
        PosHost.waitUntil("the order", () -> !host.server.received("tangshi_vm_create_order").isEmpty());
        Activity payScreen = Kiosk.next(kiosk).get();
        assertTrue(payScreen instanceof VendingPayActivity);

        // The terminal is asked for HK$28.00 on the order's number and approves.
        ShopServer.Request order = host.server.received("tangshi_vm_create_order").get(0);
        PosHost.waitUntil("the approval sent on", () -> !host.server.received("set_vm_order_pay_succes").isEmpty());
        JsonObject sale = terminal.received("sale").get(0);
        assertEquals("2800", sale.getAsJsonObject("data").get("amt").getAsString());
        JsonObject paid = host.server.received("set_vm_order_pay_succes").get(0).body;
        assertEquals(sale.getAsJsonObject("data").get("ecrRef").getAsString(), paid.get("order_sn").getAsString());
        assertEquals("13", order.str("pos_id"));

        // Three seconds later the thank-you screen ships from slot 1-1 once the machine is idle.
        Kiosk.idle(Duration.ofSeconds(3));
        Activity thanks = Kiosk.next(payScreen).get();
        assertTrue(thanks instanceof ThxWelcomeActivity);
        StringBuilder written = new StringBuilder();
        Kiosk.answer("(AT:E:T00000)");
        Kiosk.awaitCommand(written, "(SHIP:0T|NUM:110|ID:");
        Kiosk.answer("(AT:A:T00010)");
        Kiosk.awaitCommand(written, "(CLEAR)");
        assertTrue(((TextView) thanks.findViewById(R.id.tv_price)).getText().toString().startsWith("1goods"));
        Kiosk.answer("(AT:E:T00000)");

        // The kiosk reports the delivery (the slot holds one less) and the machine's log.
        PosHost.waitUntil("the delivery reported", () -> {
            Kiosk.idle(Duration.ofSeconds(5));
            return !host.server.received("tangshi_vmps_stock").isEmpty();
        });
        assertEquals(1, Kiosk.stock(host, 13, 1));
        assertTrue(host.server.received("insert_vending_log").size() > 0);
        assertTrue(thanks.isFinishing());
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.ll_goods_main).getVisibility());
    }
}
