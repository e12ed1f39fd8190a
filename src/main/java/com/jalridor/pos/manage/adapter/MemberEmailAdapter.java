/*
 * Binds the members of an email or WhatsApp sending job into list rows, showing name, contact,
 * send result, a per-row countdown and a WhatsApp send button. Each bind hides the optional views,
 * reveals those backed by data, and restarts the row's CountDownTimer from the member's remaining
 * seconds. Timers are also kept in countDownMap, so cancelAllTimers can stop them all at once. Row
 * and delete clicks go to an optional listener by position. The WhatsApp button marks the member
 * sent, tells the hosting activity on the first send, and opens the WhatsApp message screen with
 * that member.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.pos.R;
import com.jalridor.pos.custom.popup.MemberListItemMoreOptionsPopupWindow;
import com.jalridor.pos.dine.dinebean.EmailMemAppidInit;
import com.jalridor.pos.manage.MemberManageWhatsAppActivity;
import com.jalridor.pos.manage.MoreWhatsAppActivity;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MemberEmailAdapter extends RecyclerView.Adapter<MemberEmailAdapter.ViewHolder> {

    private Context context;

    private ArrayList<EmailMemAppidInit.EmailMem> members;

    public MemberManageFragment fragment;

    private String flag; // 标记 email / whatsapp

    public String base_curr;

    private MemberListItemMoreOptionsPopupWindow moreOptionsPopupWindow;

    /**
     * Holds the latest timer per row, keyed by the hash of the row's time view, so rebinding the
     * same holder replaces its entry.
     */
    private SparseArray<CountDownTimer> countDownMap;

    /**
     * Set only in WhatsApp mode; used to report a member's first WhatsApp send.
     */
    private MemberManageWhatsAppActivity activity_whatsapp;

    public MemberEmailAdapter(Context context, ArrayList<EmailMemAppidInit.EmailMem> members, String flag) {
        this.context = context;
        this.members = members;
        this.flag = flag;

        // In WhatsApp mode the context must be a MemberManageWhatsAppActivity, or the cast throws
        // ClassCastException.
        if ("whatsapp".equals(flag)){
            activity_whatsapp = (MemberManageWhatsAppActivity) context;
        }

        countDownMap = new SparseArray<>();
    }



    /**
     * Cancels every stored timer without removing it from the map; later binds still cancel and
     * replace each holder's own timer.
     */
    public void cancelAllTimers() {
        if (countDownMap == null) {
            return;
        }
        int size = countDownMap.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer timer = countDownMap.get(countDownMap.keyAt(i));
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_list_email_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    public OnItemClickListener listener;

    /**
     * An empty payload list means a full rebind; otherwise the first payload must be a Bundle, or
     * the cast throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {//payloads没有数据，说明是第一次创建ViewHolder
            onBindViewHolder(holder, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);//payloads中的数据通过bundle传过来的（用payloads传递数据的原因是只更新部分数据，这样可以提升性能）
            EmailMemAppidInit.EmailMem bean = members.get(position);
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "status":
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final EmailMemAppidInit.EmailMem theMember = members.get(position);

        handleBind(holder, position, theMember);

    }

    private CountDownTimer timer;

    /**
     * Rebuilds the row from theMember; the position is captured for the click handlers, so it
     * refers to the index at bind time.
     */
    private void handleBind(final ViewHolder vh, final int position, final EmailMemAppidInit.EmailMem theMember) {

        if ("whatsapp".equals(flag)){
            // whatsapp 才显示logo
            vh.iv_whatsapp.setVisibility(View.VISIBLE);
        }
        String send_whatsapp_msg = theMember.send_whatsapp_msg;
        // Any non-empty send_whatsapp_msg counts as already sent and swaps the button to the
        // success icon.
        if (send_whatsapp_msg != null && send_whatsapp_msg.length() > 0){
            vh.iv_whatsapp.setImageResource(R.drawable.icon_success); // 已生成记录
        }
        else{
            vh.iv_whatsapp.setImageResource(R.drawable.whatsapp); // 未生成
        }

        // Reset the optional views because rows are recycled; otherwise a previous member's
        // contact or send result would remain.
        vh.tv_name.setVisibility(View.GONE);
        vh.tv_mobilenum.setVisibility(View.GONE);
        vh.tv_belongings_selfkeep.setVisibility(View.GONE);
        vh.iv_send_result.setVisibility(View.GONE);
        vh.ll_send_result.setVisibility(View.GONE);

        if (theMember.fullname != null && theMember.fullname.trim().length() > 0) {
            vh.tv_name.setText(theMember.fullname);
            vh.tv_name.setVisibility(View.VISIBLE);
        }

        String e_mail = theMember.e_mail; // 邮箱
        String mobilenum = theMember.mobilenum; // 手机号码

        // WhatsApp mode prefers the phone number and email mode prefers the address; each falls
        // back to the other when its first choice is blank.
        if ("whatsapp".equals(flag)){
            if (mobilenum != null && mobilenum.trim().length() > 0) {
                // 无论有无加whatsapp 都先显示手机号码
                vh.tv_mobilenum.setText("（" + mobilenum + "）");
                vh.tv_mobilenum.setVisibility(View.VISIBLE);
            }
            else if (e_mail != null && e_mail.trim().length() > 0){
                // 没有号码时显示邮箱
                vh.tv_mobilenum.setText("（" + e_mail + "）");
                vh.tv_mobilenum.setVisibility(View.VISIBLE);
            }
        }
        else{
            if (e_mail != null && e_mail.trim().length() > 0){
                vh.tv_mobilenum.setText("（" + e_mail + "）");
                vh.tv_mobilenum.setVisibility(View.VISIBLE);
            }
            else if (mobilenum != null && mobilenum.trim().length() > 0) {
                vh.tv_mobilenum.setText("（" + mobilenum + "）");
                vh.tv_mobilenum.setVisibility(View.VISIBLE);
            }
        }




        if (theMember.belongings_selfkeep != null && theMember.belongings_selfkeep.trim().length() > 0){
            vh.tv_belongings_selfkeep.setText(theMember.belongings_selfkeep);
            vh.tv_belongings_selfkeep.setVisibility(View.VISIBLE);
        }

        // 发送结果显示
        String send_email_msg = theMember.send_email_msg;
        // send_email_msg encodes the state: "1" is success, "2" is in progress, and any other
        // non-empty text is an error message shown beside a failure icon. Null or empty leaves
        // both result views hidden.
        if (send_email_msg != null && send_email_msg.length() > 0){
            vh.iv_send_result.setVisibility(View.VISIBLE);
            if ("1".equals(send_email_msg)){
                // 成功
                vh.iv_send_result.setImageResource(R.drawable.icon_success);
            }
            else if ("2".equals(send_email_msg)){
                // 进行中
                vh.iv_send_result.setImageResource(R.drawable.bg_progress);
            }
            else{
                // 报错信息. 需要显示
                vh.iv_send_result.setImageResource(R.drawable.warning_fail);
                vh.ll_send_result.setVisibility(View.VISIBLE);
                vh.tv_send_result.setText(send_email_msg);
            }
        }

        // Cancel the timer this holder started for an earlier member, so two timers never write to
        // the same tv_time.
        if(vh.countDownTimer!=null) {
            vh.countDownTimer.cancel();
        }
        int set_send_time = theMember.set_send_time; // 剩余时间

        if (set_send_time > 0) {
            // Remaining seconds become milliseconds, with one tick per second.
            vh.countDownTimer = new CountDownTimer(set_send_time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //将时间转换为分秒
                    if (vh.tv_time.getVisibility() == View.GONE){
                        vh.tv_time.setVisibility(View.VISIBLE);
                    }
                    // Formats as minutes and seconds, with minutes wrapping at 60: 125000 ms shows
                    // "02:05", and 3700 seconds shows "01:40".
                    String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                    vh.tv_time.setText(time);
                }

                @Override
                public void onFinish() {
                    vh.tv_time.setText("00:00");
                    vh.tv_time.setVisibility(View.GONE);
                }
            };

            vh.countDownTimer.start();

            // Stored so cancelAllTimers can stop it.
            countDownMap.put(vh.tv_time.hashCode(), vh.countDownTimer);
        }

        else{
            // Zero or negative remaining time shows no countdown.
            vh.tv_time.setVisibility(View.GONE);
        }


        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });

        // Delete is reported by the bind-time position; removing the row is left to the listener.
        vh.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.del(position);
                }
            }
        });

        // 点击发送whatsapp. 跳转至对应页面
        vh.iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the member afresh from the list at the bind-time position.
                EmailMemAppidInit.EmailMem mem = members.get(position);

                String mobilenum = mem.mobilenum;
                String img_url = mem.img_url;
                String msubject = mem.msubject;

                // Sending needs a phone number plus an image URL or a subject; otherwise a toast
                // explains why and nothing changes.
                if (mobilenum == null || "".equals(mobilenum)){
                    Toast.makeText(context, "無手機號碼,無法發送", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ((img_url == null || "".equals(img_url)) && (msubject == null || "".equals(msubject))){
                    Toast.makeText(context, "無文字以及圖片,無法發送", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mobilenum != null && mobilenum.length() > 0){
                    // 更改状态
                    if (activity_whatsapp != null){
                        // The activity is told only on the first send; repeat taps skip
                        // emailSetSent because send_whatsapp_msg is already "1".
                        if (!"1".equals(mem.send_whatsapp_msg)){
                            // 创建 成功
                            activity_whatsapp.emailSetSent(mem);
                        }
                    }
                    // Marks the member sent and rebinds the row, so the button shows the success
                    // icon.
                    mem.send_whatsapp_msg = "1";
                    notifyItemChanged(position);

                    Intent intent1 = new Intent(context, MoreWhatsAppActivity.class);
                    // The whole member travels as the "item" extra, so EmailMem must be
                    // Serializable or Parcelable.
                    intent1.putExtra("item", mem);
                    context.startActivity(intent1);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void del(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the child views and the row's current countdown timer, which the next bind cancels.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_name;
        public TextView tv_mobilenum;
        public TextView tv_belongings_selfkeep;
        public ListMemberTagAdapter tagAdatper;
        public CountDownTimer countDownTimer;
        public TextView tv_time;
        public ImageView iv_send_result;
        public ImageView iv_del;
        public TextView tv_send_result;
        public LinearLayout ll_send_result;

        public ImageView iv_whatsapp; // 仅在 whatsapp 时显示

        public ViewHolder(View view) {
            super(view);

            this.view = view;

            tv_name = view.findViewById(R.id.tv_name);
            tv_mobilenum = view.findViewById(R.id.tv_mobilenum);
            tv_belongings_selfkeep = view.findViewById(R.id.tv_belongings_selfkeep);

            iv_send_result = view.findViewById(R.id.iv_send_result);
            tv_send_result = view.findViewById(R.id.tv_send_result);
            ll_send_result = view.findViewById(R.id.ll_send_result);

            tv_time = view.findViewById(R.id.tv_time);

            iv_del = view.findViewById(R.id.iv_del);

            iv_whatsapp = view.findViewById(R.id.iv_whatsapp);
        }
    }

    /**
     * Clears and refills the list held since construction, so the constructor's list changes in
     * place; a null argument leaves it empty. Every row is then redrawn.
     */
    public void updateData(ArrayList<EmailMemAppidInit.EmailMem> members) {
        this.members.clear();
        if (members != null)
            this.members.addAll(members);
        notifyDataSetChanged();
    }

}
