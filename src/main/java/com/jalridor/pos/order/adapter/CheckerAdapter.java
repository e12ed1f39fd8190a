/*
 * Binds a list of CheckerBean to rows that show only cashier_username. A row view is inflated once
 * and reused afterwards, and its name view is looked up again on every bind.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.order.bean.CheckerBean;

import java.util.List;

/**
 * Rows of ChangeCheckerDialog: one cashier name each.
 */
public class CheckerAdapter extends BaseAdapter {

    private Context context;
    private List<CheckerBean> checkerBeans;

    public CheckerAdapter(Context context, List<CheckerBean> checkerBeans) {
        this.context = context;
        this.checkerBeans = checkerBeans;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing.
        return checkerBeans == null ? 0 : checkerBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return checkerBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_checker_item, null);
        }
        TextView tv_checker_name = (TextView) convertView.findViewById(R.id.tv_checker_name);
        CheckerBean checkerBean = checkerBeans.get(position);
        // A missing name is set to an empty string, so a reused row never keeps the previous
        // cashier's text.
        tv_checker_name.setText(checkerBean.cashier_username == null ? "" : checkerBean.cashier_username);
        return convertView;
    }
}
