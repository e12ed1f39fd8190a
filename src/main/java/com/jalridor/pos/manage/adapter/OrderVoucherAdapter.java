/*
 * Shows the vouchers attached to an order as list rows, each with a type label, a name, message
 * lines and a delete icon and copy action. The host fragment decides what a confirmed delete does.
 * An OrderListFragment gets deleteVoucher with the current order and voucher, while a
 * DinePayFragment gets backVoucher with the voucher only. Clicking a row's delete icon stores that
 * row's voucher in currentStoreVoucher and opens the single shared PromptDialog, whose confirm
 * reads that field. updateData supplies both the rows and the order used on confirm.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.fragment.manageFra.OrderListFragment;
import com.view.TiltTextView;

import java.util.ArrayList;

public class OrderVoucherAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<StoreVoucher> beans;
    private OrderListFragment orderListFragment;
    private DinePayFragment dinePayFragment;
    private OrderHistoryResponse.OrderBean orderBean;
    private StoreVoucher currentStoreVoucher;
    private PromptDialog promptDialog;
    /**
     * When false, the list is read-only: every delete icon is hidden and each row gets an extra
     * purchase-time line.
     */
    private boolean isCanOperate = true;//是否可以操作

    /**
     * Loaded once in init. The balance, spending, purchase-time and expiry labels already end in a
     * full-width colon, so values are appended straight after them.
     */
    private String str_balance, str_spending_enough, str_purchasing_ticket_time, str_expirydate, str_shopping_card, str_coupon, str_tickets, str_printing;
    private String str_copy_succ;
    private int color_FFFFFF, color_E2E2E0;

    public OrderVoucherAdapter(Context context, BasePosFragment basePosFragment) {
        this.init(context, basePosFragment, true);
    }

    public OrderVoucherAdapter(Context context, BasePosFragment basePosFragment, boolean isCanOperate) {
        this.init(context, basePosFragment, isCanOperate);
    }

    /**
     * Any other fragment type leaves both host references null, so confirming a delete then does
     * nothing.
     */
    private void init(final Context context, BasePosFragment basePosFragment, boolean isCanOperate) {
        this.context = context;
        this.isCanOperate = isCanOperate;

        if (basePosFragment instanceof OrderListFragment) {
            orderListFragment = (OrderListFragment) basePosFragment;
        } else if (basePosFragment instanceof DinePayFragment) {
            dinePayFragment = (DinePayFragment) basePosFragment;
        }
        beans = new ArrayList<StoreVoucher>();

        // One dialog serves every row; which voucher it acts on depends only on
        // currentStoreVoucher at the moment confirm fires.
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (orderListFragment != null) {
                    // orderBean stays null until updateData has been called, so a confirm before
                    // that is ignored.
                    if (orderBean != null && currentStoreVoucher != null) {
                        orderListFragment.deleteVoucher(orderBean, currentStoreVoucher);
                    }
                } else if (dinePayFragment != null) {
                    if (currentStoreVoucher != null) {
                        dinePayFragment.backVoucher(currentStoreVoucher);
                    }
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });

        Resources resources = context.getResources();
        str_balance = resources.getString(R.string.str_balance) + "：";
        str_spending_enough = resources.getString(R.string.str_spending_enough) + "：";
        str_purchasing_ticket_time = resources.getString(R.string.str_purchasing_ticket_time) + "：";
        str_expirydate = resources.getString(R.string.str_expirydate) + "：";
        str_shopping_card = resources.getString(R.string.str_shopping_card);
        str_coupon = resources.getString(R.string.str_coupon);
        str_tickets = resources.getString(R.string.str_tickets);
        str_printing = resources.getString(R.string.str_printing);
        str_copy_succ = context.getString(R.string.str_copy_succ);

        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        color_E2E2E0 = resources.getColor(R.color.color_E2E2E0);
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's list; passing
     * null just empties the rows.
     */
    public void updateData(OrderHistoryResponse.OrderBean orderBean, ArrayList<StoreVoucher> beans) {
        this.orderBean = orderBean;
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<StoreVoucher> getVoucherBeans(){
        return beans == null ? new ArrayList<StoreVoucher>() : beans;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        View view;
        if (convertView == null) {
            view = View.inflate(context, R.layout.layout_order_voucher_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_type = (TiltTextView) view.findViewById(R.id.tv_type);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            viewHolder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            viewHolder.tv_copy = (TextView) view.findViewById(R.id.tv_copy);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }

        final OrderListFragment orderListFragment = this.orderListFragment;

        final StoreVoucher voucherBean = beans.get(position);

        // A missing or blank goods name falls back to the numeric user_voucher_id as the row
        // title.
        if(voucherBean.goods_name != null && voucherBean.goods_name.trim().length() != 0){
            viewHolder.tv_name.setText(voucherBean.goods_name.trim());
        }else{
            viewHolder.tv_name.setText(voucherBean.user_voucher_id + "");
        }

        //电子票   1纸质印花  2电子印花  3优惠券  4电子储值卡
        if(voucherBean.voucher_type == 4){
            viewHolder.tv_type.setText(str_shopping_card);
            viewHolder.tv_msg.setText(str_balance + CommonUtils.doubleToString2(voucherBean.leftmoney));
            // The newline separates the amount line from the lines appended below it.
            viewHolder.tv_msg.append("\n");
        }else if(voucherBean.voucher_type == 3){
            viewHolder.tv_type.setText(str_coupon);
            // Both amounts are strings parsed as doubles here, so a null or non-numeric value
            // throws during binding; the two formatted values fill the str_money_Off template.
            viewHolder.tv_msg.setText(str_spending_enough + context.getString(R.string.str_money_Off, CommonUtils.doubleToString2(Double.parseDouble(voucherBean.yw_deduct_minprc)), CommonUtils.doubleToString2(Double.parseDouble(voucherBean.yw_deduct_amt))));
            viewHolder.tv_msg.append("\n");
        }else if(voucherBean.voucher_type == 2){
            viewHolder.tv_type.setText(str_tickets);
            // Clearing the text matters because the view may be recycled and every later line is
            // appended.
            viewHolder.tv_msg.setText("");
        }else{
            viewHolder.tv_type.setText(str_printing);
            viewHolder.tv_msg.setText("");
        }

        if(!this.isCanOperate) {
            // The purchase time is shown only in read-only mode.
            viewHolder.tv_msg.append(str_purchasing_ticket_time + voucherBean.enterdate);
            viewHolder.tv_msg.append("\n");
        }

        // The expiry date is always the last line, after whatever the type branch wrote.
        viewHolder.tv_msg.append(str_expirydate + voucherBean.valid_end_date);

        if(isCanOperate) {
            // Stored-value cards (type 4) cannot be deleted even when operation is allowed.
            if(voucherBean.voucher_type == 4){
                //电子储值卡
                viewHolder.iv_delete.setVisibility(View.GONE);
            }else{
                viewHolder.iv_delete.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.iv_delete.setVisibility(View.GONE);
        }

        // The dialog message embeds the name as the row displays it, including the id fallback.
        final TextView tv_name = viewHolder.tv_name;

        // Listeners are reattached on every bind so a recycled view acts on the voucher of its
        // current position.
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentStoreVoucher = voucherBean;

                promptDialog.setUseHtml(true);
                promptDialog.showDialog(1, context.getString(R.string.str_stamp_tips2, tv_name.getText()), CommonFileds.DialogType.TYPE_CONFIRM);
            }
        });

        viewHolder.tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               copyVoucherBean(voucherBean);
            }
        });

        // Even positions get E2E2E0 and odd ones FFFFFF, so rows 0 and 2 are shaded and row 1 is
        // white.
        if(position % 2 == 0){
            view.setBackgroundColor(color_E2E2E0);
        }else{
            view.setBackgroundColor(color_FFFFFF);
        }

        return view;
    }

    /**
     * Builds an HTML snippet from the voucher, turns it into plain text and puts that on the
     * clipboard after showing a centred toast. Unlike the row, it uses goods_name as is, with no
     * id fallback. Types 2 and other values add only a line break, so the copy holds the name and
     * the expiry date.
     */
    private void copyVoucherBean(StoreVoucher orderVoucherBean){
        StringBuffer sb = new StringBuffer();
        sb.append("<br/>");
        sb.append("【" + orderVoucherBean.goods_name + "】");
        sb.append("&#12288;");//一个中文全形的空格

        //电子票   1纸质印花  2电子印花  3优惠券  4电子储值卡
        if(orderVoucherBean.voucher_type == 4){
            //电子储值卡
            CommonUtils.appendKeyValue(sb, str_balance, CommonUtils.doubleToString2(orderVoucherBean.leftmoney), false);
            sb.append("<br/>");
        }else if(orderVoucherBean.voucher_type == 3){
            CommonUtils.appendKeyValue(sb, str_spending_enough, context.getString(R.string.str_money_Off, CommonUtils.doubleToString2(Double.parseDouble(orderVoucherBean.yw_deduct_minprc)), CommonUtils.doubleToString2(Double.parseDouble(orderVoucherBean.yw_deduct_amt))), false);
            sb.append("<br/>");
        }else if(orderVoucherBean.voucher_type == 2) {
            sb.append("<br/>");
        }else {
            sb.append("<br/>");
        }

        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_expirydate, orderVoucherBean.valid_end_date, false);

        // fromHtml turns each br tag into a line break and each character entity into its
        // character before the text is copied.
        String str = String.valueOf(CommonUtils.fromHtml(sb.toString()));
        MyToast.showToastInCenter(context, str_copy_succ);
        CommonUtils.putTextIntoClip(context, str);
    }

    /**
     * Stored in the view's tag so that findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_msg;
        public TextView tv_copy;
        public ImageView iv_delete;
        public TiltTextView tv_type;
    }
}
