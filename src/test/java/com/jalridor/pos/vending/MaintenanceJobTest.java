/*
 * Robolectric tests of the vending machine's maintenance screens, run against the host's server.
 * Commands the app writes to the machine are awaited through a StringBuilder passed to
 * Kiosk.awaitCommand, and the machine's side is played with Kiosk.answer and Kiosk.tell. The
 * checks then read the server's vending_logs, its recorded requests and its state. The three paths
 * are the serial test screen reached from the office login, a card sale whose delivery fails and
 * is then shipped by hand, and a slave machine sent one JSON line over a socket on port 10888.
 * Teardown unplugs the kiosk, disconnects the NettyTcpServer and stops the host, in that order.
 */
package com.jalridor.pos.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.ManualshipmentMainActivity;
import com.jalridor.pos.vendingmachine.SlaveMachineActivity;
import com.jalridor.pos.vendingmachine.VendingMachineTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vendingnettyserver.netty.NettyTcpServer;

/** Machine maintenance: the serial test screen, manual shipment of a slot, the slave machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MaintenanceJobTest {

    /**
     * A new host for each test, stopped last in stop.
     */
    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stop() {
        Kiosk.unplug();
        // NettyTcpServer is reached through getInstance, so it outlives the test unless it is
        // disconnected here.
        NettyTcpServer.getInstance().disconnect();
        host.stop();
    }

    /** The machine's log as the stand-in received it. */
    private List<String> log() {
        // Holds both what the app sent and what the machine answered, in log order; the last check
        // of the serial test relies on both.
        List<String> texts = new ArrayList<>();
        for (JsonElement e : host.server.state.getAsJsonArray("vending_logs")) {
            texts.add(e.getAsJsonObject().get("responsetext").getAsString());
        }
        return texts;
    }

    @Test
    public void serialTestPollsTheMachineShipsASlotAndLogsEachCommand() {
        Activity office = host.login();
        office.findViewById(R.id.ll_title_user).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window view is the menu that the title click just opened.
        windows.get(windows.size() - 1).findViewById(R.id.ll_vending_test).performClick();
        Activity test = Kiosk.next(office).get();
        assertTrue(test instanceof VendingMachineTestActivity);
        StringBuilder written = new StringBuilder();
        // The test screen's first command must be (AOTT), sent before any slot is touched.
        Kiosk.awaitCommand(written, "(AOTT)");

        RecyclerView slots = test.findViewById(R.id.rv_goods);
        Kiosk.item(slots, "23").findViewById(R.id.myFrameLayout).performClick();
        // Before the machine has reported, a slot click is refused with a toast and no ship
        // command is awaited.
        assertEquals("出货柜不在空闲状态", ShadowToast.getTextOfLatestToast());
        Kiosk.answer("(AT:E:T00000)");
        // The second click on slot 23 comes only after this report is logged.
        PosHost.waitUntil("the idle report", () -> log().contains("(AT:E:T00000)"));
        Kiosk.item(slots, "23").findViewById(R.id.myFrameLayout).performClick();
        // Slot 23 ships with NUM:230 and this ID.
        Kiosk.awaitCommand(written, "(SHIP:0T|NUM:230|ID:11111112)");
        Kiosk.answer("(AT:A:T00010)");
        // A (CLEAR) command follows the report that ends the shipment.
        Kiosk.awaitCommand(written, "(CLEAR)");
        PosHost.waitUntil("each command logged", () -> log().containsAll(List.of("(AOTT)", "(SHIP:0T|NUM:230|ID:11111112)", "(AT:A:T00010)", "(CLEAR)")));
    }

    @Test
    public void aFailedDeliveryIsShippedByHandFromTheManualScreen() {
        Activity kiosk = Kiosk.open(host, Kiosk.KIOSK);
        ActivityController<? extends Activity> thanks = Kiosk.buyWithCard(kiosk, "Americano", "G0501");
        StringBuilder written = new StringBuilder();
        Kiosk.answer("(AT:E:T00000)");
        // Matched by prefix, because the ID of a sale's shipment is not fixed by this test.
        Kiosk.awaitCommand(written, "(SHIP:0T|NUM:110|ID:");
        // Answered with T00020 here, where the shipments that succeed answer T00010; the test
        // treats this delivery as failed.
        Kiosk.answer("(AT:A:T00020)");
        Kiosk.awaitCommand(written, "(CLEAR)");

        // After ten seconds the thank-you screen offers the manual screen, which lists the delivery.
        Kiosk.idle(Duration.ofSeconds(10));
        thanks.get().findViewById(R.id.tv_void).performClick();
        Kiosk.idle(Duration.ofMillis(10));
        // The thank-you activity is taken to the end of its lifecycle before the activity it
        // started is read.
        thanks.pause().stop().destroy();
        Activity manual = Kiosk.next(thanks.get()).get();
        assertTrue(manual instanceof ManualshipmentMainActivity);
        PosHost.waitUntil("the due delivery", () -> PosHost.texts(manual.findViewById(R.id.rv_goods_take_out)).contains("Americano"));

        // Cleared so that the first sale's ship command cannot satisfy the wait for the manual
        // one.
        written.setLength(0);
        Kiosk.answer("(AT:E:T00000)");
        Kiosk.awaitCommand(written, "(SHIP:0T|NUM:110|ID:");
        // Before shipping, the manual screen checks delivery 8001 with the server.
        assertEquals("8001", host.server.received("tangshi_vending_delivery_check").get(0).str("vending_delivery_id"));
        Kiosk.answer("(AT:A:T00010)");
        Kiosk.awaitCommand(written, "(CLEAR)");
        // Each poll idles five seconds, giving the app time to send its update.
        PosHost.waitUntil("the delivery reported", () -> {
            Kiosk.idle(Duration.ofSeconds(5));
            return !host.server.received("tangshi_vending_delivery_update").isEmpty();
        });
        // After the hand shipment, Kiosk.stock(host, 13, 1) must be 1 and the first member card's
        // balance exactly 12.0, with zero tolerance.
        assertEquals(1, Kiosk.stock(host, 13, 1));
        assertEquals(12.0, host.server.state.getAsJsonArray("vending_member_cards").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);
    }

    @Test
    public void slaveMachineShipsWhatItsMasterSendsOverTcp() throws Exception {
        // Opening in SLAVE mode starts SlaveMachineActivity and finishes the kiosk.
        Activity kiosk = Kiosk.open(host, Kiosk.SLAVE);
        Activity slave = Kiosk.next(kiosk).get();
        assertTrue(slave instanceof SlaveMachineActivity);
        assertTrue(kiosk.isFinishing());
        // Back asks for the password; it does not leave the slave screen.
        slave.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        slave.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(slave.isFinishing());
        // The test plays the master. The 15-second read timeout makes a missing reply fail
        // readLine instead of blocking.
        try (Socket master = new Socket("127.0.0.1", 10888)) {
            master.setSoTimeout(15000);
            BufferedReader replies = new BufferedReader(new InputStreamReader(master.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = master.getOutputStream();
            // One JSON object ended by a newline, which closes the message.
            out.write(("{\"vending_delivery_id\":8101,\"goods_id\":\"302\",\"goods_name\":\"Club Sandwich\",\"n1\":\"1\",\"n2\":\"1\","
                    + "\"pos_id\":14,\"qty\":1,\"vending_type\":\"auto\",\"vending_status\":\"wait_before\"}\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            PosHost.waitUntil("the slave's list", () -> slave.findViewById(R.id.ll_vending_show).getVisibility() == View.VISIBLE);
            // After showing its list, the slave's first reply is the line ACK.
            assertEquals("ACK", replies.readLine());

            StringBuilder written = new StringBuilder();
            Kiosk.answer("(AT:E:T00000)");
            // Awaits the ship command; written is reset only after the CLEAR below.
            Kiosk.awaitCommand(written, "(SHIP:0T|NUM:110|ID:");
            // Still shipping after a minute: the machine is cleared; its late report still counts.
            Kiosk.tell("(AT:A:T00000)");
            Kiosk.idle(Duration.ofSeconds(60));
            Kiosk.awaitCommand(written, "(CLEAR)");
            // Reset so that the wait after the late report needs a second (CLEAR).
            written.setLength(0);
            Kiosk.answer("(AT:A:T00010)");
            Kiosk.awaitCommand(written, "(CLEAR)");
            // The replies are read in order: begging first, then done with the delivery id that
            // was sent.
            assertEquals("begging", JsonParser.parseString(replies.readLine()).getAsJsonObject().get("vending_status").getAsString());
            JsonObject shipped = JsonParser.parseString(replies.readLine()).getAsJsonObject();
            assertEquals("done", shipped.get("vending_status").getAsString());
            assertEquals(8101, shipped.get("vending_delivery_id").getAsInt());
        }
        // The socket is closed by now, and the stock report still has to arrive.
        PosHost.waitUntil("the delivery reported", () -> {
            Kiosk.idle(Duration.ofSeconds(5));
            return !host.server.received("tangshi_vmps_stock").isEmpty();
        });
        // The id sent as the number 8101 is recorded as the string "8101".
        assertEquals("8101", host.server.received("tangshi_vmps_stock").get(0).str("vending_delivery_id"));
    }
}
