/*
 * Counts down once per second on an Android Handler and tells a listener each remaining second and
 * when the limit is reached. start and reset post the first tick, and each tick re-posts the next
 * one only while the listener's isGoOn returns true and the limit is not yet reached. With a limit
 * of 30, start reports 30, the ticks report 29 down to 1, and the 30th tick calls arrivalTimeLimit
 * and posts nothing further. The handler binds to the Looper of the thread that creates the
 * object.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class TimeLimitTool {

	private int flag = 1;

	private final int LIMIT_TIME_DEFAULT = 30;
	private final int LIMIT_TIME_MIN = 5;

	private int LIMIT_TIME = 30;
	private Context context;
	private int limit_time = 0;

	public TimeLimitTool(Context context) {
		this.context = context;
		setLimitTime(LIMIT_TIME_DEFAULT);
	}

	public TimeLimitTool(Context context, int limit_time) {
		this.context = context;
		setLimitTime(limit_time);
	}

	/**
	 * Values below 5 are raised to 5, so a limit of 0 or a negative limit becomes 5.
	 */
	public void setLimitTime(int limit_time) {
		if (limit_time < LIMIT_TIME_MIN) {
			LIMIT_TIME = LIMIT_TIME_MIN;
		} else {
			LIMIT_TIME = limit_time;
		}
	}

	public int getLimitTime() {
		return LIMIT_TIME;
	}

	public void start() {
		limit_time = 0;
		touchHandler.sendEmptyMessageDelayed(flag, 1 * 1000);
		if (onMyTouchListener != null) {
			onMyTouchListener.oneSecondPass(LIMIT_TIME - limit_time);
		}
	}

	/**
	 * Cancels the pending tick and reports 0 remaining seconds.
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
		touchHandler.removeMessages(flag);
		touchHandler.sendEmptyMessageDelayed(flag, 1 * 1000);

		if (onMyTouchListener != null) {
			onMyTouchListener.oneSecondPass(LIMIT_TIME - limit_time);
		}
	}

	private Handler touchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removing queued ticks first keeps at most one tick pending, even after repeated
			// start calls.
			touchHandler.removeMessages(flag);
			if (onMyTouchListener != null && onMyTouchListener.isGoOn()) {
				limit_time++;
				if (limit_time >= LIMIT_TIME) {
					limit_time = 0;
					onMyTouchListener.arrivalTimeLimit();
				} else {
					onMyTouchListener.oneSecondPass(LIMIT_TIME - limit_time);
					touchHandler.sendEmptyMessageDelayed(flag, 1 * 1000);
				}
			} else {
				// When there is no listener or isGoOn is false, the count resets and no further
				// tick is posted, so the countdown stops until start or reset runs again.
				limit_time = 0;
			}
			super.handleMessage(msg);
		}
	};

	public void setOnMyTouchListener(OnMyTouchListener onMyTouchListener) {
		this.onMyTouchListener = onMyTouchListener;
	}

	private OnMyTouchListener onMyTouchListener;


	public interface OnMyTouchListener {
		public void oneSecondPass(int nowTime);

		public void arrivalTimeLimit();
		
		public boolean isGoOn();
	}
}
