/*
 * Drives the back office's local-order screen against the server in PosHost, working it through
 * Robolectric as a user would. Each test opens a shift, then writes two orders straight into the
 * local database with soldOffline, so the screen has something to list without a real offline
 * sale. The first test lists, opens, refunds and uploads them one at a time, checking the database
 * row, the server's received requests and the row count after each step. The second logs out with
 * both still stored and expects the upload dialog to send both before it closes.
 */
package com.jalridor.pos.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.OrderDetailsActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.LocalModeOrderBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Local orders: orders kept on the POS while offline, listed, refunded there, then uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LocalOrderJobTest {

    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so the server does not outlive the test.
        host.stop();
    }

    /** An order sold offline, stored the way the checkout stores it when the server is unreachable. */
    private static void soldOffline(ManageActivity office, String sn, long createTime) throws Exception {
        // One line of two croissants at 18 each: 2 × 18 = 36, which is the pos_order_price set
        // below, so the stored total agrees with its goods.
        CreateOrderRequest order = new CreateOrderRequest();
        order.stores_id = 1;
        order.userid = "101";
        // Read from CommonFileds.currentPos, so this must run only after openShift has set the
        // current POS; the final emptiness check queries by this same pos_history_id.
        order.pos_id = CommonFileds.currentPos.pos_id;
        order.pos_history_id = CommonFileds.currentPos.pos_history_id;
        order.pos_name = CommonFileds.currentPos.pos_name;
        order.user_order_sn = sn;
        order.pos_order_price = 36;
        order.pay_id = 1;
        order.pay_name = "Cash";
        order.pay_pos_type = 2;
        order.enterdate = "2026-12-07 10:00:00";
        CreateOrderRequest.CartGoods croissants = new CreateOrderRequest.CartGoods();
        croissants.goods_id = 201;
        croissants.goods_name = "Croissant";
        croissants.goods_qty = 2;
        croissants.base_price = 18;
        croissants.goods_type_name = "Take away";
        order.list = new ArrayList<>();
        order.list.add(croissants);
        // The row keeps the whole order as JSON in orderJson, next to the keys it is looked up by;
        // createTime is what DBReserveUtils.getOfflineOrder later finds it by (1002L for the
        // second order).
        LocalModeOrderBean row = new LocalModeOrderBean();
        row.stores_id = 1;
        row.userid = order.userid;
        row.pos_id = order.pos_id;
        row.pos_history_id = order.pos_history_id;
        row.createTime = createTime;
        row.orderJson = new Gson().toJson(order);
        // getLastDao can return null when no DAO for LocalModeOrderBean exists yet; createDao then
        // makes one, given the current time.
        Dao<LocalModeOrderBean, Long> dao = DataBaseHelper.getInstance(office).getLastDao(LocalModeOrderBean.class);
        if (dao == null) {
            dao = DataBaseHelper.getInstance(office).createDao(LocalModeOrderBean.class, System.currentTimeMillis());
        }
        dao.create(row);
    }

    @Test
    public void offlineOrdersAreRefundedLocallyThenUploaded() throws Exception {
        // finish closes the selling screen that openShift returns, leaving the back office that
        // CommonFileds.manageActivity holds.
        ShiftSteps.openShift(host, ShiftSteps.RETAIL_POS, "100").finish();
        ManageActivity office = CommonFileds.manageActivity;
        // The two orders differ only in order number and createTime, so rows are found by number
        // and database rows by createTime.
        soldOffline(office, "HCL2612070001", 1001L);
        soldOffline(office, "HCL2612070002", 1002L);
        AfterSaleSteps.menu(office, R.string.str_local_order_list);
        View screen = office.manageFragment.fragmentLocalOrderList.getView();

        View first = ShiftSteps.row(screen, R.id.recyclerView, "HCL2612070001");
        String listed = String.join(" ", PosHost.texts(first));
        // The row prints its labels from string resources followed by a full-width colon, then the
        // goods' type name; the pay time label is followed directly by the order's enterdate.
        assertTrue(listed, listed.contains(office.getString(R.string.str_order_type) + "：Take away")
                && listed.contains(office.getString(R.string.str_pay_time) + "2026-12-07 10:00:00"));
        first.performClick();
        // The click only records an intent under Robolectric; opened finds the
        // OrderDetailsActivity one and builds the activity from it.
        Activity details = AfterSaleSteps.opened(office, OrderDetailsActivity.class);
        String shown = String.join(" ", PosHost.texts(details.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("HCL2612070001") && shown.contains(office.getString(R.string.str_upload_order)));
        // Closed so the details screen does not stay open while the list is worked on.
        details.finish();

        ShiftSteps.row(screen, R.id.recyclerView, "HCL2612070002").findViewById(R.id.tv_refund).performClick();
        // The refund only happens once the question dialog is confirmed; after it the stored row's
        // order_status is 5, looked up by store 1 and createTime 1002.
        ShiftSteps.waitForDialog("the refund question", R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        assertEquals(5, DBReserveUtils.getOfflineOrder(office, 1, 1002L).order_status);

        ShiftSteps.row(screen, R.id.recyclerView, "HCL2612070002").findViewById(R.id.tv_upload).performClick();
        // A refunded local order is uploaded through /pos_order_off_line_delete, not as a new
        // order, and leaves the list: 2 rows down to 1.
        ShiftSteps.waitFor("the refunded order's upload", () -> AfterSaleSteps.rows(screen, R.id.recyclerView) == 1);
        assertEquals("101", host.server.received("/pos_order_off_line_delete").get(0).str("userid"));

        ShiftSteps.row(screen, R.id.recyclerView, "HCL2612070001").findViewById(R.id.tv_upload).performClick();
        // The unrefunded order goes to /create_order_23 with its own order number; the list
        // reaches 0 rows, the shift has no local orders left and tv_prompt is shown in place of
        // the list.
        ShiftSteps.waitFor("the order's upload", () -> AfterSaleSteps.rows(screen, R.id.recyclerView) == 0);
        assertEquals("HCL2612070001", host.server.received("/create_order_23").get(0).str("user_order_sn"));
        assertTrue(DBReserveUtils.getLocalModeOrders(office, 1, CommonFileds.currentPos.pos_history_id).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_prompt).getVisibility());
    }

    @Test
    public void loggingOutWithLocalOrdersUploadsThemAllFirst() throws Exception {
        ShiftSteps.openShift(host, ShiftSteps.RETAIL_POS, "100").finish();
        ManageActivity office = CommonFileds.manageActivity;
        soldOffline(office, "HCL2612070001", 1001L);
        soldOffline(office, "HCL2612070002", 1002L);
        // The title's user area opens a pop-up whose logout entry starts the check for stored
        // local orders.
        office.findViewById(R.id.ll_title_user).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_logout).performClick();
        ShiftSteps.waitForDialog("the question before logging out", R.id.tv_upload).findViewById(R.id.tv_upload).performClick();
        Dialog upload = ShiftSteps.waitForDialog("the local orders to upload", R.id.tv_count);
        // The upload dialog counts the stored orders for this shift, here the two written above,
        // shown as "2 / 2".
        assertEquals("2 / 2", ((TextView) upload.findViewById(R.id.tv_count)).getText().toString());
        upload.findViewById(R.id.tv_confirm).performClick();

        // The dialog closes only after the uploads, so once it is gone both orders have reached
        // /create_order_23 and the local table is empty.
        ShiftSteps.waitFor("both uploaded", () -> !upload.isShowing());
        assertEquals(2, host.server.received("/create_order_23").size());
        assertTrue(DBReserveUtils.getLocalModeOrders(office, 1, CommonFileds.currentPos.pos_history_id).isEmpty());
    }
}
