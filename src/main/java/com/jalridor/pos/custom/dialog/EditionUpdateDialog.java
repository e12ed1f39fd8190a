/*
 * Tells the user about a new app version and can download and install it. showDialog stores
 * whether an update is needed, the message and the download URL. setUI then shows either a single
 * confirm button or an update/cancel pair. Pressing update switches to a progress view, and
 * HttpUtils downloads the APK to a fixed external-storage path. On success the system package
 * installer is launched with an ACTION_VIEW intent. Back is consumed while the dialog shows and
 * outside touches do not cancel it.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.view.MyProgressBar;

import java.io.File;

/**
 * 版本更新 Dialog
 */
public class EditionUpdateDialog extends MyDialog {

    private Context context;

    private TextView tv_title;
    private LinearLayout ll_update;
    private TextView tv_progress;
    private MyProgressBar pb;
    private TextView tv_msg;
    private TextView tv_confirm;
    /**
     * Must be set before the first show, because onCreate reads it once to choose the beta file
     * path.
     */
    public boolean betaVersion;

    /**
     * Set by showDialog and read by setUI and the update button; url stays null until showDialog
     * runs.
     */
    private boolean isNeedUpdate = false;
    private String msg = null;
    private String url = null;

    private String filePath;
    private String betaFilePath;
    private TextView tv_update;
    private TextView tv_cancel;
    private HttpUtils httpUtils;
    private String str_load_success;
    private String str_load_failed;

    public EditionUpdateDialog(Context context) {
        super(context);
        this.context = context;
        str_load_success = context.getString(R.string.str_load_success);
        str_load_failed = context.getString(R.string.str_load_failed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edition_update);

        httpUtils = new HttpUtils();

        // Both APKs go under pos/app on external storage; only the path chosen below is used.
        filePath = Environment.getExternalStorageDirectory().toString()
                + File.separator + "pos/app/POS.apk";
        betaFilePath = Environment.getExternalStorageDirectory().toString()
                + File.separator + "pos/app/POS_beta.apk";

        if (betaVersion) {
            filePath = betaFilePath;
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_update = (LinearLayout) findViewById(R.id.ll_update);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        pb = (MyProgressBar) findViewById(R.id.pb);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        setOnClickListener(tv_confirm);
        setOnClickListener(tv_update);
        setOnClickListener(tv_cancel);
        CommonUtils.setWaterRippleForView(context,tv_confirm);
        CommonUtils.setWaterRippleForView(context,tv_update);
        CommonUtils.setWaterRippleForView(context,tv_cancel);


        setUI();


        // Returning true while the dialog is showing consumes Back, so it cannot close the dialog.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && EditionUpdateDialog.this.isShowing()) {
                    return true;
                }
                return false;
            }
        });

        setWindow();
    }

    /**
     * Makes the view clickable and attaches the shared listener, whose switch on the view id tells
     * the three buttons apart.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both buttons dismiss. The download callbacks check isShowing, so after a cancel
                // they no longer update the views or install.
                case R.id.tv_cancel:
                case R.id.tv_confirm:
                    EditionUpdateDialog.this.dismiss();
                    break;
                case R.id.tv_update:
                    // Swaps the message and buttons for the progress area, keeping cancel visible,
                    // and starts the download with the URL stored by showDialog.
                    ll_update.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    tv_confirm.setVisibility(View.GONE);
                    tv_update.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    downLoadApp(url);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets progress to 0 % and hides the progress area. A null message shows as empty text,
     * otherwise it is trimmed. isNeedUpdate decides between confirm alone and update plus cancel.
     */
    private void setUI() {
        pb.setProgress(0);
        tv_progress.setText("0 %");
        ll_update.setVisibility(View.GONE);
        tv_msg.setVisibility(View.VISIBLE);
        if (msg != null) {
            tv_msg.setText(msg.trim());
        }else{
            tv_msg.setText("");
        }

        if (isNeedUpdate) {
            tv_confirm.setVisibility(View.GONE);
            tv_update.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
        } else {
            tv_confirm.setVisibility(View.VISIBLE);
            tv_update.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
        }

        tv_title.setText(R.string.str_edition_update);
        tv_confirm.setText(R.string.str_sure);
        tv_update.setText(R.string.str_update);
        tv_cancel.setText(R.string.str_cancel);

    }

    /**
     * Before the first show the views do not exist, so setUI is skipped; onCreate then calls setUI
     * with the stored values. On later shows the views are refreshed here.
     */
    public void showDialog(boolean isNeedUpdate, String msg, String url) {
        if(!CommonUtils.isCanShow(context,this)) return;
        this.isNeedUpdate = isNeedUpdate;
        this.msg = msg;
        this.url = url;
        if (tv_title != null) {
            setUI();
        }
        show();
    }

    /**
     * maxScreen and minScreen are the larger and smaller screen sides, so orientation does not
     * matter. A 1920x1200 pad gets 640 px; a 1080x1920 phone gets 972 px.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams para = window.getAttributes();
        int maxScreen = CommonFileds.screenWidth;
        int minScreen = CommonFileds.screenHeight;
        if(CommonFileds.screenWidth > CommonFileds.screenHeight){
            maxScreen = CommonFileds.screenWidth;
            minScreen = CommonFileds.screenHeight;
        }else{
            maxScreen = CommonFileds.screenHeight;
            minScreen = CommonFileds.screenWidth;
        }
        if(CommonFileds.isPad) {
            para.width = maxScreen / 3;
        }else{
            para.width = minScreen * 9 / 10;
        }
        window.setAttributes(para);
        setCanceledOnTouchOutside(false);
        // 背景
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    private void downLoadApp(String url) {

        // Android 9 blocks cleartext HTTP by default, so on API 28 and above every "http:" in the
        // URL becomes "https:".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// 9.0
            if(url!=null && url.contains("http:")){
                url = url.replace("http:","https:");
            }
        }

        // Deleting the old file first means the resume flag below cannot continue from an earlier
        // download; each download starts from byte zero.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        httpUtils.download(
                url, filePath,
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                new RequestCallBack<File>() {@Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // A success toast, the installer launch and the dismissal happen only while
                    // the dialog is still showing.
                    if (EditionUpdateDialog.this.isShowing()) {
                        MyToast.showToastInCenter(context,str_load_success);
                        installApp(filePath);
                        try {
                            EditionUpdateDialog.this.dismiss();

                        } catch (Exception e) {
                        }
                    }

                }

                    @Override
                    public void onFailure(HttpException exception, String strMsg) {
                        if (EditionUpdateDialog.this.isShowing()) {
                            MyToast.showToastInCenter(context,str_load_failed+"\n"+strMsg);
                            try {
                                EditionUpdateDialog.this.dismiss();
                            } catch (Exception e) {
                            }
                        }

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        if (EditionUpdateDialog.this.isShowing()) {
                            // For 512000 of 2048000 bytes the progress is 25. With total 0, the
                            // float division gives NaN or infinity, which the int cast turns into
                            // 0 or Integer.MAX_VALUE.
                            int progress = (int) (current * 100f / total);
                            pb.setProgress(progress);
                            tv_progress.setText(progress + " %");
                        }

                    }
                });
    }

    // 安装apk
    private void installApp(String filePath) {
        // From API 24 a file URI cannot be passed to another app, so a FileProvider content URI
        // with a read grant is used. Its authority must match the provider declared for the app.
        // Older versions use a plain file URI.
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.jalridor.pos.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
