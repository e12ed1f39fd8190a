package com.jalridor.pos.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.order.fragment.PayFragment;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import shopserver.ShopServer;

/** The selling screen's steps as a cashier takes them, for the retail tests. */
final class RetailSteps {

    private RetailSteps() {
    }

    /**
     * Robolectric gives each test a new application but keeps static fields: the database helper
     * (still open on the last test's file, with its held orders), the customer display (on the
     * last test's second screen), the printer settings dialog (on an earlier screen) and the
     * dine-in screen of another test are dropped before and after each retail test, as a real
     * start has none of them.
     */
    static void forgetStatics() {
        try {
            Field helper = DataBaseHelper.class.getDeclaredField("dataBaseHelper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CommonFileds.secondaryScreenDislay = null;
        CommonFileds.dineActivity = null;
        CommonFileds.dineChooseFragment = null;
        WifiSetDialog.wifiSetDialog = null;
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

    /** Presses "Pay" under the cart and waits for the payment screen. */
    static void toPay(OrderActivity selling) {
        click(choose(selling), R.id.ll_pay);
        ShiftSteps.waitFor("the payment", () -> selling.currentBean.lastFragment instanceof PayFragment);
    }

    /** Presses keys of the payment keypad, e.g. "5", "0", "+50". */
    static void keys(OrderActivity selling, String... keys) {
        for (String key : keys) {
            row(pay(selling).findViewById(R.id.rv_counter), key).performClick();
        }
    }

    /** A scan gun typing a code and Enter, as key presses on the selling screen. */
    static void scan(OrderActivity selling, String code) {
        for (char c : code.toCharArray()) {
            int key = KeyEvent.keyCodeFromString("KEYCODE_" + (c == '-' ? "MINUS" : String.valueOf(Character.toUpperCase(c))));
            if (Character.isUpperCase(c)) {
                selling.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
            selling.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            selling.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            if (Character.isUpperCase(c)) {
                selling.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
        }
        selling.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShiftSteps.waitFor("the scan gun's pause", () -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The dialog on top, once one is showing. */
    static Dialog dialog() {
        ShiftSteps.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static List<String> texts(Dialog dialog) {
        return PosHost.texts(dialog.getWindow().getDecorView());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The orders the program sent to the shop server, oldest first. */
    static List<ShopServer.Request> orders(PosHost host) {
        return host.server.received("/create_order_23");
    }
}
