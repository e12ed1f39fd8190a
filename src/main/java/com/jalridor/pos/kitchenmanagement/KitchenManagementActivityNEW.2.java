package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.common.SpaceItemDecoration1;
import com.jalridor.pos.custom.dialog.HelpDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Kitchen order screen: splits orders into waiting and completed lists, runs the auto-print
 * countdown and a repeating printer ping countdown. It also handles a two-step back-key exit.
 */
public class KitchenManagementActivityNEW extends BaseActivity implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

    private int spacing;
    private Context ctx;

    private PromptDialog promptDialog_exit;

    private GridLayoutManager gridLayoutManager;
    private int columns;
    private SessionManager sessionManager;

    private RecyclerView rv_kitchen_uncomplete;
    private RecyclerView rv_kitchen_complete;

    public ArrayList<KitchenBeanNew> kitchenBeans;
    public ArrayList<KitchenBeanNew> kitchenBeans_uncomplete;
    public ArrayList<KitchenBeanNew> kitchenBeans_complete;

    private TextView tv_title;
    private TextView tv_test_print;
    private TextView tv_export;
    private TextView tv_setting;
    private TextView tv_restartapp;
    private ImageView iv_help;
    private ImageView iv_inline;
    private ImageView iv_complete;
    private LinearLayout ll_inline;
    private LinearLayout ll_complete;
    private ImageView iv_setting;
    private TextView tv_inline;
    private TextView tv_complete;
    private TextView tv_inline_count;
    private TextView tv_complete_count;
    private TextView tv_sec_autoPrint;
    private Switch switch_auto_print;

    public HelpDialog helpDialog;

    private KmKitchenAdapterNEW adapter_uncomplete_new;
    private KmKitchenAdapterNEW adapter_complete_new;
    public String str_inline;
    public String str_now;
    public String str_completed;
    public String str_wait_num;
    public String str_buyer_vip_name;
    public String str_pay_time;
    public String str_cashier;
    public String str_pos;
    public String str_print;
    public String str_printed;


    private String sessionId;
    private String userId;
    private String pos_ip;
    private String printer_ip;

    private String strReprint;
    private String str_modify;
    private String str_total_money;
    private PromptDialog promptDialog_printer;
    public String str_location;
    public String str_order_sn;
    public String str_kitchen_order;
    public String str_waiter;
    public String str_kitchen_time;
    public String str_service_tab;

    private String str_follow;
    private String str_kitchen_menu;
    private String str_remarks;
    private String str_scale;
    private String str_takeout;
    private String str_for_here;

    private String str_order_mark;
    private String str_name;
    private String str_phone;
    private String str_email;
    private String str_addr;
    private String str_pick_up_time;
    private String str_soon;
    private String str_current;
    private String str_taketosend;

    private String str_customer_name;
    private String str_customer_phone;

    private String str_kitchen_follow;

    private String str_network_connection;
    private String str_notimeout_printConnect_fail;
    private String str_timeout_printConnect_fail;

    private String str_print_time;

    private String str_order_kitchen;
    private String str_other_kitchen;
    private String str_kitchen_lock_tip;

    private String str_no_data;
    private String str_ask_fail;
    private String str_bad_net;

    private float[] fs;
    private String str_total;
    private String str_total_count;
    private String str_item;
    private String str_service_charge;
    private String str_rmb_flag;
    private String str_back_desc;
    private String str_back_pref;
    private CountDownTimer timer;
    private CountDownTimer timer_ping;

    private ManageActivity manageActivity;

    private int halfSpacing;

    private boolean isFirst;


    /**
     * Static, so it is shared by every instance of this screen. onResume sets it to false, and
     * mHandler resets it to false 2000 ms after exit() sets it.
     */
    private static Boolean isExit = true;
    /**
     * Clears isExit when the delayed message from exit() arrives. That closes the window in which
     * a second back press opens the exit dialog.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    private int tempTime;
    private int currentCountDownSec;
    private boolean isPorTrait;

    /**
     * The flag write runs only on the first resume; later resumes only reapply the orientation.
     */
    @Override
    public void onResume() {
        isExit = false;
        if (isFirst) {
            isFirst = false;
            if (MyApplication.getInstance().currentKitchenPos != null) {
                LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", "kitchen");
            } else {
                LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", null);
            }
        }
        super.onResume();
        // The orientation is applied again on every resume: 0 for portrait, 1 otherwise.
        if (isPorTrait) {
            CommonUtils.screen_orientation_landscape(this, false, 0);
        } else {
            CommonUtils.screen_orientation_landscape(this, false, 1);
        }
    }

    /**
     * Every key code returns true, so no key event reaches the default handling. Back is routed to
     * exit() instead of closing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        // Consumes the event whatever the key code.
        return true;
    }

    /**
     * First back press shows a toast and opens a 2000 ms window. A second press inside that window
     * shows the confirm dialog. The handler message ends the window.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(ctx, str_back_desc, Toast.LENGTH_SHORT).show();
            // After 2000 ms mHandler sets isExit back to false, so a later press starts over with
            // the toast.
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            promptDialog_exit.showDialog(str_back_pref, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    /**
     * Both countdowns are stopped here, so neither timer's callbacks run after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        // Drops the static reference held in CommonFileds.
        CommonFileds.kitchenManagementActivityNEW = null;
        stopCountDown();
        stopCountDownPing();
        super.onDestroy();
    }



    private void initView() {
        helpDialog = new HelpDialog(this, sessionManager);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_test_print = (TextView) this.findViewById(R.id.tv_test_print);
        tv_export = (TextView) this.findViewById(R.id.tv_export);
        tv_setting = (TextView) this.findViewById(R.id.tv_setting);
        tv_restartapp = (TextView) this.findViewById(R.id.tv_restartapp);
        iv_help = (ImageView) this.findViewById(R.id.iv_help);
        switch_auto_print = (Switch) this.findViewById(R.id.switch_auto_print);
        tv_sec_autoPrint = (TextView) this.findViewById(R.id.tv_sec_autoPrint);
        iv_inline = (ImageView) this.findViewById(R.id.iv_inline);
        iv_complete = (ImageView) this.findViewById(R.id.iv_complete);
        tv_inline = (TextView) this.findViewById(R.id.tv_inline);
        tv_complete = (TextView) this.findViewById(R.id.tv_complete);
        tv_inline_count = (TextView) this.findViewById(R.id.tv_inline_count);
        tv_complete_count = (TextView) this.findViewById(R.id.tv_complete_count);
        ll_inline = (LinearLayout) this.findViewById(R.id.ll_inline);
        ll_complete = (LinearLayout) this.findViewById(R.id.ll_complete);
        iv_setting = (ImageView) this.findViewById(R.id.iv_setting);


        tv_test_print.setOnClickListener(this);
        tv_export.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_restartapp.setOnClickListener(this);
        iv_help.setOnClickListener(this);
        ll_inline.setOnClickListener(this);
        ll_complete.setOnClickListener(this);
        iv_setting.setOnClickListener(this);

        addSwitchListener();

        if (MyApplication.getInstance().currentKitchenPos != null) {
            String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
            if (pos_name != null && pos_name.trim().length() > 0) {
                tv_title.setText(pos_name);
            }
        }
    }

    /**
     * Starts the per-second auto-print countdown as message 60, one second from now. The stored
     * seconds string must parse as an int, otherwise parseInt throws NumberFormatException.
     */
    private void startAutoPrintCountDownHandler() {
        String flag_task_print_sec = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getString("kitchen_post_print_sec");
        // Without a stored value the countdown starts at 30 seconds.
        if (flag_task_print_sec != null) {
            tempTime = Integer.parseInt(flag_task_print_sec);
        } else {
            tempTime = 30;
        }

        // oldTime keeps the configured length. currentCountDownSec of -1 means no countdown has
        // run yet, so the full length is used.
        oldTime = tempTime;
        // resume from the seconds left in the running countdown
        if (currentCountDownSec != -1 && currentCountDownSec != oldTime) {
            tempTime = currentCountDownSec;
        }

        // message.obj carries the seconds shown in tv_sec_autoPrint. countDownHandler is expected
        // to take it from there.
        Message message = Message.obtain();
        message.what = 60;
        message.obj = tempTime;
        tv_sec_autoPrint.setText(tempTime + "");
        countDownHandler.sendMessageDelayed(message, 1000L);
    }


    /**
     * Removes the pending auto-print tick (60) and the seconds-change message (70). Either one
     * left queued would keep the countdown running.
     */
    private void reMoveAutoPrintCountDownHandler() {
        countDownHandler.removeMessages(60);
        changeCountDownSecHandler.removeMessages(70);
    }

    Handler countDownHandler;
    Handler changeCountDownSecHandler;
    private Handler handler;
    int oldTime;

    /**
     * The initial delay is 0, so the first query runs at once, then once a minute. Each call
     * creates its own pool of 5 threads.
     */
    private void set180Printjobs() {
        Executors.newScheduledThreadPool(5).scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tcpSelect180PrintjobsRecord();
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    /**
     * Must run after the views are found. It starts the countdown, registers the listener and then
     * brings the switch in line with the stored preference.
     */
    private void addSwitchListener() {

        // -1 makes startAutoPrintCountDownHandler use the full configured length rather than a
        // leftover value.
        currentCountDownSec = -1;
        startAutoPrintCountDownHandler();

        // Checking the switch restarts the countdown and stores true. Unchecking removes its
        // messages and stores false.
        switch_auto_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Log.e("onCheckedChanged", "isChecked : " + System.currentTimeMillis());
                    startAutoPrintCountDownHandler();
                    LocalPreference.getInstance(KitchenManagementActivityNEW.this)
                            .putBoolean("kitchen_auto_print", true);
                } else {
                    Log.e("onCheckedChanged", "elseChecked : " + System.currentTimeMillis());
                    reMoveAutoPrintCountDownHandler();
                    LocalPreference.getInstance(KitchenManagementActivityNEW.this)
                            .putBoolean("kitchen_auto_print", false);
                }
            }
        });

        // toggle the switch so the listener applies the stored state
        Boolean kitchen_auto_print = LocalPreference.getInstance(this).getBoolean("kitchen_auto_print", true);
        // setChecked fires the listener only when the state changes. Unchecking then checking
        // forces it to run with true. If the switch is already unchecked, nothing fires, and the
        // countdown started above keeps running.
        if (kitchen_auto_print) {
            if (switch_auto_print.isChecked()) {
                switch_auto_print.setChecked(false);
                switch_auto_print.setChecked(true);
            }
        } else {
            // true then false makes the listener run twice. It ends by removing the countdown
            // messages and storing false. Without a stored value the default is true.
            switch_auto_print.setChecked(true);
            switch_auto_print.setChecked(false);
        }

    }


    /**
     * Portrait shows 2 columns in a grid with 60 dp spacing. Landscape shows 3 columns in a
     * vertical staggered grid.
     */
    private void initAdapter() {

        RecyclerView.LayoutManager layoutManager = null;
        RecyclerView.LayoutManager layoutManager1 = null;
        RecyclerView.LayoutManager layoutManager2 = null;
        if (isPorTrait) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            layoutManager1 = new GridLayoutManager(KitchenManagementActivityNEW.this, 2);
            layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            layoutManager1 = new GridLayoutManager(this, 3);
            layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        }

        adapter_uncomplete_new = new KmKitchenAdapterNEW(KitchenManagementActivityNEW.this, kitchenBeans_uncomplete);
        adapter_uncomplete_new.sessionManager = sessionManager;
        Log.e("hash", "hashCode0: " + kitchenBeans_uncomplete.hashCode());
        rv_kitchen_uncomplete = (RecyclerView) this.findViewById(R.id.rv_kitchen_uncomplete);
        if (isPorTrait) {
            rv_kitchen_uncomplete.setLayoutManager(layoutManager1);
            int spacing = CommonUtils.dip2px(this, 60);
            rv_kitchen_uncomplete.addItemDecoration(new SpaceItemDecoration1(spacing, 2));
        } else {
            rv_kitchen_uncomplete.setLayoutManager(layoutManager);
        }
        rv_kitchen_uncomplete.setAdapter(adapter_uncomplete_new);

        // The layout managers are created again because a LayoutManager can be attached to only
        // one RecyclerView.
        if (isPorTrait) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            layoutManager1 = new GridLayoutManager(KitchenManagementActivityNEW.this, 2);
            layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            layoutManager1 = new GridLayoutManager(this, 3);
            layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        }

        adapter_complete_new = new KmKitchenAdapterNEW(KitchenManagementActivityNEW.this, kitchenBeans_complete);
        adapter_complete_new.sessionManager = sessionManager;
        Log.e("hash", "hashCode0: " + kitchenBeans_complete.hashCode());
        rv_kitchen_complete = (RecyclerView) this.findViewById(R.id.rv_kitchen_complete);

        if (isPorTrait) {
            rv_kitchen_complete.setLayoutManager(layoutManager1);
            int spacing = CommonUtils.dip2px(this, 60);
            rv_kitchen_complete.addItemDecoration(new SpaceItemDecoration1(spacing, 2));
        } else {
            rv_kitchen_complete.setLayoutManager(layoutManager);
        }

        rv_kitchen_complete.setAdapter(adapter_complete_new);

    }

    /**
     * Labels get a full-width colon "：" or an ASCII ":" as shown. Later assignments overwrite
     * earlier ones, so str_wait_num ends without the colon.
     */
    private void initString() {
        str_inline = getResources().getString(R.string.str_inline);
        str_now = getResources().getString(R.string.str_now);
        str_completed = getResources().getString(R.string.str_completed);
        str_wait_num = getResources().getString(R.string.str_wait_num) + "：";
        str_buyer_vip_name = getResources().getString(R.string.str_member_name) + "：";
        str_pay_time = getResources().getString(R.string.str_pay_time);
        str_cashier = getResources().getString(R.string.str_cashier) + "：";
        str_pos = getResources().getString(R.string.str_pos) + "：";
        str_print = getResources().getString(R.string.str_print);
        str_printed = getResources().getString(R.string.str_printed);

        str_location = getResources().getString(R.string.str_location) + "：";
        str_order_sn = getResources().getString(R.string.str_order_sn);
        str_kitchen_order = getResources().getString(R.string.str_kitchen_order) + "：";
        str_waiter = getResources().getString(R.string.str_waiter) + "：";
        str_kitchen_time = getResources().getString(R.string.str_kitchen_time) + "：";
        str_service_tab = getResources().getString(R.string.str_service_tab) + "：";

        str_bad_net = getResources().getString(R.string.str_bad_net);
        str_no_data = getResources().getString(R.string.str_no_data);
        str_ask_fail = getResources().getString(R.string.str_ask_fail);
        str_wait_num = getResources().getString(R.string.str_wait_num);
        str_order_mark = getResources().getString(R.string.str_order_mark1) + ":";
        str_name = getResources().getString(R.string.str_name) + ":";
        str_phone = getResources().getString(R.string.str_phone) + ":";

        str_email = getResources().getString(R.string.str_email) + ":";
        str_addr = getResources().getString(R.string.str_addr) + ":";
        str_pick_up_time = getResources().getString(R.string.str_pick_up_time) + ":";
        str_soon = getResources().getString(R.string.str_soon);
        str_current = getResources().getString(R.string.str_current);
        str_taketosend = getResources().getString(R.string.str_taketosend);


        str_customer_name = getResources().getString(R.string.str_customer_name) + ":";
        str_customer_phone = getResources().getString(R.string.str_customer_phone) + ":";

        str_cashier = getResources().getString(R.string.str_cashier) + "：";
        str_pos = getResources().getString(R.string.str_pos) + "：";
        str_buyer_vip_name = getResources().getString(R.string.str_member_name) + "：";
        str_print_time = getResources().getString(R.string.str_print_time) + "：";
        str_pay_time = getResources().getString(R.string.str_pay_time);

        strReprint = getResources().getString(R.string.strReprint);
        str_modify = getResources().getString(R.string.str_modify);
        str_total_money = getResources().getString(R.string.str_total_money) + "：";


        str_order_kitchen = getResources().getString(R.string.str_order_kitchen);
        str_other_kitchen = getResources().getString(R.string.str_other_kitchen);
        str_kitchen_lock_tip = getResources().getString(R.string.str_kitchen_lock_tip);

        str_network_connection = getResources().getString(R.string.con_type) + "：";
        str_location = getResources().getString(R.string.str_location) + "：";
        str_waiter = getResources().getString(R.string.str_waiter) + "：";
        str_service_tab = getResources().getString(R.string.str_service_tab) + "：";
        str_kitchen_time = getResources().getString(R.string.str_kitchen_time) + "：";
        str_kitchen_order = getResources().getString(R.string.str_kitchen_order) + "：";

        str_follow = getResources().getString(R.string.str_follow);
        str_kitchen_menu = getResources().getString(R.string.str_kitchen_menu);
        str_remarks = getResources().getString(R.string.str_remarks);
        str_scale = getResources().getString(R.string.str_scale);
        str_takeout = getResources().getString(R.string.str_takeout);
        str_for_here = getResources().getString(R.string.str_for_here);

        str_timeout_printConnect_fail = getResources().getString(R.string.kitchen_timeout_printConnect_fail);
        str_notimeout_printConnect_fail = getResources().getString(R.string.kitchen_notimeout_printConnect_fail);

        str_kitchen_follow = getResources().getString(R.string.str_kitchen_follow);

        str_total = getResources().getString(R.string.str_total) + "：";
        str_total_count = getResources().getString(R.string.str_total_count);
        str_item = getResources().getString(R.string.str_item);

        str_service_charge = getResources().getString(R.string.str_service_charge);
        // Reads from manageActivity, which must be set before this runs or this line throws
        // NullPointerException.
        str_rmb_flag = manageActivity.str_rmb_flag;
        str_back_desc = getResources().getString(R.string.back_to_desk);
        str_back_pref = getResources().getString(R.string.back_to_pref);
    }

    /**
     * Order matters. sessionManager is set before initString(), and currentKitchenPos must be
     * non-null because tcp_ipaddr is read from it.
     */
    private void initValue() {
        fs = CommonFileds.KITCHEN_MANAGER_WEIGHT_LIST;
        sessionManager = SessionManager.getInstance(this);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        pos_ip = MyApplication.getInstance().currentKitchenPos.tcp_ipaddr;
        printer_ip = sessionManager.getSettingsDetails().get("front_ip");

        kitchenBeans = new ArrayList<KitchenBeanNew>();
        kitchenBeans_uncomplete = new ArrayList<KitchenBeanNew>();
        kitchenBeans_complete = new ArrayList<KitchenBeanNew>();

        columns = 3;

        initString();

        gridLayoutManager = new GridLayoutManager(this, columns);

        spacing = CommonUtils.dp2px(this, 16);
        // Integer division. For example, 16 dp at density 2 gives 32 px, and half of that is 16
        // px. An odd pixel count drops the remainder.
        halfSpacing = (spacing / 2);
    }

    /**
     * Clears the data lists and notifies both adapters so neither RecyclerView keeps positions
     * from the old lists. Both adapters must already exist.
     */
    public void clearAll() {
        kitchenBeans.clear();
        kitchenBeans_uncomplete.clear();
        kitchenBeans_complete.clear();
        al_storeorder_id.clear();
        al_storeorders.clear();
        alPrintedAll.clear();
        adapter_uncomplete_new.notifyDataSetChanged();
        adapter_complete_new.notifyDataSetChanged();

        removeMessages();

    }

    /**
     * Stops the main timer and the auto-print messages, then drops messages 11, 1 and 2. Clearing
     * the flag undoes the value written in onResume.
     */
    public void removeMessages() {
        stopCountDown();
        handler.removeMessages(11);
        handler.removeMessages(1);
        handler.removeMessages(2);
        LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", null);
    }

    /**
     * The length is always 10 seconds. It is saved to settings, and the countdown fires after
     * 10000 ms.
     */
    private void getSec() {
        int kitchen_print_sec = 10;
        sessionManager.putSessionInfoSettings("kitchen_print_sec", kitchen_print_sec + "");
        countDown(kitchen_print_sec * 1000);
    }

    /**
     * stopCountDown() runs first, so the null check always passes and only one timer exists at a
     * time. Note that it also removes the auto-print messages 60 and 70.
     */
    private void countDown(final int millisUntilFinished) {
        stopCountDown();
        if (timer == null) {
            timer = new CountDownTimer(millisUntilFinished, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    handler.sendEmptyMessage(11);
                }
            };
            timer.start();
        }
    }

    private void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        reMoveAutoPrintCountDownHandler();
    }

    /**
     * Repeating countdown. onFinish restarts it with CommonFileds.KitchenScheduledSec seconds, so
     * it runs until stopCountDownPing() is called.
     */
    public void countDownPing(final int millisUntilFinished) {
        stopCountDownPing();
        if (timer_ping == null) {
            timer_ping = new CountDownTimer(millisUntilFinished, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (CommonFileds.isPrintWifiStatusDialogShow) {
                        if (promptDialog_printer != null && promptDialog_printer.tv_title != null) {
                            // Whole seconds left, rounded down. For example, 1999 ms shows "1" and
                            // 999 ms shows "Ping ...".
                            long ms = millisUntilFinished / 1000;
                            if (ms == 0) {
                                promptDialog_printer.tv_title.setText("Ping ...");
                                return;
                            }
                            promptDialog_printer.tv_title.setText(ms + "");
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Any exception here is ignored, including one from a null dialog, so the
                    // restart below always runs.
                    try {
                        promptDialog_printer.tv_confirm.performClick();
                        if (promptDialog_printer.isShowing()) {
                            //需要再次语音提醒
                            MyApplication.getInstance().playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
                        }
                    } catch (Exception e) {

                    }
                    // The timer schedules itself again, so it continues after each round without a
                    // caller.
                    countDownPing(CommonFileds.KitchenScheduledSec * 1000);
                }
            };
            timer_ping.start();
        }
    }

    private void stopCountDownPing() {
        if (timer_ping != null) {
            timer_ping.cancel();
            timer_ping = null;
        }
    }

    /**
     * The countdown restarts even when the network is down. The request is sent only when
     * connected, tagged with the time it was made.
     */
    private void askTest() {
        getSec();
        if (CommonUtils.isNetworkConnected(this)) {
            askTime = System.currentTimeMillis();
            getQrKitchenListNew(askTime);
        }
    }

    private ArrayList<StoreOrderBean> al_storeorders;

    private ArrayList<String> al_storeorder_id;
    private ArrayList<KitchenBeanNew> alPrintedAll;

    private long askTime;
}
