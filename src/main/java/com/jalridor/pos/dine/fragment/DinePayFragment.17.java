package com.jalridor.pos.dine.fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.DragWebViewActivity;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.adapter.OrderVoucherAdapter;
import com.jalridor.pos.manage.bean.GetStoreVoucherListRequest;
import com.jalridor.pos.manage.bean.GetStoreVoucherListResponse;
import com.jalridor.pos.manage.bean.GiveUserVoucher;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;
import com.jalridor.pos.order.bean.AhrcuMicroPay;
import com.jalridor.pos.order.bean.AhrcuNativePay;
import com.jalridor.pos.order.bean.AhrcuOrderQuery;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment screen of the dine flow. It runs the tplpay_id 17 micro pay (scanned auth code) and
 * native pay (QR shown to the customer), confirms paid orders with the server, and gives store
 * vouchers.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {


    private Handler handler;
    Handler countDownHandler_forbit_btnsure;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private PayFailDialog payFailDialog;

    private WaitDialog waitDialog;
    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private SessionManager sessionManager;
    public PayType currentPayType;

    private ImageView iv_native_scan;
    private TextView tv_pay_complete;
    private TextView tv_search_result;
    public Bitmap ahrcuBitmap;

    private StoreVoucherDialog voucherDialog;
    private OrderVoucherAdapter orderVoucherAdapter;

    public String orderSn = null;
    private int storeorder_id;
    private long askOrderStatusTime = 0L;

    /**
     * 是否正在扫ahrcu支付
     **/
    public boolean isAhrcuPaying;

    /**
     * 基础交易流水号
     **/
    private int baseTraceNo;
    /**
     * 临时POS单id
     **/
    private String tempCposOrderId;

    /**
     * ahrcu批次号
     **/
    private String batchNo;

    private String ahrcuSignInTime;
    private String nowTime;
    private DecimalFormat df;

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
     * 赠送
     */
    public TextView tv_give_voucher_count;
    public LinearLayout ll_give_voucher_count;
    private ArrayList<StoreVoucher> vouchers;
    private ArrayList<StoreVoucher> orderVouchers;


    /**
     * 获取优惠券列表
     */
    private void getStoreVoucherList() {
        // Fetches the store's voucher list and replaces the cached list with it, then runs
        // giveVoucher again.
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
                    else if (response1 != null) {
                        // Clearing before adding replaces the cache instead of appending to it.
                        vouchers.clear();
                        vouchers.addAll(CommonUtils.getStoreVouchersItems(dineActivity, response1));
                        giveVoucher();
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

    /**
     * Base amount for both Ahrcu pay requests. It is multiplied by 100 when sent.
     */
    public double orderPrice = 0;

}
