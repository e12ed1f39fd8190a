/*
 * Shows a centered wheel picker for a date, or a date with hour and minute, that reads its
 * starting value from one TextView and writes the chosen value back to it. A caller invokes a
 * showDialog overload, which stores the mode flags and the two TextViews and normalizes the other
 * field's text into limitMsg. It then refreshes the wheels directly or, on first show, leaves
 * onCreate to build them. The wheel listeners update the shared year, month, day, hour and minute
 * fields; confirm formats these into a string, checks it against limitMsg by string order and
 * reports it through OnListener. dismiss clears the per-call TextViews and texts.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.view.wheelview.OnItemSelectedListener;
import com.view.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MyDatePickerDialog extends MyDialog {
    private TextView tv_cancel, tv_confirm, tv_title;
    private WheelView wheelView_year, wheelView_month, wheelView_day, wheelView_hour, wheelView_minute;// 滚轮控件
    private TextView wheelView_year_line, wheelView_month_line;
    private LinearLayout ll_more;

    private SimpleDateFormat sdf, sdf_more;
    /**
     * The current selection, kept in step by the wheel listeners and seeded by showTargetDate.
     * month is 1-based, and in isFromExpect mode minute holds a quarter-hour slot index 0 to 3
     * rather than minutes.
     */
    private int day, month, year, hour, minute;

    private ArrayList<String> list_year = new ArrayList<>();
    private ArrayList<String> list_month = new ArrayList<>();
    private ArrayList<String> list_day = new ArrayList<>();
    private ArrayList<String> list_hour = new ArrayList<>();
    private ArrayList<String> list_minute = new ArrayList<>();

    public enum PickerType {
        START, END
    }

    /**
     * Null means the value is not checked against limitMsg. START rejects values after the limit
     * and END rejects values before it.
     */
    private PickerType type;
    /**
     * limitMsg is tvLimit's text re-formatted through the active pattern so it compares with the
     * confirmed string character by character. targetMsg is tvTarget's raw trimmed text and seeds
     * the wheels.
     */
    private String limitMsg, targetMsg;
    private TextView tvLimit, tvTarget;

    private String str_msg4, str_msg5, str_msg6, str_msg7, str_msg9, str_start_date_is, str_end_date_is;
    private String str_msg4_1, str_msg5_1, str_msg6_1, str_msg7_1, str_msg9_1, str_start_time_is, str_end_time_is, str_soon;

    private Context context;

    /**
     * Years offered on each side of the seeded year, giving 161 entries with the seeded year at
     * index 80.
     */
    private final int space = 80;
    /**
     * isNeedAll adds hour and minute wheels. isFromExpect adds them too but limits minutes to
     * quarter hours and hides the date wheels. isNeedAll is set only by the constructor and the
     * boolean showDialog overload, so it carries over into later calls of the other overloads.
     */
    private boolean isNeedAll = false, isFromExpect = false;

    /**
     * When this is "date", the month and day wheels stay visible in isFromExpect mode.
     */
    private String showDateTime;

    public MyDatePickerDialog(Context context) {
        super(context);
        this.context = context;
        initValue();
    }

    /**
     * Resets all flags and loads the texts once. The SimpleDateFormat patterns fixed here define
     * the strings that both limit parsing and confirm produce.
     */
    private void initValue() {
        this.type = null;
        this.limitMsg = null;
        this.targetMsg = null;
        this.isNeedAll = false;
        this.isFromExpect = false;

        this.sdf = new SimpleDateFormat("yyyy-MM-dd");
        this.sdf_more = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Resources resources = context.getResources();
        this.str_msg4 = resources.getString(R.string.str_msg4);
        this.str_msg5 = resources.getString(R.string.str_msg5);
        this.str_msg6 = resources.getString(R.string.str_msg6);
        this.str_msg7 = resources.getString(R.string.str_msg7);
        this.str_msg9 = resources.getString(R.string.str_msg9);
        this.str_start_date_is = resources.getString(R.string.str_start_date_is);
        this.str_end_date_is = resources.getString(R.string.str_end_date_is);

        this.str_msg4_1 = resources.getString(R.string.str_pick_up_time);
        this.str_msg5_1 = resources.getString(R.string.str_msg5_1);
        this.str_msg6_1 = resources.getString(R.string.str_msg6_1);
        this.str_msg7_1 = resources.getString(R.string.str_msg7_1);
        this.str_msg9_1 = resources.getString(R.string.str_msg9_1);
        this.str_start_time_is = resources.getString(R.string.str_start_time_is);
        this.str_end_time_is = resources.getString(R.string.str_end_time_is);
        this.str_soon = resources.getString(R.string.str_soon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mydatepicker);

        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        this.tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        this.wheelView_year = (WheelView) findViewById(R.id.wheelView_year);
        this.wheelView_month = (WheelView) findViewById(R.id.wheelView_month);
        this.wheelView_day = (WheelView) findViewById(R.id.wheelView_day);
        this.wheelView_year_line = (TextView) findViewById(R.id.wheelView_year_line);
        this.wheelView_month_line = (TextView) findViewById(R.id.wheelView_month_line);

        this.ll_more = (LinearLayout) findViewById(R.id.ll_more);
        this.wheelView_hour = (WheelView) findViewById(R.id.wheelView_hour);
        this.wheelView_minute = (WheelView) findViewById(R.id.wheelView_minute);

        judgeTitle();

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);

        initEvent();
        setWindow();

        showTargetDate();
    }

    /**
     * Rebuilds every wheel's items from the seeded fields and places each wheel on the matching
     * index, so year, month, day, hour and minute must already be set by showTargetDate.
     */
    private void initData() {
        list_year.clear();
        // Example: a seeded year Y gives Y-80 through Y+80, and list_year.size()/2 = 80 selects Y.
        for (int i = (year - space); i <= (year + space); i++) {
            list_year.add("" + i);
        }
        this.wheelView_year.setItems(list_year);
        setWheelViewCurrentPosition(wheelView_year, list_year.size() / 2);

        list_month.clear();
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                list_month.add("0" + i);
            } else {
                list_month.add("" + i);
            }
        }
        this.wheelView_month.setItems(list_month);
        setWheelViewCurrentPosition(wheelView_month, (month - 1));

        // Builds the day list for the seeded year and month, clamping day if that month is
        // shorter.
        changeDay();

        list_hour.clear();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                list_hour.add("0" + i);
            } else {
                list_hour.add("" + i);
            }
        }
        this.wheelView_hour.setItems(list_hour);
        setWheelViewCurrentPosition(wheelView_hour, hour);

        list_minute.clear();
        // In isFromExpect mode the minute items are 00, 15, 30 and 45, and the minute field is
        // used directly as an index into them.
        if (isFromExpect) {
            showYearMonthDayGone(View.GONE);

            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    // i*15 is 0 here, so appending "0" yields "00".
                    list_minute.add((i * 15) + "0");
                } else {
                    list_minute.add("" + (i * 15));
                }
            }
        } else {
            showYearMonthDayGone(View.VISIBLE);

            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    list_minute.add("0" + i);
                } else {
                    list_minute.add("" + i);
                }
            }
        }
        this.wheelView_minute.setItems(list_minute);
        setWheelViewCurrentPosition(wheelView_minute, minute);
    }

    /**
     * Applies one visibility to all date wheels and their separators. When showDateTime is "date",
     * it then forces month and day back on, leaving only the year hidden.
     */
    private void showYearMonthDayGone(int show) {
        wheelView_year.setVisibility(show);
        wheelView_month.setVisibility(show);
        wheelView_day.setVisibility(show);
        wheelView_year_line.setVisibility(show);
        wheelView_month_line.setVisibility(show);
        if ("date".equals(showDateTime)) {
            wheelView_month.setVisibility(View.VISIBLE);
            wheelView_day.setVisibility(View.VISIBLE);
            wheelView_month_line.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each listener parses the selected item back into its field, and on a parse failure the field
     * falls back to position + 1. Year and month also call changeDay so the day wheel follows the
     * month's length.
     */
    private void initEvent() {
        this.wheelView_year.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    year = Integer.parseInt(list_year.get(position));
                } catch (Exception e) {
                    year = position + 1;
                }
                changeDay();
            }
        });

        this.wheelView_month.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    month = Integer.parseInt(list_month.get(position));
                } catch (Exception e) {
                    month = position + 1;
                }

                changeDay();
            }
        });

        this.wheelView_day.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    day = Integer.parseInt(list_day.get(position));
                } catch (Exception e) {
                    day = position + 1;
                }
            }
        });

        this.wheelView_hour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    hour = Integer.parseInt(list_hour.get(position));
                } catch (Exception e) {
                    hour = position + 1;
                }
            }
        });

        this.wheelView_minute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                try {
                    if (isFromExpect) {
                        // Here minute stays a slot index, and confirm multiplies it by 15.
                        minute = position;
                    } else {
                        minute = Integer.parseInt(list_minute.get(position));
                    }
                } catch (Exception e) {
                    minute = position + 1;
                }
            }
        });
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);

        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * Cancel notifies cancel() and closes. Confirm may instead stop with a toast and leave the
     * dialog open.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                if (onListener != null) {
                    onListener.cancel();
                }

                dismiss();
            } else if (id == R.id.tv_confirm) {
                String time = "";

                // isFromExpect takes precedence over isNeedAll. In the isFromExpect branch, minute
                // is a slot index, so multiplying by 15 turns it back into 00/15/30/45.
                if (isNeedAll && !isFromExpect) {
                    // Zero-padded to match sdf_more, which keeps the string comparison with
                    // limitMsg in time order.
                    time = String.format("%d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
                } else {
                    if (isFromExpect) {
                        time = String.format("%d-%02d-%02d %02d:%02d", year, month, day, hour, minute * 15);
                    } else {
                        time = String.format("%d-%02d-%02d", year, month, day);
                    }
                }

                // The comparison is on strings. Both sides share the same zero-padded layout, so
                // lexicographic order matches time order as long as the years have the same number
                // of digits.
                if (type != null) {
                    if (type == PickerType.START) {
                        if (limitMsg != null && limitMsg.trim().length() > 0) {
                            // A START value later than the limit is refused: the toast names the
                            // end value, and the dialog stays open without calling the listener.
                            if (time.compareTo(limitMsg) > 0) {
                                if (isFromExpect) {
                                    MyToast.showToastInCenter(context, (str_end_time_is + " " + limitMsg.trim() + "\n\n" + str_msg6_1));
                                } else {
                                    MyToast.showToastInCenter(context, (str_end_date_is + " " + limitMsg.trim() + "\n\n" + str_msg6));
                                }

                                return;
                            }
                        }

                        // Writes limitMsg back in its normalized form, so tvLimit's text may
                        // change even though only tvTarget was edited.
                        setText(tvLimit, limitMsg);
                        setText(tvTarget, time);
                    } else if (type == PickerType.END) {
                        if (limitMsg != null && limitMsg.trim().length() > 0) {
                            // An END value earlier than the limit is refused the same way, with
                            // the toast naming the start value.
                            if (time.compareTo(limitMsg) < 0) {
                                if (isFromExpect) {
                                    MyToast.showToastInCenter(context, (str_start_time_is + " " + limitMsg.trim() + "\n\n" + str_msg7_1));
                                } else {
                                    MyToast.showToastInCenter(context, (str_start_date_is + " " + limitMsg.trim() + "\n\n" + str_msg7));
                                }

                                return;
                            }
                        }

                        setText(tvLimit, limitMsg);
                        setText(tvTarget, time);
                    }
                } else {
                    setText(tvLimit, limitMsg);
                    setText(tvTarget, time);
                }

                // Reached only after the limit check passes. It passes the normalized limit, or
                // null if the limit could not be parsed.
                if (onListener != null) {
                    onListener.confirm(type, limitMsg, time);
                }

                dismiss();
            }
        }
    };

    /**
     * Null TextViews are ignored, and null or blank text clears the view.
     */
    private void setText(TextView tv, String msg) {
        if (tv == null) {
            return;
        }

        if (msg != null && msg.trim().length() > 0) {
            tv.setText(msg.trim());
        } else {
            tv.setText("");
        }
    }

    /**
     * Picks the title from mode and type. With no type, isNeedAll selects the same title as
     * isFromExpect mode.
     */
    private void judgeTitle() {
        if (isFromExpect) {
            if (type == PickerType.START) {
                this.tv_title.setText(str_msg4_1);
            } else if (type == PickerType.END) {
                this.tv_title.setText(str_msg5_1);
            } else {
                this.tv_title.setText(str_msg9_1);
            }
        } else {
            if (type == PickerType.START) {
                this.tv_title.setText(str_msg4);
            } else if (type == PickerType.END) {
                this.tv_title.setText(str_msg5);
            } else {
                if (isNeedAll) {
                    this.tv_title.setText(str_msg9_1);
                } else {
                    this.tv_title.setText(str_msg9);
                }
            }
        }
    }


    /**
     * Sets isNeedAll first so the delegated call parses and seeds with the date-and-time pattern.
     * type is null, so no limit check runs on confirm.
     */
    public void showDialog(boolean isNeedAll, TextView tvLimit, TextView tvTarget) {
        if (!CommonUtils.isCanShow(context, this)) return;

        this.isNeedAll = isNeedAll;

        showDialog(null, false, tvLimit, tvTarget);
    }


    /**
     * Flags and TextViews must be stored before limitMsg is parsed and before showTargetDate reads
     * them.
     */
    public void showDialog(PickerType type, boolean isFromExpect, TextView tvLimit, TextView tvTarget) {
        if (!CommonUtils.isCanShow(context, this)) return;

        this.type = type;
        this.isFromExpect = isFromExpect;

        this.tvLimit = tvLimit;
        this.tvTarget = tvTarget;

        try {
            // Parsing then formatting normalizes the text, for example padding single-digit fields
            // to two digits. Text that does not parse, including blank text, leaves limitMsg null,
            // which disables the limit check.
            if (isNeedAll || isFromExpect) {
                limitMsg = this.sdf_more.format(this.sdf_more.parse(tvLimit.getText().toString().trim()));
            } else {
                limitMsg = this.sdf.format(this.sdf.parse(tvLimit.getText().toString().trim()));
            }
        } catch (Exception e) {
            limitMsg = null;
        }

        // A null tvTarget throws here and leaves targetMsg null, so the wheels seed from the
        // current time.
        try {
            targetMsg = tvTarget.getText().toString().trim();
        } catch (Exception e) {
            targetMsg = null;
        }

        // tv_title is null before the first show, and onCreate sets the title then.
        if (tv_title != null) {
            judgeTitle();
        }

        // Returns early before the first show. After that, it reseeds the wheels for this call.
        showTargetDate();
        show();
    }

    /**
     * Stores showDateTime before delegating. The other overloads leave the last stored value in
     * place.
     */
    public void showDialog(PickerType type, boolean isFromExpect, TextView tvLimit, TextView tvTarget, String showDateTime) {
        this.showDateTime = showDateTime;
        showDialog(type, isFromExpect, tvLimit, tvTarget);
    }

    public void showDialog(PickerType type, TextView tvLimit, TextView tvTarget) {
        if (!CommonUtils.isCanShow(context, this)) return;

        showDialog(type, false, tvLimit, tvTarget);
    }


    @Override
    public void dismiss() {
        super.dismiss();

        this.limitMsg = null;
        this.targetMsg = null;

        this.tvLimit = null;
        this.tvTarget = null;
    }

    /**
     * Seeds the selection from targetMsg with the active pattern. When targetMsg is blank or does
     * not parse, the calendar keeps the current time.
     */
    private void showTargetDate() {
        if (wheelView_year == null) {
            return;
        }

        if (isNeedAll || isFromExpect) {
            ll_more.setVisibility(View.VISIBLE);
        } else {
            ll_more.setVisibility(View.GONE);
        }

        Calendar calendar = Calendar.getInstance();

        if (targetMsg != null && targetMsg.trim().length() > 0) {
            try {
                if (isNeedAll || isFromExpect) {
                    calendar.setTime(sdf_more.parse(targetMsg));
                } else {
                    calendar.setTime(sdf.parse(targetMsg));
                }
            } catch (Exception e) {

            }
        }

        year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to match the wheel's 01 to 12 list.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        if (isFromExpect) {
            // When the target reads str_soon, the minute is rounded up to the next quarter-hour
            // slot. Minute 37 gives 37/15+1 = 3, the 45 slot; minute 50 gives 4, which wraps to
            // slot 0 and moves to the next hour unless the hour is already 23.
            if (targetMsg.equals(str_soon)) {
                minute = minute / 15 + 1;

                if (minute == 4) {
                    minute = 0;

                    if (hour < 23) {
                        hour = hour + 1;
                    }
                }
            } else {
                // Otherwise the minute is rounded down to its slot, for example 37 / 15 = 2, the
                // 30 slot.
                minute = minute / 15;
            }
        }


        // Must run after the fields are set, because initData positions the wheels from them.
        setItemsVisibleCount();
        initData();
    }

    private void setItemsVisibleCount() {
        this.wheelView_year.setItemsVisibleCount(9);
        this.wheelView_month.setItemsVisibleCount(9);
        this.wheelView_day.setItemsVisibleCount(9);

        this.wheelView_hour.setItemsVisibleCount(9);
        this.wheelView_minute.setItemsVisibleCount(9);
    }

    /**
     * Sizes the window from the stored screen dimensions, taking the larger as width and the
     * smaller as height regardless of orientation. On a 1920 by 1080 phone: width 19*1080/20 =
     * 1026, height 5*1920/12 = 800. Tablets use 3/5 of the long side by half the short side.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams wl = window.getAttributes();

        int width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth
                : CommonFileds.screenHeight;
        int height = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight
                : CommonFileds.screenWidth;

        if (CommonFileds.isPad) {
            wl.width = 3 * width / 5;
            wl.height = height / 2;
        } else {
            wl.width = 19 * height / 20;
            wl.height = 5 * width / 12;
        }

        window.setAttributes(wl);
        // Only the cancel and confirm buttons close it; touches outside do not.
        setCanceledOnTouchOutside(false);

        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Optional; a null listener is skipped on both buttons.
     */
    private OnListener onListener = null;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {
        /**
         * type may be null, limitDate is the normalized limit or null, and date follows the
         * pattern of the active mode.
         */
        public void confirm(PickerType type, String limitDate, String date);

        public void cancel();
    }

    // -------------------设置日期显示------------Start--------------------------------------------------------------
    private void changeDay() {
        // Rebuilds the day items only when the month length changes, then clamps the selected day.
        // For example, day 31 switching to a 30-day month becomes 30, at index 29.
        int count = CommonUtils.getDayOfMonth(year, month);

        if (list_day.size() != count) {
            ArrayList<String> tempList = new ArrayList<String>();

            for (int i = 1; i <= count; i++) {
                if (i < 10) {
                    tempList.add("0" + i);
                } else {
                    tempList.add("" + i);
                }
            }

            list_day.clear();
            list_day.addAll(tempList);
            this.wheelView_day.setItems(list_day);
        }

        if (day > list_day.size()) {
            day = list_day.size();
        }

        setWheelViewCurrentPosition(wheelView_day, (day - 1));
    }

    /**
     * 设置WheelView的当前位置；位置为0时延迟200毫秒再设置一次
     */
    private void setWheelViewCurrentPosition(WheelView view, int index) {
        view.setCurrentPosition(index);

        // msg.what carries the index, always 0 here, and msg.obj carries the wheel, so
        // handleMessage can repeat the same call.
        if (index == 0) {
            Message msg = Message.obtain();
            msg.what = index;
            msg.obj = view;
            handler.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the dialog, so the
     * delayed reposition runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof WheelView) {
                WheelView view = (WheelView) msg.obj;
                view.setCurrentPosition(msg.what);
            }
        }
    };
    // ---------------------------------------------End------------------------------------------------------------
}
