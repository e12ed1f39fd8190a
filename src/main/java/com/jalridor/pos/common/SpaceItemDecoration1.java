package com.jalridor.pos.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of spanCount columns: the same gap between columns, between rows and
 * at the outer edges, with every column equally wide.
 */
public class SpaceItemDecoration1 extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public SpaceItemDecoration1(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = Math.max(1, spanCount);
    }

    /**
     * Column c of n gets spacing - c*spacing/n on its left and (c+1)*spacing/n on its right, so
     * each column gives up the same width. With spacing 60 and 2 columns: 60|30 and 30|60.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
