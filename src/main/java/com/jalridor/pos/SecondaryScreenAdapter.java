/*
 * Binds a list of LocalCartBean entries into RecyclerView rows. Each row shows either a goods row
 * or a coupon row, depending on whether the entry's cardBean is null. Goods prices are resolved
 * per row through CommonUtils, using whichever customer bean was set last; the two update methods
 * keep at most one of them non-null. The host display supplies the Context, Resources and currency
 * prefix, and the constructor reads the row colours and the no-limit text once. Each view holder
 * owns a nested RecyclerView with its own ChoosedMealAdapter for listing the chosen parts of a set
 * meal.
 */
package com.jalridor.pos;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.meal.ChoosedMealAdapter;

import java.util.ArrayList;

public class SecondaryScreenAdapter extends RecyclerView.Adapter<SecondaryScreenAdapter.MyViewHolder> {

    /**
     * Provides the Resources, Context and str_rmb_flag prefix used by the constructor, by the
     * holders and during binding.
     */
    private SecondaryScreenDislay dislay;
    /**
     * Held by reference, so getData returns the same list object the adapter reads from.
     */
    private ArrayList<LocalCartBean> goodsBeans;
    private CustomerBean customerBean;//外卖
    private CustomerDineBean customerDineBean;//堂食

    //奇数行颜色
    private int color_E8E8F1;
    //偶数行颜色
    private int color_FFFFFF;
    //不限
    private String str_nolimit;

    public SecondaryScreenAdapter(SecondaryScreenDislay dislay, ArrayList<LocalCartBean> goodsBeans) {
        this.dislay = dislay;
        this.goodsBeans = goodsBeans;
        this.customerBean = null;
        this.customerDineBean = null;

        Resources resources = dislay.getResources();
        this.color_E8E8F1 = resources.getColor(R.color.color_E8E8F1);
        this.color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        this.str_nolimit = resources.getString(R.string.str_nolimit);
    }

    public Object getData() {
        return goodsBeans;
    }

    /**
     * Switches pricing to the takeaway bean and clears the dine-in one; rows that are already
     * bound keep their old prices until they are bound again.
     */
    public void updateCustomerBean(CustomerBean customerBean) {
        this.customerBean = customerBean;
        this.customerDineBean = null;
    }

    /**
     * The reverse of updateCustomerBean: only the dine-in bean stays set.
     */
    public void updateCustomerDineBean(CustomerDineBean customerBean) {
        this.customerBean = null;
        this.customerDineBean = customerBean;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(dislay.getContext()).inflate(R.layout.layout_secondary_item, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, int position1) {
        final int position = position1;
        // An entry with a null cardBean is a goods row; any other entry is a coupon row.
        LocalCartBean goodsBean = goodsBeans.get(position);
        if (goodsBean.cardBean == null) {//表示是菜品
            vh.view_goods.setVisibility(View.VISIBLE);
            vh.view_coupon.setVisibility(View.GONE);

            setTextViewMsg(vh.tv_name, goodsBean.goods_name);//菜名

            //总价
            double currentPrice;
            // The dine-in path is used whenever no takeaway bean is set, including when neither
            // bean is set.
            if (customerBean != null) {
                currentPrice = CommonUtils.getCurrentPrice(customerBean, goodsBean.goods_price, goodsBean.rent_price, goodsBean.cuxiao_price);
            } else {
                currentPrice = CommonUtils.getCurrentDinePrice(customerDineBean, goodsBean.goods_price, goodsBean.rent_price, goodsBean.cuxiao_price);
            }
            // Line total is quantity times the price change plus the resolved unit price, e.g. qty
            // 2, currentPrice 12.5, priceChange 1.5 gives 2 × 14 = 28.
            double total = goodsBean.goods_qty * (goodsBean.priceChange + currentPrice);
            vh.tv_total.setText(dislay.str_rmb_flag + CommonUtils.doubleToString(total));//总价

            vh.tv_count_meal.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);//数量（搭配总数量）
            vh.tv_count.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);//数量
            // The weight formula is shown only when both weight values are positive, e.g.
            // weightqty 0.5 and weightprc 30 show their product 15; otherwise the resolved
            // per-unit price is shown.
            if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {//是否是称重商品，用于计算价钱
                vh.tv_price.setText(goodsBean.weightqty + " x " + goodsBean.weightprc + dislay.str_rmb_flag + " = " + CommonUtils.doubleToString(goodsBean.weightqty * goodsBean.weightprc));
            } else {
                vh.tv_price.setText(dislay.str_rmb_flag + CommonUtils.doubleToString(currentPrice) + " /" + goodsBean.sale_unit_name);
            }
            //是否是搭配商品
            if (goodsBean.is_set_meal == 1) {
                // Every visibility is set in both branches because holders are recycled between
                // goods rows of either kind.
                vh.tv_count_meal.setVisibility(View.VISIBLE);
                vh.tv_price.setVisibility(View.VISIBLE);
                vh.tv_count.setVisibility(View.GONE);

                vh.tv_meal_prompt.setVisibility(View.VISIBLE);
                // The nested list is shown only for a non-empty dietTypeBeans list with a positive
                // quantity; otherwise the previous contents are hidden rather than cleared.
                if (goodsBean.dietTypeBeans != null && goodsBean.dietTypeBeans.size() != 0 && goodsBean.goods_qty > 0) {
                    vh.mealRecyclerView.setVisibility(View.VISIBLE);
                    vh.mealAdapter.updateData(goodsBean.dietTypeBeans);
                } else {
                    vh.mealRecyclerView.setVisibility(View.GONE);
                }
            } else {
                vh.tv_count_meal.setVisibility(View.GONE);
                vh.tv_price.setVisibility(View.VISIBLE);
                vh.tv_count.setVisibility(View.VISIBLE);

                vh.tv_meal_prompt.setVisibility(View.GONE);
                vh.mealRecyclerView.setVisibility(View.GONE);
            }

            // Alternating background by position: even rows (0, 2, …) get FFFFFF and odd rows get
            // E8E8F1.
            if (position % 2 == 0) {//偶数
                vh.view.setBackgroundColor(color_FFFFFF);
            } else {
                vh.view.setBackgroundColor(color_E8E8F1);
            }
        } else {//表示是优惠券
            vh.view_goods.setVisibility(View.GONE);
            vh.view_coupon.setVisibility(View.VISIBLE);
            vh.ll_coupon_bottom.setVisibility(View.GONE);

            setTextViewMsg(vh.tv_coupon_name, CommonUtils.getCardBeanName(goodsBean.cardBean));//优惠券名
            // Math.abs makes the sign irrelevant, so a deductMoney of 5 or -5 both show as "-"
            // followed by the formatted 5.
            vh.tv_coupon_use_money.setText("-" + CommonUtils.doubleToString(Math.abs(goodsBean.cardBean.deductMoney)));//消耗金额
            //是否可用和总金额
            if (goodsBean.cardBean.limit) {
                // Limited cards show available and total balance; the remaining value subtracts
                // the raw deductMoney, e.g. left_price 100 and deductMoney 20 show 80.
                vh.tv_can_use_and_all.setText(CommonUtils.doubleToString(goodsBean.cardBean.left_price) + " / " + CommonUtils.doubleToString(goodsBean.cardBean.total_price));//可用金额 / 总后余额
                vh.tv_left_money.setText(CommonUtils.doubleToString(goodsBean.cardBean.left_price - goodsBean.cardBean.deductMoney));//剩余可用金额
            } else {
                vh.tv_can_use_and_all.setText(str_nolimit + " / " + str_nolimit);//可用金额 / 总后余额
                vh.tv_left_money.setText(str_nolimit);//剩余可用金额
            }
            setTextViewMsg(vh.tv_end_date, goodsBean.cardBean.valid_end_date);//有效期至

            // The divider is hidden only under the last entry of the whole list.
            if (position == goodsBeans.size() - 1) {
                vh.view_coupon_bottom_line.setVisibility(View.GONE);
            } else {
                vh.view_coupon_bottom_line.setVisibility(View.VISIBLE);
            }
        }
    }

    /********************************************** show textview msg *************************************************************/
    private void setTextViewMsg(TextView textview, String msg) {
        // Text is trimmed, and null or blank input clears the view, so a recycled holder never
        // keeps the previous row's text.
        if (msg != null && msg.trim().length() != 0) {
            textview.setText(msg.trim());
        } else {
            textview.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the place in the list, not the cart entry.
        return position;
    }

    /**
     * Inner class, so it can reach dislay for the Context and currency prefix.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public View view_goods;
        public TextView tv_name;
        public TextView tv_total;
        public TextView tv_count;
        public TextView tv_price;
        public TextView tv_count_meal;
        public TextView tv_meal_prompt;
        public RecyclerView mealRecyclerView;
        public ChoosedMealAdapter mealAdapter;

        public View view_coupon;
        public LinearLayout ll_coupon_bottom;
        public TextView tv_coupon_name;
        public TextView tv_coupon_use_money;
        public TextView tv_can_use_and_all;
        public TextView tv_left_money;
        public TextView tv_end_date;
        public TextView tv_coupon_del;
        public TextView tv_coupon_id;
        public View view_coupon_bottom_line;

        /**
         * Every holder looks up both the goods views and the coupon views once, because
         * onBindViewHolder may switch the same holder between the two kinds.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            view_goods = itemView.findViewById(R.id.view_goods);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_count_meal = itemView.findViewById(R.id.tv_count_meal);
            tv_meal_prompt = itemView.findViewById(R.id.tv_meal_prompt);

            mealRecyclerView = itemView.findViewById(R.id.mealRecyclerView);
            mealRecyclerView.setLayoutManager(new LinearLayoutManager(dislay.getContext()));
            // Each holder starts its nested meal adapter with an empty list; onBindViewHolder
            // fills it through updateData.
            mealAdapter = new ChoosedMealAdapter(dislay.getContext(), dislay.str_rmb_flag, new ArrayList<>());
            mealRecyclerView.setAdapter(mealAdapter);

            view_coupon = itemView.findViewById(R.id.view_coupon);
            ll_coupon_bottom = itemView.findViewById(R.id.ll_coupon_bottom);
            tv_coupon_name = itemView.findViewById(R.id.tv_coupon_name);
            tv_coupon_use_money = itemView.findViewById(R.id.tv_coupon_use_money);
            tv_can_use_and_all = itemView.findViewById(R.id.tv_can_use_and_all);
            tv_left_money = itemView.findViewById(R.id.tv_left_money);
            tv_end_date = itemView.findViewById(R.id.tv_end_date);
            tv_coupon_del = itemView.findViewById(R.id.tv_coupon_del);
            tv_coupon_id = itemView.findViewById(R.id.tv_coupon_id);
            view_coupon_bottom_line = itemView.findViewById(R.id.view_coupon_bottom_line);


        }
    }

}
