/*
 * Lists StorganiserUser entries as nickname, phone and email lines with one bind or unbind button
 * per row. Tapping the button passes the row's position to memberUseridDo on the fragment held in
 * CommonFileds.memberManageFragment, which must be set before any tap. updataData refills the same
 * list object and redraws every row.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.manage.bean.StorganiserUser;
import com.jalridor.pos.order.memberbean.MemberApplyList;

import java.util.ArrayList;

public class StorganiserUserAdapter extends RecyclerView.Adapter<StorganiserUserAdapter.ViewHolder> {
    private Context context;
    public MemberApplyList.MemberApplyBean selectMember;
    /**
     * The same list the constructor received; updataData clears and refills it.
     */
    private ArrayList<StorganiserUser> items;

    public StorganiserUserAdapter(Context context, MemberApplyList.MemberApplyBean selectMember, ArrayList<StorganiserUser> items) {
        this.context = context;
        this.selectMember = selectMember;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_storganiser_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        StorganiserUser user = items.get(position);

        // Null name, phone and email are replaced with empty text on the object itself, so the
        // change persists in items and the lines never read "null".
        if (user.cname == null) {
            user.cname = "";
        }
        if (user.mobilenum == null) {
            user.mobilenum = "";
        }
        if (user.personalemail == null) {
            user.personalemail = "";
        }

        holder.tv_nickname.setText(context.getString(R.string.str_nickname) + "：" + user.cname);
        holder.tv_phonenum.setText(context.getString(R.string.str_phone_num) + "：" + user.mobilenum);
        holder.tv_email.setText(context.getString(R.string.str_email) + "：" + user.personalemail);

        // type 1 shows the str_unbind label; every other value shows str_bind.
        if (user.type == 1) {
            holder.tv_oper.setText(context.getString(R.string.str_unbind));
        } else {
            holder.tv_oper.setText(context.getString(R.string.str_bind));
        }

        // position is fixed at bind time; notifyDataSetChanged in updataData rebinds rows so it
        // stays current after a refresh.
        holder.tv_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFileds.memberManageFragment.memberUseridDo(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public View blank;
        public TextView tv_nickname;
        public TextView tv_phonenum;
        public TextView tv_email;
        public TextView tv_oper;

        public ViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            tv_phonenum = itemView.findViewById(R.id.tv_phonenum);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_oper = itemView.findViewById(R.id.tv_oper);
        }
    }

    /**
     * The argument must be a different list from items, since clear runs before addAll.
     */
    public void updataData(ArrayList<StorganiserUser> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
