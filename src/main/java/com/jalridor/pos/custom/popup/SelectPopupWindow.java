/*
 * A dropdown-style list popup shown as a bubble below a TextView, in four placements: centred
 * under it by screen position, or aligned right, centred or left inside a dialog using margin
 * offsets. Every show method first calls showOpenedState, which records the target and optional
 * overlay, switches the target's right icon to the up arrow, shows the overlay and dims the
 * window. The dismiss listener reverses all of these changes. The selected item is the public
 * flag, which the adapter compares with each bean's id; updateData replaces the list and flag
 * together. Tapping a row passes its bean to OnMyListener and closes the popup.
 */
package com.jalridor.pos.custom.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.ScreenUtil;
import com.xujiaji.happybubble.BubbleLayout;

import java.util.ArrayList;

/**
 * 简单的选择弹框
 */
public class SelectPopupWindow {
	/** 标志位，标志当前选中的项 */
	public int flag = -1;
	private Activity context;
	private BubbleLayout bubbleLayout;
	private PopupWindow popupWindow;
	private SelectPopupAdapter adapter;
	private View view;
	private int popupWindowWidth;
	private int popupWindowHeight;
	/**
	 * The window's own copy of the items. The adapter holds this same list, so it must be changed
	 * in place, as updateData does.
	 */
	private ArrayList<Object> beans;
	private ListView listView;
	private OnMyListener onMyListener;
	private TextView targetTv;
	private int[] location = new int[2];
	/**
	 * Five dp in pixels: the gap between the target's bottom and the popup.
	 */
	private int spacing;// 间距
	/**
	 * Optional overlay supplied by the caller; it is shown on open and hidden on dismiss.
	 */
	private View view_temp;// 弹框显示时展示的阴影背景

	public SelectPopupWindow(Activity context, ArrayList<Object> beans) {
		this.context = context;
		// Copies the caller's items, so later changes to the caller's list do not reach the popup.
		this.beans = new ArrayList<Object>();
		this.beans.addAll(beans);
		spacing = CommonUtils.dp2px(context, 5);

		// Pads take a quarter of the long side by half the short side; phones take three fifths of
		// each. On a 1920 by 1080 pad that is 480 by 540 px.
		if(CommonFileds.isPad){
			popupWindowWidth = Math.max(CommonFileds.screenWidth, CommonFileds.screenHeight) / 4;
			popupWindowHeight = Math.min(CommonFileds.screenWidth, CommonFileds.screenHeight) / 2;
		}else{
			popupWindowWidth = Math.min(CommonFileds.screenWidth, CommonFileds.screenHeight) * 3 / 5;
			popupWindowHeight = Math.max(CommonFileds.screenWidth, CommonFileds.screenHeight) * 3 / 5;
		}
		
		getPopupWindow();
	}

	public SelectPopupWindow(Activity context, ArrayList<Object> beans, String flag) {
		this.context = context;
		this.beans = new ArrayList<Object>();
		this.beans.addAll(beans);
		spacing = CommonUtils.dp2px(context, 5);

		// Width is three tenths of screenWidth; height is the full screenHeight on phones and two
		// thirds of it on pads.
		popupWindowWidth = CommonFileds.screenWidth * 3 / 10;
		if(!CommonFileds.isPad){
			popupWindowHeight = CommonFileds.screenHeight;
		}else{
			popupWindowHeight = CommonFileds.screenHeight * 2 / 3;
		}
		
		getPopupWindow();
	}

	/**
	 * 在目标控件下方居中显示弹框
	 */
	public void showPopupWindow(TextView targetTv) {
		showOpenedState(targetTv, null);
		
		targetTv.getLocationOnScreen(location);
		location[1] = location[1] + targetTv.getHeight();// 向下移动一定的距离;
		// Centres the popup under the target; popupWindow.getWidth() is the popupWindowWidth the
		// window was built with.
		int x = location[0] - (popupWindow.getWidth() - targetTv.getWidth()) / 2;
		
		
		if(!CommonFileds.isPad) {
			location[1] = location[1] - ScreenUtil.getStatusHeight(context);//手机端需要减去状态栏的高度
		}
		
		bubbleLayout.setLook(BubbleLayout.Look.TOP);
		bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
		bubbleLayout.setLookPosition((popupWindowWidth - bubbleLayout.getLookWidth()) / 2);// 默认居中
		bubbleLayout.invalidate();

		popupWindow.showAtLocation(targetTv, Gravity.NO_GRAVITY, x, location[1] + spacing);
	}

	/**
	 * 弹框右边与目标控件右边对齐
	 * @param targetTv
	 * @param margin_HORIZONTAL
	 * @param margin_VERTICAL
	 */
	public void showPopupWindowToRightFromDialog(TextView targetTv, int margin_HORIZONTAL, int margin_VERTICAL, View view_temp) {
		showOpenedState(targetTv, view_temp);

		targetTv.getLocationOnScreen(location);
		if(!CommonFileds.isPad){//手机端不需要这两个偏移量
			margin_HORIZONTAL = 0;
			margin_VERTICAL = 0;
		}
		location[1] = location[1] - margin_VERTICAL + targetTv.getHeight() ;
		// Aligns the popup's right edge with the target's right edge. Example: a target at x 600
		// and 200 wide, with a 480-wide popup, gives x 320 and a right edge at 800.
		int x = location[0] - margin_HORIZONTAL + targetTv.getWidth() - popupWindowWidth;
		if(!CommonFileds.isPad) {
			location[1] = location[1] - ScreenUtil.getStatusHeight(context);//手机端需要减去状态栏的高度
		}


		bubbleLayout.setLook(BubbleLayout.Look.TOP);
		bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
		// Points the arrow at the target centre: 480 - 100 minus half the arrow width puts its
		// middle at 320 + 380 = 700.
		bubbleLayout.setLookPosition(popupWindowWidth - targetTv.getWidth() / 2 - bubbleLayout.getLookWidth() / 2);
		bubbleLayout.invalidate();

		popupWindow.showAtLocation(targetTv, Gravity.NO_GRAVITY, x, location[1] + spacing);
	}

	/**
	 * 弹框在目标控件下方居中
	 * @param targetTv
	 * @param margin_HORIZONTAL
	 * @param margin_VERTICAL
	 */
	public void showPopupWindowToCenterFromDialog(TextView targetTv, int margin_HORIZONTAL, int margin_VERTICAL, View view_temp) {
		showOpenedState(targetTv, view_temp);

		targetTv.getLocationOnScreen(location);
		if(!CommonFileds.isPad){//手机端
			// On phones, y comes from getY(), which is relative to the target's parent rather than
			// the screen, and already adds one spacing. margin_VERTICAL is not read on this path.
			location[1] = (int) targetTv.getY() + targetTv.getHeight() + spacing;
			margin_HORIZONTAL = 0;
		}else{
			location[1] = location[1] - margin_VERTICAL + targetTv.getHeight();
		}
		// Centres on the target, so the popup extends half its extra width past each side;
		// margin_HORIZONTAL is zero on phones.
		int x = location[0] - margin_HORIZONTAL - (popupWindowWidth - targetTv.getWidth()) / 2;
		
		if(!CommonFileds.isPad) {
			location[1] = location[1] - ScreenUtil.getStatusHeight(context);//手机端需要减去状态栏的高度
		}

		bubbleLayout.setLook(BubbleLayout.Look.TOP);
		bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
		bubbleLayout.setLookPosition((popupWindowWidth - bubbleLayout.getLookWidth()) / 2);// 默认居中
		bubbleLayout.invalidate();

		popupWindow.showAtLocation(targetTv, Gravity.NO_GRAVITY, x, location[1] + spacing);
	}


	/**
	 * 弹框左边与目标控件左边对齐
	 * @param targetTv
	 * @param margin_HORIZONTAL
	 * @param margin_VERTICAL
	 */
	public void showPopupWindowToLeftFromDialog(TextView targetTv, int margin_HORIZONTAL, int margin_VERTICAL, View view_temp) {
		showOpenedState(targetTv, view_temp);

		targetTv.getLocationOnScreen(location);
		if(!CommonFileds.isPad){//手机端
			location[1] = (int) targetTv.getY()+ targetTv.getHeight()+spacing;
			margin_HORIZONTAL = 0;
		}else{
			location[1] = location[1] - margin_VERTICAL + targetTv.getHeight()  ;
		}
		// Left edges line up; on phones the parent-relative y rule of the centred variant applies
		// as well.
		int x = location[0] - margin_HORIZONTAL;
		
		if(!CommonFileds.isPad) {
			location[1] = location[1] - ScreenUtil.getStatusHeight(context);//手机端需要减去状态栏的高度
		}
		
		bubbleLayout.setLook(BubbleLayout.Look.TOP);
		bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
 		bubbleLayout.setLookPosition((targetTv.getWidth() / 2 - bubbleLayout.getLookWidth() / 2));// 指向目标控件中间
		bubbleLayout.invalidate();

		popupWindow.showAtLocation(targetTv, Gravity.NO_GRAVITY, x, location[1] + spacing);
	}

	/**
	 * 为了减少重复代码
	 */
	private void showOpenedState(TextView targetTv, View view_temp) {
		// Must run before showAtLocation, because the dismiss listener uses the stored target and
		// overlay to undo these changes. A call with a null overlay also clears any overlay kept
		// from an earlier show.
		this.targetTv = targetTv;
		this.view_temp = view_temp;
		CommonUtils.setTextViewOneDrawable(context, targetTv, R.drawable.icon_black_up, CommonUtils.DrawablePosition.RIGHT);

		if (null != view_temp) {
			view_temp.setVisibility(View.VISIBLE);
		}

		backgroundAlpha(0.6f);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * 已有弹框则关闭，否则初始化弹框
	 */
	private void getPopupWindow() {
		// Only the constructors call this, while popupWindow is still null, so it always builds
		// the popup.
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 更新数据，并设置当前选择的item
	 * @param beans
	 * @param flag
	 */
	public void updateData(ArrayList beans, int flag){
		// Refills the shared list in place and sets flag before notifying, so the next bind ticks
		// the row whose id equals the new flag.
		this.beans.clear();
		this.beans.addAll(beans);
		
		this.flag = flag;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化PopupWindow
	 */
	private void initPopupWindow() {
		view = View.inflate(context, R.layout.layout_select_popup, null);
		bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);

		listView = (ListView) view.findViewById(R.id.listView);

		// Passes this window so the adapter can read flag on every bind.
		adapter = new SelectPopupAdapter(context, this, beans);
		listView.setAdapter(adapter);

		// Fixed-size, focusable popup; a background drawable is set so outside taps can close it.
		popupWindow = new PopupWindow(view, popupWindowWidth, popupWindowHeight, true);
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
				// Reverts what showOpenedState set: down icon, hidden overlay, full window alpha.
				if (null != targetTv) {
					CommonUtils.setTextViewOneDrawable(context, targetTv, R.drawable.icon_black_down, CommonUtils.DrawablePosition.RIGHT);
				}

				if (null != view_temp) {
					view_temp.setVisibility(View.GONE);
				}

				popupWindow.dismiss();
				// 设置屏幕透明度
				backgroundAlpha(1f);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Hands over the bean from the popup's own list. flag is not changed here, so the tick
			// moves only through updateData or a direct write to flag.
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if(onMyListener != null){
					onMyListener.onViewClick(beans.get(position));
				}
				dismiss();
			}
		});
	}

	// 弹框的接口
	public interface OnMyListener {
		void onViewClick(Object bean);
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
		// Clamps the value to 0..1 and sets the alpha of the whole activity window: 0.6 while
		// open, 1 after dismiss.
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
