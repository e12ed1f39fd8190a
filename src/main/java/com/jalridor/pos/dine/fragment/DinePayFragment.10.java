package com.jalridor.pos.dine.fragment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.GpapOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeRequest;
import com.jalridor.pos.order.bean.SwitchPayment;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment screen for a dine-in customer's order. It handles split payments, third-party orders
 * paid through the TCP terminal, QR or native flows, and switching an existing order to another
 * payment type.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private Handler handler;
    private Gson gson;

    private TextView tv_cancel_order;

    private TextView tv_cancel_pay;
    private TextView tv_search_result;

    private TextView tv_create_no_pay;


    private LinearLayout ll_left;
    /**
     * Set from the server's create-order reply, and used as the terminal reference and as the
     * order being switched.
     */
    public String orderSn = null;
    private GPAPTcpClient gpapTcpClient;
    public PayType currentPayType;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private PayFailDialog payFailDialog;
    private WaitDialog waitDialog;

    private PromptDialog promptDialog;


    private boolean allowPrint;
    private boolean isThirdPaymentSelected = false;
    /**
     * Token for the latest switchPayment request. Replies carrying an older token are ignored.
     */
    private long askChangePaymentTime = 0l;
    private boolean isOverDue = false;
    private boolean isCreateOrderSuccess = false;
    public double orderPrice = 0;
    private boolean orderSuccess;
    /**
     * 支付方式适配器
     */
    private PayTypeAdapter payTypeAdapter;
    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans;
    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes;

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

        if (total != getShouldMoney()) {
            MyToast
                    .showToastInCenter(
                            dineActivity,
                            dineActivity
                                    .getString(
                                            R.string.str_tips59,
                                            dineActivity.str_rmb_flag
                                                    + getShouldMoney()));
            setButtonClickable(true);
            dosomething(true);
            showPaymentAdjustmentDialog();
            return;
        }
        myCardBeans.clear();
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            waitDialog.dismiss();
            setButtonClickable(true);
            dosomething(true);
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
            dosomething(true);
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

                        // Buttons are re-enabled for every outcome here, while dosomething(true)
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
                                    dosomething(true);
                                    CommonFileds.currentStore.pos_tangshi_service_charge = result.pos_tangshi_service_charge;
                                    CommonFileds.currentStore.pos_waimai_service_charge = result.pos_waimai_service_charge;
                                    DBPosUtils.updateStoreServiceCharge(dineActivity, CommonFileds.currentStore.stores_id, result.pos_tangshi_service_charge, result.pos_waimai_service_charge);
                                    promptDialog.showDialog(3, result.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                } else {// 不成功
                                    dosomething(true);
                                    MyToast.showToastInCenter(dineActivity,
                                            dineActivity.str_ask_fail + "\n"
                                                    + result.msg);
                                }
                            } else {
                                dosomething(true);
                                if (response.code() == 404) {
                                    CommonUtils.toastNotFountApiMsg(dineActivity, call);
                                } else {
                                    MyToast.showToastInCenter(dineActivity,
                                            dineActivity.str_ask_fail + "\n"
                                                    + response.message());
                                }
                            }
                        } else {
                            dosomething(true);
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
                        dosomething(true);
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
            dosomething(true);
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
                                    dosomething(true);
                                    CommonFileds.currentStore.pos_tangshi_service_charge = result.pos_tangshi_service_charge;
                                    CommonFileds.currentStore.pos_waimai_service_charge = result.pos_waimai_service_charge;
                                    DBPosUtils.updateStoreServiceCharge(dineActivity, CommonFileds.currentStore.stores_id, result.pos_tangshi_service_charge, result.pos_waimai_service_charge);
                                    promptDialog.showDialog(3, result.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                } else {// 不成功
                                    dosomething(true);
                                    createOrder2Failed(dineActivity.str_order_create_fail
                                            + "\n" + result.msg);
                                }
                            } else {
                                dosomething(true);
                                createOrder2Failed(dineActivity.str_order_create_fail
                                        + "\n" + response.message());
                            }
                        } else {
                            dosomething(true);
                            createOrder2Failed(dineActivity.str_order_create_fail);
                        }

                    }

                    @Override
                    public void onFailure(
                            Call<CreateDineOrder.CreateDineOrderResponse> call,
                            Throwable t) {

                        waitDialog.dismiss();
                        dosomething(true);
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

}
