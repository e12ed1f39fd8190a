/*
 * Shows member tags as captions on a gray tag background, one row per tag. The rows are bound from
 * a public list that updateData clears and refills in place.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.MemberTag;

import java.util.ArrayList;

public class ListMemberTagAdapter extends RecyclerView.Adapter<ListMemberTagAdapter.ViewHolder> {
    /**
     * Public and the caller's own object, so outside code can read or change the entries directly;
     * notify after any such change.
     */
    public ArrayList<MemberTag> items = null;
    private Context context = null;
    public  OnItemClickListener listener;


    public ListMemberTagAdapter(Context context, ArrayList<MemberTag> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.itemlist_member_tag, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {
        MemberTag memberTag = items.get(position);
        // Text colour and background are set on every bind, so a recycled row always gets the
        // default black-on-gray style.
        vh.tv_name.setTextColor(context.getResources().getColor(R.color.color_black));
        // Context.getDrawable(int) exists only from API 21 onward.
        vh.ll_tag.setBackground(context.getDrawable(R.drawable.bg_gray_membertag));
        vh.tv_name.setText(memberTag.keywordcaption);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Clears before copying, so passing the adapter's own items list leaves it empty.
     */
    public void updateData(ArrayList<MemberTag> alData){
        items.clear();
        items.addAll(alData);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, giving a count of 0, and later updateData calls
        // fill that new list.
        if(items==null){
            items=new ArrayList<>();
        }
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout ll_tag;
        public TextView tv_name;
        public View blank;

        public ViewHolder(View view) {
            super(view);
            this.view=view;
            ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
