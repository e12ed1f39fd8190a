/*
 * Shows each table of the current category as a tile whose colours and texts reflect its state,
 * and lets the user turn a per-table wait-call flag on or off. A tile's look comes from three
 * fields of TableBean, checked in this order: isactive, table_flag_count and start_time_flag.
 * showOverTime can then turn the top of an occupied tile red. A tap on the switch flips waitCall
 * on the bean, passes the bean to SetWaitCallActivity.operWaitCallLocalTable and redraws the list.
 * Full binds and "KEY_DESC" payload binds both end in handleBind.
 */
package com.jalridor.pos.dine.adapter;

import android.os.Bundle;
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
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.manage.SetWaitCallActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：桌台列表
 */
public class SetWaitCallTableAdapter extends RecyclerView.Adapter<SetWaitCallTableAdapter.TableViewHolder> {
    /**
     * The list object passed in is kept and later cleared and refilled by updateData, so the
     * caller's list changes with it; setDatas replaces the reference instead.
     */
    private List<TableBean> tableBeans;
    public SetWaitCallActivity context;
    /**
     * View type for an active table with exactly one order; every other table gets
     * TABLE_FLAG_COUNT_OTHER.
     */
    private final int TABLE_FLAG_COUNT_1 = 1;
    private final int TABLE_FLAG_COUNT_OTHER = 2;
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams itemParamsLL;

    /**
     * Tile sizes are fixed once here and applied to every holder: on a pad the tile is itemW wide
     * and itemW minus the dp2px(10) value high, otherwise itemW minus dp2px(25). For example, with
     * itemW 200 and dp2px(10) returning 20, a pad tile is 200 by 180.
     */
    public SetWaitCallTableAdapter(SetWaitCallActivity context, List<TableBean> tableBeans, int itemW, int halfspacing) {
        this.context = context;
        this.tableBeans = tableBeans;

        int dp10 = CommonUtils.dp2px(context, 10);
        int dp25 = CommonUtils.dp2px(context, 25);

        if (CommonFileds.isPad) {
            itemParamsLL = new LinearLayout.LayoutParams(itemW, CommonUtils.dp2px(context, 50));
            itemParams = new LinearLayout.LayoutParams(itemW, itemW - dp10);
        } else {
            itemParamsLL = new LinearLayout.LayoutParams(itemW, CommonUtils.dp2px(context, 60));
            itemParams = new LinearLayout.LayoutParams(itemW, itemW - dp25);
        }
    }

    /**
     * A null argument empties the list instead of failing; the whole list is redrawn.
     */
    public void updateData(List<TableBean> newTableBeans) {
        if (newTableBeans == null) {
            newTableBeans = new ArrayList<>();
        }
        this.tableBeans.clear();
        this.tableBeans.addAll(newTableBeans);
        this.notifyDataSetChanged();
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
        // 创建View
        View view = LayoutInflater.from(context).inflate(R.layout.layout_set_waitcall_table_item, parent, false);
        //封装到ViewHolder
        TableViewHolder viewHolder = new TableViewHolder(view, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, final int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            final TableBean tableBean = tableBeans.get(position);
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "KEY_DESC":
                        handleBind(holder, tableBean, position);
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(TableViewHolder vh, int position) {
        final TableBean tableBean = tableBeans.get(position);
        handleBind(vh, tableBean, position);
    }

    /**
     * Holders are recycled, so every view state that a branch below may hide or change is first
     * reset to visible and empty.
     */
    private void handleBind(TableViewHolder vh, final TableBean tableBean, int position) {
        int all_people = tableBean.all_people;
        vh.tv_value1.setVisibility(View.VISIBLE);
        vh.tv_cut.setVisibility(View.VISIBLE);
        vh.tv_bottom_value2.setVisibility(View.VISIBLE);
        vh.tv_bottom_content2.setText("");
        if (tableBean.isactive == 1) {// 可用
            // No orders on an active table: only the name and the free texts stay, on green.
            if (tableBean.table_flag_count == 0) {
                vh.tv_value1.setVisibility(View.GONE);
                vh.tv_cut.setVisibility(View.GONE);
                vh.tv_bottom_value2.setVisibility(View.GONE);
                vh.ll.setBackgroundResource(R.drawable.bg_2cd015_top);
                vh.ll_content1.setBackgroundResource(R.color.color_2CD015);
                vh.tv_content1.setText(context.str_available);
                vh.tv_bottom_content2.setText(context.str_free);
            } else if (tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {// 点餐桌台
                vh.ll.setBackgroundResource(R.drawable.bg_ff9501_top);
                vh.ll_content1.setBackgroundResource(R.color.color_FF9501);
                if (all_people == 0) {
                    vh.tv_content1.setText(context.str_ordered_number);
                } else {
                    vh.tv_content1.setText(all_people + context.str_ren + "/" + context.str_ordered_number);
                }
                vh.tv_value1.setText("" + tableBean.all_goods_qty);

                showOverTime(vh, tableBean);
            } else if (tableBean.table_flag_count > TABLE_FLAG_COUNT_1) {// 拼台
                vh.ll.setBackgroundResource(R.drawable.bg_ff6600_top);
                vh.ll_content1.setBackgroundResource(R.color.color_FF6600);
                if (all_people == 0) {
                    vh.tv_content1.setText(context.str_share_bill_count);
                } else {
                    vh.tv_content1.setText(all_people + context.str_ren + "/" + context.str_share_bill_count);
                }
                vh.tv_value1.setText("" + tableBean.table_flag_count);

                showOverTime(vh, tableBean);
            }
            // This runs after the count branches, so start_time_flag 0 replaces any ordered or
            // shared look, including the red overtime colour, with the green available one.
            if (tableBean.start_time_flag == 0) {
                vh.tv_value1.setVisibility(View.GONE);
                vh.tv_cut.setVisibility(View.GONE);
                vh.tv_bottom_value2.setVisibility(View.GONE);
                vh.ll.setBackgroundResource(R.drawable.bg_2cd015_top);
                vh.ll_content1.setBackgroundResource(R.color.color_2CD015);
                vh.tv_content1.setText(context.str_available);
                vh.tv_bottom_content2.setText(context.str_free);
            }
        } else {// 不可用
            vh.tv_value1.setVisibility(View.GONE);
            vh.tv_cut.setVisibility(View.GONE);
            vh.tv_bottom_value2.setVisibility(View.GONE);
            vh.ll.setBackgroundResource(R.drawable.bg_6d7278_top);
            vh.ll_content1.setBackgroundResource(R.color.color_6D7278);
            vh.tv_content1.setText(context.str_unavailable);
            vh.tv_bottom_content2.setText(context.str_repairing);
        }

        if (tableBean.waitCall) {
            vh.switch_waitcall.setImageResource(R.drawable.icon_selected);
        } else {
            vh.switch_waitcall.setImageResource(R.drawable.icon_unselected);
        }
        // The bean travels on the view's tag so that the one shared clickListener knows which
        // table was tapped.
        vh.switch_waitcall.setTag(tableBean);
        vh.switch_waitcall.setOnClickListener(clickListener);

        vh.tv_title1.setText(tableBean.table_name);
        // If getTime2 throws, the exception is only printed and tv_bottom_value2 keeps the text it
        // had from its last bind.
        try {
            String time = CommonUtils.getTime2(context, tableBean.first_meal_time);
            vh.tv_bottom_value2.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tableBean.start_time_flag == 0) {
            vh.ll_main.setBackgroundResource(R.drawable.bg_frame_ff9501);
        } else {
            vh.ll_main.setBackground(null);
        }
    }

    /**
     * The red colour is set only when a limit above zero and a limit date both exist and
     * getTimeDifference returns a positive number; in any other case the colours chosen by
     * handleBind stay.
     */
    private void showOverTime(TableViewHolder vh, TableBean tableBean) {
        if (tableBean.table_time_limit > 0 && tableBean.table_time_limit_date != null) {
            int i = CommonUtils.getTimeDifference(tableBean.table_time_limit_date);
            if (i > 0) {
                vh.ll.setBackgroundResource(R.drawable.bg_e02020_top);
                vh.ll_content1.setBackgroundResource(R.color.color_E02020);
            }
        }
    }

    @Override
    public int getItemCount() {
        return tableBeans == null ? 0 : tableBeans.size();
    }

    public void setDatas(List<TableBean> mDatas) {
        this.tableBeans = mDatas;
        this.notifyDataSetChanged();
    }

    /**
     * One listener is shared by all tiles. It changes the bean in place before telling the
     * activity, then redraws every item so the switch icon follows the new flag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TableBean tableBean = (TableBean) v.getTag();
            tableBean.waitCall = !tableBean.waitCall;
            context.operWaitCallLocalTable(tableBean);
            notifyDataSetChanged();
        }
    };

    public class TableViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public int viewType;

        public LinearLayout ll_main;
        public LinearLayout ll;
        public LinearLayout ll_title;
        public TextView tv_title1;
        public TextView tv_title2;

        public LinearLayout ll_content1;
        public TextView tv_content1;
        public TextView tv_cut;
        public TextView tv_value1;

        public TextView tv_bottom_content1;
        public TextView tv_bottom_value1;
        public TextView tv_bottom_content2;
        public TextView tv_bottom_value2;

        public ImageView switch_waitcall;

        public TableViewHolder(View view, int viewType) {
            super(view);
            this.view = view;
            this.viewType = viewType;
            ll_main = view.findViewById(R.id.ll_main);
            ll = view.findViewById(R.id.ll);
            ll_title = view.findViewById(R.id.ll_title);
            tv_title1 = view.findViewById(R.id.tv_title1);
            tv_title2 = view.findViewById(R.id.tv_title2);

            ll_content1 = view.findViewById(R.id.ll_content1);
            tv_content1 = view.findViewById(R.id.tv_content1);
            tv_cut = view.findViewById(R.id.tv_cut);
            tv_value1 = view.findViewById(R.id.tv_value1);

            tv_bottom_content1 = view.findViewById(R.id.tv_bottom_content1);
            tv_bottom_value1 = view.findViewById(R.id.tv_bottom_value1);
            tv_bottom_content2 = view.findViewById(R.id.tv_bottom_content2);
            tv_bottom_value2 = view.findViewById(R.id.tv_bottom_value2);

            switch_waitcall = view.findViewById(R.id.switch_waitcall);

            // 设置布局
            view.setLayoutParams(itemParams);
        }
    }
}
