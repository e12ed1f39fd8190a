/*
 * Binds dining-table cards in a RecyclerView grid, where each TableBean becomes one card. The
 * card's header colour, status text, price, first-meal time, badge and overdue banner follow the
 * table's active, opened, bill-count and time-limit fields. updateData refills the held list in
 * place, keeping only tables that match the chosen status, while it still feeds every table to the
 * fragment's status counters. handleBind is the single drawing path for both full binds and
 * KEY_DESC partial binds: it resets recycled views, then picks a colour scheme through
 * showUseAble, showCustomerUsed and showOverTime. Taps are gathered through a shared counter and a
 * 300 ms delayed post before they reach the fragment.
 */
package com.jalridor.pos.dine.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineFragment;

import java.util.ArrayList;
import java.util.List;

public class TableAdapterNewCard extends RecyclerView.Adapter<TableAdapterNewCard.TableViewHolder> {
    /**
     * Held by reference: updateData clears and refills this same list, so the list given to the
     * constructor or to setDatas is changed in place.
     */
    public List<TableBean> tableBeans;
    private DineActivity context;
    private DineFragment fragment;
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams itemParamsLL;

    /**
     * View-type codes returned by getItemViewType; TABLE_FLAG_COUNT_1 is also compared against
     * table_flag_count as the single-bill value in showUseAble.
     */
    private final int TABLE_FLAG_COUNT_1 = 1;
    private final int TABLE_FLAG_COUNT_OTHER = 2;
    /**
     * Loaded once in the constructor and started on every overdue banner, so all cards share this
     * one Animation instance.
     */
    Animation animation;

    public TableAdapterNewCard(DineActivity context, DineFragment fragment, List<TableBean> tableBeans, int itemSize, int halfspacing) {
        this.context = context;
        this.fragment = fragment;
        this.tableBeans = tableBeans;
        // Pad screens get a 50 dp header and a 180 dp card, while phones get 60 dp and 200 dp; the
        // width is itemSize in both cases.
        if (CommonFileds.isPad) {
            this.itemParamsLL = new LinearLayout.LayoutParams(itemSize, CommonUtils.dp2px(context, 50));
            this.itemParams = new LinearLayout.LayoutParams(itemSize, CommonUtils.dp2px(context, 180));
        } else {
            this.itemParamsLL = new LinearLayout.LayoutParams(itemSize, CommonUtils.dp2px(context, 60));
            this.itemParams = new LinearLayout.LayoutParams(itemSize, CommonUtils.dp2px(context, 200));
        }

        // Only the card gets margins; halfspacing on each side leaves 2 * halfspacing between
        // neighbouring cards.
        this.itemParams.setMargins(halfspacing, halfspacing, halfspacing, halfspacing);
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale);
    }

    /**
     * Rebuilds the shown tables from alTableBean filtered by checkTableStatus; a null list is
     * treated as empty, which clears the grid and resets the legend counts.
     */
    public void updateData(List<TableBean> alTableBean, CommonFileds.TableStatus checkTableStatus) {
        List<TableBean> al = new ArrayList<>();
        if (alTableBean == null) {
            alTableBean = new ArrayList<>();
        }
        // Counts are reset before the loop and published by setLegendNum after it; this order
        // keeps the legend in step with the new data.
        tableBeans.clear();
        fragment.clearStatusNum();

        for (TableBean tableBean : alTableBean) {
            if (tableBean.pos_is_follow_list != null) {
                context.addFollow(tableBean.pos_is_follow_list);
            }
            // Runs for every table before filtering, so the status counts cover all tables, not
            // only the ones kept for display.
            fragment.setTableStatus(tableBean);

            // ALL keeps every table, JIAOQI keeps tables with jiaoqi_num > 0, and any other status
            // keeps exact tableStatus matches; for example, with JIAOQI, tables with jiaoqi_num 0,
            // 2 and 1 keep the last two.
            if (checkTableStatus == CommonFileds.TableStatus.ALL) {
                al.add(tableBean);
            } else if (checkTableStatus == CommonFileds.TableStatus.JIAOQI) {
                if (tableBean.jiaoqi_num > 0) {
                    al.add(tableBean);
                }
            } else {
                if (tableBean.tableStatus == checkTableStatus) {
                    al.add(tableBean);
                }
            }
        }

        tableBeans.addAll(al);
        notifyDataSetChanged();
        fragment.setLegendNum();
    }


    /**
     * Returns TABLE_FLAG_COUNT_1 only for an active table whose table_flag_count is exactly 1;
     * inactive tables and every other count give TABLE_FLAG_COUNT_OTHER. Both types inflate the
     * same layout.
     */
    @Override
    public int getItemViewType(int position) {
        TableBean tableBean = this.tableBeans.get(position);
        if (tableBean.isactive == 1) {
            if (tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {
                return TABLE_FLAG_COUNT_1;
            } else {
                return TABLE_FLAG_COUNT_OTHER;
            }
        } else {
            return TABLE_FLAG_COUNT_OTHER;
        }
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dining_table_item_new_big_card, parent, false);
        return new TableAdapterNewCard.TableViewHolder(view, viewType);
    }

    /**
     * With payloads, only the first one is read, as a Bundle: its KEY_DESC key triggers a full
     * handleBind and any other key is ignored. An empty payload list falls back to the ordinary
     * bind.
     */
    @Override
    public void onBindViewHolder(TableAdapterNewCard.TableViewHolder vh, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            this.onBindViewHolder(vh, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            TableBean tableBean = this.tableBeans.get(position);
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "KEY_DESC":
                        handleBind(vh, tableBean);
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final TableAdapterNewCard.TableViewHolder vh, int position) {
        final TableBean tableBean = this.tableBeans.get(position);
        handleBind(vh, tableBean);
    }

    /**
     * Order matters here: visibilities are reset first, then status colours, bottom row, price,
     * first-meal time and selection border are applied, and each later step may override an
     * earlier one.
     */
    private void handleBind(final TableAdapterNewCard.TableViewHolder vh, final TableBean tableBean) {
        int all_people = tableBean.all_people;
        int is_customer_use = tableBean.is_customer_use;

        // Recycled holders keep the previous card's state, so these views return to their defaults
        // before any branch hides or shows them.
        vh.tv_value1.setVisibility(View.VISIBLE);
        vh.tv_cut.setVisibility(View.VISIBLE);
        vh.tv_bottom_value2.setVisibility(View.VISIBLE);
        vh.rv_timeout.setVisibility(View.GONE);
        vh.tv_jiaoqi_num.setVisibility(View.GONE);


        if (tableBean.isactive == 1) {//1是可以用
            // In customer-service mode, a table with is_customer_use == 1 is drawn grey, like an
            // inactive table, with no status text.
            if (context.isCustomerService && is_customer_use == 1) {
                showCustomerUsed(vh, R.drawable.bg_6d7278_top, R.color.color_6D7278);
                vh.tv_content1.setText("");
                vh.tv_bottom_content2.setText("");
            } else {
                showUseAble(vh, tableBean, all_people);
            }
        } else {
            // Inactive tables are always grey with the unavailable and repairing texts, whatever
            // their bill fields hold.
            showCustomerUsed(vh, R.drawable.bg_6d7278_top, R.color.color_6D7278);
            vh.tv_content1.setText(context.str_unavailable);
            vh.tv_bottom_content2.setText(context.str_repairing);
        }

        vh.tv_title1.setText(tableBean.table_name);
        // INVISIBLE rather than GONE keeps the price row's space when the total is zero or below;
        // the text is filled in either way.
        if (tableBean.ycc_all_price > 0) {
            vh.tv_price.setVisibility(View.VISIBLE);
        } else {
            vh.tv_price.setVisibility(View.INVISIBLE);
        }
        String str_total = CommonUtils.doubleToString(CommonUtils.getSS(0, tableBean.ycc_all_price));
        vh.tv_price.setText(CommonFileds.currentStore.currency1 + str_total);

        // The bottom row shows either the status text in tv_bottom_content2 or the first-meal time
        // in tv_bottom_value2. It shows the text for inactive tables, tables with no bills and
        // tables with start_time_flag 0, and the time otherwise.
        if (tableBean.isactive == 1) {
            if (tableBean.table_flag_count == 0) {
                vh.tv_bottom_content2.setVisibility(View.VISIBLE);
                vh.tv_bottom_value2.setVisibility(View.GONE);
            } else {
                vh.tv_bottom_content2.setVisibility(View.GONE);
                vh.tv_bottom_value2.setVisibility(View.VISIBLE);
            }

            if (tableBean.start_time_flag == 0) {
                vh.tv_bottom_content2.setVisibility(View.VISIBLE);
                vh.tv_bottom_value2.setVisibility(View.GONE);
            }
        } else {
            vh.tv_bottom_content2.setVisibility(View.VISIBLE);
            vh.tv_bottom_value2.setVisibility(View.GONE);
        }


        //第一次用餐时间
        if (tableBean != null) {
            try {
                String first_meal_time = tableBean.first_meal_time;
                // The time text is only written when first_meal_time is non-empty; a formatting
                // exception is printed and leaves the previous text in place.
                if (first_meal_time != null && first_meal_time.length() > 0) {
                    String time = CommonUtils.getTime4(context, first_meal_time);
                    vh.tv_bottom_value2.setText(time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //是否选中
        if (fragment.currentDineBean.tableBean != null
                && fragment.currentDineBean.tableBean.table_id == tableBean.table_id) {
            vh.ll_main.setBackgroundResource(R.drawable.bg_frame_4a90e2);
        } else if (tableBean.start_time_flag == 0) {
            vh.ll_main.setBackgroundResource(R.drawable.bg_frame_ff9501);
        } else {
            vh.ll_main.setBackground(null);
        }

        // Each tap adds to clickNum and posts its own 300 ms callback; the first callback to run
        // reports the count so far and resets it. Two taps 100 ms apart give itemCLick(tableBean,
        // 2) and then itemCLick(tableBean, 0).
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNum++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.itemCLick(tableBean, clickNum);
                        clickNum = 0;
                    }
                }, 300);
            }
        });
    }

    /**
     * Plain colour scheme: hides the count, divider and time views and paints the header, the
     * content strip and the price strip. It serves the grey cards (inactive or customer-used) and
     * the green (free) cards.
     */
    private void showCustomerUsed(TableAdapterNewCard.TableViewHolder vh, int bgTop, int color) {
        vh.tv_value1.setVisibility(View.GONE);
        vh.tv_cut.setVisibility(View.GONE);
        vh.tv_bottom_value2.setVisibility(View.GONE);
        vh.ll.setBackgroundResource(bgTop);
        vh.ll_content1.setBackgroundResource(color);
        vh.ll_price.setBackgroundResource(color);
    }

    /**
     * Chooses colours by table_flag_count: 0 is green and free, 1 is orange with the goods
     * quantity, and above 1 is a darker orange with the bill count. Opened tables then pass
     * through showOverTime, which may turn them red.
     */
    private void showUseAble(TableAdapterNewCard.TableViewHolder vh, TableBean tableBean, int all_people) {
        if (tableBean.table_flag_count == 0) {
            showCustomerUsed(vh, R.drawable.bg_2cd015_top, R.color.color_2CD015);
            vh.tv_content1.setText(context.str_available);
            vh.tv_bottom_content2.setText(context.str_free);
        } else if (tableBean.table_flag_count == TABLE_FLAG_COUNT_1) {
            vh.ll.setBackgroundResource(R.drawable.bg_ff9501_top);
            vh.ll_content1.setBackgroundResource(R.color.color_FF9501);
            vh.ll_price.setBackgroundResource(R.color.color_FF9501);
            // With all_people 4 the label reads 4 + str_ren + "/" + str_ordered_number; with 0,
            // only the ordered-number text is shown.
            if (all_people == 0) {
                vh.tv_content1.setText(context.str_ordered_number);
            } else {
                vh.tv_content1.setText(all_people + context.str_ren + "/" + context.str_ordered_number);
            }
            vh.tv_value1.setText(tableBean.all_goods_qty + "");
            vh.tv_bottom_content2.setText(context.str_already_founding);

            // The badge stays GONE, as handleBind left it, unless jiaoqi_num is positive.
            if (tableBean.jiaoqi_num > 0) {
                vh.tv_jiaoqi_num.setText(tableBean.jiaoqi_num + "");
                vh.tv_jiaoqi_num.setVisibility(View.VISIBLE);
            }

            showOverTime(vh, tableBean);
        } else if (tableBean.table_flag_count > TABLE_FLAG_COUNT_1) {
            vh.ll.setBackgroundResource(R.drawable.bg_ff6600_top);
            vh.ll_content1.setBackgroundResource(R.color.color_FF6600);
            vh.ll_price.setBackgroundResource(R.color.color_FF6600);
            if (all_people == 0) {
                vh.tv_content1.setText(context.str_share_bill_count);
            } else {
                vh.tv_content1.setText(all_people + context.str_ren + "/" + context.str_share_bill_count);
            }
            vh.tv_value1.setText(tableBean.table_flag_count + "");
            vh.tv_bottom_content2.setText(context.str_already_founding);

            if (tableBean.jiaoqi_num > 0) {
                vh.tv_jiaoqi_num.setText(tableBean.jiaoqi_num + "");
                vh.tv_jiaoqi_num.setVisibility(View.VISIBLE);
            }

            showOverTime(vh, tableBean);
        }
        // Runs last, so a table with start_time_flag 0 is drawn green and free whatever its bill
        // count, and any overdue banner shown just before is hidden again.
        if (tableBean.start_time_flag == 0) {//未开台
            showCustomerUsed(vh, R.drawable.bg_2cd015_top, R.color.color_2CD015);
            vh.tv_content1.setText(context.str_available);
            vh.tv_bottom_content2.setText(context.str_free);
            vh.rv_timeout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tableBeans == null ? 0 : tableBeans.size();
    }


    /**
     * Swaps the list reference instead of copying it; later updateData calls then clear and refill
     * this new list.
     */
    public void setDatas(List<TableBean> mDatas) {
        this.tableBeans = mDatas;
        notifyDataSetChanged();
    }

    /**
     * viewType is stored on the holder, but both view types use the same layout and view lookups.
     */
    public class TableViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public int viewType;
        public LinearLayout ll_main;
        public LinearLayout ll;
        public LinearLayout ll_price;
        public LinearLayout ll_title;
        public TextView tv_title1;
        public TextView tv_title2;
        public LinearLayout ll_content1;
        public TextView tv_content1;
        public TextView tv_price;
        public TextView tv_cut;
        public TextView tv_value1;
        public TextView tv_bottom_content1;
        public TextView tv_bottom_value1;
        public TextView tv_bottom_content2;
        public TextView tv_bottom_value2;
        public RelativeLayout rv_timeout;
        public ImageView iv_exclamation;
        public TextView tv_timeout;
        public TextView tv_jiaoqi_num;


        public TableViewHolder(View view, int viewType) {
            super(view);
            this.view = view;
            this.viewType = viewType;

            ll_main = view.findViewById(R.id.ll_main);
            ll = view.findViewById(R.id.ll);
            ll_price = view.findViewById(R.id.ll_price);
            ll_title = view.findViewById(R.id.ll_title);
            tv_title1 = view.findViewById(R.id.tv_title1);
            tv_title2 = view.findViewById(R.id.tv_title2);
            ll_content1 = view.findViewById(R.id.ll_content1);
            tv_content1 = view.findViewById(R.id.tv_content1);
            tv_price = view.findViewById(R.id.tv_price);
            tv_cut = view.findViewById(R.id.tv_cut);
            tv_value1 = view.findViewById(R.id.tv_value1);
            tv_bottom_content1 = view.findViewById(R.id.tv_bottom_content1);
            tv_bottom_value1 = view.findViewById(R.id.tv_bottom_value1);
            tv_bottom_content2 = view.findViewById(R.id.tv_bottom_content2);
            tv_bottom_value2 = view.findViewById(R.id.tv_bottom_value2);
            rv_timeout = view.findViewById(R.id.rv_timeout);
            iv_exclamation = view.findViewById(R.id.iv_exclamation);
            tv_timeout = view.findViewById(R.id.tv_timeout);
            tv_jiaoqi_num = view.findViewById(R.id.tv_jiaoqi_num);

            // Every holder shares the adapter's two LayoutParams objects, so all cards get the
            // same header height, card size and margins.
            ll.setLayoutParams(itemParamsLL);
            view.setLayoutParams(itemParams);
        }
    }

    /**
     * One counter and one Handler serve the whole adapter, so taps on different cards within 300
     * ms add to the same count. The no-argument Handler posts to the looper of the thread that
     * builds the adapter.
     */
    private int clickNum = 0;
    private Handler handler = new Handler();

    /**
     * Turns the card red and shows the animated overdue time only when table_time_limit > 0,
     * table_time_limit_date is set and getTimeDifference returns a positive value. A limit that is
     * set but not yet passed changes nothing, so the banner stays GONE from handleBind; a limit of
     * 0 or less hides the banner explicitly.
     */
    private void showOverTime(final TableAdapterNewCard.TableViewHolder vh, final TableBean tableBean) {
        if (tableBean.table_time_limit > 0) {
            if (tableBean.table_time_limit_date != null) {
                int timeDifference = CommonUtils.getTimeDifference(tableBean.table_time_limit_date);
                if (timeDifference > 0) {
                    vh.ll.setBackgroundResource(R.drawable.bg_e02020_top);
                    vh.ll_content1.setBackgroundResource(R.color.color_E02020);
                    vh.ll_price.setBackgroundResource(R.color.color_E02020);
                    String strTime = CommonUtils.turnDayHourMinuteString(context, timeDifference);
                    vh.tv_timeout.setText(strTime);
                    vh.rv_timeout.startAnimation(animation);
                    vh.rv_timeout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            vh.rv_timeout.setVisibility(View.GONE);
        }
    }
}
