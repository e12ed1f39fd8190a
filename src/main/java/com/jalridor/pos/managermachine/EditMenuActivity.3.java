package com.jalridor.pos.managermachine;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.managermachine.bean.EditMenuBean;
import com.jalridor.pos.managermachine.bean.MealMenuData;
import com.jalridor.pos.managermachine.bean.MenuBean1;
import com.jalridor.pos.managermachine.bean.MenuBean2;
import com.jalridor.pos.managermachine.bean.MenuType2Bean;
import com.jalridor.pos.managermachine.bean.MenuType3HotBean;
import com.jalridor.pos.managermachine.bean.MenuType3NomalBean;
import com.jalridor.pos.managermachine.view.DeleteLineEditText;
import java.sql.SQLException;
import java.util.ArrayList;
import netclient.listener.NettyClientListener;

/**
 * 菜牌的编辑
 */

public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {

    /**
     * Type 1 checkboxes. Numbers 1 to 10 pair with rows of meanBean1s and numbers 11 to 21 with
     * rows of menuBean2s. The goods field numbers differ from these, see setData.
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
     * One checkbox per type 2 row. Type 2 has five rows.
     */
    private CheckBox cb_type_2_1;
    private CheckBox cb_type_2_2;
    private CheckBox cb_type_2_3;
    private CheckBox cb_type_2_4;
    private CheckBox cb_type_2_5;

    /**
     * One checkbox per type 3 plain row. There are 20 rows, matched to menuType3NomalBeans by
     * index.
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
     * One checkbox per type 3 hot row. There are 20 rows, matched to menuType3HotBeans by index.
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
     * Set by setData only to "1", "2" or "3". It keeps its last value when the loaded menu has
     * none of these.
     */
    private String currentType;

    /**
     * Receives menuTitle when a menu is loaded, and is cleared with the other inputs when msg is
     * empty.
     */
    private EditText ev_title;

    /**
     * Goods names 1 to 5 and 17 to 21 belong to meanBean1s rows. Names 6 to 16 belong to
     * menuBean2s rows.
     */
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
    /**
     * Goods numbering here does not follow screen order. Fields 17 to 21 continue the first list
     * after field 5.
     */
    private DeleteLineEditText et_goods_name__14;
    private DeleteLineEditText et_goods_name__15;

    private DeleteLineEditText et_goods_name__16;
    private DeleteLineEditText et_goods_name__17;
    private DeleteLineEditText et_goods_name__18;
    private DeleteLineEditText et_goods_name__19;
    private DeleteLineEditText et_goods_name__20;

    private DeleteLineEditText et_goods_name__21;

    /**
     * Plain price fields, filled from goods_price or goods_price1 depending on which list the row
     * comes from.
     */
    private DeleteLineEditText et_goods_price__1;
    private DeleteLineEditText et_goods_price__10;
    private DeleteLineEditText et_goods_price__11;
    private DeleteLineEditText et_goods_price__12;

    /**
     * Meal prices exist for goods 6 to 16 only. They are filled from goods_price2 of menuBean2s
     * rows.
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


    /**
     * Fills the whole editor from a menu JSON string. If msg is null or empty, every input and
     * checkbox is cleared. Otherwise the JSON is parsed into EditMenuBean and copied field by
     * field into the views. flag is read only on the non-empty path. When it is "download", the
     * raw JSON is also saved locally under the menu name. A null flag is therefore only tolerated
     * when msg is empty.
     */
    private void setData(String msg, String flag) {
        if (msg == null || "".equals(msg)) {
            // 沒有數據時清空所有輸入框和勾選
            et_menu_name.setText("");
            // This clearing branch resets only inputs and checkboxes. The last publish time, the
            // three text size labels, currentType and which type layout is visible all keep their
            // previous state.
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

            // Clearing uses the same pairing as loading. Goods fields 17 to 21 go with cb_type_1_6
            // to cb_type_1_10, and goods fields 6 to 16 go with cb_type_1_11 to cb_type_1_21.
            et_goods_name__1.setText("");
            et_goods_type__1.setText("");
            et_goods_price__1.setText("");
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

            // Meal price fields exist only for goods 6 to 16. This is why only these rows clear
            // one.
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

            // Type 2 rows clear the checkbox first, then menu name, meal name, explanation and
            // price. This matches the load order.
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

            // Type 3 plain rows have only a checkbox and one text field to clear.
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

            // Type 3 hot rows clear name, hot price and cool price along with the checkbox.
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
            // bean stays null if parsing throws. In that case no view is touched, so the screen
            // keeps the previously loaded menu rather than being cleared.
            EditMenuBean bean = null;
            try {
                bean = gson.fromJson(msg,EditMenuBean.class);
            }catch (Exception e) {
                // Any parse exception lands here, whatever its cause. On a download the "未發現數據"
                // toast below will follow this one, because bean is still null.
                setmToast("打開的文件不是餐牌文件", R.drawable.pre_step);
            }

            if (bean != null) {
                // The label is updated only when the bean has a publish time. Otherwise the text
                // from the previous menu stays on screen.
                if (bean.last_publish_time != null) {
                    tv_last_publish_time.setText("最後發佈時間：" + bean.last_publish_time);
                }

                // The suffixes are shifted by one. text_size goes to tv_textsize1, text_size1 to
                // tv_textsize2 and text_size2 to tv_textsize3. A missing or empty value shows "0"
                // instead of leaving the old number.
                if (bean.text_size != null && !"".equals(bean.text_size)) {
                    tv_textsize1.setText(bean.text_size);
                }else {
                    // "0" is used so the label never stays blank or keeps a stale size when the
                    // menu gives none.
                    tv_textsize1.setText("0");
                }
                if (bean.text_size1 != null && !"".equals(bean.text_size1)) {
                    tv_textsize2.setText(bean.text_size1);
                }else {
                    // Same default as the first size label, applied to text_size1.
                    tv_textsize2.setText("0");
                }
                if (bean.text_size2 != null && !"".equals(bean.text_size2)) {
                    tv_textsize3.setText(bean.text_size2);
                }else {
                    // Same default as the first size label, applied to text_size2.
                    tv_textsize3.setText("0");
                }

                // Only the values "1", "2" and "3" switch the layout. Any other value, or a
                // missing one, leaves currentType and the visible layout as they were. The three
                // checks are separate ifs, but at most one can match a given value.
                if (bean.currentType != null && "1".equals(bean.currentType)) {
                    currentType = "1";
                    include_type_1.setVisibility(View.VISIBLE);
                    include_type_2.setVisibility(View.GONE);
                    include_type_3.setVisibility(View.GONE);
                    // The selected type's tab gets color_FFFFFF and the other two get
                    // color_979797. The same scheme is repeated in each of the three branches.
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

                // Header and footer texts are copied as they are, with no empty check. A field
                // missing from the JSON replaces whatever the view held.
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
                // All three footer texts are written whatever currentType is, so switching type
                // later still shows them.
                et_type_3_other.setText(bean.type3Other);

                // 第6至10項對應輸入框17至21
                ArrayList<MenuBean1> meanBean1s = bean.meanBean1s;
                // Rows 0 to 4 of this list fill goods fields 1 to 5, and rows 5 to 9 fill goods
                // fields 17 to 21. The checkboxes do not skip, so rows 5 to 9 use cb_type_1_6 to
                // cb_type_1_10. Only the first 10 rows are shown. Any later rows are read but
                // ignored. Slots past the end of a shorter list are not cleared here, so they keep
                // what they showed before.
                for (int i=0; i<meanBean1s.size(); i++) {
                    MenuBean1 bean1 = meanBean1s.get(i);
                    if (i == 0 ) {
                        // A row holds name, status and price. goods_status is shown in the goods
                        // type field.
                        et_goods_name__1.setText(bean1.goods_name);
                        et_goods_type__1.setText(bean1.goods_status);
                        et_goods_price__1.setText(bean1.goods_price);
                        // isCheck is applied directly. A row saved unchecked comes back unchecked,
                        // even if the slot was checked before.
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
                        // Index 9 is the last slot of this list. Goods field 21 is the highest
                        // goods field number on the type 1 layout.
                        et_goods_name__21.setText(bean1.goods_name);
                        et_goods_type__21.setText(bean1.goods_status);
                        et_goods_price__21.setText(bean1.goods_price);
                        cb_type_1_10.setChecked(bean1.isCheck);
                    }
                }

                // This list feeds the second half of the type 1 layout, after the rows from
                // meanBean1s.
                ArrayList<MenuBean2> menuBean2s = bean.menuBean2s;
                // Rows 0 to 10 of this list fill goods fields 6 to 16 and checkboxes cb_type_1_11
                // to cb_type_1_21. The numbers of these checkboxes do not match the field numbers.
                // goods_price1 goes to the plain price field and goods_price2 to the meal price
                // field. Rows after the 11th are ignored. Slots past the end of a shorter list
                // keep their earlier contents.
                for (int i=0; i<menuBean2s.size(); i++) {
                    MenuBean2 bean1 = menuBean2s.get(i);
                    if (i ==0) {
                        // goods_price1 is the plain price and goods_price2 the meal price of the
                        // same row.
                        et_goods_name__6.setText(bean1.goods_name);
                        et_goods_type__6.setText(bean1.goods_status);
                        et_goods_price__6.setText(bean1.goods_price1);
                        et_goods_meal_price__6.setText(bean1.goods_price2);
                        // Checkbox numbering for this list starts at 11, one past the last
                        // checkbox used by meanBean1s.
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
                        // Index 10 is the last slot of this list. It fills goods field 16 and
                        // checkbox 21, the last type 1 checkbox.
                        et_goods_name__16.setText(bean1.goods_name);
                        et_goods_type__16.setText(bean1.goods_status);
                        et_goods_price__16.setText(bean1.goods_price1);
                        et_goods_meal_price__16.setText(bean1.goods_price2);
                        cb_type_1_21.setChecked(bean1.isCheck);
                    }
                }

                // Type 2 has five rows, so only list rows 0 to 4 are used. Later rows are ignored,
                // and slots past a shorter list keep their old values.
                ArrayList<MenuType2Bean> menuType2Beans = bean.menuType2Beans;
                // The loop runs over every row, but only indices 0 to 4 reach a view.
                for (int i=0; i<menuType2Beans.size(); i++) {
                    MenuType2Bean bean1 = menuType2Beans.get(i);
                    if (i == 0) {
                        // The checkbox is set before the texts. Each row copies menu name, meal
                        // name, explanation and price.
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

                // Type 3 plain rows hold one combined name-and-price text per slot. Up to 20 rows
                // are used, and later ones are ignored.
                ArrayList<MenuType3NomalBean> menuType3NomalBeans = bean.menuType3NomalBeans;
                // The loop runs over every row, but only indices 0 to 19 reach a view.
                for (int i = 0; i < menuType3NomalBeans.size(); i++) {
                    MenuType3NomalBean bean1 = menuType3NomalBeans.get(i);
                    if (i == 0) {
                        // The name and price arrive as one string and go into one field unchanged.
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
                        // Slot 15 of the type 3 plain rows uses checkbox and name field 15, since
                        // numbering there is plain index plus one.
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

                // Type 3 hot rows carry separate hot and cool prices. Up to 20 rows are used, and
                // later ones are ignored. Slots past a shorter list keep their old values.
                ArrayList<MenuType3HotBean> menuType3HotBeans = bean.menuType3HotBeans;
                // The loop runs over every row, but only indices 0 to 19 reach a view.
                for (int i=0; i<menuType3HotBeans.size(); i++) {
                    MenuType3HotBean bean1 = menuType3HotBeans.get(i);
                    if (i == 0) {
                        // Hot and cool prices go into separate fields of the same row.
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
                        // Slot 15 of the hot rows uses checkbox and fields 15, since hot numbering
                        // is also plain index plus one.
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
                // Saving depends on the parse having succeeded. A download whose text is not a
                // menu is reported and never stored.
                if (bean != null) {
                    try {
                        // menu_name is the only lookup key. If several rows share a name,
                        // queryForFirst returns just one and only that row is updated.
                        MealMenuData data = (MealMenuData) mealMenuDataDao.queryBuilder().where()
                                .eq("menu_name", bean.menu_name)
                                .queryForFirst();
                        // No row with this name yet, so a new one is inserted rather than updated.
                        if (data == null) {
                            MealMenuData data1 = new MealMenuData();
                            data1.menu_name = bean.menu_name;
                            // The received string is stored exactly as given, not rebuilt from the
                            // bean. Reopening it later goes back through this same parsing path.
                            data1.menu_json = msg;
                            // New names create a row holding both the name and the full JSON.
                            mealMenuDataDao.create(data1);
                        }else {
                            // Only the JSON is replaced. The name is already equal, so it is left
                            // alone.
                            data.menu_json = msg;
                            mealMenuDataDao.update(data);
                        }
                        // The success toast follows either a create or an update. A SQLException
                        // skips it and is only printed, so the user gets no message in that case.
                        setmToast("下載成功", R.drawable.icon_pay_success);
                    }catch (SQLException e) {
                        // The error is printed only. The screen still shows the parsed menu even
                        // though it was not saved.
                        e.printStackTrace();
                    }
                }else {
                    // Reached when the download text could not be parsed into a menu bean.
                    setmToast("未發現數據", R.drawable.pre_step);
                }
            }

        }
    }
}
