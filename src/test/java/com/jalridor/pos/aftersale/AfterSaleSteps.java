package com.jalridor.pos.aftersale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import shopserver.NetworkPrinter;

/** The after-sale screens as a user reaches them from the back office's menu. */
final class AfterSaleSteps {

    private AfterSaleSteps() {
    }

    /** Presses the back office's menu entry with that label, once the menu shows it. */
    static void menu(ManageActivity office, int label) {
        String name = office.getString(label);
        View[] entry = new View[1];
        ShiftSteps.waitFor("the menu entry " + name, () -> {
            if (office.manageFragment == null || office.manageFragment.getView() == null) {
                return false;
            }
            ListView list = office.manageFragment.getView().findViewById(R.id.listView);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (PosHost.texts(list.getChildAt(i)).contains(name)) {
                    entry[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        entry[0].performClick();
        ShiftSteps.waitFor("the screen of " + name, () -> true);
    }

    /** The screen of that type that the given one starts next (other intents it sends are passed over). */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        ShiftSteps.waitFor(type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Picks the entry with that text in the select pop-up that is open. */
    static void pick(String text) {
        ShiftSteps.waitFor("the pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        View entry = ShiftSteps.row(list, R.id.listView, text);
        int at = list.getPositionForView(entry);
        list.performItemClick(entry, at, list.getItemIdAtPosition(at));
    }

    /** The rows a RecyclerView's adapter holds. */
    static int rows(View screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        return list.getAdapter().getItemCount();
    }

    /**
     * A receipt printer stand-in, set as this machine's network printer the way its printer dialog
     * sets it (before the back office opens, as a shop has it).
     */
    static NetworkPrinter printer() {
        try {
            NetworkPrinter printer = new NetworkPrinter();
            Context app = RuntimeEnvironment.getApplication();
            SessionManager settings = SessionManager.getInstance(app);
            settings.putSessionInfoSettings("front_ip", "127.0.0.1");
            settings.putSessionInfoSettings("front_port", "" + printer.port());
            LocalPreference.getInstance(app).putString("printer_connect_type", "1");
            return printer;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
