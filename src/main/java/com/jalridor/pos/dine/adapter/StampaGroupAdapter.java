/*
 * Lists the stampa entries of the cart by goods name, each with a delete icon. A tap on that icon
 * hands the entry to deleteStampa on the fragment held in CommonFileds.dineChooseFragment.
 * updateData clears the list given to the constructor and refills it with the new entries, then
 * redraws.
 */
package com.jalridor.pos.dine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.dine.dinebean.CartDetails;

import java.util.ArrayList;

public class StampaGroupAdapter extends RecyclerView.Adapter<StampaGroupAdapter.ViewHolder> {
    private Context context;
    /**
     * Must not be null: getItemCount reads its size directly. The list object is shared with the
     * constructor's caller and changed by updateData.
     */
    private ArrayList<CartDetails.MyStampaBean> items;

    public StampaGroupAdapter(Context context, ArrayList<CartDetails.MyStampaBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建View
        View view = LayoutInflater.from(context).inflate(R.layout.item_stampa_group, parent, false);
        //封装到ViewHolder
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        final CartDetails.MyStampaBean item = items.get(position);
        vh.tv_id.setText("" + item.goods_name);
        vh.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured per bind, so each delete icon removes the entry it was
                // bound with.
                CommonFileds.dineChooseFragment.deleteStampa(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateData(ArrayList<CartDetails.MyStampaBean> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    final class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public View blank;
        public TextView tv_id;
        public ImageView iv_del;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv_id = view.findViewById(R.id.tv_id);
            iv_del = view.findViewById(R.id.iv_del);
        }
    }
}
