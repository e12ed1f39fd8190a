/*
 * Shows the sub-items of one set-meal component, the deepest of the three nested levels. It reuses
 * the inner item row layout and binds only name, unit price, quantity and subtotal. Layout parts
 * this level never uses are hidden once, when the row is inflated. The "   ** " prefix places its
 * names one level deeper than the " *  " rows of OrderDetailsInnerAdapter.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.view.MyListView;

import java.util.ArrayList;

public class OrderDetailsSpecificationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrderHistoryResponse.InnerOrderGoodsBeanF> beans;

    public OrderDetailsSpecificationAdapter(Context context, ArrayList<OrderHistoryResponse.InnerOrderGoodsBeanF> beans) {
        this.context = context;
        this.beans = beans;
    }

    /**
     * Clears first and then copies, so the argument must not be the list held here. A null
     * argument leaves the list empty.
     */
    public void updateData(ArrayList<OrderHistoryResponse.InnerOrderGoodsBeanF> beans){
        this.beans.clear();
        if(beans != null)
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.beans == null? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null list. For a held list, a bad position throws.
        return beans == null? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InnerViewHolder holder;
        if (convertView == null) {
            // Uses the same layout as OrderDetailsInnerAdapter, so all of its views exist and the
            // unused ones have to be hidden.
            convertView = View.inflate(context, R.layout.layout_details_inner_item, null);
            holder = new InnerViewHolder();

            holder.tv_goodsName = convertView.findViewById(R.id.tv_goodsName);
            holder.tv_goodsPrice = convertView.findViewById(R.id.tv_goodsPrice);
            holder.tv_amount = convertView.findViewById(R.id.tv_amount);
            holder.tv_subtotal = convertView.findViewById(R.id.tv_subtotal);
            holder.tv_way = convertView.findViewById(R.id.tv_way);
            holder.tv_refundsMsg = convertView.findViewById(R.id.tv_refundsMsg);

            holder.ll_current_price_msg = convertView.findViewById(R.id.ll_current_price_msg);

            holder.lv_specification = convertView.findViewById(R.id.lv_specification);
            holder.tv_mark = convertView.findViewById(R.id.tv_mark);

            // INVISIBLE keeps the space of the way and refund columns, so the name, price,
            // quantity and subtotal columns keep their places. The blocks below use GONE, which
            // takes them out of the layout.
            holder.tv_way.setVisibility(View.INVISIBLE);
            holder.tv_refundsMsg.setVisibility(View.INVISIBLE);
            holder.ll_current_price_msg.setVisibility(View.GONE);
            holder.lv_specification.setVisibility(View.GONE);
            holder.tv_mark.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (InnerViewHolder) convertView.getTag();
        }
        // Every field bound below is set again on each call, so recycled rows never show an
        // earlier item's values.
        OrderHistoryResponse.InnerOrderGoodsBeanF bean = beans.get(position);

        // The prefix is set first and the trimmed name appended. A null or blank name leaves only
        // "   ** ".
        holder.tv_goodsName.setText("   ** ");
        if(bean.goods_name != null  && bean.goods_name.trim().length() > 0)
        holder.tv_goodsName.append( bean.goods_name .trim());//商品名称
        //单价
        setText(holder.tv_goodsPrice, CommonUtils.doubleToString(bean.base_price));
        //小计
        holder.tv_subtotal.setText(CommonUtils.doubleToString(bean.total_price));

        //数量
        if (bean.unitname == null || bean.unitname.trim().length() == 0)
            holder.tv_amount.setText("" + bean.goods_qty);
        else
            holder.tv_amount.setText("" + bean.goods_qty + " " + bean.unitname.trim());

        return convertView;
    }

    /**
     * A blank price string clears the view. Any other value is trimmed and passed through
     * CommonUtils.fromHtml.
     */
    private void setText(TextView tv,String msg){
        if(msg == null || msg.trim().length() <= 0)
            tv.setText("");
        else
            tv.setText(CommonUtils.fromHtml(msg.trim()));
    }

    /**
     * lv_specification and tv_mark are kept only so they can be hidden once at inflate time.
     */
    public class InnerViewHolder{
        public TextView tv_goodsName;
        public TextView tv_goodsPrice;
        public TextView tv_amount;//数量
        public TextView tv_way;
        public TextView tv_subtotal;

        public TextView tv_refundsMsg;

        public LinearLayout ll_current_price_msg;

        public MyListView lv_specification;
        public TextView tv_mark;

    }
}
