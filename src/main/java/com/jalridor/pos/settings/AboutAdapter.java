package com.jalridor.pos.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;

import java.util.ArrayList;

/**
 * One label and value row per AboutBean, in list order.
 */
public class AboutAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AboutBean> beans;

    public AboutAdapter(Context context, ArrayList<AboutBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_about_item, null);
            vh = new ViewHolder();
            vh.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
            vh.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        AboutBean bean = beans.get(position);
        vh.tv_key.setText(bean.key);
        vh.tv_value.setText(bean.value);
        return convertView;
    }

    private class ViewHolder {
        TextView tv_key, tv_value;
    }
}
