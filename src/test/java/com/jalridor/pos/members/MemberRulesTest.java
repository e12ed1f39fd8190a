/*
 * Drives the member screens of the point-of-sale program under Robolectric against a PosHost shop
 * server. Each rule is checked twice over: in what the screen or a toast shows, and in the
 * requests the server received or the state it now holds. Every test gets a new PosHost and a
 * MemberDesk bound to it, and the host is stopped afterwards. Requests are read back by name, in
 * the order they were sent, through host.server.received or the desk's count and sent helpers.
 */
package com.jalridor.pos.members;

import static com.jalridor.pos.members.MemberDesk.click;
import static com.jalridor.pos.members.MemberDesk.dialogView;
import static com.jalridor.pos.members.MemberDesk.tap;
import static com.jalridor.pos.members.MemberDesk.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.custom.DragExchangeJifenActivity;
import com.jalridor.pos.custom.dialog.RepeatMemberPromptDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.fragment.manageFra.StoreManageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import shopserver.ShopServer;


/** The rules the member jobs rest on: paging, the member form's checks, reviews, points, message lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MemberRulesTest {

    private PosHost host;
    private MemberDesk desk;

    @Before
    public void startServer() {
        host = new PosHost();
        desk = new MemberDesk(host);
    }

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() {
        desk.open();
        RecyclerView list = desk.screen().findViewById(R.id.rv_member);
        // Scrolling 5000 pixels reaches the end of the list, and that is what asks for the next
        // page.
        list.scrollBy(0, 5000);
        desk.waitForNames(Arrays.asList("Lam Chi Keung", "Ho Wing Sze", "Cheung Siu Fong", "Yip Hoi Yan", "Wong Mei Ling",
                "Chan Tai Man", "Lee Ka Ho"));
        // The second member_listMore request, at index 1, must ask for page 2.
        ShopServer.Request more = host.server.received("member_listMore").get(1);
        assertEquals(2, more.body.get("page").getAsInt());

        // Waiting a second on each side of a second scroll to the end gives any further page
        // request time to arrive, so a count still at 2 shows that page 2 was the last.
        MemberDesk.pass(1000);
        list.scrollBy(0, 5000);
        MemberDesk.pass(1000);
        assertEquals("no page past the last is asked for", 2, desk.count("member_listMore"));
    }

    @Test
    public void aPhoneAlreadyUsedIsReportedAndSavedOnlyWhenConfirmed() {
        desk.open();
        click(desk.screen(), R.id.tv_new_member);
        View form = dialogView();
        type(form, R.id.et_fullName, "Chan Siu Ming");
        // The one-second pass before the phone is typed is what the later count of a single
        // member_check_apply rests on.
        MemberDesk.pass(1000);
        type(form, R.id.et_phone, "91110001");
        PosHost.waitUntil("the similar member", () -> PosHost.texts(form.findViewById(R.id.listView)).contains("Chan Tai Man"));
        assertEquals("the name typed before look-ups start is not looked up", 1, desk.count("member_check_apply"));
        // Saving with a phone that is already on file brings up a RepeatMemberPromptDialog instead
        // of saving, so the server still holds its seven members.
        click(form, R.id.tv_add);
        PosHost.waitUntil("the warning", () -> MemberDesk.dialog() instanceof RepeatMemberPromptDialog);
        assertTrue(PosHost.texts(dialogView()).containsAll(Arrays.asList("Phone 91110001 is already used by 1 member(s). Save anyway?", "Chan Tai Man")));
        assertEquals(7, host.server.state.getAsJsonArray("members").size());

        // Confirming sends member_apply again. That second request, at index 1, carries
        // confirm_status 1, and only then does the member count rise to eight.
        MemberDesk.pause();
        click(dialogView(), R.id.tv_confirm);
        MemberDesk.waitForToast("Member Chan Siu Ming saved");
        assertEquals(1, host.server.received("member_apply").get(1).body.get("confirm_status").getAsInt());
        assertEquals(8, host.server.state.getAsJsonArray("members").size());
    }

    @Test
    public void aFormWithoutNameOrPhoneOrWithABadEmailIsRefused() {
        desk.open();
        click(desk.screen(), R.id.tv_new_member);
        View form = dialogView();
        // An untouched form is refused with the "please enter" toast.
        click(form, R.id.tv_add);
        assertEquals(desk.office.getString(R.string.str_pls_enter_msg), ShadowToast.getTextOfLatestToast());

        // With a first name now given, it is the email that has no domain that causes the second
        // refusal, and neither press may have sent member_apply.
        type(form, R.id.et_first_name, "Ka Yee");
        type(form, R.id.et_email, "kayee@");
        click(form, R.id.tv_add);
        assertEquals(desk.office.getString(R.string.str_wrong_format_email), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.received("member_apply").isEmpty());
    }

    @Test
    public void anApplicationIsNotApprovedWithoutALevel() {
        desk.open();
        // The pass button is found by its text and then confirmed without any level being chosen.
        tap(desk.screen(), desk.office.getString(R.string.str_audit_pass));
        click(dialogView(), R.id.tv_operate_confirm);
        assertEquals(desk.office.getString(R.string.str_select_level), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.received("member_apply_agree").isEmpty());
    }

    @Test
    public void vouchersCostingMorePointsThanTheMemberHasCannotBeTaken() {
        host.login();
        // The exchange screen is started straight from an intent for Wong Mei Ling with 80 points
        // in jifen, with no member screen in between.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DragExchangeJifenActivity.class)
                .putExtra("membername", "Wong Mei Ling").putExtra("jifen", 80).putExtra("memappid", "502")
                .putExtra("stores_id", "1").putExtra("table_flag", "T02").putExtra("type", "exchange");
        DragExchangeJifenActivity exchange = Robolectric.buildActivity(DragExchangeJifenActivity.class, intent).setup().get();
        View coffee = MemberDesk.row(exchange.findViewById(R.id.rv_storeVoucher), "Free coffee stamp");
        // One coffee stamp fits within the 80 points and shows the next button. At three, the cost
        // passes 80, so the button is hidden and the shortfall text carrying 80 appears.
        coffee.findViewById(R.id.iv_add).performClick();
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.tv_next).getVisibility());
        coffee.findViewById(R.id.iv_add).performClick();
        coffee.findViewById(R.id.iv_add).performClick();
        assertEquals(View.GONE, exchange.findViewById(R.id.tv_next).getVisibility());
        assertTrue(PosHost.texts(exchange.getWindow().getDecorView()).contains(exchange.getString(R.string.str_no_enough_jifen1, 80)));
    }

    @Test
    public void aMemberTakenOffTheMailingListIsDeletedOnTheServer() {
        desk.office = host.login();
        desk.menu(R.string.str_backstage);
        WebView page = ((ManageActivity) desk.office).manageFragment.storeManageFragment.webView;
        ((StoreManageFragment.JsHandler) shadowOf(page).getJavascriptInterface("posApi")).setMassEmail(31);
        MemberDesk.idle();
        Activity mails = PosHost.next(desk.office);
        RecyclerView members = mails.findViewById(R.id.rv_member);
        MemberDesk.row(members, "Yip Hoi Yan").findViewById(R.id.cb_select).performClick();
        // Ticking the member sends email_memappid_insert with her memappid, 507, and finding her
        // row in rv_member_email shows she joined the list.
        int id = desk.sent("email_memappid_insert", 0).body.get("memappid").getAsInt();
        assertEquals(507, id);
        MemberDesk.row(mails.findViewById(R.id.rv_member_email), "Yip Hoi Yan");

        MemberDesk.pause();
        // Unticking sends email_memappid_delete_1 with the list entry's id of 1, not the memappid.
        // The test then waits for member_messages on the server to empty and for view_right to be
        // hidden.
        MemberDesk.row(members, "Yip Hoi Yan").findViewById(R.id.cb_select).performClick();
        assertEquals(1, desk.sent("email_memappid_delete_1", 0).body.get("id").getAsInt());
        MemberDesk.waitPassing("the list emptied", () -> host.server.state.getAsJsonArray("member_messages").size() == 0
                && mails.findViewById(R.id.view_right).getVisibility() == View.GONE);
    }
}
