/*
 * Shows the orders kept in local storage while offline, turns each one into display text, and
 * sends them to the server. showDialog copies the given records and setData converts them into the
 * orderBeans list that the adapter draws, with setOrderBean building each row's text. The confirm
 * button starts a chain: uploadData takes the head of orderBeans, reloads its stored JSON and
 * calls uploadOrder, whose reply goes to updateSuccess or uploadFailure. updateSuccess deletes the
 * record, removes the row and calls uploadData again while isUploading is still true, so orders go
 * up one at a time until the list is empty. uploadLocalOrder and operateSuccess do the same for a
 * single order, outside that chain.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.manage.OrderDetailsActivity;
import com.jalridor.pos.manage.adapter.LocalOrderAdapter;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CreateOrderResponse;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.UploadRefundedOrder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadLocalOrderDialog extends MyDialog {
    /**
     * Folder for the failure logs written when the server rejects an order; each log is named
     * "json-<pos_history_id>-<order id>.txt".
     */
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
    private TextView tv_title;
    private TextView tv_count;
    private TextView tv_msg;
    private ImageView iv_progress;
    private RecyclerView recyclerView;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private BaseActivity context;
    private String sessionId;
    private SessionManager sessionManager;
    private LocalOrderAdapter adapter;
    /**
     * Number of records handed to the last showDialog call. It is the fixed right-hand side of the
     * "remaining / total" counter.
     */
    private int offlineOrderCount;
    /**
     * The same list object is given to the adapter in onCreate, so every change here must be
     * followed by a notify call before the rows update.
     */
    private ArrayList<OrderHistoryResponse.OrderBean> orderBeans;
    /**
     * Raw records copied in showDialog. setData reverses this list in place before converting it.
     */
    private ArrayList<LocalModeOrderBean> offlineOrders;
    /**
     * True only while the batch chain is running. It is cleared on failure, on dismiss, when the
     * list empties and on each showDialog, so updateSuccess stops the chain after the reply in
     * flight.
     */
    private boolean isUploading = false;
    private WaitDialog waitDialog;
    private SimpleDateFormat sdf;
    private APIService mAPIService;
    private String str_please_wait;
    /**
     * Shared by the cancel and confirm buttons. Confirm starts the batch upload unless the list is
     * empty or a batch is already running.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_confirm:
                    // With nothing left to send, the empty message is shown and the state is reset
                    // here, because uploadData always reads index 0.
                    if (orderBeans.size() == 0) {
                        tv_count.setText(orderBeans.size() + " / " + offlineOrderCount);
                        tv_msg.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        tv_msg.setText(str_no_data);
                        waitDialog.dismiss();
                        isUploading = false;
                        MyToast.showToastInCenter(context, tv_msg.getText().toString());
                        return;
                    }
                    // A second tap during a running batch only shows a toast, so two chains never
                    // work on the same head item at once.
                    if (isUploading) {
                        MyToast.showToastInCenter(context, str_please_wait);
                        return;
                    }
                    isUploading = true;
                    uploadData();
                    break;
            }
        }
    };
    /**
     * Closes the dialog for any message it receives. updateSuccess and operateSuccess post to it
     * with a one-second delay, so the "all uploaded" text stays visible briefly before the dialog
     * closes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };
    private String str_bad_net;
    private String str_upload_local_order;
    private String str_all_local_order_uploaded;
    private String str_wait_num;
    private String str_order_sn;
    private String str_order_id;
    private String str_pay_time;
    private String str_cashier;
    private String str_pos;
    private String str_dialogue_id;
    private String str_payment;
    private String str_member_name;
    private String str_total_money2;
    private String str_paid_amount;
    private String str_change2;
    private String str_cash_coupon;
    private String str_charge;
    private String str_zero;
    private String str_deduct;
    private String str_refunds_operator;
    private String str_refunds_time;
    private String str_refunds_amount;
    private String str_refund_success;
    private String str_ask_fail;
    private String str_tips30;
    private String str_upload_success;
    private String str_no_data;
    private String str_table_name;
    private String str_service_fee_included;
    private String str_meal_number;
    private String str_order_type;
    public PromptDialog promptDialog;

    /**
     * Builds a Retrofit client of its own, with a 15-second connect timeout, against
     * CommonFileds.baseUrl. All labels are read once here so that setOrderBean does not look up
     * resources for every row.
     */
    public UploadLocalOrderDialog(BaseActivity context, String sessionId) {
        super(context);
        this.context = context;
        this.sessionId = sessionId;
        sessionManager = SessionManager.getInstance(context);
        offlineOrderCount = 0;
        orderBeans = new ArrayList<>();
        offlineOrders = new ArrayList<>();
        isUploading = false;
        // One formatter serves both the refund time written in the prompt callback and the time
        // stamp at the top of the failure logs.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        mAPIService = retrofit.create(APIService.class);
        Resources resources = context.getResources();
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_upload_local_order = resources.getString(R.string.str_upload_local_order);
        str_all_local_order_uploaded = resources.getString(R.string.str_all_local_order_uploaded);
        str_wait_num = context.getString(R.string.str_wait_num);
        str_order_sn = context.getString(R.string.str_order_sn);
        str_order_id = context.getString(R.string.str_order_id);
        str_pay_time = context.getString(R.string.str_pay_time);
        str_cashier = context.getString(R.string.str_cashier);
        str_pos = context.getString(R.string.str_pos);
        str_dialogue_id = context.getString(R.string.str_dialogue_id);
        str_payment = context.getString(R.string.str_payment);
        str_member_name = context.getString(R.string.str_member_name2);
        str_total_money2 = context.getString(R.string.str_total_money2);
        str_paid_amount = context.getString(R.string.str_paid_amount);
        str_change2 = context.getString(R.string.str_change2);
        // Labels built here already end in the full-width colon "：", so setOrderBean passes them
        // unchanged; the other labels get "：" added where they are used.
        str_cash_coupon = context.getString(R.string.str_cash_coupon) + "：";
        str_charge = context.getString(R.string.str_charge);
        str_zero = context.getString(R.string.str_zero) + "：";
        str_deduct = context.getString(R.string.str_deduct) + "：";
        str_refunds_operator = context.getString(R.string.str_refunds_operator);
        str_refunds_time = context.getString(R.string.str_refunds_time);
        str_refunds_amount = context.getString(R.string.str_refunds_amount);
        str_refund_success = context.getString(R.string.str_refund_success);
        str_bad_net = context.getString(R.string.str_bad_net);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_tips30 = context.getString(R.string.str_tips30);
        str_upload_success = context.getString(R.string.str_upload_success);
        str_no_data = context.getString(R.string.str_no_data);
        str_table_name = context.getString(R.string.str_table_name) + "：";
        str_service_fee_included = context.getString(R.string.str_service_fee_included) + "：";
        str_meal_number = context.getString(R.string.str_meal_number) + "：";
        str_order_type = context.getString(R.string.str_order_type);
    }

    /**
     * Runs once, on the first show. It ends with setData, which is what renders records passed to
     * showDialog before the views existed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_local_order);
        tv_title = findViewById(R.id.tv_title);
        tv_count = findViewById(R.id.tv_count);
        tv_msg = findViewById(R.id.tv_msg);
        iv_progress = findViewById(R.id.iv_progress);
        recyclerView = findViewById(R.id.recyclerView);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_order_divider);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        CommonUtils.setUpOverScroll(recyclerView);

        // The adapter gets this dialog along with the orderBeans list, so row actions can reach
        // the public methods below.
        adapter = new LocalOrderAdapter(context, null, this, orderBeans);
        recyclerView.setAdapter(adapter);
        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
        setWindow();
        tv_title.setText(R.string.str_local_order_list);
        iv_progress.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        tv_cancel.setText(R.string.str_cancel);
        tv_confirm.setText(R.string.str_upload_order);
        // Posted so that it runs after layout, when tv_cancel has its measured size. The confirm
        // button then takes the same width and height. If the width is still 0, the button keeps
        // its own size.
        tv_cancel.post(new Runnable() {
            @Override
            public void run() {
                if (tv_cancel.getWidth() > 0) {
                    tv_confirm.getLayoutParams().width = tv_cancel.getWidth();
                    tv_confirm.getLayoutParams().height = tv_cancel.getHeight();
                    tv_confirm.requestLayout();
                }
            }
        });
        // The wait dialog must exist before any upload can start. setData only fills the list.
        initDialog();
        setData();
    }

    /**
     * Creates the wait dialog used by both upload paths and the prompt dialog. The prompt's
     * confirm(index) marks the order at that list position as refunded on the device, updates its
     * row, saves the change and passes each of its cards to updateVoucher.
     */
    private void initDialog() {
        waitDialog = new WaitDialog(context);
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int index) {
                try {
                    OrderHistoryResponse.OrderBean orderBean = orderBeans.get(index);
                    // The status is set to 5 just before the check that follows, so that branch
                    // always runs here and the status-6 refund amount part never runs on this
                    // path. The text it builds matches the msg3 text produced by setOrderBean.
                    orderBean.order_status = 5;
                    orderBean.tuikuan_username = sessionManager.getValue("publishedname");
                    orderBean.defect_store_enterdate = sdf.format(new Date());
                    if (orderBean.order_status == 5 || orderBean.order_status == 6) {
                        StringBuffer buffer = new StringBuffer();
                        if (orderBean.tuikuan_username != null && orderBean.tuikuan_username.trim().length() > 0) {
                            CommonUtils.appendKeyValue(buffer, str_refunds_operator, orderBean.tuikuan_username, false);
                        }
                        // Skips empty dates and the all-zero placeholder date. The value formatted
                        // just above always passes this check.
                        if (orderBean.defect_store_enterdate != null && orderBean.defect_store_enterdate.trim().length() > 0 && !orderBean.defect_store_enterdate.equals("0000-00-00 00:00:00")) {
                            if (buffer.length() > 0) {
                                // "&#12288;" is the separator between fields on one line, and it
                                // is only added once something has already been written.
                                buffer.append("&#12288;");
                            }
                            CommonUtils.appendKeyValue(buffer, str_refunds_time, orderBean.defect_store_enterdate, false);
                        }
                        if (orderBean.order_status == 6) {
                            if (buffer.length() > 0) {
                                buffer.append("&#12288;");
                            }
                            CommonUtils.appendKeyValue(buffer, str_refunds_amount, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.defect_cust_org_price), false);
                        }
                        orderBean.msg3 = buffer.toString();
                        buffer.setLength(0);
                    }
                    // Redraws only the changed row instead of the whole list.
                    adapter.notifyItemChanged(orderBeans.indexOf(orderBean));
                    // Saves the new status, the refund operator's name, the session's "id_user"
                    // and the refund time. The record is found by the current store and the
                    // order's createTime.
                    DBReserveUtils.updateOfflineOrder(context, CommonFileds.currentStore.stores_id, orderBean.createTime, orderBean.order_status, orderBean.tuikuan_username,
                            sessionManager.getValue("id_user"), orderBean.defect_store_enterdate);
                    // For each card on the order, a MyCardBean is built from the card's sn,
                    // base_price (as use_price) and user_voucher_id, and passed to
                    // DBPosUtils.updateVoucher with false.
                    if (orderBean.card_info != null && orderBean.card_info.size() > 0) {
                        for (OrderHistoryResponse.CardInfo cardInfo : orderBean.card_info) {
                            CreateOrderRequest.MyCardBean myCardBean = new CreateOrderRequest.MyCardBean();
                            myCardBean.sn = cardInfo.sn;
                            myCardBean.use_price = cardInfo.base_price;
                            myCardBean.user_voucher_id = cardInfo.user_voucher_id;
                            DBPosUtils.updateVoucher(context, myCardBean, false);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });
    }

    /**
     * Rebuilds orderBeans from offlineOrders. Because the reversal works in place, the rows appear
     * in the reverse of the order given to showDialog. Records that packageOrderBean turns into
     * null get no row.
     */
    public void setData() {
        iv_progress.setVisibility(View.VISIBLE);
        orderBeans.clear();
        adapter.notifyDataSetChanged();
        // The counter uses the record count before any conversion fails. With 5 records of which
        // one converts to null, it reads "5 / 5" over 4 rows, and after one upload updateSuccess
        // shows "3 / 5".
        tv_count.setText(offlineOrders.size() + " / " + offlineOrderCount);
        if (offlineOrders != null && offlineOrders.size() > 0) {
            Collections.reverse(offlineOrders);
            for (LocalModeOrderBean localModeOrderBean : offlineOrders) {
                OrderHistoryResponse.OrderBean orderBean = CommonUtils.packageOrderBean(localModeOrderBean);
                if (orderBean != null) {
                    // createTime is the key used later to reload, update and delete the stored
                    // record, and to match rows in uploadOne, so it must be copied onto every
                    // bean.
                    orderBean.createTime = localModeOrderBean.createTime;
                    setOrderBean(orderBean);
                    orderBeans.add(orderBean);
                }
            }

            iv_progress.setVisibility(View.GONE);
            tv_msg.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            iv_progress.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(str_no_data);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes a view clickable, routes it to the shared listener and adds the ripple effect.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * One step of the batch chain. It always sends index 0, because each finished order is removed
     * from the head before the next call. With no network it clears isUploading so that a later
     * tap can try again.
     */
    private void uploadData() {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            isUploading = false;
            return;
        }
        try {
            waitDialog.showDialog(null, true);
            OrderHistoryResponse.OrderBean orderBean = orderBeans.get(0);
            // The stored record is read again instead of using the bean, because its orderJson
            // field is the request body. If the record is gone, the chain stops and the row stays,
            // so the next tap runs into the same record.
            LocalModeOrderBean localModeOrderBean = DBReserveUtils.getOfflineOrder(context, orderBean.store_id, orderBean.createTime);
            if (localModeOrderBean == null) {
                MyToast.showToastInCenter(context, str_tips30);
                isUploading = false;
                waitDialog.dismiss();
                return;
            }
            CreateOrderRequest orderRequest = new Gson().fromJson(localModeOrderBean.orderJson, CreateOrderRequest.class);
            uploadOrder(orderBean, orderRequest, localModeOrderBean);
        } catch (Exception e) {
            isUploading = false;
            waitDialog.dismiss();
            MyToast.showToastInCenter(context, e.getMessage());
        }
    }

    /**
     * 提交订单到服务器
     *
     * @param orderBean
     * @param orderRequest
     */
    private void uploadOrder(final OrderHistoryResponse.OrderBean orderBean, final CreateOrderRequest orderRequest,
                             final LocalModeOrderBean localModeOrderBean) {
        // Status 5 records go to the refund endpoint; every other status is sent as a new order.
        // Status 1 counts as success. Any other status in a parsed body is written to a log file
        // and then treated like a success, so the record is deleted and the chain moves on. A
        // missing body or a network error goes to uploadFailure, which keeps the record and stops
        // the chain. Status -5 only calls CommonUtils.reLogin and leaves isUploading and the wait
        // dialog as they are.
        waitDialog.showDialog(null, true);
        if (localModeOrderBean.order_status == 5) {
            // The refund upload carries the user who refunded the order, taken from the stored
            // record, instead of the userid in the stored JSON.
            orderRequest.userid = localModeOrderBean.tuikuan_userid;
            mAPIService.uploadRefundedOrder(sessionId, orderRequest).enqueue(new Callback<UploadRefundedOrder.UploadRefundedOrderResponse>() {
                @Override
                public void onResponse(Call<UploadRefundedOrder.UploadRefundedOrderResponse> call, Response<UploadRefundedOrder.UploadRefundedOrderResponse> resp) {
                    if (resp != null) {
                        UploadRefundedOrder.UploadRefundedOrderResponse response = resp.body();
                        if (response != null) {
                            if (response.status == -5) {
                                CommonUtils.reLogin(context);
                            } else if (response.status == 1) {
                                updateSuccess(orderBean, localModeOrderBean.createTime);
                            } else {
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append(sdf.format(new Date()) + "\n\n");
                                if (CommonFileds.currentStore != null) {
                                    stringBuffer.append(CommonFileds.currentStore.stores_name + "\n");
                                }
                                stringBuffer.append("上传本地退款订单失败：" + response.msg + "\n").append(new Gson().toJson(orderRequest));
                                // For pos_history_id 12 and user_order_id 345, the file is
                                // "json-12-345.txt" under FILEPATH.
                                FileUtils.writeTxtToFile(stringBuffer.toString(), FILEPATH, "json-" + orderRequest.pos_history_id + "-" + orderRequest.user_order_id + ".txt");
                                updateSuccess(orderBean, localModeOrderBean.createTime);
                            }
                        } else {
                            // Retrofit gives a null body for non-2xx replies or a body that cannot
                            // be converted. The HTTP message and the order id go into the toast.
                            uploadFailure(str_ask_fail + "\n" + resp.message() + "\n" + orderRequest.user_order_id);
                        }
                    } else {
                        uploadFailure(str_ask_fail);
                    }
                }

                @Override
                public void onFailure(Call<UploadRefundedOrder.UploadRefundedOrderResponse> call, Throwable t) {
                    // Network-level failure such as a timeout. The record is kept, so a later tap
                    // resends it.
                    uploadFailure(t.getMessage());
                }
            });
        } else {
            // Same reply handling as the refund branch, except that a successful create also
            // carries the new cash_sum for the POS.
            mAPIService.createOrder(sessionId, orderRequest).enqueue(new Callback<CreateOrderResponse>() {
                @Override
                public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> resp) {
                    if (resp != null) {
                        CreateOrderResponse response = resp.body();
                        if (response != null) {
                            if (response.status == -5) {
                                CommonUtils.reLogin(context);
                            } else if (response.status == 1) {
                                if (CommonFileds.currentPos != null) {
                                    // Keeps the shared POS cash total in step with the server
                                    // after each accepted order.
                                    CommonFileds.currentPos.cash_sum = response.cash_sum;
                                }
                                updateSuccess(orderBean, localModeOrderBean.createTime);
                            } else {
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append(sdf.format(new Date()) + "\n\n");
                                if (CommonFileds.currentStore != null) {
                                    stringBuffer.append(CommonFileds.currentStore.stores_name + "\n");
                                }
                                stringBuffer.append("上传本地订单失败：" + response.msg + "\n").append(new Gson().toJson(orderRequest));
                                FileUtils.writeTxtToFile(stringBuffer.toString(), FILEPATH, "json-" + orderRequest.pos_history_id + "-" + orderRequest.user_order_id + ".txt");
                                updateSuccess(orderBean, localModeOrderBean.createTime);
                            }
                        } else {
                            uploadFailure(str_ask_fail + "\n" + resp.message() + "\n" + orderRequest.user_order_id);
                        }
                    } else {
                        uploadFailure(str_ask_fail);
                    }
                }

                @Override
                public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                    uploadFailure(t.getMessage());
                }
            });
        }
    }

    /**
     * Deletes the stored record through ORMLite. It uses the helper's last DAO, or creates one if
     * there is none. The match is on the current store, the current POS session's pos_history_id
     * and createTime, so a record saved under another session id is not matched. Exceptions,
     * including a null current store or POS, are swallowed and the record stays.
     */
    private void deleteOfflineOrder(long createTime) {
        Dao mLastDao = DataBaseHelper.getInstance(context).getLastDao(LocalModeOrderBean.class);
        try {
            mLastDao = mLastDao == null ? DataBaseHelper.getInstance(context).createDao(LocalModeOrderBean.class, System.currentTimeMillis()) : mLastDao;
            DeleteBuilder<LocalModeOrderBean, Integer> deleteBuilder = mLastDao.deleteBuilder();
            deleteBuilder.where().eq("stores_id", CommonFileds.currentStore.stores_id).and()
                    .eq("pos_history_id", CommonFileds.currentPos.pos_history_id).and()
                    .eq("createTime", createTime);
            deleteBuilder.delete();
        } catch (Exception e) {

        }
    }

    /**
     * Ends the batch chain without touching the row or the stored record.
     */
    private void uploadFailure(String msg) {
        isUploading = false;
        waitDialog.dismiss();
        MyToast.showToastInCenter(context, msg);
    }

    /**
     * Called after each batch reply that the chain treats as finished. When the dialog is hidden,
     * nothing else will refresh the other screens, so it refreshes them here; when it is showing,
     * dismiss does that later.
     */
    public void updateSuccess(OrderHistoryResponse.OrderBean orderBean, long createTime) {
        //无论上传是否成功，直接从数据库删除掉
        deleteOfflineOrder(createTime);
        if (!isShowing()) {
            //窗口未显示时，刷新一下本地订单列表
            refreshLocalOrderList();
        }
        // Removes by equality, so only the first matching bean goes.
        orderBeans.remove(orderBean);
        adapter.notifyDataSetChanged();
        iv_progress.setVisibility(View.GONE);
        tv_count.setText(orderBeans.size() + " / " + offlineOrderCount);
        if (orderBeans.size() == 0) {
            tv_msg.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tv_msg.setText(str_all_local_order_uploaded);
            waitDialog.dismiss();
            isUploading = false;
            MyToast.showToastInCenter(context, tv_msg.getText().toString());
            // The message code 1 is arbitrary, since the handler reacts to any message by
            // dismissing.
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            // isUploading is false here when the dialog was dismissed while this order was in
            // flight. The chain stops with the remaining rows kept.
            if (!isUploading) {
                waitDialog.dismiss();
                return;
            }
            uploadData();
        }
    }

    /**
     * Entry point for callers. It is skipped when CommonUtils.isCanShow refuses. The records are
     * copied into a list of its own, a null list counts as empty, and the total for the counter is
     * fixed here.
     */
    public void showDialog(List<LocalModeOrderBean> localModeOrderBeanList) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        offlineOrders.clear();
        if (localModeOrderBeanList != null) {
            offlineOrders.addAll(localModeOrderBeanList);
        }
        offlineOrderCount = offlineOrders.size();
        isUploading = false;
        // Before the first show the views do not exist yet (tv_title is null), so setData is left
        // to onCreate, which show() triggers.
        if (tv_title != null) {
            setData();
        }
        show();
    }

    /**
     * Sizes the window from the longer and shorter screen sides, so the result does not depend on
     * rotation. Pad on 1920x1080: 1600 wide by 864 high. Phone on 1080x1920: 972 wide by 1728
     * high. Each product is taken before the integer division.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        int width = 0;
        int height = 0;
        width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        height = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            params.width = width * 5 / 6;
            params.height = height * 4 / 5;
        } else {
            params.width = height * 9 / 10;
            params.height = width * 9 / 10;
        }
        window.setAttributes(params);
        // Outside taps must not close the dialog, since that would stop a running batch.
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Clearing isUploading makes updateSuccess end a running chain after the current reply. The
     * scroll reset makes the next showing start at the top, and the refresh updates the other
     * screens' local-order counts.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        isUploading = false;
        recyclerView.scrollToPosition(0);
        refreshLocalOrderList();
    }

    /**
     * 刷新本地订单列表
     */
    private void refreshLocalOrderList() {
        // Reaches the POS list through static references. A null anywhere in that chain throws and
        // is swallowed, so the refresh is skipped without notice. The order screen's count is
        // updated only when that screen exists.
        try {
            CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
            CommonFileds.manageActivity.manageFragment.fragmentPos.posAdapter.notifyDataSetChanged();
            if (CommonFileds.orderActivity != null) {
                CommonFileds.orderActivity.updateWeakModeLocalOrderCount();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fills msg1 (ids and payment line), msg2 (member, table and amounts) and, for refunded
     * statuses 5 and 6, msg3. It also joins set-meal item names, reusing one buffer that is
     * cleared after each part. "<br/>" starts a new line in this text.
     */
    private void setOrderBean(OrderHistoryResponse.OrderBean orderBean) {
        // The coupon amount is made non-negative so that the total can add it back: total_price 90
        // with card_all_price -10 shows a total of 100, a coupon of -10 and a paid amount of 90.
        orderBean.card_all_price = Math.abs(orderBean.card_all_price);
        StringBuffer stringBuffer = new StringBuffer();
        CommonUtils.appendKeyValue(stringBuffer, str_order_sn, orderBean.parent_order_sn, false);
        // "&#12288;" is the HTML entity for the ideographic space (U+3000). It separates fields on
        // one line, and "<br/>" starts a new line.
        stringBuffer.append("&#12288;");
        CommonUtils.appendKeyValue(stringBuffer, str_order_id + "：", orderBean.parent_order_id + "", false);
        // The wait number appears only when it is positive.
        if (orderBean.wait_num > 0) {
            stringBuffer.append("&#12288;");
            CommonUtils.appendKeyValue(stringBuffer, str_wait_num + "：", orderBean.wait_num + "", false);
        }
        stringBuffer.append("&#12288;");
        CommonUtils.appendKeyValue(stringBuffer, str_dialogue_id + "：", orderBean.pos_history_id + "", false);
        stringBuffer.append("&#12288;");
        CommonUtils.appendKeyValue(stringBuffer, str_order_type + "：", orderBean.order_type, false);
        stringBuffer.append("<br/>");
        CommonUtils.appendKeyValue(stringBuffer, str_pay_time, orderBean.pay_success_date, false);
        stringBuffer.append("&#12288;");
        CommonUtils.appendKeyValue(stringBuffer, str_cashier + "：", orderBean.cashier_username, false);
        stringBuffer.append("&#12288;");
        CommonUtils.appendKeyValue(stringBuffer, str_pos + "：", orderBean.pos_name, false);
        stringBuffer.append("&#12288;");
        CommonUtils.appendKeyValue(stringBuffer, str_payment + "：", orderBean.pay_name, false);
        orderBean.msg1 = stringBuffer.toString();
        stringBuffer.setLength(0);
        // Buyer type 1 always gets a member-name field, left blank when there is no usable name.
        if (orderBean.pos_buyer_type == 1) {
            if (orderBean.buyer_name != null && orderBean.buyer_name.trim().length() > 0) {
                CommonUtils.appendKeyValue(stringBuffer, str_member_name + "：", orderBean.buyer_name, false);
            } else {
                CommonUtils.appendKeyValue(stringBuffer, str_member_name + "：", "", false);
            }
        }
        // Table orders show the table name and the last four characters of table_flag_sn, so
        // "A1234567" gives "4567". If the value is null or shorter than four characters, substring
        // throws and the meal number stays empty.
        if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("&#12288;");
            }
            CommonUtils.appendKeyValue(stringBuffer, str_table_name, orderBean.tangshi_arr.table_name + "", false);
            stringBuffer.append("&#12288;");
            String table_flag_sn = orderBean.tangshi_arr.table_flag_sn;
            String table_flag_sn_last4 = "";
            try {
                table_flag_sn_last4 = table_flag_sn.substring(table_flag_sn.length() - 4);
            } catch (Exception e) {

            }
            CommonUtils.appendKeyValue(stringBuffer, str_meal_number, table_flag_sn_last4 + "", false);
        }
        // A line break is added only if the member/table line has content, so no empty line is
        // left.
        if (stringBuffer.length() > 0) {
            stringBuffer.append("<br/>");
        }
        CommonUtils.appendKeyValue(stringBuffer, str_total_money2 + "：", CommonFileds.currentStore.currency1 +
                CommonUtils.doubleToString(orderBean.total_price + orderBean.card_all_price), false);
        // Table orders add the service charge in full-width brackets right after the total.
        if (orderBean.table_flag != 0) {
            stringBuffer.append("（");
            CommonUtils.appendKeyValue(stringBuffer, str_service_fee_included, CommonFileds.currentStore.currency1 +
                    CommonUtils.doubleToString(orderBean.service_charge_price), false);
            stringBuffer.append("）");
        }
        stringBuffer.append("<br/>");
        // The coupon line is skipped when the amount is zero. A positive amount is shown with a
        // leading "-", as a deduction.
        if (orderBean.card_all_price != 0) {
            if (orderBean.card_all_price > 0) {
                CommonUtils.appendKeyValue(stringBuffer, str_cash_coupon, "-" + CommonFileds.currentStore.currency1 +
                        CommonUtils.doubleToString(orderBean.card_all_price), false);
            } else {
                CommonUtils.appendKeyValue(stringBuffer, str_cash_coupon, CommonFileds.currentStore.currency1 +
                        CommonUtils.doubleToString(orderBean.card_all_price), false);
            }
        }
        // A positive card discount is shown as a percentage, formatted with doubleToString2.
        if (orderBean.card_discount > 0) {
            stringBuffer.append("&#12288;");
            CommonUtils.appendKeyValue(stringBuffer, str_deduct, CommonUtils.doubleToString2(orderBean.card_discount) + "%", false);
        }
        // Rounding is shown with its sign before the currency: -0.3 becomes "-" + currency +
        // doubleToString(0.3).
        if (orderBean.round_price != 0) {
            // A separator is added only when the line already has a field, i.e. the buffer does
            // not end with "<br/>".
            if (!stringBuffer.toString().endsWith("<br/>")) {
                stringBuffer.append("&#12288;");
            }
            if (orderBean.round_price > 0) {
                CommonUtils.appendKeyValue(stringBuffer, str_zero, CommonFileds.currentStore.currency1 +
                        CommonUtils.doubleToString(orderBean.round_price), false);
            } else {
                CommonUtils.appendKeyValue(stringBuffer, str_zero, "-" + CommonFileds.currentStore.currency1 +
                        CommonUtils.doubleToString(Math.abs(orderBean.round_price)), false);
            }
        }
        // Charge and change are listed only for pay_pos_type 1, and each only when positive.
        if (orderBean.pay_pos_type == 1) {
            if (orderBean.pos_charge > 0) {
                if (!stringBuffer.toString().endsWith("<br/>")) {
                    stringBuffer.append("&#12288;");
                }
                CommonUtils.appendKeyValue(stringBuffer, str_charge + "：", CommonFileds.currentStore.currency1 +
                        CommonUtils.doubleToString(orderBean.pos_charge), false);
            }
            if (orderBean.pos_give_change > 0) {
                if (!stringBuffer.toString().endsWith("<br/>")) {
                    stringBuffer.append("&#12288;");
                }
                CommonUtils.appendKeyValue(stringBuffer, str_change2, CommonFileds.currentStore.currency1 +
                        CommonUtils.doubleToString(orderBean.pos_give_change), false);
            }
        }
        // The paid amount ends msg2 in every case.
        if (!stringBuffer.toString().endsWith("<br/>")) {
            stringBuffer.append("&#12288;");
        }
        CommonUtils.appendKeyValue(stringBuffer, str_paid_amount + "：", CommonFileds.currentStore.currency1 +
                CommonUtils.doubleToString(orderBean.total_price), false);
        orderBean.msg2 = stringBuffer.toString();
        stringBuffer.setLength(0);
        // For other statuses msg3 is left as packageOrderBean set it.
        if (orderBean.order_status == 5 || orderBean.order_status == 6) {
            if (orderBean.tuikuan_username != null && orderBean.tuikuan_username.trim().length() > 0) {
                CommonUtils.appendKeyValue(stringBuffer, str_refunds_operator, orderBean.tuikuan_username, false);
            }
            if (orderBean.defect_store_enterdate != null && orderBean.defect_store_enterdate.trim().length() > 0 && !orderBean.defect_store_enterdate.equals("0000-00-00 00:00:00")) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append("&#12288;");
                }
                CommonUtils.appendKeyValue(stringBuffer, str_refunds_time, orderBean.defect_store_enterdate, false);
            }
            if (orderBean.order_status == 6) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append("&#12288;");
                }
                CommonUtils.appendKeyValue(stringBuffer, str_refunds_amount, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.defect_cust_org_price), false);
            }
            orderBean.msg3 = stringBuffer.toString();
            stringBuffer.setLength(0);
        }
        //处理套餐的内部品项
        if (orderBean.items != null) {
            for (OrderHistoryResponse.OrderGoodsBean orderGoodsBean : orderBean.items) {
                // Only set-meal items that have an inner list get innerGoodsNameStr.
                if (orderGoodsBean.is_set_meal == 1 && orderGoodsBean.set_meal_list != null) {
                    stringBuffer.setLength(0);
                    for (OrderHistoryResponse.InnerOrderGoodsBean orderGoodsBean1 : orderGoodsBean.set_meal_list) {
                        stringBuffer.append(orderGoodsBean1.goods_name);
                        stringBuffer.append("/");
                    }
                    // Trims the trailing slash: ["Rice", "Soup"] gives "Rice/Soup". An empty inner
                    // list gives "".
                    if (stringBuffer.toString().endsWith("/")) {
                        stringBuffer.setLength(stringBuffer.length() - 1);
                    }
                    orderGoodsBean.innerGoodsNameStr = stringBuffer.toString();
                }
            }
        }
    }

    /**
     * Finishes a single-order action. It deletes through DBReserveUtils by createTime only and
     * removes the row. When the list empties, it clears isUploading and schedules the one-second
     * auto-close. It also passes the remaining count to the manage screen.
     */
    private void operateSuccess(OrderHistoryResponse.OrderBean orderBean, String msg) {
        //无论上传是否成功，直接从数据库删除掉
        DBReserveUtils.deleteOfflineOrder(context, orderBean.createTime);
        orderBeans.remove(orderBean);
        adapter.notifyDataSetChanged();
        iv_progress.setVisibility(View.GONE);
        tv_count.setText(orderBeans.size() + " / " + offlineOrderCount);
        // Setting the empty text now is harmless when rows remain, because tv_msg is hidden in
        // that case.
        tv_msg.setText(str_no_data);
        if (orderBeans.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            isUploading = false;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        MyToast.showToastInCenter(context, msg);
        if (CommonFileds.manageActivity != null) {
            CommonFileds.manageActivity.manageFragment.updateLocalOrderCount(orderBeans.size());
        }
    }

    /**
     * 上传本地订单
     *
     * @param orderBean
     */
    public void uploadLocalOrder(final OrderHistoryResponse.OrderBean orderBean) {
        // Sends one order outside the batch chain, without checking or setting isUploading. A
        // parsed body with any status other than 1 or -5 is logged and still removes the order
        // through operateSuccess, with the failure text as the toast. A missing body or a network
        // error only shows a toast and keeps the record.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        // As in the batch path, the request body comes from the stored record, not from the
        // displayed bean.
        final LocalModeOrderBean localModeOrderBean = DBReserveUtils.getOfflineOrder(context, orderBean.store_id, orderBean.createTime);
        if (localModeOrderBean == null) {
            MyToast.showToastInCenter(context, str_tips30);
            waitDialog.dismiss();
            return;
        }
        try {
            final CreateOrderRequest orderRequest = new Gson().fromJson(localModeOrderBean.orderJson, CreateOrderRequest.class);
            if (localModeOrderBean.order_status == 5) {
                orderRequest.userid = localModeOrderBean.tuikuan_userid;
                mAPIService.uploadRefundedOrder(sessionId, orderRequest).enqueue(new Callback<UploadRefundedOrder.UploadRefundedOrderResponse>() {
                    @Override
                    public void onResponse(Call<UploadRefundedOrder.UploadRefundedOrderResponse> call, Response<UploadRefundedOrder.UploadRefundedOrderResponse> resp) {
                        // The wait dialog is closed first, so it goes away on every reply,
                        // including a re-login.
                        waitDialog.dismiss();
                        if (resp != null) {
                            UploadRefundedOrder.UploadRefundedOrderResponse response = resp.body();
                            if (response != null) {
                                if (response.status == -5) {
                                    CommonUtils.reLogin(context);
                                } else if (response.status == 1) {
                                    operateSuccess(orderBean, str_upload_success);
                                } else {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append(sdf.format(new Date()) + "\n\n");
                                    if (CommonFileds.currentStore != null) {
                                        stringBuffer.append(CommonFileds.currentStore.stores_name + "\n");
                                    }
                                    stringBuffer.append("上传本地退款订单失败：" + response.msg + "\n").append(localModeOrderBean.orderJson);
                                    // The log here holds the stored JSON unchanged, and its name
                                    // uses the bean's parent_order_id instead of the request's
                                    // user_order_id.
                                    FileUtils.writeTxtToFile(stringBuffer.toString(), FILEPATH, "json-" + orderBean.pos_history_id + "-" + orderBean.parent_order_id + ".txt");
                                    operateSuccess(orderBean, str_ask_fail + "\n" + response.msg + "\n" + orderBean.parent_order_id);
                                }
                            } else {
                                MyToast.showToastInCenter(context, str_ask_fail + "\n" + resp.message() + "\n" + orderBean.parent_order_id);
                            }
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadRefundedOrder.UploadRefundedOrderResponse> call, Throwable t) {
                        MyToast.showToastInCenter(context, t.getMessage());
                        waitDialog.dismiss();
                    }
                });
            } else {
                // Same flow as the refund branch, plus the cash_sum update on success.
                mAPIService.createOrder(sessionId, orderRequest).enqueue(new Callback<CreateOrderResponse>() {
                    @Override
                    public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> resp) {
                        waitDialog.dismiss();
                        if (resp != null) {
                            CreateOrderResponse response = resp.body();
                            if (response != null) {
                                if (response.status == -5) {
                                    CommonUtils.reLogin(context);
                                } else if (response.status == 1) {
                                    if (CommonFileds.currentPos != null) {
                                        CommonFileds.currentPos.cash_sum = response.cash_sum;
                                    }
                                    operateSuccess(orderBean, str_upload_success);
                                } else {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append(sdf.format(new Date()) + "\n\n");
                                    if (CommonFileds.currentStore != null) {
                                        stringBuffer.append(CommonFileds.currentStore.stores_name + "\n");
                                    }
                                    stringBuffer.append("上传本地订单失败：" + response.msg + "\n").append(localModeOrderBean.orderJson);
                                    FileUtils.writeTxtToFile(stringBuffer.toString(), FILEPATH, "json-" + orderBean.pos_history_id + "-" + orderBean.parent_order_id + ".txt");
                                    operateSuccess(orderBean, str_ask_fail + "\n" + response.msg + "\n" + orderBean.parent_order_id);
                                }
                            } else {
                                MyToast.showToastInCenter(context, str_ask_fail + "\n" + resp.message() + "\n" + orderBean.parent_order_id);
                            }
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                        MyToast.showToastInCenter(context, t.getMessage());
                        waitDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            MyToast.showToastInCenter(context, e.getMessage());
            waitDialog.dismiss();
        }
    }

    /**
     * 把这个本地订单从集合列表中删除掉
     *
     * @param orderBean
     * @param msg
     */
    public void uploadOne(OrderHistoryResponse.OrderBean orderBean, String msg) {
        // Matches on createTime and handles only the first match; with no match nothing happens.
        // The break is needed because operateSuccess removes from orderBeans while this loop is
        // still iterating over it.
        for (OrderHistoryResponse.OrderBean orderBean1 : orderBeans) {
            if (orderBean1.createTime == orderBean.createTime) {
                operateSuccess(orderBean1, msg);
                break;
            }
        }
    }

    /**
     * 去查看详情
     *
     * @param orderBean
     */
    public void goToSeeDetails(OrderHistoryResponse.OrderBean orderBean) {
        // Opens the details screen for a local order. The bean is passed as an intent extra, so it
        // must be Serializable or Parcelable; the order message is left empty and isLocalOrder is
        // set to true.
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("orderBean", orderBean);
        intent.putExtra("orderMsg", "");
        intent.putExtra("isLocalOrder", true);
        context.startActivity(intent);
    }
}
