package com.jalridor.pos.vendingmachine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jalridor.pos.managermachine.view.DeleteLineEditText;

/**
 * TextView that can draw a line through its text in a colour and width of its own (a matter
 * that is done), over every line of a wrapped text.
 */
public class DeleteLineTextView extends AppCompatTextView {
    private final DeleteLineEditText.DeleteLine deleteLine = new DeleteLineEditText.DeleteLine();

    public DeleteLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowDeleteLine(boolean show) {
        deleteLine.setShow(show);
        invalidate();
    }

    public void setDeleteLineColor(int color) {
        deleteLine.setColor(color);
        invalidate();
    }

    /**
     * width is in dp.
     */
    public void setDeleteLineWidth(Context context, int width) {
        deleteLine.setWidth(context, width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        deleteLine.draw(this, canvas);
    }
}
