/*
 * Shows a payment-failure reason with confirm and cancel buttons and reports the choice to an
 * optional listener. showPayFailDialog stores a caller-chosen flag and hands it back unchanged
 * through confirm. Window width depends on device type and the shorter or longer screen side.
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

public class PayFailDialog extends MyDialog {
    /**
     * Stays -1 until showPayFailDialog sets it; after that it keeps the last flag passed.
     */
    private int flag = -1;
    private Context context;

    private TextView tv_pay_fail_reason;
    private TextView tv_cancel;
    private TextView tv_confirm;

    public PayFailDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_fail_dialog);

        tv_pay_fail_reason = findViewById(R.id.tv_pay_fail_reason);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);

        setWindow();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                // Cancel notifies the listener before dismissing, while confirm dismisses first
                // and then notifies.
                if (onListener != null) {
                    onListener.cancel();
                }
                dismiss();
            } else if (id == R.id.tv_confirm) {
                dismiss();
                if (onListener != null) {
                    onListener.confirm(flag);
                }
            }
        }
    };

    public interface OnListener {
        void confirm(int flag);

        void cancel();
    }

    private OnListener onListener = null;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public void showPayFailDialog(int flag, String payFailReason) {
        // show() runs before the text is set because onCreate runs during the first show, and
        // tv_pay_fail_reason is null until then; the null check covers a show that did not create
        // the views.
        show();
        this.flag = flag;
        if (tv_pay_fail_reason != null) {
            tv_pay_fail_reason.setText(payFailReason);
        }
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        int width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int height = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        if (CommonFileds.isPad) {
            // On a pad the dialog is a third of the longer side plus 50dp, for example 640 px plus
            // 50dp on 1920x1080; otherwise it is nine tenths of the shorter side.
            lp.width = width / 3 + CommonUtils.dp2px(context, 50.0F);//宽高可设置具体大小
        } else {
            lp.width = height * 9 / 10;//宽高可设置具体大小
        }
        // Only the width is changed here; the height keeps whatever value the window attributes
        // already held.
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

}
