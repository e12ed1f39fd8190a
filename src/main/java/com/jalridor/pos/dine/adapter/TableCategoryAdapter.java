/*
 * Shows the table-category tabs, where each TableCategoryBean becomes one fixed-width cell with
 * its name, an unsettled-order badge, and a frame when it is the fragment's current category.
 * Badge counts come from a map keyed by table_cate_id that setHashMapValue installs. Taps go to
 * fragment.onItemClick, which decides what happens next.
 */
package com.jalridor.pos.dine.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CategoryOrderCount;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.fragment.DineFragment;

import java.util.HashMap;
import java.util.List;

public class TableCategoryAdapter extends RecyclerView.Adapter<TableCategoryAdapter.GoodsViewHolder> {
    private List<TableCategoryBean> categoryBeans;
    private DineActivity context;
    private DineFragment fragment;
    private LinearLayout.LayoutParams itemParamsName;
    private int dp1;
    /**
     * Keyed by table_cate_id and null until setHashMapValue supplies a map; while it is null, no
     * badges appear.
     */
    private HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap;

    public TableCategoryAdapter(DineActivity context, DineFragment fragment, RecyclerView rv_category, List<TableCategoryBean> categoryBeans, int itemSize, int halfspacing) {
        this.context = context;
        this.fragment = fragment;
        this.categoryBeans = categoryBeans;
        // -2 is LinearLayout.LayoutParams.WRAP_CONTENT, so cells are itemSize wide and as tall as
        // their content.
        this.itemParamsName = new LinearLayout.LayoutParams(itemSize, -2);
        // One dp in pixels, used as padding so the orange frame background shows around the
        // selected tab.
        dp1 = CommonUtils.dp2px(context, 1);
    }

    /**
     * A null map is stored but triggers no redraw, so existing badges stay until the next bind
     * hides them.
     */
    public void setHashMapValue(HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap) {
        this.hashMap = hashMap;
        if (hashMap != null) {
            notifyDataSetChanged();
        }
    }


    @Override
    public TableCategoryAdapter.GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_table_category_item1, parent, false);
        return new TableCategoryAdapter.GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TableCategoryAdapter.GoodsViewHolder vh, int position) {
        // Hidden first because recycled cells keep the previous badge; showCateOrderCount shows it
        // again only for a positive count.
        vh.tv_unsettled_count.setVisibility(View.GONE);
        final TableCategoryBean categoryBean = this.categoryBeans.get(position);
        vh.tv_name.setText(categoryBean.category_name + "");
        showCateOrderCount(vh, categoryBean);
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onItemClick(categoryBean);
            }
        });

        vh.view_bottom_line.setVisibility(View.GONE);
        // Selection is matched by table_cate_id against fragment.currentCate; both branches set 24
        // dp, so only boldness, padding and background differ.
        if (fragment.currentCate.table_cate_id == categoryBean.table_cate_id) {
            vh.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            vh.tv_name.getPaint().setFakeBoldText(true);
            vh.rl_font.setPadding(dp1, dp1, dp1, dp1);
            vh.rl_font.setBackgroundResource(R.drawable.bg_orange_frame);
        } else {
            vh.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            vh.tv_name.getPaint().setFakeBoldText(false);
            vh.rl_font.setPadding(0, 0, 0, 0);
            vh.rl_font.setBackgroundResource(R.color.color_FFFFFF);
        }


        // The last tab hides its right divider; INVISIBLE keeps its width so the last cell lines
        // up with the others.
        if (position == categoryBeans.size() - 1) {
            vh.view_right_line.setVisibility(View.INVISIBLE);
        } else {
            vh.view_right_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null map, a missing entry or an order_count2 of 0 or less leaves the badge hidden; for
     * example, order_count2 of 3 shows "3".
     */
    private void showCateOrderCount(TableCategoryAdapter.GoodsViewHolder vh, TableCategoryBean categoryBean) {
        int table_cate_id = categoryBean.table_cate_id;
        if (hashMap != null) {
            CategoryOrderCount.CateUnsettled cateUnsettled = hashMap.get(table_cate_id);
            if (cateUnsettled != null) {
                int order_count = cateUnsettled.order_count2;
                if (order_count > 0) {
                    vh.tv_unsettled_count.setVisibility(View.VISIBLE);
                    vh.tv_unsettled_count.setText(order_count + "");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return categoryBeans == null ? 0 : categoryBeans.size();
    }


    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public View view_bottom_line;
        public View view_right_line;
        public TextView tv_name;
        public RelativeLayout rl_font;
        public TextView tv_unsettled_count;

        public GoodsViewHolder(View view) {
            super(view);
            this.view = view;
            // Every cell shares itemParamsName, so all tabs get the same width.
            view.setLayoutParams(itemParamsName);
            tv_name = view.findViewById(R.id.tv_name);
            view_bottom_line = view.findViewById(R.id.view_bottom_line);
            view_right_line = view.findViewById(R.id.view_right_line);
            rl_font = view.findViewById(R.id.rl_font);
            tv_unsettled_count = view.findViewById(R.id.tv_unsettled_count);
        }
    }
}
