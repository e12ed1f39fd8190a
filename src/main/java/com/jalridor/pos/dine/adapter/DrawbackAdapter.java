/*
 * Shows refund lines in a RecyclerView, each row a payment name and an amount prefixed with a
 * currency. The list passed to the constructor is kept, and updateData later empties and refills
 * it in place. updateData also stores the currency and redraws; org_curr is set only there, and
 * onBindViewHolder reads it on each bind. Amounts are cut, not rounded, to two decimals, and a
 * leading minus sign is moved in front of the currency.
 */
package com.jalridor.pos.dine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;

import java.util.ArrayList;
import java.util.List;

public class DrawbackAdapter extends RecyclerView.Adapter<DrawbackAdapter.MyViewHolder> {
    private Context context;
    private List<OrderHistoryResponse.RefundMethod> items;
    private String org_curr;

    public DrawbackAdapter(Context context, List<OrderHistoryResponse.RefundMethod> items) {
        initVaule(context, items);
    }

    private void initVaule(Context context, List<OrderHistoryResponse.RefundMethod> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Empties the held list, copies altered_items into it and stores org_curr before
     * notifyDataSetChanged, so the rebind that follows sees the new rows and the new currency
     * together.
     */
    public void updateData(ArrayList<OrderHistoryResponse.RefundMethod> altered_items, String org_curr) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(altered_items);
        }
        this.org_curr = org_curr;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.drawback_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        OrderHistoryResponse.RefundMethod itemBean = items.get(position);
        holder.tv_field_name.setText(itemBean.pay_name);
        String price = itemBean.price;
        // Negative amounts drop the sign so it can go before the currency: "-12.3456" becomes
        // "12.3456", is cut to "12.34", and shows as "-" + org_curr + "12.34".
        if (price.contains("-")) {
            price = price.substring(1);
            if (price.contains(".")) {
                try {
                    // Keeps the point and at most two digits after it by truncation. With fewer
                    // digits, as in "12.5", substring throws, the catch leaves price unchanged,
                    // and "12.5" is shown as is.
                    price = price.substring(0, price.indexOf(".") + 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            holder.tv_field_value.setText("-" + org_curr + price);
        } else {
            // Same truncation for non-negative amounts, so "8.999" shows as org_curr + "8.99".
            if (price.contains(".")) {
                try {
                    price = price.substring(0, price.indexOf(".") + 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            holder.tv_field_value.setText(org_curr + price);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, found once when the row is inflated, so binding doesn't search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_field_name, tv_field_value;
        public LinearLayout ll_rmk_item;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_field_name = view.findViewById(R.id.tv_field_name);
            tv_field_value = view.findViewById(R.id.tv_field_value);
            ll_rmk_item = view.findViewById(R.id.ll_rmk_item);
        }
    }
}
