/*
 * Shows a member's vouchers in a RecyclerView for SelectMemberActity. The fields each row shows
 * depend on the type given at construction and on CommonFileds.isPad. onCreateViewHolder inflates
 * one row layout, ViewHolder looks up its views once, and onBindViewHolder resets visibility
 * before filling text and hiding fields for the current type. The adapter is itself the click
 * listener for the QR and barcode buttons: each button carries its row's voucher as a tag, and
 * onClick reads that tag back to open a CodeDialog with the host's current member name. updateData
 * replaces the list contents in place.
 */
package com.jalridor.pos.order.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.manage.dialog.CodeDialog;
import com.jalridor.pos.order.SelectMemberActity;

import java.util.ArrayList;

/**
 * 优惠券适配器
 */

public class UserVoucherAdapter extends RecyclerView.Adapter<UserVoucherAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Host screen, kept as the concrete SelectMemberActity. It is used for inflation, resources
     * and strings, and onClick reads its currentMemberBean.
     */
    private SelectMemberActity context;

    /**
     * Held by reference, not copied, so the caller's list and this field are the same object;
     * updateData clears and refills it. getItemCount returns 0 while it is null.
     */
    private ArrayList<UserVoucher> items;
    /**
     * Voucher kind set by the caller. Binding treats 1 and 2 alike and handles 3 and 4 separately;
     * any other value leaves every field visible and the code row hidden.
     */
    private int type;
    /**
     * Row colours are resolved once in the constructor, so binding never looks up resources per
     * row.
     */
    private int color_FFFFFF;
    private int color_FFF6E7;

    public UserVoucherAdapter(SelectMemberActity context, ArrayList<UserVoucher> data, int type) {
        this.context = context;
        this.items = data;
        this.type = type;
        Resources res = context.getResources();
        color_FFF6E7 = res.getColor(R.color.color_FFF6E7);
        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
    }

    /**
     * Clears the list and then adds data to it, so the result has exactly data's entries; every
     * row is then redrawn. If data is the same object as items, the clear empties both and the
     * list ends up empty.
     */
    public void updateData(ArrayList<UserVoucher> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_user_voucher_item1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Holders are recycled, so each visibility that a type branch below may change is first
        // reset to its default. Without this, a row bound after a type 3 or type 4 row could keep
        // fields hidden or the code row shown.
        final UserVoucher item = items.get(position);
        //刷新
        holder.tv_name1.setVisibility(View.VISIBLE);
        holder.tv_sn1.setVisibility(View.VISIBLE);
        holder.tv_rule1.setVisibility(View.VISIBLE);
        holder.tv_totalmoney1.setVisibility(View.VISIBLE);
        holder.tv_leftmoney1.setVisibility(View.VISIBLE);
        holder.tv_enterdate1.setVisibility(View.VISIBLE);
        holder.tv_valid_end_date1.setVisibility(View.VISIBLE);
        // The code row is hidden by default; only type 4 shows it.
        holder.ll_code.setVisibility(View.GONE);
        //刷新
        holder.tv_use.setVisibility(View.GONE);
        // No branch shows these two buttons, so they stay hidden on every row.
        holder.tv_revocation.setVisibility(View.GONE);
        // Rows alternate by position: 0, 2, 4 get color_FFF6E7 and 1, 3, 5 get color_FFFFFF.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(color_FFF6E7);
        } else {
            holder.itemView.setBackgroundColor(color_FFFFFF);
        }

        // Both branches set the same text. They differ only in what they hide: the pad branch
        // hides single TextViews, and the phone branch hides the enclosing ll_* rows.
        if (CommonFileds.isPad) {
            //平板
            holder.tv_name1.setText(item.goods_name);
            holder.tv_enterdate1.setText(item.enterdate);
            holder.tv_leftmoney1.setText(String.valueOf(item.leftmoney));
            holder.tv_valid_end_date1.setText(item.valid_end_date);
            holder.tv_sn1.setText(item.sn);
            // Listener and tag are both set on every bind, so a recycled button always carries the
            // voucher of the row it now shows; onClick depends on that tag.
            holder.tv_qrcode.setOnClickListener(this);
            holder.tv_barcode.setOnClickListener(this);
            holder.tv_qrcode.setTag(item);
            holder.tv_barcode.setTag(item);
            // Types 1 and 2 show only name, sn and the two dates.
            if (type == 1 || type == 2) {
                holder.tv_rule1.setVisibility(View.GONE);
                holder.tv_totalmoney1.setVisibility(View.GONE);
                holder.tv_leftmoney1.setVisibility(View.GONE);
            } else if (type == 4) {
                holder.tv_rule1.setVisibility(View.GONE);
                holder.tv_totalmoney1.setText(String.valueOf(item.yw_deduct_amt));
                holder.ll_code.setVisibility(View.VISIBLE);
            } else if (type == 3) {
                holder.tv_totalmoney1.setVisibility(View.GONE);
                holder.tv_leftmoney1.setVisibility(View.GONE);
                holder.tv_rule1.setText(context.getString(R.string.str_money_Off, String.valueOf(item.yw_deduct_minprc), String.valueOf(item.yw_deduct_amt)));
            }
        } else {
            //手机
            holder.tv_name1.setText(item.goods_name);
            holder.tv_enterdate1.setText(item.enterdate);
            holder.tv_leftmoney1.setText(String.valueOf(item.leftmoney));
            holder.tv_valid_end_date1.setText(item.valid_end_date);
            holder.tv_sn1.setText(item.sn);
            holder.tv_qrcode.setOnClickListener(this);
            holder.tv_barcode.setOnClickListener(this);
            holder.tv_qrcode.setTag(item);
            holder.tv_barcode.setTag(item);
            // These match the pad branch, but they hide whole rows rather than single fields.
            if (type == 1 || type == 2) {
                holder.ll_rule.setVisibility(View.GONE);
                holder.ll_totalmoney.setVisibility(View.GONE);
                holder.ll_leftmoney.setVisibility(View.GONE);
            } else if (type == 4) {
                holder.ll_rule.setVisibility(View.GONE);
                holder.tv_totalmoney1.setText(String.valueOf(item.yw_deduct_amt));
                holder.ll_code.setVisibility(View.VISIBLE);
            } else if (type == 3) {
                holder.ll_totalmoney.setVisibility(View.GONE);
                holder.ll_leftmoney.setVisibility(View.GONE);
                holder.tv_rule1.setText(context.getString(R.string.str_money_Off, String.valueOf(item.yw_deduct_minprc), String.valueOf(item.yw_deduct_amt)));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView binds nothing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * The id is just the position, so it says nothing about which voucher is in the row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches each view lookup once per inflated row; it is a non-static inner class tied to this
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same view that the superclass stores. holder.itemView in onBindViewHolder resolves to
         * this field.
         */
        private View itemView;
        public TextView tv_name1;
        public TextView tv_sn1;
        public TextView tv_rule1;
        public TextView tv_totalmoney1;
        public TextView tv_leftmoney1;
        public TextView tv_enterdate1;
        public TextView tv_valid_end_date1;

        public TextView tv_oper;//操作

        public TextView tv_use;//立即使用
        public TextView tv_revocation;//收回。。。商家发行

        /**
         * Holds the QR and barcode buttons; only type 4 makes it visible.
         */
        public

        LinearLayout ll_code;
        public TextView tv_qrcode;
        public TextView tv_barcode;

        public LinearLayout ll_sn;
        public LinearLayout ll_rule;
        public LinearLayout ll_totalmoney;
        public LinearLayout ll_leftmoney;
        public LinearLayout ll_enterdate;
        public LinearLayout ll_valid_end_date;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The casts assume layout_user_voucher_item1 has these ids with these view types. A
            // missing id leaves its field null.
            tv_name1 = (TextView) itemView.findViewById(R.id.tv_name1);
            tv_sn1 = (TextView) itemView.findViewById(R.id.tv_sn1);
            tv_rule1 = (TextView) itemView.findViewById(R.id.tv_rule1);
            tv_totalmoney1 = (TextView) itemView.findViewById(R.id.tv_totalmoney1);
            tv_leftmoney1 = (TextView) itemView.findViewById(R.id.tv_leftmoney1);
            tv_enterdate1 = (TextView) itemView.findViewById(R.id.tv_enterdate1);
            tv_valid_end_date1 = (TextView) itemView.findViewById(R.id.tv_valid_end_date1);

            tv_oper = (TextView) itemView.findViewById(R.id.tv_oper);
            tv_use = (TextView) itemView.findViewById(R.id.tv_use);
            tv_revocation = (TextView) itemView.findViewById(R.id.tv_revocation);

            ll_code = (LinearLayout) itemView.findViewById(R.id.ll_code);
            tv_qrcode = (TextView) itemView.findViewById(R.id.tv_qrcode);
            tv_barcode = (TextView) itemView.findViewById(R.id.tv_barcode);

            ll_sn = (LinearLayout) itemView.findViewById(R.id.ll_sn);
            ll_rule = (LinearLayout) itemView.findViewById(R.id.ll_rule);
            ll_totalmoney = (LinearLayout) itemView.findViewById(R.id.ll_totalmoney);
            ll_leftmoney = (LinearLayout) itemView.findViewById(R.id.ll_leftmoney);
            ll_enterdate = (LinearLayout) itemView.findViewById(R.id.ll_enterdate);
            ll_valid_end_date = (LinearLayout) itemView.findViewById(R.id.ll_valid_end_date);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the UserVoucher set during binding; only the two code buttons register this
        // listener.
        UserVoucher bean = (UserVoucher) view.getTag();
        // The QR button opens CodeDialog with mode 1 and the barcode button with mode 2, both with
        // the member's fullname. Any other id does nothing.
        switch (view.getId()) {
            case R.id.tv_qrcode:
                //显示二维码
                new CodeDialog(context, bean, 1, context.currentMemberBean.fullname).show();
                break;
            case R.id.tv_barcode:
                //显示条形码
                new CodeDialog(context, bean, 2, context.currentMemberBean.fullname).show();
                break;
        }
    }
}
