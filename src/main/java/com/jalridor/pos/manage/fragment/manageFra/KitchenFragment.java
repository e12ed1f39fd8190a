package com.jalridor.pos.manage.fragment.manageFra;

import android.app.PendingIntent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.WaitCallTableBean;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.KitchenAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenDelayPrintGroup;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.manage.bean.TcpSetPrintJobRequest;
import com.jalridor.pos.manage.dialog.KitchenDelayPrintDialog;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;
import com.view.recycleview.view.XRefreshView;
import com.yuyh.library.BubblePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KitchenFragment extends BasePosFragment implements View.OnClickListener, MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface {

	/**主要view**/
	private View view_search;
	private TextView tv_restartapp;
	private ImageView iv_progress;//等待photo
	private ImageView iv_help;//help

	/**right/中间搜索区**/

	private LinearLayout ll_quick;//快速打印
	private Switch switch_quick;//快速打印开关
	private LinearLayout ll_auto_print;//自动打印(ll)
	private Switch switch_auto_print;//自动打印开关
	private LinearLayout ll_search_criteria;//自定义搜索内容(ll)
	private Switch switch_search_criteria;//自定义搜索内容
	private Switch switch_tcp_service;//tcp打印服务
	private Switch switch_multiple;//多KT
	private LinearLayout ll_sec;
	private Switch switch_sec;
	private ImageView iv_order_sn_close;//删除
	private ImageView iv_waitnum_close;//删除
	private ImageView iv_nickname_close;//删除
	private ImageView iv_goods_sn_close;//删除
	private ImageView iv_keyword_close;//删除
	private TextView tv_title;
	private ImageView iv_kitchen_order_close;//删除
	private EditText et_order_sn;//单据编号
	private EditText et_waitnum;//排队号
	private EditText et_keyword;//名字关键字
	private EditText et_goods_sn;//商品关键字
	private EditText et_kitchen_order;//类型
	private EditText et_sec;//秒数
	private TextView tv_search;

	/**右边button区**/
	private TextView tv_setting;//设置***(tv)
	private TextView tv_delay_print;//延迟打印(tv)
	private Switch switch_tcp_delay_print;//服务延时开关
	private TextView tv_test_print;//测试打印***(tv)
	private TextView tv_reset;//重置查询(tv)
	private TextView tv_export;//导出数据(tv)
	private LinearLayout ll_lock;//锁定条件及重置(ll)
	private Switch switch_lock;//锁定条件及重置开关
	private TextView tv_checklist;//Check list
	private TextView tv_window_waitcall;//窗口等单叫号***(tv)
	private TextView tv_set_waitcall;//元件设置***(tv)
	private TextView tv_savekitchen_fail_count;//断网失败
	private TextView tv_printer_con_type;//打印连接


	private LinearLayout ll_split_print;
	private Switch switch_split_print;

	private LinearLayout ll_savekitchen_fail;//断网失败
	private Switch switch_order_ring;

	
	
	private TextView tv_countDown;
	
	private XRefreshView xRefreshView;
	private RecyclerView recyclerView;
	private KitchenAdapter adapter;

	private TextView tv_prompt;//没有数据提示(tv)

	//设置页弹窗
	private PromptDialog promptDialog;
	public WifiSetDialog wifiSetDialog;
	private KitchenDelayPrintDialog delayPrintDialog;
	public ChooseUSBDialog usbDialog;
	private PromptDialog promptDialog1;

	//打印
	private MyPrinter myPrinter;
	public MyNewPrinter myNewPrinter;
	private PrinterAPI mPrinter;

	public String str_name, str_other_kitchen, str_email, str_phone, str_addr, str_customer_name, str_customer_phone, str_order_mark, str_order_kitchen;
	private String str_total, str_wait_num, str_item, str_total_count, str_total_money;
	public String str_buyer_vip_name, strReprint, str_taketosend, str_print_time, str_pay_time, str_pick_up_time;
	private String str_service_charge, testStr, str_remarks, str_follow, str_modify, str_takeout, str_location, str_scale,
			str_kitchen_order, str_kitchen_time, str_kitchen_follow, str_service_tab, str_ask_fail;

	private String str_timeout_printConnect_fail,order_printer_id,printer_ip,pos_ip,front_printpaper;

	private String printerName;

	private String str_notimeout_printConnect_fail;

	public String str_kitchen_lock_tip;
	public String str_kitchen_lock_will;
	public String str_kitchen_unlock_will;
	
	public boolean isReprint;

	private ManageActivity manageActivity;

	private SessionManager sessionManager;
	private String sessionId;
	private String userId;
	/**主要数据**/
	public ArrayList<KitchenBeanNew> kitchenBeans;
	private boolean backlog;

	boolean isTcpTest;
	boolean isPrintTest;
	private boolean multiple;
	boolean additionNow;
	private boolean localDelayPrint;
	private boolean tcpDelayPrint;
	boolean lowCost;
	boolean splitSave;
	private long interval;
	public KitchenBeanNew printOrderBean,oldPrintOrderBean;
	
	private final String FILEPATH= CommonFileds.crashInfoLogPath+File.separator;
	private final String SAVEKITCHENFAILPATH = CommonFileds.saveKitchenFailPath;
	/***加载更多**/
	private boolean isLoadMore = false;//是否是加载更多
	private long askTime = 0;//上一次KT询问时间
	private int kitchen_sec;//KT刷新时间
	private final int LIMIT = 6;
	private final int FLAG_REFRESH = 1;//refresh
	private final int FLAG_PRINT_SUCCESS = 2;//打印成功
	private final int FLAG_PRINT_FAILED = 3;//打印失败
	private final int FLAG_AUTO_ASK = 11;//自动询问KT
	private final int FLAG_AUTO_PRINT = 12;//自动打印KT

	private final int FLAG_TCP_REFRESH = 13;//TCP刷新
	private final int FLAG_TCPDEVICE_REFRESH = 20;//TCP刷新设备
	private final int FLAG_PRINT_TEST = 30;//测试打印
	private final int FLAG_CLICK_EPAIR_TEST = 40;//点击测试，恢复APP
	private final int OPEN_AUTO_PRINT = 50;//主动开启自动打印
	private final int GET_SHOULD_PRINT = 60;
	private final int CHANGE_AUTO_PRINT_SEC = 70;//刷新自动打印时间
	private int default_print_sec = 60;
	private int tempTime = 10;

	private final boolean DEFAULT_AUTO_PRINT_STATUS = true;
	private final boolean DEFAULT_AUTO_ASK_STATUS = true;

	private int int_kitchen_n_print;
	
	 private BubblePopupWindow leftTopWindow;//leftTopWindow
	 
	 
	 private CountDownTimer timer; // 倒计时类
	 private CountDownTimer timer_ping; // 倒计时类
	 
	//数据库
	private DataBaseHelper dataBaseHelper;
	 
	private PendingIntent mAlarmIntent;

	private ManageActivity context;

	private APIService mAPIService;

	public String str_soon, str_current, str_cashier, str_pos, str_network_connection;
	private String str_kitchen_menu, str_for_here, str_waiter;


	private String kitchen_n_print;
	private String str_no_data, str_bad_net;

	private boolean autoPrint,isQuickType=false;
	private int currentCountDownSec;
	private boolean isOpenDebug;

	ArrayList<KitchenBeanNew> alI_KitchenBeanNew = new ArrayList<>(); // 所有的KT数据
	HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup = new HashMap<>(); // 所有的KT数据
	private Dao<WaitCallTableBean, Integer> waitCallTableDao;//等单叫号
	HashMap<String, String> hmCartId = new HashMap<>();
	public ArrayList<String> savefailKitchenBeansJson;//断网失败的KT
	//自动打印倒计时
	Handler countDownHandler = new Handler(){

        public void handleMessage(Message msg) {
        	// msg.obj must be a non-null Integer of at least 1, because the print only fires when
        	// the decremented count is exactly 0. Starting from 1, the next tick shows "Auto now".
        	int countDown = (Integer) msg.obj - 1;
        	if (countDown == 0) {
        		tv_sec_autoPrint.setText("Auto now");
        		// -1 marks that the countdown has just fired, not a remaining number of seconds.
        		currentCountDownSec = -1;
        		automaticPrint();
        		// Restarting the chain makes auto print repeat every cycle.
        		startAutoPrintCountDownHandler();//开启循环
        	}else {
        		tv_sec_autoPrint.setText(""+countDown);
        		// This posts back to this same handler a second later with the decremented value.
        		// The what code is not checked here, so the message does not reach
        		// operAutoPrintSwitch in the main handler.
        		Message message = Message.obtain();
    			message.what = GET_SHOULD_PRINT;
    			message.obj = countDown;
    			currentCountDownSec = countDown;
    			countDownHandler.sendMessageDelayed(message, 1000);//发了又回来了
			}
        	
                super.handleMessage(msg);
        }
	};


	// 修改倒计时的秒
	Handler changeCountDownSecHandler = new Handler() {

		public void handleMessage(Message msg) {
			// 满足条件：还在自动打印，则重新开始倒计时
			if (switch_auto_print.isChecked()) {
				// A change is ignored while auto print is off. Otherwise the old countdown is
				// removed before a new one starts.
				if(msg.what==CHANGE_AUTO_PRINT_SEC){
					reMoveAutoPrintCountDownHandler();
					startAutoPrintCountDownHandler();
				}
			}

			super.handleMessage(msg);
		}
	};

	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			if (!CommonUtils.isNetworkConnected(context)) {
				MyToast.showToastInCenter(context,str_bad_net);
				// The literal 1 is FLAG_REFRESH, so the refresh spinner is still stopped when
				// offline.
				handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
				return;
			}
			isLoadMore = false;
			askTime = System.currentTimeMillis();
			// A missing kitchen_sec counts as 0. A non-numeric value makes parseInt throw.
			String s = (String) sessionManager.getSettingsDetails().get("kitchen_sec");
			if (s == null) {
				s = "0";
			}



			kitchen_sec = Integer.parseInt(s);
			// With kitchen_sec equal to 1 the refresh is left running here. Any other value stops
			// it after MESSAGE_DELAYED_TIME.
			switch (kitchen_sec) {
				case 1:
					break;
				default:
					handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
			}
		}

		@Override
		public void onLoadMore(boolean isSilence) {
			// Load more only stops the refresh after the delay. Nothing is fetched here.
			handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
		}
	};


	private ArrayList<String> al_storeorder_id = new ArrayList<>();
	private ArrayList<StoreOrderBean> al_storeorders = new ArrayList<>();
	private ArrayList<PrintedKitchen> al_printed_kitchen = new ArrayList<>();
	private ArrayList<PrintedKitchenId> al_got_kitchenId = new ArrayList<>();
	private ArrayList<KitchenBeanNew> needsPrintOrders = new ArrayList<>();
	private boolean isFirst = true;
	private Gson gson = new Gson();

	private int printConnectFailTimes = 0;
	private int noTimeout_printConnectFailTimes = 0;
	private int timeout_printConnectFailTimes;

	ArrayList<TcpSetPrintJobRequest> alTcpSetPrintJobRequest = new ArrayList<>();
	ArrayList<KitchenBeanNew> alPrintedKitchenBeans = new ArrayList<>();
	ArrayList<KitchenBeanNew> alDelayPrinteKitchen = new ArrayList<>();


	private int maxRight, maxMiddle;

	private final int COUNTDOWNSEC_AUTOPRINT = 60;
    ArrayList<KitchenBeanNew> localKitchenBeans;


	public HashMap<String, KitchenBeanNew> hmDelayPrint = new HashMap<>();//KT延時
	public HashMap<String, KitchenDelayPrintGroup> hmDelayPrintGroup = new HashMap<>();//KT延時
	public HashMap<String, String> hmDelayPrintKitchenBeansForGroup = new HashMap<>();//KT延時

	private TextView tv_local_delay_print;//设备延迟打印界面
    private Switch switch_is_open_debug;
	boolean needBlank;

	private ArrayList<KitchenBeanNew> alPrintedAll = new ArrayList<>();

	/**
	 * This is created without a Looper, so it runs on the thread that constructs the fragment. Its
	 * cases touch views, so that must be the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FLAG_REFRESH:
					xRefreshView.stopRefresh();
					clearFooter();
					break;
				case FLAG_PRINT_SUCCESS:
					if (msg.obj instanceof KitchenBeanNew) {
						KitchenBeanNew printedBean = (KitchenBeanNew) msg.obj;
						// Only beans with a non-blank parent_order_sn update the TCP print job
						// record.
						if (printedBean.parent_order_sn != null && printedBean.parent_order_sn.trim().length() > 0) {
							tcpUpdatePrintjobsRecord(printedBean);
						}
					}
					// Any success resets all three failure counters and clears the failed-order
					// mark.
					printConnectFailTimes = 0;
					noTimeout_printConnectFailTimes = 0;
					timeout_printConnectFailTimes = 0;
					adapter.setPrintFailOrder(null);
					break;
				case FLAG_PRINT_FAILED:
					// A failure without a message is ignored. A message that matches none of the
					// three strings only marks printOrderBean as failed.
					if (msg.obj == null) {
						break;
					}
					adapter.setPrintFailOrder(printOrderBean);
					// msg.obj is matched against localized string resources, so the sender must
					// pass exactly these texts.
					if (msg.obj.equals(context.getString(R.string.printer_error))) {
						promptDialog.showPrinterStatusDialog(100, "" + msg.obj.toString(),
								CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.PRINT_STATUS);
						CommonFileds.isPrintStatusDialogShow = true;
						MyApplication.getInstance().playPrintCoverError(MyApplication.getInstance().currentKitchenPos.pos_name);
					} else if (msg.obj.equals(context.getString(R.string.wifi_printer_connect_fail))) {
						promptDialog.showTitle = switch_auto_print.isChecked();
						if (!promptDialog.isTimeOut && !promptDialog.isBacklog) {
							printConnectFailTimes++;
							// Only every fourth plain connect failure plays the sound: failures 1
							// to 3 just count, and the 4th plays and resets to 0.
							if (printConnectFailTimes > 3) {
								MyApplication.getInstance().playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
								printConnectFailTimes = 0;
							}
							noTimeout_printConnectFailTimes++;
							// The same one-in-four rule applies to logging a level-1 error, kept
							// in its own counter.
							if (noTimeout_printConnectFailTimes > 3) {
								String errorRmk = context.getString(R.string.kitchen_notimeout_printConnect_fail,
										MyApplication.getInstance().currentKitchenPos.pos_name);
								insertPosError(errorRmk, 1);
								noTimeout_printConnectFailTimes = 0;
							}
						} else {
							if (promptDialog.isBacklog) {
								MyApplication.getInstance().playPrintConnectFailStock(MyApplication.getInstance().currentKitchenPos.pos_name);
							}
							timeout_printConnectFailTimes++;
							// The counter has just been incremented, so this always holds: every
							// timeout or backlog failure sets backlog and logs a level-2 error.
							if (timeout_printConnectFailTimes > 0) {
								backlog = true;
								//守护程序存在且多次超时，交给守护程序重启
								if (CommonUtils.checkApkExist(context, CommonFileds.guardPackage) != null
										&& timeout_printConnectFailTimes > 2) {
									CommonUtils.suicideAfterStartOtherApp(context, CommonFileds.guardPackage);
									return;
								}
								String errorRmk = context.getString(R.string.kitchen_timeout_printConnect_fail,
										MyApplication.getInstance().currentKitchenPos.pos_name);
								insertPosError(errorRmk, 2);
							}
							// Cleared so the next failure falls into the plain branch unless it is
							// flagged as a timeout again.
							promptDialog.isTimeOut = false;
						}
						// A delay of 0 still queues the message, so operAutoPrintSwitch runs only
						// after this case returns.
						handler.sendEmptyMessageDelayed(GET_SHOULD_PRINT, 0);
						promptDialog.showPrinterStatusDialog(101, "" + msg.obj.toString(),
								CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
						// KitchenScheduledSec is turned into milliseconds here, so 30 gives 30000.
						countDownPing(CommonFileds.KitchenScheduledSec * 1000);
						CommonFileds.isPrintWifiStatusDialogShow = true;
					} else if (msg.obj.equals(context.getString(R.string.wifi_printer_stuck))) {
						// A stuck printer is treated as backlog at once, without touching the
						// failure counters.
						backlog = true;
						handler.sendEmptyMessageDelayed(GET_SHOULD_PRINT, 0);
						promptDialog.showPrinterStatusDialog(101, "" + msg.obj.toString(),
								CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
						CommonFileds.isPrintWifiStatusDialogShow = true;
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

	/**
	 * This pool is unbounded: each task that finds no idle thread gets a new one.
	 */
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();


	private Timer refreshtimer;
	private Switch switch_local_delay_print;
	private boolean needCountDownTimerStart = true;
	private TextView tv_sec_autoPrint;
	int oldTime;

	public KitchenFragment() {
	}

}
