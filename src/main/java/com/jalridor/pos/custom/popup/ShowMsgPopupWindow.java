/*
 * Displays up to nine key/value text rows in a popup bubble next to an anchor view, over a dimmed
 * activity window. The nine MyObject slots passed to showPopupWindow are kept in fields. setMsg
 * copies them into nine fixed pairs of TextViews, hiding each pair whose slot is null. Placement
 * depends on CommonFileds.isPad: pads put the bubble to the right of the anchor and above it,
 * while phones put it just below. Dismissing restores the window's full opacity.
 */
package com.jalridor.pos.custom.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.ScreenUtil;
import com.xujiaji.happybubble.BubbleLayout;

public class ShowMsgPopupWindow {

    private Activity context;
    private View view;
    private BubbleLayout bubbleLayout;
    private PopupWindow popupWindow;
    private TextView tv_key1, tv_key2, tv_key3, tv_key4, tv_key5, tv_key6, tv_key7, tv_key8, tv_key9;
    private TextView tv_value1, tv_value2, tv_value3, tv_value4, tv_value5, tv_value6, tv_value7, tv_value8, tv_value9;
    /**
     * Row data for the current show; slot n feeds tv_keyn and tv_valuen, and a null slot hides
     * that row.
     */
    private MyObject myObject1, myObject2, myObject3, myObject4, myObject5, myObject6, myObject7, myObject8, myObject9;
    private int[] location = new int[2];

    public ShowMsgPopupWindow(Activity context) {
        this.context = context;
        getPopupWindow();
    }

    /**
     * Any slot may be null. On pads, myObject2 being null also shortens the upward shift, on the
     * assumption that only one row is shown.
     */
    public void showPopupWindow(View view, MyObject myObject1, MyObject myObject2, MyObject myObject3, MyObject myObject4, MyObject myObject5,
                                MyObject myObject6, MyObject myObject7, MyObject myObject8, MyObject myObject9) {
        this.myObject1 = myObject1;
        this.myObject2 = myObject2;
        this.myObject3 = myObject3;
        this.myObject4 = myObject4;
        this.myObject5 = myObject5;
        this.myObject6 = myObject6;
        this.myObject7 = myObject7;
        this.myObject8 = myObject8;
        this.myObject9 = myObject9;

        setMsg();

        view.getLocationOnScreen(location);
        // Arrow width and length are zeroed, so the padding and look position computed below get 0
        // from the getters and no arrow is drawn.
        bubbleLayout.setLookWidth(0);
        bubbleLayout.setLookLength(0);

        if (CommonFileds.isPad) {
            int height;
            if (myObject2 == null) {
                // For example, a 40 px anchor gives a 60 px shift with one row and an 80 px shift
                // when myObject2 is present.
                height = view.getHeight() * 3 / 2;
            } else {
                height = view.getHeight() * 2;
            }

            // Places the bubble at the anchor's right edge and raises it by the computed height.
            location[0] += view.getWidth();
            location[1] -= height;
            bubbleLayout.setLook(BubbleLayout.Look.LEFT);
            bubbleLayout.setPadding(bubbleLayout.getLookLength(), 0, 0, 0);
            // With the arrow width at 0, a 40 px anchor and a 60 px shift give 60 + 20 - 0 = 80,
            // level with the anchor's vertical middle.
            bubbleLayout.setLookPosition(height + view.getHeight() / 2 - bubbleLayout.getLookWidth() / 2);

        } else {
            int statusHeight = ScreenUtil.getStatusHeight(context);
            // Converts to the phone's status-bar-free coordinates and moves to the anchor's bottom
            // edge; a top of 100, a 24 px bar and a 48 px height give y = 124.
            location[1] -= statusHeight;
            location[1] += view.getHeight();
            bubbleLayout.setLook(BubbleLayout.Look.TOP);
            bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
            // The arrow position is three anchor widths, e.g. 120 for a 40 px anchor.
            bubbleLayout.setLookPosition(view.getWidth() * 3);
        }

        bubbleLayout.invalidate();
        backgroundAlpha(0.6f);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    private void setMsg() {
        // Skips work until initPopupWindow has bound the views; all nine slots are null at that
        // first call, so every row starts hidden.
        if (tv_key1 != null) {
            setMyObject(myObject1, tv_key1, tv_value1);
            setMyObject(myObject2, tv_key2, tv_value2);
            setMyObject(myObject3, tv_key3, tv_value3);
            setMyObject(myObject4, tv_key4, tv_value4);
            setMyObject(myObject5, tv_key5, tv_value5);
            setMyObject(myObject6, tv_key6, tv_value6);
            setMyObject(myObject7, tv_key7, tv_value7);
            setMyObject(myObject8, tv_key8, tv_value8);
            setMyObject(myObject9, tv_key9, tv_value9);
        }
    }

    private void setMyObject(MyObject myObject, TextView tv_key, TextView tv_value) {
        if (myObject != null) {
            // setText forces visibility back on, which a reused popup needs after an earlier show
            // hid this row.
            setText(tv_key, myObject.key);
            setText(tv_value, myObject.value);
        } else {
            tv_key.setVisibility(View.GONE);
            tv_value.setVisibility(View.GONE);
        }
    }

    private void setText(TextView tv, String msg) {
        tv.setVisibility(View.VISIBLE);
        // Values are trimmed, and a null or blank value still leaves the row visible with empty
        // text; for example, " 5 " shows as "5".
        if (msg != null && msg.trim().length() > 0) {
            tv.setText(msg.trim());
        } else {
            tv.setText("");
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
        // Reached from the constructor with popupWindow still null, so the window is always
        // inflated there.
        if (null != popupWindow) {
            popupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPopupWindow() {

        view = View.inflate(context, R.layout.popup_show_msg, null);
        bubbleLayout = view.findViewById(R.id.bubbleLayout);

        tv_key1 = view.findViewById(R.id.tv_key1);
        tv_key2 = view.findViewById(R.id.tv_key2);
        tv_key3 = view.findViewById(R.id.tv_key3);
        tv_key4 = view.findViewById(R.id.tv_key4);
        tv_key5 = view.findViewById(R.id.tv_key5);
        tv_key6 = view.findViewById(R.id.tv_key6);
        tv_key7 = view.findViewById(R.id.tv_key7);
        tv_key8 = view.findViewById(R.id.tv_key8);
        tv_key9 = view.findViewById(R.id.tv_key9);

        tv_value1 = view.findViewById(R.id.tv_value1);
        tv_value2 = view.findViewById(R.id.tv_value2);
        tv_value3 = view.findViewById(R.id.tv_value3);
        tv_value4 = view.findViewById(R.id.tv_value4);
        tv_value5 = view.findViewById(R.id.tv_value5);
        tv_value6 = view.findViewById(R.id.tv_value6);
        tv_value7 = view.findViewById(R.id.tv_value7);
        tv_value8 = view.findViewById(R.id.tv_value8);
        tv_value9 = view.findViewById(R.id.tv_value9);

        // focusable true, plus the background drawable below, lets outside touches and back
        // presses dismiss the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); //-2表示包裹内容
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.6 dimming applied in showPopupWindow, whatever caused the
                // dismissal.
                backgroundAlpha(1f);
            }
        });

        setMsg();
    }


    private OnMyListener onMyListener;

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
        // Clamped to 0..1 and written to the activity window's attributes; values beyond the range
        // are pinned, so 1.3 becomes 1.0.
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

    /**
     * Would forward a tap to onMyListener and then close the popup.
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

    public static class MyObject {
        /**
         * Both fields are public and may be null; setText treats null like blank text.
         */
        public String key, value;
    }
}
