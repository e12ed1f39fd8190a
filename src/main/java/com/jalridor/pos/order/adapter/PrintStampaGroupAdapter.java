/*
 * Backs a list with one row per stamp group: each row shows the group's goods name formatted
 * through a string resource, and the size of the group's item list followed by a unit string. The
 * adapter keeps the list object the caller passed in, and updateData clears and refills that same
 * object, so the caller sees every change. Row views are reused through a ViewHolder kept in each
 * view's tag.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.dine.dinebean.CartDetails;

import java.util.ArrayList;

public class PrintStampaGroupAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CartDetails.StampaGroupBean> beans;

    public PrintStampaGroupAdapter(Context context, ArrayList<CartDetails.StampaGroupBean> stampaBeans) {
        this.context = context;
        this.beans = stampaBeans;
    }


    //更新组数据
    public void updateData(ArrayList<CartDetails.StampaGroupBean> stampaMsgs) {
        // The list is cleared before the null check, so passing null empties the rows instead of
        // keeping the old ones.
        this.beans.clear();
        if(stampaMsgs != null){
            this.beans.addAll(stampaMsgs);
        }
        notifyDataSetChanged();
    }

    //获取数据
    public ArrayList<CartDetails.StampaGroupBean> getStampaBeans(){
        // Returns the live list rather than a copy, so changes made by the caller show up in the
        // adapter.
        return this.beans == null ? new ArrayList<CartDetails.StampaGroupBean>() : this.beans;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new view is inflated and its holder cached in the tag only when no recycled view is
        // offered. Otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_print_coupon_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CartDetails.StampaGroupBean bean = beans.get(position);
        // A null or blank goods name clears tv_name.
        if(bean.goods_name !=null && bean.goods_name.trim().length()>0){
            holder.tv_name.setText(context.getString(R.string.str_use_something1, bean.goods_name));
        } else {
            holder.tv_name.setText("");
        }
        // For example, a group whose item list holds 3 entries shows "3" followed by the unit
        // string.
        holder.tv_money.setText(bean.item.size() + context.getString(R.string.str_unit));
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
        // The id is the position, so ids shift whenever updateData changes the list.
        return position;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_money;
    }
}
