/*
 * Runs the order-taking screen of the point-of-sale app. Title tabs swap between a table list, a
 * takeout list and an off-stage list, and opening a record adds a choose fragment and a pay
 * fragment for that table, kept in hmRecords. onCreate must call getString, initService, init,
 * initTitle, initScanGun and initPrinter before createFragment, because the dialogs, printer
 * listeners and title views built there read context, sessionId, userId and mAPIService set by the
 * earlier steps. Scanner keys are buffered and parsed after a pause. Kitchen tickets are built as
 * ESC command streams on a cached thread pool and reported back through printKitchenHandler. Much
 * of the state is shared through static CommonFileds fields and dineFragment.currentDineBean.
 */
package com.jalridor.pos.dine;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AclasScaleDialog;
import com.jalridor.pos.custom.dialog.CallPoliceDialog;
import com.jalridor.pos.custom.dialog.ChangeCheckerDialog;
import com.jalridor.pos.custom.dialog.CheckOrderDialog;
import com.jalridor.pos.custom.dialog.InformTCPDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReviewMemberDialog;
import com.jalridor.pos.custom.dialog.ScanCouponDialog;
import com.jalridor.pos.custom.dialog.SplitOrderDialog;
import com.jalridor.pos.custom.dialog.TangShiPromptDialog;
import com.jalridor.pos.custom.dialog.TempDialog;
import com.jalridor.pos.custom.dialog.TestTCPDialog;
import com.jalridor.pos.custom.dialog.TransferKitchenRecordDialog;
import com.jalridor.pos.custom.dialog.UnConfirmedOrderDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.custom.popup.MemberPopupWindow;
import com.jalridor.pos.custom.popup.PosTitlePopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.GetQRFlagList;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.dine.fragment.OffStageFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.SetGoodsPrice;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import com.myzxing.CaptureActivity;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.settings.SettingsActivity;
import java.util.concurrent.Executors;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.ScrollView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.dine.dinebean.LeaveTableFlagList;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import android.content.res.Resources;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import com.jalridor.pos.order.SelectMemberActity;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import android.view.ViewGroup;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.managermachine.bean.SplitOrderAll;
import com.jalridor.pos.managermachine.bean.SplitOrderPart;
import android.support.v4.app.Fragment;
import android.util.Log;
import com.bumptech.glide.Glide;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import java.util.Iterator;
import com.j256.ormlite.stmt.UpdateBuilder;
import android.text.Editable;
import android.view.MotionEvent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.LocalOrderBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import android.content.res.Configuration;
import android.view.InputDevice;
import android.view.WindowManager;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.GoodsPriceResponse;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.PrintjobsGoodsDetail;
import com.jalridor.pos.manage.bean.SetMemberRequest;
import com.jalridor.pos.print.PrinterNowInfo;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import com.jalridor.pos.common.AnimationUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.managermachine.bean.UpdatePosError;
import android.content.BroadcastReceiver;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.dine.dinebean.ChangeRejectedToUnConfirmed;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;

/**
 * The activity is also the default uncaught-exception handler while it lives: initScanGun installs
 * it and onDestroy removes it. It is also the click listener for every title view registered
 * through addClickListener, and all of those clicks land in onClick.
 */
public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {

    /**
     * Selects which list the title tabs show. setOrderType only restyles the tabs, while
     * changeOrderType also swaps fragments: ORDER_TAGNSHI shows dineFragment, ORDER_WAIMAI_MANAGE
     * shows takeoutFragment and ORDER_OFF_STAGE shows offStageFragment. changeAndBack returns to
     * the same list after an order screen closes.
     */
    public enum OrderType {
        ORDER_TAGNSHI,
        ORDER_WAIMAI,
        ORDER_WAIMAI_MANAGE,
        ORDER_OFF_STAGE
    }

    /**
     * Request code for SelectMemberActity. onActivityResult answers it through doSetMember,
     * reading the chosen member from the extra named by STR_MEMBER_NAME.
     */
    public static final int FLAG_ASK_MEMBER = 101;
    /**
     * Extra key shared with the member screen. It is the simple class name of
     * MemberResponse.MemberBean, so its value is "MemberBean", and every putExtra and
     * getSerializableExtra for a member in this class uses it.
     */
    public static final String STR_MEMBER_NAME = MemberResponse.MemberBean.class.getSimpleName();

	private Context context;
    /**
     * 可以打开左侧菜单界面
     */
    private RelativeLayout drawer_left;
    private LinearLayout ll_bar_panel;
    private ImageView iv_left_bar;
    private LinearLayout ll_bar_scan;
    private LinearLayout ll_bar_repair;
    private ImageView iv_wifi;
    private ImageView iv_printer_warning;//打印机出现异常的报警按钮
    private LinearLayout ll_bar_associated_member;
    private LinearLayout ll_bar_get_discounts;
    private LinearLayout ll_bar_diningQR;
    private LinearLayout ll_bar_search;
    private LinearLayout ll_bar_order_record;
    private LinearLayout ll_bar_transfer_kitchen_record;
    private ImageView iv_dine_search;
    private LinearLayout ll_bar_setup;
    private LinearLayout ll_bar_update_data;
    private LinearLayout ll_bar_backstage;
    private LinearLayout ll_bar_printer_setup;
    private LinearLayout ll_bar_tcp_printer_test;
    private LinearLayout ll_bar_close;
    private TextView tv_title_close;
    private TextView tv_nowifi_dine;
    private TextView tv_restartapp;
    private TextView tv_station_name;
    private RelativeLayout re_confirmed;
    private TextView tv_confirmed_count;//新订单未确认数量

    public LinearLayout ll_meal_msg;
	private TextView tv_waimai_manage, tv_unsettled_count, tv_off_stage, tv_off_stage_count;// 外卖管理

    private LinearLayout ll_waimai_manage;

    private LinearLayout ll_off_stage;
    private TextView tv_nowifi;
    private TextView tv_tangshi;
    private Button btn_local_printer;
    private LinearLayout ll_wifi;
    public TextView tv_mobile_close;

    /**
     * Current title tab, changed only through setOrderType. changeAndBack, checkOrderResult,
     * saveStatusMap and the QR print listener read it to decide which list or print path applies.
     */
    public OrderType order_type = OrderType.ORDER_TAGNSHI;
    /**
     * 是否第一次进入点餐界面
     */
    public Boolean isFristIn = true;
    public APIService mAPIService;
    public String userId;
    public String sessionId;
    private FragmentTransaction transaction;

    //===========================   UI  ==================

    public FragmentManager fragmentManager;
    public TakeoutFragment takeoutFragment;
    public OffStageFragment offStageFragment;

	public DineFragment dineFragment;// 餐桌列表
    private DineChooseFragment dineChooseFragment;
    public SessionManager sessionManager;//  本地的数据
    /**
     * EditText 输入时可用，退出软键盘
     */
    private InputMethodManager inputMethodManager;
    public TextView tv_meal_name;
    public TextView tv_meal_order;
    public TextView tv_meal_price;

    private PosTitlePopupWindow posTitlePopupWindow;
    private DrawerLayout drawerlayout;// 显示左侧掌柜信息

    private EditText et_name;

    private ImageView iv_title_user;
    private ImageView iv_title_checker;// 交班按钮

    private ImageView iv_title_flag;

    private TextView tv_title_username;
    public Object printKitchenFragment;

    private DisplayImageOptions options;

    /**
     * Table flag of the record last opened or selected through clickTakeOutOrder,
     * clickTakeOutOrder1 or clickTakeOutOrderSelected.
     */
    public int currentTableFlag;// 保存当前桌台号
    public DineRecord currentDineRecord;
    /**
     * Compared with oldMemberid in delVouchersFromCart. When the two differ, the cart's vouchers
     * are dropped and oldMemberid is set to this value.
     */
    public int currentMemberid;
    public int oldMemberid;//用于特价券限制，若更换会员可能需要清零
    /**
     * Set from the member screen's result in onActivityResult before doSetMember runs;
     * delVouchersFromCart copies it into the current record.
     */
    public MemberResponse.MemberBean memberBean;//当前传入的memberBean

    /**
     * Record waiting for a member picked in SelectMemberActity. goAssociateMember sets it and
     * doSetMember clears it once used, so the next member result goes to the open order instead.
     */
    private DineRecord associateMemberRecord;//当前关联会员的record

    public int num_type = 0;

    private ChangeCheckerDialog changeCheckerDialog;

    private DataBaseHelper dataBaseHelper;
    public HashMap<String, Integer> hmTcpPrintersStatus;

    private final int RESULT_NAME = 1;

    /**
     * Stored by createOrderFragment: true when the record was opened with a chosen TableBean,
     * false when its details were copied in by doneData.
     */
    public boolean is_callback = true;

    public PromptDialog promptDialog;
    /**
     * True when the activity was started with the customerService extra. It widens the permission
     * request in onCreate, hides controls in customerShow and stops the unread-order ring in
     * getUnConfirmedOrders.
     */
    public boolean isCustomerService = false;
    private CallPoliceDialog callPoliceDialog;
    public AclasScaleDialog scaleDialog;
    public ChooseUSBDialog usbDialog;
    // 修改当前订单的备注信息
    private ModifyPersonRemarkDialog modifyPersonRemarkDialog;
	public SplitOrderDialog splitOrderDialog;// 订单拆分
    public ReviewMemberDialog reviewMemberDialog;
    public WaitDialog waitDialog;
    public TangShiPromptDialog tangShiPromptDialog;
    public TestTCPDialog testTCPDialog;
    public WifiSetDialog wifiSetDialog;
	public UnConfirmedOrderDialog unConfirmedOrderDialog;// 未确认的订单
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    public TransferKitchenRecordDialog transferKitchenRecordDialog;
    public ScanCouponDialog scanCouponDialog;
	public CheckOrderDialog checkOrderDialog;// 查看同桌号订单

    public MyPrinter myPrinter;
    public InformTCPDialog informTCPDialog;// 通知tcp打印机打印内容的dialog
    public MyNewPrinter myNewPrinter;
    public String per_table_number;

    public String dinefinal_str1;
    public String dinefinal_str2;
    public String dinefinal_str3;
    public String dinefinal_str4;
    public String dinefinal_str5;
    public String dinefinal_str6;
    public String dinefinal_str7;
    public String dinefinal_str8;
    public String dinefinal_str9;
    public String dinefinal_str10;
    public String str_receipt;
    public String str_print_kitchen;
    public String str_prn_order;
    public String str_add;
    public String str_pay;
    public String str_is_alreadyin;
    public String str_tips3;
    public String str_cancle_pay;
    public String str_is_notin;
    public String str_sure_pay_print;
    public String str_sure_pay;
    public String str_amount;
    public String str_already_founding;
    public String str_founding_time;
    public String str_be_removed;
    public String str_close_details;
    public String str_open_details;
    public String str_opertransferd_tip;
    public String str_del;
    public String str_del_tip_str3;
    public String str_check_order_tip2;
    public String str_tips6;
    public String str_check_order_tip5;
    public String str_check_order_tip5_1;
    public String str_tips9;
    public String str_print_now_wait;
    public String str_sure_close;
    public String str_cancel;
    public String str_sure;

    public String str_print_drink;
    public String str_addition_copy;

    public String str_order_money;
    public String str_msg3;

    /**
     * When true, onKeyDown consumes the hardware back key, so nothing happens on back.
     */
    public boolean forbidBack;

    public String str_sure_reprint;

    //string resource
    public String strReprint, strReprint1;

    public String str_no_transfer;
    public String str_no_transferd;
    public String str_no_transferd1;
    public String str_transfer_now;
    public String str_transfer_local_now;
    public String str_transfer_tip1;
    public String str_transfer_tip2;
    public String str_close;
    public String str_set_take_food_over;

    public String str_tips14;
    public String str_tips15;
    public String str_tips15_1;

    public String need_select_printer;
    public String str_nousefor_transfer_kitchen;
    public String str_tips32;
    public String str_tips34;
    public String str_tips35;
    public String str_dine_cancel;
    public String str_weightqty;
    private ArrayList<StoreBean.PrinterMsg> alPrinters;
    private ArrayList<StoreBean.PrinterMsg> alFollow;
    public String str_order;
    public String str_product;
    public String str_specification;
    public String str_order_number;
    public String str_table_name;
    public String str_qr_orders;
    public String str_refund_style;
    public String str_deduction_amount;
    public String str_refunds_operator;
    public String str_refunds_time;
    public String str_modify;
    public String str_money;
    public String str_refund_payment_method;
    public String str_pos;
    public String str_pos_id;
    public String str_refunds_all;
    public String str_current;
    public String str_refunds_part;
    public String str_select_member;
    public String str_qr_overdue;
    public String str_service_charge;
    public String str_service_fee_included;
    public String str_store_discount_deduction_amount;
    public String str_total_commodity_price;
    public String str_give_preferential;
    public String str_total_money;
    public String str_no_goods_in_meal_rule;
    public String str_set_to_be_confirmed;
    public String str_customer_name;
    public String str_customer_phone;
    public String str_card_balance;
    public String str_paid_amount;
    public String str_check_out;
    public String str_check_out_first;
    public String tip_print_order_menu;
    public String tip_print_order_menu_over;

    /**
     * Static because the static NetworkBroadcastReceiver reads them to label the signal.
     * initValues fills them, so they hold the strings of the most recently created DineActivity.
     */
    private static String str_wifi_no;
    private static String str_wifi_weak;
    private static String str_wifi_less;
    private static String str_wifi_good;

	private static String str_wifi_best;
    public String str_payed;
    public String str_no_pay;
    public String str_for_here;
    public String str_takeout;
    public String str_person_table;
    public String str_ordered_number;
    public String str_page_overdue;
    public String str_eatin_orders;
    public String str_table_flag_count;
    public String str_no_data;
    public String str_waiter;
    public String str_order_dine;
    public String str_ordering;
    public String str_print_time;
    public String str_place_order;
    public String str_wait_num;
    public String str_takeout_orders;
    public String str_common_orders;
    public String str_order_type;
    public String str_ordered_num;
    public String str_payment;
    public String str_charge;
    public String str_receipt_picture;
    public String str_pay_complete;
    public String str_order_placed;
    public String str_sold_out;
    public String str_pass_kitchen;
    public String str_standard_mode;
    public String str_weak_net_mode;
    public String str_start_recognition;
    public String str_pick_up_time;
    public String str_order_menu;
    public String str_check_menu;
	public String str_no_transferd_tip;

    public String str_do;

    public String str_yes;
    public String str_no;
    public String str_back;

    public String str_all_permission;

    public String str_printer_busy;
    public String str_tcp_response;
    public String str_search_goods;
    public String str_bad_net;
    public String str_pay_first_pass_kitchen;

    private String str_network_connection;// 网络连接情况

    /**
     * Built in initTitle together with the title views it updates, registered in onStart and
     * unregistered in onStop.
     */
    private NetworkBroadcastReceiver receiver;// 关于打印机和网络情况所用的广播
    /**
     * Broadcast actions the receiver listens for. The constructor adds them, so the list is
     * complete before onStart builds the IntentFilter from it.
     */
    private ArrayList<String> myActions = new ArrayList<String>();// 关于打印机状态时所用的广播

    private ArrayList<CounterBean> scaleCounterBeans;
    private ArrayList<CounterBean> payCounterBeans;

    private String kitchen_n_print;
    private String front_printpaper;// 前台打印机纸张大小
    private boolean needDelVouchers;// 判断是否执行了删除电子券的操作，需要同步服务器

    public List<TangShiTag> dineactivity_alTangshiTagAll_store = new ArrayList<TangShiTag>();
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration configuration;
    public ArrayList<String> alTableFlags = new ArrayList<String>();
    private int int_kitchen_n_print;
    public boolean chooseShowNow;//是否现在显示的是选菜界面
    public String str_cash_coupon;
    public String str_go_pay;

    /**
     * Price changes queued by addCartGoodsPriceToArrayList. setGoodsPrice sends the whole list in
     * one request and clears it on any reply or failure, so each queued change is sent at most
     * once.
     */
    public ArrayList<SetGoodsPrice.CartGoodsPrice> alCartGoodsPrice = new ArrayList<SetGoodsPrice.CartGoodsPrice>();
    public String str_pass_kitchen3;
    public String str_pass_kitchen4;

    public String str_print_receipt;
    public String str_cancel_fail;

    /**
     * Set to true by clickTakeOutOrder and clickTakeOutOrder1 just before the order screen is
     * built.
     */
    public boolean needGetCart;//是否需要再次获取存在缓存中的购物车了

    public String change_take_food_status;
    /**
     * Shift state for getInputCode. checkLetterStatus sets it on shift down and clears it on shift
     * up, so letters read while it is true come out upper case.
     */
    boolean mCaps;
    public String str_remarks;
    public String str_order_no_goods;
    public String str_modify_member_msg_tip;
    public String str_cancel_order;
    public String str_cancel_order_tip;
    public String str_cancel_success;
    public String str_operate_success;
    public String str_delete_success;
    public String take_food_wait;
    public String take_food_finish;

    private String str_kitchen_lock_tip;
    private String str_kitchen_lock_will;
    private String str_kitchen_unlock_will;

    public String str_cashier;
    private String str_buyer_vip_name;

    /**
     * Handles every item of the left drawer. Several items switch to ManageActivity through
     * goToManagerActivity after pre-selecting a tab there. The drawer is closed after every
     * branch, including branches that have already called finish().
     */
    View.OnClickListener leftBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {

                // Order record: labels tv_test_tcp, pre-selects the order-list tab on the manage
                // screen when that screen exists, then leaves this screen.
                case R.id.ll_bar_order_record:
                    tv_test_tcp.setText(R.string.str_order_list);
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_ORDER_LIST);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_setup:
                    intent = new Intent(DineActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    break;
                // Printer setup assumes CommonFileds.manageActivity is already set. needShow is
                // raised first so the manage screen's WiFi dialog is actually displayed by
                // showWifiSetDialog.
                case R.id.ll_bar_printer_setup:
                    if (CommonFileds.manageActivity.wifiSetDialog != null) {
                        CommonFileds.manageActivity.wifiSetDialog.needShow = true;
                    }
                    CommonFileds.manageActivity.showWifiSetDialog();
                    break;
                case R.id.ll_bar_update_data:
                    //更新数据
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_close:
                    back();
                    break;
                case R.id.ll_bar_get_discounts:
                    //优惠券
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_GET_DISCOUNTS);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_associated_member:
                    //关联会员
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_ASSOCIATE_MEMBER);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_search:
                    //搜索
                    if (CommonFileds.dineActivity != null && CommonFileds.dineActivity.dineFragment != null) {
                        CommonFileds.dineActivity.dineFragment.showSearchDialog();
                    }
                    break;
                // Request code 102 is answered in onActivityResult. There a voucher link opens the
                // voucher on the choose page, and any other code is looked up with
                // searchOrderByFlagSn.
                case R.id.ll_bar_scan:
                    //扫描二维码
                    intent = new Intent(DineActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 102);
                    break;
                case R.id.ll_bar_backstage:
                    //进入后台
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_STORE_MANAGE);
                    }
                    goToManagerActivity();
                    break;
                // Opens the QR ordering screen; context is this activity.
                case R.id.ll_bar_diningQR://扫码点餐
                    intent = new Intent(context, DinningQrActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.ll_bar_panel:
                    // 仪表盘
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_LIST);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_tcp_printer_test:
                    //TCP打印机测试
                    tv_test_tcp.setText("TCP");
                    testTCPDialog.showDialog();
                    break;
                // One-click repair stores the repair flag, schedules reLogin on the manage screen
                // through a handler message 500 ms later, and finishes this screen at once.
                // onCreate resets the flag on the next entry.
                case R.id.ll_bar_repair://一键修复
                    LocalPreference.getInstance(context).putBoolean("flag_is_one_click_repair", true);
                    if (CommonFileds.manageActivity != null) {
                        new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                CommonUtils.reLogin(CommonFileds.manageActivity, false);
                            }
                        }.sendEmptyMessageDelayed(1, 500);
                    }

                    finish();
                    break;
                case R.id.ll_bar_transfer_kitchen_record:
                    //传厨记录
                    tv_test_tcp.setText("传厨记录");
                    transferKitchenRecordDialog.showDialog();
                    break;
            }

            // Runs for every branch above, whichever one matched.
            drawerlayout.closeDrawer(Gravity.LEFT);
        }

        /**
         * 跳转后台
         */
        private void goToManagerActivity() {
            hmRecords.clear();
            CommonFileds.activities.remove(DineActivity.this);
            if (CommonFileds.manageActivity != null) {
                try {
                    CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
                } catch (Exception e) {
                }
                CommonFileds.manageActivity.refreshPosList();
            }

            startActivity(new Intent(DineActivity.this, ManageActivity.class));
            LocalPreference.getInstance(DineActivity.this).putString("flag_is_need_to_type", null);
            finish();
        }
    };

    /**
     * Resolved once in initValues so fragments and adapters can read ready colour ints.
     */
    public int color_E2E2E0;
    public int color_E02020;
    public int color_9B9B9B;
    public int color_3F3F3F;
    public int color_white;
    public int color_img;
    public int color_text;
    /**
     * Rounded shapes built in initGradientDrawable; they are public so other views can apply them
     * to selected, unselected and add states.
     */
    public GradientDrawable gd_take_food_wait_sel;
    public GradientDrawable gd_take_food_wait_unsel;
    public GradientDrawable gd_sel;
    public GradientDrawable gd_unsel;
    public GradientDrawable gd_add;
    public GradientDrawable gd_search;

    public String str_addr;
    public String str_phone;
    public String str_email;
    public String str_addr1;
    public String str_phone1;
    public String str_email1;

    /**
     * Split chosen in splitOrderDialog but not yet confirmed. setSplitOrderValue stores it, the
     * prompt's flag 5 passes it to splitOrder, and it is reset to 0 on cancel or after a partial
     * split succeeds.
     */
    private int table_flag_current = 0;
    private int new_table_flag_current = 0;
    private int cart_id_current = 0;

    /**
     * Counts status callbacks that reported a printer error state.
     */
    int printerErrorNum = 0;

    /**
     * Registered with BaseActivity in initScanGun. Every key event it receives goes to
     * analysisKeyEvent, whose return value says whether the event was consumed.
     */
    private BaseActivity.OnScanListener onScanListener = new BaseActivity.OnScanListener() {

        @Override
        public boolean onScanListener(int keyCode, KeyEvent event) {
            return analysisKeyEvent(event);
        }
    };

    // 商铺内的用户拥有的代金券的集合、抵用券及赠送券
    public ArrayList<UserVoucher> alUserStampa = new ArrayList<UserVoucher>();
    /**
     * Filled from voucher_type 2 responses.
     */
    public ArrayList<UserVoucher> alUserTickets = new ArrayList<UserVoucher>();
    /**
     * Filled from voucher_type 3 responses.
     */
    public ArrayList<UserVoucher> alUserCoupon = new ArrayList<UserVoucher>();

    /**
     * Filled from voucher_type 4 responses.
     */
    public ArrayList<UserVoucher> alUserCard = new ArrayList<UserVoucher>();


    private MemberPopupWindow memberPopupWindow;
    public TextView tv_receipt_img;

    private String str_is_split_order;
    public String str_split_order;
    public String str_not_split_order;
    private String str_kitchen_menu;
    private String str_follow;//外卖单
    private String str_order_kitchen;
    private String str_other_kitchen;
    private String str_kitchen_follow;
    private String str_kitchen_order;

    boolean additionNow;

    boolean lowCost;
    public String str_unit;

    public String str_service_tab;

    public String str_ren;
    public String str_average;

    public String str_tips3_1;

    public String str_meal_min;// 最低消费
    public String str_meal_number;// 用餐人数
    public String str_meal_time;// 用餐时间
    public String str_meal_max;// 最高消费

    public String str_tips16;

    public String str_rmb_flag;


    public String str_taketosend;
    public String str_ready_voucher;

    public String str_member_name;
    public String str_member_no_set;

    /**
     * Time of the last click that clickTakeOutOrder1 accepted, used for its 1000 ms debounce.
     */
    private long clickTime = 0;
    private String str_order_mark;

    private String str_scale;

    public String str_name;

    boolean needBlank;


    public String str_pre_build;
    public String str_people_number1;

    public String str_tips28;
    public String str_unavailable;
	private View view_dialog, view_dialog_item, listView;// 用户列表
    private View view_pos_title_pop;


    public String str_total;
    private String oldPrintMsg = "";
    /**
     * Rewritten on the print thread in toPrint with an identifier for each ticket: parent_order_sn
     * for fastfood, transfer_kitchen_order otherwise. When a ticket is split per item,
     * "/goods_id/index" is appended, for example "P1/7/0".
     */
    private String newPrintMsg = "";
    /**
     * Widest price column in GB2312 bytes, computed by setNeedLength and passed by getGoodsStr to
     * printThreeData2 so prices line up.
     */
    private int maxRight;//右边部分

    /**
     * Widest quantity-and-unit column in GB2312 bytes, computed and used the same way as maxRight.
     */
    private int maxMiddle;//中间部分

    public boolean forbit_btnsure;

    public String str_stampa_not_belong;
    public String str_stampa_only_dinechoose;

    public String str_tips38;
    public String str_tips39;
    public String str_tips44;
    public String str_tips45;
    public String str_tips46;
    public String str_tips47;
    public String str_tips48;
    public String str_tips49;
    public String str_tips50;

    public String str_table_disable;

    public String str_device_not_found;

    public String str_allow_kitchen_print;
    public String str_ask_fail;
    public String str_ask_open_replenish_order;
    public String str_available;
    public String str_cash;
    public String str_cash_type;
    public String str_change;
    public String str_change_payment_fail;
    public String str_charge_cash;
    public String str_check_order_tip6;
    public String str_check_order_tip7;
    public String str_check_order_tip8;
    public String str_clear_cart;
    public String str_collapse;
    public String str_copied;
    public String str_create_time;
    public String str_delete;
    public String str_deleted;
    public String str_expand;
	public String str_force_transfer_kitchen;// 强制转厨
    public String str_free;
    public String str_img;
    public String str_item;
    public String str_kitchen_ready;
    public String str_kitchen_time;
    public String str_location;
    public String str_min_dine_tip;
    public String str_no_del_payed;
    public String str_no_set_meal_rule;
    public String str_not_online;
    public String str_only_read;
    public String str_open_account;
    public String str_order_create_fail;
    public String str_order_remark;
    public String str_pay_time;
    public String str_people_number;
    public String str_please_wait;
    public String str_printing;
    public String str_pwd_right;
    public String str_rejected;
    public String str_repairing;
    public String str_repay;
    public String str_response;
    public String str_retry;
    public String str_save;
    public String str_scan_qr_to_order;
    public String str_selected;
    public String str_seperate;
    public String str_set_processed;
    public String str_set_take_food_wait;
    public String str_share_bill_count;
    public String str_should_pay;
    public String str_soon;
    public String str_stampa_not_belong_store;
    public String str_table_cancel;
    public String str_table_peoples_tip;
    public String str_tcp_printed;
    public String str_tcp_sent;
    public String str_text;
    public String str_tip_replenish;
    public String str_tips19_3;
    public String str_tips19_4;
    public String str_tips2;
    public String str_tips20;
    public String str_tips21;
    public String str_tips22;
    public String str_tips23;
    public String str_tips25;
    public String str_tips27;
    public String str_tips5;
    public String str_tips51;
    public String str_tips54;
    public String str_tips60;
    public String str_tips69;
    public String str_tips7;
    public String str_tips70;
    public String str_tips71;
    public String str_total_count;
    public String str_un_confirmed_tip3;
    public String str_un_searched_goods;
    public String str_un_selected;
    public String str_unlocking;
    public String str_warning;
    public String str_write_time;
    public String str_wrong_format_email;
    public String str_zero;
    /**
     * Printer alarms from the last getUnConfirmedOrders reply on a pad. callPoliceDialog shows
     * them, and setResolved removes an entry once the server accepts it.
     */
    private ArrayList<GetQRFlagList.RerrorPrinterMsg> error_list;//打印机异常列表

    /**
     * Set by showSetWarningDialog and read by setResolved when the prompt's flag 4 is confirmed.
     */
    private GetQRFlagList.RerrorPrinterMsg rerrorPrinterMsg;//正在处理的异常打印机回调

    public int flag_order_type = 0;


    public ImageView iv_printer_header;
    public ImageView iv_printer_footer;

    /**
     * Receives the results that sendFlagPrinted and sendFlagPrintFailed post from print threads.
     * It is created with the default constructor during activity construction, so handleMessage
     * runs on the main thread.
     */
    Handler printKitchenHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FLAG_PRINT_SUCCESS:// 打印成功，记录传厨数据

                    // Only tickets with a null or blank kitchen_id are recorded through
                    // setKitchenPrintRecord; tickets that already carry a kitchen_id are skipped.
                    if (msg.obj != null && msg.obj instanceof KitchenBeanNew) {
                        final KitchenBeanNew beanPrintSucess = (KitchenBeanNew) msg.obj;
                        if (beanPrintSucess.kitchen_id == null || beanPrintSucess.kitchen_id.trim().length() == 0) {
                            setKitchenPrintRecord(beanPrintSucess);
                        }
                    }
                    break;
                case FLAG_PRINT_FAILED:// 打印失败

                    if (context.getString(R.string.printer_error).equals(msg.obj)) {

                    } else if (context.getString(R.string.wifi_printer_connect_fail).equals(msg.obj)) {

                    }

                    break;

                default:
                    break;
            }
        }

        ;
    };

    //声明线程池
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    private TempDialog tempDialog;
    /**
     * Handler that was installed before initScanGun replaced it. uncaughtException forwards to it,
     * and onDestroy puts it back.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtHandler;

    /**
     * Characters collected from scanner key events. mScanningFishedRunnable empties it when it
     * parses a scan, and some back-key paths empty it too.
     */
    public StringBuffer buffer;
    private Gson gson;
    /**
     * Shows the IP status from the WiFi icon; it closes on any confirm or an outside touch.
     */
    private PromptDialog ipStatusDialog;
	private ImageView iv_scan;// 扫描
    private LinearLayout ll;
    public LinearLayout ll_order_type;
    private LinearLayout ll_title_user;
    private View mContent;
    /**
     * Letter table for key codes A to Z, rebuilt by initKeyMap.
     */
    private Map<Integer, String> map;
    private TextView tv_test_tcp;
    private TextView tv_time;
    private TextView tv_wifi;
    /**
     * Held as a String, so compare it with equals("0"), not ==.
     */
    private String printer_connect_type = "0";

    /**
     * Token for setMember. A reply is applied only when its time still equals askTime, so a slower
     * reply to an earlier member change cannot overwrite a newer one.
     */
    long askTime = 0;

    /**
     * Maps a table_flag to the RecordBean holding that table's choose and pay fragments.
     * createOrderFragment fills it; leaving the screen and removing order fragments empty it.
     */
    public HashMap<Integer, RecordBean> hmRecords = new HashMap<Integer, RecordBean>();

    /**
     * Main-thread handler. Message 100 carries a PrintersAdapter posted by refreshPrintersAdapter
     * and tells it to redraw.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:// 拉取到打印机列表后，刷新列表
                    try {
                        PrintersAdapter adapter = (PrintersAdapter) msg.obj;
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    if (dineFragment.currentDineBean.currentRecord.chooseFragment.isVisible()) {
                        if (dineFragment.currentDineBean.currentRecord.chooseFragment.rl_printers.getVisibility() != View.VISIBLE) {
                        }
                    } else if (dineFragment.currentDineBean.currentRecord.payFragment.isVisible()) {
                        if (dineFragment.currentDineBean.currentRecord.payFragment.rl_printers.getVisibility() != View.VISIBLE) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Idle pause in milliseconds after the last scanner key before the buffer is parsed. A TAB key
     * parses at once instead.
     */
    private final int MESSAGE_DELAY = 500;

    // 扫码枪输入结束后解析扫到的内容
    Runnable mScanningFishedRunnable = new Runnable() {

        @Override
        public void run() {
            // The trimmed text is lower-cased for matching and the buffer is emptied first, so
            // keys arriving during parsing start the next scan.
            String s = buffer.toString().trim();
            if (s != null) {
                s = s.toLowerCase();
            }
            buffer.setLength(0);
            // Checked in order: the takeout list if visible, then the off-stage list, then
            // whatever page dineFragment currently shows.
            if (takeoutFragment != null && takeoutFragment.isVisible()) {
                if (s != null) {
                    // A voucher link is handled only on the choose page; elsewhere a toast says
                    // vouchers belong there.
                    if (s.contains("/vouchernologin/show_paper_sn?sn=")) {
                        if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                            ((DineChooseFragment) dineFragment.currentDineBean.lastFragment).doOpenSelectMember(s);
                        } else {
                            MyToast.showToastInCenter(DineActivity.this, str_stampa_only_dinechoose);
                        }
                    } else {
                        // Order lookups need the network, so without it the scan is dropped after
                        // a toast.
                        if (!CommonUtils.isNetworkConnected(DineActivity.this)) {
                            MyToast.showToastInCenter(DineActivity.this, str_bad_net);
                            return;
                        }
                        // Keeps only what follows the last "TABLE_FLAG_SN=", which is 14
                        // characters long, hence the + 14. For example
                        // "A?TABLE_FLAG_SN=12345678901234" becomes "12345678901234".
                        String s1 = s.toUpperCase().trim();
                        if (s1.contains("TABLE_FLAG_SN=")) {
                            s1 = s1.substring(s1.lastIndexOf("TABLE_FLAG_SN=") + 14);
                        }
                        MyToast.showToastInCenter(context, s1);
                        // The code is always echoed in a toast, but only 14-character codes are
                        // searched.
                        if (s1.trim().length() == 14) {
                            takeoutFragment.searchOrderBySn(s1);
                        }
                    }
                }
            } else if (offStageFragment != null && offStageFragment.isVisible()) {
                if (s != null) {
                    if (s.contains("/vouchernologin/show_paper_sn?sn=")) {
                        if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                            ((DineChooseFragment) dineFragment.currentDineBean.lastFragment).doOpenSelectMember(s);
                        } else {
                            MyToast.showToastInCenter(DineActivity.this, str_stampa_only_dinechoose);
                        }
                    } else {
                        if (!CommonUtils.isNetworkConnected(DineActivity.this)) {
                            MyToast.showToastInCenter(DineActivity.this, str_bad_net);
                            return;
                        }
                        String s1 = s.toUpperCase().trim();
                        if (s1.contains("TABLE_FLAG_SN=")) {
                            s1 = s1.substring(s1.lastIndexOf("TABLE_FLAG_SN=") + 14);
                        }
                        MyToast.showToastInCenter(context, s1);
                        if (s1.trim().length() == 14) {
                            offStageFragment.searchOrderBySn(s1);
                        }
                    }
                }
            } else if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment != null) {
                if (s.contains("/vouchernologin/show_paper_sn?sn=")) {
                    if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                        ((DineChooseFragment) dineFragment.currentDineBean.lastFragment).doOpenSelectMember(s);
                    } else {
                        MyToast.showToastInCenter(DineActivity.this, str_stampa_only_dinechoose);
                    }
                } else if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                    // From the choose page, ifFromShopping is true.
                    searchOrderByFlagSn(true, "table_flag_sn=" + s);
                } else if (dineFragment.currentDineBean.lastFragment instanceof DineFragment) {
                    // From the table list, ifFromShopping is false and the scan is passed as read.
                    searchOrderByFlagSn(false, s);
                }
            }
        }
    };

    /**
     * Used only to post, delay and cancel mScanningFishedRunnable; its handleMessage adds nothing
     * to Handler's default.
     */
    Handler scanerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Message codes posted to printKitchenHandler by sendFlagPrinted and sendFlagPrintFailed.
     */
    private final int FLAG_PRINT_SUCCESS = 2;
    private final int FLAG_PRINT_FAILED = 3;

    /**
     * Adds the two framework network broadcasts that NetworkBroadcastReceiver reacts to: signal
     * strength changes and connectivity changes.
     */
    public DineActivity() {
        myActions.add("android.net.wifi.RSSI_CHANGED");
        myActions.add("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        LocalPreference.getInstance(this).remove("vending_machine");

        gson = new Gson();

        // Cleared on each entry, so only a new repair click sets the flag again.
        LocalPreference.getInstance(this).putBoolean("flag_is_one_click_repair", false);

        // When a restart is needed, onCreate stops here and none of the fields initialised below
        // are set.
        if (CommonUtils.isNeedRestart(this)) {
            return;
        }

        // Marks this screen as the active type; goToManagerActivity, the title popup and doBack
        // set it back to null on leaving.
        LocalPreference.getInstance(this).putString("flag_is_need_to_type", "tangshi_pos");

        // Static handle used by other classes and by this one through CommonFileds.dineActivity;
        // onDestroy sets it back to null.
        CommonFileds.dineActivity = this;
        context = this;

        // Customer-service mode asks for the full permission set, other modes only for write
        // access; both use request code 9.
        isCustomerService = getIntent().getBooleanExtra("customerService", false);
        if (isCustomerService) {
            CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_all, 9);
        } else {
            CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_write, 9);
        }

        // Order matters: getString needs context, initService sets the API and session used by the
        // dialogs in init, and initTitle creates the views that setOrderType and the receiver
        // need.
        getString();
        initService();
        init();
        initTitle();
        initScanGun();
        initPrinter();

        createFragment();

        // Assumes the manage screen has been created, since it is called without a null check.
        CommonFileds.manageActivity.startTcpClient();

        // Fresh printer-status map for this screen instance.
        hmTcpPrintersStatus = new HashMap<>();

        wifiSetDialog = CommonFileds.manageActivity.getWifiSetDialog(DineActivity.this);

        //获取数据
        getUnConfirmedOrders();

        getWaimaiManageMent();

        //获取所有空闲桌子
        getLeaveTableFlagList();

        // An orderBean extra opens that order directly. The wait dialog shows, and after 1500 ms
        // getDineRecordFromOrderList searches it. Any exception, such as a wrong extra type, is
        // ignored and the screen opens normally.
        try {
            final OrderHistoryResponse.OrderBean orderBean = (OrderHistoryResponse.OrderBean) getIntent().getSerializableExtra("orderBean");
            if (orderBean != null) {
                waitDialog.showDialog(null, true);
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        getDineRecordFromOrderList(orderBean);
                    }
                }.sendEmptyMessageDelayed(1, 1500);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the clock label, which may be stale after the screen was in the background.
        setTvTime();
    }

    /**
     * Fetches the takeout order count for the title badge. Status -5 means the session is no
     * longer valid, so it shows the message and logs in again; status 1 updates the badge; network
     * failures are ignored.
     */
    public void getWaimaiManageMent() {
        TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;

        mAPIService.getWaimaiManageMent(sessionId, request).enqueue(new Callback<TablesByCateIdNew.TablesByCateIdResponse>() {

            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        } else if (response1.status == 1) {
                            refreshWaimaiCount(response1.waimai_order_count);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable t) {
            }
        });
    }

    private void init() {


        view_pos_title_pop = findViewById(R.id.view_pos_title_pop);
        view_dialog = (View) findViewById(R.id.view_dialog);
        listView = view_dialog.findViewById(R.id.listView);
        view_dialog_item = findViewById(R.id.view_dialog_item);
        // Database helper used by the goods lookups, changeChecker and removeLocalOrder.
        dataBaseHelper = DataBaseHelper.getInstance(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Created here because many request callbacks dismiss it; onCreate's orderBean branch and
        // updateRecordAddress show it.
        waitDialog = new WaitDialog(DineActivity.this);
        CommonUtils.getCurrentCheckerBean(dataBaseHelper);

        // Universal Image Loader is limited to a 20 MB memory cache and a 100 MB disc cache.
        configuration = new ImageLoaderConfiguration.Builder(DineActivity.this)
                .memoryCacheSize(20 * 1024 * 1024).discCacheSize(100 * 1024 * 1024).build();

        // Images are cached on disk only, honour EXIF rotation and decode as RGB_565 with
        // power-of-two sampling, which keeps bitmaps small.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        imageLoader = ImageLoader.getInstance();
        // Must run before any loadImage call, including the ones below and the logo in initTitle.
        imageLoader.init(configuration);

        context = this;
        // Created before createFragment and every transaction in this class.
        fragmentManager = DineActivity.this.getSupportFragmentManager();
        // str_rmb_flag becomes the store's trimmed currency1, or empty when there is no store or
        // currency. getGoodsStr appends it after weight prices.
        if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null) {
            str_rmb_flag = CommonFileds.currentStore.currency1.trim();
            // both yen/yuan sign variants are shown as the full-width sign
            if (!str_rmb_flag.isEmpty() && "\u00a5\uffe5".contains(str_rmb_flag)) {
                str_rmb_flag = "￥";
            }
        } else {
            str_rmb_flag = "";
        }

        // initValues must run before initDialog, because the dialogs and their listeners read the
        // cached strings.
        initValues();
        initGradientDrawable();
        initDialog();
        // Counter layouts for the pay fragment and the scale; payCounterBeans is passed to every
        // DinePayFragment.
        payCounterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_SIXTEEN);
        scaleCounterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_TWELVE);
        setWeight(R.id.ll_title_left, R.id.ll_title_right, CommonFileds.DINE_ORDER_WEIGHT_LIST);
        iv_printer_header = (ImageView) DineActivity.this.findViewById(R.id.iv_printer_header);
        iv_printer_footer = (ImageView) DineActivity.this.findViewById(R.id.iv_printer_footer);
        // Header and footer images are loaded but kept invisible, so the views hold the bitmaps
        // without showing them.
        iv_printer_header.setVisibility(View.INVISIBLE);
        iv_printer_footer.setVisibility(View.INVISIBLE);
        // Without a current POS, loadImage receives null and leaves both views unchanged.
        if (CommonFileds.currentPos == null) {
            loadImage(null, iv_printer_header);
            loadImage(null, iv_printer_footer);
        } else {
            loadImage(CommonFileds.currentPos.header_img, iv_printer_header);
            loadImage(CommonFileds.currentPos.footer_img, iv_printer_footer);
        }

        initDrawerLayout();
    }

    /**
     * Fetches the off-stage table count for the title badge, using the same status rules as
     * getWaimaiManageMent.
     */
    public void getLeaveTableFlagList() {
        LeaveTableFlagList.LeaveTableFlagListRequest request = new LeaveTableFlagList.LeaveTableFlagListRequest();
        request.stores_id=CommonFileds.currentStore.stores_id;
        request.userid=userId;
        Gson gson=new Gson();
        gson.toJson(request);
        mAPIService.getLeaveTableFlagList(sessionId, request).enqueue(new Callback<LeaveTableFlagList.LeaveTableFlagListResponse>() {
            @Override
            public void onResponse(Call<LeaveTableFlagList.LeaveTableFlagListResponse> call, Response<LeaveTableFlagList.LeaveTableFlagListResponse> response) {
                if (response != null) {
                    LeaveTableFlagList.LeaveTableFlagListResponse response1=response.body();
                    if(response1 != null){
                        if(response1.status == -5){
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else if(response1.status == 1){
                            refreshOffStageCount(response1.all_count);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LeaveTableFlagList.LeaveTableFlagListResponse> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so network updates reach the title bar only
        // while the screen is visible.
        IntentFilter filter = new IntentFilter();
        for (String action : myActions) {
            filter.addAction(action);
        }
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Clears the shared tag list and the static activity handle. The uncaught-exception handler is
     * restored only if it is still this activity, so a handler installed later elsewhere is left
     * in place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dineactivity_alTangshiTagAll_store.clear();
        if (iv_left_bar != null) {
            iv_left_bar.setVisibility(View.GONE);
        }
        CommonFileds.dineActivity = null;
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtHandler);
        }
    }

    private void initService() {
        // Every request waits at most 15 seconds to connect; read timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        mAPIService = retrofit.create(APIService.class);
        sessionManager = SessionManager.getInstance(this);
        // Read from LocalPreference here, while resetLocalWifiPrinter later reads the same key
        // from the session settings.
        printer_connect_type = LocalPreference.getInstance(this).getString("printer_connect_type");
        // Every API call in this class passes sessionId, and every request body carries userId.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    /**
     * Binds the left drawer. All items share leftBarClickListener, and the order-record item is
     * shown only on pads.
     */
    private void initDrawerLayout() {
        iv_left_bar = (ImageView) findViewById(R.id.iv_left_bar);
        iv_left_bar.setVisibility(View.VISIBLE);
        iv_left_bar.setOnClickListener(this);

        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawer_left = (RelativeLayout) findViewById(R.id.drawer_left);
        mContent = drawerlayout.getChildAt(0);

        // Adds over-scroll to the drawer's scroll view.
        CommonUtils.setUpOverScroll((ScrollView) findViewById(R.id.left_bar_scrollView), 0);

        ll_bar_scan = (LinearLayout) findViewById(R.id.ll_bar_scan);
        ll_bar_search = (LinearLayout) findViewById(R.id.ll_bar_search);
        ll_bar_diningQR = (LinearLayout) findViewById(R.id.ll_bar_diningQR);
        ll_bar_transfer_kitchen_record = (LinearLayout) findViewById(R.id.ll_bar_transfer_kitchen_record);
        ll_bar_order_record = (LinearLayout) findViewById(R.id.ll_bar_order_record);
        ll_bar_associated_member = (LinearLayout) findViewById(R.id.ll_bar_associated_member);
        ll_bar_backstage = (LinearLayout) findViewById(R.id.ll_bar_backstage);
        ll_bar_get_discounts = (LinearLayout) findViewById(R.id.ll_bar_get_discounts);
        ll_bar_panel = (LinearLayout) findViewById(R.id.ll_bar_panel);
        ll_bar_update_data = (LinearLayout) findViewById(R.id.ll_bar_update_data);
        ll_bar_tcp_printer_test = (LinearLayout) findViewById(R.id.ll_bar_tcp_printer_test);
        ll_bar_printer_setup = (LinearLayout) findViewById(R.id.ll_bar_printer_setup);
        ll_bar_setup = (LinearLayout) findViewById(R.id.ll_bar_setup);
        ll_bar_repair = (LinearLayout) findViewById(R.id.ll_bar_repair);
        ll_bar_close = (LinearLayout) findViewById(R.id.ll_bar_close);

        ll_bar_scan.setOnClickListener(leftBarClickListener);
        ll_bar_search.setOnClickListener(leftBarClickListener);
        ll_bar_diningQR.setOnClickListener(leftBarClickListener);
        ll_bar_transfer_kitchen_record.setOnClickListener(leftBarClickListener);
        ll_bar_order_record.setOnClickListener(leftBarClickListener);
        ll_bar_associated_member.setOnClickListener(leftBarClickListener);
        ll_bar_backstage.setOnClickListener(leftBarClickListener);
        ll_bar_get_discounts.setOnClickListener(leftBarClickListener);
        ll_bar_panel.setOnClickListener(leftBarClickListener);
        ll_bar_update_data.setOnClickListener(leftBarClickListener);
        ll_bar_tcp_printer_test.setOnClickListener(leftBarClickListener);
        ll_bar_printer_setup.setOnClickListener(leftBarClickListener);
        ll_bar_setup.setOnClickListener(leftBarClickListener);
        ll_bar_repair.setOnClickListener(leftBarClickListener);
        ll_bar_close.setOnClickListener(leftBarClickListener);
        // The order-record entry is visible on pads and gone on phones.
        if (CommonFileds.isPad) {
            ll_bar_order_record.setVisibility(View.VISIBLE);
        } else {
            ll_bar_order_record.setVisibility(View.GONE);
        }
    }


	/**
	 * Caches colours and strings from resources into fields that fragments, dialogs and the print
	 * threads read. Several fields that getString also sets, such as str_cashier, str_pos and
	 * strReprint, are assigned again here. Because init runs after getString in onCreate, the
	 * values set here are the ones kept.
	 */
	private void initValues() {
		Resources resources = this.getResources();
		color_white = resources.getColor(R.color.color_FFFFFF);
		color_E2E2E0 = resources.getColor(R.color.color_E2E2E0);
		color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
		color_img = resources.getColor(R.color.color_326002);
		color_text = resources.getColor(R.color.color_1A5D4E);
		color_E02020 = resources.getColor(R.color.color_E02020);
		color_9B9B9B = resources.getColor(R.color.color_9B9B9B);


		str_bad_net = resources.getString(R.string.str_bad_net);
		str_ask_fail = resources.getString(R.string.str_ask_fail);
		str_no_data = resources.getString(R.string.str_no_data);

		str_tips3 = resources.getString(R.string.str_tips3);
		str_tips7 = resources.getString(R.string.str_tips7);
		str_tips15 = resources.getString(R.string.str_tips15);
		str_tips15_1 = resources.getString(R.string.str_tips15_1);
		str_tips16 = resources.getString(R.string.str_tips16);
		str_msg3 = resources.getString(R.string.str_msg3);
		str_open_account = resources.getString(R.string.str_open_account);
		str_tips19_3 = resources.getString(R.string.str_tips19_3);
		str_tips19_4 = resources.getString(R.string.str_tips19_4);
		str_tips51 = resources.getString(R.string.str_tips51);
		str_order_number = resources.getString(R.string.str_order_number);
		str_cashier = resources.getString(R.string.str_cashier);
		str_waiter = resources.getString(R.string.str_waiter);
		str_phone = resources.getString(R.string.str_phone);
		str_customer_phone = resources.getString(R.string.str_customer_phone);
		str_addr = resources.getString(R.string.str_addr);
		str_payment = resources.getString(R.string.str_payment);
		str_change = resources.getString(R.string.str_change);
		str_paid_amount = resources.getString(R.string.str_paid_amount);
		str_pos_id = resources.getString(R.string.str_dialogue_id);
		str_cash_type = resources.getString(R.string.str_cash_type);
		str_wait_num = resources.getString(R.string.str_wait_num);
		str_create_time = resources.getString(R.string.str_create_time);
		str_pay_time = resources.getString(R.string.str_pay_time);
		str_meal_time = resources.getString(R.string.str_meal_time);
		str_modify = resources.getString(R.string.str_modify);
		strReprint = resources.getString(R.string.strReprint);
		strReprint1 = resources.getString(R.string.strReprint1);
		str_print_time = resources.getString(R.string.str_print_time);
		str_write_time = resources.getString(R.string.str_write_time);
		str_kitchen_time = resources.getString(R.string.str_kitchen_time);
		str_ordered_num = resources.getString(R.string.str_ordered_num);

		str_page_overdue = resources.getString(R.string.str_page_overdue);
		str_order_create_fail = resources.getString(R.string.str_order_create_fail);
		str_change_payment_fail = resources.getString(R.string.str_change_payment_fail);
		str_cancel_success = resources.getString(R.string.str_cancel_success);
		str_cancle_pay = resources.getString(R.string.str_cancle_pay);
		str_cancel_order_tip = resources.getString(R.string.str_cancel_order_tip);
		str_cancel_fail = resources.getString(R.string.str_cancel_fail);
		str_cash_coupon = resources.getString(R.string.str_cash_coupon);
		str_printing = resources.getString(R.string.str_printing);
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
		// str_select_member reads resource str_member_name, while the field str_member_name below
		// reads str_member_name2.
		str_select_member = resources.getString(R.string.str_member_name);
		str_back = resources.getString(R.string.str_back);
		str_close = resources.getString(R.string.str_close);
		str_sure_close = resources.getString(R.string.str_sure_close);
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
		str_total_count = resources.getString(R.string.str_total_count);
		str_item = resources.getString(R.string.str_item);
		str_average = resources.getString(R.string.str_average);
		str_charge = resources.getString(R.string.str_charge);
		str_service_charge = resources.getString(R.string.str_service_charge);
		str_service_fee_included = resources.getString(R.string.str_service_fee_included);
		str_selected = resources.getString(R.string.str_selected);
		str_del = resources.getString(R.string.str_del);
		str_search_goods = resources.getString(R.string.str_search_goods);
		str_delete = resources.getString(R.string.str_delete);
		str_save = resources.getString(R.string.str_save);
		str_cancel = resources.getString(R.string.str_cancel);
		str_add = resources.getString(R.string.str_add);
		str_un_searched_goods = resources.getString(R.string.str_un_searched_goods);
		str_no_set_meal_rule = resources.getString(R.string.str_no_set_meal_rule);
		str_no_goods_in_meal_rule = resources.getString(R.string.str_no_goods_in_meal_rule);
		str_unit = resources.getString(R.string.str_unit);
		// str_weightqty is filled from the str_scale resource.
		str_weightqty = resources.getString(R.string.str_scale);
		str_tips34 = resources.getString(R.string.str_tips34);
		str_phone1 = resources.getString(R.string.str_phone1);
		str_addr1 = resources.getString(R.string.str_addr1);
		str_email1 = resources.getString(R.string.str_email1);
		str_give_preferential = resources.getString(R.string.str_give_preferential);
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
		str_tips54 = resources.getString(R.string.str_tips54);
		str_tips69 = resources.getString(R.string.str_tips69);
		str_tips70 = resources.getString(R.string.str_tips70);
		str_tips71 = resources.getString(R.string.str_tips71);
		str_card_balance = resources.getString(R.string.str_card_balance);
		str_weak_net_mode = resources.getString(R.string.str_weak_net_mode);
		str_standard_mode = resources.getString(R.string.str_standard_mode);
		str_yes = resources.getString(R.string.str_yes);
		str_no = resources.getString(R.string.str_no);
		str_modify_member_msg_tip = resources.getString(R.string.str_modify_member_msg_tip);
		// These strings are formatted with CommonFileds.FLAG_INT and FLAG_STRING as their
		// arguments.
		str_meal_min = context.getString(R.string.str_meal_min,CommonFileds.FLAG_INT,CommonFileds.FLAG_STRING);
		str_meal_max = context.getString(R.string.str_meal_max,CommonFileds.FLAG_INT,CommonFileds.FLAG_STRING);

		str_tips6 = context.getString(R.string.str_tips6,CommonFileds.FLAG_STRING);
		str_tips14 = context.getString(R.string.str_tips14,CommonFileds.FLAG_STRING);
		str_tips21 = context.getString(R.string.str_tips21,CommonFileds.FLAG_STRING);
		str_tips22 = context.getString(R.string.str_tips22,CommonFileds.FLAG_STRING);
		str_tips38 = context.getString(R.string.str_tips38,CommonFileds.FLAG_STRING);
		str_tips39 = context.getString(R.string.str_tips39, CommonFileds.FLAG_STRING);
		str_tips44 = resources.getString(R.string.str_tips44);
		str_tips45 = resources.getString(R.string.str_tips45);
		str_tips46 = resources.getString(R.string.str_tips46);
		str_tips47 = resources.getString(R.string.str_tips47);
		str_tips48 = resources.getString(R.string.str_tips48);
		str_tips49 = resources.getString(R.string.str_tips49);
		str_tips50 = resources.getString(R.string.str_tips50);
		str_no_pay = resources.getString(R.string.str_no_pay);

		str_common_orders = resources.getString(R.string.common_orders);
		str_eatin_orders = resources.getString(R.string.eatin_orders);
		str_takeout_orders = resources.getString(R.string.takeout_orders);
		str_qr_orders = resources.getString(R.string.qr_orders);
		str_pre_build = resources.getString(R.string.pre_build);
		str_payed = resources.getString(R.string.str_payed);
		str_place_order = resources.getString(R.string.str_place_order);
		str_do = resources.getString(R.string.str_do);
		str_table_flag_count = resources.getString(R.string.table_flag_count);
		str_order_remark = resources.getString(R.string.order_remark);
		str_min_dine_tip = resources.getString(R.string.min_dine_tip);

		take_food_wait = resources.getString(R.string.take_food_wait);
		take_food_finish = resources.getString(R.string.take_food_over);
		change_take_food_status = resources.getString(R.string.change_take_food_status);
		str_set_take_food_over = resources.getString(R.string.str_set_take_food_over);
		str_set_take_food_wait = resources.getString(R.string.str_set_take_food_wait);

		str_be_removed = resources.getString(R.string.str_be_removed);
		str_not_online = resources.getString(R.string.str_not_online);
		str_deleted = resources.getString(R.string.str_deleted);
		str_sold_out = resources.getString(R.string.str_sold_out);
		str_warning = resources.getString(R.string.str_warning);
		str_zero = resources.getString(R.string.str_zero);
		str_seperate = resources.getString(R.string.str_seperate);
		str_tips60 = resources.getString(R.string.str_tips60);
		str_specification = resources.getString(R.string.str_specification);
		str_rejected = resources.getString(R.string.str_rejected);
		str_un_confirmed_tip3 = resources.getString(R.string.str_un_confirmed_tip3);

		str_check_order_tip2 = resources.getString(R.string.str_check_order_tip2);
		str_check_order_tip5 = resources.getString(R.string.str_check_order_tip5);
		str_check_order_tip5_1 = resources.getString(R.string.str_check_order_tip5_1);
		str_check_order_tip6 = resources.getString(R.string.str_check_order_tip6);
		str_check_order_tip7 = resources.getString(R.string.str_check_order_tip7);
		str_check_order_tip8 = resources.getString(R.string.str_check_order_tip8);
		str_set_to_be_confirmed = resources.getString(R.string.str_set_to_be_confirmed);
		str_receipt_picture = resources.getString(R.string.str_receipt_picture);
		need_select_printer = resources.getString(R.string.str_transfer_kitchen_tip);
		str_force_transfer_kitchen = resources.getString(R.string.str_force_transfer_kitchen);
		str_nousefor_transfer_kitchen=resources.getString(R.string.str_nousefor_transfer_kitchen);

		str_order_no_goods = resources.getString(R.string.str_order_no_goods);
		str_ordering = resources.getString(R.string.str_ordering);
		str_order_placed = resources.getString(R.string.str_order_placed);
		str_check_out = resources.getString(R.string.str_check_out);
		str_prn_order = resources.getString(R.string.str_prn_order);
		str_pass_kitchen = resources.getString(R.string.str_pass_kitchen2);
		str_pass_kitchen3 = resources.getString(R.string.str_pass_kitchen3);
		str_pass_kitchen4 = resources.getString(R.string.str_pass_kitchen4);

		str_open_details = context.getString(R.string.str_open_details);
		str_close_details = context.getString(R.string.str_close_details);
		str_table_name = context.getString(R.string.str_table_name);
		str_meal_number = context.getString(R.string.str_meal_number);
		str_total_commodity_price = context.getString(R.string.str_total_commodity_price);
		str_deduction_amount = context.getString(R.string.str_deduction_amount);
		str_store_discount_deduction_amount = context.getString(R.string.str_store_discount_deduction_amount);
		str_service_charge = context.getString(R.string.str_service_charge);
		str_order_money = context.getString(R.string.str_order_money);
		str_operate_success = context.getString(R.string.str_operate_success);
		str_scan_qr_to_order = context.getString(R.string.str_scan_qr_to_order);
		str_tips3_1 = context.getString(R.string.str_tips3_1);
		str_expand = context.getString(R.string.str_expand);
		str_collapse = context.getString(R.string.str_collapse);

		// Also fills the static WiFi labels that NetworkBroadcastReceiver reads.
		str_wifi_best = getString(R.string.str_wifi_best);
		str_wifi_good = getString(R.string.str_wifi_good);
		str_wifi_less = getString(R.string.str_wifi_less);
		str_wifi_weak = getString(R.string.str_wifi_weak);
		str_wifi_no = getString(R.string.str_wifi_no);
		str_tcp_sent = getString(R.string.tcp_sent);
		str_tcp_response = getString(R.string.tcp_response);
		str_tcp_printed = getString(R.string.tcp_printed);
		str_is_alreadyin = getString(R.string.str_is_alreadyin);
		str_is_notin = getString(R.string.str_is_notin);
		str_response = getString(R.string.str_response);
		str_printer_busy = getString(R.string.str_printer_busy);
		str_ask_open_replenish_order = getString(R.string.str_ask_open_replenish_order);
		str_tip_replenish = getString(R.string.str_tip_replenish);
		str_ordered_number = resources.getString(R.string.ordered_number);
		str_share_bill_count = resources.getString(R.string.share_bill_count);
		str_order_type = resources.getString(R.string.str_order_type);
		str_for_here = resources.getString(R.string.str_for_here);
		str_takeout = resources.getString(R.string.str_takeout);
		str_location = resources.getString(R.string.str_location);
		str_people_number = resources.getString(R.string.str_people_number);
		str_people_number1 = resources.getString(R.string.str_people_number1);

		str_remarks = resources.getString(R.string.str_remarks);
		str_order = resources.getString(R.string.str_order);
		str_cancel = resources.getString(R.string.str_cancel);

		str_repairing = resources.getString(R.string.str_repairing);
		str_person_table = resources.getString(R.string.str_person_table);
		str_available = resources.getString(R.string.str_available);
		str_unavailable = resources.getString(R.string.str_unavailable);
		str_free = resources.getString(R.string.str_free);
		str_founding_time = resources.getString(R.string.founding_time);
		str_already_founding = resources.getString(R.string.already_founding);

		str_refund_style = resources.getString(R.string.str_refund_style);
		str_refunds_all = resources.getString(R.string.str_refunds_all);
		str_refunds_part = resources.getString(R.string.str_refunds_part);
		str_refunds_operator = resources.getString(R.string.str_refunds_operator);
		str_refunds_time = resources.getString(R.string.str_refunds_time);
		str_refund_payment_method = resources.getString(R.string.str_refund_payment_method);
		str_service_tab = resources.getString(R.string.str_service_tab);
		str_pos = resources.getString(R.string.str_pos);

		str_order_menu = resources.getString(R.string.str_order_menu);
		str_check_menu = resources.getString(R.string.str_check_menu);
		tip_print_order_menu = resources.getString(R.string.tip_print_order_menu);
		tip_print_order_menu_over = resources.getString(R.string.tip_print_order_menu_over);
		str_total_money = context.getString(R.string.str_total_money);
		str_addition_copy = context.getString(R.string.str_addition_copy);
		per_table_number = resources.getString(R.string.per_table_number);
		str_table_disable = resources.getString(R.string.str_table_disable);
		str_table_peoples_tip = resources.getString(R.string.str_table_peoples_tip);
		str_table_cancel = resources.getString(R.string.str_table_cancel);

		str_kitchen_ready = resources.getString(R.string.str_kitchen_ready);

		str_transfer_tip1 = resources.getString(R.string.str_transfer_tip1);
		str_transfer_tip2 = resources.getString(R.string.str_transfer_tip2);
		str_transfer_now = resources.getString(R.string.str_transfer_now);
		str_transfer_local_now = resources.getString(R.string.str_transfer_local_now);
		str_sure = resources.getString(R.string.str_sure);
		str_opertransferd_tip = resources.getString(R.string.str_opertransferd_tip);

		str_no_transfer = resources.getString(R.string.str_no_transfer);
		str_no_transferd = resources.getString(R.string.str_no_transferd);
		str_no_transferd1 = resources.getString(R.string.str_no_transferd1);
		str_no_transferd_tip = resources.getString(R.string.str_no_transferd_tip);

		dinefinal_str1 = resources.getString(R.string.str_tip_str1);
		dinefinal_str2 = resources.getString(R.string.str_tip_str2);
		dinefinal_str3 = resources.getString(R.string.str_tip_str3);
		dinefinal_str4 = resources.getString(R.string.str_tip_str4);
		dinefinal_str5 = resources.getString(R.string.str_tip_str5);
		dinefinal_str6 = resources.getString(R.string.str_tip_str6);
		dinefinal_str7 = resources.getString(R.string.str_tip_str7);
		dinefinal_str8 = resources.getString(R.string.str_tip_str8);
		dinefinal_str9 = resources.getString(R.string.str_tip_str9);
		dinefinal_str10 = resources.getString(R.string.str_tip_str10);

		str_clear_cart = resources.getString(R.string.str_clear_cart);
		str_no_del_payed = resources.getString(R.string.str_no_del_payed);

		str_del_tip_str3 = resources.getString(R.string.str_del_tip_str3);

		str_name = resources.getString(R.string.str_name);
		str_customer_name = resources.getString(R.string.str_customer_name);
		str_email = resources.getString(R.string.str_email);
		str_pick_up_time=resources.getString(R.string.str_pick_up_time2);
		str_wrong_format_email = resources.getString(R.string.str_wrong_format_email);
		str_soon = resources.getString(R.string.str_soon);
		str_current = resources.getString(R.string.str_current);
		str_taketosend = resources.getString(R.string.str_taketosend);
		str_print_now_wait = resources.getString(R.string.str_print_now_wait);
		str_sure_reprint = resources.getString(R.string.str_sure_reprint);

		str_unlocking = resources.getString(R.string.str_unlocking);

		str_only_read = resources.getString(R.string.str_only_read);
		str_all_permission = resources.getString(R.string.str_all_permission);
		str_ren = resources.getString(R.string.str_ren);
		str_set_processed=resources.getString(R.string.str_set_processed);

		str_split_order=resources.getString(R.string.str_split_order);
		str_not_split_order=resources.getString(R.string.str_not_split_order);
		str_delete_success=resources.getString(R.string.str_delete_success);

		str_check_out_first = resources.getString(R.string.str_check_out_first);
		str_ready_voucher = resources.getString(R.string.str_ready_voucher);
		str_pay_first_pass_kitchen = resources.getString(R.string.str_pay_first_pass_kitchen);
		str_stampa_not_belong = resources.getString(R.string.str_stampa_not_belong);
		str_member_no_set = resources.getString(R.string.str_member_no_set);
		str_stampa_only_dinechoose = resources.getString(R.string.str_stampa_only_dinechoose);
		str_stampa_not_belong_store = resources.getString(R.string.str_stampa_not_belong_store);
	}
	
	/**
	 * Builds the shared rounded shapes. Sizes are converted from dp, so on a 2x screen the 6 dp
	 * selection border is 12 px.
	 */
	private void initGradientDrawable() {
		int padding_stroke_width = CommonUtils.dp2px(this, 2);
		int padding_big = CommonUtils.dp2px(this, 8);
		int padding_mid_big = CommonUtils.dp2px(this, 10);
		int split_line_width = CommonUtils.dp2px(this, 3);
		int dp_select_border = CommonUtils.dp2px(this, 6);
		
		// Unselected items have a white fill and white stroke; selected items keep the white fill
		// with a 6 dp blue border.
		gd_unsel = CommonUtils.createRectangleDrawable(this, Color.parseColor("#ffffff"),
				Color.parseColor("#ffffff"),
				padding_stroke_width, false, padding_mid_big, padding_mid_big, padding_mid_big, padding_mid_big);
		gd_sel = CommonUtils.createRectangleDrawable(this, Color.parseColor("#ffffff"),
				Color.parseColor("#4A90E2"),
				dp_select_border, false, padding_mid_big, padding_mid_big, padding_mid_big, padding_mid_big);
		gd_add = CommonUtils.createRectangleDrawable(this, Color.parseColor("#7ECA2A"),
				Color.parseColor("#7ECA2A"),
				padding_stroke_width, false, padding_big, padding_big, padding_big, padding_big);
		
		// "#227ECA2A" has alpha 0x22, about 13% opaque, so waiting items get a faint green fill.
		// The selected variant adds a 3 dp blue border.
		gd_take_food_wait_sel = CommonUtils.createRectangleDrawable(this, Color.parseColor("#227ECA2A"),
				Color.parseColor("#4A90E2"),
				split_line_width, false, padding_mid_big, padding_mid_big, padding_mid_big, padding_mid_big);
		gd_take_food_wait_unsel = CommonUtils.createRectangleDrawable(this, Color.parseColor("#227ECA2A"),
				Color.parseColor("#227ECA2A"),
				padding_stroke_width, false, padding_mid_big, padding_mid_big, padding_mid_big, padding_mid_big);
		
	}

	/**
	 * Creates all dialogs and popups and wires their callbacks back to this activity. It needs
	 * mAPIService, sessionId and userId from initService and the strings from initValues.
	 */
	private void initDialog() {
		promptDialog = new PromptDialog(this, "");
		promptDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				// The flag passed to showDialog selects the action: 1 leaves the screen, 2 cancels
				// a QR order, 3 stores the inside-goods flag, 4 resolves a printer alarm, 5 runs
				// the pending split, 6 turns a rejected order back to unconfirmed, and 10 closes
				// the prompt.
				switch (flag) {
					case 1: {
						doBack();
						break;
					}
					// Cancels the QR order of the record stored in obj, passing true.
					case 2: {
						if (dineFragment != null && promptDialog.obj != null && promptDialog.obj instanceof DineRecord) {
							dineFragment.cancelQR(true, (DineRecord) promptDialog.obj);
						}
					}
					break;
					// Any error, such as no open record, is ignored.
					case 3: {
						try {
							if (dineFragment.currentDineBean.currentRecord.chooseFragment.isVisible()) {
								dineFragment.currentDineBean.currentRecord.chooseFragment.remberinsideGoodsFlag();
							}
						} catch (Exception e) {
						}
					}
					break;
					// rerrorPrinterMsg, set by showSetWarningDialog, names the alarm being
					// resolved.
					case 4: {
						setResolved();
					}
					break;
					// Uses the split stored by setSplitOrderValue when the split dialog was
					// confirmed.
					case 5: {
						if(splitOrderDialog != null){
							splitOrderDialog.dismiss();
						}
						splitOrder(table_flag_current, new_table_flag_current, cart_id_current);
					}
					break;
					// Acts on the record currently open.
					case 6: {
						changeRejectedToUnConfirmed(dineFragment.currentDineBean.currentDineRecord);
					}
					break;
					// Falls into default, which only breaks.
					case 10: {
						promptDialog.dismiss();
					}
					default:
						break;
				}
			}
			@Override
			public void cancel() {
			}

			@Override
			public void restartApp() {
				
			}
		});
		
		// Prompt for the IP status.
		ipStatusDialog = new PromptDialog(this, "");
		ipStatusDialog.cancelOnTouch = true;
		ipStatusDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				ipStatusDialog.dismiss();
			}
			
			@Override
			public void cancel() {

			}
			
			@Override
			public void restartApp() {
				
			}
		});
		
		// Two answers for the record in obj: openQROrder creates its QR order, and confirm cancels
		// its QR order, passing false.
		tangShiPromptDialog = new TangShiPromptDialog(this, "");
		tangShiPromptDialog.setOnListener(new TangShiPromptDialog.OnListener() {
			@Override
			public void openQROrder() {
				if (dineFragment != null && tangShiPromptDialog.obj != null && tangShiPromptDialog.obj instanceof DineRecord) {
					dineFragment.createQRDineOrder((DineRecord) tangShiPromptDialog.obj);
				}
			}
			@Override
			public void confirm() {
				if (dineFragment != null && tangShiPromptDialog.obj != null && tangShiPromptDialog.obj instanceof DineRecord) {
					dineFragment.cancelQR(false, (DineRecord) tangShiPromptDialog.obj);
				}
			}
			
			@Override
			public void cancel() {
			}
		});
		
		// A cashier who passes the dialog becomes the current checker through changeChecker.
		changeCheckerDialog = new ChangeCheckerDialog(this);
		changeCheckerDialog.setOnListener(new ChangeCheckerDialog.OnListener() {
			@Override
			public void confirm(CheckerBean checkerBean) {
				changeChecker(checkerBean);
			}
		});

		// Scanned coupons are added only when the choose page is current; otherwise the dialog
		// just closes. Without network nothing is added.
		scanCouponDialog = new ScanCouponDialog(this, sessionManager, mAPIService);
		scanCouponDialog.setOnMyListener(new ScanCouponDialog.OnMyListener() {
			@Override
			public void complete(ArrayList<GetCardBySn.CardBean> beans) {

				if (!CommonUtils.isNetworkConnected(context)) {
					MyToast.showToastInCenter(context, str_bad_net);
					return;
				}
				if (dineFragment.currentDineBean != null
						&& dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment)
					((DineChooseFragment) dineFragment.currentDineBean.lastFragment).addCouponToOrder(beans);
				else
					scanCouponDialog.dismiss();

			}
		});
		
		// The dialog's voice button starts speech recognition with request code 1101, and
		// onActivityResult hands that result back to the dialog.
		updateOrNewMemberDialog = new UpdateOrNewMemberDialog(this, mAPIService, userId, sessionId);
		updateOrNewMemberDialog.setVoiceToFontListener(new UpdateOrNewMemberDialog.VoiceToFontListener() {
			@Override
			public void voiceToFont(EditText et) {
				try {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
					startActivityForResult(intent, 1101);
				} catch (Exception e) {
					MyToast.showToastInCenter(context, str_device_not_found);
				}
			}
		});
		
		reviewMemberDialog = new ReviewMemberDialog(this, mAPIService, userId, sessionId);
		
		// Agree and refuse both go through checkOrderResult, which refreshes the lists and returns
		// to them.
		checkOrderDialog = new CheckOrderDialog(this);
		checkOrderDialog.setOnListener(new CheckOrderDialog.OnListener() {
			@Override
			public void agree(DineRecord dineRecord) {
				checkOrderResult(dineRecord, true);
			}
			
			@Override
			public void refuse(DineRecord dineRecord) {
				checkOrderResult(dineRecord, false);
			}
			
			@Override
			public void save(DineRecord dineRecord) {
				
			}
		});
		
		// Member menu shown by goToSetMember. Several entries open small windows on
		// CommonFileds.dineChooseFragment and do nothing if it is null.
		memberPopupWindow = new MemberPopupWindow(this);
		memberPopupWindow.setOnMyListener(new MemberPopupWindow.OnMyListener() {
			@Override
			public void onViewClick(View v) {
				switch (v.getId()) {
					case R.id.tv_new_member:
						updateOrNewMemberDialog.showDialog(null, null);
						break;
					case R.id.tv_review_member:
						reviewMemberDialog.showDialog(updateOrNewMemberDialog);
						break;
					case R.id.tv_purchase_rcords:
						if (CommonFileds.dineChooseFragment != null) {
							CommonFileds.dineChooseFragment.showDialogSmallWindow("purchase_records");
						}
						break;
					case R.id.tv_delete_history:
						if (CommonFileds.dineChooseFragment != null) {
							CommonFileds.dineChooseFragment.showDialogSmallWindow("delete_history");
						}
						break;
					case R.id.tv_select_member:
						openSelectMemberActivity("select");
						break;
					case R.id.tv_member_manage:
						if (CommonFileds.dineChooseFragment != null) {
							CommonFileds.dineChooseFragment.showDialogSmallWindow("member_manage");
						}
						break;
					default:
						break;
				}
			}
		});
		
		// Title popup. Its order-list entry repeats the steps of goToManagerActivity inline; the
		// others open the kitchen-record and TCP test dialogs.
		posTitlePopupWindow = new PosTitlePopupWindow(this);
		posTitlePopupWindow.setOnMyListener(new PosTitlePopupWindow.OnMyListener() {
			@Override
			public void onViewClick(View v) {
				switch (v.getId()) {
					case R.id.tv_order_list: {
						tv_test_tcp.setText(R.string.str_order_list);
						if (CommonFileds.manageActivity != null) {
							CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_ORDER_LIST);
						}
						hmRecords.clear();
						CommonFileds.activities.remove(DineActivity.this);
						if (CommonFileds.manageActivity != null) {
							try {
								CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
							} catch (Exception e) {}
							CommonFileds.manageActivity.refreshPosList();
						}
						startActivity(new Intent(DineActivity.this, ManageActivity.class));
						
						LocalPreference.getInstance(DineActivity.this).putString("flag_is_need_to_type", null);
						
						finish();
					}
					break;
					case R.id.tv_transfer_kitchen_list: {
						tv_test_tcp.setText("传厨记录");
						transferKitchenRecordDialog.showDialog();
					}
					break;
					case R.id.tv_tcp: {
						tv_test_tcp.setText("TCP");
						testTCPDialog.showDialog();
					}
					break;
					default:
						break;
				}
			}
		});
		// Built last because they need no callbacks from this activity.
		testTCPDialog = new TestTCPDialog(this);
		informTCPDialog = new InformTCPDialog(this);
		unConfirmedOrderDialog = new UnConfirmedOrderDialog(this);
		
		callPoliceDialog = new CallPoliceDialog(this);
		
		initSplitOrderDialog();
		
		transferKitchenRecordDialog = new TransferKitchenRecordDialog(this);
	}
	
	/**
	 * Decides the receipt button on the title bar for the current record.
	 */
	public void setReceiptBtStatus() {
		try {
			int status = dineFragment.currentDineBean.currentDineRecord.status;
			int pay_type = dineFragment.currentDineBean.currentDineRecord.pay_type;
			int pay_id = dineFragment.currentDineBean.currentDineRecord.pay_id;
			// Paid type 1 with status 5 offers the set-to-be-confirmed action.
			if (pay_type == 1 && status == 5) {
				tv_receipt_img.setVisibility(View.VISIBLE);
				tv_receipt_img.setText(str_set_to_be_confirmed);
			} else if (pay_type == 1 && (status == 6 || status == 1 && pay_id == 10)) {
				// && binds tighter than ||, so this means status 6, or status 1 together with
				// pay_id 10. For example, pay_type 1, status 1 and pay_id 10 shows the
				// receipt-picture text.
				tv_receipt_img.setVisibility(View.VISIBLE);
				tv_receipt_img.setText(str_receipt_picture);
			} else {
				tv_receipt_img.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Also hides the button when no record is open, because that path throws.
			tv_receipt_img.setVisibility(View.GONE);
		}
	}

	/**
	 * A confirmed split is stored and then confirmed once more through promptDialog flag 5 before
	 * any request is sent. Cancel zeroes the stored split.
	 */
	private void initSplitOrderDialog() {
		splitOrderDialog = new SplitOrderDialog(this);
		splitOrderDialog.setOnListener(new SplitOrderDialog.OnListener() {
			@Override
			public void confirm(int table_flag, int new_table_flag, int cart_id) {
				setSplitOrderValue(table_flag, new_table_flag, cart_id);
				promptDialog.showDialog(5, str_is_split_order, CommonFileds.DialogType.TYPE_CONFIRM);
			}
			
			@Override
			public void cancel() {
				setSplitOrderValue(0, 0, 0);
			}
		});
	}
	
	private void setSplitOrderValue(final int table_flag, final int new_table_flag, final int cart_id) {
		table_flag_current = table_flag;
		new_table_flag_current = new_table_flag;
		cart_id_current = cart_id;
	}
	
	/**
	 * A cart_id of 0 splits the whole order; any other value moves only that cart line. Nothing is
	 * sent without network.
	 */
	public void splitOrder(int table_flag, int new_table_flag, int cart_id){
		if (!CommonUtils.isNetworkConnected(this)){
			MyToast.showToastInCenter(this, str_bad_net);
			return;
		}
		// The remark dialog that opened the split is closed before a whole-order split.
		if(cart_id == 0){
			if(modifyPersonRemarkDialog != null && modifyPersonRemarkDialog.isShowing()){
				modifyPersonRemarkDialog.dismiss();
			}
			splitOrderAll(table_flag, new_table_flag);
		}else{
			splitOrderPart(table_flag, new_table_flag, cart_id);
		}
	}

	/**
	 * Opens member selection. A null oper does nothing; "member" and "select" need an open record.
	 */
	public void openSelectMemberActivity(String oper){
		Intent it = new Intent(this, SelectMemberActity.class);
		if(oper == null){
			return;
		}else if(oper.equals("member")){
			if(dineFragment.currentDineBean == null || dineFragment.currentDineBean.currentRecord == null)return;
			// With a member already set, the choose page loads its card list and is told the
			// request came from the member screen, instead of opening SelectMemberActity here.
			if (dineFragment.currentDineBean.currentRecord.memberBean != null){
				dineFragment.currentDineBean.currentRecord.chooseFragment.getCardListByTableFlag(TO.SELECT_MEMBER_ACTIVITY);
			} else if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.currentRecord != null){
				it.putExtra(STR_MEMBER_NAME, dineFragment.currentDineBean.currentRecord.memberBean);
				it.putExtra("oper", "select");
				startActivityForResult(it, FLAG_ASK_MEMBER);
			}
		}else if(oper.equals("select")){
			// The current member, which may be null, is passed so the member screen can mark it.
			if(dineFragment != null && dineFragment.currentDineBean != null
					&&dineFragment.currentDineBean.currentRecord !=null){
				it.putExtra(STR_MEMBER_NAME, dineFragment.currentDineBean.currentRecord.memberBean);
				it.putExtra("oper", oper);
				startActivityForResult(it, FLAG_ASK_MEMBER);
			}
		}
	}
	
	/**
	 * Runs after an unconfirmed order is agreed or refused. It refreshes the unconfirmed badge and
	 * returns to the list; the table records are reloaded except in takeout management, and phones
	 * also leave the vertical detail view.
	 */
	private void checkOrderResult(DineRecord dineRecord, boolean isAgree) {
		getUnConfirmedOrders();

		changeAndBack();
		if (getOrderType() != OrderType.ORDER_WAIMAI_MANAGE) {
			dineFragment.refreshOrderRecord();
		}
		if (!CommonFileds.isPad){
			dineFragment.mobileVerticalBack();
		}
	}
	
	/**
	 * Passed to the choose page's getCardListByTableFlag to say who asked for the card list.
	 */
	public enum TO {
		SELECT_MEMBER_ACTIVITY,
		SCAN_COUPON_DIALOG,
	}

    /**
     * 拆单 部分 拆给
     *
     * @param table_flag     拆的桌号
     * @param new_table_flag 拆给的桌号
     */
    private void splitOrderPart(int table_flag, int new_table_flag, int cart_id) {
        // Sends only the chosen cart line from table_flag to new_table_flag.
        SplitOrderPart.SplitOrderPartRequest splitOrderPartRequest = new SplitOrderPart.SplitOrderPartRequest();
        splitOrderPartRequest.userid = userId;
        splitOrderPartRequest.stores_id = CommonFileds.currentStore.stores_id;
        splitOrderPartRequest.table_flag = table_flag;
        splitOrderPartRequest.new_table_flag = new_table_flag;
        splitOrderPartRequest.cart_id = cart_id;

        Gson gson = new Gson();
        String test = gson.toJson(splitOrderPartRequest);

        Call<SplitOrderPart.SplitOrderPartResponse> req_pointtables = mAPIService.partSplitOrder(sessionId,
                splitOrderPartRequest);
        req_pointtables.enqueue(new Callback<SplitOrderPart.SplitOrderPartResponse>() {
            @Override
            public void onResponse(Call<SplitOrderPart.SplitOrderPartResponse> call,
                    Response<SplitOrderPart.SplitOrderPartResponse> response) {
                if (response != null) {
                    SplitOrderPart.SplitOrderPartResponse splitOrderPartResponse2 = response.body();
                    if (splitOrderPartResponse2 != null) {
                        // Status -5 shows the message and logs in again; the checks below do not
                        // match -5.
                        if (splitOrderPartResponse2.status == -5) {
                            MyToast.showToastInCenter(context, splitOrderPartResponse2.msg);
                            CommonUtils.reLogin(DineActivity.this);

                        }
                        // Status -1 only shows the server message.
                        if (splitOrderPartResponse2.status == -1) {
                            MyToast.showToastInCenter(context, splitOrderPartResponse2.msg);

                        } else if (splitOrderPartResponse2.status == 1) {
                            // On success the pending split is cleared and the choose page, if
                            // current, reloads its cart.
                            MyToast.showToastInCenter(context, splitOrderPartResponse2.msg);
                            setSplitOrderValue(0, 0, 0);

                            if (dineFragment.currentDineBean != null) {
                                if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                                    DineChooseFragment dineChooseFragment = (DineChooseFragment)
                                            dineFragment.currentDineBean.lastFragment;
                                    dineChooseFragment.doneCartDetails();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SplitOrderPart.SplitOrderPartResponse> call, Throwable t) {
                // Network failures show the exception message only.
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    /**
     * 拆单 全部
     *
     * @param table_flag     从这桌
     * @param new_table_flag 拆给这桌
     */
    private void splitOrderAll(int table_flag, int new_table_flag) {
        // Moves the whole order of table_flag to new_table_flag.
        SplitOrderAll.SplitOrderAllRequest splitOrderAllRequest = new SplitOrderAll.SplitOrderAllRequest();
        splitOrderAllRequest.userid = userId;
        splitOrderAllRequest.stores_id = CommonFileds.currentStore.stores_id;
        splitOrderAllRequest.table_flag = table_flag;
        splitOrderAllRequest.new_table_flag = new_table_flag;

        Gson gson = new Gson();
        String test = gson.toJson(splitOrderAllRequest);

        Call<SplitOrderAll.SplitOrderAllResponse> req_pointtables = mAPIService.allSplitOrder(sessionId,
                splitOrderAllRequest);
        req_pointtables.enqueue(new Callback<SplitOrderAll.SplitOrderAllResponse>() {
            @Override
            public void onResponse(Call<SplitOrderAll.SplitOrderAllResponse> call,
                    Response<SplitOrderAll.SplitOrderAllResponse> response) {
                if (response != null) {
                    SplitOrderAll.SplitOrderAllResponse splitOrderAll = response.body();
                    if (splitOrderAll != null) {
                        if (splitOrderAll.status == -5) {
                            MyToast.showToastInCenter(context, splitOrderAll.msg);
                            CommonUtils.reLogin(DineActivity.this);

                        }
                        // Status -1 only shows the server message.
                        if (splitOrderAll.status == -1) {
                            MyToast.showToastInCenter(context, splitOrderAll.msg);

                        } else if (splitOrderAll.status == 1) {
                            MyToast.showToastInCenter(context, splitOrderAll.msg);

                            // On success, whichever page is current is refreshed: the table list
                            // reloads its records, and the choose page reloads its cart.
                            if (dineFragment.currentDineBean != null) {
                                if (dineFragment.currentDineBean.lastFragment instanceof DineFragment) {
                                    // The local dineFragment shadows the field, so
                                    // DineActivity.this.dineFragment is named explicitly here to
                                    // reach currentDineBean.
                                    DineFragment dineFragment = (DineFragment) (DineActivity.this.dineFragment
                                            .currentDineBean.lastFragment);
                                    dineFragment.refreshOrderRecord();
                                }
                            }
                            if (dineFragment.currentDineBean != null) {
                                if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                                    DineChooseFragment dineChooseFragment = (DineChooseFragment)
                                            dineFragment.currentDineBean.lastFragment;
                                    dineChooseFragment.doneCartDetails();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SplitOrderAll.SplitOrderAllResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    /**
     * 跳转到选择会员界面
     *
     * @param index_info 根据给的 index_info 中的名字 或者手机号 来搜索
     */
    public void goSelectMember(CartDetails.IndexInfo index_info) {
        // Opens member selection for the open order, prefilled with a search term from index_info.
        Intent _intent = new Intent(DineActivity.this, SelectMemberActity.class);
        if (dineFragment.currentDineBean != null) {
            if (dineFragment.currentDineBean.currentRecord != null) {
                //点餐界面有会员
                _intent.putExtra(STR_MEMBER_NAME, dineFragment.currentDineBean.currentRecord.memberBean);
            }
        }
        // The phone is searched when it is non-empty. The name is used only when the phone is
        // null, so an empty phone string with a name gives no search term.
        if (index_info != null) {
            String user_name = index_info.user_name;
            String phone = index_info.phone;

            //当phone存在时，搜索手机号
            if (phone != null && phone.length() > 0) {
                _intent.putExtra("searchMsg", phone);
            } else {
                //如果手机号为空
                if (phone == null) {
                    //如果姓名存在，搜索姓名
                    if (user_name != null && user_name.length() > 0) {
                        _intent.putExtra("searchMsg", user_name);
                    }
                }

            }
        }
        // The result comes back through onActivityResult as FLAG_ASK_MEMBER.
        startActivityForResult(_intent, FLAG_ASK_MEMBER);
    }

    private void initTitle() {
        // Sets up the title bar: fixed height, store logo, checker name, order-type tabs, WiFi
        // views and their click handlers.
        View view_title = findViewById(R.id.view_title);

        ViewGroup.LayoutParams layoutParams = view_title.getLayoutParams();

        // The title is forced to maxTitleHeight, whether or not it already had layout params.
        if (layoutParams == null) {

            view_title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxTitleHeight));
        } else {
            if (layoutParams.height != maxTitleHeight) {
                layoutParams.height = maxTitleHeight;
            }
        }


        re_confirmed = findViewById(R.id.re_confirmed);
        tv_confirmed_count = findViewById(R.id.tv_confirmed_count);

        tv_confirmed_count.setVisibility(View.GONE);
        iv_title_flag = findViewById(R.id.iv_title_flag);
        iv_dine_search = findViewById(R.id.iv_dine_search);
        iv_printer_warning = findViewById(R.id.iv_printer_warning);
        TextView tv_title_login = findViewById(R.id.tv_title_login);
        TextView tv_title_pos = findViewById(R.id.tv_title_pos);
        TextView tv_title_store = findViewById(R.id.tv_title_store);
        tv_time = findViewById(R.id.tv_time);
        tv_time.setText(CommonUtils.getCurrentTime("HH:mm"));
        tv_time.setVisibility(View.VISIBLE);
        // The logo is a square that leaves 5 dp above and below. With a 50 px title and 5 dp equal
        // to 10 px, it is 50 - 20 = 30 px.
        int size_img = maxTitleHeight - (CommonUtils.dp2px(DineActivity.this, 5.0F) * 2);
        iv_title_flag.getLayoutParams().width = size_img;
        iv_title_flag.getLayoutParams().height = size_img;
        // Assumes CommonFileds.currentStore is set.
        loadImage(CommonFileds.currentStore.stores_logo, iv_title_flag);
        tv_restartapp = findViewById(R.id.tv_restartapp);
        ll_title_user = findViewById(R.id.ll_title_user);
        iv_title_user = findViewById(R.id.iv_title_user);
        iv_title_checker = findViewById(R.id.iv_title_checker);
        tv_title_username = findViewById(R.id.tv_title_username);
        ImageView iv_title_setting = findViewById(R.id.iv_title_setting);
        iv_title_setting.setVisibility(View.GONE);

        // Shows the current checker's username, or nothing when no checker is set.
        if (CommonFileds.currentChecker != null) {
            tv_title_username.setText(CommonFileds.currentChecker.cashier_username + "");
        } else {
            tv_title_username.setText("");
        }
        LinearLayout ll_title_right = findViewById(R.id.ll_title_right);
        ll = findViewById(R.id.ll);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        tv_receipt_img = findViewById(R.id.tv_receipt_img);
        tv_test_tcp = (TextView) findViewById(R.id.tv_test_tcp);
        btn_local_printer = (Button) findViewById(R.id.btn_local_printer);

        // The scan icon is shown on pads only.
        if (CommonFileds.isPad) {
            iv_scan.setVisibility(View.VISIBLE);
        }

        View ll_weak_mode = findViewById(R.id.ll_weak_mode);
        View ll_mode = findViewById(R.id.ll_mode);
        ll_order_type = findViewById(R.id.ll_order_type);
        tv_tangshi = findViewById(R.id.tv_tangshi);
        tv_off_stage = findViewById(R.id.tv_off_stage);
        ll_off_stage = findViewById(R.id.ll_off_stage);
        tv_off_stage_count = findViewById(R.id.tv_off_stage_count);
        tv_waimai_manage = findViewById(R.id.tv_waimai_manage);
        ll_waimai_manage = findViewById(R.id.ll_waimai_manage);
        tv_unsettled_count = findViewById(R.id.tv_unsettled_count);

        // Styles the tabs for the default dine list; the views it touches are bound just above.
        setOrderType(OrderType.ORDER_TAGNSHI);

        tv_nowifi_dine = findViewById(R.id.tv_nowifi_dine);
        tv_nowifi = findViewById(R.id.tv_nowifi);
        ll_wifi = findViewById(R.id.ll_wifi);
        tv_wifi = findViewById(R.id.tv_wifi);
        iv_wifi = findViewById(R.id.iv_wifi);
        tv_wifi.setText("");
        tv_title_close = findViewById(R.id.tv_title_close);

        // The title starts in dine-list mode: unconfirmed badge, logo, user and checker visible,
        // login and store texts hidden.
        re_confirmed.setVisibility(View.VISIBLE);
        iv_title_flag.setVisibility(View.VISIBLE);
        tv_title_login.setVisibility(View.GONE);
        tv_title_pos.setVisibility(View.GONE);
        tv_title_store.setVisibility(View.GONE);
        ll_title_user.setVisibility(View.VISIBLE);
        iv_title_user.setVisibility(View.GONE);
        iv_title_checker.setVisibility(View.VISIBLE);
        ll_title_right.setVisibility(View.VISIBLE);
        ll.setVisibility(View.INVISIBLE);
        tv_title_close.setVisibility(View.VISIBLE);
        tv_station_name = findViewById(R.id.tv_station_name);
        tv_station_name.setText(CommonFileds.currentPos != null ? CommonFileds.currentPos.pos_name : "");

        // Pads label tv_test_tcp with the order-list text. Phones label it TCP and hide the search
        // icon.
        if (CommonFileds.isPad) {
            tv_test_tcp.setText(R.string.str_order_list);
        } else {
            //如果不是pad，设置test_tcp
            tv_test_tcp.setText("TCP");
            //关闭搜索
            iv_dine_search.setVisibility(View.GONE);
        }
        ll_weak_mode.setVisibility(View.GONE);
        ll_mode.setVisibility(View.GONE);

        // Every view registered here routes its clicks to onClick.
        addClickListener(re_confirmed);
        addClickListener(ll_title_user);
        addClickListener(tv_tangshi);
        addClickListener(tv_off_stage);
        addClickListener(tv_waimai_manage);
        addClickListener(iv_scan);
        addClickListener(tv_receipt_img);
        addClickListener(tv_test_tcp);
        addClickListener(btn_local_printer);
        addClickListener(tv_nowifi_dine);
        addClickListener(tv_nowifi);
        addClickListener(iv_wifi);
        addClickListener(tv_wifi);
        addClickListener(tv_title_close);
        addClickListener(tv_restartapp);
        addClickListener(iv_dine_search);
        addClickListener(iv_printer_warning);

        // Argument order matters: tv_nowifi_dine becomes the receiver's blinking no-network text
        // and tv_wifi its WiFi name text.
        receiver = new NetworkBroadcastReceiver(DineActivity.this, tv_nowifi_dine, tv_wifi, iv_wifi, ll_wifi,
                myActions);

        tv_mobile_close = findViewById(R.id.tv_mobile_close);
        addClickListener(tv_mobile_close);

        // Ripple feedback on the three text buttons.
        CommonUtils.setWaterRippleForView(DineActivity.this, tv_receipt_img);
        CommonUtils.setWaterRippleForView(DineActivity.this, tv_mobile_close);
        CommonUtils.setWaterRippleForView(DineActivity.this, tv_restartapp);

    }

    private void customerShow() {
        // In customer-service mode it hides the badge, search, clock, takeout and off-stage tabs
        // and the phone close text, and shows the station name. setTitleBarVisibility calls it
        // last, so these choices override the visibility set there.
        if (isCustomerService) {
            re_confirmed.setVisibility(View.GONE);
            iv_dine_search.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            ll_waimai_manage.setVisibility(View.GONE);
            ll_off_stage.setVisibility(View.GONE);
            tv_mobile_close.setVisibility(View.GONE);
            tv_station_name.setVisibility(View.VISIBLE);
        }
    }


    private void initKeyMap() {
        // Maps KEYCODE_A to KEYCODE_Z to upper-case letters; initScanGun and resetKeyMap rebuild
        // it.
        map = new HashMap<>();
        map.put(KeyEvent.KEYCODE_A, "A");
        map.put(KeyEvent.KEYCODE_B, "B");
        map.put(KeyEvent.KEYCODE_C, "C");
        map.put(KeyEvent.KEYCODE_D, "D");
        map.put(KeyEvent.KEYCODE_E, "E");
        map.put(KeyEvent.KEYCODE_F, "F");
        map.put(KeyEvent.KEYCODE_G, "G");
        map.put(KeyEvent.KEYCODE_H, "H");
        map.put(KeyEvent.KEYCODE_I, "I");
        map.put(KeyEvent.KEYCODE_J, "J");
        map.put(KeyEvent.KEYCODE_K, "K");
        map.put(KeyEvent.KEYCODE_L, "L");
        map.put(KeyEvent.KEYCODE_M, "M");
        map.put(KeyEvent.KEYCODE_N, "N");
        map.put(KeyEvent.KEYCODE_O, "O");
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

    public void initPrinter() {
        // Creates the printers and the two listeners through which MyNewPrinter reports a print
        // request or a status change.
        usbDialog = new ChooseUSBDialog(this);
        myNewPrinter = new MyNewPrinter(this, usbDialog);

        // Read once here. The print methods parse it as the copy count and use 1 when it is
        // missing or not a number.
        kitchen_n_print = sessionManager.getSettingsDetails().get("kitchen_n_print");

        myPrinter = MyPrinter.getInstance(context);

        // Routes a kitchen print request to the page that asked for it.
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {

            @Override
            public void toPrint(boolean isLocalPrinter, KitchenBeanNew printOrderBean) {

                // isPrintTransferKitchenRecord is a one-shot flag on dineFragment. It is cleared
                // here, and only a non-local request is printed, through toPrint with
                // isLocalPrinter false.
                if (dineFragment.isPrintTransferKitchenRecord) {
                    dineFragment.isPrintTransferKitchenRecord = false;
                    if (!isLocalPrinter) {
                        DineActivity.this.toPrint(false, printOrderBean);
                    }
                } else {
                    // Without a current page nothing is printed.
                    if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment != null) {

                        if (dineFragment.currentDineBean.lastFragment instanceof DinePayFragment) {
                            DinePayFragment lastFragment = (DinePayFragment) dineFragment.currentDineBean.lastFragment;
                            // On the pay page a local request prints the local receipt.
                            if (isLocalPrinter) {
                                lastFragment.printlocal();
                            } else {
                                // printKitchenToLocal sends the ticket through toPrint.
                                // printKitchenFragment is assigned after toPrint returns, and
                                // setKitchenPrintRecord reads it when the success message arrives.
                                if (printOrderBean != null && printOrderBean.printKitchenToLocal) {
                                    DineActivity.this.toPrint(false, printOrderBean);
                                    printKitchenFragment = CommonFileds.dineChooseFragment;
                                } else {
                                    lastFragment.print();
                                }
                            }
                        } else if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                            // On the choose page only non-local requests print.
                            DineChooseFragment lastFragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
                            if (!isLocalPrinter) {
                                lastFragment.print();
                            }
                        } else if (dineFragment.currentDineBean.lastFragment instanceof DineFragment) {
                            // On the table list only non-local requests print, through toPrint.
                            DineFragment lastFragment = (DineFragment) dineFragment.currentDineBean.lastFragment;
                            if (!isLocalPrinter) {
                                DineActivity.this.toPrint(false, printOrderBean);
                            }
                        }
                    }
                }
            }

            // Turns a printer status into text and decides whether the printer dialog must show.
            // data must not be null, because equals is called on it below.
            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG status, Object data) {
                // Shows the status with the printer address; a failure here is only logged.
                try {
                    MyToast.showToastInCenter(context, data.toString() + "(" + myPrinter.strIp + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Error, overheating and WiFi connect failure set isPrintStatusDialogShow to true;
                // connected states set it to false. Any other text leaves the flag unchanged and
                // wifiInfo empty.
                String wifiInfo = "";
                if (data.equals(getString(R.string.printer_error))) {
                    CommonFileds.isPrintStatusDialogShow = true;
                    wifiInfo = getString(R.string.printer_error);
                } else if (data.equals(getString(R.string.printer_hot))) {
                    CommonFileds.isPrintStatusDialogShow = true;
                    wifiInfo = getString(R.string.printer_hot);
                } else if (data.equals(getString(R.string.connect))) {
                    CommonFileds.isPrintStatusDialogShow = false;
                    wifiInfo = getString(R.string.connect);
                    // With connection type "1" a plain "connect" is reported as a WiFi connection.
                    if (printer_connect_type != null && printer_connect_type.equals("1")) {
                        CommonFileds.isPrintStatusDialogShow = false;
                        wifiInfo = getString(R.string.wifi_printer_connected);
                    }
                } else if (data.equals(getString(R.string.wifi_printer_connect_fail))) {
                    CommonFileds.isPrintStatusDialogShow = true;
                    wifiInfo = getString(R.string.wifi_printer_connect_fail);
                } else if (data.equals(getString(R.string.wifi_printer_connected))) {
                    CommonFileds.isPrintStatusDialogShow = false;
                    wifiInfo = getString(R.string.wifi_printer_connected);
                }
                Log.e("psk", wifiInfo);

                // Text for the pay page's local printer info. IP and port are added only for
                // connection type "1".
                String info = getString(R.string.str_local_printer_info)
                        + "\n\n";

                if (printer_connect_type != null && printer_connect_type.equals("1")) {
                    info += "IP     : "
                            + sessionManager.getSettingsDetails().get("front_ip")
                            + "\n\n";

                    info += "Port : "
                            + sessionManager.getSettingsDetails().get("front_port")
                            + "\n\n";
                }

                final String finalInfo = info + wifiInfo;

                // The dialog mirrors the shared flag, and each error report adds one to
                // printerErrorNum.
                wifiSetDialog.isPrinterError = CommonFileds.isPrintStatusDialogShow;
                if (wifiSetDialog.isPrinterError) {
                    printerErrorNum++;
                }

                // If the dialog is already open, an error refreshes it and a recovery closes it.
                if (wifiSetDialog.isShowing()) {
                    if (CommonFileds.isPrintStatusDialogShow) {
                        wifiSetDialog.reFreshWifiStatusView(data);
                    } else {
                        wifiSetDialog.dismiss();
                    }
                } else {
                    // Otherwise an error opens the dialog from whichever page is current; on the
                    // pay page tv_LocalInfo also shows the printer info text.
                    if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment != null) {

                        if (dineFragment.currentDineBean.lastFragment instanceof DineFragment) {
                            final DineFragment dineFragment = (DineFragment) DineActivity.this.dineFragment.currentDineBean.lastFragment;
                            // Posted with runOnUiThread, so the dialog is shown on the main thread
                            // whatever thread reported the status.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dineFragment != null && CommonFileds.isPrintStatusDialogShow) {
                                        wifiSetDialog.showDialog();
                                    }
                                }
                            });
                        } else if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                            final DineChooseFragment dineChooseFragment = (DineChooseFragment) DineActivity.this.dineFragment.currentDineBean.lastFragment;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dineChooseFragment != null && CommonFileds.isPrintStatusDialogShow) {
                                        wifiSetDialog.showDialog();
                                    }
                                }
                            });
                        } else if (dineFragment.currentDineBean.lastFragment instanceof DinePayFragment) {
                            final DinePayFragment dinePayFragment = (DinePayFragment) DineActivity.this.dineFragment.currentDineBean.lastFragment;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dinePayFragment != null && CommonFileds.isPrintStatusDialogShow) {
                                        dinePayFragment.tv_LocalInfo.setVisibility(View.VISIBLE);
                                        dinePayFragment.tv_LocalInfo.setText(finalInfo);
                                        wifiSetDialog.showDialog();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });


        // Routes QR print requests. In takeout management the takeout list prints; otherwise the
        // table list does.
        myNewPrinter.setPrintQRListener(new MyNewPrinter.PrintQRListener() {


            @Override
            public void toPrint(boolean isLocalPrinter, KitchenBeanNew printOrderBean) {
                if (order_type == OrderType.ORDER_WAIMAI_MANAGE) {

                    if (takeoutFragment != null) {
                        wifiSetDialog.needShow = true;
                        if (isLocalPrinter) {
                            takeoutFragment.printQR_local_1();
                        } else {
                            takeoutFragment.printQR_other_1();
                        }
                    }
                } else {
                    // When no QR ordering screen is attached, the local or network QR print is
                    // chosen by isLocalPrinter.
                    if (dineFragment != null) {
                        if (dineFragment.dinningQrActivity == null) {
                            wifiSetDialog.needShow = true;
                            if (isLocalPrinter) {
                                dineFragment.printQR_local_1();
                            } else {
                                dineFragment.printQR_other_1();
                            }
                        } else {
                            // With a QR ordering screen attached, the auto_print_qr_type
                            // preference decides: "table", the default when unset, prints the
                            // table QR, and any other value prints the network QR.
                            String pringQrType = LocalPreference.getInstance(DineActivity.this).getString("auto_print_qr_type");
                            if (pringQrType == null) {
                                pringQrType = "table";
                            }

                            if (pringQrType.equals("table")) {
                                dineFragment.printTableQr();
                            } else {
                                dineFragment.printQR_other_1();
                            }
                        }
                    }
                }
            }

            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG status, Object data) {
            }

        });
    }

    public void resetLocalWifiPrinter() {
        // Reconnects the front WiFi printer from the session settings. Nothing happens unless the
        // connection type is "1".
        printer_connect_type = sessionManager.getSettingsDetails().get("printer_connect_type");
        String ip = sessionManager.getSettingsDetails().get("front_ip");
        String port = sessionManager.getSettingsDetails().get("front_port");
        if ("1".equals(printer_connect_type)) {
            // Slot 0 of the connection managers is closed first if connected, so the new
            // connection replaces it.
            DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (deviceConnFactoryManager != null && deviceConnFactoryManager.getConnState()) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].closePort(0);
            }
            // Reconnects only when both IP and port are set.
            if (ip != null && port != null) {
                MyPrinter.getInstance(DineActivity.this).wifiConn(ip, port);
            }
        }
    }

    private void initScanGun() {
        // Saves the current default handler before installing this activity, so uncaughtException
        // can forward to it and onDestroy can restore it.
        defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // New empty scan buffer and key map for this screen.
        buffer = new StringBuffer();
        initKeyMap();
        tempDialog = new TempDialog(this);

        // From here on, key events reach analysisKeyEvent.
        setOnScanListener(onScanListener);
    }

    private void resetKeyMap() {
        // Drops any partly read scan by replacing the buffer and rebuilding the key map.
        buffer = new StringBuffer();
        initKeyMap();
    }

    // SN searchByID
    private void searchGoodsBySn(String goods_sn) {
        // A blank code shows the same not-found toast as a miss.
        if (goods_sn == null || goods_sn.trim().length() == 0) {
            MyToast.showToastInCenter(context, str_tips9);
            return;
        }
        GoodsBean foodGoods;
        try {
            final QueryBuilder<GoodsBean, Integer> queryBuilder = dataBaseHelper
                    .getLastDao(GoodsBean.class)
                    .queryBuilder();
            // Looks up goods by exact goods_sn; the first match is added as if its item had been
            // tapped.
            queryBuilder.where().eq("goods_sn", goods_sn);
            List<GoodsBean> result = queryBuilder.query();
            if (result == null || result.size() == 0) {
                MyToast.showToastInCenter(context, str_tips9);
            } else {
                foodGoods = result.get(0);
                dineFragment.onItemClick(foodGoods);
            }
        } catch (Exception e) {
            MyToast.showToastInCenter(context, str_tips9);
        }
    }

    public GoodsBean searchGoodsById(int goods_id) {
        // Returns the first goods row with this goods_id, or null when there is none or the query
        // fails. A failure also shows a toast.
        GoodsBean foodGoods = null;
        try {
            final QueryBuilder<GoodsBean, Integer> queryBuilder = dataBaseHelper
                    .getLastDao(GoodsBean.class)
                    .queryBuilder();
            queryBuilder.where().eq("goods_id", goods_id);
            foodGoods = queryBuilder.queryForFirst();
        } catch (Exception e) {
            MyToast.showToastInCenter(context, str_tips9);
        }
        return foodGoods;
    }

    public FoodTypeBean searchFoodTypeById(int goods_id, int foodtype_id) {
        // Returns the set-meal component whose set_meal_goods_id is goods_id and whose own
        // goods_id is foodtype_id. The first match wins; null means none matched or the query
        // failed.
        FoodTypeBean foodTypeBean = null;
        try {
            final QueryBuilder<FoodTypeBean, Integer> queryBuilder = dataBaseHelper
                    .getLastDao(FoodTypeBean.class)
                    .queryBuilder();
            queryBuilder.where().eq("set_meal_goods_id", goods_id);
            ArrayList<FoodTypeBean> listResult = (ArrayList<FoodTypeBean>) queryBuilder.query();
            Iterator<FoodTypeBean> iterator = listResult.iterator();
            while (iterator.hasNext()) {
                FoodTypeBean nextItem = iterator.next();
                if (nextItem.goods_id == foodtype_id) {
                    foodTypeBean = nextItem;
                    break;
                }
            }
        } catch (Exception e) {
            MyToast.showToastInCenter(context, str_tips9);
        }
        return foodTypeBean;
    }

    // FlagSN searchByID
    public void searchOrderByFlagSn(boolean ifFromShopping, String table_flag_sn) {
        // Opens the order behind a scanned table code.
        if (table_flag_sn == null) {
            return;
        }
        // Upper-cases the input first, so codes are matched and searched in upper case.
        table_flag_sn = table_flag_sn.toUpperCase().trim();
        // the text is upper-cased above, so the key is matched in upper case
        if (table_flag_sn.contains("TABLE_FLAG_SN=")) {
            table_flag_sn = table_flag_sn.substring(table_flag_sn.lastIndexOf("TABLE_FLAG_SN=") + 14);
        }
        MyToast.showToastInCenter(context, table_flag_sn);
        // Only 14-character codes are searched; the code is always shown in a toast first.
        if (table_flag_sn.trim().length() == 14) {
            // Search type 1 is for a dine category, where currentCate.type is 0, and type 2 for
            // any other category. Assumes dineFragment.currentCate is set.
            int type = 1;
            if (dineFragment.currentCate.type != 0) {
                type = 2;
            }
            dineFragment.searchOrderBySn(ifFromShopping, table_flag_sn, type);
        }
    }

    public void changeFragment(Fragment fragment, CustomerDineBean currentBean) {
        // Shows fragment in place of currentBean.lastFragment and refreshes the list being
        // returned to. Any exception is only logged, leaving the transaction in whatever state it
        // reached.
        try {
            // Leaving the choose page clears its meal and flavour panels, so they are closed when
            // it is shown again.
            if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                DineChooseFragment lastFragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
                lastFragment.currentMealBean = null;
                lastFragment.view_meal.setVisibility(View.GONE);
                lastFragment.view_flavor.setVisibility(View.GONE);
            }

            // The hide and the show are committed together in one transaction.
            transaction = fragmentManager.beginTransaction();
            transaction.hide(currentBean.lastFragment);
            // lastFragment is updated on currentBean here and on dineFragment.currentDineBean
            // below; callers pass that same bean.
            currentBean.lastFragment = fragment;
            transaction.show(currentBean.lastFragment);
            CommonUtils.updateDisplay(currentBean.lastFragment, true);
            transaction.commit();

            // A list being returned to reloads its data: takeout and off-stage ask again, and the
            // table list refreshes its flags.
            if (fragment instanceof TakeoutFragment) {
                takeoutFragment.askData();
            } else if (fragment instanceof OffStageFragment) {
                offStageFragment.askData();
            } else if (fragment instanceof DineFragment) {
                dineFragment.reGetTableFlagList(10);
            }
            dineFragment.currentDineBean.lastFragment = fragment;

            // The title bar and tabs show only over the three lists and are hidden on order pages.
            if (fragment instanceof DineFragment || fragment instanceof TakeoutFragment || fragment instanceof OffStageFragment) {
                setTitleBarVisibility(View.VISIBLE);
            } else {
                setTitleBarVisibility(View.GONE);
            }
            showSearchIcon();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createFragment() {
        //========================   dine  ========================================
        try {
            // The table list is the first fragment added and stays in the container; order
            // fragments are added on top of it and hidden or shown.
            dineFragment = new DineFragment(this);
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_fragment, dineFragment);
            transaction.show(dineFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showSearchIcon();
    }

    private void showSearchIcon() {
        // On lists the logo is hidden and, on pads, the search icon is shown.
        iv_title_flag.setVisibility(View.GONE);
        if (CommonFileds.isPad) {
            iv_dine_search.setVisibility(View.VISIBLE);
        }
    }

    public void showStoreIcon() {
        // On order pages the logo is shown and search is hidden.
        iv_title_flag.setVisibility(View.VISIBLE);
        iv_dine_search.setVisibility(View.GONE);
    }

    public void createOrderFragment(DineRecord dineRecord, boolean is_callback) {
        // Builds the choose and pay pages for dineRecord and shows the choose page.
        this.is_callback = is_callback;

        //========================   find  ========================================
        RecordBean recordBean = new RecordBean();

        // A fresh RecordBean is created each time, so an order never reuses another table's
        // fragments.
        dineFragment.currentDineBean.currentRecord = recordBean;
        dineFragment.currentDineBean.currentDineRecord = dineRecord;

        // Record types 0, 1, 3 and 6 give tableBean.type 0; any other type gives 1. For example, a
        // type 2 record gives 1.
        int type = 1;
        if (dineRecord.type == 0 || dineRecord.type == 1 || dineRecord.type ==
                3 || dineRecord.type == 6) {
            type = 0;
        }
        dineFragment.currentDineBean.tableBean.type = type;

        recordBean.chooseFragment = new DineChooseFragment(this, dineFragment.currentDineBean);
        recordBean.payFragment = new DinePayFragment(this, dineFragment.currentDineBean, payCounterBeans);

        // With no table_flag_sn, the fragments are created but neither shown nor stored.
        if (dineRecord.table_flag_sn != null) {
            dineFragment.currentDineBean.currentDineRecord.table_flag_sn = dineRecord.table_flag_sn;
            // The short code is the last 4 characters, for example "ABCDEFGHIJ1234" gives "1234".
            // The sn must be at least 4 characters long, or substring throws.
            dineFragment.currentDineBean.currentDineRecord.short_table_flag_sn =
                    dineRecord.table_flag_sn.substring(dineRecord.table_flag_sn.length() - 4);
            showOrderFragment(recordBean);
            // currentDineRecord was set to dineRecord above, so this comparison holds and the
            // RecordBean is always stored under its table_flag.
            if (dineRecord.table_flag == dineFragment.currentDineBean.currentDineRecord.table_flag) {
                hmRecords.put(dineRecord.table_flag, recordBean);
            }
        }
    }

    public void showOrderFragment(RecordBean recordBean) {
        try {
            // Adds both order pages in one transaction; the table list and the pay page are hidden
            // and the choose page shown.
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_fragment, recordBean.chooseFragment);
            transaction.add(R.id.main_fragment, recordBean.payFragment);
            // lastFragment points at the choose page before show() uses it.
            dineFragment.currentDineBean.lastFragment = recordBean.chooseFragment;

            transaction.hide(dineFragment);
            transaction.hide(recordBean.payFragment);
            transaction.show(dineFragment.currentDineBean.lastFragment);
            CommonUtils.updateDisplay(dineFragment.currentDineBean.lastFragment, true);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order pages show the store logo instead of the search icon.
        showStoreIcon();
    }

    public void loadImage(String uri, ImageView iv) {
        // A null or blank uri leaves the view as it is.
        if (uri != null && uri.trim().length() != 0) {
            imageLoader.displayImage(uri, iv, options, null, null);
        }
    }

    public void loadImage(String uri, ImageView iv, int def) {
        // Like loadImage, but a blank uri shows the def resource instead.
        if (uri != null && uri.trim().length() != 0) {
            imageLoader.displayImage(uri, iv, options, null, null);
        } else {
            iv.setImageResource(def);
        }
    }

    public void loadImageGlide(String uri, ImageView iv) {
        // Glide variant; a blank uri leaves the view unchanged.
        if (uri != null && uri.trim().length() != 0) {
            Glide.with(context).load(uri).into(iv);
        }
    }

    public void goToSetMember(View view, boolean show) {
        // Shows or hides the member popup at view.
        memberPopupWindow.showPopupWindow(view, show);
    }

	public void changeChecker(CheckerBean cb) {
		// Makes cb the current cashier, in memory and in the database.
		MyToast.showToastInCenter(context, str_pwd_right);
		// The previous cashier's is_default is cleared before the new one's is set to 1, so at
		// most these two rows change. Database errors are ignored.
		if (CommonFileds.currentChecker != null) {
			UpdateBuilder ub = dataBaseHelper.getLastDao(CheckerBean.class).updateBuilder();
			try {
				ub.where().eq("cashier_id", CommonFileds.currentChecker.cashier_id);
				ub.updateColumnValue("is_default", 0);
				ub.update();
			} catch (Exception e) {
			}
		}
		// The title shows the new cashier even when a database update below fails.
		CommonFileds.currentChecker = cb;
		tv_title_username.setText(cb.cashier_username + "");
		UpdateBuilder ub = dataBaseHelper.getLastDao(CheckerBean.class).updateBuilder();
		try {
			ub.where().eq("cashier_id", CommonFileds.currentChecker.cashier_id);
			ub.updateColumnValue("is_default", 1);
			ub.update();
		} catch (Exception e) {
		}
		// The wait dialog is dismissed here, whoever showed it.
		waitDialog.dismiss();
	}

	public int getMealTitleViewHeight() {
		// The meal title views are bound the first time this is called.
		if (ll_meal_msg == null) {
			ll_meal_msg = (LinearLayout) findViewById(R.id.ll_meal_msg);
			tv_meal_name = (TextView) findViewById(R.id.tv_meal_name);
			tv_meal_price = (TextView) findViewById(R.id.tv_meal_price);
			tv_meal_order = (TextView) findViewById(R.id.tv_meal_order);
		}
		// Height is the container's vertical padding plus, for each of the three text views, its
		// padding plus lineHeight times maxLines. With 8 px container padding top and bottom, no
		// view padding, 30 px lines and one line each, it is 16 + 90 = 106.
		int height = ll_meal_msg.getPaddingTop() + ll_meal_msg.getPaddingBottom();
		height += tv_meal_name.getPaddingTop() + tv_meal_name.getPaddingBottom() + tv_meal_name.getLineHeight() * tv_meal_name.getMaxLines();
		height += tv_meal_price.getPaddingTop() + tv_meal_price.getPaddingBottom() + tv_meal_price.getLineHeight() * tv_meal_price.getMaxLines();
		height += tv_meal_order.getPaddingTop() + tv_meal_order.getPaddingBottom() + tv_meal_order.getLineHeight() * tv_meal_order.getMaxLines();
		return height;
	}

	/**
	 * 返回功能
	 */
	public void back() {
		// From a list, asks whether to leave the screen; flag 1 then calls doBack.
		if (!chooseShowNow) {
			promptDialog.showDialog(1, str_tips2, CommonFileds.DialogType.TYPE_CONFIRM);
		} else {
			// On an order page the choose page may keep the user there.
			if (dineFragment.currentDineBean != null) {
				// 选物品界面特殊处理
				if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
					DineChooseFragment fragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
					fragment.closeMFloatLayout();
					// When pay_type is not 1, back only closes the choose page's tip and stays on
					// the page.
					if (fragment.pay_type != 1) {
						fragment.closeTip();
						return;
					}
				}
			}
			// Otherwise returns to the list.
			changeAndBack();
		}
	}

	public void changeAndBack() {
		// Goes back to the list that matches the current tab.
		if (order_type == OrderType.ORDER_WAIMAI_MANAGE) {
			changeFragment(takeoutFragment, dineFragment.currentDineBean);
		} else if (order_type == OrderType.ORDER_OFF_STAGE) {
			changeFragment(offStageFragment, dineFragment.currentDineBean);
		} else {
			changeFragment(dineFragment, dineFragment.currentDineBean);
		}
		// Shows the title bar again, although changeFragment has already done so.
		setTitleBarVisibility(View.VISIBLE);
		// A record opened automatically is taken off the unconfirmed dialog's kitchened list, and
		// its isAuto flag is cleared so this happens once.
		if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.currentDineRecord != null) {
			if (dineFragment.currentDineBean.currentDineRecord.isAuto) {
				unConfirmedOrderDialog.removeKitchenedRecord(dineFragment.currentDineBean.currentDineRecord);
				dineFragment.currentDineBean.currentDineRecord.isAuto = false;
			}
		}
		// Releases the choose page's lock before chooseShowNow goes false.
		if (CommonFileds.dineChooseFragment != null)
			CommonFileds.dineChooseFragment.doneLockLeave();
		chooseShowNow = false;
	}

	private void doBack() {
		// Leaves the screen after the exit prompt.
		CommonUtils.updateDisplay(null, false);
		// If the pay-confirm view is visible, leaving confirms the payment first; any error, such
		// as no open order, is ignored.
		try {// 如果是确认付款界面,返回直接确认已付款
			if (dineFragment.currentDineBean.currentRecord.payFragment.view_print.getVisibility() == View.VISIBLE)
				dineFragment.confirmPayed();
		} catch (Exception e) {
		}
		// The open tables' fragments are forgotten even when the screen stays.
		hmRecords.clear();
		// Only from a list does it return to the manage screen; this mirrors goToManagerActivity.
		if (!chooseShowNow) {
			CommonFileds.activities.remove(this);
			if (CommonFileds.manageActivity != null) {
				try {
					CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
				} catch (Exception e) {
				}
				CommonFileds.manageActivity.refreshPosList();// 刷新pos列表
			}
			startActivity(new Intent(this, ManageActivity.class));
			LocalPreference.getInstance(this).putString("flag_is_need_to_type", null);
			finish();
		}
	}

	private void addClickListener(View v) {
		// Makes v clickable and sends its clicks to onClick.
		v.setClickable(true);
		v.setOnClickListener(this);
	}

	/**
	 * Remembered list position for one order type, kept in dineFragment.statusMap by
	 * saveStatusMap.
	 */
	public class TempBean {
		public int categoryId;// 当前所在餐桌分类的id
		public int index;// 该分类下选定的餐桌
	}

	private void setOrderType(OrderType orderType) {
		// Only stores the type and restyles the tabs: the selected tab gets bg_eeeeee_top and bold
		// text, the other two get bg_f6cb86_top and normal text.
		this.order_type = orderType;
		if (order_type == OrderType.ORDER_WAIMAI_MANAGE) {
			tv_tangshi.setBackgroundResource(R.drawable.bg_f6cb86_top);
			ll_off_stage.setBackgroundResource(R.drawable.bg_f6cb86_top);
			ll_waimai_manage.setBackgroundResource(R.drawable.bg_eeeeee_top);
			tv_tangshi.getPaint().setFakeBoldText(false);
			tv_off_stage.getPaint().setFakeBoldText(false);
			tv_waimai_manage.getPaint().setFakeBoldText(true);
		}else if(order_type == OrderType.ORDER_OFF_STAGE){
			tv_tangshi.setBackgroundResource(R.drawable.bg_f6cb86_top);
			ll_off_stage.setBackgroundResource(R.drawable.bg_eeeeee_top);
			ll_waimai_manage.setBackgroundResource(R.drawable.bg_f6cb86_top);
			tv_tangshi.getPaint().setFakeBoldText(false);
			tv_off_stage.getPaint().setFakeBoldText(true);
			tv_waimai_manage.getPaint().setFakeBoldText(false);
		}else {
			tv_tangshi.setBackgroundResource(R.drawable.bg_eeeeee_top);
			ll_off_stage.setBackgroundResource(R.drawable.bg_f6cb86_top);
			ll_waimai_manage.setBackgroundResource(R.drawable.bg_f6cb86_top);
			tv_tangshi.getPaint().setFakeBoldText(true);
			tv_off_stage.getPaint().setFakeBoldText(false);
			tv_waimai_manage.getPaint().setFakeBoldText(false);
		}
	}

	public OrderType getOrderType() {
		return order_type;
	}

	private void saveStatusMap() {
		// Saves the current category and selected index under the outgoing order_type; it must run
		// before setOrderType changes order_type.
		if (dineFragment != null) {
			if (dineFragment.currentCate != null) {
				TempBean tempBean = dineFragment.statusMap.get(order_type);
				if (tempBean == null) {
					tempBean = new TempBean();
					dineFragment.statusMap.put(order_type, tempBean);
				}
				tempBean.categoryId = dineFragment.currentCate.table_cate_id;
				// Non-dine categories store clickIndexTake, dine categories clickIndexDine.
				if (dineFragment.currentCate.type != 0) {
					tempBean.index = dineFragment.clickIndexTake;
				} else {
					tempBean.index = dineFragment.clickIndexDine;
				}
			} else {
				// With no current category, the saved entry for this type is removed.
				dineFragment.statusMap.remove(order_type);
			}
		}
	}

	/**
	 * 切换订单类型
	 */
	public void changeOrderType(OrderType orderType) {
		// Save first, while order_type still names the list being left.
		saveStatusMap();
		setOrderType(orderType);
		// Takeout management marks the current category as type 2; any other tab, off-stage
		// included, marks it as type 0.
		if (dineFragment != null) {// 根据订单类型设置当前分类的类型
			if (orderType == OrderType.ORDER_WAIMAI_MANAGE) {
				if (dineFragment.currentCate != null)
					dineFragment.currentCate.type = 2;
			} else {
				if (dineFragment.currentCate != null)
					dineFragment.currentCate.type = 0;
			}
		}
		// One transaction swaps the lists. The takeout and off-stage fragments are created on
		// first use and asked for fresh data on later switches.
		transaction = fragmentManager.beginTransaction();
		if (orderType == OrderType.ORDER_WAIMAI_MANAGE) {
			if (takeoutFragment == null) {
				takeoutFragment = new TakeoutFragment(this);
				transaction.add(R.id.main_fragment, takeoutFragment);
			} else {// 重新拉取外卖订单
				takeoutFragment.askData();
				// Only on a later switch is lastFragment pointed at the takeout list here.
				if (!(dineFragment.currentDineBean.lastFragment instanceof TakeoutFragment)) {
					dineFragment.currentDineBean.lastFragment = takeoutFragment;
				}
			}
			transaction.hide(dineFragment);
			if (offStageFragment != null && offStageFragment.isVisible()) {
				transaction.hide(offStageFragment);
			}
			// show is called only when the fragment is hidden.
			if (!takeoutFragment.isVisible())
				transaction.show(takeoutFragment);
			transaction.commit();
		}else if(orderType == OrderType.ORDER_OFF_STAGE){
			// Same steps for the off-stage list.
			if (offStageFragment == null) {
				offStageFragment = new OffStageFragment(this);
				transaction.add(R.id.main_fragment, offStageFragment);
			} else {// 重新拉取数据
				offStageFragment.askData();
				if (!(dineFragment.currentDineBean.lastFragment instanceof OffStageFragment)) {
					dineFragment.currentDineBean.lastFragment = offStageFragment;
				}
			}
			transaction.hide(dineFragment);
			if (takeoutFragment != null && takeoutFragment.isVisible()) {
				transaction.hide(takeoutFragment);
			}
			if (!offStageFragment.isVisible())
				transaction.show(offStageFragment);
			transaction.commit();
		} else {
			// Returning to tables commits only when something was hidden or dineFragment was not
			// visible, and reloads the tables in either case.
			boolean flag_need_to_refresh_table = false;
			if (takeoutFragment != null && takeoutFragment.isVisible()) {
				transaction.hide(takeoutFragment);
				flag_need_to_refresh_table = true;
			}
			if (offStageFragment != null && offStageFragment.isVisible()) {
				transaction.hide(offStageFragment);
				flag_need_to_refresh_table = true;
			}
			if (flag_need_to_refresh_table) {
				if (!dineFragment.isVisible())
					transaction.show(dineFragment);
				transaction.commit();
			} else if (!dineFragment.isVisible()) {
				transaction.show(dineFragment);
				transaction.commit();
			}
			// Reloads tables for the new category type.
			dineFragment.getData();// 类型改变 重新拉取数据
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Tab clicks on the tab already selected are ignored, so data is not reloaded.
			case R.id.tv_tangshi:
				if (order_type == OrderType.ORDER_TAGNSHI)
					return;
				changeOrderType(OrderType.ORDER_TAGNSHI);
				break;
			// The checker dialog is placed using the heights of the hidden dialog template views.
			case R.id.ll_title_user:
				if (CommonFileds.currentChecker != null)
					changeCheckerDialog.showDialog(view_dialog.getHeight() - listView.getHeight(), view_dialog_item.getHeight());
				break;
			// Request code 102 is handled in onActivityResult.
			case R.id.iv_scan:
				startActivityForResult(new Intent(DineActivity.this, CaptureActivity.class), 102);
				break;
			case R.id.tv_waimai_manage:
				if (order_type == OrderType.ORDER_WAIMAI_MANAGE)
					return;
				changeOrderType(OrderType.ORDER_WAIMAI_MANAGE);
				break;
			case R.id.tv_off_stage:
				if(order_type == OrderType.ORDER_OFF_STAGE)
					return;
				changeOrderType(OrderType.ORDER_OFF_STAGE);
				break;
			// Pads and phones open the same title popup beside tv_test_tcp.
			case R.id.tv_test_tcp://测试tcp链接
				if(CommonFileds.isPad){
					posTitlePopupWindow.showPopupWindow(tv_test_tcp, view_pos_title_pop.getWidth());
				}else {
					posTitlePopupWindow.showPopupWindow(tv_test_tcp, view_pos_title_pop.getWidth());
				}
				break;
			case R.id.btn_local_printer:
				// 设置
				if (CommonFileds.manageActivity.wifiSetDialog != null)
					CommonFileds.manageActivity.wifiSetDialog.needShow = true;
				// The static noNeed flag is cleared so the dialog is not suppressed.
				WifiSetDialog.noNeed = false;
				CommonFileds.manageActivity.showWifiSetDialog();
				break;
			// Same repair sequence as the drawer item: flag, delayed reLogin on the manage screen,
			// finish.
			case R.id.tv_restartapp:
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
				break;
			// Both close texts use back, which may only close a tip on the choose page.
			case R.id.tv_mobile_close:
			case R.id.tv_title_close:
				back();
				break;
			case R.id.iv_dine_search:
				if(CommonFileds.dineActivity != null && CommonFileds.dineActivity.dineFragment != null) {
					CommonFileds.dineActivity.dineFragment.showSearchDialog();
				}
				break;
			// Toggles the left drawer.
			case R.id.iv_left_bar:
				if (drawerlayout.isDrawerOpen(Gravity.LEFT)) {
					drawerlayout.closeDrawer(Gravity.LEFT);
				} else {
					drawerlayout.openDrawer(Gravity.LEFT);
				}
				break;
			// All three no-WiFi texts open the system WiFi settings.
			case R.id.tv_nowifi_dine:
			case R.id.tv_nowifi:
			case R.id.tv_wifi:
				CommonUtils.goToWifiSettings(DineActivity.this);
				break;
			case R.id.iv_wifi:
				ipStatusDialog.showIpStatusDialog(CommonFileds.DialogType.TYPE_PROMPT, CommonFileds.OPERFLAG.IP_STATUS);
				break;
			// Shows the printer alarms held in error_list.
			case R.id.iv_printer_warning:
				callPoliceDialog.showDialog(error_list);
				break;
			// The unconfirmed badge opens the unconfirmed orders list.
			case R.id.re_confirmed:
				unConfirmedOrderDialog.showDialog();
				break;
			// Assumes an open record; the button is shown only by setReceiptBtStatus.
			case R.id.tv_receipt_img:
				int status = dineFragment.currentDineBean.currentDineRecord.status;
				int pay_type = dineFragment.currentDineBean.currentDineRecord.pay_type;
				int pay_id = dineFragment.currentDineBean.currentDineRecord.pay_id;
				// For pay_type 1, status 5 asks to revert through flag 6; any other status opens
				// the order check dialog.
				if (pay_type == 1) {
					if (status == 5) {
						promptDialog.showDialog(6, str_check_order_tip7, CommonFileds.DialogType.TYPE_CONFIRM);
					} else {
						checkOrderDialog.showDialog(dineFragment.currentDineBean.currentDineRecord, true);
					}
				}
				break;
		}
	}

	public void setTitleBarVisibility(int visibility) {
		/*
		 * flag_order_type: 1 隐藏堂食和下台按钮, 2 只隐藏下台按钮, 其他情况都显示
		 * */
		if (flag_order_type == 1) {
			tv_tangshi.setVisibility(View.GONE);
			ll_off_stage.setVisibility(View.GONE);
		} else if (flag_order_type == 2) {
			tv_tangshi.setVisibility(View.VISIBLE);
			ll_off_stage.setVisibility(View.GONE);
		} else {
			tv_tangshi.setVisibility(View.VISIBLE);
			ll_off_stage.setVisibility(View.VISIBLE);
		}
		// visibility applies to the unconfirmed badge, the order-type row, and the scan icon on
		// pads or the close text on phones. customerShow then hides more in customer-service mode.
		re_confirmed.setVisibility(visibility);
		ll_order_type.setVisibility(visibility);
		if (CommonFileds.isPad) {
			iv_scan.setVisibility(visibility);
		} else {
			tv_mobile_close.setVisibility(visibility);
		}
		customerShow();
	}

	public void callAhrcuMicroPay(String authNo) {
		// Passes a non-blank auth code to the pay page only; elsewhere it is dropped.
		if (authNo != null && authNo.trim().length() != 0) {
			if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment instanceof DinePayFragment) {
				DinePayFragment fragment = (DinePayFragment) dineFragment.currentDineBean.lastFragment;
				fragment.callAhrcuMicroPay(authNo);
			}
		}
	}

	public void showSetWarningDialog(GetQRFlagList.RerrorPrinterMsg rerror) {
		// Remembers the alarm so setResolved knows its id, then asks through flag 4 with HTML text
		// naming the POS.
		rerrorPrinterMsg = rerror;
		String content = context.getString(R.string.str_set_processed, rerror.pos_name);
		promptDialog.setUseHtml(true);
		promptDialog.showDialog(4, content, CommonFileds.DialogType.TYPE_CONFIRM);
	}

	public void setErrorList(ArrayList<GetQRFlagList.RerrorPrinterMsg> error_list) {
		// Replaces the alarm list the dialog and setResolved use.
		this.error_list = error_list;
	}

	public void refreshWaimaiCount(int count) {
		// A count of 0 hides the takeout badge.
		if (count == 0) {
			tv_unsettled_count.setVisibility(View.GONE);
		} else {
			tv_unsettled_count.setVisibility(View.VISIBLE);
			tv_unsettled_count.setText(count + "");
		}
	}

	public void refreshOffStageCount(int count){
		// A count of 0 hides the off-stage badge.
		if(count == 0){
			tv_off_stage_count.setVisibility(View.GONE);
		}else{
			tv_off_stage_count.setVisibility(View.VISIBLE);
			tv_off_stage_count.setText(count+"");
		}
	}

	public void showSplitOrderDialog(DineRecord dineRecord, ModifyPersonRemarkDialog modifyPersonRemarkDialog) {
		// Opens the split dialog for the whole table (cart 0) and keeps the remark dialog so
		// splitOrder can close it.
		splitOrderDialog.showDialog(dineRecord.table_flag,0);
		this.modifyPersonRemarkDialog = modifyPersonRemarkDialog;
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results are handled; cancelled screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Speech for a field registered by voiceToFont; the first match is inserted into
                // et_name.
                case 1://语音结束返回
                    if (intent != null) {
                        ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (matches != null && matches.size() > 0) {
                            String result = matches.get(0);
                            appendContent(result);
                        } else {
                            // et_name must have been set by voiceToFont before this request was
                            // started.
                            et_name.setText("错误，请重试");
                        }
                    }
                    break;
                // Assumes intent is non-null; the chosen member goes to doSetMember, which picks
                // the association or the open order.
                case FLAG_ASK_MEMBER://返回会员信息
                    if (dineFragment.currentDineBean != null) {
                        memberBean = (MemberResponse.MemberBean) intent.getSerializableExtra(STR_MEMBER_NAME);
                        doSetMember(memberBean);
                    }
                    break;
                // Scanned text from CaptureActivity. A voucher link is opened on the choose page;
                // anything else is searched as a table code.
                case 102://扫码:显示优惠券 或者 搜索单据
                    String data = intent.getStringExtra("scan_msg");
                    if (data != null) {
                        String lowerCase = data.toLowerCase();
                        // The link is matched in lower case, so differently cased scans still
                        // match.
                        if (lowerCase.contains("/vouchernologin/show_paper_sn?sn=")) {
                            //点餐界面显示这张优惠券
                            Fragment fragment = dineFragment.currentDineBean.lastFragment;
                            if (fragment instanceof DineChooseFragment) {
                                DineChooseFragment dineChooseFragment = (DineChooseFragment) fragment;
                                dineChooseFragment.doOpenSelectMember(lowerCase);//打开指定的优惠券
                            } else {
                                MyToast.showToastInCenter(this, str_stampa_only_dinechoose);
                            }
                        } else {
                            // The original, not the lower-cased text, is passed;
                            // searchOrderByFlagSn upper-cases it.
                            searchOrderByFlagSn(false, intent.getStringExtra("scan_msg"));
                        }
                    }
                    break;
                // Speech started from the member dialog goes back to it.
                case 1101://语音结果交给会员对话框
                    updateOrNewMemberDialog.setVoiceToFont(intent);
                    break;
            }
        }
    }
    public void doSetMember(MemberResponse.MemberBean memberBean) {
        // A pending association wins: the member is stored on that record and the pending record
        // is cleared.
        if (associateMemberRecord != null) {//关联指定record
            associateMemberRecord(associateMemberRecord, memberBean);
            associateMemberRecord = null;
        } else if (dineFragment.currentDineBean.currentRecord != null) {
            // Otherwise the open order's member changes on the server. A new askTime marks this
            // request as the latest.
            askTime = System.currentTimeMillis();
            setMember(askTime, memberBean);
        }
    }
    private void appendContent(String str_remark) {
        // Puts recognised speech into et_name.
        String oldContent = et_name.getText().toString();
        // With focus, text is inserted at the cursor. A cursor at the end is not below length, so
        // the text is appended. With "abc" and cursor 1, inserting "X" gives "aXbc"; with cursor 3
        // it gives "abcX".
        if (et_name.hasFocus()) {
            int selectionStart = et_name.getSelectionStart();
            Editable editable = et_name.getEditableText();
            if (selectionStart >= 0 && selectionStart < editable.length()) {
                editable.insert(selectionStart, str_remark);//有焦点的话 光标处插入语音
            } else {
                editable.append(str_remark);
            }
        } else {
            // Without focus, the speech is added after the old text, then focus and cursor move to
            // the end.
            if (oldContent != null && oldContent.length() > 0) {
                str_remark = oldContent + str_remark;
            }
            et_name.setText(str_remark);
            et_name.clearFocus();
            et_name.requestFocus();
            et_name.setSelection(str_remark.length());
        }
    }
    public void voiceToFont(EditText et_name) {
        // Remembers the field that onActivityResult's request code 1 will fill; a device without
        // speech recognition shows a toast.
        this.et_name = et_name;
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            MyToast.showToastInCenter(context, str_device_not_found);
        }
    }
    public void doUpdateMember(MemberResponse.MemberBean memberBean) {
        // Vouchers must be removed when a previous member existed and the new one is null or has
        // another memappid.
        if (dineFragment.currentDineBean.currentRecord.memberBean != null) {
            if (memberBean == null || dineFragment.currentDineBean.currentRecord.memberBean.memappid != memberBean.memappid) {//之前不为null 且会员改变，需要清除优惠券信息
                needDelVouchers = true;
            }
        }
        dineFragment.currentDineBean.currentRecord.memberBean = memberBean;
        // The choose page consumes needDelVouchers and deletes the vouchers before the pay page
        // runs, so the pay page only redraws.
        updateMember(dineFragment.currentDineBean.currentRecord.chooseFragment, true);
        updateMember(dineFragment.currentDineBean.currentRecord.payFragment, false);
        // Clears the voucher lists; getVoucherList refetches them for a new member.
        resetAll();
        if (memberBean != null) {
            getVoucherList(memberBean.memappid);
        }
    }
    private void updateMember(Fragment chooseFragment, boolean ifAskVoucher) {
        // Any fragment that is not a DineChooseFragment is treated as a DinePayFragment.
        if (chooseFragment != null) {
            if (chooseFragment instanceof DineChooseFragment) {
                DineChooseFragment dineChooseFragment = (DineChooseFragment) chooseFragment;
                // The flag is cleared once used, so vouchers are deleted once per member change.
                if (needDelVouchers) {
                    dineChooseFragment.deleteAllStampaBeans();
                    needDelVouchers = false;
                }
                dineChooseFragment.updateShowMember();
                dineChooseFragment.updateShoppingCartMsg(ifAskVoucher);
            } else {
                DinePayFragment dinePayFragment = (DinePayFragment) chooseFragment;
                dinePayFragment.updateShowMember();
                dinePayFragment.updateShoppingCartMsg(ifAskVoucher);
            }
        }
    }
    public void delVouchersFromCart() {
        // Runs only when the member id changed since the last call, and forces voucher removal
        // through updateMember.
        if (oldMemberid != currentMemberid) {
            oldMemberid = currentMemberid;
            needDelVouchers = true;
            dineFragment.currentDineBean.currentRecord.memberBean = memberBean;
            updateMember(dineFragment.currentDineBean.currentRecord.chooseFragment, true);
            updateMember(dineFragment.currentDineBean.currentRecord.payFragment, false);
        }
    }
    public void removeLocalOrder(long order_sn) {
        // Deletes the order row and then its cart rows for order_sn. The two deletes are
        // independent, and errors in either are ignored.
        Dao lastDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
        if (lastDao != null) {
            try {
                DeleteBuilder deleteBuilder = lastDao.deleteBuilder();
                deleteBuilder.where().eq("order_sn", order_sn);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }
        lastDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        if (lastDao != null) {
            try {
                DeleteBuilder deleteBuilder = lastDao.deleteBuilder();
                deleteBuilder.where().eq("order_sn", order_sn);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }
    }
    public void removeOrderFragments() {
        // Looks up the open table's fragments through the static activity handle and removes them.
        RecordBean recordBean = CommonFileds.dineActivity.hmRecords.get(dineFragment.currentDineBean.currentDineRecord.table_flag);
        CommonFileds.dineActivity.removeOrderFragments1(recordBean);
    }
    public void removeOrderFragments1(RecordBean recordBean) {
        // Removes both order pages in one transaction.
        if (recordBean != null) {
            transaction = fragmentManager.beginTransaction();
            if (recordBean.chooseFragment != null) {
                transaction.remove(recordBean.chooseFragment);
            }
            if (recordBean.payFragment != null) {
                transaction.remove(recordBean.payFragment);
            }
            transaction.commit();
            try {
                // The hmRecords entry is removed by the open record's table_flag, not by looking
                // up recordBean.
                hmRecords.remove(dineFragment.currentDineBean.currentDineRecord.table_flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordBean.payFragment = null;
            recordBean.chooseFragment = null;
            Log.e("LEAVE", "removeOrderFragments1 完成");
        }
    }
    public void removeOrderFragments(RecordBean recordBean) {
        // Like removeOrderFragments1, but also clears chooseShowNow and the open record.
        if (recordBean != null) {
            transaction = fragmentManager.beginTransaction();
            if (recordBean.chooseFragment != null) {
                transaction.remove(recordBean.chooseFragment);
            }
            if (recordBean.payFragment != null) {
                transaction.remove(recordBean.payFragment);
            }
            transaction.commit();
            try {
                hmRecords.remove(dineFragment.currentDineBean.currentDineRecord.table_flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            chooseShowNow = false;
            recordBean.payFragment = null;
            recordBean.chooseFragment = null;
            dineFragment.currentDineBean.currentDineRecord = null;
        }
    }
    public void subFragment() {
        // Abandons the open order: local rows are removed, totals and member are reset, both pages
        // are removed, and the table is cancelled.
        try {
            // A local order is stored under the record's createTime as its order_sn.
            if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.currentRecord.orderBean != null) {
                removeLocalOrder(dineFragment.currentDineBean.currentDineRecord.createTime);
            }
            CommonUtils.updateDisplay(null, false);
            // A new createTime gives the next local order a new key.
            dineFragment.currentDineBean.currentDineRecord.createTime = System.currentTimeMillis();
            dineFragment.currentDineBean.currentRecord.count = 0;
            dineFragment.currentDineBean.currentRecord.total = 0;
            dineFragment.currentDineBean.currentRecord.deductMoney = 0;
            dineFragment.currentDineBean.currentRecord.orderBean = null;
            dineFragment.currentDineBean.currentRecord.memberBean = null;
            dineFragment.currentDineBean.currentRecord.chooseFragment.resetAll();
            dineFragment.currentDineBean.currentRecord.payFragment.resetAll();
            transaction = fragmentManager.beginTransaction();
            // Pages are reset before removal so no old cart state survives.
            transaction.remove(dineFragment.currentDineBean.currentRecord.chooseFragment);
            transaction.remove(dineFragment.currentDineBean.currentRecord.payFragment);
            transaction.commit();
            // Errors anywhere are only logged, which can leave later steps undone.
            dineFragment.cancelDine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void subFragment1() {
        // Same reset as subFragment, but finishes by confirming payment instead of cancelling.
        try {
            if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.currentRecord.orderBean != null) {
                removeLocalOrder(dineFragment.currentDineBean.currentDineRecord.createTime);
            }
            CommonUtils.updateDisplay(null, false);
            dineFragment.currentDineBean.currentDineRecord.createTime = System.currentTimeMillis();
            dineFragment.currentDineBean.currentRecord.count = 0;
            dineFragment.currentDineBean.currentRecord.total = 0;
            dineFragment.currentDineBean.currentRecord.deductMoney = 0;
            dineFragment.currentDineBean.currentRecord.orderBean = null;
            dineFragment.currentDineBean.currentRecord.memberBean = null;
            dineFragment.currentDineBean.currentRecord.chooseFragment.resetAll();
            dineFragment.currentDineBean.currentRecord.payFragment.resetAll();
            transaction = fragmentManager.beginTransaction();
            transaction.remove(dineFragment.currentDineBean.currentRecord.chooseFragment);
            transaction.remove(dineFragment.currentDineBean.currentRecord.payFragment);
            transaction.commit();
            DineRecord dineRecord = dineFragment.currentDineBean.currentDineRecord;
            // Type 2 records confirm with their table id, category and flag; others use the plain
            // confirm.
            if (dineRecord.type == 2) {
                dineFragment.confirmPayed(dineRecord.table_id, dineRecord.table_cate_id, dineRecord.table_flag);
            } else {
                dineFragment.confirmPayed();
            }
            // Lists that were created reload, and chooseShowNow is cleared.
            if (takeoutFragment != null) {
                chooseShowNow = false;
                takeoutFragment.askData();
            }
            if (offStageFragment != null) {
                chooseShowNow = false;
                offStageFragment.askData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void refreshPrinters(String tcpIp, int connectStatusFlag, String wait_num) {
        // Sends a TCP printer status to the open order page whose printer list is showing.
        try {
            if (dineFragment.currentDineBean.currentRecord.chooseFragment.isVisible()) {
                if (dineFragment.currentDineBean.currentRecord.chooseFragment.rl_printers.getVisibility() == View.VISIBLE) {
                    dineFragment.currentDineBean.currentRecord.chooseFragment.refreshPrintersAdapter(tcpIp, connectStatusFlag, wait_num);
                }
            } else if (dineFragment.currentDineBean.currentRecord.payFragment.isVisible()) {
                if (dineFragment.currentDineBean.currentRecord.payFragment.rl_printers.getVisibility() == View.VISIBLE) {
                    dineFragment.currentDineBean.currentRecord.payFragment.refreshPrintersAdapter(tcpIp, connectStatusFlag, wait_num);
                }
            }
        } catch (Exception e) {
            Log.e("refreshPrinters", e.getMessage());
        }
        // Then to the TCP test dialog if it is open, otherwise to the inform dialog if that is
        // open.
        if (testTCPDialog != null && testTCPDialog.isShowing()) {
            testTCPDialog.refreshPrintersAdapter(tcpIp, connectStatusFlag, wait_num);
        } else if (informTCPDialog != null && informTCPDialog.isShowing()) {
            informTCPDialog.refreshPrintersAdapter(tcpIp, connectStatusFlag, wait_num);
        }
    }
    /**
     * Runs on the UI thread. It updates the TcpSendStatus entries of every printer and follow
     * printer whose tcp_ip equals tcp_Ip, then posts message 100 carrying the adapter to handler.
     * tcp_Ip must not be null, since equals is called on it.
     */
    public void refreshPrintersAdapter(final String tcp_Ip, final int connectStatusFlag, final String wait_num, final HashMap<String, TcpSendStatus> hmTcpSendStatus, final PrintersAdapter printersAdapter) {
        runOnUiThread(new Runnable() {
            String my_wait_num = "";
            @Override
            public void run() {
                // A null or "0" wait number is shown as empty.
                if (wait_num != null && !wait_num.equals("0")) {
                    my_wait_num = wait_num;
                }
                try {
                    // Printer lists are reread from the store on each call, so changes by
                    // addFollow are seen.
                    alPrinters = CommonFileds.currentStore.printerMsgs;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    alFollow = CommonFileds.currentStore.followMsgs;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TcpSendStatus tcpSendStatus;
                if (alPrinters != null) {
                    for (StoreBean.PrinterMsg printerMsg : alPrinters) {
                        // Only entries whose address equals tcp_Ip and that already have a status
                        // object are updated.
                        if (tcp_Ip.equals(printerMsg.tcp_ip)) {
                            tcpSendStatus = hmTcpSendStatus.get(printerMsg.tcp_ip);
                            if (tcpSendStatus != null) {
                                tcpSendStatus.connectStatusFlag = connectStatusFlag;
                                // 10 counts a send, 9 a response, 11 a delivery and 12 a print;
                                // 100 and 101 reset the delivery and printed counts. Every flag
                                // except 9 also refreshes the adapter's wait number.
                                if (connectStatusFlag == 10 || connectStatusFlag == 9 || connectStatusFlag == 11 || connectStatusFlag == 12 || connectStatusFlag == 100 | connectStatusFlag == 101) {
                                    if (connectStatusFlag == 10) {//hasSendOut
                                        tcpSendStatus.isSent = true;
                                        tcpSendStatus.sentNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 9) {//收到返回值
                                        tcpSendStatus.isResponse = true;
                                        tcpSendStatus.responseNum++;
                                    } else if (connectStatusFlag == 11) {
                                        tcpSendStatus.isDelivery = true;
                                        tcpSendStatus.deliveryNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 12) {
                                        tcpSendStatus.isPrinted = true;
                                        tcpSendStatus.printedNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 100) {//发现已经在list中
                                        tcpSendStatus.isAlreadyIn = true;
                                        tcpSendStatus.deliveryNum = 0;
                                        tcpSendStatus.printedNum = 0;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 101) {//发现未在
                                        tcpSendStatus.isNotIn = true;
                                        tcpSendStatus.deliveryNum = 0;
                                        tcpSendStatus.printedNum = 0;
                                        printersAdapter.wait_num = my_wait_num;
                                    }
                                }
                            }
                            // Written back under tcp_Ip, which here equals the entry's address.
                            hmTcpSendStatus.put(tcp_Ip, tcpSendStatus);
                        }
                    }
                }
                // Follow printers get the same updates as regular printers.
                if (alFollow != null) {
                    for (StoreBean.PrinterMsg followMsg : alFollow) {
                        if (tcp_Ip.equals(followMsg.tcp_ip)) {
                            tcpSendStatus = hmTcpSendStatus.get(followMsg.tcp_ip);
                            if (tcpSendStatus != null) {
                                tcpSendStatus.connectStatusFlag = connectStatusFlag;
                                if (connectStatusFlag == 10 || connectStatusFlag == 9 || connectStatusFlag == 11 || connectStatusFlag == 11 || connectStatusFlag == 12 | connectStatusFlag == 100 | connectStatusFlag == 101) {
                                    if (connectStatusFlag == 10) {//hasSendOut
                                        tcpSendStatus.isSent = true;
                                        tcpSendStatus.sentNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 9) {//收到返回值
                                        tcpSendStatus.isResponse = true;
                                        tcpSendStatus.responseNum++;
                                    } else if (connectStatusFlag == 11) {
                                        tcpSendStatus.isDelivery = true;
                                        tcpSendStatus.deliveryNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 12) {
                                        tcpSendStatus.isPrinted = true;
                                        tcpSendStatus.printedNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 100) {//发现已经在list中
                                        tcpSendStatus.isAlreadyIn = true;
                                        tcpSendStatus.deliveryNum = 0;
                                        tcpSendStatus.printedNum = 0;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 101) {//发现未在
                                        tcpSendStatus.isNotIn = true;
                                        tcpSendStatus.deliveryNum = 0;
                                        tcpSendStatus.printedNum = 0;
                                        printersAdapter.wait_num = my_wait_num;
                                    }
                                }
                            }
                            hmTcpSendStatus.put(tcp_Ip, tcpSendStatus);
                        }
                    }
                }
                // The adapter redraws on the main thread through message 100.
                Message message = Message.obtain();
                message.what = 100;
                message.obj = printersAdapter;
                handler.sendMessage(message);
            }
        });
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On touch down on the choose page: a touch outside the search box disables it and hides
        // the keyboard, and a touch inside enables it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                DineChooseFragment dineChooseFragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
                // Disabling runs only if the box is enabled, so repeated outside touches do
                // nothing.
                if (CommonUtils.isShouldHideInput(dineChooseFragment.et_search, event)) {
                    if (dineChooseFragment.et_search.isEnabled()) {
                        dineChooseFragment.et_search.setEnabled(false);
                        dineChooseFragment.et_search.setFocusable(false);
                        dineChooseFragment.et_search.setFocusableInTouchMode(false);
                        inputMethodManager.hideSoftInputFromWindow(dineChooseFragment.et_search.getWindowToken(), 0);
                        // A temporary dialog is shown while the keyboard hides, and message 2 is
                        // sent to handler 50 ms later.
                        tempDialog.showDialog();
                        handler.sendEmptyMessageDelayed(2, 50);
                    }
                } else {
                    try {
                        dineChooseFragment.et_search.setEnabled(true);
                        dineChooseFragment.et_search.setFocusable(true);
                        dineChooseFragment.et_search.setFocusableInTouchMode(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Touch-down events always go on to the normal dispatch.
            return super.dispatchTouchEvent(event);
        }
        // Other events go to the window first and then to onTouchEvent.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public void doTimeChanged() {
        // Called when the time changes; it may refresh the current list.
        regetTables();
    }

    private void regetTables(){
        // Nothing is refreshed on the choose or pay page, or while the table dialog is open.
        boolean canGetTable = true;
        if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment != null) {
            if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment){
                canGetTable = false;
            }else if (dineFragment.currentDineBean.lastFragment instanceof DinePayFragment){
                canGetTable = false;
            }
        }
        if (canGetTable && dineFragment.dineTableDialog.isShowing()) {
            canGetTable = false;
        }
        //如果不是在点单,支付页面,去查表
        if (canGetTable){
            // Only the list that is current refreshes: tables fully, takeout and off-stage only if
            // they judge it needed.
            if (dineFragment != null && dineFragment.currentDineBean.lastFragment instanceof DineFragment){
                dineFragment.reGetTableFlagList(10);
            }else if (takeoutFragment != null && dineFragment.currentDineBean.lastFragment instanceof TakeoutFragment) {
                takeoutFragment.judgeIsNeedaAskData();
            }else if (offStageFragment != null && dineFragment.currentDineBean.lastFragment instanceof OffStageFragment) {
                offStageFragment.judgeIsNeedaAskData();
            }
        }
    }

    public void setMember(final long time,final MemberResponse.MemberBean member){
        // Without network a toast is shown and nothing is sent.
        if (!CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context,str_bad_net);
            return;
        }
        SetMemberRequest request = new SetMemberRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = dineFragment.currentDineBean.currentDineRecord.table_flag;
        // memappid 0 asks the server to remove the member.
        request.memappid = 0;
        if (member != null){
            request.memappid = member.memappid;
        }
/*
        提交服务器,通知改变会员
*/
        gson.toJson(request);
        mAPIService.setMember(sessionId,request).enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The wait dialog closes for every reply, stale or not.
                waitDialog.dismiss();

                // A reply whose time is not the latest askTime is ignored.
                if (time != askTime){
                    return;
                }
                if (response != null ) {
                    BaseResponse result = response.body();
                    if (result != null) {
                        if (result.status == -5){
                            MyToast.showToastInCenter(context,result.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else{
                            MyToast.showToastInCenter(context,result.msg);
                            // On success the member is applied locally; a scanned member then
                            // opens the scanned voucher on the choose page.
                            if (result.status == 1){
/*
                            成功,更新类内的会员,更新界面
*/
                                doUpdateMember(member);
                                if (member != null && member.isScanMember){
                                    CommonFileds.dineChooseFragment.doOpenSelectMemberWithSn();
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context,str_ask_fail + "\n" + t.getMessage());

            }
        });

    }

    public void setGoodsPrice(){
        // Sends all queued price changes for the open table.
        if (!CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context,str_bad_net);
            return;
        }
        SetGoodsPrice request = new SetGoodsPrice();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = dineFragment.currentDineBean.currentDineRecord.table_flag;
        // With nothing queued, no request is sent.
        if (alCartGoodsPrice.size() == 0){
            return;
        }
        request.cart_id_arr = alCartGoodsPrice;
/*
        提交服务器,通知改变商品价格
*/
        gson.toJson(request);
        mAPIService.setGoodsPrice(sessionId,request).enqueue(new retrofit2.Callback<GoodsPriceResponse>() {
            @Override
            public void onResponse(Call<GoodsPriceResponse> call, Response<GoodsPriceResponse> response) {
                waitDialog.dismiss();
                // The queue is emptied on any reply.
                alCartGoodsPrice.clear();

                if (response != null ) {
                    GoodsPriceResponse result = response.body();
                    if (result != null) {

                        if (result.status == -5){
                            MyToast.showToastInCenter(context,result.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else{
                            // Status 1 and 2 both redraw the cart with the returned voucher
                            // totals; the message is shown for any status other than -5.
                            if (result.status == 1 || result.status == 2){
/*
                            成功,更新界面
*/


                                if (dineFragment != null
                                        && dineFragment.currentDineBean != null
                                        && dineFragment.currentDineBean.currentRecord != null){
                                    //更新界面
                                    if (dineFragment.currentDineBean.currentRecord.chooseFragment != null){
                                        dineFragment.currentDineBean.currentRecord.chooseFragment.addCouponSuccess(result.card_price_all,result.card_arr);
                                        dineFragment.currentDineBean.currentRecord.chooseFragment.updateShoppingCartMsg(false);
                                    }
                                    //更新界面
                                    if (dineFragment.currentDineBean.currentRecord.payFragment != null){
                                        dineFragment.currentDineBean.currentRecord.payFragment.updateShoppingCartMsg(false);
                                    }
                                }
                            }

                            MyToast.showToastInCenter(context,result.msg);
                            if (result.status == 1){

/*
                            成功
*/
                                Log.e("setGoodsPrice","success");

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GoodsPriceResponse> call, Throwable t) {
                waitDialog.dismiss();
                alCartGoodsPrice.clear();
                MyToast.showToastInCenter(context,str_ask_fail + "\n" + t.getMessage());

            }
        });

    }

    public void printjobGoodsDetail(int pos_id){
        // Requests goods details for a POS printer's jobs. Only status -5 leads to action: the
        // wait dialog closes and the user logs in again.
        if (!CommonUtils.isNetworkConnected(context)){
            return;
        }
        PrintjobsGoodsDetail.Request request = new PrintjobsGoodsDetail.Request();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_id = pos_id;
        mAPIService.tcpPrintjobsGoodsDetail(sessionId,request).enqueue(new retrofit2.Callback<PrintjobsGoodsDetail.Response>() {
            @Override
            public void onResponse(Call<PrintjobsGoodsDetail.Response> call, Response<PrintjobsGoodsDetail.Response> response) {
                if (response != null && response.body() != null) {
                    PrintjobsGoodsDetail.Response result = response.body();
                    if (result.status == -5){
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(context,result.msg);
                        CommonUtils.reLogin(DineActivity.this);
                    }else {
                        if (result.status == 1){
                        }else{
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PrintjobsGoodsDetail.Response> call, Throwable t) {

            }
        });

    }

    public void addCartGoodsPriceToArrayList(int cartId, double price){
        // Queues one price change for setGoodsPrice.
        SetGoodsPrice.CartGoodsPrice cartGoodsPrice = new SetGoodsPrice.CartGoodsPrice(cartId,price);
        alCartGoodsPrice.add(cartGoodsPrice);
    }


    public void addFollow(TableBean.Follow follow){
        // Adds a table's follow printer to the store's active follow list.
        if (follow != null){
            //本地有这个返单机,添加到返单打印机列表中
            StoreBean.PrinterMsg dPrinter = null;
            // The printer is matched by printer_id against the follow pos_id among all follow
            // printers.
            for (StoreBean.PrinterMsg info:CommonFileds.currentStore.followMsgsAll){
                if (info != null && info.printer_id == follow.pos_id){
                    dPrinter = info;
                    break;
                }
            }
            // The address and port are copied only when the printer is not yet active, so an
            // active entry keeps its current address.
            if (dPrinter != null && !CommonFileds.currentStore.followMsgs.contains(dPrinter)){
                dPrinter.tcp_ip = follow.tcp_ipaddr;
                dPrinter.tcp_port = follow.tcp_ipport;
                CommonFileds.currentStore.followMsgs.add(dPrinter);
            }
        }

    }

//首先判断输入是否从扫描枪
    public boolean isInputFromScanner(Context context ,KeyEvent event) {
        // Decides whether a key event came from a scanner.
        InputDevice inputDevice = event.getDevice();

        if (inputDevice == null) {
            return false;
        }
        // Back and volume keys never count as scanner input.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
            return false;
        }

        // Devices whose sources value is exactly 769 are excluded.
        if (event.getDevice().getSources() == 769) {
            return false;
        }

        // Otherwise true whenever the configuration reports a keyboard type.
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_UNDEFINED;
    }

//分析扫码枪抛出的事件
    public boolean analysisKeyEvent(KeyEvent event) {
        //强制关闭软键盘
        CommonUtils.closeSoftKeyboard(DineActivity.this);
        //限制与更改软键盘弹出
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Every event closes the soft keyboard and keeps it from opening; TAB and back clear the
        // flag again.
        int keyCode = event.getKeyCode();

        // Shift state is tracked on both down and up events.
        checkLetterStatus(event);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down events add characters and schedule parsing.
            char aChar = getInputCode(event);

            // A zero char, such as ENTER gives, is not added.
            if (aChar != 0) {
                buffer.append(aChar);
            }

            // TAB ends a scan: parsing is posted at once, replacing any pending delayed parse.
            if (keyCode == KeyEvent.KEYCODE_TAB) {

                scanerHandler.removeCallbacks(mScanningFishedRunnable);
                scanerHandler.post(mScanningFishedRunnable);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//弹出软键盘

                return true;

            }else if (keyCode == KeyEvent.KEYCODE_BACK){
                // Phones go through mobileBack; pads go back unless the table list is showing.
                if (!CommonFileds.isPad){
                    //mobile 单独处理
                    mobileBack();
                }else{
                    // Back on a pad's table list is consumed but does nothing.
                    if (!(dineFragment.currentDineBean.lastFragment instanceof DineFragment)){
                        back();
                        buffer.setLength(0);
                    }
                }

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//弹出软键盘

                return true;
            }
            //delay to scan...
            scanerHandler.removeCallbacks(mScanningFishedRunnable);
            // Any other key restarts the 500 ms wait, so parsing runs 500 ms after the last key.
            scanerHandler.postDelayed(mScanningFishedRunnable, MESSAGE_DELAY);

        }

        // Key-down events other than TAB and back, and all key-up events, are not consumed.
        return false;
    }

    private void mobileBack(){
        //mobile 才用分别处理
        if (dineFragment.currentDineBean.lastFragment instanceof DineFragment){
            // On the table list, back leaves the vertical detail view only when the right panel is
            // hidden.
            if (dineFragment.ll_right.getVisibility() == View.GONE){
                dineFragment.mobileVerticalBack();
            }
        }else if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment){
            DineChooseFragment chooseFragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
            // On the choose page, an open right panel is closed first; otherwise back runs and the
            // scan buffer is emptied.
            if (chooseFragment.ll_right.getVisibility() == View.VISIBLE){
                chooseFragment.mobileVerticalBack();
            }else{
                back();
                buffer.setLength(0);
            }
        }else{
            // Any other page goes back and empties the buffer.
            back();
            buffer.setLength(0);
        }
    }

    private void checkLetterStatus(KeyEvent event) {
        // Only shift keys change mCaps.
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
    private char getInputCode(KeyEvent event) {
        // Turns a key-down event into the char to buffer.
        char aChar;
        int keyCode = event.getKeyCode();

        // Letters are computed from the key code, for example KEYCODE_C is 'a' + 2, giving 'c', or
        // 'C' while shift is held.
        if (keyCode >= KeyEvent.KEYCODE_A
                && keyCode <= KeyEvent.KEYCODE_Z) {
            aChar = (char) ((mCaps ? 'A' : 'a')
                    + (keyCode - KeyEvent.KEYCODE_A));
            return aChar;

        } else if (keyCode >= KeyEvent.KEYCODE_0
                && keyCode <= KeyEvent.KEYCODE_9) {
            // Digits likewise: KEYCODE_7 gives '0' + 7, which is '7'.
            aChar = (char) ('0' + (keyCode - KeyEvent.KEYCODE_0));
            return aChar;

        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

            // ENTER adds nothing, so a scan ended by ENTER is parsed after the 500 ms pause.
            return 0;

        } else {
            // Other keys use the event's own character; 0 means none and is not buffered.
            return (char) event.getUnicodeChar();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallows back while forbidBack is set; otherwise default handling.
            if (forbidBack) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getString(){
        // Strings needed before init runs; str_cashier, str_pos and str_network_connection get a
        // full-width colon.
        str_bad_net = context.getString(R.string.str_bad_net);
        str_no_data = context.getString(R.string.str_no_data);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_wait_num = context.getString(R.string.str_wait_num);
        str_order_mark = context.getString(R.string.str_order_mark1);
        // initValues later reassigns str_cashier and str_pos without the colon.
        str_cashier = context.getString(R.string.str_cashier) + "\uff1a";
        str_pos = context.getString(R.string.str_pos) + "\uff1a";
        str_buyer_vip_name = context.getString(R.string.str_member_name) + "\uff1a";
        str_pay_time = context.getString(R.string.str_pay_time);
        strReprint = context.getString(R.string.strReprint);
        str_order_kitchen = context.getString(R.string.str_order_kitchen);
        str_other_kitchen = context.getString(R.string.str_other_kitchen);
        str_kitchen_lock_tip = context.getString(R.string.str_kitchen_lock_tip);
        str_kitchen_lock_will = context.getString(R.string.str_kitchen_lock_will);
        str_kitchen_unlock_will = context.getString(R.string.str_kitchen_unlock_will);
        str_network_connection = context.getString(R.string.con_type) + "\uff1a";
        str_kitchen_menu = context.getString(R.string.str_kitchen_menu);
        str_kitchen_follow = context.getString(R.string.str_kitchen_follow);
        str_follow = context.getString(R.string.str_follow);
        str_remarks = context.getString(R.string.str_remarks);
        str_scale = context.getString(R.string.str_scale);
        str_takeout = context.getString(R.string.str_takeout);
        str_for_here = context.getString(R.string.str_for_here);
        str_kitchen_order = context.getString(R.string.str_kitchen_order);
        str_start_recognition = context.getString(R.string.str_start_recognition);
        str_device_not_found = context.getString(R.string.str_device_not_found);
        str_is_split_order = context.getString(R.string.str_is_split_order);
        str_split_order = context.getString(R.string.str_split_order);
    }

    public void toPrint(final boolean isLocalPrinter , final KitchenBeanNew printOrderBean){
        // kitchen_space and kitchen_lowcost both default to true and set needBlank and lowCost for
        // the print methods.
        needBlank = LocalPreference.getInstance(context).getBoolean("kitchen_space",true);
        lowCost = LocalPreference.getInstance(context).getBoolean("kitchen_lowcost",true);
        // A null ticket prints nothing.
        if (printOrderBean == null){
            return;
        }
        // A ticket without a dining type is treated as fastfood.
        if (printOrderBean.diningType == null){
            printOrderBean.diningType = "fastfood";
        }
        // A fastfood ticket with no kitchen_id and no wait number, or wait number "0", is not
        // printed here. It goes to the choose page to fetch a wait number; if printKitchenFragment
        // is not a choose page, nothing happens.
        if (printOrderBean.diningType.equals("fastfood") && printOrderBean.kitchen_id == null && (printOrderBean.wait_num == null || printOrderBean.wait_num.trim().equals("0"))){
            if (printKitchenFragment instanceof DineChooseFragment){
                dineChooseFragment = (DineChooseFragment) this.printKitchenFragment;
                dineChooseFragment.getWaitnumByStoreorderid(printOrderBean,isLocalPrinter);
            }
        }else{
            //检查打印机状态
            int statusCode = PrinterNowInfo.getInstance(context).statusCode;
            // With no printer, a WiFi error or an error status the ticket is dropped silently,
            // without a failure message.
            if (statusCode == PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue()){
                return;
            }
            if (statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_WIFI.getValue()){
                return;
            }
            if (statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue()){
                return;
            }
            // Built and printed on the thread pool.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Column widths are measured before any split, so split tickets share the full
                    // ticket's widths.
                    setNeedLength(printOrderBean);
                    // Split into one ticket per item only when there are at least 2 items,
                    // split_print is on, and page_num is null or "0".
                    if (printOrderBean!= null && printOrderBean.list != null && printOrderBean.list.size() > 1  && printOrderBean.split_print
                                && (printOrderBean.page_num == null || printOrderBean.page_num.equals("0"))){
                        //只有多种类才需要分单打印处理
                        String tempOrderOriginOrderStr = null;
                        // One JSON copy of the whole ticket is made, and each item gets its own
                        // parsed copy, so changing one copy does not affect the others.
                        try {
                            tempOrderOriginOrderStr = gson.toJson(printOrderBean);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        for (KitchenGoodsNew kgn: printOrderBean.list){
                        /*
                        为每一个商品添加一份单,打印机打印
                         */
                            KitchenBeanNew itemBean = gson.fromJson(tempOrderOriginOrderStr,KitchenBeanNew.class);
                            itemBean.printOrderBean = printOrderBean;
                            // Position among the items: with 3 items the tickets read "1/3", "2/3"
                            // and "3/3". indexOf returns the first equal element, so if
                            // KitchenGoodsNew counts two entries as equal, both get the first
                            // one's number.
                            itemBean.cur = printOrderBean.list.indexOf(kgn) + 1;
                            itemBean.max = printOrderBean.list.size();
                            itemBean.indexStr = itemBean.cur + "/"+ itemBean.max;
                            //重写list,只放一个商品
                            itemBean.list = new ArrayList<KitchenGoodsNew>();
                            // Each copy carries only its own item and that item's cartstatus_id.
                            itemBean.list.add(kgn);
                            //使用该商品的状态
                            itemBean.cartstatus_id = kgn.cartstatus_id;
                            //新的识别打印内容
                            if (printOrderBean.diningType.equals("fastfood")){
                                // The identifier combines order, goods id and position, for
                                // example "P1/7/0".
                                newPrintMsg =  itemBean.parent_order_sn + "/" + kgn.goods_id + "/" + printOrderBean.list.indexOf(kgn);
                            }else{
                                newPrintMsg =  itemBean.transfer_kitchen_order + "/" + kgn.goods_id + "/" + printOrderBean.list.indexOf(kgn);
                            }
                            //区分外卖类型
                            printNow(itemBean,isLocalPrinter);
                        }
                    }else{
                        //新的识别打印内容
                        if (printOrderBean.diningType.equals("fastfood")){
                            // An unsplit ticket is identified by the order alone.
                            newPrintMsg =  printOrderBean.parent_order_sn;
                        }else{
                            newPrintMsg =  printOrderBean.transfer_kitchen_order;

                        }
                        //区分外卖类型
                        printNow(printOrderBean,isLocalPrinter);
                    }
                }
            };
            // Runs on the cached pool, so several tickets can print at once.
            cachedThreadPool.execute(runnable);
        }
    }

    //按就餐类型打印
    private void printNow(KitchenBeanNew printOrderBean, boolean isLocalPrinter){
        // With isLocalPrinter true nothing is printed here.
        if (!isLocalPrinter){
            String printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
            // On 80 mm paper the printer is reset before each ticket.
            if (printpaper != null && printpaper.equals("80")){
                myPrinter.printerReset();
            }
            if (printOrderBean != null){
                if (printOrderBean.diningType == null){
                    printOrderBean.diningType = "fastfood";
                }
                // Fastfood, takeout and eatin each use their own layout; any other dining type
                // prints nothing.
                if (printOrderBean.diningType.equals("fastfood")){
                    printFastfood(printOrderBean);
                }else if (printOrderBean.diningType.equals("takeout")){
                    printTakeout(printOrderBean);
                }else if (printOrderBean.diningType.equals("eatin")){
                    printDine(printOrderBean);
                }
            }
        }
    }
   private String getAttrStr(ArrayList<GoodsAttrNew> attrs) {
       // Joins attributes as "name：value" separated by " / ", for example "Size：L / Spice：Mild". A
       // null or empty list gives "".
       StringBuffer sb = new StringBuffer();
       if (attrs != null && attrs.size() > 0) {
           for (GoodsAttrNew attr : attrs) {
               sb.append(attr.sub_attrname + "："
                       + attr.attr_value);
               // The separator is skipped after any element equal to the last one.
               if (!attr.equals(attrs.get(attrs.size() - 1))) {
                   sb.append(" / ");
               }
           }
       }
       return sb.toString();
   }


    public void sendFlagPrintFailed(String errmsg,KitchenBeanNew kitchenBeanNew) {
        // Marks the ticket as no longer printing and posts the error text to printKitchenHandler.
        kitchenBeanNew.isPrintNow = false;
        Message msgFailed = Message.obtain();
        msgFailed.obj = errmsg;
        msgFailed.what = FLAG_PRINT_FAILED;
        printKitchenHandler.sendMessage(msgFailed);

    }
    public void sendFlagPrinted(KitchenBeanNew kitchenBeanNew){
        // Posts the printed ticket to printKitchenHandler, which may record it.
        Message msgSuccess = Message.obtain();
        msgSuccess.obj = kitchenBeanNew;
        msgSuccess.what = FLAG_PRINT_SUCCESS;
        printKitchenHandler.sendMessage(msgSuccess);
    }
    public void appendGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
        // kitchen_space adds blank lines between parts; kitchen_relate drops lines that belong to
        // another printer. Both default to true.
        boolean isExtraSpace = LocalPreference.getInstance(context).getBoolean("kitchen_space", true);
        boolean isAssocSub = LocalPreference.getInstance(context).getBoolean("kitchen_relate", true);
        String strDividerStr = PrintUtils.getDividerStr(context);//打印分隔符

        String divider_str = PrintUtils.getDividerStr2(context);//打印分隔符

        // Refreshed from the settings on every ticket.
        front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
        if (isExtraSpace) {
            esc.addText(divider_str);
            sb.append("\n");
        } else {
            esc.addText(divider_str);
        }

        // Writes the goods lines of a fastfood or takeout ticket into esc; sb is scratch space for
        // line breaks.
        ArrayList<KitchenGoodsNew> kitchenGoodsBeans = kitchenBeanNew.list;
        String print_txt = "";
        for (KitchenGoodsNew goods : kitchenGoodsBeans) {
            // A divider comes before every item except those equal to the first.
            if (!goods.equals(kitchenGoodsBeans.get(0))) {
                if (isExtraSpace) {
                    esc.addText("\n");
                    esc.addText(strDividerStr);
                    esc.addText("\n");
                } else {
                    esc.addText(strDividerStr);
                }
            }

            esc.addText("\n");

            // 商品属性
            String attrs_str = getAttrStr(goods.itemattr);

            // A non-blank goods type is printed in brackets after the name.
            String goods_type_name = goods.goods_type_name;
            if (goods_type_name == null || goods_type_name.trim().length() == 0) {
                goods_type_name = "";
            } else {
                goods_type_name = "(" + goods_type_name + ")";
            }

            // Set meals always print their own line: double size when this printer owns them or is
            // a follow printer, normal size otherwise.
            if (goods.is_set_meal == 1) {
                // 套餐
                int qty = (int) goods.goods_qty;
                try {
                    // simplePrinter and its type must be set; a null throws and the ticket fails.
                    if (goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                            && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        print_txt = PrintUtils.printTwoData(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ");
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        print_txt = PrintUtils.printTwoDataK(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(print_txt);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                // A line break after the item line, plus an extra blank line when spacing is on.
                sb.setLength(0);
                sb.append("\n");

                if (isExtraSpace) {
                    sb.append("\n");
                }
                esc.addText(sb.toString());

                // 套餐子项
                if (goods.son_list != null) {
                    // Components owned by another printer are skipped when kitchen_relate is on,
                    // and printed small otherwise.
                    for (InnerKitchenGoodsNew inter_goods : goods.son_list) {
                        qty = (int) inter_goods.goods_qty;
                        try {
                            if (inter_goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                                    && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                                if (isAssocSub) {
                                    continue;
                                } else {
                                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                                    // Fastfood and takeout print the component quantity as given;
                                    // other types multiply by the set quantity, so 1 per set with
                                    // 2 sets prints 2.
                                    if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {//快餐（外带）
                                        print_txt = PrintUtils.printTwoData(context, "  *  " + inter_goods.goods_name, " × " + inter_goods.goods_qty + "  ");
                                    } else {
                                        print_txt = PrintUtils.printTwoData(context, "  *  " + inter_goods.goods_name," × " + inter_goods.goods_qty * goods.goods_qty + "  ");

                                    }
                                }
                            } else {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                                if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {//快餐（外带）
                                    print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty + " ", true);
                                } else {
                                    print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty * goods.goods_qty + " ", true);

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        esc.addText(print_txt);
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        sb.setLength(0);
                        // Both branches add one line break.
                        if (inter_goods.equals(goods.son_list
                                .get(goods.son_list.size() - 1))) {
                            sb.append("\n");
                        } else {
                            sb.append("\n");
                        }
                        if (isExtraSpace) {
                            sb.append("\n");
                        }
                        esc.addText(sb.toString());
                    }
                }

            } else {

                // 单品
                int qty = (int) goods.goods_qty;
                try {
                    // Single goods owned by another printer are skipped when kitchen_relate is on,
                    // and printed small otherwise.
                    if (goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                            && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                        if (isAssocSub) {
                            continue;
                        } else {
                            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                            print_txt = PrintUtils.printTwoData(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ");
                        }
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        print_txt = PrintUtils.printTwoDataK(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ", true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(print_txt);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");
                esc.addText(sb.toString());
            }

            // Weighed goods add a double-size weight line.
            if(goods.weightprc>0 && goods.weightqty>0) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(str_scale + CommonUtils.doubleToString(goods.weightqty) +"\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            // Tags are printed with the remark label and full-width colon replaced by the label in
            // 【】 brackets.
            if(goods.str_goods_tags!=null && goods.str_goods_tags.trim().length()>0) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(goods.str_goods_tags.replace(str_remarks+"：","【"+str_remarks+"】")+"\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }
        }

        // Resets size and print modes so the text after the goods is normal.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

    }

    public void appendDineGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
        // Eat-in version of appendGoodsWiFi. It adds the set name, specifications, per-item set
        // names and a large quantity line, and it omits item tags when the ticket has its own
        // tags.
        boolean isSplitSave = LocalPreference.getInstance(context).getBoolean("kitchen_splitsave", false);
        boolean isExtraSpace = LocalPreference.getInstance(context).getBoolean("kitchen_space", true);
        boolean isAssocSub = LocalPreference.getInstance(context).getBoolean("kitchen_relate", true);
        String strDividerStr = PrintUtils.getDividerStr(context);//打印分隔符

        String divider_str = PrintUtils.getDividerStr2(context);//打印分隔符

        front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
        // 清单名
        if (kitchenBeanNew.taocan_name != null) {
            // The ticket's set name heads the list at normal size.
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(kitchenBeanNew.taocan_name + "\n");
        }

        if (isExtraSpace) {
            esc.addText(divider_str);
            sb.append("\n");
        } else {
            esc.addText(divider_str);
        }

        ArrayList<KitchenGoodsNew> kitchenGoodsBeans = kitchenBeanNew.list;
        String print_txt = "";
        // Dividers follow the same rule as appendGoodsWiFi.
        for (KitchenGoodsNew goods : kitchenGoodsBeans) {
            if (!goods.equals(kitchenGoodsBeans.get(0))) {
                if (isExtraSpace) {
                    esc.addText("\n");
                    esc.addText(strDividerStr);
                    esc.addText("\n");
                } else {
                    esc.addText(strDividerStr);
                }
            }

            esc.addText("\n");

            // 商品属性
            String attrs_str = getAttrStr(goods.itemattr);

            String goods_type_name = goods.goods_type_name;
            if (goods_type_name == null || goods_type_name.trim().length() == 0) {
                goods_type_name = "";
            } else {
                goods_type_name = "(" + goods_type_name + ")";
            }

            if (goods.is_set_meal == 1) {
                // 套餐 ===================================================
                int qty = (int) goods.goods_qty;
                try {
                    // Set meals choose their size by printer ownership, as in appendGoodsWiFi.
                    if (goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                            && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        print_txt = PrintUtils.printTwoData(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ");
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        print_txt = PrintUtils.printTwoDataK(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(print_txt);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");

                if (isExtraSpace) {
                    sb.append("\n");
                }
                esc.addText(sb.toString());

                // 套餐子项
                if (goods.son_list != null) {
                    for (InnerKitchenGoodsNew inter_goods : goods.son_list) {
                        qty = (int) inter_goods.goods_qty;
                        try {
                            if (inter_goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                                    && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                                if (isAssocSub) {
                                    continue;
                                } else {
                                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

                                    // Here a small fastfood or takeout component uses
                                    // printTwoDataK, while other dining types use printTwoData
                                    // with the multiplied quantity.
                                    if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {//快餐（外带）
                                        print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty + " ", true);
                                    } else {
                                        print_txt = PrintUtils.printTwoData(context, "  *  " + inter_goods.goods_name," × " + inter_goods.goods_qty * goods.goods_qty + "  ");

                                    }
                                }
                            } else {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                                if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {//快餐（外带）
                                    print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty + " ", true);
                                } else {
                                    print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty * goods.goods_qty + " ", true);

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        esc.addText(print_txt);

                        // A component's specification prints on its own indented line.
                        if (inter_goods.str_specification != null && inter_goods.str_specification.length() > 0) {
                            print_txt ="\n  "+inter_goods.str_specification;
                            esc.addText(print_txt);
                        }

                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        sb.setLength(0);
                        if (inter_goods.equals(goods.son_list
                                .get(goods.son_list.size() - 1))) {
                            sb.append("\n");
                        } else {
                            sb.append("\n");
                        }
                        if (isExtraSpace) {
                            sb.append("\n");
                        }
                        esc.addText(sb.toString());
                    }
                }

            } else {

                // 单品 ===================================================
                int qty = (int) goods.goods_qty;
                try {
                    if (goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                            && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                        if (isAssocSub) {
                            continue;
                        } else {
                            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                            print_txt = PrintUtils.printTwoData(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ");

                        }
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        print_txt = PrintUtils.printTwoDataK(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ", true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An item's set name is printed before it by addBlackToESC.
                if (goods.taocan_name != null) {
                    CommonUtils.addBlackToESC(esc, goods.taocan_name + "\n", 1, 1);
                }
                esc.addText(print_txt);
                // The specification follows the item on the next line.
                if (goods.str_specification != null && goods.str_specification.length() > 0) {
                    print_txt ="\n"+goods.str_specification;
                    esc.addText(print_txt);
                }

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");
                esc.addText(sb.toString());
            }

            if(goods.weightprc>0 && goods.weightqty>0) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(str_scale + CommonUtils.doubleToString(goods.weightqty) +"\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }
            // Item tags print only when the ticket has no tags of its own; printDine prints ticket
            // tags after the list.
            if(goods.str_goods_tags!=null && goods.str_goods_tags.trim().length()>0 && kitchenBeanNew.str_goods_tags == null) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(goods.str_goods_tags.replace(str_remarks+"：","【"+str_remarks+"】")+"\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            // 数量
            if (goods.goods_qty > 1) {
                // A quantity above 1 is repeated at triple size, formatted as a whole number: 3.0
                // prints through str_do_qty with 3.
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                if (isExtraSpace) {
                    esc.addText("\n");
                }
                // The quantity is truncated, so 2.5 is formatted as 2.
                String qty_str = context.getString(R.string.str_do_qty, (int)goods.goods_qty);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
                esc.addText(qty_str);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n");
            }
        }

        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

    }

    /**
     * Prints a fastfood kitchen ticket on myPrinter and reports success or failure. The layout is:
     * a header with printer name and wait number, the goods, the order mark, the staff and time
     * lines, a barcode of the short order number, and an optional reprint marker.
     */
    @SuppressWarnings("StringBufferMayBeStringBuilder")
    private void printFastfood(final KitchenBeanNew kitchenBean) {

        // A null ticket is dropped without any message.
        if (kitchenBean == null) return;

        // Only the second divider is printed below.
        String dividerStr = PrintUtils.getDividerStr(context) + "\n";
        String dividerStr2 = PrintUtils.getDividerStr2(context) + "\n";
        StringBuffer stringBuffer = new StringBuffer();
        try {
            EscCommand escCommand = new EscCommand();
            // The header is double size and emphasised.
            escCommand.addInitializePrinter();
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                    EscCommand.HEIGHT_ZOOM.MUL_2);
            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                    EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
            // Printer name and wait number separated by two spaces.
            String printer_name_order = kitchenBean.simplePrinter.printer_name + "" +
                    "  " +
                    kitchenBean.wait_num;
            // When a right-side goods type is set, it is printed right-aligned on the header line.
            stringBuffer.append((kitchenBean.right_goods_type_name != null && kitchenBean.right_goods_type_name.trim().length() > 0) ?
                    PrintUtils.printTwoDataK(context, printer_name_order, kitchenBean.right_goods_type_name, true)
                    : printer_name_order
            );
            escCommand.addText(stringBuffer.toString());
            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);


            // The buffer is cleared before the goods, since appendGoodsWiFi uses it as scratch.
            stringBuffer.setLength(0);
            stringBuffer.append("\n\n" + dividerStr);
            appendGoodsWiFi(stringBuffer, kitchenBean, escCommand);

            stringBuffer.setLength(0);
            // Spacing before the closing divider follows kitchen_space.
            if (needBlank) {
                stringBuffer.append("\n\n");
            } else {
                stringBuffer.append("\n");
            }
            stringBuffer.append(dividerStr2);
            escCommand.addText(stringBuffer.toString());

            stringBuffer.setLength(0);
            // A non-blank order mark is printed double size with the label from str_order_mark1.
            if (kitchenBean.order_mark != null
                    && kitchenBean.order_mark.trim().length() > 0) {
                escCommand.addText("\n");
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                escCommand.addText(str_order_mark
                        + CommonUtils
                        .replaceSpecBlankStr(kitchenBean.order_mark));
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
                if (needBlank) {
                    stringBuffer.append("\n\n\n");
                } else {
                    stringBuffer.append("\n\n");
                }
            }

            // Cashier and POS lines print only when non-blank.
            if (kitchenBean.cashier_username != null
                    && kitchenBean.cashier_username.trim().length() > 0) {
                stringBuffer.append(str_cashier + kitchenBean.cashier_username);
                stringBuffer.append("\n");
            }

            if (kitchenBean.pos_name != null
                    && kitchenBean.pos_name.trim().length() > 0) {
                stringBuffer.append(str_pos + kitchenBean.pos_name);
                stringBuffer.append("\n");
            }

            // A member name adds a blank line after it; without one a single line break is added.
            if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                stringBuffer.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                stringBuffer.append("\n\n");
            } else {
                stringBuffer.append("\n");
            }

            // Print time includes milliseconds after a colon, for example 12:30:05:123.
            stringBuffer.append(str_print_time + "：");
            stringBuffer.append(new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            stringBuffer.append("\n");
            // Pay time is formatted the same way.
            String pay_success_date = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
            stringBuffer.append(str_pay_time + pay_success_date);
            stringBuffer.append("\n");
            stringBuffer.append(str_network_connection
                    + kitchenBean.printer_con_type);
            stringBuffer.append("\n\n");
            escCommand.addText(stringBuffer.toString());
            // The barcode is centred, 80 dots high, with the width from
            // PrintUtils.getBarCodeWidth.
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);
            int pager_size = 80;
            escCommand.addSetBarcodeHeight((byte) pager_size);
            escCommand.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
            // The barcode holds the short order number; the full number is printed as text below
            // it.
            escCommand.addCODE128(escCommand
                    .genCodeB(PrintUtils.getShortOrderSN(kitchenBean.parent_order_sn)));
            escCommand.addText(kitchenBean.parent_order_sn + "\n");
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            stringBuffer.setLength(0);
            // Tickets already printed once get the reprint marker.
            if (kitchenBean.is_printed != null
                    && kitchenBean.is_printed.equals("1")) {
                stringBuffer.append("\n\n");
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

                escCommand.addText(stringBuffer.append(strReprint + "\n")
                        .toString());
            }

            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);
            // Feeds six lines before the cut.
            escCommand.addPrintAndFeedLines((byte) 6);
            escCommand.addCutPaper();

            // The copy count comes from kitchen_n_print.
            int n_print;
            // A null or non-numeric value throws NumberFormatException and one copy is printed. A
            // value of 0 or less prints nothing but still reports success.
            try {
                n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                n_print = 1;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // The same command buffer is sent each time, so every copy is identical; the count is
            // local to this call.
            while (n_print > 0) {
                myPrinter.print(escCommand);
                n_print--;
            }
            // Success is reported once after all copies.
            sendFlagPrinted(kitchenBean);
        } catch (Exception Ex) {
            // Any exception reports failure with its message; copies already sent stay printed.
            sendFlagPrintFailed(Ex.getMessage(), kitchenBean);
        }

    }

    /**
     * Prints a takeout kitchen ticket: table name, meal number, order mark, customer details for
     * follow printers, pick-up time, goods, tags, staff and times, a barcode for follow printers,
     * and the location with the meal number at the bottom.
     */
    @SuppressWarnings("StringBufferMayBeStringBuilder")
    private void printTakeout(final KitchenBeanNew kitchenBean) {

        if (kitchenBean == null) return;
        PrintUtils.getDividerStr(context);
        String dividerStr2 = PrintUtils.getDividerStr2(context) + "\n";
        // the last four characters of the table flag sn serve as the meal number
        String table_flag_sn;
        // A null or shorter-than-4 table_flag_sn throws, and short_table_flag_sn is used instead.
        try {
            table_flag_sn = kitchenBean.table_flag_sn
                    .substring(kitchenBean.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            table_flag_sn = kitchenBean.short_table_flag_sn;
        }

        StringBuffer stringBuffer = new StringBuffer();
        try {

            EscCommand escCommand = new EscCommand();
            escCommand.addInitializePrinter();
            escCommand.addText("\n");
            // the location text between " - " and the full-width opening parenthesis
            String location = "";
            // If "（" is missing, or location is null, substring or indexOf throws and location
            // stays empty.
            try {
                int indexStart = kitchenBean.location.indexOf(" - ") + 3;
                int indexStop = kitchenBean.location.indexOf("（");
                location = kitchenBean.location.substring(
                        indexStart, indexStop
                );
            } catch (Exception e) {
            }

            // A follow printer changes the shared str_kitchen_menu field, and the change persists
            // for later tickets.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                str_kitchen_menu = str_follow;
            }

            // The meal number text is built from the short code.
            String str_take_away = context
                    .getString(R.string.str_meal_number1, table_flag_sn);
            // Table name at five times size, with a follow label above it for follow printers.
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_5, EscCommand.HEIGHT_ZOOM.MUL_5);
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                escCommand.addText(str_follow + "\n");
            }
            escCommand.addText(kitchenBean.table_name + "\n");
            {
                if (needBlank) {
                    escCommand.addText("\n");
                }
            }

            //table flag sn
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3,
                    EscCommand.HEIGHT_ZOOM.MUL_3);
            // On split tickets, cartstatus_id 1 adds the reprint suffix to the meal number.
            if (kitchenBean.split_print) {
                if (kitchenBean.cartstatus_id == 1) {

                    escCommand.addText(str_take_away + "("
                            + strReprint1 + ")");

                } else {
                    escCommand.addText(str_take_away);
                }
            } else {
                escCommand.addText(str_take_away);
            }
            //table flag sn
            if (needBlank) {
                escCommand.addText("\n\n");
            } else {
                escCommand.addText("\n\n");
            }
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                    EscCommand.HEIGHT_ZOOM.MUL_2);

            //order mark
            if (kitchenBean.order_mark != null
                    && kitchenBean.order_mark.trim().length() > 0) {
                // Order mark at double size, followed by a blank line when spacing is on.
                escCommand.addText(str_order_mark + ":"
                        + CommonUtils.replaceSpecBlankStr(kitchenBean.order_mark));
                if (needBlank) {
                    escCommand.addText("\n\n");
                } else {
                    escCommand.addText("\n");
                }
            }
            //order mark

            if (kitchenBean.simplePrinter.type.equals("follow")) {
                // Follow printers also print the customer's name, phone, email, address and
                // remarks, each when non-blank.
                if (kitchenBean.user_name != null
                        && kitchenBean.user_name.trim().length() > 0) {
                    escCommand.addText(str_customer_name + ":"
                            + CommonUtils.replaceSpecBlankStr(kitchenBean.user_name));

                    if (needBlank) {
                        escCommand.addText("\n\n");
                    } else {
                        escCommand.addText("\n");
                    }
                }
                if (kitchenBean.phone != null
                        && kitchenBean.phone.trim().length() > 0) {
                    escCommand.addText(str_customer_phone + ":"
                            + CommonUtils.replaceSpecBlankStr(kitchenBean.phone));

                    if (needBlank) {
                        escCommand.addText("\n\n");
                    } else {
                        escCommand.addText("\n");
                    }
                }

                if (kitchenBean.eamil != null
                        && kitchenBean.eamil.trim().length() > 0) {
                    escCommand.addText(str_email + ":" + CommonUtils.replaceSpecBlankStr(kitchenBean.eamil));
                    if (needBlank) {
                        escCommand.addText("\n\n");
                    } else {
                        escCommand.addText("\n");
                    }
                }

                if (kitchenBean.address != null
                        && kitchenBean.address.trim().length() > 0) {
                    escCommand.addText(str_addr + ":"
                            + CommonUtils.replaceSpecBlankStr(kitchenBean.address));
                    if (needBlank) {
                        escCommand.addText("\n\n");
                    } else {
                        escCommand.addText("\n");
                    }

                }
                // Remarks are added by addRmkArrToESC, which follows the same spacing rule.
                CommonUtils.addRmkArrToESC(escCommand, kitchenBean.rmkname_arr, needBlank);
            }

            // A pick-up time is printed unless it is blank or contains "0000".
            if (kitchenBean.meal_pick_up_time != null
                    && kitchenBean.meal_pick_up_time.trim().length() > 0
                    && !kitchenBean.meal_pick_up_time.contains("0000")) {

                escCommand.addText(str_pick_up_time + ":" + CommonUtils.replaceSpecBlankStr(
                        CommonUtils.getIsTodayTime(kitchenBean.meal_pick_up_time)));
            }

            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);


            {
                if (needBlank) {
                    escCommand.addText("\n\n\n");
                } else {
                    escCommand.addText("\n\n");
                }
            }
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);
            // Printer name, then the split index such as "2/3" when the ticket was split.
            escCommand.addText(" " + kitchenBean.simplePrinter.printer_name);
            if (kitchenBean.indexStr != null) {
                escCommand.addText("  " + kitchenBean.indexStr + "\n");
            } else {
                escCommand.addText("\n");
            }

            if (needBlank) {
                escCommand.addText("\n");
            }

            // The goods type is printed right-aligned.
            if (kitchenBean.right_goods_type_name != null
                    && kitchenBean.right_goods_type_name.trim().length() > 0) {
                escCommand.addText(PrintUtils.printTwoDataK(context, "", kitchenBean.right_goods_type_name, true)
                        + "\n");
            }
            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);

            escCommand.addText("\n");
            // Goods lines use the fastfood and takeout layout.
            appendGoodsWiFi(stringBuffer, kitchenBean, escCommand);

            stringBuffer.setLength(0);
            if (needBlank) {
                stringBuffer.append("\n\n");
            } else {
                stringBuffer.append("\n");
            }
            stringBuffer.append(dividerStr2);
            escCommand.addText(stringBuffer.toString());

            stringBuffer.setLength(0);
            {
                // Ticket tags print unless they are only the bare remark label with its colon.
                if (kitchenBean.str_goods_tags != null
                        && kitchenBean.str_goods_tags.trim().length() > 0
                        && !kitchenBean.str_goods_tags.equals(str_remarks + "：")) {
                    escCommand.addText("\n");
                    escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                            EscCommand.HEIGHT_ZOOM.MUL_2);

                    escCommand.addText(kitchenBean.str_goods_tags.replace(str_remarks + "：",
                            "【" + str_remarks + "】"));
                    escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                            EscCommand.HEIGHT_ZOOM.MUL_1);
                    escCommand.addText("\n\n");

                }

                if (kitchenBean.cashier_username != null
                        && kitchenBean.cashier_username.trim().length() > 0) {
                    stringBuffer.append(str_cashier + kitchenBean.cashier_username);
                    stringBuffer.append("\n");
                }

                if (kitchenBean.pos_name != null
                        && kitchenBean.pos_name.trim().length() > 0) {
                    stringBuffer.append(str_pos + kitchenBean.pos_name);
                    stringBuffer.append("\n");
                }
            }
            // A blank line before the member name when spacing is on.
            stringBuffer.append((needBlank) ? "\n" : "");
            if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                stringBuffer.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                stringBuffer.append("\n");
            }

            // Print and pay times use the same millisecond format as printFastfood.
            stringBuffer.append(str_print_time + "：");
            stringBuffer.append(new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
            stringBuffer.append("\n");
            String pay_success_date = CommonUtils.getPatternTime(kitchenBean.pay_success_date, "yyyy-MM-dd HH:mm:ss:SSS");
            stringBuffer.append(str_pay_time + pay_success_date);
            stringBuffer.append("\n");
            stringBuffer.append(str_network_connection
                    + kitchenBean.printer_con_type);
            stringBuffer.append("\n\n");
            escCommand.addText(stringBuffer.toString());

            // Only follow printers get the barcode, and it holds the full table_flag_sn.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                escCommand.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                int pager_size = 80;
                escCommand.addSetBarcodeHeight((byte) pager_size);
                escCommand.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
                escCommand.addCODE128(escCommand
                        .genCodeB(kitchenBean.table_flag_sn));
                escCommand.addText("\n");
            }


            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            stringBuffer.setLength(0);
            // Reprints are marked as in printFastfood.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {
                stringBuffer.append("\n\n");
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

                escCommand.addText(stringBuffer.append(strReprint + "\n")
                        .toString());
            }

            escCommand.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                    EscCommand.HEIGHT_ZOOM.MUL_1);
            // Follow tickets end with a centred footer line.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                escCommand.addText("\npowered by www.pos-vendor.example\n\n");
            }

            escCommand.addText("\n\n");

            escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3,
                    EscCommand.HEIGHT_ZOOM.MUL_3);
            // Bottom line at triple size: location on the left and meal number on the right.
            String table_name_sn = "";
            // Without a location, the meal number is printed on both sides.
            if (location != null && location.trim().length() > 0) {
                table_name_sn = PrintUtils
                        .printTwoDataK(context, location.trim(), table_flag_sn, 3);
            } else {
                table_name_sn = PrintUtils
                        .printTwoDataK(context, table_flag_sn, table_flag_sn, 3);
            }

            escCommand.addText(table_name_sn);
            escCommand.addText("\n");
            escCommand.addPrintAndFeedLines((byte) 6);
            escCommand.addCutPaper();

            // Copy count parsed as in printFastfood: missing or bad values print once, 0 or less
            // prints none.
            int n_print;
            try {
                n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                n_print = 1;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Every copy sends the same command buffer.
            while (n_print > 0) {
                myPrinter.print(escCommand);
                n_print--;
            }
            // Success after all copies; any exception above goes to sendFlagPrintFailed.
            sendFlagPrinted(kitchenBean);
        } catch (Exception Ex) {
            sendFlagPrintFailed(Ex.getMessage(), kitchenBean);
        }
    }
    private void printDine(final KitchenBeanNew kitchenBean) {
        // Prints an eat-in kitchen ticket. A follow printer adds customer details, totals and a
        // barcode, and with pos_print_second_copy 1 it also prints a second priced copy.
        if (kitchenBean == null) {
            return;
        }

        // dash40 separates the totals; dash42 closes the goods list.
        String dash40 = PrintUtils.getDividerStr(context) + "\n";
        String dash42 = PrintUtils.getDividerStr2(context) + "\n";

        String shortTableCode = "";
        // The short code is the last four characters of table_flag_sn, with the same fallback as
        // printTakeout.
        try {
            shortTableCode = kitchenBean.table_flag_sn.substring(kitchenBean.table_flag_sn.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            shortTableCode = kitchenBean.short_table_flag_sn;
        }

        String location = "";
        String str_meal_number = "";

        int endIndex = 0;
        StringBuffer bufferNew = new StringBuffer();

        try {

            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("\n");

            // A null location throws here, and the whole ticket is reported through
            // sendFlagPrintFailed.
            if (kitchenBean.location.contains("-")) {
                endIndex = kitchenBean.location.indexOf(" - ") + " - ".length();
            }
            // Both indexes feed the location substring below.
            int index_2 = kitchenBean.location.indexOf("（");

            // The location must contain "（" at or after endIndex; otherwise substring throws and
            // the ticket prints without a location. Example: "A - Hall（2F）" gives endIndex 4,
            // index_2 8 and location "Hall".
            try {
                location = kitchenBean.location.substring(endIndex, index_2);
            } catch (Exception e) {
            }
            // A follow printer changes the shared str_kitchen_menu field, as in printTakeout.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                str_kitchen_menu = str_kitchen_follow;
            }
            // The meal number text is built from the short code.
            str_meal_number = context.getString(R.string.str_meal_number1, shortTableCode);

            //print location size
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // The subtitle is the location when one was found, else the follow label for follow
            // printers.
            String subTitle = null;
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                subTitle = str_follow;
            }
            if (location != null && location.trim().length() > 0) {
                subTitle = location;
            }
            // With a valid pick-up time, a follow printer prints its label and the time, and other
            // printers print the location and the time.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0 && !kitchenBean.meal_pick_up_time.contains("0000")) {
                String date1 = kitchenBean.meal_pick_up_time;
                String date2 = null;
                date2 = CommonUtils.getIsTodayTime1(date1);
                date2 = CommonUtils.replaceSpecBlankStr(date2);
                if (kitchenBean.simplePrinter.type.equals("follow")) {
                    esc.addText(str_follow + "\n");
                    esc.addText(date2 + "\n");
                    if (needBlank) {
                        esc.addText("\n");
                    }
                } else {
                    esc.addText(location + "\n");
                    esc.addText(date2 + "\n");
                }
            } else {
                if (kitchenBean.simplePrinter.type.equals("follow")) {
                    esc.addText(str_follow + "\n");
                    if (needBlank) {
                        esc.addText("\n");
                    }
                }
                esc.addText(subTitle + "\n");
            }

            //print the order number size
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // Split tickets with cartstatus_id 1 get the reprint suffix after the meal number.
            if (kitchenBean.split_print) {
                if (kitchenBean.cartstatus_id == 1) {
                    esc.addText(str_meal_number + "(" + strReprint1 + ")");
                } else {
                    esc.addText(str_meal_number);
                }
            } else {
                esc.addText(str_meal_number);
            }

            //print remarks
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            // Spacing after the meal number follows kitchen_space.
            if (needBlank) {
                esc.addText("\n");
            }
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            if (needBlank) {
                esc.addText("\n\n");
            } else {
                esc.addText("\n");
            }

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            // Order mark at double size, spaced by kitchen_space.
            String rmk = null;
            if (kitchenBean.order_mark != null && kitchenBean.order_mark.trim().length() > 0) {
                rmk = kitchenBean.order_mark;
                rmk = CommonUtils.replaceSpecBlankStr(rmk);

                esc.addText(str_order_mark + ":" + rmk);
                if (needBlank) {
                    esc.addText("\n\n");
                } else {
                    esc.addText("\n");
                }
            }
            // Only follow printers get the customer lines and remarks.
            if (kitchenBean.simplePrinter.type.equals("follow")) {

                //print customer name
                String customerName = null;
                if (kitchenBean.user_name != null && kitchenBean.user_name.trim().length() > 0) {
                    customerName = kitchenBean.user_name;
                    customerName = CommonUtils.replaceSpecBlankStr(customerName);

                    esc.addText(str_customer_name + ":" + customerName);
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                String customerPhone = null;
                if (kitchenBean.phone != null && kitchenBean.phone.trim().length() > 0) {
                    customerPhone = kitchenBean.phone;
                    customerPhone = CommonUtils.replaceSpecBlankStr(customerPhone);

                    esc.addText(str_customer_phone + ":" + customerPhone);
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                String email = null;
                if (kitchenBean.eamil != null && kitchenBean.eamil.trim().length() > 0) {
                    email = kitchenBean.eamil;
                    email = CommonUtils.replaceSpecBlankStr(email);

                    esc.addText(str_email + ":" + email);
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                String address = null;
                if (kitchenBean.address != null && kitchenBean.address.trim().length() > 0) {
                    address = kitchenBean.address;
                    address = CommonUtils.replaceSpecBlankStr(address);

                    esc.addText(str_addr + ":" + address);
                    if (needBlank) {
                        esc.addText("\n\n");
                    } else {
                        esc.addText("\n");
                    }
                }
                CommonUtils.addRmkArrToESC(esc, kitchenBean.rmkname_arr, needBlank);
            }
            // The pick-up time line repeats the rule used above: blank times and times containing
            // "0000" are skipped.
            if (kitchenBean.meal_pick_up_time != null && kitchenBean.meal_pick_up_time.trim().length() > 0 && !kitchenBean.meal_pick_up_time.contains("0000")) {
                String date1 = kitchenBean.meal_pick_up_time;
                String date2 = null;

                date2 = CommonUtils.getIsTodayTime1(date1);

                esc.addText(str_pick_up_time + ":" + CommonUtils.replaceSpecBlankStr(date2));
            }

            //print the left for table name size
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText("\n\n");


            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            // The transfer time is formatted as MM/dd HH:mm:ss.
            String strKitchenTime = CommonUtils.getPatternTime(kitchenBean.transfer_kitchen_time, "MM/dd HH:mm:ss");
            // Printer name on the left, transfer time on the right.
            esc.addText(PrintUtils.printTwoDataK(context, " " + kitchenBean.simplePrinter.printer_name, strKitchenTime, 1));
            // The split index follows, such as "2/3".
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

            //print the goods list
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                // The nested second-copy call on a follow printer runs with additionNow true and
                // prints the priced checklist from getGoodsStr; otherwise the kitchen layout is
                // used.
                if (!kitchenBean.additionNow) {
                    appendDineGoodsWiFi(bufferNew, kitchenBean, esc);
                } else {
                    getGoodsStr(bufferNew, kitchenBean, esc);
                }
            } else {
                // Non-follow printers always use the kitchen layout.
                appendDineGoodsWiFi(bufferNew, kitchenBean, esc);
            }

            // The closing divider has an extra blank line above it when spacing is on.
            bufferNew.setLength(0);

            if (needBlank) {
                bufferNew.append("\n\n");
            }
            bufferNew.append(dash42);
            esc.addText(bufferNew.toString());

            //end the goods list

            //start 添加备注消息(外卖)
            if (kitchenBean.str_goods_tags != null && kitchenBean.str_goods_tags.trim().length() > 0 && !kitchenBean.str_goods_tags.equals(str_remarks + "：")) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                esc.addText(kitchenBean.str_goods_tags.replace(str_remarks + "：", "【" + str_remarks + "】"));
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n\n");
            }

            //start 添加套餐数量，费用总数等消息
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                //打印数量
                int itemCount = 0;
                // Item count for follow tickets. Compound assignment truncates after each add, so
                // quantities 1.5 then 2 give (int) 1.5 = 1, then (int) 3 = 3.
                for (KitchenGoodsNew kg : kitchenBean.list) {
                    itemCount += kg.goods_qty;
                }
                //打印费用总计
                String subtotal = CommonUtils.doubleToString(kitchenBean.total_transferd);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                String leftLine = str_total_count + " " + itemCount + " " + str_item;
                esc.addText(PrintUtils.printTwoDataK(context, leftLine, subtotal, 2));

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n");
                esc.addText(dash40);


                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                //添加服务费

                String strSc = CommonUtils.doubleToString(kitchenBean.service_total);
                CommonUtils.doubleToString(kitchenBean.deductMoney);
                // The service charge is printed only when above 0.
                if (kitchenBean.service_total > 0) {
                    esc.addText(PrintUtils.printTwoDataK(context, str_service_charge, strSc, 2) + "\n");
                }

                //deduct
                if (kitchenBean.deductMoney > 0) {
                    // A deduction above 0 prints couponStr in bold.
                    esc.addText("\n");
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    bufferNew.setLength(0);
                    esc.addText(kitchenBean.couponStr);
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }


                // Voucher text prints when present.
                if (kitchenBean.stampaStr != null && kitchenBean.stampaStr.length() > 0) {
                    esc.addText("\n");
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                    bufferNew.setLength(0);
                    bufferNew.append(kitchenBean.stampaStr);
                    esc.addText(bufferNew.toString());
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                }

                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                // The order price is printed right-aligned at double size.
                esc.addText(PrintUtils.printTwoDataK(context, str_total, kitchenBean.pos_order_price + "", 2));

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            //start 单号

            bufferNew.setLength(0);
            // With lowCost off, the staff, times and kitchen order lines are printed.
            if (!lowCost) {
                esc.addText("\n\n");

                //收银员
                if (kitchenBean.cashier_username != null && kitchenBean.cashier_username.trim().length() > 0) {
                    bufferNew.append(str_waiter + "：" + kitchenBean.cashier_username);
                    bufferNew.append("\n");
                }

                //服务台
                if (kitchenBean.pos_name != null && kitchenBean.pos_name.trim().length() > 0) {
                    bufferNew.append(str_service_tab + kitchenBean.pos_name);
                    bufferNew.append("\n");
                }
                if (needBlank) {
                    bufferNew.append("\n");
                }
                //客户名称
                if (kitchenBean.buyer_vip_name != null && kitchenBean.buyer_vip_name.trim().length() > 0) {
                    bufferNew.append(str_buyer_vip_name + kitchenBean.buyer_vip_name);
                    bufferNew.append("\n");
                }

                //print the print time
                bufferNew.append(str_print_time + "：");
                bufferNew.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
                bufferNew.append("\n");

                String order_date;
                order_date = kitchenBean.transfer_kitchen_time;
                order_date = CommonUtils.getPatternTime(order_date, "yyyy-MM-dd HH:mm:ss:SSS");
                bufferNew.append(str_kitchen_time + "：" + order_date);
                bufferNew.append("\n");

                //kitchen_id, order_id
                if (kitchenBean.kitchen_id != null) {
                    // The kitchen order line shows kitchen_id when set, else the parent order
                    // number.
                    bufferNew.append(str_kitchen_order + "：" + kitchenBean.kitchen_id);
                } else {
                    bufferNew.append(str_kitchen_order + "：" + kitchenBean.parent_order_sn);
                }

                bufferNew.append("\n");
            }


            if (needBlank) {
                bufferNew.append("\n");
            }
            esc.addText(bufferNew.toString());
            //end 单号


            if (kitchenBean.simplePrinter.type.equals("follow")) {
                // Follow printers add a centred barcode of the full table_flag_sn.
                esc.addText("\n");
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("\n");
                esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                esc.addSetBarcodeHeight((byte) 80);
                esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
                esc.addCODE128(esc.genCodeB(kitchenBean.table_flag_sn));
                esc.addText("\n");
            }


            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            bufferNew.setLength(0);
            // Reprints get the marker, as in the other layouts.
            if (kitchenBean.is_printed != null && kitchenBean.is_printed.equals("1")) {
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                bufferNew.append(strReprint + "\n");
                esc.addText(bufferNew.toString());
            }

            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            // Follow tickets also get the centred footer line.
            if (kitchenBean.simplePrinter.type.equals("follow")) {
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                esc.addText("powered by www.pos-vendor.example\n");
            }


            //桌子码字体
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
            // The bottom line pairs the location with the short code at triple size.
            if (location != null && location.trim().length() > 0) {
                location = location.trim();
                // A location longer than 18 UTF-8 bytes is cut to 5 characters: 7 CJK characters
                // are 21 bytes, so the first 5 remain.
                if (location.getBytes(StandardCharsets.UTF_8).length > 18) {
                    location = location.substring(0, 5);
                }
                String leftName = null;
                // Follow printers put the location on the left; others put the code on the left.
                if (kitchenBean.simplePrinter.type.equals("follow")) {
                    leftName = PrintUtils.printTwoDataK(DineActivity.this, location.trim(), shortTableCode, 3);
                } else {
                    leftName = PrintUtils.printTwoDataK(DineActivity.this, shortTableCode, location.trim(), 3);
                }
                esc.addText(leftName);
            } else {
                // Without a location, the code is printed on both sides.
                esc.addText(PrintUtils.printTwoDataK(context, shortTableCode, shortTableCode, 3));
            }
            esc.addText("\n");


            // Four lines are fed before the cut here, where the other layouts feed six.
            esc.addPrintAndFeedLines((byte) 4);

            esc.addCutPaper();

            // Copies come from kitchen_n_print, with 1 when it is missing or bad.
            try {
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }
            // The loop counts a local copy, so the nested second-copy call below cannot change it;
            // that nested call prints once.
            int copies = kitchenBean.additionNow ? 1 : int_kitchen_n_print;
            // Each pass prints once. A follow printer's first pass marks additionNow and may print
            // the second copy.
            while (copies > 0) {
                if (kitchenBean.simplePrinter.type.equals("follow")) {
                    if (!kitchenBean.additionNow) {
                        myPrinter.print(esc);
                        kitchenBean.additionNow = true;

                        // The nested call builds the priced second copy, prints it once and posts
                        // its own success message. One follow ticket with a second copy therefore
                        // posts two.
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

                // Reset after every pass, so the next copy prints the full kitchen form again.
                kitchenBean.additionNow = false;
                copies--;
            }
            // Reported after all copies.
            sendFlagPrinted(kitchenBean);
        } catch (Exception e) {
            e.printStackTrace();

            sendFlagPrintFailed(e.getMessage(), kitchenBean);
        }
    }

    private void setNeedLength(KitchenBeanNew kitchenBean) {
        // Both widths start from 0, so each ticket is measured on its own.
        maxRight = 0;
        maxMiddle = 0;

        //这里就是计算容量
        for (KitchenGoodsNew gg : kitchenBean.list) {
            // Middle column text is "quantity unit". In GB2312 ASCII counts 1 byte and CJK 2, so
            // "2.0 box" is 7 bytes.
            String goodsName = gg.goods_qty + " " + gg.sale_unit_name;
            byte[] goodsNameStrByte = goodsName.getBytes(Charset.forName("GB2312"));
            if (maxMiddle < goodsNameStrByte.length) {
                maxMiddle = goodsNameStrByte.length;
            }
            // The right column is the unit price chosen for member or non-member, times the
            // quantity.
            String rightStr = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBean.isMember, gg.base_price, gg.rent_price, gg.cuxiao_price)) * gg.goods_qty);
            byte[] rightStrByte = rightStr.getBytes(Charset.forName("GB2312"));
            if (maxRight < rightStrByte.length) {
                maxRight = rightStrByte.length;
            }

            // Components count too: their unit price times their quantity times the set quantity.
            if (gg.son_list != null) {
                for (InnerKitchenGoodsNew ss : gg.son_list) {
                    String sonGoodsName = CommonUtils.getWeightFormat1(ss.goods_qty) + " " + ss.sale_unit_name;
                    byte[] sonGoodsNameStrByte = sonGoodsName.getBytes(Charset.forName("GB2312"));
                    if (maxMiddle < sonGoodsNameStrByte.length) {
                        maxMiddle = sonGoodsNameStrByte.length;
                    }
                    // Two sets of a component priced 3.0, quantity 1 each, give 6.0.
                    String sonRightStr = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBean.isMember, ss.shop_price, ss.rent_price, 0D)) * ss.goods_qty * gg.goods_qty);
                    byte[] sonRightStrByte = sonRightStr.getBytes(Charset.forName("GB2312"));
                    if (maxRight < sonRightStrByte.length) {
                        maxRight = sonRightStrByte.length;
                    }
                }
            }
        }
    }

    /**
     * 装配菜品信息，单纯的字符串组装
     */
    private void getGoodsStr(StringBuffer buffer, KitchenBeanNew kitchenBeanNew, EscCommand esc) {
        // Builds a priced checklist for the follow printer's second copy: one "□ name, qty unit,
        // price" line per item, with specifications, weights, components and tags.
        buffer.setLength(0);

        PrintUtils.getDividerStr(context);
        esc.addText(PrintUtils.getDividerStr2(context));

        // Each item is one aligned line padded to the widths from setNeedLength.
        for (int i = 0; i < kitchenBeanNew.list.size(); i++) {
            KitchenGoodsNew bean = kitchenBeanNew.list.get(i);
            // The line price is the chosen unit price times the quantity.
            String goodPrice = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, bean.base_price, bean.rent_price, bean.cuxiao_price) * bean.goods_qty));
            buffer.append(PrintUtils.printThreeData2(context, "□ " + bean.goods_name,
                    bean.goods_qty + " " + bean.sale_unit_name, goodPrice, maxMiddle, maxRight, false) + "\n");
            // The specification goes on the next line.
            if (bean.str_specification != null && bean.str_specification.trim().length() > 0) {
                buffer.append(bean.str_specification.trim() + "\n");
            }

            //加上称重商品的信息
            if (bean.weightqty > 0 && bean.weightprc > 0) {
                // A weighed item adds "weight x price<currency> = total"; for example 0.5 x 20
                // gives a total of 10.
                String weightGoodStr = bean.weightqty + " x " + bean.weightprc + str_rmb_flag.trim() + " = "
                        + CommonUtils.doubleToString(bean.weightqty * bean.weightprc);
                buffer.append(weightGoodStr + "\n");
            }

            if (bean.son_list != null) {
                for (InnerKitchenGoodsNew innerKitchenGoodsNew : bean.son_list) {
                    // Component price is its unit price times its quantity times the set quantity.
                    String innerGoodPrice = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, innerKitchenGoodsNew.shop_price, innerKitchenGoodsNew.rent_price, 0.0) * innerKitchenGoodsNew.goods_qty * bean.goods_qty));
                    // The component's quantity is multiplied by the set quantity and labelled with
                    // the parent's sale unit.
                    buffer.append(PrintUtils.printThreeData2(context, "□ * " + innerKitchenGoodsNew.goods_name,
                            CommonUtils.getWeightFormat1(innerKitchenGoodsNew.goods_qty * bean.goods_qty) + " " + bean.sale_unit_name, innerGoodPrice,
                            maxMiddle, maxRight, false) + "\n");

                    if (innerKitchenGoodsNew.str_specification != null && innerKitchenGoodsNew.str_specification.trim().length() > 0) {
                        buffer.append(innerKitchenGoodsNew.str_specification.trim() + "\n");
                    }
                }
            }

            // Tags use the 【】 label form.
            if (bean.str_goods_tags != null && bean.str_goods_tags.trim().length() > 0) {
                buffer.append(bean.str_goods_tags.replace(str_remarks +"：","【"+ str_remarks +"】"));
                buffer.append("\n");
            }

        }

        // The extra break and the cut below leave the text ending in exactly one line break. An
        // empty list gives buffer "\n", which becomes "" and then "\n".
        buffer.append("\n");

        String str = buffer.substring(0, buffer.lastIndexOf("\n"));
        if (!str.endsWith("\n")) {
            str += "\n";
        }
        esc.addText(str);

    }

    /**
     * 设置和获取厨房打印的结果
     */
        private void setKitchenPrintRecord(Object object) {
            // Hands a printed ticket to the page that asked for the print so that page records it
            // locally.
            if (object != null && object instanceof KitchenBeanNew) {
                KitchenBeanNew kitchenBean = (KitchenBeanNew) object;
                String storeorder_id = kitchenBean.storeorder_id;
                String transfer_kitchen_order = kitchenBean.transfer_kitchen_order;
    
                // The choose page is stored in the dineChooseFragment field before recording.
                if (printKitchenFragment instanceof DineChooseFragment) {
                    dineChooseFragment = (DineChooseFragment) printKitchenFragment;
                    dineChooseFragment.recordPrintMsgToLocal(kitchenBean);
                } else if (printKitchenFragment instanceof DineFragment) {
                    // The DineFragment branch assigns printKitchenFragment to the activity's main
                    // dineFragment field.
                    dineFragment = (DineFragment) printKitchenFragment;
                    dineFragment.recordPrintMsgToLocal(kitchenBean);
                }
            }

        }

                    /**
                     * Opens the order screen for a takeout or table record, with tableBean when a
                     * table was chosen.
                     */
                    public void clickTakeOutOrder(TableBean tableBean, DineRecord dineRecord) {
                        // Manual clicks within 1000 ms of the previous one are ignored; automatic
                        // opens skip this check.
                        if (!dineRecord.isAuto) {
                            // 快速点击判断
                            if (CommonUtils.isFastClick(1000)) {
                                return;
                            }
                        }
        
                        //记录选中的桌子类型
                        currentTableFlag = dineRecord.table_flag;
        
                        // A manual open closes the unconfirmed list if it is showing.
                        if (!dineRecord.isAuto && unConfirmedOrderDialog != null && unConfirmedOrderDialog.isShowing()) {
                            unConfirmedOrderDialog.dismiss();
                        }
        
                        // The previously selected record receives the new record's type and is
                        // deselected.
                        if (dineFragment.currentDineBean.currentDineRecord != null) {
                            dineFragment.currentDineBean.currentDineRecord.type = dineRecord.type;//记录是从哪里进来的（比如排卡）
                            dineFragment.currentDineBean.currentDineRecord.isSelected = false;//原来选中的置为未选中
                        }
        
                        // With a chosen table, its TableBean is used as it is and its follow
                        // printer is activated.
                        if (tableBean != null) {//选择了桌位，就直接记录不需要重新填写相关个人信息了
                            //记录桌位的底层订单id
                            dineFragment.currentDineBean.tableBean = tableBean;
        
        
                            //记录跟进人
                            if (tableBean.pos_is_follow_list != null) {
                                // Makes the table's follow printer active through addFollow.
                                addFollow(tableBean.pos_is_follow_list);
                            }
                        } else {//没有选择直接记录桌位的底层id和卡的UID
                            // Without a table, the record's own details are copied into the
                            // TableBean.
                            doneData(dineRecord);
                        }
        
        
                        // The new record becomes current and selected, and the record list
                        // redraws.
                        dineFragment.currentDineBean.currentDineRecord = dineRecord;
                        dineRecord.isSelected = true;//选中
                        //刷新取餐记录
                        dineFragment.dineRecordAdapter.notifyDataSetChanged();
        
                        // Tells the order screen to reload the stored cart.
                        needGetCart = true;
                        // is_callback is true only when a table was chosen; the title bar is then
                        // hidden.
                        if (tableBean != null) {//关联了底层桌位
        
                            createOrderFragment(dineRecord,true);
                        } else {
        
                            createOrderFragment(dineRecord,false);
                        }
                        //关闭其他入口
                        setTitleBarVisibility(View.GONE);

    }

                    /**
                     * Same as clickTakeOutOrder, but it keeps its own debounce and applies it to
                     * automatic opens too.
                     */
                    public void clickTakeOutOrder1(TableBean tableBean, DineRecord dineRecord) {
                        // 快速点击判断
        
                        if(System.currentTimeMillis()-clickTime<=1000){
                            return;
                        }
                        // A click at or under 1000 ms after the last accepted one returns early
                        // without updating clickTime. Clicks at 0, 800 and 1500 ms: 0 and 1500
                        // open, 800 is ignored.
                        clickTime = System.currentTimeMillis();
        
                        //记录选中的桌子类型
        
                        currentTableFlag = dineRecord.table_flag;
        
                        // Steps below match clickTakeOutOrder.
                        if (!dineRecord.isAuto && unConfirmedOrderDialog != null && unConfirmedOrderDialog.isShowing()) {
                            unConfirmedOrderDialog.dismiss();
                        }
        
                        if (dineFragment.currentDineBean.currentDineRecord != null) {
                            dineFragment.currentDineBean.currentDineRecord.type = dineRecord.type;//记录是从哪里进来的（比如排卡）
                            dineFragment.currentDineBean.currentDineRecord.isSelected = false;//原来选中的置为未选中
                        }
        
                        // A chosen table is used as it is; otherwise doneData copies the record.
                        if (tableBean != null) {//选择了桌位，就直接记录不需要重新填写相关个人信息了
                            //记录桌位的底层订单id
                            dineFragment.currentDineBean.tableBean = tableBean;
        
        
                            //记录跟进人
                            if (tableBean.pos_is_follow_list != null) {
                                addFollow(tableBean.pos_is_follow_list);
                            }
                        } else {//没有选择直接记录桌位的底层id和卡的UID
                            doneData(dineRecord);
                        }
        
        
                        dineFragment.currentDineBean.currentDineRecord = dineRecord;
                        dineRecord.isSelected = true;//选中
                        //刷新取餐记录
                        dineFragment.dineRecordAdapter.notifyDataSetChanged();
        
                        needGetCart = true;
                        if (tableBean != null) {//关联了底层桌位
        
                            createOrderFragment(dineRecord,true);
                        } else {
        
                            createOrderFragment(dineRecord,false);
                        }
                        //关闭其他入口
                        setTitleBarVisibility(View.GONE);

    }

                    /**
                     * 将个人信息记录到tableBean中
                     *
                     * @param dineRecord
                     */
                    private void doneData(final DineRecord dineRecord) {
        
                        // Copies the record's customer and table details into the TableBean of the
                        // open order, creating it when missing.
                        if (dineFragment.currentDineBean.tableBean == null) {
                            dineFragment.currentDineBean.tableBean = new TableBean();
                        }
                        // Fields are copied from the record's is_* values, such as is_user_name
                        // and is_phone.
                        dineFragment.currentDineBean.tableBean.user_name = dineRecord.is_user_name;
                        dineFragment.currentDineBean.tableBean.phone = dineRecord.is_phone;
                        dineFragment.currentDineBean.tableBean.email = dineRecord.is_email;
                        dineFragment.currentDineBean.tableBean.address = dineRecord.is_address;
                        dineFragment.currentDineBean.tableBean.meal_pick_up_time = dineRecord.is_meal_pick_up_time;
                        dineFragment.currentDineBean.tableBean.meal_pick_up_date = dineRecord.is_meal_pick_up_date;
                        dineFragment.currentDineBean.tableBean.people = dineRecord.is_people;
                        dineFragment.currentDineBean.tableBean.is_user_name_required = dineRecord.is_user_name_required;
                        dineFragment.currentDineBean.tableBean.is_address_required = dineRecord.is_address_required;
                        dineFragment.currentDineBean.tableBean.table_id = dineRecord.table_id;
                        dineFragment.currentDineBean.tableBean.table_cate_id = dineRecord.table_cate_id;
                        dineFragment.currentDineBean.tableBean.category_name = dineRecord.category_name;
                        dineFragment.currentDineBean.tableBean.table_name = dineRecord.table_name;
                        // The follow printer id and list are copied too, and the list is activated
                        // below.
                        dineFragment.currentDineBean.tableBean.pos_is_follow_id = dineRecord.pos_is_follow_id;
                        dineFragment.currentDineBean.tableBean.pos_is_follow_list = dineRecord.pos_is_follow_list;
        
                        //记录跟进人
                        if (dineRecord.pos_is_follow_list != null) {
                            addFollow(dineRecord.pos_is_follow_list);
                        }
        
                    }

                    public void clickTakeOutOrderSelected(DineRecord dineRecord) {
        
                        // Ignored while an order page is showing.
                        if (chooseShowNow) {//选择座位显示的时候点击不生效
                            return;
                        }
        
                        // Otherwise only remembers the table flag.
                        currentTableFlag = dineRecord.table_flag;
                    }

    /**
     * 解决报警
     */
    public void setResolved() {

        //如果没有网络回调
        if (!CommonUtils.isNetworkConnected(context)) {//网络不可用
            // Without network it returns silently; the prompt has already closed.
            return;
        }

        // The request names the alarm by rerrorPrinterMsg.id.
        UpdatePosError.UpdatePosErrorRequest errorRequest = new UpdatePosError.UpdatePosErrorRequest();
        errorRequest.stores_id = CommonFileds.currentStore.stores_id;
        errorRequest.userid = userId;
        errorRequest.id = rerrorPrinterMsg.id;
        gson.toJson(errorRequest);


        mAPIService.updatePosError(sessionId, errorRequest).enqueue(new Callback<UpdatePosError.UpdatePosErrorResponse>() {
            @Override
            public void onResponse(Call<UpdatePosError.UpdatePosErrorResponse> call, Response<UpdatePosError.UpdatePosErrorResponse> response) {

                if (response != null) {
                    UpdatePosError.UpdatePosErrorResponse myResponse = response.body();

                    if (myResponse != null) {
                        // On success the alarm leaves the list and the dialog redraws.
                        if (myResponse.status == 1) {//成功
                            // remove uses equals, so the same object held in the list is removed.
                            if (error_list != null && error_list.size() > 0) {
                                error_list.remove(rerrorPrinterMsg);
                            }
                            callPoliceDialog.updateData(error_list);

                            //如果没有未处理完的异常报警
                            if (error_list != null && error_list.size() == 0) {
                                // With no alarms left, the icon stops flashing and hides, and the
                                // dialog closes.
                                iv_printer_warning.setVisibility(View.GONE);
                                AnimationUtils.clearAnimation(iv_printer_warning);
                                //消失异常报警的dialog
                                if (callPoliceDialog.isShowing()) {
                                    callPoliceDialog.dismiss();
                                }
                            }
                        } else if (myResponse.status == -1) {//失败
                            // Failure shows the server message through flag 10.
                            String msg = myResponse.msg;
                            if (msg != null) {
                                promptDialog.showDialog(10, msg, CommonFileds.DialogType.TYPE_PROMPT);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdatePosError.UpdatePosErrorResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

                    //获取未确认的点菜单
                    public void getUnConfirmedOrders() {
        //如果没有网络回调
        if (!CommonUtils.isNetworkConnected(context)) {//网络不可用
            // Without network nothing is fetched and the badge keeps its last value.
            return;
        }

        // Requests the unread counts and, on pads, the printer alarms.
        GetQRFlagList.GetQRFlagListRequest qrFlagListRequest = new GetQRFlagList.GetQRFlagListRequest();
        qrFlagListRequest.stores_id = CommonFileds.currentStore.stores_id;
        qrFlagListRequest.userid = userId;
        gson.toJson(qrFlagListRequest);


        mAPIService.getQRFlaglistNum(sessionId, qrFlagListRequest).enqueue(new Callback<GetQRFlagList.GetQRFlagListNumResponse>() {
            @Override
            public void onResponse(Call<GetQRFlagList.GetQRFlagListNumResponse> call, Response<GetQRFlagList.GetQRFlagListNumResponse> response) {

                if (response != null) {
                    GetQRFlagList.GetQRFlagListNumResponse myResponse = response.body();

                    if (myResponse != null) {
                        if (myResponse.status == 1) {//成功

                            // Total unread orders.
                            int read_status_num = myResponse.read_status_num;

                            //有未读的订单
                            if (!isCustomerService && read_status_num > 0) {
                                // Five preferences, all defaulting to true, enable the ring per
                                // order type.
                                boolean t1 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type1", true);
                                boolean t2 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type2", true);
                                boolean t3 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type3", true);
                                boolean t4 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type4", true);
                                boolean t5 = LocalPreference.getInstance(context).getBoolean("unconfirmed_type5", true);
                                if (t1 || t2 || t3 || t4 || t5) {
                                    int read_status_num_1 = myResponse.read_status_num_1;
                                    int read_status_num_2 = myResponse.read_status_num_2;
                                    int read_status_num_3 = myResponse.read_status_num_3;
                                    int read_status_num_5 = myResponse.read_status_num_5;
                                    // A ring plays only if an enabled type 1, 2, 3 or 5 has unread
                                    // orders; the type 4 setting counts only in the outer check.
                                    if ((t1 && read_status_num_1 > 0) || (t2 && read_status_num_2 > 0) || (t3 && read_status_num_3 > 0) || (t5 && read_status_num_5 > 0)) {
                                        // The spoken text includes the unread count from
                                        // getUnReadCount.
                                        int unReadCount = CommonUtils.getUnReadCount(context, myResponse);
                                        MyApplication.getInstance().playRing(context, "false", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, "你有" + unReadCount + "个订单未读,请尽快处理");
                                    }
                                }
                            }

                            // Badge and dialog counts update for every successful reply, customer
                            // service included.
                            updateUnConfirmedCount(myResponse);

                            //更新dialog的未确认订单
                            unConfirmedOrderDialog.updateCount(myResponse);

                            //判断打印机是否有异常
                            if (CommonFileds.isPad) {
                                // On pads, alarms from the reply replace error_list.
                                error_list = myResponse.error_list;
                                //有异常
                                if (error_list != null && error_list.size() > 0) {
                                    // Alarms make the icon flash, play a ring and update the
                                    // dialog.
                                    iv_printer_warning.setVisibility(View.VISIBLE);
                                    //设置报警闪烁
                                    AnimationUtils.flicker(iv_printer_warning);
                                    MyApplication.getInstance().playRing(context, "false", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, "打印机出现异常，请立即处理");
                                    callPoliceDialog.updateData(error_list);
                                } else {
                                    // No alarms hides and stops the icon and closes the dialog.
                                    iv_printer_warning.setVisibility(View.GONE);
                                    AnimationUtils.clearAnimation(iv_printer_warning);
                                    //消失异常报警的dialog
                                    if (callPoliceDialog.isShowing()) {
                                        callPoliceDialog.dismiss();
                                    }
                                }
                            }

                        } else {
                            // Any status other than 1 clears the badge.
                            updateUnConfirmedCount(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetQRFlagList.GetQRFlagListNumResponse> call, Throwable t) {
            }
        });
    }

    /**
     * @param myResponse 返回0或者null都相当于没订单
     */
    public void updateUnConfirmedCount(GetQRFlagList.GetQRFlagListNumResponse myResponse) {
        //未读的数量
        int unReadCount = 0;
        // The count comes from getUnReadCount, and a null reply means 0.
        if (myResponse != null) {
            unReadCount = CommonUtils.getUnReadCount(context, myResponse);
        }
        // Above 0 the badge shows and flashes; otherwise it is emptied, hidden and stopped.
        if (unReadCount > 0) {
            AnimationUtils.flicker(tv_confirmed_count);
            tv_confirmed_count.setText(unReadCount + "");
            tv_confirmed_count.setVisibility(View.VISIBLE);
        } else {
            tv_confirmed_count.setText("");
            tv_confirmed_count.setVisibility(View.GONE);
            AnimationUtils.clearAnimation(tv_confirmed_count);
        }
    }

    /**
     * 跳转到选择会员页面，记录当前要关联会员的record
     */
    public void goAssociateMember(DineRecord dineRecord, String msg) {
        // Remembers the record, then opens member search with msg. doSetMember then stores the
        // member on this record.
        associateMemberRecord = dineRecord;
        Intent intent = new Intent(this, SelectMemberActity.class);
        intent.putExtra("searchMsg", msg);
        startActivityForResult(intent, FLAG_ASK_MEMBER);
    }

                    /**
                     * 设置关联的会员信息,到Dinerecord中
                     */
                    private void associateMemberRecord(DineRecord dineRecord, MemberResponse.MemberBean bean) {
                        // Nothing happens when the record or member is missing.
                        if (dineRecord == null || bean == null) {
                            return;
                        }
                        // Without network a toast is shown and nothing is sent.
                        if (!CommonUtils.isNetworkConnected(context)) {//网络不可用
                            MyToast.showToastInCenter(context, str_bad_net);
                            return;
                        }
        
                        //配送地址
                        final String address = bean.belongings_selfkeep.trim();
        
                        // The member's belongings_selfkeep, trimmed, becomes the delivery address,
                        // so that field must not be null.
                        updateRecordAddress(dineRecord, address);
    }

    private void updateRecordAddress(final DineRecord _record, final String _address){
        // Sends the record back to the server unchanged except for the address.
        waitDialog.showDialog(null, false);
        EditTable.EditTableRequest request = new EditTable.EditTableRequest();
        // Every field is copied from the record so the edit keeps them.
        request.people = _record.people;
        if(_record.remark != null){
            // Remarks are passed through getSpecBlankStr.
            request.remark = CommonUtils.getSpecBlankStr(_record.remark);
        }
        request.table_id = _record.table_id;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.table_flag = _record.table_flag;
        request.user_name = _record.user_name;
        request.phone = _record.phone;
        request.address = _address;
        request.eamil = _record.eamil;
        request.meal_pick_up_time = _record.meal_pick_up_time;
        // sub_type is always sent as -1.
        request.sub_type = -1;

        mAPIService.editTable(sessionId, request).enqueue(new retrofit2.Callback<EditTable.EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                waitDialog.dismiss();
                if(response != null){
                    EditTable.EditTableResponse quRes = response.body();
                    if(quRes != null){
                        if (quRes.status == -5) {
                            MyToast.showToastInCenter(context, quRes.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else if (quRes.status == 1) {
                            // On success the local record gets the address, and whichever list
                            // shows it redraws that item.
                            EditTable.clearEditTableFather();
                            _record.address = _address;
                            // The unconfirmed list is checked first, then a visible takeout list.
                            if(unConfirmedOrderDialog.isShowing()){
                                unConfirmedOrderDialog.updateItem(_record);
                            }else if(takeoutFragment != null && takeoutFragment.isVisible()){
                                takeoutFragment.updateItem(_record);
                            }
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + quRes.msg);
                        }
                    }else{
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                    }
                }else{
                    MyToast.showToastInCenter(context, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    private void changeRejectedToUnConfirmed(final DineRecord _dineRecord){
        // Without network a toast is shown and nothing is sent.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        // A null record does nothing.
        if(_dineRecord == null){
            return;
        }
        // The order is identified by its order_id.
        waitDialog.showDialog(null, false);
        ChangeRejectedToUnConfirmed.ChangeRequest request = new ChangeRejectedToUnConfirmed.ChangeRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.order_id = _dineRecord.order_id;

        mAPIService.changeRejectedToUnConfirmed(sessionId,request).enqueue(new retrofit2.Callback<ChangeRejectedToUnConfirmed.ChangeResponse>() {
            @Override
            public void onResponse(Call<ChangeRejectedToUnConfirmed.ChangeResponse> call, retrofit2.Response<ChangeRejectedToUnConfirmed.ChangeResponse> response) {
                waitDialog.dismiss();
                if(response != null){
                    ChangeRejectedToUnConfirmed.ChangeResponse quRes = response.body();
                    if(quRes != null){
                        if (quRes.status == -5) {
                            MyToast.showToastInCenter(context, quRes.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else if (quRes.status == 1) {
                            // If the record is the open one, status 6 is set, so
                            // setReceiptBtStatus shows the receipt-picture text for pay_type 1.
                            if(_dineRecord == dineFragment.currentDineBean.currentDineRecord){
                                dineFragment.currentDineBean.currentDineRecord.status = 6;
                                setReceiptBtStatus();
                            }
                            MyToast.showToastInCenter(context, "" + quRes.msg);
                            // The choose page, if any, reloads its cart.
                            if(CommonFileds.dineChooseFragment != null){
                                CommonFileds.dineChooseFragment.doneCartDetails();
                            }
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + quRes.msg);
                        }
                    }else{
                        // A body-less 404 shows a message naming the missing API; other errors
                        // show the HTTP message.
                        if(response.code() == 404){
                            CommonUtils.toastNotFountApiMsg(context, call);
                        }else{
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                        }
                    }
                }else{
                    MyToast.showToastInCenter(context, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<ChangeRejectedToUnConfirmed.ChangeResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    public void setTvTime(){
        // The time is read now, then posted to the view so it is set on the UI thread from any
        // caller.
        final String current_time = CommonUtils.getCurrentTime("HH:mm");
        if(tv_time != null){
            // If the view is not yet bound, nothing is shown.
            tv_time.post(new Runnable() {
                @Override
                public void run() {
                    tv_time.setText(current_time);
                }
            });
        }
    }

    public void getVoucherList(int _memappid){
        // Clears the four lists, then requests types 1 to 4. i < 5 gives 4 requests.
        resetAll();
        // The replies arrive in any order, and each appends to its own list. A reply to an earlier
        // call that arrives after a newer reset is appended as well.
        for(int i=1;i<5;i++){
            getUserVoucherList(_memappid, i);
        }
    }

    public void getUserVoucherList(int _memappid, final int _vt){
        // One voucher type for the member; failures and non-1 statuses leave the list empty.
        GetUserVoucherListRequest quReq = new GetUserVoucherListRequest();
        quReq.userid = userId;
        quReq.stores_id = CommonFileds.currentStore.stores_id;
        quReq.memappid = _memappid;
        quReq.voucher_type = _vt;
        gson.toJson(quReq);

        // response is used without a null check, as Retrofit always passes one to onResponse.
        mAPIService.getUserVoucherList(sessionId,quReq).enqueue(new retrofit2.Callback<GetUserVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetUserVoucherListResponse> call, retrofit2.Response<GetUserVoucherListResponse> response) {
                if(response.isSuccessful()){
                    GetUserVoucherListResponse quRes = response.body();
                    // Only status 1 with a non-null list is used.
                    if (quRes != null && quRes.status != -5 && quRes.status != -1 && quRes.status == 1
                            && quRes.voucher_list != null) {
                        setUserVouchersItems(_vt, quRes.voucher_list);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {
            }
        });
    }

    private void setUserVouchersItems(int _vt, ArrayList<UserVoucher> _alQuponItems){
        // Types 1 to 4 fill the stampa, ticket, coupon and card lists in that order; other types
        // are ignored.
        switch (_vt){
            case 1:
                getString(R.string.str_printing);
                alUserStampa.addAll(_alQuponItems);
                break;
            case 2:
                getString(R.string.str_tickets);
                alUserTickets.addAll(_alQuponItems);
                break;
            case 3:
                getString(R.string.str_coupon);
                alUserCoupon.addAll(_alQuponItems);
                break;
            case 4:
                getString(R.string.str_shopping_card);
                alUserCard.addAll(_alQuponItems);
                break;
        }

    }

    private void resetAll() {
        // Empties all four voucher lists.
        alUserStampa.clear();
        alUserTickets.clear();
        alUserCoupon.clear();
        alUserCard.clear();
    }

    private void getDineRecordFromOrderList(OrderHistoryResponse.OrderBean _order) {
        // Finds the record for an order passed in from the order history and opens it.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2 quReq = new SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2();
        // PrintUtils.getNeedSN gives the sn to search.
        quReq.table_flag_sn = PrintUtils.getNeedSN(_order);
        // soso_type 2 with one row from row 0 asks for the single best match.
        quReq.soso_type = 2;
        quReq.firstRow = 0;
        quReq.listRows = 1;
        quReq.userid = userId;
        quReq.stores_id = CommonFileds.currentStore.stores_id;

        mAPIService.tangshi_search_list2(sessionId, quReq).enqueue(new retrofit2.Callback<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse>() {
            @Override
            public void onResponse(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, retrofit2.Response<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> response) {
                waitDialog.dismiss();
                if(response != null){
                    SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse quRes = response.body();
                    if(quRes != null){
                        // The first match opens as if clicked, with no table chosen.
                        if(quRes.list != null && quRes.list.size() > 0){
                            clickTakeOutOrder(null, quRes.list.get(0));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Throwable t) {
                waitDialog.dismiss();
            }
        });
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Forwards to the previous handler; with none saved, the exception stops here.
        if (defaultUncaughtHandler != null) {
            defaultUncaughtHandler.uncaughtException(t, e);
        }

    }

    /**
     * Updates the title's network views from broadcasts. It is static, so it reaches the activity
     * only through the views and strings it was given, plus the activity's static WiFi labels.
     */
    public static class NetworkBroadcastReceiver extends BroadcastReceiver {

        private LinearLayout ll;
        private TextView tv;
        private TextView tv1;
        private ArrayList<String> myActions;
        private ImageView iv;
        /**
         * Last signal label. It keeps its value between broadcasts, so the raw-signal layout below
         * appears only while it is still null.
         */
        private String wifi_signal_c;

        private String str_wifi_signal;
        private String str_go_connect_wifi;
        private String str_ethernet;

        /**
         * _tv1 is the blinking no-network text, _tv the WiFi name text, _iv the signal icon and
         * _ll the WiFi row.
         */
        public NetworkBroadcastReceiver(Context context, TextView _tv1, TextView _tv, ImageView _iv, LinearLayout _ll, ArrayList<String> _myActions) {
            this.ll = _ll;
            this.tv = _tv;
            this.iv = _iv;
            this.tv1 = _tv1;
            this.myActions = _myActions;

            str_wifi_signal = context.getString(R.string.str_wifi_signal);
            str_go_connect_wifi = context.getString(R.string.str_go_connect_wifi);
            str_ethernet = context.getString(R.string.str_ethernet);

            // NetUtils is given a context before the first getNetworkType call.
            NetUtils.NetworkInformation.sharedManager().setContext(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the actions given at construction are handled.
            if(myActions.contains(intent.getAction())){
                // The type string decides the branch: "WIFI", "ETHERNET" or anything else.
                String api = NetUtils.NetworkInformation.sharedManager().getNetworkType();
                if ("WIFI".equals(api)) {
                    int wi = NetUtils.NetworkInformation.sharedManager().getWifiSignalStrength();
                    // Signal bands in dBm: [-50, 0) best, [-70, -50) good, [-80, -70) less, [-100,
                    // -80) weak. For example -65 is good with icon wifi3; 0 or below -100 matches
                    // none.
                    if (wi < 0 && wi >= -50) {
                        wifi_signal_c = str_wifi_best;
                        iv.setImageResource(R.drawable.wifi4);
                    } else if (wi < -50 && wi >= -70) {
                        wifi_signal_c = str_wifi_good;
                        iv.setImageResource(R.drawable.wifi3);
                    } else if (wi < -70 && wi >= -80) {
                        wifi_signal_c = str_wifi_less;
                        iv.setImageResource(R.drawable.wifi2);
                    } else if (wi < -80 && wi >= -100) {
                        wifi_signal_c = str_wifi_weak;
                        iv.setImageResource(R.drawable.wifi1);
                    }

                    // With no label yet, the row is hidden, the raw value is shown and the
                    // no-network text blinks.
                    if(wifi_signal_c == null){
                        ll.setVisibility(View.GONE);
                        tv.setText(str_wifi_signal + "\uff1a" + wi);
                        iv.setVisibility(View.GONE);
                        tv1.setVisibility(View.VISIBLE);
                        CommonUtils.BlinkViewAnimation(context, tv1, true);
                    }else{
                        // With a label, the row shows the SSID; a null connection info gives a
                        // null name.
                        ll.setVisibility(View.VISIBLE);
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String wifiName = (wifiInfo!=null)?wifiInfo.getSSID():null;
                        String wifiN = null;
                        if ( wifiName!=null && wifiName.contains( "" ) )
                        {
                            // The quotes Android puts around an SSID are removed.
                            wifiName = wifiName.replace( "\"", "" );
                            wifiN = wifiName.toLowerCase();
                        }

                        // The name is hidden when it contains "unknown", as in the "<unknown
                        // ssid>" that Android reports when no SSID is available.
                        if(wifiN != null && !wifiN.contains("unknown")){
                            tv.setVisibility(View.VISIBLE);
                        }else{
                            tv.setVisibility(View.GONE);
                        }
                        tv1.setVisibility(View.GONE);
                        tv.setText(wifiName);
                        iv.setVisibility(View.VISIBLE);
                        CommonUtils.BlinkViewAnimation(context, tv1, false);
                    }
                } else if ("ETHERNET".equals(api)) {
                    // Ethernet shows its label and stops the blink.
                    ll.setVisibility(View.VISIBLE);
                    tv.setText(str_ethernet);

                    tv1.setVisibility(View.GONE);
                    CommonUtils.BlinkViewAnimation(context, tv1, false);
                } else {
                    // No network hides the row, asks the user to connect, and blinks the
                    // no-network text.
                    ll.setVisibility(View.GONE);
                    tv.setText(str_go_connect_wifi);
                    wifi_signal_c = str_wifi_no;

                    tv1.setVisibility(View.VISIBLE);
                    CommonUtils.BlinkViewAnimation(context, tv1, true);
                }
            }
        }
    }

}
