/*
 * Shows member discount cards in a ListView with alternating row backgrounds and a valid or
 * expired status. updateData takes a reference time in seconds, keeps the gap between it and the
 * device clock in mTime, and replaces the rows; getView compares each card's expirydate, also in
 * seconds, against device time corrected by that gap. Before the first updateData call mTime is 0
 * and the device clock is used as is.
 */
package com.jalridor.pos.order.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.MemberResponse;

import java.util.ArrayList;

/**
 * 会员卡适配器
 */
public class DiscountCardAdapter extends BaseAdapter {
    private Context context;

    private int color_E6E6E6, color_F7F7F7, color_abnormal, color_normal;

    private ArrayList<MemberResponse.DiscountCard> beans;

    private long askTime;
    private long mTime;

    public DiscountCardAdapter(Context context, ArrayList<MemberResponse.DiscountCard> beans) {
        this.context = context;
        this.beans = beans;

        Resources resources = context.getResources();
        color_E6E6E6 = resources.getColor(R.color.color_E6E6E6);
        color_F7F7F7 = resources.getColor(R.color.color_F7F7F7);
        color_abnormal = resources.getColor(R.color.color_FF3B30);
        color_normal = resources.getColor(R.color.color_4CD964);
    }

    public void updateData(long askTime, ArrayList<MemberResponse.DiscountCard> beans) {
        // Seconds are converted to milliseconds; e.g. askTime 1,000 gives 1,000,000 ms, and a
        // device clock of 999,000 ms makes mTime 1,000 ms.
        this.askTime = askTime * 1000L;
        mTime = this.askTime - System.currentTimeMillis();

        // The list passed to the constructor is emptied and refilled in place, so its reference
        // stays shared; a null argument leaves it empty.
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
        }

        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView tv_level, tv_card_num, tv_status;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is inflated only when none is recycled; its holder is kept in the view's
        // tag for reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_discount_card_item, null);
            holder = new ViewHolder();
            holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
            holder.tv_card_num = (TextView) convertView.findViewById(R.id.tv_card_num);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberResponse.DiscountCard bean = beans.get(position);
        // Even positions get E6E6E6 and odd ones F7F7F7; both branches set a colour because row
        // views are recycled.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(color_E6E6E6);
        } else {
            convertView.setBackgroundColor(color_F7F7F7);
        }

        CommonUtils.setMsgToTextView(holder.tv_level, bean.memclassname);
        CommonUtils.setMsgToTextView(holder.tv_card_num, bean.classmember_code);

        // expirydate * 1000 - mTime > now is the same as expiry being later than now + mTime; with
        // mTime 1,000 ms a card expiring 500 ms after device time already counts as expired.
        if (bean.expirydate * 1000L - mTime > System.currentTimeMillis()) {
            // 有效
            holder.tv_status.setText(R.string.str_effective);
            holder.tv_status.setTextColor(color_normal);
        } else {
            holder.tv_status.setText(R.string.str_expired);
            holder.tv_status.setTextColor(color_abnormal);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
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
}
