/*
 * A Robolectric test that takes one take-out order from start to end against a fresh PosHost and
 * NetworkPrinter. It adds a customer with a name and phone number, orders a Croissant at 18.00,
 * pays with the +20 quick amount and finishes the payment. The title bar then counts one order
 * waiting. From the Paid tab the order is set to picked up, which the test checks in the server's
 * record and in its status batch request. The badge must then hide, and a search by phone must
 * find the customer again.
 */
package com.jalridor.pos.dine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.NetworkPrinter;

/** Take-out orders: taken at the counter, paid, waiting, picked up, found again, counted on the title bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TakeoutJobTest {

    private PosHost host;
    private NetworkPrinter printer;

    @Before
    public void startServer() {
        host = new PosHost();
        printer = DineSteps.printer();
    }

    @After
    public void stopServer() throws Exception {
        host.stop();
        printer.stop();
    }

    @Test
    public void aTakeoutOrderIsPaidWaitsAndIsPickedUp() {
        DineActivity dine = DineSteps.open(host, printer);
        DineSteps.click(dine, "Take-out");
        DineSteps.waitFor("the counters", () -> DineSteps.visible(dine, "Counter pick-up"));
        // shown returns the iv_add view only when it is on screen, so the add button of the
        // take-out tab is pressed rather than a hidden one.
        DineSteps.shown(dine, R.id.iv_add).performClick();
        Dialog customer = DineSteps.dialog("the customer dialog", R.id.et_name);
        ((EditText) customer.findViewById(R.id.et_name)).setText("Mr Lee");
        ((EditText) customer.findViewById(R.id.et_phone)).setText("91112222");
        DineSteps.click(customer.getWindow().getDecorView(), "Place order");
        DineSteps.waitFor("the ordering screen", () -> DineSteps.visible(dine, "Check out"));
        DineSteps.ready(dine);
        DineSteps.order(dine, "Bakery", "Croissant");
        // Take-out has no service charge in this store.
        assertTrue(DineSteps.visible(dine, "Total：HK$18.00"));
        DineSteps.click(dine, "Check out");
        DineSteps.waitFor("the bill", () -> DineSteps.visible(dine, "Amount due"));
        // 20 covers the 18.00 due, so the payment can be confirmed.
        DineSteps.click(dine, "+20");
        DineSteps.click(dine, "Confirm payment");
        DineSteps.waitFor("the payment", () -> DineSteps.shown(dine, R.id.tv_pay_complete) != null);
        DineSteps.shown(dine, R.id.tv_pay_complete).performClick();
        TextView waiting = dine.findViewById(R.id.tv_unsettled_count);
        // The paid but not yet collected order raises the take-out badge on the title bar to 1.
        DineSteps.waitFor("the take-out count", () -> waiting.isShown() && waiting.getText().toString().equals("1"));

        DineSteps.click(dine, "Paid");
        DineSteps.waitFor("the paid order", () -> DineSteps.find(dine.getWindow().getDecorView(), "0001 / Paid", true) != null);
        DineSteps.clickStarting(dine, "0001 / Paid");
        DineSteps.waitFor("the pick-up button", () -> DineSteps.visible(dine, "Set to Picked up"));
        DineSteps.click(dine, "Set to Picked up");
        DineSteps.clickOnTop(dine, "OK");
        // Once the order is picked up, the server's record for Counter pick-up holds status 2.
        DineSteps.waitFor("the order picked up", () -> DineSteps.record(host, "Counter pick-up").get("status").getAsInt() == 2);
        DineSteps.waitFor("the pick-up recorded", () -> !host.server.received("tangshi_set_waimai_status_batch").isEmpty());
        // The first status batch request carries type 1.
        assertEquals(1, host.server.received("tangshi_set_waimai_status_batch").get(0).body.get("type").getAsInt());
        DineSteps.click(dine, "Close");
        // With no order left waiting, the badge is hidden rather than showing 0.
        DineSteps.waitFor("no take-out waiting", () -> !waiting.isShown());

        dine.findViewById(R.id.iv_dine_search).performClick();
        Dialog search = DineSteps.dialog("the search", R.id.et_remark);
        ((EditText) search.findViewById(R.id.et_remark)).setText("91112222");
        search.findViewById(R.id.tv_search).performClick();
        DineSteps.waitFor("the order found", () -> DineSteps.find(search.getWindow().getDecorView(), "Customer name：Mr Lee", true) != null);
    }
}
