/*
 * Shows a small wait dialog, one third of the display wide, that a touch outside does not close;
 * it can show a message and dims the owning activity while up. showDialog sets the message and
 * layout width, then dims the activity window to alpha 0.6 and shows. dismiss closes it only when
 * its activity is still alive and always restores full opacity.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

public class WaitDialog extends MyDialog {

    private Activity context;

    private View view;
    private TextView tv_msg;

    /**
     * The layout is inflated here and the window sized before show, so onCreate only attaches the
     * ready view.
     */
    public WaitDialog(Activity context) {
        super(context, R.style.WaitDialog);
        this.context = context;

        view = View.inflate(context, R.layout.dialog_wait, null);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        WindowManager m = context.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager ? (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE) : null;
        // One third of the display width, e.g. 1080 pixels gives 360.
        int w = m.getDefaultDisplay().getWidth() / 3;
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置出现的位置
        lp.gravity = Gravity.CENTER;
        lp.width = w;
        this.setCanceledOnTouchOutside(false);
        this.getWindow().setAttributes(lp);
    }

    public void setBg(int id) {
        view.setBackgroundResource(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    public void showDialog(String msg, boolean cancelable) {
        if(!CommonUtils.isCanShow(context,this)){
            return;
        }

        // A blank or null message hides the text row and lets the content wrap; otherwise the
        // trimmed text shows at screenWidth/3 wide, if the view already has layout params.
        if (msg!=null && msg.trim().length() != 0) {
            tv_msg.setText(msg.trim());
            tv_msg.setVisibility(View.VISIBLE);

            if(view!=null && view.getLayoutParams()!=null){
                view.getLayoutParams().width = CommonFileds.screenWidth / 3;
            }
        } else {
            tv_msg.setVisibility(View.GONE);

            if(view!=null && view.getLayoutParams()!=null){
                view.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        }

        // A call while already showing updates only the text and width; it does not dim again or
        // change cancelability.
        if (this.isShowing())
            return;

        // Dims the activity window behind the dialog before it appears.
        backgroundAlpha(0.6f);
        this.setCancelable(cancelable);
        this.show();
    }

    @Override
    public void dismiss(){
        // Unwraps one ContextWrapper layer to find the Activity. super.dismiss runs only while
        // that Activity is not destroyed. If no Activity is found, the dialog stays up.
        Context dialogContext = getContext();
        if (dialogContext instanceof ContextWrapper) {
            dialogContext = ((ContextWrapper)dialogContext).getBaseContext();
        }
        if (dialogContext instanceof Activity) {
            Activity activity = (Activity) dialogContext;
            if(!activity.isDestroyed()){
                super.dismiss();
            }
        }

        try {
            // Runs even when super.dismiss was skipped; any exception here is ignored.
            backgroundAlpha(1.0f);
        }catch (Exception e){
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        if(context==null)
            return;

        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Clamps the value into 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        if (bgAlpha < 0) {
            bgAlpha = 0;
        } else if (bgAlpha > 1) {
            bgAlpha = 1f;
        }

        // This is the whole activity window's opacity, not a dim behind the dialog.
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }
}
