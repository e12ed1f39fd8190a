package com.jalridor.pos.common;

import android.app.Activity;
import android.graphics.Rect;

public class ScreenUtil {

    /**
     * 状态栏高度: the top of the window's visible frame.
     */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * 标题栏高度: the app draws its own title bar of CommonFileds.TITLE_HEIGHT dp.
     */
    public static int getTitleHeight(Activity activity) {
        return CommonUtils.dp2px(activity, CommonFileds.TITLE_HEIGHT);
    }
}
