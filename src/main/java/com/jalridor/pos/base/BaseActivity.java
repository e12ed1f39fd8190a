/*
 * Base screen that applies the shared start-up setup to every activity. In onCreate it forces
 * landscape, applies the saved POS language, removes the title and status bars and keeps the
 * screen on. It also adds itself to the shared CommonFileds.activities list, and onDestroy removes
 * it again. Key presses go to an optional scan listener instead of the default handling. Bugtags
 * receives resume, pause and touch events only when the build is not a debug build.
 */
package com.jalridor.pos.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bugtags.library.Bugtags;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

public class BaseActivity extends FragmentActivity {

    private Context context;
    private OnScanListener onScanListener;
    public boolean isScanHandle;
    /**
     * Starts as true, so Bugtags calls are skipped until onCreate reads the real build type.
     */
    protected boolean isDebugApk = true;
    /**
     * Stays at 0 unless a subclass sets it before onCreate runs, in which case onCreate keeps that
     * value.
     */
    protected int maxTitleHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        context = this;

        //强制为横屏
        CommonUtils.screen_orientation_landscape(this,true,0);
        //设置系统语言
        CommonUtils.setPOSLanguage(context, CommonFileds.currentLanguage);
		//隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before content is set, so the title and fullscreen
        // flags come before super.onCreate.
        super.onCreate(savedInstanceState);

        //判断是否为debug版
        isDebugApk = CommonUtils.isDebugApk(context);

        CommonUtils.setScreenSizeToGloble(context);//获取当前屏幕大小,存入全局变量

        //记录已打开的activity
        CommonFileds.activities.add(this);
        // Only a non-positive value is replaced, so a positive height set by a subclass survives.
        if (0 >= maxTitleHeight) {
            maxTitleHeight = CommonUtils.dp2px(context, 50);
        }

        // 强制常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Sets the weights only when both views are found and exactly two weights are given; otherwise
     * it does nothing. A null array throws at the length check, and views whose params are not
     * LinearLayout params throw on the cast.
     */
    protected void setWeight(int resId1, int resId2, float[] weights) {
        View view1 = this.findViewById(resId1);
        View view2 = this.findViewById(resId2);
        if (null != view1 && null != view2 && 2 == weights.length) {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) view2.getLayoutParams();

            lp1.weight = weights[0];
            lp2.weight = weights[1];
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While a listener is set it gets every key, including back, and its return value replaces
        // the default handling entirely.
        if (null != this.onScanListener) {

            return this.onScanListener.onScanListener(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Passing null restores the normal onKeyDown behaviour.
     */
    protected void setOnScanListener(OnScanListener onScanListener) {

        this.onScanListener = onScanListener;
    }

    public interface OnScanListener {

        /**
         * Returning true reports the key as consumed.
         */
        boolean onScanListener(int keyCode, KeyEvent event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每个activity都需要进行的：1、强制为横屏；2、设置系统语言
        CommonUtils.screen_orientation_landscape(this,true,0);
        //设置系统语言
        CommonUtils.setPOSLanguage(this, CommonFileds.currentLanguage);
        // The Bugtags resume, pause and touch hooks use the same debug check, so they are either
        // all active or all skipped.
        if (!isDebugApk) {
            Bugtags.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isDebugApk) {
            Bugtags.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Keeps the shared list from holding activities that have already been destroyed.
        CommonFileds.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isDebugApk) {
            // Touches are reported before normal dispatch, and the report does not change the
            // dispatch result.
            Bugtags.onDispatchTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
