/*
 * Lists the entries of a split payment, keeping only those with a positive price. The flag fixed
 * at construction picks one of two row layouts. When set, it also puts the currency mark before
 * each amount and shades even rows.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.PaymentBean;

import java.util.ArrayList;

public class SeperatePaymentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PaymentBean.PaymentBean1> items;
    private boolean flag;
    private String str_rmb_flag;
    private int color_FFF6E7;
    private int color_FFFFFF;

    public SeperatePaymentAdapter(Context context, String str_rmb_flag, boolean flag) {
        this.context = context;
        items = new ArrayList<>();
        this.flag = flag;
        // A null or blank currency mark becomes an empty string, so the amount text never starts
        // with "null" or stray spaces.
        if (str_rmb_flag == null || str_rmb_flag.trim().length() == 0) {
            this.str_rmb_flag = "";
        } else {
            this.str_rmb_flag = str_rmb_flag;
        }
        Resources resources = context.getResources();
        color_FFF6E7 = resources.getColor(R.color.color_FFF6E7);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
    }

    public void updateData(ArrayList<PaymentBean.PaymentBean1> beans) {
        items.clear();
         if (beans != null){
             for (PaymentBean.PaymentBean1 paymentBean1:beans){
                 // Zero and negative amounts are dropped: prices 12.5, 0 and -3 give a single row.
                 if(paymentBean1.price > 0){
                     items.add(paymentBean1);
                 }
             }
         }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // The layout is chosen only at inflation, but flag never changes after construction,
            // so recycled rows always match it.
            if (flag) {
                view = View.inflate(context, R.layout.layout_seperate_payment_item, null);
            } else {
                view = View.inflate(context, R.layout.layout_seperate_payment_item2, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            viewHolder.tv_money = view.findViewById(R.id.tv_money);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        PaymentBean.PaymentBean1 bean = items.get(position);
        viewHolder.tv_name.setText(bean.pay_name);
        if (flag) {
            // With flag set, a price of 8.5 shows as the currency mark followed by the text from
            // CommonUtils.doubleToString.
            viewHolder.tv_money.setText(str_rmb_flag + CommonUtils.doubleToString(bean.price));
        } else {
            viewHolder.tv_money.setText(CommonUtils.doubleToString(bean.price));
        }

        // alternate row shading only in the flagged layout
        if (flag && position % 2 == 0) {
            // Positions 0, 2 and 4 get the FFF6E7 shade; every other row is reset to white,
            // because recycled views keep their old background.
            view.setBackgroundColor(color_FFF6E7);
        } else {
            view.setBackgroundColor(color_FFFFFF);
        }
        return view;
    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_money;
    }
}
