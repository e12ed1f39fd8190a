/*
 * Checks the back office's path from login to selling, and the change of cashier on the selling
 * screen, against the seeded shop described in ShiftSteps. Some tests take each step themselves so
 * they can inspect the open-shift dialog and the request it sends. Others call
 * ShiftSteps.openShift when only the screen reached matters. Each test gets a fresh PosHost, so
 * any change to host.server.state made before login applies to that test alone.
 */
package com.jalridor.pos.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.CheckerBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The store and POS terminal job (opening a shift with a float, then selling), and the cashier on duty. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ShiftJobTest {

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
    public void openingAShiftOnTheRetailPosEntersSelling() {
        ManageActivity office = (ManageActivity) host.login();
        ShiftSteps.pressOpen(office, ShiftSteps.RETAIL_POS);
        // The open-shift dialog is recognised by its money field, which tells it apart from any
        // other dialog that may be on top.
        Dialog open = ShiftSteps.waitForDialog("the open-shift dialog", R.id.et_money);
        // The drawer still holds what the last shift left in it.
        assertTrue(((TextView) open.findViewById(R.id.tv_title)).getText().toString().endsWith("HK$264.00"));
        ((EditText) open.findViewById(R.id.et_money)).setText("100");
        open.findViewById(R.id.tv_confirm).performClick();
        ShiftSteps.waitFor("the selling screen", () -> ShiftSteps.nextScreen(office) != null);

        assertTrue(PosHost.next(office) instanceof OrderActivity);
        ShopServer.Request sent = host.server.received("/open_retail_pos_history_3").get(0);
        // 11 is the Front Counter's pos_id, so the open request names the retail terminal whose
        // card was pressed.
        assertEquals("11", sent.str("pos_id"));
        assertEquals(100.0, sent.body.get("price").getAsDouble(), 0);
        // The server's drawer total becomes the 264 left from the last shift plus the 100 float,
        // which is 364.
        assertEquals(364.0, host.server.state.getAsJsonArray("pos").get(0).getAsJsonObject().get("cash_sum").getAsDouble(), 0);
    }

    @Test
    public void aUserWithTwoStoresChoosesOneFromTheList() {
        // The copy of the first store with a new id and name gives the user two stores, so the
        // back office lists both instead of entering one.
        JsonObject kiosk = host.server.state.getAsJsonArray("stores").get(0).getAsJsonObject().deepCopy();
        kiosk.addProperty("stores_id", 2);
        kiosk.addProperty("stores_name", "Kowloon Kiosk");
        host.server.state.getAsJsonArray("stores").add(kiosk);
        // No store list cached from an earlier run: the device shows what the server lists.
        DBPosUtils.deleteStoreBeans(RuntimeEnvironment.getApplication());
        ManageActivity office = (ManageActivity) host.login();
        ViewGroup stores = office.findViewById(R.id.recyclerView);
        ShiftSteps.waitFor("both stores", () -> stores.getChildCount() == 2);
        // The kiosk's POS list is not requested until the kiosk is chosen.
        assertTrue(host.server.received("/retail_pos_2").isEmpty());
        for (int i = 0; i < stores.getChildCount(); i++) {
            if (PosHost.texts(stores.getChildAt(i)).contains("Kowloon Kiosk")) {
                // The click lands on the card's status view, and the loop clicks every row whose
                // texts include the kiosk's name.
                stores.getChildAt(i).findViewById(R.id.tv_status).performClick();
            }
        }
        ShiftSteps.waitFor("the kiosk's POS list", () -> !host.server.received("/retail_pos_2").isEmpty());
        // The POS list request carries the chosen store's id, and the title switches to that
        // store's name.
        assertEquals("2", host.server.received("/retail_pos_2").get(0).str("stores_id"));
        assertEquals("Kowloon Kiosk", office.tv_title_pos.getText().toString());
    }

    @Test
    public void theDineInPosEntersTheTables() {
        Activity selling = ShiftSteps.openShift(host, ShiftSteps.DINE_POS, "50");
        // A shift opened on the dine-in terminal leads to DineActivity instead of OrderActivity.
        assertTrue(selling instanceof DineActivity);
    }

    /** Types a PIN on the password dialog's keypad and presses OK. */
    private static void typePin(Dialog pad, String pin) {
        // Keys are found by their texts, so for each digit of the PIN every key whose texts
        // include that digit is clicked once; a digit that no key shows is skipped.
        ViewGroup keys = pad.findViewById(R.id.rv_counter);
        for (char digit : pin.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                View key = keys.getChildAt(i);
                if (PosHost.texts(key).contains(String.valueOf(digit))) {
                    key.performClick();
                }
            }
        }
        // OK is pressed only after all the digits, so a wrong PIN is reported at the end.
        pad.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void theCashierOnDutyChangesOnlyWithTheirPin() throws Exception {
        Activity selling = ShiftSteps.openShift(host, ShiftSteps.RETAIL_POS, "0");
        TextView onDuty = selling.findViewById(R.id.tv_title_username);
        assertEquals("Amy", onDuty.getText().toString());
        selling.findViewById(R.id.ll_title_user).performClick();
        Dialog checkers = ShiftSteps.waitForDialog("the cashier list", R.id.tv_dialog_cancel);
        ListView list = checkers.findViewById(R.id.listView);
        assertEquals(1, list.getCount()); // everyone but the cashier on duty
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog pad = ShiftSteps.waitForDialog("the PIN pad", R.id.rv_counter);

        typePin(pad, "1234");
        // Amy's PIN 1234 doesn't unlock Ben, so the app shows the wrong-password toast and Amy
        // stays on duty.
        assertEquals(selling.getString(R.string.str_pwd_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("Amy", onDuty.getText().toString());
        // This PIN is typed on the same pad, which is still open after the wrong one.
        typePin(pad, "5678");
        assertEquals("Ben", onDuty.getText().toString());
        // The change is also stored locally: the checker row with is_default 1 is now Ben's.
        CheckerBean ben = (CheckerBean) DataBaseHelper.getInstance(selling).getLastDao(CheckerBean.class)
                .queryBuilder().where().eq("is_default", 1).queryForFirst();
        assertEquals("Ben", ben.cashier_username);
    }
}
