/*
 * Shows member tags as chips, each labelled with its caption and a bracketed count when above
 * zero, or as a manage icon when isManageIcon is set. Row taps reach a listener by position.
 * updateData rewrites each tag's type_id and puts a no-tag entry with id 0 at the front. The chip
 * whose type_id matches the hosting screen's typeId is highlighted, so selection depends on the
 * context's class and is re-read on every bind.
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
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.MemberManageActivity;
import com.jalridor.pos.manage.MemberManageWhatsAppActivity;
import com.jalridor.pos.manage.bean.MemberTag;

import java.util.ArrayList;

public class MemberTagAdapter extends RecyclerView.Adapter<MemberTagAdapter.ViewHolder> {

    private Context context;
    public ArrayList<MemberTag> items;

    public MemberTagAdapter(Context context, ArrayList<MemberTag> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.item_member_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {

        MemberTag memberTag = items.get(position);

        // A manage-icon row hides the chip, so the caption, count and highlight below are skipped
        // for it.
        if(memberTag.isManageIcon){
            vh.iv_manage_tag.setVisibility(View.VISIBLE);
            vh.ll_tag.setVisibility(View.GONE);
        }else {
            vh.iv_manage_tag.setVisibility(View.GONE);
            vh.ll_tag.setVisibility(View.VISIBLE);
            // Example: caption "VIP" with count 4 shows "VIP(4)"; a count of 0 shows "VIP".
            if(memberTag.count>0) {
                vh.tv_name.setText(memberTag.keywordcaption+"(" + memberTag.count + ")");
            }else{
                vh.tv_name.setText(memberTag.keywordcaption);
            }
            // A tag is selected when its type_id equals the typeId of the screen that shows it (the
            // e-mail or WhatsApp screen, else the back office's members). updateData builds
            // these ids as "tag,<keywordtagid>", so the selection must use the same form.
            String typeId = context instanceof MemberManageActivity ? ((MemberManageActivity) context).typeId
                    : context instanceof MemberManageWhatsAppActivity ? ((MemberManageWhatsAppActivity) context).typeId
                    : CommonFileds.memberManageFragment.typeId;
            // Both branches reset text colour and background, so a recycled chip never keeps its
            // previous highlight.
            if (memberTag.type_id.equals(typeId)) {
                vh.tv_name.setTextColor(context.getResources().getColor(R.color.color_FFFFFF));
                vh.ll_tag.setBackground(context.getDrawable(R.drawable.bg_orange_membertag));
            } else {
                vh.tv_name.setTextColor(context.getResources().getColor(R.color.color_black));
                vh.ll_tag.setBackground(context.getDrawable(R.drawable.bg_gray_membertag));
            }
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener is set. The position is the one this row was
                // bound with.
                if(listener!=null){
                    listener.onClick(position);
                }
            }
        });

    }

    public void updateData(ArrayList<MemberTag> items){
        // Copied first, as callers may pass this adapter's own list.
        items = new ArrayList<>(items);
        this.items.clear();
        boolean isHaveNoTag = false;
        for(MemberTag memberTag:items){
            // Only the list was copied, so this changes the MemberTag objects themselves, which
            // the caller's list also holds.
            memberTag.type_id="tag,"+memberTag.keywordtagid;
            if(memberTag.keywordtagid==0){
                isHaveNoTag = true;
            }
        }
        this.items.addAll(items);
        // When some entry already has id 0, no row is added. Instead that entry is moved to the
        // front and relabelled.
        if(isHaveNoTag){
            // Starts from the first element, then switches to the first tag with id 0. Only that
            // tag is moved; any later id-0 tags stay where they were.
            MemberTag memberTag = this.items.get(0);
            for(MemberTag tag:this.items){
                if(tag.keywordtagid==0){
                    memberTag = tag;
                    break;
                }
            }
            // Example: ids [5, 0, 7] become [0, 5, 7], and the id-0 entry now carries the no-tag
            // caption.
            this.items.remove(memberTag);
            this.items.add(0,memberTag);
            memberTag.keywordcaption = context.getString(R.string.str_no_tag);
            memberTag.keywordtagid=0;
            memberTag.type_id="tag,"+memberTag.keywordtagid;
        }else{
            // Example: ids [5, 7] become [0, 5, 7] with a new no-tag entry. After this call the
            // list therefore always starts with id 0 and type_id "tag,0" and is never empty, even
            // for empty input.
            MemberTag memberTag = new MemberTag();
            memberTag.keywordcaption = context.getString(R.string.str_no_tag);
            memberTag.keywordtagid=0;
            memberTag.type_id="tag,"+memberTag.keywordtagid;
            this.items.add(0,memberTag);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list becomes empty, so the count is 0 and updateData has a list to fill.
        if(items==null){
            items=new ArrayList<>();
        }
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public LinearLayout ll_tag;
        public TextView tv_name;
        public ImageView iv_manage_tag;
        public View blank;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            iv_manage_tag = (ImageView) view.findViewById(R.id.iv_manage_tag);
            ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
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
