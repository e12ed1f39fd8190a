/*
 * Tests linking customers' orders to members and the discount records that follow, against the
 * aftersale data in the server's state. link is the shared step: it opens a row's link dialog,
 * chooses a member by name and waits for the success toast, which is the sign the server answered.
 * The first test checks the /member_binding_order and /give_user_voucher requests and how the link
 * and discount screens change. The second pads the server's order list past one page to check that
 * paging after a link neither skips nor repeats an order.
 */
package com.jalridor.pos.aftersale;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Linking members to orders: a customer's order tied to the member, then among the discount records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MemberLinkJobTest {

    /**
     * Made before and stopped after each test, so each test has its own server state to change.
     */
    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** Links the order in that row to the member the link dialog offers with that name. */
    private static void link(View row, String member) {
        // tv_operate on the row opens the dialog of members matching the order's customer; the
        // member is chosen by the text of its row in lv_members.
        row.findViewById(R.id.tv_operate).performClick();
        Dialog members = ShiftSteps.waitForDialog("the members like the customer", R.id.lv_members);
        ShiftSteps.row(members.findViewById(R.id.lv_members), R.id.lv_members, member)
                .findViewById(R.id.tv_member_associated).performClick();
        // The wait ends only when the latest toast is the success text, so a failed link leaves
        // the test waiting until waitFor gives up.
        ShiftSteps.waitFor("the link", () -> row.getContext().getString(R.string.str_associated_member_success)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCustomersOrderIsLinkedToTheMemberAndJoinsTheDiscountRecords() {
        // login lands on the back office directly; no shift is opened for these screens.
        ManageActivity office = (ManageActivity) host.login();
        AfterSaleSteps.menu(office, R.string.str_associated_member);
        View linkPage = office.manageFragment.associateMemberFragment.getView();
        View row = ShiftSteps.row(linkPage, R.id.recyclerView, "HC26120700103");
        // Only one of the server's orders has a customer and no member, so the list holds a single
        // row.
        assertEquals("only orders with a customer and no member", 1, AfterSaleSteps.rows(linkPage, R.id.recyclerView));
        link(row, "Wong Mei Ling");
        ShopServer.Request sent = host.server.received("/member_binding_order").get(0);
        // The request carries the order's id and the chosen member's memappid, 502.
        assertEquals("71003", sent.str("parent_order_id"));
        assertEquals(502, sent.body.get("memappid").getAsInt());
        // The row is looked up again instead of reusing row, and its ll_member_msg must show the
        // member once the list has refreshed.
        ShiftSteps.waitFor("the member on the order", () -> String.join(" ", PosHost.texts(
                ShiftSteps.row(linkPage, R.id.recyclerView, "HC26120700103").findViewById(R.id.ll_member_msg))).contains("Wong Mei Ling"));

        AfterSaleSteps.menu(office, R.string.str_get_discounts);
        View discounts = office.manageFragment.getDiscountFragment.getView();
        View linked = ShiftSteps.row(discounts, R.id.recyclerView, "HC26120700103");
        ShiftSteps.row(discounts, R.id.recyclerView, "HC26120700104");
        // The discount records hold the order just linked and a second one, two rows, and the
        // linked order's row shows its vouchers area.
        assertEquals(2, AfterSaleSteps.rows(discounts, R.id.recyclerView));
        assertEquals(View.VISIBLE, linked.findViewById(R.id.ll_vouchers).getVisibility());

        // a voucher given to the member with the order
        ShiftSteps.row(discounts, R.id.recyclerView, "HC26120700104").findViewById(R.id.iv_add_voucher).performClick();
        // A voucher is chosen by its row's ll_left and given with tv_give; the order's
        // tv_voucher_count then reads 1.
        Dialog vouchers = ShiftSteps.waitForDialog("the store's vouchers", R.id.rv_storeVoucher);
        ShiftSteps.row(vouchers.findViewById(R.id.rv_storeVoucher), R.id.rv_storeVoucher, "Free coffee stamp")
                .findViewById(R.id.ll_left).performClick();
        vouchers.findViewById(R.id.tv_give).performClick();
        ShiftSteps.waitFor("the voucher on the order", () -> "1".equals(((TextView) ShiftSteps.row(discounts, R.id.recyclerView,
                "HC26120700104").findViewById(R.id.tv_voucher_count)).getText().toString()));
        ShopServer.Request given = host.server.received("/give_user_voucher").get(0);
        // memappid here is 501, not the 502 linked above, so the voucher goes to the member
        // already on the second order.
        assertEquals(501, given.body.get("memappid").getAsInt());
        assertEquals("801--1", given.body.getAsJsonArray("goods_id_arr").get(0).getAsString());
    }

    @Test
    public void linkingOnTheFirstPageKeepsTheNextPageWhole() {
        // sixteen customers' orders without a member, one more than a page
        JsonArray orders = host.server.state.getAsJsonObject("aftersale").getAsJsonArray("orders");
        // orders.get(2) is copied fifteen times with new ids and numbers: i = 1 gives
        // storeorder_id 2001, number HC26120700211 and paid_at 08:11:00, up to i = 15 with 2015,
        // HC26120700225 and 08:25:00; sixteen such orders in all.
        JsonObject customer = orders.get(2).getAsJsonObject();
        for (int i = 1; i <= 15; i++) {
            JsonObject more = customer.deepCopy();
            more.addProperty("storeorder_id", 2000 + i);
            more.addProperty("parent_order_sn", "HC261207002" + (10 + i));
            more.addProperty("paid_at", "08:" + (10 + i) + ":00");
            orders.add(more);
        }
        // Logging in only after the padding, so the first fetch of the link screen already sees
        // all sixteen.
        ManageActivity office = (ManageActivity) host.login();
        AfterSaleSteps.menu(office, R.string.str_associated_member);
        View linkPage = office.manageFragment.associateMemberFragment.getView();
        link(ShiftSteps.row(linkPage, R.id.recyclerView, "HC26120700103"), "Wong Mei Ling");
        // The linked order keeps its row, so the first page still shows 15.
        assertEquals(15, AfterSaleSteps.rows(linkPage, R.id.recyclerView));

        ((RecyclerView) linkPage.findViewById(R.id.recyclerView)).scrollBy(0, 100000);
        // Scrolling far down asks for the next page, the second call to that endpoint; it must
        // start at firstRow 14, one less than the 15 rows shown, which accounts for the order that
        // now has a member, and the one order left brings the list to 16.
        ShiftSteps.waitFor("the next page", () -> host.server.received("/pos_relation_member_listMore_2").size() == 2);
        assertEquals(14, host.server.received("/pos_relation_member_listMore_2").get(1).body.get("firstRow").getAsInt());
        ShiftSteps.row(linkPage, R.id.recyclerView, "HC26120700211");
        assertEquals(16, AfterSaleSteps.rows(linkPage, R.id.recyclerView));
    }
}
