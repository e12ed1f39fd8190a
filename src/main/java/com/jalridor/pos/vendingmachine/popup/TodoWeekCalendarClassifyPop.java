/*
 * Shows a bubble-shaped popup under an anchor view with three tappable rows, and reports the
 * tapped row to OnMyListener as the code "0", "1" or "2". The constructor inflates the layout and
 * builds the PopupWindow once. showPopupWindow then places the popup below the anchor, aims the
 * bubble's arrow at the anchor's centre and dims the host activity window. Every dismissal,
 * whether from a row tap, a touch on the content or the window itself, restores full opacity
 * through the dismiss listener.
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
 * 周日历分类
 */
public class TodoWeekCalendarClassifyPop {
    private OnMyListener onMyListener;

    private Activity context;
    private PopupWindow popupWindow;

    /**
     * Reused on every show: holds the anchor's screen x, then its y moved down to the anchor's
     * bottom edge.
     */
    private int[] location = new int[2]; //控件坐标
    /**
     * 10dp in pixels, the gap kept between the popup and the right edge of the screen.
     */
    private int margin;
    private BubbleLayout bubbleLayout;

    private LinearLayout ll_creator;
    private LinearLayout ll_players;
    private LinearLayout ll_status;

    public TodoWeekCalendarClassifyPop(Activity context) {
        this.context = context;
        margin = AndroidMethod.dip2px(context, 10);
        // Building the window here means dismiss() and isShowing() find a non-null popupWindow
        // once the constructor returns.
        getPopupWindow();
    }

    public void showPopupWindow(View v, int popupWidth) {
        // If the layout had no bubble view, nothing is shown.
        if (bubbleLayout == null) return;
        v.getLocationOnScreen(location); //获取anchor坐标
        bubbleLayout.setLook(BubbleLayout.Look.TOP);//设置方向
        // The top padding equals the arrow length, so the rows sit below the arrow drawn on the
        // top edge.
        bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
        location[1] = location[1] + v.getHeight();

        // Distance from the anchor's centre to the right screen edge, treating the longer screen
        // side as the width.
        int space = Math.max(CommonFileds.screenWidth, CommonFileds.screenHeight) - location[0] - v.getWidth() / 2;
        int bubbleWidth = popupWidth / 2;
        int extra = space - bubbleWidth - margin;

        int x = location[0] + v.getWidth() / 2 - bubbleWidth;
        // A negative extra means the popup would cross the right margin, so it moves left by that
        // amount and the arrow moves right by the same amount to stay over the anchor. Example:
        // long side 1920, anchor x 1800, width 80, popupWidth 400, margin 20 gives space 80 and
        // extra -140. Then x goes from 1640 to 1500 and the arrow offset from 200 to 340, which is
        // screen x 1840, the anchor's centre.
        if (extra < 0) {
            bubbleWidth = bubbleWidth - extra;
            x = x + extra;
        }
        // The arrow offset is measured from the popup's left edge, and half the arrow length is
        // subtracted to centre the arrow's tip.
        bubbleLayout.setLookPosition(bubbleWidth - bubbleLayout.getLookLength() / 2);
        bubbleLayout.invalidate();
        // The dim level is undone by the dismiss listener set in initPopupWindow.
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
        View view = View.inflate(context, R.layout.todo_week_calendar_pop, null);
        bubbleLayout = view.findViewById(R.id.bubbleLayout);

        ll_status = view.findViewById(R.id.ll_status);
        ll_creator = view.findViewById(R.id.ll_creator);
        ll_players = view.findViewById(R.id.ll_players);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with focusable=true lets the popup close on an outside
        // touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setAnimationStyle(R.style.AnimHead_popup_work);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that reach the root view, and are not taken by a clickable row, close
                // the popup. Returning false leaves the event unconsumed.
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
            // Maps each row to its code: creator "0", players "1", status "2".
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
            // Runs after any click, so the popup closes even when no listener is set.
            dismiss();
        }
    };

    /**
     * 设置屏幕透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Clamps the value into the window alpha range 0 to 1.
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
