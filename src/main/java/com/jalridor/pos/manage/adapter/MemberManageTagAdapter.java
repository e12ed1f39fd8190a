/*
 * Shows member tags as chips with a delete icon and highlights the chip whose type_id equals
 * currentTag's. Taps go to one listener with a position and an operation string: "delete" from the
 * icon, "edit" from the rest of the row. Each row stores its position in the views' tags at bind
 * time and reads it back on click. currentTag is set from outside, and a change takes effect on
 * the next rebind.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.MemberTag;

import java.util.ArrayList;

public class MemberManageTagAdapter extends RecyclerView.Adapter<MemberManageTagAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MemberTag> items;
    /**
     * When null, no chip is highlighted.
     */
    public MemberTag currentTag;

    public MemberManageTagAdapter(Context context, ArrayList<MemberTag> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.item_member_manage_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {

        MemberTag memberTag = items.get(position);
        // Forced visible on every bind, so a recycled row always shows its chip.
        vh.ll_tag.setVisibility(View.VISIBLE);
        vh.tv_name.setText(memberTag.keywordcaption);

        // Both branches set text colour and background, so recycled chips lose earlier styling.
        // memberTag.type_id must not be null.
        if(currentTag!=null && memberTag.type_id.equals(currentTag.type_id)){
            vh.tv_name.setTextColor(context.getResources().getColor(R.color.color_FFFFFF));
            vh.ll_tag.setBackground(context.getDrawable(R.drawable.bg_orange_membertag));
        }else{
            vh.tv_name.setTextColor(context.getResources().getColor(R.color.color_black));
            vh.ll_tag.setBackground(context.getDrawable(R.drawable.bg_gray_membertag));
        }

        // The position is stored on each view and read back when the view is clicked. The icon's
        // own click listener takes its taps, so a delete tap is not also reported as edit.
        vh.iv_delete.setTag(position);
        vh.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(int)v.getTag();
                listener.onClick(position,"delete");
            }
        });
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(int)v.getTag();
                listener.onClick(position,"edit");
            }
        });

    }

    /**
     * Clears this adapter's list, copies the new entries in and rebinds all rows.
     */
    public void updateData(ArrayList<MemberTag> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is replaced with an empty one, so it gives 0 rows and updateData later has a
        // list to fill.
        if(items==null){
            items=new ArrayList<>();
        }
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public LinearLayout ll_tag;
        public TextView tv_name;
        public ImageView iv_delete;
        public View blank;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_delete=(ImageView) view.findViewById(R.id.iv_delete);
        }
    }

    public ViewHolder editMemberTagHolder;
    public int editMemberPosition;

    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onClick(int position,String op);
    }

}
