package com.jalridor.pos.vendingmachine.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.adapter.TodoWeekCalendarAdapter;
import com.jalridor.pos.vendingmachine.bean.MatterTagResponse;
import com.jalridor.pos.vendingmachine.bean.TodoWeekResponse;
import com.jalridor.pos.vendingmachine.interfaces.TodoWeekCalendar;
import com.jalridor.pos.vendingmachine.mpl.ToDoWeeklyCalendarImpl;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ToDoWeekInnerFragment extends Fragment implements TodoWeekCalendar {
    private Context context;

    /**
     * Stores the context used for resource lookups and handed to the Impl; the no-arg constructor
     * leaves it null until initView falls back to getContext(), so the Impl receives whatever
     * value is set at onCreate.
     */
    public ToDoWeekInnerFragment(Context context) {
        this.context = context;
    }

    public ToDoWeekInnerFragment() {

    }

    private Resources mRes;
    private View mView;

    private TextView week_day_num_0,week_day_num_1, week_day_num_2,
            week_day_num_3,week_day_num_4, week_day_num_5, week_day_num_6;
    private TextView week_day_lunch_0, week_day_lunch_1,week_day_lunch_2,
            week_day_lunch_3,week_day_lunch_4,week_day_lunch_5,week_day_lunch_6;
    private RecyclerView rv_todo_week_data;

    private ImageView iv_progress;
    private TextView tv_nodata;
    /**
     * Passed to the adapter at construction and refilled in place by updateTodoWeekCalendar, which
     * then notifies the adapter, so this field is never reassigned.
     */
    private ArrayList<TodoWeekResponse.GroupItem> tempItems = new ArrayList<>();
    private TodoWeekCalendarAdapter mTodoWeekCalendarAdapter;
    private ToDoWeeklyCalendarImpl mToDoWeeklyCalendaarImpl;
    /**
     * Week start in Unix seconds, read from the "week_start_timestamp" argument and multiplied by
     * 1000L wherever it becomes a Joda DateTime.
     */
    private int mWeekTimestamp = 0;
    private MatterTagResponse.MatterTag currentTag;
    private String data_show_type;
    private String date_type;
    public String color;
    public String line_height;
    public float font_size;
    public List<String> font_style;
    /**
     * These values are read only while the view is built: initView applies color and font_size to
     * the fourteen day labels and passes all four to the adapter when it first creates one, so a
     * later call changes nothing until the view is rebuilt.
     */
    public void setTextStyle(String color, String line_height,float font_size,List<String> font_style ){

        this.color=color;
        this.line_height=line_height;
        this.font_size=font_size;
        this.font_style=font_style;
    }

    /**
     * Must be called before onCreate, which hands these values to the Impl; a later call updates
     * only these fields, not the query the Impl sends.
     */
    public void setCurrentTag(MatterTagResponse.MatterTag currentTag,String data_show_type,String date_type) {
        this.currentTag = currentTag;
        this.data_show_type=data_show_type;
        this.date_type=date_type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a bundle without the key makes getInt return 0, so
        // the week shown would start at timestamp 0.
        this.mWeekTimestamp = getArguments().getInt("week_start_timestamp");
        mRes = getResources();
        mToDoWeeklyCalendaarImpl = new ToDoWeeklyCalendarImpl(this, context,currentTag,data_show_type,date_type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.todo_week_inner_fragment, container, false);
        initView();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets to the loading state and refetches; an exception while starting the
        // request, for example from a null service in the Impl, ends in the failure message
        // through updateTodoWeekCalendar(null).
        try {
            setupDayLabels();
            iv_progress.setVisibility(View.VISIBLE);
            rv_todo_week_data.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.GONE);
            mToDoWeeklyCalendaarImpl.getEvents(mWeekTimestamp);
        } catch (Exception ex) {
            ex.printStackTrace();
            updateTodoWeekCalendar(null);
        }
    }

    /**
     * Redraws from the current tempItems without refetching; it does nothing before initView has
     * created the adapter.
     */
    public void refreshTodoWeekInner() {
        if (mTodoWeekCalendarAdapter != null) {
            mTodoWeekCalendarAdapter.notifyDataSetChanged();
        }
    }

    private void setupDayLabels() {
        try {
            // Views are looked up by the name week_day_num_0 to week_day_num_6, so the loop index
            // picks the label, and each gets month/day for successive days, e.g. a start on 30
            // December gives 12/30, 12/31, 1/1 up to 1/5. Exceptions are printed and swallowed,
            // leaving the labels unchanged.
            DateTime time = new DateTime(mWeekTimestamp * 1000L, DateTimeZone.getDefault());
            for (int i = 0; i < 7; i++) {
                TextView num = (TextView) mView.findViewById(mRes.getIdentifier("week_day_num_" + i, "id", context.getPackageName()));
                num.setText(time.getMonthOfYear() + "/" + time.getDayOfMonth());
                time = time.plusDays(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        week_day_num_0 = (TextView) mView.findViewById(R.id.week_day_num_0);
        week_day_num_1 = (TextView) mView.findViewById(R.id.week_day_num_1);
        week_day_num_2 = (TextView) mView.findViewById(R.id.week_day_num_2);
        week_day_num_3 = (TextView) mView.findViewById(R.id.week_day_num_3);
        week_day_num_4 = (TextView) mView.findViewById(R.id.week_day_num_4);
        week_day_num_5 = (TextView) mView.findViewById(R.id.week_day_num_5);
        week_day_num_6 = (TextView) mView.findViewById(R.id.week_day_num_6);

        week_day_lunch_0 = (TextView) mView.findViewById(R.id.week_day_lunch_0);
        week_day_lunch_1 = (TextView) mView.findViewById(R.id.week_day_lunch_1);
        week_day_lunch_2 = (TextView) mView.findViewById(R.id.week_day_lunch_2);
        week_day_lunch_3 = (TextView) mView.findViewById(R.id.week_day_lunch_3);
        week_day_lunch_4 = (TextView) mView.findViewById(R.id.week_day_lunch_4);
        week_day_lunch_5 = (TextView) mView.findViewById(R.id.week_day_lunch_5);
        week_day_lunch_6 = (TextView) mView.findViewById(R.id.week_day_lunch_6);

        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
        // nothing in initView catches it, so it propagates out of onCreateView.
        if(color!=null&&!"".equals(color)) {
            week_day_num_0.setTextColor(Color.parseColor(color));
            week_day_num_1.setTextColor(Color.parseColor(color));
            week_day_num_2.setTextColor(Color.parseColor(color));
            week_day_num_3.setTextColor(Color.parseColor(color));
            week_day_num_4.setTextColor(Color.parseColor(color));
            week_day_num_5.setTextColor(Color.parseColor(color));
            week_day_num_6.setTextColor(Color.parseColor(color));
            week_day_lunch_0.setTextColor(Color.parseColor(color));
            week_day_lunch_1.setTextColor(Color.parseColor(color));
            week_day_lunch_2.setTextColor(Color.parseColor(color));
            week_day_lunch_3.setTextColor(Color.parseColor(color));
            week_day_lunch_4.setTextColor(Color.parseColor(color));
            week_day_lunch_5.setTextColor(Color.parseColor(color));
            week_day_lunch_6.setTextColor(Color.parseColor(color));
        }

        // A font_size of 0, the default, keeps the layout's own size; any other value is taken as
        // raw pixels, e.g. 24 means 24px whatever the screen density.
        if(font_size!=0.0 &&font_size!=0){
            week_day_num_0.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_num_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_num_3.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_num_4.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_num_5.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_num_6.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_num_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_lunch_0.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_lunch_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_lunch_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_lunch_3.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_lunch_4.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_lunch_5.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
            week_day_lunch_6.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
        }



        iv_progress = (ImageView) mView.findViewById(R.id.iv_progress);
        tv_nodata = (TextView) mView.findViewById(R.id.tv_nodata);
        rv_todo_week_data = (RecyclerView) mView.findViewById(R.id.rv_todo_week_data);
        rv_todo_week_data.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created once per fragment instance, so a rebuilt view reuses it with its
        // first styling and timestamp, while date_type is reapplied below.
        if (mTodoWeekCalendarAdapter == null) {
            if (context == null) {
                context = getContext();
            }
            mTodoWeekCalendarAdapter = new TodoWeekCalendarAdapter(tempItems, date_type, context, mWeekTimestamp,color,line_height,font_size,font_style);
        }
        mTodoWeekCalendarAdapter.setDate_type(date_type);
        rv_todo_week_data.setAdapter(mTodoWeekCalendarAdapter);

    }


    @Override
    public void updateTodoWeekCalendar(TodoWeekResponse response) {
        if (response == null) {
            rv_todo_week_data.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_nodata.setText("请求失败");
            return;
        }
        // Keeps only groups with count above zero; e.g. incoming counts 3, 0 and 2 leave two
        // groups in tempItems.
        tempItems.clear();
        ArrayList<TodoWeekResponse.GroupItem> items = response.items;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).count > 0) {
                    tempItems.add(items.get(i));
                }
            }
        }
        // When no group survives the filter, the list is hidden and the no-data text is shown
        // instead.
        if (tempItems.size() == 0) {
            rv_todo_week_data.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_nodata.setText("暂无数据");
            return;
        }
        rv_todo_week_data.setVisibility(View.VISIBLE);
        tv_nodata.setVisibility(View.GONE);
        iv_progress.setVisibility(View.GONE);
        mTodoWeekCalendarAdapter.notifyDataSetChanged();
    }

}
