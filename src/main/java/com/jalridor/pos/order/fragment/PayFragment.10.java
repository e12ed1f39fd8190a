package com.jalridor.pos.order.fragment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapBackSureMessage;
import com.jalridor.pos.order.bean.GpapPayMeResponse;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment screen fragment. It receives raw terminal replies through GPAPInterface and reports
 * terminal-approved payments to the server with setPosOrderPaySuccess2.
 */
public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private OrderActivity orderActivity;
    public PayType currentPayType;//当前支付方式
    public CustomerBean customerBean;//订单结算数据

    private GPAPTcpClient gpapTcpClient;
    private PayFailDialog payFailDialog;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private TextView tv_search_result;
    private TextView tv_service_fee;
    private WaitDialog waitDialog;

    /**
     * Runs one system ping and blocks the calling thread until its output ends. Returns "fail"
     * when the output contains "100%" or is empty, and "success" otherwise. Returns "" if starting
     * or reading the process throws.
     */
    public String Ping(String strIpAddress) {
        Process p = null;
        String strResult = "";
        try {
            // "-c 1" sends a single probe and "-w 3" caps the whole run at three seconds. The
            // address is appended to the command text as given.
            p = Runtime.getRuntime().exec("ping -c 1 -w 3 " + strIpAddress);
            InputStream ins = p.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(ins));
            StringBuffer sbf = new StringBuffer();
            String str = null;
            while ((str = br.readLine()) != null) {
                sbf.append(str);
            }
            // 断开流
            ins.close();
            br.close();

            // 100% packet loss or no output means the host is unreachable
            if (sbf.toString().indexOf("100%") != -1 || sbf.toString().equals("")) {
                strResult = "fail";
            } else {
                strResult = "success";
            }
            // The result is decided from the output before this point. waitFor then lets the
            // finished process exit, and destroy releases it.
            if (p != null) {
                p.waitFor();
                p.exitValue();
                p.destroy();
                p = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Ping", e.getMessage());
        }
        return strResult;
    }

    /**
     * Amount due after deduction, passed through getFormatNumber. For example, total 100.0 and
     * deductMoney 12.5 give 87.5.
     */
    private double getShouldMoney() {
        return CommonUtils.getFormatNumber(customerBean.total - customerBean.deductMoney);
    }

    /**
     * Builds one summary line in a fixed order: the goods total first, then the deduction, then
     * rounding, separated by four spaces. The deduction appears with a leading minus only when
     * greater than 0. Rounding appears only when round_price is not 0.0.
     */
    private void setTvServiceCharge() {
        StringBuffer stringBuffer = new StringBuffer();
        //商品总金额
        stringBuffer.append(orderActivity.str_total_commodity_price);
        stringBuffer.append(" ");
        stringBuffer.append(CommonUtils.doubleToString(customerBean.total));
        //抵扣金额
        if (customerBean.deductMoney > 0) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("    ");
            }
            stringBuffer.append(orderActivity.str_deduction_amount);
            stringBuffer.append(" -");
            stringBuffer.append(CommonUtils.doubleToString(customerBean.deductMoney));
        }
        //四舍五入
        if (customerBean.round_price != 0.0) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("    ");
            }
            stringBuffer.append(orderActivity.str_zero);
            stringBuffer.append(" ");
            stringBuffer.append(CommonUtils.doubleToString(customerBean.round_price));
        }
        if (stringBuffer.length() > 0) {
            tv_service_fee.setText(stringBuffer.toString());
            tv_service_fee.setVisibility(View.VISIBLE);
        } else {
            tv_service_fee.setText("");
            tv_service_fee.setVisibility(View.GONE);
        }
    }

    /**
     * Order number sent with each pay-success report.
     */
    public String orderSn = null;
    /**
     * Time of the last server-confirmed payment.
     */
    private long askOrderStatusTime = 0;
    /**
     * Messages 1 and 2 are removed when the server confirms payment. Only 2 is removed on a
     * terminal failure.
     */
    private Handler handler;


    /**
     * Reports a terminal-approved card payment for orderSn to the server. It returns without
     * sending anything when the device has no network. The raw terminal JSON goes along as
     * global_pay_json.
     */
    private void setGpapPaySuccess(final GpapBackOrderMessage gpapBackOrderMessage, boolean is_pay_force, String globalPayJson) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            return;
        }
        final AskOrderStatus.SetPostOrderPaySuccessRequest request = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = customerBean.is_print;
        request.is_pay_force = is_pay_force;
        request.global_pay_json = globalPayJson;
        tv_search_result.setVisibility(View.GONE);
        // Only forced reports show the blocking wait dialog. The automatic report from a terminal
        // reply passes false. Both callbacks dismiss the dialog either way.
        if (is_pay_force) {
            waitDialog.showDialog(null, false);
        }
        // Terminal fields are copied only when a parsed reply is given. With null, only the order
        // fields are sent.
        if (gpapBackOrderMessage != null) {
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
        orderActivity.mAPIService.setPosOrderPaySuccess2(orderActivity.sessionId, request).enqueue(new retrofit2.Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();

                    if (askOrderStatusResponse != null) {
                        // Status -5 triggers re-login and 1 completes the sale. -1 shows the
                        // reason and reveals the search-result view. 0 and any other status only
                        // show the reason. A null body or a failed call just closes the wait
                        // dialog.
                        if (askOrderStatusResponse.status == -5) {
                            CommonUtils.reLogin(orderActivity);
                        } else if (askOrderStatusResponse.status == 1) {
                            askOrderStatusTime = System.currentTimeMillis();
                            // Pending handler messages 1 and 2 are cancelled once the server
                            // confirms payment.
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            // The server's cash_sum is stored on the current POS before success
                            // runs.
                            CommonFileds.currentPos.cash_sum = askOrderStatusResponse.cash_sum;
                            // success reads order_sn, so the server's user_order_sn is copied into
                            // it first.
                            askOrderStatusResponse.order_sn = askOrderStatusResponse.user_order_sn;
                            success(askOrderStatusResponse);
                        } else if (askOrderStatusResponse.status == -1) {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                            // Restores orderSn to the number that was sent, even if it changed
                            // while the call was pending.
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                        } else if (askOrderStatusResponse.status == 0) {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        } else {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                waitDialog.dismiss();
            }
        });


    }

    /**
     * Same report flow as setGpapPaySuccess, but for PayMe. It copies transAmt, paymentBrand and
     * msgId instead of the card fields. Response handling is identical.
     */
    private void setGpapPayMeSuccess(final GpapPayMeResponse gpapPayMeResponse, boolean is_pay_force, String globalPayJson) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            return;
        }
        final AskOrderStatus.SetPostOrderPaySuccessRequest request = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = customerBean.is_print;
        request.is_pay_force = is_pay_force;
        request.global_pay_json = globalPayJson;
        tv_search_result.setVisibility(View.GONE);
        if (is_pay_force) {
            waitDialog.showDialog(null, false);
        }
        // With a null response only the order fields are sent.
        if (gpapPayMeResponse != null) {
            request.transAmt = gpapPayMeResponse.data.transAmt;
            request.paymentBrand = gpapPayMeResponse.data.paymentBrand;
            request.msgId = gpapPayMeResponse.data.msgId;
        }
        orderActivity.mAPIService.setPosOrderPaySuccess2(orderActivity.sessionId, request).enqueue(new retrofit2.Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();
                    if (askOrderStatusResponse != null) {
                        if (askOrderStatusResponse.status == -5) {
                            CommonUtils.reLogin(orderActivity);
                        } else if (askOrderStatusResponse.status == 1) {
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            CommonFileds.currentPos.cash_sum = askOrderStatusResponse.cash_sum;
                            askOrderStatusResponse.order_sn = askOrderStatusResponse.user_order_sn;
                            success(askOrderStatusResponse);
                        } else if (askOrderStatusResponse.status == -1) {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                            // Restores orderSn to the number that was sent, as in the card flow.
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                        } else if (askOrderStatusResponse.status == 0) {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        } else {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                waitDialog.dismiss();
            }
        });


    }

    @Override
    public void responseGpapMessage(final String GpapMessage) {
        Log.e("GPAGTCPRESPONSE", GpapMessage);
        orderActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                showOrderStatusDialog.updateMsg(GpapMessage);
                if (currentPayType.tplpay_id == 16) {//GPAP
                    FileUtils.writeTxtToFile(GpapMessage, CommonFileds.logPath, "GPAP_LOG.txt");
                    // Ack/nak detection is a substring match on the raw text before any parsing,
                    // so it needs the exact spelling "dataType":"ack" with no spaces. Ack and nak
                    // only update the status text. They neither acknowledge back nor close the
                    // connection.
                    if (GpapMessage != null && (GpapMessage.contains("\"dataType\":\"ack\"") || GpapMessage.contains("\"dataType\":\"nak\""))) {
                        GpapBackSureMessage gpapBackSureMessage = gson.fromJson(GpapMessage, GpapBackSureMessage.class);
                        if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_success));
                        } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_fail));
                        }
                    } else {
                        final GpapBackOrderMessage gpapBackOrderMessage = gson.fromJson(GpapMessage, GpapBackOrderMessage.class);
                        // For tplpay_id 16, approval requires rspCode "00". The 18 branch accepts
                        // only "0", and the 19 branch accepts "00" or "0" in resultCode.
                        if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && gpapBackOrderMessage.data.rspCode.equals("00")) {
                            setGpapPaySuccess(gpapBackOrderMessage, false, GpapMessage);
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_success));
                        } else {
                            // On failure, message 2 is removed and the status dialog is closed
                            // before the fail dialog opens. The reason is rspText when present.
                            // Otherwise the status letter is mapped: P is "Terminal Busy", A is
                            // "Approved", R is "Rejected". Any other letter, or no status, shows
                            // "Timeout".
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_fail));
                            handler.removeMessages(2);
                            showOrderStatusDialog.dismiss();
                            if (gpapBackOrderMessage.data.rspText == null) {
                                if (gpapBackOrderMessage.data.status != null) {
                                    if (gpapBackOrderMessage.data.status.equals("P")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Terminal Busy");
                                    } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Approved");
                                    } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Rejected");
                                    } else {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                }
                            } else {
                                payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + gpapBackOrderMessage.data.rspText);
                            }
                        }
                        // These lines run after both success and failure. On failure the status
                        // dialog has already been dismissed.
                        showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspCode);
                        showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspText);
                        // Every final transaction reply is acknowledged to the terminal with
                        // {"data":"ack"}. After that the TCP connection is closed if it is still
                        // open.
                        gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                        if (gpapTcpClient.getTcpConnceStatus()) {
                            gpapTcpClient.setDisconnect();
                        }
                    }
                } else if (currentPayType.tplpay_id == 18) {//OCTOPUS
                    FileUtils.writeTxtToFile(GpapMessage, CommonFileds.logPath, "OCTOPUS_LOG.txt");
                    if (GpapMessage != null && (GpapMessage.contains("\"dataType\":\"ack\"") || GpapMessage.contains("\"dataType\":\"nak\""))) {
                        GpapBackSureMessage gpapBackSureMessage = gson.fromJson(GpapMessage, GpapBackSureMessage.class);
                        if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_success));
                        } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_fail));
                        }
                    } else {
                        final GpapBackOrderMessage gpapBackOrderMessage = gson.fromJson(GpapMessage, GpapBackOrderMessage.class);
                        // The OCTOPUS branch counts only rspCode "0" as approved. Otherwise it
                        // follows the same failure, acknowledge and disconnect steps as the 16
                        // branch.
                        if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode.equals("0")) {
                            setGpapPaySuccess(gpapBackOrderMessage, false, GpapMessage);
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_success));
                        } else {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_fail));
                            handler.removeMessages(2);
                            showOrderStatusDialog.dismiss();
                            if (gpapBackOrderMessage.data.rspText == null) {
                                if (gpapBackOrderMessage.data.status != null) {
                                    if (gpapBackOrderMessage.data.status.equals("P")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Terminal Busy");
                                    } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Approved");
                                    } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Rejected");
                                    } else {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                }
                            } else {
                                payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + gpapBackOrderMessage.data.rspText);
                            }
                        }
                        showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspCode);
                        showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspText);
                        gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                        if (gpapTcpClient.getTcpConnceStatus()) {
                            gpapTcpClient.setDisconnect();
                        }
                    }
                } else if (currentPayType.tplpay_id == 19) {//Payme
                    FileUtils.writeTxtToFile(GpapMessage, CommonFileds.logPath, "PAYME_LOG.txt");
                    if (GpapMessage != null && (GpapMessage.contains("\"dataType\":\"ack\"") || GpapMessage.contains("\"dataType\":\"nak\""))) {
                        // Only the PayMe branch wraps parsing in try/catch. It shows any exception
                        // as a short toast instead of continuing.
                        try {
                            GpapBackSureMessage gpapBackSureMessage = gson.fromJson(GpapMessage, GpapBackSureMessage.class);
                            if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_success));
                            } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_fail));
                            }
                        } catch (Exception e) {
                            Toast.makeText(orderActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        try {
                            final GpapPayMeResponse gpapPayMeResponse = gson.fromJson(GpapMessage, GpapPayMeResponse.class);
                            // PayMe replies are parsed into GpapPayMeResponse, not
                            // GpapBackOrderMessage. They are reported through setGpapPayMeSuccess.
                            if (gpapPayMeResponse != null && gpapPayMeResponse.data.resultCode != null && (gpapPayMeResponse.data.resultCode.equals("00") || gpapPayMeResponse.data.resultCode.equals("0"))) {
                                setGpapPayMeSuccess(gpapPayMeResponse, false, GpapMessage);
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_success));
                            } else {
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_fail));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                // errorDetail takes precedence as the reason. Without it, procFlag
                                // is mapped: "5" is "Terminal Busy", "0" is "Approved", "2" is
                                // "Failed". Any other value, or none, shows "Timeout".
                                if (gpapPayMeResponse.data.errorDetail == null) {
                                    if (gpapPayMeResponse.data.procFlag != null) {
                                        if (gpapPayMeResponse.data.procFlag.equals("5")) {
                                            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Terminal Busy");
                                        } else if (gpapPayMeResponse.data.procFlag.equals("0")) {
                                            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Approved");
                                        } else if (gpapPayMeResponse.data.procFlag.equals("2")) {
                                            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Failed");
                                        } else {
                                            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                        }
                                    } else {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + gpapPayMeResponse.data.errorDetail);
                                }
                            }
                            showOrderStatusDialog.updateMsg(gpapPayMeResponse.data.resultCode);
                            showOrderStatusDialog.updateMsg(gpapPayMeResponse.data.errorDetail);
                            // Same closing steps as the other branches. The terminal is
                            // acknowledged and then disconnected if still connected.
                            gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                            if (gpapTcpClient.getTcpConnceStatus()) {
                                gpapTcpClient.setDisconnect();
                            }
                        } catch (Exception e) {
                            Toast.makeText(orderActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }


}
