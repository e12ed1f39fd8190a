/*
 * Lists stamp entries for printing with the same row layout as the coupon list. Each row shows the
 * entry's name, or its user_voucher_id when the name is blank. The amount view is hidden, so only
 * names appear. updateData refills the caller's list in place, and getStampaBeans returns that
 * same list, or a new empty one when none was given.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.dinebean.CartDetails.MyStampaBean;

import java.util.ArrayList;

public class PrintStampaAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyStampaBean> beans;

    public PrintStampaAdapter(Context context, ArrayList<MyStampaBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public void updateData(ArrayList<MyStampaBean> beans) {
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }

    public ArrayList<MyStampaBean> getStampaBeans() {
        return beans == null ? new ArrayList<MyStampaBean>() : beans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Reuses the coupon row layout, so that layout must keep the tv_name and tv_money ids.
            convertView = View.inflate(context, R.layout.layout_print_coupon_item, null);
            vh = new ViewHolder();
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MyStampaBean bean = beans.get(position);
        if(bean.goods_name ==null || bean.goods_name.trim().length() == 0){
            //如果卡券没有名称，不显示;显示ID;
            vh.tv_name.setText(bean.user_voucher_id+"");
        }else{
            vh.tv_name.setText(bean.goods_name.trim());
        }
        // The amount text is still set from base_price, as a minus sign before its absolute value
        // as in the coupon list, but it stays invisible.
        vh.tv_money.setVisibility(View.GONE);
        vh.tv_money.setText("-"+ CommonUtils.doubleToString(Math.abs(bean.base_price)));
        return convertView;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans == null ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_money;
    }
}
