package com.jalridor.pos.kitchenmanagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.HelpDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchen;
import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchenId;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.jalridor.pos.common.SpaceItemDecoration1;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.GetWaitnumResponse;
import com.jalridor.pos.manage.bean.InsertPosError;
import com.jalridor.pos.manage.bean.KitchenRequest;
import com.jalridor.pos.manage.bean.KitchenResponseNew;
import com.jalridor.pos.manage.bean.Select180PrintjobsRecord;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsDownloadRequest;
import com.jalridor.pos.manage.bean.TcpSetPrintJobRequest;
import com.jalridor.pos.print.PrinterNowInfo;
import com.mellaDor.TcpServer;
import java.util.Collections;
import java.util.Comparator;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;
import com.gprinter.command.EscCommand;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.nio.charset.Charset;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsPrintRequest;
import java.sql.SQLException;
import com.google.gson.reflect.TypeToken;
import java.util.Iterator;
import java.util.List;
import android.content.Intent;
import com.jalridor.pos.custom.dialog.KmSettingDialog;
import com.jalridor.pos.settings.SettingsActivity;

/**
 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
 * thread, so handleMessage may touch views.
 *
 * Kitchen order screen: splits orders into waiting and completed lists, runs the auto-print
 * countdown and a repeating printer ping countdown. It also handles a two-step back-key exit.
 *
 * 功能：厨房管理
 *
 * Kitchen order screen. It keeps the uncomplete and complete order lists, prints orders and
 * records printed ones in the local database and on the server.
 *
 * Kitchen screen that stores incoming kitchen orders in the local ORMLite database. Beans with a
 * null kitchen_id are ordinary orders, and their goods are keyed by storeorder_id. Beans with a
 * kitchen_id come from the minimal (QR) flow, and their goods are keyed by kitchen_id.
 */
@SuppressLint("HandlerLeak")
public class KitchenManagementActivityNEW extends BaseActivity implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

	/**
	 * Static, so the flag is shared by every instance of this screen. onResume sets it to false,
	 * the first back press sets it to true and schedules mHandler to clear it after 2000 ms, and a
	 * second press while it is still true opens the exit dialog instead of the toast.
	 */
	private static Boolean isExit = true;

	// clears the exit flag when its message arrives
	private static Handler mHandler = new Handler() {
		// Any message clears the flag; exit() posts an empty message with what 0 and a 2000 ms
		// delay, which defines the window for the second back press.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

    /**
     * The trailing separator lets log file names be appended directly.
     *
     * Folder of the crash info log files
     */
	private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;

	/**
	 * Built in initView with the session manager and shown from the iv_help click with
	 * CommonFileds.URL_ORDER_ONLINE.
	 */
	public HelpDialog helpDialog;

	/**
	 * Only one of the two lists is visible at a time; the ll_inline and ll_complete clicks in
	 * onClick swap their visibility between VISIBLE and GONE.
	 */
	private RecyclerView rv_kitchen_uncomplete;
	private RecyclerView rv_kitchen_complete;

	/**
	 * The two count views are filled by setLeftBarCount from the adapters' item counts and turned
	 * INVISIBLE when a count is zero.
	 */
	private TextView tv_inline, tv_complete, tv_inline_count, tv_complete_count, tv_export;

    /**
     * New beans are inserted at index 0, so these lists hold the newest order first.
     */
	//未完成的kitchenBeans
	public ArrayList<KitchenBeanNew> kitchenBeans,kitchenBeans_uncomplete, kitchenBeans_complete;
	/**
	 * promptDialog confirms status changes from changeListData and also carries the isTimeOut and
	 * isBacklog flags read by the FLAG_PRINT_FAILED branch; promptDialog_printer shows printer and
	 * Wi-Fi failures with flags 100 and 101; promptDialog_exit confirms leaving the screen.
	 */
	private PromptDialog promptDialog, promptDialog_printer, promptDialog_exit;
	private String sessionId; // session id
	private String userId; // id_user
	/**
	 * Obtained once in onCreate through DataBaseHelper.getInstance; every DAO lookup in this class
	 * goes through it and creates the DAO when getLastDao returns null.
	 */
	private DataBaseHelper dataBaseHelper;
	private Context ctx;

	/**
	 * Filled in initString from string resources; several get a trailing colon appended so they
	 * can prefix a value on the printed ticket.
	 */
	private String str_no_data, str_total_money, str_name,
			str_follow, str_for_here, str_remarks, str_soon, str_bad_net,
			str_network_connection,str_service_charge,str_scale;
	public String str_wait_num, str_pos;

	public String str_completed, str_inline, str_now, str_printed, str_print, str_order_sn,
			str_kitchen_time, str_pay_time, str_waiter, str_cashier,
			str_location,str_buyer_vip_name,str_service_tab;
	private String str_total, str_current, str_back_pref, str_back_desc, str_rmb_flag;
	private String str_customer_name, str_customer_phone, str_pick_up_time, str_taketosend;
	private ImageView iv_help, iv_setting, iv_complete, iv_inline;
	private LinearLayout ll_complete, ll_inline;
	private TextView tv_sec_autoPrint, tv_title,tv_setting, tv_test_print, tv_printer_con_type, tv_restartapp;
	private KmKitchenAdapterNEW adapter_uncomplete_new, adapter_complete_new;

	public GradientDrawable gdNow_sel, gdNow_unsel, gdNow_top, gdInline_sel, gdInline_unsel,
			gdInline_top, gdComplete_sel, gdComplete_unsel, gdComplete_top;

	/**
	 * The bean automaticPrint chose on its last run; the FLAG_PRINT_FAILED branch marks this bean
	 * as the failed order, whatever the failure message carried.
	 */
	public KitchenBeanNew printOrderBean;

	/**
	 * Holds the bean whose status change waits for the promptDialog answer: confirm calls
	 * changeListData on it without asking again, cancel writes temp_complete back into its
	 * is_complete.
	 */
	KitchenBeanNew kitchenBeanNew_temp;

	/**
	 * Recreated on every initPrinter call, including each confirm on the printer dialog, and
	 * registered with this activity as its print listener.
	 */
	public MyNewPrinter myNewPrinter;

	/**
	 * Taken from CommonFileds.manageActivity in onCreate. initString reads its str_rmb_flag
	 * without a null check, so it must already be set when this screen is created; later uses
	 * check for null or call it directly.
	 */
	private ManageActivity manageActivity;

	/**
	 * Its checked state drives the auto-print countdown; the listener set in addSwitchListener
	 * starts or removes the countdown and stores the state under the "kitchen_auto_print"
	 * preference.
	 */
	private Switch switch_auto_print;

	/**
	 * The status value the cancel path of promptDialog restores into
	 * kitchenBeanNew_temp.is_complete, undoing a change the adapter made before asking.
	 */
	public String temp_complete;

	/**
	 * Passed to MyNewPrinter when it is built in initPrinter; a new dialog is created each time.
	 */
	public ChooseUSBDialog usbDialog;

	/**
	 * The "front_ip" setting read in initValue; tcpInsertPrintjobsRecord sends it to the server
	 * only when it is not null.
	 */
	private String printer_ip;

	//当前的printer id
	private String order_printer_id;

	/**
	 * TCP address of the current kitchen pos, read from currentKitchenPos in initValue, so that
	 * object must not be null when the screen is created.
	 */
	private String pos_ip;

	private String phone;

	/**
	 * Text of a pending test print set by addPrinterTest or addTcpTest; printPrinterTestNow resets
	 * it to an empty string afterwards.
	 */
	private String testStr;

	/**
	 * Message codes for the main handler: FLAG_PRINT_SUCCESS and FLAG_PRINT_FAILED carry the
	 * printed bean or the failure text in obj, and FLAG_AUTO_PRINT is removed by
	 * clearAutomaticPrint.
	 */
	private final int FLAG_PRINT_SUCCESS = 2, FLAG_PRINT_FAILED = 3, FLAG_AUTO_PRINT = 12;


	/**
	 * The configured countdown length from the last startAutoPrintCountDownHandler call, used to
	 * tell a resumed countdown from a fresh one.
	 */
	int oldTime;

	/**
	 * Read from the "kitchen_is_open_debug" preference in refreshKitchenListNew; when true, order
	 * lists and print errors are also written as text files under FILEPATH.
	 */
	boolean isOpenDebug;
	boolean additionNow;
	/**
	 * Read from the "kitchen_lowcost" preference in toPrint; when false, printDine adds the footer
	 * with service tab, member, print time, kitchen time and kitchen order number.
	 */
	boolean lowCost;
	/**
	 * storeorder_id of the order last marked as failed by setPrintFailOrder, or null once a print
	 * succeeds or the order was already printed.
	 */
	private String printFailOrder;
    /**
     * When true, extra blank lines are inserted between the ticket sections.
     */
	//后退纸
	//是否要多一行
	boolean needBlank;

	private final int LIMIT = 6;

	// ---------------------------------------------------------------打印副本
	// 打印份数
	private int int_kitchen_n_print;

	/**
	 * what codes shared by the handlers; GET_SHOULD_PRINT means a countdown tick on
	 * countDownHandler but a switch toggle on handler, so the two never mix as long as they go to
	 * different handlers.
	 */
	private final int FLAG_REFRESH = 1, FLAG_AUTO_ASK = 11, FLAG_TCP_REFRESH = 13, FLAG_TCPDEVICE_REFRESH = 20,OPEN_AUTO_PRINT=50,GET_SHOULD_PRINT=60,CHANGE_AUTO_PRINT_SEC=70;

	private boolean isLoadMore = false;

	/**
	 * Singleton from MyPrinter.getInstance; every ticket goes out through its print(EscCommand),
	 * and its printStatusListener is used to push status texts back into the failure handling.
	 */
	private MyPrinter myPrinter;

	private int default_print_sec = 60;
	/**
	 * Seconds the next countdown starts from: the "kitchen_post_print_sec" preference, 30 when
	 * unset, or the seconds left in a paused countdown.
	 */
	private int tempTime = 5;

	private final boolean DEFAULT_AUTO_PRINT_STATUS = true, DEFAULT_AUTO_ASK_STATUS = true;

	/**
	 * Orders still to print, reloaded from the database by automaticPrint and sorted newest first.
	 * isCanPrint needs it non-empty, getWaitnumByStoreorderid appends to it, and
	 * recordPrintMsgToLocal removes a bean once it is fully printed.
	 */
	private ArrayList<KitchenBeanNew> needsPrintOrders = new ArrayList<>();
	//app信息已录入数据库的storeorder_id
	private ArrayList<String> al_storeorder_id = new ArrayList<>();

	/**
	 * StoreOrderBean records built from each stored order, holding its id, create_json and the
	 * bean as JSON; cleared on every list refresh.
	 */
	private ArrayList<StoreOrderBean> al_storeorders = new ArrayList<>();
	/**
	 * Kitchen ids reported as printed by setQrKitchenPrintRecord; cleared on every list refresh.
	 */
	private ArrayList<PrintedKitchen> al_printed_kitchen = new ArrayList<>();
	/**
	 * Kitchen ids and table flags of QR orders stored by addQrKitchenBeanToDB; cleared on every
	 * list refresh.
	 */
	private ArrayList<PrintedKitchenId> al_got_kitchenId = new ArrayList<>();

	/**
	 * Retrofit service built in initService with a 15 second connect timeout and a Gson converter;
	 * every server call in this class is enqueued on it, so callbacks arrive on the main thread.
	 */
	private APIService mAPIService;
	/**
	 * Seconds left in the running auto-print countdown, or -1 when a fresh countdown should use
	 * the full configured length.
	 */
	private int currentCountDownSec;
	/**
	 * One-shot timer armed by countDown; its finish posts FLAG_AUTO_ASK, and autoAsk re-arms it
	 * through getSec.
	 */
	private CountDownTimer timer;
	/**
	 * Ping countdown shown in the printer dialog title; its onFinish re-arms it, so it repeats
	 * until stopCountDownPing runs in onDestroy.
	 */
	private CountDownTimer timer_ping;

	private Gson gson = new Gson();
	/**
	 * Reprint label added in large bold text to a ticket whose bean already has is_printed "1".
	 */
	private String strReprint;
    /**
     * 厨房单打印份数
     */
	// 打印份数
	private String kitchen_n_print;
	private int kitchen_sec;
	/**
	 * Lets onResume write the "flag_is_need_to_type" preference only on the first resume of this
	 * instance.
	 */
	private boolean isFirst = true;
	public HashMap<String, String> hm_goodsIsSel = new HashMap<>();
	private String str_ask_fail;
	private String front_printpaper;
	private String str_kitchen_menu;
	private String str_order_kitchen;
	public String str_kitchen_order;
	private SessionManager sessionManager;
	/**
	 * Time in milliseconds of the latest server ask; server replies carrying an older value are
	 * dropped, and recordPrintMsgToLocal moves it forward so replies still in flight are dropped
	 * too.
	 */
	private long askTime = 0;
	private String str_kitchen_lock_tip;
	private String str_addr;
	private String str_phone;
	private String str_email;
	private String str_order_mark;
	private String str_kitchen_follow;
	private String str_total_count;
	private String str_other_kitchen;
	private String str_modify;
	/**
	 * Set to 3 in initValue and used for the grid layout manager built there.
	 */
	private int columns ;
	private int halfSpacing;
	private int spacing;
	/**
	 * Widest quantity-and-unit text in GB2312 bytes, computed by setNeedLength and used by
	 * getGoodsStr to align the middle column.
	 */
	private int maxMiddle;
	/**
	 * Widest line price text in GB2312 bytes, computed by setNeedLength alongside maxMiddle.
	 */
	private int maxRight;
	/**
	 * Starts true; chooses the portrait layout in onCreate, two-column lists in initAdapter and
	 * the orientation argument in onResume.
	 */
	private boolean isPorTrait = true;
	private GridLayoutManager gridLayoutManager;
	private PrinterAPI mPrinter;
	/**
	 * Set by addTcpTest so the next toPrint call prints testStr through printTestNow instead of an
	 * order; printTest clears it.
	 */
	boolean isTcpTest;
	/**
	 * Counts Wi-Fi connect failures outside the timeout path; after more than three the voice
	 * prompt plays and the count starts again, and a successful print resets it.
	 */
	private int printConnectFailTimes = 0;
	/**
	 * Counts the same failures for error reporting; more than three sends a type 1 record through
	 * insertPosError and resets the count.
	 */
	private int noTimeout_printConnectFailTimes = 0;
	/**
	 * Counts Wi-Fi failures on the timeout or backlog path; from the third one, with the guard app
	 * installed, the app hands over to it.
	 */
	private int timeout_printConnectFailTimes;
	//是否是打印测试
	boolean isPrintTest;
	private String str_item;
	private final int COUNTDOWNSEC_AUTOPRINT = 60;
	private String str_notimeout_printConnect_fail;
	private String str_timeout_printConnect_fail;
	private String str_takeout;
	/**
	 * Countdown that reschedules itself once per second with the seconds left in obj. Example with
	 * 30: the first message comes 1 s after the start with 30 and shows 29; the message carrying 1
	 * arrives about 30 s after the start, reaches 0 and triggers automaticPrint.
	 */
	Handler countDownHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// obj must hold an Integer; startAutoPrintCountDownHandler and the tick below are the
			// code shown that post these messages.
			int secTemp = (int) msg.obj;
			secTemp -= 1;
			if (secTemp == 0){
				tv_sec_autoPrint.setText("Auto now");
				// Reset to -1 so the restart reads the full configured length instead of resuming.
				currentCountDownSec = -1;
				automaticPrint();
				// Starts the next full cycle straight after printing, so the countdown keeps
				// running while the switch stays on.
				startAutoPrintCountDownHandler();
			}else {
				tv_sec_autoPrint.setText(""+secTemp);
				// A fresh Message is obtained because the one being handled is recycled by the
				// Looper after dispatch and cannot be sent again.
				msg = Message.obtain();
				msg.what = GET_SHOULD_PRINT;
				msg.obj = secTemp;
				currentCountDownSec = secTemp;
				countDownHandler.sendMessageDelayed(msg, 1000);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Restarts the countdown only while auto-print is on. Because startAutoPrintCountDownHandler
	 * resumes from currentCountDownSec, a countdown with 12 s left restarts at 12 unless 12 equals
	 * the newly configured length.
	 */
	Handler changeCountDownSecHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (switch_auto_print.isChecked() && msg.what == CHANGE_AUTO_PRINT_SEC){
				reMoveAutoPrintCountDownHandler();
				startAutoPrintCountDownHandler();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Replaced by the query result each time searchKitchenBeans_isPrintedToApi runs, and cleared
	 * on every list refresh.
	 */
	ArrayList<KitchenBeanNew> alPrintedKitchenBeans = new ArrayList<>();

	//原打印信息、新打印信息（用于判断是否重复打印）
	private String oldPrintMsg = "";
	/**
	 * Key of the ticket about to be printed, set in toPrint: the order number for fastfood, the
	 * transfer kitchen order otherwise, plus goods id and position for split tickets. printNow
	 * skips printing when it equals the key it printed last.
	 */
	private String newPrintMsg = "";
	/**
	 * Runs ticket building and printing off the main thread; results return to the UI through
	 * handler messages.
	 */
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	/**
	 * Created in set180Printjobs and stopped with shutdownNow in onDestroy.
	 */
	private ScheduledExecutorService printjobsScheduler;
	private String str_print_time;
	private float[] fs;
	/**
	 * Main-thread dispatcher for print results, switch toggles and auto ask; worker threads reach
	 * the UI only through the messages sent here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Sent 8 seconds after operAutoPrintSwitch turned the switch off; turning it on
				// again makes the listener restart the countdown.
				case OPEN_AUTO_PRINT:
					if (!switch_auto_print.isChecked()){
						switch_auto_print.setChecked(true);
					}
					break;
				case GET_SHOULD_PRINT:
					operAutoPrintSwitch();
					break;
				// The printed bean travels in obj; only beans with a non-blank parent_order_sn are
				// passed on to tcpUpdatePrintjobsRecord, which records them locally and may report
				// them to the server.
				case FLAG_PRINT_SUCCESS:
					//用tpc打印的方式更新sn的小票到服务器
					if (msg.obj != null && msg.obj instanceof KitchenBeanNew) {
						KitchenBeanNew printOrderBean = (KitchenBeanNew) msg.obj;
						if (printOrderBean.parent_order_sn != null && printOrderBean.parent_order_sn.trim().length() > 0) {
							tcpUpdatePrintjobsRecord(printOrderBean);
						}
					}
					// A successful print clears the non-timeout failure count and the red
					// failed-order mark.
					printConnectFailTimes = 0;
					setPrintFailOrder(null);
					break;
				case FLAG_PRINT_FAILED:
					if (msg.obj != null) {
						// Empties the print queue so the next countdown tick reloads unprinted
						// orders from the database.
						clearAutomaticPrint();
						setPrintFailOrder(printOrderBean);
						// The failure text is compared with the string resource texts; any other
						// text, such as the overheated-printer text, reaches this branch but shows
						// no dialog.
						if (msg.obj.equals(getString(R.string.printer_error))) {
							promptDialog_printer.showPrinterStatusDialog(100, msg.obj.toString() + "",
									CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.PRINT_STATUS);
							CommonFileds.isPrintStatusDialogShow = true;
							MyApplication.getInstance().playPrintCoverError(MyApplication.getInstance().currentKitchenPos.pos_name);
						} else if (msg.obj.equals(getString(R.string.wifi_printer_connect_fail))) {
							if (switch_auto_print.isChecked()){//开启了auto print 图标需要显示
								promptDialog_printer.showTitle = true;
							}else {
								promptDialog_printer.showTitle = false;
							}

							// isTimeOut is set by getPrintOrderBean when the same order is picked
							// twice in a row; either flag sends the failure down the timeout path.
							if (promptDialog.isTimeOut || promptDialog.isBacklog){//timeout or backlog
								if (promptDialog.isBacklog){
									MyApplication.getInstance().playPrintConnectFailStock(MyApplication.getInstance().currentKitchenPos.pos_name);
								}
								// Example: the first and second timeout failures send a type 2
								// error record; the third, when the guard package is installed,
								// starts that app, ends this one and returns before any dialog is
								// shown.
								timeout_printConnectFailTimes++;
								if (timeout_printConnectFailTimes > 0){
									//存在guard应用时，启动它并退出当前应用
									if (CommonUtils.checkApkExist(KitchenManagementActivityNEW.this, CommonFileds.guardPackage) != null) {
										if (timeout_printConnectFailTimes > 2){
											CommonUtils.suicideAfterStartOtherApp(KitchenManagementActivityNEW.this,CommonFileds.guardPackage);
											return;
										}
									}
									String string = getString(R.string.kitchen_timeout_printConnect_fail,MyApplication.getInstance().currentKitchenPos.pos_name);
									insertPosError(string, 2);
								}
								// Cleared so the next failure is counted on the timeout path only
								// if getPrintOrderBean flags it again.
								promptDialog.isTimeOut = false;
							}else {
								// Example: failures one to three only count; the fourth plays the
								// connect-fail voice and sets the count back to 0.
								printConnectFailTimes++;
								if (printConnectFailTimes > 3){
									MyApplication.getInstance().playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
									printConnectFailTimes = 0;
								}

								//无超时
								noTimeout_printConnectFailTimes++;
								if (noTimeout_printConnectFailTimes > 3){//超过三次打印连接失败,插入错误记录
									String string = getString(R.string.kitchen_notimeout_printConnect_fail,MyApplication.getInstance().currentKitchenPos.pos_name);
									insertPosError(string, 1);
									noTimeout_printConnectFailTimes = 0;
								}
							}


							// Posts GET_SHOULD_PRINT at once, which toggles the auto-print switch
							// through operAutoPrintSwitch: off and back on after 8 seconds if it
							// was on, or on if it was off.
							handler.sendEmptyMessageDelayed(GET_SHOULD_PRINT, 0);
							promptDialog_printer.showPrinterStatusDialog(101, msg.obj.toString() + "",
									CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
							// Starts the repeating ping countdown that presses the dialog's
							// confirm each period until the printer reconnects.
							countDownPing(CommonFileds.KitchenScheduledSec * 1000);
							CommonFileds.isPrintWifiStatusDialogShow = true;
						}
					}
					break;
				case FLAG_AUTO_ASK:
					autoAsk();
					break;
				default:
					break;
			}
		}
	};
	private boolean needCountDownTimerStart = true;
	//从本地数据库中获得的kitchen集合
	private ArrayList<KitchenBeanNew> localKitchenBeans;
	/**
	 * The order getPrintOrderBean picked last time, compared by parent_order_sn to detect the same
	 * order being picked again.
	 */
	public KitchenBeanNew oldPrintOrderBean;
	/**
	 * Every order recorded as printed since the lists were last cleared, exported by
	 * exportKitchenAllTable.
	 */
	private ArrayList<KitchenBeanNew> alPrintedAll = new ArrayList<>();
	/**
	 * Split-off copies made by addToIndividualList and waiting to be inserted as their own kitchen
	 * orders by addKitchenBeanToDB.
	 */
	ArrayList<KitchenBeanNew> alI_KitchenBeanNew = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is set before super.onCreate so the layout chosen below matches it.
		CommonUtils.screen_orientation_landscape(this,false,0);
		super.onCreate(savedInstanceState);
		if (isPorTrait){
			setContentView(R.layout.activity_kitchen_manage_port);
		}else {
			setContentView(R.layout.activity_kitchen_manage);
		}
		ctx = this;
		// Must already be set globally: initString reads manageActivity.str_rmb_flag directly.
		manageActivity = CommonFileds.manageActivity;
		// Asks for the write permissions in PermissionConstants.permArray_write with request code
		// 9.
		CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_write, 9);
		dataBaseHelper = DataBaseHelper.getInstance(this);
		// Publishes this instance globally so other code can reach the running kitchen screen;
		// onDestroy sets it back to null.
		CommonFileds.kitchenManagementActivityNEW = this;
		// Order matters: initValue fills the lists and strings that initView and initAdapter use,
		// refreshKitchenListNew needs both adapters, and initDialog and initPrinter run before the
		// first countdown tick fires about one second later.
		initService();
		initValue();
		initView();
		initAdapter();
		refreshKitchenListNew();
		initDialog();
		initPrinter();
		// Starts the once-a-minute server check for print jobs right away.
		set180Printjobs();
	}

	private void initService() {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.build();
		// Every request in this class goes to CommonFileds.baseUrl; a connect attempt gives up
		// after 15 seconds.
		mAPIService = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl).addConverterFactory(
				GsonConverterFactory.create()).client(client).build().create(APIService.class);

		// session maganger instance
		sessionManager = SessionManager.getInstance(this);
		// session id
		sessionId = sessionManager.getUserDetails().get("session_id");
		// user id
		userId = sessionManager.getUserDetails().get("id_user");
	}

	/**
	 * Checks reachability of the server host, the part of baseUrl after the first "//", and when
	 * it answers reloads the POS list and posts FLAG_TCPDEVICE_REFRESH after 5 seconds. The
	 * Comparable is used only as a callback; its return value carries nothing.
	 */
	public void getInternetAvailable() {
		// host part of the base url, without the scheme
		NetUtils.isNetWorkAvailable(CommonFileds.baseUrl.substring(CommonFileds.baseUrl.indexOf("//") + 2), new Comparable<Boolean>() {
			@Override
			public int compareTo(Boolean available) {
				if (available) {
					try {
						CommonFileds.manageActivity.manageFragment.fragmentPos.getPOSListFromServer(false);
						handler.sendEmptyMessageDelayed(FLAG_TCPDEVICE_REFRESH, 5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return 0;
			}
		});
	}

	private void initDialog() {
		promptDialog = new PromptDialog(this, "");
		promptDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				// Confirm applies the change stored in kitchenBeanNew_temp with
				// isNeedConformDialog false, so the dialog is not shown again.
				changeListData(kitchenBeanNew_temp, false);
			}
			@Override
			public void cancel() {
				// Cancel writes the previous status back before dismissing, undoing the change
				// made before the dialog was shown.
				kitchenBeanNew_temp.is_complete = temp_complete;
				promptDialog.dismiss();
			}
			@Override
			public void restartApp() {

			}
		});

		// printer promptDialog
		promptDialog_printer = new PromptDialog(this, "");
		promptDialog_printer.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				// Rebuilds MyNewPrinter and the USB dialog before each retry.
				initPrinter();
				// 101 is the Wi-Fi failure dialog and 100 the printer status dialog, as passed to
				// showPrinterStatusDialog in the handler.
				if (flag == 101) {
					getInternetAvailable();
					myPrinter.attempWifiConn(null);
				} else if (flag == 100) {
					// While the printer error flag is still set, confirm reports the error again
					// instead of printing, so the dialog comes back.
					if (CommonFileds.isPrintErr){
						String string = getString(R.string.printer_error);
						myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, string);
					}else {
						if (switch_auto_print.isChecked()){
							automaticPrint();
						}else {
							myNewPrinter.connectUSBPrinter(false, null);
						}
					}
				}
			}

			@Override
			public void cancel() {
				promptDialog_printer.dismiss();
			}

			@Override
			public void restartApp() {
				CommonUtils.restartApp(KitchenManagementActivityNEW.this);
			}
		});

		// exit
		promptDialog_exit = new PromptDialog(this, "");
		promptDialog_exit.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				// Clears the "kitchen" marker written on the first resume before the screen
				// finishes.
				LocalPreference.getInstance(ctx).putString("flag_is_need_to_type",
						null);
				finish();
			}

			@Override
			public void cancel() {
				promptDialog_exit.dismiss();
			}

			@Override
			public void restartApp() {

			}
		});
	}

    @Override
    public void onResume() {
        // Reset on every resume so the first back press afterwards shows the toast.
        isExit = false;
        // The marker is written only on the first resume: "kitchen" when a kitchen pos is
        // selected, otherwise null.
        if (isFirst) {
            isFirst = false;
            if (MyApplication.getInstance().currentKitchenPos != null) {
                LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", "kitchen");
            } else {
                LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", null);
            }
        }
        super.onResume();
        // Re-applies the orientation, 0 for portrait and 1 for landscape, in case it changed while
        // the screen was away.
        if (isPorTrait) {
            CommonUtils.screen_orientation_landscape(this, false, 0);
        } else {
            CommonUtils.screen_orientation_landscape(this, false, 1);
        }
    }

    /**
     * Returns true for every key, so no key reaches the default handling; back goes to exit().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return true;
    }

    /**
     * Two-step exit: the first press shows str_back_desc and opens a 2 second window; a second
     * press inside it shows the confirmation dialog.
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
        // Clears the global reference first so other code stops reaching this instance while it is
        // torn down.
        CommonFileds.kitchenManagementActivityNEW = null;
        stopCountDown();
        stopCountDownPing();
        if (printjobsScheduler != null) {
            // shutdownNow stops the minute-by-minute print-job check so it does not keep running
            // after the screen is gone.
            printjobsScheduler.shutdownNow();
        }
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

        // Starts the countdown immediately, so tv_sec_autoPrint must have been found above.
        addSwitchListener();

        // Shows the kitchen pos name as the title only when it is set and not blank.
        if (MyApplication.getInstance().currentKitchenPos != null) {
            String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
            if (pos_name != null && pos_name.trim().length() > 0) {
                tv_title.setText(pos_name);
            }
        }
    }

    private void startAutoPrintCountDownHandler() {
        // Reads the countdown length each time, so a changed preference applies to the next start;
        // a non-numeric value makes Integer.parseInt throw NumberFormatException.
        String flag_task_print_sec = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getString("kitchen_post_print_sec");
        if (flag_task_print_sec != null) {
            tempTime = Integer.parseInt(flag_task_print_sec);
        } else {
            tempTime = 30;
        }

        // Example: with 30 configured and 12 seconds left, tempTime becomes 12; with -1 left, or
        // exactly 30 left, the countdown starts from 30.
        oldTime = tempTime;
        // resume from the seconds left in the running countdown
        if (currentCountDownSec != -1 && currentCountDownSec != oldTime) {
            tempTime = currentCountDownSec;
        }

        Message message = Message.obtain();
        message.what = GET_SHOULD_PRINT;
        message.obj = tempTime;
        tv_sec_autoPrint.setText(tempTime + "");
        // The first tick fires after one second, with the start value shown immediately.
        countDownHandler.sendMessageDelayed(message, 1000L);
    }


    /**
     * Removes both pending tick messages and restart requests, which stops the countdown without
     * changing currentCountDownSec.
     */
    private void reMoveAutoPrintCountDownHandler() {
        countDownHandler.removeMessages(GET_SHOULD_PRINT);
        changeCountDownSecHandler.removeMessages(CHANGE_AUTO_PRINT_SEC);
    }

    private void set180Printjobs() {
        // The pool holds one repeating task: the first run is immediate, then every minute. The
        // task only enqueues a Retrofit call, whose callback arrives on the main thread.
        printjobsScheduler = Executors.newScheduledThreadPool(5);
        printjobsScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tcpSelect180PrintjobsRecord();
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    private void addSwitchListener() {

        // -1 makes the first start use the full configured length.
        currentCountDownSec = -1;
        startAutoPrintCountDownHandler();

        switch_auto_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning on starts the countdown, resuming from currentCountDownSec, and stores
                // the state so the next screen starts the same way.
                if (isChecked) {
                    Log.e("onCheckedChanged", "isChecked : " + System.currentTimeMillis());
                    startAutoPrintCountDownHandler();
                    LocalPreference.getInstance(KitchenManagementActivityNEW.this)
                            .putBoolean("kitchen_auto_print", true);
                } else {
                    Log.e("onCheckedChanged", "elseChecked : " + System.currentTimeMillis());
                    // Turning off removes the tick messages but keeps currentCountDownSec, so
                    // turning on again resumes where it stopped.
                    reMoveAutoPrintCountDownHandler();
                    LocalPreference.getInstance(KitchenManagementActivityNEW.this)
                            .putBoolean("kitchen_auto_print", false);
                }
            }
        });

        // toggle the switch so the listener applies the stored state
        Boolean kitchen_auto_print = LocalPreference.getInstance(this).getBoolean("kitchen_auto_print", true);
        // With true stored, an already checked switch is cycled off and on so the listener removes
        // the countdown started above and starts it again. With false stored, the switch is cycled
        // on then off, and the off step removes every pending tick.
        if (kitchen_auto_print) {
            if (switch_auto_print.isChecked()) {
                switch_auto_print.setChecked(false);
                switch_auto_print.setChecked(true);
            }
        } else {
            switch_auto_print.setChecked(true);
            switch_auto_print.setChecked(false);
        }

    }


    private void initAdapter() {

        // Portrait uses a two-column GridLayoutManager with a 60 dp spacing decoration; landscape
        // uses a three-column vertical StaggeredGridLayoutManager.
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

        // The adapter gets the list created in initValue, so initValue must run first.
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

        // New layout managers are built for the second list because a LayoutManager can be
        // attached to only one RecyclerView at a time.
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
     * Some strings are assigned more than once; the last assignment is the value kept.
     * str_wait_num, for one, ends up without the trailing colon added on its first assignment.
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
        // Reads the currency flag from manageActivity, which must be non-null at this point.
        str_rmb_flag = manageActivity.str_rmb_flag;
        str_back_desc = getResources().getString(R.string.back_to_desk);
        str_back_pref = getResources().getString(R.string.back_to_pref);
    }

    private void initValue() {
        // Copied from CommonFileds together with session values and the kitchen pos address before
        // any view is built.
        fs = CommonFileds.KITCHEN_MANAGER_WEIGHT_LIST;
        sessionManager = SessionManager.getInstance(this);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        // currentKitchenPos must already be chosen; a null value throws here and stops onCreate.
        pos_ip = MyApplication.getInstance().currentKitchenPos.tcp_ipaddr;
        printer_ip = sessionManager.getSettingsDetails().get("front_ip");
        // Kept as text; each print parses it and falls back to one copy when it is missing or not
        // a number.
        kitchen_n_print = sessionManager.getSettingsDetails().get("kitchen_n_print");

        // These list instances are handed to the adapters in initAdapter; later refreshes clear
        // and refill them rather than replacing them.
        kitchenBeans = new ArrayList<KitchenBeanNew>();
        kitchenBeans_uncomplete = new ArrayList<KitchenBeanNew>();
        kitchenBeans_complete = new ArrayList<KitchenBeanNew>();

        columns = 3;

        initString();

        gridLayoutManager = new GridLayoutManager(this, columns);

        // Item spacing of 16 dp converted to pixels, with half of it kept for edge spacing.
        spacing = CommonUtils.dp2px(this, 16);
        halfSpacing = (spacing / 2);
    }

    /**
     * Empties every list, redraws both adapters and then stops the timers and pending messages
     * through removeMessages.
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

    public void removeMessages() {
        // stopCountDown also removes the auto-print ticks, so this stops the auto-print countdown
        // too.
        stopCountDown();
        handler.removeMessages(FLAG_AUTO_ASK);
        handler.removeMessages(FLAG_REFRESH);
        handler.removeMessages(FLAG_PRINT_SUCCESS);
        // Clears the "kitchen" marker written on first resume.
        LocalPreference.getInstance(ctx).putString("flag_is_need_to_type", null);
    }

    private void getSec() {
        // Fixed at 10 seconds, stored in the session settings and used to arm the next auto ask;
        // once running, autoAsk and getSec form a 10 second loop.
        int kitchen_print_sec = 10;
        sessionManager.putSessionInfoSettings("kitchen_print_sec", kitchen_print_sec + "");
        countDown(kitchen_print_sec * 1000);
    }

    private void countDown(final int millisUntilFinished) {
        // stopCountDown also removes the auto-print tick messages, so every call here stops the
        // auto-print countdown as well.
        stopCountDown();
        if (timer == null) {
            timer = new CountDownTimer(millisUntilFinished, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Only the finish matters; the ticks are ignored.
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

        reMoveAutoPrintCountDownHandler();
    }

    /**
     * Shows the seconds left in the printer dialog title and, at the end, presses the dialog's
     * confirm to retry the connection, then re-arms itself.
     */
    public void countDownPing(final int millisUntilFinished) {
        stopCountDownPing();
        if (timer_ping == null) {
            timer_ping = new CountDownTimer(millisUntilFinished, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The title is updated only while the Wi-Fi failure dialog is flagged as
                    // shown.
                    if (CommonFileds.isPrintWifiStatusDialogShow) {
                        if (promptDialog_printer != null && promptDialog_printer.tv_title != null) {
                            // Example: 3500 ms left gives 3 in the title; any value under 1000 ms
                            // gives 0 and shows "Ping ..." instead.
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
                    try {
                        // Clicking the confirm view acts as if the user pressed it, running the
                        // dialog's confirm path; any exception is swallowed so the re-arm below
                        // still runs.
                        promptDialog_printer.tv_confirm.performClick();
                        if (promptDialog_printer.isShowing()) {
                            //需要再次语音提醒
                            MyApplication.getInstance().playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
                        }
                    } catch (Exception e) {

                    }
                    // Re-arms with the same period, so the retry repeats until stopCountDownPing
                    // is called.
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
        // Re-arms the timer first, so the loop keeps going even when the network is down.
        getSec();
        if (CommonUtils.isNetworkConnected(this)) {
            // The new ask time marks older requests as outdated.
            askTime = System.currentTimeMillis();
            getQrKitchenListNew(askTime);
        }
    }


    /**
     * Asks the server for the wait number of an order; on status 1 it stores the number in the
     * bean and adds the bean to needsPrintOrders, leaving printing to a later pass.
     */
    private void getWaitnumByStoreorderid(final KitchenBeanNew kitchenBeanNew, final boolean isLocalPrinter) {
        ClosePosRequestF requestF = new ClosePosRequestF();
        requestF.stores_id = kitchenBeanNew.store_id;
        requestF.userid = userId;
        requestF.storeorder_id = kitchenBeanNew.storeorder_id;

        String str_json = gson.toJson(requestF);

        Call<GetWaitnumResponse> call = mAPIService.getWaitnumByStoreorderid(sessionId, requestF);
        call.enqueue(new Callback<GetWaitnumResponse>() {
            @Override
            public void onResponse(Call<GetWaitnumResponse> call, Response<GetWaitnumResponse> response) {
                GetWaitnumResponse waitnumResponse = response.body();
                // A reply without a body is ignored.
                if (waitnumResponse == null) return;
                // Status -5 shows the server message and sends the user back to login.
                if (waitnumResponse.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, waitnumResponse.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else if (waitnumResponse.status == 1) {
                    kitchenBeanNew.wait_num = waitnumResponse.wait_num;
                    needsPrintOrders.add(kitchenBeanNew);
                }
            }

            @Override
            public void onFailure(Call<GetWaitnumResponse> call, Throwable t) {

            }
        });
    }

    private void getQrKitchenListNew(final long time) {
        // Refreshes shared info on the manage screen before asking the server.
        if (manageActivity != null) manageActivity.getNeedfulInfo();

        KitchenRequest kitchenRequest = new KitchenRequest();
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        kitchenRequest.stores_id = stores_id;
        kitchenRequest.userid = userId;
        kitchenRequest.print_pos_id = pos_id;

        PrinterNowInfo.InfoObj infoObj = PrinterNowInfo.getInstance(MyApplication.getContext()).getInfo(myPrinter);
        // The current printer info is sent as JSON when available.
        if (infoObj != null) kitchenRequest.printer_type = gson.toJson(infoObj);

        String str_json = gson.toJson(kitchenRequest);


        // Reloads the orders of this store and printer from the database and sorts them by create
        // date, oldest first.
        kitchenBeans.clear();
        kitchenBeans = getLocalKitchBean(stores_id, null, null);
        OrderDateComparator orderDateComparator = new OrderDateComparator();
        Collections.sort(kitchenBeans, orderDateComparator);


        // Mode 0 selects printed orders of this printer not yet marked as reported; they go to the
        // server with the request.
        ArrayList<PrintedKitchen> kitchens = searchKitchenBeans_isPrintedToApi("" + MyApplication.getInstance().currentKitchenPos.pos_id, 0);
        if (kitchens.size() > 0) {
            kitchenRequest.printer_pos_json = kitchens;
        }

        String gsondata = gson.toJson(kitchenRequest);
        Call<KitchenResponseNew> call = mAPIService.getQrKitchenOrderlistNew(sessionId, kitchenRequest);
        call.enqueue(new Callback<KitchenResponseNew>() {
            @Override
            public void onResponse(Call<KitchenResponseNew> call, Response<KitchenResponseNew> response) {

                // ignore answers to an outdated request
                if (time != askTime) {
                    return;
                }
                // Example: an ask at time A is overtaken by an ask at time B; the reply to A
                // returns early above, and only the reply to B posts FLAG_REFRESH and refreshes.
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);

                if (response.isSuccessful() && response.body() != null) {
                    KitchenResponseNew kitchenResponseNew = response.body();

                    String mes = kitchenResponseNew.msg;
                    if (mes != null && mes.trim().length() > 0) {
                    }

                    // Status -5 sends the user back to login; status -1 only redraws the waiting
                    // list.
                    if (kitchenResponseNew.status == -5) {//令牌过期
                        CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                    } else if (kitchenResponseNew.status == -1) {
                        adapter_uncomplete_new.notifyDataSetChanged();
                    } else {
                        ArrayList<KitchenBeanNew> list = kitchenResponseNew.list;
                    }


                    // The reply's order list is not used here; the screen is rebuilt from the
                    // local database.
                    try {
                        refreshKitchenListNew();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<KitchenResponseNew> call, Throwable t) {
                if (time != askTime) {
                    return;
                }
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }


    /**
     * Reports to the server which QR kitchen ids this printer has downloaded, together with the
     * store and kitchen pos ids.
     */
    private void setQrKitchenGotRecordWithJson(ArrayList<PrintedKitchenId> list) {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

        SetTablesPrintjobsDownloadRequest request = new SetTablesPrintjobsDownloadRequest();
        request.print_pos_id = pos_id + "";
        request.stores_id = stores_id + "";
        request.userid = userId;
        request.kitchen_id_arr = list;

        String str_json = gson.toJson(request);

        Call<BaseResponse> call = mAPIService.tangshiSetTablesPrintjobsDownload(sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() == null) return;
                BaseResponse baseResponse = response.body();
                if (baseResponse.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, baseResponse.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else {
                    int status = baseResponse.status;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Tells the server a print job was stored on this pos: kitchen_id carries parent_order_sn,
     * insert_app_json the whole bean, and appinfo the app version code and release time.
     */
    private void tcpInsertPrintjobsRecord(KitchenBeanNew kitchenBean) {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

        TcpSetPrintJobRequest request = new TcpSetPrintJobRequest();
        request.pos_id = pos_id + "";
        request.stores_id = stores_id + "";
        request.userid = userId;
        request.table_flag = kitchenBean.table_flag + "";
        request.kitchen_id = kitchenBean.parent_order_sn;
        // Addresses are sent only when they were set.
        if (pos_ip != null) request.pos_ip = pos_ip;
        if (printer_ip != null) request.printer_ip = printer_ip;

        request.insert_app_json = gson.toJson(kitchenBean);
        request.appinfo = CommonUtils.getVersionCode(this) + " " + CommonUtils.getRelaseTime();

        String str_json = gson.toJson(request);


        Log.e("My000", request.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

        Call<BaseResponse> call = mAPIService.tcpInsertPrintjobsRecord(sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() == null) return;
                BaseResponse baseResponse = response.body();
                if (baseResponse.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, baseResponse.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else {
                    int status = baseResponse.status;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Records a successful print locally and, for TCP orders, tells the client and the server.
     * Nothing runs without a network connection.
     */
    private void tcpUpdatePrintjobsRecord(KitchenBeanNew kitchenBean) {
        if (!CommonUtils.isNetworkConnected(this)) return;

        // The stored list of printed order ids gets this order's storeorder_id added when missing.
        ArrayList<String> strings = getLocalPrintMsg();
        String storeorder_id = kitchenBean.storeorder_id;
        if (!strings.contains(storeorder_id)) strings.add(storeorder_id);

        // A fresh copy of the stored ids with every id in strings removed is what
        // recordPrintMsgToLocal saves back under record_kitchen_order_id.
        ArrayList<String> local_strings = getLocalPrintMsg();
        local_strings.removeAll(strings);

        // The number of rows updated, greater than zero only when the order counted as fully
        // printed and its row was updated.
        int len = recordPrintMsgToLocal(kitchenBean, local_strings);

        // printer_con_type must be non-null here, as equals is called on it.
        if (manageActivity != null && kitchenBean.printer_con_type.equals("tcp")) {
            if (len > 0) {
                // The client that sent the order is told by uniqueId with a "///" separated
                // message of server address, wait number, the code 12 and the dining type.
                manageActivity.sendMsgToClient(kitchenBean.serverIp + "///" + kitchenBean.wait_num + "///" + "12" + "///" + kitchenBean.diningType, kitchenBean.uniqueId);

                // Fastfood orders stop after notifying the client; other dining types are also
                // reported to the server.
                if (kitchenBean.diningType != null && kitchenBean.diningType.equals("fastfood")) {
                    return;
                }

                int stores_id = CommonFileds.currentStore.stores_id;
                int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

                TcpSetPrintJobRequest request = new TcpSetPrintJobRequest();
                request.pos_id = pos_id + "";
                request.stores_id = stores_id + "";
                request.userid = userId;
                request.table_flag = kitchenBean.table_flag + "";
                request.kitchen_id = kitchenBean.parent_order_sn;

                request.print_app_json = gson.toJson(kitchenBean);

                String str_json = gson.toJson(request);


                Log.e("My123", request.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));


                Call<BaseResponse> call = mAPIService.tcpUpdatePrintjobsRecord(sessionId, request);
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.body() == null) return;
                        BaseResponse baseResponse = response.body();
                        if (baseResponse.status == -5) {
                            MyToast.showToastInCenter(KitchenManagementActivityNEW.this, baseResponse.msg);
                            CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                        } else {
                            int status = baseResponse.status;
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {

                    }
                });
            }
        }


    }


    /**
     * Polled every minute by set180Printjobs. When the server returns print jobs, it shows the
     * first job's kitchen id, reports a Wi-Fi connect failure through the printer status listener
     * and toggles the auto-print switch.
     */
    private void tcpSelect180PrintjobsRecord() {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

        Select180PrintjobsRecord.Request request = new Select180PrintjobsRecord.Request();
        request.pos_id = pos_id;
        request.stores_id = stores_id;
        request.userid = userId;

        String str_json = gson.toJson(request);

        Call<Select180PrintjobsRecord.Response> call = mAPIService.tcpSelect180PrintjobsRecord(sessionId, request);
        call.enqueue(new Callback<Select180PrintjobsRecord.Response>() {
            @Override
            public void onResponse(Call<Select180PrintjobsRecord.Response> call, Response<Select180PrintjobsRecord.Response> response) {
                Select180PrintjobsRecord.Response body = response.body();
                if (body == null) return;
                if (body.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, body.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else if (body.status == 1) {
                    if (body.list != null && body.list.size() > 0) {
                        // Only the first returned job is shown.
                        Select180PrintjobsRecord.The180PrintJob the180PrintJob = body.list.get(0);
                        String msg = str_kitchen_order + the180PrintJob.kitchen_id;
                        String result = msg;
                        MyToast.showToastInCenter(KitchenManagementActivityNEW.this, result);
                        String strPrintWifi = getString(R.string.wifi_printer_connect_fail);
                        myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, strPrintWifi);
                        operAutoPrintSwitch();
                    }
                }
            }

            @Override
            public void onFailure(Call<Select180PrintjobsRecord.Response> call, Throwable t) {

            }
        });
    }


    /**
     * Sends an error record for this kitchen pos with its name, app version, text and type; the
     * handler uses type 1 for repeated plain connect failures and type 2 for timeout failures.
     */
    private void insertPosError(String rmk, int type) {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
        String appinfo = CommonUtils.getVersionCode(this) + " " + CommonUtils.getRelaseTime();

        InsertPosError.Request request = new InsertPosError.Request();
        request.pos_id = pos_id;
        request.stores_id = stores_id;
        request.userid = userId;
        request.pos_name = pos_name;
        request.appinfo = appinfo;
        request.rmk = rmk;
        request.type = type;

        String str_json = gson.toJson(request);

        Call<BaseResponse> call = mAPIService.insertPosError(sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                if (body == null) return;
                if (body.status == -5) {
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, body.msg);
                    CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                } else if (body.status == 1) {
                    // On status 1 the server message is shown as a toast.
                    MyToast.showToastInCenter(KitchenManagementActivityNEW.this, body.msg);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }


    /**
     * Example: when on, the switch goes off now and OPEN_AUTO_PRINT turns it on 8 seconds later,
     * restarting the countdown; when off, it simply turns on.
     */
    private void operAutoPrintSwitch() {
        if (switch_auto_print.isChecked()) {
            switch_auto_print.setChecked(false);
            handler.sendEmptyMessageDelayed(OPEN_AUTO_PRINT, 8000);
        } else {
            switch_auto_print.setChecked(true);
        }
    }


    /**
     * Rebuilds both lists from the local database: clears the tracking lists, splits the orders by
     * status, optionally dumps them to a debug file, sorts each list by create date and hands them
     * to the adapters.
     */
    private void refreshKitchenListNew() {
        al_storeorder_id.clear();
        al_storeorders.clear();
        al_got_kitchenId.clear();
        al_printed_kitchen.clear();
        alPrintedKitchenBeans.clear();

        int stores_id = CommonFileds.currentStore.stores_id;

        kitchenBeans.clear();
        kitchenBeans_uncomplete.clear();
        kitchenBeans_complete.clear();

        kitchenBeans = getLocalKitchBean(stores_id, null, null);

        for (final KitchenBeanNew kitchenBeanNew : kitchenBeans) {
            try {
                // "2" means completed; every other value goes to the waiting list. A null
                // is_complete throws, the catch skips that order, and it appears in neither list.
                if (kitchenBeanNew.is_complete.equals("2")) {
                    kitchenBeans_complete.add(kitchenBeanNew);
                } else {
                    kitchenBeans_uncomplete.add(kitchenBeanNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The debug dump runs only when there are orders and the debug preference is on.
        if (kitchenBeans != null && kitchenBeans.size() > 0) {
            isOpenDebug = LocalPreference.getInstance(this).getBoolean("kitchen_is_open_debug", false);
            if (isOpenDebug) {
                FileUtils.writeTxtToFile(gson.toJson(kitchenBeans), FILEPATH, "kitchenBeans-" + System.currentTimeMillis() + ".txt");
            }
        }

        // create_date uses the "yyyy-MM-dd HH:mm:ss" pattern, so plain string order matches time
        // order and the lists come out oldest first.
        OrderDateComparator orderDateComparator = new OrderDateComparator();
        try {
            Collections.sort(kitchenBeans, orderDateComparator);
            Collections.sort(kitchenBeans_uncomplete, orderDateComparator);
            Collections.sort(kitchenBeans_complete, orderDateComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Updates the count badges from the adapters' item counts.
        setLeftBarCount();

        adapter_uncomplete_new.updateData(kitchenBeans_uncomplete);
        adapter_complete_new.updateData(kitchenBeans_complete);
    }

    /**
     * Orders beans by create_date, oldest first. A bean whose date is null compares equal to every
     * other bean, so its place relative to dated beans is not fixed.
     *
     * Sorts orders by create date
     */
    public class OrderDateComparator implements Comparator {
        /**
         * Raw Comparator: both arguments are cast to KitchenBeanNew, so any other type throws
         * ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            KitchenBeanNew kbn1 = (KitchenBeanNew) o1;
            KitchenBeanNew kbn2 = (KitchenBeanNew) o2;

            if (kbn2.create_date != null && kbn1.create_date != null) {
                return kbn1.create_date.compareTo(kbn2.create_date);
            } else {
                return 0;
            }

        }
    }

    public void addTcpKitchenToList(Context context, KitchenBeanNew kitchenBean, String diningType, String uniqueId, String finalWait_num) {
        if (kitchenBean != null) {

            // A new order clears the failed-order mark in both adapters.
            adapter_uncomplete_new.setPrintFailOrder(null);
            adapter_complete_new.setPrintFailOrder(null);

            // Incoming TCP orders always start as waiting and unprinted, with their connection
            // type set to "tcp".
            kitchenBean.is_complete = "0";
            kitchenBean.is_printed = "0";
            kitchenBean.printer_con_type = "tcp";

            // Orders with nothing for this kitchen are refused, and the sender is told so.
            if (!CommonUtils.hasKitchenBeanInThisKitchen(context, kitchenBean, diningType)) {
                TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                return;
            }

            boolean result = addKitchenBeanToDB(kitchenBean, kitchenBean.printer_con_type, diningType, uniqueId, finalWait_num);

            // true means the last goods item was already stored, so no refresh is posted; the
            // refresh is posted to the UI thread because this may be called from another thread.
            if (result) return;

            int stores_id = CommonFileds.currentStore.stores_id;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshKitchenListNew();
                }
            });
        }
    }

    public void addPrinterTest(String text) {
        // Stores the text and sets isPrintTest, so the toPrint call that follows the printer
        // connection prints the test text instead of an order.
        testStr = text;

        // A pending printer error is reported through the status listener first, but the test
        // still goes on to connect.
        if (CommonFileds.isPrintErr) {
            String strPrintErr = getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, strPrintErr);
            CommonFileds.isPrintErr = true;
        }

        isPrintTest = true;
        myNewPrinter.connectUSBPrinter(false, null);
    }


    private void playRing(boolean hasNewOrder, KitchenBeanNew kitchenBean) {
        // The ring is skipped when the "kitchen_order_ring" preference is off; it defaults to on.
        if (!LocalPreference.getInstance(this).getBoolean("kitchen_order_ring", true))
            return;

        if (MyApplication.getInstance().currentKitchenPos != null) {
            // The bean's printerName is overwritten with the current kitchen pos name for the
            // announcement.
            kitchenBean.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
        }

        // diningType must be non-null; toPrint sets "fastfood" before calling. Fastfood announces
        // the wait number, other types the short table number.
        String content = kitchenBean.diningType.equals("fastfood") ? kitchenBean.printerName + "," + kitchenBean.wait_num : kitchenBean.printerName + "," + kitchenBean.short_table_flag_sn;

        if (hasNewOrder) {
            MyApplication.getInstance().playRing(KitchenManagementActivityNEW.this, "false", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, content);
        }
    }


    /**
     * Called with the outcome of the printer availability check: true connects the printer only
     * when auto-print is on and orders are queued, false sends a Wi-Fi connect failure.
     */
    @Override
    public void decidePrint(boolean result, KitchenBeanNew kitchenBean) {
        if (result) {
            if (isCanPrint()) myNewPrinter.connectUSBPrinter(false, kitchenBean);
        } else sendFlagPrintFailed(getString(R.string.wifi_printer_connect_fail));
    }

    /**
     * Both conditions are needed: a queued order is printed only while the switch is on.
     */
    public boolean isCanPrint() {
        return switch_auto_print.isChecked() && needsPrintOrders.size() > 0;
    }

    //产品是否已经存在
    private boolean cartIdAlreadyIn(KitchenGoodsNew goods) {
        // Looks for any stored goods row with the same cart_id, whatever its order or printer; any
        // exception, including a failed DAO creation, is treated as not found.
        Dao<KitchenGoodsNew, Integer> dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            if (dao == null) {
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            }
            QueryBuilder<KitchenGoodsNew,Integer> queryBuilder  = dao.queryBuilder();
            queryBuilder.where().eq("cart_id", goods.cart_id);
            KitchenGoodsNew firstGoods = queryBuilder.queryForFirst();
            if (firstGoods!=null){
                return true;
            }
        } catch (Exception e){

        }
        return false;
    }

    /**
     * 清理对应的list数据
     */
    public void changeListData(KitchenBeanNew kitchenBean, boolean isNeedConformDialog){
        // The dialog names the order by kitchen_id, or by parent_order_sn when it has none.
        String name = kitchenBean.kitchen_id;//用于提示框的message

        //如果没有kitchen_id，则换成order_sn；
        if (name==null){
            name = kitchenBean.parent_order_sn;
        }
        // 0未完成 1正在准备 2已完成

        //已完成
        if (kitchenBean.is_complete.equals("2")){
            // Moving to completed asks first only when the caller wants confirmation and the order
            // is still in the waiting list; otherwise it is applied at once.
            if (isNeedConformDialog && kitchenBeans_uncomplete.contains(kitchenBean)){//弹出确认对话框
                kitchenBeanNew_temp = kitchenBean;
                promptDialog.showDialog(name + " " + getString(R.string.str_set,str_completed), CommonFileds.DialogType.TYPE_CONFIRM);
                return;
            } else {
                //处理未完成list
                if (kitchenBeans_uncomplete.contains(kitchenBean)){
                    // The index is taken before removal so notifyItemRemoved points at the row
                    // that disappeared.
                    int index = kitchenBeans_uncomplete.indexOf(kitchenBean);
                    kitchenBeans_uncomplete.remove(kitchenBean);//列表中移除
                    adapter_uncomplete_new.notifyItemRemoved(index);
                }
                //处理已完成list
                if (!kitchenBeans_complete.contains(kitchenBean)){//不在已完成的list里面
                    // Inserted at the head so the newest completed order shows first; the contains
                    // check prevents a duplicate row.
                    kitchenBeans_complete.add(0, kitchenBean);//从已完成的list的第一个插入
                    adapter_complete_new.notifyDataSetChanged();
                }
                // The new status is written to the database whether or not any list changed.
                updateKitchenBean(kitchenBean);
            }
        } else {
            //未完成
            if (isNeedConformDialog && kitchenBeans_complete.contains(kitchenBean)) { //弹出确认对话框
                kitchenBeanNew_temp = kitchenBean;
                // The dialog only opens for statuses "0" and "1"; any other value shows nothing
                // but still returns without changing the lists.
                if (kitchenBean.is_complete.equals("0")){//未完成
                    promptDialog.showDialog(name + " " + getString(R.string.str_set,str_inline), CommonFileds.DialogType.TYPE_CONFIRM);
                } else if (kitchenBean.is_complete.equals("1")){//1正在准备
                    promptDialog.showDialog(name + " " + getString(R.string.str_set,str_now), CommonFileds.DialogType.TYPE_CONFIRM);
                }
                return;
            } else {
                //处理未完成list
                if (!kitchenBeans_uncomplete.contains(kitchenBean)){//防止list的item重复
                    kitchenBeans_uncomplete.add(0, kitchenBean);//从未完成的list的第一个插入
                    adapter_uncomplete_new.notifyDataSetChanged();
                }
                //处理已完成list
                if (kitchenBeans_complete.contains(kitchenBean)){
                    int index = kitchenBeans_complete.indexOf(kitchenBean);
                    kitchenBeans_complete.remove(kitchenBean);//列表中移除
                    adapter_complete_new.notifyItemRemoved(index);
                }
                updateKitchenBean(kitchenBean);
            }
        }
        // Only paths that changed the lists reach this recount; the dialog paths return earlier.
        setLeftBarCount();
    }

    /**
     * 设置所有view的字体大小
     * @param alView
     */
    public void setViewFont(ArrayList<View> alView){
        // Views with these ids get white text; every other TextView ends black. The inner loop
        // sets black on each mismatch and only breaks after setting white on a match.
        int[] ids = {
                R.id.tv_title,
                R.id.tv_time,
                R.id.tv_sn,
                R.id.tv_status,
                R.id.tv_print,
        };
        for(View view : alView){
            if (view instanceof TextView){
                TextView textView = (TextView) view;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                int id = view.getId();
                for (int i = 0; i < ids.length; i++) {
                    if (id == ids[i]){
                        textView.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    } else {
                        textView.setTextColor(Color.parseColor("#000000"));
                    }
                }

            } else if (view instanceof Button) {
                Button button = (Button) view;
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        }
    }

    //初始化打印机
    private void initPrinter(){
        // MyPrinter is a singleton; the dialog and MyNewPrinter are recreated on every call.
        myPrinter = MyPrinter.getInstance(KitchenManagementActivityNEW.this);

        usbDialog = new ChooseUSBDialog(this);
        myNewPrinter = new MyNewPrinter(this, usbDialog);
        myNewPrinter.setPrintListener(this);
    }

    private void printNow(final KitchenBeanNew printOrderBean, boolean isLocalPrinter) {
        front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");

        // The printer reset for 80 mm paper happens before the null check, so it runs even when
        // nothing is printed.
        if (front_printpaper != null && front_printpaper.equals("80")){
            myPrinter.printerReset();
        }

        if (printOrderBean == null) {
            return;
        }

        // A missing dining type is treated as fastfood.
        if (printOrderBean.diningType == null){
            printOrderBean.diningType = "fastfood";
        }

        //fastfood、eatin、takeout
        if (oldPrintMsg.equals(newPrintMsg) && !oldPrintMsg.equals("") && !newPrintMsg.equals("")) {
            return;
        } else {
            oldPrintMsg = newPrintMsg;
        }

        // Only "fastfood", "takeout" and "eatin" are printed; any other dining type prints
        // nothing.
        if (printOrderBean.diningType.equals("fastfood")){
            printFastfood(printOrderBean);
        } else if (printOrderBean.diningType.equals("takeout")){
            printTakeout(printOrderBean);
        } else if (printOrderBean.diningType.equals("eatin")){
            printDine(printOrderBean);
        }

    }

    /**
     * Builds "name：value / name：value", with a full-width colon and without a separator after the
     * item equal to the last one.
     */
    private String getAttrStr(ArrayList<GoodsAttrNew> goodsAttrNews){//规格
        StringBuffer attrValue = new StringBuffer();
        if (goodsAttrNews!=null && goodsAttrNews.size()>0){
            for (GoodsAttrNew entity : goodsAttrNews){
                attrValue.append(entity.sub_attrname + "\uFF1A" + entity.attr_value);

                if (!entity.equals(goodsAttrNews.get(goodsAttrNews.size()-1))){//当前项不是最后一项
                    attrValue.append(" / ");
                }
            }
        }
        return attrValue.toString();
    }

    //发送打印失败的标志
    public void sendFlagPrintFailed(String msg){
        // Posts the failure text to the main handler, so it can be called from the print threads.
        Message msg1 = Message.obtain();
        msg1.obj = msg;
        msg1.what = FLAG_PRINT_FAILED;
        handler.sendMessage(msg1);
    }

    /**
     * 追加购物车商品 - 打印厨房小票
     */
    public void appendGoodsLocal(StringBuffer sb, ArrayList<KitchenGoodsNew> goodsList, PrinterAPI mPrinter) throws Exception {
        // Writes a goods list straight to a PrinterAPI: each line enlarged when it belongs to this
        // kitchen pos, normal size otherwise, with set-meal children prefixed by " * ".
        String str_line = PrintUtils.getDividerStr(this);
        String str_line2 = PrintUtils.getDividerStr2(this);

        String tempStr = "";

        front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");


        mPrinter.printString("\n\n");
        mPrinter.printString(str_line2);
        mPrinter.printString("\n");

        for (KitchenGoodsNew goods: goodsList){
            // A divider goes before every item except one equal to the first item of the list.
            if (!goods.equals(goodsList.get(0))){
                mPrinter.printString("\n");
                mPrinter.printString(str_line);
                mPrinter.printString("\n");
            }

            mPrinter.printString("\n");

            /**
             * 规格
             */
            getAttrStr(goods.itemattr);

            //商品类名称
            String tempStrType = "";
            if (goods.goods_type_name!=null && goods.goods_type_name.trim().length()!=0){
                tempStrType = "(" + goods.goods_type_name + ")";
            }
            // Set meals print their own line and then each child line; ordinary and weighed goods
            // print one line.
            if (goods.is_set_meal == 1){//是否套餐
                int num = goods.goods_qty;//数量

                try {
                    if (goods.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id){
                        if (front_printpaper!=null && front_printpaper.equals("80")){
                            mPrinter.setCharSize(1, 1);//放大
                        } else {
                            mPrinter.setCharSize(1, 1);//放大
                        }
                        tempStr = PrintUtils.printTwoDataK(this, goods.goods_name + tempStrType, " \u00D7 " + goods.goods_qty + " ",true);
                    } else {
                        mPrinter.setCharSize(0, 0);
                        tempStr = PrintUtils.printTwoData(this, goods.goods_name + tempStrType, " \u00D7 " + goods.goods_qty + " ");
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
                mPrinter.printString(tempStr);
                mPrinter.setCharSize(0, 0);
                sb.setLength(0);
                sb.append("\n\n");
                mPrinter.printString(sb.toString());


                if (goods.son_list != null){
                    for (InnerKitchenGoodsNew kitchenGoodsChild : goods.son_list){
                        int num1 = kitchenGoodsChild.goods_qty;//数量
                        try {
                            if (kitchenGoodsChild.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id){
                                if (front_printpaper!=null && front_printpaper.equals("80")){
                                    mPrinter.setCharSize(1, 1);//放大
                                } else {
                                    mPrinter.setCharSize(1, 1);//放大
                                }
                                tempStr = PrintUtils.printTwoDataK(this, " * " + kitchenGoodsChild.goods_name, " \u00D7 " + kitchenGoodsChild.goods_qty + " ",true);
                            } else {
                                mPrinter.setCharSize(0, 0);
                                tempStr = PrintUtils.printTwoData(this, " * " + kitchenGoodsChild.goods_name, " \u00D7 " + kitchenGoodsChild.goods_qty + " ");
                            }
                        } catch (Exception e){
                            e.printStackTrace();

                        }

                        mPrinter.printString(tempStr);
                        mPrinter.setCharSize(0, 0);
                        sb.setLength(0);

                        // The last child gets one newline, the others two, so the set meal block
                        // ends tight.
                        if (kitchenGoodsChild.equals(goods.son_list.get(goods.son_list.size()-1))){
                            sb.append("\n");
                        } else {
                            sb.append("\n\n");
                        }

                        mPrinter.printString(sb.toString());
                    }

                }
            } else {//普通商品、称重商品
                int num = goods.goods_qty;//数量
                try {
                    if (goods.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id){
                        if (front_printpaper!=null && front_printpaper.equals("80")){
                            mPrinter.setCharSize(1, 1);//放大
                        } else {
                            mPrinter.setCharSize(1, 1);//放大
                        }
                        tempStr = PrintUtils.printTwoDataK(this, goods.goods_name + tempStrType, " \u00D7 " + goods.goods_qty + " ",true);
                    } else {
                        mPrinter.setCharSize(0, 0);
                        tempStr = PrintUtils.printTwoData(this, goods.goods_name + tempStrType, " \u00D7 " + goods.goods_qty + " ");
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }

                mPrinter.printString(tempStr);
                mPrinter.setCharSize(0, 0);
                sb.setLength(0);

                sb.append("\n");
                mPrinter.printString(sb.toString());
            }
        }

        mPrinter.setCharSize(0, 0);
    }


    private void printFastfood(final KitchenBeanNew printOrderBean) {
        if (printOrderBean==null){
            return;
        }

        // The bean is saved before printing, so its current state is in the database even if
        // printing fails.
        updateKitchenBean(printOrderBean);

        String str_line = PrintUtils.getDividerStr(this) + "\n";
        String str_line2 = PrintUtils.getDividerStr2(this) + "\n";
        StringBuffer arrayList = new StringBuffer();

        try{
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();

            /**
             * 最顶部：pos名称+取餐号/流水号
             */
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.ON,
                    EscCommand.ENABLE.ON,
                    EscCommand.ENABLE.OFF);

            String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
            // The top line is the kitchen pos name followed by the wait number, in double size,
            // with the right-hand goods label aligned to the right when present.
            pos_name += "  " + printOrderBean.wait_num;//取餐号/流水号

            if (printOrderBean.right_goods_type_name != null && printOrderBean.right_goods_type_name.trim().length()>0){//厨房右标签
                arrayList.append(PrintUtils.printTwoDataK(this, pos_name,printOrderBean.right_goods_type_name,true));
            } else {
                arrayList.append(pos_name);
            }

            esc.addText(arrayList.toString());
            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            arrayList.setLength(0);//清空



            /**商品详情*/
            arrayList.append("\n\n" + str_line);

            // The goods block is added by appendGoodsWiFi, which reads the spacing and
            // related-goods preferences.
            appendGoodsWiFi(arrayList, printOrderBean, esc);

            arrayList.setLength(0);//清空

            if (needBlank){
                arrayList.append("\n\n");
            } else {
                arrayList.append("\n");
            }
            arrayList.append(str_line2);

            esc.addText(arrayList.toString());
            arrayList.setLength(0);//清空
            /**商品详情-End*/

            /**备注*/
            if (printOrderBean.order_mark != null && printOrderBean.order_mark.trim().length()>0){
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.OFF);
                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(printOrderBean.order_mark));//添加特殊空格和回车
                esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);



                if (needBlank){
                    arrayList.append("\n\n\n");
                } else {
                    arrayList.append("\n\n");
                }
            }
            /**备注-End*/

            /**收银员*/
            if (printOrderBean.cashier_username != null && printOrderBean.cashier_username.trim().length()>0){
                arrayList.append(str_cashier + printOrderBean.cashier_username).append("\n");

            }
            /**收银员-End*/

            //pos点
            if (printOrderBean.pos_name != null && printOrderBean.pos_name.trim().length() > 0){
                arrayList.append(str_pos + printOrderBean.pos_name).append("\n");
            }

            /**buyer vip*/
            if (printOrderBean.buyer_vip_name != null && printOrderBean.buyer_vip_name.trim().length()>0){
                arrayList.append(str_buyer_vip_name + printOrderBean.buyer_vip_name);
                arrayList.append("\n\n");
            } else {
                arrayList.append("\n");
            }
            /**buyer vip-End*/

            /**打印时间*/
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");//设置日期格式
            // A new SimpleDateFormat per ticket; the class is not thread-safe and this code runs
            // on pool threads.
            String print_time = df.format(new Date());// new Date()为获取当前系统时间
            arrayList.append(str_print_time).append(print_time).append("\n");
            /**打印时间-End*/


            /**结账时间*/
            String pay_success_date = CommonUtils.getPatternTime(printOrderBean.pay_success_date,"yyyy-MM-dd HH:mm:ss:SSS");
            arrayList.append(str_pay_time + pay_success_date).append("\n");
            /**结账时间-End*/

            //网络连接
            arrayList.append(str_network_connection + printOrderBean.printer_con_type);
            arrayList.append("\n\n");

            esc.addText(arrayList.toString());
            //条码：parent_order_sn
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            esc.addSetBarcodeHeight((byte) 80);//设置条码高度
            esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(this));//设置条码宽度
            // The barcode holds the shortened order number, with the full number printed as text
            // under it.
            esc.addCODE128(esc.genCodeB(PrintUtils.getShortOrderSN(printOrderBean.parent_order_sn)));//设置条码：order

            esc.addText(printOrderBean.parent_order_sn + "\n");

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印左对齐
            /**条码-End*/


            arrayList.setLength(0);//清空
            /**重打*/
            if (printOrderBean.is_printed!=null && printOrderBean.is_printed.equals("1")){
                arrayList.append("\n\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.OFF);
                arrayList.append(strReprint + "\n");
                esc.addText(arrayList.toString());
            }
            /**重打-End*/


            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);



            esc.addPrintAndFeedLines((byte) 6);
            esc.addCutPaper();

            //开始print
            /**
             * 获取打印次数
             */

            try {
                // A missing or non-numeric copy count falls back to one copy;
                // Integer.parseInt(null) also throws NumberFormatException.
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // The same command buffer is sent once per copy.
            while (int_kitchen_n_print>0){
                myPrinter.print(esc);
                int_kitchen_n_print--;
            }

            // One success message is sent however many copies were printed.
            Message msg = Message.obtain();
            msg.obj = printOrderBean;
            msg.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(msg);

        } catch (Exception e){
            // On failure the printing flag is cleared and saved so the order can be picked again,
            // then the failure is reported.
            printOrderBean.isPrintNow = false;//重置为false
            updateKitchenBean(printOrderBean);

            sendFlagPrintFailed(e.getMessage());

            if (LocalPreference.getInstance(this).getBoolean("kitchen_is_open_debug", false)){
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH , "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }

    /**
     * 准备打外卖小票
     */
    private void printTakeout(final KitchenBeanNew kb) {
        // Builds and prints a takeout ticket with the wait number, table number, remarks, customer
        // details for follow-up pos, goods, footer, and the table number repeated at the bottom.
        if (kb == null) return;
        updateKitchenBean(kb);
        String divider = PrintUtils.getDividerStr(this);
        divider = PrintUtils.getDividerStr2(this) + "\n";
        String strTableNo;
        try {
            // Keeps the last four characters of table_flag_sn; a shorter or null value throws and
            // the stored short number is used instead. Example: "T0012345" gives "2345".
            strTableNo = kb.table_flag_sn.substring(kb.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            strTableNo = kb.short_table_flag_sn;
        }

        // 拼接内容--------------------------------------------------------------------------------
        StringBuffer sb = new StringBuffer();
        try {
            EscCommand escCmd = new EscCommand();
            escCmd.addInitializePrinter();

            {
                sb.append("\n");
            }
            escCmd.addText(sb.toString());
            sb.setLength(0);

            {
                // On a follow-up kitchen pos the str_kitchen_menu field is replaced for later
                // tickets too.
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    str_kitchen_menu = str_kitchen_follow;
                }
                String str = getString(R.string.str_meal_number1, strTableNo);
                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_5);

                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    escCmd.addText(str_kitchen_follow + "\n");
                }

                escCmd.addText(str_takeout + " " + kb.wait_num + "\n");
                if(needBlank) escCmd.addText("\n");

                {
                    escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
                    // A positive tableFlagSnN adds the modification count in brackets after the
                    // table number.
                    if (kb.tableFlagSnN > 0) {
                        escCmd.addText(str + "(" + str_modify + kb.tableFlagSnN + ")");
                    } else {
                        escCmd.addText(str);
                    }
                    if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n\n");}
                }

                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                if (kb.order_mark != null && kb.order_mark.trim().length() > 0) {
                    escCmd.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(kb.order_mark));
                    if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                }

                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    if (kb.user_name != null && kb.user_name.trim().length() > 0) {
                        escCmd.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(kb.user_name));
                        if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                    }
                    if (kb.phone != null && kb.phone.trim().length() > 0) {
                        escCmd.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(kb.phone));
                        if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                    }
                    if (kb.eamil != null && kb.eamil.trim().length() > 0) {
                        escCmd.addText(str_email + CommonUtils.replaceSpecBlankStr(kb.eamil));
                        if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                    }
                    if (kb.address != null && kb.address.trim().length() > 0) {
                        escCmd.addText(str_addr + CommonUtils.replaceSpecBlankStr(kb.address));
                        if(needBlank){escCmd.addText("\n\n");}else {escCmd.addText("\n");}
                    }
                }
                // A pick-up time containing "0000" is treated as unset and not printed.
                if (kb.meal_pick_up_time != null && kb.meal_pick_up_time.trim().length() > 0 && !kb.meal_pick_up_time.contains("0000")) {
                    escCmd.addText(str_pick_up_time + CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(kb.meal_pick_up_time)));
                }//pick up time

                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                if(needBlank){escCmd.addText("\n\n\n");}else {escCmd.addText("\n\n");}
                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                escCmd.addText(" " + MyApplication.getInstance().currentKitchenPos.pos_name);
                if (kb.indexStr != null) {
                    escCmd.addText("  " + kb.indexStr + "\n");
                } else {
                    escCmd.addText("\n");
                }
            }
            if(needBlank) escCmd.addText("\n");

            if (kb.right_goods_type_name != null && kb.right_goods_type_name.trim().length() > 0) {
                escCmd.addText(PrintUtils.printTwoDataK(this, "", kb.right_goods_type_name, true) + "\n");
            }
            escCmd.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            appendGoodsWiFi(sb, kb, escCmd);
            sb.setLength(0);

            {
                if(needBlank)sb.append("\n\n");else sb.append("\n");
                sb.append(divider);
            }

            escCmd.addText(sb.toString());
            sb.setLength(0);

            {
                if (kb.cashier_username != null && kb.cashier_username.trim().length() > 0) {
                    sb.append(str_cashier + kb.cashier_username);
                    sb.append("\n");
                }
                if (kb.pos_name != null && kb.pos_name.trim().length() > 0) {
                    sb.append(str_pos + kb.pos_name);
                    sb.append("\n");
                }
                if(needBlank)sb.append("\n");
                if (kb.buyer_vip_name != null && kb.buyer_vip_name.trim().length() > 0) {
                    sb.append(str_buyer_vip_name + kb.buyer_vip_name);
                    sb.append("\n");
                }

                {
                    sb.append(str_print_time);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");// 设置日期格式
                    sb.append(sdf.format(new Date()));
                }
                sb.append("\n");

                String str_pay_time = CommonUtils.getPatternTime(kb.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
                sb.append(this.str_pay_time + str_pay_time);//pay_success_date
                sb.append("\n");

                sb.append(str_network_connection + kb.printer_con_type);
                sb.append("\n\n");
            }
            escCmd.addText(sb.toString());

            // Follow-up kitchen pos print a CODE128 barcode of the table flag number.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                escCmd.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                escCmd.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                escCmd.addSetBarcodeHeight((byte) 80);
                escCmd.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(this));
                escCmd.addCODE128(escCmd.genCodeB(kb.table_flag_sn));
                escCmd.addText("\n");
            }

            escCmd.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            /* 重打标记 */
            if (kb.is_printed != null && kb.is_printed.equals("1")) {
                sb.append("\n\n");
                escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                escCmd.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                sb.append(strReprint + "\n");
                escCmd.addText(sb.toString());
            }
            escCmd.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                escCmd.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                escCmd.addText("\npowered by www.posvendor.example\n\n");
            }
            escCmd.addText("\n\n");
            escCmd.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // The table number is printed at triple size on both sides of the last line.
            escCmd.addText(PrintUtils.printTwoDataK(this, strTableNo, strTableNo, 3));//增加左右对齐
            escCmd.addText("\n");
            escCmd.addPrintAndFeedLines((byte) 6);//feed paper , print and feed six line
            escCmd.addCutPaper();

            try {
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // 开始打印
            while (int_kitchen_n_print > 0) {
                myPrinter.print(escCmd);
                int_kitchen_n_print--;
            }
            Message msg = Message.obtain();
            msg.obj = kb;
            msg.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(msg);
        } catch (Exception e) {
            //异常结束
            kb.isPrintNow = false;//是否正在打印
            updateKitchenBean(kb);
            sendFlagPrintFailed(e.getMessage());
            if (LocalPreference.getInstance(this).getBoolean("kitchen_is_open_debug", false)) {
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }

    /**
     * Builds and prints a dine-in ticket; a follow-up kitchen pos also prints totals, service
     * charge, coupon and a second priced copy when pos_print_second_copy is 1.
     */
    private void printDine(KitchenBeanNew bean) {
        if (bean == null) {
            return;
        }
        updateKitchenBean(bean);
        //输出打印内容
        final String dividers = PrintUtils.getDividerStr(this) + "\n";
        final String division = PrintUtils.getDividerStr2(this) + "\n";
        String tableFlagSn;
        try {
            // Keeps the last four characters; a shorter or null value throws and
            // short_table_flag_sn is used instead.
            tableFlagSn = bean.table_flag_sn.substring(bean.table_flag_sn.length() - 4, bean.table_flag_sn.length());
        } catch (Exception e) {
            e.printStackTrace();
            tableFlagSn = bean.short_table_flag_sn;
        }
        StringBuffer sb = new StringBuffer();
        try {

            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("\n");
            String location = bean.location;
            // Keeps the text between " - " and the full-width "（". For example, "Hall - Bar（2F）"
            // gives index 7 and indexLeft 10, so location is "Bar". Without "（", or with a null
            // location, the location is kept as it is.
            if (location != null) {
                int index = location.indexOf(" - ") + 3;
                int indexLeft = location.indexOf("（");
                if (indexLeft >= index) {
                    location = location.substring(index, indexLeft);
                }
            }
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                str_kitchen_menu = str_kitchen_follow;
            }
            String str_kitchen_menu1 = getString(R.string.str_meal_number1, tableFlagSn);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // Follow-up pos start with the follow label; a non-blank location replaces it on every
            // pos.
            String locationOrName = null;
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                locationOrName = str_follow;
            }
            if (location != null && (!location.trim().isEmpty())) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    locationOrName = location;
                } else {
                    locationOrName = location;
                }
            }

            // With a real pick-up time, follow-up pos print the follow label beside the time;
            // others print location and time on separate lines.
            if (bean.meal_pick_up_time != null && (!bean.meal_pick_up_time.trim().isEmpty()) && (!bean.meal_pick_up_time.contains("0000"))) {
                String pick_time = bean.meal_pick_up_time;
                pick_time = CommonUtils.getIsTodayTime(pick_time);
                pick_time = CommonUtils.replaceSpecBlankStr(pick_time);

                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(PrintUtils.printTwoDataK(this, str_follow, pick_time, 3) + "\n");
                    if (needBlank) {
                        esc.addText("\n");
                    }
                    PrintUtils.printTwoDataK(this, locationOrName, pick_time, 3);
                } else {
                    esc.addText(location + "\n");
                    esc.addText(pick_time + "\n");
                    PrintUtils.printTwoDataK(this, locationOrName, pick_time, 3);
                }
            } else {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(str_follow + "\n");
                    if (needBlank) {
                        esc.addText("\n");
                    }
                }
                esc.addText(locationOrName + "\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if (needBlank) {
                esc.addText("\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // A positive tableFlagSnN adds the modification count after the table number.
            if (bean.tableFlagSnN > 0) {
                esc.addText(str_kitchen_menu1 + "(" + str_modify + bean.tableFlagSnN + ")");
            } else {
                esc.addText(str_kitchen_menu1);
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n");
            } else {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if (bean.order_mark != null && !bean.order_mark.trim().isEmpty()) {
                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(bean.order_mark));
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                if (bean.user_name != null && !bean.user_name.trim().isEmpty()) {
                    esc.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(bean.user_name));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (bean.phone != null && !bean.phone.trim().isEmpty()) {
                    esc.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(bean.phone));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (bean.eamil != null && !bean.eamil.trim().isEmpty()) {
                    esc.addText(str_email + CommonUtils.replaceSpecBlankStr(bean.eamil));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (bean.address != null && !bean.address.trim().isEmpty()) {
                    esc.addText(str_addr + CommonUtils.replaceSpecBlankStr(bean.address));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
            }

            if (bean.meal_pick_up_time != null && (!bean.meal_pick_up_time.trim().isEmpty()) && (!bean.meal_pick_up_time.contains("0000"))) {
                String pick_time = bean.meal_pick_up_time;
                pick_time = CommonUtils.getIsTodayTime(pick_time);
                esc.addText(str_pick_up_time + CommonUtils.replaceSpecBlankStr(pick_time));
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n\n");
            } else {
                esc.addText("\n\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(" " + MyApplication.getInstance().currentKitchenPos.pos_name);
            if (bean.indexStr != null) {
                esc.addText("  " + bean.indexStr + "\n");
            } else {
                esc.addText("\n");
            }
            if (bean.right_goods_type_name != null && !bean.right_goods_type_name.trim().isEmpty()) {
                esc.addText(PrintUtils.printTwoDataK(this, "", bean.right_goods_type_name, true) + "\n");
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            // On follow-up pos the first pass prints the goods in kitchen layout and the
            // additional copy prints the priced list from getGoodsStr; other pos always use the
            // kitchen layout.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                if (!bean.additionNow) {
                    appendDineGoodsWiFi(sb, bean, esc);
                } else {
                    getGoodsStr(sb, bean, esc);
                }
            } else {
                appendDineGoodsWiFi(sb, bean, esc);
            }


            //先初始化
            sb.setLength(0);
            if (needBlank) {
                sb.append("\n\n");
            }
            sb.append(division);
            esc.addText(sb.toString());

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // Sums the quantities of all goods for the total line; child quantities are not
                // counted.
                int goods_count = 0;
                for (KitchenGoodsNew goodsCount : bean.list) {
                    goods_count += goodsCount.goods_qty;
                }
                String totalProductCost = CommonUtils.doubleToString(bean.total_transferd);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(PrintUtils.printTwoDataK(this, str_total_count + " " + goods_count + " " + str_item, totalProductCost, 2));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n");
                esc.addText(dividers);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                String serviceTotal = CommonUtils.doubleToString(bean.service_total);
                CommonUtils.doubleToString(bean.deductMoney);
                if (bean.service_total > 0) {
                    esc.addText(PrintUtils.printTwoDataK(this, str_service_charge, serviceTotal, 2) + "\n");
                }
                // A positive deduction prints the coupon text in large bold type.
                if (bean.deductMoney > 0) {
                    esc.addText("\n");
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    sb.setLength(0);
                    esc.addText(bean.couponStr);
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(PrintUtils.printTwoDataK(this, str_total, bean.pos_order_price + "", 2));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            // 先清空
            sb.setLength(0);

            // The footer is printed only when the low-cost preference is off.
            if (!lowCost) {
                esc.addText("\n\n");
                String cashier_username = bean.cashier_username;
                if (cashier_username != null) {
                    cashier_username.trim().length();
                }
                if (bean.pos_name != null && !bean.pos_name.trim().isEmpty()) {
                    sb.append(str_service_tab + bean.pos_name);
                    sb.append("\n");
                }
                if (needBlank) {
                    sb.append("\n");
                }

                if (bean.buyer_vip_name != null && !bean.buyer_vip_name.trim().isEmpty()) {
                    sb.append(str_buyer_vip_name + bean.buyer_vip_name);
                    sb.append("\n");
                }

                sb.append(str_print_time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                Date date = new Date(); // this object contains the current date value
                String currentTime = sdf.format(date);
                sb.append(currentTime);
                sb.append("\n");
                String patternTime = CommonUtils.getPatternTime(bean.transfer_kitchen_time, "yyyy-MM-dd HH:mm:ss:SSS");
                sb.append(str_kitchen_time + patternTime);
                sb.append("\n");
                // The kitchen order line shows kitchen_id for QR orders and parent_order_sn
                // otherwise.
                if (bean.kitchen_id != null) {
                    sb.append(str_kitchen_order + bean.kitchen_id);
                } else {
                    sb.append(str_kitchen_order + bean.parent_order_sn);
                }
                sb.append("\n");
            }
            if (needBlank) {
                sb.append("\n");
            }
            esc.addText(sb.toString());

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // 下面条形码
                esc.addText("\n");
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("\n");
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW); //设置条码可识别字符的位置在条码下方
                esc.addSetBarcodeHeight((byte) 80); //设置条码高度为80点
                esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(this)); //设置条码单元宽度
                esc.addCODE128(esc.genCodeB(bean.table_flag_sn));

                esc.addText("\n");
            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            //是否打印过,补打

            if (bean.is_printed != null && bean.is_printed.equals("1")) {
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                esc.addText(sb.append(strReprint + "\n").toString());
            }

            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("powered by www.vendor.example\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);

            // The last line pairs table number and location, with their sides swapped on follow-up
            // pos, or prints the table number twice when there is no location.
            if (location != null && (!location.trim().isEmpty())) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(PrintUtils.printTwoDataK(this, location.trim(), tableFlagSn, 3));
                } else {
                    esc.addText(PrintUtils.printTwoDataK(this, tableFlagSn, location.trim(), 3));
                }
            } else {
                esc.addText(PrintUtils.printTwoDataK(this, tableFlagSn, tableFlagSn, 3));
            }
            esc.addText("\n");
            esc.addPrintAndFeedLines((byte) 4);
            esc.addCutPaper();

            try {
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                int_kitchen_n_print = 1;
            }

            // The loop counts a local copy, so the nested printDine call cannot change it; that
            // nested second-copy call prints once and also sends its own handler message.
            int copies = bean.additionNow ? 1 : int_kitchen_n_print;
            // Example on a follow-up pos with two copies and second copy on: each pass prints the
            // kitchen ticket and calls printDine again, which prints the priced ticket once. Two
            // passes give four tickets and three success messages.
            while (copies > 0) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    if (!bean.additionNow) {
                        myPrinter.print(esc);
                        bean.additionNow = true;
                        if (bean.pos_print_second_copy == 1) {
                            printDine(bean);
                        }
                    } else {
                        myPrinter.print(esc);
                        bean.additionNow = false;
                    }
                } else {
                    myPrinter.print(esc);
                }

                // Reset after each pass so the next pass starts with the kitchen layout again.
                bean.additionNow = false;
                copies--;
            }
            Message message = Message.obtain();
            message.obj = bean;
            message.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            bean.isPrintNow = false;
            updateKitchenBean(bean);
            sendFlagPrintFailed(e.getMessage());
            if (isOpenDebug) {
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }

	/**
	 * Adds the goods of a bean to an ESC/POS command as kitchen lines: enlarged for goods of this
	 * kitchen pos, normal for related goods when "kitchen_relate" is off, skipped when it is on.
	 */
	public void appendGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
		boolean kitchen_space = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getBoolean("kitchen_space", true);
		boolean kitchen_relate = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getBoolean("kitchen_relate", true);

		String str = PrintUtils.getDividerStr(KitchenManagementActivityNEW.this);
		String divider = PrintUtils.getDividerStr2(KitchenManagementActivityNEW.this);

		front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
		esc.addText(divider);
		if (kitchen_space) {
			sb.append("\n");
		}
		String str_print_info = "";
		for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
//处理分割线
			if (!kitchenGoodsNew.equals(kitchenBeanNew.list.get(0))) {
				if (kitchen_space) {
					esc.addText("\n");
					esc.addText(str);
					esc.addText("\n");
				} else {
					esc.addText(str);
				}
			}

			esc.addText("\n");
			getAttrStr(kitchenGoodsNew.itemattr);
			String type_name_str = "";
			String goods_type_name = kitchenGoodsNew.goods_type_name;
			if (goods_type_name != null && goods_type_name.trim().length() != 0) {
				type_name_str = "(" + goods_type_name + ")";
			}

			if (kitchenGoodsNew.is_set_meal == 1) {
				int i = kitchenGoodsNew.goods_qty;
				try {
					// Goods of this kitchen pos print at double size.
					if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
						str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ",true);
					}else{
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
						str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				esc.addText(str_print_info);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				sb.setLength(0);
				if (kitchen_space) {
					sb.append("\n");
					sb.append("\n");
				} else {
					sb.append("\n");
				}

				esc.addText(sb.toString());
				if (kitchenGoodsNew.son_list != null) {
					for (InnerKitchenGoodsNew innerKitchenGoodsNew : kitchenGoodsNew.son_list) {
						int i1 = innerKitchenGoodsNew.goods_qty;
						try {
							if (innerKitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
								esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
								// Fastfood and takeout print the child's own quantity; other
								// dining types multiply it by the parent quantity. Example: 2 sets
								// with 3 of a child print "× 6". diningType must be non-null.
								if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {
									str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty + " ",true);
								} else {
									str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty + " ",true);
								}
							}
							else{
								if(!kitchen_relate){
									esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
									if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {
										str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, "  *  " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty + "  ");
									} else {
										str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, "  *  " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty + "  ");
									}
								}else{
									// With kitchen_relate on, children of other pos are left out.
									continue;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						esc.addText(str_print_info);
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
						sb.setLength(0);
						if (innerKitchenGoodsNew.equals(kitchenGoodsNew.son_list.get(kitchenGoodsNew.son_list.size() - 1))) {
							sb.append("\n");
						} else {
							sb.append("\n");
						}
						if (kitchen_space) {
							sb.append("\n");
						}
						esc.addText(sb.toString());
					}
				}
			} else {
				int i = kitchenGoodsNew.goods_qty;
				try {
					if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
						str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ",true);
					}
					else{
						if(!kitchen_relate){
							esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
							str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ");
						}else{
							// This skip also leaves out the weight and remark lines of that item,
							// after its divider was already added.
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				esc.addText(str_print_info);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				sb.setLength(0);
				sb.append("\n");

				esc.addText(sb.toString());
			}
			// Weighed goods get an extra line with the weighed quantity at double size.
			if(kitchenGoodsNew.weightprc > 0 && kitchenGoodsNew.weightqty > 0) {

				esc.addText("\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

				String strScaleQty = str_scale + CommonUtils.doubleToString(kitchenGoodsNew.weightqty) + "\n";
				esc.addText(strScaleQty);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			}

			// Remarks print unless they are only the remark label followed by a full-width colon;
			// that label is then shown in 【】 brackets.
			if (kitchenGoodsNew.str_goods_tags != null && kitchenGoodsNew.str_goods_tags.trim().length() > 0 && !kitchenGoodsNew.str_goods_tags.equals(str_remarks+"：")) {

				esc.addText("\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

				String tags = kitchenGoodsNew.str_goods_tags.replace(str_remarks+"：", "【" + str_remarks + "】") + "\n";
				esc.addText(tags);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			}

		}
		esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
	}

	/**
	 * Same layout as appendGoodsWiFi for dine-in tickets, but each child also prints its
	 * specification, and fastfood or takeout children of other pos use the right-aligned helper.
	 */
	public void appendDineGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
		boolean kitchen_space = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getBoolean("kitchen_space", true);
		boolean kitchen_relate = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getBoolean("kitchen_relate", true);

		String str = PrintUtils.getDividerStr(KitchenManagementActivityNEW.this);
		String divider = PrintUtils.getDividerStr2(KitchenManagementActivityNEW.this);

		front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
		esc.addText(divider);
		if (kitchen_space) {
			sb.append("\n");
		}
		String str_print_info = "";
		for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
//处理分割线
			if (!kitchenGoodsNew.equals(kitchenBeanNew.list.get(0))) {
				if (kitchen_space) {
					esc.addText("\n");
					esc.addText(str);
					esc.addText("\n");
				} else {
					esc.addText(str);
				}
			}

			esc.addText("\n");
			getAttrStr(kitchenGoodsNew.itemattr);
			String type_name_str = "";
			String goods_type_name = kitchenGoodsNew.goods_type_name;
			if (goods_type_name != null && goods_type_name.trim().length() != 0) {
				type_name_str = "(" + goods_type_name + ")";
			}

			if (kitchenGoodsNew.is_set_meal == 1) {
				int i = kitchenGoodsNew.goods_qty;
				try {
					if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
						str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ",true);
					}else{
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
						str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				esc.addText(str_print_info);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				sb.setLength(0);
				if (kitchen_space) {
					sb.append("\n");
					sb.append("\n");
				} else {
					sb.append("\n");
				}

				esc.addText(sb.toString());
				if (kitchenGoodsNew.son_list != null) {
					for (InnerKitchenGoodsNew innerKitchenGoodsNew : kitchenGoodsNew.son_list) {
						int i1 = innerKitchenGoodsNew.goods_qty;
						try {
							if (innerKitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
								esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
								if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {
									str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty + " ",true);
								} else {
									str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty + " ",true);
								}
							}
							else{
								if(!kitchen_relate){
									esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
									if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {
										str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty + " ",true);
									} else {
										str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, "  *  " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty + "  ");
									}
								}else{
									continue;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						esc.addText(str_print_info);
						// The child's specification goes on its own line under it.
						if (innerKitchenGoodsNew.str_specification != null && innerKitchenGoodsNew.str_specification.length() > 0) {
							str_print_info = "\n" + innerKitchenGoodsNew.str_specification;
							esc.addText(str_print_info);
						}
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
						sb.setLength(0);
						if (innerKitchenGoodsNew.equals(kitchenGoodsNew.son_list.get(kitchenGoodsNew.son_list.size() - 1))) {
							sb.append("\n");
						} else {
							sb.append("\n");
						}
						if (kitchen_space) {
							sb.append("\n");
						}
						esc.addText(sb.toString());
					}
				}
			} else {
				int i = kitchenGoodsNew.goods_qty;
				try {
					if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
						str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ",true);
					}
					else{
						if(!kitchen_relate){
							esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
							str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ");
						}else{
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				esc.addText(str_print_info);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				sb.setLength(0);
				sb.append("\n");

				esc.addText(sb.toString());
			}
			if(kitchenGoodsNew.weightprc > 0 && kitchenGoodsNew.weightqty > 0) {

				esc.addText("\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

				String strScaleQty = str_scale + CommonUtils.doubleToString(kitchenGoodsNew.weightqty) + "\n";
				esc.addText(strScaleQty);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			}

			if (kitchenGoodsNew.str_goods_tags != null && kitchenGoodsNew.str_goods_tags.trim().length() > 0 && !kitchenGoodsNew.str_goods_tags.equals(str_remarks+"：")) {

				esc.addText("\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

				String tags = kitchenGoodsNew.str_goods_tags.replace(str_remarks+"：", "【" + str_remarks + "】") + "\n";
				esc.addText(tags);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			}

		}
		esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
	}

	/**
	 * Finds the widest quantity-and-unit text and line price across goods and children, measured
	 * in GB2312 bytes so double-byte characters count twice. Example: "2 份" is 4 bytes.
	 */
	private void setNeedLength(KitchenBeanNew kitchenBeanNew) {
		maxRight = 0;
		maxMiddle = 0;
		for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
			String str = kitchenGoodsNew.goods_qty + " " + kitchenGoodsNew.sale_unit_name;
			int middle_length = str.getBytes(Charset.forName("GB2312")).length;
			if (maxMiddle < middle_length) {
				maxMiddle = middle_length;
			}
			double current = CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, kitchenGoodsNew.base_price, kitchenGoodsNew.rent_price, kitchenGoodsNew.cuxiao_price));
			String currentStr = CommonUtils.doubleToString(current * kitchenGoodsNew.goods_qty);
			int right_length = currentStr.getBytes(Charset.forName("GB2312")).length;
			if (maxRight < right_length) {
				maxRight = right_length;
			}
			if (kitchenGoodsNew.son_list != null) {
				for (InnerKitchenGoodsNew innerKitchenGoodsNew : kitchenGoodsNew.son_list) {
					String str1 = CommonUtils.getWeightFormat1(innerKitchenGoodsNew.goods_qty) + " " + innerKitchenGoodsNew.sale_unit_name;

					int middle_length1 = str1.getBytes(Charset.forName("GB2312")).length;
					if (maxMiddle < middle_length1) {
						maxMiddle = middle_length1;
					}
					// Children are priced with shop price and multiplied by both their own and the
					// parent quantity.
					double current1 = CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, innerKitchenGoodsNew.shop_price, innerKitchenGoodsNew.rent_price, 0.0));
					String currentStr1 = CommonUtils.doubleToString(current1 * innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty);
					int right_length1 = currentStr1.getBytes(Charset.forName("GB2312")).length;
					if (maxRight < right_length1) {
						maxRight = right_length1;
					}
				}
			}
		}
	}
	/**
	 * Builds the priced goods list used on the additional dine-in copy: one three-column line per
	 * goods and child, prefixed by □, aligned with maxMiddle and maxRight.
	 */
	private void getGoodsStr(StringBuffer sb,KitchenBeanNew kitchenBeanNew,EscCommand esc)
	{
		sb.setLength(0);

		PrintUtils.getDividerStr(KitchenManagementActivityNEW.this);
		String divider = PrintUtils.getDividerStr2(KitchenManagementActivityNEW.this);
		esc.addText(divider);
		for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
			double current = CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, kitchenGoodsNew.base_price, kitchenGoodsNew.rent_price, kitchenGoodsNew.cuxiao_price);
			String priceStr = CommonUtils.doubleToString(CommonUtils.getFormatNumber(current * kitchenGoodsNew.goods_qty));

			sb.append(PrintUtils.printThreeData2(KitchenManagementActivityNEW.this, "□ " + kitchenGoodsNew.goods_name, kitchenGoodsNew.goods_qty + " " + kitchenGoodsNew.sale_unit_name, priceStr, maxMiddle, maxRight, false) + "\n");
			if(kitchenGoodsNew.str_specification != null && kitchenGoodsNew.str_specification.trim().length() > 0) {
				sb.append(kitchenGoodsNew.str_specification.trim() + "\n");
			}
			if(kitchenGoodsNew.weightqty > 0 && kitchenGoodsNew.weightprc > 0){
				// Weighed goods get "quantity x price currency = total" on a separate line.
				String scaleStr = kitchenGoodsNew.weightqty + " x " + kitchenGoodsNew.weightprc + str_rmb_flag.trim() + " = " + (CommonUtils.doubleToString(kitchenGoodsNew.weightqty * kitchenGoodsNew.weightprc));
				sb.append(scaleStr+"\n");
			}
			if (kitchenGoodsNew.son_list != null) {
				for (InnerKitchenGoodsNew innerKitchenGoodsNew : kitchenGoodsNew.son_list) {
					String priceStr1 = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, innerKitchenGoodsNew.shop_price, innerKitchenGoodsNew.rent_price, 0.0) * innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty));

					sb.append(PrintUtils.printThreeData2(KitchenManagementActivityNEW.this, "□ * " + innerKitchenGoodsNew.goods_name, CommonUtils.getWeightFormat1(innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty) + " " + kitchenGoodsNew.sale_unit_name, priceStr1, maxMiddle, maxRight, false) + "\n");

					if(innerKitchenGoodsNew.str_specification != null && innerKitchenGoodsNew.str_specification.trim().length() > 0) {
						sb.append(innerKitchenGoodsNew.str_specification.trim() + "\n");
					}
				}
			}

			if(kitchenGoodsNew.str_goods_tags != null && kitchenGoodsNew.str_goods_tags.trim().length() > 0) {
				sb.append(kitchenGoodsNew.str_goods_tags.replace(str_remarks+"：", "【" + str_remarks + "】"));
				sb.append("\n");
			}
		}
		sb.append("\n");
		// The buffer ends with the last line's newline plus the extra newline above; cutting at
		// the last newline drops only the extra one, and the check restores a final newline if
		// none is left.
		String orderInfo = sb.substring(0, sb.lastIndexOf("\n"));
		if(!orderInfo.endsWith("\n")){
			orderInfo += "\n";
		}
		esc.addText(orderInfo);
	}

    //设置打印机无单需要打印的订单
    public void setPrintFailOrder(KitchenBeanNew kitchenBeanNew) {
        // An order already printed is never marked red, so a failure on a reprint clears the mark
        // instead.
        if (kitchenBeanNew != null) {
            if (kitchenBeanNew.is_printed != null && kitchenBeanNew.is_printed.equals("1")) {//已打印过 不置为红色标记
                kitchenBeanNew = null;
            }
        }
        if( kitchenBeanNew == null )
            printFailOrder = null;
        else {
            printFailOrder = kitchenBeanNew.storeorder_id;
            // Only the rows showing this order are redrawn in each list.
            int idx = kitchenBeans_uncomplete.indexOf(kitchenBeanNew);
            if (idx != -1)
                adapter_uncomplete_new.notifyItemChanged(idx);
            idx = kitchenBeans_complete.indexOf(kitchenBeanNew);
            if (idx != -1)
                adapter_complete_new.notifyItemChanged(idx);
        }
    }

    //获取本地打印记录
    private ArrayList<String> getLocalPrintMsg(){
        // Reads the printed order ids stored as JSON under "record_kitchen_order_id"; missing or
        // malformed data gives an empty list.
        ArrayList<String> recordOrderIds = null;
        try {
            recordOrderIds = gson.fromJson(sessionManager.getValue("record_kitchen_order_id"), ArrayList.class);
        }catch (Exception e){

        }
        if(recordOrderIds == null){
            recordOrderIds = new ArrayList<>();
        }
        return recordOrderIds;
    }

    /**
     * Called once the printer is ready: a pending Wi-Fi test or printer test prints its text,
     * otherwise the given order is printed on cachedThreadPool, split into one ticket per goods
     * item when split printing is on.
     */
    @Override
    public void toPrint(final boolean isLocalPrinter, final KitchenBeanNew printOrderBean) {
        //是否打印空格
        needBlank = LocalPreference.getInstance(this).getBoolean("kitchen_space",true);
        //lowCost  是否打印标签
        lowCost = LocalPreference.getInstance(this).getBoolean("kitchen_lowcost",true);

        if (isTcpTest) {//wifi打印测试
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    printTestNow(isLocalPrinter);
                }
            };
            cachedThreadPool.execute(runnable);
        } else if (isPrintTest) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(testStr!=null&&testStr.length()>0) {
                        printPrinterTestNow(isLocalPrinter);
                    }
                }
            };
            cachedThreadPool.execute(runnable);
        } else {
            if (printOrderBean != null) {//打印订单

                if (printOrderBean.diningType == null){
                    printOrderBean.diningType = "fastfood";
                }

                playRing(true, printOrderBean);

                // An ordinary non-table order without a wait number, or with "0", fetches the
                // number first and stops; the order is queued for a later pass.
                if(!printOrderBean.fastfood_table && printOrderBean.kitchen_id == null){//快餐店铺单子，没有给waitNum的打印时，需要请求获取waitNum
                    if(printOrderBean.wait_num==null || printOrderBean.wait_num.trim().equals("0")){
                        getWaitnumByStoreorderid(printOrderBean,isLocalPrinter);
                        return;
                    }
                }
                // Missing printer, Wi-Fi error and status error all stop here without reporting
                // anything.
                int result = PrinterNowInfo.getInstance(this).statusCode;
                if(result == PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue()){
                    return;
                }else if(result == PrinterNowInfo.PRINTER_CODE.ERROR_WIFI.getValue()){
                    return;
                }else if(result == PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue()){
                    return;
                }else {
                    boolean split_print = LocalPreference.getInstance(this).getBoolean("kitchen_split_print", false);
                    // With split printing on, an order already printed is not printed again;
                    // is_printed must be non-null here.
                    if (split_print && printOrderBean.is_printed.equals("1")){//分批打印
                        //已打印的单子不再打印
                        return;
                    }
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Column widths are computed before building, as getGoodsStr reads
                            // them.
                            setNeedLength(printOrderBean);
                            // Splitting applies only to orders with more than one goods item.
                            if (printOrderBean != null && printOrderBean.list != null && printOrderBean.list.size() > 1) {
                                //分单打印
                                if (split_print) { //分批打印
                                    String jsonStr = gson.toJson(printOrderBean);
                                    for (KitchenGoodsNew goodsBean : printOrderBean.list) {
                                        // Each piece is a deep copy made through JSON, keeping a
                                        // link back to the original order for
                                        // recordPrintMsgToLocal.
                                        KitchenBeanNew kitchenBeanNew = gson.fromJson(jsonStr, KitchenBeanNew.class);
                                        kitchenBeanNew.printOrderBean = printOrderBean;
                                        // Example: three goods give pieces "1/3", "2/3" and "3/3";
                                        // the original is marked printed only after piece 3.
                                        kitchenBeanNew.cur = printOrderBean.list.indexOf(goodsBean) + 1;
                                        kitchenBeanNew.max = printOrderBean.list.size();
                                        kitchenBeanNew.indexStr = kitchenBeanNew.cur + "/" + kitchenBeanNew.max;
                                        kitchenBeanNew.list = new ArrayList<>();
                                        kitchenBeanNew.list.add(goodsBean);

                                        if (printOrderBean.diningType.equals("fastfood")){
                                            newPrintMsg = kitchenBeanNew.parent_order_sn + "/" + goodsBean.goods_id + "/" + printOrderBean.list.indexOf(goodsBean);
                                        }else {
                                            newPrintMsg = kitchenBeanNew.transfer_kitchen_order + "/" + goodsBean.goods_id + "/" + printOrderBean.list.indexOf(goodsBean);
                                        }
                                        // Pieces are printed one after another on the same worker
                                        // thread, each with its own duplicate-print key.
                                        printNow(kitchenBeanNew, isLocalPrinter);
                                    }
                                    return;
                                }
                            }
                            if (printOrderBean.diningType.equals("fastfood")){
                                newPrintMsg = printOrderBean.parent_order_sn;
                            }else {
                                newPrintMsg = printOrderBean.transfer_kitchen_order;
                            }
                            printNow(printOrderBean, isLocalPrinter);
                        }
                    };
                    cachedThreadPool.execute(runnable);
                }

            }
        }
    }
    /**
     * Routes printer status texts: error, overheated and Wi-Fi failure texts become failure
     * messages; connected texts close the dialog, turn the switch back on and play the success
     * voice. memo must be non-null.
     */
    @Override
    public void callBackPrintStatus(CommonFileds.OPERFLAG flag, Object memo) {
        if(memo.equals(getString(com.jalridor.pos.R.string.printer_error))){
            sendFlagPrintFailed(memo.toString());
            manageActivity.setPrintMemo(flag,memo);
        } else if(memo.equals(getString(com.jalridor.pos.R.string.printer_hot))){
            sendFlagPrintFailed(memo.toString());
            manageActivity.setPrintMemo(flag,memo);
        } else if (memo.equals(getString(com.jalridor.pos.R.string.connect))){
            promptDialog_printer.dismiss();
            needCountDownTimerStart = true;
            CommonFileds.isPrintStatusDialogShow = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The switch is changed on the UI thread because this callback may arrive from
                    // another thread.
                    switch_auto_print.setChecked(true);

                }
            });
            manageActivity.setPrintMemo(flag,memo);
            MyApplication.getInstance().playPrintConnectSuccess(MyApplication.getInstance().currentKitchenPos.pos_name);
        } else if(memo.equals(getString(com.jalridor.pos.R.string.wifi_printer_connect_fail))){
            sendFlagPrintFailed(memo.toString());
            manageActivity.setPrintMemo(flag,memo);
        } else if(memo.equals(getString(com.jalridor.pos.R.string.wifi_printer_connected))){
            promptDialog_printer.dismiss();
            needCountDownTimerStart = true;
            CommonFileds.isPrintWifiStatusDialogShow = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch_auto_print.setChecked(true);

                }
            });
            manageActivity.setPrintMemo(flag,memo);
            MyApplication.getInstance().playPrintConnectSuccess(MyApplication.getInstance().currentKitchenPos.pos_name);
        }
    }

    /**
     * 记录已打印信息
     */
    private int recordPrintMsgToLocal(KitchenBeanNew kitchenBean, ArrayList<String> lastPrintOrderBeans){
        //本地保存打印记录（打印完成后）
        sessionManager.putSessionInfo("record_kitchen_order_id",gson.toJson(lastPrintOrderBeans));
        // Returns the number of rows updated, which is zero until the whole order counts as
        // printed.
        int httpResult = 0;
        KitchenBeanNew kitchenBeanNew;
        boolean isAllPrinted = false;
        // For a split piece the original order is updated, and only once the last piece is
        // reached.
        if(kitchenBean.printOrderBean!=null){
            if(kitchenBean.cur >= kitchenBean.max){//分单打印时最后一单才置为已打印
                isAllPrinted = true;
            }
            kitchenBeanNew = kitchenBean.printOrderBean;
        }else{
            kitchenBeanNew  = kitchenBean;
            isAllPrinted = true;
        }
        // The original order is added once per printed piece.
        alPrintedAll.add(kitchenBeanNew);

        // print_count grows for every piece, not only for the whole order.
        kitchenBeanNew.print_count++;
        ArrayList<KitchenBeanNew> alAllKitchen = kitchenBeans;
        for (KitchenBeanNew kitchen : alAllKitchen) {
            if (kitchen.storeorder_id.equals(kitchenBeanNew.storeorder_id))
                kitchenBeanNew.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");

        }
        if (isAllPrinted) {
            kitchenBeanNew.is_printed = "1";
            kitchenBeanNew.isPrintNow = false;
            httpResult = updateKitchenBean(kitchenBeanNew);
            isLoadMore = false;
            // Moving askTime forward makes any server reply still in flight count as outdated.
            askTime = System.currentTimeMillis();
            // The list is rebuilt and the order leaves the print queue only after the database
            // update succeeded.
            if (httpResult > 0) {//本地更新成功后刷新列表
                refreshKitchenListNew();
                if (needsPrintOrders.contains(kitchenBeanNew)) {
                    needsPrintOrders.remove(kitchenBeanNew);
                }

            }
        }
        return httpResult;
    }
    /**
     * 保存厨房打印记录
     */
    private void setKitchenPrintRecord(Object o) {
        // Records a printed ordinary order locally and, for non-TCP orders while online, reports
        // it to the server with the store, pos, storeorder id and transfer kitchen order.
        ArrayList<String> lastPrintOrderBeans = getLocalPrintMsg();
        if(o != null && o instanceof KitchenBeanNew){
            final KitchenBeanNew kitchenBean = (KitchenBeanNew) o;

            String storeorder_id = kitchenBean.storeorder_id;//当前餐饮订单号
            String transfer_kitchen_order = kitchenBean.transfer_kitchen_order;

            if(!lastPrintOrderBeans.contains(storeorder_id)){
                lastPrintOrderBeans.add(storeorder_id);
            }

            ArrayList<String> unrecordPrintMsg = getLocalPrintMsg();
            unrecordPrintMsg.removeAll(lastPrintOrderBeans);

            recordPrintMsgToLocal(kitchenBean,unrecordPrintMsg);
            // TCP orders are recorded locally only; printer_con_type must be non-null here.
            if(kitchenBean.printer_con_type.equals("tcp")) {
                return;
            }
            if (!CommonUtils.isNetworkConnected(ctx)) {//断网之后 不上传
                return;
            }
            ClosePosRequestF closePosRequestF = new ClosePosRequestF();
            closePosRequestF.stores_id = ""+CommonFileds.currentStore.stores_id;
            closePosRequestF.pos_id = ""+MyApplication.getInstance().currentKitchenPos.pos_id;
            closePosRequestF.storeorder_id = storeorder_id;
            closePosRequestF.transfer_kitchen_order = transfer_kitchen_order;
            closePosRequestF.userid = userId;

            gson.toJson(closePosRequestF);
            mAPIService.setKitchenPrintRecord(sessionId,closePosRequestF).enqueue( new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                    if (response.body() != null) {
                        BaseResponse res = response.body();
                        if (res.status == -5) {//session过期
                            MyToast.showToastInCenter(ctx, res.msg);
                            CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                        } else if (res.status == 1) {
                            getLocalPrintMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                }
            });
        }
    }
    /**
     * 保存厨房打印记录 扫码点餐
     */
    private void setQrKitchenPrintRecord(Object o) {
        // QR variant keyed by kitchen_id: TCP orders notify their client and stop, others are
        // reported to the server with the table flag and added to al_printed_kitchen.
        ArrayList<String> lastPrintOrderBeans = getLocalPrintMsg();
        if(o != null && o instanceof KitchenBeanNew){
            final KitchenBeanNew kitchenBean = (KitchenBeanNew) o;

            String kitchen_id = kitchenBean.kitchen_id;//当前厨房单号

            if(!lastPrintOrderBeans.contains(kitchen_id)){
                lastPrintOrderBeans.add(kitchen_id);
            }

            ArrayList<String> unrecordPrintMsg = getLocalPrintMsg();
            unrecordPrintMsg.removeAll(lastPrintOrderBeans);

            recordPrintMsgToLocal(kitchenBean,unrecordPrintMsg);
            if(kitchenBean.printer_con_type.equals("tcp")) {
                if (manageActivity != null&&kitchenBean.printer_con_type.equals("tcp")) {
                    manageActivity.sendMsgToClient(kitchenBean.serverIp+"///"+kitchenBean.wait_num+"///12"+"///"+kitchenBean.diningType,kitchenBean.uniqueId);
                }
                return;
            }
            if (!CommonUtils.isNetworkConnected(this)) {//断网之后 不上传
                return;
            }

            SetTablesPrintjobsPrintRequest request = new SetTablesPrintjobsPrintRequest();
            request.stores_id = ""+CommonFileds.currentStore.stores_id;
            request.print_pos_id = ""+MyApplication.getInstance().currentKitchenPos.pos_id;
            request.kitchen_id = kitchenBean.kitchen_id;
            request.table_flag = kitchenBean.table_flag;
            PrintedKitchen printedKitchen = new PrintedKitchen(request.print_pos_id,kitchenBean.kitchen_id,userId);
            al_printed_kitchen.add(printedKitchen);
            request.userid = userId;

            gson.toJson(request);
            mAPIService.tangshiSetTablesPrintjobsPrint(sessionId,request).enqueue( new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                    if (response.body() != null) {
                        BaseResponse res = response.body();
                        if (res.status == -5) {//session过期
                            MyToast.showToastInCenter(KitchenManagementActivityNEW.this, res.msg);
                            CommonUtils.reLogin(KitchenManagementActivityNEW.this);
                        } else if (res.status == 1) {
                            getLocalPrintMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                }
            });
        }
    }
    /**
     * 添加测试内容（打印按钮）
     */
    public void addTcpTest(String testStr){
        // Stores the test text and sets isTcpTest so the next toPrint call prints it through
        // printTestNow.
        this.testStr = testStr;
        if (CommonFileds.isPrintErr){
            String memo = getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS,memo);
            CommonFileds.isPrintErr = true;
        }
        isTcpTest = true;
        myNewPrinter.connectUSBPrinter(false,null);
    }

    /****
     * 查询已打印且isPrintedToApi为指定值的厨房单
     */
    private ArrayList<PrintedKitchen>  searchKitchenBeans_isPrintedToApi(String order_printer_id,int mode) {
        // Lists printed orders of the given printer whose isPrintedToApi equals mode, each turned
        // into a PrintedKitchen with its print pos id, kitchen id and the user id.
        ArrayList<PrintedKitchen> alPos_kitchen = new ArrayList<>();
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            queryBuilder.where().eq("order_printer_id",order_printer_id).and()
                    .eq("isPrintedToApi",mode).and()
                    .eq("is_printed","1");

            ArrayList<KitchenBeanNew> needsPrintOrders = (ArrayList<KitchenBeanNew>) queryBuilder.query();
            alPrintedKitchenBeans = needsPrintOrders;
            for (KitchenBeanNew kitchenBean : needsPrintOrders) {
                PrintedKitchen printedKitchen = new PrintedKitchen(""+kitchenBean.print_pos_id,kitchenBean.kitchen_id,userId);
                alPos_kitchen.add(printedKitchen);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return alPos_kitchen;
    }

   /**
    * Updates the stored row by the bean's id field, so the bean must have been created in the
    * database first; returns rows changed, or 0 on SQLException.
    */
   public int updateKitchenBean(KitchenBeanNew kitchenBeanNew) {

        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        int res = 0;
        try {
            res = dataDao.update(kitchenBeanNew);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Same as updateKitchenBean for a goods row.
     */
    public int updateKitchenGoodsBean(KitchenGoodsNew goodsBean) {

        Dao<KitchenGoodsNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        int res = 0;
        try {
            res = dataDao.update(goodsBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }
    /***
     *  按parent_order_sn查找厨房单
     */
    private KitchenBeanNew searchKitchenBean_parent_order_sn(String parent_order_sn){

        // Returns the first stored order with this parent_order_sn, whatever its printer, or null
        // when none is found or the query fails.
        KitchenBeanNew kitchenBean = null;
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            queryBuilder.where().eq("parent_order_sn",parent_order_sn);
            kitchenBean = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return kitchenBean;
    }
    /**
     * Mode 1 matches only waiting orders (is_complete "0"); any other mode matches the order on
     * this printer whatever its status.
     */
    private boolean searchPrintedKitchenBean_parent_order_sn(String parent_order_sn,String order_printer_id,int mode){
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            if(mode==1)
                queryBuilder.where().eq("parent_order_sn",parent_order_sn)
                    .and().eq("order_printer_id",order_printer_id)
                    .and().eq("is_complete","0");
            else
                queryBuilder.where().eq("parent_order_sn",parent_order_sn)
                        .and().eq("order_printer_id",order_printer_id);
            ArrayList<KitchenBeanNew> localData = (ArrayList<KitchenBeanNew>) queryBuilder.query();
            return localData.size()>0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     * 获取需要打印的单（饭店、快餐）
     */
    private KitchenBeanNew searchKitchenBean_storeorder_id(String storeorder_id,String order_printer_id){

        // Returns the first stored order with this storeorder id on the given printer, or null.
        KitchenBeanNew kitchenBean = null;
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            queryBuilder.where().eq("storeorder_id",storeorder_id).and().eq("order_printer_id",order_printer_id);
            kitchenBean = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return kitchenBean;
    }
    /***
     * 获取需要打印的单（饭店、快餐）   扫码点餐
     */
    private KitchenBeanNew searchQrKitchenBean_kitchenId(String kitchen_id,String order_printer_id){

        // Returns the first stored QR order with this kitchen id on the given printer, or null.
        KitchenBeanNew kitchenBean = null;
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (dataDao == null) {
            try {
                dataDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e1) {

            }
        }
        try {
            QueryBuilder<KitchenBeanNew, ?> queryBuilder = dataDao.queryBuilder();
            queryBuilder.where().eq("kitchen_id",kitchen_id).and().eq("order_printer_id",order_printer_id);
            kitchenBean = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return kitchenBean;
    }

    /**
     * Deletes the first order found with this parent_order_sn and returns the rows deleted, 0 on
     * SQLException.
     */
    public int delKitchen_parent_order_sn(String parent_order_sn) {

        KitchenBeanNew kitchenBean = searchKitchenBean_parent_order_sn(parent_order_sn);
        Dao<KitchenBeanNew, ?> dataDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        int res = 0;
        try {
            res = dataDao.delete(kitchenBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    //----------------------------------------------------------------数据库操作
    /**
     * 根据kitchengoods订单id，删除kitchengoods列表
     *
     * @param storeorder_id
     * @return
     */
    private int delKitchenGoods_storeorder_id(String storeorder_id) {
        // Uses the order_printer_id field that getLocalKitchBean sets, so that method must have
        // run first.
        ArrayList<KitchenGoodsNew> kitchenGoodsList = getLocalKitchenGoods(storeorder_id, order_printer_id);
        int count = 0;
        Dao kitchengoodsDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            count = kitchengoodsDao.delete(kitchenGoodsList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * 根据qr kitchengoods订单id，删除kitchengoods列表
     *
     * @param kitchen_id
     * @return
     */
    private int delQrKitchenGoods_printjob_id(String kitchen_id) {
        // Same as delKitchenGoods_storeorder_id but for QR goods keyed by kitchen_id.
        ArrayList<KitchenGoodsNew> kitchenGoodsList = getQrLocalKitchenGoods(kitchen_id, order_printer_id);
        int count = 0;
        Dao kitchengoodsDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            count = kitchengoodsDao.delete(kitchenGoodsList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 从本地数据库中获得KitchenBean列表
     */
    private ArrayList<KitchenBeanNew> getLocalUnPrintKitchenBean(int store_id, String order_printer_id, String printer_con_type) {
        // Loads the unprinted orders of a store and printer and attaches their goods: by
        // storeorder_id when kitchen_id is null, by kitchen_id for QR orders. Returns an empty
        // list when the query fails.
        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        ArrayList<KitchenBeanNew> ls_kb = null;
        try {
            QueryBuilder kitchenInnerbuilder = kitchenDao.queryBuilder();
            //第一步：查找kitchen的内容
            kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("is_printed", 0);


            ls_kb = (ArrayList<KitchenBeanNew>) kitchenInnerbuilder.query();
            for (KitchenBeanNew kbn : ls_kb) {

                if (kbn.kitchen_id == null) {//普通点餐产生的打印

                    ArrayList<KitchenGoodsNew> lsobjs = getLocalKitchenGoods(kbn.storeorder_id, order_printer_id);
                    kbn.list = lsobjs;
                } else {//极简打印
                    ArrayList<KitchenGoodsNew> lsobjs = getQrLocalKitchenGoods(kbn.kitchen_id, order_printer_id);
                    kbn.list = lsobjs;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ls_kb == null) {
            return new ArrayList<>();
        } else {
            return ls_kb;
        }
    }

    /**
     * Loads the orders of a store for the current kitchen pos, narrowed by wait number and/or a
     * substring of parent_order_sn when those are non-blank, and attaches their goods.
     */
    private ArrayList<KitchenBeanNew> getLocalKitchBean(int store_id, String wait_num, String order_sn) {

        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        // Also sets the order_printer_id field read by the goods delete methods.
        order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;

        try {
            QueryBuilder kitchenInnerbuilder = kitchenDao.queryBuilder();
            //第一步：查找kitchen的内容
            if (wait_num != null && wait_num.trim().length() > 0 && order_sn != null && order_sn.trim().length() > 0) {
                kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num).and().like("parent_order_sn", "%" + order_sn + "%");
            } else if (wait_num != null && wait_num.trim().length() > 0) {
                kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num);
            } else if (order_sn != null && order_sn.trim().length() > 0) {
                kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("parent_order_sn", "%" + order_sn + "%");
            } else {
                kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id);
            }

            // If the query throws, the method returns whatever the field held from the previous
            // call.
            localKitchenBeans = (ArrayList<KitchenBeanNew>) kitchenInnerbuilder.query();

            //取出所有的数据
            for (KitchenBeanNew kbn : localKitchenBeans) {

                if (kbn.kitchen_id == null) {//普通点餐产生的打印

                    ArrayList<KitchenGoodsNew> lsobjs = getLocalKitchenGoods(kbn.storeorder_id, "" + order_printer_id);
                    kbn.list = lsobjs;
                } else {//极简打印
                    // QR orders are always shown as dine-in.
                    kbn.diningType = "eatin";
                    ArrayList<KitchenGoodsNew> lsobjs = getQrLocalKitchenGoods(kbn.kitchen_id, "" + order_printer_id);
                    kbn.list = lsobjs;
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localKitchenBeans;
    }

    /**
     * 根据storeorderId获取本地的kitchgenGoods列表
     */
    private ArrayList<KitchenGoodsNew> getLocalKitchenGoods(String storeorderId, String order_printer_id) {
        // Loads the goods of an order for a printer and rebuilds the set-meal children and
        // attributes from their JSON columns; returns null when the query fails.
        ArrayList<KitchenGoodsNew> ls_kitchengoods = null;

        Dao kitchenGoodsDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (kitchenGoodsDao == null) {

            try {
                kitchenGoodsDao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            QueryBuilder kitchenGoodsinnerbuilder = kitchenGoodsDao.queryBuilder();
            kitchenGoodsinnerbuilder.where().eq("storeorder_id", storeorderId).and().eq("order_printer_id", order_printer_id);

            ls_kitchengoods = (ArrayList<KitchenGoodsNew>) kitchenGoodsinnerbuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (ls_kitchengoods != null) {
            for (KitchenGoodsNew kgn : ls_kitchengoods) {

                if (kgn.jsonInnerGoodsList != null && kgn.jsonInnerGoodsList.length() > 0) {
                    kgn.son_list = gson.fromJson(kgn.jsonInnerGoodsList, new TypeToken<List<InnerKitchenGoodsNew>>() {
                    }.getType());
                }

                if (kgn.jsonAttrList != null && kgn.jsonAttrList.length() > 0) {
                    kgn.itemattr = gson.fromJson(kgn.jsonAttrList, new TypeToken<List<GoodsAttrNew>>() {
                    }.getType());
                }
            }
        }

        return ls_kitchengoods;
    }

    /**
     * 根据kitchenId获取本地的kitchgenGoods列表
     */
    private ArrayList<KitchenGoodsNew> getQrLocalKitchenGoods(String kitchen_id, String order_printer_id) {
        // Same as getLocalKitchenGoods, keyed by kitchen_id for QR orders.
        ArrayList<KitchenGoodsNew> ls_kitchengoods = null;

        Dao kitchenGoodsDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (kitchenGoodsDao == null) {

            try {
                kitchenGoodsDao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            QueryBuilder kitchenGoodsinnerbuilder = kitchenGoodsDao.queryBuilder();
            kitchenGoodsinnerbuilder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id", order_printer_id);

            ls_kitchengoods = (ArrayList<KitchenGoodsNew>) kitchenGoodsinnerbuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (ls_kitchengoods != null) {
            for (KitchenGoodsNew kgn : ls_kitchengoods) {

                if (kgn.jsonInnerGoodsList != null && kgn.jsonInnerGoodsList.length() > 0) {
                    kgn.son_list = gson.fromJson(kgn.jsonInnerGoodsList, new TypeToken<List<InnerKitchenGoodsNew>>() {
                    }.getType());
                }

                if (kgn.jsonAttrList != null && kgn.jsonAttrList.length() > 0) {
                    kgn.itemattr = gson.fromJson(kgn.jsonAttrList, new TypeToken<List<GoodsAttrNew>>() {
                    }.getType());
                }
            }
        }

        return ls_kitchengoods;
    }

    /**
     * 将KitchenBean 实体类保存到本地数据库中
     *
     * @param kitchenBeanNew
     * @return 最后一个商品是否已经在本机中
     */
    private synchronized boolean addKitchenBeanToDB(KitchenBeanNew kitchenBeanNew, String printer_con_type, String diningType, String uniqueId, String finalWait_num) {
        // Synchronized so concurrent TCP orders are stored one at a time. Returns whether the last
        // goods item checked was already stored, and true when every goods item was.
        boolean lastGoodsAlreadyIn = false;
        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {

            kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            // QR orders are not handled here.
            if (kitchenBeanNew.kitchen_id != null) {
                return false;
            }

            int alreadyInCount = 0;
            // On a printing pos, goods whose cart_id is already stored are marked existed; if all
            // are, the sender is told and nothing is stored.
            if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) {
                for (KitchenGoodsNew kgn : kitchenBeanNew.list) {
                    // lastGoodsAlreadyIn is overwritten on each item, so the return value reflects only the last
                    // goods item, not the whole order.
                    lastGoodsAlreadyIn = cartIdAlreadyIn(kgn);
                    if (lastGoodsAlreadyIn) {
                        alreadyInCount++;
                        kgn.existed = true;
                    }
                }
                if (alreadyInCount == kitchenBeanNew.list.size()) {//全部已经在

                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                    return true;
                }
            }


            int addKitchenBeanRes = 0;

            // A new order is created, then stamped with create_date and updated; the list insert
            // runs on the UI thread because this may run off it.
            KitchenBeanNew hasKitchenBeanNew = searchKitchenBean_storeorder_id(kitchenBeanNew.storeorder_id, "" + kitchenBeanNew.order_printer_id);
            if (hasKitchenBeanNew == null) {//能进来说明不存在
                if (printer_con_type.equals("tcp")) {
                    kitchenBeanNew.tcpGetNum++;
                }

                addKitchenBeanRes = kitchenDao.create(kitchenBeanNew);
                if (addKitchenBeanRes > 0) {//添加成功后，返回的是1

                    // create_date is set after create so the goods below copy the same timestamp.
                    kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    kitchenBeanNew.is_printed = "0";
                    addKitchenBeanRes = kitchenDao.update(kitchenBeanNew);
                    if (addKitchenBeanRes > 0) {
                        TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                        final KitchenBeanNew addedBean = kitchenBeanNew;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kitchenBeans.add(0, addedBean);

                                kitchenBeans_uncomplete.add(0, addedBean);
                            }
                        });
                    }
                }
            } else {//数据库中有这个数据

                TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
            }

            //-------------------------------------------------------------------------
            int existCartCount = 0, suss = 0, errorCount = 0;
            // Each goods item is stored, counted as existing, or counted as not for this pos.
            for (KitchenGoodsNew kgn : kitchenBeanNew.list) {

                //转化
                kgn.storeorder_id = kitchenBeanNew.storeorder_id;
                kgn.order_printer_id = kitchenBeanNew.order_printer_id;
                kgn.create_date = kitchenBeanNew.create_date;

                if (addKitchenGoodsToDB(kitchenBeanNew, kgn, diningType)) {
                    suss++;
                } else if (kgn.existed) {
                    existCartCount++;
                } else {
                    errorCount++;
                }
            }

            // Example: three goods, one existing and two not for this pos, sum to three, so the
            // order is deleted again and the sender is told it is already here.
            if (existCartCount > 0) {
                if (existCartCount + errorCount == kitchenBeanNew.list.size()) {
                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);

                    kitchenDao.delete(kitchenBeanNew);
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            } else {

                if (MyApplication.getInstance().currentKitchenPos != null) {
                    kitchenBeanNew.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
                }
                // kitchenIsInThis is set by addKitchenGoodsToDB when any goods item was stored.
                if (kitchenBeanNew.kitchenIsInThis) {
                    if (suss > 0) {

                        tcpInsertPrintjobsRecord(kitchenBeanNew);

                    }//有单据打印


                    // Split-off copies are stored as their own orders and leave the pending list
                    // once created.
                    Iterator<KitchenBeanNew> iterator = alI_KitchenBeanNew.iterator();
                    while (iterator.hasNext()) {
                        KitchenBeanNew kbn = iterator.next();
                        kbn.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                        addKitchenBeanRes = kitchenDao.create(kbn);
                        if (addKitchenBeanRes > 0) {
                            tcpInsertPrintjobsRecord(kbn);
                            iterator.remove();
                        }
                    }
                } else {

                    // Nothing was stored for this pos, so the order row is deleted and the sender
                    // told.
                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);

                    kitchenDao.delete(kitchenBeanNew);

                    TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            }


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshKitchenListNew();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // The store order record is added on the UI thread together with the list refresh.
            final StoreOrderBean storeOrderBean = new StoreOrderBean();
            storeOrderBean.storeorder_id = kitchenBeanNew.storeorder_id;
            storeOrderBean.storeorder_json = kitchenBeanNew.create_json;
            storeOrderBean.app_json = gson.toJson(kitchenBeanNew);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    al_storeorder_id.add(storeOrderBean.storeorder_id);
                    al_storeorders.add(storeOrderBean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastGoodsAlreadyIn;

    }

    /**
     * Variant that works on the calling thread: it also refuses orders already stored for this
     * printer, skips the split copies, and changes the lists directly, so it must run on the main
     * thread.
     */
    private boolean addKitchenBeanToDB_click(KitchenBeanNew kitchenBeanNew, String printer_con_type, String diningType, String uniqueId, String finalWait_num) {
        boolean alreadyin = false;
        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {

            kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            if (kitchenBeanNew.kitchen_id != null) {
                return alreadyin;
            }
            alreadyin = searchPrintedKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn, kitchenBeanNew.order_printer_id, 2);
            if (alreadyin) {
                return alreadyin;
            }

            if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) {
                for (KitchenGoodsNew kgn : kitchenBeanNew.list) {
                    alreadyin = cartIdAlreadyIn(kgn);
                    if (alreadyin) {
                        kgn.existed = true;
                    }
                }
            }


            int addKitchenBeanRes = 0;

            KitchenBeanNew hasKitchenBeanNew = searchKitchenBean_storeorder_id(kitchenBeanNew.storeorder_id, "" + kitchenBeanNew.order_printer_id);
            if (hasKitchenBeanNew == null) {//能进来说明不存在
                if (printer_con_type.equals("tcp")) {
                    kitchenBeanNew.tcpGetNum++;
                }

                addKitchenBeanRes = kitchenDao.create(kitchenBeanNew);
                if (addKitchenBeanRes > 0) {//添加成功后，返回的是1

                    kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    kitchenBeanNew.is_printed = "0";
                    addKitchenBeanRes = kitchenDao.update(kitchenBeanNew);
                    if (addKitchenBeanRes > 0) {
                        TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                        kitchenBeans.add(0, kitchenBeanNew);
                        kitchenBeans_uncomplete.add(0, kitchenBeanNew);
                    }
                }
            } else {//数据库中有这个数据

                TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
            }

            //-------------------------------------------------------------------------
            int existCartCount = 0, errorCount = 0;
            for (KitchenGoodsNew kgn : kitchenBeanNew.list) {

                //转化
                kgn.storeorder_id = kitchenBeanNew.storeorder_id;
                kgn.order_printer_id = kitchenBeanNew.order_printer_id;
                kgn.create_date = kitchenBeanNew.create_date;

                if (!addKitchenGoodsToDB(kitchenBeanNew, kgn, diningType)) {
                    if (kgn.existed) {
                        existCartCount++;
                    } else {
                        errorCount++;
                    }
                }
            }

            if (existCartCount > 0) {
                if (existCartCount + errorCount == kitchenBeanNew.list.size()) {
                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);

                    kitchenDao.delete(kitchenBeanNew);
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            } else {

                if (MyApplication.getInstance().currentKitchenPos != null) {
                    kitchenBeanNew.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
                }
                if (kitchenBeanNew.kitchenIsInThis) {
                    tcpInsertPrintjobsRecord(kitchenBeanNew);
                } else {

                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);

                    kitchenDao.delete(kitchenBeanNew);

                    TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            }


            refreshKitchenListNew();


            al_storeorder_id.add(kitchenBeanNew.storeorder_id);
            StoreOrderBean storeOrderBean = new StoreOrderBean();
            storeOrderBean.storeorder_id = kitchenBeanNew.storeorder_id;
            storeOrderBean.storeorder_json = kitchenBeanNew.create_json;
            storeOrderBean.app_json = gson.toJson(kitchenBeanNew);
            al_storeorders.add(storeOrderBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alreadyin;

    }
    //qr的点餐

    /**
     * 极简版新增QrKitchenBean
     *
     * @param kitchenBeanNew
     * @return
     */
    private boolean addQrKitchenBeanToDB(KitchenBeanNew kitchenBeanNew, String printer_con_type) {


        // Stores a QR order keyed by kitchen_id and always returns false. A new order gets the
        // last four characters of table_flag_sn, or "" when shorter; an existing one has its goods
        // deleted and its status reset to waiting.
        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {
                kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
                if (kitchenBeanNew.kitchen_id != null) {
                    KitchenBeanNew existKitchenBeanNew = searchQrKitchenBean_kitchenId(kitchenBeanNew.kitchen_id, "" + kitchenBeanNew.order_printer_id);
                    if (existKitchenBeanNew == null) {//不存在时
                        if (printer_con_type.equals("tcp")) {//网络
                            kitchenBeanNew.tcpGetNum++;
                        }

                        //截取table_flag_sn的后四位
                        try {
                            kitchenBeanNew.short_table_flag_sn = kitchenBeanNew.table_flag_sn.substring(kitchenBeanNew.table_flag_sn.length() - 4);
                        } catch (Exception e) {
                            kitchenBeanNew.short_table_flag_sn = "";
                        }
                        int res = kitchenDao.create(kitchenBeanNew);
                        if (res > 0) {
                            kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                            kitchenDao.update(kitchenBeanNew);
                        }
                        kitchenBeans.add(0, kitchenBeanNew);
                    } else {//存在时
                        //first删除数据中原数据
                        delQrKitchenGoods_printjob_id(existKitchenBeanNew.kitchen_id);

                        existKitchenBeanNew.is_complete = 0 + "";
                        if (printer_con_type.equals("tcp")) {//网络
                            existKitchenBeanNew.tcpGetNum++;
                        }
                        updateKitchenBean(existKitchenBeanNew);
                    }

                    for (KitchenGoodsNew kgn : kitchenBeanNew.list) {

                        //转化
                        kgn.kitchen_id = kitchenBeanNew.kitchen_id;
                        kgn.order_printer_id = kitchenBeanNew.order_printer_id;
                        kgn.create_date = kitchenBeanNew.create_date;
                        kgn.tempTime = System.currentTimeMillis() + "";
                        addKitchenGoodsToDB(kitchenBeanNew, kgn, kitchenBeanNew.diningType);
                    }
                    // The kitchen id is recorded as downloaded for both new and existing orders.
                    al_got_kitchenId.add(new PrintedKitchenId(kitchenBeanNew.kitchen_id, kitchenBeanNew.table_flag));
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Process an order. If the goods belong to the current kitchen display (or
     * the dining type requires it), a row is created in the KitchenGoodsNew table.
     */
    private boolean addKitchenGoodsToDB(KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew, String diningType) {

        // Returns true only when the goods row was created; any exception gives false.
        Dao<KitchenGoodsNew, Integer> dbKbn = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (dbKbn == null) {
            try {
                dbKbn = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {

            }
        }
        try {
            int kitchenPosId = MyApplication.getInstance().currentKitchenPos.pos_id;
            // A missing pos list falls back to the goods' printer_id.
            if (kitchenGoodsNew.print_pos_id_str == null) {
                kitchenGoodsNew.print_pos_id_str = kitchenGoodsNew.printer_id + "";
            }
            if (CommonUtils.isPrintInThis(kitchenGoodsNew.print_pos_id_str, null, kitchenPosId + "")) {
                kitchenGoodsNew.printer_id = kitchenPosId;
            } else {
                kitchenGoodsNew.printer_id = 0;
            }

            //Without a dining type, or for fastfood, the goods are always printed here
            if (diningType != null && diningType.trim().length() != 0 && !diningType.equals("fastfood")) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                    //Not a follow-up kitchen pos: keep the printer_id decided above
                } else {
                    kitchenGoodsNew.printer_id = kitchenPosId;
                }
            } else {
                kitchenGoodsNew.printer_id = kitchenPosId;
            }

            //Serialize the attribute data of the goods
            if (kitchenGoodsNew.itemattr != null) {
                if (kitchenGoodsNew.itemattr.size() > 0)
                    kitchenGoodsNew.jsonAttrList = gson.toJson(kitchenGoodsNew.itemattr);
            }

            //Whether the goods are stored for this kitchen pos
            boolean isInGoods = false;
            //Counts the inner goods split into their own kitchen orders
            int existInner = 0;
            //Judge and process the goods of the combination
            if (!kitchenGoodsNew.existed) {
                if (kitchenGoodsNew.son_list != null && kitchenGoodsNew.son_list.size() > 0) {
                    Iterator<InnerKitchenGoodsNew> it = kitchenGoodsNew.son_list.iterator();
                    while (it.hasNext()) {
                        InnerKitchenGoodsNew inner = it.next();

                        if (inner.print_pos_id_str == null) {
                            inner.print_pos_id_str = inner.printer_id + "";
                        }
                        // Children are checked against their own pos list, with the parent's
                        // printer id passed in.
                        if (CommonUtils.isPrintInThis(inner.print_pos_id_str, kitchenGoodsNew.printer_id + "", kitchenPosId + "")) {
                            inner.printer_id = kitchenPosId;
                            if (inner.force_new_page != 0 && MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                                //Inner goods that force a new page get their own kitchen order
                                existInner++;
                                addToIndividualList(kitchenBeanNew, dbKbn, kitchenPosId, it, inner, existInner);
                            } else {
                                isInGoods = true;
                            }
                        } else {
                            inner.printer_id = 0;
                        }

                        //Check if you need to print (there is no dining type) or whether you need to print the following order.
                        if (diningType != null && diningType.trim().length() != 0 && !diningType.equals("fastfood")) {
                            if (MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                                //Not a follow-up kitchen pos: keep the printer_id decided above
                            } else {
                                inner.printer_id = kitchenPosId;
                                isInGoods = true;
                            }
                        } else {//No dining type, or fastfood: must be printed
                            inner.printer_id = kitchenPosId;
                            isInGoods = true;
                        }

                        //A follow-up kitchen pos prints every inner goods
                        if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                            inner.printer_id = kitchenPosId;
                            isInGoods = true;
                        }
                    }

                    // Serialized after the loop, so children split off by addToIndividualList are
                    // not in the parent's JSON.
                    kitchenGoodsNew.jsonInnerGoodsList = gson.toJson(kitchenGoodsNew.son_list);
                    //No inner goods for this kitchen pos: store the parent only if it prints here
                    if (!isInGoods && kitchenGoodsNew.printer_id != 0) {
                        isInGoods = true;
                    } else if (!isInGoods && kitchenGoodsNew.printer_id == 0) {
                        isInGoods = false;
                    }
                } else {
                    isInGoods = kitchenGoodsNew.printer_id != 0;
                }
            }
            if (isInGoods) {//Add to database
                dbKbn.create(kitchenGoodsNew);
                kitchenBeanNew.kitchenIsInThis = true;
            }
            return isInGoods;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step above throws, the method reports false, as no row may have been created
        // for these goods.
        return false;
    }

    /**
     * Makes a separate kitchen order for one child: the order is copied through JSON with
     * storeorder_id plus three random characters as its new ids. The child becomes its only goods
     * unless its cart_id is already stored, and is always removed from the parent.
     */
    private void addToIndividualList(KitchenBeanNew kitchenBeanNew, Dao<KitchenGoodsNew, Integer> dbKbn, int kitchenPosId, Iterator<InnerKitchenGoodsNew> it, InnerKitchenGoodsNew inner, int existOrderIds) throws SQLException {
        //If it needs to be printed separately, create a new kitchen list
        //Clone this kitchenBeanNew
        String copyStr = gson.toJson(kitchenBeanNew);
        KitchenBeanNew copyKbn = gson.fromJson(copyStr, KitchenBeanNew.class);
        copyKbn.storeorder_id = copyKbn.storeorder_id + CommonUtils.getRandomString(3);
        copyKbn.parent_order_sn = copyKbn.storeorder_id;
        copyKbn.transfer_kitchen_order = copyKbn.storeorder_id;
        copyKbn.list.clear();
        copyKbn.order_printer_id = kitchenPosId + "";
        KitchenGoodsNew kgnNew = new KitchenGoodsNew();
        kgnNew.kitchen_id = kgnNew.storeorder_id = copyKbn.storeorder_id;
        kgnNew.cart_id = inner.cart_id;
        kgnNew.goods_id = inner.goods_id;
        kgnNew.goods_price = inner.goods_price;
        kgnNew.goods_name = inner.goods_name;
        kgnNew.goods_qty = inner.goods_qty;
        kgnNew.printer_id = kitchenPosId;
        kgnNew.order_printer_id = kitchenPosId + "";
        kgnNew.itemattr = inner.itemattr;
        kgnNew.jsonAttrList = gson.toJson(kgnNew.itemattr);
        kgnNew.rule_list_gather = inner.rule_list_gather;
        kgnNew.str_specification = inner.str_specification;
        if (!cartIdAlreadyIn(kgnNew)) {
            dbKbn.create(kgnNew);
            copyKbn.list.add(kgnNew);
            alI_KitchenBeanNew.add(copyKbn);
        }

        it.remove();
    }

    private void saveToCrashInfo(final StringBuffer sf, final String tableName) {
        // Writes on a new thread; the file is named after the kitchen pos plus the table, and an
        // unknown table name writes nothing.
        new Thread(new Runnable() {
            public void run() {
                String fileName = MyApplication.getInstance().currentKitchenPos.pos_name;
                if (tableName.equals("KitchenBeanNew")) {
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath + File.separator, fileName + "_KitchenBeanNew.txt");
                } else if (tableName.equals("KitchenGoodsNew")) {
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath + File.separator, fileName + "_KitchenGoodsNew.txt");
                } else if (tableName.equals("KitchenAll")) {
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath + File.separator, fileName + "_KitchenAll.txt");
                }
            }
        }).start();
    }

    private void exprotKitchenTables() {
        String fileName = MyApplication.getInstance().currentKitchenPos.pos_name;
        // Old export files are deleted before the new writes start on their own threads.
        FileUtils.delFile(CommonFileds.crashInfoLogPath + File.separator + fileName + "_KitchenBeanNew.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath + File.separator + fileName + "_KitchenGoodsNew.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath + File.separator + fileName + "_KitchenAll.txt");
        exportKitchenBeanNewTable();
        exportKitchenGoodsNewTable();
        exportKitchenAllTable();
    }

    private void exportKitchenAllTable() {
        // Written only when orders were printed since the lists were last cleared.
        if (alPrintedAll.size() > 0) {
            StringBuffer sf = new StringBuffer();
            String jsonList = gson.toJson(alPrintedAll);
            sf.append(jsonList);
            saveToCrashInfo(sf, "KitchenAll");
        }
    }

    private void exportKitchenBeanNewTable() {
        // Dumps every stored order as JSON.
        Dao<KitchenBeanNew, Integer> dbKbn = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        StringBuffer sf = new StringBuffer();
        try {
            if (dbKbn == null) {
                dbKbn = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            }
            List<KitchenBeanNew> allBeans = dbKbn.queryBuilder().query();
            String jsonList = gson.toJson(allBeans);
            sf.append(jsonList);
            saveToCrashInfo(sf, "KitchenBeanNew");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void exportKitchenGoodsNewTable() {
        // Dumps every stored goods row as JSON.
        Dao<KitchenGoodsNew, Integer> dbKbnGoods = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        StringBuffer sf = new StringBuffer();
        try {
            if (dbKbnGoods == null) {
                dbKbnGoods = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            }
            List<KitchenGoodsNew> allGoods = dbKbnGoods.queryBuilder().query();
            String jsonList = gson.toJson(allGoods);
            sf.append(jsonList);
            saveToCrashInfo(sf, "KitchenGoodsNew");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setLeftBarCount() {
        // INVISIBLE keeps the badge's space in the layout when the count is zero.
        int uncomplete_count = adapter_uncomplete_new.getItemCount();
        int complete_count = adapter_complete_new.getItemCount();
        if (uncomplete_count > 0) {
            tv_inline_count.setText(uncomplete_count + "");
            tv_inline_count.setVisibility(View.VISIBLE);
        } else {
            tv_inline_count.setVisibility(View.INVISIBLE);
        }
        if (complete_count > 0) {
            tv_complete_count.setText(complete_count + "");
            tv_complete_count.setVisibility(View.VISIBLE);
        } else {
            tv_complete_count.setVisibility(View.INVISIBLE);
        }
    }

    private void printTestNow(boolean isLocalPrinter) {
        // front_printpaper must be set; the 80 mm setting resets the printer first.
        front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
        if (front_printpaper.equals("80")) {
            myPrinter.printerReset();
        }
        printTest(testStr);
    }

    private void printPrinterTestNow(boolean isLocalPrinter) {
        // Only a non-local printer prints the test; the flags and text are cleared either way.
        if (!isLocalPrinter) {
            front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
            if (front_printpaper.equals("80")) {
                myPrinter.printerReset();
            }
            printTest(testStr);
        }
        isPrintTest = false;
        isTcpTest = false;
        testStr = "";
    }

    private void printTest(String testStr) {
        try {
            // A double-size test text followed by six fed lines and a cut; finally clears both
            // test flags even when printing fails.
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(testStr);
            esc.addText("\n\n"); //Add blank rows
            esc.addPrintAndFeedLines((byte) 6);
            esc.addCutPaper();
            myPrinter.print(esc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isPrintTest = false;
            isTcpTest = false;
        }
    }

    /**
     * Automatic printing
     */
    private void automaticPrint() {
        // The queue is cleared first and then rebuilt from the database, so it never holds stale
        // entries.
        clearAutomaticPrint();
        LocalPreference lp = LocalPreference.getInstance(this);
        String printer_con_type = lp.getString("printer_connect_type");
        if (MyApplication.getInstance().currentKitchenPos != null) {
            // Reloads the unprinted orders of the current kitchen pos.
            needsPrintOrders = getLocalUnPrintKitchenBean(MyApplication.getInstance().currentKitchenPos.stores_id, MyApplication.getInstance().currentKitchenPos.pos_id + "", null);
        }
        MyToast.showToastInCenter(this, needsPrintOrders.size() + "\n" + "\n" + gson.toJson(needsPrintOrders));
        if (isOpenDebug) {
            FileUtils.writeTxtToFile("needsPrintOrders:" + needsPrintOrders.size(), FILEPATH, "needsPrintOrders-" + System.currentTimeMillis() + ".txt");
        }
        if (needsPrintOrders.size() > 0) {

            // Sorted oldest first and reversed, so index 0 holds the newest order.
            Collections.sort(needsPrintOrders, new OrderDateComparator());
            Collections.reverse(needsPrintOrders);
            printOrderBean = getPrintOrderBean();

            //Check if the IP is OK
            String ip = sessionManager.getSettingsDetails().get("front_ip");
            // A blank printer address is replaced by a fixed string and written into the settings
            // map.
            if (ip == null || ip.trim().length() == 0) {
                ip = "1000.0.0.0";
                sessionManager.getSettingsDetails().put("front_ip", ip);
            }
            // Connect type "1" hands the address, this screen and the chosen order to
            // CommonUtils.getIpAvailable; any other type goes straight to decidePrint.
            if ("1".equals(printer_con_type)) {
                CommonUtils.getIpAvailable(ip, KitchenManagementActivityNEW.this, printOrderBean);
            } else {
                decidePrint(true, printOrderBean);
            }
        }
    }

    /**
     * Takes the head of the queue. Example: order X picked on one tick and again on the next is
     * treated as a timeout, with a toast and the printer error flag set.
     */
    private KitchenBeanNew getPrintOrderBean() {
        KitchenBeanNew printOrderBeanTemp = null;
        try {
            //Detect the same order being picked for printing again
            if (needsPrintOrders != null && needsPrintOrders.size() > 0 ) {
                printOrderBeanTemp = needsPrintOrders.get(0);
                if (printOrderBeanTemp != null) {
                    if (oldPrintOrderBean != null) {
                        if (oldPrintOrderBean.parent_order_sn.equals(printOrderBeanTemp.parent_order_sn)) {
                            MyToast.showToastInCenter(this, str_kitchen_order + printOrderBeanTemp.parent_order_sn);
                            promptDialog.isTimeOut = true;
                            CommonFileds.isPrintErr = true;//Mark a printer error
                        } else {
                            promptDialog.isTimeOut = false;
                        }
                    } else {
                        promptDialog.isTimeOut = false;
                    }
                    oldPrintOrderBean = printOrderBeanTemp;
                } else {
                    promptDialog.isTimeOut = false;
                }
            } else {
                promptDialog.isTimeOut = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printOrderBeanTemp;
    }

    /**
     * Clear the task to query unprinted orders
     */
    private void clearAutomaticPrint() {
        // Empties the queue and removes pending FLAG_AUTO_PRINT messages.
        if (needsPrintOrders != null) {
            needsPrintOrders.clear();
        }
        handler.removeMessages(FLAG_AUTO_PRINT);
    }

    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_test_print://Print a test page
                // The test page holds the current time and the kitchen pos name.
                if (MyApplication.getInstance().currentKitchenPos != null) {
                    addPrinterTest(CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss") + "\n" + MyApplication.getInstance().currentKitchenPos.pos_name);
                }
                break;
            case R.id.tv_printer_con_type://Setting
            case R.id.tv_setting://Setting
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_restartapp://Restart
                CommonUtils.restartApp(this);
                break;
            case R.id.tv_export://Export the kitchen tables
                exprotKitchenTables();
                break;
            case R.id.iv_help:
                helpDialog.showDialog(CommonFileds.URL_ORDER_ONLINE);
                break;
            // Switching tabs recolours the icons and labels and shows only the chosen list.
            case R.id.ll_inline://pending

                iv_inline.setImageResource(R.drawable.inline);
                iv_complete.setImageResource(R.drawable.complete_gray);
                tv_inline.setTextColor(Color.parseColor("#000000"));
                tv_complete.setTextColor(Color.parseColor("#c4c4c4"));
                rv_kitchen_uncomplete.setVisibility(RecyclerView.VISIBLE);
                rv_kitchen_complete.setVisibility(RecyclerView.GONE);
                break;
            case R.id.ll_complete://completed
                iv_complete.setImageResource(R.drawable.complete);
                iv_inline.setImageResource(R.drawable.inline_gray);
                tv_inline.setTextColor(Color.parseColor("#c4c4c4"));
                tv_complete.setTextColor(Color.parseColor("#000000"));
                rv_kitchen_complete.setVisibility(RecyclerView.VISIBLE);
                rv_kitchen_uncomplete.setVisibility(RecyclerView.GONE);
                break;
            case R.id.iv_setting://Setting
                KmSettingDialog kmSettingDialog = new KmSettingDialog(this, sessionManager);
                kmSettingDialog.show();
                break;
        }
    }
}
