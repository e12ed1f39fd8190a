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
import android.content.Context;
import android.os.Message;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;
import com.jalridor.pos.common.LocalPreference;
import java.util.Date;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.EditText;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import java.lang.reflect.Type;
import java.util.List;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import java.util.Arrays;
import android.view.Gravity;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TCPUtils;
import android.text.Html;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.dinebean.TableInfo;
import com.jalridor.pos.dine.dinebean.TransferKitchen;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.order.bean.GpapOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeRequest;
import com.jalridor.pos.order.bean.SwitchPayment;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CancelOrder;
import com.jalridor.pos.order.bean.ChangeOrderStatus;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import java.util.Collections;
import java.util.Comparator;
import com.jalridor.pos.print.BarcodeCreater;
import java.nio.charset.Charset;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeResponse;
import com.szsicod.print.escpos.PrinterAPI;
import com.jalridor.pos.order.bean.AhrcuSignIn;
import com.jalridor.pos.order.bean.GpapBackSureMessage;
import android.util.Base64;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalridor.pos.custom.DragWebViewActivity;
import com.jalridor.pos.manage.bean.GetStoreVoucherListRequest;
import com.jalridor.pos.manage.bean.GetStoreVoucherListResponse;
import com.jalridor.pos.manage.bean.GiveUserVoucher;
import com.jalridor.pos.order.bean.AhrcuMicroPay;
import com.jalridor.pos.order.bean.AhrcuNativePay;
import com.jalridor.pos.order.bean.AhrcuOrderQuery;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;
import com.jalridor.pos.manage.bean.UseOrBackVoucherRequest;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.order.bean.CheckMemberCard;
import java.util.Iterator;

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

    // 操作员或会员等显示信息部分
    private ScrollView sl_member_part;
    /**
     * Saved as the sign-in time when sign-in succeeds.
     */
    private String nowTime;
    private LinearLayout ll_left;//左侧layout
    private TextView tv_receipt_pic_count;
    private LinearLayout ll_all;
    private TextView tv_all;
    //第一次支付确认失败时，付款界面进行查询
    private TextView tv_search_result;
    public View view_print;

    public View view_pay;//支付页面整体view
    private LinearLayout ll_right_step;//右侧布局
    private View view_stampa_msg;

    // 找零部分
    private View view_print_change;
    private TextView tv_print_change;//找零
    private TextView tv_print_change_str;
    private TextView tv_print_charge;
    private TextView tv_print_charge_str;
    private TextView tv_print_total;  // 合计
    private TextView tv_print_average; // 人均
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
    private TextView tv_paid_amount; // 实收金额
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
    private TextView tv_pay_complete;//设置支付完成按钮文字
    private TextView tv_print;//打印小票
    private TextView tv_right_print;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_prompt;
    private TextView tv_property;
    private TextView tv_create_no_pay;
    private TextView tv_service;
    private TextView tv_service_charge;  // 服务费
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

    /**
     * These are set by setNeedLength and used by getGoodsStr as the column widths for
     * printThreeData2.
     */
    private int maxRight;
    private int maxMiddle;

    /**
     * 当前的支付方式
     */
    public PayType currentPayType;
    private ArrayList<PayType> payTypes;
    /**
     * 支付方式适配器
     */
    private PayTypeAdapter payTypeAdapter;
    private StoreVoucherDialog voucherDialog;

    private ArrayList<StoreVoucher> vouchers, orderVouchers;// 顾客优惠券列表和已使用优惠
    private OrderVoucherAdapter orderVoucherAdapter; // 为当前订单赠送的 优惠券
    private OrderVoucherAdapter memberVoucherAdapter;
    private MsgAdapter msgAdapter_customer;
    private MsgAdapter msgAdapter_member;
    private HashMap<String, String> hash;
    /**
     * Used for the separate-payment list on the receipt only when the current pay type counts as a
     * separate payment.
     */
    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes; // 分开支付的支付方式数组
    private SeperatePaymentAdapter seperateAdapter;
    private SeperatePaymentAdapter seperatePaymentAdapter;
    /**
     * Starts at zero, which is the same value as the other long time fields before anything is
     * recorded.
     */
    private long askChangePaymentTime = 0L;
	/**
	 * int_n_print is the number of counted receipt copies. int_n_print_temp is -1 when there is no
	 * extra terminal copy; otherwise it is set equal to int_n_print, which marks one uncounted
	 * first copy.
	 */
	public int int_n_print, int_n_print_temp;
    private PaymentAdjustmentDialog paymentAdjustmentDialog;
    /**
     * Set to the current time when the server accepts a payment confirmation.
     */
    private long askOrderStatusTime = 0L;
    public boolean isAhrcuPaying = false;
    private long setOrderStatusIsPaidTime = 0L;
    /**
     * Public, so other classes can set or clear this in-progress flag. The related selection flag
     * below stays private to this fragment.
     */
    public boolean isThirdPaymentPaying = false; //是否在四方支付交易中

    /**
     * 选择了第三方支付
     */
    private boolean isThirdPaymentSelected = false;
    private double inputCash = 0.0; //appUi交易cash金额
    /**
     * Raw keypad entry, holding at most one point and two decimal places.
     */
    private String strCash = "";
    // 0-等待用户支付中，1-等待停止中,
    // 2-等待停止中,更换支付方式为现金, 3-等待取消所点下去的菜品中

    private boolean isOverDue = false;//条码是否已过期
    /**
     * 订单创建是否成功
     */
    private boolean isCreateOrderSuccess = false;

    public AssociateMemberDialog associateMemberDialog;
    private PrintersAdapter printersAdapter;
    private ArrayList<CounterBean> counterBeans;
    private CounterAdapter counterAdapter;

    private View view_member_card_msg;
    //AHRCU签到时间
    private String ahrcuSignInTime;
    public Bitmap ahrcuBitmap;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
	/**
	 * Stays false until the first counted copy is built. Every copy after that gets the reprint
	 * banner.
	 */
	private boolean isPrinted = false;
    public TcpSendStatus tcpSendStatus;
    private TextView btn_reLocalClient;//本地连接打印
    private TextView btn_reTcpClient;//tcp连接打印
    public LinearLayout ll_transfer_mode;
    public LinearLayout ll_transfer_no;
    public ImageView iv_transfer_no;
    public LinearLayout ll_transfer;
    private PrintCouponAdapter couponAdapter;
    private PrintStampaAdapter stampaAdapter;
    private int baseTraceNo = 0;
    public LinearLayout ll_give_voucher_count;

    /**
     * 赠送
     */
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

    // 优惠抵用情况说明栏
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

    /**
     * ahrcu批次号
     **/
    private String batchNo;

    private PrintAdapter printAdapter;
    private KitchenBeanNew kitchenBeanNewAll;
    private String gpapIp = null, gpapPort = null;

    private GPAPTcpClient gpapTcpClient = null;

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
    /**
     * 使用会员卡结算
     */
    private boolean isUseMemberCard = false;

    /**
     * Interval between order status queries.
     */
    private final long askOrderStatusSpace = 3000L;//3000 = 3S
    /**
     * QR code validity, 120 seconds.
     */
    private final long qrOverdueTime = 120000L;//120000 = 120S
    //IPP 支付超时时间
    private final long gpapPayTimeout = 300000L;//300000 = 300S = 5分钟
    /**
     * 330 seconds, 30 seconds longer than the IPP timeout.
     */
    private final long octopusPayTimeout = 330000L;//330000 = 330S = 5分钟30秒
    //Store Me支付 超时时间
    private final long gpapPayMeTimeout = 180000L;//180000 = 180S = 3分钟

    //云喇叭
    private final long ahrcuPayTimeout = 120000L;//120000 = 120S = 2分钟
    /**
     * 10 seconds between status queries while isAhrcuPaying.
     */
    private final long ahrcuPayStatusSpace = 10000L;//10*1000
    public TextView tv_LocalInfo;//本地打印链接状态

    /**
     * Package-private like the other unmodified fields here, so any class in this package can read
     * and change it. As an int field it starts at 0.
     */
    int payCancelFlag;
    private String tempCposOrderId = "";//临时存本次生成的订单号
    public boolean localKitchen = false;//本次点餐是否为本地厨房
    public boolean allTransferedKitchen = false; //本次点餐的商品 是否全部已经传输完成

    boolean onResumeFlagFirst = true;

    //tcp发送 状态
    public HashMap<String, TcpSendStatus> hmTcpSendStatus = new HashMap<>();

    //不需要传输的打印机集合
    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters = new ArrayList<>();

    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // An empty entry or a lone "0" is replaced by the digit, so the entry never gets a
                // leading zero such as "05".
                if (!(strCash != null && !strCash.equals("") && !strCash.equals("0")))
                    strCash = "" + counterBean.count;
                else {
                    if (strCash.contains(".")) {//已经存在一个点了
                        if (strCash.endsWith(".")) {
                            strCash += String.valueOf(counterBean.count);
                        } else {
                            // Allows at most two decimal places: for "12.5", size is 1 and the
                            // point's index 2 is greater, so a digit is appended; for "12.55",
                            // size is 2, so further digits are ignored.
                            int size = strCash.length() - 3;
                            if (strCash.indexOf(".") > size)
                                strCash += String.valueOf(counterBean.count);
                            else
                                return;
                        }
                    } else
                        strCash += String.valueOf(counterBean.count);
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT) {

                if (!(strCash != null && !strCash.equals("") && !strCash.equals("0")))
                    strCash = "" + counterBean.count;
                else {
                    // Quick-amount keys add to the integer part and keep the fraction: "12.5" plus
                    // 50 gives "62.5", and "12." plus 50 gives "62.".
                    if (strCash.contains(".")) {//已经存在一个点了
                        int index_point = strCash.indexOf(".");
                        String[] arrayStr = {strCash.substring(0, index_point), ""};
                        if (index_point == strCash.length() - 1)
                            arrayStr[1] = ".";
                        else
                            arrayStr[1] = strCash.substring(index_point, strCash.length());
                        int temp = Integer.parseInt(arrayStr[0]);
                        temp += counterBean.count;
                        strCash = temp + arrayStr[1];
                    } else {
                        int temp = Integer.parseInt(strCash);
                        temp += counterBean.count;
                        strCash = "" + temp;
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR) {
                if (!(strCash == null || strCash.equals("")))
                    strCash = "";
                else return;
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                // Deleting the only character leaves an empty entry rather than a zero-length
                // substring.
                if (!(strCash == null || strCash.equals("") || strCash.length() == 1))
                    strCash = strCash.substring(0, strCash.length() - 1);
                else strCash = "";
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
                // A point on an empty entry becomes "0.", and a second point is ignored.
                if (!(strCash == null || strCash.equals(""))) {
                    if (strCash.contains("."))//已经存在一个点了
                        return;
                    else
                        strCash += ".";
                } else
                    strCash = "0.";
            }

            if (!(strCash == null || strCash.equals(""))) {
                // A trailing point is padded with "0" before parsing, so "12." is read as 12.0.
                if (strCash.endsWith("."))
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash + "0"));
                else
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash));
            } else
                inputCash = 0;

            tv_charge_cash.setText(dineActivity.str_rmb_flag + strCash);
            // Change is shown only when the cash covers the amount due; otherwise it reads 0.
            if (inputCash >= getShouldMoney())
                tv_change.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(inputCash - getShouldMoney()));
            else
                tv_change.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(0));

        }
    };

    //临时存储 用户选择的卡 和支付信息
    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans = new ArrayList<>();
    ArrayList<CartDetails.StampaGroupBean> myStampaGroupBeans = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;
            switch (index) {
                // Polling re-posts itself every askOrderStatusSpace and runs until message 1 is
                // removed by a timeout, a cancel or a retry path.
                case 1://轮询订单状态
                    askOrderStatusTime = System.currentTimeMillis();
                    askOrderStatus(askOrderStatusTime, false);
                    handler.sendEmptyMessageDelayed(1, askOrderStatusSpace);
                    break;

                // Payment timeout stops both order polling and any pending timeout, so it cannot
                // fire twice, and it offers a repay.
                case 2:  //超时
                    isThirdPaymentPaying = false;
                    isOverDue = true;
                    tv_create_no_pay.setText(dineActivity.str_repay);
                    tv_create_no_pay.setVisibility(View.VISIBLE);
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    setButtonClickable(true);
                    showOrderStatusDialog.dismiss();
                    // The shared display is refreshed only when this customer is the one currently
                    // shown.
                    if (dineActivity.dineFragment.currentDineBean == customerBean)
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    webView.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.VISIBLE);
                    tv_tip.setText(dineActivity.str_qr_overdue);
                    // For tplpay_id 17, the separate status polling on message 4 is also stopped.
                    if (currentPayType.tplpay_id == 17) {
                        handler.removeMessages(4);//关闭循环执行“查询订单状态”的任务
                        iv_native_scan.setVisibility(View.GONE);
                        isAhrcuPaying = false;
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
                    // Dialogs are shown only while this fragment is visible; which dialog depends
                    // on tplpay_id.
                    if (!isHidden()) {
                        if (currentPayType.tplpay_id == 13) {
                            promptDialog.showDialog(1, dineActivity.str_page_overdue, CommonFileds.DialogType.TYPE_CONFIRM, dineActivity.str_retry);
                        } else if (currentPayType.tplpay_id == 16
                                || currentPayType.tplpay_id == 18
                                || currentPayType.tplpay_id == 19) {
                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + dineActivity.str_page_overdue);
                        } else if (currentPayType.tplpay_id == 17) {
                            payFailDialog.showPayFailDialog(7, dineActivity.getString(R.string.str_reason) + "：" + dineActivity.str_page_overdue);
                        }
                    }
                    break;
                case 3:
                    scrollview.fullScroll(ScrollView.FOCUS_DOWN);//滑到底部
                    break;
                // Status query that re-posts itself every ahrcuPayStatusSpace, 10 seconds, until
                // message 4 is removed.
                case 4:
                    callAhrcuOrderQuery();
                    handler.sendEmptyMessageDelayed(4, ahrcuPayStatusSpace);
                    break;
            }
        }
    };

    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message resets the cancel flag before it is handled.
            payCancelFlag = 0;
            switch (msg.what) {
                case 1:
                    askOrderStatusTime = System.currentTimeMillis();
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                    realCancelOrder();
                    tv_cancel_pay.setVisibility(View.GONE);
                    // lastFragment is set to this page before switching, and the state is reset
                    // after the switch.
                    dineActivity.dineFragment.currentDineBean.lastFragment = DinePayFragment.this;
                    dineActivity.changeFragment(customerBean.currentRecord.chooseFragment, customerBean);
                    if (dineActivity.dineFragment.currentDineBean == customerBean)
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    resetAll();
                    break;
                case 2:
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_cancle_pay);
                    isThirdPaymentPaying = false;
                    tv_cancel_pay.setVisibility(View.GONE);
                    tv_create_no_pay.setText(dineActivity.str_repay);
                    tv_create_no_pay.setVisibility(View.VISIBLE);
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                    setButtonClickable(true);
                    setTvLeftClickAble(true);//设置取消按钮可点击
                    CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    webView.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.GONE);

                    MyToast.showToastInCenter(dineActivity, dineActivity.str_cancle_pay);
                    // For pos_type 3, timeout message 2 is sent so the same timeout handling runs.
                    if (currentPayType != null && currentPayType.pos_type == 3)
                        handler.sendEmptyMessage(2);//需要模拟超时效果

                    break;
                case 3:
                    promptDialog.showDialog(4, dineActivity.str_cancel_order_tip, CommonFileds.DialogType.TYPE_CONFIRM);
                    break;
            }
        }
    };

    //用于专门操作 打印相关的操作
    private Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If a printer is selected, the sure button is enabled and the page completes
                    // itself unless stopCountDownClose is set; otherwise message 2 retries, so
                    // each retry cycle takes about 3 seconds.
                    boolean flag1 = isSelectPrinter();
                    btn_reTcpClient.performClick();
                    if (flag1) {
                        removMessage(6);//尝试清除该标记
                        setBtnsureEnable(true);
                        if (!stopCountDownClose)
                            tv_pay_complete.performClick();
                    } else {
                        printerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 2:
                    ll_all.performClick();
                    printerHandler.sendEmptyMessageDelayed(1, 2000);
                    break;
            }
        }
    };


    private String kitchen_transfer_mode = "tcp";
    private ReversePromptDialog promptDialg_transferKitchen;
    private boolean notSendToKitchen = false;
    private boolean tempFlag = false;

    //倒计时
    int countDownNumber = 2;
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an Integer holding the seconds left; it is decremented before
            // display, so a value of 2 shows "1" and then ends on the next message one second
            // later.
            int number = (int) msg.obj;
            number--;
            if (number == 0) {
                tv_sec.setVisibility(View.GONE);
                ll_all.performClick();
                printerHandler.sendEmptyMessageDelayed(1, 2000);

            } else {
                tv_sec.setText(number + "");
                Message message = Message.obtain();
                message.what = 1;
                message.obj = number;
                countDownHandler.sendMessageDelayed(message, 1000);
            }
            super.handleMessage(msg);
        }
    };
    Handler countDownHandler_auto_close = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // At 0 the label is restored and the complete button is clicked; messages use what 5.
            int number = (int) msg.obj;
            number--;
            if (number == 0) {
                tv_pay_complete.setText(dineActivity.str_pay_complete);//回复原来状态
                tv_pay_complete.performClick();
            } else {
                tv_pay_complete.setText(dineActivity.str_pay_complete + " " + number + " ");
                Message message = Message.obtain();
                message.what = 5;
                message.obj = number;
                countDownHandler_auto_close.sendMessageDelayed(message, 1000);
            }
            super.handleMessage(msg);
        }
    };
    Handler countDownHandler_forbit_btnsure = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // While the count is above 0 the sure button stays disabled and shows the seconds
            // left; at 0, forbit_btnsure is cleared and the button is re-enabled.
            int number = (int) msg.obj;
            number--;
            if (number == 0) {
                dineActivity.forbit_btnsure = false;
                setBtnsureEnable(true);
                tv_pay_complete.setText(dineActivity.str_pay_complete);//回复原来状态

                tv_cancel_countdown.setVisibility(View.GONE);
            } else {

                tv_pay_complete.setText(dineActivity.str_pay_complete + " " + number + " ");

                setBtnsureEnable(false);
                Message message = Message.obtain();
                message.what = 6;
                message.obj = number;
                countDownHandler_forbit_btnsure.sendMessageDelayed(message, 1000);
            }
            super.handleMessage(msg);
        }
    };
    public boolean payPrinter;

    private boolean allowPrint; // 是否允许打印
    /**
     * True only after a poll has reported the order as paid.
     */
    private boolean orderSuccess;


    /** --------------------------解决支付时 支付完成倒计时------------------------ **/

    /**
     * Boolean 设置倒计时是否停止
     */
    private boolean stopCountDownClose;

    private String printer_connect_type;
    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private int typeFlag;// typeFlag 0-未下单 1--已下单转厨房 2-已下单未转厨房

    private LinearLayout ll_input;
    private LinearLayout ll_set_money;

    // 四舍五入抵减的部分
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

    // 赠送礼品券情况说明栏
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





    public DinePayFragment(DineActivity dineActivity, CustomerDineBean customerBean,
                           ArrayList<CounterBean> counterBeans) {
        this.dineActivity = dineActivity;
        this.customerBean = customerBean;
        this.counterBeans = counterBeans;
        gson = new Gson();
        vouchers = new ArrayList<>();
        orderVouchers = new ArrayList<>();
        seperatePayTypes = new ArrayList<>();
        payTypes = new ArrayList<>();
        // With no pos_list, payTypes stays empty and currentPayType stays null.
        if (CommonFileds.currentPos.pos_list != null) {
            payTypes.addAll(CommonFileds.currentPos.pos_list);
            //add an AliPay/WeChat entry right after Visa/Master
            for (int i = 0; i < payTypes.size(); i++) {
                PayType payType = payTypes.get(i);
                if (payType.tplpay_id == 16) {
                    payType.schin_pay_name = "Visa/Master";
                    payType.tchin_pay_name = "Visa/Master";
                    payType.pay_name = "Visa/Master";
                    // The Gson round trip makes a separate object, so renaming the copy leaves the
                    // Visa/Master entry unchanged.
                    PayType payType1 = gson.fromJson(gson.toJson(payType), PayType.class);
                    payType1.schin_pay_name = "AliPay/WeChat";
                    payType1.tchin_pay_name = "AliPay/WeChat";
                    payType1.pay_name = "AliPay/WeChat";
                    payType1.type = "alipay";
                    // The copy keeps tplpay_id 16, so without the break the loop would reach it at
                    // i + 1 and insert again without end.
                    payTypes.add(i + 1, payType1);
                    break;
                }
            }


            // Adding to payTypes inside this for-each is only allowed because the break ends the
            // iteration straight away; carrying on would throw ConcurrentModificationException.
            for (PayType type : payTypes) {
                // The first pos_type 1 entry is duplicated with seperate_name set and appended at
                // the end.
                if (type.pos_type == 1) {
                    PayType type1 = gson.fromJson(gson.toJson(type), PayType.class);
                    type1.seperate_name = dineActivity.str_seperate;
                    payTypes.add(type1);
                    break;
                }
            }

            if (payTypes.size() > 0) {
                currentPayType = payTypes.get(0);
            }
        }
        // 25 dp converted to pixels for this screen.
        dp = CommonUtils.dp2px(dineActivity, 25);
        sb = new StringBuffer();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        // Pads to six digits, e.g. 42 becomes "000042".
        df = new DecimalFormat("000000");
        // typeFlag is 1 only when both records exist and the dine record's pay_type is 1.
        if (customerBean.currentRecord == null || customerBean.currentDineRecord == null || customerBean.currentDineRecord.pay_type != 1) {
            typeFlag = 0;
        } else {
            typeFlag = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dine_pay, container, false);
        sessionManager = SessionManager.getInstance(getActivity());
        setWeight(rootView, R.id.listView, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);

        // this.rootView is the inner LinearLayout with id rootView, not the inflated view held by
        // the local variable of the same name. The click listener at the end goes on the inner
        // one, while the inflated view is what this method returns.
        this.rootView = (LinearLayout) rootView.findViewById(R.id.rootView);
        ll_seperate_msg = (LinearLayout) rootView.findViewById(R.id.ll_seperate_msg);
        lv_seperate_msg = (ListView) rootView.findViewById(R.id.lv_seperate_msg);

        //set money and counter
        ll_input = (LinearLayout) rootView.findViewById(R.id.ll_input);
        ll_set_money = (LinearLayout) rootView.findViewById(R.id.ll_set_money);
        tv_set_money = (TextView) rootView.findViewById(R.id.tv_set_money);
        rv_counter = (RecyclerView) rootView.findViewById(R.id.rv_counter);

        //set items heights
        int rvHeight = (int) (CommonFileds.screenHeight * 0.42F);
        int itemSpace = CommonUtils.dp2px(dineActivity, 5);
        // Half the gap goes on each side, so two neighbours carrying this margin sit a full
        // itemSpace apart. For example, 5 dp at density 2 gives itemSpace 10 and itemHalfSpace 5.
        int itemHalfSpace = itemSpace / 2;
        // square grid: as many columns as the square root of the counter count
        int spanCount = (int) (Math.sqrt(counterBeans.size()));
        // counterBeans must not be empty: with no entries spanCount is 0 and this integer division
        // throws ArithmeticException. Worked example: rvHeight 806, itemSpace 10 and 9 counters
        // (spanCount 3) give (806 - 30) / 3 = 258 pixels per item. The height only fits as many
        // rows as columns, so a count that is not a perfect square (10 gives 3 columns but 4 rows)
        // needs more height than rvHeight.
        int itemHeight = (rvHeight - itemSpace * spanCount) / spanCount;

        barCodeWidth = CommonFileds.screenWidth / 5;
        // The barcode is one fifth of the screen width wide and 50 dp times 1.5 (75 dp) high. For
        // example, a screen width of 1920 gives a width of 384.
        barCodeHeight = (int) ((CommonUtils.dp2px(dineActivity, 50)) * 1.5);

        //set money
        setLinearLayoutParams(ll_set_money, -2, -2, itemHalfSpace);
        ((LinearLayout.LayoutParams) ll_set_money.getLayoutParams()).setMargins(itemHalfSpace, itemHalfSpace, itemHalfSpace, itemHalfSpace);

        // Width and height are both rvHeight, which keeps the grid square.
        setLinearLayoutParams(rv_counter, rvHeight, rvHeight, itemHalfSpace);

        //seperatePayment
        seperatePaymentAdapter = new SeperatePaymentAdapter(dineActivity, dineActivity.str_rmb_flag, true);
        lv_seperate_msg.setAdapter(seperatePaymentAdapter);
        CommonUtils.setUpOverScroll(lv_seperate_msg);

        //item layout
        rv_counter.setLayoutManager(new GridLayoutManager(dineActivity, spanCount));
        // itemHeight and itemHalfSpace are computed above, so the layout math has to run before
        // this adapter is built.
        counterAdapter = new CounterAdapter(dineActivity, rv_counter, counterBeans, itemHeight, itemHalfSpace);
        counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
        rv_counter.setAdapter(counterAdapter);

        //member
        iv_member = (ImageView) rootView.findViewById(R.id.iv_member);
        tv_member = (TextView) rootView.findViewById(R.id.tv_member);
        ll_member = (LinearLayout) rootView.findViewById(R.id.ll_member);
        // The member icon is a square at 85% of a counter item's height. The member panel is 75%
        // of rvHeight wide and one item high.
        int itemWidth = (int) (itemHeight * 0.85F);
        setLinearLayoutParams(iv_member, itemWidth, itemWidth, 0);
        setLinearLayoutParams(ll_member, (int) (rvHeight * 0.75), itemHeight, itemHalfSpace);
        updateShowMember();
        // updateShowMember fills the panel first, and the panel then stays hidden. It still gets a
        // click listener and ripple below, so showing it later only takes a visibility change.
        ll_member.setVisibility(View.GONE);

        ll_left = (LinearLayout) rootView.findViewById(R.id.ll_left);
        tv_left = (TextView) rootView.findViewById(R.id.tv_left);
        tv_cancel_pay = (TextView) rootView.findViewById(R.id.tv_cancel_pay);
        tv_cancel_countdown = (TextView) rootView.findViewById(R.id.tv_cancel_countdown);
        tv_pay_complete = (TextView) rootView.findViewById(R.id.tv_pay_complete);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        ll_right_step = (LinearLayout) rootView.findViewById(R.id.ll_right_step);
        tv_right = (TextView) rootView.findViewById(R.id.tv_right);
        tv_right_print = (TextView) rootView.findViewById(R.id.tv_right_print);
        tv_cancel_order = (TextView) rootView.findViewById(R.id.tv_cancel_order);
        tv_cancel_order1 = (TextView) rootView.findViewById(R.id.tv_cancel_order1);
        tv_create_no_pay = (TextView) rootView.findViewById(R.id.tv_create_no_pay);
        view_pay = rootView.findViewById(R.id.view_pay);


        left_scrollView = (ScrollView) rootView.findViewById(R.id.left_scrollView);
        view_member_card_msg = rootView.findViewById(R.id.view_member_card_msg);
        ll_member_name = (LinearLayout) rootView.findViewById(R.id.ll_member_name);
        ll_card_balance = (LinearLayout) rootView.findViewById(R.id.ll_card_balance);
        ll_use_member_card = (LinearLayout) rootView.findViewById(R.id.ll_use_member_card);
        tv_member_name = (TextView) rootView.findViewById(R.id.tv_member_name);
        tv_card_balance = (TextView) rootView.findViewById(R.id.tv_card_balance);
        iv_member_card = (ImageView) rootView.findViewById(R.id.iv_member_card);
        view_stampa_msg = rootView.findViewById(R.id.view_stampa_msg);
        tv_stampa_msg_title = (TextView) rootView.findViewById(R.id.tv_stampa_msg_title);
        tv_stampa_msg = (TextView) rootView.findViewById(R.id.tv_stampa_msg);

        tv_service_fee = (TextView) rootView.findViewById(R.id.tv_service_fee);
        tv_service_fee.setVisibility(View.GONE);
        ll_total_left = (LinearLayout) rootView.findViewById(R.id.ll_total_left);
        ll_service_charge_left = (LinearLayout) rootView.findViewById(R.id.ll_service_charge_left);
        ll_store_deduction_amount_left = (LinearLayout) rootView.findViewById(R.id.ll_store_deduction_amount_left);
        ll_zero_left = (LinearLayout) rootView.findViewById(R.id.ll_zero_left);
        ll_member_card_amount_left = (LinearLayout) rootView.findViewById(R.id.ll_member_card_amount_left);
        ll_should_pay_left = (LinearLayout) rootView.findViewById(R.id.ll_should_pay_left);
        tv_total_left = (TextView) rootView.findViewById(R.id.tv_total_left);
        tv_service_charge_left = (TextView) rootView.findViewById(R.id.tv_service_charge_left);
        tv_store_deduction_amount_left = (TextView) rootView.findViewById(R.id.tv_store_deduction_amount_left);
        tv_zero_left = (TextView) rootView.findViewById(R.id.tv_zero_left);
        tv_member_card_amount_left = (TextView) rootView.findViewById(R.id.tv_member_card_amount_left);
        tv_should_pay_left = (TextView) rootView.findViewById(R.id.tv_should_pay_left);
        listView = (ListView) rootView.findViewById(R.id.listView);
        re_receipt = (RelativeLayout) rootView.findViewById(R.id.re_receipt);
        tv_receipt_pic_count = (TextView) rootView.findViewById(R.id.tv_receipt_pic_count);
        CommonUtils.setUpOverScroll(left_scrollView);

        setTransferMode(rootView);

        ll1 = (LinearLayout) rootView.findViewById(R.id.ll1);
        ll2 = (LinearLayout) rootView.findViewById(R.id.ll2);
        tv_should_pay_str = (TextView) rootView.findViewById(R.id.tv_should_pay_str);
        tv_charge_cash_str = (TextView) rootView.findViewById(R.id.tv_charge_cash_str);
        tv_change_str = (TextView) rootView.findViewById(R.id.tv_change_str);
        tv_should_pay = (TextView) rootView.findViewById(R.id.tv_should_pay);
        tv_charge_cash = (TextView) rootView.findViewById(R.id.tv_charge_cash);
        tv_change = (TextView) rootView.findViewById(R.id.tv_change);
        tv_total = (TextView) rootView.findViewById(R.id.tv_total);
        tv_prompt = (TextView) rootView.findViewById(R.id.tv_prompt);

        ll_scrollview = (LinearLayout) rootView.findViewById(R.id.ll_scrollview);
        tv_search_result = (TextView) rootView.findViewById(R.id.tv_search_result);
        webView = (WebView) rootView.findViewById(R.id.webView);
        scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
        tv_tip = (TextView) rootView.findViewById(R.id.tv_tip);

        view_print = rootView.findViewById(R.id.view_print);
        tv_print = (TextView) rootView.findViewById(R.id.tv_print);
        ll_all = (LinearLayout) rootView.findViewById(R.id.ll_all);
        tv_all = (TextView) rootView.findViewById(R.id.tv_all);
        tv_sec = (TextView) rootView.findViewById(R.id.tv_sec);
        sl_member_part = (ScrollView) rootView.findViewById(R.id.sl_member_part);
        ll_property = (LinearLayout) rootView.findViewById(R.id.ll_property);
        tv_property = (TextView) rootView.findViewById(R.id.tv_property);
        iv_property_status = (ImageView) rootView.findViewById(R.id.iv_property_status);
        lv_property = (MyListView) rootView.findViewById(R.id.lv_property);
        ll_member_msg = (LinearLayout) rootView.findViewById(R.id.ll_member_msg);
        ll_customer_msg = (LinearLayout) rootView.findViewById(R.id.ll_customer_msg);
        lv_member_msg = (MyListView) rootView.findViewById(R.id.lv_member_msg);
        lv_customer_msg = (MyListView) rootView.findViewById(R.id.lv_customer_msg);

        ll_member_bt = (LinearLayout) rootView.findViewById(R.id.ll_member_bt);
        tv_associated_member = (TextView) rootView.findViewById(R.id.tv_associated_member);
        tv_new_member = (TextView) rootView.findViewById(R.id.tv_new_member);
        ll_give_vouchers = (LinearLayout) rootView.findViewById(R.id.ll_give_vouchers);
        ll_give_voucher_count = (LinearLayout) rootView.findViewById(R.id.ll_give_voucher_count);
        tv_give_voucher_count = (TextView) rootView.findViewById(R.id.tv_give_voucher_count);
        iv_add_voucher = (ImageView) rootView.findViewById(R.id.iv_add_voucher);
        iv_share_voucher = (ImageView) rootView.findViewById(R.id.iv_share_voucher);
        lv_give_vouchers = (MyListView) rootView.findViewById(R.id.lv_give_vouchers);

        btn_reTcpClient = (TextView) rootView.findViewById(R.id.btn_reTcpClient);
        btn_reLocalClient = (TextView) rootView.findViewById(R.id.btn_reLocalPrinter);
        tv_LocalInfo = (TextView) rootView.findViewById(R.id.tv_LocalInfo);
        tv_test1 = (TextView) rootView.findViewById(R.id.tv_test1);
        tv_test2 = (TextView) rootView.findViewById(R.id.tv_test2);

        scrollView_print = (ScrollView) rootView.findViewById(R.id.scrollView_print);
        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv_product_f = (TextView) rootView.findViewById(R.id.tv_product_f);
        tv_quantity_specification_f = (TextView) rootView.findViewById(R.id.tv_quantity_specification_f);
        tv_money_f = (TextView) rootView.findViewById(R.id.tv_money_f);
        lv_print = (ListView) rootView.findViewById(R.id.lv_print);
        tv_total_f = (TextView) rootView.findViewById(R.id.tv_total_f);
        tv_print_total = (TextView) rootView.findViewById(R.id.tv_print_total);
        tv_print_average = (TextView) rootView.findViewById(R.id.tv_print_average);
        ll_coupon = (LinearLayout) rootView.findViewById(R.id.ll_coupon);
        tv_coupon = (TextView) rootView.findViewById(R.id.tv_coupon);
        lv_coupon = (ListView) rootView.findViewById(R.id.lv_coupon);
        ll_stampa = (LinearLayout) rootView.findViewById(R.id.ll_stampa);
        tv_stampa = (TextView) rootView.findViewById(R.id.tv_stampa);
        lv_stampa = (ListView) rootView.findViewById(R.id.lv_stampa);
        ll_zero = (LinearLayout) rootView.findViewById(R.id.ll_zero);
        tv_zero = (TextView) rootView.findViewById(R.id.tv_zero);
        re_service_charge = (RelativeLayout) rootView.findViewById(R.id.re_service_charge);
        tv_service = (TextView) rootView.findViewById(R.id.tv_service);
        tv_print_charge_str = (TextView) rootView.findViewById(R.id.tv_print_charge_str);//charge
        tv_print_change_str = (TextView) rootView.findViewById(R.id.tv_print_change_str);//change
        tv_paid_amount_str = (TextView) rootView.findViewById(R.id.tv_paid_amount_str);//paid amount
        tv_service_charge = (TextView) rootView.findViewById(R.id.tv_service_charge);
        tv_print_charge = (TextView) rootView.findViewById(R.id.tv_print_charge);
        view_print_change = rootView.findViewById(R.id.view_print_change);
        tv_print_change = (TextView) rootView.findViewById(R.id.tv_print_change);
        tv_paid_amount = (TextView) rootView.findViewById(R.id.tv_paid_amount);//实收金额
        tv3 = (TextView) rootView.findViewById(R.id.tv3);
        iv = (ImageView) rootView.findViewById(R.id.iv);

        ll_seperate_pay = (LinearLayout) rootView.findViewById(R.id.ll_seperate_pay);
        lv_seperate_pay = (ListView) rootView.findViewById(R.id.lv_seperate_pay);

        // Receipt preview layout: the service charge row and the average line are shown, and the
        // per-column headers are hidden.
        re_service_charge.setVisibility(View.VISIBLE);
        tv_product_f.setVisibility(View.GONE);
        tv_quantity_specification_f.setVisibility(View.GONE);
        tv_money_f.setVisibility(View.GONE);
        tv_print_average.setVisibility(View.VISIBLE);

        CommonUtils.setUpOverScroll(scrollView_print);

//        setup
        seperateAdapter = new SeperatePaymentAdapter(dineActivity, dineActivity.str_rmb_flag, false);
        printAdapter = new PrintAdapter(dineActivity, new ArrayList<>(), dineActivity.str_rmb_flag);
        couponAdapter = new PrintCouponAdapter(dineActivity, new ArrayList<>());
        stampaAdapter = new PrintStampaAdapter(dineActivity, new ArrayList<>());
        stampaGroupAdapter = new PrintStampaGroupAdapter(dineActivity, new ArrayList<>());
        msgAdapter_member = new MsgAdapter(dineActivity, lv_member_msg);
        msgAdapter_customer = new MsgAdapter(dineActivity, lv_customer_msg);
        memberVoucherAdapter = new OrderVoucherAdapter(dineActivity, this, false);
        orderVoucherAdapter = new OrderVoucherAdapter(dineActivity, this);

        lv_seperate_pay.setAdapter(seperateAdapter);
        lv_print.setAdapter(printAdapter);
        lv_coupon.setAdapter(couponAdapter);
        lv_stampa.setAdapter(stampaGroupAdapter);
        lv_member_msg.setAdapter(msgAdapter_member);
        lv_customer_msg.setAdapter(msgAdapter_customer);
        lv_property.setAdapter(memberVoucherAdapter);
        lv_give_vouchers.setAdapter(orderVoucherAdapter);

        //set visible for different method
        ll_left.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        tv_cancel_pay.setVisibility(View.GONE);
        view_pay.setVisibility(View.VISIBLE);
        view_print.setVisibility(View.GONE);
        tv_cancel_order.setVisibility(View.VISIBLE);
        tv_create_no_pay.setVisibility(View.GONE);

//        pay list
        payTypeAdapter = new PayTypeAdapter(dineActivity, this, payTypes);
        listView.setAdapter(payTypeAdapter);


        // customerBean.currentDineRecord must be set before the view is created; it is
        // dereferenced here and again for the title text. Only pay_type 1 hides the confirm
        // button.
        if (customerBean.currentDineRecord.pay_type == 1) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
        }


        addClickListener(ll_set_money);
        addClickListener(ll_member);
        addClickListener(tv_left);
        addClickListener(tv_right);
        addClickListener(tv_right_print);
        addClickListener(tv_cancel_countdown);
        addClickListener(tv_pay_complete);
        addClickListener(tv_create_no_pay);
        addClickListener(tv_search_result);
        addClickListener(tv_cancel_pay);
        addClickListener(tv_cancel_order);
        addClickListener(tv_cancel_order1);
        addClickListener(ll_transfer_mode);
        addClickListener(re_receipt);

        addClickListener(iv_property_status);
        addClickListener(tv_associated_member);
        addClickListener(tv_new_member);
        addClickListener(iv_add_voucher);
        addClickListener(iv_share_voucher);

        addClickListener(ll_use_member_card);

        showReceiptView(true);

        initRvPrinters(rootView);
        addClickListener(tv_print);
        addClickListener(ll_all);

        addClickListener(btn_reTcpClient);
        addClickListener(btn_reLocalClient);

        addClickListener(tv_test1);
        addClickListener(tv_test2);

        tv_tip.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so the view's default
                // long-press handling still runs after the copy.
                copyMsg(tv_tip);
                return false;
            }
        });

        tv_left.setText(dineActivity.str_back);
        tv_msg.setText(customerBean.currentDineRecord.table_name + " - " + customerBean.currentDineRecord.short_table_flag_sn + "  " + dineActivity.str_pay);
        tv_right.setText(dineActivity.str_sure_pay);
        tv_cancel_order.setText(dineActivity.str_cancel_order);

        tv_should_pay_str.setText(dineActivity.str_should_pay);
        tv_charge_cash_str.setText(dineActivity.str_charge_cash);
        tv_change_str.setText(dineActivity.str_change);
        tv_print.setText(dineActivity.str_print_receipt);
        tv_product_f.setText(dineActivity.str_product);
        tv_quantity_specification_f.setText(dineActivity.str_amount);
        tv_money_f.setText(dineActivity.str_money);
        tv_total_f.setText(dineActivity.str_total);
        tv_coupon.setText(dineActivity.str_cash_coupon);
        tv_service.setText(dineActivity.str_service_charge);
        tv_print_charge_str.setText(dineActivity.str_charge);
        tv_print_change_str.setText(dineActivity.str_change);
        tv_paid_amount_str.setText(dineActivity.str_paid_amount);

        gpapIp = LocalPreference.getInstance(dineActivity).getString("gpap_ip");
        gpapPort = LocalPreference.getInstance(dineActivity).getString("gpap_port");
        iv_native_scan = (ImageView) rootView.findViewById(R.id.iv_native_scan);
        // GPAPTcpClient is a shared singleton. The listener is re-pointed to this fragment every
        // time the view is created, but the TCP connection is only set up when none exists yet.
        // Later visits reuse the old connection, and any changed ip or port preferences have no
        // effect on it.
        gpapTcpClient = GPAPTcpClient.getInstance();
        gpapTcpClient.setPayFragmentListener(this);
        if (gpapTcpClient.baseTCPClient == null) {
            if (gpapIp != null) {
                if (gpapPort != null) {
                    // gpap_port must hold digits, otherwise Integer.valueOf throws
                    // NumberFormatException. A missing ip or port only shows a toast and leaves
                    // the client unconnected.
                    gpapTcpClient.initTCP(gpapIp, Integer.valueOf(gpapPort));
                } else {
                    Toast.makeText(dineActivity, dineActivity.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(dineActivity, dineActivity.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
            }
        }

        nowTime = sdf1.format(new Date());
        ahrcuSignInTime = sessionManager.getSettingsDetails().get("ahrcu_sign_time");
        batchNo = sessionManager.getSettingsDetails().get("ahrcu_sign_batchno");
        // The stored sign time is compared with equals against the current sdf1 string, so it must
        // be stored in exactly that format. Any mismatch, or a missing batch number, resets the
        // settings and triggers sign-in again.
        if (ahrcuSignInTime == null || !ahrcuSignInTime.equals(nowTime) || batchNo == null) {
            // 清空记录，重新签到
            sessionManager.putSessionInfoSettings("", "0");
            if (payTypes != null) {
                for (int i = 0; i < payTypes.size(); i++) {
                    // There is no break, so getAhrcuSignIn runs once for every pay type with
                    // tplpay_id 17, and duplicate entries sign in more than once. A null payTypes
                    // skips sign-in even though the settings were already reset above.
                    if (payTypes.get(i).tplpay_id == 17) {
                        getAhrcuSignIn();
                    }
                }
            }
        }

        // The stored setting must be a numeric string. Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, which aborts view creation.
        baseTraceNo = Integer.parseInt(sessionManager.getSettingsDetails().get(""));

        setButtonClickable(true);
        setTvLeftClickAble(true);

        initDialog();

        initWebView();

        // Taps on the background of the inner root layout also reach onClick.
        addClickListener(this.rootView);

        //set clicks
        CommonUtils.setWaterRippleForView(dineActivity, ll_set_money);
        CommonUtils.setWaterRippleForView(dineActivity, ll_member);
        CommonUtils.setWaterRippleForView(dineActivity, tv_cancel_order1);
        CommonUtils.setWaterRippleForView(dineActivity, tv_left);
        CommonUtils.setWaterRippleForView(dineActivity, tv_right);
        CommonUtils.setWaterRippleForView(dineActivity, tv_right_print);
        CommonUtils.setWaterRippleForView(dineActivity, tv_cancel_pay);
        CommonUtils.setWaterRippleForView(dineActivity, tv_cancel_order);
        CommonUtils.setWaterRippleForView(dineActivity, tv_create_no_pay);
        CommonUtils.setWaterRippleForView(dineActivity, tv_cancel_countdown);
        CommonUtils.setWaterRippleForView(dineActivity, tv_pay_complete);
        CommonUtils.setWaterRippleForView(dineActivity, tv_search_result);
        CommonUtils.setWaterRippleForView(dineActivity, tv_print);
        CommonUtils.setWaterRippleForView(dineActivity, ll_all);

        CommonUtils.setWaterRippleForView(dineActivity, btn_reTcpClient);
        CommonUtils.setWaterRippleForView(dineActivity, btn_reLocalClient);

        updateMemberCardMsg();

        return rootView;
    }

    @Override
    public void onResume() {
        if (isVisible()) {
            // The resume work is skipped only while onResumeFlagFirst is true. It is cleared on
            // every visible resume, so later resumes always run it.
            if (!onResumeFlagFirst) {
                dineActivity.setTitleBarVisibility(View.GONE);
                dineActivity.dineFragment.currentDineBean.lastFragment = this;
            }
            onResumeFlagFirst = false;
        }

        dineActivity.setReceiptBtStatus();
        showReceiptView(true);
        super.onResume();
    }

    private void showReceiptView(boolean val) {
        if (re_receipt == null) {
            return;
        }
        boolean showReceipt = false;
        try {
            int status = dineActivity.dineFragment.currentDineBean.currentDineRecord.status;
            int pay_type = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type;
            int pay_id = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_id;
            // The receipt tile is shown for status 6, or for pay_type 1 with status 1 and pay_id
            // 10. If any link in the chain is null, the exception leaves it hidden.
            showReceipt = status == 6 ? true : (pay_type == 1 && status == 1 && pay_id == 10) ? true : false;
        } catch (Exception e) {
        }
        if (val && showReceipt) {
            re_receipt.setVisibility(View.VISIBLE);
            // The background is chosen by passing the pay type count to the adapter.
            re_receipt.setBackgroundResource(payTypeAdapter.getDrawableID(payTypes.size()));
            int size = 0;
            try {
                // A null img_arr throws, size stays 0, and the count badge is hidden.
                size = dineActivity.dineFragment.currentDineBean.currentDineRecord.img_arr.size();
            } catch (Exception e) {
            }
            if (size > 0) {
                tv_receipt_pic_count.setVisibility(View.VISIBLE);
                tv_receipt_pic_count.setText(size + "");
            } else {
                tv_receipt_pic_count.setVisibility(View.GONE);
            }
        } else {
            re_receipt.setVisibility(View.GONE);
        }
    }

    private void initRvPrinters(View v) {
        rl_printers = (RelativeLayout) v.findViewById(R.id.rl_printers);
        rv_printers = (RecyclerView) v.findViewById(R.id.rv_printers);
        rv_printers.setLayoutManager(new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false));
        printersAdapter = new PrintersAdapter(dineActivity, this, null, CommonFileds.manageActivity.alPrinterTransfer);
        rv_printers.setAdapter(printersAdapter);
        rv_printers.addOnItemTouchListener(new RecyclerItemClickListener(dineActivity, rv_printers, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // position indexes alPrinterTransfer, the same list the adapter shows, so the
                    // two must change together. Any failure here, such as no TCP client for the
                    // entry's tcp_ip, is only printed.
                    StoreBean.PrinterMsg ptm = CommonFileds.manageActivity.alPrinterTransfer.get(position);
                    if (ptm.type != null) {
                        if (ptm.type.equals("printer") || ptm.type.equals("follow")) {
                            TcpPrinterClient ptc = CommonFileds.hm_tcpPrinterClients.get(ptm.tcp_ip);
                            ptc.connect();
                            // Payload format is
                            // json///printer_name///ip///waitNum///type///takeout. Printers get
                            // tcpJson, follows get tcpJsonAll, and managers get tcpJson.
                            if (ptm.type.equals("printer")) {
                                ptc.send(tcpJson + "///" + ptm.printer_name + "///" + ptc.ip + "///" + waitNum + "///" + ptm.type + "///takeout");
                            } else {
                                ptc.send(tcpJsonAll + "///" + ptm.printer_name + "///" + ptc.ip + "///" + waitNum + "///" + ptm.type + "///takeout");
                            }
                        } else if (ptm.type.equals("manager")) {
                            TcpManagerClient mcc = CommonFileds.hm_tcpManagerClients.get(ptm.tcp_ip);
                            mcc.connect();
                            mcc.send(tcpJson + "///" + ptm.printer_name + "///" + mcc.ip + "///" + waitNum + "///" + ptm.type + "///takeout");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        judgePrintOptions();
    }

    private void setKitchenBeanNewToPrinters() {
        // Both strings hold the same serialization. Each fromJson call below yields a fresh
        // object, so no two printers share one KitchenBeanNew.
        String printerJson = gson.toJson(kitchenBeanNew);
        String followJson = gson.toJson(kitchenBeanNew);
        KitchenBeanNew kbn = null;
        // each printer gets its own deep copy of the kitchen bean
        for (StoreBean.PrinterMsg printerMsg : CommonFileds.manageActivity.alPrinterTransfer) {
            if (printerMsg.type.equals("printer")) {
                kbn = gson.fromJson(printerJson, KitchenBeanNew.class);
            } else if (printerMsg.type.equals("follow")) {
                kbn = gson.fromJson(followJson, KitchenBeanNew.class);
            }
            // The copy is kept only if it has items for this printer's kitchen in "eatin" mode.
            if (kbn != null && CommonUtils.hasKitchenBeanInThisKitchen(dineActivity, kbn, "eatin", printerMsg)) {
                printerMsg.kitchenBeanNew = kbn;
            }
        }
    }

    private void setPrinterTransfer() {
        //the all
        alPrintersAll = CommonFileds.currentStore.printerMsgsALL;
        alFollowsAll = CommonFileds.currentStore.followMsgsAll;

        //not all
        alPrinters = CommonFileds.currentStore.printerMsgs;
        alFollows = CommonFileds.currentStore.followMsgs;

        /* deep clone the printer lists */
        String printerMsgsALLJson = gson.toJson(CommonFileds.currentStore.printerMsgsALL);
        String followMsgsAllJson = gson.toJson(CommonFileds.currentStore.followMsgsAll);
        String printerMsgsJson = gson.toJson(CommonFileds.currentStore.printerMsgs);
        String followMsgsJson = gson.toJson(CommonFileds.currentStore.followMsgs);

        // The TypeToken keeps the element type that erasure would drop; without it Gson would not
        // build PrinterMsg elements.
        Type type = new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType();
        // These Gson round trips give deep copies, so setting kitchenBeanNew on an entry never
        // touches the lists held by CommonFileds.currentStore.
        alPrintersAll = gson.fromJson(printerMsgsALLJson, type);
        alFollowsAll = gson.fromJson(followMsgsAllJson, type);
        alPrinters = gson.fromJson(printerMsgsJson, type);
        alFollows = gson.fromJson(followMsgsJson, type);

        /* clear all old data*/
        CommonFileds.manageActivity.alPrinterTransfer.clear();

        //alPrinterTransfer contains printer, follow and manager, determine their type by 'type'.
        alPrintersThisKitchen = CommonFileds.manageActivity.alPrinterThisKitchen;
        alPrintersThisKitchen.clear();
        for (StoreBean.PrinterMsg printerMsg : alPrinters) {//alPrintersThisKitchen contains printer in this kitchen
            // hash is keyed by printer_id as a string. A null hash puts no printer in this
            // kitchen.
            if (hash != null && hash.get(printerMsg.printer_id + "") != null) {
                alPrintersThisKitchen.add(printerMsg);
            }
        }

        CommonFileds.manageActivity.alPrinterTransfer.addAll(alPrintersThisKitchen);
        //so far alPrinterTransfer only contains 'printers'

        //for 'follow'
        if (customerBean.tableBean.pos_is_follow_id != 0) {
            for (StoreBean.PrinterMsg followMsg : alFollows) {
                if (followMsg.printer_id == customerBean.tableBean.pos_is_follow_id) {
                    CommonFileds.manageActivity.alPrinterTransfer.add(followMsg);
                }
            }
        }

        //for 'manager'
        for (StoreBean.PrinterMsg managerMsg : alPrinters) {
            if (managerMsg.type.equals("manager") && managerMsg.tcp_ip != null) {
                CommonFileds.manageActivity.alPrinterTransfer.add(managerMsg);
            }
        }
        // This must run after the transfer list is complete, since it builds one status per entry.
        makeTcpSendStatusHash();//init the HashMap
    }

    /**
     * Statuses are keyed by tcp_ip, so entries sharing an address share one status; a later put
     * replaces the earlier one.
     */
    private void makeTcpSendStatusHash() {
        hmTcpSendStatus.clear();
        for (StoreBean.PrinterMsg printerMsg : CommonFileds.manageActivity.alPrinterTransfer) {
            final TcpSendStatus tcpSendStatus = new TcpSendStatus();
            hmTcpSendStatus.put(printerMsg.tcp_ip, tcpSendStatus);
            refreshPrintersAdapter(printerMsg.tcp_ip, printerMsg.connect_status, waitNum);
        }
    }

    private void initDialog() {
        waitDialog = new WaitDialog(dineActivity);

        promptDialog = new PromptDialog(dineActivity, null);
        promptDialg_transferKitchen = new ReversePromptDialog(dineActivity, null);

        payFailDialog = new PayFailDialog(dineActivity);
        payFailDialog.setOnListener(new PayFailDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Flags map to retries: 6 is GPAP pay, 7 is native pay, and 8 signs in again.
                if (flag == 6) {
                    gotoGpapPay();
                } else if (flag == 7) {
                    callAhrcuNativePay();
                } else if (flag == 8) {
                    getAhrcuSignIn();
                }
            }

            @Override
            public void cancel() {
                iv_native_scan.setVisibility(View.GONE);
                isAhrcuPaying = false;
                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                // Disconnect only when a socket exists and is still connected.
                if(gpapTcpClient.baseTCPClient != null&& gpapTcpClient.getTcpConnceStatus()){
                    gpapTcpClient.setDisconnect();
                }
            }
        });
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 1) {
                    tv_create_no_pay.setVisibility(View.GONE);
                    updateWebViewToShowQR();
                    // Message 1 fires 3000 ms after the QR view is updated.
                    handler.sendEmptyMessageDelayed(1, 3000);


                } else if (flag == 2) {

                } else if (flag == 4) {
                    // If the order was already created, leaving asks to cancel it first. Otherwise
                    // the fragment is simply popped.
                    if (orderSuccess) {
                        askToCancelOrder(true, true);
                    } else {
                        dineActivity.subFragment();
                    }
                }
            }

            @Override
            public void cancel() {
                promptDialog.dismiss();
            }

            @Override
            public void restartApp() {

            }
        });

        promptDialog.setOnDismissListener(new PromptDialog.OnDismissListener() {
            @Override
            public void onDismiss(int flag) {
                // Only flag 3 acts on dismiss: third-party pay types (pos_type 3) retry, and every
                // other type resets the cash entry.
                if (flag == 3) {
                    if (currentPayType.pos_type == 3) {
                        reThirdPay();
                    } else {
                        refreshViewPay();
                    }
                }
            }

        });

        showOrderStatusDialog = new ShowOrderStatusDialog(dineActivity);
        showOrderStatusDialog.setOnListener(new ShowOrderStatusDialog.OnListener() {
            @Override
            public void click() {
                iv_native_scan.setVisibility(View.GONE);
                isAhrcuPaying = false;
                CommonUtils.updateDisplay(customerBean.lastFragment, true);

                if(gpapTcpClient.baseTCPClient != null&& gpapTcpClient.getTcpConnceStatus()){
                    gpapTcpClient.setDisconnect();
                }

                // Cancelling GPAP pay types 16, 18 and 19 drops pending message 2 and offers a
                // retry through flag 6. Type 17 also drops message 4 and retries natively through
                // flag 7. Any other type only gets the cleanup above.
                if(currentPayType.tplpay_id  == 16
                        || currentPayType.tplpay_id  == 18
                        || currentPayType.tplpay_id  == 19){
                    handler.removeMessages(2);
                    payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Cancel Payment");
                }else  if(currentPayType.tplpay_id  == 17 ){
                    handler.removeMessages(2);
                    handler.removeMessages(4);
                    payFailDialog.showPayFailDialog(7, dineActivity.getString(R.string.str_reason) + "：取消支付");
                }
            }
        });

        promptDialg_transferKitchen.setOnListener(new ReversePromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 2) {
                    try {
                        transferKitchenWaimai(waiMaiResponse, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                promptDialog.dismiss();
            }

            @Override
            public void other() {
                promptDialg_transferKitchen.dismiss();
            }
        });
        paymentAdjustmentDialog = new PaymentAdjustmentDialog(dineActivity);
        paymentAdjustmentDialog.setOnMyListener(new PaymentAdjustmentDialog.OnMyListener() {
            @Override
            public void onViewClick(boolean isDismiss, PaymentAdjustmentDialog.OperateType operateType, OrderHistoryResponse.OrderBean orderBean, ArrayList<PaymentBean.PaymentBean2> paymentBean2s, boolean b) {
                if (isDismiss) {
                    if (b) {
                        // The split list is replaced only when the dialog reports b as true. The
                        // dialog is dismissed either way.
                        seperatePayTypes.clear();
                        for (PaymentBean.PaymentBean2 paymentBean2 : paymentBean2s) {
                            // A JSON round trip converts PaymentBean2 to PaymentBean1, so only
                            // fields whose names match carry over.
                            PaymentBean.PaymentBean1 paymentBean1 = gson.fromJson(gson.toJson(paymentBean2), PaymentBean.PaymentBean1.class);
                            // The split matching the current pay type becomes the default. If none
                            // matches, no split is marked as default.
                            if (currentPayType.tplpay_id == paymentBean2.pay_id) {
                                paymentBean1.isdefault = 1;
                            } else {
                                paymentBean1.isdefault = 0;
                            }
                            seperatePayTypes.add(paymentBean1);
                        }
                        updateSeperateMsgUI();
                    }
                }
                paymentAdjustmentDialog.dismiss();
            }
        });

        voucherDialog = new StoreVoucherDialog(dineActivity, vouchers);
        voucherDialog.setListener(new StoreVoucherDialog.OnListener() {

            @Override
            public void doGiveUserVoucher(OrderHistoryResponse.OrderBean orderBean, ArrayList<String> alGoodsIdArr) {
                // A null or empty goods list gives no voucher.
                if (alGoodsIdArr != null && alGoodsIdArr.size() > 0) {
                    giveUserVoucher(orderBean, alGoodsIdArr);
                }
            }
        });

        updateOrNewMemberDialog = new UpdateOrNewMemberDialog(dineActivity, dineActivity.mAPIService, dineActivity.userId, dineActivity.sessionId);
        updateOrNewMemberDialog.setVoiceToFontListener(new UpdateOrNewMemberDialog.VoiceToFontListener() {
            @Override
            public void voiceToFont(EditText et_text_to_font) {
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, dineActivity.str_start_recognition);
                    // Request code 1101 tags the recognizer result. If no speech recognizer is
                    // installed, startActivityForResult throws and a toast is shown instead.
                    startActivityForResult(intent, 1101);
                } catch (Exception e) {
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_device_not_found);
                }
            }
        });

        updateOrNewMemberDialog.setOnListener(new UpdateOrNewMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(Object orderResponse, OrderHistoryResponse.MemberInfo memberInfo) {
                associateSuccess(memberInfo);
            }
        });

        associateMemberDialog = new AssociateMemberDialog(dineActivity, null, dineActivity.mAPIService, dineActivity.userId, dineActivity.sessionId);
        associateMemberDialog.setOnListener(new AssociateMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(OrderHistoryResponse.OrderBean orderBean, MemberResponse.MemberBean memberBean) {
                OrderHistoryResponse.MemberInfo memberInfo = CommonUtils.getMemberInfoFromMemberBean(memberBean);
                associateSuccess(memberInfo);
            }
        });
        shareDialog = new ShareDialog(dineActivity);

    }

    private void reThirdPay() {
        if (currentPayType.pos_type == 3) {
            // Only these third-party pay types (13, 16, 17, 18, 19) are reset. Other pos_type 3
            // types are left as they are.
            if (currentPayType.tplpay_id  == 13
                    || currentPayType.tplpay_id  == 16
                    || currentPayType.tplpay_id  == 17
                    || currentPayType.tplpay_id  == 18
                    || currentPayType.tplpay_id  == 19) {
                resetByPayType(true);
            }
        }
    }


    /**
     * Both amount fields are set to the amount due, and the change and cash input are reset to
     * zero. For example, with 58.5 due, both show 58.5 and change shows 0.
     */
    private void refreshViewPay() {
        tv_set_money.setText(CommonUtils.doubleToString(getShouldMoney()));
        tv_should_pay.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(getShouldMoney()));
        setTvServiceCharge();
        tv_change.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(0.0));
        tv_charge_cash.setText("");
        inputCash = 0;
        strCash = "";
    }

    private void copyMsg(TextView tv) {
        CommonUtils.putTextIntoClip(dineActivity, tv.getText().toString());
        MyToast.showToastInCenter(dineActivity, dineActivity.str_copied);
    }

    private void initWebView()
    {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Pages load without the cache, so each payment page is fetched fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // The qualified call reaches the fragment's own onPageFinished; an unqualified
                // call would resolve to this WebViewClient method and call itself without end.
                DinePayFragment.this.onPageFinished();
            }

        });
    }

    public void onPageFinished()
    {
        if (!isHidden())
        {
            if (isThirdPaymentSelected)
            {
                // Only a visible fragment with a third-party payment selected queues message 1,
                // one second after the page finishes loading.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * 刷新显示支付时 会员显示 View 的布局
     *
     * @param view       刷新的View
     * @param width		 View 的宽
     * @param height		 View 的高度
     * @param halfspacing  间距 一半
     */
    private void setLinearLayoutParams(View view, int width, int height, int halfspacing)
    {
        // Layout params are cast and changed only when the parent is a LinearLayout; for any other
        // parent nothing happens.
        if (view.getParent() instanceof LinearLayout)
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

            if (layoutParams == null)
            {
                layoutParams = new LinearLayout.LayoutParams(width, height);
                view.setLayoutParams(layoutParams);
            } else
            {
                layoutParams.width = width;
                layoutParams.height = height;
            }

            if (view == ll_member)
            {
                // The top margin is added to whatever the params already hold, so params created
                // just above get exactly halfspacing, while reused params grow by halfspacing on
                // each call (8 then 16 for halfspacing 8).
                layoutParams.setMargins(dp, halfspacing + layoutParams.topMargin, 0, 0);
            }
        }
    }

    /**
     * 显示会员信息
     */
    public void updateShowMember()
    {
        dineActivity.setTitleBarVisibility(View.GONE);

        if (customerBean.currentRecord.memberBean == null)
        {
            tv_member.setText(dineActivity.str_select_member);
            tv_member.setTextColor(dineActivity.color_3F3F3F);
            ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
            iv_member.setImageResource(R.drawable.icon_member_big);
        } else
        {
            // A blank or missing full name falls back to the member's mobile number.
            if (customerBean.currentRecord.memberBean.fullname == null
                    || customerBean.currentRecord.memberBean.fullname.trim()
                    .length() == 0)
            {
                CommonUtils.setMsgToTextView(tv_member,
                        customerBean.currentRecord.memberBean.mobilenum);
            } else
            {
                tv_member.setText(customerBean.currentRecord.memberBean.fullname.trim());
            }

            tv_member.setTextColor(dineActivity.color_white);
            ll_member.setBackgroundResource(R.drawable.bg_7eca2a);

            dineActivity.loadImage(customerBean.currentRecord.memberBean.img,
                    iv_member, R.drawable.icon_member);

            iv_member.setImageResource(R.drawable.icon_member_big);
        }
    }

    /**
     * 实时显示购物车信息
     */
    public void updateShoppingCartMsg(boolean isAsk)
    {
        // Only a record with status 1 is refreshed; any other status leaves the pay view as it is.
        if (customerBean.currentDineRecord.status != 1) return;

        dineActivity.alCartGoodsPrice.clear();

        // Typed cash is cleared so the amount field shows the full amount owed again.
        inputCash = 0;
        strCash = "";
        tv_set_money.setText(CommonUtils.doubleToString(getShouldMoney()));

        setButtonClickable(true);

        if (getPaymentStatus(currentPayType, false, false) == 1)
        {
            judgePayType();
            // The same timestamp is stored in askChangePaymentTime and passed to switchPayment, so
            // the field always holds the tag of the most recent switch.
            long tag = System.currentTimeMillis();
            askChangePaymentTime = tag;
            switchPayment(currentPayType, tag);
        } else
        {
            judgePayType();
            resetByPayType(false);

            // An order is created only when the cart has items and something is owed; split pay
            // uses the separate variant.
            if (customerBean.currentRecord.count > 0)
            {
                if (getShouldMoney() > 0.00)
                {
                    if (CommonUtils.isSeperatePay(currentPayType))
                    {
                        createOrde_seperate();
                    } else
                    {
                        createOrder2();
                    }
                } else if (isThirdPaymentSelected)
                {
                    if (!isThirdPaymentPaying)
                    {
                        promptDialog.showDialog(
                                1, dineActivity.str_page_overdue,
                                CommonFileds.DialogType.TYPE_CONFIRM);
                    }
                }
            }
        }

        // The customer display is refreshed only when this customer is the one shown in the dine
        // fragment.
        if (dineActivity.dineFragment.currentDineBean == customerBean)
        {
            CommonUtils.updateDisplay(customerBean.lastFragment, true);
        }

        // The goods price is recomputed only on request; alCartGoodsPrice was cleared above either
        // way.
        if (isAsk)
        {
            dineActivity.setGoodsPrice();
        }
    }

    private void addClickListener(View view)
    {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * 根据打印设置显示打印相关按钮
     */
    private void judgePrintOptions()
    {
        // Print controls are shown only when typeFlag is 1; any other value hides all of them.
        if (typeFlag == 1)
        {
            btn_reTcpClient.setVisibility(View.VISIBLE);
            btn_reLocalClient.setVisibility(View.VISIBLE);
            tv_LocalInfo.setVisibility(View.GONE);
            setPrinterTransfer();
            setKitchenBeanNewToPrinters();

            if (CommonFileds.manageActivity.alPrinterTransfer != null
                    && CommonFileds.manageActivity.alPrinterTransfer.size() > 0)
            {
                // In "net" mode the printer list and TCP reprint button stay hidden whether or not
                // the kitchen transfer is done.
                if (kitchen_transfer_mode.equals("net"))
                {
                    rl_printers.setVisibility(View.GONE);
                    btn_reTcpClient.setVisibility(View.GONE);
                } else
                {
                    // In other modes they show only while some items have not yet reached the
                    // kitchen.
                    if (!allTransferedKitchen)
                    {
                        rl_printers.setVisibility(View.VISIBLE);
                        btn_reTcpClient.setVisibility(View.VISIBLE);
                    } else
                    {
                        rl_printers.setVisibility(View.GONE);
                        btn_reTcpClient.setVisibility(View.GONE);
                    }
                }
            } else
            {
                /*没有转换打印单据*/
                rl_printers.setVisibility(View.GONE);
                btn_reTcpClient.setVisibility(View.GONE);
            }
        } else
        {
            btn_reTcpClient.setVisibility(View.GONE);
            btn_reLocalClient.setVisibility(View.GONE);
            tv_LocalInfo.setVisibility(View.GONE);
            rl_printers.setVisibility(View.GONE);

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (hidden)
        {
            dineActivity.tv_receipt_img.setVisibility(View.GONE);
        } else
        {
            dineActivity.setReceiptBtStatus();
            left_scrollView.scrollTo(0, 0);
        }

        showReceiptView(!hidden);

        if (!hidden)
        {
            // The pay view refreshes only once a customer is bound, the views exist and the pay
            // page is visible.
            if (customerBean != null)
            {
                if (tv_total != null)
                {
                    if (view_pay.getVisibility() == View.VISIBLE)
                    {
                        // Back navigation is blocked while the pay page is showing.
                        dineActivity.forbidBack = true;

                        updateMemberCardMsg();

                        /** 显示打印 */
                        judgePrintOptions();

                        inputCash = 0;
                        strCash = "";
                        tv_set_money.setText(CommonUtils.doubleToString(getShouldMoney()));

                        setButtonClickable(true);

                        if (getPaymentStatus(currentPayType, false, false) == 1)
                        {
                            judgePayType();
                            long tag = System.currentTimeMillis();
                            askChangePaymentTime = tag;
                            switchPayment(currentPayType, tag);
                        } else
                        {
                            judgePayType();
                            resetByPayType(false);

                            // Unlike updateShoppingCartMsg, showing the page creates no order; it
                            // only warns about a stale third-party payment.
                            if (isThirdPaymentSelected)
                            {
                                if (!isThirdPaymentPaying)
                                {
                                    promptDialog.showDialog(
                                            1, dineActivity.str_page_overdue,
                                            CommonFileds.DialogType.TYPE_CONFIRM);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The superclass is notified only after the pay view has been refreshed.
        super.onHiddenChanged(hidden);
    }

    private void judgePayType()
    {
        // With nothing owed, the first pay type with pos_type 1 is selected unless the current one
        // already has it; if the list holds none, the selection stays as it is.
        if (getShouldMoney() == 0 && (currentPayType == null || currentPayType.pos_type != 1))
        {
            for (PayType payType : payTypes)
            {
                if (payType.pos_type == 1)
                {
                    currentPayType = payType;
                    payTypeAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * description:支付时候 切换支付方式
     * param payType 支付方式
     */
    public void changePayType(PayType payType)
    {
        //check member
        if (payType.pos_type == 4)
        {
            if (customerBean.currentRecord.memberBean == null)
            {
                promptDialog.
                        showDialog(dineActivity.str_tips38.replace(CommonFileds.FLAG_STRING,
                                CommonUtils.getPayTypeName(payType)),
                                CommonFileds.DialogType.TYPE_PROMPT);
                return;
            } else if (customerBean.currentRecord.memberBean.project_id == 0)
            {
                promptDialog.showDialog(dineActivity.str_tips39.
                        replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(payType)),
                        CommonFileds.DialogType.TYPE_PROMPT);
                return;
            }
        }

        ArrayList<Integer> internPayTypes = new ArrayList<>(
                Arrays.asList(0, 1, 2));

        // When nothing is owed, switching is allowed only if both the current and the new pay type
        // have pos_type 0, 1 or 2; a null current pay type is refused as well.
        if (getShouldMoney() == 0.00 && (currentPayType == null
                || internPayTypes.indexOf(currentPayType.pos_type) == -1
                || internPayTypes.indexOf(payType.pos_type) == -1))
        {
            promptDialog.showDialog(
                    getString(R.string.str_tips17_1,
                            payType.pay_name),
                    CommonFileds.DialogType.TYPE_PROMPT);
            return;
        }

        if (getPaymentStatus(payType, false, true) == 1)
        {
            // Pending message 2 is dropped before a new switch is started.
            handler.removeMessages(2);
            long tag = System.currentTimeMillis();
            askChangePaymentTime = tag;
            switchPayment(payType, tag);
        } else
        {
            currentPayType = payType;
            payTypeAdapter.notifyDataSetChanged();

            // Choosing a split pay type opens the adjustment dialog before the view is reset.
            if (CommonUtils.isSeperatePay(payType))
            {
                showPaymentAdjustmentDialog();
            }

            resetByPayType(false);
        }

        if (dineActivity.dineFragment.currentDineBean == customerBean)
        {
            CommonUtils.updateDisplay(customerBean.lastFragment, true);
        }
    }

    public void showPaymentAdjustmentDialog()
    {
        ArrayList<PaymentBean.PaymentBean2> payments = new ArrayList<>();
        double totalPaid = 0;

        // Existing split payments prefill the dialog with their amounts, so parts of 30.00 and
        // 20.00 give totalPaid 50.00.
        int seperate_size = seperatePayTypes.size();
        if (seperate_size > 0)
        {
            for (PaymentBean.PaymentBean1 payTypeBean : seperatePayTypes)
            {
                PaymentBean.PaymentBean2 payment = new PaymentBean.PaymentBean2();

                payment.pay_id = payTypeBean.pay_id;
                payment.pay_name = payTypeBean.pay_name;
                payment.pos_type = payTypeBean.pos_type;
                payment.xrate_id = payTypeBean.xrate_id;
                payment.price = CommonUtils.getFormatNumber(payTypeBean.price);

                payment.priceStr = CommonUtils.doubleToString2(payTypeBean.price);
                // totalPaid adds up the formatted price, not the raw one.
                totalPaid += payment.price;

                payments.add(payment);
            }
        } else
        {
            // With no split payments yet, every till pay type except member pay and entries with a
            // seperate_name is offered, with no amount and totalPaid 0.
            for (PayType payType : CommonFileds.currentPos.pos_list)
            {
                // check member pay
                if (payType.pos_type != 4 && payType.seperate_name == null)
                {
                    PaymentBean.PaymentBean2 pay = new PaymentBean.PaymentBean2();
                    pay.pay_id = payType.tplpay_id;
                    pay.pay_name = CommonUtils.getPayTypeName(payType);
                    pay.pos_type = payType.pos_type;
                    pay.xrate_id = payType.xrate_id;
                    payments.add(pay);
                }
            }
        }

        paymentAdjustmentDialog.showDialog(null, getShouldMoney(),
                totalPaid, payments,
                PaymentAdjustmentDialog.OperateType.ORDER_SEPERATE);
    }

    /**
     * 取消倒计时
     */
    private void removeCountDownAutoClose()
    {
        // The countdown is cancelled only while the pay-complete button is visible; otherwise this
        // call does nothing.
        if (tv_pay_complete.getVisibility() == View.VISIBLE)
        {

            if (countDownHandler_auto_close != null)
            {
                countDownHandler_auto_close.removeMessages(5);
            }
            if (countDownHandler_forbit_btnsure != null)
            {
                countDownHandler_forbit_btnsure.removeMessages(6);
            }

            tv_pay_complete.setText(dineActivity.str_pay_complete);
            tv_cancel_countdown.setVisibility(View.GONE);
            // Setting this flag and removing messages 5 and 6 stops both countdowns, and the sure
            // button is enabled again.
            stopCountDownClose = true;

            dineActivity.forbit_btnsure = false;
            setBtnsureEnable(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_receipt:
                dineActivity.checkOrderDialog.showDialog(
                        dineActivity.dineFragment.currentDineBean.currentDineRecord, false);
                break;

            case R.id.ll_transfer_no:
                kitchen_transfer_mode = "tcp";

                iv_status.setImageResource(R.drawable.icon_unselected);

                // Right after ll_transfer_mode was chosen, the flag is reset before the toggle.
                // This makes the first tap here always select "do not send to kitchen".
                if (tempFlag) {
                    notSendToKitchen = false;
                    tempFlag = false;
                }

                notSendToKitchen = !notSendToKitchen;

                if (notSendToKitchen)
                    iv_transfer_no.setImageResource(R.drawable.icon_selected);
                else
                    iv_transfer_no.setImageResource(R.drawable.icon_unselected);
                break;

            case R.id.ll_transfer_mode:
                iv_transfer_no.setImageResource(R.drawable.icon_unselected);

                tempFlag = true;
                notSendToKitchen = false;
                kitchen_transfer_mode = "tcp";

                iv_status.setImageResource(R.drawable.icon_unselected);
                break;

            case R.id.rootView:
                removeCountDownAutoClose();
                break;

            case R.id.ll_all:
                // Separate try blocks, so a failure sending to the printer still lets the manager
                // send run.
                try {
                    sendOrderToPrinter();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    sendOrderToManager();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ll_member:
                dineActivity.goToSetMember(ll_member, false);
                break;

            case R.id.ll_set_money:
                CommonUtils.playButtonClickSound(dineActivity);

                strCash = CommonUtils.getPrettyNumber(tv_set_money.getText()
                        .toString());

                if (strCash == null || strCash.equals("")) {
                    inputCash = 0;
                } else {
                    // A trailing decimal point left while typing is completed first, e.g. "12."
                    // becomes "12.0" and gives 12.
                    if (strCash.endsWith(".")) {
                        inputCash = CommonUtils.getFormatNumber(Double
                                .parseDouble(strCash + "0"));
                    } else {
                        inputCash = CommonUtils.getFormatNumber(Double
                                .parseDouble(strCash));
                    }
                }

                tv_charge_cash.setText(dineActivity.str_rmb_flag + strCash);

                // Change is cash minus amount due, never negative. For example, 100 paid on 86.5
                // due shows 13.5; 80 paid shows 0.
                if (inputCash >= getShouldMoney()) {
                    tv_change.setText(dineActivity.str_rmb_flag
                            + CommonUtils.doubleToString(inputCash
                            - getShouldMoney()));
                } else {
                    tv_change.setText(dineActivity.str_rmb_flag
                            + CommonUtils.doubleToString(0));
                }

                break;

            case R.id.iv_property_status:
                removeCountDownAutoClose();
                // The tag serves as the open flag: non-null means the list is expanded, so tapping
                // toggles it.
                if (iv_property_status.getTag() == null) {
                    setPropertyStatus(iv_property_status);
                } else {
                    setPropertyStatus(null);
                }
                break;

            case R.id.iv_add_voucher:
                removeCountDownAutoClose();
                giveVoucher1();
                break;

            case R.id.iv_share_voucher:
                removeCountDownAutoClose();
                shareSomething();
                break;

            case R.id.tv_associated_member:
            case R.id.tv_new_member:
                removeCountDownAutoClose();
                OrderHistoryResponse.OrderBean orderBean1 = new OrderHistoryResponse.OrderBean();
                // The dialogs receive the current order id as a string parent id.
                orderBean1.parent_order_id = user_order_id + "";
                orderBean1.tangshi_arr = new OrderHistoryResponse.TangShiOrderMsg();
                // Contact fields are prefilled only when customerBean and its currentRecord exist;
                // otherwise the dialogs open with empty fields.
                if (customerBean != null && customerBean.currentRecord != null) {
                    orderBean1.tangshi_arr.user_name = customerBean.currentDineRecord.user_name;
                    orderBean1.tangshi_arr.phone = customerBean.currentDineRecord.phone;
                    orderBean1.tangshi_arr.eamil = customerBean.currentDineRecord.eamil;
                    orderBean1.tangshi_arr.address = customerBean.currentDineRecord.address;
                }

                switch (view.getId()) {
                    case R.id.tv_associated_member:
                        associateMemberDialog.showDialog(orderBean1,
                                updateOrNewMemberDialog, waitDialog);
                        break;


                    case R.id.tv_new_member:
                        MemberApplyList.MemberApplyBean memberApplyBean = new MemberApplyList.MemberApplyBean();
                        if (customerBean != null && customerBean.currentRecord != null) {
                            memberApplyBean.fullname = customerBean.currentDineRecord.user_name;
                            memberApplyBean.mobilenum = customerBean.currentDineRecord.phone;
                            memberApplyBean.e_mail = customerBean.currentDineRecord.eamil;
                            memberApplyBean.belongings_selfkeep = customerBean.currentDineRecord.address;
                        }

                        updateOrNewMemberDialog.showDialog(null,
                                memberApplyBean, orderBean1);
                        break;
                }
                break;

            case R.id.tv_cancel_countdown:
                removeCountDownAutoClose();
                break;

            // For an unpaid third-party method, the QR code is shown and message 1 is posted after
            // 3 seconds. The order is not created on this path.
            case R.id.tv_create_no_pay:
                tv_create_no_pay.setVisibility(View.GONE);
                if (isThirdPaymentSelected) {
                    if (!isThirdPaymentPaying) {
                        isOverDue = false;
                        updateWebViewToShowQR();
                        handler.sendEmptyMessageDelayed(1, 3000);
                        return;
                    }
                }

                createOrder3();
                break;

            case R.id.ll_use_member_card:
                // An alpha below 1 marks the member card as unusable. Its tag then holds the text
                // explaining why.
                if (iv_member_card.getAlpha() < 1) {
                    promptDialog.showDialog(iv_member_card.getTag().toString(),
                            CommonFileds.DialogType.TYPE_PROMPT);
                } else {
                    checkMemberCard();
                }
                break;

            case R.id.tv_search_result:
                if (!CommonUtils.isNetworkConnected(dineActivity)) {
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
                    return;
                }

                // A new timestamp marks this query as the latest one.
                askOrderStatusTime = System.currentTimeMillis();
                askOrderStatus(askOrderStatusTime, true);
                break;

            case R.id.tv_cancel_order:
            case R.id.tv_cancel_order1:
                // For pos_type 3, pending messages 1 and 2 are dropped so no scheduled step runs
                // during cancel. The status query then reuses the last request time.
                payCancelFlag = 3;
                if (currentPayType.pos_type == 3) {
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                }

                askOrderStatus(askOrderStatusTime, true);
                break;

            case R.id.tv_cancel_pay:
                payCancelFlag = 2;

                // pos_type 3 must first query the order status with a new timestamp. Other types
                // hand flag 2 straight to payHandler.
                if (currentPayType.pos_type == 3) {
                    handler.removeMessages(2);
                    handler.removeMessages(1);

                    askOrderStatusTime = System.currentTimeMillis();
                    askOrderStatus(askOrderStatusTime, true);
                } else {
                    payHandler.sendEmptyMessage(payCancelFlag);
                }
                break;

            case R.id.tv_left:
                payCancelFlag = 1;
                payHandler.sendEmptyMessage(payCancelFlag);
                break;

            case R.id.tv_print:// 打印
                // When the stored connection type is "0", printing is skipped.
                if (LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0")) {
                    return;
                }

                goToPrint();
                break;

            case R.id.btn_reTcpClient:
                TCPUtils.resetTcpClient(dineActivity, 0);
                break;

            case R.id.btn_reLocalPrinter:
                resetLocalWifiPrinter();
                break;

            case R.id.tv_right_print:
            case R.id.tv_right:
                try {
                    // Acts only while the pay view is shown and payment is not yet complete, and
                    // only if this fragment is the last one the dine bean opened.
                    if (view_pay.getVisibility() == View.VISIBLE && tv_pay_complete.getVisibility() == View.GONE) {
                        if (dineActivity.dineFragment.currentDineBean.lastFragment instanceof DinePayFragment) {
                            if (currentPayType != null && currentPayType.pos_type == 4) {
                                // 记账本的支付方式，必须是已关联会员，且已录入会员资料
                                if (customerBean.currentRecord.memberBean == null) {
                                    promptDialog.showDialog(dineActivity.str_tips38.replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(currentPayType)),
                                            CommonFileds.DialogType.TYPE_PROMPT);
                                    return;
                                } else if (customerBean.currentRecord.memberBean.project_id == 0) {
                                    promptDialog.showDialog(dineActivity.str_tips39.replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(currentPayType)),
                                            CommonFileds.DialogType.TYPE_PROMPT);
                                    return;
                                }
                            }

                            if (currentPayType != null && currentPayType.pos_type == 1) {
                                // 收取的现金不足
                                if (!CommonUtils.isSeperatePay(currentPayType) && inputCash < getShouldMoney()) {
                                    promptDialog
                                            .showDialog(dineActivity.str_tips7, CommonFileds.DialogType.TYPE_PROMPT);
                                    return;
                                }
                            }

                            // An empty cart is rejected, and the buttons are re-enabled so the
                            // user can go back and add goods.
                            if (customerBean.currentRecord.chooseFragment.choosedBeans.size() == 0) {
                                MyToast.showToast(dineActivity, dineActivity.str_order_no_goods, Gravity.BOTTOM);
                                setButtonClickable(true);
                                return;
                            }

                            // The two buttons share this path; only tv_right_print turns printing
                            // on for the order.
                            if (view.getId() == R.id.tv_right_print) {
                                allowPrint = true;
                            } else {
                                allowPrint = false;
                            }

                            ll_left.setVisibility(View.GONE);

                            // Third-party payments only mark the order as paid, timestamped so the
                            // result can be tied to this request. They return before the lock
                            // release and order creation below.
                            if (isThirdPaymentSelected) {
                                setOrderStatusIsPaidTime = System.currentTimeMillis();
                                setOrderStatusIsPaid(setOrderStatusIsPaidTime);

                                return;
                            }

                            if (CommonFileds.dineChooseFragment != null) {
                                CommonFileds.dineChooseFragment.doneLockLeave();
                            }

                            if (CommonUtils.isSeperatePay(currentPayType)) {
                                createOrde_seperate();
                            } else {
                                createOrder2();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_pay_complete:
                transferKitchenComplete();
                break;

            default:
                break;
        }
    }
    /**
     * The voucher message is built only for a linked member, with member vouchers listed before
     * this order's vouchers. Without a member, the share dialog gets a null message and only the
     * customer contact details.
     */
    public void shareSomething() {
        String voucherShareMsg2 = null;
        String mail = null;
        MemberResponse.MemberBean memberBean = null;
        String def_mobilenum = null;
        String eamil = null;
        String phone = null;
        if (customerBean != null && customerBean.currentRecord != null) {
            eamil = customerBean.currentDineRecord.eamil;
            phone = customerBean.currentDineRecord.phone;
        }

        if (customerBean.currentRecord != null && customerBean.currentRecord.memberBean != null) {
            memberBean = customerBean.currentRecord.memberBean;
            mail = customerBean.currentRecord.memberBean.mail;
            def_mobilenum = customerBean.currentRecord.memberBean.def_mobilenum;
            ArrayList<StoreVoucher> list = new ArrayList<>();
            list.addAll(memberVoucherAdapter.getVoucherBeans());
            list.addAll(orderVoucherAdapter.getVoucherBeans());
            String fullname = customerBean.currentRecord.memberBean.fullname;
            String stores_name = CommonFileds.currentStore.stores_name;
            voucherShareMsg2 = CommonUtils.getVoucherShareMsg2(dineActivity, fullname, stores_name, orderVoucherAdapter.getVoucherBeans(), list);
        }
        shareDialog.showDialog(voucherShareMsg2, eamil, phone, mail, def_mobilenum, memberBean,0);
    }

    /** 打开或关闭会员优惠券或订单优惠券列表
     */
    private void setPropertyStatus(Object object) {
        iv_property_status.setTag(object);
        if (object != null) {
            iv_property_status.setImageResource(R.drawable.icon_arrow_up);
            lv_property.setVisibility(View.VISIBLE);
        } else {
            iv_property_status.setImageResource(R.drawable.icon_arrow_down);
            lv_property.setVisibility(View.GONE);
        }
    }

    //检查离转后厨的情况
    private boolean isSelectPrinter() {
        if (CommonFileds.manageActivity.alPrinterTransfer == null) {
            return false;
        }
        int size = CommonFileds.manageActivity.alPrinterTransfer.size();
        int printerNum = 0;
        boolean hasPrinter = false;
        // Rebuilt on every call, so it holds only the printers that failed in this check. The
        // prompt in transferKitchenComplete shows this list.
        notToTargetPrinters.clear();

        for (StoreBean.PrinterMsg printerMsg : CommonFileds.manageActivity.alPrinterTransfer) {
            String tcp_ip = printerMsg.tcp_ip;

            if (printerMsg.type == null) continue;

            if (printerMsg.type.equals("printer") || printerMsg.type.equals("follow") || printerMsg.type.equals("manager")) {
                TcpSendStatus bean = hmTcpSendStatus.get(printerMsg.tcp_ip);

                // A printer with no entry in hmTcpSendStatus is neither counted nor added to the
                // retry list.
                if (bean != null) {
                    if (bean.deliveryNum > 0 || bean.printedNum > 0 || bean.isAlreadyIn || bean.isNotIn) {
                        printerNum += 1;
                    } else {
                        // A new PrinterMsg is built so the retry list holds its own objects. The
                        // kitchen bean fields are still shared with the source entry.
                        StoreBean.PrinterMsg bean1 = new StoreBean.PrinterMsg(printerMsg.printer_id, printerMsg.printer_name, printerMsg.tcp_ip, printerMsg.tcp_port);
                        bean1.type = printerMsg.type;
                        bean1.kitchenBeanNew = printerMsg.kitchenBeanNew;
                        bean1.alI_KitchenBeanNew = printerMsg.alI_KitchenBeanNew;

                        // Manager entries count toward the total but are never offered for resend.
                        // Only printer and follow entries are copied into the retry list.
                        if (printerMsg.type.equals("printer") || printerMsg.type.equals("follow")) {
                            notToTargetPrinters.add(bean1);
                        }
                    }
                }

                hasPrinter = true;
            }
        }

        if (hasPrinter) {
            if (printerNum >= size) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * A fresh dialog is built for each prompt so its listeners reference the current fragment
     * state. Confirm with type 2 forces the transfer with mode 1. Any dismissal clears
     * localKitchen.
     */
    private void newPromptDialogReverse() {
        if (promptDialg_transferKitchen != null) {
            promptDialg_transferKitchen = null;
        }

        promptDialg_transferKitchen = new ReversePromptDialog(dineActivity, null);
        promptDialg_transferKitchen.setOnListener(new ReversePromptDialog.OnListener() {

            @Override
            public void confirm(int type) {
                if (type == 2) {
                    try {
                        transferKitchenWaimai(waiMaiResponse, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                promptDialg_transferKitchen.dismiss();
            }

            @Override
            public void other() {
                promptDialg_transferKitchen.dismiss();
            }
        });
        promptDialg_transferKitchen.setOnDismissListener(new ReversePromptDialog.OnDismissListener() {

            @Override
            public void onDismiss(int tag) {
                localKitchen = false;
            }
        });

    }


    /**
     * typeFlag 1 means the order is placed and sent to the kitchen. If some kitchen printers did
     * not receive it in tcp mode, the user chooses between forced transfer and skipping. In every
     * other case the pay view closes through subFragment1.
     */
    private void transferKitchenComplete() {
        if (typeFlag == 1) {
            //已下单
            if (!allTransferedKitchen) {
                if (!isSelectPrinter() && kitchen_transfer_mode.equals("tcp")) {
                     //未转单成功，转后厨按钮有效
                    if (dineActivity.forbit_btnsure) {
                        return;
                    }

                    newPromptDialogReverse();
                    promptDialg_transferKitchen.showDialog(2, CommonFileds.DialogType.TYPE_CONFIRM,

                            dineActivity.need_select_printer,
                            dineActivity.str_force_transfer_kitchen,
                            dineActivity.str_cancel,
                            dineActivity.str_nousefor_transfer_kitchen, notToTargetPrinters);
                } else {
                    try {
                        setBtnsureEnable(true);
                        // All printers are accounted for, or the mode is not tcp, so the transfer
                        // runs directly with mode 2.
                        transferKitchenWaimai(waiMaiResponse, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    view_pay.setVisibility(View.VISIBLE);
                    dineActivity.subFragment1();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                view_pay.setVisibility(View.VISIBLE);
                dineActivity.subFragment1();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * wifi小票机，手动点击断开连接和连接
     */
    private void resetLocalWifiPrinter() {
        // Type "1" uses the wifi receipt printer. An open connection on manager index 0 is closed
        // first. It reconnects only when both the front IP and port are stored.
        printer_connect_type = LocalPreference.getInstance(dineActivity)
                .getString("printer_connect_type");
        strIp = sessionManager.getSettingsDetails().get("front_ip");
        strPort = sessionManager.getSettingsDetails().get("front_port");

        if (printer_connect_type.equals("1")) {
            DeviceConnFactoryManager manager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (manager != null && manager.getConnState()) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].closePort(0);
                MyToast.showToastInCenter(dineActivity,
                        dineActivity.getString(R.string.str_disconnect_success));
            }

            if (strIp != null && strPort != null) {
                MyPrinter.getInstance(dineActivity).wifiConn(strIp, strPort);
            }
        }
    }

    /**
     * Locks the left button, marks a third-party payment as in progress and decides where the QR
     * shows.
     */
    private void updateWebViewToShowQR() {// 显示第三方支付
        setTvLeftClickAble(false);
        isThirdPaymentPaying = true;
        String screenMode = sessionManager.getSettingsDetails().get("screen_mode");
        iv_native_scan.setVisibility(View.GONE);
        // In "one" screen mode the QR is shown on this screen, and only PayMe (13) loads a web
        // page for it. In any other mode a wait tip appears here and the secondary display is
        // refreshed instead.
        if ("one".equals(screenMode)) {
            if (currentPayType != null && currentPayType.tplpay_id == 13) {
                webView.setVisibility(View.VISIBLE);
                // String concatenation turns a null orderSn into the text "null", so the order
                // number must be set before this runs.
                webView.loadUrl(CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Home/PosApi/pos_payme_paycode/order_sn/" + orderSn);
            } else {
                webView.setVisibility(View.GONE);
            }
            ll_scrollview.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            tv_tip.setText(dineActivity.str_please_wait);
            ll_scrollview.setVisibility(View.VISIBLE);
            // 仅当前会话更新副屏
            if (dineActivity.dineFragment.currentDineBean == customerBean) {
                CommonUtils.updateDisplay(customerBean.lastFragment, true);
            }
        }
        // Queues message 2 after 120000 ms (2 minutes). askToCancelOrder removes it.
        handler.sendEmptyMessageDelayed(2, 120000);
        if (currentPayType != null && currentPayType.tplpay_id == 13) {// payme
            showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id, orderSn);
        } else {
            showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
        }
    }

    /**
     * Same screen-mode split as the web QR, but it shows a natively generated bitmap and does not
     * queue a timeout.
     */
    private void updateNativePayQR(Bitmap bitmap) {
        isThirdPaymentPaying = true;
        String screenMode = sessionManager.getSettingsDetails().get("screen_mode");
        webView.setVisibility(View.GONE);
        if ("one".equals(screenMode)) {
            iv_native_scan.setVisibility(View.VISIBLE);
            tv_search_result.setVisibility(View.GONE);
            ll_scrollview.setVisibility(View.GONE);
            // A null bitmap leaves whatever image the view already held.
            if (bitmap != null) {
                iv_native_scan.setImageBitmap(bitmap);
            }
        } else {
            iv_native_scan.setVisibility(View.GONE);
            tv_tip.setText(dineActivity.str_please_wait);
            ll_scrollview.setVisibility(View.VISIBLE);
            // 仅当前会话更新副屏
            if (dineActivity.dineFragment.currentDineBean == customerBean) {
                CommonUtils.updateDisplay(customerBean.lastFragment, true);
            }
        }
    }

    public void askToCancelOrder(final boolean needShowProgress, final boolean needAsk) {
        // Message 2 is the wait timeout queued when a payment starts. Both it and message 1 are
        // dropped before cancelling so neither fires after the cancel.
        handler.removeMessages(2);
        handler.removeMessages(1);
        if (needAsk) {
            // The timestamp is taken before the cancel request is issued.
            askOrderStatusTime = System.currentTimeMillis();
            askCancelOrder(needShowProgress);
        } else {
            realCancelOrder();
        }
    }

    private void realCancelOrder() {
        // With isThirdPaymentSelected false, the next getPaymentStatus call returns 0.
        orderSn = null;
        isThirdPaymentSelected = false;
        setButtonClickable(true);
        ll_left.setVisibility(View.VISIBLE);
        tv_create_no_pay.setText(dineActivity.str_go_pay);
        tv_cancel_order.setVisibility(View.VISIBLE);
        tv_create_no_pay.setVisibility(View.VISIBLE);
        ll_right_step.setVisibility(View.GONE);

        webView.setVisibility(View.GONE);
        ll_scrollview.setVisibility(View.VISIBLE);
        tv_tip.setText(dineActivity.str_cancel_success);
        // 取消成功后，如果是当前会话，更新副屏状态
        if (dineActivity.dineFragment.currentDineBean == customerBean) {
            CommonUtils.updateDisplay(customerBean.lastFragment, true);
        }
    }

    /**
     * Does nothing while tv_pay_complete is null.
     */
    private void setBtnsureEnable(boolean b) {
        if (tv_pay_complete != null) {
            if (b) {
                tv_pay_complete.setEnabled(true);
                tv_pay_complete.setBackgroundResource(R.drawable.bg_f7b500);
            } else {
                tv_pay_complete.setEnabled(false);
                tv_pay_complete.setBackgroundResource(R.drawable.bg_disable);
            }
        }
    }

    /**
     * Returns the page to its unpaid starting state: it clears amounts, vouchers and split
     * payments, cancels pending handler messages and picks the first pay type. currentPayType must
     * be set before getPaymentStatus and resetByPayType, because both read it.
     */
    public void resetAll() {
        // Any exception here, such as a missing currentRecord, is swallowed so the rest of the
        // reset still runs.
        try {
            customerBean.currentRecord.round_price = 0;
            customerBean.currentRecord.pos_order_price = 0;
            customerBean.currentRecord.pos_order_priceTemp = 0;
        } catch (Exception e) {
        }
        vouchers.clear();
        orderVouchers.clear();

        tv_cancel_countdown.setVisibility(View.VISIBLE);

        seperatePayTypes.clear();

        updateShowMember();

        setButtonClickable(true);
        setTvLeftClickAble(true);
        ll_left.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.VISIBLE);
        tv_msg.setText(dineActivity.str_pay);
        view_print.setVisibility(View.GONE);
        ll_right_step.setVisibility(View.VISIBLE);
        tv_cancel_countdown.setVisibility(View.GONE);
        tv_pay_complete.setVisibility(View.GONE);
        ll_transfer_mode.setVisibility(View.VISIBLE);
        ll_transfer_no.setVisibility(View.VISIBLE);
        if (countDownHandler_forbit_btnsure != null) {
            dineActivity.forbit_btnsure = false;
            countDownHandler_forbit_btnsure.removeMessages(6);
        }
        if (countDownHandler_auto_close != null) {
            countDownHandler_auto_close.removeMessages(5);
            stopCountDownClose = false;// 启动自动关闭
        }
        if (countDownHandler != null) {
            countDownHandler.removeMessages(1);
        }

        view_pay.setVisibility(View.VISIBLE);
        view_print.setVisibility(View.GONE);
        tv_total.setText(dineActivity.str_rmb_flag + getShouldMoney());
        inputCash = 0;
        strCash = "";
        waitNum = "";
        isPrinted = false;
        // With an empty list currentPayType becomes null, and resetByPayType then only toasts that
        // there is no payment method.
        if (payTypes.size() > 0) {
            currentPayType = payTypes.get(0);
        } else {
            currentPayType = null;
        }
        payTypeAdapter.notifyDataSetChanged();
        orderSn = null;
        isThirdPaymentSelected = false;
        orderSuccess = false;
        isCreateOrderSuccess = false;
        isUseMemberCard = false;
        // isThirdPaymentSelected was cleared just above, so this call returns 0 and
        // resetByPayType(true) runs. The call still restamps askOrderStatusTime and drops message
        // 1.
        if (getPaymentStatus(currentPayType, true, false) == 1) {
            askChangePaymentTime = System.currentTimeMillis();
            this.switchPayment(currentPayType, askChangePaymentTime);
        } else {
            resetByPayType(true);
        }

        tv_LocalInfo.setVisibility(View.GONE);
        notSendToKitchen = false;
        dineActivity.forbidBack = false;
        dineActivity.forbit_btnsure = false;
        if (printerHandler != null) {
            printerHandler.removeMessages(1);
            printerHandler.removeMessages(2);
        }

        // table_type 1 keeps the pay-now button disabled; every other table type enables it.
        if (customerBean.currentDineRecord.table_type == 1) {
            tv_pay_complete.setEnabled(false);
        } else {
            tv_pay_complete.setEnabled(true); //立即买单按钮可用
        }

        // This list lives on the shared manage activity, so clearing it empties it for every user
        // of that activity.
        CommonFileds.manageActivity.alPrinterTransfer.clear();
        hmTcpSendStatus.clear();
        allTransferedKitchen = false;
    }

    /**
     * Returns 0 when no pay type is given or no third-party payment is selected, 1 to go on, and 2
     * to stop. When a pay type is given, it first restamps askOrderStatusTime and drops pending
     * message 1. For pos_type 3 while resetting, it shows only the cancel button and returns 2.
     * Outside a reset, only tplpay_id 13, 16, 17 and 18 may return 1, and only when isOnLine is
     * true. Any other pos_type returns 1.
     */
    private int getPaymentStatus(PayType payType, boolean isReset, boolean isOnLine) {
        if (payType != null) {
            askOrderStatusTime = System.currentTimeMillis();
            handler.removeMessages(1);
        }
        if (payType != null) {
            if (isThirdPaymentSelected) {
                if (payType.pos_type == 3) {
                    if (isReset) {
                        ll_left.setVisibility(View.VISIBLE);
                        tv_cancel_order.setVisibility(View.VISIBLE);
                        tv_create_no_pay.setVisibility(View.GONE);
                        return 2;
                    } else {
                        if (payType.tplpay_id == 13 || payType.tplpay_id == 16 || payType.tplpay_id == 17 || payType.tplpay_id == 18 || payType.tplpay_id == 19) {
                            if (isOnLine) {
                                return 1;
                            } else {
                                return 2;
                            }
                        } else {
                            MyToast.showToastInCenter(dineActivity, "暂不支持该支付方式");
                            return 2;
                        }
                    }
                }
                return 1;
            }
        }
        return 0;
    }

    private void resetByPayType(boolean isReset) {
        iv_native_scan.setVisibility(View.GONE);
        if (currentPayType != null) {
            // For PayMe (13) and 17, pending message 1 is kept; for every other pay type it is
            // cleared.
            if (currentPayType.tplpay_id != 13 && currentPayType.tplpay_id != 17) {
                handler.removeMessages(1);
            }
            String str_should_pay = dineActivity.str_rmb_flag + CommonUtils.doubleToString(getShouldMoney());
            // 第一方支付（现金支付）
            if (currentPayType.pos_type == 1 && currentPayType.seperate_name == null) {
                ll_left.setVisibility(View.VISIBLE);
                tv_cancel_order.setVisibility(View.VISIBLE);
                tv_create_no_pay.setVisibility(View.GONE);
                ll_right_step.setVisibility(View.VISIBLE);
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);

                tv_should_pay.setText(str_should_pay);
                setTvServiceCharge();
                tv_charge_cash.setText(dineActivity.str_rmb_flag + strCash);

                // Change is input minus amount due, floored at zero. For example, 38.5 due with 50
                // given shows 11.5, and 30 given shows 0.
                if (inputCash >= getShouldMoney()) {
                    tv_change.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(inputCash - getShouldMoney()));
                } else {
                    tv_change.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(0));
                }

                tv_total.setText(str_should_pay);
                tv_total.setVisibility(View.GONE);

                tv_prompt.setText(dineActivity.str_cash);
                ll_seperate_msg.setVisibility(View.GONE);
                ll_input.setVisibility(View.VISIBLE);
                ll_member.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                tv_search_result.setVisibility(View.GONE);
                ll_scrollview.setVisibility(View.GONE);
            } else {
                // 其它支付方式
                if (currentPayType.pos_type == 3) {
                    ll_right_step.setVisibility(View.GONE);
                    // FLAG_STRING in the template is swapped for the pay type name, and the result
                    // is rendered as HTML.
                    tv_prompt.setText(Html.fromHtml(dineActivity.str_tips14.replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(currentPayType))));
                    ll_member.setVisibility(View.GONE);
                    if (isReset) {
                        ll_left.setVisibility(View.VISIBLE);
                        tv_cancel_order.setVisibility(View.VISIBLE);
                        tv_create_no_pay.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        tv_search_result.setVisibility(View.GONE);
                        ll_scrollview.setVisibility(View.GONE);
                    } else {
                        if (currentPayType.tplpay_id == 13) {//PayMe
                            ll_left.setVisibility(View.VISIBLE);
                            if (isThirdPaymentSelected) {
                                tv_cancel_order.setVisibility(View.VISIBLE);
                                tv_create_no_pay.setVisibility(View.GONE);
                                // 确定是否 需要显示二维码
                                String screenMode = sessionManager.getSettingsDetails().get("screen_mode");
                                if ("one".equals(screenMode)) {
                                    webView.setVisibility(View.VISIBLE);
                                    tv_search_result.setVisibility(View.GONE);
                                    ll_scrollview.setVisibility(View.GONE);
                                    webView.loadUrl(CommonFileds.payMeUrl + orderSn);
                                } else {
                                    webView.setVisibility(View.GONE);
                                    tv_tip.setText(dineActivity.str_please_wait);
                                    ll_scrollview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tv_cancel_order.setVisibility(View.VISIBLE);
                                tv_create_no_pay.setVisibility(View.GONE);
                                webView.setVisibility(View.GONE);
                                ll_scrollview.setVisibility(View.VISIBLE);
                                tv_tip.setText(dineActivity.str_please_wait);
                                createOrder3();
                            }
                        } else if (currentPayType.tplpay_id == 16 || currentPayType.tplpay_id == 18 || currentPayType.tplpay_id == 19) {
                            // A null baseTCPClient leads to the prompt to enter the terminal IP
                            // and port. Otherwise it connects and blocks the calling thread for
                            // 200 ms before creating the order, giving the connection a moment to
                            // open.
                            if (gpapTcpClient.baseTCPClient != null) {
                                gpapTcpClient.connect();
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                createOrder3();
                            } else {
                                if (currentPayType.tplpay_id == 16) {
                                    // 300000 ms is 5 minutes and applies only to tplpay_id 16. The
                                    // message is removed again below, before the failure dialog
                                    // opens.
                                    int timeout = 300000;// 5分钟
                                    handler.sendEmptyMessageDelayed(2, timeout);
                                }
                                int type = currentPayType.tplpay_id;
                                showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_plz_input_sure_ip_port));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + dineActivity.getString(R.string.str_plz_input_sure_ip_port));
                            }
                        } else if (currentPayType.tplpay_id == 17) {
                            createOrder3();
                        } else {
                            ll_left.setVisibility(View.VISIBLE);
                            tv_cancel_order.setVisibility(View.VISIBLE);
                            tv_create_no_pay.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                            tv_search_result.setVisibility(View.GONE);
                            ll_scrollview.setVisibility(View.GONE);
                            MyToast.showToastInCenter(dineActivity, "暂不支持该支付方式");
                        }
                    }
                    ll_seperate_msg.setVisibility(View.GONE);
                } else {
                    ll_left.setVisibility(View.VISIBLE);
                    tv_cancel_order.setVisibility(View.VISIBLE);
                    tv_create_no_pay.setVisibility(View.GONE);
                    ll_right_step.setVisibility(View.VISIBLE);
                    // pos_type 4 shows the open-account prompt and no separate-payment list.
                    if (currentPayType.pos_type == 4) {
                        tv_prompt.setText(dineActivity.str_open_account);
                        ll_seperate_msg.setVisibility(View.GONE);
                    } else if (CommonUtils.isSeperatePay(currentPayType)) {
                        tv_prompt.setText(Html.fromHtml(dineActivity.str_tips6.replace(CommonFileds.FLAG_STRING, currentPayType.seperate_name)));
                        updateSeperateMsgUI();
                    } else {
                        tv_prompt.setText(Html.fromHtml(dineActivity.str_tips6.replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(currentPayType))));
                        ll_seperate_msg.setVisibility(View.GONE);
                    }
                    ll_member.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    tv_search_result.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.GONE);
                }
                ll1.setVisibility(View.GONE);
                // INVISIBLE keeps ll2's space in the layout, while GONE on ll1 collapses it.
                ll2.setVisibility(View.INVISIBLE);
                tv_should_pay.setText(str_should_pay);
                setTvServiceCharge();
                tv_total.setText(str_should_pay);
                tv_charge_cash.setText("");
                tv_change.setText("");
                tv_total.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.VISIBLE);
                ll_input.setVisibility(View.GONE);
            }
        } else {
            MyToast.showToastInCenter(dineActivity, "没有支付方式");
        }
    }

    private void updateSeperateMsgUI() {
        // The split-payment list is shown only when it has at least one entry.
        if (seperatePayTypes.size() > 0) {
            ll_seperate_msg.setVisibility(View.VISIBLE);
            seperatePaymentAdapter.updateData(seperatePayTypes);
        } else {
            ll_seperate_msg.setVisibility(View.GONE);
        }
    }

    /**
     * 支付成功
     */
    public boolean isPaySuccess() {
        // Payment counts as successful whenever the print view is visible; resetAll hides it
        // again.
        return view_print.getVisibility() == View.VISIBLE;
    }






    private CreateDineOrder.CreateDineOrderRequest getCreateDineOrderRequest(boolean isNeedGoodsList) {
        // myCardBeans is refilled from scratch on every build, so it only ever holds the cards of
        // the request being built now.
        myCardBeans.clear();
        CreateDineOrder.CreateDineOrderRequest createDineOrderRequest = new CreateDineOrder.CreateDineOrderRequest();
        createDineOrderRequest.table_id = customerBean.currentDineRecord.table_id;
        createDineOrderRequest.table_flag = customerBean.currentDineRecord.table_flag;
        createDineOrderRequest.pos_id = CommonFileds.currentPos.pos_id;
        createDineOrderRequest.pos_history_id = CommonFileds.currentPos.pos_history_id;
        createDineOrderRequest.stores_id = CommonFileds.currentStore.stores_id;
        createDineOrderRequest.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        createDineOrderRequest.storeorder_id = storeorder_id;
        createDineOrderRequest.table_name = customerBean.currentDineRecord.table_name;
        createDineOrderRequest.table_category_name = customerBean.currentDineRecord.category_name;
        try {
            String tablesn = customerBean.currentDineRecord.table_flag_sn;
            // Keeps only the last four characters of the table flag serial, so "T00123" becomes
            // "0123". A null or shorter serial throws here, and the catch falls back to the
            // record's own short_table_flag_sn.
            tablesn = tablesn.substring(tablesn.length() - 4);
            createDineOrderRequest.short_table_flag_sn = tablesn;
        } catch (Exception e) {
            e.printStackTrace();
            createDineOrderRequest.short_table_flag_sn = customerBean.currentDineRecord.short_table_flag_sn;
        }

        // Builds the display location as "category - table（short sn）", e.g. "Hall - A3（0123）",
        // with full-width parentheses around the short serial.
        createDineOrderRequest.location = customerBean.currentDineRecord.category_name + " - " +
                customerBean.currentDineRecord.table_name +
                "（" + createDineOrderRequest.short_table_flag_sn + "）";
        if (customerBean.currentDineRecord.rmkname_arr != null)
            createDineOrderRequest.rmkname_arr = customerBean.currentDineRecord.rmkname_arr;
        createDineOrderRequest.is_print = customerBean.currentRecord.is_print;

        if (customerBean.currentRecord.memberBean != null) {
            createDineOrderRequest.memberBean = customerBean.currentRecord.memberBean;
            createDineOrderRequest.buyer_id = customerBean.currentRecord.memberBean.userid;
            createDineOrderRequest.memappid = customerBean.currentRecord.memberBean.memappid;
            createDineOrderRequest.buyer_name = customerBean.currentRecord.memberBean.fullname;
            if (isUseMemberCard)
                createDineOrderRequest.is_member_use_card = 1;
            else
                createDineOrderRequest.is_member_use_card = 0;
        } else {
            createDineOrderRequest.buyer_id = 0;
            createDineOrderRequest.memappid = 0;
            createDineOrderRequest.buyer_name = null;
            createDineOrderRequest.is_member_use_card = 0;
        }
        createDineOrderRequest.sessionid = dineActivity.sessionId;
        createDineOrderRequest.userid = dineActivity.userId;
        createDineOrderRequest.pay_id = currentPayType.tplpay_id;
        // For a separate payment, the amount charged equals the amount due and no change is given.
        if (CommonUtils.isSeperatePay(currentPayType)) {
            createDineOrderRequest.pos_charge = CommonUtils.getFormatNumber(getShouldMoney());
            createDineOrderRequest.pos_give_change = 0;
        } else {
            // When pos_type is 1, the cash entered is charged and the difference is returned as
            // change. For example, 100 entered against 85.5 due gives 14.5 change. For any other
            // pos_type, charge and change are left unset.
            if (currentPayType.pos_type == 1) {
                createDineOrderRequest.pos_charge = CommonUtils.getFormatNumber(inputCash);
                createDineOrderRequest.pos_give_change = CommonUtils.getFormatNumber(inputCash - getShouldMoney());
            }
        }
        createDineOrderRequest.pos_tangshi_service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
        createDineOrderRequest.pos_waimai_service_charge = CommonFileds.currentStore.pos_waimai_service_charge;
        // The service charge rate is looked up from the dine fragment's current record type, not
        // from customerBean. The amount is the cart total times the rate, so a total of 200 at 0.1
        // gives 20.
        double percent = CommonUtils.getServiceCharge(CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);
        createDineOrderRequest.service_charge_price = CommonUtils.getFormatNumber(customerBean.currentRecord.total * percent);
        createDineOrderRequest.pos_order_price = CommonUtils.getFormatNumber(getShouldMoney());
        createDineOrderRequest.round_price = CommonUtils.getFormatNumber(customerBean.currentRecord.round_price);

        // Iterates over a copy of the chosen items, so the loop does not walk the fragment's own
        // list directly.
        ArrayList<LocalCartBean> temps = new ArrayList<>();
        temps.addAll(customerBean.currentRecord.chooseFragment.choosedBeans);


        ArrayList<CreateOrderRequest.CartGoods> allGoods = new ArrayList<>();
        ArrayList<CreateOrderRequest.CartGoods> sendGoods = new ArrayList<>();
        allGoods.clear();
        sendGoods.clear();
        // Card and stamp entries are collected whether or not isNeedGoodsList is set. Only
        // ordinary goods and set meals are skipped when it is false.
        for (LocalCartBean bean : temps) {
            if (bean.cardBean != null) {
                if (createDineOrderRequest.card_arr == null) {
                    createDineOrderRequest.card_arr = new ArrayList<>();
                }
                CreateOrderRequest.MyCardBean myCardBean = new CreateOrderRequest.MyCardBean();
                myCardBean.goods_name = bean.cardBean.goods_name;
                myCardBean.user_voucher_id = bean.cardBean.user_voucher_id;
                myCardBean.sn = bean.cardBean.sn;
                myCardBean.left_price = bean.cardBean.left_price;
                myCardBean.use_price = bean.cardBean.deductMoney;
                myCardBean.discount = bean.cardBean.discount;
                createDineOrderRequest.card_arr.add(myCardBean);
                myCardBeans.add(myCardBean);
                continue;
            }
            if (bean.stampaGroupBean != null) {
                if (createDineOrderRequest.stampa_arr == null) {
                    createDineOrderRequest.stampa_arr = new ArrayList<>();
                }
                for (CartDetails.MyStampaBean stampaBean : bean.stampaGroupBean.item) {
                    CartDetails.MyStampaBean newStampaBean = new CartDetails.MyStampaBean();
                    newStampaBean.goods_name = stampaBean.goods_name;
                    newStampaBean.user_voucher_id = stampaBean.user_voucher_id;
                    newStampaBean.sn = stampaBean.sn;
                    createDineOrderRequest.stampa_arr.add(newStampaBean);
                }
                myStampaGroupBeans.add(bean.stampaGroupBean);
                continue;
            }

            // With isNeedGoodsList false, both list and noTransferKitchenList end up empty.
            if (!isNeedGoodsList)
                continue;

            if (bean.is_set_meal == 0) {
                CreateOrderRequest.CartGoods goods = new CreateOrderRequest.CartGoods();
                goods.is_set_meal = bean.is_set_meal;
                // Plain goods carry an empty rule name, because they belong to no set-meal rule.
                goods.set_meal_rule_name = "";
                goods.cart_id = bean.cart_id;
                goods.goods_id = bean.goods_id;
                goods.goods_itemid = bean.goods_itemid;
                goods.base_price = bean.goods_price;
                goods.goods_qty = bean.goods_qty;
                goods.goods_sn = bean.goods_sn;
                goods.goods_name = bean.goods_name;
                goods.sale_unit_name = bean.sale_unit_name;
                // base_price ends up as the dine price chosen by getCurrentDinePrice from the
                // normal, rent and promotion prices. showPrice mirrors it.
                goods.base_price = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
                goods.showPrice = goods.base_price;
                goods.goods_type_id = bean.goods_type_id;
                goods.goods_type_name = bean.goods_type_name;
                goods.weightprc = bean.weightprc;
                goods.weightqty = bean.weightqty;

                try {
                    // Turns the "remarks：" prefix into "【remarks】" for printing. If str_goods_tags
                    // is null, the exception is caught and str_goods_tags stays unset.
                    goods.str_goods_tags = bean.str_goods_tags.replace(dineActivity.str_remarks + "：", "【" + dineActivity.str_remarks + "】");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goods.print_pos_id_str = bean.print_pos_id_str;
                goods.cartstatus_id = bean.cartstatus_id;
                //已下单但还未打印小票的，一起发送到后台打印小票
                if (goods.cartstatus_id == 0) {
                    sendGoods.add(goods);
                }

                allGoods.add(goods);
            }
            else if (bean.is_set_meal == 1) {
                boolean sendTheSelMealItem = false;
                CreateOrderRequest.CartGoods goods = new CreateOrderRequest.CartGoods();
                goods.is_set_meal = bean.is_set_meal;
                goods.cart_id = bean.cart_id;
                goods.goods_id = bean.goods_id;
                goods.goods_itemid = bean.goods_itemid;
                goods.goods_sn = bean.goods_sn;
                goods.goods_name = bean.goods_name;
                goods.base_price = bean.goods_price;
                goods.goods_qty = bean.goods_qty;
                goods.set_meal_rule_name = "";
                goods.set_meal_flag = bean.set_meal_flag;
                goods.sale_unit_name = bean.sale_unit_name;
                goods.base_price = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
                goods.showPrice = goods.base_price;
                goods.goods_type_id = bean.goods_type_id;
                goods.goods_type_name = bean.goods_type_name;
                goods.weightprc = bean.weightprc;
                goods.weightqty = bean.weightqty;

                try {
                    goods.str_goods_tags = bean.str_goods_tags.replace(dineActivity.str_remarks + "：", "【" + dineActivity.str_remarks + "】");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goods.print_pos_id_str = bean.print_pos_id_str;
                goods.cartstatus_id = bean.cartstatus_id;
                //【将套餐放入list中】
                allGoods.add(goods);

                //【将套餐里面选择的菜放入list中】
                ArrayList<CreateOrderRequest.CartGoods> inSetMeal = new ArrayList<>();
                // A set meal without dietTypeBeans is sent as the set meal line alone, with no
                // item lines.
                if (bean.dietTypeBeans != null) {
                    for (DietTypeBean dietTypeBean : bean.dietTypeBeans) {
                        for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                            CreateOrderRequest.CartGoods setMealGoods = new CreateOrderRequest.CartGoods();

                            setMealGoods.is_set_meal = 0;
                            // Item quantity scales with the set meal quantity. Two sets with an
                            // item picked three times per set gives 6.
                            setMealGoods.goods_qty = bean.goods_qty * foodTypeBean.count;
                            // Each item points back to its set meal through the set meal's
                            // goods_itemid and set_meal_flag.
                            setMealGoods.set_meal_goods_itemid = bean.goods_itemid;
                            setMealGoods.set_meal_flag = bean.set_meal_flag;
                            setMealGoods.set_meal_rule_select_min = dietTypeBean.select_min;
                            setMealGoods.set_meal_rule_select_max = dietTypeBean.select_max;
                            setMealGoods.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                            setMealGoods.cart_id = foodTypeBean.cart_id;
                            setMealGoods.goods_id = foodTypeBean.goods_id;
                            setMealGoods.goods_itemid = foodTypeBean.goods_itemid;
                            setMealGoods.base_price = foodTypeBean.shop_price;
                            setMealGoods.goods_sn = foodTypeBean.goods_sn;
                            setMealGoods.goods_name = foodTypeBean.goods_name;
                            setMealGoods.sale_unit_name = foodTypeBean.sale_unit_name;
                            // Set meal items are priced without a promotion price, so 0 is passed
                            // in its place.
                            setMealGoods.base_price = CommonUtils.getCurrentDinePrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                            setMealGoods.showPrice = setMealGoods.base_price;
                            setMealGoods.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                            setMealGoods.set_meal_rule_id = foodTypeBean.set_meal_rule_id;
                            setMealGoods.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                            setMealGoods.print_pos_id_str = foodTypeBean.print_pos_id_str;
                            setMealGoods.rule_list_gather = foodTypeBean.rule_list_gather;
                            setMealGoods.str_specification = foodTypeBean.str_specification;

                            setMealGoods.page_num = dietTypeBean.page_num;
                            setMealGoods.force_new_page = dietTypeBean.force_new_page;

                            setMealGoods.cartstatus_id = foodTypeBean.cartstatus_id;
                            //套餐下的菜：只要有一个需要打印小票的菜品，那套餐也需要发送
                            if (setMealGoods.cartstatus_id == 0) {
                                sendGoods.add(setMealGoods);
                                sendTheSelMealItem = true;
                            }

                            inSetMeal.add(setMealGoods);
                        }
                    }
                }


                // The set meal line is sent when any of its items still needs printing, or when
                // its own cartstatus_id is 0. In sendGoods it comes after its items, while in
                // allGoods it comes before them.
                if (sendTheSelMealItem) {
                    sendGoods.add(goods);
                } else if (goods.cartstatus_id == 0)
                    sendGoods.add(goods);

                // Items are appended after their set meal, so in list every set meal is directly
                // followed by its chosen items.
                allGoods.addAll(inSetMeal);

            }

        }
        // list carries every ordered line. noTransferKitchenList carries only the lines whose
        // receipts have not yet been printed.
        createDineOrderRequest.list = allGoods;
        createDineOrderRequest.noTransferKitchenList = sendGoods;
        return createDineOrderRequest;
    }

    /**
     * Sends the order to the kitchen for printing. Without a network connection, only a toast is
     * shown and no request is made.
     */
    private void transferKitchenWaimai(CreateDineOrder.CreateDineOrderResponse response, int cartstatus_type) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        final TransferKitchen.TransferKitchenWaimaiRequest request = new TransferKitchen.TransferKitchenWaimaiRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.storeorder_id = response.storeorder_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        request.cartstatus_type = cartstatus_type;

        TableInfo tableInfo = new TableInfo();
        tableInfo.tableBean = customerBean.tableBean;
        // tcpJson is passed through unchanged inside table_info.
        tableInfo.tcpJson = tcpJson;
        tableInfo.alPrinterTransfer = CommonUtils.getEasyPrinterMsg(CommonFileds.manageActivity.alPrinterTransfer);
        // table_info travels as a JSON string holding the table, the TCP payload and the transfer
        // printers.
        request.table_info = new Gson().toJson(tableInfo);
        new Gson().toJson(request);
        dineActivity.mAPIService.transferKitchenWaimai(dineActivity.sessionId, request)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response != null) {
                            BaseResponse model = response.body();
                            if (model != null) {
                                MyToast.showToastInCenter(dineActivity, model.msg);
                                // Status -5 forces a new login. Status 1 or 2 reopens the pay view
                                // and returns to the first sub-fragment.
                                if(model.status ==-5) {
                                    CommonUtils.reLogin(dineActivity);
                                }
                                else if(model.status == 1||model.status == 2){
                                    view_pay.setVisibility(View.VISIBLE);
                                    dineActivity.subFragment1();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + t.getMessage());
                    }
                });
    }




    /**
     * Restores the action buttons after a failed or cancelled order. isPaiedOrder true shows the
     * step panel and hides the "create without paying" button, and false does the reverse.
     */
    private void restoreActionButtons(boolean isPaiedOrder) {
        ll_left.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        tv_cancel_order.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.VISIBLE);
        if (isPaiedOrder) {
            ll_right_step.setVisibility(View.VISIBLE);
            tv_create_no_pay.setVisibility(View.GONE);
        } else {
            ll_right_step.setVisibility(View.GONE);
            tv_create_no_pay.setVisibility(View.VISIBLE);
        }
        tv_cancel_pay.setVisibility(View.GONE);
        tv_cancel_countdown.setVisibility(View.GONE);
        tv_pay_complete.setVisibility(View.GONE);
    }

    /**
     * Creates the dine order without the goods list, then strips the card and stamp arrays before
     * sending. The cards still collected into myCardBeans stay available locally.
     */
    private void createOrder2() {
        myCardBeans.clear();
        // Without a network connection, the UI is restored and the method returns before any
        // dialog or request.
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            waitDialog.dismiss();
            restoreActionButtons(true);
            setButtonClickable(true);
            MyToast.showToast(dineActivity, dineActivity.str_bad_net, Gravity.BOTTOM);
            return;
        }
        // Shows the wait dialog only if it is not already up, so a second dialog is never stacked.
        if (!waitDialog.isShowing()) {
            waitDialog.showDialog(null, true);
        }
        // Buttons stay disabled while the request is in flight. Every response and failure path
        // re-enables them.
        setButtonClickable(false);
        CreateDineOrder.CreateDineOrderRequest createOrderRequest = getCreateDineOrderRequest(false);
        if (createOrderRequest == null) {
            waitDialog.dismiss();
            restoreActionButtons(true);
            setButtonClickable(true);
            return;
        }
        createOrderRequest.card_arr = null;
        createOrderRequest.stampa_arr = null;
        dineActivity.mAPIService.createDineOrder2(dineActivity.sessionId, createOrderRequest)
                .enqueue(new Callback<CreateDineOrder.CreateDineOrderResponse>() {
                    @Override
                    public void onResponse(Call<CreateDineOrder.CreateDineOrderResponse> call, Response<CreateDineOrder.CreateDineOrderResponse> response) {
                        waitDialog.dismiss();
                        setButtonClickable(true);
                        if (response != null) {
                            CreateDineOrder.CreateDineOrderResponse model = response.body();
                            if (model != null) {
                                if (model.status == -5) {
                                    MyToast.showToastInCenter(dineActivity, model.msg);
                                    CommonUtils.reLogin(dineActivity);
                                } else if (model.status == 1) {
                                    orderSuccess = true;
                                    isCreateOrderSuccess = true;
                                    CommonFileds.currentPos.cash_sum = model.cash_sum;
                                    updateMemberCardMsg();
                                    success(model);

                                    if (dineActivity != null && dineActivity.dineFragment != null)
                                        dineActivity.dineFragment.getCataOrderCount();
                                } else if (model.status == -2) {
                                    restoreActionButtons(true);
                                    CommonFileds.currentStore.pos_tangshi_service_charge = model.pos_tangshi_service_charge;
                                    CommonFileds.currentStore.pos_waimai_service_charge = model.pos_waimai_service_charge;
                                    DBPosUtils.updateStoreServiceCharge(dineActivity, CommonFileds.currentStore.stores_id, model.pos_tangshi_service_charge, model.pos_waimai_service_charge);
                                    promptDialog.showDialog(3, model.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                } else {
                                    restoreActionButtons(true);
                                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + model.msg);
                                }
                            } else {
                                restoreActionButtons(true);
                                // A body-less 404 gets the dedicated "API not found" message.
                                // Other empty bodies show the HTTP message.
                                if(response.code() == 404){
                                    CommonUtils.toastNotFountApiMsg(dineActivity,call);
                                }else {
                                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                                }
                            }
                        } else {
                            restoreActionButtons(true);
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateDineOrder.CreateDineOrderResponse> call, Throwable t) {
                        MyToast.showToast(dineActivity, t.getMessage(), Gravity.BOTTOM);
                        waitDialog.dismiss();
                        setButtonClickable(true);
                        restoreActionButtons(true);
                    }
                });
    }

    /**
     * Checks that the split amounts add up to the amount due before sending anything; for example,
     * parts of 30 and 20.5 pass only when getShouldMoney() is 50.5. On a mismatch the adjustment
     * dialog is reopened, so the split can be corrected and resubmitted.
     */
    private void createOrde_seperate() {
        double total = 0;
        for (PaymentBean.PaymentBean1 p : seperatePayTypes) {
            total += p.price;
        }

        if (CommonUtils.getFormatNumber(total) != CommonUtils.getFormatNumber(getShouldMoney())) {
            MyToast
                    .showToastInCenter(
                            dineActivity,
                            dineActivity
                                    .getString(
                                            R.string.str_tips59,
                                            dineActivity.str_rmb_flag
                                                    + getShouldMoney()));
            setButtonClickable(true);
            restoreActionButtons(true);
            showPaymentAdjustmentDialog();
            return;
        }
        myCardBeans.clear();
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            waitDialog.dismiss();
            setButtonClickable(true);
            restoreActionButtons(true);
            MyToast.showToast(dineActivity, dineActivity.str_bad_net,
                    Gravity.BOTTOM);
            return;
        }
        if (!waitDialog.isShowing()) {
            waitDialog.showDialog(null, true);
        }
        setButtonClickable(false);
        CreateDineOrder.CreateDineOrderRequest request = getCreateDineOrderRequest(false);
        if (request == null) {
            waitDialog.dismiss();
            setButtonClickable(true);
            restoreActionButtons(true);
            return;
        }

        // card_arr is cleared before the Gson round trip, so it is not carried into the split
        // request. The round trip copies the matching fields into the
        // CreateDineOrderRequest_Seperate type, and pay_data is then filled with the split lines.
        request.card_arr = null;
        CreateDineOrder.CreateDineOrderRequest_Seperate newRequest = gson.fromJson(gson.toJson(request),
                CreateDineOrder.CreateDineOrderRequest_Seperate.class);
        newRequest.pay_data = seperatePayTypes;

        dineActivity.mAPIService.createDineOrder2_seperate(dineActivity.sessionId, newRequest).enqueue(
                new Callback<CreateDineOrder.CreateDineOrderResponse>() {

                    @Override
                    public void onResponse(
                            Call<CreateDineOrder.CreateDineOrderResponse> call,
                            Response<CreateDineOrder.CreateDineOrderResponse> response) {

                        // Buttons are re-enabled for every outcome here, while restoreActionButtons(true)
                        // runs only on the paths where the order was not created.
                        waitDialog.dismiss();
                        setButtonClickable(true);
                        if (response != null) {
                            CreateDineOrder.CreateDineOrderResponse result = response.body();
                            if (result != null) {
                                // Status -5 ends the session and sends the user back to log in. No
                                // other handling runs for it.
                                if (result.status == -5) {
                                    MyToast.showToastInCenter(dineActivity,
                                            result.msg);
                                    CommonUtils.reLogin(dineActivity);
                                } else if (result.status == 1) {
                                    orderSuccess = true;

                                    isCreateOrderSuccess = true;

                                    // On success the server's cash_sum replaces the shared POS
                                    // total.
                                    CommonFileds.currentPos.cash_sum = result.cash_sum;

                                    updateMemberCardMsg();
                                    success(result);
                                    if (dineActivity != null && dineActivity.dineFragment != null) {
                                        dineActivity.dineFragment.getCataOrderCount();
                                    }
                                } else if (result.status == -2) {
                                    restoreActionButtons(true);
                                    CommonFileds.currentStore.pos_tangshi_service_charge = result.pos_tangshi_service_charge;
                                    CommonFileds.currentStore.pos_waimai_service_charge = result.pos_waimai_service_charge;
                                    DBPosUtils.updateStoreServiceCharge(dineActivity, CommonFileds.currentStore.stores_id, result.pos_tangshi_service_charge, result.pos_waimai_service_charge);
                                    promptDialog.showDialog(3, result.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                } else {// 不成功
                                    restoreActionButtons(true);
                                    MyToast.showToastInCenter(dineActivity,
                                            dineActivity.str_ask_fail + "\n"
                                                    + result.msg);
                                }
                            } else {
                                restoreActionButtons(true);
                                if (response.code() == 404) {
                                    CommonUtils.toastNotFountApiMsg(dineActivity, call);
                                } else {
                                    MyToast.showToastInCenter(dineActivity,
                                            dineActivity.str_ask_fail + "\n"
                                                    + response.message());
                                }
                            }
                        } else {
                            restoreActionButtons(true);
                            MyToast.showToastInCenter(dineActivity,
                                    dineActivity.str_ask_fail);
                        }

                    }

                    @Override
                    public void onFailure(
                            Call<CreateDineOrder.CreateDineOrderResponse> call,
                            Throwable t) {

                        MyToast.showToast(dineActivity,t.getMessage(),Gravity.BOTTOM);
                        waitDialog.dismiss();
                        setButtonClickable(true);
                        restoreActionButtons(true);
                    }
                });
    }

    /**
     * Sends the sale request for the current order to the GPAP terminal over TCP.
     */
    private void gotoGpapPay() {
        Gson gson = new Gson();
        String json = null;
        // Each tplpay_id builds its own message shape and log file: 18 builds OCTOPUS_Sale, 19
        // builds PME_Sale, and every other id builds a plain sale. The amount is sent in the
        // smallest unit, so an orderPrice of 12.5 becomes 1250.
        if (currentPayType.tplpay_id == 18) {
            GpapOrderMessage orderMessage = new GpapOrderMessage();
            orderMessage.dataType = "OCTOPUS_Sale";

            GpapOrderMessage.CoreData coreData = new GpapOrderMessage.CoreData();
            coreData.amt = CommonUtils.roundOff2(CommonUtils.getFormatNumber
                    (orderPrice) * 100);
            coreData.detail = "Y";
            if (currentPayType.type != null && currentPayType.type.equals("alipay")) {
                coreData.qr = "Y";
            }
            coreData.ecrRef = orderSn;

            // The checksum is the SHA-256 of the serialized data object alone. It is computed
            // before data is attached, so any field changed on coreData after this line would no
            // longer match it.
            orderMessage.checksum = CommonUtils.getSHA256(gson.toJson(coreData));
            orderMessage.data = coreData;

            json = gson.toJson(orderMessage);
        } else if (currentPayType.tplpay_id == 19) {
            GpapPayMeRequest request = new GpapPayMeRequest();
            request.dataType = "PME_Sale";

            GpapPayMeRequest.PayMeData data = new GpapPayMeRequest.PayMeData();

            data.msgId = orderSn;
            data.refNum = orderSn;
            data.transCurrency = "HKD";
            data.attach = orderSn;
            data.busicd = "PAUT";
            // The +0800 offset is a fixed suffix added to the formatted time.
            data.merTransTime = CommonUtils.getCurrentTime("yyyyMMddHHmmss") + "+0800";
            data.orderDescription = "POS_ORDER";
            data.paymentBrand = "PME";
            data.storeId = LocalPreference.getInstance(dineActivity).getString("gpap_store_id");
            data.termId = LocalPreference.getInstance(dineActivity).getString("gpap_id");
            // parseInt requires the rounded amount string to be a plain integer, or it throws
            // NumberFormatException. %012d left-pads the amount with zeros to 12 digits, so 1250
            // is sent as 000000001250.
            int money = Integer.parseInt(CommonUtils
                    .roundOff2(CommonUtils.getFormatNumber
                            (orderPrice) * 100));
            data.transAmt = String.format("%012d", money);
            data.transMode = "Integrated";


            data.shoppingCart = new ArrayList<>();
            GpapPayMeRequest.ShoppingCart cart = new GpapPayMeRequest.ShoppingCart();
            cart.sku = orderSn;
            cart.quantity = 1;
            cart.name = "POS_ORDER";
            // The single cart line repeats the full order amount in the same 12-digit form as
            // transAmt, so the two values stay equal.
            cart.price = String.format("%012d", Integer.parseInt(CommonUtils
                    .roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100)));
            cart.currencyCode = "HKD";
            cart.category1 = "category1";
            cart.category2 = "category2";
            cart.category3 = "category3";


            data.shoppingCart.add(cart);


            // As with the other branches, the checksum covers only the data part and must be taken
            // after every data field is set.
            request.checksum = CommonUtils.getSHA256(gson.toJson(data));
            request.data = data;
            json = gson.toJson(request);
        } else {
            GpapOrderMessage orderMessage = new GpapOrderMessage();
            orderMessage.dataType = "sale";

            GpapOrderMessage.CoreData coreData = new GpapOrderMessage.CoreData();
            coreData.amt = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
            coreData.detail = "Y";
            if (currentPayType.type != null && currentPayType.type.equals("alipay")) {
                coreData.qr = "Y";
            }
            coreData.ecrRef = orderSn;

            orderMessage.checksum = CommonUtils.getSHA256(gson.toJson(coreData));
            orderMessage.data = coreData;

            json = gson.toJson(orderMessage);
        }
        if (currentPayType.tplpay_id == 18) {
            FileUtils.writeTxtToFile(json, CommonFileds.logPath, "OCTOPUS_LOG.txt");
        } else if (currentPayType.tplpay_id == 19) {
            FileUtils.writeTxtToFile(json, CommonFileds.logPath, "PAYME_LOG.txt");
        } else {
            FileUtils.writeTxtToFile(json, CommonFileds.logPath, "GPAP_LOG.txt");
            // Only the plain sale branch schedules message 2, 300000 ms (5 minutes) ahead. The
            // failure paths below remove it again.
            handler.sendEmptyMessageDelayed(2, 300000L);
        }


        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
        // If the socket is down, one connect attempt is made, and the thread blocks for 1000 ms to
        // give it time before the status is read again below.
        if (gpapTcpClient != null && gpapTcpClient.baseTCPClient != null && !gpapTcpClient.getTcpConnceStatus()) {
            gpapTcpClient.connect();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A missing client, or a client without baseTCPClient, is reported as a missing IP or
        // port. A client that exists but is still not connected is reported as a connection
        // failure. Both paths close the status dialog and show the pay-fail dialog with code 6.
        if (gpapTcpClient != null && gpapTcpClient.baseTCPClient != null) {
            if (gpapTcpClient.getTcpConnceStatus()) {
                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_tcp_line_success));
                gpapTcpClient.sendMsgToServer(json);
            } else {
                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_tcp_line_fail));
                handler.removeMessages(2);
                showOrderStatusDialog.dismiss();
                String msg = dineActivity.getString(R.string.str_reason) + "：" +
                        dineActivity.getString(R.string.str_tcp_line_fail);
                payFailDialog.showPayFailDialog(6, msg);
            }
        } else {
            showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_plz_input_sure_ip_port));
            handler.removeMessages(2);
            showOrderStatusDialog.dismiss();
            String msg = dineActivity.getString(R.string.str_reason) + "：" +
                    dineActivity.getString(R.string.str_plz_input_sure_ip_port);
            payFailDialog.showPayFailDialog(6, msg);
        }
    }

    /**
     * Creates the order for a third-party payment, then starts that payment using the order number
     * and price the server returns.
     */
    private void createOrder3() {
        myCardBeans.clear();

        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            waitDialog.dismiss();
            setButtonClickable(true);
            restoreActionButtons(true);
            MyToast.showToast(dineActivity, dineActivity.str_bad_net,
                    Gravity.BOTTOM);
            return;
        }
        // Both flags are reset on every attempt, so nothing left over from an earlier order
        // carries into this one.
        isOverDue = false;
        allowPrint = false;
        if (!waitDialog.isShowing()) {
            waitDialog.showDialog(null, true);
        }
        setButtonClickable(false);
        CreateDineOrder.CreateDineOrderRequest request = getCreateDineOrderRequest(false);
        // Here a request that cannot be built cancels the order through realCancelOrder, rather
        // than only re-enabling the buttons as the split path does.
        if (request == null) {
            waitDialog.dismiss();
            realCancelOrder();
            return;
        }

        // Card and stamp arrays are left out of this request.
        request.card_arr = null;
        request.stampa_arr = null;

        tv_search_result.setVisibility(View.GONE);
        dineActivity.mAPIService.createDineOrder3(dineActivity.sessionId, request).enqueue(
                new Callback<CreateDineOrder.CreateDineOrderResponse>() {

                    @Override
                    public void onResponse(
                            Call<CreateDineOrder.CreateDineOrderResponse> call,
                            Response<CreateDineOrder.CreateDineOrderResponse> response) {

                        waitDialog.dismiss();
                        if (response != null) {
                            CreateDineOrder.CreateDineOrderResponse result = response.body();
                            if (result != null) {
                                if (result.status == -5) {
                                    MyToast.showToastInCenter(dineActivity,
                                            result.msg);
                                    CommonUtils.reLogin(dineActivity);
                                } else if (result.status == 1) {
                                    orderSuccess = true;

                                    isCreateOrderSuccess = true;
                                    isThirdPaymentSelected = true;
                                    ll_left.setVisibility(View.VISIBLE);
                                    tv_cancel_order.setVisibility(View.VISIBLE);
                                    tv_create_no_pay.setVisibility(View.GONE);
                                    // The server's order_sn and org_price replace the local
                                    // values. gotoGpapPay sends them as the reference and amount,
                                    // so they must be set before the dispatch below.
                                    orderSn = result.order_sn;
                                    orderPrice = result.org_price;
                                    updateMemberCardMsg();
                                    // The payment that follows depends on tplpay_id: 13 shows a QR
                                    // and posts message 1 after 3 s; 16, 18 and 19 go to the TCP
                                    // terminal; 17 calls the native payment. Any other id only
                                    // creates the order.
                                    if (currentPayType.tplpay_id == 13) {
                                        updateWebViewToShowQR();
                                        handler.sendEmptyMessageDelayed(1, 3000);
                                    } else if (currentPayType.tplpay_id == 16
                                            || currentPayType.tplpay_id == 18
                                            || currentPayType.tplpay_id == 19) {
                                        gotoGpapPay();
                                    } else if (currentPayType.tplpay_id == 17) {
                                        callAhrcuNativePay();
                                    }
                                } else if (result.status == -2) {
                                    restoreActionButtons(true);
                                    CommonFileds.currentStore.pos_tangshi_service_charge = result.pos_tangshi_service_charge;
                                    CommonFileds.currentStore.pos_waimai_service_charge = result.pos_waimai_service_charge;
                                    DBPosUtils.updateStoreServiceCharge(dineActivity, CommonFileds.currentStore.stores_id, result.pos_tangshi_service_charge, result.pos_waimai_service_charge);
                                    promptDialog.showDialog(3, result.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                } else {// 不成功
                                    restoreActionButtons(true);
                                    createOrder2Failed(dineActivity.str_order_create_fail
                                            + "\n" + result.msg);
                                }
                            } else {
                                restoreActionButtons(true);
                                createOrder2Failed(dineActivity.str_order_create_fail
                                        + "\n" + response.message());
                            }
                        } else {
                            restoreActionButtons(true);
                            createOrder2Failed(dineActivity.str_order_create_fail);
                        }

                    }

                    @Override
                    public void onFailure(
                            Call<CreateDineOrder.CreateDineOrderResponse> call,
                            Throwable t) {

                        waitDialog.dismiss();
                        restoreActionButtons(true);
                        createOrder2Failed(dineActivity.str_order_create_fail
                                + "\n" + t.getMessage());
                        MyToast.showToast(dineActivity,t.getMessage(),Gravity.BOTTOM);
                    }
                });
    }

    /**
     * Asks the server to move the existing order (orderSn) to another payment type. The parameter
     * shadows the field, and the field is replaced only when the server reports success.
     */
    private void switchPayment(final PayType currentPayType, final long myTime) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity,
                    dineActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, true);
        SwitchPayment.SwitchPaymentRequest request = new SwitchPayment.SwitchPaymentRequest();
        request.pay_id = currentPayType.tplpay_id;
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        tv_search_result.setVisibility(View.GONE);
        dineActivity.mAPIService.switchPayment(dineActivity.sessionId, request).enqueue(
                new Callback<SwitchPayment.SwitchPaymentResponse>() {

                    @Override
                    public void onResponse(
                            Call<SwitchPayment.SwitchPaymentResponse> call,
                            Response<SwitchPayment.SwitchPaymentResponse> response) {

                        // Each request carries its own myTime token. When askChangePaymentTime no
                        // longer matches, a newer switch has been requested, so this late reply is
                        // dropped without touching the dialogs or state.
                        if (askChangePaymentTime != myTime) {
                            return;
                        }
                        waitDialog.dismiss();
                        if (response != null) {
                            SwitchPayment.SwitchPaymentResponse switchPaymentResponse = response
                                    .body();
                            if (switchPaymentResponse != null) {
                                if (switchPaymentResponse.status == -5) {
                                    MyToast.showToastInCenter(dineActivity,
                                            switchPaymentResponse.msg);
                                    CommonUtils.reLogin(dineActivity);
                                } else if (switchPaymentResponse.status == 1) {
                                    DinePayFragment.this.currentPayType = currentPayType;
                                    payTypeAdapter.notifyDataSetChanged();

                                    setTvLeftClickAble(true);


                                    if (CommonUtils.isSeperatePay(currentPayType)) {
                                        showPaymentAdjustmentDialog();
                                    }

                                    resetByPayType(false);

                                    // The shared display is refreshed only when this customer is
                                    // the one currently shown in dineFragment.
                                    if (dineActivity.dineFragment.currentDineBean == customerBean) {
                                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                                    }

                                    // For pos_type 3 with tplpay_id 13, the buttons stay disabled
                                    // while the QR is shown, and message 1 is posted after 3 s.
                                    if (DinePayFragment.this.currentPayType != null
                                            && DinePayFragment.this.currentPayType.pos_type == 3
                                            && DinePayFragment.this.currentPayType.tplpay_id == 13) {
                                        setButtonClickable(false);
                                        updateWebViewToShowQR();
                                        handler.sendEmptyMessageDelayed(1, 3000);
                                    } else {
                                        tv_cancel_pay.setVisibility(View.GONE);
                                        setButtonClickable(true);
                                    }
                                } else {
                                    MyToast.showToastInCenter(dineActivity,
                                            dineActivity.str_change_payment_fail
                                                    + "\n"
                                                    + response.message());
                                }
                            } else {
                                MyToast.showToastInCenter(dineActivity,
                                        dineActivity.str_change_payment_fail
                                                + "\n" + response.message());
                            }
                        } else {
                            MyToast.showToastInCenter(dineActivity,
                                    dineActivity.str_change_payment_fail);
                        }

                        // This runs after every reply, including failures. It checks the current
                        // field, which keeps its old value when the switch failed, and schedules
                        // message 2 after 120 * 1000 ms (2 minutes) whenever that type is pos_type
                        // 3 with id 13.
                        if (DinePayFragment.this.currentPayType != null
                                && DinePayFragment.this.currentPayType.pos_type == 3
                                && DinePayFragment.this.currentPayType.tplpay_id == 13) {
                            handler.sendEmptyMessageDelayed(2, 120 * 1000);
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<SwitchPayment.SwitchPaymentResponse> call, Throwable t) {
                        if (askChangePaymentTime != myTime) {
                            return;
                        }
                        MyToast.showToastInCenter(dineActivity,
                                dineActivity.str_change_payment_fail + "\n"
                                        + t.getMessage());
                        // On a network failure the same pos_type 3 / id 13 rule applies: buttons
                        // are disabled and message 2 is scheduled after 2 minutes.
                        if (DinePayFragment.this.currentPayType != null
                                && DinePayFragment.this.currentPayType.pos_type == 3
                                && DinePayFragment.this.currentPayType.tplpay_id == 13) {
                            setButtonClickable(false);
                            handler.sendEmptyMessageDelayed(2, 120 * 1000);
                        }
                    }
                });
    }

    private void askOrderStatus(final long time, boolean is_pay_force) {
        // Returns silently when offline; the caller's retry messages are left as they are.
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            return;
        }
        // Only pay type 13 is polled. Any other type stops message 1 and ends the wait at once
        // through payHandler.
        if (currentPayType.tplpay_id != 13) {
            handler.removeMessages(1);
            payHandler.sendEmptyMessage(payCancelFlag);
            return;
        }
        tv_cancel_pay.setVisibility(View.VISIBLE);
        AskOrderStatus.AskOrderStatusRequest request = new AskOrderStatus.AskOrderStatusRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = 0;
        request.is_pay_force = is_pay_force;//是否强制认为支付成功
        // Captured before the call, so the log can show the request time and response time apart.
        final String requestTime = sdf.format(new Date());
        tv_search_result.setVisibility(View.GONE);
        if (is_pay_force) {
            waitDialog.showDialog(null, false);
        }
        dineActivity.mAPIService.askOrderStatus(dineActivity.sessionId, request).enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                // Drops stale replies: only the poll whose time still matches askOrderStatusTime
                // may act, so an older poll's answer cannot overwrite a newer state.
                if (askOrderStatusTime != time) {
                    return;
                }
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse result = response.body();
                    if (result != null) {
                        // Status -5 means the session is gone, 1 paid, 0 not yet paid. Any other
                        // status cancels the order and closes the status dialog after two seconds.
                        if (result.status == -5) {
                            CommonUtils.reLogin(dineActivity);
                        } else if (result.status == 1) {
                            orderSuccess = true;
                            // Changes the token after a paid result so any reply still in flight
                            // from an earlier poll is ignored.
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);

                            //更新餐饮总额
                            CommonFileds.currentPos.cash_sum = result.cash_sum;

                            setResponse(result);
                            appendStatusMsg(requestTime, request, result);
                            tv_cancel_pay.setVisibility(View.GONE);
                            payHandler.sendEmptyMessage(payCancelFlag);
                        } else if (result.status == 0) {
                            orderSuccess = false;
                            appendStatusMsg(requestTime, request, result);
                            payHandler.sendEmptyMessage(payCancelFlag);
                        } else {
                            appendStatusMsg(requestTime, request, result);
                            askToCancelOrder(false, false);
                            //两秒后关闭订单状态对话框
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    showOrderStatusDialog.dismiss();
                                }
                            }.sendEmptyMessageDelayed(1, 2000);
                            if (result.status == -1) {
                                // Taken from the request rather than the field, so the order shown
                                // for a -1 result is the one that was polled.
                                orderSn = request.order_sn;
                                tv_search_result.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                // Unlike onResponse, this does not check the time token, so a failed old poll also
                // closes the wait dialog.
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Copies the status reply into a create-order response so a paid poll finishes through the
     * same success() path as a direct order.
     */
    private void setResponse(AskOrderStatus.AskOrderStatusResponse result) {
        CreateDineOrder.CreateDineOrderResponse response = new CreateDineOrder.CreateDineOrderResponse();
        response.table_flag_sn = result.table_flag_sn;
        response.user_order_sn = result.user_order_sn;
        response.user_order_id = result.user_order_id;
        response.cash_sum = result.cash_sum;
        response.wait_num_status = result.wait_num_status;
        response.wait_num_msg = result.wait_num_msg;
        response.wait_num = result.wait_num;
        response.order_sn = result.order_sn;
        response.storeorder_id = result.storeorder_id;
        response.enterdate = result.enterdate;
        response.card_price_all = result.card_price_all;
        response.card_arr = result.card_arr;
        success(response);
    }

    /**
     * 检测会员卡和打印印花的信息
     */
    private void updateMemberCardMsg() {
        MemberResponse.MemberBean memberBean = null;
        // A null customerBean or currentRecord lands here and leaves memberBean null, which hides
        // both the card and stamp views.
        try {
            memberBean = customerBean.currentRecord.memberBean;
        } catch (Exception e) {
        }
        if (memberBean == null) {
            view_member_card_msg.setVisibility(View.GONE);
            view_stampa_msg.setVisibility(View.GONE);
        } else {
            view_member_card_msg.setVisibility(View.VISIBLE);

            // Name falls back to the mobile number, then to empty text, so a blank full name never
            // shows.
            if (memberBean.fullname != null && memberBean.fullname.trim().length() > 0) {
                tv_member_name.setText(memberBean.fullname.trim());
            } else if (memberBean.mobilenum != null && memberBean.mobilenum.trim().length() > 0) {
                tv_member_name.setText(memberBean.mobilenum.trim());
            } else {
                tv_member_name.setText("");
            }
            tv_card_balance.setText(CommonUtils.doubleToString(memberBean.gwk_all_money));
            if (isUseMemberCard) {
                iv_member_card.setImageResource(R.drawable.icon_selected);
            } else {
                iv_member_card.setImageResource(R.drawable.icon_unselected);
            }
            // The tag holds the tip text for a dimmed card: payment already started, or a zero
            // balance. An empty tag means the card can be chosen.
            if (isCreateOrderSuccess) { //已经发起付款
                iv_member_card.setAlpha(0.5f);
                iv_member_card.setTag(dineActivity.str_tips69);
            } else if (memberBean.gwk_all_money == 0) {
                iv_member_card.setAlpha(0.5f);
                iv_member_card.setTag(dineActivity.str_tips70);
            } else {
                iv_member_card.setAlpha(1.0f);
                iv_member_card.setTag("");
            }

            CreateDineOrder.CreateDineOrderRequest request = getCreateDineOrderRequest(false);
            if (request != null && request.stampa_arr != null && request.stampa_arr.size() > 0) {
                view_stampa_msg.setVisibility(View.VISIBLE);
                tv_stampa_msg_title.setText(getString(R.string.str_use_printing_num, request.stampa_arr.size()));
                HashMap<String, ArrayList<CartDetails.MyStampaBean>> hashMap = new HashMap<>();
                for (CartDetails.MyStampaBean stampaBean : request.stampa_arr) {
                    // The "" prefix keeps a null goods name usable as the key "null". Stamps are
                    // counted per name, e.g. A, A, B gives "A   X   2" and "B   X   1". HashMap
                    // order is not fixed, so line order may vary.
                    if (hashMap.get("" + stampaBean.goods_name) == null) {
                        hashMap.put("" + stampaBean.goods_name, new ArrayList<CartDetails.MyStampaBean>());
                    }
                    hashMap.get("" + stampaBean.goods_name).add(stampaBean);
                }
                StringBuffer buffer = new StringBuffer();
                for (String key : hashMap.keySet()) {
                    if (buffer.length() > 0) {
                        buffer.append("\n");
                    }
                    buffer.append(key);
                    buffer.append("   X   ");
                    buffer.append(hashMap.get(key).size());
                }
                tv_stampa_msg.setText(buffer.toString());
            } else {
                view_stampa_msg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the shared buffer, so the text must be copied out before another method resets it.
     */
    private void appendStatusMsg(String requestTime, AskOrderStatus.AskOrderStatusRequest request, AskOrderStatus.AskOrderStatusResponse result) {
        Gson gson = new Gson();
        sb.setLength(0);
        sb.append("api (pos_pay_request)");
        sb.append("\n");
        sb.append(requestTime);
        sb.append("请求json：");
        sb.append(gson.toJson(request));
        sb.append("\n");
        sb.append(sdf.format(new Date()));
        sb.append("响应json：");
        sb.append(gson.toJson(result));
        sb.append("\n");
        showOrderStatusDialog.updateMsg(sb.toString());
        //更新tip内容
        updateTip(sb.toString());
    }

    private void updateTip(String content) {
        tv_tip.append("\n" + content);
        // Message 3 is posted 300 ms after the text is appended.
        handler.sendEmptyMessageDelayed(3, 300);
    }

    /**
     * needShowProgress marks a cancel the user started. Only then are failures shown; a silent
     * cancel falls back to realCancelOrder on any failure, so local state is always cleared.
     */
    private void askCancelOrder(final boolean needShowProgress) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        if (needShowProgress) {
            waitDialog.showDialog(null, true);
        }
        final CancelOrder.CancelOrderRequest request = new CancelOrder.CancelOrderRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        tv_search_result.setVisibility(View.GONE);
        Call<CancelOrder.CancelOrderResponse> call = dineActivity.mAPIService.askCancelOrder(dineActivity.sessionId, request);
        call.enqueue(new Callback<CancelOrder.CancelOrderResponse>() {
            @Override
            public void onResponse(Call<CancelOrder.CancelOrderResponse> call, Response<CancelOrder.CancelOrderResponse> response) {
                if (needShowProgress) {
                    waitDialog.dismiss();
                }
                if (response != null) {
                    CancelOrder.CancelOrderResponse result = response.body();
                    if (result != null) {
                        if (result.status == -5) {
                            MyToast.showToastInCenter(dineActivity, result.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else if (result.status == 1) {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_success);
                            realCancelOrder();
                            // Set after realCancelOrder, from the request captured before the
                            // call.
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                            // Refreshes the display only when this customer is the one on screen.
                            if (dineActivity.dineFragment.currentDineBean == customerBean) {
                                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            }
                            dineActivity.subFragment1();
                        } else {
                            if (needShowProgress) {
                                MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_fail + "\n" + result.msg);
                            } else {
                                realCancelOrder();
                            }
                        }
                    } else {
                        if (needShowProgress) {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_fail + "\n" + response.message());
                        } else {
                            realCancelOrder();
                        }
                    }
                } else {
                    if (needShowProgress) {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_fail);
                    } else {
                        realCancelOrder();
                    }
                }
            }

            @Override
            public void onFailure(Call<CancelOrder.CancelOrderResponse> call, Throwable t) {
                if (needShowProgress) {
                    waitDialog.dismiss();
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_fail + "\n" + t.getMessage());
                } else {
                    realCancelOrder();
                }
            }
        });
    }

    /**
     * The time argument must match setOrderStatusIsPaidTime when the reply arrives, or the reply
     * and the failure are both ignored.
     */
    private void setOrderStatusIsPaid(final long time) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, true);
        ChangeOrderStatus.ChangeOrderStatusRequest request = new ChangeOrderStatus.ChangeOrderStatusRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        request.is_print = customerBean.currentRecord.is_print;
        // Split payment sends the amount due as the charge with no change, plus the per-type list.
        if (seperatePayTypes != null && seperatePayTypes.size() > 0) {
            //分开支付的订单
            request.pos_charge = getShouldMoney();
            request.pos_give_change = 0;
            request.pay_data = seperatePayTypes;
        } else {
            // Single cash payment sends the entered cash and the change, e.g. 50 entered against
            // 38.5 due gives charge 50 and change 11.5. Other pay types leave these fields at
            // their defaults.
            if (currentPayType.pos_type == 1) {
                request.pos_charge = CommonUtils.getFormatNumber(inputCash);
                request.pos_give_change = CommonUtils.getFormatNumber(inputCash - getShouldMoney());
                request.pay_data = null;
            }
        }

        tv_search_result.setVisibility(View.GONE);
        Call<ChangeOrderStatus.ChangeOrderStatusResponse> call = dineActivity.mAPIService.setOrderStatusIsPaid(dineActivity.sessionId, request);
        call.enqueue(new Callback<ChangeOrderStatus.ChangeOrderStatusResponse>() {
            @Override
            public void onResponse(Call<ChangeOrderStatus.ChangeOrderStatusResponse> call, Response<ChangeOrderStatus.ChangeOrderStatusResponse> response) {
                if (setOrderStatusIsPaidTime != time) {
                    return;
                }
                waitDialog.dismiss();
                if (response != null) {
                    ChangeOrderStatus.ChangeOrderStatusResponse result = response.body();
                    if (result != null) {
                        if (result.status == -5) {
                            MyToast.showToastInCenter(dineActivity, result.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else if (result.status == 1) {
                            //更新餐饮总额
                            CommonFileds.currentPos.cash_sum = result.cash_sum;
                            setResponse(result);
                        } else if (result.status == -1) {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_success);
                        } else {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                        }
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                    }
                } else {
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<ChangeOrderStatus.ChangeOrderStatusResponse> call, Throwable t) {
                if (setOrderStatusIsPaidTime != time) {
                    return;
                }
                waitDialog.dismiss();
                MyToast.showToastInCenter(dineActivity, t.getMessage());
            }
        });
    }

    /**
     * Returns the screen to the pre-payment state and clears orderSn so the next attempt creates a
     * new order.
     */
    private void createOrder2Failed(String msg) {
        setButtonClickable(true);
        isThirdPaymentSelected = false;
        tv_create_no_pay.setText(dineActivity.str_go_pay);
        ll_left.setVisibility(View.VISIBLE);
        tv_cancel_order.setVisibility(View.VISIBLE);
        tv_create_no_pay.setVisibility(View.VISIBLE);
        orderSn = null;

        webView.setVisibility(View.GONE);
        ll_scrollview.setVisibility(View.VISIBLE);
        tv_tip.setText(msg);
        MyToast.showToastInCenter(dineActivity, msg);
    }

    /**
     * Shared end of every paid path: direct creation, a paid poll and a manual mark as paid.
     */
    public void success(CreateDineOrder.CreateDineOrderResponse response) {
        dineActivity.tv_receipt_img.setVisibility(View.GONE);
        setButtonClickable(true);
        setTvLeftClickAble(true);
        storeorder_id = response.storeorder_id;
        // The cash box opens only for cash pay types (pos_type 1).
        if (currentPayType.pos_type == 1) {
            dineActivity.myNewPrinter.openCashBox();
        }
        // The locally saved order is removed now that the server holds it.
        if (customerBean != null && customerBean.currentRecord.orderBean != null) {
            dineActivity.removeLocalOrder(customerBean.currentDineRecord.createTime);
        }
        try {
            customerBean.currentDineRecord.table_flag_sn = customerBean.currentDineRecord.table_flag_sn
                    = response.table_flag_sn;
            // Wait number is the last four characters of the table flag, e.g. "A10057" gives
            // "0057". A null or shorter flag throws and falls back to the server's wait_num.
            customerBean.currentDineRecord.wait_num = response.table_flag_sn.substring(response.table_flag_sn.length() - 4);
        } catch (Exception e) {
            customerBean.currentDineRecord.wait_num = "" + response.wait_num;
        }

        /**
         * 找零的现金=（输入的现金-应当支付的现金）
         */
        if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {//现金
            //找零的现金
            sb.setLength(0);
            sb.append(customerBean.currentDineRecord.table_name + " - " + customerBean.currentDineRecord.short_table_flag_sn + "  ");
            sb.append(dineActivity.str_change);
            sb.append(": ");
            sb.append(dineActivity.str_rmb_flag);
            // Change shown is entered cash minus amount due, e.g. 100 against 86.3 shows 13.7.
            // Underpaying shows 0, not a negative amount.
            if (inputCash >= getShouldMoney()) {
                sb.append(CommonUtils.doubleToString(inputCash - getShouldMoney()));
            } else {
                sb.append(CommonUtils.doubleToString(0));
            }
            tv_msg.setText(sb.toString());
            tv_msg.setVisibility(View.VISIBLE);
        } else {//非现金
            tv_msg.setVisibility(View.INVISIBLE);
        }
        ll_left.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.INVISIBLE);
        tv_pay_complete.setText(dineActivity.str_pay_complete);

        ll_right_step.setVisibility(View.GONE);

        tv_cancel_countdown.setVisibility(View.VISIBLE);
        tv_pay_complete.setVisibility(View.VISIBLE);
        tv_cancel_order.setVisibility(View.GONE);
        tv_create_no_pay.setVisibility(View.GONE);

        view_pay.setVisibility(View.GONE);
        view_print.setVisibility(View.VISIBLE);

        ll_transfer_mode.setVisibility(View.GONE);
        ll_transfer_no.setVisibility(View.GONE);
        scrollView_print.fullScroll(ScrollView.FOCUS_UP);

        promptDialog.dismiss();
        showOrderStatusDialog.dismiss();

        if (dineActivity.dineFragment.currentDineBean == customerBean) {
            CommonUtils.updateDisplay(customerBean.lastFragment, true);
        }

        // Server cards replace the local list only when it returns some; otherwise the cards held
        // locally are updated.
        if (response.card_arr != null && response.card_arr.size() > 0) {
            myCardBeans.clear();
            myCardBeans.addAll(getCardsFromResponse(response));
        }
        //更新礼品卡
        for (CreateOrderRequest.MyCardBean cardBean : myCardBeans) {
            dineActivity.scanCouponDialog.updateLeftMoney(cardBean.sn, cardBean.use_price);
            DBPosUtils.updateVoucher(dineActivity, cardBean, true);
        }
        // Cleared after the balances are written, so the same cards are not deducted again on a
        // later order.
        myCardBeans.clear();
        updatePrint(response);
        doSuccess(response);
    }
	/**
	 * Orders by is_set_meal descending, e.g. 1 before 0. Collections.sort is stable, so items with
	 * equal is_set_meal keep their cart order.
	 */
	public class Compare implements Comparator<CreateOrderRequest.CartGoods> {
		@Override
		public int compare(CreateOrderRequest.CartGoods lhs, CreateOrderRequest.CartGoods rhs) {
			return rhs.is_set_meal - lhs.is_set_meal;
		}
	}
	/**
	 * Builds the kitchen ticket from noTransferKitchenList only, sorting that list in place. It
	 * also rewrites request.short_table_flag_sn. Needs customerBean.currentRecord to be non-null;
	 * diningType is always "takeout" and transfer_kitchen_order is the current time in
	 * milliseconds.
	 */
	public KitchenBeanNew getKitchenBeanNew(CreateDineOrder.CreateDineOrderRequest request)
	{
		KitchenBeanNew result=new KitchenBeanNew();
		HashMap<Integer, KitchenGoodsNew> hm_bean = new HashMap<>();
		String transfer_time = System.currentTimeMillis() + "";
		result.diningType= "takeout";
		result.storeorder_id="" + request.storeorder_id;
		result.parent_order_sn = request.user_order_sn;
		result.pay_success_date = request.enterdate;
		result.pos_id = request.pos_id + "";
		result.pos_cashier_userid = request.pos_cashier_userid;
		result.cashier_username = request.cashier_username;
		result.pos_name = request.pos_name;
		result.store_id = request.stores_id + "";
		result.order_mark = request.order_mark;
		result.wait_num = request.wait_num + "";
		result.table_flag_sn = request.table_flag_sn;
		result.short_table_flag_sn = request.short_table_flag_sn;
		result.table_name = request.table_name;
		result.table_category_name = request.table_category_name;
		result.pos_order_price = request.pos_order_price;
		result.user_name = request.user_name;
		result.phone = request.phone;
		result.address = request.address;
		result.eamil = request.eamil;
		result.meal_pick_up_time = request.meal_pick_up_time;
		if(customerBean.currentRecord.memberBean!=null)
			result.json_member = gson.toJson(customerBean.currentRecord.memberBean);
		result.rmkname_arr = request.rmkname_arr;
		result.transfer_kitchen_order = transfer_time;
		result.total_transferd = customerBean.currentRecord.total;
		result.couponStr = request.couponStr;
		result.stampaStr = request.stampaStr;
		result.deductMoney = request.deductMoney;
		double serviceCharge = 0;
		if(customerBean.currentDineRecord!=null) {
			serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
		}
		// serviceCharge stays 0 without a dine record. With a factor of 0.1 and a total of 200,
		// service_total is 20.
		result.service_total = customerBean.currentRecord.total * serviceCharge;
		try {
			// Keeps the last four characters of the table sn, e.g. "A1B2C3D4" gives "C3D4". A null
			// or shorter sn throws and falls back to "". This overwrites
			// request.short_table_flag_sn, which later goes into the serialized JSON.
			// result.short_table_flag_sn was already copied above from the earlier value.
			request.short_table_flag_sn = customerBean.currentDineRecord.table_flag_sn.substring(customerBean.currentDineRecord.table_flag_sn.length() - 4);
		} catch (Exception e) {
			request.short_table_flag_sn = "";
		}

		String location = "";
		// Types 0, 1 and 3 prefix the category name, giving e.g. "Hall - T5（C3D4）". Other types
		// show only the table name and short sn.
		if ( customerBean.currentDineRecord.type == 0 || customerBean.currentDineRecord.type == 1 || customerBean.currentDineRecord.type == 3) {
			location = customerBean.currentDineRecord.category_name + " - " + customerBean.currentDineRecord.table_name + "（" + request.short_table_flag_sn + "）";
		} else {
			location = customerBean.currentDineRecord.table_name + "（" + request.short_table_flag_sn + "）";
		}
		result.location = location;
		// set-meal parents sort first so their children can be attached
		Collections.sort(request.noTransferKitchenList, new Compare());
		for (CreateOrderRequest.CartGoods goodsBean : request.noTransferKitchenList) {
			// A child whose set_meal_goods_id matches no parent already in hm_bean is dropped
			// without trace. Parents are keyed by goods_id, so if two parents share a goods_id,
			// children attach to the later one.
			if (goodsBean.set_meal_goods_id > 0) {
				KitchenGoodsNew kitchenGoodsBean = hm_bean.get(goodsBean.set_meal_goods_id);
				if (kitchenGoodsBean != null) {
					InnerKitchenGoodsNew innerKitchenGoodsBean = new InnerKitchenGoodsNew();
					innerKitchenGoodsBean.goods_id = goodsBean.goods_id;
					innerKitchenGoodsBean.goods_price = goodsBean.showPrice;
					innerKitchenGoodsBean.goods_name = goodsBean.goods_name;
					// The int cast truncates, so a quantity of 1.5 becomes 1. Weighed goods also
					// carry weightqty.
					innerKitchenGoodsBean.goods_qty = (int) goodsBean.goods_qty;
					innerKitchenGoodsBean.rule_list_gather = goodsBean.rule_list_gather;
					innerKitchenGoodsBean.str_specification = goodsBean.str_specification;
					innerKitchenGoodsBean.force_new_page = goodsBean.force_new_page;
					innerKitchenGoodsBean.page_num = goodsBean.page_num;
					try {
						innerKitchenGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str;
					}catch (Exception e){e.printStackTrace();}
					if (kitchenGoodsBean.son_list == null)
						kitchenGoodsBean.son_list = new ArrayList<>();
					kitchenGoodsBean.son_list.add(innerKitchenGoodsBean);

				}
			} else {
				KitchenGoodsNew kitchenGoodsBean = new KitchenGoodsNew();
				kitchenGoodsBean.goods_id = goodsBean.goods_id;
				kitchenGoodsBean.goods_price = goodsBean.showPrice;
				kitchenGoodsBean.goods_name = goodsBean.goods_name;
				kitchenGoodsBean.goods_qty = (int) goodsBean.goods_qty;
				kitchenGoodsBean.goods_type_id = "" + goodsBean.goods_type_id;
				kitchenGoodsBean.goods_type_name = goodsBean.goods_type_name;
				kitchenGoodsBean.is_set_meal = goodsBean.is_set_meal;
				kitchenGoodsBean.weightprc = goodsBean.weightprc;
				kitchenGoodsBean.weightqty = goodsBean.weightqty;
				kitchenGoodsBean.cartstatus_id = goodsBean.cartstatus_id;
				kitchenGoodsBean.str_goods_tags = goodsBean.str_goods_tags;
				try {
					kitchenGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str;
				}catch (Exception e){e.printStackTrace();}
				hm_bean.put(goodsBean.goods_id, kitchenGoodsBean);
				if (result.list == null)
					result.list = new ArrayList<>();
				result.list.add(kitchenGoodsBean);

			}
		}
		return result;
	}


	/**
	 * Same as getKitchenBeanNew but over request.list, the whole cart, which it also sorts in
	 * place.
	 */
	public KitchenBeanNew getKitchenBeanNewAll(CreateDineOrder.CreateDineOrderRequest request)
	{
		KitchenBeanNew result=new KitchenBeanNew();
		HashMap<Integer, KitchenGoodsNew> hm_bean = new HashMap<>();
		String transfer_time = System.currentTimeMillis() + "";
		result.diningType = "takeout";
		result.storeorder_id="" + request.storeorder_id;
		result.parent_order_sn = request.user_order_sn;
		result.pay_success_date = request.enterdate;
		result.pos_id = request.pos_id + "";
		result.pos_cashier_userid = request.pos_cashier_userid;
		result.cashier_username = request.cashier_username;
		result.pos_name = request.pos_name;
		result.store_id = request.stores_id + "";
		result.order_mark = request.order_mark;
		result.wait_num = request.wait_num + "";
		result.table_flag_sn = request.table_flag_sn;
		result.short_table_flag_sn = request.short_table_flag_sn;
		result.table_name = request.table_name;
		result.table_category_name = request.table_category_name;
		result.pos_order_price = request.pos_order_price;
		result.user_name = request.user_name;
		result.phone = request.phone;
		result.address = request.address;
		result.eamil = request.eamil;
		result.meal_pick_up_time = request.meal_pick_up_time;
		if(customerBean.currentRecord.memberBean!=null)
			result.json_member = gson.toJson(customerBean.currentRecord.memberBean);
		result.rmkname_arr = request.rmkname_arr;
		result.transfer_kitchen_order = transfer_time;
		result.total_transferd = customerBean.currentRecord.total;
		result.couponStr = request.couponStr;
		result.stampaStr = request.stampaStr;
		result.deductMoney = request.deductMoney;
		double serviceCharge = 0;
		if(customerBean.currentDineRecord!=null) {
			serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
		}
		result.service_total = customerBean.currentRecord.total * serviceCharge;

		try {
			request.short_table_flag_sn = customerBean.currentDineRecord.table_flag_sn.substring(customerBean.currentDineRecord.table_flag_sn.length() - 4);
		} catch (Exception e) {
			request.short_table_flag_sn = "";
		}

		String location = "";
		if ( customerBean.currentDineRecord.type == 0 || customerBean.currentDineRecord.type == 1 || customerBean.currentDineRecord.type == 3) {
			location = customerBean.currentDineRecord.category_name + " - " + customerBean.currentDineRecord.table_name + "（" + request.short_table_flag_sn + "）";
		} else {
			location = customerBean.currentDineRecord.table_name + "（" + request.short_table_flag_sn + "）";
		}
		result.location = location;

		// set-meal parents sort first so their children can be attached
		Collections.sort(request.list, new Compare());
		for (CreateOrderRequest.CartGoods goodsBean : request.list) {
			if (goodsBean.set_meal_goods_id > 0) {
				KitchenGoodsNew kitchenGoodsBean = hm_bean.get(goodsBean.set_meal_goods_id);
				if (kitchenGoodsBean != null) {
					InnerKitchenGoodsNew innerKitchenGoodsBean = new InnerKitchenGoodsNew();
					innerKitchenGoodsBean.goods_id = goodsBean.goods_id;
					innerKitchenGoodsBean.goods_price = goodsBean.showPrice;
					innerKitchenGoodsBean.goods_name = goodsBean.goods_name;
					innerKitchenGoodsBean.goods_qty = (int) goodsBean.goods_qty;
					innerKitchenGoodsBean.rule_list_gather = goodsBean.rule_list_gather;
					innerKitchenGoodsBean.str_specification = goodsBean.str_specification;
					innerKitchenGoodsBean.force_new_page = goodsBean.force_new_page;
					innerKitchenGoodsBean.page_num = goodsBean.page_num;
					try {
						innerKitchenGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str;
					}catch (Exception e){e.printStackTrace();}
					if (kitchenGoodsBean.son_list == null)
						kitchenGoodsBean.son_list = new ArrayList<>();
					kitchenGoodsBean.son_list.add(innerKitchenGoodsBean);

				}
			} else {
				KitchenGoodsNew kitchenGoodsBean = new KitchenGoodsNew();
				kitchenGoodsBean.goods_id = goodsBean.goods_id;
				kitchenGoodsBean.goods_price = goodsBean.showPrice;
				kitchenGoodsBean.goods_name = goodsBean.goods_name;
				kitchenGoodsBean.goods_qty = (int) goodsBean.goods_qty;
				kitchenGoodsBean.goods_type_id = "" + goodsBean.goods_type_id;
				kitchenGoodsBean.goods_type_name = goodsBean.goods_type_name;
				kitchenGoodsBean.is_set_meal = goodsBean.is_set_meal;
				kitchenGoodsBean.weightprc = goodsBean.weightprc;
				kitchenGoodsBean.weightqty = goodsBean.weightqty;
				kitchenGoodsBean.cartstatus_id = goodsBean.cartstatus_id;
				kitchenGoodsBean.str_goods_tags = goodsBean.str_goods_tags;
				try {
					kitchenGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str;
				}catch (Exception e){e.printStackTrace();}
				hm_bean.put(goodsBean.goods_id, kitchenGoodsBean);
				if (result.list == null)
					result.list = new ArrayList<>();
				result.list.add(kitchenGoodsBean);

			}
		}
		return result;
	}

	/**
	 * Always returns a new list, empty when card_arr is null or empty.
	 */
	private ArrayList<CreateOrderRequest.MyCardBean> getCardsFromResponse(CreateDineOrder.CreateDineOrderResponse result){
		ArrayList<CreateOrderRequest.MyCardBean> cardList = new ArrayList<>();
		if(result.card_arr != null && result.card_arr.size() > 0)
		{
			for(CreateDineOrder.MyCardBeanTemp  card_temp : result.card_arr)
				cardList.add(card_temp);
		}

		return cardList;
	}

	private void doSuccess(CreateDineOrder.CreateDineOrderResponse result) {

		if( notSendToKitchen){
			judgePrintOptions();
		}else {
			if (kitchen_transfer_mode.equals("net")) {
				judgePrintOptions();
				transferKitchenWaimai(result,2);
			} else {
				judgePrintOptions();
				waiMaiResponse = result;
				if (allowPrint) {
					// allowPrint is cleared before printing, so a repeated success callback does
					// not print the order again.
					allowPrint = false;
					autoPrint();
				}
				// Only on the first entry is a TCP reconnect triggered, through the same path as
				// the button.
				if (dineActivity.isFristIn) {
					btn_reTcpClient.performClick();
					dineActivity.isFristIn = false;
				}
			}
		}

		Message msg = null;


		// The kitchen-send countdown starts only for typeFlag 1 in tcp mode when auto_send_kitchen
		// (default true) is on and not everything is transferred. Its first tick is immediate,
		// while the confirm button stays disabled with the label counting from 6 in one-second
		// steps. If those last two conditions fail, only the cancel label is shown and no
		// countdown runs.
		if(typeFlag == 1 && kitchen_transfer_mode.equals("tcp") ) {
			tv_cancel_countdown.setVisibility(View.VISIBLE);
			//添加自动发单厨房配置
			boolean isSend = LocalPreference.getInstance(dineActivity).getBoolean("auto_send_kitchen",true);
			if(!allTransferedKitchen && isSend){
				countDownNumber = 2;
				tv_sec.setVisibility(View.VISIBLE);
				msg = Message.obtain();
				msg.what = 1;
				msg.obj = 1;
				countDownHandler.sendMessageDelayed(msg, 0);
				setBtnsureEnable(false);
				tv_pay_complete.setText( dineActivity.str_pay_complete  + " 6 ");

				dineActivity.forbit_btnsure = true;
				msg = Message.obtain();
				msg.what = 6;
				msg.obj = 6;
				countDownHandler_forbit_btnsure.sendMessageDelayed(msg, 1000);
			}
		}
		else{
			// Every other case runs the auto-close countdown from 5, first tick after one second.
			tv_cancel_countdown.setVisibility(View.VISIBLE);
			msg = Message.obtain();
			msg.what = 5;
			msg.obj = 5;
			tv_pay_complete.setText( dineActivity.str_pay_complete );
			tv_pay_complete.setText( dineActivity.str_pay_complete  + " 5 ");
			countDownHandler_auto_close.sendMessageDelayed(msg, 1000);
		}


	}


	private void setTransferMode(View v) {
		ll_transfer = (LinearLayout) v.findViewById(R.id.ll_transfer);

		ll_transfer.setVisibility(View.GONE);

		// Only the stored value "net" selects net mode; null or anything else means tcp.
		String transfer_kitchen_way = LocalPreference.getInstance(dineActivity).getString("transfer_kitchen_way");
		if(transfer_kitchen_way!=null && transfer_kitchen_way.equals("net")){
			kitchen_transfer_mode = "net";
		}else{
			kitchen_transfer_mode = "tcp";
		}
		ll_transfer_mode = (LinearLayout) v.findViewById(R.id.ll_transfer_mode);
		iv_status = (ImageView) v.findViewById(R.id.iv_status);
		ll_transfer_no = (LinearLayout) v.findViewById(R.id.ll_transfer_no);
		iv_transfer_no = (ImageView) v.findViewById(R.id.iv_transfer_no);


		// Only type 2 offers the mode toggle; every other type is forced to tcp whatever the
		// preference says, so doSuccess takes the net path only for type 2.
		boolean canNET = ((customerBean.currentDineRecord.type == 2) ) ;
		if (canNET) {
			ll_transfer_mode.setVisibility(View.VISIBLE);
			if(kitchen_transfer_mode.equals("net")) {
				iv_status.setImageResource(R.drawable.icon_selected);
			}else {
				iv_status.setImageResource(R.drawable.icon_unselected);
			}
			addClickListener(ll_transfer_mode);
			addClickListener(ll_transfer_no);
			ll_transfer_mode.setVisibility(View.VISIBLE);
			ll_transfer_no.setVisibility(View.VISIBLE);
		} else {
			ll_transfer_mode.setVisibility(View.GONE);
			ll_transfer_no.setVisibility(View.GONE);
			kitchen_transfer_mode = "tcp";
		}



	}

	private void sendOrderToPrinter() {
		for (String key : CommonFileds.hm_tcpPrinterClients.keySet()) {
			try {
				System.out.println("Item :" + key + " Count:" + CommonFileds.hm_tcpPrinterClients.get(key));
				TcpPrinterClient tcpPrinterClient = CommonFileds.hm_tcpPrinterClients.get(key);
				String ip = tcpPrinterClient.ip;
				if (ip != null && ip.trim().length() > 0) {
					TcpSendStatus tcpSendStatus1 = hmTcpSendStatus.get(tcpPrinterClient.ip);
					// Sends only to printers that have no recorded delivery and are flagged
					// neither isNotIn nor isAlreadyIn. An ip with no status entry throws and is
					// skipped by the catch below.
					if (tcpSendStatus1.deliveryNum < 1 && !tcpSendStatus1.isNotIn && !tcpSendStatus1.isAlreadyIn) {
						tcpPrinterClient.connect();
						String printerType = tcpPrinterClient.printerType;
						// Message fields are joined with "///": json, name, ip, wait number,
						// printer type, then "takeout". Printer types other than "printer" and
						// "follow" receive nothing.
						if (printerType.equals("printer")) {
							tcpPrinterClient.send(tcpJson + "///" + tcpPrinterClient.printerName + "///" + tcpPrinterClient.ip + "///" + waitNum + "///"
									+ tcpPrinterClient.printerType + "///takeout");
						}
						else if (printerType.equals("follow")) {//follow printers get the full order
							tcpPrinterClient.send(tcpJsonAll + "///" + tcpPrinterClient.printerName + "///" + tcpPrinterClient.ip + "///" + waitNum + "///"
									+ tcpPrinterClient.printerType + "///takeout");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}



	private void sendOrderToManager() {
		for (String key : CommonFileds.hm_tcpManagerClients.keySet()) {
			try {
				System.out.println("Item :" + key + " Count:" + CommonFileds.hm_tcpManagerClients.get(key));
				TcpManagerClient tcpManagerClient = CommonFileds.hm_tcpManagerClients.get(key);
				tcpSendStatus = hmTcpSendStatus.get(tcpManagerClient.ip);


				// Skips only this client when it already has a delivery recorded, so managers
				// after it in map iteration order are still sent to.
				if(tcpSendStatus.deliveryNum > 0 ){
					continue;
				}
				tcpManagerClient.connect();
				tcpManagerClient.send(tcpJson+"///"+tcpManagerClient.managerName+"///"+tcpManagerClient.ip +"///"+ waitNum +"///manager///takeout");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void autoPrint() {
		String auto_print = sessionManager.getSettingsDetails().get("auto_print");
		// A missing auto_print setting counts as enabled.
		if(auto_print == null) auto_print = "1";

		if (auto_print.equals("1")) {
			if(!LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0"))//是否已經配置打印機
			{
				goToPrint();
			}
		}
	}

	private String getStampaStr1(Context context,StringBuffer buffer,int textSize, ArrayList<CartDetails.StampaGroupBean> alGroupBean) {
		// Clears the caller's buffer first, so it can be reused across calls.
		buffer.setLength(0);
		for (CartDetails.StampaGroupBean stampaGroupBean :alGroupBean){
			String title = "";
			if(stampaGroupBean.goods_name!=null && stampaGroupBean.goods_name.trim().length()>0){
				// A blank goods_name leaves this group's title empty.
				title = context.getString(R.string.str_use_something1,stampaGroupBean.goods_name);
			}



			buffer.append(PrintUtils.printTwoDataK(dineActivity,title,stampaGroupBean.item.size() +context.getString(R.string.str_unit),textSize)  + "\n");
		}
		String stampaStr = buffer.toString();
		// The result always ends with a newline; an empty group list yields just "\n".
		if(!stampaStr.endsWith("\n")){
			stampaStr = stampaStr + "\n";
		}

		return stampaStr;
	}
	/**
	 * Order matters here: tcpJsonAll is serialized while request.list still holds the whole cart,
	 * and only then is request.list swapped for noTransferKitchenList, so tcpJson carries just the
	 * untransferred items. Swapping the two steps would make both strings identical. The swap
	 * stays on request after this returns.
	 */
	private void getTcpSendObj(CreateDineOrder.CreateDineOrderRequest request) {
		kitchenBeanNew = getKitchenBeanNew(request);
		hash = CommonUtils.getKitchenBeanPrinterHash(kitchenBeanNew);
		tcpJsonAll = new Gson().toJson(request);
		request.list = request.noTransferKitchenList;

		tcpJson = new Gson().toJson(request);
		printersAdapter.tcpJson = tcpJson;
		printersAdapter.tcpJsonAll = tcpJsonAll;
		printersAdapter.wait_num = waitNum;
	}


    /**
     * Fills the member and customer panels and decides which parts of the member area and the gift
     * voucher bar are visible.
     */
    private void setOperateMsg() {
        ll_property.setVisibility(View.GONE);
        lv_property.setVisibility(View.VISIBLE);
        setPropertyStatus(iv_property_status);

        MemberResponse.MemberBean memberBean = null;
        if (customerBean.currentRecord != null && customerBean.currentRecord.memberBean != null) {
            memberBean = customerBean.currentRecord.memberBean;
            // The user's vouchers are requested only when a member is attached to the current
            // record.
            getUserVoucherList(memberBean, 0);
        }

        ArrayList list = new ArrayList<>();
        if (memberBean != null) {
            CommonUtils.addMsgBean(list, dineActivity.str_member_name + "：", memberBean.fullname, true);
            CommonUtils.addMsgBean(list, dineActivity.str_phone1, memberBean.mobilenum, true);
            CommonUtils.addMsgBean(list, dineActivity.str_addr1, memberBean.belongings_selfkeep, true);
            CommonUtils.addMsgBean(list, dineActivity.str_email1, memberBean.mail, true);
        }
        msgAdapter_member.updateData(list);
        if (list.size() == 0) {
            ll_member_msg.setVisibility(View.GONE);
        } else {
            ll_member_msg.setVisibility(View.VISIBLE);
        }
        // The same list is reused here. From this point it holds only the customer rows, which the
        // no-member branch below tests to decide whether the member area shows at all.
        list.clear();

        if (customerBean != null && customerBean.currentRecord != null) {
            CommonUtils.addMsgBean(list, dineActivity.str_customer_name + "：",
                    customerBean.currentDineRecord.user_name, true);
            CommonUtils.addMsgBean(list, dineActivity.str_phone1,
                    customerBean.currentDineRecord.phone, true);
            CommonUtils.addMsgBean(list, dineActivity.str_addr1,
                    customerBean.currentDineRecord.address, true);
            CommonUtils.addMsgBean(list, dineActivity.str_email1,
                    customerBean.currentDineRecord.eamil, true);
        }
        msgAdapter_customer.updateData(list);
        if (list.size() == 0) {
            ll_customer_msg.setVisibility(View.GONE);
        } else {
            ll_customer_msg.setVisibility(View.VISIBLE);
        }

        if (memberBean != null) {
            sl_member_part.setVisibility(View.VISIBLE);
            ll_member_bt.setVisibility(View.GONE);

            ll_give_vouchers.setVisibility(View.VISIBLE);
            // The voucher count is shown only when orderVouchers has entries. Otherwise it is made
            // INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (orderVouchers != null && orderVouchers.size() > 0) {
                ll_give_voucher_count.setVisibility(View.VISIBLE);
                tv_give_voucher_count.setText("" + orderVouchers.size());
            } else {
                ll_give_voucher_count.setVisibility(View.INVISIBLE);
            }
        } else {
            if (list.size() > 0) {
                sl_member_part.setVisibility(View.VISIBLE);
                ll_member_bt.setVisibility(View.VISIBLE);
            } else {
                sl_member_part.setVisibility(View.GONE);
            }

            ll_give_vouchers.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the on-screen receipt for the order returned in the response. user_order_id is stored
     * before setOperateMsg runs. setNeedLength comes last because it reads the goods that
     * printAdapter receives in step 3.
     */
    private void updatePrint(CreateDineOrder.CreateDineOrderResponse response) {
        // 1. 描述状态栏
        user_order_id = response.user_order_id;
        setOperateMsg();

        double serviceRate = CommonUtils.getServiceCharge(
                CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);

        // 2. 订单基本信息
        sb.setLength(0);
        sb.append(dineActivity.str_location + ": ");
        sb.append(customerBean.currentDineRecord.category_name + " - " +
                customerBean.currentDineRecord.table_name);
        sb.append("\n");
        // Type 2 records print the wait number and keep it in waitNum. Every other type prints the
        // last four characters of table_flag_sn, so "A0012345" gives "2345".
        if (dineActivity.dineFragment.currentDineBean.currentDineRecord.type == 2) {
            sb.append(dineActivity.str_wait_num + ": ");
            sb.append(customerBean.currentDineRecord.wait_num);
            waitNum = customerBean.currentDineRecord.wait_num;
        } else {
            sb.append(dineActivity.str_meal_number + ": ");
            String s = customerBean.currentDineRecord.table_flag_sn.substring(
                    customerBean.currentDineRecord.table_flag_sn.length() - 4);
            sb.append(s);
        }
        sb.append("\n\n");
        sb.append(CommonUtils.getPrintStoreName());
        tv1.setText(sb.toString());

        sb.setLength(0);
        if (CommonFileds.currentStore.stores_tel != null && CommonFileds.currentStore.stores_tel.trim().length() > 0) {
            sb.append(dineActivity.str_phone + "：");
            sb.append(CommonFileds.currentStore.stores_tel.trim());
        }
        if (CommonFileds.currentStore.geoloc_address != null && CommonFileds.currentStore.geoloc_address.trim().length() > 0) {
            sb.append("\n");
            sb.append(dineActivity.str_addr + "：");
            sb.append(CommonFileds.currentStore.geoloc_address.trim());
        }
        if (CommonFileds.currentChecker.cashier_username != null && CommonFileds.currentChecker.cashier_username.trim().length() > 0) {
            sb.append("\n");
            sb.append(dineActivity.str_cashier + "：");
            sb.append(CommonFileds.currentChecker.cashier_username.trim());
        }
        if (CommonFileds.currentPos.pos_name != null && CommonFileds.currentPos.pos_name.trim().length() > 0) {
            sb.append("\n");
            sb.append(dineActivity.str_pos + "：");
            sb.append(CommonFileds.currentPos.pos_name.trim());
        }
        tv2.setText(sb.toString());

        // 3. 商品清单
        CreateDineOrder.CreateDineOrderRequest createDineOrderRequest = getCreateDineOrderRequest(true);
        if (CommonUtils.isTangShi(customerBean.currentDineRecord.type)) {
            createDineOrderRequest.isTangshi = "1";
        } else {
            createDineOrderRequest.isTangshi = "0";
        }

        // 4. 订单其他信息
        createDineOrderRequest.user_order_sn = response.user_order_sn;
        createDineOrderRequest.storeorder_id = response.storeorder_id;
        createDineOrderRequest.cashier_username = CommonFileds.currentChecker.cashier_username;
        createDineOrderRequest.pos_name = CommonFileds.currentPos.pos_name;
        createDineOrderRequest.table_flag = customerBean.currentDineRecord.table_flag;
        createDineOrderRequest.table_flag_sn = customerBean.currentDineRecord.table_flag_sn;
        createDineOrderRequest.wait_num = customerBean.currentDineRecord.wait_num;
        try {
            // substring throws when table_flag_sn is null or shorter than four characters. In that
            // case the short form falls back to an empty string.
            createDineOrderRequest.short_table_flag_sn = createDineOrderRequest.table_flag_sn.substring(
                    createDineOrderRequest.table_flag_sn.length() - 4);
        } catch (Exception e) {
            createDineOrderRequest.short_table_flag_sn = "";
        }
        createDineOrderRequest.enterdate = response.enterdate;
        createDineOrderRequest.order_mark = customerBean.currentDineRecord.remark;
        createDineOrderRequest.user_name = customerBean.currentDineRecord.user_name;
        createDineOrderRequest.phone = customerBean.currentDineRecord.phone;
        createDineOrderRequest.address = customerBean.currentDineRecord.address;
        createDineOrderRequest.eamil = customerBean.currentDineRecord.eamil;
        createDineOrderRequest.meal_pick_up_time = customerBean.currentDineRecord.meal_pick_up_time;
        createDineOrderRequest.memberBean = customerBean.currentRecord.memberBean;

        createDineOrderRequest.rmkname_arr = customerBean.currentDineRecord.rmkname_arr;
        createDineOrderRequest.total_transferd = customerBean.currentRecord.total;

        printAdapter.updateData(createDineOrderRequest.list);

        // 5. 优惠策略的时候有效
        double deductPrice = customerBean.currentRecord.deductMoney;
        ArrayList<CreateOrderRequest.MyCardBean> card_arr = createDineOrderRequest.card_arr;
        double card_price_all = response.card_price_all;
        ArrayList<CreateOrderRequest.MyCardBean> cardsFromResponse = getCardsFromResponse(response);

        if (cardsFromResponse != null && cardsFromResponse.size() > 0) {
            ll_coupon.setVisibility(View.VISIBLE);
            couponAdapter.updateData(cardsFromResponse);

            // When the response carries cards, the server's card_price_all replaces deductMoney.
            // getCouponStr reads couponAdapter, so it has to come after updateData above.
            createDineOrderRequest.deductMoney = card_price_all;
            if (createDineOrderRequest.deductMoney > 0) {
                createDineOrderRequest.couponStr = getCouponStr(sb, customerBean.currentRecord.total);
            }
        } else {
            ll_coupon.setVisibility(View.GONE);
            // The adapter list is cleared so that cards from a previous order do not remain on
            // screen.
            couponAdapter.getCardBeans().clear();
            couponAdapter.notifyDataSetChanged();
        }

        if (createDineOrderRequest.stampa_arr != null && createDineOrderRequest.stampa_arr.size() > 0) {
            ArrayList<CartDetails.StampaGroupBean> list_groups = CommonUtils.getStampaGroup(createDineOrderRequest.stampa_arr);

            ll_stampa.setVisibility(View.VISIBLE);
            stampaGroupAdapter.updateData(list_groups);
            createDineOrderRequest.stampaStr = getStampaStr1(dineActivity, sb, 2, CommonUtils.getStampaGroup(createDineOrderRequest.stampa_arr));
        } else {
            ll_stampa.setVisibility(View.GONE);
            stampaGroupAdapter.getStampaBeans().clear();
            stampaGroupAdapter.notifyDataSetChanged();
        }

        // 是否要进行四舍五入
        if (customerBean.currentRecord.round_price != 0) {
            ll_zero.setVisibility(View.VISIBLE);
            tv_zero.setText(CommonUtils.doubleToString(customerBean.currentRecord.round_price));
        } else {
            ll_zero.setVisibility(View.GONE);
        }

        // 6. 处理要发送的数据对象
        getTcpSendObj(createDineOrderRequest);

        // 7. 其他数据
        // 服务费
        tv_service_charge.setText(CommonUtils.doubleToString(customerBean.currentRecord.total * serviceRate));

        // 合计（含服务费）
        double total_all = customerBean.currentRecord.total * (1 + serviceRate);

        // 人均
        int numPerson = customerBean.currentDineRecord.people;
        double averagePrice = 0;
        // A head count of zero or below leaves the average at 0 instead of dividing by it.
        // Otherwise 110 across 4 people gives 27.5.
        if (numPerson > 0) {
            averagePrice = total_all / numPerson;
        }

        // 就餐时间
        String orderTime = customerBean.currentDineRecord.meal_time;

        sb.setLength(0);
        sb.append(CommonUtils.doubleToString(total_all));
        tv_print_total.setText(sb.toString());

        String s_average = dineActivity.str_people_number1 + " " + numPerson + " / " +
                dineActivity.str_average + " " + CommonUtils.doubleToString(averagePrice);
        tv_print_average.setText(s_average);

        sb.setLength(0);
        // 现金支付（非分开支付）时显示收到的现金，否则显示应付金额
        if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
            sb.append(CommonUtils.doubleToString(inputCash));
        } else {
            sb.append(CommonUtils.doubleToString(getShouldMoney()));
        }
        tv_print_charge.setText(sb.toString());

        // 现金支付（非分开支付）时才显示找零部分
        if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
            sb.setLength(0);
            view_print_change.setVisibility(View.VISIBLE);
            // Change is the cash received minus the amount due, shown as "0.00" when the cash
            // falls short. 200 cash against 110 due gives 90.
            if (inputCash >= getShouldMoney()) {
                sb.append(CommonUtils.doubleToString(inputCash - getShouldMoney()));
            } else {
                sb.append("0.00");
            }
            tv_print_change.setText(sb.toString());
        } else {
            view_print_change.setVisibility(View.GONE);
        }

        tv_paid_amount.setText(CommonUtils.doubleToString(getShouldMoney()));

        sb.setLength(0);
        if (CommonUtils.isSeperatePay(currentPayType)) {
            // 分开支付的话
            ll_seperate_pay.setVisibility(View.VISIBLE);
            seperateAdapter.updateData(seperatePayTypes);
        } else {
            // 显示支付方式
            ll_seperate_pay.setVisibility(View.GONE);
            sb.append(dineActivity.str_payment + "：");
            sb.append(CommonUtils.getPayTypeName(currentPayType));
            sb.append("\n");
        }
        // 显示会员信息
        if (customerBean.currentRecord.memberBean != null) {
            sb.append(dineActivity.str_member_name + "：");
            // A member with a blank full name is shown by mobile number instead.
            if (customerBean.currentRecord.memberBean.fullname == null
                    || customerBean.currentRecord.memberBean.fullname.trim().length() == 0) {
                sb.append(customerBean.currentRecord.memberBean.mobilenum);
            } else {
                sb.append(customerBean.currentRecord.memberBean.fullname.trim());
            }
            sb.append("\n");
        }
        // 就餐时间
        sb.append(dineActivity.str_meal_time);
        // A blank meal time is replaced by the current time formatted with sdf. The pay time below
        // works the same way.
        if (orderTime == null || orderTime.trim().length() == 0) {
            sb.append(sdf.format(new Date()));
        } else {
            sb.append(orderTime);
        }
        sb.append("\n");

        // 支付时间
        sb.append(dineActivity.str_pay_time);
        if (response.enterdate == null || response.enterdate.trim().length() == 0) {
            sb.append(sdf.format(new Date()));
        } else {
            sb.append(response.enterdate.trim());
        }
        sb.append("\n");

        // 终端ID
        sb.append(dineActivity.str_pos_id + "：");
        sb.append(CommonFileds.currentPos.pos_history_id);
        sb.append("\n");

        // 订单号
        sb.append(dineActivity.str_order_number + "：");
        sb.append(customerBean.currentDineRecord.table_flag_sn);
        tv3.setText(sb.toString());

        // 条形码
        tv3.setTag(customerBean.currentDineRecord.table_flag_sn);
        try {
            iv.setImageBitmap(BarcodeCreater.creatBarcode(dineActivity, tv3.getTag().toString(),
                    barCodeWidth, barCodeHeight, true, 1));
            iv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            iv.setVisibility(View.GONE);
        }

        setNeedLength();
    }

    /**
     * Finds the widest quantity column and the widest price column over all goods, measured in
     * GB2312 bytes. GB2312 encodes each Chinese character as two bytes, so "2 份" counts as 4. Both
     * maxima are reset first, so widths from an earlier order never carry over. This must run
     * after printAdapter has the current goods.
     */
    private void setNeedLength() {
        maxRight = 0;
        maxMiddle = 0;
        int length1;
        int length2;
        for (CreateOrderRequest.CartGoods bean : printAdapter.getCartGoodsBeans()) {
            length1 = (bean.goods_qty + " " + bean.sale_unit_name).getBytes(Charset.forName("GB2312")).length;
            if (maxMiddle < length1) {
                maxMiddle = length1;
            }
            length2 = CommonUtils.doubleToString(CommonUtils.getFormatNumber(bean.showPrice) * bean.goods_qty)
                    .getBytes(Charset.forName("GB2312")).length;
            if (maxRight < length2) {
                maxRight = length2;
            }
        }
    }

    // 商品清单部分
    private String getGoodsStr(StringBuffer sb) {
        sb.setLength(0);

        ArrayList<CreateOrderRequest.CartGoods> cartGoodsBeans = printAdapter.getCartGoodsBeans();
        String remarks = null;
        for (int i = 0; i < cartGoodsBeans.size(); i++) {
            CreateOrderRequest.CartGoods bean = cartGoodsBeans.get(i);
            String price = CommonUtils.doubleToString(
                    CommonUtils.getFormatNumber(bean.showPrice) * bean.goods_qty);

            // 套餐或单独商品时，取其备注
            if (bean.is_set_meal == 1 || (bean.is_set_meal == 0 && bean.set_meal_goods_id == 0 && bean.set_meal_flag == 0)) {
                remarks = bean.str_goods_tags;
            }

            if (bean.goods_type_name != null && bean.goods_type_name.trim().length() > 0) {
                String goods_str = PrintUtils.resetGoodsName(bean) + "(" + bean.goods_type_name.trim() + ")";

                String s = PrintUtils.printThreeData2(dineActivity, goods_str,
                        bean.goods_qty + " " + bean.sale_unit_name, price, maxMiddle, maxRight, false);
                sb.append(s + "\n");
            } else {
                String s = PrintUtils.printThreeData2(dineActivity, PrintUtils.resetGoodsName(bean),
                        bean.goods_qty + " " + bean.sale_unit_name, price, maxMiddle, maxRight, false);
                sb.append(s + "\n");
            }

            // 如果不是套餐的数据和套餐里具体的数据，则不需要判断后一个数据了。
            if (bean.is_set_meal != 1 && !(bean.is_set_meal == 0 && bean.set_meal_goods_id > 0)) {
                // 如果是散装商品
                if (bean.weightqty > 0 && bean.weightprc > 0) {
                    String weightStr = bean.weightqty + " x " + bean.weightprc + dineActivity.str_rmb_flag.trim() + " = " +
                            CommonUtils.doubleToString(bean.weightqty * bean.weightprc);
                    sb.append(weightStr + "\n");
                }

                if (bean.str_specification != null && bean.str_specification.trim().length() > 0) {
                    sb.append(bean.str_specification.trim() + "\n");
                }

                appendRemarks(sb, remarks);
            } else {
                if (bean.is_set_meal == 1) {
                    // The bulk weight line is printed for the set-meal header only, never for its
                    // children.
                    if (bean.weightqty > 0 && bean.weightprc > 0) {
                        String weightStr = bean.weightqty + " x " + bean.weightprc + dineActivity.str_rmb_flag.trim() + " = " +
                                CommonUtils.doubleToString(bean.weightqty * bean.weightprc);
                        sb.append(weightStr + "\n");
                    }
                }

                if (bean.str_specification != null && bean.str_specification.trim().length() > 0) {
                    // Child items of a set meal have their spec indented by two spaces, so they
                    // read as part of the header above.
                    if (bean.is_set_meal == 0 && bean.set_meal_goods_id > 0) {
                        sb.append("  " + bean.str_specification.trim() + "\n");
                    } else {
                        sb.append(bean.str_specification.trim() + "\n");
                    }
                }

                // 当前套餐组结束时（下一项不再属于该套餐或已是最后一项）才追加备注
                if (i < cartGoodsBeans.size() - 1) {
                    CreateOrderRequest.CartGoods tempbean = cartGoodsBeans.get(i + 1);
                    if (tempbean.is_set_meal == 1 ||
                            (tempbean.is_set_meal == 0 && tempbean.set_meal_goods_id == 0)) {
                        appendRemarks(sb, remarks);
                    }
                } else {
                    appendRemarks(sb, remarks);
                }
            }
        }

        // Each item block ends with the blank line from appendRemarks, so cutting at the last
        // newline drops that final blank line. For example "A\n\n" becomes "A\n". A single
        // trailing newline is then ensured.
        String goodsStr = sb.substring(0, sb.lastIndexOf("\n"));
        if (goodsStr.endsWith("\n")) {
            return goodsStr;
        } else {
            return goodsStr + "\n";
        }
    }

    /**
     * A blank line is always appended, even when there are no remarks, so each item block is
     * separated from the next one.
     */
    private void appendRemarks(StringBuffer sb, String remarks) {
        if (remarks != null && remarks.trim().length() > 0) {
            sb.append(remarks.trim());
            sb.append("\n");
        }
        sb.append("\n");
    }

    // 优惠券使用汇总部分
    private String getCouponStr(StringBuffer sb, double total_transferd) {
        sb.setLength(0);

        String goodsName;
        for (CreateOrderRequest.MyCardBean bean : couponAdapter.getCardBeans()) {
            if (bean.goods_name == null || bean.goods_name.trim().length() == 0) {
                goodsName = bean.user_voucher_id + "";
            } else {
                goodsName = bean.goods_name.trim();
            }

            if (bean.discount > 0) {
                goodsName += "   " + CommonUtils.doubleToString2(bean.discount * 100) + "%";
            }

            // The absolute value is printed with a leading minus, so every card reads as a
            // deduction whatever the sign of use_price.
            sb.append(PrintUtils.printTwoData(dineActivity, goodsName,
                    "-" + CommonUtils.doubleToString(Math.abs(bean.use_price)), true) + "\n");
        }

        String couponStr = sb.toString();
        if (couponStr.endsWith("\n")) {
            return couponStr;
        } else {
            return couponStr + "\n";
        }
    }

    // 打印商品汇总部分
    private String getStampaStr(StringBuffer sb) {
        sb.setLength(0);
        for (CartDetails.StampaGroupBean bean : stampaGroupAdapter.getStampaBeans()) {
            String printStr = "";
            if (bean.goods_name != null && bean.goods_name.trim().length() > 0) {
                dineActivity.getString(R.string.str_use_something1, dineActivity.getString(R.string.str_printing) + bean.goods_name);
                printStr = dineActivity.getString(R.string.str_printing) + "：" + bean.goods_name;
            }
            sb.append(PrintUtils.printTwoData(dineActivity, printStr, bean.item.size() +
                    dineActivity.getString(R.string.str_unit), true) + "\n");
        }

        String printGoodsStr = sb.toString();
        if (printGoodsStr.endsWith("\n")) {
            return printGoodsStr;
        } else {
            return printGoodsStr + "\n";
        }
    }

	/**
	 * Lists only payment types with a positive amount, under the payment heading. The shared
	 * buffer is cleared first, so its earlier contents are lost.
	 */
	private String getSeperateStr(StringBuffer sb) {
		sb.setLength(0);
		sb.append(dineActivity.str_payment + "\n");
		for (PaymentBean.PaymentBean1 bean : seperatePayTypes) {
			if (bean.price > 0) {
				String temp = PrintUtils.printTwoData(dineActivity, bean.pay_name, CommonUtils.doubleToString(bean.price), false);
				sb.append(temp + "\n");
			}
		}
		String result = sb.toString();
		if (result.endsWith("\n")) return result;
		return result + "\n";
	}

	public void print() {
		// Used as a fraction of the total. With a total of 100 and a rate of 0.1, the service
		// charge line shows 10 and the amount due is 110.
		double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);

		String divider = PrintUtils.getDividerStr(dineActivity) + "\n";
		EscCommand esc = new EscCommand();
		// The printer is initialised once. All copies are appended to this one command and sent
		// together in a single print call after the loop.
		esc.addInitializePrinter();


		// With terminal data and n_print 2, this builds three receipts: a merchant copy (temp 2 to
		// 1), a customer copy (temp to -1, n to 1), and a merchant copy with the reprint banner (n
		// to 0).
		while (int_n_print > 0 || int_n_print_temp > 0) {
			if (CommonFileds.currentPos != null) {
				PrintUtils.printHeaderOrFooter(true, CommonFileds.currentPos, esc, dineActivity.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
			}

			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2); // Set the width and height of the text

			if (payPrinter) {
				sb.setLength(0);
				sb.append(dineActivity.str_location);
				sb.append(": ");
				sb.append(customerBean.currentDineRecord.category_name + " - " + customerBean.currentDineRecord.table_name);
				sb.append("\n");

				// Record type 2 prints the wait number. Every other type prints table_flag as the
				// meal number.
				if (dineActivity.dineFragment.currentDineBean.currentDineRecord.type == 2) {
					sb.append(dineActivity.str_wait_num);
					sb.append(": ");
					sb.append(customerBean.currentDineRecord.wait_num);
				}
				else {
					sb.append(dineActivity.str_meal_number);
					sb.append(": ");
					sb.append(customerBean.currentDineRecord.table_flag);
				}
				sb.append("\n");
				sb.append("\n");
				sb.append(printerName + "\n");
				esc.addText(sb.toString());
			}
			else {
				esc.addText(tv1.getText().toString() + "\n");
			}
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1); // Set the width and height of the text
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
			if (!payPrinter) {
				esc.addText("\n" + tv2.getText().toString() + "\n");
			}
			esc.addText(divider);

			if (payPrinter) {
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2); // Set the width and height of the text
			}
			else {
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1); // Set the width and height of the text
			}
			String temp = getGoodsStr(sb);
			esc.addText(temp);
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1); // Set the width and height of the text
			if (serviceCharge > 0) {
				esc.addText(divider);
				esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_service_charge, CommonUtils.doubleToString(customerBean.currentRecord.total * serviceCharge)) + "\n");
			}
			esc.addText(divider);

			if (!payPrinter) {
				// print total during paying
				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

				// For example, a total of 100 with a 0.1 rate gives 110. The average is computed
				// and printed only for more than one person, so 110 for 4 people prints 27.5.
				double should_money = customerBean.currentRecord.total * (serviceCharge + 1);
				int people_number = customerBean.currentDineRecord.people;
				double average = people_number > 1 ? should_money / people_number : 0;
				String meal_time = customerBean.currentDineRecord.meal_time;

				if (payPrinter) {
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_total, CommonUtils.doubleToString(should_money), false) + "\n");
				}
				else {
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
					String str = PrintUtils.printTwoData(dineActivity, dineActivity.str_total, CommonUtils.doubleToString(should_money), true);
					if (people_number > 1) {
						esc.addText(str + "\n\n");
					}
					else {
						esc.addText(str + "\n");
					}
				}

				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
				if (people_number > 1) {
					String peopleAverageLine = dineActivity.str_people_number1 + " " + people_number + " / " + dineActivity.str_average + " " + CommonUtils.doubleToString(average);

					esc.addText(peopleAverageLine + "\n");
				}
				esc.addText(divider);


				// print coupons
				if (couponAdapter.getCount() > 0) {
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					temp = getCouponStr(sb, should_money);
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
					esc.addText(temp);
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					esc.addText(divider);
				}
				if (stampaGroupAdapter.getCount() > 0) {
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					temp = getStampaStr(sb);
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
					esc.addText(temp);
					esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
					esc.addText(divider);
				}

				// The rounding adjustment line appears only when it is non-zero.
				if (customerBean.currentRecord.round_price != 0) {
					esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_zero, CommonUtils.doubleToString(customerBean.currentRecord.round_price)) + "\n");
					esc.addText(divider);
				}

				// Only non-split cash payments (pos_type 1) show the cash handed over. All other
				// payments show the amount due.
				if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
					esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_charge, CommonUtils.doubleToString(inputCash)) + "\n");
				}
				else {
					esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_charge, CommonUtils.doubleToString(getShouldMoney())) + "\n");
				}

				if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
					// Change is never negative: an underpayment prints 0.00. Cash of 120 against
					// 110 due prints 10.
					if (inputCash >= getShouldMoney()) {
						temp = PrintUtils.printTwoData(dineActivity, dineActivity.str_change, CommonUtils.doubleToString(inputCash - getShouldMoney()));
					}
					else {
						temp = PrintUtils.printTwoData(dineActivity, dineActivity.str_change, "0.00");
					}
					esc.addText(temp + "\n");
				}

				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
				esc.addText(PrintUtils.printTwoData(dineActivity, dineActivity.str_paid_amount, CommonUtils.doubleToString(getShouldMoney()), true) + "\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

				// if paid with several payment types, print the amount of each.
				sb.setLength(0);
				if (CommonUtils.isSeperatePay(currentPayType)) {
					esc.addText("\n" + getSeperateStr(sb) + "\n");
				}
				esc.addText(tv3.getText().toString() + "\n");

				addTerminalInfoToEsc(esc);
				esc.addText("\n");

				//Print the pay tableNo in barcode.
				esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
				esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);//Print the HRI characters below the barcode
				esc.addSetBarcodeHeight((byte) 80);//Set the barcode's height
				esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(dineActivity));
				// Encodes table_flag_sn as CODE128 using code set B.
				esc.addCODE128(esc.genCodeB(dineActivity.dineFragment.currentDineBean.currentDineRecord.table_flag_sn));//Print barcode
				esc.addText("\n");
				esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

				CommonUtils.getVoucherStr(dineActivity, esc, sb, customerBean.currentRecord.memberBean);
			}

			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			if (isPrinted) {
				// reprinting
				esc.addText("\n");
				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
				esc.addText(dineActivity.strReprint);

				esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				esc.addText("\n\n" + dineActivity.str_print_time + " " + sdf.format(new Date()) + "\n");
			}

			if (CommonFileds.currentPos != null) {//Print footer
				PrintUtils.printHeaderOrFooter(false, CommonFileds.currentPos, esc, dineActivity.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
			}

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			esc.addText("\npowered by www.pos-vendor.example\n\n");
			esc.addPrintAndFeedLines((byte) 3);// Print and feed the paper
			esc.addCutPaper();// Cut the paper
			// The first pass, where temp equals n, is the uncounted merchant copy. It leaves
			// int_n_print, isPrinted and payPrinter unchanged, so the next copy is not marked as a
			// reprint.
			if (int_n_print_temp > 0 && int_n_print == int_n_print_temp) {
				int_n_print_temp--;
				continue;
			}
			int_n_print--;

			// From here on, copies carry the reprint banner and use the full payment layout.
			isPrinted = true;
			payPrinter = false;
		}


		MyPrinter.getInstance(dineActivity).print(esc);
	}

	private void goToPrint() {
		// The default is one copy. A missing, non-string or non-numeric "n_print" setting is
		// swallowed by the catch and keeps this value.
		int_n_print = 1;
		int_n_print_temp = -1;
		isPrinted = false;

		try {
			int_n_print = Integer.parseInt(sessionManager.getSettingsDetails().get("n_print"));
		}
		catch (Exception e) {
		}

		// Zero or negative settings are also raised to one copy.
		if (int_n_print <= 0) {
			int_n_print = 1;
		}

		boolean terminalInfo = LocalPreference.getInstance(dineActivity).getBoolean("terminal_info", false);

		// One extra copy is requested only when the terminal-info preference is on and either card
		// response has data.
		if (terminalInfo && customerBean.gpapBackOrderMessage != null && customerBean.gpapBackOrderMessage.data != null) {
			int_n_print_temp = int_n_print;
		}
		else if (terminalInfo && customerBean.gpapPayMeResponse != null && customerBean.gpapPayMeResponse.data != null) {
			int_n_print_temp = int_n_print;
		}


		dineActivity.myNewPrinter.connectUSBPrinter(false, null);
	}

	private void addTerminalInfoToEsc(EscCommand esc) {
		String divider = PrintUtils.getDividerStr(dineActivity) + "\n";

		boolean terminalInfo = LocalPreference.getInstance(dineActivity).getBoolean("terminal_info", false);
		// The back-order message takes priority. The PayMe response is printed only when that
		// message or its data is absent.
		if (terminalInfo && customerBean.gpapBackOrderMessage != null && customerBean.gpapBackOrderMessage.data != null) {
			GpapBackOrderMessage.CoreBackData data = customerBean.gpapBackOrderMessage.data;
			setNullForGpap(data);

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			esc.addText("\n");
			esc.addText(divider);
			esc.addText(PrintUtils.printTwoData(dineActivity, "TID：" + data.terminalId, "MID：" + data.merchantID) + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "Batch：" + data.batchNo, "Trace：" + data.traceNo) + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, data.txnDate + " " + getTxnTime(data.txnTime), "Card：" + data.cardType) + "\n");

			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
			esc.addText("SALE\n");
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

			if (data.entryMode != null && data.entryMode.trim().length() > 0) {
				// The entry mode is appended only when it has non-blank text. The expiry is always
				// printed as XX/XX.
				esc.addText("**** **** ****" + data.pan + "   " + data.entryMode.trim() + "\n");
			}
			else {
				esc.addText("**** **** ****" + data.pan + "\n");
			}

			esc.addText(PrintUtils.printTwoData(dineActivity, "CardHolderName：" + data.cardHolderName, "Exp：XX/XX") + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "App code：" + data.appCode, "RRN：" + data.referenceNo) + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "App：" + data.appName, "TC：" + data.tc) + "\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "AID：" + data.aid, "") + "\n");
			esc.addText("\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, "Transaction ID：" + data.txnID, "") + "\n");
			esc.addText("\n");
			String totalStr = CommonUtils.doubleToString(getShouldMoney());
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
			esc.addText(PrintUtils.printTwoData(dineActivity, "TOTAL：" + dineActivity.str_rmb_flag + totalStr, "") + "\n");
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			// Float.parseFloat throws NumberFormatException if totalStr is not a plain decimal,
			// which aborts the whole receipt. Exactly 1000 still prints "NO SIGNATURE REQUIRED".
			float money = Float.parseFloat(totalStr);
			if (money > 1000) {
				esc.addText("\n\n\nSIGN：___________________________\n");
			}
			else {
				esc.addText("\nNO SIGNATURE REQUIRED\n\n");
			}
			esc.addText("I AGREE TO PAY THE ABOVE TOTAL AMOUNT\n");
			esc.addText("ACCORDING TO THE CARD ISSUER AGREEMENT\n");

			// Only the pass right after the uncounted first copy is labelled as the customer copy.
			// Resetting temp to -1 makes all later copies say merchant copy.
			if (int_n_print_temp >= 0 && int_n_print != int_n_print_temp) {
				esc.addText("\n--- CUSTOMER COPY ---\n");
				int_n_print_temp = -1;
			}
			else {
				esc.addText("\n--- MERCHANT COPY ---\n");
			}
			esc.addText("\n");
			esc.addText(divider);
		}
		// global payments
		else if (terminalInfo && customerBean.gpapPayMeResponse != null && customerBean.gpapPayMeResponse.data != null) {
			GpapPayMeResponse.PayMeData data = customerBean.gpapPayMeResponse.data;
			setNullForGpap(data);

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			esc.addText("\n");
			esc.addText(divider);
			// transaction date and time
			String year = data.sysTransTime.substring(0, 4);
			String month = data.sysTransTime.substring(4, 6);
			String day = data.sysTransTime.substring(6, 8);
			String hour = data.sysTransTime.substring(8, 10);
			String minute = data.sysTransTime.substring(10, 12);
			String second = data.sysTransTime.substring(12, 14);

			String date_now = day + "/" + month + "/" + year;
			String time_now = hour + ":" + minute + ":" + second;
			esc.addText("globalpayments\n\n");
			esc.addText(PrintUtils.printTwoData(dineActivity, date_now, time_now + "\n"));
			esc.addText(PrintUtils.printTwoData(dineActivity, "MID", data.storeId + "\n"));
			esc.addText(PrintUtils.printTwoData(dineActivity, "TID", data.termId + "\n"));
			esc.addText(divider);

			String totalStr = CommonUtils.doubleToString(getShouldMoney());
			// transAmt is in hundredths. For example, "12345" becomes 123.45. Double.parseDouble
			// throws on null or non-numeric input.
			double payMoney = CommonUtils.getSS(1, Double.parseDouble(data.transAmt) / 100);
			esc.addText("SALE\n");
			// Concatenating the double uses Double.toString, so 123.4 prints as "123.4" with no
			// trailing zero.
			esc.addText(PrintUtils.printTwoData(dineActivity, "TOTAL:", data.transCurrency + "     " + payMoney + "\n"));
			esc.addText(divider);

			esc.addText("TXN REF\n");
			esc.addText("\n");
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);

			esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
			//Set barcode height
			esc.addSetBarcodeHeight((byte) 80);
			//Set barcode width
			esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(dineActivity));
			esc.addCODE128(esc.genCodeB(data.orderNum));//打印条码
			esc.addText("\n");

			// Set the font size
			esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

			// The signature threshold uses the POS amount due, not the terminal's transAmt.
			float money = Float.parseFloat(totalStr);
			if (money > 1000) {
				esc.addText("\n\n\nSIGN：___________________________\n");
			}
			else {
				esc.addText("\nNO SIGNATURE REQUIRED\n\n");
			}
			esc.addText("I AGREE TO PAY THE ABOVE TOTAL AMOUNT\n");
			esc.addText("ACCORDING TO THE CARD ISSUER AGREEMENT\n");

			// Both branches print the same label here. The -1 reset is still what ends the
			// uncounted-copy handling, matching the other card branch.
			if (int_n_print_temp >= 0 && int_n_print != int_n_print_temp) {
				esc.addText("\n--- MERCHANT/CUSTOMER COPY ---\n");
				int_n_print_temp = -1;
			}
			else {
				esc.addText("\n--- MERCHANT/CUSTOMER COPY ---\n");
			}
			esc.addText("\n");
			esc.addText(divider);
		}
	}

    /**
     * 将Gpap返回数据中为null的字段置为空字符串
     */
    private void setNullForGpap(Object object) {
        // Blanks null fields so later string handling never meets null. Objects of any other type
        // are left unchanged.
        if (object instanceof GpapBackOrderMessage.CoreBackData) {
            GpapBackOrderMessage.CoreBackData coreBackData = (GpapBackOrderMessage.CoreBackData) object;
            if (coreBackData.terminalId == null) {
                coreBackData.terminalId = "";
            }
            if (coreBackData.merchantID == null) {
                coreBackData.merchantID = "";
            }
            if (coreBackData.batchNo == null) {
                coreBackData.batchNo = "";
            }
            if (coreBackData.traceNo == null) {
                coreBackData.traceNo = "";
            }
            if (coreBackData.txnDate == null) {
                coreBackData.txnDate = "";
            }
            if (coreBackData.txnTime == null) {
                coreBackData.txnTime = "";
            }
            if (coreBackData.cardType == null) {
                coreBackData.cardType = "";
            }
            if (coreBackData.merchantID == null) {
                coreBackData.merchantID = "";
            }
            if (coreBackData.cardHolderName == null) {
                coreBackData.cardHolderName = "";
            }
            if (coreBackData.expData == null) {
                coreBackData.expData = "";
            }
            if (coreBackData.appCode == null) {
                coreBackData.appCode = "";
            }
            if (coreBackData.referenceNo == null) {
                coreBackData.referenceNo = "";
            }
            if (coreBackData.appName == null) {
                coreBackData.appName = "";
            }
            if (coreBackData.entryMode == null) {
                coreBackData.entryMode = "";
            }
            if (coreBackData.tc == null) {
                coreBackData.tc = "";
            }
            if (coreBackData.aid == null) {
                coreBackData.aid = "";
            }
            if (coreBackData.txnID == null) {
                coreBackData.txnID = "";
            }
        } else if (object instanceof GpapPayMeResponse.PayMeData) {
            GpapPayMeResponse.PayMeData coreBackData = (GpapPayMeResponse.PayMeData) object;
            if (coreBackData.sysTransTime == null) {
                coreBackData.sysTransTime = "";
            }
            if (coreBackData.storeId == null) {
                coreBackData.storeId = "";
            }
            if (coreBackData.termId == null) {
                coreBackData.termId = "";
            }
            if (coreBackData.transAmt == null) {
                coreBackData.transAmt = "";
            }
            if (coreBackData.transCurrency == null) {
                coreBackData.transCurrency = "";
            }
            if (coreBackData.orderNum == null) {
                coreBackData.orderNum = "";
            }
        }
    }

    /**
     * local print receipt
     * <p/>
     * step 1: reset line spacing
     * step 2: print header
     * step 3: print order information
     * step 4: print goods
     * step 5: print amount summary
     * <p/>
     * step 6: print coupon summary
     * step 7: print stamp summary
     * step 8: print finally amount
     * step 9: print barcode
     * step 10: print footer
     */
    public void printlocal() {
        // This is a rate, not an amount. For example, a total of 100.00 at 0.10 prints a service
        // charge of 10.00 and a total of 110.00.
        double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);

        String divider = PrintUtils.getDividerStr(dineActivity) + "\n";

        PrinterAPI pos = dineActivity.myNewPrinter.getLocalPrinter();
        // Prints int_n_print copies and leaves the counter at 0, so the caller must set it again
        // before every call. The counter drops even when a copy throws, so a failing printer
        // cannot keep this loop running. Any exception abandons the rest of that copy without a
        // message.
        while (int_n_print > 0) {
            try {
                // step 1: reset line spacing
                pos.setDefaultLineSpace();

                // step 2: print header
                if (CommonFileds.currentPos != null) {
                    PrintUtils.printLocalHeaderOrFooter(
                            true,
                            CommonFileds.currentPos,
                            pos,
                            dineActivity.iv_printer_header,
                            CommonFileds.currentPos.header_img,
                            CommonFileds.currentPos.header);
                }

                // step 3: print order information
                pos.setAlignMode(0);
                // Double-size text is switched on for the headline and reset right after, so later
                // lines print at normal size.
                pos.setCharSize(1, 1);
                pos.printString(tv1.getText().toString() + "\n");
                pos.setCharSize(0, 0);
                pos.printString("\n" + tv2.getText().toString() + "\n");

                // step 4: print goods
                pos.printString(divider);
                pos.printString(getGoodsStr(sb));

                // step 5: print amount summary
                // print divide line
                pos.printString(divider);
                pos.printString(PrintUtils.printTwoData(dineActivity, dineActivity.str_service_charge, CommonUtils.doubleToString(customerBean.currentRecord.total * serviceCharge)) + "\n");
                pos.printString(divider);
                pos.setCharSize(1, 1);
                pos.printString(PrintUtils.printTwoData(dineActivity, dineActivity.str_total, CommonUtils.doubleToString(customerBean.currentRecord.total * (1 + serviceCharge)), true));
                pos.setCharSize(0, 0);
                pos.printString("\n" + divider);

                // step 6: print coupon summary
                if (couponAdapter.getCount() > 0) {
                    pos.printString(dineActivity.str_cash_coupon + "\n" + "\n");
                    String couponStr = getCouponStr(sb, customerBean.currentRecord.total);
                    pos.setCharSize(1, 1);
                    pos.printString(couponStr);
                    pos.setCharSize(0, 0);
                    pos.printString(divider);
                }

                // step 7: print stamp summary
                if (stampaGroupAdapter.getCount() > 0) {
                    pos.printString(dineActivity.str_printing + "\n" + "\n");
                    String stampaStr = getStampaStr(sb);
                    pos.setCharSize(1, 1);
                    pos.printString(stampaStr);
                    pos.setCharSize(0, 0);
                    pos.printString(divider);
                }

                // step 8: print finally amount
                // print rounded amount
                if (customerBean.currentRecord.round_price != 0) {
                    pos.printString(PrintUtils.printTwoData(dineActivity, dineActivity.str_zero, CommonUtils.doubleToString(customerBean.currentRecord.round_price)) + "\n");
                    pos.printString(divider);
                }

                // print paid and changed
                String temp_change_str = "";
                // Only cash payments (pos_type 1) that are not split print the cash handed over.
                // All other payments print the amount due in the same slot.
                if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
                    temp_change_str = PrintUtils.printTwoData(dineActivity, dineActivity.str_charge, CommonUtils.doubleToString(inputCash));
                }else {
                    temp_change_str = PrintUtils.printTwoData(dineActivity, dineActivity.str_charge, CommonUtils.doubleToString(getShouldMoney()));
                }
                pos.printString(temp_change_str + "\n");
                if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
                    // Change is never printed as negative. For example, 200.00 tendered on 158.00
                    // prints 42.00, and 150.00 tendered prints 0.00.
                    if (inputCash >= getShouldMoney()){
                        temp_change_str = PrintUtils.printTwoData(dineActivity, dineActivity.str_change, CommonUtils.doubleToString(inputCash - getShouldMoney()));
                    }else {
                        temp_change_str = PrintUtils.printTwoData(dineActivity, dineActivity.str_change, "0.00");
                    }
                    pos.printString(temp_change_str + "\n");
                }
                pos.setCharSize(1, 1);
                // The paid amount is always pos_order_price, not total plus service charge, so
                // deductions and rounding are already included.
                pos.printString(PrintUtils.printTwoData(dineActivity, dineActivity.str_paid_amount, CommonUtils.doubleToString(getShouldMoney()), true) + "\n");
                pos.setCharSize(0, 0);

                // print seperate pay
                sb.setLength(0);
                if (CommonUtils.isSeperatePay(currentPayType)) {
                    pos.printString("\n" + getSeperateStr(sb) + "\n");
                }

                // step 9: print barcode
                pos.printString(tv3.getText() + "\n");

                sb.setLength(0);
                pos.printString("\n");
                pos.setAlignMode(1);
                pos.setBarCodeHeight(80);
                pos.setBarCodeWidth(2);
                // The barcode value comes from the view's tag, not its text, and is printed both
                // as Code 128 and as plain text below it.
                sb.append(tv3.getTag().toString());
                pos.printCode128(sb.toString());
                pos.printString(sb.toString() + "\n");
                pos.printFeed();

                // step 10: print footer
                pos.setAlignMode(0);
                if (isPrinted) {
                    pos.setCharSize(1, 1);
                    pos.printString(dineActivity.strReprint);
                    pos.setCharSize(0, 0);
                    pos.printString("\n" + "\n" + dineActivity.str_print_time + sdf.format(new Date()) + "\n");
                }
                if (CommonFileds.currentPos != null) {
                    PrintUtils.printLocalHeaderOrFooter(
                            false,
                            CommonFileds.currentPos,
                            pos,
                            dineActivity.iv_printer_footer,
                            CommonFileds.currentPos.footer_img,
                            CommonFileds.currentPos.footer);
                }

                pos.setAlignMode(1);
                pos.printString("\n" + "powered by www.posvendor.example" + "\n" + "\n");
                pos.printAndFeedLine(2);
                pos.cutPaper(66, 0);

            } catch (Exception e) {
            }
            int_n_print--;
        }
        // Set only after the whole loop, so every copy from the first call prints without the
        // reprint mark. Every later call marks all its copies as reprints and adds the print time.
        isPrinted = true;
    }

    /**
     * Inserts a colon into four-character times, e.g. "0930" becomes "09:30". Other lengths are
     * returned trimmed, and null or blank input gives "".
     */
    private String getTxnTime(String s) {
        String timeStr = "";
        if (s != null && s.trim().length() != 0) {
            if (s.trim().length() == 4) {
                String hour = s.trim().substring(0, 2);
                // The first match is the leading two characters themselves, so only the first
                // position gets the colon, even for "1414".
                timeStr = s.trim().replaceFirst(hour, hour + ":");
            } else {
                timeStr = s.trim();
            }
        }
        return timeStr;
    }

    /**
     * enable or disable the action buttons
     */
    private void setButtonClickable(boolean isClickable) {
        tv_right.setClickable(isClickable);
        tv_right_print.setClickable(isClickable);
        tv_create_no_pay.setClickable(isClickable);

        if (isClickable) {
            tv_right.setBackgroundResource(R.drawable.bg_ffa718);
            tv_right_print.setBackgroundResource(R.drawable.bg_ffa718);
            tv_create_no_pay.setBackgroundResource(R.drawable.bg_ffa718);
        } else {
            tv_right.setBackgroundResource(R.drawable.bg_closed);
            tv_right_print.setBackgroundResource(R.drawable.bg_closed);
            tv_create_no_pay.setBackgroundResource(R.drawable.bg_closed);
        }
    }

    /**
     * forward the printer connection status to the active activity's printer list
     */
    public void refreshPrintersAdapter(final String ip, final int connectStatusFlag, String wait_num) {
        // The order screen takes priority over the dine screen. If neither is open, the status is
        // dropped.
        if (CommonFileds.orderActivity != null)
            CommonFileds.orderActivity.refreshPrintersAdapter(ip, connectStatusFlag, wait_num, hmTcpSendStatus, printersAdapter);
        else if (CommonFileds.dineActivity != null)
            CommonFileds.dineActivity.refreshPrintersAdapter(ip, connectStatusFlag, wait_num, hmTcpSendStatus, printersAdapter);
    }

    /**
     * The amount actually charged, which is used for the screen, the printed paid amount and the
     * change.
     */
    private double getShouldMoney(){
        return customerBean.currentRecord.pos_order_price;
    }

    /**
     * Shows the amount rows with alternating background colours. n counts the rows shown so far,
     * so hidden rows do not break the stripes.
     */
    private void setTvServiceCharge() {
        int n = 0;

        // A member row sits above these rows, so n starts at 1 when a member is attached. The try
        // keeps a failed lookup from stopping the layout, with n left at 0.
        try {
            if (customerBean.currentRecord.memberBean != null) {
                n++;
            }
        }catch (Exception e){
        }

        // For example, with a member attached the total row gets white, and a following
        // service-charge row gets grey.
        ll_total_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
        tv_total_left.setText(CommonUtils.doubleToString(customerBean.currentRecord.total));
        ll_total_left.setVisibility(View.VISIBLE);
        n++;

        double d = CommonUtils.getServiceCharge(CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);
        double serviceCharge = (customerBean.currentRecord.total) * d;
        // The service-charge row is shown only for a positive result, so a zero or negative rate
        // hides it.
        if (serviceCharge > 0) {
            // set service charge background color
            ll_service_charge_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
            tv_service_charge_left.setText(CommonUtils.doubleToString(serviceCharge));
            ll_service_charge_left.setVisibility(View.VISIBLE);
            n++;
        } else {
            ll_service_charge_left.setVisibility(View.GONE);
        }

        // store deduction amount
        if (customerBean.currentRecord.deductMoney > 0) {
            ll_store_deduction_amount_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
            // Deductions are shown with a leading minus because they reduce the amount due.
            tv_store_deduction_amount_left.setText("-" + CommonUtils.doubleToString(customerBean.currentRecord.deductMoney));
            ll_store_deduction_amount_left.setVisibility(View.VISIBLE);
            n++;
        } else {
            ll_store_deduction_amount_left.setVisibility(View.GONE);
        }

        // rounding price
        if (customerBean.currentRecord.round_price != 0) {
            ll_zero_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
            tv_zero_left.setText(CommonUtils.doubleToString(customerBean.currentRecord.round_price));
            ll_zero_left.setVisibility(View.VISIBLE);
            n++;
        } else {
            ll_zero_left.setVisibility(View.GONE);
        }

        // membership card
        if (isUseMemberCard) {
            ll_member_card_amount_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
            ll_member_card_amount_left.setVisibility(View.VISIBLE);
            n++;
        } else {
            ll_member_card_amount_left.setVisibility(View.GONE);
        }

        // The amount-due row is always visible and always last, so its colour follows all rows
        // above it.
        ll_should_pay_left.setBackgroundColor(n % 2 == 0 ? dineActivity.color_E2E2E0 : dineActivity.color_white);
        tv_should_pay_left.setText(CommonUtils.doubleToString(getShouldMoney()));
        ll_should_pay_left.setVisibility(View.VISIBLE);
    }

    /**
     * report a successful GPAP payment to the server
     */
    private void setGpapPaySuccess(GpapBackOrderMessage gpapBackOrderMessage, boolean isFromLocost, String data) {
        //check network
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            return;
        }

        customerBean.gpapBackOrderMessage = gpapBackOrderMessage;
        if(gpapBackOrderMessage!=null){
            gson.toJson(customerBean.gpapBackOrderMessage);
        }

        AskOrderStatus.SetPostOrderPaySuccessRequest request = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        // Requires currentPayType and CommonFileds.currentStore to be set before this is called.
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = 0;
        // Forced payments are flagged to the server with is_pay_force.
        request.is_pay_force = isFromLocost;
        request.global_pay_json = data;

        tv_search_result.setVisibility(View.GONE);
        if (isFromLocost){
            // The wait dialog is shown only for forced payments, but both callbacks dismiss it in
            // every case.
            waitDialog.showDialog(null, false);
        }
        // Card fields are copied only when a terminal message exists, and its data is read without
        // a null check.
        if(gpapBackOrderMessage!= null){
            request.amt = gpapBackOrderMessage.data.amt;
            request.cardType = gpapBackOrderMessage.data.cardType;
            request.ecrRef = gpapBackOrderMessage.data.ecrRef;
            request.merchantID = gpapBackOrderMessage.data.merchantID;
            request.merchantName = gpapBackOrderMessage.data.merchantName;
            request.traceNo = gpapBackOrderMessage.data.traceNo;
            request.txnDate = gpapBackOrderMessage.data.txnDate;
            request.txnTime = gpapBackOrderMessage.data.txnTime;
            request.terminalId = gpapBackOrderMessage.data.terminalId;
        }
        dineActivity.mAPIService.setPosOrderPaySuccess2(dineActivity.sessionId, request).enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse body = response.body();
                    if (body != null) {
                        // Status -5 forces a new login. Status 1 is success. Status -1 keeps the
                        // order number and shows the search-result view so the order can be
                        // checked again. Status 0 and any other status only show the failure
                        // dialog. A null response or body leaves only the dismissed wait dialog.
                        if (body.status == -5) {
                            // login again
                            CommonUtils.reLogin(dineActivity);
                        } else if (body.status == 1) {
                            askOrderStatusTime = System.currentTimeMillis();
                            // Drops pending handler messages 1 and 2 so they cannot fire after the
                            // server has accepted the payment.
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            CommonFileds.currentPos.cash_sum = body.cash_sum;
                            // setResponse reads order_sn, so the user-facing number is copied into
                            // it before the call.
                            body.order_sn = body.user_order_sn;
                            setResponse(body);
                        } else if (body.status == -1) {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + body.msg);
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                        } else if (body.status == 0) {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + body.msg);
                        } else {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + body.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                // A network failure only closes the dialog; there is no retry and no message.
                waitDialog.dismiss();
            }
        });
    }



    //GPAP PAY ME支付确认
    private void setGpapPayMeSuccess(GpapPayMeResponse gpapPayMeResponse, boolean is_pay_force, String json) {
        // With no network the method returns at once: nothing is sent, no dialog appears and
        // customerBean keeps its old response.
        if (!CommonUtils.isNetworkConnected( dineActivity)){
            return;
        }

        // The terminal response is kept on customerBean before the server call, so it stays there
        // even if that call fails.
        customerBean.gpapPayMeResponse = gpapPayMeResponse;
        //提交支付成功，前台更新支付信息
        AskOrderStatus.SetPostOrderPaySuccessRequest request = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = 0;
        request.is_pay_force = is_pay_force;
        request.global_pay_json = json;
        tv_search_result.setVisibility(View.GONE);
        // The wait dialog is shown only for forced confirmations, but both callbacks dismiss it.
        if (is_pay_force)
            waitDialog.showDialog(null,false);

        // A null response sends the request without transAmt, paymentBrand and msgId.
        if (gpapPayMeResponse != null) {
            request.transAmt = gpapPayMeResponse.data.transAmt;
            request.paymentBrand = gpapPayMeResponse.data.paymentBrand;
            request.msgId = gpapPayMeResponse.data.msgId;
        }
        dineActivity.mAPIService.setPosOrderPaySuccess2(dineActivity.sessionId, request).enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();
                    if (askOrderStatusResponse != null) {
                        // -5 forces a new login and 1 is success. Every other status, including 0
                        // and -1, shows the same failure dialog with code 9, and only -1 also
                        // reveals the query view.
                        if (askOrderStatusResponse.status == -5) {
                            CommonUtils.reLogin(dineActivity);
                        } else if (askOrderStatusResponse.status == 1) {
                            // The confirmation time is recorded and pending handler messages 1 and
                            // 2 are cleared, so neither fires after the server has accepted the
                            // payment.
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            CommonFileds.currentPos.cash_sum =askOrderStatusResponse.cash_sum;
                            // setResponse reads order_sn, so the user-facing number is copied into
                            // it first.
                            askOrderStatusResponse.order_sn=askOrderStatusResponse.user_order_sn;
                            setResponse( askOrderStatusResponse);

                        } else if (askOrderStatusResponse.status == -1) {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                            // orderSn is reset to the number that was sent, and the query view is
                            // shown so the order can be looked up after this failed confirmation.
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                        } else if (askOrderStatusResponse.status == 0) {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        }
                        else {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                // A network failure only closes the wait dialog. No reason is shown and the query
                // view stays hidden.
                waitDialog.dismiss();
            }
        });
    }

    //AHRCU签到
    private void getAhrcuSignIn() {
        // Requests a sign-in for the current store. A success updates ahrcuSignInTime and batchNo,
        // and every other outcome only shows a toast.
        AhrcuSignIn.AhrcuSignInRequest request = new AhrcuSignIn.AhrcuSignInRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        dineActivity.mAPIService.ahrcuSignIn(dineActivity.sessionId, request).enqueue(new Callback<AhrcuSignIn.AhrcuSignInResponse>() {
            @Override
            public void onResponse(Call<AhrcuSignIn.AhrcuSignInResponse> call, Response<AhrcuSignIn.AhrcuSignInResponse> response) {
                if (response != null) {
                    AhrcuSignIn.AhrcuSignInResponse ahrcuSignInResponse = response.body();
                    if (ahrcuSignInResponse != null) {
                        if (ahrcuSignInResponse.resultCode != null) {
                            // Only "00" counts as a successful sign-in. The time and batch are
                            // then written both to session settings and to these fields.
                            if (ahrcuSignInResponse.resultCode.equals("00")) {
                                // nowTime is stored as it is, so it must be set before this call
                                // is made.
                                sessionManager.putSessionInfoSettings("ahrcu_sign_time", nowTime);
                                sessionManager.putSessionInfoSettings("ahrcu_sign_batchno", ahrcuSignInResponse.batchNo);
                                ahrcuSignInTime = nowTime;
                                batchNo = ahrcuSignInResponse.batchNo;
                                // Concatenating with "" turns a null resultMessage into the text
                                // "null" instead of passing null to the toast.
                                Toast.makeText(dineActivity, "" + ahrcuSignInResponse.resultMessage, Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(dineActivity, "" + ahrcuSignInResponse.resultMessage, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(dineActivity, dineActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(dineActivity, dineActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(dineActivity, dineActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AhrcuSignIn.AhrcuSignInResponse> call, Throwable t) {
                Toast.makeText(dineActivity, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void responseGpapMessage(String msg) {
        // The message may arrive off the main thread, so all dialog, toast and view work is posted
        // to the UI thread.
        dineActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // only a confirmed "ack" turns the flag off
                boolean is_show_confirm_tv = true;
                Gson gson = new Gson();
                // Every raw message, including ack and nak frames, is appended to the status
                // dialog before it is handled.
                showOrderStatusDialog.updateMsg(msg);

                // Ids 16, 18 and 19 each write to their own log file. 16 and 18 parse results the
                // same way, and any other id only updates the dialog and the confirm view state.
                switch (currentPayType.tplpay_id) {
                    case 16://GPAP
                        //log
                        FileUtils.writeTxtToFile(msg,CommonFileds.logPath,"GPAP_LOG.txt");
                        if (msg != null) {
                            // Confirmation frames are recognised by a plain substring match on the
                            // raw text before any JSON parsing. The key and value must appear
                            // exactly as "dataType":"ack" with no spaces, or the frame falls
                            // through and is parsed as an order result.
                            if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                                try {
                                    GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                    if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_success));
                                        is_show_confirm_tv = false;
                                    } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_fail));
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                                // This break leaves only the switch, not run(), so
                                // setTvLeftClickAble below still runs; an ack or nak frame never
                                // reaches the order-result parsing that follows.
                                break;
                            }
                        }

                        try {
                            GpapBackOrderMessage gpapBackOrderMessage = GpapBackOrderMessage.fromReply(gson, msg);
                            // Both "00" and "0" count as success, so a terminal that replies with
                            // either code confirms the order through setGpapPaySuccess.
                            if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && (gpapBackOrderMessage.data.rspCode.equals("00") || gpapBackOrderMessage.data.rspCode.equals("0"))) {
                                //支付成功
                                setGpapPaySuccess(gpapBackOrderMessage,false,msg);
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_success));
                            } else {
                                //支付失败
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_fail));
                                // Any pending handler message 2 is dropped once a failure result
                                // arrives, so it cannot fire after this result.
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                // The status letter is used only when rspText is null. A null or
                                // unknown status is reported as Timeout, and "A" is still shown
                                // inside the failure dialog because rspCode was not a success
                                // code.
                                if (gpapBackOrderMessage.data.rspText == null) {

                                    if (gpapBackOrderMessage.data.status != null) {
                                        if (gpapBackOrderMessage.data.status.equals("P")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Terminal Busy");
                                        } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Approved");
                                        } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Rejected");
                                        } else {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                        }
                                    } else {
                                        payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + gpapBackOrderMessage.data.rspText);
                                }
                            }
                            // These lines run on both the success and failure paths, after the
                            // result has been handled.
                            showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspCode);
                            showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspText);
                            // The ack goes back to the terminal after every parsed result, success
                            // or failure. If an exception is thrown earlier in this try, no ack is
                            // sent and the connection is left as it is.
                            gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                            if (gpapTcpClient.getTcpConnceStatus()) {
                                gpapTcpClient.setDisconnect();
                            }

                        } catch (Exception e) {
                            Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 18://Octopus卡
                        //log
                        FileUtils.writeTxtToFile(msg,CommonFileds.logPath,"OCTOPUS_LOG.txt");
                        if (msg != null) {
                            if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                                try {
                                    GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                    if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_success));
                                        is_show_confirm_tv = false;
                                    } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_fail));
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        }

                        try {
                            GpapBackOrderMessage gpapBackOrderMessage = GpapBackOrderMessage.fromReply(gson, msg);
                            if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && (gpapBackOrderMessage.data.rspCode.equals("0") || gpapBackOrderMessage.data.rspCode.equals("00"))) {
                                //支付成功
                                setGpapPaySuccess(gpapBackOrderMessage,false,msg);
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_success));
                            } else {
                                //支付失败
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_fail));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                if (gpapBackOrderMessage.data.rspText == null) {
                                    if (gpapBackOrderMessage.data.status != null) {
                                        if (gpapBackOrderMessage.data.status.equals("P")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Terminal Busy");
                                        } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Approved");
                                        } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Rejected");
                                        } else {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                        }
                                    } else {
                                        payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + gpapBackOrderMessage.data.rspText);
                                }
                            }
                            showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspCode);
                            showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspText);
                            gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                            if (gpapTcpClient.getTcpConnceStatus()) {
                                gpapTcpClient.setDisconnect();
                            }

                        } catch (Exception e) {
                            Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 19://Pay Me
                        //log
                        FileUtils.writeTxtToFile(msg,CommonFileds.logPath,"PAYME_LOG.txt");
                        if (msg != null) {
                            if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                                try {
                                    GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                    if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_success));
                                        is_show_confirm_tv = false;
                                    } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_fail));
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        }

                        try {
                            GpapPayMeResponse gpapPayMeResponse = gson.fromJson(msg, GpapPayMeResponse.class);
                            // Pay Me replies use resultCode, errorDetail and procFlag instead of
                            // rspCode, rspText and status. Success is again "00" or "0".
                            if (gpapPayMeResponse != null && gpapPayMeResponse.data.resultCode != null && (gpapPayMeResponse.data.resultCode.equals("00") || gpapPayMeResponse.data.resultCode.equals("0"))) {
                                //支付成功
                                setGpapPayMeSuccess(gpapPayMeResponse,false,msg);
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_success));
                            } else {
                                //支付失败
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_fail));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                // procFlag "5", "0" and "2" map to fixed reasons, and anything
                                // else, including null, maps to Timeout. A "0" here is still on
                                // the failure path.
                                if (gpapPayMeResponse.data.errorDetail == null) {
                                    if (gpapPayMeResponse.data.procFlag != null) {
                                        if (gpapPayMeResponse.data.procFlag.equals("5")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Terminal Busy");
                                        } else if (gpapPayMeResponse.data.procFlag.equals("0")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Approved");
                                        } else if (gpapPayMeResponse.data.procFlag.equals("2")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Failed");
                                        } else {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                        }
                                    } else {
                                        payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + gpapPayMeResponse.data.errorDetail);
                                }
                            }
                            showOrderStatusDialog.updateMsg(gpapPayMeResponse.data.resultCode);
                            showOrderStatusDialog.updateMsg(gpapPayMeResponse.data.errorDetail);
                            gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                            if (gpapTcpClient.getTcpConnceStatus()) {
                                gpapTcpClient.setDisconnect();
                            }

                        } catch (Exception e) {
                            Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
                // The confirm view is set clickable unless an ack frame was received in this
                // message.
                setTvLeftClickAble(is_show_confirm_tv);
            }
        });
    }

    /**
     * Micro pay with the customer's auth code. It acts only when the current pay type is tplpay_id
     * 17. Success is recognised only when resultCode is "00" and orderStatus is "3".
     */
    public void callAhrcuMicroPay(String authCode) {
        if (currentPayType.tplpay_id == 17) {
            // 当天未签到或没有批次号时不能支付
            if (ahrcuSignInTime == null || !ahrcuSignInTime.equals(nowTime) || batchNo == null) {
                showOrderStatusDialog.updateMsg("未获取到批次号batchNo");
                return;
            }

            //增加交易流水号 唯一
            baseTraceNo++;
            // The counter is written back to the session settings right after each increment and
            // before the request goes out, so the next trace number moves past every one already
            // sent.
            sessionManager.putSessionInfoSettings("", baseTraceNo + "");
            AhrcuMicroPay.AhrcuMicroPayRequest request = new AhrcuMicroPay.AhrcuMicroPayRequest();
            request.storeid = CommonFileds.currentStore.stores_id;
            request.batchNo = batchNo;
            // The amount is sent as orderPrice times 100, rounded to two decimals. For example,
            // 12.34 becomes 1234.0. The native pay request below uses the same formula, so both
            // paths send the same value.
            request.transAmount = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
            request.nonceStr = orderSn;
            request.outTradeNo = orderSn;
            request.payCode = authCode;
            request.traceNo = df.format(baseTraceNo);
            dineActivity.mAPIService.ahrcuMicroPay(dineActivity.sessionId, request).enqueue(new Callback<AhrcuMicroPay.AhrcuMicroPayResponse>() {
                @Override
                public void onResponse(Call<AhrcuMicroPay.AhrcuMicroPayResponse> call, Response<AhrcuMicroPay.AhrcuMicroPayResponse> response) {
                    if (response != null) {
                        AhrcuMicroPay.AhrcuMicroPayResponse response1 = response.body();
                        if (response1 != null) {
                            //orderStatus 3 表示支付成功
                            if (response1.resultCode != null && response1.resultCode.equals("00") && response1.orderStatus.equals("3")) {
                                showOrderStatusDialog.updateMsg(response1.resultMessage);
                                AskOrderStatus.SetAhrcuOrderPaySuccessRequest request1 = new AskOrderStatus.SetAhrcuOrderPaySuccessRequest();
                                request1.order_sn = orderSn;
                                request1.stores_id = CommonFileds.currentStore.stores_id;
                                request1.userid = dineActivity.userId;
                                request1.tplpay_id = currentPayType.tplpay_id;
                                request1.is_print = 0;
                                request1.outTradeNo = orderSn;
                                request1.cposOrderId = response1.cposOrderId;
                                request1.itpOrderId = response1.itpOrderId;
                                request1.nonceStr = "";
                                request1.mchtRefundNo = "";
                                request1.traceNo = response1.traceNo;
                                request1.tradeChannel = response1.tradeChannel;
                                request1.refundAmount = response1.transAmount;
                                // Pending messages 2 and 4 are dropped so neither fires after the
                                // payment has succeeded.
                                handler.removeMessages(2);
                                handler.removeMessages(4);
                                // The paying flag is cleared before the customer display is
                                // refreshed and before the server is told the order is paid.
                                isAhrcuPaying = false;
                                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                                setAhrcuPaySuccess(request1, false);
                            } else {
                                // The cposOrderId is kept only when the response carries one, so
                                // an earlier id is not replaced with null. callAhrcuOrderQuery
                                // sends this value as cposOrderId.
                                if (response1.cposOrderId != null) {
                                    tempCposOrderId = response1.cposOrderId;
                                }
                                handler.removeMessages(4);
                                // Removing message 4 before sending it again leaves at most one
                                // pending copy, due 10 s from this response.
                                handler.sendEmptyMessageDelayed(4, 10000L);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AhrcuMicroPay.AhrcuMicroPayResponse> call, Throwable t) {
                }
            });
        }
    }

    private void callAhrcuOrderQuery() {
        // Every query also takes its own new trace number and writes it back to the session
        // settings, the same as the pay requests.
        baseTraceNo++;
        sessionManager.putSessionInfoSettings("", baseTraceNo + "");
        AhrcuOrderQuery.AhrcuOrderQueryRequest request = new AhrcuOrderQuery.AhrcuOrderQueryRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        request.batchNo = batchNo;
        request.nonceStr = orderSn;
        request.outTradeNo = orderSn;
        request.cposOrderId = tempCposOrderId;
        request.itpOrderId = "";
        request.traceNo = df.format(baseTraceNo);
        dineActivity.mAPIService.ahrcuOrderQuery(dineActivity.sessionId, request).enqueue(new Callback<AhrcuOrderQuery.AhrcuOrderQueryResponse>() {
            @Override
            public void onResponse(Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> call, Response<AhrcuOrderQuery.AhrcuOrderQueryResponse> response) {
                if (response != null) {
                    AhrcuOrderQuery.AhrcuOrderQueryResponse response1 = response.body();
                    if (response1 != null && response1.resultCode != null && response1.resultCode.equals("00") && response1.orderStatus.equals("3")) {
                        AskOrderStatus.SetAhrcuOrderPaySuccessRequest request1 = new AskOrderStatus.SetAhrcuOrderPaySuccessRequest();
                        request1.order_sn = orderSn;
                        request1.stores_id = CommonFileds.currentStore.stores_id;
                        request1.userid = dineActivity.userId;
                        request1.tplpay_id = currentPayType.tplpay_id;
                        request1.is_print = 0;
                        // Here outTradeNo comes from the query response, while the micro pay path
                        // uses orderSn.
                        request1.outTradeNo = response1.outTradeNo;
                        request1.cposOrderId = response1.cposOrderId;
                        request1.itpOrderId = response1.itpOrderId;
                        request1.nonceStr = "";
                        request1.mchtRefundNo = "";
                        request1.traceNo = response1.traceNo;
                        request1.tradeChannel = response1.tradeChannel;
                        request1.refundAmount = response1.transAmount;
                        handler.removeMessages(4);
                        // The native QR image is hidden once payment is confirmed.
                        iv_native_scan.setVisibility(View.GONE);
                        isAhrcuPaying = false;
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                        setAhrcuPaySuccess(request1, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Reports a confirmed payment to the server. Status -5 forces a new login and 1 completes the
     * order. Any other status leads to askToCancelOrder. For -1, orderSn is also kept and the
     * search result view is shown.
     */
    private void setAhrcuPaySuccess(final AskOrderStatus.SetAhrcuOrderPaySuccessRequest request, boolean is_pay_force) {
        // Every shown caller passes false.
        request.is_pay_force = is_pay_force;
        dineActivity.mAPIService.setPosOrderPaySuccess3(dineActivity.sessionId, request).enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            CommonUtils.reLogin(dineActivity);
                        } else if (response1.status == 1) {
                            // The confirmation time is recorded, and messages 1 and 2 are removed
                            // before the response is handed on.
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            CommonFileds.currentPos.cash_sum = response1.cash_sum;
                            // setResponse receives the user order number in order_sn.
                            response1.order_sn = response1.user_order_sn;
                            setResponse(response1);

                        } else {
                            askToCancelOrder(false, false);
                            if (response1.status == -1) {
                                orderSn = request.order_sn;
                                tv_search_result.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + t.getMessage());
            }
        });
    }

    /**
     * Native pay. It shows the waiting dialog, then asks the server for a QR code that the
     * customer scans.
     */
    private void callAhrcuNativePay() {
        // Message 2 is scheduled at 120 s before any check runs. The request failure paths below
        // remove it again.
        handler.sendEmptyMessageDelayed(2, 120000L);
        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
        showOrderStatusDialog.updateMsg("等待顾客扫描二维码或者扫描顾客二维码");
        // 当天未签到或没有批次号时不能支付
        if (ahrcuSignInTime == null || !ahrcuSignInTime.equals(nowTime) || batchNo == null) {
            showOrderStatusDialog.updateMsg("未获取到批次号batchNo");
            payFailDialog.showPayFailDialog(7, dineActivity.getString(R.string.str_reason) + "：未获取到批次号batchNo");
            return;
        }

        //增加交易流水号 唯一
        baseTraceNo++;
        sessionManager.putSessionInfoSettings("", baseTraceNo + "");
        AhrcuNativePay.AhrcuNativePayRequest request = new AhrcuNativePay.AhrcuNativePayRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        request.batchNo = batchNo;
        request.traceNo = df.format(baseTraceNo);
        request.outTradeNo = orderSn;
        request.transAmount = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
        request.nonceStr = orderSn;
        dineActivity.mAPIService.ahrcuNativePay(dineActivity.sessionId, request).enqueue(new Callback<AhrcuNativePay.AhrcuNativePayResponse>() {
            @Override
            public void onResponse(Call<AhrcuNativePay.AhrcuNativePayResponse> call, Response<AhrcuNativePay.AhrcuNativePayResponse> response) {
                if (response != null) {
                    AhrcuNativePay.AhrcuNativePayResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1 != null && response1.resultCode != null && response1.resultCode.equals("00")) {
                            tempCposOrderId = response1.cposOrderId;
                            // qrUrl arrives Base64 encoded. It is decoded to text and then drawn
                            // as a 200x200 QR code.
                            String url = new String(Base64.decode(response1.qrUrl.getBytes(), Base64.DEFAULT));
                            try {
                                ahrcuBitmap = CommonUtils.createCode(url, BarcodeFormat.QR_CODE, 200, 200);
                                updateNativePayQR(ahrcuBitmap);
                                // If drawing the code throws, isAhrcuPaying stays false, but
                                // message 4 is still scheduled below.
                                isAhrcuPaying = true;
                                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessageDelayed(4, 10000L);
                        } else {
                            handler.removeMessages(2);
                            payFailDialog.showPayFailDialog(8, "原因：" + response1.resultMessage);
                        }
                    }
                } else {
                    handler.removeMessages(2);
                    payFailDialog.showPayFailDialog(7, "原因：nativePay没有返回数据");
                }
            }

            @Override
            public void onFailure(Call<AhrcuNativePay.AhrcuNativePayResponse> call, Throwable t) {
                handler.removeMessages(2);
                payFailDialog.showPayFailDialog(7, "原因：" + t.toString());
            }
        });
    }

    /**
     * Only message 6 is handled here. It re-enables the confirm button, restores its text and
     * cancels the pending countdown.
     */
    private void removMessage(int what) {
        if (what == 6) {
            dineActivity.forbit_btnsure = false;
            tv_pay_complete.setText(dineActivity.str_pay_complete);
            countDownHandler_forbit_btnsure.removeMessages(6);
        }
    }


    /**
     * 获取优惠券列表
     */
    private void getStoreVoucherList() {
        // Fetches the store's voucher list and replaces the cached list with it, then opens the
        // voucher dialog, even with an empty list.
        GetStoreVoucherListRequest request = new GetStoreVoucherListRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        waitDialog.showDialog(null, true);
        dineActivity.mAPIService.getStoreVoucherList(dineActivity.sessionId, request).enqueue(new Callback<GetStoreVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetStoreVoucherListResponse> call, Response<GetStoreVoucherListResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful()&&response.body()!=null) {
                    GetStoreVoucherListResponse response1 = response.body();
                    if(response1.status== -5){
                        CommonUtils.reLogin(dineActivity);
                    }
                    else if (response1.status == 1) {
                        // Clearing before adding replaces the cache instead of appending to it.
                        vouchers.clear();
                        vouchers.addAll(CommonUtils.getStoreVouchersItems(dineActivity, response1));
                        voucherDialog.showDialog(null, dineActivity.str_give_preferential);
                    } else {
                        MyToast.showToastInCenter(dineActivity, response1.msg + "");
                    }
                }
                else if(response.code()==
                        404){
                    CommonUtils.toastNotFountApiMsg(dineActivity, call);
                }
                else {
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<GetStoreVoucherListResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * 给用户赠送优惠券
     */
    private void giveUserVoucher(final OrderHistoryResponse.OrderBean order, ArrayList<String> ids) {
        // Sends the chosen goods ids as vouchers for this user and store. The network check runs
        // first, so no wait dialog appears while offline.
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        //必传参数
        GiveUserVoucher.GiveUserVoucherRequest request = new GiveUserVoucher.GiveUserVoucherRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.goods_id_arr = ids;
        //选传参数
        try {
            // Each optional field sits in its own try. If the member or dine record is missing,
            // only that field is left unset, and the request still goes out.
            request.memappid = customerBean.currentRecord.memberBean.memappid;
        } catch (Exception e) {
        }
        try {
            request.table_flag = customerBean.currentDineRecord.table_flag + "";
        } catch (Exception e) {
        }
        try {
            request.store_order_id = storeorder_id + "";
        } catch (Exception e) {
        }

        dineActivity.mAPIService.giveUserVoucher(dineActivity.sessionId, request).enqueue(new Callback<GiveUserVoucher.GiveUserVoucherResponse>() {
            @Override
            public void onResponse(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Response<GiveUserVoucher.GiveUserVoucherResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful()&&response.body()!=null) {
                    GiveUserVoucher.GiveUserVoucherResponse response1 = response.body();
                    if(response1.status== -5){
                        CommonUtils.reLogin(dineActivity);
                    }
                    else if (response1.status == 1) {
                        // The order's voucher list is replaced by the one in the response. An
                        // empty or null list hides the counter but keeps its layout space.
                        orderVouchers = response1.related_voucher_list;
                        if (orderVouchers != null && orderVouchers.size() > 0) {
                            ll_give_voucher_count.setVisibility(View.VISIBLE);
                            tv_give_voucher_count.setText("" + orderVouchers.size());
                        } else {
                            ll_give_voucher_count.setVisibility(View.INVISIBLE);
                        }
                        orderVoucherAdapter.updateData(null, orderVouchers);
                        MyToast.showToastInCenter(dineActivity, response1.msg + "");
                        // The voucher dialog is closed only when the status is 1. On failure it
                        // stays open for another try.
                        voucherDialog.dismiss();
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response1.msg);
                    }
                }
                else if(response.code()==
                        404){
                    CommonUtils.toastNotFountApiMsg(dineActivity, call);
                }
                else {
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * 赠送优惠券
     */
    private void giveVoucher() {
        // The cached list is reused when present. A fetch happens only when the cache is empty and
        // the network is up.
        if (vouchers == null || vouchers.size() == 0) {
            if (!CommonUtils.isNetworkConnected(dineActivity)) {
                MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
                return;
            }
            getStoreVoucherList();

        } else {
            voucherDialog.showDialog(null, dineActivity.str_give_preferential);
        }
    }

    /**
     * 通过网页进行赠送
     */
    private void giveVoucher1() {
        // Opens the gift web page with member and table details. It needs currentRecord.memberBean
        // and currentDineRecord to be set. A null name or memappid is sent as the text "null".
        Intent intent = new Intent();
        intent.setClass(dineActivity, DragWebViewActivity.class);
        intent.putExtra("membername", customerBean.currentRecord.memberBean.fullname + "");
        intent.putExtra("jifen", customerBean.currentRecord.memberBean.jifen);
        intent.putExtra("memappid", customerBean.currentRecord.memberBean.memappid + "");
        intent.putExtra("stores_id", CommonFileds.currentStore.stores_id + "");
        intent.putExtra("table_flag", customerBean.currentDineRecord.table_flag + "");
        intent.putExtra("type", "gift");
        startActivity(intent);
    }

    private void setTvLeftClickAble(boolean isClickAble) {
    }


    /**
     * 获取用户有效会员优惠券、折扣券
     */
    private void getUserVoucherList(MemberResponse.MemberBean memberBean, final int voucher_type) {
        GetUserVoucherListRequest request = new GetUserVoucherListRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = memberBean.memappid;
        request.voucher_type = voucher_type;
        dineActivity.mAPIService.getUserVoucherList(dineActivity.sessionId, request).enqueue(new Callback<GetUserVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetUserVoucherListResponse> call, Response<GetUserVoucherListResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GetUserVoucherListResponse response1 = response.body();
                    // Status -5 sends the user back to log in. Any other status besides 1 is
                    // ignored here.
                    if (response1.status == -5) {
                        CommonUtils.reLogin(dineActivity);
                    } else if (response1.status == 1) {
                        // On a null or empty list, the adapter and the property panel keep
                        // whatever they showed before.
                        if (response1.voucher_list != null && response1.voucher_list.size() > 0) {
                            // group the vouchers by their voucher type
                            HashMap<String, ArrayList<StoreVoucher>> typeVouchers = new HashMap<>();
                            for (UserVoucher uv : response1.voucher_list) {
                                // Groups are keyed by voucher_type as a string. A group is created
                                // before conversion, so a voucher that fails to convert still
                                // leaves its group, possibly empty.
                                if (typeVouchers.get(uv.voucher_type + "") == null) {
                                    typeVouchers.put(uv.voucher_type + "", new ArrayList<StoreVoucher>());
                                }
                                try {
                                    // The voucher is copied through a JSON round trip, so only
                                    // fields with matching names carry over. A voucher that fails
                                    // to convert is silently dropped.
                                    StoreVoucher sv = gson.fromJson(gson.toJson(uv), StoreVoucher.class);
                                    typeVouchers.get(uv.voucher_type + "").add(sv);
                                } catch (Exception e) {
                                }
                            }
                            ArrayList<StoreVoucher> vouchers = new ArrayList<>();
                            // HashMap iteration order is not defined, so the order of the groups
                            // is not fixed. Within each group, vouchers keep their response order.
                            Iterator<ArrayList<StoreVoucher>> vsit = typeVouchers.values().iterator();
                            while (vsit.hasNext()) {
                                vouchers.addAll(vsit.next());
                            }
                            memberVoucherAdapter.updateData(null, vouchers);
                            setPropertyStatus(iv_property_status);

                            // The count covers only the vouchers that converted, not everything in
                            // voucher_list.
                            tv_property.setText(dineActivity.getString(R.string.str_member_property_count, vouchers.size()));
                            ll_property.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Network failures are ignored, and the voucher panel stays unchanged.
            @Override
            public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Returns a voucher applied to this order. The local list changes only after the server
     * confirms with status 1.
     */
    public void backVoucher(final StoreVoucher voucherBean) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        UseOrBackVoucherRequest request = new UseOrBackVoucherRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.user_voucher_id = voucherBean.user_voucher_id;
        dineActivity.mAPIService.backVoucher(dineActivity.sessionId, request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The wait dialog is dismissed first in both callbacks, so it closes on every
                // outcome.
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse response1 = response.body();
                    if (response1.status == -5) {
                        CommonUtils.reLogin(dineActivity);
                    } else if (response1.status == 1) {
                        // Removes the voucher passed in, matched by equals. The adapter is then
                        // refreshed from the same list.
                        orderVouchers.remove(voucherBean);
                        orderVoucherAdapter.updateData(null, orderVouchers);
                        MyToast.showToastInCenter(dineActivity, response1.msg + "");
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response1.msg);
                    }
                } else {
                    // A 404 gets its own message. Any other HTTP error shows the response message.
                    if (response.code() == 404)
                        CommonUtils.toastNotFountApiMsg(dineActivity, call);
                    else
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Builds a member from the order history info and attaches it to the current record, then
     * refreshes the operation message.
     */
    private void associateSuccess(OrderHistoryResponse.MemberInfo memberInfo) {
        MemberResponse.MemberBean memberBean = new MemberResponse.MemberBean();
        memberBean.memappid = memberInfo.memappid;
        memberBean.fullname = memberInfo.fullname;
        memberBean.gender = memberInfo.gender;
        memberBean.birthday = memberInfo.birthday;
        memberBean.belongings_selfkeep = memberInfo.belongings_selfkeep;
        memberBean.e_mail = memberInfo.e_mail;
        // Both mail and e_mail are filled from e_mail.
        memberBean.mail = memberInfo.e_mail;
        memberBean.mobilenum = memberInfo.mobilenum;
        memberBean.img = memberInfo.localIcon;
        customerBean.currentRecord.memberBean = memberBean;
        setOperateMsg();
    }

    /**
     * Toggles member card deduction on the current record's price. Needs a network connection,
     * otherwise it only shows a toast.
     */
    private void checkMemberCard() {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        final CheckMemberCard.Request request = new CheckMemberCard.Request();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        // If there is no current member, the null chain throws and memappid falls back to 0.
        try {
            request.memappid = customerBean.currentRecord.memberBean.memappid;
        } catch (Exception e) {
            request.memappid = 0;
        }
        // 1 = apply the member card, 0 = cancel it
        request.checked = !isUseMemberCard ? 1 : 0;
        // When cancelling, this sends the price that already has the deduction applied.
        request.pos_order_price = customerBean.currentRecord.pos_order_price;
        dineActivity.mAPIService.checkMemberCard(dineActivity.sessionId, request).enqueue(new Callback<CheckMemberCard.Response>() {
            @Override
            public void onResponse(Call<CheckMemberCard.Response> call, Response<CheckMemberCard.Response> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    CheckMemberCard.Response response1 = response.body();
                    if (response1.status == -5) {
                        CommonUtils.reLogin(dineActivity);
                    } else if (response1.status == 1) {
                        // When applying, the price comes from the server's pos_order_price2. When
                        // cancelling, it is restored from pos_order_priceTemp, so that field must
                        // still hold the price from before any member card deduction.
                        if (request.checked == 1) {
                            customerBean.currentRecord.pos_order_price = CommonUtils.getFormatNumber(response1.pos_order_price2);
                        } else {
                            customerBean.currentRecord.pos_order_price = customerBean.currentRecord.pos_order_priceTemp;
                        }
                        // The flag flips only after the server accepts, so a failed or rejected
                        // request leaves the price, the flag and the checkbox icon as they were.
                        isUseMemberCard = !isUseMemberCard;
                        // The deducted amount is written only when applying. Cancelling leaves the
                        // previous text in place.
                        if (request.checked == 1) {
                            tv_member_card_amount_left.setText("-" + CommonUtils.doubleToString(response1.gwk_dk_money));
                        }
                        refreshViewPay();
                        // The total is rebuilt after refreshViewPay so it reflects the price that
                        // was just changed.
                        tv_total.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(getShouldMoney()));

                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                        if (isUseMemberCard) {
                            iv_member_card.setImageResource(R.drawable.icon_selected);
                        } else {
                            iv_member_card.setImageResource(R.drawable.icon_unselected);
                        }
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response1.msg);
                    }
                } else {
                    if (response.code() == 404)
                        CommonUtils.toastNotFountApiMsg(dineActivity, call);
                    else
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CheckMemberCard.Response> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

}
