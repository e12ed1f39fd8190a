/*
 * Binds one row per kitchen order inside a delayed-print group, filling a header whose title,
 * number, time and staff lines depend on the order's dining type, plus a nested list of the
 * order's goods. The group adapter creates it with an empty list and then calls updateData with
 * the group and its orders. The group is kept so the first row can show its dining message and so
 * it can be passed on when printing. Tapping a row's print view removes that order from the shared
 * list and hands it, the group and this adapter to the kitchen fragment held in CommonFileds.
 */
package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenDelayPrintGroup;
import com.view.MyRecycleView;

import java.util.ArrayList;

public class KitchenDelayPrintAdapter extends RecyclerView.Adapter<KitchenDelayPrintAdapter.KitchenViewHolder> implements View.OnClickListener{
    private Context context;
    /**
     * Set only by updateData, and onBindViewHolder reads its dine_msg for the first row, so
     * updateData must run before any row is bound.
     */
    private KitchenDelayPrintGroup group;
    /**
     * Backing list for the rows. updateData clears and refills it in place and the print click
     * removes from it, so any caller holding the same list sees those changes.
     */
    public ArrayList<KitchenBeanNew> kitchenBeans;
    /**
     * Built once in the constructor and set as the header background of every row, so all rows
     * share this one drawable.
     */
    public GradientDrawable gdInline_top;

    /**
     * Labels are read once from resources. Most get a full-width colon appended so setText can put
     * a value straight after them.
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
     * Caches one row's views and its own goods adapter, which showGoods refills on each bind
     * instead of creating a new adapter.
     */
    public class KitchenViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public LinearLayout ll_top;
        public TextView tv_title;
        public TextView tv_mark;
        public TextView tv_dine_msg;
        public TextView tv_time;
        public TextView tv_sn;
        public TextView tv_cashier;
        public TextView tv_pos;
        public TextView tv_takeway;
        public TextView tv_status;
        public TextView tv_print;
        public LinearLayout ll_mark;
        public LinearLayout ll_cashier;
        public MyRecycleView rv_kitchen_goods;
        public KitchenGoodsDelayPrintAdapter goodsAdapter;
        public KitchenBeanNew kitchenBeanNew;
        public ArrayList<View> alView = new ArrayList<>();

        public KitchenViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ll_top = view.findViewById(R.id.ll_top);
            tv_dine_msg = view.findViewById(R.id.tv_dine_msg);
            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
            tv_sn = view.findViewById(R.id.tv_sn);
            tv_status = view.findViewById(R.id.tv_status);
            tv_print = view.findViewById(R.id.tv_print);
            tv_cashier = view.findViewById(R.id.tv_cashier);
            tv_pos = view.findViewById(R.id.tv_pos);
            tv_mark = view.findViewById(R.id.tv_mark);
            ll_cashier = view.findViewById(R.id.ll_cashier);
            ll_mark = view.findViewById(R.id.ll_mark);
            rv_kitchen_goods = view.findViewById(R.id.rv_kitchen_goods);
            // Uses the outer adapter's context and starts empty until showGoods fills it.
            goodsAdapter = new KitchenGoodsDelayPrintAdapter(context, new ArrayList<>());
            rv_kitchen_goods.setLayoutManager(new LinearLayoutManager(context));
            rv_kitchen_goods.setAdapter(goodsAdapter);

            alView.add(tv_title);
            alView.add(tv_time);
            alView.add(tv_sn);
            alView.add(tv_status);
            alView.add(tv_takeway);

            int szViewID[]={R.id.tv_title,R.id.tv_time,R.id.tv_sn,
                    R.id.tv_status,R.id.tv_print};

            AndroidMethod.setViewFont(alView, szViewID);

            // Set after the font helper so these values win over any size or typeface it applied
            // to the title.
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            tv_title.setTypeface(Typeface.DEFAULT_BOLD ); //字体加粗

        }
    }

    public KitchenDelayPrintAdapter(Context context, ArrayList<KitchenBeanNew> kitchenBeans) {
        this.context = context;
        this.kitchenBeans = kitchenBeans;
        // Stroke width and corner radius are converted from dp to pixels for the header drawable.
        int innerStrokeWidth = CommonUtils.dp2px(context,2);
        int cornerRadius = CommonUtils.dp2px(context,10);
        gdInline_top = CommonUtils.createRectangleDrawable(context, Color.parseColor("#0099ff"), Color.parseColor("#FFFFFF"),innerStrokeWidth,false,
                new float[]{cornerRadius,cornerRadius,0,0});

        str_wait_num = context.getString(R.string.str_wait_num) + "：";
        str_meal_number = context.getString(R.string.str_meal_number) + "：";
        str_buyer_vip_name = context.getString(R.string.str_member_name) + "：";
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

    @Override
    public KitchenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_kitchedelayprint_item, parent, false);
        KitchenViewHolder kitchenViewHolder = new KitchenViewHolder(v);
        return kitchenViewHolder;
    }

    @Override
    public void onBindViewHolder(final KitchenViewHolder holder, int position) {

        // kitchen_id is shown as the number when present; otherwise the parent order number is
        // used.
        final KitchenBeanNew kitchenBean = kitchenBeans.get(position);
        holder.kitchenBeanNew = kitchenBean;
        String sn = kitchenBean.kitchen_id;
        if(sn == null){
            sn = kitchenBean.parent_order_sn;
        }

        // Shared parts are reset first because a recycled holder may still carry visibility from
        // an earlier row's branch, such as the hidden cashier block of a net eat-in order.
        holder.ll_top.setBackground(gdInline_top);
        holder.ll_cashier.setVisibility(View.VISIBLE);
        holder.tv_dine_msg.setVisibility(View.GONE);

        // Only the first row shows the group's dining message; every other row keeps it hidden
        // from the reset above.
        if(position == 0){
            if(group.dine_msg != null && group.dine_msg.trim().length()>0){
                holder.tv_dine_msg.setVisibility(View.VISIBLE);
                holder.tv_dine_msg.setText(group.dine_msg);
            }else{
                holder.tv_dine_msg.setVisibility(View.GONE);
            }
        }


        // With a null or unmatched dining type, none of the header texts are set here, so the row
        // keeps the texts last bound to its holder. Only the goods list is refreshed.
        if(kitchenBean.diningType != null) {
            // Fast food: the title is the wait number, the time is the payment time, and the staff
            // lines use the cashier and POS labels.
            if (kitchenBean.diningType.equals("fastfood")) {
                String shopNumber = "";
                if (kitchenBean.tcpGetNum <= 0) {
                    shopNumber = kitchenBean.wait_num + "";
                } else {
                    shopNumber = kitchenBean.wait_num + "";
                }

                String date = CommonUtils.getPatternTime(kitchenBean.create_date, "MM-dd HH:mm");
                if (date == null || date.trim().length() <= 0) {

                } else {

                }
                // The time shown is the payment time as HH:mm; the create-date value computed
                // above is replaced here.
                date = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "HH:mm");

                setText(holder.tv_title, shopNumber, null, false);
                setText(holder.tv_sn, sn, null, false);
                setText(holder.tv_time, date, null, false);
                setText(holder.tv_cashier, str_cashier, kitchenBean.cashier_username, false);
                setText(holder.tv_pos, str_pos, kitchenBean.pos_name, false);

            } else if (kitchenBean.diningType.equals("eatin")) {
                // Net-printer eat-in orders build a location title from table category, table name
                // and short flag number. For example, "Hall", "A3" and "0012" give "Hall -
                // A3（0012）". The location is stored back on the bean, the time is the
                // transfer-to-kitchen time, and the cashier block is hidden.
                if (kitchenBean.printer_con_type.equals("net")) {
                    String location;
                    String short_table_flag_sn = kitchenBean.short_table_flag_sn;
                    location = kitchenBean.table_category_name + " - " + kitchenBean.table_name + "（" + short_table_flag_sn + "）";
                    kitchenBean.location = location;

                    String date = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "HH:mm");

                    setText(holder.tv_title, kitchenBean.location, null, false);
                    setText(holder.tv_sn, sn, null, false);
                    setText(holder.tv_time, date, null, false);
                    setText(holder.tv_cashier, str_waiter, kitchenBean.cashier_username, false);
                    setText(holder.tv_pos, str_service_tab, kitchenBean.pos_name, false);
                    holder.ll_cashier.setVisibility(View.GONE);
                } else {

                    // Other eat-in orders pass setText a null msg with isNeedGone true, so the
                    // title view is hidden. The staff lines use the waiter and service labels.
                    String date = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "HH:mm");
                    setText(holder.tv_title, kitchenBean.short_table_flag_sn, null, true);
                    setText(holder.tv_sn, sn, null, false);
                    setText(holder.tv_time, date, null, false);
                    setText(holder.tv_cashier, str_waiter, kitchenBean.cashier_username, false);
                    setText(holder.tv_pos, str_service_tab, kitchenBean.pos_name, false);
                }
            } else if (kitchenBean.diningType.equals("takeout")) {
                String sn_tail = "";
                try {
                    String short_table_flag_sn = kitchenBean.short_table_flag_sn;
                    sn_tail = short_table_flag_sn;
                } catch (Exception e) {

                }

                String shopNumber = "";
                if (kitchenBean.tcpGetNum <= 0) {
                    shopNumber = kitchenBean.wait_num + "";
                } else {
                    shopNumber = kitchenBean.wait_num + "";
                }
                String location = kitchenBean.table_category_name + " - " + kitchenBean.table_name + "（" + sn_tail + "）";
                kitchenBean.location = location;

                String date = CommonUtils.getPatternTime(kitchenBean.create_date, "MM-dd HH:mm");
                if (date == null || date.trim().length() <= 0) {

                } else {

                }
                date = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "HH:mm");

                setText(holder.tv_title, location, null, false);
                setText(holder.tv_sn, sn, null, false);
                setText(holder.tv_time, date, null, false);
                setText(holder.tv_cashier, str_cashier, kitchenBean.cashier_username, false);
                setText(holder.tv_pos, str_pos, kitchenBean.pos_name, false);
            }
        }
        // Goods are refreshed for every row, whatever the dining type.
        showGoods(kitchenBean,holder);

        holder.tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is looked up at click time because earlier removals shift positions. A
                // negative index means the order is already gone, so repeat taps do nothing.
                int pos = kitchenBeans.indexOf(kitchenBean);
                if (pos < 0) {
                    return;
                }
                // Removing from the list before notifying keeps getItemCount in step with the
                // removal the RecyclerView animates.
                kitchenBeans.remove(kitchenBean);
                notifyItemRemoved(pos);

                // CommonFileds.kitchenFragment must be set by the time a print view is tapped. It
                // receives the group, the removed order and this adapter.
                CommonFileds.kitchenFragment.setKitchenBeanDelayPrint(group,kitchenBean,KitchenDelayPrintAdapter.this);
            }
        });
    }



    @Override
    public int getItemCount() {
        return kitchenBeans.size();
    }

    /**
     * Shows str followed by msg when msg has text; for example, "Cashier：" and "Lee" give
     * "Cashier：Lee". With a null or blank msg it shows str alone, or hides the view when
     * isNeedGone is true. The view is made visible first so a view hidden in an earlier bind comes
     * back.
     */
    private void setText(TextView tv, String str, String msg, boolean isNeedGone) {
        tv.setVisibility(View.VISIBLE);
        if (msg == null || msg.trim().length() <= 0) {
            if (isNeedGone) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(str);
            }
        } else {
            tv.setText(str + msg);
        }
    }

    /**
     * Makes the goods list visible and replaces its items with the order's list through the
     * holder's goods adapter.
     */
    private void showGoods(KitchenBeanNew  kitchenBeanNew, KitchenViewHolder holder){

        holder.rv_kitchen_goods.setVisibility(View.VISIBLE);
        holder.goodsAdapter.updateData(kitchenBeanNew.list);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){


        }

    }

    /**
     * Sets 18sp on each TextView. A TextView whose ID is in szViewID ends white and any other ends
     * black; with IDs {a, b}, a view with ID b is set black on a, then white on b, and the loop
     * stops. An empty szViewID leaves the colour unchanged.
     */
    public  static void setViewFont(ArrayList<View> alView, int szViewID[]){
        for (View view :alView) {
            if(view instanceof TextView){
                ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                int currentID = view.getId();

                for (int tempID:szViewID){
                    if(currentID==tempID){
                        ((TextView)view).setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    }else{
                        ((TextView)view).setTextColor(Color.parseColor("#000000"));
                    }
                }
            }else if(view instanceof Button){
                ((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            }
        }
    }

    /**
     * Replaces the rows in place with the given orders and remembers the group for the first row's
     * message and for printing, then redraws the whole list.
     */
    public void updateData(KitchenDelayPrintGroup group,ArrayList<KitchenBeanNew> alKitchenBeans){
        this.group = group;
        kitchenBeans.clear();
        if(kitchenBeans != null){
            kitchenBeans.addAll(alKitchenBeans);
        }
        notifyDataSetChanged();
    }



}
