/*
 * Popup for changing one wait number's status or deleting it. showPopupWindow shows the number in
 * a status-specific colour and places the popup just up and left of the anchor. A tap on the
 * number, or on any of the preparing, made, taken, unclaimed or delete entries, sends the tapped
 * view and the stored WaitNumBean to OnMyListener, and then the popup closes.
 */
package com.jalridor.pos.managermachine.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.managermachine.ManagerMachineActivity;
import com.jalridor.pos.managermachine.bean.WaitNumBean;

public class WaitNumSetPupupWindow {
    public Context context;
    private PopupWindow popupWindow;
    private View view;
    /**
     * Scratch buffer for the anchor's screen coordinates, overwritten on each show.
     */
    private int[] location = new int[2];
    private TextView tv_wait_num, tv_preparing,
            tv_had_mad, tv_meal_had_take, tv_meal_unclaime, tv_delete;
    private OnMyListener onMyListener;
    private WaitNumBean waitNumBean;

    public WaitNumSetPupupWindow(Context context) {
        this.context = context;
        getPopupWindow();
    }

    private void getPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    public void showPopupWindow(View view, WaitNumBean waitNumBean) {
        // A null bean opens nothing and keeps the bean from the previous show.
        if (waitNumBean == null) {
            return;
        }
        this.waitNumBean = waitNumBean;
        tv_wait_num.setText(waitNumBean.wait_num);
        // Each of the four status constants maps to its own colour; any other type keeps the
        // colour from the previous show, since the TextView is reused.
        if (ManagerMachineActivity.TYPE_PREPARING.equals(waitNumBean.type)) {
            tv_wait_num.setTextColor(Color.parseColor("#FFBE3F"));
        } else if (ManagerMachineActivity.TYPE_HAD_MADE.equals(waitNumBean.type)) {
            tv_wait_num.setTextColor(Color.parseColor("#FF6DD400"));
        } else if (ManagerMachineActivity.TYPE_MEAL_TAKEN.equals(waitNumBean.type)) {
            tv_wait_num.setTextColor(Color.parseColor("#FF9B9B9B"));
        } else if (ManagerMachineActivity.TYPE_UNCLAIMED.equals(waitNumBean.type)) {
            tv_wait_num.setTextColor(Color.parseColor("#FFFF6633"));
        }

        view.getLocationOnScreen(location);
        int BaiPopuXOffset = location[0] - CommonUtils.dip2px(context, 20);
        int BaiPopuYOffset = location[1] - CommonUtils.dip2px(context, 20);
        // Shifted up and left by dip2px(context, 20); if that returns 40 for an anchor at (200,
        // 150), the popup's top-left lands at (160, 110).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, BaiPopuXOffset, BaiPopuYOffset);
    }

    private void initPopupWindow() {
        view = View.inflate(context, R.layout.wait_num_set_popup, null);
        tv_wait_num = view.findViewById(R.id.tv_wait_num);
        // The number itself is also clickable and reaches the listener just like the action
        // entries.
        tv_wait_num.setOnClickListener(onClickListener);
        tv_preparing = view.findViewById(R.id.tv_preparing);
        tv_preparing.setOnClickListener(onClickListener);
        tv_had_mad = view.findViewById(R.id.tv_had_mad);
        tv_had_mad.setOnClickListener(onClickListener);
        tv_meal_had_take = view.findViewById(R.id.tv_meal_had_take);
        tv_meal_had_take.setOnClickListener(onClickListener);
        tv_meal_unclaime = view.findViewById(R.id.tv_meal_unclaime);
        tv_meal_unclaime.setOnClickListener(onClickListener);
        tv_delete = view.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Touches that reach the root, outside the entries, dismiss the popup; false
                // leaves the event unconsumed.
                return false;
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onMyListener != null) {
                // The listener tells the action apart by the view id; the bean is the one from the
                // most recent non-null show.
                onMyListener.onViewClick(v, waitNumBean);
            }
            // Closes after every tap, whether or not a listener is set.
            dismiss();
        }
    };

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnMyListener {
        void onViewClick(View v, WaitNumBean waitNumBean);
    }

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }
}
