/*
 * Shows a list of StoreVoucher rows in which title rows head each voucher type and ordinary rows
 * carry a count that two buttons raise or lower. Each button press changes the voucher's giveNum
 * in place and then calls getSelectVouchersJifen. That method rebuilds alGoodsIdArr and giveItems
 * from every row with a positive count, totals count times market_price into the activity, and
 * tells the activity's adapterGive its data changed. setGiveItems reorders giveItems by type 1 to
 * 4 with a new title row before each non-empty group, using the four per-type lists as scratch
 * space. Counts live on the shared StoreVoucher objects, and items is the caller's own list.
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
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.DragExchangeJifenActivity;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;

import java.util.ArrayList;

public class StoreVoucherExchangeAdapter extends RecyclerView.Adapter<StoreVoucherExchangeAdapter.ViewHolder> {
    /**
     * Typed as the concrete activity rather than Context because getSelectVouchersJifen reads and
     * writes its jifen, needJifen and adapterGive and calls showHideGive and setNeedJifen.
     */
    private DragExchangeJifenActivity context;
    /**
     * Result of CommonUtils.dp2px for 25dp, computed once and used as the top margin of every
     * title row except the one at position 0.
     */
    private int myDp;
    public ArrayList<StoreVoucher> items;
    /**
     * Rebuilt on each selection pass with one "goods_id--giveNum" string per chosen voucher;
     * goods_id 12 with giveNum 3 gives "12--3". Its size is what showHideGive receives.
     */
    public ArrayList<String> alGoodsIdArr = new ArrayList<>();

    public StoreVoucherDialog dialog;
    /**
     * After getSelectVouchersJifen this holds the counted vouchers regrouped with title rows;
     * after getSelectVouchers it holds the isSelect vouchers, ungrouped.
     */
    public ArrayList<StoreVoucher> giveItems = new ArrayList<>();

    /**
     * Scratch lists for setGiveItems, one per voucher_type 1 to 4; after a pass each non-empty one
     * starts with its title row.
     */
    public ArrayList<StoreVoucher> voucher_1_giveItems = new ArrayList<>();
    public ArrayList<StoreVoucher> voucher_2_giveItems = new ArrayList<>();
    public ArrayList<StoreVoucher> voucher_3_giveItems = new ArrayList<>();
    public ArrayList<StoreVoucher> voucher_4_giveItems = new ArrayList<>();

    public StoreVoucherExchangeAdapter(DragExchangeJifenActivity context, ArrayList<StoreVoucher> items) {
        this.context = context;
        this.items = items;

        myDp = CommonUtils.dp2px(context, 25.0F);
    }

    /**
     * Refills the existing list rather than swapping the reference, so holders of items see the
     * new rows; the argument must be a different list from items, since clear runs before addAll.
     */
    public void updateData(ArrayList<StoreVoucher> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_store_voucher_exchange_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Final so both click listeners can capture it; they change this shared object, not a
        // copy.
        final StoreVoucher storeVoucher = items.get(position);

        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) holder.ll_type.getLayoutParams();
        // Title rows show only the heading and hide the voucher block; a voucher_type outside 1 to
        // 4 leaves the heading empty.
        if (storeVoucher.isTitle) {
            String name = "";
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

            // Position counts title rows, so in [title, A, B] A at 1 gets color_FFF6E7 and B at 2
            // stays white. Every branch sets a color because recycled holders keep the previous
            // one.
            if (position % 2 != 0) {
                holder.view.setBackgroundColor(context.getColor(R.color.color_FFF6E7));
            } else {
                holder.view.setBackgroundColor(context.getColor(R.color.color_FFFFFF));
            }
        }

        holder.cb_select.setChecked(storeVoucher.isSelect);

        holder.tv_name.setText(storeVoucher.goods_name);
        setText(holder.tv_name, storeVoucher.goods_name, storeVoucher.isSelect);
        // market_price is parsed on every bind, title rows included, so it must hold numeric text.
        // A value of zero or less clears the field; "12.5" shows the doubleToString2 result,
        // prefixed by the str_jifen1 label only when CommonFileds.isPad is false.
        if (Double.parseDouble(storeVoucher.market_price) > 0) {
            if (!CommonFileds.isPad) {
                holder.tv_jifen.setText(context.getString(R.string.str_jifen1) + ": " + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.market_price)));
            } else {
                holder.tv_jifen.setText("" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.market_price)));
            }
        } else {
            holder.tv_jifen.setText("");
        }
        // Only coupons (3) show the threshold and deduction, and only shopping cards (4) show a
        // face value. Other types leave tv_other empty.
        if (storeVoucher.voucher_type == 3 || storeVoucher.voucher_type == 4) {
            if (storeVoucher.voucher_type == 3) {
                holder.tv_other.setText(context.getString(R.string.str_money_Off, "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_minprc)), "" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt))));
            } else if (storeVoucher.voucher_type == 4) {
                if (!CommonFileds.isPad) {
                    holder.tv_other.setText(context.getString(R.string.str_denomination) + ": " + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt)));
                } else {
                    holder.tv_other.setText("" + CommonUtils.doubleToString2(Double.parseDouble(storeVoucher.yw_deduct_amt)));
                }
            }
        } else {
            holder.tv_other.setText("");
        }
        // The count is read from the voucher itself, so it survives scrolling and matches what the
        // buttons change.
        holder.tv_count.setText("" + storeVoucher.giveNum);
        setText(holder.tv_count, "" + storeVoucher.giveNum, storeVoucher.isSelect);

        // isstockcount 0 shows the str_not_open text; any other value shows kucun.
        if (storeVoucher.isstockcount == 0) {
            holder.tv_isstockcount.setText(context.getString(R.string.str_not_open));
            setText(holder.tv_isstockcount, context.getString(R.string.str_not_open), storeVoucher.isSelect);
        } else {
            holder.tv_isstockcount.setText("" + storeVoucher.kucun);
            setText(holder.tv_isstockcount, "" + storeVoucher.kucun, storeVoucher.isSelect);
        }

        // A new listener is attached on every bind so a recycled holder acts on the voucher now
        // bound. The count never drops below 0.
        holder.re_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storeVoucher.giveNum > 0) {
                    storeVoucher.giveNum -= 1;
                }
                // The row's text is updated directly instead of notifying the adapter, then totals
                // are recomputed; the returned boolean is not used here.
                holder.tv_count.setText("" + storeVoucher.giveNum);
                getSelectVouchersJifen();
            }
        });

        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With stock counting enabled the count may not exceed the stock
                if (storeVoucher.isstockcount == 1) {
                    // Example: kucun 2 and giveNum 2 leaves the count at 2. Only isstockcount 1
                    // applies the cap; 0 or any other value lets it rise without limit.
                    if (storeVoucher.giveNum + 1 <= storeVoucher.kucun) {
                        storeVoucher.giveNum += 1;
                    }
                } else {
                    storeVoucher.giveNum += 1;
                }
                holder.tv_count.setText("" + storeVoucher.giveNum);
                getSelectVouchersJifen();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setText(TextView tv, String glyph, boolean isSelect) {
    }

    /**
     * Selects by isSelect rather than by count, leaves giveItems ungrouped and needJifen
     * untouched; only showHideGive hears the new count.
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
     * Counts rows with a positive giveNum. Because jifen is an int, each += narrows the sum back
     * to int: giveNum 3 at "2.5" from 0 gives 7, not 7.5.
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
        // needJifen must be written before setNeedJifen runs.
        context.needJifen = jifen;
        // The count passed excludes title rows, since setGiveItems adds them later.
        context.showHideGive(alGoodsIdArr.size());
        context.setNeedJifen();

        // giveItems is regrouped before adapterGive is told its data changed.
        setGiveItems();
        context.adapterGive.notifyDataSetChanged();

        // True when context.jifen covers the total, including when they are equal.
        return (context.jifen - jifen) >= 0;
    }

    // Regroups the given vouchers by type, each group headed by a title row
    public void setGiveItems() {
        voucher_1_giveItems.clear();
        voucher_2_giveItems.clear();
        voucher_3_giveItems.clear();
        voucher_4_giveItems.clear();

        // A voucher_type outside 1 to 4 matches no branch and is dropped from giveItems.
        for (StoreVoucher giveItem : giveItems) {
            if (giveItem.voucher_type == 1) {
                voucher_1_giveItems.add(giveItem);
            } else if (giveItem.voucher_type == 2) {
                voucher_2_giveItems.add(giveItem);
            } else if (giveItem.voucher_type == 3) {
                voucher_3_giveItems.add(giveItem);
            } else if (giveItem.voucher_type == 4) {
                voucher_4_giveItems.add(giveItem);
            }
        }

        // Rebuilt in fixed type order 1, 2, 3, 4 whatever the order in items: [A type 3, B type 1,
        // C type 3] becomes [title 1, B, title 3, A, C].
        giveItems.clear();

        if (voucher_1_giveItems.size() > 0) {
            // Title rows are new objects made on each call, never taken from items, and set only
            // goods_name, voucher_type and isTitle.
            StoreVoucher nov = new StoreVoucher();
            nov.goods_name = context.getString(R.string.str_printing);
            nov.voucher_type = 1;
            nov.isTitle = true;
            voucher_1_giveItems.add(0, nov);
            giveItems.addAll(voucher_1_giveItems);
        }
        if (voucher_2_giveItems.size() > 0) {
            StoreVoucher nov = new StoreVoucher();
            nov.goods_name = context.getString(R.string.str_tickets);
            nov.voucher_type = 2;
            nov.isTitle = true;
            voucher_2_giveItems.add(0, nov);
            giveItems.addAll(voucher_2_giveItems);
        }
        if (voucher_3_giveItems.size() > 0) {
            StoreVoucher nov = new StoreVoucher();
            nov.goods_name = context.getString(R.string.str_coupon);
            nov.voucher_type = 3;
            nov.isTitle = true;
            voucher_3_giveItems.add(0, nov);
            giveItems.addAll(voucher_3_giveItems);
        }
        if (voucher_4_giveItems.size() > 0) {
            StoreVoucher nov = new StoreVoucher();
            nov.goods_name = context.getString(R.string.str_shopping_card);
            nov.voucher_type = 4;
            nov.isTitle = true;
            voucher_4_giveItems.add(0, nov);
            giveItems.addAll(voucher_4_giveItems);
        }
    }

    /**
     * Finds each child view once per inflated row so binding does not search the view tree each
     * time.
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
     * Returns the live list the adapter renders, not a copy; changes made through it show only
     * after a notify call.
     */
    public ArrayList<StoreVoucher> getItems() {
        return items;
    }
}
