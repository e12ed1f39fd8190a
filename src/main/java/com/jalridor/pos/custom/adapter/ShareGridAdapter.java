/*
 * Backs a grid of share options with a BaseAdapter. Each cell's views are looked up once, kept in
 * a ViewHolder stored as the view's tag, and reused when the grid passes back a recycled cell. The
 * adapter holds the list it was given, not a copy.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.dine.dinebean.ShareEntity;

import java.util.List;

/**
 * One grid cell per share option: its icon above its name. An entry without an icon shows none.
 */
public class ShareGridAdapter extends BaseAdapter {

    private Context context;
    private List<ShareEntity> shareList;

    public ShareGridAdapter(Context context, List<ShareEntity> shareList) {
        this.context = context;
        this.shareList = shareList;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty grid.
        return shareList == null ? 0 : shareList.size();
    }

    @Override
    public Object getItem(int position) {
        return shareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_share_grid_item, null);
            vh = new ViewHolder();
            vh.iv_share_icon = (ImageView) convertView.findViewById(R.id.iv_share_icon);
            vh.tv_share_name = (TextView) convertView.findViewById(R.id.tv_share_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ShareEntity entity = shareList.get(position);
        // 0 means no resource. The icon is cleared on purpose, because a recycled cell would
        // otherwise keep the previous entry's icon.
        if (entity.shareIcon != 0) {
            vh.iv_share_icon.setImageResource(entity.shareIcon);
        } else {
            vh.iv_share_icon.setImageDrawable(null);
        }
        // A null name is shown as blank so a recycled cell doesn't keep the old text.
        vh.tv_share_name.setText(entity.shareName == null ? "" : entity.shareName);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_share_icon;
        TextView tv_share_name;
    }
}
