/*
 * Lists the goods of a past order so some can be chosen for a refund. Each row shows the name
 * (with a set-meal marker plus inner goods, or with attributes), the unit price in the store's
 * currency, the ordered quantity, a selection mark and a refund quantity with minus and plus
 * controls. The choices live on each bean's isSelected, tuihuo_qty and isFirst fields, so a
 * rebound or recycled row redraws them. Every change that affects money calls
 * fragment.updateMoney. It passes true for a selection toggle, and false with the previous
 * quantity for a step while selected.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.fragment.manageFra.RefundsFragment;

import java.util.ArrayList;

public class RefundsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrderHistoryResponse.OrderGoodsBean> beans;
    private int color_1AFFA718;
    private int color_33FFA718;
    /**
     * Receives updateMoney callbacks so it can keep the refund total in step with the rows.
     */
    private RefundsFragment fragment;
    private String str_goods_name;
    private String str_meal;

    public RefundsAdapter(Context context, RefundsFragment fragment,
                          ArrayList<OrderHistoryResponse.OrderGoodsBean> beans) {
        this.context = context;
        this.fragment = fragment;
        this.beans = beans;
        Resources resources = context.getResources();
        color_1AFFA718 = resources.getColor(R.color.color_1AFFA718);
        color_33FFA718 = resources.getColor(R.color.color_33FFA718);
        // The name label gets a full-width colon, while the set-meal word is wrapped in brackets
        // where it is used.
        str_goods_name = resources.getString(R.string.str_goods_name) + "：";
        str_meal = resources.getString(R.string.str_meal);

    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int i) {
        return beans == null ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        RefundsViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_refunds_item, null);
            holder = new RefundsViewHolder();
            holder.ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
            holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);

            holder.re_sub = (RelativeLayout) view.findViewById(R.id.re_sub);

            holder.iv_add = (ImageView) view.findViewById(R.id.iv_add);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            holder.tv_do = (TextView) view.findViewById(R.id.tv_do);

            CommonUtils.setWaterRippleForView(context, holder.ll_select);
            CommonUtils.setWaterRippleForView(context, holder.re_sub);
            CommonUtils.setWaterRippleForView(context, holder.iv_add);

            view.setTag(holder);
        } else {
            holder = (RefundsViewHolder) view.getTag();
        }
        final OrderHistoryResponse.OrderGoodsBean bean = beans.get(i);

        // Even positions get the lighter orange tint and odd positions the stronger one.
        if (i % 2 == 0) {
            view.setBackgroundColor(color_1AFFA718);
        } else {
            view.setBackgroundColor(color_33FFA718);
        }

        // Set meals (is_set_meal == 1) show a blue marker, inner goods and set_meal_base_price.
        // Other goods show their attributes and base_price.
        if(bean.is_set_meal==1){

            // makeStr builds a coloured HTML fragment and fromHtml parses it into styled text.
            holder.tv_name.setText(CommonUtils.fromHtml(
                    CommonUtils.makeStr(str_goods_name + bean.goods_name,  "#3F3F3F",false)

                            + "<font color='#4A90E2'>（" + str_meal + "）</font>"
            ));
            if(bean.innerGoodsNameStr!=null&&bean.innerGoodsNameStr.trim().length()>0){
                holder.tv_name.append("\n"+bean.innerGoodsNameStr.trim());
            }
            // CommonFileds.currentStore is dereferenced here, so it must be set before any row is
            // bound.
            holder.tv_price.setText(CommonFileds.currentStore.currency1
                    + CommonUtils.doubleToString(bean.set_meal_base_price));
        }else{
            holder.tv_name.setText(CommonUtils.fromHtml(
                    CommonUtils.makeStr(str_goods_name + bean.goods_name,"#3F3F3F", false)
            ));
            if(bean.attribute!=null&&bean.attribute.trim().length()>0){
                holder.tv_name.append("\n"+bean.attribute.trim());
            }
            holder.tv_price.setText(CommonFileds.currentStore.currency1
                    + CommonUtils.doubleToString(bean.base_price));

        }

        holder.tv_amount.setText(bean.goods_qty + " " + bean.unitname);

        if (bean.isSelected) {
            holder.iv_select.setImageResource(R.drawable.icon_selected);
        } else {
            holder.iv_select.setImageResource(R.drawable.icon_unselected);
        }

        // On the first bind the refund quantity defaults to the whole ordered quantity (ordered 3
        // gives 3). Clearing the flag keeps later binds from undoing the user's edits.
        if (bean.isFirst) {
            bean.isFirst = false;
            bean.tuihuo_qty = bean.goods_qty;
        }
        holder.tv_do.setText("" + bean.tuihuo_qty);

        // Final locals let the listeners update this row's views directly.
        final ImageView iv_select = holder.iv_select;
        final TextView tv_do = holder.tv_do;
        holder.ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Goods with an ordered quantity of 0 can never be selected, and the total is not
                // touched.
                if (bean.goods_qty == 0) {
                    bean.isSelected = false;
                    iv_select.setImageResource(R.drawable.icon_unselected);
                    return;
                }

                // Selecting with a refund quantity of 0 raises it to 1, so a selected row always
                // refunds at least one unit.
                bean.isSelected = !bean.isSelected;
                if (bean.isSelected) {
                    iv_select.setImageResource(R.drawable.icon_selected);

                    if (bean.tuihuo_qty == 0) {
                        bean.tuihuo_qty = 1;
                        tv_do.setText("" + bean.tuihuo_qty);
                    }

                } else {
                    iv_select.setImageResource(R.drawable.icon_unselected);
                }
                // update money
                fragment.updateMoney(true, bean, 0);
            }
        });

        holder.re_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Never goes below 0. When selected, the fragment gets the old quantity (2 to 1
                // passes 2). Reaching 0 deselects first, so 1 to 0 passes 1 with isSelected false.
                if (bean.tuihuo_qty > 0) {
                    bean.tuihuo_qty--;
                    tv_do.setText("" + bean.tuihuo_qty);
                    // update money
                    if (bean.isSelected) {
                        if (bean.tuihuo_qty == 0) {
                            bean.isSelected = false;
                            iv_select.setImageResource(R.drawable.icon_unselected);
                        }
                        fragment.updateMoney(false, bean, bean.tuihuo_qty + 1);
                    }
                }
            }
        });

        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Capped at the ordered quantity (ordered 3 stops at 3). When selected, the
                // fragment gets the old quantity (1 to 2 passes 1). Unselected rows change without
                // notifying it.
                if (bean.tuihuo_qty < bean.goods_qty) {
                    bean.tuihuo_qty++;
                    tv_do.setText("" + bean.tuihuo_qty);
                    // update money
                    if (bean.isSelected) {
                        fragment.updateMoney(false, bean, bean.tuihuo_qty - 1);
                    }
                }
            }
        });


        return view;
    }

    /**
     * re_sub is private but is still reachable from the enclosing adapter, which sets its
     * listener.
     */
    public class RefundsViewHolder {
        public LinearLayout ll_select;
        public ImageView iv_select;

        private RelativeLayout re_sub;

        public ImageView iv_add;
        public TextView tv_name;
        public TextView tv_amount;
        public TextView tv_price;
        public TextView tv_do;
    }

}
