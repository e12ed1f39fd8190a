/*
 * Drives the network printer setup from end to end. The test types a loopback address and the
 * printer's port into the printer dialog, connects, and closes the dialog so the address is saved.
 * It then reopens the dialog to check the connected state and switch the connection type. A
 * NetworkPrinter from KitchenSteps listens on that port and collects what it receives. The
 * kitchen's test-print button and a linked POS sending a test line over TcpPrinterClient must both
 * reach that same printer.
 */
package com.jalridor.pos.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.manage.fragment.manageFra.KitchenFragment;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TcpPrinterClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.NetworkPrinter;

/**
 * Printers: the network printer's address set in the printer dialog, its state shown there, and
 * test pages reaching it from the kitchen and from another POS over the TCP link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PrinterJobTest {

    private PosHost host;
    private NetworkPrinter printer;

    @Before
    public void start() {
        // Kitchen state is forgotten both before and after each test, so a kitchen left by one
        // test is not seen by the next.
        KitchenSteps.forgetKitchen();
        host = new PosHost();
        printer = KitchenSteps.printer();
    }

    @After
    public void stop() throws Exception {
        printer.stop();
        host.stop();
        KitchenSteps.forgetKitchen();
    }

    @Test
    public void networkPrinterSetInItsDialogPrintsTheKitchensAndTheLinkedPosTestPages() {
        KitchenFragment kitchen = KitchenSteps.openKitchen(host);
        ManageActivity office = (ManageActivity) kitchen.getActivity();

        Dialog settings = printerDialog(office);
        ViewGroup ip = settings.findViewById(R.id.ip_et);
        String[] parts = {"127", "0", "0", "1"};
        // The address field holds the four octets at child positions 0, 2, 4 and 6; the children
        // between them are skipped.
        for (int i = 0; i < 4; i++) {
            ((EditText) ip.getChildAt(i * 2)).setText(parts[i]);
        }
        ((EditText) settings.findViewById(R.id.et_frontport)).setText("" + printer.port());
        settings.findViewById(R.id.btn_frontconwifi).performClick();
        ShiftSteps.waitFor("the printer connected", () -> MyPrinter.getInstance(office).isWifiSuccess);
        // Closing the dialog stores front_ip and front_port in the session settings, so the wait
        // on the saved address comes after the close.
        settings.findViewById(R.id.iv_close).performClick();
        ShiftSteps.waitFor("the address saved", () -> "127.0.0.1".equals(SessionManager.getInstance(office).getSettingsDetails().get("front_ip")));
        assertEquals("" + printer.port(), SessionManager.getInstance(office).getSettingsDetails().get("front_port"));

        settings = printerDialog(office);
        assertEquals(office.getString(R.string.wifi_printer_connected), ((TextView) settings.findViewById(R.id.tv_wifistate)).getText().toString());
        settings.findViewById(R.id.sb_frontwifi).performClick();
        // Tapping the switch writes connection type "1" at once, before the dialog is closed.
        assertEquals("1", LocalPreference.getInstance(office).getString("printer_connect_type"));
        settings.findViewById(R.id.iv_close).performClick();
        // The wait needs both the connected flag and the action state the app reports after this
        // change.
        ShiftSteps.waitFor("the printer reconnected", () -> MyPrinter.getInstance(office).isWifiSuccess
                && MyPrinter.getInstance(office).conn_action_state == 1152);

        kitchen.getView().findViewById(R.id.tv_test_print).performClick();
        ShiftSteps.waitFor("the kitchen's test page", () -> printer.text().contains(KitchenSteps.HOT_KITCHEN));

        TcpPrinterClient pos = KitchenSteps.linkPos(office);
        // The linked POS sends fields split by "///": the test line, the kitchen name, the printer
        // address, a zero and a type word. Only the test line has to appear in the printer's text.
        pos.send("t|e|s|t 2026-12-17 10:00:00///" + KitchenSteps.HOT_KITCHEN + "///127.0.0.1///0///printer");
        ShiftSteps.waitFor("the linked POS's test page", () -> printer.text().contains("t|e|s|t 2026-12-17 10:00:00"));
    }

    /** The printer settings dialog, as the printer button of the selling screens opens it. */
    private static Dialog printerDialog(ManageActivity office) {
        office.showWifiSetDialog();
        return ShiftSteps.waitForDialog("the printer settings", R.id.ip_et);
    }
}
