/*
 * Shows a bubble with a top arrow below an anchor view, shifted 80 px to the left, holding
 * order-status entries of which only tv_all_pickup reacts to taps. The constructor inflates the
 * layout once. Each showPopupWindow call widens the children to the container's width, places the
 * bubble and dims the activity window, and the dismiss listener restores it. A tap is forwarded to
 * the listener and then closes the popup.
 */
package com.jalridor.pos.custom.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.xujiaji.happybubble.BubbleLayout;

/**
 * 订单状态弹出自定义PopupWindow
 */
public class OrderStatusPopupWindow {

    private BubbleLayout bubbleLayout;
    private Activity context;
    private PopupWindow popupWindow;
    private View view;
    private TextView tv_all_pickup;
    private LinearLayout ll;
    /**
     * Reused buffer, overwritten by getLocationOnScreen on each show.
     */
    private int[] location = new int[2];

    public OrderStatusPopupWindow(Activity context) {
        this.context = context;
        getPopupWindow();
    }

    /**
     * 控制显示在控件的下方，向左偏移80
     *
     * @param parent 相对于此控件进行显示位置的调整
     */
    public void showPopupWindow(View parent) {
        setMsg();
        parent.getLocationOnScreen(location);
        //显示View的底部Y坐标
        location[1] += parent.getHeight();
        bubbleLayout.setLook(BubbleLayout.Look.TOP);
        bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
        // The window is shifted 80 px left while the arrow moves 80 px right, so the arrow points
        // at the anchor's centre. For example, an anchor 120 px wide puts the arrow at 60+80 minus
        // half the arrow width.
        bubbleLayout.setLookPosition(parent.getWidth() / 2 + 80 - bubbleLayout.getLookWidth() / 2);
        bubbleLayout.invalidate();
        backgroundAlpha(0.6f);//背景昏暗
        // The window's left edge is 80 px left of the anchor, and its top is the anchor's bottom
        // edge.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - 80, location[1]);
    }

    private void setMsg() {
        if (ll != null) {
            // Posted so it runs after layout, when getWidth returns the measured container width
            // rather than 0.
            ll.post(new Runnable() {
                @Override
                public void run() {
                    int max = ll.getWidth();
                    //子控件宽度统一为容器宽度
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        // Only children whose width differs from the container's are changed.
                        if (ll.getChildAt(i).getLayoutParams().width != max) {
                            ll.getChildAt(i).getLayoutParams().width = max;
                        }
                    }
                }
            });
        }
    }

    /**
     * 关闭气泡
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 判断气泡是否在显示
     *
     * @return
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Only the constructor calls this, while popupWindow is still null, so it builds the window.
     */
    private void getPopupWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        view = View.inflate(context, R.layout.popup_order_status, null);
        bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);

        ll = (LinearLayout) view.findViewById(R.id.ll);

        tv_all_pickup = (TextView) view.findViewById(R.id.tv_all_pickup);

        // 初始化PopupWindow的宽度和高度
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable, together with focusable true, lets outside touches and the back
        // key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //点击空白处dismiss
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {//背景恢复原来
                backgroundAlpha(1f);
            }
        });

        // tv_all_pickup is the only view given the click listener.
        tv_all_pickup.setClickable(true);
        tv_all_pickup.setOnClickListener(onClickListener);

        setMsg();
    }

    public interface OnMyListener {
        public void onViewClick(View view);
    }

    private OnMyListener onMyListener;

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onMyListener != null) {
                onMyListener.onViewClick(view);
            }
            dismiss();
        }
    };

    /**
     * 设置添加屏幕的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        if (bgAlpha < 0.0f) {
            bgAlpha = 0.0f;
        } else if (bgAlpha > 1.0f) {
            bgAlpha = 1.0f;
        }
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().setAttributes(lp);
    }
}
