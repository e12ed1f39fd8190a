/*
 * Shows a trimmed message in a centered dialog that closes itself about one second after
 * showDialog, or earlier when the root view is tapped. showDialog checks CommonUtils.isCanShow,
 * shows the dialog and posts a CLOSE_DIALOG message carrying a seconds count; the handler
 * decrements the count and either dismisses or posts again one second later. dismiss removes any
 * pending countdown message and calls the optional listener before closing.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.custom.dialog.ShowSelectedGoodsDialog;

public class SimpleMsgShowDialog extends MyDialog {

	private Context context;
	private String msg;
	public View rootView;

	private TextView tv;

	private final int CLOSE_DIALOG = 3;

	private int popWidth;

	public SimpleMsgShowDialog(Context context, String msg) {
		super(context);
		this.context = context;
		this.msg = msg;
		// Width is the screen height stored in CommonFileds minus 30dp, converted to pixels;
		// setWindow applies it.
		popWidth = CommonFileds.screenHeight
				- CommonUtils.dip2px(context, 30);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_simplemsgshow);

		setWindow();

		rootView = (View) findViewById(R.id.rootView);
		tv = (TextView) findViewById(R.id.tv);

		setTextViewMsg(tv, msg);

		setOnClickListener(rootView);
	}

	private void setOnClickListener(View view) {
		view.setClickable(true);
		view.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.rootView:
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	public void showDialog() {

		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}

		show();

		// The count of 1 means the first tick decrements it to 0 and dismisses; a count of N would
		// keep the dialog open for N seconds.
		Message msg = Message.obtain();
		msg.what = CLOSE_DIALOG;
		msg.obj = 1;// 1秒 后删除
		countDownHandler.sendMessageDelayed(msg, 1 * 1000);
	}

	public void setOnListener(ShowSelectedGoodsDialog.OnListener onListener) {
		this.onListener = onListener;
	}

	private ShowSelectedGoodsDialog.OnListener onListener = null;

	/**
	 * 设置显示的信息
	 * 
	 * @param tv
	 * @param msg
	 */
	private void setTextViewMsg(TextView tv, String msg) {
		// A null or all-blank message shows empty text; any other message is shown trimmed.
		if (msg == null || msg.trim().length() == 0) {
			tv.setText("");
		} else {
			tv.setText(msg.trim());
		}
	}

	Handler countDownHandler = new Handler() {

		public void handleMessage(Message msg) {

			// msg.obj must hold an Integer, or the cast throws.
			int obj = (int) msg.obj;
			obj--;

			if (obj == 0) {
				SimpleMsgShowDialog.this.dismiss();
			} else {
				Message msg2 = Message.obtain();
				msg2.what = CLOSE_DIALOG;
				msg2.obj = obj;
				countDownHandler.sendMessageDelayed(msg2, 1 * 1000);
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void dismiss() {

		// Removing pending ticks stops a queued message from calling dismiss again after the
		// dialog has closed.
		if (countDownHandler != null) {
			countDownHandler.removeMessages(CLOSE_DIALOG);
		}
		if (onListener != null) {
			onListener.close();
		}
		super.dismiss();
	}

	private void setWindow() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = popWidth;
		dialogWindow.setAttributes(lp);
		// This transparent background is replaced by the bg_frame resource set at the end of this
		// method.
		getWindow().setBackgroundDrawable(new ColorDrawable(0)); // for backgroundColor
		setCanceledOnTouchOutside(true);

		dialogWindow.setBackgroundDrawableResource(R.drawable.bg_frame);
	}

	public interface OnListener {
		public void close();
	}
}
