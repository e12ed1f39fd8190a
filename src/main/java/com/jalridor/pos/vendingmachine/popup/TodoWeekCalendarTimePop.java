/*
 * Gives the week calendar a bubble popup with three tappable rows, inflated from its own time
 * layout, and passes the chosen row to OnMyListener as "0", "1" or "2". The constructor builds the
 * PopupWindow once. showPopupWindow positions it below the anchor with the arrow over the anchor's
 * centre and dims the activity. The dismiss listener undoes the dimming however the popup closes.
 */
package com.jalridor.pos.vendingmachine.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalridor.pos.R;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonFileds;
import com.xujiaji.happybubble.BubbleLayout;

/**
 * 周日历时间
 */
public class TodoWeekCalendarTimePop {
    private OnMyListener onMyListener;

    private Activity context;
    private PopupWindow popupWindow;

    /**
     * Shared across calls: first the anchor's screen position, then x plus the anchor's bottom y
     * used for placement.
     */
    private int[] location = new int[2]; //控件坐标
    /**
     * 10dp in pixels, the minimum space left to the right of the popup.
     */
    private int margin;
    private BubbleLayout bubbleLayout;

    private LinearLayout ll_creator;
    private LinearLayout ll_players;
    private LinearLayout ll_status;

    public TodoWeekCalendarTimePop(Activity context) {
        this.context = context;
        margin = AndroidMethod.dip2px(context, 10);
        // The window is created here, so later calls to dismiss() and isShowing() work on a built
        // popup.
        getPopupWindow();
    }

    public void showPopupWindow(View v, int popupWidth) {
        // Shows nothing if the inflated layout lacks the bubble view.
        if (bubbleLayout == null) return;
        v.getLocationOnScreen(location); //获取anchor坐标
        bubbleLayout.setLook(BubbleLayout.Look.TOP);//设置方向
        // Padding the top by the arrow length keeps the content clear of the upward-pointing
        // arrow.
        bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
        location[1] = location[1] + v.getHeight();

        // Room from the anchor's centre to the right edge, using the longer screen side as the
        // width.
        int space = Math.max(CommonFileds.screenWidth, CommonFileds.screenHeight) - location[0] - v.getWidth() / 2;
        int bubbleWidth = popupWidth / 2;
        int extra = space - bubbleWidth - margin;

        int x = location[0] + v.getWidth() / 2 - bubbleWidth;
        // When extra is negative the popup is shifted left by the overflow and the arrow right by
        // the same amount. Example: long side 1280, anchor x 1200, width 40, popupWidth 300,
        // margin 20 give space 60 and extra -110. So x goes from 1070 to 960 and the arrow offset
        // from 150 to 260, which lands on screen x 1220, the anchor's centre.
        if (extra < 0) {
            bubbleWidth = bubbleWidth - extra;
            x = x + extra;
        }
        // The offset runs from the popup's left edge, less half the arrow length, so the arrow tip
        // is centred.
        bubbleLayout.setLookPosition(bubbleWidth - bubbleLayout.getLookLength() / 2);
        bubbleLayout.invalidate();
        // Set back to 1.0 when the popup closes.
        backgroundAlpha(0.6f); //设置屏幕透明度

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, location[1]);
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

    private void getPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        View view = View.inflate(context, R.layout.todo_week_calendar_time_pop, null);
        bubbleLayout = view.findViewById(R.id.bubbleLayout);

        ll_status = view.findViewById(R.id.ll_status);
        ll_creator = view.findViewById(R.id.ll_creator);
        ll_players = view.findViewById(R.id.ll_players);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background plus focusable=true allow closing by outside touch or back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setAnimationStyle(R.style.AnimHead_popup_work);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that reach the root without being consumed by a row close the popup. The
                // event is not consumed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });

        ll_status.setOnClickListener(onClickListener);
        ll_creator.setOnClickListener(onClickListener);
        ll_players.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Codes sent to the listener: creator "0", players "1", status "2".
            switch (view.getId()) {
                case R.id.ll_status:
                    if (onMyListener != null) {
                        onMyListener.onItemClick("2");
                    }
                    break;
                case R.id.ll_creator:
                    if (onMyListener != null) {
                        onMyListener.onItemClick("0");
                    }
                    break;
                case R.id.ll_players:
                    if (onMyListener != null) {
                        onMyListener.onItemClick("1");
                    }
                    break;
            }
            // Closes the popup after every click, whether or not a listener is set.
            dismiss();
        }
    };

    /**
     * 设置屏幕透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Values outside 0 to 1 are clamped before being applied as window alpha.
        if (bgAlpha < 0) bgAlpha = 0;
        else if (bgAlpha > 1) bgAlpha = 1;
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }

    public interface OnMyListener {
        /**
         * 0=creator, 1=players, 2=status
         */
        void onItemClick(String type);
    }
}
