/*
 * Shows and prints the kitchen jobs of the current kitchen POS. A ten second single-shot timer
 * posts FLAG_AUTO_ASK to the main-thread handler. autoAsk then restarts the timer and asks the
 * server for new jobs. Replies, and jobs that arrive over TCP, are stored through ORMLite as
 * KitchenBeanNew and KitchenGoodsNew rows for this POS. refreshKitchenListNew reloads those rows
 * and splits them by is_complete into the lists behind the uncomplete and complete grids. Printing
 * runs on a thread pool, and its success or failure comes back as handler messages that save the
 * printed state and report it to the server or TCP client.
 */
package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gprinter.command.EscCommand;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenRequest;
import com.jalridor.pos.manage.bean.KitchenResponseNew;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsDownloadRequest;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsPrintRequest;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchen;
import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchenId;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.print.PrinterNowInfo;
import com.szsicod.print.escpos.PrinterAPI;
import com.mellaDor.TcpServer;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as the printer listener for MyNewPrinter, which calls toPrint and callBackPrintStatus. It
 * is also the click listener for the two tab headers and the settings icon wired in initView.
 */
public class KitchenManagementActivity extends BaseActivity implements MyNewPrinter.PrintListener, View.OnClickListener {

    /**
     * These are the what codes for handler messages. The handler's switch acts on FLAG_AUTO_ASK,
     * FLAG_PRINT_FAILED and FLAG_PRINT_SUCCESS. FLAG_REFRESH is posted after every current poll
     * reply and removed again by removeMessages.
     */
    private final int FLAG_PRINT_SUCCESS = 2;
    private final int FLAG_PRINT_FAILED = 3;
    /**
     * Start time of the newest poll. Each request captures its own value, and a reply whose
     * captured time differs from this field belongs to a superseded poll and is dropped.
     */
    private long askTime = 0L;
    private final int LIMIT = 6;
    private final int FLAG_REFRESH = 1;
    private final int FLAG_AUTO_ASK = 11;
    private final int FLAG_TCP_REFRESH = 13;
    private final int FLAG_TCPDEVICE_REFRESH = 20;
    private ManageActivity manageActivity;
    public SessionManager sessionManager;
    private APIService mAPIService;
    private String sessionId;
    private String userId;
    /**
     * Holds every local job for this store and POS, sorted by create_date; refreshKitchenListNew
     * and getQrKitchenListNew clear and refill it in place.
     */
    public ArrayList<KitchenBeanNew> kitchenBeans;
    /**
     * Holds jobs whose is_complete is anything but "2". The uncomplete adapter keeps this exact
     * list instance, so it must be cleared and refilled, never replaced by a new list, or the grid
     * stops showing changes.
     */
    public ArrayList<KitchenBeanNew> kitchenBeans_uncomplete;
    /**
     * Holds jobs whose is_complete is "2", bound to the complete adapter in the same way as the
     * uncomplete list.
     */
    public ArrayList<KitchenBeanNew> kitchenBeans_complete;
    /**
     * Result of the last getLocalKitchBean query. That method returns this field, so a failed
     * query hands back the previous result, or null if no query has succeeded yet.
     */
    private ArrayList<KitchenBeanNew> localKitchenBeans;
    private DataBaseHelper dataBaseHelper;
    /**
     * Current kitchen POS id as text. It is written by getLocalKitchBean and read by the goods
     * delete helpers; the first refresh in onCreate sets it before any poll reply is processed.
     */
    private String order_printer_id;
    private int columns;
    private int spacing;
    private int halfSpacing;
    private GridLayoutManager gridLayoutManager;
    private Context ctx;
    /**
     * storeorder_id of the job whose last print failed. It is null after a success, or when the
     * failed job had already been printed once; see setPrintFailOrder.
     */
    private String printFailOrder;
    private String strReprint;
    /**
     * Display labels loaded in initString; most carry a trailing colon so the value can follow
     * directly on the ticket or card.
     */
    public String str_inline, str_now, str_completed, str_wait_num, str_location, str_order_sn, str_kitchen_order, str_waiter, str_kitchen_time, str_service_tab;
    public String str_cashier, str_pos, str_print, str_printed, str_buyer_vip_name, str_pay_time;
    private String str_ask_fail, str_bad_net, str_no_data, str_modify, str_order_mark, str_name, str_phone, str_email, str_addr, str_pick_up_time, str_soon, str_current, str_taketosend, str_customer_name, str_customer_phone;
    private String str_print_time, str_order_kitchen, str_other_kitchen, str_kitchen_lock_tip, str_network_connection, str_remarks, str_scale, str_takeout;
    private String str_back_pref, str_back_desc, str_kitchen_menu, str_for_here, str_kitchen_follow;
    /**
     * usbDialog and myNewPrinter serve printlocal through a PrinterAPI, while myPrinter receives
     * the EscCommand tickets built by printFastfood, printTakeout and printDine.
     */
    public ChooseUSBDialog usbDialog;
    public MyNewPrinter myNewPrinter;
    private MyPrinter myPrinter;
    private ImageView iv_inline, iv_complete, iv_setting;
    private LinearLayout ll_inline, ll_complete;
    private TextView tv_inline, tv_complete;
    private RecyclerView rv_kitchen_uncomplete, rv_kitchen_complete;
    private KmKitchenAdapter adapter_complete;
    private KmKitchenAdapter adapter_uncomplete;
    private KmKitchenAdapterNEW adapter_complete_new;
    private KmKitchenAdapterNEW adapter_uncomplete_new;
    /**
     * timer drives polling and fires once per start. timer_ping restarts itself every time it
     * finishes, so it keeps running until stopCountDownPing.
     */
    private CountDownTimer timer;
    private CountDownTimer timer_ping;
    /**
     * promptDialog asks before a card changes list, promptDialog_printer shows printer failures
     * and their countdown, and promptDialog_exit confirms leaving the screen.
     */
    private PromptDialog promptDialog, promptDialog_printer, promptDialog_exit;

    /**
     * Nine drawables, one per status (inline red, now orange, complete blue) and per state (top,
     * unselected, selected). They are built once in initGradientDrawable and are public so other
     * classes can read them.
     */
    public GradientDrawable gdInline_top, gdComplete_top, gdNow_top;
    public GradientDrawable gdInline_unsel, gdNow_unsel, gdComplete_unsel;
    public GradientDrawable gdInline_sel, gdNow_sel, gdComplete_sel;
    /**
     * Status value that the cancel handler of promptDialog writes back into
     * kitchenBeanNew_temp.is_complete, undoing a change the user declined.
     */
    public String temp_complete;
    /**
     * Job waiting for the answer of promptDialog; on confirm it is passed to changeListData again
     * without the dialog.
     */
    KitchenBeanNew kitchenBeanNew_temp;
    private PrinterAPI mPrinter;
    /**
     * Job handed to setPrintFailOrder when a FLAG_PRINT_FAILED message arrives; the message object
     * itself only selects the dialog.
     */
    public KitchenBeanNew printOrderBean;
    private String front_printpaper;

    private String kitchen_n_print;
    /**
     * When true, the takeout and dine tickets add extra blank lines between blocks; as a field it
     * starts false.
     */
    boolean needBlank;
    private float[] fs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitchen_manage);
        ctx = this;

        // The managing activity comes from a static shared field. onResume forces it into
        // landscape, and getQrKitchenListNew asks it to refresh its own data before each poll.
        manageActivity = CommonFileds.manageActivity;
        CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_write, 9);
        dataBaseHelper = DataBaseHelper.getInstance(this);
        // Publishing this instance in the static field lets other classes reach the kitchen
        // screen; onDestroy sets it back to null.
        CommonFileds.kitchenManagementActivity = this;
        // initService runs before initValue, and both read session_id and id_user, so these fields
        // hold the same values either way.
        initService();
        initValue();
        initView();
        initAdapter();
        // Order matters: initValue creates the lists, initAdapter binds them,
        // refreshKitchenListNew needs the adapters, and autoAsk needs myPrinter from initPrinter.
        refreshKitchenListNew();
        // Dialogs and printer objects can be created after the first refresh because
        // refreshKitchenListNew uses neither of them.
        initDialog();
        initPrinter();

        autoAsk();
    }

    /**
     * Builds the Retrofit client with a fifteen second connect timeout and Gson conversion. Every
     * request below also sends sessionId as its first argument.
     */
    private void initService() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        mAPIService = retrofit.create(APIService.class);
        sessionManager = SessionManager.getInstance(ctx);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    private void initDialog() {
        promptDialog = new PromptDialog(this, "");
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void restartApp() {
            }

            // Passing needDialog false makes changeListData skip its confirmation branch and carry
            // out the move it asked about.
            @Override
            public void confirm(int flag) {
                changeListData(kitchenBeanNew_temp, false);
            }

            @Override
            public void cancel() {
                // Puts temp_complete back into the job so the declined status stays out of memory;
                // nothing is written to the database here.
                kitchenBeanNew_temp.is_complete = temp_complete;
                promptDialog.dismiss();

            }
        });

        promptDialog_printer = new PromptDialog(this, "");
        promptDialog_printer.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void restartApp() {
                CommonUtils.restartApp(KitchenManagementActivity.this);
            }

            @Override
            public void confirm(int flag) {
                toPrint(false, null);
            }

            @Override
            public void cancel() {
                promptDialog_printer.dismiss();
            }
        });

        promptDialog_exit = new PromptDialog(this, "");
        promptDialog_exit.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void restartApp() {
            }

            @Override
            public void confirm(int flag) {
                // Clears the flag_is_need_to_type preference, which onResume may have set to
                // "kitchen", then closes the activity.
                LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", null);
                finish();
            }

            @Override
            public void cancel() {
                promptDialog_exit.dismiss();
            }
        });
    }

    /**
     * Double-press state for Back: false means the next press only warns, and true means the next
     * press opens the exit dialog. The field is static, so all instances share it.
     */
    private static Boolean isExit = true;
    /**
     * Only the first onResume writes flag_is_need_to_type, so later resumes keep whatever
     * removeMessages or the exit dialog stored.
     */
    private boolean isFirst = true;
    /**
     * Static main-thread handler whose only job is to reset isExit two seconds after the first
     * Back press; the message code is never checked.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    private boolean newkm = true;

    @Override
    public void onResume() {
        // Every resume rearms the two-step Back behaviour.
        isExit = false;
        if (isFirst) {
            isFirst = false;
            // Stores "kitchen" when a kitchen POS is selected, and null otherwise.
            if (MyApplication.getInstance().currentKitchenPos != null) {
                LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", "kitchen");
            } else {
                LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", null);
            }
        }
        // Orientation is set on the managing activity, not on this one.
        manageActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to exit; every other key is consumed as well, since the method returns true on
        // both paths.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return true;
    }

    /**
     * Example: the first Back sets isExit to true, shows str_back_desc and queues the reset. A
     * second Back within two seconds finds isExit true and opens promptDialog_exit. After two
     * seconds mHandler sets isExit to false and the cycle starts again.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(ctx, str_back_desc, Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            promptDialog_exit.showDialog(str_back_pref, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference and cancelling both timers stops the poll and ping timers
        // from calling back into a finished activity.
        CommonFileds.kitchenManagementActivity = null;
        stopCountDown();
        stopCountDownPing();
        super.onDestroy();
    }

    private void initView() {
        iv_inline = (ImageView) findViewById(R.id.iv_inline);
        iv_complete = (ImageView) findViewById(R.id.iv_complete);
        tv_inline = (TextView) findViewById(R.id.tv_inline);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        ll_inline = (LinearLayout) findViewById(R.id.ll_inline);
        ll_complete = (LinearLayout) findViewById(R.id.ll_complete);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);

        ll_inline.setOnClickListener(this);
        ll_complete.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
    }

    /**
     * Each adapter keeps the list instance created in initValue, which is why initValue must run
     * first. The local GridLayoutManager hides the field of the same name, so the field built in
     * initValue is not the one attached here.
     */
    private void initAdapter() {
        adapter_uncomplete = new KmKitchenAdapter(this, kitchenBeans_uncomplete);
        Log.e("hash", "hashCode0: " + kitchenBeans_uncomplete.hashCode());

        rv_kitchen_uncomplete = (RecyclerView) findViewById(R.id.rv_kitchen_uncomplete);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv_kitchen_uncomplete.setLayoutManager(gridLayoutManager);
        rv_kitchen_uncomplete.setAdapter(adapter_uncomplete);

        adapter_complete = new KmKitchenAdapter(this, kitchenBeans_complete);
        Log.e("hash", "hashCode0: " + kitchenBeans_complete.hashCode());

        rv_kitchen_complete = (RecyclerView) findViewById(R.id.rv_kitchen_complete);
        GridLayoutManager gridLayoutManager_complete = new GridLayoutManager(this, 3);
        rv_kitchen_complete.setLayoutManager(gridLayoutManager_complete);
        rv_kitchen_complete.setAdapter(adapter_complete);
    }


    /**
     * Loads ticket and dialog labels from resources. Customer detail labels end with an ASCII
     * colon; most other labels end with a full-width one.
     */
    private void initString() {
        str_inline = getString(R.string.str_inline);
        str_now = getString(R.string.str_now);
        str_completed = getString(R.string.str_completed);
        str_wait_num = getString(R.string.str_wait_num) + "：";
        str_buyer_vip_name = getString(R.string.str_member_name) + "：";
        str_pay_time = getString(R.string.str_pay_time);
        str_cashier = getString(R.string.str_cashier) + "：";
        str_pos = getString(R.string.str_pos) + "：";
        str_print = getString(R.string.str_print);
        str_printed = getString(R.string.str_printed);
        str_location = getString(R.string.str_location) + "：";
        str_order_sn = getString(R.string.str_order_sn);
        str_kitchen_order = getString(R.string.str_kitchen_order) + "：";
        str_waiter = getString(R.string.str_waiter) + "：";
        str_kitchen_time = getString(R.string.str_kitchen_time) + "：";
        str_service_tab = getString(R.string.str_service_tab) + "：";

        str_bad_net = getString(R.string.str_bad_net);
        str_no_data = getString(R.string.str_no_data);
        str_ask_fail = getString(R.string.str_ask_fail);
        str_wait_num = getString(R.string.str_wait_num);
        str_order_mark = getString(R.string.str_order_mark1) + ":";
        str_name = getString(R.string.str_name) + ":";
        str_phone = getString(R.string.str_phone) + ":";
        str_email = getString(R.string.str_email) + ":";
        str_addr = getString(R.string.str_addr) + ":";
        str_pick_up_time = getString(R.string.str_pick_up_time) + ":";
        str_soon = getString(R.string.str_soon);
        str_current = getString(R.string.str_current);
        str_taketosend = getString(R.string.str_taketosend);
        str_customer_name = getString(R.string.str_customer_name) + ":";
        str_customer_phone = getString(R.string.str_customer_phone) + ":";

        str_cashier = getString(R.string.str_cashier) + "：";
        str_pos = getString(R.string.str_pos) + "：";
        str_buyer_vip_name = getString(R.string.str_member_name) + "：";
        str_print_time = getString(R.string.str_print_time) + "：";
        str_pay_time = getString(R.string.str_pay_time);

        strReprint = getString(R.string.strReprint);

        str_order_kitchen = getString(R.string.str_order_kitchen);
        str_other_kitchen = getString(R.string.str_other_kitchen);

        str_kitchen_lock_tip = getString(R.string.str_kitchen_lock_tip);

        str_network_connection = getString(R.string.con_type) + "：";
        str_location = getString(R.string.str_location) + "：";
        str_waiter = getString(R.string.str_waiter) + "：";
        str_service_tab = getString(R.string.str_service_tab) + "：";
        str_kitchen_time = getString(R.string.str_kitchen_time) + "：";

        str_kitchen_order = getString(R.string.str_kitchen_order) + "：";
        str_kitchen_menu = getString(R.string.str_kitchen_menu);
        str_remarks = getString(R.string.str_remarks);
        str_scale = getString(R.string.str_scale);
        str_takeout = getString(R.string.str_takeout);
        str_for_here = getString(R.string.str_for_here);
        str_kitchen_follow = getString(R.string.str_kitchen_follow);

        // str_back_desc is the toast after the first Back press, and str_back_pref is the text of
        // the exit dialog.
        str_back_desc = getString(R.string.back_to_desk);
        str_back_pref = getString(R.string.back_to_pref);

    }

    /**
     * Converts a 2 dp stroke and a 10 dp radius into pixels for the current screen. cornersTop
     * gives the radius to its first two entries and zero to the last two; createRectangleDrawable
     * decides which corners those entries are.
     */
    private void initGradientDrawable() {
        int strokeWidth = CommonUtils.dp2px(this, 2.0F);
        int corner = CommonUtils.dp2px(this, 10.0F);

        float[] cornersTop = {corner, corner, 0, 0};
        float[] corners = {corner, corner, corner, corner};

        //top
        gdInline_top = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#FF0000"), Color.parseColor("#FFFFFF"), strokeWidth, false, cornersTop);
        gdNow_top = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#FFA718"), Color.parseColor("#FFFFFF"), strokeWidth, false, cornersTop);
        gdComplete_top = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#4A90E2"), Color.parseColor("#FFFFFF"), strokeWidth, false, cornersTop);
        //unsel
        gdInline_unsel = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#ffffff"), Color.parseColor("#aaFF0000"), strokeWidth, true, corners);
        gdNow_unsel = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#ffffff"), Color.parseColor("#aaFFA718"), strokeWidth, true, corners);
        gdComplete_unsel = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#ffffff"), Color.parseColor("#aa4A90E2"), strokeWidth, true, corners);
        //sel
        gdInline_sel = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#FF0000"), Color.parseColor("#FF0000"), strokeWidth, false, corners);
        gdNow_sel = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#FFA718"), Color.parseColor("#FFA718"), strokeWidth, false, corners);
        gdComplete_sel = CommonUtils.createRectangleDrawable(ctx, Color.parseColor("#4A90E2"), Color.parseColor("#4A90E2"), strokeWidth, false, corners);
    }

    private void initValue() {
        fs = CommonFileds.KITCHEN_MANAGER_WEIGHT_LIST;

        sessionManager = SessionManager.getInstance(ctx);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        // Number of copies per ticket, kept as text. Each print method parses it and prints one
        // copy when it is missing or not a number.
        kitchen_n_print = sessionManager.getSettingsDetails().get("kitchen_n_print");

        kitchenBeans = new ArrayList<>();
        kitchenBeans_uncomplete = new ArrayList<>();
        kitchenBeans_complete = new ArrayList<>();
        columns = 3;
        initString();
        initGradientDrawable();

        gridLayoutManager = new GridLayoutManager(this, columns);

        spacing = CommonUtils.dp2px(this, 16.0F);
        halfSpacing = spacing / 2;
    }

    public void clearAll() {
        kitchenBeans.clear();
        kitchenBeans_uncomplete.clear();
        kitchenBeans_complete.clear();
        al_storeorder_id.clear();
        al_storeorders.clear();
        alPrintedAll.clear();
        // Both grids are told to redraw so they show the now empty lists.
        adapter_uncomplete.notifyDataSetChanged();
        adapter_complete.notifyDataSetChanged();
        // Also stops polling, which resumes only when autoAsk is called again.
        removeMessages();
    }

    /**
     * Stops the poll timer, drops queued poll, refresh and success messages, and clears
     * flag_is_need_to_type. The ping timer and any queued FLAG_PRINT_FAILED message are left
     * alone.
     */
    public void removeMessages() {
        stopCountDown();
        handler.removeMessages(FLAG_AUTO_ASK);
        handler.removeMessages(FLAG_REFRESH);
        handler.removeMessages(FLAG_PRINT_SUCCESS);
        LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", null);
    }

    /**
     * The interval is fixed at ten seconds: the value is saved under kitchen_print_sec, and the
     * same number drives the countdown.
     */
    private void getSec() {
        sessionManager.putSessionInfoSettings("kitchen_print_sec", 10 + "");
        countDown(10 * 1000);
    }

    /**
     * Single-shot timer. The 1 s tick does nothing and onFinish posts FLAG_AUTO_ASK once.
     * Repetition comes only from autoAsk calling getSec again, so cancelling this timer ends
     * polling until autoAsk is called again.
     */
    private void countDown(int millisUntilFinished) {
        // stopCountDown leaves timer null, so the null check always passes and a new timer
        // replaces any running one instead of a second one starting beside it.
        stopCountDown();
        if (timer == null) {
            timer = new CountDownTimer(millisUntilFinished, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    handler.sendEmptyMessage(FLAG_AUTO_ASK);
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
    }

    /**
     * While the WiFi status dialog is flagged as shown, each tick writes the whole seconds left
     * into the printer dialog title. Example: 4600 ms left shows "4", and under 1000 ms shows
     * "Ping ...". onFinish starts a new countdown of KitchenScheduledSec seconds, so the cycle
     * repeats until stopCountDownPing.
     */
    public void countDownPing(int millisUntilFinished) {
        stopCountDownPing();
        if (timer_ping == null) {
            timer_ping = new CountDownTimer(millisUntilFinished, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (CommonFileds.isPrintWifiStatusDialogShow && promptDialog != null) {
                        long millisLeft = millisUntilFinished / 1000;
                        if (millisLeft == 0) {
                            promptDialog_printer.tv_title.setText("Ping ...");
                        } else {
                            promptDialog_printer.tv_title.setText(millisLeft + "");
                        }
                    }
                }

                @Override
                public void onFinish() {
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

    private void autoAsk() {

        // getSec restarts the 10 s timer before the network check, so polling keeps its rhythm
        // while offline. The loop is: timer ends, FLAG_AUTO_ASK reaches handler, autoAsk runs,
        // getSec starts a new timer.
        getSec();
        // Only the request depends on connectivity. When the device is offline, the timer from
        // getSec still fires, so the next attempt comes ten seconds later.
        if (CommonUtils.isNetworkConnected(this)) {
            // askTime is set and passed in one step, so the callback can compare its own value
            // with the newest poll.
            getQrKitchenListNew(askTime = System.currentTimeMillis());
        }
    }

    /**
     * Before sending, this reloads kitchenBeans from the database and attaches the printed jobs
     * not yet reported, so the server learns of local prints with every poll.
     */
    private void getQrKitchenListNew(final long time) {
        if (manageActivity != null) {
            manageActivity.getNeedfulInfo();
        }
        final KitchenRequest kitchenRequest = new KitchenRequest();
        int stores_id = CommonFileds.currentStore.stores_id;
        // currentKitchenPos is read without a null check, so polling requires a selected kitchen
        // POS.
        final int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        kitchenRequest.stores_id = stores_id;
        kitchenRequest.userid = userId;
        kitchenRequest.print_pos_id = pos_id;
        // Printer details from PrinterNowInfo for myPrinter are sent as a JSON string, and left
        // out when no details are available.
        PrinterNowInfo.InfoObj infoObj = PrinterNowInfo.getInstance(MyApplication.getContext()).getInfo(myPrinter);
        if (infoObj != null) {
            kitchenRequest.printer_type = gson.toJson(infoObj);
        }
        gson.toJson(kitchenRequest);
        // Reloads from the database and sorts by create_date ascending, the same order
        // refreshKitchenListNew uses.
        kitchenBeans.clear();
        ArrayList<KitchenBeanNew> localkitchenBeans = getLocalKitchBean(stores_id, null, null);
        if (localkitchenBeans != null && localkitchenBeans.size() > 0) {
            kitchenBeans.addAll(localkitchenBeans);
        }
        Comparator comparator = new OrderDateComparator();
        Collections.sort(kitchenBeans, comparator);
        // Picks rows for this POS with is_printed "1" and isPrintedToApi 0; the query also
        // replaces alPrintedKitchenBeans. An empty result leaves printer_pos_json unset.
        ArrayList<PrintedKitchen> alPrintedKitchen = searchKitchenBeans_isPrintedToApi("" + MyApplication.getInstance().currentKitchenPos.pos_id, 0);
        if (alPrintedKitchen.size() > 0) {
            kitchenRequest.printer_pos_json = (alPrintedKitchen);
        }
        gson.toJson(kitchenRequest);
        // The call runs asynchronously. On Android, Retrofit delivers the callback on the main
        // thread, so the lists and adapters can be changed there.
        mAPIService.getQrKitchenOrderlistNew(sessionId, kitchenRequest).enqueue(new Callback<KitchenResponseNew>() {
            @Override
            public void onResponse(Call<KitchenResponseNew> call, Response<KitchenResponseNew> response) {
                // ignore answers to an outdated request
                if (time != askTime) {
                    return;
                }
                // Posted for every current reply, successful or not, before the body is examined.
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
                // A failed HTTP status or an empty body does nothing beyond the FLAG_REFRESH
                // message.
                if (response.isSuccessful() && response.body() != null) {
                    KitchenResponseNew krn = response.body();
                    if (krn.msg != null) {
                        krn.msg.trim().length();
                    }
                    // Status -5 sends the user to log in again, and -1 only redraws the uncomplete
                    // grid. Any other status treats list as new jobs.
                    if (krn.status == -5) {
                        CommonUtils.reLogin(KitchenManagementActivity.this);
                    } else if (krn.status == -1) {
                        adapter_uncomplete.notifyDataSetChanged();
                    } else {
                        if (krn.list != null) {
                            // Each received job is forced to an uncompleted eat-in job fetched
                            // over the network before it is stored. This decides both the grid it
                            // lands in and the ticket layout printNow picks for it.
                            for (KitchenBeanNew item : krn.list) {
                                item.is_complete = "0";
                                item.diningType = "eatin";
                                item.printer_con_type = "net";
                                addQrKitchenBeanToDB(item, item.printer_con_type);
                            }
                            // New jobs ring once, and their ids are reported as downloaded;
                            // addQrKitchenBeanToDB gathered them in al_got_kitchenId. The report
                            // must come before refreshKitchenListNew, which clears that list.
                            if (krn.list.size() > 0) {
                                playRing(true);
                                setQrKitchenGotRecordWithJson(al_got_kitchenId);
                            }
                        }
                    }
                    try {
                        // Rebuilds both grids from the database; an exception here is caught so it
                        // cannot escape the network callback.
                        refreshKitchenListNew();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<KitchenResponseNew> call, Throwable t) {
                // A superseded failure is ignored too; a current one still posts FLAG_REFRESH.
                if (time != askTime) {
                    return;
                }
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }

    /**
     * Reports the kitchen ids and table flags just received, so the server can mark them
     * downloaded for this print POS. Only status -5 is acted on; failures are ignored and the ids
     * are not sent again.
     */
    private void setQrKitchenGotRecordWithJson(ArrayList<PrintedKitchenId> al_printed_kitchenId) {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        SetTablesPrintjobsDownloadRequest request = new SetTablesPrintjobsDownloadRequest();
        request.print_pos_id = pos_id + "";
        request.stores_id = stores_id + "";
        request.userid = userId;
        request.kitchen_id_arr = al_printed_kitchenId;
        gson.toJson(request);
        // Reply handling is limited to the re-login case; success needs no follow-up.
        mAPIService.tangshiSetTablesPrintjobsDownload(sessionId, request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    BaseResponse response1 = response.body();
                    if (response1.status == -5) {
                        MyToast.showToastInCenter(KitchenManagementActivity.this, response1.msg);
                        CommonUtils.reLogin(KitchenManagementActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    private void refreshKitchenListNew() {
        // Clears the per-poll tracking lists first, so ids gathered by earlier polls are not
        // reused.
        al_storeorder_id.clear();
        al_storeorders.clear();
        al_got_kitchenId.clear();
        al_printed_kitchen.clear();
        alPrintedKitchenBeans.clear();
        int stores_id = CommonFileds.currentStore.stores_id;
        kitchenBeans.clear();
        kitchenBeans_uncomplete.clear();
        kitchenBeans_complete.clear();
        ArrayList<KitchenBeanNew> localkitchenBeans = getLocalKitchBean(stores_id, null, null);
        // An item whose is_complete is null throws inside the try and joins neither status list,
        // though it is still added to kitchenBeans below.
        for (KitchenBeanNew item : localkitchenBeans) {
            try {
                if (!item.is_complete.equals("2")) {
                    kitchenBeans_uncomplete.add(item);
                } else {
                    kitchenBeans_complete.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (localkitchenBeans != null && localkitchenBeans.size() > 0) {
            kitchenBeans.addAll(localkitchenBeans);

        }
        // create_date is a "yyyy-MM-dd HH:mm:ss" string, so comparing it as text orders jobs
        // oldest first.
        Comparator comparator = new OrderDateComparator();
        try {
            Collections.sort(kitchenBeans, comparator);
            Collections.sort(kitchenBeans_uncomplete, comparator);
            Collections.sort(kitchenBeans_complete, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Full redraws are needed because both lists were rebuilt from scratch.
        adapter_uncomplete.notifyDataSetChanged();
        adapter_complete.notifyDataSetChanged();
    }

    /**
     * Accepts a job received over TCP. It is rejected with a "not in this kitchen" reply when
     * CommonUtils finds none of it for this kitchen. It is dropped when addKitchenBeanToDB reports
     * its parent_order_sn as already stored for this POS. Otherwise it rings and rebuilds the
     * grids, posted to the UI thread so callers on other threads are supported.
     */
    public void addTcpKitchenToList(Context ctx, final KitchenBeanNew tcpKitchenBeans, String diningType, String uniqueId, String finalWait_num) {
        if (tcpKitchenBeans != null) {
            tcpKitchenBeans.is_complete = "0";
            tcpKitchenBeans.printer_con_type = "tcp";
            boolean hasThis = CommonUtils.hasKitchenBeanInThisKitchen(ctx, tcpKitchenBeans, diningType);
            if (!hasThis) {
                TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                return;
            }
            // addKitchenBeanToDB sends the delivery or "already here" reply to the client itself,
            // and returns true only for a known parent_order_sn.
            boolean has = addKitchenBeanToDB(tcpKitchenBeans, tcpKitchenBeans.printer_con_type, diningType, uniqueId, finalWait_num);
            if (has) {
                return;
            }
            int stores_id = CommonFileds.currentStore.stores_id;
            playRing(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshKitchenListNew();
                }
            });
        }
    }

    /**
     * Rings only when its argument is true, using the new-wait-print-order ring type.
     */
    private void playRing(boolean hasToReceive_complete_SRIMP_Order) {
        if (hasToReceive_complete_SRIMP_Order)
            MyApplication.getInstance().playRing(KitchenManagementActivity.this, false + "", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, "");
    }

    /**
     * Moves a job between the two grids according to is_complete and saves it. "2" means
     * completed, while "0" and "1" both mean uncompleted and only change the dialog text. When
     * needDialog is true and the job sits in the list it would leave, the method keeps the job in
     * kitchenBeanNew_temp, shows promptDialog and returns; confirm calls back with needDialog
     * false.
     */
    public void changeListData(KitchenBeanNew kitchenBeanNew, boolean needDialog) {
        String kitchen_id = kitchenBeanNew.kitchen_id;
        // The dialog text falls back to parent_order_sn for jobs without a kitchen id, the same
        // fallback printDine uses.
        if (kitchen_id == null) {
            kitchen_id = kitchenBeanNew.parent_order_sn;
        }
        if (kitchenBeanNew.is_complete.equals("2")) {
            // Only a job still in the uncomplete list triggers the dialog; otherwise the change is
            // applied directly.
            if (needDialog && kitchenBeans_uncomplete.contains(kitchenBeanNew)) {
                kitchenBeanNew_temp = kitchenBeanNew;
                promptDialog.showDialog(kitchen_id + " " + getString(R.string.str_set, str_completed), CommonFileds.DialogType.TYPE_CONFIRM);
                return;
            }
            // The index is taken before removal, so notifyItemRemoved points at the row that
            // vanished. Example: a job at index 3 of the uncomplete list is removed, row 3 is
            // animated out, and the job is inserted at the top of the complete list.
            if (kitchenBeans_uncomplete.contains(kitchenBeanNew)) {
                int index = kitchenBeans_uncomplete.indexOf(kitchenBeanNew);
                kitchenBeans_uncomplete.remove(kitchenBeanNew);
                adapter_uncomplete.notifyItemRemoved(index);
            }
            // The contains checks rely on KitchenBeanNew.equals and keep a job from appearing
            // twice in one list.
            if (!kitchenBeans_complete.contains(kitchenBeanNew)) {
                kitchenBeans_complete.add(0, kitchenBeanNew);
                adapter_complete.notifyDataSetChanged();
            }
            // Saves the new status. The lists are not re-sorted, so the moved job stays on top
            // until the next refresh.
            updateKitchenBean(kitchenBeanNew);
        } else {
            if (needDialog && kitchenBeans_complete.contains(kitchenBeanNew)) {
                kitchenBeanNew_temp = kitchenBeanNew;
                if (kitchenBeanNew.is_complete.equals("0")) {
                    promptDialog.showDialog(kitchen_id + " " + getString(R.string.str_set, str_inline), CommonFileds.DialogType.TYPE_CONFIRM);
                } else if (kitchenBeanNew.is_complete.equals("1")) {
                    promptDialog.showDialog(kitchen_id + " " + getString(R.string.str_set, str_now), CommonFileds.DialogType.TYPE_CONFIRM);
                }
                return;
            }
            if (!kitchenBeans_uncomplete.contains(kitchenBeanNew)) {
                kitchenBeans_uncomplete.add(0, kitchenBeanNew);
                adapter_uncomplete.notifyDataSetChanged();
            }
            if (kitchenBeans_complete.contains(kitchenBeanNew)) {
                int index = kitchenBeans_complete.indexOf(kitchenBeanNew);
                kitchenBeans_complete.remove(kitchenBeanNew);
                adapter_complete.notifyItemRemoved(index);
            }
            updateKitchenBean(kitchenBeanNew);
        }
    }


    ///刷新按钮显示状态
    @Override
    public void onClick(View v) {
        // Switches the visible grid and recolours the tab headers; the settings icon has no action
        // here.
        switch (v.getId()) {
            case R.id.ll_inline:
                iv_inline.setImageResource(R.drawable.inline);
                iv_complete.setImageResource(R.drawable.complete_gray);
                tv_inline.setTextColor(Color.parseColor("#000000"));
                tv_complete.setTextColor(Color.parseColor("#c4c4c4"));
                rv_kitchen_uncomplete.setVisibility(View.VISIBLE);
                rv_kitchen_complete.setVisibility(View.GONE);
                break;
            case R.id.ll_complete:
                iv_complete.setImageResource(R.drawable.complete);
                iv_inline.setImageResource(R.drawable.inline_gray);
                tv_inline.setTextColor(Color.parseColor("#c4c4c4"));
                tv_complete.setTextColor(Color.parseColor("#000000"));
                rv_kitchen_complete.setVisibility(View.VISIBLE);
                rv_kitchen_uncomplete.setVisibility(View.GONE);

                break;
            case R.id.iv_setting:
                break;

        }
    }

    /**
     * Sets every TextView to 24 sp, with white text for the header ids in ids and black for the
     * rest. Example: for tv_time, the first loop step sets black, then the second matches, sets
     * white and breaks, so the colour ends white.
     */
    public void setViewFont(ArrayList<View> allViews) {

        int[] ids = {R.id.tv_title, R.id.tv_time, R.id.tv_sn, R.id.tv_status, R.id.tv_print};
        for (View view : allViews) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                int viewId = view.getId();
                for (int id : ids) {
                    if (viewId == id) {
                        textView.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    } else {
                        textView.setTextColor(Color.parseColor("#000000"));
                    }
                }
            } else if (view instanceof Button) {
                ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }

        }


    }

    /**
     * MyPrinter is a shared instance. MyNewPrinter gets the USB dialog and reports back through
     * this activity's PrintListener methods.
     */
    private void initPrinter() {
        myPrinter = MyPrinter.getInstance(this);
        usbDialog = new ChooseUSBDialog(this);
        myNewPrinter = new MyNewPrinter(this, usbDialog);
        myNewPrinter.setPrintListener(this);
    }

    /**
     * Chooses the ticket layout by diningType: fastfood, takeout or eatin. A null type is treated
     * as fastfood, and any other value prints nothing. When the front_printpaper setting is "80",
     * myPrinter is reset first, before the null check on the job.
     */
    public void printNow(final KitchenBeanNew kitchenBeanNew, boolean localPrinter) {
        if (localPrinter) {
            printlocal(kitchenBeanNew);
        } else {
            String paper_width_str = sessionManager.getSettingsDetails().get("front_printpaper");
            front_printpaper = paper_width_str;
            // The reset touches only myPrinter; the local path above is not affected.
            if (front_printpaper != null && front_printpaper.equals("80")) {
                myPrinter.printerReset();
            }
            if (kitchenBeanNew == null) return;
            if (kitchenBeanNew.diningType == null) {
                kitchenBeanNew.diningType = "fastfood";
            }
            if (kitchenBeanNew.diningType.equals("fastfood")) {
                printFastfood(kitchenBeanNew);
            } else if (kitchenBeanNew.diningType.equals("takeout")) {
                printTakeout(kitchenBeanNew);
            } else if (kitchenBeanNew.diningType.equals("eatin")) {
                printDine(kitchenBeanNew);
            }
        }
    }

    /**
     * Joins attributes as "name：value" with " / " between them. Example: size L and spice hot give
     * "size：L / spice：hot". Whether a separator follows an entry is decided by equals with the
     * last element. A null or empty list yields "".
     */
    private String getAttrStr(ArrayList<GoodsAttrNew> itemattr) {
        StringBuffer sb = new StringBuffer();

        if (itemattr != null && itemattr.size() > 0)
            for (GoodsAttrNew detail_item1 : itemattr) {
                sb.append(detail_item1.sub_attrname + "：" + detail_item1.attr_value);
                if (!detail_item1.equals(itemattr.get(itemattr.size() - 1))) {
                    sb.append(" / ");
                }
            }
        return sb.toString();
    }

    /**
     * Failure reports go through the main-thread handler, so print threads never touch dialogs
     * directly.
     */
    public void sendFlagPrintFailed(String obj) {
        Message message = Message.obtain();
        message.obj = obj;
        message.what = FLAG_PRINT_FAILED;
        handler.sendMessage(message);
    }

    /**
     * Writes the goods straight to the local printer instead of buffering them. It prints a long
     * divider, then each item with a short divider between items. An item is double size when its
     * printer_id matches this POS and normal size otherwise. Set meals list their children below
     * with " * " in front, and character size is normal again before return.
     */
    public void appendGoodsLocal(StringBuffer sb, ArrayList<KitchenGoodsNew> items, PrinterAPI tempPrinter) throws Exception {
        String divider1 = PrintUtils.getDividerStr(this);
        String divider2 = PrintUtils.getDividerStr2(this);
        String paper_width_str = sessionManager.getSettingsDetails().get("front_printpaper");
        front_printpaper = paper_width_str;
        tempPrinter.printString("\n\n");
        tempPrinter.printString(divider2);
        tempPrinter.printString("\n");
        String printStr = "";
        for (KitchenGoodsNew item : items) {

            // The first item is found with equals, so no divider precedes it.
            if (!item.equals(items.get(0))) {
                tempPrinter.printString("\n");
                tempPrinter.printString(divider1);
                tempPrinter.printString("\n");
            }
            tempPrinter.printString("\n");

            String attr_str = getAttrStr(item.itemattr);
            String type_name = item.goods_type_name;
            if (type_name == null || type_name.trim().length() == 0) {
                type_name = "";
            } else {
                type_name = "(" + type_name + ")";
            }
            if (item.is_set_meal == 1) {
                int j = item.goods_qty;
                try {
                    // addKitchenGoodsToDB rewrote printer_id to this POS id or 0, so this
                    // comparison separates goods of this kitchen from the rest.
                    if (item.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        tempPrinter.setCharSize(1, 1);
                        printStr = PrintUtils.printTwoDataK(this, item.goods_name + type_name, " × " + item.goods_qty + " ", true);
                    } else {
                        tempPrinter.setCharSize(0, 0);
                        printStr = PrintUtils.printTwoData(this, item.goods_name + type_name, " × " + item.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tempPrinter.printString(printStr);
                tempPrinter.setCharSize(0, 0);
                sb.setLength(0);
                sb.append("\n" + "\n");
                tempPrinter.printString(sb.toString());
                if (item.son_list != null) {
                    for (InnerKitchenGoodsNew itemJ : item.son_list) {
                        int jk = itemJ.goods_qty;
                        try {
                            if (itemJ.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                tempPrinter.setCharSize(1, 1);
                                printStr = PrintUtils.printTwoDataK(this, " * " + itemJ.goods_name, " × " + itemJ.goods_qty + " ", true);
                            } else {
                                tempPrinter.setCharSize(0, 0);
                                printStr = PrintUtils.printTwoData(this, " * " + itemJ.goods_name, " × " + itemJ.goods_qty + " ");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tempPrinter.printString(printStr);
                        tempPrinter.setCharSize(0, 0);
                        sb.setLength(0);
                        // The last child ends with one line break and the others with two.
                        if (itemJ.equals(item.son_list.get(item.son_list.size() - 1))) {
                            sb.append("\n");
                        } else {
                            sb.append("\n\n");
                        }
                        tempPrinter.printString(sb.toString());
                    }
                }
            } else {
                int j = item.goods_qty;
                try {
                    if (item.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        tempPrinter.setCharSize(1, 1);
                        printStr = PrintUtils.printTwoDataK(this, item.goods_name + type_name, " × " + item.goods_qty + " ", true);
                    } else {
                        tempPrinter.setCharSize(0, 0);
                        printStr = PrintUtils.printTwoData(this, item.goods_name + type_name, " × " + item.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tempPrinter.printString(printStr);
                tempPrinter.setCharSize(0, 0);
                sb.setLength(0);
                sb.append("\n");
                tempPrinter.printString(sb.toString());
            }
        }

        tempPrinter.setCharSize(0, 0);

    }

    /**
     * Prints the job on the local printer once per copy from kitchen_n_print. Each ticket has a
     * centred double-size header with POS name and wait number, then the goods. Then come optional
     * remark, cashier, POS and member lines, print and pay times, the connection type, and a
     * Code128 barcode of the short order number. "Reprint" is added when print_count is above
     * zero. A success message follows each copy, and the first exception posts a failure and stops
     * the remaining copies.
     */
    private void printlocal(KitchenBeanNew kitchenBeanNew) {
        if (kitchenBeanNew == null) return;
        String divider1 = PrintUtils.getDividerStr(this) + "\n";
        String divider2 = PrintUtils.getDividerStr2(this) + "\n";

        StringBuffer sb = new StringBuffer();
        mPrinter = myNewPrinter.getLocalPrinter();
        int copies;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing setting prints one copy; "0" or a negative number prints none.
            copies = Integer.parseInt(kitchen_n_print);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            copies = 1;
        }
        // Each pass prints one complete ticket; copies counts down only after the ticket and its
        // success message.
        while (copies > 0) {
            try {
                mPrinter.setDefaultLineSpace();
                mPrinter.setAlignMode(1);
                String printStr = MyApplication.getInstance().currentKitchenPos.pos_name + "  " + kitchenBeanNew.wait_num;
                if (kitchenBeanNew.right_goods_type_name != null && kitchenBeanNew.right_goods_type_name.trim().length() > 0) {
                    printStr = PrintUtils.printTwoDataK(this, printStr, kitchenBeanNew.right_goods_type_name, true);
                }
                sb.append(printStr);
                mPrinter.setCharSize(1, 1);
                mPrinter.printString(sb.toString());
                mPrinter.setAlignMode(0);
                sb.setLength(0);
                mPrinter.setCharSize(0, 0);
                sb.append("\n\n" + divider1);
                appendGoodsLocal(sb, kitchenBeanNew.list, mPrinter);
                mPrinter.printString(sb.toString());
                sb.setLength(0);
                sb.append("\n\n" + "\n");
                if (kitchenBeanNew.order_mark != null && kitchenBeanNew.order_mark.trim().length() > 0) {
                    sb.append(str_order_mark + kitchenBeanNew.order_mark);
                    sb.append("\n" + "\n");
                }
                sb.append(divider2);
                if (kitchenBeanNew.cashier_username != null && kitchenBeanNew.cashier_username.trim().length() > 0) {
                    sb.append(str_cashier + kitchenBeanNew.cashier_username);
                    sb.append("\n");
                }
                if (kitchenBeanNew.pos_name != null && kitchenBeanNew.pos_name.trim().length() > 0) {
                    sb.append(str_pos + kitchenBeanNew.pos_name);
                    sb.append("\n");
                }
                if (kitchenBeanNew.buyer_vip_name != null && kitchenBeanNew.buyer_vip_name.trim().length() > 0) {
                    sb.append(str_buyer_vip_name + kitchenBeanNew.buyer_vip_name);
                    sb.append("\n" + "\n");
                } else {
                    sb.append("\n");
                }
                sb.append(str_print_time);
                sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                sb.append("\n");
                sb.append(str_pay_time + kitchenBeanNew.pay_success_date);
                sb.append("\n");
                sb.append(str_network_connection + kitchenBeanNew.printer_con_type + "\n");
                sb.append("\n" + "\n");
                mPrinter.printString(sb.toString());
                sb.setLength(0);
                mPrinter.setAlignMode(1);
                mPrinter.setCharSize(0, 0);
                mPrinter.setBarCodeHeight(80);
                mPrinter.setBarCodeWidth(2);
                // PrintUtils.getShortOrderSN shortens parent_order_sn, and the same text is
                // printed as a barcode and then beneath it as plain text.
                sb.append(PrintUtils.getShortOrderSN(kitchenBeanNew.parent_order_sn));
                mPrinter.printCode128(sb.toString());
                mPrinter.printString(sb.toString() + "\n");
                sb.setLength(0);
                mPrinter.setAlignMode(0);
                // print_count rises in recordPrintMsgToLocal, so every ticket after the first
                // carries the reprint line.
                if (kitchenBeanNew.print_count > 0) {
                    mPrinter.printString("\n\n");
                    mPrinter.setCharSize(1, 1);
                    mPrinter.printString(strReprint + "\n");
                }
                mPrinter.setCharSize(0, 0);
                mPrinter.printAndFeedLine(2);
                mPrinter.cutPaper(66, 0);
                // The message carries the job itself, so the handler records exactly the job that
                // was printed.
                Message message = Message.obtain();
                message.obj = kitchenBeanNew;
                message.what = FLAG_PRINT_SUCCESS;
                handler.sendMessage(message);
                copies--;
            } catch (Exception e) {
                sendFlagPrintFailed(e.getMessage());
                break;
            }
        }

    }

    /**
     * Builds one EscCommand for a fast-food ticket, sends it to myPrinter once per copy, then
     * posts a single success message. The header is double size with emphasis modes on, and the
     * body is normal size. The footer matches printlocal, the barcode holds the short order
     * number, and the full parent_order_sn is printed below it. On any exception the job is marked
     * not printing, saved, and a failure is posted.
     */
    private void printFastfood(final KitchenBeanNew kitchenBeanNew) {
        if (kitchenBeanNew == null) return;
        // Saving before printing puts the caller's changes to the job into the database even if
        // printing then fails.
        updateKitchenBean(kitchenBeanNew);
        String divider1 = PrintUtils.getDividerStr(this) + "\n";
        String divider2 = PrintUtils.getDividerStr2(this) + "\n";

        StringBuffer sb = new StringBuffer();
        try {
            EscCommand esc = new EscCommand();
            // Every ticket starts with printer initialisation, so settings left by an earlier
            // ticket do not carry over.
            esc.addInitializePrinter();
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
            String printStr = "<" + str_kitchen_menu + " " + str_for_here + ">\n\n";
            String flag_1 = kitchenBeanNew.table_flag_sn;
            if (flag_1 != null && flag_1.length() >= 4) {
                flag_1 = flag_1.substring(flag_1.length() - 4);
            }
            printStr = printStr + MyApplication.getInstance().currentKitchenPos.pos_name + "  " + kitchenBeanNew.wait_num;
            if (kitchenBeanNew.right_goods_type_name != null && kitchenBeanNew.right_goods_type_name.trim().length() > 0) {
                printStr = PrintUtils.printTwoDataK(this, printStr, kitchenBeanNew.right_goods_type_name, true);
            }
            sb.append(printStr);
            esc.addText(sb.toString());
            // Switches every emphasis flag off and returns to normal size before the goods.
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            sb.setLength(0);
            sb.append("\n\n" + divider1);
            appendGoodsWiFi(sb, kitchenBeanNew, esc);
            sb.setLength(0);
            sb.append("\n\n" + "\n");
            if (kitchenBeanNew.order_mark != null && kitchenBeanNew.order_mark.trim().length() > 0) {
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                sb.append(str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.order_mark));
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.append("\n" + "\n");
            }
            sb.append(divider2);
            if (kitchenBeanNew.cashier_username != null && kitchenBeanNew.cashier_username.trim().length() > 0) {
                sb.append(str_cashier + kitchenBeanNew.cashier_username);
                sb.append("\n");
            }
            if (kitchenBeanNew.pos_name != null && kitchenBeanNew.pos_name.trim().length() > 0) {
                sb.append(str_pos + kitchenBeanNew.pos_name);
                sb.append("\n");
            }
            if (kitchenBeanNew.buyer_vip_name != null && kitchenBeanNew.buyer_vip_name.trim().length() > 0) {
                sb.append(str_buyer_vip_name + kitchenBeanNew.buyer_vip_name);
                sb.append("\n" + "\n");
            } else {
                sb.append("\n");
            }
            sb.append(str_print_time);
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            sb.append("\n");
            sb.append(str_pay_time + kitchenBeanNew.pay_success_date);
            sb.append("\n");
            sb.append(str_network_connection + kitchenBeanNew.printer_con_type);
            sb.append("\n" + "\n");

            esc.addText(sb.toString());
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addSetBarcodeHeight((byte) 80);
            esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(this));
            // genCodeB prepares the short order number for Code128 subset B before it is added.
            esc.addCODE128(esc.genCodeB(PrintUtils.getShortOrderSN(kitchenBeanNew.parent_order_sn)));
            esc.addText(kitchenBeanNew.parent_order_sn + "\n");
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            // The reprint line depends on is_printed here, not on print_count as in printlocal.
            if (kitchenBeanNew.is_printed != null && kitchenBeanNew.is_printed.equals("1")) {

                sb.append("\n" + "\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                sb.append(strReprint + "\n");
                esc.addText(sb.toString());
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            esc.addPrintAndFeedLines((byte) 6);
            esc.addCutPaper();
            int copies;
            try {
                copies = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                copies = 1;
            }
            // The same command buffer is sent once per copy, and one success message follows all
            // copies.
            while (copies > 0) {
                myPrinter.print(esc);
                copies--;
            }
            Message message = Message.obtain();
            message.obj = kitchenBeanNew;
            message.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(message);
        } catch (Exception e) {
            // Clears isPrintNow and saves the job before the failure is reported.
            kitchenBeanNew.isPrintNow = false;
            updateKitchenBean(kitchenBeanNew);
            sendFlagPrintFailed(e.getMessage());
        }
    }

    /**
     * Builds a takeout ticket. It starts with a takeout heading and wait number at five times
     * size, then the meal number from the last four characters of table_flag_sn. Remark and
     * pick-up time follow at double size, then the POS name, goods via appendGoodsWiFi, staff and
     * time lines, and the four-character flag at triple size before the cut. A POS with is_follow
     * 1 also prints customer details, a Code128 barcode of table_flag_sn and a fixed footer line.
     * Success and failure are reported as in printFastfood.
     */
    private void printTakeout(final KitchenBeanNew kitchenBeanNew) {
        if (kitchenBeanNew == null) return;
        updateKitchenBean(kitchenBeanNew);
        String divider1 = PrintUtils.getDividerStr(this);
        String divider2 = PrintUtils.getDividerStr2(this) + "\n";

        String flag_sn;
        try {
            // Example: "AB123456" gives "3456". A null value, or one shorter than four characters,
            // throws, and the stored short_table_flag_sn is used instead.
            flag_sn = kitchenBeanNew.table_flag_sn;
            flag_sn = flag_sn.substring(flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            flag_sn = kitchenBeanNew.short_table_flag_sn;
        }

        StringBuffer sb = new StringBuffer();
        try {
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("\n");

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // This overwrites the field itself, so the follow label stays in str_kitchen_menu
                // for every later ticket.
                str_kitchen_menu = str_kitchen_follow;
            }
            // The four-character flag is inserted into the str_meal_number1 format string.
            String meal_number = getString(R.string.str_meal_number1, flag_sn);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_5);
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addText(str_kitchen_follow + "\n");
            }
            esc.addText(str_takeout + " " + kitchenBeanNew.wait_num + "\n");
            if (needBlank) {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // A positive tableFlagSnN is appended in parentheses after str_modify.
            if (kitchenBeanNew.tableFlagSnN > 0) {
                esc.addText(meal_number + "(" + str_modify + kitchenBeanNew.tableFlagSnN + ")");
            } else {
                esc.addText(meal_number);
            }
            if (needBlank) {
                esc.addText("\n\n");
            } else {
                esc.addText("\n" + "\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

            if (kitchenBeanNew.order_mark != null && kitchenBeanNew.order_mark.trim().length() > 0) {
                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.order_mark));
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {

                if (kitchenBeanNew.user_name != null && kitchenBeanNew.user_name.trim().length() > 0) {
                    esc.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.user_name));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                if (kitchenBeanNew.phone != null && kitchenBeanNew.phone.trim().length() > 0) {
                    esc.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.phone));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                if (kitchenBeanNew.eamil != null && kitchenBeanNew.eamil.trim().length() > 0) {
                    esc.addText(str_email + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.eamil));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                if (kitchenBeanNew.address != null && kitchenBeanNew.address.trim().length() > 0) {
                    esc.addText(str_addr + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.address));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

            }
            // The pick-up time is printed only when present and not containing "0000";
            // getIsTodayTime formats it first.
            if (kitchenBeanNew.meal_pick_up_time != null && kitchenBeanNew.meal_pick_up_time.trim().length() > 0 &&
                    !kitchenBeanNew.meal_pick_up_time.contains("0000")) {
                esc.addText(str_pick_up_time + CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(kitchenBeanNew.meal_pick_up_time)));
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n\n");
            } else {
                esc.addText("\n" + "\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(" " + MyApplication.getInstance().currentKitchenPos.pos_name);
            // indexStr, when set, follows the POS name on the same line.
            if (kitchenBeanNew.indexStr != null) {
                esc.addText("  " + kitchenBeanNew.indexStr + "\n");
            } else {
                esc.addText("\n");
            }
            if (needBlank) {
                esc.addText("\n");
            }
            if (kitchenBeanNew.right_goods_type_name != null && kitchenBeanNew.right_goods_type_name.trim().length() > 0) {
                esc.addText(PrintUtils.printTwoDataK(this, "", kitchenBeanNew.right_goods_type_name, true) + "\n");
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            appendGoodsWiFi(sb, kitchenBeanNew, esc);
            sb.setLength(0);
            if (needBlank) {
                sb.append("\n\n");
            } else {
                sb.append("\n");
            }
            sb.append(divider2);
            esc.addText(sb.toString());
            sb.setLength(0);

            if (kitchenBeanNew.cashier_username != null && kitchenBeanNew.cashier_username.trim().length() > 0) {
                sb.append(str_cashier + kitchenBeanNew.cashier_username);
                sb.append("\n");
            }
            if (kitchenBeanNew.pos_name != null && kitchenBeanNew.pos_name.trim().length() > 0) {
                sb.append(str_pos + kitchenBeanNew.pos_name);
                sb.append("\n");
            }
            if (needBlank) {
                sb.append("\n");
            }
            if (kitchenBeanNew.buyer_vip_name != null && kitchenBeanNew.buyer_vip_name.trim().length() > 0) {
                sb.append(str_buyer_vip_name + kitchenBeanNew.buyer_vip_name);
                sb.append("\n");
            }
            sb.append(str_print_time);
            // Times on this ticket include milliseconds, and the pay time is reformatted with
            // getPatternTime.
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            sb.append("\n");
            String pattern_time = CommonUtils.getPatternTime(kitchenBeanNew.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
            sb.append(str_pay_time + pattern_time);
            sb.append("\n");
            sb.append(str_network_connection + kitchenBeanNew.printer_con_type);
            sb.append("\n" + "\n");

            esc.addText(sb.toString());

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                esc.addSetBarcodeHeight((byte) 80);
                esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(this));
                // The barcode encodes the full table_flag_sn, not the four-character flag.
                esc.addCODE128(esc.genCodeB(kitchenBeanNew.table_flag_sn));
                esc.addText("\n");
            }
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            if (kitchenBeanNew.is_printed != null && kitchenBeanNew.is_printed.equals("1")) {

                sb.append("\n" + "\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                sb.append(strReprint + "\n");
                esc.addText(sb.toString());
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("\npowered by www.kitchen-pos.example\n\n");
            }
            esc.addText("\n" + "\n");
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // The flag is printed twice on one line at triple size, as the last text before the
            // feed.
            esc.addText(PrintUtils.printTwoDataK(this, flag_sn, flag_sn, 3));
            esc.addText("\n");
            esc.addPrintAndFeedLines((byte) 6);
            esc.addCutPaper();
            int copies;
            try {
                copies = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                copies = 1;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // All copies come from one buffer, and one success message follows them.
            while (copies > 0) {
                myPrinter.print(esc);
                copies--;
            }
            Message message = Message.obtain();
            message.obj = kitchenBeanNew;
            message.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(message);
        } catch (Exception e) {
            kitchenBeanNew.isPrintNow = false;
            updateKitchenBean(kitchenBeanNew);
            sendFlagPrintFailed(e.getMessage());
        }
    }

    /**
     * Builds an eat-in ticket shaped like printTakeout, with these differences: the table name is
     * the heading, goods come from appendDineGoodsWiFi, and the labels are waiter and service
     * table. It prints the kitchen transfer time instead of the pay time. The kitchen order line
     * shows the kitchen id, or parent_order_sn when that is null. Four lines are fed before the
     * cut.
     */
    private void printDine(final KitchenBeanNew kitchenBeanNew) {
        if (kitchenBeanNew == null) return;
        updateKitchenBean(kitchenBeanNew);
        String divider1 = PrintUtils.getDividerStr(this);
        String divider2 = PrintUtils.getDividerStr2(this) + "\n";

        String flag_sn;
        try {
            flag_sn = kitchenBeanNew.table_flag_sn;
            flag_sn = flag_sn.substring(flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            flag_sn = kitchenBeanNew.short_table_flag_sn;
        }

        StringBuffer sb = new StringBuffer();
        try {
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("\n");
            // table name sits between " - " and the full-width bracket of the location
            int beginIndex = kitchenBeanNew.location.indexOf(" - ") + 3;
            // Example: location "Hall - A12（4）" gives beginIndex 4 + 3 = 7 and endIndex 10, so
            // tablename is "A12". Without the full-width bracket endIndex is -1, substring throws,
            // and the catch below reports a print failure.
            int endIndex = kitchenBeanNew.location.indexOf("（");
            String tablename = kitchenBeanNew.location.substring(beginIndex, endIndex);
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                str_kitchen_menu = str_kitchen_follow;
            }
            String meal_number = getString(R.string.str_meal_number1, flag_sn);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_5);
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addText(str_kitchen_follow + "\n");
            }
            // The table name is the five-times-size heading in place of the takeout label.
            esc.addText(tablename + "\n");
            if (needBlank) {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            if (kitchenBeanNew.tableFlagSnN > 0) {
                esc.addText(meal_number + "(" + str_modify + kitchenBeanNew.tableFlagSnN + ")");
            } else {
                esc.addText(meal_number);
            }
            if (needBlank) {
                esc.addText("\n\n");
            } else {
                esc.addText("\n" + "\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

            if (kitchenBeanNew.order_mark != null && kitchenBeanNew.order_mark.trim().length() > 0) {
                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.order_mark));
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {

                if (kitchenBeanNew.user_name != null && kitchenBeanNew.user_name.trim().length() > 0) {
                    esc.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.user_name));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                if (kitchenBeanNew.phone != null && kitchenBeanNew.phone.trim().length() > 0) {
                    esc.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.phone));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                if (kitchenBeanNew.eamil != null && kitchenBeanNew.eamil.trim().length() > 0) {
                    esc.addText(str_email + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.eamil));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                if (kitchenBeanNew.address != null && kitchenBeanNew.address.trim().length() > 0) {
                    esc.addText(str_addr + CommonUtils.replaceSpecBlankStr(kitchenBeanNew.address));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
            }
            if (kitchenBeanNew.meal_pick_up_time != null && kitchenBeanNew.meal_pick_up_time.trim().length() > 0 &&
                    !kitchenBeanNew.meal_pick_up_time.contains("0000")) {
                esc.addText(str_pick_up_time + CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(kitchenBeanNew.meal_pick_up_time)));
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n\n");
            } else {
                esc.addText("\n" + "\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(" " + MyApplication.getInstance().currentKitchenPos.pos_name);
            if (kitchenBeanNew.indexStr != null) {
                esc.addText("  " + kitchenBeanNew.indexStr + "\n");
            } else {
                esc.addText("\n");
            }
            if (needBlank) {
                esc.addText("\n");
            }
            if (kitchenBeanNew.right_goods_type_name != null && kitchenBeanNew.right_goods_type_name.trim().length() > 0) {
                esc.addText(PrintUtils.printTwoDataK(this, "", kitchenBeanNew.right_goods_type_name, true) + "\n");
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            appendDineGoodsWiFi(sb, kitchenBeanNew, esc);
            sb.setLength(0);
            if (needBlank) {
                sb.append("\n\n");
            } else {
                sb.append("\n");
            }

            sb.append(divider2);
            esc.addText(sb.toString());
            sb.setLength(0);

            // Unlike takeout, the cashier is labelled as waiter and the POS as service table.
            if (kitchenBeanNew.cashier_username != null && kitchenBeanNew.cashier_username.trim().length() > 0) {
                sb.append(str_waiter + kitchenBeanNew.cashier_username);
                sb.append("\n");
            }
            if (kitchenBeanNew.pos_name != null && kitchenBeanNew.pos_name.trim().length() > 0) {
                sb.append(str_service_tab + kitchenBeanNew.pos_name);
                sb.append("\n");
            }

            if (needBlank) {
                sb.append("\n");
            }
            if (kitchenBeanNew.buyer_vip_name != null && kitchenBeanNew.buyer_vip_name.trim().length() > 0) {
                sb.append(str_buyer_vip_name + kitchenBeanNew.buyer_vip_name);
                sb.append("\n");
            }
            sb.append(str_print_time);
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            sb.append("\n");
            // The printed time is transfer_kitchen_time, reformatted with milliseconds.
            String pattern_time = CommonUtils.getPatternTime(kitchenBeanNew.transfer_kitchen_time, "yyyy-MM-dd HH:mm:ss:SSS");
            sb.append(str_kitchen_time + pattern_time);
            sb.append("\n");
            sb.append(str_network_connection + kitchenBeanNew.printer_con_type);
            sb.append("\n");
            // Same fallback as changeListData: jobs without a kitchen id show their
            // parent_order_sn.
            if (kitchenBeanNew.kitchen_id != null) {
                sb.append(str_kitchen_order + kitchenBeanNew.kitchen_id);
            } else {
                sb.append(str_kitchen_order + kitchenBeanNew.parent_order_sn);
            }
            sb.append("\n");
            if (needBlank) {
                sb.append("\n");
            }

            esc.addText(sb.toString());
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                esc.addSetBarcodeHeight((byte) 80);
                esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(this));
                esc.addCODE128(esc.genCodeB(kitchenBeanNew.table_flag_sn));
                esc.addText("\n");
            }
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            if (kitchenBeanNew.is_printed != null && kitchenBeanNew.is_printed.equals("1")) {

                sb.append("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                sb.append(strReprint + "\n");
                esc.addText(sb.toString());
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("\npowered by www.kitchen-pos.example\n\n");
            }
            esc.addText("\n" + "\n");
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            esc.addText(PrintUtils.printTwoDataK(this, flag_sn, flag_sn, 3));
            esc.addText("\n");
            esc.addPrintAndFeedLines((byte) 4);
            esc.addCutPaper();
            int copies;
            try {
                copies = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                copies = 1;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            while (copies > 0) {
                myPrinter.print(esc);
                copies--;
            }
            Message message = Message.obtain();
            message.obj = kitchenBeanNew;
            message.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            kitchenBeanNew.isPrintNow = false;
            updateKitchenBean(kitchenBeanNew);
            sendFlagPrintFailed(e.getMessage());
        }
    }

    /**
     * Adds the goods lines of a job to esc. The kitchen_space preference (default true) adds blank
     * lines around dividers and rows. The kitchen_relate preference (default true) hides plain
     * goods and set-meal children that belong to another kitchen; when it is false they appear at
     * normal size. Goods of this kitchen print double size. Weighed goods add a weight line, and
     * tag text adds a double-size remark line with "remarks：" rewritten to the bracketed form.
     */
    public void appendGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
        boolean kitchen_shenshi = LocalPreference.getInstance(this).getBoolean("kitchen_space", true);
        boolean kitchen_guanliang = LocalPreference.getInstance(this).getBoolean("kitchen_relate", true);
        String divider1 = PrintUtils.getDividerStr(this);
        String divider2 = PrintUtils.getDividerStr2(this);
        String paper_width_str = sessionManager.getSettingsDetails().get("front_printpaper");
        front_printpaper = paper_width_str;
        esc.addText(divider2);
        if (kitchen_shenshi) {
            sb.append("\n");
        }

        String printStr = "";
        // A null goods list throws here, and the caller's catch turns that into a print failure.
        for (KitchenGoodsNew item : kitchenBeanNew.list) {

            if (!item.equals(kitchenBeanNew.list.get(0))) {
                if (kitchen_shenshi) {
                    esc.addText("\n");
                    esc.addText(divider1);
                    esc.addText("\n");
                } else {
                    esc.addText(divider1);
                }
            }

            esc.addText("\n");

            String attr_str = getAttrStr(item.itemattr);
            String type_name = item.goods_type_name;
            if (type_name == null || type_name.trim().length() == 0) {
                type_name = "";
            } else {
                type_name = "(" + type_name + ")";
            }
            // A set-meal parent is always printed, even with kitchen_relate on, so its children
            // keep a heading.
            if (item.is_set_meal == 1) {
                int j = item.goods_qty;
                try {
                    if (item.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(this, item.goods_name + type_name, " × " + item.goods_qty + " ", true);
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(this, item.goods_name + type_name, " × " + item.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                esc.addText(printStr);

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");
                if (kitchen_shenshi) {
                    sb.append("\n");
                }
                esc.addText(sb.toString());
                if (item.son_list != null) {
                    for (InnerKitchenGoodsNew itemJ : item.son_list) {
                        int jk = itemJ.goods_qty;
                        try {
                            if (itemJ.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                                // Outside fast food and takeout, the child quantity is multiplied
                                // by the parent's. Example: 2 set meals with 3 of a child print "×
                                // 6" for eat-in and "× 3" for takeout. printNow has already
                                // replaced a null diningType with "fastfood".
                                if (!kitchenBeanNew.diningType.equals("fastfood") &&
                                        !kitchenBeanNew.diningType.equals("takeout")) {
                                    printStr = PrintUtils.printTwoDataK(this, " * " + itemJ.goods_name, " × " + itemJ.goods_qty * item.goods_qty + " ", true);
                                } else {
                                    printStr = PrintUtils.printTwoDataK(this, " * " + itemJ.goods_name, " × " + itemJ.goods_qty + " ", true);
                                }
                            } else if (!kitchen_guanliang) {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                                if (!kitchenBeanNew.diningType.equals("fastfood") &&
                                        !kitchenBeanNew.diningType.equals("takeout")) {
                                    printStr = PrintUtils.printTwoData(this, "  *  " + itemJ.goods_name, " × " + itemJ.goods_qty * item.goods_qty + "  ");
                                } else {
                                    printStr = PrintUtils.printTwoData(this, "  *  " + itemJ.goods_name, " × " + itemJ.goods_qty + "  ");
                                }
                            } else {
                                // continue also skips the trailing line break, so a hidden child
                                // leaves no blank line.
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        esc.addText(printStr);
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        sb.setLength(0);
                        if (itemJ.equals(item.son_list.get(item.son_list.size() - 1))) {
                            sb.append("\n");
                        } else {
                            sb.append("\n");
                        }
                        if (kitchen_shenshi) {
                            sb.append("\n");
                        }
                        esc.addText(sb.toString());

                    }
                }
            } else {
                int j = item.goods_qty;
                try {
                    if (item.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(this, item.goods_name + type_name, " × " + item.goods_qty + " ", true);
                    } else if (!kitchen_guanliang) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(this, item.goods_name + type_name, " × " + item.goods_qty + " ");
                    } else {
                        // A hidden plain item likewise adds neither its row nor its trailing line
                        // break.
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");
                esc.addText(sb.toString());
            }
            // Only goods with both a positive weight price and a positive weight print the weight
            // line.
            if (item.weightprc > 0 && item.weightqty > 0) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(str_scale + CommonUtils.doubleToString(item.weightqty) + "\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }
            if (item.str_goods_tags != null && item.str_goods_tags.trim().length() > 0) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                // Example: with str_remarks "Note", "Note：no ice" prints as "【Note】no ice".
                esc.addText(item.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】") + "\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }
        }
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
    }

    /**
     * Same layout as appendGoodsWiFi, called from printDine. The only difference is for set-meal
     * children of another kitchen in fast food or takeout: they use printTwoDataK with the
     * single-space prefix instead of printTwoData.
     */
    public void appendDineGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
        boolean kitchen_shenshi = LocalPreference.getInstance(this).getBoolean("kitchen_space", true);
        boolean kitchen_guanliang = LocalPreference.getInstance(this).getBoolean("kitchen_relate", true);
        String divider1 = PrintUtils.getDividerStr(this);
        String divider2 = PrintUtils.getDividerStr2(this);
        String paper_width_str = sessionManager.getSettingsDetails().get("front_printpaper");
        front_printpaper = paper_width_str;
        esc.addText(divider2);
        if (kitchen_shenshi) {
            sb.append("\n");
        }

        String printStr = "";
        for (KitchenGoodsNew item : kitchenBeanNew.list) {

            if (!item.equals(kitchenBeanNew.list.get(0))) {
                if (kitchen_shenshi) {
                    esc.addText("\n");
                    esc.addText(divider1);
                    esc.addText("\n");
                } else {
                    esc.addText(divider1);
                }
            }

            esc.addText("\n");

            String attr_str = getAttrStr(item.itemattr);
            String type_name = item.goods_type_name;
            if (type_name == null || type_name.trim().length() == 0) {
                type_name = "";
            } else {
                type_name = "(" + type_name + ")";
            }
            if (item.is_set_meal == 1) {
                int j = item.goods_qty;
                try {
                    if (item.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(this, item.goods_name + type_name, " × " + item.goods_qty + " ", true);
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(this, item.goods_name + type_name, " × " + item.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                esc.addText(printStr);

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");
                if (kitchen_shenshi) {
                    sb.append("\n");
                }
                esc.addText(sb.toString());
                if (item.son_list != null) {
                    for (InnerKitchenGoodsNew itemJ : item.son_list) {
                        int jk = itemJ.goods_qty;
                        try {
                            if (itemJ.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                                if (!kitchenBeanNew.diningType.equals("fastfood") &&
                                        !kitchenBeanNew.diningType.equals("takeout")) {
                                    printStr = PrintUtils.printTwoDataK(this, " * " + itemJ.goods_name, " × " + itemJ.goods_qty * item.goods_qty + " ", true);
                                } else {
                                    printStr = PrintUtils.printTwoDataK(this, " * " + itemJ.goods_name, " × " + itemJ.goods_qty + " ", true);
                                }
                            } else if (!kitchen_guanliang) {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                                if (!kitchenBeanNew.diningType.equals("fastfood") &&
                                        !kitchenBeanNew.diningType.equals("takeout")) {
                                    printStr = PrintUtils.printTwoData(this, "  *  " + itemJ.goods_name, " × " + itemJ.goods_qty * item.goods_qty + "  ");
                                } else {
                                    printStr = PrintUtils.printTwoDataK(this, " * " + itemJ.goods_name, " × " + itemJ.goods_qty + " ", true);
                                }
                            } else {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        esc.addText(printStr);
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        sb.setLength(0);
                        if (itemJ.equals(item.son_list.get(item.son_list.size() - 1))) {
                            sb.append("\n");
                        } else {
                            sb.append("\n");
                        }
                        if (kitchen_shenshi) {
                            sb.append("\n");
                        }
                        esc.addText(sb.toString());

                    }
                }
            } else {
                int j = item.goods_qty;
                try {
                    if (item.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(this, item.goods_name + type_name, " × " + item.goods_qty + " ", true);
                    } else if (!kitchen_guanliang) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(this, item.goods_name + type_name, " × " + item.goods_qty + " ");
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");
                esc.addText(sb.toString());
            }
            if (item.weightprc > 0 && item.weightqty > 0) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(str_scale + CommonUtils.doubleToString(item.weightqty) + "\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }
            if (item.str_goods_tags != null && item.str_goods_tags.trim().length() > 0) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(item.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】") + "\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }
        }

        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
    }

    /**
     * A null job, or one already printed ("1"), clears the failure mark. Otherwise its
     * storeorder_id is remembered and the job's card is redrawn in whichever list holds it.
     */
    public void setPrintFailOrder(KitchenBeanNew kitchenBeanNew) {
        if (kitchenBeanNew != null && kitchenBeanNew.is_printed != null && kitchenBeanNew.is_printed.equals("1")) {
            kitchenBeanNew = null;
        }
        if (kitchenBeanNew == null) {
            printFailOrder = null;
        } else {

            printFailOrder = kitchenBeanNew.storeorder_id;

            // indexOf relies on equals, and -1 means the job is not in that list.
            int index = kitchenBeans_uncomplete.indexOf(kitchenBeanNew);
            if (index != -1) {
                adapter_uncomplete.notifyItemChanged(index);
            }
            index = kitchenBeans_complete.indexOf(kitchenBeanNew);
            if (index != -1) {
                adapter_complete.notifyItemChanged(index);
            }
        }

    }

    /**
     * Reads the JSON list stored under record_kitchen_order_id; missing or unreadable data yields
     * an empty list instead of null.
     */
    private ArrayList<String> getLocalPrintMsg() {
        ArrayList<String> localPrintMsg = null;
        try {
            String order_list = sessionManager.getValue("record_kitchen_order_id");
            localPrintMsg = gson.fromJson(order_list, ArrayList.class);
        } catch (Exception e) {
        }
        if (localPrintMsg == null) {
            localPrintMsg = new ArrayList<String>();
        }
        return localPrintMsg;
    }


    /**
     * Saves the given id list under record_kitchen_order_id, then marks the job printed. It adds
     * the job to alPrintedAll, increments print_count, and stamps printe_date when a job with the
     * same storeorder_id is in kitchenBeans. It then sets is_printed "1" and clears isPrintNow.
     * The grids are rebuilt only when the database update changed a row, and that row count is
     * returned.
     */
    private int recordPrintMsgToLocal(KitchenBeanNew kitchenBeanNew, ArrayList<String> localPrintMsg) {

        String order_list = gson.toJson(localPrintMsg);

        sessionManager.putSessionInfo("record_kitchen_order_id", order_list);
        alPrintedAll.add(kitchenBeanNew);
        kitchenBeanNew.print_count++;
        for (KitchenBeanNew item : kitchenBeans) {
            // Every job in kitchenBeans needs a non-null storeorder_id for this comparison.
            if (item.storeorder_id.equals(kitchenBeanNew.storeorder_id)) {
                kitchenBeanNew.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }
        }
        kitchenBeanNew.is_printed = "1";
        kitchenBeanNew.isPrintNow = false;
        int updateKitchenBean = updateKitchenBean(kitchenBeanNew);
        if (updateKitchenBean > 0) {
            refreshKitchenListNew();
        }
        return updateKitchenBean;
    }

    /**
     * Records a printed job that has no kitchen id. After the local bookkeeping, TCP jobs and
     * offline devices stop. Otherwise the server is told which store, POS and order were printed,
     * and only status -5 leads to action, a new login.
     */
    private void setKitchenPrintRecord(Object obj) {
        ArrayList<String> localPrintMsg = getLocalPrintMsg();
        if (obj == null || !(obj instanceof KitchenBeanNew)) {
            return;
        }
        KitchenBeanNew kitchenBeanNew = (KitchenBeanNew) obj;
        String storeorder_id = kitchenBeanNew.storeorder_id;
        if (!localPrintMsg.contains(storeorder_id)) {
            localPrintMsg.add(storeorder_id);
        }
        // Keeps the stored ids that are absent from localPrintMsg, and that list is what
        // recordPrintMsgToLocal saves.
        ArrayList<String> moreMsgPrinted_new = getLocalPrintMsg();
        moreMsgPrinted_new.removeAll(localPrintMsg);
        recordPrintMsgToLocal(kitchenBeanNew, moreMsgPrinted_new);
        // TCP jobs are not reported to the server; for them the work ends after the local save.
        if (kitchenBeanNew.printer_con_type.equals("tcp")) {
            return;
        }
        if (!CommonUtils.isNetworkConnected(ctx)) {
            return;
        }
        ClosePosRequestF closePosRequestF = new ClosePosRequestF();
        closePosRequestF.stores_id = CommonFileds.currentStore.stores_id + "";
        closePosRequestF.pos_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
        closePosRequestF.storeorder_id = storeorder_id;
        closePosRequestF.userid = userId;
        gson.toJson(closePosRequestF);
        mAPIService.setKitchenPrintRecord(sessionId, closePosRequestF).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    BaseResponse response1 = response.body();
                    if (response1.status == -5) {
                        MyToast.showToastInCenter(ctx, response1.msg);
                        CommonUtils.reLogin(KitchenManagementActivity.this);
                    } else if (response1.status == 1) {
                        getLocalPrintMsg();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });

    }

    /**
     * Records a printed job that has a kitchen id. For a TCP job, manageActivity sends the client
     * a "///"-separated message with server IP, wait number, a fixed code and dining type. A
     * network job adds a PrintedKitchen entry and reports the print to the server when online.
     */
    private void setQrKitchenPrintRecord(Object obj) {
        ArrayList<String> localPrintMsg = getLocalPrintMsg();
        if (obj == null || !(obj instanceof KitchenBeanNew)) {
            return;
        }
        KitchenBeanNew kitchenBeanNew = (KitchenBeanNew) obj;
        String kitchen_id = kitchenBeanNew.kitchen_id;
        if (!localPrintMsg.contains(kitchen_id)) {
            localPrintMsg.add(kitchen_id);
        }
        ArrayList<String> moreMsgPrinted_new = getLocalPrintMsg();
        moreMsgPrinted_new.removeAll(localPrintMsg);
        recordPrintMsgToLocal(kitchenBeanNew, moreMsgPrinted_new);
        // For TCP jobs the server request below is skipped.
        if (kitchenBeanNew.printer_con_type.equals("tcp")) {
            if (manageActivity != null && kitchenBeanNew.printer_con_type.equals("tcp")) {
                manageActivity.sendMsgToClient(kitchenBeanNew.serverIp + "///" + kitchenBeanNew.wait_num + "///12///" + kitchenBeanNew.diningType, kitchenBeanNew.uniqueId);
            }
            return;
        }
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }

        SetTablesPrintjobsPrintRequest setTablesPrintjobsPrintRequest = new SetTablesPrintjobsPrintRequest();
        setTablesPrintjobsPrintRequest.stores_id = CommonFileds.currentStore.stores_id + "";
        setTablesPrintjobsPrintRequest.print_pos_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
        setTablesPrintjobsPrintRequest.kitchen_id = kitchenBeanNew.kitchen_id;
        setTablesPrintjobsPrintRequest.table_flag = kitchenBeanNew.table_flag;
        // The entry is added before the request is sent, whatever the server later answers.
        PrintedKitchen printedKitchen = new PrintedKitchen(setTablesPrintjobsPrintRequest.print_pos_id, kitchenBeanNew.kitchen_id,
                userId);
        al_printed_kitchen.add(printedKitchen);
        setTablesPrintjobsPrintRequest.userid = userId;
        gson.toJson(setTablesPrintjobsPrintRequest);
        mAPIService.tangshiSetTablesPrintjobsPrint(sessionId, setTablesPrintjobsPrintRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    BaseResponse response1 = response.body();
                    if (response1.status == -5) {
                        MyToast.showToastInCenter(KitchenManagementActivity.this, response1.msg);
                        CommonUtils.reLogin(KitchenManagementActivity.this);
                    } else if (response1.status == 1) {
                        getLocalPrintMsg();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });


    }

    /**
     * Finds printed rows for the given printer id whose isPrintedToApi equals now. Each becomes a
     * PrintedKitchen with its print POS id, kitchen id and the current user. On a database error,
     * the list collected so far is returned.
     */
    private ArrayList<PrintedKitchen> searchKitchenBeans_isPrintedToApi(String order_printer_id, int now) {
        ArrayList<PrintedKitchen> al_printedkitchen = new ArrayList<>();
        // The DAO is taken from the helper's cache and created only when missing; the same lookup
        // opens every database method below.
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq("order_printer_id", order_printer_id)
                    .and().eq("isPrintedToApi", now).and().eq("is_printed", "1");
            List<KitchenBeanNew> updateRList = queryBuilder.query();
            alPrintedKitchenBeans = (ArrayList<KitchenBeanNew>) updateRList;
            for (KitchenBeanNew kb : updateRList) {
                al_printedkitchen.add(new PrintedKitchen(kb.print_pos_id + "",
                        kb.kitchen_id, userId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return al_printedkitchen;
    }

    /**
     * Writes the whole job back through its id and returns the number of rows changed, or 0 after
     * an SQLException. recordPrintMsgToLocal uses this count to decide whether to refresh.
     */
    public int updateKitchenBean(KitchenBeanNew localKitchenBeanNew) {
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }
        int result = 0;
        try {
            result = dao.update(localKitchenBeanNew);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true when any row matches. With is_complete 1 the match is limited to uncompleted
     * rows ("0"); any other value matches every status. addKitchenBeanToDB passes 2, so any stored
     * row with this parent_order_sn and printer counts.
     */
    private boolean searchPrintedKitchenBean_parent_order_sn(String parent_order_sn, String order_printer_id, int is_complete) {
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            // The int argument only selects which of the two filters is built.
            if (is_complete == 1) {
                where.eq("parent_order_sn", parent_order_sn)
                        .and().eq("order_printer_id", order_printer_id).and().eq("is_complete", "0");
            } else {
                where.eq("parent_order_sn", parent_order_sn)
                        .and().eq("order_printer_id", order_printer_id);
            }
            List<KitchenBeanNew> updateRList = queryBuilder.query();
            return updateRList.size() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first row for this store order and printer, or null when there is none or the
     * query fails.
     */
    private KitchenBeanNew searchKitchenBean_storeorder_id(String storeorder_id, String order_printer_id) {
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }
        KitchenBeanNew kitchenB = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();

            where.eq("storeorder_id", storeorder_id)
                    .and().eq("order_printer_id", order_printer_id);
            kitchenB = (KitchenBeanNew) queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenB;
    }

    /**
     * Same lookup keyed by kitchen id; addQrKitchenBeanToDB uses it to tell a new job from one the
     * server sends again.
     */
    private KitchenBeanNew searchQrKitchenBean_kitchenId(String kitchen_id, String order_printer_id) {
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception ex) {
            }
        }

        KitchenBeanNew kitchenBeanNew = null;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();

            where.eq("kitchen_id", kitchen_id)
                    .and().eq("order_printer_id", order_printer_id);
            kitchenBeanNew = (KitchenBeanNew) queryBuilder.queryForFirst();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return kitchenBeanNew;
    }


    /**
     * Replaced by the query result in searchKitchenBeans_isPrintedToApi and emptied by
     * refreshKitchenListNew.
     */
    ArrayList<KitchenBeanNew> alPrintedKitchenBeans = new ArrayList<>();// 打印完毕的kitchenBeans

    private int delKitchenGoods_storeorder_id(String storeorder_id) {
        ArrayList<KitchenGoodsNew> oldBeans = getLocalKitchenGoods(storeorder_id, order_printer_id);
        int result = 0;
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            result = dao.delete(oldBeans);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes the stored goods of one kitchen job using the order_printer_id field, which
     * getLocalKitchBean sets during the first refresh in onCreate.
     */
    private int delQrKitchenGoods_printjob_id(String kitchen_id) {
        ArrayList<KitchenGoodsNew> oldBeans = getQrLocalKitchenGoods(kitchen_id, order_printer_id);
        int result = 0;
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            result = dao.delete(oldBeans);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    private ArrayList<KitchenBeanNew> getLocalUnPrintKitchenBean(int store_id, String order_printer_id, String printer_con_type) {
        ArrayList<KitchenBeanNew> localKitchenBeans = null;
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where model = queryBuilder.where();
            model.eq("store_id", store_id)
                    .and().eq("order_printer_id", order_printer_id)
                    .and().eq("is_complete", 0)
                    .or().eq("is_complete", 1);
            localKitchenBeans = (ArrayList<KitchenBeanNew>) queryBuilder.query();
            for (KitchenBeanNew item : localKitchenBeans) {
                item.list = getLocalKitchenGoods(item.storeorder_id, order_printer_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localKitchenBeans;
    }

    /**
     * Loads jobs of one store for this POS, optionally narrowed by exact wait_num and by
     * parent_order_sn as a substring. Example: parent_order_sn "123" matches "A1234". The result
     * is also kept in localKitchenBeans.
     */
    private ArrayList<KitchenBeanNew> getLocalKitchBean(int store_id, String wait_num, String parent_order_sn) {
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }
        // Refreshes the shared order_printer_id field from the current kitchen POS on every call.
        order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where model = queryBuilder.where();
            if (wait_num != null && wait_num.trim().length() > 0 &&
                    parent_order_sn != null && parent_order_sn.trim().length() > 0) {
                model.eq("store_id", store_id)
                        .and().eq("order_printer_id", order_printer_id)
                        .and().eq("wait_num", wait_num)
                        .and().like("parent_order_sn", "%" + parent_order_sn + "%");
            } else if (wait_num != null && wait_num.trim().length() > 0) {
                model.eq("store_id", store_id)
                        .and().eq("order_printer_id", order_printer_id)
                        .and().eq("wait_num", wait_num);
            } else if (parent_order_sn != null && parent_order_sn.trim().length() > 0) {
                model.eq("store_id", store_id)
                        .and().eq("order_printer_id", order_printer_id)
                        .and().like("parent_order_sn", "%" + parent_order_sn + "%");
            } else {
                model.eq("store_id", store_id)
                        .and().eq("order_printer_id", order_printer_id);
            }

            localKitchenBeans = (ArrayList<KitchenBeanNew>) queryBuilder.query();
            for (KitchenBeanNew item : localKitchenBeans) {
                // A null kitchen_id marks a job stored by addKitchenBeanToDB, whose goods are
                // keyed by storeorder_id. A set kitchen_id marks a job from addQrKitchenBeanToDB,
                // which is set to eatin and whose goods are keyed by kitchen id.
                if (item.kitchen_id == null) {//tangshi
                    item.list = getLocalKitchenGoods(item.storeorder_id, "" + order_printer_id);
                } else {//qr
                    item.diningType = "eatin";
                    item.list = getQrLocalKitchenGoods(item.kitchen_id, "" + order_printer_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localKitchenBeans;
    }

    /**
     * Loads goods of one store order for this printer and turns jsonInnerGoodsList and
     * jsonAttrList back into son_list and itemattr. It returns null when the query fails.
     */
    private ArrayList<KitchenGoodsNew> getLocalKitchenGoods(String storeorder_id, String order_printer_id) {
        ArrayList<KitchenGoodsNew> localKitchenGoods = null;
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where model = queryBuilder.where();
            model.eq("storeorder_id", storeorder_id)
                    .and().eq("order_printer_id", order_printer_id);
            localKitchenGoods = (ArrayList<KitchenGoodsNew>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (localKitchenGoods != null) {
            for (KitchenGoodsNew item : localKitchenGoods) {
                if (item.jsonInnerGoodsList != null && item.jsonInnerGoodsList.length() > 0) {
                    Type t = new TypeToken<List<InnerKitchenGoodsNew>>() {
                    }.getType();
                    item.son_list = gson.fromJson(item.jsonInnerGoodsList, t);
                }
                if (item.jsonAttrList != null && item.jsonAttrList.length() > 0) {
                    Type t = new TypeToken<List<GoodsAttrNew>>() {
                    }.getType();
                    item.itemattr = gson.fromJson(item.jsonAttrList, t);
                }

            }
        }
        return localKitchenGoods;
    }

    /**
     * Same as getLocalKitchenGoods, keyed by kitchen id.
     */
    private ArrayList<KitchenGoodsNew> getQrLocalKitchenGoods(String printJob_id, String order_printer_id) {
        ArrayList<KitchenGoodsNew> localKitchenGoods = null;
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where model = queryBuilder.where();
            model.eq("kitchen_id", printJob_id)
                    .and().eq("order_printer_id", order_printer_id);
            localKitchenGoods = (ArrayList<KitchenGoodsNew>) queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (localKitchenGoods != null) {
            for (KitchenGoodsNew item : localKitchenGoods) {
                if (item.jsonInnerGoodsList != null && item.jsonInnerGoodsList.length() > 0) {
                    Type t = new TypeToken<List<InnerKitchenGoodsNew>>() {
                    }.getType();
                    item.son_list = gson.fromJson(item.jsonInnerGoodsList, t);
                }
                if (item.jsonAttrList != null && item.jsonAttrList.length() > 0) {
                    Type t = new TypeToken<List<GoodsAttrNew>>() {
                    }.getType();
                    item.itemattr = gson.fromJson(item.jsonAttrList, t);
                }

            }
        }
        return localKitchenGoods;
    }

    /**
     * Stores a job that has no kitchen id; a parent_order_sn already stored for this POS returns
     * true at once. A known storeorder_id sends an "already here" reply. A new one is created,
     * dated and marked unprinted; after a successful update the client gets a delivery reply and
     * the job goes on top of both lists on the UI thread. Goods are written either way, and the
     * order joins al_storeorder_id and al_storeorders. Errors are printed and false is returned.
     */
    private boolean addKitchenBeanToDB(KitchenBeanNew localKitchenBeanNew, String printer_con_type, String diningType, String uniqueId, String finalWait_num) {
        boolean hasAllPrinted = false;
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {
            // order_printer_id ties the row to this POS, and every later query filters on it.
            localKitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            if (localKitchenBeanNew.kitchen_id == null) {//tangshi
                hasAllPrinted = searchPrintedKitchenBean_parent_order_sn(localKitchenBeanNew.parent_order_sn, localKitchenBeanNew.order_printer_id, 2);
                if (hasAllPrinted) {
                    return hasAllPrinted;
                }
                KitchenBeanNew kb = searchKitchenBean_storeorder_id(localKitchenBeanNew.storeorder_id, "" + localKitchenBeanNew.order_printer_id);
                if (kb != null) {
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                } else {
                    // tcpGetNum counts how often the job arrived over TCP.
                    if (printer_con_type.equals("tcp")) {
                        localKitchenBeanNew.tcpGetNum++;
                    }
                    // create inserts the row first; create_date and is_printed are set afterwards
                    // and saved with a second update.
                    int result = dao.create(localKitchenBeanNew);
                    if (result > 0) {
                        localKitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                        localKitchenBeanNew.is_printed = "0";
                        result = dao.update(localKitchenBeanNew);
                        if (result > 0) {
                            TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                            final KitchenBeanNew addedBean = localKitchenBeanNew;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    kitchenBeans.add(0, addedBean);
                                    kitchenBeans_uncomplete.add(0, addedBean);
                                }
                            });
                        }
                    }
                }
                // Goods rows get the job's storeorder_id, printer id and create_date so
                // getLocalKitchenGoods can find them; tempTime holds the current milliseconds.
                for (KitchenGoodsNew item : localKitchenBeanNew.list) {
                    item.storeorder_id = localKitchenBeanNew.storeorder_id;
                    item.order_printer_id = localKitchenBeanNew.order_printer_id;
                    item.create_date = localKitchenBeanNew.create_date;
                    item.tempTime = "" + System.currentTimeMillis();
                    addKitchenGoodsToDB(item, diningType);
                }
                al_storeorder_id.add(localKitchenBeanNew.storeorder_id);
                StoreOrderBean storeOrderBean = new StoreOrderBean();
                storeOrderBean.storeorder_id = localKitchenBeanNew.storeorder_id;
                storeOrderBean.storeorder_json = localKitchenBeanNew.create_json;
                storeOrderBean.app_json = gson.toJson(localKitchenBeanNew);
                al_storeorders.add(storeOrderBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasAllPrinted;
    }

    /**
     * Stores a job that has a kitchen id. A new job gets short_table_flag_sn from the last four
     * characters of table_flag_sn, or "" when that fails, and is created, dated and put on top of
     * kitchenBeans. A job sent again keeps its row but loses its goods, returns to is_complete
     * "0", raises tcpGetNum for TCP, and is updated. In both cases the new goods are stored and
     * the id is queued in al_got_kitchenId. The method always returns false.
     */
    private boolean addQrKitchenBeanToDB(KitchenBeanNew localKitchenBeanNew, String printer_con_type) {
        boolean hasAllPrinted = false;
        Dao dao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {
            localKitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            if (localKitchenBeanNew.kitchen_id != null) {//qr
                // The kitchen id together with this printer decides whether the job is new or sent
                // again.
                KitchenBeanNew kb = searchQrKitchenBean_kitchenId(localKitchenBeanNew.kitchen_id, localKitchenBeanNew.order_printer_id + "");
                if (kb == null) {
                    if (printer_con_type.equals("tcp")) {
                        localKitchenBeanNew.tcpGetNum++;
                    }
                    try {
                        localKitchenBeanNew.short_table_flag_sn = localKitchenBeanNew.table_flag_sn.substring(localKitchenBeanNew.table_flag_sn.length() - 4);
                    } catch (Exception e) {
                        localKitchenBeanNew.short_table_flag_sn = "";
                    }
                    int result = dao.create(localKitchenBeanNew);
                    if (result > 0) {
                        localKitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                        dao.update(localKitchenBeanNew);
                    }
                    kitchenBeans.add(0, localKitchenBeanNew);
                } else {
                    // Deleting first keeps the old and new goods of one job from both being
                    // listed.
                    delQrKitchenGoods_printjob_id(kb.kitchen_id);
                    kb.is_complete = "0";
                    if (printer_con_type.equals("tcp")) {
                        kb.tcpGetNum++;
                    }
                    updateKitchenBean(kb);
                }
                for (KitchenGoodsNew item : localKitchenBeanNew.list) {
                    item.kitchen_id = localKitchenBeanNew.kitchen_id;
                    item.order_printer_id = localKitchenBeanNew.order_printer_id;
                    item.create_date = localKitchenBeanNew.create_date;
                    item.tempTime = "" + System.currentTimeMillis();
                    addKitchenGoodsToDB(item, localKitchenBeanNew.diningType);
                }
                // PrintedKitchenId pairs kitchen_id with table_flag for the download report.
                al_got_kitchenId.add(new PrintedKitchenId(localKitchenBeanNew.kitchen_id, localKitchenBeanNew.table_flag));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasAllPrinted;
    }

    private boolean hasKitchenGoodsInThisKitchen(KitchenGoodsNew localKitchenGoodsNew, String diningType) {
        boolean has = true;
        try {
            int printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
            if (localKitchenGoodsNew.print_pos_id_str == null) {
                localKitchenGoodsNew.print_pos_id_str = "" + localKitchenGoodsNew.printer_id;
            }
            if (CommonUtils.isPrintInThis(localKitchenGoodsNew.print_pos_id_str, null, "" + printer_id)) {//in this printer
                localKitchenGoodsNew.printer_id = printer_id;
            } else {
                localKitchenGoodsNew.printer_id = 0;
            }
            if (diningType == null || diningType.trim().length() == 0
                    || diningType.equals("fastfood")) {
                localKitchenGoodsNew.printer_id = printer_id;
            }
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                localKitchenGoodsNew.printer_id = printer_id;
            }
            if (localKitchenGoodsNew.itemattr != null &&
                    localKitchenGoodsNew.itemattr.size() > 0) {
                localKitchenGoodsNew.jsonAttrList = gson.toJson(localKitchenGoodsNew.itemattr);
            }
            if (localKitchenGoodsNew.son_list != null && localKitchenGoodsNew.son_list.size() > 0) {
                boolean son_hasInThisKitchen = false;
                for (InnerKitchenGoodsNew goodsNew : localKitchenGoodsNew.son_list) {
                    if (goodsNew.print_pos_id_str == null) {
                        goodsNew.print_pos_id_str = "" + goodsNew.printer_id;
                    }
                    if (CommonUtils.isPrintInThis(goodsNew.print_pos_id_str, "" + localKitchenGoodsNew.printer_id, "" + printer_id)) {//in this printer
                        goodsNew.printer_id = printer_id;
                        son_hasInThisKitchen = true;
                    } else {
                        goodsNew.printer_id = 0;
                    }
                    if (diningType == null || diningType.trim().length() == 0
                            || diningType.equals("fastfood")) {
                        goodsNew.printer_id = printer_id;
                        son_hasInThisKitchen = true;
                    }
                    if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                        goodsNew.printer_id = printer_id;
                        son_hasInThisKitchen = true;
                    }
                }
                localKitchenGoodsNew.jsonInnerGoodsList = gson.toJson(localKitchenGoodsNew.son_list);
                if (!son_hasInThisKitchen && localKitchenGoodsNew.printer_id == 0) {
                    has = false;
                } else {
                    has = true;
                }
            } else {
                if (localKitchenGoodsNew.printer_id == 0) {
                    has = false;
                } else {
                    has = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * Decides whether a goods row belongs to this kitchen, and stores it only then. printer_id
     * becomes this POS id when CommonUtils.isPrintInThis accepts print_pos_id_str, which falls
     * back to the old printer_id. It also becomes this POS id when diningType is blank or fast
     * food, or when the POS has is_follow 1, and 0 otherwise. Children are judged the same way,
     * with the parent's new printer_id passed in as well. Attributes and children are saved as
     * JSON columns.
     */
    private void addKitchenGoodsToDB(KitchenGoodsNew localKitchenGoodsNew, String diningType) {
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {
            int printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
            if (localKitchenGoodsNew.print_pos_id_str == null) {
                localKitchenGoodsNew.print_pos_id_str = "" + localKitchenGoodsNew.printer_id;
            }
            if (CommonUtils.isPrintInThis(localKitchenGoodsNew.print_pos_id_str, null, "" + printer_id)) {//in this printer
                localKitchenGoodsNew.printer_id = printer_id;
            } else {
                localKitchenGoodsNew.printer_id = 0;
            }
            // Fast food and blank dining types put every goods row in this kitchen, whatever its
            // printer list says.
            if (diningType == null || diningType.trim().length() == 0
                    || diningType.equals("fastfood")) {
                localKitchenGoodsNew.printer_id = printer_id;
            }
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                localKitchenGoodsNew.printer_id = printer_id;
            }
            if (localKitchenGoodsNew.itemattr != null &&
                    localKitchenGoodsNew.itemattr.size() > 0) {
                localKitchenGoodsNew.jsonAttrList = gson.toJson(localKitchenGoodsNew.itemattr);
            }
            boolean hasInThisPrinter = false;
            if (localKitchenGoodsNew.son_list != null && localKitchenGoodsNew.son_list.size() > 0) {
                boolean son_hasInThisKitchen = false;
                for (InnerKitchenGoodsNew goodsNew : localKitchenGoodsNew.son_list) {
                    if (goodsNew.print_pos_id_str == null) {
                        goodsNew.print_pos_id_str = "" + goodsNew.printer_id;
                    }
                    if (CommonUtils.isPrintInThis(goodsNew.print_pos_id_str, "" + localKitchenGoodsNew.printer_id, "" + printer_id)) {//in this printer
                        goodsNew.printer_id = printer_id;
                        son_hasInThisKitchen = true;

                    } else {
                        goodsNew.printer_id = 0;
                    }
                    if (diningType == null || diningType.trim().length() == 0
                            || diningType.equals("fastfood")) {
                        goodsNew.printer_id = printer_id;
                        son_hasInThisKitchen = true;
                    }
                    if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                        goodsNew.printer_id = printer_id;
                        son_hasInThisKitchen = true;
                    }
                }
                localKitchenGoodsNew.jsonInnerGoodsList = gson.toJson(localKitchenGoodsNew.son_list);
                // Example: a set meal for another kitchen with one child for this one is stored
                // with printer_id 0 and that child set to this POS. The ticket then prints the
                // parent at normal size and the child at double size.
                if (son_hasInThisKitchen || localKitchenGoodsNew.printer_id != 0) {
                    hasInThisPrinter = true;
                } else {
                    hasInThisPrinter = false;
                }
            } else {
                if (localKitchenGoodsNew.printer_id == 0) {
                    hasInThisPrinter = false;
                } else {
                    hasInThisPrinter = true;
                }
            }

            // Rows that belong to another kitchen are never stored, so they cannot appear on
            // tickets or cards here.
            if (hasInThisPrinter) {
                dao.create(localKitchenGoodsNew);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread pool so printing never blocks the main thread; results come back only as
     * handler messages.
     */
    @Override
    public void toPrint(final boolean localPrinter, final KitchenBeanNew mPrintOrderBean) {
        Runnable printRunnable = new Runnable() {
            @Override
            public void run() {
                // several goods are printed as one ticket each
                if (mPrintOrderBean != null && mPrintOrderBean.list != null && mPrintOrderBean.list.size() > 1) {
                    // The job is copied through a Gson round trip, so each single-goods ticket
                    // gets its own job object. Example: three goods give three tickets, labelled
                    // parent_order_sn/goods_id/0, /1 and /2 for fast food, or with
                    // transfer_kitchen_order in front otherwise. The success message later marks
                    // each copy as printed, not the original.
                    String json_mPrintOrderBean = gson.toJson(mPrintOrderBean);
                    for (KitchenGoodsNew listItem : mPrintOrderBean.list) {
                        KitchenBeanNew oneItem = gson.fromJson(json_mPrintOrderBean, KitchenBeanNew.class);
                        oneItem.list = new ArrayList<>();
                        oneItem.list.add(listItem);
                        if (mPrintOrderBean.diningType.equals("fastfood")) {
                            newPrintMsg = oneItem.parent_order_sn + "/" + listItem.goods_id + "/" + mPrintOrderBean.list.indexOf(listItem);
                        } else {
                            newPrintMsg = oneItem.transfer_kitchen_order + "/" + listItem.goods_id + "/" + mPrintOrderBean.list.indexOf(listItem);
                        }
                        printNow(oneItem, localPrinter);
                    }
                } else {
                    // A null job prints nothing, and a job with zero or one goods is printed as it
                    // is.
                    if (mPrintOrderBean == null) {
                        return;
                    }
                    if (mPrintOrderBean.diningType.equals("fastfood")) {
                        newPrintMsg = mPrintOrderBean.parent_order_sn;
                    } else {
                        newPrintMsg = mPrintOrderBean.transfer_kitchen_order;
                    }
                    printNow(mPrintOrderBean, localPrinter);
                }
            }
        };
        // execute returns at once, so the caller never waits for the printer.
        cachedThreadPool.execute(printRunnable);
    }

    /**
     * Maps the printer's status text to an action by comparing it with string resources. Error,
     * overheating and WiFi connection failure post a failure message. A connection or WiFi
     * connection dismisses the printer dialog and clears the matching shown flag.
     */
    @Override
    public void callBackPrintStatus(CommonFileds.OPERFLAG flag, Object obj) {
        if (obj.equals(ctx.getString(R.string.printer_error)) || obj.equals(ctx.getString(R.string.printer_hot))) {
            sendFlagPrintFailed(obj.toString());
        } else if (obj.equals(ctx.getString(R.string.connect))) {
            promptDialog_printer.dismiss();
            CommonFileds.isPrintStatusDialogShow = false;
        } else if (obj.equals(ctx.getString(R.string.wifi_printer_connect_fail))) {
            sendFlagPrintFailed(obj.toString());
        } else if (obj.equals(ctx.getString(R.string.wifi_printer_connected))) {
            promptDialog_printer.dismiss();
            CommonFileds.isPrintWifiStatusDialogShow = false;
        }
    }

    /**
     * Created with the activity on the main thread and bound to that thread's looper, so dialogs,
     * adapters and timers are touched only from here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_AUTO_ASK:
                    // Closes the poll loop: the timer posts this message, and autoAsk starts the
                    // next timer.
                    autoAsk();
                    break;
                case FLAG_PRINT_FAILED:
                    if (msg.obj != null) {
                        // printOrderBean, not the message object, is marked failed; the message
                        // text only chooses the dialog. A printer error shows the status dialog. A
                        // WiFi failure hides the title, shows the WiFi dialog and starts the ping
                        // countdown that writes into its title. Any other text, such as
                        // overheating, only marks the failure.
                        setPrintFailOrder(printOrderBean);
                        if (msg.obj.equals(ctx.getString(R.string.printer_error))) {
                            promptDialog_printer.showPrinterStatusDialog(100, "" + msg.obj.toString(), CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.PRINT_STATUS);
                            CommonFileds.isPrintStatusDialogShow = true;
                        } else if (msg.obj.equals(ctx.getString(R.string.wifi_printer_connect_fail))) {
                            promptDialog_printer.showTitle = false;
                            promptDialog_printer.showPrinterStatusDialog(101, "" + msg.obj.toString(), CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
                            countDownPing(CommonFileds.KitchenScheduledSec * 1000);
                            CommonFileds.isPrintWifiStatusDialogShow = true;
                        }
                    }
                    break;


                case FLAG_PRINT_SUCCESS:
                    // instanceof also rejects a null object.
                    if (msg.obj != null && msg.obj instanceof KitchenBeanNew) {
                        KitchenBeanNew item = (KitchenBeanNew) msg.obj;

                        // Jobs without a kitchen id go to setKitchenPrintRecord and the others to
                        // setQrKitchenPrintRecord; either way the failure mark is cleared
                        // afterwards.
                        if (item.kitchen_id == null || item.kitchen_id.trim().length() == 0) {//tangshi
                            setKitchenPrintRecord(item);
                        } else {
                            setQrKitchenPrintRecord(item);
                        }
                    }
                    setPrintFailOrder(null);
                    break;

            }
        }
    };

    /**
     * Store orders added by addKitchenBeanToDB, emptied by refreshKitchenListNew and clearAll.
     */
    private ArrayList<String> al_storeorder_id = new ArrayList<>();
    private ArrayList<StoreOrderBean> al_storeorders = new ArrayList<>();
    /**
     * PrintedKitchen entries added by setQrKitchenPrintRecord and emptied by
     * refreshKitchenListNew.
     */
    private ArrayList<PrintedKitchen> al_printed_kitchen = new ArrayList<>();
    /**
     * Kitchen ids received in the current poll; setQrKitchenGotRecordWithJson sends them, and
     * refreshKitchenListNew empties the list.
     */
    private ArrayList<PrintedKitchenId> al_got_kitchenId = new ArrayList<>();
    private Gson gson = new Gson();

    /**
     * Raw Comparator for KitchenBeanNew that orders by create_date as text and returns 0 when
     * either date is null.
     */
    public class OrderDateComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            KitchenBeanNew user0 = (KitchenBeanNew) arg0;
            KitchenBeanNew user1 = (KitchenBeanNew) arg1;
            int flag = 0;
            // Because the dates are zero-padded and run from year to second, text order equals
            // time order.
            if (user1.create_date != null && user0.create_date != null) {
                flag = user0.create_date.compareTo(user1.create_date);
            }
            return flag;
        }
    }

    /**
     * Every job marked printed in recordPrintMsgToLocal is appended here, and only clearAll
     * empties it.
     */
    private ArrayList<KitchenBeanNew> alPrintedAll = new ArrayList<>();// 打印完毕的kitchenBeans
    /**
     * Label of the ticket most recently passed to printNow, written from the print thread by
     * toPrint.
     */
    private String newPrintMsg = "";
    private String oldPrintMsg = "";
    /**
     * Creates threads on demand, so tickets from separate toPrint calls can print at the same
     * time.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

}
