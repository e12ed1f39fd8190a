package com.jalridor.pos.dine.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.adapter.SeperatePaymentAdapter;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.util.ArrayList;
import java.util.HashMap;

public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {
    private TextView tv_should_pay, tv_total, tv_charge_cash, tv_change, tv_msg, tv_cancel_order, tv_create_no_pay;
    private TextView tv_left, tv_prompt, tv_pay_complete, tv_search_result, tv_cancel_countdown;
    private LinearLayout ll1, ll2, ll_seperate_msg,  ll_input, ll_member;
    public LinearLayout ll_transfer_no, ll_transfer_mode;
    private LinearLayout ll_left, ll_right_step, ll_scrollview;
    private WebView webView;
    private ImageView iv_native_scan;
    private TextView tv_tip;
    public TextView tv_LocalInfo;
    public View view_pay, view_print;
    public String waitNum;

    public String orderSn = null;
    private PayTypeAdapter payTypeAdapter;
    private SeperatePaymentAdapter seperatePaymentAdapter;
    private boolean isThirdPaymentSelected = false;

    private long askChangePaymentTime = 0;
    private long askOrderStatusTime = 0;
    public boolean isThirdPaymentPaying = false;
    private double inputCash = 0;
    private String strCash = "";
    private boolean isPrinted = false;
    private boolean isCreateOrderSuccess = false;
    private boolean isUseMemberCard = false;

    private GPAPTcpClient gpapTcpClient;
    public boolean allTransferedKitchen;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    private Handler handler;
    private boolean orderSuccess;   //订单是否支付成功
    private boolean notSendToKitchen;//现在没给厨房打票

    private Handler printerHandler;

    Handler countDownHandler;
    Handler countDownHandler_forbit_btnsure;
    Handler countDownHandler_auto_close;
    private boolean stopCountDownClose;
    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private PayFailDialog payFailDialog;
    private SessionManager sessionManager;
    private ShowOrderStatusDialog showOrderStatusDialog;

    private ArrayList<StoreVoucher> vouchers, orderVouchers;// 顾客优惠券列表和已使用优惠

    // 多种支付方式
    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes;
    private ArrayList<PayType> payTypes;
    public PayType currentPayType;

    /**
     * Locks the left button, marks a third-party payment as in progress and decides where the QR
     * shows.
     */
    private void updateWebViewToShowQR() {// 显示第三方支付
        setTvLeftClickAble(false);
        isThirdPaymentPaying = true;
        String screenMode = (String) sessionManager.getSettingsDetails().get("screen_mode");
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
        String screenMode = (String) sessionManager.getSettingsDetails().get("screen_mode");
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
            countDownHandler_auto_close.removeMessages(6);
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
                        if (payType.tplpay_id == 13 || payType.tplpay_id == 16 || payType.tplpay_id == 17 || payType.tplpay_id == 18) {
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
                                String screenMode = (String) sessionManager.getSettingsDetails().get("screen_mode");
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

}
