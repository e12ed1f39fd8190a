package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal, determinate progress bar: the download dialog sets 0..100 on it.
 */
public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is the default, so a layout needs no style for setProgress to
        // show; a style given in the layout still applies.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
