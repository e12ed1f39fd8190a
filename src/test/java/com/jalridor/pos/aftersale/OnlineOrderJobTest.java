/*
 * Tests that online orders are printed once when they first appear and again only on demand, with
 * a network printer set before login. Tickets are counted both as /set_print_record calls the
 * server received and as paper-cut sequences in the printer's text. One order is printed on the
 * first load, a copy added to the server's state is picked up by the next poll, brought on by
 * advancing the main looper, and a row's print button reprints.
 */
package com.jalridor.pos.aftersale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import shopserver.NetworkPrinter;

/** Online orders: listed and polled, each new one printed once, any one printed again on demand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OnlineOrderJobTest {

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
    public void newOnlineOrdersPrintOnceAndAnyPrintsAgainOnDemand() {
        NetworkPrinter printer = AfterSaleSteps.printer();
        ManageActivity office = (ManageActivity) host.login();
        AfterSaleSteps.menu(office, R.string.str_order_online);
        View screen = office.manageFragment.orderOnlineFragment.getView();
        ShiftSteps.row(screen, R.id.recyclerView, "HCW2612070001");
        // Exactly one ticket on the first load; the copy made below gets print_count 0 so that it
        // too counts as not yet printed.
        ShiftSteps.waitFor("the new order's ticket", () -> host.server.received("/set_print_record").size() == 1);

        // a customer orders online; the next poll, a minute later, brings it
        JsonObject order = host.server.state.getAsJsonObject("aftersale").getAsJsonArray("online_orders").get(1).getAsJsonObject().deepCopy();
        // The copy gets a new id and number, and its first goods is renamed so its ticket can be
        // told apart in the printer's text.
        order.addProperty("storeorder_id", "5003");
        order.addProperty("parent_order_sn", "HCW2612070003");
        order.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("goods_name", "Croissant");
        order.addProperty("print_count", 0);
        host.server.state.getAsJsonObject("aftersale").getAsJsonArray("online_orders").add(order);
        // Advancing the main looper's clock by 61 seconds passes the one-minute poll without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ShiftSteps.waitFor("the second ticket", () -> host.server.received("/set_print_record").size() == 2);

        ShiftSteps.row(screen, R.id.recyclerView, "HCW2612070001").findViewById(R.id.tv_print).performClick();
        // Waiting on the third cut as well as the third record, so the printer's text is complete
        // before it is counted.
        ShiftSteps.waitFor("the reprint to its paper cut", () -> host.server.received("/set_print_record").size() == 3
                && count(printer.text(), "\u001dV") == 3);

        String tickets = printer.text();
        // Each name followed by a newline is counted as a whole line, and each appears on exactly
        // one of the three tickets.
        assertEquals(1, count(tickets, "Egg Tart\n"));
        assertEquals(1, count(tickets, "Croissant\n"));
        assertEquals(1, count(tickets, "Latte\n"));
        // Two list fetches: the first load and the single poll.
        assertEquals(2, host.server.received("/get_dai_list").size());
    }

    private static int count(String text, String part) {
        // The limit of -1 keeps trailing empty strings, so pieces minus one counts every
        // occurrence, one at the very end included: "a\nb\n" split on "\n" gives "a", "b", "" and
        // so 2; part is read as a regular expression.
        return text.split(part, -1).length - 1;
    }
}
