/*
 * Lists the cards and coupons applied to an order for printing. Each row shows a name, an optional
 * discount rate and the amount taken off. The backing list is the caller's own and is refilled in
 * place by updateData.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.order.bean.CreateOrderRequest.MyCardBean;

import java.util.ArrayList;

/**
 * 准备打印的卡券.
 */
public class PrintCouponAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyCardBean> beans;

    public PrintCouponAdapter(Context context, ArrayList<MyCardBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public void updateData(ArrayList<MyCardBean> beans) {
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }

    public ArrayList<MyCardBean> getCardBeans() {
        return beans == null ? new ArrayList<MyCardBean>() : beans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_print_coupon_item, null);
            vh = new ViewHolder();
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MyCardBean bean = beans.get(position);
        // A coupon with no usable name shows its user_voucher_id instead.
        if(bean.goods_name ==null || bean.goods_name.trim().length() == 0){
            //如果卡券没有名称，不显示;显示ID;
            vh.tv_name.setText(bean.user_voucher_id+"");
        }else{
            vh.tv_name.setText(bean.goods_name.trim());//卡券名称
        }
        // The rate is stored as a fraction. Discount 0.85 is appended five spaces after the name
        // as doubleToString2(85.0) followed by a percent sign.
        if(bean.discount>0){
            vh.tv_name.append("     "+ CommonUtils.doubleToString2(bean.discount*100)+"%");
        }
        // The sign of use_price is ignored: both 12 and -12 display as a minus sign followed by
        // doubleToString(12).
        vh.tv_money.setText("-"+ CommonUtils.doubleToString(Math.abs(bean.use_price)));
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
