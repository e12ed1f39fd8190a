/*
 * An EditText that reports a tap released over its right-hand compound drawable to a listener and
 * stops taking focus while that icon is used.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DrawableEditText extends AppCompatEditText {
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;
    private OnDroRightClickListener onDropRightClickListener;

    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawrRightClickListener(OnDroRightClickListener onDropRightClickListener) {
        this.onDropRightClickListener = onDropRightClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right
            // icon; without one, touches are handled as normal.
            Drawable drawable = getCompoundDrawables()[DRAWABLE_RIGHT];
            if (drawable != null) {
                //点击在有效区域内
                if (event.getX() >= (getWidth() - getPaddingRight() - drawable.getIntrinsicWidth())) {
                    setFocusableInTouchMode(false);
                    setFocusable(false);
                    if (onDropRightClickListener!= null) {
                        onDropRightClickListener.onDroRightClick();
                    }
                }else {
                    // A tap on the text area makes the field focusable again after an icon tap
                    // turned focus off.
                    setFocusableInTouchMode(true);
                    setFocusable(true);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnDroRightClickListener {
        void onDroRightClick();
    }
}
