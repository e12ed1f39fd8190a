package com.jalridor.pos.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that remembers where the finger was, so a touch listener can tell how far it
 * moved since the last event (the member screens slide their search bar by that much).
 */
public class MingRecyclerView extends RecyclerView {
    private int touchPointY;

    public MingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The point is stored after the event has been handled, so during a touch listener's call
     * it is still the previous event's: the down point at the first move.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        touchPointY = (int) ev.getY();
        return handled;
    }

    /**
     * Y of the previous touch event of the current gesture, in this view's coordinates.
     */
    public int getTouchPointY() {
        return touchPointY;
    }
}
