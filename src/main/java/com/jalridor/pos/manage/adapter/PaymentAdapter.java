/*
 * Shows one row per payment method with its order count, total and discounted price, plus a "see"
 * button that hands the row's bean to PaymentFragment.jump. The adapter keeps the caller's list
 * reference instead of copying it. Changes to that list therefore appear after
 * notifyDataSetChanged.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.PaymentResponse;
import com.jalridor.pos.manage.fragment.manageFra.PaymentFragment;

import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PaymentResponse.PaymentBean> items;
    /**
     * Receives jump when a usable "see" button is clicked.
     */
    private PaymentFragment fragment;

    private int color_FFF6E7, color_FFFFFF;

    public PaymentAdapter(Context context, PaymentFragment fragment,  ArrayList<PaymentResponse.PaymentBean> items) {
        this.context = context;
        this.fragment = fragment;
        // items may be null; getCount then reports 0 and no row is built.
        this.items = items;
        Resources resources = context.getResources();
        color_FFF6E7 = resources.getColor(R.color.color_FFF6E7);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_payment_item, null);

            viewHolder = new ViewHolder();
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_count = convertView.findViewById(R.id.tv_count);
            viewHolder.tv_all = convertView.findViewById(R.id.tv_all);
            viewHolder.tv_discounted_price = convertView.findViewById(R.id.tv_discounted_price);
            viewHolder.tv_see = convertView.findViewById(R.id.tv_see);
            // The click setup and ripple are applied once at inflate, since the holder is reused
            // for recycled rows.
            viewHolder.tv_see.setClickable(true);
            CommonUtils.setWaterRippleForView(context, viewHolder.tv_see);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Alternating row colours: even positions use FFF6E7 and odd ones white.
        if(position % 2 == 0){
            convertView.setBackgroundColor(color_FFF6E7);
        }else{
            convertView.setBackgroundColor(color_FFFFFF);
        }

        final PaymentResponse.PaymentBean bean = items.get(position);
        viewHolder.tv_name.setText(bean.pay_name);
        // The number is turned into a String so the text overload of setText is used.
        viewHolder.tv_count.setText(bean.all_order_id + "");
        viewHolder.tv_all.setText(CommonUtils.doubleToString(bean.all_org_price));
        viewHolder.tv_discounted_price.setText(CommonUtils.doubleToString(bean.gouwuka_price));

        // The listener is rebound on each bind, and a click is ignored when the method has no
        // orders even though the button is visible.
        viewHolder.tv_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean.all_order_id > 0){
                    fragment.jump(bean);//只有交易记录大于0条才有效
                }
            }
        });

        // For example, pay_id 3 with all_order_id 0 shows the button on bg_closed and its click
        // does nothing. A pay_id of 0 or less uses INVISIBLE rather than GONE, so the row keeps
        // the button's space and the columns stay aligned.
        if(bean.pay_id > 0){
            viewHolder.tv_see.setVisibility(View.VISIBLE);
            if(bean.all_order_id > 0){
                viewHolder.tv_see.setBackgroundResource(R.drawable.bg_ffa718);
            }else{
                viewHolder.tv_see.setBackgroundResource(R.drawable.bg_closed);
            }
        }else{
            viewHolder.tv_see.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_count;
        public TextView tv_all;
        public TextView tv_discounted_price;
        public TextView tv_see;
    }
}
