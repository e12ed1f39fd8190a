/*
 * Draws a stroked chevron pointing right, with the view's width fixed at one third of its height.
 * The stroke width and colour come from XML attributes. onDraw rebuilds the path from the current
 * height before every draw.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;

public class FoldLineView extends View {

    private int dp1;

    private Paint mPaint;
    private Path mPath;

    private float lineWidth;

    private int color;

    public FoldLineView(Context context) {
        this(context, null);
    }

    public FoldLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp1 = CommonUtils.dp2px(context, 1);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FoldLineView);
        // Index 0 is the stroke width (default 1dp) and index 1 is the colour (default black).
        lineWidth = a.getDimension(0, dp1);
        color = a.getColor(1, Color.BLACK);
        a.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPath = new Path();
    }

    private void init() {
        int measuredHeight = getHeight();
        mPath.reset();
        mPath.moveTo(0, 0);
        // With integer division, a height of 100 puts the apex at (33, 50) and the end point at
        // (0, 100).
        mPath.lineTo(measuredHeight / 3, measuredHeight / 2);
        mPath.lineTo(0, measuredHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size of the height spec is used, whatever its mode, and the width becomes
        // height / 3.
        setMeasuredDimension(heightSize / 3, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        init();
        canvas.drawPath(mPath, mPaint);
    }
}
