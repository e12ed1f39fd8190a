/*
 * Feeds a ListView in CustomerServiceCallActivity with users waiting in a call, one row each. A
 * row shows the user's name, avatar and entry time of day, and a Chronometer counting up from that
 * entry. Each row's join and ignore buttons carry their user in the view tag. Pressing one removes
 * that user from the list passed in, refreshes the view and asks the activity to join or leave
 * that user's room. The date format built in the constructor, and the now and waitedMillis fields,
 * are shared by every getView call.
 */
package com.jalridor.pos.customerservicecall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.apsaravideo.sophon.utils.AliRtcCommonField;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.R;
import com.jalridor.pos.customerservicecall.CustomerServiceCallActivity;
import com.jalridor.pos.customerservicecall.bean.MeetingGet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ElderAdapter extends BaseAdapter {
    private   Context  context;
    private LayoutInflater inflater;
    private List<MeetingGet.User> list;
    private MeetingGet.User item;
    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private String str_invite_video_call;
    private int color_E02020;
    private int color_F0999999;


    /**
     * The context must be a CustomerServiceCallActivity, since both button handlers cast it; the
     * list is kept by reference, so removals on click also change the caller's list.
     */
    public ElderAdapter(Context context, List<MeetingGet.User> list) {
        super();
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        configuration = new ImageLoaderConfiguration.Builder(context).
                memoryCacheSize(20 * 1024 * 1024).discCacheSize(100 * 1024 * 1024).build();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // imageLoader is a fresh field, so this always takes the library's shared instance and
        // passes it the configuration above.
        if (imageLoader ==null) {
            imageLoader =ImageLoader.getInstance();
            imageLoader.init(configuration);
        }
        str_invite_video_call = context.getString(R.string.str_invite_video_call);
        Resources res = context.getResources();
        color_E02020 = res.getColor(R.color.color_E02020);
        color_F0999999 = res.getColor(R.color.color_F0999999);
        // df sets the layout enterdate must have; getView parses with it and also uses it to drop
        // milliseconds from the current time.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }


    @Override
    public int getCount() {
        // A null list counts as empty, though getItem still needs a list when called.
        return list==null?0: list.size();
    }

    @Override
    public MeetingGet.User getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }
    Date now = null;
    long waitedMillis =0 ;
    private SimpleDateFormat df;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation and lookups run once per row view; recycled views get their holder back from
        // the tag.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_meeting_elder_item, parent,false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.btn_join = (ImageButton) convertView.findViewById(R.id.btn_join);
            holder.btn_ignore = (ImageButton) convertView.findViewById(R.id.btn_ignore);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_call = (TextView) convertView.findViewById(R.id.tv_call);
            holder.timer = (Chronometer)convertView.findViewById(R.id.timer);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden first so a recycled row shows no buttons when its item is null; tv_call stays
        // hidden for every item.
        holder.btn_join.setVisibility(View.GONE);
        holder.btn_ignore.setVisibility(View.GONE);
        holder.tv_call.setVisibility(View.GONE);
        item = getItem(position);
        int role_id = item != null ? item.role_id : 0;
        if (item != null) {
            holder.tv_username.setText(item.viewUserName);
            imageLoader.displayImage(item.icon, holder.iv_icon, options, null, null);
            holder.btn_join.setVisibility(View.VISIBLE);
            holder.btn_ignore.setVisibility(View.VISIBLE);
            // substring(10) keeps everything after the date, so for yyyy-MM-dd HH:mm:ss the text
            // is a space followed by HH:mm:ss.
            holder.tv_content.setText(item.enterdate.substring(10));
            try {
                // Formatting and reparsing cuts now to whole seconds, like enterdate. The
                // Chronometer counts from a base on the elapsedRealtime clock, so a base
                // waitedMillis in the past starts it at the time already waited. Example: a user
                // who entered 90 s ago gives waitedMillis 90000, and the timer opens at 01:30.
                now = df.parse(df.format(new Date()));
                Date date = df.parse(item.enterdate);
                waitedMillis = now.getTime() - date.getTime();
                long convertStrTimeToLong = SystemClock.elapsedRealtime()- waitedMillis ;
                holder.timer.setBase(convertStrTimeToLong);
                holder.timer.start();
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable enterdate stops the timer with a base of now, so it shows zero
                // rather than a recycled row's count.
                holder.timer.stop();
                holder.timer.setBase(SystemClock.elapsedRealtime());
            }

            // The tags let the handlers act on the user bound to this row, not on the item field,
            // which changes with every getView.
            holder.btn_join.setTag(item);
            holder.btn_ignore.setTag(item);

            holder.btn_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joining runs only while AliRtcCommonField.videoCallActivity is null;
                    // otherwise a toast is shown. Users with no roomid stay in the list. The row
                    // is removed and the view refreshed before meetingJoin gets the room id, true
                    // and "close".
                    if (AliRtcCommonField.videoCallActivity==null){
                        MeetingGet.User call_invite_item = (MeetingGet.User) v.getTag();
                        if (call_invite_item.roomid!=null){
                            CustomerServiceCallActivity videoConfActivity = (CustomerServiceCallActivity) context ;
                            list.remove(call_invite_item);
                            ElderAdapter.this.notifyDataSetChanged();
                            videoConfActivity.meetingJoin(call_invite_item.roomid,true,"close");
                        }
                    }else {
                        Toast.makeText(context,"设备正在通话中",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Ignoring drops the row first, then asks the activity to leave that room; a null
            // roomid does nothing.
            holder.btn_ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetingGet.User call_invite_item = (MeetingGet.User) v.getTag();
                    if (call_invite_item.roomid!=null){
                        list.remove(call_invite_item);
                        ElderAdapter.this.notifyDataSetChanged();
                        CustomerServiceCallActivity videoConfActivity = (CustomerServiceCallActivity) context ;
                        videoConfActivity.meetingLeave(call_invite_item.roomid,"close");
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Turns a duration string into a Chronometer base. Two fields are minutes and seconds, and
     * three are hours, minutes and seconds. For example, 01:30 gives 90000 ms and 1:00:05 gives
     * 3605000 ms, and the result is elapsedRealtime minus that. Any other field count leaves the
     * duration 0, and a non-numeric field throws NumberFormatException.
     */
    protected long convertStrTimeToLong(String strTime) {
        long longTime = 0;
        String[] timeArry = strTime.split(":");
        if (timeArry.length == 2) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60
                    + Integer.parseInt(timeArry[1]) * 1000;
        } else if (timeArry.length == 3) { // 99:11:11
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60
                    + Integer.parseInt(timeArry[1]) * 1000 * 60
                    + Integer.parseInt(timeArry[2]) * 1000;
        }
        return SystemClock.elapsedRealtime() - longTime;
    }



    /**
     * Holds the row's views; stored in the row view's tag so getView finds them only once per
     * inflation.
     */
    class ViewHolder{
        private ImageView iv_icon;
        private TextView tv_username;
        private ImageButton btn_join;
        private ImageButton btn_ignore;
        private TextView tv_content;
        private TextView tv_call;
        private Chronometer timer;
    }

}
