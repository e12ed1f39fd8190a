/*
 * Lists order goods in a RecyclerView, each row showing name, base price with the current store's
 * currency, and quantity. updateData refills the list held since construction and sets is_tangshi.
 * onBindViewHolder uses is_tangshi and each item's cartstatus_id to choose colour and bold through
 * setFontStyle. The currency is read from the shared CommonFileds.currentStore at bind time, so a
 * store change shows on the next bind.
 */
package com.jalridor.pos.dine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.MyViewHolder> {
    private Context context;
    private List<OrderHistoryResponse.OrderGoodsBean> items;
    private String flag;
    /**
     * Colour values are read once from resources in the constructor, so each bind only applies
     * them.
     */
    private int color_FA4020, color_3F3F3F;
    /**
     * When true, rows whose cartstatus_id is 0 are drawn bold in color_FA4020. It starts false, so
     * before updateData every row uses the plain style.
     */
    private boolean is_tangshi=false;

    public GoodsAdapter(Context context, List<OrderHistoryResponse.OrderGoodsBean> items) {
        this.context = context;
        this.items = items;
        Resources res = context.getResources();
        color_FA4020 = res.getColor(R.color.color_FA4020);
        color_3F3F3F = res.getColor(R.color.color_3F3F3F);
    }
    /**
     * Clears and refills the held list in place, stores is_tangshi, then redraws every row so the
     * new highlighting applies.
     */
    public void updateData(ArrayList<OrderHistoryResponse.OrderGoodsBean> altered_items,boolean is_tangshi) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(altered_items);
        }
        this.is_tangshi=is_tangshi;
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.goods_detail_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        OrderHistoryResponse.OrderGoodsBean itemBean = items.get(position);


        // Both branches call setFontStyle because view holders are reused. A row drawn bold for a
        // cartstatus_id 0 item would stay bold when rebound to another item if the plain style
        // weren't set again.
        if(is_tangshi){
            if(itemBean.cartstatus_id==0){
                setFontStyle(holder,color_FA4020,true);
            }else{
                setFontStyle(holder,color_3F3F3F,false);
            }
        }else{
            setFontStyle(holder,color_3F3F3F,false);
        }
        holder.tv_field_name.setText(itemBean.goods_name);
        holder.tv_field_value.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(itemBean.base_price));
        // The cast drops any fraction, so a goods_qty of 2.7 is shown as "2".
        int goods_qty=(int)itemBean.goods_qty;
        holder.tv_field_count.setText("" + goods_qty);
    }

    /**
     * Applies one colour and one bold setting to all three text views of the row, so name, price
     * and count always match.
     */
    private void setFontStyle(MyViewHolder holder,int color,boolean is_bold) {
        holder.tv_field_name.setTextColor(color);
        holder.tv_field_value.setTextColor(color);
        holder.tv_field_count.setTextColor(color);

        holder.tv_field_name.getPaint().setFakeBoldText(is_bold);
        holder.tv_field_value.getPaint().setFakeBoldText(is_bold);
        holder.tv_field_count.getPaint().setFakeBoldText(is_bold);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_field_name, tv_field_value,tv_field_count;
        public LinearLayout ll_rmk_item;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_field_name = view.findViewById(R.id.tv_field_name);
            tv_field_value = view.findViewById(R.id.tv_field_value);
            tv_field_count = view.findViewById(R.id.tv_field_count);
            ll_rmk_item = view.findViewById(R.id.ll_rmk_item);
        }
    }
}
