/*
 * Runs the cashier's ordering screen. A row of numbered tabs each holds one open order as a
 * CustomerBean, with a goods-picking ChooseFragment and a PayFragment, and only the current tab's
 * last-shown screen is visible. On start it reopens the unexpired stored orders of the current
 * store, cashier and POS as tabs, or opens one empty tab, and it deletes stored rows when order
 * tabs close or empty tabs are left behind on exit. Scanner key presses build a code that, after
 * key code 61 or a 500 ms pause, is looked up in the goods table either as a weighed item or by
 * goods_sn. A title-bar switch between normal and offline mode is saved per store and POS, network
 * and printer status is relayed to the pay screen and dialogs, and state is shared through
 * CommonFileds statics and one transaction field that each begin/commit sequence reuses.
 */
package com.jalridor.pos.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.OrderMode;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AclasScaleDialog;
import com.jalridor.pos.custom.dialog.AskReserveOrderDialog;
import com.jalridor.pos.custom.dialog.ChangeCheckerDialog;
import com.jalridor.pos.custom.dialog.ChangePickupMethodDialog;
import com.jalridor.pos.custom.dialog.InformTCPDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.RestartPromptDialog;
import com.jalridor.pos.custom.dialog.ReviewMemberDialog;
import com.jalridor.pos.custom.dialog.ScanCouponDialog;
import com.jalridor.pos.custom.dialog.TempDialog;
import com.jalridor.pos.custom.dialog.TestTCPDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.dialog.UploadLocalOrderDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.MemberPopupWindow;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.LocalOrderBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.fragment.ChooseFragment;
import com.jalridor.pos.order.fragment.PayFragment;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements OnClickListener for the title-bar views registered through addClickListener. It also
 * implements UncaughtExceptionHandler, so initScanGun can install it as the process default while
 * it forwards every crash to the handler it replaced.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener , Thread.UncaughtExceptionHandler {

    private LinearLayout ll;
    private LinearLayout ll_customer;
    private LinearLayout ll_bt;
    private ImageView iv_add;
    private ImageView iv_sub;
    private FragmentManager fragmentManager;
    /**
     * Shared by every begin/commit sequence: a method begins a transaction here, helpers such as
     * createFragment add to it, and commit() commits whatever this field holds, so a begin must
     * come before those helpers.
     */
    private FragmentTransaction transaction;
    /**
     * Tabs keyed by their createTime in milliseconds; deleteUnUsedOrder scans it on exit. Restored
     * tabs that were not made current are never put here.
     */
    private HashMap<Long, CustomerBean> fragments;
    /**
     * One params object shared by every tab view and by the add and remove buttons, so changing it
     * affects all of them.
     */
    private LinearLayout.LayoutParams customerParams;
    private TextView tv_time;
    private TextView tv_title_close;
    public APIService mAPIService;
    private SessionManager sessionManager;
    /**
     * The tab whose screen is shown. Most handlers dereference it without a null check once
     * onCreate has added a tab.
     */
    public CustomerBean currentBean;
    private SimpleDateFormat formatter;
    /**
     * createTime of the current tab; subFragment uses it to drop the closing tab from fragments.
     */
    private long currentKey;
    /**
     * Widest the tab scroll view may grow before it is capped; it stays 0 until measured after the
     * first layout pass.
     */
    private int maxWidth;
    /**
     * Running label number for tabs. It rises with each new or restored tab and is never lowered
     * when a tab closes, so labels can skip numbers; changeChecker resets it to 0.
     */
    private int number = 0;
    private HorizontalScrollView scrollView;
    /**
     * Shared confirmation dialog. The flag passed to showDialog (1 to close a tab, 2 to leave the
     * screen) picks the action in its confirm callback.
     */
    private PromptDialog promptDialog;
    public Boolean isFristIn = true;
    private ImageLoaderConfiguration configuration;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Map<Integer, String> map;
    /**
     * Characters of the scan in progress. analysisKeyEvent appends to it, and
     * mScanningFishedRunnable reads and clears it.
     */
    private StringBuffer buffer;
    private Context context;
    public InformTCPDialog informTCPDialog;
    public String str_selected, str_del, str_search_goods, str_delete;
    public String str_save, str_cancel, str_add, str_bar_code;
    public String str_un_searched_goods, str_unit, str_total, str_money;
    public String str_img, str_text;
    public String str_tips2, str_tips5, str_tips6, str_tips7, str_tips9, str_tips14, str_tips15, str_tips16, str_tips17, str_tips15_1, str_tips20, str_tips21, str_tips22, str_tips25, str_tips27, str_tips28, str_tips32;
    public String str_tips34, str_tips35, str_tips36, str_tips38, str_tips39, str_tips40, str_tips43, str_tips52, str_tips53;
    public String str_weak_net_mode, str_standard_mode;
    public String str_tips3;
    public String str_msg3;
    public String str_open_account;
    public String str_bad_net;
    public String str_ask_fail;
    public String str_order_number, str_cashier, str_member_name,str_phone, str_addr, str_payment, str_change, str_paid_amount, str_meal_min, str_meal_max;
    public String str_cash_type, str_pos_id;
    public String strReprint;
    public String str_print_time;
    public String str_write_time;
    public String str_create_time;
    public String str_pay_time;
    public String str_page_overdue;
    public String str_order_create_fail;
    public String str_change_payment_fail;
    public String str_cancel_success;
    public String str_cancel_fail;
    public String str_retry;
    public String str_pay;
    public String str_repay;
    public String str_cash;
    public String str_cash_coupon;
    public String str_copied;
    public String str_should_pay;
    public String str_charge_cash;
    public String str_print_receipt;
    public String str_print_kitchen;
    public String str_print_drink;
    public String str_receipt;
    public String str_product;
    public String str_amount;
    public String str_total_commodity_price;
    public String str_deduction_amount;
    public String str_order_money;
    public String str_charge;
    public String str_back;
    public String str_cancel_order;
    public String str_rmb_flag;

    public int color_3F3F3F;
    public int color_white;
    public int color_img;
    public int color_text;

    public String str_allow_kitchen_print;
    public String str_pwd_right;
    public String str_select_member;
    public String str_un_selected;
    public String str_tips23;
    /**
     * Main-thread messages: 1 scrolls the tab row to its right end so the newest tab is visible, 2
     * closes the tempDialog shown while the search field loses focus, 3 leaves for ManageActivity,
     * and 100 redraws the PrintersAdapter carried in msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                    break;
                case 2:
                    tempDialog.dismiss();
                    break;
                case 3:
                    // Removes the stored orders of empty tabs before leaving, the same first step
                    // as the flag-2 confirmation.
                    deleteUnUsedOrder();
                    CommonFileds.activities.remove(OrderActivity.this);
                    if (CommonFileds.manageActivity != null) {
                        try {
                            // Refreshes the manage screen's offline-order list; any exception from
                            // it is swallowed so the exit still continues.
                            CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
                        } catch (Exception e) {

                        }
                        CommonFileds.manageActivity.refreshPosList();
                    }
                    startActivity(new Intent(OrderActivity.this, ManageActivity.class));
                    // Clearing this preference undoes the "normal_pos" value written in onCreate.
                    LocalPreference.getInstance(OrderActivity.this).putString("flag_is_need_to_type", null);
                    finish();
                    // no break: continues into case 100
                case 100:
                    ((PrintersAdapter) msg.obj).notifyDataSetChanged();
                    break;
            }

        }
    };

    /**
     * initScanGun hooks this into BaseActivity. The boolean from analysisKeyEvent tells the caller
     * whether the key was consumed.
     */
    private BaseActivity.OnScanListener onScanListener = new OnScanListener() {

        @Override
        public boolean onScanListener(int keyCode, KeyEvent event) {
            return analysisKeyEvent(event);
        }
    };

    /**
     * True while a Shift key is held, as tracked by checkLetterStatus; getInputCode uses it to
     * choose upper or lower case.
     */
    boolean mCaps;

    /**
     * Keypad definitions: the sixteen-key set goes to each tab's PayFragment, and the twelve-key
     * set below goes to the scale dialog.
     */
    private ArrayList<CounterBean> payCounterBeans;
    private ArrayList<CounterBean> scaleCounterBeans;

    public AskReserveOrderDialog askReserveOrderDialog;
    private ChangeCheckerDialog changeCheckerDialog;
    private DataBaseHelper dataBaseHelper;
    private LinearLayout ll_wifi;
    private TextView tv_wifi;
    private ImageView iv_wifi;
    private InputMethodManager inputMethodManager;
    public WaitDialog waitDialog;

    public ReviewMemberDialog reviewMemberDialog;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    public UploadLocalOrderDialog uploadLocalOrderDialog;
    public ScanCouponDialog scanCouponDialog;
    public TestTCPDialog testTCPDialog;
    public AclasScaleDialog scaleDialog;
    private MemberPopupWindow memberPopupWindow;
    private PromptDialog ipStatusDialog;
    public String sessionId, userId;

    /**
     * Static so that the nested static NetworkBroadcastReceiver can read them. Only initValues
     * fills them, so they stay null until an OrderActivity has been created.
     */
    private static String str_wifi_best, str_wifi_good, str_wifi_less, str_wifi_weak, str_wifi_no;
    public String str_tcp_sent, str_tcp_response, str_tcp_printed, str_reprint;
    public String str_is_alreadyin, str_is_notin, str_response;

    private LinearLayout ll_title_user;
    private ImageView iv_title_user, iv_title_checker;
    private TextView tv_title_username;

    private NetworkBroadcastReceiver receiver;
    private ArrayList<String> myActions = new ArrayList<String>();
    private TextView tv_off_stage;
    private LinearLayout ll_off_stage;
    private TextView tv_waimai_manage;
    private LinearLayout ll_waimai_manage;
    public LinearLayout ll_meal_msg;
    public TextView tv_meal_name;
    public TextView tv_meal_price;
    public TextView tv_meal_order;

    public String str_no_set_meal_rule;
    public String str_no_goods_in_meal_rule;

    public ImageView iv_printer_header;
    public ImageView iv_printer_footer;

    private TextView tv_restartapp;

    private TextView tv_tangshi;
    private TextView tv_test_tcp;
    private LinearLayout ll_weak_mode;
    private LinearLayout ll_mode;
    private TextView tv_weak_mode_count;
    private Switch switch_mode;
    private TextView tv_mode;

    /**
     * Shown by dispatchTouchEvent when the search field is disabled, and dismissed 50 ms later
     * through handler message 2.
     */
    private TempDialog tempDialog;
    private View view_title_temp;
    private View view_dialog, listView, view_dialog_item;
    /**
     * Half the close button's width, kept as a gap whenever maxWidth is computed.
     */
    private int spacing;

    public String str_device_not_found;
    public String str_start_recognition;
    /**
     * Set once maxWidth has been measured or taken from the tab row. subFragment clears it to
     * force a new measurement, and the add button adopts the row width only while it is false.
     */
    boolean isGetMax = false;
    public String str_zero, str_sure_pay, str_sure_pay_print, need_select_printer;
    private RestartPromptDialog restartPromptDialog;
    public String str_specification;
    /**
     * Default value only; initService replaces it with the mode saved for this store and POS.
     */
    public OrderMode mode = OrderMode.NETWORK_NORMAL;
    public String str_wait_num;
    public String str_order_no_goods;
    public String str_go_pay;
    public String str_qr_overdue;
    public String str_remarks;
    public String str_pay_complete;
    public String str_please_wait;

    public ChooseUSBDialog usbDialog;
    public MyNewPrinter myNewPrinter;

    public int oldMemberid, currentMemberid;

    /**
     * The last printer list read from the current store by refreshPrintersAdapter. It is kept when
     * a later read fails.
     */
    private ArrayList<StoreBean.PrinterMsg> alPrinters;

    /**
     * Intent extra key for the member object exchanged with SelectMemberActity, taken from the
     * MemberBean class's simple name.
     */
    public static final String STR_MEMBER_NAME = MemberResponse.MemberBean.class.getSimpleName();
    /**
     * Request code for member selection; onActivityResult matches it.
     */
    public static final int FLAG_ASK_MEMBER = 101;
    /**
     * Read in initService. When it is "1", callBackPrintStatus adds the front_ip and front_port
     * settings to the printer info and reports a connect with the Wi-Fi connected text.
     */
    private String printer_connect_type = "0";
    public HashMap<String, Integer> hmTcpPrintersStatus;

    /**
     * The setup order matters. initService fills mAPIService, the session ids and isCanWeight,
     * which init and initDialog use. init sets context before initValues formats strings through
     * it. initTitle finds the views judgeMode touches. The scanner, printer and optional scale
     * follow, and only then is a tab added, with restored orders taking priority.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        LocalPreference.getInstance(this).remove("vending_machine");// 移除自助点餐机标志
        LocalPreference.getInstance(this).putBoolean("flag_is_one_click_repair", false);
        // When CommonUtils.isNeedRestart returns true, onCreate stops here, leaving
        // CommonFileds.orderActivity, the views and the dialogs unset.
        if (CommonUtils.isNeedRestart(this)) {
            return;
        }
        // Marks the active screen type; both exit paths set it back to null.
        LocalPreference.getInstance(this).putString("flag_is_need_to_type", "normal_pos");
        CommonFileds.orderActivity = this;

        CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_write, 9);

        initService();

        init();

        initTitle();

        initScanGun();

        initPrinter();

        // isCanWeight was set by initService from the device_type setting.
        if (isCanWeight) {
            initAclasScaleDialog();
        }
        judgeMode(mode);
        // Relies on CommonFileds.manageActivity being non-null at this point.
        CommonFileds.manageActivity.startTcpClient();
        hmTcpPrintersStatus = new HashMap<>();
        // Each unexpired stored order of this store, cashier and POS reopens as a tab. With none,
        // or when the query failed and returned null, one empty tab is created.
        List<LocalOrderBean> orderBeans = getLocalOrders();
        if (orderBeans != null && orderBeans.size() > 0) {
            addLocalOrderToView(orderBeans);
        } else {
            addFragment();
        }
    }

    /**
     * Applies a mode to the title bar: it stores the mode, refreshes the pending offline-order
     * count, and sets the switch and label. The switch is not clickable, so it only mirrors the
     * mode; changes come through the ll_mode click in onClick.
     */
    public void judgeMode(OrderMode mode) {
        this.mode = mode;
        updateWeakModeLocalOrderCount();
        ll_mode.setVisibility(View.VISIBLE);
        if (mode == OrderMode.NETWORK_OFFLINE) {// 离线
            switch_mode.setChecked(true);
            tv_mode.setText(str_weak_net_mode);
        } else {
            switch_mode.setChecked(false);
            tv_mode.setText(str_standard_mode);
        }
    }

    /**
     * Counts the offline-mode orders saved for this store and POS. A non-zero count shows
     * ll_weak_mode, and onClick then blocks mode switching and turns the repair button into a
     * prompt.
     */
    public void updateWeakModeLocalOrderCount() {
        List<LocalModeOrderBean> localModeOrders = DBReserveUtils.getLocalModeOrders(this, CommonFileds.currentStore.stores_id, CommonFileds.currentPos.pos_history_id);
        if (localModeOrders != null && localModeOrders.size() > 0) {
            ll_weak_mode.setVisibility(View.VISIBLE);
            tv_weak_mode_count.setText("" + localModeOrders.size());
        } else {
            ll_weak_mode.setVisibility(View.GONE);
            tv_weak_mode_count.setText("0");
        }
    }

    /**
     * Builds the Retrofit API client with a 15-second connect timeout and Gson conversion. It then
     * reads the session ids, device settings and saved mode that the rest of this screen depends
     * on.
     */
    private void initService() {
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).client(httpClient).build();
        mAPIService = retrofit.create(APIService.class);
        sessionManager = SessionManager.getInstance(this);
        printer_connect_type = LocalPreference.getInstance(this).getString("printer_connect_type");
        String device_type = sessionManager.getSettingsDetails().get("device_type");// 设置 -> 设备类型
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        // Only a device_type of exactly "weight" after trimming enables the scale; a null or any
        // other value disables it.
        if (device_type != null && device_type.trim().equals("weight")) {
            isCanWeight = true;
        } else {
            isCanWeight = false;
        }
        // The key is "pos_mode" followed by the store id and POS id, e.g. store 3 and POS 12 give
        // "pos_mode312". onClick writes the mode under the same key.
        mode = sessionManager.getMode("pos_mode" + CommonFileds.currentStore.stores_id + CommonFileds.currentPos.pos_history_id);
    }

    private void init() {
        view_dialog = findViewById(R.id.view_dialog);
        listView = view_dialog.findViewById(R.id.listView);
        view_dialog_item = findViewById(R.id.view_dialog_item);
        dataBaseHelper = DataBaseHelper.getInstance(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        waitDialog = new WaitDialog(this);
        CommonUtils.getCurrentCheckerBean(dataBaseHelper);

        configuration = new ImageLoaderConfiguration.Builder(this).memoryCacheSize(20971520)
                .discCacheSize(104857600).build();
        // Images are cached on disk but not in memory, decoded as RGB_565 at two bytes per pixel,
        // and subsampled by whole-number factors.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
        // context must be set before initValues, which formats several strings through it.
        context = this;
        fragments = new HashMap<Long, CustomerBean>();
        // HH:mm labels the tab times; the same formatter rewrites the label when a tab is reset.
        formatter = new SimpleDateFormat("HH:mm");
        fragmentManager = getSupportFragmentManager();
        // The half-width "¥", the full-width "￥" or both together become the full-width sign. Any
        // other trimmed currency text is kept, e.g. "$" stays "$". A missing store or currency
        // gives an empty flag.
        if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null) {
            str_rmb_flag = CommonFileds.currentStore.currency1.trim();
            if (!str_rmb_flag.isEmpty() && "¥￥".contains(str_rmb_flag)) {
                str_rmb_flag = "￥";
            }
        } else {
            str_rmb_flag = "";
        }
        initValues();

        // initDialog needs sessionId, userId and mAPIService from initService and the strings from
        // initValues.
        initDialog();
        payCounterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_SIXTEEN);
        scaleCounterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_TWELVE);

        setWeight(R.id.ll_title_left, R.id.ll_title_right, CommonFileds.ORDER_WEIGHT_LIST);

        iv_printer_header = (ImageView) findViewById(R.id.iv_printer_header);
        iv_printer_footer = (ImageView) findViewById(R.id.iv_printer_footer);

        // INVISIBLE keeps the header and footer image views in the layout while they are hidden.
        // loadImage below still fills them, and nothing is loaded for an empty URL.
        iv_printer_header.setVisibility(View.INVISIBLE);
        iv_printer_footer.setVisibility(View.INVISIBLE);

        loadImage(CommonFileds.currentPos.header_img, iv_printer_header);
        loadImage(CommonFileds.currentPos.footer_img, iv_printer_footer);

    }

    /**
     * Creates the dialogs and the popup that this screen reuses, and wires their callbacks back
     * into the activity.
     */
    private void initDialog() {
        promptDialog = new PromptDialog(this, "");
        // Flag 1 comes from the remove-tab button when the tab holds a stored order. Flag 2 comes
        // from back(), which the close button and the Back key both call.
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Both flags first clear the customer display, stop the manage screen's TCP
                // printer and manager clients, and ask the current PayFragment to cancel its
                // order. Closing a single tab therefore stops those clients too.
                CommonUtils.updateDisplay(null, false);
                CommonFileds.manageActivity.stopTcpPrinterClient();
                CommonFileds.manageActivity.stopTcpManagerClient();
                if (currentBean != null && currentBean.payFragment != null) {
                    currentBean.payFragment.askToCancelOrder(false, true);
                }
                if (flag == 1) {
                    subFragment();
                } else if (flag == 2) {
                    deleteUnUsedOrder();
                    CommonFileds.activities.remove(OrderActivity.this);
                    if (CommonFileds.manageActivity != null) {
                        try {
                            CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
                        } catch (Exception e) {

                        }
                        CommonFileds.manageActivity.refreshPosList();

                    }
                    startActivity(new Intent(OrderActivity.this, ManageActivity.class));
                    LocalPreference.getInstance(OrderActivity.this).putString("flag_is_need_to_type", null);
                    finish();
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });
        changeCheckerDialog = new ChangeCheckerDialog(this);
        changeCheckerDialog.setOnListener(new ChangeCheckerDialog.OnListener() {
            @Override
            public void confirm(CheckerBean checkerBean) {
                changeChecker(checkerBean);
            }
        });

        scanCouponDialog = new ScanCouponDialog(this, sessionManager, mAPIService);
        // A finished coupon scan hands its cards to the ChooseFragment only when the current tab
        // shows that screen. Otherwise the list is dropped once the dialog closes.
        scanCouponDialog.setOnMyListener(new ScanCouponDialog.OnMyListener() {
            @Override
            public void complete(ArrayList<GetCardBySn.CardBean> list) {
                scanCouponDialog.dismiss();
                if (currentBean.lastFragment instanceof ChooseFragment) {
                    ((ChooseFragment) currentBean.lastFragment).setCardBeans(list);
                }
            }
        });
        testTCPDialog = new TestTCPDialog(this);
        uploadLocalOrderDialog = new UploadLocalOrderDialog(this, sessionId);

        askReserveOrderDialog = new AskReserveOrderDialog(this, userId, sessionId);
        updateOrNewMemberDialog = new UpdateOrNewMemberDialog(this, mAPIService, userId, sessionId);

        updateOrNewMemberDialog.setVoiceToFontListener(new UpdateOrNewMemberDialog.VoiceToFontListener() {
            @Override
            public void voiceToFont(EditText et) {
                // Speech results come back through onActivityResult with request code 1101 and are
                // passed to setVoiceToFont. If starting the recognizer throws, for example because
                // no recognition app is installed, a centered toast shows str_device_not_found.
                try {
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
                    startActivityForResult(intent,
                            1101);
                } catch (Exception e) {
                    MyToast.showToastInCenter(context, str_device_not_found);
                }
            }
        });

        reviewMemberDialog = new ReviewMemberDialog(this, mAPIService, userId, sessionId);
        memberPopupWindow = new MemberPopupWindow(this);
        memberPopupWindow.setOnMyListener(new MemberPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View v) {
                // The popup has three entries: create a new member, look up a member through the
                // review dialog, or pick one in SelectMemberActity.
                switch (v.getId()) {
                    case R.id.tv_new_member:
                        updateOrNewMemberDialog.showDialog(null, null);
                        break;
                    case R.id.tv_review_member:
                        reviewMemberDialog.showDialog(updateOrNewMemberDialog);
                        break;
                    case R.id.tv_select_member:
                        openSelectMemberActivity("select");
                        break;
                }
            }
        });

        ipStatusDialog = new PromptDialog(this, "");
        // Touching outside closes this IP-status dialog, and confirm also just dismisses it.
        ipStatusDialog.cancelOnTouch = true;
        ipStatusDialog.setOnListener(new PromptDialog.OnListener() {

            @Override
            public void restartApp() {

            }

            @Override
            public void confirm(int flag) {
                ipStatusDialog.dismiss();
            }

            @Override
            public void cancel() {

            }
        });

        restartPromptDialog = new RestartPromptDialog(this);
        // This prompt appears when offline orders are pending: restart goes through restartApp,
        // upload opens the upload list, and cancel does nothing.
        restartPromptDialog.setOnListener(new RestartPromptDialog.OnListener() {
            @Override
            public void restart(int flag) {
                restartApp();
            }

            @Override
            public void upload(int flag) {
                showUploadLocalOrderDialog();
            }

            @Override
            public void cancel(int flag) {

            }
        });
    }

    /**
     * Starts SelectMemberActity for a result, passing the tab's member and an "oper" extra. With
     * "member", nothing starts when there is no current tab, and a tab without a member is sent as
     * "select". With "select", the member is added only if a tab exists. Any other value, or null,
     * is passed unchanged with no member extra.
     */
    public void openSelectMemberActivity(String oper) {
        Intent intent = new Intent(this, SelectMemberActity.class);
        if (oper != null) {
            if (oper.equals("member")) {
                if (currentBean == null) {
                    return;
                }
                if (currentBean.memberBean != null) {
                    intent.putExtra(STR_MEMBER_NAME, currentBean.memberBean);
                } else {
                    intent.putExtra(STR_MEMBER_NAME, currentBean.memberBean);
                    oper = "select";
                }
            } else if (oper.equals("select")) {
                if (currentBean != null) {
                    intent.putExtra(STR_MEMBER_NAME, currentBean.memberBean);
                }
            }
        }
        intent.putExtra("oper", oper);
        startActivityForResult(intent, FLAG_ASK_MEMBER);
    }

    /**
     * Sets the one-click-repair flag, which onCreate clears again, and schedules
     * CommonUtils.reLogin on the manage screen 500 ms later through a Handler on the calling
     * thread's looper. It then finishes this activity; with no manage screen it only finishes.
     */
    private void restartApp() {
        LocalPreference.getInstance(context).putBoolean("flag_is_one_click_repair", true);
        if (CommonFileds.manageActivity != null) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    CommonUtils.reLogin(CommonFileds.manageActivity, false);
                }
            };
            handler.sendEmptyMessageDelayed(1, 500);
        }
        finish();
    }

    /**
     * Loads the offline-mode orders of this store and POS and hands them to the upload dialog,
     * which may receive a null or empty list.
     */
    public void showUploadLocalOrderDialog() {
        List<LocalModeOrderBean> localModeOrders = DBReserveUtils.getLocalModeOrders(this, CommonFileds.currentStore.stores_id, CommonFileds.currentPos.pos_history_id);
        uploadLocalOrderDialog.showDialog(localModeOrders);
    }

    /**
     * Caches colors and strings in public fields once; the fragments and dialogs read them
     * directly from there.
     */
    private void initValues() {
        Resources resources = getResources();

        color_white = resources.getColor(R.color.color_FFFFFF);
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
        color_img = resources.getColor(R.color.color_326002);
        color_text = resources.getColor(R.color.color_1A5D4E);

        str_tips3 = resources.getString(R.string.str_tips3);
        str_tips7 = resources.getString(R.string.str_tips7);
        str_tips15 = resources.getString(R.string.str_tips15);
        str_tips15_1 = resources.getString(R.string.str_tips15_1);
        str_tips16 = resources.getString(R.string.str_tips16);
        str_tips17 = resources.getString(R.string.str_tips17);

        str_msg3 = resources.getString(R.string.str_msg3);
        str_open_account = resources.getString(R.string.str_open_account);
        str_bad_net = resources.getString(R.string.str_bad_net);

        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_order_number = resources.getString(R.string.str_order_number);
        str_cashier = resources.getString(R.string.str_cashier);

        str_phone = resources.getString(R.string.str_phone);
        str_addr = resources.getString(R.string.str_addr);
        str_payment = resources.getString(R.string.str_payment);
        str_change = resources.getString(R.string.str_change);
        str_paid_amount = resources.getString(R.string.str_paid_amount);
        str_pos_id = resources.getString(R.string.str_dialogue_id);
        str_cash_type = resources.getString(R.string.str_cash_type);
        str_wait_num = resources.getString(R.string.str_wait_num);
        str_create_time = resources.getString(R.string.str_create_time);
        str_pay_time = resources.getString(R.string.str_pay_time);
        strReprint = resources.getString(R.string.strReprint);
        str_print_time = resources.getString(R.string.str_print_time);
        str_write_time = resources.getString(R.string.str_write_time);
        str_page_overdue = resources.getString(R.string.str_page_overdue);
        str_order_create_fail = resources.getString(R.string.str_order_create_fail);
        str_change_payment_fail = resources.getString(R.string.str_change_payment_fail);
        str_cancel_success = resources.getString(R.string.str_cancel_success);
        str_cancel_fail = resources.getString(R.string.str_cancel_fail);
        str_cash_coupon = resources.getString(R.string.str_cash_coupon);
        str_copied = resources.getString(R.string.str_copied);

        str_retry = resources.getString(R.string.str_retry);
        str_pay = resources.getString(R.string.str_pay);
        str_please_wait = resources.getString(R.string.str_please_wait);
        str_pay_complete = resources.getString(R.string.str_pay_complete);
        str_sure_pay = resources.getString(R.string.str_sure_pay);
        str_sure_pay_print = resources.getString(R.string.str_sure_pay_print);
        str_go_pay = resources.getString(R.string.str_go_pay);
        str_qr_overdue = resources.getString(R.string.str_qr_overdue);
        str_repay = resources.getString(R.string.str_repay);
        str_cash = resources.getString(R.string.str_cash);

        // str_select_member and str_member_name come from different resources, str_member_name and
        // str_member_name2.
        str_select_member = resources.getString(R.string.str_member_name);
        str_back = resources.getString(R.string.str_back);
        str_cancel_order = resources.getString(R.string.str_cancel_order);
        str_should_pay = resources.getString(R.string.str_should_pay);
        str_charge_cash = resources.getString(R.string.str_charge_cash);
        str_print_receipt = resources.getString(R.string.str_print_receipt);
        str_print_kitchen = resources.getString(R.string.str_print_kitchen);
        str_print_drink = resources.getString(R.string.str_print_drink);
        str_receipt = resources.getString(R.string.str_receipt);
        str_product = resources.getString(R.string.str_product);
        str_amount = resources.getString(R.string.str_amount);
        str_money = resources.getString(R.string.str_money);
        str_total = resources.getString(R.string.str_total);
        str_charge = resources.getString(R.string.str_charge);
        str_selected = resources.getString(R.string.str_selected);
        str_del = resources.getString(R.string.str_del);
        str_search_goods = resources.getString(R.string.str_search_goods);
        str_delete = resources.getString(R.string.str_delete);
        str_save = resources.getString(R.string.str_save);
        str_cancel = resources.getString(R.string.str_cancel);
        str_add = resources.getString(R.string.str_add);
        str_bar_code = resources.getString(R.string.str_bar_code);
        str_zero = resources.getString(R.string.str_zero);
        str_un_searched_goods = resources.getString(R.string.str_un_searched_goods);
        str_no_set_meal_rule = resources.getString(R.string.str_no_set_meal_rule);
        str_no_goods_in_meal_rule = resources.getString(R.string.str_no_goods_in_meal_rule);
        str_unit = resources.getString(R.string.str_unit);
        str_tips34 = resources.getString(R.string.str_tips34);
        str_tips52 = resources.getString(R.string.str_tips52);
        str_tips53 = resources.getString(R.string.str_tips53);
        str_tips2 = resources.getString(R.string.str_tips2);
        str_tips5 = resources.getString(R.string.str_tips5);
        str_pwd_right = resources.getString(R.string.str_pwd_right);
        str_tips9 = resources.getString(R.string.str_tips9);
        str_member_name = resources.getString(R.string.str_member_name2);
        str_img = resources.getString(R.string.str_img);
        str_text = resources.getString(R.string.str_text);
        str_tips20 = resources.getString(R.string.str_tips20);
        str_un_selected = resources.getString(R.string.str_un_selected);
        str_allow_kitchen_print = resources.getString(R.string.str_allow_kitchen_print);
        str_tips23 = resources.getString(R.string.str_tips23);
        str_tips25 = resources.getString(R.string.str_tips25);
        str_tips27 = resources.getString(R.string.str_tips27);
        str_tips28 = resources.getString(R.string.str_tips28);
        str_tips32 = resources.getString(R.string.str_tips32);
        str_tips35 = resources.getString(R.string.str_tips35);

        str_weak_net_mode = resources.getString(R.string.str_weak_net_mode);
        str_standard_mode = resources.getString(R.string.str_standard_mode);

        // These templates are formatted with CommonFileds.FLAG_INT and FLAG_STRING as their
        // arguments, so the flag values sit where the numbers and text belong.
        str_meal_min = context.getString(R.string.str_meal_min, CommonFileds.FLAG_INT, CommonFileds.FLAG_STRING);
        str_meal_max = context.getString(R.string.str_meal_max, CommonFileds.FLAG_INT, CommonFileds.FLAG_STRING);
        str_tips6 = context.getString(R.string.str_tips6, CommonFileds.FLAG_STRING);
        str_tips14 = context.getString(R.string.str_tips14, CommonFileds.FLAG_STRING);
        str_tips21 = context.getString(R.string.str_tips21, CommonFileds.FLAG_STRING);
        str_tips22 = context.getString(R.string.str_tips22, CommonFileds.FLAG_STRING);
        str_tips38 = context.getString(R.string.str_tips38, CommonFileds.FLAG_STRING);
        str_tips39 = context.getString(R.string.str_tips39, CommonFileds.FLAG_STRING);
        str_tips36 = resources.getString(R.string.str_tips36);
        str_tips40 = resources.getString(R.string.str_tips40);
        str_tips43 = resources.getString(R.string.str_tips43);

        need_select_printer = resources.getString(R.string.need_select_printer);
        str_order_no_goods = resources.getString(R.string.str_order_no_goods);
        str_remarks = resources.getString(R.string.str_remarks);
        str_total_commodity_price = context.getString(R.string.str_total_commodity_price);
        str_deduction_amount = context.getString(R.string.str_deduction_amount);
        str_order_money = context.getString(R.string.str_order_money);

        str_start_recognition = context.getString(R.string.str_start_recognition);
        str_device_not_found = context.getString(R.string.str_device_not_found);
        str_specification = context.getString(R.string.str_specification);

        // Fills the static Wi-Fi level strings that NetworkBroadcastReceiver reads.
        str_wifi_best = this.getString(R.string.str_wifi_best);
        str_wifi_good = this.getString(R.string.str_wifi_good);
        str_wifi_less = this.getString(R.string.str_wifi_less);
        str_wifi_weak = this.getString(R.string.str_wifi_weak);
        str_wifi_no = this.getString(R.string.str_wifi_no);
        str_tcp_sent = this.getString(R.string.tcp_sent);
        str_tcp_response = this.getString(R.string.tcp_response);
        str_tcp_printed = this.getString(R.string.tcp_printed);
        str_reprint = this.getString(R.string.str_reprint);

        str_is_alreadyin = this.getString(R.string.str_is_alreadyin);
        str_is_notin = this.getString(R.string.str_is_notin);

        str_response = this.getString(R.string.str_response);
    }

    /**
     * Finds and sizes the title-bar views, hides the parts this screen does not use, and registers
     * click handling. It also creates the network receiver that onStart registers.
     */
    private void initTitle() {

        View view_title = findViewById(R.id.view_title);
        ViewGroup.LayoutParams titleParams = view_title.getLayoutParams();
        // A title view without layout params gets full width and maxTitleHeight; otherwise only
        // its height is corrected.
        if (titleParams == null) {
            view_title.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, maxTitleHeight));
        } else {
            if (titleParams.height != maxTitleHeight) {
                titleParams.height = maxTitleHeight;
            }
        }
        ImageView iv_title_flag = (ImageView) findViewById(R.id.iv_title_flag);
        TextView tv_title_login = (TextView) findViewById(R.id.tv_title_login);
        TextView tv_title_pos = (TextView) findViewById(R.id.tv_title_pos);
        TextView tv_title_store = (TextView) findViewById(R.id.tv_title_store);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText(CommonUtils.getCurrentTime("HH:mm"));
        tv_time.setVisibility(View.VISIBLE);

        // The logo is a square inset by 5 dp on each side. With maxTitleHeight at 60 px and 5 dp
        // at 10 px, it is 40 × 40 px.
        int iconWH = maxTitleHeight - CommonUtils.dp2px(this, 5) * 2;
        iv_title_flag.getLayoutParams().width = iconWH;
        iv_title_flag.getLayoutParams().height = iconWH;
        loadImage(CommonFileds.currentStore.stores_logo, iv_title_flag);
        ll_title_user = (LinearLayout) findViewById(R.id.ll_title_user);
        iv_title_user = (ImageView) findViewById(R.id.iv_title_user);
        iv_title_checker = (ImageView) findViewById(R.id.iv_title_checker);

        tv_title_username = (TextView) findViewById(R.id.tv_title_username);
        findViewById(R.id.iv_title_setting).setVisibility(View.GONE);
        // With no checker the name is blank, and onClick then ignores taps on the user area.
        if (CommonFileds.currentChecker != null) {
            tv_title_username.setText(CommonFileds.currentChecker.cashier_username + "");
        } else {
            tv_title_username.setText("");
        }

        LinearLayout right = (LinearLayout) findViewById(R.id.ll_title_right);
        ll = (LinearLayout) findViewById(R.id.ll);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_sub = (ImageView) findViewById(R.id.iv_sub);

        view_title_temp = (View) findViewById(R.id.view_title_temp);

        tv_test_tcp = (TextView) findViewById(R.id.tv_test_tcp);
        ll_weak_mode = (LinearLayout) findViewById(R.id.ll_weak_mode);
        ll_mode = (LinearLayout) findViewById(R.id.ll_mode);
        switch_mode = (Switch) findViewById(R.id.switch_mode);
        tv_weak_mode_count = (TextView) findViewById(R.id.tv_weak_mode_count);
        tv_mode = (TextView) findViewById(R.id.tv_mode);

        tv_tangshi = (TextView) findViewById(R.id.tv_tangshi);
        ll_off_stage = (LinearLayout) findViewById(R.id.ll_off_stage);
        tv_off_stage = (TextView) findViewById(R.id.tv_off_stage);
        ll_waimai_manage = (LinearLayout) findViewById(R.id.ll_waimai_manage);
        tv_waimai_manage = (TextView) findViewById(R.id.tv_waimai_manage);

        tv_tangshi.setVisibility(View.GONE);
        ll_off_stage.setVisibility(View.GONE);
        ll_waimai_manage.setVisibility(View.GONE);

        tv_restartapp = (TextView) findViewById(R.id.tv_restartapp);
        tv_restartapp.setVisibility(View.GONE);
        tv_weak_mode_count.setText("");

        ll_wifi = (LinearLayout) findViewById(R.id.ll_wifi);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
        tv_wifi.setText("");

        tv_title_close = (TextView) findViewById(R.id.tv_title_close);

        // Widths are only known after layout, so this runs posted and is skipped once maxWidth is
        // positive. maxWidth is ll's width minus ll_bt's padding, both icon bitmaps with their
        // padding, and half the close button. E.g. 1000 − (10 + 60 + 60) − 40 = 830 px.
        ll.post(new Runnable() {
            public void run() {
                if (maxWidth <= 0) {

                    Resources resources = getResources();
                    int width = ll_bt.getPaddingLeft() + ll_bt.getPaddingRight();

                    Bitmap addBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_add);
                    width = width + iv_add.getPaddingLeft() + iv_add.getPaddingRight() + addBitmap.getWidth();

                    Bitmap subBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_sub);
                    width = width + iv_sub.getPaddingLeft() + iv_sub.getPaddingRight() + subBitmap.getWidth();
                    spacing = tv_title_close.getWidth() / 2;
                    maxWidth = ll.getWidth() - width - spacing;
                    isGetMax = true;
                }
            }
        });
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_sub = (ImageView) findViewById(R.id.iv_sub);

        iv_title_flag.setVisibility(View.VISIBLE);
        tv_title_login.setVisibility(View.GONE);
        tv_title_pos.setVisibility(View.GONE);
        tv_title_store.setVisibility(View.GONE);

        ll_title_user.setVisibility(View.VISIBLE);
        iv_title_user.setVisibility(View.GONE);
        iv_title_checker.setVisibility(View.VISIBLE);

        right.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        ll_bt.setVisibility(View.VISIBLE);
        view_title_temp.setVisibility(View.VISIBLE);
        tv_title_close.setVisibility(View.VISIBLE);

        switch_mode.setClickable(false);
        if (CommonFileds.isPad) {
            tv_test_tcp.setVisibility(View.VISIBLE);
        }

        addClickListener(ll_title_user);
        addClickListener(iv_add);
        addClickListener(iv_sub);
        addClickListener(tv_test_tcp);
        addClickListener(ll_weak_mode);
        addClickListener(ll_mode);
        addClickListener(tv_wifi);
        addClickListener(iv_wifi);
        addClickListener(tv_title_close);
        addClickListener(tv_restartapp);

        // The tab views, iv_add and iv_sub share one params object: wrap width, full height, a 3
        // dp top margin and a 2 dp right margin.
        int marginRight = CommonUtils.dp2px(context, 2);
        int y = CommonUtils.dp2px(context, 3);
        customerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customerParams.setMargins(0, y, marginRight, 0);
        iv_add.setLayoutParams(customerParams);
        iv_sub.setLayoutParams(customerParams);

        // The receiver reacts to connectivity changes and Wi-Fi signal changes. onStart registers
        // it for exactly these actions, and onStop unregisters it.
        myActions.add(ConnectivityManager.CONNECTIVITY_ACTION);
        myActions.add(WifiManager.RSSI_CHANGED_ACTION);
        receiver = new NetworkBroadcastReceiver(this, tv_wifi, iv_wifi, ll_wifi, myActions);

        CommonUtils.setWaterRippleForView(this, iv_add);
        CommonUtils.setWaterRippleForView(this, iv_sub);
        CommonUtils.setWaterRippleForView(this, tv_restartapp);
    }

    /**
     * Rebuilds one tab per stored order, in list order, with each tab's key and time label taken
     * from order_sn as a millisecond timestamp. Only the last order becomes current, gets its
     * screens and is put into fragments; the others get screens on their first click through
     * clickOrder. One transaction spans the loop and is committed with the last tab.
     */
    private void addLocalOrderToView(List<LocalOrderBean> orderBeans) {
        int length = orderBeans.size();

        transaction = fragmentManager.beginTransaction();
        for (LocalOrderBean orderBean : orderBeans) {
            number++;
            CustomerBean cb = new CustomerBean();
            // Offline mode starts each tab with is_print 1 and normal mode with 0; onClick changes
            // this when the mode changes.
            if (mode == OrderMode.NETWORK_OFFLINE) {
                cb.is_print = 1;
            } else {
                cb.is_print = 0;
            }
            cb.createTime = orderBean.order_sn;
            cb.orderBean = orderBean;
            cb.view = View.inflate(this, R.layout.layout_customer_item, null);
            cb.tv_num = (TextView) cb.view.findViewById(R.id.tv_num);
            cb.tv_time = (TextView) cb.view.findViewById(R.id.tv_time);
            cb.tv_num.setText(number + "");

            // The long order_sn is passed straight to format, which DateFormat accepts as a
            // millisecond Number. E.g. an order created at 14:05 shows "14:05".
            cb.tv_time.setText(formatter.format(cb.createTime));

            cb.view.setLayoutParams(customerParams);
            // The tag lets the click listener and the later index-based lookups get back from a
            // tab view to its CustomerBean.
            cb.view.setTag(cb);
            cb.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == currentBean) {
                        return;
                    }
                    clickOrder(v);
                }
            });
            ll_customer.addView(cb.view, ll_customer.getChildCount());

            // The reference check finds the last element. With three orders, the first two get the
            // inactive background and the third becomes current; a single order goes straight to
            // the else branch.
            if (length > 1 && orderBean != orderBeans.get(length - 1)) {
                cb.tv_time.setVisibility(View.VISIBLE);
                cb.view.setBackgroundResource(R.drawable.bg_f6cb86_top);
            } else {
                currentBean = cb;
                currentKey = currentBean.createTime;
                currentBean.tv_time.setVisibility(View.VISIBLE);
                currentBean.view.setBackgroundResource(R.drawable.bg_eeeeee_top);
                fragments.put(currentBean.createTime, currentBean);

                createFragment();
                commit();
            }
        }
        // Once the tabs are laid out, maxWidth falls back to ll's width minus ll_bt and half the
        // close button if it is still unmeasured. The scroll view is capped at maxWidth once the
        // tab row reaches it and wraps otherwise, and message 1 scrolls to the newest tab after
        // 300 ms.
        ll_customer.post(new Runnable() {
            public void run() {
                if (maxWidth <= 0) {
                    spacing = tv_title_close.getWidth() / 2;
                    maxWidth = ll.getWidth() - ll_bt.getWidth() - spacing;
                    isGetMax = true;
                }

                if (ll_customer.getWidth() >= maxWidth) {
                    scrollView.getLayoutParams().width = maxWidth;
                } else {
                    scrollView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                handler.sendEmptyMessageDelayed(1, 300);
            }
        });
    }

    /**
     * Needs an open transaction in the field. It adds both of currentBean's screens to
     * main_fragment, hides the pay screen and shows the chooser, which becomes lastFragment; the
     * caller commits.
     */
    private void createFragment() {
        currentBean.chooseFragment = new ChooseFragment(this, currentBean);
        currentBean.payFragment = new PayFragment(this, currentBean, payCounterBeans);

        transaction.add(R.id.main_fragment, currentBean.chooseFragment);
        transaction.add(R.id.main_fragment, currentBean.payFragment);

        currentBean.lastFragment = currentBean.chooseFragment;

        transaction.hide(currentBean.payFragment);
        transaction.show(currentBean.lastFragment);
    }

    /**
     * Switches tabs. It greys out the old tab, hides its visible screen, selects the tapped tab,
     * creates that tab's screens on its first visit, shows its last screen and tells the customer
     * display about it. The tab listeners skip this when the current tab is tapped.
     */
    private void clickOrder(View v) {

        currentBean.tv_time.setVisibility(View.VISIBLE);
        currentBean.view.setBackgroundResource(R.drawable.bg_f6cb86_top);

        transaction = fragmentManager.beginTransaction();
        transaction.hide(currentBean.lastFragment);

        currentBean = (CustomerBean) v.getTag();
        currentKey = currentBean.createTime;

        currentBean.tv_time.setVisibility(View.VISIBLE);
        currentBean.view.setBackgroundResource(R.drawable.bg_eeeeee_top);

        if (currentBean.lastFragment == null) {
            createFragment();
        }
        transaction.show(currentBean.lastFragment);
        commit();
        CommonUtils.updateDisplay(currentBean.lastFragment, true);
    }

    /**
     * Opens a new empty tab keyed by the current time in milliseconds and labels it with the next
     * number and HH:mm. It hides the previous tab's screen and makes the new tab current with
     * fresh screens. A second tab created in the same millisecond would take the same key in
     * fragments.
     */
    public void addFragment() {
        // The customer display is cleared because the new tab starts empty.
        CommonUtils.updateDisplay(null, false);
        transaction = fragmentManager.beginTransaction();

        number++;
        Date date = new Date();
        String time = formatter.format(date);
        currentKey = date.getTime();

        CustomerBean cb = new CustomerBean();
        if (mode == OrderMode.NETWORK_OFFLINE) {
            cb.is_print = 1;
        } else {
            cb.is_print = 0;
        }
        cb.createTime = currentKey;
        cb.view = View.inflate(this, R.layout.layout_customer_item, null);
        cb.tv_num = (TextView) cb.view.findViewById(R.id.tv_num);
        cb.tv_time = (TextView) cb.view.findViewById(R.id.tv_time);

        cb.tv_time.setVisibility(View.VISIBLE);

        cb.tv_num.setText(number + "");
        cb.tv_time.setText(time);

        cb.view.setLayoutParams(customerParams);
        cb.view.setTag(cb);
        CommonUtils.setWaterRippleForView(this, cb.view);
        // Tabs are appended at the end of the row; subFragment and changeChecker both walk them in
        // this order.
        ll_customer.addView(cb.view, ll_customer.getChildCount());

        cb.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == currentBean) {
                    return;
                }
                clickOrder(v);
            }
        });

        // currentBean is null only for the first tab opened in onCreate.
        if (currentBean != null) {
            currentBean.tv_time.setVisibility(View.VISIBLE);
            currentBean.view.setBackgroundResource(R.drawable.bg_f6cb86_top);

            transaction.hide(currentBean.lastFragment);
        }
        currentBean = cb;
        currentBean.view.setBackgroundResource(R.drawable.bg_eeeeee_top);

        fragments.put(currentBean.createTime, currentBean);

        createFragment();

        commit();

        // Scrolls the tab row to its end after 300 ms so the new tab is visible.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    /**
     * Closes the current tab. A lone tab is never removed: it gets a new time, zeroed totals, no
     * order or member, reset screens and the chooser shown again. Otherwise its screens and view
     * go, and the tab now at the same index becomes current, or the previous tab when the last one
     * closes. E.g. closing index 1 of three selects the former index 2, and closing index 2
     * selects index 1.
     */
    public void subFragment() {
        int showChildCount = ll_customer.getChildCount();
        int position = ll_customer.indexOfChild(currentBean.view);
        // A tab tied to a stored order has its order and cart rows deleted first, whichever branch
        // follows.
        if (currentBean != null && currentBean.orderBean != null) {
            removeLocalOrder(currentBean.createTime);
        }

        if (showChildCount == 1) {
            CommonUtils.updateDisplay(null, false);
            currentBean.createTime = System.currentTimeMillis();
            currentBean.tv_time.setText(formatter.format(new Date(currentBean.createTime)));
            currentBean.count = 0;
            currentBean.total = 0;
            currentBean.deductMoney = 0;
            currentBean.orderBean = null;
            currentBean.memberBean = null;
            // resetAll clears both screens so the tab looks new, while the fragment objects
            // themselves are reused.
            currentBean.chooseFragment.resetAll();
            currentBean.payFragment.resetAll();

            if (currentBean.chooseFragment.isHidden()) {
                changeFragment(currentBean.chooseFragment, currentBean);
            }
        } else {
            if (position == 0) {
                position = 0;
            } else if (position == showChildCount - 1) {
                position--;
            }

            transaction = fragmentManager.beginTransaction();
            // currentKey still holds the closing tab's key here; it is replaced a few lines below.
            fragments.remove(currentKey);

            ll_customer.removeView(currentBean.view);

            transaction.remove(currentBean.chooseFragment);
            transaction.remove(currentBean.payFragment);

            // The closed tab's view is already removed, so position now points at the neighbour
            // chosen above.
            currentBean = (CustomerBean) ll_customer.getChildAt(position).getTag();
            currentKey = currentBean.createTime;

            currentBean.tv_time.setVisibility(View.VISIBLE);
            currentBean.view.setBackgroundResource(R.drawable.bg_eeeeee_top);

            if (currentBean.lastFragment == null) {
                createFragment();
            }
            CommonUtils.updateDisplay(currentBean.lastFragment, true);
            transaction.show(currentBean.lastFragment);
            commit();
        }

        // When the row was capped, shrinking back is checked after layout. Once the remaining tabs
        // fit within maxWidth, the scroll view wraps again. If isGetMax was set, it is cleared and
        // maxWidth is remeasured from ll and ll_bt less spacing.
        if (scrollView.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            ll_customer.post(new Runnable() {
                public void run() {
                    if (ll_customer.getWidth() <= maxWidth) {
                        if (isGetMax) {
                            isGetMax = false;
                            maxWidth = ll.getWidth() - ll_bt.getWidth() - spacing;
                        }
                        scrollView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            });
        }
    }

    /**
     * Swaps which of bean's two screens is visible and records it as lastFragment, so switching
     * back to the tab shows the same screen. bean.lastFragment must already exist.
     */
    public void changeFragment(Fragment showFragment, CustomerBean bean) {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(bean.lastFragment);
        bean.lastFragment = showFragment;
        transaction.show(bean.lastFragment);
        commit();
    }

    /**
     * Commits the shared transaction. Every caller begins one first, so each begin pairs with
     * exactly one commit.
     */
    private void commit() {

        transaction.commit();
    }

    /**
     * Makes the view clickable and routes its taps to onClick.
     */
    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * Sizes the pickup-method dialog from this layout: the gap between view_dialog and its list,
     * and the height of one item row.
     */
    public void showChangeTakeMethodDialog(ChangePickupMethodDialog changePickupMethodDialog, LocalCartBean localCartBean, ArrayList<StoreBean.MyTakeWay> myTakeWays) {
        changePickupMethodDialog.showDialog(view_dialog.getHeight() - listView.getHeight(), view_dialog_item.getHeight(), localCartBean, myTakeWays);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_restartapp:// 一键修复
                // With offline orders pending, the user is asked first whether to restart or
                // upload; otherwise the app restarts at once.
                if (ll_weak_mode.getVisibility() == View.VISIBLE) {
                    restartPromptDialog.showDialog();
                } else {
                    restartApp();
                }
                break;
            case R.id.iv_add:
                // A new tab may overflow the row. When the spacer view_title_temp has shrunk to
                // spacing or less and the tabs are wider than maxWidth, the scroll view width is
                // fixed; maxWidth becomes the row width only if it was never set. Otherwise the
                // scroll view wraps its content.
                int iv_sub_width = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (view_title_temp.getWidth() <= spacing && ll_customer.getWidth() > maxWidth) {
                    if (!isGetMax) {
                        isGetMax = true;
                        maxWidth = ll_customer.getWidth();
                    }
                    iv_sub_width = maxWidth;
                }
                if (scrollView.getLayoutParams().width != iv_sub_width) {
                    scrollView.getLayoutParams().width = iv_sub_width;
                }
                addFragment();
                break;
            case R.id.iv_sub:
                // A tab with a stored order needs confirmation (flag 1); an empty one closes at
                // once.
                if (currentBean != null && currentBean.orderBean != null) {
                    promptDialog.showDialog(1, str_tips5, CommonFileds.DialogType.TYPE_CONFIRM);
                } else {
                    subFragment();
                }
                break;
            case R.id.tv_title_close:
                back();
                break;
            case R.id.tv_test_tcp:
                testTCPDialog.showDialog();
                break;
            case R.id.ll_title_user:
                if (CommonFileds.currentChecker != null) {
                    changeCheckerDialog.showDialog(view_dialog.getHeight() - listView.getHeight(), view_dialog_item.getHeight());
                }
                break;
            case R.id.ll_mode:
            case R.id.switch_mode:
                // Switching is refused in three cases: going offline while the POS para_waitnum is
                // 0, offline orders still pending upload (the counter shakes), or a current tab
                // whose pay view is not visible. Otherwise the mode flips, the current tab's
                // kitchen-print default follows it, and the mode is saved under the same key
                // initService reads.
                if (CommonFileds.currentPos.para_waitnum == 0 && mode == OrderMode.NETWORK_NORMAL) {
                    MyToast.showToastInCenter(this, str_tips28);

                    return;
                }
                if (ll_weak_mode.getVisibility() == View.VISIBLE) {
                    CommonUtils.shakeView(context, ll_weak_mode);
                    return;
                }
                if (currentBean != null && currentBean.payFragment != null) {
                    if (currentBean.payFragment.view_pay.getVisibility() != View.VISIBLE) {
                        MyToast.showToastInCenter(this, str_tips32);
                        return;
                    }
                }
                if (mode == OrderMode.NETWORK_OFFLINE) {
                    mode = OrderMode.NETWORK_NORMAL;
                } else {
                    mode = OrderMode.NETWORK_OFFLINE;
                }
                if (currentBean != null) {
                    if (mode == OrderMode.NETWORK_OFFLINE) {
                        currentBean.is_print = 1;
                    } else {
                        currentBean.is_print = 0;
                    }
                    if (currentBean.chooseFragment != null) {
                        currentBean.chooseFragment.setKitchenPrintStatus();
                    }
                }
                sessionManager.putMode("pos_mode" + CommonFileds.currentStore.stores_id + CommonFileds.currentPos.pos_history_id, mode);
                judgeMode(mode);
                break;
            case R.id.tv_wifi:
                CommonUtils.goToWifiSettings(this);
                break;
            case R.id.iv_wifi:
                ipStatusDialog.showIpStatusDialog(CommonFileds.DialogType.TYPE_PROMPT, CommonFileds.OPERFLAG.IP_STATUS);
                break;
            case R.id.ll_weak_mode:
                showUploadLocalOrderDialog();
                break;
        }

    }

    /**
     * Makes cb1 the logged-in cashier: the old cashier's is_default becomes 0 and the new one's 1,
     * with database errors ignored. The tabs then follow the new cashier. If that cashier has
     * stored orders, every tab is rebuilt from them; otherwise only the first tab stays, reset
     * with a new time and number 1.
     */
    public void changeChecker(CheckerBean cb1) {
        MyToast.showToastInCenter(context, str_pwd_right);
        if (CommonFileds.currentChecker != null) {
            Dao<CheckerBean, Object> checkerDao = dataBaseHelper.getLastDao(CheckerBean.class);
            UpdateBuilder<CheckerBean, Object> updateBuilder = checkerDao.updateBuilder();
            try {
                Where<CheckerBean, Object> where = updateBuilder.where();
                where.eq("cashier_id", CommonFileds.currentChecker.cashier_id);
                updateBuilder.updateColumnValue("is_default", 0);
                updateBuilder.update();
            } catch (Exception e) {

            }
        }
        CommonFileds.currentChecker = cb1;
        tv_title_username.setText(CommonFileds.currentChecker.cashier_username + "");
        Dao<CheckerBean, Object> checkerDao = dataBaseHelper.getLastDao(CheckerBean.class);

        UpdateBuilder<CheckerBean, Object> updateBuilder = checkerDao.updateBuilder();
        try {
            Where<CheckerBean, Object> where = updateBuilder.where();
            where.eq("cashier_id", CommonFileds.currentChecker.cashier_id);
            updateBuilder.updateColumnValue("is_default", 1);
            updateBuilder.update();
        } catch (Exception e) {

        }
        waitDialog.showDialog(null, true);
        List<LocalOrderBean> orderBeans = getLocalOrders();
        // Tab numbering restarts, and both branches below count up again from 1.
        number = 0;
        if (orderBeans != null && orderBeans.size() > 0) {

            // All tabs' screens are removed, then their views, and currentBean is cleared so
            // addLocalOrderToView starts fresh.
            removeTabFragments(0);
            ll_customer.removeAllViews();
            fragments.clear();
            currentBean = null;

            addLocalOrderToView(orderBeans);

        } else {
            int showChildCount = ll_customer.getChildCount();
            // Keeps the first tab and drops the rest; ll_customer must still hold at least one
            // tab.
            if (showChildCount > 1) {
                removeTabFragments(1);
                ll_customer.removeViews(1, showChildCount - 1);
            }
            fragments.clear();
            currentBean = (CustomerBean) ll_customer.getChildAt(0).getTag();
            currentBean.createTime = System.currentTimeMillis();

            currentBean.tv_time.setText(formatter.format(new Date(currentBean.createTime)));

            number++;
            currentBean.tv_num.setText(number + "");

            fragments.put(currentBean.createTime, currentBean);
            // A tab that was restored without being made current has no screens yet, so they are
            // created; an existing tab is cleared the same way subFragment clears a lone tab.
            if (currentBean.lastFragment == null) {
                transaction = fragmentManager.beginTransaction();
                createFragment();
                commit();
            } else {
                currentBean.count = 0;
                currentBean.total = 0;
                currentBean.deductMoney = 0;
                currentBean.orderBean = null;
                currentBean.memberBean = null;
                currentBean.chooseFragment.resetAll();
                currentBean.payFragment.resetAll();

                if (currentBean.chooseFragment.isHidden()) {
                    changeFragment(currentBean.chooseFragment, currentBean);
                }
            }
        }
        waitDialog.dismiss();
    }

    /** Removes the order and pay screens of the tabs from the given one to the last. */
    private void removeTabFragments(int from) {
        transaction = fragmentManager.beginTransaction();
        for (int i = from; i < ll_customer.getChildCount(); i++) {
            CustomerBean oldBean = (CustomerBean) ll_customer.getChildAt(i).getTag();
            // Tabs whose screens were never created have a null chooseFragment and are skipped.
            if (oldBean.chooseFragment != null) {
                transaction.remove(oldBean.chooseFragment);
                transaction.remove(oldBean.payFragment);
            }
        }
        commit();
    }

    /**
     * Flag 2 makes the confirmation leave this screen for ManageActivity.
     */
    private void back() {
        promptDialog.showDialog(2, str_tips2, CommonFileds.DialogType.TYPE_CONFIRM);
    }

    /**
     * Before leaving, deletes the LocalOrderBean rows whose order_sn equals the key of a tab in
     * fragments that holds no goods (count 0). The delete runs as one IN query, and errors are
     * ignored. Cart rows are not touched here, and tabs that are missing from fragments are not
     * checked.
     */
    private void deleteUnUsedOrder() {
        ArrayList<Long> orderSn = new ArrayList<Long>();
        for (Map.Entry<Long, CustomerBean> entry : fragments.entrySet()) {
            CustomerBean cb = entry.getValue();
            if (cb.count == 0) {
                orderSn.add(entry.getKey());
            }
        }

        if (orderSn.size() > 0) {
            Dao<LocalOrderBean, Object> dao = dataBaseHelper.getLastDao(LocalOrderBean.class);
            if (dao != null) {
                try {
                    DeleteBuilder<LocalOrderBean, Object> deleteBuilder = dao.deleteBuilder();
                    Where<LocalOrderBean, Object> where = deleteBuilder.where();
                    where.in("order_sn", orderSn);
                    deleteBuilder.delete();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Nothing happens for a null or blank URL, so the view keeps its current image.
     */
    public void loadImage(String url, ImageView img) {
        if (url != null && url.trim().length() != 0) {
            imageLoader.displayImage(url, img, options, null, null);
        }
    }

    private final Handler mPrintHandler = new Handler() {
        public void handleMessage(Message message) {
        }
    };

    /**
     * A null or blank URL shows defaultResId instead.
     */
    public void loadImage(String url, ImageView img, int defaultResId) {
        if (url != null && url.trim().length() != 0) {
            imageLoader.displayImage(url, img, options, null, null);
        } else {
            img.setImageResource(defaultResId);
        }
    }

    /**
     * Same blank-URL rule, but it loads through Glide with Glide's own caching, not the
     * ImageLoader options.
     */
    public void loadImageGlide(String url, ImageView img) {
        if (url != null && url.trim().length() != 0) {
            Glide.with(context).load(url).into(img);
        }
    }

    /**
     * Returns every stored checker, or an empty list when the DAO is missing or the query fails,
     * so the result is never null.
     */
    private List<CheckerBean> getLocalCheckers(DataBaseHelper app_DB) {
        List<CheckerBean> checkerBeans = null;
        Dao<CheckerBean, String> checkerDao = app_DB.getLastDao(CheckerBean.class);
        if (checkerDao != null) {
            try {
                QueryBuilder<CheckerBean, String> builder = checkerDao.queryBuilder();
                checkerBeans = builder.query();
            } catch (Exception e) {

            }
        }
        if (checkerBeans == null) {
            checkerBeans = new ArrayList<CheckerBean>();
        }
        return checkerBeans;
    }

    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Queries the stored orders of the current store, cashier and POS and keeps those younger than
     * ORDER_OVERTIME: an order whose order_sn is T ms stays while now < T + ORDER_OVERTIME.
     * Expired rows are only left out of the result, not deleted. Returns null when the query
     * throws, e.g. with no current checker.
     */
    private List<LocalOrderBean> getLocalOrders() {
        Dao<LocalOrderBean, Long> orderDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
        if (orderDao == null) {
            try {
                // Without a cached DAO one is created; if that also fails, the query below throws
                // and the method returns null.
                orderDao = dataBaseHelper.createDao(LocalOrderBean.class, currentKey);
            } catch (Exception e) {

            }
        }
        List<LocalOrderBean> orderBeans = null;
        try {
            QueryBuilder<LocalOrderBean, Long> builder = orderDao.queryBuilder();
            Where<LocalOrderBean, Long> where = builder.where();
            where.eq("stores_id", CommonFileds.currentStore.stores_id).and().eq("cashier_id", CommonFileds.currentChecker.cashier_id).and().eq("pos_history_id", CommonFileds.currentPos.pos_history_id);
            orderBeans = builder.query();

        } catch (Exception e) {

        }
        long currentTime = System.currentTimeMillis();
        if (orderBeans != null && orderBeans.size() > 0) {
            // keep only orders that have not timed out
            List<LocalOrderBean> overBeans = new ArrayList<LocalOrderBean>();
            for (LocalOrderBean bean : orderBeans) {
                if (currentTime < bean.order_sn + CommonFileds.ORDER_OVERTIME) {
                    overBeans.add(bean);
                }
            }
            orderBeans.clear();
            orderBeans.addAll(overBeans);
            overBeans.clear();
        }
        return orderBeans;
    }

    /**
     * Ties a stored order to the current tab, with order_sn doubling as the creation time that is
     * formatted into create_date as yyyy-MM-dd HH:mm:ss. currentBean.orderBean is set even if
     * saving fails, and a failure is silent. onClick and subFragment later recognise the tab's
     * order by that field.
     */
    public void addLocalOrder(long order_sn) {
        LocalOrderBean orderBean = new LocalOrderBean();
        currentBean.orderBean = orderBean;
        orderBean.order_sn = order_sn;
        orderBean.stores_id = CommonFileds.currentStore.stores_id;
        orderBean.pos_history_id = CommonFileds.currentPos.pos_history_id;
        orderBean.cashier_id = CommonFileds.currentChecker.cashier_id;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        orderBean.create_date = sdf.format(new Date(order_sn));

        Dao<LocalOrderBean, Long> orderDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
        if (orderDao == null) {
            try {
                orderDao = dataBaseHelper.createDao(LocalOrderBean.class, currentKey);
            } catch (Exception e) {

            }
        }
        try {
            orderDao.create(orderBean);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the order row and its cart rows for order_sn. Each delete runs on its own, so a
     * failure in one does not stop the other.
     */
    public void removeLocalOrder(long order_sn) {
        Dao<LocalOrderBean, Long> orderDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
        if (orderDao != null) {

            try {
                DeleteBuilder<LocalOrderBean, Long> deleteBuilder = orderDao.deleteBuilder();
                deleteBuilder.where().eq("order_sn", order_sn);
                deleteBuilder.delete();
            } catch (Exception e) {
            }
        }
        Dao<LocalCartBean, Long> cartDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        if (cartDao != null) {
            try {
                DeleteBuilder<LocalCartBean, Long> deleteBuilder = cartDao.deleteBuilder();
                deleteBuilder.where().eq("order_sn", order_sn);
                deleteBuilder.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A press outside the chooser's search field disables the field, hides the keyboard and shows
     * tempDialog for 50 ms through handler message 2; a press inside enables it again. Other
     * events skip super and go straight to the window and then onTouchEvent, the same order
     * Activity's own dispatch uses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (currentBean != null && currentBean.lastFragment instanceof ChooseFragment) {
                ChooseFragment choose = (ChooseFragment) currentBean.lastFragment;
                if (CommonUtils.isShouldHideInput(choose.et_search, ev)) {
                    if (choose.et_search.isEnabled()) {
                        choose.et_search.setEnabled(false);
                        choose.et_search.setFocusable(false);
                        choose.et_search.setFocusableInTouchMode(false);
                        inputMethodManager.hideSoftInputFromWindow(choose.et_search.getWindowToken(), 0);
                        tempDialog.showDialog();
                        handler.sendEmptyMessageDelayed(2, 50);
                    }
                } else {
                    choose.et_search.setEnabled(true);
                    choose.et_search.setFocusable(true);
                    choose.et_search.setFocusableInTouchMode(true);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Handles weighed-goods codes of the form c<item id>v<n>. E.g. "C123V1500" lowercases to
     * "c123v1500" and splits on "v" into "c123" and "1500", giving item 123 and 1500 / 1000 = 1.5
     * for getWeightFormat2. Any other part count shows str_tips53; unknown items or parse errors
     * show str_tips9.
     */
    private void analyzeMsg(String msg) {
        if (msg != null && (msg.startsWith("c") || msg.startsWith("C"))) {
            msg = msg.toLowerCase();
            String[] ms = msg.split("v");
            if (ms != null && ms.length == 2) {
                try {
                    int goods_itemid = Integer.parseInt(ms[0].replaceFirst("c", ""));
                    double count = CommonUtils.getWeightFormat2(Double.parseDouble(ms[1]) / 1000.0);

                    Dao<GoodsBean, Object> goodsDao = dataBaseHelper.getLastDao(GoodsBean.class);
                    QueryBuilder<GoodsBean, Object> queryBuilder = goodsDao.queryBuilder();
                    queryBuilder.where().eq("goods_itemid", goods_itemid);
                    List<GoodsBean> goodsBeans = queryBuilder.query();

                    if (goodsBeans == null || goodsBeans.size() == 0) {
                        MyToast.showToastInCenter(context, str_bar_code + msg + "\n" + str_tips9);
                    } else {
                        GoodsBean goodsBean = goodsBeans.get(0);
                        String sale_unit_name = null;
                        if (goodsBean.sale_unit_name != null) {
                            sale_unit_name = goodsBean.sale_unit_name.trim().toLowerCase();
                        }
                        if (sale_unit_name != null && (sale_unit_name.equals("千克") || sale_unit_name.equals("kg"))) {
                            // Only goods sold in 千克 or kg take a weight, with count set to it;
                            // other units show str_tips52. If the current screen is not a
                            // ChooseFragment, the cast fails and the catch shows the error toast.
                            goodsBean.count = count;
                            ((ChooseFragment) (currentBean.lastFragment)).insertGoods(null, goodsBean);
                        } else {
                            MyToast.showToastInCenter(context, str_tips52);
                        }
                    }
                } catch (Exception e) {
                    MyToast.showToastInCenter(context, str_bar_code + msg + "\n" + str_tips9 + "\n" + e.getMessage());
                }
            } else {
                MyToast.showToastInCenter(context, str_bar_code + msg + "\n" + str_tips53);
            }
        } else {
            MyToast.showToastInCenter(context, str_bar_code + msg + "\n" + str_tips9);
        }
    }

    /**
     * Looks the scan up by exact goods_sn and passes the first match to the chooser as if it had
     * been tapped. No match, a blank scan or an error shows the not-found toast with the scanned
     * text.
     */
    private void searchGoodsBySn(String msg) {
        try {
            if (msg != null && msg.trim().length() != 0) {
                Dao<GoodsBean, Object> goodsDao = dataBaseHelper.getLastDao(GoodsBean.class);
                QueryBuilder<GoodsBean, Object> queryBuilder = goodsDao.queryBuilder();
                queryBuilder.where().eq("goods_sn", msg);
                List<GoodsBean> goodsBeans = queryBuilder.query();
                if (goodsBeans != null && goodsBeans.size() != 0) {
                    ((ChooseFragment) (currentBean.lastFragment)).onItemClick(goodsBeans.get(0));
                } else {
                    MyToast.showToastInCenter(context, str_bar_code + msg + "\n" + str_tips9);
                }
            } else {
                MyToast.showToastInCenter(context, str_bar_code + msg + "\n" + str_tips9);
            }
        } catch (Exception e) {
            MyToast.showToastInCenter(context, str_bar_code + msg + "\n" + str_tips9 + "\n" + e.getMessage());
        }
    }

    /**
     * Installs this activity as the default uncaught-exception handler, keeping the old one for
     * uncaughtException to forward to and onDestroy to restore. It then prepares the scan buffer,
     * the key map and tempDialog, and hooks key events through onScanListener.
     */
    private void initScanGun() {
        defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        buffer = new StringBuffer();
        initKeyMap();

        tempDialog = new TempDialog(this);

        setOnScanListener(onScanListener);
    }

    /**
     * Starts a new empty buffer and rebuilds the key map.
     */
    private void resetKeyMap() {
        buffer = new StringBuffer();
        initKeyMap();
    }

    /**
     * Creates the scale dialog with its keypad and currency sign. A confirmed item is added to the
     * chooser, and the dialog closes, only when the chooser is the visible screen; otherwise the
     * dialog stays open.
     */
    private void initAclasScaleDialog() {
        scaleDialog = new AclasScaleDialog(this, scaleCounterBeans, str_rmb_flag);
        scaleDialog.initAclasScale();

        scaleDialog.setOnMyAclasScaleListener(new AclasScaleDialog.MyAclasScaleListener() {
            @Override
            public void onConfirm(GoodsBean goodsBean) {
                if (currentBean.lastFragment instanceof ChooseFragment) {
                    ((ChooseFragment) (currentBean.lastFragment)).insertGoods(null, goodsBean);
                    scaleDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onTare() {

            }

            @Override
            public void loadImage(String url, ImageView img) {
                OrderActivity.this.loadImage(url, img);
            }
        });
    }

    /**
     * A pay code scanned in ShowOrderStatusDialog goes to the current tab's PayFragment, as in
     * DineActivity; blank codes are ignored.
     */
    public void callAhrcuMicroPay(String authNo) {
        if (authNo != null && authNo.trim().length() != 0) {
            // Nothing happens unless the pay screen is the one showing.
            if (currentBean != null && currentBean.lastFragment instanceof PayFragment) {
                ((PayFragment) currentBean.lastFragment).callAhrcuMicroPay(authNo);
            }
        }
    }

    /**
     * Creates the USB printer chooser and the printer object, and routes the printer callbacks to
     * the current tab's pay screen.
     */
    private void initPrinter() {
        usbDialog = new ChooseUSBDialog(this);
        myNewPrinter = new MyNewPrinter(this, usbDialog);
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {
            @Override
            public void toPrint(boolean local, KitchenBeanNew kitchenBeanNew) {
                // Printing only happens when the current tab shows its PayFragment; local selects
                // printlocal, otherwise print.
                if (currentBean != null && currentBean.lastFragment != null) {
                    if (currentBean.lastFragment instanceof PayFragment) {
                        PayFragment pf = (PayFragment) currentBean.lastFragment;
                        if (local) {
                            pf.printlocal();
                        } else {
                            pf.print();
                        }
                    }
                }
            }

            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG flag, final Object obj) {
                // Every status is toasted, but the info panel only updates while the pay screen is
                // showing.
                MyToast.showToastInCenter(context, obj.toString());
                if (currentBean != null && currentBean.lastFragment != null) {
                    if (currentBean.lastFragment instanceof PayFragment) {
                        String status = "";
                        final PayFragment pf = (PayFragment) currentBean.lastFragment;
                        // Statuses are matched against localized strings: error and overheating
                        // set CommonFileds.isPrintStatusDialogShow, and both connected texts clear
                        // it. Any other text leaves the flag alone and the status empty.
                        if (obj.equals(getString(R.string.printer_error))) {
                            CommonFileds.isPrintStatusDialogShow = true;
                            status = getString(R.string.printer_error);
                        } else if (obj.equals(getString(R.string.printer_hot))) {
                            CommonFileds.isPrintStatusDialogShow = true;
                            status = getString(R.string.printer_hot);
                        } else if (obj.equals(getString(R.string.connect))) {
                            CommonFileds.isPrintStatusDialogShow = false;
                            status = getString(R.string.connect);
                            if (printer_connect_type != null && printer_connect_type.equals("1")) {
                                status = getString(R.string.wifi_printer_connected);
                            }
                        } else if (obj.equals(getString(R.string.wifi_printer_connect_fail))) {
                            CommonFileds.isPrintStatusDialogShow = true;
                            status = getString(R.string.wifi_printer_connect_fail);
                        } else if (obj.equals(getString(R.string.wifi_printer_connected))) {
                            CommonFileds.isPrintStatusDialogShow = false;
                            status = getString(R.string.wifi_printer_connected);
                        }
                        Log.e("psk", status);
                        // The info text is the local-printer header, then the front_ip and
                        // front_port settings when printer_connect_type is "1", then the status
                        // line.
                        String info = getString(R.string.str_local_printer_info) + "\n\n";
                        if (printer_connect_type != null && printer_connect_type.equals("1")) {
                            info = info + "IP     : " + sessionManager.getSettingsDetails().get("front_ip") + "\n\n";
                            info = info + "Port : " + sessionManager.getSettingsDetails().get("front_port") + "\n\n";
                        }
                        info = info + status;
                        final String finalInfo = info;
                        // runOnUiThread updates the TextView directly when already on the main
                        // thread and posts the update otherwise.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pf.tv_LocalInfo.setText(finalInfo);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Fills map from the KEYCODE_A through KEYCODE_Z codes to one-character strings.
     */
    private void initKeyMap() {
        map = new HashMap<Integer, String>();
        map.put(KeyEvent.KEYCODE_A, "A");
        map.put(KeyEvent.KEYCODE_B, "B");
        map.put(KeyEvent.KEYCODE_C, "C");
        map.put(KeyEvent.KEYCODE_D, "D");
        map.put(KeyEvent.KEYCODE_E, "E");
        map.put(KeyEvent.KEYCODE_F, "F");
        map.put(KeyEvent.KEYCODE_G, "G");
        map.put(KeyEvent.KEYCODE_H, "H");
        map.put(KeyEvent.KEYCODE_I, "I");
        map.put(KeyEvent.KEYCODE_J, "G");
        map.put(KeyEvent.KEYCODE_K, "K");
        map.put(KeyEvent.KEYCODE_L, "L");
        map.put(KeyEvent.KEYCODE_M, "M");
        map.put(KeyEvent.KEYCODE_N, "N");
        map.put(KeyEvent.KEYCODE_O, "0");
        map.put(KeyEvent.KEYCODE_P, "P");
        map.put(KeyEvent.KEYCODE_Q, "Q");
        map.put(KeyEvent.KEYCODE_R, "R");
        map.put(KeyEvent.KEYCODE_S, "S");
        map.put(KeyEvent.KEYCODE_T, "T");
        map.put(KeyEvent.KEYCODE_U, "U");
        map.put(KeyEvent.KEYCODE_V, "V");
        map.put(KeyEvent.KEYCODE_W, "W");
        map.put(KeyEvent.KEYCODE_X, "X");
        map.put(KeyEvent.KEYCODE_Y, "Y");
        map.put(KeyEvent.KEYCODE_Z, "Z");
    }

    /**
     * A scan ends after 500 ms with no new key.
     */
    private static final int MESSAGE_DELAY = 500;
    /**
     * Set in initService; onCreate uses it to decide whether the scale dialog is created.
     */
    public boolean isCanWeight = false;
    /**
     * Runs once a scan ends. It takes the trimmed buffer and empties it, then sends codes starting
     * with c or C to analyzeMsg and everything else, an empty buffer included, to searchGoodsBySn.
     */
    Runnable mScanningFishedRunnable = new Runnable() {
        public void run() {
            String msg = buffer.toString().trim();
            buffer.setLength(0);
            if (msg != null && (msg.startsWith("c") || msg.startsWith("C"))) {
                analyzeMsg(msg);
            } else {
                searchGoodsBySn(msg);
            }
        }
    };
    /**
     * Only schedules mScanningFishedRunnable; it has no message handling of its own.
     */
    Handler scanerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * Returns false for events with no device, for the Back and volume keys, for devices whose
     * source mask equals 769, and for a configuration with an undefined keyboard; otherwise true.
     */
    public boolean isInputFromScanner(Context context, KeyEvent keyEvent) {
        InputDevice inputDevice = keyEvent.getDevice();
        if (inputDevice == null) {
            return false;
        }
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK && keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN && keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP) {
            if (keyEvent.getDevice().getSources() == 769) {
                return false;
            }
        } else {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.keyboard == Configuration.KEYBOARD_UNDEFINED) {
            return false;
        }
        return true;
    }

    /**
     * Collects one scan. Each key press adds its character from getInputCode unless that is 0, as
     * for Enter. Key code 61 finishes the scan at once, and Back opens the exit confirmation and
     * discards the buffer; both return true to consume the key. Any other press, Enter included,
     * restarts the 500 ms timer and returns false.
     */
    public boolean analysisKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        checkLetterStatus(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            char aChar = getInputCode(event);// 获取扫描字符
            if (aChar != 0) {
                buffer.append(aChar);
            }
            if (keyCode == 61) {
                scanerHandler.removeCallbacks(mScanningFishedRunnable);
                scanerHandler.post(mScanningFishedRunnable);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                back();
                buffer.setLength(0);
                return true;
            } else {
                scanerHandler.removeCallbacks(mScanningFishedRunnable);
                scanerHandler.postDelayed(mScanningFishedRunnable, MESSAGE_DELAY);
            }
        }
        return false;
    }

    /**
     * Shift down sets mCaps and Shift up clears it; other keys leave it unchanged.
     */
    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCaps = true;
            } else {
                mCaps = false;
            }
        }
    }

    /**
     * Letters follow mCaps: KEYCODE_C gives 'a' + 2 = 'c', or 'C' while Shift is held. KEYCODE_7
     * gives '0' + 7 = '7'. Enter returns 0, and other keys use the event's Unicode character,
     * which is also 0 for keys without one.
     */
    private char getInputCode(KeyEvent event) {
        int keyCode = event.getKeyCode();
        char aChar;
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {// 判断是否是字母
            aChar = (char) ((mCaps ? 'A' : 'a') + keyCode - KeyEvent.KEYCODE_A);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {// 判断是否在0~9之间
            aChar = (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {// 扫描枪最后一个字符为ENTER时，表示输入结束
            return 0;
        } else {
            aChar = (char) event.getUnicodeChar();// 默认字符转换
        }
        return aChar;
    }

    /**
     * Forwards every uncaught exception to the handler saved in initScanGun; with none saved it
     * does nothing.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (defaultUncaughtHandler != null) {
            defaultUncaughtHandler.uncaughtException(thread, ex);
        }
    }

    private Thread.UncaughtExceptionHandler defaultUncaughtHandler;

    /**
     * Only RESULT_OK is handled. The member result replaces the current tab's member and refreshes
     * both of its screens, so currentBean must exist. Code 1101 hands the speech result to the
     * member dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FLAG_ASK_MEMBER: {
                    currentBean.memberBean = (MemberResponse.MemberBean) data.getSerializableExtra(STR_MEMBER_NAME);
                    updateMember(currentBean.chooseFragment);
                    updateMember(currentBean.payFragment);
                    break;
                }
                case 1101: {
                    updateOrNewMemberDialog.setVoiceToFont(data);
                    break;
                }
            }
        }
    }

    /**
     * Any fragment that is not a ChooseFragment is treated as a PayFragment; null is skipped.
     */
    private void updateMember(Fragment fragment) {
        if (fragment != null) {
            if (fragment instanceof ChooseFragment) {
                ChooseFragment chooseFragment = (ChooseFragment) fragment;
                chooseFragment.updateShowMember();
                chooseFragment.updateShoppingCartMsg();
            } else {
                PayFragment payFragment = (PayFragment) fragment;
                payFragment.updateShowMember();
                payFragment.updateShoppingCartMsg();
            }
        }
    }

    /**
     * Opens the member popup anchored at v, passing update through to it.
     */
    public void goToSetMember(View v, boolean update) {
        memberPopupWindow.showPopupWindow(v, update);
    }

    /**
     * Releases the printer receiver and the scale, clears the global activity pointer, and
     * restores the previous crash handler. The restore happens only while this activity is still
     * the default, so a handler installed later stays in place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myNewPrinter != null) {
            myNewPrinter.unregisterReceiver();
        }
        if (scaleDialog != null) {
            scaleDialog.closeAclasScale();
        }
        CommonFileds.orderActivity = null;
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtHandler);
        }
    }

    /**
     * Finds the set-meal views on the first call, then adds ll_meal_msg's vertical padding and,
     * for each of the three text views, its vertical padding plus maxLines × lineHeight. E.g. 8 +
     * 8 plus 3 × (4 + 4 + 1 × 30) gives 130 px.
     */
    public int getMealTitleViewHeight() {
        if (ll_meal_msg == null) {
            ll_meal_msg = (LinearLayout) findViewById(R.id.ll_meal_msg);
            tv_meal_name = (TextView) findViewById(R.id.tv_meal_name);
            tv_meal_price = (TextView) findViewById(R.id.tv_meal_price);
            tv_meal_order = (TextView) findViewById(R.id.tv_meal_order);
        }
        int topPadding = ll_meal_msg.getPaddingBottom() + ll_meal_msg.getPaddingTop();
        topPadding = topPadding + tv_meal_name.getPaddingBottom() + tv_meal_name.getPaddingTop() + tv_meal_name.getMaxLines() * tv_meal_name.getLineHeight();
        topPadding = topPadding + tv_meal_price.getPaddingBottom() + tv_meal_price.getPaddingTop() + tv_meal_price.getMaxLines() * tv_meal_price.getLineHeight();
        topPadding = topPadding + tv_meal_order.getPaddingBottom() + tv_meal_order.getPaddingTop() + tv_meal_order.getMaxLines() * tv_meal_order.getLineHeight();
        return topPadding;
    }

    /**
     * Registers the receiver for the actions in myActions. onStop unregisters it, so it is active
     * only while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 注册网络变化监听的广播
        IntentFilter filter = new IntentFilter();
        for (String action : myActions) {
            filter.addAction(action);
        }
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 注销网络变化监听的广播
        unregisterReceiver(receiver);
    }

    /**
     * Shows the network in the title: the Wi-Fi name with a signal icon, an Ethernet label, or a
     * prompt to connect. The Wi-Fi level texts are OrderActivity's static strings.
     */
    public static class NetworkBroadcastReceiver extends BroadcastReceiver {
        private LinearLayout ll;
        private TextView tv;
        private ImageView iv;
        private ArrayList<String> myActions;

        private String str_wifi_signal;
        private String str_go_connect_wifi;
        private String str_ethernet;

        private String wifi_signal_c;

        public NetworkBroadcastReceiver(Context context, TextView tv, ImageView iv, LinearLayout ll, ArrayList<String> myActions) {
            this.ll = ll;
            this.tv = tv;
            this.iv = iv;
            this.myActions = myActions;
            this.str_wifi_signal = context.getString(R.string.str_wifi_signal);
            this.str_go_connect_wifi = context.getString(R.string.str_go_connect_wifi);
            this.str_ethernet = context.getString(R.string.str_ethernet);
            NetUtils.NetworkInformation.sharedManager().setContext(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with other actions are ignored.
            if (myActions.contains(intent.getAction())) {
                // 当网络连接信息改变，或者wifi信号强度发生变化时执行下面操作
                String type = NetUtils.NetworkInformation.sharedManager().getNetworkType();
                if ("WIFI".equals(type)) {
                    // 当前使用wifi上网

                    int rssi = NetUtils.NetworkInformation.sharedManager().getWifiSignalStrength();
                    // The bands, in dBm, are −50 to −1 best, −70 to −51 good, −80 to −71 less, and
                    // −100 to −81 weak; e.g. −65 gives wifi3. A reading outside them leaves the
                    // icon and wifi_signal_c as they were.
                    if (rssi >= -50 && rssi < 0) { // 最强
                        wifi_signal_c = str_wifi_best;
                        iv.setImageResource(R.drawable.wifi4);
                    } else if (rssi >= -70 && rssi < -50) { // 较强
                        wifi_signal_c = str_wifi_good;
                        iv.setImageResource(R.drawable.wifi3);
                    } else if (rssi >= -80 && rssi < -70) { // 较弱
                        wifi_signal_c = str_wifi_less;
                        iv.setImageResource(R.drawable.wifi2);
                    } else if (rssi >= -100 && rssi < -80) { // 微弱
                        wifi_signal_c = str_wifi_weak;
                        iv.setImageResource(R.drawable.wifi1);
                    }
                    // wifi_signal_c is null only before the first band match or no-network event;
                    // in that case the Wi-Fi row is hidden and the raw reading is set as the text.
                    if (wifi_signal_c == null) {
                        ll.setVisibility(View.GONE);
                        tv.setText(str_wifi_signal + "：" + rssi);
                        iv.setVisibility(View.GONE);
                    } else {
                        ll.setVisibility(View.VISIBLE);

                        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wi = wm.getConnectionInfo();
                        String name = null;
                        if (wi != null) {
                            name = wi.getSSID();
                        }
                        if (name != null && name.contains("")) {
                            // Android reports the SSID in double quotes, which are stripped here,
                            // so "\"Shop\"" becomes "Shop".
                            name = name.replace("\"", "");
                        }
                        tv.setText(name);
                        iv.setVisibility(View.VISIBLE);
                    }
                } else if ("ETHERNET".equals(type)) {// 使用有线网络
                    // Ethernet only changes the text; the icon and row visibility stay as they
                    // were.
                    tv.setText(str_ethernet);
                } else {
                    // 两者都没有
                    tv.setText(str_go_connect_wifi);
                    wifi_signal_c = str_wifi_no;
                }
            }
        }
    }

    /**
     * Forwards a printer status to whichever views are showing: the current pay screen if visible,
     * then the TCP test and TCP inform dialogs. Errors from the pay screen, such as a missing tab,
     * are ignored so the dialogs still update.
     */
    public void refreshPrinters(String ip, int connectStatusFlag, String wait_num) {
        try {
            if (currentBean.payFragment.isVisible()) {
                currentBean.payFragment.refreshPrintersAdapter(ip, connectStatusFlag, wait_num);
            }
        } catch (Exception e) {

        }
        if (testTCPDialog != null && testTCPDialog.isShowing()) {
            testTCPDialog.refreshPrintersAdapter(ip, connectStatusFlag, wait_num);
        }
        if (informTCPDialog != null && informTCPDialog.isShowing()) {
            informTCPDialog.refreshPrintersAdapter(ip, connectStatusFlag, wait_num);
        }
    }

    /**
     * Runs on the UI thread. It updates the TcpSendStatus of every
     * configured printer whose tcp_ip equals ip, then posts message 100 so the adapter is redrawn
     * on the main thread. hmTcpSendStatus must already hold an entry for each matching IP, and ip
     * must not be null.
     */
    public void refreshPrintersAdapter(final String ip, final int connectStatusFlag, final String wait_num, final HashMap<String, TcpSendStatus> hmTcpSendStatus, final PrintersAdapter printersAdapter) {
        runOnUiThread(new Runnable() {
            String my_wait_num = "";

            @Override
            public void run() {
                my_wait_num = wait_num;
                // null or "0" means there is no waiting count, which is shown as empty.
                if (my_wait_num == null || my_wait_num.equals("0")) {
                    my_wait_num = "";
                }
                try {
                    // If reading the store fails, the previous alPrinters stays in use.
                    alPrinters = CommonFileds.currentStore.printerMsgs;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (alPrinters != null) {
                    String my_ip;
                    for (StoreBean.PrinterMsg printerMsg : alPrinters) {
                        my_ip = printerMsg.tcp_ip;
                        if (ip.equals(my_ip)) {
                            TcpSendStatus status = hmTcpSendStatus.get(printerMsg.tcp_ip);
                            status.connectStatusFlag = connectStatusFlag;
                            // Flags 10, 11 and 12 count sends, deliveries and prints and update
                            // the adapter's wait number. Flag 9 counts responses without touching
                            // it. Flags 100 and 101 mark the printer and zero its delivery and
                            // print counts. Any other flag only sets connectStatusFlag. E.g. two
                            // 10s in a row leave sentNum at 2.
                            if (connectStatusFlag == 10 || connectStatusFlag == 9 || connectStatusFlag == 11 || connectStatusFlag == 11 || connectStatusFlag == 12 || (connectStatusFlag == 100 | connectStatusFlag == 101)) {
                                if (connectStatusFlag == 10) {// 已发送
                                    status.isSent = true;
                                    status.sentNum++;
                                    printersAdapter.wait_num = my_wait_num;
                                } else if (connectStatusFlag == 9) {// 回执
                                    status.isResponse = true;
                                    status.responseNum++;
                                } else if (connectStatusFlag == 11) {// 出单
                                    status.isDelivery = true;
                                    status.deliveryNum++;
                                    printersAdapter.wait_num = my_wait_num;
                                } else if (connectStatusFlag == 12) {// 打印
                                    status.isPrinted = true;
                                    status.printedNum++;
                                    printersAdapter.wait_num = my_wait_num;
                                } else if (connectStatusFlag == 100) {// IsAlreadyIn
                                    status.isAlreadyIn = true;
                                    status.deliveryNum = 0;
                                    status.printedNum = 0;
                                    printersAdapter.wait_num = my_wait_num;
                                } else if (connectStatusFlag == 101) {// IsNotIn
                                    status.isNotIn = true;
                                    status.deliveryNum = 0;
                                    status.printedNum = 0;

                                    printersAdapter.wait_num = my_wait_num;
                                }
                            }
                            hmTcpSendStatus.put(ip, status);
                        }
                    }
                    // Message 100 is sent whenever a printer list exists, even if no IP matched,
                    // so the adapter redraws.
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.obj = printersAdapter;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Refreshes the HH:mm clock in the title bar.
     */
    public void doTimeChanged() {
        tv_time.setText(CommonUtils.getCurrentTime("HH:mm"));
    }
}
