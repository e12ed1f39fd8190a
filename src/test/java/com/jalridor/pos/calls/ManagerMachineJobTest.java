/*
 * Tests the manager machine, whose wait numbers move through the preparing, made and unclaimed
 * columns. Each change is sent as a line to a CallingMachine that the test opens, and lastCall()
 * reads those lines back. managerMachine() logs in, opens the "Pickup Desk" POS and waits for the
 * link to the caller to show green. The cashier test also connects over TCP and sends orders, and
 * it first releases the port an earlier test may hold. stop() closes the desk, then the caller,
 * then the host, in that order.
 */
package com.jalridor.pos.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.managermachine.ManagerMachineActivity;
import com.mellaDor.Const;
import com.mellaDor.TcpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import netclient.NettyTcpClient;
import nettyserver.netty.NettyTcpServer;
import shopserver.CallingMachine;

/** The manager machine: wait numbers set, moved on and called on the store's calling machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ManagerMachineJobTest {

    private PosHost host;
    private CallingMachine caller;
    private ManagerMachineActivity desk;

    @Before
    public void start() {
        host = new PosHost();
        // The calling machine is opened before the desk, so the desk can link to it as soon as it
        // starts.
        caller = new CallingMachine();
    }

    @After
    public void stop() {
        if (desk != null) {
            // The desk is only closed here if a test opened it. It is taken through back and
            // destroy before the caller is closed.
            desk.findViewById(R.id.iv_back).performClick();
            CallsSteps.gone(desk);
        }
        caller.close();
        host.stop();
    }

    /** From the start to the manager machine, opened on the store's "Pickup Desk" and linked to its calling machine. */
    private ManagerMachineActivity managerMachine() {
        ManageActivity office = (ManageActivity) host.login();
        CallsSteps.openPos(office, "Pickup Desk");
        desk = CallsSteps.opened(office, ManagerMachineActivity.class);
        linked(desk, R.drawable.bg_green_tcp_status);
        return desk;
    }

    /** Waits until the calling machine's link shows that state (green linked, red not). */
    private static void linked(ManagerMachineActivity desk, int state) {
        ShiftSteps.waitFor("the calling machine's link", () -> {
            RecyclerView links = desk.findViewById(R.id.rv_tcp_status);
            // The status list must hold exactly one entry, and that entry's background must have
            // been created from the drawable resource given as state.
            return links.getChildCount() == 1 && shadowOf(links.getChildAt(0).findViewById(R.id.tv_tcp_status).getBackground())
                    .getCreatedFromResId() == state;
        });
    }

    /** Types the number on the keypad that the column's "add" button opens, and confirms it. */
    private static void type(ManagerMachineActivity desk, int addButton, String number) {
        desk.findViewById(addButton).performClick();
        // The keypad pop-up counts as shown once it contains its confirm key.
        View keypad = CallsSteps.popup(R.id.sl_sure);
        int[] keys = {R.id.sl_zero, R.id.sl_one, R.id.sl_two, R.id.sl_three, R.id.sl_four, R.id.sl_five, R.id.sl_six,
                R.id.sl_seven, R.id.sl_eight, R.id.sl_nine};
        for (char c : number.toCharArray()) {
            // The key array is indexed by the digit's offset from '0'. For example, "12" presses
            // sl_one and then sl_two.
            keypad.findViewById(keys[c - '0']).performClick();
        }
        keypad.findViewById(R.id.sl_sure).performClick();
        // The keypad is closed after confirming, so the next add button opens a fresh one.
        keypad.findViewById(R.id.iv_close).performClick();
    }

    /** What the calling machine was told last: the number called and its state. */
    private JsonObject lastCall(int count) {
        // The helper waits for at least count lines but returns the last one. Callers therefore
        // pass the running number of calls, from 1 to 4 in order.
        ShiftSteps.waitFor("call " + count + " on the calling machine", () -> caller.lines("new_wait_num").size() >= count);
        List<String> calls = caller.lines("new_wait_num");
        return JsonParser.parseString(calls.get(calls.size() - 1)).getAsJsonObject();
    }

    private static List<String> column(ManagerMachineActivity desk, int list) {
        return PosHost.texts(desk.findViewById(list));
    }

    @Test
    public void waitNumbersAreSetMovedOnAndCalled() {
        managerMachine();
        type(desk, R.id.tv_add_preparing, "12");
        assertEquals("12", lastCall(1).get("new_wait_num").getAsString());
        assertEquals(ManagerMachineActivity.TYPE_PREPARING, lastCall(1).get("new_wait_num_type").getAsString());
        ShiftSteps.waitFor("the number delivered", () -> column(desk, R.id.rv_preparing).contains("已送達"));
        assertTrue(column(desk, R.id.rv_preparing).contains("12"));

        // Tapping the number in the preparing column sends it as made, which is the second line.
        ShiftSteps.row(desk.getWindow().getDecorView(), R.id.rv_preparing, "12").findViewById(R.id.tv_wait_num).performClick();
        assertEquals(ManagerMachineActivity.TYPE_HAD_MADE, lastCall(2).get("new_wait_num_type").getAsString());
        ShiftSteps.waitFor("the number made", () -> column(desk, R.id.rv_had_made).contains("12"));

        // The broadcast button sends 12 again, as the third line.
        ShiftSteps.row(desk.getWindow().getDecorView(), R.id.rv_had_made, "12").findViewById(R.id.ll_broadcast).performClick();
        assertEquals("12", lastCall(3).get("new_wait_num").getAsString());

        ShiftSteps.row(desk.getWindow().getDecorView(), R.id.rv_had_made, "12").findViewById(R.id.ll_flag).performClick();
        // The flag opens a pop-up whose unclaimed choice sends the number as unclaimed. That
        // line's list holds one entry.
        CallsSteps.popup(R.id.tv_meal_unclaime).findViewById(R.id.tv_meal_unclaime).performClick();
        assertEquals(ManagerMachineActivity.TYPE_UNCLAIMED, lastCall(4).get("new_wait_num_type").getAsString());
        ShiftSteps.waitFor("the number unclaimed", () -> column(desk, R.id.rv_meal_unclaimed).contains("12"));
        assertEquals(1, lastCall(4).getAsJsonArray("list").size());
    }

    @Test
    public void ordersFromTheCashiersBringOrFetchTheirWaitNumber() {
        // This must run before managerMachine(), so that the new back office can bind the TCP port
        // itself.
        forgetEarlierTcpServer();
        managerMachine();
        NettyTcpClient cashier = new NettyTcpClient.Builder().setHost("127.0.0.1").setTcpPort(Const.TCP_PORT).build();
        cashier.connect();
        ShiftSteps.waitFor("the cashier's link", cashier::getConnectStatus);

        // An order that carries wait number 27 shows 27 and is passed on to the caller.
        order(cashier, "HCP2612170007", 27);
        ShiftSteps.waitFor("the cashier's number", () -> column(desk, R.id.rv_preparing).contains("27"));
        assertEquals("27", lastCall(1).get("new_wait_num").getAsString());

        // An order with wait number 0 makes the desk ask the server by user_order_sn. For
        // HCP2612170008 the server's answer is A08.
        order(cashier, "HCP2612170008", 0);
        ShiftSteps.waitFor("the server's number", () -> column(desk, R.id.rv_preparing).contains("A08"));
        assertEquals("HCP2612170008", host.server.received("get_waitnum_by_user_order_sn").get(0).str("user_order_sn"));

        // An order sn that the server does not know gives the no-wait-number toast, and its first
        // line is compared.
        order(cashier, "HCP2612179999", 0);
        ShiftSteps.waitFor("the refusal", () -> desk.getString(R.string.scr_manager_no_wait_num, "HCP2612179999")
                .equals(ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().split("\n")[0]));
        order(cashier, "HCP2612170007", 27);

        // A sale the server recorded with the number taken ahead for it, sent on without the number.
        JsonObject sale = JsonParser.parseString("{\"store_id\":1,\"user_order_sn\":\"U501-70001\",\"wait_num\":31}").getAsJsonObject();
        host.server.state.getAsJsonArray("orders").add(sale);
        order(cashier, "U501-70001", 0);
        ShiftSteps.waitFor("the recorded sale's number", () -> column(desk, R.id.rv_preparing).contains("31"));
        // the repeat of 27, taken before it, added no row
        assertEquals(3, ((RecyclerView) desk.findViewById(R.id.rv_preparing)).getAdapter().getItemCount());
        cashier.disconnect();
    }

    /**
     * The TCP server that an earlier test's back office left running (one process hosts every
     * test, and the server and its bridge are singletons) is stopped, and its port let go, so
     * that this back office starts its own.
     */
    private static void forgetEarlierTcpServer() {
        // Disconnecting the singleton server and clearing TcpServer.tcpServer lets the next back
        // office start a new one.
        NettyTcpServer.getInstance().disconnect();
        TcpServer.tcpServer = null;
        ShiftSteps.waitFor("the TCP port let go", () -> {
            // The port counts as released once a ServerSocket can bind to it. Try-with-resources
            // closes that socket again straight away.
            try (java.net.ServerSocket port = new java.net.ServerSocket(Const.TCP_PORT)) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    /** A paid fast-food order as a cashier POS sends it to the manager machine. */
    private static void order(NettyTcpClient cashier, String orderSn, int waitNum) {
        // The storeorder_id comes from the characters after index 9. HCP2612170007 gives 0007,
        // which is 7, and U501-70001 gives 1.
        String json = "{\"stores_id\":1,\"storeorder_id\":" + Integer.parseInt(orderSn.substring(9)) + ",\"user_order_sn\":\"" + orderSn
                + "\",\"wait_num\":" + waitNum + ",\"pos_id\":11,\"pos_name\":\"Front Counter\",\"list\":[]}";
        cashier.sendMsgToServer(json + "///Pickup Desk///127.0.0.1///" + waitNum + "///manager///fastfood", null);
    }

    @Test
    public void aCallingMachineChosenAgainIsLinkedOnce() {
        managerMachine();
        caller.close();
        // Closing the caller turns the link red. A new caller is then opened for the chooser to
        // find.
        linked(desk, R.drawable.bg_red_tcp_status);
        caller = new CallingMachine();
        desk.findViewById(R.id.tv_choose_ip).performClick();
        Dialog choose = ShiftSteps.waitForDialog("the calling machines", R.id.model_listview);
        ListView machines = choose.findViewById(R.id.model_listview);
        ShiftSteps.waitFor("the machines listed", () -> machines.getChildCount() == 1);
        assertEquals("Pickup Caller(127.0.0.1)", PosHost.texts(machines.getChildAt(0)).get(0));
        // Choosing the listed machine closes the dialog and makes the link green again.
        machines.performItemClick(machines.getChildAt(0), 0, 0);
        assertTrue(!choose.isShowing());
        linked(desk, R.drawable.bg_green_tcp_status);

        type(desk, R.id.tv_add_had_made, "5");
        assertEquals(ManagerMachineActivity.TYPE_HAD_MADE, lastCall(1).get("new_wait_num_type").getAsString());
        // Six seconds after sending number 5, the caller still has only that one line. So choosing
        // the machine again did not deliver the number twice.
        CallsSteps.pass(6000);
        assertEquals(1, caller.lines("new_wait_num").size());
    }
}
