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

/**
 * Screen for editing a menu in one of three layouts. It also receives String messages as a
 * NettyClientListener and handles every click through the single View.OnClickListener callback, so
 * new clickable views must be routed there.
 */
public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {
    private Context context;
    String filePath;

    private ImageView iv_refresh;
    private LinearLayout ll_refresh;

    private MToast mToast;

    /**
     * Root views of the three layouts. Each group of fields below is named after the layout it
     * belongs to: type_1 for the first layout, type_2 for the second and type_3 for the third.
     */
    private View include_type_1;
    private View include_type_2;
    private View include_type_3;

    private EditText et_menu_name;//菜单名称

    private AlertDialog.Builder downloadbuilder;
    private DoPosMenuPopupwindow doPosMenuPopupwindow;
    private EditFilePopupWindow editFilePopupWindow;
    private RecyclerView ipRecyclerView;

    private Dialog allIpDialog;
    private AllIpDialogAdapter allIpDialogAdapter;
    private Dialog allMenuDialog;
    private AllMenuDialogAdapter allMenuDialogAdapter;

    private String currentType;

    /**
     * Public constant that other classes can refer to. Changing the literal changes the value
     * every comparison against it sees.
     */
    public final static String SAVE_MENU = "save_menu";

    /**
     * First layout row fields, numbered from 1 and not 0. Checkbox n lines up with
     * et_goods_name__n, et_goods_price__n and et_goods_type__n, so adding or removing a row means
     * touching every one of these groups.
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
     */
    private EditText ev_title;
    private DeleteLineEditText ev_title_1;
    private DeleteLineEditText ev_title_2;

    private DeleteLineEditText et_goods_name__1;
    private DeleteLineEditText et_goods_name__2;
    private DeleteLineEditText et_goods_name__3;
    private DeleteLineEditText et_goods_name__4;
    private DeleteLineEditText et_goods_name__5;
    private DeleteLineEditText et_goods_name__6;
    private DeleteLineEditText et_goods_name__7;
    private DeleteLineEditText et_goods_name__8;
    private DeleteLineEditText et_goods_name__9;
    private DeleteLineEditText et_goods_name__10;
    private DeleteLineEditText et_goods_name__11;
    private DeleteLineEditText et_goods_name__12;
    private DeleteLineEditText et_goods_name__13;
    private DeleteLineEditText et_goods_name__14;
    private DeleteLineEditText et_goods_name__15;
    private DeleteLineEditText et_goods_name__16;
    private DeleteLineEditText et_goods_name__17;
    private DeleteLineEditText et_goods_name__18;
    private DeleteLineEditText et_goods_name__19;
    private DeleteLineEditText et_goods_name__20;
    private DeleteLineEditText et_goods_name__21;

    private DeleteLineEditText et_goods_price__1;
    private DeleteLineEditText et_goods_price__2;
    private DeleteLineEditText et_goods_price__3;
    private DeleteLineEditText et_goods_price__4;
    private DeleteLineEditText et_goods_price__5;
    private DeleteLineEditText et_goods_price__6;
    private DeleteLineEditText et_goods_price__7;
    private DeleteLineEditText et_goods_price__8;
    private DeleteLineEditText et_goods_price__9;
    private DeleteLineEditText et_goods_price__10;
    private DeleteLineEditText et_goods_price__11;
    private DeleteLineEditText et_goods_price__12;
    private DeleteLineEditText et_goods_price__13;
    private DeleteLineEditText et_goods_price__14;
    private DeleteLineEditText et_goods_price__15;
    private DeleteLineEditText et_goods_price__16;
    private DeleteLineEditText et_goods_price__17;
    private DeleteLineEditText et_goods_price__18;
    private DeleteLineEditText et_goods_price__19;
    private DeleteLineEditText et_goods_price__20;
    private DeleteLineEditText et_goods_price__21;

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
     * Meal price fields exist only for rows 6 to 16, unlike the other goods columns, which run
     * from 1 to 21. Code that walks all 21 rows must skip meal price for rows 1 to 5 and 17 to 21
     * instead of assuming a field exists.
     */
    private DeleteLineEditText et_goods_meal_price__6;
    private DeleteLineEditText et_goods_meal_price__7;
    private DeleteLineEditText et_goods_meal_price__8;
    private DeleteLineEditText et_goods_meal_price__9;
    private DeleteLineEditText et_goods_meal_price__10;
    private DeleteLineEditText et_goods_meal_price__11;
    private DeleteLineEditText et_goods_meal_price__12;
    private DeleteLineEditText et_goods_meal_price__13;
    private DeleteLineEditText et_goods_meal_price__14;
    private DeleteLineEditText et_goods_meal_price__15;
    private DeleteLineEditText et_goods_meal_price__16;

    private DeleteLineEditText et_other;
    private DeleteLineEditText et_other1;
    private DeleteLineEditText et_other2;


    /**
     * Second layout has five rows, numbered 1 to 5. Checkbox n pairs with the menu name, meal
     * price, meal name and meal explain fields of the same number.
     */
    private CheckBox cb_type_2_1;
    private CheckBox cb_type_2_2;
    private CheckBox cb_type_2_3;
    private CheckBox cb_type_2_4;
    private CheckBox cb_type_2_5;
    private DeleteLineEditText ev_type_2_title;

    private DeleteLineEditText et_type_2_menu_name_1;
    private DeleteLineEditText et_type_2_menu_name_2;
    private DeleteLineEditText et_type_2_menu_name_3;
    private DeleteLineEditText et_type_2_menu_name_4;
    private DeleteLineEditText et_type_2_menu_name_5;
    private DeleteLineEditText et_type_2_meal_price_1;
    private DeleteLineEditText et_type_2_meal_price_2;
    private DeleteLineEditText et_type_2_meal_price_3;
    private DeleteLineEditText et_type_2_meal_price_4;
    private DeleteLineEditText et_type_2_meal_price_5;
    private DeleteLineEditText et_type_2_meal_name_1;
    private DeleteLineEditText et_type_2_meal_name_2;
    private DeleteLineEditText et_type_2_meal_name_3;
    private DeleteLineEditText et_type_2_meal_name_4;
    private DeleteLineEditText et_type_2_meal_name_5;
    private DeleteLineEditText et_type_2_meal_explain_1;
    private DeleteLineEditText et_type_2_meal_explain_2;
    private DeleteLineEditText et_type_2_meal_explain_3;
    private DeleteLineEditText et_type_2_meal_explain_4;
    private DeleteLineEditText et_type_2_meal_explain_5;

    private DeleteLineEditText et_type_2_other;  //另外说明内容


    //第三种布局
    private DeleteLineEditText ev_type_3_title;

    private DeleteLineEditText et_type_3_other;

    /**
     * Third layout has 20 rows per section, one fewer than the first layout's 21. Index ranges
     * cannot be shared between the two layouts.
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
     * Cool prices are numbered 1 to 20 like the hot prices, so each row number has one hot and one
     * cool price field.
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

    private LinearLayout ll_layout_flag;
    private LinearLayout ll_main;

    private String localIp;
    private String last_publish_time;

    /**
     * Static and not final, so every instance of this activity shares one value, and it stays set
     * after the activity is destroyed and recreated. Any write affects later screens too.
     */
    public static int clientIndex = 10;

    private DataBaseHelper dataBaseHelper;

    private APIService mAPIService;
}
