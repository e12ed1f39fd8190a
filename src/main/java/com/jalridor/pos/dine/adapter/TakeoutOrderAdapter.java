/*
 * Shows takeout orders as rows in a RecyclerView and sends row taps back to DineActivity and to
 * whichever host built the adapter. Each row has a summary line, times, an item count, customer
 * fields, remark names and member details. Callers push records in with updateData or updateItem,
 * which copy them into the adapter's own list and notify the RecyclerView. onBindViewHolder then
 * picks the background, summary format, time text and button behaviour from the host field that is
 * non-null: dialog is checked before takeoutFragment and offStageFragment. tableBean is state
 * shared by all rows: updateData sets it, and the edit-customer click in dialog mode may create or
 * overwrite it.
 */
package com.jalridor.pos.dine.adapter;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.UnConfirmedLabel;
import com.jalridor.pos.custom.dialog.UnConfirmedOrderDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.OffStageFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Works in one of three modes chosen by its constructor: the takeout list, the unconfirmed-order
 * dialog, or the off-stage list.
 */
public class TakeoutOrderAdapter extends RecyclerView.Adapter<TakeoutOrderAdapter.MyViewHolder> {

    private DineActivity context;
    private ArrayList<DineRecord> orders;
    private long clickTime = 0;
    private TakeoutFragment takeoutFragment;
    /**
     * Passed to row clicks and edit dialogs; the long-press delete dialog opens only while this is
     * non-null.
     */
    private TableBean tableBean;
    /**
     * When non-null, binding switches to the dialog layout: unread marking, the table name in the
     * summary, and remark or refusal text.
     */
    private UnConfirmedOrderDialog dialog;

    /**
     * Resource strings are read once in initSelf so binding does not look them up for every row.
     */
    private String str_unknown;
    private String str_soon;
    private String str_transferred_kitchen;
    private String str_no_transferred_kitchen;
    private String str_merchant_remarks;
    private String str_reason_for_refusal;
    private String str_recovery;

    private OffStageFragment offStageFragment;
    private String str_service_charge_pay;

    public TakeoutOrderAdapter(DineActivity context, TakeoutFragment takeoutFragment) {
        initSelf(context, takeoutFragment, null, null);
    }

    public TakeoutOrderAdapter(DineActivity context, TakeoutFragment takeoutFragment, UnConfirmedOrderDialog dialog) {
       initSelf(context, takeoutFragment, dialog, null);
    }

    /**
     * Only offStageFragment comes from the caller here; the takeoutFragment argument is the field,
     * still null at this point, so rows use the off-stage branches.
     */
    public TakeoutOrderAdapter(DineActivity context, OffStageFragment offStageFragment) {
        initSelf(context, takeoutFragment, null, offStageFragment);
    }

    /**
     * Shared by all three constructors; each adapter gets its own empty list, which updateData
     * later clears and refills.
     */
    private void initSelf(DineActivity context, TakeoutFragment takeoutFragment, UnConfirmedOrderDialog dialog, OffStageFragment offStageFragment)  {
        this.context = context;
        this.takeoutFragment = takeoutFragment;
        this.dialog = dialog;
        this.offStageFragment = offStageFragment;
        orders = new ArrayList<>();
        clickTime = 0;
        Resources r = context.getResources();
        str_unknown = r.getString(R.string.str_unknown);
        str_soon = r.getString(R.string.str_soon);
        str_transferred_kitchen = r.getString(R.string.str_transferred_kitchen);
        str_no_transferred_kitchen = r.getString(R.string.str_no_transferred_kitchen);
        // The full-width colon is appended here so that binding only has to add the trimmed remark
        // text after the label.
        str_merchant_remarks = r.getString(R.string.str_merchant_remarks) + "：";
        str_reason_for_refusal = r.getString(R.string.str_reason_for_refusal) + "：";
        str_recovery = r.getString(R.string.str_recovery);
        str_service_charge_pay = context.getString(R.string.str_service_charge_pay);
    }

    /**
     * Copies the caller's records into the adapter's own list, so later changes to the caller's
     * list are not shown until the next update; a null argument leaves the list empty, and every
     * row is rebound.
     */
    public void updateData(ArrayList<DineRecord> orders){
        this.orders.clear();
        if(orders != null){
            this.orders.addAll(orders);
        }
        notifyDataSetChanged();
    }

    /**
     * Same as the single-argument form, but also stores tableBean for the click, edit and delete
     * handlers.
     */
    public void updateData(TableBean tableBean, ArrayList<DineRecord> orders){
        this.tableBean = tableBean;
        this.orders.clear();
        if(orders != null){
            this.orders.addAll(orders);
        }
        notifyDataSetChanged();
    }

    /**
     * indexOf relies on DineRecord's equals; on a miss the first record with the same table_flag
     * is replaced. Example: flags [7, 9] and a new object with flag 9 not matched by equals gives
     * i = 1, then notifyItemChanged(1). With no match at all nothing changes and nothing is
     * notified.
     */
    public void updateItem(DineRecord order){
        int position = this.orders.indexOf(order);
        if(position == -1) {
            for(int i = 0; i < this.orders.size(); i++) {
                if(this.orders.get(i).table_flag == order.table_flag) {
                    this.orders.set(i, order);
                    notifyItemChanged(i);
                    break;
                }
            }
        }else{
            this.orders.set(position, order);
            notifyItemChanged(position);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // it to the RecyclerView to add the view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_takeout_order_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, int position) {
        // Holders are recycled, so every visibility and text below is set in both branches;
        // otherwise values left from an earlier record would show.
        final DineRecord dineRecord = orders.get(position);
        // Outside the dialog, the row whose table_flag equals context.currentTableFlag gets the
        // selected background; unselected off-stage rows use a plain background instead of the
        // takeout one.
        if(dialog == null) {
            if(takeoutFragment != null){
                if(context.currentTableFlag == dineRecord.table_flag) {
                    vh.view_data.setBackgroundResource(R.drawable.bg_waimai_select2);
                }else {
                    vh.view_data.setBackgroundResource(R.drawable.bg_waimai_unselect);
                }
            }else if(offStageFragment != null){
                if(context.currentTableFlag == dineRecord.table_flag) {
                    vh.view_data.setBackgroundResource(R.drawable.bg_waimai_select2);
                }else {
                    vh.view_data.setBackgroundResource(R.drawable.bg_ffffff_2);
                }
            }
        }
        // Dialog rows lead with the table name and always price from order_total_price;
        // read_status 0 shows the unread marker and the unread background.
        if(dialog != null){
            vh.tv_order_status.setText(dineRecord.table_name + " / " + doTableFlagSn(dineRecord)  + " / " + getStatusStr(dineRecord)
                    + " / " + context.str_rmb_flag + CommonUtils.roundOff(dineRecord.order_total_price));
            if(dineRecord.read_status == 0){
                vh.view_unread.setVisibility(View.VISIBLE);
                vh.view_data.setBackgroundResource(R.drawable.bg_waimai_unread);
            }else{
                vh.view_data.setBackgroundResource(R.drawable.bg_waimai_unselect);
                vh.view_unread.setVisibility(View.GONE);
            }
        }else{
            // List rows price through setPriceString, which prefers the original currency when
            // org_price is positive.
            String priceString = setPriceString(dineRecord);
            vh.tv_order_status.setText(doTableFlagSn(dineRecord)  + " / " +  getStatusStr(dineRecord) + " / " + priceString);
            vh.view_unread.setVisibility(View.GONE);
        }
        // List modes show meal_time as HH:mm plus a centred getTime4 text; any exception from
        // getTime4 leaves that text empty instead of breaking the bind.
        if(dialog == null) {
            vh.tv_use_time.setGravity(Gravity.CENTER);
            vh.tv_create_time.setText(CommonUtils.getPatternTime(dineRecord.meal_time, "HH:mm"));
            try {
                vh.tv_use_time.setText(CommonUtils.getTime4(context, dineRecord.meal_time));
            }catch (Exception e){
                vh.tv_use_time.setText("");
            }
        }else{
            // In the dialog the trimmed pay_success_mark is shown right-aligned after a label: the
            // refusal label for Type4, the merchant-remarks label for every other type, and empty
            // text when the mark is blank.
            vh.tv_use_time.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
            vh.tv_create_time.setText(CommonUtils.getTimeStr1(context, dineRecord.qr_sub_date));
            if(dineRecord.pay_success_mark != null && dineRecord.pay_success_mark.trim().length() > 0){
                if(dialog.orderType == UnConfirmedLabel.UnConfirmedType.Type2){
                    vh.tv_use_time.setText(str_merchant_remarks + dineRecord.pay_success_mark.trim());
                }else if(dialog.orderType == UnConfirmedLabel.UnConfirmedType.Type4){
                    vh.tv_use_time.setText(str_reason_for_refusal + dineRecord.pay_success_mark.trim());
                }else{
                    vh.tv_use_time.setText(str_merchant_remarks + dineRecord.pay_success_mark.trim());
                }
            }else{
                vh.tv_use_time.setText("");
            }
        }
        // Concatenating with an empty string turns the count into text before it is set.
        vh.tv_goods_count.setText(dineRecord.all_qty + "");

        // The review button appears only in the dialog, for status 5 or 6, or for pay_type 1 with
        // status 1 and pay_id 10; status 5 gets a different label from the others. The badge shows
        // how many entries img_arr holds.
        if(dialog != null && (dineRecord.status == 5 ||
                dineRecord.status == 6 ||
                (dineRecord.pay_type == 1 && dineRecord.status == 1 && dineRecord.pay_id == 10))) {
            vh.tv_review.setVisibility(View.VISIBLE);
            if(dineRecord.status == 5) {
                vh.tv_review.setText(R.string.str_set_to_be_confirmed);
            }else {
                vh.tv_review.setText(R.string.str_review);
            }
            if(dineRecord.img_arr != null && dineRecord.img_arr.size() > 0){
                vh.tv_file_count.setVisibility(View.VISIBLE);
                vh.tv_file_count.setText(dineRecord.img_arr.size() + "");
            }else{
                vh.tv_file_count.setVisibility(View.GONE);
            }
        }else {
            // Outside that case the button is hidden, except that off-stage rows reuse it as the
            // recovery button and hide both edit icons.
            vh.tv_review.setVisibility(View.GONE);
            if(offStageFragment != null){
                vh.tv_review.setVisibility(View.VISIBLE);
                vh.tv_review.setText(str_recovery);
                vh.iv_edit_customer.setVisibility(View.GONE);
                vh.iv_edit_member.setVisibility(View.GONE);
            }
            vh.tv_file_count.setVisibility(View.GONE);
        }
        // Resets every customer row to GONE so the checks below start from a known state; rows
        // stay hidden when the whole block is skipped.
        setViewGone(vh);
        // The customer block is hidden only when all six fields are null or blank; otherwise
        // setText shows each row only when its own field is non-blank.
        if(!isNotEmpty(dineRecord.remark) && !isNotEmpty(dineRecord.user_name) &&
                !isNotEmpty(dineRecord.phone) && !isNotEmpty(dineRecord.address)  && !isNotEmpty(dineRecord.meal_pick_up_time) &&
                !isNotEmpty(dineRecord.eamil)){
            vh.ll_customer_msg.setVisibility(View.GONE);
        }else{
            vh.ll_customer_msg.setVisibility(View.VISIBLE);
            setText(vh.ll_remarks, vh.tv_remarks, dineRecord.remark);
            setText(vh.ll_customer_name, vh.tv_customer_name, dineRecord.user_name);
            setText(vh.ll_customer_phone, vh.tv_customer_phone, dineRecord.phone);
            setText(vh.ll_customer_address, vh.tv_customer_address, dineRecord.address);
            // The pick-up time is reparsed from "yyyy-MM-dd HH:mm" into "dd/MM HH:mm"; text that
            // fails to parse is shown unchanged.
            setText(vh.ll_take_time, vh.tv_take_time, getMyStyleTime(dineRecord.meal_pick_up_time, "dd/MM HH:mm"));
            setText(vh.ll_customer_email, vh.tv_customer_email, dineRecord.eamil);
        }
        // An empty list is still pushed so a recycled holder drops the remark names of the record
        // it showed before.
        if(dineRecord.rmkname_arr != null && dineRecord.rmkname_arr.size() > 0) {
            vh.adapter.updateData(dineRecord.rmkname_arr);
        }else{
            vh.adapter.updateData(new ArrayList<>());
        }
        // Must run after the nested adapter update, so that getItemCount reflects this record's
        // remark names; the title shows if any of the three sections has content.
        if(vh.ll_customer_msg.getVisibility() == View.VISIBLE
                || vh.ll_take_time.getVisibility() == View.VISIBLE
                || vh.adapter.getItemCount() > 0){
            vh.ll_customer_title.setVisibility(View.VISIBLE);
        }else {
            vh.ll_customer_title.setVisibility(View.GONE);
        }

        // The name-association icon is always hidden; the phone icon shows only with a non-blank
        // phone.
        vh.iv_customer_name.setVisibility(View.GONE);
        if(isNotEmpty(dineRecord.phone)){
            vh.iv_customer_phone.setVisibility(View.VISIBLE);
        }else{
            vh.iv_customer_phone.setVisibility(View.GONE);
        }

        //分割线的显示
        if(position == orders.size() - 1){
            // The last row gets no divider, so the list does not end with a trailing line.
            vh.view_line.setVisibility(View.GONE);
        }else{
            vh.view_line.setVisibility(View.VISIBLE);
        }

        // Each member row shows only with a non-blank value, and the panel shows when at least one
        // row does; with no member_info the panel is hidden.
        if(dineRecord.member_info != null) {
            setText(vh.ll_member_name, vh.tv_member_name, dineRecord.member_info.fullname);
            setText(vh.ll_member_phone, vh.tv_member_phone, dineRecord.member_info.mobilenum);
            setText(vh.ll_member_email, vh.tv_member_email, dineRecord.member_info.e_mail);
            setText(vh.ll_member_address, vh.tv_member_address, dineRecord.member_info.belongings_selfkeep);
            if (vh.ll_member_name.getVisibility() == View.VISIBLE
                    || vh.ll_member_phone.getVisibility() == View.VISIBLE
                    || vh.ll_member_email.getVisibility() == View.VISIBLE
                    || vh.ll_member_address.getVisibility() == View.VISIBLE) {
                vh.ll_member.setVisibility(View.VISIBLE);
            } else {
                vh.ll_member.setVisibility(View.GONE);
            }
        }else{
            vh.ll_member.setVisibility(View.GONE);
        }

        // In the dialog the record goes to dialog.operation. Off-stage, the record is selected and
        // the full refresh moves the highlight before resumeOffstage runs; short_table_flag_sn was
        // already filled by doTableFlagSn during binding. Takeout rows do nothing here.
        vh.tv_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null) {
                    dialog.operation(dineRecord);
                }else if(offStageFragment != null){
                    context.clickTakeOutOrderSelected(dineRecord);
                    notifyDataSetChanged();
                    offStageFragment.resumeOffstage(dineRecord.table_flag, dineRecord.short_table_flag_sn);
                }
            }
        });

        // Takeout mode passes the current tableBean, which may be null, to the fragment's edit
        // dialog. Off-stage mode behaves like the recovery button. Dialog mode copies the record's
        // is_ fields into tableBean, creating it if needed, before opening the dialog's editor.
        // That object stays in the field for later rows and clicks.
        vh.iv_edit_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null && takeoutFragment != null) {
                    takeoutFragment.modifyPersonRemarkDialog.showDialog(tableBean,
                            dineRecord, false);
                }
                if (dialog == null && offStageFragment != null) {//恢复在线订单
                    context.clickTakeOutOrderSelected(dineRecord);
                    notifyDataSetChanged();
                    offStageFragment.resumeOffstage(dineRecord.table_flag, dineRecord.short_table_flag_sn);
                } else if (dialog != null) {
                    if (tableBean == null) {
                        tableBean = new TableBean();
                    }
                    tableBean.table_name = dineRecord.table_name;
                    tableBean.user_name = dineRecord.is_user_name;
                    tableBean.phone = dineRecord.is_phone;
                    tableBean.email = dineRecord.is_email;
                    tableBean.address = dineRecord.is_address;
                    tableBean.meal_pick_up_time = dineRecord.is_meal_pick_up_time;
                    tableBean.meal_pick_up_date = dineRecord.is_meal_pick_up_date;
                    tableBean.people = dineRecord.is_people;
                    tableBean.is_user_name_required = dineRecord.is_user_name_required;
                    tableBean.is_address_required = dineRecord.is_address_required;
                    dialog.modifyPersonRemarkDialog.showDialog(tableBean,
                            dineRecord, false);
                }
            }
        });

        // Follows the same three-way split as the customer edit; member_info is converted by
        // CommonUtils.getMemberApplyBean before the member dialog opens.
        vh.iv_edit_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null && takeoutFragment != null) {
                    takeoutFragment.updateOrNewMemberDialog.showDialog(null,
                            CommonUtils.getMemberApplyBean(dineRecord.member_info), dineRecord);
                }
                if (dialog == null && offStageFragment != null) {//恢复在线订单
                    context.clickTakeOutOrderSelected(dineRecord);
                    notifyDataSetChanged();
                    offStageFragment.resumeOffstage(dineRecord.table_flag, dineRecord.short_table_flag_sn);
                } else if (dialog != null) {
                    dialog.updateOrNewMemberDialog.showDialog(null,
                            CommonUtils.getMemberApplyBean(dineRecord.member_info), dineRecord);
                }
            }
        });

        // Passes the displayed text, which setText trimmed, to goAssociateMember; binding hides
        // this icon, so only the phone variant below can be tapped.
        vh.iv_customer_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.goAssociateMember(dineRecord, vh.tv_customer_name.getText().toString());
            }
        });

        vh.iv_customer_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.goAssociateMember(dineRecord, vh.tv_customer_phone.getText().toString());
            }
        });

        // chooseShowNow is cleared before clickTakeOutOrder hands the activity this adapter's
        // tableBean and the tapped record.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.chooseShowNow = false;
                context.clickTakeOutOrder(tableBean, dineRecord);
            }
        });

        // Selecting the order and refreshing the whole list moves the highlight to this row. The
        // delete dialog only opens once tableBean has been set. Returning true consumes the long
        // press, so the click listener does not run when the finger lifts.
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                context.clickTakeOutOrderSelected(dineRecord);
                notifyDataSetChanged();
                if(tableBean != null) {
                    takeoutFragment.showDelDialog(dineRecord, tableBean);
                }
                return true;
            }
        });
    }

    /**
     * A positive org_price is shown in org_curr, with the service charge in brackets when
     * paytransactionfee is positive. Example: org_price 12.5 and fee 0.3 give currency +
     * roundOff(12.5) + "(" + label + currency + roundOff(0.3) + ")". Zero or negative org_price
     * falls back to str_rmb_flag and order_total_price.
     */
    private String setPriceString(DineRecord dineRecord){
        double price = dineRecord.org_price;
        double paytransactionfee = dineRecord.paytransactionfee;
        String currencyName = dineRecord.org_curr;
        String priceString = null;
        if (price > 0) {
            priceString = currencyName + CommonUtils.roundOff(price);
            if (paytransactionfee > 0) {
                priceString += "(" + str_service_charge_pay + currencyName
                        + CommonUtils.roundOff(paytransactionfee) + ")";
            }
        }else{
            priceString = context.str_rmb_flag + CommonUtils.roundOff(dineRecord.order_total_price);
        }
        return priceString;
    }

    /**
     * With a blank pick-up time and tableBean.meal_pick_up_time equal to 1, shows the "soon" text
     * and makes the customer block visible; in every other case the pick-up row is hidden.
     */
    private void setTakeTimeIfNull(MyViewHolder vh, DineRecord dineRecord){
        if(!isNotEmpty(dineRecord.meal_pick_up_time)) {
            if (tableBean != null && tableBean.meal_pick_up_time == 1) {
                vh.ll_customer_msg.setVisibility(View.VISIBLE);
                vh.ll_take_time.setVisibility(View.VISIBLE);
                vh.tv_take_time.setText(str_soon);
            } else {
                vh.ll_take_time.setVisibility(View.GONE);
            }
        }else{
            vh.ll_take_time.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the six customer field rows; the block container, title and member rows keep
     * their state.
     */
    private void setViewGone(MyViewHolder vh){
        vh.ll_remarks.setVisibility(View.GONE);
        vh.ll_customer_name.setVisibility(View.GONE);
        vh.ll_customer_phone.setVisibility(View.GONE);
        vh.ll_customer_address.setVisibility(View.GONE);
        vh.ll_take_time.setVisibility(View.GONE);
        vh.ll_customer_email.setVisibility(View.GONE);
    }

    /**
     * A new SimpleDateFormat is made per call in the default locale; any exception, including a
     * null time, returns the input unchanged.
     */
    private String getMyStyleTime(String time, String sdfPattern){
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = sdf1.parse(time);
            SimpleDateFormat sdf2 = new SimpleDateFormat(sdfPattern);
            return sdf2.format(date);
        }catch (Exception e){
            return time;
        }
    }

    /**
     * The filled value is written back into the record, so resumeOffstage and later binds see it;
     * table_flag_sn needs at least four characters. Example: short "12" and full "A0001234" give
     * "1234".
     */
    private String doTableFlagSn(DineRecord dineRecord) {//短序列号为空或不足4位时，取完整序列号的后4位
        if (dineRecord.short_table_flag_sn == null
                || dineRecord.short_table_flag_sn.trim().length() == 0) {
            dineRecord.short_table_flag_sn = dineRecord.table_flag_sn
                    .substring(dineRecord.table_flag_sn.length()-4);
        } else {
            if (dineRecord.short_table_flag_sn.length() < 4) {
                dineRecord.short_table_flag_sn = dineRecord.table_flag_sn
                        .substring(dineRecord.table_flag_sn.length()-4);
            }
        }
        return dineRecord.short_table_flag_sn;
    }

    /**
     * Maps status codes to the activity's text; codes not listed return str_unknown. For status 4
     * and 2 with pay_type 1, a non-blank pay_name is prefixed in brackets and the kitchen-transfer
     * text is appended. Example: status 2, pay_type 1, pay_name " Cash " gives "(Cash)" +
     * str_payed + "(" + str_transferred_kitchen + ")".
     */
    private String getStatusStr(DineRecord dineRecord) {
        if (dineRecord.status == 0) {
            return context.str_cancel_success;
        } else if (dineRecord.status == 1) {
            return context.str_no_pay;
        } else if (dineRecord.status == 3) {
            return context.str_pre_build;
        } else if (dineRecord.status == 5) {//已拒绝
            return context.str_rejected;
        }else if (dineRecord.status == 6) {//已设置为待确认
            return context.str_un_confirmed_tip3;
        }else if (dineRecord.status == 4) { // 已经付款
            if(dineRecord.pay_type == 1){
                String payName = "";
                if(dineRecord.pay_name != null && dineRecord.pay_name.trim().length() > 0) {
                    payName = "(" + dineRecord.pay_name.trim() + ")";
                }
                return payName + context.str_payed + "(" + str_no_transferred_kitchen + ")";
            }else {
                return context.str_payed;
            }
        }else if (dineRecord.status == 2) {//已经付款且已转入厨房

            // For status 2 with another pay_type, the pay name prefix is still used when present,
            // but no kitchen text is added.
            if(dineRecord.pay_type == 1){
                String payName = "";
                if(dineRecord.pay_name != null && dineRecord.pay_name.trim().length() > 0) {
                    payName = "(" + dineRecord.pay_name.trim() + ")";
                }
                return payName + context.str_payed + "(" + str_transferred_kitchen + ")";
            }else {
                String payName = "";
                if(dineRecord.pay_name != null && dineRecord.pay_name.trim().length() > 0) {
                    payName = "(" + dineRecord.pay_name.trim() + ")";
                    return payName + context.str_payed;
                }else{
                    return context.str_payed;
                }
            }
        }
        return str_unknown;
    }

    /**
     * Whitespace-only text counts as empty, as null does.
     */
    private boolean isNotEmpty(String msg){
        if(msg == null || msg.trim().length() == 0){
            return false;
        }
        return true;
    }

    /**
     * Shows the row with trimmed text when the value is non-blank; otherwise hides the row and
     * leaves the old text in the TextView.
     */
    private void setText(View parentView, TextView tv, String msg){
        if(isNotEmpty(msg)){
            parentView.setVisibility(View.VISIBLE);
            tv.setText(msg.trim());
        }else{
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the adapter's own list, not a copy; changing it bypasses the notify calls in
     * updateData.
     */
    public ArrayList<DineRecord> getItems(){
        return orders;
    }

    @Override
    public int getItemCount() {
        // orders is set in initSelf, so the null branch guards only against later reassignment.
        return orders == null ? 0 : orders.size();
    }

    /**
     * An inner, non-static class, so the constructor can use the adapter's context to build the
     * nested list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public View itemView, view_data;
        public TextView tv_order_status;  //订单 序列号
        public TextView tv_create_time;  //下单时间
        public TextView tv_use_time; //订单的其他信息（比如 支付之后的时间） 待确认订单显示商家备注
        public TextView tv_file_count, tv_goods_count;
        public TextView tv_review;
        public View ll_customer_title;
        public View iv_edit_customer; //待复核的信息可编辑
        public View ll_customer_msg;
        public LinearLayout ll_remarks;
        public LinearLayout ll_customer_name;
        public LinearLayout ll_customer_phone;
        public LinearLayout ll_customer_address;
        public LinearLayout ll_take_time, ll_customer_email;
        public TextView tv_remarks;
        public TextView tv_customer_name;
        public TextView tv_customer_phone;
        public TextView tv_customer_address;
        public TextView tv_take_time, tv_customer_email;
        public View view_unread;
        public View view_line;

        public ImageView iv_customer_name;
        public ImageView iv_customer_phone;

        public LinearLayout ll_member;
        public LinearLayout ll_member_name;
        public LinearLayout ll_member_phone;
        public LinearLayout ll_member_email;
        public LinearLayout ll_member_address;
        public TextView tv_member_name;
        public TextView tv_member_phone;
        public TextView tv_member_email;
        public TextView tv_member_address;
        public ImageView iv_edit_member;

        public RecyclerView rv_rmkname_arr;
        public RmkNameAdapter adapter;

        public MyViewHolder(View view) {
            super(view);
            itemView = view;
            view_data = view.findViewById(R.id.view_data);
            tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_use_time = (TextView) view.findViewById(R.id.tv_use_time);
            tv_file_count =  (TextView) view.findViewById(R.id.tv_file_count);
            tv_goods_count =  (TextView) view.findViewById(R.id.tv_goods_count);
            tv_review =  (TextView) view.findViewById(R.id.tv_review);
            ll_customer_title = view.findViewById(R.id.ll_customer_title);
            iv_edit_customer = view.findViewById(R.id.iv_edit_customer);
            ll_customer_msg = view.findViewById(R.id.ll_customer_msg);
            ll_remarks = (LinearLayout) view.findViewById(R.id.ll_remarks);
            ll_customer_name = (LinearLayout) view.findViewById(R.id.ll_customer_name);
            ll_customer_phone = (LinearLayout) view.findViewById(R.id.ll_customer_phone);
            ll_customer_address = (LinearLayout) view.findViewById(R.id.ll_customer_address);
            ll_take_time = (LinearLayout) view.findViewById(R.id.ll_take_time);
            ll_customer_email= (LinearLayout) view.findViewById(R.id.ll_customer_email);
            tv_remarks =(TextView) view.findViewById(R.id.tv_remarks);
            tv_customer_name =(TextView) view.findViewById(R.id.tv_customer_name);
            tv_customer_phone =(TextView) view.findViewById(R.id.tv_customer_phone);
            tv_customer_address =(TextView) view.findViewById(R.id.tv_customer_address);
            tv_take_time = (TextView) view.findViewById(R.id.tv_take_time);
            tv_customer_email = (TextView) view.findViewById(R.id.tv_customer_email);

            view_unread = view.findViewById(R.id.view_unread);
            view_line = view.findViewById(R.id.view_line);


            iv_customer_name = (ImageView) view.findViewById(R.id.iv_customer_name);
            iv_customer_phone = (ImageView) view.findViewById(R.id.iv_customer_phone);

            ll_member = (LinearLayout) view.findViewById(R.id.ll_member);
            ll_member_name = (LinearLayout) view.findViewById(R.id.ll_member_name);
            ll_member_phone = (LinearLayout) view.findViewById(R.id.ll_member_phone);
            ll_member_email = (LinearLayout) view.findViewById(R.id.ll_member_email);
            ll_member_address = (LinearLayout) view.findViewById(R.id.ll_member_address);
            tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
            tv_member_phone = (TextView) view.findViewById(R.id.tv_member_phone);
            tv_member_email = (TextView) view.findViewById(R.id.tv_member_email);
            tv_member_address = (TextView) view.findViewById(R.id.tv_member_address);
            iv_edit_member = (ImageView) view.findViewById(R.id.iv_edit_member);

            rv_rmkname_arr = (RecyclerView) view.findViewById(R.id.rv_rmkname_arr);
            // Vertical scrolling is turned off so the remark list never scrolls by itself inside a
            // row; the outer list does the scrolling.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            // Touches on the remark list are handed to the row's own onTouchEvent, so taps and
            // long presses there reach the row's click and long-click listeners.
            rv_rmkname_arr.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return itemView.onTouchEvent(event);
                }
            });
            // Starts with an empty list; onBindViewHolder fills it for each record.
            adapter = new RmkNameAdapter(context, new ArrayList<>());
            rv_rmkname_arr.setLayoutManager(linearLayoutManager);
            rv_rmkname_arr.setAdapter(adapter);
            rv_rmkname_arr.setVisibility(View.VISIBLE);
        }
    }
}
