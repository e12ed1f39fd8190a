/*
 * Splash screen that decides where the app goes after start-up. onCreate applies any saved API
 * base URL, marks the app status normal, records the start time and schedules message 1 six
 * seconds later. The handler then checks the network and routes on to the next screen. onStop
 * drops a pending message so leaving early triggers no navigation, and onRestart posts one at once
 * so returning from the settings page checks again.
 */
package com.jalridor.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.AppStatusManager;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.Preference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.log.LoginActivity;
import com.jalridor.pos.manage.ManageActivity;

/**
 * 启动页
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Runs after the start delay, and again when the screen comes back (e.g. from the settings
     * page). When offline it shows a dialog and does not finish; otherwise it opens the manage
     * page if logged in, or the login page, and then closes this screen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!CommonUtils.isNetworkConnected(WelcomeActivity.this)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(WelcomeActivity.this);
                dialog.setTitle(getString(R.string.str_prompt));
                dialog.setMessage("網絡不可用,請點擊確定跳轉到設置頁");
                dialog.setPositiveButton(getString(R.string.str_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toWireless();
                    }
                });
                dialog.show();
            } else {
                if (sessionManager.isLogin()) {//跳转到管理页面
                    startActivity(new Intent(WelcomeActivity.this, ManageActivity.class));
                } else {//跳转到登录页面
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                }
                // finish is reached only when online, so while offline the splash stays behind the
                // dialog and can run the check again after onRestart.
                finish();

            }
        }
    };

    private SessionManager sessionManager;
    Preference pf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initBaseUrl();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        CommonFileds.appStartTime = CommonUtils.getCurrentTime("MM-dd HH:mm:ss");
        sessionManager = SessionManager.getInstance(this);
        // 6000 ms start delay; the same message id 1 is what onStop removes and onRestart resends.
        handler.sendEmptyMessageDelayed(1, 6000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(1);
    }

    private void toWireless() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    private void initBaseUrl() {
        pf = new Preference(this, "sendMsg");
        // Reads the "practice" key of the "sendMsg" preferences; a null or empty value keeps the
        // existing CommonFileds.baseUrl.
        String apiUrl = pf.getString("practice");

        if (apiUrl != null && apiUrl.length() > 0) {
            CommonFileds.baseUrl = apiUrl;
        }
    }
}
