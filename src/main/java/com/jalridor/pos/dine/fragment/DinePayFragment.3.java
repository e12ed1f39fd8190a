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

import com.google.gson.Gson;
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
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DinePayFragment extends BasePosFragment implements View.OnClickListener,
        GPAPInterface {

    private DineActivity dineActivity;
    public CustomerDineBean customerBean;

    private TextView tv_tip;

    private LinearLayout ll_scrollview;

    private ScrollView scrollview;

    private ShowOrderStatusDialog showOrderStatusDialog;

    private ImageView iv_native_scan;

    private Gson gson;

    private ArrayList<CounterBean> counterBeans;

    private TextView tv_change;

    private TextView tv_charge_cash;

    private LinearLayout ll_all;

    private long askOrderStatusTime = 0;
    private final long askOrderStatusSpace = 3000;
    /**
     * Times are in milliseconds: 120000 here, 300000 for gpap, 330000 for octopus (5.5 min),
     * 180000 for PayMe.
     */
    private final long qrOverdueTime = 2 * 60 * 1000;
    private final long gpapPayTimeout = 5 * 60 * 1000;
    private final long octopusPayTimeout = 5 * 60 * 1000 + 30 * 1000;
    private final long gpapPayMeTimeout = 3 * 60 * 1000;
    private final long ahrcuPayTimeout = 2 * 60 * 1000;
    /**
     * The tplpay_id 17 query repeats every 10000 ms within a 120000 ms window.
     */
    private final long ahrcuPayStatusSpace = 10 * 1000;

    private TextView tv_create_no_pay;
    private TextView tv_cancel_pay;
    private TextView tv_cancel_countdown;
    private PromptDialog promptDialog;
    private PayFailDialog payFailDialog;

    /**
     * Cleared when the QR code expires and when a payment is cancelled.
     */
    public boolean isThirdPaymentPaying = false;

    private double inputCash = 0;
    private String strCash = "";

    private WebView webView;

    private boolean isOverDue = false;

    private boolean stopCountDownClose;

    private ArrayList<StoreVoucher> vouchers;
    private ArrayList<StoreVoucher> orderVouchers;
    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes;

    private ArrayList<PayType> payTypes;
    public PayType currentPayType;



    private int typeFlag;

    private  TextView tv_sec;
    private  TextView tv_pay_complete;

    private int dp;
    private StringBuffer sb;
    private SimpleDateFormat sdf;

    public boolean isAhrcuPaying = false;


    private int baseTraceNo = 0;
    private String tempCposOrderId = "";

    public boolean localKitchen = false;
    public boolean allTransferedKitchen = false;

    boolean onResumeFlagFirst = true;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus = new HashMap<String, TcpSendStatus>();


    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters = new ArrayList<>();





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

















    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans = new ArrayList<>();
    ArrayList<CartDetails.StampaGroupBean> myStampaGroupBeans = new ArrayList<>();
    private String kitchen_transfer_mode = "tcp";
    private boolean notSendToKitchen = false;
    private boolean tempFlag = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Polls the order status every askOrderStatusSpace ms; it reschedules itself until
                // message 1 is removed.
                case 1:

                    askOrderStatusTime = System.currentTimeMillis();
                    askOrderStatus(askOrderStatusTime, false);

                    handler.sendEmptyMessageDelayed(1, askOrderStatusSpace);

                    break;

                // Payment window expired: stop polling and this timer, unlock the buttons and
                // return to the scroll view.
                case 2:


                    isThirdPaymentPaying = false;

                    isOverDue = true;

                    tv_create_no_pay.setText(dineActivity.str_repay);
                    tv_create_no_pay.setVisibility(View.VISIBLE);
                    handler.removeMessages(1);
                    handler.removeMessages(2);

                    setButtonClickable(true);

                    showOrderStatusDialog.dismiss();
                    if (dineActivity.dineFragment.currentDineBean == customerBean) {
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
                    webView.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.VISIBLE);

                    tv_tip.setText(dineActivity.str_qr_overdue);

                    // tplpay_id 17 also stops its own query loop (message 4).
                    if (currentPayType.tplpay_id == 17) {
                        handler.removeMessages(4);
                        iv_native_scan.setVisibility(View.GONE);

                        isAhrcuPaying = false;
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }

                    // The failure dialogs appear only while this fragment is visible.
                    if (!isHidden()) {
                        if (currentPayType.tplpay_id == 13) {
                            promptDialog.showDialog(1, dineActivity.str_page_overdue, CommonFileds.DialogType.TYPE_CONFIRM, dineActivity.str_retry);
                        } else if (currentPayType.tplpay_id == 16 || currentPayType.tplpay_id == 18
                                || currentPayType.tplpay_id == 19) {
                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + dineActivity.str_page_overdue);
                        } else if (currentPayType.tplpay_id == 17) {
                            payFailDialog.showPayFailDialog(7, dineActivity.getString(R.string.str_reason) + "：" + dineActivity.str_page_overdue);
                        }

                    }


                    break;
                case 3:
                    scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                // Queries the tplpay_id 17 payment every ahrcuPayStatusSpace ms until message 4 is
                // removed.
                case 4:

                    callAhrcuOrderQuery();

                    handler.sendEmptyMessageDelayed(4, ahrcuPayStatusSpace);


                    break;
            }
        }
    };
    private SimpleDateFormat sdf1;
    private DecimalFormat df;
    int payCancelFlag;
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every payHandler message resets payCancelFlag, whatever its what value.
            payCancelFlag = 0;
            switch (msg.what) {
                case 1:

                    askOrderStatusTime = System.currentTimeMillis();
                    // Pending status polls and the overdue timer are removed before cancelling, so
                    // neither fires against the cancelled order.
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                    realCancelOrder();

                    tv_cancel_pay.setVisibility(View.GONE);
                    dineActivity.dineFragment.currentDineBean.lastFragment = DinePayFragment.this;
                    dineActivity.changeFragment(customerBean.currentRecord.chooseFragment, customerBean);
                    if (dineActivity.dineFragment.currentDineBean == customerBean) {
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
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
                    setTvLeftClickAble(true);
                    CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    webView.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.GONE);
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_cancle_pay);
                    if (currentPayType != null) {
                        // For pos_type 3 the cancel also runs the same overdue cleanup as message
                        // 2.
                        if(currentPayType.pos_type == 3) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                    break;
                case 3:

                    promptDialog.showDialog(4, dineActivity.str_cancel_order_tip, CommonFileds.DialogType.TYPE_CONFIRM);

                    break;
            }
        }
    };
    private Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Loops until a printer is selected: on failure it waits 1 s, clicks ll_all,
                    // then checks again 2 s later.
                    boolean flag = isSelectPrinter();
                    btn_reTcpClient.performClick();
                    if (flag) {
                        removMessage(6);
                        setBtnsureEnable(true);
                        // The automatic completion is skipped when stopCountDownClose is set, but
                        // the button is still re-enabled.
                        if (!stopCountDownClose) {
                            tv_pay_complete.performClick();
                        }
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
    private TextView btn_reTcpClient;
    int countDownNumber = 2;
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an Integer of at least 1; it is decremented before the check, so 0
            // or less never reaches the stop case. Starting from 2 shows "1" once, then acts after
            // about 2 s.
            int count = (int) msg.obj;
            count--;
            if (count == 0) {
                tv_sec.setVisibility(View.GONE);
                ll_all.performClick();
                printerHandler.sendEmptyMessageDelayed(1, 2000);
            } else {
                tv_sec.setText(count + "");
                msg = Message.obtain();
                msg.what = 1;
                msg.obj = count;
                countDownHandler.sendMessageDelayed(msg, 1000);
            }
            super.handleMessage(msg);
        }
    };
    Handler countDownHandler_forbit_btnsure = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Keeps the confirm button disabled and shows the seconds left; at 0 it clears
            // forbit_btnsure and restores the plain label.
            int count = (int) msg.obj;
            count--;
            if (count == 0) {
                dineActivity.forbit_btnsure = false;
                setBtnsureEnable(true);
                tv_pay_complete.setText(dineActivity.str_pay_complete);
                tv_cancel_countdown.setVisibility(View.GONE);
            } else {
                tv_pay_complete.setText(dineActivity.str_pay_complete + " " + count + " ");
                setBtnsureEnable(false);
                msg = Message.obtain();
                msg.what = 6;
                msg.obj = count;
                countDownHandler_forbit_btnsure.sendMessageDelayed(msg, 1000);
            }
            super.handleMessage(msg);
        }
    };
    Handler countDownHandler_auto_close = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When the count reaches 0, completing the payment is triggered as if the button were
            // pressed.
            int count = (int) msg.obj;
            count--;
            if (count == 0) {
                tv_pay_complete.setText(dineActivity.str_pay_complete);
                tv_pay_complete.performClick();
            } else {
                tv_pay_complete.setText(dineActivity.str_pay_complete + " " + count + " ");
                msg = Message.obtain();
                msg.what = 5;
                msg.obj = count;
                countDownHandler_auto_close.sendMessageDelayed(msg, 1000);
            }
            super.handleMessage(msg);
        }
    };



    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // Empty or "0" is replaced rather than appended to, so no leading zero forms, e.g.
                // "0" then 5 gives "5".
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = counterBean.count + "";
                } else {
                    if (strCash.contains(".")) {
                        if (strCash.endsWith(".")) {
                            strCash = strCash + String.valueOf(counterBean.count);
                        } else if (strCash.indexOf(".") > strCash.length() - 3) {
                            strCash = strCash + String.valueOf(counterBean.count);
                        } else {
                            return;
                        }
                    } else {
                        strCash = strCash + String.valueOf(counterBean.count);
                    }
                }

            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT) {
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = counterBean.count + "";
                } else {
                    if (strCash.contains(".")) {
                        int plusIndex = strCash.indexOf(".");
                        String[] strs = new String[2];
                        strs[0] = strCash.substring(0, plusIndex);
                        if (plusIndex == strCash.length() - 1) {
                            strs[1] = ".";
                        } else {
                            strs[1] = strCash.substring(plusIndex, strCash.length());
                        }
                        // The integer part is never empty because the point key turns empty input
                        // into "0."; parseInt throws NumberFormatException once the integer part
                        // exceeds int range.
                        int digit = Integer.parseInt(strs[0]);
                        // Int addition runs before string concatenation here, so the integer part
                        // grows and the decimal tail is kept, e.g. "12.5" plus 50 gives 62 + ".5"
                        // = "62.5". Putting strs[1] earlier would glue the strings instead.
                        strCash = digit + counterBean.count + strs[1];
                    } else {
                        int digit = Integer.parseInt(strCash);
                        digit += counterBean.count;
                        strCash = digit + "";
                    }
                }

            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR) {
                // Clearing input that is already empty returns before the display is refreshed.
                if(strCash==null || strCash.equals("")) return;
                strCash = "";
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                if (strCash == null || strCash.equals("") || strCash.length()==1) {
                    strCash = "";
                } else {
                    strCash = strCash.substring(0,strCash.length()-1);
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
                // A point on empty input becomes "0.", so the integer part is never blank.
                if (strCash == null || strCash.equals("")) {
                    strCash = "0.";
                } else {
                    if (strCash.contains(".")) {
                        return;
                    }
                    strCash = strCash + ".";
                }
            }

            if (strCash == null || strCash.equals("")) {
                inputCash = 0;
            } else {
                if (strCash.endsWith(".")) {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash + "0"));
                } else {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash));
                }
            }
            tv_charge_cash.setText(dineActivity.str_rmb_flag + strCash);
            // Change is shown only when the entered cash covers the amount due; otherwise it stays
            // 0.
            if (inputCash >= getShouldMoney()) {
                tv_change.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(
                        inputCash - getShouldMoney()));
            } else {
                tv_change.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(0.0));
            }
        }
    };

}
