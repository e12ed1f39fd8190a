/*
 * Shows the statement for one POS history record picked in a ConversationFragment. A request
 * carries the store, user, POS and history ids, and its reply fills a list of cash and sales
 * totals plus up to three row sections: order types, payment types and online payments. The
 * constructor reads the session and user ids and creates the lists that initView hands to the
 * adapters. Each callback then clears and refills those same lists and notifies the adapters.
 * askData shows a spinner or an offline prompt before the request, and the reply decides whether
 * the data panel or a failure prompt appears; refreshData reloads another record from the top, and
 * jump passes a chosen row to the parent fragment.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.adapter.StatementAdapter;
import com.jalridor.pos.custom.dialog.StatementDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.PaymentAdapter;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos.manage.bean.GetPosHistoryByIdResponse;
import com.jalridor.pos.manage.bean.PaymentRequest;
import com.jalridor.pos.manage.bean.PaymentResponse;
import com.view.MyListView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentFragment extends BasePosFragment {


    /**
     * Record whose ids go into the requests; refreshData replaces it before reloading.
     */
    public ConversationHistoryResponse.ConversationBean conversationBean;
    /**
     * Activity used for strings, toasts, network checks and relogin; only the argument constructor
     * sets it.
     */
    private ManageActivity context;
    private APIService mAPIService;
    private SessionManager sessionManager;
    /**
     * Read from the stored user details at construction; sessionId goes with each API call, userId
     * inside each request body.
     */
    private String sessionId, userId;
    /**
     * Parent fragment that jump hands the selected row to.
     */
    private ConversationFragment fragment;

    private MyListView lv_pos_msg, lv_order_type, lv_pay_type, lv_pay_type_online;
    private StatementAdapter adapterPosMsg;
    private PaymentAdapter paymentAdapter, paymentAdapter_online;
    /**
     * Order-type totals are converted into PaymentBean, so one adapter class renders all three row
     * sections.
     */
    private PaymentAdapter orderTypeAdapter;
    private TextView tv_pay_type_online;
    private LinearLayout ll_order_type;
    private LinearLayout ll_pay_type, ll_pay_type_online;
    private ScrollView scrollView;

    /**
     * initView and askData rely on the context, lists and strings that only the other constructor
     * sets.
     */
    public PaymentFragment() {
    }

    public PaymentFragment(ManageActivity context, ConversationFragment fragment, APIService mAPIService, ConversationHistoryResponse.ConversationBean conversationBean) {
        this.context = context;
        this.fragment = fragment;
        this.mAPIService = mAPIService;
        this.conversationBean = conversationBean;
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        // Created once and given to the adapters in initView; callbacks refill them in place, so
        // the adapters see new rows after notifyDataSetChanged.
        statementBeans = new ArrayList<>();
        orderTypeBeans = new ArrayList<>();
        paymentBeans = new ArrayList<>();
        paymentBeans_online = new ArrayList<>();
        // Resolved once here because the callbacks use them after the request returns.
        str_bad_net = context.getString(R.string.str_bad_net);
        str_no_data = context.getString(R.string.str_no_data);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_online_payment_statistics = context.getString(R.string.str_online_payment_statistics);
    }


    /**
     * Spinner, data panel and prompt act as a three-way display; each path sets at most one of
     * them visible.
     */
    private ImageView iv_progress;
    private View ll_data;
    private TextView tv_prompt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before askData, because askData and its callbacks change views that
        // initView looks up.
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        initView(view);
        askData();
        return view;
    }

    private void initView(View parentView) {
        ll_data = parentView.findViewById(R.id.ll_data);
        scrollView = parentView.findViewById(R.id.scrollView);
        lv_pos_msg = parentView.findViewById(R.id.lv_pos_msg);
        lv_order_type = parentView.findViewById(R.id.lv_order_type);
        lv_pay_type = parentView.findViewById(R.id.lv_pay_type);
        lv_pay_type_online = parentView.findViewById(R.id.lv_pay_type_online);
        ll_order_type = parentView.findViewById(R.id.ll_order_type);
        ll_pay_type = parentView.findViewById(R.id.ll_pay_type);
        ll_pay_type_online = parentView.findViewById(R.id.ll_pay_type_online);
        tv_pay_type_online = parentView.findViewById(R.id.tv_pay_type_online);
        iv_progress = parentView.findViewById(R.id.iv_progress);
        tv_prompt = parentView.findViewById(R.id.tv_prompt);
        // The statement adapter gets 16dp converted to pixels as its second argument.
        adapterPosMsg = new StatementAdapter(context, CommonUtils.dp2px(context, 16));
        orderTypeAdapter = new PaymentAdapter(context, this, orderTypeBeans);
        paymentAdapter = new PaymentAdapter(context, this, paymentBeans);
        paymentAdapter_online = new PaymentAdapter(context, this, paymentBeans_online);
        lv_pos_msg.setAdapter(adapterPosMsg);
        lv_order_type.setAdapter(orderTypeAdapter);
        lv_pay_type.setAdapter(paymentAdapter);
        lv_pay_type_online.setAdapter(paymentAdapter_online);
        CommonUtils.setUpOverScroll(scrollView);
        lv_pos_msg.setVisibility(View.VISIBLE);
    }


    /**
     * Each list backs one section, and its size decides whether that section is shown.
     */
    private ArrayList<StatementDialog.StatementBean> statementBeans;
    private ArrayList<PaymentResponse.PaymentBean> orderTypeBeans;
    private ArrayList<PaymentResponse.PaymentBean> paymentBeans;
    private ArrayList<PaymentResponse.PaymentBean> paymentBeans_online;
    private String str_bad_net;
    private String str_no_data;
    private String str_ask_fail;
    private String str_online_payment_statistics;

    /**
     * Checking the network here lets the offline case show a toast and the bad-network prompt
     * instead of a spinner nothing would clear.
     */
    public void askData() {
        if (CommonUtils.isNetworkConnected(context)) {
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            getPosStatementById();
        } else {
            MyToast.showToastInCenter(context, str_bad_net);
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setText(R.string.str_bad_net);
            tv_prompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls to the top first so the new record's statement does not open part-way down.
     */
    public void refreshData(ConversationHistoryResponse.ConversationBean conversationBean) {
        scrollView.scrollTo(0, 0);
        this.conversationBean = conversationBean;
        askData();
    }


    /**
     * Passes this fragment, the current record and the chosen row to the parent, which decides
     * what to show next.
     */
    public void jump(PaymentResponse.PaymentBean paymentBean) {
        fragment.showFragment(this, conversationBean, paymentBean);
    }

    /**
     * Requests per-payment-type rows for the current store, user and history record.
     */
    private void getPaymentList() {
        PaymentRequest request = new PaymentRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.pos_history_id = conversationBean.pos_history_id;
        mAPIService.getPaymentList(sessionId, request).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PaymentResponse result = response.body();
                    // Status -5 toasts the server message and sends the user to log in again
                    // without touching the list.
                    if (result.status == -5) {
                        MyToast.showToastInCenter(context, result.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        paymentBeans.clear();
                        if (result.list != null) {
                            paymentBeans.addAll(result.list);
                        }
                        // Called on success too: the no-data text is set, but onAskFailure only
                        // shows it when the refilled list is empty and otherwise reveals the data
                        // panel.
                        onAskFailure(str_no_data);
                        paymentAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An HTTP error or empty body clears the rows, so onAskFailure then shows the
                    // failure prompt.
                    paymentBeans.clear();
                    MyToast.showToastInCenter(context, str_ask_fail);
                    paymentAdapter.notifyDataSetChanged();
                    onAskFailure(str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                // Failure keeps whatever rows the list already held; onAskFailure shows them if
                // any, otherwise the exception text.
                onAskFailure(t.getMessage());
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Sets the prompt to the trimmed message, or blank for null or whitespace, then shows the
     * prompt alone when paymentBeans is empty and the data panel alone otherwise; an empty list
     * with "  Timeout " shows "Timeout".
     */
    private void onAskFailure(String errorMsg) {
        if (errorMsg != null && errorMsg.trim().length() > 0) {
            tv_prompt.setText(errorMsg.trim());
        } else {
            tv_prompt.setText("");
        }
        if (paymentBeans.size() == 0) {
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        } else {
            ll_data.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the statement for the current record and fills the statement list and all three row
     * sections from one reply.
     */
    public void getPosStatementById() {
        // Offline, it returns without changing any view, so callers that need the offline prompt
        // go through askData.
        if (!CommonUtils.isNetworkConnected(context)) return;
        ClosePosRequestF closePosRequestF = new ClosePosRequestF();
        closePosRequestF.userid = userId;
        // Store and POS ids are sent as strings, built by concatenating with an empty string.
        closePosRequestF.stores_id = "" + CommonFileds.currentStore.stores_id;
        closePosRequestF.pos_id = "" + conversationBean.pos_id;
        closePosRequestF.pos_history_id = conversationBean.pos_history_id;
        mAPIService.getPosStatementById(sessionId, closePosRequestF).enqueue(new Callback<GetPosHistoryByIdResponse>() {
            @Override
            public void onResponse(Call<GetPosHistoryByIdResponse> call, Response<GetPosHistoryByIdResponse> response) {
                // Hiding the spinner first means every reply branch, relogin included, ends the
                // loading state.
                iv_progress.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    GetPosHistoryByIdResponse result = response.body();
                    // Status -5 sends the user to log in again and leaves the data panel and
                    // prompt hidden as askData set them.
                    if (result.status == -5) {
                        CommonUtils.reLogin(context);
                    } else if (result.status == 1) {
                        ll_data.setVisibility(View.VISIBLE);
                        tv_prompt.setVisibility(View.GONE);
                        // Ten rows in the order of their label resources, each with a null middle
                        // value; the first nine amounts go through doubleToString, and the
                        // deleted-order count is plain text.
                        statementBeans.clear();
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_start_cash), null, CommonUtils.doubleToString(result.pos_history_info.open_price)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_cun_cash), null, CommonUtils.doubleToString(result.pos_history_info.cun_price_sum)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_tixian_cash), null, CommonUtils.doubleToString(result.pos_history_info.qu_price_sum)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_cash_surplus), null, CommonUtils.doubleToString(result.cash_sum)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_total_sales), null, CommonUtils.doubleToString(result.sell_price)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_tuikuan_money), null, CommonUtils.doubleToString(result.tuikuan_org_price)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_turnover), null, CommonUtils.doubleToString(result.jing_org_price)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_discounted_price), null, CommonUtils.doubleToString(result.gwk_all_price)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_cash_turnover), null, CommonUtils.doubleToString(result.shiji_org_price)));
                        statementBeans.add(new StatementDialog.StatementBean(context.getString(R.string.str_deleted_order_number), null, result.del_order_count + ""));
                        adapterPosMsg.updateData(statementBeans);


                        // Order-type rows get pay_id 0, count as all_order_id and yingye_price as
                        // the amount; the section hides when none arrive.
                        orderTypeBeans.clear();
                        // A missing wrapper or a missing inner list both leave the order-type
                        // section empty.
                        if (null != result.order_type_arr && null != result.order_type_arr.list) {
                            if (result.order_type_arr.list.size() > 0) {
                                for (GetPosHistoryByIdResponse.OrderTypeBean bean : result.order_type_arr.list) {
                                    PaymentResponse.PaymentBean payBean = new PaymentResponse.PaymentBean();
                                    payBean.pay_id = 0;
                                    payBean.pay_name = bean.name;
                                    payBean.all_order_id = bean.count;
                                    payBean.all_org_price = bean.yingye_price;
                                    payBean.gouwuka_price = bean.gwk_price;
                                    orderTypeBeans.add(payBean);
                                }
                            }
                        }
                        orderTypeAdapter.notifyDataSetChanged();
                        if (orderTypeBeans.size() > 0) {
                            ll_order_type.setVisibility(View.VISIBLE);
                        } else {
                            ll_order_type.setVisibility(View.GONE);
                        }

                        // Payment-type rows keep tplpay_id as pay_id and use shiji_price_sum as
                        // the amount.
                        paymentBeans.clear();
                        if (null != result.list && result.list.size() > 0) {
                            for (GetPosHistoryByIdResponse.PayTypeMsg item : result.list) {
                                PaymentResponse.PaymentBean payBean = new PaymentResponse.PaymentBean();
                                payBean.pay_id = item.tplpay_id;
                                payBean.pay_name = item.pay_name;
                                payBean.all_order_id = item.all_order_id;
                                payBean.all_org_price = item.shiji_price_sum;
                                payBean.gouwuka_price = item.gouwuka_price;
                                paymentBeans.add(payBean);
                            }
                        }
                        paymentAdapter.notifyDataSetChanged();
                        if (paymentBeans.size() > 0) {
                            ll_pay_type.setVisibility(View.VISIBLE);
                        } else {
                            ll_pay_type.setVisibility(View.GONE);
                        }


                        // Online rows also get pay_id 0 and map count, yingye_money and gwk_price.
                        paymentBeans_online.clear();
                        if (null != result.online_data && result.online_data.size() > 0) {
                            for (GetPosHistoryByIdResponse.PayTypeMsg_Online item : result.online_data) {
                                PaymentResponse.PaymentBean payBean = new PaymentResponse.PaymentBean();
                                payBean.pay_id = 0;
                                payBean.pay_name = item.name;
                                payBean.all_order_id = item.count;
                                payBean.all_org_price = item.yingye_money;
                                payBean.gouwuka_price = item.gwk_price;
                                paymentBeans_online.add(payBean);
                            }
                        }
                        paymentAdapter_online.notifyDataSetChanged();
                        if (paymentBeans_online.size() > 0) {
                            // A non-blank online_date is trimmed and prefixed to the label: " A "
                            // with label "B" gives "A B"; otherwise only the label shows.
                            if (result.online_date != null && result.online_date.trim().length() > 0) {
                                tv_pay_type_online.setText(result.online_date.trim() + " " + str_online_payment_statistics);
                            } else {
                                tv_pay_type_online.setText(str_online_payment_statistics);
                            }
                            ll_pay_type_online.setVisibility(View.VISIBLE);
                        } else {
                            ll_pay_type_online.setVisibility(View.GONE);
                        }


                    } else {
                        // Any other status shows the failure text with the server message on a
                        // second line.
                        ll_data.setVisibility(View.GONE);
                        tv_prompt.setVisibility(View.VISIBLE);
                        tv_prompt.setText(str_ask_fail + "\n" + result.msg);
                    }
                } else {
                    // An HTTP error or empty body shows the failure text plus the response status
                    // message.
                    ll_data.setVisibility(View.GONE);
                    tv_prompt.setVisibility(View.VISIBLE);
                    if (response != null) {
                        tv_prompt.setText(str_ask_fail + "\n" + response.message());
                    } else {
                        tv_prompt.setText(str_ask_fail);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetPosHistoryByIdResponse> call, Throwable t) {
                // Retrofit calls this for transport errors or exceptions while handling the call;
                // the exception message follows the failure text.
                iv_progress.setVisibility(View.GONE);
                ll_data.setVisibility(View.GONE);
                tv_prompt.setVisibility(View.VISIBLE);
                tv_prompt.setText(str_ask_fail + "\n" + t.getMessage());
            }
        });

    }


}
