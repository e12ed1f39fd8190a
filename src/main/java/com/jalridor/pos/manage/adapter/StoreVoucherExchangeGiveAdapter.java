/*
 * Displays StoreVoucher rows with the same header and striping scheme as the exchange list, but
 * sets no click handlers, so counts are shown as stored on the objects. Title rows show a type
 * heading with a top margin after position 0; other rows show name, price text, type detail and
 * count. getSelectVouchersJifen rebuilds alGoodsIdArr and giveItems from rows with a positive
 * giveNum, stores the total on the activity and reports whether the activity's jifen covers it,
 * without regrouping or notifying another adapter.
 */
package com.jalridor.pos.manage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.DragExchangeJifenActivity;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;

import java.util.ArrayList;

public class StoreVoucherExchangeGiveAdapter extends RecyclerView.Adapter<StoreVoucherExchangeGiveAdapter.ViewHolder> {
    /**
     * Concrete activity type is needed because getSelectVouchersJifen writes needJifen, reads
     * jifen and calls showHideGive and setNeedJifen on it.
     */
    private DragExchangeJifenActivity context;
    /**
     * dp2px result for 25dp, used as the top margin of each title row after position 0.
     */
    private int myDp;
    public ArrayList<StoreVoucher> items;
    public ArrayList<String> alGoodsIdArr = new ArrayList<>();

    public StoreVoucherDialog dialog;
    public ArrayList<StoreVoucher> giveItems = new ArrayList<>();

    public StoreVoucherExchangeGiveAdapter(DragExchangeJifenActivity context, ArrayList<StoreVoucher> items) {
        this.context = context;
        this.items = items;

        myDp = CommonUtils.dp2px(context, 25.0F);
    }

    /**
     * Refills the list shared with the constructor's caller; the argument must be a different list
     * from items, since clear runs before addAll.
     */
    public void updateData(ArrayList<StoreVoucher> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public StoreVoucherExchangeGiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_store_voucher_exchange_give_item, parent, false);
        return new StoreVoucherExchangeGiveAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoreVoucherExchangeGiveAdapter.ViewHolder holder, final int position) {
        // Each view below is set on every bind because recycled holders would otherwise keep a
        // previous row's text, visibility or color.
        final StoreVoucher storeVoucher = items.get(position);

        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) holder.ll_type.getLayoutParams();
        if (storeVoucher.isTitle) {
            String name = "";
            // A voucher_type outside 1 to 4 leaves the heading empty.
            switch (storeVoucher.voucher_type) {
                case 1:
                    name = context.getString(R.string.str_printing);
                    break;
                case 2:
                    name = context.getString(R.string.str_tickets);
                    break;
                case 3:
                    name = context.getString(R.string.str_coupon);
                    break;
                case 4:
                    name = context.getString(R.string.str_shopping_card);
                    break;
            }

            if (position > 0) {
                lParams.setMargins(0, myDp, 0, 0);
            } else {
                lParams.setMargins(0, 0, 0, 0);
            }

            holder.tv_voucher_type.setText(name);
            holder.tv_voucher_type.setVisibility(View.VISIBLE);
            holder.ll_type.setVisibility(View.VISIBLE);

            holder.ll_voucher.setVisibility(View.GONE);

            holder.view.setBackgroundColor(context.getColor(R.color.color_FFFFFF));
        } else {
            holder.tv_voucher_type.setVisibility(View.GONE);
            holder.ll_type.setVisibility(View.GONE);

            holder.ll_voucher.setVisibility(View.VISIBLE);

            // Position counts title rows too, so a row's stripe depends on how many headings come
            // before it.
            if (position % 2 != 0) {
                holder.view.setBackgroundColor(context.getColor(R.color.color_FFF6E7));
            } else {
                holder.view.setBackgroundColor(context.getColor(R.color.color_FFFFFF));
            }
        }

        holder.cb_select.setChecked(storeVoucher.isSelect);

        holder.tv_name.setText(storeVoucher.goods_name);
        setText(holder.tv_name, storeVoucher.goods_name, storeVoucher.isSelect);
        // Price text carries no label here; market_price must parse as a number on every bind,
        // title rows included, and zero or less clears the field.
        if (Double.parseDouble(storeVoucher.market_price) > 0) {
            holder.tv_jifen.setText("" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.market_price)));
        } else {
            holder.tv_jifen.setText("");
        }
        // Only types 3 and 4 show detail: 3 formats yw_deduct_minprc and yw_deduct_amt into
        // str_money_Off, 4 shows yw_deduct_amt alone. Both fields must parse as numbers.
        if (storeVoucher.voucher_type == 3 || storeVoucher.voucher_type == 4) {
            if (storeVoucher.voucher_type == 3) {
                holder.tv_other.setText(context.getString(R.string.str_money_Off, "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_minprc)), "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt))));
                setText(holder.tv_other, context.getString(R.string.str_money_Off, "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_minprc)), "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt))), storeVoucher.isSelect);
            } else if (storeVoucher.voucher_type == 4) {
                holder.tv_other.setText("" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt)));
                setText(holder.tv_other, context.getString(R.string.str_denomination) + ": " + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt)), storeVoucher.isSelect);
            }
        } else {
            holder.tv_other.setText("");
        }
        // Nothing in this adapter changes giveNum, so the count is shown exactly as stored.
        holder.tv_count.setText("" + storeVoucher.giveNum);
        setText(holder.tv_count, "" + storeVoucher.giveNum, storeVoucher.isSelect);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setText(TextView tv, String glyph, boolean isSelect) {
    }

    /**
     * Selects by isSelect, not by count, and only showHideGive is told the result.
     */
    public void getSelectVouchers() {
        alGoodsIdArr.clear();
        giveItems.clear();
        for (StoreVoucher voucher : items) {
            if (voucher.isSelect) {
                alGoodsIdArr.add(voucher.goods_id + "--" + voucher.giveNum);
                giveItems.add(voucher);
            }
        }

        context.showHideGive(alGoodsIdArr.size());
    }

    /**
     * Totals giveNum times market_price over rows with a positive count; each += narrows to int,
     * so giveNum 2 at "1.75" from 0 gives 3.
     */
    public boolean getSelectVouchersJifen() {
        alGoodsIdArr.clear();
        giveItems.clear();
        int jifen = 0;
        for (StoreVoucher voucher : items) {
            if (voucher.giveNum > 0) {
                jifen += voucher.giveNum * Double.parseDouble(voucher.market_price);
                alGoodsIdArr.add(voucher.goods_id + "--" + voucher.giveNum);
                giveItems.add(voucher);
            }
        }
        // needJifen is stored before setNeedJifen runs.
        context.needJifen = jifen;
        context.showHideGive(alGoodsIdArr.size());
        context.setNeedJifen();

        // True when context.jifen is at least the total.
        return (context.jifen - jifen) >= 0;
    }

    /**
     * Finds each child view once when the row is inflated so binding reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_voucher_type;
        public LinearLayout ll_left;
        public LinearLayout ll_type;
        public LinearLayout ll_voucher;
        public CheckBox cb_select;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_jifen;
        public TextView tv_other;
        public TextView tv_isstockcount;
        public RelativeLayout re_sub;
        public TextView tv_count;
        public ImageView iv_add;

        public ViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            tv_voucher_type = itemView.findViewById(R.id.tv_voucher_type);
            ll_left = itemView.findViewById(R.id.ll_left);
            ll_type = itemView.findViewById(R.id.ll_type);
            ll_voucher = itemView.findViewById(R.id.ll_voucher);
            cb_select = itemView.findViewById(R.id.cb_select);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_jifen = itemView.findViewById(R.id.tv_jifen);
            tv_other = itemView.findViewById(R.id.tv_other);
            tv_isstockcount = itemView.findViewById(R.id.tv_isstockcount);
            cb_select = itemView.findViewById(R.id.cb_select);
            re_sub = itemView.findViewById(R.id.re_sub);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_add = itemView.findViewById(R.id.iv_add);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<StoreVoucher> getItems() {
        return items;
    }
}
