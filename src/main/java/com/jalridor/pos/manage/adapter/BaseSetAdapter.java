/*
 * Renders a settings-style list in which each BaseSetItem becomes either a group header or a
 * title/value row, both inflated from one shared layout. onBindViewHolder reads the item's flags
 * (needBlank, isGroupTitle, hasImg, noBottomLine) and shows or hides the matching sub-views. Color
 * fields given as strings are parsed with Color.parseColor. The adapter keeps the caller's list
 * itself, not a copy, so the caller must notify it after changing that list.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.BaseSetItem;

import java.io.File;
import java.util.ArrayList;

public class BaseSetAdapter extends RecyclerView.Adapter<BaseSetAdapter.ViewHolder> {
    private Context context;
    private ArrayList<BaseSetItem> items;
    private int dp15;

    public BaseSetAdapter(Context context, ArrayList<BaseSetItem> items) {
        this.context = context;
        this.items = items;
        dp15 = CommonUtils.dip2px(context, 15);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.baseset_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Every branch below sets visibility or color in both directions, because a recycled
        // holder keeps whatever state the previous item left on it.
        BaseSetItem item = items.get(position);
        if (item.needBlank) {
            // 需要空白
            holder.blank.setVisibility(View.VISIBLE);
        } else {
            // 不需要空白
            holder.blank.setVisibility(View.GONE);
        }
        holder.tv_title.setText(item.title);
        // Blank or whitespace-only text counts as unset, so a value of "  " shows the not-set
        // string in light gray instead of an empty value.
        if (item.text != null && item.text.trim().length() > 0) {
            holder.tv_text.setText(item.text);
            if (item.textColor != null) {
                // textColor must be a string that Color.parseColor accepts, such as "#333333";
                // otherwise the call throws IllegalArgumentException.
                holder.tv_text.setTextColor(Color.parseColor(item.textColor));
            } else {
                holder.tv_text.setTextColor(context.getResources().getColor(R.color.textColor_gray_deep));
            }
        } else {
            holder.tv_text.setText(context.getString(R.string.str_not_set));
            holder.tv_text.setTextColor(context.getResources().getColor(R.color.textColor_gray));
        }

        // 当前是分组条目
        if (item.isGroupTitle) {
            // Header rows hide the whole title/value block, so the text set above is only seen on
            // regular rows.
            holder.ll_group.setVisibility(View.VISIBLE);
            holder.ll_item.setVisibility(View.GONE);

            if (item.groupTitle != null && item.groupTitle.trim().length() > 0) {
                holder.tv_groupTitle.setText(item.groupTitle);
                holder.tv_groupTitle.setVisibility(View.VISIBLE);
            } else {
                holder.tv_groupTitle.setVisibility(View.GONE);
            }
        } else {// 当前是普通条目
            holder.ll_group.setVisibility(View.GONE);
            holder.ll_item.setVisibility(View.VISIBLE);

            if (item.hasImg) {
                holder.iv_img.setVisibility(View.VISIBLE);
                // A local file path takes priority over the remote icon. Only when localIcon is
                // null is the icon loaded through the shared Glide helper, with a member
                // placeholder.
                if (item.localIcon == null) {
                    CommonUtils.loadImageGlide(context, item.icon, holder.iv_img, R.drawable.icon_member_big);
                } else {
                    Glide.with(context).load(new File(item.localIcon)).into(holder.iv_img);
                }
            } else {
                holder.iv_img.setVisibility(View.GONE);
            }

            holder.ll_right.setVisibility(View.VISIBLE);
            // Rows with an image show it in place of the value text, so hasImg hides tv_text even
            // though its content was set above.
            if (item.hasImg) {
                holder.tv_text.setVisibility(View.GONE);
            } else {
                holder.tv_text.setVisibility(View.VISIBLE);
            }
        }

        // This runs for every item, not only headers, so a recycled header never keeps a previous
        // item's background; a null bgColor falls back to white.
        if (item.bgColor != null) {
            holder.tv_groupTitle.setBackgroundColor(Color.parseColor(item.bgColor));
        } else {
            holder.tv_groupTitle.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        if (item.noBottomLine) {
            // INVISIBLE rather than GONE keeps the divider's space, so the row height stays the
            // same with or without the line.
            holder.imageView_line.setVisibility(View.INVISIBLE);
        } else {
            holder.imageView_line.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public View blank;
        public LinearLayout ll_group;
        public TextView tv_groupTitle;
        private LinearLayout ll_item;
        public TextView tv_title;
        public TextView tv_text;
        public ImageView iv_img;
        public LinearLayout ll_right;
        public ImageView imageView_line;

        /**
         * Every child view is looked up once per inflated row, so binding avoids repeated
         * findViewById calls.
         */
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            blank = view.findViewById(R.id.blank);
            ll_group = view.findViewById(R.id.ll_group);
            tv_groupTitle = view.findViewById(R.id.tv_groupTitle);

            ll_item = view.findViewById(R.id.ll_item);
            tv_title = view.findViewById(R.id.tv_title);
            tv_text = view.findViewById(R.id.tv_text);
            iv_img = view.findViewById(R.id.iv_img);
            ll_right = view.findViewById(R.id.ll_right);
            imageView_line = view.findViewById(R.id.imageView_line);
        }
    }
}
