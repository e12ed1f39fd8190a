/*
 * Asks the user to confirm revoking a payment for an order. showDialog stores the message and the
 * order, refreshes the views and shows the dialog. For orders with pay_id 16 or 18 and a non-null
 * global_pay_json it also shows a toggle row, which starts selected each time the views are
 * refreshed. Confirm reports the order and whether that row is both visible and selected, then
 * dismisses. dismiss clears the order and the HTML setting.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;

public class RevokePayPromptDialog extends MyDialog {
    private Context                 context;
    private TextView                tv_title;
    private TextView                tv_msg;
    private LinearLayout            ll_status;
    private ImageView               iv_status;
    private TextView                tv_cancel;
    private TextView                tv_confirm;

    public  String                  strTitle;
    public  String                  strMsg;
    private OrderHistoryResponse.OrderBean orderBean;
    /**
     * Read by setView and reset to false by dismiss, so setUseHtml must be called again before
     * each showDialog that needs HTML rendering.
     */
    private boolean                 isUseHtml = false;

    public RevokePayPromptDialog(Context context, String msg) {
        super(context);
        this.context = context;
        strMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_revoke_pay_prompt);
        initValues();
        setView();
        setWindow();
    }

    private void initValues() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        // All three views share one click listener and get a ripple background.
        setOnClickListener(ll_status);
        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
    }

    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, v);
    }

    private View.OnClickListener     onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_status:
                    // a non-null tag marks the option as selected
                    if (ll_status.getTag() == null) {
                        ll_status.setTag(iv_status);
                    } else {
                        ll_status.setTag(null);
                    }
                    setStatus();
                    break;
                case R.id.tv_cancel:
                    if (onListener != null) {
                        onListener.cancel();
                    }
                    RevokePayPromptDialog.this.dismiss();
                    break;
                case R.id.tv_confirm:
                    if (onListener != null) {
                        // Returns false whenever the row is hidden, even though setView always
                        // tags it as selected.
                        onListener.confirm(orderBean, ll_status.getVisibility() == View.VISIBLE && ll_status.getTag() != null);
                    }
                    RevokePayPromptDialog.this.dismiss();
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        isUseHtml = false;
        orderBean = null;
    }

    /**
     * The null checks cover the first showDialog, which calls setView before onCreate has found
     * the views; onCreate then runs setView again with the stored fields.
     */
    private void setView() {
        if (tv_title != null) {
            if (strTitle != null && strTitle.trim().length()>0) {
                tv_title.setText(strTitle.trim());
            } else {
                tv_title.setText(R.string.str_prompt);
            }
        }
        if (tv_msg != null) {
            if (strMsg != null && strMsg.trim().length()>0) {
                if (isUseHtml) {
                    tv_msg.setText(CommonUtils.fromHtml(strMsg.trim()));
                }else {
                    tv_msg.setText(strMsg.trim());
                }
            }else {
                tv_msg.setText("");
            }
        }
        if (ll_status != null) {
            // Only these two pay_id values, and only with global_pay_json present, make the toggle
            // row visible.
            if (orderBean!=null&&(orderBean.pay_id==16||orderBean.pay_id==18)&&orderBean.global_pay_json!=null){
                ll_status.setVisibility(View.VISIBLE);
            }else {
                ll_status.setVisibility(View.GONE);
            }
            // Resets the tag on every refresh, so each showing starts with the option selected.
            ll_status.setTag(iv_status);
            setStatus();
        }
    }

    /**
     * Maps the tag to an icon: a null tag shows the unselected icon, any other value shows the
     * selected one.
     */
    private void setStatus() {
        if (ll_status != null && iv_status != null) {
            if (ll_status.getTag() == null) {
                iv_status.setImageResource(R.drawable.icon_unselected);
            } else {
                iv_status.setImageResource(R.drawable.icon_selected);
            }
        }
    }

    public void showDialog(String msg,OrderHistoryResponse.OrderBean orderBean) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.strMsg = msg;
        this.orderBean = orderBean;
        setView();
        super.show();
    }

    private void setWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Takes the larger dimension as width and the smaller as height whatever the orientation.
        // For example, a 1080 by 1920 phone gives 1080 * 9 / 10 = 972.
        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad){
            layoutParams.width = screenWidth/2 + CommonUtils.dp2px(context, 50);
        }else {
            layoutParams.width = screenHeight*9/10;
        }
        window.setAttributes(layoutParams);
        // Outside touches never close this dialog; only the buttons or back do.
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    private OnListener onListener = null;

    public interface OnListener {
        public abstract void confirm(OrderHistoryResponse.OrderBean orderBean,boolean isChecked);

        public abstract void cancel();
    }

    public void setUseHtml(boolean useHtml) {
        isUseHtml = useHtml;
    }
}
