/*
 * Click listener that passes a click on to onMultiClick only once a cool-down has passed.
 * lastClickTime is static, shared by every instance, and updated even on ignored clicks, so steady
 * tapping keeps blocking.
 */
package com.jalridor.pos.common;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {
    private static long lastClickTime;

    private int min_click_delay_time;

    //coldtime is the minimum interval between handled clicks, in seconds
    public OnMultiClickListener(int coldtime) {
        min_click_delay_time = coldtime * 1000;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime == 0 || (currentTime - lastClickTime) >= min_click_delay_time) {
            onMultiClick(v);
        }
        lastClickTime = currentTime;
    }

    public abstract void onMultiClick(View v);
}
