/*
 * Shows the operation buttons of one dine record as icon-and-name rows and runs the chosen
 * operation on the dine fragment held in CommonFileds. updateData must run before any row is
 * clicked: it stores the record and the DineTableRecordAdapter whose strings and item list the
 * click path reads, and refills the list in place from the record's operBar. A click first passes
 * the record's position to the fragment's setDineRecordSelect. It then posts the operation to the
 * handler, which picks a fragment method by matching the operation's name.
 */
package com.jalridor.pos.dine.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.DineTableRecordOper;

import java.util.ArrayList;

public class DineTableRecordOperAdapter extends RecyclerView.Adapter<DineTableRecordOperAdapter.ViewHolder> {

    private Context context;
    /**
     * Holds the very list given to the constructor, so updateData's clear and addAll also change
     * the caller's list; it must not be null.
     */
    public ArrayList<DineTableRecordOper> items;
    DineRecord dineRecord;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public ImageView iv_icon;
        public TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    public DineTableRecordOperAdapter(Context context, ArrayList<DineTableRecordOper> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DineTableRecordOperAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dine_table_record_oper, viewGroup, false);
        DineTableRecordOperAdapter.ViewHolder viewHolder = new DineTableRecordOperAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DineTableRecordOperAdapter.ViewHolder vh, int position) {
        final DineTableRecordOper item = items.get(position);
        vh.iv_icon.setImageResource(item.resId);
        vh.tv_name.setText(item.name);
        // The bound operation is kept as the row's tag so the listener reads it back from the
        // clicked view.
        vh.view.setTag(item);
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOf compares with equals; if the stored record is not in that adapter's
                // items, -1 is passed.
                CommonFileds.dineActivity.dineFragment.setDineRecordSelect(dineTableRecordAdapter.items.indexOf(dineRecord));
                DineTableRecordOper dineTableRecordOper = (DineTableRecordOper) view.getTag();

                Message message = Message.obtain();
                message.what = 1;
                message.obj = dineTableRecordOper;
                // The message carries the operation with what set to 1 and is handled 300 ms after
                // the click on the handler's thread, after the selection call above has returned.
                handler.sendMessageDelayed(message, 300);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public DineTableRecordAdapter dineTableRecordAdapter;

    public void updateData(DineRecord dineRecord, DineTableRecordAdapter dineTableRecordAdapter) {
        this.dineRecord = dineRecord;
        this.dineTableRecordAdapter = dineTableRecordAdapter;
        items.clear();
        items.addAll(dineRecord.operBar);
        notifyDataSetChanged();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DineTableRecordOper dineTableRecordOper = (DineTableRecordOper) msg.obj;
            // Dispatch is by exact name match against strings held by dineTableRecordAdapter; a
            // name that matches none of them does nothing.
            if (dineTableRecordOper.name.equals(dineTableRecordAdapter.str_change_table)) {
                CommonFileds.dineActivity.dineFragment.handleChangeTable();
            } else if (dineTableRecordOper.name.equals(dineTableRecordAdapter.str_modify)) {
                CommonFileds.dineActivity.dineFragment.handleModify();
            } else if (dineTableRecordOper.name.equals(dineTableRecordAdapter.str_delete_this_order)) {

            } else if (dineTableRecordOper.name.equals(dineTableRecordAdapter.str_all_split_order)) {

            } else if (dineTableRecordOper.name.equals(dineTableRecordAdapter.str_off_stage)) {
                CommonFileds.dineActivity.dineFragment.handleOffStage();
            }
        }
    };
}
