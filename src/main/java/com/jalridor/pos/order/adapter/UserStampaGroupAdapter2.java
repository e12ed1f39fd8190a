/*
 * Shows stamp-paper groups as list rows, each holding its own horizontal inner list of stampa, and
 * highlights at most one group picked by its paper number. updataData1 sets locateIndex before
 * refreshing, and getView paints that row black with white text, records it in locateView and
 * starts a flicker, while every other row is restored to the look saved when it was first
 * inflated. Each row's select-all button toggles every selectable stampa in its group and then
 * tells the hosting SelectMemberActity to recount. The share area passes a gift link ending in the
 * group's paper_sn to the activity.
 */
package com.jalridor.pos.order.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.AnimationUtils;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.bean.StampaPaperItem;
import com.jalridor.pos.order.SelectMemberActity;
import com.view.MyRecycleView;

import java.util.ArrayList;
import java.util.Iterator;

public class UserStampaGroupAdapter2 extends BaseAdapter {

    /**
     * Held by reference, not copied, so the update methods below change the caller's list in
     * place.
     */
    public ArrayList<StampaPaperItem> items;
    private SelectMemberActity context;
    public int locateIndex;
    public View locateView;

    public UserStampaGroupAdapter2(SelectMemberActity context, ArrayList<StampaPaperItem> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    public int type;

    public void updataData(ArrayList<StampaPaperItem> items) {
        // The argument must not be this same list, because clearing first would empty it before
        // addAll.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void updataData1(ArrayList<StampaPaperItem> items, String paper_sn) {
        this.items.clear();

        // -10 means no group is highlighted
        locateIndex = -10;
        if (paper_sn != null)
            for (StampaPaperItem item : items) {
                // The first group with a matching paper_sn wins. For example, a match in the third
                // group gives locateIndex 2, and only the row at position 2 is painted as
                // highlighted. The index is taken from the argument list, which is added in the
                // same order, so it fits the refreshed rows.
                if (paper_sn.equals(item.paper_sn)) {
                    locateIndex = items.indexOf(item);
                    break;
                }
            }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        final StampaPaperItem stampaPaperItem = items.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.user_stampa_group2, null);
            holder = new ViewHolder();
            holder.view = convertView;
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_end_date = (TextView) convertView.findViewById(R.id.tv_end_date);
            holder.mrv_stampa = (MyRecycleView) convertView.findViewById(R.id.mrv_stampa);
            holder.cb_select_all = (ImageButton) convertView.findViewById(R.id.cb_select_all);
            holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
            holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
            holder.ll_group_name = (LinearLayout) convertView.findViewById(R.id.ll_group_name);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.stampaAdapter = new UserStampaAdapter(context, new ArrayList<StampaPaperItem.Stampa>(), holder.cb_select_all);
            holder.mrv_stampa.setLayoutManager(layoutManager);
            holder.mrv_stampa.setAdapter(holder.stampaAdapter);
            // The row's default background and text colours are saved once here, so a recycled row
            // that was highlighted earlier can be put back exactly in the else branch below.
            holder.groupNameBg = holder.ll_group_name.getBackground();
            holder.shareBg = holder.iv_share.getBackground();
            holder.nameColors = holder.tv_group_name.getTextColors();
            holder.numColors = holder.tv_num.getTextColors();
            holder.dateColors = holder.tv_end_date.getTextColors();

            holder.view.setBackgroundResource(R.drawable.rounded_stampa_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so both branches must set every colour and the animation. Otherwise a
        // highlighted look would carry over to an unrelated group.
        if (position == locateIndex) {
            locateView = holder.view;
            holder.ll_group_name.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
            holder.iv_share.setBackgroundResource(R.drawable.icon_share_white);
            holder.tv_group_name.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_num.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_end_date.setTextColor(Color.parseColor("#ffffff"));
            AnimationUtils.flicker(holder.ll_group_name);
        } else {
            // locateView is cleared only if it still points at this view, since the recycled view
            // may now show a different group.
            if (locateView == holder.view)
                locateView = null;
            holder.ll_group_name.clearAnimation();
            holder.ll_group_name.setBackgroundDrawable(holder.groupNameBg);
            holder.iv_share.setBackgroundDrawable(holder.shareBg);
            holder.tv_group_name.setTextColor(holder.nameColors);
            holder.tv_num.setTextColor(holder.numColors);
            holder.tv_end_date.setTextColor(holder.dateColors);
        }

        holder.tv_group_name.setText(stampaPaperItem.goods_name);
        holder.tv_end_date.setText(stampaPaperItem.expire_date);
        holder.mrv_stampa.setAdapter(holder.stampaAdapter);
        final ViewHolder vh = holder;
        holder.cb_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stampa with is_in not 0 and status 0 follow the new flag; all others are
                // always deselected. For example, with one stampa at is_in 0 and two at status 0,
                // selecting all marks just those two and sets allUse to false.
                stampaPaperItem.selectAll = !stampaPaperItem.selectAll;

                boolean allUse = true;
                for (StampaPaperItem.Stampa stampa : stampaPaperItem.comment_list) {
                    if (stampa.is_in == 0) {
                        stampa.isSelect = false;
                    } else if (stampa.status != 0) {
                        stampa.isSelect = false;
                    } else {
                        if (stampaPaperItem.selectAll) {
                            stampa.isSelect = true;
                            allUse = false;
                        } else {
                            stampa.isSelect = false;
                        }
                    }
                }
                // When select-all is turned on but no stampa could be selected, allUse stays true.
                // The handler then returns before changing the icon, refreshing the inner list or
                // asking the activity to recount, though selectNum has already been set.
                if (stampaPaperItem.selectAll) {
                    stampaPaperItem.selectNum = stampaPaperItem.allowSelectNum;
                    if (allUse)
                        return;
                    vh.cb_select_all.setBackgroundResource(R.drawable.icon_selected);
                } else {
                    stampaPaperItem.selectNum = 0;
                    vh.cb_select_all.setBackgroundResource(R.drawable.icon_unselected);
                }
                // The inner list is refreshed before the activity recounts, so both reflect the
                // flags just changed.
                context.firstIn = false;
                vh.stampaAdapter.notifyDataSetChanged();

                context.setUserStampaSelectNum();
            }
        });

        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.shareSomething(CommonFileds.URL_GIFT + stampaPaperItem.paper_sn);
            }
        });

        // Each bind hands this group's stampa, the group itself, its icon and the count view to
        // the row's one inner adapter.
        holder.stampaAdapter.updateData(stampaPaperItem.comment_list, stampaPaperItem, stampaPaperItem.icon, holder.tv_num);


        return convertView;
    }

    public void setSelectAll(boolean b) {

    }

    /**
     * Holds the row views, the inner adapter and the saved default looks for one inflated row.
     */
    public class ViewHolder {
        public View view;
        private TextView tv_group_name, tv_num, tv_end_date;
        private LinearLayout ll_share, ll_group_name;
        private MyRecycleView mrv_stampa;
        private ImageButton cb_select_all;
        private ImageView iv_share;
        private UserStampaAdapter stampaAdapter;
        private Drawable groupNameBg, shareBg;
        private ColorStateList nameColors, numColors, dateColors;
    }
}
