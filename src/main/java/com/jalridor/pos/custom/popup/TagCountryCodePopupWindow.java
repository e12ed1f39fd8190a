/*
 * Shows a small picker popup with two tappable options under an anchor view and forwards the
 * chosen option to a listener. The constructor inflates the layout once and wires both options.
 * Each showPopupWindow call swaps the anchor's icon, equalizes the row widths, places a
 * zero-size-arrow bubble below the anchor at the left edge and dims the activity window. A tap or
 * dismissal closes the popup, and the dismiss listener restores the icon and full opacity.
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
import com.jalridor.pos.common.ScreenUtil;
import com.xujiaji.happybubble.BubbleLayout;

public class TagCountryCodePopupWindow {

    private Activity context;
    private View view;
    private BubbleLayout bubbleLayout;
    private PopupWindow popupWindow;
    /**
     * Set per show and cleared on dismiss, so only the most recent anchor's icon is restored.
     */
    private ImageView iv_flag;

    private LinearLayout ll;
    private LinearLayout ll_beta;
    private TextView tv_china, tv_hk;
    /**
     * Reused on each show for the anchor's screen coordinates.
     */
    private int[] location = new int[2];

    public TagCountryCodePopupWindow(Activity context) {
        this.context = context;
        getPopupWindow();
    }

    public void showPopupWindow(View view, ImageView iv_flag) {
        this.iv_flag = iv_flag;
        if (iv_flag != null) {
            iv_flag.setImageResource(R.drawable.icon_retract);
        }

        setMsg();

        view.getLocationOnScreen(location);
        // Zero arrow size means the top padding below is 0 and no arrow is drawn.
        bubbleLayout.setLookWidth(0);
        bubbleLayout.setLookLength(0);

        // On phones the status bar height is removed before moving down by the anchor height; a
        // top of 80, a 24 px bar and a 40 px height give y = 96.
        if (!CommonFileds.isPad) {
            location[1] -= ScreenUtil.getStatusHeight(context);
        }

        location[1] += view.getHeight();
        bubbleLayout.setLook(BubbleLayout.Look.TOP);
        bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
        bubbleLayout.setLookPosition(view.getWidth());
        bubbleLayout.invalidate();

        backgroundAlpha(0.6f);
        if (CommonFileds.isPad) {
            // x is 0, so the popup is placed at the left edge and only y follows the anchor.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1]);
        } else {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, location[1]);
        }
    }

    private void setMsg() {
        // Skipped until initPopupWindow has found ll.
        if (ll != null) {

            // Posted so ll has a measured width; each option is then widened in place to that
            // width, e.g. two rows of 90 and 120 px inside a 120 px ll both become 120 px.
            ll.post(new Runnable() {
                @Override
                public void run() {
                    int width = ll.getWidth();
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
        // popupWindow is still null when reached from the constructor, so this always inflates
        // there.
        if (null != popupWindow) {
            popupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPopupWindow() {

        view = View.inflate(context, R.layout.popup_country_code, null);
        bubbleLayout = view.findViewById(R.id.bubbleLayout);

        ll = view.findViewById(R.id.ll);
        tv_china = view.findViewById(R.id.tv_china);
        tv_hk = view.findViewById(R.id.tv_hk);

        // focusable true, with the non-null background drawable, makes outside touches and the
        // back key dismiss the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); //-2表示包裹内容
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Touches reaching the root view itself close the popup; returning false leaves the event
        // unconsumed.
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
                    // Resets the arrow icon and drops the reference so a later dismiss leaves an
                    // old anchor alone.
                    iv_flag = null;
                }
                backgroundAlpha(1f);
            }
        });

        setOnClickListener(tv_china);
        setOnClickListener(tv_hk);

        setMsg();
    }


    /**
     * Both options share this handler; the receiver identifies the choice by the view's id, and
     * the popup closes after the callback.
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
     * A null listener means a tap only closes the popup.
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
        // Clamped to 0..1 and applied to the whole activity window: 0.6 while open, 1 after
        // dismiss.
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
