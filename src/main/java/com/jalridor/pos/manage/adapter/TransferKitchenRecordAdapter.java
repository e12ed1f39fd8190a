/*
 * Shows the kitchen print jobs in TransferKitchenRecordDialog, one card per job with table, dates,
 * goods count, transfer time and a nested TransferGoodsRecordAdapter listing the goods. updateData
 * parses each job's insert_app_json into a KitchenBeanNew and keeps only the goods and set-meal
 * children routed to the job's pos_id. searchJob then drops jobs that fail the dialog's table and
 * goods filters before the list is redrawn. When a job has a printer IP and port, its two buttons
 * carry a MyPrinterMsg tag, and onClick forwards it to the dine fragment with a split or single
 * flag. An update counter lets each recycled card clear its exec-count labels once after every
 * update.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.TransferKitchenRecordDialog;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.PrintjobsGoodsDetail;
import com.jalridor.pos.manage.bean.StoreBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 主要功能 打印记录
 */
public class TransferKitchenRecordAdapter extends RecyclerView.Adapter<TransferKitchenRecordAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Reused for every job's JSON in updateData.
     */
    private Gson gson;
    private Context context;
    /**
     * List passed in by the caller; updateData clears and refills it in place.
     */
    private ArrayList<PrintjobsGoodsDetail.Printjob> items;
    /**
     * Set by updateData. Each holder then clears its exec counts once per update.
     */
    private boolean resetExecNum = false;
    /**
     * Incremented on every updateData. A holder whose execNumResetSeen differs from it has not yet
     * cleared its labels since the latest update.
     */
    private int execNumResetCount = 0;
    /**
     * Overwritten on each bind with the job's pos_id and used within that bind to build the
     * PrinterMsg.
     */
    private int printer_id;
    /**
     * Source of the search texts that searchJob reads.
     */
    private TransferKitchenRecordDialog dialog;

    public TransferKitchenRecordAdapter(Context context,TransferKitchenRecordDialog dialog, ArrayList<PrintjobsGoodsDetail.Printjob> items) {
        this.context=context;
        this.dialog = dialog;
        this.items=items;
        gson = new Gson();
    }

    @Override
    public TransferKitchenRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.layout_printjob_item,parent,false);
        ViewHolder viewHolder= new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        PrintjobsGoodsDetail.Printjob printjob = items.get(position);
        printer_id = printjob.pos_id;

        holder.tv_kitchen.setText(printjob.pos_name);
        holder.tv_table_name.setText(printjob.table_name);
        // Shows the last four characters of table_flag_sn, e.g. "T0012345" shows "2345"; the value
        // needs at least four characters or substring throws.
        String last4 = printjob.table_flag_sn.substring(printjob.table_flag_sn.length() - 4);
        holder.tv_table_flag_sn.setText(last4);

        // INVISIBLE keeps the date's space in the layout when the date is empty; the label text
        // below is set either way.
        if (printjob.short_enterdate != null && printjob.short_enterdate.length() > 0) {
            holder.tv_enterdate.setVisibility(View.VISIBLE);
        } else {
            holder.tv_enterdate.setVisibility(View.INVISIBLE);
        }
        if (printjob.short_print_date != null && printjob.short_print_date.length() > 0) {
            holder.tv_printdate.setVisibility(View.VISIBLE);
        } else {
            holder.tv_printdate.setVisibility(View.INVISIBLE);
        }
        holder.tv_enterdate.setText(CommonFileds.dineActivity.str_write_time+": "+printjob.short_enterdate);
        holder.tv_printdate.setText(CommonFileds.dineActivity.str_print_time+": "+printjob.short_print_date);

        // Visibility of the exec-count labels follows whatever text the recycled view already
        // holds, so labels written earlier stay visible.
        String tv_execnum_split = (String) holder.tv_execnum_split.getText();
        String tv_execnum_single = (String) holder.tv_execnum_single.getText();
        if (tv_execnum_split != null && tv_execnum_split.length() > 0) {
            holder.tv_execnum_split.setVisibility(View.VISIBLE);
        } else {
            holder.tv_execnum_split.setVisibility(View.GONE);
        }
        if (tv_execnum_single != null && tv_execnum_single.length() > 0) {
            holder.tv_execnum_single.setVisibility(View.VISIBLE);
        } else {
            holder.tv_execnum_single.setVisibility(View.GONE);
        }

        // Runs once per holder per updateData. E.g. after the third update execNumResetCount is 3;
        // a holder last cleared at 2 clears its labels and records 3, and later binds leave the
        // text alone.
        if (resetExecNum && holder.execNumResetSeen != execNumResetCount) {
            holder.tv_execnum_split.setText("");
            holder.tv_execnum_split.setVisibility(View.GONE);
            holder.tv_execnum_single.setText("");
            holder.tv_execnum_single.setVisibility(View.GONE);
            holder.execNumResetSeen = execNumResetCount;
        }

        // 设置item颜色
        if ((position % 2) == 0) {
             holder.view.setBackgroundResource(R.drawable.search_waimai_item_bg);
        } else {
              holder.view.setBackgroundResource(R.drawable.search_waimai_item_other_bg);
        }

        holder.view.setBackgroundResource(R.drawable.transfer_kitchen_record_item_bg);

        KitchenBeanNew kitchenBeanNew = printjob.kitchenBeanNew;
        // Counts the goods left after updateData's printer filtering, not the raw JSON list;
        // updateData ensures kitchenBeanNew and its list are non-null.
        holder.tv_count.setText(kitchenBeanNew.list.size()+"");
        String lastSn = kitchenBeanNew.short_table_flag_sn;
        holder.tv_table_flag.setText(lastSn);

        String tableType = printjob.kitchenBeanNew.table_name;
        holder.tv_eatin.setText(tableType);

        // If formatting throws, time stays null and the TextView shows empty text.
        String time = null;
        try {
            time = CommonUtils.getPatternTime(kitchenBeanNew.transfer_kitchen_time, "HH:mm:ss");
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.tv_time.setText(time);


        // 初始化列表
        showGoods(printjob, holder);

        try {
            // The print buttons are wired only when both address parts exist. Otherwise tags and
            // listeners are cleared so a recycled card cannot start printing with another job's
            // data.
            if (printjob.printer_ip != null && printjob.tcp_ipport != null) {
                holder.printerMsg = new StoreBean.PrinterMsg(printer_id,printjob.pos_name, printjob.printer_ip,printjob.tcp_ipport);  
                holder.printerMsg.kitchenBeanNew = kitchenBeanNew;
                // An is_follow of 1 makes the message type "follow"; any other value gives
                // "printer".
                if (printjob.is_follow == 1) {
                    holder.printerMsg.type = "follow";
                } else {
                    holder.printerMsg.type = "printer";
                }


            //点击实时打印
            MyPrinterMsg myPrinterMsg = new MyPrinterMsg(holder.printerMsg,holder);
            // Both buttons share one tag; onClick tells them apart by view id.
            holder.ll_split.setTag(myPrinterMsg);
            holder.ll_single.setTag(myPrinterMsg);
            holder.ll_split.setOnClickListener(this);
            holder.ll_single.setOnClickListener(this);
            } else {
                holder.printerMsg = null;
                holder.ll_split.setTag(null);
                holder.ll_single.setTag(null);
                holder.ll_split.setOnClickListener(null);
                holder.ll_single.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Bumps the reset counter, replaces items with the new jobs after parsing and filtering their
     * goods, applies the search filter, then redraws.
     */
    public void updateData(ArrayList<PrintjobsGoodsDetail.Printjob> printjobs){

        resetExecNum = true;
        execNumResetCount++;

        items.clear();
        if (items != null) {
            if (printjobs != null) {
                for (PrintjobsGoodsDetail.Printjob it: printjobs) {
                    try {
                        // Invalid JSON leaves kitchenBeanNew null, and the else branch below
                        // replaces it with an empty bean.
                        it.kitchenBeanNew = gson.fromJson(it.insert_app_json, KitchenBeanNew.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        it.kitchenBeanNew=null;
                    }
                    if (it.kitchenBeanNew != null && it.kitchenBeanNew.list != null) {
                        //双重判断，减少单个商品信息
                        Iterator<KitchenGoodsNew> ite = it.kitchenBeanNew.list.iterator();
                        while (ite.hasNext()) {
                            KitchenGoodsNew kgn = ite.next();
                            boolean removeFlag = false;
                            // A goods item for another printer is dropped unless one of its
                            // set-meal children is for this job's printer; those children are kept
                            // and the rest removed. E.g. with pos_id 3, goods on printer 3 stay
                            // whole, goods on printer 5 with children on 3 and 5 keep only the
                            // first child, and goods on printer 5 with no children are removed.
                            if (kgn.printer_id != it.pos_id) {
                                removeFlag = true;
                                if (kgn.son_list != null) {
                                    Iterator iterator = kgn.son_list.iterator();
                                    while (iterator.hasNext()) {
                                        InnerKitchenGoodsNew ikgn = (InnerKitchenGoodsNew)iterator.next();
                                        if (ikgn.printer_id == it.pos_id) {
                                            removeFlag = false;
                                        } else {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }

                            if (removeFlag) {
                                ite.remove();
                            }
                        }
                    } else {
                        if (it.kitchenBeanNew == null) {
                            // An empty bean built from "{}" plus an empty list lets binding and
                            // searchJob read list without null checks.
                            it.kitchenBeanNew = gson.fromJson("{}", KitchenBeanNew.class);
                        }
                        it.kitchenBeanNew.list =new ArrayList<>();
                    }
                }
                items.addAll(printjobs);
            }

        }

        // Filtering must come after parsing, because the goods search reads each job's filtered
        // list.
        searchJob();

        notifyDataSetChanged();
    }

    /**
     * 搜索工作任务
     */
    private void searchJob() {
        //剔除
        Iterator<PrintjobsGoodsDetail.Printjob> iterator = items.iterator();
        // Removes jobs in place. A job is dropped if a non-empty table filter is not contained in
        // its table_name. If it passes that, a non-empty goods filter keeps it only when a goods
        // item or set-meal child name contains the text and that entry's printer_id equals the
        // job's pos_id. Matching is case-sensitive, and empty filters keep every job.
        while (iterator.hasNext()) {
            PrintjobsGoodsDetail.Printjob printjob = iterator.next();

            boolean notFound = false;
            // Filter texts are read again from the dialog for every job.
            String searchSupplier = dialog.et_table_name.getText().toString().trim();
            String searchGoods = dialog.et_goods_name.getText().toString().trim();

            int supplier_id = printjob.pos_id;

            if (searchSupplier != null && !searchSupplier.equals("") && !printjob.table_name.contains(searchSupplier)) {
                notFound = true;
            } else {
                if (searchGoods != null && !searchGoods.equals("")) {
                    notFound = true;
                    for (KitchenGoodsNew kgn : printjob.kitchenBeanNew.list) {
                        if (kgn.goods_name.contains(searchGoods)) {
                            if (kgn.printer_id == supplier_id) {
                                notFound = false;
                                break;
                            }
                        }

                        if (kgn.son_list != null) {
                            for (InnerKitchenGoodsNew ikgn : kgn.son_list) {
                                if (ikgn.goods_name.contains(searchGoods)) {
                                    if (ikgn.printer_id == supplier_id) {
                                        notFound = false;
                                        break;
                                    }
                                }
                            }
                            // The inner break only leaves the child loop; this one ends the goods
                            // loop once a match is found.
                            if (notFound == false) break;
                        }

                    }
                }
            }

            if (notFound) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds a fresh goods adapter on every bind, tied to this job's pos_id, whose updateData
     * copies the job's filtered goods into the adapter's own new list.
     */
    private void showGoods(PrintjobsGoodsDetail.Printjob item, ViewHolder holder) {
        holder.goodsAdapter = new TransferGoodsRecordAdapter(context,item.pos_id,new ArrayList<KitchenGoodsNew>());
        holder.rv_kitchen_goods.setAdapter(holder.goodsAdapter);
        holder.rv_kitchen_goods.setVisibility(View.VISIBLE);
        holder.goodsAdapter.printer_id = item.pos_id;
        holder.goodsAdapter.updateData(item.kitchenBeanNew.list);
    }

    /**
     * Tags and listeners are set together in onBindViewHolder, so a clicked button carries a
     * MyPrinterMsg. The fragment is recorded as printKitchenFragment before the print call;
     * ll_split passes true and ll_single passes false.
     */
    @Override
    public void onClick(View v) {

        MyPrinterMsg myPrinterMsg = (MyPrinterMsg) v.getTag();
        StoreBean.PrinterMsg printerMsg = myPrinterMsg.printerMsg;
        ViewHolder holder = myPrinterMsg.holder;

        CommonFileds.dineActivity.printKitchenFragment = CommonFileds.dineActivity.dineFragment;

        switch (v.getId()) {
            case R.id.ll_split://分单
                CommonFileds.dineActivity.dineFragment.pressLocalKitchenPrinter(printerMsg, true ,holder);
                break;
            case R.id.ll_single://不分单
                CommonFileds.dineActivity.dineFragment.pressLocalKitchenPrinter(printerMsg, false ,holder);
                break;
        }
    }

    /**
     * Pairs the printer message with the card's holder so the print call receives both.
     */
    public class MyPrinterMsg {
        public StoreBean.PrinterMsg printerMsg;
        public ViewHolder holder;

        public MyPrinterMsg(StoreBean.PrinterMsg printerMsg, ViewHolder holder) {
            this.printerMsg = printerMsg;
            this.holder = holder;
        }
    }

    /**
     * Inner class so it can use the adapter's context for the nested list's layout manager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_kitchen_id,tv_location,tv_people;
        private TextView tv_table_flag,tv_time;
        private TextView tv_count;
        private TextView tv_eatin;
        public TransferGoodsRecordAdapter goodsAdapter;
        private RecyclerView rv_kitchen_goods;
        private LinearLayout ll_split,ll_single;

        /**
         * Set for jobs that have a printer IP and port, and null otherwise.
         */
        StoreBean.PrinterMsg printerMsg;
        /**
         * Update count at which this holder last cleared its exec labels. It starts at 0, so the
         * first update, which makes the counter 1, clears every holder.
         */
        int execNumResetSeen = 0;

        private TextView tv_kitchen,tv_table_name,tv_enterdate,tv_printdate,tv_table_flag_sn;
        public TextView tv_execnum_split,tv_execnum_single;
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view=itemView;

            tv_kitchen = (TextView) itemView.findViewById(R.id.tv_kitchen);
            tv_table_flag_sn = (TextView) view.findViewById(R.id.tv_table_flag_sn);
            tv_table_name = (TextView)view.findViewById(R.id.tv_table_name);
            tv_enterdate= (TextView) view.findViewById(R.id.tv_enterdate);
            tv_printdate = (TextView) view.findViewById(R.id.tv_printdate);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_table_flag= (TextView) view.findViewById(R.id.tv_table_flag);
            tv_eatin = (TextView) view.findViewById(R.id.tv_eatin);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            ll_split = (LinearLayout) view.findViewById(R.id.ll_split);
            ll_single = (LinearLayout) view.findViewById(R.id.ll_single);
            tv_execnum_split = (TextView) view.findViewById(R.id.tv_execnum_split);
            tv_execnum_single = (TextView) view.findViewById(R.id.tv_execnum_single);

            rv_kitchen_goods = (RecyclerView) view.findViewById(R.id.rv_kitchen_goods);
            rv_kitchen_goods.setLayoutManager(new LinearLayoutManager(context));
        }
    }

}
