package com.jalridor.pos.manage.fragment.manageFra;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.KitchenAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TcpServer;
import com.yuyh.library.BubblePopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Kitchen management page. It holds the print switches, the auto-print countdown, the lock state
 * and the local TCP server toggle, and receives printer callbacks while visible.
 */
public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

    private Handler handler;

    private EditText et_kitchen_order;
    private EditText et_order_sn;
    private EditText et_waitnum;
    private EditText et_sec;
    private ImageView iv_kitchen_order_close;
    private ImageView iv_order_sn_close;
    private ImageView iv_waitnum_close;
    private ImageView iv_progress;
    private CountDownTimer timer;

    private Switch switch_auto_print;
    private Switch switch_quick;
    private Switch switch_sec;
    private Switch switch_lock;
    private Switch switch_order_ring;
    private Switch switch_tcp_delay_print;
    private Switch switch_local_delay_print;
    private Switch switch_tcp_service;
    private Switch switch_multiple;
    private Switch switch_split_print;
    private Switch switch_is_open_debug;
    private LinearLayout ll_search_criteria;
    private LinearLayout ll_quick;
    private LinearLayout ll_savekitchen_fail;
    private LinearLayout ll_lock;
    private LinearLayout ll_auto_print;
    private LinearLayout ll_split_print;
    private LinearLayout ll_sec;
    private TextView tv_countDown;
    private TextView tv_sec_autoPrint;
    private TextView tv_title;
    private TextView tv_search;
    private TextView tv_reset;
    private TextView tv_setting;
    private TextView tv_prompt;
    private TextView tv_checklist;
    private TextView tv_restartapp;
    private TextView tv_printer_con_type;
    private TextView tv_export;
    private TextView tv_test_print;
    private TextView tv_savekitchen_fail_count;
    private TextView tv_window_waitcall;
    private TextView tv_set_waitcall;
    private ImageView iv_help;

    private RecyclerView recyclerView;
    private KitchenAdapter adapter;
    public ArrayList<KitchenBeanNew> kitchenBeans;

    private BubblePopupWindow leftTopWindow;

    public String str_kitchen_unlock_will;

    public String str_kitchen_lock_tip;

    private boolean autoPrint;

    private boolean isQuickType;//快速出单标示

    private boolean isOpenDebug;

    private PromptDialog promptDialog1;

    private Timer refreshtimer;
    private boolean tcpDelayPrint;
    private boolean localDelayPrint;
    private ManageActivity context;
    private SessionManager sessionManager;
    private String printerName;

    public WifiSetDialog wifiSetDialog;
    private ManageActivity manageActivity;
    private String printer_ip;
    private String pos_ip;
    private String kitchen_n_print;
    private int default_print_sec;
    private int kitchen_sec;
    private int currentCountDownSec;
    private MyPrinter myPrinter;

    public ArrayList<String> savefailKitchenBeansJson;

    private final String SAVEKITCHENFAILPATH = CommonFileds.saveKitchenFailPath;

    @Override
    public void onHiddenChanged(boolean hidden) {
        //follow店铺去掉打印和响铃
        if(MyApplication.getInstance().currentKitchenPos!=null){
            // Follow stores never show the timed checklist option. Unchecking here also runs the
            // switch_sec off-branch once its listener exists.
            if(MyApplication.getInstance().currentKitchenPos.is_follow==1){
                switch_sec.setChecked(false);
                ll_sec.setVisibility(View.GONE);
            }
        }
        if(hidden){
            // The flag holds "kitchen" only while this page is visible with a kitchen POS
            // selected. Every other path clears it.
            LocalPreference.getInstance(context).putString("flag_is_need_to_type",null);
            //隐藏时取消自动打印
            if(switch_auto_print.isChecked()){
                // Goes through the click path so the checked listener runs: the countdown stops
                // and kitchen_auto_print is stored as false whenever the page is hidden.
                switch_auto_print.performClick();
            }
            if (myPrinter != null) {
                // Printer status callbacks go to the activity while hidden and to this fragment
                // while shown.
                myPrinter.printStatusListener = (ManageActivity) getActivity();
            }
            CommonUtils.screen_orientation_landscape(manageActivity,true,1);
        }else{
            if(MyApplication.getInstance().currentKitchenPos!=null){
                String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
                // These run after the listeners are attached. Turning lock on stores kitchen_lock
                // as 1 and shows the bubble, and turning auto print on restarts the countdown and
                // stores true, but only if the state actually changes.
                switch_lock.setChecked(true);
                switch_order_ring.setChecked(true);
                switch_auto_print.setChecked(true);
                if(pos_name!=null&&pos_name.trim().length()>0){
                    tv_title.setText(pos_name);
                }
                // Set only after the switches above, so their listeners run before the flag marks
                // the page as active.
                LocalPreference.getInstance(context).putString("flag_is_need_to_type","kitchen");

            }else{
                LocalPreference.getInstance(context).putString("flag_is_need_to_type",null);
            }
            if (myPrinter != null) {
                myPrinter.printStatusListener = this;
            }
            tv_printer_con_type.setText(myPrinter.getPrinterConType());
            refreshKitchenListNew();
            CommonUtils.screen_orientation_landscape(manageActivity,false,1);
        }

        // The parent is notified last, after the printer listener and the orientation are
        // switched.
        super.onHiddenChanged(hidden);
    }

    public void removeMessages(){
        stopCountDown();
        // Only these codes are cleared. Messages 13, 30 and 40 are left pending.
        handler.removeMessages(11);
        handler.removeMessages(1);
        handler.removeMessages(12);
        handler.removeMessages(2);
        //清空全局标示
        LocalPreference.getInstance(context).putString("flag_is_need_to_type",null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kitchen, container, false);
        CommonFileds.kitchenFragment=this;
        // This requires currentKitchenPos to be set. Its fields are read here without a null
        // check.
        pos_ip = MyApplication.getInstance().currentKitchenPos.tcp_ipaddr;
        printer_ip = (String) sessionManager.getSettingsDetails().get("front_ip");
        //默认N张打印
        kitchen_n_print = (String) sessionManager.getSettingsDetails().get("kitchen_n_print");
        //初始化打印机
        myPrinter = MyPrinter.getInstance(context);
        initDao();
        // The bubble must exist before initView, because addSwitchListener may show it when the
        // lock is already on.
        initTipDialog();
        initView(view);
        initPrinter();
        askData(false);

        // manageActivity is only assigned here, after initView, so nothing in initView may use it.
        manageActivity = (ManageActivity) getActivity();
        wifiSetDialog = manageActivity.getWifiSetDialog(manageActivity);
        //开启刷新定时
        doneTimer();
        handler.sendEmptyMessageDelayed(30,1000);
        handler.sendEmptyMessageDelayed(40,5000);
        printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
        //删除失败数据恢复文件重新开始
        FileUtils.delFile(SAVEKITCHENFAILPATH + "save_fail_kitchen.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath + File.separator+printerName+"_save_fail_kitchen.txt");
        return view;
    }

    /**
     * 判断是否今天需要重启apk
     */
    private void compareDateRestartApp() {
        // The first run only stores today's date. After that, a restart is triggered once, on the
        // first check of each new day.
        String remember_date = LocalPreference.getInstance(context).getString("remember_date");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = format.format(new Date());
        if(remember_date!=null&&remember_date.length()>0) {
           //对比当前时间
            if(!remember_date.equals(nowDate)){
                // The new date is saved before the click, so the restart fires once per day, not
                // on every check.
                LocalPreference.getInstance(context).putString("remember_date",nowDate);
                tv_restartapp.performClick();
            }
        }else{
            LocalPreference.getInstance(context).putString("remember_date",nowDate);
        }
    }

    private void doneTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 13;
                handler.sendMessage(message);
            }
        };
        // Runs on a daemon thread: first run after 1 s, then every 60 s. Its work is posted as
        // message 13 so it runs on the handler's thread.
        refreshtimer = new Timer(true);
        refreshtimer.schedule(task, 1000, 60000);
    }

    private void initTipDialog() {
            leftTopWindow = new BubblePopupWindow(context);
            View view = LayoutInflater.from(context).inflate(R.layout.tip_popup_view, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The text is taken from the field at this moment, so str_kitchen_lock_tip must be set
            // before onCreateView.
            tvContent.setText(str_kitchen_lock_tip);
            leftTopWindow.setBubbleView(view);
    }


    private void initView(View view) {
        // Builds promptDialog1 before the lock switch listener can use it.
        initDialog();
        et_kitchen_order = (EditText) view.findViewById(R.id.et_kitchen_order);
        et_order_sn = (EditText) view.findViewById(R.id.et_order_sn);
        et_waitnum = (EditText) view.findViewById(R.id.et_waitnum);
        iv_order_sn_close = (ImageView) view.findViewById(R.id.iv_order_sn_close);
        iv_waitnum_close = (ImageView) view.findViewById(R.id.iv_waitnum_close);
        iv_kitchen_order_close = (ImageView) view.findViewById(R.id.iv_kitchen_order_close);
        ll_search_criteria = (LinearLayout) view.findViewById(R.id.ll_search_criteria);
        ll_quick = (LinearLayout) view.findViewById(R.id.ll_quick);
        ll_lock = (LinearLayout) view.findViewById(R.id.ll_lock);
        ll_savekitchen_fail = (LinearLayout) view.findViewById(R.id.ll_savekitchen_fail);
        ll_auto_print = (LinearLayout) view.findViewById(R.id.ll_auto_print);
        ll_sec = (LinearLayout) view.findViewById(R.id.ll_sec);
        et_sec = (EditText) view.findViewById(R.id.et_sec);
        tv_countDown = (TextView) view.findViewById(R.id.tv_countDown);
        tv_sec_autoPrint = (TextView) view.findViewById(R.id.tv_sec_autoPrint);
        switch_lock = (Switch) view.findViewById(R.id.switch_lock);
        switch_order_ring = (Switch) view.findViewById(R.id.switch_order_ring);
        switch_tcp_delay_print = (Switch) view.findViewById(R.id.switch_delay_print);
        switch_local_delay_print = (Switch) view.findViewById(R.id.switch_local_delay_print);
        switch_auto_print = (Switch) view.findViewById(R.id.switch_auto_print);
        switch_quick = (Switch) view.findViewById(R.id.switch_quick);
        switch_sec = (Switch) view.findViewById(R.id.switch_sec);
        switch_tcp_service = (Switch) view.findViewById(R.id.switch_tcp_service);
        switch_multiple = (Switch) view.findViewById(R.id.switch_multiple);
        //拆分打印
        switch_split_print = (Switch) view.findViewById(R.id.switch_split_print);
        ll_split_print = (LinearLayout) view.findViewById(R.id.ll_split_print);
        switch_is_open_debug = (Switch) view.findViewById(R.id.switch_is_open_debug);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_printer_con_type = (TextView) view.findViewById(R.id.tv_printer_con_type);
        tv_restartapp = (TextView) view.findViewById(R.id.tv_restartapp);
        iv_help = (ImageView) view.findViewById(R.id.iv_help);
        iv_progress = (ImageView) view.findViewById(R.id.iv_progress);
        tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
        tv_export = (TextView) view.findViewById(R.id.tv_export);
        tv_checklist = (TextView) view.findViewById(R.id.tv_checklist);
        tv_test_print = (TextView) view.findViewById(R.id.tv_test_print);
        tv_window_waitcall = (TextView) view.findViewById(R.id.tv_window_waitcall);
        tv_set_waitcall = (TextView) view.findViewById(R.id.tv_set_waitcall);
        tv_savekitchen_fail_count = (TextView)view.findViewById(R.id.tv_savekitchen_fail_count);


        //follow店铺去掉打印和响铃
        if(MyApplication.getInstance().currentKitchenPos!=null){
            if(MyApplication.getInstance().currentKitchenPos.is_follow==1){
                switch_sec.setChecked(false);
                ll_sec.setVisibility(View.GONE);
            }
        }
        //更新当前标题
        if(MyApplication.getInstance().currentKitchenPos!=null){
            String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
            if(pos_name!=null&&pos_name.trim().length()>0){
                tv_title.setText(pos_name);
            }
        }

        addSwitchListener();
        addClickListener(tv_printer_con_type);
        addClickListener(tv_setting);
        addClickListener(iv_help);
        addClickListener(tv_search);
        addClickListener(tv_reset);
        addClickListener(tv_restartapp);
        addClickListener(tv_window_waitcall);
        addClickListener(tv_set_waitcall);
        addClickListener(tv_export);
        addClickListener(tv_test_print);
        addClickListener(ll_savekitchen_fail);


        addTextChangedListener(et_waitnum, iv_waitnum_close);
        addTextChangedListener(et_order_sn, iv_order_sn_close);
        addTextChangedListener(et_kitchen_order, iv_kitchen_order_close);

        initXRefreshView(view);
        kitchenBeans = new ArrayList<>();
        adapter = new KitchenAdapter(context, this, kitchenBeans);
        Log.e("hash", "hashCode0: " + kitchenBeans.hashCode());
        recyclerView.setAdapter(adapter);
        refreshKitchenListNew();

        savefailKitchenBeansJson = new ArrayList<>();

    }

    private void addSwitchListener() {
        String secStr = (String) sessionManager.getSettingsDetails().get("kitchen_print_sec");
        // Defaults to 10 seconds. A non-numeric value makes parseInt throw NumberFormatException.
        if (secStr == null) {
            secStr = "10";
        }
        default_print_sec = Integer.parseInt(secStr);
        et_sec.setText("" + default_print_sec);

        String kitchenSecStr = (String) sessionManager.getSettingsDetails().get("kitchen_sec");
        if (kitchenSecStr == null) {
            kitchenSecStr = "0";
        }
        // Only the value 1 turns the checklist countdown on. Any other number leaves it off.
        kitchen_sec = Integer.parseInt(kitchenSecStr);

        if (kitchen_sec == 1) {
            tv_checklist.setVisibility(View.VISIBLE);
            switch_sec.setChecked(true);
        } else {
            tv_checklist.setVisibility(View.GONE);
            switch_sec.setChecked(false);
        }
        // Reset to -1 before the countdown handler starts.
        currentCountDownSec = -1;
        startAutoPrintCountDownHandler();

        switch_auto_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.e("onCheckedChanged", "isChecked : " + System.currentTimeMillis());
                    startAutoPrintCountDownHandler();
                    LocalPreference.getInstance(context).putBoolean("kitchen_auto_print",true);
                }else{
                    Log.e("onCheckedChanged", "elseChecked : " + System.currentTimeMillis());
                    reMoveAutoPrintCountDownHandler();
                    LocalPreference.getInstance(context).putBoolean("kitchen_auto_print",false);
                }
            }
        });

        tcpDelayPrint = LocalPreference.getInstance(context).getBoolean("tcp_delay_print",false);
        if(tcpDelayPrint){
            switch_tcp_delay_print.setChecked(true);
        }else{
            switch_tcp_delay_print.setChecked(false);
        }
        switch_tcp_delay_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tcpDelayPrint = isChecked;
                LocalPreference.getInstance(context).putBoolean("tcp_delay_print",tcpDelayPrint);
            }
        });
        localDelayPrint = LocalPreference.getInstance(context).getBoolean("local_delay_print",false);
        if(localDelayPrint){
            switch_local_delay_print.setChecked(true);
        }else{
            switch_local_delay_print.setChecked(false);
        }
        switch_local_delay_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                localDelayPrint = isChecked;
                LocalPreference.getInstance(context).putBoolean("local_delay_print",localDelayPrint);
            }
        });
        // Auto print defaults to on when no value is stored.
        autoPrint  = LocalPreference.getInstance(context).getBoolean("kitchen_auto_print",true);
        if(autoPrint){
            // setChecked only notifies listeners when the state really changes. Flipping off and
            // back on makes the listener run with true, so the countdown starts and the preference
            // is written even though the switch was already on.
            if(switch_auto_print.isChecked()){
                switch_auto_print.setChecked(false);
                switch_auto_print.setChecked(true);
            }
        }else{
            // Same trick the other way: on then off, so the listener ends with false and removes
            // the countdown. If the switch was already off, the start branch runs briefly before
            // the remove.
            switch_auto_print.setChecked(true);
            switch_auto_print.setChecked(false);
        }
        // Quick mode and debug always start off and are not persisted. They are set before their
        // listeners, so the fields keep their default false.
        switch_quick.setChecked(false);
        switch_quick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isQuickType = true;
                }else{
                    isQuickType = false;
                }
            }
        });
        switch_is_open_debug.setChecked(false);
        switch_is_open_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isOpenDebug = true;
                }else{
                    isOpenDebug = false;
                }
            }
        });
        switch_sec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Message 11 is cleared on every toggle, before the countdown is restarted or
                // stopped.
                handler.removeMessages(11);
                if (isChecked) {
                    sessionManager.putSessionInfoSettings("kitchen_sec","1");
                    tv_checklist.setVisibility(View.VISIBLE);
                    tv_countDown.setVisibility(View.VISIBLE);
                    getSec();
                } else {
                    sessionManager.putSessionInfoSettings("kitchen_sec","0");
                    tv_checklist.setVisibility(View.GONE);
                    tv_countDown.setVisibility(View.INVISIBLE);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        });
        // switch_sec was set before its listener was attached, so the listener did not run for the
        // initial state. This repeats its on-branch work.
        if(switch_sec.isChecked()){
            getSec();
        }
        // The multiple-print setting is persisted and restored, with off as the default.
        switch_multiple.setChecked(LocalPreference.getInstance(context).getBoolean("kitchen_multiple",false));
        switch_multiple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalPreference.getInstance(context).putBoolean("kitchen_multiple",isChecked);
            }
        });
        //直接用锁的状态
        if(MyApplication.getInstance().isKitchenLock(SessionManager.getInstance(context))){
            // Set before the listener is attached, so kitchen_lock is not rewritten and only the
            // bubble is shown.
            switch_lock.setChecked(true);
            leftTopWindow.show(ll_lock, 80, 0);
        }else{
            switch_lock.setChecked(false);
        }
        switch_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sessionManager.putSessionInfoSettings("kitchen_lock","1");
                    leftTopWindow.show(ll_lock, 80, 0);
                } else {
                    // Only locking writes kitchen_lock here. Unchecking just opens the confirm
                    // dialog and leaves the setting as it was.
                    promptDialog1.showDialog(0,
                            str_kitchen_unlock_will,
                            CommonFileds.DialogType.TYPE_CONFIRM);
                }
            }
        });

        //初始化tcp服务开关
        if (TcpServer.tcpServer.isServerStart()) {
            // Reflects the server state before the listener exists, so this does not start or stop
            // the server.
            switch_tcp_service.setChecked(true);
        } else {
            switch_tcp_service.setChecked(false);
        }
        switch_tcp_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //点了锁之后tcp不能点击
                if(switch_lock.isChecked()){
                    // Inside a listener, CompoundButton updates the state but does not notify
                    // again, so this revert does not re-enter this listener. While locked, the TCP
                    // server is neither started nor stopped.
                    switch_tcp_service.setChecked(!isChecked);
                    return;
                }
                if (isChecked) {
                    CommonFileds.manageActivity.startTcpServer();

                } else {
                    CommonFileds.manageActivity.stopTcpServer();
                }

            }
        });

        //拆分打印
        if(MyApplication.getInstance().currentKitchenPos.is_follow==1){
            switch_split_print.setChecked(false);
            ll_split_print.setVisibility(View.GONE);
        }else{
            switch_split_print.setChecked(LocalPreference.getInstance(context).getBoolean("kitchen_split_print",false));
        }
        switch_split_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(switch_lock.isChecked()){
                    // Same revert as the TCP switch. While locked, kitchen_split_print keeps its
                    // stored value.
                    switch_split_print.setChecked(!isChecked);
                    return;
                }
                LocalPreference.getInstance(context).putBoolean("kitchen_split_print",isChecked);
            }
        });

    }

}
