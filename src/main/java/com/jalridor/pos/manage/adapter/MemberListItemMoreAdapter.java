/*
 * Lists DoTypeBean entries as text rows separated by divider lines, hides the divider under the
 * last row, and reports row clicks to a listener by position. updateData refills the list object
 * this adapter was built with and refreshes all rows.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.MemberLevelActivity;
import com.jalridor.pos.manage.bean.DoTypeBean;

import java.util.ArrayList;

public class MemberListItemMoreAdapter extends RecyclerView.Adapter<MemberListItemMoreAdapter.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so updateData changes the same list object
     * that the caller holds.
     */
    private ArrayList<DoTypeBean> items = new ArrayList<>();
    private Context context;
    public MemberLevelActivity activity;

    public MemberListItemMoreAdapter(Context context, ArrayList<DoTypeBean> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.memberlist_more_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {

        DoTypeBean bean = items.get(position);

        vh.tv_item.setText(bean.text);

        // Example: with 3 items, rows 0 and 1 show the divider and row 2 hides it. The VISIBLE
        // branch is needed because a holder that was once the last row may be recycled for a
        // middle one.
        if (position == items.size() - 1) {
            vh.line.setVisibility(View.GONE);
        }else{
            vh.line.setVisibility(View.VISIBLE);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener is set.
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });

    }


    @Override
    public int getItemCount() {

        return items.size();

    }

    /**
     * Copies the entries in and calls notifyDataSetChanged, so every row is rebound, including the
     * choice of which row lacks a divider.
     */
    public void updateData(ArrayList<DoTypeBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_item;
        public View line;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv_item = (TextView) view.findViewById(R.id.tv_item);
            line = view.findViewById(R.id.line);
        }
    }

    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

}
