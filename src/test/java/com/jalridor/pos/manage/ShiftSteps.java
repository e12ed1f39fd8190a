package com.jalridor.pos.manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.fragment.manageFra.PosFragment;
import com.jalridor.pos.order.OrderActivity;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The back office's shift steps as a user takes them, for the tests of every area. shop.json's
 * store "Harbour Cafe" (id 1, dine-in on) has two POS terminals: "Front Counter" (pos_id 11,
 * retail, opens OrderActivity; its drawer holds HK$264 from the closed shift 501) and "Dining
 * Room" (pos_id 12, dine-in, opens DineActivity). Its cashiers are Amy (on duty by default, PIN
 * 1234) and Ben (PIN 5678); its pay types Cash (the drawer's), Visa and Octopus.
 */
public final class ShiftSteps {

    public static final String RETAIL_POS = "Front Counter";
    public static final String DINE_POS = "Dining Room";

    private ShiftSteps() {
    }

    /**
     * From the start to selling: logs in, lets the back office enter the only store, presses
     * "open" on the POS card with the given name (the first open of the day runs the full data
     * update first), types the float into the open-shift dialog, confirms, and returns the
     * selling screen the program opens.
     */
    public static Activity openShift(PosHost host, String posName, String floatAmount) {
        ManageActivity office = (ManageActivity) host.login();
        pressOpen(office, posName);
        Dialog open = waitForDialog("the open-shift dialog", R.id.et_money);
        ((EditText) open.findViewById(R.id.et_money)).setText(floatAmount);
        open.findViewById(R.id.tv_confirm).performClick();
        waitFor("the selling screen", () -> nextScreen(office) != null);
        return PosHost.next(office);
    }

    /** Sells one of the named goods, taken away, for the exact cash on the selling screen. */
    public static void sellForCash(OrderActivity selling, String goods) {
        View choose = selling.currentBean.chooseFragment.getView();
        choose.findViewById(R.id.tv_method2).performClick();
        row(choose, R.id.rv_goods, goods).performClick();
        choose.findViewById(R.id.ll_pay).performClick();
        waitFor("the payment screen", () -> selling.currentBean.lastFragment == selling.currentBean.payFragment);
        selling.currentBean.payFragment.getView().findViewById(R.id.ll_set_money).performClick();
        selling.currentBean.payFragment.getView().findViewById(R.id.tv_right).performClick();
        waitFor("the sale", () -> selling.currentBean.payFragment.isPaySuccess());
    }

    /**
     * The next screen of the program that the activity started, passing over the system's
     * permission request that the back office makes when it starts.
     */
    public static Intent nextScreen(Activity from) {
        Intent next;
        while ((next = shadowOf(from).peekNextStartedActivity()) != null && next.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Presses the entry of the back office's left menu that shows the given text. */
    public static void menu(ManageActivity office, int textId) {
        String text = office.getString(textId);
        View[] found = new View[1];
        waitFor("the menu entry " + text, () -> {
            if (office.manageFragment == null || office.manageFragment.getView() == null) {
                return false;
            }
            ListView list = office.manageFragment.getView().findViewById(R.id.listView);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        found[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the POS list of the store, then presses "open" on the card with that name. */
    public static void pressOpen(ManageActivity office, String posName) {
        card(office, posName).findViewById(R.id.tv_open).performClick();
    }

    /** The POS card with that name, once the back office lists it. */
    public static View card(ManageActivity office, String posName) {
        View[] found = new View[1];
        waitFor("the POS card " + posName, () -> {
            PosFragment pos = CommonFileds.posFragment;
            if (pos == null || pos.getActivity() != office || pos.getView() == null) {
                return false;
            }
            RecyclerView list = pos.getView().findViewById(R.id.recyclerView);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (posName.equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the dialog on top holds the given view, and returns it. */
    public static Dialog waitForDialog(String what, int viewId) {
        waitFor(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The row of a list that shows the given text, once the list shows it (scrolled to it). */
    public static View row(View screen, int listId, String text) {
        View[] found = new View[1];
        int[] next = {0};
        ShiftSteps.waitFor("a row with " + text, () -> {
            ViewGroup list = screen.findViewById(listId);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (String.join(" ", PosHost.texts(list.getChildAt(i))).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null) {
                int count = ((RecyclerView) list).getAdapter().getItemCount();
                if (count > 0) {
                    ((RecyclerView) list).scrollToPosition(next[0]++ % count);
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Runs the main looper, letting the app's delayed steps (dialogs that close after a second,
     * screens that switch after half a second) come due, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
