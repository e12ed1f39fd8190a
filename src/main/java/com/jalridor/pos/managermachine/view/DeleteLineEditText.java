package com.jalridor.pos.managermachine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * EditText that can draw a line through its text (a sold-out dish or a struck price), in a
 * colour and width of its own.
 */
public class DeleteLineEditText extends AppCompatEditText {
    private final DeleteLine deleteLine = new DeleteLine();

    public DeleteLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect at the next draw; callers invalidate.
     */
    public void setShowDeleteLine(boolean show) {
        deleteLine.setShow(show);
    }

    public void setDeleteLineColor(int color) {
        deleteLine.setColor(color);
    }

    /**
     * width is in dp.
     */
    public void setDeleteLineWidth(Context context, int width) {
        deleteLine.setWidth(context, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        deleteLine.draw(this, canvas);
    }

    /**
     * The line's settings and drawing, shared with the vending machine's DeleteLineTextView.
     * It starts hidden, red and one pixel wide.
     */
    public static class DeleteLine {
        private boolean show;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public DeleteLine() {
            paint.setColor(Color.RED);
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public void setWidth(Context context, int widthDp) {
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                    context.getResources().getDisplayMetrics()));
        }

        /**
         * One line through each text line, at about the middle of its small letters, from where
         * its text starts to where it ends. Called from onDraw after the text.
         */
        public void draw(TextView view, Canvas canvas) {
            Layout layout = view.getLayout();
            if (!show || layout == null || view.getText().length() == 0) {
                return;
            }
            float left0 = view.getTotalPaddingLeft();
            float top0 = view.getTotalPaddingTop();
            canvas.save();
            canvas.clipRect(view.getScrollX() + view.getCompoundPaddingLeft(),
                    view.getScrollY() + view.getExtendedPaddingTop(),
                    view.getScrollX() + view.getWidth() - view.getCompoundPaddingRight(),
                    view.getScrollY() + view.getHeight() - view.getExtendedPaddingBottom());
            float rise = view.getTextSize() * 0.3f;
            for (int i = 0; i < layout.getLineCount(); i++) {
                float left = layout.getLineLeft(i);
                float right = layout.getLineRight(i);
                if (right > left) {
                    float y = top0 + layout.getLineBaseline(i) - rise;
                    canvas.drawLine(left0 + left, y, left0 + right, y, paint);
                }
            }
            canvas.restore();
        }
    }
}
