/*
 * Three-button prompt (cancel, restart and upload) whose restart label can be replaced. Every
 * click reports which button was pressed, with the flag given to showDialog, and then dismisses.
 * The shorter showDialog overloads pass through to the two-argument one, with a flag of -1 and no
 * label by default. The label is applied in showDialog and again in onCreate, because tv_restart
 * does not exist before the first show.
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

public class RestartPromptDialog extends MyDialog {
    private Context context;

    private TextView tv_title, tv_cancel, tv_restart, tv_upload;

    private int flag = -1;

    //设置重启按钮上显示的文字
    private String middleButtonText = null;

    /**
     * Dismiss follows the switch, so every click on a bound view closes the dialog after the
     * listener runs.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (onListener != null) onListener.cancel(flag);
                    break;
                case R.id.tv_restart:
                    if (onListener != null) onListener.restart(flag);
                    break;
                case R.id.tv_upload:
                    if (onListener != null) onListener.upload(flag);
                    break;
                default:
                    break;
            }
            RestartPromptDialog.this.dismiss();
        }
    };

    public RestartPromptDialog(Context context) {
        super(context);

        this.context = context;
    }

    private OnListener onListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_restart_prompt);

        initView();

        setWindow();

        setMiddleButtonText();
    }

    /**
     * A null or blank label falls back to the default restart string; any other label is trimmed.
     * Before onCreate, tv_restart is null and nothing happens.
     */
    private void setMiddleButtonText() {
        if (tv_restart != null) {
            if (middleButtonText != null && middleButtonText.trim().length() != 0) {
                tv_restart.setText(middleButtonText.trim());
            } else {
                tv_restart.setText(R.string.str_restartapp);
            }
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_restart = (TextView) findViewById(R.id.tv_restart);
        tv_upload = (TextView) findViewById(R.id.tv_upload);

        setOnClickListener(tv_cancel);
        setOnClickListener(tv_restart);
        setOnClickListener(tv_upload);
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * Each overload checks isCanShow itself, and the two-argument version checks again before
     * showing.
     */
    public void showDialog() {
        if (!CommonUtils.isCanShow(context, this)) return;
        showDialog(-1, null);
    }

    public void showDialog(int flag) {
        if (!CommonUtils.isCanShow(context, this)) return;
        showDialog(flag, null);
    }

    public void showDialog(String middleButtonText) {
        if (!CommonUtils.isCanShow(context, this)) return;
        showDialog(-1, middleButtonText);
    }

    /**
     * On the first show, setMiddleButtonText does nothing because the views do not exist yet.
     * onCreate, triggered by show(), applies the stored label.
     */
    public void showDialog(int flag, String middleButtonText) {
        if (!CommonUtils.isCanShow(context, this)) return;
        this.flag = flag;
        this.middleButtonText = middleButtonText;

        setMiddleButtonText();
        show();
    }

    /**
     * A pad uses half its larger dimension and a phone four fifths of its smaller one. For
     * example, a phone 1080 px across gives an 864 px dialog. The height wraps the content.
     */
    private void setWindow() {
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        if (CommonFileds.isPad) {
            int larger = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
            lp.width = larger / 2;
        } else {
            int smaller = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
            lp.width = smaller * 4 / 5;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(false);

        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Every callback receives the flag from the last showDialog call, or -1 if none was given.
     */
    public interface OnListener {
        void cancel(int flag);

        void restart(int flag);

        void upload(int flag);
    }
}
