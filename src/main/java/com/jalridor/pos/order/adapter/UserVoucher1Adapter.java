/*
 * Lists a member's vouchers as selectable rows and lets a tap on a row or its check button toggle
 * that voucher's selection. Each toggle is then reported to the hosting SelectMemberActity. The
 * adapter's fixed type decides which rule, total and balance fields each row shows, with separate
 * view sets for pad and other layouts. Only type 4 shows the code area, whose QR and barcode links
 * open a CodeDialog for the tapped voucher. Vouchers loaded through updateData under type 4 are
 * locked, so taps on them do nothing.
 */
package com.jalridor.pos.order.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.manage.dialog.CodeDialog;
import com.jalridor.pos.order.SelectMemberActity;

import java.util.ArrayList;

public class UserVoucher1Adapter extends BaseAdapter implements View.OnClickListener {

    public ArrayList<UserVoucher> items;
    /**
     * Fixed for the life of the adapter. Values 1 and 2 hide the rule, total and balance, 3 shows
     * a rule built from minprc and amt, and 4 shows the deduct amount and code buttons.
     */
    private int type;
    private SelectMemberActity context;
    CompoundButton oldButtonView;
    public UserVoucher selectedBean;

    private int color_FFF6E7, color_FFFFFF;

    public UserVoucher1Adapter(SelectMemberActity context, ArrayList<UserVoucher> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
        // Both row colours are looked up once here rather than on every bind.
        Resources resources = context.getResources();
        color_FFF6E7 = resources.getColor(R.color.color_FFF6E7);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_user_voucher_item2, null);
            holder = new ViewHolder();
            holder.itemView = convertView;
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.cb_select = (ImageButton) convertView.findViewById(R.id.cb_select);
            holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
            holder.tv_sn1 = (TextView) convertView.findViewById(R.id.tv_sn1);
            holder.tv_rule1 = (TextView) convertView.findViewById(R.id.tv_rule1);
            holder.tv_totalmoney1 = (TextView) convertView.findViewById(R.id.tv_totalmoney1);
            holder.tv_leftmoney1 = (TextView) convertView.findViewById(R.id.tv_leftmoney1);
            holder.tv_enterdate1 = (TextView) convertView.findViewById(R.id.tv_enterdate1);
            holder.tv_valid_end_date1 = (TextView) convertView.findViewById(R.id.tv_valid_end_date1);
            holder.tv_oper = (TextView) convertView.findViewById(R.id.tv_oper);
            holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
            holder.tv_revocation = (TextView) convertView.findViewById(R.id.tv_revocation);
            holder.ll_code = (LinearLayout) convertView.findViewById(R.id.ll_code);
            holder.tv_qrcode = (TextView) convertView.findViewById(R.id.tv_qrcode);
            holder.tv_barcode = (TextView) convertView.findViewById(R.id.tv_barcode);

            holder.ll_sn = (LinearLayout) convertView.findViewById(R.id.ll_sn);
            holder.ll_rule = (LinearLayout) convertView.findViewById(R.id.ll_rule);
            holder.ll_totalmoney = (LinearLayout) convertView.findViewById(R.id.ll_totalmoney);
            holder.ll_leftmoney = (LinearLayout) convertView.findViewById(R.id.ll_leftmoney);
            holder.ll_enterdate = (LinearLayout) convertView.findViewById(R.id.ll_enterdate);
            holder.ll_valid_end_date = (LinearLayout) convertView.findViewById(R.id.ll_valid_end_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserVoucher itemBean = items.get(i);
        // A recycled row may come from a bind that hid some of these fields, so every bind first
        // resets them to the default of all text visible and the code area and action views
        // hidden.
        holder.tv_name1.setVisibility(View.VISIBLE);
        holder.tv_sn1.setVisibility(View.VISIBLE);
        holder.tv_rule1.setVisibility(View.VISIBLE);
        holder.tv_totalmoney1.setVisibility(View.VISIBLE);
        holder.tv_leftmoney1.setVisibility(View.VISIBLE);
        holder.tv_enterdate1.setVisibility(View.VISIBLE);
        holder.tv_valid_end_date1.setVisibility(View.VISIBLE);
        holder.ll_code.setVisibility(View.GONE);
        holder.tv_use.setVisibility(View.GONE);
        holder.tv_revocation.setVisibility(View.GONE);


        // Rows alternate by position: 0, 2, 4 get color_FFF6E7, and 1, 3, 5 get color_FFFFFF.
        if (i % 2 == 0) {
            holder.itemView.setBackgroundColor(color_FFF6E7);
        } else {
            holder.itemView.setBackgroundColor(color_FFFFFF);
        }

        // On pad layouts, fields are hidden by their TextViews. Otherwise the enclosing
        // LinearLayout rows are hidden, so a label goes with its value. A type outside 1 to 4
        // leaves every field shown, with no code area.
        if (CommonFileds.isPad) {
            holder.tv_name1.setText(itemBean.goods_name);
            holder.tv_enterdate1.setText(itemBean.enterdate);
            holder.tv_leftmoney1.setText(itemBean.leftmoney + "");
            holder.tv_valid_end_date1.setText(itemBean.valid_end_date);
            holder.tv_sn1.setText(itemBean.sn);
            holder.tv_qrcode.setOnClickListener(this);
            holder.tv_barcode.setOnClickListener(this);
            // The voucher rides on the view's tag, so the shared onClick below can find the
            // voucher for the tapped link.
            holder.tv_qrcode.setTag(itemBean);
            holder.tv_barcode.setTag(itemBean);

            if (type == 1 || type == 2) {
                holder.tv_rule1.setVisibility(View.GONE);
                holder.tv_totalmoney1.setVisibility(View.GONE);
                holder.tv_leftmoney1.setVisibility(View.GONE);
            } else if (type == 4) {
                holder.tv_rule1.setVisibility(View.GONE);
                holder.tv_totalmoney1.setText(itemBean.yw_deduct_amt + "");
                holder.ll_code.setVisibility(View.VISIBLE);
            } else if (type == 3) {//折扣
                holder.tv_totalmoney1.setVisibility(View.GONE);
                holder.tv_leftmoney1.setVisibility(View.GONE);
                // Builds the rule text by filling the str_money_Off format with the minimum price
                // and the deduct amount, in that order.
                holder.tv_rule1.setText(context.getString(R.string.str_money_Off, itemBean.yw_deduct_minprc + "", itemBean.yw_deduct_amt + ""));
            }
        } else {
            holder.tv_name1.setText(itemBean.goods_name);
            holder.tv_enterdate1.setText(itemBean.enterdate);
            holder.tv_leftmoney1.setText(itemBean.leftmoney + "");
            holder.tv_valid_end_date1.setText(itemBean.valid_end_date);
            holder.tv_sn1.setText(itemBean.sn);
            holder.tv_qrcode.setOnClickListener(this);
            holder.tv_barcode.setOnClickListener(this);
            holder.tv_qrcode.setTag(itemBean);
            holder.tv_barcode.setTag(itemBean);
            if (type == 1 || type == 2) {
                holder.ll_rule.setVisibility(View.GONE);
                holder.ll_totalmoney.setVisibility(View.GONE);
                holder.ll_leftmoney.setVisibility(View.GONE);
            } else if (type == 4) {
                holder.ll_rule.setVisibility(View.GONE);
                holder.tv_totalmoney1.setText(itemBean.yw_deduct_amt + "");
                holder.ll_code.setVisibility(View.VISIBLE);
            } else if (type == 3) {//折扣
                holder.ll_totalmoney.setVisibility(View.GONE);
                holder.ll_leftmoney.setVisibility(View.GONE);
                holder.tv_rule1.setText(context.getString(R.string.str_money_Off, itemBean.yw_deduct_minprc + "", itemBean.yw_deduct_amt + ""));
            }
        }


        if (itemBean.isSelect) {
            holder.cb_select.setBackgroundResource(R.drawable.icon_selected);
        } else
            holder.cb_select.setBackgroundResource(R.drawable.icon_unselected);

        // The row and its check button share one listener and both carry the voucher, so a tap on
        // either toggles the same voucher.
        holder.cb_select.setTag(itemBean);
        holder.cb_select.setOnClickListener(clickListener);
        holder.ll_item.setTag(itemBean);
        holder.ll_item.setOnClickListener(clickListener);

        return convertView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserVoucher itemBean = (UserVoucher) v.getTag();
            // Locked vouchers, which updateData marks for type 4, ignore taps entirely.
            if (itemBean.changeLock) {
                return;
            }
            // While the dine choose fragment exists and holds any hmCardBeans, only type 4
            // vouchers may still be toggled; taps on all other types are ignored.
            if (CommonFileds.dineChooseFragment != null && CommonFileds.dineChooseFragment.hmCardBeans.size() > 0 && itemBean.voucher_type != 4)
                return;
            // The flag is flipped before the activity is told, so setFromBeans and
            // getSelectVouchersWithType see the new state.
            itemBean.isSelect = !itemBean.isSelect;
            context.setFromBeans(itemBean);


            context.getSelectVouchersWithType(itemBean.voucher_type);
        }
    };

    /**
     * As with the constructor's list, the argument must be a different list from this.items,
     * because clear runs first. The lock is set on the incoming vouchers themselves, so it stays
     * on them wherever else they are shared.
     */
    public void updateData(ArrayList<UserVoucher> items) {
        this.items.clear();
        for (UserVoucher voucher : items) {
            if(type==4)
            voucher.changeLock = true;
        }
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Handles only the two code links. The mode number passed to CodeDialog is 1 for the QR
        // link and 2 for the barcode link. It reads currentMemberBean.fullname, so the activity
        // must have a current member set before either link is tapped.
        UserVoucher voucher = (UserVoucher) v.getTag();
        switch (v.getId()) {
            case R.id.tv_qrcode:
                CodeDialog payAuth = new CodeDialog(context, voucher, 1, context.currentMemberBean.fullname);
                payAuth.show();
                break;
            case R.id.tv_barcode:
                CodeDialog payAuth1 = new CodeDialog(context, voucher, 2, context.currentMemberBean.fullname);
                payAuth1.show();
                break;
        }
    }

    public class ViewHolder {
        private View itemView;
        private ImageButton cb_select;
        private TextView tv_name1;
        private TextView tv_sn1;
        private TextView tv_rule1;
        private TextView tv_totalmoney1;
        private TextView tv_leftmoney1;
        private TextView tv_enterdate1;
        private TextView tv_valid_end_date1;
        private TextView tv_oper;
        private TextView tv_use;
        private TextView tv_revocation;
        public LinearLayout ll_item, ll_code;

        public LinearLayout ll_sn, ll_rule, ll_totalmoney, ll_leftmoney, ll_enterdate, ll_valid_end_date;
        public TextView tv_qrcode;
        public TextView tv_barcode;
    }
}
