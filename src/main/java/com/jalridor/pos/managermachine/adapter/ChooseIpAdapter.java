/*
 * Feeds a list view with one text row per calling machine, showing its pos_name with its ip in
 * brackets. getCount treats a null list as empty, and getView rebinds the row text on every call,
 * whether the row view is new or recycled.
 */
package com.jalridor.pos.managermachine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;

import java.util.List;

/**
 * Rows of ChooseIpDialog: each calling machine as "name(ip)". The list is read live.
 */
public class ChooseIpAdapter extends BaseAdapter {

    private Context context;
    private List<CallingMachineIp> list;

    public ChooseIpAdapter(Context context, List<CallingMachineIp> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_name_and_ip;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered.
            convertView = View.inflate(context, R.layout.layout_choose_ip_item, null);
        }
        // The text view is looked up on every call rather than cached, so a recycled row is always
        // fully rebound.
        tv_name_and_ip = (TextView) convertView.findViewById(R.id.tv_name_and_ip);
        CallingMachineIp callingMachineIp = list.get(position);
        // For example, pos_name "Bar" with ip value x shows as "Bar(x)".
        tv_name_and_ip.setText(callingMachineIp.pos_name + "(" + callingMachineIp.ip + ")");
        return convertView;
    }
}
