/*
 * Computes every item's frame once per layout pass in onLayoutChildren and keeps the frames in
 * content coordinates. fill then attaches only the views whose frame crosses the window at
 * verticalOffset, shifted up by that offset. scrollVerticallyBy clamps the offset and calls fill
 * again. The three compute methods report the same offset, height and contentHeight so the
 * scrollbar matches. fill relies on frames from an earlier layout and skips positions without one.
 */
package com.jalridor.pos.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Lays items out left to right and starts a new row when the next one doesn't fit, like words
 * in a paragraph (tag lists). The rows scroll vertically; a wrap_content list takes the height
 * of all its rows.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Each item's place in the whole flow, before scrolling.
     */
    private final SparseArray<Rect> itemFrames = new SparseArray<>();
    /**
     * Pixels scrolled from the top of the content; it is kept across relayouts and clamped again
     * each time.
     */
    private int verticalOffset;
    /**
     * Height of all rows plus the top and bottom padding, set only by onLayoutChildren.
     */
    private int contentHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, the views, frames and scroll are all dropped, so a later fill starts at
        // the top.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            itemFrames.clear();
            verticalOffset = 0;
            contentHeight = 0;
            return;
        }
        // The pre-layout pass is skipped, and the frames from the previous layout stay in place.
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        itemFrames.clear();

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        // Every item is fetched and measured only to learn its size, then scrapped at the end of
        // the loop; only fill keeps views attached.
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int fullWidth = width + lp.leftMargin + lp.rightMargin;
            int fullHeight = height + lp.topMargin + lp.bottomMargin;
            // A row always takes its first item, even one wider than the list.
            if (x + fullWidth > right && x > left) {
                // Example with left 0, right 300 and items 120 wide: the third item at x 240 would
                // end at 360, so it starts at x 0 of a new row whose top is the old top plus that
                // row's tallest item.
                x = left;
                rowTop += rowHeight;
                rowHeight = 0;
            }
            // The frame is the decorated size without margins, moved in by the left and top
            // margins.
            itemFrames.put(i, new Rect(x + lp.leftMargin, rowTop + lp.topMargin,
                    x + lp.leftMargin + width, rowTop + lp.topMargin + height));
            x += fullWidth;
            rowHeight = Math.max(rowHeight, fullHeight);
            detachAndScrapView(view, recycler);
        }
        contentHeight = rowTop + rowHeight + getPaddingBottom();
        // Keeps the old scroll position but limits it, so shorter content after a data change
        // leaves no empty space below; content shorter than the view gives 0.
        verticalOffset = Math.max(0, Math.min(verticalOffset, contentHeight - getHeight()));
        fill(recycler);
    }

    /**
     * Adds the items that are on screen at the current offset and recycles the rest. A list
     * measured with no height limit shows them all.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Each fill starts from an empty view, and views it needs again come back out of the
        // scrap.
        detachAndScrapAttachedViews(recycler);
        // With no height limit the window cannot bound the items, so every item is attached.
        boolean unbounded = getHeightMode() == View.MeasureSpec.UNSPECIFIED;
        int top = verticalOffset;
        int bottom = verticalOffset + getHeight();
        for (int i = 0; i < getItemCount(); i++) {
            Rect frame = itemFrames.get(i);
            if (frame == null) {
                continue;
            }
            // The overlap test is strict: an item whose bottom is exactly at the window's top is
            // not attached.
            if (unbounded || (frame.bottom > top && frame.top < bottom)) {
                View view = recycler.getViewForPosition(i);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                layoutDecorated(view, frame.left, frame.top - verticalOffset, frame.right,
                        frame.bottom - verticalOffset);
            }
        }
        // The scrap list is copied first because recycleView removes entries from it; whatever is
        // still scrapped lies outside the window.
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // max is 0 when the content fits, and then no scroll is consumed.
        int max = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(verticalOffset + dy, max));
        // Offset 100, max 150, dy 80: target 150, consumed 50, which tells RecyclerView that the
        // rest hit the edge.
        int consumed = target - verticalOffset;
        if (consumed == 0) {
            return 0;
        }
        verticalOffset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return verticalOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // Never less than the extent, so a short list reports a range equal to the view.
        return Math.max(contentHeight, getHeight());
    }
}
