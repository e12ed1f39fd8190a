/*
 * A dialog that picks the order network mode. The user toggles one of two option rows and then
 * confirms or cancels. selectPosition holds the view id of the selected row, or 0 for none, and
 * updateUI redraws the check icons from it. On confirm, either row maps to
 * OrderMode.NETWORK_OFFLINE and no selection maps to NETWORK_NORMAL. onCreate preselects the weak
 * row and hides the offline row, so only one option is visible.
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
import com.jalridor.pos.common.OrderMode;

public class SetModeDialog extends MyDialog {
    private TextView tv_title;
    private TextView tv_msg;
    private LinearLayout ll_weak;
    private LinearLayout ll_offline;
    private ImageView iv_weak;
    private ImageView iv_offline;
    private TextView tv_cancel;
    private TextView tv_confirm;
    /**
     * Holds R.id.ll_weak, R.id.ll_offline or 0. Comparisons in the click handler and in updateUI
     * rely on these exact ids.
     */
    private int selectPosition = 0;
    private Context context;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_offline:
                    // Tapping the row that is already selected clears the selection instead of
                    // keeping it.
                    if (selectPosition == R.id.ll_offline) {
                        selectPosition = 0;
                    } else {
                        selectPosition = R.id.ll_offline;
                    }
                    updateUI();
                    break;
                case R.id.ll_weak:
                    if (selectPosition == R.id.ll_weak) {
                        selectPosition = 0;
                    } else {
                        selectPosition = R.id.ll_weak;
                    }
                    updateUI();
                    break;
                case R.id.tv_confirm:
                    if (onListener != null) {
                        OrderMode mode = OrderMode.NETWORK_NORMAL;
                        if (selectPosition == R.id.ll_weak) {
                            mode = OrderMode.NETWORK_OFFLINE;
                        }else if (selectPosition == R.id.ll_offline) {
                            mode = OrderMode.NETWORK_OFFLINE;
                        }
                        // Both the confirm and cancel paths dismiss the dialog after notifying the
                        // listener, and both skip notifying when no listener is set.
                        onListener.confirm(mode);
                    }
                    dismiss();
                    break;
                case R.id.tv_cancel:
                    if (onListener != null) {
                        onListener.cancel();
                    }
                    dismiss();
                    break;
            }
        }
    };
    private OnListener onListener = null;

    public SetModeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_mode);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ll_weak = (LinearLayout) findViewById(R.id.ll_weak);
        ll_weak = (LinearLayout) findViewById(R.id.ll_weak);
        ll_offline = (LinearLayout) findViewById(R.id.ll_offline);
        iv_weak = (ImageView) findViewById(R.id.iv_weak);
        iv_offline = (ImageView) findViewById(R.id.iv_offline);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        setOnClickListener(ll_weak);
        setOnClickListener(ll_offline);
        setOnClickListener(tv_confirm);
        setOnClickListener(tv_cancel);

        // The weak row starts selected, so confirming straight away yields NETWORK_OFFLINE.
        selectPosition = R.id.ll_weak;
        ll_offline.setVisibility(View.GONE);
        updateUI();
        setWindow();
        String str = context.getString(R.string.str_prompt);
        tv_title.setText(str);
        str = context.getString(R.string.str_cancel);
        tv_cancel.setText(str);
        str = context.getString(R.string.str_sure);
        tv_confirm.setText(str);

        // Give the confirm button the same size as the cancel button once laid out
        tv_cancel.post(new Runnable() {
            @Override
            public void run() {
                if (tv_cancel.getWidth() > 0) {
                    tv_confirm.getLayoutParams().width = tv_cancel.getWidth();
                    tv_confirm.getLayoutParams().height = tv_cancel.getHeight();
                    tv_confirm.requestLayout();
                }
            }
        });
    }

    /**
     * Exactly one icon shows as selected for a row id, and both show as unselected when
     * selectPosition is 0.
     */
    private void updateUI() {
        if (selectPosition == R.id.ll_weak) {
            iv_weak.setImageResource(R.drawable.icon_selected);
            iv_offline.setImageResource(R.drawable.icon_unselected);
        } else if (selectPosition == R.id.ll_offline) {
            iv_weak.setImageResource(R.drawable.icon_unselected);
            iv_offline.setImageResource(R.drawable.icon_selected);
        } else {
            iv_weak.setImageResource(R.drawable.icon_unselected);
            iv_offline.setImageResource(R.drawable.icon_unselected);
        }
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        // The option rows get no ripple effect; only the two buttons do.
        if (view != ll_weak && view != ll_offline) {
            CommonUtils.setWaterRippleForView(context, view);
        }
    }

    public void showDialog() {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        show();
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A 1920x1080 pad gets 1920/3 = 640 px, and a phone with a shorter side of 1080 gets
        // 1080*9/10 = 972 px.
        int width1 = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int width2 = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            lp.width = width1 / 3;
        } else {
            lp.width = width2 * 9 / 10;
        }
        // -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the height follows the content.
        lp.height = -2;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {
        void confirm(OrderMode orderMode);

        void cancel();
    }
}
