/*
 * Drives the menu-card editor under Robolectric as a user would, acting on views by id. Each test
 * logs in through a PosHost, opens the editor from the back office, and then reads and types into
 * its fields. A CallingMachine is the board the editor links to, and board.lines(key) lists what
 * it received under a key. host.server records the requests the app posts and keeps the server's
 * card list in its state, which card() reads. The helpers wrap the repeated gestures: opening a
 * server card, naming in the pop-up, downloading, reading text and spotting toasts.
 */
package com.jalridor.pos.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalridor.pos.PosHost;
import com.jalridor.pos.R;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.ShiftSteps;
import com.jalridor.pos.managermachine.EditMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shopserver.CallingMachine;

/** Menu cards: loaded from the server in their layouts, edited, renamed, saved as and sent to the menu board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MenuCardJobTest {

    /**
     * Made fresh in start(); stop() shuts it down last, after the editor and the board.
     */
    private PosHost host;
    /**
     * lines(key) returns what the board got under that key, such as a card's name or
     * "downLoadIP##".
     */
    private CallingMachine board;
    /**
     * Null until editor() runs; stop() checks it before pressing back.
     */
    private EditMenuActivity editor;

    @Before
    public void start() {
        host = new PosHost();
        board = new CallingMachine();
    }

    @After
    public void stop() {
        if (editor != null) {
            // Leaving by the back key ends the editor's link to the board (no reconnecting).
            editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // CallsSteps.gone runs while the board is still open, before board.close() below.
            CallsSteps.gone(editor);
        }
        // Torn down in the reverse order of start(): board first, host last.
        board.close();
        host.stop();
    }

    /**
     * The cast holds only if login lands on the back office. The opened editor is kept in the
     * field so stop() can take it down.
     */
    private EditMenuActivity editor() {
        ManageActivity office = (ManageActivity) host.login();
        CallsSteps.menu(office, R.string.str_edit_menu_card);
        editor = CallsSteps.opened(office, EditMenuActivity.class);
        return editor;
    }

    /** File, download from server: the server's cards listed; the one with that name opened. */
    private Dialog openFromServer(EditMenuActivity editor, String name) {
        editor.findViewById(R.id.tv_file).performClick();
        CallsSteps.popup(R.id.tv_download_from_server).findViewById(R.id.tv_download_from_server).performClick();
        // The card list only appears as a dialog once the server answers, so the test polls until
        // the newest dialog is showing instead of reading it at once.
        ShiftSteps.waitFor("the server's cards", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog list = ShadowDialog.getLatestDialog();
        // The row is matched by the card's name inside the list's recycler view, and the tap goes
        // to its ll_menu_name child. The list is returned so callers can either dismiss it or keep
        // using its rows.
        ShiftSteps.row(list.getWindow().getDecorView(), R.id.recyclerView, name).findViewById(R.id.ll_menu_name).performClick();
        return list;
    }

    private static String text(Activity screen, int id) {
        // EditText fields are read through here too, since EditText extends TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Download, yes: the card on the linked board is asked for. */
    private static void download(EditMenuActivity editor) {
        editor.findViewById(R.id.tv_download).performClick();
        // The download button raises a question, which is answered with the latest alert dialog's
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * One card makes a round trip. Set lunch opens in layout 2 and its first price becomes 50. A
     * download with no board linked is refused. The board is then linked and the upload reaches
     * both the board and the server. After another card is opened, the download brings Set lunch
     * back with 50.
     */
    @Test
    public void aCardIsLoadedEditedSentToTheMenuBoardAndDownloadedBack() {
        EditMenuActivity editor = editor();
        openFromServer(editor, "Set lunch").dismiss();
        // Set lunch is a layout-2 card, so include_type_2 is the section shown.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.include_type_2).getVisibility());
        assertEquals("Roast pork rice", text(editor, R.id.et_type_2_meal_name_1));

        ((EditText) editor.findViewById(R.id.et_type_2_meal_price_1)).setText("50");
        download(editor);
        // No board is linked yet, so the download ends in the refusal toast, which is polled for.
        ShiftSteps.waitFor("the refusal", () -> toasted("沒有創建連接"));
        editor.findViewById(R.id.tv_ip).performClick();
        Dialog machines = ShadowDialog.getLatestDialog();
        ShiftSteps.row(machines.getWindow().getDecorView(), R.id.recyclerView, "Menu Board(127.0.0.1)").findViewById(R.id.tv_name_and_ip).performClick();
        ShiftSteps.waitFor("the link to the menu board", () -> text(editor, R.id.tv_ip_sure).equals("連接成功"));
        editor.findViewById(R.id.tv_upload).performClick();

        // The board receives the card as JSON under its name, and the edited price appears as
        // goods_price of the first menuType2Beans entry.
        ShiftSteps.waitFor("the card on the board", () -> board.lines("Set lunch").size() > 0);
        JsonObject sent = JsonParser.parseString(board.lines("Set lunch").get(0)).getAsJsonObject();
        assertEquals("50", sent.getAsJsonArray("menuType2Beans").get(0).getAsJsonObject().get("goods_price").getAsString());
        // The same upload is also posted to the server as inset_pos_menu, and its menu_json
        // carries the 50.
        ShiftSteps.waitFor("the upload", () -> host.server.received("inset_pos_menu").size() > 0);
        assertTrue(host.server.received("inset_pos_menu").get(0).str("menu_json").contains("\"goods_price\":\"50\""));
        // Only the label's fixed prefix is checked, since the text after it is filled in at
        // publish time.
        assertTrue(text(editor, R.id.tv_last_publish_time).startsWith("最後發佈時間："));

        // A different card is opened first so the download has something to replace: the name
        // field goes from Breakfast board back to Set lunch.
        openFromServer(editor, "Breakfast board").dismiss();
        download(editor);
        ShiftSteps.waitFor("the board's card", () -> text(editor, R.id.et_menu_name).equals("Set lunch"));
        // Exactly one download request reached the board, under the downLoadIP## key.
        assertEquals(1, board.lines("downLoadIP##").size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.include_type_2).getVisibility());
        assertEquals("50", text(editor, R.id.et_type_2_meal_price_1));
        ShiftSteps.waitFor("the download", () -> toasted("下載成功"));
    }

    /**
     * Rename changes a card in place: it keeps id 1 and its menu_json takes the new name too.
     * Save-as then makes a fourth card that copies Set lunch's dishes, while Set lunch keeps its
     * own name.
     */
    @Test
    public void renameAndSaveAsKeepEachCardsNameWithItsContent() {
        EditMenuActivity editor = editor();
        // The list dialog is kept open here, because the ll_more button on each row opens that
        // card's own menu.
        Dialog list = openFromServer(editor, "Breakfast board");
        View lists = list.getWindow().getDecorView();
        ShiftSteps.row(lists, R.id.recyclerView, "Breakfast board").findViewById(R.id.ll_more).performClick();
        CallsSteps.popup(R.id.tv_menu_rename).findViewById(R.id.tv_menu_rename).performClick();
        name("Morning board");
        // The result is unused; the call only looks up the renamed row in the refreshed list.
        ShiftSteps.row(lists, R.id.recyclerView, "Morning board");
        JsonObject renamed = card("Morning board");
        // Id 1 is expected on the renamed card, so the rename is checked to keep the same record
        // rather than add one.
        assertEquals(1, renamed.get("id").getAsInt());
        assertTrue(renamed.get("menu_json").getAsString().contains("\"menu_name\":\"Morning board\""));

        ShiftSteps.row(lists, R.id.recyclerView, "Set lunch").findViewById(R.id.ll_more).performClick();
        CallsSteps.popup(R.id.tv_menu_save_as).findViewById(R.id.tv_menu_save_as).performClick();
        name("Set dinner");
        ShiftSteps.row(lists, R.id.recyclerView, "Set dinner");
        // After one save-as, four cards are in the server's state.
        assertEquals(4, host.server.state.getAsJsonObject("calls").getAsJsonArray("menus").size());
        assertTrue(card("Set dinner").get("menu_json").getAsString().contains("Roast pork rice"));
        // The source card's menu_json still holds its own name, so the copy's new name stayed on
        // the copy.
        assertTrue(card("Set lunch").get("menu_json").getAsString().contains("\"menu_name\":\"Set lunch\""));
    }

    /** Types the name into the naming pop-up and confirms it. */
    private static void name(String name) {
        // Rename and save-as share this pop-up, which is found by its text field's id and
        // confirmed in both cases with tv_rename_sure.
        View naming = CallsSteps.popup(R.id.et_rename_or_save_as);
        ((EditText) naming.findViewById(R.id.et_rename_or_save_as)).setText(name);
        naming.findViewById(R.id.tv_rename_sure).performClick();
    }

    private JsonObject card(String name) {
        // Returns the first card whose menu_name matches; a name that is not found fails the test
        // with an AssertionError naming it.
        for (JsonElement e : host.server.state.getAsJsonObject("calls").getAsJsonArray("menus")) {
            if (e.getAsJsonObject().get("menu_name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Each layout shows only its own section and fills its own field ids: Breakfast board uses
     * layout 1 and Drinks wall uses layout 3. Opening the second card hides the first one's
     * section.
     */
    @Test
    public void eachLayoutFillsItsOwnFields() {
        EditMenuActivity editor = editor();
        openFromServer(editor, "Breakfast board").dismiss();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.include_type_1).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.include_type_2).getVisibility());
        assertEquals("Congee", text(editor, R.id.et_goods_name__1));
        assertEquals("Toast", text(editor, R.id.et_goods_name__2));
        // A checkbox state is loaded from the card, not just text.
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_type_1_2)).isChecked());
        assertEquals("Macaroni soup", text(editor, R.id.et_goods_name__6));
        assertEquals("32", text(editor, R.id.et_goods_meal_price__6));
        assertEquals("2", text(editor, R.id.tv_textsize1));

        openFromServer(editor, "Drinks wall").dismiss();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.include_type_3).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.include_type_1).getVisibility());
        assertEquals("Milk tea", text(editor, R.id.et_type_3_meal_name_hot_1));
        assertEquals("20", text(editor, R.id.et_type_3_cool_price_1));
        // In this layout-3 field the name and price share one string, unlike the hot row, whose
        // price sits in a field of its own.
        assertEquals("Lemon water 10", text(editor, R.id.et_type_3_meal_name_1));
        assertEquals("Drinks wall", text(editor, R.id.et_menu_name));
    }

    /** Whether the editor showed a toast with that text (its own toasts carry an icon above the text). */
    private static boolean toasted(String text) {
        // Every toast shown so far is scanned, not only the latest, so a toast from earlier in the
        // test still matches; toasts with no view are skipped.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && PosHost.texts(toast.getView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new layout-3 card can't be saved until it has a name. Once named, it saves, is uploaded
     * exactly once as inset_pos_menu, and reopens from this machine's own list after a Scratch
     * card has replaced it.
     */
    @Test
    public void aNewCardIsSavedOnThisMachineOnlyOnceItHasAName() {
        EditMenuActivity editor = editor();
        editor.findViewById(R.id.tv_choose_type_3).performClick();
        ((EditText) editor.findViewById(R.id.et_type_3_meal_name_1)).setText("Hot lemon tea 16");
        editor.findViewById(R.id.tv_save_menu).performClick();
        // Read straight after the click, with no polling: saving without a name only shows the
        // fill-name toast.
        assertTrue(toasted("請填寫餐牌名稱"));

        // New card clears the fields typed so far, and the naming pop-up that follows is answered
        // by name().
        editor.findViewById(R.id.tv_new_menu).performClick();
        assertEquals("", text(editor, R.id.et_type_3_meal_name_1));
        name("Tea board");
        ((EditText) editor.findViewById(R.id.et_type_3_meal_name_1)).setText("Hot lemon tea 16");
        editor.findViewById(R.id.tv_save_menu).performClick();
        assertTrue(toasted("保存成功"));
        ShiftSteps.waitFor("the upload", () -> host.server.received("inset_pos_menu").size() > 0);
        // A single save posts exactly one upload.
        assertEquals(1, host.server.received("inset_pos_menu").size());
        assertEquals("Tea board", host.server.received("inset_pos_menu").get(0).str("menu_name"));

        editor.findViewById(R.id.tv_new_menu).performClick();
        // This time New card raises an alert first; its negative button is pressed and the new
        // card is named Scratch.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        name("Scratch");
        // Open menu lists the cards kept on this machine, and picking Tea board brings back its
        // name, layout and text over the Scratch card.
        editor.findViewById(R.id.tv_open_menu).performClick();
        Dialog mine = ShadowDialog.getLatestDialog();
        ShiftSteps.row(mine.getWindow().getDecorView(), R.id.recyclerView, "Tea board").findViewById(R.id.tv_menu_name).performClick();
        assertEquals("Tea board", text(editor, R.id.et_menu_name));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.include_type_3).getVisibility());
        assertEquals("Hot lemon tea 16", text(editor, R.id.et_type_3_meal_name_1));
    }
}
