/*
 * Shows member tags as chips in a RecyclerView, with each row being either a manage icon or a
 * named tag whose colours reflect its is_in flag. onBindViewHolder reads the shared items list by
 * position and reports taps to an optional listener. updateData replaces that same list's contents
 * in place and refreshes the whole view.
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

public class MyMemberTagAdapter extends RecyclerView.Adapter<MyMemberTagAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MemberTag> items;

    public MyMemberTagAdapter(Context context, ArrayList<MemberTag> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * 单个item的view
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public View blank;
        public ImageView iv_manage_tag;
        public LinearLayout ll_tag;
        public TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            iv_manage_tag = (ImageView) view.findViewById(R.id.iv_manage_tag);
            ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }

    }

    /**
     * 创建视图
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_member_tag, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MemberTag tag = items.get(position);
        // Both branches set the visibility of both views, because recycled holders may still show
        // the state of a previous tag.
        if (tag.isManageIcon) {
            holder.iv_manage_tag.setVisibility(View.VISIBLE);
            holder.ll_tag.setVisibility(View.GONE);
        } else {
            holder.iv_manage_tag.setVisibility(View.GONE);
            holder.ll_tag.setVisibility(View.VISIBLE);
            holder.tv_name.setText(tag.keywordcaption);
            // Tags marked is_in get white text on the orange background, and all other tags get
            // black text on the gray one.
            if (tag.is_in) {
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.color_FFFFFF));
                holder.ll_tag.setBackground(context.getDrawable(R.drawable.bg_orange_membertag));
            } else {
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.color_black));
                holder.ll_tag.setBackground(context.getDrawable(R.drawable.bg_gray_membertag));
            }
        }

        // The listener field is read when the tap happens, so a listener set after binding still
        // receives clicks; the position passed is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    /**
     * 更新数据
     */
    public void updateData(ArrayList<MemberTag> newDatas) {
        items.clear();
        for (MemberTag item : newDatas) {
            // Stamps each incoming object itself, so a keywordtagid of "12" gives a type_id of
            // "tag,12" on the caller's objects too.
            item.type_id = "tag," + item.keywordtagid;
        }
        items.addAll(newDatas);
        notifyDataSetChanged();
    }


    /**
     * 获取数量
     */
    @Override
    public int getItemCount() {
        // A null list from the constructor becomes an empty list here, so the count is 0 and later
        // updates have a list to fill.
        if (items == null) {
            items = new ArrayList<MemberTag>();
        }
        return items.size();
    }
    //回调
    public interface OnItemClickListener {
        public void onClick(int position);
    }
    /**
     * While this is null, taps are ignored.
     */
    public OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
