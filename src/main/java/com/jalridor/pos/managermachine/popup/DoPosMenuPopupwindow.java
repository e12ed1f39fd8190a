/*
 * Anchored menu with rename, save-as and delete entries for one MealMenuData. The constructor
 * builds the popup once. showPopupWindow stores the menu data and pins the popup to the anchor's
 * screen position. A tap on any entry sends the tapped view and that stored data to the registered
 * OnMyListener, then closes the popup, so callers tell the entries apart by the view id.
 */
package com.jalridor.pos.managermachine.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.managermachine.bean.MealMenuData;

public class DoPosMenuPopupwindow {
    public Context context;
    private PopupWindow popupWindow;
    private View view;
    private int[] location = new int[2];//获取在屏幕上的绝对坐标
    private TextView tv_menu_rename, tv_menu_save_as, tv_menu_delete;
    private DoPosMenuPopupwindow.OnMyListener onMyListener;
    private MealMenuData mealMenuData;

    public DoPosMenuPopupwindow(Context context) {
        this.context = context;
        getPopupWindow();
    }

    /**
     * Only called from the constructor, where popupWindow is still null, so it always ends in
     * initPopupWindow.
     */
    private void getPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    public void showPopupWindow(View view, MealMenuData mealMenuData) {
        this.mealMenuData = mealMenuData;
        view.getLocationOnScreen(location);
        int BaiPopuXOffset = location[0];
        int BaiPopuYOffset = location[1];
        // With NO_GRAVITY the offsets count from the screen's top-left, so the popup's corner
        // lands on the anchor's corner: an anchor at (120, 300) puts the popup at (120, 300).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, BaiPopuXOffset, BaiPopuYOffset);
    }

    private void initPopupWindow() {
        view = View.inflate(context, R.layout.do_pos_menu, null);
        tv_menu_rename = view.findViewById(R.id.tv_menu_rename);
        // onClickListener is already assigned here, because field initializers run before the
        // constructor body that calls this method.
        tv_menu_rename.setOnClickListener(onClickListener);
        tv_menu_save_as = view.findViewById(R.id.tv_menu_save_as);
        tv_menu_save_as.setOnClickListener(onClickListener);
        tv_menu_delete = view.findViewById(R.id.tv_menu_delete);
        tv_menu_delete.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Returning false leaves the touch unconsumed; taps on the entries go to their own
                // click listeners instead.
                return false;
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onMyListener != null) {
                onMyListener.onViewClick(v, mealMenuData);
            }
            // Closes even when no listener is registered.
            dismiss();
        }
    };

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnMyListener {
        void onViewClick(View v, MealMenuData mealMenuData);
    }

    public void setOnMyListener(DoPosMenuPopupwindow.OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }
}
