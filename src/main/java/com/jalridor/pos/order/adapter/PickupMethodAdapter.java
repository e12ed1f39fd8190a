/*
 * Binds take-way entries to rows with a name and a selected or unselected icon. Which row is
 * marked is decided while the row is bound, by reading the dialog's newTypeId at that moment. A
 * change of selection only shows after the dialog notifies the adapter. Inflated rows keep their
 * child views in a ViewHolder tag.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.custom.dialog.ChangePickupMethodDialog;
import com.jalridor.pos.manage.bean.StoreBean;

import java.util.List;

/**
 * Rows of ChangePickupMethodDialog. The row whose goods_type_id is the dialog's newTypeId shows
 * as selected; the dialog changes newTypeId and notifies.
 */
public class PickupMethodAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is read on every getView, never copied, so rows always follow the dialog's current
     * choice.
     */
    private ChangePickupMethodDialog dialog;
    private List<StoreBean.MyTakeWay> beans;

    public PickupMethodAdapter(Context context, ChangePickupMethodDialog dialog, List<StoreBean.MyTakeWay> beans) {
        this.context = context;
        this.dialog = dialog;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // With a null list the dialog shows no rows.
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
            convertView = View.inflate(context, R.layout.layout_pickup_method_item, null);
            // The holder is stored as the view's tag, so a reused row skips findViewById and takes
            // its views from getTag.
            vh = new ViewHolder();
            vh.tv_pickup_name = (TextView) convertView.findViewById(R.id.tv_pickup_name);
            vh.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        StoreBean.MyTakeWay bean = beans.get(position);
        // A null name becomes an empty string so a reused row does not show the previous entry's
        // name.
        vh.tv_pickup_name.setText(bean.goods_type_name == null ? "" : bean.goods_type_name);
        // Both branches set an icon, so a reused row never carries the previous row's mark. For
        // example, with newTypeId 2, only the row whose goods_type_id equals 2 gets icon_selected.
        if (dialog.newTypeId == bean.goods_type_id) {
            vh.iv_select.setImageResource(R.drawable.icon_selected);
        } else {
            vh.iv_select.setImageResource(R.drawable.icon_unselected);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_pickup_name;
        ImageView iv_select;
    }
}
