/*
 * Draws the row of table-category tabs on the change-table screen. Each tab shows its name and,
 * when the map from setHashMapValue has a positive order_count for its table_cate_id, an
 * unsettled-order badge. The tab matching changeTableActivity.currentCate is bold with an orange
 * frame. Tapping a tab asks the activity to load that category's tables, makes it the current
 * category and rebinds every tab. changeTableActivity and its currentCate must be set before the
 * first bind, because binding reads currentCate.table_cate_id.
 */
package com.jalridor.pos.dine.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.ChangeTableActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CategoryOrderCount;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.fragment.DineFragment;

import java.util.HashMap;
import java.util.List;

public class ChangeTableCategoryAdapter extends RecyclerView.Adapter<ChangeTableCategoryAdapter.GoodsViewHolder> {
    private DineActivity context;
    private DineFragment fragment;
    private List<TableCategoryBean> categoryBeans;

    public ChangeTableActivity changeTableActivity;
    private LinearLayout.LayoutParams itemParamsName;
    /**
     * Maps table_cate_id to that category's unsettled-order count. It stays null until
     * setHashMapValue is called, and while it is null no badge appears.
     */
    private HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap;
    /**
     * One dp in pixels, used as the padding that makes room for the selected tab's frame.
     */
    private int dp1;

    public ChangeTableCategoryAdapter(DineActivity context, DineFragment fragment, RecyclerView rv_category, List<TableCategoryBean> categoryBeans, int itemWidth, int spacing) {
        this.context = context;
        this.fragment = fragment;
        this.categoryBeans = categoryBeans;

        itemParamsName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dp1 = CommonUtils.dp2px(context, 1);
    }

    /**
     * Replaces the map and rebinds every tab so each badge is recomputed.
     */
    public void setHashMapValue(HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap) {
        this.hashMap = hashMap;
        notifyDataSetChanged();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_table_category_item1, parent, false);
        GoodsViewHolder viewHolder = new GoodsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder vh, int position) {
        TableCategoryBean categoryBean = categoryBeans.get(position);

        // The badge is hidden first so a recycled holder does not keep another category's count.
        // showCateOrderCount turns it back on only when needed.
        vh.tv_unsettled_count.setVisibility(View.GONE);

        vh.tv_name.setText("" + categoryBean.category_name);

        showCateOrderCount(vh, categoryBean);

        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTableActivity.doGetTablesByCateId(categoryBean);
                changeTableActivity.currentCate = categoryBean;
                // Rebinding every tab moves the highlight from the old category to the tapped one.
                notifyDataSetChanged();
            }
        });

        //点击分类切换UI
        vh.view_bottom_line.setVisibility(View.GONE);
        // Both branches set 24dp text. Only bold, padding and background differ, so the selected
        // frame sits 1dp inside the tab.
        if (changeTableActivity.currentCate.table_cate_id == categoryBean.table_cate_id) {
            vh.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            TextPaint paint = vh.tv_name.getPaint();
            paint.setFakeBoldText(true);
            vh.rl_font.setPadding(dp1, dp1, dp1, dp1);
            vh.rl_font.setBackgroundResource(R.drawable.bg_orange_frame);
        } else {
            vh.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            TextPaint paint = vh.tv_name.getPaint();
            paint.setFakeBoldText(false);
            vh.rl_font.setPadding(0, 0, 0, 0);
            vh.rl_font.setBackgroundResource(R.color.color_FFFFFF);
        }

        if (position == categoryBeans.size() - 1) {
            // The last tab's right divider is made INVISIBLE rather than GONE, so it is not drawn
            // but still takes up its space.
            vh.view_right_line.setVisibility(View.INVISIBLE);
        } else {
            vh.view_right_line.setVisibility(View.VISIBLE);
        }
    }

    private void showCateOrderCount(GoodsViewHolder vh, TableCategoryBean categoryBean) {
        int table_cate_id = categoryBean.table_cate_id;
        // Shows the badge only for a mapped category with a positive count. For example,
        // order_count 3 shows "3", while 0 returns early and leaves the badge hidden.
        if (hashMap != null && hashMap.get(table_cate_id) != null) {
            CategoryOrderCount.CateUnsettled cateOrderCount = hashMap.get(table_cate_id);
            int order_count = cateOrderCount.order_count;

            if (order_count > 0) {
                vh.tv_unsettled_count.setVisibility(View.VISIBLE);
            } else {
                return;
            }
            vh.tv_unsettled_count.setText("" + order_count);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of failing when the list is null.
        return categoryBeans == null ? 0 : categoryBeans.size();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        public View view, view_bottom_line, view_right_line;
        public TextView tv_name, tv_unsettled_count;
        public RelativeLayout rl_font;

        public GoodsViewHolder(View view) {
            super(view);
            this.view = view;
            // Every tab shares one wrap-content params object, so each tab is as wide as its name.
            view.setLayoutParams(itemParamsName);
            tv_name = view.findViewById(R.id.tv_name);
            view_bottom_line = view.findViewById(R.id.view_bottom_line);
            view_right_line = view.findViewById(R.id.view_right_line);
            rl_font = view.findViewById(R.id.rl_font);
            tv_unsettled_count = view.findViewById(R.id.tv_unsettled_count);
        }
    }
}
