/*
 * Shows one card per takeout table, and each card holds its own nested list of orders. updateData
 * replaces the table list and, on every call, hands each table's pos_is_follow_list to the
 * activity. Binding copies list1, list2 or list3 into the table's b_list according to listType,
 * and showData then feeds b_list to the card's TakeoutOrderAdapter and switches between the list,
 * a progress icon and an empty prompt. For pay_type 1 the card shows three tabs with counts.
 * Tapping a tab writes the choice back into the TableBean, so later rebinds keep it. On pads each
 * card is a fixed-width column whose inner list scrolls; on phones cards stack at full width and
 * the inner list does not scroll.
 */
package com.jalridor.pos.dine.adapter;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.TakeoutFragment;

import java.util.ArrayList;

public class TakeoutTableAdapter extends RecyclerView.Adapter<TakeoutTableAdapter.MyViewHolder>{
    /**
     * Used to inflate rows, read resources, receive follow lists and build each nested order
     * adapter.
     */
    private DineActivity context;
    private TakeoutFragment takeoutFragment;
    /**
     * Owned by the adapter: updateData copies the caller's elements into it rather than keeping
     * the caller's list.
     */
    private ArrayList<TableBean> items;

    /**
     * Despite its name, this holds the color_A6A6A6 resource; it colours the text of the two tabs
     * that are not selected.
     */
    private int color_3F3F3F;
    /**
     * Text colour of the selected tab.
     */
    private int color_FFFFFF;

    public TakeoutTableAdapter(DineActivity context, TakeoutFragment takeoutFragment){
        this.context = context;
        this.takeoutFragment = takeoutFragment;
        items = new ArrayList<>();
        Resources resources = context.getResources();
        color_3F3F3F = resources.getColor(R.color.color_A6A6A6);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
    }

    /**
     * A null argument leaves the adapter empty. Otherwise every table with a non-null
     * pos_is_follow_list passes that list to addFollow before the rows are copied, and this
     * repeats on each call, even with the same data.
     */
    public void updateData(ArrayList<TableBean> items){
        this.items.clear();
        if(items != null) {
            for (TableBean tableBean : items) {
                if (tableBean.pos_is_follow_list != null){
                    context.addFollow(tableBean.pos_is_follow_list);
                }
            }
            this.items.addAll(items);
        }
        // A full refresh, because the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_takeout_table_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, int position){
        final TableBean tableBean = items.get(position);
        vh.tv_table_name.setText(tableBean.table_name);

        // b_list is pointed at list1, list2 or list3 again on every bind, so listType decides what
        // is shown. Any value other than 2 or 3, including 0, falls back to list1.
        if(tableBean.listType == 3) {
            tableBean.b_list = tableBean.list3;
        }else if (tableBean.listType == 2) {
            tableBean.b_list = tableBean.list2;
        } else {
            tableBean.b_list = tableBean.list1;
        }
        // Must run after b_list is set, because showData reads b_list.
        showData(vh, tableBean);

        //最后一个列表不显示分隔线
        if(position == items.size() - 1){
            vh.view_line.setVisibility(View.GONE);
        } else{
            // Reset explicitly: a recycled holder may still have the line hidden from when it
            // showed the last row.
            vh.view_line.setVisibility(View.VISIBLE);
        }

        // Set again on every bind so that the click uses the table now bound, not the one this
        // holder showed before.
        vh.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeoutFragment.addTakeoutOrder(tableBean);
            }
        });

        // pay_type 1 shows the three tabs with a count on each. Any other pay type shows a single
        // all_count badge, which is hidden when the count is 0 or less.
        if (tableBean.pay_type == 1) {
            vh.tv_unsettled_count.setVisibility(View.GONE);
            vh.ll_order_classification.setVisibility(View.VISIBLE);
            setCount(vh.tv_unpaid_count, tableBean.list1);
            setCount(vh.tv_paid_count, tableBean.list2);
            setCount(vh.tv_processed_count, tableBean.list3);
            setSelectOption(vh, tableBean.listType);
        }else {
            if(tableBean.all_count > 0){
                vh.tv_unsettled_count.setVisibility(View.VISIBLE);
                // Concatenating with "" passes a String; setText(int) would treat the number as a
                // string resource id.
                vh.tv_unsettled_count.setText("" + tableBean.all_count);
            } else{
                vh.tv_unsettled_count.setVisibility(View.GONE);
            }
            vh.ll_order_classification.setVisibility(View.GONE);
        }

        // Each tab click stores listType and b_list on the bean, so onBindViewHolder restores the
        // same tab later. Only this holder is refreshed; the adapter is not notified.
        vh.tv_unpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                tableBean.b_list = tableBean.list1;
                tableBean.listType = 1;
                setSelectOption(vh, tableBean.listType);
                showData(vh, tableBean);
            }
        });

        vh.tv_paid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                tableBean.b_list = tableBean.list2;
                tableBean.listType = 2;
                setSelectOption(vh, tableBean.listType);
                showData(vh, tableBean);
            }
        });

        vh.tv_processed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                tableBean.b_list = tableBean.list3;
                tableBean.listType = 3;
                setSelectOption(vh, tableBean.listType);
                showData(vh, tableBean);
            }
        });
    }

    /**
     * A list of 3 shows "3". A null or empty list hides the badge instead of showing 0.
     */
    private void setCount(TextView tv_count, ArrayList<DineRecord> list) {
        if (list != null && list.size() > 0) {
            tv_count.setText(list.size() + "");
            tv_count.setVisibility(View.VISIBLE);
        } else {
            tv_count.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights exactly one tab: 3 selects processed, 2 selects paid, and any other value selects
     * unpaid, the same fallback onBindViewHolder uses. Each branch sets all three backgrounds,
     * colours and typefaces, because a recycled holder keeps the previous styling.
     */
    private void setSelectOption(MyViewHolder vh, int listType) {
        if (listType == 3) {
            vh.ll_unpaid.setBackground(null);
            vh.ll_paid.setBackground(null);
            vh.ll_processed.setBackgroundResource(R.drawable.bg_waimai_select);

            vh.tv_unpaid.setTextColor(color_3F3F3F);
            vh.tv_unpaid.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            vh.tv_paid.setTextColor(color_3F3F3F);
            vh.tv_paid.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            vh.tv_processed.setTextColor(color_FFFFFF);
            vh.tv_processed.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (listType == 2) {
            vh.ll_unpaid.setBackground(null);
            vh.ll_paid.setBackgroundResource(R.drawable.bg_waimai_select);
            vh.ll_processed.setBackground(null);

            vh.tv_unpaid.setTextColor(color_3F3F3F);
            vh.tv_unpaid.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            vh.tv_paid.setTextColor(color_FFFFFF);
            vh.tv_paid.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            vh.tv_processed.setTextColor(color_3F3F3F);
            vh.tv_processed.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            vh.ll_unpaid.setBackgroundResource(R.drawable.bg_waimai_select);
            vh.ll_paid.setBackground(null);
            vh.ll_processed.setBackground(null);

            vh.tv_unpaid.setTextColor(color_FFFFFF);
            vh.tv_unpaid.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            vh.tv_paid.setTextColor(color_3F3F3F);
            vh.tv_paid.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            vh.tv_processed.setTextColor(color_3F3F3F);
            vh.tv_processed.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * The nested adapter always receives b_list, even when it is null or empty. A non-empty list
     * hides both the progress icon and the prompt. An empty or null list shows the progress icon
     * while isAsking is true, and the prompt otherwise.
     */
    private void showData(MyViewHolder vh, TableBean tableBean) {
        vh.orderAdapter.updateData(tableBean, tableBean.b_list);
        if (tableBean.b_list != null && tableBean.b_list.size() > 0) {
            vh.iv_progress.setVisibility(View.GONE);
            vh.tv_prompt.setVisibility(View.GONE);
        } else {
            if (tableBean.isAsking) {
                vh.iv_progress.setVisibility(View.VISIBLE);
                vh.tv_prompt.setVisibility(View.GONE);
            } else {
                vh.iv_progress.setVisibility(View.GONE);
                vh.tv_prompt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount(){
        // Returns 0 rather than failing if items is null.
        return items == null ? 0 : items.size();
    }

    /**
     * Not static, because it needs the outer context and takeoutFragment to build the nested
     * adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public TextView tv_table_name;
        public ImageView iv_add;
        public LinearLayout ll_order_classification;
        public LinearLayout ll_unpaid;
        public LinearLayout ll_paid;
        public LinearLayout ll_processed;
        public TextView tv_unpaid;
        public TextView tv_paid;
        public TextView tv_processed;
        public TextView tv_unpaid_count;
        public TextView tv_paid_count;
        public TextView tv_processed_count;
        public ImageView iv_progress;
        public TextView tv_prompt;
        public RecyclerView recyclerView;
        /**
         * One per holder and reused across binds; showData refills it each time.
         */
        public TakeoutOrderAdapter orderAdapter;

        private View view_line_vertical;
        private View view_line_horizontal;

        public TextView tv_unsettled_count;
        public View view_line;

        public MyViewHolder( View view ){
            super(view);
            this.view = view;
            tv_table_name = (TextView)view.findViewById(R.id.tv_table_name);
            iv_add = (ImageView)view.findViewById(R.id.iv_add);
            ll_order_classification = (LinearLayout) view.findViewById(R.id.ll_order_classification);
            ll_unpaid = (LinearLayout) view.findViewById(R.id.ll_unpaid);
            ll_paid = (LinearLayout) view.findViewById(R.id.ll_paid);
            ll_processed = (LinearLayout) view.findViewById(R.id.ll_processed);
            tv_unpaid = (TextView) view.findViewById(R.id.tv_unpaid);
            tv_paid = (TextView) view.findViewById(R.id.tv_paid);
            tv_processed = (TextView) view.findViewById(R.id.tv_processed);
            tv_unpaid_count = (TextView) view.findViewById(R.id.tv_unpaid_count);
            tv_paid_count = (TextView) view.findViewById(R.id.tv_paid_count);
            tv_processed_count = (TextView) view.findViewById(R.id.tv_processed_count);
            iv_progress = (ImageView)view.findViewById(R.id.iv_progress);
            tv_prompt = (TextView)view.findViewById(R.id.tv_prompt);
            recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

            view_line_vertical = view.findViewById(R.id.view_line_vertical);
            view_line_horizontal = view.findViewById(R.id.view_line_horizontal);
            // Both divider lines start hidden. onBindViewHolder later toggles only the one chosen
            // below as view_line: horizontal on pads, vertical on phones.
            view_line_vertical.setVisibility(View.GONE);
            view_line_horizontal.setVisibility(View.GONE);

            tv_unsettled_count = (TextView)view.findViewById(R.id.tv_unsettled_count);
            if(CommonFileds.isPad){
                view_line = view_line_horizontal;
                // Uses the longer screen side, whatever the orientation. For 1920x1080: 1920 * 13
                // / 48 = 520 pixels. Multiplying first keeps the integer division to a single
                // truncation.
                int width = Math.max(CommonFileds.screenHeight, CommonFileds.screenWidth) * 13 / 48;
                // Replaces the params produced by inflate, so the card's size comes from this
                // code, not from the item layout's root.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                CommonUtils.setUpOverScroll(recyclerView);
            } else{
                view_line = view_line_vertical;
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
            }

            // The inner list scrolls vertically only on pads. On phones it returns false, so
            // vertical scrolling goes to the outer list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false){
                @Override
                public boolean canScrollVertically(){
                    return CommonFileds.isPad;
                }
            };

            orderAdapter = new TakeoutOrderAdapter(context, takeoutFragment);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(orderAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
