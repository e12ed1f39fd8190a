package com.jalridor.pos.managermachine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.managermachine.view.DeleteLineEditText;
import netclient.listener.NettyClientListener;

/*
 * View setup: binds widgets from the layout and attaches the checkbox listeners
 * that toggle the strike-through lines on menu item fields.
 */
public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {

    /**
     * Read by every strike-through listener at the moment a box is checked, not when the listener
     * is attached. It must be non-null before any box is first checked, because it is handed to
     * setDeleteLineWidth on every check.
     */
    private Context context;

    /**
     * Type 1 rows, 21 boxes. Box n does not always strike row n. Boxes 1 to 5 strike rows 1 to 5.
     * Boxes 6 to 10 strike rows 17 to 21. Boxes 11 to 21 strike rows 6 to 16. Every row from 1 to
     * 21 is reached by exactly one box.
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
     * Type 2 rows, 5 boxes. Box n strikes the four row-n fields: menu name, meal name, meal
     * explain and meal price.
     */
    private CheckBox cb_type_2_1;
    private CheckBox cb_type_2_2;
    private CheckBox cb_type_2_3;
    private CheckBox cb_type_2_4;
    private CheckBox cb_type_2_5;

    /**
     * Type 3 rows, 20 boxes. Box n strikes only et_type_3_meal_name_n, so each row has a single
     * field to toggle.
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
     * Type 3 hot rows, 20 boxes. Box n strikes three fields: the hot-row name, the hot price and
     * the cool price. None of them is shared with the cb_type_3_n boxes, so checking a box in one
     * group never changes a field in the other.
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
     * Name fields for type 1 rows 1 to 21. Rows 17 to 21 belong to boxes 6 to 10, not to boxes 17
     * to 21.
     */
    private DeleteLineEditText et_goods_name__1, et_goods_name__2, et_goods_name__3, et_goods_name__4, et_goods_name__5, et_goods_name__6,
            et_goods_name__7, et_goods_name__8, et_goods_name__9, et_goods_name__10, et_goods_name__11, et_goods_name__12, et_goods_name__13,
            et_goods_name__14, et_goods_name__15, et_goods_name__16, et_goods_name__17, et_goods_name__18, et_goods_name__19,
            et_goods_name__20,et_goods_name__21;
    /**
     * Each type 1 row's price field is toggled together with that row's name field, by the same
     * box.
     */
    private DeleteLineEditText et_goods_price__1, et_goods_price__10, et_goods_price__11, et_goods_price__12;


    /**
     * Only rows 6 to 16 have a meal-price field. These are the rows reached by boxes 11 to 21,
     * which is why only those eleven listeners touch a third field.
     */
    private DeleteLineEditText et_goods_meal_price__6, et_goods_meal_price__7,
        et_goods_meal_price__8, et_goods_meal_price__9, et_goods_meal_price__10, et_goods_meal_price__11,
        et_goods_meal_price__12, et_goods_meal_price__13, et_goods_meal_price__14, et_goods_meal_price__15,
        et_goods_meal_price__16;

    /**
     * Kept as a String, not a number. initView sets it to "1".
     */
    private String currentType;

    /**
     * Binds every widget from the content view and wires the click and check listeners. It must
     * run after the content view is set. Otherwise findViewById returns null and the first
     * setOnClickListener call throws NullPointerException. Each cast assumes the layout declares
     * that id with that view type; a mismatch throws ClassCastException at this point. Listeners
     * registered with this all arrive in this activity's onClick(View), which has to tell them
     * apart by the view passed in.
     */
    private void initView() {
        // Bound with no listener, so it only serves as a handle on the root layout.
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // The three text-size labels are display-only. Only the sub and add views next to each one
        // receive taps.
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

        // This is the default selection every time initView runs. Nothing in this method shows or
        // hides include_type_1 to include_type_3. So which section is visible at first comes from
        // the layout, and it has to agree with this value.
        currentType = "1";

        // The file, import and export labels all route their taps to this activity.
        tv_file = (TextView) findViewById(R.id.tv_file);
        tv_file.setOnClickListener(this);
        tv_import = (TextView) findViewById(R.id.tv_import);
        tv_import.setOnClickListener(this);
        tv_export = (TextView) findViewById(R.id.tv_export);
        tv_export.setOnClickListener(this);
        // Display-only; no listener is attached, unlike the labels around it.
        tv_last_publish_time = (TextView) findViewById(R.id.tv_last_publish_time);
        tv_new_menu = (TextView) findViewById(R.id.tv_new_menu);
        tv_choose_type_1 = (TextView) findViewById(R.id.tv_choose_type_1);
        tv_choose_type_2 = (TextView) findViewById(R.id.tv_choose_type_2);
        tv_choose_type_3 = (TextView) findViewById(R.id.tv_choose_type_3);
        // Bound as plain View, so only generic View operations are available on the three type
        // sections through these fields.
        include_type_1 = (View) findViewById(R.id.include_type_1);
        include_type_2 = (View) findViewById(R.id.include_type_2);
        include_type_3 = (View) findViewById(R.id.include_type_3);
        // Listeners are attached only after all four views are bound. Attaching one before its
        // findViewById would hit a null field.
        tv_new_menu.setOnClickListener(this);
        tv_choose_type_1.setOnClickListener(this);
        tv_choose_type_2.setOnClickListener(this);
        tv_choose_type_3.setOnClickListener(this);

        // A plain EditText, not a DeleteLineEditText, so the menu name cannot carry a
        // strike-through line.
        et_menu_name = (EditText) findViewById(R.id.et_menu_name);
        // tv_ip and tv_ip_sure both take taps, so the IP label itself is clickable as well as its
        // confirm view.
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
        tv_ip.setOnClickListener(this);


        // The check listeners below are attached before the DeleteLineEditText fields they touch
        // are assigned, further down. This works because each listener reads the fields when it
        // fires, not when it is created. Setting a box's checked state from code before those
        // findViewById lines run would reach null fields. setOnCheckedChangeListener does not fire
        // for the state a box already has, so a box checked in the layout shows no line until it
        // is toggled.
        cb_type_1_1 = (CheckBox) findViewById(R.id.cb_type_1_1);
        // Box 1 strikes row 1 (name and price). Checking sets colour, flag and width on both
        // fields. Unchecking only clears the flag, so colour and width stay as last set, and the
        // next check applies the same values again. The line is a drawing flag only: the typed
        // text is left unchanged, and this method keeps no other record of which rows are struck.
        cb_type_1_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // "#ff0000" has no alpha digits, so parseColor returns opaque red. It is
                    // parsed again on every check rather than held in a constant.
                    et_goods_name__1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_name__1.setShowDeleteLine(true);
                    // Width 6 is passed together with context. This is where a null context would
                    // reach the field.
                    et_goods_name__1.setDeleteLineWidth(context, 6);

                    et_goods_price__1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_price__1.setShowDeleteLine(true);
                    et_goods_price__1.setDeleteLineWidth(context, 6);
                } else {
                    // Colour and width are not reset here. Only the flag changes.
                    et_goods_name__1.setShowDeleteLine(false);
                    et_goods_price__1.setShowDeleteLine(false);
                }
                // Called in both branches so the field is redrawn right away with the new flag.
                // Without it, the line would appear or disappear only on the field's next redraw.
                et_goods_name__1.invalidate();
                et_goods_price__1.invalidate();
            }
        });
        // Box 2 strikes row 2. Boxes 1 to 5 keep box number equal to row number.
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
        // Box 5 strikes row 5, the last box whose number matches its row.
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
        // Box 6 jumps to row 17, not row 6. The offset is +11: box 6 gives row 17, and box 10
        // gives row 21. Renumbering either the boxes or the rows breaks this pairing silently.
        cb_type_1_6 = (CheckBox) findViewById(R.id.cb_type_1_6);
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
        // Box 7 strikes row 18 (7 + 11).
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
        // Box 8 strikes row 19 (8 + 11).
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
        // Box 9 strikes row 20 (9 + 11).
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
        // Box 10 strikes row 21 (10 + 11), the last row of the +11 run.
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
        // Box 11 goes back to row 6. The offset is now -5: box 11 gives row 6, and box 21 gives
        // row 16. From here on each listener also strikes the row's meal-price field.
        cb_type_1_11 = (CheckBox) findViewById(R.id.cb_type_1_11);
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

                    // The third field gets the same red colour and width 6 as name and price, so
                    // all three lines in a row match.
                    et_goods_meal_price__6.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_goods_meal_price__6.setShowDeleteLine(true);
                    et_goods_meal_price__6.setDeleteLineWidth(context, 6);
                } else {
                    et_goods_name__6.setShowDeleteLine(false);
                    et_goods_price__6.setShowDeleteLine(false);
                    // All three flags are cleared together, so a row is never left partly struck
                    // by this box.
                    et_goods_meal_price__6.setShowDeleteLine(false);
                }
                // Each of the three fields is invalidated separately, because each one draws its
                // own line.
                et_goods_name__6.invalidate();
                et_goods_price__6.invalidate();
                et_goods_meal_price__6.invalidate();
            }
        });
        // Box 12 strikes row 7 (12 - 5) with name, price and meal price.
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
        // Box 13 strikes row 8 (13 - 5).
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
        // Box 14 strikes row 9 (14 - 5).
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
        // Box 15 strikes row 10 (15 - 5).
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
        // Box 16 strikes row 11 (16 - 5).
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
        // Box 17 strikes row 12 (17 - 5).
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
        // Box 18 strikes row 13 (18 - 5).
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
        // Box 19 strikes row 14 (19 - 5).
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
        // Box 20 strikes row 15 (20 - 5).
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
        // Box 21 strikes row 16 (21 - 5), the last type 1 box and the last row with a meal-price
        // field.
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
        // These assignments come after the listeners above. That is safe only because those
        // listeners read the fields when a box changes, not when they are built.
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
        // The type fields are DeleteLineEditText too, but no box toggles them, so they never get a
        // strike-through line here.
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
        // Bound in the order 1 to 5, 17 to 21, 6 to 16. This is the same order in which boxes 1 to
        // 21 reach the rows, which makes it easier to check the pairing against the listeners
        // above.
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

        // Only rows 6 to 16 are bound. These are the only meal-price fields any listener touches.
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

        // ev_title is a plain EditText and cannot show a strike-through. ev_title_1, ev_title_2
        // and the three et_other fields are DeleteLineEditText, but no box toggles them.
        ev_title = (EditText) findViewById(R.id.ev_title);
        ev_title_1 = (DeleteLineEditText) findViewById(R.id.ev_title_1);
        ev_title_2 = (DeleteLineEditText) findViewById(R.id.ev_title_2);
        et_other = (DeleteLineEditText) findViewById(R.id.et_other);
        et_other1 = (DeleteLineEditText) findViewById(R.id.et_other1);
        et_other2 = (DeleteLineEditText) findViewById(R.id.et_other2);

        // The type 2 title and other fields have no box, so their line flag is never set by this
        // method.
        ev_type_2_title = (DeleteLineEditText) findViewById(R.id.ev_type_2_title);
        et_type_2_other = (DeleteLineEditText) findViewById(R.id.et_type_2_other);


        // Type 2 box n strikes the four fields of row n. Unlike type 1, box number and row number
        // always match here.
        cb_type_2_1 = (CheckBox) findViewById(R.id.cb_type_2_1);
        cb_type_2_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // All four fields receive the same red colour and width 6 when the box is
                    // checked.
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
                    // Unchecking clears all four flags but leaves each field's colour and width as
                    // last set.
                    et_type_2_menu_name_1.setShowDeleteLine(false);
                    et_type_2_meal_name_1.setShowDeleteLine(false);
                    et_type_2_meal_explain_1.setShowDeleteLine(false);
                    et_type_2_meal_price_1.setShowDeleteLine(false);
                }
                // Each of the four fields is invalidated so that all of them redraw together with
                // the box state.
                et_type_2_menu_name_1.invalidate();
                et_type_2_meal_name_1.invalidate();
                et_type_2_meal_explain_1.invalidate();
                et_type_2_meal_price_1.invalidate();
            }
        });

        // Box 2 strikes the four row-2 fields.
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

        // Box 3 strikes the four row-3 fields.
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

        // Box 4 strikes the four row-4 fields.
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

        // Box 5 strikes the four row-5 fields, the last type 2 row.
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


        // Type 2 fields are bound after their listeners. As with type 1, the listeners read them
        // only when a box changes.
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


        // The type 3 title and other fields have no box, so their line flag is never set by this
        // method.
        ev_type_3_title = (DeleteLineEditText) findViewById(R.id.ev_type_3_title);
        et_type_3_other = (DeleteLineEditText) findViewById(R.id.et_type_3_other);

        // Type 3 box n strikes only et_type_3_meal_name_n. One field per box, with the index
        // matching from 1 to 20.
        cb_type_3_1 = (CheckBox) findViewById(R.id.cb_type_3_1);
        cb_type_3_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Same red colour and width 6 as every other strike-through in this method, so
                    // all sections look alike.
                    et_type_3_meal_name_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_1.setShowDeleteLine(true);
                    et_type_3_meal_name_1.setDeleteLineWidth(context, 6);
                } else {
                    // Only the flag is cleared. The colour and width set on the last check remain
                    // on the field.
                    et_type_3_meal_name_1.setShowDeleteLine(false);
                }
                // Invalidated in both branches so the line change is drawn at once.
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
        // Box 20 is the last plain type 3 box. It strikes et_type_3_meal_name_20.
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



        // Type 3 name fields are bound after the listeners that use them. These are different
        // fields from the et_type_3_meal_name_hot_n set bound further down.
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


        // Hot box n strikes three row-n fields: the hot-row name, the hot price and the cool
        // price. The index matches from 1 to 20.
        cb_type_3_hot_1 = (CheckBox) findViewById(R.id.cb_type_3_hot_1);
        cb_type_3_hot_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_type_3_meal_name_hot_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_meal_name_hot_1.setShowDeleteLine(true);
                    et_type_3_meal_name_hot_1.setDeleteLineWidth(context, 6);

                    // The hot price gets the same colour and width as the name, so the struck row
                    // reads as one unit.
                    et_type_3_hot_price_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_hot_price_1.setShowDeleteLine(true);
                    et_type_3_hot_price_1.setDeleteLineWidth(context, 6);

                    // The cool price belongs to the same hot row and is struck by the same box,
                    // not by a box of its own.
                    et_type_3_cool_price_1.setDeleteLineColor(Color.parseColor("#ff0000"));
                    et_type_3_cool_price_1.setShowDeleteLine(true);
                    et_type_3_cool_price_1.setDeleteLineWidth(context, 6);
                } else {
                    // All three flags are cleared together on uncheck. Colour and width stay as
                    // last set.
                    et_type_3_meal_name_hot_1.setShowDeleteLine(false);
                    et_type_3_hot_price_1.setShowDeleteLine(false);
                    et_type_3_cool_price_1.setShowDeleteLine(false);
                }
                // All three fields are invalidated so they redraw together.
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
        // Hot box 20 is the last box in this method.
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




        // The hot-row name fields are bound only after every listener that reads them has been
        // attached.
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


        // Hot price fields 1 to 20, one for each hot box.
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


        // Cool price fields 1 to 20. They are struck only through the hot box with the same
        // number.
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

}
