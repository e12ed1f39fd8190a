package com.jalridor.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.jalridor.pos.print.MyPrinter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The program in its host, as a user meets it: the shop-server stand-in started on loopback, the
 * app's own "practice" setting pointed at it, then the launcher and the screens it opens.
 */
public final class PosHost {

    public final ShopServer server;

    static {
        // Retrofit and OkHttp tell Android by the VM's name; on Android, Retrofit hands its
        // callbacks to the main thread, where the app's screens expect them.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public PosHost() {
        forgetSingletons();
        try {
            server = new ShopServer().start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Context app = RuntimeEnvironment.getApplication();
        // The server address a user chooses in the login screen's mode list, stored where
        // WelcomeActivity.initBaseUrl reads it.
        app.getSharedPreferences("sendMsg", 0).edit().putString("practice", server.baseUrl()).commit();
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static singletons, which
     * hold the previous test's context and cached session; a real start has none of them.
     */
    private static void forgetSingletons() {
        String[][] singletons = {
                {"com.jalridor.pos.common.SessionManager", "sessionManager"},
                {"com.jalridor.pos.common.LocalPreference", "localPreference"},
                {"com.jalridor.pos.common.LogInPreference", "preference"},
                {"com.jalridor.pos.common.AppStatusManager", "appStatusManager"},
                {"com.jalridor.pos.print.MyPrinter", "myPrinter"},
                {"com.jalridor.pos.print.PrinterNowInfo", "printerNow"},
                {"com.jalridor.pos.db.DataBaseHelper", "dataBaseHelper"},
        };
        try {
            // The previous test's printer keeps pinging, and its connection's reader reports the
            // printer stand-in's end, on their own threads: both would reach this test's new
            // printer before any screen listens to it. They are ended first.
            java.lang.reflect.Field printer = MyPrinter.class.getDeclaredField("myPrinter");
            printer.setAccessible(true);
            MyPrinter old = (MyPrinter) printer.get(null);
            if (old != null && old.checkWifiConnThread != null) {
                old.checkWifiConnThread.cancel();
                old.checkWifiConnThread.interrupt();
                old.checkWifiConnThread.join(10000);
            }
            DeviceConnFactoryManager[] connections = DeviceConnFactoryManager.getDeviceConnFactoryManagers();
            for (int i = 0; i < connections.length; i++) {
                if (connections[i] != null) {
                    connections[i].closePort(i);
                    if (connections[i].reader != null) {
                        connections[i].reader.join(10000);
                    }
                    connections[i] = null;
                }
            }
            for (String[] s : singletons) {
                java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
    }

    /** Launches WelcomeActivity, lets its start delay pass and opens the screen it starts. */
    public Activity start() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        return next(welcome);
    }

    /**
     * From the start to the back office: the login screen, the seeded user's name and password
     * typed in, the login button pressed; returns the screen that login opens (ManageActivity).
     */
    public Activity login() {
        Activity login = start();
        ((android.widget.EditText) login.findViewById(R.id.et_name)).setText("amy");
        ((android.widget.EditText) login.findViewById(R.id.et_pwd)).setText("pos123");
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("login", login::isFinishing);
        return next(login);
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        if (sent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        // The system hands the new screen a copy of the intent, not the sender's own extras.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (where the app's HTTP callbacks land) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
