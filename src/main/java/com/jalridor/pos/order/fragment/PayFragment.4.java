package com.jalridor.pos.order.fragment;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.OrderMode;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SetModeDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.mellaDor.TCPUtils;
import java.util.ArrayList;

public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface{
	private OrderActivity orderActivity;
	public CustomerBean customerBean;
	String orderMode;
	private WebView webView;
	private ImageView iv_native_scan;
	private PromptDialog promptDialog;
	private ShowOrderStatusDialog showOrderStatusDialog;
	private SetModeDialog setModeDialog;
	private PayFailDialog payFailDialog;
	private SessionManager sessionManager;
	private TextView tv_right,tv_right1;
	private LinearLayout ll_member;
	private ImageView iv_member;
	private TextView tv_member;
	public View view_pay;
	private TextView tv_create_no_pay;
	private TextView tv_charge_cash, tv_change, tv_total,tv_set_money;
	private Handler handler;

	public String orderSn = null;
	private boolean isFirstPrinted;
	private boolean allowPrint; // 允许打印
	private WaitDialog waitDialog;
	private PayTypeAdapter payTypeAdapter;

	private boolean isOverDue;
	private ArrayList<PayType> payTypes;
	public PayType currentPayType; // 当前支付方式
	private boolean isThirdPaymentSelected = false; // 选择第三方支付
	private long askChangePaymentTime = 0; // 询问后台切换第三方支付状态最后执行的时间
	private long askOrderStatusTime = 0; // 询问后台订单付款状态最后执行的时间
	private long setOrderStatusIsPaidTime = 0; //第三方POS支付成功，通知服务器支付成功 时间
	private int dp;

	public boolean isThirdPaymentPaying = false; // 正在支付定单

	private double inputCash = 0.0; // 输入的金额
	private String strCash = "";

	private PrintersAdapter printersAdapter;

	private GPAPTcpClient gpapTcpClient;

	public boolean isAhrcuPaying;


	public void onPageFinished() {
		if (!isHidden()) {
			if(isThirdPaymentSelected){
				// Message 1 is posted one second after the page loads, and only while the fragment
				// is visible and third-party payment is selected. The cancel path in tv_left
				// removes it.
				handler.sendEmptyMessageDelayed(1,1000);
			}
		}
	}

	// 设定控件在LinearLayout中的宽高，会员栏另加边距
	private void setLinearLayoutParams(View v, int width, int height, int fontSize){
		// The cast below needs a LinearLayout parent. Any other parent leaves the view untouched.
		if(v.getParent() instanceof LinearLayout){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			if(params == null){
				params = new LinearLayout.LayoutParams(width, height);
				v.setLayoutParams(params);
			}else{
				params.width = width;
				params.height = height;
			}
			if(v==ll_member){
				// Only the member bar gets margins. Its left margin becomes dp, the top grows by
				// fontSize, and right and bottom are set to 0.
				params.setMargins(dp, params.topMargin+fontSize, 0, 0);
			}
		}
	}

	private void initDialog() {
		waitDialog = new WaitDialog(orderActivity);
		promptDialog = new PromptDialog(orderActivity,null);
		payFailDialog=new PayFailDialog(orderActivity);

		this.payFailDialog.setOnListener(new PayFailDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				// Flags 6, 7 and 8 mean the same here as in promptDialog below. Change both
				// listeners together.
				if (flag==6){
					PayFragment.this.gotoGpapPay();
				}else if (flag==7){
					PayFragment.this.callAhrcuNativePay();
				}else if (flag==8){
					PayFragment.this.getAhrcuSignIn();
				}
			}

			@Override
			public void cancel() {
				// Every cancel path does the same steps: it hides the scan icon, clears
				// isAhrcuPaying, refreshes the display and closes the TCP link if it is open.
				PayFragment.this.iv_native_scan.setVisibility(View.GONE);
				PayFragment.this.isAhrcuPaying = false;
				CommonUtils.updateDisplay(PayFragment.this.customerBean.lastFragment, true);
				// baseTCPClient is checked first because getTcpConnceStatus is only asked once a
				// client exists. The link is closed only when it is connected.
				if (PayFragment.this.gpapTcpClient.baseTCPClient != null && PayFragment.this.gpapTcpClient.getTcpConnceStatus()) {
					PayFragment.this.gpapTcpClient.setDisconnect();
				}
			}
		});

		promptDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				if (flag == 1) { // 超时了
					updateWebViewToShowQR();
				}else if(flag ==2){
					orderActivity.subFragment();
				}else if(flag == 4){
					askToCancelOrder(false,true);
					orderActivity.changeFragment(customerBean.chooseFragment,customerBean);
					if(orderActivity.currentBean == customerBean){
						CommonUtils.updateDisplay(customerBean.lastFragment, true);
					}
				}else if(flag == 5){
					orderActivity.myNewPrinter.connectUSBPrinter(false, null);
				} else if (flag == 6) {
					PayFragment.this.gotoGpapPay();
				} else if (flag == 7) {
					PayFragment.this.callAhrcuNativePay();
				} else if (flag == 8) {
					PayFragment.this.getAhrcuSignIn();
				}
			}

			@Override
			public void restartApp() {

			}

			@Override
			public void cancel() {
				PayFragment.this.iv_native_scan.setVisibility(View.GONE);
				PayFragment.this.isAhrcuPaying = false;


				CommonUtils.updateDisplay(PayFragment.this.customerBean.lastFragment, true);
				if (PayFragment.this.gpapTcpClient.baseTCPClient != null && PayFragment.this.gpapTcpClient.getTcpConnceStatus()) {
					PayFragment.this.gpapTcpClient.setDisconnect();
				}
			}

		});

		showOrderStatusDialog = new ShowOrderStatusDialog(orderActivity);
		showOrderStatusDialog.setOnListener(new ShowOrderStatusDialog.OnListener() {

			@Override
			public void click() {
				PayFragment.this.iv_native_scan.setVisibility(View.GONE);
				PayFragment.this.isAhrcuPaying = false;

				CommonUtils.updateDisplay(PayFragment.this.customerBean.lastFragment, true);
				if (PayFragment.this.gpapTcpClient.baseTCPClient != null && PayFragment.this.gpapTcpClient.getTcpConnceStatus()) {
					PayFragment.this.gpapTcpClient.setDisconnect();
				}
				// Types 16, 18 and 19 share failure flag 6, which retries through gotoGpapPay.
				// Type 17 uses flag 7, which retries through callAhrcuNativePay, and also shows
				// tv_right1 so the order can be marked paid by hand. The flags must match the
				// handlers in both dialog listeners.
				if (PayFragment.this.currentPayType.tplpay_id == 16 || PayFragment.this.currentPayType.tplpay_id == 18 || PayFragment.this.currentPayType.tplpay_id == 19) {

					// Pending message 2 is dropped before the failure dialog opens, so it does not
					// fire while the user decides.
					PayFragment.this.handler.removeMessages(2);
					PayFragment.this.payFailDialog.showPayFailDialog(6,
							PayFragment.this.orderActivity.getString(R.string.str_reason) + "：Cancel Payment");


				} else if (PayFragment.this.currentPayType.tplpay_id == 17) {
					tv_right1.setVisibility(View.VISIBLE);
					PayFragment.this.handler.removeMessages(2);
					PayFragment.this.handler.removeMessages(4);
					PayFragment.this.payFailDialog.showPayFailDialog(7,
							PayFragment.this.orderActivity.getString(R.string.str_reason)+ "：" + "取消支付");
				}
			}
		});
		setModeDialog = new SetModeDialog(orderActivity);
		setModeDialog.setOnListener(new SetModeDialog.OnListener() {
			@Override
			public void confirm(OrderMode mode) {

				// The mode key joins store id and POS history id, so each store and POS keeps its
				// own mode.
				sessionManager.putMode("pos_mode"+ CommonFileds.currentStore.stores_id+ CommonFileds.currentPos.pos_history_id,mode);
				orderActivity.judgeMode(mode);//更新模式
				// After the mode changes, the pending action is repeated through performClick, so
				// it goes through onClick again. pos_type 3 (signed bill) resubmits through
				// tv_create_no_pay and every other type through tv_right.
				if(currentPayType.pos_type != 3) {//非签单
					tv_right.performClick();
				}else {
					tv_create_no_pay.performClick();
				}
			}

			@Override
			public void cancel() {

			}
		});
	}

	/**
	 * 复制完整的信息到剪贴板
	 */
	private void copyMsg(TextView tv) {
		CommonUtils.putTextIntoClip(orderActivity,tv.getText().toString());
		MyToast.showToastInCenter(orderActivity,orderActivity.str_copied);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 处理WebView
		WebSettings settings = webView.getSettings();
		// 设置与Js交互的权限
		settings.setJavaScriptEnabled(true);
		// 不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//设置字符集
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PayFragment.this.onPageFinished();
			}
		});
	}

	// 更新会员显示
	public void updateShowMember() {
		if(customerBean.memberBean == null){
			tv_member.setText(orderActivity.str_select_member);
			tv_member.setTextColor(orderActivity.color_3F3F3F);
			ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
			iv_member.setImageResource(R.drawable.icon_member_big);
		}else {
			if(customerBean.memberBean.fullname != null && customerBean.memberBean.fullname.trim().length() != 0){
				tv_member.setText(customerBean.memberBean.fullname.trim());
			}else {
				CommonUtils.setMsgToTextView(tv_member, customerBean.memberBean.mobilenum);
			}
			tv_member.setTextColor(orderActivity.color_white);
			ll_member.setBackgroundResource(R.drawable.bg_7eca2a);
			orderActivity.loadImage(customerBean.memberBean.img, iv_member, R.drawable.icon_member);
			iv_member.setImageResource(R.drawable.icon_member_big);
		}
	}

	// 更新商品信息
	public void updateShoppingCartMsg() {
		// 还原输入金额
		inputCash = 0;
		strCash = "";

		// 替换商品汇总
		tv_set_money.setText(CommonUtils.doubleToString(getShouldMoney()));

		setButtonClickable(true);

		// A status of 1 switches the payment through the server and skips the local reset.
		// Otherwise the amount is checked below.
		int isPaying = getPaymentStatus(currentPayType, false,false);
		if(isPaying == 1){
			judgePayType();
			askChangePaymentTime = System.currentTimeMillis();
			switchPayment(currentPayType,askChangePaymentTime);
		}else {
			judgePayType();
			resetByPayType(false);

			// judgePayType has already moved a zero amount onto a pos_type 1 method, so the order
			// is created at once without payment.
			if(getShouldMoney() == 0){// 金额为0时，无需走到支付
				createOrder();
			}else if(isThirdPaymentSelected && !isThirdPaymentPaying){
				promptDialog.showDialog(1, orderActivity.str_page_overdue,
						CommonFileds.DialogType.TYPE_CONFIRM);
			}
		}
		if(orderActivity.currentBean == customerBean) {
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
		}
	}

	private void addClickListener(View v) {
		v.setClickable(true);
		v.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// customerBean and tv_total are null before setup. The refresh runs only while the pay
		// view is showing.
		if (!hidden && customerBean != null && tv_total != null ) {
			if(view_pay.getVisibility() == View.VISIBLE){
				updateShoppingCartMsg();
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * 应收金额为0时，切换到pos_type为1的支付方式
	 */
	private void judgePayType() {
		// The zero test is an exact double compare. The first pos_type 1 entry in list order wins.
		// If none exists, currentPayType stays as it was and may be null.
		if (getShouldMoney() == 0) {
			if (currentPayType == null || currentPayType.pos_type != 1) {
				for (PayType payType : payTypes) {
					if (payType.pos_type == 1) {
						currentPayType = payType;
						payTypeAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	public void changePayType(PayType payType) {
		// Member payment (pos_type 4) needs a member with a non-zero project_id. The same check is
		// repeated for tv_right in onClick.
		if(payType.pos_type == 4){
			if(customerBean.memberBean == null){
				promptDialog.showDialog(orderActivity.str_tips38.replace(CommonFileds.FLAG_STRING,CommonUtils.getPayTypeName(payType)),
						CommonFileds.DialogType.TYPE_PROMPT);
				return;
			}else if(customerBean.memberBean.project_id == 0){
				promptDialog.showDialog(orderActivity.str_tips39.replace(CommonFileds.FLAG_STRING,CommonUtils.getPayTypeName(payType)),
						CommonFileds.DialogType.TYPE_PROMPT);
				return;
			}
		}

		// At a zero amount the method is locked to the one judgePayType chose, so other choices
		// are refused.
		if(getShouldMoney() == 0) {
			MyToast.showToastInCenter(orderActivity,orderActivity.str_tips17);
			return;
		}

		int isPaying = getPaymentStatus(payType, false,true);
		if(isPaying == 1){
			handler.removeMessages(2);
			askChangePaymentTime = System.currentTimeMillis();
			switchPayment(payType, askChangePaymentTime);
		}else {
			currentPayType = payType;
			payTypeAdapter.notifyDataSetChanged();
			resetByPayType(false);
		}

		if(orderActivity.currentBean == customerBean) {
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
		}
	}


	/**
	 * 支付时的点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reLocalPrinter:
				resetLocalWifiPrinter();
				break;
			case R.id.btn_reTcpClient:
				TCPUtils.resetTcpClient(this.orderActivity, 0);
				break;
			case R.id.tv_search_result:
				if (!CommonUtils.isNetworkConnected(this.orderActivity)) {
					MyToast.showToastInCenter(this.orderActivity, this.orderActivity.str_bad_net);
					return;
				}
				// Only type 13 queries the order status and only types 16, 18 and 19 look up the
				// transaction. Other types do nothing.
				if (this.currentPayType.tplpay_id == 13) {
					this.askOrderStatusTime = System.currentTimeMillis();
					this.askOrderStatus(this.askOrderStatusTime, true);
				} else if ((this.currentPayType.tplpay_id == 16) || (this.currentPayType.tplpay_id == 18) || (this.currentPayType.tplpay_id == 19)) {
					getTransactionByEcrRef();
				}
				break;
			case R.id.tv_print:
				if (this.isFirstPrinted) {
					this.orderActivity.myNewPrinter.connectUSBPrinter(false, null);
				} else {
					promptDialog.showDialog(5, this.orderActivity.str_reprint,
							CommonFileds.DialogType.TYPE_CONFIRM);
				}
				break;
			case R.id.tv_create_no_pay:
				// With third-party payment selected but no payment running, this button clears the
				// overdue flag and shows a fresh QR code instead of creating an order.
				if (isThirdPaymentSelected && !this.isThirdPaymentPaying) {
					this.isOverDue = false;
					updateWebViewToShowQR();
				}else {
					this.createOrder2();
				}
				break;
			case R.id.tv_right_print:
			case R.id.tv_right:
				if (this.view_pay.getVisibility() == View.VISIBLE) {
					if ((this.currentPayType != null) && (this.currentPayType.pos_type == 4)) {
						if (this.customerBean.memberBean == null) {
							promptDialog.showDialog(this.orderActivity.str_tips38.replace(CommonFileds.FLAG_STRING,
									CommonUtils.getPayTypeName( this.currentPayType)),
									CommonFileds.DialogType.TYPE_PROMPT);
							return;
						}else if (this.customerBean.memberBean.project_id == 0) {
							promptDialog.showDialog(this.orderActivity.str_tips39.replace(CommonFileds.FLAG_STRING,
									CommonUtils.getPayTypeName( this.currentPayType)),
									CommonFileds.DialogType.TYPE_PROMPT);
							return;
						}
					}

					// Cash (pos_type 1) needs the entered amount to reach the amount due. For
					// example, 50 entered against 58.5 due is refused.
					if((this.currentPayType != null) && (this.currentPayType.pos_type == 1) && (this.inputCash < getShouldMoney())) {
						promptDialog.showDialog(this.orderActivity.str_tips7, CommonFileds.DialogType.TYPE_PROMPT);
						return;
					}else if(this.customerBean.chooseFragment.choosedBeans.size() == 0){
						MyToast.showToast(orderActivity,orderActivity.str_order_no_goods,Gravity.BOTTOM);
						setButtonClickable(true);
						return;
					}

					// The two buttons differ only in whether the order is printed.
					if (v.getId() == R.id.tv_right_print) {
						this.allowPrint = true;
					} else {
						this.allowPrint = false;
					}
					// A third-party payment is reported to the server as paid. Any other method
					// creates the order directly.
					if (this.isThirdPaymentSelected) {
						this.setOrderStatusIsPaidTime = System.currentTimeMillis();
						this.setOrderStatusIsPaid(this.setOrderStatusIsPaidTime);
					} else {
						this.createOrder();
					}
				} else if (this.orderMode != null && this.orderMode.trim().length() > 0) {
					if (this.orderMode.equals(OrderMode.NETWORK_OFFLINE.toString())) {
						if (!isSelectPrinter()) {
							this.promptDialog.showDialog(2,
									this.orderActivity.need_select_printer,
									CommonFileds.DialogType.TYPE_CONFIRM);
						} else {
							resetAll();
							this.printersAdapter.notifyDataSetChanged();
							this.orderActivity.subFragment();
						}
					} else {
						this.makeTcpSendStatusHash();
						this.orderActivity.subFragment();
					}
				} else {
					this.makeTcpSendStatusHash();
					this.orderActivity.subFragment();
				}
				break;
			case R.id.tv_right1:
				if ((this.currentPayType != null) && (this.currentPayType.tplpay_id == 17)) {
					// Manual success for type 17. The order number also serves as outTradeNo, and
					// fields with no value are sent as empty strings rather than null.
					AskOrderStatus.SetAhrcuOrderPaySuccessRequest request = new AskOrderStatus.SetAhrcuOrderPaySuccessRequest();
					request.order_sn = this.orderSn;
					request.stores_id = CommonFileds.currentStore.stores_id;
					request.userid = this.orderActivity.userId;
					request.tplpay_id = this.currentPayType.tplpay_id;
					request.is_print = this.customerBean.is_print;
					request.outTradeNo = this.orderSn;
					request.cposOrderId = "";
					request.itpOrderId = "";
					request.nonceStr = "";
					request.mchtRefundNo = "";
					request.traceNo = "";
					request.tradeChannel = "";
					request.refundAmount = "";

					this.isAhrcuPaying = false;
					CommonUtils.updateDisplay(this.customerBean.lastFragment, true);
					setAhrcuPaySuccess(request, true);
				}
				break;
			case R.id.tv_cancel_order:
				askToCancelOrder(true, true);
				break;
			case R.id.tv_left:
				// A signed bill (pos_type 3) asks first. Prompt flag 4 then cancels and returns to
				// the choose screen.
				if (this.currentPayType.pos_type == 3) {
					promptDialog.showDialog(4, this.orderActivity.str_tips35,
							CommonFileds.DialogType.TYPE_CONFIRM);

				} else { // 取消订单同时回到选择
					// Messages 1 and 2 are removed before the cancel so no queued step runs
					// against a cancelled order.
					this.askOrderStatusTime = System.currentTimeMillis();
					this.handler.removeMessages(2);
					this.handler.removeMessages(1);
					realCancelOrder();
					this.orderActivity.changeFragment(this.customerBean.chooseFragment, this.customerBean);
					if (this.orderActivity.currentBean == this.customerBean) {
						CommonUtils.updateDisplay(this.customerBean.lastFragment, true);
					}
				}
				break;
			case R.id.ll_set_money:
				CommonUtils.playButtonClickSound(orderActivity);

				this.strCash = CommonUtils.getPrettyNumber(this.tv_set_money.getText().toString());
				// An empty entry counts as 0. A trailing dot gets a "0" before parsing, so "12."
				// becomes 12.0.
				if ((this.strCash == null) || (this.strCash.equals(""))) {
					this.inputCash = 0.0D;
				} else if (this.strCash.endsWith(".")) {
					this.inputCash = CommonUtils.getFormatNumber(Double.parseDouble(this.strCash + "0"));
				} else {
					this.inputCash = CommonUtils.getFormatNumber(Double.parseDouble(this.strCash));
				}

				this.tv_charge_cash.setText(orderActivity.str_rmb_flag+this.strCash);

				// Change is never negative. For example, 10 entered against 8.5 due shows 1.5, and
				// 5 against 8.5 shows 0.
				if (this.inputCash >= getShouldMoney()) {
					this.tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(this.inputCash - getShouldMoney()));
				} else {
					this.tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(0.0D));
				}
				break;
			case R.id.ll_member:
				orderActivity.goToSetMember(ll_member,false);
				break;
			case R.id.ll_all:
				// Each send has its own try block, so a printer failure still lets the order reach
				// the manager.
				try {
					sendOrderToPrinter();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					sendOrderToManager();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
