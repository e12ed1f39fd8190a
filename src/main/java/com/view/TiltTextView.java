/*
 * Draws an AppCompatTextView rotated about its centre by an angle read from XML, which defaults to
 * 45 degrees.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jalridor.pos.R;

/**
 * 类描述：文字倾斜
 */

public class TiltTextView extends AppCompatTextView {

    private final int DEFAULT_ANGLE = 45;

    private int angle;

    public TiltTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TiltTextView);
        angle = a.getInt(0, DEFAULT_ANGLE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is rotated before super.onDraw, so everything the text view draws is tilted
        // clockwise for positive angles.
        canvas.rotate(angle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        super.onDraw(canvas);
    }
}
