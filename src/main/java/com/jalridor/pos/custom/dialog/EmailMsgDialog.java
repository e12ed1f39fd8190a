/*
 * Shows a read-only message with a title, recipient, subject and body, closed by the close button
 * or a touch outside. The window is half the screen width on a pad; otherwise it is 40 px less
 * than the screen height.
 */
package com.jalridor.pos.custom.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

public class EmailMsgDialog extends MyDialog {
    private TextView tv_share_title;
    private TextView tv_to;
    private TextView tv_subject;
    private TextView tv_share_content;
    private ImageButton iv_close;

    private String send_to;
    private String msubject;
    private String send_content;
    private String title_name;
    private String type;

    private BaseActivity context;

    public EmailMsgDialog(BaseActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_email_msg);

        initView();
        setWindow();

    }


    private void initView(){
        tv_share_title = findViewById(R.id.tv_share_title);
        tv_to = findViewById(R.id.tv_to);
        tv_subject = findViewById(R.id.tv_subject);
        tv_share_content = findViewById(R.id.tv_share_content);

        //关闭
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams para = window.getAttributes();
        // On phones the width is taken from screenHeight; for example, a screenHeight of 1920
        // gives a 1880 px wide window.
        para.width = CommonFileds.screenWidth * 1 / 2;
        if (!CommonFileds.isPad){
            para.width = CommonFileds.screenHeight - 40;
        }
        window.setAttributes(para);
        setCanceledOnTouchOutside(true);

        // 背景
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_close:
                    dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * show() runs first because, on the first show, onCreate creates the text views; setting text
     * before that would hit null fields. The texts come from the parameters, not the stored
     * fields.
     */
    public void showDialog( String title_name,String send_to,String msubject,String send_content) {
        if(!CommonUtils.isCanShow(context,this)) return;
        this.send_to = send_to;
        this.send_content = send_content;
        this.msubject = msubject;
        this.title_name = title_name;
        show();

        tv_share_title.setText(title_name);
        tv_to.setText(send_to);
        tv_subject.setText(msubject);
        tv_share_content.setText(send_content);
    }
}
