package com.jalridor.pos.dine.fragment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.bean.AhrcuSignIn;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapBackSureMessage;
import com.jalridor.pos.order.bean.GpapPayMeResponse;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment step for dine orders. It receives terminal messages through GPAPInterface, confirms
 * payments with the server and handles bank sign-in.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {
    public String orderSn = null;
    private DineActivity dineActivity;
    private SessionManager sessionManager;
    public CustomerDineBean customerBean;
    private GPAPTcpClient gpapTcpClient;

    private Gson gson;
    public PayType currentPayType;
    //第一次支付确认失败时，付款界面进行查询
    private TextView tv_search_result;
    /**
     * Set to the current time when the server accepts a payment confirmation.
     */
    private long askOrderStatusTime = 0L;
    private Handler handler;
    private WaitDialog waitDialog;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private PayFailDialog payFailDialog;
    //AHRCU签到时间
    private String ahrcuSignInTime;
    //AHRCU 批次号
    private String batchNo;
    /**
     * Saved as the sign-in time when sign-in succeeds.
     */
    private String nowTime;



    //GPAP PAY ME支付确认
    private void setGpapPayMeSuccess(GpapPayMeResponse gpapPayMeResponse, boolean is_pay_force, String json) {
        // With no network the method returns at once: nothing is sent, no dialog appears and
        // customerBean keeps its old response.
        if (!CommonUtils.isNetworkConnected( dineActivity)){
            return;
        }

        // The terminal response is kept on customerBean before the server call, so it stays there
        // even if that call fails.
        customerBean.gpapPayMeResponse = gpapPayMeResponse;
        //提交支付成功，前台更新支付信息
        AskOrderStatus.SetPostOrderPaySuccessRequest request = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = 0;
        request.is_pay_force = is_pay_force;
        request.global_pay_json = json;
        tv_search_result.setVisibility(View.GONE);
        // The wait dialog is shown only for forced confirmations, but both callbacks dismiss it.
        if (is_pay_force)
            waitDialog.showDialog(null,false);

        // A null response sends the request without transAmt, paymentBrand and msgId.
        if (gpapPayMeResponse != null) {
            request.transAmt = gpapPayMeResponse.data.transAmt;
            request.paymentBrand = gpapPayMeResponse.data.paymentBrand;
            request.msgId = gpapPayMeResponse.data.msgId;
        }
        dineActivity.mAPIService.setPosOrderPaySuccess2(dineActivity.sessionId, request).enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();
                    if (askOrderStatusResponse != null) {
                        // -5 forces a new login and 1 is success. Every other status, including 0
                        // and -1, shows the same failure dialog with code 9, and only -1 also
                        // reveals the query view.
                        if (askOrderStatusResponse.status == -5) {
                            CommonUtils.reLogin(dineActivity);
                        } else if (askOrderStatusResponse.status == 1) {
                            // The confirmation time is recorded and pending handler messages 1 and
                            // 2 are cleared, so neither fires after the server has accepted the
                            // payment.
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            CommonFileds.currentPos.cash_sum =askOrderStatusResponse.cash_sum;
                            // setResponse reads order_sn, so the user-facing number is copied into
                            // it first.
                            askOrderStatusResponse.order_sn=askOrderStatusResponse.user_order_sn;
                            setResponse( askOrderStatusResponse);

                        } else if (askOrderStatusResponse.status == -1) {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                            // orderSn is reset to the number that was sent, and the query view is
                            // shown so the order can be looked up after this failed confirmation.
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                        } else if (askOrderStatusResponse.status == 0) {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        }
                        else {
                            payFailDialog.showPayFailDialog(9, dineActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                // A network failure only closes the wait dialog. No reason is shown and the query
                // view stays hidden.
                waitDialog.dismiss();
            }
        });
    }

    //AHRCU签到
    private void getAhrcuSignIn() {
        // Requests a sign-in for the current store. A success updates ahrcuSignInTime and batchNo,
        // and every other outcome only shows a toast.
        AhrcuSignIn.AhrcuSignInRequest request = new AhrcuSignIn.AhrcuSignInRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        dineActivity.mAPIService.ahrcuSignIn(dineActivity.sessionId, request).enqueue(new Callback<AhrcuSignIn.AhrcuSignInResponse>() {
            @Override
            public void onResponse(Call<AhrcuSignIn.AhrcuSignInResponse> call, Response<AhrcuSignIn.AhrcuSignInResponse> response) {
                if (response != null) {
                    AhrcuSignIn.AhrcuSignInResponse ahrcuSignInResponse = response.body();
                    if (ahrcuSignInResponse != null) {
                        if (ahrcuSignInResponse.resultCode != null) {
                            // Only "00" counts as a successful sign-in. The time and batch are
                            // then written both to session settings and to these fields.
                            if (ahrcuSignInResponse.resultCode.equals("00")) {
                                // nowTime is stored as it is, so it must be set before this call
                                // is made.
                                sessionManager.putSessionInfoSettings("ahrcu_sign_time", nowTime);
                                sessionManager.putSessionInfoSettings("ahrcu_sign_batchno", ahrcuSignInResponse.batchNo);
                                ahrcuSignInTime = nowTime;
                                batchNo = ahrcuSignInResponse.batchNo;
                                // Concatenating with "" turns a null resultMessage into the text
                                // "null" instead of passing null to the toast.
                                Toast.makeText(dineActivity, "" + ahrcuSignInResponse.resultMessage, Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(dineActivity, "" + ahrcuSignInResponse.resultMessage, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(dineActivity, dineActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(dineActivity, dineActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(dineActivity, dineActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AhrcuSignIn.AhrcuSignInResponse> call, Throwable t) {
                Toast.makeText(dineActivity, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void responseGpapMessage(String msg) {
        // The message may arrive off the main thread, so all dialog, toast and view work is posted
        // to the UI thread.
        dineActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // only a confirmed "ack" turns the flag off
                boolean is_show_confirm_tv = true;
                Gson gson = new Gson();
                // Every raw message, including ack and nak frames, is appended to the status
                // dialog before it is handled.
                showOrderStatusDialog.updateMsg(msg);

                // Ids 16, 18 and 19 each write to their own log file. 16 and 18 parse results the
                // same way, and any other id only updates the dialog and the confirm view state.
                switch (currentPayType.tplpay_id) {
                    case 16://GPAP
                        //log
                        FileUtils.writeTxtToFile(msg,CommonFileds.logPath,"GPAP_LOG.txt");
                        if (msg != null) {
                            // Confirmation frames are recognised by a plain substring match on the
                            // raw text before any JSON parsing. The key and value must appear
                            // exactly as "dataType":"ack" with no spaces, or the frame falls
                            // through and is parsed as an order result.
                            if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                                try {
                                    GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                    if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_success));
                                        is_show_confirm_tv = false;
                                    } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_fail));
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                                // This break leaves only the switch, not run(), so
                                // setTvLeftClickAble below still runs; an ack or nak frame never
                                // reaches the order-result parsing that follows.
                                break;
                            }
                        }

                        try {
                            GpapBackOrderMessage gpapBackOrderMessage = gson.fromJson(msg, GpapBackOrderMessage.class);
                            // Both "00" and "0" count as success, so a terminal that replies with
                            // either code confirms the order through setGpapPaySuccess.
                            if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && (gpapBackOrderMessage.data.rspCode.equals("00") || gpapBackOrderMessage.data.rspCode.equals("0"))) {
                                //支付成功
                                setGpapPaySuccess(gpapBackOrderMessage,false,msg);
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_success));
                            } else {
                                //支付失败
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_fail));
                                // Any pending handler message 2 is dropped once a failure result
                                // arrives, so it cannot fire after this result.
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                // The status letter is used only when rspText is null. A null or
                                // unknown status is reported as Timeout, and "A" is still shown
                                // inside the failure dialog because rspCode was not a success
                                // code.
                                if (gpapBackOrderMessage.data.rspText == null) {

                                    if (gpapBackOrderMessage.data.status != null) {
                                        if (gpapBackOrderMessage.data.status.equals("P")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Terminal Busy");
                                        } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Approved");
                                        } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Rejected");
                                        } else {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                        }
                                    } else {
                                        payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + gpapBackOrderMessage.data.rspText);
                                }
                            }
                            // These lines run on both the success and failure paths, after the
                            // result has been handled.
                            showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspCode);
                            showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspText);
                            // The ack goes back to the terminal after every parsed result, success
                            // or failure. If an exception is thrown earlier in this try, no ack is
                            // sent and the connection is left as it is.
                            gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                            if (gpapTcpClient.getTcpConnceStatus()) {
                                gpapTcpClient.setDisconnect();
                            }

                        } catch (Exception e) {
                            Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 18://Octopus卡
                        //log
                        FileUtils.writeTxtToFile(msg,CommonFileds.logPath,"OCTOPUS_LOG.txt");
                        if (msg != null) {
                            if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                                try {
                                    GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                    if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_success));
                                        is_show_confirm_tv = false;
                                    } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_fail));
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        }

                        try {
                            GpapBackOrderMessage gpapBackOrderMessage = gson.fromJson(msg, GpapBackOrderMessage.class);
                            if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && (gpapBackOrderMessage.data.rspCode.equals("0") || gpapBackOrderMessage.data.rspCode.equals("00"))) {
                                //支付成功
                                setGpapPaySuccess(gpapBackOrderMessage,false,msg);
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_success));
                            } else {
                                //支付失败
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_fail));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                if (gpapBackOrderMessage.data.rspText == null) {
                                    if (gpapBackOrderMessage.data.status != null) {
                                        if (gpapBackOrderMessage.data.status.equals("P")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Terminal Busy");
                                        } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Approved");
                                        } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Rejected");
                                        } else {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                        }
                                    } else {
                                        payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + gpapBackOrderMessage.data.rspText);
                                }
                            }
                            showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspCode);
                            showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspText);
                            gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                            if (gpapTcpClient.getTcpConnceStatus()) {
                                gpapTcpClient.setDisconnect();
                            }

                        } catch (Exception e) {
                            Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 19://Pay Me
                        //log
                        FileUtils.writeTxtToFile(msg,CommonFileds.logPath,"PAYME_LOG.txt");
                        if (msg != null) {
                            if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                                try {
                                    GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                    if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_success));
                                        is_show_confirm_tv = false;
                                    } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                                        showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_order_sure_fail));
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        }

                        try {
                            GpapPayMeResponse gpapPayMeResponse = gson.fromJson(msg, GpapPayMeResponse.class);
                            // Pay Me replies use resultCode, errorDetail and procFlag instead of
                            // rspCode, rspText and status. Success is again "00" or "0".
                            if (gpapPayMeResponse != null && gpapPayMeResponse.data.resultCode != null && (gpapPayMeResponse.data.resultCode.equals("00") || gpapPayMeResponse.data.resultCode.equals("0"))) {
                                //支付成功
                                setGpapPayMeSuccess(gpapPayMeResponse,false,msg);
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_success));
                            } else {
                                //支付失败
                                showOrderStatusDialog.updateMsg(dineActivity.getString(R.string.str_pay_fail));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                // procFlag "5", "0" and "2" map to fixed reasons, and anything
                                // else, including null, maps to Timeout. A "0" here is still on
                                // the failure path.
                                if (gpapPayMeResponse.data.errorDetail == null) {
                                    if (gpapPayMeResponse.data.procFlag != null) {
                                        if (gpapPayMeResponse.data.procFlag.equals("5")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Terminal Busy");
                                        } else if (gpapPayMeResponse.data.procFlag.equals("0")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Approved");
                                        } else if (gpapPayMeResponse.data.procFlag.equals("2")) {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Failed");
                                        } else {
                                            payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                        }
                                    } else {
                                        payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：" + gpapPayMeResponse.data.errorDetail);
                                }
                            }
                            showOrderStatusDialog.updateMsg(gpapPayMeResponse.data.resultCode);
                            showOrderStatusDialog.updateMsg(gpapPayMeResponse.data.errorDetail);
                            gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                            if (gpapTcpClient.getTcpConnceStatus()) {
                                gpapTcpClient.setDisconnect();
                            }

                        } catch (Exception e) {
                            Toast.makeText(dineActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
                // The confirm view is set clickable unless an ack frame was received in this
                // message.
                setTvLeftClickAble(is_show_confirm_tv);
            }
        });
    }
}
