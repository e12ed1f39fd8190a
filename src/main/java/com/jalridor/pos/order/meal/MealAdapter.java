/*
 * Lists the rule groups of a set meal for the order choose fragment, each row showing the group
 * name with its selection limits and a nested grid of LabelAdapter chips for that group's items.
 * Each holder makes its own LabelAdapter once, and binding just hands it the row's DietTypeBean.
 */
package com.jalridor.pos.order.meal;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.jalridor.pos.R;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.fragment.ChooseFragment;

import java.util.ArrayList;
import java.util.List;

public class MealAdapter extends RecyclerView.Adapter<MealAdapter.MyViewHolder>{
    private OrderActivity context;
    private ChooseFragment chooseFragment;
    private List<DietTypeBean> beans;

    public MealAdapter(OrderActivity context, ChooseFragment chooseFragment, List<DietTypeBean> beans) {
        this.context = context;
        this.chooseFragment = chooseFragment;
        this.beans = beans;
    }
    /**
     * A null argument is treated as an empty list; the items are copied into the list given to the
     * constructor, which is cleared first, so that caller-owned list changes too.
     */
    public void updateData(List<DietTypeBean> beans){
        if(beans==null){
            beans = new ArrayList<>();
        }
        this.beans.clear();
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_meal_item, parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final DietTypeBean bean = beans.get(position);
        // A range is shown only when select_max exceeds select_min, as with 1 and 3; otherwise
        // only select_max is shown.
        if(bean.select_max>bean.select_min){//不再一样的时候才显示起始的
            holder.tv.setText(bean.set_meal_rule_name+context.getString(R.string.str_meal_limit2,bean.select_min,bean.select_max));
        }else{
            holder.tv.setText(bean.set_meal_rule_name+context.getString(R.string.str_meal_limit,bean.select_max));
        }

        // The holder's adapter reloads the row's items; on a recycled holder this replaces the
        // previous group's chips.
        holder.adapter.updateData(bean);
    }
    @Override
    public int getItemCount() {
        return beans==null?0:beans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public TextView tv;
        public RecyclerView recycleView;
        private LabelAdapter adapter;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv = (TextView)view.findViewById(R.id.tv);
            recycleView = (RecyclerView)view.findViewById(R.id.recycleView_label);
            // Each row gets its own adapter with an empty list and the default editable counts,
            // hosted by the order choose fragment.
            adapter = new LabelAdapter(context,chooseFragment,new ArrayList<FoodTypeBean>());

            // 横向排列，自动换行
            recycleView.setLayoutManager(new FlexboxLayoutManager(context,0,1) {
                @Override
                public boolean canScrollVertically() {//禁止滑动
                    return false;
                }
            });
            recycleView.setAdapter(adapter);
        }
    }
}
