/*
 * Shows a centered, non-cancelable payment-success dialog sized from the screen dimensions stored
 * in CommonFileds. onCreate inflates the layout, looks up the three text views and then sizes the
 * window. The public setters write into those views and do nothing if called before onCreate,
 * because the views are still null until then.
 */
package com.jalridor.pos.vendingmachine.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;

public class PaySuccessDialog extends MyDialog {
    /**
     * Kept for the dp-to-px conversion in setWindow.
     */
    private Context context;

    public PaySuccessDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_dialog);
        initView();
        setWindow();
    }

    private TextView tv_vending_arr;
    private TextView tv_had_insert;
    private TextView tv_paysuccess;

    private void initView(){
        tv_vending_arr = (TextView) findViewById(R.id.tv_vending_arr);
        tv_had_insert = (TextView) findViewById(R.id.tv_had_insert);
        tv_paysuccess = (TextView) findViewById(R.id.tv_paysuccess);
    }

    private void setWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // 获取Dialog视图的参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Pads get a third of the longer screen side plus 50dp, e.g. 1920x1080 gives 640px plus
        // the converted 50dp; other devices get nine tenths of the shorter side, e.g. 1080 gives
        // 972px.
        int larger = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int smaller = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        if (CommonFileds.isPad){
            lp.width = larger / 3 + CommonUtils.dp2px(context, 50.0F);
        }else {
            lp.width = smaller * 9 / 10; // 宽度
        }
        // 设置窗口的参数
        dialogWindow.setAttributes(lp);
        // Touches outside the dialog do not dismiss it.
        this.setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setTv_vending_arr(String vending_arr,String language_type){
        if (tv_vending_arr != null)tv_vending_arr.setText(vending_arr);

        // A null language shows the Chinese text; "en" shows English, "cn" and "hk" show Chinese,
        // and any other code leaves the text as the layout set it.
        if (language_type == null) {
            if (tv_paysuccess != null)tv_paysuccess.setText("支付成功！");
        }else {
            if (language_type.equals("en")){
                if (tv_paysuccess != null) tv_paysuccess.setText("Pay success！");
            }else if (language_type.equals("cn")){
                if (tv_paysuccess != null) tv_paysuccess.setText("支付成功！");
            }else if (language_type.equals("hk")){
                if (tv_paysuccess != null) tv_paysuccess.setText("支付成功！");
            }
        }
    }

    public void setTVInsertVisable(){
        // Only reveals the inserted notice; nothing in this class hides it again.
        if (tv_had_insert != null)tv_had_insert.setVisibility(View.VISIBLE);
    }
}
