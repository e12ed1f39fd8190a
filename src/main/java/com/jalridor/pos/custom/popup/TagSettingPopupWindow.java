/*
 * Shows a bubble-shaped popup menu with three tappable text entries below an anchor view and dims
 * the host activity while it is open. The constructor inflates the layout and wires the listeners
 * once. Each showPopupWindow call then sets the arrow, equalizes the entry widths and shows the
 * window. Every entry click goes through one shared listener, which forwards the tapped view to
 * the registered OnMyListener and then dismisses. The dismiss listener undoes what showing
 * changed: it resets the caller's indicator icon and sets the window alpha back to 1.
 */
package com.jalridor.pos.custom.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.ScreenUtil;
import com.xujiaji.happybubble.BubbleLayout;

/**
 * 标签管理 设置
 */
public class TagSettingPopupWindow {

	private Activity context;
	/** 弹出窗口类 */
	private PopupWindow popupWindow;
	/** popupwindow 的布局文件 */
	private View view;

	private LinearLayout ll;
	private LinearLayout ll_beta;
	private BubbleLayout bubbleLayout;

	// 箭头状态
	private ImageView iv_flag;

	private TextView tv_dialog_good_common;
	private TextView tv_dialog_store_common;
	private TextView tv_dialog_manage;

	private int[] location = new int[2];

	/** 点击回调 */
	private OnMyListener onMyListener;

	/**
	 * Shared by all three entries, so the receiver tells them apart by the clicked view's id; the
	 * popup closes even when no callback is registered.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onMyListener != null) {
				onMyListener.onViewClick(v);
			}
			dismiss();
		}
	};

	public interface OnMyListener {
		void onViewClick(View v);
	}

	public void setOnMyListener(OnMyListener onMyListener) {
		this.onMyListener = onMyListener;
	}

	/**
	 * popupWindow is still null here, so getPopupWindow always falls through to initPopupWindow
	 * and the window is built exactly once per instance.
	 */
	public TagSettingPopupWindow(Activity context) {
		this.context = context;
		getPopupWindow();
	}

	public void showPopupWindow(View showTag, ImageView flag) {
		// The flag is kept only until dismissal, when onDismiss switches it back to icon_spread
		// and clears it, so each show must pass its own flag.
		this.iv_flag = flag;
		if(flag != null) flag.setImageResource(R.drawable.icon_retract);

		setMsg();

		// The y value is the anchor's bottom edge; for example, top 200 minus status bar 50 plus
		// height 40 gives 190 on a phone, while on a pad the status bar is not subtracted.
		showTag.getLocationOnScreen(location);
		if(!CommonFileds.isPad){
			location[1] -= ScreenUtil.getStatusHeight(context);
		}
		location[1] += showTag.getHeight();

		bubbleLayout.setLook(BubbleLayout.Look.TOP);
		bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
		bubbleLayout.setLookPosition(showTag.getWidth());
		bubbleLayout.invalidate();

		backgroundAlpha(0.6f); //设置屏幕透明度

		// The x argument is the screen width rather than the anchor's x, so only the vertical
		// position follows the anchor.
		popupWindow.showAtLocation(showTag, Gravity.NO_GRAVITY, CommonFileds.screenWidth, location[1]); //设置layout在PopupWindow中显示的位置
	}

	// 让子项宽度与容器宽度一致
	private void setMsg() {
		// Posted so that it runs after layout, when ll.getWidth() is measured; each child's width
		// is then set to the container's width.
		if(ll != null){
			ll.post(new Runnable() {
				@Override
				public void run() {
					int maxWidth = ll.getWidth();
					for(int i = 0; i < ll.getChildCount(); i++){
						if(ll.getChildAt(i).getLayoutParams().width != maxWidth){
							ll.getChildAt(i).getLayoutParams().width = maxWidth;
						}
					}
				}
			});
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		} else {
			return false;
		}
	}

	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		}
		initPopupWindow();
	}

	private void initPopupWindow() {
		view = View.inflate(context, R.layout.popup_setting_tag, null);
		bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);

		ll = (LinearLayout) view.findViewById(R.id.ll);
		tv_dialog_good_common = (TextView) view.findViewById(R.id.tv_dialog_good_common);
		tv_dialog_store_common = (TextView) view.findViewById(R.id.tv_dialog_store_common);
		tv_dialog_manage = (TextView) view.findViewById(R.id.tv_dialog_manage);

		popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

		// A non-null background lets the focusable PopupWindow close on outside touches and the
		// back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Touches that reach the root view close the popup; returning false leaves the event
		// unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		// Runs on every dismissal path, including clicks, outside touches and the root-touch
		// handler.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(iv_flag != null){
					iv_flag.setImageResource(R.drawable.icon_spread);
					iv_flag = null;
				}
				backgroundAlpha(1f); //设置屏幕透明度
			}
		});

		setOnClickListener(tv_dialog_good_common);
		setOnClickListener(tv_dialog_store_common);
		setOnClickListener(tv_dialog_manage);

		setMsg();
	}

	private void setOnClickListener(View view) {
		view.setClickable(true);
		view.setOnClickListener(onClickListener);
	}

	/**
	 *设置添加屏幕的背景透明度
	 *@param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Out-of-range values are clamped, for example -0.2 becomes 0 and 1.5 becomes 1, before
		// they are applied to the activity window's alpha.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		if (bgAlpha < 0) {
			bgAlpha = 0f;
		} else if (bgAlpha > 1) {
			bgAlpha = 1f;
		}
		lp.alpha = bgAlpha; //0.0-1.0
		context.getWindow().setAttributes(lp);
	}

}
