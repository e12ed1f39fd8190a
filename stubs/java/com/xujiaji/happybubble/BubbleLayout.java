// Stand-in for the BubbleLayout view of the HappyBubble library: a FrameLayout drawn as a rounded
// bubble with a triangular arrow ("look") on one side. The arrow is lookLength deep and lookWidth
// wide, and starts lookPosition pixels along its side; callers pad that side by lookLength.
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    public enum Look {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final float radius;
    private Look look = Look.BOTTOM;
    private int lookPosition;
    private int lookWidth;
    private int lookLength;

    /**
     * The attrs are ignored here, so XML sets nothing; the library reads the arrow side, sizes and
     * bubble colour from its own attributes.
     */
    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        lookWidth = Math.round(16 * density);
        lookLength = Math.round(10 * density);
        radius = 8 * density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /**
     * Changes no padding, unlike the library, which pads the arrow side itself when the look
     * changes.
     */
    public void setLook(Look look) {
        this.look = look;
        invalidate();
    }

    public void setLookPosition(int lookPosition) {
        this.lookPosition = lookPosition;
        invalidate();
    }

    public int getLookWidth() {
        return lookWidth;
    }

    public void setLookWidth(int lookWidth) {
        this.lookWidth = lookWidth;
        invalidate();
    }

    public int getLookLength() {
        return lookLength;
    }

    public void setLookLength(int lookLength) {
        this.lookLength = lookLength;
        invalidate();
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        body.set(look == Look.LEFT ? lookLength : 0, look == Look.TOP ? lookLength : 0,
                look == Look.RIGHT ? w - lookLength : w, look == Look.BOTTOM ? h - lookLength : h);
        path.reset();
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        if (lookLength > 0 && lookWidth > 0) {
            float start = lookPosition;
            float end = lookPosition + lookWidth;
            float middle = lookPosition + lookWidth / 2f;
            switch (look) {
                case LEFT:
                    triangle(body.left, start, 0, middle, body.left, end);
                    break;
                case TOP:
                    triangle(start, body.top, middle, 0, end, body.top);
                    break;
                case RIGHT:
                    triangle(body.right, start, w, middle, body.right, end);
                    break;
                case BOTTOM:
                    triangle(start, body.bottom, middle, h, end, body.bottom);
                    break;
            }
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    private void triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        Path arrow = new Path();
        arrow.moveTo(x1, y1);
        arrow.lineTo(x2, y2);
        arrow.lineTo(x3, y3);
        arrow.close();
        path.addPath(arrow);
    }
}
