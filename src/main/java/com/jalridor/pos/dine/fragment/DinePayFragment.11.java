package com.jalridor.pos.dine.fragment;

import android.os.Handler;
import android.os.Message;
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
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CancelOrder;
import com.jalridor.pos.order.bean.ChangeOrderStatus;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment step for a dine-in order: creates the order, polls or marks payment, handles cancel, and
 * switches to the print view on success.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private LinearLayout ll_right_step;
    private TextView tv_pay_complete;
    public View view_pay;
    public View view_print;

    public LinearLayout ll_transfer_mode;
    public LinearLayout ll_transfer_no;

    private LinearLayout ll_left;
    private ScrollView scrollView_print;

    private TextView tv_search_result;

    private ShowOrderStatusDialog showOrderStatusDialog;

    private Handler payHandler;
    /**
     * What value sent to payHandler to end the payment wait.
     */
    int payCancelFlag;


    //所创建的订单号
    public String orderSn = null;

    /**
     * 选择了第三方支付
     */
    private boolean isThirdPaymentSelected = false;

    /**
     * 查询状态的时间
     */
    private long askOrderStatusTime = 0;

    /**
     * Token for the latest mark-as-paid request; replies carrying another time are ignored.
     */
    private long setOrderStatusIsPaidTime = 0;

    /**
     * 现金支付，输入的数字
     */
    private double inputCash = 0;
    /**
     * 订单创建是否成功
     */
    private boolean isCreateOrderSuccess = false;

    private TextView tv_tip;
    private TextView tv_cancel_pay;
    /**
     * 使用会员卡结算
     */
    private boolean isUseMemberCard = false;

    private View view_member_card_msg;
    private ImageView iv_member_card;
    private TextView tv_member_name;
    private TextView tv_card_balance;

    private View view_stampa_msg;
    private TextView tv_stampa_msg_title;
    private TextView tv_stampa_msg;

    /**
     * Gift cards used by the current order; emptied after each successful payment.
     */
    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans;


    private TextView tv_cancel_order;

    private TextView tv_create_no_pay;
    private LinearLayout ll_scrollview;
    private TextView tv_cancel_countdown;

    private WaitDialog waitDialog;

    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private TextView tv_left;
    private TextView tv_msg;
    private WebView webView;

    /**
     * 单独支付的类型
     */
    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes;

    /**
     * Shared buffer for the status log and the change message; each use resets it first.
     */
    private StringBuffer sb;
    private SimpleDateFormat sdf;

    private Handler handler;

    /**
     * 当前的支付方式
     */
    public PayType currentPayType;

    private PromptDialog promptDialog;
    /**
     * True only after a poll has reported the order as paid.
     */
    private boolean orderSuccess;

    private int storeorder_id;

    private void askOrderStatus(final long time, boolean is_pay_force) {
        // Returns silently when offline; the caller's retry messages are left as they are.
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            return;
        }
        // Only pay type 13 is polled. Any other type stops message 1 and ends the wait at once
        // through payHandler.
        if (currentPayType.tplpay_id != 13) {
            handler.removeMessages(1);
            payHandler.sendEmptyMessage(payCancelFlag);
            return;
        }
        tv_cancel_pay.setVisibility(View.VISIBLE);
        AskOrderStatus.AskOrderStatusRequest request = new AskOrderStatus.AskOrderStatusRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = 0;
        request.is_pay_force = is_pay_force;//是否强制认为支付成功
        // Captured before the call, so the log can show the request time and response time apart.
        final String requestTime = sdf.format(new Date());
        tv_search_result.setVisibility(View.GONE);
        if (is_pay_force) {
            waitDialog.showDialog(null, false);
        }
        dineActivity.mAPIService.askOrderStatus(dineActivity.sessionId, request).enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                // Drops stale replies: only the poll whose time still matches askOrderStatusTime
                // may act, so an older poll's answer cannot overwrite a newer state.
                if (askOrderStatusTime != time) {
                    return;
                }
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse result = response.body();
                    if (result != null) {
                        // Status -5 means the session is gone, 1 paid, 0 not yet paid. Any other
                        // status cancels the order and closes the status dialog after two seconds.
                        if (result.status == -5) {
                            CommonUtils.reLogin(dineActivity);
                        } else if (result.status == 1) {
                            orderSuccess = true;
                            // Changes the token after a paid result so any reply still in flight
                            // from an earlier poll is ignored.
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);

                            //更新餐饮总额
                            CommonFileds.currentPos.cash_sum = result.cash_sum;

                            setResponse(result);
                            appendStatusMsg(requestTime, request, result);
                            tv_cancel_pay.setVisibility(View.GONE);
                            payHandler.sendEmptyMessage(payCancelFlag);
                        } else if (result.status == 0) {
                            orderSuccess = false;
                            appendStatusMsg(requestTime, request, result);
                            payHandler.sendEmptyMessage(payCancelFlag);
                        } else {
                            appendStatusMsg(requestTime, request, result);
                            askToCancelOrder(false, false);
                            //两秒后关闭订单状态对话框
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    showOrderStatusDialog.dismiss();
                                }
                            }.sendEmptyMessageDelayed(1, 2000);
                            if (result.status == -1) {
                                // Taken from the request rather than the field, so the order shown
                                // for a -1 result is the one that was polled.
                                orderSn = request.order_sn;
                                tv_search_result.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                // Unlike onResponse, this does not check the time token, so a failed old poll also
                // closes the wait dialog.
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Copies the status reply into a create-order response so a paid poll finishes through the
     * same success() path as a direct order.
     */
    private void setResponse(AskOrderStatus.AskOrderStatusResponse result) {
        CreateDineOrder.CreateDineOrderResponse response = new CreateDineOrder.CreateDineOrderResponse();
        response.table_flag_sn = result.table_flag_sn;
        response.user_order_sn = result.user_order_sn;
        response.user_order_id = result.user_order_id;
        response.cash_sum = result.cash_sum;
        response.wait_num_status = result.wait_num_status;
        response.wait_num_msg = result.wait_num_msg;
        response.wait_num = result.wait_num;
        response.order_sn = result.order_sn;
        response.storeorder_id = result.storeorder_id;
        response.enterdate = result.enterdate;
        response.card_price_all = result.card_price_all;
        response.card_arr = result.card_arr;
        success(response);
    }

    /**
     * 检测会员卡和打印印花的信息
     */
    private void updateMemberCardMsg() {
        MemberResponse.MemberBean memberBean = null;
        // A null customerBean or currentRecord lands here and leaves memberBean null, which hides
        // both the card and stamp views.
        try {
            memberBean = customerBean.currentRecord.memberBean;
        } catch (Exception e) {
        }
        if (memberBean == null) {
            view_member_card_msg.setVisibility(View.GONE);
            view_stampa_msg.setVisibility(View.GONE);
        } else {
            view_member_card_msg.setVisibility(View.VISIBLE);

            // Name falls back to the mobile number, then to empty text, so a blank full name never
            // shows.
            if (memberBean.fullname != null && memberBean.fullname.trim().length() > 0) {
                tv_member_name.setText(memberBean.fullname.trim());
            } else if (memberBean.mobilenum != null && memberBean.mobilenum.trim().length() > 0) {
                tv_member_name.setText(memberBean.mobilenum.trim());
            } else {
                tv_member_name.setText("");
            }
            tv_card_balance.setText(CommonUtils.doubleToString(memberBean.gwk_all_money));
            if (isUseMemberCard) {
                iv_member_card.setImageResource(R.drawable.icon_selected);
            } else {
                iv_member_card.setImageResource(R.drawable.icon_unselected);
            }
            // The tag holds the tip text for a dimmed card: payment already started, or a zero
            // balance. An empty tag means the card can be chosen.
            if (isCreateOrderSuccess) { //已经发起付款
                iv_member_card.setAlpha(0.5f);
                iv_member_card.setTag(dineActivity.str_tips69);
            } else if (memberBean.gwk_all_money == 0) {
                iv_member_card.setAlpha(0.5f);
                iv_member_card.setTag(dineActivity.str_tips70);
            } else {
                iv_member_card.setAlpha(1.0f);
                iv_member_card.setTag("");
            }

            CreateDineOrder.CreateDineOrderRequest request = getCreateDineOrderRequest(false);
            if (request != null && request.stampa_arr != null && request.stampa_arr.size() > 0) {
                view_stampa_msg.setVisibility(View.VISIBLE);
                tv_stampa_msg_title.setText(getString(R.string.str_use_printing_num, request.stampa_arr.size()));
                HashMap<String, ArrayList<CartDetails.MyStampaBean>> hashMap = new HashMap<>();
                for (CartDetails.MyStampaBean stampaBean : request.stampa_arr) {
                    // The "" prefix keeps a null goods name usable as the key "null". Stamps are
                    // counted per name, e.g. A, A, B gives "A   X   2" and "B   X   1". HashMap
                    // order is not fixed, so line order may vary.
                    if (hashMap.get("" + stampaBean.goods_name) == null) {
                        hashMap.put("" + stampaBean.goods_name, new ArrayList<CartDetails.MyStampaBean>());
                    }
                    hashMap.get("" + stampaBean.goods_name).add(stampaBean);
                }
                StringBuffer buffer = new StringBuffer();
                for (String key : hashMap.keySet()) {
                    if (buffer.length() > 0) {
                        buffer.append("\n");
                    }
                    buffer.append(key);
                    buffer.append("   X   ");
                    buffer.append(hashMap.get(key).size());
                }
                tv_stampa_msg.setText(buffer.toString());
            } else {
                view_stampa_msg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the shared buffer, so the text must be copied out before another method resets it.
     */
    private void appendStatusMsg(String requestTime, AskOrderStatus.AskOrderStatusRequest request, AskOrderStatus.AskOrderStatusResponse result) {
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
        sb.append(gson.toJson(result));
        sb.append("\n");
        showOrderStatusDialog.updateMsg(sb.toString());
        //更新tip内容
        updateTip(sb.toString());
    }

    private void updateTip(String content) {
        tv_tip.append("\n" + content);
        // Message 3 is posted 300 ms after the text is appended.
        handler.sendEmptyMessageDelayed(3, 300);
    }

    /**
     * needShowProgress marks a cancel the user started. Only then are failures shown; a silent
     * cancel falls back to realCancelOrder on any failure, so local state is always cleared.
     */
    private void askCancelOrder(final boolean needShowProgress) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        if (needShowProgress) {
            waitDialog.showDialog(null, true);
        }
        final CancelOrder.CancelOrderRequest request = new CancelOrder.CancelOrderRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        tv_search_result.setVisibility(View.GONE);
        Call<CancelOrder.CancelOrderResponse> call = dineActivity.mAPIService.askCancelOrder(dineActivity.sessionId, request);
        call.enqueue(new Callback<CancelOrder.CancelOrderResponse>() {
            @Override
            public void onResponse(Call<CancelOrder.CancelOrderResponse> call, Response<CancelOrder.CancelOrderResponse> response) {
                if (needShowProgress) {
                    waitDialog.dismiss();
                }
                if (response != null) {
                    CancelOrder.CancelOrderResponse result = response.body();
                    if (result != null) {
                        if (result.status == -5) {
                            MyToast.showToastInCenter(dineActivity, result.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else if (result.status == 1) {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_success);
                            realCancelOrder();
                            // Set after realCancelOrder, from the request captured before the
                            // call.
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                            // Refreshes the display only when this customer is the one on screen.
                            if (dineActivity.dineFragment.currentDineBean == customerBean) {
                                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            }
                            dineActivity.subFragment1();
                        } else {
                            if (needShowProgress) {
                                MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_fail + "\n" + result.msg);
                            } else {
                                realCancelOrder();
                            }
                        }
                    } else {
                        if (needShowProgress) {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_fail + "\n" + response.message());
                        } else {
                            realCancelOrder();
                        }
                    }
                } else {
                    if (needShowProgress) {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_fail);
                    } else {
                        realCancelOrder();
                    }
                }
            }

            @Override
            public void onFailure(Call<CancelOrder.CancelOrderResponse> call, Throwable t) {
                if (needShowProgress) {
                    waitDialog.dismiss();
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_fail + "\n" + t.getMessage());
                } else {
                    realCancelOrder();
                }
            }
        });
    }

    /**
     * The time argument must match setOrderStatusIsPaidTime when the reply arrives, or the reply
     * and the failure are both ignored.
     */
    private void setOrderStatusIsPaid(final long time) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, true);
        ChangeOrderStatus.ChangeOrderStatusRequest request = new ChangeOrderStatus.ChangeOrderStatusRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        request.is_print = customerBean.currentRecord.is_print;
        // Split payment sends the amount due as the charge with no change, plus the per-type list.
        if (seperatePayTypes != null && seperatePayTypes.size() > 0) {
            //分开支付的订单
            request.pos_charge = getShouldMoney();
            request.pos_give_change = 0;
            request.pay_data = seperatePayTypes;
        } else {
            // Single cash payment sends the entered cash and the change, e.g. 50 entered against
            // 38.5 due gives charge 50 and change 11.5. Other pay types leave these fields at
            // their defaults.
            if (currentPayType.pos_type == 1) {
                request.pos_charge = CommonUtils.getFormatNumber(inputCash);
                request.pos_give_change = CommonUtils.getFormatNumber(inputCash - getShouldMoney());
                request.pay_data = null;
            }
        }

        tv_search_result.setVisibility(View.GONE);
        Call<ChangeOrderStatus.ChangeOrderStatusResponse> call = dineActivity.mAPIService.setOrderStatusIsPaid(dineActivity.sessionId, request);
        call.enqueue(new Callback<ChangeOrderStatus.ChangeOrderStatusResponse>() {
            @Override
            public void onResponse(Call<ChangeOrderStatus.ChangeOrderStatusResponse> call, Response<ChangeOrderStatus.ChangeOrderStatusResponse> response) {
                if (setOrderStatusIsPaidTime != time) {
                    return;
                }
                waitDialog.dismiss();
                if (response != null) {
                    ChangeOrderStatus.ChangeOrderStatusResponse result = response.body();
                    if (result != null) {
                        if (result.status == -5) {
                            MyToast.showToastInCenter(dineActivity, result.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else if (result.status == 1) {
                            //更新餐饮总额
                            CommonFileds.currentPos.cash_sum = result.cash_sum;
                            setResponse(result);
                        } else if (result.status == -1) {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_cancel_success);
                        } else {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                        }
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                    }
                } else {
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<ChangeOrderStatus.ChangeOrderStatusResponse> call, Throwable t) {
                if (setOrderStatusIsPaidTime != time) {
                    return;
                }
                waitDialog.dismiss();
                MyToast.showToastInCenter(dineActivity, t.getMessage());
            }
        });
    }

    /**
     * Returns the screen to the pre-payment state and clears orderSn so the next attempt creates a
     * new order.
     */
    private void createOrder2Failed(String msg) {
        setButtonClickable(true);
        isThirdPaymentSelected = false;
        tv_create_no_pay.setText(dineActivity.str_go_pay);
        ll_left.setVisibility(View.VISIBLE);
        tv_cancel_order.setVisibility(View.VISIBLE);
        tv_create_no_pay.setVisibility(View.VISIBLE);
        orderSn = null;

        webView.setVisibility(View.GONE);
        ll_scrollview.setVisibility(View.VISIBLE);
        tv_tip.setText(msg);
        MyToast.showToastInCenter(dineActivity, msg);
    }

    /**
     * Shared end of every paid path: direct creation, a paid poll and a manual mark as paid.
     */
    public void success(CreateDineOrder.CreateDineOrderResponse response) {
        dineActivity.tv_receipt_img.setVisibility(View.GONE);
        setButtonClickable(true);
        setTvLeftClickAble(true);
        storeorder_id = response.storeorder_id;
        // The cash box opens only for cash pay types (pos_type 1).
        if (currentPayType.pos_type == 1) {
            dineActivity.myNewPrinter.openCashBox();
        }
        // The locally saved order is removed now that the server holds it.
        if (customerBean != null && customerBean.currentRecord.orderBean != null) {
            dineActivity.removeLocalOrder(customerBean.currentDineRecord.createTime);
        }
        try {
            customerBean.currentDineRecord.table_flag_sn = customerBean.currentDineRecord.table_flag_sn
                    = response.table_flag_sn;
            // Wait number is the last four characters of the table flag, e.g. "A10057" gives
            // "0057". A null or shorter flag throws and falls back to the server's wait_num.
            customerBean.currentDineRecord.wait_num = response.table_flag_sn.substring(response.table_flag_sn.length() - 4);
        } catch (Exception e) {
            customerBean.currentDineRecord.wait_num = "" + response.wait_num;
        }

        /**
         * 找零的现金=（输入的现金-应当支付的现金）
         */
        if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {//现金
            //找零的现金
            sb.setLength(0);
            sb.append(customerBean.currentDineRecord.table_name + " - " + customerBean.currentDineRecord.short_table_flag_sn + "  ");
            sb.append(dineActivity.str_change);
            sb.append(": ");
            sb.append(dineActivity.str_rmb_flag);
            // Change shown is entered cash minus amount due, e.g. 100 against 86.3 shows 13.7.
            // Underpaying shows 0, not a negative amount.
            if (inputCash >= getShouldMoney()) {
                sb.append(CommonUtils.doubleToString(inputCash - getShouldMoney()));
            } else {
                sb.append(CommonUtils.doubleToString(0));
            }
            tv_msg.setText(sb.toString());
            tv_msg.setVisibility(View.VISIBLE);
        } else {//非现金
            tv_msg.setVisibility(View.INVISIBLE);
        }
        ll_left.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.INVISIBLE);
        tv_pay_complete.setText(dineActivity.str_pay_complete);

        ll_right_step.setVisibility(View.GONE);

        tv_cancel_countdown.setVisibility(View.VISIBLE);
        tv_pay_complete.setVisibility(View.VISIBLE);
        tv_cancel_order.setVisibility(View.GONE);
        tv_create_no_pay.setVisibility(View.GONE);

        view_pay.setVisibility(View.GONE);
        view_print.setVisibility(View.VISIBLE);

        ll_transfer_mode.setVisibility(View.GONE);
        ll_transfer_no.setVisibility(View.GONE);
        scrollView_print.fullScroll(ScrollView.FOCUS_UP);

        promptDialog.dismiss();
        showOrderStatusDialog.dismiss();

        if (dineActivity.dineFragment.currentDineBean == customerBean) {
            CommonUtils.updateDisplay(customerBean.lastFragment, true);
        }

        // Server cards replace the local list only when it returns some; otherwise the cards held
        // locally are updated.
        if (response.card_arr != null && response.card_arr.size() > 0) {
            myCardBeans.clear();
            myCardBeans.addAll(getCardsFromResponse(response));
        }
        //更新礼品卡
        for (CreateOrderRequest.MyCardBean cardBean : myCardBeans) {
            dineActivity.scanCouponDialog.updateLeftMoney(cardBean.sn, cardBean.use_price);
            DBPosUtils.updateVoucher(dineActivity, cardBean, true);
        }
        // Cleared after the balances are written, so the same cards are not deducted again on a
        // later order.
        myCardBeans.clear();
        updatePrint(response);
        doSuccess(response);
    }

}
