/*
 * Shows StoreVoucher entries that mix section title rows (isTitle) with voucher rows that can be
 * ticked and given a gift count. Ticking, through the checkbox or the left area, writes isSelect
 * on the bean and calls getSelectVouchers. That call rebuilds alGoodsIdArr and reports the
 * selected count to the dialog. The plus and minus buttons change giveNum only on selected beans,
 * keeping it at least 1 and, when stock counting is on, at most the stock. Choices live on the
 * beans themselves, so getItems returns the list that carries them.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;

import java.util.ArrayList;

public class StoreVoucherAdapter extends RecyclerView.Adapter<StoreVoucherAdapter.ViewHolder> {
    private Context context;
    /**
     * Top margin in pixels for every title row except the first, converted from 25dp once at
     * construction.
     */
    private int myDp;
    private ArrayList<StoreVoucher> items;
    /**
     * Rebuilt in full by getSelectVouchers; each entry is goods_id, two dashes and giveNum, e.g.
     * id 57 with count 2 gives "57--2".
     */
    public ArrayList<String> alGoodsIdArr = new ArrayList<>() ;
    /**
     * Public and not set by the constructor; it must be assigned before the first selection
     * change, because getSelectVouchers calls it without a check.
     */
    public StoreVoucherDialog dialog;

    public StoreVoucherAdapter(Context context, ArrayList<StoreVoucher> items) {
        super();
        this.context = context;
        this.items = items;
        myDp = CommonUtils.dp2px(context, 25.0F);
    }


    /**
     * Copies into the existing list instead of replacing the reference, so the list passed to the
     * constructor is cleared and refilled too.
     */
    public void updateData(ArrayList<StoreVoucher> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_store_voucher_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, final int position) {
        final StoreVoucher storeVoucher = this.items.get(position);
        // The margin is changed on the existing params of ll_type and takes effect on the next
        // layout pass.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) vh.ll_type.getLayoutParams();
        if (storeVoucher.isTitle) {
            String typeName = "";
            // Type codes 1 to 4 pick the section label; any other code leaves the title empty.
            switch (storeVoucher.voucher_type) {
                case 1:
                    typeName = context.getString(R.string.str_printing);
                    break;
                case 2:
                    typeName = context.getString(R.string.str_tickets);
                    break;
                case 3:
                    typeName = context.getString(R.string.str_coupon);
                    break;
                case 4:
                    typeName = context.getString(R.string.str_shopping_card);
                    break;
                default:
                    break;
            }

            // The first row gets no top margin so the list starts flush, while later titles are
            // pushed down by myDp; both cases are set because holders are recycled.
            if (position > 0) {
                lp.setMargins(0, myDp, 0, 0);
            } else {
                lp.setMargins(0, 0, 0, 0);
            }

            vh.tv_voucher_type.setText(typeName);
            vh.tv_voucher_type.setVisibility(View.VISIBLE);
            vh.ll_type.setVisibility(View.VISIBLE);
            vh.ll_voucher.setVisibility(View.GONE);
            vh.view.setBackgroundColor(context.getColor(R.color.color_FFFFFF));
        } else {
            vh.tv_voucher_type.setVisibility(View.GONE);
            vh.ll_type.setVisibility(View.GONE);
            vh.ll_voucher.setVisibility(View.VISIBLE);
            // Striping uses the absolute position, so title rows also count toward which voucher
            // rows get the tinted background.
            if (position % 2 != 0) {
                vh.view.setBackgroundColor(context.getColor(R.color.color_FFF6E7));
            } else {
                vh.view.setBackgroundColor(context.getColor(R.color.color_FFFFFF));
            }

        }


        // 选择框状态监听
        vh.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //当选择状态发生变化的时候 给到数据
                storeVoucher.isSelect = isChecked;
                // Unticking resets the gift count to 1 on both the bean and the label, so a later
                // re-tick starts from 1.
                if (!storeVoucher.isSelect) {
                    //终止赠送 赠送数量重置
                    storeVoucher.giveNum = 1;
                    vh.tv_count.setText("1");
                }
                // Rebuilds the whole id list from every item, not just this one.
                getSelectVouchers();
            }
        });

        //点击选择
        vh.ll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeVoucher.isSelect = !storeVoucher.isSelect;
                // setChecked fires the checkbox listener whenever the state changes, so the same
                // reset and getSelectVouchers run again there, with the same result.
                vh.cb_select.setChecked(storeVoucher.isSelect);
                if (!storeVoucher.isSelect) {
                    //终止赠送 赠送数量重置
                    storeVoucher.giveNum = 1;
                    vh.tv_count.setText("1");
                }
                getSelectVouchers();
            }
        });

        //商品复选框
        vh.cb_select.setChecked(storeVoucher.isSelect);
        //名称
        vh.tv_name.setText(storeVoucher.goods_name);
        setText(vh.tv_name, storeVoucher.goods_name, storeVoucher.isSelect);
        //价格
        vh.tv_price.setText(CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.shop_price)) + " / " + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.market_price)));
        // The price strings must be numeric: Double.parseDouble throws on null or non-numeric
        // text, which would fail the bind.
        setText(vh.tv_price, CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.shop_price)) + " / " + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.market_price)), storeVoucher.isSelect);
        // Only coupons (3) and stored-value cards (4) show text in tv_other.
        if (storeVoucher.voucher_type == 3 || storeVoucher.voucher_type == 4) {
            //面额
            if (storeVoucher.voucher_type == 3) {
                //优惠券
                vh.tv_other.setText(context.getString(R.string.str_money_Off, "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_minprc)), "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt))));
                // Coupons fill str_money_Off with the threshold from yw_deduct_minprc and the
                // deduction from yw_deduct_amt, both parsed as numbers.
                setText(vh.tv_other, context.getString(R.string.str_money_Off, "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_minprc)), "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt))), storeVoucher.isSelect);
            } else if (storeVoucher.voucher_type == 4) {
                //储值卡
                vh.tv_other.setText(context.getString(R.string.str_denomination) + ": " + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt)));
                setText(vh.tv_other, context.getString(R.string.str_denomination) + ": " + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt)), storeVoucher.isSelect);

            }
        } else {
            // Other types clear the text so a recycled row keeps no coupon or card amount.
            vh.tv_other.setText("");
        }

        //赠送数量
        vh.tv_count.setText("" + storeVoucher.giveNum);
        setText(vh.tv_count, "" + storeVoucher.giveNum, storeVoucher.isSelect);

        //库存
        if (storeVoucher.isstockcount == 0) {
            // isstockcount 0 shows the not-open label; any other value shows kucun.
            vh.tv_isstockcount.setText(context.getString(R.string.str_not_open));
            setText(vh.tv_isstockcount, context.getString(R.string.str_not_open), storeVoucher.isSelect);
        } else {
            vh.tv_isstockcount.setText("" + storeVoucher.kucun);
            setText(vh.tv_isstockcount, "" + storeVoucher.kucun, storeVoucher.isSelect);
        }

        //减法
        vh.re_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts change only on a selected row; taps on unselected rows do nothing.
                if (!storeVoucher.isSelect) {
                    return;
                }
                // The count never drops below 1: 1 stays 1 while 3 becomes 2.
                if (storeVoucher.giveNum > 1) {
                    storeVoucher.giveNum -= 1;
                }
                // Only the bean and the label change here; alGoodsIdArr keeps the count from the
                // last selection change until getSelectVouchers runs again.
                vh.tv_count.setText("" + storeVoucher.giveNum);
                setText(vh.tv_count, "" + storeVoucher.giveNum, storeVoucher.isSelect);
            }
        });

        //加法
        vh.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!storeVoucher.isSelect) {
                    return;
                }
                //加法
                if (storeVoucher.isstockcount == 1) {
                    if (storeVoucher.giveNum + 1 <= storeVoucher.kucun) {
                        storeVoucher.giveNum += 1;
                    }
                } else {
                    storeVoucher.giveNum += 1;
                }
                vh.tv_count.setText("" + storeVoucher.giveNum);
                setText(vh.tv_count, "" + storeVoucher.giveNum, storeVoucher.isSelect);

            }
        });

    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return this.items.size();
    }



    private void setText(TextView view, String str, boolean isSelect) {
    }


    /**
     * Runs after each selection change: it scans all items in list order, adds an entry for every
     * bean with isSelect set, and passes the number of entries to dialog.showHideGive.
     */
    public void getSelectVouchers() {

        //添加赠送的数据 id和数量
        alGoodsIdArr.clear();
        for (StoreVoucher storeVoucher : this.items) {
            if (storeVoucher.isSelect) {
                alGoodsIdArr.add(storeVoucher.goods_id + "--" + storeVoucher.giveNum);
            }
        }
        dialog.showHideGive(alGoodsIdArr.size());
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see isSelect and giveNum as
     * edited in the rows.
     */
    public ArrayList<StoreVoucher> getItems(){
        return items;
    }

    /**
     * One layout serves both title and voucher rows; binding toggles which part is visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_voucher_type;
        public LinearLayout ll_left;
        public LinearLayout ll_type;
        public LinearLayout ll_voucher;
        public CheckBox cb_select;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_other;
        public TextView tv_isstockcount;
        public RelativeLayout re_sub;
        public TextView tv_count;
        public ImageView iv_add;
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_voucher_type = (TextView) itemView.findViewById(R.id.tv_voucher_type);
            ll_left = (LinearLayout) itemView.findViewById(R.id.ll_left);
            ll_type = (LinearLayout) itemView.findViewById(R.id.ll_type);
            ll_voucher = (LinearLayout) itemView.findViewById(R.id.ll_voucher);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_select);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_other = (TextView) itemView.findViewById(R.id.tv_other);
            tv_isstockcount = (TextView) itemView.findViewById(R.id.tv_isstockcount);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_select);
            re_sub = (RelativeLayout) itemView.findViewById(R.id.re_sub);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            iv_add = (ImageView) itemView.findViewById(R.id.iv_add);
        }


    }


}
