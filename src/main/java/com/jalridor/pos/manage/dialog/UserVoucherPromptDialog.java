/*
 * Shows a centered prompt with a title and either a read-only message or an editable text field:
 * flag 1 shows the message, any other value shows the field. Confirm passes the flag and the
 * field's current text to OnListener.confirm, and cancel calls OnListener.cancel. Neither button
 * closes the dialog itself. Dismissing reports the flag to this class's own OnDismissListener.
 * setUseHtml must be called before the message is applied.
 */
package com.jalridor.pos.manage.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.manage.bean.UserVoucher;

public class UserVoucherPromptDialog extends MyDialog {
	private TextView tv_title;
	private TextView tv_msg;
	private TextView tv_cancel;
	private TextView tv_confirm;
	private EditText et_msg;

	private String title;
	private String msg;
	private String etMsg;
	private Context context;
	/**
	 * Read only inside setMsg, so it must be set before onCreate or showDialog to take effect.
	 */
	private boolean isUseHtml = false;

	private OnListener onListener = null;
	private OnDismissListener onDismissListener = null;
	/**
	 * Defaults to -1, which like every value other than 1 shows the text field.
	 */
	private int flag = -1;
	public UserVoucher voucher;

	public UserVoucherPromptDialog(Context context, String title, String msg, int flag) {
		super(context);
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.flag = flag;

	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_uservoucher_prompt);

		this.tv_title = (TextView) findViewById(R.id.tv_title);
		this.tv_msg = (TextView) findViewById(R.id.tv_msg);
		this.tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		this.tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		this.et_msg = (EditText) findViewById(R.id.et_msg);

		setMsg();
		setView();
		setWindow();
	}

	public void setUseHtml(boolean useHtml) {
		isUseHtml = useHtml;
	}

	private void setMsg() {
		// A null or blank message clears the text; otherwise the trimmed message is set.
		if (msg != null && msg.trim().length() > 0) {
			if (isUseHtml) {
				tv_msg.setText(CommonUtils.fromHtml(msg.trim()));
			} else {
				tv_msg.setText(msg.trim());
			}
		} else {
			tv_msg.setText("");
		}
	}

	private void setWindow() {

		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();

		// These are the long and short screen sides whatever the orientation. A 1280x800 pad gets
		// 640 px plus 50 dp, and a 720x1280 phone gets 648.
		int temp_width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
		int temp_height = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

		if (CommonFileds.isPad) {
			params.width = temp_width / 2 + CommonUtils.dp2px(context, 50);
		} else {
			params.width = temp_height * 9 / 10;
		}

		window.setAttributes(params);

		//value is pressed area outside the dialog
		setCanceledOnTouchOutside(false);
		window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
	}

	/**
	 * Runs from onCreate and again on every showDialog, so a title or setFlag change made after
	 * creation appears on re-show. If showDialog comes before the first creation, the views are
	 * null, the exception is caught and printed, and onCreate's own call then fills them.
	 */
	private void setView() {
		try {
			tv_title.setText(title);
			setMsg();

			if(flag == 1){
				et_msg.setVisibility(View.GONE);
				tv_msg.setVisibility(View.VISIBLE);
			}else{
				et_msg.setVisibility(View.VISIBLE);
				tv_msg.setVisibility(View.GONE);
			}

			setOnClickListener(tv_confirm);
			setOnClickListener(tv_cancel);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showDialog() {
		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}
		setView();
		show();
	}

	/**
	 * Fires the flag-based listener after the platform dismissal, whatever closed the dialog.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (onDismissListener != null) {
			onDismissListener.onDismiss(flag);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// The field is read for both buttons even when hidden, so with flag 1 confirm passes
			// whatever the hidden field holds.
			etMsg = et_msg.getText().toString();

			switch (view.getId()) {

				case R.id.tv_cancel:
					if (onListener != null) {
						onListener.cancel();
					}
					break;

				case R.id.tv_confirm:
					if (onListener != null) {
						onListener.confirm(flag, etMsg);
					}
					break;
			}
		}
	};

	private void setOnClickListener(View view) {
		view.setClickable(true);
		view.setOnClickListener(onClickListener);
	}

	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	/**
	 * This overloads Dialog's setOnDismissListener by parameter type, and it is invoked only
	 * through the dismiss override above.
	 */
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public interface OnListener {
		void cancel();

		void confirm(int flag, Object object);
	}

	public interface OnDismissListener {
		void onDismiss(int flag);
	}

}
