/*
 * Lists the payment entries of an order in a RecyclerView, one row per ZFTZBean showing its
 * pay_name and its price formatted by doubleToString. The adapter makes and owns its list, and
 * updateData replaces the contents and redraws the whole list.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;

import java.util.ArrayList;

public class OrderDetailsZFTZPaymentAdapter extends RecyclerView.Adapter<OrderDetailsZFTZPaymentAdapter.StoreViewHolder> {

    private ArrayList<OrderHistoryResponse.ZFTZBean> beans;

    private Context context;

    public OrderDetailsZFTZPaymentAdapter(Context context) {
        this.context = context;
        beans = new ArrayList<>();
    }

    /**
     * Copies entries into the adapter's own list, so later changes to the caller's list do not
     * show until updateData is called again. A null argument empties the list.
     */
    public void updateData(ArrayList<OrderHistoryResponse.ZFTZBean> beans){
        this.beans.clear();
        if(beans != null)
            this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives the right layout params and
        // leaves adding the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_order_detailszftz_payment_item,parent,false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder vh, final int position) {
        OrderHistoryResponse.ZFTZBean bean = beans.get(position);
        vh.tv_name.setText(bean.pay_name );
        // Only the price goes through doubleToString. The name is shown exactly as stored.
        vh.tv_money.setText(CommonUtils.doubleToString(bean.price));

    }

    @Override
    public int getItemCount() {
        // The list is made in the constructor, so the null check never matches here.
        return beans == null? 0 : beans.size();
    }

    /**
     * Finds both text views once when the holder is created, so binding only sets their text.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public TextView tv_name;
        public TextView tv_money;

        public StoreViewHolder(View view) {
            super(view);
            this.view =view;
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_money = (TextView) view.findViewById(R.id.tv_money);

        }
    }
}
