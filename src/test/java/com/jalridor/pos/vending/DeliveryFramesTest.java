package com.jalridor.pos.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.jalridor.pos.PosHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The machine's frames during a delivery, as the thank-you screen answers them: a busy machine is
 * polled, an offline one set online, a report with no shipment cleared, a failed shipment shipped
 * again at the next idle report in the reported box type, and only a finished one counted; an
 * order of several units ships one unit per idle report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DeliveryFramesTest {

    private final StringBuilder written = new StringBuilder();
    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stop() {
        Kiosk.unplug();
        host.stop();
    }

    /** The machine sends a frame; returns what the app wrote until it wrote the command expected. */
    private String exchange(String frame, String command) {
        written.setLength(0);
        Kiosk.answer(frame);
        return Kiosk.awaitCommand(written, command);
    }

    @Test
    public void failedShipmentsAreShippedAgainAndOnlyAFinishedOneIsCounted() {
        Activity kiosk = Kiosk.open(host, Kiosk.KIOSK);
        Activity thanks = Kiosk.buyWithCard(kiosk, "Americano", "G0501").get();
        exchange("(NACK)", "(POLL)");
        exchange("(AT:0:T00000)", "(ONLINE)");
        exchange("(AT:A:T00010)", "(CLEAR)");
        exchange("(AT:E:T00000)", "(SHIP:0T|NUM:110|ID:");
        exchange("(AT:A:T00020)", "(CLEAR)");
        exchange("(AT:E:X00000)", "(SHIP:0X|NUM:110|ID:");
        exchange("(AT:A:X00010)", "(CLEAR)");
        exchange("(AT:E:X00000)", "(SHIP:0X|NUM:110|ID:");
        exchange("(AT:A:X00011)", "(CLEAR)");
        assertEquals("pending", host.server.state.getAsJsonArray("vending_deliveries").get(0).getAsJsonObject().get("state").getAsString());

        // Idle again with nothing left to ship: the screen leaves, and the kiosk reports the delivery.
        written.setLength(0);
        Kiosk.answer("(AT:E:X00000)");
        PosHost.waitUntil("the screen to leave", () -> {
            Kiosk.idle(Duration.ofMillis(500));
            return thanks.isFinishing();
        });
        written.append(new String(Kiosk.machine().takeSent()));
        assertFalse(written.toString().contains("SHIP"));
        PosHost.waitUntil("the delivery reported", () -> {
            Kiosk.idle(Duration.ofSeconds(5));
            return !host.server.received("tangshi_vmps_stock").isEmpty();
        });
        assertEquals("delivered", host.server.state.getAsJsonArray("vending_deliveries").get(0).getAsJsonObject().get("state").getAsString());
        assertEquals(1, Kiosk.stock(host, 13, 1));
    }

    @Test
    public void eachIdleReportShipsOneUnitOfAMealSetTillAllAreDelivered() {
        Activity kiosk = Kiosk.open(host, Kiosk.KIOSK);
        Activity thanks = Kiosk.buyWithCard(kiosk, "Breakfast Set", "G0501").get();
        for (String slot : new String[]{"NUM:110", "NUM:120"}) {
            String sent = exchange("(AT:E:T00000)", "(SHIP:0T|" + slot);
            assertEquals(sent, sent.indexOf("(SHIP"), sent.lastIndexOf("(SHIP"));
            exchange("(AT:A:T00010)", "(CLEAR)");
        }
        Kiosk.answer("(AT:E:T00000)");
        PosHost.waitUntil("the screen to leave", () -> {
            Kiosk.idle(Duration.ofMillis(500));
            return thanks.isFinishing();
        });
        // The kiosk reports its deliveries one at a time, the Americano's first.
        PosHost.waitUntil("the croissant's delivery reported", () -> {
            Kiosk.idle(Duration.ofSeconds(5));
            return Kiosk.stock(host, 13, 2) == 2;
        });
        assertEquals(1, Kiosk.stock(host, 13, 1));
    }
}
