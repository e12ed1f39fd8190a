package com.jalridor.pos.dine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.ShiftSteps;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.NetworkPrinter;

/** The dine-in screen's steps as a user takes them, for the dine tests. */
final class DineSteps {

    private DineSteps() {
    }

    /**
     * The shop's receipt/kitchen printer stand-in, set as this machine's network printer the way
     * its printer settings set it, then the start, login and a shift opened on the dine-in POS.
     */
    static DineActivity open(PosHost host, NetworkPrinter printer) {
        Context app = RuntimeEnvironment.getApplication();
        SessionManager settings = SessionManager.getInstance(app);
        settings.putSessionInfoSettings("front_ip", "127.0.0.1");
        settings.putSessionInfoSettings("front_port", "" + printer.port());
        LocalPreference.getInstance(app).putString("printer_connect_type", "1");
        DineActivity dine = (DineActivity) ShiftSteps.openShift(host, ShiftSteps.DINE_POS, "100");
        ShiftSteps.waitFor("the tables", () -> card(dine, "A1") != null);
        // The tables screen's timed refreshes (its own each minute, the back office's each 90 s)
        // first fire 1 s after they start, on the wall clock; one takes a new askTime and drops the
        // replies still out, such as the one that opens a new order. The user waits it out.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return dine;
    }

    static NetworkPrinter printer() {
        try {
            return new NetworkPrinter();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a table's card (the card waits a moment to tell a tap from a double tap). */
    static void tapCard(DineActivity dine, String table) {
        card(dine, table).performClick();
        pass(600);
    }

    /** Taps a table's card, then "New" in its dialog, picks the number of guests and orders. */
    static void openTable(DineActivity dine, String table, int guests) {
        tapCard(dine, table);
        Dialog tableDialog = dialog("the table dialog", R.id.ll_add);
        tableDialog.findViewById(R.id.ll_add).performClick();
        Dialog people = dialog("the guests dialog", R.id.rv_counter);
        RecyclerView counter = people.findViewById(R.id.rv_counter);
        waitFor("the guest buttons", () -> counter.getChildCount() >= guests);
        counter.getChildAt(guests - 1).performClick();
        people.findViewById(R.id.tv_order).performClick();
        waitFor("the ordering screen", () -> visible(dine, "Check out"));
        ready(dine);
    }

    /** Waits until the ordering screen takes taps again (it refuses them while a request is out). */
    static void ready(DineActivity dine) {
        pass(300);
        waitFor("the ordering screen ready", () -> {
            View placeOrder = shown(dine, R.id.ll_place_order);
            return placeOrder != null && placeOrder.isEnabled();
        });
    }

    /**
     * Taps a table's card and its first order in the table dialog, back to ordering. The order's
     * cart rows come from a worker thread after the screen takes taps again; it waits for them, as
     * the voucher and split buttons need a row.
     */
    static void openOrder(DineActivity dine, String table) {
        RecyclerView orders = tableDialog(dine, table).findViewById(R.id.rv_record_s);
        orders.getChildAt(0).performClick();
        waitFor("the ordering screen", () -> visible(dine, "Check out"));
        ready(dine);
        RecyclerView cart = (RecyclerView) shown(dine, R.id.swipeRecyclerView);
        waitFor("the order's cart", () -> cart.getChildCount() > 0);
    }

    /**
     * Taps a table's card; its dialog, once the table's orders are listed. The dialog asks for
     * them under the tables screen's askTime; the screen's timed refreshes (its own minute timer,
     * the back office's 90 s timer) take a new askTime, and the dialog's reply is then dropped. A
     * list left empty so is pulled down, as a user does, which asks again.
     */
    static Dialog tableDialog(DineActivity dine, String table) {
        long asked = dine.dineFragment.askTime;
        tapCard(dine, table);
        Dialog tableDialog = dialog("the table dialog", R.id.rv_record_s);
        RecyclerView orders = tableDialog.findViewById(R.id.rv_record_s);
        waitFor("the table's orders", () -> orders.getChildCount() > 0 || dine.dineFragment.askTime != asked);
        if (orders.getChildCount() == 0) {
            dine.dineFragment.refreshOrderRecord();
            waitFor("the table's orders", () -> orders.getChildCount() > 0);
        }
        return tableDialog;
    }


    /** Picks a goods category, then taps goods in it, each waiting for the cart to take it. */
    static void order(DineActivity dine, String category, String... goods) {
        waitFor("the menu", () -> visible(dine, category) || shown(dine, R.id.iv_home) != null);
        if (!visible(dine, category)) {
            shown(dine, R.id.iv_home).performClick();
        }
        waitFor(category + " on the menu", () -> visible(dine, category));
        click(dine, category);
        for (String name : goods) {
            waitFor(name + " on the menu", () -> visible(dine, name));
            int before = count(dine, name);
            click(dine, name);
            waitFor(name + " in the cart", () -> count(dine, name) > before);
            ready(dine);
        }
    }

    /**
     * "Send to kitchen", then the transfer dialog's own button; the program goes back to the tables.
     * The ticket goes over TCP to the kitchens of its lines and the manager machine; where one does
     * not confirm delivery by the end of the dialog's count-down, the program asks, and the user
     * sends anyway.
     */
    static void sendToKitchen(DineActivity dine) {
        click(dine, "Send to kitchen");
        Dialog transfer = dialog("the kitchen dialog", R.id.btn_transfer);
        transfer.findViewById(R.id.btn_transfer).performClick();
        String sendAnyway = dine.getString(R.string.str_force_transfer_kitchen);
        ShiftSteps.waitFor("the tables", () -> {
            if (find(top(dine), sendAnyway) != null) {
                click(top(dine), sendAnyway);
            }
            return card(dine, "A1") != null && !visible(dine, "Check out");
        });
        pass(2000);
    }

    /** What someone other than the POS sends the shop server (a guest's phone, a payment provider). */
    static void post(PosHost host, String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    host.server.baseUrl() + shopserver.ShopServer.PREFIX + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's latest order (dine record) at the table of that name. */
    static JsonObject record(PosHost host, String table) {
        JsonObject found = null;
        for (JsonElement e : host.server.state.getAsJsonArray("dine_records")) {
            if (e.getAsJsonObject().get("table_name").getAsString().equals(table)) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    /** The stand-in's latest order (a sale of the shift) for the table of that name. */
    static JsonObject order(PosHost host, String table) {
        JsonObject found = null;
        for (JsonElement e : host.server.state.getAsJsonArray("orders")) {
            JsonElement name = e.getAsJsonObject().get("table_name");
            if (name != null && name.getAsString().equals(table)) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    /** The view with that id that is on screen, or null. */
    static View shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The card of a table on the table list, or null while it is not shown. */
    static View card(Activity dine, String table) {
        RecyclerView tables = dine.findViewById(R.id.rv_tables);
        if (tables == null || !tables.isShown()) {
            return null;
        }
        for (int i = 0; i < tables.getChildCount(); i++) {
            View child = tables.getChildAt(i);
            if (PosHost.texts(child).contains(table)) {
                return child;
            }
        }
        return null;
    }

    static List<String> cardTexts(DineActivity dine, String table) {
        View card = card(dine, table);
        return card == null ? new ArrayList<>() : PosHost.texts(card);
    }

    /** The view on top: the last window opened (a dialog or a pop-up), else the screen. */
    static View top(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        return views.isEmpty() ? activity.getWindow().getDecorView() : views.get(views.size() - 1);
    }

    static boolean visible(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    static int count(Activity activity, String text) {
        return count(activity.getWindow().getDecorView(), text);
    }

    static int count(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int n = v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) ? 1 : 0;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                n += count(g.getChildAt(i), text);
            }
        }
        return n;
    }

    static View find(View v, String text) {
        return find(v, text, false);
    }

    /** The first shown text view whose text is the given one (or starts with it). */
    static View find(View v, String text, boolean prefix) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String shown = ((TextView) v).getText().toString().trim();
            if (prefix ? shown.startsWith(text) : shown.equals(text)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text on the screen, as a finger on it reaches the view that listens. */
    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        tap(find(root, text), root, text);
    }

    /** Taps the first shown text that starts with the given one. */
    static void clickStarting(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        tap(find(root, text, true), root, text);
    }

    private static void tap(View v, View root, String text) {
        if (v == null) {
            throw new AssertionError("\"" + text + "\" is not shown: " + PosHost.texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps a text in the window on top (a dialog or a pop-up). */
    static void clickOnTop(Activity activity, String text) {
        waitFor("\"" + text + "\" on top", () -> find(top(activity), text) != null);
        click(top(activity), text);
    }

    /**
     * Runs the main looper until the condition holds, its clock moving at about the pace of the
     * wall clock: the app's replies from the stand-in land there between its timed steps, as on a
     * device.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        for (int i = 1; !condition.getAsBoolean(); i++) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            if (i % 5 == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the dialog on top to hold the view, and returns the dialog. */
    static Dialog dialog(String what, int viewId) {
        waitFor(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the app's timers run for a while (count-downs, polling). */
    static void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
