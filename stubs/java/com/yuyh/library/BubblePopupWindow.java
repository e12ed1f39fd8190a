// Stand-in for the BubblePopupWindow of the yuyh BubblePopupWindow library: a popup that shows a
// view in a bubble beside an anchor, its arrow at the anchor's middle. The bubble is drawn by the
// BubbleLayout stand-in.
package com.yuyh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.xujiaji.happybubble.BubbleLayout;

public class BubblePopupWindow extends PopupWindow {

    private final BubbleLayout bubbleLayout;

    public BubblePopupWindow(Context context) {
        super(context);
        bubbleLayout = new BubbleLayout(context, null);
        setContentView(bubbleLayout);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setBubbleView(View view) {
        bubbleLayout.removeAllViews();
        bubbleLayout.addView(view);
    }

    /**
     * Shows the bubble on the gravity side of the parent (Gravity.BOTTOM, TOP, LEFT or RIGHT),
     * moved bubbleOffset pixels along that side; the arrow keeps pointing at the parent's middle.
     */
    public void show(View parent, int gravity, float bubbleOffset) {
        BubbleLayout.Look look;
        switch (gravity) {
            case Gravity.TOP:
                look = BubbleLayout.Look.BOTTOM;
                break;
            case Gravity.LEFT:
                look = BubbleLayout.Look.RIGHT;
                break;
            case Gravity.RIGHT:
                look = BubbleLayout.Look.LEFT;
                break;
            default:
                look = BubbleLayout.Look.TOP;
                break;
        }
        int length = bubbleLayout.getLookLength();
        bubbleLayout.setLook(look);
        bubbleLayout.setPadding(look == BubbleLayout.Look.LEFT ? length : 0, look == BubbleLayout.Look.TOP ? length : 0,
                look == BubbleLayout.Look.RIGHT ? length : 0, look == BubbleLayout.Look.BOTTOM ? length : 0);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bubbleLayout.measure(unspecified, unspecified);
        int width = bubbleLayout.getMeasuredWidth();
        int height = bubbleLayout.getMeasuredHeight();
        int offset = (int) bubbleOffset;
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x;
        int y;
        if (look == BubbleLayout.Look.TOP || look == BubbleLayout.Look.BOTTOM) {
            x = location[0] + parent.getWidth() / 2 - width / 2 + offset;
            y = look == BubbleLayout.Look.TOP ? location[1] + parent.getHeight() : location[1] - height;
            bubbleLayout.setLookPosition(width / 2 - bubbleLayout.getLookWidth() / 2 - offset);
        } else {
            x = look == BubbleLayout.Look.LEFT ? location[0] + parent.getWidth() : location[0] - width;
            y = location[1] + parent.getHeight() / 2 - height / 2 + offset;
            bubbleLayout.setLookPosition(height / 2 - bubbleLayout.getLookWidth() / 2 - offset);
        }
        setWidth(width);
        setHeight(height);
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }
}
