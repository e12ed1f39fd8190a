/*
 * Shows a bubble-shaped menu of title actions below a chosen view, with its arrow pointing at that
 * view's centre. The constructor converts sizes and builds the popup once. showPopupWindow then
 * works out the screen position and arrow offset, dims the activity window and shows the menu.
 * Every dismissal runs the dismiss listener, which restores full window alpha. Row clicks go to
 * the caller's OnMyListener before the menu closes.
 */
package com.jalridor.pos.custom.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.ScreenUtil;
import com.xujiaji.happybubble.BubbleLayout;

/**
 * pos标题弹框
 */
public class PosTitlePopupWindow {
	private Activity context;
	private PopupWindow popupWindow;
	private View view;
	private OnMyListener onMyListener;
	private BubbleLayout bubbleLayout;
	/**
	 * Ten dp in pixels; the popup is drawn this far above the target's bottom edge.
	 */
	private int dpTemp;
	private int titleHeight;
	
	public PosTitlePopupWindow(Activity context) {
		this.context = context;
		dpTemp = CommonUtils.dp2px(context, 10);
		titleHeight = ScreenUtil.getTitleHeight(context);
		getPopupWindow();
	}
	
	/**
	 * Reused screen-coordinate buffer: index 0 is x, index 1 is y, and each show overwrites both.
	 */
	private int[] location = new int[2];
	/**
	 * 获取对应view的位置，来显示弹框  的位置
	 * @param targetView
	 * @param dialogWidthDp：弹框的宽度
	 */
	public void showPopupWindow(View targetView, int dialogWidthDp){
		targetView.getLocationOnScreen(location);
		location[1] = location[1] + targetView.getHeight();
		
		int maxWidth = Math.max(CommonFileds.screenHeight, CommonFileds.screenWidth);
		// Distance from the target's horizontal centre to the right screen edge, taking the longer
		// screen side as the width.
		int x = maxWidth - location[0] - targetView.getWidth() / 2;
		int half_dialogWidth = dialogWidthDp / 2;
		// Room left on the right after half the dialog; a negative value means a centred dialog
		// would overflow. Example: long side 1920, target at x 1800 and 100 wide gives x = 70; a
		// 300-wide dialog then gives x_s = -80.
		int x_s = x - half_dialogWidth;
		
		location[0] = location[0] + targetView.getWidth() / 2 - half_dialogWidth;
		if(x_s >= 0){//右侧有足够位置
			//向三角指示的位置：至少需要箭头那么长
			bubbleLayout.setLookPosition(half_dialogWidth - bubbleLayout.getLookWidth() / 2);
		}else{//右侧位置不够了
			// Shifts the popup left by the overflow and moves the arrow right by the same amount,
			// so the arrow still points at the target centre. In the example the popup starts at
			// 1620 with its right edge at 1920, and the arrow sits at 230 minus half its width,
			// centred on 1850.
			x_s = Math.abs(x_s);
			location[0] = location[0] - x_s;
			bubbleLayout.setLookPosition(half_dialogWidth - bubbleLayout.getLookWidth() / 2 + x_s);
		}
		bubbleLayout.setLook(BubbleLayout.Look.TOP);
		// Top padding equal to the arrow length keeps the rows below the arrow drawn at the top.
		bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
		bubbleLayout.invalidate();
		
		if(!CommonFileds.isPad) {
			location[1] = location[1] - titleHeight;//手机端需要减去标题栏的高度
		}
		
		backgroundAlpha(0.6f);//设置屏幕透明度
		// Dims the activity to 0.6 before showing; the dismiss listener sets it back to 1.
		popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, location[0], location[1] - dpTemp);
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	public boolean isShowing(){
		return popupWindow != null && popupWindow.isShowing();
	}

	
	/**
	 * 已有弹框则关闭，否则初始化弹框
	 */
	private void getPopupWindow() {
		// Only the constructor calls this, while popupWindow is still null, so it always builds
		// the popup.
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopupWindow();
		}
	}
	
	
	private TextView tv_order_list;//订单中心
	private TextView tv_transfer_kitchen_list;//转单中心
	private TextView tv_tcp;//tcp连接
	
	/**
	 * 初始化PopupWindow
	 */
	private void initPopupWindow() {
		view = View.inflate(context, R.layout.popup_pos_title, null);
		bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);
		
		tv_order_list = (TextView) view.findViewById(R.id.tv_order_list);
		tv_transfer_kitchen_list = (TextView) view.findViewById(R.id.tv_transfer_kitchen_list);
		tv_tcp = (TextView) view.findViewById(R.id.tv_tcp);
		
		if(!CommonFileds.isPad){//手机端要去掉订单中心
			tv_order_list.setVisibility(View.GONE);
		}
		
		// Focusable and sized to its content; a background drawable is set so outside taps can
		// close it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		// 监听隐藏
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 设置屏幕透明度
				backgroundAlpha(1f);
			}
		});

		setOnClickListener(tv_order_list);
		setOnClickListener(tv_transfer_kitchen_list);
		setOnClickListener(tv_tcp);
	}
	
	private void setOnClickListener(View v){
		v.setClickable(true);
		v.setOnClickListener(onClickListener);
	}
	
	/**
	 * Forwards the clicked row view, then closes the menu whether or not a listener is set.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(onMyListener != null){
				onMyListener.onViewClick(view);
			}
			dismiss();
		}
	};
	
	// 弹框的接口
	public interface OnMyListener {
		void onViewClick(View view);
	}

	public void setOnMyListener(OnMyListener onMyListener) {
		this.onMyListener = onMyListener;
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Clamps the value to 0..1 and applies it to the whole activity window, not to a separate
		// backdrop.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		if (bgAlpha < 0.0f) {
			bgAlpha = 0.0f;
		}
		if (bgAlpha > 1.0f) {
			bgAlpha = 1.0f;
		}
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().setAttributes(lp);
	}

}
