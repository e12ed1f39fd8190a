/*
 * Runs the login screen against the server that PosHost starts. A correct login must open
 * ManageActivity and send the name to /login.php. A wrong password must show the server's message
 * as a toast and start no other screen. An empty name must be refused on the device before any
 * request is sent.
 */
package com.jalridor.pos.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.manage.ManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start and login, as a user does them, against the shop-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LoginJobTest {

    private PosHost host;

    @Before
    public void startServer() {
        host = new PosHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    private LoginActivity loginScreen() {
        // host.start launches the app's first screen, and the test fails unless that screen is the
        // login screen.
        Activity first = host.start();
        assertTrue("the start opens the login screen", first instanceof LoginActivity);
        return (LoginActivity) first;
    }

    private void type(Activity screen, String name, String password) {
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
        screen.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void loginOpensTheBackOffice() {
        Activity office = host.login();
        assertTrue(office instanceof ManageActivity);
        assertEquals("amy", host.server.received("/login.php").get(0).str("userName"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = loginScreen();
        type(login, "amy", "nope");
        PosHost.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Wrong password for amy"));
        // No next activity is started after the refusal, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyNameIsRefusedBeforeAskingTheServer() {
        LoginActivity login = loginScreen();
        type(login, "", "pos123");
        assertEquals(login.getString(R.string.str_login_name_not_null), ShadowToast.getTextOfLatestToast());
        // The empty name is refused locally, so the server's record of /login.php requests stays
        // empty.
        assertTrue(host.server.received("/login.php").isEmpty());
    }
}
