/*
 * Drives a table-side service-call screen: a timed advertising pager, a poll every 10 seconds for
 * open calls and unpaid orders, and buttons that start a video call. onCreate sets things up in a
 * fixed order: intent values and strings, the Retrofit service, the password dialog, three
 * WindowManager overlays, the poll timer and the USB/charging receiver. Each poll response
 * rebuilds the shared user list read by the call-list overlay's ElderAdapter, starts or pauses the
 * ring, and opens, refreshes or finishes CartlistActivity. Calls start through meetingAddBigBtn or
 * meetingJoin and continue in HMRTCActivity. Leaving goes through the password dialog, whose
 * confirm runs closeCurrent.
 */
package com.jalridor.pos.customerservicecall;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.apsaravideo.sophon.utils.AliRtcCommonField;
import com.aliyun.apsaravideo.sophon.videocall.HMRTCActivity;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.InputPWDDialog;
import com.jalridor.pos.customerservicecall.adapter.ElderAdapter;
import com.jalridor.pos.customerservicecall.bean.MeetingAdd;
import com.jalridor.pos.customerservicecall.bean.MeetingAttend;
import com.jalridor.pos.customerservicecall.bean.MeetingGet;
import com.jalridor.pos.customerservicecall.bean.MeetingLeave;
import com.jalridor.pos.dine.dinebean.MemberappBind;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.UnPayOrderCustomer;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.vendingmachine.VendingMachineActivity;
import com.jalridor.pos.vendingmachine.adapter.StartPlayListPagerAdapter;
import com.jalridor.pos.vendingmachine.bean.DformGetRequest;
import com.jalridor.pos.vendingmachine.bean.DformGetResponse;
import com.jalridor.pos.vendingmachine.bean.DformPlayListGetRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registers itself with setOnClickListener(this) on every overlay button, so all clicks land in
 * the single onClick switch keyed by view id. The poll timer only enqueues Retrofit calls, and
 * Retrofit on Android delivers their callbacks on the main thread, so the fields below are read
 * and written from that thread alone.
 */
public class CustomerServiceCallActivity extends BaseActivity implements View.OnClickListener {
    private View view_wainning_usb_float, view_wainning_power_float;
    private LinearLayout ll_usb_warnning_float, ll_power_warnning_float;
    private ImageView iv_arrow, iv_enlarge, iv_arrow_hos_member, iv_arrow_hos_member_right;
    private ImageView fab_web_float, fab_call_log_float;
    private LinearLayout mFloatLayout, ll_lv, ll_call_part, ll_hos_member;

    private ListView listView;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    private ElderAdapter adapter;
    private Context ctx;


    private LinearLayout ll_total, mFloatLayout_close;
    private ImageView iv_close;
    private LinearLayout mFloatLayout_hospital_member;
    WindowManager mWindowManager_close, mWindowManager_hospital_member;
    WindowManager.LayoutParams wmParams_close, wmParams_hospital_member;
    private InputPWDDialog inputPWDDialog;
    /**
     * Built in initService; every request in this class passes sessionId as its first argument.
     */
    public APIService mAPIService;
    private String store_id,
            select_cate_id, select_table_id;
    private TextView tv_station_name;
    public String sessionId, userId, userName;
    public SessionManager sessionManager;
    /**
     * dform_id comes from the "dform_id_1" extra and drives the ad pager, with "0" switching it
     * off; dform_id2 is only forwarded to CartlistActivity.
     */
    private String dform_id, dform_id2;
    private ViewPager vp;
    /**
     * The current page's countdown. It is replaced on every page change, so onDestroy can cancel
     * only the most recent one.
     */
    private CountDownTimer cd;
    /**
     * Seconds the current ad page stays up: its playduration plus one, or 30 when playduration is
     * null or empty.
     */
    private int start_time;
    /**
     * The ad playlist. The same list instance is given to StartPlayListPagerAdapter, and
     * getdformPlayList clears and refills it in place.
     */
    public List<DformGetResponse.Item> items = new ArrayList<>();
    private StartPlayListPagerAdapter startPlayListPagerAdapter;
    /**
     * The timer that hides the top-left close button; showFloatClose keeps at most one alive.
     */
    private TimeCountClose timeCount_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //手机屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_customer_service_call);
        ctx = this;
        // This static reference is set here and cleared only at the end of closeCurrent.
        CommonFileds.customerServiceCallActivity = this;
        // Order matters below: getIntentValue sets str_station_name before createFloatViewHospital
        // shows it, initStringValue creates the gson that bindUnbind uses, initService must
        // precede any request, and createFloatViewHospital finds the warning views that
        // monitorUSBAndPower toggles at once.
        initView();
        getIntentValue();
        initStringValue();
        initService();
        initDialog();
        createFloatView();
        createFloatViewclose();
        createFloatViewHospital();
        doneTimer();
        monitorUSBAndPower();
        // Only API levels above 23 are checked; if overlay drawing is not allowed, the dialog
        // sends the user to system settings, while the addView calls stay wrapped in try/catch and
        // just print the exception.
        if (Build.VERSION.SDK_INT > 23) {
            if (!Settings.canDrawOverlays(this)) {
                showMissingPermissionDialog();
            }
        }
        // Any dform_id other than "0", null included, starts the chain dformGet_for_mute, then
        // getdformPlayList, then setAdapter2 and the page countdown.
        if (!"0".equals(dform_id)) {
            dformGet_for_mute();
        }
    }

    /**
     * The dialog is opened by the Back key and the close overlay; its confirm callback is the only
     * caller of closeCurrent.
     */
    private void initDialog() {
        inputPWDDialog = new InputPWDDialog(this, null);
        inputPWDDialog.setOnListener(new InputPWDDialog.OnListener() {
            @Override
            public void confirm(PosBean pos_info, CheckerBean checkerBean) {
                closeCurrent();
            }
        });
    }

    //部分开关
    private void dformGet_for_mute() {
        DformGetRequest dformGetRequest = new DformGetRequest();
        dformGetRequest.typeid = 2;
        dformGetRequest.dform_id = dform_id;
        Call<DformGetResponse> responseCall = mAPIService.getDform(sessionId, dformGetRequest);
        responseCall.enqueue(new Callback<DformGetResponse>() {
            @Override
            public void onResponse(Call<DformGetResponse> call, Response<DformGetResponse> response) {
                DformGetResponse body = response.body();
                if (body != null) {
                    if (body.item != null) {
                        // The mute flag goes into VendingMachineActivity's static field, and the
                        // playlist is fetched only after a body with an item arrives, so a failed
                        // or empty response here leaves the pager empty with no message.
                        VendingMachineActivity.mutestatus = body.item.mutestatus;
                        getdformPlayList();
                    }
                }
            }

            @Override
            public void onFailure(Call<DformGetResponse> call, Throwable t) {
            }
        });
    }

    //获取广告图片
    private void getdformPlayList() {
        // Reloads the playlist for dform_id and restarts the page timer from page 0; a missing
        // body, a failure or a false isSuccess only shows a toast.
        DformPlayListGetRequest dformPlayListGetRequest = new DformPlayListGetRequest();
        dformPlayListGetRequest.dform_id = dform_id + "";
        Call<DformGetResponse> responseCall = mAPIService.getdformPlayList(sessionId, dformPlayListGetRequest);
        responseCall.enqueue(new Callback<DformGetResponse>() {
            @Override
            public void onResponse(Call<DformGetResponse> call, Response<DformGetResponse> response) {
                DformGetResponse body = response.body();
                if (body == null) {
                    Toast.makeText(CustomerServiceCallActivity.this, getString(R.string.str_ask_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (body.isSuccess) {
                    if (body.items != null && !body.items.isEmpty()) {
                        // Replaced in place rather than reassigned, keeping the list instance the
                        // pager adapter was built on.
                        items.clear();
                        items.addAll(body.items);
                        setAdapter2();
                        // Cancels any running page timer first so a reload never leaves two timers
                        // advancing the pager.
                        if(cd!=null){
                            cd.cancel();
                        }
                        // Example: a first item with playduration "15" gives start_time 16 and a
                        // 16000 ms countdown; a null or "" playduration gives 30 s.
                        if ((items.get(0).playduration == null || "".equals(items.get(0).playduration))) {
                            start_time = 30;
                        } else {
                            start_time = Integer.parseInt(items.get(0).playduration) + 1;
                        }
                       // setCountDown only builds the timer, so cd.start() must follow it.
                       setCountDown(start_time * 1000, 0);
                        cd.start();
                    } else {
                        Toast.makeText(CustomerServiceCallActivity.this, "暫無數據", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CustomerServiceCallActivity.this, body.message + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DformGetResponse> call, Throwable t) {
                Toast.makeText(CustomerServiceCallActivity.this, getString(R.string.str_ask_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //首页广告图片
    private void setAdapter2() {
        // Because the field is nulled first, the branch below always runs: every call builds a new
        // adapter over items and returns the pager to page 0.
        startPlayListPagerAdapter = null;
        if (startPlayListPagerAdapter == null) {
            startPlayListPagerAdapter = new StartPlayListPagerAdapter(getSupportFragmentManager(), CustomerServiceCallActivity.this, items);
            vp.setAdapter(startPlayListPagerAdapter);//给ViewPager设置适配器
            vp.setCurrentItem(0);
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The modulo maps a pager position onto the playlist: with 3 items, position 5
                    // reads item 2 for its duration.
                    if (items.get(position % items.size()).playduration == null || "".equals(items.get(position % items.size()).playduration)) {
                        start_time = 30;
                    } else {
                        start_time = Integer.parseInt(items.get(position % items.size()).playduration) + 1;
                    }
                    // The old timer is cancelled before a new one is built for the newly selected
                    // page, so only one countdown drives the pager.
                    cd.cancel();
                    setCountDown(start_time * 1000, position);
                    cd.start();
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    /**
     * Creates the countdown for a page but does not start it. onFinish moves to position + 1,
     * which fires onPageSelected, which builds and starts the next timer, so the rotation keeps
     * itself going; the 1000 ms tick does nothing.
     */
    private void setCountDown(long time, final int position) {
        cd = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long arg0) {

            }

            @Override
            public void onFinish() {
                vp.setCurrentItem(position+1);
            }

        };
    }

    /**
     * The pager is found here before any playlist callback can use it; the touch listener on
     * ll_total makes any press on the screen bring up the close button.
     */
    private void initView() {
        vp = (ViewPager) findViewById(R.id.vp_img);
        ll_total = findViewById(R.id.ll_total);
        ll_total.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reacts only to ACTION_DOWN, once per gesture, and returns false so the touch
                // still reaches the view's normal handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showFloatClose();
                }
                return false;
            }
        });
    }

    //显示上方关闭键
    public void showFloatClose() {
        // Removing the overlay and cancelling the old timer before adding again restarts the
        // 10-second window: a touch at 0 s and another at 6 s keep the button up until 16 s.
        removeFloatDialog(mFloatLayout_close, mWindowManager_close);
        //时间销毁
        if (timeCount_close != null) {
            timeCount_close.cancel();
            timeCount_close = null;
        }
        //销毁关闭按钮
        timeCount_close = new TimeCountClose(10000, 1000);
        timeCount_close.start();
        //显示关闭按钮
        if (!mFloatLayout_close.isShown()) {
            try {
                mWindowManager_close.addView(mFloatLayout_close, wmParams_close);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //用于计算关闭按钮隐藏时间的
    private class TimeCountClose extends CountDownTimer {
        /**
         * showFloatClose uses 10000 ms with 1000 ms ticks; only onFinish does work.
         */
        public TimeCountClose(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // timeCount_close is the running instance here, and the same close overlay removal is
            // used by closeCurrent.
            if (timeCount_close != null) {
                timeCount_close.cancel();
            }
            removeFloatDialog(mFloatLayout_close, mWindowManager_close);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * tableBean is read from the intent and is also passed to CartlistActivity, CallLogActivity,
     * bindUnbind and regetTables.
     */
    private TableBean tableBean;
    private Intent intent_orderDetails;
    private String pos_id, pos_name, category_name, str_pos_id, str_save_cate_id, str_save_table_id;
    /**
     * current_time holds today's date as yyyy-MM-dd followed by " 00:00:00" and is sent as
     * date_from on every getMeetingAttend request.
     */
    private String current_time;
    private SimpleDateFormat formatter;
    /**
     * The raw sound resource passed to CommonUtils.playCallSound the first time the ring starts.
     */
    private int ringRes;// 播放资源

    /**
     * Needs a "tableBean" extra, since its fields are read right away. Builds the station label
     * and today's start time, then saves the pos, category and table ids to LocalPreference.
     */
    private void getIntentValue() {
        Intent intent = getIntent();
        tableBean = (TableBean) intent.getSerializableExtra("tableBean");
        select_table_id = tableBean.table_id + "";
        select_cate_id = tableBean.table_cate_id + "";
        pos_id = intent.getStringExtra("pos_id");
        store_id = intent.getStringExtra("store_id");
        dform_id = intent.getStringExtra("dform_id_1");
        dform_id2 = intent.getStringExtra("dform_id_2");
        pos_name = intent.getStringExtra("pos_name");
        category_name = intent.getStringExtra("category_name");
        // Example: pos_name "A", category_name "B" and table_name "3" give "A  B  3", with two
        // spaces between parts.
        str_station_name = pos_name + "  " + category_name + "  " + tableBean.table_name;
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        current_time = formatter.format(new Date()) + " 00:00:00";

        ringRes = R.raw.meeting;
        // Each of the three keys is written when nothing is stored yet or when the new value
        // differs. A null intent value never replaces a stored value, but it is written when the
        // key was empty.
        str_pos_id = LocalPreference.getInstance(ctx).getString("customer_pos_id");
        if (str_pos_id == null) {
            LocalPreference.getInstance(ctx).putString("customer_pos_id", pos_id);
        } else {
            if (str_pos_id != null && pos_id != null && !str_pos_id.equals(pos_id)) {
                LocalPreference.getInstance(ctx).putString("customer_pos_id", pos_id);
            }
        }
        str_save_cate_id = LocalPreference.getInstance(ctx).getString("customer_select_cate_id");
        if (str_save_cate_id == null) {
            LocalPreference.getInstance(ctx).putString("customer_select_cate_id", select_cate_id);
        } else {
            if (str_save_cate_id != null && select_cate_id != null && !str_save_cate_id.equals(select_cate_id)) {
                LocalPreference.getInstance(ctx).putString("customer_select_cate_id", select_cate_id);
            }
        }
        str_save_table_id = LocalPreference.getInstance(ctx).getString("customer_select_table_id");
        if (str_save_table_id == null) {
            LocalPreference.getInstance(ctx).putString("customer_select_table_id", select_table_id);
        } else {
            if (str_save_table_id != null && select_table_id != null && !str_save_table_id.equals(select_table_id)) {
                LocalPreference.getInstance(ctx).putString("customer_select_table_id", select_table_id);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Space or Enter on key-up starts a call and the event is consumed; the matching key-down
        // events fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE && event.getAction() == KeyEvent.ACTION_UP) {//62
            call();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {//66
            call();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void call() {
        // When CommonUtils.isFastClick(3000) returns true, the press is refused with the 3-second
        // toast; otherwise, if no video call is up, the bottom panel is collapsed through its own
        // click handler and a meeting is created.
        if (!CommonUtils.isFastClick(3000)) {
            if (AliRtcCommonField.videoCallActivity == null) {//不为null，有班长在接电话
                iv_arrow_hos_member.performClick();//关闭小悬浮
                meetingAddBigBtn();//展开大悬浮
            } else {
                MyToast.showToastInCenter(ctx, "視頻正在通話中,請通話結束后再點擊按鈕");
            }
        } else {
            MyToast.showToastInCenter(ctx, "不要頻繁點擊，請間隔至少3秒");
        }
    }

    /**
     * 创建悬浮窗体
     */
    private void createFloatView() {
        // Prepares the top-right call-list overlay without adding it; the handler's message 1 adds
        // it once a poll finds calls.
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//如果是8.0以上的版本
            wmParams.type = 2038;
        } else {// 设置window type ,安全考虑
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = 1;
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus, so key events still reach
        // this activity's dispatchKeyEvent and onKeyDown.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;

        wmParams.x = 0;
        wmParams.y = 0;
        // 设置悬浮窗口宽
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置悬浮窗口高
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_customer_services_float_call_list, null);
        initChatVideoFloat(mFloatLayout);
    }

    private void initChatVideoFloat(LinearLayout mFloatLayout) {
        ll_call_part = mFloatLayout.findViewById(R.id.ll_call_part);
        iv_enlarge = mFloatLayout.findViewById(R.id.iv_enlarge);//收起图标
        iv_enlarge.setOnClickListener(this);
        iv_arrow = mFloatLayout.findViewById(R.id.iv_arrow);//收起图标
        iv_arrow.setOnClickListener(this);
        ll_lv = mFloatLayout.findViewById(R.id.ll_lv);//收起箭头图标
        listView = (ListView) mFloatLayout.findViewById(R.id.listView);//用于显示群成员
        // The adapter is bound to the list field, which is created with the object, so it must be
        // emptied and refilled in place and never reassigned.
        adapter = new ElderAdapter(this, list);//设置适配器
        listView.setAdapter(adapter);
    }

    /**
     * 创建关闭悬浮窗体
     */
    private void createFloatViewclose() {
        // Same window setup as the call list but anchored top-left; the view is added only by
        // showFloatClose and removed by its timer or by closeCurrent.
        wmParams_close = new WindowManager.LayoutParams();
        mWindowManager_close = getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//如果是8.0以上的版本
            wmParams_close.type = 2038;
        } else {// 设置window type ,安全考虑
            wmParams_close.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams_close.format = 1;
        wmParams_close.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams_close.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams_close.x = 0;
        wmParams_close.y = 0;
        // 设置悬浮窗口宽
        wmParams_close.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置悬浮窗口高
        wmParams_close.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout_close = (LinearLayout) getLayoutInflater().inflate(R.layout.top_close, null);
        iv_close = mFloatLayout_close.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
    }

    /**
     * 创建悬浮窗体  hospital_member
     */
    private void createFloatViewHospital() {
        // Bottom-right station panel, the only overlay added right after it is built; it holds the
        // station name, the USB and power warnings, and the call-log and help buttons.
        wmParams_hospital_member = new WindowManager.LayoutParams();
        mWindowManager_hospital_member = getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//如果是8.0以上的版本
            wmParams_hospital_member.type = 2038;
        } else {// 设置window type ,安全考虑
            wmParams_hospital_member.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams_hospital_member.format = 1;
        wmParams_hospital_member.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams_hospital_member.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        wmParams_hospital_member.x = 0;
        wmParams_hospital_member.y = 0;
        // 设置悬浮窗口宽
        wmParams_hospital_member.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置悬浮窗口高
        wmParams_hospital_member.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout_hospital_member = (LinearLayout) getLayoutInflater().inflate(R.layout.elderly_customer_service_call_bottom, null);
        iv_arrow_hos_member = mFloatLayout_hospital_member.findViewById(R.id.iv_arrow_hos_member);//关闭图标
        iv_arrow_hos_member.setOnClickListener(this);
        iv_arrow_hos_member_right = mFloatLayout_hospital_member.findViewById(R.id.iv_arrow_hos_member_right);//展开图标
        iv_arrow_hos_member_right.setOnClickListener(this);
        ll_hos_member = mFloatLayout_hospital_member.findViewById(R.id.ll_hos_member);
        view_wainning_usb_float = mFloatLayout_hospital_member.findViewById(R.id.view_wainning_usb_float);
        ll_usb_warnning_float = mFloatLayout_hospital_member.findViewById(R.id.ll_usb_warnning_float);
        view_wainning_power_float = mFloatLayout_hospital_member.findViewById(R.id.view_wainning_power_float);
        ll_power_warnning_float = mFloatLayout_hospital_member.findViewById(R.id.ll_power_warnning_float);
        tv_station_name = mFloatLayout_hospital_member.findViewById(R.id.tv_station_name);
        // str_station_name was set by getIntentValue earlier in onCreate; when empty, the layout's
        // own text stays.
        if (str_station_name != null && str_station_name.length() > 0) {
            tv_station_name.setText(str_station_name);
        }
        fab_call_log_float = mFloatLayout_hospital_member.findViewById(R.id.fab_call_log_float);
        fab_call_log_float.setOnClickListener(this);
        fab_web_float = mFloatLayout_hospital_member.findViewById(R.id.fab_web_float);
        fab_web_float.setOnClickListener(this);
        try {
            if (!mFloatLayout_hospital_member.isShown()) {
                mWindowManager_hospital_member.addView(mFloatLayout_hospital_member, wmParams_hospital_member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initService() {
        // Only the connect timeout is raised to 15 s; read and write timeouts keep OkHttp's
        // defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        mAPIService = new Retrofit
                .Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build().create(APIService.class);
        sessionManager = SessionManager.getInstance(this);
        // The session values are read once here; sessionId goes with every request and userName is
        // passed to HMRTCActivity.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        userName = sessionManager.getUserDetails().get("username");
    }


    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        try {
            // The dialog cannot be dismissed by Back or an outside tap; Cancel just closes it and
            // the other button opens this package's overlay permission page.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("你的手機沒有授權企理獲得浮窗權限,請點擊設置打開權限!");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton("去設置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //监听USB 电量
    private void monitorUSBAndPower() {
        // Shows the current state once before registering, because the receiver reacts only to
        // later changes.
        showPowerStatus();
        showUsbContactStatus();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);// 充电状态
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);// 未充电状态
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED); // 断开USB
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);  // 连接USB
        registerReceiver(mBatteryReceiver, filter);
    }

    /**
     * The intent action only decides which check to rerun; both show methods read the live state
     * again rather than trusting the action.
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_POWER_DISCONNECTED://"android.intent.action.ACTION_POWER_DISCONNECTED"
                    showPowerStatus();
                    break;
                case Intent.ACTION_POWER_CONNECTED://"android.intent.action.ACTION_POWER_CONNECTED"
                    //充电状态
                    showPowerStatus();
                    break;
                //当前的手机是否插有USB
                case UsbManager.ACTION_USB_DEVICE_DETACHED://"android.hardware.usb.action.USB_DEVICE_DETACHED"
                    showUsbContactStatus();
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED://"android.hardware.usb.action.USB_DEVICE_ATTACHED"
                    showUsbContactStatus();
                    break;
            }
        }
    };


    private void showUsbContactStatus() {
        // CommonUtils.getDevice true means a USB device is attached: the warning is hidden and its
        // flicker cleared; otherwise it is shown and made to flicker.
        if (CommonUtils.getDevice(ctx)) {//判断是否插入USB ，true接入USB
            ll_usb_warnning_float.setVisibility(View.GONE);
            CommonUtils.clearAnimation(ll_usb_warnning_float);
        } else {
            ll_usb_warnning_float.setVisibility(View.VISIBLE);
            CommonUtils.flicker(ll_usb_warnning_float);
        }
    }




    private void showPowerStatus() {
        // While the device charges the power warning is hidden and its animation cleared;
        // otherwise it is shown flickering.
        if (CommonUtils.isBatteryCharging(ctx)) {//判断是否在充电中 true在充电
            ll_power_warnning_float.setVisibility(View.GONE);
            CommonUtils.clearAnimation(ll_power_warnning_float);
        } else {
            ll_power_warnning_float.setVisibility(View.VISIBLE);
            CommonUtils.flicker(ll_power_warnning_float);
        }
    }

    /**
     * The str_ values are loaded in initStringValue, except str_station_name, which getIntentValue
     * builds. mp is the ring player, created lazily by startVoice and released in onDestroy.
     */
    private String str_bad_net, str_ask_fail, str_calling, str_call_succeeded, str_close, str_cancel, str_call_succeeded_who, str_station_name;
    private MediaPlayer mp;

    private void initStringValue() {
        // gson is created here because bindUnbind uses this field instead of a new Gson.
        gson = new Gson();
        str_bad_net = ctx.getString(R.string.str_bad_net);
        str_ask_fail = ctx.getString(R.string.str_ask_fail);
        str_calling = ctx.getString(R.string.str_calling);
        str_call_succeeded = ctx.getString(R.string.str_call_succeeded);
        str_close = ctx.getString(R.string.str_close);
        str_cancel = ctx.getString(R.string.str_cancel);
    }

    //获取服务请求
    private void doneTimer() {
        // Polls every 10 seconds.
        int time = 10;
        doneTimerTask(time);
    }

    private void doneTimerTask(int time) {
        TimerTask task = new TimerTask() {
            public void run() {
                getMeetingAttend();
                getUnPayOrderFromCunstomer();
            }
        };
        // A daemon Timer runs the first poll after 1000 ms, then every time * 1000 ms; the task
        // only enqueues requests, whose callbacks come back on the main thread.
        refreshtimer = new Timer(true);
        refreshtimer.schedule(task, 1000, time * 1000); //延时1000ms
    }

    private Gson gson;

    //请求待支付订单
    public void getUnPayOrderFromCunstomer() {
        // Asks for this table's unpaid orders, then keeps CartlistActivity in step: it is opened
        // when orders exist, refreshed while open, and finished when there are none or a video
        // call is up.
        UnPayOrderCustomer.UnPayOrderCustomerRequest request = new UnPayOrderCustomer.UnPayOrderCustomerRequest();
        request.stores_id = store_id;
        request.userid = userId;
        if (tableBean == null) {
            return;
        }
        request.table_id = select_table_id;
        new Gson().toJson(request);
        Call<UnPayOrderCustomer.UnPayOrderCustomerResponse> responseCall = mAPIService.getUnPayOrderFromCunstomer(sessionId, request);
        responseCall.enqueue(new Callback<UnPayOrderCustomer.UnPayOrderCustomerResponse>() {
            @Override
            public void onResponse(Call<UnPayOrderCustomer.UnPayOrderCustomerResponse> call, Response<UnPayOrderCustomer.UnPayOrderCustomerResponse> response) {
                if (response != null) {
                    UnPayOrderCustomer.UnPayOrderCustomerResponse body = response.body();
                    if (body != null) {
                        // Status -5 sends the user to log in again; only status 1 is acted on and
                        // other statuses are ignored.
                        if (body.status == -5) {
                            CommonUtils.reLogin(CustomerServiceCallActivity.this);
                        } else if (body.status == 1) {
                            ArrayList<UnPayOrderCustomer.UnPayOrderId> unPayOrderIds = body.list;
                            //不为null，有班长在接电话,不可以跳转
                            if (AliRtcCommonField.videoCallActivity == null) {
                                //有待支付订单
                                if (unPayOrderIds != null && unPayOrderIds.size() > 0) {
                                    // intent_orderDetails being null means this activity has not
                                    // opened the cart list since the last time it was cleared. It
                                    // is opened only while the password dialog is closed, so a
                                    // supervisor entering the password is not interrupted.
                                    if (intent_orderDetails == null) {
                                        if (inputPWDDialog != null && !inputPWDDialog.isShowing()) {//班长没有开输入密码弹窗
                                            goCartListActivity(unPayOrderIds);
                                        }
                                    } else {//已经在置顶弹窗页面了
                                        // If the cart list is still open its fragment reloads the
                                        // details; if it was closed, it is opened again under the
                                        // same password-dialog rule.
                                        if (CommonFileds.cartlistActivity != null) {
                                            CommonFileds.cartlistActivity.currentCartlistFragment.doneCartDetails();//刷新数据
                                        } else {
                                            if (inputPWDDialog != null && !inputPWDDialog.isShowing()) {//班长没有开输入密码弹窗
                                                goCartListActivity(unPayOrderIds);
                                            }
                                        }

                                    }
                                } else {
                                    if (CommonFileds.cartlistActivity != null) {
                                        CommonFileds.cartlistActivity.finish();
                                    }
                                    // Clearing the marker lets the next unpaid order open the cart
                                    // list again.
                                    intent_orderDetails = null;
                                }
                            } else {
                                // During a video call the cart list is closed but
                                // intent_orderDetails is kept, so after the call the open screen
                                // is refreshed or reopened through the else branch above.
                                if (CommonFileds.cartlistActivity != null) {
                                    CommonFileds.cartlistActivity.finish();
                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UnPayOrderCustomer.UnPayOrderCustomerResponse> call, Throwable t) {
                MyToast.showToastInCenter(ctx, str_ask_fail + t.getMessage());
            }
        });
    }

    private void goCartListActivity(ArrayList<UnPayOrderCustomer.UnPayOrderId> unPayOrderIds) {
        // The intent is stored before starting so later polls know the cart list was opened; the
        // unpaid ids go in a Bundle as "tableFlags".
        intent_orderDetails = new Intent(ctx, CartlistActivity.class);
        intent_orderDetails.putExtra("table", tableBean);
        intent_orderDetails.putExtra("store_id", store_id);
        intent_orderDetails.putExtra("dform_id2", dform_id2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tableFlags", unPayOrderIds);
        intent_orderDetails.putExtras(bundle);
        ctx.startActivity(intent_orderDetails);
    }

    //请求群信息
    public void getMeetingAttend() {
        // Asks for today's open calls since current_time; the response rebuilds list and decides
        // whether the ring plays.
        MeetingAttend.Request request = new MeetingAttend.Request();
        request.store_id = store_id;
        request.date_from = current_time;
        new Gson().toJson(request);
        Call<MeetingAttend.Response> responseCall = mAPIService.getMeetingAttend(sessionId, request);
        responseCall.enqueue(new Callback<MeetingAttend.Response>() {
            @Override
            public void onResponse(Call<MeetingAttend.Response> call, Response<MeetingAttend.Response> response) {
                // The call list is emptied on every poll response before being rebuilt, and the
                // list view is told at once. A null body leaves it empty without touching the
                // panel's visibility.
                list.clear();
                adapter.notifyDataSetChanged();
                if (response != null) {
                    MeetingAttend.Response body = response.body();
                    if (body != null) {
                        // Error -9 sends the user to log in again; any other body goes to
                        // doneResponse.
                        if (body.error == -9) {
                            CommonUtils.reLogin(CustomerServiceCallActivity.this);
                        } else {
                            doneResponse(body);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingAttend.Response> call, Throwable t) {
                // A failed poll shows the error text and pauses the ring, while the list stays
                // empty from the step above.
                MyToast.showToastInCenter(ctx, str_ask_fail + t.getMessage());
                closeVoice();
            }
        });
    }

    /**
     * Users of the open calls, read by ElderAdapter in the call-list overlay; cleared on each poll
     * response and filled by doneList.
     */
    private ArrayList<MeetingGet.User> list = new ArrayList<>();

    /**
     * Rings and fills the list only when calls exist and no video call is up; otherwise it pauses
     * the ring and hides ll_call_part. self_info is read but not used.
     */
    private void doneResponse(MeetingAttend.Response body) {
        MeetingGet.User self_info = body.self_info;
        ArrayList<MeetingGet.Item> items = body.items;
        if (items != null && items.size() > 0) {
            //不为null，有班长在接电话,不可以跳转
            if (AliRtcCommonField.videoCallActivity == null) {
                startVoice();
                // The list is filled here on the main thread, where the list view reads it, and
                // handler message 1 then adds the overlay and refreshes the adapter in the same pass.
                new DoneThread(items).run();
            } else {
                closeVoice();
                ll_call_part.setVisibility(View.GONE);
            }
        } else {
            closeVoice();
            ll_call_part.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates and starts the player through CommonUtils.playCallSound; later calls
     * resume the same player that closeVoice paused.
     */
    private void startVoice() {
        if (mp == null) {
            mp = CommonUtils.playCallSound(ctx, ringRes);
        } else {
            mp.start();
        }
    }

    /**
     * Pauses rather than releasing, so startVoice can resume; release happens only in onDestroy.
     */
    private void closeVoice() {
        if (mp != null) {
            mp.pause();
        }
    }

    /**
     * Created on the main thread, so it is bound to the main looper; only what == 1 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // Adds the call-list overlay if it is not already showing, with the exception
                    // caught when overlay permission is missing.
                    if (!mFloatLayout.isShown()) {
                        mWindowManager.addView(mFloatLayout, wmParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When no user matched in doneList, ll_call_part keeps whatever visibility it had
                // before.
                if (list.size() > 0) {
                    ll_call_part.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A Runnable that is called directly rather than given to a Thread, so doneList and the
     * handler work both run in the caller's thread.
     */
    private class DoneThread implements Runnable {
        ArrayList<MeetingGet.Item> items;

        public DoneThread(ArrayList<MeetingGet.Item> items) {
            this.items = items;
        }

        @Override
        public void run() {
            doneList(items);
            Message message = new Message();
            message.what = 1;
            // dispatchMessage calls handleMessage at once on the current thread instead of
            // queueing the message, so the list is filled before the overlay and adapter update.
            handler.dispatchMessage(message);
        }
    }

    //list放所有的成员
    private void doneList(ArrayList<MeetingGet.Item> items) {
        // The caller id is item.userid, or sender_userid when that is null. Example: userid null,
        // sender_userid "7", users "3" and "7" add only user "7", stamped with the item's roomid
        // and enterdate.
        for (MeetingGet.Item item : items) {
            String userid = item.userid;
            if (userid == null) {
                userid = item.sender_userid;
            }
            for (MeetingGet.User user : item.users) {
                if (user.id_user.equals(userid)) {
                    user.roomid = item.roomid;
                    user.enterdate = item.enterdate;
                    list.add(user);
                }
            }
        }
    }

    /**
     * Joins the room named by channel and, on isSuccess with status 0, opens HMRTCActivity for it.
     * The ring is paused as soon as any response arrives.
     */
    public void meetingJoin(final String channel, final boolean isAutoListen, final String type) {
        MeetingGet.Request request = new MeetingGet.Request();
        request.channel = channel;
        Call<MeetingGet.Response> responseCall = mAPIService.meetingJoin(sessionId, request);
        responseCall.enqueue(new Callback<MeetingGet.Response>() {
            @Override
            public void onResponse(Call<MeetingGet.Response> call, Response<MeetingGet.Response> response) {
                closeVoice();
                if (response != null && response.body() != null) {
                    MeetingGet.Response body = response.body();
                    // Both isSuccess and status 0 are required; otherwise the server message is
                    // shown.
                    if (body.isSuccess && body.status == 0) {
                        iv_arrow_hos_member.performClick();//关闭小悬浮
                        //接听成功
                        Intent intent = new Intent(ctx, HMRTCActivity.class);
                        // Initiator is set only when isAutoListen is false, and closevideo only
                        // when type is "close".
                        if (!isAutoListen) {
                            intent.putExtra("Initiator", "Initiator");
                        }
                        if ("close".equals(type)) {
                            intent.putExtra("closevideo", "close");
                        }
                        intent.putExtra("from", "ElderlyServices");
                        intent.putExtra("roomid", channel);
                        intent.putExtra("project_id", store_id);
                        intent.putExtra("store_id", store_id);
                        intent.putExtra("viewUserName", userName);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ctx, body.message + "", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ctx, str_ask_fail + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MeetingGet.Response> call, Throwable t) {
                Toast.makeText(ctx, str_ask_fail + "", Toast.LENGTH_SHORT).show();
                closeVoice();
            }
        });
    }

    private Timer refreshtimer;

    @Override
    protected void onDestroy() {
        // Stops the page countdown, the poll timer and the ring player; the poll timer may already
        // be null after closeCurrent.
        if (cd != null) {
            cd.cancel();
        }
        if (refreshtimer != null) {
            refreshtimer.cancel();
            refreshtimer = null;
        }
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens the password dialog, so the screen cannot be left without it;
        // any other key returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                inputPWDDialog.showDialog(CommonFileds.currentPos, CommonFileds.currentChecker);//弹出手机班长信息弹窗
                return true;
        }
        return false;
    }

    /**
     * Stops the ring and polling first so no later poll re-adds an overlay or reopens the cart
     * list, then removes the three overlays and unbinds the table. The activity finishes only when
     * bindUnbind succeeds; with no network, overlays and polling stay stopped while the activity
     * remains.
     */
    private void closeCurrent() {
        closeVoice();
        if (refreshtimer != null) {
            refreshtimer.cancel();
            refreshtimer = null;
        }
        //销毁上方关闭按钮
        removeFloatDialog(mFloatLayout_close, mWindowManager_close);
        //时间销毁
        if (timeCount_close != null) {
            timeCount_close.cancel();
            timeCount_close = null;
        }
        removeFloatDialog(mFloatLayout_hospital_member, mWindowManager_hospital_member);
        removeFloatDialog(mFloatLayout, mWindowManager);
        bindUnbind(tableBean);
        if (CommonFileds.dineActivity != null) {
            if (CommonFileds.dineActivity.dineFragment != null) {
                CommonFileds.dineActivity.dineFragment.regetTables(tableBean);
            }
        }
        CommonFileds.customerServiceCallActivity = null;
    }

    //点击大展开按钮
    public void clickArrowBig() {
        // Public entry to expand the bottom panel through the same onClick branch as its button.
        iv_arrow_hos_member_right.performClick();//展开大悬浮
    }

    //点击小收起按钮
    public void clickArrowSmall() {
        // Public entry to collapse the bottom panel through the same onClick branch as its button.
        iv_arrow_hos_member.performClick();//关闭小悬浮
    }

    private void bindUnbind(TableBean tableBean) {
        // Without a network connection it only shows str_bad_net and returns, and nothing is sent.
        if (!CommonUtils.isNetworkConnected(ctx)) {//网络未连接
            MyToast.showToastInCenter(ctx, str_bad_net);
            return;
        }
        MemberappBind.Request request = new MemberappBind.Request();
        // The store id comes from CommonFileds.currentStore, not from the store_id intent extra
        // used by the other requests.
        request.store_id = CommonFileds.currentStore.stores_id;
        request.type = "unbind";
        request.table_id = tableBean.table_id;
        gson.toJson(request);
        Call<MemberappBind.Response> responseCall = mAPIService.memberappBindUnBind(sessionId, request);
        responseCall.enqueue(new Callback<MemberappBind.Response>() {
            @Override
            public void onResponse(Call<MemberappBind.Response> call, Response<MemberappBind.Response> response) {
                if (response != null) {
                    MemberappBind.Response body = response.body();
                    if (body != null) {
                        if (body.isSuccess) {
                            MyToast.showToastInCenter(ctx, body.message);
                            // Success is the only path in this class that finishes the activity; a
                            // failure just shows the server message.
                            finish();
                        } else {
                            MyToast.showToastInCenter(ctx, body.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberappBind.Response> call, Throwable t) {
                MyToast.showToastInCenter(ctx, str_ask_fail + t.getMessage());
            }
        });
    }

    private void removeFloatDialog(LinearLayout mfloatlayout, WindowManager mwindowmanager) {
        // isShown is false for a view not attached to a window, so this skips overlays never added
        // or already removed; removeView errors are caught and printed.
        if (mfloatlayout != null && mfloatlayout.isShown()) {
            try {
                mwindowmanager.removeView(mfloatlayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The two arrow pairs toggle each other: iv_arrow and iv_enlarge show or hide the user
        // list, and the two hos_member arrows show or hide the bottom panel.
        switch (v.getId()) {
            case R.id.fab_call_log_float://通话记录
                // The call log opens only when no video call is up and
                // CommonFileds.callLogActivity is null; otherwise a toast explains why.
                if (AliRtcCommonField.videoCallActivity == null) {//不为null，有班长在接电话
                    if (CommonFileds.callLogActivity == null) {//不为null，已经在通话记录页面了
                        Intent intent_call_log = new Intent(ctx, CallLogActivity.class);
                        intent_call_log.putExtra("table", tableBean);
                        intent_call_log.putExtra("store_id", store_id);
                        startActivity(intent_call_log);
                    } else {
                        MyToast.showToastInCenter(ctx, "你正處於通話記錄頁");
                    }
                } else {
                    MyToast.showToastInCenter(ctx, "視頻正在通話中,請通話結束后再點擊按鈕");
                }
                break;
            case R.id.fab_web_float://一键求助
                call();
                break;
            case R.id.iv_arrow:
                iv_enlarge.setVisibility(View.VISIBLE);
                iv_arrow.setVisibility(View.GONE);
                ll_lv.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_arrow_hos_member:
                iv_arrow_hos_member.setVisibility(View.GONE);
                iv_arrow_hos_member_right.setVisibility(View.VISIBLE);
                ll_hos_member.setVisibility(View.GONE);
                break;
            case R.id.iv_arrow_hos_member_right:
                iv_arrow_hos_member.setVisibility(View.VISIBLE);
                iv_arrow_hos_member_right.setVisibility(View.GONE);
                ll_hos_member.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_enlarge:
                iv_enlarge.setVisibility(View.GONE);
                iv_arrow.setVisibility(View.VISIBLE);
                ll_lv.setVisibility(View.GONE);
                break;
            case R.id.iv_close:
                // The close overlay needs the same password as the Back key before closeCurrent
                // can run.
                inputPWDDialog.showDialog(CommonFileds.currentPos, CommonFileds.currentChecker);//弹出手机班长信息弹窗
                break;
        }
    }

    public void meetingLeave(String channel, String type) {
        // Sends a leave for channel with the given type and shows the server message; the ring is
        // paused on any response or failure.
        MeetingLeave.Request request = new MeetingLeave.Request();
        request.channel = channel;
        request.type = type;
        Call<MeetingGet.Response> responseCall = mAPIService.meetingLeave(sessionId, request);
        responseCall.enqueue(new Callback<MeetingGet.Response>() {
            @Override
            public void onResponse(Call<MeetingGet.Response> call, Response<MeetingGet.Response> response) {
                closeVoice();
                if (response != null) {
                    MeetingGet.Response body = response.body();
                    if (body != null) {
                        MyToast.showToastInCenter(ctx, body.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingGet.Response> call, Throwable t) {
                MyToast.showToastInCenter(ctx, str_ask_fail + t.getMessage());
                closeVoice();
            }
        });
    }

    /**
     * Room id of the meeting created by meetingAddBigBtn; setChannelNull clears it.
     */
    private String channel;

    //创建会议
    public void meetingAddBigBtn() {
        // Creates a meeting for this store, category and table; on success it opens HMRTCActivity
        // as initiator with video closed and the "bigbtn" extra. With no network it only shows
        // str_bad_net.
        if (!CommonUtils.isNetworkConnected(ctx)) {//网络未连接
            MyToast.showToastInCenter(ctx, str_bad_net);
            return;
        }
        MeetingAdd.Request request = new MeetingAdd.Request();
        request.store_id = store_id;
        request.table_cate_id = select_cate_id;
        request.table_id = select_table_id;
        new Gson().toJson(request);
        Call<MeetingAdd.Response> responseCall = mAPIService.meetingAdd(sessionId, request);
        responseCall.enqueue(new Callback<MeetingAdd.Response>() {
            @Override
            public void onResponse(Call<MeetingAdd.Response> call, Response<MeetingAdd.Response> response) {
                if (response != null) {
                    MeetingAdd.Response body = response.body();
                    if (body != null) {
                        if (body.isSuccess) {//会议创建成功
                            MeetingAdd.MeetingAddItem item = body.item;
                            // The room id is stored before the video-call check, so it is kept
                            // even when HMRTCActivity is not opened.
                            channel = item.roomid;
                            //不为null，有班长在接电话,不可以跳转
                            if (AliRtcCommonField.videoCallActivity == null) {
                                Intent intent = new Intent(ctx, HMRTCActivity.class);
                                intent.putExtra("closevideo", "close");
                                intent.putExtra("from", "ElderlyServices");
                                intent.putExtra("roomid", channel);
                                intent.putExtra("project_id", store_id);
                                intent.putExtra("store_id", store_id);
                                intent.putExtra("viewUserName", userName);
                                intent.putExtra("Initiator", "Initiator");
                                intent.putExtra("bigbtn", "bigbtn");
                                startActivity(intent);
                            } else {
                                Toast.makeText(ctx, "设备正在通话中", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            MyToast.showToastInCenter(ctx, body.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingAdd.Response> call, Throwable t) {
                MyToast.showToastInCenter(ctx, str_ask_fail + t.getMessage());
            }
        });

    }

    //初始化拨打提示
    private TextView text, tv_cancel;
    private Chronometer timer;
    private LinearLayout ll_cancel;

    /**
     * Binds the prompt text, the cancel row and the Chronometer from the layout passed in;
     * ll_cancel clicks go to onClick.
     */
    private void initViewFloatTopDialog(LinearLayout mFloatLayout) {
        text = (TextView) mFloatLayout.findViewById(R.id.text);
        ll_cancel = (LinearLayout) mFloatLayout.findViewById(R.id.ll_cancel);
        tv_cancel = (TextView) mFloatLayout.findViewById(R.id.tv_cancel);
        ll_cancel.setOnClickListener(this);
        timer = (Chronometer) mFloatLayout.findViewById(R.id.timer);
    }

    private void setChannelNull() {
        // A null or empty channel is left as it is; any other value becomes null.
        if (channel != null && channel.length() > 0) {
            channel = null;
        }
    }
}
