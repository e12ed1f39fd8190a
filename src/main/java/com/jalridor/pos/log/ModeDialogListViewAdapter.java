/*
 * Backs a list view with one row per EmptyResponse.ModelEntity, and each row shows that entity's
 * mode name.
 */
package com.jalridor.pos.log;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.log.bean.EmptyResponse;

import java.util.List;

/**
 * Rows of ModelDialog: the name of each server mode the app can be pointed at.
 */
public class ModeDialogListViewAdapter extends BaseAdapter {

    private Context context;
    private List<EmptyResponse.ModelEntity> list;

    public ModeDialogListViewAdapter(Context context, List<EmptyResponse.ModelEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only a new row is inflated, with no parent.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_mode_dialog_item, null);
        }
        TextView tv_mode_name = (TextView) convertView.findViewById(R.id.tv_mode_name);
        EmptyResponse.ModelEntity entity = list.get(position);
        // A null mode name is shown as empty text.
        tv_mode_name.setText(entity.getModename() == null ? "" : entity.getModename());
        return convertView;
    }
}
