/*
 * Shows the table categories as tabs, each with a select-all checkbox and a count badge. The
 * activity's currentCate decides which tab is highlighted and must be set before the first bind.
 * Tapping a tab passes its category to the activity's doGetTablesByCateId, makes it currentCate
 * and redraws every tab. Tapping a checkbox flips the category's selectUnSelectAll flag, then
 * passes it to operDinningTableSelectAll when the category is current, or otherwise to
 * doGetTablesByCateId with 1 or 0.
 */
package com.jalridor.pos.dine.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DinningQrActivity;
import com.jalridor.pos.dine.dinebean.CategoryOrderCount;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DinningQrTableCategoryAdapter extends RecyclerView.Adapter<DinningQrTableCategoryAdapter.GoodsViewHolder> {

    public DinningQrActivity context;
    private List<TableCategoryBean> categoryBeans;
    private LinearLayout.LayoutParams itemParamsName;
    /**
     * Set by setHashMapValue, which also redraws every tab.
     */
    private HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap;

    private int dp1;

    public class GoodsViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public View view_bottom_line;
        public View view_right_line;
        public TextView tv_name;
        public RelativeLayout rl_font;
        public TextView tv_unsettled_count;//分类对应数量
        public ImageView switch_waitcall;

        public GoodsViewHolder(View view) {
            super(view);
            this.view = view;

            // itemParamsName is built in the constructor before any holder, so every tab wraps its
            // content.
            view.setLayoutParams(itemParamsName);

            switch_waitcall = (ImageView) view.findViewById(R.id.switch_waitcall);
            // The checkbox is made visible for every tab in this adapter.
            switch_waitcall.setVisibility(View.VISIBLE);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            view_bottom_line = (View) view.findViewById(R.id.view_bottom_line);
            view_right_line = (View) view.findViewById(R.id.view_right_line);
            rl_font = (RelativeLayout) view.findViewById(R.id.rl_font);
            tv_unsettled_count = (TextView) view.findViewById(R.id.tv_unsettled_count);
        }
    }

    public DinningQrTableCategoryAdapter(DinningQrActivity context, RecyclerView rv_category, List<TableCategoryBean> categoryBeans, int itemSize, int halfSpacing) {
        this.context = context;
        this.categoryBeans = categoryBeans;

        itemParamsName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dp1 = CommonUtils.dp2px(context, 1);
    }

    public void setHashMapValue(HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap) {
        this.hashMap = hashMap;
        notifyDataSetChanged();
    }

    //更新全部类型: 将当前数据给清除
    public void updateData(List<TableCategoryBean> categoryBeans) {
        // The held list is cleared before the null check, so null input leaves no tabs; the held
        // list itself must not be null.
        this.categoryBeans.clear();
        if (categoryBeans == null) {
            categoryBeans = new ArrayList<>();
        }
        this.categoryBeans.addAll(categoryBeans);
        notifyDataSetChanged();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_table_category_item1, viewGroup, false);
        GoodsViewHolder viewHolder = new GoodsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder vh, int position) {
        // The badge starts hidden on each bind because holders are recycled; ShowDinningQrNum
        // shows it only for a positive count.
        vh.tv_unsettled_count.setVisibility(View.GONE);// 默认隐藏数量
        final TableCategoryBean categoryBean = categoryBeans.get(position);

        vh.tv_name.setText("" + categoryBean.category_name);

        //分类对应数量
        ShowDinningQrNum(vh, categoryBean);

        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doGetTablesByCateId is called with 100 before currentCate changes; the full
                // redraw then moves the highlight to this tab.
                context.doGetTablesByCateId(categoryBean, 100);
                context.currentCate = categoryBean;

                DinningQrTableCategoryAdapter.this.notifyDataSetChanged();
            }
        });

        vh.view_bottom_line.setVisibility(View.GONE);
        // The current tab is found by table_cate_id, so currentCate must be non-null; both looks
        // use size 24 and differ only in bold, padding and background.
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

        // The last tab hides its right divider; INVISIBLE keeps the space the divider takes.
        if (position == categoryBeans.size() - 1) {
            vh.view_right_line.setVisibility(View.INVISIBLE);
        } else {
            vh.view_right_line.setVisibility(View.VISIBLE);
        }

        if (categoryBean.selectUnSelectAll) {
            vh.switch_waitcall.setImageResource(R.drawable.icon_selected);
        } else {
            vh.switch_waitcall.setImageResource(R.drawable.icon_unselected);
        }
        vh.switch_waitcall.setTag(categoryBean);
        vh.switch_waitcall.setOnClickListener(clickListener);
    }

    /**
     * 全选/取消全选
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final TableCategoryBean categoryBean = (TableCategoryBean) view.getTag();
            // The flag is flipped on the bean before dispatch, so the activity sees the new value;
            // e.g. false becomes true and, for a category that is not current, 1 is passed.
            categoryBean.selectUnSelectAll = !categoryBean.selectUnSelectAll;

            if (context.currentCate.table_cate_id == categoryBean.table_cate_id) {
                context.operDinningTableSelectAll(categoryBean);
            } else {
                boolean isExe = categoryBean.selectUnSelectAll;
                context.doGetTablesByCateId(categoryBean, isExe ? 1 : 0);
            }
        }
    };

    private void ShowDinningQrNum(GoodsViewHolder vh, TableCategoryBean categoryBean) {
        //小类对应数量
        if (categoryBean != null) {
            // Counts come from the activity's hmCateGory keyed by table_cate_id; no entry, or a
            // count of 0 or less, leaves the badge hidden.
            TableCategoryBean dinningQrCount = context.hmCateGory.get(categoryBean.table_cate_id);
            if (null != dinningQrCount) {
                int count = dinningQrCount.dinningQrTableNum;
                if (count > 0) {
                    vh.tv_unsettled_count.setVisibility(View.VISIBLE);
                    vh.tv_unsettled_count.setText("" + count);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list is held.
        return categoryBeans == null ? 0 : categoryBeans.size();
    }

}
