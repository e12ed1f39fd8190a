/*
 * Renders one row per matter tag: a caption with the tag's normal item count, styled from the page
 * item's contenthtml style, above a nested vertical list of that tag's normal matters. When the
 * tag has no matters, a no-data label appears instead of the list. Each bind builds a new
 * DformPageBoxAdapter and hands it the same style values, so the tag title and the matter cards
 * share color, size and font styles.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.bean.DformPageGetResponse;
import com.jalridor.pos.vendingmachine.bean.MatterTagResponse;

import java.util.ArrayList;
import java.util.List;

public class DfromPageTodoStatusAdapter extends RecyclerView.Adapter<DfromPageTodoStatusAdapter.DformPageTodoStatusViewHolder> {
    private Context context;
    private ArrayList<MatterTagResponse.MatterTag> matterTags;
    /**
     * It must be non-null, and so must its contenthtml and style, since binding reads them without
     * checks.
     */
    private DformPageGetResponse.Items dformPageItem;

    public DfromPageTodoStatusAdapter(Context context, ArrayList<MatterTagResponse.MatterTag> matterTags, DformPageGetResponse.Items dformPageItem) {
        this.context = context;
        this.matterTags = matterTags;
        this.dformPageItem = dformPageItem;
    }

    @Override
    public DformPageTodoStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.dform_page_todo_status_item, parent, false);
        return new DformPageTodoStatusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DformPageTodoStatusViewHolder holder, int position) {
        MatterTagResponse.MatterTag tag = matterTags.get(position);
        // The caption and count are joined as "caption(count)": "Open" with 3 gives "Open(3)".
        holder.tv_name.setText(tag.keywordcaption + "(" + tag.itemCount_server_normal + ")");
        // The title uses font_size in pixels as given, while the nested list below uses 14 px when
        // font_size is 0.
        holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, dformPageItem.contenthtml.style.font_size);
        // An empty or missing color keeps the layout's color; any other value must be accepted by
        // Color.parseColor, which throws on a malformed value.
        if (dformPageItem.contenthtml.style.color != null && !"".equals(dformPageItem.contenthtml.style.color)) {
            holder.tv_name.setTextColor(Color.parseColor(dformPageItem.contenthtml.style.color));
        }
        List<String> font_style = dformPageItem.contenthtml.style.font_style;
        // A null font_style leaves the title's typeface and paint flags untouched.
        if (font_style != null) setFontStyle(font_style, holder.tv_name);

        // A null or empty matter list shows the no-data text in place of the nested list.
        if (tag.matters_normal != null && tag.matters_normal.size() > 0) {
            holder.rv_status_items.setVisibility(View.VISIBLE);
            holder.tv_no_data.setVisibility(View.GONE);
            // A new nested adapter and layout manager are created on every bind from this tag's
            // matters.
            DformPageBoxAdapter adapter = new DformPageBoxAdapter(context, tag.matters_normal);
            // The color is passed as-is; the nested adapter keeps its black default when it is
            // null or empty.
            adapter.setTextAttr(dformPageItem.contenthtml.style.color, dformPageItem.contenthtml.style.font_size == 0 ? 14 : dformPageItem.contenthtml.style.font_size, dformPageItem.contenthtml.style.line_height, dformPageItem.contenthtml.style.list_left, dformPageItem.contenthtml.style.list_right);
            // Styles are handed on only when the list has entries, so the nested adapter keeps
            // none otherwise.
            if (dformPageItem.contenthtml.style.font_style != null && dformPageItem.contenthtml.style.font_style.size() > 0) {
                adapter.setTextType(dformPageItem.contenthtml.style.font_style);
            }
            holder.rv_status_items.setLayoutManager(new LinearLayoutManager(context));
            holder.rv_status_items.setAdapter(adapter);
        } else {
            holder.rv_status_items.setVisibility(View.GONE);
            holder.tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return matterTags.size();
    }

    class DformPageTodoStatusViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        RecyclerView rv_status_items;
        TextView tv_no_data;

        public DformPageTodoStatusViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rv_status_items = (RecyclerView) itemView.findViewById(R.id.rv_status_items);
            tv_no_data = (TextView) itemView.findViewById(R.id.tv_no_data);
        }
    }

    private void setFontStyle(List<String> font_style, TextView textView) {
        // Entries accumulate: "bold" then "italic" ends as BOLD | ITALIC. Underline and
        // line-through OR their flag into the paint's existing flags, and other strings are
        // ignored.
        int typefaceStyle = Typeface.NORMAL;
        for (int i = 0; i < font_style.size(); i++) {
            String font_Style = font_style.get(i);
            if ("bold".equals(font_Style)) {
                typefaceStyle |= Typeface.BOLD;
                textView.setTypeface(null, typefaceStyle);
            } else if ("italic".equals(font_Style)) {
                typefaceStyle |= Typeface.ITALIC;
                textView.setTypeface(null, typefaceStyle);
            } else if ("underline".equals(font_Style)) {
                textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else if ("line-through".equals(font_Style)) {
                textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

        }
    }
}
