package com.jalridor.pos.order.fragment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.OrderMode;
import com.jalridor.pos.custom.dialog.SetModeDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CancelOrder;
import com.jalridor.pos.order.bean.ChangeOrderStatus;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CreateOrderResponse2;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.SwitchPayment;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment screen for one customer order. It creates the order on the server, or stores it locally
 * in offline mode. It can also switch the payment type, query the payment status, cancel the order
 * and mark it paid. Each network reply ends in a toast or a UI change here.
 */
public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private boolean allowPrint;
    private boolean isOverDue;
    /**
     * Set to true only after the server has created the order. Set back to false when creation
     * fails.
     */
    private boolean isThirdPaymentSelected = false;

    private OrderActivity orderActivity;
    private TextView tv_tip;
    private TextView tv_cancel_order;
    private TextView tv_create_no_pay;
    private TextView tv_search_result;
    private LinearLayout ll_scrollview;
    private WebView webView;

    private WaitDialog waitDialog;
    private SetModeDialog setModeDialog;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private PayTypeAdapter payTypeAdapter;

    /**
     * Stays null until the server returns an order number. createOrder2Failed sets it back to
     * null.
     */
    public String orderSn = null;
    public double orderPrice = 0.0;
    private double inputCash = 0.0;

    public CustomerBean customerBean;
    public PayType currentPayType;

    private Handler handler;
    private SimpleDateFormat sdf;

    /**
     * Entry point for paying. With a non-zero para_waitnum and offline mode, the order is saved
     * locally and never sent. Without a network, the order is either saved locally, cancelled, or
     * only a toast is shown. Otherwise the order is sent to the server, and the reply picks the
     * follow-up for the current pay type.
     */
    private void createOrder2() {
        // Cleared at the start of every attempt, before the request is built.
        myCardBeans.clear();
        // This check comes before the network check. In offline mode the order is stored locally
        // even when a connection exists.
        if (CommonFileds.currentPos.para_waitnum != 0 && orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
            setButtonClickable(false);
            CreateOrderRequest request = getCreateOrderRequest(true);
            // An empty order here only re-enables the buttons. The no-network branch below cancels
            // the order instead.
            if (request == null || request.list == null || request.list.size() == 0) {
                setButtonClickable(true);
                return;
            } else {
                saveLocalModeOrder(request);
                setButtonClickable(true);
                return;
            }
        }
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            if (CommonFileds.currentPos.para_waitnum != 0) {
                if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
                    setButtonClickable(false);
                    CreateOrderRequest request = getCreateOrderRequest(true);
                    if (request == null || request.list == null || request.list.size() == 0) {
                        realCancelOrder();
                        setButtonClickable(true);
                        return;
                    }
                    saveLocalModeOrder(request);
                    setButtonClickable(true);
                } else {
                    // Not in offline mode and no network: the order is dropped, and the mode
                    // dialog lets the user switch modes.
                    realCancelOrder();
                    setModeDialog.showDialog();
                }
            } else {
                MyToast.showToast(orderActivity, orderActivity.str_bad_net, Gravity.BOTTOM);

            }
            return;
        }
        // Reset before every online attempt so state from an earlier order does not leak into this
        // one.
        isOverDue = false;
        allowPrint = true;
        //
        waitDialog.showDialog(null, true);
        // Buttons stay disabled on success. Only createOrder2Failed and the empty-order path turn
        // them back on.
        setButtonClickable(false);
        //
        final CreateOrderRequest request = getCreateOrderRequest(true);
        if (request != null && request.list != null && request.list.size() != 0) {
            tv_search_result.setVisibility(View.GONE);
            orderActivity.mAPIService
                    .createOrder2(orderActivity.sessionId, request)
                    .enqueue(new Callback<CreateOrderResponse2>() {

                        @Override
                        public void onResponse(Call<CreateOrderResponse2> call,
                                               Response<CreateOrderResponse2> response) {
                            waitDialog.dismiss();
                            if (response != null) {
                                CreateOrderResponse2 myResponse = response
                                        .body();
                                if (myResponse != null) {
                                    // Status -5 forces a new login. Status 1 means the order was
                                    // created. Any other status is a failure whose server message
                                    // is shown.
                                    if (myResponse.status == -5) {
                                        MyToast.showToastInCenter(
                                                orderActivity,
                                                myResponse.msg);
                                        CommonUtils.reLogin(orderActivity);
                                    } else if (myResponse.status == 1) {
                                        // Once the server holds the order, the locally reserved
                                        // copy is removed. It is keyed by pos_history_id and
                                        // user_order_id.
                                        DBReserveUtils
                                                .deleteReserveOrderMsg(orderActivity,
                                                        request.pos_history_id,
                                                        request.user_order_id);
                                        isThirdPaymentSelected = true;
                                        tv_cancel_order
                                                .setVisibility(View.VISIBLE);
                                        tv_create_no_pay
                                                .setVisibility(View.GONE);
                                        orderSn = myResponse.order_sn;
                                        // orderPrice comes from org_price in the reply, not from
                                        // the local cart.
                                        orderPrice = myResponse.org_price;
                                        // Pay ids that match none of these branches get no
                                        // follow-up. Only the cancel button is shown.
                                        if (currentPayType.tplpay_id == 13) {
                                            updateWebViewToShowQR();
                                            // Message 1 is posted 3000 ms after the QR code is
                                            // shown.
                                            handler.sendEmptyMessageDelayed(1, 3000);
                                        } else if (currentPayType.tplpay_id == 16 || currentPayType.tplpay_id == 18 || currentPayType.tplpay_id == 19) {
                                            gotoGpapPay();
                                        } else if (currentPayType.tplpay_id == 17) {
                                            callAhrcuNativePay();
                                        }

                                    } else {
                                        createOrder2Failed(
                                                orderActivity.str_order_create_fail
                                                        + "\n"
                                                        + myResponse.msg);
                                    }
                                } else {
                                    createOrder2Failed(
                                            orderActivity.str_order_create_fail
                                                    + "\n"
                                                    + response.message());
                                }
                            } else {
                                createOrder2Failed(orderActivity.str_order_create_fail);
                            }
                        }

                        @Override
                        public void onFailure(Call<CreateOrderResponse2> call, Throwable t) {
                            waitDialog.dismiss();
                            // The UI is reset to the pre-order state first. The extra toasts below
                            // then depend on para_waitnum and the mode.
                            createOrder2Failed(orderActivity.str_order_create_fail + "\n" + t.getMessage());
                            if (CommonFileds.currentPos.para_waitnum != 0) {
                                if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
                                    MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);
                                    MyToast.showToastInCenter(orderActivity, orderActivity.str_tips27);
                                } else {
                                    if (orderActivity.mode != OrderMode.NETWORK_OFFLINE) {
                                        MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);
                                        // Outside offline mode, a failed call brings up the mode
                                        // dialog.
                                        setModeDialog.showDialog();
                                    }
                                }
                            } else {
                                MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);
                            }


                        }
                    });

        } else {
            // Nothing to order: the wait dialog is closed and the order is cancelled locally.
            waitDialog.dismiss();
            realCancelOrder();
            setButtonClickable(true);
        }
    }

    /**
     * Asks the server to change the payment type of the existing orderSn. The time value
     * identifies this request, and a reply is used only if askChangePaymentTime still equals it.
     */
    private void switchPayment(final PayType payType, final long time) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            MyToast.showToastInCenter(orderActivity, orderActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, true);
        //
        SwitchPayment.SwitchPaymentRequest request = new SwitchPayment.SwitchPaymentRequest();
        request.pay_id = payType.tplpay_id;
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        //
        tv_search_result.setVisibility(View.GONE);
        orderActivity.mAPIService
                .switchPayment(orderActivity.sessionId, request)
                .enqueue(
                        new Callback<SwitchPayment.SwitchPaymentResponse>() {

                            @Override
                            public void onResponse(
                                    Call<SwitchPayment.SwitchPaymentResponse> call,
                                    Response<SwitchPayment.SwitchPaymentResponse> response) {
                                // A newer switch has started, so this reply is ignored. The wait
                                // dialog is left for the newer request to close.
                                if (askChangePaymentTime != time) {
                                    return;
                                }
                                waitDialog.dismiss();
                                if (response != null) {
                                    SwitchPayment.SwitchPaymentResponse myResponse = response
                                            .body();
                                    if (myResponse != null) {
                                        if (myResponse.status == -5) {
                                            MyToast.showToastInCenter(
                                                    orderActivity,
                                                    myResponse.msg);
                                            CommonUtils.reLogin(orderActivity);
                                        } else if (myResponse.status == 1) {
                                            // currentPayType changes only after the server accepts
                                            // the switch. On any failure the old type stays
                                            // selected.
                                            currentPayType = payType;
                                            payTypeAdapter
                                                    .notifyDataSetChanged();
                                            resetByPayType(false);
                                            //如果CDisplayActivity界面正在开着
                                            if (orderActivity.currentBean == customerBean) {
                                                CommonUtils.updateDisplay(
                                                        customerBean.lastFragment,
                                                        true);
                                            }
                                            if (currentPayType != null && currentPayType.tplpay_id == 13) {
                                                if (currentPayType.tplpay_id == 13) {
                                                    setButtonClickable(false);
                                                    updateWebViewToShowQR();
                                                    handler.sendEmptyMessageDelayed(1, 3000);
                                                }
                                            } else {
                                                setButtonClickable(true);
                                            }

                                        } else {
                                            MyToast.showToastInCenter(
                                                    orderActivity,
                                                    orderActivity.str_change_payment_fail
                                                            + "\n"
                                                            + response.message());
                                        }
                                    } else {
                                        MyToast.showToastInCenter(
                                                orderActivity,
                                                orderActivity.str_change_payment_fail
                                                        + "\n"
                                                        + response.message());
                                    }
                                } else {
                                    MyToast.showToastInCenter(orderActivity,
                                            orderActivity.str_change_payment_fail);
                                }
                                // Runs after every reply, successful or not. For pos_type 3 with
                                // tplpay_id 13, message 2 is posted after 120 * 1000 = 120000 ms,
                                // which is two minutes.
                                if (currentPayType != null) {
                                    if (currentPayType.pos_type == 3 && currentPayType.tplpay_id == 13) {
                                        handler.sendEmptyMessageDelayed(2, 120 * 1000);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(
                                    Call<SwitchPayment.SwitchPaymentResponse> call,
                                    Throwable t) {
                                // Same staleness rule as in onResponse.
                                if (askChangePaymentTime != time) {
                                    return;
                                }
                                MyToast.showToastInCenter(orderActivity,
                                        orderActivity.str_change_payment_fail
                                                + "\n" + t.getMessage());
                                if (currentPayType != null) {
                                    if (currentPayType.pos_type == 3 && currentPayType.tplpay_id == 13) {
                                        // Here the buttons are also disabled before message 2 is
                                        // scheduled.
                                        setButtonClickable(false);
                                        handler.sendEmptyMessageDelayed(2, 120 * 1000);
                                    }
                                }
                            }
                        });
    }

    /**
     * Queries the payment status of orderSn. It is used only for tplpay_id 13. If the network is
     * down it returns silently, with no toast.
     */
    private void askOrderStatus(final long time, boolean is_pay_force) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            return;
        }
        // For any other pay type, pending message 1 is dropped and no request is sent.
        if (currentPayType.tplpay_id != 13) {
            handler.removeMessages(1);
            return;
        }
        AskOrderStatus.AskOrderStatusRequest request = new AskOrderStatus.AskOrderStatusRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = customerBean.is_print;
        request.is_pay_force = is_pay_force;
        //
        final String requestTime = sdf.format(new Date());
        tv_search_result.setVisibility(View.GONE);
        // The wait dialog is shown only for forced queries. Other status queries run without it.
        if (is_pay_force) {
            waitDialog.showDialog(null, false);
        }
        orderActivity.mAPIService
                .askOrderStatus(orderActivity.sessionId, request)
                .enqueue(
                        new Callback<AskOrderStatus.AskOrderStatusResponse>() {

                            @Override
                            public void onResponse(
                                    Call<AskOrderStatus.AskOrderStatusResponse> call,
                                    Response<AskOrderStatus.AskOrderStatusResponse> response) {
                                // Replies whose token is no longer current are dropped.
                                if (askOrderStatusTime != time) {
                                    return;
                                }
                                waitDialog.dismiss();
                                //
                                if (response != null) {
                                    AskOrderStatus.AskOrderStatusResponse myResponse = response
                                            .body();
                                    if (myResponse != null) {
                                        if (myResponse.status == -5) {
                                            CommonUtils.reLogin(orderActivity);
                                        } else if (myResponse.status == 1) {
                                            // Moving the token forward makes every other status
                                            // reply still in flight stale. This way success runs
                                            // once per order.
                                            askOrderStatusTime = System.currentTimeMillis();
                                            // Pending messages 2 and 1 are removed so nothing
                                            // scheduled for this order fires after payment.
                                            handler.removeMessages(2);
                                            handler.removeMessages(1);
                                            // The cash total is stored before success() runs.
                                            CommonFileds.currentPos.cash_sum = myResponse.cash_sum;
                                            success(myResponse);
                                            appendStatusMsg(requestTime, request, myResponse);
                                        } else if (myResponse.status == 0) {
                                            // Status 0 is only logged. No state changes.
                                            appendStatusMsg(requestTime, request, myResponse);
                                        } else {
                                            appendStatusMsg(requestTime, request, myResponse);
                                            // Any status other than 1, 0 or -5 leads to a cancel,
                                            // and the status dialog is closed after 2000 ms.
                                            askToCancelOrder(false, false);
                                            new Handler() {
                                                @Override
                                                public void handleMessage(
                                                        Message msg) {
                                                    showOrderStatusDialog
                                                            .dismiss();
                                                }
                                            }.sendEmptyMessageDelayed(1, 2000);
                                            // For -1, orderSn is set back to the queried number
                                            // after the cancel step, and the search-result view is
                                            // shown for it.
                                            if (myResponse.status == -1) {
                                                orderSn = request.order_sn;
                                                tv_search_result
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(
                                    Call<AskOrderStatus.AskOrderStatusResponse> call,
                                    Throwable t) {
                                // The failure is not shown to the user. Only the wait dialog is
                                // closed.
                                waitDialog.dismiss();
                            }
                        });
    }

    /**
     * Shared buffer. appendStatusMsg clears it on each call, so it holds only the latest exchange.
     */
    private StringBuffer sb;
    /**
     * Builds a log of one status exchange: the request JSON with its send time and the response
     * JSON with its receive time. The log goes to both the status dialog and the tip view.
     */
    private void appendStatusMsg(String requestTime, AskOrderStatus.AskOrderStatusRequest request,
                                 AskOrderStatus.AskOrderStatusResponse myResponse) {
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
        sb.append(gson.toJson(myResponse));
        sb.append("\n");
        showOrderStatusDialog.updateMsg(sb.toString());
        updateTip(sb.toString());
    }

    /**
     * Appends to the tip text rather than replacing it, then posts message 3 after 300 ms.
     */
    private void updateTip(String msg) {
        tv_tip.append("\n" + msg);
        handler.sendEmptyMessageDelayed(3, 300);

    }

    /**
     * Asks the server to cancel orderSn. With needShowProgress true, failures only show a toast
     * and the order stays open. With it false, any failure still cancels the order locally through
     * realCancelOrder.
     */
    private void askCancelOrder(final boolean needShowProgress) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            MyToast.showToastInCenter(orderActivity, orderActivity.str_bad_net);
            return;
        }

        if (needShowProgress)
            waitDialog.showDialog(null, true);
        //
        CancelOrder.CancelOrderRequest request = new CancelOrder.CancelOrderRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        //
        tv_search_result.setVisibility(View.GONE);
        orderActivity.mAPIService
                .askCancelOrder(orderActivity.sessionId, request).enqueue(
                new Callback<CancelOrder.CancelOrderResponse>() {

                    @Override
                    public void onResponse(
                            Call<CancelOrder.CancelOrderResponse> call,
                            Response<CancelOrder.CancelOrderResponse> response) {
                        if (needShowProgress)
                            waitDialog.dismiss();
                        if (response != null) {
                            CancelOrder.CancelOrderResponse myResponse = response
                                    .body();
                            if (myResponse != null) {
                                if (myResponse.status == -5) {
                                    MyToast.showToastInCenter(orderActivity,
                                            myResponse.msg);
                                    CommonUtils.reLogin(orderActivity);
                                } else if (myResponse.status == 1) {
                                    MyToast.showToastInCenter(
                                            orderActivity,
                                            orderActivity.str_cancel_success);
                                    // After the local cancel, orderSn is set back to the cancelled
                                    // number so the search-result view refers to this order.
                                    realCancelOrder();
                                    orderSn = request.order_sn;
                                    tv_search_result.setVisibility(View.VISIBLE);
                                } else {
                                    if (needShowProgress)
                                        MyToast.showToastInCenter(
                                                orderActivity,
                                                orderActivity.str_cancel_fail
                                                        + "\n"
                                                        + myResponse.msg);
                                    else
                                        realCancelOrder();
                                }
                            } else {
                                if (needShowProgress)
                                    MyToast.showToastInCenter(
                                            orderActivity,
                                            orderActivity.str_cancel_fail
                                                    + "\n"
                                                    + response.message());
                                else
                                    realCancelOrder();
                            }
                        } else {
                            if (needShowProgress)
                                MyToast.showToastInCenter(orderActivity,
                                        orderActivity.str_cancel_fail);
                            else
                                realCancelOrder();
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<CancelOrder.CancelOrderResponse> call,
                            Throwable t) {
                        if (needShowProgress) {
                            waitDialog.dismiss();
                            MyToast.showToastInCenter(orderActivity,
                                    orderActivity.str_cancel_fail + "\n"
                                            + t.getMessage());
                        } else
                            realCancelOrder();
                    }
                });
    }

    private long askChangePaymentTime = 0L;
    private long askOrderStatusTime = 0L;
    private long setOrderStatusIsPaidTime = 0L;

    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans;
    /**
     * Marks orderSn as paid on the server. The time value identifies this request, and a reply is
     * used only if setOrderStatusIsPaidTime still equals it.
     */
    private void setOrderStatusIsPaid(final long time) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            MyToast.showToastInCenter(orderActivity, orderActivity.str_bad_net);
            return;
        }

        //
        waitDialog.showDialog(null, true);
        //
        ChangeOrderStatus.ChangeOrderStatusRequest request = new ChangeOrderStatus.ChangeOrderStatusRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        request.is_print = customerBean.is_print;
        // Only pos_type 1 sends cash data. The change is inputCash minus the amount due: 100
        // entered against 86.5 due gives 13.5, before formatting.
        if (currentPayType.pos_type == 1) {
            request.pos_charge = CommonUtils.getFormatNumber(inputCash);
            request.pos_give_change = CommonUtils.getFormatNumber(inputCash - getShouldMoney());
        }
        tv_search_result.setVisibility(View.GONE);
        orderActivity.mAPIService
                .setOrderStatusIsPaid(orderActivity.sessionId, request).enqueue(
                new Callback<ChangeOrderStatus.ChangeOrderStatusResponse>() {

                    @Override
                    public void onResponse(Call<ChangeOrderStatus.ChangeOrderStatusResponse> call,
                                           Response<ChangeOrderStatus.ChangeOrderStatusResponse> response) {
                        // A reply to an older request is ignored, including its wait-dialog
                        // dismissal.
                        if (setOrderStatusIsPaidTime != time) {
                            return;
                        }
                        waitDialog.dismiss();
                        //
                        if (response != null) {
                            ChangeOrderStatus.ChangeOrderStatusResponse myResponse = response
                                    .body();
                            if (myResponse != null) {
                                if (myResponse.status == -5) {
                                    MyToast.showToastInCenter(orderActivity, myResponse.msg);
                                    CommonUtils.reLogin(orderActivity);
                                } else if (myResponse.status == 1) {
                                    CommonFileds.currentPos.cash_sum = myResponse.cash_sum;
                                    success(myResponse);
                                } else if (myResponse.status == -1) {
                                    MyToast.showToastInCenter(orderActivity, orderActivity.str_cancel_success);
                                } else {
                                    MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + response.message());
                                }
                            } else {
                                MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + response.message());
                            }
                        } else {
                            MyToast.showToastInCenter(orderActivity,orderActivity.str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<ChangeOrderStatus.ChangeOrderStatusResponse> call,
                                          Throwable t) {
                        // Same staleness rule as in onResponse.
                        if (setOrderStatusIsPaidTime != time) {
                            return;
                        }
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(orderActivity, t.getMessage());
                    }
                });
    }

    /**
     * Returns the screen to its state before any order existed. The order number is cleared, the
     * QR web view is hidden and the list is shown again. The error is kept in tv_tip and also
     * shown as a toast.
     */
    private void createOrder2Failed(String msg) {
        setButtonClickable(true);
        isThirdPaymentSelected = false;
        tv_create_no_pay.setText(orderActivity.str_go_pay);
        tv_cancel_order.setVisibility(View.GONE);
        tv_create_no_pay.setVisibility(View.VISIBLE);
        orderSn = null;
        webView.setVisibility(View.GONE);
        ll_scrollview.setVisibility(View.VISIBLE);
        tv_tip.setText(msg);
        MyToast.showToastInCenter(orderActivity, msg);
    }
}
