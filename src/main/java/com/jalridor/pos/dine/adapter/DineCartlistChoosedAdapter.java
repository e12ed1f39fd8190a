/*
 * Binds a list of cart entries to rows that each show one of three sections: a coupon section when
 * the entry carries a card bean, a stamp-group section when it carries a stamp group, and
 * otherwise a goods section with price, count, times, badges and an expandable set-meal sublist.
 * Selection lives in selectedBean and is drawn by rebinding every row. startAnimation and
 * updateOldSelectedBG instead reach into an already laid-out row through the layout manager and
 * repaint it in place. A quantity change shows a plus or minus badge that a Handler hides after
 * the badge animation's duration, keyed by item id so a newer change cancels the older hide.
 */
package com.jalridor.pos.dine.adapter;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.customerservicecall.CartlistActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.meal.ChoosedMealAdapter;

import java.util.ArrayList;

public class DineCartlistChoosedAdapter extends RecyclerView.Adapter<DineCartlistChoosedAdapter.ChoosedViewHolder> {

    /**
     * Supplies inflation, the currency flag, the details labels and the coupon dialog used while
     * binding.
     */
    private DineActivity context;
    /**
     * Read by the coupon buttons and startAnimation for the price-change limit, lock state,
     * customer bean and card list.
     */
    private DineChooseFragment fragment;
    /**
     * Held by reference, not copied; rows index straight into it and entries are located with
     * indexOf, so callers must notify the adapter after changing it.
     */
    private ArrayList<LocalCartBean> goodsBeans;
    /**
     * Prefixed to every shown price; left empty when reading it from the activity throws.
     */
    private String str_rmb_flag;

    /**
     * Resolved once in the constructor: selected and unselected row backgrounds, and the count
     * text colours for unselected and selected rows.
     */
    private int color_E8E8F1,color_FFFFFF,color_888888,color_FF8A15;

    /**
     * Shown in both halves of the coupon amount and as the remaining money when a coupon has no
     * limit.
     */
    private String str_nolimit;

    /**
     * Strings and colours come from the cart list activity's resources, while the currency flag
     * and inflation come from the dine activity, so both are needed here.
     */
    public DineCartlistChoosedAdapter(DineActivity context, CartlistActivity cartlistActivity, ArrayList<LocalCartBean> goodsBeans) {
        this.context = context;
        this.fragment=fragment;
        this.goodsBeans=goodsBeans;

        Resources res = cartlistActivity.getResources();
        try{
            // If this throws, for example on a null activity, the flag falls back to empty instead
            // of failing construction.
            str_rmb_flag = context.str_rmb_flag;
        }catch (Exception e){
            str_rmb_flag = "";
        }
        color_E8E8F1 = res.getColor(R.color.color_E8E8F1);
        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
        color_888888 = res.getColor(R.color.color_888888);
        color_FF8A15 = res.getColor(R.color.color_FF8A15);

        str_nolimit = res.getString(R.string.str_nolimit);

    }

    /** 老数据 */
    public LocalCartBean selectedBean;
    /**
     * Overwritten each time the row whose entry is selectedBean gets bound.
     */
    public ChoosedViewHolder holder;// 数据点击的时候；使用

    /**
     * Keeps the default type, so every row shares one layout and the three sections are switched
     * purely by visibility.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ChoosedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent for layout parameters but not attached; the holder looks up
        // the views of all three sections once.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_dine_choosed_item, viewGroup, false);
        ChoosedViewHolder holder = new ChoosedViewHolder(view);
        return holder;
    }

    /**
     * Checks cardBean first, then stampaGroupBean, so an entry carrying both is drawn as a coupon.
     * Each branch sets the visibility of all three sections because a holder can be recycled
     * between kinds of entry.
     */
    @Override
    public void onBindViewHolder(final ChoosedViewHolder vh, final int position) {
        final LocalCartBean goodsBean = goodsBeans.get(position);
        if (goodsBean.cardBean != null) {
            vh.tv_type_coupon.setBackgroundResource(R.color.color_FF6633);
            vh.view_goods.setVisibility(View.GONE);
            vh.view_stampa.setVisibility(View.GONE);
            vh.view_coupon.setVisibility(View.VISIBLE);
            vh.ll_coupon_bottom.setVisibility(View.VISIBLE);

            setTextViewMsg(vh.tv_coupon_name, CommonUtils.getCardBeanName(goodsBean.cardBean));
            // The absolute value keeps exactly one minus sign: a deductMoney of 30 or of -30 both
            // show as a minus followed by 30.
            vh.tv_coupon_use_money.setText("-"+CommonUtils.doubleToString(Math.abs(goodsBean.cardBean.deductMoney)));
            if (goodsBean.cardBean.discount > 0) {
                vh.tv_coupon_use_per.setVisibility(View.VISIBLE);
                // The discount is a fraction concatenated as a double, so 0.5 is shown as 50.0%.
                vh.tv_coupon_use_per.setText(goodsBean.cardBean.discount * 100 + "%");
            } else {
                vh.tv_coupon_use_per.setVisibility(View.GONE);
            }

            if (goodsBean.cardBean.limit) {
                //金额有限制的优惠券
                vh.tv_can_use_and_all.setText(CommonUtils.doubleToString(goodsBean.cardBean.left_price) +
                        " / " + CommonUtils.doubleToString(goodsBean.cardBean.total_price));
                // Remaining balance after this deduction: left_price 100 and deductMoney 30 show
                // 70.
                vh.tv_left_money.setText(CommonUtils.doubleToString(goodsBean.cardBean.left_price - goodsBean.cardBean.deductMoney));
            } else {
                //无限额优惠券
                vh.tv_can_use_and_all.setText(str_nolimit + " / " + str_nolimit);
                vh.tv_left_money.setText(str_nolimit);
            }
            setTextViewMsg(vh.tv_end_date, goodsBean.cardBean.valid_end_date);

            // Only the last row of the whole list drops its divider.
            if (position==goodsBeans.size()-1){
                vh.view_coupon_bottom_line.setVisibility(View.GONE);
            }else{
                vh.view_coupon_bottom_line.setVisibility(View.VISIBLE);
            }

            vh.tv_coupon_id.setText("ID："+goodsBean.cardBean.user_voucher_id);
            // The button starts hidden; its listener deletes by the position captured when this
            // row was last bound.
            vh.tv_coupon_del.setVisibility(View.GONE);
            vh.tv_coupon_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the coupon in place when the fragment reports that prices are
                    // limited.
                    if(fragment.isLimitCanChangePrice()){
                        return;
                    }
                    fragment.deleteGoods(position);
                }
            });
            vh.tv_coupon_modify.setVisibility(View.GONE);
            vh.tv_coupon_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fragment.isLimitCanChangePrice()){
                        return;
                    }
                    if(fragment.locked()){
                        return;
                    }
                    // The dialog receives the record total with the service charge added: a total
                    // of 200 and a charge of 0.1 pass 220.
                    double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, fragment.customerBean.currentDineRecord.type);
                    context.scanCouponDialog.showDialog(goodsBean.cardBean,context.str_rmb_flag, fragment.customerBean.currentRecord.total * (serviceCharge + 1),fragment.cardBeans);
                }
            });

        } else if (goodsBean.stampaGroupBean != null) {
            vh.tv_type_stampa.setBackgroundResource(R.color.color_6DD400);
            vh.view_stampa.setVisibility(View.VISIBLE);
            vh.view_goods.setVisibility(View.GONE);
            vh.view_coupon.setVisibility(View.GONE);

            // Fills the stamp-group title and item list for this holder.
            showStampaList(goodsBean.stampaGroupBean,vh);
        } else {
            vh.view_goods.setVisibility(View.VISIBLE);
            vh.view_coupon.setVisibility(View.GONE);
            vh.view_stampa.setVisibility(View.GONE);

            setTextViewMsg(vh.tv_name, goodsBean.goods_name);
            double current_price = 0.0;

            // Weighed goods price the row as quantity times unit price when both are positive: 0.5
            // at 40 gives a row price of 20.
            if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {
                current_price = CommonUtils.getFormatNumber(goodsBean.weightqty * goodsBean.weightprc);
                vh.tv_price.setText(goodsBean.weightqty + " x " + goodsBean.weightprc  +
                        str_rmb_flag+" = " + CommonUtils.doubleToString(current_price));
            }else{
                // Otherwise getCurrentDinePrice chooses among the goods, rent and promotion
                // prices, and the price is shown per sale unit.
                current_price = CommonUtils.getCurrentDinePrice(false, goodsBean.goods_price, goodsBean.rent_price, goodsBean.cuxiao_price);
                vh.tv_price.setText(str_rmb_flag+CommonUtils.doubleToString(current_price) +" /" + goodsBean.sale_unit_name);
            }

            // The per-unit priceChange is applied before multiplying by quantity: a quantity of 2,
            // a price of 20 and a priceChange of -3 give 34.
            vh.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(goodsBean.goods_qty * (current_price + goodsBean.priceChange)));

            vh.tv_count.setText(goodsBean.goods_qty + " " + goodsBean.unitname);
            if (goodsBean.isSelected) {
                vh.iv_status.setImageResource(R.drawable.icon_selected);
            } else {
                vh.iv_status.setImageResource(R.drawable.icon_unselected);
            }

            vh.tv_addTime.setText(CommonUtils.getPatternTime(goodsBean.update_time, "HH:mm"));
            // The kitchen time text is only written when the entry has a transfer time.
            if (goodsBean.transfer_kitchen_time != null) {
                vh.tv_kitchenTime.setText(CommonUtils.getPatternTime(goodsBean.transfer_kitchen_time, "HH:mm"));
            }

            // Status 1 shows both the upload icon and the kitchen time; any other status hides
            // both.
            if (goodsBean.cartstatus_id == 1) {
                vh.iv_upload_status.setVisibility(View.VISIBLE);
                vh.tv_kitchenTime.setVisibility(View.VISIBLE);
            } else {
                vh.iv_upload_status.setVisibility(View.GONE);
                vh.tv_kitchenTime.setVisibility(View.GONE);
            }

            if (goodsBean.is_print == 1) {
                vh.tv_is_print.setVisibility(View.VISIBLE);
            } else {
                vh.tv_is_print.setVisibility(View.GONE);
            }

            // A missing or blank goods_uuid shows the QR badge.
            if (goodsBean.goods_uuid == null || goodsBean.goods_uuid.trim().length() == 0) {
                vh.tv_is_qr.setVisibility(View.VISIBLE);
            } else {
                vh.tv_is_qr.setVisibility(View.GONE);
            }

            if (goodsBean.str_goods_tags != null && goodsBean.str_goods_tags.trim().length() > 0) {
                vh.tv_mark.setVisibility(View.VISIBLE);
            } else {
                vh.tv_mark.setVisibility(View.GONE);
            }

            // Set even when hidden, so a recycled row does not keep another entry's tags.
            vh.tv_mark.setText(goodsBean.str_goods_tags);

            // The expander appears only for a set meal that has diet types and a positive
            // quantity; otherwise expander and sublist are both hidden, so a recycled holder
            // cannot keep an open list.
            if (goodsBean.is_set_meal == 1) {
                if (goodsBean.dietTypeBeans != null && goodsBean.dietTypeBeans.size() != 0 && goodsBean.goods_qty > 0) {
                    vh.ll_meal_details.setVisibility(View.VISIBLE);
                    setMealDetailButton(vh,goodsBean);

                } else {
                    vh.ll_meal_details.setVisibility(View.GONE);
                    vh.mealRecyclerView.setVisibility(View.GONE);
                }
            } else {
                vh.ll_meal_details.setVisibility(View.GONE);
                vh.mealRecyclerView.setVisibility(View.GONE);
            }

            if (goodsBean.is_pos_change_price == 1) {
                vh.iv_change_price_falg.setVisibility(View.VISIBLE);
            } else {
                vh.iv_change_price_falg.setVisibility(View.GONE);
            }

            // The edit area is hidden on every goods row.
            vh.ll_edit.setVisibility(View.GONE);

            // Compared by reference, so the highlight follows the exact object held in
            // selectedBean.
            if (selectedBean == goodsBean) {
                vh.view.setBackgroundColor(color_E8E8F1);
                // The selected row's count is shown orange and its holder remembered.
                vh.tv_count.setTextColor(color_FF8A15);
                holder = vh;
            } else {
                vh.view.setBackgroundColor(color_FFFFFF);
                vh.tv_count.setTextColor(color_888888);
            }

            // The flag's tag holds the item id it was animated for in startAnimation. A recycled
            // holder now showing a different item hides the flag, while the same item keeps it
            // until the Handler hides it.
            if(vh.iv_flag.getTag() != null){
                try{
                    if((int)vh.iv_flag.getTag() != goodsBean.goods_itemid){
                        vh.iv_flag.setTag(null);
                        vh.iv_flag.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    vh.iv_flag.setVisibility(View.GONE);
                }
            }else{
                vh.iv_flag.setVisibility(View.GONE);
            }

            // Flips the entry's own isSelected and redraws only this icon, without rebinding other
            // rows.
            vh.iv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsBean.isSelected = !(goodsBean.isSelected);
                    if (goodsBean.isSelected) {
                        vh.iv_status.setImageResource(R.drawable.icon_selected);
                    } else {
                        vh.iv_status.setImageResource(R.drawable.icon_unselected);
                    }
                }
            });

            // The open state is kept on the entry, so it survives rebinding and recycling.
            vh.ll_meal_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsBean.isShowDetails = !(goodsBean.isShowDetails);
                    setMealDetailButton(vh,goodsBean);
                }
            });

            // Selecting this entry and rebinding every row moves the highlight and orange count
            // away from the previously selected row.
            vh.view_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedBean = goodsBean;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Titles the group as name X count and fills the horizontal item list, hiding that list when
     * the group has no items; the use-money text is always hidden.
     */
    private void showStampaList(CartDetails.StampaGroupBean stampaGroupBean, ChoosedViewHolder vh) {
        vh.tv_stampa_name.setText(stampaGroupBean.goods_name+" X "+stampaGroupBean.count);
        vh.tv_stampa_use_money.setVisibility(View.GONE);

        if (stampaGroupBean!=null&&stampaGroupBean.item.size()>0){
            vh.stampaGroupAdapter.updateData(stampaGroupBean.item);
            vh.rv_stampa_group.setVisibility(View.VISIBLE);
        }else{
            vh.rv_stampa_group.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the anim_alpha_3 animation on the view only on non-pad devices, while the cart is
     * pressed and the fragment's map has an entry for this update time.
     */
    private void setAuto(View view, String update_time) {
        if (!CommonFileds.isPad && fragment.isCartPressed && fragment.hmGoodsUpdateTimeStr != null &&
                fragment.hmGoodsUpdateTimeStr.get(update_time) != null) {
            view.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_3);
            view.startAnimation(anim);
        }
    }

    /**
     * Draws the expander from isShowDetails. The sublist data is refreshed only when opening, so a
     * closed list is repopulated the next time it opens.
     */
    private void setMealDetailButton(ChoosedViewHolder vh,LocalCartBean goodsBean) {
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
     * Null or blank text becomes empty; anything else is trimmed, so " Tea " shows as "Tea".
     */
    private void setTextViewMsg(TextView tv, String msg) {
        if (msg == null || msg.trim().length() == 0) {
            tv.setText("");
        } else {
            tv.setText(msg.trim());
        }
    }

    /**
     * 列表某一行的数据修改成不选中状态
     *
     * @param listView
     * @param goodsBean
     */
    public void updateOldSelectedBG(RecyclerView listView, LocalCartBean goodsBean) {
        // Resets only the background of a row that is currently laid out. The child index is the
        // list position minus the first visible position: position 7 with position 5 first visible
        // is child 2. A row above the visible window, or one with no child view, is left
        // untouched.
        int index = goodsBeans.indexOf(goodsBean);
        if (index == -1) {
            return;
        }

        if (index < goodsBeans.size()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (index >= firstPosition) {
                View update_item_view = listView.getChildAt(index - firstPosition);
                if (update_item_view != null) {
                    ChoosedViewHolder vh = (ChoosedViewHolder) listView.getChildViewHolder(update_item_view);
                    if (vh == null) {
                        return;
                    }
                    vh.view.setBackgroundColor(color_FFFFFF);
                }
            }
        }
    }

    /**
     * Repaints one laid-out row in place after its quantity changes. Price, count, total and the
     * highlight background are rewritten, the set-meal sublist is refreshed, and a plus or minus
     * badge is animated. Nothing happens if the entry is not in the list or its row has no view.
     */
    public void startAnimation(RecyclerView listView, LocalCartBean goodsBean, boolean isAddOne) {
        int index = goodsBeans.indexOf(goodsBean);
        if (index == -1) {
            return;
        }
        double currentPrice = CommonUtils.getCurrentDinePrice(fragment.customerBean, goodsBean.goods_price, goodsBean.rent_price, goodsBean.cuxiao_price);
        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        if (index >= firstPosition) {
            View update_item_view = layoutManager.findViewByPosition(index);
            if (update_item_view != null) {
                ChoosedViewHolder vh = (ChoosedViewHolder) listView.getChildViewHolder(update_item_view);
                if (vh == null) {
                    return;
                } else {
                    // Cancels any pending hide for this item, so a quick second change restarts
                    // the badge instead of having the earlier timer hide it mid-animation.
                    handler.removeMessages(goodsBean.goods_itemid);
                    vh.iv_flag.clearAnimation();
                    if (isAddOne) {
                        vh.iv_flag.setImageResource(R.drawable.icon_add_one);
                    } else {
                        vh.iv_flag.setImageResource(R.drawable.icon_sub_one);
                    }

                    if(goodsBean.weightqty > 0 && goodsBean.weightprc > 0){
                        currentPrice = CommonUtils.getFormatNumber(goodsBean.weightqty * goodsBean.weightprc);
                        vh.tv_price.setText(goodsBean.weightqty + " x " + goodsBean.weightprc  +
                                str_rmb_flag+" = " + CommonUtils.doubleToString(currentPrice));
                    }else{
                        vh.tv_price.setText(str_rmb_flag + CommonUtils.doubleToString(currentPrice) + " /" + goodsBean.sale_unit_name);
                    }
                    vh.tv_count.setText(goodsBean.goods_qty + " " + goodsBean.unitname);
                    vh.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(goodsBean.goods_qty * (currentPrice + goodsBean.priceChange)));
                    vh.view.setBackgroundColor(color_E8E8F1);
                    // Ties the flag to this item id, so onBindViewHolder can tell whether a
                    // recycled view still belongs to the item.
                    vh.iv_flag.setTag(goodsBean.goods_itemid);
                    vh.mealAdapter.updateData(goodsBean.dietTypeBeans);
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_flag);
                    // Set meals get no badge; their flag is hidden outright.
                    if(goodsBean.is_set_meal != 1){
                        vh.iv_flag.setVisibility(View.VISIBLE);

                        vh.iv_flag.startAnimation(anim);

                        // what carries the item id that removeMessages matches on, and obj is the
                        // flag view the handler will hide.
                        Message message = Message.obtain();
                        message.what = goodsBean.goods_itemid;
                        message.obj = vh.iv_flag;
                        // Delayed by the animation's duration, so the badge disappears just as its
                        // animation ends.
                        handler.sendMessageDelayed(message, anim.getDuration());
                    }else{
                        vh.iv_flag.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the adapter. Clearing
     * the tag as well as hiding the view makes a later bind treat the flag as idle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /* handler的handleMessage()方法，作用是关闭指定的view对象 */
            if (msg.obj != null && msg.obj instanceof View) {
                View view = (View) msg.obj;
                view.clearAnimation();
                view.setTag(null);
                // INVISIBLE keeps the flag's layout space, unlike the GONE used during binding.
                view.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public int getItemCount() {
        // A null list is treated as having no rows.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so it changes whenever entries shift.
        return position;
    }

    /**
     * Non-static, so it reads the adapter's context and currency flag when building its sublist
     * adapters; the constructor sets both before any holder can be created.
     */
    public class ChoosedViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_total, tv_count, tv_price, tv_addTime, tv_kitchenTime, tv_is_print, tv_mark,tv_is_qr;
        public ImageView iv_status,iv_upload_status,iv_meal_details,iv_edit_meal,iv_change_price_falg,iv_flag;

        public LinearLayout ll_meal_details,ll_edit;
        public TextView tv_meal_details;
        public RecyclerView mealRecyclerView;
        public ChoosedMealAdapter mealAdapter;

        public View view,view_goods;
        public View view_coupon,view_stampa;
        public TextView tv_type_coupon,tv_coupon_name,tv_coupon_use_money,tv_can_use_and_all,
                tv_left_money,tv_end_date,tv_coupon_del,tv_coupon_id,tv_coupon_modify;
        private TextView tv_coupon_use_per;
        public LinearLayout ll_coupon_bottom;
        private LinearLayout ll1,ll2,ll3;
        public View view_coupon_bottom_line;
        private TextView tv_type_stampa;
        private TextView tv_stampa_name;
        private TextView tv_stampa_use_money;
        private RecyclerView rv_stampa_group;
        private StampaGroupAdapter stampaGroupAdapter;

        public ChoosedViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            view_goods = itemView.findViewById(R.id.view_goods);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_total = (TextView) itemView.findViewById(R.id.tv_total);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_addTime = (TextView) itemView.findViewById(R.id.tv_addTime);
            tv_kitchenTime = (TextView) itemView.findViewById(R.id.tv_kitchenTime);
            tv_is_print = (TextView) itemView.findViewById(R.id.tv_is_print);
            tv_is_qr = (TextView) itemView.findViewById(R.id.tv_is_qr);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            iv_upload_status = (ImageView) itemView.findViewById(R.id.iv_upload_status);
            iv_meal_details = (ImageView) itemView.findViewById(R.id.iv_meal_details);
            ll_edit = (LinearLayout) itemView.findViewById(R.id.ll_edit);
            iv_edit_meal = (ImageView) itemView.findViewById(R.id.iv_edit_meal);
            iv_change_price_falg = (ImageView) itemView.findViewById(R.id.iv_change_price_falg);

            tv_mark = (TextView) itemView.findViewById(R.id.tv_mark);
            ll_meal_details = (LinearLayout) itemView.findViewById(R.id.ll_meal_details);
            tv_meal_details = (TextView) itemView.findViewById(R.id.tv_meal_details);
            mealRecyclerView = (RecyclerView) itemView.findViewById(R.id.mealRecyclerView);
            // Each holder owns a meal adapter that starts empty and is filled by
            // setMealDetailButton and startAnimation.
            mealRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mealAdapter = new ChoosedMealAdapter(context,str_rmb_flag,new ArrayList<>());
            mealRecyclerView.setAdapter(mealAdapter);

            iv_flag = (ImageView) itemView.findViewById(R.id.iv_flag);

            view_coupon = itemView.findViewById(R.id.view_coupon);
            tv_type_coupon = itemView.findViewById(R.id.tv_type_coupon);
            ll1 = itemView.findViewById(R.id.ll1);
            ll2 = itemView.findViewById(R.id.ll2);
            ll3 = itemView.findViewById(R.id.ll3);
            tv_coupon_use_per = itemView.findViewById(R.id.tv_coupon_use_per);
            ll_coupon_bottom = itemView.findViewById(R.id.ll_coupon_bottom);
            tv_coupon_name = itemView.findViewById(R.id.tv_coupon_name);
            tv_coupon_use_money = itemView.findViewById(R.id.tv_coupon_use_money);
            tv_can_use_and_all = itemView.findViewById(R.id.tv_can_use_and_all);
            tv_left_money = itemView.findViewById(R.id.tv_left_money);
            tv_end_date = itemView.findViewById(R.id.tv_end_date);
            tv_coupon_del = itemView.findViewById(R.id.tv_coupon_del);
            tv_coupon_modify = itemView.findViewById(R.id.tv_coupon_modify);
            tv_coupon_id = itemView.findViewById(R.id.tv_coupon_id);
            view_coupon_bottom_line = itemView.findViewById(R.id.view_coupon_bottom_line);
            //先暂时屏蔽掉，可用金额和总额的显示
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);

            view_stampa = itemView.findViewById(R.id.view_stampa);
            tv_type_stampa = itemView.findViewById(R.id.tv_type_stampa);
            tv_stampa_name = itemView.findViewById(R.id.tv_stampa_name);
            tv_stampa_use_money = itemView.findViewById(R.id.tv_stampa_use_money);
            rv_stampa_group = itemView.findViewById(R.id.rv_stampa_group);
            // The horizontal stamp list gets its own per-holder adapter, which showStampaList
            // fills.
            rv_stampa_group.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
            stampaGroupAdapter = new StampaGroupAdapter(context,new ArrayList<>());
            rv_stampa_group.setAdapter(stampaGroupAdapter);

        }
    }
}
