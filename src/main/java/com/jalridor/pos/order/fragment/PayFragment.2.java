package com.jalridor.pos.order.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {
    private LinearLayout ll_all;
    private LinearLayout ll_scrollview;
    private ScrollView scrollview;
    private WebView webView;
    private ImageView iv_native_scan;
    private TextView btn_reTcpClient;
    private TextView tv_right1;
    private TextView tv_charge_cash;
    private TextView tv_change;
    private PromptDialog promptDialog;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private PayFailDialog payFailDialog;
    private OrderActivity orderActivity;
    public CustomerBean customerBean;
    private ArrayList<CounterBean> counterBeans;
    private ArrayList<PayType> payTypes;
    public PayType currentPayType;
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdf1;
    private int baseTraceNo = 0;
    private DecimalFormat df;
    private StringBuffer sb;
    private TextView tv_sec;

    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // A lone "0" is replaced rather than extended, so no leading zero builds up; "0"
                // then 5 gives "5".
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = "" + counterBean.count;
                } else {
                    if (strCash.contains(".")) {
                        if (strCash.endsWith(".")) {
                            strCash += String.valueOf(counterBean.count);
                        } else {
                            // At most two decimal places are accepted: "12.3" has its point at
                            // index 2 with 4 - 3 = 1, so a digit is appended; "12.34" gives 2 > 2,
                            // which is false, so the key is ignored.
                            if (strCash.indexOf(".") > strCash.length() - 3) {
                                strCash += String.valueOf(counterBean.count);
                            } else {
                                return;
                            }
                        }
                    } else {
                        strCash += String.valueOf(counterBean.count);
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT) {
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = "" + counterBean.count;
                } else {
                    if (strCash.contains(".")) {
                        int index = strCash.indexOf(".");
                        String[] result = new String[2];
                        result[0] = strCash.substring(0, index);
                        // A trailing point is kept so a decimal that is still being typed survives
                        // the addition.
                        if (index == (strCash.length() - 1)) {
                            result[1] = ".";
                        } else {
                            result[1] = strCash.substring(index, strCash.length());
                        }
                        // Adds the key's value to the whole part and keeps the point and fraction,
                        // so "12.5" with 10 becomes "22.5" and "0." becomes "10.".
                        strCash = (Integer.parseInt(result[0]) + counterBean.count) + result[1];
                    } else {
                        int number = Integer.parseInt(strCash) + counterBean.count;
                        strCash = "" + number;
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR) {
                if (strCash == null || strCash.equals("")) {
                    return;
                } else {
                    strCash = "";
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                // Deleting the only character leaves an empty entry, which counts as 0 cash below.
                if (strCash == null || strCash.equals("") || strCash.length() == 1) {
                    strCash = "";
                } else {
                    strCash = strCash.substring(0, strCash.length() - 1);
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
                if (strCash == null || strCash.equals("")) {
                    strCash = "0.";
                } else {
                    if (strCash.contains(".")) {
                        return;
                    } else {
                        strCash += ".";
                    }
                }
            }
            if (strCash != null && !strCash.equals("")) {
                if (strCash.endsWith(".")) {
                    // A trailing point is parsed as the whole number, so "12." counts as 12.0.
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash + "0"));
                } else {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash));
                }
            } else {
                inputCash = 0;
            }
            tv_charge_cash.setText(orderActivity.str_rmb_flag + strCash);
            // Change is shown only when the entered cash covers the amount due; otherwise it shows
            // 0.
            if (inputCash >= getShouldMoney()) {
                tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(inputCash - getShouldMoney()));
            } else {
                tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(0));
            }
        }
    };

    private long askOrderStatusTime = 0;
    private final long askOrderStatusSpace = 3000;
    /**
     * 120 * 1000 = 120000 ms, which is two minutes.
     */
    private final long qrOverdueTime = 120 * 1000;
    private final long gpapPayTimeout = 300 * 1000;
    private final long octopusPayTimeout = 330 * 1000;
    private final long gpapPayMeTimeout = 180 * 1000;
    private final long ahrcuPayTimeout = 300 * 1000;
    private final long ahrcuPayStatusSpace = 10 * 1000;
    private boolean isOverDue = false;
    private boolean isPrinted = false;
    private TextView tv_create_no_pay;
    public boolean isThirdPaymentPaying = false;
    public boolean isAhrcuPaying = false;
    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans = new ArrayList<>();
    private boolean isNetOk = true;
    private TextView tv_tip;
    private double inputCash = 0;
    private String strCash = "";
    private String tempCposOrderId = "";
    private boolean isNeedRePay = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://ask order status
                    askOrderStatusTime = System.currentTimeMillis();
                    askOrderStatus(askOrderStatusTime, false);
                    // The message reposts itself every askOrderStatusSpace (3000 ms), so polling
                    // continues until message 1 is removed.
                    handler.sendEmptyMessageDelayed(1, askOrderStatusSpace);
                    break;
                case 2:
                    isThirdPaymentPaying = false;
                    isOverDue = true;
                    tv_create_no_pay.setText(orderActivity.str_repay);
                    tv_create_no_pay.setVisibility(View.VISIBLE);
                    // Drops any other expiry message still queued so the dialogs below are not
                    // shown twice.
                    handler.removeMessages(2);
                    showOrderStatusDialog.dismiss();
                    if (orderActivity.currentBean == customerBean && currentPayType.tplpay_id == 13) {
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
                    webView.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.VISIBLE);
                    tv_tip.setText(orderActivity.str_qr_overdue);
                    if (currentPayType.tplpay_id == 17) {
                        tv_right1.setVisibility(View.VISIBLE);
                        handler.removeMessages(4);
                        iv_native_scan.setVisibility(View.GONE);
                        // For pay type 17 the message 4 polling is stopped here, so expiry ends
                        // the order query loop.
                        isAhrcuPaying = false;
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
                    // The state above is reset even while hidden; only the prompts below need the
                    // fragment to be visible.
                    if (isHidden()) {
                        return;
                    }
                    if (currentPayType.tplpay_id == 13) {
                        promptDialog.showDialog(1, orderActivity.str_page_overdue, CommonFileds.DialogType.TYPE_CONFIRM, orderActivity.str_retry);
                    } else if (currentPayType.tplpay_id == 16 || currentPayType.tplpay_id == 18 || currentPayType.tplpay_id == 19) {
                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "：" + orderActivity.str_page_overdue);
                    } else if (currentPayType.tplpay_id == 17) {
                        payFailDialog.showPayFailDialog(7, orderActivity.getString(R.string.str_reason) + "：" + orderActivity.str_page_overdue);
                    }
                    break;
                case 3:
                    scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case 4:
                    callAhrcuOrderQuery();
                    // Reposts every ahrcuPayStatusSpace (10 s) until message 4 is removed.
                    handler.sendEmptyMessageDelayed(4, ahrcuPayStatusSpace);
                    break;
            }
        }
    };
    private boolean isFirstPrinted = true;

    public HashMap<String, TcpSendStatus> hmTcpSendStatus = new HashMap<>();
    private int dp;

    public PayFragment(OrderActivity orderActivity, CustomerBean customerBean, ArrayList<CounterBean> counterBeans) {
        this.orderActivity = orderActivity;
        this.customerBean = customerBean;
        this.counterBeans = counterBeans;
        isFirstPrinted = true;
        payTypes = new ArrayList<>();
        if (CommonFileds.currentPos.pos_list != null) {
            // addAll copies references, so payType below is the same object as in
            // CommonFileds.currentPos.pos_list, and the Visa/Master renaming shows there too.
            payTypes.addAll(CommonFileds.currentPos.pos_list);
            // split the first pay type 16 into a Visa/Master entry and an AliPay/WeChat entry
            int i = 0;
            while (i < payTypes.size()) {
                PayType payType = payTypes.get(i);
                if (payType.tplpay_id == 16) {
                    payType.schin_pay_name = "Visa/Master";
                    payType.tchin_pay_name = "Visa/Master";
                    payType.pay_name = "Visa/Master";
                    // The Gson round trip gives a separate PayType object, so renaming the copy
                    // leaves the Visa/Master entry unchanged.
                    Gson gson = new Gson();
                    String json = gson.toJson(payType);
                    PayType payTypeSpecial = gson.fromJson(json, PayType.class);
                    payTypeSpecial.schin_pay_name = "AliPay/WeChat";
                    payTypeSpecial.tchin_pay_name = "AliPay/WeChat";
                    payTypeSpecial.pay_name = "AliPay/WeChat";
                    payTypeSpecial.type = "alipay";
                    payTypes.add(i + 1, payTypeSpecial);
                    // Only the first entry with pay type 16 is split, and the copy is inserted
                    // right after it.
                    break;
                }
                i++;
            }
            // currentPayType stays null when pos_list is null or empty, and handler message 2
            // reads it without a check.
            if (payTypes.size() > 0) {
                currentPayType = payTypes.get(0);
            }
        }
        // 25 dp converted to pixels for this device.
        dp = CommonUtils.dp2px(orderActivity, 25);
        sb = new StringBuffer();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        // Pads numbers to six digits, so 42 is formatted as "000042".
        df = new DecimalFormat("000000");
    }

    String orderMode = "";
    private Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Messages 1 and 2 alternate: while no printer is selected, message 1
                    // schedules message 2 after 1 s, and message 2 schedules message 1 after 2 s.
                    boolean isHas = isSelectPrinter();
                    btn_reTcpClient.performClick();
                    if (!isHas) {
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

    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the seconds left before the tick. Starting at 3 shows 2, then 1,
            // then triggers at 0. The value must be at least 1, because 0 or less never reaches 0.
            int i = msg.what;
            i--;
            if (i == 0) {
                tv_sec.setVisibility(View.GONE);
                ll_all.performClick();
                // When the countdown ends, the printer retry loop starts with message 1 after 2 s.
                printerHandler.sendEmptyMessageDelayed(1, 2000);
            } else {
                tv_sec.setText("" + i);
                countDownHandler.sendEmptyMessageDelayed(i, 1000);
            }

            super.handleMessage(msg);
        }
    };

}
