/*
 * Shows member levels as selectable rows whose look follows each level's own isSelect flag.
 * Selected rows get the highlight background with bold text in a contrasting colour; the others
 * get plain styling. Selection state lives in the items rather than in the adapter, so whoever
 * handles clicks must update isSelect and rebind for the change to show. Clicks reach the listener
 * only as a position.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.MemberLevelActivity;
import com.jalridor.pos.manage.bean.MemberLevel;

import java.util.ArrayList;

/**
 * MemberLevel列表适配器
 */
public class MemberLevelManageAdapter extends RecyclerView.Adapter<MemberLevelManageAdapter.ViewHolder> {

    /**
     * The empty list made here is replaced by the caller's list in the constructor, so the adapter
     * reads the caller's list directly.
     */
    private ArrayList<MemberLevel.Level> items = new ArrayList<>();
    private Context context;
    public MemberLevelActivity activity;

    public MemberLevelManageAdapter(Context context, ArrayList<MemberLevel.Level> items) {
        this.context = context;
        this.items=items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.member_level_manage_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {

        MemberLevel.Level className = items.get(position);

        vh.tv_levelName.setText(className.memclassname);

        // Both branches set background, text colour and typeface, so a recycled row never keeps
        // the previous level's styling.
        if(className.isSelect){
            vh.itemView.setBackgroundColor(Color.parseColor("#FFA718"));
            vh.tv_levelName.setTextColor(Color.parseColor("#ffffff"));
            vh.tv_levelName.setTypeface(Typeface.DEFAULT_BOLD);
        }else {
            vh.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            vh.tv_levelName.setTextColor(Color.parseColor("#000000"));
            vh.tv_levelName.setTypeface(Typeface.DEFAULT);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the click is ignored. The position passed is the one this
                // row was bound with.
                if(listener!=null){
                    listener.onClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_levelName;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv_levelName = (TextView) view.findViewById(R.id.tv_levelName);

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
