/*
 * Covers the shift list, a closed shift's statement, and closing an open shift, checking the
 * screens, the server's requests and state, and the text a network printer receives. start creates
 * a fresh PosHost and a NetworkPrinter and writes the printer's local address into the app's
 * settings before any test logs in; stop shuts the printer and then the host. Statement figures
 * are compared as ordered runs of texts through shows, so each label must come directly before its
 * values. Closed-shift tests use the seeded shift 501, and the refusal test seeds an open shift
 * 502 before login.
 */
package com.jalridor.pos.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.bean.StatusBean;
import com.jalridor.pos.order.OrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopserver.NetworkPrinter;

/** The shifts job: the shift list, one shift's statement, closing a shift and its printout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ShiftsJobTest {

    private PosHost host;
    /**
     * Listens on the local port that start writes into the session settings, and text() returns
     * what the app has printed to it.
     */
    private NetworkPrinter printer;

    @Before
    public void start() throws IOException {
        host = new PosHost();
        printer = new NetworkPrinter();
        // The receipt printer settings pointed at the printer stand-in.
        Context app = RuntimeEnvironment.getApplication();
        // The connect type and the front address must be stored before login, because the tests
        // print without ever opening the settings screen.
        LocalPreference.getInstance(app).putString("printer_connect_type", "1");
        SessionManager.getInstance(app).putSessionInfoSettings("front_ip", "127.0.0.1");
        SessionManager.getInstance(app).putSessionInfoSettings("front_port", "" + printer.port());
    }

    @After
    public void stop() throws IOException {
        printer.stop();
        host.stop();
    }

    private static boolean shows(List<String> texts, String... row) {
        // True when the row's values appear one after another, in order, somewhere in texts;
        // shows(seen, "Cash", "2", "64.00") fails if any other text comes between them.
        return Collections.indexOfSubList(texts, Arrays.asList(row)) >= 0;
    }

    /** The shift list's row of the given shift, once the list shows it. */
    private static View shiftRow(ManageActivity office, int shiftId) {
        View[] row = new View[1];
        ShiftSteps.waitFor("shift " + shiftId + " in the list", () -> {
            // The list is looked up on every pass because it can be rebuilt while the looper runs.
            ViewGroup list = office.manageFragment.fragmentConversation.getView().findViewById(R.id.recyclerView);
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                // A row matches when its name ends with "/ " followed by the shift id, for example
                // "/ 501"; if several rows match, the last one is kept.
                if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().endsWith("/ " + shiftId)) {
                    row[0] = v;
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void aClosedShiftsStatementTotalsItsOrdersAndPrints() {
        ManageActivity office = (ManageActivity) host.login();
        ShiftSteps.menu(office, R.string.str_conversation_list);
        View row = shiftRow(office, 501);
        // Shift 501 is the seeded closed shift, so its status shows the closed text.
        assertEquals(office.getString(R.string.str_closed), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        row.findViewById(R.id.tv_see).performClick();

        View statement = office.manageFragment.fragmentConversation.getView().findViewById(R.id.conversation);
        // The statement loads after the click, so the wait is for the total sales figure to appear
        // anywhere in it.
        ShiftSteps.waitFor("the statement", () -> PosHost.texts(statement).contains("198.00"));
        List<String> seen = PosHost.texts(statement);
        assertTrue(shows(seen, office.getString(R.string.str_start_cash), "500.00"));
        assertTrue(shows(seen, office.getString(R.string.str_cash_surplus), "264.00"));
        assertTrue(shows(seen, office.getString(R.string.str_total_sales), "198.00"));
        assertTrue(shows(seen, office.getString(R.string.str_tuikuan_money), "18.00"));
        // Turnover 170.00 is total sales 198.00 less refunds 18.00 and less the discount 10.00;
        // the order type rows (64 + 106) and the pay type rows (64 + 106) each add up to the same
        // 170.
        assertTrue(shows(seen, office.getString(R.string.str_turnover), "170.00"));
        assertTrue(shows(seen, office.getString(R.string.str_discounted_price), "10.00"));
        assertTrue(shows(seen, "Take away", "2", "64.00"));
        assertTrue(shows(seen, "Dine in", "1", "106.00"));
        assertTrue(shows(seen, "Cash", "2", "64.00"));
        assertTrue(shows(seen, "Visa", "1", "106.00"));

        office.findViewById(R.id.tv_print).performClick();
        Dialog print = ShiftSteps.waitForDialog("the statement to print", R.id.tv_statement);
        ShiftSteps.waitFor("the statement to load", () -> PosHost.texts(print.getWindow().getDecorView()).contains("198.00"));
        print.findViewById(R.id.tv_print).performClick();
        // The wait is for the sequence that its label calls the paper cut, so the statement's text
        // has reached the printer before it is searched.
        ShiftSteps.waitFor("the printout to the paper cut", () -> printer.text().contains("\u001dV"));
        assertTrue(printer.text().contains("198.00"));
    }

    @Test
    public void closingAShiftTakesTheCashOutAndPrintsTheStatement() {
        // A float of 100 goes on top of the 264 already in the drawer from shift 501.
        OrderActivity selling = (OrderActivity) ShiftSteps.openShift(host, ShiftSteps.RETAIL_POS, "100");
        // A croissant (HK$18) sold for cash goes into the drawer.
        ShiftSteps.sellForCash(selling, "Croissant");
        // The selling screen was started from the back office, and that activity is reached
        // through the shared field.
        ManageActivity office = CommonFileds.manageActivity;
        // Back in the back office, the POS list refreshed shows the shift open.
        CommonFileds.posFragment.getView().findViewById(R.id.tv_update).performClick();
        ShiftSteps.waitFor("the POS open", () -> ShiftSteps.card(office, ShiftSteps.RETAIL_POS).findViewById(R.id.tv_close).getVisibility() == View.VISIBLE);
        ShiftSteps.card(office, ShiftSteps.RETAIL_POS).findViewById(R.id.tv_close).performClick();
        Dialog close = ShiftSteps.waitForDialog("the closing statement", R.id.tv_withdrawal_msg);
        EditText out = close.findViewById(R.id.et_money);
        // 382.00 is the 264 in the drawer plus the 100 float plus the 18 croissant; the dialog
        // fills this in after loading, which is why the test waits for it.
        ShiftSteps.waitFor("the drawer's cash", () -> "382.00".equals(out.getText().toString()));
        // the croissant counts in the statement's sales, as taken away and paid in cash
        List<String> seen = PosHost.texts(close.getWindow().getDecorView());
        assertTrue(seen.toString(), shows(seen, office.getString(R.string.str_total_sales), "18.00"));
        // The take-away and cash rows each show a count of 1, a 0.00 column and then 18.00.
        assertTrue(shows(seen, "Take away", "1", "0.00", "18.00"));
        assertTrue(shows(seen, "Cash", "1", "0.00", "18.00"));
        // Taking out 300 of the 382 leaves 82, which both the server's cash_sum and the printout
        // must show.
        out.setText("300");
        // Only the print button is pressed, yet the close request is checked afterwards, so this
        // button both closes the shift and prints its statement.
        close.findViewById(R.id.tv_print).performClick();
        ShiftSteps.waitFor("the printout to the paper cut", () -> printer.text().contains("\u001dV"));

        assertEquals(300.0, host.server.received("/close_retail_pos_history").get(0).body.get("price").getAsDouble(), 0);
        JsonObject pos = host.server.state.getAsJsonArray("pos").get(0).getAsJsonObject();
        // After the close, the server's POS record holds history_status 2 and 82 in its drawer.
        assertEquals(2, pos.get("history_status").getAsInt());
        assertEquals(82.0, pos.get("cash_sum").getAsDouble(), 0);
        String printed = printer.text();
        // The printed label must be followed by one or more spaces and then the amount; (?s) lets
        // .* span the printout's line breaks.
        assertTrue(printed.matches("(?s).*" + office.getString(R.string.str_tixian_cash) + " +300\\.00.*"));
        assertTrue(printed.matches("(?s).*" + office.getString(R.string.str_cash_surplus) + " +82\\.00.*"));
    }

    /** Chooses a state in the shift list's state filter and searches. */
    private static void searchState(ManageActivity office, int stateText) {
        View shifts = office.manageFragment.fragmentConversation.getView();
        // tv_middle opens the state filter as a popup window, which is read through the
        // application shadow.
        shifts.findViewById(R.id.tv_middle).performClick();
        ListView states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        for (int i = 0; i < states.getCount(); i++) {
            // States are matched by comparing each adapter item's name with the wanted string, and
            // only a matching entry is clicked before the search.
            if (office.getString(stateText).equals(((StatusBean) states.getAdapter().getItem(i)).name)) {
                states.performItemClick(states.getChildAt(i), i, i);
            }
        }
        shifts.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void theShiftListFiltersByState() {
        ManageActivity office = (ManageActivity) host.login();
        ShiftSteps.menu(office, R.string.str_conversation_list);
        // Waiting for shift 501 means the first list request has been answered before filtering,
        // so the search's request is the second one recorded.
        shiftRow(office, 501);

        searchState(office, R.string.str_ing);
        TextView prompt = office.manageFragment.fragmentConversation.getView().findViewById(R.id.tv_prompt);
        ShiftSteps.waitFor("no open shift", () -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(office.getString(R.string.str_no_data), prompt.getText().toString());
        // The second list request, the one made by the search, sends isactive 0 for the
        // in-progress filter.
        assertEquals(0, host.server.received("/pos_history_listMore").get(1).body.get("isactive").getAsInt());

        searchState(office, R.string.str_closed);
        assertEquals(View.VISIBLE, shiftRow(office, 501).getVisibility());
    }

    @Test
    public void takingOutMoreThanTheDrawerHoldsIsRefused() {
        // The Front Counter's shift 502 is open with HK$80 in the drawer: HK$98 less a croissant's HK$18 refunded in cash.
        JsonObject pos = host.server.state.getAsJsonArray("pos").get(0).getAsJsonObject();
        pos.addProperty("history_status", 1);
        pos.addProperty("pos_history_id", 502);
        // The POS record holds 98, while the dialog is expected to show 80, because the 18 refund
        // counts against the drawer.
        pos.addProperty("cash_sum", 98);
        // The third seeded order is copied under a new id and moved into shift 502.
        JsonObject refunded = host.server.state.getAsJsonArray("orders").get(2).getAsJsonObject().deepCopy();
        refunded.addProperty("storeorder_id", 9010);
        refunded.addProperty("pos_history_id", 502);
        host.server.state.getAsJsonArray("orders").add(refunded);
        JsonObject shift = host.server.state.getAsJsonArray("pos_histories").get(0).getAsJsonObject().deepCopy();
        shift.addProperty("pos_history_id", 502);
        shift.addProperty("open_price", 98);
        shift.addProperty("qu_price_sum", 0);
        // isactive 0 is the value the in-progress filter sends in theShiftListFiltersByState.
        shift.addProperty("isactive", 0);
        host.server.state.getAsJsonArray("pos_histories").add(shift);

        ManageActivity office = (ManageActivity) host.login();
        // No open step is needed, because the seeded open shift makes the close button available
        // right after login.
        ShiftSteps.card(office, ShiftSteps.RETAIL_POS).findViewById(R.id.tv_close).performClick();
        Dialog close = ShiftSteps.waitForDialog("the closing statement", R.id.tv_withdrawal_msg);
        EditText out = close.findViewById(R.id.et_money);
        ShiftSteps.waitFor("the drawer's cash", () -> "80.00".equals(out.getText().toString()));
        // 80.5 is half a dollar more than the 80.00 the drawer holds.
        out.setText("80.5");
        close.findViewById(R.id.tv_confirm).performClick();

        // The refusal is read from the latest dialog straight after the click, without waiting.
        Dialog refused = ShadowDialog.getLatestDialog();
        // The message is formatted with the drawer's amount, including its leading space and
        // currency: " HK$80.00".
        assertTrue(PosHost.texts(refused.getWindow().getDecorView()).contains(office.getString(R.string.str_pos_tishi4, " HK$80.00")));
        // The refused amount never reaches the server, since no close request is recorded.
        assertTrue(host.server.received("/close_retail_pos_history").isEmpty());
    }
}
