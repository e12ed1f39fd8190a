/*
 * Binds member levels into rows showing each name, with its count in brackets when above zero. The
 * level whose type_id equals the typeId held by the ManageActivity's
 * manageFragment.memberManageFragment is highlighted. The adapter reads the caller's list
 * directly, and the selection is read afresh on every bind, so a rebind after typeId changes moves
 * the highlight.
 */
package com.jalridor.pos.manage.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.MemberLevel;

import java.util.ArrayList;

/**
 * MemberLevel列表适配器
 */
public class MemberLevelAdapter extends RecyclerView.Adapter<MemberLevelAdapter.ViewHolder> {

    ManageActivity context;
    ArrayList<MemberLevel.Level> items;

    public MemberLevelAdapter(ManageActivity context, ArrayList<MemberLevel.Level> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.member_level_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {

        MemberLevel.Level level = items.get(position);
        // For example, memclassname "Silver" with memclass_count 3 shows "Silver(3)"; a count of 0
        // shows "Silver".
        if(level.memclass_count>0) {
            vh.tv_levelName.setText(level.memclassname+"(" + level.memclass_count + ")");
        }else{
            vh.tv_levelName.setText(level.memclassname);
        }

        // Walks context.manageFragment.memberManageFragment on every bind, so both must be
        // non-null by the time rows are bound. Both branches reset colour, typeface and line, so
        // recycled rows carry no stale styling. INVISIBLE keeps the line's space.
        if (level.type_id.equals(context.manageFragment.memberManageFragment.typeId)) {
            vh.tv_levelName.setTextColor(Color.parseColor("#FFA718"));
            vh.tv_levelName.setTypeface(Typeface.DEFAULT_BOLD);
            vh.iv_line.setVisibility(View.VISIBLE);
        } else {
            vh.tv_levelName.setTextColor(Color.parseColor("#000000"));
            vh.tv_levelName.setTypeface(Typeface.DEFAULT);
            vh.iv_line.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_levelName;
        public ImageView iv_line;


        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv_levelName = (TextView) view.findViewById(R.id.tv_levelName);
            iv_line = (ImageView) view.findViewById(R.id.iv_line);

        }

    }

}
