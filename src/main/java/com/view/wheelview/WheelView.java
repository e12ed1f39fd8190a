/*
 * Shows a list of strings as a vertical picker wheel, with all scrolling kept as one pixel offset
 * that onDraw turns into row positions around a centre band. Each drag move changes the offset and
 * keeps it between the first and last item. Release either flings to a whole-item target or
 * settles with a short scroll. computeScroll drives both, and when the scroller finishes, select
 * reports the row in the band. Code setters go through moveTo, which sets the selection directly
 * and never calls the listener.
 */
package com.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the items roll under a centre band, and the one that stops in the band
 * is selected. A drag or fling always ends on a whole item.
 */
public class WheelView extends View {
    private final List<String> items = new ArrayList<>();
    /**
     * setItemsVisibleCount keeps this odd, so row visibleCount / 2 is the middle one that lines up
     * with the band.
     */
    private int visibleCount = 5;
    /**
     * Scroll offset in pixels: item i sits in the centre band when offset is i * itemHeight.
     */
    private int offset;
    /**
     * Changed by moveTo without notice, or by select, which notifies only when the value differs.
     */
    private int selectedPosition;
    private OnItemSelectedListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    /**
     * Obtained on the first handled touch event, then recycled and cleared on up or cancel, so
     * each gesture starts with a fresh tracker.
     */
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int defaultItemHeight;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        defaultItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#FFC8C8C8"));
        linePaint.setStrokeWidth(Math.max(1, defaultItemHeight / 36f));
    }

    /**
     * Replaces the items. The selection stays where it was, cut to the last item when the new
     * list is shorter (31 days to 28 keeps day 31 as day 28).
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        scroller.forceFinished(true);
        // Going from 31 items to 28 with position 30 selected gives min(30, 27) = 27. An empty
        // list gives max(0, -1) = 0.
        moveTo(Math.min(selectedPosition, Math.max(0, items.size() - 1)));
        requestLayout();
    }

    /**
     * How many rows show at once; an even count gets one more so the selected row sits in the
     * middle.
     */
    public void setItemsVisibleCount(int count) {
        if (count < 1) {
            count = 1;
        }
        // A count of 4 becomes 5. The offset is rebuilt because the item height depends on the
        // count.
        visibleCount = count % 2 == 0 ? count + 1 : count;
        moveTo(selectedPosition);
        requestLayout();
    }

    /**
     * Selects a position from code, without telling the listener. Out-of-range values are cut
     * to the first or last item.
     */
    public void setCurrentPosition(int position) {
        scroller.forceFinished(true);
        // With no items, min(position, -1) is -1, which max lifts to 0.
        moveTo(Math.max(0, Math.min(position, items.size() - 1)));
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void moveTo(int position) {
        selectedPosition = Math.max(0, position);
        offset = selectedPosition * itemHeight();
        invalidate();
    }

    private int itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the height is 0, so the 36dp default is used. With 180 px and 5 rows each
        // row is 36 px, and max(1, ...) keeps the divisor in other methods from reaching zero.
        return h > 0 ? Math.max(1, h / visibleCount) : defaultItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(defaultItemHeight * 0.55f);
        float widest = 0;
        for (String s : items) {
            widest = Math.max(widest, textPaint.measureText(s));
        }
        // One item height is added to the widest text as margin. The text is measured at the size
        // the centre row uses at default height.
        int wantWidth = (int) widest + defaultItemHeight + getPaddingLeft() + getPaddingRight();
        int wantHeight = defaultItemHeight * visibleCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Item height follows the view height, so the offset is rebuilt from the selection.
        offset = selectedPosition * itemHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        int top = getPaddingTop();
        // With 5 rows the band starts two rows below the top padding.
        int centerTop = top + itemHeight * (visibleCount / 2);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, linePaint);
        canvas.drawLine(getPaddingLeft(), centerTop + itemHeight, getWidth() - getPaddingRight(), centerTop + itemHeight, linePaint);

        if (items.isEmpty()) {
            return;
        }
        // One extra row is drawn past each edge for partly visible rows. With offset at 3.4 rows
        // and 5 visible rows, first = 3 - 2 - 1 = 0 and last = 6.
        int first = offset / itemHeight - visibleCount / 2 - 1;
        int last = offset / itemHeight + visibleCount / 2 + 1;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int i = Math.max(0, first); i <= Math.min(items.size() - 1, last); i++) {
            // Rows fade and shrink with their distance from the centre band.
            float itemTop = centerTop + i * itemHeight - offset;
            float distance = Math.abs(itemTop - centerTop) / (float) itemHeight;
            // At distance 2, scale is 1 - 0.24 = 0.76. The 0.6 floor applies from about 3.3 rows
            // away.
            float scale = Math.max(0.6f, 1f - distance * 0.12f);
            textPaint.setTextSize(itemHeight * 0.55f * scale);
            textPaint.setColor(distance < 0.5f ? Color.parseColor("#FF333333") : Color.parseColor("#FFA0A0A0"));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs are centred in the row.
            float baseline = itemTop + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(items.get(i), centerX, baseline, textPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel leaves the event to View and takes no part in scrolling.
        if (!isEnabled() || items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // A finger moving down gives a positive dy, which lowers the offset and brings
                // earlier items into the band.
                offset = clampOffset(offset - (int) dy);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // The finger's velocity is negated because the offset runs opposite to it. The
                // target is then rounded, so a fling ending at 250 px with 36 px rows stops at 7 *
                // 36 = 252.
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
                    // The fling is made to stop on a whole item.
                    scroller.setFinalY(clampOffset(Math.round(scroller.getFinalY() / (float) itemHeight()) * itemHeight()));
                } else {
                    settle();
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // computeScrollOffset still returns true on the call where the scroll ends, so select
            // runs once per completed scroll. A forced finish skips it.
            offset = clampOffset(scroller.getCurrY());
            if (scroller.isFinished()) {
                select();
            }
            invalidate();
        }
    }

    private void settle() {
        // With offset 50 and 36 px rows, round(1.39) = 1 gives a target of 36, reached by a 200 ms
        // scroll of -14. An aligned offset starts no scroll, so it selects at once.
        int target = clampOffset(Math.round(offset / (float) itemHeight()) * itemHeight());
        if (target == offset) {
            select();
        } else {
            scroller.startScroll(0, offset, 0, target - offset, 200);
        }
    }

    private void select() {
        // Rounds to the nearest row and keeps the result inside the item range.
        int position = Math.max(0, Math.min(items.size() - 1, Math.round(offset / (float) itemHeight())));
        if (position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }
    }

    private int maxOffset() {
        // The offset that puts the last item in the band. It is 0 for one item or none.
        return Math.max(0, (items.size() - 1) * itemHeight());
    }

    private int clampOffset(int value) {
        return Math.max(0, Math.min(value, maxOffset()));
    }
}
