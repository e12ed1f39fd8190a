/*
 * Shows short toasts whose view is a custom TextView with white 22sp text, a toast background
 * drawable and 25dp by 15dp padding, placed at the requested gravity.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.pos.R;

/**
 *  提示类
 */
public class MyToast {

    // 吐司显示在中央
    public static void showToastInCenter(Context context,String message){
        showToast(context,message, Gravity.CENTER);
    }



    /**
     *  使用TextView加载到Toast的View视图上
     */
    public static void showToast(Context context,String message, int gravity){

        int pdLeft = CommonUtils.dp2px(context,25);
        int pdTop = CommonUtils.dp2px(context,15);
        TextView textView = new TextView(context);

        textView.setTextColor(context.getResources().getColor(R.color.color_FFFFFF));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);

        textView.setBackgroundResource(R.drawable.bg_toast);
        textView.setText(message);
        textView.setPadding(pdLeft,pdTop,pdLeft,pdTop);
        textView.setIncludeFontPadding(false);

        // makeText only supplies the Toast object. setView then replaces its default view with the
        // styled TextView, so the text shown is the one set on textView.
        Toast toast =   Toast.makeText(context,message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity,0,0);
        toast.setView(textView);
        toast.show();
    }

}
