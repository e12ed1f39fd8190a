package com.jalridor.pos.manage.fragment.manageFra;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.KitchenAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenDelayPrintGroup;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.manage.bean.TcpSetPrintJobRequest;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.view.recycleview.view.XRefreshView;
import com.yuyh.library.BubblePopupWindow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Kitchen order screen. It runs the auto-print countdown, reacts to printer success and failure
 * messages, and tracks consecutive printer connect failures to raise sounds, error records or a
 * hand-over to the guard app.
 */
public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {
    private ArrayList<KitchenBeanNew> needsPrintOrders = new ArrayList<>();
    private Gson gson = new Gson();

    public ArrayList<KitchenBeanNew> kitchenBeans;
    private KitchenAdapter adapter;
    private BubblePopupWindow leftTopWindow;
    private XRefreshView xRefreshView;
    private PromptDialog promptDialog;

    private ManageActivity manageActivity;
    private MyPrinter myPrinter;
    private APIService mAPIService;
    private String sessionId;
    private String userId;
    private DataBaseHelper dataBaseHelper;
    private SessionManager sessionManager;
    private ManageActivity context;
    private Switch switch_auto_print;
    private TextView tv_sec_autoPrint;
    private TextView tv_printer_con_type;
    private TextView tv_test_print;

    private boolean backlog;
    private int currentCountDownSec;

    private String str_bad_net;
    private String str_no_data;
    private String str_ask_fail;
    public String str_order_mark;
    public String str_name;
    public String str_phone;
    public String str_email;
    public String str_addr;
    public String str_pick_up_time;
    public String str_soon;
    public String str_current;
    public String str_customer_phone;
    public String str_customer_name;
    public String str_cashier;
    public String str_pos;
    public String str_buyer_vip_name;
    public String str_print_time;
    public String str_pay_time;
    public String strReprint;
    private String str_service_tab;
    private String str_scale;
    private String str_modify;
    private String str_wait_num;
    private String str_remarks;
    private String str_kitchen_menu;
    public String str_order_kitchen;
    public String str_other_kitchen;
    private String str_service_charge;
    public String str_kitchen_lock_tip;
    public String str_kitchen_lock_will;
    public String str_kitchen_unlock_will;
    public String str_network_connection;
    private String str_location;
    private String str_waiter;
    private String str_kitchen_time;
    private String str_kitchen_order;
    private String str_kitchen_follow;
    private String str_follow;
    public String str_taketosend;
    public KitchenBeanNew printOrderBean;
    private String str_takeout;
    private String str_for_here;
    private String str_total_money;
    private String str_total;
    private String str_total_count;
    private String str_item;
    private String str_timeout_printConnect_fail;
    private String str_notimeout_printConnect_fail;

    private boolean isLoadMore = false;
    private int kitchen_sec;
    private long askTime = 0;

    private final int LIMIT = 6;
    private final int FLAG_REFRESH = 1;
    private final int FLAG_PRINT_SUCCESS = 2;
    private final int FLAG_PRINT_FAILED = 3;
    private final int FLAG_AUTO_ASK = 11;
    private final int FLAG_AUTO_PRINT = 12;
    private final int FLAG_TCP_REFRESH = 13;
    private final int FLAG_TCPDEVICE_REFRESH = 20;
    private final int FLAG_PRINT_TEST = 30;
    private final int FLAG_CLICK_EPAIR_TEST = 40;
    private final int OPEN_AUTO_PRINT = 50;
    private final int GET_SHOULD_PRINT = 60;
    private final int CHANGE_AUTO_PRINT_SEC = 70;
    private int default_print_sec = 60;
    private int tempTime = 10;
    private final boolean DEFAULT_AUTO_PRINT_STATUS = true;
    private final boolean DEFAULT_AUTO_ASK_STATUS = true;
    private boolean isFirst = true;
    private final int COUNTDOWNSEC_AUTOPRINT = 60;

    // Counts the auto-print seconds down on screen and prints when it reaches zero
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the seconds still left. A value of 60 shows 59, then one tick per
            // second down to 1. When it reaches 0 the handler prints and restarts the countdown
            // instead of scheduling another tick.
            int i = ((Integer) msg.obj) - 1;
            if (i == 0) {
                tv_sec_autoPrint.setText("Auto now");
                // -1 marks that a print is running rather than a second being counted.
                currentCountDownSec = -1;
                automaticPrint();
                startAutoPrintCountDownHandler();
            } else {
                tv_sec_autoPrint.setText("" + i);
                // A new Message is obtained because the one being handled is still in use by the
                // looper and cannot be sent again.
                msg = Message.obtain();
                // This handler ignores msg.what, so the GET_SHOULD_PRINT value here only labels
                // the tick.
                msg.what = GET_SHOULD_PRINT;
                msg.obj = i;
                currentCountDownSec = i;
                countDownHandler.sendMessageDelayed(msg, 1000L);
            }
            super.handleMessage(msg);
        }
    };

    Handler changeCountDownSecHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Restarts the countdown from scratch only while auto-print is on. A stray message
            // with another what value is ignored.
            if (switch_auto_print.isChecked() && msg.what == CHANGE_AUTO_PRINT_SEC) {
                reMoveAutoPrintCountDownHandler();
                startAutoPrintCountDownHandler();
            }
            super.handleMessage(msg);
        }
    };

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // Without a network the spinner is still stopped after the usual delay, so it never
            // hangs.
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            // A missing kitchen_sec setting counts as 0. A non-numeric value makes parseInt throw.
            String s = (String) sessionManager.getSettingsDetails().get("kitchen_sec");
            String s1 = s == null ? "0" : s;
            kitchen_sec = Integer.parseInt(s1);
            // With kitchen_sec equal to 1 the pull-down spinner is not stopped here and stays
            // until FLAG_REFRESH arrives from elsewhere.
            if (kitchen_sec != 1) {
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
        }
    };

    private ArrayList<String> al_storeorder_id = new ArrayList<>();
    private ArrayList<StoreOrderBean> al_storeorders = new ArrayList<>();
    private ArrayList<PrintedKitchen> al_printed_kitchen = new ArrayList<>();
    private ArrayList<PrintedKitchenId> al_got_kitchenId = new ArrayList<>();
    ArrayList<TcpSetPrintJobRequest> alTcpSetPrintJobRequest = new ArrayList<>();
    HashMap<String, String> hmCartId = new HashMap<>();
    ArrayList<KitchenBeanNew> alI_KitchenBeanNew = new ArrayList<>();
    HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup = new HashMap<>();
    ArrayList<KitchenBeanNew> alPrintedKitchenBeans = new ArrayList<>();
    ArrayList<KitchenBeanNew> alDelayPrinteKitchen = new ArrayList<>();
    private ArrayList<KitchenBeanNew> alPrintedAll = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_REFRESH:
                    xRefreshView.stopRefresh();
                    clearFooter();
                    break;
                case FLAG_PRINT_SUCCESS:
                    if (msg.obj != null && msg.obj instanceof KitchenBeanNew) {
                        KitchenBeanNew obj = (KitchenBeanNew) msg.obj;
                        // Only orders with a non-blank parent_order_sn have their print job record
                        // updated over TCP.
                        if (obj.parent_order_sn != null && obj.parent_order_sn.trim().length() > 0) {
                            tcpUpdatePrintjobsRecord(obj);
                        }
                    }
                    // Any successful print resets all three connect-failure counters and clears
                    // the failed-order mark in the list.
                    printConnectFailTimes = 0;
                    noTimeout_printConnectFailTimes = 0;
                    timeout_printConnectFailTimes = 0;
                    adapter.setPrintFailOrder(null);
                    break;
                case FLAG_PRINT_FAILED:
                    if (msg.obj != null) {
                        // The order marked as failed is printOrderBean, not msg.obj. msg.obj holds
                        // the error text.
                        adapter.setPrintFailOrder(printOrderBean);
                        // The failure kind is chosen by exact match against the localized resource
                        // strings, so the sender must pass the same getString values.
                        if (msg.obj.equals(context.getString(R.string.printer_error))) {
                            promptDialog.showPrinterStatusDialog(100, "" + msg.obj.toString(),
                                    CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.PRINT_STATUS);
                            CommonFileds.isPrintStatusDialogShow = true;
                            MyApplication.getInstance()
                                    .playPrintCoverError(MyApplication.getInstance().currentKitchenPos.pos_name);
                        } else if (msg.obj.equals(context.getString(R.string.wifi_printer_connect_fail))) {
                            promptDialog.showTitle = switch_auto_print.isChecked();
                            if (!promptDialog.isTimeOut && !promptDialog.isBacklog) {
                                ++printConnectFailTimes;
                                // Every fourth consecutive non-timeout failure plays the
                                // connect-fail sound and starts the count again. For example,
                                // failures 1 to 3 stay silent, the 4th plays and resets to 0.
                                if (printConnectFailTimes > 3) {
                                    MyApplication.getInstance()
                                            .playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
                                    printConnectFailTimes = 0;
                                }
                                ++noTimeout_printConnectFailTimes;
                                // Same four-failure cycle, kept separately, for writing a level-1
                                // error record.
                                if (noTimeout_printConnectFailTimes > 3) {
                                    String string = context.getString(R.string.kitchen_notimeout_printConnect_fail,
                                            MyApplication.getInstance().currentKitchenPos.pos_name);
                                    insertPosError(string, 1);
                                    noTimeout_printConnectFailTimes = 0;
                                }
                            } else {
                                if (promptDialog.isBacklog) {
                                    MyApplication.getInstance()
                                            .playPrintConnectFailStock(MyApplication.getInstance().currentKitchenPos.pos_name);
                                }
                                ++timeout_printConnectFailTimes;
                                // The counter is at least 1 right after the increment, so every
                                // timeout or backlog failure sets backlog and logs a level-2
                                // error. Only the third such failure in a row, with the guard
                                // package installed, leaves the branch early.
                                if (timeout_printConnectFailTimes > 0) {
                                    backlog = true;
                                    // After repeated timeouts hand over to the guard app, if installed
                                    if (CommonUtils.checkApkExist(context, CommonFileds.guardPackage) != null
                                            && timeout_printConnectFailTimes > 2) {
                                        CommonUtils.suicideAfterStartOtherApp(context, CommonFileds.guardPackage);
                                        // Returning here skips the status dialog, the
                                        // GET_SHOULD_PRINT message and the ping countdown below,
                                        // because control passes to the other app.
                                        return;
                                    }
                                    String string = context.getString(R.string.kitchen_timeout_printConnect_fail,
                                            MyApplication.getInstance().currentKitchenPos.pos_name);
                                    insertPosError(string, 2);
                                }
                                // Cleared so the next connect failure is counted as a non-timeout
                                // failure unless the dialog marks it as timed out again.
                                promptDialog.isTimeOut = false;
                            }
                            // A zero delay still defers operAutoPrintSwitch until after this
                            // message is handled, so it runs after the dialog below is shown.
                            handler.sendEmptyMessageDelayed(GET_SHOULD_PRINT, 0L);
                            promptDialog.showPrinterStatusDialog(101, "" + msg.obj.toString(),
                                    CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
                            // KitchenScheduledSec is in seconds, and countDownPing takes
                            // milliseconds.
                            countDownPing(CommonFileds.KitchenScheduledSec * 1000);
                            CommonFileds.isPrintWifiStatusDialogShow = true;
                        } else if (msg.obj.equals(context.getString(R.string.wifi_printer_stuck))) {
                            // A stuck printer sets backlog at once, without the failure counters
                            // used for connect failures.
                            backlog = true;
                            handler.sendEmptyMessageDelayed(GET_SHOULD_PRINT, 0L);
                            promptDialog.showPrinterStatusDialog(101, "" + msg.obj.toString(),
                                    CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
                            CommonFileds.isPrintWifiStatusDialogShow = true;
                        }
                    }
                    break;
                case FLAG_AUTO_ASK:
                    askTest();
                    break;
                case FLAG_TCP_REFRESH:
                    Log.e("hash", "hashCode6: " + kitchenBeans.hashCode());
                    adapter.notifyDataSetChanged();
                    break;
                case FLAG_TCPDEVICE_REFRESH:
                    CommonUtils.pingAllTcpDevices(promptDialog.adapter);
                    break;
                case FLAG_PRINT_TEST:
                    tv_test_print.performClick();
                    break;
                case FLAG_CLICK_EPAIR_TEST:
                    compareDateRestartApp();
                    break;
                case OPEN_AUTO_PRINT:
                    // Only switches auto-print on, and leaves it alone when it is already on.
                    if (!switch_auto_print.isChecked()) {
                        switch_auto_print.setChecked(true);
                    }
                    break;
                case GET_SHOULD_PRINT:
                    operAutoPrintSwitch();
                    break;
                default:
                    break;
            }
        }
    };

    private String oldPrintMsg = "";
    private String newPrintMsg = "";
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private boolean needCountDownTimerStart = true;
    public HashMap<String, KitchenBeanNew> hmDelayPrint = new HashMap<>();
    public HashMap<String, KitchenDelayPrintGroup> hmDelayPrintGroup = new HashMap<>();
    public HashMap<String, String> hmDelayPrintKitchenBeansForGroup = new HashMap<>();


    /**
     * Session id and user id are read once here, so a later login change is not seen by this
     * instance.
     */
    public KitchenFragment(final ManageActivity context, final APIService apiService) {
        this.context = context;
        this.mAPIService = apiService;
        this.sessionManager = SessionManager.getInstance(context);
        this.dataBaseHelper = DataBaseHelper.getInstance(context);
        sessionId = (String) sessionManager.getUserDetails().get("session_id");
        userId = (String) sessionManager.getUserDetails().get("id_user");

        getString();
    }

    /**
     * Caches the labels used when building kitchen tickets. Most get a full-width colon appended.
     * The pick-up time label gets an ASCII colon, and some labels get none.
     */
    private void getString() {
        str_bad_net = context.getString(R.string.str_bad_net);
        str_no_data = context.getString(R.string.str_no_data);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_wait_num = context.getString(R.string.str_wait_num);
        str_order_mark = context.getString(R.string.str_order_mark1) + "：";
        str_name = context.getString(R.string.str_name) + "：";
        str_phone = context.getString(R.string.str_phone) + "：";
        str_email = context.getString(R.string.str_email) + "：";
        str_addr = context.getString(R.string.str_addr) + "：";
        str_pick_up_time = context.getString(R.string.str_pick_up_time2) + ":";
        str_soon = context.getString(R.string.str_soon);
        str_current = context.getString(R.string.str_current);
        str_taketosend = context.getString(R.string.str_taketosend);
        str_customer_phone = context.getString(R.string.str_customer_phone) + "：";
        str_customer_name = context.getString(R.string.str_customer_name) + "：";
        str_cashier = context.getString(R.string.str_cashier) + "：";
        str_pos = context.getString(R.string.str_pos) + "：";
        str_buyer_vip_name = context.getString(R.string.str_member_name) + "：";
        str_print_time = context.getString(R.string.str_print_time) + "：";
        str_pay_time = context.getString(R.string.str_pay_time);
        strReprint = context.getString(R.string.strReprint);
        str_order_kitchen = context.getString(R.string.str_order_kitchen);
        str_other_kitchen = context.getString(R.string.str_other_kitchen);
        str_kitchen_lock_tip = context.getString(R.string.str_kitchen_lock_tip);
        str_kitchen_lock_will = context.getString(R.string.str_kitchen_lock_will);
        str_kitchen_unlock_will = context.getString(R.string.str_kitchen_unlock_will);
        str_network_connection = context.getString(R.string.con_type) + "：";
        str_location = context.getString(R.string.str_location) + "：";
        str_waiter = context.getString(R.string.str_waiter) + "：";
        str_service_tab = context.getString(R.string.str_service_tab) + "：";
        str_kitchen_time = context.getString(R.string.str_kitchen_time) + "：";
        str_kitchen_order = context.getString(R.string.str_kitchen_order) + "：";
        str_kitchen_menu = context.getString(R.string.str_kitchen_menu);
        str_kitchen_follow = context.getString(R.string.str_kitchen_follow);
        str_follow = context.getString(R.string.str_follow);
        str_remarks = context.getString(R.string.str_remarks);
        str_scale = context.getString(R.string.str_scale);
        str_modify = context.getString(R.string.str_modify);
        str_total_money = context.getString(R.string.str_total_money) + "：";
        str_total = context.getString(R.string.str_total) + "：";
        str_total_count = context.getString(R.string.str_total_count);
        str_item = context.getString(R.string.str_item);
        str_service_charge = context.getString(R.string.str_service_charge);
        str_takeout = context.getString(R.string.str_takeout);
        str_for_here = context.getString(R.string.str_for_here);
        str_timeout_printConnect_fail = context.getString(R.string.kitchen_timeout_printConnect_fail);
        str_notimeout_printConnect_fail = context.getString(R.string.kitchen_notimeout_printConnect_fail);
    }

    /**
     * All three counters go back to 0 on any successful print.
     */
    private int printConnectFailTimes = 0;
    private int timeout_printConnectFailTimes;
    private int noTimeout_printConnectFailTimes = 0;

    /**
     * Hands printer status callbacks back to the activity so they no longer reach this destroyed
     * fragment. It also stops both countdowns and clears the delay-print maps.
     */
    @Override
    public void onDestroy() {
        if (myPrinter != null) {
            myPrinter.printStatusListener = (ManageActivity) getActivity();
        }
        if (leftTopWindow != null) {
            leftTopWindow.dismiss();
        }

        stopCountDown();
        stopCountDownPing();
        // Pairs with the call in onResume, which passes false instead of true.
        CommonUtils.screen_orientation_landscape(manageActivity, true, 1);
        hmKitchenBeanNewGroup.clear();
        hmDelayPrint.clear();
        hmDelayPrintKitchenBeansForGroup.clear();
        super.onDestroy();
    }

    /**
     * Makes this fragment the printer status listener while it is visible. onDestroy gives that
     * role back to the activity.
     */
    @Override
    public void onResume() {
        if (myPrinter != null) {
            myPrinter.printStatusListener = this;
        }
        // Runs only on the first resume. It stores "kitchen" as the type flag when a kitchen POS
        // is selected, and null otherwise.
        if (isFirst) {
            isFirst = false;

            if (MyApplication.getInstance().currentKitchenPos != null) {
                LocalPreference.getInstance(context).putString("flag_is_need_to_type", "kitchen");
            } else {
                LocalPreference.getInstance(context).putString("flag_is_need_to_type", null);
            }
        }
        tv_printer_con_type.setText(myPrinter.getPrinterConType());
        CommonUtils.screen_orientation_landscape(manageActivity, false, 1);
        super.onResume();
    }
}
