package com.jalridor.pos.vendingmachine.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.adapter.ToDoWeekPagerAdapter;
import com.jalridor.pos.vendingmachine.bean.MatterTagResponse;
import com.jalridor.pos.vendingmachine.popup.TodoWeekCalendarClassifyPop;
import com.jalridor.pos.vendingmachine.popup.TodoWeekCalendarTimePop;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class ToDoWeekFragment extends Fragment {

    private Context context;

    private ViewGroup todoWeekView;
    private TextView  tv_pre_week, tv_current_week, tv_next_week;
    private TextView tv_create, tv_create_date;
    private ToDoWeekPagerAdapter mToDoWeekPagerAdapter;
    private ViewPager vp_todo_week_pager;
    private DateTime thisWeek;
    private TodoWeekCalendarClassifyPop mTodoWeekCalendarClassifyPop;
    private TodoWeekCalendarTimePop mTodoWeekCalendarTimePop;

    /**
     * 151 pages: 75 weeks before this one, this one, and 75 after, so index 75 is the current
     * week.
     */
    private int PREFILLED_WEEKS = 151;
    /**
     * Seconds since the epoch of this week's Monday at midnight, fixed in onCreate.
     */
    private int currentWeekTS = 0;
    private int defaultWeeklyPage = 0;

    /**
     * Grouping type: "0" creator, "1" players, "2" status. date_type: "0" deadline, "1" assign
     * time, "2" start time, defaulting to "1".
     */
    private String data_show_type = "0";//0: 以創建者
    private String date_type = "1";
    private MatterTagResponse.MatterTag currentTag;

    /**
     * Must be set through setTextStyle before onCreateView for the header to use them;
     * setupFragment passes them to every new adapter.
     */
    public String color;
    public String line_height;
    public float font_size;
    public List<String> font_sytle;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pre_week:
                    // ViewPager clamps the index, so pressing at the first or last page keeps it
                    // there.
                    vp_todo_week_pager.setCurrentItem(vp_todo_week_pager.getCurrentItem() - 1);
                    break;
                case R.id.tv_current_week:
                    // Rebuilding returns to the middle page, which is the current week.
                    setupFragment();

                    break;
                case R.id.tv_next_week:
                    vp_todo_week_pager.setCurrentItem(vp_todo_week_pager.getCurrentItem() + 1);
                    break;
                case R.id.tv_create:
                    // Popups are created in initView, so they are null until the view exists.
                    if (mTodoWeekCalendarClassifyPop == null) {
                        return;
                    }
                    if (mTodoWeekCalendarClassifyPop.isShowing()) {
                        mTodoWeekCalendarClassifyPop.dismiss();
                    } else {
                        mTodoWeekCalendarClassifyPop.showPopupWindow(tv_create, 0);
                    }
                    break;
                case R.id.tv_create_date:
                    if (mTodoWeekCalendarTimePop == null) {
                        return;
                    }
                    if (mTodoWeekCalendarTimePop.isShowing()) {
                        mTodoWeekCalendarTimePop.dismiss();
                    } else {
                        mTodoWeekCalendarTimePop.showPopupWindow(tv_create_date, 0);
                    }
                    break;
            }
        }
    };

    public String getGroupType() {
        return data_show_type;
    }
    public String getDateType() {
        return date_type;
    }

    public void setTextStyle(String color, String line_height, float font_size, List<String> font_sytle) {
        this.color = color;
        this.line_height = line_height;
        this.font_size = font_size;
        this.font_sytle = font_sytle;
    }

    /**
     * A null argument keeps that value's default rather than storing null.
     */
    public void setGroupTypeAndDateType(String _data_show_type, String _date_type) {
        data_show_type = _data_show_type == null ? "0" : _data_show_type;
        date_type = _date_type == null ? "1" : _date_type;
    }

    public void setCurrentTag(MatterTagResponse.MatterTag _currentTag) {
        currentTag = _currentTag;
    }

    /**
     * Used when the system recreates the fragment; context is then taken from getActivity.
     */
    public ToDoWeekFragment() {
    }

    public ToDoWeekFragment(Context context) {
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joda weeks start on Monday, so this is the Monday of the current week at local midnight.
        thisWeek = new DateTime().withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay();
        // That Monday moves one week later only when it lies more than seven days before now,
        // compared in whole seconds.
        if (new DateTime().minusDays(7).getMillis() / 1000 > thisWeek.getMillis() / 1000) {
            thisWeek = thisWeek.plusDays(7);
        }
        // The round trip through the ISO string yields the same instant, stored in seconds.
        currentWeekTS = (int) (DateTime.parse(thisWeek.toString()).getMillis() / 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        todoWeekView = (ViewGroup) inflater.inflate(R.layout.todo_week_fragment, container, false);
        if (context == null) {
            this.context = getActivity();
        }
        initView();
        setupFragment();
        return todoWeekView;
    }

    private void initView() {
        tv_create = todoWeekView.findViewById(R.id.tv_create);
        tv_create_date = todoWeekView.findViewById(R.id.tv_create_date);
        tv_pre_week = todoWeekView.findViewById(R.id.tv_pre_week);
        tv_current_week = todoWeekView.findViewById(R.id.tv_current_week);
        tv_next_week = todoWeekView.findViewById(R.id.tv_next_week);
        vp_todo_week_pager = todoWeekView.findViewById(R.id.vp_todo_week_pager);

        // Color.parseColor throws for a string it cannot read, such as a name it does not know.
        if (color != null && !"".equals(color)) {
            tv_create.setTextColor(Color.parseColor(color));
            tv_create_date.setTextColor(Color.parseColor(color));
            tv_pre_week.setTextColor(Color.parseColor(color));
            tv_current_week.setTextColor(Color.parseColor(color));
            tv_next_week.setTextColor(Color.parseColor(color));
        }
        // Size is in raw pixels; 0 keeps the layout's own size.
        if (font_size != 0 && font_size != 0) {
            tv_create.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            tv_create_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            tv_pre_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            tv_current_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
            tv_next_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        }

        tv_create.setOnClickListener(clickListener);
        tv_create_date.setOnClickListener(clickListener);
        tv_pre_week.setOnClickListener(clickListener);
        tv_current_week.setOnClickListener(clickListener);
        tv_next_week.setOnClickListener(clickListener);

        // Each popup choice sets the type before rebuilding, so the new adapter is built with it;
        // a value other than "0" to "2" keeps the old label but still rebuilds.
        mTodoWeekCalendarClassifyPop = new TodoWeekCalendarClassifyPop(getActivity());
        mTodoWeekCalendarClassifyPop.setOnMyListener(new TodoWeekCalendarClassifyPop.OnMyListener() {
            @Override
            public void onItemClick(String type) {
                data_show_type = type;
                if (type.equals("0")) {//designedby
                    tv_create.setText(context.getString(R.string.str_creator));
                } else if (type.equals("1")) {//carryout
                    tv_create.setText(context.getString(R.string.str_players));
                } else if (type.equals("2")) {//statues
                    tv_create.setText(context.getString(R.string.status));
                }
                setupFragment();
            }
        });

        mTodoWeekCalendarTimePop = new TodoWeekCalendarTimePop(getActivity());
        mTodoWeekCalendarTimePop.setOnMyListener(new TodoWeekCalendarTimePop.OnMyListener() {
            @Override
            public void onItemClick(String type) {
                date_type = type;
                if (type.equals("0")) {//by-duedate
                    tv_create_date.setText(context.getString(R.string.str_deadline));
                } else if (type.equals("1")) {//by-assigndate
                    tv_create_date.setText(context.getString(R.string.str_assign_time));
                } else if (type.equals("2")) {//by-startdate
                    tv_create_date.setText(context.getString(R.string.str_start_time));
                }
                setupFragment();
            }
        });

        // Sets the starting labels from the types set before the view was created.
        setGroupAndDateText();
    }

    /**
     * A label whose view is not bound yet is skipped, so this can run before onCreateView.
     */
    public void setGroupAndDateText() {
        if (tv_create != null) {
            if (data_show_type.equals("0")) {//designedby
                tv_create.setText(context.getString(R.string.str_creator));
            } else if (data_show_type.equals("1")) {//carryout
                tv_create.setText(context.getString(R.string.str_players));
            } else if (data_show_type.equals("2")) {//statues
                tv_create.setText(context.getString(R.string.status));
            }
        }
        if (tv_create_date != null) {
            if (date_type.equals("0")) {//by-duedate
                tv_create_date.setText(context.getString(R.string.str_deadline));
            } else if (date_type.equals("1")) {//by-assigndate
                tv_create_date.setText(context.getString(R.string.str_assign_time));
            } else if (date_type.equals("2")) {//by-startdate
                tv_create_date.setText(context.getString(R.string.str_start_time));
            }
        }
    }

    /**
     * Needs the view to exist, since setupFragment uses the pager.
     */
    public void refreshFragment() {
        setGroupAndDateText();
        setupFragment();
    }

    /**
     * Reloads only the page being shown; needs setupFragment to have run.
     */
    public void refreshTodoWeekInner() {
        int cur = vp_todo_week_pager.getCurrentItem();
        mToDoWeekPagerAdapter.refreshTodoWeekInner(cur);
    }

    private void setupFragment() {
        List<Integer> dates = getWeekTimestamps(currentWeekTS);
        // A new adapter is built on every call, so any page the user moved to is dropped and the
        // pager returns to this week.
        mToDoWeekPagerAdapter = new ToDoWeekPagerAdapter(getChildFragmentManager(), dates, context, currentTag, data_show_type, date_type);
        mToDoWeekPagerAdapter.setTextStyle(color, line_height, font_size, font_sytle);
        // 151 / 2 = 75, the index of currentWeekTS in dates.
        defaultWeeklyPage = dates.size() / 2;
        vp_todo_week_pager.setAdapter(mToDoWeekPagerAdapter);
        vp_todo_week_pager.setCurrentItem(defaultWeeklyPage);
    }

    /**
     * i runs from -75 up to and including 75, e.g. i = -75 at index 0 is the Monday 75 weeks
     * earlier. 1000L keeps the seconds-to-millis product in long range, and plusWeeks in the
     * default zone keeps local midnight across DST shifts, so entries need not be exactly 604800
     * seconds apart.
     */
    private List<Integer> getWeekTimestamps(int weekTS) {
        List<Integer> dates = new ArrayList<>(PREFILLED_WEEKS);
        // 當前周的前後各75周
        for (int i = -PREFILLED_WEEKS / 2; i < PREFILLED_WEEKS / 2 + 1; i++) {
            DateTime mondayOfWeekInc = new DateTime(weekTS * 1000L, DateTimeZone.getDefault()).plusWeeks(i);
            dates.add((int) (mondayOfWeekInc.getMillis() / 1000));
        }
        return dates;
    }

}
