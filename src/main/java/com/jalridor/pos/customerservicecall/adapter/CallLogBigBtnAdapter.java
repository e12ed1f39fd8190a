/*
 * Binds a list of MeetingLog.CallLog records into RecyclerView rows for CallLogActivity, one row
 * per call. Each row shows the sender's name, avatar and online state, and the time the call was
 * placed. It also shows a line saying when and by whom the call was answered, handled or
 * cancelled, and a day header whenever the day label changes from the row above. The constructor
 * reads the logged-in user id, sets up the image loader and caches colours and strings.
 * onBindViewHolder fills each row and stores its record in the row's tag, which the video and
 * voice buttons read in clickCall to pick whom to call through CallLogActivity.showNewDialog.
 */
package com.jalridor.pos.customerservicecall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.RoundImageView;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.customerservicecall.CallLogActivity;
import com.jalridor.pos.customerservicecall.bean.MeetingLog;

import java.util.List;

public class CallLogBigBtnAdapter extends RecyclerView.Adapter<CallLogBigBtnAdapter.ViewHolder> {
    private Context context;
    private List<MeetingLog.CallLog> list;
    private SessionManager session;
    /**
     * Overwritten on every bind, so it holds only the record bound last; the click handlers read
     * the record from the row tag instead.
     */
    private MeetingLog.CallLog item;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;
    private int color_3F3F3F;
    private int color_FF0000;
    private int color_8E8E93;
    private int buddyGroupTextColor;
    private String str_on_line;
    private String str_off_line;
    private String str_answer;
    private String str_on_call;
    private String str_handle;
    /**
     * mString and str_style are scratch values rebuilt for each row while binding.
     */
    private String mString;
    private String str_not_roommate;
    private String str_nurse;
    private String str_hospital_friend;
    private String str_cancel;
    private String str_style;
    private String login_userid;
    boolean click_is_out=false;
    private String memappid;
    private String receiver_userid = "";
    private int role_id = 0;
    private String click_user_id;
    private String click_user_name;
    private String project_id;

    /**
     * The context must be a CallLogActivity, because clickCall casts it to that type. The list is
     * kept by reference, so the row count follows later changes to it.
     */
    public CallLogBigBtnAdapter(Context context, List<MeetingLog.CallLog> list, String project_id) {
        this.context = context;
        this.list = list;
        this.project_id = project_id;
        session = SessionManager.getInstance(context);
        // Read once; clickCall compares each record's sender against this id to decide which side
        // of the call to dial.
        login_userid = session.getUserDetails().get("id_user");
        configuration = new ImageLoaderConfiguration.Builder(context).
                memoryCacheSize(20 * 1024 * 1024).discCacheSize(100 * 1024 * 1024).build();
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.contact_picture_placeholder)
                .showImageOnFail(R.drawable.contact_picture_placeholder)
                .showImageForEmptyUri(R.drawable.contact_picture_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // imageLoader is a fresh field here, so this branch runs for every new adapter, taking the
        // library's shared ImageLoader and handing it the 20 MB memory / 100 MB disk configuration
        // built above.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(configuration);
        }
        Resources resources = context.getResources();
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
        color_FF0000 = resources.getColor(R.color.color_FF0000);
        color_8E8E93 = resources.getColor(R.color.color_8E8E93);
        buddyGroupTextColor = resources.getColor(R.color.color_white);
        str_on_line = context.getString(R.string.str_on_line);
        str_off_line = context.getString(R.string.str_off_line);
        // These three labels are fixed strings rather than resources; str_style picks the first or
        // third per row, and str_on_call follows the call time.
        str_answer = "接聽";
        str_on_call = "呼叫";
        str_handle = "處理";
        str_cancel = context.getString(R.string.str_cancel);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_call_log_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Most views changed below are set in both branches, so a recycled holder keeps little
        // from its previous row; tv_type is hidden for every row.
        item = list.get(position);
        holder.tv_type.setVisibility(View.GONE);
        if (item != null) {
            String sender_userid = item.sender.userid;
            final String enterdate = item.enterdate;
            final String end_date = item.end_date;
            String start_date = item.start_date;
            String meettype = item.meettype;
            String end_userid = item.end_userid;

            // meettype "2" labels the outcome with the handle text; any other value, null
            // included, uses the answer text.
            if("2".equals(meettype)){
                str_style = str_handle;
            }else{
                str_style = str_answer;
            }

            final MeetingLog.CallLogUser receiver = item.receiver;
            MeetingLog.CallLogUser sender = item.sender;
            if (receiver != null) {
                receiver_userid = item.receiver.userid;
                String viewUserName = receiver.viewUserName;
                String onlinetime = receiver.onlinetime;
                if ("2".equals(meettype)){
                    // For meettype 2 the line is keyed on end_date, otherwise on start_date, and
                    // an empty or missing date hides it. substring(11) drops the first 11
                    // characters, so a value laid out as yyyy-MM-dd HH:mm:ss becomes HH:mm:ss; the
                    // date must be at least 11 characters long.
                    if(end_date != null && end_date.length() > 0) {
                        // If sender_userid or end_userid is null the receiver's name is shown,
                        // not the self-cancel text.
                        if (sender_userid != null && sender_userid.equals(end_userid)){
                            // When the sender ended the call, the fixed self text and str_cancel
                            // replace the receiver's name and the outcome label; Html.fromHtml
                            // turns the bold orange markup into styled text.
                            mString = "<b><font color='#FF9806'>自己</font></b>于<b><font color='#FF9806'>"
                                    + end_date.substring(11) + "</font></b>" + str_cancel;
                        }else{
                            mString = "<b><font color='#FF9806'>"+viewUserName+"</font></b>于<b><font color='#FF9806'>"
                                    + end_date.substring(11) + "</font></b>" + str_style;
                        }
                        holder.tv_receiver_name.setText(Html.fromHtml(mString));
                        holder.tv_receiver_name.setVisibility(View.VISIBLE);
                    }else{
                        holder.tv_receiver_name.setVisibility(View.GONE);
                    }
                }else{
                    if(start_date != null && start_date.length() > 0) {
                        mString = "<b><font color='#FF9806'>"+viewUserName+"</font></b>于<b><font color='#FF9806'>"
                                + start_date.substring(11) + "</font></b>" + str_style;
                        holder.tv_receiver_name.setText(Html.fromHtml(mString));
                        holder.tv_receiver_name.setVisibility(View.VISIBLE);
                    }else{
                        holder.tv_receiver_name.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.tv_receiver_name.setVisibility(View.GONE);
            }

            holder.iv_on_call.setVisibility(View.GONE);
            // Name and avatar always come from the sender, so item.sender must not be null; it is
            // also read at the top of this block.
            holder.tv_name.setText(item.sender.viewUserName);

            imageLoader.displayImage(item.sender.icon, holder.rv_icon, optionsHead, null, null);

            // Failures while working out online state are printed and do not stop the rest of the
            // bind.
            try {
                showOnlineOffLine(holder, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same 11-character cut as above, so the text reads HH:mm:ss followed by str_on_call.
            // An empty enterdate clears the text but keeps the view's current colour.
            if (enterdate != null && enterdate.length() > 0) {
                holder.tv_time.setTextColor(color_FF0000);
                holder.tv_time.setText(enterdate.substring(11) + str_on_call);
            } else {
                holder.tv_time.setText("");
            }
            // Only a null start_date counts here; an empty one gets the dark colour even though it
            // also hides the receiver line.
            if (start_date == null) { //未接聽紅色字體
                holder.tv_name.setTextColor(color_FF0000);
            } else {
                holder.tv_name.setTextColor(color_3F3F3F);
            }

            // clickCall reads this tag, so it must be set before a call button of this row can be
            // pressed.
            holder.ll_item.setTag(item);

            try {
                // A header shows only where this row's day label differs from the row above. Row 0
                // compares against an empty string, so it shows its label unless that label is
                // blank. For example, labels today, today, yesterday give headers on rows 0 and 2
                // only.
                String timeTodayYesdayStr = CommonUtils.getTimeTodayYesdayStr(context, enterdate);
                String pre_timeTodayYesdayStr = "";
                if ((position - 1) >= 0) {
                    pre_timeTodayYesdayStr = CommonUtils.getTimeTodayYesdayStr(context, list.get(position - 1).enterdate);
                }

                if (!timeTodayYesdayStr.trim().equals(pre_timeTodayYesdayStr.trim())) {
                    holder.tv_date.setVisibility(View.VISIBLE);
                    holder.tv_date.setText(timeTodayYesdayStr);
                } else {
                    holder.tv_date.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

        }
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }});

        // Video and voice buttons share clickCall and differ only in the mode string handed to
        // showNewDialog.
        holder.ll_on_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //普通视频通话
                clickCall(holder, "open");
            }
        });

        holder.ll_on_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //语音通话
                clickCall(holder, "close");
            }
        });

        holder.rv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Picks the other party of the record. If the logged-in user placed the call, the receiver is
     * dialled, and a missing receiver or receiver id makes both values null. Otherwise the sender
     * is dialled, and a null sender id gets the fixed fallback name. login_userid must not be
     * null.
     */
    private void clickCall(ViewHolder holder, final String video_btn_show_view) {
        MeetingLog.CallLog logItem = (MeetingLog.CallLog) holder.ll_item.getTag();
        CallLogActivity callLogActivity = (CallLogActivity) context;
        String userid = logItem.sender.userid;
        if(login_userid.equals(userid)){
            if(logItem.receiver != null && logItem.receiver.userid != null){
                click_user_id = logItem.receiver.userid;
                click_user_name = logItem.receiver.viewUserName;
            }else{
                click_user_id = null;
                click_user_name = null;
            }
        }else{
            click_user_id = userid;
            if(userid == null){
                click_user_name = "客服";
            }else{
                click_user_name = logItem.sender.viewUserName;
            }
        }
        callLogActivity.showNewDialog(click_user_id, click_user_name, video_btn_show_view);
    }

    /**
     * Uses CommonUtils.isTimeOutBySecond on the sender's onlinetime with a 40 second limit. A
     * timed-out sender gets the grey off-line badge and both call buttons hidden; otherwise it
     * gets the on-line badge and both buttons shown.
     */
    private void showOnlineOffLine(ViewHolder holder, MeetingLog.CallLog item) throws Exception {
        String onlinetime = item.sender.onlinetime;
        int role_id = item.sender.role_id;
        if(CommonUtils.isTimeOutBySecond(onlinetime, 40)){
            holder.tv_on_line.setBackgroundResource(R.drawable.bg_off_line);
            holder.tv_on_line.setText(str_off_line);
            holder.tv_on_line.setTextColor(color_8E8E93);
            holder.ll_on_call.setVisibility(View.GONE);
            holder.ll_on_voice.setVisibility(View.GONE);
        }else{
            holder.tv_on_line.setBackgroundResource(R.drawable.bg_on_call_selector);
            holder.tv_on_line.setText(str_on_line);
            holder.tv_on_line.setTextColor(buddyGroupTextColor);
            holder.ll_on_call.setVisibility(View.VISIBLE);
            holder.ll_on_voice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null here; its size is the row count.
        return list.size();
    }

    /**
     * Looks up the child views once when a row is inflated, so rebinding a recycled row only sets
     * values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView rv_icon;
        private TextView tv_name;
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_receiver_time;
        private LinearLayout ll_item;
        public View convertView;
        private ImageView iv_on_call;
        private TextView tv_on_line;
        private LinearLayout ll_remark;
        private TextView tv_receiver_name;
        private TextView tv_date;
        public View view_btn;
        private LinearLayout ll_on_call;
        private LinearLayout ll_on_voice;

        public ViewHolder(View view) {
            super(view);
            convertView = view;
            rv_icon = (RoundImageView) convertView.findViewById(R.id.rv_icon);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            iv_on_call = (ImageView) convertView.findViewById(R.id.iv_on_call);
            tv_on_line = (TextView) convertView.findViewById(R.id.tv_on_line);
            ll_remark = (LinearLayout) convertView.findViewById(R.id.ll_remark);
            tv_receiver_name = (TextView) convertView.findViewById(R.id.tv_receiver_name);
            tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            view_btn = convertView.findViewById(R.id.view_btn);
            ll_on_call = (LinearLayout) convertView.findViewById(R.id.ll_on_call);
            ll_on_voice = (LinearLayout) convertView.findViewById(R.id.ll_on_voice);
        }
    }
}
