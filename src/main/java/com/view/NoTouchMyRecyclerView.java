package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Full-height list that takes no touches: a tap on it reaches the row that holds it.
 */
public class NoTouchMyRecyclerView extends MyRecycleView {

    public NoTouchMyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every gesture is taken from the items, so none of them handles it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }

    /**
     * Not consumed, so the parent handles the gesture as a touch on itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
