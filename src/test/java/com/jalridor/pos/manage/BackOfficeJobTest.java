/*
 * Drives the back office through Robolectric against a PosHost whose server records each request,
 * covering logout, the version check, choosing a server mode at login, and the settings and About
 * screens. Each test gets a fresh PosHost before it runs and stops it afterwards, so server state
 * and recorded requests don't carry from one test to the next. Steps that depend on the app go
 * through ShiftSteps.waitFor and waitForDialog, which run the main looper until a condition holds.
 * The menu under the user's name is reached through userMenu, which reads the popup window
 * Robolectric last recorded.
 */
package com.jalridor.pos.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.log.LoginActivity;
import com.jalridor.pos.print.MyPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopserver.NetworkPrinter;
import shopserver.ShopServer;

/**
 * The mode chosen at login, and the back office's own menu (under the user's name): settings and
 * About, version check and logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BackOfficeJobTest {

    /**
     * Created in startServer and stopped in stopServer for each test; tests read host.server to
     * check what the app sent and what the server now holds.
     */
    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** Opens the menu under the user's name and presses one of its entries. */
    private static void userMenu(ManageActivity office, int entry) {
        office.findViewById(R.id.ll_title_user).performClick();
        // The click opens a popup window rather than a dialog, so the menu's view comes from the
        // application shadow's latest popup; if the entry isn't in that popup, findViewById
        // returns null and the click throws.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(entry).performClick();
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        ManageActivity office = (ManageActivity) host.login();
        // The stores request carries the session id that the login created, and it is read here so
        // the logout request can be checked against the same id.
        ShiftSteps.waitFor("the stores", () -> !host.server.received("/storesList").isEmpty());
        String session = host.server.received("/storesList").get(0).query.get("session_id");
        userMenu(office, R.id.tv_logout);
        Dialog sure = ShiftSteps.waitForDialog("the logout question", R.id.tv_confirm);
        sure.findViewById(R.id.tv_confirm).performClick();
        // nextScreen passes over started intents with no component, such as the permission
        // request, so the wait ends only when a real screen is started.
        ShiftSteps.waitFor("the login screen", () -> ShiftSteps.nextScreen(office) != null);

        assertTrue(PosHost.next(office) instanceof LoginActivity);
        assertEquals(session, host.server.received("/logout.php").get(0).query.get("session_id"));
        // The test expects the server to map the logout request's session to no user once it has
        // handled the logout.
        assertNull(host.server.sessionUser(host.server.received("/logout.php").get(0)));
    }

    @Test
    public void theSameVersionIsSaidToBeTheNewest() {
        ManageActivity office = (ManageActivity) host.login();
        userMenu(office, R.id.tv_update);
        Dialog version = ShiftSteps.waitForDialog("the version dialog", R.id.tv_progress);
        // The dialog should report 237, which matches the version name 2.3.7 that the About screen
        // shows in the settings test; when the version is already the newest, the update button
        // stays gone.
        assertEquals(office.getString(R.string.str_now_version2, "237"), ((TextView) version.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, version.findViewById(R.id.tv_update).getVisibility());
    }

    @Test
    public void choosingAModeAtLoginPointsTheAppAtItsServer() {
        LoginActivity login = (LoginActivity) host.start();
        login.findViewById(R.id.ll_set).performClick();
        Dialog modes = ShiftSteps.waitForDialog("the mode list", R.id.model_listview);
        ListView list = modes.findViewById(R.id.model_listview);
        // The list fills from the server's answer, so the test waits for both modes before
        // clicking; clicking earlier would find no child at position 0.
        ShiftSteps.waitFor("the server's modes", () -> list.getCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);

        // Choosing the first mode writes its name into the login screen's mode label and stores
        // the host server's URL under the practice key of the sendMsg preferences.
        assertEquals("你正处于Practice server", ((TextView) login.findViewById(R.id.tv_model)).getText().toString());
        assertEquals(host.server.baseUrl(), RuntimeEnvironment.getApplication().getSharedPreferences("sendMsg", 0).getString("practice", null));
        assertFalse(modes.isShowing());

        // Another mode points the app at its own server.
        login.findViewById(R.id.ll_set).performClick();
        // A second click shows the dialog again, so the dialog is looked up afresh instead of
        // reusing modes.
        ListView again = ShiftSteps.waitForDialog("the mode list", R.id.model_listview).findViewById(R.id.model_listview);
        ShiftSteps.waitFor("the server's modes", () -> again.getCount() == 2);
        again.performItemClick(again.getChildAt(1), 1, 1);
        // The second mode carries a fixed local address that differs from the host server's, and
        // choosing it sets the shared base URL to that address.
        assertEquals("http://127.0.0.1:8090", CommonFileds.baseUrl);
    }

    @Test
    public void settingsPointTheAppAtItsServerAndPrinterAndAboutShowsTheAppAndDevice() throws Exception {
        // This second server's address differs from the host's, so the final base URL check can
        // pass only if the saved setting is read back.
        ShopServer other = new ShopServer().start(0);
        NetworkPrinter printer = new NetworkPrinter();
        try {
            ManageActivity office = (ManageActivity) host.login();
            userMenu(office, R.id.tv_setting);
            Activity settings = PosHost.next(office);
            ((EditText) settings.findViewById(R.id.et_practice)).setText(other.baseUrl());
            ((Switch) settings.findViewById(R.id.sw_printer_wifi)).setChecked(true);
            ((EditText) settings.findViewById(R.id.et_front_ip)).setText("127.0.0.1");
            ((EditText) settings.findViewById(R.id.et_front_port)).setText("" + printer.port());
            settings.findViewById(R.id.tv_save).performClick();
            assertEquals(settings.getString(R.string.scr_settings_saved), ShadowToast.getTextOfLatestToast());
            // The printer connects some time after the save, so the test waits on the printer
            // singleton's isWifiSuccess flag instead of asserting straight away.
            ShiftSteps.waitFor("the printer connected", () -> MyPrinter.getInstance(settings).isWifiSuccess);

            settings.findViewById(R.id.tv_about).performClick();
            List<String> about = PosHost.texts(PosHost.next(settings).getWindow().getDecorView());
            // indexOfSubList requires the label and its value to be adjacent texts, in that order,
            // among the About screen's texts.
            assertTrue(Collections.indexOfSubList(about, Arrays.asList(settings.getString(R.string.str_app_version_name), "2.3.7")) >= 0);
            assertTrue(Collections.indexOfSubList(about, Arrays.asList(settings.getString(R.string.str_api_num), "35")) >= 0);

            // The next start talks to the server set.
            host.start();
            assertEquals(other.baseUrl(), CommonFileds.baseUrl);
        } finally {
            printer.stop();
            other.stop();
        }
    }
}
