/*
 * Shows a member's stamp vouchers for SelectMemberActity and tracks which ones are selected.
 * updateData has to run first: it stores the parent StampaPaperItem, icon and count view, and
 * marks each item selectable (sortLevel 0) or not (sortLevel 1). It also counts allowSelectNum
 * and, on the first visit, pre-selects vouchers already held in dineChooseFragment.hmStampaBeans.
 * Tapping a selectable row toggles the item's isSelect. doSelectNum then recounts the selection,
 * updates the select-all button and the parent's selectNum and selectAll, and calls back into the
 * activity. The list given to the constructor is refilled in place.
 */
package com.jalridor.pos.order.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.StampaPaperItem;
import com.jalridor.pos.order.SelectMemberActity;

import java.util.ArrayList;
import java.util.Comparator;

public class UserStampaAdapter extends RecyclerView.Adapter<UserStampaAdapter.ViewHolder> {
    /**
     * Owned by the caller. This adapter only changes its background and visibility.
     */
    public ImageButton cb_select_all;
    /**
     * One image URL used for every row.
     */
    public String icon;
    private SelectMemberActity context;
    private ArrayList<StampaPaperItem.Stampa> items;
    /**
     * Assigned only in updateData. doSelectNum writes into it, so updateData must run before any
     * row is tapped.
     */
    private StampaPaperItem stampaPaperItem;
    private TextView tv_num;

    public UserStampaAdapter(SelectMemberActity context, ArrayList<StampaPaperItem.Stampa> items, ImageButton cb_select_all) {
        this.context = context;
        this.items = items;
        this.cb_select_all = cb_select_all;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_stampa_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, final int position) {
        final StampaPaperItem.Stampa item = items.get(position);
        vh.tv_title.setText(item.title + "");

        if (item.isSelect) {
            vh.cb_select.setBackgroundResource(R.drawable.icon_selected);
        } else {
            vh.cb_select.setBackgroundResource(R.drawable.icon_unselected);
        }
        // One listener serves both the checkbox and the icon. Vouchers that are out of period
        // (is_in 0) or not in status 0 ignore taps. Otherwise isSelect is flipped on the model
        // itself and the checkbox is redrawn directly, without rebinding the row.
        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.is_in == 0) {
                    //不在期间
                    return;
                }
                if (item.status != 0) {
                    //已使用或已过期
                    return;
                }
                item.isSelect = !item.isSelect;

                if (item.isSelect) {
                    vh.cb_select.setBackgroundResource(R.drawable.icon_selected);
                } else {
                    vh.cb_select.setBackgroundResource(R.drawable.icon_unselected);
                }
                doSelectNum();
            }
        };
        vh.cb_select.setOnClickListener(o);
        vh.iv_icon.setOnClickListener(o);

        // is_in is checked before status, so an out-of-period voucher shows an empty status text
        // and a grey icon whatever its status. INVISIBLE keeps the checkbox's space in the row,
        // while GONE frees the status text's space.
        if (item.is_in == 0) {
            //不在期间
            vh.cb_select.setVisibility(View.INVISIBLE);
            vh.tv_status.setVisibility(View.VISIBLE);
            vh.tv_status.setTextColor(Color.parseColor("#FFF6320F"));
            vh.tv_status.setText("");
            CommonUtils.setImageViewToGrayColor(vh.iv_icon);
        } else {
            if (item.status != 0) {
                //已使用或已过期
                vh.cb_select.setVisibility(View.INVISIBLE);
                vh.tv_status.setVisibility(View.VISIBLE);
                vh.tv_status.setTextColor(Color.parseColor("#FFF6320F"));
                // Status 1 shows a used label with the icon in colour, status 2 shows an expired
                // label with a grey icon, and other non-zero values leave the status text
                // unchanged.
                if (item.status == 1) {
                    vh.tv_status.setText("(" + context.getString(R.string.str_used) + ")");
                    vh.iv_icon.clearColorFilter();
                } else if (item.status == 2) {
                    vh.tv_status.setText(context.getString(R.string.str_expired1));
                    CommonUtils.setImageViewToGrayColor(vh.iv_icon);
                }
            } else {
                //可用
                vh.cb_select.setVisibility(View.VISIBLE);
                vh.tv_status.setVisibility(View.GONE);
                vh.v_mask.setVisibility(View.GONE);
                vh.iv_icon.clearColorFilter();
            }
        }

        // The same icon is loaded for every row, whatever its state.
        loadImageGlide(icon, vh.iv_icon);
    }

    private void doSelectNum() {
        // The count is rebuilt from every item instead of being adjusted per tap, so vouchers
        // pre-selected by updateData are counted too.
        int selectNum = 0;
        for (StampaPaperItem.Stampa stampa : items) {
            if (stampa.isSelect) {
                selectNum++;
            }
        }

        stampaPaperItem.selectNum = selectNum;
        // Select-all is lit only when the count equals allowSelectNum. For example, 3 selectable
        // and 3 selected lights it. With 0 selectable and 0 selected it also matches, so selectAll
        // becomes true even though the button is hidden.
        if (selectNum == stampaPaperItem.allowSelectNum) {
            //全选
            cb_select_all.setBackgroundResource(R.drawable.icon_selected);
            stampaPaperItem.selectAll = true;
        } else {
            cb_select_all.setBackgroundResource(R.drawable.icon_unselected);
            stampaPaperItem.selectAll = false;
        }

        context.setUserStampaSelectNum();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateData(ArrayList<StampaPaperItem.Stampa> items, StampaPaperItem stampaPaperItem, String icon, TextView tv_num) {
        this.stampaPaperItem = stampaPaperItem;
        this.icon = icon;
        this.tv_num = tv_num;
        this.items.clear();
        this.items.addAll(items);

        // An item is selectable only if it is in period (is_in not 0) and has status 0. Each
        // selectable item adds one to allowSelectNum and gets sortLevel 0.
        int allowSelectNum = 0;
        for (StampaPaperItem.Stampa item : items) {
            if (item.is_in == 0) {
                //不在期间
                item.sortLevel = 1;
            } else {
                if (item.status != 0) {
                    //已使用或已过期
                    item.sortLevel = 1;
                } else {
                    allowSelectNum++;
                    item.sortLevel = 0;
                    //第一次进入时，标记已选中的券
                    if (context.firstIn) {
                        if (CommonFileds.dineChooseFragment != null) {
                            if (CommonFileds.dineChooseFragment.hmStampaBeans.get(item.user_voucher_id) != null) {
                                item.isSelect = true;
                            }
                        }
                    }
                }
            }
        }

        stampaPaperItem.allowSelectNum = allowSelectNum;
        // For example, 4 selectable vouchers show "（4）". With 0 the select-all button is hidden.
        tv_num.setText("（" + allowSelectNum + "）");
        if (allowSelectNum == 0) {
            cb_select_all.setVisibility(View.GONE);
        } else {
            cb_select_all.setVisibility(View.VISIBLE);
        }

        notifyDataSetChanged();
        // Runs after the refill so that the pre-selected items update the select-all state and the
        // activity's count straight away.
        doSelectNum();
    }

    public void loadImageGlide(String url, ImageView iv) {
        // A null or blank URL skips the load, leaving the ImageView with whatever it showed
        // before.
        if (url != null && url.trim().length() != 0) {
            Glide.with(context)
                    .load(url)
                    .into(iv);
        }
    }

    /**
     * Sorts in ascending sortLevel, so selectable vouchers (0) come before the rest (1). It casts
     * without checking, so it accepts only Stampa objects.
     */
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            StampaPaperItem.Stampa bean1 = (StampaPaperItem.Stampa) lhs;
            StampaPaperItem.Stampa bean2 = (StampaPaperItem.Stampa) rhs;
            return bean1.sortLevel - bean2.sortLevel;
        }
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        public View blank;
        public View v_mask;
        public View view;
        public ImageView iv_icon;
        public TextView tv_status;
        public TextView tv_title;
        private ImageButton cb_select;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            cb_select = (ImageButton) view.findViewById(R.id.cb_select);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            v_mask = view.findViewById(R.id.v_mask);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
