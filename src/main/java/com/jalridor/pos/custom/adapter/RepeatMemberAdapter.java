/*
 * Lists duplicate member records in a numbered list showing name, member code and
 * belongings_selfkeep, with alternating row colours. updateData replaces the contents and
 * refreshes the list, and getView reuses rows through a ViewHolder kept in the row's tag.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.order.memberbean.UpdateOrNewMember;

import java.util.ArrayList;

public class RepeatMemberAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UpdateOrNewMember.RepeatMember> beans;
    private int color_66828282, color_66D8D8D8;

    public RepeatMemberAdapter(Context context) {
        this.context = context;
        beans = new ArrayList<>();
        Resources resources = context.getResources();
        color_66828282 = resources.getColor(R.color.color_66828282);
        color_66D8D8D8 = resources.getColor(R.color.color_66D8D8D8);
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not seen; passing null empties the adapter.
     */
    public void updateData(ArrayList<UpdateOrNewMember.RepeatMember> beans) {
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans == null ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_repeat_member_item, null);
            vh = new ViewHolder();
            vh.tv_number = view.findViewById(R.id.tv_number);
            vh.tv_name = view.findViewById(R.id.tv_name);
            vh.tv_member_id = view.findViewById(R.id.tv_member_id);
            vh.tv_address = view.findViewById(R.id.tv_address);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        UpdateOrNewMember.RepeatMember member = beans.get(position);
        // The number is 1-based: position 0 is added to 1 before the string concatenation, giving
        // "1".
        vh.tv_number.setText(position + 1 + "");
        CommonUtils.setMsgToTextView(vh.tv_name, member.fullname);
        CommonUtils.setMsgToTextView(vh.tv_member_id, member.member_code);
        CommonUtils.setMsgToTextView(vh.tv_address, member.belongings_selfkeep);

        // Even positions (0, 2, ...) use color_66D8D8D8 and odd ones color_66828282; the colour is
        // set on every bind because recycled rows keep their previous colour.
        if (position % 2 == 0) {
            view.setBackgroundColor(color_66D8D8D8);
        } else {
            view.setBackgroundColor(color_66828282);
        }

        return view;
    }

    public class ViewHolder {
        public TextView tv_number, tv_name, tv_member_id, tv_address;
    }
}
