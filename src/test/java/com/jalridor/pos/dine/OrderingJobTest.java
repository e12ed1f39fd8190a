/*
 * Two Robolectric tests drive table ordering on the dine-in POS against a PosHost server and a
 * NetworkPrinter. The first binds Const.TCP_PORT itself to collect what the POS sends the
 * kitchens. It edits a cart's count, flavour and price and removes a line. It then checks the
 * total, the kitchen message, the printed ticket and the server's record. The second moves one
 * line into another table's order, then moves a whole order to a free table, and checks the table
 * cards and the edit request.
 */
package com.jalridor.pos.dine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.mellaDor.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.NetworkPrinter;

/** Ordering for a table: goods, counts, flavours, prices, removing lines, and the kitchen ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OrderingJobTest {

    private PosHost host;
    private NetworkPrinter printer;
    /**
     * Only the first test creates this socket; it stays null in the second, hence the null check
     * on teardown.
     */
    private ServerSocket kitchens;

    @Before
    public void startServer() {
        host = new PosHost();
        printer = DineSteps.printer();
    }

    @After
    public void stopServer() throws Exception {
        host.stop();
        printer.stop();
        if (kitchens != null) {
            kitchens.close();
        }
    }

    @Test
    public void theEditedCartGoesToTheKitchenTicket() throws Exception {
        // The TCP port of the kitchens and the manager machine, on loopback where the seed puts
        // them, taken before this POS's own back office would listen there: what they are sent.
        List<String> sent = new CopyOnWriteArrayList<>();
        // Bound before DineSteps.open, so this socket, not the POS's own back office, holds the
        // port.
        kitchens = new ServerSocket(Const.TCP_PORT);
        // One thread accepts connections; each connection gets its own reader thread adding lines
        // to a CopyOnWriteArrayList, so the test thread can scan it while readers add. Closing the
        // socket on teardown makes accept throw, which ends the loop.
        new Thread(() -> {
            try {
                while (true) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(kitchens.accept().getInputStream(), StandardCharsets.UTF_8));
                    new Thread(() -> in.lines().forEach(sent::add)).start();
                }
            } catch (IOException e) {
                // closed after the test
            }
        }).start();
        DineActivity dine = DineSteps.open(host, printer);
        // The store's one manager machine, linked once however often the POS list was loaded.
        assertEquals(1, CommonFileds.managerMachineIps.size());
        DineSteps.openTable(dine, "A2", 2);
        DineSteps.order(dine, "Mains", "Beef Noodles");
        DineSteps.order(dine, "Bakery", "Croissant");
        RecyclerView cart = (RecyclerView) DineSteps.shown(dine, R.id.swipeRecyclerView);

        // Taps the first row's goods area, so the following "+" raises that line from one bowl to
        // two.
        cart.getChildAt(0).findViewById(R.id.view_goods).performClick();
        DineSteps.click(dine, "+");
        DineSteps.waitFor("two bowls", () -> DineSteps.visible(dine, "2.0 bowl"));

        // Opens the flavour editor of the first row; the picked flavour then shows as a remark on
        // the line.
        cart.getChildAt(0).findViewById(R.id.iv_edit_meal).performClick();
        DineSteps.waitFor("the flavours", () -> DineSteps.visible(dine, "Extra spicy"));
        DineSteps.click(dine, "Extra spicy");
        DineSteps.click(dine, "OK");
        DineSteps.waitFor("the flavour on the line", () -> DineSteps.visible(dine, "Remarks：Extra spicy"));

        // The price keypad opens as the top window; typing 5 and 0 sets 50 a bowl, and two bowls
        // give the HK$100.00 line.
        cart.getChildAt(0).findViewById(R.id.iv_change_price_falg).performClick();
        View price = DineSteps.top(dine);
        DineSteps.waitFor("the keypad", () -> DineSteps.find(price, "5") != null);
        DineSteps.click(price, "5");
        DineSteps.click(price, "0");
        DineSteps.click(price, "OK");
        DineSteps.waitFor("the new price", () -> DineSteps.visible(dine, "HK$100.00"));
        // Deletes the second row, the croissant, and confirms in the top window.
        cart.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        DineSteps.clickOnTop(dine, "OK");
        // The adapter's item count is checked, as the rows it binds can lag behind.
        DineSteps.waitFor("the croissant gone", () -> cart.getAdapter().getItemCount() == 1);
        // 2 x 50 and the 10% service charge.
        assertTrue(DineSteps.visible(dine, "Total：HK$110.00"));

        DineSteps.sendToKitchen(dine);
        // Messages to the kitchen end with "///printer///eatin"; waits until at least one has
        // arrived.
        DineSteps.waitFor("the kitchen ticket", () -> sent.stream().anyMatch(l -> l.endsWith("///printer///eatin")));
        String toKitchen = sent.stream().filter(l -> l.endsWith("///printer///eatin")).findFirst().get();
        // The message is the assertion's text, so a failure shows it whole.
        assertTrue(toKitchen, toKitchen.contains("\"goods_name\":\"Beef Noodles\"") && toKitchen.contains("\"print_pos_id_str\":\"21\""));
        assertTrue(toKitchen, !toKitchen.contains("Croissant"));
        // GS V is the ESC/POS paper cut command, so the ticket is complete once it is printed.
        DineSteps.waitFor("the order ticket to its paper cut", () -> printer.text().contains("\u001dV"));
        String ticket = printer.text();
        assertTrue(ticket, ticket.contains("Table: A2"));
        assertTrue(ticket, ticket.contains("Beef Noodles") && ticket.contains("Extra spicy"));
        assertTrue(ticket, !ticket.contains("Croissant"));
        JsonArray lines = DineSteps.record(host, "A2").getAsJsonArray("lines");
        // The server's record holds only the noodle line at the edited total of 100.
        assertEquals(1, lines.size());
        JsonObject line = lines.get(0).getAsJsonObject();
        assertEquals(100.0, line.get("total_price").getAsDouble(), 0);
        assertEquals(1, line.get("cartstatus_id").getAsInt());
    }

    @Test
    public void aLineMovesToAnotherTablesOrderAndAWholeOrderToAnotherTable() {
        DineActivity dine = DineSteps.open(host, printer);
        // A2 gets its own order first, so that there is another table's order to move a line into.
        DineSteps.openTable(dine, "A2", 1);
        DineSteps.order(dine, "Mains", "Club Sandwich");
        DineSteps.sendToKitchen(dine);
        DineSteps.openTable(dine, "A1", 2);
        DineSteps.order(dine, "Mains", "Beef Noodles");
        DineSteps.order(dine, "Bakery", "Croissant");
        DineSteps.sendToKitchen(dine);

        DineSteps.openOrder(dine, "A1");
        RecyclerView cart = (RecyclerView) DineSteps.shown(dine, R.id.swipeRecyclerView);
        DineSteps.waitFor("the cart", () -> cart.getChildCount() == 2);
        // The second row is the croissant; its split button lists the other orders, and A2's is
        // chosen and confirmed twice.
        cart.getChildAt(1).findViewById(R.id.btn_split).performClick();
        DineSteps.waitFor("the orders to move to", () -> DineSteps.find(DineSteps.top(dine), "A2") != null);
        DineSteps.click(DineSteps.top(dine), "A2");
        DineSteps.click(DineSteps.top(dine), "OK");
        DineSteps.clickOnTop(dine, "OK");
        DineSteps.waitFor("the croissant moved", () -> cart.getAdapter().getItemCount() == 1);
        DineSteps.click(dine, "Close");
        // Back on the tables, the cards show each table's new total after the move.
        DineSteps.waitFor("A2 with the croissant", () -> DineSteps.cardTexts(dine, "A2").contains("HK$77.00"));
        assertTrue(DineSteps.cardTexts(dine, "A1").contains("HK$64.00"));

        DineSteps.tapCard(dine, "A1");
        Dialog table = DineSteps.dialog("the table dialog", R.id.rv_record_s);
        RecyclerView orders = table.findViewById(R.id.rv_record_s);
        DineSteps.waitFor("the order", () -> orders.getChildCount() > 0);
        orders.getChildAt(0).findViewById(R.id.ll_edit).performClick();
        DineSteps.click(DineSteps.top(dine), "Change table");
        // Change table opens a further screen, taken from PosHost.next, where the free tables are
        // listed.
        Activity change = PosHost.next(dine);
        DineSteps.waitFor("the free tables", () -> DineSteps.visible(change, "A3"));
        DineSteps.click(change, "A3");
        DineSteps.clickOnTop(change, "OK");
        // The change screen finishes once the move is done.
        DineSteps.waitFor("the move", change::isFinishing);
        DineSteps.waitFor("A3 taken", () -> DineSteps.cardTexts(dine, "A3").contains("HK$64.00"));
        assertTrue(DineSteps.cardTexts(dine, "A1").contains("Free"));
        // The first edit request carries table_id 3 for the move to A3.
        assertEquals(3, host.server.received("tangshi_edit_table_2").get(0).body.get("table_id").getAsInt());
    }
}
