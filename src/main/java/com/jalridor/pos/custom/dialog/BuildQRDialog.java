/*
 * A dialog that collects order details for a dine-in or takeout table: people count, a remark,
 * customer name, phone, email, address, pick-up time, per-table custom remark fields and store
 * flavor tags. showDialog stores the table or customer bean and shows the dialog.
 * setTableBeanValue reveals only the rows whose table flags equal 1, and getStoresTag loads the
 * tags from the server. When confirm or order is pressed, onClick validates the email and required
 * fields and hands every value to the registered OnListener. showQRPic later renders a QR bitmap
 * for a URL and relabels the confirm button as print. Editing a customer field runs a member
 * lookup once isNeedToAsk has been re-enabled a second after setIsNeedToAsk. With
 * CommonFileds.isPad the lookup runs inline; otherwise goSearch swaps the form for a search list,
 * which back() closes again. dismiss resets all of this through clear().
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.CounterBean.CounterItemType;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.adapter.SimilarMemberAdapter;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.RmkNameModifyAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TangshiInsertTagRemark;
import com.jalridor.pos.order.meal.FlavorAdapter;
import com.jalridor.pos.order.memberbean.MemberApplyList.MemberApplyBean;
import com.jalridor.pos.order.memberbean.MemberCheck.MemberCheckReponse;
import com.jalridor.pos.order.memberbean.MemberCheck.MemberCheckRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A dialog which shows QR code.
 */
public class BuildQRDialog extends MyDialog implements View.OnClickListener {

	private LinearLayout ll_dine_counter;
	private LinearLayout ll_del;
	private RecyclerView rv_counter;
	private TextView tv_five;
	public TextView tv_people_msg;
	private TextView tv_six;
	private TextView tv_cancel;
	private TextView tv_confirm;
	private TextView tv_order;
	private ImageView iv_qr;
	private RelativeLayout ll_qr;
	private TextView tv_name;
	private CounterAdapter counterAdapter;
	/**
	 * Twelve digit entries from initCounterBeans; showKeyBordSize lays them out in
	 * counterBeans.size() / 2 columns.
	 */
	private ArrayList<CounterBean> counterBeans;
	private View v_line;
	private LinearLayout ll_remak;
	private EditText et;
	private ImageView iv_remark_voice; // 备注语音
	/**
	 * Host activity that supplies strings, userId, sessionId, mAPIService and voiceToFont for the
	 * whole dialog.
	 */
	private DineActivity context;
	private LinearLayout ll_people;
	private LinearLayout ll_lv;
	private ListView listView;

	private LinearLayout ll_bt;
	private ImageView iv_back;
	private EditText et_search;
	private ImageView iv_close;

	private LinearLayout ll_user_name;// 帐单收单方
	private EditText et_name;
	private ImageView iv_name_voice; // 姓名语音
	private LinearLayout ll_mobile;
	private EditText et_phone;

	private LinearLayout ll_email;
	private EditText et_email;

	private LinearLayout ll_address;
	private EditText et_address;

	private ImageView iv_address_voice; // 地址语音输入

	private LinearLayout ll_meal_pick_up_time;// 取餐时间
	private TextView et_pick_up_time;

	/**
	 * Opened when et_pick_up_time is tapped; it is handed et_pick_up_time and showDateTime.
	 */
	private MyDatePickerDialog myDatePickerDialog;

	/**
	 * Shown in listView and given this dialog; select() is the public method that applies a chosen
	 * member.
	 */
	private SimilarMemberAdapter memberAdapter;
	/**
	 * Chosen member whose memappid goes to the listener; set to null whenever a customer field is
	 * edited while lookups are enabled, and on dismiss.
	 */
	private MemberApplyBean memberBean;

	private TextView tv_name_warning;
	private TextView tv_address_warning;

	private View view_couter;
	private NestedScrollView scrollView;
	private RecyclerView rv_rmkname_arr;
	private LinearLayout ll_dia_order;
	private LinearLayout ll_dia_qr;
	private RecyclerView recycleView_flavor_modify;
	private FlavorAdapter flavorAdapter;
	/**
	 * Row-direction wrapping flex layout, so the flavor tags flow onto as many lines as needed.
	 */
	private FlexboxLayoutManager manager;
	/**
	 * Custom remark field beans taken from the table; isNullRequired and setRmkNameList match
	 * index i here to child i of rv_rmkname_arr.
	 */
	private ArrayList<RmkBean> tables_rmkname_arr;

	/**
	 * Strings are read here, before onCreate. memberAdapter is created here so that it already
	 * exists when initView sets it on listView.
	 */
	public BuildQRDialog(DineActivity context) {
		super(context);

		this.context = context;
		memberAdapter = new SimilarMemberAdapter(context, BuildQRDialog.this);
		Resources resources = context.getResources();
		str_print = resources.getString(R.string.str_print);
		str_build_qr = resources.getString(R.string.build_qr);
		str_billing = resources.getString(R.string.billing);
		str_no_blank = resources.getString(R.string.str_no_blank);

	}

	/**
	 * initView must run before setWindow, because setWindow resizes iv_qr's layout params and sets
	 * qrSize, which showQRPic needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dine_counter_person);
		initCounterBeans();
		initView();
		setWindow();
	}

	/**
	 * isNeedToAsk is set to false before clear(), so emptying the text fields there does not start
	 * member lookups through their TextWatchers.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		isNeedToAsk = false;
		askType = 0;
		memberBean = null;
		memberAdapter.setKeyWords(true, null, null);
		memberAdapter.updateData(null);
		clear();
	}

	/**
	 * Returns the dialog to its pre-QR state: QR hidden, confirm label chosen by type, form and
	 * flavor list visible, fields empty. It also sets the static dialog_flag of both DineFragment
	 * and TakeoutFragment to "0".
	 */
	public void clear() {
		currentDineBean = null;
		DineFragment.dialog_flag = "0";
		TakeoutFragment.dialog_flag = "0";
		ll_qr.setVisibility(View.GONE);
		if ("common".equals(type)) {
			tv_confirm.setText(str_billing);
		} else {
			tv_confirm.setText(str_build_qr);
		}
		ll_name.setVisibility(View.GONE);
		v_line.setVisibility(View.GONE);

		ll_remak.setVisibility(View.VISIBLE);

		ll_dia_order.setVisibility(View.VISIBLE);
		recycleView_flavor_modify.setVisibility(View.VISIBLE);

		clearEditText(et);
		clearEditText(et_name);
		clearEditText(et_phone);
		clearEditText(et_email);
		clearEditText(et_address);

		// The pick-up time defaults to context.str_soon; onClick sends that text as an empty
		// string.
		et_pick_up_time.setText(context.str_soon);

		// Only the backing list is emptied here; getStoresTag refills it and notifies
		// flavorAdapter on the next show.
		alTangshiTagAll.clear();

		// The optional rows are hidden again so that setTableBeanValue, which only reveals rows,
		// starts from a blank layout.
		viewGone();
	}

	/**
	 * Empties the field and makes it focusable again, because clearFoucus can turn that off. The
	 * requestFocus/clearFocus pair then leaves it without focus.
	 */
	private void clearEditText(EditText et) {
		et.setText("");
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.clearFocus();
	}

	/**
	 * Same focus reset as clearEditText but keeps the text; used before opening the date picker.
	 */
	private void clearEditTextFocus(EditText et) {
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.clearFocus();
	}

	/**
	 * Creates entries 1 to 12 in order, all of digit type. With 12 entries showKeyBordSize builds
	 * 6 columns, which gives two rows.
	 */
	private void initCounterBeans() {
		counterBeans = new ArrayList<CounterBean>();
		counterBeans.add(new CounterBean(1, "1", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(2, "2", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(3, "3", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(4, "4", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(5, "5", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(6, "6", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(7, "7", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(8, "8", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(9, "9", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(10, "10", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(11, "11", CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(12, "12", CounterItemType.TYPE_DIGIT));
	}

	/**
	 * A digit press sets the people count to that value rather than appending it. The table used
	 * is currentDineBean.tableBean when present, otherwise the tableBean field; the pressed digit
	 * is then highlighted.
	 */
	private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {

		@Override
		public void onCounterItemClick(Context context, RecyclerView parent,
				CounterBean clickedCounterBean) {
			if (clickedCounterBean.type == CounterItemType.TYPE_DIGIT) {
				if (currentDineBean != null) {
					if (currentDineBean.tableBean != null) {
						changeNum(currentDineBean.tableBean, true,
								clickedCounterBean.count);
					} else {
						changeNum(tableBean, true, clickedCounterBean.count);
					}
				} else {
					changeNum(tableBean, true, clickedCounterBean.count);
				}
				counterAdapter.setSelectNum(clickedCounterBean.count);
				counterAdapter.notifyDataSetChanged();
			}
		}
	};


	/**
	 * Binds every view from layout_dine_counter_person, wires click and text listeners, and
	 * attaches the flavor, member and remark-field adapters. It must run after setContentView.
	 */
	private void initView() {
		myDatePickerDialog = new MyDatePickerDialog(context);
		scrollView = (NestedScrollView) findViewById(R.id.scrollView);

		ll_people = (LinearLayout) findViewById(R.id.ll_people);
		tv_people_msg = (TextView) findViewById(R.id.tv_people_msg);
		rv_counter = (RecyclerView) findViewById(R.id.rv_counter);
		tv_five = (TextView) findViewById(R.id.tv_five);
		tv_six = (TextView) findViewById(R.id.tv_six);
		ll_del = (LinearLayout) findViewById(R.id.ll_del);
		if (tv_five != null) {
			tv_five.setOnClickListener(this);
		}
		if (tv_six != null) {
			tv_six.setOnClickListener(this);
		}
		if (ll_del != null) {
			ll_del.setOnClickListener(this);
		}
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		ll_qr = (RelativeLayout) findViewById(R.id.ll_qr);
		tv_name = (TextView) findViewById(R.id.tv_name);

		ll_dine_counter = (LinearLayout) findViewById(R.id.ll_dine_counter);

		v_line = findViewById(R.id.v_line);

		ll_remak = (LinearLayout) findViewById(R.id.ll_remak);

		et = (EditText) findViewById(R.id.et);// 备注信息

		iv_remark_voice = (ImageView) findViewById(R.id.iv_remark_voice); // 备注语音

		iv_remark_voice.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);

		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		ll_lv = (LinearLayout) findViewById(R.id.ll_lv);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_search = (EditText) findViewById(R.id.et_search);

		iv_close = (ImageView) findViewById(R.id.iv_close);

		ll_user_name = (LinearLayout) findViewById(R.id.ll_user_name);// 帐单收单方
		et_name = (EditText) findViewById(R.id.et_name);// 姓名

		iv_name_voice = (ImageView) findViewById(R.id.iv_name_voice); // 姓名语音
		iv_name_voice.setOnClickListener(this);

		ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
		et_phone = (EditText) findViewById(R.id.et_phone);// 电话

		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		et_email = (EditText) findViewById(R.id.et_email);// 邮箱

		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		et_address = (EditText) findViewById(R.id.et_address);// 地址

		iv_address_voice = (ImageView) findViewById(R.id.iv_address_voice);// 语音
		iv_address_voice.setOnClickListener(this);

		ll_meal_pick_up_time = (LinearLayout) findViewById(R.id.ll_meal_pick_up_time);// 取餐时间
		et_pick_up_time = (TextView) findViewById(R.id.et_pick_up_time);// 取餐时间
		et_pick_up_time.setOnClickListener(this);

		view_couter = findViewById(R.id.view_couter);

		viewGone();

		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_dia_order = (LinearLayout) findViewById(R.id.ll_dia_order);
		ll_dia_qr = (LinearLayout) findViewById(R.id.ll_dia_qr);
		ll_dia_qr.setGravity(Gravity.CENTER);
		recycleView_flavor_modify = (RecyclerView) this
				.findViewById(R.id.recycleView_flavor_modify);

		manager = new FlexboxLayoutManager(context, FlexDirection.ROW,
				FlexWrap.WRAP) {
			@Override
			public boolean canScrollVertically() {
				return true;
			}
		};

		// Shares the alTangshiTagAll instance, so getStoresTag changes the list in place and only
		// needs notifyDataSetChanged.
		flavorAdapter = new FlavorAdapter(context, alTangshiTagAll,
				BuildQRDialog.this);

		recycleView_flavor_modify.setLayoutManager(manager);
		recycleView_flavor_modify.setAdapter(flavorAdapter);

		listView.setAdapter(memberAdapter);

		if (iv_back != null) {
			iv_back.setOnClickListener(this);
		}
		if (iv_close != null) {
			iv_close.setOnClickListener(this);
		}

		addEditTextListener(et_name);
		addEditTextListener(et_phone);
		addEditTextListener(et_email);
		addEditTextListener(et_address);

		// Shows the clear icon only while text is present. Lookups use askType, which goSearch set
		// from the field that opened the search.
		if (et_search != null) {
			et_search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						iv_close.setVisibility(View.VISIBLE);
					} else {
						iv_close.setVisibility(View.GONE);
					}
					if (isNeedToAsk) {
						memberCheck(s.toString(), askType);
					}
				}
			});
		}

		rv_rmkname_arr = (RecyclerView) findViewById(R.id.rv_rmkname_arr);

		// Vertical scrolling is turned off for the remark-field list, so its rows are not scrolled
		// inside it.
		LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		// Shares the list_rmkName instance; setTableBeanValue refills it in place.
		rmkNameAdapter = new RmkNameModifyAdapter(context, list_rmkName);
		rv_rmkname_arr.setLayoutManager(mLayoutManager1);
		rv_rmkname_arr.setAdapter(rmkNameAdapter);

		tv_name_warning = (TextView) findViewById(R.id.tv_name_warning);// 收单名
		tv_address_warning = (TextView) findViewById(R.id.tv_address_warning);// 地址

		CommonUtils.setWaterRippleForView(context, tv_cancel);
		CommonUtils.setWaterRippleForView(context, tv_confirm);
		CommonUtils.setWaterRippleForView(context, tv_order);

	}

	/**
	 * Replaces the form and buttons with the search list and copies the field's text into
	 * et_search with the caret at the end. That setText fires the et_search watcher, which queries
	 * with the new askType. The adapter is emptied right after; the asynchronous response fills it
	 * later.
	 */
	private void goSearch(EditText et) {
		askType = getTypeByEditText(et);
		scrollView.setVisibility(View.GONE);
		ll_bt.setVisibility(View.GONE);
		ll_lv.setVisibility(View.VISIBLE);
		et_search.requestFocus();
		et_search.setText(et.getText());
		et_search.setSelection(et.getText().length());
		memberAdapter.setKeyWords(true, null, null);
		memberAdapter.updateData(null);
	}

	/**
	 * After each edit, if lookups are enabled, the chosen member is dropped. On a pad the lookup
	 * runs directly for this field's type; otherwise the search screen opens. Text set from code
	 * also reaches this watcher, which is why back() and select() first call setIsNeedToAsk.
	 */
	private void addEditTextListener(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isNeedToAsk) {
					memberBean = null;
					if (CommonFileds.isPad) {
						memberCheck(s.toString(), getTypeByEditText(et));
					} else {
						goSearch(et);
					}
				}
			}
		});
	}

	/**
	 * Maps a field id to the lookup type code: 1 for name, 4 for phone, 5 for email, 6 for
	 * address, and 0 for any other id.
	 */
	private int getTypeByEditText(EditText et) {
		int type = 0;
		switch (et.getId()) {
		case R.id.et_name:
			type = 1;// fullname
			break;
		case R.id.et_phone:
			type = 4;// phone
			break;
		case R.id.et_email:
			type = 5;// email
			break;
		case R.id.et_address:
			type = 6;// address
			break;
		}
		return type;
	}

	/**
	 * Posted so that ll_people has its measured width. Example: width 600 px and 5 dp = 10 px at
	 * density 2 give a 5 px side margin, 6 columns and a cell width of (600 - 10 * 6) / 6 = 90 px.
	 * A new adapter is built on every call.
	 */
	private void showKeyBordSize() {
		ll_people.post(new Runnable() {
			@Override
			public void run() {

				int viewWidth = ll_people.getWidth();

				int viewLeftAndRightMarginDp = 5;// 的间距为5
				int viewLeftAndRightMarginPx = CommonUtils.dp2px(context,
						viewLeftAndRightMarginDp);

				int viewLeftOrRightMarginPx = viewLeftAndRightMarginPx / 2;
				int columnNum = counterBeans.size() / 2;// 这里为12/2
				int viewWidth2 = (viewWidth - viewLeftAndRightMarginPx
						* columnNum)
						/ columnNum;
				rv_counter.setLayoutManager(new GridLayoutManager(context,
						columnNum));
				counterAdapter = new CounterAdapter(context, rv_counter,
						counterBeans, viewWidth2, viewLeftOrRightMarginPx);
				counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
				rv_counter.setAdapter(counterAdapter);
			}
		});

	}

	/**
	 * Hides every optional input row and the counter. On a pad the inline lookup list stays
	 * visible; otherwise the list is hidden.
	 */
	private void viewGone() {
		ll_user_name.setVisibility(View.GONE);
		ll_mobile.setVisibility(View.GONE);
		ll_email.setVisibility(View.GONE);
		ll_address.setVisibility(View.GONE);
		ll_meal_pick_up_time.setVisibility(View.GONE);
		ll_people.setVisibility(View.GONE);
		view_couter.setVisibility(View.GONE);
		if (CommonFileds.isPad) {
			ll_lv.setVisibility(View.VISIBLE);
		} else {
			ll_lv.setVisibility(View.GONE);
		}
	}

	// 堂食点餐时的人数添加
	private void changeNum(TableBean tableBean, boolean addOrDel, int num) {
		// With addOrDel true the display is set to num. With false the last digit is removed: "12"
		// becomes "1" and num becomes 1, while a single character becomes "0" and num becomes 0.
		// Only a positive count reaches editTable.
		String peopleMsg = tv_people_msg.getText().toString();
		if (addOrDel) {
			tv_people_msg.setText(num + "");
		} else {
			if (peopleMsg.length() > 1) {
				peopleMsg = peopleMsg.substring(0, peopleMsg.length() - 1);
				tv_people_msg.setText(peopleMsg);
				num = Integer.parseInt(peopleMsg);
			} else {
				tv_people_msg.setText("0");
				num = 0;
			}
		}
		if (num > 0) {
			long tableId = System.currentTimeMillis();
			editTable(tableBean, tableId, num);
		}
	}

	/**
	 * Writes the new people count to the given table bean's all_people.
	 */
	private void editTable(TableBean tableBean, final long tableId,
			int newPeopleNumber) {

		EditTable.EditTableRequest editTableRequest = new EditTable.EditTableRequest();

		tableBean.all_people = newPeopleNumber;
	}

	/**
	 * Sets size and margins only when the parent is a RelativeLayout or LinearLayout; for any
	 * other parent the view is left as is. It creates params when none exist and routes the view's
	 * clicks to onClick.
	 */
	private void setViewLayoutParams(View view, int width, int height,
			int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
						.getLayoutParams();
				if (params == null) {
					params = new RelativeLayout.LayoutParams(width, height);
					view.setLayoutParams(params);
				} else {
					params.width = width;
					params.height = height;
				}
				params.setMargins(leftMargin, topMargin, rightMargin,
						bottomMargin);
				view.setClickable(true);
				view.setOnClickListener(BuildQRDialog.this);
			} else if (parent instanceof LinearLayout) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				if (params == null) {
					params = new LinearLayout.LayoutParams(width, height);
					view.setLayoutParams(params);
				} else {
					params.width = width;
					params.height = height;
				}
				params.setMargins(leftMargin, topMargin, rightMargin,
						bottomMargin);
				view.setClickable(true);
				view.setOnClickListener(BuildQRDialog.this);

			}
		}
	}

	// for tangshi
	public void showDialog(CustomerDineBean currentDineBean, String type) {
		// Returns without showing when CommonUtils.isCanShow says no. Lookups are turned off for a
		// second before show(). The first show() runs onCreate, so the views exist before
		// setPopeleMsg. The label is billing for "common" or a table of type 1, otherwise
		// build-QR. Any exception, such as a null bean, is caught and leaves the label unchanged.
		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}

		this.currentDineBean = currentDineBean;
		this.type = type;
		setIsNeedToAsk();// 设置是否需要查询
		show();
		setPopeleMsg(currentDineBean);
		tv_people_msg.setText("0");
		if ("common".equals(type)) {
			tv_confirm.setText(str_billing);
		} else {
			try {
				if (currentDineBean.tableBean.type == 1) {
					tv_confirm.setText(str_billing);
				} else {

					tv_confirm.setText(str_build_qr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		getStoresTag();
	}

	public void showDialog(TableBean tableBean, String type) {
		// Same flow as the other showDialog, but only the tableBean field is set; currentDineBean
		// keeps whatever it held, and it is null after a dismiss.
		if (!CommonUtils.isCanShow(context, this)) {
			return;
		}
		this.type = type;
		this.tableBean = tableBean;
		setIsNeedToAsk();// 设置是否需要查询
		show();
		setTableBeanValue(tableBean);

		tv_people_msg.setText("0");
		getStoresTag();
	}

	private String dialog_flag;

	private String str_print;
	private String str_build_qr;
	private String str_billing;
	public CustomerDineBean currentDineBean;
	/**
	 * Side length in pixels of the QR bitmap, computed in setWindow.
	 */
	private int qrSize;
	/**
	 * "common" selects the billing label; it is also passed as the first argument to both listener
	 * methods.
	 */
	private String type;

	private String str_no_blank;
	private DineRecord dineRecord;
	private RmkNameModifyAdapter rmkNameAdapter;
	private LinearLayout ll_name;

	private TableBean tableBean;

	/**
	 * Forwards to setTableBeanValue only when both the customer bean and its table bean are
	 * present.
	 */
	private void setPopeleMsg(CustomerDineBean currentDineBean) {
		if (currentDineBean != null) {
			if (currentDineBean.tableBean != null) {
				setTableBeanValue(currentDineBean.tableBean);
			}
		}
	}

	/**
	 * Each flag equal to 1 reveals its row, and rows are never hidden here, so this depends on
	 * viewGone having run. On a pad the lookup list shows only if at least one customer field is
	 * visible. meal_pick_up_date 0 selects the time picker; any other value selects the date
	 * picker. showKeyBordSize runs even when tableBean is null.
	 */
	private void setTableBeanValue(TableBean tableBean) {
		if (tableBean != null) {
			int user_name = tableBean.user_name;
			if (user_name == 1) {
				ll_user_name.setVisibility(View.VISIBLE);
			}
			et_name.clearFocus();
			int phone = tableBean.phone;
			if (phone == 1) {
				ll_mobile.setVisibility(View.VISIBLE);
			}
			et_phone.clearFocus();
			int address = tableBean.address;
			if (address == 1) {
				ll_address.setVisibility(View.VISIBLE);
			}
			et_address.clearFocus();
			int email = tableBean.email;
			if (email == 1) {
				ll_email.setVisibility(View.VISIBLE);
			}
			et_email.clearFocus();
			if (CommonFileds.isPad) {
				if (user_name == 1 || phone == 1 || address == 1 || email == 1) {
					ll_lv.setVisibility(View.VISIBLE);
				} else {

					ll_lv.setVisibility(View.GONE);
				}
			} else {
				ll_lv.setVisibility(View.GONE);
			}

			int meal_pick_up_time = tableBean.meal_pick_up_time;
			int meal_pick_up_date = tableBean.meal_pick_up_date;

			if (meal_pick_up_time == 1) {
				ll_meal_pick_up_time.setVisibility(View.VISIBLE);

				if (meal_pick_up_date == 0) {

					showDateTime = "time";
				} else {
					showDateTime = "date";
				}
			}
			et_pick_up_time.clearFocus();

			int people = tableBean.people;
			if (people == 1) {
				// 显示人数
				ll_people.setVisibility(View.VISIBLE);
				view_couter.setVisibility(View.VISIBLE);
			}

			// The remark-field list is always cleared and the adapter notified, so an empty or
			// null array leaves no stale rows.
			tables_rmkname_arr = tableBean.tables_rmkname_arr;

			if (tables_rmkname_arr != null && tables_rmkname_arr.size() > 0) {
				list_rmkName.clear();

				list_rmkName.addAll(tables_rmkname_arr);

				rmkNameAdapter.notifyDataSetChanged();
			} else {
				list_rmkName.clear();

				rmkNameAdapter.notifyDataSetChanged();
			}

			nameAddressRequired(tableBean);
		}

		showKeyBordSize();
	}

	/**
	 * Keeps the two required flags for isNullRequired and for the listener; a value of 1 shows the
	 * warning text.
	 */
	private void nameAddressRequired(TableBean tableBean) {
		is_user_name_required = tableBean.is_user_name_required;
		is_address_required = tableBean.is_address_required;

		if (is_user_name_required == 1) {
			tv_name_warning.setVisibility(View.VISIBLE);
		} else {
			tv_name_warning.setVisibility(View.GONE);
		}
		if (is_address_required == 1) {
			tv_address_warning.setVisibility(View.VISIBLE);
		} else {
			tv_address_warning.setVisibility(View.GONE);
		}
	}

	/**
	 * Without a network connection it shows a toast and keeps the current tags. Status -5 shows
	 * the message and starts re-login. Status 1 or 2 replaces the tags, leaving the list empty
	 * when the server list is null. Any other status is ignored.
	 */
	public void getStoresTag() {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, context.str_bad_net);
			return;
		}

		TangshiInsertTagRemark.TangshiInsertTagRemarkRequest tangshiInsertTagRemarkRequest = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();

		tangshiInsertTagRemarkRequest.userid = context.userId;
		tangshiInsertTagRemarkRequest.stores_id = CommonFileds.currentStore.stores_id;

		Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> tangshiInsertTagRemarkResponseCall = context.mAPIService
				.select_stores_tag(context.sessionId,
						tangshiInsertTagRemarkRequest);

		tangshiInsertTagRemarkResponseCall
				.enqueue(new Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
					@Override
					public void onResponse(
							Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call,
							Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
						if (response != null) {
							TangshiInsertTagRemark.TangshiInsertTagRemarkResponse tangshiInsertTagRemarkResponse = response
									.body();
							if (tangshiInsertTagRemarkResponse != null) {
								int status = tangshiInsertTagRemarkResponse.status;
								if (status == -5) {
									MyToast.showToastInCenter(context,
											tangshiInsertTagRemarkResponse.msg);
									CommonUtils.reLogin(context);
								} else if (status == 1 || status == 2) {
									List<TangShiTag> tangshi_stores_tag = tangshiInsertTagRemarkResponse.tangshi_stores_tag;
									alTangshiTagAll.clear();
									if (tangshi_stores_tag != null) {
										if (tangshi_stores_tag.size() > 0) {
											alTangshiTagAll
													.addAll(tangshi_stores_tag);
										}
									}
									flavorAdapter
											.notifyDataSetChanged();
								}

							}
						}
					}

					@Override
					public void onFailure(
							Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call,
							Throwable t) {
						MyToast.showToastInCenter(context, context.str_ask_fail
								+ "\n" + t.getMessage());
					}
				});
	}

	private List<TangShiTag> alTangshiTagAll = new ArrayList<TangShiTag>();


	/**
	 * Switches the dialog to its QR view and labels the confirm button as print. Only dialog_flag
	 * "1" fills in the table header and detail rows. Any exception, including a WriterException
	 * from createCode, hides the QR area again.
	 */
	public void showQRPic(String qr_url, String dialog_flag,
			DineRecord dineRecord) {
		this.dineRecord = dineRecord;
		this.dialog_flag = dialog_flag;
		this.qr_url = qr_url;
		ll_qr.setVisibility(View.VISIBLE);
		ll_dia_order.setVisibility(View.GONE);

		ll_dia_qr.setGravity(Gravity.RIGHT);

		try {
			BarcodeFormat barFormat = BarcodeFormat.QR_CODE;
			Bitmap QRBitmap = createCode(qr_url, barFormat, qrSize, qrSize);
			iv_qr.setImageBitmap(QRBitmap);
			tv_confirm.setText(str_print);

			if ("1".equals(dialog_flag)) {
				view_couter.setVisibility(View.GONE);
				if (dineRecord != null) {
					ll_name.setVisibility(View.VISIBLE);
					v_line.setVisibility(View.VISIBLE);

					String category_name = dineRecord.category_name;
					if (category_name != null && category_name.length() > 0) {
						// Html.fromHtml renders the header as "category - table - short sn", or as
						// "table - short sn" when the category is empty.
						tv_name.setText(Html.fromHtml(category_name + " - "
								+ dineRecord.table_name + " - "
								+ dineRecord.short_table_flag_sn));
					} else {
						tv_name.setText(Html.fromHtml(dineRecord.table_name
								+ " - " + dineRecord.short_table_flag_sn));
					}

					// The remark row stays visible only if the remark is non-blank after
					// replaceSpecBlankStr and trim.
					if (dineRecord.remark != null) {
						String remark = dineRecord.remark;
						String remark_replaceSpec = CommonUtils
								.replaceSpecBlankStr(remark).trim();
						if (remark_replaceSpec != null
								&& remark_replaceSpec.length() > 0) {
							ll_remak.setVisibility(View.VISIBLE);
						} else {
							ll_remak.setVisibility(View.GONE);
						}
					} else {
						ll_remak.setVisibility(View.GONE);
					}

					hiddenShowMsg(dineRecord);

				} else {
					ll_name.setVisibility(View.GONE);
					v_line.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			ll_qr.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the flavor tags and shows each customer row only when the record's value is non-empty.
	 * The pick-up time row is also hidden when the value contains "0000".
	 */
	private void hiddenShowMsg(DineRecord dineRecord) {
		recycleView_flavor_modify.setVisibility(View.GONE);
		if (dineRecord != null) {
			String user_name = dineRecord.user_name;
			String phone = dineRecord.phone;
			String address = dineRecord.address;
			String eamil = dineRecord.eamil;
			String meal_pick_up_time = dineRecord.meal_pick_up_time;

			if (user_name != null && user_name.length() > 0) {
				ll_user_name.setVisibility(View.VISIBLE);
			} else {
				ll_user_name.setVisibility(View.GONE);

			}
			if (phone != null && phone.length() > 0) {
				ll_mobile.setVisibility(View.VISIBLE);
			} else {
				ll_mobile.setVisibility(View.GONE);

			}
			if (address != null && address.length() > 0) {
				ll_address.setVisibility(View.VISIBLE);
			} else {
				ll_address.setVisibility(View.GONE);

			}
			if (eamil != null && eamil.length() > 0) {
				ll_email.setVisibility(View.VISIBLE);
			} else {
				ll_email.setVisibility(View.GONE);

			}

			if (meal_pick_up_time != null && meal_pick_up_time.length() > 0
					&& !meal_pick_up_time.contains("0000")) {
				ll_meal_pick_up_time.setVisibility(View.VISIBLE);
			} else {
				ll_meal_pick_up_time.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * On a pad the window is 9/10 of the screen width and the QR is a quarter of that: 1280 gives
	 * 1152 and 288. Otherwise the width is screenHeight and the QR is half of it. iv_qr's existing
	 * params are resized to a qrSize square.
	 */
	private void setWindow() {
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		if (CommonFileds.isPad) {
			lp.width = CommonFileds.screenWidth * 9 / 10;
			qrSize = lp.width / 4;
		} else {
			lp.width = CommonFileds.screenHeight;
			qrSize = lp.width / 2;
		}

		window.setAttributes(lp);

		setCanceledOnTouchOutside(false);

		window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);


		ViewGroup.LayoutParams vlp = iv_qr.getLayoutParams();
		vlp.width = qrSize;
		vlp.height = qrSize;

	}

	/**
	 * Picker mode, "time" or "date". It is changed only when a table has meal_pick_up_time 1, so
	 * otherwise the previous table's value remains.
	 */
	private String showDateTime = "time";

	/**
	 * Callbacks for the dialog's buttons. confirm also receives the QR URL, order does not, and
	 * cancel takes no data.
	 */
	public interface OnListener {
		void confirm(String dialog_flag, String qrData, String user_name,
				String phone, String email, String address,
				String meal_pick_up_time, String flavorModify,
				int numberOfPeople, int memappid,
				ArrayList<RmkBean> tables_rmkname_arr, int is_user_name_required,
				int is_address_required);

		void order(String dialog_flag, String user_name, String phone,
				String email, String address, String meal_pick_up_time,
				String flavorModify, int numberOfPeople, int memappid,
				ArrayList<RmkBean> tables_rmkname_arr, int is_user_name_required,
				int is_address_required);

		void cancel();
	}

	/**
	 * While this is null, confirm does nothing and order only dismisses.
	 */
	private OnListener onListener = null;

	private String qr_url;

	/**
	 * confirm does not dismiss the dialog; order does, unless validation returns first; cancel
	 * calls the listener and dismisses.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			if (onListener != null) {
				onListener.cancel();
			}
			dismiss();
			break;
		case R.id.tv_confirm:
			if (onListener != null) {
				if (currentDineBean != null) {
					if (currentDineBean.currentDineRecord == null) {
						currentDineBean.currentDineRecord = new DineRecord();
					}
				}
				// The label only ever holds digits written by showDialog or changeNum, so the
				// parse gets a number.
				int numberOfPeople = Integer.parseInt(tv_people_msg.getText()
						.toString());

				String remark = et.getText().toString();// 备注信息
				if (currentDineBean != null
						&& currentDineBean.currentDineRecord != null) {
					currentDineBean.currentDineRecord.people = numberOfPeople;
					currentDineBean.currentDineRecord.remark = remark;
				}

				String user_name = et_name.getText().toString();
				String phone = et_phone.getText().toString();
				String email = et_email.getText().toString();
				String address = et_address.getText().toString();
				String meal_pick_up_time = et_pick_up_time.getText().toString();

				if (context.str_soon.equals(meal_pick_up_time)) {
					meal_pick_up_time = "";
				}

				int memappid = 0;

				// The email is checked only when its row is visible and it is non-empty. An
				// invalid address shows a toast and stops before the listener runs.
				if (ll_email.getVisibility() == View.VISIBLE) {
					if (email != null && email.length() > 0) {
						email = getEmailString(email);
						if (email == null) {// 判断邮箱是否正确
							return;
						}
					}
				}
				// A missing required value stops here. Otherwise nameRequired has already copied
				// the remark-field values into tables_rmkname_arr, which is passed on.
				if(nameRequired()){
					return;
				}
				if (memberBean != null) {
					memappid = memberBean.memappid;
					onListener.confirm(type, qr_url, user_name, phone, email, address, meal_pick_up_time, remark, numberOfPeople, memappid, tables_rmkname_arr, is_user_name_required, is_address_required);
				} else {
					onListener.confirm(type, qr_url, user_name, phone, email,
							address, meal_pick_up_time, remark, numberOfPeople,
							0, tables_rmkname_arr, is_user_name_required,
							is_address_required);
				}

			}

			break;

		case R.id.tv_order:
			if (onListener != null) {
				if (currentDineBean != null) {

					// Unlike confirm, a DineRecord is created and filled only when
					// currentDineBean.currentRecord is non-null.
					if (currentDineBean.currentRecord != null) {
						if (currentDineBean.currentDineRecord == null) {
							currentDineBean.currentDineRecord = new DineRecord();
						}
					}
				}
				int numberOfPeople = Integer.parseInt(tv_people_msg.getText()
						.toString());

				String remark = et.getText().toString();// 备注信息

				if (currentDineBean != null) {
					if (currentDineBean.currentRecord != null) {
						if (currentDineBean.currentDineRecord != null) {
							currentDineBean.currentDineRecord.people = numberOfPeople;
							currentDineBean.currentDineRecord.remark = remark;
						}
					}
				}

				String user_name = et_name.getText().toString();
				String phone = et_phone.getText().toString();
				String email = et_email.getText().toString();
				String address = et_address.getText().toString();
				String meal_pick_up_time = et_pick_up_time.getText().toString();

				if (context.str_soon.equals(meal_pick_up_time)) {
					meal_pick_up_time = "";
				}

				int memappid = 0;

				if (ll_email.getVisibility() == View.VISIBLE) {
					if (email != null && email.length() > 0) {
						email = getEmailString(email);
						if (email == null) {// 判断邮箱是否正确
							return;
						}
					}
				}

				if(nameRequired()){
					return;
				}
				if (memberBean != null) {
					memappid = memberBean.memappid;
					onListener.order(type, user_name, phone, email, address, meal_pick_up_time, remark, numberOfPeople, memappid, tables_rmkname_arr, is_user_name_required, is_address_required);
				} else {
					onListener.order(type, user_name, phone, email, address,
							meal_pick_up_time, remark, numberOfPeople, 0, tables_rmkname_arr, is_user_name_required, is_address_required);
				}

			}
			dismiss();
			break;
		// Focus is reset on all text fields before the picker writes its result into
		// et_pick_up_time in showDateTime mode.
		case R.id.et_pick_up_time:
			clearEditTextFocus(et);
			clearEditTextFocus(et_name);
			clearEditTextFocus(et_phone);
			clearEditTextFocus(et_email);
			clearEditTextFocus(et_address);
			myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START, true, null,
					et_pick_up_time, showDateTime);
			break;
		case R.id.iv_back:// 返回
			back();
			break;
		case R.id.iv_close:
			et_search.setText("");
			break;
		// Each voice button places the caret in its target field, clears focus from the other text
		// fields, then lets the activity's voice input fill the target.
		case R.id.iv_address_voice:
			CommonUtils.setSelectIndex(et_address);// 语音输入
			et.clearFocus();
			et_name.clearFocus();
			et_phone.clearFocus();
			et_email.clearFocus();
			context.voiceToFont(et_address);
			break;
		case R.id.iv_name_voice:
			CommonUtils.setSelectIndex(et_name);// 语音输入
			et.clearFocus();
			et_phone.clearFocus();
			et_email.clearFocus();
			et_address.clearFocus();
			context.voiceToFont(et_name);
			break;
		case R.id.iv_remark_voice:
			CommonUtils.setSelectIndex(et);// 语音输入
			et_name.clearFocus();
			et_phone.clearFocus();
			et_email.clearFocus();
			et_address.clearFocus();
			context.voiceToFont(et);
			break;
		// The delete key and the 5 and 6 shortcuts choose the table with the same rule as the
		// digit counter.
		case R.id.ll_del:
			CommonUtils.playButtonClickSound(context);
			if (currentDineBean != null) {
				if (currentDineBean.tableBean != null) {
					changeNum(currentDineBean.tableBean, false, 0);
				} else {
					changeNum(tableBean, false, 0);
				}
			} else {
				changeNum(tableBean, false, 0);
			}
			break;

		case R.id.tv_five:
			CommonUtils.playButtonClickSound(context);
			if (currentDineBean != null) {
				if (currentDineBean.tableBean != null) {
					changeNum(currentDineBean.tableBean, true, 5);
				} else {
					changeNum(tableBean, true, 5);
				}
			} else {
				changeNum(tableBean, true, 5);
			}
			break;
		case R.id.tv_six:
			CommonUtils.playButtonClickSound(context);
			if (currentDineBean != null) {
				if (currentDineBean.tableBean != null) {
					changeNum(currentDineBean.tableBean, true, 6);
				} else {
					changeNum(tableBean, true, 6);
				}
			} else {
				changeNum(tableBean, true, 6);
				
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Returns true after a toast when a required value is blank. Otherwise it writes the
	 * remark-field values as a side effect and returns false.
	 */
	private boolean nameRequired(){
		if(isNullRequired()){
			MyToast.showToastInCenter(context, str_no_blank);
			return true;
		}else{
			setRmkNameList();
		}
		
		return false;
	}
	
	/**
	 * Walks the attached children of rv_rmkname_arr, pairing child i with
	 * tables_rmkname_arr.get(i); a blank trimmed value in a required field returns true. Name and
	 * address are not trimmed, so "  " counts as filled.
	 */
	private boolean isNullRequired(){
		if(tables_rmkname_arr!=null&&tables_rmkname_arr.size()>0){
			for (int i = 0; i < rv_rmkname_arr.getChildCount(); i++) {
				LinearLayout linearLayout = (LinearLayout) rv_rmkname_arr
						.getChildAt(i);
				TextView tv_field_name = (TextView) linearLayout
						.findViewById(R.id.tv_field_name);
				EditText et_field_value = (EditText) linearLayout
						.findViewById(R.id.et_field_value);
				et_field_value.clearFocus();
				String fieldName = tv_field_name.getText().toString();
				String fieldValue = et_field_value.getText().toString().trim();
				if(tables_rmkname_arr.get(i).required==1){
					if(fieldValue==null||"".equals(fieldValue)){
						return true;
					}
				}
			}
		}
		String user_name = et_name.getText().toString();
		if(is_user_name_required==1){
			if(user_name==null||"".equals(user_name)){
				return true;
			}
		}
		String address = et_address.getText().toString();
		if(is_address_required==1){
			if(address==null||"".equals(address)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Stores each row's untrimmed text in the matching bean. list_rmkName holds the same bean
	 * references, so the adapter's beans change too.
	 */
	private void setRmkNameList() {
		if (tables_rmkname_arr != null && tables_rmkname_arr.size() > 0) {
			for (int i = 0; i < rv_rmkname_arr.getChildCount(); i++) {
				LinearLayout linearLayout = (LinearLayout) rv_rmkname_arr
						.getChildAt(i);
				TextView tv_field_name = (TextView) linearLayout
						.findViewById(R.id.tv_field_name);
				EditText et_field_value = (EditText) linearLayout
						.findViewById(R.id.et_field_value);
				et_field_value.clearFocus();
				String fieldValue = et_field_value.getText().toString();
				tables_rmkname_arr.get(i).value = fieldValue;
			}
		}
	}

	/**
	 * Clears focus and also makes the fields unfocusable; clearEditText and clearEditTextFocus
	 * make them focusable again.
	 */
	private void clearAllfoucus() {
		clearFoucus(et);
		clearFoucus(et_name);
		clearFoucus(et_phone);
		clearFoucus(et_email);
		clearFoucus(et_address);
	}

	private void foucusfalse() {
		et.clearFocus();
		et_name.clearFocus();
		et_phone.clearFocus();
		et_email.clearFocus();
		et_address.clearFocus();
	}

	/**
	 * After this the field cannot take focus by touch until setFocusable(true) is called again.
	 */
	private void clearFoucus(EditText editText) {
		editText.clearFocus();
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
	}

	/**
	 * Gate for every member lookup from the text watchers.
	 */
	private boolean isNeedToAsk = false;

	// member lookups are allowed again one second later
	private void setIsNeedToAsk() {
		// Each call posts its own delayed message, and any pending message sets the flag. Calls at
		// 0 s and 0.6 s therefore re-enable lookups at 1.0 s. A message still pending after
		// dismiss also sets the flag back to true.
		isNeedToAsk = false;

		Handler hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isNeedToAsk = true;
			}
		};
		hander.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Returns the trimmed address when CommonUtils.checkEmail accepts it; otherwise it shows a
	 * toast and returns null, which callers treat as stop.
	 */
	private String getEmailString(String email) {
		String trimEmailString = email.trim();// 去掉空格
		if (CommonUtils.checkEmail(trimEmailString)) {
			email = trimEmailString;
		} else {
			MyToast.showToastInCenter(context, context.str_wrong_format_email);
			email = null;
		}
		return email;
	}

	/**
	 * Encodes str with the UTF-8 character set hint and maps each set module to opaque black and
	 * every other module to opaque white in an ARGB_8888 bitmap. A 288 × 288 matrix fills an array
	 * of 82,944 pixels.
	 */
	public Bitmap createCode(String str, BarcodeFormat type, int witth,
			int height) throws WriterException {
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		@SuppressWarnings("unchecked")
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				type, witth, height, hints);
		int width = matrix.getWidth();
		int height1 = matrix.getHeight();
		int[] pixels = new int[width * height1];
		for (int y = 0; y < height1; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				} else {
					pixels[y * width + x] = 0xffffffff;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height1,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height1);
		return bitmap;
	}

	/**
	 * Adds recognized speech to the remark. If the field is focused and the caret is inside the
	 * text, the result is inserted at the caret. A caret at the end appends with a space when text
	 * exists. An unfocused field appends the same way: "no ice" plus "extra" becomes "no ice
	 * extra".
	 */
	public void addToEditText(String result) {
		String str = et.getText().toString();

		if (et.hasFocus()) {
			int selectionStart = et.getSelectionStart();
			Editable editable = et.getEditableText();
			if (selectionStart >= 0 && selectionStart < editable.length()) {
				editable.insert(selectionStart, result);
			} else {
				if (str != null && str.length() > 0) {
					editable.append(" " + result);
				} else {
					editable.append(result);
				}
			}
		} else {
			if (str != null && str.length() > 0) {
				result = str + " " + result;
			}
			et.setText(result);
			et.clearFocus();
		}
	}

	/**
	 * Does nothing without a network connection, and a failed call is ignored. A successful reply
	 * with status -5 starts re-login. Any other successful reply fills the adapter, together with
	 * a key from getFlagKey and the keyword. An unsuccessful reply empties the list, and a 404
	 * also shows the API toast.
	 */
	private void memberCheck(String keyWord, int type) {

		if (!CommonUtils.isNetworkConnected(context)) {
			return;
		}
		// 准备请求的数据
		final MemberCheckRequest memberCheckRequest = new MemberCheckRequest();

		memberCheckRequest.stores_id = CommonFileds.currentStore.stores_id;// 门店的ID
		memberCheckRequest.userid = context.userId;// 登录人的ID

		/*
		 * 查询会员的方式： 1, 会员性名 4，会员电话号码 5，会员邮箱 6,地址
		 */
		memberCheckRequest.type = type;
		memberCheckRequest.keyword = keyWord;
		Call<MemberCheckReponse> call = context.mAPIService.memberCheck(
				context.sessionId, memberCheckRequest);
		call.enqueue(new Callback<MemberCheckReponse>() {
			@Override
			public void onResponse(Call<MemberCheckReponse> call,
					Response<MemberCheckReponse> response) {

				if (response.isSuccessful() && response.body() != null) {
					MemberCheckReponse memberCheckReponse = response.body();
					if (memberCheckReponse.status == -5) {
						MyToast.showToastInCenter(context,
								memberCheckReponse.msg);
						CommonUtils.reLogin(context);
					} else {

						memberAdapter.setKeyWords(true, CommonUtils
								.getFlagKey(memberCheckRequest.type,
										memberAdapter), memberCheckRequest.keyword);
						memberAdapter.updateData(memberCheckReponse.list);
					}

				} else {
					memberAdapter.setKeyWords(true, null, null);
					memberAdapter.updateData(null);
					if (response.code() == 404) {
						CommonUtils.toastNotFountApiMsg(context, call);
					}
				}
			}

			@Override
			public void onFailure(Call<MemberCheckReponse> call, Throwable t) {
			}
		});
	}

	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;

	}

	/**
	 * While the search list has replaced the form, Back returns to the form instead of closing the
	 * dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (scrollView.getVisibility() == View.GONE) {
				back();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empties the results and pauses lookups for a second before showMsg fills the fields, then
	 * shows the form again.
	 */
	public void select(MemberApplyBean memberApplyBean) {
		this.memberBean = memberApplyBean;
		memberAdapter.setKeyWords(true, null, null);
		memberAdapter.updateData(null);
		setIsNeedToAsk();// 设置是否需要查询
		showMsg();
	}

	/**
	 * Restores the form and fills the four customer fields from the chosen member, with the caret
	 * at the end of each.
	 */
	private void showMsg() {

		scrollView.setVisibility(View.VISIBLE);
		ll_bt.setVisibility(View.VISIBLE);
		if (CommonFileds.isPad) {
			ll_lv.setVisibility(View.VISIBLE);
		} else {
			ll_lv.setVisibility(View.GONE);
		}

		if (memberBean != null) {
			CommonUtils.setMsgToTextView(et_name, memberBean.fullname);
			CommonUtils.setMsgToTextView(et_phone, memberBean.mobilenum);
			CommonUtils.setMsgToTextView(et_email, memberBean.e_mail);
			CommonUtils.setMsgToTextView(et_address,
					memberBean.belongings_selfkeep);
			et_name.setSelection(et_name.getText().length());
			et_phone.setSelection(et_phone.getText().length());
			et_email.setSelection(et_email.getText().length());
			et_address.setSelection(et_address.getText().length());
		}

	}

	/**
	 * Lookup type of the field that opened the search; read by the et_search watcher and by
	 * back().
	 */
	private int askType = 0;
	private List<RmkBean> list_rmkName = new ArrayList<RmkBean>();
	/**
	 * A value of 1 marks a field as required; both flags are set from the table in
	 * nameAddressRequired.
	 */
	private int is_user_name_required = 0;
	private int is_address_required = 0;

	/**
	 * 返回键的作用
	 */
	private void back() {

		// Lookups are paused first because the setText below fires that field's watcher, which
		// would otherwise reopen the search. The search text is copied back into the originating
		// field; with askType 0 nothing is copied.
		setIsNeedToAsk();// 设置是否需要查询

		scrollView.setVisibility(View.VISIBLE);
		if (CommonFileds.isPad) {
			ll_lv.setVisibility(View.VISIBLE);
		} else {
			ll_lv.setVisibility(View.GONE);
		}
		ll_bt.setVisibility(View.VISIBLE);

		if (et_search != null) {
			EditText editText = null;
			switch (askType) {
			case 1:
				editText = et_name;
				break;
			case 4:
				editText = et_phone;
				break;
			case 5:
				editText = et_email;
				break;
			case 6:
				editText = et_address;
				break;
			}
			if (editText != null) {
				editText.setText(et_search.getText());
				editText.setSelection(et_search.getText().length());
				editText.requestFocus();
			}
		}
	}

}
