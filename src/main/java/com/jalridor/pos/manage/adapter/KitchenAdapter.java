/*
 * Binds kitchen order tickets to cards in a RecyclerView, each showing header fields, member name,
 * order remark, a nested goods list and print, reprint and delete controls. onBindViewHolder fills
 * the five header views according to diningType (fastfood, eatin split by printer_con_type,
 * takeout) through setText, which decides how empty values appear. Print and reprint clicks first
 * check the shared printer error flags in CommonFileds and otherwise hand the bean to the owning
 * fragment's printer, while delete asks the fragment before removing the row. setPrintFailOrder
 * remembers one failed order id so its card blinks a marker when bound, and judgeItemBG frames
 * each card by whether its kitchen time has timed out.
 */
package com.jalridor.pos.manage.adapter;

import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.OnMultiClickListener;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.fragment.manageFra.KitchenFragment;
import com.jalridor.pos.print.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class KitchenAdapter extends RecyclerView.Adapter<KitchenAdapter.KitchenViewHolder> {
    private Gson gson = new Gson();
    private ManageActivity context;
    /**
     * Kept by reference from the constructor; updateData and the delete button change this same
     * list, so a caller holding it sees the same contents.
     */
    public ArrayList<KitchenBeanNew> kitchenBeans;
    private KitchenFragment fragment;
    /**
     * storeorder_id of the one order whose print failed, or null when none; binding compares it
     * trimmed against each bean's id to show the blinking marker.
     */
    private String printFailOrder = null;

    /**
     * Header text colours for the pressed and normal states, resolved once here so setTopColor
     * does no resource lookups on each touch event.
     */
    private int color_F0EEEE;
    private int color_6A6A6A;
    /**
     * Card padding in pixels: dp3 goes with the red frame and dp1 with the grey frame in
     * judgeItemBG.
     */
    private int dp1;
    private int dp3;

    private String str_follow;
    private String str_wait_num;
    private String str_meal_number;
    private String str_buyer_vip_name;
    private String str_pay_time;
    private String str_cashier;
    private String str_pos;

    private String str_print;
    private String str_printed;
    private String str_modify;
    private String str_location;
    private String str_order_sn;
    private String str_kitchen_order;
    private String str_waiter;
    private String str_kitchen_time;
    private String str_service_tab;

    public KitchenAdapter(ManageActivity context, KitchenFragment fragment, ArrayList<KitchenBeanNew> kitchenBeans) {
        this.context = context;
        this.fragment = fragment;
        this.kitchenBeans = kitchenBeans;
        dp1 = CommonUtils.dp2px(context, 1f);
        dp3 = CommonUtils.dp2px(context, 3f);

        color_F0EEEE = context.getResources().getColor(R.color.color_F0EEEE);
        color_6A6A6A = context.getResources().getColor(R.color.color_6A6A6A);

        // Most labels get a full-width colon here so setText can join label and value directly;
        // pay time, order sn, print, printed and modify are used as they are.
        str_follow = context.getString(R.string.str_follow) + "：";
        str_wait_num = context.getString(R.string.str_wait_num) + "：";
        str_meal_number = context.getString(R.string.str_meal_number) + "：";
        str_buyer_vip_name = context.getString(R.string.str_member_name) + "：";
        str_pay_time = context.getString(R.string.str_pay_time);
        str_cashier = context.getString(R.string.str_cashier) + "：";
        str_pos = context.getString(R.string.str_pos) + "：";

        str_print = context.getString(R.string.str_print);
        str_printed = context.getString(R.string.str_printed);

        str_modify = context.getString(R.string.str_modify);
        str_location = context.getString(R.string.str_location) + "：";
        str_order_sn = context.getString(R.string.str_order_sn);
        str_kitchen_order = context.getString(R.string.str_kitchen_order) + "：";
        str_waiter = context.getString(R.string.str_waiter) + "：";
        str_kitchen_time = context.getString(R.string.str_kitchen_time) + "：";
        str_service_tab = context.getString(R.string.str_service_tab) + "：";
    }

    @Override
    public KitchenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself; the parent
        // is passed only for layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_kitchen_item, parent, false);
        return new KitchenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KitchenViewHolder vh, int position) {
        final KitchenBeanNew kitchenBean = kitchenBeans.get(position);

        // Holders are recycled, so a blinking animation left from the previously bound row is
        // cleared before deciding whether this row needs one.
        vh.tv_print_fail_flag.clearAnimation();
        if (printFailOrder != null && printFailOrder.trim().equals(kitchenBean.storeorder_id)) {
            vh.tv_print_fail_flag.setVisibility(View.VISIBLE);
            Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.anim_alpha);
            vh.tv_print_fail_flag.setAnimation(alphaAnim);
            vh.tv_print_fail_flag.startAnimation(alphaAnim);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the card layout does not
            // shift when a flag appears or clears.
            vh.tv_print_fail_flag.setVisibility(View.INVISIBLE);
        }

        // The name and its two companion views are shown or collapsed together, and only a
        // non-blank name shows them.
        if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
            vh.tv_buyer_vip_name.setVisibility(View.VISIBLE);
            vh.tv_buyer_vip_name1.setVisibility(View.VISIBLE);
            vh.tv_buyer_vip_name2.setVisibility(View.VISIBLE);
            vh.tv_buyer_vip_name.setText(kitchenBean.buyer_vip_name);
        } else {
            vh.tv_buyer_vip_name.setVisibility(View.GONE);
            vh.tv_buyer_vip_name1.setVisibility(View.GONE);
            vh.tv_buyer_vip_name2.setVisibility(View.GONE);
        }

        // A null or unrecognised diningType skips every header setText call below.
        if (kitchenBean.diningType != null) {
            if (kitchenBean.diningType.equals("fastfood")) {
                String allNum = "";
                // The wait number gets a count suffix when tcpGetNum is positive, e.g. wait_num 12
                // and tcpGetNum 3 give "12 × 3"; the formatted create time is then appended in
                // parentheses when it is non-blank.
                if (kitchenBean.tcpGetNum > 0) {
                    allNum = kitchenBean.wait_num + " × " + kitchenBean.tcpGetNum;
                } else {
                    allNum = "" + kitchenBean.wait_num;
                }

                String exe_Date = CommonUtils.getPatternTime(kitchenBean.create_date, "yyyy-MM-dd HH:mm");
                if (exe_Date != null && exe_Date.trim().length() > 0) {
                    allNum+=("(" + exe_Date + ")");
                }

                String payTime = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm");
                // The last argument chooses the empty-value behaviour: false shows the label
                // alone, true makes the view invisible.
                setText(vh.tv_wait_num, str_wait_num, allNum, false);
                setText(vh.tv_sn, str_order_sn, kitchenBean.parent_order_sn, false);
                setText(vh.tv_payTime, str_pay_time, payTime,false);
                setText(vh.tv_cashier, str_cashier, kitchenBean.cashier_username, true);
                setText(vh.tv_pos, str_pos, kitchenBean.pos_name, true);

            } else if (kitchenBean.diningType.equals("eatin")) {
                // For "net" printers the location is rebuilt from category, table name and short
                // flag sn and written back into the bean, e.g. "Hall", "A3", "07" give "Hall -
                // A3（07）"; a positive tableFlagSnN then adds a space, the modify label and that
                // number.
                if (kitchenBean.printer_con_type.equals("net")){
                    String short_table_flag_sn = kitchenBean.short_table_flag_sn;
                    kitchenBean.location = kitchenBean.table_category_name + " - " + kitchenBean.table_name + "（" + short_table_flag_sn + "）";
                    String tableAll = kitchenBean.location;
                    if (kitchenBean.tableFlagSnN > 0)
                        tableAll = kitchenBean.location + " " + str_modify + kitchenBean.tableFlagSnN;
                    // The net branch shows kitchen_id and transfer_kitchen_time, while the other
                    // eat-in branch shows parent_order_sn and pay_success_date under the same
                    // kitchen-time label.
                    String transfer_kitchen_time = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "yyyy-MM-dd HH:mm");
                    setText(vh.tv_wait_num, str_location, tableAll,false);
                    setText(vh.tv_sn, str_kitchen_order, kitchenBean.kitchen_id,false);
                    setText(vh.tv_payTime, str_kitchen_time, transfer_kitchen_time,false);
                    setText(vh.tv_cashier, str_waiter, kitchenBean.cashier_username, true);
                    setText(vh.tv_pos, str_service_tab, kitchenBean.pos_name, true);
                }else {
                    String payTime1 = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm");
                    String tableAll = kitchenBean.location;
                    if (kitchenBean.tableFlagSnN > 0)
                        tableAll = kitchenBean.location + " " + str_modify + kitchenBean.tableFlagSnN;
                    setText(vh.tv_wait_num, str_location, tableAll,false);
                    String str_parent_order_sn = str_kitchen_order;
                    // When the current kitchen POS in MyApplication has is_follow equal to 1, the
                    // order number is shown under the follow label instead of the kitchen-order
                    // label.
                    if(MyApplication.getInstance().currentKitchenPos.is_follow == 1)
                        str_parent_order_sn = str_follow;
                    setText(vh.tv_sn, str_parent_order_sn, kitchenBean.parent_order_sn,false);
                    setText(vh.tv_payTime, str_kitchen_time, payTime1,false);
                    setText(vh.tv_cashier, str_waiter, kitchenBean.cashier_username, true);
                    setText(vh.tv_pos, str_service_tab, kitchenBean.pos_name, true);
                }
            } else if (kitchenBean.diningType.equals("takeout")) {
                String short_table_flag_sn = "";
                String allNum = "";
                try {
                    short_table_flag_sn = kitchenBean.short_table_flag_sn;
                } catch (Exception e) {

                }

                if (kitchenBean.tcpGetNum > 0) {
                    allNum = short_table_flag_sn + " × " + kitchenBean.tcpGetNum;
                } else {
                    allNum = "" + short_table_flag_sn;
                }

                kitchenBean.location = kitchenBean.table_category_name + " - " + kitchenBean.table_name + "（" + short_table_flag_sn + "）";
                String tableAll = kitchenBean.location;
                if (kitchenBean.tableFlagSnN > 0)
                    tableAll = kitchenBean.location + " " + str_modify + kitchenBean.tableFlagSnN;

                String exe_Date_take = CommonUtils.getPatternTime(kitchenBean.create_date, "yyyy-MM-dd HH:mm");
                if (exe_Date_take != null && exe_Date_take.trim().length() > 0) {
                }

                String payTime3 = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm");
                setText(vh.tv_wait_num, str_location, tableAll,false);
                setText(vh.tv_sn, str_kitchen_order, kitchenBean.parent_order_sn,false);
                setText(vh.tv_payTime, str_pay_time, payTime3,false);
                // Unlike the other dining types, takeout passes false for cashier and POS, so
                // empty values still show their label instead of hiding the view.
                setText(vh.tv_cashier, str_cashier, kitchenBean.cashier_username, false);
                setText(vh.tv_pos, str_pos, kitchenBean.pos_name, false);
            }
        }

        // The remark box is shown only for a non-blank order_mark; GONE removes its space
        // otherwise.
        if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
            vh.tv_order_mark.setText(kitchenBean.order_mark);
            vh.ll_mark.setVisibility(View.VISIBLE);
        } else {
            vh.ll_mark.setVisibility(View.GONE);
        }

        // The remark names are parsed from JSON with Gson on every bind, before showGoods runs; a
        // null JSON string leaves rmkname_arr as it was.
        if (kitchenBean.json_rmkname_arr != null) {
            kitchenBean.rmkname_arr = gson.fromJson(kitchenBean.json_rmkname_arr, new TypeToken<List<RmkBean>>() {
            }.getType());
        }

        //显示商品
        showGoods(kitchenBean, vh);

        // Only is_printed equal to "0" shows the print label and hides reprint; any other value,
        // null included, shows the printed state with the reprint button.
        if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("0")) {
            vh.tv_print.setText(str_print);
            vh.tv_print.setBackgroundResource(R.drawable.bg_fec000);
            vh.tv_reprint.setVisibility(View.GONE);
        } else {
            vh.tv_print.setText(str_printed);
            vh.tv_print.setBackgroundResource(R.drawable.bg_ff6633);
            vh.tv_reprint.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on each bind so they capture this position's kitchenBean rather
        // than the bean a recycled holder last showed.
        vh.tv_print.setOnClickListener(new OnMultiClickListener(3) {
            @Override
            public void onMultiClick(View v) {
                // A connect type of "0" returns before the click sound plays, so the button does
                // nothing.
                String connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
                if(connect_type.equals("0")){
                    return;
                }
                CommonUtils.playButtonClickSound(context);
                // The Wi-Fi error is reported only when the connect type is "1"; otherwise the
                // general printer error flag is checked, and the print job runs only when neither
                // applies.
                if (CommonFileds.isPrintWifiErr&&connect_type.equals("1")){
                    String msg = context.getString(R.string.wifi_printer_connect_fail);
                    MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS,msg);
                    CommonFileds.isPrintWifiErr = true;
                }else if (CommonFileds.isPrintErr){
                    String msg = context.getString(R.string.printer_error);
                    MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS,msg);
                    CommonFileds.isPrintErr = true;
                }else {
                    // The fragment can refuse the print; printOrderBean is set before
                    // connectUSBPrinter so the fragment knows which order the print is for.
                    if (!fragment.isCanPrintWithClick())
                        return;
                    fragment.printOrderBean = kitchenBean;
                    fragment.myNewPrinter.connectUSBPrinter(false, kitchenBean);
                }

            }
        });

        // Reprint differs from print: the sound plays before the connect type is read, there is no
        // "0" check and no isCanPrintWithClick gate, and isReprint is set on the fragment first.
        vh.tv_reprint.setOnClickListener(new OnMultiClickListener(3) {
            @Override
            public void onMultiClick(View v) {
                CommonUtils.playButtonClickSound(context);
                String connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
                if (CommonFileds.isPrintWifiErr&&connect_type.equals("1")){
                    String msg = context.getString(R.string.wifi_printer_connect_fail);
                    MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS,msg);
                    CommonFileds.isPrintWifiErr = true;
                }else if (CommonFileds.isPrintErr){
                    String msg = context.getString(R.string.printer_error);
                    MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS,msg);
                    CommonFileds.isPrintErr = true;
                }else {
                    fragment.isReprint = true;
                    fragment.printOrderBean = kitchenBean;
                    fragment.myNewPrinter.connectUSBPrinter(false, kitchenBean);
                }
            }
        });

        vh.tv_print.setTag(vh);//标签，把view保存起来，以便后面控件改色


        // Tints the card header while a finger is down inside the print button and restores it on
        // ACTION_UP or when the pointer leaves the view; returning false lets the click listener
        // still receive the events.
        vh.tv_print.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final KitchenViewHolder holder = (KitchenViewHolder) v.getTag();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setTopColor(holder, false);
                } else if (CommonUtils.pointInView(v, v, event.getX(), event.getY())) {
                    setTopColor(holder, true);
                } else {
                    setTopColor(holder, false);
                }
                return false;
            }
        });

        vh.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is asked first, and the row is removed only when it returns an
                // index greater than 0; 0 or a negative result leaves the list unchanged.
                int index = fragment.delKitchen_parent_order_sn(kitchenBean.parent_order_sn);
                if (index > 0) {
                    kitchenBeans.remove(kitchenBean);
                    notifyDataSetChanged();
                    // After the removal and the full refresh, the deletion is recorded through the
                    // fragment with code 4 and a note meaning manual deletion.
                    fragment.tcpDeletPrintJobsRecord(kitchenBean, 4,"手动删除");
                }
            }
        });

        // Runs last so the frame and padding reflect the bean on every rebind, since recycled
        // holders keep the previous row's frame.
        judgeItemBG(vh, kitchenBean);
    }

    /**
     * isDown true gives the orange header with light text; false gives the pale header with grey
     * text, the resting state.
     */
    private void setTopColor(KitchenViewHolder holder, boolean isDown) {
        if (isDown) {
            holder.ll_top.setBackgroundResource(R.color.color_FFA718);
            holder.tv_wait_num.setTextColor(color_F0EEEE);
            holder.tv_sn.setTextColor(color_F0EEEE);
            holder.tv_payTime.setTextColor(color_F0EEEE);
            holder.tv_cashier.setTextColor(color_F0EEEE);
            holder.tv_pos.setTextColor(color_F0EEEE);
        } else {
            holder.ll_top.setBackgroundResource(R.color.color_FFF2CC);
            holder.tv_wait_num.setTextColor(color_6A6A6A);
            holder.tv_sn.setTextColor(color_6A6A6A);
            holder.tv_payTime.setTextColor(color_6A6A6A);
            holder.tv_cashier.setTextColor(color_6A6A6A);
            holder.tv_pos.setTextColor(color_6A6A6A);
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return kitchenBeans == null ? 0 : kitchenBeans.size();
    }

    /**
     * An inner class rather than a static one, so the constructor can use the adapter's context to
     * build the nested goods adapter.
     */
    public class KitchenViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout ll_top;
        public TextView tv_wait_num;
        public TextView tv_sn;
        public TextView tv_payTime;
        public TextView tv_cashier;
        public TextView tv_pos;
        public TextView tv_print_fail_flag;
        public TextView tv_print;
        public TextView tv_reprint;
        public TextView tv_buyer_vip_name;
        public TextView tv_buyer_vip_name1;
        public TextView tv_buyer_vip_name2;


        public RecyclerView recyclerView;
        public GoodsKitchenAdapter goodsAdapter;
        public LinearLayout ll_mark;
        public TextView tv_order_mark;
        public TextView tv_del;

        public KitchenViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
            tv_wait_num = (TextView) view.findViewById(R.id.tv_wait_num);
            tv_sn = (TextView) view.findViewById(R.id.tv_sn);
            tv_payTime = (TextView) view.findViewById(R.id.tv_payTime);
            tv_cashier = (TextView) view.findViewById(R.id.tv_cashier);
            tv_pos = (TextView) view.findViewById(R.id.tv_pos);
            tv_print_fail_flag = (TextView) view.findViewById(R.id.tv_print_fail_flag);
            tv_print = (TextView) view.findViewById(R.id.tv_print);
            tv_reprint = (TextView) view.findViewById(R.id.tv_reprint);
            tv_buyer_vip_name = (TextView) view.findViewById(R.id.tv_buyer_vip_name);
            tv_buyer_vip_name1 = (TextView) view.findViewById(R.id.tv_buyer_vip_name1);
            tv_buyer_vip_name2 = (TextView) view.findViewById(R.id.tv_buyer_vip_name2);


            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            // Each holder creates its goods adapter once with an empty list; showGoods then only
            // swaps its data on each bind.
            goodsAdapter = new GoodsKitchenAdapter(context, new ArrayList<>());
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(goodsAdapter);

            ll_mark = (LinearLayout) view.findViewById(R.id.ll_mark);
            tv_order_mark = (TextView) view.findViewById(R.id.tv_order_mark);

            tv_del = (TextView) view.findViewById(R.id.tv_del);
            // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to
            // be switched back on in the next line.
            tv_del.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            tv_del.getPaint().setAntiAlias(true);//抗锯齿
        }

    }

    private void showGoods(KitchenBeanNew kitchenBean, KitchenViewHolder vh) {
        vh.recyclerView.setVisibility(View.VISIBLE);
        // The bean is assigned to the goods adapter before updateData so the nested adapter holds
        // the order it is rendering.
        vh.goodsAdapter.kitchenBeanNew = kitchenBean;
        vh.goodsAdapter.updateData(kitchenBean);//刷新数据

    }

    /**
     * Visibility is reset to VISIBLE first because a recycled view may have been hidden. For a
     * null or blank value, isAtLeast true makes the view invisible and false shows the label
     * alone; otherwise label and value are joined, e.g. "Cashier：" with "02" gives "Cashier：02".
     */
    private void setText(TextView textView, String title, String value, boolean isAtLeast) {
        textView.setVisibility(View.VISIBLE);
        if ((value == null || value.trim().length() == 0)) {
            if (isAtLeast) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setText(title);
            }
        } else {
            textView.setText(title + value);
        }
    }

    /*
     * 打印失败，做标记，闪烁“打印失败”提示
     * */
    public void setPrintFailOrder(KitchenBeanNew kitchenBean) {
        // An order already marked "1" clears the flag instead of setting it. Clearing does not
        // notify the adapter, so a flag already on screen stays until that row is bound again.
        // Setting the flag refreshes that row, when the same object is in the list, and the row of
        // the previously flagged order.
        if (kitchenBean != null && "1".equals(kitchenBean.is_printed))
            kitchenBean = null;

        if (kitchenBean == null) {
            printFailOrder = null;
        } else {
            String oldFailOrder = printFailOrder;
            printFailOrder = kitchenBean.storeorder_id;
            // indexOf relies on KitchenBeanNew.equals, so the changed row is found only when the
            // list holds a matching bean.
            int index = kitchenBeans.indexOf(kitchenBean);
            if (index != -1)
                notifyItemChanged(index);
            // When a different order was flagged before, every row whose id matches the old id,
            // trimmed, is refreshed so its blinking marker is removed.
            if (oldFailOrder != null && !oldFailOrder.equals(printFailOrder)) {
                for (int i = 0; i < kitchenBeans.size(); i++) {
                    if (oldFailOrder.trim().equals(kitchenBeans.get(i).storeorder_id))
                        notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Picks the time to check by dining type: pay_success_date for fastfood and takeout,
     * transfer_kitchen_time for eat-in, and an empty string for any other type. An exception from
     * isTimeOut leaves isOverTime false, which gives the red frame with 3dp padding; a timed-out
     * order gets the grey frame with 1dp padding.
     */
    private void judgeItemBG(KitchenViewHolder vh, KitchenBeanNew kitchenBean) {
        String transfer_kitchen_time = "";
        if ("fastfood".equals(kitchenBean.diningType)) {
            transfer_kitchen_time = kitchenBean.pay_success_date;
        } else if ("eatin".equals(kitchenBean.diningType)) {
            transfer_kitchen_time = kitchenBean.transfer_kitchen_time;
        } else if ("takeout".equals(kitchenBean.diningType)) {
            transfer_kitchen_time = kitchenBean.pay_success_date;
        }
        boolean isOverTime = false;
        try {
            isOverTime = CommonUtils.isTimeOut(transfer_kitchen_time, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isOverTime) {
            vh.view.setPadding(dp3, dp3, dp3, dp3);
            vh.view.setBackgroundResource(R.drawable.bg_red_frame);
        } else {
            vh.view.setPadding(dp1, dp1, dp1, dp1);
            vh.view.setBackgroundResource(R.drawable.bg_frame_d8d8d8);
        }
    }

    /**
     * Clears and refills the adapter's own list rather than replacing the reference, so outside
     * holders of that list stay in step; null just empties it. The argument must be a different
     * list from kitchenBeans, because clear runs before addAll.
     */
    public void updateData(ArrayList<KitchenBeanNew> kitchenBeans) {
        this.kitchenBeans.clear();
        if (kitchenBeans != null)
            this.kitchenBeans.addAll(kitchenBeans);
        notifyDataSetChanged();
    }
}
