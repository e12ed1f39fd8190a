package com.jalridor.pos.dine.fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.bean.CreateOrderRequest.CartGoods;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn.CardBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 点餐  -  已选
 */

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
    public CustomerDineBean customerBean;// 顾客桌台信息
    public ArrayList<CardBean> cardBeans;// 加购的卡
    public ArrayList<LocalCartBean> choosedBeans;// 已选的商品
    public DineChoosedAdapter choosedAdapter;// 已选商品的适配器
    private LinearLayoutManager choosedLayoutManager;
    public List<TangShiTag> alTangshiTagAll;
    private Date date;
    private Gson gson;

    public ArrayList<CartGoods> alCartGoods;// 购物车商品

    private void changeToCartGoodsBeanList(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean
            , double goods_qty) {// 商品列表的构成
        // The list only ever holds the goods built by the latest call. The main item comes first,
        // then each set-meal child in rule order, and each child is followed directly by its own
        // specification lines.
        alCartGoods.clear();
        CartGoods cartGoodsBean = new CartGoods();// 主单品
        // The same new uuid is written back onto goodsBean, so the caller's bean and the cart line
        // share one id. Each call generates a fresh one from the table's table_flag.
        goodsBean.goods_uuid = cartGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
        // Weighed goods are priced as unit price times weight, formatted by getFormatNumber, and
        // only when both values are above 0; otherwise shop_price is used. For example, weightprc
        // 12.5 and weightqty 0.8 give 10.0.
        cartGoodsBean.base_price = ((goodsBean.weightprc > 0) && (goodsBean.weightqty > 0)) ? CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty) : goodsBean.shop_price;
        cartGoodsBean.rent_price = goodsBean.rent_price;
        cartGoodsBean.cuxiao_price = goodsBean.cuxiao_price;
        cartGoodsBean.weightqty = goodsBean.weightqty;
        cartGoodsBean.weightprc = goodsBean.weightprc;
        cartGoodsBean.goods_id = goodsBean.goods_id;
        cartGoodsBean.goods_itemid = goodsBean.goods_itemid;
        cartGoodsBean.goods_name = goodsBean.goods_name;
        cartGoodsBean.goods_qty = goods_qty;
        cartGoodsBean.goods_sn = goodsBean.goods_sn;
        cartGoodsBean.sale_unit_name = goodsBean.sale_unit_name;
        cartGoodsBean.is_set_meal = goodsBean.is_set_meal;
        cartGoodsBean.tag_arr = goodsBean.tag_arr;
        if (goodsBean.is_set_meal == 1) {
            cartGoodsBean.set_meal_flag = goodsBean.set_meal_flag;
            cartGoodsBean.goods_type = 1;
        } else {
            cartGoodsBean.set_meal_flag = 0L;
            cartGoodsBean.goods_type = 0;
        }
        // The main item belongs to no set rule, so the rule fields are reset to 0 or "".
        cartGoodsBean.set_meal_rule_id = 0;
        cartGoodsBean.set_meal_goods_id = 0;
        cartGoodsBean.set_meal_rule_itemid = 0;
        cartGoodsBean.set_meal_goods_itemid = 0;
        cartGoodsBean.set_meal_rule_name = "";
        cartGoodsBean.set_meal_rule_select_min = 0;
        cartGoodsBean.set_meal_rule_select_max = 0;
        cartGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str; // 打印机及打印位置
        alCartGoods.add(cartGoodsBean);
        // Children are built only for set meals. dietTypeBeans and every sm_rule_list must then be
        // non-null, or the for-each loops throw.
        if (cartGoodsBean.is_set_meal == 1) {
            for (DietTypeBean dietTypeBean : dietTypeBeans) {
                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                    CartGoods mealGoodsBean = new CartGoods();
                    foodTypeBean.goods_uuid = mealGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
                    mealGoodsBean.base_price = foodTypeBean.shop_price;
                    mealGoodsBean.rent_price = foodTypeBean.rent_price;
                    mealGoodsBean.cuxiao_price = 0;
                    mealGoodsBean.goods_id = foodTypeBean.goods_id;
                    mealGoodsBean.goods_itemid = foodTypeBean.goods_itemid;
                    mealGoodsBean.goods_name = foodTypeBean.goods_name;
                    // A child's quantity scales with the number of sets. For example, 2 of a dish
                    // per set times 3 sets gives 6.
                    mealGoodsBean.goods_qty = foodTypeBean.count * goods_qty;
                    mealGoodsBean.goods_sn = foodTypeBean.goods_sn;
                    mealGoodsBean.sale_unit_name = foodTypeBean.sale_unit_name;
                    mealGoodsBean.is_set_meal = 0;
                    mealGoodsBean.cart_id = foodTypeBean.cart_id;
                    mealGoodsBean.print_pos_id_str = foodTypeBean.print_pos_id_str; // 打印机及打印位置
                    mealGoodsBean.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                    // Children point back to the parent through its goods_itemid and share its
                    // set_meal_flag, which ties them to this one set instance rather than to every
                    // set of the same goods.
                    mealGoodsBean.set_meal_goods_itemid = cartGoodsBean.goods_itemid;
                    mealGoodsBean.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                    mealGoodsBean.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                    mealGoodsBean.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                    mealGoodsBean.set_meal_rule_select_min = dietTypeBean.select_min;
                    mealGoodsBean.set_meal_rule_select_max = dietTypeBean.select_max;
                    mealGoodsBean.set_meal_flag = cartGoodsBean.set_meal_flag;
                    mealGoodsBean.force_new_page = dietTypeBean.force_new_page;
                    mealGoodsBean.page_num = dietTypeBean.page_num;
                    alCartGoods.add(mealGoodsBean);
                    // The specification quantity is scaled again by the child's total. For
                    // example, spec count 1 on a child of 6 gives 6. If rule_list_gather is null,
                    // no lines are added.
                    doSpecificationData(foodTypeBean.rule_list_gather, mealGoodsBean.goods_qty, cartGoodsBean.set_meal_flag, foodTypeBean, cartGoodsBean.goods_itemid);
                }
            }
        }
    }

    /**
     * Same layout as the GoodsBean version, but the price is taken as already stored in
     * base_price, tags come from goods_tags, and the main item keeps its cart_id.
     */
    private void changeToCartGoodsBeanList(ArrayList<DietTypeBean> dietTypeBeans, LocalCartBean goodsBean
            , double goods_qty) {// 商品列表的构成
        alCartGoods.clear();
        CartGoods cartGoodsBean = new CartGoods();// 主单品
        goodsBean.goods_uuid = cartGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
        cartGoodsBean.base_price = goodsBean.base_price;
        cartGoodsBean.rent_price = goodsBean.rent_price;
        cartGoodsBean.cuxiao_price = goodsBean.cuxiao_price;
        cartGoodsBean.weightqty = goodsBean.weightqty;
        cartGoodsBean.weightprc = goodsBean.weightprc;
        cartGoodsBean.goods_id = goodsBean.goods_id;
        cartGoodsBean.goods_itemid = goodsBean.goods_itemid;
        cartGoodsBean.goods_name = goodsBean.goods_name;
        cartGoodsBean.goods_qty = goods_qty;
        cartGoodsBean.goods_sn = goodsBean.goods_sn;
        cartGoodsBean.sale_unit_name = goodsBean.sale_unit_name;
        cartGoodsBean.is_set_meal = goodsBean.is_set_meal;
        cartGoodsBean.tag_arr = goodsBean.goods_tags;
        if (goodsBean.is_set_meal == 1) {
            cartGoodsBean.set_meal_flag = goodsBean.set_meal_flag;
            cartGoodsBean.goods_type = 1;
        } else {
            cartGoodsBean.set_meal_flag = 0L;
            cartGoodsBean.goods_type = 0;
        }
        cartGoodsBean.set_meal_rule_id = 0;
        cartGoodsBean.set_meal_goods_id = 0;
        cartGoodsBean.set_meal_rule_itemid = 0;
        cartGoodsBean.set_meal_goods_itemid = 0;
        cartGoodsBean.set_meal_rule_name = "";
        cartGoodsBean.set_meal_rule_select_min = 0;
        cartGoodsBean.set_meal_rule_select_max = 0;
        cartGoodsBean.cart_id = goodsBean.cart_id;
        cartGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str; // 打印机及打印位置
        alCartGoods.add(cartGoodsBean);
        if (cartGoodsBean.is_set_meal == 1) {
            for (DietTypeBean dietTypeBean : dietTypeBeans) {
                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                    CartGoods mealGoodsBean = new CartGoods();
                    foodTypeBean.goods_uuid = mealGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
                    mealGoodsBean.base_price = foodTypeBean.shop_price;
                    mealGoodsBean.rent_price = foodTypeBean.rent_price;
                    mealGoodsBean.cuxiao_price = 0;
                    mealGoodsBean.goods_id = foodTypeBean.goods_id;
                    mealGoodsBean.goods_itemid = foodTypeBean.goods_itemid;
                    mealGoodsBean.goods_name = foodTypeBean.goods_name;
                    mealGoodsBean.goods_qty = foodTypeBean.count * goods_qty;
                    mealGoodsBean.goods_sn = foodTypeBean.goods_sn;
                    mealGoodsBean.sale_unit_name = foodTypeBean.sale_unit_name;
                    mealGoodsBean.is_set_meal = 0;
                    mealGoodsBean.cart_id = foodTypeBean.cart_id;
                    mealGoodsBean.print_pos_id_str = foodTypeBean.print_pos_id_str; // 打印机及打印位置
                    mealGoodsBean.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                    mealGoodsBean.set_meal_goods_itemid = cartGoodsBean.goods_itemid;
                    mealGoodsBean.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                    mealGoodsBean.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                    mealGoodsBean.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                    mealGoodsBean.set_meal_rule_select_min = dietTypeBean.select_min;
                    mealGoodsBean.set_meal_rule_select_max = dietTypeBean.select_max;
                    mealGoodsBean.set_meal_flag = cartGoodsBean.set_meal_flag;
                    mealGoodsBean.force_new_page = dietTypeBean.force_new_page;
                    mealGoodsBean.page_num = dietTypeBean.page_num;
                    alCartGoods.add(mealGoodsBean);
                    doSpecificationData(foodTypeBean.rule_list_gather, mealGoodsBean.goods_qty, cartGoodsBean.set_meal_flag, foodTypeBean, cartGoodsBean.goods_itemid);
                }
            }
        }
    }

    /**
     * Adds the specification lines of one set-meal child. set_meal_goods_id and gather_smr_itemid
     * come from the owning child, and set_meal_goods_itemid is the parent's item id. Returns
     * without adding anything when the list is null.
     */
    private void doSpecificationData(List<DietTypeBean> dietTypeBeans, double goods_qty, long set_meal_flag
            , FoodTypeBean goodsBean, int goods_itemid) {// 商品规格列表
        if (dietTypeBeans == null) {
            return;
        }
        for (DietTypeBean dietTypeBean : dietTypeBeans) {
            for (FoodTypeBean foodTypeBean : dietTypeBean.set_meal_list_gather) {
                CartGoods mealGoodsBean = new CartGoods();
                foodTypeBean.goods_uuid = mealGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
                mealGoodsBean.base_price = foodTypeBean.shop_price;
                mealGoodsBean.rent_price = foodTypeBean.rent_price;
                mealGoodsBean.cuxiao_price = 0;
                mealGoodsBean.goods_id = foodTypeBean.goods_id;
                mealGoodsBean.goods_itemid = foodTypeBean.goods_itemid;
                mealGoodsBean.goods_name = foodTypeBean.goods_name;
                mealGoodsBean.goods_qty = foodTypeBean.count * goods_qty;
                mealGoodsBean.goods_sn = foodTypeBean.goods_sn;
                mealGoodsBean.sale_unit_name = foodTypeBean.sale_unit_name;
                mealGoodsBean.is_set_meal = 0;
                mealGoodsBean.cart_id = foodTypeBean.cart_id;
                mealGoodsBean.print_pos_id_str = foodTypeBean.print_pos_id_str; // 打印机及打印位置
                mealGoodsBean.set_meal_goods_id = goodsBean.set_meal_goods_id;
                mealGoodsBean.set_meal_goods_itemid = goods_itemid;
                mealGoodsBean.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                mealGoodsBean.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                mealGoodsBean.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                mealGoodsBean.set_meal_rule_select_min = dietTypeBean.select_min;
                mealGoodsBean.set_meal_rule_select_max = dietTypeBean.select_max;
                mealGoodsBean.set_meal_flag = set_meal_flag;
                mealGoodsBean.gather_smr_itemid = goodsBean.set_meal_rule_itemid;
                mealGoodsBean.force_new_page = dietTypeBean.force_new_page;
                mealGoodsBean.page_num = dietTypeBean.page_num;
                alCartGoods.add(mealGoodsBean);
            }
        }
    }

    /**
     * Builds the add-on list for exactly one set. The main quantity is fixed at 1 and children
     * take their per-set count unmultiplied. No uuid is generated and no specification lines are
     * added.
     */
    private void changeToCartGoodsBeanList1(ArrayList<DietTypeBean> dietTypeBeans, LocalCartBean goodsBean) {// 加购列表的构成
        alCartGoods.clear();
        CartGoods cartGoodsBean = new CartGoods();// 主单品
        cartGoodsBean.base_price = goodsBean.base_price;
        cartGoodsBean.rent_price = goodsBean.rent_price;
        cartGoodsBean.cuxiao_price = goodsBean.cuxiao_price;
        cartGoodsBean.goods_id = goodsBean.goods_id;
        cartGoodsBean.goods_itemid = goodsBean.goods_itemid;
        cartGoodsBean.goods_name = goodsBean.goods_name;
        cartGoodsBean.goods_qty = 1;
        cartGoodsBean.goods_sn = goodsBean.goods_sn;
        cartGoodsBean.sale_unit_name = goodsBean.sale_unit_name;
        cartGoodsBean.is_set_meal = goodsBean.is_set_meal;
        if (goodsBean.is_set_meal == 1) {
            cartGoodsBean.set_meal_flag = goodsBean.set_meal_flag;
            cartGoodsBean.goods_type = 1;
        } else {
            cartGoodsBean.set_meal_flag = 0L;
            cartGoodsBean.goods_type = 0;
        }
        cartGoodsBean.set_meal_rule_id = 0;
        cartGoodsBean.set_meal_goods_id = 0;
        cartGoodsBean.set_meal_rule_itemid = 0;
        cartGoodsBean.set_meal_goods_itemid = 0;
        cartGoodsBean.set_meal_rule_name = "";
        cartGoodsBean.set_meal_rule_select_min = 0;
        cartGoodsBean.set_meal_rule_select_max = 0;
        cartGoodsBean.cart_id = goodsBean.cart_id;
        alCartGoods.add(cartGoodsBean);
        if (cartGoodsBean.is_set_meal == 1) {
            for (DietTypeBean dietTypeBean : dietTypeBeans) {
                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                    CartGoods mealGoodsBean = new CartGoods();
                    mealGoodsBean.base_price = foodTypeBean.shop_price;
                    mealGoodsBean.goods_id = foodTypeBean.goods_id;
                    mealGoodsBean.goods_itemid = foodTypeBean.goods_itemid;
                    mealGoodsBean.goods_name = foodTypeBean.goods_name;
                    mealGoodsBean.goods_qty = foodTypeBean.count;
                    mealGoodsBean.goods_sn = foodTypeBean.goods_sn;
                    mealGoodsBean.sale_unit_name = foodTypeBean.sale_unit_name;
                    mealGoodsBean.is_set_meal = 0;
                    mealGoodsBean.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                    mealGoodsBean.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                    mealGoodsBean.cart_id = foodTypeBean.cart_id;
                    mealGoodsBean.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                    mealGoodsBean.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                    mealGoodsBean.set_meal_rule_select_min = dietTypeBean.select_min;
                    mealGoodsBean.set_meal_rule_select_max = dietTypeBean.select_max;
                    mealGoodsBean.set_meal_flag = cartGoodsBean.set_meal_flag;
                    mealGoodsBean.set_meal_goods_itemid = cartGoodsBean.goods_itemid;
                    mealGoodsBean.force_new_page = dietTypeBean.force_new_page;
                    mealGoodsBean.page_num = dietTypeBean.page_num;
                    alCartGoods.add(mealGoodsBean);
                }
            }
        }
    }

    class MealFlag {
        public boolean isHave;
        public long meal_flag;
        public int cart_id;// 最后一个同款已选商品的cart_id
        public LocalCartBean cartBean;// 匹配到的已选套餐，没有则为null
    }

    /**
     * Scans the chosen goods for the same goods_itemid. cart_id ends as that of the last entry
     * visited, and the scan stops at the first matching set meal.
     */
    private MealFlag getSetMealFlag(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean) {// 取套餐标志
        int cart_id = 0;
        LocalCartBean removeBean = null;
        for (int index = 0; index < choosedBeans.size(); index++) {
            LocalCartBean choosedBean = choosedBeans.get(index);
            if (choosedBean.goods_itemid == goodsBean.goods_itemid) {// 原加购中有此商品
                // When table_type is not 1, entries with cartstatus_id 1 are passed over, so they
                // neither supply cart_id nor count as a match.
                if (customerBean.currentDineRecord.table_type != 1) {// 外卖
                    if (choosedBean.cartstatus_id == 1) {
                        continue;
                    }
                }
                cart_id = choosedBean.cart_id;
                // 数量为0的套餐，或套餐内容相同的套餐，视为匹配
                if (choosedBean.is_set_meal == 1 && (choosedBean.goods_qty == 0
                        || dietTypeBeans != null && choosedBean.dietTypeBeans != null
                        && dietTypeBeans.toString().equals(choosedBean.dietTypeBeans.toString()))) {
                    removeBean = choosedBean;
                    break;
                }
            }
        }
        long meal_flag = 0L;
        if (goodsBean.is_set_meal == 1) {
            long tt = System.currentTimeMillis();
            // A new flag is made on every call even when a matching set exists: current millis
            // plus 0 to 999. Two sets added in the same millisecond can still collide. Non-set
            // goods get 0.
            meal_flag = tt + (int) (Math.random() * 1000);
        }
        MealFlag mealFlag = new MealFlag();
        // getSetMealFlag always returns isHave as false.
        mealFlag.isHave = false;
        mealFlag.meal_flag = meal_flag;
        mealFlag.cart_id = cart_id;
        mealFlag.cartBean = removeBean;
        return mealFlag;
    }

    /**
     * Inserts a new chosen line and hands it to addGoods. newCount replaces any quantity carried
     * on goodsBean.
     */
    public void insertGoods(ArrayList<DietTypeBean> dietTypeBeans, LocalCartBean goodsBean, int newCount) {// 将一商品加入加购中
        double insertDjGoodsQty = 0;
        // When table_type is not 1, the quantity of the last same-item entry with cartstatus_id 1
        // is passed on to addGoods. Otherwise that quantity stays 0.
        for (int index = 0; index < choosedBeans.size(); index++) {
            LocalCartBean choosedBean = choosedBeans.get(index);
            if (choosedBean.goods_itemid == goodsBean.goods_itemid) {
                if (customerBean.currentDineRecord.table_type != 1) {// 外卖
                    if (choosedBean.cartstatus_id == 1) {
                        insertDjGoodsQty = choosedBean.goods_qty;
                    }
                }
            }
        }

        choosedLayoutManager.findFirstVisibleItemPosition();
        choosedLayoutManager.findLastVisibleItemPosition();

        LocalCartBean bean = new LocalCartBean();
        bean.goods_uuid = goodsBean.goods_uuid;
        bean.update_time = goodsBean.update_time;
        bean.cart_id = goodsBean.new_cart_id;
        bean.goods_id = goodsBean.goods_id;
        bean.goods_itemid = goodsBean.goods_itemid;
        bean.goods_name = goodsBean.goods_name;
        bean.base_price = goodsBean.base_price;
        bean.goods_price = goodsBean.base_price;
        bean.is_weigh = goodsBean.is_weigh;
        bean.isuseattributes = goodsBean.isuseattributes;
        bean.is_set_meal = goodsBean.is_set_meal;
        bean.priceChange = goodsBean.priceChange;
        bean.goods_qty = goodsBean.goods_qty;
        bean.print_pos_id_str = goodsBean.print_pos_id_str;

        // Weighed goods keep newCount but format it through getWeightFormat2. Other goods use it
        // as is.
        if (goodsBean.is_weigh == 0) {
            bean.goods_qty = newCount;
        } else {
            bean.goods_qty = newCount;
            bean.goods_qty = CommonUtils.getWeightFormat2(bean.goods_qty);
        }
        bean.goods_price = goodsBean.base_price;

        bean.is_pos_change_price = goodsBean.is_pos_change_price;
        bean.weightprc = goodsBean.weightprc;
        bean.weightqty = goodsBean.weightqty;
        // For weighed goods, rent_price and cuxiao_price are set to the computed total, so every
        // price field of the line is equal.
        if ((goodsBean.weightprc > 0) && (goodsBean.weightqty > 0)) {
            bean.goods_price = CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
            bean.rent_price = bean.goods_price;
            bean.cuxiao_price = bean.goods_price;
        } else {
            bean.goods_price = goodsBean.base_price;
            bean.rent_price = goodsBean.rent_price;
            bean.cuxiao_price = goodsBean.cuxiao_price;
        }
        // base_price is overwritten with the final line price. For weighed goods it is therefore
        // the total, not the unit price.
        bean.base_price = bean.goods_price;
        bean.unitname = goodsBean.sale_unit_name;
        bean.sale_unit_name = goodsBean.sale_unit_name;
        // date must already be set up before this method runs, since it is only updated here.
        date.setTime(System.currentTimeMillis());
        // setMealCartId runs before the list is stored. The bean keeps this same list object, and
        // getSetMealFlag later compares it by its toString text.
        if (bean.is_set_meal == 1) {
            setMealCartId(dietTypeBeans);
            bean.dietTypeBeans = dietTypeBeans;
            bean.set_meal_flag = goodsBean.set_meal_flag;
        }
        bean.json_tag_all = goodsBean.json_tag_all;
        // Gson yields null for null JSON, so the tag list falls back to empty. The shared field is
        // replaced on every insert.
        alTangshiTagAll = gson.fromJson(bean.json_tag_all, new TypeToken<List<TangShiTag>>(){}.getType());
        if (alTangshiTagAll == null) {
            alTangshiTagAll = new ArrayList<>();
        }
        bean.str_goods_tags = getStrGoodsTags(alTangshiTagAll);
        bean.str_cart_goods_tags = getStrCartGoodsTags(alTangshiTagAll);
        // Set before notifyDataSetChanged, so the refresh already sees the new line as selected.
        choosedAdapter.selectedBean = bean;
        // Card entries stay at the end of the list, and new goods go just before them. For
        // example, 5 entries including 2 cards put the new line at index 3. The index is clamped
        // at 0 if cards outnumber the list.
        int position = choosedBeans.size() - cardBeans.size();
        if (position < 0) {
            position = 0;
        }
        choosedBeans.add(position, bean);
        choosedAdapter.notifyDataSetChanged();
        scrollToPosition(position);

        // Called after the list and scroll are updated, with the same bean that was inserted.
        addGoods(false, false, bean, insertDjGoodsQty);
    }

}
