package com.jalridor.pos.dine.fragment;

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
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pays for one dine customer: a cash keypad with change calculation, third-party payment status
 * polling and timeouts, and printer and auto-close countdowns, all driven by Handler messages on
 * the thread that created the fragment.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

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
    /**
     * True while a third-party payment is in progress; cleared on timeout or cancel.
     */
    public boolean isThirdPaymentPaying = false; //标准资金的支付处于支付中的情况

    //尝试查询订单状态时间戳
    private long askOrderStatusTime = 0;
    private TextView tv_change, tv_create_no_pay, tv_cancel_pay, tv_tip, tv_charge_cash, tv_cancel_countdown, btn_reTcpClient;
    private TextView tv_pay_complete;
    private boolean stopCountDownClose; //为true时不自动关闭页面

    /**
     * Numeric value of strCash, recalculated after every keypad press.
     */
    private double inputCash = 0.f;
    /**
     * Raw keypad entry, holding at most one point and two decimal places.
     */
    private String strCash = "";
    private boolean isOverDue = false; //支付超时

    private TextView tv_sec;
    private LinearLayout ll_scrollview, ll_all;
    private WebView webView;
    private ImageView iv_native_scan;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private ScrollView scrollview;

    //云喇叭
    private final long ahrcuPayTimeout = 120000L;//120000 = 120S = 2分钟
    /**
     * 10 seconds between status queries while isAhrcuPaying.
     */
    private final long ahrcuPayStatusSpace = 10000L;//10*1000
    public boolean isAhrcuPaying = false;
    private int baseTraceNo = 0;

    int payCancelFlag; //取消支付标志
    private PromptDialog promptDialog;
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


    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    public PayType currentPayType;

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


    private String kitchen_transfer_mode = "tcp";
    private boolean notSendToKitchen = false;
    private boolean tempFlag = false;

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


}
