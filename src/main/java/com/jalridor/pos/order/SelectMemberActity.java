/*
 * Searches members by keyword and returns the chosen one to the caller when started with oper
 * "select", or shows one member's profile, stamp papers and shopping cards when oper is "member".
 * Member searches, voucher lists, stamp icons and card checks are asynchronous Retrofit calls, and
 * each callback updates the views it owns. Choosing shopping cards moves to a coupon panel, where
 * each card's deduction against the order total (money) is worked out, can be edited on an
 * on-screen keypad, and is then handed to the dine screen's DineChooseFragment. The selected cards
 * live in beans, indexed by sn in hmBeans, with their running sum in deductMoney, and every add or
 * remove path must update all three together. The activity registers itself in CommonFileds while
 * it is alive, and reaches the dine screen through the same static holder.
 */
package com.jalridor.pos.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonFileds.DialogType;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.DragExchangeJifenActivity;
import com.jalridor.pos.custom.DragWebViewActivity;
import com.jalridor.pos.custom.adapter.CouponMAdapter;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.dine.dinebean.Collect;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.GetPaperList;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;
import com.jalridor.pos.manage.bean.MemberRequest;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.MemberResponse.MemberBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.StampaPaperItem;
import com.jalridor.pos.manage.bean.StampaPaperItem.Stampa;
import com.jalridor.pos.manage.bean.TangshiPrintingInsertRequest;
import com.jalridor.pos.manage.bean.TheUserVoucher;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.order.adapter.DiscountCardAdapter;
import com.jalridor.pos.order.adapter.MemberAdapter;
import com.jalridor.pos.order.adapter.UserStampaGroupAdapter2;
import com.jalridor.pos.order.adapter.UserVoucher1Adapter;
import com.jalridor.pos.order.bean.CheckCardBySelect;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GetCardBySn.CardBean;
import com.jalridor.pos.order.bean.VoucherBean;
import com.jalridor.pos.order.bean.VoucherType;
import com.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every view passed to addClickListener sends its clicks to the single onClick switch below, which
 * dispatches on the view id.
 */
public class SelectMemberActity extends BaseActivity implements View.OnClickListener{

	private ListView lv_members;
	private TextView tv_nodata;
	private TextView tv_cancel;
	private EditText et;
	private TextView tv_set;
	private ImageView iv_close;
	private TextView tv_notmember;
	private MemberAdapter memberAdapter;
	private ArrayList<MemberBean> memberBeans;
	private TextView tv_prompt;
	private TextView tv_cancle1;
	private TextView tv_voucher_use_rcords;
	private TextView tv_purchase_rcords;
	private TextView tv_c;

	private View ll_members;

	private ImageView iv_progress;
	private View view_member;

	public String sessionId;
	public APIService mAPIService;
	public String userId;
	private ImageLoaderConfiguration configuration;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private TextView tv_member_name;
	public MemberBean currentMemberBean;
	private ImageView iv_header;
	private TextView tv_status;
	private TextView tv_address;
	private TextView tv_email;

	private TextView tv_phone;

	private TextView tv_member_id;
	private TextView tv_gender;
	private String str_bad_net;
	private String str_ask_fail;
	private TextView tv_birthday;
	private ListView lv_card;
	private DiscountCardAdapter cardAdapter;
	private Button btn_exchange;
	private Button btn_gift;
	LinearLayout ll_data;
	private View v_notmember;
	private SessionManager sessionManager;
	private TextView tv_point;
	/**
	 * Timestamp of the newest member search; a callback that captured a different time is ignored,
	 * so a slow reply to an older keystroke cannot overwrite the list for the current text.
	 */
	private long requestTime;
 	private LinearLayout ll_column;
	private InputMethodManager inputMethodManager;
	private PromptDialog promptDialog;
	/**
	 * Search mode read from the "type" extra (default 0) and sent unchanged as MemberRequest.type.
	 */
	private int type = 0;
	private ShareDialog shareDialog;
	/**
	 * Chooses the layout showMember builds: "select" for picking a member, "member" for the detail
	 * view; any other value, including null, leaves both title bars as they are in the layout.
	 */
	public String oper;
	private String searchMsg;
	private View view_title;
	private View view_left;
	private View view_right;
	/**
	 * 用于刷新并定位到对应的图章页面。
	 */
	public String paper_sn;
	/**
	 * Set after the first offline toast so that typing while offline does not repeat the toast on
	 * every character; cleared as soon as a change is made with the network up.
	 */
	private boolean isPrompted = false;
	private TextView tv_u;
	private OrderHistoryResponse.OrderBean orderbean;

	private String str_tips55, str_rmb_flag, str_tips56;
	private ImageView iv_close_coupon;
	private TextView tv_money;
	private TextView tv_msg;
	private LinearLayout ll_bt1, ll_bt2;
	private View ll_manual_bar, ll_manual;
	private LinearLayout ll_select;
	private Gson gson;
	private TextView tv_add_one;
	private TextView tv_complete;
	private TextView tv_cancel_update;
	private TextView tv_sure_update;
	private TextView tv_coupon;
	private ImageView iv_clear;
	private ListView listView;
	public CouponMAdapter adapterCoupon;
	/**
	 * Order total including service charge, set in showSelectedCardView; it is the base for every
	 * deduction limit and for converting between an amount and a discount ratio.
	 */
	private double money;
	/**
	 * Value currently typed on the keypad; it only becomes a card's deduction when tv_sure_update
	 * is pressed and passes the limit check.
	 */
	private double tempdeDuctMoney;
	/**
	 * Index of beans by card sn; addToBeans uses it to reject a card that is already selected, so
	 * every path that changes beans must change this map as well.
	 */
	public HashMap<String, CardBean> hmBeans = new HashMap<String, CardBean>();
	/**
	 * Sum of deductMoney over beans, kept up to date when beans are added or removed and rebuilt
	 * from scratch by reSortAndCalculateDeductMoney.
	 */
	private double deductMoney;
	public final boolean JUST_CAN_USE_ONE_COUPON = false;
	private String str_tips37;
	private String str_order_money;
	/**
	 * Card waiting for the delete confirmation (dialog type 1); the dialog listener clears it on
	 * both confirm and cancel.
	 */
	private CardBean deleteCardBean;
	/**
	 * Card whose amount is open in the edit panel; null means the edit panel is hidden and the
	 * keypad edits nothing.
	 */
	private GetCardBySn.CardBean currentCardBean;
	private View ll_update_amount;
	private TextView tv_update_msg;
	private String str_modify_discount;
	private String str_modify_discount_tip;
	/**
	 * When true, keypad input is read as a percentage of money rather than as an amount, and the
	 * decimal point key is refused.
	 */
	private boolean modifyDiscountRatio;
	private String str_modify_deduct;
	private String str_tips62;
	private String str_tips63;
	private String str_tips64;
	private String str_tips65;
	private String str_tips66;
	private int color_B0B0B0;
	private int color_3F3F3F;
	private ScrollView sv_member;
	private UserStampaGroupAdapter2 userStampaGroupAdapter;
	private LinearLayout ll_select_title;
	private LinearLayout ll_select_member;
	private ScrollView scrollView;
	private LinearLayout ll_member_title;
	private LinearLayout ll_member_detail;
	private TextView tv_userStampa;
	private MyListView mrv_userStampa;
	private MyListView rv_userStampa, rv_userTickets, rv_userCoupon, rv_userCard;
	private LinearLayout ll_userStampa, ll_userCard, ll_userTickets,ll_userCoupon;
	private TextView tv_userTickets, tv_userCard, tv_userCoupon;
	public UserVoucher1Adapter userTicketsAdapter;
	public UserVoucher1Adapter userCouponAdapter;
	public UserVoucher1Adapter userCardAdapter;
	/**
	 * Points to the adapter of the voucher type that showVouchersView handled last.
	 */
	public UserVoucher1Adapter currentUserVoucherAdapter;
	private UserVoucher myUserVoucher;
	public int select_voucher_position;
	private ArrayList<UserVoucher> alUserVouchers = new ArrayList<>();
	private ArrayList<UserVoucher> alUserStampa = new ArrayList<>();
	private ArrayList<UserVoucher> alUserTickets = new ArrayList<>();
	private ArrayList<UserVoucher> alUserCoupon = new ArrayList<>();
	private ArrayList<UserVoucher> alUserCard = new ArrayList<>();
	private ArrayList<StampaPaperItem> alStampaPaper = new ArrayList<>();

	public ArrayList<UserVoucher> selectItems = new ArrayList<>();
	/**
	 * Voucher type whose "use" button is active: 1 sends the selected stamps to the server, 4
	 * opens the coupon panel (see checkCardByTableSn).
	 */
	public int currentVoucherType;
	/**
	 * Vouchers chosen for the current type; the next field holds matching request entries, but
	 * stamps add only a request entry, so the two lists can differ in length.
	 */
	private ArrayList<UserVoucher> alTypeSelectVouchers = new ArrayList<>();
	private ArrayList<TheUserVoucher> alTypeSelectVouchersRequest = new ArrayList<>();
	public int selectNum,selectStampaNum,selectTicketsNum,selectCouponNum,selectCardNum;
	public boolean firstIn;
	private ArrayList<CounterBean> counterBeans;
	private RecyclerView rv_counter;
	private CounterAdapter counterAdapter;


	/**
	 * The init calls must run in this order: initService reads strings loaded by initValue and
	 * views found by initView, and showMember needs the colours from initValue, the list views
	 * from initVouchersListView and the coupon views from initScanCouponView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_member);
        firstIn = true;

		// Published so that the dine screen and the adapters can call back into this activity;
		// onDestroy resets it to null.
		CommonFileds.selectMemberActity = this;
		gson = new Gson();

		// The member already attached to the order (possibly null); tv_set compares against it to
		// decide whether anything changed.
		selectedMemberBean = (MemberBean) getIntent().getSerializableExtra(OrderActivity.STR_MEMBER_NAME);
		oper = getIntent().getStringExtra("oper");
		Intent intent = getIntent();
		searchMsg = intent.getStringExtra("searchMsg");
		type = intent.getIntExtra("type", 0);
		orderbean = (OrderHistoryResponse.OrderBean) intent.getSerializableExtra("OrderBean");
		paper_sn = intent.getStringExtra("paper_sn");

		initValue();
		initView();
		initService();
		initVouchersListView();
		initScanCouponView();
		showMember(selectedMemberBean);
	}
	private ImageView iv_scan_flag;

	/**
	 * Removes the global reference before the activity goes away and tells the dine fragment to
	 * drop its stamp scan state.
	 */
	@Override
	protected void onDestroy() {
		CommonFileds.selectMemberActity = null;
		if (CommonFileds.dineChooseFragment != null) {
			CommonFileds.dineChooseFragment.clearPaperScanInfo();
		}
		super.onDestroy();
	}

	/**
	 * Loads string and colour resources once so that later callbacks can use them without a
	 * Resources lookup.
	 */
	private void initValue() {

		// Image cache limits: 20 MB in memory and 100 MB on disk.
		configuration = new ImageLoaderConfiguration.Builder(this).memoryCacheSize(20 * 1024 * 1024)
				.discCacheSize(100 * 1024 * 1024).build();

		// Header images are cached on disk only and decoded as RGB_565 (2 bytes per pixel), which
		// halves their memory against ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();


		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Resources resources = getResources();
		str_bad_net = resources.getString(R.string.str_bad_net);
		str_ask_fail = resources.getString(R.string.str_ask_fail);
		str_no_data = resources.getString(R.string.str_no_data);

		str_tips37 = resources.getString(R.string.str_tips37);
		str_tips55 = resources.getString(R.string.str_tips55);
		str_tips56 = resources.getString(R.string.str_tips56);
		str_order_money = resources.getString(R.string.str_order_money2);
		str_modify_discount = resources.getString(R.string.str_modify_discount);
		str_modify_deduct = resources.getString(R.string.str_modify_deduct);
		str_modify_discount_tip = resources.getString(R.string.str_modify_discount_tip);

		str_tips62 =  getString(R.string.str_tips62);
		str_tips63 =  getString(R.string.str_tips63);
		str_tips64 =  getString(R.string.str_tips64);
		str_tips65 =  getString(R.string.str_tips65);
		str_tips66 =  getString(R.string.str_tips66);

		color_B0B0B0 = resources.getColor(R.color.color_B0B0B0);
		color_3F3F3F = resources.getColor(R.color.color_3F3F3F);

		memberBeans = new ArrayList<>();


	}

	/**
	 * Finds the search and detail views, wires the shared confirmation dialog, and starts a member
	 * search on every change to the keyword field.
	 */
	private void initView() {
		promptDialog = new PromptDialog(this, null);
		promptDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int type) {
				// Type 1 comes from deleteCoupon's confirmation and removes deleteCardBean without
				// asking again; type 2 comes from iv_close_coupon, returns to the voucher list and
				// lets the dine fragment finish its cart details.
				if(type == 1){
					deleteCoupon(deleteCardBean, false);
				}else if(type == 2){
					judgeView(ShowType.ALL_VOUCHER);
					if (CommonFileds.dineChooseFragment != null) {
						CommonFileds.dineChooseFragment.doneCartDetails();
					}
				}


				deleteCardBean = null;
			}

			@Override
			public void cancel() {
				deleteCardBean = null;
			}

			@Override
			public void restartApp() {

			}
		});
		shareDialog = new ShareDialog(this);
		ll_select_title = (LinearLayout) findViewById(R.id.a);
		ll_member_title = (LinearLayout) findViewById(R.id.e);
		sv_member = (ScrollView) findViewById(R.id.c);
		re_title_coupon = findViewById(R.id.re_title_coupon);
		iv_close_coupon = (ImageView) findViewById(R.id.iv_close_coupon);
		ll_select_member = (LinearLayout) findViewById(R.id.ll_select_member);
		view_title = findViewById(R.id.view_title);
		view_left = findViewById(R.id.view_left);
		view_right = findViewById(R.id.view_right);

		// Forces the title spacer to maxTitleHeight, creating layout params when the view has
		// none.
		ViewGroup.LayoutParams layoutParams = view_title.getLayoutParams();
		if(layoutParams == null){
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxTitleHeight);
			view_title.setLayoutParams(layoutParams);
		}else if(layoutParams.height != maxTitleHeight){
			layoutParams.height = maxTitleHeight;
		}

		// On phones the title spacer and both side views are hidden; only pads keep them.
		if(!CommonFileds.isPad){
			view_title.setVisibility(View.GONE);
			view_left.setVisibility(View.GONE);
			view_right.setVisibility(View.GONE);
		}

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et = (EditText) findViewById(R.id.et);
		tv_set = (TextView) findViewById(R.id.tv_set);
		v_notmember = findViewById(R.id.v_notmember);
		tv_notmember = (TextView) findViewById(R.id.tv_notmember);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_cancle1 = (TextView) findViewById(R.id.tv_cancel1);
		tv_voucher_use_rcords = (TextView) findViewById(R.id.tv_voucher_use_rcords);
		tv_purchase_rcords = (TextView) findViewById(R.id.tv_purchase_rcords);





		iv_progress = (ImageView) findViewById(R.id.iv_progress);

		view_member = findViewById(R.id.view_member);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_member_name = (TextView) findViewById(R.id.tv_member_name);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_email = (TextView) findViewById(R.id.tv_email);

		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_member_id = (TextView) findViewById(R.id.tv_member_id);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		ll_card = findViewById(R.id.ll_card);
		lv_card = (ListView) findViewById(R.id.lv_card);


		tv_point = (TextView) findViewById(R.id.tv_point);
		btn_exchange = (Button) findViewById(R.id.btn_exchange);
		btn_gift = (Button) findViewById(R.id.btn_gift);
		ll_members = findViewById(R.id.ll_members);
		lv_members = (ListView) findViewById(R.id.lv_members);
		ll_column = (LinearLayout) findViewById(R.id.ll_column);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_u = (TextView) findViewById(R.id.tv_u);
		tv_c = (TextView) findViewById(R.id.tv_c);


		addClickListener(view_title);
		addClickListener(view_left);
		addClickListener(view_right);
		addClickListener(tv_cancel);
		addClickListener(tv_set);
		addClickListener(iv_close);
		addClickListener(tv_notmember);
		addClickListener(tv_u);
		addClickListener(tv_c);
		addClickListener(tv_cancle1);
		addClickListener(tv_voucher_use_rcords);
		addClickListener(tv_purchase_rcords);
		addClickListener(btn_exchange);
		addClickListener(btn_gift);
		// Posted so it runs after layout, when et has a real height: the clear icon is made as
		// tall as the field with a quarter of that height as top and bottom padding, e.g. a 48 px
		// field gives 12 px, plus 10 dp on the left and 2 dp on the right.
		et.post(new Runnable() {

			@Override
			public void run() {
				int paddingHo = CommonUtils.dp2px(SelectMemberActity.this, 10);
				int paddingVe = CommonUtils.dp2px(SelectMemberActity.this, 2);
				ViewGroup.LayoutParams layoutParams = iv_close.getLayoutParams();
				layoutParams.height = et.getHeight();
				int p = et.getHeight()/4;
				iv_close.setPadding(paddingHo, p, paddingVe, p);
			}
		});

		// Prefills any keyword passed in; this runs before the TextWatcher is attached, so the
		// prefilled text starts no search by itself.
		if (searchMsg == null) {
			et.setText("");
		} else {
			et.setText(searchMsg);
		}

		et.setSelection(et.getText().length());

		iv_close.setVisibility(View.GONE);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// The clear icon is visible only while there is text; each change then starts a fresh
			// search unless the device is offline.
			@Override
			public void afterTextChanged(Editable s) {
				if (et.getText().length() > 0) {
					iv_close.setVisibility(View.VISIBLE);
				} else {
					iv_close.setVisibility(View.GONE);
				}

				if (!CommonUtils.isNetworkConnected(SelectMemberActity.this)) {
					if (isPrompted) {
						return;

					}
					isPrompted = true;
					MyToast.showToastInCenter(SelectMemberActity.this, str_bad_net);
					return;
				}
				isPrompted = false;

				if (ll_members.getVisibility() == View.VISIBLE) {
					iv_progress.setVisibility(View.GONE);
				}else{
					iv_progress.setVisibility(View.VISIBLE);

				}
                // Whichever branch ran above, the progress spinner ends up visible and the prompt
                // hidden until the reply arrives.
                tv_prompt.setVisibility(View.GONE);
                iv_progress.setVisibility(View.VISIBLE);

				// Stamps this search so getMembers can discard replies to earlier keystrokes.
				requestTime = System.currentTimeMillis();
				getMembers(requestTime);

			}
		});

		memberAdapter = new MemberAdapter(this, lv_members, memberBeans);
		lv_members.setAdapter(memberAdapter);
		cardAdapter = new DiscountCardAdapter(this, new ArrayList<>());
		lv_card.setAdapter(cardAdapter);
	}



	/**
	 * Builds the Retrofit service on CommonFileds.baseUrl with a Gson converter, and reads the
	 * session id and user id that every request below sends.
	 */
	private void initService() {
		mAPIService = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl)
				.addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
		//获取登录时的参数 。
		sessionManager = SessionManager.getInstance(this);
		sessionId = sessionManager.getUserDetails().get("session_id");
		userId = sessionManager.getUserDetails().get("id_user");

		// With a network the screen starts with a keyword prompt and an empty list; without one it
		// shows the bad-network message in the prompt and as a toast.
		if (CommonUtils.isNetworkConnected(this)) {
			ll_members.setVisibility(View.GONE);
			tv_prompt.setVisibility(View.VISIBLE);
			tv_prompt.setText("请输入关键字查询");
		} else {
			iv_progress.setVisibility(View.GONE);
			ll_members.setVisibility(View.GONE);
			tv_prompt.setText(str_bad_net);
			tv_prompt.setVisibility(View.VISIBLE);
			MyToast.showToastInCenter(this, str_bad_net);
		}


	}

	/**
	 * Makes the view clickable before attaching the listener, so plain views such as ImageView
	 * also deliver clicks.
	 */
	private void addClickListener(View view) {
		view.setClickable(true);
		view.setOnClickListener(this);
	}
	private View ll_card;
	private View ll_all;
	public boolean isUseOneCoupon = false;
	private View re_title_coupon;

	public MemberBean selectedMemberBean;

	/**
	 * Sets currentMemberBean and builds the chosen layout; in "select" mode bean may be null, but
	 * in "member" mode it must be non-null because its fields are read directly.
	 */
	public void showMember(MemberBean bean) {
		currentMemberBean = bean;
		if (oper != null && oper.equals("select")) {

			ll_select_title.setVisibility(View.VISIBLE);
			ll_member_title.setVisibility(View.GONE);

			view_member.setVisibility(View.GONE);

			tv_set.setClickable(true);
			tv_set.setTextColor(color_3F3F3F);
			tv_set.setBackgroundResource(R.drawable.bg_set_member);

			// The "not a member" option, which clears the member from the order, is shown only
			// when the dine record already has a member; without a dine fragment it is always
			// shown.
			if (CommonFileds.dineChooseFragment != null) {
				if (CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean == null) {
					v_notmember.setVisibility(View.GONE);
					tv_notmember.setVisibility(View.GONE);
				}else{
					v_notmember.setVisibility(View.VISIBLE);
					tv_notmember.setVisibility(View.VISIBLE);
				}
			}else{
				v_notmember.setVisibility(View.VISIBLE);
				tv_notmember.setVisibility(View.VISIBLE);
			}

		} else if (oper != null && oper.equals("member")) {
			ll_select_title.setVisibility(View.GONE);
			ll_member_title.setVisibility(View.VISIBLE);
			tv_prompt.setVisibility(View.GONE);

			// Clears the previous member's lists before requesting new ones, so old entries do not
			// show while the requests run.
			resetAll();

			getVoucherList();
			tv_cancel.setText(R.string.str_back);

			view_member.setVisibility(View.VISIBLE);
			ll_member_detail.setVisibility(View.VISIBLE);
			et.setVisibility(View.GONE);
			ll_column.setVisibility(View.GONE);
			lv_members.setVisibility(View.GONE);
			if (selectedMemberBean != null) {
				int memappid = selectedMemberBean.memappid;
				int currentMemAppId = currentMemberBean.memappid;
			}

			loadImage(currentMemberBean.img, iv_header);
			// Status 1 or 2 counts as normal and enables tv_set; for any other status tv_set is
			// greyed out and disabled, with 4 shown as deleted and the rest as abnormal.
			if (currentMemberBean.statusid == 1 || currentMemberBean.statusid == 2) {
				tv_status.setText(R.string.str_normal);
				tv_status.setBackgroundResource(R.drawable.bg_normal);
				tv_set.setClickable(true);
				tv_set.setTextColor(color_3F3F3F);
				tv_set.setBackgroundResource(R.drawable.bg_set_member);
			} else {
				tv_status.setBackgroundResource(R.drawable.bg_abnormal);
				tv_set.setClickable(false);
				tv_set.setTextColor(color_B0B0B0);
				tv_set.setBackgroundResource(R.drawable.bg_back3);
				if (currentMemberBean.statusid == 1) {
					tv_status.setText(R.string.str_to_be_reviewed);
				} else if(currentMemberBean.statusid == 4){
					tv_status.setText(R.string.str_deleted);
				}else{
					tv_status.setText(R.string.str_abnormal);
				}
			}
			// Falls back to the mobile number when the full name is missing or blank.
			if (currentMemberBean.fullname != null && currentMemberBean.fullname.trim().length() > 0) {
				tv_member_name.setText(currentMemberBean.fullname.trim());
			}else {
				CommonUtils.setMsgToTextView(tv_member_name, currentMemberBean.mobilenum);
			}

			CommonUtils.setMsgToTextView(tv_address, currentMemberBean.belongings_selfkeep);

			CommonUtils.setMsgToTextView(tv_email, currentMemberBean.mail);

			CommonUtils.setMsgToTextView(tv_phone, currentMemberBean.mobilenum);
			CommonUtils.setMsgToTextView(tv_member_id, currentMemberBean.member_code);
			CommonUtils.setMsgToTextView(tv_point, getString(R.string.str_jifen, currentMemberBean.jifen));
			CommonUtils.setMsgToTextView(tv_gender, currentMemberBean.gender);
			// Gender codes "M" and "F" are matched after trimming and upper-casing, so "m " also
			// maps to the male string; any other value is shown trimmed as given.
			if (currentMemberBean.gender != null&& currentMemberBean.gender.trim().length() != 0) {
				if ("M".equals(currentMemberBean.gender.trim().toUpperCase())) {
					tv_gender.setText(R.string.str_gender_m);
				} else if ("F".equals(currentMemberBean.gender.trim().toUpperCase())) {
					tv_gender.setText(R.string.str_gender_f);
				}else{
					tv_gender.setText(currentMemberBean.gender.trim());
				}
			}else{
				tv_gender.setText("");
			}
			// "0000-00-00" is treated as no birthday and shows an empty field.
			if (currentMemberBean.birthday != null && currentMemberBean.birthday.trim().length() != 0&&!"0000-00-00".equals(currentMemberBean.birthday.trim())) {
				tv_birthday.setText(currentMemberBean.birthday.trim());
			}else{
				tv_birthday.setText("");
			}
			// The discount card block is shown only when gmuc_list has entries; the adapter also
			// receives now_time together with the list.
			if (currentMemberBean.gmuc_list == null || currentMemberBean.gmuc_list.size() == 0) {
				ll_card.setVisibility(View.GONE);
			} else {
				ll_card.setVisibility(View.VISIBLE);
				cardAdapter.updateData(currentMemberBean.now_time, currentMemberBean.gmuc_list);
			}
		}

	}

	/**
	 * A null or blank url leaves the ImageView unchanged, so it keeps whatever it showed before.
	 */
	public void loadImage(String url, ImageView iv_header) {
		if (url != null && url.trim().length() != 0) {
			imageLoader.displayImage(url, iv_header, options, null, null);
		}

	}


	/**
	 * Rebuilds deductMoney from zero by summing every bean and puts each bean into hmBeans under
	 * its sn; e.g. two cards deducting 30 and 20 give deductMoney 50.
	 */
	private void reSortAndCalculateDeductMoney(){
		deductMoney = 0;
		for (CardBean bean : beans) {
			hmBeans.put(bean.sn, bean);
			deductMoney += bean.deductMoney;
		}
	}


	private String str_no_data;

	/**
	 * Handles clicks from every view registered through addClickListener, dispatching on the view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The exchange, gift and record windows read member data from the dine fragment, so
			// they open only when one exists.
			case R.id.btn_exchange:
				if(CommonFileds.dineChooseFragment != null) {
					showDialogSmallWindow("exchange");
				}
				break;
			case R.id.btn_gift:
				if(CommonFileds.dineChooseFragment != null) {
					showDialogSmallWindow("gift");
				}
				break;
			// Clears the keypad entry together with the pending amount, so confirming afterwards
			// would set the card to 0.
			case R.id.iv_clear:
				tempdeDuctMoney = 0.0;
				tv_coupon.setText("");
				break;
			case R.id.iv_close:
				et.setText("");
				break;
			case R.id.iv_close_coupon:
				promptDialog.showDialog(2, str_tips65, DialogType.TYPE_CONFIRM);
				break;
			// While any selected card uses a discount ratio (discount > 0), no further card may be
			// added; otherwise the screen goes back to the voucher list to pick more.
			case R.id.tv_add_one:
				for (CardBean bean : beans) {
					if(bean.discount > 0){//show prompt
						promptDialog.showDialog(str_tips62+"，" + str_tips64,DialogType.TYPE_PROMPT);
						return;
					}
				}
				judgeView(ShowType.ALL_VOUCHER);

				break;

			case R.id.tv_c:
				finish();
				break;
			// From the search list this closes the screen; from a member's detail it returns to
			// the search list instead.
			case R.id.tv_cancel:
				if (lv_members.getVisibility() == View.VISIBLE) {
					finish();
				} else {
					tv_cancel.setText(R.string.str_cancel);
					view_member.setVisibility(View.GONE);
					ll_member_detail.setVisibility(View.GONE);
					lv_members.setVisibility(View.VISIBLE);
					ll_data.setVisibility(View.GONE);
					et.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.tv_cancel_update:
				showUpdateCouponAmountView(null);
				break;

			case R.id.tv_complete:
				updateCardBeans();
				break;
			// Returns RESULT_OK with a null member, which tells the caller to remove the member
			// from the order.
			case R.id.tv_notmember:
				currentMemberBean = null;
				Intent intent = new Intent();
				intent.putExtra(OrderActivity.STR_MEMBER_NAME, currentMemberBean);
				intent.putExtra("OrderBean", orderbean);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_purchase_rcords:
				if(CommonFileds.dineChooseFragment != null) {
					showDialogSmallWindow("purchase_records");
				}
				break;
			// Picking the same member (same memappid) that was passed in closes without setting a
			// result; any other choice is returned with the order bean.
			case R.id.tv_set:
				if(selectedMemberBean != null && selectedMemberBean.memappid == currentMemberBean.memappid){
					finish();
				}else{
					intent = new Intent();
					intent.putExtra(OrderActivity.STR_MEMBER_NAME, currentMemberBean);
					intent.putExtra("OrderBean", orderbean);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

				break;
			// With no card being edited the panel is just closed; otherwise the typed value is
			// checked against the largest deduction this card may take.
			case R.id.tv_sure_update:
				if(currentCardBean == null){
					showUpdateCouponAmountView(null);
					break;
				}
				// In amount mode the limit is what is still uncovered plus what this card already
				// holds: money 100 with deductMoney 70, 30 of it from this card, gives 60; in
				// ratio mode the limit is the whole of money.
				double maxMoney = (!modifyDiscountRatio ? (money - deductMoney) + currentCardBean.deductMoney : money);
				if (maxMoney > currentCardBean.left_price) {
					maxMoney = currentCardBean.left_price;
				}
				// Over the limit, the hint text that names the limit is shown as a toast and the
				// panel stays open.
				if (tempdeDuctMoney > maxMoney) {
					MyToast.showToastInCenter(this, tv_update_msg.getText().toString());
					return;
				}else{
					currentCardBean.deductMoney = tempdeDuctMoney;
					// The ratio is stored as a fraction of money, e.g. 20 of 100 gives 0.2; a
					// ratio card cannot share the order, so every other selected card is dropped
					// with a notice.
					if(modifyDiscountRatio){
						currentCardBean.discount = tempdeDuctMoney / money ;
						if(hmBeans.size() >1 && currentCardBean.discount > 0){//need show prompt to user.
							MyToast.showToastInCenter(this, str_tips56);
							beans.clear();
							beans.add(currentCardBean);
							hmBeans.clear();
							hmBeans.put(currentCardBean.sn, currentCardBean);
						}
					}else{
						// In amount mode the card becomes a fixed-amount card, so later
						// recalculations do not scale it with money.
						currentCardBean.discount = 0.0;
					}
					modifyDiscountRatio = false;
					// Ratio mode is switched off and the total rebuilt from the edited beans
					// before the list refreshes.
					reSortAndCalculateDeductMoney();
					adapterCoupon.notifyDataSetChanged();
				}

				showUpdateCouponAmountView(null);
				break;
			case R.id.tv_u:
				useVoucher();
				break;

			case R.id.tv_voucher_use_rcords:
				if(CommonFileds.dineChooseFragment != null) {
					showDialogSmallWindow("voucher_use_rcords");
				}
				break;
		}

	}

	/**
	 * Sends the current keyword with store, user and search type; time is the requestTime set when
	 * this search started.
	 */
	private void getMembers(final long time) {

		MemberRequest request = new MemberRequest();
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.userid = userId;
		request.type = type;
		request.keyword = et.getText().toString();
		mAPIService.getMembers(sessionId, request).enqueue(new Callback<MemberResponse>() {

			@Override
			public void onResponse(Call<MemberResponse> call, Response<MemberResponse> response) {

				// A reply to an older search is dropped without touching the views.
				if (time != requestTime) {
					return;
				}
				if (response.isSuccessful() && response.body() != null) {
					MemberResponse response2 = response.body();
					// Status -5 shows the server message and starts a fresh login; -1 or an empty
					// list show "no data"; an HTTP failure or empty body shows the generic failure
					// text.
					if (response2.status == -5) {
						MyToast.showToastInCenter(SelectMemberActity.this, response2.msg);
						CommonUtils.reLogin(SelectMemberActity.this);
					} else if (response2.status == -1) {
						askFail(str_no_data);
					} else if (response2.list != null && response2.list.size() > 0) {

						iv_progress.setVisibility(View.GONE);
						ll_members.setVisibility(View.VISIBLE);
						tv_prompt.setVisibility(View.GONE);
						memberAdapter.updateData(response2.list);

					} else {
						askFail(str_no_data);
					}
				} else {
					askFail(str_ask_fail);
				}
			}


			@Override
			public void onFailure(Call<MemberResponse> call, Throwable t) {
				if (time != requestTime) {
					return;
				}
				askFail(t.getMessage());
			}
		});
	}


	/**
	 * Shows msg in the prompt and as a toast, hides the list and spinner, and also hides tv_set,
	 * because no member can be set from an empty result.
	 */
	private void askFail(String msg) {
		tv_prompt.setText(msg);
		iv_progress.setVisibility(View.GONE);
		ll_members.setVisibility(View.GONE);
		tv_prompt.setVisibility(View.VISIBLE);
		tv_set.setVisibility(View.GONE);
        MyToast.showToastInCenter(SelectMemberActity.this, msg);
	}

	/**
	 * On a finger-down, hides the keyboard when CommonUtils.isShouldHideInput reports the touch
	 * against et; every event is then still dispatched, so views keep receiving touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (CommonUtils.isShouldHideInput(et, ev)) {
				inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}


	//加载会员卡券列表
	public void getVoucherList() {
		// Requests type 1 (stamp papers) and type 4 (shopping cards) only; the loop skips 2 and 3,
		// so tickets and coupons are never requested here.
		iv_progress.setVisibility(View.GONE);
		ll_wait.setVisibility(View.VISIBLE);
		for (int i = 1; i < 5; i++) {
			if(i == 2 || i == 3) continue;
			if(i == 1){
				getPaperlist(i);
			}else{
				getUserVoucherList(i);
			}

		}

	}

	/**
	 * Empties the per-member lists and refreshes their views; the catch keeps a notify call on an
	 * adapter that does not yet exist from stopping the flow.
	 */
	private void resetAll() {
		alUserVouchers.clear();
		alStampaPaper.clear();
		alUserCoupon.clear();
		alUserTickets.clear();
		alUserCard.clear();
		try {
			userStampaGroupAdapter.notifyDataSetChanged();
			userCouponAdapter.notifyDataSetChanged();
			userTicketsAdapter.notifyDataSetChanged();
			userCardAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the table's cards on the server first and lets its reply decide what happens next.
	 */
	public void useVoucher() {
		//验证有没有使用其它类型的卡券,只有在点使用时，检验一次就可以了，选择时不需要
		checkCardByTableSn(currentVoucherType);

	}

	/**
	 * Returns without a request when there is no dine fragment, because table_flag comes from its
	 * current dine record; status 1 sends the selected stamps (type 1) or opens the coupon panel
	 * (type 4), while -5 and -1 only show the server message.
	 */
	public void checkCardByTableSn(final int voucher_type) {
		CheckCardBySelect.CheckCardBySelectRequest request = new CheckCardBySelect.CheckCardBySelectRequest();
		request.userid = userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		if(CommonFileds.dineChooseFragment == null){
			return;
		}
		request.table_flag = CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag;
		gson.toJson(request);
		mAPIService.checkCardByTableSn(sessionId, request).enqueue(new Callback<CheckCardBySelect.CheckCardBySelectResponse>() {
			@Override
			public void onResponse(Call<CheckCardBySelect.CheckCardBySelectResponse> call, Response<CheckCardBySelect.CheckCardBySelectResponse> response) {
				if (response.isSuccessful()) {
					CheckCardBySelect.CheckCardBySelectResponse body = response.body();
					if (body == null)
						return;
					if (body.status == -5 || body.status == -1) {
						MyToast.showToastInCenter(SelectMemberActity.this, body.msg);
					} else if (body.status == 1) {
						if(voucher_type == 1){
							setAlTypeSelectVouchersRequest();
							tangshiPrintingInsert(voucher_type);
						}else if(voucher_type == 4){
							showSelectedCardView();
						}

					}
				}
			}

			@Override
			public void onFailure(Call<CheckCardBySelect.CheckCardBySelectResponse> call, Throwable t) {
				MyToast.showToastInCenter(SelectMemberActity.this, t.getMessage());
			}
		});
	}

	/**
	 * Takes the url of the first element that has one as the paper's icon, then refreshes the
	 * stamp list; a paper whose elements have no url keeps its old icon.
	 */
	public void getCollect(final StampaPaperItem paperItem) {
		Collect.CollectRequest request = new Collect.CollectRequest();
		request.collect_id = "" + paperItem.collectid;
		gson.toJson(request);
		mAPIService.getCollect(sessionId, request).enqueue(new Callback<Collect.CollectResponse>() {
			@Override
			public void onResponse(Call<Collect.CollectResponse> call, Response<Collect.CollectResponse> response) {
				if (response.isSuccessful()) {
					Collect.CollectResponse body = response.body();
					if (body != null && body.item != null && body.item.elems != null) {
						//取第一个有地址的元素作为图标
						ArrayList<String> urls = new ArrayList<>();
						for (Collect.Element element : body.item.elems) {
							if (element.url != null) {
								urls.add(element.url);
							}
						}
						if (urls.size() > 0) {
							paperItem.icon = urls.get(0);
						}
						userStampaGroupAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Call<Collect.CollectResponse> call, Throwable t) {
				t.getMessage();
			}
		});
	}


	/**
	 * Turns each selected card into a VoucherBean and adds it to beans; money is set first from
	 * the dine record, e.g. total 200 with a 0.1 service charge gives 220.
	 */
	public void showSelectedCardView() {
		if(alTypeSelectVouchers != null){
			for (UserVoucher stampa : alTypeSelectVouchers) {
				VoucherBean bean = new VoucherBean();
				bean.user_voucher_id = stampa.user_voucher_id;
				bean.sn = stampa.sn;
				bean.goods_name = stampa.goods_name;
				bean.enterdate = stampa.enterdate;
				bean.valid_end_date = stampa.valid_end_date;
				bean.leftmoney = stampa.leftmoney;
				bean.default_price = stampa.default_price;
				bean.default_discount = stampa.default_discount;

				if (CommonFileds.dineChooseFragment != null) {
					CustomerDineBean customerBean = CommonFileds.dineChooseFragment.customerBean;
					double servicecharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
					money = customerBean.currentRecord.total * (1 + servicecharge);
					addToBeans(bean);
					setMoneyToView();
				}

			}
		}
		// The panels are switched even when there is no dine fragment, in which case the coupon
		// list stays empty.
		ll_select_member.setVisibility(View.GONE);
		ll_scan_coupon.setVisibility(View.VISIBLE);
	}
	/**
	 * Posts the selected stamp ids for the table; on status 1 it adds the stamps to the dine
	 * fragment's cart, reloads the dine screen's voucher list and closes, but only when the
	 * current fragment is a DineChooseFragment.
	 */
	public void tangshiPrintingInsert(final int voucher_type) {
		TangshiPrintingInsertRequest request = new TangshiPrintingInsertRequest();
		request.version = 1;
		request.userid = userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.memappid = currentMemberBean.memappid;
		if (CommonFileds.dineChooseFragment == null) {
			return;
		}
		request.table_flag = CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag;

		request.card_arr = alTypeSelectVouchersRequest;


		gson.toJson(request);
		mAPIService.tangshiPrintingInsert(sessionId, request).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				if (response.isSuccessful()) {
					BaseResponse body = response.body();
					if (body == null) {
						return;
					}
					if (body.status == -5 || body.status == -1) {
						MyToast.showToastInCenter(SelectMemberActity.this, body.msg);
					} else if (body.status == 1) {
						//加入cart， 并刷新
						if (CommonFileds.dineActivity.dineFragment.currentDineBean != null) {

							if (CommonFileds.dineActivity.dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
								((DineChooseFragment) CommonFileds.dineActivity.dineFragment.currentDineBean.lastFragment).addStampaToCart(alTypeSelectVouchers, currentMemberBean);
                                CommonFileds.dineActivity.getVoucherList(currentMemberBean.memappid);
								finish();
							}

						}
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {

			}
		});
	}

	/**
	 * Resolves a display title for the type, then passes the list on through setVoucherTypeCount.
	 */
	private void setUserVouchersItems(final int voucher_type, ArrayList<UserVoucher> items) {
		String title = "";
		if (voucher_type == 1) {
			title = getString(R.string.str_printing);
		} else if (voucher_type == 2) {
			title = getString(R.string.str_tickets);
		} else if (voucher_type == 3) {
			title = getString(R.string.str_coupon);
		} else if (voucher_type == 4) {
			title = getString(R.string.str_shopping_card);
		}

		setVoucherTypeCount(voucher_type, items);
	}
	LinearLayout ll_wait;
	private LinearLayout ll_scan_coupon;
	/**
	 * Builds a VoucherType with the type's display name, then passes the list on to
	 * refreshVouchersRecycleView.
	 */
	private void setVoucherTypeCount(int voucher_type, ArrayList<UserVoucher> items) {
		VoucherType type2 = new VoucherType();
		type2.type = voucher_type;
		if (voucher_type == 1) {
			type2.name = getString(R.string.str_printing);
		} else if (voucher_type == 2) {
			type2.name = getString(R.string.str_tickets);
		} else if (voucher_type == 3) {
			type2.name = getString(R.string.str_coupon);

		} else if (voucher_type == 4) {
			type2.name = getString(R.string.str_shopping_card);
		}
		int count = items.size();
		refreshVouchersRecycleView(voucher_type, items);
	}


	/**
	 * Binds the stamp, card, coupon and ticket sections to their adapters; this must run before
	 * showMember, which refreshes these adapters.
	 */
	private void initVouchersListView() {
		ll_wait = findViewById(R.id.ll_wait);
		ll_data = findViewById(R.id.ll_data);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);

		scrollView = findViewById(R.id.scrollView);

		ll_userStampa = findViewById(R.id.ll_userStampa);
		tv_userStampa = findViewById(R.id.tv_userStampa);

		mrv_userStampa = findViewById(R.id.mrv_userStampa);
		userStampaGroupAdapter = new UserStampaGroupAdapter2(this, alStampaPaper,1);
		mrv_userStampa.setAdapter(userStampaGroupAdapter);

		//卡部分。
		ll_userCard = findViewById(R.id.ll_userCard);
		tv_userCard = findViewById(R.id.tv_userCard);
		rv_userCard = findViewById(R.id.rv_userCard);
		userCardAdapter = new UserVoucher1Adapter(this, alUserCard, 4);
		rv_userCard.setAdapter(userCardAdapter);

		ll_userCoupon = findViewById(R.id.ll_userCoupon);
		tv_userCoupon = findViewById(R.id.tv_userCoupon);
		rv_userCoupon = findViewById(R.id.rv_userCoupon);
		userCouponAdapter = new UserVoucher1Adapter(this, alUserCoupon, 3);
		rv_userCoupon.setAdapter(userCouponAdapter);

		ll_userTickets = findViewById(R.id.ll_userTickets);
		tv_userTickets = findViewById(R.id.tv_userTickets);
		rv_userTickets = findViewById(R.id.rv_userTickets);
		userTicketsAdapter = new UserVoucher1Adapter(this, alUserTickets, 2);
		rv_userTickets.setAdapter(userTicketsAdapter);
		ll_member_detail = findViewById(R.id.d);
	}






	/**
	 * Fetches the member's stamp papers; status 1 hands them to refreshStampaPaper, and a network
	 * failure still swaps the wait view for the data area so the screen is not left loading.
	 */
	public void getPaperlist(final int voucher_type) {
		GetPaperList.GetPaperListRequest request = new GetPaperList.GetPaperListRequest();
		request.userid = userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.memappid = currentMemberBean.memappid;
		request.voucher_type = voucher_type;
		gson.toJson(request);
		mAPIService.getPaperlist(sessionId, request).enqueue(new Callback<GetPaperList.GetPaperListResponse>() {
			@Override
			public void onResponse(Call<GetPaperList.GetPaperListResponse> call, Response<GetPaperList.GetPaperListResponse> response) {
				if (response.isSuccessful()) {
					GetPaperList.GetPaperListResponse body = response.body();
					if (body == null) {
						return;
					}
					if (body.status == 1 ){

						refreshStampaPaper(body.paper_list);
					}
				}
			}

			@Override
			public void onFailure(Call<GetPaperList.GetPaperListResponse> call, Throwable t) {
				ll_wait.setVisibility(View.GONE);
				ll_data.setVisibility(View.VISIBLE);
				MyToast.showToastInCenter(SelectMemberActity.this, t.getMessage());
			}
		});
	}

	/**
	 * Fetches one voucher type for the member; on status 1 it also refreshes the points label from
	 * the reply, and a network failure changes nothing.
	 */
	public void getUserVoucherList(final int voucher_type) {
		GetUserVoucherListRequest request = new GetUserVoucherListRequest();
		request.userid = userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.memappid = currentMemberBean.memappid;
		request.voucher_type = voucher_type;
		gson.toJson(request);
		mAPIService.getUserVoucherList(sessionId, request).enqueue(new Callback<GetUserVoucherListResponse>() {
			@Override
			public void onResponse(Call<GetUserVoucherListResponse> call, Response<GetUserVoucherListResponse> response) {
				if (response.isSuccessful()) {
					GetUserVoucherListResponse body = response.body();
					if (body == null) {
						return;
					}
					if (body.status == 1 ){
						CommonUtils.setMsgToTextView(tv_point, getString(R.string.str_jifen, body.jifen));
						if(body.voucher_list != null){
							setUserVouchersItems(voucher_type, body.voucher_list);

						}


					}
				}
			}

			@Override
			public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {

			}
		});
	}


	/**
	 * paper_sn goes to the adapter with the list so that it can mark the paper to scroll to; one
	 * getCollect call per paper then fills in the icons.
	 */
	private void refreshStampaPaper(ArrayList<StampaPaperItem> list) {
		if(list.size() > 0){
			ll_userStampa.setVisibility(View.VISIBLE);
			userStampaGroupAdapter.updataData1(list, paper_sn);
			for (StampaPaperItem paperItem : list) {
				getCollect(paperItem);
			}
		}else{
			ll_userStampa.setVisibility(View.GONE);
		}
		ll_wait.setVisibility(View.GONE);
		ll_data.setVisibility(View.VISIBLE);
	}

	/**
	 * Concatenates all selected vouchers in the fixed order stamps, tickets, coupons, cards.
	 */
	public void getSelectVouchers(){
		alUserVouchers.clear();
		alUserVouchers.addAll(alUserStampa);
		alUserVouchers.addAll(alUserTickets);
		alUserVouchers.addAll(alUserCoupon);
		alUserVouchers.addAll(alUserCard);

	}
	/**
	 * Totals the stamps picked across all papers and makes the stamp type current; with none
	 * picked the button reads as a plain confirm, otherwise it names the type and count.
	 */
	public void setUserStampaSelectNum(){
		int num = 0;
		currentVoucherType = 1;
		for (StampaPaperItem paperItem : alStampaPaper) {
			num += paperItem.selectNum;
		}

		if(num == 0){
			tv_u.setText(getString(R.string.str_sure));
			tv_u.setVisibility(View.VISIBLE);
		}else{
			tv_u.setText(getString(R.string.str_use_something, getCurrentTypeStr(), num));
			tv_u.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Rebuilds the request list from the stamps marked isSelect in every paper's comment_list.
	 */
	private void setAlTypeSelectVouchersRequest() {
		alTypeSelectVouchersRequest.clear();
		for (StampaPaperItem paperItem : alStampaPaper) {
			for (Stampa stampa : paperItem.comment_list) {
				if(stampa.isSelect){
					addToTypeSelectVoucher(stampa);
				}
			}

		}
	}

	/**
	 * Resets all counters and selections, then counts only shopping cards: for any other type
	 * every card is deselected.
	 */
	public void getSelectVouchersWithType(int type){
		currentVoucherType = type;
		selectStampaNum = 0;
		alTypeSelectVouchers.clear();
		alTypeSelectVouchersRequest.clear();
		selectCouponNum = 0;
		selectCardNum = 0;
		selectTicketsNum = 0;
		selectStampaNum = 0;
		selectNum = 0;
		//非卡类型时取消卡的选中，卡类型时统计已选中的卡
		for (UserVoucher vouchers : alUserCard) {
			if (currentVoucherType != 4) {
				vouchers.isSelect = false;
				continue;
			}
			if (vouchers.isSelect) {
				selectNum++;
				selectTicketsNum++;
				addToTypeSelectVoucher(vouchers);
			}
		}



		userCouponAdapter.notifyDataSetChanged();
		userCardAdapter.notifyDataSetChanged();
		userTicketsAdapter.notifyDataSetChanged();
		// The use button is shown only when at least one selected card is not yet in the dine
		// fragment's hmCardBeans, e.g. two selected cards that are both already applied hide it.
		if (selectNum != 0) {
			tv_u.setText(getString(R.string.str_use_something, getCurrentTypeStr(), selectNum));
			boolean needShowSelectLayout = false;
			for (UserVoucher alTypeSelectVoucher : alTypeSelectVouchers) {
				if(CommonFileds.dineChooseFragment != null ){
					CardBean cardBean = CommonFileds.dineChooseFragment.hmCardBeans.get(alTypeSelectVoucher.sn);
					if(cardBean == null){
						needShowSelectLayout = true;
						break;
					}
				}
			}
			if (needShowSelectLayout) {
				tv_u.setVisibility(View.VISIBLE);
			} else {
				tv_u.setVisibility(View.GONE);
			}
		} else {
			tv_u.setVisibility(View.GONE);
		}

	}

	/**
	 * Maps 1 to 4 to stamp, ticket, coupon and shopping card labels; any other value gives an
	 * empty string.
	 */
	private String getCurrentTypeStr() {
		return currentVoucherType == 1 ? getString(R.string.str_printing) : currentVoucherType == 2 ? getString(R.string.str_tickets) : currentVoucherType == 3 ? getString(R.string.str_coupon) : currentVoucherType == 4 ? getString(R.string.str_shopping_card):"";
	}

	/**
	 * Adds the voucher to both selection lists, keeping only its id in the request entry.
	 */
	private void addToTypeSelectVoucher(UserVoucher bean) {
		alTypeSelectVouchers.add(bean);

		TheUserVoucher e = new TheUserVoucher();
		e.user_voucher_id = bean.user_voucher_id;
		alTypeSelectVouchersRequest.add(e);
	}
	/**
	 * Stamps add only a request entry; they have no UserVoucher to put in alTypeSelectVouchers.
	 */
	public void addToTypeSelectVoucher(Stampa bean) {

		TheUserVoucher e = new TheUserVoucher();
		e.user_voucher_id = bean.user_voucher_id;
		alTypeSelectVouchersRequest.add(e);
	}

	/**
	 * Type 1 has no list update here because stamp papers are filled by refreshStampaPaper; the
	 * other types reach their own adapter.
	 */
	private void refreshVouchersRecycleView(int voucher_type, ArrayList<UserVoucher> list) {
		if (voucher_type == 1) {
		} else if (voucher_type == 2) {
			userTicketsAdapter.updateData(list);
		} else if (voucher_type == 3) {
			userCouponAdapter.updateData(list);
		} else if (voucher_type == 4) {
			// Cards already applied in the dine fragment come back selected and locked
			// (changeLock), with their applied discount as the default.
			reSortAndCalculateDeductMoney();
			for (UserVoucher userVoucher : list) {
				if(CommonFileds.dineChooseFragment != null ){
					CardBean cardBean = CommonFileds.dineChooseFragment.hmCardBeans.get(userVoucher.sn);
					if(cardBean != null){
						userVoucher.changeLock = true;
						userVoucher.isSelect = true;
						userVoucher.default_discount = cardBean.discount;
					}
				}
			}

			userCardAdapter.updateData(list);

			// Scrolls to the marked stamp paper once the card section has changed the layout.
			locateToStampaGroup();
		}
		showVouchersView(voucher_type, list.size());
	}

	/**
	 * Posted to sv_member so that the measuring in locateToStampaGroupItemView happens after the
	 * pending layout pass.
	 */
	private void locateToStampaGroup() {
		sv_member.post(new Runnable() {
			@Override
			public void run() {
				locateToStampaGroupItemView();
			}
		});
	}

	/**
	 * Waits 500 ms, then scrolls so the marked paper sits at the bottom edge: screen y minus
	 * scroll view height, floored at 0, e.g. 1500 - 900 gives 600; nothing happens when the
	 * adapter marked no view.
	 */
	private void locateToStampaGroupItemView() {
		Message message = Message.obtain();
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int[] locate = new int[2];
				if(userStampaGroupAdapter.locateView != null){
					userStampaGroupAdapter.locateView.getLocationOnScreen(locate);
					Log.e("Locat", "Height = " + sv_member.getMeasuredHeight());
					int sub = sv_member.getMeasuredHeight();
					int offset = locate[1]  - sub < 0 ? 0 : locate[1]  - sub;
					sv_member.smoothScrollTo(0, offset);
					Log.e("Locat", "offset = " + offset);
				}

			}
		};
		handler.sendMessageDelayed(message, 500);
	}


	/**
	 * Writes the count into each section title, e.g. "（3）"; stamps and cards show or hide their
	 * section by count, tickets and coupons only hide when empty.
	 */
	private void showVouchersView(int type, int size) {
		if (type == 1) {
			tv_userStampa.setText(getString(R.string.str_printing) + "（" + size + "）");
			if (size > 0)
				ll_userStampa.setVisibility(View.VISIBLE);
			else
				ll_userStampa.setVisibility(View.GONE);
		} else if (type == 2) {
			tv_userTickets.setText(getString(R.string.str_tickets) + "（" + size + "）");
			if (size <= 0)
				ll_userTickets.setVisibility(View.GONE);
			currentUserVoucherAdapter = userTicketsAdapter;
		} else if (type == 3) {
			tv_userCoupon.setText(getString(R.string.str_coupon) + "（" + size + "）");
			if (size <= 0)
				ll_userCoupon.setVisibility(View.GONE);
			currentUserVoucherAdapter = userCouponAdapter;
		} else if (type == 4) {
			tv_userCard.setText(getString(R.string.str_shopping_card) + "（" + size + "）");
			if (size > 0)
				ll_userCard.setVisibility(View.VISIBLE);
			else
				ll_userCard.setVisibility(View.GONE);
			currentUserVoucherAdapter = userCardAdapter;
			// Loading cards also rebuilds the card selection, so the use button reflects cards
			// that came back preselected.
			getSelectVouchersWithType(type);
		}
	}

	/*
	 优惠券扫码部分方法。
	 */

	private void initScanCouponView() {
		// Finds the coupon panel views and builds a square 4x4 keypad sized from the screen
		// height.
		ll_scan_coupon = (LinearLayout) findViewById(R.id.ll_scan_coupon);
		ll_all = findViewById(R.id.ll_all);
		ll_update_amount = findViewById(R.id.ll_update_amount);
		rv_counter = findViewById(R.id.rv_counter);

		iv_scan_flag = (ImageView) findViewById(R.id.iv_scan_flag);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		iv_ask_progress = (ImageView) findViewById(R.id.iv_ask_progress);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		ll_bt1 = (LinearLayout) findViewById(R.id.ll_bt1);
		ll_bt2 = (LinearLayout) findViewById(R.id.ll_bt2);
		ll_manual_bar = findViewById(R.id.ll_manual_bar);
		ll_manual = findViewById(R.id.ll_manual);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		listView = findViewById(R.id.listView);
		tv_add_one = findViewById(R.id.tv_add_one);
		tv_complete = findViewById(R.id.tv_complete);
		tv_cancel_update = findViewById(R.id.tv_cancel_update);
		tv_sure_update = findViewById(R.id.tv_sure_update);
		tv_update_msg = findViewById(R.id.tv_update_msg);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);


		addClickListener(tv_add_one);
		addClickListener(tv_complete);
		addClickListener(tv_cancel_update);
		addClickListener(tv_sure_update);
		addClickListener(iv_clear);
		addClickListener(iv_close_coupon);

		// The coupon list adapter shares beans, so it must be notified after every change to that
		// list.
		adapterCoupon = new CouponMAdapter(this, this, beans);
		listView.setAdapter(adapterCoupon);

		int counterHeight;
		// The keypad is 42% of the screen height on pads and 65% on phones, and the scan icon and
		// hint show only on pads.
		if(CommonFileds.isPad){
			counterHeight = (int) (CommonFileds.screenHeight * 0.42f);
			iv_scan_flag.setVisibility(View.VISIBLE);
			tv_update_msg.setVisibility(View.VISIBLE);
		}else{
			counterHeight = (int) (CommonFileds.screenHeight * 0.65);
			iv_scan_flag.setVisibility(View.GONE);
			tv_update_msg.setVisibility(View.GONE);
		}
		counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_SIXTEEN);
		int padding = CommonUtils.dp2px(this, 5);
		int halfSpacing = padding / 2;
		int counterSpacing = padding;
		//sqrt(counterBeans.size()) --> sqrt(16) --> 4 --》 4 * 4
		int spanCount = (int) Math.sqrt(counterBeans.size());
		// Each key is the keypad side minus one spacing per column, divided by the columns: an 800
		// px side with 10 px spacing gives (800 - 40) / 4 = 190 px.
		int counterWidthAndHeight = (counterHeight - counterSpacing * spanCount) / spanCount;
		setLinearLayoutParams(rv_counter, counterHeight, counterHeight, halfSpacing);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
		rv_counter.setLayoutManager(gridLayoutManager);

		counterAdapter = new CounterAdapter(this, rv_counter, counterBeans, counterWidthAndHeight, halfSpacing);
		counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
		rv_counter.setAdapter(counterAdapter);


	}
	/**
	 * Sets width and height only when the parent is a LinearLayout; under any other parent the
	 * view is left as it is.
	 */
	private void setLinearLayoutParams(View view, int width, int height, int padding) {
		//设置padding无效。
		ViewParent parent = view.getParent();
		if(parent instanceof LinearLayout){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			if(layoutParams == null){
				view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			}else{
				layoutParams.width = width;
				layoutParams.height = height;
			}
		}

	}
	/**
	 * Edits the text in tv_coupon key by key, then converts the result into tempdeDuctMoney.
	 */
	private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
		@Override
		public void onCounterItemClick(final Context context, final RecyclerView gv, final CounterBean counterBean) {
			String money = tv_coupon.getText().toString();
			if(counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT){
				//限制输入的小数点的位数
				if (money == null || money.equals("") || money.equals("0")) {
					// An empty field or a lone "0" is replaced by the digit rather than prefixed,
					// so no leading zero builds up.
					money = "" + counterBean.count;
				} else {
					if (money.contains(".")) {
						if(money.endsWith(".")){
							money += counterBean.count;
						}else if (money.indexOf(".") > (money.length() - 3)) {
							money += counterBean.count;
						}else{
							return;
						}

					} else
						money += counterBean.count;
				}
			}else if(counterBean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT){
				//加法
				if (money == null || money.equals("") || money.equals("0")) {
					money = "" + counterBean.count;
				} else {
					if (money.contains(".")) {
						int indexOf = money.indexOf(".");
						String subString1 = money.substring(0, indexOf);
						String subString2;
						if(indexOf == money.length() - 1){
							subString2 = ".";
						}else{
							subString2 = money.substring(indexOf, money.length());
						}
						// The plus keys add to the integer part and keep the decimals, e.g. "12.5"
						// plus 10 gives "22.5".
						money = (Integer.parseInt(subString1) + counterBean.count) + subString2;
					}else{
						money = "" + (Integer.parseInt(money) + counterBean.count);
					}
				}
			}else if(counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR){
				if (money == null || money.equals("")) {
					return;
				}
				money = "";
			}else if(counterBean.type == CounterBean.CounterItemType.TYPE_DELETE){//delete one
				if (money == null || money.equals("") || money.length() == 1) {
					money = "";
				} else {
					money = money.substring(0, money.length() - 1);
				}
			}else if(counterBean.type == CounterBean.CounterItemType.TYPE_POINT){
				// Ratio mode accepts whole percentages only, so the point key shows a notice
				// instead.
				if(modifyDiscountRatio) {
					promptDialog.showDialog(str_modify_discount_tip, DialogType.TYPE_PROMPT);
					return;
				}
				if (money == null || money.equals("")) {
					money = "0.";
				}else{
					if (money.contains("."))
						return;
					else
						money += ".";
				}
			}
			double discountRatio;
			// A trailing point is parsed with a "0" added; in ratio mode the number is a
			// percentage of money, e.g. 15 with money 220 gives 33.
			if(modifyDiscountRatio) {
				discountRatio = 0;
				if (money != null && !money.equals("")) {
					if(money.endsWith(".")){
						discountRatio = CommonUtils.getFormatNumber(Double.parseDouble(money + "0"));
					}else{
						discountRatio = CommonUtils.getFormatNumber(Double.parseDouble(money));
					}
				}
				tempdeDuctMoney = (discountRatio / 100.0) * SelectMemberActity.this.money;
			}else {
				if (money != null && !money.equals("")) {
					if(money.endsWith(".")){
						tempdeDuctMoney = CommonUtils.getFormatNumber(Double.parseDouble(money + "0"));
					}else{
						tempdeDuctMoney = CommonUtils.getFormatNumber(Double.parseDouble(money));
					}
				} else {
					tempdeDuctMoney = 0;
				}

			}

			tv_coupon.setText(money);
		}
	};
	private ImageView iv_ask_progress;
	public ArrayList<CardBean> beans = new ArrayList<>();

	/**
	 * A ratio card deducts money times its ratio; otherwise it takes the smaller of what is still
	 * uncovered and its default price, capped by its balance, e.g. 220 uncovered, price 100 and
	 * balance 80 give 80.
	 */
	private void addToBeans(VoucherBean voucherBean) {
		CardBean bean = new CardBean();
		bean.user_voucher_id = voucherBean.user_voucher_id;
		bean.goods_name = voucherBean.goods_name;
		bean.left_price = voucherBean.leftmoney;
		bean.discount = voucherBean.default_discount;
		double canDeductMoney = money - deductMoney;
		if (bean.discount > 0) {
			bean.deductMoney = money * bean.discount;
		} else {
			if (canDeductMoney > 0) {
				if (canDeductMoney >= voucherBean.default_price) {
					bean.deductMoney = voucherBean.default_price;
				} else {
					bean.deductMoney = canDeductMoney;
				}
				if (bean.deductMoney >= voucherBean.leftmoney) {
					bean.deductMoney = voucherBean.leftmoney;
				}
			} else {
				bean.deductMoney = 0;
			}
		}
		bean.rmk = voucherBean.rmk;
		bean.sn = voucherBean.sn;
		bean.valid_end_date = voucherBean.valid_end_date;
		// A card already in hmBeans is skipped, so choosing it twice neither duplicates it nor
		// counts it twice.
		CardBean cardBean = hmBeans.get(bean.sn);
		if (cardBean == null) {
			beans.add(bean);
			hmBeans.put(bean.sn, bean);
			calculateDeductMoney(bean);
		}

		adapterCoupon.notifyDataSetChanged();
	}

	/**
	 * Clamps the deduction again against what is left uncovered and the card balance, then adds it
	 * to deductMoney; call it once per added bean, or the total counts that bean twice.
	 */
	private void calculateDeductMoney(CardBean bean) {
		if (bean.discount > 0) {
			bean.deductMoney = money * bean.discount;
		} else {
			double canDeductMoney = money - deductMoney;
			if (canDeductMoney > 0) {
				if (canDeductMoney < bean.deductMoney)
					bean.deductMoney = canDeductMoney;
				if (bean.deductMoney >= bean.left_price) {
					bean.deductMoney = bean.left_price;
				}
			} else {
				bean.deductMoney = 0;
			}
		}

		deductMoney += bean.deductMoney;
	}

	/**
	 * Marks the first selected card as the coupon adapter's selection when it has none, shows
	 * money, switches to the coupon panel and refreshes the edit panel for currentCardBean.
	 */
	private void setMoneyToView() {
		if (userCouponAdapter != null && userCouponAdapter.selectedBean == null) {
			for (UserVoucher userVoucher : alUserCard) {
				if (userVoucher.isSelect) {
					userCouponAdapter.selectedBean = userVoucher;
					break;
				}
			}
		}
		if (str_rmb_flag != null && str_rmb_flag.trim().length() != 0)
			tv_money.setText(str_order_money + "：" + str_rmb_flag.trim() + " " + CommonUtils.doubleToString(money));
		else
			tv_money.setText(str_order_money + "：" + CommonUtils.doubleToString(money));
		judgeView(ShowType.COUPON);
		showUpdateCouponAmountView(currentCardBean);
	}

	private void updateTextViewText() {

		tv_add_one.setText(R.string.str_cancel);
		tv_complete.setText(R.string.str_use);
	}

	/**
	 * 切换卡券选择页面与扫码页面的显示
	 */
	private enum  ShowType{
		COUPON,//优惠券
		ALL_VOUCHER,//全部类型
		}

	/**
	 * ALL_VOUCHER shows the voucher selection; COUPON shows the scan panel reset to its
	 * scan-prompt state with the edit and manual panels hidden.
	 */
	public void judgeView(ShowType type) {
		if(type == ShowType.ALL_VOUCHER){
			re_title_coupon.setVisibility(View.GONE);
			ll_scan_coupon.setVisibility(View.GONE);
			ll_select_member.setVisibility(View.VISIBLE);
		}else if(type == ShowType.COUPON){
			re_title_coupon.setVisibility(View.VISIBLE);
			tv_msg.setText(R.string.str_pls_scan_coupon);
			iv_ask_progress.setVisibility(View.GONE);
			ll_all.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.VISIBLE);
			iv_scan_flag.setImageResource(R.drawable.icon_scan_alpha);
			ll_data.setVisibility(View.VISIBLE);
			ll_bt1.setVisibility(View.INVISIBLE);
			ll_bt2.setVisibility(View.VISIBLE);

			ll_manual_bar.setVisibility(View.GONE);
			ll_manual.setVisibility(View.GONE);
			ll_select.setVisibility(View.GONE);
		}
	}


	/**
	 * Removes the first selected card; beans must not be empty, or get(0) throws.
	 */
	public void delCoupon() {
		deleteCoupon(beans.get(0));
	}

	/**
	 * Removes the card from both collections and takes its deduction off the total; unlike the
	 * two-argument version it leaves the card list selection alone, and it returns to the member
	 * panel when no card remains.
	 */
	public void deleteCoupon(CardBean cardBean) {
		if(cardBean == null){
			return;
		}

		hmBeans.remove(cardBean.sn);
		beans.remove(cardBean);
		if(cardBean.deductMoney > 0)
			deductMoney -= cardBean.deductMoney;
		adapterCoupon.notifyDataSetChanged();
		if(beans.size() == 0){
			ll_scan_coupon.setVisibility(View.GONE);
			ll_select_member.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * With needPrompt the card is kept in deleteCardBean and a confirmation opens, whose confirm
	 * calls back here with needPrompt false.
	 */
	public void deleteCoupon(CardBean bean, boolean needPrompt) {
		if(bean == null){
			return;
		}

		if(needPrompt){
			deleteCardBean = bean;
			promptDialog.setUseHtml(true);
			promptDialog.showDialog(1, getString(R.string.str_tips67, CommonUtils.getCardBeanName(bean)), DialogType.TYPE_CONFIRM);

		}else {
			// Deselects and unlocks the card in the list, drops it from the dine fragment's
			// applied cards, and counts selectNum down without going below 0.
			if(alUserCard != null) {
				for (UserVoucher alUserCardItem : alUserCard) {
					if (alUserCardItem.sn.equals(bean.sn)) {
						alUserCardItem.isSelect = false;
						alUserCardItem.changeLock = false;
						alTypeSelectVouchers.remove(alUserCardItem);
						if(CommonFileds.dineChooseFragment != null){
							CommonFileds.dineChooseFragment.hmCardBeans.remove(bean.sn);
						}
						break;
					}
				}
				if (--selectNum == -1) selectNum = 0;
				if (selectNum == 0) {
					tv_u.setVisibility(View.GONE);
				} else {
					tv_u.setText(getString(R.string.str_use_something, getCurrentTypeStr(), selectNum));
					tv_u.setVisibility(View.VISIBLE);
				}
				userCardAdapter.notifyDataSetChanged();
			}

			hmBeans.remove(bean.sn);
			beans.remove(bean);
			if(bean.deductMoney > 0)
				deductMoney -= bean.deductMoney;
			adapterCoupon.notifyDataSetChanged();
			if(beans.size() == 0){
				judgeView(ShowType.ALL_VOUCHER);
			}
		}

	}

	/**
	 * Ratio editing is refused while more than one card is selected, because a ratio card must be
	 * the only one.
	 */
	public void showUpdateCouponAmountView(boolean modifyDiscountRatio, CardBean cardBean) {
		if(modifyDiscountRatio && beans.size() > 1) {
			promptDialog.showDialog(str_tips62 + "，" + str_tips66, DialogType.TYPE_PROMPT);
		}else{
			this.modifyDiscountRatio = modifyDiscountRatio;
			showUpdateCouponAmountView(cardBean);
		}
	}

	/**
	 * Opens the edit panel for cardBean with the current value preloaded and the limit in the
	 * hint, or hides it when cardBean is null.
	 */
	private void showUpdateCouponAmountView(CardBean cardBean) {
		currentCardBean = cardBean;
		if (cardBean != null) {
			double maxMoney = (modifyDiscountRatio ? money : (money - deductMoney) + cardBean.deductMoney);
			if(modifyDiscountRatio){
				if(cardBean.discount > 0){
					tempdeDuctMoney = currentCardBean.deductMoney;
				}else{
					tempdeDuctMoney = 0;
				}

			}else {
				tempdeDuctMoney = currentCardBean.deductMoney;
			}

			if (maxMoney > currentCardBean.left_price) {
				maxMoney = currentCardBean.left_price;
			}
			tv_update_msg.setVisibility(View.VISIBLE);

			if(modifyDiscountRatio){
				// In ratio mode the limit appears as a percentage of money, e.g. a limit of 110 on
				// 220 shows 50%.
				double str = (maxMoney / money) * 100F;
				tv_update_msg.setText(CommonUtils.fromHtml(str_modify_discount + "<br/>" + str_tips55 + CommonUtils.makeStr(CommonUtils.doubleToString2(str) + "%", "#FF0000", true)));

				if(currentCardBean.discount == 0){
					tv_coupon.setText("");
				}else{
					tv_coupon.setText(CommonUtils.doubleToString2(currentCardBean.discount * 100F));
				}
			}else {
				tv_update_msg.setText(CommonUtils.fromHtml(str_modify_deduct + "<br/>" + str_tips37 + CommonUtils.makeStr(CommonUtils.doubleToString(maxMoney), "#FF0000", true)));
				if(currentCardBean.deductMoney == 0){
					tv_coupon.setText("");
				}else{
					tv_coupon.setText(CommonUtils.doubleToString(currentCardBean.deductMoney));
				}
			}
			ll_all.setVisibility(View.GONE);
			tv_msg.setVisibility(View.GONE);
			ll_select.setVisibility(View.GONE);
			ll_update_amount.setVisibility(View.VISIBLE);
		}else{
			tv_update_msg.setVisibility(View.GONE);
			tv_coupon.setText("");
			// With the panel closed, the card selection row comes back only when the data area is
			// hidden and the member has cards.
			if(ll_data.getVisibility() == View.VISIBLE){
				ll_select.setVisibility(View.GONE);
			}else{
				if(alUserCard != null && alUserCard.size() > 0)
					ll_select.setVisibility(View.VISIBLE);
			}

			ll_all.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.VISIBLE);
			ll_update_amount.setVisibility(View.GONE);
		}

	}



	/**
	 * Stops at the first card that deducts nothing, or at a ratio card sharing the order, showing
	 * a prompt; otherwise the whole beans list goes to the dine fragment's order.
	 */
	private void updateCardBeans() {
		ArrayList<CardBean> selectBeans = new ArrayList<>();

		for (CardBean bean : beans) {
			if(bean.deductMoney <= 0){
				promptDialog.setUseHtml(true);
				promptDialog.showDialog(getString(R.string.str_tips57, CommonUtils.getCardBeanName(bean)), DialogType.TYPE_PROMPT);
				return;
			}

			if(beans.size() > 1 && bean.discount > 0){//need show prompt to user.
				promptDialog.setUseHtml(true);
				promptDialog.showDialog(str_tips62 + ", " + getString(R.string.str_tips61, CommonUtils.getCardBeanName(bean)), DialogType.TYPE_PROMPT);
				return;
			}
			if(bean.deductMoney > 0){
				selectBeans.add(bean);
			}else{
				unSelectCoupon(bean.sn);
			}
		}
		if (CommonFileds.dineActivity.dineFragment.currentDineBean != null) {
			if (CommonFileds.dineActivity.dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
				((DineChooseFragment) CommonFileds.dineActivity.dineFragment.currentDineBean.lastFragment).addCouponToOrder(beans);
			}

		}
	}

	/**
	 * Deselects every listed card with this sn and drops that sn from hmBeans.
	 */
	public void unSelectCoupon(String sn){
		if(alUserCard != null) {
			for (UserVoucher alUserCardItem : alUserCard) {
				if (alUserCardItem.sn.equals(sn)) {
					alUserCardItem.isSelect = false;
					hmBeans.remove(sn);
				}
			}
			userCardAdapter.notifyDataSetChanged();
		}
	}



	/**
	 * For a card (type 4), deselecting removes its bean and deduction; selecting re-adds a bean
	 * only if it is still in beans but missing from hmBeans; any other voucher type clears every
	 * selected card.
	 */
	public void setFromBeans(UserVoucher userVoucher) {
		if(userVoucher.voucher_type == 4) {
			if (!userVoucher.isSelect) {
				for (CardBean bean : beans) {
					if (bean.sn.equals(userVoucher.sn)) {
						hmBeans.remove(bean.sn);
						beans.remove(bean);
						if(bean.deductMoney > 0)
							deductMoney -= bean.deductMoney;
						break;
					}
				}
				adapterCoupon.notifyDataSetChanged();
				return;
			} else {
				for (CardBean bean : beans) {
					if (bean.sn.equals(userVoucher.sn)) {
						if(hmBeans.get(userVoucher.sn) == null){
							hmBeans.put(userVoucher.sn, bean);
                            beans.add(bean);
                        }
						break;
					}
				}
				adapterCoupon.notifyDataSetChanged();
				return;
			}
		}else{
            hmBeans.clear();
            beans.clear();
        }


		adapterCoupon.notifyDataSetChanged();
	}

    /**
     * "exchange" opens the points exchange window and the record and gift titles open a web
     * window; both receive the member of the dine fragment's current record, which must not be
     * null.
     */
    public void showDialogSmallWindow(String title){
        if(CommonFileds.dineChooseFragment != null) {
            Intent intent = new Intent();
            if (title.equals("purchase_records") || title.equals("voucher_use_rcords") || title.equals("gift")) {
                intent.setClass(this, DragWebViewActivity.class);
            } else if (title.equals("exchange")) {
                intent.setClass(this, DragExchangeJifenActivity.class);
            }


            intent.putExtra("membername", "" + CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean.fullname);
            intent.putExtra("jifen", CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean.jifen);
            intent.putExtra("memappid", "" + CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean.memappid);
            intent.putExtra("stores_id", "" + CommonFileds.currentStore.stores_id);
            intent.putExtra("table_flag", "" + CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag);
            intent.putExtra("type", title);
            startActivity(intent);
        }
    }

    public void setTvSetShowHide(boolean isShow){
        if(isShow){
            tv_set.setVisibility(View.VISIBLE);
        }else{
            tv_set.setVisibility(View.GONE);
        }
    }

	/**
	 * Collects the contact details of the dine record and of its member, when present, and opens
	 * the share dialog with them.
	 */
	public void shareSomething(String title){
        if (CommonFileds.dineChooseFragment == null) {
            return ;
        }
        String eamil = null;
        String phone = null;
        if (CommonFileds.dineChooseFragment.customerBean != null && CommonFileds.dineChooseFragment.customerBean.currentRecord != null) {
            eamil = CommonFileds.dineChooseFragment.customerBean.currentDineRecord.eamil;
            phone = CommonFileds.dineChooseFragment.customerBean.currentDineRecord.phone;
        }

        MemberBean memberBean = null;
        String email = null;
        String phone2 = null;
        if (CommonFileds.dineChooseFragment.customerBean.currentRecord != null && CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean != null) {
            memberBean = CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean;
            email = CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean.mail;
            phone2 = CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean.def_mobilenum;
            String membername = CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean.fullname;
            String stores_name = CommonFileds.currentStore.stores_name;
        }

        shareDialog.showDialog(title, eamil, phone, email, phone2, memberBean, 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Switches to member mode and rebuilds the detail view, so the lists reload and the screen
	 * scrolls to the paper with this paper_sn.
	 */
	public void locateToStampaGroup(String paper_sn) {
		oper = "member";
		this.paper_sn = paper_sn;
		showMember(selectedMemberBean);
	}
}
