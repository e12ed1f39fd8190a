/*
 * Kitchen-screen list adapter that shows one card per kitchen order and, inside each card, a
 * nested goods list run by KmGoodsKitchenAdapterNEW. onBindViewHolder picks the card's colours,
 * table or take-away label and time from the order's dining type, then sets the overdue timer from
 * the saved timeout setting. The holder's clicks change the selection or the status of the goods.
 * setSelectGoodsStatus then works out the order-level status through setStatus and passes it back
 * to KitchenManagementActivityNEW, which also keeps the shared selection map hm_goodsIsSel.
 * sessionManager must be assigned from outside before binding, or the timer is left unset.
 */
package com.jalridor.pos.kitchenmanagement;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KmKitchenAdapterNEW extends RecyclerView.Adapter<KmKitchenAdapterNEW.KitchenViewHolder> {
    /**
     * Owning activity; used for strings, drawables, the selection map, printing and the
     * data-change callbacks.
     */
    private KitchenManagementActivityNEW context;
    /**
     * Backing list of orders; updateData replaces the reference rather than copying it.
     */
    public ArrayList<KitchenBeanNew> kitchenBeans;
    /**
     * Label prefixes are read once here; most have a full-width colon appended so a value can
     * follow directly.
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
     * Select-all and select-none icons for the tv_select toggle, shared by every card.
     */
    private Drawable draKmAll;
    private Drawable draKmNone;
    public SessionManager sessionManager;
    /**
     * storeorder_id of the most recent order passed to setPrintFailOrder that was not marked
     * printed, or null.
     */
    private String printFailOrder;

    public KmKitchenAdapterNEW(KitchenManagementActivityNEW context, ArrayList<KitchenBeanNew> kitchenBeans) {
        this.context = context;
        this.kitchenBeans = kitchenBeans;

        // The context must be non-null here, because every label and icon is loaded in the
        // constructor.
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
        draKmAll = context.getResources().getDrawable(R.drawable.km_all);
        // Bounds are set because TextView.setCompoundDrawables draws a drawable only at its own
        // bounds; without them the icons would not appear.
        draKmAll.setBounds(0, 0, draKmAll.getMinimumWidth(), draKmAll.getMinimumHeight());
        draKmNone = context.getResources().getDrawable(R.drawable.km_none);
        draKmNone.setBounds(0, 0, draKmNone.getMinimumWidth(), draKmNone.getMinimumHeight());
    }

    @Override
    public KitchenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_km_kitchen_item_new, parent, false);
        return new KitchenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final KitchenViewHolder holder, int position) {
        // Stores the bean on the holder so that its click handler acts on the order currently
        // shown, not on one from an earlier binding.
        final KitchenBeanNew kitchenBean = kitchenBeans.get(position);
        holder.kitchenBeanNew = kitchenBean;

        //外卖标志
        Drawable dra_takeaway = context.getResources().getDrawable(R.drawable.km_takeaway);
        dra_takeaway.setBounds(0, 0, dra_takeaway.getMinimumWidth(), dra_takeaway.getMinimumHeight());
        //餐桌标志
        Drawable dra_table = context.getResources().getDrawable(R.drawable.km_table);
        dra_table.setBounds(0, 0, dra_table.getMinimumWidth(), dra_table.getMinimumHeight());

        // Orders without a kitchen_id fall back to parent_order_sn; the goods adapter uses this
        // value as the key prefix in hm_goodsIsSel.
        String kitchen_id = kitchenBean.kitchen_id;
        if (kitchen_id == null) {
            kitchen_id = kitchenBean.parent_order_sn;
        }

        holder.goodsAdapter.kitchen_id = kitchen_id;
        holder.goodsAdapter.SetNecessary(this, kitchenBean, holder);

        String table_num = "";
        // table flag shown inside the location text; empty when there is no short table flag
        String table_flag = "";

        try {
            String short_table_flag_sn = kitchenBean.short_table_flag_sn;
            // With a short table flag, the flag is both the card number and the bracketed flag;
            // otherwise the kitchen id is shown as the number.
            if (short_table_flag_sn != null) {
                table_flag = short_table_flag_sn;
                table_num = short_table_flag_sn;
            } else {
                table_num = kitchen_id ;
            }
        } catch (Exception e) {
            table_num = kitchen_id;
            table_flag = null;
        }

        String wait_num = kitchenBean.wait_num; //取餐号
        String location = kitchenBean.location;
        // When no location is given but a table category is, the location is built as
        // category-table（flag）; for example category "Hall", table "A3" and flag "12" give
        // "Hall-A3（12）".
        if (location == null) {
            if (kitchenBean.table_category_name != null) {
                location = kitchenBean.table_category_name + "-" + kitchenBean.table_name + "（" + table_flag + "）";
            }
        }

        String transfer_kitchen_time = null;
        // Each time is formatted on its own, so a bad date leaves only that string null and does
        // not stop the bind.
        try {
            transfer_kitchen_time = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cr_da = null;
        try {
            cr_da = CommonUtils.getPatternTime(kitchenBean.create_date, "MM-dd HH:mm"); //下单时间
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pay_success_date = kitchenBean.pay_success_date;//支付完成时间
        String pay_time = null;
        try {
            pay_time = CommonUtils.getPatternTime(pay_success_date, "HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Holders are recycled, so the number views and their icons are hidden and cleared first;
        // each dining-type branch then turns on only the view it uses.
        holder.tv_people.setVisibility(View.GONE);
        holder.tv_takeaway.setVisibility(View.GONE);
        holder.tv_eatin.setVisibility(View.GONE);
        holder.tv_takeaway.setCompoundDrawables(null, null, null, null);
        holder.tv_eatin.setCompoundDrawables(null, null, null, null);

        // Dining type sets the label, the colours, the number view and the shown time. Fast food
        // and take-out show the pay time. Eat-in shows the kitchen transfer time with a table icon
        // only when printer_con_type is "net", and the pay time for other printer types. Any other
        // value leaves these views as they were.
        if (kitchenBean.diningType != null) {
            if (kitchenBean.diningType.equals("fastfood")) {
                holder.tv_dineType.setText(context.getString(R.string.str_fastfood));
                holder.ll_other.setBackgroundResource(R.drawable.bg_bddfb9_bottom);
                holder.ll_top.setBackgroundResource(R.drawable.bg_gradient_ffb6d7a8);
                holder.tv_eatin.setVisibility(View.VISIBLE);
                holder.tv_eatin.setText(table_num);
                holder.tv_time.setText(pay_time);
                holder.goodsAdapter.theType = "fastfood";
            } else if (kitchenBean.diningType.equals("eatin")) {
                holder.tv_dineType.setText(context.getString(R.string.str_for_here));
                if (kitchenBean.printer_con_type.equals("net")) {
                    holder.ll_other.setBackgroundResource(R.drawable.bg_fff5cf_bottom);
                    holder.ll_top.setBackgroundResource(R.drawable.bg_gradient_fffff9df);
                    holder.tv_eatin.setCompoundDrawables(dra_table, null, null, null);
                    holder.tv_eatin.setVisibility(View.VISIBLE);
                    holder.tv_eatin.setText(location);
                    holder.tv_time.setText(transfer_kitchen_time);
                } else {
                    holder.ll_other.setBackgroundResource(R.drawable.bg_fff5cf_bottom);
                    holder.ll_top.setBackgroundResource(R.drawable.bg_gradient_fffff9df);
                    holder.tv_eatin.setVisibility(View.VISIBLE);
                    holder.tv_eatin.setText(location);
                    holder.tv_time.setText(pay_time);
                }
                holder.goodsAdapter.theType = "eatin";
            } else if (kitchenBean.diningType.equals("takeout")) {
                holder.tv_dineType.setText(context.getString(R.string.str_takeout));
                holder.ll_other.setBackgroundResource(R.drawable.bg_cefcff_bottom);
                holder.ll_top.setBackgroundResource(R.drawable.bg_gradient_ffd8fffe);
                holder.tv_takeaway.setCompoundDrawables(dra_takeaway, null, null, null);
                holder.tv_takeaway.setVisibility(View.VISIBLE);
                holder.tv_takeaway.setText(table_num);
                holder.tv_time.setText(pay_time);
                // The goods adapter is given "takeaway" for take-out orders, not the bean's
                // "takeout" value.
                holder.goodsAdapter.theType = "takeaway";
            }
        }
        try {
            setRestTime(holder, kitchenBean.pay_success_date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status "2" hides the timer but keeps its space in the layout, so the card's layout does
        // not shift.
        if (kitchenBean.is_complete.equals("2")) {
            holder.ll_time.setVisibility(View.INVISIBLE);
        } else {
            holder.ll_time.setVisibility(View.VISIBLE);
        }
        if (kitchenBean.print_count > 0) {
            holder.tv_printed.setVisibility(View.VISIBLE);
        } else {
            holder.tv_printed.setVisibility(View.GONE);
        }
        // The buttons are tagged with the bound holder, replacing the tags set in the holder
        // constructor.
        holder.btn_inline.setTag(holder);
        holder.btn_now.setTag(holder);
        holder.btn_complete.setTag(holder);

        showGoods(kitchenBean, holder);

    }

    /**
     * Reads km_kitchen_time_out from the settings as minutes, colours the timer red once that much
     * time has passed since the given date and green before that, and fills minutes_tv from
     * CommonUtils.getTimeInstance using the same date and limit. Any failure, such as a missing
     * setting or an unparseable value, is caught and leaves the timer as it was.
     */
    private void setRestTime(final KitchenViewHolder holder, final String model) {
        try {
            String km_kitchen_time_out = sessionManager.getSettingsDetails().get("km_kitchen_time_out");
            int sec_temp = Integer.parseInt(km_kitchen_time_out);
            if (isTimeOut(model, sec_temp)) {
                holder.ll_time.setBackgroundResource(R.drawable.shape_red);
            } else {
                holder.ll_time.setBackgroundResource(R.drawable.shape_green);
            }
            String member_tagAcquire = CommonUtils.getTimeInstance(model, sec_temp);
            holder.minutes_tv.setText(member_tagAcquire);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // true once the given minutes have passed since time
    private boolean isTimeOut(String time, int sec_temp) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        Date date2 = null;
            // Formatting and then parsing the current time drops its milliseconds, so both sides
            // compare at whole-second precision.
            date1 = sdf.parse(sdf.format(new Date()));
            date2 = sdf.parse(time);
        return date1.getTime() >= (date2.getTime() + sec_temp * 60 * 1000);
    }

    @Override
    public int getItemCount() {
        return kitchenBeans.size();
    }

    private void showGoods(KitchenBeanNew kitchenBean, KitchenViewHolder holder) {
       holder.rv_kitchen_goods.setVisibility(View.VISIBLE);
        // The nested adapter is refilled with this order's goods on every bind, because the holder
        // may have shown another order before.
        holder.goodsAdapter.updateData(kitchenBean.list);
    }

    /**
     * The order takes the requested status only when every goods item already has it; otherwise it
     * falls back to "0". Either way the activity is told of the change.
     */
    public void setStatus(KitchenBeanNew kitchenBeanNew, String is_complete) {
        if (isAllGoodsInStatus(kitchenBeanNew, is_complete)) {
            kitchenBeanNew.is_complete = is_complete;
            context.changeListData(kitchenBeanNew, false);
        } else {
            kitchenBeanNew.is_complete = "0";
            context.changeListData(kitchenBeanNew, false);
        }
    }

    /**
     * Returns true for a null or empty goods list, false at the first item with a different
     * status, and false if any comparison throws, for example on a null status.
     */
    private boolean isAllGoodsInStatus(KitchenBeanNew kitchenBeanNew, String is_complete) {
        boolean isOk = true;
        try {
           if (kitchenBeanNew.list != null) {
               for (KitchenGoodsNew kgn : kitchenBeanNew.list) {
                   if (!kgn.is_complete.equals(is_complete)) {
                       isOk = false;
                       break;
                   }
               }
            }
        } catch (Exception e) {
            return false;
        }
        return isOk;
    }
    /**
     * Returns true when the list is null or empty or when every item is selected, and false at the
     * first unselected item. It leaves isSel as it found it, and an exception also yields false.
     */
    private boolean hasSelectAllGoods(KitchenBeanNew kitchenBeanNew) {
        boolean flag = false;
        try {
            if (kitchenBeanNew.list != null) {
                for (KitchenGoodsNew kgn : kitchenBeanNew.list) {
                    if (kgn.isSel == false) {
                        kgn.isSel = false;
                        return flag;
                    } else {
                        kgn.isSel = true;
                    }
                }
            }
            flag = true;
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * Gives each selected goods item the new status, removes its key from the shared selection
     * map, clears the item's selection and sends it to the activity. The order-level status is
     * then checked against "2", so the order counts as complete only when every item is complete;
     * otherwise it is reset to "0".
     */
    private void setSelectGoodsStatus(KitchenBeanNew kitchenBeanNew, String is_complete, KitchenViewHolder viewHolder) {
        if (kitchenBeanNew.list != null) {
            for (KitchenGoodsNew kgn : kitchenBeanNew.list) {
                if (kgn.isSel) {
                    kgn.is_complete = is_complete;
                    context.hm_goodsIsSel.remove(viewHolder.goodsAdapter.kitchen_id + "/" + kgn.tempTime);
                    kgn.isSel = false;
                    context.updateKitchenGoodsBean(kgn);
                }
            }
        }

        viewHolder.goodsAdapter.notifyDataSetChanged();
        setStatus(kitchenBeanNew, "2");
    }

    /**
     * Updates the select toggle icon from the current selection without changing it.
     */
    public void setSelectAllGoodsBtn(KitchenBeanNew kitchenBeanNew, KitchenViewHolder viewHolder) {
        if (hasSelectAllGoods(kitchenBeanNew)) {
            viewHolder.tv_select.setCompoundDrawables(draKmAll, null, null, null);
        } else {
            viewHolder.tv_select.setCompoundDrawables(draKmNone, null, null, null);
        }

    }

    /**
     * Holds one order card's views plus its own nested goods adapter, which is created once per
     * holder and refilled on each bind.
     */
    public class KitchenViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View view;
        public LinearLayout ll_other;
        public LinearLayout ll_top;
        public LinearLayout ll_time;
        public LinearLayout ll_select;
        public LinearLayout ll_print;
        public LinearLayout ll_mark;

        public TextView tv_takeaway;
        public TextView tv_eatin;
        public TextView tv_people;
        public TextView tv_time;
        public TextView minutes_tv;
        public TextView tv_order_mark;
        public TextView tv_select;
        public TextView tv_dineType;
        public TextView tv_printed;

        /**
         * Not filled or read in this class.
         */
        public ArrayList<View> alView = new ArrayList<View>();

        public Button btn_inline;
        public Button btn_now;
        public Button btn_complete;
        public ImageButton ib_more;

        public RecyclerView rv_kitchen_goods;
        public KmGoodsKitchenAdapterNEW goodsAdapter;

        /**
         * Order currently bound to this card; set in onBindViewHolder before any click can reach
         * it.
         */
        public KitchenBeanNew kitchenBeanNew;

        public KitchenViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ll_other = (LinearLayout) itemView.findViewById(R.id.ll_other);
            ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
            ll_time = (LinearLayout) itemView.findViewById(R.id.ll_time);
            ll_select = (LinearLayout) itemView.findViewById(R.id.ll_select);
            ll_print = (LinearLayout) itemView.findViewById(R.id.ll_print);
            ll_mark = (LinearLayout) itemView.findViewById(R.id.ll_mark);

            tv_takeaway = (TextView) itemView.findViewById(R.id.tv_takeaway);
            tv_eatin = (TextView) itemView.findViewById(R.id.tv_eatin);
            tv_people = (TextView) itemView.findViewById(R.id.tv_people);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            minutes_tv = (TextView) itemView.findViewById(R.id.minutes_tv);
            tv_order_mark = (TextView) itemView.findViewById(R.id.tv_order_mark);
            tv_select = (TextView) itemView.findViewById(R.id.tv_select);
            tv_dineType = (TextView) itemView.findViewById(R.id.tv_dineType);
            tv_printed = (TextView) itemView.findViewById(R.id.tv_printed);

            btn_inline = (Button) itemView.findViewById(R.id.btn_inline);
            btn_now = (Button) itemView.findViewById(R.id.btn_now);
            btn_complete = (Button) itemView.findViewById(R.id.btn_complete);
            ib_more = (ImageButton) itemView.findViewById(R.id.ib_more);

            rv_kitchen_goods = (RecyclerView) itemView.findViewById(R.id.rv_kitchen_goods);
            goodsAdapter = new KmGoodsKitchenAdapterNEW(context, new ArrayList<KitchenGoodsNew>());
            rv_kitchen_goods.setLayoutManager(new LinearLayoutManager(context));
            rv_kitchen_goods.setAdapter(goodsAdapter);
            ll_select.setOnClickListener(this);
            ll_print.setOnClickListener(this);
            btn_inline.setOnClickListener(this);
            // kitchenBeanNew is still null while the constructor runs, so these tags start out
            // null; onBindViewHolder replaces them.
            btn_inline.setTag(kitchenBeanNew);
            btn_now.setOnClickListener(this);
            btn_now.setTag(kitchenBeanNew);
            btn_complete.setOnClickListener(this);
            btn_complete.setTag(kitchenBeanNew);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Acts as a toggle: if every item is already selected, all are deselected and
                // recorded as "0" in the shared map; otherwise all are selected and recorded as
                // "1". Keys take the form kitchen_id/tempTime.
                case R.id.ll_select:

                    String kitchen_id = kitchenBeanNew.kitchen_id;
                    if (kitchen_id == null) {
                        kitchen_id = kitchenBeanNew.parent_order_sn;
                    }
                    boolean hasSelectAllGoods = KmKitchenAdapterNEW.this.hasSelectAllGoods(kitchenBeanNew);
                    if (kitchenBeanNew.list != null) {
                        for (KitchenGoodsNew kgn : kitchenBeanNew.list) {
                            if (hasSelectAllGoods) {
                                context.hm_goodsIsSel.put(kitchen_id + "/" + kgn.tempTime, "0");
                                kgn.isSel = false;
                            } else {
                                context.hm_goodsIsSel.put(kitchen_id + "/" + kgn.tempTime, "1");
                                kgn.isSel = true;
                            }
                        }
                    }
                    goodsAdapter.notifyDataSetChanged();

                    // The icon is recomputed after the toggle, so an empty goods list still shows
                    // the select-all icon.
                    if (KmKitchenAdapterNEW.this.hasSelectAllGoods(kitchenBeanNew)) {
                        tv_select.setCompoundDrawables(KmKitchenAdapterNEW.this.draKmAll, null, null, null);
                    } else {
                        tv_select.setCompoundDrawables(KmKitchenAdapterNEW.this.draKmNone, null, null, null);
                    }
                    break;
                case R.id.ll_print:
                    // The order is stored on the activity before the USB printer connection is
                    // requested, so that the activity can find which order to print.
                    context.printOrderBean = kitchenBeanNew;
                    context.myNewPrinter.connectUSBPrinter(false, kitchenBeanNew);
                    break;
                case R.id.btn_inline:
                    // The three buttons apply waiting ("0"), now ("1") or complete ("2") to the
                    // selected goods only.
                    KmKitchenAdapterNEW.this.setSelectGoodsStatus(kitchenBeanNew, "0", this);
                    break;
                case R.id.btn_now:
                    KmKitchenAdapterNEW.this.setSelectGoodsStatus(kitchenBeanNew, "1", this);
                    break;
                case R.id.btn_complete:
                    KmKitchenAdapterNEW.this.setSelectGoodsStatus(kitchenBeanNew, "2", this);
                    break;
            }
        }
    }

    /**
     * An order marked as printed ("1") is treated like null and clears the stored failure. Any
     * other order has its storeorder_id stored, and its card is redrawn if it is found in the list
     * by equals.
     */
    public void setPrintFailOrder(KitchenBeanNew kitchenBean) {

        if (kitchenBean != null&&"1".equals(kitchenBean.is_printed)) {
            kitchenBean = null;
        }

        if (kitchenBean == null) {
            printFailOrder = null;

        } else {
            printFailOrder = kitchenBean.storeorder_id;
            int i = kitchenBeans.indexOf(kitchenBean);
            if (i != -1) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Replaces the whole list and redraws every card; the caller keeps ownership of the list
     * passed in.
     */
    public void updateData(ArrayList<KitchenBeanNew> kitchenBeans) {
        this.kitchenBeans = kitchenBeans;
        notifyDataSetChanged();
    }
}
