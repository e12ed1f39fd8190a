/*
 * Renders dining tables as grid cells in two layouts. An active table with exactly one occupancy
 * count gets one layout, and every other table gets the second. The constructor fixes the cell
 * size from the given width and the device type, and each view holder applies that size.
 * handleBind shows or hides sections by table state (under repair, occupied, idle), then picks a
 * frame background by whether the table is the fragment's current one. Clicks go through a shared
 * counter and Handler, so fragment.onItemClick runs only after a 300 ms window.
 */
package com.jalridor.pos.dine.adapter;

import android.os.Bundle;
import android.os.Handler;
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
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineFragment;

import java.util.List;

public class TableAdapterNew extends RecyclerView.Adapter<TableAdapterNew.TableViewHolder> {
    /**
     * Size of the inner ll header strip, built once in the constructor and shared by every holder.
     */
    private LinearLayout.LayoutParams itemParamsLL;
    /**
     * Size of the whole cell, with the spacing margin on all four sides.
     */
    private LinearLayout.LayoutParams itemParams;
    private DineActivity context;
    private DineFragment fragment;
    private List<TableBean> tableBeans;

    /**
     * Used both as the view-type id and as the table_flag_count value compared in getItemViewType
     * and handleBind.
     */
    private final int TABLE_FLAG_COUNT_1 = 1;
    private final int TABLE_FLAG_COUNT_OTHER = 2;

    /**
     * One counter shared by all cells; each click increments it and the delayed runnable reads it
     * and resets it to 0.
     */
    private int clickNum = 0;

    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper, and the
     * delayed click runnables run there.
     */
    private Handler handler = new Handler();

    public class TableViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout ll;
        public LinearLayout ll_un_using;
        public ImageView iv_status;
        public TextView tv_tip;
        public TextView tv_tip1;
        public TextView tv_status;
        public TextView tv_status1;
        public LinearLayout ll_using;
        public TextView tv_count;
        public TextView tv_people;
        public TextView tv_time;
        public TextView tv_name;
        public TextView tv_name1;
        public TextView tv_category;
        public LinearLayout ll_other;
        public LinearLayout ll_unused;
        public int viewType;

        /**
         * As an inner class it reads itemParamsLL and itemParams from the adapter, so these must
         * be set before any holder is created, which the constructor does.
         */
        public TableViewHolder(View view, int viewType) {
            super(view);
            this.view = view;
            this.viewType = viewType;
            ll = (LinearLayout) view.findViewById(R.id.ll);
            ll_un_using = (LinearLayout) view.findViewById(R.id.ll_un_using);
            iv_status = (ImageView) view.findViewById(R.id.iv_status);
            tv_tip = (TextView) view.findViewById(R.id.tv_tip);
            tv_tip1 = (TextView) view.findViewById(R.id.tv_tip1);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status1 = (TextView) view.findViewById(R.id.tv_status1);
            ll_using = (LinearLayout) view.findViewById(R.id.ll_using);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_people = (TextView) view.findViewById(R.id.tv_people);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
            tv_category = (TextView) view.findViewById(R.id.tv_category);
            ll_other = (LinearLayout) view.findViewById(R.id.ll_other);
            ll_unused = (LinearLayout) view.findViewById(R.id.ll_unused);

            ll.setLayoutParams(itemParamsLL);
            view.setLayoutParams(itemParams);
        }
    }

    /**
     * On a pad the cell is itemWidth by 150 dp with a 50 dp header; otherwise it is 160 dp with a
     * 60 dp header. Example: itemWidth 200 px and spacing 8 px give a cell taking 216 px across,
     * counting margins.
     */
    public TableAdapterNew(DineActivity context, DineFragment fragment, List<TableBean> tableBeans, int itemWidth, int spacing) {
        this.context = context;
        this.fragment = fragment;
        this.tableBeans = tableBeans;
        if (CommonFileds.isPad) {
            itemParamsLL = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dp2px(context, 50));
            itemParams = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dp2px(context, 150));
        } else {
            itemParamsLL = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dp2px(context, 60));
            itemParams = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dp2px(context, 160));
        }
        itemParams.setMargins(spacing, spacing, spacing, spacing);
    }

    /**
     * Returns TABLE_FLAG_COUNT_1 only for isactive == 1 and table_flag_count == 1. Inactive
     * tables, idle ones and ones with two or more counts all map to TABLE_FLAG_COUNT_OTHER.
     */
    @Override
    public int getItemViewType(int position) {
        TableBean tableBean = tableBeans.get(position);
        if (tableBean.isactive == 1 && tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {
            return TABLE_FLAG_COUNT_1;
        }
        return TABLE_FLAG_COUNT_OTHER;
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any view type other than TABLE_FLAG_COUNT_OTHER inflates the single-count layout.
        if (viewType == TABLE_FLAG_COUNT_OTHER) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_dining_table_item_new_2_big, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_dining_table_item_new_big, parent, false);
        }

        // The view type is stored on the holder because handleBind branches on vh.viewType, not on
        // the bean.
        return new TableViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int position, List<Object> payloads) {
        // With no payload the item is fully rebound; otherwise only the first payload is read, as
        // a Bundle.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            final TableBean tableBean = tableBeans.get(position);
            // Only the key "KEY_DESC" triggers a rebind, which redraws the whole item; other keys
            // leave the cell untouched.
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

    private void handleBind(TableViewHolder vh, final TableBean tableBean) {
        String patternTime;
        int status = 0; //状态有三种 可用 item背景+tvstatus改为可用 修使一status = -1表示。与可用相同部分要修改

        // Here isactive != 1 means repair, and an active table with table_flag_count > 0 is
        // occupied. Because a count of 1 gets the other layout, that second case in practice means
        // two or more counts.
        if (vh.viewType == TABLE_FLAG_COUNT_OTHER) {
            if (tableBean.isactive != 1) {
                //维修中
                status = -1;
                vh.ll.setBackgroundResource(R.drawable.bg_6d7278_top);
                // The header and the occupied sections are hidden and only ll_unused shows the
                // repair icon and text.
                vh.ll.setVisibility(View.GONE);
                vh.ll_using.setVisibility(View.GONE);
                vh.ll_other.setVisibility(View.GONE);
                vh.ll_unused.setVisibility(View.VISIBLE);
                //bad
                vh.iv_status.setImageResource(R.drawable.icon_repair);
                vh.tv_tip.setText(context.str_repairing);
                vh.tv_tip1.setText(context.str_repairing);
                vh.tv_status.setVisibility(View.GONE);
                vh.tv_status1.setVisibility(View.GONE);
                // The tip lines stay hidden when the table has no seat count.
                if (tableBean.table_people > 0) {
                    vh.tv_tip.setVisibility(View.VISIBLE);
                    vh.tv_tip1.setVisibility(View.VISIBLE);
                } else {
                    vh.tv_tip.setVisibility(View.GONE);
                    vh.tv_tip1.setVisibility(View.GONE);
                }
            } else if (tableBean.table_flag_count > 0) {
                status = 1;
                vh.ll.setBackgroundResource(R.drawable.bg_e02020_top);
                vh.ll.setVisibility(View.VISIBLE);
                vh.ll_un_using.setVisibility(View.GONE);
                vh.ll_unused.setVisibility(View.GONE);
                vh.ll_using.setVisibility(View.VISIBLE);
                vh.ll_other.setVisibility(View.VISIBLE);
                // Shows the number of counts, e.g. "3", and seating as "all_people /
                // table_people", e.g. "5 / 8".
                vh.tv_count.setText(tableBean.table_flag_count + "");
                vh.tv_people.setText(tableBean.all_people + " / " + tableBean.table_people);
                // first_meal_time is formatted as hour and minute, for example "18:05".
                patternTime = CommonUtils.getPatternTime(tableBean.first_meal_time,"HH:mm");
                vh.tv_time.setText(patternTime);
            } else {
                //空闲
                status = 0;
                vh.ll.setBackgroundResource(R.drawable.bg_2cd015_top);
                vh.ll.setVisibility(View.GONE);
                vh.ll_using.setVisibility(View.GONE);
                vh.ll_other.setVisibility(View.GONE);
                // Idle tables reuse the same ll_unused area as repair but with the available icon
                // and status text.
                vh.ll_unused.setVisibility(View.VISIBLE);
                //可用
                vh.iv_status.setImageResource(R.drawable.icon_can_use);
                // The tip joins the seat count with the activity's per-table string, e.g. 4 plus
                // that suffix.
                vh.tv_tip.setText(tableBean.table_people + context.str_person_table);
                vh.tv_tip1.setText(tableBean.table_people + context.str_person_table);
                vh.tv_status.setText(context.str_available);
                vh.tv_status1.setText(context.str_available);
                if (tableBean.table_people > 0) {
                    vh.tv_tip.setVisibility(View.VISIBLE);
                    vh.tv_tip1.setVisibility(View.VISIBLE);
                } else {
                    vh.tv_tip.setVisibility(View.GONE);
                    vh.tv_tip1.setVisibility(View.GONE);
                }
                vh.tv_status.setVisibility(View.VISIBLE);
                vh.tv_status1.setVisibility(View.VISIBLE);
            }
        } else {
            //状态  占用条数 1
            if (tableBean.isactive == 1 && tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {
                status = 1;
                vh.ll_un_using.setVisibility(View.GONE);
                vh.ll_unused.setVisibility(View.GONE);
                vh.ll.setVisibility(View.VISIBLE);
                vh.ll_using.setVisibility(View.VISIBLE);
                vh.ll_other.setVisibility(View.VISIBLE);
                vh.ll.setBackgroundResource(R.drawable.bg_ff9501_top);
                vh.tv_name.setText(tableBean.table_name);
                patternTime = CommonUtils.getPatternTime(tableBean.first_meal_time,"HH:mm");
                vh.tv_time.setText(patternTime);
                vh.tv_count.setText(tableBean.all_goods_qty + "");
                vh.tv_people.setText(tableBean.all_people + "");
            } else {
                //可用
                status = 0;
            }
        }
        // Both name views are set in every branch, so each layout shows the table name whichever
        // view it uses.
        vh.tv_name.setText(tableBean.table_name);
        vh.tv_name1.setText(tableBean.table_name);
        //分类名
        vh.tv_category.setText(fragment.currentCate.category_name);

        // The table whose table_id matches the fragment's current dine bean gets a stroked frame
        // by status. The others get the no-stroke variant, and occupied ones get no background at
        // all.
        if (fragment.currentDineBean.tableBean != null && fragment.currentDineBean.tableBean.table_id == tableBean.table_id) {
            if (status == 0) {
                vh.view.setBackgroundResource(R.drawable.bg_frame_unused);
            } else if (status == -1) {
                vh.view.setBackgroundResource(R.drawable.bg_frame_bad);
            } else {
                vh.view.setBackgroundResource(R.drawable.bg_frame_4a90e2);
            }
        } else {
            if (status == 0) {
                vh.view.setBackgroundResource(R.drawable.bg_frame_unused_no_stroke);
            } else if (status == -1) {
                vh.view.setBackgroundResource(R.drawable.bg_frame_bad_no_stroke);
            } else {
                vh.view.setBackground(null);
            }
        }
        // A new listener is set on each bind, capturing this position's bean, so a recycled view
        // always reports the table it now shows.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNum++;
                // The first click in the 300 ms window posts the runnable that decides. With two
                // quick clicks, clickNum is 2 when the first runnable fires, so onItemClick runs
                // once and the count resets. The second runnable then sees 0 and does nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickNum == 1) {
                            fragment.onItemClick(tableBean);
                        } else if (clickNum == 2) {
                            fragment.onItemClick(tableBean);
                        }
                        clickNum = 0;
                    }
                }, 300);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return tableBeans == null ? 0 : tableBeans.size();
    }

    /**
     * Replaces the list reference and redraws every item; the view types are computed again from
     * the new beans.
     */
    public void setDatas(List<TableBean> mDatas) {
        tableBeans = mDatas;
        notifyDataSetChanged();
    }
}
