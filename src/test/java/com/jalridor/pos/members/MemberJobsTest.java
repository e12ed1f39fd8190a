/*
 * Drives the back office's member features through real views under Robolectric, mostly by way of
 * MemberDesk, whose taps, typing and waits idle the main looper after each action. Each test works
 * against a fresh PosHost made in startServer and stopped in stopServer, acts on screens, then
 * checks two sides: the requests the ShopServer recorded by path (body fields and counts) and the
 * ShopServer's JSON state, read through member(). Waiting goes through PosHost.waitUntil and the
 * MemberDesk helpers; MemberDesk.pause is the one fixed sleep, used before a second press of the
 * same button. Some tests build activities straight from intents instead of tapping to them, and
 * the e-mail test runs a local MailServer.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.custom.DragExchangeJifenActivity;
import com.jalridor.pos.custom.DragWebViewActivity;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.MemberLevelActivity;
import com.jalridor.pos.manage.MemberTagActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.manage.fragment.manageFra.StoreManageFragment;
import com.jalridor.pos.order.MemberInfoWebViewActivity;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import shopserver.MailServer;
import shopserver.ShopServer;

/** The member jobs of the back office, each run from the start against the shop-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MemberJobsTest {

    /**
     * Recreated before every test, so requests and state recorded by its server never leak from
     * one test into the next.
     */
    private PosHost host;
    /**
     * Shares the host, so the request counts it reads come from the same server this test's
     * screens talk to.
     */
    private MemberDesk desk;

    /**
     * Runs before each test; nothing is logged in yet, and every test logs in itself through
     * desk.open, host.login or ShiftSteps.
     */
    @Before
    public void startServer() {
        host = new PosHost();
        desk = new MemberDesk(host);
    }

    /**
     * Paired with startServer so the server is shut down even when a test fails.
     */
    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * Looks a member up in the server's live state by memappid with a linear scan, so a check sees
     * changes made by requests already answered; returns null when no member has that id.
     */
    private JsonObject member(int memappid) {
        for (JsonElement e : host.server.state.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("memappid").getAsInt() == memappid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void membersArePagedFilteredByLevelAndTagAndSearched() {
        desk.open();
        desk.waitForNames(Arrays.asList("Lam Chi Keung", "Ho Wing Sze", "Cheung Siu Fong", "Yip Hoi Yan", "Wong Mei Ling"));
        // The opening load is the first member_listMore request: category 0 and page 1.
        ShopServer.Request first = host.server.received("member_listMore").get(0);
        assertEquals(0, first.body.get("cate_id").getAsInt());
        assertEquals(1, first.body.get("page").getAsInt());

        // Counting requests before the tap lets sent() pick out the request the tap causes instead
        // of the opening load.
        int asked = desk.count("member_listMore");
        tap(desk.screen().findViewById(R.id.rv_leveltag_group), "Gold");
        desk.waitForNames(Arrays.asList("Yip Hoi Yan", "Chan Tai Man"));
        // The Gold group is requested as cate_id 6, the same id its card carries later in the
        // level test.
        assertEquals(6, desk.sent("member_listMore", asked).body.get("cate_id").getAsInt());

        // Vegetarian is a tag group, and tapping it replaces the Gold filter, so the list shows
        // Vegetarian members of any level.
        tap(desk.screen().findViewById(R.id.rv_leveltag_group), "Vegetarian");
        desk.waitForNames(Arrays.asList("Yip Hoi Yan", "Wong Mei Ling"));

        // Typing only sets the text; the search waits for the looper clock moved forward on the
        // next line.
        type(desk.screen(), R.id.et_search, "9222");
        MemberDesk.pass(2000);
        desk.waitForNames(Arrays.asList("Wong Mei Ling"));
        // Index 1 checks the second request recorded on the search path, the one holding the typed
        // digits.
        assertEquals("9222", host.server.received("keyword_memapp_listmore").get(1).str("keyword"));

        // the search's answer shows the same name: wait for the whole list's own answer
        Object searched = CommonFileds.memberManageFragment.selectedMember;
        // selectedMember is saved just before this tap, and the wait compares by reference, so it
        // ends only when the whole list's answer has replaced the searched member.
        tap(desk.screen().findViewById(R.id.rv_leveltag_group), "All members");
        PosHost.waitUntil("the list of all members", () -> CommonFileds.memberManageFragment.selectedMember != searched);
        desk.waitForNames(Arrays.asList("Wong Mei Ling"));
        // A lower-case term still finds the member, so the search does not depend on the case of
        // the name.
        type(desk.screen(), R.id.et_search, "chan");
        MemberDesk.pass(2000);
        desk.waitForNames(Arrays.asList("Chan Tai Man"));
    }

    @Test
    public void aNewMemberIsSavedAndThenEdited() {
        desk.open();
        // The request count is taken before the form opens, so sent() at the next checks waits for
        // this save and then for the edit.
        int saves = desk.count("member_apply");
        click(desk.screen(), R.id.tv_new_member);
        View form = dialogView();
        type(form, R.id.et_fullName, "Ng Ka Yee");
        type(form, R.id.et_phone, "98880008");
        type(form, R.id.et_email, "kayee@example.com");
        click(form, R.id.tv_add);
        // A new member is sent with memappid 0; the server hands out the id, 508 here, which the
        // edit below must send back.
        assertEquals(0, desk.sent("member_apply", saves).body.get("memappid").getAsInt());
        MemberDesk.waitForToast("Member Ng Ka Yee saved");
        desk.waitForNames(Arrays.asList("Ng Ka Yee", "Lam Chi Keung", "Ho Wing Sze", "Cheung Siu Fong", "Yip Hoi Yan"));

        // Both saves press tv_add, so the test waits past CommonFileds.TIME_LIMIT before the
        // second one.
        MemberDesk.pause();
        tap(desk.screen(), desk.office.getString(R.string.str_edit_profile));
        form = dialogView();
        // The edit form is filled from the saved member, so the phone typed at creation must come
        // back unchanged.
        assertEquals("98880008", ((TextView) form.findViewById(R.id.et_phone)).getText().toString());
        type(form, R.id.et_phone, "98880009");
        click(form, R.id.tv_add);
        // saves + 1 skips the creation request, so this is the edit; carrying 508 instead of 0
        // makes it a change to an existing member, not a second member.
        assertEquals(508, desk.sent("member_apply", saves + 1).body.get("memappid").getAsInt());
        MemberDesk.waitForToast("Changes of Ng Ka Yee saved");
        // The edit is checked in the server state as well as in the request, through member(508)'s
        // mobilenum.
        assertEquals("98880009", member(508).get("mobilenum").getAsString());
        PosHost.waitUntil("the list reloaded", () -> PosHost.texts(desk.screen()).contains("98880009"));
    }

    @Test
    public void applicationsAreApprovedWithALevelOrRefused() {
        desk.open();
        // Awaiting review lists two members; the approve button acts on the first of them,
        // memappid 506.
        tap(desk.screen().findViewById(R.id.rv_leveltag_group), "Awaiting review");
        desk.waitForNames(Arrays.asList("Lam Chi Keung", "Ho Wing Sze"));

        tap(desk.screen(), desk.office.getString(R.string.str_audit_pass));
        tap(dialogView(), "Silver");
        // The count is taken after the level is picked but before confirming, because only the
        // confirm sends the request.
        int agreed = desk.count("member_apply_agree");
        click(dialogView(), R.id.tv_operate_confirm);
        ShopServer.Request agree = desk.sent("member_apply_agree", agreed);
        assertEquals(506, agree.body.get("memappid").getAsInt());
        // Silver goes out as memclass_id 5, the first entry of class_data.
        assertEquals(5, agree.body.getAsJsonArray("class_data").get(0).getAsJsonObject().get("memclass_id").getAsInt());
        MemberDesk.waitForToast(desk.office.getString(R.string.str_agree_mem_apply));
        // statusid 2 in the server state marks the member approved.
        assertEquals(2, member(506).get("statusid").getAsInt());
        // After approval the screen is back on all members, and the approved member now shows
        // there.
        desk.waitForNames(Arrays.asList("Lam Chi Keung", "Ho Wing Sze", "Cheung Siu Fong", "Yip Hoi Yan", "Wong Mei Ling"));

        tap(desk.screen().findViewById(R.id.rv_leveltag_group), "Awaiting review");
        // With 506 approved, only the other applicant is still awaiting review.
        desk.waitForNames(Arrays.asList("Ho Wing Sze"));
        tap(desk.screen(), desk.office.getString(R.string.str_refuse_application));
        type(dialogView(), R.id.et_refuse_reason, "Please bring your ID card");
        // The refusal confirm is the same tv_operate_confirm pressed during the approval, hence
        // the pause before it.
        MemberDesk.pause();
        click(dialogView(), R.id.tv_operate_confirm);
        MemberDesk.waitForToast(desk.office.getString(R.string.str_refuse_mem_apply));
        // The typed reason goes to the server as rmkseenbyapplicant, in the first refusal request.
        assertEquals("Please bring your ID card", host.server.received("member_apply_refuse").get(0).str("rmkseenbyapplicant"));
        // The refused member drops out of all members, so a member who was past the first five
        // moves up into view.
        desk.waitForNames(Arrays.asList("Lam Chi Keung", "Cheung Siu Fong", "Yip Hoi Yan", "Wong Mei Ling", "Chan Tai Man"));
    }

    @Test
    public void levelsAreAddedRenamedReorderedAndDeletedAndGivenToAMember() {
        desk.open();
        tap(desk.screen(), desk.office.getString(R.string.mm_manage_levels));
        // PosHost.next gives the activity started from the office, here the level screen opened by
        // the tap.
        MemberLevelActivity levels = (MemberLevelActivity) PosHost.next(desk.office);
        click(levels.getWindow().getDecorView(), R.id.iv_new);
        type(levels.getWindow().getDecorView(), R.id.et_name, "Platinum");
        type(levels.getWindow().getDecorView(), R.id.et_brief, "P");
        click(levels.getWindow().getDecorView(), R.id.tv_edit_save);
        PosHost.waitUntil("the new level in the list", () -> PosHost.texts(desk.screen().findViewById(R.id.rv_leveltag_group)).contains("Platinum"));
        // Adding a level is the first member_cate_do request and carries type 2.
        assertEquals(2, host.server.received("member_cate_do").get(0).body.get("type").getAsInt());

        click(levels.getWindow().getDecorView(), R.id.tv_normal_edit);
        type(levels.getWindow().getDecorView(), R.id.et_name, "Diamond");
        click(levels.getWindow().getDecorView(), R.id.tv_edit_save);
        PosHost.waitUntil("the renamed level", () -> PosHost.texts(desk.screen().findViewById(R.id.rv_leveltag_group)).contains("Diamond"));

        // dragging Diamond to the top
        RecyclerView list = levels.findViewById(R.id.rv_level);
        // The helper is built as an inner instance of the level screen and called directly,
        // standing in for a finger on the list.
        MemberLevelActivity.MyItemTouchHelper drag = levels.new MyItemTouchHelper();
        // Worked example: levels were Silver (5), Gold (6), Diamond (7); moving position 2 to 0
        // gives 7,5,6.
        drag.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0));
        drag.clearView(list, list.findViewHolderForAdapterPosition(0));
        // Three requests on this path: add, rename and now the order; the ordering one is the
        // third, index 2.
        PosHost.waitUntil("the order", () -> host.server.received("member_cate_do").size() == 3);
        assertEquals("7,5,6", host.server.received("member_cate_do").get(2).str("memclass_id_str"));
        // The server keeps the new order, so its first level is now id 7.
        assertEquals(7, host.server.state.getAsJsonArray("member_levels").get(0).getAsJsonObject().get("memclass_id").getAsInt());

        // the list follows the first level now, which has no members yet
        PosHost.waitUntil("the reload after sorting", () -> desk.names().isEmpty());
        // Counted before deleting, so the wait for two more requests below covers only the reloads
        // the deletion causes.
        int asked = desk.count("member_listMore");
        click(levels.getWindow().getDecorView(), R.id.tv_normal_del);
        // The deletion only goes out after confirming in the screen's promptMDialog.
        click(levels.promptMDialog.getWindow().getDecorView(), R.id.tv_confirm);
        PosHost.waitUntil("the level gone", () -> host.server.state.getAsJsonArray("member_levels").size() == 2
                && !PosHost.texts(desk.screen().findViewById(R.id.rv_leveltag_group)).contains("Diamond"));
        // the list falls back to the first level left
        PosHost.waitUntil("both reloads", () -> desk.count("member_listMore") >= asked + 2);
        // With Diamond gone, the first level left is Silver, whose two members are shown.
        desk.waitForNames(Arrays.asList("Wong Mei Ling", "Lee Ka Ho"));

        // Cheung Siu Fong, a member without a card, gets Gold
        levels.finish();
        // Closing the level screen leaves the list on Silver, so the test goes back to all members
        // before picking someone.
        tap(desk.screen().findViewById(R.id.rv_leveltag_group), "All members");
        desk.waitForNames(Arrays.asList("Lam Chi Keung", "Ho Wing Sze", "Cheung Siu Fong", "Yip Hoi Yan", "Wong Mei Ling"));
        // Selecting the row makes it the member the change-level button acts on.
        MemberDesk.tapRow(desk.screen().findViewById(R.id.rv_member), "Cheung Siu Fong");
        tap(desk.screen(), desk.office.getString(R.string.str_change_member));
        tap(dialogView(), "Gold");
        click(dialogView(), R.id.tv_operate_confirm);
        // Member 504 had no card before; exactly one card marks the change as saved.
        PosHost.waitUntil("the card", () -> member(504).getAsJsonArray("cards").size() == 1);
        // The card's memclass_id 6 is Gold, the same id the Gold filter sent as cate_id.
        assertEquals(6, member(504).getAsJsonArray("cards").get(0).getAsJsonObject().get("memclass_id").getAsInt());
    }

    @Test
    public void tagsAreAddedRenamedReorderedAndDeletedAndGivenToAMember() {
        desk.open();
        RecyclerView groups = desk.screen().findViewById(R.id.rv_leveltag_group);
        // rows draws every group row, also those scrolled away, so index 4 can be reached; its
        // iv_manage opens the tag screen.
        MemberDesk.rows(groups).get(4).findViewById(R.id.iv_manage).performClick();
        MemberTagActivity tags = (MemberTagActivity) PosHost.next(desk.office);
        View screen = tags.getWindow().getDecorView();
        click(screen, R.id.iv_new);
        type(screen, R.id.et_name, "Takeaway fans");
        click(screen, R.id.tv_save);
        RecyclerView list = tags.findViewById(R.id.rv_tag);
        // row waits until the list shows the new tag, so the request check after it does not race
        // the save.
        MemberDesk.row(list, "Takeaway fans");
        assertEquals("Takeaway fans", host.server.received("add_keyword").get(0).str("keywordcaption"));

        // Tapping an existing tag loads it into the same form used to add, so tv_save then sends
        // an edit.
        MemberDesk.tapRow(list, "Regular");
        type(screen, R.id.et_name, "Regulars");
        click(screen, R.id.tv_save);
        MemberDesk.row(list, "Regulars");
        // The edited tag keeps its id, 11, in the edit_keyword request.
        assertEquals(11, host.server.received("edit_keyword").get(0).body.get("keywordtagid").getAsInt());

        MemberDesk.row(list, "Birthday club").findViewById(R.id.iv_delete).performClick();
        click(dialogView(), R.id.tv_confirm);
        // The tag list shows each tag with its member count in brackets; the server keeps three
        // tags once this one is deleted.
        PosHost.waitUntil("the tag gone", () -> !PosHost.texts(desk.screen().findViewById(R.id.rv_tag)).contains("Birthday club(1)")
                && host.server.state.getAsJsonArray("member_tags").size() == 3);

        // dragging Takeaway fans behind Vegetarian
        MemberTagActivity.MyItemTouchHelper drag = tags.new MyItemTouchHelper();
        // findViewHolderForAdapterPosition returns null for positions not laid out yet, so the
        // drag waits for the third row.
        PosHost.waitUntil("the tags laid out", () -> list.findViewHolderForAdapterPosition(2) != null);
        // Worked example: tags were Takeaway fans, Regulars, Vegetarian; moving 0 to 2 gives
        // Regulars, Vegetarian, Takeaway fans.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        drag.clearView(list, list.findViewHolderForAdapterPosition(2));
        // With 0 as the earlier count this just waits for the first ordering request.
        desk.sent("sortorder_keyword", 0);
        PosHost.waitUntil("the order", () -> host.server.state.getAsJsonArray("member_tags").get(2).getAsJsonObject().get("keywordcaption").getAsString().equals("Takeaway fans"));
        assertEquals("Regulars", host.server.state.getAsJsonArray("member_tags").get(0).getAsJsonObject().get("keywordcaption").getAsString());

        // Lam Chi Keung gets the tag Vegetarian; the list shows the members without a tag now
        tags.finish();
        desk.waitForNames(Arrays.asList("Lam Chi Keung", "Ho Wing Sze", "Cheung Siu Fong", "Lee Ka Ho"));
        // ll_more opens a popup window, not a dialog, so it is fetched through the application's
        // shadow after idling.
        MemberDesk.row(desk.screen().findViewById(R.id.rv_member), "Lam Chi Keung").findViewById(R.id.ll_more).performClick();
        MemberDesk.idle();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MemberDesk.tapRow(more.getContentView().findViewById(R.id.recyclerView), desk.office.getString(R.string.str_tag_member));
        MemberDesk.tapRow(dialogView().findViewById(R.id.rv_tag), "Vegetarian");
        click(dialogView(), R.id.tv_sure);
        // The tag request is the first on its path, found with 0 as the earlier count.
        ShopServer.Request give = desk.sent("give_keyword", 0);
        assertEquals(506, give.body.get("memappid").getAsInt());
        // Vegetarian is tag 12, sent as a one-element array, so tags are given as a set per
        // member.
        assertEquals("[12]", give.body.getAsJsonArray("keywordtagid_arr").toString());
        // The row labels tags with a full-width colon, which the expected text must match exactly.
        PosHost.waitUntil("the tag on the row", () -> PosHost.texts(MemberDesk.row(desk.screen().findViewById(R.id.rv_member), "Lam Chi Keung")).contains("Tags：Vegetarian"));
    }

    @Test
    public void aMembersVouchersAndPurchasesAreShownAndAStoreVoucherGiven() {
        desk.open();
        // Searching by digits of the phone narrows the list to one member, which the voucher and
        // purchase buttons then act on.
        type(desk.screen(), R.id.et_search, "9111");
        MemberDesk.pass(2000);
        desk.waitForNames(Arrays.asList("Chan Tai Man"));
        click(desk.screen(), R.id.btn_voucher);
        // A stamp's quantity is shown in brackets after its name, starting here at one.
        PosHost.waitUntil("the vouchers", () -> PosHost.texts(desk.screen()).containsAll(Arrays.asList("Afternoon tea set ticket", "Free coffee stamp(1)")));
        click(desk.screen(), R.id.btn_purchase);
        PosHost.waitUntil("the purchases", () -> PosHost.texts(desk.screen()).containsAll(Arrays.asList("HC2026120301", "HC2026112802")));

        click(desk.screen(), R.id.tv_give);
        tap(dialogView(), "HK$30 off HK$200");
        click(dialogView(), R.id.tv_give);
        ShopServer.Request give = desk.sent("give_user_voucher", 0);
        // Each goods id is sent joined to its quantity with two dashes: one of voucher 803.
        assertEquals("[\"803--1\"]", give.body.getAsJsonArray("goods_id_arr").toString());
        MemberDesk.waitForToast("1 vouchers given to Chan Tai Man");
        click(desk.screen(), R.id.btn_voucher);
        // The new voucher shows only after the voucher tab is pressed again to reload it.
        PosHost.waitUntil("the new voucher", () -> PosHost.texts(desk.screen()).contains("HK$30 off HK$200"));

        click(desk.screen(), R.id.tv_give);
        tap(dialogView(), "Free coffee stamp");
        click(dialogView(), R.id.tv_give);
        // Giving the stamp the member already held raises its bracketed count from 1 to 2, not
        // adding a second row.
        PosHost.waitUntil("the new stamp", () -> PosHost.texts(desk.screen()).contains("Free coffee stamp(2)"));
    }

    /** The points window as the member picker opens it for a member with 320 points. */
    private DragExchangeJifenActivity exchangeWindow() {
        // The login runs first because the window is started straight from an intent, not through
        // the member picker.
        host.login();
        // memappid and stores_id travel as strings while jifen is an int; the window reads the
        // points from jifen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DragExchangeJifenActivity.class)
                .putExtra("membername", "Chan Tai Man").putExtra("jifen", 320).putExtra("memappid", "501")
                .putExtra("stores_id", "1").putExtra("table_flag", "T05").putExtra("type", "exchange");
        // setup() takes the activity through create, start and resume, so its lists can load.
        return Robolectric.buildActivity(DragExchangeJifenActivity.class, intent).setup().get();
    }

    @Test
    public void pointsAreSpentOnVouchers() {
        DragExchangeJifenActivity exchange = exchangeWindow();
        RecyclerView list = exchange.findViewById(R.id.rv_storeVoucher);
        View ticket = MemberDesk.row(list, "Afternoon tea set ticket");
        // Two presses of the add icon take the ticket's quantity from zero to two.
        ticket.findViewById(R.id.iv_add).performClick();
        ticket.findViewById(R.id.iv_add).performClick();
        View screen = exchange.getWindow().getDecorView();
        // Two tickets cost 136 points in all, shown through the str_need_jifen format.
        assertTrue(PosHost.texts(screen).contains(exchange.getString(R.string.str_need_jifen, 136)));
        click(screen, R.id.tv_next);
        ((CheckBox) exchange.findViewById(R.id.cb_affirm_use)).setChecked(true);
        click(screen, R.id.tv_give);
        // The window finishes itself once the purchase is answered, so isFinishing marks the end.
        PosHost.waitUntil("the purchase", exchange::isFinishing);
        // Goods 802 in quantity two is sent as 802--2.
        assertEquals("[\"802--2\"]", host.server.received("buy_user_voucher").get(0).body.getAsJsonArray("goods_id_arr").toString());
        // Worked example: 320 points minus 136 leaves 184 on member 501.
        assertEquals(184, member(501).get("jifen").getAsInt());
    }

    @Test
    public void theMembersPurchasePagesLoadTheirAddresses() {
        host.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DragWebViewActivity.class)
                .putExtra("memappid", "501").putExtra("stores_id", "1").putExtra("table_flag", "T05").putExtra("type", "purchase_records");
        Activity records = Robolectric.buildActivity(DragWebViewActivity.class, intent).setup().get();
        // The address keeps its query parameters in the order stores_id, memappid, table_flag.
        assertEquals(host.server.baseUrl() + "/statichtml/bjmovie01/estores/Mstore/Member/lists_pos_details2?stores_id=1&memappid=501&table_flag=T05",
                shadowOf((WebView) records.findViewById(R.id.webView)).getLastLoadedUrl());

        // The member info page takes no table_flag and uses the path without the trailing 2.
        intent = new Intent(RuntimeEnvironment.getApplication(), MemberInfoWebViewActivity.class)
                .putExtra("memappid", "501").putExtra("stores_id", "1");
        Activity info = Robolectric.buildActivity(MemberInfoWebViewActivity.class, intent).setup().get();
        assertEquals(host.server.baseUrl() + "/statichtml/bjmovie01/estores/Mstore/Member/lists_pos_details?stores_id=1&memappid=501",
                shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The back office's web page asks for a mass message of promotion 31, as its script does. */
    private StoreManageFragment.JsHandler backOfficePage() {
        // Opens the backstage entry, then fetches the object registered on its web view as posApi,
        // whose methods the test calls as the page script would.
        desk.menu(R.string.str_backstage);
        WebView page = ((ManageActivity) desk.office).manageFragment.storeManageFragment.webView;
        return (StoreManageFragment.JsHandler) shadowOf(page).getJavascriptInterface("posApi");
    }

    @Test
    public void aPromotionIsEmailedToChosenMembers() throws Exception {
        // A local mail server receives what the app sends; the finally block always stops it.
        MailServer mail = new MailServer().start();
        try {
            desk.office = host.login();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View form = settings.getWindow().getDecorView();
            // The settings point the app's mail at the local server's address and port.
            type(form, R.id.et_email_server, "127.0.0.1");
            type(form, R.id.et_email_port, "" + mail.port());
            type(form, R.id.et_email_address, "cafe@example.com");
            type(form, R.id.et_email_pwd, "secret");
            click(form, R.id.tv_save);

            // Promotion 31 opens the mass e-mail screen, which PosHost.next returns after idling.
            backOfficePage().setMassEmail(31);
            MemberDesk.idle();
            Activity mails = PosHost.next(desk.office);
            MemberDesk.row(mails.findViewById(R.id.rv_member), "Wong Mei Ling").findViewById(R.id.cb_select).performClick();
            // Checking a member's box adds them to the send list at once, here member 502.
            assertEquals(502, desk.sent("email_memappid_insert", 0).body.get("memappid").getAsInt());
            // The chosen member then shows in the right-hand list, which is what gets mailed.
            MemberDesk.row(mails.findViewById(R.id.rv_member_email), "Wong Mei Ling");

            click(mails.getWindow().getDecorView(), R.id.ll_send_email);
            // One mail for the one chosen member; its address and subject are then checked.
            PosHost.waitUntil("the e-mail", () -> mail.mails.size() == 1);
            assertEquals("[meiling@example.com]", mail.mails.get(0).to.toString());
            assertTrue(mail.mails.get(0).data.contains("Subject: Winter warmers at Harbour Cafe"));
            desk.sent("email_memappid_set_sent", 0);
            // After sending, the first message's send_email_msg is 1 in the server state.
            assertEquals("1", host.server.state.getAsJsonArray("member_messages").get(0).getAsJsonObject().get("send_email_msg").getAsString());

            // The screen's tag list marks the tag picked on this screen.
            RecyclerView tags = mails.findViewById(R.id.pulldown_layout).findViewById(R.id.rv_tag);
            MemberDesk.tapRow(tags, "Vegetarian(2)");
            // The picked tag's name is drawn in color_FFFFFF, which is how the list marks it.
            assertEquals(mails.getColor(R.color.color_FFFFFF),
                    ((TextView) MemberDesk.row(tags, "Vegetarian(2)").findViewById(R.id.tv_name)).getCurrentTextColor());
        } finally {
            mail.stop();
        }
    }

    @Test
    public void aPromotionIsSharedToAMemberOnWhatsApp() {
        desk.office = host.login();
        // Promotion 31 with the flag 1 opens the chat sharing screen in the same way.
        backOfficePage().setMassWhatsApp("1", 31);
        MemberDesk.idle();
        Activity chats = PosHost.next(desk.office);
        MemberDesk.row(chats.findViewById(R.id.rv_member), "Wong Mei Ling").findViewById(R.id.cb_select).performClick();
        desk.sent("whatsapp_memappid_insert", 0);
        MemberDesk.row(chats.findViewById(R.id.rv_member_email), "Wong Mei Ling").findViewById(R.id.iv_whatsapp).performClick();
        // The share icon reports the member as sent before the app is reached.
        desk.sent("whatsapp_memappid_set_sent", 0);

        // WhatsApp is installed on this tablet
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // An activity with an https view filter is registered so the link resolves to the chat
        // app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsApp, links);

        // The share activity started by the icon offers the link option in rv_more.
        Activity share = PosHost.next(chats);
        MemberDesk.tapRow(share.findViewById(R.id.rv_more), share.getString(R.string.str_pictures_linking));
        // The intent the link option starts is read back through the share activity's shadow.
        Intent chat = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        // The text travels URL-encoded: + for each space and %0A for the line break.
        assertEquals("https://api.whatsapp.com/send?phone=85292220002&text=Winter+warmers+at+Harbour+Cafe%0A", chat.getDataString());
    }

    @Test
    public void theSellingScreenReviewsApplicationsAndAddsMembers() {
        // The shift is opened on the retail selling screen with 100 as the amount typed.
        OrderActivity selling = (OrderActivity) ShiftSteps.openShift(host, ShiftSteps.RETAIL_POS, "100");
        View choose = selling.currentBean.chooseFragment.getView();
        click(choose, R.id.ll_member);
        // The member entry opens a popup whose review item opens the review dialog.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_review_member);
        View review = dialogView();
        MemberDesk.row(review.findViewById(R.id.recyclerView), "Lam Chi Keung").findViewById(R.id.tv_agree).performClick();
        MemberDesk.idle();
        // The level picker in the review dialog starts on Silver, so confirming needs no further
        // pick.
        assertTrue(PosHost.texts(review).contains("Silver"));
        click(review, R.id.tv_operate_confirm);
        ShopServer.Request agree = desk.sent("member_apply_agree", 0);
        assertEquals(506, agree.body.get("memappid").getAsInt());
        // This approval also sends a card code, M0506 for member 506.
        assertEquals("M0506", agree.body.getAsJsonArray("class_data").get(0).getAsJsonObject().get("carcode").getAsString());
        PosHost.waitUntil("the approval", () -> member(506).get("statusid").getAsInt() == 2
                && !PosHost.texts(review).contains("Lam Chi Keung"));
        // The dialog stays open after approval, so it is closed before the next step.
        click(review, R.id.tv_cancel);

        click(choose, R.id.ll_member);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_new_member);
        View form = dialogView();
        type(form, R.id.et_surname, "Tsang");
        type(form, R.id.et_phone, "98880010");
        click(form, R.id.tv_add);
        // This form sends the surname field in its own right.
        assertEquals("Tsang", desk.sent("member_apply", 0).str("surname"));
        // The new member gets id 508 and the form closes once the save is answered.
        PosHost.waitUntil("the new member", () -> member(508) != null && !MemberDesk.dialog().isShowing());
    }
}
