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

/**
 * As a Thread.UncaughtExceptionHandler the activity must supply uncaughtException. As a
 * View.OnClickListener it must supply onClick, so it can be passed to setOnClickListener for its
 * own views.
 */
public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {

    /**
     * Constants are numbered by declaration order. Reordering them, or inserting one in the
     * middle, changes ordinal() and the order of values(), so keep the order stable if either is
     * stored or compared.
     */
    public enum OrderType {
        ORDER_TAGNSHI,
        ORDER_WAIMAI,
        ORDER_WAIMAI_MANAGE,
        ORDER_OFF_STAGE
    }

    /**
     * A compile-time constant, so other classes copy the value 101 into their own code when they
     * are compiled. After changing it, those callers must be recompiled to see the new value.
     */
    public static final int FLAG_ASK_MEMBER = 101;
    /**
     * This is not a compile-time constant. It is computed when the class is initialised, from the
     * nested class's simple name, which drops the outer class, so the value is "MemberBean".
     * Renaming that nested class silently changes this key.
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
    private ImageView iv_printer_warning;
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
    private TextView tv_confirmed_count;

    public LinearLayout ll_meal_msg;
    private TextView tv_unsettled_count;

    private TextView tv_off_stage_count;
    private TextView tv_off_stage;

    private LinearLayout ll_waimai_manage;
    private TextView tv_waimai_manage;

    private LinearLayout ll_off_stage;
    private TextView tv_nowifi;
    private TextView tv_tangshi;
    private Button btn_local_printer;
    private LinearLayout ll_wifi;
    public TextView tv_mobile_close;

    /**
     * Null until assigned. A switch on it, or a call such as order_type.ordinal(), throws
     * NullPointerException before a value is set.
     */
    public OrderType order_type;
    /**
     * 是否第一次进入点餐界面
     */
    public Boolean isFristIn;
    public APIService mAPIService;
    public String userId;
    public String sessionId;
    private FragmentTransaction transaction;
    public FragmentManager fragmentManager;
    public TakeoutFragment takeoutFragment;
    public OffStageFragment offStageFragment;
    public DineFragment dineFragment;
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
     * Defaults to 0 until assigned, so 0 here cannot be told apart from a value that was never
     * set.
     */
    public int currentTableFlag;// 保存当前桌台号
    public DineRecord currentDineRecord;
    /**
     * Like currentTableFlag, this and oldMemberid start at 0 until assigned.
     */
    public int currentMemberid;
    public int oldMemberid;
    public MemberResponse.MemberBean memberBean;

    private DineRecord associateMemberRecord;//关联新会员记录
    public int num_type;

    private ChangeCheckerDialog changeCheckerDialog;

    private DataBaseHelper dataBaseHelper;
    /**
     * Values are boxed Integers. get() on a key that is not present returns null, and assigning
     * that result to an int throws NullPointerException.
     */
    public HashMap<String, Integer> hmTcpPrintersStatus;
    /**
     * Blank final: Java requires every constructor (or an instance initializer) to assign
     * RESULT_NAME exactly once, and it can never be reassigned afterwards. The same rule holds for
     * MESSAGE_DELAY, FLAG_PRINT_SUCCESS and FLAG_PRINT_FAILED below.
     */
    private final int RESULT_NAME;

    public boolean is_callback;

    public PromptDialog promptDialog;
    public boolean isCustomerService;
    private CallPoliceDialog callPoliceDialog;
    public AclasScaleDialog scaleDialog;
    public ChooseUSBDialog usbDialog;
    // 修改当前订单的备注信息
    private ModifyPersonRemarkDialog modifyPersonRemarkDialog;
    public SplitOrderDialog splitOrderDialog;
    public ReviewMemberDialog reviewMemberDialog;
    public WaitDialog waitDialog;
    public TangShiPromptDialog tangShiPromptDialog;
    public TestTCPDialog testTCPDialog;
    public WifiSetDialog wifiSetDialog;

    public UnConfirmedOrderDialog unConfirmedOrderDialog;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    public TransferKitchenRecordDialog transferKitchenRecordDialog;
    public ScanCouponDialog scanCouponDialog;
    public CheckOrderDialog checkOrderDialog;

    public MyPrinter myPrinter;
    public InformTCPDialog informTCPDialog;// 通知tcp打印机打印内容的dialog
    public MyNewPrinter myNewPrinter;
    public String per_table_number;

    /**
     * These text fields are mutable and start as null. Until they are assigned, concatenating one
     * yields the literal "null", and calling a method on one throws NullPointerException.
     */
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

    public boolean forbidBack;

    public String str_sure_reprint;
    public String strReprint;
    public String strReprint1;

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
     * Static, so these five strings are shared by every instance of the activity and outlive any
     * single instance. Whichever instance assigns them last sets the text that all instances see.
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

    private NetworkBroadcastReceiver receiver;// 关于打印机和网络情况所用的广播
    /**
     * Created together with the instance, so it is non-null from construction and can be added to
     * before any setup code runs.
     */
    private ArrayList<String> myActions = new ArrayList<String>();// 关于打印机状态时所用的广播

    private ArrayList<CounterBean> scaleCounterBeans;
    private ArrayList<CounterBean> payCounterBeans;
    private String kitchen_n_print;
    private String front_printpaper;// 前台打印机纸张大小
    private boolean needDelVouchers;// 判断是否执行了删除电子券的操作，需要同步服务器
    public List<TangShiTag> dineactivity_alTangshiTagAll_store;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration configuration;
    public ArrayList<String> alTableFlags;// 全部桌台标签
    private int int_kitchen_n_print;

    public boolean chooseShowNow;
    public String str_cash_coupon;
    public String str_go_pay;
    public ArrayList<SetGoodsPrice.CartGoodsPrice> alCartGoodsPrice;// 设置份量的商品
    public String str_pass_kitchen3;
    public String str_pass_kitchen4;

    public String str_print_receipt;
    public String str_cancel_fail;
    public boolean needGetCart;

    public String change_take_food_status;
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
    View.OnClickListener leftBarClickListener;// 本地菜单单击事件

    public int color_E2E2E0;
    public int color_E02020;
    public int color_9B9B9B;
    public int color_3F3F3F;
    public int color_white;
    public int color_img;
    public int color_text;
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
    private int table_flag_current;
    private int new_table_flag_current;
    private int cart_id_current;
    int printerErrorNum;
    private BaseActivity.OnScanListener onScanListener;


    public ArrayList<UserVoucher> alUserStampa;
    public ArrayList<UserVoucher> alUserTickets;
    public ArrayList<UserVoucher> alUserCoupon;
    public ArrayList<UserVoucher> alUserCard;


    private MemberPopupWindow memberPopupWindow;
    public TextView tv_receipt_img;

    private String str_is_split_order;
    public String str_split_order;
    public String str_not_split_order;
    private String str_kitchen_menu;
    private String str_follow;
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

    private long clickTime;
    private String str_order_mark;

    private String str_scale;

    public String str_name;

    boolean needBlank;


    public String str_pre_build;
    public String str_people_number1;

    public String str_tips28;
    public String str_unavailable;

    private View view_dialog;
    private View view_dialog_item;
    private View view_pos_title_pop;


    public String str_total;

    private String oldPrintMsg;// 上次打印的小票msg
    private String newPrintMsg;// 当前打印的小票msg

    private int maxRight;
    private int maxMiddle;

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
    public String str_force_transfer_kitchen;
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

    private ArrayList<GetQRFlagList.RerrorPrinterMsg> error_list;
    private GetQRFlagList.RerrorPrinterMsg rerrorPrinterMsg;

    public int flag_order_type;


    public ImageView iv_printer_header;
    public ImageView iv_printer_footer;


    Handler printKitchenHandler;
    //声明线程池
    ExecutorService cachedThreadPool;

    private TempDialog tempDialog;

    /**
     * Each StringBuffer method is synchronized, so one append is not interleaved with another
     * thread's append, but a sequence of appends from two threads can still mix. The field is null
     * until assigned.
     */
    public StringBuffer buffer;
    private Gson gson;
    private PromptDialog ipStatusDialog;
    private ImageView iv_scan;
    private View listView;
    private LinearLayout ll;
    public LinearLayout ll_order_type;
    private LinearLayout ll_title_user;
    private View mContent;
    private Map<Integer, String> map;
    private TextView tv_test_tcp;
    private TextView tv_time;
    private TextView tv_wifi;
    /**
     * Held as a String, so compare it with equals("0"), not ==. It is one of only two instance
     * fields given a value at declaration; the other is myActions.
     */
    private String printer_connect_type = "0";
    long askTime;
    public HashMap<Integer, RecordBean> hmRecords;
    private Handler handler;
    /**
     * Like RESULT_NAME, its value is fixed per instance when the object is constructed and cannot
     * be changed at runtime.
     */
    private final int MESSAGE_DELAY;
    Runnable mScanningFishedRunnable;
    Handler scanerHandler;
    /**
     * FLAG_PRINT_SUCCESS and FLAG_PRINT_FAILED are blank finals, each assigned once during
     * construction.
     */
    private final int FLAG_PRINT_SUCCESS;
    private final int FLAG_PRINT_FAILED;

}
