package com.view.recycleview.view;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that tells whether a vertical list stands at its top, at its bottom or in
 * between. Added with RecyclerView.addOnScrollListener.
 */
public class RecycleViewScrollHelper extends RecyclerView.OnScrollListener {
    private static final int UNKNOWN = 0;
    private static final int TOP = 1;
    private static final int BOTTOM = 2;

    private final OnScrollPositionChangedListener listener;
    private boolean checkIfItemViewFullRecycleViewForTop = false;
    private boolean checkScrollToTopBottomTogether = false;
    private int lastState = -1;

    public RecycleViewScrollHelper(OnScrollPositionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * When true, a list whose items don't fill the view counts as at the top; when false such a
     * list is reported as in between, with both ends visible.
     */
    public void setCheckIfItemViewFullRecycleViewForTop(boolean check) {
        this.checkIfItemViewFullRecycleViewForTop = check;
    }

    /**
     * When true, both ends are checked on every scroll; when false only the end the list moves
     * towards is checked (the top while moving up, the bottom while moving down).
     */
    public void setCheckScrollToTopBottomTogether(boolean together) {
        this.checkScrollToTopBottomTogether = together;
    }

    /**
     * Also called by RecyclerView after a layout with dy 0, so a change of the items is seen
     * too. The listener hears only changes of position, not every pixel.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        report(recyclerView, dy, false);
    }

    /**
     * When a scroll comes to rest the position is always reported.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            report(recyclerView, 0, true);
        }
    }

    private void report(RecyclerView recyclerView, int dy, boolean always) {
        if (listener == null) {
            return;
        }
        boolean topVisible = !recyclerView.canScrollVertically(-1);
        boolean bottomVisible = !recyclerView.canScrollVertically(1);
        int state;
        if (topVisible && bottomVisible) {
            state = checkIfItemViewFullRecycleViewForTop ? TOP : UNKNOWN;
        } else {
            boolean checkTop = checkScrollToTopBottomTogether || dy <= 0;
            boolean checkBottom = checkScrollToTopBottomTogether || dy >= 0;
            if (topVisible && checkTop) {
                state = TOP;
            } else if (bottomVisible && checkBottom) {
                state = BOTTOM;
            } else {
                state = UNKNOWN;
            }
        }
        if (!always && state == lastState) {
            return;
        }
        lastState = state;
        if (state == TOP) {
            listener.onScrollToTop();
        } else if (state == BOTTOM) {
            listener.onScrollToBottom();
        } else {
            listener.onScrollToUnknown(topVisible, bottomVisible);
        }
    }

    public interface OnScrollPositionChangedListener {
        void onScrollToTop();

        void onScrollToBottom();

        void onScrollToUnknown(boolean isTopViewVisible, boolean isBottomViewVisible);
    }
}
