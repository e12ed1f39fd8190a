/*
 * Lists a member's vouchers as rows, and the columns and buttons it shows depend on a type string
 * fixed at construction: "stampa", "tickets", "card" or "coupon". getView inflates and caches row
 * views, resets each row to a default layout, fills the common fields from the UserVoucher, then
 * hides or shows parts by type. The adapter itself is the click listener for the four code and
 * action buttons. Each button carries its row's voucher as a tag, and onClick opens a code dialog
 * or a prompt through the member management fragment held in CommonFileds. The
 * memberManageFragment constructor argument is not stored.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.manage.dialog.CodeDialog;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;

import java.util.ArrayList;

public class UserVoucherAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context = null;
    private ArrayList<UserVoucher> items = null;
    private String type = null;

    private int color_FFF6E7;
    private int color_FFFFFF;

    public UserVoucherAdapter(Context context, MemberManageFragment memberManageFragment,
                              ArrayList<UserVoucher> items, String type) {
        this.context = context;
        this.items = items;
        // type must be non-null, since getView calls type.equals on every bind.
        this.type = type;

        color_FFF6E7 = context.getResources().getColor(R.color.color_FFF6E7);
        color_FFFFFF = context.getResources().getColor(R.color.color_FFFFFF);
    }

    public void updateData(ArrayList<UserVoucher> items) {
        // A null argument is treated as an empty list.
        if (items == null) {
            items = new ArrayList<UserVoucher>();
        }
        // Copying first keeps the data when the caller passes this adapter's own list, which clear
        // would otherwise empty before addAll reads it.
        items = new ArrayList<UserVoucher>(items);
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    
    /**
     * Replaces the contents like updateData but does not call notifyDataSetChanged, so the caller
     * must trigger the redraw.
     */
    public void  addData(ArrayList<UserVoucher>  alNewData){
    	 
    	if (alNewData == null) {
    		 alNewData = new ArrayList<UserVoucher>();
         }
    	this.items.clear();
    	this.items.addAll(alNewData);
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
        // Ids are simply the row positions.
        return i;
    }
    
    
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
    	UserVoucherAdapter.ViewHolder holder = null;
        if (convertView == null) {
        	convertView = View.inflate(context, R.layout.layout_user_voucher_item, null);
            holder = new UserVoucherAdapter.ViewHolder();
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_sn = (TextView)convertView.findViewById(R.id.tv_sn);
            holder.tv_rule = (TextView)convertView.findViewById(R.id.tv_rule);
            holder.tv_totalmoney = (TextView)convertView.findViewById(R.id.tv_totalmoney);
            holder.tv_leftmoney = (TextView)convertView.findViewById(R.id.tv_leftmoney);
            holder.tv_enterdate = (TextView)convertView.findViewById(R.id.tv_enterdate);
            holder.tv_valid_end_date = (TextView)convertView.findViewById(R.id.tv_valid_end_date);

            holder.tv_oper = (TextView)convertView.findViewById(R.id.tv_oper);


            holder.tv_use = (TextView)convertView.findViewById(R.id.tv_use);
            holder.tv_revocation = (TextView)convertView.findViewById(R.id.tv_revocation);
            holder.tv_qrcode = (TextView)convertView.findViewById(R.id.tv_qrcode);
            holder.tv_barcode = (TextView)convertView.findViewById(R.id.tv_barcode);

            holder.ll_code = (LinearLayout)convertView.findViewById(R.id.ll_code);

            // The ripple is applied only at inflation; it stays on these views when the row is
            // recycled.
            CommonUtils.setWaterRippleForView(context, holder.tv_use);
            CommonUtils.setWaterRippleForView(context, holder.tv_revocation);
            CommonUtils.setWaterRippleForView(context, holder.tv_qrcode);
            CommonUtils.setWaterRippleForView(context, holder.tv_barcode);
            convertView.setTag(holder);
        } else {
        	holder = (UserVoucherAdapter.ViewHolder)convertView.getTag();
        }

        // 设置默认显示情况
        holder.tv_name.setVisibility(View.VISIBLE);
        holder.tv_sn.setVisibility(View.VISIBLE);
        holder.tv_rule.setVisibility(View.VISIBLE);
        holder.tv_totalmoney.setVisibility(View.VISIBLE);
        holder.tv_leftmoney.setVisibility(View.VISIBLE);

        holder.tv_enterdate.setVisibility(View.VISIBLE);
        holder.tv_valid_end_date.setVisibility(View.VISIBLE);
        // Rows are recycled, so every visibility the type branches below may change is restored
        // first; tv_oper stays hidden in every case.
        holder.tv_oper.setVisibility(View.GONE);

        // Even positions are tinted and odd ones white, e.g. rows 0 and 2 tinted and row 1 white.
        if (i % 2 == 0) {
            convertView.setBackgroundColor(color_FFF6E7);
        } else {
            convertView.setBackgroundColor(color_FFFFFF);
        }

        UserVoucher uv = items.get(i);

        holder.tv_name.setText(uv.goods_name);
        holder.tv_enterdate.setText(uv.enterdate);
        // Concatenation hands setText a string built from leftmoney.
        holder.tv_leftmoney.setText(""+uv.leftmoney);
        holder.tv_valid_end_date.setText(uv.valid_end_date);
        holder.tv_sn.setText(uv.sn);


        // The code strip and the use and revoke buttons start hidden, and only the type branches
        // below show some of them; nothing here shows tv_use.
        holder.ll_code.setVisibility(View.GONE);

        holder.tv_use.setVisibility(View.GONE);
        holder.tv_revocation.setVisibility(View.GONE);

        // Listeners and tags are set on every bind, so a recycled button acts on the voucher now
        // in its row, not the one it was first bound to.
        holder.tv_use.setOnClickListener(this);
        holder.tv_revocation.setOnClickListener(this);
        holder.tv_qrcode.setOnClickListener(this);
        holder.tv_barcode.setOnClickListener(this);
        holder.tv_use.setTag(uv);
        holder.tv_revocation.setTag(uv);
        holder.tv_qrcode.setTag(uv);
        holder.tv_barcode.setTag(uv);


        // Stamps and tickets hide the rule and both amount columns and offer revocation only.
        if (type.equals("stampa") || type.equals("tickets")) {
            holder.tv_rule.setVisibility(View.GONE);
            holder.tv_totalmoney.setVisibility(View.GONE);
            holder.tv_leftmoney.setVisibility(View.GONE);

            holder.tv_revocation.setVisibility(View.VISIBLE);
        } else if (type.equals("card")) {
            holder.tv_rule.setVisibility(View.GONE);
            holder.tv_totalmoney.setText(""+uv.yw_deduct_amt);

            holder.ll_code.setVisibility(View.VISIBLE);
        } else if (type.equals("coupon")) {
            holder.tv_totalmoney.setVisibility(View.GONE);
            holder.tv_leftmoney.setVisibility(View.GONE);

            holder.tv_rule.setText(context.getString(R.string.str_money_Off, ""+uv.yw_deduct_minprc, ""+uv.yw_deduct_amt));
            holder.tv_revocation.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {

        public TextView tv_name;
        public TextView tv_sn;
        public TextView tv_rule;
        public TextView tv_totalmoney;
        public TextView tv_leftmoney;
        public TextView tv_enterdate;
        public TextView tv_valid_end_date;

        public TextView tv_oper;

        public TextView tv_use;
        public TextView tv_revocation;
        public TextView tv_qrcode;
        public TextView tv_barcode;

        public LinearLayout ll_code;

    }

    @Override
    public void onClick(View v) {

    	// The tag is the UserVoucher that getView set on this button. Every case relies on
    	// CommonFileds.memberManageFragment being set, and the code cases also need its
    	// selectedMember.
    	UserVoucher uv = (UserVoucher)v.getTag();

        switch (v.getId()) {
            case R.id.tv_qrcode:
                // The QR button passes 1 to CodeDialog and the barcode button passes 2, along with
                // the selected member's name.
                CodeDialog qrCodeDialog = new CodeDialog(context,uv,1,CommonFileds.memberManageFragment.selectedMember.name);
                qrCodeDialog.show();
                break;
            case R.id.tv_barcode:
                CodeDialog barCodeDialog = new CodeDialog(context,uv,2,CommonFileds.memberManageFragment.selectedMember.name);
                barCodeDialog.show();
                break;
            case R.id.tv_use:
                // Use and revocation open the same prompt, with 1 for use and 0 for revocation.
                CommonFileds.memberManageFragment.userVoucherFragment.showUserVoucherPromptDialog(uv, 1);
                break;
            case R.id.tv_revocation:
                CommonFileds.memberManageFragment.userVoucherFragment.showUserVoucherPromptDialog(uv, 0);
                break;

            default:
                break;
        }
    }

}
