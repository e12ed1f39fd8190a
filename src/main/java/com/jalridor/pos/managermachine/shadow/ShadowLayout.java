package com.jalridor.pos.managermachine.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a soft shadow round its content, like a raised key (the quick-add
 * keypad). The shadow takes a margin inside the view's bounds; the content sits inside it.
 */
public class ShadowLayout extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadowRect = new RectF();
    private final float shadowRadius;
    private final float shadowDy;
    private final float cornerRadius;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowRadius = dp(6);
        shadowDy = dp(2);
        cornerRadius = dp(6);
        int inset = (int) Math.ceil(shadowRadius + shadowDy);
        setPadding(getPaddingLeft() + inset, getPaddingTop() + inset, getPaddingRight() + inset, getPaddingBottom() + inset);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowDy, Color.parseColor("#55000000"));
        // Blurred shadows of shapes are drawn by the software pipeline only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A white rounded panel with the shadow under it, where the padding puts the content.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float inset = shadowRadius + shadowDy;
        shadowRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (shadowRect.width() > 0 && shadowRect.height() > 0) {
            canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        }
        super.onDraw(canvas);
    }
}
