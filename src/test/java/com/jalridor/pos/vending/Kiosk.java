package com.jalridor.pos.vending;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.vendingmachine.view.PaySuccessDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import android_serialport_api.SerialPort;

/**
 * The vending kiosk's steps as a user and the machine take them. shop.json's store has the kiosk
 * "Lobby Kiosk" (POS 13, slots 1-1 Americano x2, 1-2 Croissant x3, 1-3 Egg Tart x0, 2-1 Orange
 * Juice x2) and the slave machine "Lobby Kiosk B" (POS 14, slot 1-1 Club Sandwich x2); checker Amy's
 * password is 1234.
 */
final class Kiosk {

    static final String KIOSK = "Lobby Kiosk";
    static final String SLAVE = "Lobby Kiosk B";

    private Kiosk() {
    }

    /**
     * From the start to the kiosk: logs in, presses "open" on the kiosk's card (the day's first
     * open runs the data update first), types checker Amy's password and returns the screen opened.
     */
    static Activity open(PosHost host, String posName) {
        ManageActivity office = (ManageActivity) host.login();
        ShiftSteps.card(office, ShiftSteps.RETAIL_POS);
        RecyclerView cards = CommonFileds.posFragment.getView().findViewById(R.id.recyclerView);
        item(cards, posName).findViewById(R.id.tv_open).performClick();
        typePassword("the checker's password", "1234");
        ShiftSteps.waitFor("the kiosk", () -> started(office));
        return next(office).get();
    }

    /** Types the digits on the password dialog's keys and confirms. */
    static void typePassword(String what, String digits) {
        Dialog password = ShiftSteps.waitForDialog(what, R.id.rv_counter);
        for (char digit : digits.toCharArray()) {
            View key = digit == '0' ? password.findViewById(R.id.tv_zero) : item(password.findViewById(R.id.rv_counter), String.valueOf(digit));
            key.performClick();
        }
        password.findViewById(R.id.tv_sure).performClick();
    }

    /**
     * Opens a goods' detail on the kiosk and presses the pay type with that icon:
     * R.drawable.nfc_member (a member card) or visa_master_icon (the card terminal).
     */
    static void buy(Activity kiosk, String goodsName, int icon) {
        item(kiosk.findViewById(R.id.rv_goods), goodsName).findViewById(R.id.ll_main).performClick();
        RecyclerView payTypes = kiosk.findViewById(R.id.rv_pay_type);
        View[] button = new View[1];
        PosHost.waitUntil("the pay types", () -> {
            idle(Duration.ofMillis(20));
            for (int i = 0; i < payTypes.getChildCount(); i++) {
                View v = payTypes.getChildAt(i).findViewById(R.id.iv_pay_type);
                // RoundedImageView draws its background as a bitmap of its own: the icon set is kept here.
                if ((int) ReflectionHelpers.getField(v, "mBackgroundResource") == icon) {
                    button[0] = v;
                }
            }
            return button[0] != null;
        });
        button[0].performClick();
    }

    /** Buys with the member card of that number; returns the thank-you screen's controller. */
    static ActivityController<? extends Activity> buyWithCard(Activity kiosk, String goodsName, String card) {
        buy(kiosk, goodsName, R.drawable.nfc_member);
        Dialog dialog = ShiftSteps.waitForDialog("the member card dialog", R.id.et_nfc_no);
        ((android.widget.EditText) dialog.findViewById(R.id.et_nfc_no)).setText(card);
        dialog.findViewById(R.id.tv_confirm).performClick();
        PosHost.waitUntil("the paid order", Kiosk::paid);
        idle(Duration.ofSeconds(3));
        return next(kiosk);
    }

    /** Whether the kiosk shows that its order was paid. */
    private static boolean paid() {
        Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return shown instanceof PaySuccessDialog && shown.isShowing();
    }

    /** Unplugs the machine: the port and the app's readers on it close (the app's port outlives a test). */
    static void unplug() {
        MyApplication.getInstance().closeSerialPort();
    }

    /** Whether the activity has started another (passing over its requests to the system, such as for permissions). */
    static boolean started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
            intent = shadowOf(from).peekNextStartedActivity();
        }
        return intent != null;
    }

    /** Opens the activity that the given one started, as the system would, with its controller. */
    static ActivityController<? extends Activity> next(Activity from) {
        started(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The vending machine at the other end of the serial port that the app holds open. */
    static SerialPort machine() {
        try {
            return MyApplication.getInstance().getSerialPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The machine answers with one frame, once the app has read the one before. */
    static void answer(String frame) {
        try {
            machine().feed(frame.getBytes(StandardCharsets.US_ASCII));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The machine sends a frame that asks no answer; returns once the app has taken it in. */
    static void tell(String frame) {
        answer(frame);
        PosHost.waitUntil("the app to read " + frame, () -> {
            try {
                return machine().getInputStream().available() == 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(Duration.ofMillis(10));
    }

    /** Runs the app until it has written the command to the machine; returns all it wrote till then. */
    static String awaitCommand(StringBuilder written, String command) {
        PosHost.waitUntil("the command " + command, () -> {
            written.append(new String(machine().takeSent(), StandardCharsets.US_ASCII));
            return written.indexOf(command) >= 0;
        });
        return written.toString();
    }

    /** The stand-in's stock of a machine's slot. */
    static int stock(PosHost host, int pos, int vendingId) {
        for (JsonElement m : host.server.state.getAsJsonArray("vending_machines")) {
            for (JsonElement s : m.getAsJsonObject().getAsJsonArray("slots")) {
                if (m.getAsJsonObject().get("pos_id").getAsInt() == pos && s.getAsJsonObject().get("vending_id").getAsInt() == vendingId) {
                    return s.getAsJsonObject().get("stock").getAsInt();
                }
            }
        }
        throw new AssertionError("no slot " + vendingId + " in machine " + pos);
    }

    /** Lets the given time pass on the app's clock. */
    static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The view under root that shows exactly the text, or the list item holding it, scrolled to. */
    static View withText(View root, String text) {
        View found = find(root, text);
        for (int i = 0; found == null && root instanceof RecyclerView && i < ((RecyclerView) root).getAdapter().getItemCount(); i++) {
            ((RecyclerView) root).scrollToPosition(i);
            idle(Duration.ofMillis(20));
            found = find(root, text);
        }
        if (found == null) {
            throw new AssertionError("no view shows " + text + " in " + PosHost.texts(root));
        }
        return found;
    }

    /** The list item (a direct child of the list) that shows the text. */
    static View item(RecyclerView list, String text) {
        View view = withText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The view with the id nearest to the one showing the text (in the same list row). */
    static View near(View root, String text, int id) {
        View view = withText(root, text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private static View find(View v, String text) {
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
}
