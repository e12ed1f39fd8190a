package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.meal.FlavorAdapter;
import com.jalridor.pos.order.meal.LabelAdapter;
import com.jalridor.pos.order.meal.MealRuleAdapter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dine-screen fragment that shows the set-meal panel, the remark keypad and the list of chosen
 * cart lines.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
    private DineActivity dineActivity;
    private Context context;
    private Handler handler;
    public View view_meal;
    private DrawableEditText et_flavor;
    public GoodsBean currentMealBean;
    private ImageView iv_current_price, iv_current_price_goods;
    public String str_good_common, str_store_common;
    private TextView tv_goods_common, tv_stores_common, tv_colon_falvar,
            tv_zero_falvar;
    private TextView tv_mark, tv_mark_cancel, tv_mark_confirm,
            tv_shop_common, tv_dian_common;
    private LinearLayout ll_dian_common, ll_shop_common,
            ll_rollback_falvar;
    private ImageView iv_edit_meal_remark, iv_meal, iv_meal_progress;
    private LinearLayout ll_meal, ll_meal_msg, ll_change;
    private ArrayList<CounterBean> counterBeans;
    private RecyclerView rv_counter_falvar;
    private int columns, itemSize;
    private int spacing, halfSpacing;
    private ImageView iv_change;
    private TextView tv_meal_name, tv_meal_remark, tv_meal_price, tv_meal_order,
            tv_rule_name, tv_rule_name_max, tv_meal_prompt;
    private TextView tv_meal_delete, tv_meal_cancel, tv_meal_add, tv_meal_flavor;
    public View view_flavor;
    private ListView listView_rule;
    private RecyclerView recycleView_flavor, recycleView_inner;
    private FlavorAdapter flavorAdapter;
    private LabelAdapter labelAdapter;
    private MealRuleAdapter ruleAdapter;
    private FlexboxLayoutManager manager;
    public View view_top_shadow, view_bottom_shadow;
    private Boolean is_split_del;
    private ImageView iv_dinechoose_remark_voice;

    public List<TangShiTag> alTangshiTagAll;

    public CustomerDineBean customerBean;
    private CounterAdapter counterAdapter;

    public ArrayList<LocalCartBean> choosedBeans;
    public DineChoosedAdapter choosedAdapter;
    private LinearLayoutManager choosedLayoutManager;
    public boolean isImgView;
    private RecyclerView swipeRecyclerView;

    /**
     * 加载数据,更新套餐view;
     */
    private void updateMealView(final LocalCartBean cartBean, GoodsBean mealBean) {
        ll_meal.setVisibility(View.VISIBLE);
        iv_meal_progress.setVisibility(View.GONE);
        tv_meal_prompt.setVisibility(View.GONE);
        // 当前的现价
        if (mealBean.is_pos_change_price == 1) {
            iv_current_price.setVisibility(View.VISIBLE);
        } else {
            iv_current_price.setVisibility(View.GONE);
        }
        currentMealBean = mealBean;
        if (isImgView) {
            iv_meal.setVisibility(View.VISIBLE);
            dineActivity.loadImage(mealBean.img, iv_meal);
        } else {
            iv_meal.setVisibility(View.GONE);
        }
        if (mealBean.goods_remarks == null
                || mealBean.goods_remarks.trim().length() == 0) {
            if (mealBean.goods_name == null
                    || mealBean.goods_name.trim().length() == 0) {
                tv_meal_name.setText("");
            } else {
                tv_meal_name.setText(mealBean.goods_name.trim());
            }
        } else {
            tv_meal_name.setText(mealBean.goods_remarks.trim());
        }
        if (cartBean != null) {
            // 由于称重而需要记录的数据成员
            mealBean.weightqty = cartBean.weightqty;
            mealBean.weightprc = cartBean.weightprc;

            tv_meal_delete.setVisibility(View.VISIBLE);
            tv_meal_add.setText(dineActivity.str_save);
            setMealViewRemark(cartBean.str_goods_tags);
            // indexOf matches by equals; -1 means the bean is not in the chosen list, and then no
            // row is selected or scrolled.
            int type = choosedBeans.indexOf(cartBean);
            if (type != -1) {
                int first = choosedLayoutManager
                        .findFirstVisibleItemPosition();
                int last = choosedLayoutManager
                        .findLastVisibleItemPosition();
                // Clears the old row's highlight before switching, so that only one row stays
                // marked.
                if (choosedAdapter.selectedBean != cartBean) {
                    choosedAdapter.updateOldSelectedBG(
                            swipeRecyclerView,
                            choosedAdapter.selectedBean);
                    choosedAdapter.selectedBean = cartBean;
                }
                // Animates the selection in place only when its row is on screen. Otherwise the
                // list is scrolled to it first and message -3 is posted 200 ms later instead.
                if (type >= first && type <= last) {
                    choosedAdapter.startAnimation(
                            swipeRecyclerView,
                            choosedAdapter.selectedBean, true);
                } else {
                    scrollToPosition(type);
                    handler.sendEmptyMessageDelayed(-3, 200);
                }
            }
        } else {
            // A new meal carries no weighing data, so its price comes from the dine price below.
            mealBean.weightqty = 0D;
            mealBean.weightprc = 0D;

            tv_meal_delete.setVisibility(View.GONE);
            tv_meal_add.setText(dineActivity.str_add);
        }
        StringBuffer buffer = new StringBuffer();
        if (cartBean != null) {
            // Reset because priceChange is accumulated with += below; otherwise each call would
            // add the same surcharges again.
            cartBean.priceChange = 0.0;
            // keyMap maps a rule id to the goods ids chosen under it in the cart line. valueMap
            // holds the saved bean for each rule-goods pair, whose counts and nested options are
            // copied onto the fresh meal definition.
            HashMap<Object, Object> keyMap = new HashMap<>();
            HashMap<Object, Object> valueMap = new HashMap<>();
            if (cartBean.dietTypeBeans != null) {
                for (DietTypeBean dietType : cartBean.dietTypeBeans) {
                    if (dietType.sm_rule_list != null
                            && dietType.sm_rule_list.size() > 0) {
                        for (FoodTypeBean food : dietType.sm_rule_list) {
                            // valueMap keys are "ruleId-goodsId", for example rule 3 with goods 15
                            // gives "3-15". The lookup below builds its key from
                            // food.set_meal_rule_id, so it only finds the entry when that id
                            // equals the owning rule's id. If a goods id repeats within one rule,
                            // the list holds it twice but only the last bean is kept.
                            valueMap.put(dietType.set_meal_rule_id + "-"
                                    + food.goods_id, food);
                            if (keyMap.get(dietType.set_meal_rule_id) == null) {
                                ArrayList<Integer> goods_ids = new ArrayList<>();
                                goods_ids.add(food.goods_id);
                                keyMap.put(dietType.set_meal_rule_id, goods_ids);
                            } else {
                                ((ArrayList) keyMap.get(dietType.set_meal_rule_id))
                                        .add(food.goods_id);
                            }
                        }
                    }
                }
            }
            // selectMealItemCount, selectCount and priceSelected are all sums built in the loop,
            // so they start from zero on every call. mealBean.sm_rule must be non-null.
            mealBean.selectMealItemCount = 0;
            for (DietTypeBean dietType : mealBean.sm_rule) {
                dietType.selectCount = 0;
                buffer.setLength(0);
                dietType.priceSelected = 0.0;
                if (dietType.sm_rule_list != null
                        && dietType.sm_rule_list.size() > 0) {
                    for (int m = 0; m < dietType.sm_rule_list.size(); m++) {
                        FoodTypeBean food = dietType.sm_rule_list.get(m);
                        food.priceSelected = 0.0;
                        // 检测之前选择的套餐项中是否包含该套餐项
                        ArrayList<Integer> goodsIds = (ArrayList<Integer>) keyMap.get(dietType.set_meal_rule_id);
                        // goodsIds != null表示选择该套餐项
                        if (goodsIds != null && goodsIds.contains(food.goods_id)) {
                            FoodTypeBean oldFood = (FoodTypeBean) valueMap
                                    .get(food.set_meal_rule_id + "-"
                                            + food.goods_id);
                            if (oldFood != null) {
                                food.count = oldFood.count;
                                food.rule_list_gather = oldFood.rule_list_gather;
                                // Rebuilds the extras price from the saved sub-items: each
                                // sub-item's price times its count is summed per nested rule, then
                                // summed into oldFood.priceSelected. Both sums are reset first
                                // because they are accumulated with +=.
                                oldFood.priceSelected = 0.0;
                                if (oldFood.rule_list_gather != null
                                        && oldFood.rule_list_gather.size() > 0) {
                                    for (DietTypeBean ruleBean : oldFood.rule_list_gather) {
                                        ruleBean.selectCount = 0;
                                        ruleBean.priceSelected = 0.0;
                                        if (ruleBean.set_meal_list_gather != null
                                                && ruleBean.set_meal_list_gather
                                                .size() > 0) {
                                            for (FoodTypeBean ruleFood : ruleBean.set_meal_list_gather) {
                                                double oldPrice = CommonUtils.getCurrentDinePrice(customerBean, ruleFood.shop_price, ruleFood.rent_price, 0.0);
                                                ruleBean.selectCount += ruleFood.count;
                                                ruleBean.priceSelected += CommonUtils.getFormatNumber(oldPrice
                                                        * ruleFood.count);
                                            }
                                        }
                                        oldFood.priceSelected += CommonUtils.getFormatNumber(ruleBean.priceSelected);
                                    }
                                    food.priceSelected = oldFood.priceSelected;
                                }
                            } else {
                                food.count = 0;
                            }
                            dietType.selectCount += food.count;
                            double oldPrice = CommonUtils.getCurrentDinePrice(customerBean, food.shop_price, food.rent_price, 0.0);
                            dietType.priceSelected += CommonUtils.getFormatNumber(oldPrice
                                    * food.count);
                            // food.priceSelected is the extras price for one portion, so it is
                            // multiplied by the portion count. For example, a food at 20 with
                            // count 2 and extras of 3 adds 40 + 6 = 46 to the rule.
                            dietType.priceSelected += CommonUtils.getFormatNumber(food.priceSelected
                                    * food.count);

                            mealBean.selectMealItemCount += food.count;
                            buffer.append(food.goods_name);
                            CommonUtils.setMealMsg(food, buffer, customerBean, dineActivity.str_specification, dineActivity.str_rmb_flag);
                            buffer.append("<br/>");
                        } else {
                            food.count = 0;
                        }
                    }// 一个套餐项选择的没一项菜品
                    // Drops the trailing "<br/>" (5 characters) left after the last item.
                    if (buffer.toString().endsWith("<br/>")) {
                        buffer.setLength(buffer.length() - 5);
                    }
                    dietType.strSelected = buffer.toString();
                }
                // 改价
                cartBean.priceChange += CommonUtils.getFormatNumber(dietType.priceSelected);
            }
            mealBean.priceChange = cartBean.priceChange;
        } else {
            // Without a cart line, the counts already set on mealBean's foods are used. Only the
            // base price times count is added here, with no nested extras. When nothing is
            // selected the rules are left untouched.
            mealBean.priceChange = 0.0;
            if (mealBean.sm_rule != null && mealBean.selectMealItemCount > 0) {
                for (DietTypeBean dietType : mealBean.sm_rule) {
                    dietType.selectCount = 0;
                    dietType.priceSelected = 0.0;
                    buffer.setLength(0);
                    if (dietType.sm_rule_list != null) {
                        for (int m = 0; m < dietType.sm_rule_list.size(); m++) {
                            FoodTypeBean food = dietType.sm_rule_list.get(m);
                            if (food.count > 0) {
                                dietType.selectCount += food.count;
                                double oldPrice = CommonUtils.getCurrentDinePrice(customerBean, food.shop_price, food.rent_price, 0.0);
                                dietType.priceSelected += CommonUtils.getFormatNumber(oldPrice
                                        * food.count);
                                buffer.append(food.goods_name);
                                CommonUtils.setMealMsg(food, buffer, customerBean, dineActivity.str_specification, dineActivity.str_rmb_flag);
                                buffer.append("<br/>");
                            }
                        }
                        if (buffer.toString().endsWith("<br/>")) {
                            buffer.setLength(buffer.length() - 5);
                        }
                        dietType.strSelected = buffer.toString();
                    }
                    // 改价
                    mealBean.priceChange += CommonUtils.getFormatNumber(dietType.priceSelected);
                }
            }
        }
        buffer.setLength(0);
        buffer.append(dineActivity.str_selected);
        String str_rule_name = "";
        for (int i = 0; i < mealBean.sm_rule.size(); i++) {
            DietTypeBean dietType = mealBean.sm_rule.get(i);
            if (dietType.strSelected != null
                    && dietType.strSelected.trim().length() > 0) {
                buffer.append(dietType.strSelected + "；");
            }
            // Picks the longest rule name by GB2312 byte length, so a Chinese character counts as
            // 2 and a Latin letter as 1. For example, a two-character Chinese name (4 bytes) beats
            // a three-letter name (3 bytes). The winner is shown in tv_rule_name_max. Every
            // set_meal_rule_name must be non-null here.
            if (dietType.set_meal_rule_name.trim().getBytes(Charset.forName("GB2312")).length
                    > str_rule_name.getBytes(Charset.forName("GB2312")).length) {
                str_rule_name = dietType.set_meal_rule_name.trim();
            }
        }
        // The separator "；" is a single full-width character, so one character is cut.
        if (buffer.toString().endsWith("；")) {
            buffer.setLength(buffer.length() - 1);
        }
        // Parsed as HTML because the item lists are joined with <br/>.
        tv_meal_order.setText(Html.fromHtml(buffer.toString()));
        double add_price;
        // A weighed dish is priced as unit price times weight only when both are above zero. For
        // example, 0.5 at 40 per unit gives 20. Otherwise the dine price applies, including
        // cuxiao_price, which the item prices above pass as 0.0.
        if (mealBean.weightprc > 0 && mealBean.weightqty > 0) {
            // 如果是称重菜品，用称重的数量跟单价计算总价
            add_price = CommonUtils.getFormatNumber(mealBean.weightprc * mealBean.weightqty);
        } else {
            add_price = CommonUtils.getCurrentDinePrice(customerBean, mealBean.shop_price, mealBean.rent_price, mealBean.cuxiao_price);
        }
        // The shown total is the base or weighed price plus the surcharges of all chosen items.
        double total_price = add_price + mealBean.priceChange;
        tv_meal_price.setText(dineActivity.str_rmb_flag
                + CommonUtils.doubleToString(total_price));

        setMealAddButtonStatus();
        tv_rule_name_max.setText(str_rule_name);
        ruleAdapter.updateData(mealBean.sm_rule);
        listView_rule.smoothScrollToPosition(0);

        // sm_rule must contain at least one rule, or get(0) throws.
        showInnerGoods(mealBean.sm_rule.get(0));
    }

    /**
     * 初始化套餐view;
     */
    private void initMealView(View rootView) {
        view_meal = rootView.findViewById(R.id.view_meal);
        view_meal.setOnClickListener(this);
        ll_meal = (LinearLayout) rootView.findViewById(R.id.ll_meal);
        iv_meal_progress = (ImageView) rootView.findViewById(R.id.iv_meal_progress);
        tv_meal_prompt = (TextView) rootView.findViewById(R.id.tv_meal_prompt);
        iv_meal = (ImageView) rootView.findViewById(R.id.iv_meal);
        ll_meal_msg = (LinearLayout) rootView
                .findViewById(R.id.ll_meal_msg);
        tv_meal_name = (TextView) rootView.findViewById(R.id.tv_meal_name);
        tv_meal_remark = (TextView) rootView
                .findViewById(R.id.tv_meal_remark);
        tv_meal_price = (TextView) rootView
                .findViewById(R.id.tv_meal_price);
        tv_meal_order = (TextView) rootView
                .findViewById(R.id.tv_meal_order);
        iv_edit_meal_remark = (ImageView) rootView
                .findViewById(R.id.iv_edit_meal_remark);
        tv_rule_name = (TextView) rootView.findViewById(R.id.tv_rule_name);
        tv_rule_name_max = (TextView) rootView
                .findViewById(R.id.tv_name);
        view_top_shadow = View.inflate(dineActivity,
                R.layout.layout_my_shadow, null);
        view_bottom_shadow = View.inflate(dineActivity,
                R.layout.layout_my_shadow, null);
        listView_rule = (ListView) rootView
                .findViewById(R.id.listView_rule);
        recycleView_inner = (RecyclerView) rootView
                .findViewById(R.id.recycleView_inner);
        tv_meal_delete = (TextView) rootView
                .findViewById(R.id.tv_meal_delete);
        tv_meal_cancel = (TextView) rootView
                .findViewById(R.id.tv_meal_cancel);
        tv_meal_add = (TextView) rootView.findViewById(R.id.tv_meal_add);
        tv_meal_flavor = (TextView) rootView
                .findViewById(R.id.tv_meal_flavor);
        view_flavor = rootView.findViewById(R.id.view_flavor);
        et_flavor = (DrawableEditText) rootView
                .findViewById(R.id.et_flavor);
        iv_dinechoose_remark_voice = (ImageView) rootView
                .findViewById(R.id.iv_dinechoose_remark_voice);
        iv_dinechoose_remark_voice.setOnClickListener(this);
        tv_mark = (TextView) rootView.findViewById(R.id.tv_mark);
        tv_mark_cancel = (TextView) rootView
                .findViewById(R.id.tv_mark_cancel);
        tv_mark_confirm = (TextView) rootView
                .findViewById(R.id.tv_mark_confirm);
        iv_current_price = (ImageView) rootView
                .findViewById(R.id.iv_current_price);
        iv_current_price_goods = (ImageView) rootView
                .findViewById(R.id.iv_current_price_goods);
        tv_goods_common = (TextView) rootView
                .findViewById(R.id.tv_goods_common);
        tv_stores_common = (TextView) rootView
                .findViewById(R.id.tv_stores_common);
        tv_shop_common = (TextView) rootView
                .findViewById(R.id.tv_shop_common);
        // str_good_common and str_store_common must be set before the view is built.
        tv_shop_common.setText(str_good_common);
        tv_dian_common = (TextView) rootView
                .findViewById(R.id.tv_dian_common);
        tv_dian_common.setText(str_store_common);
        ll_dian_common = (LinearLayout) rootView.findViewById(R.id.ll_dian_common);
        ll_shop_common = (LinearLayout) rootView.findViewById(R.id.ll_shop_common);

        iv_change = (ImageView) rootView.findViewById(R.id.iv_change);
        ll_change = (LinearLayout) rootView.findViewById(R.id.ll_change);
        ll_change.setOnClickListener(this);

        tv_goods_common.setOnClickListener(this);
        tv_stores_common.setOnClickListener(this);

        initDigitalKeyboard(rootView);

        et_flavor.setOnDrawrRightClickListener(new DrawableEditText.OnDroRightClickListener() {

            @Override
            public void onDroRightClick() {
                clearRemark();
            }
        });

        // 加入购物车按钮添加点击监听
        iv_edit_meal_remark.setOnClickListener(this);
        tv_meal_flavor.setOnClickListener(this);
        tv_meal_delete.setOnClickListener(this);
        tv_meal_cancel.setOnClickListener(this);
        tv_meal_add.setOnClickListener(this);
        tv_mark_cancel.setOnClickListener(this);
        tv_mark_confirm.setOnClickListener(this);
        iv_current_price.setOnClickListener(this);
        iv_current_price_goods.setOnClickListener(this);

        // Starts hidden with only the progress image; updateMealView swaps it for the content.
        view_meal.setVisibility(View.GONE);
        ll_meal.setVisibility(View.GONE);
        iv_meal_progress.setVisibility(View.VISIBLE);
        tv_meal_delete.setVisibility(View.GONE);
        tv_meal_flavor.setVisibility(View.VISIBLE);
        view_flavor.setVisibility(View.GONE);

        ruleAdapter = new MealRuleAdapter(
                dineActivity, this, listView_rule,
                new ArrayList<DietTypeBean>());
        listView_rule.setAdapter(ruleAdapter);

        // Vertical scrolling is always allowed, so wrapped rows of labels can be scrolled.
        manager = new FlexboxLayoutManager(
                dineActivity,
                FlexDirection.ROW,// Flex容器的子元素将按行排列;
                FlexWrap.WRAP) {// 如果Flex容器的宽度不够，容器中的Flex条目可以多行显示;
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        labelAdapter = new LabelAdapter(
                dineActivity, this,
                new ArrayList<FoodTypeBean>(), is_split_del);
        recycleView_inner.setLayoutManager(manager);
        recycleView_inner.setAdapter(labelAdapter);

        // ----备注口味
        recycleView_flavor = (RecyclerView) rootView
                .findViewById(R.id.recycleView_flavor);
        // Each RecyclerView needs its own layout manager, since one manager cannot be attached to
        // two views. The field is reused, so only this second instance stays referenced here.
        manager = new FlexboxLayoutManager(
                dineActivity,
                FlexDirection.ROW,// Flex容器的子元素将按行排列;
                FlexWrap.WRAP) {// 如果Flex容器的宽度不够，容器中的Flex条目可以多行显示;
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // alTangshiTagAll must be assigned before this runs.
        flavorAdapter = new FlavorAdapter(dineActivity, alTangshiTagAll, this);
        recycleView_flavor.setLayoutManager(manager);
        recycleView_flavor.setAdapter(flavorAdapter);
        initStoresCommon(rootView);

        // Header and footer shadows occupy list positions, so the first rule row sits at position
        // 1 and position 0 is the top shadow.
        listView_rule.addHeaderView(view_top_shadow);
        listView_rule
                .addFooterView(view_bottom_shadow);
        CommonUtils.setUpOverScroll(listView_rule);
        CommonUtils.setWaterRippleForView(dineActivity, tv_meal_delete);
        CommonUtils.setWaterRippleForView(dineActivity, tv_meal_cancel);
        CommonUtils.setWaterRippleForView(dineActivity, tv_meal_add);

    }

    private void initDigitalKeyboard(View rootView) {
        counterBeans = CommonUtils
                .getCounterBeans(CounterBean.CounterType.TYPE_NINE);

        int kbPadding = CommonUtils.dp2px(context, 11f);
        // The panel takes 5/12 of the screen on a pad and 3/5 on a phone. For example, a 1200 px
        // pad gives 500.
        int width = CommonFileds.isPad ? CommonFileds.screenWidth * 5 / 12
                : CommonFileds.screenWidth * 3 / 5;
        // 数字键盘区占可用宽度的比例
        float dotSingle = CommonFileds.ORDER_COUNTER_WEIGHT[0];
        float digitalSingle = CommonFileds.ORDER_COUNTER_WEIGHT[1];
        // Removes the side padding, then keeps the keypad's share of the weight split.
        width = (int) ((width - kbPadding * 2) * dotSingle / (dotSingle + digitalSingle));
        spacing = CommonUtils.dp2px(context, 10f);
        halfSpacing = spacing / 2;
        // Keys form a square grid, for example 9 keys give 3 columns; other counts are floored.
        columns = (int) Math.sqrt(counterBeans.size());
        //修改按键大小
        itemSize = (int) ((width - spacing * (columns + 2)) / (columns + 1) * 1.2);

        rv_counter_falvar = (RecyclerView) rootView
                .findViewById(R.id.rv_counter_falvar);
        tv_colon_falvar = (TextView) rootView
                .findViewById(R.id.tv_colon_falvar);
        tv_zero_falvar = (TextView) rootView
                .findViewById(R.id.tv_zero_falvar);
        ll_rollback_falvar = (LinearLayout) rootView
                .findViewById(R.id.ll_rollback_falvar);

        counterAdapter = new CounterAdapter(context, true, rv_counter_falvar, counterBeans, itemSize, halfSpacing);
        rv_counter_falvar.setLayoutManager(new GridLayoutManager(context,
                columns));
        rv_counter_falvar.setAdapter(counterAdapter);

        // The zero, colon and back keys get the same square size and half-spacing margins as the
        // grid cells, so they line up.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        tv_zero_falvar.setLayoutParams(params);
        tv_colon_falvar.setLayoutParams(params);
        ll_rollback_falvar.setLayoutParams(params);


        counterAdapter.setOnCounterItemClickListener(new CounterAdapter.OnCounterItemClickListener() {
            @Override
            public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
                clickNum(counterBean.count + "");
            }
        });

        tv_zero_falvar.setOnClickListener(this);
        tv_colon_falvar.setOnClickListener(this);
        ll_rollback_falvar.setOnClickListener(this);
    }

}
