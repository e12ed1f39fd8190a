/*
 * Shows a keypad dialog for choosing how many reserve orders to fetch, then requests them from the
 * server and stores them locally. The constructor sizes the keypad grid from screen metrics, and
 * onCreate lays it out from CounterAdapter plus separate zero and backspace keys. Key presses
 * build the number in count, which is shown in tv_input. Confirm checks the network connection and
 * a range of 1 to 1000, then calls getReserveOrderMsgs, which sends a Retrofit request and, if
 * orders come back, saves them through DBReserveUtils and dismisses the dialog after 500 ms.
 * showDialog must supply the APIService before confirm is pressed.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.manage.bean.ReserveOrder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskReserveOrderDialog extends MyDialog {
    private TextView tv_title;
    private TextView tv_msg;
    private TextView tv_ask_count;
    private TextView tv_input;
    private RecyclerView rv;
    private TextView tv_zero;
    private LinearLayout ll_rollback;
    private TextView tv_cancel, tv_confirm;

    private WaitDialog waitDialog;
    private CounterAdapter counterAdapter;

    /**
     * Null until showDialog sets it; getReserveOrderMsgs depends on it.
     */
    private APIService mAPIService;
    private String str_bad_net, str_ask_fail, str_no_data, str_tips33;

    private BaseActivity context;
    /**
     * Digit keys for the grid; the size of this list also sets the number of grid columns.
     */
    private ArrayList<CounterBean> counterBeans;

    public AskReserveOrderDialog(BaseActivity context, String userId, String sessionId) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.sessionId = sessionId;
        counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_NINE);

        Resources resources = context.getResources();
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_no_data = resources.getString(R.string.str_no_data);
        str_tips33 = resources.getString(R.string.str_tips33);

        float[] widthList = CommonFileds.ORDER_WEIGHT_LIST;
        int margin = CommonUtils.dp2px(context, 11);
        // Panel width is the screen width scaled by the first weight's share; with weights 2 and 1
        // on a 1200 px screen it is 800.
        int globalWidth = (int) (CommonFileds.screenWidth * widthList[0] / (widthList[0] + widthList[1]));

        float[] widthList2 = CommonFileds.ORDER_COUNTER_WEIGHT;
        // The keypad grid takes 10/13 of the panel width after removing a margin on each side.
        int rv_number_width = (globalWidth - margin * 2) * 10 / 13;
        spacing = CommonUtils.dp2px(context, 5);
        halfSpacing = spacing / 2;
        // The column count is the truncated square root of the key count; 9 keys give 3 columns,
        // 10 keys also give 3.
        columns = (int) Math.sqrt(counterBeans.size());
        // Leaves room for columns + 1 cells and columns + 2 gaps; with 3 columns, itemSize is
        // (width − 5·spacing) / 4.
        itemSize = (rv_number_width - (columns + 2) * spacing) / (columns + 1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask_reserve_order);

        waitDialog = new WaitDialog(context);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_ask_count = (TextView) findViewById(R.id.tv_ask_count);
        tv_input = (TextView) findViewById(R.id.tv_input);

        rv = (RecyclerView) findViewById(R.id.rv_counter);
        tv_zero = (TextView) findViewById(R.id.tv_zero);
        ll_rollback = (LinearLayout) findViewById(R.id.ll_rollback);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        // itemSize and halfSpacing must already be set by the constructor because the adapter
        // sizes its cells from them.
        counterAdapter = new CounterAdapter(context, rv, counterBeans, itemSize, halfSpacing);
        rv.setLayoutManager(new GridLayoutManager(context, columns));
        rv.setAdapter(counterAdapter);

        setOnClickListener(tv_zero);
        setOnClickListener(ll_rollback);
        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);

        // The zero key spans two cells plus the gap between them, so its edges line up with the
        // grid cells; backspace takes a single cell.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(itemSize * 2 + spacing, itemSize);
        lp1.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(itemSize, itemSize);
        lp2.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        tv_zero.setLayoutParams(lp1);
        ll_rollback.setLayoutParams(lp2);

        counterAdapter.setOnCounterItemClickListener(new CounterAdapter.OnCounterItemClickListener() {
            @Override
            public void onCounterItemClick(Context context, RecyclerView rv, CounterBean counterBean) {
                clickNum(counterBean.count);
            }
        });

        // Runs after setContentView so that the window attributes apply to the inflated layout.
        setWindow();

        tv_title.setText(R.string.str_load_pre_order_msg);
        tv_msg.setText(str_tips33);
        tv_ask_count.setText(R.string.str_ask_count);
        tv_cancel.setText(R.string.str_cancel);
        tv_confirm.setText(R.string.str_sure);
        setCountToView();
        // Posted so that it runs after layout, when tv_cancel has a measured size; if tv_cancel is
        // still 0 wide, confirm keeps its own size.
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
    }

    private void setCountToView() {
        // Zero is shown as an empty field, so backspacing past the last digit clears the display.
        if (count == 0) {
            tv_input.setText("");
        } else {
            tv_input.setText(count + "");
        }
    }

    private final int defaultCount = 100;
    private final int minCount = 1;
    private final int maxCount = 1000;

    /**
     * Starts at 100 and showDialog resets it to 100 on every show.
     */
    private int count = defaultCount;

    private void clickNum(int num) {
        // Only the value before the new digit is checked, so one more digit can still be added:
        // 995 plus 3 becomes 9953, and later presses are refused. Confirm's range check then
        // rejects it.
        if (count > maxCount) {
            MyToast.showToastInCenter(context, str_tips33);
            return;
        }
        // Appends the digit in decimal: 10 followed by 7 gives 107.
        count = count * 10 + num;
        setCountToView();
    }

    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, v);
    }

    private int spacing;
    private int halfSpacing;
    private int columns;
    private int itemSize;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_zero:
                    CommonUtils.playButtonClickSound(context);
                    clickNum(0);
                    break;
                case R.id.ll_rollback:
                    CommonUtils.playButtonClickSound(context);
                    // Integer division drops the last digit: 107 becomes 10, and 7 becomes 0,
                    // which shows as empty.
                    count = count / 10;
                    setCountToView();
                    break;
                case R.id.tv_confirm:
                    // Resets the message so that text from an earlier request is cleared before a
                    // new attempt.
                    tv_msg.setText(str_tips33);

                    if (!CommonUtils.isNetworkConnected(context)) {
                        MyToast.showToastInCenter(context, str_bad_net);
                        break;
                    }

                    // The server is asked only for counts from 1 to 1000 inclusive.
                    if (count < minCount || count > maxCount) {
                        MyToast.showToastInCenter(context, str_tips33);
                        break;
                    }
                    getReserveOrderMsgs(count);

                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Any message dismisses the dialog; the only one sent is the delayed message after orders
     * load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    /**
     * Sent with the request: userId in its body, sessionId as a separate call argument.
     */
    private String userId, sessionId;

    public void showDialog(APIService mAPIService) {
        // CommonUtils.isCanShow decides whether the dialog may be shown now; when it returns false
        // the call does nothing, and mAPIService is left unchanged.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.mAPIService = mAPIService;
        count = defaultCount;
        // The views exist only after onCreate has run on the first show(), so before that only
        // count is reset.
        if (tv_input != null) {
            tv_msg.setText(str_tips33);
            setCountToView();
        }
        show();
    }

    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Takes the longer and shorter screen sides whatever the orientation; on a 1920×1080 pad
        // the dialog is 1152 px wide, and on a phone it is 1080.
        int maxWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int minWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            lp.width = maxWidth * 3 / 5;
        } else {
            lp.width = minWidth;
        }
        dialogWindow.setAttributes(lp);
        // Touching outside does not close the dialog, so only cancel or a successful load
        // dismisses it.
        this.setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    private void getReserveOrderMsgs(int num) {
        // Stays up while the request runs; each response path hides it again.
        waitDialog.showDialog(null, false);

        ReserveOrder.ReserveOrderRequest request = new ReserveOrder.ReserveOrderRequest();
        request.userid = this.userId;
        // Reads the current store and POS from CommonFileds, so both must be set before confirm is
        // pressed.
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_id = CommonFileds.currentPos.pos_id;
        request.pos_history_id = CommonFileds.currentPos.pos_history_id;
        request.num = num;
        mAPIService.getReserveOrderMsgs(sessionId, request).enqueue(new Callback<ReserveOrder.ReserveOrderResponse>() {
            @Override
            public void onResponse(Call<ReserveOrder.ReserveOrderResponse> call, Response<ReserveOrder.ReserveOrderResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ReserveOrder.ReserveOrderResponse orderPlanResponse = response.body();
                    // Status -5 hides the wait dialog, shows the server message and calls
                    // CommonUtils.reLogin.
                    if (orderPlanResponse.status == -5) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(context, orderPlanResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (orderPlanResponse.status == 1) {
                        // Status 1 with a non-empty list is the only case that writes to the
                        // database and closes the dialog.
                        if (orderPlanResponse.list != null && orderPlanResponse.list.size() > 0) {
                            // The orders are inserted before the dismiss is scheduled, so they are
                            // stored by the time the dialog closes.
                            DBReserveUtils.insertReserveOrderMsgs(context, orderPlanResponse.list);
                            // The 500 ms delay keeps the result message visible briefly before the
                            // dialog closes.
                            handler.sendEmptyMessageDelayed(1, 500);
                            tv_msg.setText(str_tips33 + "\n" + orderPlanResponse.msg);
                            MyToast.showToastInCenter(context, orderPlanResponse.msg);
                        } else {
                            // An empty or null list leaves the dialog open so that the user can
                            // change the count and try again.
                            tv_msg.setText(str_tips33 + "\n" + orderPlanResponse.msg + "\n" + str_no_data);
                            MyToast.showToastInCenter(context, orderPlanResponse.msg + "\n" + str_no_data);
                        }
                    } else {
                        tv_msg.setText(str_tips33 + "\n" + str_ask_fail + "\n" + orderPlanResponse.msg);
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + orderPlanResponse.msg);
                    }
                } else {
                    // For HTTP 404 the message text comes from CommonUtils.toastNotFountApiMsg,
                    // and no toast is shown here.
                    if (response.code() == 404) {
                        tv_msg.setText(str_tips33 + "\n" + CommonUtils.toastNotFountApiMsg(context, call));
                    } else {
                        tv_msg.setText(str_tips33 + "\n" + str_ask_fail + "\n" + response.message());
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                    }
                }
                // Runs on every path through onResponse, so the wait dialog is hidden even after a
                // failed HTTP status.
                waitDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ReserveOrder.ReserveOrderResponse> call, Throwable t) {
                // Network or conversion failures end up here; the dialog stays open and the error
                // message is shown in tv_msg.
                waitDialog.dismiss();
                tv_msg.setText(str_tips33 + "\n" + str_ask_fail + "\n" + t.getMessage());
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }
}
