/*
 * Draws the horizontal row of table categories on the wait-call screen and switches the activity
 * to the tapped category. The selected item is the one whose table_cate_id equals
 * SetWaitCallActivity.currentCate. The count badge is read from the activity's hmCateGory map by
 * category id. A tap asks the activity for that category's tables, then moves the selection and
 * redraws the row.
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
import com.jalridor.pos.dine.dinebean.CategoryOrderCount;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.manage.SetWaitCallActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetWaitCallTableCategoryAdapter extends RecyclerView.Adapter<SetWaitCallTableCategoryAdapter.GoodsViewHolder> {
    /**
     * Shared with the caller in the same way as the table list: updateData clears and refills this
     * very object.
     */
    private List<TableCategoryBean> categoryBeans;
    public SetWaitCallActivity context;
    private LinearLayout.LayoutParams itemParamsName;
    private HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap;
    private int dp1;

    public SetWaitCallTableCategoryAdapter(SetWaitCallActivity context, RecyclerView recyclerView, List<TableCategoryBean> categoryBeans, int itemW, int halfspacing) {
        this.context = context;
        this.categoryBeans = categoryBeans;
        this.itemParamsName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dp1 = CommonUtils.dp2px(context, 1);
    }

    /**
     * The map is stored and the whole row is asked to redraw.
     */
    public void setHashMapValue(HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap) {
        this.hashMap = hashMap;
        this.notifyDataSetChanged();
    }

    /**
     * The list is cleared before the null check, so a null argument leaves the row empty.
     */
    public void updateData(List<TableCategoryBean> newCategoryBeans) {
        this.categoryBeans.clear();
        if (newCategoryBeans == null) {
            newCategoryBeans = new ArrayList<>();
        }
        this.categoryBeans.addAll(newCategoryBeans);
        this.notifyDataSetChanged();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建View
        View view = LayoutInflater.from(context).inflate(R.layout.layout_table_category_item1, parent, false);
        //封装到ViewHolder
        GoodsViewHolder viewHolder = new GoodsViewHolder(view);
        return viewHolder;
    }

    // 将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(GoodsViewHolder vh, int position) {
        // The badge is hidden first because holders are recycled; ShowWaitCallTableNum shows it
        // again only for a count above zero.
        vh.tv_unsettled_count.setVisibility(View.GONE);

        final TableCategoryBean categoryBean = categoryBeans.get(position);
        vh.tv_name.setText("" + categoryBean.category_name);

        ShowWaitCallTableNum(vh, categoryBean);

        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tables are requested before currentCate points to the new category; the
                // redraw that follows moves the highlight.
                context.doGetTablesByCateId(categoryBean);
                context.currentCate = categoryBean;
                notifyDataSetChanged();
            }
        });
        vh.view_bottom_line.setVisibility(View.GONE);
        // currentCate must be set before the first bind, since its id is read for every item. Both
        // branches use 24dp text; the selected item differs only in bold text, a 1dp padding and
        // the orange frame.
        if (context.currentCate.table_cate_id == categoryBean.table_cate_id) {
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
        // The last item hides its right divider; INVISIBLE keeps its space so the item width does
        // not change.
        if (position == categoryBeans.size() - 1) {
            vh.view_right_line.setVisibility(View.INVISIBLE);
        } else {
            vh.view_right_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count comes from the activity's hmCateGory entry for this id, not from the bound bean,
     * so a category missing from that map shows no badge.
     */
    private void ShowWaitCallTableNum(GoodsViewHolder vh, TableCategoryBean categoryBean) {
        if (categoryBean != null) {
            TableCategoryBean selectCate = context.hmCateGory.get(categoryBean.table_cate_id);
            if (selectCate != null) {
                int num = selectCate.waitCallTableNum;
                if (num > 0) {
                    vh.tv_unsettled_count.setVisibility(View.VISIBLE);
                    vh.tv_unsettled_count.setText("" + num);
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
        public TextView tv_name;
        public View view_bottom_line;
        public View view_right_line;
        public RelativeLayout rl_font;
        public TextView tv_unsettled_count;

        public GoodsViewHolder(View view) {
            super(view);
            this.view = view;
            // Wrap-content sizing lets each item be as wide as its name.
            view.setLayoutParams(itemParamsName);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            view_bottom_line = view.findViewById(R.id.view_bottom_line);
            view_right_line = view.findViewById(R.id.view_right_line);
            rl_font = view.findViewById(R.id.rl_font);
            tv_unsettled_count = view.findViewById(R.id.tv_unsettled_count);
        }
    }
}
