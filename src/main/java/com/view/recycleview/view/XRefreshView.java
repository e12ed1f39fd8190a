package com.view.recycleview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

/**
 * Pull-to-refresh container for one list (or other scrolling view). Pulling the list down at
 * its top shows a header and, released past the header's height, calls onRefresh until
 * stopRefresh. At the bottom the list loads more: by scrolling onto its last items
 * (auto load), or by pulling up the footer, either as soon as the footer is fully out or only
 * on release (enableReleaseToLoadMore); onLoadMore runs until stopLoadMore.
 * The header and footer lie just outside the view's bounds; a pull scrolls the whole view.
 */
public class XRefreshView extends FrameLayout {
    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;
    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int SCROLL_DURATION = 250;

    private final FrameLayout header;
    private final ProgressBar headerProgress;
    private XRefreshViewFooter footer;
    private final Scroller scroller;
    private final int touchSlop;

    private SimpleXRefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean moveForHorizontal = false;
    private boolean releaseToLoadMore = true;
    private boolean recyclerViewPullUp = true;
    private boolean pullUpWhenLoadCompleted = true;
    private boolean autoLoadMore = true;
    private int preLoadCount = 0;
    private int pinnedTime = 0;

    private boolean refreshing;
    private boolean loading;
    private int dragMode = DRAG_NONE;
    private boolean horizontalLocked;
    private float downX, downY, lastY;
    private RecyclerView watchedList;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            if (dragMode != DRAG_DOWN && !refreshing && getScrollY() < 0) {
                smoothScrollTo(0);
            }
        }
    };

    private final RecyclerView.OnScrollListener autoLoadListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only a real move towards the end loads; the dy 0 call after each layout does not,
            // so a short list never loads by itself.
            if (dy > 0 && autoLoadMore && canLoadMore() && isLastItemVisible(recyclerView)) {
                startLoadMore();
            }
        }
    };

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());

        header = new FrameLayout(context);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        header.addView(headerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        footer = new XRefreshViewFooter(context);
        setHeaderReady(false);
    }

    /**
     * The footer goes after the children from the layout, so it draws over them like the
     * header.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addFooter();
    }

    private void addFooter() {
        if (footer.getParent() == null) {
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, header.getLayoutParams().height));
        }
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    /**
     * When true, a gesture that starts sideways stays with the children (a horizontal list or
     * a swipe menu) and never turns into a pull.
     */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    /**
     * True: a pulled-up footer loads when released past its height. False: it loads as soon as
     * it is pulled out that far.
     */
    public void enableReleaseToLoadMore(boolean enable) {
        this.releaseToLoadMore = enable;
    }

    /**
     * Whether the list may be pulled up past its end at all to show the footer.
     */
    public void enableRecyclerViewPullUp(boolean enable) {
        this.recyclerViewPullUp = enable;
    }

    /**
     * Whether more may be loaded while the footer still shows a finished load, that is after
     * stopLoadMore and before clearFooter.
     */
    public void enablePullUpWhenLoadCompleted(boolean enable) {
        this.pullUpWhenLoadCompleted = enable;
    }

    /**
     * Whether scrolling a RecyclerView onto its last items loads more without a pull.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * Auto load starts when this many items or fewer are left below the last visible one.
     */
    public void setPreLoadCount(int preLoadCount) {
        this.preLoadCount = Math.max(0, preLoadCount);
    }

    /**
     * How long, in milliseconds, the header stays after stopRefresh before it slides away.
     */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = Math.max(0, pinnedTime);
    }

    public View getFooterView() {
        return footer;
    }

    /**
     * Ends a refresh: the header slides away (after the pinned time).
     */
    public void stopRefresh() {
        refreshing = false;
        setHeaderReady(false);
        removeCallbacks(hideHeader);
        if (pinnedTime > 0) {
            postDelayed(hideHeader, pinnedTime);
        } else {
            hideHeader.run();
        }
    }

    /**
     * Ends a load: the footer shows the load as finished and slides away.
     */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footer.setState(XRefreshViewFooter.STATE_FINISHED);
        }
        if (dragMode != DRAG_UP && getScrollY() > 0) {
            smoothScrollTo(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        header.layout(0, -header.getMeasuredHeight(), width, 0);
        footer.layout(0, height, width, height + footer.getMeasuredHeight());
        View content = getContentView();
        if (content instanceof RecyclerView && content != watchedList) {
            if (watchedList != null) {
                watchedList.removeOnScrollListener(autoLoadListener);
            }
            watchedList = (RecyclerView) content;
            watchedList.addOnScrollListener(autoLoadListener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return tryStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                resumeScroll();
                return false;
        }
        return dragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (an empty list): keep the gesture so it
                // can still become a pull.
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE && !tryStartDrag(ev)) {
                    return true;
                }
                drag(ev.getY() - lastY);
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = downY;
        dragMode = DRAG_NONE;
        horizontalLocked = false;
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    private boolean tryStartDrag(MotionEvent ev) {
        if (dragMode != DRAG_NONE) {
            return true;
        }
        if (horizontalLocked) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            horizontalLocked = moveForHorizontal;
            return false;
        }
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && canPullDown()) {
                dragMode = DRAG_DOWN;
            } else if (dy < 0 && canPullUp()) {
                dragMode = DRAG_UP;
            }
        }
        if (dragMode == DRAG_NONE) {
            return false;
        }
        lastY = ev.getY();
        removeCallbacks(hideHeader);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void drag(float dy) {
        int scroll = getScrollY() - (int) (dy * DRAG_RATE);
        if (dragMode == DRAG_DOWN) {
            scrollTo(0, Math.min(0, scroll));
            setHeaderReady(-getScrollY() >= header.getHeight());
        } else if (dragMode == DRAG_UP) {
            scrollTo(0, Math.max(0, scroll));
            if (!loading) {
                if (getScrollY() < footer.getHeight()) {
                    footer.setState(XRefreshViewFooter.STATE_NORMAL);
                } else if (releaseToLoadMore) {
                    footer.setState(XRefreshViewFooter.STATE_READY);
                } else {
                    startLoadMore();
                }
            }
        }
    }

    private void release() {
        int mode = dragMode;
        dragMode = DRAG_NONE;
        if (mode == DRAG_DOWN) {
            if (-getScrollY() >= header.getHeight()) {
                refreshing = true;
                smoothScrollTo(-header.getHeight());
                if (listener != null) {
                    listener.onRefresh(true);
                }
            } else {
                setHeaderReady(false);
                smoothScrollTo(0);
            }
        } else if (mode == DRAG_UP) {
            if (!loading && releaseToLoadMore && getScrollY() >= footer.getHeight()) {
                startLoadMore();
            } else if (loading) {
                smoothScrollTo(footer.getHeight());
            } else {
                footer.setState(XRefreshViewFooter.STATE_NORMAL);
                smoothScrollTo(0);
            }
        } else {
            resumeScroll();
        }
    }

    private void resumeScroll() {
        if (getScrollY() != scroller.getFinalY()) {
            smoothScrollTo(scroller.getFinalY());
        }
    }

    private void startLoadMore() {
        loading = true;
        footer.setState(XRefreshViewFooter.STATE_LOADING);
        if (dragMode != DRAG_UP) {
            smoothScrollTo(footer.getHeight());
        }
        if (listener != null) {
            listener.onLoadMore(false);
        }
    }

    private boolean canPullDown() {
        View content = getContentView();
        return pullRefreshEnable && !refreshing && !loading
                && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View content = getContentView();
        return recyclerViewPullUp && canLoadMore()
                && (content == null || !content.canScrollVertically(1));
    }

    private boolean canLoadMore() {
        return pullLoadEnable && !loading && !refreshing
                && (pullUpWhenLoadCompleted || !footer.isFinished());
    }

    private boolean isLastItemVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null || manager.getItemCount() == 0 || manager.getChildCount() == 0) {
            return false;
        }
        View last = manager.getChildAt(manager.getChildCount() - 1);
        return manager.getPosition(last) >= manager.getItemCount() - 1 - preLoadCount;
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private void setHeaderReady(boolean ready) {
        // Faint while pulled, full once a release would refresh or while refreshing.
        headerProgress.setAlpha(ready || refreshing ? 1f : 0.4f);
    }

    private void smoothScrollTo(int y) {
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideHeader);
        super.onDetachedFromWindow();
    }

    /**
     * Callbacks of a pull; override the ones needed.
     */
    public static class SimpleXRefreshListener {
        /**
         * A pull-down was released past the header; call stopRefresh when done.
         */
        public void onRefresh(boolean isPullDown) {
        }

        /**
         * More items are wanted; call stopLoadMore when done.
         */
        public void onLoadMore(boolean isSilence) {
        }
    }
}
