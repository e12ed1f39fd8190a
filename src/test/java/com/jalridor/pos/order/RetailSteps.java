package com.jalridor.pos.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.order.fragment.ChooseFragment;
import com.jalridor.pos.order.fragment.PayFragment;

import java.util.List;

import shopserver.ShopServer;

/** The selling screen's steps as a cashier takes them, for the retail tests. */
final class RetailSteps {

    private RetailSteps() {
    }

    /** From the start to the selling screen of the retail POS, its goods shown. */
    static OrderActivity sell(PosHost host) {
        OrderActivity selling = (OrderActivity) ShiftSteps.openShift(host, ShiftSteps.RETAIL_POS, "100");
        goods(selling);
        return selling;
    }

    static View choose(OrderActivity selling) {
        return selling.currentBean.chooseFragment.getView();
    }

    static View pay(OrderActivity selling) {
        return selling.currentBean.payFragment.getView();
    }

    static RecyclerView goods(OrderActivity selling) {
        RecyclerView goods = choose(selling).findViewById(R.id.rv_goods);
        ShiftSteps.waitFor("the goods", () -> goods.getChildCount() > 0);
        return goods;
    }

    /** The row of a list whose texts include the given one, once it is shown. */
    static View row(View list, String text) {
        View[] found = new View[1];
        ShiftSteps.waitFor("a row showing " + text, () -> {
            ViewGroup rv = (ViewGroup) list;
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (PosHost.texts(rv.getChildAt(i)).contains(text)) {
                    found[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps each named goods in the goods grid. */
    static void add(OrderActivity selling, String... names) {
        for (String name : names) {
            row(goods(selling), name).performClick();
        }
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShiftSteps.waitFor("the click to settle", () -> true);
    }

    /** The total line under the cart, e.g. "Total：HK$48.00". */
    static String total(OrderActivity selling) {
        return ((TextView) choose(selling).findViewById(R.id.view_total_line)).getText().toString();
    }

    /** The texts of the cart rows. */
    static List<String> cart(OrderActivity selling) {
        return PosHost.texts(choose(selling).findViewById(R.id.swipeRecyclerView));
    }

    /** Chooses "Take away" for the lines to come, then opens the payment. */
    static PayFragment toPay(OrderActivity selling) {
        click(choose(selling), R.id.ll_pay);
        ShiftSteps.waitFor("the payment", () -> selling.currentBean.lastFragment instanceof PayFragment);
        return selling.currentBean.payFragment;
    }

    /** Presses keys of the payment keypad, e.g. "5", "0", "+50". */
    static void keys(OrderActivity selling, String... keys) {
        for (String key : keys) {
            row(pay(selling).findViewById(R.id.rv_counter), key).performClick();
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The orders the program sent to the shop server, oldest first. */
    static List<ShopServer.Request> orders(PosHost host) {
        return host.server.received("/create_order_23");
    }
}
