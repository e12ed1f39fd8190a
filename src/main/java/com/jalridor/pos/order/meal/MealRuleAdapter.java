/*
 * Lists set-meal rule groups in a ListView, showing each group's name and a colored count of
 * selected items against its minimum and maximum. One row, at index selectItem, is drawn bold with
 * a selected background, and the rows around it get matching edge backgrounds. The host's top and
 * bottom shadow views are restyled to fit the selected row. Row clicks go through scrollTo on
 * whichever of three hosts was passed to the constructor; the adapter does not move the highlight
 * on click, only setSelectItem does. updateData replaces the whole list, while updateItemView
 * refreshes one visible row's count text.
 */
package com.jalridor.pos.order.meal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.SpecificationDialog;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.fragment.ChooseFragment;

import java.util.ArrayList;
import java.util.List;

public class MealRuleAdapter extends BaseAdapter {

    private ListView listView;
    private ArrayList<DietTypeBean> beans;

    private String strColorOk;
    private String strColorNo;

    private Context context;
    private ChooseFragment chooseFragment = null;
    private DineChooseFragment dineChooseFragment = null;
    private SpecificationDialog specificationDialog = null;
    /**
     * Index of the highlighted row; starts at 0 and is reset to 0 whenever updateData replaces the
     * list.
     */
    private int selectItem = 0;

    /**
     * At most one of the three host references is set, chosen by the runtime type of fragment; if
     * none matches, clicks do nothing and the shadow views are left alone.
     */
    public MealRuleAdapter(Context context, Object fragment, ListView listView, ArrayList<DietTypeBean> beans) {
        this.context = context;
        if (fragment instanceof ChooseFragment){
            this.chooseFragment = (ChooseFragment) fragment;
        }else if(fragment instanceof DineChooseFragment){
            this.dineChooseFragment = (DineChooseFragment) fragment;
        }else if (fragment instanceof SpecificationDialog){
            this.specificationDialog = (SpecificationDialog) fragment;
        }

        this.listView = listView;
        this.beans = beans;

        strColorOk = "#2CD015";
        strColorNo = "#FF0000";
    }

    public void setSelectItem(int index) {
        selectItem = index;
        this.notifyDataSetChanged();
    }

    public void updateData(List<DietTypeBean> newBeans) {
        selectItem = 0;
        // Clears and refills the same list object given to the constructor, so a caller holding
        // that list sees the change; a null argument leaves the list empty.
        beans.clear();
        if (newBeans != null) {
            beans.addAll(newBeans);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (beans == null) ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return (beans == null) ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        final DietTypeBean bean = beans.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_meal_rule_item, null);
            holder = new MyViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_count_msg = convertView.findViewById(R.id.tv_count_msg);

            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(bean.set_meal_rule_name);

        setCountMsg(holder.tv_count_msg, bean);

        // The order of checks matters: the first and last rows win over being next to the
        // selection. With five rows and selectItem 3, row 2 gets the previous background and row 4
        // gets the last background rather than the next one.
        if (selectItem == position) {
            holder.tv_name.setTypeface(Typeface.DEFAULT_BOLD);
            convertView.setBackgroundResource(R.drawable.icon_bg_selected);
        } else {
            holder.tv_name.setTypeface(Typeface.DEFAULT);
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.icon_bg_unselected_first);
            } else if (position == (beans.size() - 1)) {
                convertView.setBackgroundResource(R.drawable.icon_bg_unselected_last);
            } else if (position == (selectItem - 1)) {
                convertView.setBackgroundResource(R.drawable.icon_bg_unselected_revious);
            } else if (position == (selectItem + 1)) {
                convertView.setBackgroundResource(R.drawable.icon_bg_unselected_next);
            } else {
                convertView.setBackgroundResource(R.drawable.icon_bg_unselected_normal);
            }
        }

        // Shadows are recomputed on every row bind, from selectItem rather than from this row's
        // position.
        if (chooseFragment != null){
            setBackgroundResource(chooseFragment.view_top_shadow, chooseFragment.view_bottom_shadow, selectItem);
        }else if (dineChooseFragment != null){
            setBackgroundResource(dineChooseFragment.view_top_shadow, dineChooseFragment.view_bottom_shadow, selectItem);
        }

        // A new listener is set on each bind, so a recycled view reports the bean and position of
        // the row it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseFragment != null){
                    chooseFragment.scrollTo(bean, position);
                }else if (dineChooseFragment != null){
                    dineChooseFragment.scrollTo(bean, position);
                }else if (specificationDialog != null){
                    specificationDialog.scrollTo(bean, position);
                }
            }
        });
        return convertView;
    }

    private void setBackgroundResource(View view_top_shadow, View view_bottom_shadow, int selectItem){
        // With a single row, index 0 is also the last index, and this first branch wins.
        if (selectItem == 0) {
            view_top_shadow.setBackgroundResource(R.drawable.icon_bg_selected_top_shadow);
            view_bottom_shadow.setBackgroundResource(R.drawable.icon_bg_unselected_bottom_shadow);
        } else if (selectItem == (beans.size() - 1)) {
            view_top_shadow.setBackgroundResource(R.drawable.icon_bg_unselected_top_shadow);
            view_bottom_shadow.setBackgroundResource(R.drawable.icon_bg_selected_bottom_shadow);
        } else {
            view_top_shadow.setBackgroundResource(R.drawable.icon_bg_unselected_top_shadow);
            view_bottom_shadow.setBackgroundResource(R.drawable.icon_bg_unselected_bottom_shadow);
        }
    }

    private void setCountMsg(TextView countMsg, DietTypeBean bean){
        // The text is always selectCount / select_max, and only its color depends on the minimum.
        // With min 1 and max 3, a count of 0 shows 0 / 3 in strColorNo, and a count of 1 shows it
        // in strColorOk.
        if (bean.selectCount >= bean.select_min) {
            countMsg.setText(CommonUtils.fromHtml(CommonUtils.makeStr(bean.selectCount + " / " + bean.select_max, strColorOk, false)));
        } else {
            countMsg.setText(CommonUtils.fromHtml(CommonUtils.makeStr(bean.selectCount + " / " + bean.select_max, strColorNo, false)));
        }
    }

    /**
     * Updates only the count text of the row holding this bean, without rebinding the list, so
     * name and background stay as they were; indexOf matches by equals.
     */
    public void updateItemView(DietTypeBean dietTypeBean){
        int position = beans.indexOf(dietTypeBean);
        if (position == -1){
            return;
        }
        // Turns the data index into a child index: a bean at index 7 with first visible position 5
        // is child 2. Rows above the screen give a negative index and are skipped, and rows below
        // it give null from getChildAt.
        int currentPosition = position - listView.getFirstVisiblePosition();
        if (currentPosition >= 0){
            View view = listView.getChildAt(currentPosition);
            if (view != null){
                TextView countMsg = view.findViewById(R.id.tv_count_msg);
                setCountMsg(countMsg, dietTypeBean);
            }
        }
    }

    public class MyViewHolder {
        public TextView tv_name;
        public TextView tv_count_msg;
    }
}
