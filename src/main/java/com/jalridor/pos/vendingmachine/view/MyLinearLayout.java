package com.jalridor.pos.vendingmachine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout of the signage board that can draw a border in the colour and width a board
 * item's style gives (setAttr); the caller pads the content by the same width.
 */
public class MyLinearLayout extends LinearLayout {
    private final Border border = new Border();

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * color is "#RRGGBB" or "#AARRGGBB"; width in pixels.
     */
    public void setAttr(String color, int width) {
        border.set(this, color, width);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        border.draw(this, canvas);
    }

    /**
     * A stroke along the inside of a view's bounds; shared by the board's views.
     */
    static class Border {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int width;

        Border() {
            paint.setStyle(Paint.Style.STROKE);
        }

        void set(View view, String color, int width) {
            this.width = Math.max(0, width);
            paint.setColor(Color.parseColor(color));
            paint.setStrokeWidth(this.width);
            view.invalidate();
        }

        void draw(View view, Canvas canvas) {
            if (width <= 0) {
                return;
            }
            float half = width / 2f;
            canvas.drawRect(view.getScrollX() + half, view.getScrollY() + half,
                    view.getScrollX() + view.getWidth() - half, view.getScrollY() + view.getHeight() - half, paint);
        }
    }
}
