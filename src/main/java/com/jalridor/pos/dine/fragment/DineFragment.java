/*
 * Drives the dine-in and takeout table screen. It reads table categories from the local database
 * for the current order type, loads the tables of the chosen category and then the open records
 * (table flags) of the chosen table, and shows them in a category strip, a table grid, a record
 * list and a detail panel. From there staff open ordering, build or print order QR codes, change
 * tables, leave tables, cancel records and set takeout pickup status. Shared state is currentCate
 * (its soso_type picks dine list 0, wait-pay 1 or wait-pickup 2), currentDineBean (selected table
 * and record) and askTime, a per-request timestamp that lets only the newest response update the
 * screen. Control usually runs getData → reGetTableFlagList → getTablesByCateId → getTableFlagList
 * → doneTangshi, and a one-minute timer posts handler message 10 to repeat the table load while
 * the pad table dialog is open.
 */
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
import android.support.v7.widget.GridLayoutManager;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.SetWaimaiStatusRequest;
import com.jalridor.pos.manage.bean.BaseResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.support.v7.widget.LinearLayoutManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import com.jalridor.pos.customerservicecall.CustomerServiceCallActivity;
import com.jalridor.pos.dine.dinebean.LeaveTable;
import com.jalridor.pos.dine.dinebean.MemberappBind;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.dinebean.AddTable;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import java.util.Iterator;
import com.jalridor.pos.dine.dinebean.GetTableFlagList;
import android.widget.Toast;
import com.jalridor.pos.dine.dinebean.PrintQR;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList;
import com.jalridor.pos.dine.dinebean.TangShiQR;
import com.jalridor.pos.order.bean.CreateQRDineOrder;
import com.jalridor.pos.order.bean.TangshiCancelRequest;
import android.graphics.Bitmap;
import android.text.Html;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;
import java.util.Date;
import com.jalridor.pos.dine.dinebean.TangshiUmoSubmit;
import com.jalridor.pos.manage.bean.SimplePrinterMsg;
import com.jalridor.pos.manage.bean.StoreBean;
import com.view.recycleview.view.XRefreshViewFooter;
import java.util.TimerTask;

/**
 * Dine-in fragment: table categories, tables and dine records.
 */
public class DineFragment extends BasePosFragment implements View.OnClickListener{
    /**
     * 上下文
     ***/
    private DineActivity context;
	private TableCategoryAdapter categoryAdapter;
	private RecyclerView rv_category;
	private RecyclerView rv_counter;
	private RecyclerView rv_tables;
    /**
     * 引入进度
     ***/
    private ImageView iv_progress;
	private List<TableBean> mDatas;
	private TextView tv_prompt;


    // 全页面无订单等布局
    private View ll_no_order;


    // 当前的类型
    public TableCategoryBean currentCate;
    /****Data*****/
    public List<TableBean> tableBeansAll;
	/**
	 * Backing list of categoryAdapter. getData clears it and refills it from localTableCategories,
	 * so it mirrors the local database rows for the current order type.
	 */
	public List<TableCategoryBean> categoryBeans;
	/**
	 * Replaced in initXRefreshView by the TableAdapterNewCard's own list, so clearing it here
	 * clears the grid's data directly; the full server list is held in tableBeansAll instead.
	 */
	public List<TableBean> tableBeans;
    //订单记录右侧列表选中选中当前的食客数据
    private List<DineRecord> dineRecords;
	/**
	 * Categories read by getLocalTableCategory for the current order type; handler message 3
	 * searches it to restore the saved customer-service category.
	 */
	private List<TableCategoryBean> localTableCategories;
    // 当前客户详情bean
    public CustomerDineBean currentDineBean;
	public CustomerDineBean currentDineBean_temporary;

	/**
	 * Shared database helper obtained in the constructor from DataBaseHelper.getInstance;
	 * getLocalTableCategory reads its TableCategoryBean DAO.
	 */
	private DataBaseHelper dataBaseHelper;
	private Gson gson;
	/**
	 * Formats the print time on the QR slips as year-month-day hour:minute:second.
	 */
	private SimpleDateFormat sdf;
	private WaitDialog waitDialog;
	/**
	 * Keys of the people keypad built in the constructor; the layout Runnable in initView sizes
	 * the grid from its count.
	 */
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
    /***各餐桌状态数量***/
    private int allNum, emptyNum, emptyQrNum, usingNum, timeoutNum, unableNum, jiaoqiNum;
	/**
	 * Saved POS id, category id and table id read from LocalPreference; they are strings and are
	 * compared to ids converted with "" + id, so "0" or null means nothing is saved.
	 */
	private String str_pos_id ;
	private String str_save_cate_id ;
	private String str_save_table_id ;
	/**
	 * Filled by handler message 4 when the saved table is found in tableBeansAll and then passed
	 * to onItemClick.
	 */
	private TableBean customer_table;
	/**
	 * Filled by handler message 3 when the saved category id matches one of localTableCategories.
	 */
	private TableCategoryBean customer_Cate;
	private TableAdapterNewWithPrice tableAdapterithPrice;
    /***Adapter***/
    private TableAdapterNewCard tableAdapter;
	public DineTableDialog dineTableDialog;
    /**
     * Key shared by setTable (for context.hmRecords) and by the changeTable calls after an edit;
     * createQRDineOrder writes it from the record it just ordered.
     */
    int table_flag;//当前选中的顾客餐桌标识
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
	 * Selects what a BuildQRDialog confirm does: "0" builds a QR record through BuildQR, any other
	 * value prints the current record's QR.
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

    // 可刷新view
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

    // 左侧通用的正方形按钮
    private TextView tv_five, tv_six;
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
	/**
	 * One-minute refresh timer; doneTimer cancels any old one before making a new daemon Timer.
	 */
	private Timer refreshtimer;
	private LinearLayout ll_order;
	private TextView tv_order;
	/**
	 * Request token. Each load writes System.currentTimeMillis() here and passes the same value to
	 * the call; a callback whose time differs from askTime returns early, so only the last started
	 * load changes the screen.
	 */
	public long askTime = 0L;
    //点击item的索引 堂食的索引
    public int clickIndexDine = 0;
    //点击item的索引  外卖的索引
    public int clickIndexTake = 0;
	/**
	 * Per order type, the category id and clicked index to restore; getData reads the entry and
	 * removes it when it no longer matches a local category.
	 */
	public HashMap<DineActivity.OrderType, DineActivity.TempBean> statusMap = new HashMap<>();
	private TextView tv_location;
	/**
	 * Cart lines cached by table_flag. cartDetails fills it, and getUserCart uses it to skip the
	 * network call when the lines are already known.
	 */
	private HashMap<Integer, ArrayList<LocalCartBean>> hm_detail_list = new HashMap<>();
	public List<TangShiTag> alTangshiTagAll = new ArrayList<>();
    //右侧详情属性
    private View view_flavor;
	private LinearLayout ll_order_btn;
	private TextView tv_take_status;
    private DineRecord printQRDineRecord;    //需要打印的DineRecord
	private MoreOptionsPopupWindow moreOptionsPopupWindow;
	private ViewGroup view_more_options;

    /**
     * Unsettled counts keyed by table_cate_id, filled by getCataOrderCount and pushed to
     * categoryAdapter by handler message 5.
     */
    private HashMap<Integer, CategoryOrderCount.CateUnsettled> hashMap_unsettled = new HashMap<>();
	/**
	 * Set together with isGo_customer_table by initLocalCateIdTableId. autoClickCate clears it
	 * after its first use so the saved category is clicked at most once.
	 */
	private boolean isGo_customer = false;
	private boolean isGo_customer_table = false;
	private String str_name = "";
	private String str_phone = "";
	private String str_email = "";
	private String str_address = "";
	private String str_pick_up_time = "";
    private String remark = "";                    //备注
    private int is_user_name_required = 0;
	/**
	 * Field requirement flags and customer details held by setMsgValue until createQRByTableId
	 * sends them; both its success and failure paths reset them.
	 */
	private int is_address_required = 0;
    private int people = 0;                        //人数
	/**
	 * Set by BuildQR. When true, createQRByTableId sends type 0 and doneTangshi opens ordering for
	 * the new record instead of showing its QR code; doneTangshi clears it after use.
	 */
	private boolean isGo = false;
	/**
	 * Pull-down on the table grid reloads categories' tables through pullRefresh; load-more is a
	 * no-op because paging is disabled in initXRefreshView.
	 */
	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			pullRefresh();
		}

		@Override
		public void onLoadMore(boolean isSilence) {
		}
	};
	/**
	 * Pull-down on the record list reloads the selected table's records and keeps the selected
	 * table_flag.
	 */
	private XRefreshView.SimpleXRefreshListener simpleXRefreshListener_record_s = new XRefreshView.SimpleXRefreshListener() {
		@Override
		public void onRefresh(boolean isPullDown) {
			refreshOrderRecord();
		}

		@Override
		public void onLoadMore(boolean isSilence) {
		}
	};
	/**
	 * Set by goTableDialog for tables with is_one == 1. On phones showHiddenAddBtn consumes it
	 * once to open ordering when that table already has a record.
	 */
	private boolean isGo_fromTable = false;
	/**
	 * Set before the pad table dialog is opened; doneTangshi shows the dialog once with the loaded
	 * records and resets this flag at its end.
	 */
	public boolean showDineTableDialog = false;
	/**
	 * Only digit keys act; each passes its count to changeNum, which appends it to the people
	 * number.
	 */
	private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
		@Override
		public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
			if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
				changeNum(true, counterBean.count);
			}
		}
	};
	/**
	 * toString of the table selected by the last auto refresh; getTablesByCateIdByAutoRefresh
	 * reloads records only when the new table's text differs.
	 */
	private String savedTableBeanString = "";
	ArrayList<TableBean> alCheckTables = new ArrayList<>();
    private CommonFileds.TableStatus checkTableStatus = CommonFileds.TableStatus.ALL;
	/**
	 * Maps a legend row to a status filter (ll_using and ll_using_m both mean USING) and
	 * re-filters the grid through setLegendCheck; ids not listed keep the previous filter.
	 */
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
	/**
	 * Main-thread handler. what 1 stops the table list spinner, 2 stops the record list spinner, 3
	 * and 4 restore the saved category and table, 5 pushes unsettled counts to the category strip,
	 * and 10 is the timer tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					xRefreshView.stopRefresh();
					xRefreshView.stopLoadMore();
					clearFooter();
					break;
				case 2:
					xRefreshView_record_s.stopRefresh();
					xRefreshView_record_s.stopLoadMore();
					break;
				case 3:
					//恢复上次选中的桌台分类
					customer_Cate = null;
					// Saved ids come from preferences as strings, so each category id is turned
					// into a string before the compare; no match leaves the current category
					// unchanged.
					if (localTableCategories != null && localTableCategories.size() > 0) {
						for (TableCategoryBean bean1 : localTableCategories) {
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
					// Searches the full table list rather than the filtered grid, so a table
					// hidden by the legend filter can still be restored.
					if (tableBeansAll != null && tableBeansAll.size() > 0) {
						for (TableBean bean1 : tableBeansAll) {
							String tableId = "" + bean1.table_id;
							if (str_save_table_id != null && str_save_table_id.equals(tableId)) {
								customer_table = bean1;
								break;
							}
						}
						if (customer_table != null) {
							// Cleared before the click so autoGoCustomer does not schedule this
							// restore again on later table loads.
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
					// The timer tick only refreshes while the pad table dialog is showing and has
					// its adapter, so the table list is not reloaded every minute otherwise.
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

    /**
     * Posted after a table QR ticket is sent to the printer; tells DinningQrActivity, when it is
     * open, that printQrTable now has a printed QR.
     */
    private Handler handlerPrint = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dinningQrActivity != null) {
                dinningQrActivity.setTableQrPrinted(printQrTable);
            }
        };
    };
	/**
	 * Queue of kitchen tickets to print locally; automaticPrint prints the head and
	 * recordPrintMsgToLocal removes it after printing.
	 */
	public ArrayList<KitchenBeanNew> alPrintLocalKitchens = new ArrayList<>();
	/**
	 * View holder of each transfer-kitchen row keyed by storeorder_id, so the printed count can be
	 * shown on the row that started the print.
	 */
	private HashMap<String, TransferKitchenRecordAdapter.ViewHolder> hmBoundStoreorderIdForTransferKitchenRecord = new HashMap<>();
    /**
     * False while a multi-part print is in progress (cur < max in recordPrintMsgToLocal); while
     * false new kitchen prints are refused with a busy toast.
     */
    boolean needCountDownTimerStart = true;


	public DineFragment() {
	}

	/**
	 * Builds the helpers used before any view exists: the database helper, Gson, the wait dialog
	 * and the keypad keys. The empty lists made here are later bound to adapters in
	 * initXRefreshView.
	 */
	public DineFragment(DineActivity context) {
		this.context = context;
		currentDineBean = new CustomerDineBean();
		dataBaseHelper = DataBaseHelper.getInstance(context);
		gson = new Gson();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		waitDialog = new WaitDialog(context);
		waitDialog.setBg(R.drawable.dialog_corner_bg1);
		//生成数字键盘
		counterBeans = new ArrayList<>();
		// Keys 5 and 6 are left out of the grid because tv_five and tv_six are separate square
		// buttons, which leaves eight keys for a four-column grid of two rows.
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

	/**
	 * Order matters: initView creates the adapters and refresh views that getData uses,
	 * initLocalCateIdTableId sets the restore flags before the first table load, and doneTimer
	 * starts the auto refresh only after the first load is requested.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_dine, container, false);
		setWeight(view,R.id.ll_left,R.id.ll_right,CommonFileds.ORDER_WEIGHT_LIST);
		initView(view);
		initLocalCateIdTableId();
		initDialog();
		initPopupWindow();
		getData();
		doneTimer();
		return view;
	}

	/**
	 * Enables the automatic return to the saved customer-service category and table only in
	 * customer-service mode, when all three saved ids are present and not "0", and when the saved
	 * POS id equals the current POS id.
	 */
	private void initLocalCateIdTableId() {
		str_pos_id = LocalPreference.getInstance(context).getString("customer_pos_id");
		str_save_cate_id = LocalPreference.getInstance(context).getString("customer_select_cate_id");
		str_save_table_id = LocalPreference.getInstance(context).getString("customer_select_table_id");

		if(context.isCustomerService && str_save_table_id != null && !"0".equals(str_save_table_id) && str_save_cate_id != null && !"0".equals(str_save_cate_id)
				&&str_pos_id != null && !"0".equals(str_pos_id) && ((CommonFileds.currentPos.pos_id+"").equals(str_pos_id))){
			isGo_customer = true;
			isGo_customer_table = true ;
		}


	}

	/**
	 * Loads the categories for the current order type, picks the saved or first one, sets its list
	 * mode and starts the table load. When the mode has no categories it switches the activity to
	 * another order type and tells the user why.
	 */
	public void getData() {
		DineActivity.TempBean bean = statusMap.get(context.getOrderType());
		localTableCategories = getLocalTableCategory(dataBaseHelper);
		clearLeft();
		xRefreshView.setVisibility(View.GONE);

		clickIndexTake = 0;
		clickIndexDine = 0;
		currentCate = null;
		// Restores the category saved in statusMap for this order type and the clicked index for
		// its kind (takeout categories have type != 0, dine-in type 0).
		if (localTableCategories != null && localTableCategories.size()!=0){
			if (bean!=null){
				for (TableCategoryBean bean1 : localTableCategories) {
					if (bean1.table_cate_id == bean.categoryId) {
						currentCate = bean1;
						break;
					}
				}
				if (currentCate != null) {
					if (currentCate.type != 0){
						clickIndexTake = bean.index;
					}else {
						clickIndexDine = bean.index;
					}
				}
			}
			// No saved state, or the saved category is gone: fall back to the first category and
			// drop the stale entry so it is not tried again.
			if (bean==null || currentCate==null){
				currentCate = localTableCategories.get(0);
				statusMap.remove(context.getOrderType());
			}
			currentDineBean.lastFragment = this;
			categoryBeans.clear();
			categoryBeans.addAll(localTableCategories);
			categoryAdapter.notifyDataSetChanged();
			iv_progress.setVisibility(View.VISIBLE);
			tv_prompt.setVisibility(View.GONE);
			// Takeout categories open on the wait-pay list (1), dine-in categories on the plain
			// record list (0).
			if (currentCate.type!=0){
				currentCate.soso_type = 1;
			}else {
				currentCate.soso_type = 0;
			}
			setWaimaiStatusBtn(currentCate.soso_type);
			reGetTableFlagList(0);
		}else {
			// No categories: clear the strip and switch modes. Takeout manage and off-stage modes
			// fall back to dine-in; dine-in falls back to takeout manage, with flag_order_type 3,
			// 2 or 1 recording where the switch came from.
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
			context.setTitleBarVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets the left panel to an empty record list: table count 0, no location text, record
	 * detail hidden and record list shown.
	 */
	private void clearLeft() {
		tv_table_count.setText(context.getString(R.string.table_flag_count,0));
		tv_location_msg.setText("");
		ll_record.setVisibility(View.INVISIBLE);
		ll_record_s.setVisibility(View.VISIBLE);
		dineRecords.clear();
		dineRecordAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Restores the title bar and marks this fragment as the last one shown only when it is
		// visible, so hidden instances do not take over currentDineBean.lastFragment.
		if (isVisible()){
			context.setTitleBarVisibility(View.VISIBLE);
			currentDineBean.lastFragment = this;
			context.chooseShowNow = false;
		}
		super.onResume();
	}



    /**
     * Finds every view, wires click listeners, sets up the lists through initXRefreshView and
     * sizes the keypad after layout. The left panel starts hidden on both pad and phone.
     */
    private void initView(View view) {
        context.setTitleBarVisibility(View.VISIBLE);
        // 基本信息

        tv_location = view.findViewById(R.id.tv_location);
        tv_location_msg = view.findViewById(R.id.tv_location_msg);
        tv_location_msg.setText("");
        tv_people = view.findViewById(R.id.tv_people);
        tv_people_msg = view.findViewById(R.id.tv_people_msg);
        tv_mark = view.findViewById(R.id.tv_mark);
        tv_mark_msg = view.findViewById(R.id.tv_mark_msg);


        // 3 用餐人数选择
        {
            ll_people = view.findViewById(R.id.ll_people);
            rv_counter = view.findViewById(R.id.rv_counter);
            tv_five = view.findViewById(R.id.tv_five);
            tv_six = view.findViewById(R.id.tv_six);
            ll_del = view.findViewById(R.id.ll_del);
        }

        // 订单记录
        {
            ll_no_order = view.findViewById(R.id.ll_no_order);
            ll_record_s = view.findViewById(R.id.ll_record_s);
            //历史查询按钮
            ll_record_s_btn = view.findViewById(R.id.ll_record_s_btn);
            ll_sure = view.findViewById(R.id.ll_sure);
            //打印二维码按钮
            ll_printQr = view.findViewById(R.id.ll_printQr);
            waimai_status_btn = view.findViewById(R.id.waimai_status_btn);
            //等餐数量
            ll_take_food_wait = view.findViewById(R.id.ll_take_food_wait);
            //等支付数量
            ll_wait_pay = view.findViewById(R.id.ll_wait_pay);
            tv_wait_take_count = view.findViewById(R.id.tv_wait_take_count);
            tv_wait_pay_count = view.findViewById(R.id.tv_wait_pay_count);
            tv_wait_take = view.findViewById(R.id.tv_wait_take);
            tv_wait_pay = view.findViewById(R.id.tv_wait_pay);


            //添加食客列表
            ll_add = view.findViewById(R.id.ll_add);
            //历史查询
            ll_search = view.findViewById(R.id.ll_search);
            ll_search.setOnClickListener(this);
            //等餐和等支付数量
            tv_wait_take_count.setOnClickListener(this);
            //添加食客和打印二维码按钮布局
            ll_add_record = view.findViewById(R.id.ll_add_record);
            //添加食客按钮
            tv_add_record = view.findViewById(R.id.tv_add_record);
            //打印二维码按钮
            tv_add_qr = view.findViewById(R.id.tv_add_qr);
            tv_table_count = view.findViewById(R.id.tv_table_count);
            tv_add_record.setBackground(context.gd_add);
            ll_add.setBackground(context.gd_add);
        }

        // 0 全屏
        {
            ll_record = view.findViewById(R.id.ll_record);
            ll_order = view.findViewById(R.id.ll_order);
            tv_order = view.findViewById(R.id.tv_order);
            //下单
            ll_order_btn = view.findViewById(R.id.ll_order_btn);
            ll_back = view.findViewById(R.id.ll_back);
            tv_back = view.findViewById(R.id.tv_back);

        }

        // 1 确认/取消、订单记录列表
        {
            //确定按钮
            tv_sure = view.findViewById(R.id.tv_sure);

            rv_category = view.findViewById(R.id.rv_category);
            //订单记录
            xRefreshView = view.findViewById(R.id.xRefreshView);
            rv_tables = view.findViewById(R.id.rv_tables);
            iv_progress = view.findViewById(R.id.iv_progress);
            tv_prompt = view.findViewById(R.id.tv_prompt);
            xRefreshView_record_s = view.findViewById(R.id.xRefreshView_record_s);
            rv_record_s = view.findViewById(R.id.rv_record_s);
        }
        search_part = view.findViewById(R.id.search_part);
        ll_left = view.findViewById(R.id.ll_left);
        ll_right = view.findViewById(R.id.ll_right);
        //横向
        if (CommonFileds.isPad) {
            ll_left.setVisibility(View.GONE);
        } else {
            ll_left.setVisibility(View.GONE);
            //mobile Order
            // 竖向
            if (context != null && !context.isCustomerService) {
                context.tv_mobile_close.setVisibility(View.VISIBLE);
            }


        }

        view_more_options = view.findViewById(R.id.view_more_options);
        // 5、右侧订单详情
        initRightDetail(view);


        // 3 用餐人数选择
        {
            setOnClickListener(tv_location_msg);
            setOnClickListener(tv_mark);
            setOnClickListener(tv_mark_msg);
            setOnClickListener(ll_sure);
            setOnClickListener(ll_printQr);
            setOnClickListener(ll_order);
            setOnClickListener(ll_back);
        }

        // A 0 全屏
        {
            setOnClickListener(tv_five);
            setOnClickListener(tv_six);
            setOnClickListener(ll_del);
            setOnClickListener(tv_add_record);
            setOnClickListener(ll_add);
            setOnClickListener(ll_search);
            setOnClickListener(ll_take_food_wait);
            setOnClickListener(ll_wait_pay);
        }

        // A 1 确认/取消、订单记录列表
        {
            {
                initXRefreshView();
            }

        }

        {

            // 计算出每个按钮的宽度
            ll_people.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout so the width is known. With 8 keys there are 4 grid
                    // columns, and the row is split into 6 equal cells (4 keys plus tv_five and
                    // tv_six). Example: width 600px and 10px spacing give (600 − 6·10) / 6 = 90px
                    // per key, and ll_del spans 2·90 + 10 = 190px.
                    int totalWidth = ll_people.getWidth();
                    int spaceHeight = CommonUtils.dp2px(context, 5.0F);
                    int spaceWidth = spaceHeight / 2;
                    int widthCount = counterBeans.size() / 2;
                    int realWidth = (totalWidth - (widthCount + 2) * spaceHeight) / (widthCount + 2);

                    rv_counter.setLayoutManager(new GridLayoutManager(context, widthCount));
                    counterAdapter = new CounterAdapter(context, rv_counter, counterBeans, realWidth, spaceWidth);
                    counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
                    rv_counter.setAdapter(counterAdapter);

                    setViewLayoutParams(tv_five, realWidth, realWidth, spaceWidth, spaceWidth, spaceWidth, spaceWidth);
                    setViewLayoutParams(tv_six, realWidth, realWidth, spaceWidth, spaceWidth, 0, spaceWidth);
                    setViewLayoutParams(ll_del, 2 * realWidth + spaceHeight, realWidth, spaceWidth, spaceWidth, 0, spaceWidth);
                }
            });
        }

        tv_location.setText(context.str_location);
        tv_people.setText(context.str_people_number);
        tv_mark.setText(context.str_remarks);
        tv_order.setText(context.str_order);
        tv_back.setText(context.str_back);
        initLegendView(view);
    }

    /**
     * Creates the dialogs and routes their results. The prompt dialog's numeric flag decides the
     * action taken on confirm.
     */
    private void initDialog() {
        promptDialog = new PromptDialog(context, null);

        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Prompt flags: 1 and 7 just close, 4 sets the pickup status of the current
                // record, 5 picks up every listed record, 6 cancels the current record, 9 adds a
                // record or builds a QR, 10 leaves the table and 201 resends an edit after a
                // member conflict.
                if (flag == 1) {
                    promptDialog.dismiss();
                } else if (flag == 4) {
                    // obj was set by the tv_take_status click to 1 or 2 and is sent as the status
                    // type for the single current table_flag.
                    int type = (int) promptDialog.obj;
                    askTime = System.currentTimeMillis();

                    context.alTableFlags.clear();
                    int table_flag = currentDineBean.currentDineRecord.table_flag;
                    context.alTableFlags.add(table_flag + "");

                    setWaimaiStatus(askTime, type, context.alTableFlags);
                } else if (flag == 5) {// 一键取餐
                    //当前列表页面一键取餐
                    context.alTableFlags.clear();
                    // Collects every record in the current list, so one confirm sets pickup status
                    // (type 1) for all of them in one batch call.
                    for (DineRecord dineRecord : dineRecords) {
                        context.alTableFlags.add(dineRecord.table_flag + "");
                    }
                    askTime = System.currentTimeMillis();
                    setWaimaiStatus(askTime, 1, context.alTableFlags);

                } else if (flag == 6) { // 取消点餐
                    askTime = System.currentTimeMillis();
                    dineCancelFromDineList(askTime);
                } else if (flag == 7) {
                    promptDialog.dismiss();
                } else if (flag == 8) {
                    int currentTable = currentDineBean.currentDineRecord.table_flag;
                    ArrayList<LocalCartBean> addCarts = hm_detail_list.get(currentTable);

                    askTime = System.currentTimeMillis();

                } else if (flag == 9) { // 打印二维码
                    // Tables of type 1 get a record directly; other tables go through BuildQR with
                    // isGo true, so ordering opens right after the QR record is made.
                    if (currentDineBean.tableBean.type == 1) {
                        addUserCart(null, 0);
                    } else {
                        BuildQR(null, true, 0);
                    }
                } else if (flag == 10) { // 离开桌位
                    DineRecord dineRecord = currentDineBean.currentDineRecord;
                    int table_flag = dineRecord.table_flag;
                    leaveTable(table_flag);
                } else if (flag == 201) {
                    // The user accepted the member conflict: resend the stored edit with choice 1.
                    // cancel below resends it with choice −1.
                    modifyPersonRemark(EditTable.getNewObject(1));
                }
            }

            @Override
            public void cancel() {
                if (promptDialog.getFlag() == 201) {
                    modifyPersonRemark(EditTable.getNewObject(-1));
                }
            }

            @Override
            public void restartApp() {

            }
        });

        remarksDialog = new RemarksDialog(context);
        remarksDialog.setOnListener(new RemarksDialog.OnListener() {
            @Override
            public void confirm(String remarks) {// 确认
                // Only updates the remark text; nothing is sent until the record is edited or
                // ordered.
                tv_mark_msg.setText(remarks);
            }

            @Override
            public void cancel() {

            }
        });

        initQRDialog();
        initModifyPersonRemarkDialog();
        initWaiMaiSearchDialog();

        // Print from the QR dialog goes to printQR with the record and the code's text.
        qrDialog = new QRDialog1(context);
        qrDialog.setOnListener(new QRDialog1.OnListener() {
            @Override
            public void print(DineRecord dineRecord, String type) {
                printQR(dineRecord, type);
            }

            @Override
            public void close() {

            }
        });


        dineTableDialog = new DineTableDialog(context);

        initMoreDialog();

    }


    /**
     * The pickup-all entry asks for confirmation with flag 5, which then sends pickup status for
     * every record in the list.
     */
    private void initPopupWindow() {
        orderStatusPopupWindow = new OrderStatusPopupWindow(context);
        orderStatusPopupWindow.setOnMyListener(new OrderStatusPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                if (view.getId() == R.id.tv_all_pickup) {
                    showBillDialog(R.string.all_take_food_over_tip, 5);
                }
            }
        });
    }

    /**
     * On phones returns from the record panel to the table grid and shows the close button again.
     */
    public void mobileVerticalBack() {
        if (!CommonFileds.isPad) {
            ll_left.setVisibility(View.GONE);
            ll_right.setVisibility(View.VISIBLE);
            // mobile Order
            // 竖向
            if (context != null && !context.isCustomerService) {
                context.tv_mobile_close.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * 批量设置
     * 外卖单状态（1：一键取餐；2：一键出餐）
     */
    public void setWaimaiStatus(final long askTime, final int type, ArrayList<String> alTableFlags) {
        // Without a network the call is not made and no state changes.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        // table_flags is sent as a String array, so the ArrayList is copied into one with toArray.
        SetWaimaiStatusRequest setWaimaiStatusRequest = new SetWaimaiStatusRequest();
        setWaimaiStatusRequest.userid = context.userId;
        setWaimaiStatusRequest.stores_id = CommonFileds.currentStore.stores_id;
        setWaimaiStatusRequest.table_flags = alTableFlags.toArray(new String[alTableFlags.size()]);
        setWaimaiStatusRequest.type = type;
        gson.toJson(setWaimaiStatusRequest);
        context.mAPIService.setWaimaiStatusBatch(context.sessionId, setWaimaiStatusRequest)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response != null) {
                            BaseResponse response1 = response.body();
                            if (response1 != null) {
                                // Status −5 means the session is no longer valid: show the message
                                // and go back to login.
                                if (response1.status == -5) {
                                    MyToast.showToastInCenter(context, response1.msg);
                                    CommonUtils.reLogin(context);
                                } else {
                                    MyToast.showToastInCenter(context, response1.msg);
                                    if (response1.status == 1) {
                                        // 设置当前订单状态信息
                                        if (type == 1) {
                                            // Mirrors the server change locally: pickup-all (type
                                            // 1) sets status 2 and set-done (type 2) sets status
                                            // 4, and both mark the record as a takeout record
                                            // (type 2).
                                            currentDineBean.currentDineRecord.type = 2;
                                            currentDineBean.currentDineRecord.status = 2;
                                        } else if (type == 2) {
                                            currentDineBean.currentDineRecord.type = 2;
                                            currentDineBean.currentDineRecord.status = 4;
                                        }

                                        // Reloads the category and table of the record so the
                                        // lists show the new status.
                                        doChangeTable();
                                    }
                                }
                            }
                        }
                        // Dismissed on every response, including a null body, so the wait dialog
                        // does not stay up.
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        waitDialog.dismiss();
                    }
                });
    }


    // 初始化右侧订单详情
    private void initRightDetail(View view) {
        {
            // 顶部基础信息
            view_flavor = view.findViewById(R.id.view_flavor);
            tv_order_num = view.findViewById(R.id.tv_order_num);
            tv_create_time = view.findViewById(R.id.tv_create_time);
            tv_other_msg = view.findViewById(R.id.tv_other_msg);
            tv_order_total_price = view.findViewById(R.id.tv_order_total_price);
            tv_remark = view.findViewById(R.id.tv_remark);

            // 菜品列表listview
            myListView = view.findViewById(R.id.myListView);
            myListView.setFocusableInTouchMode(false);

            tv_take_status = view.findViewById(R.id.tv_take_status);
            tv_take_status.setOnClickListener(this);
            tv_reset_print = view.findViewById(R.id.tv_reset_print);
            tv_reset_print.setOnClickListener(this);
            tv_num_last4 = view.findViewById(R.id.tv_num_last4);
        }


    }

    // 获取当前桌号对应已下单的购物车信息
    private void getUserCart(DineRecord dineRecord) {
        // Only the wait-pickup list (soso_type 2) shows order details. The header is filled from
        // the record, and the lines come from the cache or from cartDetails.
        if (currentCate.soso_type == 2) {
            view_flavor.setVisibility(View.VISIBLE);
            askTime = System.currentTimeMillis();
            tv_order_num.setText(dineRecord.parent_order_sn);
            tv_create_time.setText(dineRecord.pay_success_date);
            String posCashier = context.str_pos + "：" + dineRecord.pos_name + "　　" + context.str_cashier + "：" + dineRecord.cashier_username + "　　"
                    + context.str_payment + "：" + dineRecord.pay_name + "　　" + context.str_wait_num + "：" + dineRecord.wait_num;
            tv_other_msg.setText(posCashier);
            // Shown total is goods plus service charge minus card discount. Example: 100 + 10 − 20
            // gives 90, formatted by roundOff.
            String order_sum = CommonUtils.roundOff((dineRecord.total_price + dineRecord.service_charge_price - dineRecord.card_all_price));
            String orderSuccess = context.str_order_money + "：" + order_sum;
            tv_order_total_price.setText(orderSuccess);
            String str_remarks = dineRecord.remark == null ? null : dineRecord.remark.trim();
            if (str_remarks != null && str_remarks.length() > 0) {
                str_remarks = context.str_remarks + "：" + str_remarks;
                tv_remark.setVisibility(View.VISIBLE);
            } else {
                tv_remark.setVisibility(View.GONE);
            }
            tv_remark.setText(str_remarks);
            tv_num_last4.setText(dineRecord.short_table_flag_sn);
            // Cached lines are shown at once; otherwise cartDetails fetches them under the askTime
            // set above.
            ArrayList<LocalCartBean> cartBeans = hm_detail_list.get(dineRecord.table_flag);
            if (cartBeans != null && cartBeans.size() > 0) {
                myListView.setVisibility(View.VISIBLE);
                rightAdapter = new RightOrderDetailsAdapter(context, cartBeans);

                myListView.setAdapter(rightAdapter);
            } else {
                cartDetails(askTime, dineRecord);
            }
        } else {
            view_flavor.setVisibility(View.GONE);
        }
    }
    private List<TableCategoryBean> categoryList;

    /**
     * Fetches the ordered lines of one record for the detail panel and caches them by table_flag.
     */
    public void cartDetails(final long time, DineRecord recordBean){
        if(!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        CartDetails4.CartDetailsRequest requestBean = new CartDetails4.CartDetailsRequest();
        requestBean.userid = context.userId;
        requestBean.stores_id = CommonFileds.currentStore.stores_id;
        requestBean.table_flag = recordBean.table_flag;
        requestBean.pos_id = CommonFileds.currentPos.pos_id;
        gson.toJson(requestBean);
        context.mAPIService.cartDetails4(context.sessionId, requestBean).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {
            @Override
            public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                // The wait dialog is dismissed before the stale check, so an outdated response
                // still clears it.
                waitDialog.dismiss();
                if(time != askTime) return;
                if(response != null) {
                    CartDetails4.CartDetailsResponse resultBean = response.body();
                    if(resultBean == null) {
                    } else if(resultBean.status == -5) {
                        MyToast.showToastInCenter(context, resultBean.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        MyToast.showToastInCenter(context, resultBean.msg);
                        if(resultBean.status == 1) {
                            ArrayList<LocalCartBean> al_temp = resultBean.list;
                            if(al_temp != null && al_temp.size() > 0) {
                                // Cached only when the list is non-empty, so an empty order is
                                // fetched again next time.
                                hm_detail_list.put(requestBean.table_flag, al_temp);
                                myListView.setVisibility(View.VISIBLE);
                                for(LocalCartBean listBean : resultBean.list) {
                                    // Builds each line's flavor text for the adapter from its tag
                                    // list.
                                    listBean.str_goods_tags = getStrGoodsTags(listBean.goods_tags);
                                }
                                rightAdapter = new RightOrderDetailsAdapter(context, al_temp);
                                myListView.setAdapter(rightAdapter);
                            } else {
                                myListView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
            }
        });
    }

    // 根据tags_name 构建商品口味
    private String getStrGoodsTags(List<String> alTags) {
        // Joins the tags with '、' after a remarks label. Example: ["A", "B"] gives "【remarks】A、B";
        // a null or empty list gives "".
        ArrayList<String> alTemp = new ArrayList<>();
        if(alTags != null) {
            for(String str : alTags) {
                alTemp.add(str);
            }
        }
        return alTemp.size() > 0 ? ("【" + context.str_remarks + "】" + CommonUtils.listToString(alTemp, '、')) : "";
    }

    private void initWaiMaiSearchDialog() {
        waiMaiSearchDialog = new WaiMaiSearchDialog(context);
        waiMaiSearchDialog.setOnListener(new WaiMaiSearchDialog.OnListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm(int person_count, String remark, int table_flag) {
            }
        });
    }

    /**
     * Confirm stores all edited fields in EditTable and sends them with choice 0; a member
     * conflict reply later brings up prompt 201.
     */
    private void initModifyPersonRemarkDialog() {
        modifyPersonRemarkDialog = new ModifyPersonRemarkDialog(context);
        modifyPersonRemarkDialog.setOnListener(new ModifyPersonRemarkDialog.OnListener() {
            @Override
            public void confirm(int person_count, String remark, int table_flag, int modify_table_cate_id,
                    int modify_table_id, String user_name, String phone, String address, String eamil,
                    String meal_pick_up_time, String table_cate_name, String table_name, int memappid,
                    ArrayList<RmkBean> rmkname_arr) {
                // Keeps the edit in EditTable so a later prompt-201 answer can resend the same
                // data with another choice.
                EditTable.doEditTableThings(context.userId, person_count, remark, table_flag,
                        modify_table_cate_id, modify_table_id, user_name, phone, address, eamil, meal_pick_up_time,
                        table_cate_name, table_name, memappid, rmkname_arr);
                modifyPersonRemark(EditTable.getNewObject(0));
            }

            @Override
            public void cancel() {
                modifyPersonRemarkDialog.dismiss();
            }
        });
    }

    /**
     * confirm and order both store the customer details first, because createQRByTableId reads
     * them from fields rather than parameters.
     */
    private void initQRDialog() {
        buildQRDialog = new BuildQRDialog(context);
        buildQRDialog.setOnListener(new BuildQRDialog.OnListener() {
            @Override
            public void confirm(String msg_type, String url, String user_name, String phone, String email,
                    String address, String pick_up_time, String remark, int people, int memappid,
                    ArrayList<RmkBean> tables_rmkname_arr, int is_user_name_required, int is_address_required) {
                setMsgValue(user_name, phone, email, address, pick_up_time, tables_rmkname_arr,
                        is_user_name_required, is_address_required, remark, people);
                try {
                    // dialog_flag "0" builds a QR record without opening ordering (isGo false);
                    // otherwise the current record's QR is printed with the given text.
                    if("0".equals(dialog_flag)) {// 点单
                        BuildQR(msg_type, false, memappid);
                    } else {// 打印二维码
                        printQR(currentDineBean.currentDineRecord, url);
                        buildQRDialog.dismiss();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
                setMsgValue("", "", "", "",
                        "", null, 0, 0, "", 0);
            }

            @Override
            public void order(String msg_type, String user_name, String phone, String email, String address,
                    String pick_up_time, String remark, int people, int memappid, ArrayList<RmkBean> tables_rmkname_arr,
                    int is_user_name_required, int is_address_required) {
                setMsgValue(user_name, phone, email, address, pick_up_time, tables_rmkname_arr,
                        is_user_name_required, is_address_required, remark, people);
                BuildQR(msg_type, true, memappid);
            }
        });
    }
    /**
     * Holds the customer details until the next createQRByTableId; passing blanks and zeros resets
     * them.
     */
    private void setMsgValue(final String user_name, final String phone, final String email, final String address,
            final String pick_up_time, ArrayList<RmkBean> tables_rmkname_arr, int is_user_name_required,
            int is_address_required, String remark, int people) {
        str_name = user_name;
        str_phone = phone;
        str_email = email;
        str_address = address;
        str_pick_up_time = pick_up_time;
        this.remark = remark;
        this.people = people;
        this.tables_rmkname_arr = tables_rmkname_arr;
        this.is_user_name_required = is_user_name_required;
        this.is_address_required = is_address_required;
    }
    /**
     * Creates a QR record for the current table. isGo is stored before the checks, so it is set
     * even when an inactive table ends the call.
     */
    private void BuildQR(String msg_type, boolean isGo, int memappid) {
        if(!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        this.isGo = isGo;
        // Inactive tables (isactive != 1) end the call without a message.
        if(currentDineBean.tableBean.isactive != 1) {
            return;
        }
        // Both branches set soso_type 0, so the plain record list is used whatever the category
        // type.
        if(currentCate.type != 0) {
            currentCate.soso_type = 0;
        } else {
            currentCate.soso_type = 0;
        }
        setWaimaiStatusBtn(currentCate.soso_type);
        // Gives later code a record object to read until the new record arrives from the server.
        if(currentDineBean.currentDineRecord == null) {
            currentDineBean.currentDineRecord = new DineRecord();
        }
        createQRByTableId(currentDineBean.tableBean, msg_type, memappid);
    }

    /**
     * Switches to the wait-pay list and adds a record through addUserCart.
     */
    private void BuildCommon(String msg_type, int memappid) {
        currentCate.soso_type = 1;
        setWaimaiStatusBtn(currentCate.soso_type);
        addUserCart(msg_type, memappid);
    }

    /**
     * Sets layouts and adapters for the category strip, the table grid and the record list. Pads
     * use 7 columns of screenWidth; phones use 2 table columns of screenHeight and size category
     * items as four per row. Example on a pad: 1400px wide, no padding, 8px decoration: (1400 −
     * 7·8) / 7 = 192px per cell, and 4px (half the decoration) is passed to the adapters.
     */
    private void initXRefreshView() {
        rv_category.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        CommonUtils.setUpOverScroll(rv_category, 1);
        float[] f_wei_list = CommonFileds.ORDER_WEIGHT_LIST;
        int width = CommonFileds.screenWidth;

        float wei_mid_right = f_wei_list[1];
        float w = wei_mid_right;
        int decoration = CommonUtils.dp2px(context, 4);
        int decoration_with = decoration;
        decoration /= 2;
        int in_line;
        int item_size;
        if(!CommonFileds.isPad) {
            in_line = 2;
            width = CommonFileds.screenHeight;
            // 分类按每行4个计算宽度
            item_size = (width -
                    rv_category.getPaddingLeft() - rv_category.getPaddingRight() - 2 * decoration_with) / 4;
        } else {
            in_line = 7;
            width = CommonFileds.screenWidth;
            item_size = (width -
                    rv_category.getPaddingLeft() - rv_category.getPaddingRight() - 7 * decoration_with) / in_line;
        }
        categoryAdapter = new TableCategoryAdapter(context, this, rv_category, categoryBeans,
                item_size, decoration);
        rv_category.setAdapter(categoryAdapter);

        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.enableReleaseToLoadMore(false);// 不要“释放加载”
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);// 设置可以提前多少个item开始预加载下一页。-1为第一屏全部出来的情况下预加载，0为滑到最底部预加载,大于0是滑到最底部前几个的情况下预加载
        /*设置监听器*/
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        /*左侧第一个表*/
        rv_tables.setLayoutManager(new GridLayoutManager(context, in_line));
        // Table cells use the same formula with in_line columns, e.g. on a phone with screenHeight
        // 1000, no padding and 8px decoration: (1000 − 2·8) / 2 = 492px.
        item_size = (width -
                rv_tables.getPaddingLeft() - rv_tables.getPaddingRight() - in_line * decoration_with) / in_line;
        tableAdapter = new TableAdapterNewCard(context, this, new ArrayList<TableBean>(),
                item_size, decoration);
        // From here on tableBeans and the adapter share one list, so clearing tableBeans empties
        // the grid's data.
        tableBeans = tableAdapter.tableBeans;
        rv_tables.setAdapter(tableAdapter);

        /*下单*/
        rv_record_s.setLayoutManager(new LinearLayoutManager(context));
        dineRecordAdapter = new DineRecordAdapter(context, this, dineRecords);
        rv_record_s.setAdapter(dineRecordAdapter);

        xRefreshView_record_s.setMoveForHorizontal(true);
        xRefreshView_record_s.setPullLoadEnable(false);
        xRefreshView_record_s.enableReleaseToLoadMore(false);// 不要“释放加载”
        xRefreshView_record_s.enableRecyclerViewPullUp(true);
        xRefreshView_record_s.enablePullUpWhenLoadCompleted(true);
        xRefreshView_record_s.setPreLoadCount(0);// 设置可以提前多少个item开始预加载下一页。-1为第一屏全部出来的情况下预加载，0为滑到最底部预加载,大于0是滑到最底部前几个的情况下预加载
        /*设置监听器*/
        xRefreshView_record_s.setXRefreshViewListener(simpleXRefreshListener_record_s);

        // Stops any record list refresh indicator one second after setup.
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Offline, the table list spinner is still stopped through message 1 after the usual delay.
     */
    private void pullRefresh() {
        if(!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            return;
        }
        reGetTableFlagList(0);
    }
    /**
     * Reloads the current table's records; passing the current table_flag keeps that record
     * selected, and −1 lets doneTangshi select the first one.
     */
    public void refreshOrderRecord() {
        if(!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME2);
            return;
        }
        askTime = System.currentTimeMillis();
        if(currentDineBean.currentDineRecord != null) {
            getTableFlagList(askTime, currentDineBean.tableBean, currentDineBean.currentDineRecord.table_flag, false);
        } else {
            getTableFlagList(askTime, currentDineBean.tableBean,-1, false);
        }
    }

    // 获取桌子分组
    public List<TableCategoryBean> getLocalTableCategory(DataBaseHelper helper) {
        // Takeout modes load categories whose type is not 0, other modes only type 0; rows are
        // ordered by id ascending. A missing DAO or a failed query yields an empty list, which
        // getData treats as no categories.
        List<TableCategoryBean> localBeanDatas;

        Dao<TableCategoryBean, Long> dao = helper.getLastDao(TableCategoryBean.class);
        if(dao == null) {
            return new ArrayList<TableCategoryBean>();
        } else {
            try {
                QueryBuilder<TableCategoryBean, Long> queryBuilder = dao.queryBuilder();
                if(context.getOrderType() == DineActivity.OrderType.ORDER_WAIMAI || context.getOrderType() == DineActivity.OrderType.ORDER_WAIMAI_MANAGE) {
                    queryBuilder.where().ne("type", 0);
                } else {
                    queryBuilder.where().eq("type", 0);
                }
                localBeanDatas = queryBuilder.orderBy("id", true).query();
                return localBeanDatas;
            } catch (Exception e) {
                return new ArrayList<TableCategoryBean>();
            }
        }
    }

    // 获取桌子分组 包含外带
    public List<TableCategoryBean> getAllLocalTableCategory(DataBaseHelper helper) {
        // Takeout manage loads only type 2, dine-in only type 0, and any other mode applies no
        // filter and returns every category.
        List<TableCategoryBean> localBeanDatas;

        Dao<TableCategoryBean, Long> dao = helper.getLastDao(TableCategoryBean.class);
        if(dao == null) {
            return new ArrayList<TableCategoryBean>();
        } else {
            try {
                QueryBuilder<TableCategoryBean, Long> queryBuilder = dao.queryBuilder();
                if(context.getOrderType() == DineActivity.OrderType.ORDER_WAIMAI_MANAGE) {
                    queryBuilder.where().eq("type", 2);
                } else if(context.getOrderType() == DineActivity.OrderType.ORDER_TAGNSHI) {
                    queryBuilder.where().eq("type", 0);
                }
                localBeanDatas = queryBuilder.orderBy("id", true).query();
                return localBeanDatas;
            } catch (Exception e) {
                return new ArrayList<TableCategoryBean>();
            }
        }
    }

    /**
     * Handles a click on a category or on a table. A category click reloads its tables; a table
     * click opens the customer-service binding or the table's record view.
     */
    public void onItemClick(Object cls) {
        if(cls instanceof TableCategoryBean) {
            TableCategoryBean bean = (TableCategoryBean) cls;
            // Resets the clicked index of the old category's kind so the new category starts at
            // its first table.
            if(currentCate.type != 0) {
                clickIndexTake = 0;
            } else {
                clickIndexDine = 0;
            }
            askTime = System.currentTimeMillis();
            // Offline, clicking the current category only shows the network message; a different
            // category is still selected and the grid shows the network failure.
            if(!CommonUtils.isNetworkConnected(context)) {
                if(currentCate.table_cate_id == bean.table_cate_id) {
                    MyToast.showToastInCenter(context, context.str_bad_net);
                    return;
                }
                clearLeft();
                currentCate = bean;
                categoryAdapter.notifyDataSetChanged();

                tableBeans.clear();
                tableAdapter.notifyDataSetChanged();

                askFailure(context.str_bad_net);
            } else {
                clearLeft();
                currentCate = bean;
                categoryAdapter.notifyDataSetChanged();

                tableBeans.clear();
                tableAdapter.notifyDataSetChanged();

                xRefreshView.setVisibility(View.GONE);
                iv_progress.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.GONE);
                // Sets the list mode of the new category: takeout starts on wait-pay (1), dine-in
                // on the plain list (0).
                if(currentCate.type != 0) {
                    currentCate.soso_type = 1;
                } else {
                    currentCate.soso_type = 0;
                }
                reGetTableFlagList(0);
            }
        } else if(cls instanceof TableBean) {
            // In customer-service mode a free table (is_customer_use 0) is bound; a used table is
            // bound again only if it is the saved table, otherwise a toast says it is already
            // taken by customer service.
            if(context.isCustomerService) {
                TableBean tb = (TableBean) cls;
                if(tb.is_customer_use == 0) {
                    bindUnbind(tb);
                } else {
                    if(str_save_table_id == null || !str_save_table_id.equals("" + tb.table_id)) {
                        MyToast.showToastInCenter(context, tb.table_name + "客服桌子已被占用");
                    } else {
                        bindUnbind(tb);
                    }
                }
                currentDineBean.tableBean = tb;
                tableAdapter.notifyDataSetChanged();
            } else {
                goTableDialog((TableBean) cls);
            }
        }
    }

    /**
     * Selects a table and loads its records. Inactive tables stop with a repair message; phones
     * show the records in the left panel, pads in the table dialog.
     */
    private void goTableDialog(TableBean tb) {
        if(tb.isactive != 1) {// 停用
            MyToast.showToastInCenter(context, context.str_repairing);
            return;
        }
        clearLeft();
        int table_flag_count = tb.table_flag_count;
        if(tb.type == 0) {
            // Stores the table's position so later reloads select the same table again.
            clickIndexDine = tableBeans.indexOf(tb);
        } else {
            clickIndexTake = tableBeans.indexOf(tb);
        }
        currentDineBean.tableBean = tb;
        // 设置桌子信息
        setTableMsg(currentDineBean.tableBean);
        tableAdapter.notifyDataSetChanged();
        // The selected record is cleared only when an order record is open (currentRecord
        // non-null).
        if(currentDineBean != null && currentDineBean.currentRecord != null) {
            currentDineBean.currentDineRecord = null;
        }
        if(currentCate.type != 0) {
            currentCate.soso_type = 1;
        } else {
            currentCate.soso_type = 0;
        }
        setWaimaiStatusBtn(currentCate.soso_type);
        // Tables with is_one == 1 set isGo_fromTable, which lets a phone go straight to ordering
        // once records load.
        if(tb.is_one == 1) {
            isGo_fromTable = true;
        } else {
            isGo_fromTable = false;
        }
        if(!CommonFileds.isPad) {
            ll_right.setVisibility(View.GONE);
            ll_left.setVisibility(View.VISIBLE);
            if(context != null && !context.isCustomerService) {
                context.tv_mobile_close.setVisibility(View.GONE);
            }
            getTableFlagList(askTime, currentDineBean.tableBean, -1, false);
        } else {
            // The records are also loaded by the dialog; showDineTableDialog tells doneTangshi
            // that the dialog is expected.
            showDineTableDialog = true;
            dineTableDialog.showDialog(currentDineBean.tableBean, null);//获取桌子详情
        }
    }


    /**
     * Binds the customer-service device to a table and, on success, opens
     * CustomerServiceCallActivity with the table and POS details.
     */
    private void bindUnbind(final TableBean tableBean) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        context.waitDialog.showDialog(null,false);

        MemberappBind.Request request = new MemberappBind.Request();

        request.store_id = CommonFileds.currentStore.stores_id;

        // Only "bind" is sent from here.
        request.type = "bind";

        request.table_id = tableBean.table_id;


        gson.toJson(request);

        Call<MemberappBind.Response> call = context.mAPIService.memberappBindUnBind(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<MemberappBind.Response>() {
            @Override
            public void onResponse(Call<MemberappBind.Response> call, Response<MemberappBind.Response> response) {
                context.waitDialog.dismiss();
                if (response != null) {
                    final MemberappBind.Response r = response.body();
                    if (r != null) {
                        if (r.isSuccess) {
                            MyToast.showToastInCenter(context, r.message);

                            Intent intent = new Intent(context, CustomerServiceCallActivity.class);
                            intent.putExtra("tableBean", tableBean);
                            intent.putExtra("store_id", "" + CommonFileds.currentStore.stores_id);
                            intent.putExtra("dform_id_1", "" + CommonFileds.currentPos.dform_id_1);
                            intent.putExtra("dform_id_2", "" + CommonFileds.currentPos.dform_id_2);
                            intent.putExtra("pos_id", "" + CommonFileds.currentPos.pos_id);
                            intent.putExtra("pos_name", CommonFileds.currentPos.pos_name);
                            intent.putExtra("category_name", currentCate.category_name);

                            context.startActivity(intent);

                        } else {
                            promptDialog.showDialog("" + r.message, CommonFileds.DialogType.TYPE_PROMPT);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberappBind.Response> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, context.str_ask_fail + t.getMessage());
            }
        });
    }


    // 获取点餐桌号列表 失败
    private void askFailure(String msg) {

        // A blank message leaves the prompt empty; the old table list stays visible when there is
        // one.
        if (msg == null || msg.trim().length() <= 0) {
            tv_prompt.setText("");
        } else {
            tv_prompt.setText(msg.trim());
        }

        // Keeps showing tables that are already loaded and hides the prompt; the message is shown
        // only when the grid is empty.
        if (tableBeans.size() > 0) {
            xRefreshView.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);

            tableAdapter.notifyDataSetChanged();

        } else {
            xRefreshView.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        }
        iv_progress.setVisibility(View.GONE);
    }

    /**
     * Makes the view clickable and routes its click to onClick below.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Central click handler for the panel buttons; each case checks for a selected category
        // before acting on it.
        switch (v.getId()) {
            case R.id.ll_add:
                if (currentCate == null) {
                    MyToast.showToastInCenter(context, context.str_tips19_4);
                    return;
                }
                // Type 1 tables add a record directly; other tables open the QR dialog in "qr"
                // mode.
                if (currentDineBean.tableBean.type == 1) {
                    addUserCart(null,0);
                } else {
                    addQRDialog("qr");
                }
                break;

            case R.id.ll_del:
                changeNum(false, 0);
                break;

            case R.id.tv_five:
                changeNum(true, 5);
                break;
            case R.id.tv_six:
                changeNum(true, 6);
                break;

            case R.id.ll_sure:
            // Both buttons order the current record; doOrder decides whether a new record or a QR
            // order is needed first.
            case R.id.ll_order://点餐/下单
                if (!CommonUtils.isNetworkConnected(context)) {
                    MyToast.showToastInCenter(context, context.str_bad_net);
                    return;
                }
                doOrder();
                break;
            case R.id.ll_search:
                showSearchDialog();
                break;

            // Switches the takeout list between wait-pay (1) and wait-pickup (2) and reloads the
            // current table's records.
            case R.id.ll_wait_pay:
                setWaimaiStatusBtn(1);
                getTableFlagList(askTime, currentDineBean.tableBean, -1, false);
                break;
            case R.id.ll_take_food_wait:
                setWaimaiStatusBtn(2);
                getTableFlagList(askTime, currentDineBean.tableBean, -1, false);
                break;

            case R.id.tv_wait_take_count:
                // The pickup-all popup is offered only on the wait-pickup list.
                if (currentCate.soso_type == 2) {//待取餐
                    orderStatusPopupWindow.showPopupWindow(tv_wait_take_count);
                }
                break;


            // Returns from the record detail to the record list and brings back the list buttons.
            case R.id.ll_back:
                ll_record_s.setVisibility(View.VISIBLE);
                ll_record.setVisibility(View.INVISIBLE);
                ll_record_s_btn.setVisibility(View.VISIBLE);
                ll_order_btn.setVisibility(View.GONE);
                break;

            case R.id.tv_add_record:
                if (currentCate == null) {
                    MyToast.showToastInCenter(context, context.str_tips19_4);
                    return;
                }
                // "common" mode opens the same dialog as ll_add but for a plain record.
                addQRDialog("common");
                break;
            case R.id.tv_reset_print:
                showBillDialog(R.string.str_reprint, 8);
                break;

            case R.id.tv_location_msg:
                MyToast.showToastInCenter(context, tv_location_msg.getText().toString());
                if (!CommonFileds.isPad) {
                    ll_left.setVisibility(View.GONE);
                    ll_right.setVisibility(View.VISIBLE);

                    if(context!=null&&!context.isCustomerService){
                        context.tv_mobile_close.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.tv_mark:
            case R.id.tv_mark_msg:
                remarksDialog.showDialog(tv_mark_msg.getText().toString());
                break;

            case R.id.tv_take_status:
                String show = "";
                // Status 4 offers the finish text and sets obj 1. Any other status offers the
                // wait text and sets obj 2.
                if (currentDineBean.currentDineRecord.status == 4) {
                    show = context.take_food_finish;
                    promptDialog.obj = 1;
                } else {
                    show = context.take_food_wait;
                    promptDialog.obj = 2;
                }
                show = context.getString(R.string.change_take_food_status, show);
                promptDialog.showDialog(4, show, CommonFileds.DialogType.TYPE_CONFIRM);

                break;
            case R.id.ll_printQr:
                if (currentCate == null) {
                    MyToast.showToastInCenter(context, context.str_tips19_4);
                    return;
                }
                // Printing needs a selected record; without one the add-record area is shaken as a
                // hint.
                if (currentDineBean.currentDineRecord == null) {
                    MyToast.showToastInCenter(context, context.str_tips51);
                    CommonUtils.shakeView(context, ll_add_record);
                    return;
                }
                // The QR text is derived from the record's full table_flag_sn.
                String url = CommonUtils.getQRUrl(currentDineBean.currentDineRecord.table_flag_sn);
                qrDialog.showDialog(currentDineBean.currentDineRecord, url);
                break;
        }
    }

    public void showSearchDialog() {
        waiMaiSearchDialog.showDialog(null);
    }

    /**
     * Writes the list mode into currentCate and styles the two takeout tabs. Modes 1 and 2
     * highlight one tab and show or hide the add area; any other mode hides the tab bar, which
     * getWaimaiFlagCount shows again.
     */
    public void setWaimaiStatusBtn(int status) {
        currentCate.soso_type = status;

        if (currentCate.soso_type == 1) {//待支付
            ll_take_food_wait.setBackgroundResource(R.drawable.bg_waimai_unselect);
            ll_wait_pay.setBackgroundResource(R.drawable.bg_waimai_select);
            tv_wait_pay.setTextColor(Color.parseColor("#000000"));
            tv_wait_take.setTextColor(Color.parseColor("#6A6A6A"));
            ll_add_record.setVisibility(View.VISIBLE);
        } else if (currentCate.soso_type == 2) {//待取餐
            ll_take_food_wait.setBackgroundResource(R.drawable.bg_waimai_select);
            ll_wait_pay.setBackgroundResource(R.drawable.bg_waimai_unselect);
            tv_wait_pay.setTextColor(Color.parseColor("#6A6A6A"));
            tv_wait_take.setTextColor(Color.parseColor("#000000"));

            ll_add_record.setVisibility(View.GONE);
        } else {
            waimai_status_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Without a table, asks to bill first (prompt 9). With a table, a missing record or one
     * without a serial adds one via ll_add; status 3 records are first turned into an order by
     * createQRDineOrder, others open the order page directly.
     */
    private void doOrder() {
        if (currentCate == null) {
            MyToast.showToastInCenter(context, context.str_tips19_4);
            return;
        }

        if (currentDineBean.tableBean == null) {

            showBillDialog(R.string.str_to_bill, 9);

        } else {
            if (currentDineBean.tableBean.isactive == 1) {
                context.needGetCart = true;
                DineRecord dineRecord = currentDineBean.currentDineRecord;
                // A record without table_flag_sn is treated like no record at all.
                if (dineRecord == null||
                        (dineRecord!=null&&dineRecord.table_flag_sn == null)) {
                    ll_add.performClick();
                } else {
                    RecordBean bean = context.hmRecords.get(dineRecord.table_flag);

                    context.removeOrderFragments(bean);
                    // Status 3 records are ordered through createQRDineOrder, which opens the
                    // order page after the server call.
                    if (dineRecord.status == 3) {
                        createQRDineOrder(dineRecord);
                    } else {
                        context.createOrderFragment(dineRecord,true);
                    }

                    Log.e("table", "" + dineRecord.table_flag);
                    context.setTitleBarVisibility(View.GONE);
                }
            } else {
                MyToast.showToastInCenter(context, context.str_table_disable);
            }
        }
    }

    /**
     * Shows a confirm prompt whose flag picks the action in initDialog's listener.
     */
    private void showBillDialog(int res, int dialogPrompt) {
        String str = context.getString(res);
        promptDialog.showDialog(dialogPrompt, str, CommonFileds.DialogType.TYPE_CONFIRM);
    }

    /**
     * Opens ordering for a record found by search. The open choose page is removed first, and a
     * TableBean is rebuilt from the record's fields so the order page has the customer and follow
     * details.
     */
    public void doOrder(DineRecord record) {


        if (currentDineBean != null && currentDineBean.lastFragment != null
                && currentDineBean.lastFragment instanceof DineChooseFragment) {
            FragmentTransaction ft = context.fragmentManager.beginTransaction();
            ft.remove(currentDineBean.lastFragment);
            ft.commit();
        }


        context.needGetCart = true;
        if (record == null) return;

        TableBean tableBean = new TableBean();
        tableBean.isactive = 1;
        // Takeout records (type 2) map to table type 1; all others to type 0.
        if (record.type == 2) {
            tableBean.type = 1;
        } else {
            tableBean.type = 0;
        }

        tableBean.table_id = record.table_id;
        tableBean.table_name = record.table_name;
        tableBean.table_cate_id = record.table_cate_id;
        tableBean.category_name = record.category_name;

        tableBean.pos_is_follow_id = record.pos_is_follow_id;
        tableBean.pos_is_follow_list = record.pos_is_follow_list;

        tableBean.user_name = record.is_user_name;
        tableBean.phone = record.is_phone;
        tableBean.email = record.is_email;
        tableBean.address = record.is_address;
        tableBean.meal_pick_up_time = record.is_meal_pick_up_time;
        tableBean.meal_pick_up_date = record.is_meal_pick_up_date;
        tableBean.people = record.is_people;

        tableBean.is_user_name_required = record.is_user_name_required;
        tableBean.is_address_required = record.is_address_required;

        currentDineBean.tableBean = tableBean;
        currentDineBean.currentDineRecord = record;
        // Any fragments for this table_flag are removed before new ones are made.
        RecordBean recordBean = context.hmRecords.get(record.table_flag);
        context.removeOrderFragments(recordBean);
        if (record.status == 3) {
            createQRDineOrder(record);
        } else {
            context.createOrderFragment(record,true);
        }

        Log.e("table", "" + record.table_flag);
        context.setTitleBarVisibility(View.GONE);
    }

    /**
     * Edits the people number shown in tv_people_msg. Adding appends a digit: text "1" plus 2
     * gives 12. A number above table_people is still accepted, with a toast unless the record is
     * takeout (type 2). Deleting drops the last digit, e.g. "12" to "1" and "1" to "0". Only a
     * positive result is stored.
     */
    private void changeNum(boolean add, int number) {
        String people = tv_people_msg.getText().toString();
        //  增加人数，根据操作后最终人数判断是否需要更改人数


        int p = 0;
        if (add) {
            int prev = 0;
            try {
                prev = Integer.parseInt(people);
            } catch (Exception e) {
            }

            // Empty or unparsable text counts as 0, so the first digit replaces it.
            if (prev == 0) {
                if (number <= currentDineBean.tableBean.table_people) {
                    tv_people_msg.setText("" + number);
                    p = number;
                } else {
                    if (currentDineBean.currentDineRecord.type != 2) {
                        MyToast.showToastInCenter(context, getString(R.string.per_table_number, currentDineBean.tableBean.table_people));
                    }
                    tv_people_msg.setText("" + number);
                    p = number;
                }
            } else {
                // Without a table there is no seat limit to check.
                int result = prev * 10 + number;

                if (currentDineBean.tableBean == null) {
                    tv_people_msg.setText("" + result);
                    p = result;
                } else if (result <= currentDineBean.tableBean.table_people) {
                    tv_people_msg.setText("" + result);
                    p = result;
                } else {
                    if (currentDineBean.currentDineRecord.type != 2) {
                        MyToast.showToastInCenter(context, getString(R.string.per_table_number, currentDineBean.tableBean.table_people));
                    }
                    tv_people_msg.setText("" + result);
                    p = result;
                }
            }
        } else {
            if (people.length() <= 1) {
                tv_people_msg.setText("0");
                p = 0;
            } else {
                tv_people_msg.setText(people.substring(0, people.length() - 1));
                p = Integer.parseInt(people.substring(0, people.length() - 1));
            }
        }

        // Stamps a new askTime so older loads are ignored, then stores the count.
        if (p > 0) {
            long time = System.currentTimeMillis();
            askTime = time;
            editTable(time, p);
        }
    }


    /**
     * Stores the count in the current table's all_people.
     */
    private void editTable(final long time, int num) {
        EditTable.EditTableRequest ettr = new EditTable.EditTableRequest();
        currentDineBean.tableBean.all_people = num;
    }


    /**
     * Routes the more-options popup: resubmit payment, leave table, edit remarks and change table.
     */
    private void initMoreDialog() {

        moreOptionsPopupWindow = new MoreOptionsPopupWindow(context, "dine");

        moreOptionsPopupWindow.setOnMyListener(new MoreOptionsPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_resubmit://重新发起支付
                        tangshiUmoSubmit();
                        break;
                    case R.id.ll_delete://离场
                        handleOffStage();
                        break;
                    case R.id.ll_modify://修改备注
                        handleModify();
                        break;
                    case R.id.ll_change_table://转桌
                        handleChangeTable();
                        break;
                }
            }
        });

    }

    /**
     * Opens ChangeTableActivity starting at the current record's category.
     */
    public void handleChangeTable() {
        Intent intent = new Intent(context, ChangeTableActivity.class);
        intent.putExtra("currentCateId", currentDineBean.currentDineRecord.table_cate_id);
        context.startActivity(intent);
    }

    /**
     * Confirms leaving with the record's short serial; flag 10 then calls leaveTable.
     */
    public void handleOffStage() {
        String table = currentDineBean.currentDineRecord.short_table_flag_sn;
        String content = context.getString(R.string.str_confirm_offstage, table);
        promptDialog.showDialog(10, content, CommonFileds.DialogType.TYPE_CONFIRM);
    }

    /**
     * Records with items (all_qty > 0) are passed with submit true.
     */
    public void handleModify() {
        DineRecord recordBean = currentDineBean.currentDineRecord;
        boolean submit = (recordBean.all_qty > 0);

        modifyPersonRemarkDialog.showDialog(currentDineBean, recordBean, submit);
    }


    // 离开桌台
    public void leaveTable(final int table_flag) {
        // Offline, the wait dialog is dismissed and nothing is sent.
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        if(!context.waitDialog.isShowing()){
            context.waitDialog.showDialog(null,false);
        }

        LeaveTable.LeaveTableRequest request = new LeaveTable.LeaveTableRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.table_flag = table_flag;
        // Type 1 is the only type sent from here.
        request.type = 1;

        Call<LeaveTable.LeaveTableResponse> call = context.mAPIService.tangshi_set_leave_table(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<LeaveTable.LeaveTableResponse>() {
            @Override
            public void onResponse(Call<LeaveTable.LeaveTableResponse> call, Response<LeaveTable.LeaveTableResponse> response) {
                context.waitDialog.dismiss();
                if (response != null) {
                    LeaveTable.LeaveTableResponse r = response.body();
                    if (r != null) {
                        if (r.status == -5) {
                            MyToast.showToastInCenter(context, r.msg);
                            CommonUtils.reLogin(context);
                        } else if (r.status == -1) {
                            MyToast.showToastInCenter(context, r.msg);
                        } else if (r.status == 1) {
                            MyToast.showToastInCenter(context, r.msg);
                            // After leaving, the records and tables are reloaded, the category
                            // counts refreshed and the activity's leave list updated.
                            confirmPayedFromDineList();
                            getCataOrderCount();
                            context.getLeaveTableFlagList();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<LeaveTable.LeaveTableResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    /**
     * The resubmit entry appears only for pay_type 1 with pay_id 10 in status 1 or 6; the popup
     * also adapts to status, type and payment.
     */
    public void showQRDialog(int pos, View view) {
        final DineRecord recordBean = dineRecords.get(pos);

        boolean shouldShowResubmit = recordBean.pay_type == 1 && recordBean.pay_id == 10 && (recordBean.status == 1 || recordBean.status == 6);
        if (shouldShowResubmit) {
            moreOptionsPopupWindow.showResubmit = true;
        } else {
            moreOptionsPopupWindow.showResubmit = false;
        }
        moreOptionsPopupWindow.showPopupWindowFromDialog(view, view_more_options, recordBean.status, recordBean.type, recordBean.pay_id, recordBean.pay_type);

    }

    /**
     * Records without items can be cancelled (prompt 6). Records with items only get a message:
     * paid on the wait-pickup list, clear the cart otherwise.
     */
    public void showDelDialog(int pos) {
        final DineRecord recordBean = dineRecords.get(pos);
        if (recordBean.all_qty == 0) {
            String table = recordBean.short_table_flag_sn;
            String content = context.getString(R.string.str_confirm_del_order, table);
            promptDialog.showDialog(6, content, CommonFileds.DialogType.TYPE_CONFIRM);
        } else {
            if (currentCate.soso_type == 2) {
                promptDialog.showDialog(7, context.str_no_del_payed, CommonFileds.DialogType.TYPE_PROMPT);
            } else {
                promptDialog.showDialog(7, context.str_clear_cart, CommonFileds.DialogType.TYPE_PROMPT);
            }
        }
    }

    /**
     * Opens the QR dialog for the current table in the given mode.
     */
    public void addQRDialog(final String type) {
        buildQRDialog.showDialog(currentDineBean, type);
    }

    /**
     * Sends a stored table edit. A null request only dismisses the wait dialog. Success moves to
     * the edited category and table; status 2 is a member conflict that asks the user through
     * prompt 201.
     */
    public void modifyPersonRemark(final EditTable.EditTableRequestFather requestFather) {
        if (requestFather == null) {
            this.context.waitDialog.dismiss();
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            this.context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, this.context.str_bad_net);
        } else {
            if (!this.context.waitDialog.isShowing()) {
                this.context.waitDialog.showDialog(null, false);
            }
            Call<EditTable.EditTableResponse> call = this.context.mAPIService.editTable(this.context.sessionId, requestFather.request);
            call.enqueue(new Callback<EditTable.EditTableResponse>() {
                @Override
                public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                    DineFragment.this.context.waitDialog.dismiss();
                    if (response != null) {
                        EditTable.EditTableResponse response1 = response.body();
                        if (response1 != null) {
                            if (response1.status == -5) {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                                CommonUtils.reLogin(DineFragment.this.context);
                            } else if (response1.status == 1) {
                                EditTable.clearEditTableFather();
                                if (modifyPersonRemarkDialog != null) {
                                    modifyPersonRemarkDialog.dismiss();
                                }
                                // Uses the edit's category and table ids so the lists show where
                                // the record is now.
                                changeTable(requestFather.modify_table_cate_id,
                                        requestFather.modify_table_id,
                                        table_flag, currentCate.soso_type);
                                getCataOrderCount();
                            } else if (response1.status == 2) {
                                // Keeps both member ids so the retry after prompt 201 can choose
                                // between them.
                                EditTable.putMsgToEditTableFather(response1.first_memappid,
                                        response1.search_memappid);
                                promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, context.str_modify_member_msg_tip,
                                        context.str_yes, context.str_no);
                            } else {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                    DineFragment.this.context.waitDialog.dismiss();
                    MyToast.showToastInCenter(DineFragment.this.context, t.getMessage());
                }
            });
        }
    }

    /**
     * Same as modifyPersonRemark, but on success also closes the change-table screen and the pad
     * dialog reached through CommonFileds.dineActivity.dineFragment.
     */
    public void modifyPersonRemarkWithChangeTable(final EditTable.EditTableRequestFather requestFather) {
        if (requestFather == null) {
            this.context.waitDialog.dismiss();
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            this.context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, this.context.str_bad_net);
        } else {
            if (!this.context.waitDialog.isShowing()) {
                this.context.waitDialog.showDialog(null, false);
            }
            Call<EditTable.EditTableResponse> call = this.context.mAPIService.editTable(this.context.sessionId, requestFather.request);
            call.enqueue(new Callback<EditTable.EditTableResponse>() {
                @Override
                public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                    DineFragment.this.context.waitDialog.dismiss();
                    if (response != null) {
                        EditTable.EditTableResponse response1 = response.body();
                        if (response1 != null) {
                            if (response1.status == -5) {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                                CommonUtils.reLogin(DineFragment.this.context);
                            } else if (response1.status == 1) {
                                EditTable.clearEditTableFather();
                                if (CommonFileds.dineActivity.dineFragment.changeTableActivity != null) {
                                    CommonFileds.dineActivity.dineFragment.changeTableActivity.finish();
                                }
                                if (CommonFileds.dineActivity.dineFragment.dineTableDialog != null) {
                                    CommonFileds.dineActivity.dineFragment.dineTableDialog.dismiss();
                                }
                                changeTable(requestFather.modify_table_cate_id,
                                        requestFather.modify_table_id,
                                        table_flag, currentCate.soso_type);
                                getCataOrderCount();
                            } else if (response1.status == 2) {
                                EditTable.putMsgToEditTableFather(response1.first_memappid,
                                        response1.search_memappid);
                                promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, context.str_modify_member_msg_tip,
                                        context.str_yes, context.str_no);
                            } else {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                    DineFragment.this.context.waitDialog.dismiss();
                    MyToast.showToastInCenter(DineFragment.this.context, t.getMessage());
                }
            });
        }
    }

    /**
     * 添加人与备注
     */
    public void addUserCart(String msg_type, int memappid) {
        // Adds an empty record to the current table. A null msg_type sends 0 people and no remark;
        // otherwise the fields stored by setMsgValue are sent. Success switches to the wait-pay
        // list and reloads with the new table_flag and isAdd true, so doneTangshi selects it and
        // opens ordering or its QR.
        if (!CommonUtils.isNetworkConnected(context)) {
            this.context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, this.context.str_bad_net);
        } else {
            if (!this.context.waitDialog.isShowing()) {
                this.context.waitDialog.showDialog(null, false);
            }
            AddTable.AddTableRequest request = new AddTable.AddTableRequest();
            if (msg_type == null) {
                request.people = 0;
                request.remark = "";
            } else {
                request.people = this.people;
                request.remark = CommonUtils.getSpecBlankStr(remark);
            }
            request.table_id = currentDineBean.tableBean.table_id;
            request.stores_id = CommonFileds.currentStore.stores_id;
            request.userid = this.context.userId;
            gson.toJson(request);
            Call<AddTable.AddTableResponse> call = this.context.mAPIService.addUserCart(this.context.sessionId,
                    request);
            call.enqueue(new Callback<AddTable.AddTableResponse>() {
                @Override
                public void onResponse(Call<AddTable.AddTableResponse> call, Response<AddTable.AddTableResponse> response) {
                    DineFragment.this.context.waitDialog.dismiss();
                    if (response != null) {
                        AddTable.AddTableResponse response1 = response.body();
                        if (response1 != null) {
                            if (response1.status == -5) {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                                CommonUtils.reLogin(DineFragment.this.context);
                            } else if (response1.status == -1) {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                            } else if (response1.status == 1) {
                                currentCate.soso_type = 1;
                                setWaimaiStatusBtn(currentCate.soso_type);
                                askTime = System.currentTimeMillis();
                                getTableFlagList(askTime, currentDineBean.tableBean, response1
                                        .table_flag, true);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddTable.AddTableResponse> call, Throwable t) {
                    DineFragment.this.context.waitDialog.dismiss();
                    MyToast.showToastInCenter(DineFragment.this.context, t.getMessage());
                }
            });
        }
    }

    /**
     * 通过餐桌分类id获取 餐桌列表
     *
     * @param modify_table_cate_id 修改备注和人数 用的分类id，为0时使用当前分类
     * @param time                 本次请求时间戳
     */
    public void getTablesByCateId(final long time, final int tableId, int modify_table_cate_id, final int table_flag) {
        // Loads the tables of a category and selects one, then loads that table's records. tableId
        // > 0 selects by id; otherwise the last clicked index is used.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        final TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        // 0 means the current category; an edit passes the category it moved the record to.
        if (modify_table_cate_id == 0) {
            request.table_cate_id = currentCate.table_cate_id;
        } else {
            request.table_cate_id = modify_table_cate_id;
        }
        gson.toJson(request);
        Call<TablesByCateIdNew.TablesByCateIdResponse> call = context.mAPIService.getTablesByCateId(context.sessionId, request);
        call.enqueue(new Callback<TablesByCateIdNew.TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                // A newer request was started; this answer is dropped.
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1
                                    .msg);
                            CommonUtils.reLogin(context);
                        } else if (response1.status == 1) {
                            // Service charge rates from the answer update the in-memory store and
                            // its database row, so printed QR slips use the new rates.
                            context.num_type = response1.num_type;
                            //更新全局餐桌服务费和外卖服务费
                            CommonFileds.currentStore.pos_tangshi_service_charge = response1.pos_tangshi_service_charge;
                            CommonFileds.currentStore.pos_waimai_service_charge = response1.pos_waimai_service_charge;
                            //更新数据库 餐桌服务费 外卖服务费
                            DBPosUtils.updateStoreServiceCharge(context, CommonFileds.currentStore.stores_id,
                                    response1.pos_tangshi_service_charge, response1.pos_waimai_service_charge);
                            iv_progress.setVisibility(View.GONE);
                            if (response1.list != null && response1.list.size() != 0) {
                                TableBean temTableBean = null;
                                if (tableId > 0) {
                                    for (TableBean tableBean : response1.list) {
                                        if (tableId == tableBean.table_id) {
                                            temTableBean = tableBean;
                                            break;
                                        }
                                    }
                                } else {
                                    // An index past the end throws and is caught. Example:
                                    // clickIndexDine 5 with 3 tables leaves temTableBean null, so
                                    // the first table is used and the index becomes 0.
                                    try {
                                        if (currentCate.type != 0) {
                                            temTableBean = response1.list.get(clickIndexTake);
                                        } else {
                                            temTableBean = response1.list.get(clickIndexDine);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if (temTableBean == null) {
                                    temTableBean = response1.list.get(0);
                                }
                                if (currentCate.type != 0) {
                                    clickIndexTake = response1.list.indexOf(temTableBean);
                                } else {
                                    clickIndexDine = response1.list.indexOf(temTableBean);
                                }
                                currentDineBean.tableBean = temTableBean;

                                tableBeansAll = response1.list;
                                ArrayList<TableBean> beans = response1.list;
                                tableAdapter.updateData(tableBeansAll, checkTableStatus);
                                tv_prompt.setVisibility(View.GONE);
                                xRefreshView.setVisibility(View.VISIBLE);

                                // A new token here drops any records request started before this
                                // table load.
                                askTime = System.currentTimeMillis();
                                setTableMsg(currentDineBean.tableBean);

                                int table_flag = 0;
                                // The record's table_flag is kept only while an order record is
                                // open; 0 lets doneTangshi choose.
                                if (currentDineBean != null && currentDineBean.currentRecord != null &&
                                        currentDineBean.currentDineRecord != null) {
                                    table_flag = currentDineBean.currentDineRecord.table_flag;
                                }
                                setWaimaiStatusBtn(currentCate.soso_type);
                                getTableFlagList(askTime, currentDineBean.tableBean, table_flag, false);

                                // In customer-service mode this may schedule the saved table or
                                // category to be reopened.
                                autoGoCustomer(request);
                            } else {
                                askFailure(response1.msg);
                            }
                        } else {
                            askFailure(response1.msg);
                        }
                    } else {
                        askFailure(context.str_ask_fail);
                    }
                } else {
                    askFailure(context.str_ask_fail);
                }
                // Every non-stale outcome stops the table list spinner after the delay.
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable t) {
                if (time != askTime) {
                    return;
                }
                askFailure(t.getMessage());
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            }
        });
    }

    /**
     * Reopens the saved table (message 4) when the loaded category is the saved one, then checks
     * whether the saved category should be clicked.
     */
    private void autoGoCustomer(TablesByCateIdNew.TablesByCateIdRequest request) {
        if (isGo_customer_table && context.isCustomerService) {
            if (str_save_table_id != null && !"0".equals(str_save_table_id)
                    && str_save_cate_id.equals(request.table_cate_id + "")) {
                handler.sendEmptyMessageDelayed(4, 700);
            }
        }

        autoClickCate(request);
    }

    /**
     * When the loaded category is not the saved one, clicks the saved category once through
     * message 3; otherwise turns the one-shot flag off.
     */
    private void autoClickCate(TablesByCateIdNew.TablesByCateIdRequest request) {
        //自动点击分类
        if (context.isCustomerService && str_save_cate_id != null && !"0".equals(str_save_cate_id) &&
                !str_save_cate_id.equals(request.table_cate_id + "")) {
            if (isGo_customer) {
                isGo_customer = false;
                handler.sendEmptyMessageDelayed(3, 700);
            }
        } else {
            isGo_customer = false;
        }
    }

    /**
     * 清除状态数量
     ***/
    public void clearStatusNum() {
        // Called before a pass of setTableStatus so the counts start from zero.
        jiaoqiNum = 0;
        timeoutNum = 0;
        unableNum = 0;
        usingNum = 0;
        emptyQrNum = 0;
        emptyNum = 0;
        allNum = 0;
    }

    /**
     * 设置 状态 数量
     */
    public void setLegendNum() {
        // Counts of zero show the "nothing" text. The total adds empty, QR, using and timeout
        // tables; jiaoqi and unusable tables are not in it. Example: 3 + 1 + 2 + 1 gives 7.
        if (emptyNum > 0) {
            tv_empty_num.setVisibility(View.VISIBLE);
            tv_empty_num.setText(emptyNum + "");
        } else {
            tv_empty_num.setText(context.getString(R.string.str_nothing));
        }
        if (emptyQrNum > 0) {
            tv_empty_qr_num.setVisibility(View.VISIBLE);
            tv_empty_qr_num.setText(emptyQrNum + "");
        } else {
            tv_empty_qr_num.setText(context.getString(R.string.str_nothing));
        }
        if (usingNum > 0) {
            tv_using_num.setVisibility(View.VISIBLE);
            tv_using_num.setText(usingNum + "");
        } else {
            tv_using_num.setText(context.getString(R.string.str_nothing));
        }
        if (timeoutNum > 0) {
            tv_timeout_num.setVisibility(View.VISIBLE);
            tv_timeout_num.setText(timeoutNum + "");
        } else {
            tv_timeout_num.setText(context.getString(R.string.str_nothing));
        }

        if (jiaoqiNum > 0) {
            tv_jiaoqi_num.setVisibility(View.VISIBLE);
            tv_jiaoqi_num.setText(jiaoqiNum + "");
        } else {
            tv_jiaoqi_num.setText(context.getString(R.string.str_nothing));
        }
        int total = emptyNum + emptyQrNum + usingNum + timeoutNum;
        if (total > 0) {
            tv_all_num.setVisibility(View.VISIBLE);
            tv_all_num.setText(total + "");
        } else {
            tv_all_num.setText(context.getString(R.string.str_nothing));
        }
    }

    /**
     * 设置餐桌状态
     **/
    public void setTableStatus(TableBean obj) {
        // Active tables are EMPTY with no flags and USING (or TIMEOUT through setOverTime) with
        // one or more; inactive tables are UNABLE.
        if (obj.isactive == 1) {//可用
            if (obj.table_flag_count == 0) {//空闲
                obj.tableStatus = CommonFileds.TableStatus.EMPTY;
            } else if (obj.table_flag_count == 1) {//使用中或超时
                obj.tableStatus = CommonFileds.TableStatus.USING;
                setOverTime(obj);
            } else if (obj.table_flag_count > 1) {//使用中翻台
                obj.tableStatus = CommonFileds.TableStatus.USING;
                setOverTime(obj);
            }
            // start_time_flag 0 overrides the above, so a table with records but no start time
            // counts as QR-opened.
            if (obj.start_time_flag == 0) {//扫码开台
                obj.tableStatus = CommonFileds.TableStatus.EMPTY_QR;
            }
        } else {
            obj.tableStatus = CommonFileds.TableStatus.UNABLE;
        }

        // Adds the table to one status count; jiaoqi is counted on top of its status.
        if (obj.tableStatus == CommonFileds.TableStatus.EMPTY) {//空闲
            emptyNum++;
        } else if (obj.tableStatus == CommonFileds.TableStatus.EMPTY_QR) {//扫码空闲
            emptyQrNum++;
        } else if (obj.tableStatus == CommonFileds.TableStatus.USING) {//使用中
            usingNum++;
        } else if (obj.tableStatus == CommonFileds.TableStatus.TIMEOUT) {//超时
            timeoutNum++;
        }
        if (obj.jiaoqi_num > 0) {//叫起盘子
            jiaoqiNum++;
        }
    }


    /**
     * 初始化状态视图
     **/
    public void initLegendView(View view) {
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ll_empty_qr = (LinearLayout) view.findViewById(R.id.ll_empty_qr);
        ll_using = (LinearLayout) view.findViewById(R.id.ll_using);
        ll_timeout = (LinearLayout) view.findViewById(R.id.ll_timeout);
        ll_jiaoqi = (LinearLayout) view.findViewById(R.id.ll_jiaoqi);

        iv_all = (ImageView) view.findViewById(R.id.iv_all);
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
        iv_empty_qr = (ImageView) view.findViewById(R.id.iv_empty_qr);
        iv_using = (ImageView) view.findViewById(R.id.iv_using);
        iv_timeout = (ImageView) view.findViewById(R.id.iv_timeout);
        iv_jiaoqi = (ImageView) view.findViewById(R.id.iv_jiaoqi);

        tv_all_num = (TextView) view.findViewById(R.id.tv_all_num);
        tv_empty_num = (TextView) view.findViewById(R.id.tv_empty_num);
        tv_empty_qr_num = (TextView) view.findViewById(R.id.tv_empty_qr_num);
        tv_using_num = (TextView) view.findViewById(R.id.tv_using_num);
        tv_timeout_num = (TextView) view.findViewById(R.id.tv_timeout_num);
        tv_jiaoqi_num = (TextView) view.findViewById(R.id.tv_jiaoqi_num);

        ll_all.setOnClickListener(legendClickListener);
        ll_empty.setOnClickListener(legendClickListener);
        ll_empty_qr.setOnClickListener(legendClickListener);
        ll_using.setOnClickListener(legendClickListener);
        ll_timeout.setOnClickListener(legendClickListener);
        ll_jiaoqi.setOnClickListener(legendClickListener);
    }
    /**
     * Shows the chosen legend icon as selected and filters the grid. Assignments inside the cases
     * write the parameter; the field was already set by legendClickListener.
     */
    public void setLegendCheck(CommonFileds.TableStatus checkTableStatus) {
        switch (checkTableStatus) {
            case ALL: {
                iv_all.setImageResource(R.drawable.icon_selected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case EMPTY: {
                checkTableStatus = CommonFileds.TableStatus.EMPTY;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_selected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case EMPTY_QR: {
                checkTableStatus = CommonFileds.TableStatus.EMPTY_QR;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_selected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case USING: {
                checkTableStatus = CommonFileds.TableStatus.USING;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_selected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case TIMEOUT: {
                checkTableStatus = CommonFileds.TableStatus.TIMEOUT;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_selected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case JIAOQI: {
                checkTableStatus = CommonFileds.TableStatus.JIAOQI;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_selected_jiaoqi);
                break;
            }
            default:
                break;
        }
        // The adapter filters the full list by status, so the shown tables change without a new
        // request.
        tableAdapter.updateData(tableBeansAll, checkTableStatus);
    }
    /**
     * A table is TIMEOUT only with a positive time limit, a limit date and a positive time
     * difference from that date.
     */
    private void setOverTime(TableBean tableBean) {
        if (tableBean.table_time_limit > 0 && tableBean.table_time_limit_date != null) {
            if (CommonUtils.getTimeDifference(tableBean.table_time_limit_date) > 0) {
                tableBean.tableStatus = CommonFileds.TableStatus.TIMEOUT;
            }
        }
    }


    /***
     * 根据桌台分类获取里面的餐桌列表
     */

    public void getTablesByCateIdByAutoRefresh(final long time, final int tableId, int modify_table_cate_id, final int table_flag) {
        // Variant of getTablesByCateId used by the minute refresh. It stops when no valid category
        // is selected, writes the category id into the picked table and reloads records only when
        // the table's text changed.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }

        final TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();

        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;

        if (modify_table_cate_id == 0) {
            // Without a selected category with a positive id there is nothing to refresh.
            if (currentCate == null || currentCate.table_cate_id <= 0) {
                return;
            }
            request.table_cate_id = currentCate.table_cate_id;
        } else {
            request.table_cate_id = modify_table_cate_id;
        }

        gson.toJson(request);
        Call<TablesByCateIdNew.TablesByCateIdResponse> tablesByCateId = context.mAPIService.getTablesByCateId(context.sessionId, request);
        tablesByCateId.enqueue(new retrofit2.Callback<TablesByCateIdNew.TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse myResponse = response.body();
                    if (myResponse != null) {
                        if (myResponse.status == -5) {
                            MyToast.showToastInCenter(context, myResponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (myResponse.status == 1) {
                            context.num_type = myResponse.num_type;
                            CommonFileds.currentStore.pos_tangshi_service_charge = myResponse.pos_tangshi_service_charge;
                            CommonFileds.currentStore.pos_waimai_service_charge = myResponse.pos_waimai_service_charge;
                            DBPosUtils.updateStoreServiceCharge(context, CommonFileds.currentStore.stores_id, myResponse.pos_tangshi_service_charge, myResponse.pos_waimai_service_charge);

                            iv_progress.setVisibility(View.GONE);
                            if (myResponse.list != null && myResponse.list.size() != 0) {
                                TableBean lastTableBean = null;
                                if (tableId > 0) {
                                    for (TableBean tableBean : myResponse.list) {
                                        if (tableId == (tableBean.table_id)) {
                                            lastTableBean = tableBean;
                                            break;
                                        }
                                    }

                                } else {
                                    try {
                                        lastTableBean = currentCate.type == 0 ? myResponse.list.get(clickIndexDine) : myResponse.list.get(clickIndexTake);
                                    } catch (Exception e) {
                                        lastTableBean = null;
                                    }
                                }
                                if (lastTableBean == null) {
                                    lastTableBean = myResponse.list.get(0);
                                }
                                // The picked table gets the requested category id, so later
                                // requests from it use that category.
                                lastTableBean.table_cate_id = request.table_cate_id;

                                if (currentCate.type != 0) {
                                    clickIndexTake = myResponse.list.indexOf(lastTableBean);
                                    currentDineBean.tableBean = lastTableBean;
                                } else {
                                    clickIndexDine = myResponse.list.indexOf(lastTableBean);
                                    currentDineBean.tableBean = lastTableBean;
                                }

                                tableBeansAll = myResponse.list;
                                tableAdapter.updateData(tableBeansAll, checkTableStatus);
                                tv_prompt.setVisibility(View.GONE);
                                xRefreshView.setVisibility(View.VISIBLE);
                                askTime = System.currentTimeMillis();
                                setTableMsg(currentDineBean.tableBean);

                                // 0 when no record is selected, so doneTangshi picks one.
                                int tableFlag = currentDineBean != null && currentDineBean.currentDineRecord != null ? currentDineBean.currentDineRecord.table_flag : 0;
                                setWaimaiStatusBtn(currentCate.soso_type);

                                // Only reload the order records when the table data has changed
                                if (!currentDineBean.tableBean.toString().equals(savedTableBeanString)) {
                                    getTableFlagList(askTime, currentDineBean.tableBean, tableFlag, false);
                                    savedTableBeanString = currentDineBean.tableBean.toString();
                                } else {
                                    dineRecordAdapter.notifyDataSetChanged();
                                }
                            } else {
                                askFailure(myResponse.msg);
                            }

                        } else {
                            askFailure(myResponse.msg);
                        }
                    } else {
                        askFailure(context.str_ask_fail);
                    }
                } else {
                    askFailure(context.str_ask_fail);
                }
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable throwable) {
                if (time != askTime) {
                    return;
                }
                askFailure(throwable.getMessage());
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            }
        });

    }

    /****************************************************************
     * 向服务器请求获取客户点菜信息
     */
    public void getTableFlagList(final long time, final TableBean tableBean, final int table_flag, final boolean isAdd) {

        // Loads the open records of one table. table_flag selects a record (≤ 0 means none), and
        // isAdd marks a newly made record whose ordering or QR should open.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }

        GetTableFlagList.GetTableFlagListRequest request = new GetTableFlagList.GetTableFlagListRequest();

        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.table_id = tableBean.table_id;
        // soso_type 0 is sent; the list mode is applied locally.
        request.soso_type = 0;

        gson.toJson(request);
        Call<GetTableFlagList.GetTableFlagListResponse2> call1 = context.mAPIService.tangshi_get_table_flag_list_2(context.sessionId, request);
        call1.enqueue(new retrofit2.Callback<GetTableFlagList.GetTableFlagListResponse2>() {
            @Override
            public void onResponse(Call<GetTableFlagList.GetTableFlagListResponse2> call, Response<GetTableFlagList.GetTableFlagListResponse2> response) {
                // Dismissed before the stale check so an outdated answer still clears the wait
                // dialog.
                waitDialog.dismiss();
                if (time != askTime) {
                    return;
                }
                // Applied only in dine-in mode and while no unconfirmed-order dialog is showing.
                if (((context != null && context.unConfirmedOrderDialog == null) || (context != null && context.unConfirmedOrderDialog != null && !context.unConfirmedOrderDialog.isShowing())) && context.getOrderType() == DineActivity.OrderType.ORDER_TAGNSHI) {
                    doneTangshi(response, table_flag, tableBean, isAdd);
                }
            }

            @Override
            public void onFailure(Call<GetTableFlagList.GetTableFlagListResponse2> call, Throwable throwable) {
                MyToast.showToastInCenter(context, throwable.getMessage());
                waitDialog.dismiss();
                // The dialog's refresh indicator stops before the stale check, so it does not keep
                // spinning.
                dineTableDialog.stopRefresh();
                if (time != askTime) {
                    return;
                }
                // A failed load leaves no record selected.
                currentDineBean.currentDineRecord = null;
                showDineTableDialog = false;
                tableAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME2);
            }
        });

    }

    /**
     * Rebuilds dineRecords from the answer, selects a record, updates the table's counts and the
     * left panel, and on pads shows or updates the table dialog.
     */
    private void doneTangshi(Response<GetTableFlagList.GetTableFlagListResponse2> response, int table_flag, TableBean tableBean, boolean isAdd) {
        // No requested record: clear the selection while an order record is open.
        if (table_flag <= 0) {
            if (currentDineBean != null && currentDineBean.currentRecord != null) {
                currentDineBean.currentDineRecord = null;
            }
        }
        if (response != null) {
            GetTableFlagList.GetTableFlagListResponse2 myResponse = response.body();
            if (myResponse != null) {

                if (myResponse.status == -5) {
                    MyToast.showToastInCenter(context, myResponse.msg);
                    CommonUtils.reLogin(context);
                } else if (myResponse.status == 1) {
                    dineRecords.clear();

                    ArrayList<DineRecord> dineRecords1 = myResponse.list1;
                    // start_time_flag ends as −1 with no records, 0 with records but none started,
                    // and 1 when a dine-in record has a start time.
                    int start_time_flag = dineRecords1 == null || dineRecords1.size() == 0 ? -1 : 0;
                    int all_people = 0;
                    int table_flag_count = 0;

                    if (dineRecords1 != null) {
                        boolean isSelect = false;
                        for (int i = 0; i < dineRecords1.size(); i++) {
                            DineRecord dineRecord = dineRecords1.get(i);
                            // Short serial is the last four characters, e.g. "…0001234" gives
                            // "1234".
                            dineRecord.short_table_flag_sn = dineRecord.table_flag_sn.substring(dineRecord.table_flag_sn.length() - 4, dineRecord.table_flag_sn.length());
                            if (dineRecord.enterdate != null && dineRecord.enterdate.length() > 0) {
                                dineRecord.enterdate = CommonUtils.getPatternTime(dineRecord.enterdate, "yyyy-MM-dd HH:mm");
                            }

                            dineRecord.table_flag_count = tableBean.table_flag_count;
                            // The requested record becomes the selection; for a new record, type 1
                            // tables or isGo open ordering, other tables show the QR.
                            if (table_flag > 0 && (dineRecord.table_flag == table_flag)) {
                                dineRecord.isSelected = true;
                                isSelect = true;
                                currentDineBean.currentDineRecord = dineRecord;
                                getUserCart(dineRecord);
                                if (isAdd) {
                                    if (currentDineBean.tableBean.type == 1 || isGo) {
                                        isGo = false;
                                        ll_order.performClick();
                                    } else {
                                        refreshQRPic(dineRecord);
                                    }
                                }
                            }
                            table_flag_count++;
                            all_people += dineRecord.people;
                            // The table's type follows each record, so the last record decides it.
                            if (dineRecord.type == 2) {
                                tableBean.type = 1;
                            } else {
                                tableBean.type = 0;
                            }

                            if (tableBean.type == 0 && dineRecord.start_time != null) {
                                start_time_flag = 1;
                            }
                            dineRecord.table_type = tableBean.type;
                            dineRecords.add(dineRecord);
                            dineRecordAdapter.setTableBean(currentDineBean.tableBean);
                        }
                        // Stops the dialog refresh once the records are listed.
                        dineTableDialog.stopRefresh();
                        if (dineRecords1.size() > 0) {
                            // When the requested record is missing, the first record is selected
                            // instead.
                            if (!isSelect) {
                                DineRecord dineRecord = dineRecords1.get(0);
                                dineRecord.isSelected = true;
                                currentDineBean.currentDineRecord = dineRecord;
                                getUserCart(dineRecord);
                            }

                            ll_no_order.setVisibility(View.GONE);

                            // The confirm button is shown whenever there are records.
                            showHideSureBtn(currentCate, true);
                            // If no record is selected the short serial part is left out.
                            try {
                                tv_location_msg.setText(currentCate.category_name + " - " + currentDineBean.tableBean.table_name + " - " + currentDineBean.currentDineRecord.short_table_flag_sn);
                            } catch (Exception e) {
                                tv_location_msg.setText(currentCate.category_name + " - " + currentDineBean.tableBean.table_name);
                            }
                            // The ordered count is taken only when the table has exactly one
                            // record.
                            if (dineRecords1.size() == 1) {
                                tableBean.ordered_num = dineRecords1.get(0).all_qty;
                            }
                        } else {
                            ll_no_order.setVisibility(View.VISIBLE);
                            showHideSureBtn(currentCate, false);
                        }

                        // Dine-in shows the number of records; takeout shows wait-pay plus
                        // wait-pickup from the answer.
                        if (tableBean.type == 0) {
                            tv_table_count.setText(context.getString(R.string.table_flag_count, table_flag_count));
                        } else {
                            table_flag_count = getWaimaiFlagCount(myResponse);
                        }
                    }

                    dineRecordAdapter.notifyDataSetChanged();
                    // Writes the counts back into the table so the grid shows them.
                    tableBean.start_time_flag = start_time_flag;
                    tableBean.all_people = all_people;
                    tableBean.table_flag_count = table_flag_count;
                    // Scrolls to the selected record, or to the top when no order record is open.
                    int scrollPosition = (currentDineBean != null && (currentDineBean.currentRecord != null) && (currentDineBean.currentDineRecord != null)) ? dineRecords.indexOf(currentDineBean.currentDineRecord) : 0;
                    rv_record_s.scrollToPosition(scrollPosition);

                    // An open choose page drops its dine info after the reload.
                    if (currentDineBean.lastFragment instanceof DineChooseFragment) {
                        ((DineChooseFragment) currentDineBean.lastFragment).setDineInfo(null);
                    }

                } else if (myResponse.status == -1) {
                    // Status −1 means no records: clear the list, hide the detail and tab bar,
                    // then count again.
                    view_flavor.setVisibility(View.GONE);
                    ll_no_order.setVisibility(View.VISIBLE);
                    showHideSureBtn(currentCate, false);
                    dineRecords.clear();
                    dineRecordAdapter.notifyDataSetChanged();

                    waimai_status_btn.setVisibility(View.GONE);
                    view_flavor.setVisibility(View.GONE);

                    int table_flag_count = 0;
                    if (tableBean.type == 0) {
                        tv_table_count.setText(context.getString(R.string.table_flag_count, table_flag_count));
                    } else {
                        table_flag_count = getWaimaiFlagCount(myResponse);
                    }
                    tableBean.table_flag_count = table_flag_count;

                } else {
                    MyToast.showToastInCenter(context, myResponse.msg);
                }
                // Updates the add area for the table after any answer with a body.
                showHiddenAddBtn(tableBean);
            }
        }


        // On pads a closed dialog is opened once if requested; an open dialog gets the records
        // with ordered ones first.
        if (CommonFileds.isPad) {
            if (!dineTableDialog.isShowing()) {
                if (showDineTableDialog) {
                    dineTableDialog.showDialog(tableBean, dineRecords);
                }
            } else {
                resortDineRecord(dineRecords);
                dineTableDialog.dineRecordAdapter.updateData(dineRecords, isAdd);
                dineTableDialog.showHideButton(tableBean.is_one);
            }
        }


        // Resets the dialog request and redraws the grid; message 2 stops the record list spinner.
        showDineTableDialog = false;
        tableAdapter.notifyDataSetChanged();

        handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME2);

    }

    /**
     * Moves records with ordered items to the front, keeping the relative order of both groups.
     */
    public void resortDineRecord(List<DineRecord> dineRecords2) {
        // Example: records with quantities 0, 3, 0, 1 become 3, 1, 0, 0.
        List<DineRecord> dineRecords3 = new ArrayList<>();
        List<DineRecord> dineRecords4 = new ArrayList<>();
        if (dineRecords2 != null) {
            for (DineRecord record : dineRecords2) {
                if (record.all_qty > 0) {
                    dineRecords3.add(record);
                } else {
                    dineRecords4.add(record);
                }
            }
            dineRecords2.clear();
            dineRecords2.addAll(dineRecords3);
            dineRecords2.addAll(dineRecords4);
        }
    }

    /**
     * Tables with is_one 0 always show the add area. Other tables show it only with no records;
     * with records it is hidden, and a phone that came from the table grid opens ordering once.
     */
    private void showHiddenAddBtn(TableBean tableBean) {
        if (currentDineBean.tableBean != null && currentDineBean.tableBean.is_one == 0) {
            ll_add_record.setVisibility(View.VISIBLE);
        } else {
            if (tableBean.table_flag_count == 0) {
                ll_add_record.setVisibility(View.VISIBLE);
                isGo_fromTable = false;
            } else {
                ll_add_record.setVisibility(View.GONE);
                if (!CommonFileds.isPad) {
                    if (isGo_fromTable) {
                        isGo_fromTable = false;
                        ll_order.performClick();
                    }
                }
            }
        }
    }

    /**
     * Looks up records by serial on the wait-pickup list (soso_type 2, first 10) and opens
     * ordering for the first hit; the scan buffer is reset afterwards.
     */
    public void searchOrderBySn(final boolean ifFromShopping, String table_flag_sn, int dialogType) {
        SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2 request = new SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2();
        request.table_flag_sn = table_flag_sn;
        request.soso_type = 2;
        request.firstRow = 0;
        request.listRows = 10;
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        gson.toJson(request);
        Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call = context.mAPIService.tangshi_search_list2(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse>() {
            @Override
            public void onResponse(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Response<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> response) {
                if (response != null) {
                    SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse response1 = response.body();
                    if (response1 != null) {
                        int status = response1.status;
                        if (status == 1) {
                            if (response1.list != null && response1.list.size() > 0) {
                                DineRecord record = response1.list.get(0);
                                doOrder(record);
                            }
                        } else if (status == 0) {
                            Toast.makeText(context, response1.msg, Toast.LENGTH_SHORT).show();
                            tv_prompt.setText(response1.msg);
                        } else if (status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        }
                        // The prompt shows whenever the answer has no records.
                        if (response1.list != null && response1.list.size() > 0) {
                            tv_prompt.setVisibility(View.GONE);
                        } else {
                            tv_prompt.setVisibility(View.VISIBLE);

                        }
                        // Lets the activity accept the next scan.
                        context.isScanHandle = false;
                        context.buffer.setLength(0);
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Throwable t) {
                tv_prompt.setVisibility(View.GONE);
                MyToast.showToastInCenter(context, t.getMessage());
                context.isScanHandle = false;
                context.buffer.setLength(0);
            }
        });
    }

    //对当前切换的类型判断需不需要显示“确定”按钮
    private void showHideSureBtn(TableCategoryBean currentCate, boolean alwaysShow) {
        // alwaysShow forces the button on; otherwise it is hidden only on the wait-pickup list.
        if (alwaysShow) {
            ll_sure.setVisibility(View.VISIBLE);
        } else {
            if (currentCate.soso_type == 2) {
                ll_sure.setVisibility(View.GONE);
            } else {
                ll_sure.setVisibility(View.VISIBLE);
            }
        }
    }

    //显示外卖待取餐和待支付的数量，返回两者之和
    private int getWaimaiFlagCount(final GetTableFlagList.GetTableFlagListResponse myResponse) {
        // Example: count2 = 3 and count1 = 12 show " 3 " and "12", and 15 is returned and shown as
        // the table count. A zero count hides its badge, and single digits are padded with spaces.
        int count2 = myResponse.count2;
        int count1 = myResponse.count1;
        int typeCount = count2 + count1;

        String countStr2 = count2 + "";
        String countStr1 = count1 + "";

        if (count2 < 10) {
            if (count2 == 0) {
                tv_wait_take_count.setVisibility(View.GONE);
            } else {
                tv_wait_take_count.setVisibility(View.VISIBLE);
            }
            countStr2 = " " + countStr2 + " ";
        } else {
            tv_wait_take_count.setVisibility(View.VISIBLE);
        }

        if (count1 < 10) {
            if (count1 == 0) {
                tv_wait_pay_count.setVisibility(View.GONE);
            } else {
                tv_wait_pay_count.setVisibility(View.VISIBLE);
            }
            countStr1 = " " + countStr1 + " ";
        } else {
            tv_wait_pay_count.setVisibility(View.VISIBLE);
        }
        tv_wait_pay_count.setText(countStr1);
        tv_wait_take_count.setText(countStr2);
        tv_table_count.setText(context.getString(R.string.table_flag_count, typeCount));

        waimai_status_btn.setVisibility(View.VISIBLE);

        return typeCount;
    }

    //取消点餐按钮
    public void cancelDine() {
        // Stamps a new token before cancelling so its answer is not dropped as stale.
        askTime = System.currentTimeMillis();
        dineCancel(askTime);
    }

    /**
     * Cancels the current record. Status 1 or 2 means success, and 2 also shows the server
     * message; confirmPayed then resets the table and goes back.
     */
    public void dineCancel(final long time) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        TangshiCancelRequest request = new TangshiCancelRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = currentDineBean.currentDineRecord.table_flag;
        gson.toJson(request);
        Call<BaseResponse> call = context.mAPIService.dineCancel(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    BaseResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else {
                            MyToast.showToastInCenter(context, response1.msg);
                            if (response1.status == 1 || response1.status == 2) {
                                confirmPayed();
                                if (response1.status == 2) {
                                    promptDialog.showDialog(1, response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, context.str_ask_fail + t.getMessage());
            }
        });

    }

    //从点餐列表取消点餐
    public void dineCancelFromDineList(final long time) {
        // Same cancel request, but stays on the list: confirmPayedFromDineList resets the table
        // and the category counts are refreshed.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        TangshiCancelRequest request = new TangshiCancelRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = currentDineBean.currentDineRecord.table_flag;
        gson.toJson(request);
        Call<BaseResponse> call = context.mAPIService.dineCancel(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    BaseResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else {
                            MyToast.showToastInCenter(context, response1.msg);
                            if (response1.status == 1 || response1.status == 2) {
                                confirmPayedFromDineList();
                                if (response1.status == 2) {
                                    promptDialog.showDialog(1, response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                }
                                getCataOrderCount();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, context.str_ask_fail + t.getMessage());
            }
        });

    }

    /**
     * A 404 shows the not-found message for the called API; other codes show the HTTP message.
     */
    private void showFailReason(Call call, Response response) {
        context.waitDialog.dismiss();
        if (response.code() == 404) {
            CommonUtils.toastNotFountApiMsg(context, call);
        } else {
            MyToast.showToastInCenter(context, response.message());
        }
    }

    //按餐台创建二维码
    public void createQRByTableId(final TableBean tableBean, String msg_type, int memappid) {
        // Offline, the wait dialog is closed and nothing is sent.
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        if (!context.waitDialog.isShowing())
            context.waitDialog.showDialog(null, false);
        // Built from the fields set by setMsgValue plus the table id and member id.
        TangShiQR.TangShiQRRequest request = new TangShiQR.TangShiQRRequest();
        request.userid = context.userId;
        request.memappid = memappid;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_id = tableBean.table_id;
        request.people = people;
        request.remark = CommonUtils.getSpecBlankStr(remark);
        request.user_name = str_name;
        request.phone = str_phone;
        request.address = str_address;
        request.eamil = str_email;
        request.meal_pick_up_time = str_pick_up_time;
        request.rmkname_arr = tables_rmkname_arr;
        // isGo true sends type 0 (ordering opens next), otherwise type 1.
        if (isGo) {
            request.type = 0;
        } else {
            request.type = 1;
        }
        request.is_user_name_required = is_user_name_required;
        request.is_address_required = is_address_required;
        gson.toJson(request);
        Call<TangShiQR.TangShiQRResponse> call = context.mAPIService.createQRByTableId(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<TangShiQR.TangShiQRResponse>() {
            @Override
            public void onResponse(Call<TangShiQR.TangShiQRResponse> call, Response<TangShiQR.TangShiQRResponse> response) {
                context.waitDialog.dismiss();
                // Details are cleared as soon as any answer arrives, so the next QR starts blank.
                setMsgValue("", "", "", "", "", null, 0, 0, "", 0);
                if (response == null || response.body() == null) {
                    showFailReason(call, response);
                    return;
                }
                TangShiQR.TangShiQRResponse response1 = response.body();
                if (response1.status == 1) {
                    if (response1.record != null) {
                        askTime = System.currentTimeMillis();
                        getTableFlagList(askTime, currentDineBean.tableBean, response1.record.table_flag, true);
                        // The table's record count is raised locally so the grid updates before
                        // the next table load.
                        ++currentDineBean.tableBean.table_flag_count;
                        tableAdapter.notifyDataSetChanged();
                        // 刷新订单列表总数
                        getCataOrderCount();
                    } else {
                        MyToast.showToastInCenter(context, context.str_no_data);
                    }
                } else {
                    MyToast.showToastInCenter(context, "" + response1.msg);
                }
            }

            @Override
            public void onFailure(Call<TangShiQR.TangShiQRResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                setMsgValue("", "", "", "", "", null, 0, 0, "", 0);
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    //刷新二维码图片
    private void refreshQRPic(final DineRecord record_res) {
        // When the record has a QR text, the QR dialog is closed and the print button clicked,
        // which shows the new record's QR.
        record_res.category_name = currentDineBean.tableBean.category_name;
        String urlPrefix = CommonUtils.getQRUrl(record_res.table_flag_sn);

        if (null != urlPrefix && urlPrefix.length() > 0) {
            buildQRDialog.dismiss();
            ll_printQr.performClick();
        }
    }

    //记录某张台已打印二维码
    public void setQRPrinted(final TableBean tableBean, final int table_flag) {
        // Marks a record's QR as printed on the server and then in the table's b_list, redrawing
        // the table cell if it is shown.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        PrintQR.PrintQRRequest request = new PrintQR.PrintQRRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = table_flag;
        Call<PrintQR.PrintQRResponse> call = context.mAPIService.setQRPrinted(
                context.sessionId, request);
        call.enqueue(new retrofit2.Callback<PrintQR.PrintQRResponse>() {
            @Override
            public void onResponse(Call<PrintQR.PrintQRResponse> call, Response<PrintQR.PrintQRResponse> response) {
                if (response == null || response.body() == null)
                    return;
                PrintQR.PrintQRResponse response1 = response.body();
                if (response1.status == 1) {
                    // Only the record with this table_flag is marked "Y".
                    if (tableBean.b_list != null && tableBean.b_list.size() > 0) {
                        int index = tableBeans.indexOf(tableBean);
                        for (DineRecord record : tableBean.b_list) {
                            if (record.table_flag == table_flag) {
                                record.isprintqr = "Y";
                                if (index != -1) {
                                    tableAdapter.notifyItemChanged(index);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PrintQR.PrintQRResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Cancels the QR of a record and then either makes a new QR record (isQR) or adds a plain
     * record.
     */
    public void cancelQR(final boolean isQR, final DineRecord dineRecord) {
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        if (!context.waitDialog.isShowing()) {
            context.waitDialog.showDialog(null, false);
        }
        TangshiCancelRequest request = new TangshiCancelRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = dineRecord.table_flag;
        Call<BaseResponse> call = context.mAPIService.cancelQR(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response == null || response.body() == null) {
                    context.waitDialog.dismiss();
                    showFailReason(call, response);
                    return;
                }
                BaseResponse response1 = response.body();
                if (response1.status == -5) {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, response1.msg);
                    CommonUtils.reLogin(context);
                } else if (response1.status == 1) {
                    // The table's a_list is cleared and its cell redrawn before the new record is
                    // made.
                    int index = tableBeans.indexOf(currentDineBean.tableBean);
                    if (index != -1) {
                        currentDineBean.tableBean.a_list = null;
                        tableAdapter.notifyItemChanged(index);
                    }
                    if (isQR) {
                        createQRByTableId(currentDineBean.tableBean, null, 0);
                    } else {
                        addUserCart(null, 0);
                    }
                } else if (response1.status == -1) {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, context.str_tips48);
                } else {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, "" + response1.msg);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    //生成点餐订单
    public void createQRDineOrder(final DineRecord record) {
        // Turns a QR-opened record (status 3) into an order and then opens the order page.
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        context.waitDialog.showDialog(null, false);
        CreateQRDineOrder.CreateQRDineOrderRequest request = new CreateQRDineOrder.CreateQRDineOrderRequest();
        request.table_flag = record.table_flag;
        request.people = record.people;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.remark = record.remark;
        Call<CreateQRDineOrder.CreateQRDineOrderResponse> call = context.mAPIService.createQRDineOrder(
                context.sessionId, request);
        call.enqueue(new retrofit2.Callback<CreateQRDineOrder.CreateQRDineOrderResponse>() {
            @Override
            public void onResponse(Call<CreateQRDineOrder.CreateQRDineOrderResponse> call, Response<CreateQRDineOrder.CreateQRDineOrderResponse> response) {
                context.waitDialog.dismiss();
                if (response == null || response.body() == null) {
                    context.waitDialog.dismiss();
                    showFailReason(call, response);
                    return;
                }
                CreateQRDineOrder.CreateQRDineOrderResponse response1 = response.body();
                if (response1.status == -5) {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, response1.msg);
                    CommonUtils.reLogin(context);
                } else if (response1.status == 1) {
                    // Copies the sent values into the record so the order page starts from them.
                    record.table_flag = request.table_flag;
                    record.table_id = currentDineBean.tableBean.table_id;
                    record.people = request.people;
                    record.remark = request.remark;

                    // Stored so setTable can later find this record's entry in hmRecords.
                    table_flag = record.table_flag;
                    askTime = System.currentTimeMillis();
                    getTableFlagList(askTime, currentDineBean.tableBean, record.table_flag, false);

                    context.createOrderFragment(record, true);
                } else if (response1.status == -1) {
                    MyToast.showToastInCenter(context, context.str_tips50);
                } else {
                    MyToast.showToastInCenter(context, "" + response1.msg);
                }
            }

            @Override
            public void onFailure(Call<CreateQRDineOrder.CreateQRDineOrderResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Stores the record and QR text for the print routines, which read them from these fields,
     * then asks the printer to connect.
     */
    public void printQR(DineRecord record, String singaturePic) {
        printQRDineRecord = record;
        printQRUrl = singaturePic;
        context.myNewPrinter.connectUSBPrinter(true, null);
    }

    /**
     * 打印二维码
     *
     * @param tableBean
     * @param singaturePic
     */
    public void printTableQR(TableBean tableBean, String singaturePic) {
        // Same as printQR but for a table; printTableQr reads printQrTable.
        printQrTable = tableBean;
        printQRUrl = singaturePic;
        context.myNewPrinter.connectUSBPrinter(true, null);
    }

    /**
     * Prints a record's QR slip on the local printer: short serial, category and table, store
     * name, scan prompt, QR code, then service charge and header text left-aligned.
     */
    public void printQR_local_1() {
        PrinterAPI mPrinterAPI = context.myNewPrinter.getLocalPrinter();
        mPrinterAPI.setDefaultLineSpace();
        mPrinterAPI.setAlignMode(1);
        mPrinterAPI.setCharSize(1, 1);
        try {
            mPrinterAPI.printString(printQRDineRecord.short_table_flag_sn);//订单序号
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.printString(Html.fromHtml(printQRDineRecord.category_name + " - " + printQRDineRecord.table_name).toString());
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.printString(CommonFileds.currentStore.stores_name);
            mPrinterAPI.printString("\n");
            // An error in the scan prompt is caught here so the QR code is still printed.
            try {
                mPrinterAPI.printFeed();
                mPrinterAPI.printString(context.str_scan_qr_to_order);
                mPrinterAPI.printString("\n\n");
                mPrinterAPI.printString("Please scan to order");
                mPrinterAPI.printString("\n");
            } catch (Exception e) {
            }
            mPrinterAPI.printQRCode(printQRUrl, 10, false);
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.setAlignMode(0);
            mPrinterAPI.printString("\n");

            // Dine-in records (table_type 0) use the dine service charge, others the takeout one.
            double service_charge;
            if (printQRDineRecord.table_type == 0) {
                service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
            } else {
                service_charge = CommonFileds.currentStore.pos_waimai_service_charge;
            }
            if (service_charge > 0) {
                // The rate is a fraction: 0.1 prints as 10.
                mPrinterAPI.printString(context.getString(R.string.fee_service_charge) + (int) (service_charge * 100) + "% service charge");
                mPrinterAPI.printString("\n\n");
            }
            if (CommonFileds.currentStore.Orderqr_header != null) {
                mPrinterAPI.printString(CommonFileds.currentStore.Orderqr_header);
                mPrinterAPI.printString("\n");
            }
            mPrinterAPI.printFeed();//开始打印
            mPrinterAPI.printAndFeedLine(2);

            // Feeds two lines, then cuts.
            mPrinterAPI.cutPaper(66, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a QR slip with the POS header and footer around store name, title, entry date, QR
     * code and prompt.
     */
    public void printQR_local() {

        PrinterAPI mPrinterAPI = context.myNewPrinter.getLocalPrinter();
        mPrinterAPI.setDefaultLineSpace();
        if (CommonFileds.currentPos != null)
            PrintUtils.printLocalHeaderOrFooter(true, CommonFileds.currentPos, mPrinterAPI, context.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
        mPrinterAPI.setAlignMode(1);
        mPrinterAPI.setCharSize(1, 1);
        try {
            mPrinterAPI.printString(CommonFileds.currentStore.stores_name);
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.setAlignMode(0);
            mPrinterAPI.printString(getQRTitleMsg());
            mPrinterAPI.printString(printQRDineRecord.enterdate);
            mPrinterAPI.printString("\n\n");
            mPrinterAPI.setAlignMode(1);
        } catch (Exception e) {
        }
        // The QR code is outside the try, so it is printed even if the text above failed.
        mPrinterAPI.printQRCode(printQRUrl, 10, false);
        try {
            mPrinterAPI.printFeed();
            mPrinterAPI.printString(context.str_scan_qr_to_order);

        } catch (Exception e) {

        }
        mPrinterAPI.printFeed();
        if (CommonFileds.currentPos != null)
            PrintUtils.printLocalHeaderOrFooter(false, CommonFileds.currentPos, mPrinterAPI, context.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
        mPrinterAPI.printAndFeedLine(2);
        mPrinterAPI.cutPaper(66, 0);
    }

    /**
     * Builds an ESC/POS QR slip for a record and sends it through MyPrinter. The title with the
     * short serial is printed at the top and again at the bottom.
     */
    public void printQR_other_1() {


        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);//设置打印字体大小

        String title=Html.fromHtml(printQRDineRecord.category_name + " - " + printQRDineRecord.table_name).toString();
        esc.addText(PrintUtils.printTwoData(context,title,printQRDineRecord.short_table_flag_sn, true));
        esc.addText("\n\n");
        esc.addText(CommonFileds.currentStore.stores_name);
        esc.addText("\n\n");
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//设置打印字体大小
        esc.addText(context.str_scan_qr_to_order);
        esc.addText("\n");
        esc.addText("Please scan to order");
        esc.addText("\n");
        // QR module size 6, stored and then printed by the next two commands.
        esc.addSelectSizeOfModuleForQRCode((byte) 6);

        esc.addStoreQRCodeData(printQRUrl);
        esc.addPrintQRCode();
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印居左
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        double service_charge;
        if (printQRDineRecord.table_type == 0) {
            service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
        } else {
            service_charge = CommonFileds.currentStore.pos_waimai_service_charge;
        }
        if (service_charge > 0) {
            esc.addText(context.getString(R.string.fee_service_charge) + (int) (service_charge * 100) + "% service charge");
            esc.addText("\n\n");
        }
        if (CommonFileds.currentStore.Orderqr_header != null) {
            esc.addText(CommonFileds.currentStore.Orderqr_header);
            esc.addText("\n");
        }
        esc.addText("\n" + context.str_print_time + "：" + sdf.format(new Date()) + "\n");
        esc.addPrintAndFeedLines((byte) 1);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);//设置打印字体大小

        String title1=Html.fromHtml(printQRDineRecord.category_name + " - " + printQRDineRecord.table_name).toString();
        esc.addText(PrintUtils.printTwoData(context,title1,printQRDineRecord.short_table_flag_sn, true));

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//设置打印字体大小
        esc.addText("\n\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();

        MyPrinter.getInstance(context).print(esc);

        // Tells DinningQrActivity through handlerPrint that the record's table has a printed QR.
        printQrTable = printQRDineRecord.tableBean;
        handlerPrint.sendEmptyMessage(1);
    }

    /**
     * ESC/POS version of printQR_local. The QR code is drawn as a 200×200 bitmap and printed as a
     * 300-dot raster image.
     */
    public void printQR_other() {

        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        if (CommonFileds.currentPos != null)
            PrintUtils.printHeaderOrFooter(true, CommonFileds.currentPos, esc, context.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);//设置打印字体大小
        esc.addText(CommonFileds.currentStore.stores_name);
        esc.addText("\n\n");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印居左
        esc.addText(getQRTitleMsg());//打印文字
        esc.addText(printQRDineRecord.enterdate);
        esc.addText("\n\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        try {
            Bitmap bitmap = qrDialog.createCode(printQRUrl, BarcodeFormat.QR_CODE, 200, 200);
            if (bitmap != null) {
                if (bitmap != null) {
                    esc.addRastBitImage(bitmap, 300, 0);
                    esc.addText("\n\n");
                }
            }
        } catch (WriterException e1) {
            e1.printStackTrace();
        }

        esc.addText("\n");
        esc.addText(context.str_scan_qr_to_order);
        if (CommonFileds.currentPos != null) {
            esc.addText("\n\n");
            PrintUtils.printHeaderOrFooter(false, CommonFileds.currentPos, esc, context.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
        }
        esc.addPrintAndFeedLines((byte) 5);
        esc.addCutPaper();

        MyPrinter.getInstance(context).print(esc);

    }

    /**
     * Prints a table QR slip for printQrTable and then notifies DinningQrActivity through
     * handlerPrint.
     */
    public void printTableQr() {// 打印二维码

        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);//设置打印字体大小

        esc.addText(Html.fromHtml(printQrTable.category_name + " - " + printQrTable.table_name).toString());//打印文字
        esc.addText("\n\n");

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//设置打印字体大小
        esc.addText(context.str_scan_qr_to_order);
        esc.addText("\n");
        esc.addText("Please scan to order");
        esc.addText("\n");
        esc.addSelectSizeOfModuleForQRCode((byte) 6);
        esc.addStoreQRCodeData(printQRUrl);
        esc.addPrintQRCode();
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);//设置打印居左

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        double service_charge;
        // Table type 0 uses the dine service charge, other types the takeout one.
        if (printQrTable.type == 0) {
            service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
        } else {
            service_charge = CommonFileds.currentStore.pos_waimai_service_charge;
        }
        if (service_charge > 0) {
            esc.addText(context.getString(R.string.fee_service_charge) + (int) (service_charge * 100) + "% service charge");
            esc.addText("\n\n");
        }
        if (CommonFileds.currentStore.Orderqr_header != null) {
            esc.addText(CommonFileds.currentStore.Orderqr_header);
            esc.addText("\n");
        }
        esc.addText("\n" + context.str_print_time + "：" + sdf.format(new Date()) + "\n");
        esc.addPrintAndFeedLines((byte) 1);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);//设置打印居中
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();

        MyPrinter.getInstance(context).print(esc);

        handlerPrint.sendEmptyMessage(1);

    }

    /**
     * Title line of the QR slip. Example: category "Hall" and table "A1" give "Hall - A1（1234）";
     * with no category only the table name is used. Returns "" when no record is set.
     */
    private String getQRTitleMsg() {
        StringBuffer buffer = new StringBuffer();
        if (printQRDineRecord != null) {
            if (printQRDineRecord.category_name != null && printQRDineRecord.category_name.trim().length() > 0) {
                buffer.append(printQRDineRecord.category_name.trim());
                if (printQRDineRecord.table_name != null && printQRDineRecord.table_name.trim().length() > 0) {
                    buffer.append(" - ");
                    buffer.append(printQRDineRecord.table_name.trim());
                }
            } else {
                if (printQRDineRecord.table_name != null && printQRDineRecord.table_name.trim().length() > 0) {
                    buffer.append(printQRDineRecord.table_name.trim());

                }
            }
            buffer.append("（" + printQRDineRecord.short_table_flag_sn + "）");
            buffer.append("\n\n");
        }
        return buffer.toString();
    }

    /**
     * After a cancel or payment: clears the order page, the table's records and the selection,
     * reloads the current category's tables with a new token, and goes back.
     */
    public void confirmPayed() {

        {
            currentDineBean.currentRecord.chooseFragment.resetAll();
            // setTable(0) clears the table's records and removes its hmRecords entry.
            setTable(0);
            try {
                if (currentDineBean.currentRecord != null) {
                    currentDineBean.currentRecord.memberBean = null;
                }
                if (currentDineBean.currentDineRecord != null) {
                    currentDineBean.currentDineRecord = null;
                }

                getTablesByCateId(askTime = System.currentTimeMillis(), 0, 0, 0);
                currentDineBean.currentRecord = null;
                context.setTitleBarVisibility(View.VISIBLE);
                context.back();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same reset as confirmPayed but stays on this page; an order record without a choose page is
     * caught and the reset continues.
     */
    public void confirmPayedFromDineList() {

        {
            try {
                currentDineBean.currentRecord.chooseFragment.resetAll();

            } catch (Exception e) {
                e.printStackTrace();
            }
            setTable(0);
            try {
                if (currentDineBean.currentRecord != null) {
                    currentDineBean.currentRecord.memberBean = null;
                }
                if (currentDineBean.currentDineRecord != null) {
                    currentDineBean.currentDineRecord = null;
                }

            getTablesByCateId(askTime = System.currentTimeMillis(), 0, 0, 0);
            currentDineBean.currentRecord = null;
            context.setTitleBarVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Like confirmPayed, but reloads the given category and selects the given table.
     */
    public void confirmPayed(int tableId, int table_cate_id, final int table_flag) {
        currentDineBean.currentRecord.chooseFragment.resetAll();
        setTable(0);
        try {
            if (currentDineBean.currentRecord != null) {
                currentDineBean.currentRecord.memberBean = null;
            }
            if (currentDineBean.currentDineRecord != null) {
                currentDineBean.currentDineRecord = null;
            }
            getTablesByCateId(askTime = System.currentTimeMillis(), tableId, table_cate_id, table_flag);
            currentDineBean.currentRecord = null;
            context.setTitleBarVisibility(View.VISIBLE);
            context.back();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads with a new token. 1 refreshes the current record's table, 10 is the timer refresh,
     * and any other value reloads the current category's tables and counts.
     */
    public void reGetTableFlagList(int msgWhat) {
        askTime = System.currentTimeMillis();

        if (msgWhat == 1) {

            if (currentDineBean != null && currentDineBean.tableBean != null && currentDineBean.currentDineRecord != null) {
                getTableFlagList(askTime, currentDineBean.tableBean, currentDineBean.currentDineRecord.table_flag, false);
            }
        } else if (msgWhat == 10) {
            // auto refresh is skipped while the choose or pay page was the last one shown
            if (currentDineBean == null || currentDineBean.lastFragment == null || !(currentDineBean.lastFragment instanceof DineChooseFragment)) {
                // The timer refresh keeps the current table selected by its id.
                if (currentDineBean == null || currentDineBean.lastFragment == null || !(currentDineBean.lastFragment instanceof DinePayFragment)) {
                    int tableId = 0;
                    if (currentDineBean != null && currentDineBean.tableBean != null) {
                        tableId = currentDineBean.tableBean.table_id;
                    }
                    getTablesByCateIdByAutoRefresh(askTime, tableId, 0, 0);
                    getCataOrderCount();
                }
            }



        } else {
            // Full reload used at start, after a category click and on pull-down.
            getTablesByCateId(askTime, 0, 0, 0);
            getCataOrderCount();

        }


    }

    /**
     * Loads unsettled counts per category and shows them on the category strip through message 5.
     */
    public void getCataOrderCount() {
        CategoryOrderCount.CategoryOrderCountRequest request = new CategoryOrderCount.CategoryOrderCountRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        new Gson().toJson(request);

        context.mAPIService.getCategoryOrderCount(context.sessionId, request).enqueue(new Callback<CategoryOrderCount.CategoryOrderCountResponse>() {

            @Override
            public void onResponse(Call<CategoryOrderCount.CategoryOrderCountResponse> call, Response<CategoryOrderCount.CategoryOrderCountResponse> response) {
                // Cleared before the answer is read, so a failed answer leaves no stale counts.
                hashMap_unsettled.clear();
                if (response != null) {
                    CategoryOrderCount.CategoryOrderCountResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1) {
                            if (body.list != null && body.list.size() > 0) {
                                for (CategoryOrderCount.CateUnsettled cateUnsettled : body.list) {
                                    int table_cate_id = cateUnsettled.table_cate_id;
                                    hashMap_unsettled.put(table_cate_id, cateUnsettled);
                                }
                                handler.sendEmptyMessageDelayed(5, 600);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CategoryOrderCount.CategoryOrderCountResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Asks the server to send the current record's payment again; success refreshes the cart on
     * the choose page when it is open.
     */
    public void tangshiUmoSubmit() {
        TangshiUmoSubmit.Request request = new TangshiUmoSubmit.Request();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        // The record's order_id is a string and is parsed to an int for the request.
        request.order_id = Integer.parseInt(currentDineBean.currentDineRecord.order_id);

        new Gson().toJson(request);
        context.mAPIService.tangshiUmoSubmit(context.sessionId, request).enqueue(new Callback<TangshiUmoSubmit.Response>() {

            @Override
            public void onResponse(Call<TangshiUmoSubmit.Response> call, Response<TangshiUmoSubmit.Response> response) {

                if (response != null) {
                    TangshiUmoSubmit.Response res = response.body();
                    if (res != null) {
                        MyToast.showToastInCenter(context, res.msg);
                        if (res.status == -5) {
                            MyToast.showToastInCenter(context, res.msg);
                            CommonUtils.reLogin(context);
                        } else if (res.status == 1) {
                            if (CommonFileds.dineChooseFragment != null)
                                CommonFileds.dineChooseFragment.doneCartDetails();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TangshiUmoSubmit.Response> call, Throwable t) {

            }
        });
    }

    /**
     * Sets size and margins on a keypad view inside a RelativeLayout or LinearLayout and routes
     * its click to onClick; other parents are left unchanged.
     */
    private void setViewLayoutParams(View view, int width, int height, int left, int top, int right, int bottom) {
        if (view != null) {
            if (view.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(width, height);
                    view.setLayoutParams(params);
                } else {
                    params.width = width;
                    params.height = height;
                }
                params.setMargins(left, top, right, bottom);
                view.setClickable(true);
                view.setOnClickListener(this);
            } else if (view.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(width, height);
                    view.setLayoutParams(params);
                } else {
                    params.width = width;
                    params.height = height;
                }
                params.setMargins(left, top, right, bottom);
                view.setClickable(true);
                view.setOnClickListener(this);
            }
        }


    }

    /**
     * Selects a record in the list and dialog, updates the location text and loads its details.
     */
    public void setDineRecordSelect(int postion) {
        if (currentDineBean.currentDineRecord != null) {
            currentDineBean.currentDineRecord.isSelected = false;
        }
        DineRecord dineRecord = dineRecords.get(postion);
        currentDineBean.currentDineRecord = dineRecord;
        dineRecord.isSelected = true;
        dineRecordAdapter.notifyDataSetChanged();
        // The dialog may not be ready; any error there is ignored.
        try {
            dineTableDialog.setLocation(dineRecord);
            dineTableDialog.dineRecordAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

        tv_location_msg.setText(dineRecord.category_name + " - " + dineRecord.table_name + " - " + dineRecord.short_table_flag_sn);
        getUserCart(dineRecord);
    }

    //双击记录：选中后直接进入点单
    public void doubleClick(int postion) {
        // Selects the record the same way as a single click, then orders it through ll_order.
        if (currentDineBean.currentDineRecord != null) {
            currentDineBean.currentDineRecord.isSelected = false;
        }
        DineRecord dineRecord = dineRecords.get(postion);
        currentDineBean.currentDineRecord = dineRecord;
        dineRecord.isSelected = true;
        dineRecordAdapter.notifyDataSetChanged();
        tv_location_msg.setText(dineRecord.category_name + " - " + dineRecord.table_name + " - " + dineRecord.short_table_flag_sn);
        ll_order.performClick();
    }

    /**
     * Type 0 tables show the print-QR button. The category name is also written into the table
     * bean, which later QR slips read.
     */
    private void setTableMsg(TableBean dineRecord) {
        if (dineRecord != null) {
            if (dineRecord.type == 0) {
                ll_printQr.setVisibility(View.VISIBLE);
            } else {
                ll_printQr.setVisibility(View.GONE);
            }
            if (currentCate != null) {
                dineRecord.category_name = currentCate.category_name;
                tv_location_msg.setText(currentCate.category_name + " - " + dineRecord.table_name);
            } else {
                tv_location_msg.setText("");
            }
        }
    }

    //clearTableFlag为0时清空当前餐桌信息，否则显示当前记录的备注和人数
    public void setTable(int clearTableFlag) {
        // 0 clears the table's records and the hmRecords entry keyed by the table_flag field, and
        // blanks the remark and people; other values show the current record's remark and people.
        if (currentDineBean.tableBean != null) {
            if (clearTableFlag == 0) {
                currentDineBean.tableBean.a_list = null;
                if (currentDineBean.tableBean.b_list != null) {
                    currentDineBean.tableBean.b_list.clear();
                }
                RecordBean recordBean = context.hmRecords.get(table_flag);
                if (recordBean != null) {
                    clearRecordBean(recordBean);
                    context.hmRecords.remove(table_flag);
                }
                try {
                    tv_mark_msg.setText("");
                    tv_people_msg.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    tv_mark_msg.setText(currentDineBean.currentDineRecord.remark);
                    tv_people_msg.setText("" + currentDineBean.currentDineRecord.people);
                    tableAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops the selection and every page attached to the record so they can be made again.
     */
    public void clearRecordBean(RecordBean recordBean) {
        currentDineBean.currentDineRecord = null;
        recordBean.memberBean = null;
        recordBean.orderBean = null;
        recordBean.chooseFragment = null;
        recordBean.payFragment = null;
    }

    public void resetAll() {
        tv_mark_msg.setText("");
    }

    /**
     * Stops load-more and clears the footer of the table list.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footerView).clearFooter();
        }
    }

    /**
     * Moves to a category and table. Both ids must be positive; the category is looked up in
     * categoryBeans, given the list mode and selected, then its tables are loaded with table_id
     * selected.
     */
    public void changeTable(int newTable_cate_id, int table_id, int table_flag, int soso_type) {

        if (newTable_cate_id > 0 && table_id > 0) {
            TableCategoryBean categoryBean = null;
            for (TableCategoryBean b : categoryBeans) {
                if (newTable_cate_id == b.table_cate_id) {
                    b.soso_type = soso_type;
                    categoryBean = b;
                    break;
                }
            }
            if (categoryBean == null) {
                MyToast.showToastInCenter(context, context.str_tips19_4);
                return;
            }
            // The old category's index is reset before switching.
            if (currentCate.type == 0) {
                clickIndexDine = 0;
            } else {
                clickIndexTake = 0;
            }
            clearLeft();
            tableBeans.clear();
            tableAdapter.notifyDataSetChanged();
            // The category strip is redrawn only when the category really changes.
            if (currentCate.table_cate_id != categoryBean.table_cate_id) {
                currentCate = categoryBean;
                categoryAdapter.notifyDataSetChanged();
            }

            if (!CommonUtils.isNetworkConnected(context)) {
                askFailure(context.str_bad_net);
            } else {
                xRefreshView.setVisibility(View.GONE);
                iv_progress.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.GONE);
                askTime = System.currentTimeMillis();
                getTablesByCateId(askTime, table_id, newTable_cate_id, table_flag);
            }
        } else {
            MyToast.showToastInCenter(context, context.str_tips19_3);
        }
    }

    /**
     * Reloads the current category with the given table selected.
     */
    public void regetTables(TableBean tableBean) {
        askTime = System.currentTimeMillis();
        getTablesByCateId(askTime, tableBean.table_id, 0, 100);
    }

    //切换到当前记录所在的餐桌
    public void doChangeTable() {
        // Takeout records in status 1 go to the wait-pay list, other takeout records to
        // wait-pickup, and dine records to the plain list. Example: type 2, status 4 gives 2.
        int soso_type = 0;
        if (currentDineBean.currentDineRecord.type == 2) {
            if (currentDineBean.currentDineRecord.status == 1) {
                soso_type = 1;
            } else {
                soso_type = 2;
            }
        }
        changeTable(currentDineBean.currentDineRecord.table_cate_id, currentDineBean.currentDineRecord.table_id, currentDineBean.currentDineRecord.table_flag, soso_type);
        // On the first call only, fetches unconfirmed orders (for records not made automatically)
        // and refreshes the tables.
        if (!context.is_callback) {
            if (!currentDineBean.currentDineRecord.isAuto) {
                context.getUnConfirmedOrders();
            }
            pullRefresh();
            context.is_callback = true;
        }
    }

    //item单击事件 1点击; 2双击
    public void itemCLick(TableBean tableBean, int type) {
        // Hides the add area before handling the click.
        ll_add_record.setVisibility(View.GONE);
        // Clicks within one second are refused with a toast; single and double clicks are handled
        // the same way.
        if (!CommonUtils.isFastClick(1)) {
            if (type == 1) {
                onItemClick(tableBean);
            } else {
                if (type == 2) {
                    onItemClick(tableBean);
                }
            }
        } else {
            MyToast.showToastInCenter(context, "不要頻繁點擊，請間隔至少1秒");
        }
    }


    /**
     * Queues one kitchen ticket for local printing on the given printer and starts printing. While
     * a multi-part print is running, the request is refused with a busy toast.
     */
    public void pressLocalKitchenPrinter(StoreBean.PrinterMsg simplePrinterMsg, boolean split_print, TransferKitchenRecordAdapter.ViewHolder viewHolder) {

        if (needCountDownTimerStart) {
            isPrintTransferKitchenRecord = true;
            alPrintLocalKitchens.clear();
            if (simplePrinterMsg.kitchenBeanNew != null) {

                SimplePrinterMsg simplePrinter = new SimplePrinterMsg(simplePrinterMsg.printer_id, simplePrinterMsg.printer_name, simplePrinterMsg.type);
                simplePrinterMsg.kitchenBeanNew.simplePrinter = simplePrinter;
                simplePrinterMsg.kitchenBeanNew.is_printed = "0";
                simplePrinterMsg.kitchenBeanNew.print_count = 0;
                simplePrinterMsg.kitchenBeanNew.split_print = split_print;
                alPrintLocalKitchens.add(simplePrinterMsg.kitchenBeanNew);
                // Remembers the row that started the print so its count can be shown later.
                hmBoundStoreorderIdForTransferKitchenRecord.put(simplePrinterMsg.kitchenBeanNew.storeorder_id, viewHolder);
            }

            automaticPrint();
        } else {
            MyToast.showToastInCenter(context, context.str_printer_busy);
        }
    }

    /**
     * Prints the head of the queue unless a printer error flag is set or a multi-part print is
     * running; only tickets with print_count 0 are sent.
     */
    private void automaticPrint() {
        String printer_connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
        if (CommonFileds.isPrintWifiErr && printer_connect_type.equals("1")) {
            context.getString(R.string.wifi_printer_connect_fail);
            CommonFileds.isPrintWifiErr = true;
        } else if (CommonFileds.isPrintErr) {
            context.getString(R.string.printer_error);
            CommonFileds.isPrintErr = true;
        } else if (needCountDownTimerStart) {
            if (alPrintLocalKitchens.size() > 0) {
                KitchenBeanNew kitchenBeanNew = alPrintLocalKitchens.get(0);
                if (kitchenBeanNew.print_count == 0) {
                    printOrderBean = kitchenBeanNew;
                    kitchenBeanNew.diningType = "eatin";
                    printOrderBean.printer_con_type = "local";
                    context.myNewPrinter.connectUSBPrinter(false, printOrderBean);
                }
            }
        }
    }

    /**
     * Called after a print. Parts below max block new prints; after the last part the ticket is
     * marked printed, its row count updated, removed from the queue, and the next ticket printed.
     * Returns whether it was removed.
     */
    public boolean recordPrintMsgToLocal(KitchenBeanNew kbn) {
        boolean removeRet = false;
        if (kbn.printOrderBean != null) {
            // cur and max count the parts of the print job.
            if (kbn.cur < kbn.max) {
                needCountDownTimerStart = false;
            } else {
                needCountDownTimerStart = true;
            }
            kbn = kbn.printOrderBean;
        }
        if (needCountDownTimerStart) {
            KitchenBeanNew kitchenBeanNew = null;
            for (KitchenBeanNew localKitchen : alPrintLocalKitchens) {
                // A ticket counts as queued when its storeorder_id matches the printed one.
                if (localKitchen.storeorder_id.equals(kbn.storeorder_id)) {
                    kitchenBeanNew = kbn;
                    break;
                }
            }

            if (kitchenBeanNew != null) {
                kitchenBeanNew.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                kbn.print_count++;
                kitchenBeanNew.is_printed = "1";
                kitchenBeanNew.isPrintNow = false;
                changePrinterButtonExecnum(kitchenBeanNew);
                removeRet = alPrintLocalKitchens.remove(kitchenBeanNew);
                automaticPrint();
            }
        }
        return removeRet;
    }

    //更新转厨房记录中打印按钮上的执行次数
    private void changePrinterButtonExecnum(KitchenBeanNew kitchenBeanNew) {
        // Shows the split or single counter on the row with the count raised by one; a count of 0
        // hides it.
        TransferKitchenRecordAdapter.ViewHolder viewHolder = hmBoundStoreorderIdForTransferKitchenRecord.get(kitchenBeanNew.storeorder_id);
        if (kitchenBeanNew.split_print) {
            if (kitchenBeanNew.print_count > 0) {
                viewHolder.tv_execnum_split.setText("" + ++kitchenBeanNew.execNumSplit);
                viewHolder.tv_execnum_split.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_execnum_split.setVisibility(View.INVISIBLE);
            }
        } else if (kitchenBeanNew.print_count > 0) {
            viewHolder.tv_execnum_single.setText("" + ++kitchenBeanNew.execNumSingle);
            viewHolder.tv_execnum_single.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_execnum_single.setVisibility(View.INVISIBLE);
        }
    }


    //每分钟向handler发送一次消息
    private void doneTimer() {
        // Posts message 10 to the main thread, since the task runs on the timer thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                Message message = new Message();
                message.what = 10;
                handler.sendMessage(message);
            }
        };
        if (refreshtimer != null) {
            refreshtimer.cancel();
        }
        // Daemon timer: first tick after 1 second, then every 60 seconds.
        refreshtimer = new Timer(true);
        refreshtimer.schedule(task, 1000, 1000 * 60);
    }

    private void test() {
        searchOrderBySn(false, "7EE3260F23ECC4", 2);
    }

}
