/*
 * Lists device conversation history records as table-like rows: a name with a colored history id,
 * the device type, the creator, start and end times, and an open/closed status. Colors are
 * resolved from resources once in the constructor and reused on every bind. A "see" action appears
 * only for certain device types and hands the clicked record back to the owning
 * ConversationFragment through showFragment.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos.manage.fragment.manageFra.ConversationFragment;

import java.util.ArrayList;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.StoreViewHolder> {
    private Context context;
    private ConversationFragment fragment;
    private ArrayList<ConversationHistoryResponse.ConversationBean> beans;
    /**
     * These are resolved once from resources, so binding does not look them up for every row.
     */
    private int color_5AA800, color_BA1F1A, color_FFF6E7, color_FFFFFF;
    /**
     * Hex color placed in the HTML font tag that highlights the history id in tv_name.
     */
    private String pos_history_id_color = "#5AA800";

    public ConversationAdapter(Context context, ConversationFragment fragment, ArrayList<ConversationHistoryResponse.ConversationBean> beans) {
        this.context = context;
        this.fragment = fragment;
        this.beans = beans;
        Resources res = context.getResources();
        color_5AA800 = res.getColor(R.color.color_5AA800);
        color_BA1F1A = res.getColor(R.color.color_BA1F1A);
        color_FFF6E7 = res.getColor(R.color.color_FFF6E7);
        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_conversation_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder vh, int position) {
        final ConversationHistoryResponse.ConversationBean bean = beans.get(position);
        // Backgrounds alternate by position: even rows (0, 2, ...) get the tinted color and odd
        // rows get white.
        if (position % 2 == 0){
            vh.view.setBackgroundColor(color_FFF6E7);
        }else{
            vh.view.setBackgroundColor(color_FFFFFF);
        }

        // Builds HTML of the form name / id, with the id wrapped in a font color tag, then turns
        // it into styled text through CommonUtils.fromHtml.
        vh.tv_name.setText(CommonUtils.fromHtml(bean.pos_name + " / " + "<font color='" + pos_history_id_color + "'>" + bean.pos_history_id + "<font/>"));
        vh.tv_type.setText(getStringIDByType(bean.type));
        vh.tv_creator.setText(bean.username);
        // Null or blank dates are shown as a dash, so the column is never empty.
        if (bean.open_date != null && bean.open_date.trim().length() > 0){
            vh.tv_startTime.setText(bean.open_date);
        }else{
            vh.tv_startTime.setText("-");
        }

        if (bean.close_date != null && bean.close_date.trim().length() > 0){
            vh.tv_endTime.setText(bean.close_date);
        }else{
            vh.tv_endTime.setText("-");
        }

        // isactive 0 means in progress (green) and 1 means closed (red); any other value shows the
        // unknown string, also in red.
        if (bean.isactive == 0){
            vh.tv_status.setText(R.string.str_ing);
            vh.tv_status.setTextColor(color_5AA800);
        }else if (bean.isactive == 1){
            vh.tv_status.setText(R.string.str_closed);
            vh.tv_status.setTextColor(color_BA1F1A);
        }else{
            vh.tv_status.setText(R.string.str_unknown);
            vh.tv_status.setTextColor(color_BA1F1A);
        }

        // INVISIBLE rather than GONE keeps the button's slot, so the columns stay aligned on rows
        // whose type has no action.
        if (bean.type == 1 || bean.type == 3 || bean.type == 4 || bean.type == 8){
            vh.tv_see.setVisibility(View.VISIBLE);
        }else{
            vh.tv_see.setVisibility(View.INVISIBLE);
        }

        // The listener is replaced on each bind so that it captures this row's bean; otherwise a
        // recycled holder would open the previous record.
        vh.tv_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showFragment(fragment, bean, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return beans == null ? 0 : beans.size();
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_name, tv_type, tv_creator, tv_startTime, tv_endTime, tv_status, tv_see;
        public StoreViewHolder(View view) {
            super(view);
            this.view = view;
            tv_name = view.findViewById(R.id.tv_name);
            tv_type = view.findViewById(R.id.tv_type);
            tv_creator = view.findViewById(R.id.tv_creator);
            tv_startTime = view.findViewById(R.id.tv_startTime);
            tv_endTime = view.findViewById(R.id.tv_endTime);
            tv_status = view.findViewById(R.id.tv_status);
            tv_see = view.findViewById(R.id.tv_see);
            // The ripple effect is set up once per holder, not on every bind.
            tv_see.setClickable(true);

            CommonUtils.setWaterRippleForView(context, tv_see);
        }
    }

    /**
     * Maps a device type code to a string resource. Types 2 and 3 share the printer label, and any
     * code outside 1 to 9 falls back to the unknown label.
     */
    public int getStringIDByType(int type){
        int strID = R.string.str_unknown;
        if (type == 1){
            strID = R.string.str_pos;
        }else if(type == 2) {
            strID = R.string.str_printer;
        }else if(type == 3) {
            strID = R.string.str_printer;
        }else if(type == 4) {
            strID = R.string.str_for_here;
        }else if(type == 5) {
            strID = R.string.str_manager_machine;
        }else if(type == 6) {
            strID = R.string.str_nummachine;
        }else if(type == 7) {
            strID = R.string.str_follow_machine;
        }else if(type == 8){
            strID = R.string.str_automat;
        }else if(type == 9){
            strID = R.string.str_desktop_customer_service;
        }
        return strID;
    }
}
