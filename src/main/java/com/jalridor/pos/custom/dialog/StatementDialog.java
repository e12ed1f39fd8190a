/*
 * Shows one POS session's statement in a dialog, fetched from the server, and lets the user
 * withdraw cash from it or print it. Each showDialog call stores the POS and session ids, resets
 * the cash total and shows the dialog. The first show runs onCreate, which builds the views and
 * sends the request; later shows refresh the views and request directly. Every request is stamped
 * with askTime, so askDataSuccess and askDataFail drop answers that arrive after a newer request.
 * On success the summary, order-type, payment and online lists are filled, and the cash left caps
 * the amount that confirm or print may hand to the OnListener.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.adapter.StatementAdapter;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.GetPosHistoryByIdResponse;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.fragment.manageFra.PosFragment;
import com.view.MyListView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * 盘点/备注 弹框
 */
public class StatementDialog extends MyDialog {

	/**
	 * Kept as BaseActivity because CommonUtils helpers and the prompt dialog take it as their
	 * context.
	 */
	private BaseActivity context;
	/**
	 * When non-null, the dialog works in withdrawal mode (see askData), and a changed cash_sum is
	 * written back into this fragment's list.
	 */
	private PosFragment posFragment;
	/**
	 * The POS row the dialog was opened for; null when it was opened by ids, and then it is passed
	 * as null to the listener.
	 */
	private PosBean posBean;
	private APIService mAPIService ;// 用于获取数据
	private TextView tv_statement,tv_print, tv_title,tv_cancel,tv_confirm,tv_payment_online;
	private TextView tv_store_name,tv_pos_name,tv_withdrawal_msg;//提现信息
	private ScrollView scrollview;
	private LinearLayout ll_info,ll_payment_online;
	private EditText et_reason,et_money;
	private LinearLayout ll_statement_msg,ll_order_type,ll_payment;
	private MyListView lv_pos_msg,lv_order_type,lv_payment,lv_payment_online;
	private StatementAdapter adapterPosMsg,adapterOrderType,adapterPayment,adapterPayment_online;
	private ImageView iv_progress;

	/**
	 * Both ids are sent in the statement request; they become 0 when showDialog gets a null bean.
	 */
	private int pos_id;
	private int pos_history_id;

	private String strTitle;
	private InputMethodManager inputMethodManager;

	/**
	 * Last successful response; it is cleared on failure and on dismiss, so
	 * getPosHistoryByIdResponse returns null in those states.
	 */
	private GetPosHistoryByIdResponse myCurrentResponse;// 本地数据

	/**
	 * Reused buffer for the cash-limit text in the over-limit prompt; it is reset before each use.
	 */
	private StringBuffer sb;
	private int color_FF3B30;// 红色
	private int color_3F3F3F;// 灰色
	private String str_bad_net;
	private String str_ask_fail;
	private String str_tips31;
	private String str_print_statement;
	private String str_sure_print_statement;// 打印并提现
	private String str_online_payment_statistics;// 线上付款统计

	/**
	 * Withdrawal amount parsed from et_money on each confirm or print tap.
	 */
	private double money = 0;
	/**
	 * Either empty or the trimmed store currency followed by one space; users of the symbol trim
	 * it again.
	 */
	private String str_rmb_flag;//货币  符号
	/**
	 * Cash left in the session; reset to 0 by showDialog and set from cash_sum on success. It is
	 * the upper limit for the withdrawal.
	 */
	private double cashSum = 0;
	/**
	 * Stamp of the newest request; a callback whose stamp differs is ignored.
	 */
	private long askTime = 0;

	private String sessionId;
	private String userId;
	private PromptDialog promptDialog;

	/**
	 * One listener shared by the statement header, cancel, confirm and print views, told apart by
	 * view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.tv_cancel:
					if(onListener != null){
						onListener.cancel();
					}
					dismiss();
					break;
				// Confirm and print share the same amount checks and differ only in which listener
				// method is called.
				case R.id.tv_confirm:
				case R.id.tv_print:
					if(onListener != null){
						try {// 防止异常
							// Empty or non-numeric input, for example "abc", throws here and
							// counts as 0, so a blank field withdraws nothing.
							money = Double.parseDouble(et_money.getText().toString());
						}catch (Exception e){
							money = 0;
						}

						money = CommonUtils.getFormatNumber(money);

						// Negative amounts are refused with a prompt and the listener is not
						// called.
						if(money < 0){
							promptDialog.showDialog(context.getString(R.string.str_pos_tishi3), CommonFileds.DialogType.TYPE_PROMPT);
							return;
						}

						// Builds the limit text shown in the prompt. For currency "X " and cashSum
						// 100 it appends " X" and then the formatted 100.
						sb.setLength(0);
						if(str_rmb_flag != null && str_rmb_flag.trim().length() > 0){
							sb.append(" ").append(str_rmb_flag.trim());
						}
						sb.append(CommonUtils.doubleToString(cashSum));

						// Example: with cashSum 100, 150 shows the limit prompt, while 80 or 100
						// goes on to the listener.
						if(money > cashSum){
							promptDialog.showDialog(context.getString(R.string.str_pos_tishi4,sb.toString()), CommonFileds.DialogType.TYPE_PROMPT);
							return;
						}

						if(v.getId() == R.id.tv_confirm){
							// The text of et_reason is passed as the second argument, whatever
							// that parameter is named.
							onListener.confirm(posBean, et_reason.getText().toString(), money);
						}else {
							onListener.print(posBean, et_reason.getText().toString(), money);
						}
					}
					break;
				// The header is clickable only after a failed request, so a tap here retries the
				// fetch.
				case R.id.tv_statement:
					askData();
					break;
			}
		}
	};

	/**
	 * Colors, strings, session values and the currency symbol are read once here. The views are
	 * not built until onCreate.
	 */
	public StatementDialog(BaseActivity context, PosFragment posFragment, APIService mAPIService, String strTitle) {
		super(context);
		this.context = context;
		this.posFragment = posFragment;
		this.mAPIService = mAPIService;
		this.strTitle = strTitle;
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		myCurrentResponse = null;
		sb = new StringBuffer();

		Resources res = context.getResources();
		color_FF3B30 = res.getColor(R.color.color_FF3B30);
		color_3F3F3F = res.getColor(R.color.color_3F3F3F);
		str_bad_net = res.getString(R.string.str_bad_net);
		str_ask_fail = res.getString(R.string.str_ask_fail);
		str_tips31 = res.getString(R.string.str_tips31);
		str_print_statement = res.getString(R.string.str_print_statement);
		str_sure_print_statement = res.getString(R.string.str_sure_print_statement);
		str_online_payment_statistics = res.getString(R.string.str_online_payment_statistics);

		// The session id goes with each request, and the user id goes into its body.
		SessionManager sessionManager = SessionManager.getInstance(context);
		sessionId = sessionManager.getUserDetails().get("session_id");
		userId = sessionManager.getUserDetails().get("id_user");

		// With no current store or a blank currency1, amounts are shown without a symbol.
		if(CommonFileds.currentStore == null || CommonFileds.currentStore.currency1 == null || CommonFileds.currentStore.currency1.trim().length() == 0){
			str_rmb_flag = "";
		}else {
			str_rmb_flag = CommonFileds.currentStore.currency1.trim() + " ";
		}

		promptDialog = new PromptDialog(context, null);
	}

	public GetPosHistoryByIdResponse getPosHistoryByIdResponse() {
		return myCurrentResponse;
	}


	/** 自定义组件监听器 */
	public interface OnListener {
		void cancel();

		void confirm(PosBean posBean,  String userid, double price);

		void print(PosBean posBean, String userid, double price);
	}

	/**
	 * One row of a statement list; count and amount are alternatives, and summary rows leave count
	 * null.
	 */
	public static class StatementBean {
		public String name;
		public String count;
		public String amount;//跟 数量 二选一，
		public double gouwuka_price;//用餐卡收款额
		/**
		 * Rows built with this constructor get a gouwuka_price of 0.
		 */
		public StatementBean(String name, String count, String amount) {
			this.name = name;
			this.count = count;
			this.amount = amount;
			this.gouwuka_price = 0;
		}

		public StatementBean(String name, String count, String amount, double gouwuka_price) {
			this.name = name;
			this.count = count;
			this.amount = amount;
			this.gouwuka_price = gouwuka_price;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_statement);
		initView();
		setWindow();
		askData();
	}

	/**
	 * Views and adapters exist only after this runs, which is why showDialog tests tv_title before
	 * touching them.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		lv_pos_msg = (MyListView) findViewById(R.id.lv_pos_msg);
		lv_order_type = (MyListView) findViewById(R.id.lv_order_type);
		lv_payment = (MyListView) findViewById(R.id.lv_payment);
		lv_payment_online = (MyListView) findViewById(R.id.lv_payment_online);
		adapterPosMsg = new StatementAdapter(context);
		adapterOrderType = new StatementAdapter(context);
		adapterPayment = new StatementAdapter(context);
		adapterPayment_online = new StatementAdapter(context);

		lv_pos_msg.setAdapter(adapterPosMsg);
		lv_order_type.setAdapter(adapterOrderType);
		lv_payment.setAdapter(adapterPayment);
		lv_payment_online.setAdapter(adapterPayment_online);

		tv_statement = (TextView) findViewById(R.id.tv_statement);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_pos_name = (TextView) findViewById(R.id.tv_pos_name);
		iv_progress = (ImageView)findViewById(R.id.iv_progress);
		ll_statement_msg = (LinearLayout) findViewById(R.id.ll_statement_msg);
		ll_order_type = (LinearLayout) findViewById(R.id.ll_order_type);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		ll_payment_online = (LinearLayout) findViewById(R.id.ll_payment_online);
		tv_payment_online = (TextView) findViewById(R.id.tv_payment_online);

		tv_withdrawal_msg = (TextView) findViewById(R.id.tv_withdrawal_msg);

		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		et_reason = (EditText) findViewById(R.id.et_reason);
		et_money = (EditText) findViewById(R.id.et_money);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_print = (TextView) findViewById(R.id.tv_print);


		// The overscroll setup is applied to the scroll view that holds all statement sections.
		CommonUtils.setUpOverScroll(scrollview);

		setStr();

		// The statement header gets the listener too, but setOnClickListener gives it no ripple,
		// and askData results decide whether it is clickable.
		setOnClickListener(tv_statement);
		setOnClickListener(tv_cancel);
		setOnClickListener(tv_confirm);
		setOnClickListener(tv_print);
	}

	/**
	 * Resets the editable fields for a new showing: title, the withdrawal hint for the current
	 * cashSum, the default reason text and an empty amount.
	 */
	private void setStr(){
		if(strTitle != null && strTitle.trim().length() > 0){
			tv_title.setText(strTitle.trim());
		}else {
			tv_title.setText("");
		}
		
		tv_withdrawal_msg.setText(context.getString(R.string.str_pos_tishi6,CommonUtils.doubleToString(cashSum)));
		et_reason.setText("pos " + context.getString(R.string.str_cash_withdrawal));
		et_money.setText("");
		et_money.setFocusable(true);
		et_money.setFocusableInTouchMode(true);
		et_money.requestFocus();

		// Built on the calling thread's looper. It hides the soft keyboard 200 ms after et_money
		// takes focus, so the field stays focused without the keyboard open.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				inputMethodManager.hideSoftInputFromWindow(et_money.getWindowToken(), 0);
			}
		}.sendEmptyMessageDelayed(1, 200);

	}

	/**
	 * Fills the fixed summary list, then each optional section. A section with a null or empty
	 * list has its adapter cleared and is hidden.
	 */
	private void setPosMsgs(GetPosHistoryByIdResponse myCurrentResponse){
		ArrayList<StatementBean> statementBeans = new ArrayList<>();
		// The summary rows keep this order; only the third StatementBean argument holds the shown
		// value.
		statementBeans.add(new StatementBean(context.getString(R.string.str_dialogue_id),null,""+myCurrentResponse.pos_history_info.pos_history_id));//会话id
		statementBeans.add(new StatementBean(context.getString(R.string.str_start_time),null,myCurrentResponse.pos_history_info.open_date));//开始时间
		statementBeans.add(new StatementBean(context.getString(R.string.str_cashier),null,myCurrentResponse.pos_history_info.pos_login_username));//收银员
		statementBeans.add(new StatementBean(context.getString(R.string.str_start_cash),null,CommonUtils.doubleToString(myCurrentResponse.pos_history_info.open_price)));//开始现金
		statementBeans.add(new StatementBean(context.getString(R.string.str_cun_cash),null,CommonUtils.doubleToString(myCurrentResponse.pos_history_info.cun_price_sum)));//存现金额
		statementBeans.add(new StatementBean(context.getString(R.string.str_tixian_cash),null,CommonUtils.doubleToString(myCurrentResponse.pos_history_info.qu_price_sum)));//提现金额
		statementBeans.add(new StatementBean(context.getString(R.string.str_cash_surplus),null,CommonUtils.doubleToString(myCurrentResponse.cash_sum)));//现金剩余，
		statementBeans.add(new StatementBean(context.getString(R.string.str_total_sales),null,CommonUtils.doubleToString(myCurrentResponse.sell_price)));//销售总额
		statementBeans.add(new StatementBean(context.getString(R.string.str_tuikuan_money),null,CommonUtils.doubleToString(myCurrentResponse.tuikuan_org_price)));//退款金额
		statementBeans.add(new StatementBean(context.getString(R.string.str_turnover),null,CommonUtils.doubleToString(myCurrentResponse.jing_org_price)));//净营业额
		statementBeans.add(new StatementBean(context.getString(R.string.str_discounted_price),null,CommonUtils.doubleToString(myCurrentResponse.gwk_all_price)));//折扣
		statementBeans.add(new StatementBean(context.getString(R.string.str_cash_turnover),null,CommonUtils.doubleToString(myCurrentResponse.shiji_org_price)));//实收现金
		statementBeans.add(new StatementBean(context.getString(R.string.str_deleted_order_number),null,""+myCurrentResponse.del_order_count));//删除订单数
		adapterPosMsg.updateData(statementBeans);

		// The order-type list can be missing at two levels, the wrapper or its inner list, so both
		// are checked.
		if(myCurrentResponse.order_type_arr != null && myCurrentResponse.order_type_arr.list != null && myCurrentResponse.order_type_arr.list.size() > 0){
			ArrayList<StatementBean> beans = new ArrayList<>();
			for(GetPosHistoryByIdResponse.OrderTypeBean bean : myCurrentResponse.order_type_arr.list){
				beans.add(new StatementBean(bean.name,bean.count+"",CommonUtils.doubleToString(bean.yingye_price),bean.gwk_price));
			}
			adapterOrderType.updateData(beans);
			ll_order_type.setVisibility(View.VISIBLE);
		}else {
			adapterOrderType.updateData(null);
			ll_order_type.setVisibility(View.GONE);
		}

		if(myCurrentResponse.list != null && myCurrentResponse.list.size() > 0){
			ArrayList<StatementBean> beans = new ArrayList<>();
			for(GetPosHistoryByIdResponse.PayTypeMsg msg : myCurrentResponse.list){
				// The payment row's count comes from all_order_id.
				beans.add(new StatementBean(msg.pay_name,msg.all_order_id+"",CommonUtils.doubleToString(msg.shiji_price_sum),msg.gouwuka_price));
			}
			adapterPayment.updateData(beans);
			ll_payment.setVisibility(View.VISIBLE);
		}else {
			adapterPayment.updateData(null);
			ll_payment.setVisibility(View.GONE);
		}

		if(myCurrentResponse.online_data != null && myCurrentResponse.online_data.size() > 0){
			ArrayList<StatementBean> beans = new ArrayList<>();
			for(GetPosHistoryByIdResponse.PayTypeMsg_Online msg : myCurrentResponse.online_data){
				beans.add(new StatementBean(msg.name,msg.count+"",CommonUtils.doubleToString(msg.yingye_money),msg.gwk_price));
			}
			adapterPayment_online.updateData(beans);
			// The online section header has the online date placed before it when that date is not
			// blank.
			if(myCurrentResponse.online_date != null && myCurrentResponse.online_date.trim().length() > 0){
				tv_payment_online.setText(myCurrentResponse.online_date.trim() + " " +str_online_payment_statistics);
			}else {
				tv_payment_online.setText(str_online_payment_statistics);
			}

			ll_payment_online.setVisibility(View.VISIBLE);
		}else {
			adapterPayment_online.updateData(null);
			ll_payment_online.setVisibility(View.GONE);
		}

	}

	private OnListener onListener = null;


	/**
	 * Puts the dialog into its loading state and sends the request. posFragment decides whether
	 * the withdrawal fields and confirm button appear and which label the print button gets.
	 */
	private void askData(){
		// The scroll position is reset so each new statement starts at the top.
		scrollview.scrollTo(0,0);
		tv_statement.setText("");
		iv_progress.setVisibility(View.VISIBLE);
		ll_statement_msg.setVisibility(View.GONE);
		scrollview.setVisibility(View.GONE);
		if(posFragment != null){
			tv_withdrawal_msg.setVisibility(View.VISIBLE);
			ll_info.setVisibility(View.VISIBLE);
			tv_confirm.setVisibility(View.VISIBLE);
			tv_print.setText(str_sure_print_statement);
		}else{
			tv_withdrawal_msg.setVisibility(View.GONE);
			ll_info.setVisibility(View.GONE);
			tv_confirm.setVisibility(View.GONE);
			tv_print.setText(str_print_statement);
		}
		getPosStatementById(pos_id,pos_history_id);
	}

	/**
	 * Does nothing unless askTime matches the newest request. Otherwise it shows the message,
	 * clears the stored response and turns the header into a red retry prompt.
	 */
	public void askDataFail(long askTime, String response){

		if(askTime == this.askTime){
			MyToast.showToastInCenter(context, response);
			myCurrentResponse = null;
			tv_statement.setClickable(true);
			tv_statement.setTextColor(color_FF3B30);
			tv_statement.setText(R.string.str_statement_msg_tip);
			iv_progress.setVisibility(View.GONE);
			scrollview.setVisibility(View.GONE);
		}
	}


	/**
	 * For the newest request only, it stores the response, takes cashSum from cash_sum, locks the
	 * header and fills the lists.
	 */
	public void askDataSuccess(long askTime, GetPosHistoryByIdResponse myResponse){

		if(askTime == this.askTime){

			myCurrentResponse = myResponse;

			cashSum = myCurrentResponse.cash_sum;

			tv_statement.setClickable(false);
			tv_statement.setTextColor(color_3F3F3F);
			if(str_rmb_flag == null || str_rmb_flag.trim().length() == 0){
				tv_statement.setText(R.string.str_statement_msg);
			}else {
				// Example: for a stored symbol "X " the header reads the statement text followed
				// by "（X）".
				tv_statement.setText(context.getString(R.string.str_statement_msg) +"（"+ str_rmb_flag.trim() + "）");
			}
			iv_progress.setVisibility(View.GONE);
			ll_statement_msg.setVisibility(View.VISIBLE);
			tv_store_name.setText(CommonUtils.getPrintStoreName());
			if(myResponse.pos_history_info.pos_name != null && myResponse.pos_history_info.pos_name.trim().length() > 0){
				tv_pos_name.setVisibility(View.VISIBLE);
				tv_pos_name.setText(myResponse.pos_history_info.pos_name.trim());
			}else {
				tv_pos_name.setVisibility(View.GONE);
			}


			//設置數據
			setPosMsgs(myCurrentResponse);

			scrollview.setVisibility(View.VISIBLE);

			// The amount field is filled in with the full cash left, with the cursor at the end,
			// so the default withdrawal is all remaining cash.
			et_money.setText(""+ CommonUtils.doubleToString(myCurrentResponse.cash_sum));
			et_money.setSelection(et_money.getText().length());
			tv_withdrawal_msg.setText(context.getString(R.string.str_pos_tishi6,CommonUtils.doubleToString(cashSum)));
		}

	}

	@Override
	public void dismiss() {
		myCurrentResponse = null;
		super.dismiss();
	}

	/**
	 * Adds the ripple to every view except the statement header.
	 */
	private void setOnClickListener(View itemView) {
		itemView.setClickable(true);
		itemView.setOnClickListener(onClickListener);
		if(itemView != tv_statement){
			CommonUtils.setWaterRippleForView(context,itemView);
		}
	}

	/**
	 * Opens the dialog for a POS row. isCanShow can stop the call before any state changes.
	 */
	public void showDialog(PosBean posBean,String strTitle){
		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}

		this.posBean = posBean;
		if(posBean != null){
			pos_id = posBean.pos_id;
			pos_history_id = posBean.pos_history_id;
		}else {
			pos_id = 0;
			pos_history_id = 0;
		}

		this.strTitle = strTitle;

		cashSum = 0;

		// Before the first show the views do not exist yet; onCreate then runs setStr and askData
		// itself.
		if(tv_title != null){
			setStr();
			askData();
		}

		this.show();

	}


	/**
	 * Opens by ids alone, with no row and no fragment row to update. Because posBean is null, the
	 * listener receives null.
	 */
	public void showDialog(int pos_id,int pos_history_id,String strTitle){
		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}

		posBean = null;
		this.pos_id = pos_id;
		this.pos_history_id = pos_history_id;

		this.strTitle = strTitle;

		cashSum = 0;

		if(tv_title != null){
			setStr();
			askData();
		}

		this.show();
	}

	/**
	 * Sizes the window from the longer and shorter screen sides. Example, 1920x1080: on a pad
	 * 1152x972, otherwise 972x1728.
	 */
	private void setWindow(){

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		int swidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
		int sheight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        if(CommonFileds.isPad){//在pad上
            p.width = swidth * 3 / 5;
            p.height = sheight * 9 / 10;
        }else {
            p.width = sheight * 9 / 10;
            p.height = swidth * 9 / 10;
        }




		dialogWindow.setAttributes(p);

		// Touches outside the window do not close the dialog.
		this.setCanceledOnTouchOutside(false);//按对话框以外的地方不起作用。
		dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
		
	}

	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	/**
	 * 盘点/备注
	 *
	 */
	public void getPosStatementById(final int pos_id,final int pos_history_id) {

		askTime = System.currentTimeMillis();
		final long requestTime = askTime;
		final PosBean requestBean = posBean;

		// With no network the failure path runs at once with the current stamp, so its message is
		// shown.
		if (!CommonUtils.isNetworkConnected(context)) {// 判断无网络或弱网络
			askDataFail(askTime,str_bad_net);
			return;
		}

		ClosePosRequestF myRequest = new ClosePosRequestF();

		myRequest.userid = userId;
		// Reads stores_id from the current store to build the request body.
		myRequest.stores_id =CommonFileds.currentStore.stores_id + "";
		myRequest.pos_id = pos_id + "";
		myRequest.pos_history_id = pos_history_id;

		Call<GetPosHistoryByIdResponse> call= mAPIService.getPosStatementById(sessionId, myRequest);
		call.enqueue(new Callback<GetPosHistoryByIdResponse>() {

					@Override
					public void onResponse(Call<GetPosHistoryByIdResponse> call, Response<GetPosHistoryByIdResponse> response) {
						if(response.isSuccessful() && response.body() != null){
							GetPosHistoryByIdResponse result = response.body();
							// Status -5 leads to the re-login flow, status 1 is success, and any
							// other status is reported as a failure.
							if (result.status == -5) {
								CommonUtils.reLogin(context);
							} else if (result.status == 1) {
								// 成功
								if(posFragment != null && requestBean != null && result.cash_sum != requestBean.cash_sum){
									requestBean.cash_sum = result.cash_sum;
									int index = posFragment.posBeans.indexOf(requestBean);
									if(index != -1){
										posFragment.posAdapter.notifyItemChanged(index);
									}
								}
								askDataSuccess(requestTime, result);
							} else {
								askDataFail(requestTime,str_ask_fail+"\n"+response.message());
							}
						}else {
							// HTTP 404 gets its own tip; other HTTP errors, or an empty body, show
							// the response message.
							if(response.code() == 404){
								askDataFail(requestTime,str_ask_fail+"\n"+str_tips31);
							}else {
								askDataFail(requestTime,str_ask_fail+"\n"+response.message());
							}
						}
					}

					@Override
					public void onFailure(Call<GetPosHistoryByIdResponse> call, Throwable t) {
						// Network or parse errors show the throwable's message, stamped with this
						// request's time.
						askDataFail(requestTime,str_ask_fail+"\n"+t.getMessage());
					}
				});
	}
}
