package com.jalridor.pos.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.manage.fragment.manageFra.PosFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** The steps of the manager machine and customer-service jobs as a user takes them. */
final class CallsSteps {

    private CallsSteps() {
    }

    /** Presses the back office's menu entry with that label, scrolling the menu to it. */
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
            list.setSelection(list.getCount() - 1);
            return false;
        });
        entry[0].performClick();
    }

    /** Presses "open" on the POS card with that name, scrolling the POS list to it. */
    static void openPos(ManageActivity office, String posName) {
        ShiftSteps.waitFor("the POS list", () -> CommonFileds.posFragment != null && CommonFileds.posFragment.getActivity() == office
                && CommonFileds.posFragment.getView() != null && ((RecyclerView) CommonFileds.posFragment.getView().findViewById(R.id.recyclerView)).getChildCount() > 0);
        PosFragment pos = CommonFileds.posFragment;
        ShiftSteps.row(pos.getView(), R.id.recyclerView, posName).findViewById(R.id.tv_open).performClick();
    }

    /** The content of the pop-up window shown last, once it shows the given view. */
    static View popup(int viewId) {
        View[] found = new View[1];
        ShiftSteps.waitFor("a pop-up with its view", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing() && popup.getContentView().findViewById(viewId) != null) {
                found[0] = popup.getContentView();
                return true;
            }
            return false;
        });
        return found[0];
    }

    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** The screen of that type that the given one starts next, opened (other screens it started are passed over). */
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
        ActivityController<T> screen = Robolectric.buildActivity(type, found[0]).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** A screen that finished goes away as the system ends it. */
    static void gone(Activity screen) {
        screens.remove(screen).pause().stop().destroy();
    }

    /** The visible view showing exactly that text under a view, or null. */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text, as a finger on it reaches the view that listens, once it is shown. */
    static void click(View root, String text) {
        ShiftSteps.waitFor("\"" + text + "\" on screen", () -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Lets the given time pass for the app's timers and links. */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        ShiftSteps.waitFor("the time to pass", () -> System.currentTimeMillis() >= end);
    }
}
