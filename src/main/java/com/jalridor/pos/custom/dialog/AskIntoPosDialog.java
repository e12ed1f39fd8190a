/*
 * Shows an HTML-formatted message with a confirm button and an arrow that expands or collapses a
 * small drop-down menu. Confirm reports to the listener and dismisses the dialog. The menu's close
 * item only reports, leaving the dialog open. Tapping the dialog body collapses the menu, and
 * every dismiss collapses it too, so the next showing starts closed. The message is stored by
 * showDialog and written to the view either at once or in onCreate, whichever comes later.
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

/**
 * 询问进入POS的dialog
 */
public class AskIntoPosDialog extends MyDialog {
    private LinearLayout ll_menu, ll_menu_del, ll_total;
    private ImageView iv_close;
    private TextView tv_msg, tv_confirm;
    /**
     * The message is kept here so that a showDialog call made before onCreate can still be applied
     * once the view exists.
     */
    private String msg;

    private Context context;

    public AskIntoPosDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 页面关闭
     */
    @Override
    public void dismiss() {
        super.dismiss();

        // The guard is needed because dismiss can run before onCreate has found the views.
        // Collapsing here means each showing begins with the menu hidden.
        if (ll_menu == null || iv_close == null) return;
        ll_menu.setVisibility(View.GONE);
        iv_close.setImageResource(R.drawable.icon_black_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_into_pos_dialog);

        //设置关闭按钮
        iv_close = findViewById(R.id.iv_close);
        //提示
        tv_msg = findViewById(R.id.tv_msg);
        tv_confirm = findViewById(R.id.tv_confirm);
        //menu
        ll_menu = findViewById(R.id.ll_menu);
        ll_menu_del = findViewById(R.id.ll_menu_del);
        ll_total = findViewById(R.id.ll_total);

        setOnClickListener(iv_close);
        setOnClickListener(tv_confirm);
        setOnClickListener(ll_menu_del);
        setOnClickListener(ll_total);

        CommonUtils.setWaterRippleForView(context, tv_confirm);
        CommonUtils.setWaterRippleForView(context, ll_menu_del);

        // On the first show, showDialog's own showMsg call finds tv_msg still null, so the stored
        // message is only applied here.
        showMsg();

        setWindow();
    }

    /**
     * 监听
     */
    private OnListener onListener = null;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    //页面展示
    public void showDialog(String msg) {
        if (!CommonUtils.isCanShow(context, this)) return;

        // If CommonUtils.isCanShow refuses, the new message is not stored at all.
        this.msg = msg;
        showMsg();
        this.show();
    }

    /**
     * 提示框
     */
    private void showMsg() {
        if (tv_msg != null) {
            if (msg != null) {
                // The message is trimmed and parsed as HTML. A null message clears the text, so
                // nothing from an earlier showing remains.
                tv_msg.setText(CommonUtils.fromHtml(msg.trim()));
            } else {
                tv_msg.setText("");
            }
        }
    }

    /**
     * 设置监听
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }

    /**
     * 设置window属性
     */
    private void setWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width;
        // On a pad the width is 5/12 of the longer screen side, and on a phone it is 2/3 of the
        // shorter side, plus 50 dp. For example, a 1920x1080 pad gives 1920*5/12 = 800 px, and a
        // 1080x2340 phone gives 720 px.
        if (CommonFileds.isPad) {
            width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
            width = width * 5 / 12;
        } else {
            width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
            width = width * 2 / 3;
        }

        width = width + CommonUtils.dp2px(context, 50);//加上pading
        lp.width = width;
        dialogWindow.setAttributes(lp);

        // Outside touches do not dismiss the dialog. Cancelability through other means keeps the
        // dialog default.
        setCanceledOnTouchOutside(false);

        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) { // 根据按钮的ID来区分是哪个按钮被点击
                //展开或收起菜单
                case R.id.iv_close: {
                    // The arrow icon is the menu toggle, and its image shows the current state:
                    // the up arrow when open, the down arrow when closed.
                    if (ll_menu.getVisibility() == View.VISIBLE) {
                        ll_menu.setVisibility(View.GONE);
                        iv_close.setImageResource(R.drawable.icon_black_down);
                    } else {
                        ll_menu.setVisibility(View.VISIBLE);
                        iv_close.setImageResource(R.drawable.icon_black_up);
                    }
                    break;
                }
                //菜单中的关闭项
                case R.id.ll_menu_del: {
                    if (onListener != null) {
                        // This hands over the menu view and does not dismiss. Closing the dialog
                        // is left to the listener.
                        onListener.close(ll_menu);
                    }
                    break;
                }
                //确定
                case R.id.tv_confirm: {
                    if (onListener != null) {
                        onListener.confirm(tv_confirm);
                    }
                    // This dismisses even when no listener is set, and the menu is collapsed as
                    // part of dismiss.
                    dismiss();
                    break;
                }
                //点击空白处,隐藏下拉佈局
                case R.id.ll_total: {
                    // Taps on the root layout only collapse an open menu. They never close the
                    // dialog.
                    if (ll_menu.getVisibility() == View.VISIBLE) {
                        ll_menu.setVisibility(View.GONE);
                        iv_close.setImageResource(R.drawable.icon_black_down);
                    }
                    break;
                }
            }
        }
    };

    /**
     * {关闭，确定}事件回调
     */
    public interface OnListener {
        /**
         * close receives the menu layout and confirm receives the confirm button.
         */
        void close(View view);

        void confirm(View view);
    }
}
