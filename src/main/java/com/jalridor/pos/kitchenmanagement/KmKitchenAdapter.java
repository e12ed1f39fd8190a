/*
 * Binds a list of kitchen orders to RecyclerView cards, each with a header whose text depends on
 * the dining type, an inner goods list, a print link and three state buttons. The state buttons
 * map to is_complete values "0", "1" and "2". The adapter is the click listener for every state
 * button, and each button carries its view holder as a tag so onClick can reach the bound order.
 * setStatus paints a card for a state. When called from a click, it first writes the state into
 * the order and reports it to the activity through changeListData. The adapter shares fields with
 * the activity: temp_complete, printOrderBean, the printer and the background drawables.
 */
package com.jalridor.pos.kitchenmanagement;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.KitchenBeanNew;

import java.util.ArrayList;

/**
 * One adapter instance serves as the OnClickListener for the inline, now and complete buttons of
 * every card, so clicks are told apart by view id.
 */
public class KmKitchenAdapter extends RecyclerView.Adapter<KmKitchenAdapter.KitchenViewHolder> implements View.OnClickListener {

    /**
     * The owning activity. It supplies strings and drawables, and its temp_complete,
     * printOrderBean and changeListData are read and written here.
     */
    private KitchenManagementActivity context;

    // 数据源
    public ArrayList<KitchenBeanNew> kitchenBeans;
    /**
     * Labels are resolved once in the constructor. Those built with a trailing full-width colon
     * are used as prefixes, with the value appended by setText.
     */
    private String str_wait_num;
    private String str_meal_number;
    private String str_buyer_vip_name;
    private String str_pay_time;
    private String str_cashier;
    private String str_pos;
    private String str_print;
    private String str_printed;
    private String str_location;
    private String str_order_sn;
    private String str_kitchen_order;
    private String str_waiter;
    private String str_kitchen_time;
    private String str_service_tab;
    private String str_takeout;

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up once
     * the adapter is notified.
     */
    public KmKitchenAdapter(KitchenManagementActivity context, ArrayList<KitchenBeanNew> kitchenBeans) {
        //接收外界传递过来的参数
        this.context = context;
        this.kitchenBeans = kitchenBeans;

        // A full-width colon is appended so a label and value join directly, for example the
        // cashier label followed by a username.
        str_wait_num = context.getString(R.string.str_wait_num) + "：";
        str_meal_number = context.getString(R.string.str_meal_number) + "：";
        str_buyer_vip_name = context.getString(R.string.str_member_name) + "：";

        // str_pay_time, str_print, str_printed, str_order_sn and str_takeout are kept without the
        // colon.
        str_pay_time = context.getString(R.string.str_pay_time);
        str_cashier = context.getString(R.string.str_cashier) + "：";
        str_pos = context.getString(R.string.str_pos) + "：";
        str_print = context.getString(R.string.str_print);
        str_printed = context.getString(R.string.str_printed);
        str_location = context.getString(R.string.str_location) + "：";
        str_order_sn = context.getString(R.string.str_order_sn);
        str_kitchen_order = context.getString(R.string.str_kitchen_order) + "：";
        str_waiter = context.getString(R.string.str_waiter) + "：";
        str_kitchen_time = context.getString(R.string.str_kitchen_time) + "：";
        str_service_tab = context.getString(R.string.str_service_tab) + "：";
        str_takeout = context.getString(R.string.str_takeout);
    }

    // 要展示条目的个数
    @Override
    public int getItemCount() {
        return kitchenBeans.size();
    }

    // 要展示条目对应的viewHolder
    public class KitchenViewHolder extends RecyclerView.ViewHolder {

        //ViewHolder可以理解成对象模板
        //1.完成findViewByID
        //2.拿到每个条目对应的Object

        public ArrayList<View> alView = new ArrayList<>();

        public View view;
        public LinearLayout ll_top;
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_sn;
        public TextView tv_status;
        public TextView tv_takeway;//打包
        public TextView tv_print;
        public TextView tv_cashier;
        public TextView tv_pos;
        public TextView tv_mark;
        public LinearLayout ll_cashier;
        public LinearLayout ll_mark;

        public Button btn_inline;
        public Button btn_now;
        public Button btn_complete;

        public RecyclerView rv_kitchen_goods;
        public KmGoodsKitchenAdapter goodsAdapter;

        /**
         * The order currently bound to this holder. It is set on each bind, so after reuse it
         * always points at the latest row, and the print and state handlers act on that row.
         */
        public KitchenBeanNew kitchenBeanNew;

        public KitchenViewHolder(final View view) {
            //由用布局layout-》view
            super(view);
            this.view = view;
            ll_top = ((LinearLayout) view.findViewById(R.id.ll_top));
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_sn = (TextView) view.findViewById(R.id.tv_sn);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_print = (TextView) view.findViewById(R.id.tv_print);
            tv_cashier = (TextView) view.findViewById(R.id.tv_cashier);
            tv_pos = (TextView) view.findViewById(R.id.tv_pos);
            tv_mark = (TextView) view.findViewById(R.id.tv_mark);
            ll_cashier = (LinearLayout) view.findViewById(R.id.ll_cashier);
            ll_mark = (LinearLayout) view.findViewById(R.id.ll_mark);
            btn_inline = (Button) view.findViewById(R.id.btn_inline);
            btn_now = (Button) view.findViewById(R.id.btn_now);
            btn_complete = (Button) view.findViewById(R.id.btn_complete);

            rv_kitchen_goods = (RecyclerView) view.findViewById(R.id.rv_kitchen_goods);
            // Each holder owns one goods adapter that starts empty. showGoods refills it on every
            // bind instead of creating a new adapter.
            goodsAdapter = new KmGoodsKitchenAdapter(context, new ArrayList<>());
            rv_kitchen_goods.setLayoutManager(new LinearLayoutManager(context));
            rv_kitchen_goods.setAdapter(goodsAdapter);

            // These views are passed to the activity's setViewFont through the static CommonFileds
            // reference rather than through context.
            alView.add(tv_title);
            alView.add(tv_time);
            alView.add(tv_sn);
            alView.add(tv_status);
            alView.add(tv_takeway);
            alView.add(btn_inline);
            alView.add(btn_now);
            alView.add(btn_complete);
            CommonFileds.kitchenManagementActivity.setViewFont(alView);

            // Registered once per holder but reads kitchenBeanNew at click time, so it prints
            // whichever order is bound now. It stores that order in printOrderBean before asking
            // the USB printer to connect.
            tv_print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.printOrderBean = kitchenBeanNew;
                    context.myNewPrinter.connectUSBPrinter(false,kitchenBeanNew);
                }
            });
        }
    }

    // viewHolder的创建，只调用N次（N为屏幕当前显示item条目数量）
    @Override
    public KitchenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.layout_km_kitchen_item, parent, false);
        return new KitchenViewHolder(view);
    }

    // viewHolder的绑定，每次要显示的时候调用（复用判断，滚回来也会调用）
    @Override
    public void onBindViewHolder(final KitchenViewHolder vh, int position) {
        // Stores the order on the holder first, because the print and state handlers read it from
        // there.
        KitchenBeanNew kbn = kitchenBeans.get(position);
        vh.kitchenBeanNew = kbn;

        // When kitchen_id is null, parent_order_sn is shown as the serial instead.
        String kitchen_id = kbn.kitchen_id;
        if (kitchen_id == null)
            kitchen_id = kbn.parent_order_sn;
        String title = "";
        // Reset to visible on every bind because the eatin "net" branch hides it and this holder
        // may be reused for another order.
        vh.ll_cashier.setVisibility(View.VISIBLE);

        // When diningType is null, none of the header texts are set during this bind.
        if (kbn.diningType == null) {
        } else {
            // Fast food: the title is the wait number and the time is the payment time in HH:mm
            // form.
            if (kbn.diningType.equals("fastfood")) {
                if (kbn.tcpGetNum > 0) {
                    title = title + kbn.wait_num;
                } else {
                    title = title + kbn.wait_num;
                }
                String orderTime = CommonUtils.getPatternTime(kbn.create_date, "MM-dd HH:mm");
                if (orderTime != null && orderTime.trim().length() > 0) {
                }

                String payTime = CommonUtils.getPatternTime(kbn.pay_success_date, "HH:mm");
                setText(vh.tv_title, title, null, false);
                setText(vh.tv_sn, kitchen_id, null, false);
                setText(vh.tv_time, payTime, null, false);
                setText(vh.tv_cashier, str_cashier, kbn.cashier_username, false);
                setText(vh.tv_pos, str_pos, kbn.pos_name, false);

            } else if (kbn.diningType.equals("eatin")) {
                // Eat-in with printer_con_type "net": the title is built as category, table and
                // short flag, for example "Hall - A3（12）", and is also written back to
                // kbn.location. The time shown is the transfer-to-kitchen time, the labels switch
                // to waiter and service tab, and the cashier row is hidden.
                if (kbn.printer_con_type.equals("net")) {
                    String short_table_flag_sn = kbn.short_table_flag_sn;
                    title = kbn.table_category_name + " - " + kbn.table_name + "（" + short_table_flag_sn + "）";
                    kbn.location = title;
                    String tRTime = CommonUtils.getPatternTime(kbn.transfer_kitchen_time, "HH:mm");

                    setText(vh.tv_title, title, null, false);
                    setText(vh.tv_sn, kitchen_id, null, false);
                    setText(vh.tv_time, tRTime, null, false);
                    setText(vh.tv_cashier, str_waiter, kbn.cashier_username, false);
                    setText(vh.tv_pos, str_service_tab, kbn.pos_name, false);
                    vh.ll_cashier.setVisibility(View.GONE);

                } else {
                    // Other eat-in orders use the stored kbn.location as the title and show the
                    // payment time.
                    String payTime = CommonUtils.getPatternTime(kbn.pay_success_date, "HH:mm");
                    setText(vh.tv_title, kbn.location, null, false);
                    setText(vh.tv_sn, kitchen_id, null, false);
                    setText(vh.tv_time, payTime, null, false);
                    setText(vh.tv_cashier, str_waiter, kbn.cashier_username, false);
                    setText(vh.tv_pos, str_service_tab, kbn.pos_name, false);
                }
            } else if (kbn.diningType.equals("takeout")) {
                // Takeout builds the same category - table（flag） title and stores it in
                // kbn.location, but keeps the cashier and POS labels.
                try {
                    title = kbn.short_table_flag_sn;
                } catch (Exception e) {
                } finally {
                }

                title = kbn.table_category_name + " - " + kbn.table_name + "（" + title + "）";
                kbn.location = title;

                String orderTime = CommonUtils.getPatternTime(kbn.create_date, "MM-dd HH:mm");
                if (orderTime != null && orderTime.trim().length() > 0) {
                }
                String payTime = CommonUtils.getPatternTime(kbn.pay_success_date, "HH:mm");
                setText(vh.tv_title, title, null, false);
                setText(vh.tv_sn, kitchen_id, null, false);
                setText(vh.tv_time, payTime, null, false);
                setText(vh.tv_cashier, str_cashier, kbn.cashier_username, false);
                setText(vh.tv_pos, str_pos, kbn.pos_name, false);
            }
        }

        // Paints the card for the stored state with isOnclick false, so no list change is reported
        // during binding. Any value other than "0", "1" or "2" paints nothing here.
        if (kbn.is_complete.equals("0")) {
            setStatus(vh.btn_inline, vh, false);
        } else if (kbn.is_complete.equals("1")) {
            setStatus(vh.btn_now, vh, false);
        } else if (kbn.is_complete.equals("2")) {
            setStatus(vh.btn_complete, vh, false);
        }

        // Tags and the listener are set on every bind so onClick gets the holder that is currently
        // showing this row.
        vh.btn_inline.setTag(vh);
        vh.btn_now.setTag(vh);
        vh.btn_complete.setTag(vh);

        vh.btn_inline.setOnClickListener(this);
        vh.btn_now.setOnClickListener(this);
        vh.btn_complete.setOnClickListener(this);

        showGoods(kbn, vh);
    }

    /**
     * Makes the view visible, then shows str + msg when msg is not blank. Otherwise it either
     * hides the view (isNeedGone) or shows str alone. For example, a cashier label with msg "amy"
     * gives the label plus "amy", and a null msg gives the bare label. Every call in this adapter
     * passes false, so this method never hides a view.
     */
    private void setText(TextView tv, String str, String msg, boolean isNeedGone) {
        tv.setVisibility(View.VISIBLE);
        if (msg != null && msg.trim().length() > 0) {
            tv.setText(str + msg);
        } else {
            if (isNeedGone) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(str);
            }
        }
    }

    /**
     * Hands the order's goods list to the holder's own inner adapter.
     */
    private void showGoods(KitchenBeanNew kitchenBean, final KitchenViewHolder vh) {
        vh.rv_kitchen_goods.setVisibility(View.VISIBLE);
        vh.goodsAdapter.updateData(kitchenBean.list);
    }

    //#######################事件#####################
    //设置状态；状态跨越"完成"时交给列表重新分组，不再刷新当前条目
    public void setStatus(View v, final KitchenViewHolder holder, boolean isOnclick) {
        context.temp_complete = holder.kitchenBeanNew.is_complete;
        if (v instanceof Button) {
            if (v.getId() == R.id.btn_inline) {
                holder.kitchenBeanNew.is_complete = "0";
                if (isOnclick) {
                    // Moving from "2" to "0" crosses the completed boundary. changeListData gets
                    // true, and the method returns without painting.
                    if (context.temp_complete.equals("2")) {
                        context.changeListData(holder.kitchenBeanNew, true);
                        return;
                    } else {
                        context.changeListData(holder.kitchenBeanNew, false);
                    }
                }
                // Reached on a bind, or on a click that stays on the same side of the boundary.
                // The header and all three buttons are repainted so a reused card shows no
                // leftover colours.
                holder.ll_top.setBackground(context.gdInline_top);
                holder.btn_inline.setBackground(context.gdInline_sel);
                holder.btn_now.setBackground(context.gdNow_unsel);
                holder.btn_complete.setBackground(context.gdComplete_unsel);
                holder.btn_inline.setTextColor(Color.parseColor("#ffffff"));
                holder.btn_now.setTextColor(Color.parseColor("#c4c4c4"));
                holder.btn_complete.setTextColor(Color.parseColor("#c4c4c4"));
            } else if (v.getId() == R.id.btn_now) {
                holder.kitchenBeanNew.is_complete = "1";
                if (isOnclick) {
                    // Same rule for "1": leaving "2" passes true and returns, while "0" to "1"
                    // passes false and then paints.
                    if (context.temp_complete.equals("2")) {
                        context.changeListData(holder.kitchenBeanNew, true);
                        return;
                    } else {
                        context.changeListData(holder.kitchenBeanNew, false);
                    }
                }
                holder.ll_top.setBackground(context.gdNow_top);
                holder.btn_inline.setBackground(context.gdInline_unsel);
                holder.btn_now.setBackground(context.gdNow_sel);
                holder.btn_complete.setBackground(context.gdComplete_unsel);
                holder.btn_inline.setTextColor(Color.parseColor("#c4c4c4"));
                holder.btn_now.setTextColor(Color.parseColor("#ffffff"));
                holder.btn_complete.setTextColor(Color.parseColor("#c4c4c4"));
            } else if (v.getId() == R.id.btn_complete) {
                holder.kitchenBeanNew.is_complete = "2";
                if (isOnclick) {
                    // Moving into "2" from "0" or "1" passes true and returns. Clicking complete
                    // on an already completed card passes false and repaints it.
                    if (context.temp_complete.equals("0") || context.temp_complete.equals("1")) {
                        context.changeListData(holder.kitchenBeanNew, true);
                        return;
                    } else {
                        context.changeListData(holder.kitchenBeanNew, false);
                    }
                }
                holder.ll_top.setBackground(context.gdComplete_top);
                holder.btn_inline.setBackground(context.gdInline_unsel);
                holder.btn_now.setBackground(context.gdNow_unsel);
                holder.btn_complete.setBackground(context.gdComplete_sel);
                holder.btn_inline.setTextColor(Color.parseColor("#c4c4c4"));
                holder.btn_now.setTextColor(Color.parseColor("#c4c4c4"));
                holder.btn_complete.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Only the three state buttons are handled. Their tag holds the holder set in
     * onBindViewHolder, and the view passed in is used as the target state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_complete || id == R.id.btn_inline || id == R.id.btn_now) {
            KitchenViewHolder holder = (KitchenViewHolder) v.getTag();
            setStatus(v, holder, true);
        }
    }
}
