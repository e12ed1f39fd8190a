package com.jalridor.pos.kitchen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.fragment.manageFra.KitchenFragment;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TcpPrinterClient;
import com.mellaDor.TcpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nettyserver.netty.NettyTcpServer;
import shopserver.NetworkPrinter;

/**
 * The kitchen's steps as the shop takes them, for the kitchen tests. shop.json's store has
 * two kitchen printer POS: "Hot Kitchen" (pos 21) and "Drinks Bar" (pos 22).
 */
final class KitchenSteps {

    static final String HOT_KITCHEN = "Hot Kitchen";

    private KitchenSteps() {
    }

    /**
     * A clean start for the kitchen POS, as a new process has it, and a clean end for the tests
     * after: one process hosts every test, so the TCP server that a test's back office left
     * running is stopped, and the kitchen screens, printer dialog and printer faults of the test
     * are forgotten.
     */
    static void forgetKitchen() {
        NettyTcpServer.getInstance().disconnect();
        TcpServer.tcpServer = null;
        CommonFileds.kitchenManagementActivityNEW = null;
        CommonFileds.kitchenManagementActivity = null;
        CommonFileds.kitchenFragment = null;
        CommonFileds.isPrintErr = false;
        CommonFileds.isPrintWifiErr = false;
        CommonFileds.isPrintStatusDialogShow = false;
        CommonFileds.isPrintWifiStatusDialogShow = false;
        WifiSetDialog.wifiSetDialog = null;
    }

    /**
     * The printer settings of this machine pointed at the printer stand-in: the network printer
     * type, its address and port, and the auto-print cycle the kitchen uses.
     */
    static void usePrinter(NetworkPrinter printer) {
        Context app = RuntimeEnvironment.getApplication();
        SessionManager settings = SessionManager.getInstance(app);
        settings.putSessionInfoSettings("front_ip", "127.0.0.1");
        settings.putSessionInfoSettings("front_port", "" + printer.port());
        LocalPreference.getInstance(app).putString("printer_connect_type", "1");
        LocalPreference.getInstance(app).putString("kitchen_post_print_sec", "10");
    }

    /** From the start to the back office, once it shows the network printer connected, if one is set. */
    static ManageActivity login(PosHost host) {
        ManageActivity office = (ManageActivity) host.login();
        if (LocalPreference.getInstance(office).getString("printer_connect_type").equals("1")) {
            ShiftSteps.waitFor("the printer connected", () -> MyPrinter.getInstance(office).isWifiSuccess);
        }
        return office;
    }

    /** From the start to the kitchen panel of the back office, on the kitchen printer POS. */
    static KitchenFragment openKitchen(PosHost host) {
        ManageActivity office = login(host);
        ShiftSteps.pressOpen(office, HOT_KITCHEN);
        ShiftSteps.waitFor("the kitchen panel", () -> office.manageFragment.kitchenFragment != null
                && office.manageFragment.kitchenFragment.isVisible());
        return office.manageFragment.kitchenFragment;
    }

    /** Presses the back office's menu entry with the given text, scrolled into view first. */
    static void menu(ManageActivity office, int textId) {
        ListView list = office.manageFragment.getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ManageLeftBean) list.getItemAtPosition(i)).name.equals(office.getString(textId))) {
                list.setSelection(i);
            }
        }
        ShiftSteps.menu(office, textId);
    }

    /** The screen of the given type that the activity started, once it started it. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        ShiftSteps.waitFor("the " + type.getSimpleName(), () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Another POS of the store, linked to this machine's TCP server the way a POS reaches its kitchen. */
    static TcpPrinterClient linkPos(Activity activity) {
        TcpPrinterClient pos = new TcpPrinterClient(activity, "127.0.0.1");
        pos.printerName = HOT_KITCHEN;
        pos.setClient("127.0.0.1");
        pos.connect();
        ShiftSteps.waitFor("the POS-to-kitchen link", pos::getConnectStatus);
        return pos;
    }

    /**
     * A dine-in ticket as a dining POS sends it to the kitchen, sent the given minutes ago: the
     * lines of a table, each with the kitchen printers it goes to ("goods name:printer ids").
     */
    static void sendDineTicket(TcpPrinterClient pos, int ticket, int table, int minutesAgo, String... lines) {
        StringBuilder list = new StringBuilder();
        int cart = ticket * 10;
        for (String line : lines) {
            String[] parts = line.split(":");
            cart++;
            list.append(list.length() > 0 ? "," : "").append("{\"cart_id\":").append(cart)
                    .append(",\"goods_id\":").append(cart).append(",\"goods_name\":\"").append(parts[0])
                    .append("\",\"goods_qty\":1,\"base_price\":58,\"print_pos_id_str\":\"").append(parts[1]).append("\"}");
        }
        String json = "{\"stores_id\":1,\"table_flag\":" + table + ",\"table_id\":" + table + ",\"table_flag_sn\":\"T2026121700" + table
                + "\",\"transfer_kitchen_order\":\"" + ticket + "\",\"enterdate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L))
                + "\",\"pos_id\":\"12\",\"pos_name\":\"Dining Room\",\"cashier_username\":\"Amy\",\"isTangshi\":\"1\","
                + "\"location\":\"Hall - A" + table + "（" + ticket + "）\",\"list\":[" + list + "]}";
        pos.send(json + "///" + HOT_KITCHEN + "///127.0.0.1///" + table + "///printer///eatin");
    }

    /**
     * A fast-food ticket as a retail POS sends it to the kitchen once its order is paid: the
     * order's wait number and lines ("goods name:printer ids").
     */
    static void sendFastFoodTicket(TcpPrinterClient pos, int order, int waitNum, String... lines) {
        StringBuilder list = new StringBuilder();
        int cart = order * 10;
        for (String line : lines) {
            String[] parts = line.split(":");
            cart++;
            list.append(list.length() > 0 ? "," : "").append("{\"cart_id\":").append(cart)
                    .append(",\"goods_name\":\"").append(parts[0]).append("\",\"goods_qty\":1,\"showPrice\":28,\"print_pos_id_str\":\"")
                    .append(parts[1]).append("\"}");
        }
        String json = "{\"stores_id\":1,\"storeorder_id\":" + order + ",\"wait_num\":" + waitNum + ",\"user_order_sn\":\"S" + order
                + "\",\"pos_id\":11,\"pos_name\":\"Front Counter\",\"cashier_username\":\"Amy\",\"enterdate\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\",\"list\":[" + list + "]}";
        pos.send(json + "///" + HOT_KITCHEN + "///127.0.0.1///" + waitNum + "///printer///fastfood");
    }

    /** The printer stand-in, started. */
    static NetworkPrinter printer() {
        try {
            return new NetworkPrinter();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
