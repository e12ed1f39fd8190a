/*
 * Shows a list of users as selectable rows for adding to a meeting, each row with an avatar, a
 * name, an online/offline badge and a checkbox. The caller's list is bound in place, and each
 * user's isChose flag is the selection state. Tapping a row or its checkbox flips that flag
 * through setCheckOrUnCheck, reports the user to the optional listener and rebinds every row.
 * Users whose isJoin flag is set show a joined label instead of a checkbox and ignore taps.
 */
package com.aliyun.apsaravideo.sophon.videocall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalridor.pos.R;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.customerservicecall.bean.MeetingGet;

import java.util.List;

public class AddNurseMeetingAdapter extends RecyclerView.Adapter<AddNurseMeetingAdapter.AddNurseViewHolder> {

    public Context context;
    /**
     * Held by reference, not copied: toggling isChose changes the caller's User objects, so the
     * caller can read the selections back from its own list.
     */
    public List<MeetingGet.User> chooseNurses;

    public interface AddNurseMeetingListener {
        void addNurseMeeting(MeetingGet.User nurse);
    }

    public AddNurseMeetingListener addNurseMeetingListener;

    public AddNurseMeetingAdapter(Context context, List<MeetingGet.User> chooseNurses) {
        this.context = context;
        this.chooseNurses = chooseNurses;

        // Field initializers run before the constructor body, so the empty defaults declared
        // further down do not overwrite these values.
        str_on_line = context.getString(R.string.str_on_line);
        str_off_line = context.getString(R.string.str_off_line);
    }

    @Override
    public AddNurseMeetingAdapter.AddNurseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_nurse_meeting_item, parent, false);
        AddNurseMeetingAdapter.AddNurseViewHolder viewHolder = new AddNurseMeetingAdapter.AddNurseViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AddNurseMeetingAdapter.AddNurseViewHolder holder, int position) {
        final MeetingGet.User nurse = chooseNurses.get(position);
        // Set on every bind because holders are recycled; otherwise a reused row would keep the
        // previous user's check state.
        holder.cb.setChecked(nurse.isChose);

        Glide.with(context).load(nurse.icon).error(R.drawable.icon_pos).placeholder(R.drawable.icon_pos).fallback(R.drawable.icon_pos).into(holder.iv_icon);

        holder.tv_name.setText("" + nurse.viewUserName);

        try {
            // Any exception from this check, or from the styling inside it, lands in the catch
            // below and shows the same offline badge as a timed-out user.
            if (AndroidMethod.isTimeOut(nurse.onlinetime, 40)) {
                holder.tv_online_or_offline.setText(str_off_line);
                holder.tv_online_or_offline.setBackgroundResource(R.drawable.bg_off_line);
                holder.tv_online_or_offline.setTextColor(context.getResources().getColor(R.color.color_8E8E93));
            } else {
                holder.tv_online_or_offline.setText(str_on_line);
                holder.tv_online_or_offline.setBackgroundResource(R.drawable.bg_on_call_selector);
                holder.tv_online_or_offline.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            holder.tv_online_or_offline.setText(str_off_line);
            holder.tv_online_or_offline.setBackgroundResource(R.drawable.bg_off_line);
            holder.tv_online_or_offline.setTextColor(context.getResources().getColor(R.color.color_8E8E93));
        }

        // Joined users get a label instead of a checkbox; both branches set visibility so recycled
        // rows don't keep the other state.
        if (nurse.isJoin) {
            holder.tv_had_join.setVisibility(View.VISIBLE);
            holder.cb.setVisibility(View.GONE);
        } else {
            holder.tv_had_join.setVisibility(View.GONE);
            holder.cb.setVisibility(View.VISIBLE);
        }

        holder.ll_main.setOnClickListener(view -> {
            if (nurse.isJoin) {//已经在呼叫中的护士列表，点击无效
                return;
            }
            setCheckOrUnCheck(nurse);
        });

        // A CheckBox toggles itself when tapped, but notifyDataSetChanged in setCheckOrUnCheck
        // rebinds it from isChose, so the model flag decides what is shown.
        holder.cb.setOnClickListener(view -> {
            if (nurse.isJoin) {//已经在呼叫中的护士列表，点击无效
                return;
            }
            setCheckOrUnCheck(nurse);
        });
    }

    @Override
    public int getItemCount() {
        return chooseNurses.size();
    }

    public class AddNurseViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cb;
        public ImageView iv_icon;
        public TextView tv_name;
        public LinearLayout ll_main;
        public TextView tv_had_join;
        public TextView tv_online_or_offline;

        public AddNurseViewHolder(View itemView) {
            super(itemView);
            cb = itemView.findViewById(R.id.cb);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_main = itemView.findViewById(R.id.ll_main);
            tv_had_join = itemView.findViewById(R.id.tv_had_join);
            tv_online_or_offline = itemView.findViewById(R.id.tv_online_or_offline);
        }
    }

    private String str_on_line = "";
    private String str_off_line = "";

    /**
     * The listener gets the same User object after its flag has flipped, so it can read the new
     * isChose. Without a listener only the row display changes. Rebinding the whole list applies
     * the new state to the tapped row.
     */
    private void setCheckOrUnCheck(MeetingGet.User user) {
        if (user.isChose) {
            user.isChose = false;
        } else {
            user.isChose = true;
        }
        if (addNurseMeetingListener != null) {
            addNurseMeetingListener.addNurseMeeting(user);
        }
        notifyDataSetChanged();
    }

    public void setAddNurseMeetingListener(AddNurseMeetingListener addNurseMeetingListener) {
        this.addNurseMeetingListener = addNurseMeetingListener;
    }
}
