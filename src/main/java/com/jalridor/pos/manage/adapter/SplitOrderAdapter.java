/*
 * Shows DineRecord entries as rows with order number, table name and total price, and lets the
 * user mark one table_flag at a time. The selection is a single table_flag value in
 * current_selected_id, where 0 means none. A tap flips that value and rebinds every row, so only
 * rows whose flag matches show the selected icon. Callers read current_selected_id directly and
 * reset it with clearSelected.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.custom.dialog.SplitOrderDialog;
import com.jalridor.pos.dine.dinebean.DineRecord;

import java.util.List;

public class SplitOrderAdapter extends RecyclerView.Adapter<SplitOrderAdapter.StoreViewHolder> {

    private Context context;
    private List<DineRecord> beans;
    /**
     * Holds the table_flag of the chosen row, not its list position; 0 is the no-selection value,
     * so a record whose table_flag is 0 also matches it.
     */
    public int current_selected_id=0;
    SplitOrderDialog splitOrderDialog;

    /**
     * Only resets the value; rows keep their icons until the adapter is rebound, for example by
     * notifyDataSetChanged.
     */
    public void clearSelected(){
        current_selected_id = 0 ;
    }

    public SplitOrderAdapter(Context context, List<DineRecord> beans,SplitOrderDialog splitOrderDialog) {
        this.context = context;
        this.beans = beans;
        this.splitOrderDialog = splitOrderDialog;
    }


    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_split_order_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        final DineRecord bean = this.beans.get(position);
        final StoreViewHolder vh = holder;

        final String table_flag_sn = bean.table_flag_sn ;
        final String table_name = bean.table_name ;

        // Even and odd positions get different backgrounds, giving alternating stripes: positions
        // 0 and 2 share one, 1 and 3 the other.
        if(position%2 == 0){
            vh.ll_split_order_item.setBackgroundResource(R.drawable.search_waimai_item_bg);
        }else {
            vh.ll_split_order_item.setBackgroundResource(R.drawable.search_waimai_item_other_bg);
        }

        // Compared against table_flag rather than position, so the mark follows the record and not
        // the slot.
        if(current_selected_id == bean.table_flag){
            vh.iv_status.setImageResource(R.drawable.icon_selected);
        }else{
            vh.iv_status.setImageResource(R.drawable.icon_unselected);
        }


        // A null or empty serial shows as blank; every branch sets the text so a recycled view
        // never keeps the previous row's number.
        if(table_flag_sn!=null && table_flag_sn.length()>0){
            vh.tv_order_num.setText(table_flag_sn);
        }else {
            vh.tv_order_num.setText("");
        }
        vh.tv_table_name.setText(table_name);
        vh.tv_total_price.setText(""+bean.order_total_price);


        vh.ll_split_order_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the selected row clears it and any other row takes over: with flags 5
                // and 8, tapping 5 gives 5, tapping 8 gives 8, tapping 8 again gives 0.
                if(current_selected_id == bean.table_flag){
                    current_selected_id = 0;
                }else {
                    current_selected_id = bean.table_flag ;
                }
                // A full rebind is needed because the previously selected row, wherever it sits,
                // must switch back to the unselected icon.
                SplitOrderAdapter.this.notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound until a list is present.
        return beans == null ? 0 : beans.size();
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ImageView iv_status ;
        public TextView tv_table_name;
        public TextView tv_order_num ;
        public TextView tv_total_price ;
        public LinearLayout ll_split_order_item ;




        public StoreViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            iv_status = (ImageView) view.findViewById(R.id.iv_status);
            tv_table_name = (TextView) view.findViewById(R.id.tv_table_name);
            tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
            tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
            ll_split_order_item = (LinearLayout) view.findViewById(R.id.ll_split_order_item);


        }
    }

}
