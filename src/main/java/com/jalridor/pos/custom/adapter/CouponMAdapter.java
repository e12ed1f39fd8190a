package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.order.SelectMemberActity;
import com.jalridor.pos.order.bean.GetCardBySn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists coupons for SelectMemberActity, one row per CardBean, showing a 1-based number, name with
 * any remark, voucher id, formatted end date, remaining balance or a no-limit label, discount
 * percentage and deduction amount. The bean list is held by reference, so clearData and addCoupon
 * also change the list the caller passed in. Deleting a coupon or tapping its discount or
 * deduction calls back into SelectMemberActity. Discount editing is allowed when the context is a
 * DineActivity or a SelectMemberActity; other contexts get a toast.
 */
public class CouponMAdapter extends BaseAdapter {

    private Context context;
    private SelectMemberActity selectMemberActity;
    private ArrayList<GetCardBySn.CardBean> beans;
    private int color_66828282, color_66D8D8D8;

    private String str_nolimit;
    private String str_not_currently_supported;

    public CouponMAdapter(Context context, SelectMemberActity selectMemberActity, ArrayList<GetCardBySn.CardBean> beans) {
        this.context = context;
        this.selectMemberActity = selectMemberActity;
        // Kept by reference with no null check in clearData or addCoupon, so a non-null list is
        // required.
        this.beans = beans;
        Resources res = context.getResources();

        str_nolimit = res.getString(R.string.str_nolimit);
        str_not_currently_supported = res.getString(R.string.str_not_currently_supported);

        color_66828282 = res.getColor(R.color.color_66828282);
        color_66D8D8D8 = res.getColor(R.color.color_66D8D8D8);
        // Input dates are parsed with the "yyyy-MM-dd HH:mm:ss" pattern (sdf2) and redisplayed day
        // first as "dd/MM/yyyy" (sdf1).
        sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public void clearData() {
        beans.clear();
        notifyDataSetChanged();
    }


    /**
     * Null beans are skipped; nothing stops the same coupon from being added twice.
     */
    public void addCoupon(GetCardBySn.CardBean bean) {
        if (bean == null) return;
        beans.add(bean);
        notifyDataSetChanged();
    }

    private SimpleDateFormat sdf1, sdf2;

    /**
     * Blank or null input gives "", and any parse error is caught and also gives "", so a bad date
     * leaves the cell empty.
     */
    private String getDate(String vlaid_end_date) {
        if (vlaid_end_date == null || vlaid_end_date.trim().length() == 0)
            return "";
        try {
            Date date = sdf2.parse(vlaid_end_date);
            return sdf1.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_coupon_dialog_item, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.tv_coupon_sn = (TextView) convertView.findViewById(R.id.tv_coupon_sn);
            viewHolder.tv_coupon_n = (TextView) convertView.findViewById(R.id.tv_coupon_n);
            viewHolder.tv_coupon_date = (TextView) convertView.findViewById(R.id.tv_coupon_date);
            viewHolder.tv_coupon_left_money = (TextView) convertView.findViewById(R.id.tv_coupon_left_money);
            viewHolder.tv_discount_ratio = (TextView) convertView.findViewById(R.id.tv_discount_ratio);
            viewHolder.tv_coupon_use_money = (TextView) convertView.findViewById(R.id.tv_coupon_use_money);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final GetCardBySn.CardBean p = beans.get(position);
        // Shown numbers start at 1: position 0 displays "1".
        viewHolder.tv_number.setText((position + 1) + "");
        viewHolder.tv_coupon_n.setText(CommonUtils.getCardBeanName(p));
        // A non-blank remark is trimmed and added in full-width parentheses after the coupon name.
        if (p.rmk != null && p.rmk.trim().length() > 0) {
            viewHolder.tv_coupon_n.append("（" + p.rmk.trim() + "）");
        }

        viewHolder.tv_coupon_sn.setText(p.user_voucher_id + "");
        viewHolder.tv_coupon_date.setText(getDate(p.valid_end_date));

        // limit decides the column: remaining balance when true, the no-limit string when false.
        if (p.limit) {
            viewHolder.tv_coupon_left_money.setText(CommonUtils.doubleToString(p.left_price));
        } else {
            viewHolder.tv_coupon_left_money.setText(str_nolimit);
        }
        // The stored fraction is multiplied by 100 for display, so a discount of 0.9 is shown from
        // 90.0.
        viewHolder.tv_discount_ratio.setText(CommonUtils.doubleToString2(p.discount * 100.0));
        viewHolder.tv_coupon_use_money.setText(CommonUtils.doubleToString(p.deductMoney));

        // All three listeners are set on every bind and close over p, so after recycling they act
        // on the current row's coupon.
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMemberActity.deleteCoupon(p, true);
            }
        });
        viewHolder.tv_discount_ratio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The discount tap is checked against the context type, while the deduction tap
                // below always opens the editor.
                if (context instanceof DineActivity || context instanceof SelectMemberActity) {
                    selectMemberActity.showUpdateCouponAmountView(true, p);
                } else {
                    MyToast.showToastInCenter(context, str_not_currently_supported);
                }
            }
        });
        viewHolder.tv_coupon_use_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMemberActity.showUpdateCouponAmountView(false, p);
            }
        });

        // Alternating backgrounds: even positions color_66D8D8D8, odd positions color_66828282.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(color_66D8D8D8);
        } else {
            convertView.setBackgroundColor(color_66828282);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // beans is only null if the caller passed null, in which case clearData and addCoupon
        // would fail anyway.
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
        public TextView tv_number;
        public TextView tv_coupon_sn;
        public TextView tv_coupon_n;
        public TextView tv_coupon_date;
        public TextView tv_coupon_left_money;
        public TextView tv_discount_ratio;
        public TextView tv_coupon_use_money;
        public ImageView iv_delete;
    }
}
