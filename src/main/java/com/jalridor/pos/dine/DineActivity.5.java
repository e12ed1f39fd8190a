package com.jalridor.pos.dine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.CallPoliceDialog;
import com.jalridor.pos.custom.dialog.ChangeCheckerDialog;
import com.jalridor.pos.custom.dialog.CheckOrderDialog;
import com.jalridor.pos.custom.dialog.InformTCPDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReviewMemberDialog;
import com.jalridor.pos.custom.dialog.ScanCouponDialog;
import com.jalridor.pos.custom.dialog.SplitOrderDialog;
import com.jalridor.pos.custom.dialog.TangShiPromptDialog;
import com.jalridor.pos.custom.dialog.TestTCPDialog;
import com.jalridor.pos.custom.dialog.TransferKitchenRecordDialog;
import com.jalridor.pos.custom.dialog.UnConfirmedOrderDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.popup.MemberPopupWindow;
import com.jalridor.pos.custom.popup.PosTitlePopupWindow;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.SelectMemberActity;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import java.util.ArrayList;
import java.util.HashMap;

public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {
	
	/**
	 * The extra key is the member bean's simple class name, so the sender and the receiver must
	 * both use this constant.
	 */
	public static final String STR_MEMBER_NAME = MemberResponse.MemberBean.class.getSimpleName();
	
	public DineFragment dineFragment;
	
	public APIService mAPIService;
	public SessionManager sessionManager;
	public String userId, sessionId;
	private Context context;
	
	public TextView tv_receipt_img;
	
	public ReviewMemberDialog reviewMemberDialog;
	public ScanCouponDialog scanCouponDialog;
	
	public UpdateOrNewMemberDialog updateOrNewMemberDialog;
	public HashMap<Integer, RecordBean> hmRecords;
	private PromptDialog ipStatusDialog;
	public TangShiPromptDialog tangShiPromptDialog;
	private DineChooseFragment dineChooseFragment;
	public TestTCPDialog testTCPDialog;
	private TextView tv_test_tcp;
	
	public CheckOrderDialog checkOrderDialog;
	public UnConfirmedOrderDialog unConfirmedOrderDialog;
	public InformTCPDialog informTCPDialog;
	public SplitOrderDialog splitOrderDialog;
	public PromptDialog promptDialog;
	
	private CallPoliceDialog callPoliceDialog;
	
	public DineRecord currentDineRecord;
	private MemberPopupWindow memberPopupWindow;
	private ModifyPersonRemarkDialog modifyPersonRemarkDialog;
	private ChangeCheckerDialog changeCheckerDialog;
	
	private PosTitlePopupWindow posTitlePopupWindow;
	public TransferKitchenRecordDialog transferKitchenRecordDialog;
	public String str_receipt_picture;
	public String str_set_to_be_confirmed;
	public String str_start_recognition;
	public String str_device_not_found;
	private String str_is_split_order;
	private int table_flag_current, new_table_flag_current, cart_id_current;
	public String str_bad_net;

	public GradientDrawable gd_unsel, gd_sel, gd_add;
	public GradientDrawable gd_take_food_wait_sel, gd_take_food_wait_unsel;
	
	/**
	 * ORDER_WAIMAI_MANAGE is checked in checkOrderResult to skip the order record refresh.
	 */
	public enum OrderType {
		ORDER_TAGNSHI,
		ORDER_WAIMAI,
		ORDER_WAIMAI_MANAGE,//外卖管理
		ORDER_OFF_STAGE
	}
	
	/**
	 * Sizes are given in dp and turned into pixels, so the borders look the same across screen
	 * densities.
	 */
	private void initGradientDrawable() {
		int padding_stroke_width = CommonUtils.dp2px(this, 2);
		int padding_big = CommonUtils.dp2px(this, 8);
		int padding_mid_big = CommonUtils.dp2px(this, 10);
		int split_line_width = CommonUtils.dp2px(this, 3);
		int dp_select_border = CommonUtils.dp2px(this, 6);
		
		gd_unsel = CommonUtils.createRectangleDrawable(this, Color.parseColor("#ffffff"),
				Color.parseColor("#ffffff"),
				padding_stroke_width, false, padding_mid_big, padding_mid_big, padding_mid_big, padding_mid_big);
		gd_sel = CommonUtils.createRectangleDrawable(this, Color.parseColor("#ffffff"),
				Color.parseColor("#4A90E2"),
				dp_select_border, false, padding_mid_big, padding_mid_big, padding_mid_big, padding_mid_big);
		gd_add = CommonUtils.createRectangleDrawable(this, Color.parseColor("#7ECA2A"),
				Color.parseColor("#7ECA2A"),
				padding_stroke_width, false, padding_big, padding_big, padding_big, padding_big);
		
		// The fill #227ECA2A is ARGB, so alpha 0x22 gives a faint tint of the green used by
		// gd_add.
		gd_take_food_wait_sel = CommonUtils.createRectangleDrawable(this, Color.parseColor("#227ECA2A"),
				Color.parseColor("#4A90E2"),
				split_line_width, false, padding_mid_big, padding_mid_big, padding_mid_big, padding_mid_big);
		gd_take_food_wait_unsel = CommonUtils.createRectangleDrawable(this, Color.parseColor("#227ECA2A"),
				Color.parseColor("#227ECA2A"),
				padding_stroke_width, false, padding_mid_big, padding_mid_big, padding_mid_big, padding_mid_big);
		
	}

	/**
	 * Run this only after mAPIService, sessionManager, userId and sessionId are set, because the
	 * coupon and member dialogs below take those values when they are built.
	 */
	private void initDialog() {
		promptDialog = new PromptDialog(this, "");
		promptDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				// The flag is the one the caller passed to showDialog, so each number has to stay
				// matched to the code that shows the prompt; 5 comes from the split order dialog.
				switch (flag) {
					case 1: {
						doBack();
						break;
					}
					case 2: {
						if (dineFragment != null && promptDialog.obj != null && promptDialog.obj instanceof DineRecord) {
							dineFragment.cancelQR(true, (DineRecord) promptDialog.obj);
						}
					}
					break;
					case 3: {
						// Any null along this chain is swallowed, so the flag 3 action does
						// nothing when no choose fragment is showing.
						try {
							if (dineFragment.currentDineBean.currentRecord.chooseFragment.isVisible()) {
								dineFragment.currentDineBean.currentRecord.chooseFragment.remberinsideGoodsFlag();
							}
						} catch (Exception e) {
						}
					}
					break;
					case 4: {
						setResolved();
					}
					break;
					case 5: {
						if(splitOrderDialog != null){
							splitOrderDialog.dismiss();
						}
						// Uses the values stored by setSplitOrderValue when the split dialog was
						// confirmed, not values from this prompt.
						splitOrder(table_flag_current, new_table_flag_current, cart_id_current);
					}
					break;
					case 6: {
						changeRejectedToUnConfirmed(dineFragment.currentDineBean.currentDineRecord);
					}
					break;
					case 10: {
						promptDialog.dismiss();
					}
					default:
						break;
				}
			}
			@Override
			public void cancel() {
			}

			@Override
			public void restartApp() {
				
			}
		});
		
		ipStatusDialog = new PromptDialog(this, "");
		// Lets a touch outside close this dialog; confirm dismisses it whatever flag it gets.
		ipStatusDialog.cancelOnTouch = true;
		ipStatusDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				ipStatusDialog.dismiss();
			}
			
			@Override
			public void cancel() {

			}
			
			@Override
			public void restartApp() {
				
			}
		});
		
		tangShiPromptDialog = new TangShiPromptDialog(this, "");
		tangShiPromptDialog.setOnListener(new TangShiPromptDialog.OnListener() {
			@Override
			public void openQROrder() {
				if (dineFragment != null && tangShiPromptDialog.obj != null && tangShiPromptDialog.obj instanceof DineRecord) {
					dineFragment.createQRDineOrder((DineRecord) tangShiPromptDialog.obj);
				}
			}
			@Override
			public void confirm() {
				if (dineFragment != null && tangShiPromptDialog.obj != null && tangShiPromptDialog.obj instanceof DineRecord) {
					dineFragment.cancelQR(false, (DineRecord) tangShiPromptDialog.obj);
				}
			}
			
			@Override
			public void cancel() {
			}
		});
		
		changeCheckerDialog = new ChangeCheckerDialog(this);
		changeCheckerDialog.setOnListener(new ChangeCheckerDialog.OnListener() {
			@Override
			public void confirm(CheckerBean checkerBean) {
				changeChecker(checkerBean);
			}
		});

		scanCouponDialog = new ScanCouponDialog(this, sessionManager, mAPIService);
		scanCouponDialog.setOnMyListener(new ScanCouponDialog.OnMyListener() {
			@Override
			public void complete(ArrayList<GetCardBySn.CardBean> beans) {

				// Check the network first, so that no coupon is added while offline.
				if (!CommonUtils.isNetworkConnected(context)) {
					MyToast.showToastInCenter(context, str_bad_net);
					return;
				}
				// Coupons are added only when the last fragment is the choose fragment; otherwise
				// the dialog just closes and the scanned cards are dropped.
				if (dineFragment.currentDineBean != null
						&& dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment)
					((DineChooseFragment) dineFragment.currentDineBean.lastFragment).addCouponToOrder(beans);
				else
					scanCouponDialog.dismiss();

			}
		});
		
		updateOrNewMemberDialog = new UpdateOrNewMemberDialog(this, mAPIService, userId, sessionId);
		updateOrNewMemberDialog.setVoiceToFontListener(new UpdateOrNewMemberDialog.VoiceToFontListener() {
			@Override
			public void voiceToFont(EditText et) {
				try {
					// With no installed app to handle this intent, startActivityForResult throws
					// and the catch shows the device not found message.
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
					// Request code 1101 separates the speech result from the member selection
					// results, which use 101.
					startActivityForResult(intent, 1101);
				} catch (Exception e) {
					MyToast.showToastInCenter(context, str_device_not_found);
				}
			}
		});
		
		reviewMemberDialog = new ReviewMemberDialog(this, mAPIService, userId, sessionId);
		
		checkOrderDialog = new CheckOrderDialog(this);
		checkOrderDialog.setOnListener(new CheckOrderDialog.OnListener() {
			@Override
			public void agree(DineRecord dineRecord) {
				checkOrderResult(dineRecord, true);
			}
			
			@Override
			public void refuse(DineRecord dineRecord) {
				checkOrderResult(dineRecord, false);
			}
			
			@Override
			public void save(DineRecord dineRecord) {
				
			}
		});
		
		memberPopupWindow = new MemberPopupWindow(this);
		memberPopupWindow.setOnMyListener(new MemberPopupWindow.OnMyListener() {
			@Override
			public void onViewClick(View v) {
				switch (v.getId()) {
					case R.id.tv_new_member:
						updateOrNewMemberDialog.showDialog(null, null);
						break;
					case R.id.tv_review_member:
						reviewMemberDialog.showDialog(updateOrNewMemberDialog);
						break;
					case R.id.tv_purchase_rcords:
						if (CommonFileds.dineChooseFragment != null) {
							CommonFileds.dineChooseFragment.showDialogSmallWindow("purchase_records");
						}
						break;
					case R.id.tv_delete_history:
						if (CommonFileds.dineChooseFragment != null) {
							CommonFileds.dineChooseFragment.showDialogSmallWindow("delete_history");
						}
						break;
					case R.id.tv_select_member:
						openSelectMemberActivity("select");
						break;
					case R.id.tv_member_manage:
						if (CommonFileds.dineChooseFragment != null) {
							CommonFileds.dineChooseFragment.showDialogSmallWindow("member_manage");
						}
						break;
					default:
						break;
				}
			}
		});
		
		posTitlePopupWindow = new PosTitlePopupWindow(this);
		posTitlePopupWindow.setOnMyListener(new PosTitlePopupWindow.OnMyListener() {
			@Override
			public void onViewClick(View v) {
				switch (v.getId()) {
					case R.id.tv_order_list: {
						tv_test_tcp.setText(R.string.str_order_list);
						if (CommonFileds.manageActivity != null) {
							CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_ORDER_LIST);
						}
						// Clear the cached records before leaving, so that a new DineActivity does
						// not see stale entries.
						hmRecords.clear();
						CommonFileds.activities.remove(this);
						if (CommonFileds.manageActivity != null) {
							try {
								CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
							} catch (Exception e) {}
							CommonFileds.manageActivity.refreshPosList();
						}
						// The manage screen is started before finish, so that one screen is always
						// in front.
						startActivity(new Intent(DineActivity.this, ManageActivity.class));
						
						// Writing null clears this preference before the activity finishes.
						LocalPreference.getInstance(DineActivity.this).putString("flag_is_need_to_type", null);
						
						finish();
					}
					break;
					case R.id.tv_transfer_kitchen_list: {
						tv_test_tcp.setText("传厨记录");
						transferKitchenRecordDialog.showDialog();
					}
					break;
					case R.id.tv_tcp: {
						tv_test_tcp.setText("TCP");
						testTCPDialog.showDialog();
					}
					break;
					default:
						break;
				}
			}
		});
		testTCPDialog = new TestTCPDialog(this);
		informTCPDialog = new InformTCPDialog(this);
		unConfirmedOrderDialog = new UnConfirmedOrderDialog(this);
		
		callPoliceDialog = new CallPoliceDialog(this);
		
		initSplitOrderDialog();
		
		transferKitchenRecordDialog = new TransferKitchenRecordDialog(this);
	}
	
	public void setReceiptBtStatus() {
		try {
			int status = dineFragment.currentDineBean.currentDineRecord.status;
			int pay_type = dineFragment.currentDineBean.currentDineRecord.pay_type;
			int pay_id = dineFragment.currentDineBean.currentDineRecord.pay_id;
			// && binds tighter than ||, so the second branch is status 6, or status 1 with pay_id
			// 10, both only when pay_type is 1. Status 5 is checked first and takes the other
			// label.
			if (pay_type == 1 && status == 5) {
				tv_receipt_img.setVisibility(View.VISIBLE);
				tv_receipt_img.setText(str_set_to_be_confirmed);
			} else if (pay_type == 1 && (status == 6 || status == 1 && pay_id == 10)) {
				tv_receipt_img.setVisibility(View.VISIBLE);
				tv_receipt_img.setText(str_receipt_picture);
			} else {
				tv_receipt_img.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			tv_receipt_img.setVisibility(View.GONE);
		}
	}

	private void initSplitOrderDialog() {
		splitOrderDialog = new SplitOrderDialog(this);
		splitOrderDialog.setOnListener(new SplitOrderDialog.OnListener() {
			@Override
			public void confirm(int table_flag, int new_table_flag, int cart_id) {
				// Store the split values before showing the prompt, because the prompt's flag 5
				// handler reads them back from these fields rather than taking them as arguments.
				setSplitOrderValue(table_flag, new_table_flag, cart_id);
				promptDialog.showDialog(5, str_is_split_order, CommonFileds.DialogType.TYPE_CONFIRM);
			}
			
			@Override
			public void cancel() {
				// Zeroing also sets cart_id to 0, which splitOrder treats as "split the whole
				// order", so these values must not be reused after a cancel.
				setSplitOrderValue(0, 0, 0);
			}
		});
	}
	
	private void setSplitOrderValue(final int table_flag, final int new_table_flag, final int cart_id) {
		table_flag_current = table_flag;
		new_table_flag_current = new_table_flag;
		cart_id_current = cart_id;
	}
	
	public void splitOrder(int table_flag, int new_table_flag, int cart_id){
		if (!CommonUtils.isNetworkConnected(this)){
			MyToast.showToastInCenter(this, str_bad_net);
			return;
		}
		// A cart_id of 0 means the whole table is split; any other value splits only that cart
		// line.
		if(cart_id == 0){
			if(modifyPersonRemarkDialog != null && modifyPersonRemarkDialog.isShowing()){
				modifyPersonRemarkDialog.dismiss();
			}
			splitOrderAll(table_flag, new_table_flag);
		}else{
			splitOrderPart(table_flag, new_table_flag, cart_id);
		}
	}

	public void openSelectMemberActivity(String oper){
		Intent it = new Intent(this, SelectMemberActity.class);
		// A null oper returns without starting anything, even though the intent is already built.
		if(oper == null){
			return;
		}else if(oper.equals("member")){
			if(dineFragment.currentDineBean == null || dineFragment.currentDineBean.currentRecord == null)return;
			// When the record already has a member, the flow goes through the card list instead of
			// opening the selection screen directly.
			if (dineFragment.currentDineBean.currentRecord.memberBean != null){
				dineFragment.currentDineBean.currentRecord.chooseFragment.getCardListByTableFlag(TO.SELECT_MEMBER_ACTIVITY);
			} else if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.currentRecord != null){
				it.putExtra(STR_MEMBER_NAME, dineFragment.currentDineBean.currentRecord.memberBean);
				it.putExtra("oper", "select");
				startActivityForResult(it, 101);
			}
		}else if(oper.equals("select")){
			if(dineFragment != null && dineFragment.currentDineBean != null
					&&dineFragment.currentDineBean.currentRecord !=null){
				it.putExtra(STR_MEMBER_NAME, dineFragment.currentDineBean.currentRecord.memberBean);
				it.putExtra("oper", oper);
				startActivityForResult(it, 101);
			}
		}
	}
	
	/**
	 * Reload the unconfirmed list first, so that the count is current by the time the screen goes
	 * back.
	 */
	private void checkOrderResult(DineRecord dineRecord, boolean isAgree) {
		getUnConfirmedOrders();

		changeAndBack();
		// The takeaway management view skips the record refresh; the other order types reload it.
		if (getOrderType() != OrderType.ORDER_WAIMAI_MANAGE) {
			dineFragment.refreshOrderRecord();
		}
		// Phones use a vertical layout and need an extra back step that tablets do not.
		if (!CommonFileds.isPad){
			dineFragment.mobileVerticalBack();
		}
	}
	
	/**
	 * Tells getCardListByTableFlag which caller wants the card list.
	 */
	public enum TO {
		SELECT_MEMBER_ACTIVITY,
		SCAN_COUPON_DIALOG,
	}
}
