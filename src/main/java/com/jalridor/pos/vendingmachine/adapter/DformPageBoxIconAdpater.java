/*
 * Lists a capped number of member avatars, each in a square whose side is the text size in pixels,
 * with a status badge for each member. The cap comes from the constructor. getItemCount shows at
 * most that many rows, and the last shown row carries a "+N" label for the members left out.
 * Avatars load through Glide with a default drawable for loading, failure and a null source.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.bean.Member;

import java.util.ArrayList;
import java.util.List;

public class DformPageBoxIconAdpater extends RecyclerView.Adapter<DformPageBoxIconAdpater.IconViewHolder> {
    private Context context;
    private String textColor="#000000";
    private float textSize;
    public ArrayList<Member> members;
    private List<String> font_style;
    /**
     * Row cap from the caller: with a cap of 3 and 5 members, 3 rows are shown.
     */
    private int maxIconNum;

    public DformPageBoxIconAdpater(Context context, ArrayList<Member> members, int maxIconNum) {
        this.context = context;
        this.members = members;
        this.maxIconNum = maxIconNum;
    }

    public void setFontStyle(List<String> font_style) {
        this.font_style = font_style;
    }

    public void setTextAttr(String textColor, float textSize){
        if (textColor != null) this.textColor = textColor;
        // The pixel size becomes each avatar container's width and height in onBindViewHolder.
        this.textSize = textSize;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.dform_page_box_icon_item, null);
        return new IconViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        final Member member = members.get(position);
        // The cast needs rv_icon_main to sit inside a RelativeLayout in the item layout. A
        // textSize of 30f gives a 30 x 30 px container.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rv_icon_main.getLayoutParams();
        layoutParams.width = (int) textSize;
        layoutParams.height = (int) textSize;
        holder.rv_icon_main.setLayoutParams(layoutParams);

        // default_avatar is shown while loading, when loading fails and when member.icon is null.
        Glide.with(context).load(member.icon).error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar).fallback(R.drawable.default_avatar).into(holder.iv_icon);

        // Completed values 0 and 4 each have their own badge, and every other value gets the
        // third.
        if (member.completed == 0) {
            holder.iv_status.setImageResource(R.drawable.bg_complete_small);
        } else if (member.completed == 4) {
            holder.iv_status.setImageResource(R.drawable.bg_refuse_small);
        } else {
            holder.iv_status.setImageResource(R.drawable.bg_ing_small);
        }

        // Only the last row under the cap can show the overflow count: with a cap of 3 and 5
        // members, position 2 shows "+2". Every other case hides the label, which also clears a
        // recycled row.
        if (position == maxIconNum - 1) {
            if (members.size() > maxIconNum) {
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_num.setText("+" + (members.size() - maxIconNum));

            } else {
                holder.tv_num.setVisibility(View.GONE);
            }
        } else {
            holder.tv_num.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the cap, or the member list size when there are fewer members.
        return Math.min(maxIconNum, members.size());
    }


    /**
     * Caches the views of dform_page_box_icon_item; the casts need those ids to have these view
     * types.
     */
    public class IconViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rv_icon_main;
        ImageView iv_icon;
        TextView tv_num;
        ImageView iv_status;

        public IconViewHolder(View itemView) {
            super(itemView);
            rv_icon_main = (RelativeLayout) itemView.findViewById(R.id.rv_icon_main);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
        }
    }

    private void setFontStyle(List<String> font_style, TextView textView) {
        for (int i = 0; i < font_style.size(); i++) {
            String font_Style = font_style.get(i);
            if ("bold".equals(font_Style)) {
                textView.setTypeface(null, Typeface.BOLD);
            } else if ("italic".equals(font_Style)) {
                textView.setTypeface(null, Typeface.ITALIC);
            } else if ("underline".equals(font_Style)) {
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            } else if ("line-through".equals(font_Style)) {
                textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

        }
    }

}
