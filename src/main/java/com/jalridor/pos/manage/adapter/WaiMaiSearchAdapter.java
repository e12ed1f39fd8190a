/*
 * Binds a list of DineRecord orders into the rows of a WaiMaiSearchDialog: each row shows the
 * order number, wait number, computed total, time, status text in a status colour, optional HTML
 * messages and a nested refund-method list. Colours and label strings are resolved once in the
 * constructor, and onBindViewHolder reads them for every row. Each bind first hides the optional
 * views and then shows only those whose message is non-empty. Tapping a row whose status is not 5
 * passes its record to the dine fragment's doOrder and closes the dialog.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.WaiMaiSearchDialog;
import com.jalridor.pos.dine.adapter.DrawbackAdapter;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;

import java.util.ArrayList;
import java.util.List;

public class WaiMaiSearchAdapter extends RecyclerView.Adapter<WaiMaiSearchAdapter.StoreViewHolder> {

    private Context context;
    /**
     * Kept by reference, not copied, so the rows reflect whatever list the caller passed in.
     */
    private List<DineRecord> beans;
    /**
     * Closed after a row tap has handed its order on.
     */
    WaiMaiSearchDialog waiMaiSearchDialog;

    /**
     * Status text colours: BA1F1A for status 1 or 4, 5AA800 for status 2, and 686868 for any other
     * status.
     */
    private int color_5AA800, color_BA1F1A, color_686868;

    private int color_FFF6E7, color_FFFFFF;


    private String
            str_no_pay, str_payed,
            str_take_food_over, str_take_food_wait;


    /**
     * Label prefixes with " :" appended; they are used only in the pad layout.
     */
    private String
            str_order_number, str_opening_date
            ;


    /**
     * Resources are read once here so binding does no lookups per row.
     */
    public WaiMaiSearchAdapter(Context context, List<DineRecord> beans,WaiMaiSearchDialog waiMaiSearchDialog) {
        super();
        this.context = context;
        this.beans = beans;
        this.waiMaiSearchDialog = waiMaiSearchDialog;

        Resources resources = context.getResources();
        color_5AA800 = resources.getColor(R.color.color_5AA800);
        color_BA1F1A = resources.getColor(R.color.color_BA1F1A);
        color_686868 = resources.getColor(R.color.color_686868);

        color_FFF6E7 = resources.getColor(R.color.color_FFF6E7);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);


        str_no_pay = resources.getString(R.string.str_no_pay);
        str_payed = resources.getString(R.string.str_payed);
        str_take_food_over = resources.getString(R.string.take_food_over);
        str_take_food_wait = resources.getString(R.string.take_food_wait);


        str_order_number = resources.getString(R.string.str_order_number) + " :";
        str_opening_date = resources.getString(R.string.str_opening_date) + " :";

    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, and attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.search_order_waimai_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder vh, int position) {
        // Holders are reused, so the optional views start out hidden; otherwise a row without a
        // message would still show the previous row's message.
        vh.tv_order_msg2.setVisibility(View.GONE);
        vh.ll_order_msg3.setVisibility(View.GONE);
        vh.tv_order_msg6.setVisibility(View.GONE);
        vh.tv_order_msg7.setVisibility(View.GONE);


        final DineRecord bean = beans.get(position);
        vh.tv_order_num.setText(bean.table_flag_sn);

        // A wait number that is null, whitespace only or exactly "0" shows as blank; for example
        // "0" gives "" and "12" gives "12".
        if (bean.wait_num==null||bean.wait_num.trim().length()<=0||bean.wait_num.equals("0")) {
            vh.tv_wait_num.setText("");

        }else{
            vh.tv_wait_num.setText(bean.wait_num);
        }

        // Total = total_price + service_charge_price - card_all_price, then passed through
        // CommonUtils.roundOff; for example 100 + 10 - 20 gives 90.
        String s = CommonUtils.roundOff(bean.total_price + bean.service_charge_price - bean.card_all_price);
        vh.tv_total_price.setText(s);
        vh.tv_create_time.setText(bean.meal_time);
        // Appending "" makes the argument a String whatever the field's type, so setText shows the
        // value as text.
        vh.tv_remark.setText(bean.table_flag + "");
        int status = bean.status;
        String status_name=bean.status_name;

        vh.tv_order_status.setText(status_name);

        // Both status views get the same colour, so the two layouts agree.
        if (status == 1||status==4) {
            vh.tv_order_status.setTextColor(color_BA1F1A);
            vh.tv_order_status1.setTextColor(color_BA1F1A);
        } else if (status == 2) {
            vh.tv_order_status.setTextColor(color_5AA800);
            vh.tv_order_status1.setTextColor(color_5AA800);
        } else {

            vh.tv_order_status.setTextColor(color_686868);
            vh.tv_order_status1.setTextColor(color_686868);
        }


        vh.ll_waimai_order_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows with status 5 ignore taps, and the dialog stays open.
                if (bean.status != 5) {

                    // This reaches the order screen through static fields, so
                    // CommonFileds.dineActivity and its dineFragment must be set when the tap
                    // happens.
                    CommonFileds.dineActivity.dineFragment.doOrder(bean);

                    waiMaiSearchDialog.dismiss();
                }
            }
        });


        // Each optional message is shown only when it is non-null and non-empty, and is rendered
        // through CommonUtils.fromHtml.
        String msg6 = bean.msg6;
        if (msg6 != null && msg6.length() > 0) {
            vh.tv_order_msg6.setVisibility(View.VISIBLE);
            vh.tv_order_msg6.setText(CommonUtils.fromHtml(msg6));
        }

        String msg2 = bean.msg2;
        if (msg2 != null && msg2.length() > 0) {
            vh.tv_order_msg2.setVisibility(View.VISIBLE);
            vh.tv_order_msg2.setText(CommonUtils.fromHtml(msg2));
        }

        String msg3 = bean.msg3;
        if (msg3 != null && msg3.length() > 0) {
            vh.ll_order_msg3.setVisibility(View.VISIBLE);
            vh.tv_order_msg3.setText(CommonUtils.fromHtml(msg3));

            ArrayList<OrderHistoryResponse.RefundMethod> tk_pay_list = bean.tk_pay_list;
            // An empty list is passed when there are no refund methods, so the nested list drops
            // the entries it held for an earlier row.
            if (tk_pay_list != null && tk_pay_list.size() > 0) {
                vh.drawbackAdapter.updateData(tk_pay_list, bean.org_curr);

            } else {
                vh.drawbackAdapter.updateData(new ArrayList<OrderHistoryResponse.RefundMethod>(), bean.org_curr);

            }
        }

        String msg7 = bean.msg7;
        if (msg7 != null && msg7.length() > 0) {
            vh.tv_order_msg7.setVisibility(View.VISIBLE);
            vh.tv_order_msg7.setText(CommonUtils.fromHtml(msg7));
        }


        String msg1 = bean.msg1;
        // Unlike the other messages, msg1 has no visibility toggle and is set on every bind.
        vh.tv_order_msg1.setText(CommonUtils.fromHtml(msg1));


        // On a pad the time and order number carry their label prefixes; on other devices they
        // show the raw values.
        if (CommonFileds.isPad) {
            vh.tv_create_time1.setText(str_opening_date + bean.meal_time);
            vh.tv_order_num1.setText(str_order_number + bean.table_flag_sn);
        } else {
            vh.tv_create_time1.setText(bean.meal_time);
            vh.tv_order_num1.setText( bean.table_flag_sn);

        }


        vh.tv_order_status1.setText(status_name);


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never asked for an item.
        return beans == null ? 0 : beans.size();
    }


    /**
     * Looks up every view once at creation, so binding only sets values.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;//外部View

        public TextView tv_order_num, tv_wait_num, tv_total_price, tv_create_time, tv_remark, tv_order_status,
                tv_order_msg1, tv_order_msg2, tv_order_msg3, tv_order_msg6,tv_order_msg7,
                tv_order_num1, tv_create_time1, tv_order_status1;
        public LinearLayout ll_waimai_order_item,ll_order_msg3;

        public RecyclerView rv_drawback_arr;

        public DrawbackAdapter drawbackAdapter;


        public StoreViewHolder(View view) {
            super(view);
            this.view = view;
            tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
            tv_wait_num= (TextView) view.findViewById(R.id.tv_wait_num);

            tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);


            ll_waimai_order_item= (LinearLayout) view.findViewById(R.id.ll_waimai_order_item);

            tv_order_msg1= (TextView) view.findViewById(R.id.tv_order_msg1);
            tv_order_msg2= (TextView) view.findViewById(R.id.tv_order_msg2);
            ll_order_msg3= (LinearLayout) view.findViewById(R.id.ll_order_msg3);
            tv_order_msg3= (TextView) view.findViewById(R.id.tv_order_msg3);

            tv_order_msg6= (TextView) view.findViewById(R.id.tv_order_msg6);
            tv_order_msg7= (TextView) view.findViewById(R.id.tv_order_msg7);
            tv_order_num1= (TextView) view.findViewById(R.id.tv_order_num1);
            tv_create_time1= (TextView) view.findViewById(R.id.tv_create_time1);
            tv_order_status1= (TextView) view.findViewById(R.id.tv_order_status1);

            initDrawBackAdapter(view);


        }


        /**
         * Sets up the nested refund list once per holder; binding then only swaps its data through
         * updateData.
         */
        private void initDrawBackAdapter(View view) {
            rv_drawback_arr = (RecyclerView) view.findViewById(R.id.rv_drawback_arr);

            // Returning false from canScrollVertically stops the nested list from scrolling by
            // itself, so vertical drags stay with the outer list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            // pass touches on the refund list through to the item view
            rv_drawback_arr.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The item view's handling result is returned, so the refund list consumes the
                    // event only when the row does.
                    return itemView.onTouchEvent(motionEvent);
                }
            });

            // Starts empty; onBindViewHolder fills it from tk_pay_list.
            drawbackAdapter = new DrawbackAdapter(context, new ArrayList<OrderHistoryResponse.RefundMethod>());

            rv_drawback_arr.setLayoutManager(layoutManager);
            rv_drawback_arr.setAdapter(drawbackAdapter);
            rv_drawback_arr.setVisibility(View.VISIBLE);

        }

    }


}
