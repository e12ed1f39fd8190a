/*
 * Drives a menu editor whose widgets are bound one by one in initView. setData fills them from
 * JSON and dealData reads them back into one EditMenuBean. A menu can move between the local
 * ORMLite table keyed by menu_name, plain text files, a Retrofit service and a TCP connection to a
 * chosen terminal. The Retrofit service stores, renames, deletes and reorders server copies; the
 * terminal receives published JSON and returns downloads. Two list dialogs share mealMenuDatas,
 * which downLoadPosMenu refills after each successful doPosMenu call and after insertPosMenu when
 * asked. initView must finish before setData or dealData run, and a terminal must be picked in
 * showIpDialog before any TCP send can go out.
 */
package com.jalridor.pos.managermachine;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.managermachine.adapter.AllIpDialogAdapter;
import com.jalridor.pos.managermachine.adapter.AllMenuDialogAdapter;
import com.jalridor.pos.managermachine.popup.DoPosMenuPopupwindow;
import com.jalridor.pos.managermachine.popup.EditFilePopupWindow;
import com.jalridor.pos.managermachine.view.DeleteLineEditText;
import com.jalridor.pos.managermachine.view.MToast;
import netclient.listener.NettyClientListener;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.managermachine.adapter.ServeMenuDialogAdapter;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;
import com.jalridor.pos.managermachine.bean.DoPosMenu;
import com.jalridor.pos.managermachine.bean.EditMenuBean;
import com.jalridor.pos.managermachine.bean.InsertPosMenu;
import com.jalridor.pos.managermachine.bean.MealMenuData;
import com.jalridor.pos.managermachine.bean.MenuBean1;
import com.jalridor.pos.managermachine.bean.MenuBean2;
import com.jalridor.pos.managermachine.bean.MenuType2Bean;
import com.jalridor.pos.managermachine.bean.MenuType3HotBean;
import com.jalridor.pos.managermachine.bean.MenuType3NomalBean;
import com.jalridor.pos.managermachine.popup.RenameAndSaveAsPopupwindow;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import netclient.NettyTcpClient;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.jalridor.pos.managermachine.common.UriToFilePathUtils;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import java.util.Collections;
import android.os.Environment;
import android.view.KeyEvent;
import com.jalridor.pos.managermachine.bean.DownLoadPosMenu;
import java.io.File;
import java.io.FileOutputStream;
import netclient.listener.MessageStateListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for editing a menu in one of three layouts. It also receives String messages as a
 * NettyClientListener and handles every click through the single View.OnClickListener callback, so
 * new clickable views must be routed there.
 *
 * Menu editing screen: creates, opens, renames, saves, uploads, imports and exports meal menus,
 * and listens on a TCP client connection.
 *
 * 菜牌的编辑
 *
 * View setup: binds widgets from the layout and attaches the checkbox listeners
 * that toggle the strike-through lines on menu item fields.
 *
 * 修改菜單界面
 *
 * Screen for editing a menu and saving it locally, to a file or to the server. It receives String
 * messages as a NettyClientListener and handles its own clicks as a View.OnClickListener.
 */
public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {
    /**
     * Set to the activity in onCreate. The anonymous checkbox listeners use it for
     * setDeleteLineWidth, and the Toast in the rename popup uses it, so it must be assigned before
     * any listener can fire.
     */
    private Context context;
    /**
     * Assigned only inside writeTxt, to the export folder path, and then shown in the export
     * toast. It stays null until the first export on this screen.
     */
    String filePath;

    /**
     * Refresh icon of the server-list dialog. It is bound only in showServeMenuDialog, so it is
     * null until that dialog has been built once; objectAnimator rotates this view.
     */
    private ImageView iv_refresh;
    /**
     * Clickable refresh row of the server-list dialog. The server tab makes it visible and the
     * local tab hides it, because only the server list can be reloaded from that row.
     */
    private LinearLayout ll_refresh;

    //自定義toast
    private MToast mToast;

    /**
     * Holds the menu name. dealData trims it and uses it both as the lookup key in the local table
     * and as the export file name, and refuses to save when it is empty. Its emptiness also
     * decides whether "new" asks to save first.
     */
    private EditText et_menu_name;//菜单名称

    /**
     * Reused by every downLoadDialog call; its title, message and both buttons are set again
     * before each show(), so the handlers always match the current call.
     */
    private AlertDialog.Builder downloadbuilder;
    /**
     * Row popup of the server list, opened from the server adapter's showMore callback. Its
     * buttons offer save as, rename and delete for the row it was opened with.
     */
    private DoPosMenuPopupwindow doPosMenuPopupwindow;
    /**
     * File menu popup anchored on tv_file. Its buttons reach the same helpers that onClick uses,
     * except its download button, which fetches the HTTP list instead of asking the terminal.
     */
    private EditFilePopupWindow editFilePopupWindow;
    /**
     * List inside the IP dialog, created together with allIpDialog on the first call that finds
     * terminal IPs.
     */
    private RecyclerView ipRecyclerView;

    /**
     * Built lazily on the first showIpDialog call that finds at least one terminal IP, then reused
     * for every later call.
     */
    private Dialog allIpDialog;
    /**
     * Wraps ipList itself, which is why showIpDialog refreshes the terminals by clearing and
     * refilling that same list instead of assigning a new one.
     */
    private AllIpDialogAdapter allIpDialogAdapter;
    /**
     * Local menu dialog built once by showAllMenuDialog and shown again on later opens.
     */
    private Dialog allMenuDialog;
    /**
     * Shared between showAllMenuDialog and the local tab of showServeMenuDialog. Whichever of the
     * two builds it first also sets its click listener and attaches it to its own RecyclerView;
     * the other one reuses the object as it is.
     */
    private AllMenuDialogAdapter allMenuDialogAdapter;

    /**
     * Set by setData only to "1", "2" or "3". It keeps its last value when the loaded menu has
     * none of these.
     *
     * Kept as a String, not a number. initView sets it to "1".
     *
     * Copied into editMenuBean on every save, so the stored JSON records which layout was active
     * when it was saved.
     */
    private String currentType;

    /**
     * Holds the same text the save buttons pass to dealData as a literal. In dealData every type
     * other than "" and "saveToLocal" takes the plain save path, so this value and any other such
     * string behave alike.
     */
    public final static String SAVE_MENU = "save_menu";

    /**
     * First layout row fields, numbered from 1 and not 0. Checkbox n lines up with
     * et_goods_name__n, et_goods_price__n and et_goods_type__n, so adding or removing a row means
     * touching every one of these groups.
     *
     * Type 1 checkboxes. Numbers 1 to 10 pair with rows of meanBean1s and numbers 11 to 21 with
     * rows of menuBean2s. The goods field numbers differ from these, see setData.
     *
     * Type 1 rows, 21 boxes. Box n does not always strike row n. Boxes 1 to 5 strike rows 1 to 5.
     * Boxes 6 to 10 strike rows 17 to 21. Boxes 11 to 21 strike rows 6 to 16. Every row from 1 to
     * 21 is reached by exactly one box.
     *
     * Numbered by list position, not by field suffix. 1–10 set isCheck on the MenuBean1 rows in
     * order, and 11–21 on the MenuBean2 rows in order.
     */
    private CheckBox cb_type_1_1;
    private CheckBox cb_type_1_2;
    private CheckBox cb_type_1_3;
    private CheckBox cb_type_1_4;
    private CheckBox cb_type_1_5;
    private CheckBox cb_type_1_6;
    private CheckBox cb_type_1_7;
    private CheckBox cb_type_1_8;
    private CheckBox cb_type_1_9;
    private CheckBox cb_type_1_10;
    private CheckBox cb_type_1_11;
    private CheckBox cb_type_1_12;
    private CheckBox cb_type_1_13;
    private CheckBox cb_type_1_14;
    private CheckBox cb_type_1_15;
    private CheckBox cb_type_1_16;
    private CheckBox cb_type_1_17;
    private CheckBox cb_type_1_18;
    private CheckBox cb_type_1_19;
    private CheckBox cb_type_1_20;
    private CheckBox cb_type_1_21;
    /**
     * ev_title is a plain EditText while ev_title_1 and ev_title_2 are DeleteLineEditText. A list
     * typed as DeleteLineEditText cannot hold all three titles, and anything specific to
     * DeleteLineEditText does not apply to ev_title.
     *
     * Receives menuTitle when a menu is loaded, and is cleared with the other inputs when msg is
     * empty.
     */
    private EditText ev_title;
    /**
     * Second and third title lines of the first layout, read back as menuTitle1 and menuTitle2. No
     * checkbox listener touches them, so they are never struck through.
     */
    private DeleteLineEditText ev_title_1;
    private DeleteLineEditText ev_title_2;
    /**
     * Price column of the first layout. Rows 1 to 5 and 17 to 21 are saved as
     * MenuBean1.goods_price, while rows 6 to 16 are saved as MenuBean2.goods_price1.
     */
    private DeleteLineEditText et_goods_price__2;
    private DeleteLineEditText et_goods_price__3;
    private DeleteLineEditText et_goods_price__4;
    private DeleteLineEditText et_goods_price__5;
    private DeleteLineEditText et_goods_price__6;
    private DeleteLineEditText et_goods_price__7;
    private DeleteLineEditText et_goods_price__8;
    private DeleteLineEditText et_goods_price__9;
    private DeleteLineEditText et_goods_price__13;
    private DeleteLineEditText et_goods_price__14;
    private DeleteLineEditText et_goods_price__15;
    private DeleteLineEditText et_goods_price__16;
    private DeleteLineEditText et_goods_price__17;
    private DeleteLineEditText et_goods_price__18;
    private DeleteLineEditText et_goods_price__19;
    private DeleteLineEditText et_goods_price__20;
    private DeleteLineEditText et_goods_price__21;

    /**
     * Status column of every type 1 row, saved as goods_status in both MenuBean1 and MenuBean2. No
     * listener includes it, so checking a row strikes its name and prices but leaves this field
     * plain.
     */
    private DeleteLineEditText et_goods_type__1;
    private DeleteLineEditText et_goods_type__2;
    private DeleteLineEditText et_goods_type__3;
    private DeleteLineEditText et_goods_type__4;
    private DeleteLineEditText et_goods_type__5;
    private DeleteLineEditText et_goods_type__6;
    private DeleteLineEditText et_goods_type__7;
    private DeleteLineEditText et_goods_type__8;
    private DeleteLineEditText et_goods_type__9;
    private DeleteLineEditText et_goods_type__10;
    private DeleteLineEditText et_goods_type__11;
    private DeleteLineEditText et_goods_type__12;
    private DeleteLineEditText et_goods_type__13;
    private DeleteLineEditText et_goods_type__14;
    private DeleteLineEditText et_goods_type__15;
    private DeleteLineEditText et_goods_type__16;
    private DeleteLineEditText et_goods_type__17;
    private DeleteLineEditText et_goods_type__18;
    private DeleteLineEditText et_goods_type__19;
    private DeleteLineEditText et_goods_type__20;
    private DeleteLineEditText et_goods_type__21;

    /**
     * Free-text notes of the first layout, saved as other, other1 and other2. Like the titles,
     * they are cleared and filled by setData but are not tied to any checkbox.
     */
    private DeleteLineEditText et_other;
    private DeleteLineEditText et_other1;
    private DeleteLineEditText et_other2;


    /**
     * Second layout has five rows, numbered 1 to 5. Checkbox n pairs with the menu name, meal
     * price, meal name and meal explain fields of the same number.
     *
     * One checkbox per type 2 row. Type 2 has five rows.
     *
     * Type 2 rows, 5 boxes. Box n strikes the four row-n fields: menu name, meal name, meal
     * explain and meal price.
     *
     * Checkboxes for the type-2 rows.
     */
    private CheckBox cb_type_2_1;
    private CheckBox cb_type_2_2;
    private CheckBox cb_type_2_3;
    private CheckBox cb_type_2_4;
    private CheckBox cb_type_2_5;
    /**
     * Title of the second layout, saved as menutype2Title. It is a DeleteLineEditText, yet no
     * listener ever turns its line on.
     */
    private DeleteLineEditText ev_type_2_title;

    /**
     * Second layout columns, one field per row and column. Unlike the other layouts, dealData
     * reads these without trim(), so leading and trailing spaces typed here reach the stored JSON.
     */
    private DeleteLineEditText et_type_2_menu_name_1;
    private DeleteLineEditText et_type_2_menu_name_2;
    private DeleteLineEditText et_type_2_menu_name_3;
    private DeleteLineEditText et_type_2_menu_name_4;
    private DeleteLineEditText et_type_2_menu_name_5;
    /**
     * Row n's price is saved as goods_price of the n-th MenuType2Bean and filled back from the
     * same key.
     */
    private DeleteLineEditText et_type_2_meal_price_1;
    private DeleteLineEditText et_type_2_meal_price_2;
    private DeleteLineEditText et_type_2_meal_price_3;
    private DeleteLineEditText et_type_2_meal_price_4;
    private DeleteLineEditText et_type_2_meal_price_5;
    /**
     * Meal name of each type 2 row, stored as goods_meal_name; the menu name fields above are
     * stored as goods_menu_name.
     */
    private DeleteLineEditText et_type_2_meal_name_1;
    private DeleteLineEditText et_type_2_meal_name_2;
    private DeleteLineEditText et_type_2_meal_name_3;
    private DeleteLineEditText et_type_2_meal_name_4;
    private DeleteLineEditText et_type_2_meal_name_5;
    /**
     * Explanation text of each type 2 row, stored as goods_explain and struck together with the
     * other three row fields.
     */
    private DeleteLineEditText et_type_2_meal_explain_1;
    private DeleteLineEditText et_type_2_meal_explain_2;
    private DeleteLineEditText et_type_2_meal_explain_3;
    private DeleteLineEditText et_type_2_meal_explain_4;
    private DeleteLineEditText et_type_2_meal_explain_5;

    private DeleteLineEditText et_type_2_other;  //另外说明内容


    //第三种布局
    private DeleteLineEditText ev_type_3_title;

    /**
     * Closing note of the third layout, saved as type3Other; ev_type_3_title above it is saved as
     * menutype3Title. Neither belongs to a checkbox.
     */
    private DeleteLineEditText et_type_3_other;

    /**
     * Third layout has 20 rows per section, one fewer than the first layout's 21. Index ranges
     * cannot be shared between the two layouts.
     *
     * One checkbox per type 3 plain row. There are 20 rows, matched to menuType3NomalBeans by
     * index.
     *
     * Type 3 rows, 20 boxes. Box n strikes only et_type_3_meal_name_n, so each row has a single
     * field to toggle.
     *
     * Checkboxes for the type-3 normal rows. cb_type_3_N is read together with
     * et_type_3_meal_name_N.
     */
    private CheckBox cb_type_3_1;
    private CheckBox cb_type_3_2;
    private CheckBox cb_type_3_3;
    private CheckBox cb_type_3_4;
    private CheckBox cb_type_3_5;
    private CheckBox cb_type_3_6;
    private CheckBox cb_type_3_7;
    private CheckBox cb_type_3_8;
    private CheckBox cb_type_3_9;
    private CheckBox cb_type_3_10;
    private CheckBox cb_type_3_11;
    private CheckBox cb_type_3_12;
    private CheckBox cb_type_3_13;
    private CheckBox cb_type_3_14;
    private CheckBox cb_type_3_15;
    private CheckBox cb_type_3_16;
    private CheckBox cb_type_3_17;
    private CheckBox cb_type_3_18;
    private CheckBox cb_type_3_19;
    private CheckBox cb_type_3_20;

    /**
     * Hot checkboxes pair by number with et_type_3_meal_name_hot_n and et_type_3_hot_price_n. The
     * plain checkboxes pair with et_type_3_meal_name_n.
     *
     * One checkbox per type 3 hot row. There are 20 rows, matched to menuType3HotBeans by index.
     *
     * Type 3 hot rows, 20 boxes. Box n strikes three fields: the hot-row name, the hot price and
     * the cool price. None of them is shared with the cb_type_3_n boxes, so checking a box in one
     * group never changes a field in the other.
     *
     * Checkboxes for the type-3 hot rows. cb_type_3_hot_N is read with et_type_3_meal_name_hot_N
     * and the hot and cool price fields of the same suffix.
     */
    private CheckBox cb_type_3_hot_1;
    private CheckBox cb_type_3_hot_2;
    private CheckBox cb_type_3_hot_3;
    private CheckBox cb_type_3_hot_4;
    private CheckBox cb_type_3_hot_5;
    private CheckBox cb_type_3_hot_6;
    private CheckBox cb_type_3_hot_7;
    private CheckBox cb_type_3_hot_8;
    private CheckBox cb_type_3_hot_9;
    private CheckBox cb_type_3_hot_10;
    private CheckBox cb_type_3_hot_11;
    private CheckBox cb_type_3_hot_12;
    private CheckBox cb_type_3_hot_13;
    private CheckBox cb_type_3_hot_14;
    private CheckBox cb_type_3_hot_15;
    private CheckBox cb_type_3_hot_16;
    private CheckBox cb_type_3_hot_17;
    private CheckBox cb_type_3_hot_18;
    private CheckBox cb_type_3_hot_19;
    private CheckBox cb_type_3_hot_20;

    /**
     * Text of each type 3 plain row. One field holds both name and price and is stored as
     * goods_name_and_price, so this code never splits the price out of it.
     */
    private DeleteLineEditText et_type_3_meal_name_1;
    private DeleteLineEditText et_type_3_meal_name_2;
    private DeleteLineEditText et_type_3_meal_name_3;
    private DeleteLineEditText et_type_3_meal_name_4;
    private DeleteLineEditText et_type_3_meal_name_5;
    private DeleteLineEditText et_type_3_meal_name_6;
    private DeleteLineEditText et_type_3_meal_name_7;
    private DeleteLineEditText et_type_3_meal_name_8;
    private DeleteLineEditText et_type_3_meal_name_9;
    private DeleteLineEditText et_type_3_meal_name_10;
    private DeleteLineEditText et_type_3_meal_name_11;
    private DeleteLineEditText et_type_3_meal_name_12;
    private DeleteLineEditText et_type_3_meal_name_13;
    private DeleteLineEditText et_type_3_meal_name_14;
    private DeleteLineEditText et_type_3_meal_name_15;
    private DeleteLineEditText et_type_3_meal_name_16;
    private DeleteLineEditText et_type_3_meal_name_17;
    private DeleteLineEditText et_type_3_meal_name_18;
    private DeleteLineEditText et_type_3_meal_name_19;
    private DeleteLineEditText et_type_3_meal_name_20;

    /**
     * Name column of the type 3 hot rows, saved as MenuType3HotBean.goods_name and filled from the
     * same key.
     */
    private DeleteLineEditText et_type_3_meal_name_hot_1;
    private DeleteLineEditText et_type_3_meal_name_hot_2;
    private DeleteLineEditText et_type_3_meal_name_hot_3;
    private DeleteLineEditText et_type_3_meal_name_hot_4;
    private DeleteLineEditText et_type_3_meal_name_hot_5;
    private DeleteLineEditText et_type_3_meal_name_hot_6;
    private DeleteLineEditText et_type_3_meal_name_hot_7;
    private DeleteLineEditText et_type_3_meal_name_hot_8;
    private DeleteLineEditText et_type_3_meal_name_hot_9;
    private DeleteLineEditText et_type_3_meal_name_hot_10;
    private DeleteLineEditText et_type_3_meal_name_hot_11;
    private DeleteLineEditText et_type_3_meal_name_hot_12;
    private DeleteLineEditText et_type_3_meal_name_hot_13;
    private DeleteLineEditText et_type_3_meal_name_hot_14;
    private DeleteLineEditText et_type_3_meal_name_hot_15;
    private DeleteLineEditText et_type_3_meal_name_hot_16;
    private DeleteLineEditText et_type_3_meal_name_hot_17;
    private DeleteLineEditText et_type_3_meal_name_hot_18;
    private DeleteLineEditText et_type_3_meal_name_hot_19;
    private DeleteLineEditText et_type_3_meal_name_hot_20;



    /**
     * Hot price of each hot row, saved as goods_hot_price.
     */
    private DeleteLineEditText et_type_3_hot_price_1;
    private DeleteLineEditText et_type_3_hot_price_2;
    private DeleteLineEditText et_type_3_hot_price_3;
    private DeleteLineEditText et_type_3_hot_price_4;
    private DeleteLineEditText et_type_3_hot_price_5;
    private DeleteLineEditText et_type_3_hot_price_6;
    private DeleteLineEditText et_type_3_hot_price_7;
    private DeleteLineEditText et_type_3_hot_price_8;
    private DeleteLineEditText et_type_3_hot_price_9;
    private DeleteLineEditText et_type_3_hot_price_10;
    private DeleteLineEditText et_type_3_hot_price_11;
    private DeleteLineEditText et_type_3_hot_price_12;
    private DeleteLineEditText et_type_3_hot_price_13;
    private DeleteLineEditText et_type_3_hot_price_14;
    private DeleteLineEditText et_type_3_hot_price_15;
    private DeleteLineEditText et_type_3_hot_price_16;
    private DeleteLineEditText et_type_3_hot_price_17;
    private DeleteLineEditText et_type_3_hot_price_18;
    private DeleteLineEditText et_type_3_hot_price_19;
    private DeleteLineEditText et_type_3_hot_price_20;

    /**
     * Cool price of each hot row, saved as goods_cool_price and struck by the same box as the name
     * and hot price of that row.
     */
    private DeleteLineEditText et_type_3_cool_price_1;
    private DeleteLineEditText et_type_3_cool_price_2;
    private DeleteLineEditText et_type_3_cool_price_3;
    private DeleteLineEditText et_type_3_cool_price_4;
    private DeleteLineEditText et_type_3_cool_price_5;
    private DeleteLineEditText et_type_3_cool_price_6;
    private DeleteLineEditText et_type_3_cool_price_7;
    private DeleteLineEditText et_type_3_cool_price_8;
    private DeleteLineEditText et_type_3_cool_price_9;
    private DeleteLineEditText et_type_3_cool_price_10;
    private DeleteLineEditText et_type_3_cool_price_11;
    private DeleteLineEditText et_type_3_cool_price_12;
    private DeleteLineEditText et_type_3_cool_price_13;
    private DeleteLineEditText et_type_3_cool_price_14;
    private DeleteLineEditText et_type_3_cool_price_15;
    private DeleteLineEditText et_type_3_cool_price_16;
    private DeleteLineEditText et_type_3_cool_price_17;
    private DeleteLineEditText et_type_3_cool_price_18;
    private DeleteLineEditText et_type_3_cool_price_19;
    private DeleteLineEditText et_type_3_cool_price_20;

    /**
     * Anchor for the rename and save-as popup. It lives in the server dialog's layout and is bound
     * only in showServeMenuDialog, so any popup anchored on it needs that dialog to have been
     * built first. Both callers are reached from that dialog.
     */
    private LinearLayout ll_layout_flag;
    /**
     * Root of the screen's own layout. The rename popup opens on it in newly_build mode, which
     * therefore works even if no dialog has been built yet.
     */
    private LinearLayout ll_main;

    /**
     * Read once in onCreate. It is sent as last_save_ipaddress in server inserts and appended to
     * the TCP download request; when it is null or empty that download request is never sent.
     */
    private String localIp;
    // 代表最後一次编辑menu的時間
    private String last_publish_time;

    /**
     * Static and not final, so every instance of this activity shares one value, and it stays set
     * after the activity is destroyed and recreated. Any write affects later screens too.
     *
     * Shared by every instance and passed to setIndex as the client identifier.
     */
    public static int clientIndex = 10;

    /**
     * Helper obtained once in onCreate. initDataDao asks it for the MealMenuData DAO, so it must
     * be set before that call.
     */
    private DataBaseHelper dataBaseHelper;

    //服务接口的对象
    private APIService mAPIService;
    /**
     * Kept so onCreate can read session_id and id_user from getUserDetails().
     */
    private SessionManager sessionManager;
    /**
     * Passed as the first argument of every APIService call made from this screen.
     */
    private String sessionId;
    /**
     * Sent as userid in every server request and also as enter_userid when a menu is inserted.
     */
    private String userId;

    /**
     * Null until a terminal is chosen in the IP dialog. chooseIp disconnects and replaces it, the
     * back key disconnects it, and sendJsonToServe sends nothing while it is null or not
     * connected.
     */
    private NettyTcpClient mNettyTcpClient = null;
    /**
     * One popup serves three modes chosen by a type string: rename, save-as and newly_build. The
     * listener set in initRenameAndSaveAsPopupwindow branches on that string.
     */
    private RenameAndSaveAsPopupwindow renameAndSaveAsPopupwindow;
    /**
     * Opens editFilePopupWindow anchored on itself; the popup then dispatches the file actions.
     */
    private TextView tv_file;
    private TextView tv_return;
    /**
     * Local-table list inside the server dialog, hidden until the local tab is chosen.
     */
    private RecyclerView rv_local_menu;
    //終端設備IP
    private TextView tv_ip;
    /**
     * Shows the last publish time. setData writes the loaded menu's value when it has one, and
     * publishing in dealData writes the current time.
     */
    private TextView tv_last_publish_time;
    /**
     * Tapping it retries the connection of the current client. onClientStatusConnectChanged
     * switches its text and background between a connected state and a retry state.
     */
    private TextView tv_ip_sure;
    private TextView tv_new_menu;// 新建
    private TextView tv_download_menu_from_server;// 下载
    /**
     * Starts the TCP download flow through downLoadDialog. It is separate from
     * tv_download_from_server in the file popup, which fetches the HTTP list.
     */
    private TextView tv_download;
    private TextView tv_open_menu;// 打開
    private TextView tv_save_menu;// 保存
    private TextView tv_upload;// 上传
    private TextView tv_import;// 导入
    private TextView tv_export;// 导出
    private TextView tv_return_meal;//還原初始值
    /**
     * List of the local menu dialog, bound in showAllMenuDialog.
     */
    private RecyclerView menuRecyclerView;
    /**
     * One bean reused by every dealData call. Its fields are overwritten each time and its lists
     * point at the five ArrayLists below, so between calls it mirrors the last save.
     */
    private EditMenuBean editMenuBean = new EditMenuBean();
    /**
     * Scratch references in dealData. Each row gets a new object here, which is added to its list
     * before the next one replaces the reference, so list entries never share an object.
     */
    private MenuBean1 menuBean1;
    private MenuBean2 menuBean2;
    private MenuType2Bean menuType2Bean;
    private MenuType3NomalBean menuType3NomalBean;
    private MenuType3HotBean menuType3HotBean;
    /**
     * Backing lists for editMenuBean. dealData clears them at the start; without that, each save
     * would append another full set of rows behind the previous ones.
     */
    private ArrayList<MenuBean1> menuBean1ArrayList = new ArrayList<>();
    private ArrayList<MenuBean2> menuBean2ArrayList = new ArrayList<>();
    private ArrayList<MenuType2Bean> menuType2BeanArrayList = new ArrayList<>();
    private ArrayList<MenuType3NomalBean> menuType3NomalBeanArrayList = new ArrayList<>();
    private ArrayList<MenuType3HotBean> menuType3HotBeanArrayList = new ArrayList<>();
    /**
     * Single Gson instance used to parse menu JSON in setData and the rename popup and to build it
     * in dealData.
     */
    private Gson gson = new Gson();
    private MealMenuData mealMenuData;
    //菜单表
    Dao<MealMenuData, Integer> mealMenuDataDao;


    /**
     * Server list of showServeMenuDialog; the ItemTouchHelper for drag reordering is attached to
     * it.
     */
    private RecyclerView servemenuRecyclerView;
    /**
     * Close button of the server dialog; it only dismisses, leaving the list and its contents as
     * they are.
     */
    private TextView serve_tv_return_meal;
    /**
     * One list shared by both dialogs' adapters. searchAllMenu refills it from the local table and
     * downLoadAllMenu from the server, so whichever ran last decides what either list shows;
     * menu_from records the source.
     */
    private List<MealMenuData> mealMenuDatas = new ArrayList<>();
    /**
     * Server dialog built once by showServeMenuDialog and reused on every later download.
     */
    private Dialog serveMenuDialog;
    /**
     * Adapter over mealMenuDatas for the server list. The drag callbacks notify it directly while
     * rows are moved.
     */
    private ServeMenuDialogAdapter serveMenuDialogAdapter;
    /**
     * Set only by the back key. Once true, mHandler ignores queued reconnect messages for the rest
     * of this instance.
     */
    private boolean isFinish = false;


    /**
     * Plus and minus buttons for the first text size. onClick reads the number shown in
     * tv_textsize1, changes it by one and writes it back.
     */
    private TextView tv_add1;
    private TextView tv_sub1;
    //設置字體大小1
    private TextView tv_textsize1;

    /**
     * Plus and minus buttons for the second size, working on tv_textsize2 the same way.
     */
    private TextView tv_add2;
    private TextView tv_sub2;
    //設置字體大小2
    private TextView tv_textsize2;

    /**
     * Plus and minus buttons for the third size, working on tv_textsize3.
     */
    private TextView tv_add3;
    private TextView tv_sub3;
    //設置字體大小3
    private TextView tv_textsize3;

    /**
     * Scratch values for the size buttons. Each click parses the label first, so the label, not
     * these fields, holds the real size, and dealData reads the labels.
     */
    private int textsize1 = 0;
    private int textsize2 = 0;
    private int textsize3 = 0;

    /**
     * Copy of CommonFileds.termianlMachineIps refreshed on every showIpDialog call; it is the list
     * the IP adapter displays.
     */
    private List<CallingMachineIp> ipList = new ArrayList<>();

    /**
     * Builder for the save-before-new prompt in showNewMenuDialog, created once and given new text
     * and buttons on each call.
     */
    private AlertDialog.Builder noIpbuilder;

    /**
     * Created with the server dialog and null before that. downLoadPosMenu's callbacks cancel it
     * inside try blocks so a download started before the dialog exists does not stop on the null.
     */
    ObjectAnimator objectAnimator;
    /**
     * Local tab of the server dialog; choosing it reloads mealMenuDatas from the local table.
     */
    private TextView tv_open_menu_from_local;


    /**
     * Records where the current menu came from. It starts as "database".
     */
    //菜單來源（"database" 是從數據庫里取的）
    //database -- server
    private String menu_from = "database";

    /**
     * The order matters: layout, DAO, views, then popups. The popup listeners use views bound in
     * initView and the rename popup, which is created last but only reached on later clicks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any helper, so the listeners built afterwards always find a Context.
        context = this;
        // Address of this device, read once. If the network changes while the screen stays open,
        // requests still carry this first value.
        localIp = NetUtils.NetworkInformation.sharedManager().getIPAddress();
        sessionManager = SessionManager.getInstance(this);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        // The layout must be set before initView, whose findViewById calls would otherwise find no
        // views.
        setContentView(R.layout.activity_edit_menu);

        // Must precede initDataDao, which reads dataBaseHelper to get the DAO.
        dataBaseHelper = DataBaseHelper.getInstance(this);

        // mAPIService exists from here on, before any button can trigger a server call.
        initService();
        initDataDao();
        // Binds every widget and wires the checkbox listeners. It runs before the popups are
        // created, whose listeners read et_menu_name, ll_main and the dialogs.
        initView();

        initEditFilePoputWindow();
        initDoPosMenuPopupWindow();
        initRenameAndSaveAsPopupwindow();
    }


    /**
     * Fetches the shared API service; every Retrofit call on this screen goes through mAPIService.
     */
    public void initService() {
        mAPIService = CommonUtils.getAPIService();
    }

    /**
     * Creates the rename popup once and gives it one listener for all three modes. A second call
     * keeps the existing popup and listener.
     */
    private void initRenameAndSaveAsPopupwindow() {
        if (renameAndSaveAsPopupwindow == null) {
            renameAndSaveAsPopupwindow = new RenameAndSaveAsPopupwindow(this);
            renameAndSaveAsPopupwindow.setOnMyListener(new RenameAndSaveAsPopupwindow.OnMyListener() {
                @Override
                public void onViewClick(View view, MealMenuData mealMenuData, String type, String newName) {
                    // Only the confirm button is handled. An empty name stops here with a prompt
                    // before the mode is looked at, so no mode ever receives an empty name.
                    if (view.getId() == R.id.tv_rename_sure) {
                        if (newName == null || "".equals(newName)) {
                            Toast.makeText(context, "請輸入餐牌名！", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (type.equals("rename")) {
                            mealMenuData.menu_name = newName;
                            EditMenuBean bean = gson.fromJson(mealMenuData.menu_json, EditMenuBean.class);
                            bean.menu_name = mealMenuData.menu_name;

                            mealMenuData.menu_json = gson.toJson(bean);

                            // The request carries the row's server id with type 1. doPosMenu
                            // downloads the list again when the server answers status 1, which
                            // redraws the dialog with the new name.
                            DoPosMenu.DoPosMenuRequest request = new DoPosMenu.DoPosMenuRequest();
                            request.id = mealMenuData.id;
                            request.menu_json = mealMenuData.menu_json;
                            request.menu_name = mealMenuData.menu_name;
                            request.stores_id = "" + CommonFileds.currentStore.stores_id;
                            request.userid = userId;
                            request.type = 1;
                            doPosMenu(request);

                        } else if (type.equals("save-as")) {
                            // 重新生成新名后完成的EditMenuBean对象
                            EditMenuBean bean = gson.fromJson(mealMenuData.menu_json, EditMenuBean.class);
                            // The copy keeps every row of the source menu; only menu_name and
                            // last_publish_time change, the time in the same MM-dd HH:mm form that
                            // dealData uses.
                            bean.menu_name = newName;
                            bean.last_publish_time = CommonUtils.getCurrentTime("MM-dd HH:mm");
                            String s = gson.toJson(bean);

                            // Inserting under the new name creates a server copy. Passing true
                            // makes insertPosMenu reload the server list on success so the copy
                            // appears. last_save_date uses a full year-to-second format, unlike
                            // the publish time.
                            InsertPosMenu.InserPosMenuRequest request = new InsertPosMenu.InserPosMenuRequest();
                            request.enter_userid = userId;
                            request.last_save_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                            request.last_save_ipaddress = localIp;
                            request.menu_json = s;
                            request.menu_name = bean.menu_name;
                            request.stores_id = "" + CommonFileds.currentStore.stores_id;
                            request.userid = userId;
                            insertPosMenu(request, true);

                        } else if (type.equals("newly_build")) {
                            // newly_build only names the blank editor; nothing is stored until the
                            // user saves.
                            et_menu_name.setText(newName);
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the server row popup once. Each button acts on the MealMenuData row the popup was
     * opened with.
     */
    private void initDoPosMenuPopupWindow() {
        if (doPosMenuPopupwindow == null) {
            doPosMenuPopupwindow = new DoPosMenuPopupwindow(this);
            doPosMenuPopupwindow.setOnMyListener(new DoPosMenuPopupwindow.OnMyListener() {
                @Override
                public void onViewClick(View view, MealMenuData mealMenuData) {
                    switch (view.getId()) {
                        case R.id.tv_menu_save_as:
                            // Save-as and rename both go through the rename popup, anchored on
                            // ll_layout_flag in the server dialog that opened this popup.
                            renameAndSaveAsPopupwindow.showPopupWindow(ll_layout_flag, "save-as", mealMenuData);
                            break;
                        case R.id.tv_menu_rename:
                            renameAndSaveAsPopupwindow.showPopupWindow(ll_layout_flag, "rename", mealMenuData);
                            break;
                        case R.id.tv_menu_delete:
                            // 設置type=2，表明是刪除操作
                            DoPosMenu.DoPosMenuRequest request = new DoPosMenu.DoPosMenuRequest();
                            // A delete sends only id, store and user with type 2; neither name nor
                            // JSON is needed. The list refresh follows through doPosMenu on
                            // success.
                            request.id = mealMenuData.id;
                            request.stores_id = "" + CommonFileds.currentStore.stores_id;
                            request.userid = userId;
                            request.type = 2;
                            doPosMenu(request);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Creates the file popup once and routes its buttons. New, open, save, upload, import and
     * export behave as in onClick; download here fetches the HTTP list instead of using the TCP
     * path.
     */
    private void initEditFilePoputWindow() {
        if (editFilePopupWindow == null) {
            editFilePopupWindow = new EditFilePopupWindow(this);
            editFilePopupWindow.setOnMyListener(new EditFilePopupWindow.OnMyListener() {
                @Override
                public void onViewClick(View view) {
                    switch (view.getId()) {
                        case R.id.tv_new_menu:
                            // A non-empty name means there may be something to save, so the user
                            // is asked first. With no name the editor is cleared at once and the
                            // naming popup opens.
                            if (!"".equals(et_menu_name.getText().toString().trim())) {
                                // 提示弹窗是否保存，并新建
                                showNewMenuDialog();
                            } else {
                                setData("", "new");
                                renameAndSaveAsPopupwindow.showPopupWindow(ll_main, "newly_build", null);
                            }
                            break;
                        case R.id.tv_download_from_server:
                            // Fetches the server's menu list; the dialog opens only when the
                            // response arrives with rows.
                            downLoadPosMenu();
                            break;
                        case R.id.tv_open_menu:
                            // searchAllMenu shows its own toast when the table is empty, so the
                            // dialog is opened only for a non-empty list.
                            searchAllMenu();
                            if (mealMenuDatas.size() > 0) {
                                showAllMenuDialog();
                            }
                            break;
                        case R.id.tv_save_menu:
                            // Saves to the local table and, when a network is available, to the
                            // server without refreshing the server list.
                            dealData("save_menu");

                            break;
                        case R.id.tv_upload:
                            // An empty type means publish: save locally, send the JSON to the
                            // terminal over TCP, and upload.
                            dealData("");

                            break;
                        case R.id.tv_import:
                            // The action string equals Intent.ACTION_OPEN_DOCUMENT used in
                            // onClick; request code 2 routes the picked file to onActivityResult.
                            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                            intent.setType("text/plain");
                            startActivityForResult(intent, 2);
                            break;
                        case R.id.tv_export:
                            // Export saves to the local table and writes a .txt file, with no
                            // upload and no save toast.
                            dealData("saveToLocal");
                            break;
                    }
                }
            });
        }

    }


    /**
     * Reuses a DAO the helper already has, otherwise creates one. If creation throws SQLException
     * the error is only printed and mealMenuDataDao stays null.
     */
    private void initDataDao() {
        mealMenuDataDao = dataBaseHelper.getLastDao(MealMenuData.class);
        if (mealMenuDataDao == null) {
            try {
                mealMenuDataDao = dataBaseHelper.createDao(MealMenuData.class, 0L);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Two modes: null or "" clears every input and checkbox of all three layouts; anything else is
     * parsed as an EditMenuBean and copied into the widgets. flag is read only in the second mode,
     * where "download" also stores the JSON in the local table.
     */
    private void setData(String msg, String flag) {
        if (msg == null || "".equals(msg)) {
            // 沒有數據時清空所有輸入框和勾選
            et_menu_name.setText("");
            ev_title.setText("");
            ev_title_1.setText("");
            ev_title_2.setText("");
            et_other1.setText("");
            et_other2.setText("");
            et_other.setText("");
            ev_type_2_title.setText("");
            et_type_2_other.setText("");
            ev_type_3_title.setText("");
            et_type_3_other.setText("");

            et_goods_name__1.setText("");
            et_goods_type__1.setText("");
            et_goods_price__1.setText("");
            // setChecked(false) fires the box's listener when it was checked, which hides the
            // strike lines, so the clear needs no separate redraw.
            cb_type_1_1.setChecked(false);

            et_goods_name__2.setText("");
            et_goods_type__2.setText("");
            et_goods_price__2.setText("");
            cb_type_1_2.setChecked(false);

            et_goods_name__3.setText("");
            et_goods_type__3.setText("");
            et_goods_price__3.setText("");
            cb_type_1_3.setChecked(false);

            et_goods_name__4.setText("");
            et_goods_type__4.setText("");
            et_goods_price__4.setText("");
            cb_type_1_4.setChecked(false);

            et_goods_name__5.setText("");
            et_goods_type__5.setText("");
            et_goods_price__5.setText("");
            cb_type_1_5.setChecked(false);

            // The clear follows box order: boxes 6 to 10 go with fields 17 to 21, and boxes 11 to
            // 21 with fields 6 to 16 plus their meal prices.
            et_goods_name__17.setText("");
            et_goods_type__17.setText("");
            et_goods_price__17.setText("");
            cb_type_1_6.setChecked(false);

            et_goods_name__18.setText("");
            et_goods_type__18.setText("");
            et_goods_price__18.setText("");
            cb_type_1_7.setChecked(false);

            et_goods_name__19.setText("");
            et_goods_type__19.setText("");
            et_goods_price__19.setText("");
            cb_type_1_8.setChecked(false);

            et_goods_name__20.setText("");
            et_goods_type__20.setText("");
            et_goods_price__20.setText("");
            cb_type_1_9.setChecked(false);

            et_goods_name__21.setText("");
            et_goods_type__21.setText("");
            et_goods_price__21.setText("");
            cb_type_1_10.setChecked(false);

            et_goods_name__6.setText("");
            et_goods_type__6.setText("");
            et_goods_price__6.setText("");
            et_goods_meal_price__6.setText("");
            cb_type_1_11.setChecked(false);

            et_goods_name__7.setText("");
            et_goods_type__7.setText("");
            et_goods_price__7.setText("");
            et_goods_meal_price__7.setText("");
            cb_type_1_12.setChecked(false);

            et_goods_name__8.setText("");
            et_goods_type__8.setText("");
            et_goods_price__8.setText("");
            et_goods_meal_price__8.setText("");
            cb_type_1_13.setChecked(false);

            et_goods_name__9.setText("");
            et_goods_type__9.setText("");
            et_goods_price__9.setText("");
            et_goods_meal_price__9.setText("");
            cb_type_1_14.setChecked(false);

            et_goods_name__10.setText("");
            et_goods_type__10.setText("");
            et_goods_price__10.setText("");
            et_goods_meal_price__10.setText("");
            cb_type_1_15.setChecked(false);

            et_goods_name__11.setText("");
            et_goods_type__11.setText("");
            et_goods_price__11.setText("");
            et_goods_meal_price__11.setText("");
            cb_type_1_16.setChecked(false);

            et_goods_name__12.setText("");
            et_goods_type__12.setText("");
            et_goods_price__12.setText("");
            et_goods_meal_price__12.setText("");
            cb_type_1_17.setChecked(false);

            et_goods_name__13.setText("");
            et_goods_type__13.setText("");
            et_goods_price__13.setText("");
            et_goods_meal_price__13.setText("");
            cb_type_1_18.setChecked(false);

            et_goods_name__14.setText("");
            et_goods_type__14.setText("");
            et_goods_price__14.setText("");
            et_goods_meal_price__14.setText("");
            cb_type_1_19.setChecked(false);

            et_goods_name__15.setText("");
            et_goods_type__15.setText("");
            et_goods_price__15.setText("");
            et_goods_meal_price__15.setText("");
            cb_type_1_20.setChecked(false);

            et_goods_name__16.setText("");
            et_goods_type__16.setText("");
            et_goods_price__16.setText("");
            et_goods_meal_price__16.setText("");
            cb_type_1_21.setChecked(false);

            cb_type_2_1.setChecked(false);
            et_type_2_menu_name_1.setText("");
            et_type_2_meal_name_1.setText("");
            et_type_2_meal_explain_1.setText("");
            et_type_2_meal_price_1.setText("");

            cb_type_2_2.setChecked(false);
            et_type_2_menu_name_2.setText("");
            et_type_2_meal_name_2.setText("");
            et_type_2_meal_explain_2.setText("");
            et_type_2_meal_price_2.setText("");

            cb_type_2_3.setChecked(false);
            et_type_2_menu_name_3.setText("");
            et_type_2_meal_name_3.setText("");
            et_type_2_meal_explain_3.setText("");
            et_type_2_meal_price_3.setText("");

            cb_type_2_4.setChecked(false);
            et_type_2_menu_name_4.setText("");
            et_type_2_meal_name_4.setText("");
            et_type_2_meal_explain_4.setText("");
            et_type_2_meal_price_4.setText("");

            cb_type_2_5.setChecked(false);
            et_type_2_menu_name_5.setText("");
            et_type_2_meal_name_5.setText("");
            et_type_2_meal_explain_5.setText("");
            et_type_2_meal_price_5.setText("");

            // Type 3 plain rows have a single field to clear; the hot rows below also clear both
            // price fields.
            cb_type_3_1.setChecked(false);
            et_type_3_meal_name_1.setText("");

            cb_type_3_2.setChecked(false);
            et_type_3_meal_name_2.setText("");

            cb_type_3_3.setChecked(false);
            et_type_3_meal_name_3.setText("");

            cb_type_3_4.setChecked(false);
            et_type_3_meal_name_4.setText("");

            cb_type_3_5.setChecked(false);
            et_type_3_meal_name_5.setText("");

            cb_type_3_6.setChecked(false);
            et_type_3_meal_name_6.setText("");

            cb_type_3_7.setChecked(false);
            et_type_3_meal_name_7.setText("");

            cb_type_3_8.setChecked(false);
            et_type_3_meal_name_8.setText("");

            cb_type_3_9.setChecked(false);
            et_type_3_meal_name_9.setText("");

            cb_type_3_10.setChecked(false);
            et_type_3_meal_name_10.setText("");

            cb_type_3_11.setChecked(false);
            et_type_3_meal_name_11.setText("");

            cb_type_3_12.setChecked(false);
            et_type_3_meal_name_12.setText("");

            cb_type_3_13.setChecked(false);
            et_type_3_meal_name_13.setText("");

            cb_type_3_14.setChecked(false);
            et_type_3_meal_name_14.setText("");

            cb_type_3_15.setChecked(false);
            et_type_3_meal_name_15.setText("");

            cb_type_3_16.setChecked(false);
            et_type_3_meal_name_16.setText("");

            cb_type_3_17.setChecked(false);
            et_type_3_meal_name_17.setText("");

            cb_type_3_18.setChecked(false);
            et_type_3_meal_name_18.setText("");

            cb_type_3_19.setChecked(false);
            et_type_3_meal_name_19.setText("");

            cb_type_3_20.setChecked(false);
            et_type_3_meal_name_20.setText("");

            cb_type_3_hot_1.setChecked(false);
            et_type_3_meal_name_hot_1.setText("");
            et_type_3_hot_price_1.setText("");
            et_type_3_cool_price_1.setText("");

            cb_type_3_hot_2.setChecked(false);
            et_type_3_meal_name_hot_2.setText("");
            et_type_3_hot_price_2.setText("");
            et_type_3_cool_price_2.setText("");

            cb_type_3_hot_3.setChecked(false);
            et_type_3_meal_name_hot_3.setText("");
            et_type_3_hot_price_3.setText("");
            et_type_3_cool_price_3.setText("");

            cb_type_3_hot_4.setChecked(false);
            et_type_3_meal_name_hot_4.setText("");
            et_type_3_hot_price_4.setText("");
            et_type_3_cool_price_4.setText("");

            cb_type_3_hot_5.setChecked(false);
            et_type_3_meal_name_hot_5.setText("");
            et_type_3_hot_price_5.setText("");
            et_type_3_cool_price_5.setText("");

            cb_type_3_hot_6.setChecked(false);
            et_type_3_meal_name_hot_6.setText("");
            et_type_3_hot_price_6.setText("");
            et_type_3_cool_price_6.setText("");

            cb_type_3_hot_7.setChecked(false);
            et_type_3_meal_name_hot_7.setText("");
            et_type_3_hot_price_7.setText("");
            et_type_3_cool_price_7.setText("");

            cb_type_3_hot_8.setChecked(false);
            et_type_3_meal_name_hot_8.setText("");
            et_type_3_hot_price_8.setText("");
            et_type_3_cool_price_8.setText("");

            cb_type_3_hot_9.setChecked(false);
            et_type_3_meal_name_hot_9.setText("");
            et_type_3_hot_price_9.setText("");
            et_type_3_cool_price_9.setText("");

            cb_type_3_hot_10.setChecked(false);
            et_type_3_meal_name_hot_10.setText("");
            et_type_3_hot_price_10.setText("");
            et_type_3_cool_price_10.setText("");

            cb_type_3_hot_11.setChecked(false);
            et_type_3_meal_name_hot_11.setText("");
            et_type_3_hot_price_11.setText("");
            et_type_3_cool_price_11.setText("");

            cb_type_3_hot_12.setChecked(false);
            et_type_3_meal_name_hot_12.setText("");
            et_type_3_hot_price_12.setText("");
            et_type_3_cool_price_12.setText("");

            cb_type_3_hot_13.setChecked(false);
            et_type_3_meal_name_hot_13.setText("");
            et_type_3_hot_price_13.setText("");
            et_type_3_cool_price_13.setText("");

            cb_type_3_hot_14.setChecked(false);
            et_type_3_meal_name_hot_14.setText("");
            et_type_3_hot_price_14.setText("");
            et_type_3_cool_price_14.setText("");

            cb_type_3_hot_15.setChecked(false);
            et_type_3_meal_name_hot_15.setText("");
            et_type_3_hot_price_15.setText("");
            et_type_3_cool_price_15.setText("");

            cb_type_3_hot_16.setChecked(false);
            et_type_3_meal_name_hot_16.setText("");
            et_type_3_hot_price_16.setText("");
            et_type_3_cool_price_16.setText("");

            cb_type_3_hot_17.setChecked(false);
            et_type_3_meal_name_hot_17.setText("");
            et_type_3_hot_price_17.setText("");
            et_type_3_cool_price_17.setText("");

            cb_type_3_hot_18.setChecked(false);
            et_type_3_meal_name_hot_18.setText("");
            et_type_3_hot_price_18.setText("");
            et_type_3_cool_price_18.setText("");

            cb_type_3_hot_19.setChecked(false);
            et_type_3_meal_name_hot_19.setText("");
            et_type_3_hot_price_19.setText("");
            et_type_3_cool_price_19.setText("");

            cb_type_3_hot_20.setChecked(false);
            et_type_3_meal_name_hot_20.setText("");
            et_type_3_hot_price_20.setText("");
            et_type_3_cool_price_20.setText("");
        }else {
            // bean stays null when Gson throws, and every widget is then left as it was.
            EditMenuBean bean = null;
            try {
                // Text that is not valid JSON for EditMenuBean throws here and shows the
                // not-a-menu-file toast instead of crashing.
                bean = gson.fromJson(msg,EditMenuBean.class);
            }catch (Exception e) {
                setmToast("打開的文件不是餐牌文件", R.drawable.pre_step);
            }

            // Everything in this block needs a parsed bean. Without one, only the download branch
            // further down still runs, and it reports that no data was found.
            if (bean != null) {
                // A menu without a publish time leaves the label showing whatever it held before.
                if (bean.last_publish_time != null) {
                    tv_last_publish_time.setText("最後發佈時間：" + bean.last_publish_time);
                }

                // Null or empty sizes fall back to "0", the lowest value the minus buttons allow.
                // Example: text_size "3" shows 3 in the first label, while a null text_size1 shows
                // 0 in the second.
                if (bean.text_size != null && !"".equals(bean.text_size)) {
                    tv_textsize1.setText(bean.text_size);
                }else {
                    tv_textsize1.setText("0");
                }
                if (bean.text_size1 != null && !"".equals(bean.text_size1)) {
                    tv_textsize2.setText(bean.text_size1);
                }else {
                    tv_textsize2.setText("0");
                }
                if (bean.text_size2 != null && !"".equals(bean.text_size2)) {
                    tv_textsize3.setText(bean.text_size2);
                }else {
                    tv_textsize3.setText("0");
                }

                // The three checks are independent. A value other than "1", "2" or "3", or null,
                // matches none, and the visible layout and currentType stay as before. Each match
                // shows one include, hides the other two and highlights its tab.
                if (bean.currentType != null && "1".equals(bean.currentType)) {
                    currentType = "1";
                    include_type_1.setVisibility(View.VISIBLE);
                    include_type_2.setVisibility(View.GONE);
                    include_type_3.setVisibility(View.GONE);
                    tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
                    tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_979797));
                    tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_979797));
                }
                if (bean.currentType != null && "2".equals(bean.currentType)) {
                    currentType = "2";
                    include_type_1.setVisibility(View.GONE);
                    include_type_2.setVisibility(View.VISIBLE);
                    include_type_3.setVisibility(View.GONE);
                    tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_979797));
                    tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
                    tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_979797));
                }
                if (bean.currentType != null && "3".equals(bean.currentType)) {
                    currentType = "3";
                    include_type_1.setVisibility(View.GONE);
                    include_type_2.setVisibility(View.GONE);
                    include_type_3.setVisibility(View.VISIBLE);
                    tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_979797));
                    tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_979797));
                    tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
                }

                // Headers are copied for all three layouts at once, not just the visible one, so
                // switching tabs afterwards shows the loaded values.
                et_menu_name.setText(bean.menu_name);
                ev_title.setText(bean.menuTitle);
                ev_title_1.setText(bean.menuTitle1);
                ev_title_2.setText(bean.menuTitle2);
                et_other1.setText(bean.other1);
                et_other2.setText(bean.other2);
                et_other.setText(bean.other);
                ev_type_2_title.setText(bean.menutype2Title);
                et_type_2_other.setText(bean.type2Other);
                ev_type_3_title.setText(bean.menutype3Title);
                et_type_3_other.setText(bean.type3Other);

                // 第6至10項對應輸入框17至21
                ArrayList<MenuBean1> meanBean1s = bean.meanBean1s;
                // Only the first ten entries have fields; later ones are skipped by the else-if
                // chain. Fields past the end of a shorter list keep their previous text and box
                // state.
                for (int i=0; i<meanBean1s.size(); i++) {
                    MenuBean1 bean1 = meanBean1s.get(i);
                    if (i == 0 ) {
                        et_goods_name__1.setText(bean1.goods_name);
                        et_goods_type__1.setText(bean1.goods_status);
                        et_goods_price__1.setText(bean1.goods_price);
                        // Setting the box fires its listener, so a row saved as checked comes back
                        // struck through.
                        cb_type_1_1.setChecked(bean1.isCheck);
                    }
                    else if (i == 1) {
                        et_goods_name__2.setText(bean1.goods_name);
                        et_goods_type__2.setText(bean1.goods_status);
                        et_goods_price__2.setText(bean1.goods_price);
                        cb_type_1_2.setChecked(bean1.isCheck);
                    }
                    else if (i == 2) {
                        et_goods_name__3.setText(bean1.goods_name);
                        et_goods_type__3.setText(bean1.goods_status);
                        et_goods_price__3.setText(bean1.goods_price);
                        cb_type_1_3.setChecked(bean1.isCheck);
                    }
                    else if (i == 3) {
                        et_goods_name__4.setText(bean1.goods_name);
                        et_goods_type__4.setText(bean1.goods_status);
                        et_goods_price__4.setText(bean1.goods_price);
                        cb_type_1_4.setChecked(bean1.isCheck);
                    }
                    else if (i == 4) {
                        et_goods_name__5.setText(bean1.goods_name);
                        et_goods_type__5.setText(bean1.goods_status);
                        et_goods_price__5.setText(bean1.goods_price);
                        cb_type_1_5.setChecked(bean1.isCheck);
                    }
                    else if (i == 5) {
                        et_goods_name__17.setText(bean1.goods_name);
                        et_goods_type__17.setText(bean1.goods_status);
                        et_goods_price__17.setText(bean1.goods_price);
                        cb_type_1_6.setChecked(bean1.isCheck);
                    }
                    else if (i == 6) {
                        et_goods_name__18.setText(bean1.goods_name);
                        et_goods_type__18.setText(bean1.goods_status);
                        et_goods_price__18.setText(bean1.goods_price);
                        cb_type_1_7.setChecked(bean1.isCheck);
                    }
                    else if (i == 7) {
                        et_goods_name__19.setText(bean1.goods_name);
                        et_goods_type__19.setText(bean1.goods_status);
                        et_goods_price__19.setText(bean1.goods_price);
                        cb_type_1_8.setChecked(bean1.isCheck);
                    }
                    else if (i == 8) {
                        et_goods_name__20.setText(bean1.goods_name);
                        et_goods_type__20.setText(bean1.goods_status);
                        et_goods_price__20.setText(bean1.goods_price);
                        cb_type_1_9.setChecked(bean1.isCheck);
                    }
                    else if (i == 9) {
                        et_goods_name__21.setText(bean1.goods_name);
                        et_goods_type__21.setText(bean1.goods_status);
                        et_goods_price__21.setText(bean1.goods_price);
                        cb_type_1_10.setChecked(bean1.isCheck);
                    }
                }

                // Entry i goes to the fields numbered i + 6 and to box i + 11. Example: i = 3
                // fills et_goods_name__9 with its price, type and meal price, and sets
                // cb_type_1_14. Entries past index 10 are ignored.
                ArrayList<MenuBean2> menuBean2s = bean.menuBean2s;
                for (int i=0; i<menuBean2s.size(); i++) {
                    MenuBean2 bean1 = menuBean2s.get(i);
                    if (i ==0) {
                        et_goods_name__6.setText(bean1.goods_name);
                        et_goods_type__6.setText(bean1.goods_status);
                        // goods_price1 fills the plain price column and goods_price2 the meal
                        // price column of the same row.
                        et_goods_price__6.setText(bean1.goods_price1);
                        et_goods_meal_price__6.setText(bean1.goods_price2);
                        cb_type_1_11.setChecked(bean1.isCheck);
                    }
                    else if (i ==1) {
                        et_goods_name__7.setText(bean1.goods_name);
                        et_goods_type__7.setText(bean1.goods_status);
                        et_goods_price__7.setText(bean1.goods_price1);
                        et_goods_meal_price__7.setText(bean1.goods_price2);
                        cb_type_1_12.setChecked(bean1.isCheck);
                    }
                    else if (i ==2) {
                        et_goods_name__8.setText(bean1.goods_name);
                        et_goods_type__8.setText(bean1.goods_status);
                        et_goods_price__8.setText(bean1.goods_price1);
                        et_goods_meal_price__8.setText(bean1.goods_price2);
                        cb_type_1_13.setChecked(bean1.isCheck);
                    }
                    else if (i ==3) {
                        et_goods_name__9.setText(bean1.goods_name);
                        et_goods_type__9.setText(bean1.goods_status);
                        et_goods_price__9.setText(bean1.goods_price1);
                        et_goods_meal_price__9.setText(bean1.goods_price2);
                        cb_type_1_14.setChecked(bean1.isCheck);
                    }
                    else if (i ==4) {
                        et_goods_name__10.setText(bean1.goods_name);
                        et_goods_type__10.setText(bean1.goods_status);
                        et_goods_price__10.setText(bean1.goods_price1);
                        et_goods_meal_price__10.setText(bean1.goods_price2);
                        cb_type_1_15.setChecked(bean1.isCheck);
                    }
                    else if (i ==5) {
                        et_goods_name__11.setText(bean1.goods_name);
                        et_goods_type__11.setText(bean1.goods_status);
                        et_goods_price__11.setText(bean1.goods_price1);
                        et_goods_meal_price__11.setText(bean1.goods_price2);
                        cb_type_1_16.setChecked(bean1.isCheck);
                    }
                    else if (i ==6) {
                        et_goods_name__12.setText(bean1.goods_name);
                        et_goods_type__12.setText(bean1.goods_status);
                        et_goods_price__12.setText(bean1.goods_price1);
                        et_goods_meal_price__12.setText(bean1.goods_price2);
                        cb_type_1_17.setChecked(bean1.isCheck);
                    }
                    else if (i ==7) {
                        et_goods_name__13.setText(bean1.goods_name);
                        et_goods_type__13.setText(bean1.goods_status);
                        et_goods_price__13.setText(bean1.goods_price1);
                        et_goods_meal_price__13.setText(bean1.goods_price2);
                        cb_type_1_18.setChecked(bean1.isCheck);
                    }
                    else if (i ==8) {
                        et_goods_name__14.setText(bean1.goods_name);
                        et_goods_type__14.setText(bean1.goods_status);
                        et_goods_price__14.setText(bean1.goods_price1);
                        et_goods_meal_price__14.setText(bean1.goods_price2);
                        cb_type_1_19.setChecked(bean1.isCheck);
                    }
                    else if (i ==9) {
                        et_goods_name__15.setText(bean1.goods_name);
                        et_goods_type__15.setText(bean1.goods_status);
                        et_goods_price__15.setText(bean1.goods_price1);
                        et_goods_meal_price__15.setText(bean1.goods_price2);
                        cb_type_1_20.setChecked(bean1.isCheck);
                    }
                    else if (i ==10) {
                        et_goods_name__16.setText(bean1.goods_name);
                        et_goods_type__16.setText(bean1.goods_status);
                        et_goods_price__16.setText(bean1.goods_price1);
                        et_goods_meal_price__16.setText(bean1.goods_price2);
                        cb_type_1_21.setChecked(bean1.isCheck);
                    }
                }

                // Five type 2 rows; entry i fills row i + 1 and its box, and entries past index 4
                // are ignored.
                ArrayList<MenuType2Bean> menuType2Beans = bean.menuType2Beans;
                for (int i=0; i<menuType2Beans.size(); i++) {
                    MenuType2Bean bean1 = menuType2Beans.get(i);
                    if (i == 0) {
                        cb_type_2_1.setChecked(bean1.isCheck);
                        et_type_2_menu_name_1.setText(bean1.goods_menu_name);
                        et_type_2_meal_name_1.setText(bean1.goods_meal_name);
                        et_type_2_meal_explain_1.setText(bean1.goods_explain);
                        et_type_2_meal_price_1.setText(bean1.goods_price);
                    }
                    else if (i ==1) {
                        cb_type_2_2.setChecked(bean1.isCheck);
                        et_type_2_menu_name_2.setText(bean1.goods_menu_name);
                        et_type_2_meal_name_2.setText(bean1.goods_meal_name);
                        et_type_2_meal_explain_2.setText(bean1.goods_explain);
                        et_type_2_meal_price_2.setText(bean1.goods_price);
                    }
                    else if (i ==2) {
                        cb_type_2_3.setChecked(bean1.isCheck);
                        et_type_2_menu_name_3.setText(bean1.goods_menu_name);
                        et_type_2_meal_name_3.setText(bean1.goods_meal_name);
                        et_type_2_meal_explain_3.setText(bean1.goods_explain);
                        et_type_2_meal_price_3.setText(bean1.goods_price);
                    }
                    else if (i==3) {
                        cb_type_2_4.setChecked(bean1.isCheck);
                        et_type_2_menu_name_4.setText(bean1.goods_menu_name);
                        et_type_2_meal_name_4.setText(bean1.goods_meal_name);
                        et_type_2_meal_explain_4.setText(bean1.goods_explain);
                        et_type_2_meal_price_4.setText(bean1.goods_price);
                    }
                    else if (i==4){
                        cb_type_2_5.setChecked(bean1.isCheck);
                        et_type_2_menu_name_5.setText(bean1.goods_menu_name);
                        et_type_2_meal_name_5.setText(bean1.goods_meal_name);
                        et_type_2_meal_explain_5.setText(bean1.goods_explain);
                        et_type_2_meal_price_5.setText(bean1.goods_price);
                    }
                }

                // Entry i fills plain row i + 1 and its box; only indexes 0 to 19 have fields.
                ArrayList<MenuType3NomalBean> menuType3NomalBeans = bean.menuType3NomalBeans;
                for (int i = 0; i < menuType3NomalBeans.size(); i++) {
                    MenuType3NomalBean bean1 = menuType3NomalBeans.get(i);
                    if (i == 0) {
                        cb_type_3_1.setChecked(bean1.isCheck);
                        et_type_3_meal_name_1.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 1) {
                        cb_type_3_2.setChecked(bean1.isCheck);
                        et_type_3_meal_name_2.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 2) {
                        cb_type_3_3.setChecked(bean1.isCheck);
                        et_type_3_meal_name_3.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 3) {
                        cb_type_3_4.setChecked(bean1.isCheck);
                        et_type_3_meal_name_4.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 4) {
                        cb_type_3_5.setChecked(bean1.isCheck);
                        et_type_3_meal_name_5.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 5) {
                        cb_type_3_6.setChecked(bean1.isCheck);
                        et_type_3_meal_name_6.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 6) {
                        cb_type_3_7.setChecked(bean1.isCheck);
                        et_type_3_meal_name_7.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 7) {
                        cb_type_3_8.setChecked(bean1.isCheck);
                        et_type_3_meal_name_8.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 8) {
                        cb_type_3_9.setChecked(bean1.isCheck);
                        et_type_3_meal_name_9.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 9) {
                        cb_type_3_10.setChecked(bean1.isCheck);
                        et_type_3_meal_name_10.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 10) {
                        cb_type_3_11.setChecked(bean1.isCheck);
                        et_type_3_meal_name_11.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 11) {
                        cb_type_3_12.setChecked(bean1.isCheck);
                        et_type_3_meal_name_12.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 12) {
                        cb_type_3_13.setChecked(bean1.isCheck);
                        et_type_3_meal_name_13.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 13) {
                        cb_type_3_14.setChecked(bean1.isCheck);
                        et_type_3_meal_name_14.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 14) {
                        cb_type_3_15.setChecked(bean1.isCheck);
                        et_type_3_meal_name_15.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 15) {
                        cb_type_3_16.setChecked(bean1.isCheck);
                        et_type_3_meal_name_16.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 16) {
                        cb_type_3_17.setChecked(bean1.isCheck);
                        et_type_3_meal_name_17.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 17) {
                        cb_type_3_18.setChecked(bean1.isCheck);
                        et_type_3_meal_name_18.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 18) {
                        cb_type_3_19.setChecked(bean1.isCheck);
                        et_type_3_meal_name_19.setText(bean1.goods_name_and_price);
                    }
                    else if (i == 19) {
                        cb_type_3_20.setChecked(bean1.isCheck);
                        et_type_3_meal_name_20.setText(bean1.goods_name_and_price);
                    }
                }

                // Hot rows follow the same rule, three fields per row, indexes 0 to 19.
                ArrayList<MenuType3HotBean> menuType3HotBeans = bean.menuType3HotBeans;
                for (int i=0; i<menuType3HotBeans.size(); i++) {
                    MenuType3HotBean bean1 = menuType3HotBeans.get(i);
                    if (i == 0) {
                        cb_type_3_hot_1.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_1.setText(bean1.goods_name);
                        et_type_3_hot_price_1.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_1.setText(bean1.goods_cool_price);
                    }
                    else if (i ==1) {
                        cb_type_3_hot_2.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_2.setText(bean1.goods_name);
                        et_type_3_hot_price_2.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_2.setText(bean1.goods_cool_price);
                    }
                    else if (i ==2) {
                        cb_type_3_hot_3.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_3.setText(bean1.goods_name);
                        et_type_3_hot_price_3.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_3.setText(bean1.goods_cool_price);
                    }
                    else if (i ==3) {
                        cb_type_3_hot_4.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_4.setText(bean1.goods_name);
                        et_type_3_hot_price_4.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_4.setText(bean1.goods_cool_price);
                    }
                    else if (i ==4) {
                        cb_type_3_hot_5.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_5.setText(bean1.goods_name);
                        et_type_3_hot_price_5.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_5.setText(bean1.goods_cool_price);
                    }
                    else if (i ==5) {
                        cb_type_3_hot_6.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_6.setText(bean1.goods_name);
                        et_type_3_hot_price_6.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_6.setText(bean1.goods_cool_price);
                    }
                    else if (i ==6) {
                        cb_type_3_hot_7.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_7.setText(bean1.goods_name);
                        et_type_3_hot_price_7.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_7.setText(bean1.goods_cool_price);
                    }
                    else if (i ==7) {
                        cb_type_3_hot_8.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_8.setText(bean1.goods_name);
                        et_type_3_hot_price_8.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_8.setText(bean1.goods_cool_price);
                    }
                    else if (i ==8) {
                        cb_type_3_hot_9.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_9.setText(bean1.goods_name);
                        et_type_3_hot_price_9.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_9.setText(bean1.goods_cool_price);
                    }
                    else if (i ==9) {
                        cb_type_3_hot_10.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_10.setText(bean1.goods_name);
                        et_type_3_hot_price_10.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_10.setText(bean1.goods_cool_price);
                    }
                    else if (i ==10) {
                        cb_type_3_hot_11.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_11.setText(bean1.goods_name);
                        et_type_3_hot_price_11.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_11.setText(bean1.goods_cool_price);
                    }
                    else if (i ==11) {
                        cb_type_3_hot_12.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_12.setText(bean1.goods_name);
                        et_type_3_hot_price_12.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_12.setText(bean1.goods_cool_price);
                    }
                    else if (i ==12) {
                        cb_type_3_hot_13.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_13.setText(bean1.goods_name);
                        et_type_3_hot_price_13.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_13.setText(bean1.goods_cool_price);
                    }
                    else if (i ==13) {
                        cb_type_3_hot_14.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_14.setText(bean1.goods_name);
                        et_type_3_hot_price_14.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_14.setText(bean1.goods_cool_price);
                    }
                    else if (i ==14) {
                        cb_type_3_hot_15.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_15.setText(bean1.goods_name);
                        et_type_3_hot_price_15.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_15.setText(bean1.goods_cool_price);
                    }
                    else if (i ==15) {
                        cb_type_3_hot_16.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_16.setText(bean1.goods_name);
                        et_type_3_hot_price_16.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_16.setText(bean1.goods_cool_price);
                    }
                    else if (i ==16) {
                        cb_type_3_hot_17.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_17.setText(bean1.goods_name);
                        et_type_3_hot_price_17.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_17.setText(bean1.goods_cool_price);
                    }
                    else if (i ==17) {
                        cb_type_3_hot_18.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_18.setText(bean1.goods_name);
                        et_type_3_hot_price_18.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_18.setText(bean1.goods_cool_price);
                    }
                    else if (i ==18) {
                        cb_type_3_hot_19.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_19.setText(bean1.goods_name);
                        et_type_3_hot_price_19.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_19.setText(bean1.goods_cool_price);
                    }
                    else if (i ==19) {
                        cb_type_3_hot_20.setChecked(bean1.isCheck);
                        et_type_3_meal_name_hot_20.setText(bean1.goods_name);
                        et_type_3_hot_price_20.setText(bean1.goods_hot_price);
                        et_type_3_cool_price_20.setText(bean1.goods_cool_price);
                    }
                }
            }

            // 下載時按菜牌名稱存入或更新本地數據庫
            if (flag.equals("download")) {
                if (bean != null) {
                    try {
                        // menu_name is the lookup key, so a downloaded menu replaces any local one
                        // of the same name. The raw message becomes menu_json, not a re-serialised
                        // bean.
                        MealMenuData data = mealMenuDataDao.queryBuilder().where()
                                .eq("menu_name", bean.menu_name)
                                .queryForFirst();
                        if (data == null) {
                            MealMenuData data1 = new MealMenuData();
                            data1.menu_name = bean.menu_name;
                            data1.menu_json = msg;
                            mealMenuDataDao.create(data1);
                        }else {
                            data.menu_json = msg;
                            mealMenuDataDao.update(data);
                        }
                        // The success toast shows only when create or update returned without
                        // SQLException.
                        setmToast("下載成功", R.drawable.icon_pay_success);
                    }catch (SQLException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Reached when parsing failed; setmToast has already been called once above
                    // with the not-a-menu-file text.
                    setmToast("未發現數據", R.drawable.pre_step);
                }
            }

        }
    }

    /**
     * Name fields for type 1 rows 1 to 21. Rows 17 to 21 belong to boxes 6 to 10, not to boxes 17
     * to 21.
     *
     * Goods names 1 to 5 and 17 to 21 belong to meanBean1s rows. Names 6 to 16 belong to
     * menuBean2s rows.
     *
     * Goods numbering here does not follow screen order. Fields 17 to 21 continue the first list
     * after field 5.
     *
     * Name fields by suffix: 1–5 and 17–21 feed MenuBean1 rows, and 6–16 feed MenuBean2 rows.
     */
    private DeleteLineEditText et_goods_name__1, et_goods_name__2, et_goods_name__3, et_goods_name__4, et_goods_name__5, et_goods_name__6,
            et_goods_name__7, et_goods_name__8, et_goods_name__9, et_goods_name__10, et_goods_name__11, et_goods_name__12, et_goods_name__13,
            et_goods_name__14, et_goods_name__15, et_goods_name__16, et_goods_name__17, et_goods_name__18, et_goods_name__19,
            et_goods_name__20,et_goods_name__21;
    /**
     * Each type 1 row's price field is toggled together with that row's name field, by the same
     * box.
     *
     * Plain price fields, filled from goods_price or goods_price1 depending on which list the row
     * comes from.
     */
    private DeleteLineEditText et_goods_price__1, et_goods_price__10, et_goods_price__11, et_goods_price__12;


    /**
     * Only rows 6 to 16 have a meal-price field. These are the rows reached by boxes 11 to 21,
     * which is why only those eleven listeners touch a third field.
     *
     * Meal price fields exist only for rows 6 to 16, unlike the other goods columns, which run
     * from 1 to 21. Code that walks all 21 rows must skip meal price for rows 1 to 5 and 17 to 21
     * instead of assuming a field exists.
     *
     * Meal prices exist for goods 6 to 16 only. They are filled from goods_price2 of menuBean2s
     * rows.
     *
     * Second price per MenuBean2 row, stored as goods_price2. Suffixes 6–16 match the name fields
     * of the same rows.
     */
    private DeleteLineEditText et_goods_meal_price__6, et_goods_meal_price__7,
        et_goods_meal_price__8, et_goods_meal_price__9, et_goods_meal_price__10, et_goods_meal_price__11,
        et_goods_meal_price__12, et_goods_meal_price__13, et_goods_meal_price__14, et_goods_meal_price__15,
        et_goods_meal_price__16;

    /**
     * Binds every widget and wires listeners. Checkbox listeners are attached before the EditText
     * fields they use are looked up, which works because no box changes state until initView has
     * returned.
     */
    private void initView() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // Size labels and their buttons; the buttons are handled in onClick.
        tv_textsize1 = (TextView) findViewById(R.id.tv_textsize1);
        tv_sub1 = (TextView) findViewById(R.id.tv_sub1);
        tv_sub1.setOnClickListener(this);
        tv_add1 = (TextView) findViewById(R.id.tv_add1);
        tv_add1.setOnClickListener(this);
        tv_textsize2 = (TextView) findViewById(R.id.tv_textsize2);
        tv_sub2 = (TextView) findViewById(R.id.tv_sub2);
        tv_sub2.setOnClickListener(this);
        tv_add2 = (TextView) findViewById(R.id.tv_add2);
        tv_add2.setOnClickListener(this);
        tv_textsize3 = (TextView) findViewById(R.id.tv_textsize3);
        tv_sub3 = (TextView) findViewById(R.id.tv_sub3);
        tv_sub3.setOnClickListener(this);
        tv_add3 = (TextView) findViewById(R.id.tv_add3);
        tv_add3.setOnClickListener(this);

        currentType = "1";

        tv_file = (TextView) findViewById(R.id.tv_file);
        tv_file.setOnClickListener(this);
        tv_import = (TextView) findViewById(R.id.tv_import);
        tv_import.setOnClickListener(this);
        tv_export = (TextView) findViewById(R.id.tv_export);
        tv_export.setOnClickListener(this);
        tv_last_publish_time = (TextView) findViewById(R.id.tv_last_publish_time);
        tv_new_menu = (TextView) findViewById(R.id.tv_new_menu);
        // Tab labels and layout includes switched by onClick and setData; their fields are
        // declared after this method.
        tv_choose_type_1 = (TextView) findViewById(R.id.tv_choose_type_1);
        tv_choose_type_2 = (TextView) findViewById(R.id.tv_choose_type_2);
        tv_choose_type_3 = (TextView) findViewById(R.id.tv_choose_type_3);
        include_type_1 = (View) findViewById(R.id.include_type_1);
        include_type_2 = (View) findViewById(R.id.include_type_2);
        include_type_3 = (View) findViewById(R.id.include_type_3);
        tv_new_menu.setOnClickListener(this);
        tv_choose_type_1.setOnClickListener(this);
        tv_choose_type_2.setOnClickListener(this);
        tv_choose_type_3.setOnClickListener(this);

        et_menu_name = (EditText) findViewById(R.id.et_menu_name);
        tv_ip = (TextView) findViewById(R.id.tv_ip);
        tv_save_menu = (TextView) findViewById(R.id.tv_save_menu);
        tv_open_menu = (TextView) findViewById(R.id.tv_open_menu);
        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_ip_sure = (TextView) findViewById(R.id.tv_ip_sure);
        tv_save_menu.setOnClickListener(this);
        tv_open_menu.setOnClickListener(this);
        tv_download.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_ip_sure.setOnClickListener(this);
        // Tapping the IP label opens the terminal list, where choosing an entry builds the TCP
        // client.
        tv_ip.setOnClickListener(this);


        cb_type_1_1 = (CheckBox) findViewById(R.id.cb_type_1_1);
        // Checked: a red line is configured and shown on the row's name and price. Unchecked: only
        // visibility is turned off; color and width are set again on the next check anyway.
        cb_type_1_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__1.setShowDeleteLine(true);
                    et_goods_name__1.setDeleteLineWidth(context, 6);

                    et_goods_price__1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__1.setShowDeleteLine(true);
                    et_goods_price__1.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__1.setShowDeleteLine(false);
                    et_goods_price__1.setShowDeleteLine(false);
                }
                // Both fields are invalidated in either branch so the line appears or disappears
                // without waiting for another redraw.
                et_goods_name__1.invalidate();
                et_goods_price__1.invalidate();
            }
        });
        cb_type_1_2 = (CheckBox) findViewById(R.id.cb_type_1_2);
        cb_type_1_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__2.setShowDeleteLine(true);
                    et_goods_name__2.setDeleteLineWidth(context, 6);

                    et_goods_price__2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__2.setShowDeleteLine(true);
                    et_goods_price__2.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__2.setShowDeleteLine(false);
                    et_goods_price__2.setShowDeleteLine(false);
                }
                et_goods_name__2.invalidate();
                et_goods_price__2.invalidate();
            }
        });
        cb_type_1_3 = (CheckBox) findViewById(R.id.cb_type_1_3);
        cb_type_1_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__3.setShowDeleteLine(true);
                    et_goods_name__3.setDeleteLineWidth(context, 6);

                    et_goods_price__3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__3.setShowDeleteLine(true);
                    et_goods_price__3.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__3.setShowDeleteLine(false);
                    et_goods_price__3.setShowDeleteLine(false);
                }
                et_goods_name__3.invalidate();
                et_goods_price__3.invalidate();
            }
        });
        cb_type_1_4 = (CheckBox) findViewById(R.id.cb_type_1_4);
        cb_type_1_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__4.setShowDeleteLine(true);
                    et_goods_name__4.setDeleteLineWidth(context, 6);

                    et_goods_price__4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__4.setShowDeleteLine(true);
                    et_goods_price__4.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__4.setShowDeleteLine(false);
                    et_goods_price__4.setShowDeleteLine(false);
                }
                et_goods_name__4.invalidate();
                et_goods_price__4.invalidate();
            }
        });
        cb_type_1_5 = (CheckBox) findViewById(R.id.cb_type_1_5);
        cb_type_1_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__5.setShowDeleteLine(true);
                    et_goods_name__5.setDeleteLineWidth(context, 6);

                    et_goods_price__5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__5.setShowDeleteLine(true);
                    et_goods_price__5.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__5.setShowDeleteLine(false);
                    et_goods_price__5.setShowDeleteLine(false);
                }
                et_goods_name__5.invalidate();
                et_goods_price__5.invalidate();
            }
        });
        cb_type_1_6 = (CheckBox) findViewById(R.id.cb_type_1_6);
        // Box 6 belongs to list index 5 of meanBean1s, the same pairing setData and dealData use.
        cb_type_1_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__17.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__17.setShowDeleteLine(true);
                    et_goods_name__17.setDeleteLineWidth(context, 6);

                    et_goods_price__17.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__17.setShowDeleteLine(true);
                    et_goods_price__17.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__17.setShowDeleteLine(false);
                    et_goods_price__17.setShowDeleteLine(false);
                }
                et_goods_name__17.invalidate();
                et_goods_price__17.invalidate();
            }
        });
        cb_type_1_7 = (CheckBox) findViewById(R.id.cb_type_1_7);
        cb_type_1_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__18.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__18.setShowDeleteLine(true);
                    et_goods_name__18.setDeleteLineWidth(context, 6);

                    et_goods_price__18.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__18.setShowDeleteLine(true);
                    et_goods_price__18.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__18.setShowDeleteLine(false);
                    et_goods_price__18.setShowDeleteLine(false);
                }
                et_goods_name__18.invalidate();
                et_goods_price__18.invalidate();
            }
        });
        cb_type_1_8 = (CheckBox) findViewById(R.id.cb_type_1_8);
        cb_type_1_8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__19.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__19.setShowDeleteLine(true);
                    et_goods_name__19.setDeleteLineWidth(context, 6);

                    et_goods_price__19.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__19.setShowDeleteLine(true);
                    et_goods_price__19.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__19.setShowDeleteLine(false);
                    et_goods_price__19.setShowDeleteLine(false);
                }
                et_goods_name__19.invalidate();
                et_goods_price__19.invalidate();
            }
        });
        cb_type_1_9 = (CheckBox) findViewById(R.id.cb_type_1_9);
        cb_type_1_9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__20.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__20.setShowDeleteLine(true);
                    et_goods_name__20.setDeleteLineWidth(context, 6);

                    et_goods_price__20.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__20.setShowDeleteLine(true);
                    et_goods_price__20.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__20.setShowDeleteLine(false);
                    et_goods_price__20.setShowDeleteLine(false);
                }
                et_goods_name__20.invalidate();
                et_goods_price__20.invalidate();
            }
        });
        cb_type_1_10 = (CheckBox) findViewById(R.id.cb_type_1_10);
        cb_type_1_10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__21.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__21.setShowDeleteLine(true);
                    et_goods_name__21.setDeleteLineWidth(context, 6);

                    et_goods_price__21.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__21.setShowDeleteLine(true);
                    et_goods_price__21.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__21.setShowDeleteLine(false);
                    et_goods_price__21.setShowDeleteLine(false);
                }
                et_goods_name__21.invalidate();
                et_goods_price__21.invalidate();
            }
        });
        cb_type_1_11 = (CheckBox) findViewById(R.id.cb_type_1_11);
        // Box 11 maps to list index 0 of menuBean2s. Its three fields are name, price and meal
        // price, and all three are redrawn in both branches.
        cb_type_1_11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__6.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__6.setShowDeleteLine(true);
                    et_goods_name__6.setDeleteLineWidth(context, 6);

                    et_goods_price__6.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__6.setShowDeleteLine(true);
                    et_goods_price__6.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__6.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__6.setShowDeleteLine(true);
                    et_goods_meal_price__6.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__6.setShowDeleteLine(false);
                    et_goods_price__6.setShowDeleteLine(false);
                    et_goods_meal_price__6.setShowDeleteLine(false);
                }
                et_goods_name__6.invalidate();
                et_goods_price__6.invalidate();
                et_goods_meal_price__6.invalidate();
            }
        });
        cb_type_1_12 = (CheckBox) findViewById(R.id.cb_type_1_12);
        cb_type_1_12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__7.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__7.setShowDeleteLine(true);
                    et_goods_name__7.setDeleteLineWidth(context, 6);

                    et_goods_price__7.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__7.setShowDeleteLine(true);
                    et_goods_price__7.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__7.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__7.setShowDeleteLine(true);
                    et_goods_meal_price__7.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__7.setShowDeleteLine(false);
                    et_goods_price__7.setShowDeleteLine(false);
                    et_goods_meal_price__7.setShowDeleteLine(false);
                }
                et_goods_name__7.invalidate();
                et_goods_price__7.invalidate();
                et_goods_meal_price__7.invalidate();
            }
        });
        cb_type_1_13 = (CheckBox) findViewById(R.id.cb_type_1_13);
        cb_type_1_13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__8.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__8.setShowDeleteLine(true);
                    et_goods_name__8.setDeleteLineWidth(context, 6);

                    et_goods_price__8.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__8.setShowDeleteLine(true);
                    et_goods_price__8.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__8.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__8.setShowDeleteLine(true);
                    et_goods_meal_price__8.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__8.setShowDeleteLine(false);
                    et_goods_price__8.setShowDeleteLine(false);
                    et_goods_meal_price__8.setShowDeleteLine(false);
                }
                et_goods_name__8.invalidate();
                et_goods_price__8.invalidate();
                et_goods_meal_price__8.invalidate();
            }
        });
        cb_type_1_14 = (CheckBox) findViewById(R.id.cb_type_1_14);
        cb_type_1_14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__9.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__9.setShowDeleteLine(true);
                    et_goods_name__9.setDeleteLineWidth(context, 6);

                    et_goods_price__9.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__9.setShowDeleteLine(true);
                    et_goods_price__9.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__9.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__9.setShowDeleteLine(true);
                    et_goods_meal_price__9.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__9.setShowDeleteLine(false);
                    et_goods_price__9.setShowDeleteLine(false);
                    et_goods_meal_price__9.setShowDeleteLine(false);
                }
                et_goods_name__9.invalidate();
                et_goods_price__9.invalidate();
                et_goods_meal_price__9.invalidate();
            }
        });
        cb_type_1_15 = (CheckBox) findViewById(R.id.cb_type_1_15);
        cb_type_1_15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__10.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__10.setShowDeleteLine(true);
                    et_goods_name__10.setDeleteLineWidth(context, 6);

                    et_goods_price__10.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__10.setShowDeleteLine(true);
                    et_goods_price__10.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__10.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__10.setShowDeleteLine(true);
                    et_goods_meal_price__10.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__10.setShowDeleteLine(false);
                    et_goods_price__10.setShowDeleteLine(false);
                    et_goods_meal_price__10.setShowDeleteLine(false);
                }
                et_goods_name__10.invalidate();
                et_goods_price__10.invalidate();
                et_goods_meal_price__10.invalidate();
            }
        });
        cb_type_1_16 = (CheckBox) findViewById(R.id.cb_type_1_16);
        cb_type_1_16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__11.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__11.setShowDeleteLine(true);
                    et_goods_name__11.setDeleteLineWidth(context, 6);

                    et_goods_price__11.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__11.setShowDeleteLine(true);
                    et_goods_price__11.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__11.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__11.setShowDeleteLine(true);
                    et_goods_meal_price__11.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__11.setShowDeleteLine(false);
                    et_goods_price__11.setShowDeleteLine(false);
                    et_goods_meal_price__11.setShowDeleteLine(false);
                }
                et_goods_name__11.invalidate();
                et_goods_price__11.invalidate();
                et_goods_meal_price__11.invalidate();
            }
        });
        cb_type_1_17 = (CheckBox) findViewById(R.id.cb_type_1_17);
        cb_type_1_17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__12.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__12.setShowDeleteLine(true);
                    et_goods_name__12.setDeleteLineWidth(context, 6);

                    et_goods_price__12.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__12.setShowDeleteLine(true);
                    et_goods_price__12.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__12.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__12.setShowDeleteLine(true);
                    et_goods_meal_price__12.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__12.setShowDeleteLine(false);
                    et_goods_price__12.setShowDeleteLine(false);
                    et_goods_meal_price__12.setShowDeleteLine(false);
                }
                et_goods_name__12.invalidate();
                et_goods_price__12.invalidate();
                et_goods_meal_price__12.invalidate();
            }
        });
        cb_type_1_18 = (CheckBox) findViewById(R.id.cb_type_1_18);
        cb_type_1_18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__13.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__13.setShowDeleteLine(true);
                    et_goods_name__13.setDeleteLineWidth(context, 6);

                    et_goods_price__13.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__13.setShowDeleteLine(true);
                    et_goods_price__13.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__13.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__13.setShowDeleteLine(true);
                    et_goods_meal_price__13.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__13.setShowDeleteLine(false);
                    et_goods_price__13.setShowDeleteLine(false);
                    et_goods_meal_price__13.setShowDeleteLine(false);
                }
                et_goods_name__13.invalidate();
                et_goods_price__13.invalidate();
                et_goods_meal_price__13.invalidate();
            }
        });
        cb_type_1_19 = (CheckBox) findViewById(R.id.cb_type_1_19);
        cb_type_1_19.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__14.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__14.setShowDeleteLine(true);
                    et_goods_name__14.setDeleteLineWidth(context, 6);

                    et_goods_price__14.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__14.setShowDeleteLine(true);
                    et_goods_price__14.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__14.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__14.setShowDeleteLine(true);
                    et_goods_meal_price__14.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__14.setShowDeleteLine(false);
                    et_goods_price__14.setShowDeleteLine(false);
                    et_goods_meal_price__14.setShowDeleteLine(false);
                }
                et_goods_name__14.invalidate();
                et_goods_price__14.invalidate();
                et_goods_meal_price__14.invalidate();
            }
        });
        cb_type_1_20 = (CheckBox) findViewById(R.id.cb_type_1_20);
        cb_type_1_20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__15.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__15.setShowDeleteLine(true);
                    et_goods_name__15.setDeleteLineWidth(context, 6);

                    et_goods_price__15.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__15.setShowDeleteLine(true);
                    et_goods_price__15.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__15.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__15.setShowDeleteLine(true);
                    et_goods_meal_price__15.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__15.setShowDeleteLine(false);
                    et_goods_price__15.setShowDeleteLine(false);
                    et_goods_meal_price__15.setShowDeleteLine(false);
                }
                et_goods_name__15.invalidate();
                et_goods_price__15.invalidate();
                et_goods_meal_price__15.invalidate();
            }
        });
        cb_type_1_21 = (CheckBox) findViewById(R.id.cb_type_1_21);
        cb_type_1_21.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_goods_name__16.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__16.setShowDeleteLine(true);
                    et_goods_name__16.setDeleteLineWidth(context, 6);

                    et_goods_price__16.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__16.setShowDeleteLine(true);
                    et_goods_price__16.setDeleteLineWidth(context, 6);

                    et_goods_meal_price__16.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__16.setShowDeleteLine(true);
                    et_goods_meal_price__16.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__16.setShowDeleteLine(false);
                    et_goods_price__16.setShowDeleteLine(false);
                    et_goods_meal_price__16.setShowDeleteLine(false);
                }
                et_goods_name__16.invalidate();
                et_goods_price__16.invalidate();
                et_goods_meal_price__16.invalidate();
            }
        });
        // Looked up after all type 1 listeners exist; the listeners read these fields when they
        // fire, not when they are attached.
        et_goods_name__1 = (DeleteLineEditText) findViewById(R.id.et_goods_name__1);
        et_goods_name__2 = (DeleteLineEditText) findViewById(R.id.et_goods_name__2);
        et_goods_name__3 = (DeleteLineEditText) findViewById(R.id.et_goods_name__3);
        et_goods_name__4 = (DeleteLineEditText) findViewById(R.id.et_goods_name__4);
        et_goods_name__5 = (DeleteLineEditText) findViewById(R.id.et_goods_name__5);
        et_goods_name__6 = (DeleteLineEditText) findViewById(R.id.et_goods_name__6);
        et_goods_name__7 = (DeleteLineEditText) findViewById(R.id.et_goods_name__7);
        et_goods_name__8 = (DeleteLineEditText) findViewById(R.id.et_goods_name__8);
        et_goods_name__9 = (DeleteLineEditText) findViewById(R.id.et_goods_name__9);
        et_goods_name__10 = (DeleteLineEditText) findViewById(R.id.et_goods_name__10);
        et_goods_name__11 = (DeleteLineEditText) findViewById(R.id.et_goods_name__11);
        et_goods_name__12 = (DeleteLineEditText) findViewById(R.id.et_goods_name__12);
        et_goods_name__13 = (DeleteLineEditText) findViewById(R.id.et_goods_name__13);
        et_goods_name__14 = (DeleteLineEditText) findViewById(R.id.et_goods_name__14);
        et_goods_name__15 = (DeleteLineEditText) findViewById(R.id.et_goods_name__15);
        et_goods_name__16 = (DeleteLineEditText) findViewById(R.id.et_goods_name__16);
        et_goods_name__17 = (DeleteLineEditText) findViewById(R.id.et_goods_name__17);
        et_goods_name__18 = (DeleteLineEditText) findViewById(R.id.et_goods_name__18);
        et_goods_name__19 = (DeleteLineEditText) findViewById(R.id.et_goods_name__19);
        et_goods_name__20 = (DeleteLineEditText) findViewById(R.id.et_goods_name__20);
        et_goods_name__21 = (DeleteLineEditText) findViewById(R.id.et_goods_name__21);
        et_goods_type__1 = (DeleteLineEditText) findViewById(R.id.et_goods_type__1);
        et_goods_type__2 = (DeleteLineEditText) findViewById(R.id.et_goods_type__2);
        et_goods_type__3 = (DeleteLineEditText) findViewById(R.id.et_goods_type__3);
        et_goods_type__4 = (DeleteLineEditText) findViewById(R.id.et_goods_type__4);
        et_goods_type__5 = (DeleteLineEditText) findViewById(R.id.et_goods_type__5);
        et_goods_type__6 = (DeleteLineEditText) findViewById(R.id.et_goods_type__6);
        et_goods_type__7 = (DeleteLineEditText) findViewById(R.id.et_goods_type__7);
        et_goods_type__8 = (DeleteLineEditText) findViewById(R.id.et_goods_type__8);
        et_goods_type__9 = (DeleteLineEditText) findViewById(R.id.et_goods_type__9);
        et_goods_type__10 = (DeleteLineEditText) findViewById(R.id.et_goods_type__10);
        et_goods_type__11 = (DeleteLineEditText) findViewById(R.id.et_goods_type__11);
        et_goods_type__12 = (DeleteLineEditText) findViewById(R.id.et_goods_type__12);
        et_goods_type__13 = (DeleteLineEditText) findViewById(R.id.et_goods_type__13);
        et_goods_type__14 = (DeleteLineEditText) findViewById(R.id.et_goods_type__14);
        et_goods_type__15 = (DeleteLineEditText) findViewById(R.id.et_goods_type__15);
        et_goods_type__16 = (DeleteLineEditText) findViewById(R.id.et_goods_type__16);
        et_goods_type__17 = (DeleteLineEditText) findViewById(R.id.et_goods_type__17);
        et_goods_type__18 = (DeleteLineEditText) findViewById(R.id.et_goods_type__18);
        et_goods_type__19 = (DeleteLineEditText) findViewById(R.id.et_goods_type__19);
        et_goods_type__20 = (DeleteLineEditText) findViewById(R.id.et_goods_type__20);
        et_goods_type__21 = (DeleteLineEditText) findViewById(R.id.et_goods_type__21);
        // Prices are looked up in box order, 1 to 5, then 17 to 21, then 6 to 16. The order has no
        // effect, since each assignment is independent.
        et_goods_price__1 = (DeleteLineEditText) findViewById(R.id.et_goods_price__1);
        et_goods_price__2 = (DeleteLineEditText) findViewById(R.id.et_goods_price__2);
        et_goods_price__3 = (DeleteLineEditText) findViewById(R.id.et_goods_price__3);
        et_goods_price__4 = (DeleteLineEditText) findViewById(R.id.et_goods_price__4);
        et_goods_price__5 = (DeleteLineEditText) findViewById(R.id.et_goods_price__5);
        et_goods_price__17 = (DeleteLineEditText) findViewById(R.id.et_goods_price__17);
        et_goods_price__18 = (DeleteLineEditText) findViewById(R.id.et_goods_price__18);
        et_goods_price__19 = (DeleteLineEditText) findViewById(R.id.et_goods_price__19);
        et_goods_price__20 = (DeleteLineEditText) findViewById(R.id.et_goods_price__20);
        et_goods_price__21 = (DeleteLineEditText) findViewById(R.id.et_goods_price__21);
        et_goods_price__6 = (DeleteLineEditText) findViewById(R.id.et_goods_price__6);
        et_goods_price__7 = (DeleteLineEditText) findViewById(R.id.et_goods_price__7);
        et_goods_price__8 = (DeleteLineEditText) findViewById(R.id.et_goods_price__8);
        et_goods_price__9 = (DeleteLineEditText) findViewById(R.id.et_goods_price__9);
        et_goods_price__10 = (DeleteLineEditText) findViewById(R.id.et_goods_price__10);
        et_goods_price__11 = (DeleteLineEditText) findViewById(R.id.et_goods_price__11);
        et_goods_price__12 = (DeleteLineEditText) findViewById(R.id.et_goods_price__12);
        et_goods_price__13 = (DeleteLineEditText) findViewById(R.id.et_goods_price__13);
        et_goods_price__14 = (DeleteLineEditText) findViewById(R.id.et_goods_price__14);
        et_goods_price__15 = (DeleteLineEditText) findViewById(R.id.et_goods_price__15);
        et_goods_price__16 = (DeleteLineEditText) findViewById(R.id.et_goods_price__16);

        et_goods_meal_price__6 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__6);
        et_goods_meal_price__7 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__7);
        et_goods_meal_price__8 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__8);
        et_goods_meal_price__9 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__9);
        et_goods_meal_price__10 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__10);
        et_goods_meal_price__11 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__11);
        et_goods_meal_price__12 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__12);
        et_goods_meal_price__13 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__13);
        et_goods_meal_price__14 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__14);
        et_goods_meal_price__15 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__15);
        et_goods_meal_price__16 = (DeleteLineEditText) findViewById(R.id.et_goods_meal_price__16);

        ev_title = (EditText) findViewById(R.id.ev_title);
        ev_title_1 = (DeleteLineEditText) findViewById(R.id.ev_title_1);
        ev_title_2 = (DeleteLineEditText) findViewById(R.id.ev_title_2);
        et_other = (DeleteLineEditText) findViewById(R.id.et_other);
        et_other1 = (DeleteLineEditText) findViewById(R.id.et_other1);
        et_other2 = (DeleteLineEditText) findViewById(R.id.et_other2);

        ev_type_2_title = (DeleteLineEditText) findViewById(R.id.ev_type_2_title);
        et_type_2_other = (DeleteLineEditText) findViewById(R.id.et_type_2_other);


        cb_type_2_1 = (CheckBox) findViewById(R.id.cb_type_2_1);
        // All four row fields are set and invalidated together in both branches, so they always
        // show the same state.
        cb_type_2_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_2_menu_name_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_menu_name_1.setShowDeleteLine(true);
                    et_type_2_menu_name_1.setDeleteLineWidth(context, 6);

                    et_type_2_meal_name_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_name_1.setShowDeleteLine(true);
                    et_type_2_meal_name_1.setDeleteLineWidth(context, 6);

                    et_type_2_meal_explain_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_explain_1.setShowDeleteLine(true);
                    et_type_2_meal_explain_1.setDeleteLineWidth(context, 6);

                    et_type_2_meal_price_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_price_1.setShowDeleteLine(true);
                    et_type_2_meal_price_1.setDeleteLineWidth(context, 6);
                } else {
                    et_type_2_menu_name_1.setShowDeleteLine(false);
                    et_type_2_meal_name_1.setShowDeleteLine(false);
                    et_type_2_meal_explain_1.setShowDeleteLine(false);
                    et_type_2_meal_price_1.setShowDeleteLine(false);
                }
                et_type_2_menu_name_1.invalidate();
                et_type_2_meal_name_1.invalidate();
                et_type_2_meal_explain_1.invalidate();
                et_type_2_meal_price_1.invalidate();
            }
        });

        cb_type_2_2 = (CheckBox) findViewById(R.id.cb_type_2_2);
        cb_type_2_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_2_menu_name_2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_menu_name_2.setShowDeleteLine(true);
                    et_type_2_menu_name_2.setDeleteLineWidth(context, 6);

                    et_type_2_meal_name_2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_name_2.setShowDeleteLine(true);
                    et_type_2_meal_name_2.setDeleteLineWidth(context, 6);

                    et_type_2_meal_explain_2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_explain_2.setShowDeleteLine(true);
                    et_type_2_meal_explain_2.setDeleteLineWidth(context, 6);

                    et_type_2_meal_price_2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_price_2.setShowDeleteLine(true);
                    et_type_2_meal_price_2.setDeleteLineWidth(context, 6);
                } else {
                    et_type_2_menu_name_2.setShowDeleteLine(false);
                    et_type_2_meal_name_2.setShowDeleteLine(false);
                    et_type_2_meal_explain_2.setShowDeleteLine(false);
                    et_type_2_meal_price_2.setShowDeleteLine(false);
                }
                et_type_2_menu_name_2.invalidate();
                et_type_2_meal_name_2.invalidate();
                et_type_2_meal_explain_2.invalidate();
                et_type_2_meal_price_2.invalidate();
            }
        });

        cb_type_2_3 = (CheckBox) findViewById(R.id.cb_type_2_3);
        cb_type_2_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_2_menu_name_3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_menu_name_3.setShowDeleteLine(true);
                    et_type_2_menu_name_3.setDeleteLineWidth(context, 6);

                    et_type_2_meal_name_3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_name_3.setShowDeleteLine(true);
                    et_type_2_meal_name_3.setDeleteLineWidth(context, 6);

                    et_type_2_meal_explain_3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_explain_3.setShowDeleteLine(true);
                    et_type_2_meal_explain_3.setDeleteLineWidth(context, 6);

                    et_type_2_meal_price_3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_price_3.setShowDeleteLine(true);
                    et_type_2_meal_price_3.setDeleteLineWidth(context, 6);
                } else {
                    et_type_2_menu_name_3.setShowDeleteLine(false);
                    et_type_2_meal_name_3.setShowDeleteLine(false);
                    et_type_2_meal_explain_3.setShowDeleteLine(false);
                    et_type_2_meal_price_3.setShowDeleteLine(false);
                }
                et_type_2_menu_name_3.invalidate();
                et_type_2_meal_name_3.invalidate();
                et_type_2_meal_explain_3.invalidate();
                et_type_2_meal_price_3.invalidate();
            }
        });

        cb_type_2_4 = (CheckBox) findViewById(R.id.cb_type_2_4);
        cb_type_2_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_2_menu_name_4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_menu_name_4.setShowDeleteLine(true);
                    et_type_2_menu_name_4.setDeleteLineWidth(context, 6);

                    et_type_2_meal_name_4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_name_4.setShowDeleteLine(true);
                    et_type_2_meal_name_4.setDeleteLineWidth(context, 6);

                    et_type_2_meal_explain_4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_explain_4.setShowDeleteLine(true);
                    et_type_2_meal_explain_4.setDeleteLineWidth(context, 6);

                    et_type_2_meal_price_4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_price_4.setShowDeleteLine(true);
                    et_type_2_meal_price_4.setDeleteLineWidth(context, 6);
                } else {
                    et_type_2_menu_name_4.setShowDeleteLine(false);
                    et_type_2_meal_name_4.setShowDeleteLine(false);
                    et_type_2_meal_explain_4.setShowDeleteLine(false);
                    et_type_2_meal_price_4.setShowDeleteLine(false);
                }
                et_type_2_menu_name_4.invalidate();
                et_type_2_meal_name_4.invalidate();
                et_type_2_meal_explain_4.invalidate();
                et_type_2_meal_price_4.invalidate();
            }
        });

        cb_type_2_5 = (CheckBox) findViewById(R.id.cb_type_2_5);
        cb_type_2_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_2_menu_name_5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_menu_name_5.setShowDeleteLine(true);
                    et_type_2_menu_name_5.setDeleteLineWidth(context, 6);

                    et_type_2_meal_name_5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_name_5.setShowDeleteLine(true);
                    et_type_2_meal_name_5.setDeleteLineWidth(context, 6);

                    et_type_2_meal_explain_5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_explain_5.setShowDeleteLine(true);
                    et_type_2_meal_explain_5.setDeleteLineWidth(context, 6);

                    et_type_2_meal_price_5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_2_meal_price_5.setShowDeleteLine(true);
                    et_type_2_meal_price_5.setDeleteLineWidth(context, 6);
                } else {
                    et_type_2_menu_name_5.setShowDeleteLine(false);
                    et_type_2_meal_name_5.setShowDeleteLine(false);
                    et_type_2_meal_explain_5.setShowDeleteLine(false);
                    et_type_2_meal_price_5.setShowDeleteLine(false);
                }
                et_type_2_menu_name_5.invalidate();
                et_type_2_meal_name_5.invalidate();
                et_type_2_meal_explain_5.invalidate();
                et_type_2_meal_price_5.invalidate();
            }
        });


        // Type 2 fields are bound after their listeners, as with type 1.
        et_type_2_menu_name_1 = (DeleteLineEditText) findViewById(R.id.et_type_2_menu_name_1);
        et_type_2_menu_name_2 = (DeleteLineEditText) findViewById(R.id.et_type_2_menu_name_2);
        et_type_2_menu_name_3 = (DeleteLineEditText) findViewById(R.id.et_type_2_menu_name_3);
        et_type_2_menu_name_4 = (DeleteLineEditText) findViewById(R.id.et_type_2_menu_name_4);
        et_type_2_menu_name_5 = (DeleteLineEditText) findViewById(R.id.et_type_2_menu_name_5);

        et_type_2_meal_name_1 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_name_1);
        et_type_2_meal_name_2 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_name_2);
        et_type_2_meal_name_3 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_name_3);
        et_type_2_meal_name_4 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_name_4);
        et_type_2_meal_name_5 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_name_5);

        et_type_2_meal_explain_1 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_explain_1);
        et_type_2_meal_explain_2 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_explain_2);
        et_type_2_meal_explain_3 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_explain_3);
        et_type_2_meal_explain_4 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_explain_4);
        et_type_2_meal_explain_5 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_explain_5);

        et_type_2_meal_price_1 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_price_1);
        et_type_2_meal_price_2 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_price_2);
        et_type_2_meal_price_3 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_price_3);
        et_type_2_meal_price_4 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_price_4);
        et_type_2_meal_price_5 = (DeleteLineEditText) findViewById(R.id.et_type_2_meal_price_5);


        ev_type_3_title = (DeleteLineEditText) findViewById(R.id.ev_type_3_title);
        et_type_3_other = (DeleteLineEditText) findViewById(R.id.et_type_3_other);

        cb_type_3_1 = (CheckBox) findViewById(R.id.cb_type_3_1);
        cb_type_3_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_1.setShowDeleteLine(true);
                    et_type_3_meal_name_1.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_1.setShowDeleteLine(false);
                }
                et_type_3_meal_name_1.invalidate();
            }
        });
        cb_type_3_2 = (CheckBox) findViewById(R.id.cb_type_3_2);
        cb_type_3_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_2.setShowDeleteLine(true);
                    et_type_3_meal_name_2.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_2.setShowDeleteLine(false);
                }
                et_type_3_meal_name_2.invalidate();
            }
        });
        cb_type_3_3 = (CheckBox) findViewById(R.id.cb_type_3_3);
        cb_type_3_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_3.setShowDeleteLine(true);
                    et_type_3_meal_name_3.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_3.setShowDeleteLine(false);
                }
                et_type_3_meal_name_3.invalidate();
            }
        });
        cb_type_3_4 = (CheckBox) findViewById(R.id.cb_type_3_4);
        cb_type_3_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_4.setShowDeleteLine(true);
                    et_type_3_meal_name_4.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_4.setShowDeleteLine(false);
                }
                et_type_3_meal_name_4.invalidate();
            }
        });
        cb_type_3_5 = (CheckBox) findViewById(R.id.cb_type_3_5);
        cb_type_3_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_5.setShowDeleteLine(true);
                    et_type_3_meal_name_5.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_5.setShowDeleteLine(false);
                }
                et_type_3_meal_name_5.invalidate();
            }
        });
        cb_type_3_6 = (CheckBox) findViewById(R.id.cb_type_3_6);
        cb_type_3_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_6.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_6.setShowDeleteLine(true);
                    et_type_3_meal_name_6.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_6.setShowDeleteLine(false);
                }
                et_type_3_meal_name_6.invalidate();
            }
        });
        cb_type_3_7 = (CheckBox) findViewById(R.id.cb_type_3_7);
        cb_type_3_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_7.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_7.setShowDeleteLine(true);
                    et_type_3_meal_name_7.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_7.setShowDeleteLine(false);
                }
                et_type_3_meal_name_7.invalidate();
            }
        });
        cb_type_3_8 = (CheckBox) findViewById(R.id.cb_type_3_8);
        cb_type_3_8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_8.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_8.setShowDeleteLine(true);
                    et_type_3_meal_name_8.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_8.setShowDeleteLine(false);
                }
                et_type_3_meal_name_8.invalidate();
            }
        });
        cb_type_3_9 = (CheckBox) findViewById(R.id.cb_type_3_9);
        cb_type_3_9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_9.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_9.setShowDeleteLine(true);
                    et_type_3_meal_name_9.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_9.setShowDeleteLine(false);
                }
                et_type_3_meal_name_9.invalidate();
            }
        });
        cb_type_3_10 = (CheckBox) findViewById(R.id.cb_type_3_10);
        cb_type_3_10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_10.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_10.setShowDeleteLine(true);
                    et_type_3_meal_name_10.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_10.setShowDeleteLine(false);
                }
                et_type_3_meal_name_10.invalidate();
            }
        });
        cb_type_3_11 = (CheckBox) findViewById(R.id.cb_type_3_11);
        cb_type_3_11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_11.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_11.setShowDeleteLine(true);
                    et_type_3_meal_name_11.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_11.setShowDeleteLine(false);
                }
                et_type_3_meal_name_11.invalidate();
            }
        });
        cb_type_3_12 = (CheckBox) findViewById(R.id.cb_type_3_12);
        cb_type_3_12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_12.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_12.setShowDeleteLine(true);
                    et_type_3_meal_name_12.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_12.setShowDeleteLine(false);
                }
                et_type_3_meal_name_12.invalidate();
            }
        });
        cb_type_3_13 = (CheckBox) findViewById(R.id.cb_type_3_13);
        cb_type_3_13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_13.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_13.setShowDeleteLine(true);
                    et_type_3_meal_name_13.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_13.setShowDeleteLine(false);
                }
                et_type_3_meal_name_13.invalidate();
            }
        });
        cb_type_3_14 = (CheckBox) findViewById(R.id.cb_type_3_14);
        cb_type_3_14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_14.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_14.setShowDeleteLine(true);
                    et_type_3_meal_name_14.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_14.setShowDeleteLine(false);
                }
                et_type_3_meal_name_14.invalidate();
            }
        });
        cb_type_3_15 = (CheckBox) findViewById(R.id.cb_type_3_15);
        cb_type_3_15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_15.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_15.setShowDeleteLine(true);
                    et_type_3_meal_name_15.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_15.setShowDeleteLine(false);
                }
                et_type_3_meal_name_15.invalidate();
            }
        });
        cb_type_3_16 = (CheckBox) findViewById(R.id.cb_type_3_16);
        cb_type_3_16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_16.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_16.setShowDeleteLine(true);
                    et_type_3_meal_name_16.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_16.setShowDeleteLine(false);
                }
                et_type_3_meal_name_16.invalidate();
            }
        });
        cb_type_3_17 = (CheckBox) findViewById(R.id.cb_type_3_17);
        cb_type_3_17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_17.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_17.setShowDeleteLine(true);
                    et_type_3_meal_name_17.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_17.setShowDeleteLine(false);
                }
                et_type_3_meal_name_17.invalidate();
            }
        });
        cb_type_3_18 = (CheckBox) findViewById(R.id.cb_type_3_18);
        cb_type_3_18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_18.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_18.setShowDeleteLine(true);
                    et_type_3_meal_name_18.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_18.setShowDeleteLine(false);
                }
                et_type_3_meal_name_18.invalidate();
            }
        });
        cb_type_3_19 = (CheckBox) findViewById(R.id.cb_type_3_19);
        cb_type_3_19.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_19.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_19.setShowDeleteLine(true);
                    et_type_3_meal_name_19.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_19.setShowDeleteLine(false);
                }
                et_type_3_meal_name_19.invalidate();
            }
        });
        cb_type_3_20 = (CheckBox) findViewById(R.id.cb_type_3_20);
        cb_type_3_20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_20.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_20.setShowDeleteLine(true);
                    et_type_3_meal_name_20.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_20.setShowDeleteLine(false);
                }
                et_type_3_meal_name_20.invalidate();
            }
        });



        // Bound after the plain-row listeners; the listeners read these fields only when a box
        // changes.
        et_type_3_meal_name_1 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_1);
        et_type_3_meal_name_2 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_2);
        et_type_3_meal_name_3 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_3);
        et_type_3_meal_name_4 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_4);
        et_type_3_meal_name_5 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_5);
        et_type_3_meal_name_6 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_6);
        et_type_3_meal_name_7 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_7);
        et_type_3_meal_name_8 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_8);
        et_type_3_meal_name_9 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_9);
        et_type_3_meal_name_10 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_10);
        et_type_3_meal_name_11 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_11);
        et_type_3_meal_name_12 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_12);
        et_type_3_meal_name_13 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_13);
        et_type_3_meal_name_14 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_14);
        et_type_3_meal_name_15 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_15);
        et_type_3_meal_name_16 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_16);
        et_type_3_meal_name_17 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_17);
        et_type_3_meal_name_18 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_18);
        et_type_3_meal_name_19 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_19);
        et_type_3_meal_name_20 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_20);


        cb_type_3_hot_1 = (CheckBox) findViewById(R.id.cb_type_3_hot_1);
        cb_type_3_hot_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_1.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_1.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_1.setShowDeleteLine(true);
                    et_type_3_hot_price_1.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_1.setShowDeleteLine(true);
                    et_type_3_cool_price_1.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_1.setShowDeleteLine(false);
                    et_type_3_hot_price_1.setShowDeleteLine(false);
                    et_type_3_cool_price_1.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_1.invalidate();
                et_type_3_hot_price_1.invalidate();
                et_type_3_cool_price_1.invalidate();
            }
        });
        cb_type_3_hot_2 = (CheckBox) findViewById(R.id.cb_type_3_hot_2);
        cb_type_3_hot_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_2.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_2.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_2.setShowDeleteLine(true);
                    et_type_3_hot_price_2.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_2.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_2.setShowDeleteLine(true);
                    et_type_3_cool_price_2.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_2.setShowDeleteLine(false);
                    et_type_3_hot_price_2.setShowDeleteLine(false);
                    et_type_3_cool_price_2.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_2.invalidate();
                et_type_3_hot_price_2.invalidate();
                et_type_3_cool_price_2.invalidate();
            }
        });
        cb_type_3_hot_3 = (CheckBox) findViewById(R.id.cb_type_3_hot_3);
        cb_type_3_hot_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_3.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_3.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_3.setShowDeleteLine(true);
                    et_type_3_hot_price_3.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_3.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_3.setShowDeleteLine(true);
                    et_type_3_cool_price_3.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_3.setShowDeleteLine(false);
                    et_type_3_hot_price_3.setShowDeleteLine(false);
                    et_type_3_cool_price_3.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_3.invalidate();
                et_type_3_hot_price_3.invalidate();
                et_type_3_cool_price_3.invalidate();
            }
        });
        cb_type_3_hot_4 = (CheckBox) findViewById(R.id.cb_type_3_hot_4);
        cb_type_3_hot_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_4.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_4.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_4.setShowDeleteLine(true);
                    et_type_3_hot_price_4.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_4.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_4.setShowDeleteLine(true);
                    et_type_3_cool_price_4.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_4.setShowDeleteLine(false);
                    et_type_3_hot_price_4.setShowDeleteLine(false);
                    et_type_3_cool_price_4.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_4.invalidate();
                et_type_3_hot_price_4.invalidate();
                et_type_3_cool_price_4.invalidate();
            }
        });
        cb_type_3_hot_5 = (CheckBox) findViewById(R.id.cb_type_3_hot_5);
        cb_type_3_hot_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_5.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_5.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_5.setShowDeleteLine(true);
                    et_type_3_hot_price_5.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_5.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_5.setShowDeleteLine(true);
                    et_type_3_cool_price_5.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_5.setShowDeleteLine(false);
                    et_type_3_hot_price_5.setShowDeleteLine(false);
                    et_type_3_cool_price_5.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_5.invalidate();
                et_type_3_hot_price_5.invalidate();
                et_type_3_cool_price_5.invalidate();
            }
        });
        cb_type_3_hot_6 = (CheckBox) findViewById(R.id.cb_type_3_hot_6);
        cb_type_3_hot_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_6.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_6.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_6.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_6.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_6.setShowDeleteLine(true);
                    et_type_3_hot_price_6.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_6.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_6.setShowDeleteLine(true);
                    et_type_3_cool_price_6.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_6.setShowDeleteLine(false);
                    et_type_3_hot_price_6.setShowDeleteLine(false);
                    et_type_3_cool_price_6.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_6.invalidate();
                et_type_3_hot_price_6.invalidate();
                et_type_3_cool_price_6.invalidate();
            }
        });
        cb_type_3_hot_7 = (CheckBox) findViewById(R.id.cb_type_3_hot_7);
        cb_type_3_hot_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_7.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_7.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_7.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_7.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_7.setShowDeleteLine(true);
                    et_type_3_hot_price_7.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_7.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_7.setShowDeleteLine(true);
                    et_type_3_cool_price_7.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_7.setShowDeleteLine(false);
                    et_type_3_hot_price_7.setShowDeleteLine(false);
                    et_type_3_cool_price_7.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_7.invalidate();
                et_type_3_hot_price_7.invalidate();
                et_type_3_cool_price_7.invalidate();
            }
        });
        cb_type_3_hot_8 = (CheckBox) findViewById(R.id.cb_type_3_hot_8);
        cb_type_3_hot_8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_8.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_8.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_8.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_8.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_8.setShowDeleteLine(true);
                    et_type_3_hot_price_8.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_8.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_8.setShowDeleteLine(true);
                    et_type_3_cool_price_8.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_8.setShowDeleteLine(false);
                    et_type_3_hot_price_8.setShowDeleteLine(false);
                    et_type_3_cool_price_8.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_8.invalidate();
                et_type_3_hot_price_8.invalidate();
                et_type_3_cool_price_8.invalidate();
            }
        });
        cb_type_3_hot_9 = (CheckBox) findViewById(R.id.cb_type_3_hot_9);
        cb_type_3_hot_9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_9.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_9.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_9.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_9.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_9.setShowDeleteLine(true);
                    et_type_3_hot_price_9.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_9.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_9.setShowDeleteLine(true);
                    et_type_3_cool_price_9.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_9.setShowDeleteLine(false);
                    et_type_3_hot_price_9.setShowDeleteLine(false);
                    et_type_3_cool_price_9.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_9.invalidate();
                et_type_3_hot_price_9.invalidate();
                et_type_3_cool_price_9.invalidate();
            }
        });
        cb_type_3_hot_10 = (CheckBox) findViewById(R.id.cb_type_3_hot_10);
        cb_type_3_hot_10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_10.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_10.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_10.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_10.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_10.setShowDeleteLine(true);
                    et_type_3_hot_price_10.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_10.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_10.setShowDeleteLine(true);
                    et_type_3_cool_price_10.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_10.setShowDeleteLine(false);
                    et_type_3_hot_price_10.setShowDeleteLine(false);
                    et_type_3_cool_price_10.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_10.invalidate();
                et_type_3_hot_price_10.invalidate();
                et_type_3_cool_price_10.invalidate();
            }
        });
        cb_type_3_hot_11 = (CheckBox) findViewById(R.id.cb_type_3_hot_11);
        cb_type_3_hot_11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_11.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_11.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_11.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_11.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_11.setShowDeleteLine(true);
                    et_type_3_hot_price_11.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_11.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_11.setShowDeleteLine(true);
                    et_type_3_cool_price_11.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_11.setShowDeleteLine(false);
                    et_type_3_hot_price_11.setShowDeleteLine(false);
                    et_type_3_cool_price_11.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_11.invalidate();
                et_type_3_hot_price_11.invalidate();
                et_type_3_cool_price_11.invalidate();
            }
        });
        cb_type_3_hot_12 = (CheckBox) findViewById(R.id.cb_type_3_hot_12);
        cb_type_3_hot_12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_12.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_12.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_12.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_12.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_12.setShowDeleteLine(true);
                    et_type_3_hot_price_12.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_12.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_12.setShowDeleteLine(true);
                    et_type_3_cool_price_12.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_12.setShowDeleteLine(false);
                    et_type_3_hot_price_12.setShowDeleteLine(false);
                    et_type_3_cool_price_12.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_12.invalidate();
                et_type_3_hot_price_12.invalidate();
                et_type_3_cool_price_12.invalidate();
            }
        });
        cb_type_3_hot_13 = (CheckBox) findViewById(R.id.cb_type_3_hot_13);
        cb_type_3_hot_13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_13.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_13.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_13.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_13.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_13.setShowDeleteLine(true);
                    et_type_3_hot_price_13.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_13.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_13.setShowDeleteLine(true);
                    et_type_3_cool_price_13.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_13.setShowDeleteLine(false);
                    et_type_3_hot_price_13.setShowDeleteLine(false);
                    et_type_3_cool_price_13.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_13.invalidate();
                et_type_3_hot_price_13.invalidate();
                et_type_3_cool_price_13.invalidate();
            }
        });
        cb_type_3_hot_14 = (CheckBox) findViewById(R.id.cb_type_3_hot_14);
        cb_type_3_hot_14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_14.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_14.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_14.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_14.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_14.setShowDeleteLine(true);
                    et_type_3_hot_price_14.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_14.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_14.setShowDeleteLine(true);
                    et_type_3_cool_price_14.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_14.setShowDeleteLine(false);
                    et_type_3_hot_price_14.setShowDeleteLine(false);
                    et_type_3_cool_price_14.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_14.invalidate();
                et_type_3_hot_price_14.invalidate();
                et_type_3_cool_price_14.invalidate();
            }
        });
        cb_type_3_hot_15 = (CheckBox) findViewById(R.id.cb_type_3_hot_15);
        cb_type_3_hot_15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_15.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_15.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_15.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_15.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_15.setShowDeleteLine(true);
                    et_type_3_hot_price_15.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_15.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_15.setShowDeleteLine(true);
                    et_type_3_cool_price_15.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_15.setShowDeleteLine(false);
                    et_type_3_hot_price_15.setShowDeleteLine(false);
                    et_type_3_cool_price_15.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_15.invalidate();
                et_type_3_hot_price_15.invalidate();
                et_type_3_cool_price_15.invalidate();
            }
        });
        cb_type_3_hot_16 = (CheckBox) findViewById(R.id.cb_type_3_hot_16);
        cb_type_3_hot_16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_16.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_16.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_16.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_16.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_16.setShowDeleteLine(true);
                    et_type_3_hot_price_16.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_16.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_16.setShowDeleteLine(true);
                    et_type_3_cool_price_16.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_16.setShowDeleteLine(false);
                    et_type_3_hot_price_16.setShowDeleteLine(false);
                    et_type_3_cool_price_16.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_16.invalidate();
                et_type_3_hot_price_16.invalidate();
                et_type_3_cool_price_16.invalidate();
            }
        });
        cb_type_3_hot_17 = (CheckBox) findViewById(R.id.cb_type_3_hot_17);
        cb_type_3_hot_17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_17.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_17.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_17.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_17.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_17.setShowDeleteLine(true);
                    et_type_3_hot_price_17.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_17.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_17.setShowDeleteLine(true);
                    et_type_3_cool_price_17.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_17.setShowDeleteLine(false);
                    et_type_3_hot_price_17.setShowDeleteLine(false);
                    et_type_3_cool_price_17.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_17.invalidate();
                et_type_3_hot_price_17.invalidate();
                et_type_3_cool_price_17.invalidate();
            }
        });
        cb_type_3_hot_18 = (CheckBox) findViewById(R.id.cb_type_3_hot_18);
        cb_type_3_hot_18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_18.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_18.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_18.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_18.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_18.setShowDeleteLine(true);
                    et_type_3_hot_price_18.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_18.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_18.setShowDeleteLine(true);
                    et_type_3_cool_price_18.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_18.setShowDeleteLine(false);
                    et_type_3_hot_price_18.setShowDeleteLine(false);
                    et_type_3_cool_price_18.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_18.invalidate();
                et_type_3_hot_price_18.invalidate();
                et_type_3_cool_price_18.invalidate();
            }
        });
        cb_type_3_hot_19 = (CheckBox) findViewById(R.id.cb_type_3_hot_19);
        cb_type_3_hot_19.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_19.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_19.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_19.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_19.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_19.setShowDeleteLine(true);
                    et_type_3_hot_price_19.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_19.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_19.setShowDeleteLine(true);
                    et_type_3_cool_price_19.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_19.setShowDeleteLine(false);
                    et_type_3_hot_price_19.setShowDeleteLine(false);
                    et_type_3_cool_price_19.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_19.invalidate();
                et_type_3_hot_price_19.invalidate();
                et_type_3_cool_price_19.invalidate();
            }
        });
        cb_type_3_hot_20 = (CheckBox) findViewById(R.id.cb_type_3_hot_20);
        cb_type_3_hot_20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_20.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_20.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_20.setDeleteLineWidth(context, 6);

                    et_type_3_hot_price_20.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_20.setShowDeleteLine(true);
                    et_type_3_hot_price_20.setDeleteLineWidth(context, 6);

                    et_type_3_cool_price_20.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_20.setShowDeleteLine(true);
                    et_type_3_cool_price_20.setDeleteLineWidth(context, 6);
                } else {
                    et_type_3_meal_name_hot_20.setShowDeleteLine(false);
                    et_type_3_hot_price_20.setShowDeleteLine(false);
                    et_type_3_cool_price_20.setShowDeleteLine(false);
                }
                et_type_3_meal_name_hot_20.invalidate();
                et_type_3_hot_price_20.invalidate();
                et_type_3_cool_price_20.invalidate();
            }
        });




        et_type_3_meal_name_hot_1 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_1);
        et_type_3_meal_name_hot_2 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_2);
        et_type_3_meal_name_hot_3 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_3);
        et_type_3_meal_name_hot_4 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_4);
        et_type_3_meal_name_hot_5 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_5);
        et_type_3_meal_name_hot_6 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_6);
        et_type_3_meal_name_hot_7 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_7);
        et_type_3_meal_name_hot_8 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_8);
        et_type_3_meal_name_hot_9 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_9);
        et_type_3_meal_name_hot_10 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_10);
        et_type_3_meal_name_hot_11 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_11);
        et_type_3_meal_name_hot_12 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_12);
        et_type_3_meal_name_hot_13 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_13);
        et_type_3_meal_name_hot_14 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_14);
        et_type_3_meal_name_hot_15 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_15);
        et_type_3_meal_name_hot_16 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_16);
        et_type_3_meal_name_hot_17 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_17);
        et_type_3_meal_name_hot_18 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_18);
        et_type_3_meal_name_hot_19 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_19);
        et_type_3_meal_name_hot_20 = (DeleteLineEditText) findViewById(R.id.et_type_3_meal_name_hot_20);


        et_type_3_hot_price_1 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_1);
        et_type_3_hot_price_2 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_2);
        et_type_3_hot_price_3 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_3);
        et_type_3_hot_price_4 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_4);
        et_type_3_hot_price_5 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_5);
        et_type_3_hot_price_6 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_6);
        et_type_3_hot_price_7 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_7);
        et_type_3_hot_price_8 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_8);
        et_type_3_hot_price_9 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_9);
        et_type_3_hot_price_10 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_10);
        et_type_3_hot_price_11 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_11);
        et_type_3_hot_price_12 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_12);
        et_type_3_hot_price_13 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_13);
        et_type_3_hot_price_14 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_14);
        et_type_3_hot_price_15 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_15);
        et_type_3_hot_price_16 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_16);
        et_type_3_hot_price_17 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_17);
        et_type_3_hot_price_18 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_18);
        et_type_3_hot_price_19 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_19);
        et_type_3_hot_price_20 = (DeleteLineEditText) findViewById(R.id.et_type_3_hot_price_20);


        et_type_3_cool_price_1 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_1);
        et_type_3_cool_price_2 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_2);
        et_type_3_cool_price_3 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_3);
        et_type_3_cool_price_4 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_4);
        et_type_3_cool_price_5 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_5);
        et_type_3_cool_price_6 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_6);
        et_type_3_cool_price_7 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_7);
        et_type_3_cool_price_8 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_8);
        et_type_3_cool_price_9 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_9);
        et_type_3_cool_price_10 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_10);
        et_type_3_cool_price_11 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_11);
        et_type_3_cool_price_12 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_12);
        et_type_3_cool_price_13 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_13);
        et_type_3_cool_price_14 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_14);
        et_type_3_cool_price_15 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_15);
        et_type_3_cool_price_16 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_16);
        et_type_3_cool_price_17 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_17);
        et_type_3_cool_price_18 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_18);
        et_type_3_cool_price_19 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_19);
        et_type_3_cool_price_20 = (DeleteLineEditText) findViewById(R.id.et_type_3_cool_price_20);

    }
    /**
     * Tabs that pick the layout. onClick and setData give the active tab color_FFFFFF and the
     * other two color_979797.
     */
    private TextView tv_choose_type_1, tv_choose_type_2, tv_choose_type_3;//選擇編輯的類型
    /**
     * Included sub-layouts for layouts 1, 2 and 3. After any tab switch exactly one is VISIBLE and
     * the others are GONE.
     */
    private View include_type_1, include_type_2, include_type_3;


    /**
     * Builds a new client for one terminal and connects at once. chooseIp disconnects and nulls
     * the old client before calling this, since the field is simply overwritten.
     */
    public void setTcpClient(String ip, int index) {
        mNettyTcpClient = new NettyTcpClient.Builder()
                .setHost(ip)
                .setTcpPort(10881)
                .setMaxReconnectTimes(1)        //断线重连次数
                .setReconnectIntervalTime(5)    //断线重连时间,单位 s
                .setSendheartBeat(true)         //设置是否发送心跳
                .setHeartBeatInterval(2)        //设置心跳间隔时间,单位 s
                .setHeartBeatData("HeartBeatData")  //设置心跳数据
                .setIndex(index)                //设置客户端标识
                .build();
        // Status and message callbacks come back to this activity's NettyClientListener methods.
        mNettyTcpClient.setListener(EditMenuActivity.this);
        // Starts the connect; connect() does nothing if the new client already reports connected.
        connect();
    }

    /**
     * Does nothing without a client or while it reports connected; otherwise asks it to connect.
     */
    private synchronized void connect() {
        if (null == mNettyTcpClient) {
            return;
        }
        if (!mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.connect();//需要连接
        }
    }

    /**
     * One MToast is created lazily and reused, so each call sets new text and image on the same
     * object. Toasts are centered.
     */
    private void setmToast(String s, int drawableId) {
        if (mToast == null) {
            mToast = new MToast(this);
        }
        mToast.setText(s);
        mToast.setImage(drawableId);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        mToast.setDuration(1);
        mToast.show();
    }

    /**
     * Handles only request code 2, the text file picked for import; cancelled picks and null data
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Log.e("path", "uri=" + uri);
            // The content URI is turned into a file path; if that fails, the import stops
            // silently.
            String path = UriToFilePathUtils.getFilePathByUri(this, uri);
            if (path != null) {
                //讀取文件
                String content = readText(path);
                // The file is only shown, not stored. readText returns "" on failure or for an
                // empty file, and setData treats "" as clear, so such a file blanks the editor.
                setData(content, "open");
            }
        }
    }

    /**
     * 讀取文本文件的內容（各行直接相連）
     *
     * @param path 文件路徑
     * @return 文件內容，讀取失敗時為空字符串
     */
    private String readText(String path) {
        // Stays "" if the file cannot be opened, so callers cannot tell a failure from an empty
        // file.
        String result = "";
        try {
            FileInputStream fis = new FileInputStream(path);
            // Decoded as UTF-8, the charset writeTxt's getBytes() uses by default on Android.
            InputStreamReader inputStreamReader = new InputStreamReader(fis, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer("");
            String str = null;
            try {
                // readLine strips line breaks and nothing is added back. Example: the lines {"a":
                // and 1} join to {"a":1}, which still parses as JSON.
                while ((str = bufferedReader.readLine()) != null)
                    stringBuffer.append(str);
            } catch (IOException e) {
                // A read error ends the loop but keeps what was read, so partial text is returned.
                e.printStackTrace();
            }
            inputStreamReader.close();
            bufferedReader.close();
            result = stringBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Single dispatcher for every view initView registered with this activity; views without a
     * case do nothing. The file popup reaches the same helpers through its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_import:
                // Request code 2 is the one onActivityResult checks.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("text/plain");
                startActivityForResult(intent, 2);

                break;
            case R.id.tv_open_menu:
                // Reloads the local table; the dialog opens only if rows were found.
                searchAllMenu();
                if (mealMenuDatas.size() > 0) {
                    showAllMenuDialog();
                }
                break;
            case R.id.tv_new_menu:
                // An empty name clears at once and asks for a new name; otherwise
                // showNewMenuDialog offers to save first.
                if ("".equals(et_menu_name.getText().toString().trim())) {
                    setData("", "new");
                    renameAndSaveAsPopupwindow.showPopupWindow(ll_main, "newly_build", null);
                } else {
                    showNewMenuDialog();
                }
                break;
            case R.id.tv_choose_type_1:
                // A tab switch changes only which layout is visible and currentType. No field is
                // cleared, so each layout keeps its content and dealData saves all three together.
                currentType = "1";
                include_type_1.setVisibility(View.VISIBLE);
                include_type_2.setVisibility(View.GONE);
                include_type_3.setVisibility(View.GONE);
                tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
                tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_979797));
                tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_979797));

                break;
            case R.id.tv_choose_type_2:
                currentType = "2";
                include_type_1.setVisibility(View.GONE);
                include_type_2.setVisibility(View.VISIBLE);
                include_type_3.setVisibility(View.GONE);
                tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_979797));
                tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
                tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_979797));

                break;
            case R.id.tv_choose_type_3:
                currentType = "3";
                include_type_1.setVisibility(View.GONE);
                include_type_2.setVisibility(View.GONE);
                include_type_3.setVisibility(View.VISIBLE);
                tv_choose_type_1.setBackgroundColor(getResources().getColor(R.color.color_979797));
                tv_choose_type_2.setBackgroundColor(getResources().getColor(R.color.color_979797));
                tv_choose_type_3.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));

                break;
            case R.id.tv_save_menu:
                // Saves to the local table and, when a network is available, to the server.
                dealData("save_menu");
                break;
            case R.id.tv_ip:
                showIpDialog();//顯示IP地址列表
                break;
            case R.id.tv_upload:
                // Publish: local table, TCP to the terminal, then server.
                dealData("");
                break;
            case R.id.tv_download:
                // Asks for confirmation, then requests a download over TCP.
                downLoadDialog();
                break;
            case R.id.tv_export:
                dealData("saveToLocal");
                break;
            case R.id.tv_sub1:
                // The label must hold an integer string; setData copies text_size there unchanged.
                // At 0 the click returns early, so sizes never go negative. Example: "3" becomes
                // "2", and "0" stays "0".
                textsize1 = Integer.parseInt(tv_textsize1.getText().toString().trim());
                if (textsize1 == 0) {
                    return;
                }
                textsize1 = textsize1 - 1;
                tv_textsize1.setText(textsize1 + "");
                break;
            case R.id.tv_add1:
                // No upper limit: "9" becomes "10".
                textsize1 = Integer.parseInt(tv_textsize1.getText().toString().trim());
                textsize1 = textsize1 + 1;
                tv_textsize1.setText(textsize1 + "");
                break;
            case R.id.tv_sub2:
                textsize2 = Integer.parseInt(tv_textsize2.getText().toString().trim());
                if (textsize2 == 0) {
                    return;
                }
                textsize2 = textsize2 - 1;
                tv_textsize2.setText(textsize2 + "");
                break;
            case R.id.tv_add2:
                textsize2 = Integer.parseInt(tv_textsize2.getText().toString().trim());
                textsize2 = textsize2 + 1;
                tv_textsize2.setText(textsize2 + "");
                break;
            case R.id.tv_sub3:
                textsize3 = Integer.parseInt(tv_textsize3.getText().toString().trim());
                if (textsize3 == 0) {
                    return;
                }
                textsize3 = textsize3 - 1;
                tv_textsize3.setText(textsize3 + "");
                break;
            case R.id.tv_add3:
                textsize3 = Integer.parseInt(tv_textsize3.getText().toString().trim());
                textsize3 = textsize3 + 1;
                tv_textsize3.setText(textsize3 + "");
                break;
            case R.id.tv_file:
                // The popup is anchored on the tapped view.
                editFilePopupWindow.showPopupWindow(v);
                break;
            case R.id.tv_ip_sure:
                // Retries only an existing client; before a terminal is chosen it does nothing.
                reConncet();
                break;
        }
    }

    //顯示ip地址列表
    private void showIpDialog() {

        // ipList is cleared and refilled from CommonFileds on each call, so the dialog reflects
        // terminals found since the last time. When none are known, a toast appears and no dialog
        // opens.
        ipList.clear();
        if (CommonFileds.termianlMachineIps.size() > 0) {
            ipList.addAll(CommonFileds.termianlMachineIps);
            // Built on first use only; later calls reuse the same dialog and adapter.
            if (allIpDialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.choose_ip_dialog, null);
                ipRecyclerView = view.findViewById(R.id.recyclerView);
                tv_return = view.findViewById(R.id.tv_return);
                tv_return.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allIpDialog.dismiss();
                    }
                });
                ipRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                // The adapter keeps ipList, which is why the list is refilled in place instead of
                // being replaced.
                allIpDialogAdapter = new AllIpDialogAdapter(EditMenuActivity.this, ipList);
                ipRecyclerView.setAdapter(allIpDialogAdapter);
                allIpDialogAdapter.setOnIpListener(new AllIpDialogAdapter.OnIpListener() {
                    @Override
                    public void chooseIp(CallingMachineIp callingMachineIp) {
                        // The label shows the terminal's pos_name. The old client is disconnected
                        // and dropped before a new one is built for the chosen ip with the shared
                        // clientIndex.
                        tv_ip.setText(callingMachineIp.pos_name);
                        if (mNettyTcpClient != null) {
                            mNettyTcpClient.disconnect();
                            mNettyTcpClient = null;
                        }
                        setTcpClient(callingMachineIp.ip, clientIndex);
                        allIpDialog.dismiss();
                    }
                });
                allIpDialog = new Dialog(this);
                allIpDialog.setContentView(view);
                allIpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                allIpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                WindowManager.LayoutParams params = allIpDialog.getWindow().getAttributes();
                // 90% of screen width and 78% of height, cast down to int. Example: 1920 by 1080
                // gives 1728 by 842.
                params.width = (int) (width * 0.9);
                params.height = (int) (height * 0.78);
                allIpDialog.getWindow().setAttributes(params);
            }
            allIpDialog.show();
            // Notified after show so a reused dialog displays the list just copied.
            allIpDialogAdapter.notifyDataSetChanged();

        } else {
            setmToast("沒有獲取到ip", R.drawable.pre_step);
        }
    }

    /**
     * Replaces mealMenuDatas with every row of the local table and marks the source "database".
     * The server adapter shares this list, so its contents change too. On SQLException the list is
     * left empty.
     */
    private void searchAllMenu() {
        menu_from = "database";
        mealMenuDatas.clear();
        try {
            mealMenuDatas.addAll(mealMenuDataDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // An empty table shows a toast; callers check the size themselves before opening a dialog.
        if (mealMenuDatas == null || mealMenuDatas.size() <= 0) {
            setmToast("沒有找到可用的餐牌", R.drawable.pre_step);
        }
    }

    /**
     * 新建菜牌
     */

    private void showNewMenuDialog() {
        // Listeners are set again on every call, so the reused builder always carries the current
        // handlers.
        try {
            if (noIpbuilder == null) {
                noIpbuilder = new AlertDialog.Builder(this);

            }
            noIpbuilder.setTitle("提示");
            noIpbuilder.setMessage("新建之前是否對當前餐牌進行保存?");
            noIpbuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // No: discard edits, clear, and ask for the new name.
                        setData("", "new");
                        renameAndSaveAsPopupwindow.showPopupWindow(ll_main, "newly_build", null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            noIpbuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // Yes: dealData builds its JSON from the fields before setData clears
                        // them, so the clear cannot change what was saved. The server upload it
                        // starts finishes in the background.
                        dealData("save_menu");
                        setData("", "new");
                        renameAndSaveAsPopupwindow.showPopupWindow(ll_main, "newly_build", null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            noIpbuilder.setCancelable(true);
            noIpbuilder.show();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 從終端機上下載資料保存
     */

    private void downLoadDialog() {
        // Asks for confirmation first, since the reply is stored by menu name and replaces any
        // local menu with that name.
        try {
            if (downloadbuilder == null) {
                downloadbuilder = new AlertDialog.Builder(this);
            }
            downloadbuilder.setTitle("提示");
            downloadbuilder.setMessage("從終端機上下載數據可能會覆蓋已有數，確定要下載嗎？");
            downloadbuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            downloadbuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // The request ends with this device's address; when none is known, nothing
                        // is sent.
                        if (localIp == null || "".equals(localIp)) {
                            setmToast("未獲取到本機ip", R.drawable.pre_step);
                            return;
                        }
                        // The text is "downLoadIP##" followed by localIp. The answer arrives
                        // through onMessageResponseClient, which hands it to setData in download
                        // mode.
                        String request = "downLoadIP##" + localIp;
                        sendJsonToServe(request);//請求下載到本機
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            downloadbuilder.setCancelable(true);
            downloadbuilder.show();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full id order of mealMenuDatas as a type 3 request. Example: ids [7, 3, 9] dragged
     * to [3, 9, 7] are sent in that new order. On success doPosMenu downloads the list again.
     */
    private void onServeMenuRecyclerVeiwMoved() {
        DoPosMenu.DoPosMenuRequest request = new DoPosMenu.DoPosMenuRequest();
        for (MealMenuData data : mealMenuDatas) {
            request.ids.add(data.id);
        }
        request.stores_id = "" + CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.type = 3;
        doPosMenu(request);
    }
    /**
     * Builds the two-tab server dialog on the first call, then only refreshes and shows it. The
     * local tab reloads the same list from the local table, so switching tabs changes what both
     * adapters see.
     */
    private void showServeMenuDialog() {
        if (serveMenuDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.choose_meal_menu, null);
            servemenuRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            rv_local_menu = (RecyclerView) view.findViewById(R.id.rv_local_menu);
            rv_local_menu.setLayoutManager(new LinearLayoutManager(this));
            tv_download_menu_from_server = (TextView) view.findViewById(R.id.tv_download_menu_from_server);
            tv_open_menu_from_local = (TextView) view.findViewById(R.id.tv_open_menu_from_local);
            serve_tv_return_meal = (TextView) view.findViewById(R.id.tv_return_meal);
            ll_layout_flag  = (LinearLayout) view.findViewById(R.id.ll_layout_flag);
            ll_refresh = (LinearLayout) view.findViewById(R.id.ll_refresh);
            iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
            // Rotation to 540 degrees over one second, repeated endlessly (-1 is
            // ValueAnimator.INFINITE), until a download callback cancels it.
            objectAnimator = ObjectAnimator.ofFloat(iv_refresh, "rotation", 540f);
            objectAnimator.setDuration(1000);
            objectAnimator.setRepeatCount(-1);
            ll_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps spinning until downLoadPosMenu's response or failure cancels the
                    // animation.
                    objectAnimator.start();
                    downLoadPosMenu();
                }
            });
            serve_tv_return_meal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serveMenuDialog.dismiss();
                }
            });
            tv_download_menu_from_server.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Server tab: show the refresh row and server list, hide the local list, swap
                    // tab backgrounds and fetch fresh data.
                    ll_refresh.setVisibility(View.VISIBLE);
                    servemenuRecyclerView.setVisibility(View.VISIBLE);
                    rv_local_menu.setVisibility(View.GONE);
                    tv_download_menu_from_server.setBackgroundResource(R.drawable.bg_ffae2a_left);
                    tv_open_menu_from_local.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    downLoadPosMenu();
                }
            });
            tv_open_menu_from_local.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_refresh.setVisibility(View.GONE);
                    servemenuRecyclerView.setVisibility(View.GONE);
                    rv_local_menu.setVisibility(View.VISIBLE);
                    tv_open_menu_from_local.setBackgroundResource(R.drawable.bg_ffae2a_right);
                    tv_download_menu_from_server.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // Replaces mealMenuDatas with local rows; the server adapter shares this list.
                    searchAllMenu();
                    // Created here only if showAllMenuDialog has not made the shared adapter yet.
                    // Only when created here is it attached to rv_local_menu with a listener that
                    // closes this dialog.
                    if (allMenuDialogAdapter == null) {
                        allMenuDialogAdapter = new AllMenuDialogAdapter(EditMenuActivity.this,mealMenuDatas);
                        allMenuDialogAdapter.setMenuFrom(menu_from);
                        rv_local_menu.setAdapter(allMenuDialogAdapter);
                        allMenuDialogAdapter.setOnMealMenuListener(new AllMenuDialogAdapter.OnMealMenuListener() {
                            @Override
                            public void openMenu(MealMenuData mealMenuData) {
                                setData(mealMenuData.menu_json, "open");
                                serveMenuDialog.dismiss();
                            }

                            @Override
                            public void deleteMenu(MealMenuData mealMenuData) {
                                try {
                                    mealMenuDataDao.delete(mealMenuData);
                                    mealMenuDatas.clear();
                                    mealMenuDatas.addAll(mealMenuDataDao.queryForAll());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // After a delete the list is reloaded from the table, and the
                                // adapter is notified only while rows remain.
                                if (mealMenuDatas.size() != 0) {
                                    allMenuDialogAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    // menu_from is "database" at this point, set by searchAllMenu, and the adapter
                    // receives it before redrawing.
                    allMenuDialogAdapter.setMenuFrom(menu_from);
                    allMenuDialogAdapter.notifyDataSetChanged();
                }
            });
            servemenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof GridLayoutManager) {
                        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                        final int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    } else {
                        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                        final int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    }
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    //得到当拖拽的viewHolder的Position
                    int fromPosition = viewHolder.getAdapterPosition();
                    //拿到当前拖拽到的item的viewHolder
                    int toPosition = target.getAdapterPosition();
                    // The view moves first; the loop then shifts the data by adjacent swaps.
                    // Example: moving 1 to 4 swaps (1,2), (2,3), (3,4), so the item ends at 4 and
                    // items 2 to 4 move up one.
                    serveMenuDialogAdapter.notifyItemMoved(fromPosition, toPosition);


                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(mealMenuDatas, i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(mealMenuDatas, i, i - 1);
                        }
                    }

                    return true;
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // Any active drag dims the row; clearView restores full opacity.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        // 滑动时改变Item的透明度
                        viewHolder.itemView.setAlpha(0.3f);
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Runs when the drag is over, even if the row landed where it started, and
                    // then sends the whole order to the server.
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.setAlpha(1.0f);
                    serveMenuDialogAdapter.notifyDataSetChanged();
                    onServeMenuRecyclerVeiwMoved();
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }
            });
            itemTouchHelper.attachToRecyclerView(servemenuRecyclerView);
            // Built over mealMenuDatas, the same list the drag code swaps and the ids are read
            // from.
            serveMenuDialogAdapter = new ServeMenuDialogAdapter(this, mealMenuDatas);
            serveMenuDialogAdapter.setMenuFrom(menu_from);
            servemenuRecyclerView.setAdapter(serveMenuDialogAdapter);
            serveMenuDialogAdapter.setOnMealMenuListener(new ServeMenuDialogAdapter.OnMealMenuListener() {
                @Override
                public void openMenu(MealMenuData mealMenuData) {
                    // Opening a server menu only fills the editor; nothing is stored locally until
                    // the user saves.
                    setData(mealMenuData.menu_json, "open");
                    serveMenuDialog.dismiss();
                }

                @Override
                public void showMore(MealMenuData mealMenuData, View view) {
                    // Row popup anchored on the row's view, offering save as, rename and delete.
                    doPosMenuPopupwindow.showPopupWindow(view,mealMenuData);
                }

                @Override
                public void reName(MealMenuData mealMenuData) {
                    renameAndSaveAsPopupwindow.showPopupWindow(ll_layout_flag,"rename",mealMenuData);
                }
            });

            serveMenuDialog = new Dialog(this);
            serveMenuDialog.setContentView(view);
            serveMenuDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            serveMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            //得到屏幕的宽和高
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            WindowManager.LayoutParams params = serveMenuDialog.getWindow().getAttributes();
            // 99% of both screen dimensions, cast down to int. Example: 1920 by 1080 gives 1900 by
            // 1069.
            params.width = (int) (screenWidth * 0.99);
            params.height = (int) (screenHeight * 0.99);

            serveMenuDialog.getWindow().setAttributes(params);


        }
        // menu_from may have changed since the dialog was built, so it is passed to the adapter on
        // every show.
        serveMenuDialogAdapter.setMenuFrom(menu_from);
        serveMenuDialog.show();
        serveMenuDialogAdapter.notifyDataSetChanged();
    }
    /**
     * Local list dialog, built once. It shows mealMenuDatas as searchAllMenu last loaded it;
     * callers run searchAllMenu first and open this only for a non-empty list.
     */
    private void showAllMenuDialog() {
        if (allMenuDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.choose_meal_menu, null);
            menuRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            tv_return_meal = (TextView) view.findViewById(R.id.tv_return_meal);
            tv_return_meal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allMenuDialog.dismiss();
                }
            });

            menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // If this runs first, it creates the adapter that the server dialog's local tab would
            // otherwise create.
            allMenuDialogAdapter = new AllMenuDialogAdapter(this, mealMenuDatas);
            allMenuDialogAdapter.setMenuFrom(menu_from);
            menuRecyclerView.setAdapter(allMenuDialogAdapter);
            allMenuDialogAdapter.setOnMealMenuListener(new AllMenuDialogAdapter.OnMealMenuListener() {
                @Override
                public void openMenu(MealMenuData mealMenuData) {
                    // Opening loads the JSON into the editor and closes the dialog.
                    setData(mealMenuData.menu_json, "open");
                    allMenuDialog.dismiss();
                }

                @Override
                public void deleteMenu(MealMenuData mealMenuData) {
                    try {
                        // Deletes the row, then reloads the whole table instead of removing one
                        // item; with nothing left, the dialog closes.
                        mealMenuDataDao.delete(mealMenuData);
                        mealMenuDatas.clear();
                        mealMenuDatas.addAll(mealMenuDataDao.queryForAll());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (mealMenuDatas.size() == 0) {
                        allMenuDialog.dismiss();
                    } else {
                        allMenuDialogAdapter.notifyDataSetChanged();
                    }
                }
            });

            allMenuDialog = new Dialog(this);
            allMenuDialog.setContentView(view);
            allMenuDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            allMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            //得到屏幕的宽和高
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            WindowManager.LayoutParams params = allMenuDialog.getWindow().getAttributes();
            params.width = (int) (screenWidth * 0.99);
            params.height = (int) (screenHeight * 0.99);

            allMenuDialog.getWindow().setAttributes(params);

        }
        allMenuDialogAdapter.setMenuFrom(menu_from);
        allMenuDialog.show();
        allMenuDialogAdapter.notifyDataSetChanged();
    }

    // Collects the editor fields into editMenuBean, stores it in the local database,
    // then writes it to a file ("saveToLocal") or publishes/uploads it.
    private void dealData(String type) {

        // The five lists are reused across calls and editMenuBean points at them; clearing keeps
        // one save from appending to the previous one's rows.
        menuBean1ArrayList.clear();
        menuBean2ArrayList.clear();
        menuType2BeanArrayList.clear();
        menuType3NomalBeanArrayList.clear();
        menuType3HotBeanArrayList.clear();

        // currentType and the three size labels are saved as text; setData reads the same keys
        // back.
        editMenuBean.currentType = currentType;
        editMenuBean.text_size = tv_textsize1.getText().toString().trim();
        editMenuBean.text_size1 = tv_textsize2.getText().toString().trim();
        editMenuBean.text_size2 = tv_textsize3.getText().toString().trim();
        // Trimmed name; whitespace only becomes "" and is rejected below.
        editMenuBean.menu_name = et_menu_name.getText().toString().trim();
        editMenuBean.menuTitle = ev_title.getText().toString().trim();
        editMenuBean.menuTitle1 = ev_title_1.getText().toString().trim();
        editMenuBean.menuTitle2 = ev_title_2.getText().toString().trim();
        editMenuBean.other = et_other.getText().toString().trim();
        editMenuBean.other1 = et_other1.getText().toString().trim();
        editMenuBean.other2 = et_other2.getText().toString().trim();

        editMenuBean.menutype2Title = ev_type_2_title.getText().toString().trim();
        editMenuBean.type2Other = et_type_2_other.getText().toString().trim();
        editMenuBean.menutype3Title = ev_type_3_title.getText().toString().trim();
        editMenuBean.type3Other = et_type_3_other.getText().toString().trim();

        // Every save, export included, stamps the current time in MM-dd HH:mm form, which setData
        // later shows as the last publish time.
        editMenuBean.last_publish_time = CommonUtils.getCurrentTime("MM-dd HH:mm");

        // Type 1 rows are read in the order 1 to 5 then 17 to 21, with boxes 1 to 10, the same
        // order setData writes back. Changing one side alone would shift rows on reload.
        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__1.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__1.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__1.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_1.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__2.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__2.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__2.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_2.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__3.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__3.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__3.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_3.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__4.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__4.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__4.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_4.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__5.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__5.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__5.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_5.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__17.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__17.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__17.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_6.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__18.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__18.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__18.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_7.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__19.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__19.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__19.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_8.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__20.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__20.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__20.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_9.isChecked();
        menuBean1ArrayList.add(menuBean1);

        menuBean1 = new MenuBean1();
        menuBean1.goods_name = et_goods_name__21.getText().toString().trim();
        menuBean1.goods_status = et_goods_type__21.getText().toString().trim();
        menuBean1.goods_price = et_goods_price__21.getText().toString().trim();
        menuBean1.isCheck = cb_type_1_10.isChecked();
        menuBean1ArrayList.add(menuBean1);


        // MenuBean2 rows read fields 6 to 16 with boxes 11 to 21; the plain price becomes
        // goods_price1 and the meal price goods_price2.
        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__6.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__6.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__6.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__6.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_11.isChecked();
        menuBean2ArrayList.add(menuBean2);

        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__7.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__7.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__7.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__7.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_12.isChecked();
        menuBean2ArrayList.add(menuBean2);

        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__8.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__8.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__8.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__8.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_13.isChecked();
        menuBean2ArrayList.add(menuBean2);

        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__9.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__9.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__9.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__9.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_14.isChecked();
        menuBean2ArrayList.add(menuBean2);

        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__10.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__10.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__10.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__10.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_15.isChecked();
        menuBean2ArrayList.add(menuBean2);

        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__11.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__11.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__11.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__11.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_16.isChecked();
        menuBean2ArrayList.add(menuBean2);

        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__12.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__12.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__12.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__12.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_17.isChecked();
        menuBean2ArrayList.add(menuBean2);

        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__13.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__13.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__13.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__13.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_18.isChecked();
        menuBean2ArrayList.add(menuBean2);


        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__14.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__14.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__14.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__14.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_19.isChecked();
        menuBean2ArrayList.add(menuBean2);


        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__15.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__15.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__15.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__15.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_20.isChecked();
        menuBean2ArrayList.add(menuBean2);

        menuBean2 = new MenuBean2();
        menuBean2.goods_name = et_goods_name__16.getText().toString().trim();
        menuBean2.goods_status = et_goods_type__16.getText().toString().trim();
        menuBean2.goods_price1 = et_goods_price__16.getText().toString().trim();
        menuBean2.goods_price2 = et_goods_meal_price__16.getText().toString().trim();
        menuBean2.isCheck = cb_type_1_21.isChecked();
        menuBean2ArrayList.add(menuBean2);

        // Five MenuType2Bean entries are built, one per type 2 row in order 1 to 5; their text is
        // not trimmed.
        menuType2Bean = new MenuType2Bean();
        menuType2Bean.isCheck = cb_type_2_1.isChecked();
        menuType2Bean.goods_menu_name = et_type_2_menu_name_1.getText().toString();
        menuType2Bean.goods_meal_name = et_type_2_meal_name_1.getText().toString();
        menuType2Bean.goods_explain = et_type_2_meal_explain_1.getText().toString();
        menuType2Bean.goods_price = et_type_2_meal_price_1.getText().toString();
        menuType2BeanArrayList.add(menuType2Bean);

        menuType2Bean = new MenuType2Bean();
        menuType2Bean.isCheck = cb_type_2_2.isChecked();
        menuType2Bean.goods_menu_name = et_type_2_menu_name_2.getText().toString();
        menuType2Bean.goods_meal_name = et_type_2_meal_name_2.getText().toString();
        menuType2Bean.goods_explain = et_type_2_meal_explain_2.getText().toString();
        menuType2Bean.goods_price = et_type_2_meal_price_2.getText().toString();
        menuType2BeanArrayList.add(menuType2Bean);

        menuType2Bean = new MenuType2Bean();
        menuType2Bean.isCheck = cb_type_2_3.isChecked();
        menuType2Bean.goods_menu_name = et_type_2_menu_name_3.getText().toString();
        menuType2Bean.goods_meal_name = et_type_2_meal_name_3.getText().toString();
        menuType2Bean.goods_explain = et_type_2_meal_explain_3.getText().toString();
        menuType2Bean.goods_price = et_type_2_meal_price_3.getText().toString();
        menuType2BeanArrayList.add(menuType2Bean);

        menuType2Bean = new MenuType2Bean();
        menuType2Bean.isCheck = cb_type_2_1.isChecked();
        menuType2Bean.goods_menu_name = et_type_2_menu_name_4.getText().toString();
        menuType2Bean.goods_meal_name = et_type_2_meal_name_4.getText().toString();
        menuType2Bean.goods_explain = et_type_2_meal_explain_4.getText().toString();
        menuType2Bean.goods_price = et_type_2_meal_price_4.getText().toString();
        menuType2BeanArrayList.add(menuType2Bean);

        menuType2Bean = new MenuType2Bean();
        menuType2Bean.isCheck = cb_type_2_1.isChecked();
        menuType2Bean.goods_menu_name = et_type_2_menu_name_5.getText().toString();
        menuType2Bean.goods_meal_name = et_type_2_meal_name_5.getText().toString();
        menuType2Bean.goods_explain = et_type_2_meal_explain_5.getText().toString();
        menuType2Bean.goods_price = et_type_2_meal_price_5.getText().toString();
        menuType2BeanArrayList.add(menuType2Bean);

        // Twenty plain rows, each one box and one combined name-and-price text.
        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_1.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_1.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_2.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_2.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_3.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_3.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_4.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_4.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_5.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_5.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_6.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_6.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_7.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_7.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_8.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_8.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_9.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_9.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_10.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_10.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_11.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_11.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_12.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_12.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_13.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_13.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_14.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_14.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_15.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_15.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_16.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_16.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_17.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_17.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_18.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_18.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_19.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_19.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);

        menuType3NomalBean = new MenuType3NomalBean();
        menuType3NomalBean.isCheck = cb_type_3_20.isChecked();
        menuType3NomalBean.goods_name_and_price = et_type_3_meal_name_20.getText().toString().trim();
        menuType3NomalBeanArrayList.add(menuType3NomalBean);


        // Twenty hot rows, each one box plus name, hot price and cool price.
        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_1.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_1.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_1.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_1.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_2.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_2.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_2.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_2.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_3.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_3.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_3.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_3.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_4.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_4.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_4.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_4.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_5.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_5.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_5.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_5.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_6.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_6.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_6.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_6.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_7.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_7.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_7.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_7.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_8.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_8.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_8.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_8.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);


        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_9.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_9.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_9.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_9.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_10.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_10.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_10.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_10.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);


        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_11.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_11.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_11.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_11.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);


        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_12.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_12.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_12.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_12.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_13.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_13.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_13.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_13.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_14.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_14.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_14.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_14.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_15.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_15.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_15.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_15.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);


        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_16.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_16.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_16.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_16.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);


        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_17.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_17.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_17.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_17.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_18.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_18.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_18.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_18.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_19.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_19.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_19.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_19.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        menuType3HotBean = new MenuType3HotBean();
        menuType3HotBean.isCheck = cb_type_3_hot_20.isChecked();
        menuType3HotBean.goods_name = et_type_3_meal_name_hot_20.getText().toString().trim();
        menuType3HotBean.goods_hot_price = et_type_3_hot_price_20.getText().toString().trim();
        menuType3HotBean.goods_cool_price = et_type_3_cool_price_20.getText().toString().trim();
        menuType3HotBeanArrayList.add(menuType3HotBean);

        // All three layouts are saved every time, whichever tab is showing; currentType only
        // records which one to display.
        editMenuBean.meanBean1s = menuBean1ArrayList;
        editMenuBean.menuBean2s = menuBean2ArrayList;
        editMenuBean.menuType2Beans = menuType2BeanArrayList;
        editMenuBean.menuType3NomalBeans = menuType3NomalBeanArrayList;
        editMenuBean.menuType3HotBeans = menuType3HotBeanArrayList;

        // Serialised before the name check; the string is dropped if the check fails.
        String s = gson.toJson(editMenuBean);
        if(editMenuBean.menu_name == null||"".equals(editMenuBean.menu_name)){
            setmToast("請填寫餐牌名稱", R.drawable.pre_step);
            return;
        }
        try {
            // menu_name is the key: an existing row with that name gets its JSON replaced,
            // otherwise a new row is created. Example: saving "Lunch" twice leaves one row.
            MealMenuData mealMenuData = mealMenuDataDao.queryBuilder().where().eq("menu_name", editMenuBean.menu_name).queryForFirst();
            if(mealMenuData == null){
                mealMenuData = new MealMenuData();
                mealMenuData.menu_name = editMenuBean.menu_name;
                mealMenuData.menu_json = s;
                mealMenuDataDao.create(mealMenuData);
            }else{
                mealMenuData.menu_json = s;
                mealMenuDataDao.update(mealMenuData);
            }
            // Export skips the save toast, since writeTxt shows its own.
            if(!"saveToLocal".equals(type)){
                setmToast("保存成功", R.drawable.icon_pay_success);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Publish only: update the label, then send the same JSON to the terminal over TCP.
        if("".equals(type)) {
            tv_last_publish_time.setText("最後發佈時間：" + editMenuBean.last_publish_time);
            setmToast("發佈成功", R.drawable.icon_pay_success);
            tv_last_publish_time.setText("最後發佈時間：" + CommonUtils.getCurrentTime("MM-dd HH:mm"));
            // sendJsonToServe shows its own toast when no terminal is connected.
            sendJsonToServe(s);
        }

        if("saveToLocal".equals(type)) {
            // The file name is the menu name plus .txt; "Lunch" becomes Lunch.txt in the export
            // folder.
            writeTxt(s,editMenuBean.menu_name+".txt");
        }else{
            // Uploads only when a network is available, and asks for no refresh of the server
            // list.
            if(CommonUtils.isNetworkConnected(this)){
                InsertPosMenu.InserPosMenuRequest request = new InsertPosMenu.InserPosMenuRequest();
                request.enter_userid = userId;
                request.last_save_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                request.last_save_ipaddress = localIp;
                request.menu_json = s;
                request.menu_name = editMenuBean.menu_name;
                request.stores_id = CommonFileds.currentStore.stores_id+"";
                request.userid = userId;
                insertPosMenu(request,false);
            }
        }
    }
    /**
     * Message what=2 asks for a reconnect. It is skipped once isFinish is set, so a drop caused by
     * leaving the screen does not reconnect.
     */
    // Message 2 triggers a reconnect unless the activity is finishing
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: //斷線後重新連接
                    // isFinish is checked when the message is handled, two seconds after it was
                    // queued, so a back press in between cancels the retry.
                    if (!isFinish) {
                        reConncet();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //從服務器下載餐牌列表
    public void downLoadPosMenu() {
        // Asks the server for this store's menus. Retrofit runs both callbacks on the main thread
        // on Android, so they can touch views.
        DownLoadPosMenu.DownLoadPosMenuRequest request = new DownLoadPosMenu.DownLoadPosMenuRequest();
        request.stores_id = "" + CommonFileds.currentStore.stores_id;
        request.userid = userId;

        mAPIService.downLoadPostMenu(sessionId, request).enqueue(new Callback<DownLoadPosMenu.DownLoadPosResponse>() {
            @Override
            public void onResponse(Call<DownLoadPosMenu.DownLoadPosResponse> call, Response<DownLoadPosMenu.DownLoadPosResponse> response) {
                DownLoadPosMenu.DownLoadPosResponse res = response.body();
                // Status 1 means success here. Any other status, or an empty body, shows the
                // server's msg or a generic failure text.
                if (res != null && res.status == 1) {
                    downLoadAllMenu(res.list);
                } else {
                    setmToast(res != null ? res.msg : "请求失败", R.drawable.pre_step);
                }
                try {
                    // objectAnimator is null until the server dialog exists, so the cancel is
                    // wrapped to ignore that case.
                    objectAnimator.cancel();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<DownLoadPosMenu.DownLoadPosResponse> call, Throwable t) {
                setmToast("请求失败", R.drawable.pre_step);
                try {
                    objectAnimator.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Replaces mealMenuDatas with the server list and sets menu_from to "sever". The rows carry
     * server ids and save dates but are not written to the local table. An empty or null list
     * shows a toast instead of the dialog.
     */
    private void downLoadAllMenu(ArrayList<DownLoadPosMenu.PosMenuItem> list) {
        menu_from = "sever";
        mealMenuDatas.clear();
        if (list != null && list.size() > 0) {
            for (DownLoadPosMenu.PosMenuItem item : list) {
                MealMenuData mlt = new MealMenuData();
                mlt.id = item.id;
                mlt.menu_name = item.menu_name;
                mlt.menu_json = item.menu_json;
                mlt.last_save_date = item.last_save_date;
                mealMenuDatas.add(mlt);
            }
        }
        if (mealMenuDatas != null && mealMenuDatas.size() > 0) {
            // Opens or re-shows the server dialog after every successful list download, including
            // those triggered by rename, delete, reorder and save-as.
            showServeMenuDialog();
        } else {
            setmToast("沒有找到可用的餐牌", R.drawable.pre_step);
        }
    }


    //提交餐牌操作，成功後重新下載列表
    public void doPosMenu(DoPosMenu.DoPosMenuRequest request) {

        // Sends the request built by the caller: rename uses type 1, delete type 2, reorder type
        // 3. On status 1 the list is downloaded again so the dialog shows the result; failures are
        // silent.
        mAPIService.doPosMenu(sessionId, request).enqueue(new Callback<DoPosMenu.DoPosMenuResponse>() {
            @Override
            public void onResponse(Call<DoPosMenu.DoPosMenuResponse> call, Response<DoPosMenu.DoPosMenuResponse> response) {
                if (response != null && response.body() != null && response.body().status == 1) {
                    downLoadPosMenu();//下载菜单
                }

            }

            @Override
            public void onFailure(Call<DoPosMenu.DoPosMenuResponse> call, Throwable t) {
            }
        });
    }

    //保存餐牌
    public void insertPosMenu(InsertPosMenu.InserPosMenuRequest request, final boolean isNeedRefreshMeanFromServe) {
        // Stores a menu on the server. Only save-as passes true; saves from dealData pass false
        // and leave the dialog list untouched. Failures and other statuses are silent.
        mAPIService.insertPostMenu(sessionId, request).enqueue(new Callback<InsertPosMenu.InsertPosMenuResponse>() {
            @Override
            public void onResponse(Call<InsertPosMenu.InsertPosMenuResponse> call, Response<InsertPosMenu.InsertPosMenuResponse> response) {
                if (response != null && response.body() != null && response.body().status == 1) {
                    if (isNeedRefreshMeanFromServe) { //如果是從服務器下載來的，則存成功后，再次下載列表
                        downLoadPosMenu();//下载菜单
                    }
                }
            }

            @Override
            public void onFailure(Call<InsertPosMenu.InsertPosMenuResponse> call, Throwable t) {
            }
        });
    }

    //導出文件到本地
    public void writeTxt(String msg, String fileName) {

        // Exports to a posmenu folder under external storage, replacing any file with the same
        // name.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posmenu";
        File file1 = new File(filePath);
        if (!file1.exists()) {
            // mkdir creates only this one folder; the storage root must already exist.
            file1.mkdir();
        }
        File saveFile = new File(filePath, fileName);
        if (saveFile.exists()) {
            // Deleted first so the new file starts empty.
            saveFile.delete();
        }
        try {
            FileOutputStream outStream = new FileOutputStream(saveFile);
            // getBytes() uses the platform default charset, UTF-8 on Android, which readText
            // expects.
            outStream.write(msg.getBytes());
            outStream.close();
            // The toast names the folder, not the file.
            setmToast("導出文件夾為" + filePath, R.drawable.icon_pay_success);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: no client, not connected, or send. Toasts go through runOnUiThread so
     * callers on other threads can use it; the send result is ignored.
     */
    private void sendJsonToServe(String msg) {
        if (mNettyTcpClient == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setmToast("沒有創建連接", R.drawable.pre_step);
                }
            });

            return;
        }
        if (!mNettyTcpClient.getConnectStatus()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setmToast("未連接,請先連接", R.drawable.pre_step);
                }
            });

        } else {
            // The same path carries both published menu JSON and the downLoadIP request.
            mNettyTcpClient.sendMsgToServer(msg, new MessageStateListener() {
                @Override
                public void isSendSuccss(boolean isSuccess) {

                }
            });
        }
    }

    /**
     * Back sets isFinish before disconnecting, so the reconnect queued by the resulting status
     * change is dropped. super.onKeyDown then handles back as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //监控返回键
                isFinish = true;
                if (mNettyTcpClient != null) {
                    mNettyTcpClient.disconnect();

                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMessageResponseClient(final String msg, int index) {
        if (msg.contains("I got it")) return;
        // setData touches views, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData(msg, "download");
            }
        });

    }

    @Override
    public void onClientStatusConnectChanged(final int statusCode, int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any status other than 1 counts as lost: the button offers a retry, and message 2
                // is queued for later.
                if (statusCode == 1) {
                    tv_ip_sure.setText("連接成功");
                    tv_ip_sure.setBackgroundResource(R.drawable.bg_green_tcp_status);

                } else {
                    tv_ip_sure.setText("重新連接");
                    tv_ip_sure.setBackgroundResource(R.drawable.bg_red_tcp_status);
                    Message message = Message.obtain();
                    message.what = 2;
                    // 2000 ms delay. If the retry reports another status other than 1, another
                    // message is queued.
                    mHandler.sendMessageDelayed(message, 2000);
                }
            }
        });
    }


    /**
     * Required by NettyClientListener; nothing on this screen uses it.
     */
    @Override
    public void onClientConnectStatusFlag(int flag, String ip) {

    }


    /**
     * Same check as connect: does nothing without a client, and starts no new connect while one is
     * up.
     */
    private void reConncet() {
        if (mNettyTcpClient == null) return;
        if (!mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.connect(); //连接服务器
        }
    }
}
