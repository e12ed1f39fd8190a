/*
 * Blink helpers: flicker starts an endless fade on a view, and clearAnimation stops it, so every
 * flicker needs a matching clearAnimation.
 */
package com.jalridor.pos.common;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

/**
 * 闪烁动画
 */
public class AnimationUtils {

    /**
     * Fades the view out and in again, every 500 ms, until clearAnimation is called.
     */
    public static void flicker(View view) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        // REVERSE makes each repeat run back from clear to opaque, so the view fades smoothly
        // rather than jumping back.
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    public static void clearAnimation(View view) {
        view.clearAnimation();
    }
}
