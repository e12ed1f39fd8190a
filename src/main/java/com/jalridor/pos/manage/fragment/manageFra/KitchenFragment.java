/*
 * Receives kitchen orders from the local TCP server, keeps only the goods meant for this kitchen,
 * splits them into tickets and stores them in the ORMLite KitchenBeanNew and KitchenGoodsNew
 * tables, with every row scoped by order_printer_id, then reports them to the server. A Handler
 * countdown calls automaticPrint, which picks the oldest unprinted order, checks the printer and
 * reaches toPrint. toPrint queues each job on a single-thread executor, which drives the built-in
 * printer through PrinterAPI or builds one EscCommand buffer per dining type. Results come back as
 * FLAG_PRINT_SUCCESS or FLAG_PRINT_FAILED messages; these mark rows printed, notify clients and
 * count connection failures. onCreateView must run first, because it builds the views, the
 * printers and the listeners.
 */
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
import com.jalridor.pos.common.LocalPreference;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import com.jalridor.pos.common.FileUtils;
import com.mellaDor.TcpServer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.SetKitchenGotRequest;
import com.jalridor.pos.manage.bean.SetKitchenGotRequestWithJson;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsDownloadRequest;
import com.view.recycleview.view.XRefreshViewFooter;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.jalridor.pos.manage.bean.InsertPosError;
import com.jalridor.pos.manage.bean.KitchenRequest;
import com.jalridor.pos.manage.bean.KitchenResponseNew;
import com.jalridor.pos.manage.bean.Select180PrintjobsRecord;
import com.jalridor.pos.manage.bean.TcpDeletePrintJobsRequest;
import com.jalridor.pos.print.PrinterNowInfo;
import java.util.Collections;
import java.util.Comparator;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import com.jalridor.pos.common.RandomUtils;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.GetWaitnumResponse;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsPrintRequest;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.gprinter.command.EscCommand;
import java.nio.charset.Charset;
import com.jalridor.pos.dine.dinebean.RmkBean;
import java.nio.charset.StandardCharsets;
import android.content.Intent;
import com.jalridor.pos.kitchenmanagement.KitchenDelayPrintAdapter;
import com.jalridor.pos.manage.SetWaitCallActivity;
import com.jalridor.pos.settings.SettingsActivity;

/**
 * Kitchen order screen. It runs the auto-print countdown, reacts to printer success and failure
 * messages, and tracks consecutive printer connect failures to raise sounds, error records or a
 * hand-over to the guard app.
 *
 * Kitchen management page. It holds the print switches, the auto-print countdown, the lock state
 * and the local TCP server toggle, and receives printer callbacks while visible.
 *
 * Kitchen-side screen that stores incoming kitchen orders in the local ORMLite database and runs
 * print tests. Stored rows are always scoped to one printer through the order_printer_id column.
 *
 * Kitchen screen that splits incoming orders into per-POS tickets, stores them, prints them and
 * reports finished prints to the server.
 *
 * Fragment that formats kitchen tickets by appending ESC/POS commands for each ordered item to an
 * EscCommand buffer.
 *
 * Fragment that lays out kitchen tickets and sends them either to the built-in printer through
 * PrinterAPI calls or to a connected printer as one EscCommand buffer; it receives the print
 * callbacks itself.
 *
 * 厨房单
 *
 * Kitchen printing screen. It decides whether an order is printed, splits orders into one ticket
 * per goods line, blocks repeated auto prints, and handles delayed-print orders and printer status
 * callbacks.
 */
public class KitchenFragment extends BasePosFragment implements View.OnClickListener, MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface {

	/**主要view**/
	private View view_search;
	private ImageView iv_progress;//等待photo
	private ImageView iv_help;//help

	/**right/中间搜索区**/

	private LinearLayout ll_quick;//快速打印
	private Switch switch_quick;//快速打印开关
	private LinearLayout ll_auto_print;//自动打印(ll)
	private LinearLayout ll_search_criteria;//自定义搜索内容(ll)
	private Switch switch_search_criteria;//自定义搜索内容
	private Switch switch_tcp_service;//tcp打印服务
	private Switch switch_multiple;//多KT
	private LinearLayout ll_sec;
	private ImageView iv_order_sn_close;//删除
	private ImageView iv_waitnum_close;//删除
	private ImageView iv_nickname_close;//删除
	private ImageView iv_goods_sn_close;//删除
	private ImageView iv_keyword_close;//删除
	private TextView tv_title;
	private ImageView iv_kitchen_order_close;//删除
	private EditText et_keyword;//名字关键字
	private EditText et_goods_sn;//商品关键字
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
	private TextView tv_window_waitcall;//窗口等单叫号***(tv)
	private TextView tv_set_waitcall;//元件设置***(tv)
	private TextView tv_savekitchen_fail_count;//断网失败
	private TextView tv_printer_con_type;//打印连接


	private LinearLayout ll_split_print;
	private Switch switch_split_print;

	private LinearLayout ll_savekitchen_fail;//断网失败
	private Switch switch_order_ring;
	
	private XRefreshView xRefreshView;
	private RecyclerView recyclerView;
	private KitchenAdapter adapter;

	private TextView tv_prompt;//没有数据提示(tv)

	//设置页弹窗
	private PromptDialog promptDialog;
	/**
	 * Public, and taken from ManageActivity in onCreateView, so it stays null until the view has
	 * been created.
	 */
	public WifiSetDialog wifiSetDialog;
	private KitchenDelayPrintDialog delayPrintDialog;
	/**
	 * Created anew by every initPrinter call and handed to the MyNewPrinter built in that same
	 * call, so each printer rebuild also brings a fresh USB chooser.
	 */
	public ChooseUSBDialog usbDialog;
	private PromptDialog promptDialog1;

	//打印
	private MyPrinter myPrinter;
	/**
	 * Rebuilt by initPrinter, and so again on every status-dialog confirm. connectUSBPrinter on it
	 * is the entry point for test prints, manual retries and decidePrint, and this fragment is
	 * registered as its PrintListener.
	 */
	public MyNewPrinter myNewPrinter;
	/**
	 * Handle to the built-in printer. printlocal, printTestlocal and printCoupon each fetch it
	 * from myNewPrinter.getLocalPrinter() when they start, instead of keeping it across prints.
	 */
	private PrinterAPI mPrinter;

	//订单备注
	public String str_name, str_other_kitchen, str_email, str_phone, str_addr, str_customer_name, str_customer_phone, str_order_mark, str_order_kitchen;
	private String str_total, str_wait_num, str_item, str_total_count, str_total_money;
	//打印重印的字样
	//会员名字
	//打印时间
	//支付成功时间
	//加打
	public String str_buyer_vip_name, strReprint, str_taketosend, str_print_time, str_pay_time, str_pick_up_time;
	//“备注”字样
	private String str_service_charge, testStr, str_remarks, str_follow, str_modify, str_takeout, str_location, str_scale,
			str_kitchen_order, str_kitchen_time, str_kitchen_follow, str_service_tab, str_ask_fail;

	/**
	 * Current kitchen POS id as text. getLocalKitchBean and getLocalKitchBeanUseLike set it; the
	 * delete helpers, setKitchenBeanDelayPrint and upDateKitchenGoods read it. Those helpers
	 * therefore filter on the printer that was current at the last list load.
	 */
	private String str_timeout_printConnect_fail,order_printer_id,printer_ip,pos_ip,front_printpaper;

	private String printerName;

	private String str_notimeout_printConnect_fail;

	public String str_kitchen_lock_tip;
	public String str_kitchen_lock_will;
	public String str_kitchen_unlock_will;
	
	/**
	 * When true, toPrint skips both the "already printed" check and the duplicate-print check that
	 * apply while auto print is on. toPrint sets it back to false once a job has been dispatched,
	 * so each reprint request covers one dispatch.
	 */
	public boolean isReprint;

	/**
	 * Assigned from getActivity() in onCreateView, after initView and the first askData have run.
	 * tcpUpdatePrintjobsRecord and setKitchenPrintRecord check it for null before they message TCP
	 * clients.
	 */
	private ManageActivity manageActivity;

	private SessionManager sessionManager;
	/**主要数据**/
	public ArrayList<KitchenBeanNew> kitchenBeans;
	//是否是离线状态进行重连打印
	private boolean backlog;
	private boolean multiple;
	boolean additionNow;
	/**
	 * Persisted under local_delay_print and mirrored by switch_local_delay_print. In
	 * searchKitchenBeans_isDelayPrint the local rule, which holds an order while a wait-call table
	 * row exists for it, is tested before the TCP rule, so with both switches on the local rule
	 * decides.
	 */
	private boolean localDelayPrint;
	/**
	 * Persisted under tcp_delay_print. When it is the deciding rule, an order is held while any of
	 * its goods, or any set-meal child of those goods, has waitCall "1".
	 */
	private boolean tcpDelayPrint;
	//是否是省墨模式
	boolean lowCost;
	/**
	 * Read from the kitchen_splitsave preference in addTcpKitchenToList and again in
	 * setToHashKitchenBeanNewGroup. When true, the set-meal name is put on the group ticket
	 * itself; when false, it goes on each copied goods row instead.
	 */
	boolean splitSave;
	private long interval;
	/**
	 * getPrintOrderBean compares the parent_order_sn of each new pick with oldPrintOrderBean. The
	 * same order picked twice in a row flags the print dialog as timed out and backlogged.
	 */
	public KitchenBeanNew printOrderBean,oldPrintOrderBean;
	
    /**
     * Ends with a separator so debug log file names can be appended directly.
     *
     * Ends with a separator, so a file name can be appended directly.
     */
	// 错误日志保存路径
	private final String FILEPATH= CommonFileds.crashInfoLogPath+File.separator;
	/**
	 * Folder for the offline save-failure file. onCreateView deletes save_fail_kitchen.txt from
	 * it, so every session starts without old entries.
	 */
	private final String SAVEKITCHENFAILPATH = CommonFileds.saveKitchenFailPath;
	/***加载更多**/
	private boolean isLoadMore = false;//是否是加载更多
	// 询问时间，过滤掉过期的回复
	//上次请求newOrders的时间
	private long askTime = 0;//上一次KT询问时间
	/**
	 * Value 1 means check-list mode: the countdown switch and check-list text are shown, and
	 * onRefresh leaves the pull-to-refresh spinner running instead of posting FLAG_REFRESH. Any
	 * other value hides that mode.
	 */
	private int kitchen_sec;//KT刷新时间
	private final int LIMIT = 6;
	/**
	 * Message codes for handler. FLAG_PRINT_SUCCESS carries the printed bean in msg.obj and
	 * FLAG_PRINT_FAILED carries the failure text; the other codes are sent without a payload.
	 */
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
	/**
	 * Used on two handlers. On countDownHandler each message is one countdown tick whose obj holds
	 * the seconds left; on handler it toggles the auto-print switch through operAutoPrintSwitch.
	 */
	private final int GET_SHOULD_PRINT = 60;
	/**
	 * Only changeCountDownSecHandler reacts to this code. It restarts the auto-print countdown so
	 * that a changed period from kitchen_post_print_sec is read again.
	 */
	private final int CHANGE_AUTO_PRINT_SEC = 70;//刷新自动打印时间
	/**
	 * Loaded from the kitchen_print_sec setting, defaulting to "10", and written into et_sec by
	 * addSwitchListener. getSec later reads the field back from et_sec, not from here.
	 */
	private int default_print_sec = 60;
    /**
     * 取消自动打印时的自动计时，这里设置当自动打印打开时在按钮上显示自动打印的倒数时间（time），记录当前的数值（tempTime）
     */
	private int tempTime = 10;

	private final boolean DEFAULT_AUTO_PRINT_STATUS = true;
	private final boolean DEFAULT_AUTO_ASK_STATUS = true;

	/**
	 * Copy counter shared by every ticket method. Each print parses kitchen_n_print again, falls
	 * back to 1 when the setting is not a number, and counts down to zero.
	 */
	private int int_kitchen_n_print;
	
	 /**
	  * Bubble shown under ll_lock with the lock tip. initTipDialog builds it before initView,
	  * because addSwitchListener shows it at once when the kitchen starts out locked.
	  */
	 private BubblePopupWindow leftTopWindow;//leftTopWindow
	 
	 
	 /**
	  * Check-list countdown built by countDown. Its finish posts FLAG_AUTO_ASK, and autoAsk starts
	  * a new one while switch_sec is on, so the timer repeats.
	  */
	 private CountDownTimer timer; // 倒计时类
	 /**
	  * Drives the countdown shown in the printer-status dialog title. When it finishes it confirms
	  * the dialog and re-arms itself, so it keeps retrying until stopCountDownPing or the dialog's
	  * cancel stops it.
	  */
	 private CountDownTimer timer_ping; // 倒计时类
	 
	//数据库
	private DataBaseHelper dataBaseHelper;
	 
	private PendingIntent mAlarmIntent;

	/**
	 * The hosting activity, supplied by the two-argument constructor. All string lookups,
	 * preferences and runOnUiThread calls go through it, so the no-argument constructor leaves the
	 * fragment without one.
	 */
	private ManageActivity context;

	/**
	 * Retrofit service used for every server call here. Each call is enqueued, and the callbacks
	 * only update check-list text, show toasts or trigger re-login.
	 */
	private APIService mAPIService;

	//收银员
	//pos机
	//连接方式
	public String str_soon, str_current, str_cashier, str_pos, str_network_connection;
	private String str_kitchen_menu, str_for_here, str_waiter;


	//打印份数
	private String kitchen_n_print;
	private String str_no_data, str_bad_net;

	//快速出单标示
	private boolean autoPrint,isQuickType=false;
	//close auto print count down from the clicked sec
	private int currentCountDownSec;

	/**
	 * Tickets created by addToIndividualList for set-meal children marked force_new_page. The save
	 * methods insert each entry as its own order row and remove it from the list once the insert
	 * succeeds.
	 */
	ArrayList<KitchenBeanNew> alI_KitchenBeanNew = new ArrayList<>(); // 所有的KT数据
    /**
     * 此处是按分单存打印
     * */
	HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup = new HashMap<>(); // 所有的KT数据
	/**
	 * Opened in initDao. searchWaitCallLocalTable queries it to decide whether an order held by
	 * the local delay rule must keep waiting.
	 */
	private Dao<WaitCallTableBean, Integer> waitCallTableDao;//等单叫号
	HashMap<String, String> hmCartId = new HashMap<>();
	public ArrayList<String> savefailKitchenBeansJson;//断网失败的KT
	//自动打印倒计时
	// Counts the auto-print seconds down on screen and prints when it reaches zero
	Handler countDownHandler = new Handler(){

        public void handleMessage(Message msg) {
        	// msg.obj holds the seconds shown before this tick, so one is subtracted. Example:
        	// starting from 30, the screen shows 29, 28 and so on, one step per second, and prints
        	// when the value reaches 0.
        	int countDown = (Integer) msg.obj - 1;
        	// At zero the countdown position is reset to -1, so the restart below begins again
        	// from the full configured period instead of resuming.
        	if (countDown == 0) {
        		tv_sec_autoPrint.setText("Auto now");
        		currentCountDownSec = -1;
        		automaticPrint();
        		// Restarting right after automaticPrint makes auto print a loop with one print
        		// attempt per period, for as long as nobody removes the GET_SHOULD_PRINT messages.
        		startAutoPrintCountDownHandler();//开启循环
        	}else {
        		tv_sec_autoPrint.setText(""+countDown);
        		Message message = Message.obtain();
    			message.what = GET_SHOULD_PRINT;
    			message.obj = countDown;
    			// Remembering the current second lets startAutoPrintCountDownHandler resume from
    			// this value after the switch is turned off and on again.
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
				// Only a CHANGE_AUTO_PRINT_SEC message restarts the countdown, and only while auto
				// print is on. Pending ticks are removed first, so two countdowns never run at
				// once.
				if(msg.what==CHANGE_AUTO_PRINT_SEC){
					reMoveAutoPrintCountDownHandler();
					startAutoPrintCountDownHandler();
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Pull-down refresh listener for the order list. It does not query anything: it stamps askTime
	 * and, depending on check-list mode, posts FLAG_REFRESH so that handler stops the spinner.
	 */
	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			// Offline, a toast is shown and the spinner is still stopped after the usual delay, so
			// the list does not stay stuck in the refreshing state.
			if (!CommonUtils.isNetworkConnected(context)) {
				MyToast.showToastInCenter(context,str_bad_net);
				// The refresh spinner is still stopped when offline.
				handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
				return;
			}
			isLoadMore = false;
			askTime = System.currentTimeMillis();
			String s = sessionManager.getSettingsDetails().get("kitchen_sec");
			// A missing setting counts as "0", the non-check-list mode.
			if (s == null) {
				s = "0";
			}



			kitchen_sec = Integer.parseInt(s);
			// In check-list mode (1) no FLAG_REFRESH is posted from here. In every other mode the
			// spinner is stopped after MESSAGE_DELAYED_TIME.
			switch (kitchen_sec) {
				case 1:
					break;
				default:
					handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
			}
		}

		@Override
		public void onLoadMore(boolean isSilence) {
			// Load-more fetches nothing; it only ends the loading state through the same delayed
			// FLAG_REFRESH.
			handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
		}
	};


	/**
	 * Both save paths call refreshKitchenListNew, which clears these two lists, before appending
	 * the order they just processed. After a save they therefore hold only that order, for the
	 * got-record requests.
	 */
	private ArrayList<String> al_storeorder_id = new ArrayList<>();
	private ArrayList<StoreOrderBean> al_storeorders = new ArrayList<>();
	/**
	 * setQrKitchenPrintRecord appends one entry for each scan-order print that it goes on to
	 * report to the server.
	 */
	private ArrayList<PrintedKitchen> al_printed_kitchen = new ArrayList<>();
	/**
	 * Cleared by every list refresh. addQrKitchenBeanToDB adds one PrintedKitchenId for each scan
	 * order it processes.
	 */
	private ArrayList<PrintedKitchenId> al_got_kitchenId = new ArrayList<>();
	//待打印的订单
	//当前使用的判断打印逻辑的为：确定有未打印的单才开始进行打印
	private ArrayList<KitchenBeanNew> needsPrintOrders = new ArrayList<>();
	/**
	 * Makes onResume store the flag_is_need_to_type preference only on the first resume after
	 * creation.
	 */
	private boolean isFirst = true;
	/**
	 * One Gson instance shared by request logging and by the toJson/fromJson round trips that
	 * deep-copy orders and goods before they are changed.
	 */
	private Gson gson = new Gson();

	/**
	 * Counts consecutive connect failures for the sound alert. Every successful print resets it
	 * together with the other two counters below.
	 */
	private int printConnectFailTimes = 0;
	/**
	 * Counts consecutive connect failures that were not timeouts. Every fourth one is reported to
	 * the server as error type 1.
	 */
	private int noTimeout_printConnectFailTimes = 0;
	/**
	 * Counts connect failures that happened while an order was stuck. With the guard app
	 * installed, the third one hands over to that app.
	 */
	private int timeout_printConnectFailTimes;

	/**
	 * Print-done updates that failed or came back with status -1. automaticPrint resends each of
	 * them before it looks for new work, and the resend removes an entry on status 1.
	 */
	ArrayList<TcpSetPrintJobRequest> alTcpSetPrintJobRequest = new ArrayList<>();
	/**
	 * Printed rows that have not yet been reported to the API, filled by
	 * searchKitchenBeans_isPrintedToApi. updatePrintedKitchenBean marks them isPrintedToApi=1
	 * after a successful list response.
	 */
	ArrayList<KitchenBeanNew> alPrintedKitchenBeans = new ArrayList<>();
	/**
	 * Orders held back by the delay rules. searchKitchenBeans_isDelayPrint replaces it with fresh
	 * query results, and clearAutomaticPrint empties it.
	 */
	ArrayList<KitchenBeanNew> alDelayPrinteKitchen = new ArrayList<>();


    /**
     * Both are measured in GB2312 bytes, not chars, because a Chinese character fills two printer
     * columns; they are set by setNeedLength.
     */
	//中间显示数量和单位 最大长度 右显示总价的最大长度
	private int maxRight, maxMiddle;

	private final int COUNTDOWNSEC_AUTOPRINT = 60;
    /**
     * Result holder shared by getLocalKitchBean and getLocalKitchBeanUseLike. Each call overwrites
     * it, and callers receive this same list instance.
     */
    ArrayList<KitchenBeanNew> localKitchenBeans;


	/**
	 * Keyed by transfer_kitchen_order. setKitchenBeanDelayPrint removes an order's entry when that
	 * order is released, and onDestroy clears the whole map.
	 */
	public HashMap<String, KitchenBeanNew> hmDelayPrint = new HashMap<>();//KT延時
	/**
	 * Keyed by table_flag_sn. A group is removed when its last held order is released, or when the
	 * whole group is released through setKitchenDelayPrintGroup.
	 */
	public HashMap<String, KitchenDelayPrintGroup> hmDelayPrintGroup = new HashMap<>();//KT延時
	//没展示的加入进来的商品 transfer_kitchen_order,parent_order_sn
	public HashMap<String, String> hmDelayPrintKitchenBeansForGroup = new HashMap<>();//KT延時

	private TextView tv_local_delay_print;//设备延迟打印界面
    private Switch switch_is_open_debug;
    /**
     * When true, the ESC ticket gets one extra blank line at each break.
     */
	//是否需要多打印空行
	//是否要加空行
	boolean needBlank;

	/**
	 * Every bean recorded as printed in this session, in print order. The export button writes it
	 * out as the _KitchenAll file.
	 */
	private ArrayList<KitchenBeanNew> alPrintedAll = new ArrayList<>();

	/**
	 * Runs on the looper of the thread that created the fragment. Worker threads and timers post
	 * here, so list, dialog and adapter changes happen on that one thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Stops both the pull-down spinner and the load-more footer.
				case FLAG_REFRESH:
					xRefreshView.stopRefresh();
					clearFooter();
					break;
				case FLAG_PRINT_SUCCESS:
					// Only beans with a non-blank parent_order_sn are reported as printed to the
					// server. Test prints and null payloads skip that step, but the counter reset
					// below still runs.
					if (msg.obj instanceof KitchenBeanNew) {
						KitchenBeanNew printedBean = (KitchenBeanNew) msg.obj;
						if (printedBean.parent_order_sn != null && printedBean.parent_order_sn.trim().length() > 0) {
							tcpUpdatePrintjobsRecord(printedBean);
						}
					}
					// One successful print clears all three failure counters, so every threshold
					// below counts only consecutive failures.
					printConnectFailTimes = 0;
					noTimeout_printConnectFailTimes = 0;
					timeout_printConnectFailTimes = 0;
					adapter.setPrintFailOrder(null);
					break;
				case FLAG_PRINT_FAILED:
					// A failure message without text is ignored completely, including the
					// failed-order mark.
					if (msg.obj == null) {
						break;
					}
					// Marks the order currently being auto-printed as failed in the adapter. The
					// next success clears the mark with null.
					adapter.setPrintFailOrder(printOrderBean);
					// Branches compare msg.obj with localized resource strings. A failure text
					// that matches none of them, such as a raw exception message, only marks the
					// order in the adapter.
					if (msg.obj.equals(context.getString(R.string.printer_error))) {
						promptDialog.showPrinterStatusDialog(100, "" + msg.obj.toString(),
								CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.PRINT_STATUS);
						CommonFileds.isPrintStatusDialogShow = true;
						MyApplication.getInstance().playPrintCoverError(MyApplication.getInstance().currentKitchenPos.pos_name);
					} else if (msg.obj.equals(context.getString(R.string.wifi_printer_connect_fail))) {
						// The dialog title is shown only while auto print is on.
						promptDialog.showTitle = switch_auto_print.isChecked();
						// isTimeOut and isBacklog are set by getPrintOrderBean when the same order
						// is picked twice in a row. Neither set means an ordinary connect failure.
						if (!promptDialog.isTimeOut && !promptDialog.isBacklog) {
							printConnectFailTimes++;
							// The sound plays on the 4th, 8th, 12th and so on consecutive ordinary
							// failure, because the counter resets each time it passes 3.
							if (printConnectFailTimes > 3) {
								MyApplication.getInstance().playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
								printConnectFailTimes = 0;
							}
							// After 4 consecutive ordinary failures an error record of type 1 is
							// sent to the server, and this counter starts again.
							noTimeout_printConnectFailTimes++;
							if (noTimeout_printConnectFailTimes > 3) {
								String errorRmk = context.getString(R.string.kitchen_notimeout_printConnect_fail,
										MyApplication.getInstance().currentKitchenPos.pos_name);
								insertPosError(errorRmk, 1);
								noTimeout_printConnectFailTimes = 0;
							}
						} else {
							// A stuck order also plays the backlog sound, on every such failure.
							if (promptDialog.isBacklog) {
								MyApplication.getInstance().playPrintConnectFailStock(MyApplication.getInstance().currentKitchenPos.pos_name);
							}
							// Because the counter is at least 1 after the increment, the block
							// below runs on every timeout failure: backlog is set and an error of
							// type 2 is recorded.
							timeout_printConnectFailTimes++;
							if (timeout_printConnectFailTimes > 0) {
								// backlog makes the next successful connection in
								// callBackPrintStatus report the problem as resolved.
								backlog = true;
								//守护程序存在且多次超时，交给守护程序重启
								if (CommonUtils.checkApkExist(context, CommonFileds.guardPackage) != null
										&& timeout_printConnectFailTimes > 2) {
									// On the third timeout with the guard app installed, this app
									// hands control to the guard app. The return skips the dialog
									// and ping timer below.
									CommonUtils.suicideAfterStartOtherApp(context, CommonFileds.guardPackage);
									return;
								}
								String errorRmk = context.getString(R.string.kitchen_timeout_printConnect_fail,
										MyApplication.getInstance().currentKitchenPos.pos_name);
								insertPosError(errorRmk, 2);
							}
							// Clearing isTimeOut means the next failure counts as ordinary unless
							// getPrintOrderBean flags the same order again.
							promptDialog.isTimeOut = false;
						}
						// GET_SHOULD_PRINT on this handler turns auto print off and back on eight
						// seconds later, which pauses automatic printing while the connection is
						// retried.
						handler.sendEmptyMessageDelayed(GET_SHOULD_PRINT, 0);
						promptDialog.showPrinterStatusDialog(101, "" + msg.obj.toString(),
								CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
						// Starts the dialog countdown; when it ends, the dialog is confirmed,
						// which retries the Wi-Fi connection.
						countDownPing(CommonFileds.KitchenScheduledSec * 1000);
						CommonFileds.isPrintWifiStatusDialogShow = true;
					} else if (msg.obj.equals(context.getString(R.string.wifi_printer_stuck))) {
						backlog = true;
						handler.sendEmptyMessageDelayed(GET_SHOULD_PRINT, 0);
						promptDialog.showPrinterStatusDialog(101, "" + msg.obj.toString(),
								CommonFileds.DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
						CommonFileds.isPrintWifiStatusDialogShow = true;
					}
					break;
				case FLAG_AUTO_ASK:
					autoAsk();
					break;
				case FLAG_TCP_REFRESH:
					Log.e("hash", "hashCode6: " + kitchenBeans.hashCode());
					// Posted every 60 seconds by the refresh timer, so time-based cells in the
					// list are redrawn without reloading data.
					adapter.notifyDataSetChanged();
					break;
				case FLAG_TCPDEVICE_REFRESH:
					// Sent 5 seconds after a successful internet check, so the POS list fetched
					// just before it can be pinged.
					CommonUtils.pingAllTcpDevices(promptDialog.adapter);
					break;
				case FLAG_PRINT_TEST:
					// Sent once, one second after onCreateView; it prints a test slip with the
					// time and kitchen name.
					tv_test_print.performClick();
					break;
				case FLAG_CLICK_EPAIR_TEST:
					// Sent five seconds after onCreateView; it restarts the app once per calendar
					// day through compareDateRestartApp.
					compareDateRestartApp();
					break;
				case OPEN_AUTO_PRINT:
					// Reopens auto print after operAutoPrintSwitch paused it. The check keeps a
					// switch that is already on from being set again.
					if (!switch_auto_print.isChecked()) {
						switch_auto_print.setChecked(true);
					}
					break;
				case GET_SHOULD_PRINT:
					// Toggles the auto-print switch; the switch listener starts or removes the
					// countdown.
					operAutoPrintSwitch();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Dedupe keys for toPrint. A new key equal to the last one, while auto print is on, is
	 * reported as a stuck printer instead of being printed again.
	 */
	private String oldPrintMsg = "";
	private String newPrintMsg = "";

	/**
	 * This executor runs one task at a time, so print jobs never overlap.
	 */
	ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();


	/**
	 * Daemon timer created by doneTimer. stopCountDown cancels it, and only onCreateView creates
	 * it again.
	 */
	private Timer refreshtimer;
	private Switch switch_local_delay_print;
	private boolean needCountDownTimerStart = true;
	int oldTime;

	/**
	 * Leaves context, services and session fields unset; only the two-argument constructor
	 * prepares them, and the rest of the fragment relies on them.
	 */
	public KitchenFragment() {
	}


    /**
     * Reads the session id and user id once. Every API request built later sends these two values.
     */
    public KitchenFragment(final ManageActivity context, final APIService apiService) {
        this.context = context;
        this.mAPIService = apiService;
        this.sessionManager = SessionManager.getInstance(context);
        this.dataBaseHelper = DataBaseHelper.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        // The labels must be loaded here, because ticket and dialog code uses these fields
        // directly without checking for null.
        getString();
    }

    private void getString() {
        str_bad_net = context.getString(R.string.str_bad_net);
        str_no_data = context.getString(R.string.str_no_data);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_wait_num = context.getString(R.string.str_wait_num);
        // Labels that come before a value get a full-width colon appended, so ticket code can join
        // label and value directly; str_pick_up_time gets an ASCII colon instead.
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
     * Gives printer status callbacks back to the activity, so they do not reach a destroyed
     * fragment. It then stops all countdowns and clears the split and delay maps.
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
        CommonUtils.screen_orientation_landscape(manageActivity, true, 1);
        hmKitchenBeanNewGroup.clear();
        hmDelayPrint.clear();
        hmDelayPrintKitchenBeansForGroup.clear();
        super.onDestroy();
    }

    /**
     * The fragment takes over printer status callbacks while it is shown; onHiddenChanged and
     * onDestroy give them back to the activity.
     */
    @Override
    public void onResume() {
        if (myPrinter != null) {
            myPrinter.printStatusListener = this;
        }
        // The flag_is_need_to_type preference is written only on the first resume. After that,
        // onHiddenChanged keeps it in step with visibility.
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

    /**
     * Follow stores always get the check-list switch turned off and hidden, whichever way
     * visibility changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        //follow店铺去掉打印和响铃
        if(MyApplication.getInstance().currentKitchenPos!=null){
            if(MyApplication.getInstance().currentKitchenPos.is_follow==1){
                switch_sec.setChecked(false);
                ll_sec.setVisibility(View.GONE);
            }
        }
        // Hiding clears the kitchen flag, stops auto print and gives printer callbacks back to the
        // activity. Showing does the reverse and reloads the list.
        if(hidden){
            LocalPreference.getInstance(context).putString("flag_is_need_to_type",null);
            //隐藏时取消自动打印
            if(switch_auto_print.isChecked()){
                // performClick toggles the switch, which fires its listener; the listener removes
                // the pending countdown ticks and saves false.
                switch_auto_print.performClick();
            }
            if (myPrinter != null) {
                myPrinter.printStatusListener = (ManageActivity) getActivity();
            }
            CommonUtils.screen_orientation_landscape(manageActivity,true,1);
        }else{
            // When this POS is a kitchen, showing the fragment forces lock, order ring and auto
            // print on, whatever they were before.
            if(MyApplication.getInstance().currentKitchenPos!=null){
                String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
                switch_lock.setChecked(true);
                switch_order_ring.setChecked(true);
                switch_auto_print.setChecked(true);
                if(pos_name!=null&&pos_name.trim().length()>0){
                    tv_title.setText(pos_name);
                }
                LocalPreference.getInstance(context).putString("flag_is_need_to_type","kitchen");

            }else{
                LocalPreference.getInstance(context).putString("flag_is_need_to_type",null);
            }
            if (myPrinter != null) {
                myPrinter.printStatusListener = this;
            }
            tv_printer_con_type.setText(myPrinter.getPrinterConType());
            // The list is reloaded from the local tables, because orders saved while the fragment
            // was hidden are not yet in kitchenBeans.
            refreshKitchenListNew();
            CommonUtils.screen_orientation_landscape(manageActivity,false,1);
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Stops all countdowns, drops pending handler work and clears the flag_is_need_to_type
     * preference, so other screens no longer treat this POS as a kitchen.
     */
    public void removeMessages(){
        stopCountDown();
        handler.removeMessages(FLAG_AUTO_ASK);
        handler.removeMessages(FLAG_REFRESH);
        handler.removeMessages(FLAG_AUTO_PRINT);
        handler.removeMessages(FLAG_PRINT_SUCCESS);
        //清空全局标示
        LocalPreference.getInstance(context).putString("flag_is_need_to_type",null);
    }

    /**
     * Order matters here. initTipDialog comes before initView, because addSwitchListener may show
     * the lock bubble; initPrinter comes after initView. currentKitchenPos must be set, since its
     * tcp_ipaddr and pos_name are read without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kitchen, container, false);
        CommonFileds.kitchenFragment=this;
        // pos_ip and printer_ip are copied into every print-job record sent to the server; either
        // is left out of a record when it is null.
        pos_ip = MyApplication.getInstance().currentKitchenPos.tcp_ipaddr;
        printer_ip = sessionManager.getSettingsDetails().get("front_ip");
        //默认N张打印
        kitchen_n_print = sessionManager.getSettingsDetails().get("kitchen_n_print");
        //初始化打印机
        myPrinter = MyPrinter.getInstance(context);
        // Opens the wait-call table DAO that the local delay rule needs.
        initDao();
        initTipDialog();
        initView(view);
        // Builds myNewPrinter. Before this line, any code path that uses it would fail, so test
        // and print messages are only posted after it.
        initPrinter();
        // Sets up the loading and prompt views, or shows the offline prompt.
        askData(false);

        // The activity is taken again here because wifiSetDialog comes from it and
        // tcpUpdatePrintjobsRecord uses it to message TCP clients.
        manageActivity = (ManageActivity) getActivity();
        wifiSetDialog = manageActivity.getWifiSetDialog(manageActivity);
        //开启刷新定时
        doneTimer();
        // The test slip prints one second after creation, once myNewPrinter exists.
        handler.sendEmptyMessageDelayed(FLAG_PRINT_TEST,1000);
        // The daily-restart check runs five seconds after creation.
        handler.sendEmptyMessageDelayed(FLAG_CLICK_EPAIR_TEST,5000);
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
        // The date is kept as yyyy-MM-dd text. A stored date that differs from today triggers a
        // restart; with no stored date, today is saved and nothing restarts, so a first run never
        // restarts.
        String remember_date = LocalPreference.getInstance(context).getString("remember_date");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = format.format(new Date());
        if(remember_date!=null&&remember_date.length()>0) {
           //对比当前时间
            if(!remember_date.equals(nowDate)){
                LocalPreference.getInstance(context).putString("remember_date",nowDate);
                // Triggers the one-click repair path in onClick: the repair flag is set, local
                // kitchen records are deleted and the user is logged out.
                tv_restartapp.performClick();
            }
        }else{
            LocalPreference.getInstance(context).putString("remember_date",nowDate);
        }
    }

    /**
     * The task runs on the Timer's daemon thread. It only posts FLAG_TCP_REFRESH, so the adapter
     * update happens on the handler's thread.
     */
    private void doneTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = FLAG_TCP_REFRESH;
                handler.sendMessage(message);
            }
        };
        refreshtimer = new Timer(true);
        // First run after 1 second, then every 60,000 ms.
        refreshtimer.schedule(task, 1000, 60000);
    }

    /**
     * Builds the lock tip bubble once. Its text is the lock tip label loaded in getString.
     */
    private void initTipDialog() {
            leftTopWindow = new BubblePopupWindow(context);
            View view = LayoutInflater.from(context).inflate(R.layout.tip_popup_view, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvContent.setText(str_kitchen_lock_tip);
            leftTopWindow.setBubbleView(view);
    }


    /**
     * initDialog runs first, because the switch and text listeners attached below use
     * promptDialog1 and the other dialogs.
     */
    private void initView(View view) {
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
            // For follow stores the check-list switch is forced off and its row is hidden.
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

        // The switches are restored from saved settings before the click and text listeners are
        // attached.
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


        // Clearing any of these three search fields to blank reloads the unfiltered list.
        addTextChangedListener(et_waitnum, iv_waitnum_close);
        addTextChangedListener(et_order_sn, iv_order_sn_close);
        addTextChangedListener(et_kitchen_order, iv_kitchen_order_close);

        initXRefreshView(view);
        // The adapter gets this list, but refreshKitchenListNew replaces the kitchenBeans
        // reference at once and hands the new list to the adapter through updateData.
        kitchenBeans = new ArrayList<>();
        adapter = new KitchenAdapter(context, this, kitchenBeans);
        Log.e("hash", "hashCode0: " + kitchenBeans.hashCode());
        recyclerView.setAdapter(adapter);
        // The first list load also sets order_printer_id, which the delete and update helpers
        // depend on.
        refreshKitchenListNew();

        // The list of offline save-failure entries starts empty for each created view.
        savefailKitchenBeansJson = new ArrayList<>();

    }

    /**
     * Restores every switch from settings. Some are set before their listener is attached, so that
     * restore does not write the value back or start timers twice.
     */
    private void addSwitchListener() {
        // A missing value defaults to 10 seconds. A stored value that is not a number makes
        // parseInt throw here.
        String secStr = sessionManager.getSettingsDetails().get("kitchen_print_sec");
        if (secStr == null) {
            secStr = "10";
        }
        default_print_sec = Integer.parseInt(secStr);
        et_sec.setText("" + default_print_sec);

        String kitchenSecStr = sessionManager.getSettingsDetails().get("kitchen_sec");
        if (kitchenSecStr == null) {
            kitchenSecStr = "0";
        }
        kitchen_sec = Integer.parseInt(kitchenSecStr);

        // The visible switch_sec state decides whether getSec starts the check-list timer a few
        // lines below.
        if (kitchen_sec == 1) {
            tv_checklist.setVisibility(View.VISIBLE);
            switch_sec.setChecked(true);
        } else {
            tv_checklist.setVisibility(View.GONE);
            switch_sec.setChecked(false);
        }
        // -1 tells startAutoPrintCountDownHandler to begin from the full period instead of
        // resuming.
        currentCountDownSec = -1;
        startAutoPrintCountDownHandler();

        // Turning the switch on starts the countdown and turning it off removes pending ticks;
        // both states are saved under kitchen_auto_print.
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
        // The on-off or off-on sequence makes the listener run, so the countdown started above
        // ends in the saved state. A stored false removes the ticks, and a stored true with the
        // switch already on restarts them.
        autoPrint  = LocalPreference.getInstance(context).getBoolean("kitchen_auto_print",true);
        if(autoPrint){
            if(switch_auto_print.isChecked()){
                switch_auto_print.setChecked(false);
                switch_auto_print.setChecked(true);
            }
        }else{
            switch_auto_print.setChecked(true);
            switch_auto_print.setChecked(false);
        }
        // Quick mode always starts off. While it is on, setKitchenPrintRecord marks prints locally
        // without notifying the server.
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
                // Any pending FLAG_AUTO_ASK is dropped first, so switching back and forth never
                // leaves two check-list cycles running.
                handler.removeMessages(FLAG_AUTO_ASK);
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
        if(switch_sec.isChecked()){
            getSec();
        }
        // The multiple-copies mode is only saved here. hanleMultiple reads the switch each time an
        // order is saved.
        switch_multiple.setChecked(LocalPreference.getInstance(context).getBoolean("kitchen_multiple",false));
        switch_multiple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalPreference.getInstance(context).putBoolean("kitchen_multiple",isChecked);
            }
        });
        //直接用锁的状态
        if(MyApplication.getInstance().isKitchenLock(SessionManager.getInstance(context))){
            // The starting lock state comes from the session and also shows the tip bubble under
            // the lock row.
            switch_lock.setChecked(true);
            leftTopWindow.show(ll_lock, 80, 0);
        }else{
            switch_lock.setChecked(false);
        }
        // Locking saves kitchen_lock=1 directly. Unlocking first asks for confirmation, and the
        // dialog's cancel turns the switch back on.
        switch_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sessionManager.putSessionInfoSettings("kitchen_lock","1");
                    leftTopWindow.show(ll_lock, 80, 0);
                } else {
                    promptDialog1.showDialog(0,
                            str_kitchen_unlock_will,
                            CommonFileds.DialogType.TYPE_CONFIRM);
                }
            }
        });

        //初始化tcp服务开关
        if (TcpServer.tcpServer.isServerStart()) {
            switch_tcp_service.setChecked(true);
        } else {
            switch_tcp_service.setChecked(false);
        }
        switch_tcp_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //点了锁之后tcp不能点击
                if(switch_lock.isChecked()){
                    // While locked, the change is reverted, so the TCP server cannot be started or
                    // stopped from here.
                    switch_tcp_service.setChecked(!isChecked);
                    return;
                }
                if (isChecked) {
                    // The TCP server belongs to ManageActivity, so it keeps running however this
                    // fragment changes.
                    CommonFileds.manageActivity.startTcpServer();

                } else {
                    CommonFileds.manageActivity.stopTcpServer();
                }

            }
        });

        //拆分打印
        if(MyApplication.getInstance().currentKitchenPos.is_follow==1){
            // Follow stores never split tickets, and the row is hidden.
            switch_split_print.setChecked(false);
            ll_split_print.setVisibility(View.GONE);
        }else{
            switch_split_print.setChecked(LocalPreference.getInstance(context).getBoolean("kitchen_split_print",false));
        }
        switch_split_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same lock guard as the TCP switch: a toggle made while locked is undone and
                // not saved.
                if(switch_lock.isChecked()){
                    switch_split_print.setChecked(!isChecked);
                    return;
                }
                LocalPreference.getInstance(context).putBoolean("kitchen_split_print",isChecked);
            }
        });

    }
    /**
     * Read once in the constructor. Every API request and PrintedKitchen record carries them.
     */
    private String sessionId, userId;
    //自动打印开关
    //锁定条件及重置开关
    private Switch switch_lock, switch_sec, switch_auto_print;
    /**
     * tv_countDown shows the check-list timer and tv_sec_autoPrint shows the auto-print countdown;
     * the two timers are independent.
     */
    private TextView tv_countDown, tv_sec_autoPrint;
    //Check list
    //显示打印进度
    private TextView tv_checklist, tv_restartapp;
    /**
     * Reads the period fresh on each start, so a changed setting applies from the next cycle.
     * Example: period 30 and switch turned off at 12; currentCountDownSec is 12, so turning it
     * back on resumes at 12.
     */
    private void startAutoPrintCountDownHandler() {
        // A missing setting means 30 seconds; a value that is not a number makes parseInt throw.
        String sec = LocalPreference.getInstance(context).getString("kitchen_post_print_sec");
        if (sec != null) {
            tempTime = Integer.parseInt(sec);
        } else {
            tempTime = 30;
        }

        // oldTime keeps the configured period, to tell a fresh start apart from a resume.
        oldTime = tempTime;

        // -1 marks a fresh cycle, and a position equal to the full period means no tick has
        // happened yet; in both cases the countdown starts from the full period.
        if (currentCountDownSec == -1 || currentCountDownSec == oldTime) {
            //nothing happened
            //continue count down
        } else {

            //the time changed
            tempTime = currentCountDownSec;
        }

        // The first tick is posted one second later and carries the start value; the label shows
        // that value straight away.
        Message message = Message.obtain();
        message.what = GET_SHOULD_PRINT;
        message.obj = tempTime;
        tv_sec_autoPrint.setText(tempTime + "");
        countDownHandler.sendMessageDelayed(message, 1000);
    }
    /**
     * Removing both message kinds fully stops the countdown. A tick already being handled can
     * still post its next one, which is why stopping always goes through here.
     */
    private void reMoveAutoPrintCountDownHandler() {
        countDownHandler.removeMessages(GET_SHOULD_PRINT);
        changeCountDownSecHandler.removeMessages(CHANGE_AUTO_PRINT_SEC);
    }

    /**
     * Schedules tcpSelect180PrintjobsRecord every minute, the first run immediately, on its own
     * scheduled pool.
     */
    private void set180Printjobs() {
        ScheduledExecutorService service = Executors
                .newScheduledThreadPool(5);
// 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tcpSelect180PrintjobsRecord();
            }
        }, 0, 1, TimeUnit.MINUTES);
    }


    /**
     * Ties each search field to its clear icon and reruns the search whenever all three fields
     * become blank.
     */
    private void addTextChangedListener(final EditText et, final ImageView iv_close) {
        et.post(new Runnable() {
            @Override
            public void run() {
                // Sizing waits for layout through post, because getHeight is 0 before that.
                // Example: a field 96 px high gives the icon 24 px top and bottom padding, 10dp
                // left and 2dp right.
                int padding_10 = CommonUtils.dp2px(context, 10);
                int padding_2 = CommonUtils.dp2px(context, 2);
                iv_close.getLayoutParams().height = et.getHeight();
                int padding = et.getHeight() / 4;
                iv_close.setPadding(padding_10, padding, padding_2, padding);
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while its own field has text.
                if (et.getText().length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }
                /*
                如果三个都是空的，就重新搜索一下；//避免停留在空格搜索
                 */
                String str_waitnum = et_waitnum.getText().toString();
                String str_ordersn = et_order_sn.getText().toString();
                String str_kitchen_ordersn = et_kitchen_order.getText().toString();
                // Only an all-blank state reloads the list; typing only changes the text, and
                // tv_search runs the filtered query.
                if (str_waitnum.trim().length() == 0 && str_ordersn.trim().length() == 0 && str_kitchen_ordersn.trim().length() == 0) {
                    refreshKitchenListNewForSearch();
                }
            }
        });
        // Clearing the text triggers the watcher above, which hides the icon and may reload the
        // list.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });
    }


    /**
     * promptDialog handles the printer-status prompts (flags 100 and 101), and promptDialog1
     * confirms unlocking (flags 0 and 1).
     */
    private void initDialog() {
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // The printer objects are rebuilt before every retry, so a retry never reuses a
                // stale connection object.
                initPrinter();
                if (flag == 101) {
                    getInternetAvailable();
                    myPrinter.attempWifiConn(null);
                } else if (flag == 100) {
                    // While the printer error flag is set, confirming only reports the error again
                    // through the status listener, and nothing is printed.
                    if (CommonFileds.isPrintErr) {
                        String message = context.getString(R.string.printer_error);
                        myPrinter.printStatusListener
                                .callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS,
                                        message);
                        return;
                    }
                    // With auto print on, the retry goes through the normal queue; otherwise only
                    // a connection attempt is made.
                    if (switch_auto_print.isChecked()) {
                        automaticPrint();
                    } else {
                        myNewPrinter.connectUSBPrinter(false, null);
                    }
                }
            }

            // Cancelling stops the ping countdown, so the dialog is not confirmed again
            // automatically.
            @Override
            public void cancel() {
                if (timer_ping != null) {
                    timer_ping.cancel();
                }
            }

            @Override
            public void restartApp() {
                tv_restartapp.performClick();
            }
        });

        promptDialog1 = new PromptDialog(context, null);
        promptDialog1.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // When the switch is unchecked at confirm time, the confirmation saves
                // kitchen_lock=0; when it is checked, it saves 1 and shows the tip again.
                if (flag == 0 || flag == 1) {
                    if (switch_lock.isChecked()) {
                        sessionManager.putSessionInfoSettings("kitchen_lock", "1");
                        leftTopWindow.show(ll_lock, Gravity.BOTTOM, 0.0F);
                    } else {
                        sessionManager.putSessionInfoSettings("kitchen_lock", "0");
                    }
                }
            }

            @Override
            public void restartApp() {

            }

            @Override
            public void cancel() {
                // Cancelling the unlock confirmation puts the switch back. That re-runs the lock
                // listener, which saves kitchen_lock=1 again.
                int flag = promptDialog1.getFlag();
                if (flag == 0 || flag == 1) {
                    if (switch_lock.isChecked()) {
                        switch_lock.setChecked(false);
                    } else {
                        switch_lock.setChecked(true);
                    }
                }
            }
        });

        //kitchen_delay_print
        delayPrintDialog = new KitchenDelayPrintDialog(context);
    }

    /**
     * Checks that the API host is reachable. If it is, it refreshes the POS list and, five seconds
     * later, pings the TCP devices; the result arrives through the compareTo callback.
     */
    public void getInternetAvailable() {
        String substring = CommonFileds.baseUrl.substring(CommonFileds.baseUrl.indexOf("//") + 2);
        NetUtils.isNetWorkAvailable(substring, new Comparable<Boolean>() {
            @Override
            public int compareTo(Boolean aBoolean) {
                if (aBoolean) {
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

    /*初始化xRefreshView*/
    private void initXRefreshView(View view) {
        // Pull-to-refresh and load-more are both on, with no pre-load, so every pull goes through
        // simpleXRefreshListener.
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_order_divider));
        recyclerView.addItemDecoration(divider);

        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        // Stops the spinner one second after setup, in case the view started out refreshing.
        handler.sendEmptyMessageDelayed(FLAG_REFRESH, 1000);
    }

    /**
     * Resets the footer as well as stopping load-more, so the footer does not stay in a loading or
     * no-more state.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View view = xRefreshView.getFooterView();
        if (view != null && view instanceof XRefreshViewFooter) {
            XRefreshViewFooter f = (XRefreshViewFooter) view;
            f.clearFooter();
        }
    }

    /**
     * Every view registered here is handled by this fragment's onClick, switched on the view id.
     */
    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * Text that is not a number, or a number below KitchenMinSec, is replaced by KitchenMinSec.
     * The clamped seconds are saved and used times 1000 as the timer length.
     */
    private void getSec() {
        String sec = et_sec.getText().toString();
        int time = CommonFileds.KitchenMinSec;
        try {
            time = Integer.parseInt(sec);
        } catch (Exception e) {
        }
        if (time < CommonFileds.KitchenMinSec) {
            time = CommonFileds.KitchenMinSec;
        }
        sessionManager.putSessionInfoSettings("kitchen_print_sec", "" + time);
        countDown(time * 1000);
    }

    /**
     * 倒数
     */
    private void countDown(final int millisInFuture) {
        // Any running checklist timer is cancelled first, so a fresh timer is built every time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer == null) {
            timer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long arg0) {
                    // Integer division shows whole seconds, so 9,999 ms left displays as 9.
                    tv_countDown.setText((arg0 / 1000) + "");
                }

                @Override
                public void onFinish() {
                    // The finish posts FLAG_AUTO_ASK instead of working here, so autoAsk runs on
                    // the handler's thread.
                    handler.sendEmptyMessage(FLAG_AUTO_ASK);
                }
            };
            timer.start();
        }
    }

    /**
     * Stops the check-list timer, the 60-second list refresh and the auto-print countdown. The
     * refresh timer is only recreated in onCreateView.
     */
    private void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (refreshtimer != null) {
            refreshtimer.cancel();
            refreshtimer = null;
        }
        reMoveAutoPrintCountDownHandler();
    }

    /**
     * ping倒数
     */
    public void countDownPing(final int millisInFuture) {
        // Any running ping countdown is stopped first, so re-arming from onFinish or a new failure
        // never leaves two running.
        stopCountDownPing();
        if (timer_ping == null) {
            timer_ping = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long arg0) {
                    // The title is only updated while the Wi-Fi status dialog flag is set. The
                    // last second shows "Ping ..." instead of 0.
                    if (CommonFileds.isPrintWifiStatusDialogShow && promptDialog != null) {
                        long arg1 = arg0 / 1000;
                        if (arg1 == 0) {
                            promptDialog.tv_title.setText("Ping ...");
                        } else {
                            promptDialog.tv_title.setText(arg1 + "");
                        }
                    }

                }

                @Override
                public void onFinish() {
                    // Confirming reruns the dialog's retry path (flag 101 reconnects Wi-Fi). The
                    // timer then re-arms itself, and the failure sound plays while the dialog is
                    // still open.
                    promptDialog.tv_confirm.performClick();
                    countDownPing(CommonFileds.KitchenScheduledSec * 1000);
                    try {
                        if (promptDialog.isShowing()) {
                            MyApplication.getInstance().playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
                        }
                    } catch (Exception e) {

                    }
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
     * Restarts the check-list timer when its switch is on, and refreshes askTime when online.
     */
    private void autoAsk() {
        if (switch_sec.isChecked()) {
            getSec();
        }
        if (CommonUtils.isNetworkConnected(context)) {
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            switch_sec.isChecked();
        }
    }

    /**
     * 请求接口  业务逻辑
     */
    public void askData(boolean clicked) {
        // Only prepares the list views and stamps askTime; orders reach the list through the TCP
        // path and local reloads.
        if (CommonUtils.isNetworkConnected(context)) {
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
            if (clicked) {
                recyclerView.scrollToPosition(0);
            }
            isLoadMore = false;
            // askTime changes only in check-list mode, so clicks outside that mode do not change
            // the reference time.
            if (switch_sec.isChecked()) {
                askTime = System.currentTimeMillis();
            }
        } else {
            onAskFailure(str_bad_net);
            MyToast.showToastInCenter(context, str_bad_net);
        }
    }

    /**
     * 请求失败的回调接口
     *
     * @param msg
     */
    private void onAskFailure(String msg) {
        // Blank or null text clears the prompt instead of showing "null".
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim());
        } else {
            tv_prompt.setText("");
        }
        iv_progress.setVisibility(View.GONE);
        // The list stays visible either way; the prompt is hidden only when there are rows to
        // show.
        if (kitchenBeans.size() == 0) {
            xRefreshView.setVisibility(View.VISIBLE);
        } else {
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * reset all
     */
    public void resetAll() {
        // Each cleared field fires its watcher, and the unfiltered list is reloaded once all three
        // search fields are blank.
        et_order_sn.setText("");
        et_waitnum.setText("");
    }

    /**
     * clear
     */
    public void clearYe() {
        // Clears the in-memory lists and view state only; stored rows stay in the database.
        // Unchecking the lock here opens the unlock confirmation when it was on.
        kitchenBeans.clear();
        al_storeorder_id.clear();
        al_storeorders.clear();
        adapter.notifyDataSetChanged();
        switch_lock.setChecked(false);
        switch_sec.setChecked(false);
        removeMessages();
    }

    /**
     * Same clearing as clearYe, but lock, check-list switch and timers are left as they are.
     */
    public void clearAll() {
        kitchenBeans.clear();
        al_storeorder_id.clear();
        al_storeorders.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 告诉服务器，记录厨房已得到的订单
     */
    private void setKitchenGotRecord() {
        // Tells the server which store orders this kitchen received, using the ids gathered during
        // the last save.
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        SetKitchenGotRequest setKitchenGotRequest = new SetKitchenGotRequest();

        setKitchenGotRequest.stores_id = "" + stores_id;
        setKitchenGotRequest.pos_id = "" + pos_id;
        setKitchenGotRequest.userid = userId;

        // The list is sent as it stands; its contents come from the save paths and are cleared by
        // every list refresh.
        setKitchenGotRequest.storeorder_id_arr = al_storeorder_id;

        String json = gson.toJson(setKitchenGotRequest);

        mAPIService.setKitchenGotRecord(sessionId, setKitchenGotRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    BaseResponse bean = response.body();
                    // Status -5 means the session is no longer valid: the server message is shown
                    // and the user logs in again. Other statuses are ignored.
                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Same report as setKitchenGotRecord, but each entry carries the order's JSON and app JSON;
     * the check-list text follows the request state.
     */
    private void setKitchenGotRecordWithJson() {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        SetKitchenGotRequestWithJson setKitchenGotRequest = new SetKitchenGotRequestWithJson();

        setKitchenGotRequest.stores_id = "" + stores_id;
        setKitchenGotRequest.pos_id = "" + pos_id;
        setKitchenGotRequest.userid = userId;

        setKitchenGotRequest.storeorder_id_arr = al_storeorders;

        String json = gson.toJson(setKitchenGotRequest);
        tv_checklist.setText("请求 get_json_by_storeorderid");

        mAPIService.setKitchenGotRecordWithJson(sessionId, setKitchenGotRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    tv_checklist.setText("请求 get_json_by_storeorderid 成功");
                    BaseResponse bean = response.body();
                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                tv_checklist.setText("请求 get_json_by_storeorderid 失败");
            }
        });
    }

    /**
     * An empty id list sends nothing, so this request is made only when scan orders were actually
     * received.
     */
    private void setQrKitchenGotRecordWithJson(ArrayList<PrintedKitchenId> al_printed_kitchenId) {
        if (al_printed_kitchenId.size() == 0) {
            return;
        }
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        SetTablesPrintjobsDownloadRequest setTablesPrintjobsDownloadRequest = new SetTablesPrintjobsDownloadRequest();

        setTablesPrintjobsDownloadRequest.print_pos_id = "" + pos_id;
        setTablesPrintjobsDownloadRequest.stores_id = "" + stores_id;
        setTablesPrintjobsDownloadRequest.userid = userId;

        setTablesPrintjobsDownloadRequest.kitchen_id_arr = al_printed_kitchenId;

        String json = gson.toJson(setTablesPrintjobsDownloadRequest);
        tv_checklist.setText("请求 tangshi_set_tables_printjobs_download");
        mAPIService.tangshiSetTablesPrintjobsDownload(sessionId, setTablesPrintjobsDownloadRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    tv_checklist.setText("请求 tangshi_set_tables_printjobs_download 成功");
                    BaseResponse bean = response.body();
                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                tv_checklist.setText("请求 get_json_by_storeorderid 失败");
            }
        });
    }

	//单据编号
	//排队号
	//类型
	private EditText et_waitnum, et_order_sn, et_kitchen_order;

	//按转厨房时间倒序排列
	public class OrderDateComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			KitchenBeanNew info1 = (KitchenBeanNew) obj1;
			KitchenBeanNew info2 = (KitchenBeanNew) obj2;

			// When either time is missing the two beans count as equal, so rows without a transfer
			// time keep their relative order.
			if (info2.transfer_kitchen_time == null
					|| info1.transfer_kitchen_time == null) {
				return 0;
			}

			// Arguments are swapped for descending order; for timestamps in the same text format,
			// the later one sorts first.
			return info2.transfer_kitchen_time.compareTo(info1.transfer_kitchen_time);
		}

	}

	/**
	 * Records a ticket as created on the server. insert_type 1 is used when an order arrives, and
	 * 2 for tickets produced after goods were split for this kitchen.
	 */
	private void tcpInsertPrintjobsRecord(KitchenBeanNew printOrderBean, final int insert_type) {
		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

		final TcpSetPrintJobRequest tcpSetPrintJobRequest = new TcpSetPrintJobRequest();

		// The server record is keyed by parent_order_sn, sent as kitchen_id, together with
		// table_flag.
		tcpSetPrintJobRequest.insert_type = insert_type;
		tcpSetPrintJobRequest.pos_id = "" + pos_id;
		tcpSetPrintJobRequest.stores_id = "" + stores_id;
		tcpSetPrintJobRequest.userid = userId;
		tcpSetPrintJobRequest.table_flag = "" + printOrderBean.table_flag;
		tcpSetPrintJobRequest.kitchen_id = printOrderBean.parent_order_sn;
		if (pos_ip != null) tcpSetPrintJobRequest.pos_ip = pos_ip;
		if (printer_ip != null) tcpSetPrintJobRequest.printer_ip = printer_ip;
		tcpSetPrintJobRequest.recieve_app_json = printOrderBean.receive_app_json;

		tcpSetPrintJobRequest.insert_app_json = gson.toJson(printOrderBean);
		// Without the JSON received from the client, the JSON being inserted doubles as the
		// received JSON, so both fields are always filled.
		if (printOrderBean.receive_app_json == null) {
			tcpSetPrintJobRequest.recieve_app_json = tcpSetPrintJobRequest.insert_app_json;
		}
		tcpSetPrintJobRequest.appinfo = CommonUtils.getVersionCode(context) + " " + CommonUtils.getRelaseTime();

		String inThisStr = printOrderBean.inThisStr;

		// getInThisNotInThisStr leaves doubled separators between entries; "  |  A  |    |  B  |
		// " collapses to "  |  A  |  B  |  ". The cleaned text is written back to the bean.
		if (inThisStr != null && inThisStr.contains("  |    |  ")) {
			inThisStr = inThisStr.replace("  |    |  ", "  |  ");
			printOrderBean.inThisStr = inThisStr;
		}
		tcpSetPrintJobRequest.del_reason = printOrderBean.inThisStr;
		gson.toJson(tcpSetPrintJobRequest);
		Log.e("My000", tcpSetPrintJobRequest.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mAPIService.tcpInsertPrintjobsRecord(sessionId, tcpSetPrintJobRequest).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse;
				int status;
				if (response.body() != null) {
					tv_checklist.setText("请求 tcpInsertPrintjobsRecord 成功");
					baseResponse = response.body();
					if (baseResponse.status == -5) {
						MyToast.showToastInCenter(context, baseResponse.msg);
						CommonUtils.reLogin(context);
					} else {
						status = baseResponse.status;
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				tv_checklist.setText("请求 tcpInsertPrintjobsRecord 失败");
			}
		});

	}

	/**
	 * Runs after each successful print. It updates the local print record and row state first,
	 * then notifies TCP clients, then the server.
	 */
	private void tcpUpdatePrintjobsRecord(KitchenBeanNew printOrderBean) {
		tv_checklist.setText("打印完成:" + printOrderBean.parent_order_sn);

		ArrayList<String> torecords = getLocalPrintMsg();
		String storeorder_id = printOrderBean.storeorder_id;
		if (!torecords.contains(storeorder_id)) {
			torecords.add(storeorder_id);
		}
		ArrayList<String> tospecifypos = getLocalPrintMsg();
		tospecifypos.removeAll(torecords);
		// Returns how many rows were updated; zero means the row was not marked printed yet, for
		// example for a split clone before its last part.
		int recordcount = recordPrintMsgToLocal(printOrderBean, tospecifypos);

		//tcp打印机：有新记录时通知客户端
		if (manageActivity != null && printOrderBean.printer_con_type.equals("tcp")) {

			// For TCP prints, a row that was not updated stops everything after this, so clients
			// are told only once the whole order is marked printed.
			if (recordcount <= 0) {
				return;
			}

			// The client message is serverIp///wait_num///12///diningType, sent to the client
			// identified by uniqueId.
			manageActivity.sendMsgToClient(
					printOrderBean.serverIp + "///" + printOrderBean.wait_num + "///12///" + printOrderBean.diningType, printOrderBean.uniqueId);
			// Fastfood TCP orders end after the client message; other dining types also update the
			// server.
			if (printOrderBean.diningType != null && printOrderBean.diningType.equals("fastfood")) {
				return;
			}
		}

		// When offline, the server is not notified for this job.
		if (!CommonUtils.isNetworkConnected(context)) return;

		tv_checklist.setText("请求 tcpUpdatePrintjobsRecord");

		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

		final TcpSetPrintJobRequest tcpSetPrintJobRequest = new TcpSetPrintJobRequest();

		tcpSetPrintJobRequest.pos_id = "" + pos_id;
		if (pos_ip != null) tcpSetPrintJobRequest.pos_ip = pos_ip;
		tcpSetPrintJobRequest.stores_id = "" + stores_id;
		tcpSetPrintJobRequest.userid = userId;
		tcpSetPrintJobRequest.table_flag = "" + printOrderBean.table_flag;
		// The server matches the job by parent_order_sn and table_flag, and print_app_json carries
		// the printed bean.
		tcpSetPrintJobRequest.kitchen_id = printOrderBean.parent_order_sn;
		tcpSetPrintJobRequest.print_app_json = gson.toJson(printOrderBean);

		gson.toJson(tcpSetPrintJobRequest);
		Log.e("My123", tcpSetPrintJobRequest.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mAPIService.tcpUpdatePrintjobsRecord(sessionId, tcpSetPrintJobRequest).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse;
				int status;
				if (response.body() != null) {
					tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 成功");
					baseResponse = response.body();
					if (baseResponse.status == -5) {
						MyToast.showToastInCenter(context, baseResponse.msg);
						CommonUtils.reLogin(context);
					} else {
						status = baseResponse.status;
						// Status -1 and network failures queue the request, and automaticPrint
						// resends it on its next run.
						if (status == -1) {
							tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 失败");
							alTcpSetPrintJobRequest.add(tcpSetPrintJobRequest);
						}
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 失败");
				alTcpSetPrintJobRequest.add(tcpSetPrintJobRequest);
			}
		});
	}

	/**
	 * 重新提交之前更新失败的请求
	 */
	private void tcpUpdatePrintjobsRecord(final TcpSetPrintJobRequest printRequest) {
		// Resends a queued update. Only status 1 removes it from the queue, so any other outcome
		// leaves it for the next automaticPrint.
		gson.toJson(printRequest);
		Log.e("My123", printRequest.kitchen_id + "：" + CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		mAPIService.tcpUpdatePrintjobsRecord(sessionId, printRequest).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse;
				int status;
				if (response.body() != null) {
					tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 成功");
					baseResponse = response.body();
					if (baseResponse.status == -5) {
						MyToast.showToastInCenter(context, baseResponse.msg);
						CommonUtils.reLogin(context);
					} else {
						status = baseResponse.status;
						if (status == 1) {
							alTcpSetPrintJobRequest.remove(printRequest);
						}
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				tv_checklist.setText("请求 tcpUpdatePrintjobsRecord 失败");

			}
		});
	}

	/**
	 * Asks the server for print jobs still outstanding for this kitchen; set180Printjobs repeats
	 * it every minute.
	 */
	private void tcpSelect180PrintjobsRecord() {
		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
		final Select180PrintjobsRecord.Request select180PrintjobsRecordRequest = new Select180PrintjobsRecord.Request();
		select180PrintjobsRecordRequest.pos_id = pos_id;
		select180PrintjobsRecordRequest.stores_id = stores_id;
		select180PrintjobsRecordRequest.userid = userId;
		gson.toJson(select180PrintjobsRecordRequest);
		mAPIService.tcpSelect180PrintjobsRecord(sessionId, select180PrintjobsRecordRequest).enqueue(new Callback<Select180PrintjobsRecord.Response>() {
			@Override
			public void onResponse(Call<Select180PrintjobsRecord.Response> call, Response<Select180PrintjobsRecord.Response> response) {
				Select180PrintjobsRecord.Response response1 = response.body();
				if (response1 == null) return;
				int status = response1.status;
				if (status == -5) {
					MyToast.showToastInCenter(context, response1.msg);
					CommonUtils.reLogin(context);
				} else if (status == 1) {
					// A non-empty list is treated as a connection problem: the first job id is
					// shown, a connect-fail status is raised and auto print is paused and
					// reopened.
					if (response1.list != null && response1.list.size() > 0) {
						Select180PrintjobsRecord.The180PrintJob the180PrintJob = response1.list.get(0);
						MyToast.showToastInCenter(context, str_kitchen_order + the180PrintJob.kitchen_id);

						String content = getString(R.string.wifi_printer_connect_fail);
						myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, content);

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
	 * Tells the server that a job will not print here. del_reason carries the in-this-kitchen
	 * goods names and del_remarks the explanation text.
	 */
	public void tcpDeletPrintJobsRecord(KitchenBeanNew kitchenBeanNew, int del_reason, String del_remarks) {
		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
		TcpDeletePrintJobsRequest tcpDeletePrintJobsRequest = new TcpDeletePrintJobsRequest();
		tcpDeletePrintJobsRequest.pos_id = pos_id;
		tcpDeletePrintJobsRequest.stores_id = stores_id;
		tcpDeletePrintJobsRequest.userid = userId;

		String inThisStr = kitchenBeanNew.inThisStr;
		if (inThisStr != null && inThisStr.contains("  |    |  ")) {
			inThisStr = inThisStr.replace("  |    |  ", "  |  ");
			kitchenBeanNew.inThisStr = inThisStr;
		}

		tcpDeletePrintJobsRequest.del_reason = kitchenBeanNew.inThisStr;
		// The remarks get the same separator clean-up as inThisStr, so both fields use single "  |
		// " separators.
		if (del_remarks != null && del_remarks.contains("  |    |  ")) {
			del_remarks = del_remarks.replace("  |    |  ", "  |  ");
		}
		tcpDeletePrintJobsRequest.del_remarks = del_remarks;
		tcpDeletePrintJobsRequest.kitchen_id = kitchenBeanNew.parent_order_sn;
		tcpDeletePrintJobsRequest.table_flag = kitchenBeanNew.table_flag;
		gson.toJson(tcpDeletePrintJobsRequest);
		mAPIService.tcpDeletPrintJobsRecord(sessionId, tcpDeletePrintJobsRequest).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse = response.body();
				if (baseResponse == null) return;
				int status = baseResponse.status;
				if (status == -5) {
					MyToast.showToastInCenter(context, baseResponse.msg);
					CommonUtils.reLogin(context);
				} else {
					// Any status other than -5 shows the server's message as a toast.
					MyToast.showToastInCenter(context, baseResponse.msg);
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {

			}
		});
	}

	/**
	 * Reports a printer problem for this kitchen. Type 1 comes from repeated ordinary connect
	 * failures and type 2 from failures while an order was stuck.
	 */
	private void insertPosError(String errorRmk, int type) {
		int stores_id = CommonFileds.currentStore.stores_id;
		int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
		String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
		String appInfo = CommonUtils.getVersionCode(context) + " " + CommonUtils.getRelaseTime();

		InsertPosError.Request request = new InsertPosError.Request();
		request.pos_id = pos_id;
		request.stores_id = stores_id;
		request.userid = userId;
		request.pos_name = pos_name;
		request.appinfo = appInfo;
		request.rmk = errorRmk;
		request.type = type;
		gson.toJson(request);
		mAPIService.insertPosError(sessionId, request).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				BaseResponse baseResponse = response.body();
				if (baseResponse == null) return;
				int status = baseResponse.status;
				if (status == -5) {
					MyToast.showToastInCenter(context, baseResponse.msg);
					CommonUtils.reLogin(context);
				} else if (status == 1) {
					MyToast.showToastInCenter(context, baseResponse.msg);
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {

			}
		});
	}

	/**
	 * 切换自动打印开关；关闭时延迟8秒发送消息50
	 */
	private void operAutoPrintSwitch() {
		// Turning the switch on goes through its listener, so the countdown starts again from its
		// saved position.
		if (switch_auto_print.isChecked()) {
			switch_auto_print.setChecked(false);
			handler.sendEmptyMessageDelayed(OPEN_AUTO_PRINT, 8000L);
		} else {
			switch_auto_print.setChecked(true);
		}
	}

	/**
	 * Reloads all rows of this store and printer, sorted newest first, and hands the new list to
	 * the adapter. The load also deletes orders that no longer have goods.
	 */
	private void refreshKitchenListNew() {
		al_storeorder_id.clear();
		al_storeorders.clear();
		al_got_kitchenId.clear();
		// This call also sets order_printer_id to the current kitchen, which later deletes and
		// goods updates depend on.
		kitchenBeans = getLocalKitchBean(CommonFileds.currentStore.stores_id, null, null, null, null);
		if (kitchenBeans != null && kitchenBeans.size() > 0 && isOpenDebug) {
			FileUtils.writeTxtToFile(gson.toJson(kitchenBeans), FILEPATH, "kitchenBeans-" + System.currentTimeMillis() + ".txt");
		}

		OrderDateComparator orderDateComparator = new OrderDateComparator();
		try {
			// A sort failure is logged and the unsorted list is shown.
			Collections.sort(kitchenBeans, orderDateComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.updateData(kitchenBeans);
	}

	private void refreshKitchenListNewForSearch() {
		// Auto print is switched off first, so a search cannot be followed by automatic printing
		// of the filtered rows.
		switch_auto_print.setChecked(false);
		clearAutomaticPrint();
		al_storeorder_id.clear();
		al_storeorders.clear();
		al_got_kitchenId.clear();
		// The search uses the like-query variant; table_flag_sn is not filtered, and kitchen
		// orders match by substring.
		kitchenBeans = getLocalKitchBeanUseLike(CommonFileds.currentStore.stores_id,
				et_waitnum.getText().toString().trim(), null, et_order_sn.getText().toString().trim(),
				et_kitchen_order.getText().toString().trim());
		if (kitchenBeans != null && kitchenBeans.size() > 0 && isOpenDebug) {
			FileUtils.writeTxtToFile(gson.toJson(kitchenBeans),
					FILEPATH, "kitchenBeans-" + System.currentTimeMillis() + ".txt");
		}

		OrderDateComparator orderDateComparator = new OrderDateComparator();
		try {
			Collections.sort(kitchenBeans, orderDateComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.updateData(kitchenBeans);
	}


	/**
	 * 二维码点餐：获取厨打群信息。
	 */
	private void getQrKitchenListNew(final long time) {
		// Refreshes shared info from the activity, then asks the server for scan-order jobs.
		// Printed but unreported rows are sent along and marked reported when the response
		// arrives.
		if (manageActivity != null) {
			manageActivity.getNeedfulInfo();
		}
		al_got_kitchenId.clear();

		KitchenRequest kitchenRequest = new KitchenRequest();
		int stores_id = CommonFileds.currentStore.stores_id;
		int print_pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
		kitchenRequest.stores_id = stores_id;
		kitchenRequest.userid = userId;
		kitchenRequest.print_pos_id = print_pos_id;

		// The current printer state is sent as JSON, so the server knows this kitchen's printer
		// status.
		PrinterNowInfo.InfoObj infoObj = PrinterNowInfo.getInstance(MyApplication.getContext()).getInfo(myPrinter);
		if (infoObj != null) {
			kitchenRequest.printer_type = gson.toJson(infoObj);
		}

		gson.toJson(kitchenRequest);

		kitchenBeans.clear();
		kitchenBeans = getLocalKitchBean(stores_id, null, null, null, null);

		OrderDateComparator orderDateComparator = new OrderDateComparator();
		Collections.sort(kitchenBeans, orderDateComparator);

		// This query also refills alPrintedKitchenBeans, which updatePrintedKitchenBean marks once
		// the response succeeds.
		ArrayList<PrintedKitchen> printer_pos_json = searchKitchenBeans_isPrintedToApi(
				MyApplication.getInstance().currentKitchenPos.pos_id + "", 0);
		if (printer_pos_json.size() > 0) {
			kitchenRequest.printer_pos_json = printer_pos_json;
		}

		tv_checklist.setText("请求 tangshi_get_tables_printjobs_list");

		gson.toJson(kitchenRequest);
		mAPIService.getQrKitchenOrderlistNew(sessionId, kitchenRequest).enqueue(new Callback<KitchenResponseNew>() {
			@Override
			public void onResponse(Call<KitchenResponseNew> call, Response<KitchenResponseNew> response) {
				// A response whose request time is not the latest askTime is dropped, so only the
				// most recent request updates the screen.
				if (time != askTime) return;
				handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
				KitchenResponseNew kitchenResponseNew;
				int status;
				if (response.isSuccessful() && response.body() != null) {
					// Any successful response marks the rows that were sent as reported to the
					// API, whatever the status.
					updatePrintedKitchenBean();
					tv_checklist.setText("请求 tangshi_get_tables_printjobs_list 成功");
					kitchenResponseNew = response.body();
					String msg = kitchenResponseNew.msg;
					if (msg != null) {
						msg.trim().length();
					}
					status = kitchenResponseNew.status;
					if (status == -5) {
						CommonUtils.reLogin(context);
					} else if (status == -1) {
						adapter.notifyDataSetChanged();
						onAskFailure(str_no_data);
					}
				}
			}

			@Override
			public void onFailure(Call<KitchenResponseNew> call, Throwable t) {
				tv_checklist.setText("请求 tangshi_get_tables_printjobs_list 失败");
				if (time != askTime) return;
				handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
				onAskFailure(t.getMessage());
			}
		});

	}
    /**
     * Set by addTcpTest and addPrinterTest. toPrint checks them before any order, and the test
     * print methods clear them.
     */
    boolean isTcpTest, isPrintTest;


    public void addTcpKitchenToList(KitchenBeanNew item, final String diningType,final String uniqueId,final String finalWait_num) {
        if (item != null) {
            // 新单, 取消之前失败的信息
            adapter.setPrintFailOrder(null);
            // A newly received order always starts unprinted and is tagged as coming over TCP;
            // later record and client-message logic branches on that tag.
            item.is_printed = "0";
            item.printer_con_type = "tcp";
            // Follow stores also have the check-list switch forced off whenever an order arrives.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                switch_sec.setChecked(false);
            } else {
                if (diningType != null && diningType.equals("fastfood")) {
                    switch_sec.isChecked();
                } else {
                    switch_sec.isChecked();
                }
            }

            // The split-save setting is read for each order, so a change applies from the next
            // order.
            splitSave = LocalPreference.getInstance(context).getBoolean("kitchen_splitsave", false);
            // The JSON is taken before any goods are split or removed, so the server receives the
            // order as it arrived.
            item.receive_app_json = gson.toJson(item);
            // Blank-line mode is read here for the ticket builders; toPrint reads it again, with a
            // default of false, just before printing.
            needBlank = LocalPreference.getInstance(context).getBoolean("kitchen_space", true);
            // An order with no goods for this kitchen is answered with a not-in-this message and
            // stored nowhere.
            if (!CommonUtils.hasKitchenBeanInThisKitchen(context, item, diningType)) {
                TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                return;
            }
            // Plain saves record the job on the server before saving locally. The split path
            // records one job per ticket inside addKitchenBeanToDbWithSplitSave.
            if (!splitSave) {//正常保存订单
                tcpInsertPrintjobsRecord(item,1);
                Log.e("PPP", "1");
                this.addKitchenBeanToDB(item, item.printer_con_type, diningType, uniqueId,finalWait_num);
            } else { //分单保存
                // Splitting into one ticket per goods line happens only when split save is on and
                // this POS is marked is_printer 1; otherwise the order is saved whole.
                if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) { //分单并且分打印机
                    this.addKitchenBeanToDbWithSplitSave(item, item.printer_con_type, diningType, uniqueId, finalWait_num);
                } else { //分单但是不分打印机
                    tcpInsertPrintjobsRecord(item,1);
                    this.addKitchenBeanToDB(item, item.printer_con_type, diningType, uniqueId,finalWait_num);
                }
            }
            // askTime marks this order's arrival as the newest event.
            isLoadMore = false;
            askTime = System.currentTimeMillis();
        }
    }

    /**
     * Stores the text, marks a TCP test and connects. toPrint sees isTcpTest and prints testStr
     * instead of an order.
     */
    public void addTcpTest(String str) {
        testStr = str;
        // When the printer is already in error, the error is raised again through the status
        // listener before connecting.
        if (CommonFileds.isPrintErr) {
            String err = context.getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, err);
            CommonFileds.isPrintErr = true;
        }
        isTcpTest = true;
        myNewPrinter.connectUSBPrinter(false, null);
    }

    /**
     * Same as addTcpTest, but sets isPrintTest, which prints only on a non-local printer.
     */
    public void addPrinterTest(String str) {
        testStr = str;
        if (CommonFileds.isPrintErr) {
            String err = context.getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, err);
            CommonFileds.isPrintErr = true;
        }
        isPrintTest = true;
        myNewPrinter.connectUSBPrinter(false, null);
    }
    /**
     * Marks the rows gathered by searchKitchenBeans_isPrintedToApi as reported, in one ORMLite
     * batch; an empty list does nothing.
     */
    private void updatePrintedKitchenBean(){
        if(alPrintedKitchenBeans.size()<1) return;
        // Each helper first asks DataBaseHelper for an existing DAO and creates one with key 0
        // only when none exists.
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            final Dao finalDao = kitchendao;
            finalDao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (KitchenBeanNew kbn : alPrintedKitchenBeans) {
                        kbn.isPrintedToApi=1;
                        try {
                            finalDao.update(kbn);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rows for one printer with is_printed "1" and the given reporting state. The rows stay in
     * alPrintedKitchenBeans, and each becomes a PrintedKitchen of print_pos_id, kitchen_id and the
     * user id.
     */
    private ArrayList<PrintedKitchen> searchKitchenBeans_isPrintedToApi(String pos_id,int printedToApi){
        ArrayList<PrintedKitchen> kitchenList=new ArrayList<>();
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("order_printer_id", pos_id).and().eq("isPrintedToApi",printedToApi).and().eq("is_printed","1");
            alPrintedKitchenBeans= (ArrayList<KitchenBeanNew>) builder.query();
            for (KitchenBeanNew kbn:alPrintedKitchenBeans){
                PrintedKitchen pk=new PrintedKitchen(kbn.print_pos_id+"",kbn.kitchen_id,this.userId);
                kitchenList.add(pk);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenList;
    }

    /**
     * Returns the number of rows updated, or 0 when the update throws.
     */
    private int updateKitchenBean(KitchenBeanNew kitchenBeanNew) {
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        int id=0;
        try {
            id=kitchendao.update(kitchenBeanNew);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * With isPrited 1 only printed rows count; any other value matches regardless of print state.
     * A query error returns false.
     */
    private boolean searchPrintedKitchenBean_parent_order_sn(String order_sn,String pos_id, int isPrited) {
        int count = 0;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            if (isPrited == 1)
                builder.where().eq("parent_order_sn", order_sn).and().eq("order_printer_id", pos_id).and().eq("is_printed", "1");
            else builder.where().eq("parent_order_sn", order_sn).and().eq("order_printer_id", pos_id);
            count = builder.query().size();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return count > 0;
    }

    /**
     * Same check as above, matching scan orders by kitchen_id instead of parent_order_sn.
     */
    private boolean searchQrPrintedKitchenBean_printjob_id(String kitchen_id,String pos_id, int isPrited) {
        int count = 0;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            if (isPrited == 1)
                builder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id", pos_id).and().eq("is_printed", "1");
            else builder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id", pos_id);
            count = builder.query().size();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return count > 0;
    }

    /**
     * Not limited to this printer: it returns the first row anywhere with that parent_order_sn, or
     * null.
     */
    public KitchenBeanNew searchKitchenBean_parent_order_sn(String parent_order_sn) {
        KitchenBeanNew kitchenBeanNew = null;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("parent_order_sn", parent_order_sn);

            kitchenBeanNew = builder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenBeanNew;
    }

    /**
     * All rows of one table session on one printer. addKitchenBeanToDB uses the count to number
     * modified orders for follow stores.
     */
    private List<KitchenBeanNew> searchKitchenBean_table_flag_sn(String table_flag_sn,String order_printer_id) {
        List<KitchenBeanNew> kitchenBeanNew = null;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("table_flag_sn", table_flag_sn).and().eq("order_printer_id",order_printer_id);

            kitchenBeanNew = builder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenBeanNew;
    }

    /**
     * At most one row for this storeorder_id on the given printer; null when missing or on error.
     */
    private KitchenBeanNew searchKitchenBean_storeorder_id(String storeorder_id,String pos_id) {
        KitchenBeanNew kitchenBeanNew = null;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("storeorder_id", storeorder_id).and().eq("order_printer_id",pos_id);
            kitchenBeanNew = builder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenBeanNew;
    }

    /**
     * The scan-order counterpart, looked up by kitchen_id.
     */
    private KitchenBeanNew searchQrKitchenBean_kitchenId(String kitchen_id,String pos_id) {
        KitchenBeanNew kitchenBeanNew = null;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id",pos_id);
            kitchenBeanNew = builder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenBeanNew;
    }



    /**
     * The row is looked up with order_printer_id from the last list load, then deleted; the return
     * value is the number of rows deleted.
     */
    public int delKitchen_storeorder_id(String storeorder_id) {
        int del = 0;
        KitchenBeanNew delKitchen=searchKitchenBean_storeorder_id(storeorder_id,order_printer_id);
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        try {
            del=kitchendao.delete(delKitchen);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del;
    }

    /**
     * The row is found across all printers, through searchKitchenBean_parent_order_sn.
     */
    public int delKitchen_parent_order_sn(String parent_order_sn) {
        int del = 0;
        KitchenBeanNew delKitchen=searchKitchenBean_parent_order_sn(parent_order_sn);
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        try {
            del=kitchendao.delete(delKitchen);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del;
    }

    /**
     * Deletes every goods row of the order for the printer in order_printer_id.
     */
    public int delKitchenGoods_storeorder_id(String storeorder_id) {
        int del = 0;
        ArrayList<KitchenGoodsNew> kitchenGoods=getLocalKitchenGoods(storeorder_id,order_printer_id);
        Dao<KitchenGoodsNew, Long> KitchenGoodsdao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            del=KitchenGoodsdao.delete(kitchenGoods);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del;
    }

    /**
     * The scan-order version, with goods matched by kitchen_id.
     */
    private int delQrKitchenGoods_kitchenId(String kitchen_id) {
        int del = 0;
        ArrayList<KitchenGoodsNew> kitchenGoods=getQrLocalKitchenGoods(kitchen_id,order_printer_id);
        Dao<KitchenGoodsNew, Long> KitchenGoodsdao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            del=KitchenGoodsdao.delete(kitchenGoods);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del;
    }

    /**
     * Goods are deleted before the order row, both by storeorder_id for the printer in
     * order_printer_id.
     */
    private void delKitchenBean(KitchenBeanNew delKitchenBean) {
        delKitchenGoods_storeorder_id(delKitchenBean.storeorder_id);
        delKitchen_storeorder_id(delKitchenBean.storeorder_id);
    }

    /**
     * Unprinted rows of one store and printer, each with its goods loaded. Returns an empty list
     * instead of null, so automaticPrint can read its size straight away.
     */
    private ArrayList<KitchenBeanNew> getLocalUnPrintKitchenBean(final int store_id,final String pos_id,final String printer_con_type) {
        Dao<KitchenBeanNew, Long> KitchenBeanNewdao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (KitchenBeanNewdao == null) {
            try {
                KitchenBeanNewdao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }

        ArrayList<KitchenBeanNew> kitchenBeanNews = null;
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = KitchenBeanNewdao.queryBuilder();

            // Together with store and printer, is_printed 0 restricts the result to rows not yet
            // printed.
            builder.where().eq("store_id", store_id).and().eq("order_printer_id", pos_id).and().eq("is_printed", 0);
            kitchenBeanNews = (ArrayList<KitchenBeanNew>) builder.query();
            for (KitchenBeanNew kbn : kitchenBeanNews) {
                // A null kitchen_id marks an ordinary order, whose goods are keyed by
                // storeorder_id; scan orders key their goods by kitchen_id.
                if (kbn.kitchen_id == null)
                    kbn.list = getLocalKitchenGoods(kbn.storeorder_id,pos_id);
                else {
                    kbn.list = getQrLocalKitchenGoods(kbn.kitchen_id,pos_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kitchenBeanNews == null ? new ArrayList<KitchenBeanNew>() : kitchenBeanNews;
    }

    /**
     * Filters are tried in a fixed order: wait number with order number, wait number alone, order
     * number alone, table session, then everything for the store and printer.
     */
    public ArrayList<KitchenBeanNew> getLocalKitchBean(int store_id, String wait_num,String order_sn,String table_flag_sn,String kitchen_order) {
        Dao<KitchenBeanNew, Long> KitchenBeanNewdao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (KitchenBeanNewdao == null) {
            try {
                KitchenBeanNewdao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }

        // Sets the shared printer id that the delete and update helpers use later.
        order_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = KitchenBeanNewdao.queryBuilder();

            // The wait number must match exactly, while the order number matches any
            // parent_order_sn that contains it.
            if (wait_num != null && wait_num.trim().length() > 0 &&(order_sn != null && order_sn.trim().length() > 0)){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num).and().like("parent_order_sn", "%" + order_sn + "%");
            }else if (wait_num != null && wait_num.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num);
            }else if (order_sn != null && order_sn.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("parent_order_sn", "%" + order_sn + "%");
            }else if (table_flag_sn != null && table_flag_sn.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("table_flag_sn", table_flag_sn);
            }else {
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id);
            }

            localKitchenBeans = (ArrayList<KitchenBeanNew>) builder.query();
            Iterator<KitchenBeanNew> iterator = localKitchenBeans.iterator();
            while (iterator.hasNext()) {
                KitchenBeanNew kbn = iterator.next();
                if (kbn.kitchen_id == null) {
                    kbn.list = getLocalKitchenGoods(kbn.storeorder_id,""+order_printer_id);
                }
                else {
                    // Scan orders are always shown and printed as eat-in.
                    kbn.diningType="eatin";
                    kbn.list = getQrLocalKitchenGoods(kbn.kitchen_id, "" + order_printer_id);
                }
                // beans without goods are removed from the database and the result
                if(kbn.list == null || kbn.list.size()==0){
                    KitchenBeanNewdao.delete(kbn);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return localKitchenBeans;
    }

    /**
     * Like getLocalKitchBean, but table session and kitchen order match by substring, and orders
     * without goods are kept instead of deleted.
     */
    public ArrayList<KitchenBeanNew> getLocalKitchBeanUseLike(int store_id,
                                                              String wait_num,String order_sn,String table_flag_sn,String kitchen_order) {
        Dao<KitchenBeanNew, Long> KitchenBeanNewdao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (KitchenBeanNewdao == null) {
            try {
                KitchenBeanNewdao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            // Without a current kitchen the printer filter is "", which matches no printer id.
            if (MyApplication.getInstance().currentKitchenPos != null) {
                order_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
            }else {
                order_printer_id = "";
            }
            QueryBuilder<KitchenBeanNew, Long> builder = KitchenBeanNewdao.queryBuilder();

            if (wait_num != null && wait_num.trim().length() > 0 &&(order_sn != null && order_sn.trim().length() > 0)){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num).and().like("parent_order_sn", "%" + order_sn + "%");
            }else if (wait_num != null && wait_num.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num);
            }else if (order_sn != null && order_sn.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("parent_order_sn", "%" + order_sn + "%");
            }else if (table_flag_sn != null && table_flag_sn.trim().length() > 0){
                // Partial table-session numbers match here; getLocalKitchBean requires the exact
                // value.
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("table_flag_sn", "%" + table_flag_sn + "%");
            }else if (kitchen_order != null && kitchen_order.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("transfer_kitchen_order", "%" + kitchen_order + "%");
            } else {
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id);
            }

            localKitchenBeans = (ArrayList<KitchenBeanNew>) builder.query();
            for (KitchenBeanNew kbn : localKitchenBeans) {
                if (kbn.kitchen_id == null){
                    kbn.list = getLocalKitchenGoods(kbn.storeorder_id,""+order_printer_id);
                }else {
                    kbn.diningType="eatin";
                    kbn.list=getQrLocalKitchenGoods(kbn.kitchen_id,""+order_printer_id);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return localKitchenBeans;
    }
    /**
     * Goods of one order for one printer, with son_list and itemattr rebuilt from their JSON
     * columns. Returns null when the query fails.
     */
    private ArrayList<KitchenGoodsNew> getLocalKitchenGoods(String storeorder_id, String order_printer_id) {
        Dao<KitchenGoodsNew, Long> KitchenGoodsNewdao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if(KitchenGoodsNewdao==null){
            try {
                KitchenGoodsNewdao=dataBaseHelper.createDao(KitchenGoodsNew.class,0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<KitchenGoodsNew> localKitchenGoods = null;
        try {
            QueryBuilder<KitchenGoodsNew, Long> builder = KitchenGoodsNewdao.queryBuilder();
            builder.where().eq("storeorder_id", storeorder_id).and().eq("order_printer_id", order_printer_id);
            localKitchenGoods = (ArrayList<KitchenGoodsNew>) builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (localKitchenGoods != null) {
            for (KitchenGoodsNew kgn : localKitchenGoods) {
                // The nested lists are stored as JSON text, so every read parses them again; blank
                // text leaves the field as it was.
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

        return localKitchenGoods;
    }


/**
 * Scan-order goods by kitchen_id, rebuilt the same way as getLocalKitchenGoods.
 */
private ArrayList<KitchenGoodsNew> getQrLocalKitchenGoods(String kitchen_id, String order_printer_id){
    Dao<KitchenGoodsNew, ?> tableDao = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.getLastDao(KitchenGoodsNew.class);
    if (tableDao == null) {
        try {
            tableDao = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.createDao(KitchenGoodsNew.class, (long) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    ArrayList<KitchenGoodsNew> qrKitchenGoods = null;
    try {
        QueryBuilder<KitchenGoodsNew, ?> GroupQueryBuilder = tableDao.queryBuilder();
        GroupQueryBuilder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id", order_printer_id);
        qrKitchenGoods = (ArrayList<KitchenGoodsNew>) GroupQueryBuilder.query();
    } catch (SQLException e) {
        e.printStackTrace();
    }
    if(qrKitchenGoods != null){
        for(KitchenGoodsNew kgn: qrKitchenGoods){
            if(kgn.jsonInnerGoodsList != null && kgn.jsonInnerGoodsList.length() >0){
                kgn.son_list = gson.fromJson(kgn.jsonInnerGoodsList, new TypeToken<List<InnerKitchenGoodsNew>>() {}.getType());
            }
            if(kgn.jsonAttrList != null && kgn.jsonAttrList.length() > 0){
                kgn.itemattr = gson.fromJson(kgn.jsonAttrList, new TypeToken<List<GoodsAttrNew>>() {}.getType());
            }
        }
    }
    return qrKitchenGoods;
}


    /**
     * Writes the text on a new thread to a file named after the kitchen and the table name;
     * unknown table names write nothing.
     */
    private void saveToCrashInfo(final StringBuffer sf, final String tableName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
                if(tableName.equals("KitchenBeanNew")){
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenBeanNew.txt");
                }else if(tableName.equals("KitchenGoodsNew")){
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenGoodsNew.txt");
                }else if(tableName.equals("KitchenAll")){
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenAll.txt");
                }
            }
        }).start();
    }

    private void saveToCrashInfoAll(final Object obj){
        // run() is called directly, so this work happens on the calling thread, not on a new one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
                if(obj instanceof KitchenBeanNew) {
                    KitchenBeanNew kbn = (KitchenBeanNew)obj;
                    FileUtils.writeTxtToFile(gson.toJson(kbn), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenBeanNew.txt");
                }else if(obj instanceof KitchenGoodsNew){
                    KitchenGoodsNew kbn = (KitchenGoodsNew)obj;
                    FileUtils.writeTxtToFile(gson.toJson(kbn), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenGoodsNew.txt");
                }
            }
        }).run();
    }

    /**
     * Deletes the three export files, then writes all order rows, all goods rows and this
     * session's printed beans again.
     */
    private void exprotKitchenTables(){
        String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
        FileUtils.delFile(CommonFileds.crashInfoLogPath+File.separator + pos_name + "_KitchenBeanNew.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath+File.separator + pos_name + "_KitchenGoodsNew.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath+File.separator + pos_name + "_KitchenAll.txt");
        exportKitchenBeanNewTable();
        exportKitchenGoodsNewTable();
        exportKitchenAllTable();
    }


    /**
     * Nothing is written when no print has been recorded in this session.
     */
    private void exportKitchenAllTable(){
        if(alPrintedAll.size() > 0){
            saveToCrashInfo(new StringBuffer().append(gson.toJson(alPrintedAll)), "KitchenAll");
        }
    }

    /**
     * Dumps the whole KitchenBeanNew table, all printers included, as one JSON array.
     */
    private void exportKitchenBeanNewTable() {
        Dao<KitchenBeanNew, ?> tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.getLastDao(KitchenBeanNew.class);
        StringBuffer sf = new StringBuffer();
        try {
            if (tableDao == null) {
                tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.createDao(KitchenBeanNew.class, (long) 0);
            }
            QueryBuilder<KitchenBeanNew, ?> QueryBuilder = tableDao.queryBuilder();
            List<KitchenBeanNew> allKitchenBeans = QueryBuilder.query();
            saveToCrashInfo(sf.append(gson.toJson(allKitchenBeans)), "KitchenBeanNew");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void exportKitchenGoodsNewTable() {
        Dao<KitchenGoodsNew, ?> tableDao = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        StringBuffer sf = new StringBuffer();
        try {
            if (tableDao == null) {
                tableDao = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.createDao(KitchenGoodsNew.class, (long) 0);
            }
            QueryBuilder<KitchenGoodsNew, ?> QueryBuilder = tableDao.queryBuilder();
            List<KitchenGoodsNew> allKitchenGoods = QueryBuilder.query();
            saveToCrashInfo(sf.append(gson.toJson(allKitchenGoods)), "KitchenGoodsNew");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves one ticket per goods line. Each line gets a copied order with a new id, its own server
     * record, and the same in-this-kitchen checks as addKitchenBeanToDB. Returns whether anything
     * was queued for printing.
     */
    public synchronized boolean addKitchenBeanToDbWithSplitSave(KitchenBeanNew kitchenBeanNew,
                                                                String printer_con_type,
                                                                String diningType,
                                                                String uniqueId,
                                                                String finalWait_num) {
        tv_checklist.setText("保存订单表到本地");
        boolean needPrint = false;
        // Follow stores mark the order so later printing takes the follow layout.
        if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
            kitchenBeanNew.isFollow = true;
        }
        Dao<KitchenBeanNew, ?> tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (tableDao == null) {
            try {
                tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.createDao(KitchenBeanNew.class, (long) 0);
            }catch (Exception e){}
        }
        boolean sendMsg = false;
        Iterator<KitchenGoodsNew> iteratorSplit = null;
        try {
            ArrayList<KitchenGoodsNew> alMultipleAdd = new ArrayList<>();

            // Every stored row belongs to this kitchen; queries filter on this value.
            kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            // kitchen_id不为空时只刷新列表并记录订单
            if(kitchenBeanNew.kitchen_id == null){
                // Client replies are sent only for ordinary orders, which have no kitchen_id.
                sendMsg = true;
                Iterator<KitchenGoodsNew> iteratorMultiple = kitchenBeanNew.list.iterator();
                while (iteratorMultiple.hasNext()) {
                    KitchenGoodsNew kitchenGoodsNew = iteratorMultiple.next();
                    // On is_printer kitchens, goods already stored under the same cart_id are
                    // flagged existed, so the split loop drops their ticket.
                    if (cartIdAlreadyIn(kitchenGoodsNew) && (MyApplication.getInstance().currentKitchenPos.is_printer == 1)) {
                        kitchenGoodsNew.existed = true;
                    }
                    // Multiple-copy expansion is skipped for follow stores.
                    if (MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                        hanleMultiple(kitchenBeanNew, iteratorMultiple, alMultipleAdd, kitchenGoodsNew);
                    }
                }
                // The expanded copies go to the end of the list after iteration, because the
                // iterator only allows removal while it is running.
                kitchenBeanNew.list.addAll(alMultipleAdd);
                alI_KitchenBeanNew.clear();
                // The per-line split only happens on is_printer kitchens; elsewhere no ticket is
                // created in this method.
                if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) {
                    iteratorSplit = kitchenBeanNew.list.iterator();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (iteratorSplit != null) {
            try {
                while (iteratorSplit.hasNext()) {
                    KitchenGoodsNew kitchenGoodsNew = iteratorSplit.next();
                    // Groups are cleared per goods line, so the group tickets written below come
                    // only from this line's set-meal children.
                    hmKitchenBeanNewGroup.clear();
                    //引入Gson进行值copy
                    String jsonI = gson.toJson(kitchenBeanNew);
                    // The JSON round trip makes an independent copy, so giving the ticket new ids
                    // does not change the original order.
                    KitchenBeanNew kitchenBeanNewTmp = gson.fromJson(jsonI, KitchenBeanNew.class);

                    kitchenBeanNewTmp.parent_storeorder_id = kitchenBeanNew.storeorder_id; //parent id
                    // Each ticket gets the original id plus three random characters, and uses it
                    // as parent_order_sn and transfer_kitchen_order as well.
                    kitchenBeanNewTmp.storeorder_id = kitchenBeanNew.storeorder_id + CommonUtils.getRandomString(3); //storeorder_id
                    kitchenBeanNewTmp.parent_order_sn = kitchenBeanNewTmp.storeorder_id; //parent_order_sn
                    kitchenBeanNewTmp.transfer_kitchen_order = kitchenBeanNewTmp.storeorder_id; //transfer_kitchen_order

                    kitchenGoodsNew.storeorder_id = kitchenBeanNewTmp.storeorder_id;
                    ArrayList<KitchenGoodsNew> alseleced = new ArrayList<>();
                    alseleced.add(kitchenGoodsNew);
                    kitchenBeanNewTmp.list = alseleced;

                    // The ticket row and its job record are created before the goods check, so a
                    // line whose goods are already stored is deleted again in the else branch
                    // below.
                    tableDao.create(kitchenBeanNewTmp);
                    tcpInsertPrintjobsRecord(kitchenBeanNewTmp, 1);

                    // Goods already stored under the same cart_id skip all checks; the ticket row
                    // created above is then deleted.
                    if (!cartIdAlreadyIn(kitchenGoodsNew)) {

                        int addedCount = 0;
                        int existedCount = 0;
                        int notAddCount = 0;
                        Iterator<KitchenGoodsNew> iterator = kitchenBeanNewTmp.list.iterator();
                        while (iterator.hasNext()) {
                            KitchenGoodsNew kitchenGoodsNew2 = iterator.next();
                            kitchenGoodsNew2.storeorder_id = kitchenBeanNewTmp.storeorder_id;
                            kitchenGoodsNew2.order_printer_id = kitchenBeanNewTmp.order_printer_id;
                            kitchenGoodsNew2.create_date = kitchenBeanNewTmp.create_date;

                            // True when the goods were stored for this kitchen. Otherwise the
                            // existed flag tells already-stored goods apart from goods for other
                            // kitchens.
                            boolean bOK = addKitchenGoodsToDB(kitchenBeanNewTmp, kitchenGoodsNew2, diningType);
                            if(!bOK){
                                if(kitchenGoodsNew2.existed){
                                    existedCount++;
                                }else {
                                    notAddCount++;
                                }
                            }else {
                                addedCount++;
                            }
//有效单号存在，但出单商品均不属于本厨房
                            if(addedCount == 0){
                                // With nothing added and nothing already stored, the server job is
                                // deleted. The reason names the in-this-kitchen goods when
                                // individual tickets exist, and otherwise says none belong here.
                                if(existedCount <= 0){
                                    if(alI_KitchenBeanNew.size() > 0){
                                        kitchenBeanNewTmp.kitchenIsInThis = true;
                                        tcpDeletPrintJobsRecord(kitchenBeanNewTmp, 1, "本单中除独立厨房单商品 " + kitchenBeanNewTmp.inThisStr
                                                + "外，" + kitchenBeanNewTmp.notInThisStr + " 都不属于此厨房");
                                    }else{
                                        kitchenBeanNewTmp.kitchenIsInThis = false;
                                        tcpDeletPrintJobsRecord(kitchenBeanNewTmp, 1, "本单中商品都不属于此厨房");
                                    }
                                }
                                // The ticket row is found again by its parent_order_sn before
                                // deletion, so the deleted row is the stored one.
                                kitchenBeanNewTmp = searchKitchenBean_parent_order_sn(kitchenBeanNewTmp.parent_order_sn);
                                delKitchenBean(kitchenBeanNewTmp);
                            }else {

                                // When goods were stored and some were already present, the ticket
                                // is deleted only if every line was existing or rejected.
                                if(existedCount > 0){
//有效单号，但出单商品存在本厨房
                                    if((existedCount + notAddCount) == kitchenBeanNewTmp.list.size()){
                                        kitchenBeanNewTmp = searchKitchenBean_parent_order_sn(kitchenBeanNewTmp.parent_order_sn);
                                        delKitchenBean(kitchenBeanNewTmp);
                                    }

                                }else {
//有效单号，既有本厨房商品，也有独立厨房属于其它厨房的商品
                                    if(MyApplication.getInstance().currentKitchenPos != null){
                                        kitchenBeanNewTmp.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
                                    }
                                    // kitchenIsInThis is set by addKitchenGoodsToDB when it stores
                                    // goods; then the "@" goods are merged in and the ticket is
                                    // recorded as type 2.
                                    if (kitchenBeanNewTmp.kitchenIsInThis) {
                                        if(addedCount > 0) {
                                            haveMustGoods(kitchenBeanNewTmp);
                                            addMustGoodsToKitchenBean(kitchenBeanNewTmp);
                                            tcpInsertPrintjobsRecord(kitchenBeanNewTmp, 2);
                                            needPrint = true;
                                        }
                                    }else {
                                        kitchenBeanNewTmp = searchKitchenBean_parent_order_sn(kitchenBeanNewTmp.parent_order_sn);
                                        delKitchenBean(kitchenBeanNewTmp);
                                        tcpDeletPrintJobsRecord(kitchenBeanNewTmp, 3, "本单中商品都不属于此厨房");
                                    }
                                }
                            }
//针对多个分组的单，直接写入
                            Iterator<KitchenBeanNew> iteratorAPPK = alI_KitchenBeanNew.iterator();
                            // Individual child tickets are created one by one; each success
                            // records a type 2 job, queues a print and leaves the list.
                            while (iteratorAPPK.hasNext()) {
                                KitchenBeanNew tempKitchenBeanNew = iteratorAPPK.next();
                                tempKitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                long num = tableDao.create(tempKitchenBeanNew);
                                if (num > 0) {
                                    tcpInsertPrintjobsRecord(tempKitchenBeanNew, 2);
                                    iteratorAPPK.remove();
                                    needPrint = true;
                                }
                            }
                            // The other group tickets are created the same way. Each also receives
                            // the "@" goods, and a created group leaves the map.
                            Iterator<String> group_keys = hmKitchenBeanNewGroup.keySet().iterator();
                            while (group_keys.hasNext()) {
                                String key = group_keys.next();
                                // Null and "@" keys are skipped; "@" goods are merged into
                                // tickets, not stored as a ticket of their own.
                                if(key == null || key.equals("@")){
                                    continue;
                                }
                                KitchenBeanNew tempKitchenBeanNew = hmKitchenBeanNewGroup.get(key);
                                tempKitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                long num = tableDao.create(tempKitchenBeanNew);
                                if (num > 0) {
                                    addMustGoodsToKitchenBean(tempKitchenBeanNew);
                                    tcpInsertPrintjobsRecord(tempKitchenBeanNew, 2);
                                    Log.e("PPP", "3");
                                    group_keys.remove();
                                }
                            }
                        }
                    } else {
//单个kitchenGoods表中已保存，并不打印
                        tableDao.delete(kitchenBeanNewTmp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return needPrint;
            }
        }
        // A delivery message is sent when at least one ticket was queued, and an already-in
        // message otherwise.
        if (sendMsg) {
            try {
                if(needPrint) {
                    TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                }else {
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return needPrint;
            }
        }
        try {
            refreshKitchenListNew();
            // The list refresh clears the got-record lists, so after this they hold only this
            // order.
            al_storeorder_id.add(kitchenBeanNew.storeorder_id);

            StoreOrderBean deeBean = new StoreOrderBean();
            deeBean.storeorder_id = kitchenBeanNew.storeorder_id;
            deeBean.storeorder_json = kitchenBeanNew.create_json;
            deeBean.app_json = gson.toJson(kitchenBeanNew);
            al_storeorders.add(deeBean);
        }catch (Exception e){
            e.printStackTrace();
        }
        return needPrint;
    }

    /**
     * Only when the multiple switch is on, each goods line with quantity above 1 becomes that many
     * single-quantity copies. Example: cart_id 57 with quantity 3 gives cart ids 57, 571 and 572.
     */
    private void hanleMultiple(KitchenBeanNew kitchenBeanNew, Iterator iteratorMultiple, ArrayList<KitchenGoodsNew> alMultipleAdd,
                               KitchenGoodsNew kitchenGoodsNew){
        int kitchen_goods_quality_num = kitchenGoodsNew.goods_qty;
        int orginal_cart_id = kitchenGoodsNew.cart_id;
        if(switch_multiple.isChecked()){
            if(kitchen_goods_quality_num > 1) {
                for (int m = 0; m < kitchen_goods_quality_num; m++) {
                    //引入Gson进行值copy
                    String jsonI = gson.toJson(kitchenGoodsNew);
                    KitchenGoodsNew klgTmp = gson.fromJson(jsonI, KitchenGoodsNew.class);
                    // Copy m>0 appends m to the cart id digits, so the copies do not clash in the
                    // cart_id duplicate check.
                    if (m > 0) {
                        klgTmp.cart_id = Integer.parseInt("" + orginal_cart_id + m);
                    } else {
                        klgTmp.cart_id = klgTmp.cart_id;
                    }
                    // Every copy has quantity 1, so the ticket shows one line per item.
                    klgTmp.goods_qty = 1;
                    if (klgTmp.son_list != null && klgTmp.son_list.size() > 0) {
                        for (InnerKitchenGoodsNew iKitchenGoodsNew : klgTmp.son_list) {
                            // Child cart ids get the same suffix, and the JSON column is rebuilt,
                            // so stored children match the copy.
                            if (m > 0) {
                                iKitchenGoodsNew.cart_id = Integer.parseInt("" + iKitchenGoodsNew.cart_id + m);
                            } else {
                                iKitchenGoodsNew.cart_id = iKitchenGoodsNew.cart_id;
                            }
                        }
                        klgTmp.jsonInnerGoodsList = gson.toJson(klgTmp.son_list);
                    }
                    alMultipleAdd.add(klgTmp);
                }
                // The original line is removed through the iterator; the copies are added back by
                // the caller after iteration ends.
                iteratorMultiple.remove();
            }
        }
    }

    /**
     * Copies the "@" group's tags onto the stored ticket and marks it page "@". Returns false when
     * there are no "@" goods.
     */
    private boolean haveMustGoods(KitchenBeanNew kitchenBeanNew){
        Dao<KitchenBeanNew, ?> tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (tableDao == null) {
            try {
                tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.createDao(KitchenBeanNew.class, (long) 0);
            }catch (Exception e){}
        }
        // The stored row is looked up by id and printer, so the update changes the database row,
        // not just the passed bean.
        KitchenBeanNew kitchenBeanNewTmp = searchKitchenBean_storeorder_id(kitchenBeanNew.storeorder_id, kitchenBeanNew.order_printer_id);
        KitchenBeanNew kitchenBeanMust = hmKitchenBeanNewGroup.get("@");
        if(kitchenBeanMust == null || kitchenBeanMust.list.size() <= 0){
            return false;
        }
        // The same page mark and tags are also set on the passed bean, but only when the database
        // update succeeded.
        kitchenBeanNewTmp.page_num = "@";
        kitchenBeanNewTmp.str_goods_tags = kitchenBeanMust.str_goods_tags;
        try {
            tableDao.update(kitchenBeanNewTmp);
            kitchenBeanNew.page_num = "@";
            kitchenBeanNew.str_goods_tags = kitchenBeanMust.str_goods_tags;
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Adds the "@" group's goods to the given ticket, stored under that ticket's id.
     */
    private void addMustGoodsToKitchenBean(KitchenBeanNew kitchenBeanNew){
        Dao<KitchenGoodsNew, ?> tableDao2 = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (tableDao2 == null) {
            try {
                tableDao2 = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.createDao(KitchenGoodsNew.class, (long) 0);
            } catch (Exception e) {
            }
        }
        KitchenBeanNew kitchenBeanTmp = hmKitchenBeanNewGroup.get("@");
        if(kitchenBeanTmp != null && kitchenBeanTmp.list.size() > 0){
            for(KitchenGoodsNew kitchenGoodsNew: kitchenBeanTmp.list){
                kitchenGoodsNew.storeorder_id = kitchenBeanNew.storeorder_id;
                // A random offset of 1 to 5000 is added to each cart_id, so the same "@" goods can
                // be stored under several tickets without failing the duplicate check.
                int rand = RandomUtils.getNum(1,5000);
                kitchenGoodsNew.cart_id += rand;
                // Goods whose new cart_id is already stored are skipped, so a repeated merge does
                // not duplicate them.
                if(!cartIdAlreadyIn(kitchenGoodsNew)){
                    try {
                        tableDao2.create(kitchenGoodsNew);
                        kitchenBeanNew.list.add(kitchenGoodsNew);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 服务器过来的订单，计算分类后，数据库中添加信息
     *
     * @return true:订单已在本厨房，或最后一个商品已添加过
     */
    public synchronized boolean addKitchenBeanToDB(KitchenBeanNew kitchenBeanNew, String printer_con_type,
                                                   String diningType, String uniqueId, String finalWait_num) {

        // Only orders without kitchen_id are processed. Steps: mark stored goods, store or detect
        // the order, store goods for this kitchen, answer the client or delete the job, then write
        // split and group tickets.
        tv_checklist.setText("保存订单表到本地");

        // Follow stores mark the order so later printing uses the follow layout.
        if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
            kitchenBeanNew.isFollow = true;
        }

        Dao<KitchenBeanNew, Integer> kitchenBeanNewDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenBeanNewDao == null) {
            try {
                kitchenBeanNewDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception ignoree) {
            }
        }
        boolean insertResult = false;


        try {

            /******1.订单（如果重复）处理，重复订单要按情况处理*******/

            ArrayList<KitchenGoodsNew> alMultipleAdd = new ArrayList<>();
            // Every stored row belongs to the current kitchen.
            kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            if (kitchenBeanNew.kitchen_id == null) {
                for (Iterator iterator = kitchenBeanNew.list.iterator(); iterator.hasNext(); ) {
                    KitchenGoodsNew item = (KitchenGoodsNew) iterator.next();
                    // The value is overwritten for every line, so the method finally returns the
                    // duplicate state of the last original goods line.
                    insertResult = cartIdAlreadyIn(item);
                    if (insertResult && MyApplication.getInstance().currentKitchenPos.is_printer == 1) {
                        item.existed = true;
                    }
                    if (MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                        hanleMultiple(kitchenBeanNew, iterator, alMultipleAdd, item);
                    }
                }
                // Expanded copies are appended after iteration, and the split collections are
                // emptied for this order.
                kitchenBeanNew.list.addAll(alMultipleAdd);
                alI_KitchenBeanNew.clear();
                hmKitchenBeanNewGroup.clear();


                /******2.订单查重并保存******/

                boolean orderAlreadyIn = false;

                // is_printer kitchens de-duplicate by storeorder_id. Elsewhere only follow stores
                // store the order row here, counting earlier rows of the same table session.
                if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) {

                    KitchenBeanNew simiKitchen = searchKitchenBean_storeorder_id(
                            kitchenBeanNew.storeorder_id, kitchenBeanNew.order_printer_id + "");

                    // An order already stored for this printer is answered as already-in; the
                    // method then returns early after refreshing.
                    if (simiKitchen != null) {
                        TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                        orderAlreadyIn = true;
                    } else {
                        if (printer_con_type.equals("tcp")) {
                            kitchenBeanNew.tcpGetNum++;
                        }

                        // The order is marked as this kitchen's before any goods are checked, so
                        // the later reply takes the in-this branches.
                        kitchenBeanNew.kitchenIsInThis = true;
                        int insertCount = kitchenBeanNewDao.create(kitchenBeanNew);
                        // create_date is set after the insert and saved with a second update; only
                        // when both succeed are clients told and the row put first in the list.
                        if (insertCount > 0) {
                            kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                            insertCount = kitchenBeanNewDao.update(kitchenBeanNew);
                            if (insertCount > 0) {
                                TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                                kitchenBeans.add(0, kitchenBeanNew);
                            }
                        }
                    }
                } else {

                    if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {

                        List kitchenBeans = searchKitchenBean_table_flag_sn(
                                kitchenBeanNew.table_flag_sn, kitchenBeanNew.order_printer_id + "");

                        // The first order of a table session is stored as is.
                        if (kitchenBeans.size() == 0) {

                            if (printer_con_type.equals("tcp")) {
                                kitchenBeanNew.tcpGetNum++;
                            }

                            int insertCount = kitchenBeanNewDao.create(kitchenBeanNew);
                            if (insertCount > 0) {
                                kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                insertCount = kitchenBeanNewDao.update(kitchenBeanNew);
                                if (insertCount > 0) {
                                    TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                                    this.kitchenBeans.add(0, kitchenBeanNew);
                                }
                            }
                        } else {
                            if (printer_con_type.equals("tcp")) {
                                kitchenBeanNew.tcpGetNum++;
                            }
                            // Later orders of the same session carry their rank, printed as
                            // "(modify N)"; with two earlier rows, N is 2.
                            kitchenBeanNew.tableFlagSnN = kitchenBeans.size();

                            int insertCount = kitchenBeanNewDao.create(kitchenBeanNew);
                            if (insertCount > 0) {
                                kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                // The price is formatted before the update, so the stored row
                                // keeps the formatted value.
                                kitchenBeanNew.pos_order_price= CommonUtils.getFormatNumber(kitchenBeanNew.pos_order_price);
                                insertCount = kitchenBeanNewDao.update(kitchenBeanNew);
                                if (insertCount > 0) {
                                    TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                                    this.kitchenBeans.add(0, kitchenBeanNew);
                                }
                            }
                        }
                    }
                }

                // An order that was already stored is recorded as received and returns true
                // without touching its goods.
                if (orderAlreadyIn) {
                    refreshKitchenListNew();

                    al_storeorder_id.add(kitchenBeanNew.storeorder_id);
                    StoreOrderBean storeOrderBean = new StoreOrderBean();
                    storeOrderBean.storeorder_id = kitchenBeanNew.storeorder_id;
                    storeOrderBean.storeorder_json = kitchenBeanNew.create_json;
                    storeOrderBean.app_json = gson.toJson(kitchenBeanNew);
                    al_storeorders.add(storeOrderBean);
                    return true;
                }


                /******3.添加商品******/

                int count_added_num = 0;
                int count_existedOne = 0;
                int count_addFailed = 0;

                for (Iterator iterator = kitchenBeanNew.list.iterator(); iterator.hasNext(); ) {
                    KitchenGoodsNew item = (KitchenGoodsNew) iterator.next();
                    // Each goods row takes the order's id, printer and date, which are the columns
                    // later queries filter on.
                    item.storeorder_id = kitchenBeanNew.storeorder_id;
                    item.order_printer_id = kitchenBeanNew.order_printer_id;
                    item.create_date = kitchenBeanNew.create_date;

                    // True when the goods were stored for this kitchen; otherwise the existed flag
                    // counts them as duplicates, and everything else as rejected.
                    boolean is_inserted = addKitchenGoodsToDB(kitchenBeanNew, item, diningType);

                    if (is_inserted) {
                        count_added_num++;
                    } else {
                        if (item.existed) {
                            count_existedOne++;
                        } else {
                            count_addFailed++;
                        }
                    }
                }

                /*******4.订单回复*******/

                if (count_added_num == 0) {
                    // When nothing was added and every line was a duplicate or rejected, the
                    // client is told the order is already here.
                    if (count_existedOne > 0) {

                        if (count_existedOne + count_addFailed == kitchenBeanNew.list.size()) {
                            TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                        }
                    } else {

                        // With no duplicates, the server job is deleted: with individual tickets,
                        // the reason lists the goods outside them; without, it says none belong to
                        // this kitchen.
                        if (alI_KitchenBeanNew.size() > 0) {
                            kitchenBeanNew.kitchenIsInThis = true;
                            tcpDeletPrintJobsRecord(kitchenBeanNew, 1, "本单中除独立厨房单商品 " +
                                    kitchenBeanNew.inThisStr + "外，" +
                                    kitchenBeanNew.notInThisStr + " 都不属于此厨房");
                        } else {
                            kitchenBeanNew.kitchenIsInThis = false;
                            tcpDeletPrintJobsRecord(kitchenBeanNew, 1, "本单中商品都不属于此厨房");
                        }
                    }

                    // The order row is looked up again by parent_order_sn before deleting. When a
                    // row is found, the reassigned variable is what step 5 later records.
                    KitchenBeanNew storedKitchenBean = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
                    if (storedKitchenBean != null) {
                        kitchenBeanNew = storedKitchenBean;
                        delKitchenBean(kitchenBeanNew);
                    }
                } else {
                    if (count_existedOne > 0) {

                        if (count_existedOne + count_addFailed == kitchenBeanNew.list.size()) {

                            kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
                            delKitchenBean(kitchenBeanNew);

                            TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                        }
                    } else {

                        // The kitchen name is put on the order for ring and ticket text.
                        if (MyApplication.getInstance().currentKitchenPos != null) {
                            kitchenBeanNew.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
                        }

                        // Orders with stored goods get the "@" goods merged in and a type 2 job
                        // record.
                        if (kitchenBeanNew.kitchenIsInThis) {
                            if (count_added_num > 0) {
                                haveMustGoods(kitchenBeanNew);
                                addMustGoodsToKitchenBean(kitchenBeanNew);
                                tcpInsertPrintjobsRecord(kitchenBeanNew, 2);
                                Log.e("PPP","2");
                            }
                        } else {
                            // An order not meant for this kitchen is deleted with its goods, the
                            // client is told, and the job is deleted with reason 3.
                            kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
                            delKitchenBean(kitchenBeanNew);
                            TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                            tcpDeletPrintJobsRecord(kitchenBeanNew, 3, "本单中商品都不属于此厨房");
                        }
                    }
                }

                //独立厨房
                for (Iterator<KitchenBeanNew> iterator = alI_KitchenBeanNew.iterator(); iterator.hasNext(); ) {

                    KitchenBeanNew item = iterator.next();

                    // Each individual ticket is dated at insert time; a successful insert records
                    // a type 2 job and removes it from the list.
                    item.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");

                    if (kitchenBeanNewDao.create(item) > 0) {
                        tcpInsertPrintjobsRecord(item, 2);
                        Log.e("PPP","3");
                        iterator.remove();
                    }
                }

                for (Iterator<String> iterator = hmKitchenBeanNewGroup.keySet().iterator(); iterator.hasNext(); ) {

                    String storeCurrentTime = iterator.next();
                    // Null and "@" keys are skipped; "@" goods were merged into the main ticket
                    // above.
                    if (storeCurrentTime != null && !storeCurrentTime.equals("@")) {

                        KitchenBeanNew item = hmKitchenBeanNewGroup.get(storeCurrentTime);

                        item.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");

                        if (kitchenBeanNewDao.create(item) > 0) {
                            // Each created group also receives the "@" goods before its job record
                            // is sent.
                            addMustGoodsToKitchenBean(item);
                            tcpInsertPrintjobsRecord(item, 2);
                            Log.e("PPP","3");
                            iterator.remove();
                        }
                    }
                }

                // The list is reloaded after all inserts, so new tickets and deleted orders show
                // at once.
                refreshKitchenListNew();

                // Recorded after the refresh, because the refresh clears these lists.
                al_storeorder_id.add(kitchenBeanNew.storeorder_id);
                StoreOrderBean storeOrderBean = new StoreOrderBean();
                storeOrderBean.storeorder_id = kitchenBeanNew.storeorder_id;
                storeOrderBean.storeorder_json = kitchenBeanNew.create_json;
                storeOrderBean.app_json = gson.toJson(kitchenBeanNew);
                al_storeorders.add(storeOrderBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertResult;
    }

    /**
     * Saves a scan order, keyed by kitchen_id, and its goods. Stops as soon as a row with that
     * kitchen_id exists for this printer; the method itself always returns false.
     */
    private boolean addQrKitchenBeanToDB(KitchenBeanNew kitchenBeanNew, String printer_con_type,
                                         String diningType, String uniqueId, String finalWait_num) {

        tv_checklist.setText("保存订单表到本地");

        Dao<KitchenBeanNew, Integer> kitchenBeanNewDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenBeanNewDao == null) {
            try {
                kitchenBeanNewDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception ignoree) {
            }
        }
        boolean insertResult = false;

        try {
            kitchenBeanNew.order_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";

            if (kitchenBeanNew.kitchen_id != null) {

                // Any existing row, printed or not, ends the call straight away, with no client
                // message.
                boolean sameOne = searchQrPrintedKitchenBean_printjob_id(kitchenBeanNew.kitchen_id, kitchenBeanNew.order_printer_id, 0);
                if (sameOne) return sameOne;

                // The second lookup finds the same kind of row, so in practice the insert branch
                // below runs.
                KitchenBeanNew simiKitchen = searchQrKitchenBean_kitchenId(
                        kitchenBeanNew.kitchen_id, kitchenBeanNew.order_printer_id + "");

                if (simiKitchen != null) {
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                } else {
                    if (printer_con_type.equals("tcp")) {
                        kitchenBeanNew.tcpGetNum++;
                    }

                    try {
                        // The short number is the last four characters, for example "TB00123456"
                        // gives "3456"; values shorter than four characters give "".
                        kitchenBeanNew.short_table_flag_sn = kitchenBeanNew.table_flag_sn.substring(kitchenBeanNew.table_flag_sn.length() - 4);
                    } catch (Exception e) {
                        kitchenBeanNew.short_table_flag_sn = "";
                    }

                    int insertCount = kitchenBeanNewDao.create(kitchenBeanNew);
                    if (insertCount > 0) {
                        kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                        insertCount = kitchenBeanNewDao.update(kitchenBeanNew);

                    }
                    // The order goes first in the in-memory list whether or not the insert
                    // succeeded.
                    this.kitchenBeans.add(0, kitchenBeanNew);
                }

                // Goods take the order's kitchen_id, printer and date, and are stored through the
                // same kitchen check as ordinary goods.
                for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {

                    kitchenGoodsNew.kitchen_id = kitchenBeanNew.kitchen_id;
                    kitchenGoodsNew.order_printer_id = kitchenBeanNew.order_printer_id;
                    kitchenGoodsNew.create_date = kitchenBeanNew.create_date;

                    addKitchenGoodsToDB(kitchenBeanNew, kitchenGoodsNew, kitchenBeanNew.diningType);
                }

                // kitchenIsInThis is set by addKitchenGoodsToDB, so the new-order ring plays only
                // when some goods belong here.
                if (kitchenBeanNew.kitchenIsInThis) {
                    playRing(true, kitchenBeanNew);
                }

                // Recorded so the server can be told which scan jobs this kitchen received.
                al_got_kitchenId.add(new PrintedKitchenId(kitchenBeanNew.kitchen_id, kitchenBeanNew.table_flag));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertResult;
    }

    /**
     * 添加菜单时，确认菜单的打印机，并按要求添加到数据库
     *
     * @param kitchenGoodsNew 需要添加到local的菜单
     * @return true 表示商品属于本厨房并已保存；处理出错时也返回 true
     */
    private boolean
    addKitchenGoodsToDB(KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew, String diningType) {

        // Decides whether one goods line, and each of its set-meal children, prints at this
        // kitchen. Children may move into group or individual tickets; the line is stored when
        // anything stays here.
        Dao<KitchenGoodsNew, Integer> kitchenGoodsNewDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (kitchenGoodsNewDao == null) {
            try {
                kitchenGoodsNewDao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception ignoree) {
            }
        }

        // The initial true is what an exception before the final assignment returns.
        boolean insertResult = true;

        try {

            // This kitchen's id is what every printer_id below is compared with or set to.
            int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

            //非独立单元菜，都分配到自己的厨房
            if (kitchenGoodsNew.print_pos_id_str == null)
                kitchenGoodsNew.print_pos_id_str = kitchenGoodsNew.printer_id + "";

            //根据printer_id来将订单和厨房绑定，只向厨房添加此厨房的单
            if (!CommonUtils.isPrintInThis(kitchenGoodsNew.print_pos_id_str, null,
                    pos_id + "")) {
                // printer_id becomes 0 when the goods belong to another kitchen and this POS's id
                // when they belong here; later checks only test for 0.
                kitchenGoodsNew.printer_id = 0;
            } else {
                kitchenGoodsNew.printer_id = pos_id;
            }

            //是店内等单，或 参数设置为开启或开启分号，则不按设置的厨房分单类型进行分单
            if ((diningType == null || diningType.trim().length() == 0
                    || diningType.equals("fastfood")
                    || MyApplication.getInstance().currentKitchenPos.is_follow == 1)) {
                // Fastfood, orders without a dining type and follow stores take every goods line,
                // whatever kitchen it was assigned to.
                kitchenGoodsNew.printer_id = pos_id;
            }

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                kitchenGoodsNew.printer_id = pos_id;
            }

            // An empty attribute list leaves jsonAttrList unset.
            if (kitchenGoodsNew.itemattr != null) {
                if (kitchenGoodsNew.itemattr.size() > 0)
                    kitchenGoodsNew.jsonAttrList = gson.toJson(kitchenGoodsNew.itemattr);
            }

            // Goods flagged existed are never stored again.
            boolean needInsert = false;

            //套餐子菜单处理
            if (!kitchenGoodsNew.existed) {
                if (kitchenGoodsNew.son_list != null && kitchenGoodsNew.son_list.size() > 0) {

                    // innerIset records whether any child stays on this ticket, which alone is
                    // enough to store the parent line.
                    int innerIset = 0;
                    int individualCount=0;
                    for (Iterator<InnerKitchenGoodsNew> iterator = kitchenGoodsNew.son_list.iterator(); iterator.hasNext(); ) {
                        InnerKitchenGoodsNew item = iterator.next();
                        if (item.print_pos_id_str == null)
                            item.print_pos_id_str = item.printer_id + "";

                        // Children are checked against their own assignment and the parent's
                        // printer id.
                        if (!CommonUtils.isPrintInThis(item.print_pos_id_str,
                                kitchenGoodsNew.printer_id + "",
                                pos_id + "")) {

                            item.printer_id = 0;
                        } else {
                            item.printer_id = pos_id;

                            if(item.page_num!=null && !item.page_num.equals("0")){//确定是子商品单独一页

                                // A child with its own page goes to the group for that page, or
                                // stays on the ticket for follow stores.
                                if(MyApplication.getInstance().currentKitchenPos.is_follow == 1){
                                    innerIset = 1;
                                }else {
                                    setToHashKitchenBeanNewGroup(hmKitchenBeanNewGroup,kitchenBeanNew,kitchenGoodsNew,kitchenGoodsNewDao,
                                            pos_id,iterator,item);
                                }
                            }else if(item.force_new_page!=0 && MyApplication.getInstance().currentKitchenPos.is_follow != 1){
                                // force_new_page children get one ticket each, numbered by
                                // individualCount.
                                individualCount++;
                                addToIndividualList( kitchenBeanNew, kitchenGoodsNew, kitchenGoodsNewDao,
                                         pos_id, iterator, item, individualCount);
                            }else {
                                // Any other child of this kitchen stays on this ticket.
                                innerIset = 1;
                            }
                        }

                        //是店内等单，或 参数设置为开启或开启分号，则不按设置的厨房分单类型进行分单
                        if ((diningType == null || diningType.trim().length() == 0
                                || diningType.equals("fastfood")
                                || MyApplication.getInstance().currentKitchenPos.is_follow == 1)) {
                            // Fastfood, blank dining type and follow stores keep every child on
                            // this ticket, overriding the routing above.
                            item.printer_id = pos_id;
                            innerIset = 1;
                        }

                        if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                            item.printer_id = pos_id;
                            innerIset = 1;
                        }
                    }

                    // The child list is serialized after routing, so children moved to other
                    // tickets are not stored with this line.
                    kitchenGoodsNew.jsonInnerGoodsList = gson.toJson(kitchenGoodsNew.son_list);

                    // The parent line is stored when a child stays here or the parent itself
                    // belongs here.
                    if (innerIset != 0 || kitchenGoodsNew.printer_id != 0) {
                        needInsert = true;
                    }

                } else {
                    // Plain goods are stored only when they belong to this kitchen.
                    if (kitchenGoodsNew.printer_id != 0) {
                        needInsert = true;
                    }
                }
            }

            // The return value says whether the line was stored; the existed flag tells callers
            // why it was not.
            insertResult = needInsert;
            if (needInsert) {
                kitchenGoodsNewDao.create(kitchenGoodsNew);
                kitchenBeanNew.kitchenIsInThis = true;
            }

            // The goods names are always added to the in/not-in text, even when nothing was
            // stored.
            getInThisNotInThisStr(kitchenBeanNew, kitchenGoodsNew);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertResult;
    }


    /**
     * 获取分单后的inThisStr和notInThisStr
     * */
    private void getInThisNotInThisStr(KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew) {
        // Appends goods names to the order's inThisStr or notInThisStr by printer id. Example: a
        // set meal for this kitchen with children Rice (here) and Soup (elsewhere) adds "  |
        // Combo  |  Rice  |  " and "Soup  |  ".
        if (kitchenGoodsNew.son_list != null && kitchenGoodsNew.son_list.size() > 0) {
            if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                kitchenBeanNew.inThisStr = kitchenBeanNew.inThisStr + "  |  " + kitchenGoodsNew.goods_name + "  |  ";
            } else {
                kitchenBeanNew.notInThisStr = kitchenBeanNew.notInThisStr + "  |  " + kitchenGoodsNew.goods_name + "  |  ";
            }
            for (InnerKitchenGoodsNew ikgn : kitchenGoodsNew.son_list) {
                if (ikgn.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                    kitchenBeanNew.inThisStr = kitchenBeanNew.inThisStr + ikgn.goods_name + "  |  ";
                } else {
                    kitchenBeanNew.notInThisStr = kitchenBeanNew.notInThisStr + ikgn.goods_name + "  |  ";
                }
            }
        } else {
            if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                kitchenBeanNew.inThisStr = kitchenBeanNew.inThisStr + "  |  " + kitchenGoodsNew.goods_name + "  |  ";
            } else {
                kitchenBeanNew.notInThisStr = kitchenBeanNew.notInThisStr + "  |  " + kitchenGoodsNew.goods_name + "  |  ";
            }
        }
    }

    /**
     * 此处按分单归类出需要在此pos机上打印的菜品
     * */
    private void setToHashKitchenBeanNewGroup(HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup
            , KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew, Dao<KitchenGoodsNew, Integer> dao, int currentKitchenPosId
            , Iterator<InnerKitchenGoodsNew> iterator, InnerKitchenGoodsNew innerKitchenGoodsNew) throws SQLException {
        // Moves one child into the group ticket for its page_num, creating that ticket on first
        // use, and removes the child from the parent's list.
        splitSave = LocalPreference.getInstance(context).getBoolean("kitchen_splitsave", false);
        if (innerKitchenGoodsNew.page_num != null) {
            KitchenBeanNew kbn = hmKitchenBeanNewGroup.get(innerKitchenGoodsNew.page_num);
            if (kbn == null) {                      //不存在此分单订单，创建一个
                String json = gson.toJson(kitchenBeanNew);
                kbn = gson.fromJson(json, KitchenBeanNew.class);
                // A new group is a JSON copy of the order with three random characters added to
                // its id, an empty goods list and this kitchen's printer.
                String newStoreorderId = kbn.storeorder_id + CommonUtils.getRandomString(3);
                kbn.storeorder_id = newStoreorderId;
                kbn.parent_order_sn = newStoreorderId;
                kbn.transfer_kitchen_order = newStoreorderId;
                kbn.list.clear();
                kbn.order_printer_id = currentKitchenPosId + "";
                kbn.page_num = innerKitchenGoodsNew.page_num;
                // With split save on, the set-meal name sits on the group ticket; otherwise it
                // goes on the goods row further down.
                if (splitSave) {
                    kbn.taocan_name = innerKitchenGoodsNew.taocan_name;
                }
                // The group takes the parent goods' remarks, so they print on its ticket.
                kbn.str_goods_tags = kitchenGoodsNew.str_goods_tags;
                hmKitchenBeanNewGroup.put(innerKitchenGoodsNew.page_num, kbn);
            }
            KitchenGoodsNew kgn = new KitchenGoodsNew();
            kgn.kitchen_id = kgn.storeorder_id = kbn.storeorder_id;
            kgn.cart_id = innerKitchenGoodsNew.cart_id;
            kgn.goods_id = innerKitchenGoodsNew.goods_id;
            kgn.goods_price = innerKitchenGoodsNew.goods_price;
            kgn.goods_name = innerKitchenGoodsNew.goods_name;
            // Quantity is parent times child, so 2 combos with 3 dumplings each gives 6.
            kgn.goods_qty = kitchenGoodsNew.goods_qty * (innerKitchenGoodsNew.goods_qty);
            kgn.waitCall = innerKitchenGoodsNew.waitCall;
            kgn.printer_id = currentKitchenPosId;
            kgn.order_printer_id = currentKitchenPosId + "";
            kgn.itemattr = innerKitchenGoodsNew.itemattr;
            kgn.jsonAttrList = gson.toJson(kgn.itemattr);
            kgn.rule_list_gather = innerKitchenGoodsNew.rule_list_gather;
            kgn.str_specification = innerKitchenGoodsNew.str_specification;
            if (!splitSave) {
                kgn.taocan_name = innerKitchenGoodsNew.taocan_name;
            }
            getInThisNotInThisStr(kbn, kgn);
            // A cart_id already stored means the child is not added again, but it is still removed
            // from the parent below.
            if (!cartIdAlreadyIn(kgn)) {
                // "@" goods are only kept in memory here; addMustGoodsToKitchenBean stores them
                // later under each ticket's id.
                if (!innerKitchenGoodsNew.page_num.equals("@")) {
                    dao.create(kgn);
                }
                kbn.list.add(kgn);
            }
            // Removal from the parent's child list keeps a moved child from also printing on the
            // main ticket.
            iterator.remove();
        }
    }

    /**
     * 按每条明细存打印
     * */
    private void addToIndividualList(KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew, Dao<KitchenGoodsNew, Integer> dao, int currentKitchenPosId
            , Iterator<InnerKitchenGoodsNew> iterator, InnerKitchenGoodsNew innerKitchenGoodsNew, int sonGoodsPrintId) throws SQLException {
        // Makes a one-goods ticket for a force_new_page child and queues it in alI_KitchenBeanNew,
        // so the save method can insert it.
        String json = gson.toJson(kitchenBeanNew);
        KitchenBeanNew kbn = gson.fromJson(json, KitchenBeanNew.class);
        String newStoreorderId = kbn.storeorder_id + CommonUtils.getRandomString(3);
        kbn.storeorder_id = newStoreorderId;
        kbn.parent_order_sn = newStoreorderId;
        kbn.transfer_kitchen_order = newStoreorderId;
        kbn.list.clear();
        kbn.order_printer_id = currentKitchenPosId + "";

        KitchenGoodsNew kgn = new KitchenGoodsNew();
        kgn.kitchen_id = kgn.storeorder_id = kbn.storeorder_id;
        kgn.cart_id = innerKitchenGoodsNew.cart_id;
        kgn.goods_id = innerKitchenGoodsNew.goods_id;
        kgn.goods_price = innerKitchenGoodsNew.goods_price;
        kgn.goods_name = innerKitchenGoodsNew.goods_name;
        // Quantity is parent times child, as in group tickets.
        kgn.goods_qty = kitchenGoodsNew.goods_qty * (innerKitchenGoodsNew.goods_qty);
        kgn.waitCall = kitchenGoodsNew.waitCall;
        kgn.printer_id = currentKitchenPosId;
        kgn.order_printer_id = currentKitchenPosId + "";
        kgn.itemattr = innerKitchenGoodsNew.itemattr;
        kgn.jsonAttrList = gson.toJson(kgn.itemattr);
        kgn.rule_list_gather = innerKitchenGoodsNew.rule_list_gather;
        kgn.str_specification = innerKitchenGoodsNew.str_specification;

        getInThisNotInThisStr(kbn, kgn);
        // Duplicate cart ids produce no ticket, but the child still leaves the parent list.
        if (!cartIdAlreadyIn(kgn)) {
            dao.create(kgn);
            kbn.list.add(kgn);
            alI_KitchenBeanNew.add(kbn);
        }
        iterator.remove();
    }

    /**
     * True when any stored goods row, for any order or printer, has this cart_id; query errors
     * count as not stored.
     */
    private boolean cartIdAlreadyIn(KitchenGoodsNew kitchenGoodsNew) {
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            if (dao == null) {
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            }
            QueryBuilder qb = dao.queryBuilder();
            qb.where().eq("cart_id", kitchenGoodsNew.cart_id);
            KitchenGoodsNew take = (KitchenGoodsNew) qb.queryForFirst();
            if (take != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 新订单提醒（声音）
     * */
    private void playRing(boolean playNewWaitPrintOrderRing, KitchenBeanNew kitchenBeanNew) {
        // Nothing plays while the order-ring switch is off.
        if (!switch_order_ring.isChecked()) {
            return;
        }
        if (null != MyApplication.getInstance().currentKitchenPos) {
            kitchenBeanNew.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
        }
        // Fastfood rings announce the wait number, other orders the short table number, each after
        // the kitchen name.
        String playRingPara = kitchenBeanNew.diningType.equals("fastfood") ?
                kitchenBeanNew.printerName + "," + kitchenBeanNew.wait_num : kitchenBeanNew.printerName + "," + kitchenBeanNew.short_table_flag_sn;
        if (playNewWaitPrintOrderRing) {
            MyApplication.getInstance().playRing(context, "false", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, playRingPara);
        }
    }

    /**
     * 通知服务器该订单已打印
     * */
    private void setKitchenPrintRecord(Object object) {
        // Marks an ordinary order as printed locally, then, unless quick mode or TCP applies,
        // tells the server. TCP orders are reported to their client instead.
        ArrayList<String> al_printed_kitchen = getLocalPrintMsg();
        if (object != null && object instanceof KitchenBeanNew) {
            KitchenBeanNew kitchenBeanNew = (KitchenBeanNew) object;
            final String storeorder_id = kitchenBeanNew.storeorder_id;
            final String transfer_kitchen_order = kitchenBeanNew.transfer_kitchen_order;
            tv_checklist.setText("打印完成:" + kitchenBeanNew.wait_num);
            // The order id joins the stored print record before the record is written back through
            // recordPrintMsgToLocal.
            if (!al_printed_kitchen.contains(storeorder_id)) {
                al_printed_kitchen.add(storeorder_id);
            }
            ArrayList<String> recorded_printed_kitchen_orders = getLocalPrintMsg();
            recorded_printed_kitchen_orders.removeAll(al_printed_kitchen);
            recordPrintMsgToLocal(kitchenBeanNew, recorded_printed_kitchen_orders);        //更新本地打印记录并标记已打印
            // Quick mode and TCP orders never reach the server from here; TCP clients get the
            // ///12/// message.
            if (isQuickType || kitchenBeanNew.printer_con_type.equals("tcp")) {         //快餐类型不需通知服务器，直接显示已打印
                if (manageActivity != null && kitchenBeanNew.printer_con_type.equals("tcp")) {
                    manageActivity.sendMsgToClient(kitchenBeanNew.serverIp + "///" + kitchenBeanNew.wait_num + "///12///" + kitchenBeanNew.diningType, kitchenBeanNew.uniqueId);
                }
                return;
            }
            // Offline, only the local marking takes effect.
            if (!CommonUtils.isNetworkConnected(context)) {
                return;
            }
            // The server matches the print by store, POS, storeorder_id and
            // transfer_kitchen_order.
            ClosePosRequestF closePosRequestF = new ClosePosRequestF();
            closePosRequestF.stores_id = CommonFileds.currentStore.stores_id + "";
            closePosRequestF.pos_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
            closePosRequestF.storeorder_id = storeorder_id;
            closePosRequestF.transfer_kitchen_order = transfer_kitchen_order;
            closePosRequestF.userid = userId;

            String json = gson.toJson(closePosRequestF);
            tv_checklist.setText("请求 set_printjobs");
            mAPIService.setKitchenPrintRecord(sessionId, closePosRequestF).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.body() != null) {
                        tv_checklist.setText("请求 set_printjobs 成功");
                        BaseResponse baseResponse = response.body();
                        if (baseResponse.status == -5) {
                            MyToast.showToastInCenter(context, baseResponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (baseResponse.status == 1) {
                            // The stored print record is read again after success; the result is
                            // not kept.
                            getLocalPrintMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    tv_checklist.setText("请求 set_printjobs 失败");
                }
            });
        }
    }

    /**
     * The scan-order version of setKitchenPrintRecord; prints are keyed by kitchen_id and reported
     * with table_flag.
     */
    private void setQrKitchenPrintRecord(Object object) {
        ArrayList<String> localPrintMsg = getLocalPrintMsg();
        if (object != null && object instanceof KitchenBeanNew) {
            KitchenBeanNew kitchenBeanNew = (KitchenBeanNew) object;
            final String kitchen_id = kitchenBeanNew.kitchen_id;
            tv_checklist.setText("打印完成:" + kitchenBeanNew.kitchen_id);
            if (!localPrintMsg.contains(kitchen_id)) {
                localPrintMsg.add(kitchen_id);
            }
            ArrayList<String> recorded_printed_kitchen_orders = getLocalPrintMsg();
            recorded_printed_kitchen_orders.removeAll(localPrintMsg);
            recordPrintMsgToLocal(kitchenBeanNew, recorded_printed_kitchen_orders);        //更新本地打印记录并标记已打印
            if (isQuickType || kitchenBeanNew.printer_con_type.equals("tcp")) {         //快餐类型不需通知服务器，直接显示已打印
                if (manageActivity != null && kitchenBeanNew.printer_con_type.equals("tcp")) {
                    manageActivity.sendMsgToClient(kitchenBeanNew.serverIp + "///" + kitchenBeanNew.wait_num + "///12///" + kitchenBeanNew.diningType, kitchenBeanNew.uniqueId);
                }
                return;
            }
            if (!CommonUtils.isNetworkConnected(context)) {
                return;
            }
            SetTablesPrintjobsPrintRequest request = new SetTablesPrintjobsPrintRequest();
            request.stores_id = CommonFileds.currentStore.stores_id + "";
            request.print_pos_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
            request.kitchen_id = kitchenBeanNew.kitchen_id;
            request.table_flag = kitchenBeanNew.table_flag;

            // Each reported scan print is also kept in al_printed_kitchen.
            PrintedKitchen printedKitchen = new PrintedKitchen(request.print_pos_id, kitchenBeanNew.kitchen_id, userId);
            al_printed_kitchen.add(printedKitchen);

            request.userid = userId;

            String json = gson.toJson(request);
            tv_checklist.setText("请求 set_printjobs");
            mAPIService.tangshiSetTablesPrintjobsPrint(sessionId, request).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.body() != null) {
                        tv_checklist.setText("请求 set_printjobs 成功");
                        BaseResponse baseResponse = response.body();
                        if (baseResponse.status == -5) {
                            MyToast.showToastInCenter(context, baseResponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (baseResponse.status == 1) {
                            getLocalPrintMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    tv_checklist.setText("请求 set_printjobs 失败");
                }
            });
        }
    }

    /**
     * Fetches the wait number for a fastfood order that has none. Success adds the order to
     * needsPrintOrders; nothing is printed in this call.
     */
    private void getWaitnumByStoreorderid(final KitchenBeanNew kitchenBeanNew, final boolean isLocalPrinter) {
        ClosePosRequestF requestF = new ClosePosRequestF();
        requestF.stores_id = kitchenBeanNew.store_id;
        requestF.userid = userId;
        requestF.storeorder_id = kitchenBeanNew.storeorder_id;
        tv_checklist.setText("请求 get_waitnum_by_storeorderid");
        String json = gson.toJson(requestF);
        mAPIService.getWaitnumByStoreorderid(sessionId, requestF).enqueue(new Callback<GetWaitnumResponse>() {
            @Override
            public void onResponse(Call<GetWaitnumResponse> call, Response<GetWaitnumResponse> response) {
                GetWaitnumResponse getWaitnumResponse = response.body();
                tv_checklist.setText("请求 get_waitnum_by_storeorderid 成功");
                if (getWaitnumResponse == null) {
                    return;
                }
                if (getWaitnumResponse.status == -5) {
                    MyToast.showToastInCenter(context, getWaitnumResponse.msg);
                    CommonUtils.reLogin(context);
                } else if (getWaitnumResponse.status == 1) {
                    // The number from the server replaces the bean's wait_num before it is queued.
                    kitchenBeanNew.wait_num = getWaitnumResponse.wait_num;
                    needsPrintOrders.add(kitchenBeanNew);                        //取到等待号后加入待打印队列
                }
            }

            @Override
            public void onFailure(Call<GetWaitnumResponse> call, Throwable t) {
                tv_checklist.setText("请求 get_waitnum_by_storeorderid 失败");
            }
        });
    }

    /**
     * 打印成功后，将打印记录保存到SP中，并更新订单的打印状态
     * */
    private int recordPrintMsgToLocal(KitchenBeanNew kitchenBeanNew, ArrayList<String> recorded_printed_kitchen_orders) {
        // Saves the print record, then marks the row printed. A split clone carries its parent in
        // printOrderBean, and only the last clone completes it: with three clones, parts 1 and 2
        // only raise print_count.
        sessionManager.putSessionInfo("record_kitchen_order_id", gson.toJson(recorded_printed_kitchen_orders));
        KitchenBeanNew kitchenBeanNew1;
        boolean printOver;
        int i = 0;
        // cur and max come from the split in toPrint; cur below max means more parts follow.
        if (null != kitchenBeanNew.printOrderBean) {
            if (kitchenBeanNew.cur < kitchenBeanNew.max) {
                printOver = false;
            } else {
                printOver = true;
            }
            kitchenBeanNew1 = kitchenBeanNew.printOrderBean;
        } else {
            // A whole order is its own record target and is completed at once.
            kitchenBeanNew.printOrderBean = null;
            printOver = true;
            kitchenBeanNew1 = kitchenBeanNew;
        }
        // The parent, not the clone, is logged and counted, so print_count rises once per printed
        // part.
        alPrintedAll.add(kitchenBeanNew1);
        kitchenBeanNew1.print_count = kitchenBeanNew1.print_count + 1;
        // printe_date is stamped only when the order is in the current list.
        for (KitchenBeanNew kitchenBeanNew2 : kitchenBeans) {
            if (kitchenBeanNew2.storeorder_id.equals(kitchenBeanNew1.storeorder_id)) {
                kitchenBeanNew1.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }
        }
        // Completing clears isPrintNow, saves the row, and on success refreshes the list and drops
        // the order from the print queue.
        if (printOver) {
            kitchenBeanNew1.is_printed = "1";                //只将printOrderBean修改标志位为1
            kitchenBeanNew1.isPrintNow = false;
            i = updateKitchenBean(kitchenBeanNew1);
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            if (i > 0) {                     //数据库更新成功后刷新列表
                refreshKitchenListNew();
                if (needsPrintOrders.contains(kitchenBeanNew1)) {
                    needsPrintOrders.remove(kitchenBeanNew1);
                }
            }
        }
        return i;
    }

    /**
     * 打印成功后，更新扫码订单的打印状态
     * */
    private void recordQrPrintMsgToLocal(KitchenBeanNew qrKitchenBeanNew, ArrayList<String> recorded_printed_kitchen_orders) {
        // Scan orders are always completed at once; they are never split here.
        alPrintedAll.add(qrKitchenBeanNew);
        qrKitchenBeanNew.print_count = qrKitchenBeanNew.print_count + 1;
        for (KitchenBeanNew kitchenBeanNew : kitchenBeans) {
            if (kitchenBeanNew.kitchen_id.equals(qrKitchenBeanNew.kitchen_id)) {
                qrKitchenBeanNew.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }
        }
        // Dropped from the queue before the database update, unlike ordinary orders.
        if (needsPrintOrders.contains(qrKitchenBeanNew)) {
            needsPrintOrders.remove(qrKitchenBeanNew);
        }
        qrKitchenBeanNew.is_printed = "1";
        qrKitchenBeanNew.isPrintNow = false;
        updateKitchenBean(qrKitchenBeanNew);
        isLoadMore = false;
        askTime = System.currentTimeMillis();
        refreshKitchenListNew();
    }

    /**
     * Reads the stored list of printed order ids; missing or unreadable JSON gives an empty list.
     */
    private ArrayList<String> getLocalPrintMsg() {
        ArrayList<String> arrayList = null;
        try {
            // Gson parses into a raw ArrayList, so the entries are the string ids that were saved.
            arrayList = gson.fromJson(sessionManager.getValue("record_kitchen_order_id"), ArrayList.class);
        } catch (Exception e) {

        }
        if (null == arrayList) {
            arrayList = new ArrayList<String>();
        }
        return arrayList;
    }
    //是否开启调试
    private boolean isOpenDebug = false;

    /**
     * Finds unprinted orders of this kitchen that a delay rule still holds, saves each decision in
     * canPrint, and returns only orders still held.
     */
    private ArrayList<KitchenBeanNew> searchKitchenBeans_isDelayPrint() {
        Dao<KitchenBeanNew, Long> daoKitchenBeanNew = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (daoKitchenBeanNew == null) {
            try {
                daoKitchenBeanNew = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {

            }
        }

        String kitchen_printer_id;

        try {
            // Starts from empty; the query result then replaces the list object.
            alDelayPrinteKitchen.clear();
            kitchen_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";

            QueryBuilder<KitchenBeanNew, Long> builder = daoKitchenBeanNew.queryBuilder();
            // order_printer_id == kitchen_printer_id && is_printed == 0
            builder.where().eq("order_printer_id", kitchen_printer_id).and().eq("is_printed", 0);

            alDelayPrinteKitchen = (ArrayList<KitchenBeanNew>) builder.query();
            if (alDelayPrinteKitchen != null && alDelayPrinteKitchen.size() > 0) {
                Iterator<KitchenBeanNew> iterator = alDelayPrinteKitchen.iterator();
                Log.e("WQ", "JSON == " + gson.toJson(alDelayPrinteKitchen));
                KitchenBeanNew kitchenBeanNew = null;
                boolean isRemove = false;
                while (iterator.hasNext()) {
                    kitchenBeanNew = iterator.next();
                    if (kitchenBeanNew != null) {
                        // Goods are loaded for every row, because both delay rules look at them.
                        if (kitchenBeanNew.kitchen_id == null) {
                            kitchenBeanNew.list = getLocalKitchenGoods(kitchenBeanNew.storeorder_id, kitchen_printer_id + "");
                        } else {
                            kitchenBeanNew.diningType = "eatin";
                            kitchenBeanNew.list = getQrLocalKitchenGoods(kitchenBeanNew.kitchen_id, kitchen_printer_id + "");
                        }

                        isRemove = false;

                        if (kitchenBeanNew.canPrint == null || !kitchenBeanNew.canPrint.equals("1")) {//非null && 1的都认为是待排队状态，当== 0 时表示现在在排队中，1 = 可以打印
                            // Orders not yet released are first assumed printable; the active rule
                            // below can set them back to waiting.
                            kitchenBeanNew.canPrint = "1";

                            // The local rule holds the order while its table has a wait-call row,
                            // and deletes orders that have no goods left.
                            if (localDelayPrint) {
                                if (searchWaitCallLocalTable(kitchenBeanNew.table_id) == null) {
                                    kitchenBeanNew.canPrint = "1";//可以打印
                                } else {
                                    kitchenBeanNew.canPrint = "0";//继续排
                                }

                                if (kitchenBeanNew.list == null || kitchenBeanNew.list.size() == 0) {
                                    daoKitchenBeanNew.delete(kitchenBeanNew);
                                    isRemove = true;
                                }
                            } else if (tcpDelayPrint) {
                                if (kitchenBeanNew.list != null && kitchenBeanNew.list.size() != 0) {
                                    for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
                                        if (kitchenGoodsNew.waitCall.equals("1")) {
                                            kitchenBeanNew.canPrint = "0";
                                            break;
                                        }
                                        // Children are parsed from JSON here, because the goods
                                        // loaded above keep their children only as text.
                                        kitchenGoodsNew.son_list = gson.fromJson(kitchenGoodsNew.jsonInnerGoodsList, new TypeToken<List<InnerKitchenGoodsNew>>() {
                                        }.getType());
                                        if (kitchenGoodsNew.son_list != null) {
                                            for (InnerKitchenGoodsNew innerKitchenGoods : kitchenGoodsNew.son_list) {
                                                if (innerKitchenGoods.waitCall.equals("1")) {
                                                    kitchenBeanNew.canPrint = "0";//进入排队状态
                                                    break;
                                                }
                                            }
                                        }
                                        if (kitchenBeanNew.canPrint.equals("0")) {
                                            break;
                                        }
                                    }
                                } else {
                                    daoKitchenBeanNew.delete(kitchenBeanNew);
                                    isRemove = true;
                                }
                            }
                        }

                        // With either rule on, the decision is saved, and printable orders leave
                        // the result.
                        if (tcpDelayPrint || localDelayPrint) {
                            updateKitchenBean(kitchenBeanNew);
                            // 只保留仍在排队中的单
                            if (kitchenBeanNew.canPrint.equals("1")) {
                                isRemove = true;
                            }
                        }

                        if (isRemove) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (SQLException exception) {
            Log.e("WQ", "SQLException == " + exception.getMessage());
            exception.printStackTrace();
        }
        // With both rules off, every unprinted row is returned unchanged.
        return alDelayPrinteKitchen;
    }


    // 自动打印：取出未打印的厨房单进行打印
    private void automaticPrint() {
        // One auto-print run: retries failed server updates, reloads unprinted orders, takes the
        // oldest, and checks the printer before handing it to decidePrint.
        String printType;

        printType = LocalPreference.getInstance(context).getString("printer_connect_type");

        if (printType.equals("0")) {//没有打印机时不打印
            return;
        }

        System.out.println("1    " + alDelayPrinteKitchen.size());

        // Queued print-done updates are resent first, whether or not anything prints now.
        if (alTcpSetPrintJobRequest != null && alTcpSetPrintJobRequest.size() > 0) {
            for (TcpSetPrintJobRequest tcpSetPrintJobRequest : alTcpSetPrintJobRequest) {
                tcpUpdatePrintjobsRecord(tcpSetPrintJobRequest);
            }
        }

        // The queue is rebuilt from the database on every run, so it always reflects stored state.
        clearAutomaticPrint();

        String kitchen_printer_id = null;
        printType = LocalPreference.getInstance(context).getString("printer_connect_type");
        if (printType.equals("0")) {
            return;
        }

        // Without a current kitchen the queue stays empty, and nothing prints.
        if (MyApplication.getInstance().currentKitchenPos != null) {
            kitchen_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
            needsPrintOrders = getLocalUnPrintKitchenBean(MyApplication.getInstance().currentKitchenPos.stores_id, kitchen_printer_id, null);
        }

        // The toast shows the queue size and its JSON on every run.
        MyToast.showToastInCenter(context, needsPrintOrders.size() + "\n\n" + gson.toJson(needsPrintOrders));
        if (isOpenDebug) {
            FileUtils.writeTxtToFile("needsPrintOrders:" + needsPrintOrders.size(), FILEPATH, "needsPrintOrders-" + System.currentTimeMillis() + ".txt");
        }

        // 需要打印的取出第一个进行打印
        if (needsPrintOrders.size() > 0) {
            // The comparator sorts newest first and the reverse turns it around, so index 0 is the
            // oldest order.
            OrderDateComparator comparator = new OrderDateComparator();
            Collections.sort(needsPrintOrders, comparator);
            Collections.reverse(needsPrintOrders);//颠倒上面的排序

            // Also flags the dialog as stuck when this is the same order as the previous run.
            printOrderBean = getPrintOrderBean();
            String _ip = sessionManager.getSettingsDetails().get("front_ip");

            // When no front IP is stored, the fixed string "1000.0.0.0" is written into the map
            // from getSettingsDetails() and used for the check below.
            if (_ip == null || _ip.trim().length() == 0) {
                _ip = "1000.0.0.0";
                sessionManager.getSettingsDetails().put("front_ip", "1000.0.0.0");
            }

            // Type "1" checks the address first, and the result comes back through decidePrint;
            // other types go straight to decidePrint as available.
            if (printType.equals("1")) { // wifi打印机
                CommonUtils.getIpAvailable(_ip, this, printOrderBean);
            } else {
                // usb打印机
                decidePrint(true, printOrderBean);
            }
        }
    }

    /**
     * Refreshes the time shown in the delay dialog, when it exists.
     */
    public void setCurrentTime() {
        if (delayPrintDialog != null) {
            delayPrintDialog.setTvTime();
        }
    }

    /**
     * Reloads held orders and shows them in the delay dialog, or adds them to the dialog already
     * on screen.
     */
    private void doDelayPrintDialog() {
        searchKitchenBeans_isDelayPrint();

        // With both delay rules off, nothing is shown, whatever the query returned.
        if (tcpDelayPrint || localDelayPrint) {
            if (alDelayPrinteKitchen != null && alDelayPrinteKitchen.size() > 0) {
                Log.e("PPP", alDelayPrinteKitchen.size() + "");
                if (delayPrintDialog != null) {
                    // An open dialog gets the new orders added and both adapters refreshed instead
                    // of being opened again.
                    if (!delayPrintDialog.isShowing()) {
                        delayPrintDialog.showDialog(context, alDelayPrinteKitchen);
                    } else {
                        delayPrintDialog.addToKitchenDelayGroup(alDelayPrinteKitchen);
                        delayPrintDialog.adapter_kitchen_group.notifyDataSetChanged();
                        delayPrintDialog.adapter_kitchen_group_sn.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * 取出第一张待打印的单，如与上一张相同则标记为打印超时
     *
     * @return
     */
    private KitchenBeanNew getPrintOrderBean() {
        // Returns the first queued order. Picking the same parent_order_sn twice in a row toasts
        // it and sets the timeout, backlog and printer-error flags that the failure handler reads.
        KitchenBeanNew printOrderBean = null;
        // 判断是否连续打印的订单出错
        try {
            // isBacklog is cleared on every pick, so it stays set only while the same order
            // repeats.
            promptDialog.isBacklog = false;
            if (needsPrintOrders != null && needsPrintOrders.size() > 0) {
                printOrderBean = needsPrintOrders.get(0);
                if (printOrderBean != null) {
                    if (oldPrintOrderBean != null) {
                        // Same order id as the previous pick means the last print attempt did not
                        // mark it printed.
                        if (oldPrintOrderBean.parent_order_sn.equals(printOrderBean.parent_order_sn)) {
                            MyToast.showToastInCenter(context, str_kitchen_order + printOrderBean.parent_order_sn);
                            promptDialog.isTimeOut = true;
                            promptDialog.isBacklog = true;
                            CommonFileds.isPrintErr = true;
                        } else {
                            promptDialog.isTimeOut = false;
                        }
                    } else {
                        promptDialog.isTimeOut = false;
                    }
                    // Remembered here for the comparison on the next run.
                    oldPrintOrderBean = printOrderBean;
                } else {
                    oldPrintOrderBean = null;
                    promptDialog.isTimeOut = false;
                }
            } else {
                promptDialog.isTimeOut = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return printOrderBean;
    }

    /**
     * 判断打印
     */
    @Override
    public void decidePrint(boolean isAvailable, KitchenBeanNew printOrderBean) {
        // Connects only when auto print is on and the queue is not empty, so late address checks
        // after auto print was turned off do nothing.
        if (isAvailable) {// ip地址可用
            if (isCanPrint()) {
                myNewPrinter.connectUSBPrinter(false, printOrderBean);
            }
        } else {
            // An unreachable address is reported as a Wi-Fi connect failure, which feeds the
            // failure counters.
            sendFlagPrintFailed(context.getString(R.string.wifi_printer_connect_fail));
        }
    }

    /**
     * Empties both queues and drops pending FLAG_AUTO_PRINT messages.
     */
    private void clearAutomaticPrint() {
        if (needsPrintOrders != null)
            needsPrintOrders.clear();
        if (alDelayPrinteKitchen != null)
            alDelayPrinteKitchen.clear();
        handler.removeMessages(FLAG_AUTO_PRINT);
    }

    // 只有是自动打印的情况才能打印
    public boolean isCanPrint() {
        // Auto printing needs the switch on and at least one queued order.
        return switch_auto_print.isChecked() && needsPrintOrders.size() > 0;
    }

    /**
     * Manual prints are allowed only while auto print is off.
     */
    public boolean isCanPrintWithClick() {
        return !switch_auto_print.isChecked();
    }

    /**
     * Creates a new USB chooser and MyNewPrinter, and registers this fragment to receive print
     * calls from it.
     */
    private void initPrinter() {
        usbDialog = new ChooseUSBDialog(context);
        myNewPrinter = new MyNewPrinter(context, usbDialog);
        myNewPrinter.setPrintListener(this);
    }

    //重新连接
    public void resetLocalWifiPrinter() {
        // Only for Wi-Fi printers (type "1"): closes the first connection if it is open, then
        // reconnects with the stored IP and port.
        String printer_connect_type = sessionManager.getSettingsDetails().get("printer_connect_type");
        String front_ip = sessionManager.getSettingsDetails().get("front_ip");
        String front_port = sessionManager.getSettingsDetails().get("front_port");
        //先断开已有连接
        if (printer_connect_type.equals("1")) {
            // Only the first entry of the connection-manager array is used here.
            DeviceConnFactoryManager manager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (manager != null && manager.getConnState()) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].closePort(0);
                MyToast.showToastInCenter(context, getString(R.string.str_disconnect_success));
            }

            // Without a stored IP or port, no reconnect is tried after closing.
            if (front_ip == null || front_port == null)
                return;
            MyPrinter.getInstance(context).wifiConn(front_ip, front_port);

        }
    }

    /**
     * 发送打印失败的消息
     *
     * @param result 返回信息
     */
    public void sendFlagPrintFailed(String result) {
        // The failure text goes through handler, so callers on print threads never touch views
        // directly.
        Message message = Message.obtain();
        message.obj = result;
        message.what = FLAG_PRINT_FAILED;
        handler.sendMessage(message);
    }


    /**
     * Joins attributes as "name：value" separated by " / ". Example: size L and spice mild give
     * "size：L / spice：mild"; no trailing separator after the last.
     */
    private String getAttrStr(ArrayList<GoodsAttrNew> attrBeanList) {
        StringBuffer stringBuffer = new StringBuffer();
        if (attrBeanList != null && attrBeanList.size() > 0) {
            for (GoodsAttrNew goodsAttrBean : attrBeanList) {
                stringBuffer.append(goodsAttrBean.sub_attrname + "：" + goodsAttrBean.attr_value);
                // The last element is found with equals, so no separator follows it.
                if (!goodsAttrBean.equals(attrBeanList.get(attrBeanList.size() - 1))) {
                    stringBuffer.append(" / ");
                }
            }
        }
        return stringBuffer.toString();
    }

    // 打印菜品列表
    public void appendGoodsLocal(StringBuffer printString, ArrayList<KitchenGoodsNew> goodsList, PrinterAPI mPrinter) throws Exception {
        // Prints goods on the built-in printer line by line. Goods of this kitchen print at double
        // size; other kitchens' goods print small, or are skipped.
        boolean isOpenKitchenSpace = LocalPreference.getInstance(context).getBoolean("kitchen_space", true);
        // kitchen_relate defaults to true here, so other kitchens' children and plain goods are
        // left off unless the setting is turned off.
        boolean isPrintRelatives = LocalPreference.getInstance(context).getBoolean("kitchen_relate", true);
        String dividerStr = PrintUtils.getDividerStr(context);
        String dividerStr2 = PrintUtils.getDividerStr2(context);
        front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
        // Two blank lines and the second divider open the goods block.
        mPrinter.printString("\n\n");
        mPrinter.printString(dividerStr2);
        mPrinter.printString("\n");
        String printerStr = "";
        for (KitchenGoodsNew orderGoods : goodsList) { // 菜品信息
            // A divider goes before every line except the first; with kitchen_space on it also
            // gets blank lines around it.
            if (!orderGoods.equals(goodsList.get(0))) {//如果不是第一个
                if (isOpenKitchenSpace) {//是否开启间隔打印
                    mPrinter.printString("\n");
                    mPrinter.printString(dividerStr);
                    mPrinter.printString("\n");
                } else {
                    mPrinter.printString(dividerStr);
                }
            }
            mPrinter.printString("\n");
            getAttrStr(orderGoods.itemattr);
            // A goods type name prints in brackets after the goods name; blank means no brackets.
            String goodsTypeName = orderGoods.goods_type_name;
            if (goodsTypeName == null || goodsTypeName.trim().length() == 0) {
                goodsTypeName = "";
            } else {
                goodsTypeName = "(" + goodsTypeName + ")";
            }
            int printerId = 0;
            // Set-meal parents always print, even for other kitchens; only their children are
            // filtered by kitchen_relate.
            if (orderGoods.is_set_meal == 1) { // 套餐打印
                int k = orderGoods.goods_qty;
                try {
                    printerId = orderGoods.printer_id;
                    //主item
                    if (printerId == MyApplication.getInstance().currentKitchenPos.pos_id) {//属于当前厨房打印机的放大字体
                        mPrinter.setCharSize(1, 1);//动态命令：区别是否当前的kitchen可以打印，如果打印就放大
                        printerStr = PrintUtils.printTwoDataK(context, orderGoods.goods_name + goodsTypeName, " × " + orderGoods.goods_qty + " ", true);
                    } else {
                        //非当前厨房
                        mPrinter.setCharSize(0, 0);
                        printerStr = PrintUtils.printTwoData(context, orderGoods.goods_name + goodsTypeName, " × " + orderGoods.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // printerStr stays from the previous line if layout threw, because the catch only
                // logs.
                mPrinter.printString(printerStr);
                mPrinter.setCharSize(0, 0);
                // printString is reused as a scratch buffer for the line breaks after each item.
                printString.setLength(0);
                printString.append("\n\n");
                mPrinter.printString(printString.toString());

                if (orderGoods.son_list != null) {
                    for (InnerKitchenGoodsNew innerOrderGoods : orderGoods.son_list) {//从item
                        int q = innerOrderGoods.goods_qty;
                        try {
                            printerId = innerOrderGoods.printer_id;
                            // Children of this kitchen print large with a " * " prefix and their
                            // own quantity.
                            if (printerId == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                //是当前的，那就是大字体
                                mPrinter.setCharSize(1, 1);//动态命令：区别是否当前的kitchen可以打印，如果打印就放大
                                printerStr = PrintUtils.printTwoDataK(context, " * " + innerOrderGoods.goods_name, " × " + innerOrderGoods.goods_qty + " ", true);
                            } else {
                                if (isPrintRelatives) { // 开启kitchen_relate时，非当前厨房的菜不打印
                                    continue;
                                }
                                mPrinter.setCharSize(0, 0);
                                printerStr = PrintUtils.printTwoData(context, " * " + innerOrderGoods.goods_name, " × " + innerOrderGoods.goods_qty + " ");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPrinter.printString(printerStr);
                        mPrinter.setCharSize(0, 0);
                        printString.setLength(0);//清空
                        // The last child gets one line break and the others two, so the block ends
                        // tightly before the next divider.
                        if (innerOrderGoods.equals(orderGoods.son_list.get(orderGoods.son_list.size() - 1))) {//如果是从菜最后一个了
                            printString.append("\n");
                        } else {
                            printString.append("\n\n");
                        }
                        mPrinter.printString(printString.toString());
                    }
                }
            } else {
                int k = orderGoods.goods_qty;
                try {
                    printerId = orderGoods.printer_id;
                    // Plain goods of this kitchen print large; others print small only when
                    // kitchen_relate is off.
                    if (printerId == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        mPrinter.setCharSize(1, 1);//动态命令：区别是否当前的kitchen可以打印，如果打印就放大
                        printerStr = PrintUtils.printTwoDataK(context, orderGoods.goods_name + goodsTypeName, " × " + orderGoods.goods_qty + " ", true);
                    } else {
                        //非当前厨房
                        if (isPrintRelatives) { // 开启kitchen_relate时，非当前厨房的菜不打印
                            continue;
                        }
                        mPrinter.setCharSize(0, 0);
                        printerStr = PrintUtils.printTwoData(context, orderGoods.goods_name + goodsTypeName, " × " + orderGoods.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPrinter.printString(printerStr);

                mPrinter.setCharSize(0, 0);
                printString.setLength(0);
                // Each plain line ends with a single line break.
                printString.append("\n");
                mPrinter.printString(printString.toString());
            }
        }
        // Ends at normal size, so text after this block is not enlarged.
        mPrinter.setCharSize(0, 0);
    }



    /**
     * WIFI打印商品
     */
    public void appendGoodsWiFi(StringBuffer contents,
                                KitchenBeanNew kitchenBeanNew, EscCommand esc)
            throws Exception {
        // Appends the goods block to an ESC command buffer for fastfood and takeout tickets, with
        // divider rules like appendGoodsLocal plus weight and remark lines.
        boolean kitchen_space = LocalPreference.getInstance(context).getBoolean(
                "kitchen_space", true);
        boolean kitchen_relate = LocalPreference.getInstance(context).getBoolean(
                "kitchen_relate", true);
        String divider = PrintUtils.getDividerStr(context);
        String divideLine = PrintUtils.getDividerStr2(context);
        front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");

        String printStr = "";
        // The divider is added before the blank line from kitchen_space; that blank line is added
        // to contents, not to esc.
        esc.addText(divideLine);
        if (kitchen_space) {
            contents.append("\n");
        }
        ArrayList<KitchenGoodsNew> goodsList = kitchenBeanNew.list;
        for (KitchenGoodsNew goodsNew : goodsList) {
            // Goods after the first get a divider, with blank lines around it when kitchen_space
            // is on.
            if (!goodsNew.equals(goodsList.get(0))) {
                if (kitchen_space) {
                    esc.addText("\n");
                    esc.addText(divider);
                    esc.addText("\n");
                } else {
                    esc.addText(divider);
                }
            }
            esc.addText("\n");
            getAttrStr(goodsNew.itemattr);
            String taste = goodsNew.goods_type_name;
            if (taste == null || taste.trim().length() == 0) {
                taste = "";
            } else {
                taste = "(" + taste + ")";
            }
            //套餐
            if (goodsNew.is_set_meal == 1) {
                // Set-meal parents always print, large for this kitchen and normal for others.
                int goods_qty = goodsNew.goods_qty;
                try {
                    if (goodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ", true);
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                // contents is cleared and refilled with the line breaks that follow each item.
                contents.setLength(0);  //清空缓存
                contents.append("\n");
                if (kitchen_space)
                    contents.append("\n");
                esc.addText(contents.toString());
                //打印子项
                if (goodsNew.son_list != null) {
                    for (InnerKitchenGoodsNew sonKitchenGoods : goodsNew.son_list) {
                        int son_qty = sonKitchenGoods.goods_qty;
                        try {
                            if (sonKitchenGoods.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                                // Fastfood and takeout show the child's own quantity; other dining
                                // types multiply it by the parent's, so 2 combos × 3 shows × 6.
                                if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")){
                                    printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                            " × " + son_qty + " ",true);
                                }else {
                                    printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                            " × " + son_qty * goodsNew.goods_qty + " ",true);
                                }
                            } else {
                                // Other kitchens' children appear only when kitchen_relate is off.
                                if (!kitchen_relate) {
                                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

                                    if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")){
                                        printStr = PrintUtils.printTwoData(context, "  *  " + sonKitchenGoods.goods_name,
                                                " × " + son_qty + "  ");
                                    }else {
                                        printStr = PrintUtils.printTwoData(context, "  *  " + sonKitchenGoods.goods_name,
                                                " × " + son_qty * goodsNew.goods_qty + "  ");
                                    }
                                } else {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        esc.addText(printStr);
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        contents.setLength(0);  //清空缓存
                        // Both branches add one line break; kitchen_space then adds another.
                        if (sonKitchenGoods.equals(goodsNew.son_list.get(goodsNew.son_list.size() - 1))) {
                            contents.append("\n");
                        } else {
                            contents.append("\n");
                        }
                        if (kitchen_space)
                            contents.append("\n");
                        esc.addText(contents.toString());
                    }
                }
                //非套餐
            } else {
                int goods_qty = goodsNew.goods_qty;
                try {
                    if (goodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ",true);
                    } else if (!kitchen_relate) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ");
                    } else {
                        // Other kitchens' plain goods are skipped unless kitchen_relate is off.
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                contents.setLength(0); //清空缓存
                contents.append("\n");
                esc.addText(contents.toString());
            }

            // 重量/称重商品
            if (goodsNew.weightprc > 0 && goodsNew.weightqty > 0) {
                // Weighed goods (price and weight both positive) get a double-size scale line with
                // the weight.
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                printStr = str_scale + CommonUtils.doubleToString(goodsNew.weightqty) + "\n";
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            //判断是否有备注
            if (goodsNew.str_goods_tags != null && goodsNew.str_goods_tags.trim().length() > 0 && !goodsNew.str_goods_tags.equals(str_remarks + "：")) {
                // A tag equal to the bare remark label has no content and is not printed.
                printStr = goodsNew.str_goods_tags;
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                // The remark label is shown in 【】 brackets instead of the colon form.
                printStr = printStr.replace(str_remarks + "：", "【" + str_remarks + "】");
                printStr += "\n";
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
            }
        }
        // Size and print modes are reset, so the footer starts plain.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF);
    }

    /**
     * WiFi打印餐饮商品
     *
     * @return 商品列表为空时返回 false
     */
    public boolean appendDineGoodsWiFi(StringBuffer contents, KitchenBeanNew kitchenBean, EscCommand printer)
            throws Exception {
        // Goods block for eat-in tickets. Returns false for an empty goods list; printDine then
        // counts the ticket as done without printing.
        boolean kitchen_space = LocalPreference.getInstance(context).getBoolean("kitchen_space", false);
        boolean kitchen_relate = LocalPreference.getInstance(context).getBoolean("kitchen_relate", true);
        String divider = PrintUtils.getDividerStr(context);
        String divideLine = PrintUtils.getDividerStr2(context);

        front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
        String printStr = "";
        // A set-meal name on the ticket prints above the divider.
        if (kitchenBean.taocan_name != null) {
            printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            printStr = kitchenBean.taocan_name + "\n";
            printer.addText(printStr);
        }
        printer.addText(divideLine);
        if (kitchen_space) {
            contents.append("\n");
        }

        ArrayList<KitchenGoodsNew> goodsList = kitchenBean.list;
        // The check comes after the header lines were added, but printDine drops the buffer when
        // false is returned.
        if (goodsList == null || goodsList.size() == 0)
            return false;
        for (KitchenGoodsNew goodsNew : goodsList) {
            if (!goodsNew.equals(goodsList.get(0))) {
                if (kitchen_space) {
                    printer.addText("\n");
                    printer.addText(divider);
                    printer.addText("\n");
                } else {
                    printer.addText(divider);
                }
            }
            printer.addText("\n");
            getAttrStr(goodsNew.itemattr);
            String taste = goodsNew.goods_type_name;
            if (taste == null || taste.trim().length() == 0) {
                taste = "";
            } else {
                taste = "(" + taste + ")";
            }
            //套餐
            if (goodsNew.is_set_meal == 1) {
                int goods_qty = goodsNew.goods_qty;
                try {
                    if (goodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ",true);
                    } else {
                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                contents.setLength(0);  //清空缓存
                // Line breaks go into esc directly here, unlike appendGoodsWiFi.
                printer.addText("\n");
                if (kitchen_space)
                    printer.addText("\n");
                //打印子项
                if (goodsNew.son_list != null) {
                    for (InnerKitchenGoodsNew sonKitchenGoods : goodsNew.son_list) {
                        int son_qty = sonKitchenGoods.goods_qty;
                        try {
                            if (sonKitchenGoods.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                                // Fastfood and takeout show the child's quantity; eat-in shows
                                // child times parent.
                                if (kitchenBean.diningType.equals("fastfood") || kitchenBean.diningType.equals("takeout")){
                                    printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                            " × " + son_qty + " ",true);
                                }else {
                                    printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                            " × " + son_qty * goodsNew.goods_qty + " ",true);
                                }
                            } else {
                                if (!kitchen_relate) {
                                    printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                                    // In this kitchen_relate-off branch, fastfood and takeout
                                    // children use the large layout, while other dining types use
                                    // the small one.
                                    if (kitchenBean.diningType.equals("fastfood") || kitchenBean.diningType.equals("takeout")){
                                        printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                                " × " + son_qty + " ",true);
                                    }else {
                                        printStr = PrintUtils.printTwoData(context, "  *  " + sonKitchenGoods.goods_name,
                                                " × " + son_qty * goodsNew.goods_qty + "  ");
                                    }
                                } else {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        printer.addText(printStr);

                        //打印子项规格
                        if (sonKitchenGoods.str_specification != null && sonKitchenGoods.str_specification.length() > 0) {
                            // Child specifications go on their own indented line.
                            printStr = "\n  " + sonKitchenGoods.str_specification;
                            printer.addText(printStr);
                        }

                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        contents.setLength(0);  //清空缓存
                        if (sonKitchenGoods.equals(goodsNew.son_list.get(goodsNew.son_list.size() - 1))) {
                            contents.append("\n");
                        } else {
                            contents.append("\n");
                        }
                        if (kitchen_space)
                            contents.append("\n");
                        printer.addText(contents.toString());
                    }
                }
                //非套餐
            } else {
                int goods_qty = goodsNew.goods_qty;
                // isKey marks goods of this kitchen, so their set-meal name prints larger.
                boolean isKey = false;
                try {
                    if (goodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        isKey = true;
                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ",true);
                    } else if (!kitchen_relate) {
                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ");
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A set-meal name on the goods prints as a black bar above the line, height 2 for
                // this kitchen and 1 otherwise.
                if (goodsNew.taocan_name != null) {
                    if (isKey) {
                        CommonUtils.addBlackToESC(printer, goodsNew.taocan_name + "\n", 1, 2);
                    } else {
                        CommonUtils.addBlackToESC(printer, goodsNew.taocan_name + "\n", 1, 1);
                    }
                }
                printer.addText(printStr);
                if (goodsNew.str_specification != null && goodsNew.str_specification.length() > 0) {
                    // Specifications follow on the next line.
                    printStr = "\n" + goodsNew.str_specification;
                    printer.addText(printStr);
                }
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                contents.setLength(0); //清空缓存
                contents.append("\n");
                printer.addText(contents.toString());
            }

            // 重量/称重商品
            if (goodsNew.weightprc > 0 && goodsNew.weightqty > 0) {
                printer.addText("\n");
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                printStr = str_scale + CommonUtils.doubleToString(goodsNew.weightqty) + "\n";
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            //判断是否有备注
            if (goodsNew.str_goods_tags != null && goodsNew.str_goods_tags.trim().length() > 0
                    && !goodsNew.str_goods_tags.equals(str_remarks +"：") && kitchenBean.str_goods_tags == null) {
                // Goods remarks print only when the ticket has no order-level remark; printDine
                // prints that one once at the bottom.
                printStr = "\n";
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                printStr = goodsNew.str_goods_tags.replace(str_remarks +"：", "【" + str_remarks + "】");
                printStr += "\n";
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
            }
            // Quantities above 1 get an extra triple-size line, so the count stands out.
            if (goodsNew.goods_qty > 1) {
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                if (kitchen_space) {
                    printer.addText("\n");
                }
                printStr = context.getString(R.string.str_do_qty,goodsNew.goods_qty);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                printer.addText("\n");
            }
        }
        // Normal size and plain mode are restored for the footer.
        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                EscCommand.HEIGHT_ZOOM.MUL_1);
        printer.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF);
        return true;
    }

    /**
     * 判断中间及右侧的最大长度
     *
     * @param kitchenBeanNew
     */
    private void setNeedLength(KitchenBeanNew kitchenBeanNew){
        // Finds the widest middle column (quantity and unit) and right column (line total) in
        // GB2312 bytes. Example: "2 份" is 1+1+2 = 4 bytes.
        int length = 0;
        maxRight = 0;
        maxMiddle = 0;
        for (KitchenGoodsNew kitchenGoods : kitchenBeanNew.list) {
            //正常打印的
            String strMid = kitchenGoods.goods_qty + " " + kitchenGoods.sale_unit_name;
            // Bytes are counted instead of characters, because a Chinese character takes two
            // printer columns.
            length = strMid.getBytes(Charset.forName("GB2312")).length;
            if (maxMiddle < length) {
                maxMiddle = length;
            }
            //右边总价的最大字节数
            String strRightTotalPrice=CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember,kitchenGoods.base_price,kitchenGoods.rent_price,kitchenGoods.cuxiao_price))*kitchenGoods.goods_qty);
            // The right column is the member-aware unit price times the quantity, formatted as it
            // will print.
            length = strRightTotalPrice.getBytes(Charset.forName("GB2312")).length;
            if (maxRight < length) {
                maxRight = length;
            }
            if(kitchenGoods.son_list!=null){
                for (InnerKitchenGoodsNew son_goods : kitchenGoods.son_list) {
                    //子商品的中间最大字节数
                    String strSonMiddle=CommonUtils.getWeightFormat1(son_goods.goods_qty)+" "+son_goods.sale_unit_name;
                    length = strSonMiddle.getBytes(Charset.forName("GB2312")).length;
                    if (maxMiddle < length) {
                        maxMiddle = length;
                    }

                    //子商品的右边总价的最大字节数
                    String strSonRightTotalPrice=CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember,son_goods.shop_price,son_goods.rent_price,0.0))*son_goods.goods_qty*kitchenGoods.goods_qty);
                    // Child totals are child price times child quantity times parent quantity,
                    // matching getGoodsStr.
                    length = strSonRightTotalPrice.getBytes(Charset.forName("GB2312")).length;
                    if (maxRight < length) {
                        maxRight = length;
                    }
                }
            }
        }
    }

    /**
     * 拼接商品数据
     *
     * @param sb
     * @param kitchenBeanNew
     * @param esc
     */
    private void getGoodsStr(StringBuffer sb,KitchenBeanNew kitchenBeanNew,EscCommand esc) {
        // Builds the priced goods list for the second follow-store copy. It needs maxMiddle and
        // maxRight, so setNeedLength must run first, as toPrint does.
        String str1;
        sb.setLength(0);
        PrintUtils.getDividerStr(context);
        esc.addText(PrintUtils.getDividerStr2(context));
        for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
            // Each line has a check box, name, quantity with unit, and total, laid out to the
            // widest columns.
            str1 = PrintUtils.printThreeData2(context, "□ " + kitchenGoodsNew.goods_name, kitchenGoodsNew.goods_qty + " " + kitchenGoodsNew.sale_unit_name, CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember,kitchenGoodsNew.base_price,kitchenGoodsNew.rent_price, kitchenGoodsNew.cuxiao_price)*kitchenGoodsNew.goods_qty)) + "", maxMiddle, maxRight, false);
            sb.append(str1 + "\n");
            if(kitchenGoodsNew.str_specification!=null&&kitchenGoodsNew.str_specification.trim().length()>0)
                sb.append(kitchenGoodsNew.str_specification.trim()+"\n");

            // Weighed goods add "weight x price = total", using the activity's currency sign.
            if(kitchenGoodsNew.weightqty>0&&kitchenGoodsNew.weightprc>0)
                sb.append(kitchenGoodsNew.weightqty+" x "+kitchenGoodsNew.weightprc+context.str_rmb_flag.trim()+" = "+CommonUtils.doubleToString(kitchenGoodsNew.weightqty*kitchenGoodsNew.weightprc)+"\n");

            if(kitchenGoodsNew.son_list!=null){
                for (InnerKitchenGoodsNew son_goods : kitchenGoodsNew.son_list) {
                    // Children show the total quantity (child × parent) with the parent's unit.
                    str1 = PrintUtils.printThreeData2(context, "□ * " + son_goods.goods_name, CommonUtils.getWeightFormat1(son_goods.goods_qty*kitchenGoodsNew.goods_qty) + " " + kitchenGoodsNew.sale_unit_name, CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember,son_goods.shop_price,son_goods.rent_price,0.0)*son_goods.goods_qty*kitchenGoodsNew.goods_qty)) + "", maxMiddle, maxRight, false);
                    sb.append(str1 + "\n");
                    if(son_goods.str_specification!=null&&son_goods.str_specification.trim().length()>0)
                        sb.append(son_goods.str_specification.trim()+"\n");
                }
            }

            if(kitchenGoodsNew.str_goods_tags!=null&&kitchenGoodsNew.str_goods_tags.trim().length()>0){
                // The remark label is bracketed, as on the kitchen tickets.
                sb.append(kitchenGoodsNew.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】"));
                sb.append("\n");
            }

            int size2=kitchenBeanNew.list.size();
        }

        // A newline is added and then cut at the last newline, so the text ends with exactly one
        // newline: "A\n" + "\n" becomes "A\n".
        sb.append("\n");
        String str = sb.substring(0,sb.lastIndexOf("\n"));
        if (!str.endsWith("\n"))
            str += "\n";

        esc.addText(str);
    }

    /**
     * 打印测试
     *
     * @param stringBuffer
     */
    private void printTestlocal(String stringBuffer) {
        // Built-in test slip: normal size, left aligned, text, feed and cut; isTcpTest is cleared
        // in any case.
        StringBuffer sb = new StringBuffer();
        mPrinter = myNewPrinter.getLocalPrinter();
        try {
            mPrinter.setDefaultLineSpace();
            mPrinter.setCharSize(0, 0);
            mPrinter.setAlignMode(0);
            sb.append(stringBuffer);
            mPrinter.printString(sb.toString());
            sb.setLength(0);
            sb.append("\n\n");
            mPrinter.printString(sb.toString());
            mPrinter.printAndFeedLine(2);
            mPrinter.cutPaper(66, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isTcpTest = false;
        }
    }

    /**
     * Network test slip at double size, sent in one ESC buffer; both test flags are cleared even
     * when printing fails.
     */
    private void printTest(String stringBuffer) {
        try {
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(stringBuffer);
            esc.addText("\n\n");
            // Six lines are fed before cutting, so the text clears the cutter.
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
     * 本地打印 原装
     *
     * @param kitchenBean
     */
    private void printlocal(KitchenBeanNew kitchenBean) {
        // Built-in printer ticket, printed kitchen_n_print times. Each finished copy sends its own
        // success message, so success handling runs once per copy.
        if (kitchenBean == null)
            return;

        String str0 = PrintUtils.getDividerStr(context) + "\n";
        String str0_1 = PrintUtils.getDividerStr2(context) + "\n";

        StringBuffer sb = new StringBuffer();

        mPrinter = myNewPrinter.getLocalPrinter();

        try {
            // A setting that is not a number prints one copy.
            int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            int_kitchen_n_print = 1;
        }

        // The count drops only after a copy finishes; an exception ends the remaining copies.
        while (int_kitchen_n_print > 0) {
            try {
                mPrinter.setDefaultLineSpace();
                //打印厨房名 居中
                mPrinter.setAlignMode(1);

                // The header is the kitchen name and wait number; a right-side type name turns it
                // into a two-column line.
                String str = MyApplication.getInstance().currentKitchenPos.pos_name + "  " + kitchenBean.wait_num;
                if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                    str = PrintUtils.printTwoDataK(context, str, kitchenBean.right_goods_type_name, true);
                }

                sb.append(str);

                mPrinter.setCharSize(1, 1);
                mPrinter.printString(sb.toString());
                mPrinter.setAlignMode(0);
                sb.setLength(0);

                mPrinter.setCharSize(0, 0);

                sb.append("\n\n" + str0);

                // The goods are printed directly through mPrinter; sb carries only the text around
                // them.
                appendGoodsLocal(sb, kitchenBean.list, mPrinter);

                mPrinter.printString(sb.toString());
                sb.setLength(0);

                sb.append("\n\n\n");

                if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
                    sb.append(str_order_mark + kitchenBean.order_mark);
                    sb.append("\n\n");
                }

                sb.append(str0_1);

                //收银员
                if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {
                    sb.append(str_cashier + kitchenBean.cashier_username);
                    sb.append("\n");
                }
                //pos机
                if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {
                    sb.append(str_pos + kitchenBean.pos_name);
                    sb.append("\n");
                }
                //会员信息
                if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                    sb.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                    sb.append("\n\n");
                } else
                    sb.append("\n");

                //打印时间
                sb.append(str_print_time);
                // Print time includes milliseconds.
                sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
                sb.append("\n");
                //支付成功时间
                sb.append(str_pay_time);
                // The pay time is reformatted to the same pattern as the print time.
                String pay_time= CommonUtils.getPatternTime(kitchenBean.pay_success_date,"yyyy-MM-dd HH:mm:ss:SSS");
                sb.append(pay_time);
                sb.append("\n");

                //连接方式
                sb.append(str_network_connection + kitchenBean.printer_con_type + "\n");
                sb.append("\n\n");

                mPrinter.printString(sb.toString());
                sb.setLength(0);

                //订单号条形码 居中
                mPrinter.setAlignMode(1);

                mPrinter.setCharSize(0, 0);
                // Code128 of the short order number, 80 dots high with module width 2, followed by
                // its text.
                mPrinter.setBarCodeHeight(80);
                mPrinter.setBarCodeWidth(2);
                sb.append(PrintUtils.getShortOrderSN(kitchenBean.parent_order_sn));
                mPrinter.printCode128(sb.toString());
                mPrinter.printString((sb.toString() + "\n"));
                sb.setLength(0);

                mPrinter.setAlignMode(0);

                // The reprint label prints once the order has any recorded print, so every copy
                // after the first is labelled.
                if (kitchenBean.print_count > 0) {
                    mPrinter.printString("\n\n");
                    mPrinter.setCharSize(1, 1);
                    mPrinter.printString((this.strReprint + "\n"));
                }

                mPrinter.setCharSize(0, 0);
                mPrinter.printAndFeedLine(2);

                mPrinter.cutPaper(66, 0);

                // The success message carries the bean, which marks it printed and reports it.
                Message message = Message.obtain();
                message.obj = kitchenBean;
                message.what = FLAG_PRINT_SUCCESS;
                handler.sendMessage(message);

                int_kitchen_n_print--;
            } catch (Exception e) {
                // A failure reports its message and stops the remaining copies.
                sendFlagPrintFailed(e.getMessage());
                if (isOpenDebug)
                    FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
                break;
            }
        }
    }

    /**
     * 快餐打印
     *
     * @param kitchenBean
     */
    private void printFastfood(final KitchenBeanNew kitchenBean) {
        // Fastfood ticket built once as one ESC buffer and sent kitchen_n_print times; one success
        // message follows all copies.
        if (kitchenBean == null)
            return;

        // The row is saved before building, so its current state is stored even when printing
        // fails.
        updateKitchenBean(kitchenBean);

        String str0 = PrintUtils.getDividerStr(context) + "\n";
        String str0_1 = PrintUtils.getDividerStr2(context) + "\n";

        StringBuffer sb = new StringBuffer();

        try {
            EscCommand esc = new EscCommand();
            //初始化
            esc.addInitializePrinter();

            // The header is double size with emphasis on.
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

            // Header: kitchen name and wait number, with a right-side type name when one exists.
            String str = MyApplication.getInstance().currentKitchenPos.pos_name + "  " + kitchenBean.wait_num;
            if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                str = PrintUtils.printTwoDataK(context, str, kitchenBean.right_goods_type_name, true);
            }

            sb.append(str);

            esc.addText(sb.toString());


            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            sb.setLength(0);

            sb.append("\n\n" + str0);

            String str1;

            //拼接商品数据
            appendGoodsWiFi(sb, kitchenBean, esc);

            // The goods block writes into esc; sb is cleared and reused for the footer.
            sb.setLength(0);

            // needBlank adds a blank line before the closing divider.
            if (needBlank) {
                sb.append("\n\n");
            } else {
                sb.append("\n");
            }

            sb.append(str0_1);

            esc.addText(sb.toString());
            sb.setLength(0);

            // The order remark prints at double size with emphasis.
            if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

                // Special blank characters in the remark are replaced before printing.
                str1 = str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark);

                esc.addText(str1);

                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

                if (needBlank) {
                    sb.append("\n\n\n");
                } else {
                    sb.append("\n\n");
                }

            }

            //收银员
            if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {
                sb.append(str_cashier + kitchenBean.cashier_username);
                sb.append("\n");
            }
            //pos机
            if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {
                sb.append(str_pos + kitchenBean.pos_name);
                sb.append("\n");
            }
            //会员信息
            if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                sb.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                sb.append("\n\n");
            } else
                sb.append("\n");
            //打印时间
            sb.append(str_print_time);
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            sb.append("\n");
            //支付成功时间
            sb.append(str_pay_time);
            String pay_time=CommonUtils.getPatternTime(kitchenBean.pay_success_date,"yyyy-MM-dd HH:mm:ss:SSS");
            sb.append(pay_time);
            sb.append("\n");
            //连接方式
            sb.append(str_network_connection + kitchenBean.printer_con_type);
            sb.append("\n\n");

            esc.addText(sb.toString());

            //订单号条形码 居中
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            //恢复初始字体设置
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // 设置条码高度为80点
            esc.addSetBarcodeHeight((byte) 80);
            // 设置条码单元宽度
            esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
            // 打印Code128码
            esc.addCODE128(esc.genCodeB(PrintUtils.getShortOrderSN(kitchenBean.parent_order_sn)));

            // The barcode encodes the short order number, but the full parent_order_sn is printed
            // below it.
            esc.addText(kitchenBean.parent_order_sn + "\n");

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            sb.setLength(0);
            // Fastfood reprints are recognised by is_printed "1"; printlocal uses print_count
            // instead.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {
                sb.append("\n\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                esc.addText((sb.append(this.strReprint + "\n").toString()));
            }

            //恢复初始字体设置
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            // Six feed lines before the cut.
            esc.addPrintAndFeedLines((byte) 6);

            esc.addCutPaper();

            try {
                // A setting that is not a number prints one copy.
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }

            // This runs on the print thread, so the check-list text is set through the activity's
            // UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_checklist.setText("开始打印:"+kitchenBean.wait_num);
                }
            });

            // The same ESC buffer is sent for every copy.
            while (int_kitchen_n_print > 0) {
                myPrinter.print(esc);
                int_kitchen_n_print -= 1;
            }

            // One success message after all copies.
            Message message=Message.obtain();
            message.obj=kitchenBean;
            message.what=FLAG_PRINT_SUCCESS;
            handler.sendMessage(message);
        } catch (Exception e) {
            // On failure the row is saved with isPrintNow false and the failure is reported.
            kitchenBean.isPrintNow=false;
            updateKitchenBean(kitchenBean);
            sendFlagPrintFailed(e.getMessage());
            if(isOpenDebug)
                FileUtils.writeTxtToFile(e.getMessage(),FILEPATH,"printer-" + System.currentTimeMillis() + ".txt");
        }
    }

    /**
     * Takeout ticket: big meal number and table, follow-store customer details, goods, remarks,
     * totals for follow stores, and a big closing line with the place and number.
     */
    private void printTakeout(final KitchenBeanNew kitchenBean) {
        if (kitchenBean == null) {
            return;
        }

        // The row is saved before building, as in printFastfood.
        updateKitchenBean(kitchenBean);
        PrintUtils.getDividerStr(context);
        //分割线--------
        String divider = PrintUtils.getDividerStr2(context) + "\n";

        // 取号：流水号的后四位，取不到时用短流水号
        String tableSn;
        try {
            // The meal number is the last four characters of table_flag_sn, e.g. "TB00123456"
            // gives "3456"; on failure the short number is used.
            tableSn = kitchenBean.table_flag_sn.substring(kitchenBean.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            tableSn = kitchenBean.short_table_flag_sn;
        }
        StringBuffer sb = new StringBuffer();
        try {
            String placeName = "";
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();

            esc.addText("\n");
            try {
                // The place is the text between " - " and the last full-width bracket, e.g. "Hall
                // - A12（4）" gives "A12"; when that fails it stays "".
                int index = kitchenBean.location.indexOf(" - ");
                int index2 = kitchenBean.location.lastIndexOf("（");
                placeName = kitchenBean.location.substring(index + 3, index2);
            } catch (Exception e) {
            }

            // Follow stores switch the menu title to the follow label.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                str_kitchen_menu = str_follow;
            }
            // Localized meal-number label containing the short number.
            String strTableName = context.getString(R.string.str_meal_number1, tableSn);

            // 餐桌
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addText(str_follow + "\n");
            }

            // The table name prints at triple size, after the follow label when there is one.
            esc.addText(kitchenBean.table_name + "\n");
            if (needBlank) {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // Modified orders of a table session show "(modify N)" after the number.
            if (kitchenBean.tableFlagSnN > 0) {
                esc.addText(strTableName + "(" + str_modify + kitchenBean.tableFlagSnN + ")");
            } else {
                esc.addText(strTableName);
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n");
            } else {
                esc.addText("\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

            // 号码
            if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark));
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }

            // Customer name, phone, email, address and remark list print only for follow stores.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // 顾客名字
                if (kitchenBean.user_name != null && kitchenBean.user_name.trim().length() > 0) {
                    esc.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(kitchenBean.user_name));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                // 手机号码
                if (kitchenBean.phone != null && kitchenBean.phone.trim().length() > 0) {
                    esc.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(kitchenBean.phone));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                // 邮件
                if (kitchenBean.eamil != null && kitchenBean.eamil.trim().length() > 0) {
                    esc.addText(str_email + CommonUtils.replaceSpecBlankStr(kitchenBean.eamil));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                // 地址
                if (kitchenBean.address != null && kitchenBean.address.trim().length() > 0) {
                    esc.addText(str_addr + CommonUtils.replaceSpecBlankStr(kitchenBean.address));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }

                if (kitchenBean.json_rmkname_arr != null) {
                    kitchenBean.rmkname_arr = gson.fromJson(kitchenBean.json_rmkname_arr, new TypeToken<List<RmkBean>>() {
                    }.getType());
                    CommonUtils.addRmkArrToESC(esc, kitchenBean.rmkname_arr, needBlank);
                }
            }

            // A pick-up time containing "0000" counts as no time.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0
                    && !kitchenBean.meal_pick_up_time.contains("0000")) {
                // 时间
                esc.addText(str_pick_up_time + CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(kitchenBean.meal_pick_up_time)));
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {
                esc.addText("\n\n\n");
            } else {
                esc.addText("\n\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // Kitchen name and, for split clones, the "k/n" part index.
            esc.addText(" " + MyApplication.getInstance().currentKitchenPos.pos_name);
            if (kitchenBean.indexStr != null) {
                esc.addText("  " + kitchenBean.indexStr + "\n");
            } else {
                esc.addText("\n");
            }
            if (needBlank) {
                esc.addText("\n");
            }
            // 大类
            if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                // The type name is printed right-aligned.
                esc.addText(PrintUtils.printTwoDataK(context, "", kitchenBean.right_goods_type_name, true) + "\n");
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText("\n");

            /**
             * 把商品添加到sb
             */
            appendGoodsWiFi(sb, kitchenBean, esc);

            sb.setLength(0);

            // 分割线
            if (needBlank) {
                sb.append("\n\n");
            } else {
                sb.append("\n");
            }
            sb.append(divider);
            esc.addText(sb.toString());
            sb.setLength(0);

            // 备注打印
            if (kitchenBean.str_goods_tags != null && kitchenBean.str_goods_tags.trim().length() > 0 && !kitchenBean.str_goods_tags.equals(str_remarks + "：")) {
                // A ticket-level remark prints once at double size, with the label bracketed.
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(kitchenBean.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】"));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n\n");
            }
            // 总价
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // Follow stores also print the order total.
                sb.append(str_total_money + kitchenBean.pos_order_price);
                sb.append("\n");
            }
            if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {
                sb.append(str_cashier + kitchenBean.cashier_username);
                sb.append("\n");
            }
            // pos机
            if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {
                sb.append(str_pos + kitchenBean.pos_name);
                sb.append("\n");
            }
            if (needBlank) {
                sb.append("\n");
            }
            if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                sb.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                sb.append("\n");
            }
            // 打印的日期
            sb.append(str_print_time);
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            sb.append("\n");
            // 支付的日期
            String localdata = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
            sb.append(str_pay_time + localdata);
            sb.append("\n");
            sb.append(str_network_connection + kitchenBean.printer_con_type);
            sb.append("\n\n");
            esc.addText(sb.toString());

            // 条形码--------
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                // Follow stores get a barcode of table_flag_sn.
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                esc.addSetBarcodeHeight((byte) 80);

                esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(context));

                esc.addCODE128(esc.genCodeB(kitchenBean.table_flag_sn));

                esc.addText("\n");
            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            sb.setLength(0);
            // is_printed "1" marks a reprint, labelled at double size.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {
                sb.append("\n\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                sb.append(strReprint + "\n");
                esc.addText(sb.toString());
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // Follow stores end with a centred credit line.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("powered by www.pos-vendor.example\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // 餐桌名
            if (placeName != null && placeName.trim().length() > 0) {
                // The final line puts place and number in two columns at triple size; without a
                // place, the number fills both sides.
                esc.addText(PrintUtils.printTwoDataK(context, placeName.trim(), tableSn, 3));
            } else {
                esc.addText(PrintUtils.printTwoDataK(context, tableSn, tableSn, 3));
            }

            esc.addText("\n");
            // 走纸
            esc.addPrintAndFeedLines((byte) 6);
            // 切纸
            esc.addCutPaper();

            try {
                // A setting that is not a number prints one copy.
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_checklist.setText("开始打印:" + kitchenBean.wait_num);
                }
            });
            // The same ESC buffer is sent once per copy.
            while (int_kitchen_n_print > 0) {
                myPrinter.print(esc);
                int_kitchen_n_print--;
            }


            // One success message after all copies.
            Message msg = Message.obtain();
            msg.obj = kitchenBean;
            msg.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(msg);
        } catch (Exception e) {
            // On failure the row is saved with isPrintNow false and the failure is reported.
            kitchenBean.isPrintNow = false;
            updateKitchenBean(kitchenBean);
            sendFlagPrintFailed(e.getMessage());
            if (isOpenDebug) {
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }

    }

    /**
     * Pick-up time through getIsTodayTime, with special blanks replaced.
     */
    private String getMealPickupTime(String cook_time_all) {
        return CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(cook_time_all));
    }

    /**
     * The same through getIsTodayTime1, the variant that printDine uses.
     */
    private String getMealPickupTime1(String cook_time_all) {
        return CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime1(cook_time_all));
    }

    /**
     * Eat-in ticket. Follow stores can also print a second copy that lists prices through
     * getGoodsStr, selected by additionNow.
     */
    private void printDine(final KitchenBeanNew kitchenBean) {
        if (kitchenBean == null) {
            return;
        }
        // The row is saved first, as in the other ESC ticket methods.
        updateKitchenBean(kitchenBean);

        //虚线
        String strDi = PrintUtils.getDividerStr(context) + "\n";
        String strDi_1 = PrintUtils.getDividerStr2(context) + "\n";
        String table_number = "";

        try {
            // Last four characters of the table session number, with the short number as fallback.
            table_number = kitchenBean.table_flag_sn.substring(kitchenBean.table_flag_sn.length() - 4);

        } catch (Exception e) {
            e.printStackTrace();
            table_number = kitchenBean.short_table_flag_sn;
        }

        StringBuffer sb = new StringBuffer();
        try {
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("\n");
            int start = 0;
            // Without "-" the location is taken from its start.
            if (kitchenBean.location.contains("-")) {
                start = kitchenBean.location.indexOf(" - ") + 3;
            }
            // The location must contain a full-width bracket; without one, substring throws and
            // the catch reports a print failure.
            int end = kitchenBean.location.lastIndexOf("（");

            // Example: "Hall - A12（4）" gives "A12".
            String location = kitchenBean.location.substring(start, end);

            // Follow stores use the follow kitchen title.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                str_kitchen_menu = str_kitchen_follow;
            }


            // Localized meal-number label containing the short number.
            String title = context.getString(R.string.str_meal_number1, table_number);

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // 顶部显示的位置：有位置用位置，否则外卖单显示 str_follow
            String showLocation = MyApplication.getInstance().currentKitchenPos.is_follow == 1 ? this.str_follow : null;
            if (location != null && location.trim().length() > 0) {
                showLocation = location;
            }

            // With a pick-up time, follow stores print label and time, and others print location
            // and time.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0 && !kitchenBean.meal_pick_up_time.contains("0000")) {
                String mealTime = getMealPickupTime1(kitchenBean.meal_pick_up_time);

                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(str_follow + "\n");
                    esc.addText(mealTime + "\n");
                    if (needBlank) esc.addText("\n");
                } else {
                    esc.addText(location + "\n");
                    esc.addText(mealTime + "\n");
                }

            } else {
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    esc.addText(str_follow + "\n");
                    if (needBlank) esc.addText("\n");
                }

                // showLocation can be null for non-follow stores with an empty location, and then
                // prints as "null".
                esc.addText(showLocation + "\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if (needBlank) {
                esc.addText("\n");//前


            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // Modified orders of a table session show "(modify N)".
            if (kitchenBean.tableFlagSnN > 0) {

                esc.addText(title + "(" + str_modify + kitchenBean.tableFlagSnN + ")");
            } else {

                esc.addText(title);

            }


            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            if (needBlank) {//后
                esc.addText("\n\n");
            } else {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {

                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark));
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                if (kitchenBean.user_name != null && kitchenBean.user_name.trim().length() > 0) {
                    esc.addText(str_customer_name + CommonUtils.replaceSpecBlankStr(kitchenBean.user_name));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }

                }
                if (kitchenBean.phone != null && kitchenBean.phone.trim().length() > 0) {
                    esc.addText(str_customer_phone + CommonUtils.replaceSpecBlankStr(kitchenBean.phone));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (kitchenBean.eamil != null && kitchenBean.eamil.trim().length() > 0) {
                    esc.addText(str_email + CommonUtils.replaceSpecBlankStr(kitchenBean.eamil));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (kitchenBean.address != null && kitchenBean.address.trim().length() > 0) {
                    esc.addText(str_addr + CommonUtils.replaceSpecBlankStr(kitchenBean.address));
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                if (kitchenBean.json_rmkname_arr != null) {
                    kitchenBean.rmkname_arr = gson.fromJson(kitchenBean.json_rmkname_arr, new TypeToken<List<RmkBean>>() {
                    }.getType());

                    CommonUtils.addRmkArrToESC(esc, kitchenBean.rmkname_arr, needBlank);
                }
            }
            // The pick-up time line prints only when it formats to non-empty text.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0 && !kitchenBean.meal_pick_up_time.contains("0000")) {
                String payUpTime = getMealPickupTime1(kitchenBean.meal_pick_up_time);

                if (payUpTime != null && payUpTime.trim().length() > 0) {
                    esc.addText(this.str_pick_up_time + payUpTime);
                }
            }


            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            esc.addText("\n\n");

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // Kitchen name and transfer time share one line.
            String time = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "MM/dd HH:mm:ss");
            String name = MyApplication.getInstance().currentKitchenPos.pos_name;
            // The numeric layout argument 1 is used for this normal-size line.
            String str = PrintUtils.printTwoDataK(context, " " + name, time, 1);
            esc.addText(str);

            // A released delayed order shows when it was printed, once: delay_print is reset to
            // "0" and saved right away.
            if (kitchenBean.delay_print != null && kitchenBean.delay_print.equals("1")) {
                esc.addText("\n");
                String timeStr = "Print " + new SimpleDateFormat("HH:mm:ss").format(new Date());

                esc.addText(PrintUtils.printTwoDataK(context, " ", timeStr, 1));
                kitchenBean.delay_print = "0";

                updateKitchenBean(kitchenBean);

            }


            // Split clones show "k/n"; whole tickets just end the line.
            if (kitchenBean.indexStr != null) {
                esc.addText("  " + kitchenBean.indexStr + "\n");
            } else {
                esc.addText("\n");
            }


            if (kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) {
                esc.addText(PrintUtils.printTwoDataK(context, "", kitchenBean.right_goods_type_name, true) + "\n");
            }

            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            esc.addText("\n");
            boolean flag1 = false;
            // Follow stores print the priced list on the second copy (additionNow) and the kitchen
            // layout on the first.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                if (!kitchenBean.additionNow) {
                    flag1 = appendDineGoodsWiFi(sb, kitchenBean, esc);
                } else {
                    flag1 = true;
                    getGoodsStr(sb, kitchenBean, esc);
                }

            } else {
                flag1 = appendDineGoodsWiFi(sb, kitchenBean, esc);
            }


            // Nothing to print counts as success, so the order is still marked printed and leaves
            // the queue.
            if (!flag1) {
                Message message2 = Message.obtain();
                message2.obj = kitchenBean;
                message2.what = FLAG_PRINT_SUCCESS;
                handler.sendMessage(message2);
                return;
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            sb.setLength(0);
            if (needBlank) sb.append("\n\n");
            sb.append(strDi_1);
            esc.addText(sb.toString());


            if (kitchenBean.str_goods_tags != null && kitchenBean.str_goods_tags.trim().length() > 0 && !kitchenBean.str_goods_tags.equals(str_remarks + "：")) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(kitchenBean.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】"));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n\n");
            }

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {

                // Follow totals: item count is the sum of goods quantities; the amount is
                // total_transferd.
                int total_count = 0;
                for (KitchenGoodsNew gb : kitchenBean.list) {
                    total_count += gb.goods_qty;
                }
                double total_money = kitchenBean.total_transferd;
                String str_total_money = CommonUtils.doubleToString(total_money);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                String allnum = this.str_total_count + " " + total_count + " " + str_item;

                // Count and amount print in two columns at double size.
                esc.addText(PrintUtils.printTwoDataK(context, allnum, "" + str_total_money, 2));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n");


                esc.addText(strDi);

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                double service_total = kitchenBean.service_total;
                String str_service_total = CommonUtils.doubleToString(service_total);

                double deductMoney = kitchenBean.deductMoney;
                String str_deductMoney = CommonUtils.doubleToString(deductMoney);
                // Service charge and coupon print only when positive.
                if (kitchenBean.service_total > 0) {
                    esc.addText(PrintUtils.printTwoDataK(context, this.str_service_charge, str_service_total, 2) + "\n");
                }
                if (kitchenBean.deductMoney > 0) {
                    esc.addText("\n");//前
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    sb.setLength(0);
                    esc.addText(kitchenBean.couponStr);
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }

                // stampaStr prints as given, at double size with emphasis.
                if (kitchenBean.stampaStr != null && kitchenBean.stampaStr.length() > 0) {
                    esc.addText("\n");//前
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    sb.setLength(0);
                    sb.append(kitchenBean.stampaStr);
                    esc.addText(sb.toString());
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }


                // Total is goods plus service charge minus coupon, passed through getSS with 2:
                // e.g. 50 + 5 - 10 = 45.
                double pp = CommonUtils.getSS(2, total_money + service_total - deductMoney);//总计 = 商品总计 + 服务费-优惠券
                String str_pp = CommonUtils.doubleToString(pp);
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                esc.addText(PrintUtils.printTwoDataK(context, this.str_total, "" + str_pp, 2));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);
            // The footer (POS, member, times, kitchen order) is left out when lowCost is on, which
            // is the default toPrint reads.
            if (!lowCost) {
                esc.addText("\n");
                if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {

                }

                if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {

                    // The POS name prints under the service label.
                    sb.append(this.str_service_tab + kitchenBean.pos_name);
                    sb.append("\n");
                }

                if (needBlank) sb.append("\n");
                if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {

                    sb.append(this.str_buyer_vip_name + kitchenBean.buyer_vip_name);
                    sb.append("\n");
                }

                sb.append(str_print_time);
                sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
                sb.append("\n");

                // Transfer time with milliseconds.
                String time1 = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "yyyy-MM-dd HH:mm:ss:SSS");

                sb.append(str_kitchen_time + time1);
                sb.append("\n");

                // Scan orders show kitchen_id as the kitchen order; others show parent_order_sn.
                if (kitchenBean.kitchen_id != null) {
                    sb.append(str_kitchen_order + kitchenBean.kitchen_id);
                } else {
                    sb.append(str_kitchen_order + kitchenBean.parent_order_sn);
                }

                sb.append("\n");


            }
            if (needBlank) sb.append("\n");
            esc.addText(sb.toString());
            // Follow stores get a barcode of table_flag_sn.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {

                esc.addText("\n");

                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER); // 设置打印格式
                esc.addText("\n");
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW); // 设置条码可识别字符位置在条码下方
                esc.addSetBarcodeHeight((byte) 80); // 设置条码高度为80
                esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(context)); // 设置条码单元宽度
                esc.addCODE128(esc.genCodeB(kitchenBean.table_flag_sn)); // 设置条码

                esc.addText("\n");
            }
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);

            String printstr = "";

            // is_printed "1" marks a reprint.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                printstr = sb.append(strReprint + "\n").toString();
                esc.addText(printstr);


            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("powered by www.pos-vendor.example\n");
            }


            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // The final line pairs location and number at triple size; without a location the
            // number fills both sides.
            if (location != null && location.trim().length() > 0) {
                location = location.trim();
                // A location over 18 UTF-8 bytes is cut to 5 characters; "Garden Terrace Room" is
                // 19 bytes and becomes "Garde".
                if (location.getBytes(StandardCharsets.UTF_8).length > 18) {
                    location = location.substring(0, 5);
                }
                String str2;
                // Follow stores put the location first, others the number first.
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    str2 = PrintUtils.printTwoDataK(context, location, table_number, 3);
                } else {
                    str2 = PrintUtils.printTwoDataK(context, table_number, location, 3);
                }
                esc.addText(str2);
            } else {
                esc.addText(PrintUtils.printTwoDataK(context, table_number, table_number, 3));
            }

            esc.addText("\n");

            // Four feed lines before the cut.
            esc.addPrintAndFeedLines((byte) 4);
            esc.addCutPaper();

            // A setting that is not a number prints one copy.
            try {
                int_kitchen_n_print = Integer.parseInt(this.kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_checklist.setText("开始打印:" + kitchenBean.wait_num);
                }
            });
            // The loop counts a local copy, so the nested printDine call below cannot change it.
            // The nested second-copy call prints once.
            int copies = kitchenBean.additionNow ? 1 : int_kitchen_n_print;
            while (copies > 0) {
                // For follow stores the first pass prints the kitchen ticket, sets additionNow,
                // and, when a second copy is enabled, prints the priced copy through the nested
                // call.
                if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                    if (kitchenBean.additionNow == false) {
                        myPrinter.print(esc);
                        kitchenBean.additionNow = true;
                        if (kitchenBean.pos_print_second_copy == 1) {
                            printDine(kitchenBean);
                        }
                    } else {
                        myPrinter.print(esc);
                        kitchenBean.additionNow = false;
                    }

                } else {
                    myPrinter.print(esc);
                }
                // additionNow is cleared after each pass, so the next copy starts again with the
                // kitchen layout.
                kitchenBean.additionNow = false;
                copies--;
            }
            // One success message for the whole loop; the nested call sends its own.
            Message message = Message.obtain();
            message.obj = kitchenBean;
            message.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(message);

        } catch (Exception e) {
            // The exception is logged and reported, and the row is saved with isPrintNow false.
            e.printStackTrace();
            kitchenBean.isPrintNow = false;


            updateKitchenBean(kitchenBean);
            sendFlagPrintFailed(e.getMessage());
            if (isOpenDebug) {
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH, "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }


    /**
     * The two search fields handed to the base fragment.
     */
    @Override
    public EditText[] getEditTexts() {
        return new EditText[]{et_order_sn, et_waitnum};
    }


    /**
     * Button handling for help, export, settings, reset, repair, search, wait-call settings and
     * test print.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_help:
                // The help dialog opens the order-online help page constant.
                context.helpDialog.showDialog(CommonFileds.URL_ORDER_ONLINE);
                break;
            case R.id.tv_export:
                exprotKitchenTables();
                break;
            // The printer type label opens settings, like the settings button.
            case R.id.tv_printer_con_type:
            case R.id.tv_setting:
                startActivity(new Intent(context,SettingsActivity.class));
                break;
            case R.id.tv_reset:
                // Reset clears the search fields, then refreshes the list views and scrolls to the
                // top.
                resetAll();
                askData(true);
                break;
            case R.id.tv_restartapp:
                // Sets the repair flag before deleting the kitchen records and logging out, so the
                // next login can see a repair was requested.
                LocalPreference.getInstance(context).putBoolean("flag_is_one_click_repair",true);
                if(CommonFileds.manageActivity != null){
                    CommonFileds.manageActivity.deleteKitchenRecoredsForRepair(this);
                    CommonFileds.manageActivity.logOut();
                }break;
            case R.id.tv_search:
                refreshKitchenListNewForSearch();
                break;
            case R.id.tv_set_waitcall:
                Intent intent = new Intent(context,SetWaitCallActivity.class);
                context.startActivity(intent);
                break;
            case R.id.tv_test_print:
                // The test slip text is the current time and kitchen name.
                if(MyApplication.getInstance().currentKitchenPos!=null) {
                    addPrinterTest(CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss") + "\n" + MyApplication.getInstance().currentKitchenPos.pos_name);
                }
                break;
        }

    }


    /**
     * Entry point for each print. Tests come first; fastfood orders without a wait number fetch
     * one first; printer status can stop it; duplicate auto prints are blocked; then the job runs
     * on the single print thread.
     */
    @Override
    public void toPrint(final boolean isLocalPrinter, final KitchenBeanNew printOrderBean) {

        // The ticket options are read for each print: blank lines default to off here, and
        // low-cost mode to on.
        needBlank = LocalPreference.getInstance(context).getBoolean("kitchen_space",false);
        lowCost = LocalPreference.getInstance(context).getBoolean("kitchen_lowcost",true);

        // A pending TCP test prints testStr and ignores the order.
        if(isTcpTest){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    printTestNow(isLocalPrinter);
                }
            };
            cachedThreadPool.execute(runnable);
        }else if(isPrintTest){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(testStr != null && testStr.length() > 0){
                        printPrinterTestNow(isLocalPrinter);
                    }
                }
            };
            cachedThreadPool.execute(runnable);
        }else if(printOrderBean == null){
            return;
        }else{
            // A missing dining type is treated as fastfood, as in printNow.
            if(printOrderBean.diningType == null){
                printOrderBean.diningType = "fastfood";
            }
            // Fastfood ordinary orders without a wait number (null or "0") wait for
            // getWaitnumByStoreorderid and are not printed in this call.
            if(printOrderBean.diningType.equals("fastfood") && (printOrderBean.kitchen_id == null && (printOrderBean.wait_num == null || printOrderBean.wait_num.trim().equals("0"))))
            {
                getWaitnumByStoreorderid(printOrderBean,isLocalPrinter);
            }else {
                // No printer, a Wi-Fi error or an error status stops the print silently.
                int statusCode = PrinterNowInfo.getInstance(context).statusCode;
                if (statusCode == PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue()) {
                    return;
                } else if (statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_WIFI.getValue()) {
                    return;
                } else if (statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue()) {
                    return;
                } else {
                    // With auto print on, an already printed order is skipped unless this is a
                    // reprint.
                    if (!isReprint && switch_auto_print.isChecked() && printOrderBean.is_printed.equals("1")) {
                        return;
                    } else if (isReprint || (!isReprint && !switch_auto_print.isChecked()) || (!isReprint && switch_auto_print.isChecked() && !printOrderBean.is_printed.equals("1"))) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Column widths are measured before any clone is made, so every
                                // split part uses the widths of the whole order.
                                setNeedLength(printOrderBean);
                                // Splitting needs the switch on, more than one goods line, and a
                                // ticket that is not itself a page group.
                                if (printOrderBean != null && printOrderBean.list != null && printOrderBean.list.size() > 1 && switch_split_print.isChecked()
                                        && (printOrderBean.page_num == null || printOrderBean.page_num.equals("0"))) {
                                    String str = gson.toJson(printOrderBean);
                                    for (KitchenGoodsNew goodsNew : printOrderBean.list) {
                                        // Each clone is a JSON copy holding one goods line and a
                                        // link to the original.
                                        KitchenBeanNew cloneBean = gson.fromJson(str, KitchenBeanNew.class);
                                        cloneBean.printOrderBean = printOrderBean;
                                        // Part numbers run 1 to n; with 3 goods the clones show
                                        // "1/3", "2/3" and "3/3".
                                        cloneBean.cur = printOrderBean.list.indexOf(goodsNew) + 1;
                                        cloneBean.max = printOrderBean.list.size();
                                        cloneBean.indexStr = cloneBean.cur + "/" + cloneBean.max;
                                        cloneBean.list = new ArrayList<>();
                                        cloneBean.list.add(goodsNew);
                                        if(printOrderBean.diningType.equals("fastfood")){
                                            // The dedupe key is order number, goods id and
                                            // position, e.g. "A100/55/0"; non-fastfood orders use
                                            // transfer_kitchen_order.
                                            newPrintMsg = cloneBean.parent_order_sn + "/" + goodsNew.goods_id + "/" + printOrderBean.list.indexOf(goodsNew);
                                        }else{
                                            newPrintMsg = cloneBean.transfer_kitchen_order + "/" + goodsNew.goods_id + "/" + printOrderBean.list.indexOf(goodsNew);
                                        }

                                        if (switch_auto_print.isChecked()) {
                                            // With auto print on, a key equal to the last printed
                                            // one is treated as a stuck printer.
                                            if (oldPrintMsg.equals(newPrintMsg) && !oldPrintMsg.equals("") && !newPrintMsg.equals("")) {
                                                if (!isReprint) {
                                                    MyApplication.getInstance().playPrintStuck(MyApplication.getInstance().currentKitchenPos.pos_name);//------添加面已经打印过的语音提示
                                                    // The stuck status reaches the handler as a failure
                                                    // and pauses auto print; the return also skips the
                                                    // remaining clones.
                                                    callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, context.getString(R.string.wifi_printer_stuck));
                                                    isReprint = false;
                                                    return;
                                                }
                                            } else {
                                                // A new key rings for the new order and becomes the
                                                // last printed key.
                                                if (!isReprint) {
                                                    playRing(true, printOrderBean);
                                                }
                                                oldPrintMsg = newPrintMsg;
                                            }
                                        } else {
                                            oldPrintMsg = newPrintMsg;
                                        }
                                        // isReprint is cleared after the first clone, so later
                                        // clones of the same order go through the checks as
                                        // ordinary prints.
                                        isReprint = false;

                                        // Clones print one after another on this worker thread.
                                        printNow(cloneBean, isLocalPrinter);
                                    }
                                } else {
                                    // Whole tickets use the order number, or
                                    // transfer_kitchen_order, as the dedupe key.
                                    if(printOrderBean.diningType.equals("fastfood")){
                                        newPrintMsg = printOrderBean.parent_order_sn;
                                    }else{
                                        newPrintMsg = printOrderBean.transfer_kitchen_order;
                                    }
                                    // With auto print on, the same key twice in a row is reported
                                    // as stuck instead of printed.
                                    if (switch_auto_print.isChecked()) {
                                        if (oldPrintMsg.equals(newPrintMsg) && !oldPrintMsg.equals("") && !newPrintMsg.equals("")) {
                                            if (!isReprint) {
                                                MyApplication.getInstance().playPrintStuck(MyApplication.getInstance().currentKitchenPos.pos_name);//------添加面已经打印过的语音提示
                                                callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, context.getString(R.string.wifi_printer_stuck));
                                                isReprint = false;
                                                return;
                                            }
                                        } else {
                                            if (!isReprint) {
                                                playRing(true, printOrderBean);
                                            }
                                            oldPrintMsg = newPrintMsg;
                                        }
                                    } else {
                                        oldPrintMsg = newPrintMsg;
                                    }
                                    isReprint = false;

                                    // The whole ticket prints on the worker thread.
                                    printNow(printOrderBean, isLocalPrinter);

                                }
                            }
                        };
                        // The single-thread executor queues jobs, so tickets never interleave on
                        // the printer.
                        cachedThreadPool.execute(runnable);
                    }
                }
            }
        }
    }

    /**
     * The local printer always uses printlocal; network printers branch by dining type, and
     * unknown types print nothing.
     */
    private void printNow(final KitchenBeanNew printOrderBean, boolean isLocalPrinter) {
        if(isLocalPrinter){
            printlocal(printOrderBean);
        }else {
            front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
            // 80 mm paper resets the printer before each ticket.
            if (front_printpaper != null && front_printpaper.equals("80")) {
                myPrinter.printerReset();
            }
            if (printOrderBean != null) {
                if(printOrderBean.diningType == null){
                    printOrderBean.diningType = "fastfood";
                }
                // A missing dining type counts as fastfood.
                if (printOrderBean.diningType.equals("fastfood")) {
                    printFastfood(printOrderBean);
                }else if(printOrderBean.diningType.equals("takeout")) {
                    printTakeout(printOrderBean);
                } else if (printOrderBean.diningType.equals("eatin")) {
                    printDine(printOrderBean);
                }
            } else {
                return;
            }
        }
    }


    /**
     * A TCP test uses printTestlocal on the built-in printer and printTest otherwise.
     */
    private void printTestNow(boolean isLocalPrinter) {
        if(isLocalPrinter){
            printTestlocal(testStr);
        }else {
            front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
            if ("80".equals(front_printpaper)) {
                myPrinter.printerReset();
            }
            printTest(testStr);
        }
    }

    /**
     * A printer test prints only on network printers; the flags and text are cleared either way.
     */
    private void printPrinterTestNow(boolean isLocalPrinter) {
        if(!isLocalPrinter){
            front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
            if ("80".equals(front_printpaper)) {
                myPrinter.printerReset();
            }
            printTest(testStr);
        }
        // Clearing here ends the test mode even when nothing was printed.
        isPrintTest = false;
        isTcpTest = false;
        testStr = "";
    }


    /**
     * Handles printer status text, matched against resource strings. Errors become failure
     * messages; successful connections close the dialog and turn auto print back on.
     */
    @Override
    public void callBackPrintStatus(CommonFileds.OPERFLAG flag, Object obj) {
        // Printer errors and overheating are both reported as failures and noted in the activity's
        // memo.
        if(obj.equals(context.getString(R.string.printer_error)) || obj.equals(context.getString(R.string.printer_hot))){
            sendFlagPrintFailed(obj.toString());
            manageActivity.setPrintMemo(flag,obj);
        }else if(obj.equals(context.getString(R.string.connect))){
            // A restored connection closes the status dialog and clears its flag.
            promptDialog.dismiss();
            needCountDownTimerStart = true;
            CommonFileds.isPrintStatusDialogShow = false;
            // The switch is set on the UI thread, because this callback can arrive from printer
            // threads.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch_auto_print.setChecked(true);
                }
            });
            manageActivity.setPrintMemo(flag,obj);
            MyApplication.getInstance().playPrintConnectSuccess(MyApplication.getInstance().currentKitchenPos.pos_name);
            // After a backlog, the activity is told the connection is normal again, and the flag
            // is cleared.
            if(backlog){
                manageActivity.setResolved(getString(R.string.kitchen_printConnect_normal,MyApplication.getInstance().currentKitchenPos.pos_name));
                backlog = false;
            }
        }else if(obj.equals(context.getString(R.string.wifi_printer_connect_fail))){
            // Connect failures go to the handler's counting branch.
            sendFlagPrintFailed(obj.toString());
            manageActivity.setPrintMemo(flag,obj);
        }else if(obj.equals(context.getString(R.string.wifi_printer_stuck))){
            sendFlagPrintFailed(obj.toString());
            manageActivity.setPrintMemo(flag,obj);
        }else if(obj.equals(context.getString(R.string.wifi_printer_connected))){
            // A restored Wi-Fi connection is handled the same way as the connect message above.
            promptDialog.dismiss();
            needCountDownTimerStart = true;
            CommonFileds.isPrintWifiStatusDialogShow = false;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch_auto_print.setChecked(true);
                }
            });
            manageActivity.setPrintMemo(flag,obj);
            MyApplication.getInstance().playPrintConnectSuccess(MyApplication.getInstance().currentKitchenPos.pos_name);
            if(backlog){
                manageActivity.setResolved(getString(R.string.kitchen_printConnect_normal,MyApplication.getInstance().currentKitchenPos.pos_name));
                backlog = false;
            }
        }
    }

    /**
     * Releases one held order: it clears waitCall on its stored goods, marks it printable and
     * delayed, and removes it from the dialog group; the group or the dialog closes when empty.
     */
    public void setKitchenBeanDelayPrint(KitchenDelayPrintGroup group,KitchenBeanNew kitchenBeanNew,KitchenDelayPrintAdapter adapter){
        // The stored row is looked up by parent_order_sn, and its goods are loaded for the printer
        // in order_printer_id.
        KitchenBeanNew kitchenBeanNew1 = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
        kitchenBeanNew1.list = getLocalKitchenGoods(kitchenBeanNew1.storeorder_id,""+order_printer_id);
        if(kitchenBeanNew1.list != null && kitchenBeanNew1.list.size() >0 ){
            for (KitchenGoodsNew kitchenGoodsNew:kitchenBeanNew1.list){
                // waitCall is cleared on goods and children, so the TCP delay rule no longer holds
                // the order.
                kitchenGoodsNew.waitCall = "0";
                if(kitchenGoodsNew.jsonInnerGoodsList != null && kitchenGoodsNew.jsonInnerGoodsList.length() > 0){
                    kitchenGoodsNew.son_list = gson.fromJson(kitchenGoodsNew.jsonInnerGoodsList,new TypeToken<List<InnerKitchenGoodsNew>>(){}.getType());
                    if(kitchenGoodsNew.son_list != null){
                        for(InnerKitchenGoodsNew sonKitchenGoodsNew:kitchenGoodsNew.son_list){
                            sonKitchenGoodsNew.waitCall = "0";
                        }
                    }
                }
                // Each goods row is saved with its cleared flags.
                upDateKitchenGoods(kitchenGoodsNew);
            }
        }
        // canPrint "1" lets auto print pick it up, and delay_print "1" adds the print-time line on
        // the eat-in ticket.
        kitchenBeanNew1.canPrint = "1";
        kitchenBeanNew1.delay_print = "1";
        updateKitchenBean(kitchenBeanNew1);
        // The order leaves its group and both lookup maps.
        group.kitchenBeans.remove(kitchenBeanNew);
        hmDelayPrint.remove(kitchenBeanNew.transfer_kitchen_order);
        hmDelayPrintKitchenBeansForGroup.remove(kitchenBeanNew.transfer_kitchen_order);
        // An empty group is removed from the dialog list and the group map, and the adapters are
        // notified.
        if(group.kitchenBeans == null || group.kitchenBeans.size() == 0){
            int index = delayPrintDialog.kitchenGroups.indexOf(group);
            delayPrintDialog.kitchenGroups.remove(group);
            delayPrintDialog.adapter_kitchen_group.notifyItemRemoved(index);
            hmDelayPrintGroup.remove(group.table_flag_sn);
            delayPrintDialog.adapter_kitchen_group_sn.notifyDataSetChanged();
        }
        // With no groups left the dialog closes; otherwise the group row is refreshed.
        if (delayPrintDialog.kitchenGroups == null ||  delayPrintDialog.kitchenGroups.size() == 0){
            delayPrintDialog.dismiss();
        }else{
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Releases every held order of one group, then removes the group from the map; the dialog
     * closes when no groups remain.
     */
    public void setKitchenDelayPrintGroup(KitchenDelayPrintGroup group){
        if(group !=null && group.kitchenBeans != null){
            for (KitchenBeanNew kitchenBeanNew1:group.kitchenBeans){
                setKitchenBeanDelayPrintForGroup(kitchenBeanNew1);
            }
            // Only the map entry is removed here; the dialog's own group list is left as it is.
            hmDelayPrintGroup.remove(group.table_flag_sn);
            delayPrintDialog.adapter_kitchen_group_sn.notifyDataSetChanged();
            if (delayPrintDialog.kitchenGroups == null ||  delayPrintDialog.kitchenGroups.size() == 0){
                delayPrintDialog.dismiss();
            }
        }
    }

    /**
     * Finds the stored goods row by cart_id and printer, then copies the waitCall flag and
     * children JSON onto it. Errors, including a missing row, are swallowed.
     */
    private void upDateKitchenGoods(KitchenGoodsNew kitchenGoodsNew){
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if(null == dao){
            try {
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            // The printer filter comes from order_printer_id, set by the last list load.
            queryBuilder.where().eq("cart_id",kitchenGoodsNew.cart_id).and().eq("order_printer_id",order_printer_id);
            KitchenGoodsNew kitchenGoodsNew_find = (KitchenGoodsNew) queryBuilder.queryForFirst();
            kitchenGoodsNew_find.waitCall = kitchenGoodsNew.waitCall;
            // The children are saved as JSON, so their cleared flags persist.
            kitchenGoodsNew_find.jsonInnerGoodsList = gson.toJson(kitchenGoodsNew.son_list);
            dao.update(kitchenGoodsNew_find);
        }catch (Exception e){
        }
    }

    /**
     * Same release as setKitchenBeanDelayPrint, without touching dialog groups or adapters; the
     * group caller handles those.
     */
    public void setKitchenBeanDelayPrintForGroup(KitchenBeanNew kitchenBeanNew){
        KitchenBeanNew kitchenBeanNew1 = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
        kitchenBeanNew1.list = getLocalKitchenGoods(kitchenBeanNew1.storeorder_id,""+order_printer_id);
        if(kitchenBeanNew1.list != null && kitchenBeanNew1.list.size() >0 ){
            for (KitchenGoodsNew kitchenGoodsNew:kitchenBeanNew1.list){
                kitchenGoodsNew.waitCall = "0";
                if(kitchenGoodsNew.jsonInnerGoodsList != null && kitchenGoodsNew.jsonInnerGoodsList.length() > 0){
                    kitchenGoodsNew.son_list = gson.fromJson(kitchenGoodsNew.jsonInnerGoodsList,new TypeToken<List<InnerKitchenGoodsNew>>(){}.getType());
                    if(kitchenGoodsNew.son_list != null){
                        for(InnerKitchenGoodsNew sonKitchenGoodsNew:kitchenGoodsNew.son_list){
                            sonKitchenGoodsNew.waitCall = "0";
                        }
                    }
                }
                upDateKitchenGoods(kitchenGoodsNew);
            }
        }
        kitchenBeanNew1.canPrint = "1";
        kitchenBeanNew1.delay_print = "1";
        updateKitchenBean(kitchenBeanNew1);
        // Only the pending-goods map entry is removed here.
        hmDelayPrintKitchenBeansForGroup.remove(kitchenBeanNew.transfer_kitchen_order);
    }

    /**
     * Gets the database helper on first use and returns it.
     */
    private DataBaseHelper getDataBaseHelper(){
        if (dataBaseHelper == null) {
            dataBaseHelper = DataBaseHelper.getInstance(context);
        }
        return dataBaseHelper;
    }

    /**
     * Opens the wait-call DAO once; errors are logged, and the DAO may stay null.
     */
    private void initDao() {
        getDataBaseHelper();
        waitCallTableDao = dataBaseHelper.getLastDao(WaitCallTableBean.class) ;
        if(null == waitCallTableDao){
            try {
                // This DAO is created with the current time as key, unlike the 0 used for the
                // kitchen tables.
                waitCallTableDao = DataBaseHelper.getInstance(context).createDao(WaitCallTableBean.class,System.currentTimeMillis());
            }catch (Exception e){
                Log.e("KitchenFragment",e.getMessage());
            }
        }
    }

    /**
     * Returns the first wait-call row for the table, or null when there is none or the query
     * fails.
     */
    private WaitCallTableBean searchWaitCallLocalTable(int table_id){
        WaitCallTableBean waitCallTableBean = null;
        try {
            QueryBuilder<WaitCallTableBean, Integer> queryBuilder = waitCallTableDao.queryBuilder();
            queryBuilder.where().eq("table_id",table_id);
            waitCallTableBean = queryBuilder.queryForFirst();
        } catch (SQLException e) {
        }
        return waitCallTableBean;
    }



    /**
     * Prints three fixed strings as Code128 barcodes, each followed by its text, on the built-in
     * printer, then feeds and cuts.
     */
    private void printCoupon() {
        mPrinter=myNewPrinter.getLocalPrinter();

        ArrayList<String> endorderstrs = new ArrayList<>();
        endorderstrs.add("379875862950");
        endorderstrs.add("187054109701");
        endorderstrs.add("507747976602");

        try{
            mPrinter.setDefaultLineSpace();
            mPrinter.setAlignMode(1);
            // Each string is printed as a barcode, then as text with a blank line after it.
            for(String endorderstr:endorderstrs){
                mPrinter.printCode128(endorderstr.toString());
                mPrinter.printString(endorderstr.toString()+"\n"+"\n");
            }
            mPrinter.printAndFeedLine(2);
            mPrinter.cutPaper(0x42,0);

        }catch (Exception e){

        }

    }
}
