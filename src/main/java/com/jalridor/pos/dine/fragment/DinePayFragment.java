package com.jalridor.pos.dine.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AssociateMemberDialog;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.PaymentAdjustmentDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReversePromptDialog;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.adapter.MsgAdapter;
import com.jalridor.pos.manage.adapter.OrderVoucherAdapter;
import com.jalridor.pos.manage.adapter.SeperatePaymentAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.adapter.PrintAdapter;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintStampaAdapter;
import com.jalridor.pos.order.adapter.PrintStampaGroupAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.view.MyListView;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payment screen of the dine-in flow: views, adapters, dialogs, payment
 * state, timeouts and printing settings.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private RecyclerView rv_printers;
    private RecyclerView rv_counter;
    private ListView lv_print;
    private MyListView lv_property;
    //赠送卡券列表
    private MyListView lv_give_vouchers;
    private MyListView lv_customer_msg;
    private MyListView lv_member_msg;
    private ListView lv_seperate_msg;
    private ListView lv_seperate_pay;
    //结账卡券列表
    private ListView lv_coupon;
    private ListView lv_stampa;
    private ScrollView scrollview;
    private ScrollView scrollView_print;
    private ScrollView sl_member_part;
    private String nowTime;
    private LinearLayout ll_left;//左侧layout
    private TextView tv_receipt_pic_count;
    private LinearLayout ll_all;
    private TextView tv_all;
    private TextView tv_search_result;
    public View view_print;
    public View view_pay;   //付款page
    private LinearLayout ll_right_step;//右侧布局
    private View view_stampa_msg;
    private View view_print_change;
    private TextView tv_print_change;//找零
    private TextView tv_print_change_str;
    private TextView tv_print_charge;
    private TextView tv_print_charge_str;
    private TextView tv_print_total;
    private TextView tv_print_average;
    private TextView tv_total_f;
    private TextView tv_total;
    private TextView tv_product_f;
    private TextView tv_zero;
    private TextView tv_stampa;
    private TextView tv_stampa_msg;
    private TextView tv_stampa_msg_title;
    private TextView tv_coupon;
    private TextView tv_money_f;
    private TextView tv_quantity_specification_f;
    private TextView tv_should_pay_str;
    private TextView tv_should_pay;//应付
    private TextView tv_paid_amount;
    private TextView tv_paid_amount_str;
    private TextView tv_charge_cash;
    private TextView tv_charge_cash_str;
    private TextView tv_change;
    private TextView tv_change_str;
    private TextView tv_set_money;
    private TextView tv_sec;
    private ImageView iv;
    private ListView listView;
    private TextView tv_member;
    private TextView tv_new_member;
    private TextView tv_pay_complete;//付款完成
    private TextView tv_print;//打印小票
    private TextView tv_right_print;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_prompt;
    private TextView tv_property;
    private TextView tv_create_no_pay;
    private TextView tv_service;
    private TextView tv_service_charge;
    private TextView tv_service_fee;
    private ImageView iv_member;
    private TextView tv_member_name;
    private ImageView iv_member_card;
    //会员钱包
    private TextView tv_card_balance;
    private LinearLayout ll_card_balance;

    private TextView tv_associated_member;
    private ImageView iv_share_voucher;
    private ImageView iv_add_voucher;
    private ImageView iv_property_status;
    private ImageView iv_native_scan;
    private TextView tv_msg;
    private RelativeLayout re_receipt;
    private ScrollView left_scrollView;
    public ImageView iv_status;
    public RelativeLayout rl_printers;
    private WebView webView;

    private Gson gson;
    private int maxRight;
    private int maxMiddle;

    //支付方式
    public PayType currentPayType;
    private ArrayList<PayType> payTypes;
    private PayTypeAdapter payTypeAdapter;
    private StoreVoucherDialog voucherDialog;
    private ArrayList<StoreVoucher> vouchers;
    private ArrayList<StoreVoucher> orderVouchers;
    private OrderVoucherAdapter orderVoucherAdapter;
    private OrderVoucherAdapter memberVoucherAdapter;
    private MsgAdapter msgAdapter_customer;
    private MsgAdapter msgAdapter_member;
    private HashMap<String, String> hash;
    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes;
    private SeperatePaymentAdapter seperateAdapter;
    private SeperatePaymentAdapter seperatePaymentAdapter;
    /**
     * Starts at zero, which is the same value as the other long time fields before anything is
     * recorded.
     */
    private long askChangePaymentTime = 0L;
    /**
     * Both counters are public and default to 0. The temp copy can drift from the main value if
     * the two are updated separately.
     */
    public int int_n_print;
    public int int_n_print_temp;
    private PaymentAdjustmentDialog paymentAdjustmentDialog;
    private long askOrderStatusTime = 0L;//付款码轮训定时
    public boolean isAhrcuPaying;
    private long setOrderStatusIsPaidTime = 0L;
    /**
     * Public, so other classes can set or clear this in-progress flag. The related selection flag
     * below stays private to this fragment.
     */
    public boolean isThirdPaymentPaying = false; //是否在四方支付交易中
    private boolean isThirdPaymentSelected = false;
    private double inputCash = 0.0; //appUi交易cash金额
    private String strCash = "";
    private boolean isOverDue = false;
    private boolean isCreateOrderSuccess = false;

    public AssociateMemberDialog associateMemberDialog;
    private PrintersAdapter printersAdapter;
    private ArrayList<CounterBean> counterBeans;
    private CounterAdapter counterAdapter;

    private View view_member_card_msg;

    private String ahrcuSignInTime;
    public Bitmap ahrcuBitmap;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;

    private boolean isPrinted = false;
    public TcpSendStatus tcpSendStatus;
    private TextView btn_reLocalClient;
    private TextView btn_reTcpClient;
    public LinearLayout ll_transfer_mode;
    public LinearLayout ll_transfer_no;
    public ImageView iv_transfer_no;
    public LinearLayout ll_transfer;
    private PrintCouponAdapter couponAdapter;
    private PrintStampaAdapter stampaAdapter;
    private int baseTraceNo;//基数
    public LinearLayout ll_give_voucher_count;
    public TextView tv_give_voucher_count;
    /**
     * These public constants share one int space, and each has a different value (1, 5 and 6), so
     * one receiver can tell them apart. A new constant must not reuse any of these values.
     */
    public static final int COUNTDOWNSEC = 1;
    public static final int COUNTDOWNSEC_CLOSE = 5;
    public static final int COUNTDOWNSEC_FORBIT_BTNSURE = 6;
    private TextView tv_cancel_pay;
    private LinearLayout ll_scrollview;
    private TextView tv_cancel_order, tv_cancel_order1;
    private LinearLayout ll_coupon;
    private LinearLayout ll_stampa;
    private LinearLayout ll_property;
    private LinearLayout ll_seperate_msg;
    private LinearLayout ll_seperate_pay;

    private LinearLayout ll_customer_msg, ll_member_msg;
    //标准TCP
    private String strIp;
    private String strPort;


    public String waitNum;
    private String batchNo;

    private PrintAdapter printAdapter;
    private KitchenBeanNew kitchenBeanNewAll;


    //GPAP CLIENT
    private String gpapIp;
    private String gpapPort;
    private GPAPTcpClient gpapTcpClient;

    private TextView tv_test1, tv_test2;

    private TextView tv_tip;
    private LinearLayout ll_member;
    private LinearLayout ll_member_bt;

    private LinearLayout ll1;
    private LinearLayout ll2;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private SessionManager sessionManager;
    private LinearLayout ll_zero_left;
    private TextView tv_service_charge_left;
    private TextView tv_zero_left;

    private LinearLayout ll_should_pay_left;
    private TextView tv_should_pay_left;


    private TextView tv_store_deduction_amount_left;

    private LinearLayout ll_store_deduction_amount_left;
    private int barCodeHeight;
    private int barCodeWidth;
    private RelativeLayout re_service_charge;
    private LinearLayout ll_member_name;
    private LinearLayout ll_use_member_card;
    private LinearLayout ll_total_left;
    private TextView tv_total_left;
    private LinearLayout ll_member_card_amount_left;
    private TextView tv_member_card_amount_left;
    private String tcpJson;
    private String tcpJsonAll;
    private ArrayList<StoreBean.PrinterMsg> alPrintersThisKitchen;//本厨房且包含follow
    private ArrayList<StoreBean.PrinterMsg> alPrinters;//本厨房（不含follow）
    private ArrayList<StoreBean.PrinterMsg> alFollowsAll;//only follow
    /**
     * Holds follow printers only, like alFollowsAll. The two lists are kept as separate
     * references, so changing one does not update the other.
     */
    private ArrayList<StoreBean.PrinterMsg> alFollows;//only follow
    private ArrayList<StoreBean.PrinterMsg> alPrintersAll;//全部打印机
    private KitchenBeanNew kitchenBeanNew;
    private PrintStampaGroupAdapter stampaGroupAdapter;

    private PayFailDialog payFailDialog;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private PromptDialog promptDialog;
    private ShareDialog shareDialog;
    private WaitDialog waitDialog;

    private int user_order_id;
    private int storeorder_id;
    /**
     * Null and zero until an order is set. Both are public, so code outside this fragment can read
     * or overwrite them, and a null check is needed before using the serial.
     */
    public String orderSn = null;
    public double orderPrice = 0.0;
    private boolean isUseMemberCard = false;

    /**
     * These four are final with no initializer, so every constructor must assign each exactly
     * once, and the values cannot be changed for the life of the fragment. The same holds for the
     * three fields after them.
     */
    private final long askOrderStatusSpace;
    private final long qrOverdueTime;
    private final long gpapPayTimeout;
    private final long octopusPayTimeout;

    private final long gpapPayMeTimeout;
    private final long ahrcuPayTimeout;
    private final long ahrcuPayStatusSpace;
    public TextView tv_LocalInfo;

    /**
     * Package-private like the other unmodified fields here, so any class in this package can read
     * and change it. As an int field it starts at 0.
     */
    int payCancelFlag;
    private String tempCposOrderId;
    public boolean localKitchen;//本地进单
    public boolean allTransferedKitchen;
    /**
     * Defaults to false, because a boolean field with no initializer takes that value.
     */
    boolean onResumeFlagFirst;

    /**
     * HashMap is not synchronized. Because this map is public, callers on other threads must
     * coordinate their writes. A key that is added again replaces the earlier status.
     */
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;

    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters;

    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener;

    /**
     * Package-private and null until assigned, so it must be null-checked before it is iterated.
     * The stamp group list below follows the same rule.
     */
    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans;

    ArrayList<CartDetails.StampaGroupBean> myStampaGroupBeans;

    private Handler handler;

    private Handler payHandler;

    private Handler printerHandler;

    private String kitchen_transfer_mode;
    private ReversePromptDialog promptDialg_transferKitchen;
    private boolean notSendToKitchen;

    private boolean tempFlag;

    int countDownNumber;
    Handler countDownHandler;
    Handler countDownHandler_auto_close;
    Handler countDownHandler_forbit_btnsure;
    public boolean payPrinter;
    private boolean allowPrint;
    private boolean orderSuccess;
    private boolean stopCountDownClose;

    private String printer_connect_type;
    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private int typeFlag;

    private LinearLayout ll_input;
    private LinearLayout ll_set_money;
    private LinearLayout ll_zero;

    private LinearLayout rootView;

    private int dp;
    private TextView tv_cancel_countdown;
    public String printerName;
    private LinearLayout ll_service_charge_left;

    /**
     * Package-private and null until a create-order response is stored, so it must be checked
     * before its fields are read.
     */
    CreateDineOrder.CreateDineOrderResponse waiMaiResponse;

    private LinearLayout ll_give_vouchers;

    /**
     * DecimalFormat is not synchronized, so one instance held in a field should only be used from
     * one thread at a time.
     */
    private DecimalFormat df;
    /**
     * SimpleDateFormat keeps mutable parse state and is not thread-safe. Sharing this instance or
     * sdf1 with code running off the main thread needs locking or separate instances.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdf1;

    /**
     * A field-level buffer keeps its content between uses. It has to be cleared before each new
     * build, or the old text leaks into the next result.
     */
    private StringBuffer sb;

}
