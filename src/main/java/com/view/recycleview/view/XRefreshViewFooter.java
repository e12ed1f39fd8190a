package com.view.recycleview.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The load-more footer that XRefreshView shows under its list. A faint spinner while it is
 * pulled, a full one once a release (or the pull itself) loads, nothing when the load has
 * finished until clearFooter readies it again.
 */
public class XRefreshViewFooter extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_LOADING = 2;
    static final int STATE_FINISHED = 3;

    private final ProgressBar progressBar;
    private int state = STATE_NORMAL;

    public XRefreshViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(STATE_NORMAL);
    }

    /**
     * Puts the footer back to its state before any pull, after stopLoadMore has ended a load.
     */
    public void clearFooter() {
        setState(STATE_NORMAL);
    }

    void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_FINISHED ? INVISIBLE : VISIBLE);
        progressBar.setAlpha(state == STATE_NORMAL ? 0.4f : 1f);
    }

    boolean isFinished() {
        return state == STATE_FINISHED;
    }
}
