/*
 * Renders the order-type tabs of UnConfirmedOrderDialog as labels in a RecyclerView, each with a
 * name, an optional count badge and a selected or unselected style. Labels are held by reference
 * and read on each bind, so the display follows each label object's isSelected and count fields. A
 * tap does not change any label here; it asks the dialog to switch to the tapped label's type.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.custom.UnConfirmedLabel;
import com.jalridor.pos.custom.dialog.UnConfirmedOrderDialog;

import java.util.ArrayList;

//未确认订单的订单类型标签的适配器
public class UnConfirmedLabelAdapter extends RecyclerView.Adapter<UnConfirmedLabelAdapter.MyViewHolder> {

    private Context context;
    private UnConfirmedOrderDialog dialog;
    private ArrayList<UnConfirmedLabel> labels;

    private int color_FFFFFF, color_3F3F3F;

    /**
     * Only a BaseActivity is accepted; it is stored as a plain Context for inflating views and
     * reading resources.
     */
    public UnConfirmedLabelAdapter(BaseActivity context, UnConfirmedOrderDialog dialog,
                                   final ArrayList<UnConfirmedLabel> labels) {
        this.context = context;
        this.dialog = dialog;
        this.labels = labels;
        Resources res = context.getResources();
        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
        color_3F3F3F = res.getColor(R.color.color_3F3F3F);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View re;
        public TextView bt_tv, tv_count;

        public MyViewHolder(View view) {
            super(view);
            re = view.findViewById(R.id.re);
            bt_tv = (TextView) view.findViewById(R.id.bt_tv);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the item take its layout params from
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_unconfirmed_label, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, final int position) {
        final UnConfirmedLabel label = labels.get(position);
        vh.bt_tv.setText(label.name);
        // The badge appears only for a positive count: a count of 3 shows "3", while 0 hides the
        // badge.
        if (label.count > 0) {
            vh.tv_count.setVisibility(View.VISIBLE);
            vh.tv_count.setText("" + label.count);
        } else {
            vh.tv_count.setVisibility(View.GONE);
        }

        if (label.isSelected) {//选中的订单类型
            vh.re.setBackgroundResource(R.drawable.bg_waimai_select);
            vh.bt_tv.setTextColor(color_FFFFFF);
            vh.bt_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else { // 未选中的订单类型
            // Clearing the background removes a selected background left on a recycled holder.
            vh.re.setBackground(null);
            vh.bt_tv.setTextColor(color_3F3F3F);
            vh.bt_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // A new listener is set on every bind, so it captures this position's label; it passes
        // true together with the label's type.
        vh.re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.changeOrderType(true, label.type);
            }
        });

    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }
}
