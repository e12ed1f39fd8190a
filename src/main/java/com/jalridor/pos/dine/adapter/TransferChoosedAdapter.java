/*
 * Shows the items of a cart in DineChooseFragment as selectable rows: name, price total, quantity,
 * status and QR tags, add and kitchen times, tags and weight. Set meals get a button that expands
 * their diet types into a nested ChoosedMealAdapter1. Rows whose cardBean is non-null receive no
 * binding at all. Tapping a row toggles the item's isSelected and copies it to every FoodTypeBean
 * in its set-meal rules. The tap also records the item as selectedBean and calls
 * fragment.doChooseAct. Which status icons appear depends on the fragment's transferKitchenStep
 * and localKitchen fields at bind time.
 */
package com.jalridor.pos.dine.adapter;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.meal.ChoosedMealAdapter1;

import java.util.ArrayList;

public class TransferChoosedAdapter extends RecyclerView.Adapter<TransferChoosedAdapter.ViewHolder>{

    private DineActivity context;
    private DineChooseFragment fragment;
    /**
     * Held by reference, not copied, so the fragment's changes show after a notify. It must not be
     * null, because getItemCount reads it directly.
     */
    private ArrayList<LocalCartBean> goodsBeans;
    /**
     * Price prefix taken from the activity once, at construction.
     */
    private String str_rmb_flag;
    /**
     * Prefix for the weight label, also read once from the activity.
     */
    private String str_weightqty;

    //选中的bean
    public LocalCartBean selectedBean;
    public ViewHolder holder;

    public boolean hasMeal;

    /**
     * Colours are resolved once here so that binding does not look up resources.
     */
    private int color_E8E8F1;
    private int color_FFFFFF;
    private int color_888888;
    private int color_FF8A15;
    private int color_3F3F3F;

    public TransferChoosedAdapter(DineActivity context, DineChooseFragment fragment,
                                  ArrayList<LocalCartBean> goodsBeans) {
        this.context = context;
        this.fragment = fragment;
        this.goodsBeans = goodsBeans;
        Resources resources = context.getResources();
        str_rmb_flag = context.str_rmb_flag;
        str_weightqty = context.str_weightqty;
        color_E8E8F1 = resources.getColor(R.color.color_E8E8F1);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        color_888888 = resources.getColor(R.color.color_888888);
        color_FF8A15 = resources.getColor(R.color.color_FF8A15);
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
    }

    @Override
    public TransferChoosedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_transfer_choosed_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final TransferChoosedAdapter.ViewHolder vh, int position) {
        final LocalCartBean goodsBean = goodsBeans.get(position);
        // Only items without a cardBean are filled in. For any other item the holder keeps
        // whatever it showed last.
        if (goodsBean.cardBean == null) {
            setTextViewMsg(vh.tv_name, goodsBean.goods_name);

            // CommonUtils picks the unit price from the customer and the three prices. Total = qty
            // * (price + priceChange): with qty 2, price 10 and priceChange 1.5, this shows
            // str_rmb_flag followed by 23 as formatted by doubleToString.
            double priceDine = CommonUtils.getCurrentDinePrice(fragment.customerBean, goodsBean.goods_price, goodsBean.rent_price,
                    goodsBean.cuxiao_price);
            vh.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(goodsBean.goods_qty * (priceDine + goodsBean.priceChange)));
            vh.tv_count.setText(goodsBean.goods_qty + " " + goodsBean.unitname);

            //上传状态下，选择状态按钮不显示
            if (fragment.transferKitchenStep == 2) {
                vh.iv_status.setVisibility(View.GONE);
            } else {
                // Outside step 2 with a remote kitchen, only items with cartstatus_id 0 can be
                // chosen. With a local kitchen, every item shows the icon.
                if (!fragment.localKitchen) {
                    if (goodsBean.cartstatus_id == 0) {
                        vh.iv_status.setVisibility(View.VISIBLE);
                    } else {
                        vh.iv_status.setVisibility(View.GONE);
                    }
                } else {
                    vh.iv_status.setVisibility(View.VISIBLE);
                }
            }

            // is_print equal to 1 shows the replenish tag; any other value hides it.
            if (goodsBean.is_print == 1) {
                vh.tv_replenish.setVisibility(View.VISIBLE);
            } else {
                vh.tv_replenish.setVisibility(View.GONE);
            }

            // A null goods_uuid, or one that is only whitespace, shows the tag.
            if (goodsBean.goods_uuid == null || goodsBean.goods_uuid.trim().length() == 0) {
                vh.tv_is_qr.setVisibility(View.VISIBLE);
            } else {
                vh.tv_is_qr.setVisibility(View.GONE);
            }

            //有转菜时间时，显示加菜时间与后厨时间
            if (goodsBean.transfer_kitchen_time != null) {
                vh.ll_addTime.setVisibility(View.VISIBLE);
                vh.ll_kitchenTime.setVisibility(View.VISIBLE);
                // The kitchen time uses transfer_kitchen_time, formatted as HH:mm.
                vh.tv_kitchenTime.setText(CommonUtils.getPatternTime(goodsBean.transfer_kitchen_time, "HH:mm"));
            } else {
                vh.ll_addTime.setVisibility(View.GONE);
                vh.ll_kitchenTime.setVisibility(View.GONE);
            }

            // The icon image follows isSelected even when the icon is hidden, so it is already
            // right if it becomes visible later.
            if (goodsBean.isSelected) {
                vh.iv_status.setImageResource(R.drawable.icon_selected);
            } else {
                vh.iv_status.setImageResource(R.drawable.icon_unselected);
            }

            // update_time fills the add-time text, which is visible only when ll_addTime is shown
            // above.
            vh.tv_addTime.setText(CommonUtils.getPatternTime(goodsBean.update_time, "HH:mm"));
            if(goodsBean.is_set_meal == 1){
                // The details button needs a set meal with at least one diet type and a quantity
                // above 0. INVISIBLE rather than GONE keeps the button's space, so rows stay
                // aligned.
                if (goodsBean.dietTypeBeans != null && goodsBean.dietTypeBeans.size() != 0 && !(goodsBean.goods_qty <= 0)) {
                    vh.ll_meal_details.setVisibility(View.VISIBLE);
                    setMealDetailButton(vh, goodsBean);
                } else {
                    vh.ll_meal_details.setVisibility(View.INVISIBLE);
                    vh.mealRecyclerView.setVisibility(View.GONE);
                }
            } else{
                if (hasMeal) {
                    vh.ll_meal_details.setVisibility(View.INVISIBLE);
                } else {
                    vh.ll_meal_details.setVisibility(View.INVISIBLE);
                }
                vh.mealRecyclerView.setVisibility(View.GONE);
            }

            // Tags that are only whitespace count as none.
            if (goodsBean.str_goods_tags != null && goodsBean.str_goods_tags.trim().length() > 0){
                vh.tv_mark.setVisibility(View.VISIBLE);
                vh.tv_mark.setText(goodsBean.str_goods_tags);
            } else{
                vh.tv_mark.setVisibility(View.GONE);
            }

            //重量
            vh.tv_weightqty.setVisibility(View.GONE);
            // The label was hidden just above and is shown only when all three conditions hold, so
            // a recycled row never keeps an old weight.
            if(goodsBean.is_pos_change_price == 1 && goodsBean.weightprc > 0 && goodsBean.weightqty > 0){
                vh.tv_weightqty.setText(str_weightqty + CommonUtils.doubleToString(goodsBean.weightqty));
                vh.tv_weightqty.setVisibility(View.VISIBLE);
            }

            // Compares by identity (==), so only the exact object last tapped gets the highlight
            // background.
            if (selectedBean == goodsBean) {
                vh.view.setBackgroundColor(color_E8E8F1);
                if (holder != null) {
                    vh.tv_count.setTextColor(color_3F3F3F);
                    holder = vh;
                } else {
                    vh.tv_count.setTextColor(color_3F3F3F);
                }
            } else {
                vh.view.setBackgroundColor(color_FFFFFF);
                vh.tv_count.setTextColor(color_3F3F3F);
            }

            // While the fragment's edit panel is open, a tap only shakes the visible panel, flavor
            // first and then meal, and the details stay as they are.
            vh.ll_meal_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment.isEditShowing()) {
                        if (fragment.view_flavor.getVisibility() == View.VISIBLE)
                        {
                            CommonUtils.shakeView(context, fragment.view_flavor);
                        } else if (fragment.view_meal.getVisibility() == View.VISIBLE)
                        {
                            CommonUtils.shakeView(context, fragment.view_meal);
                        }
                        return;
                    }
                    // The expanded state lives on the bean, so setMealDetailButton restores it
                    // when the row is bound again.
                    goodsBean.isShowDetails = !goodsBean.isShowDetails;
                    setMealDetailButton(vh, goodsBean);
                }
            });

            //点击商品
            vh.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedBean is set to this item whether the tap selected it or cleared it.
                    goodsBean.isSelected = !goodsBean.isSelected;
                    if (goodsBean.isSelected) {
                        vh.iv_status.setImageResource(R.drawable.icon_selected);
                    } else {
                        vh.iv_status.setImageResource(R.drawable.icon_unselected);
                    }
                    selectedBean = goodsBean;
                    // Every FoodTypeBean in every diet type's sm_rule_list takes the item's new
                    // isSelected value, so sub-items follow their parent. Null lists are skipped.
                    if (goodsBean.dietTypeBeans != null) {
                            for (DietTypeBean dietTypeBean : goodsBean.dietTypeBeans) {
                                if (dietTypeBean.sm_rule_list != null) {
                                    for (FoodTypeBean bean : dietTypeBean.sm_rule_list) {
                                        bean.isSelected = goodsBean.isSelected;
                                    }
                                }
                            }
                    }
                    // Called last, after every flag has been updated, so the fragment sees the
                    // final state.
                    fragment.doChooseAct();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return goodsBeans.size();
    }

    /**
     * Trims surrounding whitespace; null or blank text clears the view.
     */
    private void setTextViewMsg(TextView tv, String msg) {
        if (msg == null || msg.trim().length() == 0) {
            tv.setText("");
        } else {
            tv.setText(msg.trim());
        }
    }

    /**
     * Expanding refills the nested adapter from dietTypeBeans. Collapsing only hides the list and
     * leaves the adapter's data in place.
     */
    private void setMealDetailButton(ViewHolder vh, LocalCartBean goodsBean) {
        if (goodsBean.isShowDetails) {
            vh.iv_meal_details.setImageResource(R.drawable.icon_white_up);
            vh.tv_meal_details.setText(context.str_close_details);
            vh.mealRecyclerView.setVisibility(View.VISIBLE);
            vh.mealAdapter.updateData(goodsBean.dietTypeBeans);
        } else {
            vh.iv_meal_details.setImageResource(R.drawable.icon_white_down);
            vh.tv_meal_details.setText(context.str_open_details);
            vh.mealRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Not static, because it needs the outer context and str_rmb_flag; the constructor sets these
     * before any holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public LinearLayout ll_title;
        public ImageView iv_status;  //商品状态
        public TextView tv_name;
        public TextView tv_total;
        public TextView tv_count;
        public TextView tv_replenish;   //补打
        public TextView tv_upload_status;
        public TextView tv_is_qr;          //二维码点餐加的标记
        public LinearLayout ll_kitchenTime;
        public LinearLayout ll_addTime;
        public LinearLayout ll_waitCall;
        public ImageView iv_waitCall;
        public TextView tv_waitCall;
        public LinearLayout ll_meal_details;
        public ImageView iv_meal_details;
        public TextView tv_meal_details;
        public TextView tv_addTime;
        public TextView tv_kitchenTime;
        public TextView tv_mark;
        public TextView tv_weightqty;
        public RecyclerView mealRecyclerView;
        public ChoosedMealAdapter1 mealAdapter;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
            iv_status = (ImageView) view.findViewById(R.id.iv_status);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_replenish = (TextView) view.findViewById(R.id.tv_replenish);
            tv_is_qr = (TextView) view.findViewById(R.id.tv_is_qr);
            ll_kitchenTime = (LinearLayout) view.findViewById(R.id.ll_kitchenTime);
            ll_addTime = (LinearLayout) view.findViewById(R.id.ll_addTime);
            ll_waitCall = (LinearLayout) view.findViewById(R.id.ll_waitCall);
            iv_waitCall = (ImageView) view.findViewById(R.id.iv_waitCall);
            tv_waitCall = (TextView) view.findViewById(R.id.tv_waitCall);
            ll_meal_details = (LinearLayout) view.findViewById(R.id.ll_meal_details);
            iv_meal_details = (ImageView) view.findViewById(R.id.iv_meal_details);
            tv_meal_details = (TextView) view.findViewById(R.id.tv_meal_details);
            tv_addTime = (TextView) view.findViewById(R.id.tv_addTime);
            tv_kitchenTime = (TextView) view.findViewById(R.id.tv_kitchenTime);
            tv_mark = (TextView)view.findViewById(R.id.tv_mark);
            tv_weightqty = (TextView)view.findViewById(R.id.tv_weightqty);
            mealRecyclerView = (RecyclerView) view.findViewById(R.id.mealRecyclerView);
            mealRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // Each holder owns a nested adapter that starts empty and is filled only when details
            // are expanded. isTransfer is set before the adapter is attached.
            mealAdapter = new ChoosedMealAdapter1(context, str_rmb_flag, new ArrayList<DietTypeBean>());
            mealAdapter.isTransfer = true;
            mealRecyclerView.setAdapter(mealAdapter);
        }
    }
}
