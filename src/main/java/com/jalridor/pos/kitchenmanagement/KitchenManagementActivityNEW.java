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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
 * thread, so handleMessage may touch views.
 */
@SuppressLint("HandlerLeak")
public class KitchenManagementActivityNEW extends BaseActivity implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

	private static Boolean isExit = true;

	// clears the exit flag when its message arrives
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;

	public HelpDialog helpDialog;

	private RecyclerView rv_kitchen_uncomplete;
	private RecyclerView rv_kitchen_complete;

	private TextView tv_inline, tv_complete, tv_inline_count, tv_complete_count, tv_export;

	public ArrayList<KitchenBeanNew> kitchenBeans,kitchenBeans_uncomplete, kitchenBeans_complete;
	private PromptDialog promptDialog, promptDialog_printer, promptDialog_exit;
	private String sessionId; // session id
	private String userId; // id_user
	private DataBaseHelper dataBaseHelper;
	private Context ctx;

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

	public KitchenBeanNew printOrderBean;

	KitchenBeanNew kitchenBeanNew_temp;

	public MyNewPrinter myNewPrinter;

	private ManageActivity manageActivity;

	private Switch switch_auto_print;

	public String temp_complete;

	public ChooseUSBDialog usbDialog;

	private String printer_ip;

	private String order_printer_id;

	private String pos_ip;

	private String phone;

	private String testStr;

	/**
	 * These codes share one handler with FLAG_REFRESH and the others, so every value must stay
	 * distinct.
	 */
	private final int FLAG_PRINT_SUCCESS = 2, FLAG_PRINT_FAILED = 3, FLAG_AUTO_PRINT = 12;


	int oldTime;

	boolean isOpenDebug;
	boolean additionNow;
	boolean lowCost;
	private String printFailOrder;
	boolean needBlank;

	private final int LIMIT = 6;

	private int int_kitchen_n_print;

	private final int FLAG_REFRESH = 1, FLAG_AUTO_ASK = 11, FLAG_TCP_REFRESH = 13, FLAG_TCPDEVICE_REFRESH = 20,OPEN_AUTO_PRINT=50,GET_SHOULD_PRINT=60,CHANGE_AUTO_PRINT_SEC=70;

	private boolean isLoadMore = false;

	private MyPrinter myPrinter;

	private int default_print_sec = 60;
	private int tempTime = 5;

	private final boolean DEFAULT_AUTO_PRINT_STATUS = true, DEFAULT_AUTO_ASK_STATUS = true;

	private ArrayList<KitchenBeanNew> needsPrintOrders = new ArrayList<>();
	private ArrayList<String> al_storeorder_id = new ArrayList<>();

	private ArrayList<StoreOrderBean> al_storeorders = new ArrayList<>();
	private ArrayList<PrintedKitchen> al_printed_kitchen = new ArrayList<>();
	private ArrayList<PrintedKitchenId> al_got_kitchenId = new ArrayList<>();

	private APIService mAPIService;
	private int currentCountDownSec;
	private CountDownTimer timer;
	private CountDownTimer timer_ping;

	private Gson gson = new Gson();
	private String strReprint;
	private String kitchen_n_print;
	private int kitchen_sec;
	private boolean isFirst = true;
	public HashMap<String, String> hm_goodsIsSel = new HashMap<>();
	private String str_ask_fail;
	private String front_printpaper;
	private String str_kitchen_menu;
	private String str_order_kitchen;
	public String str_kitchen_order;
	private SessionManager sessionManager;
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
	private int columns ;
	private int halfSpacing;
	private int spacing;
	private int maxMiddle;
	private int maxRight;
	private boolean isPorTrait = true;
	private GridLayoutManager gridLayoutManager;
	private PrinterAPI mPrinter;
	boolean isTcpTest;
	private int printConnectFailTimes = 0;
	private int noTimeout_printConnectFailTimes = 0;
	private int timeout_printConnectFailTimes;
	boolean isPrintTest;
	private String str_item;
	private final int COUNTDOWNSEC_AUTOPRINT = 60;
	private String str_notimeout_printConnect_fail;
	private String str_timeout_printConnect_fail;
	private String str_takeout;
	Handler countDownHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int secTemp = (int) msg.obj;
			secTemp -= 1;
			// msg.obj must be an Integer holding the seconds left. A first message carrying 0 or
			// less goes negative and never reaches 0, so it keeps ticking. Starting from 60, the
			// 59th tick shows "1" and the 60th prints.
			if (secTemp == 0){
				tv_sec_autoPrint.setText("Auto now");
				// -1 marks that no countdown is running while the print runs and the next
				// countdown starts.
				currentCountDownSec = -1;
				automaticPrint();
				startAutoPrintCountDownHandler();
			}else {
				tv_sec_autoPrint.setText(""+secTemp);
				// The delivered Message is recycled by the Looper once handleMessage returns, and
				// sending a message still in use throws, so the next tick goes out in a fresh
				// Message.
				msg = Message.obtain();
				msg.what = GET_SHOULD_PRINT;
				msg.obj = secTemp;
				currentCountDownSec = secTemp;
				countDownHandler.sendMessageDelayed(msg, 1000);
			}
			super.handleMessage(msg);
		}
	};
	Handler changeCountDownSecHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (switch_auto_print.isChecked() && msg.what == CHANGE_AUTO_PRINT_SEC){
				// The old countdown is removed before a new one starts, so only one tick chain
				// updates the label at a time.
				reMoveAutoPrintCountDownHandler();
				startAutoPrintCountDownHandler();
			}
			super.handleMessage(msg);
		}
	};

	ArrayList<KitchenBeanNew> alPrintedKitchenBeans = new ArrayList<>();

	private String oldPrintMsg = "";
	private String newPrintMsg = "";
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	private String str_print_time;
	private float[] fs;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case OPEN_AUTO_PRINT:
					if (!switch_auto_print.isChecked()){
						switch_auto_print.setChecked(true);
					}
					break;
				case GET_SHOULD_PRINT:
					operAutoPrintSwitch();
					break;
				case FLAG_PRINT_SUCCESS:
					//用tpc打印的方式更新sn的小票到服务器
					if (msg.obj != null && msg.obj instanceof KitchenBeanNew) {
						KitchenBeanNew printOrderBean = (KitchenBeanNew) msg.obj;
						// Only orders with a non-blank parent_order_sn are reported to the server.
						if (printOrderBean.parent_order_sn != null && printOrderBean.parent_order_sn.trim().length() > 0) {
							tcpUpdatePrintjobsRecord(printOrderBean);
						}
					}
					// A success resets only the plain failure count; the timeout and no-timeout
					// counts keep their values.
					printConnectFailTimes = 0;
					setPrintFailOrder(null);
					break;
				case FLAG_PRINT_FAILED:
					if (msg.obj != null) {
						clearAutomaticPrint();
						// The failed order recorded is the printOrderBean field, not msg.obj.
						setPrintFailOrder(printOrderBean);
						// msg.obj is matched against the exact localized resource text. Any other
						// text skips both dialogs, but auto print is still cleared and the failed
						// order still recorded.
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

							if (promptDialog.isTimeOut || promptDialog.isBacklog){//timeout or backlog
								if (promptDialog.isBacklog){
									MyApplication.getInstance().playPrintConnectFailStock(MyApplication.getInstance().currentKitchenPos.pos_name);
								}
								// This count is above 0 after every increment, so each timeout or
								// backlog failure inserts an error record of type 2.
								timeout_printConnectFailTimes++;
								if (timeout_printConnectFailTimes > 0){
									//存在guard应用时，启动它并退出当前应用
									if (CommonUtils.checkApkExist(KitchenManagementActivityNEW.this, CommonFileds.guardPackage) != null) {
										// With the guard app installed, the third timeout or
										// backlog failure starts it and exits. The return skips
										// the dialog and the ping countdown.
										if (timeout_printConnectFailTimes > 2){
											CommonUtils.suicideAfterStartOtherApp(KitchenManagementActivityNEW.this,CommonFileds.guardPackage);
											return;
										}
									}
									String string = getString(R.string.kitchen_timeout_printConnect_fail,MyApplication.getInstance().currentKitchenPos.pos_name);
									insertPosError(string, 2);
								}
								// Only isTimeOut is reset here; isBacklog stays as it was.
								promptDialog.isTimeOut = false;
							}else {
								printConnectFailTimes++;
								// Every fourth consecutive failure plays the sound: the count goes
								// 1, 2, 3, and on 4 it plays and resets to 0.
								if (printConnectFailTimes > 3){
									MyApplication.getInstance().playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
									printConnectFailTimes = 0;
								}

								//无超时
								noTimeout_printConnectFailTimes++;
								// This counter is not reset on success, so the error record comes
								// on every fourth such failure overall, not every fourth in a row.
								if (noTimeout_printConnectFailTimes > 3){//超过三次打印连接失败,插入错误记录
									String string = getString(R.string.kitchen_notimeout_printConnect_fail,MyApplication.getInstance().currentKitchenPos.pos_name);
									insertPosError(string, 1);
									noTimeout_printConnectFailTimes = 0;
								}
							}


							handler.sendEmptyMessageDelayed(GET_SHOULD_PRINT, 0);
							promptDialog_printer.showPrinterStatusDialog(101, msg.obj.toString() + "",
									CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
							// KitchenScheduledSec is in seconds; the timer takes milliseconds.
							countDownPing(CommonFileds.KitchenScheduledSec * 1000);
							CommonFileds.isPrintWifiStatusDialogShow = true;
						}
					}
					break;
				case FLAG_AUTO_ASK:
					askTest();
					break;
				default:
					break;
			}
		}
	};
	private boolean needCountDownTimerStart = true;
	private ArrayList<KitchenBeanNew> localKitchenBeans;
	public KitchenBeanNew oldPrintOrderBean;
	private ArrayList<KitchenBeanNew> alPrintedAll = new ArrayList<>();
	ArrayList<KitchenBeanNew> alI_KitchenBeanNew = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.screen_orientation_landscape(this,false,0);
		super.onCreate(savedInstanceState);
		if (isPorTrait){
			setContentView(R.layout.activity_kitchen_manage_port);
		}else {
			setContentView(R.layout.activity_kitchen_manage);
		}
		ctx = this;
		manageActivity = CommonFileds.manageActivity;
		CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_write, 9);
		dataBaseHelper = DataBaseHelper.getInstance(this);
		// The static reference lets other screens reach this activity.
		CommonFileds.kitchenManagementActivityNEW = this;
		// initService comes first, so the API client and session id exist before the views and
		// list load use them.
		initService();
		initValue();
		initView();
		initAdapter();
		refreshKitchenListNew();
		// The dialogs are created before the printer is set up, because FLAG_PRINT_FAILED uses
		// promptDialog and promptDialog_printer.
		initDialog();
		initPrinter();
		set180Printjobs();
	}

	private void initService() {
		// Only the connect timeout is set; read and write use OkHttp's defaults.
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.build();
		mAPIService = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl).addConverterFactory(
				GsonConverterFactory.create()).client(client).build().create(APIService.class);

		// session maganger instance
		sessionManager = SessionManager.getInstance(this);
		// session id
		sessionId = sessionManager.getUserDetails().get("session_id");
		// user id
		userId = sessionManager.getUserDetails().get("id_user");
	}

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
				// kitchenBeanNew_temp and temp_complete must be set before this dialog shows.
				// Cancel writes the saved is_complete back, so a null bean fails there.
				changeListData(kitchenBeanNew_temp, false);
			}
			@Override
			public void cancel() {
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
				// The printer is set up again before either retry path uses myPrinter or
				// myNewPrinter.
				initPrinter();
				// 101 and 100 are the codes passed to showPrinterStatusDialog for the Wi-Fi and
				// printer-status dialogs.
				if (flag == 101) {
					getInternetAvailable();
					myPrinter.attempWifiConn(null);
				} else if (flag == 100) {
					// While the printer error flag is set, the status callback fires again and the
					// error dialog comes back instead of a print.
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
				// The saved flag is cleared before leaving.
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

}
