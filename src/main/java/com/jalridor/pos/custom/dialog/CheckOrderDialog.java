/*
 * Shows one offline-paid dine order in a dialog and sends the staff's decision to the server. The
 * dialog shows the order summary and the customer's receipt pictures, and lets staff edit the pay
 * time and note or agree to or refuse the payment. showDialog stores the record and the look-only
 * flag, calls show, and then lets bindRecord fill the views that onCreate found; setWindow then
 * sizes the window. Save, agree and refuse each show the wait dialog while they run. On success
 * each writes its results back into the stored record, closes the dialog and passes that same
 * record to the OnListener. An answer with status -5 sends the user to log in again, and a missing
 * body goes to answerFailed.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditOrderInfo;
import com.jalridor.pos.dine.dinebean.OrderOperation;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * 作用:
 *   查看线下支付订单的收据图片,同意或拒绝该支付,或修改支付时间与备注
 */
public class CheckOrderDialog extends MyDialog {

    private Context context;
    private APIService mAPIService;
    private String userId, sessionId;
    private WaitDialog waitDialog;
    private OnListener onListener;

    private TextView tv_order_msg;
    private LinearLayout ll_receipt_imgs, ll_pay_info;
    private EditText et_pay_success_date, et_pay_success_mark, et_remark;
    private TextView tv_save, tv_agree, tv_refuse, tv_cancel;

    /**
     * The record passed to the last showDialog. Requests read their ids from it, and the success
     * paths write the new pay fields back into this same object.
     */
    private DineRecord dineRecord;
    /**
     * Set by showDialog: the receipt pictures only, without the pay info and the buttons that
     * change the order.
     */
    private boolean isOnlyLook;
    /**
     * Failure and no-network texts, read once in the constructor and reused by every toast.
     */
    private String str_ask_fail, str_bad_net;

    /**
     * context must be an Activity, because it is cast for the WaitDialog. The session id and user
     * id are read once here and sent with every request this dialog makes.
     */
    public CheckOrderDialog(Context context) {
        super(context);
        this.context = context;
        mAPIService = CommonUtils.getAPIService();
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        waitDialog = new WaitDialog((Activity) context);
        Resources resources = context.getResources();
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_bad_net = resources.getString(R.string.str_bad_net);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_order);

        tv_order_msg = (TextView) findViewById(R.id.tv_order_msg);
        ll_receipt_imgs = (LinearLayout) findViewById(R.id.ll_receipt_imgs);
        ll_pay_info = (LinearLayout) findViewById(R.id.ll_pay_info);
        et_pay_success_date = (EditText) findViewById(R.id.et_pay_success_date);
        et_pay_success_mark = (EditText) findViewById(R.id.et_pay_success_mark);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        setOnClickListener(tv_save);
        setOnClickListener(tv_agree);
        setOnClickListener(tv_refuse);
        setOnClickListener(tv_cancel);
    }

    /**
     * All four buttons share one listener, which switches on the view id, and each gets the ripple
     * effect.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * Shows the offline payment of dineRecord: its order, the receipt pictures the customer sent
     * and, unless isOnlyLook, its pay time and note with save, and agree and refuse while the
     * payment waits for confirmation (status 6).
     */
    public void showDialog(DineRecord dineRecord, boolean isOnlyLook) {
        // Nothing opens without a record or when CommonUtils.isCanShow refuses. In that case the
        // stored record and flag stay as they were.
        if (dineRecord == null || !CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.dineRecord = dineRecord;
        this.isOnlyLook = isOnlyLook;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // show comes before bindRecord because bindRecord writes into the views that onCreate
        // looks up.
        show();
        bindRecord();
        setWindow();
    }

    private void bindRecord() {
        StringBuilder sb = new StringBuilder();
        // Prefixing "" turns table_flag_sn into text whatever its type.
        sb.append(context.getString(R.string.scr_check_order_table, "" + dineRecord.table_flag_sn));
        if (dineRecord.pay_name != null) {
            sb.append("\n").append(context.getString(R.string.scr_check_order_pay_name, dineRecord.pay_name));
        }
        sb.append("\n").append(context.getString(R.string.scr_check_order_amount, CommonUtils.doubleToString(dineRecord.total_price)));
        // The submit time prefers offline_pay_submit_date and falls back to
        // underlinepay_enterdate. When both are null the line is left out.
        String submitDate = dineRecord.offline_pay_submit_date != null ? dineRecord.offline_pay_submit_date : dineRecord.underlinepay_enterdate;
        if (submitDate != null) {
            sb.append("\n").append(context.getString(R.string.scr_check_order_submit_date, submitDate));
        }
        if (dineRecord.status_name != null) {
            sb.append("\n").append(dineRecord.status_name);
        }
        tv_order_msg.setText(sb.toString());

        // The row is emptied first so that reopening for another record does not stack the old
        // pictures after the new ones.
        ll_receipt_imgs.removeAllViews();
        if (dineRecord.img_arr != null) {
            // Each picture is 160dp wide, fills the row's height and has an 8dp gap on its right.
            // Glide loads it from imgBean.img into the view.
            int size = CommonUtils.dp2px(context, 160);
            for (DineRecord.ImgBean imgBean : dineRecord.img_arr) {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.rightMargin = CommonUtils.dp2px(context, 8);
                iv.setLayoutParams(lp);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(context).load(imgBean.img).into(iv);
                ll_receipt_imgs.addView(iv);
            }
        }
        // A null or empty list gets one text line in place of pictures, so the row is never blank.
        if (dineRecord.img_arr == null || dineRecord.img_arr.size() == 0) {
            TextView tv = new TextView(context);
            tv.setText(R.string.scr_check_order_no_img);
            ll_receipt_imgs.addView(tv);
        }

        String payDate = dineRecord.pay_success_date;
        // A missing or blank pay time is prefilled with the device's current time in yyyy-MM-dd
        // HH:mm:ss form. That prefilled value is what save or agree sends unless staff edit it.
        if (payDate == null || payDate.trim().length() == 0) {
            payDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        et_pay_success_date.setText(payDate);
        et_pay_success_mark.setText(dineRecord.pay_success_mark == null ? "" : dineRecord.pay_success_mark);
        // The remark for agree and refuse starts empty on every opening.
        et_remark.setText("");

        ll_pay_info.setVisibility(isOnlyLook ? View.GONE : View.VISIBLE);
        tv_save.setVisibility(isOnlyLook ? View.GONE : View.VISIBLE);
        // With isOnlyLook false and status 6, agree, refuse and the remark field show. With any
        // other status only the pay info and save show. With isOnlyLook true all of these are
        // hidden.
        int operate = !isOnlyLook && dineRecord.status == 6 ? View.VISIBLE : View.GONE;
        tv_agree.setVisibility(operate);
        tv_refuse.setVisibility(operate);
        et_remark.setVisibility(operate);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_save:
                    saveOrderInfo();
                    break;
                case R.id.tv_agree:
                    operateOrder(true);
                    break;
                case R.id.tv_refuse:
                    operateOrder(false);
                    break;
            }
        }
    };

    /**
     * Saves the pay time and note of the order; the listener's save gets the record with them.
     */
    private void saveOrderInfo() {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        // The trimmed texts are kept in finals so the callback writes back exactly the values that
        // were sent.
        final String payDate = et_pay_success_date.getText().toString().trim();
        final String payMark = et_pay_success_mark.getText().toString().trim();
        EditOrderInfo.EditOrderInfoRequest request = new EditOrderInfo.EditOrderInfoRequest();
        request.userid = userId;
        // CommonFileds.currentStore must be set before any request is built here.
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pay_success_date = payDate;
        request.pay_success_mark = payMark;
        request.parent_order_sn = dineRecord.parent_order_sn;
        // The record is captured so the answer updates the order this request was for, even if the
        // dialog is reopened with another record before it arrives.
        final DineRecord record = dineRecord;
        waitDialog.showDialog(null, false);
        mAPIService.editOrderInfo(sessionId, request).enqueue(new Callback<EditOrderInfo.EditOrderInfoResponse>() {
            @Override
            public void onResponse(Call<EditOrderInfo.EditOrderInfoResponse> call, Response<EditOrderInfo.EditOrderInfoResponse> response) {
                waitDialog.dismiss();
                EditOrderInfo.EditOrderInfoResponse body = response.body();
                // Retrofit gives no body for a non-2xx answer, so those go to answerFailed.
                if (body == null) {
                    answerFailed(call, response);
                } else if (body.status == -5) {
                    MyToast.showToastInCenter(context, body.msg);
                    CommonUtils.reLogin(context);
                } else if (body.status == 1) {
                    record.pay_success_date = payDate;
                    record.pay_success_mark = payMark;
                    MyToast.showToastInCenter(context, "" + body.msg);
                    dismiss();
                    if (onListener != null) {
                        onListener.save(record);
                    }
                } else {
                    // Any other status keeps the dialog open with the failure text and the
                    // server's message, so staff can try again.
                    MyToast.showToastInCenter(context, str_ask_fail + "\n" + body.msg);
                }
            }

            @Override
            public void onFailure(Call<EditOrderInfo.EditOrderInfoResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Agrees to or refuses the offline payment, with the pay time and the note typed here.
     */
    private void operateOrder(final boolean isAgree) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        OrderOperation.OrderOperationRequest request = new OrderOperation.OrderOperationRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.order_id = dineRecord.order_id;
        // The request carries the typed remark as beizhu and the pay time. The pay note field is
        // not sent by this request.
        request.beizhu = et_remark.getText().toString().trim();
        request.pay_success_date = et_pay_success_date.getText().toString().trim();
        final DineRecord record = dineRecord;
        // Agree and refuse send the same request to different endpoints, and the isAgree flag
        // picks which listener method runs afterwards.
        Call<OrderOperation.OrderOperationResponse> operation = isAgree
                ? mAPIService.linePaymentOrderAgree(sessionId, request)
                : mAPIService.linePaymentOrderRefuse(sessionId, request);
        waitDialog.showDialog(null, false);
        operation.enqueue(new Callback<OrderOperation.OrderOperationResponse>() {
            @Override
            public void onResponse(Call<OrderOperation.OrderOperationResponse> call, Response<OrderOperation.OrderOperationResponse> response) {
                waitDialog.dismiss();
                OrderOperation.OrderOperationResponse body = response.body();
                if (body == null) {
                    answerFailed(call, response);
                } else if (body.status == -5) {
                    MyToast.showToastInCenter(context, body.msg);
                    CommonUtils.reLogin(context);
                } else if (body.status == 1) {
                    // The record's pay time changes only when the server returns one. Otherwise it
                    // keeps its earlier value rather than the typed one.
                    if (body.pay_success_date != null) {
                        record.pay_success_date = body.pay_success_date;
                    }
                    MyToast.showToastInCenter(context, "" + body.msg);
                    dismiss();
                    if (onListener != null) {
                        if (isAgree) {
                            onListener.agree(record);
                        } else {
                            onListener.refuse(record);
                        }
                    }
                } else {
                    MyToast.showToastInCenter(context, str_ask_fail + "\n" + body.msg);
                }
            }

            @Override
            public void onFailure(Call<OrderOperation.OrderOperationResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    private void answerFailed(Call<?> call, Response<?> response) {
        // A 404 gets CommonUtils's not-found message for the called API. Any other HTTP error
        // shows the response's status message.
        if (response.code() == 404) {
            CommonUtils.toastNotFountApiMsg(context, call);
        } else {
            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
        }
    }

    private void setWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The longer and shorter screen sides are taken whatever the orientation. On a pad the
        // width is 2/3 of the longer side, so 1920 by 1080 gives 1280. On a phone it is 9/10 of
        // the shorter side, so 1080 gives 972.
        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            wl.width = screenWidth * 2 / 3;
        } else {
            wl.width = screenHeight * 9 / 10;
        }
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        // A touch outside the window does not close it, so a half-edited pay time is not lost.
        setCanceledOnTouchOutside(false);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Each method gets the same record object the dialog showed, already updated with what the
     * server accepted.
     */
    public interface OnListener {
        void save(DineRecord dineRecord);

        void agree(DineRecord dineRecord);

        void refuse(DineRecord dineRecord);
    }
}
