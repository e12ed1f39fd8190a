/*
 * Shows a reusable settings menu as a popup bubble that hangs below an anchor view over a dimmed
 * activity, and reports which row was tapped. The constructor inflates and wires the layout once.
 * Each showPopupWindow call refreshes the labels, measures the anchor, points the bubble's arrow
 * up at it and dims the window. A row tap goes to the registered OnMyListener and then dismisses
 * the popup, and the dismiss listener undoes both the dimming and the anchor icon swap.
 */
package com.jalridor.pos.custom.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.ScreenUtil;
import com.xujiaji.happybubble.BubbleLayout;

public class SettingPopupWindow {

    private Activity context;
    private View view;
    private BubbleLayout bubbleLayout;
    private PopupWindow popupWindow;
    /**
     * Icon of the anchor currently showing the popup; it gets the retract image while open and is
     * reset and cleared on dismiss.
     */
    private ImageView iv_flag;

    private LinearLayout ll;
    private TextView tv_help, tv_setting, tv_update, tv_beta, tv_apkTime, tv_logout, tv_restartapp;
    private LinearLayout ll_beta,ll_vending_test;
    /**
     * Buffer reused for the anchor's screen coordinates, overwritten by getLocationOnScreen on
     * each show.
     */
    private int[] location = new int[2];

    public SettingPopupWindow(Activity context) {
        this.context = context;
        getPopupWindow();
    }

    /**
     * Needs the window built by the constructor; iv_flag may be null, in which case no icon is
     * swapped now or on dismiss.
     */
    public void showPopupWindow(View view, ImageView iv_flag) {
        this.iv_flag = iv_flag;
        if (iv_flag != null) {
            iv_flag.setImageResource(R.drawable.icon_retract);
        }

        setMsg();

        view.getLocationOnScreen(location);
        // Phones subtract the status bar height, pads do not. For example, an anchor top at 100
        // with a 24 px bar and a 48 px height gives y = 100 - 24 + 48 = 124, the anchor's bottom
        // edge.
        if (!CommonFileds.isPad) {
            location[1] -= ScreenUtil.getStatusHeight(context);
        }

        location[1] += view.getHeight();
        bubbleLayout.setLook(BubbleLayout.Look.TOP);
        // Top padding equal to the arrow length keeps the rows clear of the arrow drawn along the
        // top edge.
        bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
        // The arrow's offset along the top edge is set to the anchor's width.
        bubbleLayout.setLookPosition(view.getWidth());
        bubbleLayout.invalidate();

        backgroundAlpha(0.6f);
        // x is CommonFileds.screenWidth rather than the anchor's x, so only the vertical position
        // follows the anchor.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, CommonFileds.screenWidth, location[1]);
    }

    /**
     * Does nothing until the views have been looked up in initPopupWindow.
     */
    private void setMsg() {
        if (ll != null) {

            String str_help = context.getString(R.string.str_help);
            tv_help.setText(str_help);
            tv_setting.setText(R.string.str_system_settings);
            // setText replaces the old label, so the version suffix appended below does not pile
            // up across repeated shows.
            tv_update.setText(R.string.str_edition_update);
            String version = CommonUtils.getVersionCode(context);
            // A null version leaves the bare label; a version of "12" appends "(12)".
            if (version != null) {
                tv_update.append("(" + version + ")");
            }
            tv_beta.setText(R.string.str_beta_update);
            tv_restartapp.setText(R.string.str_restartapp);
            tv_logout.setText(R.string.str_logout);

            // Deferred with post so that ll has been laid out and getWidth returns its measured
            // width, not zero.
            ll.post(new Runnable() {
                @Override
                public void run() {
                    int width = ll.getWidth();
                    // Each child's layout params are widened in place to ll's width; for example,
                    // a 180 px row inside a 300 px ll becomes 300 px, so all rows span equally.
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        if (ll.getChildAt(i).getLayoutParams().width != width) {
                            ll.getChildAt(i).getLayoutParams().width = width;
                        }
                    }
                }
            });
        }
    }


    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void getPopupWindow() {
        // From the constructor popupWindow is still null, so this path always inflates; a later
        // call would only dismiss.
        if (null != popupWindow) {
            popupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPopupWindow() {

        view = View.inflate(context, R.layout.popup_setting, null);
        bubbleLayout = view.findViewById(R.id.bubbleLayout);

        ll = view.findViewById(R.id.ll);
        tv_help = view.findViewById(R.id.tv_help);
        tv_setting = view.findViewById(R.id.tv_setting);
        tv_update = view.findViewById(R.id.tv_update);
        ll_beta = view.findViewById(R.id.ll_beta);
        ll_vending_test = view.findViewById(R.id.ll_vending_test);
        tv_beta = view.findViewById(R.id.tv_beta);
        tv_apkTime = view.findViewById(R.id.tv_apkTime);
        tv_logout = view.findViewById(R.id.tv_logout);
        tv_restartapp = view.findViewById(R.id.tv_restartapp);

        try {
            // A fixed timestamp is read as UTC and converted to local time with the given pattern;
            // any exception from the conversion hides the label instead.
            String time = "2023-12-28 03:57:08";
            String date = CommonUtils.utc2Local(time, "yyyy-MM-dd HH:mm:ss");
            tv_apkTime.setText(date);
            tv_apkTime.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            tv_apkTime.setVisibility(View.GONE);
        }

        // focusable true, together with the non-null background drawable set next, lets outside
        // touches and the back key dismiss the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); //-2表示包裹内容
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Touches that reach the root view itself dismiss the popup; returning false leaves the
        // event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                return false;
            }
        });

        //关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (iv_flag != null) {
                    iv_flag.setImageResource(R.drawable.icon_spread);
                    // Cleared so that a later dismiss cannot reset the icon of an earlier anchor.
                    iv_flag = null;
                }
                backgroundAlpha(1f);
            }
        });

        setOnClickListener(tv_help);
        setOnClickListener(tv_setting);
        setOnClickListener(tv_update);
        setOnClickListener(ll_beta);
        setOnClickListener(tv_restartapp);
        setOnClickListener(tv_logout);
        setOnClickListener(ll_vending_test);

        setMsg();
    }


    /**
     * Shared by all seven rows: the callback runs first, then the popup closes, so the receiver
     * tells rows apart by the view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onMyListener != null) {
                onMyListener.onViewClick(v);
            }
            dismiss();
        }
    };
    private void setOnClickListener(View view){
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }


    private OnMyListener onMyListener;

    /**
     * May be left null; taps then only dismiss.
     */
    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }

    public interface OnMyListener {
        void onViewClick(View v);
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    public void backgroundAlpha(float bgAlpha) {
        // Clamps the value to 0..1 (1.5 becomes 1.0, -0.2 becomes 0.0) and applies it to the whole
        // activity window, which is 0.6 while the popup is open and 1 again on dismiss.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // 0.0-1.0
        if (bgAlpha < 0.0f) {
            bgAlpha = 0.0f;
        } else if (bgAlpha > 1.0f) {
            bgAlpha = 1.0f;
        }

        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}
