/*
 * Builds a toast whose view is made entirely in code: a vertical, centred panel on a dark rounded
 * background, holding an icon hidden at first and a white 20sp message. The constructor creates
 * all views once and keeps them in final fields. The setters change those same views or the toast,
 * and show displays the current state. The views and the toast are built on the application
 * context when there is one, otherwise on the context passed in.
 */
package com.jalridor.pos.managermachine.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with an optional icon above its message on a dark rounded panel. One MToast can be
 * shown again with new text; the message on screen is then replaced.
 */
public class MToast {
    /**
     * The toast and its two views are created once and reused by every later show.
     */
    private final Toast toast;
    private final ImageView imageView;
    private final TextView textView;

    public MToast(Context context) {
        // Falls back to the passed context when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // 16dp is the base spacing: 16dp above and below, and 32dp on each side.
        int pad = dp(app, 16);

        LinearLayout panel = new LinearLayout(app);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(app, 8));
        panel.setBackground(background);

        imageView = new ImageView(app);
        // Starting as GONE, the icon takes no space until setImage gives it a resource.
        imageView.setVisibility(ImageView.GONE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(app, 48), dp(app, 48));
        // The gap under the icon is half the base spacing, that is 8dp.
        imageParams.bottomMargin = pad / 2;
        panel.addView(imageView, imageParams);

        textView = new TextView(app);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setGravity(Gravity.CENTER);
        panel.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        toast = new Toast(app);
        toast.setView(panel);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    /**
     * The cast truncates toward zero, so 16dp at a density of 1.5 gives 24 px and 8dp at 1.33
     * gives 10 px.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Shows the drawable above the message; 0 hides the icon.
     */
    public void setImage(int resId) {
        // Resource id 0 stands for "no icon", and GONE also removes the icon's space.
        if (resId == 0) {
            imageView.setVisibility(ImageView.GONE);
        } else {
            imageView.setImageResource(resId);
            imageView.setVisibility(ImageView.VISIBLE);
        }
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        // The gravity and offsets pass straight to the toast and apply from its next show.
        toast.setGravity(gravity, xOffset, yOffset);
    }

    /**
     * Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void show() {
        // Shows whatever text, icon, gravity and duration are set at this moment.
        toast.show();
    }
}
