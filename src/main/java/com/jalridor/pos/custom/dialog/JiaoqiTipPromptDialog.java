/*
 * Shows a centred prompt with a title, a message and confirm, cancel and send-to-kitchen buttons,
 * and reports which button was pressed. Callers supply the message, title and a flag through a
 * showDialog overload or the constructor. Before the first show() these are only stored, and
 * onCreate applies them once it builds the views; afterwards the overloads also write them
 * straight into the views, which they detect by tv_msg or ll_cancel being non-null. Each button
 * calls the matching OnListener method and then dismisses, and dismiss passes the stored flag to
 * the OnDismissListener so one instance can serve several purposes. Every overload first asks
 * CommonUtils.isCanShow and silently does nothing when it refuses.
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

public class JiaoqiTipPromptDialog extends MyDialog {

    private Context context;
    public String strTitle;
    public String strMsg;
    public String strConfirm;
    public String strCancel;
    /**
     * Decides whether setMsg parses the message as HTML; dismiss sets it back to false, so
     * setUseHtml has to be called again before every showing that needs HTML.
     */
    private boolean isUseHtml = false;
    public boolean showTitle;
    public boolean cancelOnTouch = true;
    /**
     * Caller-supplied object carried along with one showing; only the first showDialog overload
     * sets it, and dismiss clears it to null.
     */
    public Object obj;
    public boolean isTimeOut;
    private CommonFileds.DialogType type;
    public CommonFileds.OPERFLAG operflag;
    public LinearLayout ll_cancel;
    public LinearLayout ll_confirm;
    public TextView tv_cancel;
    public TextView tv_confirm;
    public TextView tv_sendKitchen;
    public LinearLayout ll_sendKitchen;
    public TextView tv_title;
    public TextView tv_msg;
    public TextView tv_info;
    public TextView tv_ip;
    private ImageView iv_img;
    private OnListener onListener = null;
    private OnDismissListener onDismissListener = null;
    private LinearLayout ll_ll;

    /**
     * <p>
     * 点击事件监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm:// 确认
                    onListener.confirm();
                    break;
                case R.id.tv_cancel:// 取消
                    onListener.cancel();
                    break;
                case R.id.tv_sendKitchen:// 送厨
                    onListener.sendKitchen();
                    break;

            }

            // Runs after the listener method for any of the three buttons, so every button press
            // closes the dialog and the OnDismissListener fires after confirm, cancel or
            // sendKitchen has returned.
            dismiss(); // 取消对话框
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_jiaoqi_prompt);

        ll_ll = (LinearLayout) findViewById(R.id.ll_ll);
        tv_ip = (TextView) findViewById(R.id.tv_ip);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_info = (TextView) findViewById(R.id.tv_info);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        ll_sendKitchen = (LinearLayout) findViewById(R.id.ll_sendKitchen);
        tv_sendKitchen = (TextView) findViewById(R.id.tv_sendKitchen);
        // strMsg may already hold text from the constructor or from a showDialog call made before
        // the dialog was first built; setMsg writes it now that tv_msg exists.
        setMsg();
        if (strTitle != null)
            tv_title.setText(strTitle.trim());

        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_sendKitchen);

        initValues();
        setView();
        setWindow();
    }

    /**
     * Makes the view clickable, routes it to the shared onClickListener and adds the ripple
     * effect, so all three buttons go through one switch on the view id.
     */
    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, v);
    }

    /**
     * <p>
     * 对话框消失时的监听处理
     */
    public interface OnDismissListener {
        // <PARAM flag>tag标签
        void onDismiss(int flag);
    }

    ;

    /**
     * Caller tag handed to OnDismissListener.onDismiss; overloads that take no flag leave the last
     * value in place, and showDialog(String, type) sets it to -1.
     */
    private int flag = -1;

    /**
     * <p>
     * 对话框消失时回调flag，并重置Html显示和附带对象
     */
    @Override
    public void dismiss() {
        // The listener runs after super.dismiss() but before obj is cleared, so onDismiss can
        // still read obj and the flag that belong to this showing.
        super.dismiss();
        if (null != onDismissListener) {
            onDismissListener.onDismiss(flag);
        }
        isUseHtml = false;
        obj = null;
    }

    /**
     * 按钮点击后的回调处理 cancel 取消回调; confirm 确认回调; sendKitchen 送厨回调.
     */
    public interface OnListener {
        void cancel();

        void confirm();

        void sendKitchen();
    }

    /**
     * <p>
     * 按钮点击的监听
     */
    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * <p>
     * 对话框消失时的监听
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * <p>
     * 对话框标签.
     *
     * @param flag
     */
    public void showDialog(int flag, Object obj, String title, String msg,
                           CommonFileds.DialogType type) {
        // Only a non-blank title or message replaces the stored one; a null or all-space argument
        // keeps whatever an earlier showing set. The title is shown trimmed.
        if (!CommonUtils.isCanShow(context, this))
            return;
        this.flag = flag;
        this.obj = obj;
        if (title != null && title.trim().length() > 0) {
            strTitle = title;
            if (tv_title != null)
                tv_title.setText(title.trim());
        }
        if (msg != null && msg.trim().length() > 0) {
            strMsg = msg;
            if (tv_msg != null)
                setMsg();
        }
        // Delegates to the type/operflag/confirm overload, which does the actual show(); operflag
        // and strConfirm become null here.
        showDialog(type, null, null);
    }

    /**
     * Unlike the other overloads, the message is stored even when it is null or blank, in which
     * case setMsg empties the message text; the confirm and cancel captions are stored as well.
     */
    public void showDialog(int flag, CommonFileds.DialogType type, String msg, String confirmMsg, String strCancel) {
        if (!CommonUtils.isCanShow(context, this))
            return;
        this.flag = flag;
        this.type = type;
        this.strMsg = msg;
        if (tv_msg != null)
            setMsg();
        this.operflag = operflag;
        this.strCancel = strCancel;
        this.strConfirm = confirmMsg;
        if (ll_cancel != null) {
            setView();
        }
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores msg unconditionally, so a null message empties the shown text, then shows the dialog
     * with the given confirm caption and a null operflag.
     */
    public void showDialog(int flag, String msg, CommonFileds.DialogType type, String strConfirm) {
        if (!CommonUtils.isCanShow(context, this))
            return;
        this.flag = flag;
        this.strMsg = msg;
        if (tv_msg != null)
            setMsg();
        showDialog(type, null, strConfirm);
    }

    /**
     * A blank message keeps the previous strMsg, so reusing one instance with an empty msg shows
     * the old text again.
     */
    public void showDialog(int flag, String msg, CommonFileds.DialogType type) {
        if (!CommonUtils.isCanShow(context, this))
            return;
        this.flag = flag;
        if (msg != null && msg.trim().length() > 0) {
            strMsg = msg;
            if (tv_msg != null)
                setMsg();
        }
        showDialog(type, null, null);
    }

    public void showDialog(String msg, CommonFileds.DialogType type) {
        if (!CommonUtils.isCanShow(context, this))
            return;
        showDialog(-1, msg, type);
    }

    /**
     * Common show path for most overloads: store the type, operflag and confirm caption, refresh
     * the button area once the views exist, then call show(); an exception from show() is printed
     * and not passed on.
     */
    public void showDialog(CommonFileds.DialogType type, CommonFileds.OPERFLAG operflag,
                           String strConfirm) {
        if (!CommonUtils.isCanShow(context, this))
            return;
        this.type = type;
        this.operflag = operflag;
        this.strConfirm = strConfirm;
        if (ll_cancel != null) {
            setView();
        }
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String msg, CommonFileds.DialogType type, CommonFileds.OPERFLAG operflag) {
        if (!CommonUtils.isCanShow(context, this))
            return;
        // showDialog(-1, msg, type) has already shown the dialog by this point, so operflag is
        // stored only after show() has been called.
        showDialog(-1, msg, type);
        this.operflag = operflag;
    }

    private void initValues() {
    }

    private void setView() {

    }

    /**
     * Sizes the window from the longer and shorter screen sides, so the result does not depend on
     * orientation. Example: on 1920x1080 the longer side is 1920 and the shorter 1080; a pad gets
     * 960 px plus 50 dp, any other device 1080 * 9 / 10 = 972 px.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth
                : CommonFileds.screenHeight;
        int height = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight
                : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            layoutParams.width = width / 2 + CommonUtils.dp2px(context, 50);
        } else {
            layoutParams.width = height * 9 / 10;
        }
        window.setAttributes(layoutParams);
        // cancelOnTouch is read only here, when onCreate first builds the dialog.
        setCanceledOnTouchOutside(cancelOnTouch);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * msg is only stored and reaches the view in onCreate; the dialog type starts as TYPE_PROMPT
     * until a showDialog overload sets another.
     */
    public JiaoqiTipPromptDialog(Context context, String msg) {
        super(context);
        this.context = context;
        this.strMsg = msg;
        isUseHtml = false;
        type = CommonFileds.DialogType.TYPE_PROMPT;

    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * <p>
     * 是否用Html文本显示<br>
     * 一定要在[{@link #show()}]方法之前调用
     *
     * @param isUseHtml 传true为解析Html显示
     */
    public void setUseHtml(boolean isUseHtml) {
        this.isUseHtml = isUseHtml;
    }

    /**
     * Shows strMsg trimmed, as parsed HTML when isUseHtml is set; null or all-space text empties
     * the view. It writes to tv_msg, so callers run it only after onCreate, which they check
     * through tv_msg != null.
     */
    private void setMsg() {
        if (strMsg != null && strMsg.trim().length() > 0) {
            if (isUseHtml) {
                tv_msg.setText(CommonUtils.fromHtml(strMsg.trim()));
            } else {
                tv_msg.setText(strMsg.trim());
            }
        } else {
            tv_msg.setText("");
        }
    }
}
