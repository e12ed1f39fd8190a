/*
 * Anchored file menu with seven entries: new, open, import, export, save, upload and download from
 * server. The constructor builds the popup once, and showPopupWindow pins it to the anchor view's
 * screen position. A tap on any entry passes only the tapped view to OnMyListener before the popup
 * closes, so the listener must branch on the view id.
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

public class EditFilePopupWindow {
    public Context context;
    private PopupWindow popupWindow;
    private View view;
    private int[] location = new int[2];//获取在屏幕上的绝对坐标
    private TextView tv_new_menu, tv_open_menu, tv_import, tv_export, tv_save_menu, tv_upload,
            tv_download_from_server;
    private EditFilePopupWindow.OnMyListener onMyListener;

    public EditFilePopupWindow(Context context) {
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

    public void showPopupWindow(View view) {
        view.getLocationOnScreen(location);
        int BaiPopuXOffset = location[0];
        int BaiPopuYOffset = location[1];
        // Offsets are absolute screen coordinates under NO_GRAVITY, so the popup's top-left sits
        // exactly on the anchor's top-left, with no shift.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, BaiPopuXOffset, BaiPopuYOffset);
    }

    private void initPopupWindow() {
        view = View.inflate(context, R.layout.edit_menu_file_popup, null);
        tv_new_menu = view.findViewById(R.id.tv_new_menu);
        // All seven entries share onClickListener, which is already assigned because field
        // initializers run before the constructor body.
        tv_new_menu.setOnClickListener(onClickListener);
        tv_open_menu = view.findViewById(R.id.tv_open_menu);
        tv_open_menu.setOnClickListener(onClickListener);
        tv_import = view.findViewById(R.id.tv_import);
        tv_import.setOnClickListener(onClickListener);
        tv_export = view.findViewById(R.id.tv_export);
        tv_export.setOnClickListener(onClickListener);
        tv_save_menu = view.findViewById(R.id.tv_save_menu);
        tv_save_menu.setOnClickListener(onClickListener);
        tv_upload = view.findViewById(R.id.tv_upload);
        tv_upload.setOnClickListener(onClickListener);
        tv_download_from_server = view.findViewById(R.id.tv_download_from_server);
        tv_download_from_server.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Touches that reach the root, outside the entries, close the popup; returning
                // false leaves the event unconsumed.
                return false;
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onMyListener != null) {
                onMyListener.onViewClick(v);
            }
            // Dismisses after every tap, whether or not a listener is set.
            dismiss();
        }
    };

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnMyListener {
        void onViewClick(View v);
    }

    public void setOnMyListener(EditFilePopupWindow.OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }
}
