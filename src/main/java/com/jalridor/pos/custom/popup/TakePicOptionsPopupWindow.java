/*
 * Shows a bubble popup with camera and album choices centered under an anchor view, with the
 * bubble's arrow kept pointing at the anchor. It dims the activity while open and informs an
 * UpdateOrNewMemberMDialog through setViewALpha(false) when it closes. The constructor caches the
 * title-bar height and builds the window once. showPopupWindow computes the position and arrow
 * offset from the anchor's screen location, the screen size and the caller-supplied popup width. A
 * click on either choice is forwarded to OnMyListener and then closes the popup.
 */
package com.jalridor.pos.custom.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.ScreenUtil;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberMDialog;
import com.xujiaji.happybubble.BubbleLayout;

/**
 * 拍照或者相册选项
 */
public class TakePicOptionsPopupWindow {

	private Activity context;
	/** 弹出窗口类 */
	private PopupWindow popupWindow;
	/** popupwindow 的布局文件 */
	private View view;

	private LinearLayout ll;
	private LinearLayout ll_camera;
	private LinearLayout ll_album;
	private BubbleLayout bubbleLayout;

	private int[] location = new int[2];

	/** 点击回调 */
	private OnMyListener onMyListener;

	private String str_camera;
	private String str_album;

	private int titleHeight;

	/**
	 * Receives setViewALpha(false) from both dismiss() and the dismiss listener, so a
	 * click-triggered close makes that call twice.
	 */
	private UpdateOrNewMemberMDialog updateOrNewMemberMDialog;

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

	public TakePicOptionsPopupWindow(Activity context, UpdateOrNewMemberMDialog updateOrNewMemberMDialog) {
		this.context = context;
		this.updateOrNewMemberMDialog = updateOrNewMemberMDialog;
		// Measured once here; on phones it is subtracted from the y position at show time.
		titleHeight = ScreenUtil.getTitleHeight(context);

		Resources resources = context.getResources();
		str_camera = resources.getString(R.string.str_camera);
		str_album = resources.getString(R.string.str_album);

		getPopupWindow();
	}

	public void showPopupWindow(View showTag, int popWidth) {
		showTag.getLocationOnScreen(location);

		// The popup's top is placed 22dp above the anchor's bottom edge, so the arrow overlaps the
		// anchor slightly.
		location[1] += showTag.getHeight() - CommonUtils.dip2px(context, 22);

		int maxWidth;
		// On a pad the larger screen dimension is treated as the usable width, and on a phone the
		// smaller one.
		if(CommonFileds.isPad){
			maxWidth = Math.max(CommonFileds.screenHeight, CommonFileds.screenWidth);
		}else{
			maxWidth = Math.min(CommonFileds.screenHeight, CommonFileds.screenWidth);
		}
		// 弹窗居中于锚点时右侧剩余的空间
		int x = maxWidth - location[0] - showTag.getWidth()/2;
		// Worked case: maxWidth 1080, anchor x 900, anchor width 100, popWidth 400 gives x =
		// 1080-900-50-200 = -70, so the popup would overflow the right edge by 70px.
		x -= popWidth/2;

		// Centers the popup under the anchor; with the numbers above this gives 900+50-200 = 750.
		location[0] += showTag.getWidth()/2 - popWidth/2;

		// When the popup fits, the arrow sits at its center. Otherwise the popup moves left by the
		// overflow (750-70 = 680) and the arrow moves right by the same amount (200+70 = 270 minus
		// half the arrow width), so it still points at the anchor's center at 950.
		if(x >= 0){
			bubbleLayout.setLookPosition(popWidth/2-bubbleLayout.getLookWidth()/2);
		}else{
			// 超出屏幕右边时左移，并相应移动箭头
			x = Math.abs(x);
			location[0] -= x;
			bubbleLayout.setLookPosition(popWidth/2-bubbleLayout.getLookWidth()/2+x);
		}

		bubbleLayout.setLook(BubbleLayout.Look.TOP);
		// The top padding equals the arrow length, so the content starts below the arrow.
		bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
		bubbleLayout.invalidate();

		if(!CommonFileds.isPad){
			location[1] -= titleHeight;
		}

		backgroundAlpha(0.6f); //设置屏幕透明度

		popupWindow.showAtLocation(showTag, Gravity.NO_GRAVITY, location[0], location[1]); //设置layout在PopupWindow中显示的位置
	}

	/**
	 * This also calls setViewALpha(false) directly, on top of the call made from the dismiss
	 * listener.
	 */
	public void dismiss() {
		popupWindow.dismiss();
		updateOrNewMemberMDialog.setViewALpha(false);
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
		view = View.inflate(context, R.layout.popup_takepic_options, null);
		bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);

		ll = (LinearLayout) view.findViewById(R.id.ll);
		ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
		ll_camera = (LinearLayout) view.findViewById(R.id.ll_camera);

		popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

		// A non-null background lets the focusable popup close on outside touches and the back
		// key.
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

		// Runs on every dismissal path, so the dim and the dialog state are restored even when the
		// popup closes without a click.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f); //设置屏幕透明度
				updateOrNewMemberMDialog.setViewALpha(false);
			}
		});

		setOnClickListener(ll_camera);
		setOnClickListener(ll_album);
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
		// Values are clamped to the range 0 to 1, for example 1.5 becomes 1, before they are
		// applied to the activity window.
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
