/*
 * Lists the tables picked for QR printing, one row per table with its category name, table name
 * and a print-status label whose text comes from DinningQrActivity. updateData replaces the rows
 * by copying into the list held since construction, then redraws. onBindViewHolder maps the
 * integer printStatus to one of four label and color schemes. The payload overload ignores
 * payloads and always does the full bind.
 */
package com.jalridor.pos.dine.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.dine.DinningQrActivity;
import com.jalridor.pos.dine.dinebean.TableBean;

import java.util.ArrayList;
import java.util.List;

public class DinningPrintQrAdapter extends RecyclerView.Adapter<DinningPrintQrAdapter.ViewHolder> {

    private DinningQrActivity dinningQrActivity;
    /**
     * The constructor replaces this initial list with the caller's list, so later clear and addAll
     * calls change that caller's list.
     */
    public ArrayList<TableBean> selectTables = new ArrayList<TableBean>();

    public DinningPrintQrAdapter(DinningQrActivity dinningQrActivity, ArrayList<TableBean> selectTables) {
        this.dinningQrActivity = dinningQrActivity;
        this.selectTables = selectTables;
    }

    public void updateData(ArrayList<TableBean> selectTables) {
        // A null argument is treated as an empty list, so all rows are cleared.
        if (selectTables == null) {
            selectTables = new ArrayList<>();
        }
        this.selectTables.clear();
        this.selectTables.addAll(selectTables);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(dinningQrActivity).inflate(R.layout.dinning_printqr_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView tv_category;
        public TextView tv_table;
        public TextView tv_print_status;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv_category = (TextView) view.findViewById(R.id.tv_category);
            tv_table = (TextView) view.findViewById(R.id.tv_table);
            tv_print_status = (TextView) view.findViewById(R.id.tv_print_status);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, List<Object> payloads) {
        // Partial rebinds are not told apart; every notify runs the full bind below.
        onBindViewHolder(viewHolder, position);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        final TableBean tableBean = selectTables.get(position);
        vh.tv_category.setText(tableBean.category_name);
        vh.tv_table.setText(tableBean.table_name);

        // Each branch sets the label, all three text colors and the background, because holders
        // are recycled and a row would otherwise keep the colors of the table it showed before.
        // Status 5 shows str_print_complete, -1 shows str_fail, and 1 shows str_print_now1 on a
        // filled background.
        if (tableBean.printStatus == 5) {
            vh.tv_print_status.setText(dinningQrActivity.str_print_complete);
            vh.tv_category.setTextColor(Color.parseColor("#339900"));
            vh.tv_table.setTextColor(Color.parseColor("#339900"));
            vh.tv_print_status.setTextColor(Color.parseColor("#339900"));
            vh.view.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (tableBean.printStatus == -1) {
            vh.tv_print_status.setText(dinningQrActivity.str_fail);
            vh.tv_category.setTextColor(Color.parseColor("#ff0000"));
            vh.tv_table.setTextColor(Color.parseColor("#ff0000"));
            vh.tv_print_status.setTextColor(Color.parseColor("#ff0000"));
            vh.view.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (tableBean.printStatus == 1) {
            vh.tv_print_status.setText(dinningQrActivity.str_print_now1);
            vh.tv_category.setTextColor(Color.parseColor("#ffffff"));
            vh.tv_table.setTextColor(Color.parseColor("#ffffff"));
            vh.tv_print_status.setTextColor(Color.parseColor("#ffffff"));
            vh.view.setBackgroundColor(Color.parseColor("#6699ff"));
        } else {
            vh.tv_print_status.setText(dinningQrActivity.str_queue);
            vh.tv_category.setTextColor(Color.parseColor("#686868"));
            vh.tv_table.setTextColor(Color.parseColor("#686868"));
            vh.tv_print_status.setTextColor(Color.parseColor("#686868"));
            vh.view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 rather than throwing when no list is held.
        return selectTables == null ? 0 : selectTables.size();
    }

}
