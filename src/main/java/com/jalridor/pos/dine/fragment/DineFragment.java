package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.BuildQRDialog;
import com.jalridor.pos.custom.dialog.DineTableDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.QRDialog1;
import com.jalridor.pos.custom.dialog.RemarksDialog;
import com.jalridor.pos.custom.dialog.WaiMaiSearchDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.MoreOptionsPopupWindow;
import com.jalridor.pos.custom.popup.OrderStatusPopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.ChangeTableActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.DinningQrActivity;
import com.jalridor.pos.dine.adapter.DineRecordAdapter;
import com.jalridor.pos.dine.adapter.TableAdapterNewCard;
import com.jalridor.pos.dine.adapter.TableAdapterNewWithPrice;
import com.jalridor.pos.dine.adapter.TableCategoryAdapter;
import com.jalridor.pos.dine.dinebean.CategoryOrderCount;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.manage.adapter.RightOrderDetailsAdapter;
import com.jalridor.pos.manage.adapter.TransferKitchenRecordAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.view.recycleview.view.XRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Dine-in fragment: table categories, tables and dine records.
 */
public class DineFragment extends BasePosFragment implements View.OnClickListener{
	private DineActivity context;
	private TableCategoryAdapter categoryAdapter;
	private RecyclerView rv_category;
	private RecyclerView rv_counter;
	private RecyclerView rv_tables;

	private ImageView iv_progress;
	private List<TableBean> mDatas;
	private TextView tv_prompt;
	private View ll_no_order;

	public TableCategoryBean currentCate;
	public List<TableBean> tableBeansAll;
	public List<TableCategoryBean> categoryBeans;
	public List<TableBean> tableBeans;
	private List<DineRecord> dineRecords;
	private List<TableCategoryBean> s;

	public CustomerDineBean currentDineBean;
	public CustomerDineBean currentDineBean_temporary;

	private DataBaseHelper dataBaseHelper;
	private Gson gson;
	private SimpleDateFormat sdf;
	private WaitDialog waitDialog;
	private ArrayList<CounterBean> counterBeans;
	private CounterAdapter counterAdapter;
	private ImageView iv_using;
	private ImageView iv_timeout;
	private ImageView iv_empty;
	private ImageView iv_empty_qr;
	private ImageView iv_jiaoqi;
	private ImageView iv_all;
	private TextView tv_using_num;
	private TextView tv_timeout_num;
	private TextView tv_empty_num;
	private TextView tv_empty_qr_num;
	private TextView tv_jiaoqi_num;
	private TextView tv_all_num;
	private TextView tv_table_count;//桌台:x
	private TextView tv_location_msg;
	private LinearLayout ll_left;
	public RelativeLayout ll_right;
	public LinearLayout ll_wait_pay;
	public LinearLayout ll_take_food_wait;
	public LinearLayout ll_add;
	public LinearLayout ll_sure;
	public LinearLayout ll_search;
	

	private LinearLayout ll_empty;
	private LinearLayout ll_empty_qr;
	private LinearLayout ll_using;
	private LinearLayout ll_timeout;
	private LinearLayout ll_jiaoqi;
	private LinearLayout ll_all;
	private int usingNum;
	private int timeoutNum;
	private int emptyNum;
	private int emptyQrNum;
	private int jiaoqiNum;
	private int unableNum;
	private int allNum;
	private String str_pos_id ;
	private String str_save_cate_id ;
	private String str_save_table_id ;
	private TableBean customer_table;
	private TableCategoryBean customer_Cate;
	private TableAdapterNewWithPrice tableAdapterithPrice;
	private TableAdapterNewCard tableAdapter;
	public DineTableDialog dineTableDialog;
	int table_flag;
	ArrayList<RmkBean> tables_rmkname_arr;
	private TextView tv_order_total_price;
	private TextView tv_order_num;
	private TextView tv_num_last4;
	private View waimai_status_btn;
	public LinearLayout ll_record_s_btn;
	public ModifyPersonRemarkDialog modifyPersonRemarkDialog;
	public WaiMaiSearchDialog waiMaiSearchDialog;
	public boolean isPrintTransferKitchenRecord;
	/**
	 * Static, so the value is shared by every DineFragment instance.
	 */
	public static String dialog_flag = "0";
	private View search_part;
	private TextView tv_remark;
	private RemarksDialog remarksDialog;
	private TextView tv_wait_pay;
	private LinearLayout ll_back;
	private LinearLayout ll_del;
	private TextView tv_people;
	private LinearLayout ll_people;
	private View ll_record_s;
	public LinearLayout ll_printQr;
	private XRefreshView xRefreshView_record_s;
	private XRefreshView xRefreshView;
	private RecyclerView rv_record_s;
	private LinearLayout ll_add_record;
	private TextView tv_add_record;
	private View ll_record;
	private ListView myListView;

	private RightOrderDetailsAdapter rightAdapter;
	public DineRecordAdapter dineRecordAdapter;
	public DineRecord oldDineRecord;
	private TextView tv_back;
	private TextView tv_people_msg;
	private TextView tv_mark_msg;
	private TextView tv_mark;
	private TextView tv_create_time;
	private TextView tv_other_msg;
	private TextView tv_add_qr;
	private TextView tv_sure;
	private TextView tv_six;
	private TextView tv_five;
	private TextView tv_wait_pay_count;
	private TextView tv_wait_take;
	private TextView tv_wait_take_count;
	private TextView tv_reset_print;
	public QRDialog1 qrDialog;
	private BuildQRDialog buildQRDialog;
	private OrderStatusPopupWindow orderStatusPopupWindow;
	private PromptDialog promptDialog;
	public DinningQrActivity dinningQrActivity;
	public ChangeTableActivity changeTableActivity;
	private String printQRUrl;
	private TableBean printQrTable;
	private KitchenBeanNew printOrderBean;
	private Timer refreshtimer;
	private LinearLayout ll_order;
	private TextView tv_order;
	public long askTime = 0L;
	public int clickIndexDine = 0;
	public int clickIndexTake = 0;
	public HashMap<DineActivity.OrderType, DineActivity.TempBean> statusMap = new HashMap<>();
	private TextView tv_location;
	/**
	 * Keyed by an integer id. Each key holds that entry's cart lines.
	 */
	private HashMap<Integer, ArrayList<LocalCartBean>> hm_detail_list = new HashMap<>();
	public List<TangShiTag> alTangshiTagAll = new ArrayList<>();
	private View view_flavor;
	private LinearLayout ll_order_btn;
	private TextView tv_take_status;
	private DineRecord printQRDineRecord;
	private MoreOptionsPopupWindow moreOptionsPopupWindow;
	private ViewGroup view_more_options;
	/**
	 * Unsettled counts per category id, pushed to the category adapter by message 5.
	 */
	private HashMap<Integer,CategoryOrderCount.CateUnsettled> hashMap_unsettled = new HashMap<>();
	private boolean isGo_customer = false;
	private boolean isGo_customer_table = false;
	private String str_name = "";
	private String str_phone = "";
	private String str_email = "";
	private String str_address = "";
	private String str_pick_up_time = "";
	private String remark = "";
	private int is_user_name_required = 0;
	private int is_address_required = 0;
	private int people = 0;
	private boolean isGo = false;
	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			pullRefresh();
		}

		@Override
		public void onLoadMore(boolean isSilence) {
		}
	};
	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener_record_s = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			refreshOrderRecord();
		}

		@Override
		public void onLoadMore(boolean isSilence) {
		}
	};
	private boolean isGo_fromTable = false;
	public boolean showDineTableDialog = false;
	private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
		@Override
		public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
			// Only digit keys change the number. Other key types are ignored here.
			if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
				changeNum(true, counterBean.count);
			}
		}
	};
	private String savedTableBeanString = "";
	ArrayList<TableBean> alCheckTables = new ArrayList<>();
	private CommonFileds.TableStatus checkTableStatus = CommonFileds.TableStatus.ALL;
	View.OnClickListener legendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_all:
					checkTableStatus = CommonFileds.TableStatus.ALL;
					break;
				case R.id.ll_empty:
					checkTableStatus = CommonFileds.TableStatus.EMPTY;
					break;
				case R.id.ll_empty_qr:
					checkTableStatus = CommonFileds.TableStatus.EMPTY_QR;
					break;
				case R.id.ll_jiaoqi:
					checkTableStatus = CommonFileds.TableStatus.JIAOQI;
					break;
				case R.id.ll_timeout:
					checkTableStatus = CommonFileds.TableStatus.TIMEOUT;
					break;
				// Both the normal and the _m legend ids select USING. An unknown id keeps the
				// previous status but still reapplies it.
				case R.id.ll_using:
				case R.id.ll_using_m:
					checkTableStatus = CommonFileds.TableStatus.USING;
					break;
				default:
					break;
			}
			setLegendCheck(checkTableStatus);
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					xRefreshView.stopRefresh();
					xRefreshView.stopLoadMore();
					// The footer is cleared only after both refresh and load-more have been
					// stopped.
					clearFooter();
					break;
				case 2:
					xRefreshView_record_s.stopRefresh();
					xRefreshView_record_s.stopLoadMore();
					break;
				case 3:
					//恢复上次选中的桌台分类
					customer_Cate = null;
					if (s != null && s.size() > 0) {
						for (TableCategoryBean bean1 : s) {
							String cateId = "" + bean1.table_cate_id;
							if (str_save_cate_id != null && str_save_cate_id.equals(cateId)) {
								customer_Cate = bean1;
								break;
							}
						}
						if (customer_Cate != null) {
							onItemClick(customer_Cate);
						}
					}
					break;
				case 4:
					//恢复上次选中的桌台
					customer_table = null;
					if (tableBeansAll != null && tableBeansAll.size() > 0) {
						for (TableBean bean1 : tableBeansAll) {
							String tableId = "" + bean1.table_id;
							if (str_save_table_id != null && str_save_table_id.equals(tableId)) {
								customer_table = bean1;
								break;
							}
						}
						if (customer_table != null) {
							// The flag is cleared before onItemClick runs, so it is already false
							// when that call runs.
							isGo_customer_table = false;
							onItemClick(customer_table);
						}
					}
					break;
				case 5:
					if (categoryAdapter != null) {
						categoryAdapter.setHashMapValue(hashMap_unsettled);
					}
					break;
				case 10:
					// Only refresh when the table dialog is open and its record adapter exists.
					// Otherwise the message is dropped.
					if (dineTableDialog != null && dineTableDialog.isShowing()
							&& dineTableDialog.dineRecordAdapter != null) {
						reGetTableFlagList(10);
						dineTableDialog.dineRecordAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	};
	private Handler handlerPrint = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message here marks printQrTable as printed. msg.what is not checked.
			if (dinningQrActivity != null) {
				dinningQrActivity.setTableQrPrinted(printQrTable);
			}
		}
	};
	public ArrayList<KitchenBeanNew> alPrintLocalKitchens = new ArrayList<>();
	private HashMap<String, TransferKitchenRecordAdapter.ViewHolder> hmBoundStoreorderIdForTransferKitchenRecord = new HashMap<>();
	boolean needCountDownTimerStart = true;


	/**
	 * This constructor leaves context, the database helper, the adapters' lists and the keypad
	 * unset. Only the DineActivity constructor initialises them.
	 */
	public DineFragment() {
	}

	public DineFragment(DineActivity context) {
		this.context = context;
		currentDineBean = new CustomerDineBean();
		dataBaseHelper = DataBaseHelper.getInstance(context);
		gson = new Gson();
		// 24-hour pattern, so a time renders as e.g. "… 14:05:09" rather than with an AM/PM
		// marker.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		waitDialog = new WaitDialog(context);
		waitDialog.setBg(R.drawable.dialog_corner_bg1);
		//生成数字键盘
		counterBeans = new ArrayList<>();
		counterBeans.add(new CounterBean(1, "1", CounterBean.CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(2, "2", CounterBean.CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(3, "3", CounterBean.CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(4, "4", CounterBean.CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(7, "7", CounterBean.CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(8, "8", CounterBean.CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(9, "9", CounterBean.CounterItemType.TYPE_DIGIT));
		counterBeans.add(new CounterBean(0, "0", CounterBean.CounterItemType.TYPE_DIGIT));
		categoryBeans = new ArrayList<>();
		tableBeans = new ArrayList<>();
		dineRecords = new ArrayList<>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_dine, container, false);
		setWeight(view,R.id.ll_left,R.id.ll_right,CommonFileds.ORDER_WEIGHT_LIST);
		// Views and adapters must exist before getData, which touches xRefreshView,
		// categoryAdapter and tv_prompt.
		initView(view);
		// The saved ids and restore flags must be read before getData starts loading tables.
		initLocalCateIdTableId();
		initDialog();
		initPopupWindow();
		getData();
		// The timer starts only after the first data load has been requested.
		doneTimer();
		return view;
	}

	private void initLocalCateIdTableId() {
		str_pos_id = LocalPreference.getInstance(context).getString("customer_pos_id");
		str_save_cate_id = LocalPreference.getInstance(context).getString("customer_select_cate_id");
		str_save_table_id = LocalPreference.getInstance(context).getString("customer_select_table_id");

		// Customer-service restore is only armed when the saved table, category and POS ids are
		// all present and not "0", and the saved POS id matches the current POS. If any check
		// fails, both flags keep their false defaults.
		if(context.isCustomerService && str_save_table_id != null && !"0".equals(str_save_table_id) && str_save_cate_id != null && !"0".equals(str_save_cate_id)
				&&str_pos_id != null && !"0".equals(str_pos_id) && ((CommonFileds.currentPos.pos_id+"").equals(str_pos_id))){
			isGo_customer = true;
			isGo_customer_table = true ;
		}


	}

	public void getData() {
		// Each order type remembers its last category id and click index in statusMap. A missing
		// entry means start from the first category.
		DineActivity.TempBean bean = statusMap.get(context.getOrderType());
		s = getLocalTableCategory(dataBaseHelper);
		clearLeft();
		// The table list stays hidden until tables are loaded for the chosen category.
		xRefreshView.setVisibility(View.GONE);

		clickIndexTake = 0;
		clickIndexDine = 0;
		currentCate = null;
		if (s != null && s.size()!=0){
			if (bean!=null){
				for (TableCategoryBean bean1 : s) {
					if (bean1.table_cate_id == bean.categoryId) {
						currentCate = bean1;
						break;
					}
				}
				if (currentCate != null) {
					// Any non-zero category type counts as takeaway, so the saved index goes to
					// clickIndexTake. Type 0 sends it to clickIndexDine.
					if (currentCate.type != 0){
						clickIndexTake = bean.index;
					}else {
						clickIndexDine = bean.index;
					}
				}
			}
			// If the remembered category no longer exists locally, fall back to the first one and
			// drop the stale entry, so the old index is not reused.
			if (bean==null || currentCate==null){
				currentCate = s.get(0);
				statusMap.remove(context.getOrderType());
			}
			currentDineBean.lastFragment = this;
			categoryBeans.clear();
			categoryBeans.addAll(s);
			categoryAdapter.notifyDataSetChanged();
			iv_progress.setVisibility(View.VISIBLE);
			tv_prompt.setVisibility(View.GONE);
			// soso_type follows type the same way: 1 for any non-zero type, 0 for dine-in.
			if (currentCate.type!=0){
				currentCate.soso_type = 1;
			}else {
				currentCate.soso_type = 0;
			}
			setWaimaiStatusBtn(currentCate.soso_type);
			reGetTableFlagList(0);
		}else {
			categoryBeans.clear();
			categoryAdapter.notifyDataSetChanged();
			iv_progress.setVisibility(View.GONE);
			tv_prompt.setVisibility(View.VISIBLE);
			tv_prompt.setText(R.string.str_tips19_2);
			statusMap.remove(context.getOrderType());
			if (context.getOrderType() == DineActivity.OrderType.ORDER_WAIMAI_MANAGE){
				MyToast.showToastInCenter(context,context.str_takeout+"\n"+tv_prompt.getText().toString());
				context.flag_order_type = 3;
				context.changeOrderType(DineActivity.OrderType.ORDER_TAGNSHI);
			}else
			if (context.getOrderType() == DineActivity.OrderType.ORDER_OFF_STAGE){
				MyToast.showToastInCenter(context,context.str_takeout+"\n"+tv_prompt.getText().toString());
				context.flag_order_type = 2;
				context.changeOrderType(DineActivity.OrderType.ORDER_TAGNSHI);
			}else {
				MyToast.showToastInCenter(context,context.str_for_here+"\n"+tv_prompt.getText().toString());
				context.flag_order_type = 1;
				context.changeOrderType(DineActivity.OrderType.ORDER_WAIMAI_MANAGE);
			}
			context.viewDoSomething(0);
		}
	}

	private void clearLeft() {
		// The table count is reset to 0 before new tables arrive.
		tv_table_count.setText(context.getString(R.string.table_flag_count,0));
		tv_location_msg.setText("");
		// INVISIBLE keeps the record panel's layout space while the summary list is shown.
		ll_record.setVisibility(View.INVISIBLE);
		ll_record_s.setVisibility(View.VISIBLE);
		dineRecords.clear();
		dineRecordAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// A fragment that is resumed while hidden does not claim lastFragment or reset
		// chooseShowNow.
		if (isVisible()){
			context.viewDoSomething(0);
			currentDineBean.lastFragment = this;
			context.chooseShowNow = false;
		}
		super.onResume();
	}

}
