/*
 * Runs the main management screen of the POS app. One container holds a store-list fragment and a
 * management fragment, and the screen swaps them as a store is picked or left. It runs a TCP
 * server plus TCP clients for printers and manager machines, and turns incoming order messages
 * into kitchen tickets that go to whichever kitchen screen is open. Retrofit calls cover version
 * checks, logout, payment adjustment, cash in and out, and crash-log upload, while broadcast
 * receivers, timers and a handler keep a status strip of memory, IP, network and printer current.
 * Shared state such as the current store and POS and the other open screens lives in static
 * CommonFileds fields, which this class both reads and writes.
 */
package com.jalridor.pos.manage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gprinter.command.EscCommand;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.marquee.dingrui.marqueeviewlib.MarqueeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.R;
import com.jalridor.pos.SecondaryScreenDislay;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DeskService;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.JobSchedulerService;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.EditionUpdateDialog;
import com.jalridor.pos.custom.dialog.HelpDialog;
import com.jalridor.pos.custom.dialog.MemberTagMDialog;
import com.jalridor.pos.custom.dialog.PaymentAdjustmentDialog;
import com.jalridor.pos.custom.dialog.PosChangeDialog;
import com.jalridor.pos.custom.dialog.PosSettingDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.RestartPromptDialog;
import com.jalridor.pos.custom.dialog.ReviewMemberMDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberMDialog;
import com.jalridor.pos.custom.dialog.UploadLocalOrderDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.custom.popup.MemberPopupWindow;
import com.jalridor.pos.custom.popup.SettingPopupWindow;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.Collect;
import com.jalridor.pos.dine.dinebean.TransferToKitchenBean;
import com.jalridor.pos.log.bean.LogoutRequest;
import com.jalridor.pos.log.bean.LogoutResponse;
import com.jalridor.pos.manage.adapter.CardInBillAdapter;
import com.jalridor.pos.manage.bean.AddCash;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.CardInBill;
import com.jalridor.pos.manage.bean.GetLastestCash;
import com.jalridor.pos.manage.bean.GetNewVersionRequest;
import com.jalridor.pos.manage.bean.GetNewVersionResult;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.InsertCrashLogRequest;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PaymentAdjustment;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.fragment.ManageFragment;
import com.jalridor.pos.manage.fragment.StoreFragment;
import com.jalridor.pos.manage.fragment.manageFra.KitchenFragment;
import com.jalridor.pos.managermachine.ManagerMachineActivity;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;
import com.jalridor.pos.managermachine.bean.UpdatePosError;
import com.jalridor.pos.mycamera.CameraUtils;
import com.jalridor.pos.mycamera.CropImageActivity;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.LocalOrderBean;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.print.ThreadPool;
import com.jalridor.pos.settings.SettingsActivity;
import com.jalridor.pos.upload.DoneListener;
import com.jalridor.pos.upload.UploadBean;
import com.jalridor.pos.upload.UploadFileTask;
import com.jalridor.pos.vendingmachine.VendingMachineTestActivity;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import com.mellaDor.TcpServer;
import com.mellaDor.TcpServerInterFace;
import com.view.MyRecycleView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides being the host activity, it is the printer-status listener for MyPrinter, the click
 * listener for the title views, the message sink for TcpServer (gotClientMsg) and the completion
 * listener for photo uploads (jobDone).
 */
public class ManageActivity extends BaseActivity implements MyNewPrinter.PrintListener, View.OnClickListener,
        TcpServerInterFace, DoneListener {


    /**
     * Built lazily by changeFragment the first time a store is opened. It is set back to null when
     * a different store is chosen, so every method that reaches into it or its child fragments
     * checks for null first.
     */
    public ManageFragment manageFragment;
    /**
     * Built once in onCreate and added to R.id.main_fragment; after that it is only hidden or
     * shown, never removed.
     */
    private StoreFragment storeFragment;

    /**
     * Set to this in onCreate and used for toasts, preferences and resources, including from
     * callbacks that run after the activity moved on.
     */
    public Context context;

    private ImageView iv_title_user;
    private ImageView iv_title_checker;
    private TextView tv_title_username;
    private ImageView iv_title_setting;
    public TextView tv_title_pos;
    public TextView tv_title_store;
    public TextView tv_update_apk;
    public TextView tv_title_close;

    /**
     * Taken from getSupportFragmentManager in initValue and reused by every call to changeFragment
     * to begin a transaction.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds whichever transaction is open. initValue begins the first one, onCreate adds
     * storeFragment to it, and commit() commits whatever is held here, so a new one must be begun
     * before any further changes.
     */
    private FragmentTransaction transaction;

    private SettingPopupWindow popupWindow;

    private PosChangeDialog posChangeDialog;
    public PosSettingDialog posSettingDialog;

    private PaymentAdjustmentDialog adjustmentDialog;


    public HelpDialog helpDialog;

    private SessionManager sessionManager;
    public String userId;
    public String sessionId;
    public String userIcon;
    public APIService mAPIService;
    private DataBaseHelper dataBaseHelper;

    private InputMethodManager inputMethodManager;

    private String TAG = ManageActivity.class.getSimpleName();

    /**
     * Time in milliseconds of the last back press that only showed the exit hint. onKeyDown
     * measures the next press against it.
     */
    private long clickTime = 0L;

    public PosBean clickPosBean;


    public boolean isNeedToOpenPos = false;

    private EditionUpdateDialog updateDialog;

    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;//ImageLoader管理类
    public WaitDialog waitDialog;

    // 网络状态广播接受者
    private NetworkBroadcastReceiver receiver;
    private NetworkConnectChangedReceiver networkConnectReceiver;
    private IntentFilter intentFilter;
    /**
     * Filled in the constructor with the Wi-Fi signal and connectivity actions. onStart builds its
     * IntentFilter from it, and NetworkBroadcastReceiver gets the same list to decide which
     * broadcasts to act on.
     */
    private ArrayList<String> myActions = new ArrayList<>();
    private MarqueeView marquee;

    /**
     * Memory summary built by getMemUsed and shown in tv_mem_me and in the marquee text.
     */
    public String mem_me_str;

    /**
     * Internet reachability note written by the callback in getInternetAvailable.
     */
    public String net_me_str;
    /**
     * Network label built by NetworkBroadcastReceiver and read by setMarquee.
     */
    public String wifi_me_str;
    public TextView tv_wifi_me;
    public String printerset_me_str;
    public TextView tv_printer_me;
    public TextView tv_mem_me;
    public TextView tv_ip_me;
    public TextView tv_internet_me;
    public LinearLayout tv_printer_last;
    public TextView tv_lastSuccess;
    public TextView tv_lastFail;
    public View tv_weight1;

    public LinearLayout ll_wifi;
    public TextView tv_wifi;
    public TextView tv_nowifi;

    public LinearLayout ll_title;

    public MyPrinter myPrinter;
    private String localIp;

    public ArrayList<StoreBean.PrinterMsg> alPrinterThisKitchen = new ArrayList<>();

    public ArrayList<StoreBean.PrinterMsg> alPrinterTransfer = new ArrayList<>();

    private Gson gson;

    /**
     * Created only when the base URL names a dev server (setFontWaver). It drives the blinking
     * practice banner and is cancelled in onDestroy.
     */
    Timer timer = null;

    /**
     * Blink phase read and flipped by RequestTimerTask on the UI thread.
     */
    boolean change = false;

    public LinearLayout ll_practice;
    public LinearLayout ll_search;

    public TextView tv_practice;
    public TextView tv_search;

    public TextView tv_cancel;
    public TextView tv_copy;

    public TcpServer tcpServer;
    public ManagerMachineActivity managerMachineActivity;
    public MemberLevelActivity memberLevelActivity;
    public View openPosView;

    /**
     * Together with isNeedAskAgain, decides whether onResume tries to open the secondary-screen
     * presentation. With both false it tries and may prompt. After confirm (true, true) it tries
     * again on each resume without prompting. After cancel (true, false) it stops trying.
     */
    private boolean isAsked = false;
    private boolean isNeedAskAgain = false;

    private String str_printerset;
    private String maxmemory;
    private String totalmemory;
    private String freememory;

    /**
     * The two actions are added here so the list is ready before initTitle hands it to
     * NetworkBroadcastReceiver and before onStart builds the filter from it.
     */
    public ManageActivity() {
        myActions.add("android.net.wifi.RSSI_CHANGED");
        myActions.add("android.net.conn.CONNECTIVITY_CHANGE");
    }

    /**
     * Passes this as both context and listener, so every message the server reads comes back
     * through gotClientMsg.
     */
    public void startTcpServer() {
        tcpServer = TcpServer.getInstance(this, this);
        tcpServer.startServer();
        Toast.makeText(context, "TCP服务端已开启", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from onDestroy. It fetches the instance again, so it works even if startTcpServer
     * never stored one.
     */
    public void stopTcpServer() {
        tcpServer = TcpServer.getInstance(this, this);
        tcpServer.stopServer();
        Toast.makeText(context, "TCP服务端已关闭", Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs tcpServer to have been set by startTcpServer or stopTcpServer; uniqueId picks the
     * connected client that gets the text.
     */
    public void sendMsgToClient(String msg, String uniqueId) {
        tcpServer.sendMsgToClient(msg, uniqueId);
    }

    /**
     * Rebuilds both client maps from the current store's printers and from the manager machine
     * list.
     */
    public void startTcpClient() {
        startTcpPrinterClient();
        startTcpManagerClient();
    }

    /**
     * Builds one client per printer that has a non-blank tcp_ip, first from printerMsgs (type
     * "printer") and then from followMsgs (type "follow"). The map is keyed by IP, so a follow
     * printer with the same IP as a normal printer replaces it. Clearing the map only drops the
     * references; stopTcpPrinterClient is the method that calls disConnect on the entries.
     */
    public void startTcpPrinterClient() {
        Log.e(TAG, "startTcpPrinterClient: ");
        CommonFileds.hm_tcpPrinterClients.clear();
        for (StoreBean.PrinterMsg printerMsg : CommonFileds.currentStore.printerMsgs) {
            // Each printer has its own try so one bad entry does not stop the clients for the
            // rest.
            try {
                if (printerMsg.tcp_ip != null && printerMsg.tcp_ip.trim().length() != 0) {
                    TcpPrinterClient tcpPrinterClient = new TcpPrinterClient(this, printerMsg.tcp_ip);
                    tcpPrinterClient.printerName = printerMsg.printer_name;
                    tcpPrinterClient.printerType = "printer";
                    tcpPrinterClient.setClient(printerMsg.tcp_ip);
                    // The client is stored under its IP before connecting, so the map lists it
                    // whatever the connect outcome.
                    CommonFileds.hm_tcpPrinterClients.put(printerMsg.tcp_ip, tcpPrinterClient);
                    tcpPrinterClient.connect();
                }
            } catch (Exception e) {

            }
        }
        // Follow printers get the same handling, with printerType "follow" so receivers can tell
        // the two kinds apart.
        for (StoreBean.PrinterMsg printerMsg : CommonFileds.currentStore.followMsgs) {
            try {
                if (printerMsg.tcp_ip != null && printerMsg.tcp_ip.trim().length() != 0) {
                    TcpPrinterClient tcpPrinterClient = new TcpPrinterClient(this, printerMsg.tcp_ip);
                    tcpPrinterClient.printerName = printerMsg.printer_name;
                    tcpPrinterClient.printerType = "follow";
                    tcpPrinterClient.setClient(printerMsg.tcp_ip);
                    CommonFileds.hm_tcpPrinterClients.put(printerMsg.tcp_ip, tcpPrinterClient);
                    tcpPrinterClient.connect();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same pattern for the manager machines in CommonFileds.managerMachineIps: blank IPs are
     * skipped, the map is keyed by IP, and pos_name becomes the client's managerName.
     */
    private void startTcpManagerClient() {
        CommonFileds.hm_tcpManagerClients.clear();
        for (CallingMachineIp m : CommonFileds.managerMachineIps) {
            try {
                if (m.ip != null && m.ip.trim().length() != 0) {
                    TcpManagerClient tcpManagerClient = new TcpManagerClient(this, m.ip);
                    tcpManagerClient.managerName = m.pos_name;
                    tcpManagerClient.setClient(m.ip);
                    CommonFileds.hm_tcpManagerClients.put(m.ip, tcpManagerClient);
                    tcpManagerClient.connect();
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Disconnects every printer client but leaves the entries in the map; startTcpPrinterClient
     * clears it when it rebuilds.
     */
    public void stopTcpPrinterClient() {
        for (String item : CommonFileds.hm_tcpPrinterClients.keySet()) {
            System.out.println("Item :" + item + " Count:" + CommonFileds.hm_tcpPrinterClients.get(item));
            CommonFileds.hm_tcpPrinterClients.get(item).disConnect();
        }
    }

    /**
     * Disconnects every manager client and, like the printer version, keeps the map entries.
     */
    public void stopTcpManagerClient() {
        for (String item : CommonFileds.hm_tcpManagerClients.keySet()) {
            System.out.println("Item :" + item + " Count:" + CommonFileds.hm_tcpManagerClients.get(item));
            CommonFileds.hm_tcpManagerClients.get(item).disConnect();
        }
    }

    private String str_wifi_best;
    private String str_wifi_good;
    private String str_wifi_less;
    private String str_wifi_weak;
    private String str_wifi_no;
    private String str_wifi_name;

    /**
     * Puts the base URL into the copyable search text. When the URL contains "dev" it shows the
     * practice banner and starts a timer that fires after 1 ms and then every 500 ms, so the text
     * flips color twice a second.
     */
    private void setFontWaver() {
        tv_search.setText(CommonFileds.baseUrl);
        if (CommonFileds.baseUrl.contains("dev")) {
            ll_practice.setVisibility(View.VISIBLE);
            timer = new Timer();
            timer.schedule(new RequestTimerTask(), 1, 500);
        } else {
            ll_practice.setVisibility(View.GONE);
        }

    }

    /**
     * Registers this activity for printer status callbacks and borrows the printer's handler. It
     * connects only when the saved connection type is "1", using the front_ip and front_port
     * stored in the session settings.
     */
    public void autoConWifi() {
        myPrinter.printStatusListener = this;
        mHandler = myPrinter.mHandler;
        String choose = LocalPreference.getInstance(this).getString("printer_connect_type");
        if (choose.equals("1")) {
            String ip = sessionManager.getSettingsDetails().get("front_ip");
            String port = sessionManager.getSettingsDetails().get("front_port");
            myPrinter.wifiConn(ip, port);
        }
    }

    /**
     * Runs on the Timer thread, so the color change is posted with runOnUiThread, since views may
     * only be touched on the main thread. Each tick alternates transparent and red, giving a
     * one-second blink cycle at the 500 ms period.
     */
    class RequestTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (change) {
                        change = false;
                        tv_practice.setTextColor(Color.TRANSPARENT);
                    } else {
                        change = true;
                        tv_practice.setTextColor(Color.RED);
                    }
                }
            });
        }
    }

    /**
     * Order matters in setup. The time receiver and refresh timer start before the restart check,
     * and if a restart is needed everything after that check is skipped. initService fills
     * mAPIService, userId and sessionId, which the dialogs built in initValue need. initValue
     * loads the strings and image loader that initTitle uses. initTitle finds the status views
     * that getNeedfulInfo writes to.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        context = this;
        gson = new Gson();
        registTimeChangeReceiver();
        // Width and height are only known after layout, so they are read in a posted runnable and
        // saved in MemberPopupWindow's static fields.
        final View popup_member = findViewById(R.id.popup_member);
        popup_member.post(new Runnable() {
            @Override
            public void run() {
                MemberPopupWindow.popupHeight = popup_member.getHeight();//得到view绘制后的实际高度
                MemberPopupWindow.popupWidth = popup_member.getWidth();
            }
        });
        doneTimer();
        // Returns before this activity is registered in CommonFileds and before any other setup
        // runs.
        if (CommonUtils.isNeedRestart(this)) {
            return;
        }
        // Lets fragments, dialogs and other activities reach this screen through the shared field.
        CommonFileds.manageActivity = this;

        sessionManager = SessionManager.getInstance(this);
        //获取打印机实例
        myPrinter = MyPrinter.getInstance(this);
        //自动尝试连接Wifi打印机
        autoConWifi();
        CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_write, 9);
        //判断是否开了定位
        CommonUtils.isOPenGps(this);

        // Writes "0" under kitchen_lock each time the screen is created. The isKitchenLock checks
        // in onClick and the settings menu read the session state.
        sessionManager.putSessionInfoSettings("kitchen_lock", "0");
        initService();
        initValue();
        initTitle();
        getCardsInBillBitmap();
        getNeedfulInfo();
        // The wait dialog is shown here and handed to StoreFragment on the next line, which
        // receives the same instance.
        waitDialog.showDialog(null, true);
        storeFragment = new StoreFragment(this, mAPIService, waitDialog);
        // Uses the transaction begun in initValue; commit() on the next line applies it.
        transaction.add(R.id.main_fragment, storeFragment);
        commit();
        // Clears expired local orders and their cart rows before any fragment loads them.
        deleteOverTimeOrders();
        initPromptDialog2();
        // Needs sessionId, so it runs after initService.
        initLocalOrderDialog();
        helpDialog = new HelpDialog(this, sessionManager);

        // A silent check: with true, no toast or dialog appears, and only the update badge in the
        // title may change.
        getNewVersion(true);

        initPhotoError();

        //启动TCP服务
        startTcpServer();
        startDeskService();
        startJobService();


        // The four mail settings are copied to CommonUtils only when all four are non-empty. The
        // first missing one returns, leaving the CommonUtils values as they were.
        String email_address = LocalPreference.getInstance(context).getString("email_address");
        String email_pwd = LocalPreference.getInstance(context).getString("email_pwd");
        String email_server = LocalPreference.getInstance(context).getString("email_server");
        String email_port = LocalPreference.getInstance(context).getString("email_port");
        if (email_address != null && email_address.length() > 0) {

        } else {
            return;
        }
        if (email_pwd != null && email_pwd.length() > 0) {

        } else {
            return;
        }
        if (email_server != null && email_server.length() > 0) {

        } else {
            return;
        }
        if (email_port != null && email_port.length() > 0) {

        } else {
            return;
        }
        CommonUtils.fromAddress = email_address;
        CommonUtils.fromPwd = email_pwd;
        CommonUtils.mailServerHost = email_server;
        CommonUtils.serverPort = email_port;

    }

    /**
     * Replaces the process VM policy with one built from a fresh builder.
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Backing list for the card-in-bill preview; filled by initCardsInBill.
     */
    private ArrayList<CardInBill> items = new ArrayList<CardInBill>();
    public Bitmap cardInBillBitmap;
    private CardInBillAdapter cardInBillAdapter;
    private MyRecycleView rvCardInBill;

    /**
     * Renders the card list into a bitmap kept in cardInBillBitmap. The list is set to 70 mm wide:
     * applyDimension uses px = mm * xdpi / 25.4, so at an xdpi of 160 it is about 440.9, cut to
     * 440 px. scaleDensity is cached here for later text sizing.
     */
    private void getCardsInBillBitmap() {
        initCardsInBill();
        scaleDensity = this.getResources().getDisplayMetrics().scaledDensity;
        rvCardInBill = (MyRecycleView) findViewById(R.id.rvCardInBill);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 70,
                getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvCardInBill.getLayoutParams();
        lp.width = width;
        rvCardInBill.setLayoutParams(lp);
        cardInBillAdapter = new CardInBillAdapter(this, items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvCardInBill.setLayoutManager(linearLayoutManager);
        rvCardInBill.setAdapter(cardInBillAdapter);
        cardInBillAdapter.notifyDataSetChanged();
        // The bitmap is taken right after the adapter is bound, from the view as it is at this
        // moment.
        cardInBillBitmap = CommonUtils.saveViewAsBitmap(rvCardInBill);

    }

    public float scaleDensity;

    /**
     * Every 90 seconds, starting one second after creation, this calls doTimeChanged on the dine
     * screen if one is registered. The call runs on the Timer's own thread, not the main thread.
     */
    private void doneTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                if (CommonFileds.dineActivity != null) {
                    CommonFileds.dineActivity.doTimeChanged();
                }
            }
        };

        refreshtimer = new Timer(true);    //这里如果里面的参数不为true，则主界面退出后定时器仍然在运行
        // 1000 ms first delay and a 90000 ms period; cancelled in onDestroy.
        refreshtimer.schedule(task, 1000, 90000);
    }

    public String str_tips31;

    private Handler mHandler;

    /**
     * Builds the prompt that asks for the overlay permission a second-screen presentation needs.
     * Confirm sends the user to settings and asks onResume to retry. Cancel stops both the retry
     * and the prompt.
     */
    private void initPromptDialog2() {
        promptDialog2 = new PromptDialog(this, getString(R.string.str_set_display));
        promptDialog2.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                isAsked = true;
                isNeedAskAgain = true;
                CommonUtils.goToSettings(ManageActivity.this);
            }

            @Override
            public void cancel() {
                isNeedAskAgain = false;
                isAsked = true;
            }

            @Override
            public void restartApp() {

            }
        });
    }

    /**
     * Builds the dialogs for local-mode orders that are not yet uploaded. restart() gets flag 1
     * from the restart menu item and flag 2 from the logout item, set by the showDialog calls in
     * initPopupWindow.
     */
    private void initLocalOrderDialog() {
        uploadLocalOrderDialog = new UploadLocalOrderDialog(this, sessionId);
        restartPromptDialog = new RestartPromptDialog(this);
        restartPromptDialog.setOnListener(new RestartPromptDialog.OnListener() {
            @Override
            public void restart(int flag) {
                // Flag 1 restarts the app. Flag 2 goes on to the ordinary logout confirmation,
                // whose confirm with flag 102 calls logOut.
                if (flag == 1) {
                    CommonUtils.restartApp(ManageActivity.this);
                } else if (flag == 2) {
                    promptDialog.showDialog(102, str_sure_logout, CommonFileds.DialogType.TYPE_CONFIRM);
                }
            }

            @Override
            public void upload(int flag) {//点击上传按钮
                // Local orders are looked up by stores_id and pos_history_id, so both current
                // store and current POS must be set. An empty result leaves the upload dialog
                // closed.
                if (CommonFileds.currentStore != null && CommonFileds.currentPos != null) {
                    List<LocalModeOrderBean> modeOrderBeans = DBReserveUtils.getLocalModeOrders(ManageActivity.this, CommonFileds.currentStore.stores_id, CommonFileds.currentPos.pos_history_id);
                    if (modeOrderBeans != null && modeOrderBeans.size() > 0) {
                        uploadLocalOrderDialog.showDialog(modeOrderBeans);
                    }
                }

            }

            @Override
            public void cancel(int flag) {

            }
        });
    }

    /**
     * On each resume it refreshes the memory line, may open the customer-facing display, and shows
     * any refund left pending by goToRefund.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMemUsed();
        // Trace: on a first resume both flags are false, so the block runs. After a cancel
        // (isAsked true, isNeedAskAgain false) the block is skipped for good.
        if (!isAsked || isNeedAskAgain) {
            DisplayManager mDisplayManager;
            //屏幕管理类
            mDisplayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            Display[] displays = mDisplayManager.getDisplays();// 得到当前可用显示的数组
            // Needs API 23 or higher for Settings.canDrawOverlays and at least two displays;
            // displays[1] is the first one after the built-in screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && displays.length >= 2) {
                if (Settings.canDrawOverlays(this)) {
                    try {
                        // isAsked is set before showing, so a presentation that throws is not
                        // retried on later resumes unless isNeedAskAgain is true.
                        isAsked = true;
                        CommonFileds.secondaryScreenDislay = new SecondaryScreenDislay(this, displays[1]);
                        // From Android 11 a presentation's window context only takes its own type.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        CommonFileds.secondaryScreenDislay.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        CommonFileds.secondaryScreenDislay.show();
                        CommonUtils.updateDisplay(null, false);
                    } catch (Exception e) {
                        // On any failure the shared presentation reference is cleared, so other
                        // code that checks it for null does not use a half-built display.
                        CommonFileds.secondaryScreenDislay = null;
                    }
                } else if (!isNeedAskAgain) {
                    promptDialog2.showDialog(CommonFileds.DialogType.TYPE_CONFIRM, null, null);
                }
            }

        }
        // Runs after the refund target was stored by goToRefund, called from another screen that
        // then finished to come back here.
        isNeedShowRefund();

    }


    /**
     * Both receivers get the same filter, built from myActions. They are created in initTitle and
     * must be unregistered in onStop to keep registration balanced.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        for (String action : myActions) {
            filter.addAction(action);
        }

        registerReceiver(receiver, filter);
        registerReceiver(networkConnectReceiver, filter);

    }

    /**
     * Pairs with onStart. Receivers registered and never unregistered would leak the activity.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(receiver);
        unregisterReceiver(networkConnectReceiver);
    }


    /**
     * Caches localized strings in fields. Called from initValue and again from updateView, so
     * after a language change the cached text follows the new locale.
     */
    private void initStrValue() {
        str_bad_net = getString(R.string.str_bad_net);
        str_ask_fail = getString(R.string.str_ask_fail);
        str_operate_success = getString(R.string.str_operate_success);
        str_sure_logout = getString(R.string.str_sure_logout);
        str_tips0 = getString(R.string.str_tips0);
        str_pos_tishi5 = getString(R.string.str_pos_tishi5);
        str_no_get_pos_id = getString(R.string.str_no_get_pos_id);
        str_no_get_payment = getString(R.string.str_no_get_payment);
        str_tips31 = getString(R.string.str_tips31);
        str_beta = getString(R.string.str_beta_update);

        str_wifi_best = getString(R.string.str_wifi_best);
        str_wifi_good = getString(R.string.str_wifi_good);
        str_wifi_less = getString(R.string.str_wifi_less);
        str_wifi_weak = getString(R.string.str_wifi_weak);
        str_wifi_no = getString(R.string.str_wifi_no);
        str_wifi_name = getString(R.string.str_wifi_name);

        str_printerset = getString(R.string.printerset);
        maxmemory = getString(R.string.maxmemory);
        totalmemory = getString(R.string.totalmemory);
        freememory = getString(R.string.freememory);

        str_print_time = getString(R.string.str_print_time);
        str_wait_num = getString(R.string.str_wait_num);
        str_goods_price = getString(R.string.str_goods_price);
        str_scale = getString(R.string.str_scale);
        str_subtotal = getString(R.string.str_subtotal);
        str_welcome1 = getString(R.string.str_welcome1);
        str_package_date = getString(R.string.str_package_date);
        str_remarks = context.getString(R.string.str_remarks);
        str_member_mobile = getString(R.string.str_member_mobile);
        str_start_recognition = context.getString(R.string.str_start_recognition);
        str_device_not_found = context.getString(R.string.str_device_not_found);

        str_day = context.getString(R.string.the_day);
        str_hour = context.getString(R.string.the_hour);
        str_minute = context.getString(R.string.the_minute);
    }

    /**
     * Currency symbol for display. initValue sets it from the current store, and it is empty when
     * no store is selected.
     */
    public String str_rmb_flag;

    private void initValue() {

        // Shared database helper, used by deleteOverTimeOrders through getLastDao.
        dataBaseHelper = DataBaseHelper.getInstance(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //初始化图片缓存的配置信息
        configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(20 * 1024 * 1024)  //内存缓存的最大值
                .discCacheSize(100 * 1024 * 1024)  //磁盘缓存的最大值
                .build();
        //初始化参数
        options = new DisplayImageOptions.Builder()

                .cacheInMemory(false)

                .cacheOnDisk(true)

                .considerExifParams(true)//设置解码相关操作
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片等比例压缩的方式
                .build();
        //得到ImageLoader实例
        imageLoader = ImageLoader.getInstance();
        // The loader is set to 20 MB of memory cache and 100 MB of disk cache. The display options
        // turn memory caching off, cache on disk, honor EXIF rotation, decode as RGB_565 (2 bytes
        // a pixel instead of 4) and downsample by powers of two.
        imageLoader.init(configuration);

        // The symbol is trimmed and then folded to the full-width yen sign when it is one of the
        // two yen forms. Example: " ¥ " trims to "¥", which "¥￥" contains, so it becomes "￥",
        // while "HK$" stays as is. The isEmpty test matters because every string contains "", so
        // an empty symbol would otherwise turn into "￥".
        if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null) {
            this.str_rmb_flag = CommonFileds.currentStore.currency1.trim();
            if (!str_rmb_flag.isEmpty() && "¥￥".contains(str_rmb_flag)) {
                this.str_rmb_flag = "￥";
            }
        } else {
            this.str_rmb_flag = "";
        }

        // Strings load before the dialogs below, which read some of them.
        initStrValue();

        waitDialog = new WaitDialog(this);
        fragmentManager = getSupportFragmentManager();
        // Begins the transaction that onCreate later fills with storeFragment and commits.
        transaction = fragmentManager.beginTransaction();

        initPopupWindow();
        initDialog();
    }

    /**
     * Clears the list first, so repeated calls do not stack duplicates, then adds two fixed sample
     * entries for the preview bitmap.
     */
    private void initCardsInBill() {
        items.clear();
        CardInBill orderData = new CardInBill("\u8d08\u9001\u96de\u80b6\u4e00\u96bb\uff082pm - 6pm\uff09", "有效期：3.8.2022 - 10.8.2022");
        items.add(orderData);
        CardInBill orderData2 = new CardInBill("五香牛肉（2pm - 6pm）", "有效期：3.10.2022 - 10.10.2022");
        items.add(orderData2);
    }

    @Override
    public void toPrint(boolean isLocalPrinter, KitchenBeanNew printOrderBean) {

    }

    /**
     * Reads the session id, user id and icon URL saved at login. Every API call in this class
     * sends sessionId and often userId.
     */
    public void initService() {
        mAPIService = CommonUtils.getAPIService();
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        userIcon = sessionManager.getUserDetails().get("icon");
    }

    /**
     * Sets the title bar height to maxTitleHeight, hides the store name, switch-store and update
     * items until changeFragment or a version check shows them, wires the clickable views to
     * onClick, and builds the network receivers.
     */
    private void initTitle() {
        View view_title = findViewById(R.id.view_title);
        ViewGroup.LayoutParams params = view_title.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    maxTitleHeight);
            view_title.setLayoutParams(params);
        } else if (params.height != maxTitleHeight) {
            params.height = maxTitleHeight;
        }

        // These are the starting visibilities of the title items; changeFragment and
        // isNeedShowStatus change them later.
        final LinearLayout ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
        ImageView iv_title_flag = (ImageView) findViewById(R.id.iv_title_flag);
        TextView tv_title_login = (TextView) findViewById(R.id.tv_title_login);
        tv_title_pos = (TextView) findViewById(R.id.tv_title_pos);
        tv_title_store = (TextView) findViewById(R.id.tv_title_store);
        tv_update_apk = (TextView) findViewById(R.id.tv_update_apk);
        LinearLayout ll_title_user = (LinearLayout) findViewById(R.id.ll_title_user);
        LinearLayout ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
        iv_title_user = (ImageView) findViewById(R.id.iv_title_user);
        iv_title_checker = (ImageView) findViewById(R.id.iv_title_checker);
        tv_title_username = (TextView) findViewById(R.id.tv_title_username);
        iv_title_setting = (ImageView) findViewById(R.id.iv_title_setting);
        iv_title_setting.setImageResource(R.drawable.icon_spread);
        iv_title_setting.setVisibility(View.VISIBLE);
        ll_title_left.setVisibility(View.VISIBLE);
        iv_title_flag.setVisibility(View.GONE);
        tv_title_login.setVisibility(View.GONE);
        tv_title_pos.setVisibility(View.GONE);
        tv_title_store.setVisibility(View.GONE);
        tv_update_apk.setVisibility(View.GONE);
        ll_title_user.setVisibility(View.VISIBLE);
        iv_title_checker.setVisibility(View.GONE);
        ll_title_right.setVisibility(View.GONE);

        tv_mem_me = (TextView) findViewById(R.id.tv_mem_me);
        tv_ip_me = (TextView) findViewById(R.id.tv_ip_me);
        tv_wifi_me = (TextView) findViewById(R.id.tv_wifi_me);
        tv_nowifi = (TextView) findViewById(R.id.tv_nowifi);
        tv_internet_me = (TextView) findViewById(R.id.tv_internet_me);
        tv_printer_me = (TextView) findViewById(R.id.tv_printer_me);
        tv_printer_last = (LinearLayout) findViewById(R.id.tv_printer_last);
        tv_lastSuccess = (TextView) findViewById(R.id.tv_lastSuccess);
        tv_lastFail = (TextView) findViewById(R.id.tv_lastFail);

        // 3 dp top margin and 2 dp right margin. One LayoutParams object is shared by the two
        // title texts below.
        int leftRight = CommonUtils.dp2px(this, 2);
        int viewHeight = CommonUtils.dp2px(this, 3);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, viewHeight, leftRight, 0);

        tv_title_pos.setLayoutParams(layoutParams);
        tv_title_store.setLayoutParams(layoutParams);
        // Every view given this listener is dispatched by id in onClick.
        addClickListener(tv_wifi_me);
        addClickListener(tv_nowifi);
        addClickListener(tv_title_pos);
        addClickListener(tv_title_store);
        addClickListener(tv_update_apk);
        addClickListener(ll_title_user);

        tv_weight1 = findViewById(R.id.tv_weight1);

        marquee = (MarqueeView) findViewById(R.id.marquee);
        ll_wifi = (LinearLayout) findViewById(R.id.ll_wifi);

        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        tv_wifi.setVisibility(View.VISIBLE);
        tv_wifi.setText("");
        tv_title_close = (TextView) findViewById(R.id.tv_title_close);
        // The constructor takes (context, tv1, tv, ...), so tv_nowifi becomes tv1, the view that
        // blinks when there is no Wi-Fi, and tv_wifi_me becomes tv, which gets the network text
        // and signal icon.
        receiver = new NetworkBroadcastReceiver(this, tv_nowifi, tv_wifi_me, ll_wifi, myActions);

        networkConnectReceiver = new NetworkConnectChangedReceiver();
        ll_practice = (LinearLayout) findViewById(R.id.ll_practice);
        ll_practice.setOnClickListener(this);
        tv_practice = (TextView) findViewById(R.id.tv_practice);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);

        tv_copy = (TextView) findViewById(R.id.tv_copy);
        tv_copy.setOnClickListener(this);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        // Must run after tv_search, ll_practice and tv_practice are found above.
        setFontWaver();
        CommonUtils.setWaterRippleForView(context, tv_update_apk);

        tv_title_username.setText((CharSequence) sessionManager.getUserDetails().get("viewUserName"));
        // loadImage needs the ImageLoader set up in initValue and returns at once when the icon
        // URL is blank.
        loadImage(userIcon, iv_title_user);
    }

    /**
     * Returns without loading when the URL is null or blank, so the view keeps whatever it shows.
     */
    public void loadImageGlide(String imgUrl, ImageView imageView) {
        if (imgUrl == null || imgUrl.trim().length() == 0) return;
        Glide.with(context).load(imgUrl).into(imageView);
    }

    /**
     * 切换页面
     *
     * @param fragment
     * @param storeBean
     */
    public void changeFragment(Fragment fragment, StoreBean storeBean) {

        // A fresh transaction is needed each time because the previous one has already been
        // committed.
        transaction = fragmentManager.beginTransaction();

        // Runs only when a store object other than the current one is passed. If the saved vending
        // machine store id differs from the new store's id, that setting is removed. The same
        // stores_id (a refreshed copy) just swaps the object. A different store also clears the
        // POS and the sold-out list and removes manageFragment, so a new one is built for the new
        // store.
        if (storeBean != null && storeBean != CommonFileds.currentStore) {
            if (LocalPreference.getInstance(context).getInt("vending_machine") != storeBean.stores_id) {
                LocalPreference.getInstance(this).remove("vending_machine");
            }
            if (CommonFileds.currentStore != null && CommonFileds.currentStore.stores_id == storeBean.stores_id) {
                CommonFileds.currentStore = storeBean;
            } else {
                CommonFileds.currentStore = storeBean;
                CommonFileds.currentPos = null;
                CommonFileds.soldOutGoods = null;
                if (manageFragment != null) {
                    manageFragment.resetData(transaction);
                    transaction.remove(manageFragment);
                    manageFragment = null;

                }
            }
        }

        // Leaving the store list: hide it and show or create the management fragment, then show
        // the store name and the switch-store item. Any other fragment means going back to the
        // store list.
        if (fragment == storeFragment) {
            transaction.hide(fragment);
            if (manageFragment == null) {
                manageFragment = new ManageFragment(ManageActivity.this, mAPIService, waitDialog);
                transaction.add(R.id.main_fragment, manageFragment);
            } else {
                transaction.show(manageFragment);
            }

            // Needs CommonFileds.currentStore to be set here, either by the block above or
            // earlier.
            tv_title_pos.setText("" + CommonFileds.currentStore.stores_name);


            tv_title_pos.setVisibility(View.VISIBLE);
            tv_title_store.setVisibility(View.VISIBLE);
        } else {

            transaction.hide(fragment);

            transaction.show(storeFragment);


            tv_title_pos.setVisibility(View.GONE);
            tv_title_store.setVisibility(View.GONE);
        }
        // Applied with commitAllowingStateLoss, so this works even after state is saved.
        commit();

    }

    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * Handles title-bar clicks registered by addClickListener plus the practice banner views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_title_user:
                popupWindow.showPopupWindow(view, iv_title_setting);
                break;

            case R.id.tv_nowifi:
            case R.id.tv_wifi_me:
                CommonUtils.goToWifiSettings(context);
                break;

            case R.id.tv_title_store:
                // While the kitchen lock is on, switching store is ignored.
                if (MyApplication.getInstance().isKitchenLock(sessionManager)) {
                    return;
                }
                // Passing manageFragment with no store takes the else branch of changeFragment:
                // management is hidden, the store list shown, and the store selection is kept.
                changeFragment(manageFragment, null);
                break;
            case R.id.tv_update_apk:
                getNewVersion(false);
                break;

            // Tapping the practice banner reveals the row with the base URL and its copy and
            // cancel buttons.
            case R.id.ll_practice:
                ll_search.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancel:
                ll_search.setVisibility(View.GONE);
                break;
            case R.id.tv_copy:
                // Copies the base URL shown in tv_search. CommonFileds.manageActivity refers to
                // this activity once onCreate has registered it.
                ClipboardManager copy = (ClipboardManager) CommonFileds.manageActivity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                copy.setText(tv_search.getText().toString()); //复制到剪贴板
                Toast.makeText(CommonFileds.manageActivity, getString(R.string.str_copy_succ), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Menu actions. Help, settings and logout do nothing while the kitchen lock is on. Logout and
     * restart first check for local-mode orders not yet uploaded; if any exist,
     * restartPromptDialog is shown with flag 2 or 1 and finishes the action through its listener.
     */
    private void initPopupWindow() {
        popupWindow = new SettingPopupWindow(this);
        popupWindow.setOnMyListener(new SettingPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_help:
                        if (MyApplication.getInstance().isKitchenLock(sessionManager)) {
                            return;
                        }
                        helpDialog.showDialog(CommonFileds.URL_HELP);
                        break;

                    case R.id.tv_setting:
                        if (MyApplication.getInstance().isKitchenLock(sessionManager)) {
                            return;
                        }
                        startActivity(new Intent(ManageActivity.this, SettingsActivity.class));
                        break;

                    case R.id.tv_logout:
                        if (MyApplication.getInstance().isKitchenLock(sessionManager)) {
                            return;
                        }

                        // Same store-and-POS lookup as the upload button; a non-empty result
                        // diverts to the restart prompt in logout mode.
                        if (CommonFileds.currentStore != null && CommonFileds.currentPos != null) {
                            List<LocalModeOrderBean> modeOrderBeans = DBReserveUtils.getLocalModeOrders(ManageActivity.this, CommonFileds.currentStore.stores_id, CommonFileds.currentPos.pos_history_id);
                            if (modeOrderBeans != null && modeOrderBeans.size() > 0) {
                                restartPromptDialog.showDialog(2, getString(R.string.str_logout));
                                return;
                            }
                        }
                        // Flag 102 sends the confirm back to initDialog's listener, which calls
                        // logOut.
                        promptDialog.showDialog(102, str_sure_logout, CommonFileds.DialogType.TYPE_CONFIRM);
                        break;

                    case R.id.tv_update:
                        getNewVersion(false);
                        break;

                    case R.id.ll_vending_test:
                        Intent intent = new Intent(context, VendingMachineTestActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.ll_beta:
                        getNewBetaVersion();
                        break;

                    case R.id.tv_restartapp:
                        // With pending local orders the user is offered upload or restart first;
                        // otherwise the app restarts at once.
                        if (CommonFileds.currentStore != null && CommonFileds.currentPos != null) {
                            List<LocalModeOrderBean> modeOrderBeans = DBReserveUtils.getLocalModeOrders(ManageActivity.this, CommonFileds.currentStore.stores_id, CommonFileds.currentPos.pos_history_id);
                            if (modeOrderBeans != null && modeOrderBeans.size() > 0) {
                                restartPromptDialog.showDialog(1);
                                return;
                            }
                        }
                        CommonUtils.restartApp(ManageActivity.this);

                        break;
                }
            }
        });
    }

    private PromptDialog promptDialog;
    private PromptDialog promptDialog2;
    public String str_ask_fail;
    public String str_bad_net;
    public String str_operate_success;
    private String str_sure_logout;
    private String str_tips0;
    private String str_pos_tishi5;
    public String str_no_get_pos_id;
    public String str_no_get_payment;
    public String str_beta;

    /**
     * promptDialog's confirm flags: 101 comes from the Wi-Fi printer failure dialog and retries
     * the connection, 100 comes from the printer error dialog and does nothing, 102 is the logout
     * confirmation.
     */
    private void initDialog() {
        promptDialog = new PromptDialog(this, "");
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm(int flag) {
                if (flag == 101) {
                    myPrinter.attempWifiConn(null);
                } else if (flag == 100) {

                } else if (flag == 102) { //退出登录
                    // Clears the one-click-repair flag before logging out.
                    LocalPreference.getInstance(ManageActivity.this).putBoolean("flag_is_one_click_repair", false);
                    logOut();
                }
            }

            @Override
            public void restartApp() {
                CommonUtils.restartApp(ManageActivity.this);
            }
        });

        updateDialog = new EditionUpdateDialog(this);
        posChangeDialog = new PosChangeDialog(this);
        posSettingDialog = new PosSettingDialog(this);
        // Cash in opens the amount dialog at once. Cash out first fetches the drawer total through
        // getPosCashSum, which opens the dialog with that total when the call succeeds.
        posSettingDialog.setOnMyListener(new PosSettingDialog.OnMyListener() {
            @Override
            public void onViewClick(View view, int posId, String posName) {
                switch (view.getId()) {
                    case R.id.tv_in://添加备用金
                        posChangeDialog.showDialog(PosChangeDialog.ChangeType.IN
                                , CommonFileds.currentStore.currency1, posName);
                        break;

                    case R.id.tv_out://收银
                        getPosCashSum(posId, posName);
                        break;
                }
            }
        });

        adjustmentDialog = new PaymentAdjustmentDialog(this);
        // Sends the change only when the user confirmed and the dialog reports an edit; any other
        // close just dismisses it.
        adjustmentDialog.setOnMyListener(new PaymentAdjustmentDialog.OnMyListener() {
            @Override
            public void onViewClick(boolean isConfirm, PaymentAdjustmentDialog.OperateType operateType, OrderHistoryResponse.OrderBean orderBean, ArrayList<PaymentBean.PaymentBean2> list, boolean isNeedUpdate) {
                if (isConfirm && isNeedUpdate) {
                    setPaymentZFTZ(orderBean, list);
                } else {
                    adjustmentDialog.dismiss();
                }
            }
        });
        // A second prompt dialog for member screens; only cancel does something, and it closes the
        // dialog.
        promptMDialog = new PromptDialog(this, "");
        promptMDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void cancel() {
                promptMDialog.dismiss();
            }

            @Override
            public void confirm(int flag) {

            }

            @Override
            public void restartApp() {

            }
        });

        updateOrNewMemberMDialog = new UpdateOrNewMemberMDialog(this, mAPIService, userId, sessionId);
        // Opens the platform speech recognizer. Its text comes back in onActivityResult under
        // RESULT_VOICE_TO_FONT. When no activity handles the intent, startActivityForResult throws
        // and a device-not-found toast is shown.
        updateOrNewMemberMDialog.setVoiceToFontListener(new UpdateOrNewMemberMDialog.VoiceToFontListener() {
            @Override
            public void voiceToFont(EditText et) {
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
                    startActivityForResult(intent, ManageActivity.RESULT_VOICE_TO_FONT);
                } catch (Exception e) {
                    MyToast.showToastInCenter(context, str_device_not_found);
                }
            }
        });


        reviewMemberMDialog = new ReviewMemberMDialog(this, mAPIService, userId, sessionId);
        memberTagMDialog = new MemberTagMDialog(this);

    }

    /**
     * Only RESULT_OK is handled. Request 7 (image picked) and 6 (photo taken into the dialog's
     * fixed file) both open CropImageActivity with request 8. Request 8 gives the cropped file
     * path, which is saved and uploaded, and the upload reports back in jobDone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_VOICE_TO_FONT:
                    updateOrNewMemberMDialog.setVoiceToFont(data);
                    break;


                case 7:
                    // A picked image comes as a content Uri, and CameraUtils converts it to a file
                    // path, which is what the crop screen expects.
                    Uri uri = data.getData();
                    String path = CameraUtils.uriConvertPath(context, uri);
                    Intent intent = new Intent(ManageActivity.this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, 8);
                    break;

                case 6:
                    if (requestCode == 6 && resultCode == RESULT_OK) {
                        // The camera wrote into a known file in the screenshot folder, so the path
                        // is rebuilt from the folder and file name, not read from the result.
                        File PHOTO_DIR = new File(UpdateOrNewMemberMDialog.FILE_PIC_SCREENSHOT,
                                UpdateOrNewMemberMDialog.localTempImageFileName);

                        String path1 = PHOTO_DIR.getAbsolutePath();
                        Intent intent1 = new Intent(ManageActivity.this, CropImageActivity.class);
                        intent1.putExtra("path", path1);
                        startActivityForResult(intent1, 8);
                    }
                    break;

                case 8:
                    // Kept in a field because jobDone, called later when the upload finishes,
                    // needs it to set the member's icon.
                    finalPath = data.getStringExtra("path");
                    doUpload(finalPath);
                    break;
            }
        }
    }

    /**
     * Uploads the cropped image for the member chosen in the member manager screen. The member id
     * is sent only when collectid is positive, otherwise as an empty string.
     * CommonFileds.memberManageFragment and its selectedMember must be set.
     */
    private void doUpload(String path1) {

        UploadBean uploadBean = new UploadBean(path1, null, false);
        String memId = "";
        if (CommonFileds.memberManageFragment.selectedMember.collectid > 0) {
            memId = "" + CommonFileds.memberManageFragment.selectedMember.collectid;
        }
        UploadFileTask uploadFileTask = new UploadFileTask(sessionId, memId, uploadBean, null);
        uploadFileTask.doneListener = this;
        uploadFileTask.execute();
    }

    /**
     * Back handling in three steps. If the store-manage web view can go back, it goes back.
     * Otherwise the first press only shows a hint. A second press within 2000 ms finishes every
     * tracked activity and ends the process.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (manageFragment != null && manageFragment.storeManageFragment != null &&
                    manageFragment.storeManageFragment.isVisible() && manageFragment.storeManageFragment.webView.canGoBack()) {
                manageFragment.storeManageFragment.webView.goBack();
                // Returns without calling super, so the default back action of finishing the
                // activity does not run.
                return false;
            }
            long system_current = System.currentTimeMillis();
            long times = system_current - clickTime;
            // Example: the first press at 10000 ms finds clickTime 0, the gap is over 2000, so it
            // saves 10000 and shows the hint. A press at 11500 gives a gap of 1500 and exits.
            if (times > 2000) {
                clickTime = system_current;
                MyToast.showToastInCenter(this, str_tips0);

                return false;
            }
            for (Activity activity : CommonFileds.activities) {
                if (activity != this) {
                    activity.finish();
                }
            }
            CommonFileds.activities.clear();
            finish();
            // System.exit ends the whole process, so the services and servers stopped in onDestroy
            // may not get that call.
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }


    public UpdateOrNewMemberMDialog updateOrNewMemberMDialog;
    public ReviewMemberMDialog reviewMemberMDialog;
    private RestartPromptDialog restartPromptDialog;
    public UploadLocalOrderDialog uploadLocalOrderDialog;
    public MemberTagMDialog memberTagMDialog;
    public PromptDialog promptMDialog;
    public WifiSetDialog wifiSetDialog;

    /**
     * With isAutoAsk true (startup) there is no network check, no wait dialog and no message; only
     * the update badge is set. With false (menu or badge tap) it needs a network, shows the wait
     * dialog and then the result dialog. The request sends the installed version code and scope
     * "11".
     */
    private void getNewVersion(final boolean isAutoAsk) {
        if (!CommonUtils.isNetworkConnected(this) && !isAutoAsk) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        if (!isAutoAsk) {
            waitDialog.showDialog(null, false);
        }
        final GetNewVersionRequest request = new GetNewVersionRequest();
        request.v = CommonUtils.getVersionCode(this);
        request.scopeid = "11";

        mAPIService.getNewVersion(request).enqueue(new Callback<GetNewVersionResult>() {
            @Override
            public void onResponse(Call<GetNewVersionResult> call, Response<GetNewVersionResult> response) {
                // The badge is hidden first and shown again only when the server reports a newer
                // version, so a failed check never leaves a stale badge.
                isNeedShowStatus(false);
                waitDialog.dismiss();
                if (response != null) {
                    GetNewVersionResult result = response.body();
                    if (result != null && result.isSuccess) {
                        // need true means a newer build exists. The dialog text gets the installed
                        // and offered versions and the download URL.
                        if (result.need) {
                            isNeedShowStatus(true);
                            if (!isAutoAsk) {
                                updateDialog.showDialog(true, getString(R.string.str_now_version1,
                                        request.v, result.v), result.url);
                            }
                        } else {
                            tv_update_apk.setVisibility(View.GONE);
                            if (!isAutoAsk) {
                                updateDialog.showDialog(false, getString(R.string.str_now_version2,
                                        request.v), result.url);
                            }
                        }
                    } else {
                        if (!isAutoAsk) {
                            MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + response.message());
                        }
                    }
                } else {
                    if (!isAutoAsk) {
                        MyToast.showToastInCenter(ManageActivity.this, str_ask_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetNewVersionResult> call, Throwable t) {
                isNeedShowStatus(false);
                waitDialog.dismiss();
                if (!isAutoAsk) {
                    MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + t.getMessage());
                }
            }
        });
    }

    /**
     * Needs a network but does not query the version API. It shows the update dialog in beta mode
     * with a fixed download address.
     */
    private void getNewBetaVersion() {
        if (!CommonUtils.isNetworkConnected(this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        updateDialog = new EditionUpdateDialog(this);
        updateDialog.betaVersion = true;
        updateDialog.showDialog(true, str_beta, "https://downloads.example/pos_beta.apk");
    }

    /**
     * clearAnimation first, so repeated calls do not leave an old blink running on a hidden view.
     */
    private void isNeedShowStatus(boolean isUpdate) {
        tv_update_apk.clearAnimation();
        if (isUpdate) {
            tv_update_apk.setVisibility(View.VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
            tv_update_apk.startAnimation(animation);
        } else {
            tv_update_apk.setVisibility(View.GONE);
        }

    }

    /**
     * The token is the MD5 of "timestamp=<login time>&user_login_sn=<sn>&now=<seconds>", with now
     * in whole seconds. Example: login time 1700, sn "A1", now 1800 gives
     * "timestamp=1700&user_login_sn=A1&now=1800", which is then hashed.
     */
    public void logOut() {

        waitDialog.showDialog(null, false);
        final LogoutRequest request = new LogoutRequest();
        request.user_login_sn = sessionManager.getUserDetails().get("user_login_sn");
        String time_stamp = sessionManager.getUserDetails().get("login_time_stamp");

        request.now = "" + System.currentTimeMillis() / 1000;

        String code = "timestamp=" + time_stamp + "&user_login_sn=" + request.user_login_sn + "&now=" + request.now;
        request.api_token = CommonUtils.string2MD5(code);
        // Every outcome goes back to login except a reply body that is neither error -9 nor
        // success; that case only shows the server's message and leaves the user signed in.
        mAPIService.logout(sessionId, request).enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    LogoutResponse result = response.body();
                    if (result != null) {
                        MyToast.showToastInCenter(ManageActivity.this, result.message);
                        if (result.error == -9) {
                            CommonUtils.reLogin(ManageActivity.this);
                        } else if (result.isSuccess) {
                            CommonUtils.reLogin(ManageActivity.this);
                        }
                    } else {
                        MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + response.message());
                        CommonUtils.reLogin(ManageActivity.this);
                    }
                } else {
                    MyToast.showToastInCenter(ManageActivity.this, str_ask_fail);
                    CommonUtils.reLogin(ManageActivity.this);
                }
            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + t.getMessage());
                CommonUtils.reLogin(ManageActivity.this);
            }
        });
    }


    /**
     * Same blank-URL guard as loadImageGlide, but loads through ImageLoader with the disk-cached
     * options from initValue.
     */
    public void loadImage(String str, ImageView imageView) {
        if (str == null || str.trim().length() == 0) return;
        imageLoader.displayImage(str, imageView, options, null, null);

    }

    /**
     * commitAllowingStateLoss lets a switch commit after onSaveInstanceState, for example from a
     * network callback. The cost is that the change can be lost if the activity is later restored
     * from saved state.
     */
    private void commit() {
        transaction.commitAllowingStateLoss();
    }

    /**
     * Treats order_sn as a creation time in milliseconds. An order with sn S is removed once now
     * is at least S plus ORDER_OVERTIME. Expired numbers are gathered first, then deleted in one
     * IN query from the order table and one from the cart table, so an order's cart lines go with
     * it.
     */
    private void deleteOverTimeOrders() {
        Dao dao2 = dataBaseHelper.getLastDao(LocalOrderBean.class);
        long current = System.currentTimeMillis();
        List<Long> sns = new ArrayList<>();
        if (dao2 != null) {
            try {
                List<LocalOrderBean> orderBeans = dao2.queryBuilder().query();
                if (orderBeans != null && orderBeans.size() > 0) {
                    for (LocalOrderBean localOrder : orderBeans) {
                        if (current >= localOrder.order_sn + CommonFileds.ORDER_OVERTIME) {
                            //超时
                            sns.add(Long.valueOf(localOrder.order_sn));
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        if (sns.size() > 0) {
            if (dao2 != null) {
                try {
                    DeleteBuilder deleteBuilder2 = dao2.deleteBuilder();
                    // A single IN clause deletes all expired orders at once; it only runs when at
                    // least one order expired.
                    deleteBuilder2.where().in("order_sn", sns);
                    deleteBuilder2.delete();
                } catch (Exception e) {

                }
            }
            // Cart rows are deleted by the same order numbers, even if deleting from the order
            // table threw.
            Dao dao = dataBaseHelper.getLastDao(LocalCartBean.class);
            if (dao != null) {
                try {
                    DeleteBuilder deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().in("order_sn", sns);
                    deleteBuilder.delete();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * On each finger down it hides the soft keyboard for every EditText of the visible fragment
     * that CommonUtils judges the touch to be outside of, then passes the event on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            EditText[] editTexts = getEditTexts();
            if (editTexts != null) {
                for (EditText and : editTexts) {
                    if (CommonUtils.isShouldHideInput(and, me)) {
                        inputMethodManager.hideSoftInputFromWindow(and.getWindowToken(), 0);
                    }
                }
            }

            return super.dispatchTouchEvent(me);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(me)) {
            return true;
        }
        return onTouchEvent(me);
    }

    /**
     * Empties the list and redraws before the reload, so old POS rows do not show while the new
     * list is fetched.
     */
    public void refreshPosList() {
        if (manageFragment != null && manageFragment.fragmentPos != null) {
            manageFragment.fragmentPos.posBeans.clear();
            manageFragment.fragmentPos.posAdapter.notifyDataSetChanged();
            manageFragment.fragmentPos.refreshPosList(false);
        }
    }

    /**
     * Checks the management fragment's children in a fixed order and returns the EditTexts of the
     * first visible one. The conversation fragment counts only when its nested order list is
     * visible. Returns null when nothing applies, which dispatchTouchEvent accepts.
     */
    private EditText[] getEditTexts() {
        if (manageFragment != null && manageFragment.isVisible()) {
            if (manageFragment.fragmentPos != null && manageFragment.fragmentPos.isVisible()) {
                return manageFragment.fragmentPos.getEditTexts();
            } else if (manageFragment.fragmentOrderList != null && manageFragment.fragmentOrderList.isVisible()) {
                return manageFragment.fragmentOrderList.getEditTexts();
            } else if (manageFragment.fragmentConversation != null && manageFragment.fragmentConversation.isVisible()) {
                if (manageFragment.fragmentConversation.orderListFragment != null
                        && manageFragment.fragmentConversation.orderListFragment.isVisible()) {
                    return manageFragment.fragmentConversation.orderListFragment.getEditTexts();
                }
            } else if (manageFragment.fragmentRefunds != null && manageFragment.fragmentRefunds.isVisible()) {
                return manageFragment.fragmentRefunds.getEditTexts();
            } else if (manageFragment.orderOnlineFragment != null && manageFragment.orderOnlineFragment.isVisible()) {
                return manageFragment.orderOnlineFragment.getEditTexts();
            } else if (manageFragment.kitchenFragment != null && manageFragment.kitchenFragment.isVisible()) {
                return manageFragment.kitchenFragment.getEditTexts();
            }
        }
        return null;

    }

    public ManageFragment getManageFragment() {
        return manageFragment;
    }

    /**
     * registTimeChangeReceiver registers only ACTION_TIME_TICK, which the system sends once a
     * minute. The time-zone and clock cases run only if that filter gains those actions. The
     * minute work goes to a pool so file writing stays off the main thread.
     */
    class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case Intent.ACTION_TIME_TICK: {
                    Log.e(TAG, "onReceive: 1 min passed");

                    cachedThreadPool.execute(timeChangeRunnable);
                    break;
                }
                case Intent.ACTION_TIMEZONE_CHANGED:
                    Toast.makeText(context, "system time zone changed", Toast.LENGTH_SHORT).show();
                    break;

                case Intent.ACTION_TIME_CHANGED:
                    Toast.makeText(context, "system time changed", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Core size 0, at most 10 threads, idle threads end after 60 s. A SynchronousQueue holds
     * nothing, so each task needs a free thread; with all 10 busy, execute throws
     * RejectedExecutionException under the default policy.
     */
    private ExecutorService cachedThreadPool = new ThreadPoolExecutor(0, 10, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    Runnable timeChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // The UI update is handed to timeHandler because this runs on a pool thread; the
            // heartbeat file is then written from that same pool thread.
            timeHandler.sendEmptyMessage(1);
            String ckDate = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            try {
                // Writes the current time to guard_pos.txt each minute as a heartbeat.
                FileUtils.writeToLocal("other", "guard_pos.txt", ckDate);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created on the main thread with the activity, so handleMessage runs there. Only the first
     * non-null screen in this order is updated: dine, order, new kitchen management (no action),
     * kitchen fragment. An open new kitchen screen therefore also keeps the kitchen fragment from
     * being updated.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (CommonFileds.dineActivity != null) {
                        CommonFileds.dineActivity.getUnConfirmedOrders();
                        CommonFileds.dineActivity.setTvTime();
                    } else if (CommonFileds.orderActivity != null) {
                        CommonFileds.orderActivity.doTimeChanged();
                    } else if (CommonFileds.kitchenManagementActivityNEW != null) {
                    } else if (CommonFileds.kitchenFragment != null) {
                        CommonFileds.kitchenFragment.setCurrentTime();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called first in onCreate and undone in releaseReceiver during onDestroy.
     */
    public void registTimeChangeReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        timeChangeReceiver = new TimeChangeReceiver();
        registerReceiver(timeChangeReceiver, intentFilter);
    }

    /**
     * Also unregisters the receiver MyPrinter registered under this activity's context.
     */
    private void releaseReceiver() {
        if (myPrinter != null && myPrinter.receiver != null) {
            unregisterReceiver(myPrinter.receiver);
        }
        if (timeChangeReceiver != null) {
            unregisterReceiver(timeChangeReceiver);
        }
    }

    private Timer refreshtimer;

    /**
     * All the cleanup inside this try shares one catch, so an exception in any step skips the
     * steps after it, for example the timer cancel. The fragment printer receivers and the
     * presentation below are handled outside it.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        try {
            if (imageLoader != null) {
                // Empties both ImageLoader caches, so the next launch downloads images again.
                imageLoader.clearDiskCache();
                imageLoader.clearMemoryCache();
            }
            stopDeskService();
            stopTcpServer();
            if (mJobScheduler != null) {
                mJobScheduler.cancelAll();
            }
            // Also stops the server held in the field.
            tcpServer.stopServer();
            releaseReceiver();

            if (refreshtimer != null) {
                refreshtimer.cancel();
                refreshtimer = null;
            }
        } catch (Exception e) {
        }

        // Each printer owned by a management child fragment registered its own receiver, which is
        // removed here since those fragments go with this activity.
        if (manageFragment != null) {
            if (manageFragment.fragmentPos != null) {
                if (manageFragment.fragmentPos.myNewPrinter != null) {
                    manageFragment.fragmentPos.myNewPrinter.unregisterReceiver();
                }
            }
            if (manageFragment.orderOnlineFragment != null) {
                if (manageFragment.orderOnlineFragment.myNewPrinter != null) {
                    manageFragment.orderOnlineFragment.myNewPrinter.unregisterReceiver();
                }
            }
            if (manageFragment.kitchenFragment != null) {
                if (manageFragment.kitchenFragment.myNewPrinter != null) {
                    manageFragment.kitchenFragment.myNewPrinter.unregisterReceiver();
                }
            }

            if (manageFragment.weightFragment != null) {
                if (manageFragment.weightFragment.myNewPrinter != null) {
                    manageFragment.weightFragment.myNewPrinter.unregisterReceiver();
                }
            }
        }
        // A presentation can outlive its activity, so it is dismissed and the shared reference
        // cleared.
        if (CommonFileds.secondaryScreenDislay != null) {
            CommonFileds.secondaryScreenDislay.dismiss();
            CommonFileds.secondaryScreenDislay = null;
        }

    }

    /**
     * Needs a current POS and a network. It fetches the order's payments, totals them with
     * CommonUtils.arrangePaymentBean and opens the adjustment dialog. Status -5 means the session
     * expired and leads to login; 1 is success; any other status shows the server's message.
     */
    public void getPaymentZFTZ(final OrderHistoryResponse.OrderBean orderBean) {

        if (CommonFileds.currentPos == null) {
            MyToast.showToastInCenter(this, str_no_get_pos_id);
            return;
        }
        if (!CommonUtils.isNetworkConnected(this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        PaymentAdjustment.GetPaymentAdjustmentRequest request = new PaymentAdjustment.GetPaymentAdjustmentRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_history_id = CommonFileds.currentPos.pos_history_id;
        request.storeorder_id = orderBean.storeorder_id;
        mAPIService.getPaymentZFTZ(sessionId, request).enqueue(new Callback<PaymentAdjustment.GetPaymentAdjustmentResponse>() {
            @Override
            public void onResponse(Call<PaymentAdjustment.GetPaymentAdjustmentResponse> call, Response<PaymentAdjustment.GetPaymentAdjustmentResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    PaymentAdjustment.GetPaymentAdjustmentResponse result = response.body();
                    if (result.status == -5) {
                        //重新登录
                        MyToast.showToastInCenter(ManageActivity.this, result.msg);
                        CommonUtils.reLogin(ManageActivity.this);
                    } else if (result.status == 1) {


                        if (result.pay_list != null && result.pay_list.size() > 0) {
                            double hasCollect = 0;
                            // A running fold: each call gets the total so far and returns the new
                            // one, starting from 0.
                            for (PaymentBean.PaymentBean2 paymentBean2 : result.pay_list) {
                                hasCollect = CommonUtils.arrangePaymentBean(hasCollect, paymentBean2);
                            }
                            adjustmentDialog.showDialog(orderBean, orderBean.total_price, hasCollect, result.pay_list, PaymentAdjustmentDialog.OperateType.ORDER_CHANGE);
                        } else {
                            MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + str_no_get_payment);
                        }

                    } else {
                        MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + result.msg);
                    }
                } else {
                    MyToast.showToastInCenter(ManageActivity.this, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<PaymentAdjustment.GetPaymentAdjustmentResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Turns the edited payment rows into the request format. A priceFlag of true sends the amount
     * as is; false sends it negated, so 12.5 is sent as -12.5.
     */
    private void setPaymentZFTZ(final OrderHistoryResponse.OrderBean orderBean, ArrayList<PaymentBean.PaymentBean2> list) {

        if (CommonFileds.currentPos == null) {
            MyToast.showToastInCenter(this, str_no_get_pos_id);
            return;
        }
        if (!CommonUtils.isNetworkConnected(this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        PaymentAdjustment.SetPaymentAdjustmentRequest request = new PaymentAdjustment.SetPaymentAdjustmentRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.storeorder_id = orderBean.storeorder_id;

        ArrayList<PaymentBean.PaymentBean1> pay_data = new ArrayList<>();
        for (PaymentBean.PaymentBean2 paymentBean : list) {
            PaymentBean.PaymentBean1 paymentBean1 = new PaymentBean.PaymentBean1();
            paymentBean1.pay_id = paymentBean.pay_id;
            paymentBean1.pay_name = paymentBean.pay_name;
            paymentBean1.pos_type = paymentBean.pos_type;
            paymentBean1.xrate_id = paymentBean.xrate_id;
            paymentBean1.isdefault = paymentBean.isdefault;
            if (paymentBean.priceFlag) {
                paymentBean1.price = (paymentBean.price);
            } else {
                paymentBean1.price = -(paymentBean.price);
            }
            // For a floating-point price, negating 0.0 gives -0.0, which compares equal to 0;
            // assigning 0 stores positive zero so the request does not carry a negative zero.
            if (paymentBean1.price == 0) {
                paymentBean1.price = 0;
            }
            pay_data.add(paymentBean1);
        }
        request.pay_data = pay_data;
        mAPIService.setPaymentZFTZ(sessionId, request).enqueue(new Callback<PaymentAdjustment.SetPaymentAdjustmentResponse>() {
            @Override
            public void onResponse(Call<PaymentAdjustment.SetPaymentAdjustmentResponse> call, Response<PaymentAdjustment.SetPaymentAdjustmentResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    PaymentAdjustment.SetPaymentAdjustmentResponse result = response.body();
                    if (result.status == -5) {
                        //重新登录
                        MyToast.showToastInCenter(ManageActivity.this, result.msg);
                        CommonUtils.reLogin(ManageActivity.this);
                    } else if (result.status == 1) {


                        // The order object held by the caller is updated in place, so its lists
                        // see the new adjustment history without a reload.
                        orderBean.zftz_list = result.zftz_list;

                        adjustmentDialog.dismiss();
                        MyToast.showToastInCenter(ManageActivity.this, str_operate_success);
                    } else {
                        MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + result.msg);
                    }
                } else {
                    MyToast.showToastInCenter(ManageActivity.this, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<PaymentAdjustment.SetPaymentAdjustmentResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Refund target passed from another screen to this one; isNeedShowRefund uses it once and then
     * clears it.
     */
    private OrderHistoryResponse.OrderBean refundOrderBean;

    /**
     * From another activity, that activity is finished and onResume shows the refund here. From
     * this activity, it is shown at once.
     */
    public void goToRefund(Activity activity, OrderHistoryResponse.OrderBean orderBean) {
        refundOrderBean = orderBean;
        if (activity != this) {
            activity.finish();
        } else {
            isNeedShowRefund();
        }
    }

    /**
     * Requires manageFragment and its refunds fragment to exist. The field is cleared after use,
     * so a later resume does not open the refund again.
     */
    private void isNeedShowRefund() {
        if (refundOrderBean != null) {
            manageFragment.changeTargetButton(ManageLeftBean.LeftItemType.TYPE_ORDER_REFOUNDS);
            manageFragment.fragmentRefunds.showOrderBean(refundOrderBean);
            refundOrderBean = null;
        }
    }

    /**
     * Re-applies the title labels and cached strings after a language change.
     */
    public void updateView() {
        tv_title_store.setText(R.string.str_change_store);
        tv_update_apk.setText(R.string.str_new_edition);
        initStrValue();
    }

    /**
     * Needs a network before handing off to changeCashToPos.
     */
    public void setPosChange(String intro, double price, PosChangeDialog.ChangeType changeType) {

        if (!CommonUtils.isNetworkConnected(this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        changeCashToPos(intro, price, changeType);
    }

    /**
     * Step one of a cash-out: fetch the POS's current cash total. When status is 1 the amount
     * dialog opens with that total; status -5 leads to login.
     */
    public void getPosCashSum(int pos_id, final String posName) {
        if (!CommonUtils.isNetworkConnected(this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        GetLastestCash.CashRequest request = new GetLastestCash.CashRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_id = pos_id;
        mAPIService.getPosCashSum(sessionId, request).enqueue(new Callback<GetLastestCash.CashResponse>() {
            @Override
            public void onResponse(Call<GetLastestCash.CashResponse> call, Response<GetLastestCash.CashResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    GetLastestCash.CashResponse result = response.body();
                    if (result.status == -5) {
                        //重新登录
                        MyToast.showToastInCenter(ManageActivity.this, result.msg);
                        CommonUtils.reLogin(ManageActivity.this);
                    } else if (result.status == 1) {

                        posChangeDialog.showDialog(PosChangeDialog.ChangeType.OUT, CommonFileds.currentStore.currency1, result.cash_sum, posName);
                    } else {
                        MyToast.showToastInCenter(ManageActivity.this, str_pos_tishi5 + "\n" + result.msg);
                    }
                } else {
                    MyToast.showToastInCenter(ManageActivity.this, str_pos_tishi5);
                }
            }

            @Override
            public void onFailure(Call<GetLastestCash.CashResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(ManageActivity.this, str_pos_tishi5 + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Type 1 is cash in and type 3 is any other change type. The POS ids come from
     * posSettingDialog, not from parameters, so that dialog must have been opened for the same
     * POS. On success the POS row gets the new cash total.
     */
    public void changeCashToPos(String intro, double price, PosChangeDialog.ChangeType changeType) {
        waitDialog.showDialog(null, false);
        AddCash.AddRequest request = new AddCash.AddRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_history_id = posSettingDialog.pos_history_id;
        request.pos_id = posSettingDialog.posId;
        request.intro = intro;
        request.price = price;
        if (changeType == PosChangeDialog.ChangeType.IN) {
            request.type = 1;
        } else {
            request.type = 3;
        }
        mAPIService.changeCashToPos(sessionId, request).enqueue(new Callback<AddCash.AddResponse>() {
            @Override
            public void onResponse(Call<AddCash.AddResponse> call, Response<AddCash.AddResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    AddCash.AddResponse result = response.body();
                    if (result.status == -5) {
                        //重新登录
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(ManageActivity.this, result.msg);
                        CommonUtils.reLogin(ManageActivity.this);
                    } else if (result.status == 1) {
                        posChangeDialog.dismiss();
                        if (manageFragment != null) {
                            manageFragment.refreshPosByPosId(posSettingDialog.posId, result.cash_sum);
                        }

                        MyToast.showToastInCenter(ManageActivity.this, str_operate_success);
                    } else {
                        MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + result.msg);
                    }
                } else {
                    MyToast.showToastInCenter(ManageActivity.this, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<AddCash.AddResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(ManageActivity.this, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Message code used by sendFlagPrintFailed and handled by the handler below.
     */
    private final int FLAG_PRINT_FAILED = 0x03;

    /**
     * Hands a printer message to the main-thread handler, so printer threads can request a toast
     * or dialog.
     */
    public void sendFlagPrintFailed(String str) {
        Message msg = Message.obtain();
        msg.obj = str;
        msg.what = FLAG_PRINT_FAILED;
        handler.sendMessage(msg);
    }

    /**
     * Each message shows a toast. The two exact texts below also open a status dialog with flag
     * 100 or 101, which matches the confirm cases in initDialog, and set the shared flag that says
     * that dialog is showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_PRINT_FAILED:
                    if (msg.obj != null) {
                        MyToast.showToastInCenter(ManageActivity.this, msg.obj.toString());
                        if (msg.obj.equals(getString(R.string.printer_error))) {
                            promptDialog.showPrinterStatusDialog(100, "" + msg.obj.toString(), CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.PRINT_STATUS);
                            CommonFileds.isPrintStatusDialogShow = true;
                        } else if (msg.obj.equals(getString(R.string.wifi_printer_connect_fail))) {
                            promptDialog.showPrinterStatusDialog(101, "" + msg.obj.toString(), CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
                            CommonFileds.isPrintWifiStatusDialogShow = true;
                        }
                    }

                    break;
            }
        }
    };

    /**
     * 设置已处理
     */
    public void setResolved(String solve_rmk) {
        // Returns without notice when offline. The note gets the app start time appended in
        // full-width brackets, like "<note>（<label>：<start time>）". MyApplication's
        // currentKitchenPos must be set, since its pos_id is sent.
        if (!CommonUtils.isNetworkConnected(context)) return;
        UpdatePosError.UpdatePosErrorRequest request = new UpdatePosError.UpdatePosErrorRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.solve_rmk = (solve_rmk + "（" + getString(R.string.str_app_starttime) + "：" + CommonFileds.appStartTime + "）");
        request.pos_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
        String json = gson.toJson(request);

        mAPIService.updatePosError2(sessionId, request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                if (response != null) {
                    BaseResponse result = response.body();
                    if (result != null) {
                        // Success is silent; status -1 shows the server's message when it has one;
                        // other statuses are ignored.
                        if (result.status == 1) {
                        } else if (result.status == -1) {
                            String str_msg = result.msg;
                            if (str_msg != null) {
                                promptDialog.showDialog(10, str_msg, CommonFileds.DialogType.TYPE_PROMPT);
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Maps printer states to UI. Error, overheating and Wi-Fi failure go through the handler to a
     * status dialog. Connected and Wi-Fi connected close the dialog and clear the matching flag.
     * The equals checks match only when the object is a String with the same text as the resource.
     */
    @Override
    public void callBackPrintStatus(CommonFileds.OPERFLAG operFlag, Object defaultImg) {
        MyToast.showToastInCenter(context, defaultImg.toString());
        if (defaultImg.equals(getString(R.string.printer_error))
                || defaultImg.equals(getString(R.string.printer_hot))) {
            sendFlagPrintFailed(defaultImg.toString());
        } else if (defaultImg.equals(getString(R.string.connect))) {
            promptDialog.dismiss();
            CommonFileds.isPrintStatusDialogShow = false;
        } else if (defaultImg.equals(getString(R.string.wifi_printer_connect_fail))) {
            sendFlagPrintFailed(defaultImg.toString());
        } else if (defaultImg.equals(getString(R.string.wifi_printer_connected))) {
            promptDialog.dismiss();
            CommonFileds.isPrintWifiStatusDialogShow = false;
        }
    }

    /**
     * Joins memory, network and printer parts; the long run of trailing spaces puts a gap before
     * the marquee text repeats.
     */
    public void setMarquee() {

        printerset_me_str = str_printerset + "：" + myPrinter.getPrinterConType();
        marquee.setContent("  *  " + mem_me_str + "        "
                + wifi_me_str + "        "
                + printerset_me_str + "                                                           ");
    }

    /**
     * ps and pf hold the last printer success and failure notes written by setPrintMemo;
     * getPrinterInfo adds the non-blank ones to the printer status text.
     */
    public String str_printer_me = "";
    public String ps = "";
    public String pf = "";

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set from its
     * own size; null removes the right-hand drawable.
     */
    private void setDrawableBounds(TextView tv, Drawable dra) {
        if (dra != null) {
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
        }
        tv.setCompoundDrawables(null, null, dra, null);
    }

    /**
     * Fills the memory, internet and printer parts of the status strip; the internet part finishes
     * later in a callback.
     */
    public void getNeedfulInfo() {
        getMemUsed();
        getInternetAvailable();
        getPrinterInfo();
    }

    /**
     * Joins the connection type with the non-blank notes using "|". Example: type "<type>", ps
     * "ps:10:00:01(wifiOk)" and blank pf give "<type>|ps:10:00:01(wifiOk)".
     */
    public	void getPrinterInfo(){
        str_printer_me = myPrinter.getPrinterConType();
        if (ps.trim().length() > 0 && pf.trim().length() > 0) {
            str_printer_me = str_printer_me + "|" + ps + "|" + pf;
        } else if (ps.trim().length() > 0) {
            str_printer_me = str_printer_me + "|" + ps;
        } else if (pf.trim().length() > 0) {
            str_printer_me = str_printer_me + "|" + pf;
        }
        tv_printer_me.setText(str_printer_me);
    }

    /**
     * Stamps the note with the time as HH:mm:ss. Failures overwrite only pf and Wi-Fi success only
     * ps, so both can be present at once; a plain connect state changes neither.
     */
    public void setPrintMemo(CommonFileds.OPERFLAG operFlag, Object defaultImg) {
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
        long now = System.currentTimeMillis();
        Date date2 = new Date(now);
        String str_time = formatter1.format(date2);

        if (defaultImg.equals(getString(R.string.printer_error))
                || defaultImg.equals(getString(R.string.printer_hot))) {
            pf = "pf:" + str_time + "(statusError)";
        } else if (defaultImg.equals(getString(R.string.connect))) {
        } else if (defaultImg.equals(getString(R.string.wifi_printer_connect_fail))) {
            pf = "pf:" + str_time + "(wifiFail)";
        } else if (defaultImg.equals(getString(R.string.wifi_printer_connected))) {
            ps = ("ps:" + str_time + "(wifiOk)");
        }
    }

    public	void getInternetAvailable(){
        String str = CommonFileds.baseUrl;

        int index = str.indexOf("//")+2;
        final String url = str.substring(index);
        // The Comparable serves as a callback: NetUtils passes the result to compareTo, and the
        // returned 0 is not part of the result.
        NetUtils.isNetWorkAvailable(url, new Comparable<Boolean>() {
            @Override
            public int compareTo(Boolean isOk) {
                if (isOk) {
                    net_me_str = "i:ok|" + url;
                    tv_internet_me.setText("i:ok");
                } else {
                    net_me_str = "i:no" + url;
                    tv_internet_me.setText("i:no");
                }
                return 0;
            }
        });
    }

    /**
     * Converts runtime memory figures from bytes to MB by dividing by 1024*1024 and rounds them to
     * two decimals. Example: a maxMemory of 268435456 bytes becomes 256.0. getMemoryClass is only
     * logged.
     */
    public void getMemUsed() {

        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        int memorySize = am.getMemoryClass();
        System.out.println("memory: " + memorySize);

        // 虚拟机可用的最大内存
        float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        // 虚拟机已从系统获取的内存
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
        // 虚拟机剩余的内存
        float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
        Log.e("mem", "maxMemory: " + maxMemory);
        Log.e("mem", "totalMemory: " + totalMemory);
        Log.e("mem", "freeMemory: " + freeMemory);

        maxMemory = CommonUtils.getScaleFloat(maxMemory, 2);
        totalMemory = CommonUtils.getScaleFloat(totalMemory, 2);
        freeMemory = CommonUtils.getScaleFloat(freeMemory, 2);
        mem_me_str = this.maxmemory + ":" + maxMemory + "|";
        mem_me_str += this.totalmemory + ":" + totalMemory + "|";
        mem_me_str += this.freememory + ":" + freeMemory;
        // The shown text takes the short form "m:<max>|u:<total>|f:<free>", for example
        // "m:256.0|u:40.5|f:12.3".
        mem_me_str = "m:" + maxMemory + "|";
        mem_me_str += "u:" + totalMemory + "|";
        mem_me_str += "f:" + freeMemory;
        tv_mem_me.setText(mem_me_str);

        // The IP label changes only when an address is found, so without one it keeps its previous
        // text.
        String ip = NetUtils.NetworkInformation.sharedManager().getIPAddress();
        localIp = ip;
        if (localIp != null) {
            tv_ip_me.setText(localIp);
        }
    }

    /**
     * The spacer's width is fixed at 0 and its weight sets its share of spare row space. Status 1
     * gives weight 0 and collapses it; any other value gives weight 1 so it fills the spare space.
     */
    public void showHideWeight1View(int status) {
        LinearLayout.LayoutParams layoutParams = null;
        if (status == 1) {

            layoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0
            );
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1
            );
        }
        tv_weight1.setLayoutParams(layoutParams);
    }

    /**
     * Messages are fields joined by "///": [0] order JSON, [1] printer name, [2] printer IP, [3]
     * not read here, [4] source (default "printer"), [5] dining type (default "fastfood").
     * Example: "{...}///Kitchen A///<ip>" is a fastfood order from a printer. With fewer than
     * three fields the message is ignored.
     */
    @Override
    public void gotClientMsg(String msg, String uniqueId, String finalWait_num, String printerType) {
        if (msg == null) {
            return;
        }
        String[] msgSubs = msg.split("///");
        if (msgSubs.length < 3) {
            return;
        }
        String finalOrderJson = msgSubs[0];
        String printerName = msgSubs[1];
        String printerTcpIp = msgSubs[2];
        String from = "printer";
        if (msgSubs.length > 4 && msgSubs[4] != null) {
            from = msgSubs[4];
        }
        String diningType = "fastfood";
        if (msgSubs.length > 5 && msgSubs[5] != null) {
            diningType = msgSubs[5];
        }

        // A test message goes to the kitchen fragment's test list and then runs through the normal
        // parsing below.
        if (finalOrderJson.contains("t|e|s|t ")) {
            if (manageFragment != null && manageFragment.kitchenFragment != null) {
                manageFragment.kitchenFragment.addTcpTest(finalOrderJson);
            }
        }

        KitchenBeanNew kitchenBeanNew = null;
        try {
            // The dining type picks the JSON model and the converter. A takeout message is parsed
            // as a dine request but tagged "eatin" here.
            if (diningType.equals("fastfood")) {
                CreateOrderRequest tcpOrder = new Gson().fromJson(finalOrderJson, CreateOrderRequest.class);
                kitchenBeanNew = getKitchenBeanNew(tcpOrder);
                kitchenBeanNew.diningType = "fastfood";
            } else if (diningType.equals("takeout")) {
                CreateDineOrder.CreateDineOrderRequest tcpOrder = new Gson().fromJson(finalOrderJson, CreateDineOrder.CreateDineOrderRequest.class);
                kitchenBeanNew = getKitchenBeanNew(tcpOrder);
                kitchenBeanNew.diningType = "eatin";
            } else if (diningType.equals("eatin")) {
                TransferToKitchenBean manualOrder = new Gson().fromJson(finalOrderJson, TransferToKitchenBean.class);
                kitchenBeanNew = getKitchenBeanNew(manualOrder);
                kitchenBeanNew.diningType = "eatin";
            }
            // An unknown dining type leaves the bean null and the message is dropped.
            if (kitchenBeanNew == null) {
                return;
            }
            // Orders for a different store are kept only when a kitchen management screen of the
            // kind chosen by isNewKm is open. A non-numeric store_id throws NumberFormatException,
            // caught below.
            int tcpStore_id = Integer.parseInt(kitchenBeanNew.store_id);
            if (CommonFileds.isNewKm) {
                if (CommonFileds.currentStore != null && tcpStore_id != CommonFileds.currentStore.stores_id) {
                    if (CommonFileds.kitchenManagementActivityNEW == null) {
                        return;
                    }
                }
            } else {
                if (CommonFileds.currentStore != null && tcpStore_id != CommonFileds.currentStore.stores_id) {
                    if (CommonFileds.kitchenManagementActivity == null) {
                        return;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Log.e("KILL", String.valueOf(kitchenBeanNew));
            return;
        } catch (NumberFormatException e) {
            Log.e("KILL", String.valueOf(kitchenBeanNew));
            return;
        } catch (NullPointerException e) {
            Log.e("KILL", String.valueOf(kitchenBeanNew));
            return;
        } catch (IndexOutOfBoundsException e) {
            Log.e("KILL", String.valueOf(kitchenBeanNew));
            return;
        }
        kitchenBeanNew.printerName = printerName;
        kitchenBeanNew.serverIp = printerTcpIp;
        kitchenBeanNew.uniqueId = uniqueId;
        Log.e("KILL", kitchenBeanNew.storeorder_id);

        // Needs a non-blank storeorder_id. It goes to the first target available: new kitchen
        // screen, old kitchen screen, the kitchen fragment (only for printer or follow sources),
        // or the manager machine screen (only for manager sources), which also returns the wait
        // number to the sending client.
        if (kitchenBeanNew.storeorder_id != null && kitchenBeanNew.storeorder_id.trim().length() > 0) {
            if (CommonFileds.kitchenManagementActivityNEW != null) {
                CommonFileds.kitchenManagementActivityNEW.addTcpKitchenToList(this, kitchenBeanNew, diningType, uniqueId, finalWait_num);
            } else if (CommonFileds.kitchenManagementActivity != null) {
                CommonFileds.kitchenManagementActivity.addTcpKitchenToList(this, kitchenBeanNew, diningType, uniqueId, finalWait_num);
            } else if (manageFragment != null && manageFragment.kitchenFragment != null && (from.equals("printer") || from.equals("follow"))) {
                manageFragment.kitchenFragment.addTcpKitchenToList(kitchenBeanNew, diningType, uniqueId, finalWait_num);
            } else if (managerMachineActivity != null && from.equals("manager")) {
                managerMachineActivity.getWaitNumFormPos(kitchenBeanNew);
                TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
            }
        }
    }

    /**
     * The JSON is parsed on the calling thread and the ticket printed on the shared ThreadPool.
     */
    public void addPrintTask(String money, final String serverIpAdress) {
        final CreateOrderRequest tcpOrder = new Gson().fromJson(money, CreateOrderRequest.class);
        ThreadPool.getInstantiation().addTask(new Runnable() {
            public void run() {
                mellaDor(tcpOrder, serverIpAdress);
            }
        });

    }

    public void gotKitchenBeanNew(String cart_save, String dining_new) {
        KitchenBeanNew kitchenBeanNew = null;
        if (dining_new.equals("fastfood")) {
            kitchenBeanNew = getKitchenBeanNew(gson.fromJson(cart_save, CreateOrderRequest.class));
            kitchenBeanNew.diningType = "fastfood";
        } else if (dining_new.equals("takeout")) {
            kitchenBeanNew = getKitchenBeanNew(gson.fromJson(cart_save, CreateDineOrder.CreateDineOrderRequest.class));
            kitchenBeanNew.diningType = "takeout";
        } else if (dining_new.equals("eatin")) {
            kitchenBeanNew = getKitchenBeanNew(gson.fromJson(cart_save, TransferToKitchenBean.class));
            kitchenBeanNew.diningType = "eatin";
        }
    }

    /**
     * Groups set-meal parts under their meal. A row with set_meal_goods_id above 0 is a part and
     * attaches to the row stored earlier under the same set_meal_flag; any other row becomes a
     * top-level item and is stored under its flag. Example: [meal A flag 7, part B flag 7, part C
     * flag 7] gives A with son_list [B, C]. A part whose meal comes later or not at all is
     * dropped.
     */
    private void getListFromRequest(KitchenBeanNew kitchenBeanNew, ArrayList<CreateOrderRequest.CartGoods> orderGoodsBean) {
        if (orderGoodsBean == null) return;
        HashMap<String, KitchenGoodsNew> hashListIndex = new HashMap<>();
        InnerKitchenGoodsNew innerKitchenGoodsNew;
        for (CreateOrderRequest.CartGoods goodsBean : orderGoodsBean) {
            if (goodsBean.set_meal_goods_id > 0) {
                KitchenGoodsNew kitchenGoodsNew = hashListIndex.get(goodsBean.set_meal_flag + "");
                if (kitchenGoodsNew != null) {
                    innerKitchenGoodsNew = new InnerKitchenGoodsNew();
                    innerKitchenGoodsNew.cart_id = goodsBean.cart_id;
                    innerKitchenGoodsNew.goods_id = goodsBean.goods_id;
                    innerKitchenGoodsNew.goods_price = goodsBean.showPrice;
                    innerKitchenGoodsNew.goods_name = goodsBean.goods_name;
                    innerKitchenGoodsNew.goods_qty = (int) goodsBean.goods_qty;
                    innerKitchenGoodsNew.force_new_page = goodsBean.force_new_page;
                    innerKitchenGoodsNew.page_num = goodsBean.page_num;
                    innerKitchenGoodsNew.taocan_name = kitchenGoodsNew.goods_name;
                    innerKitchenGoodsNew.rule_list_gather = goodsBean.rule_list_gather;
                    innerKitchenGoodsNew.str_specification = goodsBean.str_specification;
                    // If there is no current kitchen POS the lookup throws, the exception is
                    // caught, and the printer fields are left unset.
                    try {
                        innerKitchenGoodsNew.printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
                        innerKitchenGoodsNew.print_pos_id_str = goodsBean.print_pos_id_str;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (kitchenGoodsNew.son_list == null) {
                        kitchenGoodsNew.son_list = new ArrayList<>();
                    }
                    kitchenGoodsNew.son_list.add(innerKitchenGoodsNew);
                }
            } else {
                KitchenGoodsNew kitchenGoodsNew = new KitchenGoodsNew();
                kitchenGoodsNew.cart_id = goodsBean.cart_id;
                kitchenGoodsNew.goods_id = goodsBean.goods_id;
                kitchenGoodsNew.goods_price = goodsBean.showPrice;
                kitchenGoodsNew.goods_name = goodsBean.goods_name;
                kitchenGoodsNew.goods_qty = (int) goodsBean.goods_qty;
                kitchenGoodsNew.goods_type_id = goodsBean.goods_type_id + "";
                kitchenGoodsNew.goods_type_name = goodsBean.goods_type_name;
                kitchenGoodsNew.is_set_meal = goodsBean.is_set_meal;
                kitchenGoodsNew.weightprc = goodsBean.weightprc;
                kitchenGoodsNew.weightqty = goodsBean.weightqty;
                kitchenGoodsNew.str_goods_tags = goodsBean.str_goods_tags;
                if (kitchenGoodsNew.str_goods_tags != null) {
                    // A tag that is only the remarks label and full-width colon holds no remark
                    // text, so it is cleared to keep it off the ticket.
                    if (kitchenGoodsNew.str_goods_tags.equals(str_remarks + "：")) {
                        kitchenGoodsNew.str_goods_tags = "";
                    }
                }

                try {
                    kitchenGoodsNew.printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
                    kitchenGoodsNew.print_pos_id_str = goodsBean.print_pos_id_str;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Keyed by set_meal_flag so later parts can find this row; a later top-level row
                // with the same flag takes the key over.
                hashListIndex.put(goodsBean.set_meal_flag + "", kitchenGoodsNew);

                if (kitchenBeanNew.list == null) {
                    kitchenBeanNew.list = new ArrayList<>();
                }
                kitchenBeanNew.list.add(kitchenGoodsNew);
            }
        }
    }

    /**
     * Copies the fast-food request's header fields as strings and builds the goods list with
     * getListFromRequest.
     */
    public KitchenBeanNew getKitchenBeanNew(CreateOrderRequest tcpOrder) {
        KitchenBeanNew kitchenBeanNew = new KitchenBeanNew();

        kitchenBeanNew.wait_num = tcpOrder.wait_num + "";
        kitchenBeanNew.storeorder_id = tcpOrder.storeorder_id + "";
        kitchenBeanNew.parent_order_sn = tcpOrder.user_order_sn;
        kitchenBeanNew.pay_success_date = tcpOrder.enterdate;
        kitchenBeanNew.pos_id = tcpOrder.pos_id + "";

        kitchenBeanNew.pos_cashier_userid = tcpOrder.pos_cashier_userid;
        kitchenBeanNew.cashier_username = tcpOrder.cashier_username;
        kitchenBeanNew.pos_name = tcpOrder.pos_name;
        kitchenBeanNew.store_id = tcpOrder.stores_id + "";
        kitchenBeanNew.order_mark = tcpOrder.order_mark;

        kitchenBeanNew.pos_order_price = tcpOrder.pos_order_price;
        kitchenBeanNew.user_name = tcpOrder.user_name;
        kitchenBeanNew.phone = tcpOrder.phone;
        kitchenBeanNew.address = tcpOrder.address;
        kitchenBeanNew.eamil = tcpOrder.eamil;
        kitchenBeanNew.meal_pick_up_time = tcpOrder.meal_pick_up_time;
        getListFromRequest(kitchenBeanNew, tcpOrder.list);
        return kitchenBeanNew;
    }

    /**
     * Builds a dine-in ticket and sets the request's transfer_kitchen_order to the current time in
     * milliseconds, changing the request passed in.
     */
    public KitchenBeanNew getKitchenBeanNew(CreateDineOrder.CreateDineOrderRequest tcpOrder) {
        KitchenBeanNew kitchenBeanNew = new KitchenBeanNew();
        kitchenBeanNew.table_flag = tcpOrder.table_flag;
        kitchenBeanNew.isTangshi = tcpOrder.isTangshi;
        kitchenBeanNew.transfer_kitchen_time = tcpOrder.enterdate;
        tcpOrder.transfer_kitchen_order = System.currentTimeMillis() + "";

        // Follow printers use the moment of receipt as the transfer time in place of the sender's
        // order date.
        if (MyApplication.getInstance().currentKitchenPos != null && MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
            kitchenBeanNew.transfer_kitchen_time = System.currentTimeMillis() + "";
        }
        // 取台号序列的后4位作为短号
        int wait_num_size = tcpOrder.table_flag_sn.length();
        // Example: "A00012345" has 9 characters, so substring(5) gives "2345"; "12" has 2, max(0,
        // -2) is 0, and the whole "12" is kept.
        String wait_num_res = tcpOrder.table_flag_sn.substring(Math.max(0, wait_num_size - 4));
        kitchenBeanNew.short_table_flag_sn = wait_num_res;
        kitchenBeanNew.wait_num = wait_num_res;

        kitchenBeanNew.storeorder_id = tcpOrder.storeorder_id + "";
        kitchenBeanNew.parent_order_sn = tcpOrder.user_order_sn + tcpOrder.table_flag;
        kitchenBeanNew.pay_success_date = tcpOrder.enterdate;
        kitchenBeanNew.pos_id = tcpOrder.pos_id + "";

        kitchenBeanNew.pos_cashier_userid = tcpOrder.pos_cashier_userid;
        kitchenBeanNew.cashier_username = tcpOrder.cashier_username;
        kitchenBeanNew.pos_name = tcpOrder.pos_name;
        kitchenBeanNew.store_id = tcpOrder.stores_id + "";
        kitchenBeanNew.order_mark = tcpOrder.order_mark;
        // The request's wait_num replaces the table-number suffix set a few lines above.
        kitchenBeanNew.wait_num = tcpOrder.wait_num + "";

        kitchenBeanNew.table_flag_sn = tcpOrder.table_flag_sn;
        kitchenBeanNew.table_name = tcpOrder.table_name;
        kitchenBeanNew.table_category_name = tcpOrder.table_category_name;
        kitchenBeanNew.pos_order_price = tcpOrder.pos_order_price;

        kitchenBeanNew.user_name = tcpOrder.user_name;
        kitchenBeanNew.phone = tcpOrder.phone;
        kitchenBeanNew.address = tcpOrder.address;
        kitchenBeanNew.eamil = tcpOrder.eamil;
        kitchenBeanNew.meal_pick_up_time = tcpOrder.meal_pick_up_time;
        kitchenBeanNew.rmkname_arr = tcpOrder.rmkname_arr;
        if (kitchenBeanNew.rmkname_arr != null) {
            kitchenBeanNew.json_rmkname_arr = gson.toJson(kitchenBeanNew.rmkname_arr);
        }
        kitchenBeanNew.memberBean = tcpOrder.memberBean;
        if (kitchenBeanNew.memberBean != null) {
            kitchenBeanNew.json_member = gson.toJson(tcpOrder.memberBean);
        }
        // All three ids become the new transfer stamp plus the table flag, for example
        // "1700000000000" + "5", so each transfer to the kitchen gets its own id.
        kitchenBeanNew.storeorder_id = tcpOrder.transfer_kitchen_order + tcpOrder.table_flag;
        kitchenBeanNew.transfer_kitchen_order = tcpOrder.transfer_kitchen_order + tcpOrder.table_flag;
        kitchenBeanNew.parent_order_sn = tcpOrder.transfer_kitchen_order + tcpOrder.table_flag;
        kitchenBeanNew.location = tcpOrder.location;
        kitchenBeanNew.stampaStr = tcpOrder.stampaStr;
        kitchenBeanNew.couponStr = tcpOrder.couponStr;
        kitchenBeanNew.deductMoney = tcpOrder.deductMoney;
        kitchenBeanNew.total_transferd = tcpOrder.total_transferd;

        getListFromRequest(kitchenBeanNew, tcpOrder.list);
        return kitchenBeanNew;
    }

    /**
     * Builds a ticket from a table order sent to the kitchen. transfer_kitchen_order is
     * regenerated only on a follow printer, and the sender's value is used otherwise. Goods come
     * from LocalCartBean rows; set meals take their parts from dietTypeBeans and each one's
     * sm_rule_list.
     */
    public KitchenBeanNew getKitchenBeanNew(TransferToKitchenBean manualOrder) {
        KitchenBeanNew kitchenBeanNew = new KitchenBeanNew();
        kitchenBeanNew.table_flag = manualOrder.table_flag;
        kitchenBeanNew.isTangshi = manualOrder.isTangshi;
        kitchenBeanNew.transfer_kitchen_time = manualOrder.enterdate;

        if (MyApplication.getInstance().currentKitchenPos != null && MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
            manualOrder.transfer_kitchen_order = System.currentTimeMillis() + "";
            kitchenBeanNew.transfer_kitchen_time = System.currentTimeMillis() + "";
        }
        // 取台号序列的后4位作为短号
        int wait_num_size = manualOrder.table_flag_sn.length();
        String wait_num_res;
        wait_num_res = manualOrder.table_flag_sn.substring(Math.max(0, wait_num_size - 4));
        kitchenBeanNew.short_table_flag_sn = wait_num_res;
        kitchenBeanNew.wait_num = wait_num_res;

        kitchenBeanNew.storeorder_id = manualOrder.transfer_kitchen_order + manualOrder.table_flag;
        kitchenBeanNew.transfer_kitchen_order = manualOrder.transfer_kitchen_order + manualOrder.table_flag;
        kitchenBeanNew.parent_order_sn = manualOrder.transfer_kitchen_order + manualOrder.table_flag;
        Log.e("myk", kitchenBeanNew.transfer_kitchen_order);
        kitchenBeanNew.pay_success_date = manualOrder.enterdate;
        kitchenBeanNew.pos_id = manualOrder.pos_id + "";
        kitchenBeanNew.table_id = manualOrder.table_id;

        kitchenBeanNew.pos_cashier_userid = manualOrder.pos_cashier_userid;
        kitchenBeanNew.cashier_username = manualOrder.cashier_username;
        kitchenBeanNew.pos_name = manualOrder.pos_name;
        kitchenBeanNew.store_id = manualOrder.stores_id + "";
        kitchenBeanNew.location = manualOrder.location;
        kitchenBeanNew.order_mark = manualOrder.order_mark;
        kitchenBeanNew.table_flag_sn = manualOrder.table_flag_sn;


        kitchenBeanNew.user_name = manualOrder.user_name;
        kitchenBeanNew.phone = manualOrder.phone;
        kitchenBeanNew.address = manualOrder.address;
        kitchenBeanNew.eamil = manualOrder.eamil;
        kitchenBeanNew.meal_pick_up_time = manualOrder.meal_pick_up_time;
        kitchenBeanNew.rmkname_arr = manualOrder.rmkname_arr;
        if (kitchenBeanNew.rmkname_arr != null) {
            kitchenBeanNew.json_rmkname_arr = gson.toJson(kitchenBeanNew.rmkname_arr);
        }
        kitchenBeanNew.memberBean = manualOrder.memberBean;
        if (kitchenBeanNew.memberBean != null) {
            kitchenBeanNew.json_member = gson.toJson(manualOrder.memberBean);
        }
        kitchenBeanNew.pos_order_price = manualOrder.pos_order_price;
        kitchenBeanNew.total_transferd = manualOrder.total_transferd;
        kitchenBeanNew.service_total = manualOrder.service_total;
        kitchenBeanNew.deductMoney = manualOrder.deductMoney;
        kitchenBeanNew.couponStr = manualOrder.couponStr;
        kitchenBeanNew.stampaStr = manualOrder.stampaStr;
        kitchenBeanNew.isMember = manualOrder.isMember;
        kitchenBeanNew.pos_print_second_copy = manualOrder.pos_print_second_copy;

        // manualOrder.list must be non-null; an empty list gives a ticket with no goods and a null
        // list field.
        for (LocalCartBean cbn : manualOrder.list) {
            KitchenGoodsNew kitchenGoodsNew2 = new KitchenGoodsNew();
            kitchenGoodsNew2.goods_id = cbn.goods_id;
            kitchenGoodsNew2.cart_id = cbn.cart_id;
            kitchenGoodsNew2.goods_price = cbn.base_price;
            kitchenGoodsNew2.goods_name = cbn.goods_name;
            kitchenGoodsNew2.goods_qty = (int) cbn.goods_qty;
            kitchenGoodsNew2.goods_type_id = cbn.goods_type_id + "";
            kitchenGoodsNew2.goods_type_name = cbn.goods_type_name;
            kitchenGoodsNew2.is_set_meal = cbn.is_set_meal;
            kitchenGoodsNew2.str_goods_tags = cbn.str_goods_tags;
            if (kitchenGoodsNew2.str_goods_tags != null) {
                if (kitchenGoodsNew2.str_goods_tags.equals(str_remarks + "：")) {
                    kitchenGoodsNew2.str_goods_tags = "";
                }
            }
            kitchenGoodsNew2.sale_unit_name = cbn.sale_unit_name;

            kitchenGoodsNew2.weightqty = cbn.weightqty;
            kitchenGoodsNew2.weightprc = cbn.weightprc;
            kitchenGoodsNew2.base_price = cbn.base_price;
            kitchenGoodsNew2.cuxiao_price = cbn.cuxiao_price;
            kitchenGoodsNew2.rent_price = cbn.rent_price;
            // waitCall is sent as the text "1" or "0" and not as a boolean.
            if (cbn.waitCall) {
                kitchenGoodsNew2.waitCall = "1";
            } else {
                kitchenGoodsNew2.waitCall = "0";
            }
            try {
                kitchenGoodsNew2.printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
                kitchenGoodsNew2.print_pos_id_str = cbn.print_pos_id_str;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only meal rows (is_set_meal 1) get parts, one InnerKitchenGoodsNew per chosen food
            // in each diet group, named after the meal in taocan_name.
            if (cbn.is_set_meal == 1) {
                if (cbn.dietTypeBeans != null) {
                    for (DietTypeBean dietTypeBean : cbn.dietTypeBeans) {
                        for (FoodTypeBean bean : dietTypeBean.sm_rule_list) {
                            InnerKitchenGoodsNew innerKitchenGoodsNew4 = new InnerKitchenGoodsNew();
                            innerKitchenGoodsNew4.goods_id = bean.goods_id;
                            innerKitchenGoodsNew4.cart_id = bean.cart_id;
                            innerKitchenGoodsNew4.goods_price = bean.base_price;
                            innerKitchenGoodsNew4.goods_name = bean.goods_name;
                            innerKitchenGoodsNew4.goods_qty = bean.count;
                            innerKitchenGoodsNew4.force_new_page = dietTypeBean.force_new_page;
                            innerKitchenGoodsNew4.page_num = dietTypeBean.page_num;
                            innerKitchenGoodsNew4.taocan_name = kitchenGoodsNew2.goods_name;
                            innerKitchenGoodsNew4.shop_price = bean.shop_price;
                            innerKitchenGoodsNew4.base_price = bean.base_price;
                            innerKitchenGoodsNew4.rent_price = bean.rent_price;

                            innerKitchenGoodsNew4.rule_list_gather = bean.rule_list_gather;
                            innerKitchenGoodsNew4.str_specification = bean.str_specification;
                            if (bean.waitCall) {
                                innerKitchenGoodsNew4.waitCall = "1";
                            } else {
                                innerKitchenGoodsNew4.waitCall = "0";
                            }
                            try {
                                innerKitchenGoodsNew4.printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
                                innerKitchenGoodsNew4.print_pos_id_str = bean.print_pos_id_str;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (kitchenGoodsNew2.son_list == null) {
                                kitchenGoodsNew2.son_list = new ArrayList<>();
                            }
                            kitchenGoodsNew2.son_list.add(innerKitchenGoodsNew4);
                        }
                    }
                }

            }

            if (kitchenBeanNew.list == null) {
                kitchenBeanNew.list = new ArrayList<>();
            }
            kitchenBeanNew.list.add(kitchenGoodsNew2);
        }
        return kitchenBeanNew;
    }

    /**
     * Builds an ESC/POS ticket: a double-size header with the wait number (if above 0) and the
     * server IP, a normal-size divider, double-size goods, another divider, the print time marked
     * "(TCP)", five feed lines and a cut. It goes to the MyPrinter singleton; print errors are
     * only logged.
     */
    private void mellaDor(CreateOrderRequest tcpOrder, String serverIp) {
        String divideLine = PrintUtils.getDividerStr(this) + "\n";
        String text = "";
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

        sb.setLength(0);
        if (tcpOrder.wait_num > 0) {
            sb.append(str_wait_num);
            sb.append(" ");
            sb.append(tcpOrder.wait_num);
            sb.append("\n");
        }

        // A blank line separates the wait number from the IP only when a wait number was written.
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(serverIp + "\n\n");
        text = sb.toString();
        esc.addText(text);

        // The size is set back to normal so the divider fits the paper width from PrintUtils.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addText(divideLine);

        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        text = getGoodsStr(sb, tcpOrder);
        esc.addText(text);

        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText(divideLine);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        text = "\n\n" + str_print_time + " " + sdf.format(new Date()) + " (TCP)";
        esc.addText(text);

        esc.addPrintAndFeedLines((byte) 5);
        esc.addCutPaper();//切纸
        try {
            MyPrinter.getInstance(this).print(esc);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One line per item as "name(type) × qty". After a plain item a blank line always follows.
     * After a meal or part, a blank line follows only if the next row starts a new meal or plain
     * item, so a meal stays together. Example: [meal S, part c1, plain P] gives "S\nc1\n\nP\n\n",
     * and the trim below leaves "S\nc1\n\nP\n".
     */
    private String getGoodsStr(StringBuffer sb, CreateOrderRequest tcpOrder) {
        sb.setLength(0);
        ArrayList<CreateOrderRequest.CartGoods> orderGoodsBeans = tcpOrder.list;
        for (int i = 0; i < orderGoodsBeans.size(); i++) {
            CreateOrderRequest.CartGoods goodsBean = orderGoodsBeans.get(i);
            String str_goodsName;
            if (goodsBean.goods_type_name != null && goodsBean.goods_type_name.trim().length() > 0) {
                str_goodsName = PrintUtils.resetGoodsName(goodsBean) + "(" + goodsBean.goods_type_name.trim() + ")";
            } else {
                str_goodsName = PrintUtils.resetGoodsName(goodsBean);
            }

            String spaceStr;
            String str_middle = " × " + goodsBean.goods_qty + " ";
            spaceStr = PrintUtils.printTwoDataK(this, str_goodsName, str_middle, true);

            sb.append(spaceStr + "\n");

            if (goodsBean.is_set_meal == 1
                    || (goodsBean.is_set_meal == 0 && goodsBean.set_meal_goods_id > 0)) {
                if (i < (orderGoodsBeans.size() - 1)) {
                    CreateOrderRequest.CartGoods nextBean = orderGoodsBeans.get(i + 1);
                    if (nextBean.is_set_meal == 1
                            || (nextBean.is_set_meal == 0 && nextBean.set_meal_goods_id == 0)) {
                        sb.append("\n");
                    }
                }
            } else {
                sb.append("\n");
            }
        }

        // Cuts at the last newline so the block ends with exactly one. The list must hold at least
        // one item, since for an empty buffer lastIndexOf gives -1 and substring throws.
        String text = sb.substring(0, sb.lastIndexOf("\n"));
        if (text.endsWith("\n")) {

        } else {
            text = text + "\n";
        }
        return text;
    }

    /**
     * Requires getWifiSetDialog to have created the dialog; a show that throws is only logged.
     */
    public void showWifiSetDialog() {
        if (!wifiSetDialog.isShowing()) {
            try {
                wifiSetDialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces the field with the instance returned by WifiSetDialog.getInstance for the given
     * context.
     */
    public WifiSetDialog getWifiSetDialog(Context context) {
        if (wifiSetDialog != null) {
            wifiSetDialog = null;
        }
        wifiSetDialog = WifiSetDialog.getInstance(context);
        return wifiSetDialog;
    }

    /**
     * Format for the print time line on TCP tickets.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Only a KitchenFragment is handled. Eat-in orders from net printers are aged by transfer
     * time, all others by payment date, and records that CommonUtils.isTimeOut reports past 30 are
     * deleted. They are collected first and deleted afterwards, so the list being looped over is
     * not changed. currentStore must be set, since it is read before the POS check.
     */
    public void deleteKitchenRecoredsForRepair(Object activityObj) {
        ArrayList<KitchenBeanNew> toDelete = new ArrayList<>();
        int tcpStore_id = CommonFileds.currentStore.stores_id;
        if (MyApplication.getInstance().currentKitchenPos == null) return;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        if (activityObj instanceof KitchenFragment) {
            KitchenFragment kitchenFragment = (KitchenFragment) activityObj;
            //从数据库查出的单，开始解析是否需要删除
            for (KitchenBeanNew kitchenBeanNew : kitchenFragment.getLocalKitchBean(tcpStore_id,
                    null, null, null, null)) {
                if (kitchenBeanNew.diningType == null) {
                    continue;
                }
                String pay_success_date = kitchenBeanNew.pay_success_date;
                // Each stored record is expected to carry printer_con_type, as it is read for
                // every eat-in record.
                if (kitchenBeanNew.diningType.equals("eatin") && kitchenBeanNew.printer_con_type.equals("net")) {
                    pay_success_date = kitchenBeanNew.transfer_kitchen_time;
                }
                try {
                    boolean isTimeOut = CommonUtils.isTimeOut(pay_success_date, 30);
                    if (isTimeOut) {
                        toDelete.add(kitchenBeanNew);
                        continue;
                    }
                } catch (Exception c) {
                    c.printStackTrace();
                }
            }
            for (KitchenBeanNew kitchenBeanNew : toDelete) {
                kitchenFragment.delKitchenGoods_storeorder_id(kitchenBeanNew.storeorder_id);
                kitchenFragment.delKitchen_storeorder_id(kitchenBeanNew.storeorder_id);
            }
        }

    }

    /**
     * Returns early when offline or when no POS is given; otherwise sends each crash file as its
     * own request.
     */
    public void uploadCrashInfoLog(PosBean crashpos) {
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }
        if (crashpos == null) {
            return;
        }
        ArrayList<InsertCrashLogRequest> requests = gotCreashInfoRequest(crashpos);
        for (InsertCrashLogRequest request : requests) {
            insertCrashLog(request);
        }
    }

    /**
     * Creates the log folder if it is missing, skips subfolders and files over 60 KB (61440
     * bytes), and builds one request per remaining file. The crash time is parsed from a name in
     * the form yyyyMMdd_HH-mm-ss and re-formatted as yyyy-MM-dd HH:mm:ss.
     */
    private ArrayList<InsertCrashLogRequest> gotCreashInfoRequest(PosBean crashpos) {
        ArrayList<InsertCrashLogRequest> requests = new ArrayList<>();
        File file = new File(CommonFileds.crashInfoLogPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        if (files != null) {
            SimpleDateFormat inputType = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");
            SimpleDateFormat resultType = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0;
                 i < files.length;
                 i++) {
                File file2 = files[i];
                if (file2.isDirectory()) continue;
                long length = file2.length();
                if (length > 60 * 1024) continue;

                String fileName = file2.getName();

                InsertCrashLogRequest request = new InsertCrashLogRequest();
                request.pos_id = crashpos.pos_id;
                request.userid = userId;
                request.log_name = fileName;
                request.app_version = CommonUtils.getVersionCode(this);
                request.log_content = FileUtils.getFileContent(file2);

                // The path is kept so the file can be deleted once the server confirms it.
                request.filePath = file2.getAbsolutePath();
                String crash_date = CommonUtils.getCrashTimeFromCrashFileName(fileName, inputType, resultType);

                request.crash_date = crash_date;
                requests.add(request);

            }

        }
        return requests;
    }

    /**
     * The local file is deleted only when the server returns status 1, so any file not confirmed
     * is sent again on the next upload.
     */
    private void insertCrashLog(final InsertCrashLogRequest request) {
        String str = new Gson().toJson(request);
        mAPIService.insertCrashLog(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null && response.body().status == 1) {
                    Log.e(TAG, "记录成功");
                    FileUtils.delFile(request.filePath);

                } else {
                    Log.e(TAG, "记录失败");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.e(TAG, "记录失败");
            }

        });
    }

    private TimeChangeReceiver timeChangeReceiver;

    /**
     * A non-cancelable dialog: the negative button finishes the activity and the positive one
     * opens location settings. Errors while building or acting are only logged.
     */
    private void showMissingPermissionDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("\u63d0\u793a");
            builder.setMessage("\u4f4d\u7f6e\u670d\u52d9\u672a\u958b\u555f\u3002\u8acb\u9ede\u64ca\"\u8a2d\u7f6e\"\u6253\u958b\u4f4d\u7f6e\u670d\u52d9\u958b\u95dc\u3002");
            builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setPositiveButton("\u8a2d\u7f6e", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startAppSettings();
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

    /**
     * This action string is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS, the system
     * location settings screen.
     */
    private void startAppSettings() {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * An inner receiver that writes this activity's wifi_me_str, reads its cached strings and uses
     * setDrawableBounds. It reacts only to actions in the list it was given.
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {
        private TextView tv;
        private TextView tv1;
        private LinearLayout ll;
        private ArrayList<String> myActions;
        private String str_wifi_signal;


        /**
         * Kept between broadcasts; a reading outside the known ranges leaves the previous label
         * and icon in place.
         */
        private String wifi_signal_c;

        private String str_go_connect_wifi;
        private String str_ethernet;
        private Drawable wifi1;
        private Drawable wifi2;
        private Drawable wifi3;
        private Drawable wifi4;

        public NetworkBroadcastReceiver(Context context, TextView tv1, TextView tv,
                                 LinearLayout ll, ArrayList<String> myActions) {
            this.tv = tv;
            this.tv1 = tv1;
            this.ll = ll;
            this.myActions = myActions;
            str_wifi_signal = context.getString(R.string.str_wifi_signal);
            str_go_connect_wifi = context.getString(R.string.str_go_connect_wifi);
            str_ethernet = context.getString(R.string.str_ethernet);
            wifi1 = getResources().getDrawable(R.drawable.wifi1);
            wifi2 = getResources().getDrawable(R.drawable.wifi2);
            wifi3 = getResources().getDrawable(R.drawable.wifi3);
            wifi4 = getResources().getDrawable(R.drawable.wifi4);
            NetUtils.NetworkInformation.sharedManager().setContext(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // NetUtils' shared manager decides the network type, using the context set in the
            // constructor.
            if (myActions.contains(action)) {
                String type = NetUtils.NetworkInformation.sharedManager().getNetworkType();
                if ("WIFI".equals(type)) {
                    String wifiName = NetUtils.NetworkInformation.sharedManager().getWifiSSID();
                    int wifiSignal = NetUtils.NetworkInformation.sharedManager().getWifiSignalStrength();

                    // Signal bands in dBm: [-50, 0) best with icon 4, [-70, -50) good with 3,
                    // [-80, -70) fair with 2, [-100, -80) weak with 1. Example: -65 falls in the
                    // second band, so "good" and wifi3. A value of 0 or below -100 changes
                    // nothing.
                    if (wifiSignal >= -50 && wifiSignal < 0) {
                        wifi_signal_c = str_wifi_best;
                        setDrawableBounds(tv, wifi4);
                    } else if (wifiSignal >= -70 && wifiSignal < -50) {
                        wifi_signal_c = str_wifi_good;
                        setDrawableBounds(tv, wifi3);
                    } else if (wifiSignal >= -80 && wifiSignal < -70) {
                        wifi_signal_c = str_wifi_less;
                        setDrawableBounds(tv, wifi2);
                    } else if (wifiSignal >= -100 && wifiSignal < -80) {
                        wifi_signal_c = str_wifi_weak;
                        setDrawableBounds(tv, wifi1);
                    }

                    String ssidWifi = CommonUtils.getWifiId(context);
                    if (ssidWifi != null && ssidWifi.trim().length() > 0) {
                        // Android reports "<unknown ssid>" when the SSID is not available, so the
                        // name part is left empty in that case.
                        if (ssidWifi.contains("unknown ssid")) {
                            wifi_me_str = "";
                        } else {
                            wifi_me_str = str_wifi_name + "：" + ssidWifi + "     ";
                            wifi_me_str = "" + ssidWifi;
                            wifi_me_str += " | ";
                        }

                    } else {
                        wifi_me_str = "";
                    }

                    // With no signal label yet, the Wi-Fi text is hidden and the no-Wi-Fi view
                    // blinks; with a label the text shows and blinking stops.
                    if (wifi_signal_c == null) {
                        wifi_me_str += wifi_signal_c;
                        tv.setText(wifi_me_str);
                        setDrawableBounds(tv, wifi1);
                        tv.setVisibility(View.GONE);

                        CommonUtils.BlinkViewAnimation(context, tv1, true);
                    } else {
                        wifi_me_str += wifi_signal_c;
                        tv.setText(wifi_me_str);
                        tv.setVisibility(View.VISIBLE);
                        CommonUtils.BlinkViewAnimation(context, tv1, false);
                    }

                } else if ("ETHERNET".equals(type)) {
                    // A wired connection shows the fixed text "w:ethernet" and stops the no-Wi-Fi
                    // blink.
                    wifi_me_str = str_ethernet;
                    wifi_me_str = "w:ethernet";

                    tv.setText(wifi_me_str);
                    setDrawableBounds(tv, wifi1);
                    tv.setVisibility(View.VISIBLE);

                    CommonUtils.BlinkViewAnimation(context, tv1, false);
                } else {
                    wifi_signal_c = str_wifi_no;
                    wifi_me_str = str_wifi_no;
                    wifi_me_str = "w:wifino";
                    tv.setText(wifi_me_str);
                    setDrawableBounds(tv, wifi1);
                    tv.setVisibility(View.GONE);

                    CommonUtils.BlinkViewAnimation(context, tv1, true);
                }
            }
        }

    }

    private String str_wait_num;
    private String str_print_time;
    public String str_goods_price;
    public String str_scale;
    public String str_subtotal;
    public String str_welcome1;
    public String str_package_date;
    private String str_remarks;
    public String str_member_mobile;
    public String str_start_recognition;
    public String str_device_not_found;

    public String str_day;
    public String str_hour;
    public String str_minute;


    /**
     * 实现自定义广播接收器
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        /**
         * Registered with the same filter as NetworkBroadcastReceiver (RSSI_CHANGED and
         * CONNECTIVITY_CHANGE), so only the connectivity branch, whose action is
         * CONNECTIVITY_CHANGE, can run. The Wi-Fi state and network-state branches need actions
         * that filter does not contain. Every branch only logs.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // 这个监听wifi的打开与关闭，与wifi的连接无关
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e("TAG", "wifiState:" + wifiState);
            }
            // 这个监听wifi的连接状态
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    Log.e("TAG", "isConnected:" + isConnected);
                }
            }
            // 这个监听网络连接的设置，包括wifi和移动数据的打开和关闭
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // A network counts as up only when it is both CONNECTED and available;
                    // anything else is logged as disconnected.
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Log.i("TAG", getConnectionType(info.getType()) + "连上");
                        }
                    } else {
                        Log.i("TAG", getConnectionType(info.getType()) + "断开");

                    }
                }

            }

        }

        /**
         * Gives a label for mobile or Wi-Fi and an empty string for any other type.
         */
        private String getConnectionType(int type) {
            String connType = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "3G网络数据";
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "WIFI网络";
            }
            return connType;
        }

    }

    /**
     * Shared text buffer. mellaDor and getGoodsStr reset it with setLength(0) before each use.
     */
    private StringBuffer sb = new StringBuffer();


    private JobScheduler mJobScheduler;
    /**
     * Request code for speech recognition; it differs from the 6, 7 and 8 used by the photo flow.
     */
    public static final int RESULT_VOICE_TO_FONT = 1101;


    /**
     * From API 26 a background-start service must go through startForegroundService, and the
     * service must then call startForeground or the system stops it.
     */
    public void startDeskService() {
        Intent intent = new Intent(this, DeskService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundService(intent);


        } else {
            startService(intent);
        }

    }

    public void stopDeskService() {
        stopService(new Intent(this, DeskService.class));
    }

    /**
     * Job id 1 runs JobSchedulerService periodically. The requested 3 s is below the platform
     * minimum for periodic jobs, so JobInfo raises it to that minimum. schedule returns
     * RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a value of 0 or less means it was not
     * scheduled.
     */
    public void startJobService() {
        mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(1,
                new ComponentName(this, JobSchedulerService.class)
        );
        builder.setPeriodic(3 * 1000);//设置间隔时间
        if (mJobScheduler.schedule(builder.build()) <= 0) {
            Log.e("job","something goes wrong");
        }
    }

    /**
     * Handles only uploadFile results from UploadFileTask. On a success reply it shows the cropped
     * image as the member's icon with the new collect id and reloads that member's collect list;
     * errors there are only logged.
     */
    @Override
    public void jobDone(int postion, String type, String from, Object response) {
        if (type.equals("uploadFile") && from.equals("UploadFileTask")) {
            UploadBean bean = (UploadBean) response;
            if (bean.isOk()) {
                String responseString = bean.responseString;
                Collect.CollectResponse result = new Gson().fromJson(responseString, Collect.CollectResponse.class);
                Log.e("uploadFile", responseString + "   " + result.isSuccess);
                if(result.isSuccess){
                    try {
                        updateOrNewMemberMDialog.setIconImg(finalPath, result.item.collect_id);
                        CommonFileds.memberManageFragment.getCollect(CommonFileds.memberManageFragment.selectedMember);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    /**
     * Path of the last cropped image, saved in onActivityResult and read when the upload finishes.
     */
    String finalPath;

    @Override
    public void jobDone() {

    }

    @Override
    public void jobDone(int equals, String listname, String normal) {

    }

    @Override
    public void jobDone(Object response) {

    }


}
