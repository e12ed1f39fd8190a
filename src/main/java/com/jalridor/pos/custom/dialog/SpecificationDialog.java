/*
 * A dialog where the user picks items inside each rule group of a set meal and saves the result.
 * showDialog stores the specification, the meal and the customer. It then calls doGoodsBean, which
 * copies the counts from the earlier selection onto the meal's rule lists and works out each
 * group's count and price, and setMsg, which fills the rule list and shows the first group's
 * items. The adapters receive this dialog; the public scrollTo and appendMealSelectedMsg switch
 * the visible group and recompute sums. On save, the confirm handler checks each chosen item's
 * stock status and each group's min/max limits before passing copies and a total price to
 * OnListener. dismiss clears the per-show state.
 */
package com.jalridor.pos.custom.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.SellOutGoods;
import com.jalridor.pos.order.meal.LabelAdapter;
import com.jalridor.pos.order.meal.MealRuleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecificationDialog extends MyDialog {

    public SpecificationDialog(BaseActivity context) {
        super(context);
        this.context = context;
        // The strings are formatted with the placeholder values FLAG_INT and FLAG_STRING, so the
        // text keeps them as markers. The confirm handler later swaps them, using replace, for the
        // real limit and rule name.
        str_meal_min = context.getString(R.string.str_meal_min, CommonFileds.FLAG_INT, CommonFileds.FLAG_STRING);
        str_meal_max = context.getString(R.string.str_meal_max, CommonFileds.FLAG_INT, CommonFileds.FLAG_STRING);

        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int f) {
                // Request code 3 is the one passed with the status -5 sold-out prompt, so only
                // that confirmation records the flagged goods and retries the save.
                if (f == 3) {
                    remberinsideGoodsFlag();
                }
            }

            @Override
            public void cancel() {

            }

            @Override public void restartApp() {

            }
        });
    }

    private BaseActivity context;
    private TextView tv_goods_name;
    private TextView tv_title;
    private TextView tv_rule_name;
    private ListView listView_rule;
    private RecyclerView recycleView_inner;
    private TextView tv_cancel, tv_confirm;
    private LabelAdapter labelAdapter;
    /**
     * The earlier chosen specification. Its rule_list_gather supplies the counts to restore, and
     * the same object is handed back unchanged to the listener.
     */
    private FoodTypeBean labelBean = null;
    /**
     * showDialog sets at most one of customerBean and customerDineBean. When both are null, prices
     * come from getCurrentDinePrice with a null customer.
     */
    private CustomerBean customerBean = null;

    private CustomerDineBean customerDineBean = null;
    private MealRuleAdapter ruleAdapter;
    /**
     * The meal whose sm_rule groups and item counts this dialog changes in place while it is open.
     */
    public GoodsBean currentMealBean = null;
    private String str_meal_min;
    private String str_meal_max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_specification);
        initView();
        // On the first show, showDialog calls setMsg before the views exist, and setMsg skips
        // because tv_goods_name is null. This call fills the views once they are created.
        setMsg();
    }

    private void initView() {
        tv_goods_name = findViewById(R.id.tv_goods_name);
        tv_title = findViewById(R.id.tv_title);
        listView_rule = findViewById(R.id.listView_rule);
        tv_rule_name = findViewById(R.id.tv_rule_name);
        recycleView_inner = findViewById(R.id.recycleView_inner);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);

        ruleAdapter = new MealRuleAdapter(context, this, listView_rule, new ArrayList<DietTypeBean>());
        listView_rule.setAdapter(ruleAdapter);
        CommonUtils.setUpOverScroll(listView_rule);

        // Labels are laid out in wrapping rows. canScrollVertically is forced to true so the
        // RecyclerView can scroll through a long list of items.
        FlexboxLayoutManager mFlexboxLayoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        labelAdapter = new LabelAdapter(context, this, new ArrayList<FoodTypeBean>());
        recycleView_inner.setLayoutManager(mFlexboxLayoutManager);
        recycleView_inner.setAdapter(labelAdapter);

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
        setWindow();
        tv_title.setText(R.string.str_select_specification);
        tv_cancel.setText(R.string.str_cancel);
        tv_confirm.setText(R.string.str_save);
        // post runs after layout, when the cancel button has a measured size. The confirm button
        // is then given the same width and height, and nothing changes while the width is still 0.
        tv_cancel.post(new Runnable() {
            @Override
            public void run() {
                if (tv_cancel.getWidth() > 0) {
                    tv_confirm.getLayoutParams().width = tv_cancel.getWidth();
                    tv_confirm.getLayoutParams().height = tv_cancel.getHeight();
                    tv_confirm.requestLayout();
                }
            }
        });
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only confirm does the checks. Cancel, and any other clicked view, falls through to
            // dismiss.
            if (v.getId() == R.id.tv_confirm) {
                double price = 0;
                ArrayList<DietTypeBean> selectedData = new ArrayList<>();
                // If either labelBean or currentMealBean is null, the listener still fires, with
                // an empty list and a price of 0.
                if (labelBean != null && currentMealBean != null) {
                    Gson gson = new Gson();
                    for (int i = 0; i < currentMealBean.sm_rule.size(); i++) {
                        DietTypeBean cType = currentMealBean.sm_rule.get(i);
                        if (cType.sm_rule_list != null) {
                            ArrayList<FoodTypeBean> tempGoodsList = new ArrayList<>();
                            for (FoodTypeBean bean : cType.sm_rule_list) {
                                if (bean.count > 0) {
                                    // Keys are "itemid-goodsid". Keys in insideGoodsList are
                                    // not checked for stock again.
                                    if (!insideGoodsList.contains(bean.goods_itemid + "-" + bean.goods_id)) {
                                        SellOutGoods.SellOutGoodsBean sellOutGoodsBean = CommonUtils.getSellOutGoodsBean(bean.goods_itemid + "-" + bean.goods_id);
                                        // A null lookup result or status 1 counts as available.
                                        // Any other status stops the save without dismissing and
                                        // shows the group that holds the item.
                                        if (sellOutGoodsBean != null && sellOutGoodsBean.status != 1) {
                                            scrollTo(cType, i);
                                            promptDialog.setUseHtml(true);
                                            // Status -5 asks for confirmation and stores the
                                            // item's key in insideGoodsFlag. Any other status only
                                            // shows the reason.
                                            if (sellOutGoodsBean.status == -5) {
                                                insideGoodsFlag = sellOutGoodsBean.goods_itemid + "-" + sellOutGoodsBean.goods_id;
                                                promptDialog.showDialog(3, context.getString(R.string.str_sold_out_tips3, bean.goods_name), CommonFileds.DialogType.TYPE_CONFIRM);
                                            } else {
                                                promptDialog.showDialog(context.getString(R.string.str_sold_out_tips1, bean.goods_name, sellOutGoodsBean.reason), CommonFileds.DialogType.TYPE_PROMPT);
                                            }
                                            return;
                                        } else {
                                            // The Gson round trip builds a separate FoodTypeBean,
                                            // so later count edits in this dialog do not reach the
                                            // list given to the listener.
                                            tempGoodsList.add(gson.fromJson(gson.toJson(bean), FoodTypeBean.class));
                                        }
                                    } else {
                                        tempGoodsList.add(gson.fromJson(gson.toJson(bean), FoodTypeBean.class));
                                    }
                                }
                            }
                            // A group with no chosen items adds no copy, but it still goes through
                            // the min/max check below.
                            if (tempGoodsList.size() > 0) {
                                DietTypeBean tempDietTypeBean = new DietTypeBean();
                                tempDietTypeBean.goods_id = cType.goods_id;
                                tempDietTypeBean.set_meal_rule_id = cType.set_meal_rule_id;
                                tempDietTypeBean.set_meal_rule_name = cType.set_meal_rule_name;
                                tempDietTypeBean.select_min = cType.select_min;
                                tempDietTypeBean.select_max = cType.select_max;
                                tempDietTypeBean.sm_rule_count = cType.sm_rule_count;
                                tempDietTypeBean.set_meal_list_gather = tempGoodsList;
                                tempDietTypeBean.strSelected = cType.strSelected;
                                tempDietTypeBean.priceSelected = cType.priceSelected;
                                tempDietTypeBean.selectCount = cType.selectCount;
                                selectedData.add(tempDietTypeBean);
                            }
                            // For example, with select_min 1 and selectCount 0, the toast text
                            // gets "1" in place of FLAG_INT and the rule name in place of
                            // FLAG_STRING. The save is then abandoned, together with the copies
                            // made so far.
                            if (cType.selectCount < cType.select_min) {
                                MyToast.showToastInCenter(context, str_meal_min.replace(CommonFileds.FLAG_INT + "", cType.select_min + "").replace(CommonFileds.FLAG_STRING, cType.set_meal_rule_name));
                                return;
                            } else if (cType.selectCount > cType.select_max) {
                                MyToast.showToastInCenter(context, str_meal_max.replace(CommonFileds.FLAG_INT + "", cType.select_max + "").replace(CommonFileds.FLAG_STRING, cType.set_meal_rule_name));
                                return;
                            } else {
                                // Only groups within their limits add to the total. A full save
                                // therefore sums priceSelected over every group that has a
                                // non-null sm_rule_list.
                                price += cType.priceSelected;
                            }
                        }
                    }
                }
                if (onListener != null) {
                    onListener.confirm(labelBean, selectedData, price);
                }
            }
            dismiss();
        }
    };

    public void showDialog(FoodTypeBean labelBean, GoodsBean gBean, Object customer) {
        // If isCanShow fails, the call returns early and no state is changed.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.labelBean = labelBean;
        this.currentMealBean = gBean;
        // A customer of neither type leaves both fields unchanged. After dismiss, that means both
        // are null.
        if (customer instanceof CustomerBean) {
            this.customerBean = (CustomerBean) customer;
            this.customerDineBean = null;
        } else if (customer instanceof CustomerDineBean) {
            this.customerBean = null;
            this.customerDineBean = (CustomerDineBean) customer;
        }
        // Counts are restored onto gBean before setMsg, so the adapters first display the earlier
        // selection.
        doGoodsBean(labelBean, gBean);
        setMsg();
        show();
    }

    /**
     * 比较数据
     *
     * @param labelBean
     * @param gBean
     */
    private void doGoodsBean(FoodTypeBean labelBean, GoodsBean gBean) {
        // tempMap1 maps a rule id to the goods ids chosen earlier, and tempMap2 maps
        // "ruleId-goodsId" to a count. For example, rule 7 with goods 12 at count 2 gives {7:[12]}
        // and {"7-12":2}.
        HashMap<Integer, ArrayList<Integer>> tempMap1 = new HashMap<>();
        HashMap<String, Integer> tempMap2 = new HashMap<>();
        if (labelBean.rule_list_gather != null) {
            for (DietTypeBean dietTypeBean1 : labelBean.rule_list_gather) {
                if (dietTypeBean1.set_meal_list_gather != null && dietTypeBean1.set_meal_list_gather.size() > 0) {
                    for (FoodTypeBean foodTypeBean1 : dietTypeBean1.set_meal_list_gather) {
                        tempMap2.put(dietTypeBean1.set_meal_rule_id + "-" + foodTypeBean1.goods_id, foodTypeBean1.count);
                        if (tempMap1.get(dietTypeBean1.set_meal_rule_id) == null) {
                            ArrayList<Integer> tempList = new ArrayList<>();
                            tempList.add(foodTypeBean1.goods_id);
                            tempMap1.put(dietTypeBean1.set_meal_rule_id, tempList);
                        } else {
                            tempMap1.get(dietTypeBean1.set_meal_rule_id).add(foodTypeBean1.goods_id);
                        }
                    }
                }
            }
        }

        if (gBean.sm_rule != null) {
            for (DietTypeBean dietTypeBean : gBean.sm_rule) {
                // Each group's sums start from 0, so they reflect only the restored counts.
                dietTypeBean.selectCount = 0;
                dietTypeBean.priceSelected = 0;
                if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
                    for (int i = 0; i < dietTypeBean.sm_rule_list.size(); i++) {
                        FoodTypeBean foodTypeBean = dietTypeBean.sm_rule_list.get(i);
                        if (tempMap1.get(dietTypeBean.set_meal_rule_id) != null) {
                            if (tempMap1.get(dietTypeBean.set_meal_rule_id).contains(foodTypeBean.goods_id)) {
                                // The count key is built from the item's own set_meal_rule_id,
                                // while the membership test above uses the group's id.
                                foodTypeBean.count = tempMap2.get(foodTypeBean.set_meal_rule_id + "-" + foodTypeBean.goods_id);
                                double price = 0d;
                                if (customerBean != null) {
                                    // The unit price depends on whichever customer type is set.
                                    // For example, a price of 3.5 with count 2 adds the formatted
                                    // value of 7.0 to priceSelected.
                                    price = CommonUtils.getCurrentPrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                                } else if (customerDineBean != null) {
                                    price = CommonUtils.getCurrentDinePrice(customerDineBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                                } else {
                                    price = CommonUtils.getCurrentDinePrice(null, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                                }
                                dietTypeBean.selectCount += foodTypeBean.count;
                                dietTypeBean.priceSelected += CommonUtils.getFormatNumber(price * foodTypeBean.count);
                                // selectMealItemCount keeps growing across every group and is not
                                // set to 0 in this method.
                                gBean.selectMealItemCount += foodTypeBean.count;
                                continue;
                            }
                        }
                        // Items absent from the earlier selection have their count reset to 0,
                        // which clears leftovers from an earlier display of the same meal.
                        foodTypeBean.count = 0;
                    }
                }
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // These references are cleared so the next showDialog starts fresh. insideGoodsList and
        // insideGoodsFlag are kept across shows.
        labelBean = null;
        currentMealBean = null;
        customerBean = null;
        customerDineBean = null;
    }

    private void setMsg() {
        // A null tv_goods_name means onCreate has not yet run.
        if (tv_goods_name != null) {
            if (currentMealBean != null) {
                tv_goods_name.setVisibility(View.VISIBLE);
                tv_goods_name.setText("" + currentMealBean.goods_name);
            } else {
                tv_goods_name.setVisibility(View.GONE);
            }
            ruleAdapter.updateData(currentMealBean.sm_rule);
            listView_rule.smoothScrollToPosition(0);
            // The first rule group's items are shown by default, which requires sm_rule to hold at
            // least one group.
            showInnerGoods(currentMealBean.sm_rule.get(0));
        }
    }

    private void showInnerGoods(DietTypeBean dietTypeBean) {
        tv_rule_name.setText(dietTypeBean.set_meal_rule_name);
        labelAdapter.updateData(dietTypeBean);
        recycleView_inner.smoothScrollToPosition(0);
    }

    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // mWidth is the longer screen side and mHeigth the shorter one, whatever the current
        // orientation.
        int mWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int mHeigth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        // For example, on a 1920x1080 screen a pad gets a 1728x972 window and a phone gets
        // 972x1728.
        if (CommonFileds.isPad) {
            lp.width = mWidth * 9 / 10;
            lp.height = mHeigth * 9 / 10;
        } else {
            lp.width = mHeigth * 9 / 10;
            lp.height = mWidth * 9 / 10;
        }
        dialogWindow.setAttributes(lp);
        // Touching outside does not close the dialog, so it closes only through cancel or a
        // successful save.
        setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public interface OnListener {
        /**
         * Receives the stored specification, Gson copies of each group that has chosen items, and
         * the sum of priceSelected over the groups that passed their limits.
         */
        void confirm(FoodTypeBean currentLabelBean, ArrayList<DietTypeBean> selectedData, double price);
    }

    private OnListener onListener = null;

    public void setOnListener(OnListener listener) {
        onListener = listener;
    }

    /**
     * pos is the group's index in currentMealBean.sm_rule. It selects that row in the rule list,
     * and the group's items replace the label grid.
     */
    public void scrollTo(DietTypeBean dietTypeBean, int pos) {
        CommonUtils.playButtonClickSound(context);
        ruleAdapter.setSelectItem(pos);
        showInnerGoods(dietTypeBean);
    }

    /**
     * Recomputes one group's selectCount and priceSelected from its item counts. For example,
     * items at 2 x 3.5 and 1 x 4.0 give a count of 3 and a price of 11.0.
     */
    public void appendMealSelectedMsg(DietTypeBean dietTypeBean) {
        if (dietTypeBean.sm_rule_list != null) {
            dietTypeBean.priceSelected = 0;
            dietTypeBean.selectCount = 0;
            for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                if (foodTypeBean.count > 0) {
                    dietTypeBean.selectCount += foodTypeBean.count;
                    double price = 0d;
                    if (customerBean != null) {
                        price = CommonUtils.getCurrentPrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                    } else if (customerDineBean != null) {
                        price = CommonUtils.getCurrentDinePrice(customerDineBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                    } else {
                        price = CommonUtils.getCurrentDinePrice(null, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                    }
                    dietTypeBean.priceSelected += CommonUtils.getFormatNumber(price * foodTypeBean.count);
                }
            }
        }

        // priceChange is rebuilt as the sum of every group's formatted priceSelected. Then the
        // rule list is refreshed so its rows show the new sums.
        currentMealBean.priceChange = 0d;
        for (int i = 0; i < currentMealBean.sm_rule.size(); i++) {
            DietTypeBean cType = currentMealBean.sm_rule.get(i);
            currentMealBean.priceChange += CommonUtils.getFormatNumber(cType.priceSelected);
        }
        ruleAdapter.notifyDataSetChanged();

    }

    //具体商品是否提示
    public ArrayList<String> insideGoodsList = new ArrayList<>();
    /**
     * Holds the "itemid-goodsid" key of the status -5 item whose prompt is still open.
     * remberinsideGoodsFlag moves it into insideGoodsList once the user confirms.
     */
    private String insideGoodsFlag = null;
    private PromptDialog promptDialog;

    public void remberinsideGoodsFlag() {
        // Runs only while a key is pending. Clearing insideGoodsFlag stops a second confirmation
        // from adding the key twice.
        if (insideGoodsFlag != null) {
            insideGoodsList.add(insideGoodsFlag);
            insideGoodsFlag = null;

            // 延迟点击一次，不用点击两次
            new Handler() {
                // About 300 ms after the prompt is confirmed, this re-runs the confirm handler,
                // which now skips the stock check for the remembered key.
                @Override
                public void handleMessage(Message msg) {
                    tv_confirm.performClick();
                }

            }.sendEmptyMessageDelayed(1, 300);
        }
    }

    public void setMealAddButtonStatus() {
    }
}
