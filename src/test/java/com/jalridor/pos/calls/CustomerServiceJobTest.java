/*
 * Takes a table's service desk from login to its customer-service screen, then tests calls, the
 * call log, ignored calls, the tables grid and session expiry. The desk() helper opens the desk
 * and keeps it in a field. The leave() helper closes the desk through its password dialog, and
 * most tests end by calling it. The table() and meeting() helpers read the fake server's JSON
 * state, so a test can check what the app changed there. Static screen references are cleared
 * before each test because every test runs in the same process.
 */
package com.jalridor.pos.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aliyun.apsaravideo.sophon.utils.AliRtcCommonField;
import com.aliyun.apsaravideo.sophon.videocall.HMRTCActivity;
import com.aliyun.apsaravideo.sophon.videocall.VideoCallActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.customerservicecall.CallLogActivity;
import com.jalridor.pos.customerservicecall.CartlistActivity;
import com.jalridor.pos.customerservicecall.CustomerServiceCallActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Customer-service calls: a table's desk takes the calls of its guests, answers them and shows their unpaid orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CustomerServiceJobTest {

    private PosHost host;
    /**
     * This field is set by desk() and used by leave(), so desk() must run first.
     */
    private CustomerServiceCallActivity desk;

    @Before
    public void start() {
        host = new PosHost();
        // The screens of an earlier test in this process are gone, as on a fresh start.
        AliRtcCommonField.videoCallActivity = null;
        CommonFileds.callLogActivity = null;
        CommonFileds.cartlistActivity = null;
    }

    @After
    public void stop() {
        host.stop();
    }

    /** From the start to the desk: the "Service Desk" POS opened, the Terrace's table S1 taken. */
    private CustomerServiceCallActivity desk() {
        // The path to the desk is: log in, open the "Service Desk" POS card, then take the dine
        // screen that the office starts.
        ManageActivity office = (ManageActivity) host.login();
        CallsSteps.openPos(office, "Service Desk");
        DineActivity tables = CallsSteps.opened(office, DineActivity.class);
        // On the dine screen the test picks the Terrace area first, then table S1, and the desk
        // screen is taken from what the tables screen starts.
        CallsSteps.click(tables.getWindow().getDecorView(), "Terrace");
        CallsSteps.click(tables.getWindow().getDecorView(), "S1");
        desk = CallsSteps.opened(tables, CustomerServiceCallActivity.class);
        return desk;
    }

    /** The desk's floating window that holds the view. */
    private static View window(Activity screen, int viewId) {
        // The one-slot array carries the matching view out of the polling lambda.
        View[] found = new View[1];
        ShiftSteps.waitFor("the floating window", () -> {
            // Floating windows are added to the window manager rather than to the activity's
            // content, so the views are looked up through Robolectric's window manager shadow. The
            // isShown() check skips windows that are hidden.
            ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
            for (View v : windows.getViews()) {
                if (v.findViewById(viewId) != null && v.isShown()) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Leaves the desk as the code asks: the checker's password typed on its keypad. */
    private void leave(String password) {
        // The back key is what brings up the password dialog. The null event is passed straight
        // through.
        desk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Dialog pwd = ShiftSteps.waitForDialog("the password", R.id.rv_counter);
        RecyclerView keys = pwd.findViewById(R.id.rv_counter);
        // Each key is found by the digit it shows, not by its position, so the keypad's order does
        // not matter.
        for (char digit : password.toCharArray()) {
            ShiftSteps.row(pwd.getWindow().getDecorView(), R.id.rv_counter, String.valueOf(digit)).performClick();
        }
        // Confirming does not mean the desk closes, so callers wait for isFinishing themselves.
        pwd.findViewById(R.id.tv_sure).performClick();
    }

    private JsonObject table(String name) {
        // The lookup throws AssertionError for an unknown name, so a missing table fails the test
        // with its name instead of a NullPointerException.
        for (JsonElement e : host.server.state.getAsJsonArray("tables")) {
            if (e.getAsJsonObject().get("table_name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no table " + name);
    }

    private JsonObject meeting(String room) {
        // The meetings live under calls.meetings in the server state and are matched by their
        // roomid.
        for (JsonElement e : host.server.state.getAsJsonObject("calls").getAsJsonArray("meetings")) {
            if (e.getAsJsonObject().get("roomid").getAsString().equals(room)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no call " + room);
    }

    @Test
    public void aGuestsCallIsAnsweredAndTheTablesOrdersShown() {
        desk();
        assertEquals("Table S1 now calls this desk", ShadowToast.getTextOfLatestToast());

        View calls = window(desk, R.id.ll_call_part);
        // The arrow expands the call list so that the caller's row can be found. The order screen
        // is then taken from the activities the desk has started.
        calls.findViewById(R.id.iv_arrow).performClick();
        ShiftSteps.row(calls, R.id.listView, "Mrs Wong");
        CartlistActivity carts = CallsSteps.opened(desk, CartlistActivity.class);
        ViewPager pages = carts.findViewById(R.id.viewpager);
        ShiftSteps.waitFor("the first order", () -> PosHost.texts(pages).contains("Egg Tart"));
        // The two pages are the table's two orders. Page 0 holds the Egg Tart and page 1 the
        // Americano.
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        ShiftSteps.waitFor("the second order", () -> PosHost.texts(pages).contains("Americano"));

        ShiftSteps.row(calls, R.id.listView, "Mrs Wong").findViewById(R.id.btn_join).performClick();
        // Joining passes through HMRTCActivity, which in turn starts the VideoCallActivity.
        HMRTCActivity joining = CallsSteps.opened(desk, HMRTCActivity.class);
        VideoCallActivity call = CallsSteps.opened(joining, VideoCallActivity.class);
        assertTrue(PosHost.texts(call.getWindow().getDecorView()).contains("Room room-7001"));
        ShiftSteps.waitFor("the people in the call", () -> PosHost.texts(call.findViewById(R.id.lv_users)).contains("Amy Chan"));
        assertTrue(PosHost.texts(call.findViewById(R.id.lv_users)).contains("Mrs Wong"));
        assertEquals(1, meeting("room-7001").get("meetstatus").getAsInt());

        call.findViewById(R.id.tv_hangup).performClick();
        // A finished activity is not ended by Robolectric on its own, so gone() runs its lifecycle
        // to destroy before the test waits for the server-side close.
        assertTrue(call.isFinishing());
        CallsSteps.gone(call);
        ShiftSteps.waitFor("the call closed", () -> meeting("room-7001").get("meetstatus").getAsInt() == 2);

        leave("1234");
        ShiftSteps.waitFor("the desk closed", desk::isFinishing);
        // Once the desk has left, the table's is_customer_use flag is back at 0.
        assertEquals(0, table("S1").get("is_customer_use").getAsInt());
    }

    @Test
    public void theCallLogListsTheStoresCallsAndCallsAGuestBack() {
        desk();
        window(desk, R.id.fab_call_log_float).findViewById(R.id.fab_call_log_float).performClick();
        CallLogActivity log = CallsSteps.opened(desk, CallLogActivity.class);
        View rows = log.getWindow().getDecorView();
        // The log loads asynchronously, so the test waits for all three rows. The request asked
        // for 45 days of history.
        ShiftSteps.waitFor("the log", () -> ((RecyclerView) log.findViewById(R.id.lv_listView)).getAdapter().getItemCount() == 3);
        assertEquals("45", host.server.received("meeting_log.php").get(0).str("days"));
        View missed = ShiftSteps.row(rows, R.id.lv_listView, "Mrs Wong");
        assertEquals(log.getResources().getColor(R.color.color_FF0000), ((TextView) missed.findViewById(R.id.tv_name)).getCurrentTextColor());
        View offline = ShiftSteps.row(rows, R.id.lv_listView, "Mr Ho");
        assertEquals(View.GONE, offline.findViewById(R.id.ll_on_voice).getVisibility());
        // The substring(11) call keeps what follows the first eleven characters of the room's
        // start_date, which is the part the row prints between the answerer and the word that
        // follows.
        assertTrue(PosHost.texts(offline).contains("Ben (floor)于" + meeting("room-6901").get("start_date").getAsString().substring(11) + "接聽"));

        missed.findViewById(R.id.ll_on_voice).performClick();
        Dialog sure = ShiftSteps.waitForDialog("the call prompt", R.id.settingConfirmRelogin);
        sure.findViewById(R.id.settingConfirmRelogin).performClick();
        HMRTCActivity joining = CallsSteps.opened(log, HMRTCActivity.class);
        // A call-back opens the call screen with the closevideo extra set to close.
        assertEquals("close", joining.getIntent().getStringExtra("closevideo"));
        VideoCallActivity call = CallsSteps.opened(joining, VideoCallActivity.class);
        // Calling back creates exactly one new meeting, addressed to receiver 301, and it opens in
        // room-7002.
        ShiftSteps.waitFor("the new room", () -> host.server.received("meeting_add.php").size() == 1);
        assertEquals("301", host.server.received("meeting_add.php").get(0).str("receiver_userid"));
        assertTrue(PosHost.texts(call.getWindow().getDecorView()).contains("Room room-7002"));
        call.findViewById(R.id.tv_hangup).performClick();
        CallsSteps.gone(call);
        ShiftSteps.waitFor("the call closed", () -> meeting("room-7002").get("meetstatus").getAsInt() == 2);
        // The log screen is destroyed before leave(), so that the desk's back key is handled by
        // the desk.
        log.findViewById(R.id.ll_back).performClick();
        CallsSteps.gone(log);
        leave("1234");
        ShiftSteps.waitFor("the desk closed", desk::isFinishing);
    }

    @Test
    public void anIgnoredCallStopsRingingAndOneTheGuestClosedCannotBeAnswered() {
        desk();
        View calls = window(desk, R.id.ll_call_part);
        calls.findViewById(R.id.iv_arrow).performClick();
        // Ignoring closes room-7001 (meetstatus 2) and sends a meeting_leave request with type
        // close.
        ShiftSteps.row(calls, R.id.listView, "Mrs Wong").findViewById(R.id.btn_ignore).performClick();
        ShiftSteps.waitFor("the call closed", () -> meeting("room-7001").get("meetstatus").getAsInt() == 2);
        ShiftSteps.waitFor("the leave recorded", () -> !host.server.received("meeting_leave.php").isEmpty());
        assertEquals("close", host.server.received("meeting_leave.php").get(0).str("type"));
        // The test waits for two more polls past the current count, so at least one poll has
        // started after the ignore. Only then is the hidden call panel checked.
        int polls = host.server.received("meeting_attend_get.php").size();
        ShiftSteps.waitFor("the next poll", () -> host.server.received("meeting_attend_get.php").size() > polls + 1);
        assertEquals(View.GONE, calls.findViewById(R.id.ll_call_part).getVisibility());

        // Joining the closed room directly must give the ended-call toast. Draining the started
        // intents shows that no HMRTCActivity was opened.
        desk.meetingJoin("room-7001", true, "close");
        ShiftSteps.waitFor("the refusal", () -> "The call room-7001 has ended".equals(ShadowToast.getTextOfLatestToast()));
        Intent next;
        while ((next = shadowOf(desk).getNextStartedActivity()) != null) {
            assertTrue(!next.getComponent().getClassName().equals(HMRTCActivity.class.getName()));
        }

        // The wrong password gives the wrong-password toast and leaves the desk open. The test
        // then cancels the dialog so that the next leave() finds a newly opened one.
        leave("9999");
        ShiftSteps.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(desk.getString(R.string.str_pwd_wrong)));
        assertTrue(!desk.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        leave("1234");
        ShiftSteps.waitFor("the desk closed", desk::isFinishing);
    }

    @Test
    public void theTableTheDeskTookShowsNoStatusLeftFromItsCard() {
        desk();
        // The tables screen is reached through the static CommonFileds.dineActivity, because the
        // desk screen sits on top of it.
        View grid = CommonFileds.dineActivity.getWindow().getDecorView();
        CallsSteps.click(grid, "Terrace");
        int grey = desk.getResources().getColor(R.color.color_6D7278);
        // The grid redraws asynchronously, so the test waits until S1's background is the grey
        // colour used for a taken table.
        ShiftSteps.waitFor("S1 drawn as taken", () -> {
            Drawable bg = ShiftSteps.row(grid, R.id.rv_tables, "S1").findViewById(R.id.ll_content1).getBackground();
            return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == grey;
        });
        View s1 = ShiftSteps.row(grid, R.id.rv_tables, "S1");
        assertEquals("", ((TextView) s1.findViewById(R.id.tv_content1)).getText().toString());
        assertEquals("", ((TextView) s1.findViewById(R.id.tv_bottom_content2)).getText().toString());
        leave("1234");
        ShiftSteps.waitFor("the desk closed", desk::isFinishing);
    }

    @Test
    public void aDeskClosedByAnEndedSessionPollsNoMore() {
        // The media info provider accepts any data source. The create listener captures the shadow
        // of the player the desk creates, which is then checked for STARTED and END.
        ShadowMediaPlayer[] ring = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = shadow);
        desk();
        ShiftSteps.waitFor("the first poll", () -> !host.server.received("meeting_attend_get.php").isEmpty());
        ShiftSteps.waitFor("the ring", () -> ring[0] != null && ring[0].getState() == ShadowMediaPlayer.State.STARTED);
        // As a poll answered "session expired": back to login, every screen closed.
        CommonUtils.reLogin(desk);
        CallsSteps.gone(desk);
        assertEquals(ShadowMediaPlayer.State.END, ring[0].getState());
        int polls = host.server.received("meeting_attend_get.php").size();
        // Over the next 11 seconds not one further meeting_attend_get request may arrive.
        CallsSteps.pass(11000);
        assertEquals(polls, host.server.received("meeting_attend_get.php").size());
    }
}
