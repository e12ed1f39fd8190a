/*
 * Draws a single dashed line across a custom View: vertical when the view is at least as tall as
 * it is wide, horizontal otherwise. The constructor reads the stroke width, dash length, gap and
 * colour from XML attributes. Before stroking, onDraw rebuilds the path and the dash effect from
 * the view's current size, so size changes are picked up on the next draw.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;

public class DottedLineView extends View {
    private int dp1;

    private Paint mPaint;
    private Path mPath;

    private float lineWidth;
    private float dashGap;
    private float dashWidth;

    private int color;

    public DottedLineView(Context context) {
        this(context, null);
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp1 = CommonUtils.dp2px(context, 1);
        // Attributes are read by their index in the styleable array: 3 is stroke width (default
        // 1dp), 1 is gap (2dp), 2 is dash length (3dp) and 0 is colour (black).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DottedLineView);
        lineWidth = a.getDimension(3, dp1);
        dashGap = a.getDimension(1, dp1 * 2);
        dashWidth = a.getDimension(2, dp1 * 3);
        color = a.getColor(0, Color.BLACK);
        a.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPath = new Path();
    }

    private void init() {
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();
        float startX;
        float startY;
        float w;
        if (measuredHeight >= measuredWidth) {
            // The stroke is capped at the view's width and placed half a stroke in from the left
            // edge; e.g. a 2px-wide view with a 3px lineWidth gets a 2px stroke at x = 1. The
            // horizontal branch does the same with the height and the top edge.
            w = lineWidth >= measuredWidth ? measuredWidth : lineWidth;
            startX = w / 2;
            startY = 0;
            mPaint.setStrokeWidth(w);
            mPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
            mPath.reset();
            mPath.moveTo(startX, startY);
            mPath.lineTo(startX, measuredHeight);
        } else {
            w = lineWidth >= measuredHeight ? measuredHeight : lineWidth;
            startX = 0;
            startY = w / 2;
            mPaint.setStrokeWidth(w);
            mPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
            mPath.reset();
            mPath.moveTo(startX, startY);
            mPath.lineTo(measuredWidth, startY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        init();
        canvas.drawPath(mPath, mPaint);
    }
}
