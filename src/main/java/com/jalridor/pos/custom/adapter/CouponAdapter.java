/*
 * Lists scanned coupons in ScanCouponDialog, one row per CardBean, showing a 1-based number, name
 * with any remark, voucher id, reformatted end date, remaining balance or a no-limit label,
 * discount percentage and deduction amount. The list passed in is kept by reference, so clearData
 * and addCoupon change the caller's list too. Taps on a row's delete icon, discount or deduction
 * call back into ScanCouponDialog. The discount can be edited only when the context is a
 * DineActivity; anywhere else a toast is shown instead.
 */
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
import com.jalridor.pos.custom.dialog.ScanCouponDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.order.bean.GetCardBySn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponAdapter extends BaseAdapter {

    private Context context;
    private ScanCouponDialog scanCouponDialog;
    private ArrayList<GetCardBySn.CardBean> beans;
    private int color_66828282, color_66D8D8D8;

    private String str_nolimit;
    private String str_not_currently_supported;

    public CouponAdapter(Context context, ScanCouponDialog scanCouponDialog, ArrayList<GetCardBySn.CardBean> beans) {
        this.context = context;
        this.scanCouponDialog = scanCouponDialog;
        // Stored by reference and used without null checks in clearData and addCoupon, so the
        // caller must pass a non-null list.
        this.beans = beans;
        Resources res = context.getResources();

        str_nolimit = res.getString(R.string.str_nolimit);
        str_not_currently_supported = res.getString(R.string.str_not_currently_supported);

        color_66828282 = res.getColor(R.color.color_66828282);
        color_66D8D8D8 = res.getColor(R.color.color_66D8D8D8);
        // sdf2 parses the "yyyy-MM-dd HH:mm:ss" end date and sdf1 renders it as "dd/MM/yyyy" for
        // display.
        sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public void clearData() {
        beans.clear();
        notifyDataSetChanged();
    }


    /**
     * A null bean is ignored; duplicates are not checked, so scanning the same coupon twice adds
     * two rows.
     */
    public void addCoupon(GetCardBySn.CardBean bean) {
        if (bean == null) return;
        beans.add(bean);
        notifyDataSetChanged();
    }

    private SimpleDateFormat sdf1, sdf2;

    /**
     * Returns "" for a null or blank date and also when parsing fails, so a malformed date shows
     * as an empty cell instead of throwing.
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
        // The row number is position + 1, so the first row shows "1".
        viewHolder.tv_number.setText((position + 1) + "");
        viewHolder.tv_coupon_n.setText(CommonUtils.getCardBeanName(p));
        // The remark is appended only when it is not blank, trimmed and in full-width parentheses,
        // after the name.
        if (p.rmk != null && p.rmk.trim().length() > 0) {
            viewHolder.tv_coupon_n.append("（" + p.rmk.trim() + "）");
        }

        viewHolder.tv_coupon_sn.setText(p.user_voucher_id + "");
        viewHolder.tv_coupon_date.setText(getDate(p.valid_end_date));

        // A limited coupon shows its remaining balance; an unlimited one shows the no-limit text.
        if (p.limit) {
            viewHolder.tv_coupon_left_money.setText(CommonUtils.doubleToString(p.left_price));
        } else {
            viewHolder.tv_coupon_left_money.setText(str_nolimit);
        }
        // discount is stored as a fraction and shown as a percentage: 0.85 becomes 85.0 before
        // formatting.
        viewHolder.tv_discount_ratio.setText(CommonUtils.doubleToString2(p.discount * 100.0));
        viewHolder.tv_coupon_use_money.setText(CommonUtils.doubleToString(p.deductMoney));

        // Listeners are rebound on each call and capture p, so a recycled row acts on the coupon
        // it now shows.
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanCouponDialog.deleteCoupon(p, true);
            }
        });
        viewHolder.tv_discount_ratio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the discount edit depends on the host; the deduction edit below opens in
                // any context.
                if (context instanceof DineActivity) {
                    scanCouponDialog.showUpdateCouponAmountView(true, p);
                } else {
                    MyToast.showToastInCenter(context, str_not_currently_supported);
                }
            }
        });
        viewHolder.tv_coupon_use_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanCouponDialog.showUpdateCouponAmountView(false, p);
            }
        });

        // Even rows use color_66D8D8D8 and odd rows use color_66828282, so adjacent rows
        // alternate.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(color_66D8D8D8);
        } else {
            convertView.setBackgroundColor(color_66828282);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Guards a null list, though clearData and addCoupon would still fail on one.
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
