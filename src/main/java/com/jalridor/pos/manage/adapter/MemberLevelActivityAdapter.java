/*
 * Binds member levels from a list into rows that show each level's name, with its count in
 * brackets when above zero. The row whose type_id matches the owning screen's current typeId gets
 * the highlight colour, bold text and a visible line. The flag given at construction decides which
 * of two activity types the context is cast to. Every bind reads typeId from that activity afresh,
 * so the highlight follows whatever typeId holds when rows are rebound.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.MemberManageActivity;
import com.jalridor.pos.manage.MemberManageWhatsAppActivity;
import com.jalridor.pos.manage.bean.MemberLevel;

import java.util.ArrayList;

/**
 * MemberLevel列表适配器
 */
public class MemberLevelActivityAdapter extends RecyclerView.Adapter<MemberLevelActivityAdapter.ViewHolder> {

    /**
     * Compared with "whatsapp" both in the constructor and on every bind; any other value,
     * including null, takes the MemberManageActivity path.
     */
    private String flag;

    Context context;
    ArrayList<MemberLevel.Level> items;
    MemberManageActivity activity;
    private String typeId;
    private MemberManageWhatsAppActivity activity_whatsapp;

    public MemberLevelActivityAdapter(Context context, ArrayList<MemberLevel.Level> items,String flag) {
        this.context = context;
        this.items = items;
        this.flag = flag;
        // The context must be the activity type that the flag selects, or the cast throws
        // ClassCastException. Only one of the two activity fields is ever set.
        if("whatsapp".equals(flag)){
            activity_whatsapp = (MemberManageWhatsAppActivity) context;
        }else {
            activity = (MemberManageActivity) context;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.member_level_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {

        MemberLevel.Level level = items.get(position);

        // Example: name "Gold" with memclass_count 12 shows "Gold(12)"; a count of 0 or below
        // shows "Gold" alone.
        if(level.memclass_count>0) {
            vh.tv_levelName.setText(level.memclassname+"(" + level.memclass_count + ")");
        }else{
            vh.tv_levelName.setText(level.memclassname);
        }
        if("whatsapp".equals(flag)){
            typeId=activity_whatsapp.typeId;
        }else {
            typeId=activity.typeId;
        }
        // level.type_id must not be null, and a null typeId leaves no row selected. Both branches
        // set colour, typeface and line visibility, so a recycled row loses its earlier styling.
        // INVISIBLE keeps the line's space, so the row layout does not shift when selection moves.
        if (level.type_id.equals(typeId)) {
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
