package com.jalridor.pos.dine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.myzxing.CaptureActivity;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.CallPoliceDialog;
import com.jalridor.pos.custom.dialog.ChangeCheckerDialog;
import com.jalridor.pos.custom.dialog.CheckOrderDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SplitOrderDialog;
import com.jalridor.pos.custom.dialog.UnConfirmedOrderDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.custom.popup.PosTitlePopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.GetQRFlagList;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.dine.fragment.OffStageFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.order.bean.CheckerBean;
import java.util.ArrayList;
import java.util.HashMap;

public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {
	private Context context;
	public FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	public DineFragment dineFragment;// 餐桌列表
	public TakeoutFragment takeoutFragment;
	public OffStageFragment offStageFragment;

	private DrawerLayout drawerlayout;
	public LinearLayout ll_order_type, ll_meal_msg;
	private TextView tv_tangshi;
	public TextView tv_meal_name, tv_meal_price, tv_meal_order, tv_mobile_close;
	private TextView tv_waimai_manage, tv_unsettled_count, tv_off_stage, tv_off_stage_count;// 外卖管理
	private View view_dialog, view_dialog_item, listView;// 用户列表
	private TextView tv_title_username;
	private TextView tv_test_tcp;
	private ImageView iv_scan;// 扫描
	private DataBaseHelper dataBaseHelper;
	public CheckOrderDialog checkOrderDialog;// 查看同桌号订单
	private ArrayList<GetQRFlagList.RerrorPrinterMsg> error_list;
	private GetQRFlagList.RerrorPrinterMsg rerrorPrinterMsg;
	public SplitOrderDialog splitOrderDialog;// 订单拆分
	private ModifyPersonRemarkDialog modifyPersonRemarkDialog;
	public UnConfirmedOrderDialog unConfirmedOrderDialog;// 未确认的订单
	private RelativeLayout re_confirmed;
	private LinearLayout ll_waimai_manage,ll_off_stage;
	private PromptDialog ipStatusDialog;
	public WaitDialog waitDialog;
	private ChangeCheckerDialog changeCheckerDialog;
	private PosTitlePopupWindow posTitlePopupWindow;
	private View view_pos_title_pop;
	public OrderType order_type;
	public boolean chooseShowNow;
	private CallPoliceDialog callPoliceDialog;
	public HashMap<Integer, RecordBean> hmRecords;
	public PromptDialog promptDialog;
	public int flag_order_type;
	public String str_pwd_right,str_tips2,str_check_order_tip7;

	/**
	 * Shows the password-accepted toast, then moves the is_default flag from the previous
	 * checker's row to the new one. Database failures are swallowed, so the title and
	 * currentChecker still change and waitDialog is always dismissed.
	 */
	public void changeChecker(CheckerBean cb) {
		MyToast.showToastInCenter(context, str_pwd_right);
		if (CommonFileds.currentChecker != null) {
			// This must run before currentChecker is reassigned, because it selects the old row by
			// the outgoing cashier_id.
			UpdateBuilder ub = dataBaseHelper.getLastDao(CheckerBean.class).updateBuilder();
			try {
				ub.where().eq("cashier_id", CommonFileds.currentChecker.cashier_id);
				ub.updateColumnValue("is_default", 0);
				ub.update();
			} catch (Exception e) {
			}
		}
		CommonFileds.currentChecker = cb;
		tv_title_username.setText(cb.cashier_username + "");
		UpdateBuilder ub = dataBaseHelper.getLastDao(CheckerBean.class).updateBuilder();
		try {
			ub.where().eq("cashier_id", CommonFileds.currentChecker.cashier_id);
			ub.updateColumnValue("is_default", 1);
			ub.update();
		} catch (Exception e) {
		}
		waitDialog.dismiss();
	}

	/**
	 * Builds the height from paddings plus getLineHeight() * getMaxLines() instead of a measured
	 * size, so it works before layout. For example, container padding 10+10 and three texts each
	 * with padding 4+4, line height 30 and 2 max lines give 20 + 3 * (8 + 60) = 224 px.
	 */
	public int getMealTitleViewHeight() {
		// Only ll_meal_msg is checked, so the three text views are looked up together with it.
		if (ll_meal_msg == null) {
			ll_meal_msg = (LinearLayout) findViewById(R.id.ll_meal_msg);
			tv_meal_name = (TextView) findViewById(R.id.tv_meal_name);
			tv_meal_price = (TextView) findViewById(R.id.tv_meal_price);
			tv_meal_order = (TextView) findViewById(R.id.tv_meal_order);
		}
		int height = ll_meal_msg.getPaddingTop() + ll_meal_msg.getPaddingBottom();
		height += tv_meal_name.getPaddingTop() + tv_meal_name.getPaddingBottom() + tv_meal_name.getLineHeight() * tv_meal_name.getMaxLines();
		height += tv_meal_price.getPaddingTop() + tv_meal_price.getPaddingBottom() + tv_meal_price.getLineHeight() * tv_meal_price.getMaxLines();
		height += tv_meal_order.getPaddingTop() + tv_meal_order.getPaddingBottom() + tv_meal_order.getLineHeight() * tv_meal_order.getMaxLines();
		return height;
	}

	/**
	 * 返回功能
	 */
	public void back() {
		// Outside the choose screen, back asks for confirmation through dialog 1 instead of
		// leaving.
		if (!chooseShowNow) {
			promptDialog.showDialog(1, str_tips2, CommonFileds.DialogType.TYPE_CONFIRM);
		} else {
			if (dineFragment.currentDineBean != null) {
				// 选物品界面特殊处理
				if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
					DineChooseFragment fragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
					fragment.closeMFloatLayout();
					// In the choose screen with pay_type other than 1, back only closes the float
					// layout and tip and stays on the screen.
					if (fragment.pay_type != 1) {
						fragment.closeTip();
						return;
					}
				}
			}
			changeAndBack();
		}
	}

	/**
	 * Returns to the list that matches the current order type, with dine tables as the default.
	 */
	public void changeAndBack() {
		if (order_type == OrderType.ORDER_WAIMAI_MANAGE) {
			changeFragment(takeoutFragment, dineFragment.currentDineBean);
		} else if (order_type == OrderType.ORDER_OFF_STAGE) {
			changeFragment(offStageFragment, dineFragment.currentDineBean);
		} else {
			changeFragment(dineFragment, dineFragment.currentDineBean);
		}
		viewDoSomething(View.VISIBLE);
		if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.currentDineRecord != null) {
			// isAuto is cleared after the record is removed from the unconfirmed dialog, so a
			// later back does not remove it again.
			if (dineFragment.currentDineBean.currentDineRecord.isAuto) {
				unConfirmedOrderDialog.removeKitchenedRecord(dineFragment.currentDineBean.currentDineRecord);
				dineFragment.currentDineBean.currentDineRecord.isAuto = false;
			}
		}
		if (CommonFileds.dineChooseFragment != null)
			CommonFileds.dineChooseFragment.doneLockLeave();
		chooseShowNow = false;
	}

	/**
	 * The lookup chain may hit nulls, and any failure there just skips the automatic payment
	 * confirmation.
	 */
	private void doBack() {
		CommonUtils.updateDisplay(null, false);
		try {// 如果是确认付款界面,返回直接确认已付款
			if (dineFragment.currentDineBean.currentRecord.payFragment.view_print.getVisibility() == View.VISIBLE)
				dineFragment.confirmPayed();
		} catch (Exception e) {
		}
		// Records are cleared even when the activity stays open because the choose screen is
		// showing.
		hmRecords.clear();
		if (!chooseShowNow) {
			CommonFileds.activities.remove(this);
			if (CommonFileds.manageActivity != null) {
				try {
					CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
				} catch (Exception e) {
				}
				CommonFileds.manageActivity.refreshPosList();// 刷新pos列表
			}
			startActivity(new Intent(this, ManageActivity.class));
			// The stored type flag is reset to null before finishing, so the next entry starts
			// without it.
			LocalPreference.getInstance(this).putString("flag_is_need_to_type", null);
			finish();
		}
	}

	private void addClickListener(View v) {
		v.setClickable(true);
		v.setOnClickListener(this);
	}

	/**
	 * ORDER_WAIMAI is never set by this class's tab handlers, and it falls into the dine-table
	 * branches everywhere here.
	 */
	public enum OrderType {ORDER_TAGNSHI, ORDER_WAIMAI, ORDER_WAIMAI_MANAGE, ORDER_OFF_STAGE}// 订单类型

	/**
	 * Remembers, per order type, which table category and which table was selected.
	 */
	public class TempBean {
		public int categoryId;// 当前所在餐桌分类的id
		public int index;// 该分类下选定的餐桌
	}

	/**
	 * The selected tab gets the eeeeee background and bold text, and the other two get f6cb86 and
	 * normal text.
	 */
	private void setOrderType(OrderType orderType) {
		this.order_type = orderType;
		if (order_type == OrderType.ORDER_WAIMAI_MANAGE) {
			tv_tangshi.setBackgroundResource(R.drawable.bg_f6cb86_top);
			ll_off_stage.setBackgroundResource(R.drawable.bg_f6cb86_top);
			ll_waimai_manage.setBackgroundResource(R.drawable.bg_eeeeee_top);
			tv_tangshi.getPaint().setFakeBoldText(false);
			tv_off_stage.getPaint().setFakeBoldText(false);
			tv_waimai_manage.getPaint().setFakeBoldText(true);
		}else if(order_type == OrderType.ORDER_OFF_STAGE){
			tv_tangshi.setBackgroundResource(R.drawable.bg_f6cb86_top);
			ll_off_stage.setBackgroundResource(R.drawable.bg_eeeeee_top);
			ll_waimai_manage.setBackgroundResource(R.drawable.bg_f6cb86_top);
			tv_tangshi.getPaint().setFakeBoldText(false);
			tv_off_stage.getPaint().setFakeBoldText(true);
			tv_waimai_manage.getPaint().setFakeBoldText(false);
		}else {
			tv_tangshi.setBackgroundResource(R.drawable.bg_eeeeee_top);
			ll_off_stage.setBackgroundResource(R.drawable.bg_f6cb86_top);
			ll_waimai_manage.setBackgroundResource(R.drawable.bg_f6cb86_top);
			tv_tangshi.getPaint().setFakeBoldText(true);
			tv_off_stage.getPaint().setFakeBoldText(false);
			tv_waimai_manage.getPaint().setFakeBoldText(false);
		}
	}

	public OrderType getOrderType() {
		return order_type;
	}

	private void saveStatusMap() {
		if (dineFragment != null) {
			if (dineFragment.currentCate != null) {
				// The map is keyed by the outgoing order_type, so this must run before
				// setOrderType changes it.
				TempBean tempBean = dineFragment.statusMap.get(order_type);
				if (tempBean == null) {
					tempBean = new TempBean();
					dineFragment.statusMap.put(order_type, tempBean);
				}
				tempBean.categoryId = dineFragment.currentCate.table_cate_id;
				// Category type 0 means dine tables and uses clickIndexDine. Any other type uses
				// clickIndexTake.
				if (dineFragment.currentCate.type != 0) {
					tempBean.index = dineFragment.clickIndexTake;
				} else {
					tempBean.index = dineFragment.clickIndexDine;
				}
			} else {
				// With no current category, any saved state for this type is dropped rather than
				// kept stale.
				dineFragment.statusMap.remove(order_type);
			}
		}
	}

	/**
	 * 切换订单类型
	 */
	public void changeOrderType(OrderType orderType) {
		// Save the outgoing state first; see saveStatusMap.
		saveStatusMap();
		setOrderType(orderType);
		if (dineFragment != null) {// 根据订单类型设置当前分类的类型
			// Takeout management marks the category as type 2, and every other type, including
			// off-stage, marks it as 0.
			if (orderType == OrderType.ORDER_WAIMAI_MANAGE) {
				if (dineFragment.currentCate != null)
					dineFragment.currentCate.type = 2;
			} else {
				if (dineFragment.currentCate != null)
					dineFragment.currentCate.type = 0;
			}
		}
		transaction = fragmentManager.beginTransaction();
		if (orderType == OrderType.ORDER_WAIMAI_MANAGE) {
			// The first visit creates and adds the fragment, which loads its own data. Later
			// visits reuse it and re-request data instead.
			if (takeoutFragment == null) {
				takeoutFragment = new TakeoutFragment(this);
				transaction.add(R.id.main_fragment, takeoutFragment);
			} else {// 重新拉取外卖订单
				takeoutFragment.askData();
				if (!(dineFragment.currentDineBean.lastFragment instanceof TakeoutFragment)) {
					dineFragment.currentDineBean.lastFragment = takeoutFragment;
				}
			}
			transaction.hide(dineFragment);
			if (offStageFragment != null && offStageFragment.isVisible()) {
				transaction.hide(offStageFragment);
			}
			if (!takeoutFragment.isVisible())
				transaction.show(takeoutFragment);
			transaction.commit();
		}else if(orderType == OrderType.ORDER_OFF_STAGE){
			if (offStageFragment == null) {
				offStageFragment = new OffStageFragment(this);
				transaction.add(R.id.main_fragment, offStageFragment);
			} else {// 重新拉取数据
				offStageFragment.askData();
				if (!(dineFragment.currentDineBean.lastFragment instanceof OffStageFragment)) {
					dineFragment.currentDineBean.lastFragment = offStageFragment;
				}
			}
			transaction.hide(dineFragment);
			if (takeoutFragment != null && takeoutFragment.isVisible()) {
				transaction.hide(takeoutFragment);
			}
			if (!offStageFragment.isVisible())
				transaction.show(offStageFragment);
			transaction.commit();
		} else {
			// The transaction is committed only when some fragment's visibility actually changes.
			// Table data is fetched again every time.
			boolean flag_need_to_refresh_table = false;
			if (takeoutFragment != null && takeoutFragment.isVisible()) {
				transaction.hide(takeoutFragment);
				flag_need_to_refresh_table = true;
			}
			if (offStageFragment != null && offStageFragment.isVisible()) {
				transaction.hide(offStageFragment);
				flag_need_to_refresh_table = true;
			}
			if (flag_need_to_refresh_table) {
				if (!dineFragment.isVisible())
					transaction.show(dineFragment);
				transaction.commit();
			} else if (!dineFragment.isVisible()) {
				transaction.show(dineFragment);
				transaction.commit();
			}
			dineFragment.getData();// 类型改变 重新拉取数据
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_tangshi:
				// Tab clicks on the already selected type return early, so no state is saved and
				// nothing reloads.
				if (order_type == OrderType.ORDER_TAGNSHI)
					return;
				changeOrderType(OrderType.ORDER_TAGNSHI);
				break;
			case R.id.ll_title_user:
				if (CommonFileds.currentChecker != null)
					changeCheckerDialog.showDialog(view_dialog.getHeight() - listView.getHeight(), view_dialog_item.getHeight());
				break;
			case R.id.iv_scan:
				// Request code 102 identifies the scan result.
				startActivityForResult(new Intent(DineActivity.this, CaptureActivity.class), 102);
				break;
			case R.id.tv_waimai_manage:
				if (order_type == OrderType.ORDER_WAIMAI_MANAGE)
					return;
				changeOrderType(OrderType.ORDER_WAIMAI_MANAGE);
				break;
			case R.id.tv_off_stage:
				if(order_type == OrderType.ORDER_OFF_STAGE)
					return;
				changeOrderType(OrderType.ORDER_OFF_STAGE);
				break;
			case R.id.tv_test_tcp://测试tcp链接
				if(CommonFileds.isPad){
					posTitlePopupWindow.showPopupWindow(tv_test_tcp, view_pos_title_pop.getWidth());
				}else {
					posTitlePopupWindow.showPopupWindow(tv_test_tcp, view_pos_title_pop.getWidth());
				}
				break;
			case R.id.btn_local_printer:
				// 设置
				if (CommonFileds.manageActivity.wifiSetDialog != null)
					CommonFileds.manageActivity.wifiSetDialog.needShow = true;
				WifiSetDialog.noNeed = false;
				CommonFileds.manageActivity.showWifiSetDialog();
				break;
			case R.id.tv_restartapp:
				// The repair flag is stored before restarting. reLogin runs on manageActivity 500
				// ms after this activity's finish() call.
				LocalPreference.getInstance(context).putBoolean("flag_is_one_click_repair", true);
				if (CommonFileds.manageActivity != null) {
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							CommonUtils.reLogin(CommonFileds.manageActivity, false);
						}
					};
					handler.sendEmptyMessageDelayed(1, 500);
				}
				finish();
				break;
			case R.id.tv_mobile_close:
			case R.id.tv_title_close:
				back();
				break;
			case R.id.iv_dine_search:
				if(CommonFileds.dineActivity != null && CommonFileds.dineActivity.dineFragment != null) {
					CommonFileds.dineActivity.dineFragment.showSearchDialog();
				}
				break;
			case R.id.iv_left_bar:
				if (drawerlayout.isDrawerOpen(Gravity.LEFT)) {
					drawerlayout.closeDrawer(Gravity.LEFT);
				} else {
					drawerlayout.openDrawer(Gravity.LEFT);
				}
				break;
			case R.id.tv_nowifi_dine:
			case R.id.tv_nowifi:
			case R.id.tv_wifi:
				CommonUtils.goToWifiSettings(DineActivity.this);
				break;
			case R.id.iv_wifi:
				ipStatusDialog.showIpStatusDialog(CommonFileds.DialogType.TYPE_PROMPT, CommonFileds.OPERFLAG.IP_STATUS);
				break;
			case R.id.iv_printer_warning:
				callPoliceDialog.showDialog(error_list);
				break;
			case R.id.re_confirmed:
				unConfirmedOrderDialog.showDialog();
				break;
			case R.id.tv_receipt_img:
				// Only pay_type 1 records respond here. Status 5 shows confirmation dialog 6
				// instead of opening the order.
				int status = dineFragment.currentDineBean.currentDineRecord.status;
				int pay_type = dineFragment.currentDineBean.currentDineRecord.pay_type;
				int pay_id = dineFragment.currentDineBean.currentDineRecord.pay_id;
				if (pay_type == 1) {
					if (status == 5) {
						promptDialog.showDialog(6, str_check_order_tip7, CommonFileds.DialogType.TYPE_CONFIRM);
					} else {
						checkOrderDialog.showDialog(dineFragment.currentDineBean.currentDineRecord, true);
					}
				}
				break;
		}
	}

	public void viewDoSomething(int visibility) {
		/*
		 * flag_order_type: 1 隐藏堂食和下台按钮, 2 只隐藏下台按钮, 其他情况都显示
		 * */
		if (flag_order_type == 1) {
			tv_tangshi.setVisibility(View.GONE);
			ll_off_stage.setVisibility(View.GONE);
		} else if (flag_order_type == 2) {
			tv_tangshi.setVisibility(View.VISIBLE);
			ll_off_stage.setVisibility(View.GONE);
		} else {
			tv_tangshi.setVisibility(View.VISIBLE);
			ll_off_stage.setVisibility(View.VISIBLE);
		}
		// The flag_order_type rule above controls only the dine and off-stage tabs. The passed
		// visibility applies to the rest.
		re_confirmed.setVisibility(visibility);
		ll_order_type.setVisibility(visibility);
		// Pads toggle the scan icon, and phones toggle the close button instead.
		if (CommonFileds.isPad) {
			iv_scan.setVisibility(visibility);
		} else {
			tv_mobile_close.setVisibility(visibility);
		}
		customerShow();
	}

	public void callAhrcuMicroPay(String authNo) {
		// Null or blank auth codes are ignored, and a code is forwarded only while the pay
		// fragment is the current one.
		if (authNo != null && authNo.trim().length() != 0) {
			if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment instanceof DinePayFragment) {
				DinePayFragment fragment = (DinePayFragment) dineFragment.currentDineBean.lastFragment;
				fragment.callAhrcuMicroPay(authNo);
			}
		}
	}

	public void showSetWarningDialog(GetQRFlagList.RerrorPrinterMsg rerror) {
		// The message is kept in rerrorPrinterMsg. The prompt is switched to HTML before showing
		// dialog 4.
		rerrorPrinterMsg = rerror;
		String content = context.getString(R.string.str_set_processed, rerror.pos_name);
		promptDialog.setUseHtml(true);
		promptDialog.showDialog(4, content, CommonFileds.DialogType.TYPE_CONFIRM);
	}

	public void setErrorList(ArrayList<GetQRFlagList.RerrorPrinterMsg> error_list) {
		this.error_list = error_list;
	}

	public void refreshWaimaiCount(int count) {
		// A zero count hides the badge. Any other value, including a negative one, is shown as
		// text.
		if (count == 0) {
			tv_unsettled_count.setVisibility(View.GONE);
		} else {
			tv_unsettled_count.setVisibility(View.VISIBLE);
			tv_unsettled_count.setText(count + "");
		}
	}

	public void refreshOffStageCount(int count){
		if(count == 0){
			tv_off_stage_count.setVisibility(View.GONE);
		}else{
			tv_off_stage_count.setVisibility(View.VISIBLE);
			tv_off_stage_count.setText(count+"");
		}
	}

	public void showSplitOrderDialog(DineRecord dineRecord, ModifyPersonRemarkDialog modifyPersonRemarkDialog) {
		// Opens the split dialog for the record's table_flag with a second argument of 0.
		splitOrderDialog.showDialog(dineRecord.table_flag,0);
		this.modifyPersonRemarkDialog = modifyPersonRemarkDialog;
	}

}
