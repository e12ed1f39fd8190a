/*
 * Runs a per-second countdown, 180 seconds by default and never under 5, through a Handler, and
 * notifies one listener on each second, on expiry and on stop. start and reset post a delayed
 * tick. The handler counts it and either reposts with the new remainder or, on reaching the limit,
 * calls arrivalTimeLimit and lets the chain end. A false isGoOn on any tick halts counting
 * silently.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class TimeLimitTool_board {

    private int flag = 1;
    private final int LIMIT_TIME_DEFAULT = 180;//倒计时默认时间
    private final int LIMIT_TIME_MIN = 5;//倒计时最小时间
    /**
     * setLimitTime clamps requests below 5 up to 5, e.g. 3 becomes 5.
     */
    private int LIMIT_TIME = LIMIT_TIME_DEFAULT;//倒计时
    private int limit_time = 0;
    private Context context;

    public TimeLimitTool_board(Context context) {
        this.context = context;
        setLimitTime(LIMIT_TIME_DEFAULT);
    }

    public TimeLimitTool_board(Context context, int limit_time) {
        this.context = context;
        setLimitTime(limit_time);
    }

    public void setLimitTime(int LIMIT_TIME) {
        if (LIMIT_TIME < LIMIT_TIME_MIN) {
            this.LIMIT_TIME = LIMIT_TIME_MIN;
        } else {
            this.LIMIT_TIME = LIMIT_TIME;
        }

    }

    public int getLimitTime() {
        return this.LIMIT_TIME;
    }

    public void start() {
        limit_time = 0;
        touchHandler.sendEmptyMessageDelayed(flag, 1000);
        if (onMyTouchListener != null) {
            onMyTouchListener.oneSecondPass(LIMIT_TIME - limit_time);
        }
    }

    /**
     * Cancels the pending tick and reports 0 remaining, whereas reaching the limit reports
     * arrivalTimeLimit without a 0.
     */
    public void stop() {
        limit_time = 0;
        touchHandler.removeMessages(flag);
        if (onMyTouchListener != null) {
            onMyTouchListener.oneSecondPass(0);
        }
    }

    public void reset() {
        limit_time = 0;
        // Removing before posting keeps only one tick queued, so a reset during a countdown
        // restarts it at the full limit.
        touchHandler.removeMessages(flag);
        touchHandler.sendEmptyMessageDelayed(flag, 1000);
        if (onMyTouchListener != null) {
            onMyTouchListener.oneSecondPass(LIMIT_TIME - limit_time);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the object, which is where every callback
     * runs.
     */
    Handler touchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Clears any duplicate tick, e.g. from start called twice, so the count advances once
            // per second.
            touchHandler.removeMessages(flag);//先移除任务
            if (onMyTouchListener != null && onMyTouchListener.isGoOn()) {
                limit_time++;

                // With 180 seconds, remainders 179 to 1 are reported, then expiry on the 180th
                // tick.
                if (limit_time >= LIMIT_TIME) {
                    limit_time = 0;
                    onMyTouchListener.arrivalTimeLimit();
                } else {
                    onMyTouchListener.oneSecondPass(LIMIT_TIME - limit_time);
                    touchHandler.sendEmptyMessageDelayed(flag, 1000);
                }

            } else {
                limit_time = 0;
            }

            super.handleMessage(msg);
        }

    };


    //用户自定义实现的回调监听器
    private TimeLimitTool.OnMyTouchListener onMyTouchListener;

    public void setOnMyTouchListener(TimeLimitTool.OnMyTouchListener onMyTouchListener) {
        this.onMyTouchListener = onMyTouchListener;
    }


    //定义一个回调函数的对象，需要用户自行实现响应的方法
    public interface OnMyTouchListener {
        boolean isGoOn();

        void arrivalTimeLimit();

        void oneSecondPass(int remainder);
    }
}
