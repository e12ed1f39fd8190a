// Stand-in for the MarqueeView of the dingrui MarqueeView library: one line of text that scrolls
// from right to left and starts again once it has left the view. Text size and colour come from
// android:textSize and android:textColor.
package com.marquee.dingrui.marqueeviewlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MarqueeView extends View {

    private static final long FRAME_MS = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float step;
    private String content = "";
    private float offset;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        step = 1.5f * density;
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textSize, android.R.attr.textColor});
        paint.setTextSize(a.getDimension(0, 16 * context.getResources().getDisplayMetrics().scaledDensity));
        paint.setColor(a.getColor(1, Color.BLACK));
        a.recycle();
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        offset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = paint.measureText(content);
        float x = getWidth() - offset;
        if (x + textWidth < 0) {
            offset = 0;
            x = getWidth();
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float y = (getHeight() - metrics.descent - metrics.ascent) / 2;
        canvas.drawText(content, x, y, paint);
        if (content.length() > 0) {
            offset += step;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
