/*
 * Centered dialog that asks for a menu name for one of three actions, selected by the type string:
 * rename, save as, or create a new menu. showPopupWindow stores the type and MealMenuData,
 * pre-fills the name field with the menu's current name and sets a matching prompt. Both the
 * return and confirm buttons hand the view, the stored data, the type and the trimmed name to
 * OnMyListener, then close the dialog.
 */
package com.jalridor.pos.managermachine.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.managermachine.bean.MealMenuData;

public class RenameAndSaveAsPopupwindow {
    public Activity context;
    private PopupWindow popupWindow;
    private View view;
    private int[] location = new int[2];//获取在屏幕上的绝对坐标
    private TextView tv_rename_or_save_as, tv_rename_return, tv_rename_sure;
    private EditText et_rename_or_save_as;
    private RenameAndSaveAsPopupwindow.OnMyListener onMyListener;
    private MealMenuData mealMenuData;
    private String type;

    public RenameAndSaveAsPopupwindow(Activity context) {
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

    public void showPopupWindow(View view, String type, MealMenuData mealMenuData) {
        this.mealMenuData = mealMenuData;
        this.type = type;
        if (this.et_rename_or_save_as != null) {
            // A null MealMenuData, as when creating a menu, leaves the field empty.
            this.et_rename_or_save_as.setText(mealMenuData == null ? "" : mealMenuData.menu_name);
        }
        // type must be non-null. The "rename" and "save-as" prompts read menu_name, so they need
        // non-null data, and a type other than the three keeps the prompt from the previous show.
        if (type.equals("rename")) {
            this.tv_rename_or_save_as.setText("重命名：您將為<" + mealMenuData.menu_name + ">重命名？");
        } else if (type.equals("save-as")) {
            this.tv_rename_or_save_as.setText("另存為：您將為<" + mealMenuData.menu_name + ">另存為？");
        } else if (type.equals("newly_build")) {
            this.tv_rename_or_save_as.setText("請輸入餐牌名:");
        }
        // Centered in the window, so the anchor only supplies the window and its position is not
        // used.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void initPopupWindow() {
        view = View.inflate(context, R.layout.rename_and_save_as, null);
        tv_rename_or_save_as = view.findViewById(R.id.tv_rename_or_save_as);
        et_rename_or_save_as = view.findViewById(R.id.et_rename_or_save_as);
        tv_rename_return = view.findViewById(R.id.tv_rename_return);
        tv_rename_return.setOnClickListener(onClickListener);
        tv_rename_sure = view.findViewById(R.id.tv_rename_sure);
        tv_rename_sure.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onMyListener != null) {
                // The name is read only when a listener is set. It is sent for the return button
                // too, so the listener must check the view id to tell cancel from confirm.
                String name = et_rename_or_save_as.getText().toString().trim();
                onMyListener.onViewClick(v, mealMenuData, type, name);
            }
            // Closes after either button, whether or not a listener is set.
            dismiss();
        }
    };

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnMyListener {
        void onViewClick(View v, MealMenuData mealMenuData, String type, String name);
    }

    public void setOnMyListener(RenameAndSaveAsPopupwindow.OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }
}
