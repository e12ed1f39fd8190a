/*
 * Shows a flat list of member levels or member tags, one row each with the name and a count in
 * parentheses. The row whose type_id equals the typeId of the member-manage activity is
 * highlighted, and that activity is either the plain one or the WhatsApp one passed in. The list
 * object is the caller's own, and the two update methods clear and refill it in place. Row clicks
 * are forwarded by index to the listener.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.MemberManageActivity;
import com.jalridor.pos.manage.MemberManageWhatsAppActivity;
import com.jalridor.pos.manage.bean.LevelTagGroupBean;
import com.jalridor.pos.manage.bean.MemberLevel;
import com.jalridor.pos.manage.bean.MemberTag;

import java.util.ArrayList;

public class LevelTagActivityAdapter extends RecyclerView.Adapter<LevelTagActivityAdapter.ViewHolder> {
    /**
     * Caller's list kept by reference; both update methods refill this same object, so a caller
     * holding it reads exactly the entries the rows are bound from.
     */
    private ArrayList<Object> items = null;
    private Context context = null;
    public  OnItemClickListener listener;
    public LevelTagGroupBean levelTagGroupBean;
    private MemberManageActivity activity;
    private MemberManageWhatsAppActivity activity_whatsapp;
    /**
     * Copied from the activity on every bind rather than cached, so each redraw uses the current
     * selection.
     */
    private String typeId;


    /**
     * One of activity and activity_whatsapp should be non-null: binding reads typeId from activity
     * when set, otherwise from activity_whatsapp, so both null throws a NullPointerException on
     * the first bind.
     */
    public LevelTagActivityAdapter(Context context, ArrayList<Object> items, MemberManageActivity activity, MemberManageWhatsAppActivity activity_whatsapp) {
        this.context = context;
        this.items = items;
        this.activity=activity;
        this.activity_whatsapp=activity_whatsapp;
    }

    public void updataDataLevel(ArrayList<MemberLevel.Level> alData){
        items.clear();
        items.addAll(alData);
        notifyDataSetChanged();
    }

    public void updataDataTag(ArrayList<MemberTag> alData){
        items.clear();
        items.addAll(alData);
        // An empty alData throws IndexOutOfBoundsException here, after items was already cleared.
        // The first tag is the same object as in alData, so the caller's bean is rewritten too:
        // caption from str_no_tag, id 0 and type_id "tag,0", which a typeId of "tag,0" then
        // highlights.
        MemberTag memberTag = alData.get(0);
        memberTag.keywordcaption=context.getString(R.string.str_no_tag);
        memberTag.keywordtagid=0;
        memberTag.type_id="tag,"+memberTag.keywordtagid;
        notifyDataSetChanged();
    }

    @Override
    public LevelTagActivityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_leveltag, parent, false);
        final LevelTagActivityAdapter.ViewHolder viewHolder = new LevelTagActivityAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LevelTagActivityAdapter.ViewHolder vh, final int position) {
        Object o = items.get(position);
        // Reset to transparent before the highlight test, because a recycled holder may still
        // carry the highlight of the row it showed before.
        vh.view.setBackgroundColor(Color.parseColor("#00000000"));
        if(activity!=null){
            typeId=activity.typeId;
        }else{
            typeId=activity_whatsapp.typeId;
        }
        if(o instanceof MemberLevel.Level){
            MemberLevel.Level level = (MemberLevel.Level) o;
            vh.tv_name.setText(level.memclassname);
            vh.tv_count.setText("("+level.memclass_count+")");
            // type_id must be non-null, since equals is called on it; a null typeId simply gives
            // no highlight.
            if(level.type_id.equals(typeId)){
                vh.view.setBackgroundColor(Color.parseColor("#FFE5BB"));
            }
        }else if(o instanceof MemberTag){
            MemberTag memberTag = (MemberTag) o;
            vh.tv_name.setText(memberTag.keywordcaption);
            vh.tv_count.setText("("+memberTag.count+")");
            if(memberTag.type_id.equals(typeId)){
                vh.view.setBackgroundColor(Color.parseColor("#FFE5BB"));
            }
        }

        // position is fixed when the row is bound, so a click reports that index until the row is
        // bound again.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_name;
        public TextView tv_count;
        public LinearLayout ll_level;


        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
        }
    }
}
