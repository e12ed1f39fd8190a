package com.jalridor.pos.managermachine;

import android.view.View;
import android.widget.CheckBox;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.managermachine.bean.InsertPosMenu;
import com.jalridor.pos.managermachine.bean.MealMenuData;
import com.jalridor.pos.managermachine.bean.MenuBean1;
import com.jalridor.pos.managermachine.bean.MenuBean2;
import com.jalridor.pos.managermachine.bean.MenuType2Bean;
import com.jalridor.pos.managermachine.bean.MenuType3HotBean;
import com.jalridor.pos.managermachine.bean.MenuType3NomalBean;
import com.jalridor.pos.managermachine.view.DeleteLineEditText;
import java.sql.SQLException;
import netclient.listener.NettyClientListener;

/**
 * Screen for editing a menu and saving it locally, to a file or to the server. It receives String
 * messages as a NettyClientListener and handles its own clicks as a View.OnClickListener.
 */
public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {

    /**
     * Copied into editMenuBean on every save, so the stored JSON records which layout was active
     * when it was saved.
     */
    private String currentType;

    /**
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
     * Name fields by suffix: 1–5 and 17–21 feed MenuBean1 rows, and 6–16 feed MenuBean2 rows.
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
    private DeleteLineEditText et_goods_name__14;
    private DeleteLineEditText et_goods_name__15;
    private DeleteLineEditText et_goods_name__16;
    private DeleteLineEditText et_goods_name__17;
    private DeleteLineEditText et_goods_name__18;
    private DeleteLineEditText et_goods_name__19;
    private DeleteLineEditText et_goods_name__20;
    private DeleteLineEditText et_goods_name__21;


    private DeleteLineEditText et_goods_price__1;
    private DeleteLineEditText et_goods_price__10;
    private DeleteLineEditText et_goods_price__11;
    private DeleteLineEditText et_goods_price__12;
    private DeleteLineEditText et_goods_price__13;
    private DeleteLineEditText et_goods_price__14;

    /**
     * Second price per MenuBean2 row, stored as goods_price2. Suffixes 6–16 match the name fields
     * of the same rows.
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
     * Checkboxes for the type-2 rows.
     */
    private CheckBox cb_type_2_1;
    private CheckBox cb_type_2_2;
    private CheckBox cb_type_2_3;


    /**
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

    // Collects the editor fields into editMenuBean, stores it in the local database,
    // then writes it to a file ("saveToLocal") or publishes/uploads it.
    private void dealData(String type) {

        // dealData rebuilds every list from the on-screen fields on each call. Without these
        // clear() calls, a second save would append a duplicate set of rows after the first. The
        // type argument selects the outcome. "saveToLocal" writes a .txt file and uploads nothing.
        // "" publishes and also uploads. Any other value saves with a success toast and uploads.
        menuBean1ArrayList.clear();
        menuBean2ArrayList.clear();
        menuType2BeanArrayList.clear();
        menuType3NomalBeanArrayList.clear();
        menuType3HotBeanArrayList.clear();

        // Every scalar field of editMenuBean is overwritten on each call, so no value from an
        // earlier save carries over. Text fields are trimmed, so empty input is stored as "".
        editMenuBean.currentType = currentType;
        editMenuBean.text_size = tv_textsize1.getText().toString().trim();
        editMenuBean.text_size1 = tv_textsize2.getText().toString().trim();
        editMenuBean.text_size2 = tv_textsize3.getText().toString().trim();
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

        // Taken once per call and stored in the JSON. It holds only month, day, hour and minute,
        // so two menus from different years can carry the same value.
        editMenuBean.last_publish_time = CommonUtils.getCurrentTime("MM-dd HH:mm");

        // MenuBean1 rows are added in list order, and that order is the stored order. Rows 1–5
        // read fields __1 to __5. Rows 6–10 read fields __17 to __21 with checkboxes cb_type_1_6
        // to cb_type_1_10. So the field suffix is not the list index: list index 5 is
        // et_goods_name__17 paired with cb_type_1_6.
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


        // MenuBean2 rows read fields __6 to __16 with checkboxes cb_type_1_11 to cb_type_1_21, so
        // field suffix N pairs with checkbox N+5. Each row carries two prices: goods_price1 from
        // et_goods_price__N and goods_price2 from et_goods_meal_price__N.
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

        // Type-2 rows take the text exactly as typed, without trim(). Leading or trailing spaces
        // are kept in the JSON, unlike the other groups.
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

        // Type-3 normal rows keep name and price together in one trimmed string,
        // goods_name_and_price. Checkbox cb_type_3_N pairs with et_type_3_meal_name_N for N from 1
        // to 20.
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


        // Type-3 hot rows hold one name and two prices, goods_hot_price and goods_cool_price. All
        // are trimmed, and suffix N matches across the checkbox and all three fields for N from 1
        // to 20.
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

        // These lists are assigned by reference, not copied. The next call's clear() at the top of
        // this method therefore also empties the lists held by editMenuBean. Anything that keeps
        // editMenuBean between calls sees its rows change.
        editMenuBean.meanBean1s = menuBean1ArrayList;
        editMenuBean.menuBean2s = menuBean2ArrayList;
        editMenuBean.menuType2Beans = menuType2BeanArrayList;
        editMenuBean.menuType3NomalBeans = menuType3NomalBeanArrayList;
        editMenuBean.menuType3HotBeans = menuType3HotBeanArrayList;

        // The JSON snapshot is taken here, and this one string is what gets stored in the
        // database, written to the file, sent by sendJsonToServe and uploaded. Any change to
        // editMenuBean after this line appears in none of them.
        String s = gson.toJson(editMenuBean);
        // The name is checked after trim, so a name of only spaces counts as empty. In that case
        // the method returns before any database write, file write or upload, and only the toast
        // is shown.
        if(editMenuBean.menu_name == null||"".equals(editMenuBean.menu_name)){
            setmToast("請填寫餐牌名稱", R.drawable.pre_step);
            return;
        }
        try {
            // menu_name is the lookup key, and only the first match is used. Saving under an
            // existing name overwrites that record's menu_json. A new name creates a record.
            // Renaming a menu therefore leaves the old record in place.
            MealMenuData mealMenuData = (MealMenuData) mealMenuDataDao.queryBuilder().where().eq("menu_name", editMenuBean.menu_name).queryForFirst();
            if(mealMenuData == null){
                mealMenuData = new MealMenuData();
                mealMenuData.menu_name = editMenuBean.menu_name;
                // A new record holds only the name and the JSON snapshot. Both are set before
                // create() so the row is complete when inserted.
                mealMenuData.menu_json = s;
                mealMenuDataDao.create(mealMenuData);
            }else{
                mealMenuData.menu_json = s;
                mealMenuDataDao.update(mealMenuData);
            }
            // The success toast is skipped for "saveToLocal". For every other type it is shown as
            // soon as the database write returns without an exception.
            if(!"saveToLocal".equals(type)){
                setmToast("保存成功", R.drawable.icon_pay_success);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An empty type means publish. It updates the last-publish label, shows the publish toast
        // and pushes the JSON through sendJsonToServe. Execution then continues into the upload
        // branch below, because "" is not "saveToLocal".
        if("".equals(type)) {
            tv_last_publish_time.setText("最後發佈時間：" + editMenuBean.last_publish_time);
            setmToast("發佈成功", R.drawable.icon_pay_success);
            tv_last_publish_time.setText("最後發佈時間：" + CommonUtils.getCurrentTime("MM-dd HH:mm"));
            sendJsonToServe(s);
        }

        // The file name is the menu name plus ".txt", so a menu named "Lunch" is written to
        // "Lunch.txt". Characters in the name are used as typed.
        if("saveToLocal".equals(type)) {
            writeTxt(s,editMenuBean.menu_name+".txt");
        }else{
            // The upload runs only while a network is connected. Offline, nothing further happens
            // after the local database save, and no message is shown for the skipped upload.
            if(CommonUtils.isNetworkConnected(this)){
                InsertPosMenu.InserPosMenuRequest request = new InsertPosMenu.InserPosMenuRequest();
                request.enter_userid = userId;
                // The upload timestamp uses the full "yyyy-MM-dd HH:mm:ss" format.
                // last_publish_time uses the shorter "MM-dd HH:mm", which has no year or seconds.
                // These are two separate readings of the clock, a moment apart.
                request.last_save_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                request.last_save_ipaddress = localIp;
                request.menu_json = s;
                request.menu_name = editMenuBean.menu_name;
                // stores_id is turned into a String by concatenation. CommonFileds.currentStore
                // has to be set before this point, or this line throws a NullPointerException.
                request.stores_id = CommonFileds.currentStore.stores_id+"";
                request.userid = userId;
                insertPosMenu(request,false);
            }
        }
    }

}
