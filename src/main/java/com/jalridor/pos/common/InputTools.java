package com.jalridor.pos.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class InputTools {

    /**
     * status "open" shows the soft keyboard for the edit text; any other value hides it.
     */
    public static void KeyBoard(EditText txtSearchKey, String status) {
        InputMethodManager imm = (InputMethodManager) txtSearchKey.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if ("open".equals(status)) {
            imm.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
        }
    }
}
