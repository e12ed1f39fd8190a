package com.jalridor.pos.vendingmachine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Picture item of the signage board, with a border in the colour and width its style gives;
 * the caller pads the picture by the same width.
 */
public class MyImageView extends AppCompatImageView {
    private final MyLinearLayout.Border border = new MyLinearLayout.Border();

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * color is "#RRGGBB" or "#AARRGGBB"; width in pixels.
     */
    public void setAttr(String color, int width) {
        border.set(this, color, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        border.draw(this, canvas);
    }
}
