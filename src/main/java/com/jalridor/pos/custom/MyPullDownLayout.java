package com.jalridor.pos.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical container of the member screens' pull-down panel; the screens place it by its top
 * margin in their RelativeLayout.
 */
public class MyPullDownLayout extends LinearLayout {

    public MyPullDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
