/*
 * Lays out a week calendar with one row per group: the row shows the group name and, for each of
 * seven days starting at the week timestamp, up to two of the group's tasks whose selected date
 * falls on that day. The constructor fixes the group list, the week start in seconds and optional
 * text color, row height, font size and font styles, while setDate_type switches which task date
 * (due, created or start) is matched and shown. onBindViewHolder filters each day's tasks into the
 * shared tempDocTaskItems list, looks up that day's slot views by generated resource names, and
 * fills them through setTextColorAndSize, setFontStyle and setViewDate. A changed date_type shows
 * only after rows are bound again.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.WorkUitls;
import com.jalridor.pos.vendingmachine.bean.DocTaskItem;
import com.jalridor.pos.vendingmachine.bean.TodoWeekResponse;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TodoWeekCalendarAdapter extends RecyclerView.Adapter<TodoWeekCalendarAdapter.MyTodoWeekViewHolder> {
    /**
     * One entry per row; getItemCount reads its size, and the constructor keeps the caller's list
     * object rather than a copy.
     */
    private ArrayList<TodoWeekResponse.GroupItem> items;
    public String color;//颜色
    /**
     * Parsed with Integer.valueOf on every bind, so a non-empty value must be a whole number (used
     * as a pixel height), or binding throws NumberFormatException.
     */
    public String line_height;//高度
    /**
     * Zero keeps the layout's own text size; any other value is applied in raw pixels.
     */
    public float font_size;//字体大小
    public List<String> font_style;//字体风格
    /**
     * Week start in Unix seconds; onBindViewHolder multiplies it by 1000L to get milliseconds,
     * e.g. 1700000000 becomes 1700000000000.
     */
    int mWeekTimestamp = 0;
    /**
     * "0", "1" and "2" select due_date, date_created and start_date; any other value matches no
     * task, so every day slot is hidden. It must not be null once a group has tasks, because
     * equals is called on it.
     */
    private String date_type;
    private Context context;
    private Resources mRes;
    /**
     * Scratch list shared by every day of every bind; it is cleared before each day's filter, so
     * it only ever holds the current day's matches.
     */
    ArrayList<DocTaskItem> tempDocTaskItems = new ArrayList<DocTaskItem>();

    public TodoWeekCalendarAdapter(ArrayList<TodoWeekResponse.GroupItem> items, String date_type, Context context, int mWeekTimestamp,
                                   String color,String line_height,float font_size,List<String> font_style) {
        this.date_type = date_type;
        this.context = context;
        this.items = items;
        this.mWeekTimestamp = mWeekTimestamp;
        this.color = color;
        this.line_height = line_height;
        this.font_size = font_size;
        this.font_style = font_style;

        // Cached because onBindViewHolder resolves eight view ids by name for each of the seven
        // days.
        this.mRes = context.getResources();

    }

    public void setDate_type(String date_type) {
        this.date_type = date_type;
    }

    @Override
    public MyTodoWeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout_ attributes on the layout's root view are not
        // applied.
        View view = View.inflate(context, R.layout.todo_week_calendar_adapter, null);
        return new MyTodoWeekViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyTodoWeekViewHolder holder, int position) {
        TodoWeekResponse.GroupItem groupItem = items.get(position);

        if(line_height!=null&&!"".equals(line_height)){// 设置高
            LinearLayout.LayoutParams params;
            // The cast requires week_letters_holder to sit inside a LinearLayout; the same params
            // object is edited and set back so the row takes the new height.
            params = (LinearLayout.LayoutParams) holder.week_letters_holder.getLayoutParams();
            params.height = Integer.valueOf(line_height);
            holder.week_letters_holder.setLayoutParams(params);

            // The name view is stretched to fill its parent so it follows the resized row.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            holder.tv_name.setLayoutParams(params);

        }
        setTextColorAndSize(holder.tv_name);//颜色与字体

        holder.tv_name.setText(groupItem.name);
        ArrayList<DocTaskItem> docTaskItems = groupItem.items;

        // Built in the device's default time zone, so day boundaries and the formatted dates
        // follow the device setting.
        DateTime mDateTime = new DateTime(mWeekTimestamp * 1000L, DateTimeZone.getDefault());
        // i is also the id suffix for that day's slots: day 3 uses ll_todo_week_3 for the first
        // task and ll_todo_week_31 for the second, so the layout needs both sets of ids for days 0
        // through 6.
        for (int i = 0; i < 7; i++) {//循环将周一到周日的日期时间戳转化为xxxx-xx-xx格式

            // Formatted before plusDays, so pass i shows the start day plus i days.
            String tempDateTime = mDateTime.toString("YYYY-MM-dd");
            mDateTime = mDateTime.plusDays(1);

            tempDocTaskItems.clear();
            for (int j = 0; j < docTaskItems.size(); j++) {
                DocTaskItem docTaskItem = docTaskItems.get(j);
                if (date_type.equals("0")) {//根据date_type类型取相应时间（0:截至日期1:创建日期,2:开始日期）

                    // split(" ")[0] keeps the text before the first space, so a date-time value is
                    // compared only by its date part, and it must match the zero-padded
                    // "YYYY-MM-dd" text exactly.
                    if (tempDateTime.equals(docTaskItem.due_date.split(" ")[0])) {
                        tempDocTaskItems.add(docTaskItem);
                    }
                } else if (date_type.equals("1")) {

                    if (tempDateTime.equals(docTaskItem.date_created.split(" ")[0])) {
                        tempDocTaskItems.add(docTaskItem);
                    }
                } else if (date_type.equals("2")) {

                    if (tempDateTime.equals(docTaskItem.start_date.split(" ")[0])) {
                        tempDocTaskItems.add(docTaskItem);
                    }
                }
            }
            //显示两条日历任务
            LinearLayout ll_todo_week1 = (LinearLayout) holder.itemView.findViewById(mRes.getIdentifier("ll_todo_week_" + i, "id", context.getPackageName()));
            LinearLayout ll_todo_week2 = (LinearLayout) holder.itemView.findViewById(mRes.getIdentifier("ll_todo_week_" + i + "1", "id", context.getPackageName()));//第2条周信息
            View view_bg1 = (View) holder.itemView.findViewById(mRes.getIdentifier("view_bg_" + i, "id", context.getPackageName()));//第1条信息彩色背景
            View view_bg2 = (View) holder.itemView.findViewById(mRes.getIdentifier("view_bg_" + i + "1", "id", context.getPackageName()));//第2条信息彩色背景
            TextView tv_time1 = (TextView) holder.itemView.findViewById(mRes.getIdentifier("tv_time_" + i, "id", context.getPackageName()));//第1条信息时间
            TextView tv_time2 = (TextView) holder.itemView.findViewById(mRes.getIdentifier("tv_time_" + i + "1", "id", context.getPackageName()));//第2条信息时间
            TextView tv_subject1 = (TextView) holder.itemView.findViewById(mRes.getIdentifier("tv_subject_" + i, "id", context.getPackageName()));//第1条信息
            TextView tv_subject2 = (TextView) holder.itemView.findViewById(mRes.getIdentifier("tv_subject_" + i + "1", "id", context.getPackageName()));//第2条信息

            setTextColorAndSize(tv_time1);//颜色与字体
            setTextColorAndSize(tv_time2);//颜色与字体
            setTextColorAndSize(tv_subject1);//颜色与字体
            setTextColorAndSize(tv_subject2);//颜色与字体
            // A null list skips styling entirely; color and size above still apply.
            if(font_style!=null){
                setFontStyle(font_style,tv_time1);//字体风格
                setFontStyle(font_style,tv_time2);//字体风格
                setFontStyle(font_style,tv_subject1);//字体风格
                setFontStyle(font_style,tv_subject2);//字体风格
            }

            // Zero matches hides both slots, one match fills only the first, and more than one
            // fills both with the first two matches in the group's list order. Later matches are
            // not shown.
            if (tempDocTaskItems.size() == 0) {
                ll_todo_week1.setVisibility(View.GONE);
                ll_todo_week2.setVisibility(View.GONE);
            } else if (tempDocTaskItems.size() == 1) {
                DocTaskItem docTaskItem = tempDocTaskItems.get(0);
                ll_todo_week1.setVisibility(View.VISIBLE);
                ll_todo_week2.setVisibility(View.GONE);
                // Color.parseColor throws IllegalArgumentException if the returned string is not a
                // color it can parse.
                String mColor = WorkUitls.getColorFromDocTaskItem(docTaskItem);
                view_bg1.setBackgroundColor(Color.parseColor(mColor));//设置背景颜色
                if (date_type.equals("0")) {
                    setViewDate(tv_time1, docTaskItem.due_date);//时间
                } else if (date_type.equals("1")) {
                    setViewDate(tv_time1, docTaskItem.date_created);//时间
                } else if (date_type.equals("2")) {
                    setViewDate(tv_time1, docTaskItem.start_date);//时间
                }
                // The image icon is chosen only when every attachment's wfextension is
                // "image/png"; any other type switches to the file icon, and an empty list keeps
                // the flag true and shows the image icon. When there are no attachments the
                // drawables are cleared so a recycled view does not keep an earlier icon.
                if (docTaskItem.collections != null) {//显示是否有附件

                    if (docTaskItem.collections.wfcollectelems == null) {
                        tv_time1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    } else {
                        boolean image_falg = true;
                        for (int j = 0; j < docTaskItem.collections.wfcollectelems.size(); j++) {

                            if (!docTaskItem.collections.wfcollectelems.get(j).wfextension.equals("image/png")) {
                                image_falg = false;
                            }
                        }
                        Drawable drawable = null;
                        if (image_falg) {
                            drawable = context.getDrawable(R.drawable.image_icon_new);
                        } else {
                            drawable = context.getDrawable(R.drawable.file_icon_new);
                        }
                        drawable.setBounds(1, 1, 20, 20);
                        tv_time1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
                    }
                } else {

                    tv_time1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
                // Runs after setTextColorAndSize, so the per-task color replaces the configured
                // text color for the time view.
                tv_time1.setTextColor(Color.parseColor(mColor));//文字颜色
                tv_subject1.setText(docTaskItem.msubject + docTaskItem.message_body);

                ll_todo_week1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else if (tempDocTaskItems.size() > 1) {
                //只有两条信息框，只显示前2条信息
                ll_todo_week1.setVisibility(View.VISIBLE);
                ll_todo_week2.setVisibility(View.VISIBLE);
                //第1条信息处理
                DocTaskItem docTaskItem = tempDocTaskItems.get(0);
                // Same steps as the single-task branch, applied to the first slot.
                String mColor = WorkUitls.getColorFromDocTaskItem(docTaskItem);
                view_bg1.setBackgroundColor(Color.parseColor(mColor));//设置背景颜色
                if (date_type.equals("0")) {
                    setViewDate(tv_time1, docTaskItem.due_date);//时间
                } else if (date_type.equals("1")) {
                    setViewDate(tv_time1, docTaskItem.date_created);//时间
                } else if (date_type.equals("2")) {
                    setViewDate(tv_time1, docTaskItem.start_date);//时间
                }
                if (docTaskItem.collections != null) {
                    if (docTaskItem.collections.wfcollectelems == null) {
                        tv_time1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    } else {
                        boolean image_falg = true;
                        for (int j = 0; j < docTaskItem.collections.wfcollectelems.size(); j++) {

                            if (!docTaskItem.collections.wfcollectelems.get(j).wfextension.equals("image/png")) {
                                image_falg = false;
                            }
                        }
                        Drawable drawable = null;
                        if (image_falg) {
                            drawable = context.getDrawable(R.drawable.image_icon_new);
                        } else {
                            drawable = context.getDrawable(R.drawable.file_icon_new);
                        }
                        drawable.setBounds(1, 1, 20, 20);
                        tv_time1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
                    }
                } else {

                    tv_time1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
                tv_time1.setTextColor(Color.parseColor(mColor));//文字颜色
                tv_subject1.setText(docTaskItem.msubject + docTaskItem.message_body);

                ll_todo_week1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                //第2条信息处理
                docTaskItem = tempDocTaskItems.get(1);
                view_bg2.setBackgroundColor(Color.parseColor(WorkUitls.getColorFromDocTaskItem(docTaskItem)));//设置背景颜色
                if (date_type.equals("0")) {
                    setViewDate(tv_time2, docTaskItem.due_date);//时间
                } else if (date_type.equals("1")) {
                    setViewDate(tv_time2, docTaskItem.date_created);//时间
                } else if (date_type.equals("2")) {
                    setViewDate(tv_time2, docTaskItem.start_date);//时间
                }
                if (docTaskItem.collections != null) {
                    if (docTaskItem.collections.wfcollectelems == null) {
                        tv_time2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    } else {
                        boolean image_falg = true;
                        for (int j = 0; j < docTaskItem.collections.wfcollectelems.size(); j++) {

                            if (!docTaskItem.collections.wfcollectelems.get(j).wfextension.equals("image/png")) {
                                image_falg = false;
                            }
                        }
                        Drawable drawable = null;
                        if (image_falg) {
                            drawable = context.getDrawable(R.drawable.image_icon_new);
                        } else {
                            drawable = context.getDrawable(R.drawable.file_icon_new);
                        }
                        drawable.setBounds(1, 1, 10, 10);
                        tv_time2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
                    }
                } else {

                    tv_time2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
                // The color is looked up again here rather than reused, so it is the same value
                // computed for view_bg2.
                tv_time2.setTextColor(Color.parseColor(WorkUitls.getColorFromDocTaskItem(docTaskItem)));//文字颜色
                tv_subject2.setText(docTaskItem.msubject + docTaskItem.message_body);

                ll_todo_week2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
    }
    //关于字体
    private void setTextColorAndSize(TextView textView){
        //颜色
        if (this.color !=null && !"".equals(color)){
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so a
            // non-empty color must be a valid color string.
            textView.setTextColor(Color.parseColor(color));
        }
        //大小
        if (this.font_size !=0 && font_size !=0){
            // COMPLEX_UNIT_PX applies font_size as physical pixels, so it is not scaled by density
            // or the user's font-size setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
        }
    }
//设置字体风格
    private void setFontStyle(List<String> font_style, TextView tv_time) {
// Bold and italic combine; underline and line-through are added to the existing paint flags.
// Unknown entries are ignored.
int style = Typeface.NORMAL;
// style keeps growing across the loop: BOLD is 1 and ITALIC is 2, so ["bold", "italic"] ends at 3
// (BOLD_ITALIC) on the default typeface.
for(int i=0;i<font_style.size();i++){
    String fontstyle = font_style.get(i);
    if("bold".equals(fontstyle)){//加粗
        style |= Typeface.BOLD;
        tv_time.setTypeface(null, style);
    }
    else if("italic".equals(fontstyle)){//斜体
        style |= Typeface.ITALIC;
        tv_time.setTypeface(null, style);
    }
    else if("underline".equals(fontstyle)){//下划线
        tv_time.setPaintFlags(tv_time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }
    else if("line-through".equals(fontstyle)){//删除线
        tv_time.setPaintFlags(tv_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
    }

    private void setViewDate(TextView tv_time, String dateTime) {
        // Takes characters 11 through 15, e.g. "HH:mm" from a "yyyy-MM-dd HH:mm:ss" value; a
        // string shorter than 16 characters throws StringIndexOutOfBoundsException.
        String time = dateTime.substring(11, 16);
        tv_time.setText(time);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Caches only the name and row container; the per-day slot views are looked up by name on each
     * bind.
     */
    public class MyTodoWeekViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_name;
        public LinearLayout week_letters_holder;

        public MyTodoWeekViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            week_letters_holder = (LinearLayout)itemView.findViewById(R.id.week_letters_holder);
        }
    }
}
