/*
 * Feeds the left-hand menu of ManageFragment as a BaseAdapter, with the selection tracked in
 * currentBean and in each bean's isSelected flag. The constructor picks the initial selection and
 * tells the fragment about it; a tap moves the selection, redraws the list and calls changeButton
 * again. Taps are ignored while the kitchen lock is on. A badge count for the local-order item is
 * pushed in through updateLocalOrderCount.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.fragment.ManageFragment;

import java.util.ArrayList;

public class ManageLeftAdapter extends BaseAdapter {
    private Context context; //上下文环境
    private ManageFragment fragment;
    private ArrayList<ManageLeftBean> items;
    /**
     * The selected item; stays null only when the list is empty.
     */
    public ManageLeftBean currentBean;
    /**
     * Colours are resolved once here instead of on every getView call.
     */
    private int localOrderCount, color_F0EEEE, color_FFFFFF;


    public ManageLeftAdapter(Context context, ManageFragment fragment, ArrayList<ManageLeftBean> items) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;

        Resources res = context.getResources();
        color_F0EEEE = res.getColor(R.color.color_F0EEEE);
        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
        localOrderCount = 0;

        // If several beans arrive flagged as selected, the last flagged one becomes current. When
        // none is flagged the first item is selected, so a list like [A, B] starts with A
        // highlighted.
        for(ManageLeftBean bean:items) {
            if(bean.isSelected) {
                currentBean = bean;
            }
        }

        if(items.size() > 0 && currentBean == null) {
            currentBean = items.get(0);
            currentBean.isSelected = true;
        }
        if(currentBean != null) {
            fragment.changeButton(currentBean);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Standard convertView reuse: inflate and cache the two TextViews in a tag only for a new
        // row, otherwise read them back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_manage_left_item, null);

            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ManageLeftBean bean = items.get(position);

        holder.tv_name.setText(bean.name);
        // The badge shows only on the local-order item and only for a positive count; a count of 3
        // shows "3", a count of 0 hides it.
        if (bean.type == ManageLeftBean.LeftItemType.TYPE_LOCAL_ORDER_LIST && localOrderCount > 0) {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_count.setText("" + localOrderCount);
        } else {
            holder.tv_count.setVisibility(View.GONE);
        }

        //设置选中项背景色
        if(bean.isSelected){
            holder.tv_name.setBackgroundColor(color_FFFFFF);
            holder.tv_name.getPaint().setFakeBoldText(true);
        } else {
            holder.tv_name.setBackgroundColor(color_F0EEEE);
            holder.tv_name.getPaint().setFakeBoldText(false);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyApplication.getInstance().isKitchenLock(SessionManager.getInstance(context))){
                    return;
                }

                // Clears the old flag before setting the new one, then redraws so both rows pick
                // up their new background colour and bold state.
                currentBean.isSelected = false;
                currentBean = bean;
                currentBean.isSelected = true;
                ManageLeftAdapter.this.notifyDataSetChanged();
                fragment.changeButton(currentBean);
            }
        });

        return convertView;
    }

    /**
     * Stores the badge count and redraws; getView decides whether to show it.
     */
    public void updateLocalOrderCount(int count) {
        localOrderCount = count;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView  tv_name, tv_count;
    }
}
