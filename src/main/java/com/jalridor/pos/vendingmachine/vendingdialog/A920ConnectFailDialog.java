/*
 * Shows a centred modal dialog with a failure message, a retry/cancel pair of buttons and a count
 * field, and reports the chosen button through OnListener. Views are looked up in onCreate, which
 * runs on the first show(). For that reason showPayFailDialog calls show() before filling in the
 * message and button labels. The window is sized from the stored screen dimensions and ignores
 * touches outside it.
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
import com.jalridor.pos.custom.dialog.MyDialog;

public class A920ConnectFailDialog extends MyDialog {
    /**
     * These stay null until onCreate runs, which is why the setters check them.
     */
    private TextView tv_pay_fail_reason;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private TextView tv_count;

    private Context context;
    private OnListener onListener = null;

    public A920ConnectFailDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a920_connect_fail);

        tv_pay_fail_reason = (TextView) findViewById(R.id.tv_pay_fail_reason);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_count = (TextView) findViewById(R.id.tv_count);

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);

        setWindow();
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public void showPayFailDialog(String msg, String language_type) {
        // show() comes first so that onCreate has found the views before any text is set.
        show();
        if (tv_pay_fail_reason != null)
            tv_pay_fail_reason.setText(msg);

        // A null language gives traditional Chinese labels. An unrecognised value leaves the
        // labels from the layout.
        if (language_type == null) {
            if (tv_confirm != null)
                tv_confirm.setText("重試");
            if (tv_cancel != null)
                tv_cancel.setText("取消");
        } else if (language_type.equals("en")) {
            if (tv_confirm != null)
                tv_confirm.setText("Retry");
            if (tv_cancel != null)
                tv_cancel.setText("Cancel");
        } else if (language_type.equals("cn")) {
            if (tv_confirm != null)
                tv_confirm.setText("重试");
            if (tv_cancel != null)
                tv_cancel.setText("取消");
        } else if (language_type.equals("hk")) {
            if (tv_confirm != null)
                tv_confirm.setText("重試");
            if (tv_cancel != null)
                tv_cancel.setText("取消");
        }
    }

    public void showCount(String count) {
        // Before the first show the view is still null, so the count is dropped. The empty-string
        // concatenation turns a null count into the text "null".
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
                    // The dialog is dismissed before the callback, so a listener can open it again
                    // straight away.
                    dismiss();
                    if (onListener != null) {
                        onListener.confirm();
                    }
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    if (onListener != null) {
                        onListener.cancel();
                    }
                    break;
            }
        }
    };

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();

        // Takes the longer side as width and the shorter as height, whatever the orientation.
        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        // Tablets get a third of the long side plus 50dp; other devices get 90% of the short side.
        // For 1920x1080 at density 2 that is 640+100=740 or 1080*9/10=972 px.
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

    /**
     * Only one of the two methods is called per button tap, after the dialog has been dismissed.
     */
    public interface OnListener {
        void confirm();

        void cancel();
    }
}
