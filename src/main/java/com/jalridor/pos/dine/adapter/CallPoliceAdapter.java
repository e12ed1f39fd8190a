/*
 * Lists printer error messages, one row each, showing app info, POS name, time and remark. A row's
 * "set done" button records that item's id as the selected one, rebinds every row so only that row
 * gets the selected background, and asks the owning DineActivity to show its warning dialog.
 * current_selected_id is the only selection state. updateData resets it to 0 whenever the list is
 * reloaded.
 */
package com.jalridor.pos.dine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.GetQRFlagList;

import java.util.ArrayList;
import java.util.List;

public class CallPoliceAdapter extends RecyclerView.Adapter<CallPoliceAdapter.MyViewHolder> {
    private DineActivity context;
    /**
     * Supplied by the constructor and then changed in place by updateData, so the caller's list
     * instance holds the same contents.
     */
    private List<GetQRFlagList.RerrorPrinterMsg> list;
    /**
     * appinfo, pos_name, enterdate and rmk are scratch values that each bind overwrites. They hold
     * only the row most recently bound.
     */
    private String appinfo;
    private String pos_name;
    private String enterdate;
    private String rmk;
    private  int current_selected_id = 0;

    public CallPoliceAdapter(DineActivity context, List<GetQRFlagList.RerrorPrinterMsg> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * A null argument leaves the list empty instead of failing.
     */
    public void updateData(ArrayList<GetQRFlagList.RerrorPrinterMsg> error_list) {
        list.clear();
        if (error_list != null){
            list.addAll(error_list);
        }
        current_selected_id = 0;
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.call_police_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder vh, int position) {
        final GetQRFlagList.RerrorPrinterMsg item = list.get(position);
        appinfo = item.appinfo;
        pos_name = item.pos_name;
        enterdate = item.enterdate;
        rmk = item.rmk;
        // The highlight is chosen by comparing item ids, not positions, so it stays on the same
        // message if rows shift.
        if(current_selected_id == item.id){
            vh.view_data.setBackgroundResource(R.drawable.bg_waimai_select2);
        }else{
            vh.view_data.setBackgroundResource(R.drawable.bg_waimai_unselect);
        }

        // Empty or null values clear the TextView, so a recycled holder does not keep the
        // previous row's text.
        if (appinfo != null && appinfo.length()>0){
            vh.tv_app_version.setText(appinfo);
        }else{
            vh.tv_app_version.setText("");
        }
        if (pos_name != null && pos_name.length()>0){
            vh.tv_pos_name.setText(pos_name);
        }else{
            vh.tv_pos_name.setText("");
        }
        if (enterdate != null && enterdate.length()>0){
            vh.tv_call_time.setText(enterdate);
        }else{
            vh.tv_call_time.setText("");
        }
        if (rmk != null && rmk.length()>0){
            vh.tv_call_content.setText(rmk);
        }else{
            vh.tv_call_content.setText("");
        }
        // A new listener is attached on each bind so that it captures the item now in this holder.
        vh.tv_set_done.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                current_selected_id = item.id;
                // Rebinding all rows moves the highlight off the row that was selected before.
                notifyDataSetChanged();
                context.showSetWarningDialog(item);
            }
        });
    }

    public List<GetQRFlagList.RerrorPrinterMsg> getItems() {
        return list;
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of failing when the list is null.
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView,view_data;
        public TextView tv_app_version,tv_pos_name,tv_call_time,tv_call_content,tv_set_done;

        public MyViewHolder(View view) {
            super(view);
            itemView = view;
            view_data = view.findViewById(R.id.view_data);
            tv_app_version = view.findViewById(R.id.tv_app_version);
            tv_pos_name = view.findViewById(R.id.tv_pos_name);
            tv_call_time = view.findViewById(R.id.tv_call_time);
            tv_call_content = view.findViewById(R.id.tv_call_content);
            tv_set_done = view.findViewById(R.id.tv_set_done);

            // Applied once when the holder is created, so the ripple carries over as the holder is
            // recycled.
            CommonUtils.setWaterRippleForView(context, tv_set_done);
        }
    }
}
