/*
 * Shows a centred modal dialog reporting a failed payment with a reason and a count, offering a
 * single confirm button that calls OnListener. onCreate reads the stored language and sets the
 * title, button and retry hint in that language. showPayFailDialog shows the dialog first, so the
 * views exist before the reason text is set. The window is sized from the stored screen dimensions
 * and stays open on outside touches.
 */
package com.jalridor.pos.vendingmachine.vendingdialog;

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
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.custom.dialog.MyDialog;

public class VendPayFailDialog extends MyDialog {
    private TextView tv_pay_fail_reason;
    private TextView tv_confirm;
    private TextView tv_count;
    private TextView tv_repay;
    private TextView tv_title;
    private Context context;
    private OnListener onListener = null;
    /**
     * Read from LocalPreference in onCreate, so a change to the preference takes effect only when
     * the dialog is created.
     */
    private String language_type;


    public VendPayFailDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vend_pay_fail_dialog);
        // The language is read before the labels below are chosen from it.
        language_type = LocalPreference.getInstance(context).getString("language_type");

        tv_pay_fail_reason = (TextView) findViewById(R.id.tv_pay_fail_reason);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_repay = (TextView) findViewById(R.id.tv_repay);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // A null language gives traditional Chinese. A value other than "en", "cn" or "hk" leaves
        // the layout's own text.
        if (language_type == null) {
            tv_title.setText("支付失敗");
            tv_confirm.setText("確定");
            tv_repay.setText("請重新選擇「支付方式」再次付款");
        } else if (language_type.equals("en")) {
            tv_title.setText("pay failed");
            tv_confirm.setText("Sure");
            tv_repay.setText("Please reselect the 「payment method」 to make the payment again");
        } else if (language_type.equals("cn")) {
            tv_title.setText("支付失败");
            tv_confirm.setText("确定");
            tv_repay.setText("请重新选择「支付方式」再次付款");
        } else if (language_type.equals("hk")) {
            tv_title.setText("支付失敗");
            tv_confirm.setText("確定");
            tv_repay.setText("請重新選擇「支付方式」再次付款");
        }

        setOnClickListener(tv_confirm);

        setWindow();
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public void showPayFailDialog(String msg) {
        // show() triggers onCreate on first use, so tv_pay_fail_reason is set only after this
        // call.
        show();
        if (tv_pay_fail_reason != null)
            tv_pay_fail_reason.setText(msg);
    }

    public void showCount(String count) {
        // Has no effect until the dialog has been shown once. A null count is shown as "null".
        if (tv_count != null)
            tv_count.setText("" + count);
    }

    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_confirm:
                    // The dialog is dismissed before notifying, so the listener sees it already
                    // closed.
                    dismiss();
                    if (onListener != null) {
                        onListener.confirm();
                    }
                    break;

            }
        }
    };

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();

        // The longer and shorter sides are picked so that sizing does not depend on orientation.
        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        // On tablets the width is a third of the long side plus 50dp; otherwise it is nine tenths
        // of the short side, for example 1080 gives 972 px.
        if (CommonFileds.isPad) {
            wl.width = screenWidth / 3 + CommonUtils.dp2px(context, 50);
        } else {
            wl.width = screenHeight * 9 / 10;
        }
        window.setAttributes(wl);
        // 设置点击屏幕 dialog 不消失
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public interface OnListener {
        void confirm();
    }
}
