/*
 * Lists the rule groups of a set meal, each row showing the group name, how many portions may be
 * chosen and a nested list of its items. Each row builds a child adapter for its nested list,
 * picking a single-choice list or a quantity list from the group's limits. It passes both the base
 * currency and the shared RadioMealChildListListener down to that child adapter.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.vendingmachine.interfaces.RadioMealChildListListener;
import com.jalridor.pos.vendingmachine.view.MealRecyclerView;

import java.util.List;

public class MealSuperListAdapter extends RecyclerView.Adapter<MealSuperListAdapter.MealSuperListHolder> {
    private Context context;
    private List<DietTypeBean> list;
    private String baseCurr;//基础货币
    private String language_type;
    public void setLanguage_type(String language_type){
        this.language_type = language_type;
    }
    private RadioMealChildListListener mListener;
    public MealSuperListAdapter(Context context, List<DietTypeBean> list, String baseCurr,RadioMealChildListListener mListener){
        this.context = context;
        this.list = list;
        this.baseCurr = baseCurr;
        this.mListener = mListener;
    }
    @Override
    public MealSuperListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_meal_list_super_item,viewGroup,false);
        return new MealSuperListHolder(view);
    }

    @Override
    public void onBindViewHolder(MealSuperListHolder superListHolder, int i) {
        DietTypeBean bean = list.get(i);
        superListHolder.tv_meal_name.setText(bean.set_meal_rule_name);
        // A fixed count shows one number, for example min 2 and max 2 shows 2, while min 1 and max
        // 3 shows the range 1-3.
        if(bean.select_min==bean.select_max)
            superListHolder.tv_can_choose_num.setText(" (可選"+bean.select_min+"份)");
        else
            superListHolder.tv_can_choose_num.setText(" (可選"+bean.select_min+"-"+bean.select_max+"份)");
        // A new layout manager and child adapter are set on every bind, so a recycled row never
        // shows the items of the group it held before.
        superListHolder.rv_meal_child_list.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        // Because && binds tighter than ||, the radio list is chosen for 0 to 1, for exactly 1, or
        // for a minimum of at least 1 with sm_rule_count 1. For example min 0, max 2 and
        // sm_rule_count 3 falls to the SubAndAdd list, while min 2, max 3 and sm_rule_count 1 gets
        // the radio list.
        if(bean.select_min ==0 && bean.select_max ==1 ||
                bean.select_min ==1 && bean.select_max ==1 ||
                bean.select_min >=1 && bean.sm_rule_count ==1){
            RadioMealChildListAdapter adapter =new RadioMealChildListAdapter(context,bean,baseCurr);
            // Both kinds of child adapter receive the listener given to this adapter, so item
            // choices from every group reach one handler.
            adapter.mListener = mListener;
            superListHolder.rv_meal_child_list.setAdapter(adapter);
        }else{
            SubAndAddMealChildListAdapter adapter =new SubAndAddMealChildListAdapter(context,bean,baseCurr);
            adapter.mListener = mListener;
            superListHolder.rv_meal_child_list.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return list==null ? 0 : list.size();
    }

    class MealSuperListHolder extends RecyclerView.ViewHolder{
        TextView tv_meal_name;//主品種名
        TextView tv_can_choose_num;//可選份數
        MealRecyclerView rv_meal_child_list;//套餐列表
        public MealSuperListHolder(View itemView) {
            super(itemView);
            tv_meal_name = itemView.findViewById(R.id.tv_meal_name);
            tv_can_choose_num = itemView.findViewById(R.id.tv_can_choose_num);
            rv_meal_child_list = itemView.findViewById(R.id.rv_meal_child_list);
        }
    }
}
