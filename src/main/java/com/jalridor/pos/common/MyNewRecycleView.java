/*
 * RecyclerView that decides whether to claim a touch gesture by comparing movement from a
 * remembered start point with the layout manager's scroll directions. This lets a parent such as a
 * ViewPager keep gestures the list does not take. ACTION_DOWN and ACTION_POINTER_DOWN record the
 * tracked pointer and its start point. ACTION_MOVE measures from that point and, until the list is
 * dragging, intercepts only when a threshold check passes, deferring to RecyclerView once dragging
 * has begun.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 解决RecyclerView与Viewpager滑动冲突的问题
 */
public class MyNewRecycleView extends RecyclerView {
    /**
     * 无效的指针id
     */
    private int INVALID_POINTER = -1;
    private Context mContext;



    /**
     * 视图的触摸
     */
    private int touchSlop;
    /**
     * 滚动指针的id
     */
    private int scrollPointerId = INVALID_POINTER;
    /**
     * 首次触摸位置
     */
    private int initialTouchX,initialTouchY;

    public MyNewRecycleView(Context context) {
        this(context, null);
        this.mContext = context;
    }
    public MyNewRecycleView(Context context,AttributeSet attributeSet){
        this(context,attributeSet,0);
    }
    public MyNewRecycleView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        // The edge slop, in pixels, is the minimum move along the scroll axis that the checks
        // below require before intercepting.
        touchSlop = vc.getScaledEdgeSlop();
        this.mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e == null) {
            return false;
        }
        final int action = MotionEventCompat.getActionMasked(e);
        final int pointerIndex =  MotionEventCompat.getActionIndex(e);
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // If the tracked pointer is not in this event, the list declines to intercept and
                // the gesture stays with the children or the parent.
                final int index = MotionEventCompat.findPointerIndex(e, scrollPointerId);
                if (index < 0) {
                    return false;
                }
                // Adding 0.5 before rounding shifts each coordinate the same way as in ACTION_DOWN
                // (10.2 becomes 11), so the deltas stay consistent.
                final int x = Math.round(MotionEventCompat.getX(e,index) + 0.5f);
                final int y = Math.round(MotionEventCompat.getY(e , index) + 0.5f);

                if (getScrollState() != SCROLL_STATE_DRAGGING ) {
                    final int dxx = x - initialTouchX;
                    final int dyy = y - initialTouchY;
                    boolean startScroll = false;
                    // The horizontal check requires |dx| above the slop; the vertical checks
                    // require |dy| above it. With slop 8 on a horizontal list, dx=30 and dy=2
                    // intercepts.
                    if (getLayoutManager().canScrollHorizontally()
                            && Math.abs(dxx) > touchSlop
                            && Math.abs(dxx) > Math.abs(dyy)) {
                        startScroll = true;
                    }
                    if (getLayoutManager().canScrollVertically()
                            && Math.abs(dyy) > touchSlop
                            && Math.abs(dyy) > Math.abs(dxx)) {
                        startScroll = true;
                    }
                    // This third check also fires when the layout scrolls both ways, whatever dx
                    // is: with a slop of 8, dx=30 and dy=10 on a two-way layout set startScroll.
                    if (getLayoutManager().canScrollVertically() && Math.abs(dyy) > touchSlop
                            && (getLayoutManager().canScrollHorizontally() || Math.abs(dyy) > Math.abs(dxx))) {
                        startScroll = true;
                    }
                    // 未满足滑动条件时不拦截
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                // Once dragging has started, RecyclerView's own handling decides.
                return super.onInterceptTouchEvent(e);
            }
            case MotionEvent.ACTION_DOWN: {
                // A new gesture tracks the first pointer and resets the start point that
                // ACTION_MOVE measures from.
                scrollPointerId = MotionEventCompat.getPointerId(e , 0);
                initialTouchX = Math.round(e.getX() + 0.5f);
                initialTouchY = Math.round(e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            }

            case MotionEventCompat.ACTION_POINTER_DOWN: {

                // A second finger replaces the tracked pointer and the start point, so later
                // ACTION_MOVE deltas are measured from where it touched down.
                scrollPointerId = MotionEventCompat.getPointerId(e , pointerIndex);
                initialTouchX = Math.round(MotionEventCompat.getX(e , pointerIndex) + 0.5f);
                 initialTouchY = Math.round(MotionEventCompat.getY(e , pointerIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);
            }
        }
        return super.onInterceptTouchEvent(e);
    }

}
