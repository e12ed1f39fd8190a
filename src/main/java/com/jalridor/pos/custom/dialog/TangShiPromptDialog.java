/*
 * Shows a message with three actions: cancel, confirm and open QR order. Each click goes to an
 * optional OnListener and then closes the dialog. The message can be set in the constructor or by
 * showDialog. setMsg applies it only once the views exist, so onCreate calls it again. obj is a
 * free slot that callers can attach data to, and it is cleared on every dismiss.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

/**
 * prompt dialog with cancel, confirm and open QR order actions
 *
 */
public class TangShiPromptDialog extends MyDialog {
    private Context context;

    public TextView tv_title;

    public TextView tv_msg;
    private TextView tv_open_qr_order;

    /**
     * show's message
     */
    public String strMsg;

    private TextView tv_cancel;
    private TextView tv_confirm;

    /**
     * Every click dismisses the dialog whether or not a listener is set. The listener runs first,
     * so obj is still set during the callback.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (onListener != null) {

                int i = v.getId();
                if (i == R.id.tv_cancel) {
                    onListener.cancel();
                } else if (i == R.id.tv_confirm) {
                    onListener.confirm();
                } else if (i == R.id.tv_open_qr_order) {
                    onListener.openQROrder();
                }
            }

            dismiss();
        }
    };

    private OnListener onListener = null;

    /**
     * constructor
     *
     * @param context
     * @param strMsg
     */
    public TangShiPromptDialog(Context context, String strMsg) {
        super(context);
        this.context = context;
        this.strMsg = strMsg;
    }

    /**
     * object
     */
    public Object obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tangshi_prompt);

        tv_title = findViewById(R.id.tv_title);
        tv_msg = findViewById(R.id.tv_msg);

        tv_open_qr_order = findViewById(R.id.tv_open_qr_order);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);

        // Each button is made clickable, routed to the shared listener and given a ripple effect.
        setOnClickListener(tv_open_qr_order);
        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);

        setMsg();
        setWindow();
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context,view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after every dismiss, including the one that follows a button click.
        this.obj = null;
    }

    /**
     * set message
     */
    private void setMsg() {
        // Before onCreate the view is not yet found, so this does nothing; onCreate calls it again
        // once the views exist.
        if (tv_msg == null) {
            return;
        }
        // A null or blank message clears the text, and any other message is shown trimmed.
        if (strMsg != null && strMsg.trim().length() > 0) {
            tv_msg.setText(strMsg.trim());
        } else {
            tv_msg.setText("");
        }
    }


    /**
     * show dialog
     *
     * @param msg
     */
    public void showDialog(String msg) {
        // Returns without showing when CommonUtils.isCanShow rejects the dialog; otherwise the new
        // message replaces the old one before show().
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }

        this.strMsg = msg;
        setMsg();
        show();
    }

    /**
     * set dialog's window
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // larger and smaller do not depend on orientation. On a pad the width is half the larger
        // side plus 50dp, e.g. 1920x1200 at density 2 gives 960 + 100 = 1060. Otherwise it is 9/10
        // of the smaller side, e.g. 1080 gives 972. The height is left unchanged.
        int larger = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int smaller = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        if (CommonFileds.isPad) {
            layoutParams.width = larger / 2 + CommonUtils.dp2px(context, 50.0F);
        } else {
            layoutParams.width = smaller * 9 / 10;
        }
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * set result listener
     *
     * @param onListener
     */
    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * result listener
     */
    public interface OnListener {
        void cancel();

        void confirm();

        void openQROrder();
    }

}
