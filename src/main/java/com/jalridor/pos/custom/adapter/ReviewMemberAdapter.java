/*
 * RecyclerView adapter listing member applications for a ReviewMemberDialog, with modify, agree
 * and refuse buttons on each row. The dialog provides the display strings and the class_list of
 * member types, and it performs the actions: this adapter only binds fields and forwards clicks
 * together with the row's bean. The fixed look of a row (text colour, hidden operate fields,
 * visible button bar) is set once when a holder is built. onBindViewHolder sets the text, the
 * listeners and the stripe colour for each position.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.ReviewMemberDialog;
import com.jalridor.pos.order.memberbean.MemberApplyList;

import java.util.ArrayList;

public class ReviewMemberAdapter extends RecyclerView.Adapter<ReviewMemberAdapter.OrderViewHolder> {
    private Context context;
    private ArrayList<MemberApplyList.MemberApplyBean> members;
    private ReviewMemberDialog dialog;
    private int color_EBEBEB, color_D9D9D9;
    private int color_3F3F3F;

    public ReviewMemberAdapter(Context context, ReviewMemberDialog dialog, ArrayList<MemberApplyList.MemberApplyBean> members) {
        this.context = context;
        this.dialog = dialog;
        // The caller's list is kept by reference, not copied, so updateData clears and refills
        // that same list object and every holder of it sees the change.
        this.members = members;
        Resources resources = context.getResources();
        color_EBEBEB = resources.getColor(R.color.color_EBEBEB);
        color_D9D9D9 = resources.getColor(R.color.color_D9D9D9);
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
    }

    public void updateData(ArrayList<MemberApplyList.MemberApplyBean> members) {
        this.members.clear();
        if (members != null) {
            this.members.addAll(members);
        }
        notifyDataSetChanged();
    }

    @Override
    public ReviewMemberAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_review_member_item1, parent, false);
        return new ReviewMemberAdapter.OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder vh, int position) {
        MemberApplyList.MemberApplyBean bean = members.get(position);
        setText(vh.tv_fullname, bean.fullname);
        setText(vh.tv_surname, bean.surname);
        setText(vh.tv_firstame, bean.firstname);
        // Gender is trimmed and lowercased: "m" or "f" map to the dialog's gender strings, and
        // null, blank or any other value shows str_unselected; for example " M " shows
        // str_gender_m.
        if (bean.gender == null || bean.gender.trim().length() == 0) {
            vh.tv_sex.setText(dialog.str_unselected);
        } else {
            if (bean.gender.trim().toLowerCase().equals("m")) {
                vh.tv_sex.setText(dialog.str_gender_m);
            } else if (bean.gender.trim().toLowerCase().equals("f")) {
                vh.tv_sex.setText(dialog.str_gender_f);
            } else {
                vh.tv_sex.setText(dialog.str_unselected);
            }
        }
        setText(vh.tv_mobilenum, bean.mobilenum);

        // Listeners are replaced on every bind so each one acts on the bean now bound to this
        // recycled holder.
        vh.tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.updateMemberMsg(bean);
            }
        });
        // Agree and refuse both call operateMember, with true and false respectively.
        vh.tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agree needs at least one member type in class_list.
                if (dialog.class_list.size() > 0) {
                    dialog.operateMember(bean, true);
                } else {
                    //没有会员类型时直接提示
                    MyToast.showToastInCenter(context, dialog.str_agree_tip);
                }
            }
        });
        vh.tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.operateMember(bean, false);
            }
        });

        // Alternating stripes: even positions use color_EBEBEB and odd ones color_D9D9D9.
        if (position % 2 == 0) {
            vh.view.setBackgroundColor(color_EBEBEB);
        } else {
            vh.view.setBackgroundColor(color_D9D9D9);
        }
    }

    /**
     * A null or blank value shows an empty string; otherwise the trimmed text is shown.
     */
    private void setText(TextView tv, String msg) {
        if (msg == null || msg.trim().length() == 0) {
            tv.setText("");
        } else {
            tv.setText(msg.trim());
        }
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Looks up the row views and applies styling that is the same for every row. Because no bind
     * changes that styling, recycled holders need no reset in onBindViewHolder.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_fullname, tv_surname, tv_firstame, tv_sex, tv_mobilenum, tv_modify, tv_agree, tv_refuse,
                tv_operate, tv_operate_msg;
        public LinearLayout ll_bt;

        public OrderViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv_fullname = itemView.findViewById(R.id.tv_fullname);
            tv_surname = itemView.findViewById(R.id.tv_surname);
            tv_firstame = itemView.findViewById(R.id.tv_firstame);
            tv_sex = itemView.findViewById(R.id.tv_sex);
            tv_mobilenum = itemView.findViewById(R.id.tv_mobilenum);
            tv_operate = itemView.findViewById(R.id.tv_operate);
            tv_operate_msg = itemView.findViewById(R.id.tv_operate_msg);
            ll_bt = itemView.findViewById(R.id.ll_bt);
            tv_modify = itemView.findViewById(R.id.tv_modify);
            tv_agree = itemView.findViewById(R.id.tv_agree);
            tv_refuse = itemView.findViewById(R.id.tv_refuse);

            tv_fullname.setTextColor(color_3F3F3F);
            tv_surname.setTextColor(color_3F3F3F);
            tv_firstame.setTextColor(color_3F3F3F);
            tv_sex.setTextColor(color_3F3F3F);
            tv_mobilenum.setTextColor(color_3F3F3F);
            tv_operate.setTextColor(color_3F3F3F);

            // The operate status views stay hidden and the button bar stays visible, so every row
            // can be acted on.
            tv_operate.setVisibility(View.GONE);
            tv_operate_msg.setVisibility(View.GONE);
            ll_bt.setVisibility(View.VISIBLE);

            tv_modify.setClickable(true);
            tv_agree.setClickable(true);
            tv_refuse.setClickable(true);
        }
    }
}
