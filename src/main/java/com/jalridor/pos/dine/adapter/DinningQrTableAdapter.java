/*
 * Shows the tables of one category as a grid of cells, coloring each cell by its state and drawing
 * a checkbox from each table's dinningQr flag. The constructor fixes one cell size for all cells,
 * shorter on phones than on pads, and each holder applies it when created. handleBind draws the
 * whole cell for both full and payload binds: it first restores views a previous table may have
 * changed, then picks the unavailable, available, single-order or multi-order look, which the
 * over-time and start_time_flag checks can override. Tapping a checkbox hands that cell's table to
 * DinningQrActivity.handleSwitch.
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
import com.jalridor.pos.dine.DinningQrActivity;
import com.jalridor.pos.dine.dinebean.TableBean;

import java.util.ArrayList;
import java.util.List;

public class DinningQrTableAdapter extends RecyclerView.Adapter<DinningQrTableAdapter.TableViewHolder> {

    public DinningQrActivity context;
    private List<TableBean> tableBeans;
    /**
     * Shared by all cells; each holder sets it on its root view, so it must be built before the
     * first holder is created, as the constructor does.
     */
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams itemParamsLL;

    private final int TABLE_FLAG_COUNT_1 = 1; //餐桌flag count 为1，单中显示
    private final int TABLE_FLAG_COUNT_OTHER = 2; //餐桌flag count 为多或者是空 ，并中显示

    public class TableViewHolder extends RecyclerView.ViewHolder {

        public View view;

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

        public int viewType;

        public ImageView switch_waitcall;

        public TableViewHolder(View view, int viewType) {
            super(view);
            this.view = view;

            this.viewType = viewType;

            ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
            ll = (LinearLayout) view.findViewById(R.id.ll);
            ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
            tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
            tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
            ll_content1 = (LinearLayout) view.findViewById(R.id.ll_content1);
            tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
            tv_cut = (TextView) view.findViewById(R.id.tv_cut);
            tv_value1 = (TextView) view.findViewById(R.id.tv_value1);
            tv_bottom_content1 = (TextView) view.findViewById(R.id.tv_bottom_content1);
            tv_bottom_value1 = (TextView) view.findViewById(R.id.tv_bottom_value1);
            tv_bottom_content2 = (TextView) view.findViewById(R.id.tv_bottom_content2);
            tv_bottom_value2 = (TextView) view.findViewById(R.id.tv_bottom_value2);

            switch_waitcall = (ImageView) view.findViewById(R.id.switch_waitcall);

            view.setLayoutParams(itemParams);
        }
    }

    public DinningQrTableAdapter(DinningQrActivity context, List<TableBean> tableBeans, int itemSize, int halfspacing) {
        this.context = context;
        this.tableBeans = tableBeans;

        // Cell height is itemSize less a margin, 10 dp on pads and 25 dp on phones; if 10 dp
        // converts to 20 px, a 200 px pad cell is 200 by 180 px.
        int dp10 = CommonUtils.dp2px(context, 10);
        int dp25 = CommonUtils.dp2px(context, 25);

        if (CommonFileds.isPad) {
            itemParamsLL = new LinearLayout.LayoutParams(itemSize, CommonUtils.dp2px(context, 50));
            itemParams = new LinearLayout.LayoutParams(itemSize, itemSize - dp10);
        } else {
            itemParamsLL = new LinearLayout.LayoutParams(itemSize, CommonUtils.dp2px(context, 60));
            itemParams = new LinearLayout.LayoutParams(itemSize, itemSize - dp25);
        }
    }

    /**
     * Copies into the list already held, so that list must not be null; null input clears all
     * cells.
     */
    public void updateData(List<TableBean> tableBeans) {
        if (tableBeans == null) {
            tableBeans = new ArrayList<>();
        }
        this.tableBeans.clear();
        this.tableBeans.addAll(tableBeans);
        notifyDataSetChanged();
    }


    /**
     * Only an active table with exactly one flag counts as type 1; every other table, inactive
     * ones included, is type 2. Both types inflate the same layout.
     */
    public int getItemViewType(int position) {
        TableBean tableBean = tableBeans.get(position);
        if (tableBean.isactive == 1 && tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {
            return TABLE_FLAG_COUNT_1;
        } else {
            return TABLE_FLAG_COUNT_OTHER;
        }
    }

    // 判断是否超过用餐时间
    private void showOverTime(TableViewHolder vh, TableBean tableBean) {
        // Runs only when a time limit is set and its date is known. It is called after the branch
        // has set its own backgrounds, so a positive time difference replaces them with the
        // over-time backgrounds; it never resets them itself.
        if (tableBean.table_time_limit > 0 && tableBean.table_time_limit_date != null) {
            long timeDifference = CommonUtils.getTimeDifference(tableBean.table_time_limit_date);
            if (timeDifference > 0) {
                vh.ll.setBackgroundResource(R.drawable.bg_e02020_top);
                vh.ll_content1.setBackgroundResource(R.color.color_E02020);
            }
        }
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dinningqr_table_item, viewGroup, false);
        return new TableViewHolder(view, type);
    }

    @Override
    public void onBindViewHolder(TableViewHolder viewHolder, int position, List<Object> payloads) {
        // Without payloads the full bind runs; otherwise only the first payload is read, as a
        // Bundle, and a KEY_DESC key rebinds the whole cell while any other key changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else {
            Bundle diff = (Bundle) payloads.get(0);
            final TableBean tableBean = tableBeans.get(position);

            for (String key : diff.keySet()) {
                switch (key) {
                    case "KEY_DESC":
                        handleBind(viewHolder, tableBean, position);
                        break;
                    default:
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

    private void handleBind(TableViewHolder vh, final TableBean tableBean, int position) {
        int all_people = tableBean.all_people;
        // Holders are recycled, so the views that some branches hide or blank are restored here
        // before the state is chosen.
        vh.tv_value1.setVisibility(View.VISIBLE);
        vh.tv_cut.setVisibility(View.VISIBLE);
        vh.tv_bottom_value2.setVisibility(View.VISIBLE);
        vh.tv_bottom_content2.setText("");

        if (tableBean.isactive == 1) {
            // A flag count of 0 gives the available look: the count, separator and meal time are
            // hidden.
            if (tableBean.table_flag_count == 0) {
                // 可用
                vh.tv_value1.setVisibility(View.GONE);
                vh.tv_cut.setVisibility(View.GONE);
                vh.tv_bottom_value2.setVisibility(View.GONE);

                vh.ll.setBackgroundResource(R.drawable.bg_2cd015_top);
                vh.ll_content1.setBackgroundResource(R.color.color_2CD015);

                vh.tv_content1.setText(context.str_available);
                vh.tv_bottom_content2.setText(context.str_free);

            } else if (tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {
                //已点餐-单
                vh.ll.setBackgroundResource(R.drawable.bg_ff9501_top);
                vh.ll_content1.setBackgroundResource(R.color.color_FF9501);

                if (all_people == 0) {
                    vh.tv_content1.setText(context.str_ordered_number);
                } else {
                    // With people set, the label joins them, e.g. 4 people gives "4" + str_ren +
                    // "/" + str_ordered_number; value1 then shows the table's goods quantity.
                    vh.tv_content1.setText(all_people + context.str_ren + "/" + context.str_ordered_number);
                }
                vh.tv_value1.setText("" + tableBean.all_goods_qty);

                showOverTime(vh, tableBean);

            } else if (tableBean.table_flag_count > TABLE_FLAG_COUNT_1) {
                //已点餐-多
                vh.ll.setBackgroundResource(R.drawable.bg_ff6600_top);
                vh.ll_content1.setBackgroundResource(R.color.color_FF6600);

                if (all_people == 0) {
                    vh.tv_content1.setText(context.str_share_bill_count);
                } else {
                    vh.tv_content1.setText(all_people + context.str_ren + "/" + context.str_share_bill_count);
                }
                // For more than one flag, value1 shows the flag count itself, e.g. 3.
                vh.tv_value1.setText("" + tableBean.table_flag_count);

                showOverTime(vh, tableBean);
            }

            // A start_time_flag of 0 replaces any order look chosen above, over-time included,
            // with the available look.
            if (tableBean.start_time_flag == 0) {
                // 可用
                vh.tv_value1.setVisibility(View.GONE);
                vh.tv_cut.setVisibility(View.GONE);
                vh.tv_bottom_value2.setVisibility(View.GONE);

                vh.ll.setBackgroundResource(R.drawable.bg_2cd015_top);
                vh.ll_content1.setBackgroundResource(R.color.color_2CD015);

                vh.tv_content1.setText(context.str_available);
                vh.tv_bottom_content2.setText(context.str_free);
            }
        } else {
            // 不可用
            vh.tv_value1.setVisibility(View.GONE);
            vh.tv_cut.setVisibility(View.GONE);
            vh.tv_bottom_value2.setVisibility(View.GONE);

            vh.ll.setBackgroundResource(R.drawable.bg_6d7278_top);
            vh.ll_content1.setBackgroundResource(R.color.color_6D7278);

            vh.tv_content1.setText(context.str_unavailable);
            vh.tv_bottom_content2.setText(context.str_repairing);
        }

        // The checkbox image follows dinningQr; its tag carries the table for the shared
        // clickListener.
        if (tableBean.dinningQr) {
            vh.switch_waitcall.setImageResource(R.drawable.icon_selected);
        } else {
            vh.switch_waitcall.setImageResource(R.drawable.icon_unselected);
        }
        vh.switch_waitcall.setTag(tableBean);
        vh.switch_waitcall.setOnClickListener(clickListener);

        vh.tv_title1.setText(tableBean.table_name); //餐桌

        // If formatting first_meal_time throws, the trace is printed and the time text keeps
        // whatever it showed before.
        try {
            String time2 = CommonUtils.getTime2(context, tableBean.first_meal_time);
            vh.tv_bottom_value2.setText(time2);//用餐时间
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The frame on ll_main marks start_time_flag 0; other tables have it removed so a recycled
        // cell loses it.
        if (tableBean.start_time_flag == 0) {
            vh.ll_main.setBackgroundResource(R.drawable.bg_frame_ff9501);
        } else {
            vh.ll_main.setBackground(null);
        }

    }

    /**
     * 处理点击图片
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final TableBean tableBean = (TableBean) view.getTag();

            context.handleSwitch(tableBean);
        }
    };

    @Override
    public int getItemCount() {
        return tableBeans == null ? 0 : tableBeans.size();
    }

    /**
     * Replaces the held list itself rather than copying, so later updateData calls clear and fill
     * mDatas.
     */
    public void setDatas(List<TableBean> mDatas) {
        this.tableBeans = mDatas;
        notifyDataSetChanged();
    }

}
