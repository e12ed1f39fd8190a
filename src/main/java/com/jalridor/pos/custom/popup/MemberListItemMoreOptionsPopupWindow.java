/*
 * Shows a bubble popup beneath a member list row, holding a horizontal row of actions built from
 * the DoTypeBean list given to the constructor. Each showPopupWindow call rebuilds the view,
 * adapter and PopupWindow through initPopupWindow. It then places the bubble under the anchor at a
 * fixed 500dp width, points the arrow at the anchor centre and keeps the popup inside the screen's
 * right edge. Tapping an action passes its doType to CommonFileds.memberManageFragment.switchRight
 * and closes the popup; the activity window is dimmed while the popup shows and restored on
 * dismiss.
 */
package com.jalridor.pos.custom.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.ScreenUtil;
import com.jalridor.pos.manage.adapter.MemberAdapter;
import com.jalridor.pos.manage.adapter.MemberListItemMoreAdapter;
import com.jalridor.pos.manage.bean.DoTypeBean;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.view.MyRecycleView;
import com.xujiaji.happybubble.BubbleLayout;

import java.util.ArrayList;

public class MemberListItemMoreOptionsPopupWindow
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
    private MyRecycleView recyclerView;
    public MemberListItemMoreAdapter adapter;
    public MemberAdapter memberAdapter;
    private ArrayList<DoTypeBean> items;
    public MemberApplyList.MemberApplyBean theMember;
    /**
     * Measured once in the constructor and subtracted from the y position on phones.
     */
    private int titleHeight;

    public MemberListItemMoreOptionsPopupWindow(Activity context, ArrayList<DoTypeBean> items, MemberApplyList.MemberApplyBean theMember)
    {
        this.context = context;
        titleHeight = ScreenUtil.getTitleHeight(context);
        context.getResources();
        this.items = items;
        this.theMember = theMember;

        getPopupWindow();
    }

    /**
     * v is the anchor; the popup's top is placed half of v's bottom padding above v's bottom edge.
     */
    public void showPopupWindow(View v, int _popWidth)
    {
        // Recreates popupWindow and its adapter, so each show reflects the current contents of
        // items; the PopupWindow built in the constructor is replaced without being shown.
        initPopupWindow();

        // the passed width is ignored; the popup is laid out for a fixed 500dp width
        int popWidth = CommonUtils.dip2px(context, 500);

        setMsg();
        v.getLocationOnScreen(location);
        location[1] += v.getHeight() - v.getPaddingBottom() / 2;

        // This is the right edge used for the overflow check: the larger stored dimension on
        // tablets and the smaller on phones, so a tablet is measured as landscape and a phone as
        // portrait.
        int screenMax =  (CommonFileds.isPad) ? Math.max(CommonFileds.screenHeight, CommonFileds.screenWidth) : Math.min(CommonFileds.screenHeight, CommonFileds.screenWidth);
        int bet = screenMax - location[0] -  (v.getWidth() / 2);

        int pz = popWidth / 2;

        // A negative cz is how far a centred popup would overrun that edge. Example: screenMax
        // 1920, anchor x 1700, width 100 gives bet 170. With popWidth 1000 (500dp at 2x density),
        // pz is 500 and cz is -330, so x becomes 1700+50-500-330=920 and the right edge lands at
        // 1920. The arrow offset grows by 330 and stays at x 1750.
        int cz = bet - pz;
        location[0] += v.getWidth() / 2 - popWidth / 2;
        if(cz >= 0)
        {
            bubbleLayout.setLookPosition(pz - bubbleLayout.getLookWidth() / 2);
        }else
        {
            cz = Math.abs(cz);

            location[0] = location[0] - cz;
            bubbleLayout.setLookPosition(pz - bubbleLayout.getLookWidth() / 2 + cz);
        }
        bubbleLayout.setLook(BubbleLayout.Look.TOP);
        bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
        bubbleLayout.invalidate();
        // On phones the title height measured in the constructor is taken off y before showing.
        if(!CommonFileds.isPad)
            location[1] -= titleHeight;
        backgroundAlpha(0.6f);

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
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
        view = View.inflate(context, R.layout.popup_more_options_do, null);
        bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);
        recyclerView = (MyRecycleView) view.findViewById(R.id.recyclerView);
        // A horizontal layout puts the actions side by side in one row.
        LinearLayoutManager manager=new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false);

        recyclerView.setLayoutManager(manager);
        adapter = new MemberListItemMoreAdapter(context, items);

        // pos indexes items, the same list handed to the adapter, so the clicked entry's doType is
        // the value passed to switchRight before the popup closes.
        adapter.setOnItemClickListener(new MemberListItemMoreAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                Log.e("zzz", items.get(pos).text);
                String doType = items.get(pos).doType;

                CommonFileds.memberManageFragment.switchRight(doType);
                dismiss();
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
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
        // Undoes the 0.6 dimming applied in showPopupWindow, whatever closed the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        setMsg();
    }

    private void setOnClickListener(View view)
    {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }

    /**
     * Forwards the clicked view to onMyListener if one is set, then closes the popup.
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
        // Clamps the value into 0..1 and applies it to the whole activity window; 1 restores full
        // opacity.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        if (bgAlpha < 0)
            bgAlpha = 0;
        else if (bgAlpha > 1)
            bgAlpha = 1;
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    private void setMsg()
    {
    }
}
