/*
 * Robolectric tests of QR ordering on the dine-in screen. Each test gets its own PosHost and
 * NetworkPrinter before it runs and stops both afterwards. The tests press views through the
 * DineSteps helpers and poll with waitFor until the screen, the printer's received text or the
 * host's server data reaches the expected state, then assert on that data. One test prints the
 * codes of two chosen tables. One posts two guest orders over HTTP, then accepts one and refuses
 * the other. One sets a preference so that an order's code prints by itself.
 */
package com.jalridor.pos.dine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.LocalPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopserver.NetworkPrinter;

/** QR ordering at the tables: the tables' codes printed, guests' orders checked and confirmed or refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class QrOrderJobTest {

    private PosHost host;
    private NetworkPrinter printer;

    /**
     * Runs before each test, so every test starts with a new host and printer rather than sharing
     * them.
     */
    @Before
    public void startServer() {
        host = new PosHost();
        printer = DineSteps.printer();
    }

    @After
    public void stopServer() throws Exception {
        // Runs even when a test fails, so the host and the printer's port are released before the
        // next test starts.
        host.stop();
        printer.stop();
    }

    @Test
    public void theTablesQrCodesArePrinted() {
        DineActivity dine = DineSteps.open(host, printer);
        dine.findViewById(R.id.ll_bar_diningQR).performClick();
        Activity qr = PosHost.next(dine);
        // The switches below can only be pressed once A1 is listed, so the test waits for the
        // table list to load first.
        DineSteps.waitFor("the tables", () -> DineSteps.visible(qr, "A1"));
        DineSteps.card(qr, "A1").findViewById(R.id.switch_waitcall).performClick();
        DineSteps.card(qr, "A2").findViewById(R.id.switch_waitcall).performClick();
        DineSteps.pass(500);
        DineSteps.click(qr, "Print");
        // Both conditions are required: the top window shows 2 of 2 done, and the printer text has
        // A2's label followed by the ESC/POS GS V paper cut. This means the second code has been
        // printed in full before the assertions read the text.
        DineSteps.waitFor("both printed", () -> DineSteps.find(DineSteps.top(qr), "2 / 2") != null
                && printer.text().matches("(?s).*Main Hall - A2.*\u001dV.*"));
        String codes = printer.text();
        // Each table's code carries its table id in the path, so A1 gives /qrorder/table/1 and A2
        // gives /qrorder/table/2.
        assertTrue(codes, codes.contains("Main Hall - A1") && codes.contains("/qrorder/table/1"));
        assertTrue(codes, codes.contains("/qrorder/table/2"));
    }

    @Test
    public void guestsQrOrdersAreCheckedThenConfirmedOrRefused() {
        // The %d is the table_id. Formatting it with 1 and then 2 gives one order for each of two
        // tables, each with one goods 301 and a bank transfer receipt image.
        String order = "{\"table_id\":%d,\"people\":2,\"list\":[{\"goods_id\":301,\"goods_qty\":1}],\"pay_name\":\"Bank transfer\",\"img\":\"receipt.jpg\"}";
        // The orders are posted before the dining screen opens, so the badge counts both of them
        // on its first load.
        DineSteps.post(host, "/qrorder/submit", String.format(order, 1));
        DineSteps.post(host, "/qrorder/submit", String.format(order, 2));
        DineActivity dine = DineSteps.open(host, printer);
        TextView badge = dine.findViewById(R.id.tv_confirmed_count);
        DineSteps.waitFor("the new orders counted", () -> badge.isShown() && badge.getText().toString().equals("2"));

        dine.findViewById(R.id.re_confirmed).performClick();
        // There is one Confirm button per order awaiting a check, so a count of 2 means both
        // posted orders are listed.
        DineSteps.waitFor("the orders to check", () -> DineSteps.count(DineSteps.top(dine), "Confirm") == 2);
        DineSteps.click(DineSteps.top(dine), "Confirm");
        // clickOnTop presses the button in the payment dialog that opened over the list, which
        // accepts the first order.
        DineSteps.clickOnTop(dine, "Accept payment");
        DineSteps.waitFor("one left to check", () -> DineSteps.count(DineSteps.top(dine), "Confirm") == 1);
        DineSteps.click(DineSteps.top(dine), "Confirm");
        DineSteps.clickOnTop(dine, "Refuse payment");
        // The payment dialog (and a wait dialog over it) stays on top until the refusal is answered.
        DineSteps.waitFor("none left to check", () -> DineSteps.find(DineSteps.top(dine), "Orders to confirm") != null
                && DineSteps.count(DineSteps.top(dine), "Confirm") == 0);

        // The accepted order keeps the payment name the guest sent, and its total is 64.
        JsonObject paid = DineSteps.order(host, "A1");
        assertEquals("Bank transfer", paid.get("pay_name").getAsString());
        assertEquals(64, paid.get("total_price").getAsDouble(), 0);
        // The refusal reaches the server, where A2's record carries status 5, and the Refused tab
        // then lists the order as A2: 0002.
        assertEquals(5, DineSteps.record(host, "A2").get("status").getAsInt());
        DineSteps.click(DineSteps.top(dine), "Refused");
        DineSteps.waitFor("the refused order", () -> DineSteps.find(DineSteps.top(dine), "A2: 0002") != null);
    }

    @Test
    public void anOrdersQrCodePrintsByItselfWhenSoSetAndItsDialogCloses() {
        // The preference is written before the screen opens, so the dining screen reads it when it
        // opens.
        LocalPreference.getInstance(RuntimeEnvironment.getApplication()).putBoolean("auto_print_tableflag_qr", true);
        DineActivity dine = DineSteps.open(host, printer);
        DineSteps.openTable(dine, "A1", 2);
        DineSteps.click(dine, "Close");
        DineSteps.waitFor("the tables", () -> DineSteps.card(dine, "A1") != null);
        DineSteps.tableDialog(dine, "A1").findViewById(R.id.ll_printQr).performClick();
        // The order's code includes table_flag_sn=, so seeing that text on the printer shows the
        // code was printed without any Print press.
        DineSteps.waitFor("the order's code printed", () -> printer.text().contains("table_flag_sn="));
        DineSteps.waitFor("the code's dialog closed", () -> !dine.dineFragment.qrDialog.isShowing());
    }
}
