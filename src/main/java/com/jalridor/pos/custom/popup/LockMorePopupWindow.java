/*
 * Shows a bubble-shaped popup under an anchor view with a single unlock option, and dims the host
 * activity while it is open. The constructor inflates the layout and builds the PopupWindow once.
 * showPopupWindow then equalises row widths, works out a screen position below the anchor with an
 * arrow offset that points at the anchor's centre, and shows the popup. Clicking the unlock row
 * passes the view to the registered OnMyListener and dismisses; any dismissal restores the window
 * alpha through the dismiss listener.
 */
package com.jalridor.pos.custom.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.xujiaji.happybubble.BubbleLayout;

public class LockMorePopupWindow
{
    public interface OnMyListener
    {
        void onViewClick(View v);
    }

    private Activity context;
    private PopupWindow popupWindow;
    private View view;
    private BubbleLayout bubbleLayout;
    private LinearLayout ll;
    private int[] location = new int[2];
    private TextView tv_unlock;

    public LockMorePopupWindow(Activity context)
    {
        this.context = context;
        getPopupWindow();
    }

    /**
     * Places the popup directly below v, centred on it, and shifts it left when it would run past
     * the right screen edge. popWidth must match the popup's real width for the arrow to line up,
     * and the location array is overwritten on each call.
     */
    public void showPopupWindow(View v, int popWidth)
    {
        setMsg();
        v.getLocationOnScreen(location);
        location[1] += v.getHeight();

        // Space from the anchor's centre to the right edge, measured against the current screen
        // width. Example: width 1080, anchor x 900, anchor width 100 gives 130.
        int bet = context.getResources().getDisplayMetrics().widthPixels - location[0] -  (v.getWidth() / 2);

        int pz = popWidth / 2;

        // cz is the room left on the right once half the popup sits right of the anchor centre; a
        // negative value means overflow. Example continuing 130 with popWidth 400: pz is 200 and
        // cz is -70, so x goes from 900+50-200=750 to 680, and the arrow moves to 270 minus half
        // its width, i.e. screen x 950, the anchor centre.
        int cz = bet - pz;
        location[0] += v.getWidth() / 2 - popWidth / 2;
        if(cz >= 0)
        {
            // The popup fits, so the arrow sits at the popup's middle, which is over the anchor
            // centre.
            bubbleLayout.setLookPosition(pz - bubbleLayout.getLookWidth() / 2);
        }else
        {
            cz = Math.abs(cz);

            location[0] = location[0] - cz;
            bubbleLayout.setLookPosition(pz - bubbleLayout.getLookWidth() / 2 + cz);
        }
        bubbleLayout.setLook(BubbleLayout.Look.TOP);
        // Top padding equal to the arrow length keeps the content clear of the arrow drawn along
        // the top.
        bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
        bubbleLayout.invalidate();
        backgroundAlpha(0.6f);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    /**
     * Stretches each child of ll to the container's width so the rows line up. It runs in a posted
     * Runnable because getWidth() only returns a measured value after layout; before layout it
     * reads 0.
     */
    private void setMsg()
    {
        if (ll != null)
        {
            ll.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int maxWidth = ll.getWidth();
                    for (int i = 0; i < ll.getChildCount(); i++)
                    {
                        if (ll.getChildAt(i).getLayoutParams().width != maxWidth)
                            ll.getChildAt(i).getLayoutParams().width = maxWidth;
                    }
                }
            });
        }
    }

    public void dismiss()
    {
        popupWindow.dismiss();
    }

    public boolean isShowing()
    {
        if (popupWindow != null)
            return popupWindow.isShowing();
        return false;
    }

    /**
     * Called from the constructor, where popupWindow is still null, so it takes the init branch
     * there.
     */
    private void getPopupWindow()
    {
        if (null != popupWindow)
        {
            popupWindow.dismiss();
        } else
        {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        view = View.inflate(context, R.layout.popup_lock_more, null);
        bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        tv_unlock =  (TextView) view.findViewById(R.id.tv_unlock);
        popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is what lets older platform versions close a focusable popup on an
        // outside touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A touch that reaches the root view closes the popup; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // Pairs with backgroundAlpha(0.6f) in showPopupWindow so the dimming is undone however the
        // popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        setOnClickListener(tv_unlock);
        setMsg();
    }

    private void setOnClickListener(View view)
    {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }

    /**
     * Shared by the clickable rows: the listener gets the clicked view, which callers can tell
     * apart by id, before the popup closes.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (null != onMyListener)
                onMyListener.onViewClick(v);
            dismiss();
        }
    };

    private OnMyListener onMyListener;
    public void setOnMyListener(OnMyListener onMyListener)
    {
        this.onMyListener = onMyListener;
    }

    /**
     * 设置背景颜色变暗
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Clamps the value into 0..1 and applies it to the whole activity window, so everything
        // behind the popup fades; 1 restores full opacity.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        if (bgAlpha < 0)
            bgAlpha = 0;
        else if (bgAlpha > 1)
            bgAlpha = 1;
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }
}
