package com.jalridor.pos.members;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/** The back office's member screen as a user works it: taps on texts, typing, waiting for the stand-in. */
final class MemberDesk {

    final PosHost host;
    Activity office;

    MemberDesk(PosHost host) {
        this.host = host;
    }

    /** Logs in and opens member management from the back office menu; waits for the first page. */
    MemberManageFragment open() {
        office = host.login();
        menu(R.string.str_member_manage);
        PosHost.waitUntil("the member list", () -> names().size() > 0);
        return CommonFileds.memberManageFragment;
    }

    /** Taps an entry of the back office's menu. */
    void menu(int title) {
        ListView menu = office.findViewById(R.id.listView);
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (PosHost.texts(row).contains(office.getString(title))) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + office.getString(title));
    }

    View screen() {
        return CommonFileds.memberManageFragment.getView();
    }

    /** The names in the member list, top to bottom. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        if (CommonFileds.memberManageFragment == null || screen() == null) {
            return names;
        }
        RecyclerView list = screen().findViewById(R.id.rv_member);
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Every row of a list as its adapter draws it, those scrolled out of sight included. */
    @SuppressWarnings("unchecked")
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row.itemView);
        }
        return rows;
    }

    void waitForNames(List<String> expected) {
        try {
            PosHost.waitUntil("the names " + expected, () -> names().equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shown: " + names());
        }
    }

    /** Taps a visible text under root: the nearest clickable view holding it gets the click. */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + PosHost.texts(root));
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Taps the row of a list that shows the text, as its adapter draws it. */
    static void tapRow(RecyclerView list, String text) {
        row(list, text).performClick();
        idle();
    }

    /** The row of a list that shows the text, waiting for it to come. */
    static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        PosHost.waitUntil("a row " + text, () -> {
            for (View row : rows(list)) {
                if (PosHost.texts(row).contains(text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (debounced searches, delayed steps). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the condition while the main looper's clock runs on, for steps the app delays. */
    static void waitPassing(String what, java.util.function.BooleanSupplier condition) {
        PosHost.waitUntil(what, () -> {
            pass(100);
            return condition.getAsBoolean();
        });
    }

    /** A user takes longer than the app's double-click guard between two presses of one button. */
    static void pause() {
        try {
            Thread.sleep(CommonFileds.TIME_LIMIT + 50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    /** Waits until the stand-in has more requests on the path than before; returns the last. */
    ShopServer.Request sent(String path, int before) {
        PosHost.waitUntil(path, () -> host.server.received(path).size() > before);
        List<ShopServer.Request> all = host.server.received(path);
        return all.get(all.size() - 1);
    }

    int count(String path) {
        return host.server.received(path).size();
    }

    static void waitForToast(String text) {
        try {
            PosHost.waitUntil("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
