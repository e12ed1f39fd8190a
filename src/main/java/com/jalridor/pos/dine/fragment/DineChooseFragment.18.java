package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
    private Context context;
    private RecyclerView swipeRecyclerView;
    public DineChoosedAdapter choosedAdapter;
    public CustomerDineBean customerBean;
    public GoodsBean currentMealBean;// 套餐详情界面的套餐对象
    private String kitchen_transfer_mode;
    private DataBaseHelper dataBaseHelper;
    public ArrayList<LocalCartBean> choosedBeans;/*已点的商品*/
    private SimpleDateFormat dateFormat;
    private Date date;
    private TextView tv_goods_count, tv_total, view_total_line;
    public ArrayList<LocalCartBean> transferChoosedBeans;/*转厨的已点的商品*/
    private PromptDialog promptDialog;
    private DineActivity dineActivity;
    private TextView tv_cart_count;
    private TextView tv_cart_count_bottom;
    public HashMap<String, String> hmGoodsUpdateTimeStr;
    private Gson gson;
    ArrayList<LocalCartBean> alSelectBean;
    ArrayList<String> alSelectCartId;
    private long askTime;
    private String transfer_kitchen_order;
    private AnimationSet cartCountAnimationSet;

    // 删除套餐
    private void deleteMealFromCart() {
        // When the selected row is the meal being viewed, that exact row is deleted. Otherwise the
        // first cart row with the same goods_itemid is removed.
        if (choosedAdapter.selectedBean != null && currentMealBean != null && choosedAdapter.selectedBean.goods_itemid == currentMealBean.goods_itemid) {
            deleteGoods();

        } else if (currentMealBean != null) {
            int index = -1;
            for (int i = 0; i < choosedBeans.size(); i++) {
                if (currentMealBean.goods_itemid == choosedBeans.get(i).goods_itemid) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                LocalCartBean localCartBean = choosedBeans.get(index);
                choosedBeans.remove(index);
                removeGoods(localCartBean);
                choosedAdapter.notifyDataSetChanged();
            }
        }
    }

    /*删除已点商品*/
    public void deleteSelectBeans(LocalCartBean bean, boolean fromMealView) {
        // A deletion from the meal view asks for confirmation through dialog type 6. Any other
        // deletion happens at once.
        if (fromMealView) {
            String msg = context.getString(R.string.str_delete_goods, bean.goods_name);
            promptDialog.showDialog(6, bean, null, msg, CommonFileds.DialogType.TYPE_CONFIRM);
        } else {
            deleteProduct(bean, fromMealView);
        }
    }

    private void deleteProduct(LocalCartBean selectBean, boolean fromMealView) {
        // A null bean means deleting every checked item, collected the same way as for a transfer.
        if (selectBean == null) {
            getSelectBeans();
        } else {
            getSelectBean(selectBean);
        }
        // With no cart ids selected, no delete request is made.
        if (alSelectCartId != null && alSelectCartId.size() > 0) {
            askTime = System.currentTimeMillis();
            delete_product(askTime, fromMealView);
        }
    }

    /*转厨*/
    public void transferToKitchen(boolean isReplenish, final boolean closeFraFlag) {
        if (isReplenish) {
            getSelectBeans1();
        } else {
            getSelectBeans();
        }
        if (kitchen_transfer_mode.equals("tcp")) {
            //tcp
            String transfer_kitchen_time = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            String transfer_kitchen_order = System.currentTimeMillis() + "";
            // Keeps all but the last three digits of the millisecond clock, which gives whole
            // seconds (a 13-digit value becomes 10 digits). This local variable hides the field of
            // the same name, so the field is left unchanged.
            transfer_kitchen_order = transfer_kitchen_order.substring(0, transfer_kitchen_order.length() - 3);
            // Nothing is sent to the kitchen when no cart id was selected.
            if (alSelectCartId.size() > 0) {
                transferKitchenStep2(transfer_kitchen_time, transfer_kitchen_order, isReplenish, closeFraFlag);
            }

        } else {
            //http
            askTime = System.currentTimeMillis();
            transferKitchen(closeFraFlag, 2, askTime);
        }
    }

    /*补料*/
    public void transferToKitchenReplenish(final boolean closeFraFlag, int cartstatus_type) {
        getSelectBeans();
        // Clears the stored order number before the replenish request.
        transfer_kitchen_order = null;
        askTime = System.currentTimeMillis();
        replenishKitchen(closeFraFlag, cartstatus_type, askTime);
    }

    //取出转厨的商品
    private void getSelectBeans() {
        alSelectBean.clear();
        alSelectCartId.clear();
        // 避免 transferChoosedBeans 集合里对象引用部分属性 :dietTypeBeans
        String strJson = gson.toJson(transferChoosedBeans);
        ArrayList<LocalCartBean> goodsList = gson.fromJson(strJson, new TypeToken<List<LocalCartBean>>() {
        }.getType());
        if (goodsList != null && goodsList.size() > 0) {
            Iterator<LocalCartBean> iterator = goodsList.iterator();
            while (iterator.hasNext()) {
                LocalCartBean bean = iterator.next();
                // dietTypeBeans now points at the same list as rule_list, so the pruning below
                // also shows up through dietTypeBeans.
                bean.dietTypeBeans = bean.rule_list;
                if (bean.rule_list != null) {
                    Iterator<DietTypeBean> dietTypeBean_Iterator = bean.rule_list.iterator();
                    while (dietTypeBean_Iterator.hasNext()) {
                        DietTypeBean dietTypeBean = dietTypeBean_Iterator.next();
                        if (dietTypeBean.sm_rule_list != null) {
                            Iterator<FoodTypeBean> foodTypeBean_Iterator = dietTypeBean.sm_rule_list.iterator();
                            while (foodTypeBean_Iterator.hasNext()) {
                                FoodTypeBean travelItem = foodTypeBean_Iterator.next();
                                if (!travelItem.isSelected) {
                                    // Pruning runs on the Gson copy made above, so
                                    // transferChoosedBeans keeps its unselected sub-items.
                                    foodTypeBean_Iterator.remove();
                                } else {
                                    alSelectCartId.add(travelItem.cart_id + "");
                                    addGatherDataCartId(travelItem.rule_list_gather);
                                }
                            }
                        }
                        // A rule group with no selected sub-items left is dropped, so no empty
                        // groups are sent.
                        if (dietTypeBean.sm_rule_list == null || dietTypeBean.sm_rule_list.size() == 0) {
                            dietTypeBean_Iterator.remove();
                        }
                    }
                }
                // A plain item, or a meal left with no rule groups, goes out only if it is
                // selected. A meal that still has selected sub-items is kept even when the meal
                // row itself is unselected, but its own cart id is added only if it is selected.
                if (bean.rule_list == null || bean.rule_list.size() <= 0) {
                    if (bean.isSelected) {
                        alSelectBean.add(bean);
                        alSelectCartId.add(bean.cart_id + "");
                    } else {
                        iterator.remove();
                    }
                } else {
                    alSelectBean.add(bean);
                    if (bean.isSelected) {
                        alSelectCartId.add(bean.cart_id + "");
                    }
                }

            }
        }
    }

    /**
     * Same selection as getSelectBeans, except every copied bean is marked isReplenish.
     */
    private void getSelectBeans1() {
        alSelectBean.clear();
        alSelectCartId.clear();
        // 避免 transferChoosedBeans 集合里对象引用部分属性 :dietTypeBeans
        String strJson = gson.toJson(transferChoosedBeans);
        ArrayList<LocalCartBean> goodsList = gson.fromJson(strJson, new TypeToken<List<LocalCartBean>>() {
        }.getType());
        if (goodsList != null && goodsList.size() > 0) {
            Iterator<LocalCartBean> iterator = goodsList.iterator();
            while (iterator.hasNext()) {
                LocalCartBean bean = iterator.next();
                bean.dietTypeBeans = bean.rule_list;
                bean.isReplenish = true;
                if (bean.rule_list != null) {
                    Iterator<DietTypeBean> dietTypeBean_Iterator = bean.rule_list.iterator();
                    while (dietTypeBean_Iterator.hasNext()) {
                        DietTypeBean dietTypeBean = dietTypeBean_Iterator.next();
                        if (dietTypeBean.sm_rule_list != null) {
                            Iterator<FoodTypeBean> foodTypeBean_Iterator = dietTypeBean.sm_rule_list.iterator();
                            while (foodTypeBean_Iterator.hasNext()) {
                                FoodTypeBean travelItem = foodTypeBean_Iterator.next();
                                if (!travelItem.isSelected) {
                                    foodTypeBean_Iterator.remove();
                                } else {
                                    alSelectCartId.add(travelItem.cart_id + "");
                                    addGatherDataCartId(travelItem.rule_list_gather);
                                }
                            }
                        }
                        if (dietTypeBean.sm_rule_list == null || dietTypeBean.sm_rule_list.size() == 0) {
                            dietTypeBean_Iterator.remove();
                        }
                    }
                }
                if (bean.rule_list == null || bean.rule_list.size() <= 0) {
                    if (bean.isSelected) {
                        alSelectBean.add(bean);
                        alSelectCartId.add(bean.cart_id + "");
                    } else {
                        iterator.remove();
                    }
                } else {
                    alSelectBean.add(bean);
                    if (bean.isSelected) {
                        alSelectCartId.add(bean.cart_id + "");
                    }
                }

            }
        }
    }

    //取出要删除的商品
    private void getSelectBean(LocalCartBean selectBean) {
        alSelectBean.clear();
        alSelectCartId.clear();
        alSelectBean.add(selectBean);
        alSelectCartId.add(selectBean.cart_id + "");
    }

    /**
     * 删除选中的cartBean,
     * 去除数量，价格
     */
    private void deleteBeans() {
        if (alSelectBean != null && alSelectBean.size() > 0) {
            // Removes the last selected bean and recurses, so the depth equals
            // alSelectBean.size(). setTotal runs once, at the innermost call. The selection and
            // refresh block below runs again as each level returns.
            LocalCartBean bean = alSelectBean.get(alSelectBean.size() - 1);
            removeSelectGoods(bean);
            alSelectBean.remove(bean);
            if (choosedBeans != null && choosedBeans.size() > 0) {
                // remove(Object) matches by equals(), not by position.
                choosedBeans.remove(bean);
            }
            deleteBeans();
        } else {
            setTotal();
        }
        if (choosedBeans != null && choosedBeans.size() > 0) {
            choosedAdapter.selectedBean = choosedBeans.get(0);
            showFoodView();
        } else {
            showNoFoodView();
            choosedAdapter.selectedBean = null;
        }
        choosedAdapter.notifyDataSetChanged();
    }

    /*更新被选中的cartStatus,添加转厨时间和打印标记*/
    private void updateBeansCartstatus(int cartstatus_type, String transfer_kitchen_time, int is_print) {
        if (choosedBeans != null && choosedBeans.size() > 0) {
            for (LocalCartBean bean : choosedBeans) {
                // Matching is done on cart_id as a string, because alSelectCartId holds strings.
                // With no ids, nothing changes, but the adapter is still refreshed.
                if (alSelectCartId != null && alSelectCartId.size() > 0) {
                    if (alSelectCartId.contains(bean.cart_id + "")) {
                        bean.cartstatus_id = cartstatus_type;
                        bean.isSelected = false;
                        // The first transfer time is kept, so later transfers such as
                        // replenishment do not overwrite it.
                        if (bean.transfer_kitchen_time == null) {
                            bean.transfer_kitchen_time = transfer_kitchen_time;
                        }
                        bean.is_print = is_print;
                    }
                    // Restores rule_list from dietTypeBeans when it is null, so sub-items can
                    // still be matched below.
                    if (bean.rule_list == null) {
                        bean.rule_list = bean.dietTypeBeans;
                    }
                    if (bean.rule_list == null || bean.rule_list.size() <= 0) {
                        continue;
                    }
                    for (DietTypeBean dietTypeBean : bean.rule_list) {
                        if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
                            for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                                if (alSelectCartId.contains(foodTypeBean.cart_id + "")) {
                                    foodTypeBean.cartstatus_id = cartstatus_type;
                                    foodTypeBean.isSelected = false;
                                    if (foodTypeBean.transfer_kitchen_time == null) {
                                        foodTypeBean.transfer_kitchen_time = transfer_kitchen_time;
                                    }
                                    foodTypeBean.is_print = is_print;
                                }
                            }
                        }
                    }
                }
            }
            choosedAdapter.notifyDataSetChanged();
        }
    }

    /*删除商品*/
    public void deleteGoods() {
        if (choosedAdapter.selectedBean != null) {
            int index = choosedBeans.indexOf(choosedAdapter.selectedBean);
            if (index != -1) {
                choosedBeans.remove(index);
                removeGoods(choosedAdapter.selectedBean);
                if (choosedBeans.size() > 0) {
                    // Selection moves to the item that slid into the removed slot, or to the new
                    // last item. For example, deleting index 2 of 3 selects index 1.
                    int selectIndex = index;
                    if (selectIndex > choosedBeans.size() - 1) {
                        selectIndex = choosedBeans.size() - 1;
                    }
                    choosedAdapter.selectedBean = choosedBeans.get(selectIndex);
                    showFoodView();
                } else {
                    choosedAdapter.selectedBean = null;
                    showNoFoodView();
                }
                choosedAdapter.notifyDataSetChanged();
            }
        }
        resetCurrentMealBean();
    }

    /*删除指定位置的商品*/
    public void deleteGoods(int position) {
        // No rows are deleted while price changes are limited or the order is locked.
        if (isLimitCanChangePrice()) {
            return;
        }
        if (locked()) {
            return;
        }
        if (position >= 0 && position < choosedBeans.size()) {
            LocalCartBean removeBean = choosedBeans.get(position);
            choosedBeans.remove(position);
            if (removeBean.cardBean != null) {
                if (!CommonUtils.isNetworkConnected(context)) {
                    MyToast.showToastInCenter(context, dineActivity.str_bad_net);
                    return;
                }
                ArrayList<GetCardBySn.CardBean> cardBeans = new ArrayList<>();
                cardBeans.add(removeBean.cardBean);
                deleteCouponFromOrder(cardBeans);
            } else if (removeBean.stampaGroupBean != null) {
                if (!CommonUtils.isNetworkConnected(context)) {
                    MyToast.showToastInCenter(context, dineActivity.str_bad_net);
                    return;
                }
                deleteStampa(position);
            } else {
                removeGoods(removeBean);
                if (choosedAdapter.selectedBean == removeBean) {
                    if (choosedBeans.size() > 0) {
                        int selectIndex = position;
                        if (selectIndex > choosedBeans.size() - 1) {
                            selectIndex = choosedBeans.size() - 1;
                        } else if (choosedBeans.get(selectIndex).cardBean != null) {
                            selectIndex--;
                        }
                        choosedAdapter.selectedBean = choosedBeans.get(selectIndex);
                    } else {
                        choosedAdapter.selectedBean = null;
                    }
                }
                choosedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Null-tolerant version of removeGoods that does not call setTotal; deleteBeans calls setTotal
     * once at the end.
     */
    private void removeSelectGoods(LocalCartBean bean) {
        if (bean != null) {
            // A non-weighed item lowers the count by goods_qty. A weighed item always counts as 1,
            // whatever its quantity.
            if (bean.is_weigh == 0) {
                if (customerBean != null && customerBean.currentRecord != null) {
                    customerBean.currentRecord.count -= bean.goods_qty;
                }
            } else {
                if (customerBean != null && customerBean.currentRecord != null) {
                    customerBean.currentRecord.count -= 1;
                }
            }
            if (customerBean != null && customerBean.currentRecord != null) {
                double price = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
                // Example: price 12, priceChange 3 and qty 2 take 30 off the total, which is then
                // re-rounded by getFormatNumber.
                customerBean.currentRecord.total -= (price + bean.priceChange) * bean.goods_qty;
                customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total);
            }
        }
    }

    /**
     * Expects customerBean.currentRecord to be non-null, and refreshes the totals afterwards.
     */
    private void removeGoods(LocalCartBean bean) {
        if (bean.is_weigh == 0) {
            customerBean.currentRecord.count -= bean.goods_qty;
        } else {
            customerBean.currentRecord.count -= 1;
        }
        double price = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
        customerBean.currentRecord.total -= (price + bean.priceChange) * bean.goods_qty;
        customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total);
        setTotal();
    }

    // recyclerVIew定位
    private void scrollToPosition(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        swipeRecyclerView.scrollToPosition(position);
    }

    /*添加商品到购物车*/
    private void addGoods(boolean isSameGoodsMeal, boolean isSetMealHasGoodsCountChange, LocalCartBean bean, double kitchen_production_service_charge) {
        double itemTotal = 0;
        // A weighed price is used only when both weightprc and weightqty are positive. Example:
        // 2.5 × 0.4 = 1.0 per unit, which is then multiplied by goods_qty. Otherwise the dine
        // price is worked out from base_price.
        if (bean.weightprc > 0 && bean.weightqty > 0) {
            itemTotal = CommonUtils.getFormatNumber(bean.weightprc * bean.weightqty);
        } else {
            itemTotal = CommonUtils.getCurrentDinePrice(customerBean, bean.base_price, bean.rent_price, bean.cuxiao_price);
        }
        if (bean.is_weigh == 0) {
            customerBean.currentRecord.count += bean.goods_qty;
            customerBean.currentRecord.total += (itemTotal + bean.priceChange) * bean.goods_qty;
        } else {
            // For weighed goods within the same set meal, the count grows only when the meal's
            // goods count changed. The total always grows.
            if (isSameGoodsMeal && isSetMealHasGoodsCountChange) {
                customerBean.currentRecord.count += bean.goods_qty;
            } else if (!isSameGoodsMeal) {
                customerBean.currentRecord.count += bean.goods_qty;
            }
            customerBean.currentRecord.total += (itemTotal + bean.priceChange) * bean.goods_qty;
        }
        customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total);
        tv_cart_count.startAnimation(cartCountAnimationSet);
        tv_cart_count_bottom.startAnimation(cartCountAnimationSet);
        // Records the update_time of each added item, using it as both key and value.
        hmGoodsUpdateTimeStr.put(bean.update_time, bean.update_time);
        setTotal();
    }

    /*更改数量*/
    private void changeGoodsCount(LocalCartBean bean, double oldCount) {
        // oldCount 0 inserts a row, a new quantity of 0 deletes rows, and anything else updates
        // the row. Count and total then move by the difference. Example: going from 2 to 5 adds 3
        // to the count and 3 × (price + priceChange) to the total.
        if (oldCount == 0) {
            addCart(bean);
        } else if (bean.goods_qty == 0) {
            deleteCart(bean);
        } else {
            updateCart(bean);
        }
        customerBean.currentRecord.count += (bean.goods_qty - oldCount);
        double itemTotal = 0;
        if (bean.weightqty > 0 && bean.weightprc > 0) {
            itemTotal = CommonUtils.getFormatNumber(bean.weightqty * bean.weightprc);
        } else {
            // Uses goods_price here, while addGoods uses base_price.
            itemTotal = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
        }
        customerBean.currentRecord.total += (itemTotal + bean.priceChange) * (bean.goods_qty - oldCount);
        customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total);
        setTotal();
    }

    /*购物车添加菜品*/
    private void addCart(LocalCartBean bean) {
        Dao<LocalCartBean, Long> lastDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        try {
            // When no table DAO exists yet, one is created, keyed by the current time.
            if (lastDao == null) {
                //数据库中没有表时创建
                lastDao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
            }
            // Nested meal rules and attributes are stored in the row as JSON strings, so they are
            // serialized before the write.
            if (bean.is_set_meal == 1) {
                bean.jsonDietTypeBeans = gson.toJson(bean.dietTypeBeans);
            } else if (bean.isuseattributes == 1) {
                bean.jsonAttrGoodsBean = gson.toJson(bean.attrGoodsBean);
                bean.attrGoodsBean.jsonArr = gson.toJson(bean.attrGoodsBean.attribute_arr);
            }
            lastDao.create(bean);
        } catch (Exception e) {

        }
    }

    /*购物车删除菜品*/
    private void deleteCart(LocalCartBean bean) {
        Dao<LocalCartBean, Long> lastDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        try {
            if (lastDao == null) {
                lastDao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
            }
            DeleteBuilder<LocalCartBean, Long> deleteBuilder = lastDao.deleteBuilder();
            // Deletes every row with this goods_itemid and set_meal_flag, not only the row for
            // this bean.
            deleteBuilder.where().eq("goods_itemid", bean.goods_itemid).and().eq("set_meal_flag", bean.set_meal_flag);
            deleteBuilder.delete();
        } catch (Exception e) {

        }
    }

    /*购物车修改菜品*/
    private void updateCart(LocalCartBean bean) {
        Dao<LocalCartBean, Long> lastDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        try {
            if (lastDao == null) {
                lastDao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
            }
            if (bean.is_set_meal == 1) {
                bean.jsonDietTypeBeans = gson.toJson(bean.dietTypeBeans);
            } else if (bean.isuseattributes == 1) {
                bean.jsonAttrGoodsBean = gson.toJson(bean.attrGoodsBean);
                bean.attrGoodsBean.jsonArr = gson.toJson(bean.attrGoodsBean.attribute_arr);
            }
            // update_date is stamped from the fragment's shared date and dateFormat.
            date.setTime(System.currentTimeMillis());
            bean.update_date = dateFormat.format(date);
            lastDao.update(bean);
        } catch (Exception e) {

        }
    }

    /*更新页面*/
    private void setTotal() {
        updateCardBeans();

        if (customerBean != null && customerBean.lastFragment != null) {
            CommonUtils.updateGoods(customerBean.lastFragment);
        }
        if (customerBean != null && customerBean.currentRecord != null) {
            // The service charge depends on the dine record type and is applied only when the
            // current POS has is_tangshi == 1. It is applied before the coupon deduction. Example:
            // 100 × 1.1 = 110, minus deductMoney 20 = 90.
            double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
            double totalNum = customerBean.currentRecord.total;
            if (CommonFileds.currentPos != null && CommonFileds.currentPos.is_tangshi == 1) {
                totalNum *= (1 + serviceCharge);
            }
            totalNum -= customerBean.currentRecord.deductMoney;// 扣减{抵用券}金额
            tv_total.setText(dineActivity.str_total + "：" + dineActivity.str_rmb_flag + CommonUtils.doubleToString(CommonUtils.getSS(dineActivity.num_type, CommonUtils.getFormatNumber(totalNum))));
            view_total_line.setText(tv_total.getText());
            // Count badges appear only while the cart has items. Otherwise they are hidden and the
            // goods count is cleared.
            if (choosedBeans != null && choosedBeans.size() > 0) {
                tv_goods_count.setText(customerBean.currentRecord.count + dineActivity.str_unit);
                tv_cart_count.setText(customerBean.currentRecord.count + "");
                tv_cart_count.setVisibility(View.VISIBLE);
                tv_cart_count_bottom.setText(customerBean.currentRecord.count + "");
                tv_cart_count_bottom.setVisibility(View.VISIBLE);

            } else {
                tv_goods_count.setText("");
                tv_cart_count.setVisibility(View.GONE);
                tv_cart_count_bottom.setVisibility(View.GONE);
            }
        }
    }

}
