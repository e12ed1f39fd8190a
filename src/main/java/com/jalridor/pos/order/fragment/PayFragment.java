package com.jalridor.pos.order.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SetModeDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.adapter.PrintAdapter;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 结算界面
 */

public class PayFragment extends BasePosFragment implements View.OnClickListener ,GPAPInterface{

    private View view_print;
    public View view_pay;
    private View view_print_change;

    private WaitDialog waitDialog;
    private PayFailDialog payFailDialog;

    private ListView listView;

    private GPAPTcpClient gpapTcpClient;
    private PrintCouponAdapter couponAdapter;

    private String n_print;
    private int barCodeWidth;
    private int barCodeHeight;
    private SimpleDateFormat sdf;
    private String nowTime;

    private SimpleDateFormat sdf1;
    private StringBuffer sb;
    private String gpapIp;
    private String gpapPort;
    private String strIp;
    private String strPort;
    private int dp;
    private int int_n_print;
    String tcpJson;
    private ArrayList<StoreBean.PrinterMsg> alPrinters;
    private SessionManager sessionManager;
    private ArrayList<PayType> payTypes;
    public PayType currentPayType;
    private PayTypeAdapter payTypeAdapter;

    private ArrayList<CounterBean> counterBeans;

    private TextView tv_change;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_total;
    private TextView tv_tip;
    private WebView webView;
    private ListView lv_print;
    private ListView lv_coupon;
    private TextView tv_search_result;
    private TextView tv_change_str;
    private TextView tv_paid_amount;
    private TextView tv_paid_amount_str;
    private TextView tv_print_change;
    private TextView tv_print_change_str;
    private TextView tv_sec;
    private TextView tv_cancel_order;
    private TextView tv_msg;
    private TextView tv_right1;
    private TextView tv_prompt;
    private TextView tv_service_fee;
    private TextView tv_print;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private ImageView iv;
    private ImageView iv_native_scan;

    private int maxMiddle;
    private int maxRight;

    private LinearLayout ll_coupon;

    private TextView tv_create_no_pay;

    private ShowOrderStatusDialog showOrderStatusDialog;

    public boolean payPrinter;
    public String printerName;
    private boolean allowPrint;

    public String orderSn = null;
    public double orderPrice = 0.0;
    public String waitNum;
    private String batchNo;
    private HashMap<String, String> hash;

    private RelativeLayout rl_printers;
    private ImageView iv_member;
    private TextView tv_total_f;
    private TextView tv_product_f;
    private TextView tv_should_pay;
    private TextView tv_quantity_specification_f;
    private TextView tv_test1,tv_test2;
    private ScrollView scrollview;

    private boolean isThirdPaymentSelected = false;
    private long askChangePaymentTime = 0;
    private long askOrderStatusTime = 0;
    private long setOrderStatusIsPaidTime = 0;

    public boolean isThirdPaymentPaying = false;

    /**
     * Parsed value of strCash, 0.00 while strCash is empty.
     */
    private double inputCash = 0.00;
    /**
     * Keypad text, with at most one point and at most two decimals.
     */
    private String strCash = "";

    private CounterAdapter counterAdapter;

    public static final int COUNTDOWNSEC = 1;

    /**
     * Spacing of order status polls, in milliseconds.
     */
    private final long askOrderStatusSpace = 3000;
    /**
     * The timeouts below are in milliseconds; 1000 * 60 * 2 is 120000, two minutes.
     */
    private final long qrOverdueTime = 1000 * 60 * 2;
    private final long gpapPayTimeout = 1000 * 60 * 5;
    /**
     * Thirty seconds longer than the other five-minute timeouts: 330000 ms, five and a half
     * minutes.
     */
    private final long octopusPayTimeout = 1000 * 60 * 5 + 1000 * 30;
    private final long gpapPayMeTimeout = 1000 * 60 * 3;
    private final long ahrcuPayTimeout = 1000 * 60 * 5;
    /**
     * Spacing of ahrcu order queries: 10000 ms, ten seconds.
     */
    private final long ahrcuPayStatusSpace = 1000 * 10;
    private boolean isOverDue = false;

    private OrderActivity orderActivity;
    public CustomerBean customerBean;
    private boolean isPrinted = false;
    private boolean isFirstPrinted = true;

    private ArrayList<StoreBean.PrinterMsg> alFollows;
    private ArrayList<StoreBean.PrinterMsg> alPrintersThisKitchen;
    private PrintAdapter printAdapter;
    private PrintersAdapter printersAdapter;

    private PromptDialog promptDialog;

    public boolean isAhrcuPaying = false;
    private String ahrcuSignInTime;
    private LinearLayout ll_member;
    private TextView tv_member;
    private LinearLayout ll_set_money;
    private TextView tv_set_money;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private RelativeLayout re_service_charge;
    private LinearLayout ll_zero;
    private TextView tv_zero;
    private LinearLayout ll_input;
    private RecyclerView rv_counter;
    private LinearLayout ll_scrollview;
    private TextView tv_should_pay_str;
    private TextView tv_charge_cash_str;
    private TextView tv_charge_cash;
    private RecyclerView rv_printers;
    private LinearLayout ll_all;
    private TextView tv_all;
    private ScrollView scrollView_print;
    private TextView tv_right_print;
    private TextView tv_print_total;
    private TextView tv_print_charge_str;
    private TextView tv_print_charge;
    private TextView tv_print_average;
    private String printer_connect_type;
    private TextView btn_reTcpClient;
    private TextView btn_reLocalClient;
    public TextView tv_LocalInfo;
    private ScrollView sl_member_part;
    private SetModeDialog setModeDialog;
    private int baseTraceNo = 0;
    private String tempCposOrderId = "";
    private boolean isNeedRePay = false;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus = new HashMap<>();
    private TextView tv_money_f;
    private SwitchButton sb_connTcp;
    private TextView tv_coupon;
    public Bitmap ahrcuBitmap;
    private DecimalFormat df;

    /**
     * Builds the cash amount from keypad presses in strCash, then refreshes inputCash, the cash
     * shown and the change.
     */
    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context context, RecyclerView gv,
                                       CounterBean counterBean) {
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // An empty or "0" entry is replaced by the digit, so no leading zero builds up;
                // "0" then 5 gives "5".
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = "" + counterBean.count;
                } else {
                    if (strCash.contains(".")) {
                        if (strCash.endsWith(".")) {
                            strCash += String.valueOf(counterBean.count);
                        } else {
                            // With "12.34" the point is at 2 and 2 <= 5 - 3, so the press is
                            // dropped; "12.3" still takes one more digit.
                            int i = strCash.indexOf(".");
                            // at most two decimal places
                            if (i <= strCash.length() - 3) {
                                return;
                            } else {
                                strCash += String.valueOf(counterBean.count);
                            }
                        }
                    } else {
                        strCash += String.valueOf(counterBean.count);
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT) {
                // Quick-add keys add to the whole part and keep any decimals, so "12.5" plus 50
                // gives "62.5".
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = "" + counterBean.count;
                } else {
                    if (strCash.contains(".")) {
                        int i = strCash.indexOf(".");
                        String[] ss = new String[2];
                        ss[0] = strCash.substring(0, i);
                        if (i == strCash.length() - 1) {
                            ss[1] = ".";
                        } else {
                            ss[1] = strCash.substring(i, strCash.length());
                        }
                        strCash = (Integer.parseInt(ss[0]) + counterBean.count) + ss[1];
                    } else {
                        int plusNum = Integer.parseInt(strCash) + counterBean.count;
                        strCash = "" + plusNum;
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR) {
                // If the entry is already empty, return before redrawing anything.
                if (strCash == null || strCash.equals("")) {
                    return;
                } else {
                    strCash = "";
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                // Deleting the only character leaves an empty entry, which counts as zero below.
                if (strCash == null || strCash.equals("") || strCash.length() == 1) {
                    strCash = "";
                } else {
                    strCash = strCash.substring(0, strCash.length() - 1);
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
                // A leading point becomes "0." so the entry always starts with a digit.
                if (strCash == null || strCash.equals("")) {
                    strCash = "0.";
                } else {
                    // A second point is ignored, so there is at most one point.
                    if (strCash.contains(".")) {
                        return;
                    } else {
                        strCash += ".";
                    }
                }
            }
            if (strCash == null || strCash.equals("")) {
                inputCash = 0.00;
            } else {
                // A trailing point is parsed with a zero added, so "12." is read as "12.0".
                if (strCash.endsWith(".")) {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash + "0"));
                } else {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash + ""));
                }
            }
            tv_charge_cash.setText(orderActivity.str_rmb_flag + strCash);
            // Change is shown only when the cash covers the amount due; otherwise it shows zero,
            // never a negative value.
            if (inputCash >= getShouldMoney()) {
                tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(inputCash - getShouldMoney()));
            } else {
                tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(0));
            }
        }
    };

    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans = new ArrayList<>();
    private boolean isNetOk = true;

    /**
     * 1: poll order status, 2: payment QR / page overdue,
     * 3: scroll to bottom, 4: poll ahrcu order query
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each poll is stamped with its own time before the status is asked for.
                    askOrderStatusTime = System.currentTimeMillis();
                    askOrderStatus(askOrderStatusTime, false);
                    // Re-posts itself, so polling repeats every 3 seconds until message 1 is
                    // removed.
                    handler.sendEmptyMessageDelayed(1, askOrderStatusSpace);
                    break;
                case 2:
                    // On overdue, the payment is marked as no longer in progress and the repay
                    // button is shown.
                    isThirdPaymentPaying = false;
                    isOverDue = true;
                    tv_create_no_pay.setText(orderActivity.str_repay);
                    tv_create_no_pay.setVisibility(View.VISIBLE);
                    // Drops any other pending overdue message so this handling runs once.
                    handler.removeMessages(2);
                    showOrderStatusDialog.dismiss();
                    // The display is updated only when this customer's order is the one currently
                    // on screen.
                    if (orderActivity.currentBean == customerBean && currentPayType.tplpay_id == 13) {
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
                    webView.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.VISIBLE);
                    tv_tip.setText(orderActivity.str_qr_overdue);
                    // For pay type 17, the query polling (message 4) stops as well.
                    if (currentPayType.tplpay_id == 17) {
                        tv_right1.setVisibility(View.VISIBLE);
                        handler.removeMessages(4);
                        iv_native_scan.setVisibility(View.GONE);
                        isAhrcuPaying = false;
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
                    // State is reset either way; the prompt is shown only while this fragment is
                    // visible.
                    if (!isHidden()) {
                        if (currentPayType.tplpay_id == 13) {
                            promptDialog.showDialog(1, orderActivity.str_page_overdue,
                                    CommonFileds.DialogType.TYPE_CONFIRM, orderActivity.str_retry);
                        } else if (currentPayType.tplpay_id == 16
                                || currentPayType.tplpay_id == 18
                                || currentPayType.tplpay_id == 19) {
                            payFailDialog.showPayFailDialog(6,
                                    orderActivity.getString(R.string.str_reason) + "\uff1a" + orderActivity.str_page_overdue);
                        } else if (currentPayType.tplpay_id == 17) {
                            payFailDialog.showPayFailDialog(7,
                                    orderActivity.getString(R.string.str_reason) + "\uff1a" + orderActivity.str_page_overdue);
                        }
                    }
                    break;
                case 3:
                    scrollview.fullScroll(View.FOCUS_DOWN);
                    break;
                case 4:
                    callAhrcuOrderQuery();
                    // Re-posts itself, so the query repeats every 10 seconds until message 4 is
                    // removed.
                    handler.sendEmptyMessageDelayed(4, ahrcuPayStatusSpace);
                    break;
            }
        }
    };

    String orderMode = "";

    /**
     * 1: reconnect tcp client and check printer selection, 2: select all printers
     */
    private Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The selection is read before the reconnect click.
                    boolean isSelected = isSelectPrinter();
                    btn_reTcpClient.performClick();
                    if (!isSelected) {
                        // With no printer selected, select all after 1 second; message 2 then
                        // re-runs this check 2 seconds later, so the two keep alternating until a
                        // printer is selected.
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

    // msg.what carries the remaining seconds plus one
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sending what = N shows N - 1 down to 1 at one-second steps, then at zero selects all
            // printers and reconnects 2 seconds later; what = 4 shows 3, 2, 1.
            int sec = msg.what - 1;
            if (sec == 0) {
                tv_sec.setVisibility(View.GONE);
                ll_all.performClick();
                printerHandler.sendEmptyMessageDelayed(1, 2000);
            } else {
                tv_sec.setText("" + sec);
                countDownHandler.sendEmptyMessageDelayed(sec, 1000);
            }
            super.handleMessage(msg);
        }
    };
}
