/*
 * Shows a list of cards with their name and expiry, backed by a list that updateData refills in
 * place.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.bean.CardInBill;

import java.util.ArrayList;

public class CardInBillAdapter extends RecyclerView.Adapter<CardInBillAdapter.ViewHolder> {
    private Context context;
    private ArrayList<CardInBill> items;

    public CardInBillAdapter(Context context, ArrayList<CardInBill> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cardbill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardInBill bill = items.get(position);
        holder.tv_name.setText(bill.name);
        holder.tv_expiry.setText(bill.expiry);

        // The size is 28 divided by the manage activity's scaleDensity, in sp; for example, 28 /
        // 2.0 gives 14sp. CommonFileds.manageActivity must be set before any row binds.
        holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28 / CommonFileds.manageActivity.scaleDensity);
        holder.tv_expiry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28 / CommonFileds.manageActivity.scaleDensity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies into the adapter's own list. Passing that same list skips the clear, which would
     * otherwise empty it before the copy, and passing null leaves the list empty. A full refresh
     * is signalled in every case.
     */
    public void updateData(ArrayList<CardInBill> items) {
        if (items != this.items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the two text views, which are found once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_expiry;
        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_expiry = view.findViewById(R.id.tv_expiry);
        }
    }
}
