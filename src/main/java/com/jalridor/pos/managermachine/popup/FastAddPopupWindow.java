/*
 * On-screen numeric keypad for typing a wait number and handing it back with a caller-chosen type
 * tag. showPopupWindow records the type, clears any earlier digits and opens the keypad beside the
 * anchor view. Digit keys append, and delete removes the last character. The confirm key reports
 * the digits, the type and an empty remark to OnMyListener, then clears the field while the keypad
 * stays open. Only the close icon dismisses it from inside, and every key except close plays a
 * click sound first.
 */
package com.jalridor.pos.managermachine.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.managermachine.shadow.ShadowLayout;

public class FastAddPopupWindow {
    private Context context;
    private PopupWindow popupWindow;
    private View view;
    private int[] location = new int[2];//获取在屏幕上的绝对坐标
    private ImageView iv_close;
    private TextView tv_add_wait_num;
    private ShadowLayout sl_one, sl_two, sl_three, sl_four, sl_five, sl_six,
            sl_seven, sl_eight, sl_nine, sl_zero, sl_delete, sl_sure;
    private FastAddPopupWindow.OnMyListener onMyListener;
    /**
     * Tag passed back unchanged with each confirmed number; it is replaced on every show.
     */
    private String type = "";

    public FastAddPopupWindow(Context context) {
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

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showPopupWindow(View view, String type) {
        this.type = type;
        // Clears digits left from a previous session, since the same TextView is reused across
        // shows.
        tv_add_wait_num.setText("");
        view.getLocationOnScreen(location);
        int BaiPopuXOffset = location[0] - CommonUtils.dip2px(context, 15);
        int BaiPopuYOffset = location[1] - CommonUtils.dip2px(context, 15);
        // The popup's top-left goes to the anchor's right edge and top, pulled up and left by
        // dip2px(context, 15). If that returns 30 and the anchor sits at (100, 200) with width
        // 300, the popup appears at (370, 170).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, BaiPopuXOffset + view.getWidth(), BaiPopuYOffset);
    }

    private void initPopupWindow() {

        view = View.inflate(context, R.layout.fastpopup, null);
        // Display only: tv_add_wait_num gets no click listener and is the sole buffer for the
        // typed digits.
        tv_add_wait_num = view.findViewById(R.id.tv_add_wait_num);

        sl_one = view.findViewById(R.id.sl_one);
        sl_one.setOnClickListener(onClickListener);
        sl_two = view.findViewById(R.id.sl_two);
        sl_two.setOnClickListener(onClickListener);
        sl_three = view.findViewById(R.id.sl_three);
        sl_three.setOnClickListener(onClickListener);
        sl_four = view.findViewById(R.id.sl_four);
        sl_four.setOnClickListener(onClickListener);
        sl_five = view.findViewById(R.id.sl_five);
        sl_five.setOnClickListener(onClickListener);
        sl_six = view.findViewById(R.id.sl_six);
        sl_six.setOnClickListener(onClickListener);
        sl_seven = view.findViewById(R.id.sl_seven);
        sl_seven.setOnClickListener(onClickListener);
        sl_eight = view.findViewById(R.id.sl_eight);
        sl_eight.setOnClickListener(onClickListener);
        sl_nine = view.findViewById(R.id.sl_nine);
        sl_nine.setOnClickListener(onClickListener);
        sl_zero = view.findViewById(R.id.sl_zero);
        sl_zero.setOnClickListener(onClickListener);
        sl_delete = view.findViewById(R.id.sl_delete);
        sl_delete.setOnClickListener(onClickListener);
        sl_sure = view.findViewById(R.id.sl_sure);
        sl_sure.setOnClickListener(onClickListener);
        iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);

        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // These override the focusable flag given to the constructor. Touches outside do not close
        // the keypad and it does not take focus, so it stays up across taps elsewhere until
        // iv_close or dismiss().
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sl_one:
                    CommonUtils.playButtonClickSound(context);
                    // Digits are appended with no length limit.
                    tv_add_wait_num.append("1");
                    break;
                case R.id.sl_two:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("2");
                    break;
                case R.id.sl_three:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("3");
                    break;
                case R.id.sl_four:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("4");
                    break;
                case R.id.sl_five:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("5");
                    break;
                case R.id.sl_six:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("6");
                    break;
                case R.id.sl_seven:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("7");
                    break;
                case R.id.sl_eight:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("8");
                    break;
                case R.id.sl_nine:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("9");
                    break;
                case R.id.sl_zero:
                    CommonUtils.playButtonClickSound(context);
                    tv_add_wait_num.append("0");
                    break;
                case R.id.sl_delete:
                    CommonUtils.playButtonClickSound(context);
                    // The text is trimmed before deleting; an empty field returns early after the
                    // click sound, with nothing else changed.
                    String digits = tv_add_wait_num.getText().toString().trim();
                    if (digits.length() == 0) {
                        return;
                    }
                    // Drops the last character, so "123" becomes "12".
                    digits = digits.substring(0, digits.length() - 1);
                    tv_add_wait_num.setText(digits);
                    break;
                case R.id.sl_sure:
                    CommonUtils.playButtonClickSound(context);
                    String waitNum = tv_add_wait_num.getText().toString().trim();
                    // An empty entry is not reported and leaves the keypad as it is.
                    if (waitNum.length() == 0) {
                        return;
                    }
                    if (onMyListener != null) {
                        onMyListener.onViewClick(v, waitNum, type, "");
                    }
                    // Cleared after reporting, so the next number can be typed without closing the
                    // keypad.
                    tv_add_wait_num.setText("");
                    break;
                case R.id.iv_close:
                    // Close plays no sound and sends no callback.
                    dismiss();
                    break;
            }
        }
    };

    public interface OnMyListener {
        /**
         * falg receives the typed digits; this class always passes an empty remark.
         */
        void onViewClick(View v, String falg, String type, String remark);
    }

    public void setOnMyListener(FastAddPopupWindow.OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }
}
