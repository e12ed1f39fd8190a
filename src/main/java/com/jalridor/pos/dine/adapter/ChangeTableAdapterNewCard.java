/*
 * Shows the tables as cards for choosing the target of a table change. Card colour follows state:
 * grey when inactive; green when free (flag count 0); orange when ordered once, showing the goods
 * quantity; red when shared, showing the order count. A card whose start_time_flag is 0 is always
 * drawn as free. A blue frame marks the table currently open in the fragment, and an orange frame
 * marks a table with start_time_flag 0. Tapping a card stores it as changeTableActivity.desTable
 * and asks for confirmation, so changeTableActivity must be assigned before any tap.
 */
package com.jalridor.pos.dine.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.ChangeTableActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineFragment;

import java.util.ArrayList;
import java.util.List;

public class ChangeTableAdapterNewCard extends RecyclerView.Adapter<ChangeTableAdapterNewCard.TableViewHolder> {

    private DineActivity context;
    private DineFragment fragment;
    private List<TableBean> tableBeans;
    private LinearLayout.LayoutParams itemParams, itemParamsLL;
    public ChangeTableActivity changeTableActivity;
    /**
     * Used both as a view type and as the table_flag_count value that means a single order.
     */
    private final int TABLE_FLAG_COUNT_1 = 1;
    private final int TABLE_FLAG_COUNT_OTHER = 2;

    /**
     * itemParams and itemParamsLL are built once here and shared by every holder. On a pad the
     * title strip is 50dp and the card 150dp; otherwise they are 60dp and 160dp. The margin goes
     * on all four sides, so two neighbouring cards sit 2*spacing apart, e.g. 16px apart when
     * spacing is 8.
     */
    public ChangeTableAdapterNewCard(DineActivity context, DineFragment fragment, List<TableBean> tableBeans, int itemWidth, int spacing) {
        this.context = context;
        this.fragment = fragment;
        this.tableBeans = tableBeans;

        if (CommonFileds.isPad) {
            itemParamsLL = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dp2px(context, 50));//底部标题高度
            itemParams = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dp2px(context, 150));
        } else {
            itemParamsLL = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dp2px(context, 60));
            itemParams = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dp2px(context, 160));
        }

        itemParams.setMargins(spacing, spacing, spacing, spacing);
    }

    /**
     * Copies into the current list rather than replacing it. A null argument clears the cards.
     */
    public void updateData(List<TableBean> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        tableBeans.clear();
        tableBeans.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        TableBean tableBean = tableBeans.get(position);

        if (tableBean.isactive == 1 && tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {
            return TABLE_FLAG_COUNT_1;
        } else {
            return TABLE_FLAG_COUNT_OTHER;
        }
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_change_table_item_new_big_card, parent, false);
        TableViewHolder viewHolder = new TableViewHolder(view, viewType);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            TableBean tableBean = tableBeans.get(position);

            for (String key : bundle.keySet()) {

                switch (key) {
                    case "KEY_DESC":
                        handleBind(holder, tableBean);
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(TableViewHolder vh, int position) {
        TableBean tableBean = tableBeans.get(position);
        handleBind(vh, tableBean);
    }

    private int clickNum;
    private Handler handler = new Handler();

    /**
     * Recycled holders keep the visibility and text from earlier rows, so the three value views
     * are made visible again and the bottom text is cleared before any state branch runs.
     */
    private void handleBind(TableViewHolder vh, final TableBean tableBean) {
        String table_used;

        int all_people = tableBean.all_people;

        vh.tv_value1.setVisibility(View.VISIBLE);
        vh.tv_cut.setVisibility(View.VISIBLE);
        vh.tv_bottom_value2.setVisibility(View.VISIBLE);
        vh.tv_bottom_content2.setText("");

        if (tableBean.isactive == 1) {
            if (tableBean.table_flag_count == 0) {//0开台,空闲中
                vh.tv_value1.setVisibility(View.GONE);
                vh.tv_cut.setVisibility(View.GONE);
                vh.tv_bottom_value2.setVisibility(View.GONE);
                vh.ll.setBackgroundResource(R.drawable.bg_2cd015_top);
                vh.ll_content1.setBackgroundResource(R.color.color_2CD015);

                vh.tv_content1.setText(context.str_available);
                vh.tv_bottom_content2.setText(context.str_free);
            } else if (tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {//1已点餐
                vh.ll.setBackgroundResource(R.drawable.bg_ff9501_top);
                vh.ll_content1.setBackgroundResource(R.color.color_FF9501);
                if (all_people == 0) {
                    // With no head count, only the "ordered" label is shown. With 4 people the
                    // text is "4" + str_ren + "/" + str_ordered_number.
                    table_used = context.str_ordered_number;
                } else {
                    table_used = all_people + context.str_ren + "/" + context.str_ordered_number;

                }
                vh.tv_content1.setText(table_used);
                vh.tv_value1.setText("" + tableBean.all_goods_qty);
            } else if (tableBean.table_flag_count > TABLE_FLAG_COUNT_1) {//2拼单
                vh.ll.setBackgroundResource(R.drawable.bg_e02020_top);
                vh.ll_content1.setBackgroundResource(R.color.color_E02020);
                if (all_people == 0) {
                    table_used = context.str_share_bill_count;
                } else {
                    table_used = all_people + context.str_ren + "/" + context.str_share_bill_count;
                }
                vh.tv_content1.setText(table_used);
                // For a shared bill, the value shows the number of orders instead of the goods
                // quantity.
                vh.tv_value1.setText("" + tableBean.table_flag_count);
            }
            //开台时间为null的情况
            if (tableBean.start_time_flag == 0) {
                // Runs after the branches above and overrides them, so a table with orders still
                // appears free when start_time_flag is 0.
                vh.tv_value1.setVisibility(View.GONE);
                vh.tv_cut.setVisibility(View.GONE);
                vh.tv_bottom_value2.setVisibility(View.GONE);
                vh.ll.setBackgroundResource(R.drawable.bg_2cd015_top);
                vh.ll_content1.setBackgroundResource(R.color.color_2CD015);

                vh.tv_content1.setText(context.str_available);
                vh.tv_bottom_content2.setText(context.str_free);
            }
        } else {//6d7278
            vh.tv_value1.setVisibility(View.GONE);
            vh.tv_cut.setVisibility(View.GONE);
            vh.tv_bottom_value2.setVisibility(View.GONE);
            vh.ll.setBackgroundResource(R.drawable.bg_6d7278_top);
            vh.ll_content1.setBackgroundResource(R.color.color_6D7278);

            vh.tv_content1.setText(context.str_unavailable);
            vh.tv_bottom_content2.setText(context.str_repairing);
        }

        // The table name is always set, whatever the state.
        vh.tv_title1.setText(tableBean.table_name);

        try {
            // If formatting throws, the bottom value keeps whatever text it already had.
            String time = CommonUtils.getTime2(context, tableBean.first_meal_time);
            vh.tv_bottom_value2.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The current-table frame takes precedence over the start_time_flag frame. When neither
        // applies, the frame is removed so a recycled holder does not keep one.
        if (fragment.currentDineBean.tableBean != null &&
                fragment.currentDineBean.tableBean.table_id == tableBean.table_id) {
            vh.ll_main.setBackgroundResource(R.drawable.bg_frame_4a90e2);
        }else if(tableBean.start_time_flag == 0){
            vh.ll_main.setBackgroundResource(R.drawable.bg_frame_ff9501);
        }else{
            vh.ll_main.setBackground(null);
        }

        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirmation text names the current table and the target as "category -
                // table". The second argument, 1, is passed on to the activity unchanged.
                String table_cate_name = tableBean.category_name + " - " + tableBean.table_name;
                changeTableActivity.desTable = tableBean;
                changeTableActivity.showChangeTableEnsureDialog("确认从【" + changeTableActivity.currentTableStr + "】换到【" + table_cate_name + "】吗?",1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of failing when the list is null.
        return tableBeans == null ? 0 : tableBeans.size();
    }

    /**
     * Replaces the list reference, so later updateData calls clear and refill the list passed in
     * here.
     */
    public void setDatas(List<TableBean> mDatas) {
        this.tableBeans = mDatas;
        notifyDataSetChanged();
    }

    public class TableViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout ll_main;
        public LinearLayout ll, ll_title;
        public TextView tv_title1, tv_title2;


        public LinearLayout ll_content1;
        public TextView tv_content1, tv_value1,
                tv_bottom_content1, tv_bottom_value1,
                tv_bottom_content2, tv_bottom_value2;

        public int viewType;
        public TextView tv_cut;

        public TableViewHolder(View itemView, final int viewType) {
            super(itemView);
            view = itemView;

            this.viewType = viewType;

            ll_main = itemView.findViewById(R.id.ll_main);
            ll = itemView.findViewById(R.id.ll);
            ll_title = itemView.findViewById(R.id.ll_title);
            tv_title1 = itemView.findViewById(R.id.tv_title1);
            tv_title2 = itemView.findViewById(R.id.tv_title2);

            ll_content1 = itemView.findViewById(R.id.ll_content1);
            tv_content1 = itemView.findViewById(R.id.tv_content1);
            tv_cut = itemView.findViewById(R.id.tv_cut);
            tv_value1 = itemView.findViewById(R.id.tv_value1);
            tv_bottom_content1 = itemView.findViewById(R.id.tv_bottom_content1);
            tv_bottom_value1 = itemView.findViewById(R.id.tv_bottom_value1);
            tv_bottom_content2 = itemView.findViewById(R.id.tv_bottom_content2);
            tv_bottom_value2 = itemView.findViewById(R.id.tv_bottom_value2);

            // Applies the shared size and margins computed in the adapter constructor.
            ll.setLayoutParams(itemParamsLL);
            itemView.setLayoutParams(itemParams);
        }
    }
}
