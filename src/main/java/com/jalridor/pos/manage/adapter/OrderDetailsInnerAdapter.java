/*
 * Shows the component items of one set meal inside an order row of OrderDetailsAdapter, one nested
 * row per component bean. The list given to the constructor is kept and refilled in place by
 * updateData, which then asks the list to redraw. A component that has its own sub-items shows
 * them through an OrderDetailsSpecificationAdapter, made once per inflated row. The " *  " name
 * prefix marks this level, and the way, refund and remark fields are blanked on every bind.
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

public class OrderDetailsInnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrderHistoryResponse.InnerOrderGoodsBean> beans;

    public OrderDetailsInnerAdapter(Context context, ArrayList<OrderHistoryResponse.InnerOrderGoodsBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    /**
     * Clears the held list and then copies the argument into it. The constructor's list must be
     * mutable, and the argument must be a different list, because clear runs first.
     */
    public void updateData(ArrayList<OrderHistoryResponse.InnerOrderGoodsBean> beans){
        this.beans.clear();
        // A null argument leaves the adapter empty, and the list still redraws.
        if(beans != null)
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans == null? 0:beans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is null. For a held list, an out-of-range position
        // throws.
        return beans == null? null:beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InnerViewHolder holder;
        if (convertView == null) {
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

            // Everything set on this branch is set once per inflated row. The current-price block
            // is hidden here because this level never shows it.
            holder.lv_specification.setFocusableInTouchMode(false);
            // Each row gets its own specification adapter, backed by a fresh list that updateData
            // refills.
            holder.specificationAdapter = new OrderDetailsSpecificationAdapter(context,new ArrayList<>());
            holder.lv_specification.setAdapter(holder.specificationAdapter);
            holder.ll_current_price_msg.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (InnerViewHolder) convertView.getTag();
        }
        OrderHistoryResponse.InnerOrderGoodsBean bean = beans.get(position);

        // Sub-items appear only when the list is non-empty. Otherwise the nested list is hidden,
        // and its adapter keeps its previous data.
        if(bean.set_meal_list_gather != null && bean.set_meal_list_gather.size() > 0){
            holder.lv_specification.setVisibility(View.VISIBLE);
            holder.specificationAdapter.updateData(bean.set_meal_list_gather);
        }else
            holder.lv_specification.setVisibility(View.GONE);

        holder.tv_mark.setVisibility(View.GONE);
        // The name is reset to the prefix on every bind and the trimmed name is appended after it.
        // A blank name leaves just " *  ".
        holder.tv_goodsName.setText(" *  ");
        if(bean.goods_name != null && bean.goods_name.trim().length() > 0)
        holder.tv_goodsName.append(bean.goods_name .trim());//商品名称
        //单价
        setText(holder.tv_goodsPrice, CommonUtils.doubleToString(bean.base_price));
        //小计
        holder.tv_subtotal.setText(CommonUtils.doubleToString(bean.total_price));

        //数量
        if (bean.unitname == null || bean.unitname.trim().length() == 0)
            holder.tv_amount.setText("" + bean.goods_qty);
        else
            holder.tv_amount.setText("" + bean.goods_qty + " " + bean.unitname.trim());

        // Cleared on every bind because this level has no way or refund text, and a recycled row
        // could still show old values.
        holder.tv_way.setText("");
        holder.tv_refundsMsg.setText("");

        return convertView;
    }

    /**
     * Null or blank values show empty text. Other values are trimmed and passed through
     * CommonUtils.fromHtml.
     */
    private void setText(TextView tv,String msg){
        if(msg == null || msg.trim().length() <= 0)
            tv.setText("");
        else
            tv.setText(CommonUtils.fromHtml(msg.trim()));
    }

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

        public OrderDetailsSpecificationAdapter specificationAdapter;
    }
}
