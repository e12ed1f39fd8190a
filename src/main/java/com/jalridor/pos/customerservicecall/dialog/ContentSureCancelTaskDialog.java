/*
 * Builds a two-button confirm dialog. Its texts are fixed at construction and applied to the views
 * in onCreate. The content is trimmed and shown as plain text, or, with the five-argument
 * constructor, rendered through CommonUtils.fromHtml. showDialog sets gravity, animation, full
 * display width and background around show(). Each button calls its optional listener and then
 * dismisses the dialog.
 */
package com.jalridor.pos.customerservicecall.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;

/**
 * 多显示内容的普通弹框
 */

public class ContentSureCancelTaskDialog extends MyDialog {
    private String str_confirm;
    private String str_cancel;
    private Context context;
    private String str_content;
    /**
     * Read only in setContent, which runs from onCreate; it is true only when the five-argument
     * constructor asks for it.
     */
    private boolean isUseHtml = false; //是否用html显示内容


    private Button settingConfirmRelogin;
    private Button settingCancelRelogin;
    private TextView tv_content;

    public ContentSureCancelTaskDialog(Context context, String str_confirm, String str_cancel, String str_content) {
        super(context);
        setValue(context, str_confirm, str_cancel, str_content);
    }

    public ContentSureCancelTaskDialog(Context context, String str_confirm, String str_cancel, String str_content, boolean isUseHtml) {
        super(context);
        this.isUseHtml = isUseHtml;
        setValue(context, str_confirm, str_cancel, str_content);
    }

    private void setValue(Context context, String str_confirm, String str_cancel, String str_content) {
        this.context = context;
        this.str_confirm = str_confirm;
        this.str_cancel = str_cancel;
        this.str_content = str_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 此Dialog的布局文件 */
        setContentView(R.layout.content_sure_cancel_task_dialog);

        // Texts are applied here rather than in the constructor, because findViewById only returns
        // these views after setContentView.
        settingConfirmRelogin = (Button) findViewById(R.id.settingConfirmRelogin);
        settingConfirmRelogin.setText(str_confirm);

        settingCancelRelogin = (Button) findViewById(R.id.settingCancelRelogin);
        settingCancelRelogin.setText(str_cancel);

        tv_content = (TextView) findViewById(R.id.tv_content);
        setContent();

        // hide dialog title divider
        try {
            // When the platform has no such divider, the lookup or the color call fails; the catch
            // logs the exception so the rest of onCreate still runs.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        settingConfirmRelogin.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The listener runs first and the dialog then always closes; with no listener set,
                // the button only dismisses.
                if (onConfirmListener != null) {
                    onConfirmListener.confirm();
                }
                dismiss();
            }
        });

        settingCancelRelogin.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only this click handler calls the custom onCancelListener; nothing else in the
                // class does.
                if (onCancelListener != null) {
                    onCancelListener.cancel();
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss() and clears the flag set by the five-argument constructor.
        isUseHtml = false;
    }

    private void setContent() {
        // Null, empty and whitespace-only text all end as an empty view; for example "  ok " shows
        // as "ok", and "   " shows as "".
        if (str_content != null && str_content.trim().length() > 0) {
            if (isUseHtml) {
                tv_content.setText(CommonUtils.fromHtml(str_content.trim()));
            } else {
                tv_content.setText(str_content.trim());
            }
        } else {
            tv_content.setText("");
        }
    }

    public void showDialog() {
        // Returns without showing when CommonUtils.isCanShow rejects this context and dialog.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }


        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.delete_img_dialog_animation);

        show();
        // Requires the constructor's context to be an Activity; any other Context makes this cast
        // throw ClassCastException.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Sets the window width to the display width in pixels, for example 1080 on a
        // 1080-pixel-wide screen, so the dialog spans the screen horizontally.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        getWindow().setAttributes(params);

        dialogWindow.setBackgroundDrawableResource(R.drawable.background_dialog);
    }

    /**  setOnConfirmListener **/
    public interface OnConfirmListener {
        void confirm();
    }

    private ContentSureCancelTaskDialog.OnConfirmListener onConfirmListener = null;

    public void setOnConfirmListener(ContentSureCancelTaskDialog.OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**  setOnCancelListener **/
    public interface OnCancelListener {
        void cancel();
    }

    private ContentSureCancelTaskDialog.OnCancelListener onCancelListener = null;

    /**
     * Takes the dialog's own OnCancelListener type, so it overloads rather than overrides
     * Dialog.setOnCancelListener, which takes a DialogInterface.OnCancelListener.
     */
    public void setOnCancelListener(ContentSureCancelTaskDialog.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

}
