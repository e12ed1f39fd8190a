package com.jalridor.pos.order.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.AhrcuMicroPay;
import com.jalridor.pos.order.bean.AhrcuNativePay;
import com.jalridor.pos.order.bean.AhrcuOrderQuery;
import com.jalridor.pos.order.bean.AhrcuSignIn;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private TextView tv_right1;
    private DecimalFormat df;
    private ImageView iv_native_scan;
    private Handler handler;
    private TextView tv_search_result;
    public String orderSn = null;
    public double orderPrice = 0;
    private long askOrderStatusTime = 0;
    public boolean isAhrcuPaying;
    private String ahrcuSignInTime;
    private String batchNo;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private String nowTime;
    private int baseTraceNo;
    public Bitmap ahrcuBitmap;
    private String tempCposOrderId;
    private boolean isNeedRePay;
    private SessionManager sessionManager;
    private PayFailDialog payFailDialog;
    private OrderActivity orderActivity;
    public PayType currentPayType;
    public CustomerBean customerBean;

    /**
     * Signs the store in to obtain a batch number. On result code "00" the batch number and
     * nowTime are stored in the session and in fields. Payment calls then accept the batch only
     * while the stored time still equals nowTime.
     */
    private void getAhrcuSignIn() {
        AhrcuSignIn.AhrcuSignInRequest request = new AhrcuSignIn.AhrcuSignInRequest();
        request.storeid = CommonFileds.currentStore.stores_id;

        Call<AhrcuSignIn.AhrcuSignInResponse> call = orderActivity.mAPIService.ahrcuSignIn(orderActivity.sessionId, request);
        call.enqueue(new Callback<AhrcuSignIn.AhrcuSignInResponse>() {
            @Override
            public void onResponse(Call<AhrcuSignIn.AhrcuSignInResponse> call, Response<AhrcuSignIn.AhrcuSignInResponse> response) {
                if (response != null) {
                    AhrcuSignIn.AhrcuSignInResponse body = response.body();
                    if (body != null && body.resultCode != null) {
                        if (body.resultCode.equals("00")) {
                            //签到成功，记录签到日期，这样不用每次都签到
                            sessionManager.putSessionInfoSettings("ahrcu_sign_time", nowTime);
                            sessionManager.putSessionInfoSettings("ahrcu_sign_batchno", body.batchNo);
                            ahrcuSignInTime = nowTime;
                            batchNo = body.batchNo;
                            // A native pay that failed for want of a batch number set isNeedRePay,
                            // so a successful sign-in resumes it at once.
                            if (isNeedRePay) {
                                callAhrcuNativePay();
                            }

                            Toast.makeText(orderActivity, "" + body.resultMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(orderActivity, "" + body.resultMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(orderActivity, orderActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(orderActivity, orderActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AhrcuSignIn.AhrcuSignInResponse> call, Throwable t) {
                Toast.makeText(orderActivity, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Charges a code scanned from the customer. A result other than success is not final, so the
     * order is queried again after a delay instead of being failed.
     */
    public void callAhrcuMicroPay(String payCode) {
        //复杂一点，agricb先扫用户二维码，判断失败后暂停一定的时间，再进行查询
        if (currentPayType.tplpay_id != 17) {
            return;
        }
        // A batch number counts only if it came from a sign-in stamped with the current nowTime.
        // Otherwise no request is sent.
        if (ahrcuSignInTime == null || !ahrcuSignInTime.equals(nowTime) || batchNo == null) {
            showOrderStatusDialog.updateMsg("未获取到批次号batchNo");
            return;
        }
        // Every request takes a fresh trace number, and the counter is saved in the session so
        // numbering continues across restarts.
        baseTraceNo += 1;
        sessionManager.putSessionInfoSettings("", "" + baseTraceNo);
        AhrcuMicroPay.AhrcuMicroPayRequest request = new AhrcuMicroPay.AhrcuMicroPayRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        request.batchNo = batchNo;
        // The amount is sent in hundredths of the currency unit, so an orderPrice of 12.34 becomes
        // 1234.
        request.transAmount = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
        // The order number serves as both nonce and merchant trade number, so later queries find
        // the trade by it.
        request.nonceStr = orderSn;
        request.outTradeNo = orderSn;
        request.payCode = payCode;
        request.traceNo = df.format(baseTraceNo);
        Call<AhrcuMicroPay.AhrcuMicroPayResponse> call = orderActivity.mAPIService.ahrcuMicroPay(orderActivity.sessionId, request);
        call.enqueue(new Callback<AhrcuMicroPay.AhrcuMicroPayResponse>() {
            @Override
            public void onResponse(Call<AhrcuMicroPay.AhrcuMicroPayResponse> call, Response<AhrcuMicroPay.AhrcuMicroPayResponse> response) {
                if (response != null) {
                    AhrcuMicroPay.AhrcuMicroPayResponse body = response.body();
                    if (body != null) {
                        // Success needs both result code "00" and order status "3". Since the
                        // check short-circuits, orderStatus is read only when the code is "00".
                        if (body.resultCode != null && body.resultCode.equals("00") && body.orderStatus.equals("3")) {
                            //交易成功
                            showOrderStatusDialog.updateMsg(body.resultMessage);
                            //更新订单好返回给服务器保存
                            AskOrderStatus.SetAhrcuOrderPaySuccessRequest request = new AskOrderStatus.SetAhrcuOrderPaySuccessRequest();
                            request.order_sn = orderSn;
                            request.stores_id = CommonFileds.currentStore.stores_id;
                            request.userid = orderActivity.userId;
                            request.tplpay_id = currentPayType.tplpay_id;
                            request.is_print = customerBean.is_print;
                            request.outTradeNo = orderSn;
                            request.cposOrderId = body.cposOrderId;
                            request.itpOrderId = body.itpOrderId;
                            request.nonceStr = "";
                            request.mchtRefundNo = "";
                            request.traceNo = body.traceNo;
                            request.tradeChannel = body.tradeChannel;
                            // The charged amount is reported as refundAmount, so a later refund
                            // can use it.
                            request.refundAmount = body.transAmount;
                            isAhrcuPaying = false;
                            tempCposOrderId = body.cposOrderId;
                            CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            setAhrcuPaySuccess(request, false);
                        } else {
                            // The transaction id is kept even on failure so the delayed query can
                            // name the transaction.
                            if (body.cposOrderId != null) {
                                tempCposOrderId = body.cposOrderId;
                            }
                            //未成功，延迟再进行查询
                            handler.removeMessages(4);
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

    /**
     * Queries the bank for the outcome of the transaction held in tempCposOrderId. Only a success
     * response acts; any other result, or a network failure, leaves the pending handler messages
     * as they are.
     */
    private void callAhrcuOrderQuery() {
        baseTraceNo += 1;
        sessionManager.putSessionInfoSettings("", "" + baseTraceNo);
        AhrcuOrderQuery.AhrcuOrderQueryRequest request = new AhrcuOrderQuery.AhrcuOrderQueryRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        request.batchNo = batchNo;
        request.nonceStr = orderSn;
        request.outTradeNo = orderSn;
        request.cposOrderId = tempCposOrderId;
        request.itpOrderId = "";
        request.traceNo = df.format(baseTraceNo);
        Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> call = orderActivity.mAPIService.ahrcuOrderQuery(orderActivity.sessionId, request);
        call.enqueue(new Callback<AhrcuOrderQuery.AhrcuOrderQueryResponse>() {
            @Override
            public void onResponse(Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> call, Response<AhrcuOrderQuery.AhrcuOrderQueryResponse> response) {
                if (response != null) {
                    AhrcuOrderQuery.AhrcuOrderQueryResponse body = response.body();
                    if (body != null) {
                        if (body.resultCode != null && body.resultCode.equals("00") && body.orderStatus.equals("3")) {
                            //交易成功
                            //更新订单好返回给服务器保存
                            AskOrderStatus.SetAhrcuOrderPaySuccessRequest request = new AskOrderStatus.SetAhrcuOrderPaySuccessRequest();
                            request.order_sn = orderSn;
                            request.stores_id = CommonFileds.currentStore.stores_id;
                            request.userid = orderActivity.userId;
                            request.tplpay_id = currentPayType.tplpay_id;
                            request.is_print = customerBean.is_print;
                            request.outTradeNo = body.outTradeNo;
                            request.cposOrderId = body.cposOrderId;
                            request.itpOrderId = body.itpOrderId;
                            request.nonceStr = "";
                            request.mchtRefundNo = "";
                            request.traceNo = body.traceNo;
                            request.tradeChannel = body.tradeChannel;
                            request.refundAmount = body.transAmount;
                            // On success, stop the pending queries and hide the QR code shown for
                            // native pay.
                            handler.removeMessages(4);
                            iv_native_scan.setVisibility(View.GONE);
                            isAhrcuPaying = false;
                            CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            setAhrcuPaySuccess(request, false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Reports a bank-confirmed payment to the POS server. Status -5 forces a new login and 1
     * completes the sale. Any other status asks to cancel the order, and -1 also restores orderSn
     * and shows the search-result view.
     */
    private void setAhrcuPaySuccess(final AskOrderStatus.SetAhrcuOrderPaySuccessRequest request, boolean is_pay_force) {
        request.is_pay_force = is_pay_force;
        Call<AskOrderStatus.AskOrderStatusResponse> call = orderActivity.mAPIService.setPosOrderPaySuccess3(orderActivity.sessionId, request);
        call.enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            CommonUtils.reLogin(orderActivity);
                        } else if (body.status == 1) {
                            //支付成功
                            askOrderStatusTime = System.currentTimeMillis();
                            tv_right1.setVisibility(View.GONE);
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            handler.removeMessages(4);
                            CommonFileds.currentPos.cash_sum = body.cash_sum;
                            // success() reads order_sn, so it is overwritten with the user-facing
                            // order number first.
                            body.order_sn = body.user_order_sn;
                            success(body);
                        } else {
                            //支付失败，比如订单已付款等其他原因;也有可能是更新到服务器失败
                            askToCancelOrder(false, false);
                            if (body.status == -1) {
                                orderSn = request.order_sn;
                                tv_search_result.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Creates a payment QR for the customer to scan, then polls the bank for the result.
     */
    private void callAhrcuNativePay() {
        //native方式，先生成支付码订单，然后第一次查询，再轮询
        isNeedRePay = false;
        // Message 2 is due after 300 000 ms (5 minutes). Each failure path below removes it, and
        // so does a success reported to the server.
        handler.sendEmptyMessageDelayed(2, 300 * 1000);
        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
        showOrderStatusDialog.updateMsg("等待顾客扫描二维码或者扫描顾客二维码");
        // Without a valid batch for nowTime, the dialog is closed and a retry is armed before any
        // request or trace number is spent.
        if (ahrcuSignInTime == null || !ahrcuSignInTime.equals(nowTime) || batchNo == null) {
            showOrderStatusDialog.updateMsg("未获取到批次号batchNo");
            handler.removeMessages(2);
            showOrderStatusDialog.dismiss();
            isNeedRePay = true;
            payFailDialog.showPayFailDialog(8, orderActivity.getString(R.string.str_reason) + "：未获取到批次号batchNo");
            return;
        }
        baseTraceNo += 1;
        sessionManager.putSessionInfoSettings("", "" + baseTraceNo);
        AhrcuNativePay.AhrcuNativePayRequest request = new AhrcuNativePay.AhrcuNativePayRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        request.batchNo = batchNo;
        request.traceNo = df.format(baseTraceNo);
        request.outTradeNo = orderSn;
        request.transAmount = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
        request.nonceStr = orderSn;
        Call<AhrcuNativePay.AhrcuNativePayResponse> call = orderActivity.mAPIService.ahrcuNativePay(orderActivity.sessionId, request);
        call.enqueue(new Callback<AhrcuNativePay.AhrcuNativePayResponse>() {
            @Override
            public void onResponse(Call<AhrcuNativePay.AhrcuNativePayResponse> call, Response<AhrcuNativePay.AhrcuNativePayResponse> response) {
                if (response != null) {
                    AhrcuNativePay.AhrcuNativePayResponse body = response.body();
                    if (body != null) {
                        if (body != null && body.resultCode != null && body.resultCode.equals("00")) {
                            tempCposOrderId = body.cposOrderId;
                            //显示二维码
                            String qr_base64 = new String(Base64.decode(body.qrUrl.getBytes(), Base64.DEFAULT));
                            try {
                                ahrcuBitmap = CommonUtils.createCode(qr_base64, BarcodeFormat.QR_CODE, 200, 200);
                                updateNativePayQR(ahrcuBitmap);
                                isAhrcuPaying = true;
                                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            // The first query is due 10 s after a successful response, even if the
                            // QR image could not be built.
                            handler.sendEmptyMessageDelayed(4, 10000L);
                        } else {
                            handler.removeMessages(2);
                            showOrderStatusDialog.dismiss();
                            isNeedRePay = true;
                            payFailDialog.showPayFailDialog(8, "原因：" + body.resultMessage + ",batchNo = " + batchNo);
                        }
                    }
                } else {
                    // A null response or network failure shows the failure but does not set
                    // isNeedRePay, so the next sign-in will not retry.
                    handler.removeMessages(2);
                    payFailDialog.showPayFailDialog(7, "原因：nativePay没有返回数据,batchNo = " + batchNo);
                }
            }

            @Override
            public void onFailure(Call<AhrcuNativePay.AhrcuNativePayResponse> call, Throwable t) {
                handler.removeMessages(2);
                payFailDialog.showPayFailDialog(7, "原因：" + t.toString() + ",batchNo = " + batchNo);
            }
        });
    }

}
