/*
 * Shows the member menu as a bubble popup next to an anchor view, with five text rows whose clicks
 * go to a registered OnMyListener before the popup closes. The constructor inflates the layout and
 * wires the rows once. showPopupWindow refreshes the row texts, then places the bubble using the
 * static popupWidth and popupHeight. On tablets it sits beside the anchor, right or left and
 * vertically centred on it; on phones it sits above the anchor, horizontally centred. The host
 * activity is dimmed while the popup is open and restored from the dismiss listener.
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
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.ScreenUtil;
import com.xujiaji.happybubble.BubbleLayout;

public class MemberPopupWindow
{
    public interface OnMyListener
    {
        void onViewClick(View v);
    }

    private Activity context;
    private PopupWindow popupWindow;
    private View view;
    private BubbleLayout bubbleLayout;
    private int[] location = new int[2];
    private TextView tv_select_member, tv_new_member, tv_review_member, tv_purchase_rcords, tv_member_manage;

    /**
     * Popup size read by showPopupWindow for placement. Being static, it is shared by all
     * instances, and values that differ from the real size put the bubble and arrow off the
     * anchor.
     */
    public static int popupWidth, popupHeight;
    /**
     * 10dp in pixels, the gap left between the phone popup and the top of the anchor.
     */
    private int dp10;

    public MemberPopupWindow(Activity context)
    {
        this.context = context;
        dp10= CommonUtils.dp2px(context, 10);

        getPopupWindow();
    }

    /**
     * isRight picks the side on tablets only; on phones it is forced to false and the bubble goes
     * above the anchor. On phones the status bar height is also taken off y before any placement.
     */
    public void showPopupWindow(View v, boolean isRight)
    {
        int titleHeight = 0;
        if(!CommonFileds.isPad)
        {
            titleHeight = ScreenUtil.getStatusHeight(context);
            isRight = false;
        }

        setMsg();
        v.getLocationOnScreen(location);
        location[1] -= titleHeight;

        int padding;

        // padding becomes the arrow's offset along its edge; on tablets it starts as the gap that
        // centres the arrow on the anchor's height.
        if(CommonFileds.isPad)
            padding = (v.getHeight() - bubbleLayout.getLookLength()) / 2;
        else
            padding = bubbleLayout.getLookLength();

        int offsetY = 0;
        if(CommonFileds.isPad)
        {
            // Moving the popup up by offsetY centres it on the anchor, and adding offsetY to
            // padding keeps the arrow on the anchor. Example: anchor height 80, arrow length 20
            // and popupHeight 300 give padding 30 and offsetY 110. The popup top is then 110 above
            // the anchor top, and the arrow starts 140 down, spanning the anchor's middle 30..50.
            offsetY = popupHeight / 2 - v.getHeight() / 2;
        }

        if(CommonFileds.isPad)
        {
            if(isRight)
            {
                bubbleLayout.setLook(BubbleLayout.Look.LEFT);
                bubbleLayout.setPadding(bubbleLayout.getLookLength(), 0, 0, 0);
                // On the right side the popup starts at the anchor's right edge with its arrow on
                // the left; otherwise it ends at the anchor's left edge with the arrow on the
                // right.
                location[0] = location[0] + v.getWidth();
            }else
            {
                bubbleLayout.setLook(BubbleLayout.Look.RIGHT);
                bubbleLayout.setPadding(0, 0, bubbleLayout.getLookLength(), 0);
                location[0] = location[0] - popupWidth;
            }
            padding += offsetY;
            location[1] -= offsetY;
        }else
        {
            bubbleLayout.setLook(BubbleLayout.Look.BOTTOM);
            bubbleLayout.setPadding(0, 0, 0, bubbleLayout.getLookLength());
            // On phones the popup is centred above the anchor. Example: anchor x 100, width 200
            // and popupWidth 400 give x 0; y is the anchor top minus popupHeight minus the 10dp
            // gap.
            location[0] = location[0] + (v.getWidth() - popupWidth) / 2;
            padding = popupWidth / 2 - bubbleLayout.getLookLength();
            location[1] = location[1] - popupHeight - dp10;
        }
        bubbleLayout.setLookPosition(padding);

        bubbleLayout.invalidate();
        backgroundAlpha(0.6f);

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
    }
    
    /**
     * Reapplies the row strings on each show; the null check skips this until initPopupWindow has
     * found the views.
     */
    private void setMsg()
    {
        if(tv_select_member != null)
        {
            tv_select_member.setText(R.string.str_select_member);
            tv_new_member.setText(R.string.str_new_member);
            tv_review_member.setText(R.string.str_review_member);
            tv_purchase_rcords.setText(R.string.str_purchase_rcords);
            tv_member_manage.setText(R.string.str_member_manage);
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
     * Only called from the constructor, where popupWindow is null, so it builds the window there.
     */
    private void getPopupWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        view = View.inflate(context, R.layout.popup_member, null);
        bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);
        tv_select_member = (TextView) view.findViewById(R.id.tv_select_member);
        tv_new_member = (TextView) view.findViewById(R.id.tv_new_member);
        tv_review_member = (TextView) view.findViewById(R.id.tv_review_member);
        tv_purchase_rcords = (TextView) view.findViewById(R.id.tv_purchase_rcords);
        tv_member_manage = (TextView) view.findViewById(R.id.tv_member_manage);

        popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets older platform versions close a focusable popup on an outside
        // touch or the back key.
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
        // Restores full opacity after the 0.6 dimming from showPopupWindow, however the popup was
        // closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        setOnClickListener(tv_select_member);
        setOnClickListener(tv_new_member);
        setOnClickListener(tv_review_member);
        setOnClickListener(tv_purchase_rcords);
        setOnClickListener(tv_member_manage);

        setMsg();
    }

    private void setOnClickListener(View view)
    {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }

    /**
     * Shared by all five rows: the listener receives the clicked view, so callers tell rows apart
     * by its id, and then the popup closes.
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
        // Clamps the value into 0..1 and applies it to the whole activity window behind the popup.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        if (bgAlpha < 0)
            bgAlpha = 0;
        else if (bgAlpha > 1)
            bgAlpha = 1;
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }
}
