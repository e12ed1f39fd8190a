/*
 * Edits a free-text remark in a centered dialog half the screen wide and two fifths high.
 * showDialog stores the starting text and prefills the field if it exists. On the first show,
 * onCreate prefills it instead, because the views are created then. Save passes the typed text to
 * confirm and cancel calls cancel; both then dismiss.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

public class RemarksDialog extends MyDialog {
    private Context context;

    private TextView tv_title, tv_cancel, tv_confirm;
    private EditText et;

    /**
     * Kept so onCreate can prefill the field on the first show, when et was still null during
     * showDialog.
     */
    private String msg;

    /**
     * confirm gets the field's text as typed, without trimming, even though the prefill was
     * trimmed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (onListener != null) onListener.cancel();
                    dismiss();
                    break;
                case R.id.tv_confirm:
                    if (onListener != null) onListener.confirm(et.getText().toString());
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public RemarksDialog(Context context) {
        super(context);

        this.context = context;
    }

    private OnListener onListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remarks);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et = (EditText) findViewById(R.id.et);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);

        setWindow();

        setETMsg(msg);

        tv_title.setText(R.string.str_remarks);
        tv_cancel.setText(R.string.str_cancel);
        tv_confirm.setText(R.string.str_save);

        // Posted so it runs after the first layout pass, when tv_cancel has a measured size. It
        // copies that size onto tv_confirm so both buttons match. A zero width skips the copy.
        tv_cancel.post(new Runnable() {
            @Override
            public void run() {
                int w = tv_cancel.getWidth();
                if (w > 0) {
                    tv_confirm.getLayoutParams().width = tv_cancel.getWidth();
                    tv_confirm.getLayoutParams().height = tv_cancel.getHeight();
                    tv_confirm.requestLayout();
                }
            }
        });
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * Trims the text and puts the cursor at its end. For example, "  no ice " becomes "no ice"
     * with the cursor at 6. A null or blank value empties the field, so an earlier remark does not
     * carry over. Before onCreate, et is null and nothing happens.
     */
    private void setETMsg(String msg) {
        if (et != null) {
            if (msg != null && msg.trim().length() > 0) {
                et.setText(msg.trim());
                et.setSelection(msg.trim().length());
            } else {
                et.setText("");
            }
        }
    }

    /**
     * If isCanShow refuses, the text is neither stored nor shown.
     */
    public void showDialog(String msg) {
        if (!CommonUtils.isCanShow(context, this)) return;
        this.msg = msg;
        setETMsg(this.msg);
        show();
    }

    private void setWindow() {
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        // For example, a 1920×1080 screen gives a 960×432 dialog.
        lp.width = CommonFileds.screenWidth / 2;
        lp.height = CommonFileds.screenHeight * 2 / 5;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(false);

        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {
        void cancel();

        void confirm(String msg);
    }
}
