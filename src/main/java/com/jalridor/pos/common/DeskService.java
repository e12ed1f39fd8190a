/*
 * Keeps the app running as a foreground service: onCreate posts a persistent notification under
 * NOTICE_ID, onStartCommand sets the static isRuning flag and returns START_STICKY so the system
 * recreates the service after killing it, and onDestroy cancels the notification, stops any
 * countdown and clears the flag. Once started, the countdown repeats itself: each finished timer
 * messages the handler, which starts the next.
 */
package com.jalridor.pos.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jalridor.pos.R;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 前台常驻服务
 */
public class DeskService extends Service {

    private final String TAG = getClass().getSimpleName();
    public static final int NOTICE_ID = 600;
    /**
     * Set in onStartCommand rather than onCreate, so it turns true only once the service is
     * actually started, and false again in onDestroy.
     */
    public static boolean isRuning = false;
    private ScheduledExecutorService scheduledThreadPool;
    /**
     * Multiplied by 1000 in the handler, so each countdown lasts 1000 × 1000 = 1,000,000 ms, about
     * 16.7 minutes.
     */
    private int countDownSec = 1000;
    private CountDownTimer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 倒计时结束后重新开始倒计时
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDown(countDownSec * 1000);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // From Android O a notification must name a channel, so one is created first; creating the
        // same id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "common";
            String title = "普通消息";
            NotificationChannel notificationChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this)
                    .setChannelId(id)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.run_now))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo))
                    .build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.icon_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_logo));
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.run_now));
            notification = builder.build();
        }
        // Both branches give the notification the same title, text and icons; promotion to the
        // foreground happens here, before onStartCommand runs.
        startForeground(NOTICE_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRuning = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling by NOTICE_ID removes the notification that startForeground posted.
        manager.cancel(NOTICE_ID);
        stopCountDown();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        isRuning = false;
    }


    private void countDown(final int millisUntilFinished) {
        // Cancels and clears any running timer first, so the null check below always passes and at
        // most one timer runs.
        stopCountDown();

        if (timer == null) {
            //计时间隔1000毫秒
            timer = new CountDownTimer(millisUntilFinished, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Logs the whole seconds left on each one-second tick.
                    Log.e("countDown", "" + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    Log.e("countDown", "OK");
                    handler.sendEmptyMessage(1);
                }
            }.start();
        }
    }

    private void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
