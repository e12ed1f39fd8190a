/*
 * Feeds a MyListView with message rows, each showing a key followed by its value and an optional
 * copy button. The copy button puts only the value on the clipboard and shows a short notice.
 * updateData replaces all rows and asks the list to lay itself out again when the row count
 * changes. Tapping anywhere else on a row calls one listener that takes no arguments.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.manage.bean.MsgBean;
import com.view.MyListView;

import java.util.ArrayList;

public class MsgAdapter extends BaseAdapter {

    private ArrayList<MsgBean> items;
    private String str_copied;
    private Context context;
    private MyListView myListView;

    public MsgAdapter(Context context,MyListView myListView) {
        this.context = context;
        this.myListView=myListView;
        items=new ArrayList<>();
        // Loaded once here, so each copy tap reuses the same string.
        str_copied=context.getString(R.string.str_copied);
    }

    public void updateData(ArrayList<MsgBean> items){
        // The size is taken before clearing so that a change in count can be detected. A null
        // argument just empties the list.
        int size=this.items.size();
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
        // Example: going from 3 to 5 rows requests a layout, while replacing 3 rows with 3 others
        // only notifies.
        if(size!=this.items.size() && myListView!=null){
            myListView.requestLayout();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are inflated and given their ripple once per new row. Recycled rows reuse the
        // holder stored in the view's tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_msg_item, null);
            holder = new ViewHolder();
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.tv_copy = (TextView) convertView.findViewById(R.id.tv_copy);

            CommonUtils.setWaterRippleForView(context,holder.tv_copy);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MsgBean bean = items.get(position);

        // Key and value are joined with no separator, so any spacing or label punctuation must be
        // part of key.
        holder.tv_msg.setText(bean.key + bean.value);

        if (bean.isShowButton) {
            holder.tv_copy.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so rows with and without a copy button line up.
            holder.tv_copy.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on each bind so the copy button acts on the bean shown now, not
        // the one the recycled view held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onListener!=null){
                    onListener.onItemClick();
                }
            }
        });
        holder.tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyToast.showToastInCenter(context, str_copied);
                //复制
                CommonUtils.putTextIntoClip(context, bean.value);
            }
        });

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder {

        public TextView tv_msg;
        public TextView tv_copy;

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updateData.
        return position;
    }

    private OnItemListener onListener;

    public void setOnListener(OnItemListener onListener){
        this.onListener=onListener;
    }

    public interface OnItemListener{
        void onItemClick();
    }

}
