/*
 * Runs a vending-machine kiosk screen that lists goods categories and goods from the local ORMLite
 * database, opens a detail view for one goods (with set-meal rule selection when it has one), and
 * turns a payment-type tap into a server order through Retrofit. A single Handler drives the
 * background work: message 1 refreshes the goods list, message 2 opens the thank-you screen,
 * message 4 re-posts itself every 5 seconds to resend stored vending logs and stock/delivery
 * updates, and message 5 resumes a recently saved order once after start. Three idle timers, all
 * reset by any touch, decide when the detail view closes, when the playlist screen opens and when
 * the category falls back to "all". Store, POS and the last order response live in the static
 * CommonFileds, which is reloaded before most server calls. onCreate must call initMyTimeLimit and
 * initView before initPaytype, setAdapter and getLocalData, because those read the views, timers
 * and adapters it creates.
 */
package com.jalridor.pos.vendingmachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.common.TimeLimitTool;
import com.jalridor.pos.common.TimeLimitTool_All;
import com.jalridor.pos.common.TimeLimitTool_board;
import com.jalridor.pos.custom.dialog.InputPWDDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PayTypeResponse;
import com.jalridor.pos.manage.bean.PaymentRequest;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.managermachine.view.MToast;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.vendingmachine.adapter.GoodsAdapter;
import com.jalridor.pos.vendingmachine.adapter.GoodsCategoryAdapter;
import com.jalridor.pos.vendingmachine.adapter.MealSuperListAdapter;
import com.jalridor.pos.vendingmachine.adapter.PayTypeAdapter;
import com.jalridor.pos.vendingmachine.adapter.StartPlayListPagerAdapter;
import com.jalridor.pos.vendingmachine.bean.DformGetRequest;
import com.jalridor.pos.vendingmachine.bean.DformGetResponse;
import com.jalridor.pos.vendingmachine.bean.DformPlayListGetRequest;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLog;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLogRequest;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLogResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVMMemberCreateOrderRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStock;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStockRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStockResponse;
import com.jalridor.pos.vendingmachine.bean.TangshiGetSellOutGoodsVm;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryUpdateRerquest;
import com.jalridor.pos.vendingmachine.bean.TangshivendingDeliveryUpdateResponse;
import com.jalridor.pos.vendingmachine.bean.VendingGoodsData;
import com.jalridor.pos.vendingmachine.interfaces.RadioMealChildListListener;
import com.jalridor.pos.vendingmachine.vendingdialog.A920ConnectFailDialog;
import com.jalridor.pos.vendingmachine.vendingdialog.NFCMemberDialog;
import com.jalridor.pos.vendingmachine.view.PaySuccessDialog;
import com.jalridor.pos.vendingmachine.view.RoundWebView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also acts as the RadioMealChildListListener handed to MealSuperListAdapter, so changeMoneyAndBg
 * is called back whenever a meal item selection changes, and as the click listener for the header
 * buttons wired in initView.
 */
public class VendingMachineActivity extends AppCompatActivity
		implements View.OnClickListener, RadioMealChildListListener {

	private RecyclerView rv_category;// 分类
	private TextView tv_all;// 全部
	private RecyclerView rv_goods;// 商品


	private LinearLayout ll_top;
	private LinearLayout ll_goods_main;
	private TextView tv_back;// 返回
	private NestedScrollView scrollView_detail;

	// 详情布局
	private LinearLayout ll_goods_detail;
	private TextView tv_goods_name;// 商品名称
	private RoundedImageView iv_pic;// 商品图片
	private TextView tv_introduce;
	private TextView tv_price;
	private TextView tv_countDown;// 详情的倒计时
	private MealSuperListAdapter mealSuperListAdapter;// 套餐外层列表容器

	private RoundWebView wv_pay_introduce;
	private TextView tv_had_selected;

	private RecyclerView rv_pay_type;// 支付方式

	private LinearLayout ll_main;
	private TextView tv_pay_type;

	private WaitDialog waitDialog;// 等待请求接口的对话框
	private InputPWDDialog inputPWDDialog;// 退出的对话框
	private PaySuccessDialog paySuccessDialog;
	private Activity mActivity;
	/**
	 * Public and static so it can be read without a reference to this activity; it is set from the
	 * dform response in dformGet_for_mute just before the playlist is requested.
	 */
	public static int mutestatus;

	private SessionManager sessionManager;
	private String sessionId;
	private String userId;
	private APIService mAPIService;

	/**
	 * Kept so both A920 retry paths, the dialog's confirm button and the end of
	 * cd_a920_connect_fail, can resend vmCreateOrder with the type the customer last tapped.
	 */
	private PayType currentPayType;// 当前选择的支付类型

	/**
	 * Detail-view idle timer; its isGoOn callback is true only while ll_top is hidden, which is
	 * the case only while the detail layout is shown.
	 */
	private TimeLimitTool timeLimit;
	/**
	 * Category idle timer; counts only while a category other than 0 ("all") is selected and then
	 * switches back to all goods.
	 */
	private TimeLimitTool_All timeLimitTool_all;
	/**
	 * List-view idle timer; counts while ll_top is visible and opens PlayListManagerActivity when
	 * it runs out.
	 */
	private TimeLimitTool_board timeLimitTool_board;

	public DataBaseHelper dataBaseHelper;

	private A920ConnectFailDialog a920ConnectFailDialog;
	/**
	 * Created by setA920ConnectFailCountDown near the end of onCreate; the A920 dialog listeners
	 * and a920ConnectFailDialogShow call start or cancel on it, so they rely on onCreate having
	 * finished.
	 */
	private CountDownTimer cd_a920_connect_fail;
	private String str_no_get_store_or_pos;

	private TextView tv_msg;
	/**
	 * Display metrics captured in onCreate; they feed the diagnostic text in tv_msg and the goods
	 * image size computed in initView.
	 */
	private float scaledDensity;// 以密度为单位
	private int screenDensity;// dpi
	protected int screenHeight;// 像素
	protected int screenWidth;// 像素

	/**
	 * Side of the square goods image as a share of the shorter screen edge, e.g. a 1080 x 1920
	 * screen gives (int)(1080 * 0.33333334) = 360 px.
	 */
	private final double rate_goodsImgSize = 0.33333334f;// 商品图片占屏幕的比例

	private List<PayType> pos_list;
	private PayTypeAdapter payTypeAdapter;
	/**
	 * Zero means "all": getLocalGoods then adds no pos_cate_id filter and the category timer stops
	 * counting.
	 */
	public int currentCateId = 0;// 当前选择的分类
	private GoodsCategoryAdapter goodsCategoryAdapter;// 商品分类
	private List<GoodsCategoryBean> categoryBeans = new ArrayList<GoodsCategoryBean>();
	private GoodsAdapter goodsAdapter;// 商品
	private List<GoodsBean> goodsBeans = new ArrayList<GoodsBean>();
	/**
	 * The order builders, firstIn and changeMoneyAndBg all read this field, so it must point at
	 * the goods shown in the detail view before a payment type is tapped.
	 */
	private GoodsBean currentGoodsBean;// 当前点击的商品

	/**
	 * Row cap for each goods query; the offset passed in this class is always 0, so a category
	 * with more than 200 goods shows only the first 200 rows returned.
	 */
	private final int limit = 200;
	/**
	 * Delay in milliseconds between reloading goodsBeans and handling message 1, which redraws the
	 * grid and refreshes sell states.
	 */
	private long delayMillis = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Window features must be requested before setContentView, otherwise Android throws, so
		// the title, fullscreen and keep-screen-on flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_vending_machine);

		// Store and POS are loaded into CommonFileds first because the category id, the dform id
		// and the store id preference below all come from them.
		this.str_no_get_store_or_pos = getString(R.string.str_no_get_store_or_pos);
		CommonUtils.getCurrentStoreBean(this);
		CommonUtils.getCurrentPosBean(this);
		if (CommonFileds.currentStore != null)
			LocalPreference.getInstance(this).putInt("vending_machine", CommonFileds.currentStore.stores_id);
		// Without a POS both values fall back to 0, which means all categories and no playlist
		// request.
		if (CommonFileds.currentPos != null) {
			currentCateId = CommonFileds.currentPos.pos_cate_id;
			dform_id = CommonFileds.currentPos.dform_id_2;
		} else {
			currentCateId = 0;
			dform_id = 0;
		}

		paySuccessDialog = new PaySuccessDialog(this);
		// Static reference through which other classes can reach this instance, for example to
		// call a920ConnectFailDialogShow or gotoMainPage.
		CommonFileds.vendingMachineActivity = this;
		getSupportActionBar().hide();

		// 动态获取相关权限
		CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_write, 9);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		scaledDensity = dm.scaledDensity;
		screenDensity = dm.densityDpi;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		// 获取屏幕的尺寸、屏幕分辨率、屏幕密度
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics dm2 = new DisplayMetrics();
		display.getMetrics(dm2);

		// Screen diagonal in inches from pixels and dpi, e.g. 1080 px / 240 dpi = 4.5 and 1920 px
		// / 240 dpi = 8, so sqrt(20.25 + 64) is about 9.18; it is used only in the tv_msg
		// diagnostic text.
		double x = Math.pow(dm2.widthPixels / dm2.xdpi, 2);
		double y = Math.pow(dm2.heightPixels / dm2.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕的尺寸

		// Dialogs and the session must exist before the timers and views use them, and setAdapter
		// needs the views from initView and the third_pay_type list filled by initPaytype.
		initDialog();
		this.dataBaseHelper = DataBaseHelper.getInstance(mActivity);
		this.sessionManager = SessionManager.getInstance(mActivity);
		initService();
		initMyTimeLimit();
		initView();
		initPaytype();
		setAdapter();
		getLocalData();
		setA920ConnectFailCountDown();

		// Writes density and size values into tv_msg as on-screen diagnostics; the pager size is
		// appended later by getViewWidthAndHeight.
		tv_msg.setText("scaledDensity: " + this.scaledDensity + "" + "\ndensityDpi: " + this.screenDensity
				+ "\nscreenHeight: " + this.screenHeight + "\nscreenWidth: " + this.screenWidth);
		int dp2px = CommonUtils.dp2px(this, 100);
		tv_msg.append("\n100dp = " + dp2px + "px" + "\n屏幕尺寸：" + screenInches);
		
		// A null goods argument only refreshes sell states on the list and never opens a detail
		// view.
		getSellOutGoodsVm(null);

		// dform_id is non-zero only when currentPos was found above, so currentPos is not null
		// here; a zero banner height skips the mute and playlist requests.
		if (dform_id != 0 && CommonFileds.currentPos.dform2_heightpixel != 0) {
			dformGet_for_mute();
		}
		
		// Posting to the pager delays the size read until after layout; getWidth and getHeight
		// return 0 before the view has been measured.
		vp.post(new Runnable() {
			
			@Override
			public void run() {
				getViewWidthAndHeight();
			}
		});
		
		// Vending-machine type 0 starts the 5-second log and stock loop; type 1 is sent to
		// SlaveMachineActivity from onResume instead.
		if (CommonFileds.currentPos != null && CommonFileds.currentPos.vendingmachinetype == 0) {
			handler.sendEmptyMessageDelayed(4, 5000);
		}
		
		// Runs checkVendingGoodsData once, 3 seconds after start, to pick up an order saved before
		// the screen was last closed.
		handler.sendEmptyMessageDelayed(5, 3000);
	}

	/**
	 * Reads saved order responses from VendingGoodsData, creating the DAO when getLastDao has
	 * none; SQL errors are printed and leave nothing resumed.
	 */
	private void checkVendingGoodsData() {
		Dao<VendingGoodsData, Integer> dao = dataBaseHelper.getLastDao(VendingGoodsData.class);
		if (dao == null) {
			try {
				dao = DataBaseHelper.getInstance(VendingMachineActivity.this).createDao(VendingGoodsData.class, 0L);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		
		if (dao != null) {
			try {
				QueryBuilder<VendingGoodsData, Integer> queryBuilder = dao.queryBuilder();
				List<VendingGoodsData> rows = queryBuilder.query();
				VendingGoodsData data = null;
				// Picks the row with the largest inputDate; on a tie the earlier row in query
				// order is kept.
				for (VendingGoodsData row : rows) {
					if (data == null || row.inputDate > data.inputDate) {
						data = row;
					}
				}
				// Every saved row is deleted, old or new, so a stale response is never retried on
				// a later start.
				if (!rows.isEmpty()) {
					dao.delete(rows);
				}
				// A saved order response is resumed only if it was stored less than 5 minutes
				// (300000 ms) ago and still has its JSON. Only the newest row is read, and all
				// saved rows are then removed. A JSON parse error is ignored, and no resume happens.
				if (data != null && (System.currentTimeMillis() - data.inputDate) < 5 * 60 * 1000
						&& data.vendingGoodsJson != null) {
					try {
						TangShiVMCreateOrderResponse tangShiVMCreateOrderResponse = this.gson
								.fromJson(data.vendingGoodsJson, TangShiVMCreateOrderResponse.class);
						if (tangShiVMCreateOrderResponse != null) {
							CommonFileds.myResponse = tangShiVMCreateOrderResponse;
							handler.sendEmptyMessageDelayed(2, 3000);
						}
					} catch (Exception e) {

					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends the pager's measured width and height to the diagnostic text in tv_msg.
	 */
	private void getViewWidthAndHeight(){
		int width = vp.getWidth();
		int height = vp.getHeight();
		tv_msg.append("\n看板的宽: " + width + "\n看板的高： " + height);
	}
	
	/**
	 * Playlist form id from the POS's dform_id_2; 0 means no playlist is loaded.
	 */
	private int dform_id;
	/**
	 * Requests form type 2 for dform_id; a response with an item sets mutestatus and then chains
	 * getdformPlayList, so the playlist loads only after the mute state is known.
	 */
	private void dformGet_for_mute() {
		DformGetRequest mDformGetRequest = new DformGetRequest();
		mDformGetRequest.typeid = 2;
		mDformGetRequest.dform_id = dform_id + "";
		this.mAPIService.getDform(sessionId, mDformGetRequest).enqueue(new retrofit2.Callback<DformGetResponse>() {

			@Override
			public void onFailure(Call<DformGetResponse> call, Throwable t) {
				// A failed call re-sends the same request at once, so it repeats until some
				// response arrives.
				dformGet_for_mute();
			}

			@Override
			public void onResponse(Call<DformGetResponse> call, Response<DformGetResponse> response) {
				DformGetResponse respon = response.body();
				// An empty body or a missing item ends the chain here and no playlist is
				// requested.
				if (respon != null && respon.item != null) {
					mutestatus = respon.item.mutestatus;
					getdformPlayList();
				}
			}
		});
	}

	/**
	 * Creates the dialogs once per activity; their listeners use fields such as
	 * cd_a920_connect_fail and currentPayType that are filled later in onCreate or by user
	 * actions.
	 */
	private void initDialog() {
		this.waitDialog = new WaitDialog(mActivity);
		this.inputPWDDialog = new InputPWDDialog(mActivity, null);
		this.inputPWDDialog.setOnListener(new InputPWDDialog.OnListener() {

			@Override
			public void confirm(PosBean posBean, CheckerBean checker) {
				// A confirmed password closes this screen; back() shows this dialog only when the
				// list view is showing.
				mActivity.finish();
			}
		});

		this.a920ConnectFailDialog = new A920ConnectFailDialog(this);
		this.a920ConnectFailDialog.setOnListener(new A920ConnectFailDialog.OnListener() {

			@Override
			public void confirm() {
				// The countdown is stopped first so its onFinish does not send a second retry on
				// top of this one.
				cd_a920_connect_fail.cancel();

				// 再请求一次
				vmCreateOrder(VendingMachineActivity.this.currentPayType);
			}

			@Override
			public void cancel() {
				// Cancel stops the countdown without retrying, so no order is resent.
				cd_a920_connect_fail.cancel();
			}
		});

		this.nfcMemberDialog = new NFCMemberDialog(this);
		this.nfcMemberDialog.setOnListener(new NFCMemberDialog.OnListener() {

			@Override
			public void confirm(String nfc_no, PayType payType) {
				// An empty card number shows a toast and leaves the NFC dialog open for another
				// try.
				if (nfc_no == null || "".equals(nfc_no)) {
					VendingMachineActivity.this.getLocalMealBeanFailue("請輸入會員卡號");
					return;
				}

				VendingMachineActivity.this.nfcMemberDialog.dismiss();
				VendingMachineActivity.this.vmMemberCreateOrder(payType, nfc_no);
			}

			@Override
			public void cancel() {

			}
		});
	}

	/**
	 * Starts the 4-second countdown and shows the failure text with the terminal address; if the
	 * user does nothing, the countdown's onFinish closes the dialog and resends the order.
	 */
	public void a920ConnectFailDialogShow(String gp_ip, String gp_port) {
		if (this.a920ConnectFailDialog != null) {
			this.cd_a920_connect_fail.start();
			this.a920ConnectFailDialog
					.showPayFailDialog("A920 CONNECT TCP FAILED!" + "  gp_ip:" + gp_ip + "  gp_port:" + gp_port,
							language_type);
		}
	}

	/**
	 * Pager timer for the current playlist page; it is replaced on every page change and cancelled
	 * in onDestroy.
	 */
	private CountDownTimer cd;
	/**
	 * Display time of the current playlist page in seconds, one more than its playduration.
	 */
	private int start_time;
	/**
	 * Set by changeMoneyAndBg; false while any meal rule is unmet, and the payment click is then
	 * ignored for set meals.
	 */
	private boolean canAdd;

	/**
	 * Loads playlist items for dform_id, refills items, rebuilds the pager and starts the timer
	 * for page 0; an empty or unsuccessful response leaves the current playlist as it is.
	 */
	private void getdformPlayList() {
		DformPlayListGetRequest mDformPlayListGet = new DformPlayListGetRequest();
		mDformPlayListGet.dform_id = dform_id + "";
		this.mAPIService.getdformPlayList(sessionId, mDformPlayListGet).enqueue(new retrofit2.Callback<DformGetResponse>() {

			@Override
			public void onFailure(Call<DformGetResponse> call, Throwable t) {
				// As with the form request, a failure re-sends the playlist request immediately.
				getdformPlayList();
			}

			@Override
			public void onResponse(Call<DformGetResponse> call, Response<DformGetResponse> response) {
				DformGetResponse respon = response.body();
				if (respon != null && respon.isSuccess && respon.items != null && !respon.items.isEmpty()) {
					// items is refilled in place because the pager adapter and its page listener
					// read the same list object.
					items.clear();
					items.addAll(respon.items);
					setAdapter2();
					// The old timer is cancelled before a new one is built, so two timers never
					// advance the pager at once.
					if (cd != null) {
						cd.cancel();
					}
					if (items.get(0).playduration != null && !"".equals(items.get(0).playduration)) {
						// playduration is in seconds plus one, e.g. "10" gives 11 and a timer of
						// 11000 ms; an empty value gives 30 s.
						start_time = Integer.parseInt(items.get(0).playduration) + 1;
					} else {
						start_time = 30;
					}
					setCountDown(start_time * 1000, 0);
					cd.start();
				}
			}
		});
	}

	/**
	 * Tap counter for tv_powered; the tenth tap resets it to 0 and opens the system settings, e.g.
	 * nine taps do nothing, and the count is never cleared by time.
	 */
	private int index = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_powered:
			index += 1;
			if (index == 10) {
				index = 0;
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
			break;
		case R.id.iv_close:
		case R.id.tv_back:
			back();
			break;
		case R.id.iv_hand:
			// The list-view timer is stopped so the playlist screen does not open over the manual
			// shipment screen.
			if (this.timeLimitTool_board != null) {
				this.timeLimitTool_board.stop();
			}

			Intent intent = new Intent(mActivity, ManualshipmentMainActivity.class);
			// Tells ManualshipmentMainActivity which screen opened it.
			intent.putExtra("from", "VendingMachine");
			startActivity(intent);
			break;
		case R.id.tv_all:// 点击全部
			// Returns to "all": the wait dialog stays up until the sell-state request triggered by
			// message 1 answers.
			this.waitDialog.showDialog("", true);
			currentCateId = 0;
			// Stopped because with category 0 there is nothing left to count down.
			this.timeLimitTool_all.stop();
			if (language_type == null) {
				tv_all.setText("全部");
			} else if (language_type.equals("cn")) {
				tv_all.setText("全部");
			} else if (language_type.equals("hk")) {
				tv_all.setText("全部");
			} else if (language_type.equals("en")) {
				tv_all.setText("All");
			}
			tv_all.setBackgroundColor(Color.parseColor("#3f3f3f"));
			goodsCategoryAdapter.setCurrentCateId(currentCateId);
			goodsCategoryAdapter.setLanguage_type(language_type);
			goodsCategoryAdapter.notifyDataSetChanged();

			// run() is called directly, so the local query runs on the calling thread and only the
			// list refresh is deferred through message 1.
			new GoodsThread(currentCateId).run();
			break;
		case R.id.tv_en:
			// The choice is stored so initView restores it on the next start; the chosen button is
			// dark and the other two orange.
			LocalPreference.getInstance(this).putString("language_type", "en");
			tv_en.setBackgroundColor(Color.parseColor("#3f3f3f"));
			tv_cn.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_hk.setBackgroundColor(Color.parseColor("#FFA718"));
			language_type = "en";
			tv_all.setText("All");
			tv_back.setText("Back");
			setAdapterLanguageChanged();
			break;
		case R.id.tv_cn:
			LocalPreference.getInstance(this).putString("language_type", "cn");
			tv_cn.setBackgroundColor(Color.parseColor("#3f3f3f"));
			tv_en.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_hk.setBackgroundColor(Color.parseColor("#FFA718"));
			language_type = "cn";
			tv_all.setText("全部");
			tv_back.setText("返回");
			setAdapterLanguageChanged();
			break;
		case R.id.tv_hk:
			LocalPreference.getInstance(this).putString("language_type", "hk");
			tv_hk.setBackgroundColor(Color.parseColor("#3f3f3f"));
			tv_cn.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_en.setBackgroundColor(Color.parseColor("#FFA718"));
			language_type = "hk";
			tv_all.setText("全部");
			tv_back.setText("返回");
			setAdapterLanguageChanged();
			break;
		}
	}

	/**
	 * Both adapters read language_type when binding, so they are given the new value and redrawn.
	 */
	private void setAdapterLanguageChanged() {
		goodsCategoryAdapter.setLanguage_type(language_type);
		goodsCategoryAdapter.notifyDataSetChanged();

		goodsAdapter.setLanguage_type(language_type);
		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a new pager adapter over items on each playlist response and starts on page 0.
	 */
	private void setAdapter2(){
		startPlayListPagerAdapter = null;
		if (startPlayListPagerAdapter == null) {
			startPlayListPagerAdapter = new StartPlayListPagerAdapter(getSupportFragmentManager(), mActivity, items);
			this.vp.setAdapter(startPlayListPagerAdapter);
			this.vp.setCurrentItem(0);
			this.vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// position % items.size() maps any page position onto the list, e.g. with 3
					// items position 4 reads item 1.
					if (items.get(position % items.size()).playduration != null
							&& !"".equals(items.get(position % items.size()).playduration)) {
						start_time = Integer.parseInt(items.get(position % items.size()).playduration) + 1;
					} else {
						start_time = 30;
					}
					// The running timer is replaced so the new page gets its own duration, counted
					// from the moment it is selected.
					cd.cancel();
					setCountDown(start_time * 1000, position);
					cd.start();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	/**
	 * Only creates the timer in cd; callers start it. onFinish moves to position + 1, which
	 * triggers onPageSelected and so chains the next page's timer.
	 */
	private void setCountDown(long m_time, final int position) {
		cd = new CountDownTimer(m_time, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				int currentItem = position + 1;
				vp.setCurrentItem(currentItem);
			}
		};
	}

	private void setA920ConnectFailCountDown() {
		// 4000 ms with 1-second ticks; integer division truncates, so 3999 ms left shows "3".
		cd_a920_connect_fail = new CountDownTimer(4000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String temp = String.valueOf((int) (millisUntilFinished / 1000));
				if (VendingMachineActivity.this.a920ConnectFailDialog != null) {
					VendingMachineActivity.this.a920ConnectFailDialog.showCount(temp);
				}
			}

			@Override
			public void onFinish() {
				if (VendingMachineActivity.this.a920ConnectFailDialog != null) {
					if (VendingMachineActivity.this.a920ConnectFailDialog.isShowing()) {
						VendingMachineActivity.this.a920ConnectFailDialog.dismiss();
					}
				}

				// 再请求一次
				vmCreateOrder(VendingMachineActivity.this.currentPayType);
			}
		};
	}

	/**
	 * Chooses between the meal and plain flows in the detail view and in the payment click check.
	 */
	private boolean isMeal = false;// 是否是套餐
	/**
	 * Sum of selected meal item prices times their quantities, recomputed in changeMoneyAndBg.
	 */
	private double money;// 套餐内容钱数
	/**
	 * Meal total shown in the detail header: money plus the goods' own shop_price.
	 */
	private double totalMoney;// 套餐总共的钱(包括设置的商品本身的钱)
	private RecyclerView rv_meal_list;

	private ImageView iv_close;
	private ImageView iv_hand;
	/**
	 * Sell states from the last getSellOutGoodsVm call, or null after a failure; applied to meal
	 * items when rules are loaded.
	 */
	public List<TangshiGetSellOutGoodsVm.SellOutGoods> sellOutGoodsList;
	private TextView tv_en;
	private TextView tv_cn;
	private TextView tv_hk;

	/**
	 * 初始化长时间未操作后台返回线程
	 */
	private void initMyTimeLimit() {
		this.timeLimit = new TimeLimitTool(this);
		this.timeLimit.setOnMyTouchListener(new TimeLimitTool.OnMyTouchListener() {

			@Override
			public boolean isGoOn() {
				return ll_top.getVisibility() != View.VISIBLE;
			}

			@Override
			public void oneSecondPass(int seconds) {
				// The countdown text shows only while the detail layout is visible and seconds are
				// positive, otherwise it is cleared.
				if (ll_goods_detail.getVisibility() == View.VISIBLE && seconds > 0) {
					tv_countDown.setText(seconds + "");
				} else {
					tv_countDown.setText("");
				}
			}

			@Override
			public void arrivalTimeLimit() {

				// The NFC dialog is closed on timeout so it is not left open over the list view.
				if (nfcMemberDialog != null && nfcMemberDialog.isShowing()) {
					nfcMemberDialog.dismiss();
				}

				resetView();
			}

		});

		this.timeLimitTool_board = new TimeLimitTool_board(this);
		this.timeLimitTool_board.setOnMyTouchListener(new TimeLimitTool.OnMyTouchListener() {
			// 進入看板
			@Override
			public void arrivalTimeLimit() {
				Intent intent = new Intent(VendingMachineActivity.this, PlayListManagerActivity.class);
				startActivity(intent);

			}

			@Override
			public void oneSecondPass(int seconds) {

			}

			@Override
			public boolean isGoOn() {
				// Counts only while ll_top is visible, which resetView sets whenever the list view
				// is shown.
				return ll_top.getVisibility() == View.VISIBLE;
			}
		});

		this.timeLimitTool_all = new TimeLimitTool_All(this);
		this.timeLimitTool_all.setOnMyTouchListener(new TimeLimitTool_All.OnMyTouchListener() {

			@Override
			public boolean isGoOn() {
				// Counts only while a real category is selected; category 0 stops it.
				return currentCateId != 0;
			}

			@Override
			public void oneSecondPass(int second) {
				if (currentCateId != 0) {
					if (language_type == null) {
						// Appends the remaining seconds to the "all" label, e.g. "All(12)" in
						// English.
						tv_all.setText("全部(" + second + ")");
					} else if (language_type.equals("cn")) {
						tv_all.setText("全部(" + second + ")");
					} else if (language_type.equals("hk")) {
						tv_all.setText("全部(" + second + ")");
					} else if (language_type.equals("en")) {
						tv_all.setText("All" + "(" + second + ")");
					}
				}
			}

			@Override
			public void arrivalTimeLimit() {
				if (language_type == null) {
					tv_all.setText("全部");
				} else if (language_type.equals("cn")) {
					tv_all.setText("全部");
				} else if (language_type.equals("hk")) {
					tv_all.setText("全部");
				} else if (language_type.equals("en")) {
					tv_all.setText("All");
				}
				currentCateId = 0;
				tv_all.setBackgroundColor(Color.parseColor("#3f3f3f"));
				goodsCategoryAdapter.setCurrentCateId(currentCateId);
				goodsCategoryAdapter.setLanguage_type(language_type);
				goodsCategoryAdapter.notifyDataSetChanged();

				// Same reset as tapping tv_all, but without the wait dialog.
				new GoodsThread(currentCateId).run();
			}
		});
	}

	/**
	 * 初始化接口请求
	 */
	public void initService() {
		// sessionId is passed as the first argument of every API call in this class and userId
		// fills the userid fields of requests.
		mAPIService = CommonUtils.getAPIService();
		sessionId = sessionManager.getUserDetails().get("session_id");
		userId = sessionManager.getUserDetails().get("id_user");
	}

	/**
	 * The list shown by PayTypeAdapter; setAdapter hands this same object to the adapter, so
	 * initPaytype refills it in place and callers then notify the adapter.
	 */
	private List<PayType> third_pay_type = new ArrayList<PayType>();

	/**
	 * 初始化支付方式
	 */
	private void initPaytype() {
		this.third_pay_type.clear();
		if (pos_list != null) {
			pos_list.clear();
		}

		CommonUtils.getCurrentStoreBean(this);
		CommonUtils.getCurrentPosBean(this);
		if (CommonFileds.currentStore != null && CommonFileds.currentPos != null) {
			this.pos_list = DBPosUtils.getPayTypes(mActivity, CommonFileds.currentStore.stores_id,
					CommonFileds.currentPos.pos_id);
		}

		if (pos_list != null && pos_list.size() > 0) {
			for (int i = 0; i < pos_list.size(); i++) {
				PayType payType = pos_list.get(i);
				// Type 1 (member card) is kept only when the POS has is_nfc_member set to 1; type
				// 3 is always kept and other types are dropped, e.g. types [1, 3, 2] with
				// is_nfc_member 0 leave only the type 3 entry.
				if (CommonFileds.currentPos.is_nfc_member == 1 && payType.pos_type == 1) {
					this.third_pay_type.add(payType);
				} else if (payType.pos_type == 3) {
					third_pay_type.add(payType);
					// Pay id 16 becomes two buttons: the stored object is renamed Visa/Master and
					// a copy is renamed AliPay/WeChat with type "alipay".
					if (payType.tplpay_id == 16) {// 拆成 Visa/Master 和 AliPay/WeChat 两项显示
						payType.schin_pay_name = "Visa/Master";
						payType.tchin_pay_name = "Visa/Master";
						payType.pay_name = "Visa/Master";
						
						Gson gson = new Gson();
						// The Gson round trip gives an independent copy, so renaming it leaves the
						// Visa/Master entry unchanged.
						PayType payType_new = gson.fromJson(gson.toJson(payType), PayType.class);
						payType_new.schin_pay_name = "AliPay/WeChat";
						payType_new.tchin_pay_name = "AliPay/WeChat";
						payType_new.pay_name = "AliPay/WeChat";
						payType_new.type = "alipay";
						this.third_pay_type.add(payType_new);
					}
				}
			}

		} else {
			if (CommonFileds.currentPos != null) {
				getPayTypeList(CommonFileds.currentPos);
			}
		}
	}

	/**
	 * 请求获取支付方式
	 */
	private void getPayTypeList(final PosBean posBean) {
		PaymentRequest paymentRequest = new PaymentRequest();
		paymentRequest.userid = this.userId;
		paymentRequest.stores_id = CommonFileds.currentStore.stores_id;
		paymentRequest.pos_history_id = posBean.pos_history_id;

		this.mAPIService.getPayTypeList(sessionId, paymentRequest).enqueue(new retrofit2.Callback<PayTypeResponse>() {

			@Override
			public void onResponse(Call<PayTypeResponse> call, Response<PayTypeResponse> response) {
				if (null != response) {
					PayTypeResponse respon = response.body();
					if (respon != null) {
						// Only status 1 with a non-empty list is stored, which also limits the
						// initPaytype call below to that case.
						if (respon.status == 1) {
							if (respon.pos_list != null && respon.pos_list.size() > 0) {
								CommonUtils.getCurrentStoreBean(VendingMachineActivity.this);
								if (CommonFileds.currentStore != null) {
									DBPosUtils.deletePayTypes(mActivity, CommonFileds.currentStore.stores_id,
											posBean.pos_id);
								}
								for (PayType payType : respon.pos_list) {
									// Rows from the server carry no store or POS id, so both are
									// set before insert so the query in initPaytype finds them.
									payType.stores_id = paymentRequest.stores_id;
									payType.pos_id = posBean.pos_id;
								}
								DBPosUtils.insertPayTypes(mActivity, respon.pos_list);

								// The in-memory list is updated only if posBean is still the same
								// object as the current POS.
								if (CommonFileds.currentPos == posBean) {
									if (CommonFileds.currentPos.pos_list != null) {
										CommonFileds.currentPos.pos_list.clear();
										CommonFileds.currentPos.pos_list.addAll(respon.pos_list);
									} else {
										CommonFileds.currentPos.pos_list = respon.pos_list;
									}
								}

								initPaytype();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call<PayTypeResponse> call, Throwable t) {

			}

		});

	}

	/**
	 * 返回商品主页并重新加载当前分类的商品
	 */
	public void gotoMainPage() {
		this.waitDialog.showDialog("", true);
		resetView();

		new GoodsThread(currentCateId).run();
	}

	/**
	 * 设置支付方式、分类和商品的 Adapter
	 */
	private void setAdapter() {
		GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
		rv_pay_type.setLayoutManager(layoutManager);
		payTypeAdapter = new PayTypeAdapter(mActivity, third_pay_type);
		payTypeAdapter.setOnPayTypeClickListener(new PayTypeAdapter.OnPayTypeClickListener() {

			@Override
			public void onPayTypeClick(PayType payType) {
				long curr_time = System.currentTimeMillis();
				// Taps closer together than CommonFileds.TIME_LIMIT ms to the last accepted one
				// are ignored; lastTime moves only on an accepted tap.
				if ((curr_time - lastTime < CommonFileds.TIME_LIMIT)) {
					return;
				}

				lastTime = System.currentTimeMillis();

				// A set meal with an unmet rule blocks ordering.
				if (isMeal && !canAdd) {
					return;
				}

				currentPayType = payType;

				// Type 3 orders right away; any other type here, which initPaytype limits to
				// member cards, first asks for the card number in the NFC dialog.
				if (payType.pos_type == 3) {
					vmCreateOrder(payType);
				} else {
					VendingMachineActivity.this.nfcMemberDialog.showNFCMemberDialog(payType, language_type);
				}
			}
		});
		rv_pay_type.setAdapter(payTypeAdapter);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_category.setLayoutManager(linearLayoutManager);
		goodsCategoryAdapter = new GoodsCategoryAdapter(mActivity, categoryBeans);
		goodsCategoryAdapter.setCurrentCateId(currentCateId);
		goodsCategoryAdapter.setOnItemClickListener(new GoodsCategoryAdapter.OnItemClickListener() {

			@Override
			public void OnItemClick(int pos_cate_id) {
				VendingMachineActivity.this.waitDialog.showDialog("", true);
				// Resetting restarts the category countdown from its full length for the new
				// choice.
				VendingMachineActivity.this.timeLimitTool_all.reset();

				currentCateId = pos_cate_id;
				// tv_all goes back to the unselected colour, the POS's gc_background_color or
				// orange by default.
				if (CommonFileds.currentPos != null && CommonFileds.currentPos.gc_background_color != null
						&& !"".equals(CommonFileds.currentPos.gc_background_color)) {
					tv_all.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.gc_background_color));
				} else {
					tv_all.setBackgroundColor(Color.parseColor("#FFA718"));
				}

				new GoodsThread(pos_cate_id).run();
			}

		});
		rv_category.setAdapter(goodsCategoryAdapter);

		GridLayoutManager layoutManager2 = new GridLayoutManager(mActivity, 4);
		rv_goods.setLayoutManager(layoutManager2);
		goodsAdapter = new GoodsAdapter(mActivity, goodsBeans);
		goodsAdapter.setLanguage_type(this.language_type);
		goodsAdapter.setOnItemClickListener(new GoodsAdapter.OnItemClickListener() {

			@Override
			public void OnItemClick(GoodsBean goodsBean) {
				VendingMachineActivity.this.waitDialog.showDialog("", true);
				// Goods are not opened directly: the detail view opens only if the sell-state
				// response lists this goods with status 1.
				getSellOutGoodsVm(goodsBean);
			}
		});
		rv_goods.setAdapter(goodsAdapter);
	}

	

	private String language_type;
	private TextView tv_powered;

	/**
	 * Opens the detail view for a set meal or for goods without attributes; goods with
	 * isuseattributes 1 and no set meal open nothing.
	 */
	private void setGoodsDetailUI(GoodsBean goodsBean) {
		if (goodsBean.is_set_meal == 1) {// 有套餐
			isMeal = true;
			this.timeLimit.reset();
			this.timeLimitTool_board.stop();

			ll_top.setVisibility(View.GONE);
			ll_goods_main.setVisibility(View.GONE);
			ll_goods_detail.setVisibility(View.VISIBLE);
			scrollView_detail.fullScroll(View.FOCUS_UP);
			rv_pay_type.scrollToPosition(0);

			// Cleared so that the identity check below detects rule loading that failed or found
			// no rows.
			this.currentGoodsBean = null;
			getLocalMealByGoodsId(goodsBean);
			// getLocalMealLabelByGoodsId sets currentGoodsBean to goodsBean only after rules and
			// items both loaded; otherwise the list view comes back.
			if (this.currentGoodsBean != goodsBean) {
				resetView();
				return;
			}
			dealGoodsDetailUI(isMeal);

		} else if (goodsBean.isuseattributes != 1) {// 使用商品属性的商品不显示详情
			isMeal = false;

			this.timeLimit.reset();
			this.timeLimitTool_board.stop();

			ll_top.setVisibility(View.GONE);
			ll_goods_main.setVisibility(View.GONE);
			ll_goods_detail.setVisibility(View.VISIBLE);
			scrollView_detail.fullScroll(View.FOCUS_UP);
			rv_pay_type.scrollToPosition(0);

			currentGoodsBean = goodsBean;

			dealGoodsDetailUI(isMeal);
		}
	}

	/**
	 * 从本地数据库获取点击的商品的所有套餐内容
	 */
	public void getLocalMealByGoodsId(GoodsBean goodsBean) {
		Dao<DietTypeBean, Integer> dao;
		dao = dataBaseHelper.getLastDao(DietTypeBean.class);
		if (dao != null) {
			try {
				QueryBuilder<DietTypeBean, Integer> qb = dao.queryBuilder();
				Where mWhere = qb.where();
				mWhere.eq("goods_id", goodsBean.goods_id);
				List<DietTypeBean> dietTypeBeans = qb.query();
				if (dietTypeBeans != null && dietTypeBeans.size() != 0) {
					getLocalMealLabelByGoodsId(dietTypeBeans, goodsBean);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Loads meal items by set_meal_goods_id, resets each count from isdefault, groups them under
	 * their rules and attaches the rules to goodsBean.
	 */
	private void getLocalMealLabelByGoodsId(List<DietTypeBean> data, GoodsBean goodsBean) {
		Dao<FoodTypeBean, Integer> dao;
		dao = dataBaseHelper.getLastDao(FoodTypeBean.class);
		if (dao != null) {
			try {
				QueryBuilder<FoodTypeBean, Integer> qb = dao.queryBuilder();
				Where mWhere = qb.where();
				mWhere.eq("set_meal_goods_id", goodsBean.goods_id);
				List<FoodTypeBean> foodTypeBeans = qb.query();
				if (foodTypeBeans != null && foodTypeBeans.size() != 0) {

					// Counts default items, e.g. three items of which two have isdefault 1 give
					// selectMealItemCount 2.
					goodsBean.selectMealItemCount = 0;
					HashMap<Integer, ArrayList<FoodTypeBean>> map = new HashMap<Integer, ArrayList<FoodTypeBean>>();
					for (FoodTypeBean foodTypeBean : foodTypeBeans) {
						if (foodTypeBean.isdefault == 1) {
							foodTypeBean.count = 1;// 是默认显示的就显示它的count=1;
							goodsBean.selectMealItemCount += 1;
						} else {
							foodTypeBean.count = 0;
						}
						// Items are grouped by set_meal_rule_id. A rule with no matching items
						// gets an empty sm_rule_list.
						if (map.get(foodTypeBean.set_meal_rule_id) == null) {
							ArrayList<FoodTypeBean> foodBeans = new ArrayList<FoodTypeBean>();
							foodBeans.add(foodTypeBean);
							map.put(foodTypeBean.set_meal_rule_id, foodBeans);
						} else {
							map.get(foodTypeBean.set_meal_rule_id).add(foodTypeBean);
						}
					}

					for (DietTypeBean dietTypeBean : data) {// 循环data数组，将map集合的数据放入到data数组
						ArrayList<FoodTypeBean> ruleItems = map.get(dietTypeBean.set_meal_rule_id);
						dietTypeBean.sm_rule_list = ruleItems != null ? ruleItems : new ArrayList<FoodTypeBean>();
					}

					// The rule list passed in becomes goodsBean.sm_rule, so the same objects are
					// later changed by firstIn and the meal adapter.
					goodsBean.sm_rule = data;

					// 同步套餐内商品的售卖状态
					if (this.sellOutGoodsList != null && this.sellOutGoodsList.size() > 0) {
						for (int i = 0; i < sellOutGoodsList.size(); i++) {
							TangshiGetSellOutGoodsVm.SellOutGoods mSellOutGoods = sellOutGoodsList.get(i);
							for (int j = 0; j < goodsBean.sm_rule.size(); j++) {
								DietTypeBean sm_rule = goodsBean.sm_rule.get(j);
								for (int k = 0; k < sm_rule.sm_rule_list.size(); k++) {
									FoodTypeBean foodTypeBean = sm_rule.sm_rule_list.get(k);
									if (mSellOutGoods.goods_id == foodTypeBean.goods_id) {
										foodTypeBean.sell_status = mSellOutGoods.status;
									}
								}
							}
						}
					}

					// currentGoodsBean is set here, after the rules have loaded. If there are no
					// rule or item rows, or a query throws, it is left as the caller set it.
					this.currentGoodsBean = goodsBean;
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Builds a member-card order from currentGoodsBean and the card number; success shows the
	 * pay-success dialog, saves the response and schedules the thank-you screen.
	 */
	private void vmMemberCreateOrder(final PayType payType, String nfcNumber) {
		CommonUtils.getCurrentStoreBean(this);
		CommonUtils.getCurrentPosBean(this);
		if (CommonFileds.currentStore != null && CommonFileds.currentPos != null) {
			this.waitDialog.showDialog("", true);

			TangShiVMMemberCreateOrderRequest tangShiCreateOrderRequest_new = new TangShiVMMemberCreateOrderRequest();
			tangShiCreateOrderRequest_new.pos_id = CommonFileds.currentPos.pos_id;
			tangShiCreateOrderRequest_new.pos_history_id = CommonFileds.currentPos.pos_history_id;
			tangShiCreateOrderRequest_new.pay_id = payType.tplpay_id;
			tangShiCreateOrderRequest_new.pos_cashier_userid = this.userId;
			tangShiCreateOrderRequest_new.stores_id = CommonFileds.currentStore.stores_id;
			tangShiCreateOrderRequest_new.userid = this.userId;
			tangShiCreateOrderRequest_new.nfc = nfcNumber;

			List<TangShiVMMemberCreateOrderRequest.GoodsList> list = new ArrayList<TangShiVMMemberCreateOrderRequest.GoodsList>();
			// Plain goods become one line with quantity 1; is_set_meal values other than 0 or 1
			// send an empty list.
			if (currentGoodsBean.is_set_meal == 0) {// 购买的商品没有套餐就只显示本身商品
				TangShiVMMemberCreateOrderRequest.GoodsList list_each = new TangShiVMMemberCreateOrderRequest.GoodsList();
				list_each.base_price = currentGoodsBean.shop_price;
				list_each.goods_id = currentGoodsBean.goods_id;
				list_each.goods_itemid = currentGoodsBean.goods_itemid;
				list_each.goods_uuid = CommonUtils.getUuidString(null);
				list_each.goods_name = currentGoodsBean.goods_name;
				list_each.goods_qty = 1;
				list_each.goods_sn = currentGoodsBean.goods_sn;
				list_each.is_set_meal = 0;
				list_each.sale_unit_name = currentGoodsBean.sale_unit_name;
				list_each.set_meal_flag = 0;
				list_each.gather_smr_itemid = 0;
				list_each.set_meal_goods_id = 0;
				list_each.set_meal_goods_itemid = 0;
				list_each.set_meal_rule_id = 0;
				list_each.set_meal_rule_itemid = 0;
				list_each.set_meal_rule_name = null;
				list_each.set_meal_rule_select_max = 0;
				list_each.set_meal_rule_select_min = 0;
				list_each.tag_arr = null;
				list_each.goods_type_id = 0;
				list_each.goods_type_name = null;
				list_each.weightprc = 0.0f;
				list_each.weightqty = 0.0f;
				list_each.force_new_page = 0;
				list_each.page_num = 0;
				list.add(list_each);

			} else if (currentGoodsBean.is_set_meal == 1) {// 购买的商品有套餐
				// One flag ties the meal header line to its item lines; it is the current time
				// plus 0 to 999 ms, e.g. T becomes a value from T to T + 999.
				long set_meal_flag = System.currentTimeMillis() + (int) (Math.random() * 1000);

				TangShiVMMemberCreateOrderRequest.GoodsList list_set_meal = new TangShiVMMemberCreateOrderRequest.GoodsList();
				list_set_meal.base_price = currentGoodsBean.shop_price;
				list_set_meal.goods_id = currentGoodsBean.goods_id;
				list_set_meal.goods_itemid = currentGoodsBean.goods_itemid;
				list_set_meal.goods_uuid = CommonUtils.getUuidString(null);
				list_set_meal.goods_name = currentGoodsBean.goods_name;
				list_set_meal.goods_qty = 1;
				list_set_meal.goods_sn = currentGoodsBean.goods_sn;
				list_set_meal.is_set_meal = 1;
				list_set_meal.sale_unit_name = currentGoodsBean.sale_unit_name;
				list_set_meal.set_meal_flag = set_meal_flag;
				list_set_meal.gather_smr_itemid = 0;
				list_set_meal.set_meal_goods_id = 0;
				list_set_meal.set_meal_goods_itemid = 0;
				list_set_meal.set_meal_rule_id = 0;
				list_set_meal.set_meal_rule_itemid = 0;
				list_set_meal.set_meal_rule_name = null;
				list_set_meal.set_meal_rule_select_max = 0;
				list_set_meal.set_meal_rule_select_min = 0;
				list_set_meal.tag_arr = null;
				list_set_meal.goods_type_id = 0;
				list_set_meal.goods_type_name = null;
				list_set_meal.weightprc = 0.0f;
				list_set_meal.weightqty = 0.0f;
				list_set_meal.force_new_page = 0;
				list_set_meal.page_num = 0;
				list.add(list_set_meal);

				for (DietTypeBean sm_rule : currentGoodsBean.sm_rule) {
					for (FoodTypeBean foodTypeBean : sm_rule.sm_rule_list) {
						// Only items with isdefault above 0 are ordered; isdefault holds the
						// chosen quantity at this point, which is why it is also used for
						// goods_qty.
						if (foodTypeBean.isdefault > 0) {// 选中的套餐内容
							TangShiVMMemberCreateOrderRequest.GoodsList list_each = new TangShiVMMemberCreateOrderRequest.GoodsList();
							list_each.base_price = foodTypeBean.shop_price;
							list_each.goods_id = foodTypeBean.goods_id;
							list_each.goods_itemid = foodTypeBean.goods_itemid;
							list_each.goods_uuid = CommonUtils.getUuidString(null);
							list_each.goods_name = foodTypeBean.goods_name;
							list_each.goods_qty = foodTypeBean.isdefault;// 数量
							list_each.goods_sn = foodTypeBean.goods_sn;
							list_each.is_set_meal = 0;
							list_each.sale_unit_name = foodTypeBean.sale_unit_name;
							list_each.set_meal_flag = set_meal_flag;
							list_each.gather_smr_itemid = 0;
							list_each.set_meal_rule_select_min = sm_rule.select_min;
							list_each.set_meal_rule_select_max = sm_rule.select_max;
							list_each.set_meal_rule_name = sm_rule.set_meal_rule_name;
							list_each.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
							// Item lines point back to the meal goods through its goods_itemid.
							list_each.set_meal_goods_itemid = currentGoodsBean.goods_itemid;
							list_each.set_meal_rule_id = foodTypeBean.set_meal_rule_id;
							list_each.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
							list_each.tag_arr = null;
							list_each.goods_type_id = 0;
							list_each.goods_type_name = null;
							list_each.weightprc = 0.0f;
							list_each.weightqty = 0.0f;
							list_each.force_new_page = 0;
							list_each.page_num = 0;
							list.add(list_each);
						}
					}
				}
			}
			tangShiCreateOrderRequest_new.list = list;

			this.mAPIService.vmMemberCreateOrder(sessionId, tangShiCreateOrderRequest_new)
					.enqueue(new retrofit2.Callback<TangShiVMCreateOrderResponse>() {

						@Override
						public void onResponse(Call<TangShiVMCreateOrderResponse> call,
								Response<TangShiVMCreateOrderResponse> response) {
							VendingMachineActivity.this.waitDialog.dismiss();
							TangShiVMCreateOrderResponse respon = response.body();
							if (respon != null) {
								if (respon.status == 1) {

									// The detail timer is stopped so the detail view is not closed
									// while the success dialog is showing.
									VendingMachineActivity.this.timeLimit.stop();// 下单成功后停止倒计时

									CommonFileds.myResponse = respon;

									// The dialog is shown only if the activity is not closing.
									if (!isFinishing()) {
										VendingMachineActivity.this.paySuccessDialog.show();
									}

									String vending_arr_str = "";
									if (respon.vending_arr != null && respon.vending_arr.size() > 0) {
										CommonFileds.myResponse = respon;
										for (TangShiVMCreateOrderResponse.Vending_Arr vending_arr : respon.vending_arr) {
											// Lists each vending slot for display, e.g.
											// "goods_id：5===pos_ip：...===n1n2：12" with n1 and n2
											// concatenated.
											vending_arr_str += "goods_id：" + vending_arr.goods_id
													+ "===pos_ip：" + vending_arr.pos_ip
													+ "===n1n2：" + vending_arr.n1 + vending_arr.n2 + "\n";
										}
									}
									VendingMachineActivity.this.paySuccessDialog.setTv_vending_arr(vending_arr_str,
											language_type);

									// The response is saved so checkVendingGoodsData can resume it
									// if the app restarts within 5 minutes.
									insertVendingGoodsData(respon);
									handler.sendEmptyMessageDelayed(2, 3000);// 跳转到感谢页

								} else if (respon.status == -5) {// status 为 -5 时不提示
								} else {

									String msg = "" + respon.msg;
									VendingMachineActivity.this.getLocalMealBeanFailue(msg);
								}
							}
						}

						@Override
						public void onFailure(Call<TangShiVMCreateOrderResponse> call, Throwable t) {
							VendingMachineActivity.this.waitDialog.dismiss();
						}
					});

		} else {
			MyToast.showToastInCenter(this, this.str_no_get_store_or_pos);
		}
	}

	/**
	 * Saves the order response as JSON with the current time in VendingGoodsData, creating the DAO
	 * if needed; insert errors are printed and the dialog is still updated.
	 */
	private void insertVendingGoodsData(TangShiVMCreateOrderResponse tangShiVMCreateOrderResponse) {
		Dao<VendingGoodsData, Integer> dao = dataBaseHelper.getLastDao(VendingGoodsData.class);
		if (dao == null) {
			try {
				dao = DataBaseHelper.getInstance(this).createDao(VendingGoodsData.class, 0L);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (dao != null) {
			VendingGoodsData data = new VendingGoodsData();
			data.storeorder_id = tangShiVMCreateOrderResponse.storeorder_id;
			data.vendingGoodsJson = this.gson.toJson(tangShiVMCreateOrderResponse);
			data.inputDate = System.currentTimeMillis();
			try {
				dao.create(data);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (this.paySuccessDialog != null) {
			this.paySuccessDialog.setTVInsertVisable();
		}
	}

	/**
	 * Builds the same order lines as vmMemberCreateOrder with version 1 and no card number; on
	 * status 1 it hands the order to VendingPayActivity, and other statuses only close the wait
	 * dialog.
	 */
	private void vmCreateOrder(final PayType payType) {
		CommonUtils.getCurrentStoreBean(this);
		CommonUtils.getCurrentPosBean(this);

		if (CommonFileds.currentStore != null && CommonFileds.currentPos != null) {
			this.waitDialog.showDialog("", true);

			TangShiVMCreateOrderRequest tangShiCreateOrderRequest_new = new TangShiVMCreateOrderRequest();
			tangShiCreateOrderRequest_new.pos_id = CommonFileds.currentPos.pos_id;
			tangShiCreateOrderRequest_new.pos_history_id = CommonFileds.currentPos.pos_history_id;
			tangShiCreateOrderRequest_new.pay_id = payType.tplpay_id;
			tangShiCreateOrderRequest_new.pos_cashier_userid = this.userId;
			tangShiCreateOrderRequest_new.stores_id = CommonFileds.currentStore.stores_id;
			tangShiCreateOrderRequest_new.userid = this.userId;
			tangShiCreateOrderRequest_new.version = 1;

			List<TangShiVMCreateOrderRequest.GoodsList> list = new ArrayList<TangShiVMCreateOrderRequest.GoodsList>();
			if (currentGoodsBean.is_set_meal == 0) {// 购买的商品没有套餐就只显示本身商品
				TangShiVMCreateOrderRequest.GoodsList list_each = new TangShiVMCreateOrderRequest.GoodsList();
				list_each.base_price = currentGoodsBean.shop_price;
				list_each.goods_id = currentGoodsBean.goods_id;
				list_each.goods_itemid = currentGoodsBean.goods_itemid;
				list_each.goods_uuid = CommonUtils.getUuidString(null);
				list_each.goods_name = currentGoodsBean.goods_name;
				list_each.goods_qty = 1;
				list_each.goods_sn = currentGoodsBean.goods_sn;
				list_each.is_set_meal = 0;
				list_each.sale_unit_name = currentGoodsBean.sale_unit_name;
				list_each.set_meal_flag = 0;
				list_each.gather_smr_itemid = 0;
				list_each.set_meal_goods_id = 0;
				list_each.set_meal_goods_itemid = 0;
				list_each.set_meal_rule_id = 0;
				list_each.set_meal_rule_itemid = 0;
				list_each.set_meal_rule_name = null;
				list_each.set_meal_rule_select_max = 0;
				list_each.set_meal_rule_select_min = 0;
				list_each.tag_arr = null;
				list_each.goods_type_id = 0;
				list_each.goods_type_name = null;
				list_each.weightprc = 0.0f;
				list_each.weightqty = 0.0f;
				list_each.force_new_page = 0;
				list_each.page_num = 0;
				list.add(list_each);

			} else if (currentGoodsBean.is_set_meal == 1) {// 购买的商品有套餐
				// Same header-and-items grouping as in vmMemberCreateOrder.
				long set_meal_flag = System.currentTimeMillis() + (int) (Math.random() * 1000);

				TangShiVMCreateOrderRequest.GoodsList list_set_meal = new TangShiVMCreateOrderRequest.GoodsList();
				list_set_meal.base_price = currentGoodsBean.shop_price;
				list_set_meal.goods_id = currentGoodsBean.goods_id;
				list_set_meal.goods_itemid = currentGoodsBean.goods_itemid;
				list_set_meal.goods_uuid = CommonUtils.getUuidString(null);
				list_set_meal.goods_name = currentGoodsBean.goods_name;
				list_set_meal.goods_qty = 1;
				list_set_meal.goods_sn = currentGoodsBean.goods_sn;
				list_set_meal.is_set_meal = 1;
				list_set_meal.sale_unit_name = currentGoodsBean.sale_unit_name;
				list_set_meal.set_meal_flag = set_meal_flag;
				list_set_meal.gather_smr_itemid = 0;
				list_set_meal.set_meal_goods_id = 0;
				list_set_meal.set_meal_goods_itemid = 0;
				list_set_meal.set_meal_rule_id = 0;
				list_set_meal.set_meal_rule_itemid = 0;
				list_set_meal.set_meal_rule_name = null;
				list_set_meal.set_meal_rule_select_max = 0;
				list_set_meal.set_meal_rule_select_min = 0;
				list_set_meal.tag_arr = null;
				list_set_meal.goods_type_id = 0;
				list_set_meal.goods_type_name = null;
				list_set_meal.weightprc = 0.0f;
				list_set_meal.weightqty = 0.0f;
				list_set_meal.force_new_page = 0;
				list_set_meal.page_num = 0;
				list.add(list_set_meal);

				for (DietTypeBean sm_rule : currentGoodsBean.sm_rule) {
					for (FoodTypeBean foodTypeBean : sm_rule.sm_rule_list) {
						if (foodTypeBean.isdefault > 0) {// 选中的套餐内容
							TangShiVMCreateOrderRequest.GoodsList list_each = new TangShiVMCreateOrderRequest.GoodsList();
							list_each.base_price = foodTypeBean.shop_price;
							list_each.goods_id = foodTypeBean.goods_id;
							list_each.goods_itemid = foodTypeBean.goods_itemid;
							list_each.goods_uuid = CommonUtils.getUuidString(null);
							list_each.goods_name = foodTypeBean.goods_name;
							list_each.goods_qty = foodTypeBean.isdefault;// 数量
							list_each.goods_sn = foodTypeBean.goods_sn;
							list_each.is_set_meal = 0;
							list_each.sale_unit_name = foodTypeBean.sale_unit_name;
							list_each.set_meal_flag = set_meal_flag;
							list_each.gather_smr_itemid = 0;
							list_each.set_meal_rule_select_min = sm_rule.select_min;
							list_each.set_meal_rule_select_max = sm_rule.select_max;
							list_each.set_meal_rule_name = sm_rule.set_meal_rule_name;
							list_each.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
							list_each.set_meal_goods_itemid = currentGoodsBean.goods_itemid;
							list_each.set_meal_rule_id = foodTypeBean.set_meal_rule_id;
							list_each.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
							list_each.tag_arr = null;
							list_each.goods_type_id = 0;
							list_each.goods_type_name = null;
							list_each.weightprc = 0.0f;
							list_each.weightqty = 0.0f;
							list_each.force_new_page = 0;
							list_each.page_num = 0;
							list.add(list_each);
						}
					}
				}
			}
			tangShiCreateOrderRequest_new.list = list;

			this.mAPIService.vmCreateOrder(sessionId, tangShiCreateOrderRequest_new)
					.enqueue(new retrofit2.Callback<TangShiVMCreateOrderResponse>() {

						@Override
						public void onResponse(Call<TangShiVMCreateOrderResponse> call,
								Response<TangShiVMCreateOrderResponse> response) {
							VendingMachineActivity.this.waitDialog.dismiss();
							TangShiVMCreateOrderResponse respon = response.body();
							if (respon != null) {
								if (respon.status == 1) {
									VendingMachineActivity.this.timeLimit.stop();// 下单成功后停止倒计时
									Intent intent = new Intent(VendingMachineActivity.this, VendingPayActivity.class);
									// The goods is handed over through a static field of
									// VendingPayActivity, not through the intent.
									VendingPayActivity.currentGoodsBean = VendingMachineActivity.this.currentGoodsBean;
									intent.putExtra("tangShiVMCreateOrderResponse", respon);
									intent.putExtra("img", currentGoodsBean.img);
									intent.putExtra("goodsName", currentGoodsBean.goods_name);
									intent.putExtra("pay_name", CommonUtils.getPayTypeName(payType));
									intent.putExtra("type", payType.type);
									// A timeout of 0 means 60000 ms; otherwise seconds are turned
									// into milliseconds, e.g. 45 gives 45000.
									if (payType.timeout == 0) {
										intent.putExtra("payTimeout", 60000);
									} else {
										intent.putExtra("payTimeout", payType.timeout * 1000);
									}
									startActivity(intent);
								}
							}
						}

						@Override
						public void onFailure(Call<TangShiVMCreateOrderResponse> call, Throwable t) {
							VendingMachineActivity.this.waitDialog.dismiss();
						}
					});

		} else {
			MyToast.showToastInCenter(this, this.str_no_get_store_or_pos);
		}
	}

	/**
	 * Fills the detail view from currentGoodsBean: name by language, introduction, meal list or
	 * HTML description, prices, image and pay buttons.
	 */
	private void dealGoodsDetailUI(boolean isMeal) {
		this.tv_introduce.setText("");
		if (this.language_type == null) {
			tv_goods_name.setText("" + currentGoodsBean.goods_name);
		} else if (this.language_type.equals("cn")) {
			tv_goods_name.setText("" + currentGoodsBean.zh_cn_goods_name);
		} else if (this.language_type.equals("hk")) {
			tv_goods_name.setText("" + currentGoodsBean.zh_hk_goods_name);
		} else if (this.language_type.equals("en")) {
			tv_goods_name.setText("" + currentGoodsBean.en_goods_name);
		}
		// Spec and brief are trimmed and joined with a newline, e.g. "500ml" and "Cold" give
		// "500ml\nCold".
		if (currentGoodsBean.goods_spec != null && currentGoodsBean.goods_spec.trim().length() > 0) {
			tv_introduce.setText(currentGoodsBean.goods_spec.trim());
		}
		if (currentGoodsBean.goods_brief != null && currentGoodsBean.goods_brief.trim().length() > 0) {
			if (tv_introduce.getText().length() > 0) {
				tv_introduce.append("\n");
			}
			tv_introduce.append(currentGoodsBean.goods_brief.trim());
		}
		if ((currentGoodsBean.goods_spec == null || "".equals(currentGoodsBean.goods_spec))
				&& (currentGoodsBean.goods_brief == null || "".equals(currentGoodsBean.goods_brief))) {
			tv_introduce.setVisibility(View.GONE);
		} else {
			tv_introduce.setVisibility(View.VISIBLE);
		}

		if (isMeal) {
			this.wv_pay_introduce.setVisibility(View.GONE);
			rv_meal_list.setVisibility(View.VISIBLE);
			if (currentGoodsBean.sm_rule != null && currentGoodsBean.sm_rule.size() > 0) {
				// A new meal adapter is built for each opened goods so it binds to that goods'
				// rule list.
				mealSuperListAdapter = null;

				CommonUtils.getCurrentStoreBean(this);
				// Currency symbol for meal item prices; a missing or blank value becomes an empty
				// string.
				String rmbSymbol = null;
				if (CommonFileds.currentStore != null) {
					rmbSymbol = CommonFileds.currentStore.currency1;
				}
				if (rmbSymbol == null || rmbSymbol.trim().length() == 0) {
					rmbSymbol = "";
				}

				mealSuperListAdapter = new MealSuperListAdapter(mActivity, currentGoodsBean.sm_rule, rmbSymbol, this);
				rv_meal_list.setAdapter(mealSuperListAdapter);
				// firstIn must run first because it sets the counts and isAccToRule flags that
				// changeMoneyAndBg reads.
				firstIn();
				changeMoneyAndBg();
			}
		} else {
			rv_meal_list.setVisibility(View.GONE);
			if (this.currentGoodsBean.goods_desc != null && !"".equals(this.currentGoodsBean.goods_desc)) {
				this.wv_pay_introduce.setVisibility(View.VISIBLE);
				wv_pay_introduce.loadData(this.currentGoodsBean.goods_desc, "text/html", "utf-8");
			} else {
				this.wv_pay_introduce.setVisibility(View.GONE);
				wv_pay_introduce.loadData("", "text/html", "utf-8");
			}
		}

		// Shows the base price; for a meal the header totals are overwritten by changeMoneyAndBg
		// above it.
		tv_price.setText("$" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));

		if (this.language_type == null) {
			tv_had_selected
					.setText("Selected/\u5df2\u9078" + "   $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));
			tv_pay_type.setText("\u652f\u4ed8\u65b9\u5f0f" + "  $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));
		} else if (this.language_type.equals("cn")) {
			tv_had_selected
					.setText("Selected/\u5df2\u9009" + "   $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));
			tv_pay_type.setText("\u652f\u4ed8\u65b9\u5f0f" + "  $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));
		} else if (this.language_type.equals("hk")) {
			tv_had_selected
					.setText("Selected/\u5df2\u9078" + "   $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));
			tv_pay_type.setText("\u652f\u4ed8\u65b9\u5f0f" + "  $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));
		} else if (this.language_type.equals("en")) {
			tv_had_selected.setText("Selected" + "   $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));
			tv_pay_type.setText("Payment" + "  $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(currentGoodsBean.shop_price)));
		}

		if (currentGoodsBean.img != null && !"".equals(currentGoodsBean.img)) {
			Glide.with(VendingMachineActivity.this.mActivity).load(currentGoodsBean.img)
					.into(iv_pic);
		} else {
			Glide.with(VendingMachineActivity.this.mActivity).load((String) null).into(iv_pic);
		}

		// Pay types are re-read on each detail open and the adapter is notified because it holds
		// third_pay_type itself.
		initPaytype();
		payTypeAdapter.notifyDataSetChanged();
	}

	/**
	 * Finds the views, sizes the banner from the POS, applies POS colours, restores the saved
	 * language and ends in the list view with the goods image sized.
	 */
	private void initView() {
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		tv_had_selected = (TextView) findViewById(R.id.tv_had_selected);

		vp = (ViewPager) findViewById(R.id.vp);// 广告栏目
		rv_meal_list = (RecyclerView) findViewById(R.id.rv_meal_list);
		rv_meal_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		tv_msg = (TextView) findViewById(R.id.tv_msg);

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_hand = (ImageView) findViewById(R.id.iv_hand);
		tv_all = (TextView) findViewById(R.id.tv_all);
		rv_category = (RecyclerView) findViewById(R.id.rv_category);
		rv_goods = (RecyclerView) findViewById(R.id.rv_goods);

		ll_goods_main = (LinearLayout) findViewById(R.id.ll_goods_main);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		ll_goods_detail = (LinearLayout) findViewById(R.id.ll_goods_detail);
		wv_pay_introduce = (RoundWebView) findViewById(R.id.wv_pay_introduce);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_countDown = (TextView) findViewById(R.id.tv_countDown);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);

		tv_introduce = (TextView) findViewById(R.id.tv_introduce);

		iv_pic = (RoundedImageView) findViewById(R.id.iv_pic);
		rv_pay_type = (RecyclerView) findViewById(R.id.rv_pay_type);
		tv_price = (TextView) findViewById(R.id.tv_price);

		scrollView_detail = (NestedScrollView) findViewById(R.id.scrollView_detail);

		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		tv_powered = (TextView) findViewById(R.id.tv_powered);

		tv_en = (TextView) findViewById(R.id.tv_en);
		tv_cn = (TextView) findViewById(R.id.tv_cn);
		tv_hk = (TextView) findViewById(R.id.tv_hk);

		CommonUtils.getCurrentStoreBean(this);
		CommonUtils.getCurrentPosBean(this);
		if (CommonFileds.currentPos != null) {
			if (CommonFileds.currentPos != null && CommonFileds.currentPos.dform2_heightpixel == 0) {
				ll_top.setVisibility(View.GONE);
			} else {
				// The banner height comes straight from dform2_heightpixel in pixels.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				layoutParams.height = CommonFileds.currentPos.dform2_heightpixel;
				ll_top.setLayoutParams(layoutParams);
			}
		} else {
			ll_top.setVisibility(View.GONE);
		}

		if (CommonFileds.currentPos != null && CommonFileds.currentPos.background_color != null
				&& !"".equals(CommonFileds.currentPos.background_color)) {
			ll_main.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.background_color));
		}

		if (CommonFileds.currentPos != null && CommonFileds.currentPos.gc_background_color != null
				&& !"".equals(CommonFileds.currentPos.gc_background_color)) {
			tv_all.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.gc_background_color));
			tv_powered.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.gc_background_color));
			tv_had_selected.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.gc_background_color));
			tv_pay_type.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.gc_background_color));
		}

		// With no stored language the hk button is shown selected and the Chinese labels are used.
		language_type = LocalPreference.getInstance(this).getString("language_type");
		if (language_type == null) {
			tv_en.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_cn.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_hk.setBackgroundColor(Color.parseColor("#3f3f3f"));
			tv_all.setText("全部");
			tv_back.setText("返回");
		} else if (language_type.equals("en")) {
			tv_en.setBackgroundColor(Color.parseColor("#3f3f3f"));
			tv_cn.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_hk.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_all.setText("All");
			tv_back.setText("Back");
		} else if (language_type.equals("cn")) {
			tv_en.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_cn.setBackgroundColor(Color.parseColor("#3f3f3f"));
			tv_hk.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_all.setText("全部");
			tv_back.setText("返回");
		} else if (language_type.equals("hk")) {
			tv_en.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_cn.setBackgroundColor(Color.parseColor("#FFA718"));
			tv_hk.setBackgroundColor(Color.parseColor("#3f3f3f"));
			tv_all.setText("全部");
			tv_back.setText("返回");
		}

		// Category 0 marks the "all" button as selected with the dark colour.
		if (currentCateId == 0) {
			tv_all.setBackgroundColor(Color.parseColor("#3f3f3f"));

		}
		rv_category.setVisibility(View.VISIBLE);

		iv_close.setOnClickListener(this);
		iv_hand.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_powered.setOnClickListener(this);
		tv_en.setOnClickListener(this);
		tv_cn.setOnClickListener(this);
		tv_hk.setOnClickListener(this);

		// The timers were created by initMyTimeLimit before this call, so the list-view timer
		// starts here.
		resetView();
		View viewById = findViewById(R.id.view_goods_img);
		// The image box is square, one third of the shorter screen side, as in rate_goodsImgSize.
		int min = Math.min(screenHeight, screenWidth);
		int height = (int) (min * rate_goodsImgSize);
		viewById.getLayoutParams().height = height;
		viewById.getLayoutParams().width = height;
	}

	/**
	 * Sets initial counts, selectCount and isAccToRule for each rule from its select_min,
	 * select_max and item count (sm_rule_count).
	 */
	private void firstIn() {// 根据套餐规则初始化各分组的默认选择
		for (int i = 0; i < this.currentGoodsBean.sm_rule.size(); i++) {
			DietTypeBean dietTypeBean = this.currentGoodsBean.sm_rule.get(i);
			ArrayList<FoodTypeBean> sm_rule_list = dietTypeBean.sm_rule_list;
			if ((dietTypeBean.select_min == 0 && dietTypeBean.select_max == 1)
					|| (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1)
					|| (dietTypeBean.select_min >= 1 && dietTypeBean.sm_rule_count == 1)) {// 0-1、1-1、n-1 单选
				// A rule with select_min of at least 1 and only one item has that item forced
				// selected, e.g. min 1 with a single drink picks it and marks the rule met.
				if (dietTypeBean.select_min >= 1 && dietTypeBean.sm_rule_count == 1) {
					dietTypeBean.sm_rule_list.get(0).isdefault = 1;
					dietTypeBean.sm_rule_list.get(0).count = 1;
					dietTypeBean.selectCount = 1;
					dietTypeBean.isAccToRule = true;
				} else if (dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1
						&& dietTypeBean.sm_rule_count == 1) {// 1-1，里面只有一个商品
					dietTypeBean.sm_rule_list.get(0).isdefault = 1;
					dietTypeBean.sm_rule_list.get(0).count = 1;
					dietTypeBean.isAccToRule = true;
					dietTypeBean.selectCount = 1;
				} else if (dietTypeBean.select_min == 0 && dietTypeBean.select_max == 1) {
					// A 0-1 rule is met even with nothing chosen; selectCount is 1 only if an item
					// is marked default.
					dietTypeBean.isAccToRule = true;
					boolean haveDefault = false;
					for (int j = 0; j < sm_rule_list.size(); j++) {
						if (sm_rule_list.get(j).isdefault == 1) {
							sm_rule_list.get(j).count = 1;
							haveDefault = true;
						} else {
							sm_rule_list.get(j).count = 0;
						}
					}
					if (haveDefault) {
						dietTypeBean.selectCount = 1;
					} else {
						dietTypeBean.selectCount = 0;
					}
				} else if ((dietTypeBean.select_min == 1 && dietTypeBean.select_max == 1
						&& dietTypeBean.sm_rule_count > 1)) {
					// 1-1，但是里面有>1个设置项
					boolean haveDefault = false;

					for (int j = 0; j < sm_rule_list.size(); j++) {
						if (sm_rule_list.get(j).isdefault == 1) {
							sm_rule_list.get(j).count = 1;
							// A 1-1 rule with several items is marked met only when some item is
							// default.
							dietTypeBean.isAccToRule = true;
							haveDefault = true;
						} else {
							sm_rule_list.get(j).count = 0;
						}
					}

					if (haveDefault) {
						dietTypeBean.selectCount = 1;
					} else {
						dietTypeBean.selectCount = 0;
					}
				}
			} else {
				for (FoodTypeBean foodTypeBean : sm_rule_list) {// 非上面列出的情况
					// Other rules take their defaults as quantities and are met when the total
					// reaches select_min, e.g. min 2 with defaults 1 and 1 gives 2 and is met,
					// while a single default gives 1 and blocks payment.
					foodTypeBean.count = foodTypeBean.isdefault;
					dietTypeBean.selectCount += foodTypeBean.isdefault;// 所有默认选中的数量都加上去
				}
				if (dietTypeBean.selectCount >= Integer.valueOf(dietTypeBean.select_min)) {
					dietTypeBean.isAccToRule = true;
				} else {
					dietTypeBean.isAccToRule = false;
				}
			}
		}
	}

	/**
	 * Fills categories (active ones only) and goods for currentCateId from the database at start;
	 * a null result leaves the lists empty.
	 */
	private void getLocalData() {// 第一次打开页面时调用
		List<GoodsCategoryBean> localGoodsCategory = getLocalGoodsCategory(this.dataBaseHelper);
		this.categoryBeans.clear();
		if (localGoodsCategory != null) {
			this.categoryBeans.addAll(localGoodsCategory);
		}

		if (goodsCategoryAdapter != null) {
			goodsCategoryAdapter.setCurrentCateId(currentCateId);
			goodsCategoryAdapter.setLanguage_type(language_type);
			goodsCategoryAdapter.notifyDataSetChanged();
		}

		try {
			tv_all.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			tv_all.setVisibility(View.GONE);
		}

		List<GoodsBean> localGoods = this.getLocalGoods(dataBaseHelper, currentCateId, 0);
		this.goodsBeans.clear();
		if (localGoods != null) {
			this.goodsBeans.addAll(localGoods);
		}

		if (goodsAdapter != null) {
			goodsAdapter.setLanguage_type(language_type);
			goodsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns active categories, or null when no DAO exists or the query throws.
	 */
	private List<GoodsCategoryBean> getLocalGoodsCategory(DataBaseHelper dataBaseHelper) {
		Dao<GoodsCategoryBean, Integer> dao;
		dao = dataBaseHelper.getLastDao(GoodsCategoryBean.class);
		if (dao != null) {
			try {
				QueryBuilder<GoodsCategoryBean, Integer> qb = dao.queryBuilder();
				Where mWhere = qb.where();
				mWhere.eq("pos_isactive", 1);
				return qb.query();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Returns up to limit goods starting at currentIndex, filtered by category unless pos_cate_id
	 * is 0, and an empty list instead of null on any error.
	 */
	private List<GoodsBean> getLocalGoods(DataBaseHelper dataBaseHelper, int pos_cate_id, int currentIndex) {
		Dao<GoodsBean, Integer> dao;
		dao = dataBaseHelper.getLastDao(GoodsBean.class);
		if (dao != null) {
			try {
				QueryBuilder<GoodsBean, Integer> qb = dao.queryBuilder();
				qb.limit(this.limit);
				qb.offset(currentIndex);

				if (pos_cate_id != 0) {
					Where mWhere = qb.where();
					mWhere.eq("pos_cate_id", pos_cate_id);
				}
				return qb.query();
			} catch (Exception e) {
			}
		}

		return new ArrayList<GoodsBean>();
	}

	/**
	 * Reloads goodsBeans for one category and then posts message 1 after delayMillis to redraw the
	 * grid and refresh sell states.
	 */
	private class GoodsThread extends Thread {
		private int pos_cate_id;

		public GoodsThread(int pos_cate_id) {
			this.pos_cate_id = pos_cate_id;
		}

		@Override
		public void run() {
			List<GoodsBean> localGoods = getLocalGoods(dataBaseHelper, pos_cate_id, 0);
			goodsBeans.clear();
			if (localGoods != null) {
				goodsBeans.addAll(localGoods);
			}
			handler.sendEmptyMessageDelayed(1, delayMillis);
		}
	}

	private long lastTime = 0;// 上一次点击的时间
	/**
	 * Recomputes canAdd and the meal totals; called by the meal adapter after a selection change
	 * and after firstIn, e.g. base 30 with items 5 x 2 and 8 x 1 gives money 18 and totalMoney 48.
	 */
	@Override
	public void changeMoneyAndBg() {
		canAdd = true;
		money = 0;
		totalMoney = 0;
		if (currentGoodsBean.sm_rule != null && currentGoodsBean.sm_rule.size() > 0) {
			for (int i = 0; i < currentGoodsBean.sm_rule.size(); i++) {
				DietTypeBean dietTypeBean = currentGoodsBean.sm_rule.get(i);
				// One unmet rule is enough to block payment.
				if (dietTypeBean.isAccToRule == false) {// 只要有一个规则没达到就不让点击支付
					canAdd = false;
				}
				ArrayList<FoodTypeBean> sm_rule_list = dietTypeBean.sm_rule_list;
				for (int j = 0; j < sm_rule_list.size(); j++) {
					FoodTypeBean foodTypeBean = sm_rule_list.get(j);
					if (foodTypeBean.isdefault > 0) {
						money += (foodTypeBean.shop_price * foodTypeBean.isdefault);
					}
				}
			}
			totalMoney = money + currentGoodsBean.shop_price;
			
			// The meal is always ordered as one unit, matching goods_qty 1 on the order header
			// line.
			currentGoodsBean.goods_qty = 1;
			currentGoodsBean.goods_qtyTemp = 1;
		}

		if (this.language_type == null) {
			tv_had_selected
					.setText("Selected/\u5df2\u9078" + "   $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(totalMoney)));
			tv_pay_type.setText("\u652f\u4ed8\u65b9\u5f0f" + "  $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(totalMoney)));
		} else if (this.language_type.equals("cn")) {
			tv_had_selected
					.setText("Selected/\u5df2\u9009" + "   $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(totalMoney)));
			tv_pay_type.setText("\u652f\u4ed8\u65b9\u5f0f" + "  $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(totalMoney)));
		} else if (this.language_type.equals("hk")) {
			tv_had_selected
					.setText("Selected/\u5df2\u9078" + "   $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(totalMoney)));
			tv_pay_type.setText("\u652f\u4ed8\u65b9\u5f0f" + "  $" + CommonUtils.roundOff(CommonUtils.getFormatNumber(totalMoney)));
		} else if (this.language_type.equals("en")) {
			tv_had_selected.setText("Selected" + "   $"+ CommonUtils.roundOff(CommonUtils.getFormatNumber(totalMoney)));
			tv_pay_type.setText("Payment" + "  $"+ CommonUtils.roundOff(CommonUtils.getFormatNumber(totalMoney)));
		}
	}

	/**
	 * Runs every 5 seconds: first deletes rows already sent, then sends the first pending vending
	 * log and the first pending stock record, so N pending rows take at least N cycles.
	 */
	public void checkLogAndStockFromDB() {
		Dao<InsertVendingLog, Integer> insertVendingLogDao = this.dataBaseHelper
				.getLastDao(InsertVendingLog.class);
		if (insertVendingLogDao == null) {
			try {
				insertVendingLogDao = DataBaseHelper.getInstance(this)
						.createDao(InsertVendingLog.class, 0L);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (insertVendingLogDao != null) {
			QueryBuilder<InsertVendingLog, Integer> queryBuilder = insertVendingLogDao
					.queryBuilder();
			try {
				// Rows marked sent in an earlier cycle are removed here, not in the response
				// callback.
				queryBuilder.where().eq("isUpdate", true);
				List<InsertVendingLog> List_InsertVendingLog = queryBuilder
						.query();
				if (List_InsertVendingLog != null
						&& List_InsertVendingLog.size() > 0) {
					insertVendingLogDao.delete(List_InsertVendingLog);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			queryBuilder = insertVendingLogDao.queryBuilder();
			try {
				queryBuilder.where().eq("isUpdate", false);
				List<InsertVendingLog> List_InsertVendingLog = queryBuilder
						.query();
				if (List_InsertVendingLog != null
						&& List_InsertVendingLog.size() > 0) {
					insertVendingLog(List_InsertVendingLog.get(0), insertVendingLogDao);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		Dao<TangShiVmpsStock, Integer> vmpsStockDao = this.dataBaseHelper
				.getLastDao(TangShiVmpsStock.class);
		if (vmpsStockDao == null) {
			try {
				vmpsStockDao = DataBaseHelper.getInstance(this).createDao(
						TangShiVmpsStock.class, 0L);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (vmpsStockDao != null) {
			QueryBuilder<TangShiVmpsStock, Integer> queryBuilder = vmpsStockDao
					.queryBuilder();
			try {
				queryBuilder.where().eq("isStock", true);
				List<TangShiVmpsStock> List_VmpsStock = queryBuilder.query();
				if (List_VmpsStock != null && List_VmpsStock.size() > 0) {
					vmpsStockDao.delete(List_VmpsStock);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			queryBuilder = vmpsStockDao.queryBuilder();
			try {
				queryBuilder.where().eq("isStock", false);
				List<TangShiVmpsStock> List_VmpsStock = queryBuilder.query();
				if (List_VmpsStock != null && List_VmpsStock.size() > 0) {
					TangShiVmpsStock tangShiVmpsStock = List_VmpsStock.get(0);
					// Rows marked "auto" go to setTangShiVmpsStock; any other value goes to the
					// delivery update call.
					if ("auto".equals(tangShiVmpsStock.handOrAuto)) {
						hadShipping(tangShiVmpsStock, vmpsStockDao);
					} else {
						updateTangshiVendingDelivery(tangShiVmpsStock, vmpsStockDao);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one stored delivery record to the server and marks it done so the next cycle deletes
	 * it.
	 */
	private void updateTangshiVendingDelivery(
			final TangShiVmpsStock tangShiVmpsStock,
			final Dao<TangShiVmpsStock, Integer> vmpsStockDao) {

		CommonUtils.getCurrentStoreBean(this);
		TangshiVendingDeliveryUpdateRerquest request = new TangshiVendingDeliveryUpdateRerquest();
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.userid = this.userId;
		request.vending_delivery_id = tangShiVmpsStock.vending_delivery_id;
		request.port_enterdate = tangShiVmpsStock.port_enterdate;
		request.global_pay_json = tangShiVmpsStock.global_pay_json;

		this.mAPIService.updateTangshiVendingDelivery(sessionId, request).enqueue(new retrofit2.Callback<TangshivendingDeliveryUpdateResponse>() {

			@Override
			public void onResponse(Call<TangshivendingDeliveryUpdateResponse> call,
					Response<TangshivendingDeliveryUpdateResponse> response) {
				// The row is marked done on any successful HTTP response, including an error
				// status or an empty body. An HTTP error or onFailure leaves it pending, so the
				// next 5-second cycle sends it again.
				if (!response.isSuccessful()) {
					return;
				}
				tangShiVmpsStock.isStock = true;
				try {
					vmpsStockDao.update(tangShiVmpsStock);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(
					Call<TangshivendingDeliveryUpdateResponse> call,
					Throwable t) {

			}
		});

	}

	/**
	 * Sends one stored automatic-shipment stock record and marks it done on a successful response.
	 */
	private void hadShipping(final TangShiVmpsStock tangShiVmpsStock,
			final Dao<TangShiVmpsStock, Integer> vmpsStockDao) {

		CommonUtils.getCurrentStoreBean(this);
		TangShiVmpsStockRequest request = new TangShiVmpsStockRequest();
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.userid = this.userId;
		request.vending_delivery_id = tangShiVmpsStock.vending_delivery_id;
		request.port_enterdate = tangShiVmpsStock.port_enterdate;
		request.global_pay_json = tangShiVmpsStock.global_pay_json;

		this.mAPIService.setTangShiVmpsStock(sessionId, request).enqueue(new retrofit2.Callback<TangShiVmpsStockResponse>() {

			@Override
			public void onResponse(Call<TangShiVmpsStockResponse> call,
					Response<TangShiVmpsStockResponse> response) {
				// As in updateTangshiVendingDelivery, any successful response marks the row done.
				// An HTTP error or a failed call leaves it to be retried on the next cycle.
				if (!response.isSuccessful()) {
					return;
				}
				tangShiVmpsStock.isStock = true;
				try {
					vmpsStockDao.update(tangShiVmpsStock);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<TangShiVmpsStockResponse> call,
					Throwable t) {

			}
		});
	}

	/**
	 * Rebuilds a request from a stored vending log and sends it through insertCrashLog; stores_id
	 * is sent as text and is empty when no store is loaded.
	 */
	public void insertVendingLog(final InsertVendingLog insertVendingLog_old,
			final Dao<InsertVendingLog, Integer> insertVendingLogDao) {

		CommonUtils.getCurrentStoreBean(this);
		InsertVendingLogRequest insertVendingLogRequest = new InsertVendingLogRequest();
		insertVendingLogRequest.responsetext = insertVendingLog_old.responsetext;
		insertVendingLogRequest.userid = this.userId;
		insertVendingLogRequest.port_enterdate = insertVendingLog_old.port_enterdate;
		insertVendingLogRequest.global_pay_json = insertVendingLog_old.global_pay_json;
		if (CommonFileds.currentStore != null) {
			insertVendingLogRequest.stores_id = CommonFileds.currentStore.stores_id + "";
		} else {
			insertVendingLogRequest.stores_id = "";
		}
		insertVendingLogRequest.log_status = insertVendingLog_old.log_status;
		insertVendingLogRequest.goods_id = insertVendingLog_old.goods_id;
		insertVendingLogRequest.pos_id = insertVendingLog_old.pos_id;
		insertVendingLogRequest.pos_ip = insertVendingLog_old.pos_ip;
		insertVendingLogRequest.goods_name = insertVendingLog_old.goods_name;
		insertVendingLogRequest.vending_delivery_id = insertVendingLog_old.vending_delivery_id;
		insertVendingLogRequest.vending_id = insertVendingLog_old.vending_id;
		insertVendingLogRequest.n1 = insertVendingLog_old.n1;
		insertVendingLogRequest.n2 = insertVendingLog_old.n2;
		insertVendingLogRequest.storeorder_id = insertVendingLog_old.storeorder_id;
		insertVendingLogRequest.table_flag = insertVendingLog_old.table_flag;
		insertVendingLogRequest.qty = insertVendingLog_old.qty;

		this.mAPIService.insertCrashLog(sessionId, insertVendingLogRequest).enqueue(new retrofit2.Callback<InsertVendingLogResponse>() {

			@Override
			public void onResponse(Call<InsertVendingLogResponse> call,
					Response<InsertVendingLogResponse> response) {
				Log.e("onresponse", "onresponse");
				// Any successful response marks the log as sent, and the next cycle deletes it. On
				// an HTTP error or failure it stays unsent and is retried.
				if (!response.isSuccessful()) {
					return;
				}
				insertVendingLog_old.isUpdate = true;
				try {
					insertVendingLogDao.update(insertVendingLog_old);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<InsertVendingLogResponse> call,
					Throwable t) {
				Log.e("onresponse", "onresponse");
			}
		});
	}

	/**
	 * 获取商品的售卖状态
	 * @param clickGoodsBean
	 */
	public void getSellOutGoodsVm(final GoodsBean clickGoodsBean) {
		CommonUtils.getCurrentStoreBean(this);
		CommonUtils.getCurrentPosBean(this);
		if (CommonFileds.currentStore != null
				&& CommonFileds.currentPos != null) {

			TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsRequest tangshiGetSellOutGoodsRequest = new TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsRequest();
			tangshiGetSellOutGoodsRequest.stores_id = CommonFileds.currentStore.stores_id;
			tangshiGetSellOutGoodsRequest.userid = this.userId;
			// The request covers currentCateId, so sell states of goods in other categories are
			// not refreshed by this call.
			tangshiGetSellOutGoodsRequest.pos_cate_id = currentCateId;
			tangshiGetSellOutGoodsRequest.pos_id = CommonFileds.currentPos.pos_id;
			tangshiGetSellOutGoodsRequest.pos_ip = CommonUtils.getDeviceIp(this);
			this.mAPIService.getSellOutGoodsVm(sessionId, tangshiGetSellOutGoodsRequest).enqueue(new retrofit2.Callback<TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsResponse>() {

						@Override
						public void onResponse(
								Call<TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsResponse> call,
								Response<TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsResponse> response) {
							waitDialog.dismiss();
							// sellOutGoodsList is cleared first, so meal details never use sell states from
							// an earlier call when this response is empty or failed.
							sellOutGoodsList = null;
							TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsResponse respon = response
									.body();
							if (respon != null) {
								if (respon.status == 1) {
									sellOutGoodsList = respon.list;
									for (int i = 0; i < respon.list.size(); i++) {
										TangshiGetSellOutGoodsVm.SellOutGoods mSellOutGoods = respon.list.get(i);
										if (clickGoodsBean != null && mSellOutGoods.goods_id == clickGoodsBean.goods_id) {// 点击的商品可售时显示详情
											if (mSellOutGoods.status == 1) {
												setGoodsDetailUI(clickGoodsBean);
											} else if (mSellOutGoods.status == -1) {
												// For statuses other than 1 no detail view opens and
												// the list stays as it is.
												getString(R.string.str_sold_out);
											} else if (mSellOutGoods.status == -3) {
												getString(R.string.str_not_online);
											} else if (mSellOutGoods.status == -2) {
												getString(R.string.str_be_removed);
											} else if (mSellOutGoods.status == -4) {
												getString(R.string.str_deleted);
											} else if (mSellOutGoods.status == -6) {
												getString(R.string.str_inventory_shortage);
											}
										}
										// Statuses are written onto the goods in the list so the
										// adapter can show sold-out goods.
										for (int j = 0; j < goodsBeans.size(); j++) {
											GoodsBean obj = goodsBeans.get(j);
											if (obj.goods_id == mSellOutGoods.goods_id) {
												obj.sell_status = mSellOutGoods.status;
											}
										}
									}
									goodsAdapter.setLanguage_type(language_type);
									goodsAdapter.notifyDataSetChanged();
								}
							}
						}

						@Override
						public void onFailure(
								Call<TangshiGetSellOutGoodsVm.TangshiGetSellOutGoodsResponse> call,
								Throwable t) {
							waitDialog.dismiss();
							sellOutGoodsList = null;
						}
					});
		}
	}

	private MToast mToast;

	/**
	 * @param msg
	 *            展示失败信息
	 */
	public void getLocalMealBeanFailue(String msg) {
		mToast = new MToast(this);
		mToast.setText(msg);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}
	/**
	 * Back first leaves the detail view; from the list view it asks for the password needed to
	 * close the screen.
	 */
	private void back() {
		if (this.ll_goods_detail.getVisibility() == View.VISIBLE) {
			resetView();
		} else {
			this.inputPWDDialog.showDialog(CommonFileds.currentPos, CommonFileds.currentChecker);
		}
	}

	/**
	 * Returns to the list view: stops the detail timer, starts the list-view timer and swaps the
	 * layouts, which also flips which timers count.
	 */
	public void resetView() {
		if (this.timeLimit != null) {
			this.timeLimit.stop();
		}

		if (this.timeLimitTool_board != null) {
			this.timeLimitTool_board.start();
		}

		this.ll_top.setVisibility(View.VISIBLE);
		this.ll_goods_main.setVisibility(View.VISIBLE);
		this.ll_goods_detail.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; it is handled here and not passed on.
		if (keyCode == 4) {
			this.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Timers restart from full length on return; a POS of vending-machine type 1 is sent to
	 * SlaveMachineActivity and this screen closes.
	 */
	@Override
	protected void onResume() {
		if (this.timeLimit != null)
			this.timeLimit.reset();

		if (this.timeLimitTool_board != null) {
			this.timeLimitTool_board.reset();
		}

		CommonUtils.getCurrentPosBean(this);
		if (CommonFileds.currentPos != null && CommonFileds.currentPos.vendingmachinetype == 1) {
			Intent intent = new Intent(this, SlaveMachineActivity.class);
			startActivity(intent);

			finish();
		}
		super.onResume();
	}

	/**
	 * Every touch resets all three idle timers before it is dispatched, so they measure time since
	 * the last touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (this.timeLimit != null) {
			this.timeLimit.reset();
		}

		if (this.timeLimitTool_board != null) {
			this.timeLimitTool_board.reset();
		}

		if (this.timeLimitTool_all != null) {
			this.timeLimitTool_all.reset();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Removing message 4 ends the 5-second log and stock loop, which otherwise re-posts
		// itself.
		handler.removeMessages(4);
		if (cd != null) {
			cd.cancel();
		}
		if (this.timeLimit != null) {
			this.timeLimit.stop();
		}

		if (this.timeLimitTool_board != null) {
			this.timeLimitTool_board.stop();
		}

		if (this.timeLimitTool_all != null) {
			this.timeLimitTool_all.stop();
		}

		super.onDestroy();
	}

	private StartPlayListPagerAdapter startPlayListPagerAdapter;
	private NFCMemberDialog nfcMemberDialog;

	private ViewPager vp;
	/**
	 * Shared Gson instance for saving and restoring order responses.
	 */
	Gson gson = new Gson();
	
	/**
	 * Playlist items shared with the pager adapter and its page listener.
	 */
	public List<DformGetResponse.Item> items = new ArrayList<DformGetResponse.Item>();
	/**
	 * Created with the thread's looper when the activity is constructed, so messages are handled
	 * on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 商品加载完成后刷新列表
				VendingMachineActivity.this.goodsAdapter.setLanguage_type(language_type);
				VendingMachineActivity.this.goodsAdapter.notifyDataSetChanged();
				// After the goods reload, sell states are fetched again for the new list; that
				// call also closes the wait dialog.
				VendingMachineActivity.this.getSellOutGoodsVm(null);
				break;
			case 2:// 跳转到感谢页
				if (VendingMachineActivity.this.paySuccessDialog != null) {
					VendingMachineActivity.this.paySuccessDialog.dismiss();
				}
				// Shown 3 seconds after a saved or member order succeeds, or after a saved order
				// is resumed.
				Intent intent = new Intent(VendingMachineActivity.this, ThxWelcomeActivity.class);
				VendingMachineActivity.this.startActivity(intent);
				break;
			case 4:
				checkLogAndStockFromDB();
				// Re-posting at the end makes the check repeat every 5 seconds until onDestroy
				// removes message 4.
				handler.sendEmptyMessageDelayed(4, 5000);
				break;
			case 5:
				checkVendingGoodsData();
				break;
			}
		}
	};
}
