/*
 * Shows toast messages through one shared Toast built lazily from the application context, so a
 * new message reuses that instance instead of stacking a separate toast. Every public method ends
 * in initToast. The resource-id overloads first resolve the text from the application's resources.
 */
package com.jalridor.pos.common;

import android.widget.Toast;

/**
 * Toast统一管理类
 */

public class ToastUtil {
    private static Toast toast;
    private static Toast toast2;

    /**
     * The first call creates the toast; later calls update its text and duration, so a toast still
     * on screen switches to the new message.
     */
    private static Toast initToast(CharSequence text, int duration) {
        if (null == toast) {
            toast = Toast.makeText(MyApplication.getContext(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        return toast;
    }

    /**
     * 短时间显示Toast
     *
     * @param text
     */
    public static void showShort(CharSequence text) {
        initToast(text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param strResId
     */
    public static void showShort(int strResId) {
        // Resources.getText throws Resources.NotFoundException for an unknown id, before any toast
        // is touched.
        CharSequence text = MyApplication.getContext().getResources()
                .getText(strResId);
        initToast(text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     *
     * @param text
     */
    public static void showLong(CharSequence text) {
        initToast(text, Toast.LENGTH_LONG).show();
    }

    /**
     * 长时间显示Toast
     *
     * @param strResId
     */
    public static void showLong(int strResId) {
        CharSequence text = MyApplication.getContext().getResources()
                .getText(strResId);
        initToast(text, Toast.LENGTH_LONG).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param text
     * @param duration
     */
    public static void show(CharSequence text, int duration) {
        // duration goes straight to Toast, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        initToast(text, duration).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param strResId
     * @param duration
     */
    public static void show(int strResId, int duration) {
        CharSequence text = MyApplication.getContext().getResources()
                .getText(strResId);
        initToast(text, duration).show();
    }
}
