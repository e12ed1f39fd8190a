package com.jalridor.pos.dine.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.SimpleMsgShowDialog;
import com.jalridor.pos.custom.dialog.JiaoqiTipPromptDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReversePromptDialog;
import com.jalridor.pos.custom.dialog.SetCurrentPriceDialog;
import com.jalridor.pos.custom.dialog.SetGoodsCountDialog;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.custom.dialog.ShowSelectedGoodsDialog;
import com.jalridor.pos.custom.dialog.StockErrorDialog;
import com.jalridor.pos.custom.dialog.TagDELDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.LockMorePopupWindow;
import com.jalridor.pos.custom.popup.MoreOptionsPopupWindow;
import com.jalridor.pos.custom.popup.ShowMsgPopupWindow;
import com.jalridor.pos.custom.popup.TagSettingPopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.adapter.DrawbackAdapter;
import com.jalridor.pos.dine.adapter.RmkNameAdapter;
import com.jalridor.pos.dine.adapter.TransferChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.TheUserVoucher;
import com.jalridor.pos.order.adapter.GoodsAdapter;
import com.jalridor.pos.order.adapter.GoodsCategoryAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.meal.FlavorAdapter;
import com.jalridor.pos.order.meal.LabelAdapter;
import com.jalridor.pos.order.meal.MealRuleAdapter;
import com.view.recycleview.view.XRefreshView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.mellaDor.TCPUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import java.util.concurrent.Executors;
import com.jalridor.pos.common.SessionManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.ScaleAnimation;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.OrientationHelper;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.RandomUtils;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.SimplePrinterMsg;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import android.content.Intent;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.dine.ChangeTableActivity;
import com.jalridor.pos.dine.dinebean.EditTable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.dine.dinebean.LeaveTable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.view.recycleview.view.RecycleViewScrollHelper;
import com.view.recycleview.view.XRefreshViewFooter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import java.nio.charset.Charset;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalridor.pos.order.bean.TangshiInsertTagRemark;
import com.jalridor.pos.order.bean.CreateOrderRequest.CartGoods;
import com.jalridor.pos.order.bean.GetCardBySn.CardBean;
import android.os.Build;
import android.provider.Settings;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.bean.SellOutGoods;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.order.bean.CheckPayCard_Dine;
import com.j256.ormlite.stmt.DeleteBuilder;
import java.util.Iterator;
import com.jalridor.pos.dine.dinebean.SetWaimaiStatusRequest;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.MemberRequest;
import java.io.IOException;
import taobe.tec.jcc.JChineseConvertor;
import com.jalridor.pos.dine.dinebean.AddProduct;
import com.jalridor.pos.dine.dinebean.AddProduct2;
import com.jalridor.pos.dine.dinebean.EditGoodsFlavor;
import com.jalridor.pos.dine.dinebean.GoodsCartId;
import com.jalridor.pos.dine.dinebean.TaocanUpdate;
import com.jalridor.pos.dine.dinebean.DeleteProduct;
import com.jalridor.pos.dine.dinebean.EditGoodsPrice;
import com.jalridor.pos.dine.dinebean.TableInfo;
import com.jalridor.pos.dine.dinebean.TransferKitchen;
import com.jalridor.pos.dine.dinebean.UpdateNum;
import com.jalridor.pos.manage.bean.GoodsPriceResponse;
import com.jalridor.pos.dine.dinebean.TransferToKitchenBean;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.custom.dialog.InformTCPDialog;
import com.jalridor.pos.order.bean.TangshiCancelRequest;
import java.lang.reflect.Type;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.manage.bean.OrderHistoryRequest;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.dine.dinebean.LockLeave;
import com.jalridor.pos.dine.dinebean.LockSwitch;
import com.jalridor.pos.dine.dinebean.DineCoupon;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.GetWaitnumResponse;
import com.jalridor.pos.manage.bean.TangshiPrintingDeleteRequest;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.order.bean.GetPosVoucher;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.custom.DragWebViewActivity;
import com.jalridor.pos.manage.bean.GetMemberInfo;
import com.jalridor.pos.order.SelectMemberActity;
import com.jalridor.pos.order.bean.CheckCardBySelect;

/**
 * Dine-in ordering fragment. This part declares the fields for its views,
 * dialogs, adapters and order state.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    /**
     * Public static final int fields with literal values are compile-time constants, and they are
     * inlined into every class that reads them. After changing either value, recompile all of
     * those classes.
     */
    public static final int COUNTDOWNSEC = 1;
    public static final int COUNTDOWNSEC_FORBIT_BTNSURE = 10;

    /**
     * Public fields are readable and writable from any class. Like every reference field here
     * without an initializer, they are null until assigned, and primitive fields start at 0 or
     * false.
     */
    public GoodsBean addNowGoodBean;

    private ArrayList<StoreBean.PrinterMsg> alFollows, alFollowsAll;
    private ArrayList<StoreBean.PrinterMsg> alPrinters, alPrintersAll;
    private ArrayList<StoreBean.PrinterMsg> alPrintersThisKitchen;

	/**
	 * 单点
	 */
	private ArrayList<String> alTemp;
    private LinearLayout btn_allTcpClient;
    private Button btn_canceled_finish, btn_close, btn_close_finish, btn_eorc, btn_print_payed, btn_print_payed_waimai;
    private TextView btn_reSend, btn_reTcpClient, btn_reTcpClient_pad;
    private Button btn_sure, btn_take_status;
    public Button btn_transfer, btn_transfer1;

    private Animation cartCountAnimation;
    private AnimationSet cartCountAnimationSet;
    private GoodsCategoryAdapter categoryAdapter;
    private ImageView cb_select_all;
    public DineChoosedAdapter choosedAdapter;// 已选商品的适配器
    private LinearLayoutManager choosedLayoutManager;
    /**
     * Fields without an access modifier, like this one, can be reached from any class in
     * com.jalridor.pos.dine.fragment, not only from this class.
     */
    boolean closeFraFlag;
    private int columns;
    private CounterAdapter counterAdapter;
    private ArrayList<CounterBean> counterBeans;
    public GoodsBean currentMealBean; //套餐编辑对象，用来编辑套餐是否可以提交
    public PromptDialog deletePromptDialog;
	
	//退款文案
	private DrawbackAdapter drawbackAdapter;
    private DrawerLayout drawerLayout;
    private DrawableEditText et_flavor;
    public EditText et_search; //搜索框
    private FloatingActionButton ff_print;
    private FlavorAdapter flavorAdapter;

	private FlavorAdapter flavorAdapter_store;// 快捷备注（店铺级别）
    private GoodsAdapter goodsAdapter; //菜品列表
    private SetGoodsCountDialog goodsCountDialog;
    private XRefreshView goodsRefreshView;
    private int halfSpacing;
    private HashMap<String, String> hash, hashAll;
    private CartDetails.IndexInfo index_info;
    public boolean isCartPressed, isEdit;
    boolean isExpand;
    private int itemSize;

    private ImageView iv_cart, iv_cart_bottom, iv_change, iv_close, iv_close_dia, iv_coupon, iv_current_price, iv_current_price_goods;
    private ImageView iv_dinechoose_remark_voice, iv_edit_meal_remark, iv_food_back, iv_home, iv_img, iv_lock, iv_lock_more, iv_meal;
    private ImageView iv_meal_progress, iv_member, iv_member_firstpay, iv_more, iv_progress, iv_status, iv_text, iv_transfer_no;

    private JiaoqiTipPromptDialog jiaoqiTipPromptDialog;
    private KitchenBeanNew kitchenBeanNew, kitchenBeanNewAll;
    private String kitchen_transfer_mode;
    private LabelAdapter labelAdapter;
    private ListView listView_rule;

    private View ll_canceled_input;
    private LinearLayout ll_cart_order, ll_category, ll_change, ll_close, ll_close_firstpay, ll_coupon, ll_dialog, ll_dian_common, ll_dine;
    private LinearLayout ll_float_customer_address;
    private LinearLayout ll_float_customer_email;
    private LinearLayout ll_float_customer_name;
    private LinearLayout ll_float_customer_phone;
    private LinearLayout ll_float_remarks;
    private LinearLayout ll_float_take_time;
    private LinearLayout ll_food_location;
    private View ll_input_left;
    private LinearLayout ll_left, ll_left_top, ll_location, ll_lock_more, ll_meal, ll_meal_msg, ll_member, ll_member_firstpay, ll_none_food;
    private View ll_normal_finish, ll_normal_input;
    private LinearLayout ll_order_msg3;
    private View ll_ordering;
    private LinearLayout ll_people_msg, ll_place_order, ll_print_finish, ll_print_firstpay, ll_print_kitchen, ll_print_kitchen_finish, ll_print_order;
    private View ll_remark;
    private LinearLayout ll_remark_more, ll_replenish, ll_replenish_transfer;
    public RelativeLayout ll_right;
    private LinearLayout ll_right_part_dinechoose, ll_rollback_falvar, ll_select_all, ll_shop_common, ll_show_type, ll_switch_firstpay;
    private LinearLayout ll_table_flag, ll_take, ll_take_status;
    private View ll_takefood_input;
    private LinearLayout ll_transfer, ll_transfer1, ll_transfer_edit, ll_transfer_mode, ll_transfer_msg, ll_transfer_no;

    private LockMorePopupWindow lockMorePopupWindow;
    /**
     * A view added through WindowManager.addView stays on screen, outside the fragment's
     * hierarchy, until removeView is called. Any floating layout shown this way must be removed
     * explicitly.
     */
    private LinearLayout mFloatLayout;
    WindowManager mWindowManager;
    private FlexboxLayoutManager manager;
    private int maxMiddle, maxRight;
    private ModifyPersonRemarkDialog modifyPersonRemarkDialog;  //修改桌台人数和客户备注对话框
    private MoreOptionsPopupWindow moreOptionsPopupWindow;
    public boolean operTransferSubmit; //true：已提交 false:未提交
    private OrderHistoryResponse.OrderBean orderBean;
    private View pop_layout_lock;
    private TagSettingPopupWindow popupWindow;
    KitchenBeanNew printOrderBean;
    public boolean printOrderFlag;//默认没有点击打印订单

    /**
     * 0 means no follow-up, 1 means checkout, and 2 means print order, acted on by
     * handlePrintOrder.
     */
    private int printOrderMenuAfterCartDetailsFlag;//结账和打印订单菜单
    private PrintersAdapter printersAdapter;
    private ReversePromptDialog promptDialg_reverse, promptDialg_reverse1;

    private PromptDialog promptDialog; //温馨提示对话框
    private int reTcpClientNeedDisconnect;
    private RecyclerView recycleView_flavor, recycleView_flavor_stores, recycleView_inner;
    private RelativeLayout rl_cart, rl_cart_bottom;
    public View rl_printers;
    private RelativeLayout rl_search;
    private RmkNameAdapter rmkNameAdapter;
    private RmkNameAdapter rmkTransferNameAdapter;
    private MealRuleAdapter ruleAdapter;
    private RecyclerView rv_category, rv_counter_falvar, rv_drawback_arr, rv_goods, rv_printers, rv_rmkname_arr, rv_rmkname_arr_dialog;
    private RecyclerView rv_transfer_goods, rv_transfer_rmkname_arr;
    public SetCurrentPriceDialog setCurrentPriceDialog; //临时调价
    private ShareDialog shareDialog;
    private ShowMsgPopupWindow showMsgPopupWindow;
    private ShowSelectedGoodsDialog showSelectedGoodsDialog;
    private SimpleMsgShowDialog simpleMsgShowDialog;
    private int spacing;
    private StockErrorDialog stockErrorDialog;//库存不足
    public String str_average;
    private String str_msg3;
    public String str_people_number, str_remarks, str_service_charge;
    public String str_set_good_common, str_set_store_common;

    /**
     * 下面的布局
     **/
    private RecyclerView swipeRecyclerView;//已经选择的菜列表
    private TagDELDialog tagDELDialog;
    private TextView take_status;
    String tcpJson, tcpJsonAll;
    public TcpSendStatus tcpSendStatus;
	/**
	 * "" means no tag JSON has been captured yet.
	 */
	String temp_json_tag_all;
    View transView;
	/** 转台已点菜适配器 */
	public TransferChoosedAdapter transferChoosedAdapter;
    private LinearLayoutManager transferChoosedLayoutManager;
    /**
     * 转单菜单弹出对话框
     */
    public Dialog transferKitchenDialog;
    private String transfer_kitchen_order;

    private TextView tv_add, tv_address, tv_all, tv_amount, tv_cart_count, tv_cart_count_bottom, tv_category, tv_check_out, tv_clear, tv_close;
    private TextView tv_colon_falvar, tv_coupon, tv_create_time, tv_detailed, tv_dian_common, tv_email, tv_flag_last_four;
    private TextView tv_float_customer_address, tv_float_customer_email, tv_float_customer_name, tv_float_customer_phone, tv_float_remarks, tv_float_take_time;
    private TextView tv_food_location, tv_food_location_last_four, tv_forced_unlocking, tv_goods_common, tv_goods_count, tv_last_four, tv_location;
    private TextView tv_lock_name, tv_lock_time, tv_mark, tv_mark_cancel, tv_mark_confirm;
    private TextView tv_meal_add, tv_meal_cancel, tv_meal_delete, tv_meal_flavor, tv_meal_name, tv_meal_order, tv_meal_price, tv_meal_prompt, tv_meal_remark;
    private TextView tv_member, tv_member_firstpay, tv_memo, tv_mobile, tv_order_msg3, tv_order_name, tv_person_count, tv_pick_up_time, tv_place_order;
    private TextView tv_print, tv_print_kitchen, tv_print_kitchen_firstpay, tv_remark, tv_rule_name, tv_rule_name_max, tv_sec, tv_selectNum, tv_select_all;
    private TextView tv_share, tv_shop_common, tv_show_type, tv_stores_common, tv_sub, tv_switch, tv_table_flag, tv_table_flag_status, tv_take_status;
    private TextView tv_test, tv_test1, tv_test2;
    private TextView tv_total, tv_transf_kitchen, tv_transf_kitchen_firstpay;
    private TextView tv_transfer_address, tv_transfer_email, tv_transfer_memo, tv_transfer_mobile, tv_transfer_order_name, tv_transfer_pick_up_time, tv_transfer_tip;
    private TextView tv_wait_num, tv_zero_falvar;

    public View view_bottom_shadow;
    private View view_first_pay;
	/** 口味选择view */
	public View view_flavor;
    private View view_input, view_lock;

	/** 套餐view */
	public View view_meal;
    private View view_middle, view_more_options;
    public View view_top_shadow;
    private TextView view_total_line;
    private WaitDialog waitDialog;
    WindowManager.LayoutParams wmParams;
    private XRefreshView xRefreshView; //新的下拉刷新控件
    /**
     * Starts at 0, the same value Java would give an int field with no initializer.
     */
    private int currentCateId = 0;
    /**
     * Starts at 300. The field is not final, so it may be reassigned at runtime.
     */
    private long delayMillis = 300L;
    private final int limit = 200;
    public ArrayList<CartDetails.MyStampaBean> stampaBeans = new ArrayList<>();//打印纸
    public HashMap<Integer, CartDetails.MyStampaBean> hmStampaBeans = new HashMap<>();//打印纸
    public ArrayList<KitchenBeanNew> alPrintLocalKitchens = new ArrayList<>();
    public boolean isImgView = false;
    private boolean isClickHome = false;
    private long askTime = 0;
    private boolean isOrdering = true;
    public  boolean isReplenish = false;//是否是补单功能
    private boolean isResend = false;
    private HashMap<String, String> hmSelectCartId = new HashMap<>();
    public boolean perTransfer = false;
    public boolean localKitchen = false;
    public boolean clickSwitch = false;
    public boolean clickPrintOrder = false;
    private CartDetails4.LockInfo lock_info = null;//被禁用了哪个功能
    public  int pay_type = 2;
    private Boolean is_split_del = true;//用来标识是否可以解除合并或者整单删除
    private boolean isFirstAskcartDetails = true;///用来标识是否是第一次请求账单数据
    List<RmkBean> list_rmkName = new ArrayList<>();
    private HashMap<String, PrintersAdapter.ViewHolder> hmBoundStoreorderId = new HashMap<>();
    public HashMap<String, TcpSendStatus> hmTcpSendStatus = new HashMap<>();
    boolean selectAllTransferKitchen = true;
    View.OnClickListener transferKitchenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_transfer1:
                case R.id.btn_transfer:
                    // The button's current text decides what a click does. During the countdown
                    // the text is str_sure followed by the seconds left, which matches neither
                    // branch. So clicks only act once the text is exactly str_sure.
                    if (btn_transfer.getText().equals(dineActivity.str_transfer_now ) || btn_transfer.getText().equals(dineActivity.str_transfer_local_now)) {
                        transferToKitchen(false, false);
                    } else if (btn_transfer.getText().equals(dineActivity.str_sure)) {
                        transferKitchenComplete();
                    }
                    break;
                case R.id.ll_select_all:
                    selectAllTransferKitchen = !selectAllTransferKitchen;
                    selectAllTransferKitchen(selectAllTransferKitchen);
                    break;
                case R.id.btn_back1:
                    transferKitchenDialog.dismiss();
                    break;
            }
        }
    };
    private boolean notSendToKitchen = false;
    private boolean tempFlag = false;

    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters = new ArrayList<>();
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            swipeRightMenu.setOrientation(LinearLayoutManager.HORIZONTAL);
            SwipeMenuItem item2 = new SwipeMenuItem(dineActivity)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackground(R.color.color_FF3B30)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setText(dineActivity.str_delete).setTextColor(Color.WHITE).setTextSize(20);

            int width = CommonUtils.dp2px(dineActivity, 10);
            SwipeMenuItem item_blank_reverse = new SwipeMenuItem(dineActivity)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackground(R.color.color_FF3B30);
            SwipeMenuItem item_blank_reverse1 = new SwipeMenuItem(dineActivity)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackground(R.color.color_FF3B30);

            //分单
            SwipeMenuItem item_gp_split_merge = new SwipeMenuItem(dineActivity)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackground(R.color.color_4CD964)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setText(dineActivity.str_split_order).setTextColor(Color.WHITE).setTextSize(20);
            //设置空白的操作按钮
            SwipeMenuItem item_blank = new SwipeMenuItem(dineActivity)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackground(R.color.color_4CD964);
            SwipeMenuItem item_blank1 = new SwipeMenuItem(dineActivity)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackground(R.color.color_4CD964);


            // The 10 dp spacers share their button's colour so each action looks padded. The order
            // on the right is spacer, delete, spacer, spacer, split, spacer.
            swipeRightMenu.addMenuItem(item_blank_reverse);//空白操作按钮
            swipeRightMenu.addMenuItem(item2);
            swipeRightMenu.addMenuItem(item_blank_reverse1);//空白操作按钮

            swipeRightMenu.addMenuItem(item_blank);//空白操作按钮
            swipeRightMenu.addMenuItem(item_gp_split_merge);
            swipeRightMenu.addMenuItem(item_blank1);//空白操作按钮
        }
    };
    private XRefreshView.SimpleXRefreshListener simpleGoodsRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            doneCartDetails();
            getSellOutGoods();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    };
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener=new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // Pull-to-refresh here only stops the indicator after the delay and reloads sold-out
            // goods. It does not reload the local goods list.
            Message message = Message.obtain();
            message.what = 11;
            handler.sendMessageDelayed(message, CommonFileds.MESSAGE_DELAYED_TIME);
            getSellOutGoods();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            Message message = Message.obtain();
            // The current list size is the offset for the next page, so goodsBeans must hold only
            // what was loaded for currentCateId.
            message.obj = getLocalGoods(dataBaseHelper, currentCateId, goodsBeans.size());
            message.what = 5;
            handler.sendMessageDelayed(message, CommonFileds.MESSAGE_DELAYED_TIME);
        }
    };

    /**
     * These two messages form a retry loop. Message 1 resets the TCP client; if a printer is
     * selected, it releases the confirm button. If not, message 2 prints everything after 1 s and
     * queues message 1 again 2 s later. The loop repeats about every 3 s until a printer is
     * selected.
     */
    private Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean isSelect;
                    isSelect = isSelectPrinter();
                    // Tag 1 makes the reconnect click skip the printer-list refresh in
                    // kitchenDialogListener. The tag is also passed on to TCPUtils.resetTcpClient.
                    btn_reTcpClient.setTag(1);
                    btn_reTcpClient.performClick();
                    if (isSelect) {
                        Message message = Message.obtain();
                        message.what = 10;
                        message.obj = 1;
                        countDownHandler_forbit_btnsure.sendMessage(message);
                    } else {
                        printerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 2:
                    // Tag 1 marks this click as coming from the retry loop rather than from the
                    // user.
                    btn_allTcpClient.setTag(1);
                    btn_allTcpClient.performClick();
                    printerHandler.sendEmptyMessageDelayed(1, 2000);
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -4:
                    // The cast result is not used afterwards, so this case changes nothing.
                    if (msg.obj != null && msg.obj instanceof LocalCartBean) {
                        LocalCartBean localCartBean = (LocalCartBean) msg.obj;
                    }
                    break;
                case -2: {//分单
                    // msg.obj must be the Integer position of the swiped row in choosedBeans.
                    int position = (Integer) msg.obj;
                    LocalCartBean bean = choosedBeans.get(position);
                    // A split is only offered for a record with a positive table_flag and a cart
                    // line with a positive cart_id. Otherwise the message is ignored.
                    if (customerBean != null && customerBean.currentDineRecord != null
                            && customerBean.currentDineRecord.table_flag > 0
                            && bean != null && bean.cart_id > 0) {
                        dineActivity.splitOrderDialog.showDialog(customerBean.currentDineRecord.table_flag, bean.cart_id);
                    }
                    break;
                }
                case -1: {//删除
                    int position = (Integer) msg.obj;
                    LocalCartBean bean = choosedBeans.get(position);
                    deleteGood(bean);
                    break;
                }
                case 1:
                    xRefreshView.setVisibility(View.VISIBLE);
                    goodsAdapter.notifyDataSetChanged();
                    iv_progress.setVisibility(View.GONE);
                    break;
                // Case 2 has no break on purpose. After the totals are rebuilt, it runs on into
                // case 3 so the category list is refreshed too. Adding a break here would leave
                // the category counts stale.
                case 2:
                    if (choosedAdapter != null) {
                        // The totals are rebuilt from the whole of choosedBeans every time, so
                        // they are zeroed first. Otherwise each refresh would add onto the
                        // previous sum.
                        customerBean.currentRecord.total = 0.0;
                        customerBean.currentRecord.count = 0;
                        for (LocalCartBean bean : choosedBeans) {
                            RecordBean currentRecord = customerBean.currentRecord;
                            // The int cast runs after each addition, so fractional quantities are
                            // cut off step by step. For example, count 2 plus goods_qty 1.5 gives
                            // 3.
                            currentRecord.count = (int) (currentRecord.count + bean.goods_qty);
                            double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
                            // Each line subtotal is rounded before it is added, and the running
                            // total is rounded again after each addition. For example, 3 × 2.335
                            // is rounded on its own, and then the sum is rounded.
                            double formatNumber = CommonUtils.getFormatNumber(bean.goods_qty * currentDinePrice);
                            customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total + formatNumber);
                        }
                        setTotal();
                        choosedAdapter.notifyDataSetChanged();
                    }
                    //继续刷新分类
                case 3:
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4: {
                    // A null list leaves the goods list empty rather than unchanged.
                    List<GoodsBean> list = (List<GoodsBean>) msg.obj;
                    goodsBeans.clear();
                    if (list != null) {
                        goodsBeans.addAll(list);
                    }
                    goodsAdapter.notifyDataSetChanged();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    break;
                }
                case 5:
                    if (msg.obj != null) {
                        List<GoodsBean> list = (List<GoodsBean>) msg.obj;
                        if (list != null && list.size() > 0) {
                            goodsBeans.addAll(list);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                    // The footer is cleared even when load-more returned nothing.
                    clearFooter();
                    break;
                case 6:
                    try {
                        // On a pad, this case does nothing.
                        if (!CommonFileds.isPad) {
                            ff_print.setVisibility(View.VISIBLE);
                            // For a local kitchen, the reconnect button is hidden and the confirm
                            // button is released at once with count 1.
                            if (localKitchen) {
                                btn_reTcpClient.setVisibility(View.GONE);
                                Message message = Message.obtain();
                                message.what = 10;
                                message.obj = 1;
                                countDownHandler_forbit_btnsure.sendMessage(message);
                            }
                            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    isCartPressed = false;
                    hmGoodsUpdateTimeStr.clear();
                    choosedAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    dineActivity.currentDineRecord = null;
                    if (closeFraFlag) {
                        // After 1 s, the fragment leaves only if the transfer list is non-null and
                        // empty. A null list keeps the user on this screen.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                getTransferChoosedBeansNoAdapter();
                                if (transferChoosedBeans != null && transferChoosedBeans.size() == 0) {
                                    dineActivity.dineFragment.doChangeTable();
                                    dineActivity.changeAndBack();
                                }
                            }
                        }.sendEmptyMessageDelayed(1, 1000);
                    }
                    promptDialog.dismiss();
                    printOrderFlag = false;
                    simpleMsgShowDialog.showDialog();
                    break;
                case 9:
                    promptDialog.showDialog(102, dineActivity.tip_print_order_menu, CommonFileds.DialogType.TYPE_CONFIRM);
                    break;
                case 10:
                    automaticPrint();
                    break;
                case 11:
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    break;
            }
        }
    };

    private boolean isSetted = false;//用来标识是否是第一次进来调用自动打印;true表示小票和标签等已经打印过或者已经监听;防止多次
    public ArrayList<String> insideGoodsList=new ArrayList<>();//内码
    private String insideGoodsFlag = null;//用来记录内部购自提
    public ArrayList<CreateOrderRequest.CartGoods> alCartGoods = new ArrayList<>();//用来记录所有的添加菜品到购物车里面去的,有多个相同的菜品的时候使用的
    /**
     * 转单确认的弹窗
     */
    View.OnClickListener kitchenDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_reSend:
                    transferKitchenDialog.dismiss();
                    // Resending takes two passes. With needGetPostList false, this branch only
                    // requests the printer list and returns. The resend itself runs only when it
                    // is entered again with the flag already true, and the flag is then reset to
                    // false.
                    if (CommonFileds.posFragment!=null) {
                        //先判断打印机是否有变更
                        if(!CommonFileds.posFragment.needGetPostList){
                            CommonFileds.posFragment.needGetPostList = true;
                            CommonFileds.posFragment.getPOSListFromServer(v);
                            return;
                        }

                        CommonFileds.posFragment.needGetPostList = false;
                        //刷新打印机
                        isResend = true;
                        localKitchen = false;
                        dineActivity.initPrinter();
                        // The selected cart ids are copied into a map keyed and valued by the same
                        // id. Repeated ids collapse to one entry.
                        hmSelectCartId.clear();
                        for (String s : alSelectCartId) {
                            hmSelectCartId.put(s, s);
                        }
                        // Pending countdown ticks from an earlier round are removed before a new
                        // transfer starts, so an old countdown cannot auto-confirm this one.
                        if(countDownHandler_forbit_btnsure!=null){
                            countDownHandler_forbit_btnsure.removeMessages(10);
                        }
                        if (countDownHandler != null) {
                            countDownHandler.removeMessages(1);
                        }
                        transferKitchenStep1();
                    }
                    break;
                case R.id.btn_reTcpClient:
                case R.id.btn_reTcpClient_pad:
                    //先获取打印机是否有变更
                    int tag;
                    // A view without a tag makes the int cast throw. Such a click is then treated
                    // as tag 0, a user click.
                    try {
                        tag = (int) v.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                        tag = 0;
                    }
                    if (CommonFileds.posFragment != null) {
                        // A user click first refreshes the printer list and stops. Only tag 1, or
                        // a second click after the refresh, goes on to reset the TCP client.
                        if (!CommonFileds.posFragment.needGetPostList && tag != 1) {
                            CommonFileds.posFragment.needGetPostList = true;
                            CommonFileds.posFragment.getPOSListFromServer(null);
                            return;
                        }
                        CommonFileds.posFragment.needGetPostList = false;
                        int tmpTag = 0;
                        try {
                            tmpTag = (int) v.getTag();
                        } catch (Exception e) {
                        }
                        TCPUtils.resetTcpClient(dineActivity, tmpTag);
                        // Setting the tag to -1 means the next click on this view is treated as a
                        // user click again.
                        v.setTag(-1);
                    }
                    break;
                case R.id.ll_print_order:
                    printOrderMenuAfterCartDetailsFlag = 1;
                    donePrintOrderMenuAfterCartDetails();
                    break;
                case R.id.btn_allTcpClient://平板打印所有打印机按钮
                    // The two sends are wrapped separately, so a failure while sending to the
                    // printers does not skip sending to the manager.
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
                case R.id.ll_replenish_transfer:
                    promptDialg_reverse.cancelOnTouch = true;
                    promptDialg_reverse.showDialog(3, dineActivity.str_tip_replenish, CommonFileds.DialogType.TYPE_CONFIRM);
                    break;
            }
        }
    };

    private boolean is_click_float_dialog = true;//默认可以连续点
    ArrayList<LocalCartBean> alSelectBean = new ArrayList<>();
    ArrayList<String> alSelectCartId = new ArrayList<>();
    public HashMap<String, String> hmGoodsUpdateTimeStr = new HashMap<>();
    HashMap<String, Integer> hmCartId = new HashMap<>();

    /**
     * 转单步骤
     */
    public int transferKitchenStep = 1;


    ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    int handleCartGoodsN = 0;
    Handler handleCartGoodsNHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cart is replaced before the print-paper data, and the automatic transfer click
            // comes after both. This way the transfer and handlePrintOrder see the new response.
            CartDetails4.CartDetailsResponse cartDetailsResponse = (CartDetails4.CartDetailsResponse) msg.obj;
            {//处理购物车的数据 开始
                choosedBeans.clear();
                if (cartDetailsResponse.list != null) {
                    choosedBeans.addAll(cartDetailsResponse.list);
                }
                choosedAdapter.selectedBean = choosedBeans.get(0);
                if (cartDetailsResponse.index_info != null) {
                    addCouponSuccess(cartDetailsResponse.index_info.card_price_all, cartDetailsResponse.index_info.card_arr);
                }
            }//处理购物车的数据 结束
            {//处理打印纸的数据 开始
                clearStampaBeans();
                if (cartDetailsResponse.printing_arr != null) {
                    addStampaToCartDetail(cartDetailsResponse.printing_arr);
                }
            }//处理打印纸的数据 结束

            if (customerBean.currentDineRecord.isAuto) {//自动转单
                tv_transf_kitchen.performClick();//点击转到厨房去/转单
            }

            handlePrintOrder();
        }
    };

    public List<String> alNames = new ArrayList<>();
    private List<TangShiTag> alTangshiTag = new ArrayList<>();
    public List<TangShiTag> alTangshiTagAll = new ArrayList<>();
    private HashMap<String, TangShiTag> hmTangshiTag = new HashMap<>();
    public List<TangShiTag> alTangshiTagAll_store = new ArrayList<>();
    private boolean isNew = false;
    int countDownNumber = 2;
    //倒计时结束后打印全部并检查打印机
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = ((Integer) msg.obj) - 1;
            if (count == 0) {
                tv_sec.setVisibility(View.GONE);
                btn_allTcpClient.performClick();
                printerHandler.sendEmptyMessageDelayed(1, 2000);
            } else {
                tv_sec.setText("" + count);
                msg = Message.obtain();
                msg.what = 1;
                msg.obj = count;
                countDownHandler.sendMessageDelayed(msg, 1000);
            }
            super.handleMessage(msg);
        }
    };
    //倒计时期间禁用确定按钮
    Handler countDownHandler_forbit_btnsure = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = ((Integer) msg.obj) - 1;
            if (count == 0) {
                dineActivity.forbit_btnsure = false;
                setBtnsureEnable(true);
                if (btn_sure != null) {
                    btn_sure.setText(dineActivity.str_sure);
                } else {
                    btn_transfer.setText(dineActivity.str_sure);
                }
                // This drops any tick still queued under what 10, so a second countdown running
                // alongside cannot confirm the transfer twice.
                countDownHandler_forbit_btnsure.removeMessages(10);
                if (!localKitchen) {
                    transferKitchenComplete();
                }
            } else {
                if (btn_sure != null) {
                    btn_sure.setText(dineActivity.str_sure + " " + count + " ");
                } else {
                    btn_transfer.setText(dineActivity.str_sure + " " + count + " ");
                }
                setBtnsureEnable(false);
                msg = Message.obtain();
                msg.what = 10;
                msg.obj = count;
                countDownHandler_forbit_btnsure.sendMessageDelayed(msg, 1000);
            }
            super.handleMessage(msg);
        }
    };
    private ArrayList<TheUserVoucher> userStampaVouchers = new ArrayList<>();
    public HashMap<String, GetCardBySn.CardBean> hmCardBeans = new HashMap<>();
    boolean needCountDownTimerStart = true;
    /**
     * The timer runs 10 s in 1 s ticks; only onFinish acts.
     */
    CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
            if (promptDialog != null) {
                // A dialog with flag 104 still showing stays open when the printer is not
                // connected, and its cancel and confirm buttons are shown for a reprint. Any other
                // dialog is simply dismissed.
                if (promptDialog.isShowing() && promptDialog.getFlag() == 104) {
                    if (CommonFileds.myPrinterStatus != CommonFileds.PRINTER_STATUS.PRINTER_CONNECTED) {
                        promptDialog.ll_cancel.setVisibility(View.VISIBLE);
                        promptDialog.ll_confirm.setVisibility(View.VISIBLE);
                        promptDialog.tv_msg.setText(dineActivity.str_sure_reprint);
                    } else {
                        promptDialog.dismiss();
                    }
                } else {
                    promptDialog.dismiss();
                }
            }
        }
    };
    String scanMemappid = "";
    String scanPaperSn = "";
    String stores_id = "";

    private DineActivity dineActivity;
    private Context context;
    private Gson gson;
    public CustomerDineBean customerBean;                // 当前正在操作的，或者说当前要讨论的usertag对应的CustomerBean;
    /**
     * StringBuffer synchronizes every call. Each append still mutates this one shared buffer, so
     * clear it before reusing it for new text.
     */
    private StringBuffer sb;
    /**
     * SimpleDateFormat is not thread-safe, because format and parse change its internal state.
     * Each of these instances should stay on one thread at a time.
     */
    private SimpleDateFormat sdf, sdf1;
    private DataBaseHelper dataBaseHelper;
    /**
     * This formatter is kept apart from sdf and sdf1, so changing its pattern does not affect
     * them.
     */
    private SimpleDateFormat dateFormat;
    private Date date;
    private List<GoodsCategoryBean> categoryBeans;
    /**
     * These lists are public, so other classes can change them directly. Code that caches their
     * size or iterates over them must expect that, and removing items while iterating with a
     * for-each loop throws ConcurrentModificationException.
     */
    public ArrayList<LocalCartBean> choosedBeans;
    public ArrayList<LocalCartBean> transferChoosedBeans;//为转入厨打而准备的数据，首次进入，清空，如果有好的，则添加

    private ArrayList<LocalCartBean> transferdBeans;//用于打印的已转订单数据

	/** 加入到点单的优惠券 */
	public ArrayList<GetCardBySn.CardBean> cardBeans;
    private List<GoodsBean> goodsBeans;     // 当前分类下的商品列表
    private int px_5, px_12;

    private String str_wait_num;
    private String str_order_sn;
    private String str_order_id;
    private String str_create_time;
    private String str_pay_time;
    private String str_cashier;
    private String str_pos;
    private String str_dialogue_id;
    private String str_payment;
    private String str_member_name;
    private String str_total_money2;
    private String str_paid_amount;
    private String str_change2;
    private String str_cash_coupon;
    private String str_printing;
    private String str_charge;
    private String str_order_type;
    private String str_refunds_operator;
    private String str_refunds_time;
    private String str_refunds_amount;
    private String str_table_name;
    private String str_service_fee_included;
    private String str_meal_number;
    private String str_order_number;
    private String str_phone;
    private String str_addr;
    private String str1;
    private String str2;
    private String str_change;
    private String strReprint;
    private String str_pos_id;
    private String str_cash_type;
    private String str_refunds2;
    private String str_surplus;
    public String str_print_time;
    public String str_good_common;
    public String str_store_common;
    private String str_exchange_rate;
    private String str_commission;
    private String str_pay_money2;
    private String str_handling_rate;
    private String str_refunds_part;
    private String str_refunds_all;
    private String str_refund_payment_method;
    private String str_refund_style;
    private String str_kitchen_packet_oversize;
    /**
     * The fragment registers itself on customerBean as its last fragment. It takes the category
     * from the last saved session, and a null saved name becomes "".
     */
    public DineChooseFragment(DineActivity dineActivity, CustomerDineBean customerBean) {
        context=this.dineActivity=dineActivity;
        this.gson = new Gson();
        this.customerBean=customerBean;
        this.sb=new StringBuffer();
        // Two display formats use dots, while dateFormat uses the dashed yyyy-MM-dd HH:mm:ss form.
        // These patterns are not interchangeable.
        this.sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        this.sdf1 = new SimpleDateFormat("yyyy.MM.dd");
        customerBean.lastFragment=this;
        this.dataBaseHelper = DataBaseHelper.getInstance(dineActivity);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.date = new Date();
        CommonFileds.currentPos.pos_cate_id=SessionManager.getLastPosCateId(dineActivity);
        String pos_cate_name=SessionManager.getLastPosCateName(dineActivity);
        if(pos_cate_name!=null){
            CommonFileds.currentPos.pos_cate_name=pos_cate_name;
        }else{
            CommonFileds.currentPos.pos_cate_name="";
        }
        currentCateId=CommonFileds.currentPos.pos_cate_id;
        categoryBeans = new ArrayList<>();

        this.choosedBeans = new ArrayList<>();
        this.transferChoosedBeans = new ArrayList<>();
        this.transferdBeans = new ArrayList<>();
        this.cardBeans = new ArrayList<>();
        goodsBeans = new ArrayList<>();
        px_5= CommonUtils.dip2px(context, 5);
        px_12= CommonUtils.dip2px(context, 12);
        initCartCountAnimation();

        str_wait_num=context.getString(R.string.str_wait_num);
        str_order_sn=context.getString(R.string.str_order_sn);
        str_order_id=context.getString(R.string.str_order_id);
        str_create_time=context.getString(R.string.str_create_time);
        str_pay_time=context.getString(R.string.str_pay_time);
        str_cashier=context.getString(R.string.str_cashier);
        str_pos=context.getString(R.string.str_pos);
        str_dialogue_id=context.getString(R.string.str_dialogue_id);
        str_payment=context.getString(R.string.str_payment);
        str_member_name=context.getString(R.string.str_member_name2);
        str_total_money2=context.getString(R.string.str_total_money2);
        str_paid_amount=context.getString(R.string.str_paid_amount);
        str_change2=context.getString(R.string.str_change2);
        // Some labels get a full-width colon appended here and others do not. Callers rely on
        // which ones already include it.
        str_cash_coupon=context.getString(R.string.str_cash_coupon)+"：";
        str_printing=context.getString(R.string.str_printing);
        str_charge=context.getString(R.string.str_charge);
        str_order_type=context.getString(R.string.str_order_type);
        str_refunds_operator=context.getString(R.string.str_refunds_operator);//退款操作人
        str_refunds_time=context.getString(R.string.str_refunds_time);//退款时间
        str_refunds_amount=context.getString(R.string.str_refunds_amount);//退款金额
        str_table_name=context.getString(R.string.str_table_name)+"："; //桌位名
        str_service_fee_included=context.getString(R.string.str_service_fee_included)+"：";//"含服务费";
        str_meal_number=context.getString(R.string.str_meal_number);//取餐号
        str_order_number=context.getString(R.string.str_order_number);//外卖单号
        str_phone=context.getString(R.string.str_phone);//电话
        str_addr=context.getString(R.string.str_addr);//地址
        str1=context.getString(R.string.str_total);//总计
        str2=context.getString(R.string.str_charge);//收款
        str_change=context.getString(R.string.str_change);//找零
        strReprint=context.getString(R.string.strReprint);//重印
        str_pos_id=context.getString(R.string.str_dialogue_id);//终端号
        str_cash_type=context.getString(R.string.str_cash_type);//付款类型
        str_refunds2=context.getString(R.string.str_refunds2)+"：";//退款
        str_surplus=context.getString(R.string.str_surplus);//剩余
        str_print_time=context.getString(R.string.str_print_time)+"：";//打印日期
        str_good_common=context.getString(R.string.str_good_common)+"：";// "商品合计";
        str_store_common=context.getString(R.string.str_store_common)+"：";// "商家合计";
        str_exchange_rate=context.getString(R.string.str_exchange_rate)+"：";// "汇率";
        str_commission=context.getString(R.string.str_commission)+"：";// "手续费"
        str_pay_money2=context.getString(R.string.str_pay_money2)+"：";// "支付金额";
        str_handling_rate=context.getString(R.string.str_handling_rate)+"：";// "手续费(比例)";
        str_refunds_part=context.getString(R.string.str_refunds_part);//部分退款
        str_refunds_all=context.getString(R.string.str_refunds_all);//整体退款
        str_refund_payment_method =context.getString(R.string.str_refund_payment_method)+"：";//退款支付方式
        str_refunds_amount=context.getString(R.string.str_refunds_amount);//退款金额
        str_refund_style=context.getString(R.string.str_refund_style)+"：";//退款方式
        str_kitchen_packet_oversize=context.getString(R.string.str_kitchen_packet_oversize);

    }

    /**
     * 手机竖屏模式点击返回
     */
    public void mobileVerticalBack () {
        // 返回至分类
        if (!CommonFileds.isPad) {
            // When the category list is hidden, back goes home instead and skips the pane switch
            // below.
            if (rv_category.getVisibility() == View.GONE) {
                iv_home.performClick();
                iv_food_back.setVisibility(View.GONE);
                return;
            }
            ll_left.setVisibility(View.VISIBLE);
            ll_right.setVisibility(View.GONE);
            if (isEditShowing()) {
                tv_meal_cancel.performClick();
                view_flavor.setVisibility(View.GONE);
            }
            isCartPressed = true;
            choosedAdapter.notifyDataSetChanged();
            // Message 7 is posted 2000 ms after the cart-pressed state is set.
            handler.sendEmptyMessageDelayed(7, 2000);
        }
    }

    /**初始化购物车数量动画*/
    private void initCartCountAnimation () {
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1, 1.5f, 1, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);  // 相对自身50%的位置
        scaleAnimation1.setDuration(1000);
        scaleAnimation1.setRepeatCount(0);
        scaleAnimation1.setFillAfter(true);

        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.5f, 1, 1.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);  // 相对自身50%的位置
        scaleAnimation2.setDuration(1000);
        scaleAnimation2.setRepeatCount(0);
        scaleAnimation2.setFillAfter(true);
        // shareInterpolator is false, so each scale keeps its own interpolator. Both are centred
        // on the view by the 0.5 pivots.
        cartCountAnimationSet = new AnimationSet(false);
        cartCountAnimationSet.addAnimation(scaleAnimation1);
        cartCountAnimationSet.addAnimation(scaleAnimation2);
        // The set's fillAfter(false) is passed down to its children, so the view returns to normal
        // size when it ends.
        cartCountAnimationSet.setFillAfter(false);
        cartCountAnimationSet.setRepeatCount(0);
    }

    @Override
    public void onResume() {
        // onResume also runs while this fragment is hidden, so the activity state is only updated
        // when it is actually shown.
        if (isVisible()) {
            dineActivity.setTitleBarVisibility(View.GONE);
            dineActivity.dineFragment.currentDineBean.lastFragment = this;
            dineActivity.chooseShowNow = true;

            // The cart is reloaded once per flag. Clearing it afterwards stops the next resume or
            // show from fetching again.
            if (dineActivity.needGetCart) {
                doneCartDetails();
                dineActivity.needGetCart = false;
            }

            dineActivity.setReceiptBtStatus();
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {

            dineActivity.chooseShowNow = true;

            if (dineActivity.needGetCart) {
                doneCartDetails();
                dineActivity.needGetCart = false;
            }

            dineActivity.setReceiptBtStatus();

        } else {
            // Hiding this fragment closes the check-order dialog and the receipt image so they do
            // not stay over other screens.
            if (dineActivity.checkOrderDialog.isShowing()) {
                dineActivity.checkOrderDialog.dismiss();
            }

            dineActivity.tv_receipt_img.setVisibility(View.GONE);
        }
    }


    public void doneCartDetails () {
        // Each call overwrites askTime, so only the stamp of the latest request is kept.
        askTime = System.currentTimeMillis();
        cartDetails(askTime);
    }

    public void doneCartDetails1() {
        askTime = System.currentTimeMillis();
        cartDetails1(askTime);
    }

    public void donePrintOrderMenuAfterCartDetails() {
        askTime = System.currentTimeMillis();
        printOrderMenuAfterCartDetails(askTime);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.e("posdebug", "显示封面");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dine_choose, container, false);

        setWeight(view, R.id.ll_left, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);

        // customerBean must already be set, because initIsSplitDel reads its currentDineRecord
        // before the views are built.
        initIsSplitDel();

        init(view);

        initDialog();

        getLocalData();

        updateShowMember();

        initSetGoodsCountDialog();

        getSellOutGoods();

        getCoupons();

        // This static reference is cleared again in onDestroy.
        CommonFileds.dineChooseFragment = this;

        CommonFileds.dineActivity.setTvTime();

        //关闭餐桌状态窗口
        CommonFileds.dineActivity.dineFragment.dineTableDialog.dismiss();

        return view;
    }

    /**
     * 按当前餐单的支付类型和状态设置 is_split_del
     */
    private void initIsSplitDel() {
        pay_type = customerBean.currentDineRecord.pay_type;
        int status = customerBean.currentDineRecord.status;
        // Only pay_type 1 with status 4 sets this to false; in every other case is_split_del stays
        // null, not false.
        if (pay_type == 1 && status == 4) {
            is_split_del = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CommonFileds.dineChooseFragment = null;

        if (mFloatLayout != null) {
            // removeView throws if the layout is not attached. The exception is only logged so
            // destruction continues.
            try {
                mWindowManager.removeView(mFloatLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Finds and sizes the views under parentView. Sizes come from CommonFileds screen size, isPad
     * and the two weight lists. dineActivity, customerBean (with tableBean and currentDineRecord),
     * categoryBeans and goodsBeans are all dereferenced here, so they must be set first.
     */
    private void init(View parentView) {
        choosedLayoutManager = new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false);
        float[] order_weight_list = CommonFileds.ORDER_WEIGHT_LIST;
        // The left part gets weight [1] out of the total, truncated to int. For example, a width
        // of 1200 with weights 3 and 2 gives 1200 * 2 / 5 = 480.
        int rv_category_width = (int) ((CommonFileds.screenWidth) * order_weight_list[1] / (order_weight_list[0] + order_weight_list[1]));

        // 16dp is the spacing added per grid column. Half of it is the padding around both grids.
        int rv_max_height = CommonUtils.dp2px(dineActivity, (float) (16.0));
        int margin = rv_max_height / 2;
        // Both grids use the same column count: 3 on phones, 5 on pads.
        int count = 3;
        if (CommonFileds.isPad) {
            count = 5;

        } else {
            // On phones the screen height replaces that share, so every width below is based on
            // screenHeight.
            rv_category_width = CommonFileds.screenHeight;
        }
        intRecyclerView(parentView);
        xRefreshView = (XRefreshView) parentView.findViewById(R.id.xRefreshView);
        goodsRefreshView = (XRefreshView) parentView.findViewById(R.id.goodsRefreshView);
        rv_category = (RecyclerView) parentView.findViewById(R.id.rv_category);
        rv_goods = (RecyclerView) parentView.findViewById(R.id.rv_goods);

        // The padding must be set before the getPaddingLeft/getPaddingRight calls below, or the
        // item widths would ignore it.
        rv_category.setPadding(margin, margin, margin, margin);
        rv_category.setLayoutManager(new GridLayoutManager(dineActivity, count));
        rv_goods.setPadding(margin, margin, margin, margin);
        rv_goods.setLayoutManager(new GridLayoutManager(dineActivity, count));

        initXRefreshView();
        initgoodsRefreshView();
        // item width: usable width minus the spacing of every column, split over the columns
        int categorywidth = rv_category_width - rv_category.getPaddingLeft() - rv_category.getPaddingRight();
        // Integer division drops the remainder. For example, 480 wide with 16px padding and 32px
        // spacing gives (448 - 96) / 3 = 117.
        int categoryitemwidth = (categorywidth - (rv_max_height * count)) / count;
        categoryAdapter = new GoodsCategoryAdapter(dineActivity, this, rv_category, categoryBeans, categoryitemwidth, margin);
        rv_category.setAdapter(categoryAdapter);

        int goodswidth = rv_category_width - rv_goods.getPaddingLeft() - rv_goods.getPaddingRight();
        // Same formula as the category items, so goods and categories line up at equal widths.
        int goodsitemwidth = (goodswidth - (rv_max_height * count)) / count;
        goodsAdapter = new GoodsAdapter(dineActivity, this, goodsBeans, goodsitemwidth, margin);
        rv_goods.setAdapter(goodsAdapter);

        // Weights for splitting the counter area, used once the left width is final.
        float[] order_counter_weight = CommonFileds.ORDER_COUNTER_WEIGHT;
        view_input = parentView.findViewById(R.id.view_input);
        ll_normal_input = parentView.findViewById(R.id.ll_normal_input);

        ll_input_left = parentView.findViewById(R.id.ll_input_left);
        view_middle = parentView.findViewById(R.id.view_middle);
        ll_ordering = parentView.findViewById(R.id.ll_ordering);
        tv_switch = (TextView) parentView.findViewById(R.id.tv_switch);

        tv_print = (TextView) parentView.findViewById(R.id.tv_print);
        tv_take_status = (TextView) parentView.findViewById(R.id.tv_take_status);
        take_status = (TextView) parentView.findViewById(R.id.take_status);
        ll_member = (LinearLayout) parentView.findViewById(R.id.ll_member);
        iv_member = (ImageView) parentView.findViewById(R.id.iv_member);
        tv_member = (TextView) parentView.findViewById(R.id.tv_member);

        ll_coupon = (LinearLayout) parentView.findViewById(R.id.ll_coupon);

        tv_coupon = (TextView) parentView.findViewById(R.id.tv_coupon);
        iv_coupon = (ImageView) parentView.findViewById(R.id.iv_coupon);

        tv_place_order = (TextView) parentView.findViewById(R.id.tv_place_order);
        tv_check_out = (TextView) parentView.findViewById(R.id.tv_check_out);

        ll_print_kitchen = (LinearLayout) parentView.findViewById(R.id.ll_print_kitchen);

        tv_transf_kitchen = (TextView) parentView.findViewById(R.id.tv_transf_kitchen);
        tv_print_kitchen = (TextView) parentView.findViewById(R.id.tv_print_kitchen);

        tv_close = (TextView) parentView.findViewById(R.id.tv_close);
        ll_print_finish = (LinearLayout) parentView.findViewById(R.id.ll_print_finish);
        ll_print_kitchen_finish = (LinearLayout) parentView.findViewById(R.id.ll_print_kitchen_finish);

        ll_replenish = (LinearLayout) parentView.findViewById(R.id.ll_replenish);
        ll_place_order = (LinearLayout) parentView.findViewById(R.id.ll_place_order);
        ll_take_status = (LinearLayout) parentView.findViewById(R.id.ll_take_status);
        ll_close = (LinearLayout) parentView.findViewById(R.id.ll_close);

        // Type 1 tables hide switch, print and kitchen print. ll_replenish starts hidden for every
        // type.
        switch (customerBean.tableBean.type) {
            case 1:
                tv_switch.setVisibility(View.GONE);
                tv_print.setVisibility(View.GONE);
                ll_print_kitchen.setVisibility(View.GONE);
                ll_replenish.setVisibility(View.GONE);
                break;
            default:
                tv_switch.setVisibility(View.VISIBLE);
                tv_print.setVisibility(View.VISIBLE);
                ll_print_kitchen.setVisibility(View.VISIBLE);
                ll_replenish.setVisibility(View.GONE);
                break;
        }
        chargeReplenishViewAnimation(ll_replenish);

        // 11dp padding on all sides of view_input. The width calculation below subtracts it twice.
        int inputMargin = CommonUtils.dp2px(dineActivity, (float) (11));
        view_input.setPadding(inputMargin, inputMargin, inputMargin, inputMargin);
        int normal_input_width = CommonFileds.screenWidth - rv_category_width - inputMargin * 2;
        // The counter area is what remains of the screen width after the left part and the
        // horizontal padding of view_input. The normal input takes weight [0] of it.
        int normal_width = (int) (normal_input_width * order_counter_weight[0] / (order_counter_weight[0] + order_counter_weight[1]));
        // margin is reused here as 5dp, replacing the 8dp grid margin for every size below.
        margin = CommonUtils.dp2px(dineActivity, (float) (5));
        int inner_margin = margin / 2;
        // Four columns with five gaps. For example, normal_width 507 and margin 10 give (507 - 50)
        // / 4 = 114.
        int unit = (normal_width - 5 * margin) / 4;
        // A double cell covers two columns plus their gaps. With unit 114 and margin 10 that is
        // 248.
        int big_unit = unit * 2 + 2 * margin;
        // Member and coupon icons are square at 85% of a unit, so 114 gives 96.
        int height = (int) (unit * 0.85F);
        setViewLayoutParams(iv_member, height, height, 0, 0, 0, 0);
        iv_member.setClickable(true);
        iv_member.setOnClickListener(this);
        setViewLayoutParams(iv_coupon, height, height, 0, 0, 0, 0);
        // Only the member icon reacts to clicks. The coupon icon is sized the same but stays
        // inert.
        iv_coupon.setClickable(false);
        tv_amount = (TextView) parentView.findViewById(R.id.tv_amount);
        tv_add = (TextView) parentView.findViewById(R.id.tv_add);
        tv_sub = (TextView) parentView.findViewById(R.id.tv_sub);
        tv_clear = (TextView) parentView.findViewById(R.id.tv_clear);
        setViewLayoutParams(tv_switch, big_unit, unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_print, big_unit, unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(ll_close, big_unit, unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(ll_print_kitchen, big_unit, unit, inner_margin, inner_margin, inner_margin, inner_margin);
        // The two kitchen buttons share ll_print_kitchen's width, each half minus inner_margin.
        // The left one has no left margin, so the pair fits the double cell.
        setViewLayoutParams(tv_transf_kitchen, (big_unit / 2) - inner_margin, unit, 0, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_print_kitchen, (big_unit / 2) - inner_margin, unit, inner_margin, inner_margin, inner_margin, inner_margin);

        // Two rows tall: two units plus the gap between them. ll_place_order below uses the same
        // height.
        setViewLayoutParams(ll_take_status, big_unit, unit * 2 + margin, inner_margin, inner_margin, inner_margin, inner_margin);
        // The 1.3 factor is truncated to int, so 114 gives 148.
        setViewLayoutParams(tv_amount, (int) (1.3 * unit), unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_add, (int) (1.3 * unit), unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_sub, (int) (1.3 * unit), unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_clear, (int) (1.3 * unit), unit, inner_margin, inner_margin, inner_margin, inner_margin);
        // Member and coupon rows are full width and one unit tall, separated by inner_margin.
        setViewLayoutParams(ll_member, LinearLayout.LayoutParams.MATCH_PARENT, unit, 0, 0, 0, inner_margin);
        setViewLayoutParams(ll_coupon, LinearLayout.LayoutParams.MATCH_PARENT, unit, 0, inner_margin, 0, inner_margin);
        setViewLayoutParams(ll_place_order, LinearLayout.LayoutParams.MATCH_PARENT, 2 * unit + margin, 0, inner_margin, 0, 0);
        ll_takefood_input = parentView.findViewById(R.id.ll_takefood_input);

        btn_take_status = (Button) parentView.findViewById(R.id.btn_take_status);
        btn_close = (Button) parentView.findViewById(R.id.btn_close);
        btn_take_status.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        ll_normal_finish = parentView.findViewById(R.id.ll_normal_finish);

        btn_close_finish = (Button) parentView.findViewById(R.id.btn_close_finish);
        btn_close_finish.setOnClickListener(this);
        ll_canceled_input = parentView.findViewById(R.id.ll_canceled_input);
        btn_canceled_finish = (Button) parentView.findViewById(R.id.btn_canceled_finish);
        btn_canceled_finish.setOnClickListener(this);

        ll_print_finish.setOnClickListener(this);
        ll_print_kitchen_finish.setOnClickListener(this);

        initPayedPrint(parentView);

        btn_eorc = (Button) parentView.findViewById(R.id.btn_eorc);
        ll_remark = parentView.findViewById(R.id.ll_remark);

        tv_remark = (TextView) parentView.findViewById(R.id.tv_remark);
        tv_memo = (TextView) parentView.findViewById(R.id.tv_memo);

        initIndexInfoView(parentView);

        view_lock = parentView.findViewById(R.id.view_lock);
        ll_remark_more = (LinearLayout) parentView.findViewById(R.id.ll_remark_more);
        ll_remark_more.setOnClickListener(this);
        iv_lock_more = (ImageView) parentView.findViewById(R.id.iv_lock_more);
        iv_lock_more.setOnClickListener(this);
        ll_lock_more = (LinearLayout) parentView.findViewById(R.id.ll_lock_more);
        tv_lock_name = (TextView) parentView.findViewById(R.id.tv_lock_name);
        tv_lock_time = (TextView) parentView.findViewById(R.id.tv_lock_time);
        iv_lock = (ImageView) parentView.findViewById(R.id.iv_lock);
        pop_layout_lock = parentView.findViewById(R.id.pop_layout_lock);
        tv_forced_unlocking = (TextView) parentView.findViewById(R.id.tv_forced_unlocking);
        tv_forced_unlocking.setOnClickListener(this);
        btn_eorc.setOnClickListener(this);

        // Data is loaded here only for a type 2 record with status 4, or for status 2 of any type.
        // Other records show the grids without a getData call.
        int dinetype = customerBean.currentDineRecord.type;
        int dinestatus = customerBean.currentDineRecord.status;
        if (dinetype == 2 && dinestatus == 4) {
            getData();

        } else if (dinestatus == 2) {
            getData();
        }

        initFirstPayView(parentView);

        switchInput();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_ordering.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(inner_margin, inner_margin, inner_margin, inner_margin);


        ll_dine = (LinearLayout) parentView.findViewById(R.id.ll_dine);

        ll_location = (LinearLayout) parentView.findViewById(R.id.ll_location);
        ll_food_location = (LinearLayout) parentView.findViewById(R.id.ll_food_location);
        ll_food_location.setOnClickListener(this);
        tv_food_location = (TextView) parentView.findViewById(R.id.tv_food_location);
        tv_food_location_last_four = (TextView) parentView.findViewById(R.id.tv_food_location_last_four);
        iv_food_back = (ImageView) parentView.findViewById(R.id.iv_food_back);
        tv_location = (TextView) parentView.findViewById(R.id.tv_location);
        tv_last_four = (TextView) parentView.findViewById(R.id.tv_last_four);

        tv_person_count = (TextView) parentView.findViewById(R.id.tv_person_count);
        tv_create_time = (TextView) parentView.findViewById(R.id.tv_create_time);

        ll_take = (LinearLayout) parentView.findViewById(R.id.ll_take);

        ll_table_flag = (LinearLayout) parentView.findViewById(R.id.ll_table_flag);

        tv_flag_last_four = (TextView) parentView.findViewById(R.id.tv_flag_last_four);
        tv_table_flag = (TextView) parentView.findViewById(R.id.tv_table_flag);
        tv_wait_num = (TextView) parentView.findViewById(R.id.tv_wait_num);
        view_more_options = parentView.findViewById(R.id.view_more_options);
        iv_more = (ImageView) parentView.findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        tv_table_flag_status = (TextView) parentView.findViewById(R.id.tv_table_flag_status);

        tv_order_msg3 = (TextView) parentView.findViewById(R.id.tv_order_msg3);
        initDrawBackAdapter(parentView);
        view_total_line = (TextView) parentView.findViewById(R.id.view_total_line);
        tv_goods_count = (TextView) parentView.findViewById(R.id.tv_goods_count);

        tv_total = (TextView) parentView.findViewById(R.id.tv_total);
        // The total starts at zero with the currency flag. view_total_line copies this text once,
        // below.
        tv_total.setText(dineActivity.str_total + "：" + dineActivity.str_rmb_flag + "0.00");

        tv_detailed = (TextView) parentView.findViewById(R.id.tv_detailed);
        tv_share = (TextView) parentView.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(this);
        // The text is copied only at this point; later changes to tv_total are not mirrored here.
        view_total_line.setText(tv_total.getText());
        // The goods count starts empty rather than at 0.
        tv_goods_count.setText("");
        tv_detailed.setOnClickListener(this);
        ll_category = (LinearLayout) parentView.findViewById(R.id.ll_category);
        iv_home = (ImageView) parentView.findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        tv_category = (TextView) parentView.findViewById(R.id.tv_category);

        ll_show_type = (LinearLayout) parentView.findViewById(R.id.ll_show_type);

        iv_img = (ImageView) parentView.findViewById(R.id.iv_img);
        iv_text = (ImageView) parentView.findViewById(R.id.iv_text);
        tv_show_type = (TextView) parentView.findViewById(R.id.tv_show_type);
        ll_show_type.setOnClickListener(this);

        rl_cart = (RelativeLayout) parentView.findViewById(R.id.rl_cart);
        iv_cart = (ImageView) parentView.findViewById(R.id.iv_cart);
        tv_cart_count = (TextView) parentView.findViewById(R.id.tv_cart_count);

        rl_cart_bottom = (RelativeLayout) parentView.findViewById(R.id.rl_cart_bottom);
        iv_cart_bottom = (ImageView) parentView.findViewById(R.id.iv_cart_bottom);
        tv_cart_count_bottom = (TextView) parentView.findViewById(R.id.tv_cart_count_bottom);

        rl_search = (RelativeLayout) parentView.findViewById(R.id.rl_search);

        et_search = (EditText) parentView.findViewById(R.id.et_search);


        // Phones have no search row and show both cart entries instead.
        if (!CommonFileds.isPad) {
            rl_search.setVisibility(View.GONE);
            rl_cart.setVisibility(View.VISIBLE);
            rl_cart_bottom.setVisibility(View.VISIBLE);
        }
        iv_close = (ImageView) parentView.findViewById(R.id.iv_close);
        iv_progress = (ImageView) parentView.findViewById(R.id.iv_progress);
        ll_category.post(new Runnable() {
            @Override
            public void run() {
                ll_category.getHeight();

            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
            }
        });
        // Posted so that et_search has been laid out; before that getHeight returns 0. The clear
        // icon takes the box height with a quarter of it as top and bottom padding, so 88 gives
        // 22.
        et_search.post(new Runnable() {
            @Override
            public void run() {
                int margin = CommonUtils.dp2px(dineActivity, (float) (10));
                int margin_2 = CommonUtils.dp2px(dineActivity, (float) (2));
                iv_close.getLayoutParams().height = et_search.getHeight();
                int _2margin = et_search.getHeight() / 4;
                iv_close.setPadding(margin, _2margin, margin_2, _2margin);
            }
        });
        // The box starts disabled. The watcher still fires on programmatic setText, such as the
        // clear icon setting an empty string.
        et_search.setEnabled(false);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the box holds text.
                if (et_search.getText().length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else iv_close.setVisibility(View.GONE);
                // One-shot flag: when isClickHome is set, the next text change only resets it and
                // skips reloading the goods.
                if (isClickHome) {
                    isClickHome = false;

                } else {
                    // Reloads from the local database for currentCateId, where 0 means no category
                    // is selected. goodsBeans is refilled in place rather than reassigned before
                    // the adapter is notified.
                    List<GoodsBean> goodsList = getLocalGoodsET(dataBaseHelper, currentCateId, 0);
                    goodsBeans.clear();
                    goodsBeans.addAll(goodsList);
                    goodsAdapter.notifyDataSetChanged();

                }

            }
        });
        tv_category.setVisibility(View.GONE);
        // A non-zero pos_cate_id fixes this POS to one category. Its name replaces the category
        // grid, and phones also get iv_food_back.
        if (CommonFileds.currentPos.pos_cate_id != 0) {
            tv_category.setText(CommonFileds.currentPos.pos_cate_name + "");
            tv_category.setVisibility(View.VISIBLE);
            rv_category.setVisibility(View.GONE);
            if (!CommonFileds.isPad) {
                iv_food_back.setVisibility(View.VISIBLE);
            }
        } else {
            tv_category.setVisibility(View.GONE);
            rv_category.setVisibility(View.VISIBLE);
        }
        judgeViewType();
        initMealView(parentView);
        tv_coupon.setText(dineActivity.str_cash_coupon);
        tv_amount.setText(dineActivity.str_amount);
        tv_clear.setText(dineActivity.str_del);
        et_search.setHint(dineActivity.str_search_goods);
        tv_meal_delete.setText(dineActivity.str_delete);
        tv_meal_cancel.setText(dineActivity.str_cancel);
        tv_meal_add.setText(dineActivity.str_add);
        tv_meal_prompt.setText(dineActivity.str_msg3);
        switchView();
        view_input.setOnClickListener(this);
        ll_left = (LinearLayout) parentView.findViewById(R.id.ll_left);
        ll_right = (RelativeLayout) parentView.findViewById(R.id.ll_right);
        ll_left_top = (LinearLayout) parentView.findViewById(R.id.ll_left_top);
        iv_cart.setOnClickListener(this);
        rl_cart_bottom.setOnClickListener(this);

        ll_none_food = (LinearLayout) parentView.findViewById(R.id.ll_none_food);

        ll_cart_order = (LinearLayout) parentView.findViewById(R.id.ll_cart_order);
        ll_cart_order.setOnClickListener(this);
        ll_right_part_dinechoose = (LinearLayout) parentView.findViewById(R.id.ll_right_part_dinechoose);
        // Phones drop the right pane, home and show-type switch, and show the food location row
        // instead. The meal buttons get phone padding.
        if (!CommonFileds.isPad) {
            tv_place_order.setText(dineActivity.str_order);
            ll_right.setVisibility(View.GONE);
            iv_home.setVisibility(View.GONE);
            ll_show_type.setVisibility(View.GONE);
            ll_food_location.setVisibility(View.VISIBLE);
            tv_meal_delete.setPadding(px_5, px_12, px_5, px_12);
            tv_meal_cancel.setPadding(px_5, px_12, px_5, px_12);
            tv_meal_add.setPadding(px_5, px_12, px_5, px_12);
            tv_meal_flavor.setPadding(px_5, px_12, px_5, px_12);
            LinearLayout.LayoutParams layoutParam_show_type = (LinearLayout.LayoutParams) ll_show_type.getLayoutParams();
            // ll_show_type keeps a 5dp left margin even though it is hidden on phones, so it lines
            // up if shown again.
            layoutParam_show_type.setMargins(CommonUtils.dip2px(context, (float) 5), 0, 0, 0);


        }
        CommonUtils.setWaterRippleForView(dineActivity, tv_detailed);
        CommonUtils.setWaterRippleForView(dineActivity, tv_share);

    }

    private void initDrawBackAdapter(View view) {
        ll_order_msg3 = (LinearLayout) view.findViewById(R.id.ll_order_msg3);
        tv_order_msg3 = (TextView) view.findViewById(R.id.tv_order_msg3);
        rv_drawback_arr = (RecyclerView) view.findViewById(R.id.rv_drawback_arr);
        // Vertical scrolling is turned off in the layout manager, so the list never scrolls on its
        // own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        drawbackAdapter = new DrawbackAdapter(context, new ArrayList<>());
        rv_drawback_arr.setLayoutManager(linearLayoutManager);
        rv_drawback_arr.setAdapter(drawbackAdapter);
    }

    private void initIndexInfoView(View view) {
        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        tv_pick_up_time = (TextView) view.findViewById(R.id.tv_pick_up_time);
        ll_people_msg = (LinearLayout) view.findViewById(R.id.ll_people_msg);
        ll_people_msg.setOnClickListener(this);
        showPepopleMsgGone();
    }

    private void initFirstPayView(View view) {
        view_first_pay = view.findViewById(R.id.view_first_pay);
        ll_switch_firstpay = (LinearLayout) view.findViewById(R.id.ll_switch_firstpay);
        ll_print_firstpay = (LinearLayout) view.findViewById(R.id.ll_print_firstpay);
        tv_transf_kitchen_firstpay = (TextView) view.findViewById(R.id.tv_transf_kitchen_firstpay);
        tv_print_kitchen_firstpay = (TextView) view.findViewById(R.id.tv_print_kitchen_firstpay);
        ll_member_firstpay = (LinearLayout) view.findViewById(R.id.ll_member_firstpay);
        ll_close_firstpay = (LinearLayout) view.findViewById(R.id.ll_close_firstpay);
        iv_member_firstpay = (ImageView) view.findViewById(R.id.iv_member_firstpay);
        tv_member_firstpay = (TextView) view.findViewById(R.id.tv_member_firstpay);

        ll_switch_firstpay.setOnClickListener(this);
        ll_print_firstpay.setOnClickListener(this);
        tv_transf_kitchen_firstpay.setOnClickListener(this);
        tv_print_kitchen_firstpay.setOnClickListener(this);
        ll_member_firstpay.setOnClickListener(this);
        ll_close_firstpay.setOnClickListener(this);
    }

    private void showPepopleMsgGone() {
        tv_mobile.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        tv_order_name.setVisibility(View.GONE);
        tv_email.setVisibility(View.GONE);
        tv_pick_up_time.setVisibility(View.GONE);
    }

    private void showTransferPepopleMsgGone() {
        tv_transfer_memo.setVisibility(View.GONE);
        tv_transfer_mobile.setVisibility(View.GONE);
        tv_transfer_address.setVisibility(View.GONE);
        tv_transfer_order_name.setVisibility(View.GONE);
        tv_transfer_email.setVisibility(View.GONE);
        tv_transfer_pick_up_time.setVisibility(View.GONE);
    }

    private void initPayedPrint(View view) {
        btn_print_payed = (Button) view.findViewById(R.id.btn_print_payed);
        btn_print_payed.setOnClickListener(this);
        btn_print_payed_waimai = (Button) view.findViewById(R.id.btn_print_payed_waimai);
        btn_print_payed_waimai.setOnClickListener(this);
    }

    /**
     * Shows the canceled panel for status codes 0 and 5 and hides it otherwise; callers return
     * early on true so no other panel is changed.
     */
    private boolean setCanceledInputView() {
        boolean isCanceledInputView = (customerBean.currentDineRecord.table_flag_status_code == 0 || customerBean.currentDineRecord.table_flag_status_code == 5);
        if (isCanceledInputView) {
            ll_canceled_input.setVisibility(View.VISIBLE);
        } else {
            ll_canceled_input.setVisibility(View.GONE);
        }
        return isCanceledInputView;
    }

    /**
     * Picks which input panel shows for the current record. Type 2 uses the take-food panel; every
     * other type uses the normal or finished panel.
     */
    public void switchInput() {
        boolean isCanceledInputView = setCanceledInputView();
        if (isCanceledInputView) return;

        if (customerBean.currentDineRecord.type == 2) {
            tv_switch.setVisibility(View.GONE);
            tv_print.setVisibility(View.GONE);
            ll_replenish.setVisibility(View.GONE);
            ll_normal_finish.setVisibility(View.GONE);
            // Status 4 shows "wait" and offers a change to "finish"; status 2 below is the
            // reverse.
            if (customerBean.currentDineRecord.status == 4) {
                String str_stauts_0 = context.getString(R.string.take_status, dineActivity.take_food_wait);
                String str_stauts_2 = context.getString(R.string.change_to_status, dineActivity.take_food_finish);
                tv_take_status.setText(dineActivity.take_food_wait);
                take_status.setText(str_stauts_0);
                btn_take_status.setText(str_stauts_2);

                ll_takefood_input.setVisibility(View.VISIBLE);/*取餐状态栏*/
                ll_take_status.setVisibility(View.VISIBLE);/*设置取餐状态按钮*/
                ll_normal_input.setVisibility(View.GONE);

            } else if (customerBean.currentDineRecord.status == 2) {
                String str_stauts_0 = context.getString(R.string.take_status, dineActivity.take_food_finish);
                String str_stauts_2 = context.getString(R.string.change_to_status, dineActivity.take_food_wait);

                tv_take_status.setText(dineActivity.take_food_finish);
                take_status.setText(str_stauts_0);
                btn_take_status.setText(str_stauts_2);
                ll_takefood_input.setVisibility(View.VISIBLE);/*取餐状态栏*/
                ll_take_status.setVisibility(View.VISIBLE);/*设置取餐状态按钮*/
                ll_normal_input.setVisibility(View.GONE);
            } else {
                ll_takefood_input.setVisibility(View.GONE);
                ll_take_status.setVisibility(View.GONE);
                ll_normal_input.setVisibility(View.VISIBLE);
            }

        } else {
            tv_switch.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.VISIBLE);
            ll_replenish.setVisibility(View.GONE);
            ll_takefood_input.setVisibility(View.GONE);
            ll_take_status.setVisibility(View.GONE);
            // Status 2 shows the finished panel in place of the normal input.
            if (customerBean.currentDineRecord.status == 2) {
                ll_normal_input.setVisibility(View.GONE);
                ll_normal_finish.setVisibility(View.VISIBLE);
            } else {
                ll_normal_input.setVisibility(View.VISIBLE);
                ll_normal_finish.setVisibility(View.GONE);
            }
        }

        chargeReplenishViewAnimation(ll_replenish);
    }

    /**
     * Same as switchInput, except that for types other than 2 the lock flag and split state also
     * choose between the normal input, the first-pay panel and the finished panel.
     */
    public void switchInputByLock(int is_lock) {
        boolean isCanceledInputView = setCanceledInputView();
        if (isCanceledInputView) return;

        if (customerBean.currentDineRecord.type == 2) {
            tv_switch.setVisibility(View.GONE);
            tv_print.setVisibility(View.GONE);
            ll_replenish.setVisibility(View.GONE);
            ll_normal_finish.setVisibility(View.GONE);
            if (customerBean.currentDineRecord.status == 4) {
                String str_stauts_0 = context.getString(R.string.take_status, dineActivity.take_food_wait);
                String str_stauts_2 = context.getString(R.string.change_to_status, dineActivity.take_food_finish);
                tv_take_status.setText(dineActivity.take_food_wait);
                take_status.setText(str_stauts_0);
                btn_take_status.setText(str_stauts_2);

                ll_takefood_input.setVisibility(View.VISIBLE);/*取餐状态栏*/
                ll_take_status.setVisibility(View.VISIBLE);/*设置取餐状态按钮*/
                ll_normal_input.setVisibility(View.GONE);

            } else if (customerBean.currentDineRecord.status == 2) {
                String str_stauts_0 = context.getString(R.string.take_status, dineActivity.take_food_finish);
                String str_stauts_2 = context.getString(R.string.change_to_status, dineActivity.take_food_wait);

                tv_take_status.setText(dineActivity.take_food_finish);
                take_status.setText(str_stauts_0);
                btn_take_status.setText(str_stauts_2);
                ll_takefood_input.setVisibility(View.VISIBLE);/*取餐状态栏*/
                ll_take_status.setVisibility(View.VISIBLE);/*设置取餐状态按钮*/
                ll_normal_input.setVisibility(View.GONE);
            } else {
                ll_takefood_input.setVisibility(View.GONE);
                ll_take_status.setVisibility(View.GONE);
                ll_normal_input.setVisibility(View.VISIBLE);
            }

        } else {
            tv_switch.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.VISIBLE);
            ll_replenish.setVisibility(View.GONE);
            ll_takefood_input.setVisibility(View.GONE);
            ll_take_status.setVisibility(View.GONE);
            if (customerBean.currentDineRecord.status == 2) {
                ll_normal_input.setVisibility(View.GONE);
                ll_normal_finish.setVisibility(View.VISIBLE);
                view_first_pay.setVisibility(View.GONE);
            } else if (is_lock == 1) {
                btn_eorc.setVisibility(View.VISIBLE);
                // isExpand is false while the panels are shown (see expandOrCollapse), so the
                // normal input is only reopened in that state.
                if (!isExpand) {
                    ll_normal_input.setVisibility(View.VISIBLE);
                }

                ll_normal_finish.setVisibility(View.GONE);
                view_first_pay.setVisibility(View.GONE);
                // is_split_del is a Boolean; it must be set before this point or unboxing throws.
                // When it is false the first-pay panel replaces the normal input.
                if (!is_split_del) {
                    ll_normal_input.setVisibility(View.GONE);
                    view_first_pay.setVisibility(View.VISIBLE);
                }
            } else {
                // Not locked: the finished panel shows without the paid-print button.
                btn_eorc.setVisibility(View.GONE);
                ll_normal_input.setVisibility(View.GONE);
                ll_normal_finish.setVisibility(View.VISIBLE);
                btn_print_payed.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Toggles the input panels. isExpand true means they are hidden: this call shows them, adds
     * 11dp padding and sets the flag false; with the flag false it hides them, drops the padding
     * and sets it true.
     */
    private void expandOrCollapse() {
        boolean isCanceledInputView = setCanceledInputView();
        // A canceled record only toggles the canceled panel, using the same flag.
        if (isCanceledInputView) {
            if (isExpand) {
                ll_canceled_input.setVisibility(View.VISIBLE);
                btn_eorc.setText(dineActivity.str_expand);
            } else {
                ll_canceled_input.setVisibility(View.GONE);
                btn_eorc.setText(dineActivity.str_collapse);
            }
            isExpand = !isExpand;
            return;
        }
        if (isExpand) {
            if (customerBean.currentDineRecord.type == 2) {
                if (customerBean.currentDineRecord.status == 4) {
                    ll_takefood_input.setVisibility(View.VISIBLE);
                } else if (customerBean.currentDineRecord.status == 2) {
                    ll_takefood_input.setVisibility(View.VISIBLE);
                } else {
                    ll_normal_input.setVisibility(View.VISIBLE);
                }

            } else if (customerBean.currentDineRecord.status == 2) {
                ll_normal_finish.setVisibility(View.VISIBLE);
            } else {
                ll_normal_input.setVisibility(View.VISIBLE);
                // Same rule as switchInputByLock: without split delete the first-pay panel shows
                // in place of the normal input.
                if (!is_split_del) {
                    ll_normal_input.setVisibility(View.GONE);
                    view_first_pay.setVisibility(View.VISIBLE);
                }
            }
            int itemSpace = CommonUtils.dp2px(dineActivity, 11);
            view_input.setPadding(itemSpace, itemSpace, itemSpace, itemSpace);
            btn_eorc.setText(dineActivity.str_expand);
            isExpand = !isExpand;
        } else {
            if (customerBean.currentDineRecord.type == 2) {
                if (customerBean.currentDineRecord.status == 4) {
                    ll_takefood_input.setVisibility(View.GONE);
                } else if (customerBean.currentDineRecord.status == 2) {
                    ll_takefood_input.setVisibility(View.GONE);
                } else {
                    ll_normal_input.setVisibility(View.GONE);
                }
            } else if (customerBean.currentDineRecord.status == 2) {
                ll_normal_finish.setVisibility(View.GONE);
            } else {
                ll_normal_input.setVisibility(View.GONE);
                if (!is_split_del) {
                    ll_normal_input.setVisibility(View.GONE);
                    view_first_pay.setVisibility(View.GONE);
                }
            }
            view_input.setPadding(0, 0, 0, 0);
            btn_eorc.setText(dineActivity.str_collapse);
            isExpand = !isExpand;
        }
    }

    private void initRvPrinters(View view) {
        // The shared transfer list is emptied before the adapter is bound to it, so the list
        // starts empty each time this view is built.
        CommonFileds.manageActivity.alPrinterTransfer.clear();
        rl_printers = view.findViewById(R.id.rl_printers);
        rv_printers = (RecyclerView) view.findViewById(R.id.rv_printers);
        LinearLayoutManager printers = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);
        rv_printers.setLayoutManager(printers);
        printersAdapter = new PrintersAdapter(context, this, null, CommonFileds.manageActivity.alPrinterTransfer);
        printersAdapter.diningType = "eatin";
        rv_printers.setAdapter(printersAdapter);
        rv_printers.addOnItemTouchListener(new RecyclerItemClickListener(context, rv_printers, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                try {
                    // In local-kitchen mode a row tap does nothing here.
                    if (!localKitchen) {
                        StoreBean.PrinterMsg item = CommonFileds.manageActivity.alPrinterTransfer.get(position);
                        if (item.type != null && !localKitchen) {
                            if (item.type.equals("printer") || item.type.equals("follow")) {
                                // The client is looked up by tcp_ip; with no client for that
                                // address the call throws and the catch below only logs it.
                                TcpPrinterClient c = CommonFileds.hm_tcpPrinterClients.get(item.tcp_ip);
                                c.connect();
                                if (item.type.equals("printer")) {
                                    // Fields are joined with "///": payload, printer name, client
                                    // ip, transfer_kitchen_order, type, then "eatin".
                                    c.send(tcpJson + "///" + item.printer_name + "///" + c.ip + "///" + transfer_kitchen_order + "///" + item.type + "///eatin");
                                } else if (item.type.equals("follow")) {
                                    // "follow" printers get tcpJsonAll; "printer" and "manager"
                                    // get tcpJson.
                                    c.send(tcpJsonAll + "///" + item.printer_name + "///" + c.ip + "///" + transfer_kitchen_order + "///" + item.type + "///eatin");
                                }
                            } else if (item.type.equals("manager")) {
                                TcpManagerClient c = CommonFileds.hm_tcpManagerClients.get(item.tcp_ip);
                                c.connect();
                                c.send(tcpJson + "///" + item.printer_name + "///" + c.ip + "///" + transfer_kitchen_order + "///" + item.type + "///eatin");
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        ll_replenish_transfer = (LinearLayout) view.findViewById(R.id.ll_replenish_transfer);
        btn_allTcpClient = (LinearLayout) view.findViewById(R.id.btn_allTcpClient);
        tv_sec = (TextView) view.findViewById(R.id.tv_sec);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        btn_reTcpClient = (TextView) view.findViewById(R.id.btn_reTcpClient);
        // setOnClickListener stores the value kitchenDialogListener has now, so it must be set
        // before this method runs or these views get no listener.
        btn_reTcpClient.setOnClickListener(kitchenDialogListener);
        btn_reTcpClient.setTag(-1);
        ll_replenish_transfer.setOnClickListener(kitchenDialogListener);
        btn_allTcpClient.setOnClickListener(kitchenDialogListener);
        btn_allTcpClient.setTag(-1);
        btn_reSend = (TextView) view.findViewById(R.id.btn_reSend);
        ll_print_order = (LinearLayout) view.findViewById(R.id.ll_print_order);
        ll_print_order.setOnClickListener(kitchenDialogListener);
        // Resend and the send-to-all button are only active outside local-kitchen mode.
        if (!localKitchen) {
            btn_reSend.setOnClickListener(kitchenDialogListener);
            btn_allTcpClient.setVisibility(View.VISIBLE);
        } else {
            btn_allTcpClient.setVisibility(View.GONE);
        }

        // On a phone the root view must be a DrawerLayout, or this cast throws.
        if (!CommonFileds.isPad) {
            drawerLayout = (DrawerLayout) view;
            ff_print = (FloatingActionButton) view.findViewById(R.id.ff_print);
            btn_sure = (Button) view.findViewById(R.id.btn_sure);
            ff_print.setOnClickListener(this);
            btn_sure.setOnClickListener(this);
        }


    }

    /**
     * Merges the goods of the "@" group into kbn1, stamping each with kbn1's storeorder_id and
     * adding RandomUtils.getNum(1, 5000) to its cart_id. The goods objects themselves are added,
     * not copies, so every call changes those same objects again.
     */
    private void addMustGoodsToKitchenBean(StoreBean.PrinterMsg item, KitchenBeanNew kbn1) {
        KitchenBeanNew kbn = item.hmKitchenBeanNewGroup.get("@");
        // No "@" group, or an empty one, leaves kbn1 untouched.
        if (kbn != null && kbn.list.size() > 0) {
            for (KitchenGoodsNew g : kbn.list) {
                g.storeorder_id = kbn1.storeorder_id;
                int num = RandomUtils.getNum(1, 5000);
                g.cart_id = g.cart_id + num;
                try {
                    kbn1.list.add(g);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the "@" group has goods; in that case the main bean is also marked with page "@"
     * and takes the group's tags, so the check has side effects.
     */
    private boolean haveMustGoods(StoreBean.PrinterMsg item) {
        KitchenBeanNew kbn = item.hmKitchenBeanNewGroup.get("@");
        if (kbn != null && kbn.list.size() > 0) {
            item.kitchenBeanNew.page_num = "@";
            item.kitchenBeanNew.str_goods_tags = kbn.str_goods_tags;
            return true;
        }
        return false;
    }

    /**
     * Builds the batch for one printer tap in local-kitchen mode: the main bean, every bean in
     * alI_KitchenBeanNew and every named group, all bound to this printer and to the tapped row,
     * then hands the batch to automaticPrint.
     */
    public void pressLocalKitchenPrinter(StoreBean.PrinterMsg item, boolean split_print, PrintersAdapter.ViewHolder holder) {
        // Only one batch at a time: while needCountDownTimerStart is false the tap is refused with
        // the busy toast and nothing is changed.
        if (needCountDownTimerStart) {
            // Cleared first so the batch holds only the beans of this tap.
            alPrintLocalKitchens.clear();
            SimplePrinterMsg simplePrinterMsg = new SimplePrinterMsg(item.printer_id, item.printer_name, item.type);

            // With no main bean, the listed beans and named groups are still sent.
            if (item.kitchenBeanNew != null) {
                item.kitchenBeanNew.simplePrinter = simplePrinterMsg;
                // Print state is reset so the bean is printed again even if it was printed before.
                item.kitchenBeanNew.is_printed = "0";
                item.kitchenBeanNew.print_count = 0;
                item.kitchenBeanNew.split_print = split_print;
                item.kitchenBeanNew.printKitchenToLocal = true;
                alPrintLocalKitchens.add(item.kitchenBeanNew);

                // Called for its side effect of marking the main bean with page "@" and copying
                // the group's tags; the returned flag is not used here.
                haveMustGoods(item);
                addMustGoodsToKitchenBean(item, item.kitchenBeanNew);
                // Maps storeorder_id to the tapped row; a later bean with the same id replaces the
                // earlier entry.
                hmBoundStoreorderId.put(item.kitchenBeanNew.storeorder_id, holder);
            }
            if (item.alI_KitchenBeanNew.size() > 0) {
                // These beans get a fresh create_date but no "@" goods merged in.
                for (KitchenBeanNew kbn : item.alI_KitchenBeanNew) {
                    kbn.simplePrinter = simplePrinterMsg;
                    kbn.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    alPrintLocalKitchens.add(kbn);
                    hmBoundStoreorderId.put(kbn.storeorder_id, holder);
                }
            }
            for (String s : item.hmKitchenBeanNewGroup.keySet()) {
                // The "@" group is not sent as a bean of its own; its goods go into every other
                // group instead. A null key is skipped, as a HashMap can hold one.
                if (s != null && !s.equals("@")) {
                    KitchenBeanNew kbn = item.hmKitchenBeanNewGroup.get(s);
                    kbn.simplePrinter = simplePrinterMsg;
                    kbn.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    alPrintLocalKitchens.add(kbn);
                    addMustGoodsToKitchenBean(item, kbn);
                    hmBoundStoreorderId.put(kbn.storeorder_id, holder);
                }
            }
            // Runs only after the list and the id-to-row map are complete.
            automaticPrint();
        } else {
            MyToast.showToastInCenter(context, dineActivity.str_printer_busy);
        }
    }



    /**
     * Builds manageActivity.alPrinterTransfer, the list of printers a kitchen transfer goes to,
     * from working copies of the current store's printer lists. isReplenish decides whether this
     * kitchen's printers are included.
     */
    private void setPrinterTransfer(boolean isReplenish) {
        alPrintersAll = CommonFileds.currentStore.printerMsgsALL;
        alFollowsAll = CommonFileds.currentStore.followMsgsAll;
        alPrinters = CommonFileds.currentStore.printerMsgs;
        alFollows = CommonFileds.currentStore.followMsgs;

        // Work on deep copies so the store's lists stay untouched
        String json1 = gson.toJson(CommonFileds.currentStore.printerMsgsALL);
        String json2 = gson.toJson(CommonFileds.currentStore.followMsgsAll);
        String json3 = gson.toJson(CommonFileds.currentStore.printerMsgs);
        String json4 = gson.toJson(CommonFileds.currentStore.followMsgs);

        alPrintersAll = gson.fromJson(json1, new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType());
        alFollowsAll = gson.fromJson(json2, new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType());
        alPrinters = gson.fromJson(json3, new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType());
        alFollows = gson.fromJson(json4, new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType());

        // alPrinterTransfer is shared through manageActivity and is rebuilt from empty on every
        // call. The order of filling is kitchen printers, then the follow printer, then (non-local
        // only) manager printers.
        CommonFileds.manageActivity.alPrinterTransfer.clear();
        // This is the list held by manageActivity, not a copy. Clearing and filling it here also
        // changes what manageActivity sees.
        alPrintersThisKitchen = CommonFileds.manageActivity.alPrinterThisKitchen;
        alPrintersThisKitchen.clear();
        printersAdapter.localKitchen = localKitchen;
        if (!localKitchen) {
            for (StoreBean.PrinterMsg printerOne : alPrinters) {
                // A printer belongs to this kitchen only if its printer_id, as a string, is a key
                // in hash; the mapped value is not used. When hash is null, no printer is picked.
                if ((hash != null && hash.get(printerOne.printer_id + "") != null)) {
                    alPrintersThisKitchen.add(printerOne);
                }
            }
            // When replenishing, kitchen printers are left out of the transfer list, so only the
            // follow printer and manager tickets receive the transfer. alPrintersThisKitchen is
            // still filled for the adapter.
            if (!isReplenish) {
                CommonFileds.manageActivity.alPrinterTransfer.addAll(alPrintersThisKitchen);
            }


            // 跟单打印机
            if (customerBean.tableBean.pos_is_follow_id != 0) {
                for (StoreBean.PrinterMsg follow : alFollows) {
                    if (follow.printer_id == customerBean.tableBean.pos_is_follow_id) {
                        // The name is changed on a Gson copy, so the store's own follow printer is
                        // never renamed. The contains check stops the suffix from being added
                        // twice when the same copy is handled again.
                        if (customerBean.currentDineRecord.pos_print_second_copy == 1 && !follow.printer_name.contains(dineActivity.str_addition_copy)) {
                            // 追加副单
                            follow.printer_name = follow.printer_name + " " + dineActivity.str_addition_copy;
                        }
                        CommonFileds.manageActivity.alPrinterTransfer.add(follow);
                    }
                }
            }

            // 管理小票
            for (StoreBean.PrinterMsg printerOne : alPrinters) {
                if (printerOne.type.equals("manager")) {
                    // A manager printer with no tcp_ip is skipped, since hmTcpSendStatus and the
                    // status refresh are keyed by tcp_ip.
                    if (printerOne.tcp_ip != null) {
                        CommonFileds.manageActivity.alPrinterTransfer.add(printerOne);
                    }
                }
            }

            printersAdapter.notifyDataSetChanged();
            makeTcpSendStatusHash();
            setKitchenBeanNewToPrinters();

        } else {
            for (StoreBean.PrinterMsg printerOne : alPrinters) {
                if ((hash != null && hash.get(printerOne.printer_id + "") != null)) {
                    alPrintersThisKitchen.add(printerOne);
                }
            }
            if (!isReplenish) {
                CommonFileds.manageActivity.alPrinterTransfer.addAll(alPrintersThisKitchen);
            }


            // 跟单打印机
            if (customerBean.tableBean.pos_is_follow_id != 0) {
                // In local-kitchen mode the follow printer is taken from alFollowsAll instead of
                // alFollows. This branch adds no manager tickets and does not rebuild
                // hmTcpSendStatus.
                for (StoreBean.PrinterMsg follow : alFollowsAll) {
                    if (follow.printer_id == customerBean.tableBean.pos_is_follow_id) {
                        if (customerBean.currentDineRecord.pos_print_second_copy == 1 && !follow.printer_name.contains(dineActivity.str_addition_copy)) {
                            // 追加副单
                            follow.printer_name = follow.printer_name + " " + dineActivity.str_addition_copy;
                        }
                        CommonFileds.manageActivity.alPrinterTransfer.add(follow);
                    }
                }
            }
            printersAdapter.notifyDataSetChanged();
            setKitchenBeanNewToPrinters();
        }

    }

    /**
     * One fresh TcpSendStatus per transfer printer, keyed by tcp_ip. Printers sharing an IP end up
     * with a single entry, because put replaces the earlier one. The table_flag is passed as the
     * wait number.
     */
    private void makeTcpSendStatusHash() {
        hmTcpSendStatus.clear();
        // add all
        for (StoreBean.PrinterMsg item : CommonFileds.manageActivity.alPrinterTransfer) {
            hmTcpSendStatus.put(item.tcp_ip, new TcpSendStatus());
            refreshPrintersAdapter(item.tcp_ip, item.connect_status, customerBean.currentDineRecord.table_flag + "");
        }
    }

    /**
     * Does nothing while CommonFileds.dineActivity is null.
     */
    public void refreshPrintersAdapter(final String ipString, final int connect_status, String waitNum) {
        if (CommonFileds.dineActivity != null) {
            CommonFileds.dineActivity.refreshPrintersAdapter(ipString, connect_status, waitNum, hmTcpSendStatus, printersAdapter);
        }
    }


    /**
     * A new dialog is built on each call, replacing any earlier one and its listeners.
     */
    private void newPromptDialogReverse1() {
        if (promptDialg_reverse1 != null) {
            promptDialg_reverse1 = null;
        }
        promptDialg_reverse1 = new ReversePromptDialog(dineActivity, null);
        promptDialg_reverse1.setOnListener(new ReversePromptDialog.OnListener() {
            @Override
            public void confirm(int type) {
                if (type == 2) {
                    // The time of this confirmation is kept in askTime and passed with the
                    // request.
                    askTime = System.currentTimeMillis();
                    if (!isReplenish) {
                        transferKitchen(closeFraFlag, 1, askTime);
                    } else {
                        replenishKitchen(closeFraFlag, 1, askTime);
                    }

                } else if (type == 3) {
                    // Choice 3 switches to replenish mode. With no follow printer (id 0) it goes
                    // straight to the replenish transfer; otherwise the printer list is rebuilt
                    // first through transferToKitchen.
                    isReplenish = true;
                    if (customerBean.tableBean.pos_is_follow_id == 0) {
                        transferToKitchenReplenish(false, 1);
                    } else {
                        transferToKitchen(true, false);
                    }
                }
            }

            @Override
            public void cancel() {
                promptDialg_reverse1.dismiss();
            }

            @Override
            public void other() {
                transferKitchenDialog.dismiss();
            }
        });
        promptDialg_reverse1.setOnDismissListener(new ReversePromptDialog.OnDismissListener() {
            @Override
            public void onDismiss(int tag) {
                // Every dismissal, whatever the tag, puts localKitchen back to false, so the next
                // transfer defaults to the non-local printer set.
                promptDialg_reverse1.cancelOnTouch = false;
                localKitchen = false;
            }
        });
    }


    private void initDialog() {
        waitDialog = new WaitDialog(dineActivity);
        promptDialog = new PromptDialog(dineActivity, null);
        deletePromptDialog = new PromptDialog(dineActivity, null);
        promptDialg_reverse = new ReversePromptDialog(dineActivity, null);
        stockErrorDialog = new StockErrorDialog(dineActivity);
        tagDELDialog = new TagDELDialog(dineActivity);
        initLockMoreDialog();
        initPromptDialog();
        jiaoqiTipPromptDialog = new JiaoqiTipPromptDialog(dineActivity, null);
        jiaoqiTipPromptDialog.setOnListener(new JiaoqiTipPromptDialog.OnListener() {
            @Override
            public void confirm() {
                dineActivity.changeAndBack();
            }

            @Override
            public void sendKitchen() {
                transferKitchenStep1();
            }

            @Override
            public void cancel() {

            }
        });
        showMsgPopupWindow = new ShowMsgPopupWindow(dineActivity);

        popupWindow = new TagSettingPopupWindow(dineActivity);
        popupWindow.setOnMyListener(new TagSettingPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                String str_flavor = et_flavor.getText().toString();
                switch (view.getId()) {
                    case R.id.tv_dialog_good_common:
                        goodCommon(str_flavor);
                        break;
                    case R.id.tv_dialog_store_common:
                        storeCommon(str_flavor);
                        break;
                    case R.id.tv_dialog_manage:
                        // Stays 0 when no goods item applies. For a new item addNowGoodBean is
                        // used. Otherwise the selected cart line is used only if its goods_id is
                        // positive.
                        int tag_id = 0;
                        if (isNew) {
                            if (addNowGoodBean != null) {
                                tag_id = addNowGoodBean.goods_id;
                            }
                        } else {
                            if (choosedAdapter.selectedBean != null) {
                                if (choosedAdapter.selectedBean.goods_id > 0) {
                                    tag_id = choosedAdapter.selectedBean.goods_id;
                                }
                            }
                        }

                        tagDELDialog.showDialog(alTangshiTagAll, alTangshiTagAll_store, tag_id, DineChooseFragment.this);
                        break;
                }
            }
        });

        moreOptionsPopupWindow = new MoreOptionsPopupWindow(dineActivity, is_split_del);
        moreOptionsPopupWindow.setOnMyListener(new MoreOptionsPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_change_table:
                        Intent intent = new Intent(dineActivity, ChangeTableActivity.class);
                        intent.putExtra("currentCateId", customerBean.currentDineRecord.table_cate_id);
                        dineActivity.startActivity(intent);
                        break;
                    case R.id.ll_off_stage:
                        int current_status = index_info.is_leave_status;
                        String table_name = customerBean.currentDineRecord.short_table_flag_sn;

                        // Status 1 asks to take the table off stage (dialog 12), status 2 asks to
                        // resume it (dialog 13). Any other status shows nothing.
                        if (current_status == 1) {
                            String tip = context.getString(R.string.str_confirm_offstage, table_name);
                            promptDialog.showDialog(12, tip, CommonFileds.DialogType.TYPE_CONFIRM);
                        } else if (current_status == 2) {
                            String tip = context.getString(R.string.str_confirm_resume_offstage, table_name);
                            promptDialog.showDialog(13, tip, CommonFileds.DialogType.TYPE_CONFIRM);
                        }
                        break;
                    case R.id.ll_modify:
                        boolean hasCart = choosedAdapter.getItemCount() > 0;
                        modifyPersonRemarkDialog.showDialog(customerBean, customerBean.currentDineRecord, hasCart);
                        break;
                    case R.id.ll_split_all:
                        // This return leaves onViewClick, so a blocked split does nothing further.
                        if (isLimitCanChangePrice()) {
                            return;
                        }
                        // Splitting needs at least one line in the cart; otherwise only a toast is
                        // shown.
                        if (choosedAdapter.getItemCount() > 0) {

                            dineActivity.splitOrderDialog.showDialog(customerBean.currentDineRecord.table_flag, 0);
                        } else {
                            MyToast.showToastInCenter(context, dineActivity.str_not_split_order);
                        }
                        break;
                    case R.id.ll_resubmit:
                        dineActivity.dineFragment.tangshiUmoSubmit();
                        break;
                    case R.id.ll_delete:
                        if (isLimitCanDelete()) {
                            return;
                        }

                        String str_tips = dineActivity.str_tips5;

                        getTransferChoosedBeansNoAdapter();
                        if (transferdBeans != null && transferdBeans.size() > 0) {
                            int j = 0;
                            // Names are joined with two spaces, e.g. ["Tea", "Rice"] gives "Tea
                            // Rice". With no chosen beans the generic str_tips5 text is kept.
                            String good_name = "";
                            for (LocalCartBean bean : transferdBeans) {
                                if (j == 0) {
                                    good_name += bean.goods_name;
                                } else {
                                    good_name += "  " + bean.goods_name;
                                }
                                j++;
                            }
                            str_tips = context.getString(R.string.str_del_tip_str3, good_name);
                        }

                        // The tip is shown as HTML, so the formatted string resource may carry
                        // markup.
                        promptDialog.setUseHtml(true);
                        promptDialog.showDialog(9, str_tips, CommonFileds.DialogType.TYPE_CONFIRM);
                        break;
                    case R.id.ll_delete_history:
                        // This goes through the static CommonFileds reference rather than this
                        // fragment.
                        if (CommonFileds.dineChooseFragment != null) {
                            CommonFileds.dineChooseFragment.showDialogSmallWindow("delete_history");
                        }

                        break;
                }
            }
        });
        initSimpleMsgShowDialog();

        initModifyPersonRemarkDialog();
        // init shareDialog
        shareDialog = new ShareDialog(dineActivity);
        shareDialog.dineChooseFragment = this;
    }

    private void initModifyPersonRemarkDialog() {
        modifyPersonRemarkDialog = new ModifyPersonRemarkDialog(dineActivity);
        modifyPersonRemarkDialog.setOnListener(new ModifyPersonRemarkDialog.OnListener() {
            @Override
            public void confirm(int person, String remark, int table_flag, int modify_table_cate_id, int modify_table_id,
                                String user_name, String phone, String address, String email,
                                String meal_pick_up_time, String table_cate_name, String table_name, int memappid, ArrayList<RmkBean> rmkname_arr) {
                EditTable.doEditTableThings(dineActivity.userId, person, remark, table_flag, modify_table_cate_id, modify_table_id,
                        user_name, phone, address, email, meal_pick_up_time, table_cate_name, table_name, memappid, rmkname_arr);
                // The request is read back from EditTable after doEditTableThings has stored the
                // fields. A null result is handled in modifyPersonRemark by closing the wait
                // dialog.
                EditTable.EditTableRequestFather editTableRequestFather = EditTable.getNewObject(0);
                modifyPersonRemark(editTableRequestFather);
            }

            @Override
            public void cancel() {
                modifyPersonRemarkDialog.dismiss();
            }
        });

    }

    /**
     * Sends the edited table and guest details to editTable. The local record is updated only when
     * status is 1. Status 2 asks about member data through dialog 201, and status -5 forces a
     * re-login.
     */
    public void modifyPersonRemark(final EditTable.EditTableRequestFather father) {
        // The wait dialog may already be open from the caller, so every early return closes it.
        if (father == null) {
            dineActivity.waitDialog.dismiss();
            return;
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            dineActivity.waitDialog.dismiss();
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }

        // The dialog is only opened if not already showing, so a resend after dialog 201 does not
        // stack a second one.
        if (!dineActivity.waitDialog.isShowing()) {
            dineActivity.waitDialog.showDialog(null, false);
        }
        Call<EditTable.EditTableResponse> responseCall = dineActivity.mAPIService.editTable(dineActivity.sessionId, father.request);
        responseCall.enqueue(new Callback<EditTable.EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                // The dialog is closed before the body is checked, so an empty response leaves no
                // spinner. It returns with no message.
                dineActivity.waitDialog.dismiss();
                if (response == null) {
                    return;
                }
                EditTable.EditTableResponse res = response.body();
                if (res == null) {
                    return;
                }

                if (res.status == -5) {
                    MyToast.showToastInCenter(context, res.msg);
                    CommonUtils.reLogin(dineActivity);
                } else if (res.status == 1) {
                    EditTable.clearEditTableFather();
                    if (modifyPersonRemarkDialog != null) {
                        modifyPersonRemarkDialog.dismiss();
                    }

                    if (customerBean != null && customerBean.currentDineRecord != null) {
                        // The new values come from the request that was sent, not from the
                        // response. tableBean and currentDineRecord both receive the table fields
                        // so they agree.
                        customerBean.currentDineRecord.remark = father.request.remark;
                        customerBean.currentDineRecord.people = father.request.people;
                        customerBean.currentDineRecord.eamil = father.request.eamil;
                        customerBean.currentDineRecord.phone = father.request.phone;
                        customerBean.currentDineRecord.address = father.request.address;
                        customerBean.currentDineRecord.user_name = father.request.user_name;
                        customerBean.currentDineRecord.meal_pick_up_time = father.request.meal_pick_up_time;
                        customerBean.tableBean.category_name = father.table_cate_name;
                        customerBean.tableBean.table_name = father.table_name;
                        customerBean.tableBean.table_id = father.modify_table_id;
                        customerBean.tableBean.table_cate_id = father.modify_table_cate_id;
                        customerBean.currentDineRecord.category_name = father.table_cate_name;
                        customerBean.currentDineRecord.table_name = father.table_name;
                        customerBean.currentDineRecord.table_id = father.modify_table_id;
                        customerBean.currentDineRecord.table_cate_id = father.modify_table_cate_id;
                    }
                    // The summary views, cart details and category counts are refreshed only after
                    // the local record has been updated.
                    showPepopleMsgGone();
                    doneCartDetails();
                    getCataOrderNum();

                } else if (res.status == 2) {
                    // Member data differs: ask whether to apply the member's details
                    EditTable.putMsgToEditTableFather(res.first_memappid, res.search_memappid);
                    promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, dineActivity.str_modify_member_msg_tip, dineActivity.str_yes, dineActivity.str_no);
                } else {
                    MyToast.showToastInCenter(context, res.msg);
                }
            }

            @Override
            public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                dineActivity.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });

    }

    /**
     * A null request or no network only closes the wait dialog, plus a toast when offline, and no
     * call is made.
     */
    public void modifyPersonRemarkWithChangeTable(final EditTable.EditTableRequestFather requestFather) {
        if (requestFather == null) {
            dineActivity.waitDialog.dismiss();
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            dineActivity.waitDialog.dismiss();
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        // The wait dialog is shown only if it is not already up, because callers may have opened
        // it before calling.
        if(!dineActivity.waitDialog.isShowing()) dineActivity.waitDialog.showDialog(null,false);
        Call<EditTable.EditTableResponse> responseCall = dineActivity.mAPIService.editTable(dineActivity.sessionId, requestFather.request);
        responseCall.enqueue(new Callback<EditTable.EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                // The wait dialog is closed first on every response, before any status is checked.
                dineActivity.waitDialog.dismiss();
                // A missing body produces no message at all.
                if (response != null) {
                    EditTable.EditTableResponse body = response.body();
                    if (body != null) {
                        // Status -5 shows the server message and forces a new login. Status 1
                        // applies the edit locally, status 2 asks about member info, and any other
                        // status just shows the message.
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else if (body.status == 1) {
                            // The stored edit request is cleared before the change-table screen is
                            // finished.
                            EditTable.clearEditTableFather();
                            if(CommonFileds.dineActivity.dineFragment.changeTableActivity != null){
                                CommonFileds.dineActivity.dineFragment.changeTableActivity.finish();
                            }
                            // 更新本地的台和用餐记录
                            if(customerBean != null&&customerBean.currentDineRecord != null){
                                customerBean.currentDineRecord.remark = requestFather.request.remark;
                                customerBean.currentDineRecord.people = requestFather.request.people;
                                customerBean.currentDineRecord.meal_pick_up_time = requestFather.request.meal_pick_up_time;
                                customerBean.tableBean.category_name = requestFather.table_cate_name;
                                customerBean.tableBean.table_name = requestFather.table_name;
                                customerBean.tableBean.table_id = requestFather.modify_table_id;
                                customerBean.tableBean.table_cate_id = requestFather.modify_table_cate_id;

                                customerBean.currentDineRecord.category_name = requestFather.table_cate_name;
                                customerBean.currentDineRecord.table_name = requestFather.table_name;
                                customerBean.currentDineRecord.table_id = requestFather.modify_table_id;
                                customerBean.currentDineRecord.table_cate_id = requestFather.modify_table_cate_id;
                            }
                            // The views are refreshed only after the local copies are updated, so
                            // they show the new table and remark.
                            showPepopleMsgGone();
                            doneCartDetails();
                            getCataOrderNum();
                        } else if (body.status == 2) {
                            // 存下会员id，再提示是否修改会员信息
                            EditTable.putMsgToEditTableFather(body.first_memappid, body.search_memappid);
                            // 201 is the type the prompt dialog reports back when this question is
                            // confirmed.
                            promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, dineActivity.str_modify_member_msg_tip,
                                    dineActivity.str_yes,dineActivity.str_no);
                        } else {
                            MyToast.showToastInCenter(context,body.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                dineActivity.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * The category order count is refreshed only for ORDER_TAGNSHI with is_callback set and an
     * existing dineFragment.
     */
    private void getCataOrderNum() {
        if (dineActivity.getOrderType() == DineActivity.OrderType.ORDER_TAGNSHI) {
            if (dineActivity.is_callback) {
                if(dineActivity.dineFragment != null){
                    dineActivity.dineFragment.getCataOrderCount();
                }
            }
        }
    }

    private void initSimpleMsgShowDialog() {
        simpleMsgShowDialog = new SimpleMsgShowDialog(dineActivity, dineActivity.tip_print_order_menu_over);
        simpleMsgShowDialog.setOnListener(new ShowSelectedGoodsDialog.OnListener() {

            @Override
            public void close() {
                // With pay_type 2 and no print-order click, the close button is triggered. A phone
                // also leaves the vertical layout.
                if (pay_type == 2) {
                    if (!clickPrintOrder) {
                        clickPrintOrder = false;
                        btn_close_finish.performClick();
                        if (!CommonFileds.isPad) {
                            dineActivity.dineFragment.mobileVerticalBack();
                        }
                    }
                } else if (pay_type == 1) {
                    // With pay_type 1, a record in status 4 goes back to status 2 and is reloaded
                    // once no transfer items remain. A null list skips this.
                    if (customerBean.currentDineRecord.status == 4) {
                        getTransferChoosedBeansNoAdapter();
                        if (transferChoosedBeans != null && transferChoosedBeans.size() == 0) {
                            customerBean.currentDineRecord.status = 2;
                            choosedAdapter.notifyDataSetChanged();
                            is_split_del = true;
                            DineChooseFragment.this.getData();
                            doneCartDetails();
                        }
                    }
                }

            }
        });
    }
    private void initLockMoreDialog() {
        lockMorePopupWindow = new LockMorePopupWindow(dineActivity);
        lockMorePopupWindow.setOnMyListener(new LockMorePopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_unlock:
                        // 8 is the dialog type that identifies the unlock request when confirmed.
                        showUnlockDialog(dineActivity.str_unlocking, 8);
                        break;
                }
            }
        });

    }
    //解锁
    private void showUnlockDialog(String str_msg, int type) {
        promptDialog.showDialog(type, str_msg, CommonFileds.DialogType.TYPE_CONFIRM);
    }
    /**
     * localKitchen must be set before this runs. It picks both the layout and the button text, and
     * is reset to false on dismiss.
     */
    private void initTransferKitchenDialog() {
        if (!localKitchen) {
            transView = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_kitchen, null);
        } else {
            transView = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_kitchen_local, null);
        }
        transferKitchenDialog = new Dialog(context);
        transferKitchenDialog.setContentView(transView);
        transferKitchenDialog.setTitle("请选择发送到厨房的菜品");
        // 根据dialog获取window,然后获取控制window的布局参数
        Window window = transferKitchenDialog.getWindow();
        window.getAttributes();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // 平板上设置为屏幕的0.9，手机上占满屏幕
        if (CommonFileds.isPad) {
            p.height = (int) (display.getHeight() * 0.9);
            p.width = (int) (display.getWidth() * 0.9);
        } else {
            p.height = display.getHeight() * 1;
            p.width = display.getWidth() * 1;
        }
        window.setAttributes(p);

        btn_reTcpClient_pad = transView.findViewById(R.id.btn_reTcpClient_pad);
        // The tag -1 is set on every device, but the click listener is attached only on a tablet.
        btn_reTcpClient_pad.setTag(-1);
        if (CommonFileds.isPad) {
            btn_reTcpClient_pad.setOnClickListener(kitchenDialogListener);
        }

        tv_select_all = transView.findViewById(R.id.tv_select_all);
        tv_selectNum = transView.findViewById(R.id.tv_selectNum);
        ll_select_all = transView.findViewById(R.id.ll_select_all);
        cb_select_all = transView.findViewById(R.id.cb_select_all);
        tv_transfer_tip = transView.findViewById(R.id.tv_transfer_tip);
        ll_transfer1 = transView.findViewById(R.id.ll_transfer1);

        btn_transfer = transView.findViewById(R.id.btn_transfer);
        btn_transfer1 = transView.findViewById(R.id.btn_transfer1);

        rv_transfer_goods = transView.findViewById(R.id.rv_transfer_goods);

        // This must follow inflation, because initPeopleMsg looks up its views in transView.
        initPeopleMsg();

        transferChoosedLayoutManager = new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false);
        rv_transfer_goods.setLayoutManager(transferChoosedLayoutManager);

        CommonUtils.setUpOverScroll(rv_transfer_goods);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(dineActivity, DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(dineActivity, R.drawable.bg_divider));
        rv_transfer_goods.addItemDecoration(dividerDecoration);

        // The adapter is given the transferChoosedBeans list itself. Changes to its beans show
        // after notifyDataSetChanged.
        transferChoosedAdapter = new TransferChoosedAdapter(dineActivity, this, transferChoosedBeans);
        rv_transfer_goods.setAdapter(transferChoosedAdapter);

        if (!localKitchen) {
            btn_transfer.setText(dineActivity.str_transfer_now);
        } else {
            btn_transfer.setText(dineActivity.str_transfer_local_now);
        }

        setTransferMode(transView);
        // These locals shadow the fields but look up the same view ids, so the listeners go on the
        // same buttons.
        final Button btn_transfer = transView.findViewById(R.id.btn_transfer);
        Button btn_transfer1 = transView.findViewById(R.id.btn_transfer1);
        Button btn_back1 = transView.findViewById(R.id.btn_back1);
        btn_transfer.setOnClickListener(transferKitchenClickListener);
        btn_transfer1.setOnClickListener(transferKitchenClickListener);
        btn_back1.setOnClickListener(transferKitchenClickListener);
        ll_select_all.setOnClickListener(transferKitchenClickListener);

        // Closing the dialog resets transfer state for the next opening. The replenish flag
        // survives only while isResend is set. Pending printer messages 1 and 2 are removed so
        // they cannot act after the dialog is gone.
        transferKitchenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                localKitchen = false;
                if (!isResend) {
                    isReplenish = false;
                }
                alPrintLocalKitchens.clear();
                dineActivity.forbidBack = false;
                if (printerHandler != null) {
                    printerHandler.removeMessages(1);
                    printerHandler.removeMessages(2);
                }
                if (countDownHandler_forbit_btnsure != null) {
                    // forbit_btnsure is reset only when a countdown handler was created. Otherwise
                    // the flag is left untouched.
                    dineActivity.forbit_btnsure = false;
                }
                if (promptDialg_reverse1 != null && promptDialg_reverse1.isShowing())
                    promptDialg_reverse1.dismiss();
                setBtnsureEnable(false);

            }
        });

        transferKitchenDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // While forbidBack is true, the back key is consumed so the dialog cannot be
                // closed mid-transfer. Returning false passes every other key to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && dineActivity.forbidBack) {
                    return true;
                }
                return false;
            }
        });


        promptDialg_reverse.setOnListener(
                new ReversePromptDialog.OnListener() {
                    @Override
                    public void confirm(int type) {
                        // Type 2 stamps askTime and sends it along, using the replenish path when
                        // isReplenish is set. Type 3 sets isReplenish before branching, so the
                        // dismiss listener and later confirms see the replenish mode.
                        if (type == 2) {
                            askTime = System.currentTimeMillis();
                            if (!isReplenish) {
                                transferKitchen(closeFraFlag,1, askTime);
                            } else {
                                replenishKitchen(closeFraFlag,1, askTime);
                            }
                        } else if (type == 3) {
                            isReplenish = true;
                            // pos_is_follow_id decides between the two kitchen-sending calls. A
                            // value of 0 takes transferToKitchenReplenish.
                            if(customerBean.tableBean.pos_is_follow_id == 0){
                                transferToKitchenReplenish(false,1);
                            }else {
                                transferToKitchen(true,false);
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        promptDialg_reverse.dismiss();
                    }

                    @Override
                    public void other() {
                        transferKitchenDialog.dismiss();
                    }
                });

        // Dismissing the reverse prompt restores cancelOnTouch and also clears localKitchen, as
        // closing the main dialog does.
        promptDialg_reverse.setOnDismissListener(new ReversePromptDialog.OnDismissListener() {
            @Override
            public void onDismiss(int type) {
                promptDialg_reverse.cancelOnTouch = false;
                localKitchen = false;
            }
        });
    }

    private void initPeopleMsg() {
        tv_transfer_memo = transView.findViewById(R.id.tv_transfer_memo);
        tv_transfer_order_name = transView.findViewById(R.id.tv_transfer_order_name);
        tv_transfer_mobile = transView.findViewById(R.id.tv_transfer_mobile);
        tv_transfer_email = transView.findViewById(R.id.tv_transfer_email);
        tv_transfer_address = transView.findViewById(R.id.tv_transfer_address);
        tv_transfer_pick_up_time = transView.findViewById(R.id.tv_transfer_pick_up_time);

        ll_transfer_edit = transView.findViewById(R.id.ll_transfer_edit);
        ll_transfer_msg = transView.findViewById(R.id.ll_transfer_msg);

        rv_transfer_rmkname_arr = transView.findViewById(R.id.rv_transfer_rmkname_arr);
        // Vertical scrolling is turned off, so the remark-name list never scrolls on its own.
        LinearLayoutManager rmkNameLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rmkTransferNameAdapter = new RmkNameAdapter(context, list_rmkName,"dinechoose");
        rv_transfer_rmkname_arr.setLayoutManager(rmkNameLayoutManager);
        rv_transfer_rmkname_arr.setAdapter(rmkTransferNameAdapter);

        ll_transfer_edit.setOnClickListener(this);
        ll_transfer_msg.setOnClickListener(this);

        // Every field is hidden first because setTransferPopeleMsgValue only ever makes rows
        // visible. Without this, a row filled from an earlier order would stay on screen after its
        // value became empty.
        showTransferPepopleMsgGone();
        setPeopMsgValue();

    }

    private void setPeopMsgValue() {
        // index_info must be non-null here, since its fields are read without a check.
        String user_name = index_info.user_name;
        String phone = index_info.phone;
        String address = index_info.address;
        String eamil = index_info.eamil;
        String meal_pick_up_time = index_info.meal_pick_up_time;
        String remark = index_info.remark;
        ArrayList<RmkBean> rmkname_arr = index_info.rmkname_arr;
        // Only a non-empty remark is trimmed. A remark of only spaces, such as "   ", becomes "",
        // so the memo row stays hidden at the length check below.
        if (remark != null && remark.length() > 0) {
            remark = remark.trim();
        }
        setTransferPopeleMsgValue(user_name,phone,address,eamil,meal_pick_up_time,remark,rmkname_arr);
    }

    private void setTransferPopeleMsgValue(String user_name,String phone,String address,String eamil,String meal_pick_up_time,String remark,ArrayList<RmkBean> rmkname_arr){
        if (user_name != null && user_name.length() > 0) {
            tv_transfer_order_name.setVisibility(View.VISIBLE);
            tv_transfer_order_name.setText(dineActivity.str_name + "：" + user_name);

        }

        if (phone != null && phone.length() > 0) {
            tv_transfer_mobile.setVisibility(View.VISIBLE);
            tv_transfer_mobile.setText(dineActivity.str_phone + "：" + phone);

        }
        if (address != null && address.length() > 0) {
            tv_transfer_address.setVisibility(View.VISIBLE);
            tv_transfer_address.setText(dineActivity.str_addr + "：" + address);
        }
        if (eamil != null && eamil.length() > 0) {
            tv_transfer_email.setVisibility(View.VISIBLE);
            tv_transfer_email.setText(dineActivity.str_email + "：" + eamil);
        }
        // A missing or empty pick-up time, or any value containing "0000", falls back to the
        // "soon" text. The pick-up row is therefore always visible, unlike the other rows.
        if (meal_pick_up_time != null && meal_pick_up_time.length() > 0 && !meal_pick_up_time.contains("0000")) {
            tv_transfer_pick_up_time.setVisibility(View.VISIBLE);
            tv_transfer_pick_up_time.setText(dineActivity.str_pick_up_time + "：" + CommonUtils.getIsTodayTime(meal_pick_up_time));
        } else {
            tv_transfer_pick_up_time.setVisibility(View.VISIBLE);
            tv_transfer_pick_up_time.setText(dineActivity.str_pick_up_time + "：" + dineActivity.str_soon);
        }
        if (remark != null && remark.length() > 0) {
            tv_transfer_memo.setVisibility(View.VISIBLE);
            tv_transfer_memo.setText(dineActivity.str_remarks + "：" + remark);
        }

        // A null or empty rmkname_arr leaves the previous remark names as they are. Nothing is
        // cleared in that case.
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            // The list is cleared and refilled in place because rmkTransferNameAdapter holds this
            // same list instance. Assigning a new list to list_rmkName would leave the adapter
            // showing stale rows.
            list_rmkName.clear();
            list_rmkName.addAll(rmkname_arr);
            rmkTransferNameAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Every bean gets the same selection state and the counter shows "n / n" or "0 / n". For 5
     * items that is "5 / 5" or "0 / 5", and an empty list shows "0 / 0".
     */
    private void selectAllTransferKitchen(boolean isSelectAll) {
        for (LocalCartBean bean : transferChoosedBeans) {
            if (isSelectAll) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
        }
        if (isSelectAll) {
            cb_select_all.setImageResource(R.drawable.icon_selected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText(transferChoosedBeans.size() + " / " + transferChoosedBeans.size());
        } else {
            cb_select_all.setImageResource(R.drawable.icon_unselected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText("0 / " + transferChoosedBeans.size());
        }
        transferChoosedAdapter.notifyDataSetChanged();
    }

    /**
     * Initialize the data: mark which items should be preselected before transfer to kitchen.
     */
    private void selectPreTransferKitchen() {
        // A bean is preselected only when hmSelectCartId maps its cart_id string to that same
        // string. Every other bean is deselected.
        int count = 0;
        for (LocalCartBean bean : transferChoosedBeans) {
            String cartId = bean.cart_id + "";
            String selectedCartId = hmSelectCartId.get(cartId);

            if (selectedCartId != null && selectedCartId.equals(cartId + "")) {
                bean.isSelected = true;
                count++;
            } else {
                bean.isSelected = false;
            }
        }

        // With an empty list, count 0 equals size 0, so the select-all icon shows selected and the
        // text reads "0 / 0". Unlike doChooseAct, selectAllTransferKitchen is not changed here.
        if (count == transferChoosedBeans.size()) {
            cb_select_all.setImageResource(R.drawable.icon_selected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText(transferChoosedBeans.size() + " / " + transferChoosedBeans.size());
        } else if (count == 0) {
            cb_select_all.setImageResource(R.drawable.icon_unselected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText("0 / " + transferChoosedBeans.size());
        } else {
            cb_select_all.setImageResource(R.drawable.icon_unselected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText(count + " / " + transferChoosedBeans.size());
        }
        transferChoosedAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the selected items and updates the select-all state.
     */
    public void doChooseAct() {
        int count = 0;
        for (LocalCartBean bean : transferChoosedBeans) {
            if (bean.isSelected) count++;
        }
        tv_select_all.setVisibility(View.GONE);
        tv_selectNum.setText(count + " / " + transferChoosedBeans.size());

        // An empty list also counts as all selected, so selectAllTransferKitchen becomes true.
        if (count == transferChoosedBeans.size()) {
            selectAllTransferKitchen = true;
            cb_select_all.setImageResource(R.drawable.icon_selected);
        } else {
            selectAllTransferKitchen = false;
            cb_select_all.setImageResource(R.drawable.icon_unselected);
        }
        transferChoosedAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up the transfer mode toggles and the "do not send to kitchen" option.
     */
    private void setTransferMode(View transView) {
        ll_transfer = (LinearLayout) transView.findViewById(R.id.ll_transfer);
        ll_transfer.setVisibility(View.GONE);
        String kitchenTransferWay = LocalPreference.getInstance(context).getString("transfer_kitchen_way");
        // Only the exact value "net" selects net mode. A missing or any other value falls back to
        // "tcp".
        if ((kitchenTransferWay != null && kitchenTransferWay.equals("net"))) {
            kitchen_transfer_mode = "net";
        } else {
            kitchen_transfer_mode = "tcp";
        }
        ll_transfer_mode = (LinearLayout) transView.findViewById(R.id.ll_transfer_mode);
        iv_status = (ImageView) transView.findViewById(R.id.iv_status);
        if (kitchen_transfer_mode.equals("net")) {
            iv_status.setImageResource(R.drawable.icon_selected);
        } else {
            iv_status.setImageResource(R.drawable.icon_unselected);
        }

        ll_transfer_mode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_transfer_no.setImageResource(R.drawable.icon_unselected);
                // tempFlag makes the next "do not send" click start from false, so that click
                // turns the option on.
                tempFlag = true;
                notSendToKitchen = false;
                kitchen_transfer_mode = "tcp";
                iv_status.setImageResource(R.drawable.icon_unselected);

            }
        });
        ll_transfer_no = (LinearLayout) transView.findViewById(R.id.ll_transfer_no);
        iv_transfer_no = (ImageView) transView.findViewById(R.id.iv_transfer_no);
        ll_transfer_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing "do not send" always forces tcp mode and clears the net indicator.
                kitchen_transfer_mode = "tcp";
                iv_status.setImageResource(R.drawable.icon_unselected);
                if (tempFlag) {
                    notSendToKitchen = false;
                    tempFlag = false;
                }
                notSendToKitchen = !notSendToKitchen;
                if (notSendToKitchen) {
                    iv_transfer_no.setImageResource(R.drawable.icon_selected);
                } else {
                    iv_transfer_no.setImageResource(R.drawable.icon_unselected);
                }
            }
        });
        ll_transfer_mode.setVisibility(View.VISIBLE);
        ll_transfer_no.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes the transfer to kitchen, asking for confirmation when some printers were not reached.
     */
    private void transferKitchenComplete() {
        if (!localKitchen) {
            // In "net" mode, or once every printer counts as reached, the transfer goes ahead with
            // no prompt. isSelectPrinter refills notToTargetPrinters, and the dialog below passes
            // that list on.
            if ((!isSelectPrinter() && kitchen_transfer_mode.equals("tcp"))) {
                // While forbit_btnsure is set, an incomplete tcp transfer returns here and no
                // prompt or sound is shown.
                if (dineActivity.forbit_btnsure) return;

                if (customerBean != null && customerBean.currentDineRecord != null) {
                    // The failure sound plays only for auto dine records. Manual records just get
                    // the confirm dialog.
                    if (customerBean.currentDineRecord.isAuto) {
                        MyApplication.getInstance().playSendToPrinterFail();
                    }
                }
                newPromptDialogReverse1();
                promptDialg_reverse1.showDialog(2, CommonFileds.DialogType.TYPE_CONFIRM, dineActivity.need_select_printer, dineActivity.str_force_transfer_kitchen, dineActivity.str_cancel, dineActivity.str_nousefor_transfer_kitchen, notToTargetPrinters);

            } else {
                // askTime is stamped just before each request, and the same value is passed to the
                // call that follows.
                askTime = System.currentTimeMillis();
                if (!isReplenish) {
                    transferKitchen(closeFraFlag, 2, askTime);
                } else {
                    replenishKitchen(closeFraFlag, 2, askTime);

                }
            }


        } else {
            askTime = System.currentTimeMillis();
            transferKitchen(closeFraFlag, 1, askTime);

        }
    }

    /**
     * Verify whether the transferred items reached all kitchen printers.
     */
    private boolean isSelectPrinter() {
        if (CommonFileds.manageActivity.alPrinterTransfer == null) {
            return false;
        }
        int printerOrderSize = CommonFileds.manageActivity.alPrinterTransfer.size();
        int printerCount = 0;
        boolean existPrinter = false;
        // Reset
        notToTargetPrinters.clear();

        for (StoreBean.PrinterMsg printer : CommonFileds.manageActivity.alPrinterTransfer) {
            String tcp_ip = printer.tcp_ip;
            // Only "printer", "follow" and "manager" entries are checked. If none are present,
            // existPrinter stays false and the method returns true.
            if (printer.type != null && (printer.type.equals("printer")
                    || printer.type.equals("follow") || printer.type.equals("manager"))) {
                existPrinter = true;
                TcpSendStatus status = hmTcpSendStatus.get(printer.tcp_ip);
                // A printer with no entry in hmTcpSendStatus is neither counted nor listed as
                // missed.
                if (status != null) {
                    // A printer counts as reached if any item was delivered or printed, or if it
                    // reported isAlreadyIn or isNotIn.
                    if (status.deliveryNum > 0 || status.printedNum > 0 || status.isAlreadyIn || status.isNotIn) {
                        printerCount++;
                    } else {
                        // The copy keeps type and both kitchen bean fields besides the fields set
                        // by the constructor.
                        StoreBean.PrinterMsg toPrinter = new StoreBean.PrinterMsg(printer.printer_id, printer.printer_name,
                                printer.tcp_ip, printer.tcp_port);
                        toPrinter.type = printer.type;
                        toPrinter.kitchenBeanNew = printer.kitchenBeanNew;
                        toPrinter.alI_KitchenBeanNew = printer.alI_KitchenBeanNew;
                        // A missed "manager" printer adds nothing to printerCount and is not
                        // listed either.
                        if (printer.type.equals("printer") || printer.type.equals("follow")) {
                            notToTargetPrinters.add(toPrinter);
                        }
                    }
                }
            }
        }

        if (existPrinter) {
            // printerOrderSize counts every entry in alPrinterTransfer, whatever its type.
            if (printerCount < printerOrderSize) {
                return false;
            }
        }
        return true;
    }

    private void initPromptDialog() {
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 1) {
                    promptDialog.dismiss();
                } else if (flag == 3) {
                    // Set before the stored action is replayed. Only the "editGoodsflavor" branch
                    // clears it again here.
                    operTransferSubmit = true;
                    if (promptDialog.obj != null) {
                        // promptDialog.obj decides what is replayed: a View is clicked again, a
                        // cart bean is handled through the handler, and the "editGoodsflavor" tag
                        // resends the remark edit.
                        if (promptDialog.obj instanceof View) {
                            mobileVertical();
                            ((View) promptDialog.obj).performClick();
                        } else if (promptDialog.obj instanceof LocalCartBean) {
                            LocalCartBean bean0 = (LocalCartBean) promptDialog.obj;
                            // indexOf gives -1 when the bean is no longer in choosedBeans. That -1
                            // goes into the message as its obj.
                            int index = choosedBeans.indexOf(bean0);
                            Message msg = handler.obtainMessage();
                            msg.what = -1;
                            msg.obj = index;
                            // The message uses what = -1 and is handled after a 150 ms delay, not
                            // inline.
                            handler.sendMessageDelayed(msg, 150);
                        } else if (promptDialog.obj instanceof String && ((String) promptDialog.obj).equals("editGoodsflavor")) {
                            // Allow modify dish remark again.
                            ArrayList<String> arr_tag = addTolist();
                            askTime = System.currentTimeMillis();
                            editGoodsflavor(askTime, choosedAdapter.selectedBean.cart_id, arr_tag);
                            operTransferSubmit = false;
                        }
                    }
                } else if (flag == 4) {
                    // For flag 4 the dialog obj must hold an int. The cast unboxes it, so a null
                    // obj throws here.
                    int type = (int) promptDialog.obj;
                    askTime = System.currentTimeMillis();
                    // The list is cleared so that only the current table's flag is sent.
                    dineActivity.alTableFlags.clear();
                    int table_flag = customerBean.currentDineRecord.table_flag;
                    dineActivity.alTableFlags.add(table_flag + "");
                    setWaimaiStatus(askTime, type, dineActivity.alTableFlags);
                } else if (flag == 5) {
                    transferToKitchen(false, true);
                } else if (flag == 6) {
                    if (promptDialog.obj != null && promptDialog.obj instanceof LocalCartBean) {
                        mobileHorizontal();
                        LocalCartBean bean0 = (LocalCartBean) promptDialog.obj;
                        deleteProduct(bean0, true);
                    }
                } else if (flag == 7) {
                    String remark = (String) promptDialog.obj;
                    addToRemark(remark);
                } else if (flag == 8) {
                    fromUnlockToLock();
                } else if (flag == 9) {
                    askTime = System.currentTimeMillis();
                    delOrder(askTime);
                } else if (flag == 11) {
                    if (promptDialog.obj != null && promptDialog.obj instanceof CartDetails.MyStampaBean) {
                        CartDetails.MyStampaBean stampaBean = (CartDetails.MyStampaBean) promptDialog.obj;
                        tangshiPrintingDelete(stampaBean);
                    }
                } else if (flag == 12) {
                    leaveTable(customerBean.currentDineRecord.table_flag, 1);
                } else if (flag == 13) {
                    leaveTable(customerBean.currentDineRecord.table_flag, 2);
                } else if (flag == 14) {
                    // For flag 14 the dialog obj holds the id of the view that opened the prompt.
                    // Both branches restart the transfer, and only the switch buttons also set
                    // clickSwitch.
                    switch ((int) promptDialog.obj) {
                        case R.id.tv_transf_kitchen:
                        case R.id.tv_transf_kitchen_firstpay:
                            localKitchen = false;
                            dineActivity.initPrinter();
                            transferKitchenStep1();
                            break;
                        case R.id.ll_switch_firstpay:
                        case R.id.tv_switch:
                            clickSwitch = true;
                            localKitchen = false;
                            dineActivity.initPrinter();
                            transferKitchenStep1();
                            break;
                        default:
                            break;
                    }
                } else if (flag == 15) {
                    promptDialog.dismiss();
                } else if (flag == 101) {
                    chargeReplenishViewAnimation(ll_replenish);
                } else if (flag == 102) {
                    doPrintOrderAction();
                } else if (flag == 104) {
                    doPrintOrderAction();
                } else if (flag == 201) {
                    modifyPersonRemark(EditTable.getNewObject(1));
                } else if (flag == 300) {
                    askTime = System.currentTimeMillis();
                    getMemberInfo(askTime, scanMemappid);
                }
            }

            @Override
            public void cancel() {
                // Dismiss runs first, then getFlag reads the flag of the prompt that was just
                // closed.
                promptDialog.dismiss();
                int flag0 = promptDialog.getFlag();
                // Cancelling these flags only closes the dialog.
                if (flag0 == 6
                        || flag0 == 7
                        || flag0 == 8
                        || flag0 == 9
                        || flag0 == 11
                        || flag0 == 12
                        || flag0 == 13
                        || flag0 == 14) {
                    // Nothing to do on cancel
                    return;
                } else if (flag0 == 300) {
                    clearPaperScanInfo();
                    return;
                } else if (flag0 == 101) {

                } else if (flag0 == 3) {

                } else if (flag0 == 102 || flag0 == 104) {

                } else if (flag0 == 201) {

                } else {
                    dineActivity.dineFragment.doChangeTable();
                    dineActivity.dineFragment.currentDineBean.lastFragment = DineChooseFragment.this;
                    dineActivity.changeAndBack();
                }
                // For flag 104 with closeFraFlag set, the table change and back navigation run
                // 1000 ms after cancel.
                if (flag0 == 104) {
                    if(closeFraFlag){
                        Handler rHandler=new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                dineActivity.dineFragment.doChangeTable();
                                dineActivity.changeAndBack();
                            }
                        };
                        rHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                } else if (flag0 == 201) {
                    modifyPersonRemark(EditTable.getNewObject(-1));
                }
            }

            @Override
            public void restartApp() {

            }
        });
        promptDialog.setOnDismissListener(new PromptDialog.OnDismissListener() {
            @Override
            public void onDismiss(int flag) {
                // reset
                promptDialog.cancelOnTouch = false;
                if (promptDialog.ll_confirm != null)
                    promptDialog.ll_confirm.setVisibility(View.VISIBLE);
                if (promptDialog.ll_cancel != null)
                    promptDialog.ll_cancel.setVisibility(View.VISIBLE);
                if (flag == 103) {
                    setTotal();
                }
            }
        });

        deletePromptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Only a positive flag deletes, and the flag itself is passed to deleteGoods.
                if (flag > 0) {
                    deleteGoods(flag);
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });
    }

    /**
     * Sends the leave-table request for the given table and updates the shown leave status.
     */
    private void leaveTable(final int table_id, final int type) {
        // With no network, the wait dialog is closed and no request is made.
        if (!CommonUtils.isNetworkConnected(context)) {
            dineActivity.waitDialog.dismiss();
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }

        if (!dineActivity.waitDialog.isShowing()) {
            dineActivity.waitDialog.showDialog(null, false);
        }

        LeaveTable.LeaveTableRequest request = new LeaveTable.LeaveTableRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        request.table_flag = table_id;
        request.type = type;
        dineActivity.mAPIService.tangshi_set_leave_table(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<LeaveTable.LeaveTableResponse>() {
            @Override
            public void onResponse(Call<LeaveTable.LeaveTableResponse> call, Response<LeaveTable.LeaveTableResponse> response) {
                dineActivity.waitDialog.dismiss();
                if (response != null) {
                    LeaveTable.LeaveTableResponse response_body = response.body();
                    if (response_body != null) {
                        // Status -5 forces a new login. A null body or any status other than -5,
                        // -1 and 1 only closes the wait dialog.
                        if (response_body.status == -5) {
                            MyToast.showToastInCenter(dineActivity, response_body.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else if (response_body.status == -1) {
                            MyToast.showToastInCenter(dineActivity, response_body.msg);
                        } else if (response_body.status == 1) {
                            MyToast.showToastInCenter(dineActivity, response_body.msg);
                            // Type 1 stores leave status 2, and any other type stores 1. The popup
                            // and the table flag list are then refreshed.
                            if (type == 1) {
                                index_info.is_leave_status = 2;
                            } else {
                                index_info.is_leave_status = 1;
                            }
                            moreOptionsPopupWindow.showLeaveStatus(index_info.is_leave_status);
                            dineActivity.getLeaveTableFlagList();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LeaveTable.LeaveTableResponse> call, Throwable t) {
                dineActivity.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Call print-receipt function directly
     */
    private void doPrintOrderAction() {
        // The flag is set before the call, and 2 selects the direct print-receipt path.
        printOrderMenuAfterCartDetailsFlag = 2;
        donePrintOrderMenuAfterCartDetails();
    }

    /**
     * Pack remark tag arrays in order.
     */
    private ArrayList<String> addTolist() {
        ArrayList<String> list = new ArrayList<String>();
        String remark = et_flavor.getText().toString().trim();
        // The remark is trimmed, and a blank remark gives an empty list. The list never holds more
        // than one entry.
        if (!(remark == null || remark.length() <= 0)) {
            list.add(remark);
        }
        return list;
    }

    private void intRecyclerView(View view) {

        choosedLayoutManager = new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView = (RecyclerView) view.findViewById(R.id.swipeRecyclerView);
        swipeRecyclerView.setBackgroundResource(R.color.color_9B9B9B);

        swipeRecyclerView.setLayoutManager(choosedLayoutManager);

        int status = -1;
        if (is_split_del) {
            status = customerBean.currentDineRecord.status;
        }

        CommonUtils.setUpOverScroll(swipeRecyclerView);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                dineActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(dineActivity, R.drawable.bg_divider);
        dividerItemDecoration.setDrawable(drawable);
        swipeRecyclerView.addItemDecoration(dividerItemDecoration);
        addRecycleViewScrollHelper();
        choosedAdapter = new DineChoosedAdapter(dineActivity, this, choosedBeans);
        swipeRecyclerView.setAdapter(choosedAdapter);

    }

    public void handleSwipeMenuItemClick(int index, int type) {

        // Rejected silently when price changes are limited or the record is locked. Records with
        // status 4 or 2 ignore swipe actions entirely.
        if (isLimitCanChangePrice()) {
            return;
        }

        if (locked()) {
            return;
        }

        if (customerBean.currentDineRecord.status != 4
                && customerBean.currentDineRecord.status != 2) {
            // While the flavor or meal editor is open, the open panel is shaken and the action
            // dropped. operTransferSubmit is also reset, so a later delete asks again.
            if (isEditShowing()) {
                if (view_flavor.getVisibility() == View.VISIBLE) {
                    CommonUtils.shakeView(dineActivity, view_flavor);
                } else if (view_meal.getVisibility() == View.VISIBLE) {
                    CommonUtils.shakeView(dineActivity, view_meal);
                }
                operTransferSubmit = false;
                return;
            }
            // Type -1 is delete. Coupon lines confirm through a dialog keyed by index; every other
            // action reaches the handler as what = type, obj = index after 150 ms.
            if (type == -1) {
                try {
                    LocalCartBean localCartBean = choosedBeans.get(index);
                    // deleting a coupon line asks for confirmation first
                    if (localCartBean.cardBean != null) {
                        deletePromptDialog.setUseHtml(true);
                        deletePromptDialog.showDialog(index,
                                dineActivity.getString(R.string.str_tips68,
                                        CommonUtils.getCardBeanNameAndID(localCartBean.cardBean)),
                                CommonFileds.DialogType.TYPE_CONFIRM);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = type;
                        message.obj = index;
                        handler.sendMessageDelayed(message, 150);
                    }
                } catch (Exception e) {
                }

            } else {
                Message message = handler.obtainMessage();
                message.what = type;
                message.obj = index;
                handler.sendMessageDelayed(message, 150);
            }

        }
    }

    private void addRecycleViewScrollHelper() {
        RecycleViewScrollHelper helper = new RecycleViewScrollHelper(new RecycleViewScrollHelper.OnScrollPositionChangedListener() {
            @Override
            public void onScrollToTop() {
                //滑动到顶部
                Log.e("PPP", "TOP");
                // The customer info panel is shown only while the list is scrolled to the top and
                // hidden at any middle position.
                setPeopleMsg();
            }

            @Override
            public void onScrollToBottom() {
                //滑动到底部
                Log.e("PPP", "BOTTOM");
            }

            @Override
            public void onScrollToUnknown(boolean isTopViewVisible, boolean isBottomViewVisible) {
                //既不是底部也不是顶部状态 回调
                ll_people_msg.setVisibility(LinearLayout.GONE);
            }
        });
        // Top and bottom are checked together, and a list that doesn't fill the view still counts
        // as at the top.
        helper.setCheckIfItemViewFullRecycleViewForTop(true);
        helper.setCheckScrollToTopBottomTogether(true);
        swipeRecyclerView.addOnScrollListener(helper);
    }

    /**
     * The panel shows when any contact, pick-up time or remark field is non-blank, or when
     * rmkname_arr has entries. Any exception, such as a null index_info or rmkname_arr, hides it.
     */
    private void setPeopleMsg() {

        try {
            String user_name = index_info.user_name;
            String phone = index_info.phone;
            String address = index_info.address;
            String eamil = index_info.eamil;

            String meal_pick_up_time = index_info.meal_pick_up_time;
            String remark = index_info.remark;
            ArrayList<RmkBean> rmkname_arr = index_info.rmkname_arr;
            if (remark != null && remark.length() > 0) {
                remark = remark.trim();
            }

            if ((user_name != null && user_name.trim().length() > 0)
                    || (phone != null && phone.trim().length() > 0)
                    || (address != null && address.trim().length() > 0)
                    || (eamil != null && eamil.trim().length() > 0)
                    || (meal_pick_up_time != null && meal_pick_up_time.trim().length() > 0)
                    || (remark != null && remark.trim().length() > 0)) {
                ll_people_msg.setVisibility(LinearLayout.VISIBLE);
            } else {
                if (rmkname_arr.size() > 0) {
                    ll_people_msg.setVisibility(LinearLayout.VISIBLE);
                } else {
                    ll_people_msg.setVisibility(LinearLayout.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ll_people_msg.setVisibility(LinearLayout.GONE);
        }
    }

    private void initSetGoodsCountDialog() {

        goodsCountDialog = new SetGoodsCountDialog(dineActivity);
        goodsCountDialog.setOnListener(new SetGoodsCountDialog.OnListener() {
            @Override
            public void confirm(LocalCartBean goodsBean, int newCount) {

                // A fresh askTime is taken for each count change. The price dialog below reuses
                // whatever value is current when it confirms.
                askTime = System.currentTimeMillis();
                // On type-1 tables every nonzero count goes straight to updateNum; zero triggers
                // the clear button instead.
                if (customerBean.currentDineRecord.table_type == 1) {
                    if (newCount == 0) {
                        tv_clear.performClick();
                    } else {
                        updateNum(askTime, goodsBean, newCount);
                    }
                } else {
                    // For a line with cartstatus_id 1 on a non-type-1 table, a higher count sends
                    // only the extra units through addKitchenGoodsToCart. For example, goods_qty 2
                    // and newCount 5 add 3. A lower count goes to updateNum, and zero clears.
                    if (goodsBean.cartstatus_id == 1) {
                        if (newCount > goodsBean.goods_qty) {
                            // goods_qty is fractional, so the cast truncates the difference. For
                            // example, 2.5 to 4 adds 1.
                            int addCount = (int) (newCount - goodsBean.goods_qty);
                            addKitchenGoodsToCart(goodsBean.dietTypeBeans, goodsBean, addCount);
                        } else {
                            if (newCount == 0) {
                                tv_clear.performClick();
                            } else {
                                updateNum(askTime, goodsBean, newCount);
                            }

                        }

                    } else {
                        if (newCount == 0) {
                            tv_clear.performClick();
                        } else {
                            updateNum(askTime, goodsBean, newCount);
                        }
                    }

                }


            }

        });

        setCurrentPriceDialog = new SetCurrentPriceDialog(dineActivity);
        setCurrentPriceDialog.setOnListener(new SetCurrentPriceDialog.OnListener() {
            @Override
            public void confirm(Object object, double weightprc, double weightqty) {

                if (object != null) {
                    if (object instanceof LocalCartBean) {
                        LocalCartBean selectedBean = (LocalCartBean) object;
                        double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, selectedBean.goods_price, selectedBean.rent_price, selectedBean.cuxiao_price);
                        double newPrice = CommonUtils.getFormatNumber(weightprc * weightqty);
                        editGoodsPrice(askTime, selectedBean.cart_id, weightprc, weightqty, newPrice, currentDinePrice);
                    } else if (object instanceof GoodsBean) {
                        if (view_meal.getVisibility() == View.VISIBLE) {

                            if (currentMealBean != null) {
                                GoodsBean goodsBean = (GoodsBean) object;
                                double newPrice = CommonUtils.getFormatNumber(weightprc * weightqty);
                                goodsBean.weightprc = weightprc;
                                goodsBean.weightqty = weightqty;
                                double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, goodsBean.shop_price, goodsBean.rent_price, goodsBean.cuxiao_price);
                                // The edited item's price stays at the dine price unless the
                                // current meal itself has both weight values positive.
                                if (!(currentMealBean.weightprc > 0 && currentMealBean.weightqty > 0)) {
                                    newPrice = currentDinePrice;
                                }

                                // The shown meal price includes priceChange from the rules already
                                // selected.
                                tv_meal_price.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(newPrice + currentMealBean.priceChange));

                            }
                        }
                    }

                }

                setCurrentPriceDialog.dismiss();
            }
        });
    }

    /**
     * 改变列表商品数量
     */
    public void changeCount(LocalCartBean goodsBean, int newCount) {
        // Does nothing when the quantity is unchanged. The old count is passed on after the row is
        // redrawn.
        double oldCount = goodsBean.goods_qty;
        if (oldCount == newCount) {
            return;
        }
        goodsBean.goods_qty = newCount;
        choosedAdapter.notifyItemChanged(choosedBeans.indexOf(goodsBean));

        changeGoodsCount(choosedAdapter.selectedBean, oldCount);
    }


    private void switchView() {

        // On pads the place-order button is labelled as check-out.
        if (CommonFileds.isPad) {
            tv_place_order.setText(dineActivity.str_check_out);
        } else {
            tv_place_order.setText(dineActivity.str_order);
        }
        tv_switch.setText(dineActivity.str_pass_kitchen);
        tv_print.setText(dineActivity.str_prn_order);
        tv_transf_kitchen.setText(dineActivity.str_pass_kitchen3);
        tv_print_kitchen.setText(dineActivity.str_pass_kitchen4);

        tv_close.setText(dineActivity.str_close);
        view_middle.setVisibility(View.VISIBLE);
        ll_ordering.setVisibility(View.VISIBLE);
        tv_check_out.setVisibility(View.INVISIBLE);
    }

    public void updateShowMember() {
        // Skipped until both customerBean and currentRecord exist. Both member views are refreshed
        // before the voucher list is requested for memappid.
        if (customerBean == null || customerBean.currentRecord == null) {
            return;
        }
        showMemberMsg(tv_member, ll_member, iv_member);
        showMemberMsg(tv_member_firstpay, ll_member_firstpay, iv_member_firstpay);

        dineActivity.getVoucherList(customerBean.currentDineRecord.memappid);
    }

    private void showMemberMsg(TextView tv_member, LinearLayout ll_member, ImageView iv_member) {
        if (customerBean.currentRecord.memberBean == null) {
            tv_member.setText(dineActivity.str_select_member);
            tv_member.setTextColor(dineActivity.color_3F3F3F);
            ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
            iv_member.setImageResource(R.drawable.icon_member);
        } else {

            // Falls back to the mobile number when the full name is null or blank.
            if (customerBean.currentRecord.memberBean.fullname == null || customerBean.currentRecord.memberBean.fullname.trim().length() == 0) {
                CommonUtils.setMsgToTextView(tv_member, customerBean.currentRecord.memberBean.mobilenum);

            } else {
                tv_member.setText(customerBean.currentRecord.memberBean.fullname.trim());
            }
            tv_member.setTextColor(dineActivity.color_white);
            ll_member.setBackgroundResource(R.drawable.bg_7eca2a);

            dineActivity.loadImage(customerBean.currentRecord.memberBean.img, iv_member, R.drawable.icon_member);
        }

        setMemeberDrawRightListener();

    }


    /**
     * 获得本地数据
     */
    private void getLocalData() {
        // A null result from the database leaves the category list empty rather than stale.
        List<GoodsCategoryBean> localCate = getLocalGoodsCategory(dataBaseHelper);
        categoryBeans.clear();
        if (localCate != null) {
            categoryBeans.addAll(localCate);
        }
        categoryAdapter.notifyDataSetChanged();

        updateShoppingCartMsg(true);

        // The goods list is hidden behind the progress icon here. Handler messages 1 and 5 are
        // then posted after delayMillis (300 ms).
        xRefreshView.setVisibility(XRefreshView.GONE);
        iv_progress.setVisibility(ImageView.VISIBLE);

        goodsBeans.clear();
        // Category id 0 means none selected: the goods list stays empty and the pad type switch is
        // hidden. Otherwise only the first page (offset 0) is loaded.
        if (currentCateId != 0) {
            if (CommonFileds.isPad) {
                ll_show_type.setVisibility(View.VISIBLE);
            }
            ll_right_part_dinechoose.setBackgroundResource(R.color.color_FFA818);
            List<GoodsBean> list = getLocalGoods(dataBaseHelper, currentCateId, 0);
            if (list != null) {
                goodsBeans.addAll(list);
                CommonUtils.updateDisplay(customerBean.lastFragment, true);
            }
        } else {
            if (CommonFileds.isPad) {
                ll_show_type.setVisibility(View.GONE);
            }
            ll_right_part_dinechoose.setBackgroundResource(R.color.color_DBDBDB);
        }

        handler.sendEmptyMessageDelayed(1, delayMillis);

        handler.sendEmptyMessageDelayed(5, delayMillis);


    }


    private void initgoodsRefreshView() {

        goodsRefreshView.setMoveForHorizontal(true);

        // Load-more by release is off, but recycler pull-up stays enabled even after loading
        // completes.
        goodsRefreshView.setPullLoadEnable(false);
        goodsRefreshView.enableReleaseToLoadMore(false);
        goodsRefreshView.enableRecyclerViewPullUp(true);
        goodsRefreshView.enablePullUpWhenLoadCompleted(true);
        goodsRefreshView.setPreLoadCount(0);
        goodsRefreshView.setXRefreshViewListener(simpleGoodsRefreshListener);


    }

    private void initXRefreshView() {

        // Pull-to-refresh is on here; loading more is off.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setMoveForHorizontal(true);

        xRefreshView.setPullLoadEnable(false);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(false);
        xRefreshView.enablePullUpWhenLoadCompleted(false);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);


    }


    /**
     * 删除商品
     */
    private void deleteGood(LocalCartBean localCartBean) {
        // Plain goods lines are deleted locally. Coupon and stamp-group lines need the network.
        if (localCartBean.cardBean == null && localCartBean.stampaGroupBean == null) {

            if (customerBean != null && customerBean.currentDineRecord != null) {
                // Apart from type-1 tables, deleting needs operTransferSubmit; without it the user
                // is first shown operTransferdTip.
                if (customerBean.currentDineRecord.table_type != 1) {
                    if (operTransferSubmit) {
                        deleteProduct(localCartBean, false);
                    } else {
                        operTransferdTip(localCartBean, localCartBean);
                    }
                } else {
                    deleteProduct(localCartBean, false);
                }

            }

            // Cleared after every plain delete attempt, so each delete needs its own confirmation.
            operTransferSubmit = false;
        } else {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, dineActivity.str_bad_net);
                return;
            }

            if (localCartBean.cardBean != null) {
                ArrayList<GetCardBySn.CardBean> beans = new ArrayList<>();
                beans.add(localCartBean.cardBean);
                deleteCouponFromOrder(beans);
            } else {
                CartDetails.StampaGroupBean stampaGroupBean = localCartBean.stampaGroupBean;
            }

        }
    }


    /**
     * 获得品类数据
     */
    private List<GoodsCategoryBean> getLocalGoodsCategory(DataBaseHelper dataBaseHelper) {

        // Returns null when the DAO is missing or the query throws; callers check for null.
        Dao<GoodsCategoryBean, Integer> lastDao = dataBaseHelper.getLastDao(GoodsCategoryBean.class);

        List<GoodsCategoryBean> list = null;
        if (lastDao != null) {
            try {

                QueryBuilder<GoodsCategoryBean, Integer> queryBuilder = lastDao.queryBuilder();

                queryBuilder
                        .where()
                        .eq("pos_isactive", 1);
                list = queryBuilder.query();
            } catch (Exception e) {
            }

        }
        return list;
    }

    /**
     * 获得商品数据
     *
     * @param pos_cate_id    品类id  0则查询所有
     */
    private List<GoodsBean> getLocalGoods(DataBaseHelper dataBaseHelper, int pos_cate_id, int offset) {

        String search = et_search.getText().toString().trim();

        // Returns an empty list, never null, when the DAO is missing or the query throws.
        Dao<GoodsBean, Integer> lastDao = dataBaseHelper.getLastDao(GoodsBean.class);

        List<GoodsBean> list = new ArrayList<>();
        if (lastDao != null) {
            try {

                QueryBuilder<GoodsBean, Integer> queryBuilder = lastDao.queryBuilder();
                // Pages hold up to 200 goods. offset picks the page.
                queryBuilder.limit(200);
                queryBuilder.offset(offset);


                // pos_cate_id 0 searches all categories. Only goods with isactive 1 are returned
                // in every branch.
                if (pos_cate_id == 0) {
                    if (search != null && search.trim().length() > 0) {

                        // The search term is bound through SelectArg rather than written into the
                        // SQL. The % signs make it a substring match.
                        queryBuilder
                                .where()
                                .like("goods_name", new SelectArg("%" + search.trim() + "%"))
                                .and()
                                .eq("isactive", 1);

                    } else {
                        queryBuilder
                                .where()
                                .eq("isactive", 1);
                    }

                } else {
                    if (search != null && search.trim().length() > 0) {
                        queryBuilder
                                .where()
                                .eq("pos_cate_id", pos_cate_id)
                                .and()
                                .like("goods_name", new SelectArg("%" + search.trim() + "%"))
                                .and()
                                .eq("isactive", 1);

                    } else {
                        queryBuilder
                                .where()
                                .eq("pos_cate_id", pos_cate_id)
                                .and()
                                .eq("isactive", 1);
                    }

                }
                list = queryBuilder.query();
            } catch (Exception e) {
            }

        }
        return list;
    }

    public void appendMealSelectedMsg(DietTypeBean bean) {
        StringBuffer sb = new StringBuffer();
        // When a rule has no sm_rule_list, only strSelected is cleared; its priceSelected and
        // selectCount keep their earlier values and still feed priceChange below.
        if (bean.sm_rule_list != null) {
            bean.priceSelected = 0;
            bean.selectCount = 0;
            for (FoodTypeBean foodTypeBean : bean.sm_rule_list) {
                if (foodTypeBean.count > 0) {
                    bean.selectCount += foodTypeBean.count;
                    double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                    // Each chosen item counts its dine price times count plus its own surcharge
                    // (priceSelected) times count. For example, a price of 10, a surcharge of 3
                    // and a count of 2 give 20 + 6 = 26.
                    bean.priceSelected += CommonUtils.getFormatNumber(currentDinePrice * foodTypeBean.count);
                    bean.priceSelected += CommonUtils.getFormatNumber(foodTypeBean.priceSelected * foodTypeBean.count);
                    sb.append(foodTypeBean.goods_name);
                    CommonUtils.setMealMsg(foodTypeBean, sb, customerBean, dineActivity.str_specification, dineActivity.str_rmb_flag);
                    sb.append("<br/>");
                }
            }
            if (sb.toString().endsWith("<br/>")) {
                // Drops the trailing "<br/>" (five characters) left by the last selected item, so
                // the text ends without an empty line.
                sb.setLength(sb.length() - 5);
            }
            bean.strSelected = sb.toString();

        } else {
            bean.strSelected = null;
        }
        sb.setLength(0);
        sb.append(dineActivity.str_selected);
        // priceChange is rebuilt from every rule of the current meal, not only the rule just
        // edited, so totals from other rules are kept.
        currentMealBean.priceChange = 0;
        for (int i = 0; i < currentMealBean.sm_rule.size(); i++) {
            DietTypeBean dietTypeBean = currentMealBean.sm_rule.get(i);
            if (dietTypeBean.strSelected != null && dietTypeBean.strSelected.trim().length() > 0) {
                sb.append(dietTypeBean.strSelected + "；");
            }
            currentMealBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
        }

        double newPrice = currentMealBean.priceChange;
        // The weighed price is used only when both weightprc and weightqty are positive. For
        // example, 12.5 × 2 = 25, plus priceChange. Otherwise the dine price for the customer is
        // used.
        if (currentMealBean.weightprc > 0 && currentMealBean.weightqty > 0) {
            newPrice += CommonUtils.getFormatNumber(currentMealBean.weightprc * currentMealBean.weightqty);
        } else {
            double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, currentMealBean.shop_price, currentMealBean.rent_price, currentMealBean.cuxiao_price);
            newPrice += currentDinePrice;
        }

        tv_meal_price.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(newPrice));
        if (sb.toString().endsWith("；")) {
            // Removes the final full-width separator "；" (one character) after the last rule.
            sb.setLength(sb.length() - 1);
        }
        // Parsed as HTML because each rule's strSelected uses "<br/>" between items.
        tv_meal_order.setText(Html.fromHtml(sb.toString()));
        ruleAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no meal is open, leaving the button in its last state.
     */
    public void setMealAddButtonStatus() {
        if (currentMealBean != null) {
            boolean isAllCanBuy = true;
            for (DietTypeBean dietTypeBean : currentMealBean.sm_rule) {
                // Every rule must have its selection count within [select_min, select_max],
                // inclusive. A meal with an empty rule list enables the button.
                if (dietTypeBean.selectCount < dietTypeBean.select_min || dietTypeBean.selectCount > dietTypeBean.select_max) {
                    isAllCanBuy = false;
                    break;
                }
            }

            if (!isAllCanBuy) {
                tv_meal_add.setClickable(false);
                tv_meal_add.setBackgroundResource(R.drawable.bg_can_not_use);
            } else {
                tv_meal_add.setClickable(true);
                tv_meal_add.setBackgroundResource(R.drawable.bg_ffa718_2);
            }
        }
    }

    public void removeAndRefresh(String type, TangShiTag tangShiTag) {
        // "goods_id" targets the goods-level tag list; any other type targets the store-level
        // list. Each section is hidden once its list is empty.
        if ("goods_id".equals(type)) {
            alTangshiTagAll.remove(tangShiTag);
            flavorAdapter.notifyDataSetChanged();
            if (alTangshiTagAll != null && alTangshiTagAll.size() > 0) {
                ll_shop_common.setVisibility(View.VISIBLE);
            } else {
                ll_shop_common.setVisibility(View.GONE);
            }
        } else {
            alTangshiTagAll_store.remove(tangShiTag);
            flavorAdapter_store.notifyDataSetChanged();
            if (alTangshiTagAll_store != null && alTangshiTagAll_store.size() > 0) {
                ll_dian_common.setVisibility(View.VISIBLE);
            } else {
                ll_dian_common.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 切换
     */
    private class GoodsThread extends Thread {
        private int pos_cate_id;

        public GoodsThread(int pos_cate_id) {
            this.pos_cate_id = pos_cate_id;
        }

        @Override
        public void run() {
            // The shared list is emptied before refilling. With a category id of 0 or less it
            // stays empty and the grey background is used.
            goodsBeans.clear();

            if (pos_cate_id > 0) {
                ll_right_part_dinechoose.setBackgroundResource(R.color.color_FFA818);
                List<GoodsBean> beans = getLocalGoods(dataBaseHelper, pos_cate_id, 0);
                if (beans != null) {
                    goodsBeans.addAll(beans);
                }
            } else {
                ll_right_part_dinechoose.setBackgroundResource(R.color.color_DBDBDB);
            }

            // Message 1 is posted after delayMillis even when nothing was loaded.
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    private List<GoodsBean> getLocalGoodsET(DataBaseHelper dataBaseHelper, int pos_cate_id, int index) {
        String goods_name = et_search.getText().toString().trim();
        Dao dao = dataBaseHelper.getLastDao(GoodsBean.class);
        if (dao != null) {
            try {
                QueryBuilder queryBuilder = dao.queryBuilder();
                // Returns one page of at most 200 rows; index is a row offset, so the second page
                // starts at 200.
                queryBuilder.limit(200);
                queryBuilder.offset(index);
                // Non-blank search text overrides the category; a pos_cate_id of 0 or less falls
                // back to every active goods row.
                if (goods_name != null && goods_name.trim().length() > 0) {
                    // ORMLite combines these terms left to right, so this matches active rows
                    // whose name contains the text or whose goods_sn equals it exactly.
                    queryBuilder.where().like("goods_name", "%" + goods_name.trim() + "%").or().eq("goods_sn", goods_name.trim()).and().eq("isactive", 1);
                } else if (pos_cate_id > 0) {
                    queryBuilder.where().eq("pos_cate_id", pos_cate_id).and().eq("isactive", 1);
                } else {
                    queryBuilder.where().eq("isactive", 1);
                }
                return queryBuilder.query();
            } catch (Exception e) {

            }
        }

        // A missing DAO and a failed query both yield an empty list, never null.
        return new ArrayList<GoodsBean>();
    }

    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footview = xRefreshView.getFooterView();
        // Only the XRefreshViewFooter type has a footer to clear; any other footer is just
        // stopped.
        if (footview != null && footview instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footview).clearFooter();
        }
    }

	public void scrollTo(DietTypeBean dietTypeBean, int position){
		CommonUtils.playButtonClickSound(dineActivity);
        // The rule is highlighted first, then its items are shown with the inner list scrolled to
        // the top.
        ruleAdapter.setSelectItem(position);
        showInnerGoods(dietTypeBean);
	}

    private void showInnerGoods(DietTypeBean dietTypeBean) {
        tv_rule_name.setText(dietTypeBean.set_meal_rule_name);
        labelAdapter.updateData(dietTypeBean);
        recycleView_inner.smoothScrollToPosition(0);
    }

    public void onItemClick(Object obj) {
        // While the place-order area is disabled, every category and goods click is ignored.
        if (!ll_place_order.isEnabled()) {
            return;
        }

        if (obj instanceof GoodsCategoryBean) {//根据一级分类查询商品
            if (!CommonFileds.isPad) {
                ll_show_type.setVisibility(View.GONE);
            } else {
                ll_show_type.setVisibility(View.VISIBLE);
            }
            GoodsCategoryBean bean = (GoodsCategoryBean) obj;
            tv_category.setText(bean.cate_name);
            tv_category.setVisibility(View.VISIBLE);
            rv_category.setVisibility(View.GONE);
            iv_food_back.setVisibility(View.VISIBLE);
            isClickHome = true;

            // The search box is cleared first because the search text would otherwise take
            // priority over the category in the goods query.
            et_search.setText("");
            xRefreshView.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            // The list is emptied and redrawn before loading so goods from the previous category
            // never show under the new title.
            goodsBeans.clear();
            goodsAdapter.notifyDataSetChanged();
            currentCateId = bean.pos_cate_id;
            SessionManager.setLastPosCate(dineActivity, bean.cate_name, bean.pos_cate_id);
            // run() is called directly rather than start(), so the loading body executes
            // synchronously on the calling thread; that is what allows it to touch views and the
            // shared goodsBeans list.
            new GoodsThread(currentCateId).run();
        } else {//选择商品
            if (isLimitCanChangePrice()) {
                return;
            }
            if (locked()) {
                return;
            }
            isNew = false;
            // Dine records in status 2 or 4 accept no new items; isNew has already been reset
            // above even when this returns.
            if (customerBean.currentDineRecord.status == 4 || customerBean.currentDineRecord.status == 2) {
                return;
            }
            GoodsBean goodsBean = (GoodsBean) obj;
            temp_json_tag_all = "";
            et_flavor.setText("");
            if (goodsBean.is_set_meal == 1) {//套餐
                isEdit = false;
                getLocalMealByGoodsId(null, goodsBean);
	            setTangshiTag(goodsBean);
            } else if (goodsBean.isuseattributes == 1) {
                view_meal.setVisibility(View.GONE);
                MyToast.showToastInCenter(dineActivity, "暂不支持属性商品");
            } else {
                view_meal.setVisibility(View.GONE);
                // Only non-weighed plain goods go straight to the cart; weighed and attribute
                // goods only show a toast.
                if (goodsBean.is_weigh == 0) {
                    addGoodsToCart(null, goodsBean);
                } else {
                    MyToast.showToastInCenter(dineActivity, "暂不支持称重商品");
                }
            }
        }
    }

    public boolean isLimitCanChangePrice() {
        // Any exception while checking is treated as no restriction, so the click goes ahead.
        try {
            if (CommonUtils.isLimitCanChangePrice(dineActivity.dineFragment.currentDineBean)) {
                promptDialog.showDialog(dineActivity.str_check_order_tip6, CommonFileds.DialogType.TYPE_PROMPT);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean isLimitCanDelete() {
        // As with the price check, an exception here means deletion is not restricted.
        try {
            if (CommonUtils.isLimitCanDelete(dineActivity.dineFragment.currentDineBean)) {
                promptDialog.showDialog(dineActivity.str_check_order_tip6, CommonFileds.DialogType.TYPE_PROMPT);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean locked() {
        // Only is_lock == 0 counts as locked here; a missing lock_info means not locked.
        if (lock_info != null && lock_info.is_lock == 0) {//已锁桌
            return true;
        }
        return false;
    }

    private void setViewLayoutParams(View view, int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (view != null) {
            // Existing layout params are resized in place; a parent other than RelativeLayout or
            // LinearLayout gets no sizing, but the view still receives the click handling below.
            if (view.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (layoutparam == null) {
                    layoutparam = new RelativeLayout.LayoutParams(width, height);
                    view.setLayoutParams(layoutparam);
                } else {
                    layoutparam.width = width;
                    layoutparam.height = height;
                }
                layoutparam.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            } else if (view.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (layoutparam == null) {
                    layoutparam = new LinearLayout.LayoutParams(width, height);
                    view.setLayoutParams(layoutparam);
                } else {
                    layoutparam.width = width;
                    layoutparam.height = height;
                }
                layoutparam.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            }
            // view_input is never made clickable, and iv_member and iv_coupon get no ripple.
            if (view != view_input) {
                view.setClickable(true);
                view.setOnClickListener(this);
            }

            if (view != iv_member && view != iv_coupon) {
                CommonUtils.setWaterRippleForView(dineActivity, view);
            }
        }
    }

    public void getLocalMealByGoodsId(LocalCartBean cartBean) {
        if (isLimitCanChangePrice()) {
            return;
        }
        if (locked()) {
            return;
        }
        // Switches phones to the right panel before the null check, so a null cartBean still
        // changes the layout.
        mobileVertical();
        if (cartBean == null) {
            return;
        }
        Dao goodsBeanDao = dataBaseHelper.getLastDao(GoodsBean.class);
        if (goodsBeanDao != null) {
            try {
                QueryBuilder builder = goodsBeanDao.queryBuilder();
                builder.where().eq("goods_id", cartBean.goods_id).and().eq("isactive", 1);
                List<GoodsBean> goodsBeans = builder.query();
                if (goodsBeans != null && goodsBeans.size() >= 1) {
                    GoodsBean goodsBean = goodsBeans.get(0);
                    // The cart line's set_meal_flag is carried onto the freshly loaded goods so
                    // the meal view edits that line.
                    goodsBean.set_meal_flag = cartBean.set_meal_flag;
                    getLocalMealByGoodsId(cartBean, goodsBean);
                } else {
                    getLocalMealBeanFailue(dineActivity.str_un_searched_goods);
                }
            } catch (Exception e) {
                getLocalMealBeanFailue(e.getMessage());
            }
        } else {
            getLocalMealBeanFailue(null);
        }
    }

    //处于竖屏状态
    private void mobileVertical() {
        // On tablets both panels stay as they are; phones show only one at a time.
        if (!CommonFileds.isPad) {
            ll_left.setVisibility(View.GONE);
            ll_right.setVisibility(View.VISIBLE);
        }
    }

    //处于横屏状态
    private void mobileHorizontal() {
        if (!CommonFileds.isPad) {
            ll_left.setVisibility(View.VISIBLE);
            ll_right.setVisibility(View.GONE);
        }
    }

    public void getLocalMealByGoodsId(LocalCartBean cartBean, GoodsBean goodsBean) {
        // When editing an existing cart line, its cart_id and tags are copied onto the goods
        // before the meal view opens.
        if (cartBean != null && goodsBean != null) {
            goodsBean.cart_id = cartBean.cart_id;
            goodsBean.json_tag_all = cartBean.json_tag_all;
        }

        // The title image height is set only on the first meal opened by this fragment.
        if (!isSetted) {
            isSetted = true;
            iv_meal.getLayoutParams().height = dineActivity.getMealTitleViewHeight();
        }

        tv_meal_remark.setText("");
        view_meal.setVisibility(View.VISIBLE);
        // The price-change icons are shown only for non-weighed goods with is_pos_change_price ==
        // 1.
        if (goodsBean.is_weigh == 0 && goodsBean.is_pos_change_price == 1) {
            iv_current_price_goods.setVisibility(View.VISIBLE);
            iv_current_price.setVisibility(View.VISIBLE);
        } else {
            iv_current_price_goods.setVisibility(View.GONE);
            iv_current_price.setVisibility(View.GONE);
        }
        //从数据库获取
        if (goodsBean.sm_rule == null || goodsBean.sm_rule.size() <= 0) {
            ll_meal.setVisibility(View.GONE);
            iv_meal_progress.setVisibility(View.VISIBLE);
            tv_meal_prompt.setVisibility(View.GONE);
            Dao dietTypeBeanDao = dataBaseHelper.getLastDao(DietTypeBean.class);
            if (dietTypeBeanDao != null) {
                try {
                    QueryBuilder builder = dietTypeBeanDao.queryBuilder();
                    builder.where().eq("goods_id", goodsBean.goods_id);
                    List<DietTypeBean> ruleBeans = builder.query();
                    if (ruleBeans != null && ruleBeans.size() != 0) {
                        getLocalMealLabelByGoodsId(cartBean, ruleBeans, goodsBean);
                    } else {
                        getLocalMealBeanFailue(dineActivity.str_no_set_meal_rule);
                    }
                } catch (Exception e) {
                    getLocalMealBeanFailue(e.getMessage());

                }
            } else {
                getLocalMealBeanFailue(null);
            }
        } else {
            updateMealView(cartBean,goodsBean);
        }
    }

    private void getLocalMealLabelByGoodsId(LocalCartBean cartBean, List<DietTypeBean> ruleBeans, GoodsBean goodsBean) {
        Dao foodTypeBeanDao = dataBaseHelper.getLastDao(FoodTypeBean.class);
        if (foodTypeBeanDao != null) {
            try {
                QueryBuilder builder = foodTypeBeanDao.queryBuilder();
                builder.where().eq("set_meal_goods_id", goodsBean.goods_id);
                List<FoodTypeBean> labelBeans = builder.query();
                if (labelBeans != null && labelBeans.size() != 0) {
                    goodsBean.selectMin = 0;
                    goodsBean.selectMealItemCount = 0;
                    HashMap<Object, ArrayList<FoodTypeBean>> hashMap = new HashMap<Object, ArrayList<FoodTypeBean>>();
                    for (FoodTypeBean foodTypeBean : labelBeans) {
                        // Default items start with a count of 1, so selectMealItemCount equals the
                        // number of defaults.
                        if (foodTypeBean.isdefault == 1) {
                            foodTypeBean.count = 1;
                            goodsBean.selectMealItemCount += 1;
                        } else {
                            foodTypeBean.count = 0;
                        }
                        // Items are grouped by set_meal_rule_id so each rule receives its own
                        // list.
                        if (hashMap.get(foodTypeBean.set_meal_rule_id) == null) {
                            ArrayList<FoodTypeBean> foodTypeBeans = new ArrayList<FoodTypeBean>();
                            foodTypeBeans.add(foodTypeBean);
                            hashMap.put(foodTypeBean.set_meal_rule_id, foodTypeBeans);
                        } else {
                            hashMap.get(foodTypeBean.set_meal_rule_id).add(foodTypeBean);
                        }
                    }

                    for (DietTypeBean bean : ruleBeans) {
                        goodsBean.selectMin += bean.select_min;
                        // selectMin is the sum of every rule's select_min, for example 1 + 2 = 3.
                        // A rule with no items gets a null sm_rule_list.
                        bean.sm_rule_list = hashMap.get(bean.set_meal_rule_id);
                    }
                    goodsBean.sm_rule = ruleBeans;
                    updateMealView(cartBean,goodsBean);
                } else {
                    getLocalMealBeanFailue(dineActivity.str_no_goods_in_meal_rule);
                }
            } catch (Exception e) {
                getLocalMealBeanFailue(e.getMessage());
            }
        } else {
            getLocalMealBeanFailue(null);
        }
    }

    private void getLocalMealBeanFailue(String prompt) {
        // The open meal is reset before the message is shown. A blank or null prompt shows only
        // the text of tv_meal_prompt.
        resetCurrentMealBean();
        if (prompt != null && prompt.trim().length() != 0) {
            MyToast.showToastInCenter(dineActivity, prompt.trim() + "\n" + tv_meal_prompt.getText().toString());
        } else {
            MyToast.showToastInCenter(dineActivity, tv_meal_prompt.getText().toString());
        }
    }

    public void remberinsideGoodsFlag() {
        // The flag is recorded once and then cleared, so repeated calls add nothing until a new
        // flag is set.
        if (insideGoodsFlag != null) {
            insideGoodsList.add(insideGoodsFlag);
            insideGoodsFlag = null;
            // Handler() with no arguments binds to the calling thread's Looper, so this must be
            // called from a thread that has one. After 300 ms it clicks the add button as if the
            // user had.
            new Handler() {
                public void handleMessage(Message msg) {
                    tv_meal_add.performClick();
                }
            }.sendEmptyMessageDelayed(1, 300);
        }
    }

    public void resetCurrentMealBean() {
        // Restores each item to its default count and recomputes the counts from those defaults. A
        // meal without rules is left as it is and stays current; the meal panel is hidden in every
        // case.
        if (currentMealBean != null && currentMealBean.sm_rule != null && currentMealBean.sm_rule.size() > 0) {
            currentMealBean.cart_id = 0;
            currentMealBean.set_meal_flag = 0;
            currentMealBean.selectMealItemCount = 0;
            currentMealBean.tag_arr = null;
            for (DietTypeBean ruleBean : currentMealBean.sm_rule) {
                ruleBean.strSelected = null;
                ruleBean.priceSelected = 0;
                ruleBean.selectCount = 0;
                if (ruleBean.sm_rule_list != null && ruleBean.sm_rule_list.size() > 0) {
                    for (FoodTypeBean labelBean : ruleBean.sm_rule_list) {
                        labelBean.priceSelected = 0;
                        labelBean.rule_list_gather = null;
                        if (labelBean.isdefault == 1) {
                            labelBean.count = 1;
                            currentMealBean.selectMealItemCount += labelBean.count;
                            ruleBean.selectCount += labelBean.count;
                        } else {
                            labelBean.count = 0;
                        }
                    }
                }
            }
            currentMealBean = null;
        }
        view_meal.setVisibility(View.GONE);
    }

    /**
     * 加载数据,更新套餐view;
     */
    private void updateMealView(final LocalCartBean cartBean, GoodsBean mealBean) {
        ll_meal.setVisibility(View.VISIBLE);
        iv_meal_progress.setVisibility(View.GONE);
        tv_meal_prompt.setVisibility(View.GONE);
        // 当前的现价
        if (mealBean.is_pos_change_price == 1) {
            iv_current_price.setVisibility(View.VISIBLE);
        } else {
            iv_current_price.setVisibility(View.GONE);
        }
        currentMealBean = mealBean;
        if (isImgView) {
            iv_meal.setVisibility(View.VISIBLE);
            dineActivity.loadImage(mealBean.img, iv_meal);
        } else {
            iv_meal.setVisibility(View.GONE);
        }
        if (mealBean.goods_remarks == null
                || mealBean.goods_remarks.trim().length() == 0) {
            if (mealBean.goods_name == null
                    || mealBean.goods_name.trim().length() == 0) {
                tv_meal_name.setText("");
            } else {
                tv_meal_name.setText(mealBean.goods_name.trim());
            }
        } else {
            tv_meal_name.setText(mealBean.goods_remarks.trim());
        }
        if (cartBean != null) {
            // 由于称重而需要记录的数据成员
            mealBean.weightqty = cartBean.weightqty;
            mealBean.weightprc = cartBean.weightprc;

            tv_meal_delete.setVisibility(View.VISIBLE);
            tv_meal_add.setText(dineActivity.str_save);
            setMealViewRemark(cartBean.str_goods_tags);
            // indexOf matches by equals; -1 means the bean is not in the chosen list, and then no
            // row is selected or scrolled.
            int type = choosedBeans.indexOf(cartBean);
            if (type != -1) {
                int first = choosedLayoutManager
                        .findFirstVisibleItemPosition();
                int last = choosedLayoutManager
                        .findLastVisibleItemPosition();
                // Clears the old row's highlight before switching, so that only one row stays
                // marked.
                if (choosedAdapter.selectedBean != cartBean) {
                    choosedAdapter.updateOldSelectedBG(
                            swipeRecyclerView,
                            choosedAdapter.selectedBean);
                    choosedAdapter.selectedBean = cartBean;
                }
                // Animates the selection in place only when its row is on screen. Otherwise the
                // list is scrolled to it first and message -3 is posted 200 ms later instead.
                if (type >= first && type <= last) {
                    choosedAdapter.startAnimation(
                            swipeRecyclerView,
                            choosedAdapter.selectedBean, true);
                } else {
                    scrollToPosition(type);
                    handler.sendEmptyMessageDelayed(-3, 200);
                }
            }
        } else {
            // A new meal carries no weighing data, so its price comes from the dine price below.
            mealBean.weightqty = 0D;
            mealBean.weightprc = 0D;

            tv_meal_delete.setVisibility(View.GONE);
            tv_meal_add.setText(dineActivity.str_add);
        }
        StringBuffer buffer = new StringBuffer();
        if (cartBean != null) {
            // Reset because priceChange is accumulated with += below; otherwise each call would
            // add the same surcharges again.
            cartBean.priceChange = 0.0;
            // keyMap maps a rule id to the goods ids chosen under it in the cart line. valueMap
            // holds the saved bean for each rule-goods pair, whose counts and nested options are
            // copied onto the fresh meal definition.
            HashMap<Object, Object> keyMap = new HashMap<>();
            HashMap<Object, Object> valueMap = new HashMap<>();
            if (cartBean.dietTypeBeans != null) {
                for (DietTypeBean dietType : cartBean.dietTypeBeans) {
                    if (dietType.sm_rule_list != null
                            && dietType.sm_rule_list.size() > 0) {
                        for (FoodTypeBean food : dietType.sm_rule_list) {
                            // valueMap keys are "ruleId-goodsId", for example rule 3 with goods 15
                            // gives "3-15". The lookup below builds its key from
                            // food.set_meal_rule_id, so it only finds the entry when that id
                            // equals the owning rule's id. If a goods id repeats within one rule,
                            // the list holds it twice but only the last bean is kept.
                            valueMap.put(dietType.set_meal_rule_id + "-"
                                    + food.goods_id, food);
                            if (keyMap.get(dietType.set_meal_rule_id) == null) {
                                ArrayList<Integer> goods_ids = new ArrayList<>();
                                goods_ids.add(food.goods_id);
                                keyMap.put(dietType.set_meal_rule_id, goods_ids);
                            } else {
                                ((ArrayList) keyMap.get(dietType.set_meal_rule_id))
                                        .add(food.goods_id);
                            }
                        }
                    }
                }
            }
            // selectMealItemCount, selectCount and priceSelected are all sums built in the loop,
            // so they start from zero on every call. mealBean.sm_rule must be non-null.
            mealBean.selectMealItemCount = 0;
            for (DietTypeBean dietType : mealBean.sm_rule) {
                dietType.selectCount = 0;
                buffer.setLength(0);
                dietType.priceSelected = 0.0;
                if (dietType.sm_rule_list != null
                        && dietType.sm_rule_list.size() > 0) {
                    for (int m = 0; m < dietType.sm_rule_list.size(); m++) {
                        FoodTypeBean food = dietType.sm_rule_list.get(m);
                        food.priceSelected = 0.0;
                        // 检测之前选择的套餐项中是否包含该套餐项
                        ArrayList<Integer> goodsIds = (ArrayList<Integer>) keyMap.get(dietType.set_meal_rule_id);
                        // goodsIds != null表示选择该套餐项
                        if (goodsIds != null && goodsIds.contains(food.goods_id)) {
                            FoodTypeBean oldFood = (FoodTypeBean) valueMap
                                    .get(food.set_meal_rule_id + "-"
                                            + food.goods_id);
                            if (oldFood != null) {
                                food.count = oldFood.count;
                                food.rule_list_gather = oldFood.rule_list_gather;
                                // Rebuilds the extras price from the saved sub-items: each
                                // sub-item's price times its count is summed per nested rule, then
                                // summed into oldFood.priceSelected. Both sums are reset first
                                // because they are accumulated with +=.
                                oldFood.priceSelected = 0.0;
                                if (oldFood.rule_list_gather != null
                                        && oldFood.rule_list_gather.size() > 0) {
                                    for (DietTypeBean ruleBean : oldFood.rule_list_gather) {
                                        ruleBean.selectCount = 0;
                                        ruleBean.priceSelected = 0.0;
                                        if (ruleBean.set_meal_list_gather != null
                                                && ruleBean.set_meal_list_gather
                                                .size() > 0) {
                                            for (FoodTypeBean ruleFood : ruleBean.set_meal_list_gather) {
                                                double oldPrice = CommonUtils.getCurrentDinePrice(customerBean, ruleFood.shop_price, ruleFood.rent_price, 0.0);
                                                ruleBean.selectCount += ruleFood.count;
                                                ruleBean.priceSelected += CommonUtils.getFormatNumber(oldPrice
                                                        * ruleFood.count);
                                            }
                                        }
                                        oldFood.priceSelected += CommonUtils.getFormatNumber(ruleBean.priceSelected);
                                    }
                                    food.priceSelected = oldFood.priceSelected;
                                }
                            } else {
                                food.count = 0;
                            }
                            dietType.selectCount += food.count;
                            double oldPrice = CommonUtils.getCurrentDinePrice(customerBean, food.shop_price, food.rent_price, 0.0);
                            dietType.priceSelected += CommonUtils.getFormatNumber(oldPrice
                                    * food.count);
                            // food.priceSelected is the extras price for one portion, so it is
                            // multiplied by the portion count. For example, a food at 20 with
                            // count 2 and extras of 3 adds 40 + 6 = 46 to the rule.
                            dietType.priceSelected += CommonUtils.getFormatNumber(food.priceSelected
                                    * food.count);

                            mealBean.selectMealItemCount += food.count;
                            buffer.append(food.goods_name);
                            CommonUtils.setMealMsg(food, buffer, customerBean, dineActivity.str_specification, dineActivity.str_rmb_flag);
                            buffer.append("<br/>");
                        } else {
                            food.count = 0;
                        }
                    }// 一个套餐项选择的没一项菜品
                    // Drops the trailing "<br/>" (5 characters) left after the last item.
                    if (buffer.toString().endsWith("<br/>")) {
                        buffer.setLength(buffer.length() - 5);
                    }
                    dietType.strSelected = buffer.toString();
                }
                // 改价
                cartBean.priceChange += CommonUtils.getFormatNumber(dietType.priceSelected);
            }
            mealBean.priceChange = cartBean.priceChange;
        } else {
            // Without a cart line, the counts already set on mealBean's foods are used. Only the
            // base price times count is added here, with no nested extras. When nothing is
            // selected the rules are left untouched.
            mealBean.priceChange = 0.0;
            if (mealBean.sm_rule != null && mealBean.selectMealItemCount > 0) {
                for (DietTypeBean dietType : mealBean.sm_rule) {
                    dietType.selectCount = 0;
                    dietType.priceSelected = 0.0;
                    buffer.setLength(0);
                    if (dietType.sm_rule_list != null) {
                        for (int m = 0; m < dietType.sm_rule_list.size(); m++) {
                            FoodTypeBean food = dietType.sm_rule_list.get(m);
                            if (food.count > 0) {
                                dietType.selectCount += food.count;
                                double oldPrice = CommonUtils.getCurrentDinePrice(customerBean, food.shop_price, food.rent_price, 0.0);
                                dietType.priceSelected += CommonUtils.getFormatNumber(oldPrice
                                        * food.count);
                                buffer.append(food.goods_name);
                                CommonUtils.setMealMsg(food, buffer, customerBean, dineActivity.str_specification, dineActivity.str_rmb_flag);
                                buffer.append("<br/>");
                            }
                        }
                        if (buffer.toString().endsWith("<br/>")) {
                            buffer.setLength(buffer.length() - 5);
                        }
                        dietType.strSelected = buffer.toString();
                    }
                    // 改价
                    mealBean.priceChange += CommonUtils.getFormatNumber(dietType.priceSelected);
                }
            }
        }
        buffer.setLength(0);
        buffer.append(dineActivity.str_selected);
        String str_rule_name = "";
        for (int i = 0; i < mealBean.sm_rule.size(); i++) {
            DietTypeBean dietType = mealBean.sm_rule.get(i);
            if (dietType.strSelected != null
                    && dietType.strSelected.trim().length() > 0) {
                buffer.append(dietType.strSelected + "；");
            }
            // Picks the longest rule name by GB2312 byte length, so a Chinese character counts as
            // 2 and a Latin letter as 1. For example, a two-character Chinese name (4 bytes) beats
            // a three-letter name (3 bytes). The winner is shown in tv_rule_name_max. Every
            // set_meal_rule_name must be non-null here.
            if (dietType.set_meal_rule_name.trim().getBytes(Charset.forName("GB2312")).length
                    > str_rule_name.getBytes(Charset.forName("GB2312")).length) {
                str_rule_name = dietType.set_meal_rule_name.trim();
            }
        }
        // The separator "；" is a single full-width character, so one character is cut.
        if (buffer.toString().endsWith("；")) {
            buffer.setLength(buffer.length() - 1);
        }
        // Parsed as HTML because the item lists are joined with <br/>.
        tv_meal_order.setText(Html.fromHtml(buffer.toString()));
        double add_price;
        // A weighed dish is priced as unit price times weight only when both are above zero. For
        // example, 0.5 at 40 per unit gives 20. Otherwise the dine price applies, including
        // cuxiao_price, which the item prices above pass as 0.0.
        if (mealBean.weightprc > 0 && mealBean.weightqty > 0) {
            // 如果是称重菜品，用称重的数量跟单价计算总价
            add_price = CommonUtils.getFormatNumber(mealBean.weightprc * mealBean.weightqty);
        } else {
            add_price = CommonUtils.getCurrentDinePrice(customerBean, mealBean.shop_price, mealBean.rent_price, mealBean.cuxiao_price);
        }
        // The shown total is the base or weighed price plus the surcharges of all chosen items.
        double total_price = add_price + mealBean.priceChange;
        tv_meal_price.setText(dineActivity.str_rmb_flag
                + CommonUtils.doubleToString(total_price));

        setMealAddButtonStatus();
        tv_rule_name_max.setText(str_rule_name);
        ruleAdapter.updateData(mealBean.sm_rule);
        listView_rule.smoothScrollToPosition(0);

        // sm_rule must contain at least one rule, or get(0) throws.
        showInnerGoods(mealBean.sm_rule.get(0));
    }

    /**
     * 初始化套餐view;
     */
    private void initMealView(View rootView) {
        view_meal = rootView.findViewById(R.id.view_meal);
        view_meal.setOnClickListener(this);
        ll_meal = (LinearLayout) rootView.findViewById(R.id.ll_meal);
        iv_meal_progress = (ImageView) rootView.findViewById(R.id.iv_meal_progress);
        tv_meal_prompt = (TextView) rootView.findViewById(R.id.tv_meal_prompt);
        iv_meal = (ImageView) rootView.findViewById(R.id.iv_meal);
        ll_meal_msg = (LinearLayout) rootView
                .findViewById(R.id.ll_meal_msg);
        tv_meal_name = (TextView) rootView.findViewById(R.id.tv_meal_name);
        tv_meal_remark = (TextView) rootView
                .findViewById(R.id.tv_meal_remark);
        tv_meal_price = (TextView) rootView
                .findViewById(R.id.tv_meal_price);
        tv_meal_order = (TextView) rootView
                .findViewById(R.id.tv_meal_order);
        iv_edit_meal_remark = (ImageView) rootView
                .findViewById(R.id.iv_edit_meal_remark);
        tv_rule_name = (TextView) rootView.findViewById(R.id.tv_rule_name);
        tv_rule_name_max = (TextView) rootView
                .findViewById(R.id.tv_name);
        view_top_shadow = View.inflate(dineActivity,
                R.layout.layout_my_shadow, null);
        view_bottom_shadow = View.inflate(dineActivity,
                R.layout.layout_my_shadow, null);
        listView_rule = (ListView) rootView
                .findViewById(R.id.listView_rule);
        recycleView_inner = (RecyclerView) rootView
                .findViewById(R.id.recycleView_inner);
        tv_meal_delete = (TextView) rootView
                .findViewById(R.id.tv_meal_delete);
        tv_meal_cancel = (TextView) rootView
                .findViewById(R.id.tv_meal_cancel);
        tv_meal_add = (TextView) rootView.findViewById(R.id.tv_meal_add);
        tv_meal_flavor = (TextView) rootView
                .findViewById(R.id.tv_meal_flavor);
        view_flavor = rootView.findViewById(R.id.view_flavor);
        et_flavor = (DrawableEditText) rootView
                .findViewById(R.id.et_flavor);
        iv_dinechoose_remark_voice = (ImageView) rootView
                .findViewById(R.id.iv_dinechoose_remark_voice);
        iv_dinechoose_remark_voice.setOnClickListener(this);
        tv_mark = (TextView) rootView.findViewById(R.id.tv_mark);
        tv_mark_cancel = (TextView) rootView
                .findViewById(R.id.tv_mark_cancel);
        tv_mark_confirm = (TextView) rootView
                .findViewById(R.id.tv_mark_confirm);
        iv_current_price = (ImageView) rootView
                .findViewById(R.id.iv_current_price);
        iv_current_price_goods = (ImageView) rootView
                .findViewById(R.id.iv_current_price_goods);
        tv_goods_common = (TextView) rootView
                .findViewById(R.id.tv_goods_common);
        tv_stores_common = (TextView) rootView
                .findViewById(R.id.tv_stores_common);
        tv_shop_common = (TextView) rootView
                .findViewById(R.id.tv_shop_common);
        // str_good_common and str_store_common must be set before the view is built.
        tv_shop_common.setText(str_good_common);
        tv_dian_common = (TextView) rootView
                .findViewById(R.id.tv_dian_common);
        tv_dian_common.setText(str_store_common);
        ll_dian_common = (LinearLayout) rootView.findViewById(R.id.ll_dian_common);
        ll_shop_common = (LinearLayout) rootView.findViewById(R.id.ll_shop_common);

        iv_change = (ImageView) rootView.findViewById(R.id.iv_change);
        ll_change = (LinearLayout) rootView.findViewById(R.id.ll_change);
        ll_change.setOnClickListener(this);

        tv_goods_common.setOnClickListener(this);
        tv_stores_common.setOnClickListener(this);

        initDigitalKeyboard(rootView);

        et_flavor.setOnDrawrRightClickListener(new DrawableEditText.OnDroRightClickListener() {

            @Override
            public void onDroRightClick() {
                clearRemark();
            }
        });

        // 加入购物车按钮添加点击监听
        iv_edit_meal_remark.setOnClickListener(this);
        tv_meal_flavor.setOnClickListener(this);
        tv_meal_delete.setOnClickListener(this);
        tv_meal_cancel.setOnClickListener(this);
        tv_meal_add.setOnClickListener(this);
        tv_mark_cancel.setOnClickListener(this);
        tv_mark_confirm.setOnClickListener(this);
        iv_current_price.setOnClickListener(this);
        iv_current_price_goods.setOnClickListener(this);

        // Starts hidden with only the progress image; updateMealView swaps it for the content.
        view_meal.setVisibility(View.GONE);
        ll_meal.setVisibility(View.GONE);
        iv_meal_progress.setVisibility(View.VISIBLE);
        tv_meal_delete.setVisibility(View.GONE);
        tv_meal_flavor.setVisibility(View.VISIBLE);
        view_flavor.setVisibility(View.GONE);

        ruleAdapter = new MealRuleAdapter(
                dineActivity, this, listView_rule,
                new ArrayList<DietTypeBean>());
        listView_rule.setAdapter(ruleAdapter);

        // Vertical scrolling is always allowed, so wrapped rows of labels can be scrolled.
        manager = new FlexboxLayoutManager(
                dineActivity,
                FlexDirection.ROW,// Flex容器的子元素将按行排列;
                FlexWrap.WRAP) {// 如果Flex容器的宽度不够，容器中的Flex条目可以多行显示;
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        labelAdapter = new LabelAdapter(
                dineActivity, this,
                new ArrayList<FoodTypeBean>(), is_split_del);
        recycleView_inner.setLayoutManager(manager);
        recycleView_inner.setAdapter(labelAdapter);

        // ----备注口味
        recycleView_flavor = (RecyclerView) rootView
                .findViewById(R.id.recycleView_flavor);
        // Each RecyclerView needs its own layout manager, since one manager cannot be attached to
        // two views. The field is reused, so only this second instance stays referenced here.
        manager = new FlexboxLayoutManager(
                dineActivity,
                FlexDirection.ROW,// Flex容器的子元素将按行排列;
                FlexWrap.WRAP) {// 如果Flex容器的宽度不够，容器中的Flex条目可以多行显示;
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // alTangshiTagAll must be assigned before this runs.
        flavorAdapter = new FlavorAdapter(dineActivity, alTangshiTagAll, this);
        recycleView_flavor.setLayoutManager(manager);
        recycleView_flavor.setAdapter(flavorAdapter);
        initStoresCommon(rootView);

        // Header and footer shadows occupy list positions, so the first rule row sits at position
        // 1 and position 0 is the top shadow.
        listView_rule.addHeaderView(view_top_shadow);
        listView_rule
                .addFooterView(view_bottom_shadow);
        CommonUtils.setUpOverScroll(listView_rule);
        CommonUtils.setWaterRippleForView(dineActivity, tv_meal_delete);
        CommonUtils.setWaterRippleForView(dineActivity, tv_meal_cancel);
        CommonUtils.setWaterRippleForView(dineActivity, tv_meal_add);

    }

    private void initDigitalKeyboard(View rootView) {
        counterBeans = CommonUtils
                .getCounterBeans(CounterBean.CounterType.TYPE_NINE);

        int kbPadding = CommonUtils.dp2px(context, 11f);
        // The panel takes 5/12 of the screen on a pad and 3/5 on a phone. For example, a 1200 px
        // pad gives 500.
        int width = CommonFileds.isPad ? CommonFileds.screenWidth * 5 / 12
                : CommonFileds.screenWidth * 3 / 5;
        // 数字键盘区占可用宽度的比例
        float dotSingle = CommonFileds.ORDER_COUNTER_WEIGHT[0];
        float digitalSingle = CommonFileds.ORDER_COUNTER_WEIGHT[1];
        // Removes the side padding, then keeps the keypad's share of the weight split.
        width = (int) ((width - kbPadding * 2) * dotSingle / (dotSingle + digitalSingle));
        spacing = CommonUtils.dp2px(context, 10f);
        halfSpacing = spacing / 2;
        // Keys form a square grid, for example 9 keys give 3 columns; other counts are floored.
        columns = (int) Math.sqrt(counterBeans.size());
        //修改按键大小
        itemSize = (int) ((width - spacing * (columns + 2)) / (columns + 1) * 1.2);

        rv_counter_falvar = (RecyclerView) rootView
                .findViewById(R.id.rv_counter_falvar);
        tv_colon_falvar = (TextView) rootView
                .findViewById(R.id.tv_colon_falvar);
        tv_zero_falvar = (TextView) rootView
                .findViewById(R.id.tv_zero_falvar);
        ll_rollback_falvar = (LinearLayout) rootView
                .findViewById(R.id.ll_rollback_falvar);

        counterAdapter = new CounterAdapter(context, true, rv_counter_falvar, counterBeans, itemSize, halfSpacing);
        rv_counter_falvar.setLayoutManager(new GridLayoutManager(context,
                columns));
        rv_counter_falvar.setAdapter(counterAdapter);

        // The zero, colon and back keys get the same square size and half-spacing margins as the
        // grid cells, so they line up.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        tv_zero_falvar.setLayoutParams(params);
        tv_colon_falvar.setLayoutParams(params);
        ll_rollback_falvar.setLayoutParams(params);


        counterAdapter.setOnCounterItemClickListener(new CounterAdapter.OnCounterItemClickListener() {
            @Override
            public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
                clickNum(counterBean.count + "");
            }
        });

        tv_zero_falvar.setOnClickListener(this);
        tv_colon_falvar.setOnClickListener(this);
        ll_rollback_falvar.setOnClickListener(this);
    }

	/**
	 * Deletes one character from the remark. With focus, the character before the cursor goes,
	 * e.g. "abc" with the cursor at 2 becomes "ac" with the cursor at 1. Without focus, the last
	 * character of the trimmed text goes, e.g. "abc " becomes "ab".
	 */
	private void rollback(EditText tv) {
		String str_old = tv.getText().toString();
		if (tv.hasFocus()) {
			String str = tv.getText().toString().trim();
			int index = tv.getSelectionStart() - 1;
			// A cursor at 0 has nothing before it, so this guard keeps index from being -1.
			if (str.length() > 0 && tv.getSelectionStart() != 0) {
				StringBuffer sb = new StringBuffer(str);
				sb.replace(index, index + 1, "");
				tv.setText(sb.toString());
				tv.setSelection(index);
				sb.setLength(0);
			}
		} else {
			if (str_old.trim().length() <= 1) {
				tv.setText("");
			} else {
				tv.setText(str_old.substring(0, str_old.trim().length() - 1));
			}
		}
	}

	/**
	 * Adds a tag's text to the remark. With focus, it is inserted at the cursor. Without focus, it
	 * is appended and the cursor is moved to the end.
	 */
	private void clickNum(String str_remark) {
		String str = et_flavor.getText().toString();
		if (et_flavor.hasFocus()) {
			int index = et_flavor.getSelectionStart();
			Editable editable = et_flavor.getEditableText();
			// An index equal to the length is the end of the text, so appending there gives the
			// same result as inserting.
			if (index < 0 || index >= editable.length()) {
				editable.append(str_remark);
			} else {
				editable.insert(index, str_remark);
			}
		} else {
			if (str == null || str.length() <= 0) {// 如果目前没有内容:
				str = str_remark;
			} else {// 如果目前有内容:
				str += str_remark;
			}
			et_flavor.setText(str);
			et_flavor.clearFocus();
			// Dropping and then regaining focus lets setSelection place the cursor after the new
			// text.
			et_flavor.requestFocus();
			et_flavor.setSelection(str.length());
		}
	}

	private void initStoresCommon(View view) {
		recycleView_flavor_stores = (RecyclerView) view.findViewById(R.id.recycleView_flavor_stores);
		// ROW with WRAP lays the tags out left to right and wraps them onto new lines. Vertical
		// scrolling is forced on so a long tag list can still be scrolled.
		manager = new FlexboxLayoutManager(dineActivity, FlexDirection.ROW, FlexWrap.WRAP) {
			@Override
			public boolean canScrollVertically() {
				return true;
			}
		};
		flavorAdapter_store = new FlavorAdapter(dineActivity, alTangshiTagAll_store, this);
		recycleView_flavor_stores.setLayoutManager(manager);
		recycleView_flavor_stores.setAdapter(flavorAdapter_store);
	}

	private void clearRemark() {
		et_flavor.setText("");
	}

	/**
	 * A blank or whitespace-only remark is not sent. The value sent is the trimmed text.
	 */
	private void addToRemark(String type) {
		String s_new_remark = et_flavor.getText().toString().trim();
		if (s_new_remark == null || "".equals(s_new_remark) || s_new_remark == null || s_new_remark.length() <= 0) {
			return;
		}
		// Stamps this request so that insertTagRemark applies only the response whose time still
		// equals askTime. A newer add made before the reply arrives supersedes this one.
		askTime = System.currentTimeMillis();
		insertTagRemark(askTime, s_new_remark, type);
	}

	/**
	 * Saves tag_str as a quick remark. When type is "goods_id" the goods-level list is refreshed;
	 * any other type refreshes the store-level list. The goods comes from addNowGoodBean when
	 * adding new goods, otherwise from the selected cart line. goods_id stays unset when neither
	 * is available.
	 */
	public void insertTagRemark(final long time, String tag_str, final String type) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		waitDialog.showDialog(null, false);
		TangshiInsertTagRemark.TangshiInsertTagRemarkRequest request = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();
		request.type = type;
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.tag = tag_str;
		if (isNew) {
			if (addNowGoodBean != null) {
				request.goods_id = addNowGoodBean.goods_id;
			}
		} else {
			if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.goods_id > 0) {
				request.goods_id = choosedAdapter.selectedBean.goods_id;
			}
		}

		new Gson().toJson(request);
		dineActivity.mAPIService.insertTagRemark(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
			@Override
			public void onResponse(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
				waitDialog.dismiss();
				// 只处理最近一次请求的结果
				if (time != askTime) {
					// A stale reply still re-enables the place-order button, so the button is not
					// left disabled.
					ll_place_order.setEnabled(true);
					return;
				}
				if (response != null) {
					TangshiInsertTagRemark.TangshiInsertTagRemarkResponse rp = response.body();
					if (rp != null) {
						// Status -5 ends the session and forces a new login.
						if (rp.status == -5) {
							MyToast.showToastInCenter(dineActivity, rp.msg);
							CommonUtils.reLogin(dineActivity);
						} else {
							// Both 1 and 2 refresh the lists, but only status 1 shows the server
							// message.
							if (rp.status == 1 || rp.status == 2) {
								if (rp.status == 1) {
									MyToast.showToastInCenter(dineActivity, rp.msg);
								}

								if ("goods_id".equals(type)) {
									// The list is replaced, not merged. An empty or missing
									// tangshi_tag clears it and hides the goods-level row.
									alTangshiTagAll.clear();
									List<TangShiTag> tangshi_tag = rp.tangshi_tag;
									if (tangshi_tag != null && tangshi_tag.size() > 0) {
										alTangshiTagAll.addAll(tangshi_tag);
										if (!isNew) {
											choosedAdapter.selectedBean.json_tag_all = gson.toJson(alTangshiTagAll);
										}
										// Stores the new tag JSON in the tangshi_tag_str column of
										// the local GoodsBean table, keyed by goods_id.
										Dao lastDao = dataBaseHelper.getLastDao(GoodsBean.class);
										if (lastDao != null) {
											try {
												UpdateBuilder updateBuilder = lastDao.updateBuilder();
												updateBuilder.where().eq("goods_id", choosedAdapter.selectedBean.goods_id);
												updateBuilder.updateColumnValue("tangshi_tag_str", choosedAdapter.selectedBean.json_tag_all);
												updateBuilder.update();
											} catch (Exception e) {
												MyToast.showToastInCenter(context, "111111111111");
											}
										}
										ll_shop_common.setVisibility(View.VISIBLE);
									} else {
										ll_shop_common.setVisibility(View.GONE);
									}
									flavorAdapter.notifyDataSetChanged();
								} else {//门店备注
									alTangshiTagAll_store.clear();
									List<TangShiTag> tangshi_stores_tag = rp.tangshi_stores_tag;
									// The activity keeps its own copy of the store tags. It is
									// cleared and refilled together with this fragment's list so
									// the two stay equal.
									dineActivity.dineactivity_alTangshiTagAll_store.clear();
									if (tangshi_stores_tag != null && tangshi_stores_tag.size() > 0) {
										alTangshiTagAll_store.addAll(tangshi_stores_tag);
										ll_dian_common.setVisibility(View.VISIBLE);
										dineActivity.dineactivity_alTangshiTagAll_store.addAll(tangshi_stores_tag);
									} else {
										ll_dian_common.setVisibility(View.GONE);
									}
									flavorAdapter_store.notifyDataSetChanged();
								}
							}
						}
					}
				}

				ll_place_order.setEnabled(true);
			}

			@Override
			public void onFailure(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Throwable t) {
				waitDialog.dismiss();
				MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
				ll_place_order.setEnabled(true);
			}
		});
	}

	//获取商品级别快捷备注
	public void getGoodTag() {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		waitDialog.showDialog(null, false);
		TangshiInsertTagRemark.TangshiInsertTagRemarkRequest request = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		if (isNew) {
			if (addNowGoodBean != null) {
				request.goods_id = addNowGoodBean.goods_id;
			}
		} else {
			if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.goods_id > 0) {
				request.goods_id = choosedAdapter.selectedBean.goods_id;
			}
		}
		new Gson().toJson(request);
		dineActivity.mAPIService.select_goods_tag(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
			@Override
			public void onResponse(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
				waitDialog.dismiss();
				if (response != null) {
					TangshiInsertTagRemark.TangshiInsertTagRemarkResponse rp = response.body();
					if (rp != null) {
						if (rp.status == -5) {
							MyToast.showToastInCenter(dineActivity, rp.msg);
							CommonUtils.reLogin(dineActivity);
						} else if (rp.status == 1 || rp.status == 2) {
							int status = rp.status;
							alTangshiTagAll.clear();
							List<TangShiTag> tangshi_tag = rp.tangshi_tag;//商品级
							if (tangshi_tag != null && tangshi_tag.size() > 0) {
								alTangshiTagAll.addAll(tangshi_tag);
								ll_shop_common.setVisibility(View.VISIBLE);
							} else {
								ll_shop_common.setVisibility(View.GONE);
							}
							flavorAdapter.notifyDataSetChanged();
						}
					}
				}
				ll_place_order.setEnabled(true);
			}

			@Override
			public void onFailure(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Throwable t) {
				waitDialog.dismiss();
				MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
				ll_place_order.setEnabled(true);
			}
		});
	}

	//获取门店级别快捷备注
	public void getStoresTag() {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		waitDialog.showDialog(null, false);
		TangshiInsertTagRemark.TangshiInsertTagRemarkRequest request = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		new Gson().toJson(request);
		dineActivity.mAPIService.select_stores_tag(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
			@Override
			public void onResponse(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
				waitDialog.dismiss();
				if (response != null) {
					TangshiInsertTagRemark.TangshiInsertTagRemarkResponse rp = response.body();
					if (rp != null) {
						if (rp.status == -5) {
							MyToast.showToastInCenter(dineActivity, rp.msg);
							CommonUtils.reLogin(dineActivity);
						} else if (rp.status == 1 || rp.status == 2) {
							int status = rp.status;
							List<TangShiTag> tangshi_stores_tag = rp.tangshi_stores_tag;
							dineActivity.dineactivity_alTangshiTagAll_store.clear();
							alTangshiTagAll_store.clear();
							if (tangshi_stores_tag != null && tangshi_stores_tag.size() > 0) {
								alTangshiTagAll_store.addAll(tangshi_stores_tag);
								ll_dian_common.setVisibility(View.VISIBLE);
								dineActivity.dineactivity_alTangshiTagAll_store.addAll(tangshi_stores_tag);
							} else {
								ll_dian_common.setVisibility(View.GONE);
							}
							flavorAdapter_store.notifyDataSetChanged();
						}
					}
				}
				ll_place_order.setEnabled(true);
			}

			@Override
			public void onFailure(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Throwable t) {
				waitDialog.dismiss();
				MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
				ll_place_order.setEnabled(true);
			}
		});
	}

	/**
	 * True while either the set-meal editor or the flavor editor is visible.
	 */
	public boolean isEditShowing() {
		return view_meal.getVisibility() == View.VISIBLE || view_flavor.getVisibility() == View.VISIBLE;
	}

	private void judgeViewType() {
		if (isImgView) {
			ll_show_type.setBackgroundResource(R.drawable.bg_6dd400);
			tv_show_type.setText(dineActivity.str_img);
			tv_show_type.setTextColor(dineActivity.color_img);
			iv_img.setVisibility(View.VISIBLE);
			iv_text.setVisibility(View.GONE);
		} else {
			ll_show_type.setBackgroundResource(R.drawable.bg_44d7b6);
			tv_show_type.setText(dineActivity.str_text);
			tv_show_type.setTextColor(dineActivity.color_text);
			iv_img.setVisibility(View.GONE);
			iv_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改套餐
	 */
	private void updateMeal(ArrayList<DietTypeBean> dietBeans, GoodsBean goods) {
		boolean isTaocanUpdated = false;//是否已提交套餐修改
		for (int i = 0; i < choosedBeans.size(); i++) {
			double base_price = goods.base_price;

			//遇秤的用当前的重量价格作为此次单价计算：
			if (goods.is_pos_change_price == 1) {
				if (goods.weightprc > 0 && goods.weightqty > 0) {
					base_price = CommonUtils.getFormatNumber(goods.weightprc * goods.weightqty);
				}
			} else {
				base_price = goods.base_price;
			}

			LocalCartBean bean = choosedBeans.get(i);
			if (bean.is_set_meal != 1 || bean.cart_id != goods.cart_id) {
				continue;
			}
			// A new base price or a new choice of items both send the edit.
			if (bean.base_price != base_price || dietBeans != null && bean.dietTypeBeans != null
					&& !dietBeans.toString().equals(bean.dietTypeBeans.toString())) {
				goods.set_meal_flag = bean.set_meal_flag;
				//规格多属性相关：
				//规格相关参数继承套餐的数据
				goods.json_tag_all = temp_json_tag_all;//GoodsBean自身就有，需要接下来继续赋值
				// Tags are restored from temp_json_tag_all. Any text in the remark box then
				// replaces them with the list built by addTolist().
				ArrayList<TangShiTag> alTagAllHistory = gson.fromJson(temp_json_tag_all, new TypeToken<List<TangShiTag>>() {
				}.getType());
				getStrGoodsTags(alTagAllHistory);
				goods.tag_arr = alTemp;

				String et_remark = et_flavor.getText().toString();
				if (et_remark != null && et_remark.length() > 0) {
					goods.tag_arr = addTolist();
				}
				// The existing quantity of the line is kept when the meal is rebuilt.
				changeToCartGoodsBeanList(dietBeans, goods, bean.goods_qty);
				askTime = System.currentTimeMillis();

				taocanUpdate(askTime, dietBeans, goods, bean.cart_id);
				isTaocanUpdated = true;
				break;
			} else {
				break;
			}
		}

		// 未提交套餐修改时重置当前套餐
		if (!isTaocanUpdated) {
			resetCurrentMealBean();
		}
	}

	/**
	 * A newly added goods item always enters the cart with quantity 1.
	 */
	private void addGoodsToCart(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goods) {
		goods.set_meal_flag = getSetMealFlag(dietTypeBeans, goods).meal_flag;
		changeToCartGoodsBeanList(dietTypeBeans, goods, 1);
		askTime = System.currentTimeMillis();
		addProduct(askTime, dietTypeBeans, goods);
	}

	private void addKitchenGoodsToCart(ArrayList<DietTypeBean> dietTypeBeans, LocalCartBean goods, final int newCount) {
		goods.set_meal_flag = goods.set_meal_flag;
		goods.cart_id = goods.cart_id;
		// Each kitchen re-add gets a new goods_uuid derived from the table_flag of the current
		// dine record.
		String goods_uuid = CommonUtils.getUuidString("" + customerBean.currentDineRecord.table_flag);
		goods.goods_uuid = goods_uuid;
		changeToCartGoodsBeanList(dietTypeBeans, goods, newCount);
		askTime = System.currentTimeMillis();
		addProduct2(askTime, dietTypeBeans, goods, newCount);
	}

    private void changeToCartGoodsBeanList(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean
            , double goods_qty) {// 商品列表的构成
        // The list only ever holds the goods built by the latest call. The main item comes first,
        // then each set-meal child in rule order, and each child is followed directly by its own
        // specification lines.
        alCartGoods.clear();
        CartGoods cartGoodsBean = new CartGoods();// 主单品
        // The same new uuid is written back onto goodsBean, so the caller's bean and the cart line
        // share one id. Each call generates a fresh one from the table's table_flag.
        goodsBean.goods_uuid = cartGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
        // Weighed goods are priced as unit price times weight, formatted by getFormatNumber, and
        // only when both values are above 0; otherwise shop_price is used. For example, weightprc
        // 12.5 and weightqty 0.8 give 10.0.
        cartGoodsBean.base_price = ((goodsBean.weightprc > 0) && (goodsBean.weightqty > 0)) ? CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty) : goodsBean.shop_price;
        cartGoodsBean.rent_price = goodsBean.rent_price;
        cartGoodsBean.cuxiao_price = goodsBean.cuxiao_price;
        cartGoodsBean.weightqty = goodsBean.weightqty;
        cartGoodsBean.weightprc = goodsBean.weightprc;
        cartGoodsBean.goods_id = goodsBean.goods_id;
        cartGoodsBean.goods_itemid = goodsBean.goods_itemid;
        cartGoodsBean.goods_name = goodsBean.goods_name;
        cartGoodsBean.goods_qty = goods_qty;
        cartGoodsBean.goods_sn = goodsBean.goods_sn;
        cartGoodsBean.sale_unit_name = goodsBean.sale_unit_name;
        cartGoodsBean.is_set_meal = goodsBean.is_set_meal;
        cartGoodsBean.tag_arr = goodsBean.tag_arr;
        if (goodsBean.is_set_meal == 1) {
            cartGoodsBean.set_meal_flag = goodsBean.set_meal_flag;
            cartGoodsBean.goods_type = 1;
        } else {
            cartGoodsBean.set_meal_flag = 0L;
            cartGoodsBean.goods_type = 0;
        }
        // The main item belongs to no set rule, so the rule fields are reset to 0 or "".
        cartGoodsBean.set_meal_rule_id = 0;
        cartGoodsBean.set_meal_goods_id = 0;
        cartGoodsBean.set_meal_rule_itemid = 0;
        cartGoodsBean.set_meal_goods_itemid = 0;
        cartGoodsBean.set_meal_rule_name = "";
        cartGoodsBean.set_meal_rule_select_min = 0;
        cartGoodsBean.set_meal_rule_select_max = 0;
        cartGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str; // 打印机及打印位置
        alCartGoods.add(cartGoodsBean);
        // Children are built only for set meals. dietTypeBeans and every sm_rule_list must then be
        // non-null, or the for-each loops throw.
        if (cartGoodsBean.is_set_meal == 1) {
            for (DietTypeBean dietTypeBean : dietTypeBeans) {
                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                    CartGoods mealGoodsBean = new CartGoods();
                    foodTypeBean.goods_uuid = mealGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
                    mealGoodsBean.base_price = foodTypeBean.shop_price;
                    mealGoodsBean.rent_price = foodTypeBean.rent_price;
                    mealGoodsBean.cuxiao_price = 0;
                    mealGoodsBean.goods_id = foodTypeBean.goods_id;
                    mealGoodsBean.goods_itemid = foodTypeBean.goods_itemid;
                    mealGoodsBean.goods_name = foodTypeBean.goods_name;
                    // A child's quantity scales with the number of sets. For example, 2 of a dish
                    // per set times 3 sets gives 6.
                    mealGoodsBean.goods_qty = foodTypeBean.count * goods_qty;
                    mealGoodsBean.goods_sn = foodTypeBean.goods_sn;
                    mealGoodsBean.sale_unit_name = foodTypeBean.sale_unit_name;
                    mealGoodsBean.is_set_meal = 0;
                    mealGoodsBean.cart_id = foodTypeBean.cart_id;
                    mealGoodsBean.print_pos_id_str = foodTypeBean.print_pos_id_str; // 打印机及打印位置
                    mealGoodsBean.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                    // Children point back to the parent through its goods_itemid and share its
                    // set_meal_flag, which ties them to this one set instance rather than to every
                    // set of the same goods.
                    mealGoodsBean.set_meal_goods_itemid = cartGoodsBean.goods_itemid;
                    mealGoodsBean.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                    mealGoodsBean.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                    mealGoodsBean.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                    mealGoodsBean.set_meal_rule_select_min = dietTypeBean.select_min;
                    mealGoodsBean.set_meal_rule_select_max = dietTypeBean.select_max;
                    mealGoodsBean.set_meal_flag = cartGoodsBean.set_meal_flag;
                    mealGoodsBean.force_new_page = dietTypeBean.force_new_page;
                    mealGoodsBean.page_num = dietTypeBean.page_num;
                    alCartGoods.add(mealGoodsBean);
                    // The specification quantity is scaled again by the child's total. For
                    // example, spec count 1 on a child of 6 gives 6. If rule_list_gather is null,
                    // no lines are added.
                    doSpecificationData(foodTypeBean.rule_list_gather, mealGoodsBean.goods_qty, cartGoodsBean.set_meal_flag, foodTypeBean, cartGoodsBean.goods_itemid);
                }
            }
        }
    }

    /**
     * Same layout as the GoodsBean version, but the price is taken as already stored in
     * base_price, tags come from goods_tags, and the main item keeps its cart_id.
     */
    private void changeToCartGoodsBeanList(ArrayList<DietTypeBean> dietTypeBeans, LocalCartBean goodsBean
            , double goods_qty) {// 商品列表的构成
        alCartGoods.clear();
        CartGoods cartGoodsBean = new CartGoods();// 主单品
        goodsBean.goods_uuid = cartGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
        cartGoodsBean.base_price = goodsBean.base_price;
        cartGoodsBean.rent_price = goodsBean.rent_price;
        cartGoodsBean.cuxiao_price = goodsBean.cuxiao_price;
        cartGoodsBean.weightqty = goodsBean.weightqty;
        cartGoodsBean.weightprc = goodsBean.weightprc;
        cartGoodsBean.goods_id = goodsBean.goods_id;
        cartGoodsBean.goods_itemid = goodsBean.goods_itemid;
        cartGoodsBean.goods_name = goodsBean.goods_name;
        cartGoodsBean.goods_qty = goods_qty;
        cartGoodsBean.goods_sn = goodsBean.goods_sn;
        cartGoodsBean.sale_unit_name = goodsBean.sale_unit_name;
        cartGoodsBean.is_set_meal = goodsBean.is_set_meal;
        cartGoodsBean.tag_arr = goodsBean.goods_tags;
        if (goodsBean.is_set_meal == 1) {
            cartGoodsBean.set_meal_flag = goodsBean.set_meal_flag;
            cartGoodsBean.goods_type = 1;
        } else {
            cartGoodsBean.set_meal_flag = 0L;
            cartGoodsBean.goods_type = 0;
        }
        cartGoodsBean.set_meal_rule_id = 0;
        cartGoodsBean.set_meal_goods_id = 0;
        cartGoodsBean.set_meal_rule_itemid = 0;
        cartGoodsBean.set_meal_goods_itemid = 0;
        cartGoodsBean.set_meal_rule_name = "";
        cartGoodsBean.set_meal_rule_select_min = 0;
        cartGoodsBean.set_meal_rule_select_max = 0;
        cartGoodsBean.cart_id = goodsBean.cart_id;
        cartGoodsBean.print_pos_id_str = goodsBean.print_pos_id_str; // 打印机及打印位置
        alCartGoods.add(cartGoodsBean);
        if (cartGoodsBean.is_set_meal == 1) {
            for (DietTypeBean dietTypeBean : dietTypeBeans) {
                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                    CartGoods mealGoodsBean = new CartGoods();
                    foodTypeBean.goods_uuid = mealGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
                    mealGoodsBean.base_price = foodTypeBean.shop_price;
                    mealGoodsBean.rent_price = foodTypeBean.rent_price;
                    mealGoodsBean.cuxiao_price = 0;
                    mealGoodsBean.goods_id = foodTypeBean.goods_id;
                    mealGoodsBean.goods_itemid = foodTypeBean.goods_itemid;
                    mealGoodsBean.goods_name = foodTypeBean.goods_name;
                    mealGoodsBean.goods_qty = foodTypeBean.count * goods_qty;
                    mealGoodsBean.goods_sn = foodTypeBean.goods_sn;
                    mealGoodsBean.sale_unit_name = foodTypeBean.sale_unit_name;
                    mealGoodsBean.is_set_meal = 0;
                    mealGoodsBean.cart_id = foodTypeBean.cart_id;
                    mealGoodsBean.print_pos_id_str = foodTypeBean.print_pos_id_str; // 打印机及打印位置
                    mealGoodsBean.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                    mealGoodsBean.set_meal_goods_itemid = cartGoodsBean.goods_itemid;
                    mealGoodsBean.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                    mealGoodsBean.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                    mealGoodsBean.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                    mealGoodsBean.set_meal_rule_select_min = dietTypeBean.select_min;
                    mealGoodsBean.set_meal_rule_select_max = dietTypeBean.select_max;
                    mealGoodsBean.set_meal_flag = cartGoodsBean.set_meal_flag;
                    mealGoodsBean.force_new_page = dietTypeBean.force_new_page;
                    mealGoodsBean.page_num = dietTypeBean.page_num;
                    alCartGoods.add(mealGoodsBean);
                    doSpecificationData(foodTypeBean.rule_list_gather, mealGoodsBean.goods_qty, cartGoodsBean.set_meal_flag, foodTypeBean, cartGoodsBean.goods_itemid);
                }
            }
        }
    }

    /**
     * Adds the specification lines of one set-meal child. set_meal_goods_id and gather_smr_itemid
     * come from the owning child, and set_meal_goods_itemid is the parent's item id. Returns
     * without adding anything when the list is null.
     */
    private void doSpecificationData(List<DietTypeBean> dietTypeBeans, double goods_qty, long set_meal_flag
            , FoodTypeBean goodsBean, int goods_itemid) {// 商品规格列表
        if (dietTypeBeans == null) {
            return;
        }
        for (DietTypeBean dietTypeBean : dietTypeBeans) {
            for (FoodTypeBean foodTypeBean : dietTypeBean.set_meal_list_gather) {
                CartGoods mealGoodsBean = new CartGoods();
                foodTypeBean.goods_uuid = mealGoodsBean.goods_uuid = CommonUtils.getUuidString(customerBean.currentDineRecord.table_flag + "");
                mealGoodsBean.base_price = foodTypeBean.shop_price;
                mealGoodsBean.rent_price = foodTypeBean.rent_price;
                mealGoodsBean.cuxiao_price = 0;
                mealGoodsBean.goods_id = foodTypeBean.goods_id;
                mealGoodsBean.goods_itemid = foodTypeBean.goods_itemid;
                mealGoodsBean.goods_name = foodTypeBean.goods_name;
                mealGoodsBean.goods_qty = foodTypeBean.count * goods_qty;
                mealGoodsBean.goods_sn = foodTypeBean.goods_sn;
                mealGoodsBean.sale_unit_name = foodTypeBean.sale_unit_name;
                mealGoodsBean.is_set_meal = 0;
                mealGoodsBean.cart_id = foodTypeBean.cart_id;
                mealGoodsBean.print_pos_id_str = foodTypeBean.print_pos_id_str; // 打印机及打印位置
                mealGoodsBean.set_meal_goods_id = goodsBean.set_meal_goods_id;
                mealGoodsBean.set_meal_goods_itemid = goods_itemid;
                mealGoodsBean.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                mealGoodsBean.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                mealGoodsBean.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                mealGoodsBean.set_meal_rule_select_min = dietTypeBean.select_min;
                mealGoodsBean.set_meal_rule_select_max = dietTypeBean.select_max;
                mealGoodsBean.set_meal_flag = set_meal_flag;
                mealGoodsBean.gather_smr_itemid = goodsBean.set_meal_rule_itemid;
                mealGoodsBean.force_new_page = dietTypeBean.force_new_page;
                mealGoodsBean.page_num = dietTypeBean.page_num;
                alCartGoods.add(mealGoodsBean);
            }
        }
    }

    /**
     * Builds the add-on list for exactly one set. The main quantity is fixed at 1 and children
     * take their per-set count unmultiplied. No uuid is generated and no specification lines are
     * added.
     */
    private void changeToCartGoodsBeanList1(ArrayList<DietTypeBean> dietTypeBeans, LocalCartBean goodsBean) {// 加购列表的构成
        alCartGoods.clear();
        CartGoods cartGoodsBean = new CartGoods();// 主单品
        cartGoodsBean.base_price = goodsBean.base_price;
        cartGoodsBean.rent_price = goodsBean.rent_price;
        cartGoodsBean.cuxiao_price = goodsBean.cuxiao_price;
        cartGoodsBean.goods_id = goodsBean.goods_id;
        cartGoodsBean.goods_itemid = goodsBean.goods_itemid;
        cartGoodsBean.goods_name = goodsBean.goods_name;
        cartGoodsBean.goods_qty = 1;
        cartGoodsBean.goods_sn = goodsBean.goods_sn;
        cartGoodsBean.sale_unit_name = goodsBean.sale_unit_name;
        cartGoodsBean.is_set_meal = goodsBean.is_set_meal;
        if (goodsBean.is_set_meal == 1) {
            cartGoodsBean.set_meal_flag = goodsBean.set_meal_flag;
            cartGoodsBean.goods_type = 1;
        } else {
            cartGoodsBean.set_meal_flag = 0L;
            cartGoodsBean.goods_type = 0;
        }
        cartGoodsBean.set_meal_rule_id = 0;
        cartGoodsBean.set_meal_goods_id = 0;
        cartGoodsBean.set_meal_rule_itemid = 0;
        cartGoodsBean.set_meal_goods_itemid = 0;
        cartGoodsBean.set_meal_rule_name = "";
        cartGoodsBean.set_meal_rule_select_min = 0;
        cartGoodsBean.set_meal_rule_select_max = 0;
        cartGoodsBean.cart_id = goodsBean.cart_id;
        alCartGoods.add(cartGoodsBean);
        if (cartGoodsBean.is_set_meal == 1) {
            for (DietTypeBean dietTypeBean : dietTypeBeans) {
                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                    CartGoods mealGoodsBean = new CartGoods();
                    mealGoodsBean.base_price = foodTypeBean.shop_price;
                    mealGoodsBean.goods_id = foodTypeBean.goods_id;
                    mealGoodsBean.goods_itemid = foodTypeBean.goods_itemid;
                    mealGoodsBean.goods_name = foodTypeBean.goods_name;
                    mealGoodsBean.goods_qty = foodTypeBean.count;
                    mealGoodsBean.goods_sn = foodTypeBean.goods_sn;
                    mealGoodsBean.sale_unit_name = foodTypeBean.sale_unit_name;
                    mealGoodsBean.is_set_meal = 0;
                    mealGoodsBean.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                    mealGoodsBean.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                    mealGoodsBean.cart_id = foodTypeBean.cart_id;
                    mealGoodsBean.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                    mealGoodsBean.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                    mealGoodsBean.set_meal_rule_select_min = dietTypeBean.select_min;
                    mealGoodsBean.set_meal_rule_select_max = dietTypeBean.select_max;
                    mealGoodsBean.set_meal_flag = cartGoodsBean.set_meal_flag;
                    mealGoodsBean.set_meal_goods_itemid = cartGoodsBean.goods_itemid;
                    mealGoodsBean.force_new_page = dietTypeBean.force_new_page;
                    mealGoodsBean.page_num = dietTypeBean.page_num;
                    alCartGoods.add(mealGoodsBean);
                }
            }
        }
    }

    class MealFlag {
        public boolean isHave;
        public long meal_flag;
        public int cart_id;// 最后一个同款已选商品的cart_id
        public LocalCartBean cartBean;// 匹配到的已选套餐，没有则为null
    }

    /**
     * Scans the chosen goods for the same goods_itemid. cart_id ends as that of the last entry
     * visited, and the scan stops at the first matching set meal.
     */
    private MealFlag getSetMealFlag(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean) {// 取套餐标志
        int cart_id = 0;
        LocalCartBean removeBean = null;
        for (int index = 0; index < choosedBeans.size(); index++) {
            LocalCartBean choosedBean = choosedBeans.get(index);
            if (choosedBean.goods_itemid == goodsBean.goods_itemid) {// 原加购中有此商品
                // When table_type is not 1, entries with cartstatus_id 1 are passed over, so they
                // neither supply cart_id nor count as a match.
                if (customerBean.currentDineRecord.table_type != 1) {// 外卖
                    if (choosedBean.cartstatus_id == 1) {
                        continue;
                    }
                }
                cart_id = choosedBean.cart_id;
                // 数量为0的套餐，或套餐内容相同的套餐，视为匹配
                if (choosedBean.is_set_meal == 1 && (choosedBean.goods_qty == 0
                        || dietTypeBeans != null && choosedBean.dietTypeBeans != null
                        && dietTypeBeans.toString().equals(choosedBean.dietTypeBeans.toString()))) {
                    removeBean = choosedBean;
                    break;
                }
            }
        }
        long meal_flag = 0L;
        if (goodsBean.is_set_meal == 1) {
            long tt = System.currentTimeMillis();
            // A new flag is made on every call even when a matching set exists: current millis
            // plus 0 to 999. Two sets added in the same millisecond can still collide. Non-set
            // goods get 0.
            meal_flag = tt + (int) (Math.random() * 1000);
        }
        MealFlag mealFlag = new MealFlag();
        // getSetMealFlag always returns isHave as false.
        mealFlag.isHave = false;
        mealFlag.meal_flag = meal_flag;
        mealFlag.cart_id = cart_id;
        mealFlag.cartBean = removeBean;
        return mealFlag;
    }

    /**
     * Inserts a new chosen line and hands it to addGoods. newCount replaces any quantity carried
     * on goodsBean.
     */
    public void insertGoods(ArrayList<DietTypeBean> dietTypeBeans, LocalCartBean goodsBean, int newCount) {// 将一商品加入加购中
        double insertDjGoodsQty = 0;
        // When table_type is not 1, the quantity of the last same-item entry with cartstatus_id 1
        // is passed on to addGoods. Otherwise that quantity stays 0.
        for (int index = 0; index < choosedBeans.size(); index++) {
            LocalCartBean choosedBean = choosedBeans.get(index);
            if (choosedBean.goods_itemid == goodsBean.goods_itemid) {
                if (customerBean.currentDineRecord.table_type != 1) {// 外卖
                    if (choosedBean.cartstatus_id == 1) {
                        insertDjGoodsQty = choosedBean.goods_qty;
                    }
                }
            }
        }

        choosedLayoutManager.findFirstVisibleItemPosition();
        choosedLayoutManager.findLastVisibleItemPosition();

        LocalCartBean bean = new LocalCartBean();
        bean.goods_uuid = goodsBean.goods_uuid;
        bean.update_time = goodsBean.update_time;
        bean.cart_id = goodsBean.new_cart_id;
        bean.goods_id = goodsBean.goods_id;
        bean.goods_itemid = goodsBean.goods_itemid;
        bean.goods_name = goodsBean.goods_name;
        bean.base_price = goodsBean.base_price;
        bean.goods_price = goodsBean.base_price;
        bean.is_weigh = goodsBean.is_weigh;
        bean.isuseattributes = goodsBean.isuseattributes;
        bean.is_set_meal = goodsBean.is_set_meal;
        bean.priceChange = goodsBean.priceChange;
        bean.goods_qty = goodsBean.goods_qty;
        bean.print_pos_id_str = goodsBean.print_pos_id_str;

        // Weighed goods keep newCount but format it through getWeightFormat2. Other goods use it
        // as is.
        if (goodsBean.is_weigh == 0) {
            bean.goods_qty = newCount;
        } else {
            bean.goods_qty = newCount;
            bean.goods_qty = CommonUtils.getWeightFormat2(bean.goods_qty);
        }
        bean.goods_price = goodsBean.base_price;

        bean.is_pos_change_price = goodsBean.is_pos_change_price;
        bean.weightprc = goodsBean.weightprc;
        bean.weightqty = goodsBean.weightqty;
        // For weighed goods, rent_price and cuxiao_price are set to the computed total, so every
        // price field of the line is equal.
        if ((goodsBean.weightprc > 0) && (goodsBean.weightqty > 0)) {
            bean.goods_price = CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
            bean.rent_price = bean.goods_price;
            bean.cuxiao_price = bean.goods_price;
        } else {
            bean.goods_price = goodsBean.base_price;
            bean.rent_price = goodsBean.rent_price;
            bean.cuxiao_price = goodsBean.cuxiao_price;
        }
        // base_price is overwritten with the final line price. For weighed goods it is therefore
        // the total, not the unit price.
        bean.base_price = bean.goods_price;
        bean.unitname = goodsBean.sale_unit_name;
        bean.sale_unit_name = goodsBean.sale_unit_name;
        // date must already be set up before this method runs, since it is only updated here.
        date.setTime(System.currentTimeMillis());
        // setMealCartId runs before the list is stored. The bean keeps this same list object, and
        // getSetMealFlag later compares it by its toString text.
        if (bean.is_set_meal == 1) {
            setMealCartId(dietTypeBeans);
            bean.dietTypeBeans = dietTypeBeans;
            bean.set_meal_flag = goodsBean.set_meal_flag;
        }
        bean.json_tag_all = goodsBean.json_tag_all;
        // Gson yields null for null JSON, so the tag list falls back to empty. The shared field is
        // replaced on every insert.
        alTangshiTagAll = gson.fromJson(bean.json_tag_all, new TypeToken<List<TangShiTag>>(){}.getType());
        if (alTangshiTagAll == null) {
            alTangshiTagAll = new ArrayList<>();
        }
        bean.str_goods_tags = getStrGoodsTags(alTangshiTagAll);
        bean.str_cart_goods_tags = getStrCartGoodsTags(alTangshiTagAll);
        // Set before notifyDataSetChanged, so the refresh already sees the new line as selected.
        choosedAdapter.selectedBean = bean;
        // Card entries stay at the end of the list, and new goods go just before them. For
        // example, 5 entries including 2 cards put the new line at index 3. The index is clamped
        // at 0 if cards outnumber the list.
        int position = choosedBeans.size() - cardBeans.size();
        if (position < 0) {
            position = 0;
        }
        choosedBeans.add(position, bean);
        choosedAdapter.notifyDataSetChanged();
        scrollToPosition(position);

        // Called after the list and scroll are updated, with the same bean that was inserted.
        addGoods(false, false, bean, insertDjGoodsQty);
    }

    /**
     * 将商品作为新的一行插入到卡券行之前
     *
     * @param dietTypeBeans 套餐选择后的集合
     * @param goodsBean
     * @param goodsCount
     */
    public void insertGoods(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean, int goodsCount) {
        int firstVisible = choosedLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = choosedLayoutManager.findLastVisibleItemPosition();
        int insertPostion = 0;
        double kitchenCount = 0;

        LocalCartBean localcartBeanTmp = new LocalCartBean();
        localcartBeanTmp.update_time = goodsBean.update_time;
        localcartBeanTmp.goods_uuid = goodsBean.goods_uuid;
        localcartBeanTmp.cart_id = goodsBean.cart_id;
        localcartBeanTmp.goods_id = goodsBean.goods_id;
        localcartBeanTmp.goods_itemid = goodsBean.goods_itemid;
        localcartBeanTmp.goods_name = goodsBean.goods_name;
        localcartBeanTmp.base_price = goodsBean.shop_price;
        localcartBeanTmp.goods_price = goodsBean.shop_price;
        localcartBeanTmp.is_weigh = goodsBean.is_weigh;
        localcartBeanTmp.isuseattributes = goodsBean.isuseattributes;
        localcartBeanTmp.is_set_meal = goodsBean.is_set_meal;
        localcartBeanTmp.priceChange = goodsBean.priceChange;
        localcartBeanTmp.print_pos_id_str = goodsBean.print_pos_id_str;
        if(goodsBean.is_weigh==0) {

            localcartBeanTmp.goods_qty += (double) goodsCount;
            localcartBeanTmp.goods_qty = 1.0f;

        }else{
            localcartBeanTmp.goods_qty += (double) goodsCount;
            localcartBeanTmp.goods_qty=1.0f;
        }

        localcartBeanTmp.goods_price = goodsBean.shop_price;
        localcartBeanTmp.is_pos_change_price = goodsBean.is_pos_change_price;
        localcartBeanTmp.weightprc = goodsBean.weightprc;
        localcartBeanTmp.weightqty = goodsBean.weightqty;
        // A weighed item is priced as unit price times weight, for example 12.5 × 2 = 25. Rent and
        // promotion prices then take that same total. This only happens when both values are
        // positive; otherwise the shop, rent and promotion prices are copied from the goods.
        if (goodsBean.weightprc > 0 && goodsBean.weightqty > 0) {
            localcartBeanTmp.goods_price = CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
            localcartBeanTmp.rent_price = localcartBeanTmp.goods_price;
            localcartBeanTmp.cuxiao_price = localcartBeanTmp.goods_price;
        } else {
            localcartBeanTmp.goods_price = goodsBean.shop_price;
            localcartBeanTmp.rent_price = goodsBean.rent_price;
            localcartBeanTmp.cuxiao_price = goodsBean.cuxiao_price;
        }
        // base_price is set again here so it matches the final goods_price from either branch.
        localcartBeanTmp.base_price = localcartBeanTmp.goods_price;
        localcartBeanTmp.unitname = goodsBean.sale_unit_name;
        localcartBeanTmp.sale_unit_name = goodsBean.sale_unit_name;
        date.setTime(System.currentTimeMillis());

        //修改tag
        localcartBeanTmp.json_tag_all = goodsBean.tangshi_tag_str;
        localcartBeanTmp.str_stores_tags = goodsBean.tangshi_stores_tag_str;
        // Gson returns null for null or empty JSON, so the fallback below makes sure the tag
        // helpers always get a list.
        alTangshiTagAll = gson.fromJson(localcartBeanTmp.json_tag_all, new TypeToken<List<com.jalridor.pos.order.bean.TangShiTag>>() {
        }.getType());
        if (alTangshiTagAll == null) {
            alTangshiTagAll = new ArrayList<>();
        }
        localcartBeanTmp.str_goods_tags = getStrGoodsTags(alTangshiTagAll);
        localcartBeanTmp.str_cart_goods_tags = getStrCartGoodsTags(alTangshiTagAll);

        //设置添加菜品的tag
        if (isNew) {
            String tag = et_flavor.getText().toString();

            if (tag != null && tag.length() > 0) {

                localcartBeanTmp.str_goods_tags = dineActivity.str_remarks + "：" + tag.trim();
                localcartBeanTmp.str_cart_goods_tags = tag.trim();

            }
        }
        // The flavour field is cleared every time, even when its text was not used.
        et_flavor.setText("");
        // Set-meal items take their cart ids from hmCartId, matched by goods_uuid, at both the
        // outer and the nested level.
        if (localcartBeanTmp.is_set_meal == 1) {
            setMealCartId(dietTypeBeans);
            localcartBeanTmp.dietTypeBeans = dietTypeBeans;
        }
        localcartBeanTmp.set_meal_flag = goodsBean.set_meal_flag;
        // selectedBean is set before the refresh so the new row is drawn as selected.
        choosedAdapter.selectedBean = localcartBeanTmp;
        // Goods rows come first and card rows stay at the end of choosedBeans, so the new row goes
        // just before the cards. For example, 5 rows with 2 cards gives index 3. The index is
        // clamped to 0 when there are more cards than rows.
        insertPostion = choosedBeans.size() - cardBeans.size();
        if (insertPostion < 0) {
            insertPostion = 0;
        }
        choosedBeans.add(insertPostion, localcartBeanTmp);
        choosedAdapter.notifyDataSetChanged();
        scrollToPosition(insertPostion);
        // kitchenCount is always 0 on this path.
        addGoods(false, false, localcartBeanTmp, kitchenCount);
    }

    private void setMealCartId(ArrayList<DietTypeBean> dietTypeBeans) {
        for (DietTypeBean dietTypeBean : dietTypeBeans) {
            if (dietTypeBean.sm_rule_list != null) {
                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                    // The try covers one outer item at a time. A failure skips the rest of that
                    // item's nested list, but the other items are still processed.
                    try {
                        foodTypeBean.cart_id = hmCartId.get(foodTypeBean.goods_uuid);
                        if (foodTypeBean.rule_list_gather != null) {
                            for (DietTypeBean dtb : foodTypeBean.rule_list_gather) {
                                if (dtb.set_meal_list_gather != null) {
                                    for (FoodTypeBean ftb : dtb.set_meal_list_gather) {
                                        ftb.cart_id = hmCartId.get(ftb.goods_uuid);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    /**
     * This runs only when localKitchen is false. Clients with a blank ip are skipped. Clients are
     * also skipped when their status is missing, already delivered, marked isNotIn or marked
     * isAlreadyIn.
     */
    private void sendOrderToPrinter() {
        if (!localKitchen) {
            for (String myTmpKey : CommonFileds.hm_tcpPrinterClients.keySet()) {
                TcpPrinterClient tcpPrinterClient;
                try {
                    System.out.println("Item :" + myTmpKey + " Count:" + CommonFileds.hm_tcpPrinterClients.get(myTmpKey));
                    tcpPrinterClient = CommonFileds.hm_tcpPrinterClients.get(myTmpKey);
                    if (tcpPrinterClient.ip != null && tcpPrinterClient.ip.trim().length() > 0) {

                        TcpSendStatus sendStatus = hmTcpSendStatus.get(tcpPrinterClient.ip);
                        if (sendStatus == null || sendStatus.deliveryNum >= 1) {
                            continue;
                        } else if (sendStatus.isNotIn) {
                            continue;
                        } else if (sendStatus.isAlreadyIn) {
                            // 已打印过的不再传递
                            continue;
                        }
                        tcpPrinterClient.connect();
                        // "printer" clients get tcpJson and "follow" clients get tcpJsonAll. Each
                        // message joins the JSON, name, ip, transfer flag, type and "eatin" with
                        // "///". Other types connect but nothing is sent.
                        if (tcpPrinterClient.printerType.equals("printer")) {
                            tcpPrinterClient.send(tcpJson + "///" + tcpPrinterClient.printerName + "///" + tcpPrinterClient.ip + "///"
                                    + transfer_kitchen_order + "///" + tcpPrinterClient.printerType + "///" + "eatin");
                        } else if (tcpPrinterClient.printerType.equals("follow")) {
                            tcpPrinterClient.send(tcpJsonAll + "///" + tcpPrinterClient.printerName + "///" + tcpPrinterClient.ip + "///"
                                    + transfer_kitchen_order + "///" + tcpPrinterClient.printerType + "///" + "eatin");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A printer_connect_type of "0" turns automatic printing off. A Wi-Fi error with type "1", or
     * any print error, also stops it. Otherwise only the first local kitchen is printed, marked as
     * eatin and local.
     */
    private void automaticPrint() {
       String newId= LocalPreference.getInstance(context).getString("printer_connect_type");
       if(newId.equals("0")){
           return;
       }else if(CommonFileds.isPrintWifiErr&&newId.equals("1")){
           context.getString(R.string.wifi_printer_connect_fail);
           CommonFileds.isPrintWifiErr=true;
           return;
       }else if(CommonFileds.isPrintErr){
           context.getString(R.string.printer_error);
           CommonFileds.isPrintErr=true;
           return;
       }
       if(needCountDownTimerStart) {
           if(alPrintLocalKitchens.size()>0) {
               printOrderBean = alPrintLocalKitchens.get(0);
               printOrderBean.diningType = "eatin";
               printOrderBean.printer_con_type = "local";
               dineActivity.myNewPrinter.connectUSBPrinter(false, printOrderBean);
           }
       }
    }
    /**
     * Each transfer printer gets its own copy, deserialized from JSON, so changing one printer's
     * bean does not change another's. "printer" entries copy kitchenBeanNew and "follow" entries
     * copy kitchenBeanNewAll.
     */
    private void setKitchenBeanNewToPrinters() {
        String tmpJson = gson.toJson(kitchenBeanNew);
        String tmpJsonAll = gson.toJson(kitchenBeanNewAll);
        KitchenBeanNew kbnTmp = null;
        for (StoreBean.PrinterMsg printerMsg : CommonFileds.manageActivity.alPrinterTransfer) {
            if (printerMsg.type.equals("printer")) {
                kbnTmp = gson.fromJson(tmpJson, KitchenBeanNew.class);
            } else if (printerMsg.type.equals("follow")) {
                kbnTmp = gson.fromJson(tmpJsonAll, KitchenBeanNew.class);
            }
            // The copy is attached only when the order has goods for that printer's kitchen.
            if (CommonUtils.hasKitchenBeanInThisKitchen(context, kbnTmp, "eatin", printerMsg)) {
                printerMsg.kitchenBeanNew = kbnTmp;
            }
        }
    }

    /**
     * Managers get tcpJson with the type field set to "manager".
     */
    private void sendOrderToManager() {
        for (String myTmpKey : CommonFileds.hm_tcpManagerClients.keySet()) {
            TcpManagerClient tcpManagerClient;
            try {
                System.out.println("Item :" + myTmpKey + " Count:" + CommonFileds.hm_tcpManagerClients.get(myTmpKey));
                tcpManagerClient = CommonFileds.hm_tcpManagerClients.get(myTmpKey);
                tcpSendStatus = hmTcpSendStatus.get(tcpManagerClient.ip);
                if (tcpSendStatus.deliveryNum > 0) {
                    continue;
                }
                tcpManagerClient.connect();
                tcpManagerClient.send(tcpJson + "///" + tcpManagerClient.managerName + "///" + tcpManagerClient.ip + "///"
                        + transfer_kitchen_order + "///" + "manager" + "///" + "eatin");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        closeMFloatLayout();
        // While ordering is disabled, every click is ignored after the float layout closes.
        if (!ll_place_order.isEnabled()) return;
        // No click sound is played for these three ids.
        if (v.getId() != R.id.ll_show_type && v.getId() != R.id.view_input && v.getId() != R.id.ll_food_location) {
            CommonUtils.playButtonClickSound(dineActivity);
        }
        // On a pad with the edit panel showing, only the ids listed here are handled; any other
        // click falls to the else branch and shakes whichever of the flavor or meal panel is
        // visible. On other devices every click passes.
        if (v.getId() == R.id.view_meal || v.getId() == R.id.tv_meal_delete ||
                v.getId() == R.id.tv_meal_cancel || v.getId() == R.id.tv_meal_add ||
                v.getId() == R.id.tv_meal_flavor || v.getId() == R.id.iv_edit_meal_remark || v.getId() == R.id.tv_mark_cancel
                || v.getId() == R.id.tv_mark_confirm || v.getId() == R.id.iv_current_price
                || v.getId() == R.id.iv_current_price_goods || v.getId() == R.id.tv_goods_common
                || v.getId() == R.id.tv_stores_common || v.getId() == R.id.ll_change
                || v.getId() == R.id.tv_colon_falvar || v.getId() == R.id.tv_zero_falvar
                || v.getId() == R.id.ll_rollback_falvar || v.getId() == R.id.iv_dinechoose_remark_voice
                || v.getId() == R.id.ll_remark_more || !isEditShowing()
                || !CommonFileds.isPad) {
            //备注输入框内容
            String tangshi_tv = et_flavor.getText().toString();
            switch (v.getId()) {
                case R.id.ff_print: //出单
                    if (drawerLayout != null) {
                        this.drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                    break;
                case R.id.iv_cart: //购物车
                case R.id.rl_cart_bottom:
                    ll_left.setVisibility(View.VISIBLE);
                    ll_right.setVisibility(View.GONE);
                    isCartPressed = true;
                    choosedAdapter.notifyDataSetChanged();
                    // Message 7 is posted two seconds after the cart opens.
                    handler.sendEmptyMessageDelayed(7, 2000L);
                    break;
                case R.id.tv_share: //分享
                    String tableSn = customerBean.currentDineRecord.table_flag_sn;
                    int table_flag = customerBean.currentDineRecord.table_flag;
                    String qrUrl = CommonUtils.getQRUrl(tableSn);
                    // eamil and phoneNum come from index_info. email and def_mobilenum come from
                    // the member. Both pairs go to the dialog.
                    String eamil = "";
                    String phoneNum = "";
                    if (index_info != null) {
                        eamil = index_info.eamil;
                        phoneNum = index_info.phone;
                    }

                    MemberResponse.MemberBean memberBean = null;
                    // A member is used only when memappid is above 0. Otherwise null is passed and
                    // the member email and mobile stay empty.
                    if (customerBean.currentRecord.memberBean != null && customerBean.currentRecord.memberBean.memappid > 0) {
                        memberBean = customerBean.currentRecord.memberBean;
                    }
                    String email = "";
                    String def_mobilenum = "";
                    if (memberBean != null) {
                        email = memberBean.e_mail;
                        def_mobilenum = memberBean.def_mobilenum;
                    }
                    shareDialog.showDialog(qrUrl, eamil, phoneNum, email, def_mobilenum, memberBean, table_flag);
                    break;
                case R.id.ll_change:
                    popupWindow.showPopupWindow(v, iv_change);
                    break;
                case R.id.tv_stores_common:
                    storeCommon(tangshi_tv);
                    break;
                case R.id.tv_goods_common:
                    goodCommon(tangshi_tv);
                    break;
                case R.id.iv_edit_meal_remark: //菜品备注
                case R.id.tv_meal_flavor:
                    // isEdit decides which bean the flavor view edits: the selected cart row, or
                    // the item about to be added.
                    if (isEdit) { //编辑
                        showFlavorView(choosedAdapter.selectedBean, false);
                    } else { //加入购物车
                        showFlavorView(addNowGoodBean, true);
                    }
                    break;
                case R.id.iv_current_price_goods: //临时调价 已点菜品
                    // The meal editor bean is reset before the price dialog opens for a cart row.
                    resetCurrentMealBean();
                    setCurrentPriceDialog.showDialog(choosedAdapter.selectedBean, choosedAdapter.selectedBean.goods_name, dineActivity.str_rmb_flag);
                    break;
                case R.id.iv_current_price:
                    setCurrentPriceDialog.showDialog(currentMealBean, null, dineActivity.str_rmb_flag);
                    break;
                case R.id.iv_dinechoose_remark_voice: //语音转文字
                    CommonUtils.setSelectIndex(et_flavor);
                    dineActivity.voiceToFont(et_flavor);
                    break;
                case R.id.tv_meal_add: //确定并加入购物车
                    if (currentMealBean != null) {
                        // The chosen dine price plus priceChange. For example, 30 with a
                        // priceChange of -35 gives -5, which is rejected, and the meal is not
                        // added.
                        double currentPrice = CommonUtils.getCurrentDinePrice(customerBean, currentMealBean.shop_price,
                                currentMealBean.rent_price, currentMealBean.cuxiao_price) + currentMealBean.priceChange;
                        if (currentPrice < 0) {
                            promptDialog.showDialog(dineActivity.str_tips15_1 + dineActivity.str_rmb_flag + CommonUtils.doubleToString2(currentPrice)
                                    + "，" + dineActivity.str_tips15, CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }

                        ArrayList<DietTypeBean> beans = new ArrayList<>();
                        for (int i = 0; i < currentMealBean.sm_rule.size(); i++) {
                            DietTypeBean bean = currentMealBean.sm_rule.get(i);
                            if (bean.sm_rule_list != null) {
                                ArrayList<FoodTypeBean> foodTypeBeans = new ArrayList<>();
                                for (FoodTypeBean typeBean : bean.sm_rule_list) {
                                    if (typeBean.count > 0) {
                                        // Keys use the form goods_itemid-goods_id. An item whose
                                        // key is in insideGoodsList skips the sold-out and
                                        // specification checks but is still copied to the cart.
                                        if (!insideGoodsList.contains(typeBean.goods_itemid + "-" + typeBean.goods_id)) {
                                            SellOutGoods.SellOutGoodsBean soldBean = CommonUtils.getSellOutGoodsBean(typeBean.goods_itemid + "-" + typeBean.goods_id);
                                            if (soldBean != null) {
                                                scrollTo(bean, i);
                                                // Status 1 passes. Any other status stops the whole
                                                // add. Status -5 keeps the item key in
                                                // insideGoodsFlag and opens confirm dialog 3. Any
                                                // other status shows the reason text.
                                                if (soldBean.status != 1) {
                                                    dineActivity.promptDialog.setUseHtml(true);
                                                    if (soldBean.status == -5) {
                                                        insideGoodsFlag = soldBean.goods_itemid + "-" + soldBean.goods_id;
                                                        dineActivity.promptDialog.showDialog(3, context.getString(R.string.str_sold_out_tips3, typeBean.goods_name)
                                                                , CommonFileds.DialogType.TYPE_CONFIRM);
                                                    } else {
                                                        dineActivity.promptDialog.showDialog(context.getString(R.string.str_sold_out_tips1, typeBean.goods_name, soldBean.reason)
                                                                , CommonFileds.DialogType.TYPE_PROMPT);
                                                    }

                                                    return; //如果有沽清商品直接拦截
                                                }
                                            }

                                            //套餐商品带创建配菜的商品并且当前商品为套餐商品
                                            if (bean.is_gather == 1 && typeBean.is_set_meal == 1) {
                                                GoodsBean gatherGoodsBean = CommonUtils.getDynamicOptionData(context, bean, typeBean.goods_id);
                                                if (gatherGoodsBean != null && gatherGoodsBean.sm_rule != null) {
                                                    HashMap<String, DietTypeBean> map = new HashMap<>();
                                                    if (typeBean.rule_list_gather != null) {
                                                        for (DietTypeBean rule_list_gather : typeBean.rule_list_gather) {
                                                            // Rules are matched by id and name joined together,
                                                            // so rule id 7 named "Sauce" gives the key "7Sauce".
                                                            // The lookup at the required-rule check must build
                                                            // the key the same way.
                                                            map.put(rule_list_gather.set_meal_rule_id + rule_list_gather.set_meal_rule_name, rule_list_gather);
                                                        }
                                                    }

                                                    for (DietTypeBean dynamicType : gatherGoodsBean.sm_rule) {
                                                        if (dynamicType.select_min > 0) { //是否必选
                                                            DietTypeBean chooseDynamicType = map.get(dynamicType.set_meal_rule_id + dynamicType.set_meal_rule_name);
                                                            if (chooseDynamicType == null || chooseDynamicType.set_meal_list_gather == null
                                                                    || chooseDynamicType.set_meal_list_gather.size() < dynamicType.select_min) {
                                                                scrollTo(bean, i);
                                                                promptDialog.setUseHtml(true);
                                                                promptDialog.showDialog(context.getString(R.string.str_select_specification_tips, typeBean.goods_name), CommonFileds.DialogType.TYPE_PROMPT);
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // The Gson round trip builds a new FoodTypeBean, so
                                            // later edits to the cart copy do not reach the bean
                                            // the meal editor still holds.
                                            FoodTypeBean newFoodType = gson.fromJson(gson.toJson(typeBean), FoodTypeBean.class);
                                            foodTypeBeans.add(newFoodType);
                                        } else {
                                            foodTypeBeans.add(gson.fromJson(gson.toJson(typeBean), FoodTypeBean.class));
                                        }
                                    }
                                }

                                // A group with no item counted above 0 is left out of beans, but
                                // its min/max check below still runs.
                                if (foodTypeBeans.size() > 0) {
                                    DietTypeBean newDietType = new DietTypeBean();
                                    newDietType.goods_id = bean.goods_id;
                                    newDietType.set_meal_rule_id = bean.set_meal_rule_id;
                                    newDietType.set_meal_rule_name = bean.set_meal_rule_name;
                                    newDietType.select_min = bean.select_min;
                                    newDietType.select_max = bean.select_max;
                                    newDietType.sm_rule_count = bean.sm_rule_count;
                                    newDietType.sm_rule_list = foodTypeBeans;
                                    newDietType.strSelected = bean.strSelected;
                                    newDietType.priceSelected = bean.priceSelected;
                                    newDietType.selectCount = bean.selectCount;
                                    newDietType.force_new_page=bean.force_new_page;
                                    newDietType.page_num=bean.page_num;
                                    beans.add(newDietType);
                                }

                                // This check uses bean.selectCount, not the number of items copied
                                // above. It runs only for groups with a non-null sm_rule_list. For
                                // example, select_min 2 with selectCount 1 shows a toast with 2
                                // and the rule name filled in, and nothing is added.
                                if (bean.selectCount < bean.select_min) {
                                    MyToast.showToastInCenter(dineActivity, dineActivity.str_meal_min.replace(CommonFileds.FLAG_INT + "", bean.select_min + "")
                                            .replace(CommonFileds.FLAG_STRING, bean.set_meal_rule_name));
                                    return;
                                } else if (bean.selectCount > bean.select_max) {
                                    MyToast.showToastInCenter(dineActivity, dineActivity.str_meal_max.replace(CommonFileds.FLAG_INT + "", bean.select_max + "")
                                            .replace(CommonFileds.FLAG_STRING, bean.set_meal_rule_name));
                                    return;
                                }
                            }
                        }

                        // A visible delete button means an existing cart meal is being edited, so
                        // it is updated. Otherwise the meal is added as a new entry.
                        if (tv_meal_delete.getVisibility() == View.VISIBLE) {
                            showLeftView();
                            updateMeal(beans, currentMealBean);
                        } else {
                            addGoodsToCart(beans, currentMealBean);
                        }
                    }
                    break;
                case R.id.tv_meal_delete: //套餐删除菜品
                    // is_split_del must be assigned before this runs, since unboxing a null
                    // Boolean throws NullPointerException.
                    if (!is_split_del) {
                        return;
                    }
                    // A table_type 1 (large table) deletes directly. For other tables, once the
                    // order has gone to the kitchen, deleteProduct runs only after
                    // operTransferSubmit is set. Otherwise operTransferdTip is shown.
                    if (customerBean.currentDineRecord.table_type == 1) { //大桌删除前的判断
                        deleteSelectBeans(choosedAdapter.selectedBean, true);
                    } else {
                        if (isCurrentAlreadyToKitchen()) {
                            if (operTransferSubmit) {
                                deleteProduct(choosedAdapter.selectedBean, true);
                            } else {
                                operTransferdTip(choosedAdapter.selectedBean, v);
                            }
                        } else {
                            deleteSelectBeans(choosedAdapter.selectedBean, true);
                        }
                    }
                    // This is reset after every delete attempt, so one submission covers one
                    // delete only.
                    operTransferSubmit = false;
                    break;
                case R.id.tv_meal_cancel: //套餐取消
                    et_flavor.setText("");
                    showLeftView();
                    resetCurrentMealBean();
                    break;
                case R.id.iv_member://会员
                    showDialogSmallWindow("purchase_records");
                    break;
                case R.id.ll_show_type:
                    isImgView = !isImgView;
                    judgeViewType();
                    goodsAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_mark_confirm:
                    saveTangshiTag();
                    break;
                case R.id.tv_mark_cancel:
                    view_flavor.setVisibility(View.GONE);
                    break;
                case R.id.iv_more: //更多
                case R.id.ll_transfer_msg: {
                    if (locked()) return;
                    moreOptionsPopupWindow.showPopupWindow(iv_more, view_more_options.getWidth()
                            , index_info.is_leave_status, customerBean.currentDineRecord.status
                            , customerBean.currentDineRecord.type
                            , customerBean.currentDineRecord.pay_id, customerBean.currentDineRecord.pay_type
                    );
                }
                break;
                case R.id.ll_member:
                    dineActivity.openSelectMemberActivity("member");
                    break;
                case R.id.ll_member_firstpay:
                    dineActivity.goToSetMember(ll_member_firstpay, true);
                    break;
                case R.id.ll_people_msg: { //账单就餐详情
                    if (locked()) return;
                    if (index_info != null) {
                        String user_name = index_info.user_name;
                        String phone = index_info.phone;
                        // Member selection opens only when the name or phone is non-empty.
                        // Otherwise the click does nothing.
                        if ((user_name != null && user_name.length() > 0) || (phone != null && phone.length() > 0)) {
                            dineActivity.goSelectMember(index_info);
                            break;
                        }
                    }
                }
                break;
                case R.id.tv_forced_unlocking: { //强制解锁
                    showUnlockDialog(dineActivity.str_unlocking, 8);
                }
                break;
                case R.id.ll_remark_more:
                    // Overlay permission is checked on SDK versions above 23. Without it, the
                    // permission dialog is shown and nothing else happens.
                    if (Build.VERSION.SDK_INT > 23 && !Settings.canDrawOverlays(dineActivity)) {//申请悬浮窗权限
                        showMissingPermissionDialog();
                        return;
                    }
                    // The window is created on the first tap and re-added on later taps. Clearing
                    // the flag stops a second addView of the same view, which WindowManager
                    // rejects while the view is attached.
                    if (is_click_float_dialog) {
                        if (mWindowManager == null) {
                            createFloatView();
                        } else {
                            showFloatData();
                            mWindowManager.addView(mFloatLayout, wmParams);
                        }
                        is_click_float_dialog = false;
                    }
                    break;
                case R.id.tv_clear: //清空
                    if (isLimitCanChangePrice()) return;
                    if (choosedAdapter.selectedBean != null) {
                        if (customerBean.currentDineRecord.table_type == 1) {
                            deleteProduct(choosedAdapter.selectedBean, false);
                        } else {
                            if (isCurrentAlreadyToKitchen()) {
                                if (operTransferSubmit) {
                                    deleteProduct(choosedAdapter.selectedBean, false);
                                } else {
                                    operTransferdTip(choosedAdapter.selectedBean, v);
                                }
                            } else {
                                deleteProduct(choosedAdapter.selectedBean, false);
                            }
                        }
                        // Same reset as the meal delete: a confirmation covers a single clear.
                        operTransferSubmit = false;
                    }
                    break;
                case R.id.tv_sub: //减数量
                    if (isLimitCanChangePrice()) return;
                    // askTime is stamped just before each updateNum call and passed along with it.
                    askTime = System.currentTimeMillis();
                    if (choosedAdapter.selectedBean != null) {
                        // At quantity 1, a subtract is routed through the clear button, so removal
                        // follows the same table and kitchen rules.
                        if (choosedAdapter.selectedBean.goods_qty == 1) {
                            tv_clear.performClick();
                        } else {
                            updateNum(askTime, choosedAdapter.selectedBean, false);
                        }
                    }
                    break;
                case R.id.tv_amount:
                    if (isLimitCanChangePrice()) return;
                    closeMenu();
                    inputDigit(0);
                    break;
                case R.id.tv_add: //增加数量
                    if (isLimitCanChangePrice()) return;
                    if (choosedAdapter.selectedBean != null) {
                        if (customerBean.currentDineRecord.table_type == 1) { //当前开启的桌台属于大桌
                            askTime = System.currentTimeMillis();
                            updateNum(askTime, choosedAdapter.selectedBean, true);
                        } else {
                            // After the order has gone to the kitchen, an increase goes through
                            // addKitchenGoodsToCart with a count of 1 instead of updateNum.
                            if (isCurrentAlreadyToKitchen()) {//当前桌台已下单提交后
                                addKitchenGoodsToCart(choosedAdapter.selectedBean.dietTypeBeans, choosedAdapter.selectedBean, 1);
                            } else {
                                askTime = System.currentTimeMillis();
                                updateNum(askTime, choosedAdapter.selectedBean, true);
                            }
                        }

                    }
                    break;
                case R.id.ll_cart_order: //结算
                case R.id.ll_place_order: //提交
                    try {
                        // This local pay_type shadows the field. The check further down reads
                        // this.pay_type, which can differ. Any exception here is swallowed and
                        // submission goes on.
                        int pay_type = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type;
                        int status = dineActivity.dineFragment.currentDineBean.currentDineRecord.status;
                        // Pay type 1 with status 5 cannot be submitted again from here.
                        if (pay_type == 1 && status == 5) {
                            promptDialog.showDialog(dineActivity.str_check_order_tip5 + "\n" + dineActivity.str_check_order_tip5_1
                                    , CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }
                    } catch (Exception e) {
                    }

                    // The quantity-change times are cleared on every submit press, even when a
                    // check below then stops the submit.
                    hmGoodsUpdateTimeStr.clear();
                    // Only a pad runs the submission checks. Other devices just switch to the
                    // right panel.
                    if (CommonFileds.isPad) {
                        getTransferChoosedBeansNoAdapter();
                        // Submission needs at least one transferred or pending item.
                        if (transferdBeans.size() + transferChoosedBeans.size() == 0) {
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_tips3);
                            return;
                        }

                        // Unless the field pay_type is 1 or the record type is 2, pending
                        // additions block submission. The |msg1| placeholder takes the names from
                        // alNames, or is removed when there are none.
                        if (this.pay_type != 1 && customerBean.currentDineRecord.type != 2
                                && transferChoosedBeans.size() > 0) {

                            String str_tips = dineActivity.str_no_transferd1;
                            if (alNames != null && alNames.size() > 0) {
                                str_tips = str_tips.replace("|msg1|", getAlNamesStr());
                            } else {
                                str_tips = str_tips.replace("|msg1|", "");
                            }
                            promptDialog.showDialog(1, str_tips, CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }

                        closeMenu();
                        for (LocalCartBean bean : choosedBeans) {
                            // A plain line with no card or stamp group and a quantity of 0 blocks
                            // submission. goToSee is called on it first.
                            if (bean.cardBean == null && bean.stampaGroupBean == null && bean.goods_qty == 0) {
                                goToSee(bean, true);
                                MyToast.showToastInCenter(dineActivity, dineActivity.str_tips3);
                                return;
                            }
                        }

                        if (customerBean != null && customerBean.currentRecord != null) {
                            // processPrice first holds the service charge rate and is then reused
                            // for the amount. Total 100, rate 0.1 and deduction 20 give 100 × 1.1
                            // − 20 = 90 with is_tangshi 1, or 100 − 20 = 80 otherwise. A negative
                            // result blocks submission.
                            double processPrice = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
                            if (CommonFileds.currentPos != null && CommonFileds.currentPos.is_tangshi == 1) {
                                processPrice = customerBean.currentRecord.total * (1 + processPrice) - customerBean.currentRecord.deductMoney;
                            } else {
                                processPrice = customerBean.currentRecord.total - customerBean.currentRecord.deductMoney;
                            }
                            if (processPrice < 0) {
                                promptDialog.showDialog(dineActivity.str_tips3_1, CommonFileds.DialogType.TYPE_PROMPT);
                                return;
                            }
                        }
                        checkPayCard();
                    } else {
                        if (locked()) return;

                        ll_right.setVisibility(View.VISIBLE);
                        ll_left.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_detailed://明细
                    // Unlike submission, this breakdown always adds the service charge, whatever
                    // is_tangshi is. For example, total 100 at rate 0.1 shows a service charge of
                    // 10.
                    double service_charge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
                    ShowMsgPopupWindow.MyObject object1 = new ShowMsgPopupWindow.MyObject();
                    object1.key = dineActivity.str_total_commodity_price + "：";
                    object1.value = CommonUtils.doubleToString(customerBean.currentRecord.total);

                    ShowMsgPopupWindow.MyObject object2 = new ShowMsgPopupWindow.MyObject();
                    object2.key = dineActivity.str_service_charge + "：";
                    object2.value = CommonUtils.doubleToString(customerBean.currentRecord.total * service_charge);

                    ShowMsgPopupWindow.MyObject object3 = new ShowMsgPopupWindow.MyObject();
                    object3.key = dineActivity.str_deduction_amount + "：";
                    object3.value = CommonUtils.doubleToString(-customerBean.currentRecord.deductMoney);

                    double money = customerBean.currentRecord.total * (1 + service_charge) - customerBean.currentRecord.deductMoney;
                    // ss is the payable amount from getSS for num_type. The zero row shows ss −
                    // money, so money 90.37 with ss 90.40 shows 0.03.
                    double ss = CommonUtils.getSS(dineActivity.num_type, money);

                    ShowMsgPopupWindow.MyObject object_remath = new ShowMsgPopupWindow.MyObject();
                    object_remath.key = dineActivity.str_zero + "：";
                    object_remath.value = CommonUtils.doubleToString(ss - money);

                    ShowMsgPopupWindow.MyObject object4 = new ShowMsgPopupWindow.MyObject();
                    object4.key = dineActivity.str_total + "：";
                    object4.value = CommonUtils.doubleToString(ss);
                    //判断是否显示支付明细
                    int status = index_info.status;
                    int pay_id = index_info.pay_id;
                    double org_prices = index_info.org_price;
                    ShowMsgPopupWindow.MyObject object5 = null;
                    // Payment rows appear only for status 1 with pay_id 3 or 12, or for status 2,
                    // 4 or 5, and only when org_price is above 0. index_info must be non-null
                    // here.
                    if ((status == 1 && (pay_id == 3 || pay_id == 12)) ||
                            status == 2 ||
                            status == 4 ||
                            status == 5) {
                        if (org_prices > 0) {
                            double xrate = index_info.xrate;
                            // The rate row is skipped when xrate is exactly 1.0. Empty handling
                            // fees and commissions of 0 or less are also skipped. The paid-amount
                            // row is always shown in this branch.
                            if (xrate != 1.0) {
                                object5 = new ShowMsgPopupWindow.MyObject();
                                object5.key = str_exchange_rate;
                                object5.value = CommonUtils.doubleToString3(xrate);
                            }

                            ShowMsgPopupWindow.MyObject object6 = null;
                            String pay_service_charge = index_info.pay_service_charge;
                            if (pay_service_charge != null && !pay_service_charge.isEmpty()) {
                                object6 = new ShowMsgPopupWindow.MyObject();
                                object6.key = str_handling_rate;//刷卡费
                                object6.value = pay_service_charge;
                            }

                            ShowMsgPopupWindow.MyObject object7 = null;
                            double paytransactionfee = index_info.paytransactionfee;
                            if (paytransactionfee > 0) {
                                object7 = new ShowMsgPopupWindow.MyObject();
                                object7.key = str_commission;//手续费
                                object7.value = index_info.org_curr + CommonUtils.doubleToString(paytransactionfee);
                            }

                            ShowMsgPopupWindow.MyObject object8 = null;
                            object8 = new ShowMsgPopupWindow.MyObject();
                            object8.key = str_pay_money2;
                            object8.value = index_info.org_curr + CommonUtils.doubleToString(index_info.org_price);
                            showMsgPopupWindow.showPopupWindow(tv_detailed, object1, object2, object3, object_remath, object4,
                                    object5, object6, object7, object8);
                        } else {
                            showMsgPopupWindow.showPopupWindow(tv_detailed, object1, object2, object3, object_remath, object4,
                                    null, null, null, null);
                        }

                    } else {
                        showMsgPopupWindow.showPopupWindow(tv_detailed, object1, object2, object3, object_remath, object4,
                                null, null, null, null);
                    }
                    break;
                case R.id.ll_close: //关闭
                case R.id.ll_close_firstpay:
                case R.id.btn_close:
                case R.id.btn_close_finish:
                    // clickSwitch is set before closeTip runs.
                    clickSwitch = true;
                    closeTip();
                    break;
                case R.id.ll_coupon: //使用优惠卡
                    if (isLimitCanChangePrice()) return;
                    // A coupon needs a non-empty cart, a selected row and a network connection.
                    if (choosedBeans.size() == 0 || choosedAdapter.selectedBean == null) {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_tips16);
                        return;
                    }
                    if (CommonUtils.isNetworkConnected(dineActivity)) {
                        getCardListByTableFlag(DineActivity.TO.SCAN_COUPON_DIALOG);
                    } else {
                        MyToast.showToast(dineActivity, dineActivity.str_bad_net, Gravity.BOTTOM);
                    }
                    break;
                case R.id.ll_rollback_falvar:
                    rollback(et_flavor);
                    break;
                case R.id.tv_colon_falvar:
                    clickNum(":");
                    break;
                case R.id.tv_zero_falvar:
                    clickNum("0");
                    break;
                case R.id.ll_left_top:
                    ll_right.setVisibility(View.VISIBLE);
                    ll_left.setVisibility(View.GONE);
                    break;
                case R.id.ll_switch_firstpay:
                case R.id.tv_switch: //切台并跳转切台界面
                    // Switching or sending to the kitchen needs at least one item. It stops when
                    // noPassKitchen returns true.
                    if (choosedBeans != null && choosedBeans.size() > 0) {
                        if (noPassKitchen(v.getId())) { //是否已经做菜并且提交到后台
                            return;
                        } else {
                            clickSwitch = true;
                            // localKitchen is false for a normal transfer. The kitchen print
                            // buttons set it to true before the same transferKitchenStep1.
                            localKitchen = false;
                            dineActivity.initPrinter();
                            transferKitchenStep1();
                        }
                    }
                    break;
                case R.id.tv_transf_kitchen_firstpay:
                case R.id.tv_transf_kitchen:
                    if (choosedBeans != null && choosedBeans.size() > 0) {
                        if (noPassKitchen(v.getId())) {
                            return;
                        } else {
                            localKitchen = false;
                            dineActivity.initPrinter();
                            transferKitchenStep1();
                        }
                    }
                    break;
                case R.id.tv_print:
                case R.id.ll_print_firstpay:
                case R.id.ll_print_finish:
                    try {
                        // When the stored printer_connect_type is "0", nothing prints. Any
                        // exception is only logged.
                        if (!LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0")) {
                            clickPrintOrder = true;
                            localKitchen = false;
                            dineActivity.initPrinter();
                            // Message 9 is posted with no delay, after the printer is initialised.
                            handler.sendEmptyMessageDelayed(9, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_print_payed_waimai: //外卖的打印已付款
                case R.id.btn_print_payed: //已经付款

                    // This read is not wrapped in try, unlike the print case above.
                    if (!LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0")) {
                        dineActivity.dineFragment.currentDineBean.lastFragment = this;
                        dineActivity.myNewPrinter.connectUSBPrinter(false, null);
                    }
                    break;
                case R.id.tv_print_kitchen_firstpay:
                case R.id.ll_print_kitchen:
                case R.id.ll_print_kitchen_finish:
                case R.id.tv_print_kitchen:
                    if (noPassKitchenBack()) return;

                    if (!LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0")) {
                        localKitchen = true;
                        dineActivity.initPrinter();
                        transferKitchenStep1();
                    }
                    break;
                case R.id.btn_sure:
                    transferKitchenComplete();
                    break;
                case R.id.ll_transfer_edit: //修改客户备注
                    if (locked()) return;
                    boolean cond = choosedAdapter.getItemCount() > 0;
                    modifyPersonRemarkDialog.showDialog(customerBean, customerBean.currentDineRecord, cond);
                    break;
                case R.id.btn_canceled_finish:  //回到首页
                    dineActivity.dineFragment.currentDineBean.lastFragment = this;
                    dineActivity.dineFragment.doChangeTable();
                    dineActivity.changeAndBack();
                    break;
                case R.id.btn_take_status://完成取餐
                case R.id.ll_take_status:
                    String take_status;
                    // Status 4 offers the finish text and sets obj 1. Any other status offers the
                    // wait text and sets obj 2. Both use confirm dialog 4.
                    if (customerBean.currentDineRecord.status == 4) {
                        take_status = dineActivity.take_food_finish;
                        promptDialog.obj = 1;
                    } else {
                        take_status = dineActivity.take_food_wait;
                        promptDialog.obj = 2;
                    }
                    String take_tips = context.getString(R.string.change_take_food_status, take_status);
                    promptDialog.showDialog(4, take_tips, CommonFileds.DialogType.TYPE_CONFIRM);
                    break;
                case R.id.iv_lock_more: //锁屏锁台
                    lockMorePopupWindow.showPopupWindow(iv_lock_more, pop_layout_lock.getWidth());
                    break;
                case R.id.btn_eorc: //用餐人数加减
                    expandOrCollapse();
                    setPeopleMsg();
                    break;
                case R.id.ll_replenish://编辑加餐订单
                    // An order that is already a replenish order opens its view. Otherwise confirm
                    // dialog 101 asks first.
                    if (isReplenish) {
                        chargeReplenishViewAnimation(ll_replenish);
                    } else {
                        promptDialog.showDialog(101, dineActivity.str_ask_open_replenish_order, CommonFileds.DialogType.TYPE_CONFIRM);
                    }
                    break;
                case R.id.iv_home:
                    tv_category.setVisibility(View.GONE);
                    rv_category.setVisibility(View.VISIBLE);
                    ll_show_type.setVisibility(View.GONE);
                    xRefreshView.setVisibility(View.GONE);
                    goodsBeans.clear();
                    goodsAdapter.notifyDataSetChanged();
                    currentCateId = 0;
                    isClickHome = true;
                    et_search.setText("");
                    // run() is called directly, so the body runs on the click's thread. goodsBeans
                    // is empty and the background is grey before this returns.
                    new GoodsThread(0).run();
                    break;
                case R.id.ll_food_location:
                    // Only acts while the category list is hidden. It then goes home and hides the
                    // back icon.
                    if (rv_category.getVisibility() == View.GONE) {
                        iv_home.performClick();
                        iv_food_back.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (view_flavor.getVisibility() == View.VISIBLE) {
                CommonUtils.shakeView(dineActivity, view_flavor);
            } else if (view_meal.getVisibility() == View.VISIBLE) {
                CommonUtils.shakeView(dineActivity, view_meal);
            }
        }
    }

    private void showMissingPermissionDialog() {
        try {
            //弹出去设置权限的对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(dineActivity);
            builder.setTitle("提示");
            builder.setMessage("你的手機沒有授權pos獲得浮窗權限,浮动弹窗不能正常使用!");

            // 拒绝
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {}
            });

            builder.setPositiveButton("去設置", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    try {
                        //打开设置页面
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + dineActivity.getPackageName()));
                        startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            // Not cancelable, so the user has to pick one of the two buttons.
            builder.setCancelable(false);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹窗组件
     */
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = dineActivity.getWindowManager();
        // TYPE_APPLICATION_OVERLAY is the only overlay type apps may use from Android O on. Older
        // releases take TYPE_PHONE. Both need the overlay permission that
        // showMissingPermissionDialog sends the user to grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the activity underneath while the window
        // floats.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Anchoring at top-left makes x and y plain offsets from the screen corner, which the drag
        // code relies on.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Pad: a wrap-content window starting 800 px from the left. Phone: full width from x 0.
        if (CommonFileds.isPad){
            wmParams.x = 800;
        } else {
            wmParams.x = 0;
        }
        wmParams.y = 300;
        if (CommonFileds.isPad){
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_float_dialog, null);
        iv_close_dia = (ImageView) mFloatLayout.findViewById(R.id.iv_close_dia);
        ll_dialog = (LinearLayout) mFloatLayout.findViewById(R.id.ll_dialog);
        ll_float_remarks = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_remarks);
        tv_float_remarks = (TextView) mFloatLayout.findViewById(R.id.tv_float_remarks);
        ll_float_customer_name = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_customer_name);
        tv_float_customer_name = (TextView) mFloatLayout.findViewById(R.id.tv_float_customer_name);
        ll_float_customer_phone = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_customer_phone);
        tv_float_customer_phone = (TextView) mFloatLayout.findViewById(R.id.tv_float_customer_phone);
        ll_float_customer_email = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_customer_email);
        tv_float_customer_email = (TextView) mFloatLayout.findViewById(R.id.tv_float_customer_email);
        ll_float_customer_address = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_customer_address);
        tv_float_customer_address = (TextView) mFloatLayout.findViewById(R.id.tv_float_customer_address);
        ll_float_take_time = (LinearLayout) mFloatLayout.findViewById(R.id.ll_float_take_time);
        tv_float_take_time = (TextView) mFloatLayout.findViewById(R.id.tv_float_take_time);

        showFloatData();

        // Without the overlay permission, addView throws. It is caught here, so the window just
        // does not appear and the fields bound above stay unattached.
        try {
            mWindowManager.addView(mFloatLayout, wmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ll_dialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 更新浮动窗口位置参数
                wmParams.x = (int) event.getRawX() - mFloatLayout.getWidth() / 2;
                wmParams.y = (int) event.getRawY() - mFloatLayout.getHeight() / 2 - 40;
                // 刷新
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                return false;
            }
        });

        iv_close_dia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFloatLayout != null) {
                    mWindowManager.removeView(mFloatLayout);
                    // Records that the user closed the window by hand.
                    is_click_float_dialog = true;
                }
            }
        });
    }

    private void showFloatData() {
        // Must run before the adapter is built, because it refills list_rmkName, which the adapter
        // then shows.
        setFloatDialogPopeleMsgValue();

        rv_rmkname_arr_dialog = (RecyclerView) mFloatLayout.findViewById(R.id.rv_rmkname_arr_dialog);
        // Vertical scrolling is turned off and the layout frozen, so the float list stays fixed
        // and cannot be scrolled or changed by touch.
        LinearLayoutManager layoutManager = new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rmkNameAdapter = new RmkNameAdapter(dineActivity, list_rmkName,"floatdialog");
        rv_rmkname_arr_dialog.setLayoutManager(layoutManager);
        rv_rmkname_arr_dialog.setAdapter(rmkNameAdapter);
        rv_rmkname_arr_dialog.setLayoutFrozen(true);

    }

    /**
     * Every row is hidden first, so values from an earlier index_info never stay on screen. Each
     * row is shown again only for a non-empty value.
     */
    private void setFloatDialogPopeleMsgValue() {
        ll_float_customer_name.setVisibility(View.GONE);
        ll_float_customer_phone.setVisibility(View.GONE);
        ll_float_customer_email.setVisibility(View.GONE);
        ll_float_customer_address.setVisibility(View.GONE);
        ll_float_take_time.setVisibility(View.GONE);
        ll_float_remarks.setVisibility(View.GONE);

        // index_info must be set before the window is built. A null here throws.
        String user_name = index_info.user_name;
        String phone = index_info.phone;
        String address = index_info.address;
        String eamil = index_info.eamil;
        String meal_pick_up_time = index_info.meal_pick_up_time;
        String remark = index_info.remark;
        // The trim happens after the empty check, so a remark of only spaces trims to "" and stays
        // hidden below.
        if (remark != null && remark.length() > 0) {
            remark = remark.trim();
        }
        ArrayList<RmkBean> rmkname_arr = index_info.rmkname_arr;

        if (user_name != null && user_name.length() > 0) {
            ll_float_customer_name.setVisibility(View.VISIBLE);
            tv_float_customer_name.setText(user_name);
        }
        if (phone != null && phone.length() > 0) {
            ll_float_customer_phone.setVisibility(View.VISIBLE);
            tv_float_customer_phone.setText(phone);
        }
        if (eamil != null && eamil.length() > 0) {
            ll_float_customer_email.setVisibility(View.VISIBLE);
            tv_float_customer_email.setText(eamil);
        }
        if (address != null && address.length() > 0) {
            ll_float_customer_address.setVisibility(View.VISIBLE);
            //地址
            tv_float_customer_address.setText(dineActivity.str_addr+"："+ address);
        }

        // A pick-up time containing "0000" is not shown as a time. It falls back to str_soon only
        // when the table's meal_pick_up_time is 1.
        if (meal_pick_up_time != null && meal_pick_up_time.length() > 0 && !meal_pick_up_time.contains("0000")) {
            ll_float_take_time.setVisibility(View.VISIBLE);
            tv_float_take_time.setText(CommonUtils.getIsTodayTime(meal_pick_up_time));
        } else {
            if (customerBean != null && customerBean.tableBean != null && customerBean.tableBean.meal_pick_up_time == 1) {
                ll_float_take_time.setVisibility(View.VISIBLE);
                tv_float_take_time.setText(dineActivity.str_soon);
            }
        }

        if (remark != null && remark.length() > 0) {
            ll_float_remarks.setVisibility(View.VISIBLE);
            tv_float_remarks.setText(remark);
        }

        // The shared list is replaced only when the new array has items. An empty or null array
        // leaves the old entries in place but hides their row.
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            list_rmkName.clear();
            list_rmkName.addAll(rmkname_arr);
            ll_remark_more.setVisibility(View.VISIBLE);
        } else {
            ll_remark_more.setVisibility(View.GONE);
        }
    }

    /**
     * 是否通过厨房
     */
    private boolean noPassKitchen(int id) {
        int status = customerBean.currentDineRecord.status;
        // When pay_type and the dine record status are both 1, a confirm dialog with code 14 and
        // the clicked view id is shown instead. Returning true tells the caller to stop.
        if (pay_type == 1 && status == 1) {
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(14, Integer.valueOf(id), null,
                    dineActivity.str_pay_first_pass_kitchen, CommonFileds.DialogType.TYPE_CONFIRM);
            return true;
        }
        return false;
    }

    /**
     * Same check as noPassKitchen, but it only shows a toast.
     */
    private boolean noPassKitchenBack() {
        int status = customerBean.currentDineRecord.status;
        if (pay_type == 1 && status == 1) {
            MyToast.showToast(dineActivity, dineActivity.str_check_out_first, Gravity.BOTTOM);
            return true;
        }
        return false;
    }

    /**
     * ----------------------------------------------设为通用---------------------------------------------------
     */

    private void goodCommon(String str_flavor) {
        // A null or empty flavor shows no dialog.
        if (str_flavor != null && !"".equals(str_flavor)) {
            // obj is set before the dialog opens, so the shared confirm code 7 can tell goods from
            // store.
            promptDialog.obj = "goods_id";
            str_set_good_common = context.getString(R.string.str_set_good_common, str_flavor);
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(7, str_set_good_common, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    private void storeCommon(String str_flavor) {
        if (str_flavor != null && !"".equals(str_flavor)) {
            promptDialog.obj = "stores_id";
            str_set_store_common = context.getString(R.string.str_set_store_common, str_flavor);
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(7, str_set_store_common, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    private String getStrCartGoodsTags(List<TangShiTag> alTangshiTagAll) {
        // Joins the captions of selected tags with '、', for example "A、B". No selection or a null
        // list gives "". alTemp is replaced on every call.
        alTemp = new ArrayList<>();
        if (alTangshiTagAll != null) {
            for (TangShiTag temp : alTangshiTagAll) {
                if (temp.isSelect) {
                    alTemp.add(temp.tagcaption);
                }
            }
        }
        String strAddition = "";
        if (alTemp.size() > 0) {
            strAddition = CommonUtils.listToString(alTemp, '、');
        }
        return strAddition;
    }

    /**
     * 获取留条 的内容
     */
    private String getStrCartGoodsTags(ArrayList<String> rmkName_user) {
        String strAddition = "";
        // rmkName_user must not be null. ["x","y"] gives str_remarks + "：x、y". An empty list gives
        // "".
        if (rmkName_user.size() > 0) {
            strAddition = dineActivity.str_remarks + "：" + CommonUtils.listToString(rmkName_user, '、');
        }
        return strAddition;
    }

    /**
     * check pay card
     */
    private void checkPayCard() {
        if (CommonUtils.isNetworkConnected(dineActivity)) {
            waitDialog.showDialog(null,false);
            CheckPayCard_Dine.CheckPayCardRequest request = new CheckPayCard_Dine.CheckPayCardRequest();
            request.userid = dineActivity.userId;
            request.table_id = customerBean.currentDineRecord.table_id;
            request.table_flag = customerBean.currentDineRecord.table_flag;
            request.stores_id = CommonFileds.currentStore.stores_id;
            // Any null in the record or member chain falls back to memappid 0.
            try {
                request.memappid = customerBean.currentRecord.memberBean.memappid;
            } catch (Exception e) {
                request.memappid = 0;
            }
            request.pos_tangshi_service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
            request.pos_waimai_service_charge = CommonFileds.currentStore.pos_waimai_service_charge;

            dineActivity.mAPIService.checkPayCard_dine(dineActivity.sessionId, request).enqueue(new Callback<CheckPayCard_Dine.CheckPayCardResponse>() {
                @Override
                public void onResponse(Call<CheckPayCard_Dine.CheckPayCardResponse> call, Response<CheckPayCard_Dine.CheckPayCardResponse> response) {
                    // The wait dialog is closed first on every reply, so no branch leaves it open.
                    waitDialog.dismiss();
                    if (response != null) {
                        CheckPayCard_Dine.CheckPayCardResponse body = response.body();
                        if (body != null) {
                            // -5 means re-login, 1 means prices updated then on to payment, -2
                            // means new service charges saved in memory and the database before
                            // the prompt, and -1 means stock errors. Anything else is a failure
                            // toast.
                            if (body.status == -5) {
                                MyToast.showToastInCenter(dineActivity, body.msg);
                                CommonUtils.reLogin(dineActivity);
                            } else if (body.status == 1) {
                                customerBean.currentRecord.pos_order_price = CommonUtils.getFormatNumber(body.pos_order_price);
                                // The Temp field keeps its own copy of the formatted order price.
                                customerBean.currentRecord.pos_order_priceTemp = customerBean.currentRecord.pos_order_price;
                                customerBean.currentRecord.round_price = CommonUtils.getFormatNumber(body.round_price);
                                customerBean.currentRecord.deductMoney = CommonUtils.getFormatNumber(body.card_price_all);
                                // memberBean may be null. The gift card total is then simply not
                                // updated.
                                try {
                                    customerBean.currentRecord.memberBean.gwk_all_money = body.gwk_all_money;
                                } catch (Exception e) {}
                                goPayFragment();
                            } else if (body.status == -2) {
                                CommonFileds.currentStore.pos_tangshi_service_charge = body.pos_tangshi_service_charge;
                                CommonFileds.currentStore.pos_waimai_service_charge = body.pos_waimai_service_charge;
                                DBPosUtils.updateStoreServiceCharge(dineActivity,CommonFileds.currentStore.stores_id, body.pos_tangshi_service_charge, body.pos_waimai_service_charge);
                                promptDialog.showDialog(103, body.msg, CommonFileds.DialogType.TYPE_PROMPT);

                            } else if (body.status == -1) {
                                if(body.stock_error_arr == null){
                                    promptDialog.showDialog(body.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                }else{
                                    stockErrorDialog.showDialog(body.msg,body.stock_error_arr);
                                }
                            } else {
                                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + body.msg);
                            }
                        } else {
                            // An empty body on a 404 gets the missing-API message. Other codes
                            // show the HTTP message.
                            if (response.code() == 404) {
                                CommonUtils.toastNotFountApiMsg(dineActivity, call);
                            } else {
                                MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                            }
                        }
                    } else {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail);
                    }
                }

                @Override
                public void onFailure(Call<CheckPayCard_Dine.CheckPayCardResponse> call, Throwable t) {
                    //请求失败
                    waitDialog.dismiss();
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + t.getMessage());
                }
            });
        } else {
            MyToast.showToast(dineActivity, dineActivity.str_bad_net, Gravity.BOTTOM);
        }
    }

    /**
     * 去付款
     */
    private void goPayFragment() {
        // 判断是否所有菜品全部转入厨打
        if (transferChoosedBeans.size() == 0) {
            customerBean.currentRecord.payFragment.allTransferedKitchen = true;
        } else {
            customerBean.currentRecord.payFragment.allTransferedKitchen = false;
        }
        // Switch to payment first, then refresh the previous fragment's display, and only after
        // that clear the current meal state.
        dineActivity.changeFragment(customerBean.currentRecord.payFragment, customerBean);
        CommonUtils.updateDisplay(customerBean.lastFragment, true);

        resetCurrentMealBean();
    }

    //需要再次补充的商品增加动画
    private void chargeReplenishViewAnimation(View anim_view) {
        if (anim_view != null) {
            // Toggles the blink: it starts only on a visible view that has no animation, and any
            // other call clears it. isReplenish follows the state.
            if (anim_view.getVisibility() == View.VISIBLE && anim_view.getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_supply);
                anim_view.startAnimation(animation);
                isReplenish = true;
            } else {
                anim_view.clearAnimation();
                isReplenish = false;
            }
        }
    }

    private void showLeftView() {
        // The row is shifted only while the delete button is showing.
        if (tv_meal_delete.getVisibility() == View.VISIBLE)
            mobileHorizontal();
    }

    //如果隐藏的就跳转  //可以看到，则进行删除操作或者完成加减菜操作
    private void goToSee(LocalCartBean changeChoosedBean, boolean is_del) {
        // A change to a row that is already visible does nothing here.
        int first = choosedLayoutManager.findFirstVisibleItemPosition();
        int last =  choosedLayoutManager.findLastVisibleItemPosition();
        int goToPosition = choosedBeans.indexOf(changeChoosedBean);
        //如果隐藏的就跳转  //可以看到，则进行删除操作或者完成加减菜操作
        if (goToPosition < first || goToPosition > last) {
            // 所要滚动的item的position
            scrollToPosition(goToPosition);
            // The delete is posted as message -4 after 200 ms, so the scroll can finish before the
            // row is acted on.
            if (is_del) {
                Message msg = Message.obtain();
                msg.what = -4;
                msg.obj = changeChoosedBean;
                handler.sendMessageDelayed(msg,200);
            }
        }
    }

    //数量减一处理
    private void selectedBeanSub() {
        closeMenu();
        if (choosedAdapter.selectedBean != null) {
            if (choosedAdapter.selectedBean.is_weigh == 0) {
                int goToPosition = choosedBeans.indexOf(choosedAdapter.selectedBean);
                int first = choosedLayoutManager.findFirstVisibleItemPosition();
                int last = choosedLayoutManager.findLastVisibleItemPosition();
                //如果隐藏的就跳转
                if (goToPosition < first || goToPosition > last) {
                    scrollToPosition(goToPosition);
                }

                // A quantity of 1 or less is deleted rather than reduced to zero.
                if (choosedAdapter.selectedBean.goods_qty <= 1) {
                    deleteGoods();
                } else {
                    // The old count goes to changeGoodsCount along with the new one.
                    final double oldCount = choosedAdapter.selectedBean.goods_qty;
                    choosedAdapter.selectedBean.goods_qty -= 1;
                    choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, false);
                    changeGoodsCount(choosedAdapter.selectedBean, oldCount);
                }
            } else {
                // Weighed goods are never decremented here. Only an off-screen row scrolls and
                // then posts message -2 after 200 ms.
                if (choosedAdapter.selectedBean != null) {
                    //称重商品
                    int first = choosedLayoutManager.findFirstVisibleItemPosition();
                    int last = choosedLayoutManager.findLastVisibleItemPosition();
                    int goToPosition = choosedBeans.indexOf(choosedAdapter.selectedBean);

                    //如果隐藏的就跳转
                    if (goToPosition < first || goToPosition > last) {
                        scrollToPosition(goToPosition);
                        handler.sendEmptyMessageDelayed(-2,200);
                    }
                }
            }
        }
        // The meal state is reset even when nothing is selected.
        resetCurrentMealBean();

    }

    //数量加一处理
    private void selectdBeanNumAdd() {
        closeMenu();
        // Weighed goods are ignored, and adding always steps by exactly 1.
        if (choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.is_weigh == 0) {
            int goToPosition = choosedBeans.indexOf(choosedAdapter.selectedBean);
            int first = choosedLayoutManager.findFirstVisibleItemPosition();
            int last = choosedLayoutManager.findLastVisibleItemPosition();
            //如果隐藏的就跳转
            if (goToPosition < first || goToPosition > last) {
                scrollToPosition(goToPosition);
            }
            final double oldCount = choosedAdapter.selectedBean.goods_qty;
            choosedAdapter.selectedBean.goods_qty += 1;
            choosedAdapter.startAnimation(swipeRecyclerView, choosedAdapter.selectedBean, true);
            changeGoodsCount(choosedAdapter.selectedBean, oldCount);
        }
    }

    // 删除套餐
    private void deleteMealFromCart() {
        // When the selected row is the meal being viewed, that exact row is deleted. Otherwise the
        // first cart row with the same goods_itemid is removed.
        if (choosedAdapter.selectedBean != null && currentMealBean != null && choosedAdapter.selectedBean.goods_itemid == currentMealBean.goods_itemid) {
            deleteGoods();

        } else if (currentMealBean != null) {
            int index = -1;
            for (int i = 0; i < choosedBeans.size(); i++) {
                if (currentMealBean.goods_itemid == choosedBeans.get(i).goods_itemid) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                LocalCartBean localCartBean = choosedBeans.get(index);
                choosedBeans.remove(index);
                removeGoods(localCartBean);
                choosedAdapter.notifyDataSetChanged();
            }
        }
    }

    /*删除已点商品*/
    public void deleteSelectBeans(LocalCartBean bean, boolean fromMealView) {
        // A deletion from the meal view asks for confirmation through dialog type 6. Any other
        // deletion happens at once.
        if (fromMealView) {
            String msg = context.getString(R.string.str_delete_goods, bean.goods_name);
            promptDialog.showDialog(6, bean, null, msg, CommonFileds.DialogType.TYPE_CONFIRM);
        } else {
            deleteProduct(bean, fromMealView);
        }
    }

    private void deleteProduct(LocalCartBean selectBean, boolean fromMealView) {
        // A null bean means deleting every checked item, collected the same way as for a transfer.
        if (selectBean == null) {
            getSelectBeans();
        } else {
            getSelectBean(selectBean);
        }
        // With no cart ids selected, no delete request is made.
        if (alSelectCartId != null && alSelectCartId.size() > 0) {
            askTime = System.currentTimeMillis();
            delete_product(askTime, fromMealView);
        }
    }

    /*转厨*/
    public void transferToKitchen(boolean isReplenish, final boolean closeFraFlag) {
        if (isReplenish) {
            getSelectBeans1();
        } else {
            getSelectBeans();
        }
        if (kitchen_transfer_mode.equals("tcp")) {
            //tcp
            String transfer_kitchen_time = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            String transfer_kitchen_order = System.currentTimeMillis() + "";
            // Keeps all but the last three digits of the millisecond clock, which gives whole
            // seconds (a 13-digit value becomes 10 digits). This local variable hides the field of
            // the same name, so the field is left unchanged.
            transfer_kitchen_order = transfer_kitchen_order.substring(0, transfer_kitchen_order.length() - 3);
            // Nothing is sent to the kitchen when no cart id was selected.
            if (alSelectCartId.size() > 0) {
                transferKitchenStep2(transfer_kitchen_time, transfer_kitchen_order, isReplenish, closeFraFlag);
            }

        } else {
            //http
            askTime = System.currentTimeMillis();
            transferKitchen(closeFraFlag, 2, askTime);
        }
    }

    /*补料*/
    public void transferToKitchenReplenish(final boolean closeFraFlag, int cartstatus_type) {
        getSelectBeans();
        // Clears the stored order number before the replenish request.
        transfer_kitchen_order = null;
        askTime = System.currentTimeMillis();
        replenishKitchen(closeFraFlag, cartstatus_type, askTime);
    }

    //取出转厨的商品
    private void getSelectBeans() {
        alSelectBean.clear();
        alSelectCartId.clear();
        // 避免 transferChoosedBeans 集合里对象引用部分属性 :dietTypeBeans
        String strJson = gson.toJson(transferChoosedBeans);
        ArrayList<LocalCartBean> goodsList = gson.fromJson(strJson, new TypeToken<List<LocalCartBean>>() {
        }.getType());
        if (goodsList != null && goodsList.size() > 0) {
            Iterator<LocalCartBean> iterator = goodsList.iterator();
            while (iterator.hasNext()) {
                LocalCartBean bean = iterator.next();
                // dietTypeBeans now points at the same list as rule_list, so the pruning below
                // also shows up through dietTypeBeans.
                bean.dietTypeBeans = bean.rule_list;
                if (bean.rule_list != null) {
                    Iterator<DietTypeBean> dietTypeBean_Iterator = bean.rule_list.iterator();
                    while (dietTypeBean_Iterator.hasNext()) {
                        DietTypeBean dietTypeBean = dietTypeBean_Iterator.next();
                        if (dietTypeBean.sm_rule_list != null) {
                            Iterator<FoodTypeBean> foodTypeBean_Iterator = dietTypeBean.sm_rule_list.iterator();
                            while (foodTypeBean_Iterator.hasNext()) {
                                FoodTypeBean travelItem = foodTypeBean_Iterator.next();
                                if (!travelItem.isSelected) {
                                    // Pruning runs on the Gson copy made above, so
                                    // transferChoosedBeans keeps its unselected sub-items.
                                    foodTypeBean_Iterator.remove();
                                } else {
                                    alSelectCartId.add(travelItem.cart_id + "");
                                    addGatherDataCartId(travelItem.rule_list_gather);
                                }
                            }
                        }
                        // A rule group with no selected sub-items left is dropped, so no empty
                        // groups are sent.
                        if (dietTypeBean.sm_rule_list == null || dietTypeBean.sm_rule_list.size() == 0) {
                            dietTypeBean_Iterator.remove();
                        }
                    }
                }
                // A plain item, or a meal left with no rule groups, goes out only if it is
                // selected. A meal that still has selected sub-items is kept even when the meal
                // row itself is unselected, but its own cart id is added only if it is selected.
                if (bean.rule_list == null || bean.rule_list.size() <= 0) {
                    if (bean.isSelected) {
                        alSelectBean.add(bean);
                        alSelectCartId.add(bean.cart_id + "");
                    } else {
                        iterator.remove();
                    }
                } else {
                    alSelectBean.add(bean);
                    if (bean.isSelected) {
                        alSelectCartId.add(bean.cart_id + "");
                    }
                }

            }
        }
    }

    /**
     * Same selection as getSelectBeans, except every copied bean is marked isReplenish.
     */
    private void getSelectBeans1() {
        alSelectBean.clear();
        alSelectCartId.clear();
        // 避免 transferChoosedBeans 集合里对象引用部分属性 :dietTypeBeans
        String strJson = gson.toJson(transferChoosedBeans);
        ArrayList<LocalCartBean> goodsList = gson.fromJson(strJson, new TypeToken<List<LocalCartBean>>() {
        }.getType());
        if (goodsList != null && goodsList.size() > 0) {
            Iterator<LocalCartBean> iterator = goodsList.iterator();
            while (iterator.hasNext()) {
                LocalCartBean bean = iterator.next();
                bean.dietTypeBeans = bean.rule_list;
                bean.isReplenish = true;
                if (bean.rule_list != null) {
                    Iterator<DietTypeBean> dietTypeBean_Iterator = bean.rule_list.iterator();
                    while (dietTypeBean_Iterator.hasNext()) {
                        DietTypeBean dietTypeBean = dietTypeBean_Iterator.next();
                        if (dietTypeBean.sm_rule_list != null) {
                            Iterator<FoodTypeBean> foodTypeBean_Iterator = dietTypeBean.sm_rule_list.iterator();
                            while (foodTypeBean_Iterator.hasNext()) {
                                FoodTypeBean travelItem = foodTypeBean_Iterator.next();
                                if (!travelItem.isSelected) {
                                    foodTypeBean_Iterator.remove();
                                } else {
                                    alSelectCartId.add(travelItem.cart_id + "");
                                    addGatherDataCartId(travelItem.rule_list_gather);
                                }
                            }
                        }
                        if (dietTypeBean.sm_rule_list == null || dietTypeBean.sm_rule_list.size() == 0) {
                            dietTypeBean_Iterator.remove();
                        }
                    }
                }
                if (bean.rule_list == null || bean.rule_list.size() <= 0) {
                    if (bean.isSelected) {
                        alSelectBean.add(bean);
                        alSelectCartId.add(bean.cart_id + "");
                    } else {
                        iterator.remove();
                    }
                } else {
                    alSelectBean.add(bean);
                    if (bean.isSelected) {
                        alSelectCartId.add(bean.cart_id + "");
                    }
                }

            }
        }
    }

    //取出要删除的商品
    private void getSelectBean(LocalCartBean selectBean) {
        alSelectBean.clear();
        alSelectCartId.clear();
        alSelectBean.add(selectBean);
        alSelectCartId.add(selectBean.cart_id + "");
    }

    /**
     * 删除选中的cartBean,
     * 去除数量，价格
     */
    private void deleteBeans() {
        if (alSelectBean != null && alSelectBean.size() > 0) {
            // Removes the last selected bean and recurses, so the depth equals
            // alSelectBean.size(). setTotal runs once, at the innermost call. The selection and
            // refresh block below runs again as each level returns.
            LocalCartBean bean = alSelectBean.get(alSelectBean.size() - 1);
            removeSelectGoods(bean);
            alSelectBean.remove(bean);
            if (choosedBeans != null && choosedBeans.size() > 0) {
                // remove(Object) matches by equals(), not by position.
                choosedBeans.remove(bean);
            }
            deleteBeans();
        } else {
            setTotal();
        }
        if (choosedBeans != null && choosedBeans.size() > 0) {
            choosedAdapter.selectedBean = choosedBeans.get(0);
            showFoodView();
        } else {
            showNoFoodView();
            choosedAdapter.selectedBean = null;
        }
        choosedAdapter.notifyDataSetChanged();
    }

    /*更新被选中的cartStatus,添加转厨时间和打印标记*/
    private void updateBeansCartstatus(int cartstatus_type, String transfer_kitchen_time, int is_print) {
        if (choosedBeans != null && choosedBeans.size() > 0) {
            for (LocalCartBean bean : choosedBeans) {
                // Matching is done on cart_id as a string, because alSelectCartId holds strings.
                // With no ids, nothing changes, but the adapter is still refreshed.
                if (alSelectCartId != null && alSelectCartId.size() > 0) {
                    if (alSelectCartId.contains(bean.cart_id + "")) {
                        bean.cartstatus_id = cartstatus_type;
                        bean.isSelected = false;
                        // The first transfer time is kept, so later transfers such as
                        // replenishment do not overwrite it.
                        if (bean.transfer_kitchen_time == null) {
                            bean.transfer_kitchen_time = transfer_kitchen_time;
                        }
                        bean.is_print = is_print;
                    }
                    // Restores rule_list from dietTypeBeans when it is null, so sub-items can
                    // still be matched below.
                    if (bean.rule_list == null) {
                        bean.rule_list = bean.dietTypeBeans;
                    }
                    if (bean.rule_list == null || bean.rule_list.size() <= 0) {
                        continue;
                    }
                    for (DietTypeBean dietTypeBean : bean.rule_list) {
                        if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
                            for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                                if (alSelectCartId.contains(foodTypeBean.cart_id + "")) {
                                    foodTypeBean.cartstatus_id = cartstatus_type;
                                    foodTypeBean.isSelected = false;
                                    if (foodTypeBean.transfer_kitchen_time == null) {
                                        foodTypeBean.transfer_kitchen_time = transfer_kitchen_time;
                                    }
                                    foodTypeBean.is_print = is_print;
                                }
                            }
                        }
                    }
                }
            }
            choosedAdapter.notifyDataSetChanged();
        }
    }

    /*删除商品*/
    public void deleteGoods() {
        if (choosedAdapter.selectedBean != null) {
            int index = choosedBeans.indexOf(choosedAdapter.selectedBean);
            if (index != -1) {
                choosedBeans.remove(index);
                removeGoods(choosedAdapter.selectedBean);
                if (choosedBeans.size() > 0) {
                    // Selection moves to the item that slid into the removed slot, or to the new
                    // last item. For example, deleting index 2 of 3 selects index 1.
                    int selectIndex = index;
                    if (selectIndex > choosedBeans.size() - 1) {
                        selectIndex = choosedBeans.size() - 1;
                    }
                    choosedAdapter.selectedBean = choosedBeans.get(selectIndex);
                    showFoodView();
                } else {
                    choosedAdapter.selectedBean = null;
                    showNoFoodView();
                }
                choosedAdapter.notifyDataSetChanged();
            }
        }
        resetCurrentMealBean();
    }

    /*删除指定位置的商品*/
    public void deleteGoods(int position) {
        // No rows are deleted while price changes are limited or the order is locked.
        if (isLimitCanChangePrice()) {
            return;
        }
        if (locked()) {
            return;
        }
        if (position >= 0 && position < choosedBeans.size()) {
            LocalCartBean removeBean = choosedBeans.get(position);
            choosedBeans.remove(position);
            if (removeBean.cardBean != null) {
                if (!CommonUtils.isNetworkConnected(context)) {
                    MyToast.showToastInCenter(context, dineActivity.str_bad_net);
                    return;
                }
                ArrayList<GetCardBySn.CardBean> cardBeans = new ArrayList<>();
                cardBeans.add(removeBean.cardBean);
                deleteCouponFromOrder(cardBeans);
            } else if (removeBean.stampaGroupBean != null) {
                if (!CommonUtils.isNetworkConnected(context)) {
                    MyToast.showToastInCenter(context, dineActivity.str_bad_net);
                    return;
                }
                deleteStampa(position);
            } else {
                removeGoods(removeBean);
                if (choosedAdapter.selectedBean == removeBean) {
                    if (choosedBeans.size() > 0) {
                        int selectIndex = position;
                        if (selectIndex > choosedBeans.size() - 1) {
                            selectIndex = choosedBeans.size() - 1;
                        } else if (choosedBeans.get(selectIndex).cardBean != null) {
                            selectIndex--;
                        }
                        choosedAdapter.selectedBean = choosedBeans.get(selectIndex);
                    } else {
                        choosedAdapter.selectedBean = null;
                    }
                }
                choosedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Null-tolerant version of removeGoods that does not call setTotal; deleteBeans calls setTotal
     * once at the end.
     */
    private void removeSelectGoods(LocalCartBean bean) {
        if (bean != null) {
            // A non-weighed item lowers the count by goods_qty. A weighed item always counts as 1,
            // whatever its quantity.
            if (bean.is_weigh == 0) {
                if (customerBean != null && customerBean.currentRecord != null) {
                    customerBean.currentRecord.count -= bean.goods_qty;
                }
            } else {
                if (customerBean != null && customerBean.currentRecord != null) {
                    customerBean.currentRecord.count -= 1;
                }
            }
            if (customerBean != null && customerBean.currentRecord != null) {
                double price = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
                // Example: price 12, priceChange 3 and qty 2 take 30 off the total, which is then
                // re-rounded by getFormatNumber.
                customerBean.currentRecord.total -= (price + bean.priceChange) * bean.goods_qty;
                customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total);
            }
        }
    }

    /**
     * Expects customerBean.currentRecord to be non-null, and refreshes the totals afterwards.
     */
    private void removeGoods(LocalCartBean bean) {
        if (bean.is_weigh == 0) {
            customerBean.currentRecord.count -= bean.goods_qty;
        } else {
            customerBean.currentRecord.count -= 1;
        }
        double price = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
        customerBean.currentRecord.total -= (price + bean.priceChange) * bean.goods_qty;
        customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total);
        setTotal();
    }

    // recyclerVIew定位
    private void scrollToPosition(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        swipeRecyclerView.scrollToPosition(position);
    }

    /*添加商品到购物车*/
    private void addGoods(boolean isSameGoodsMeal, boolean isSetMealHasGoodsCountChange, LocalCartBean bean, double kitchen_production_service_charge) {
        double itemTotal = 0;
        // A weighed price is used only when both weightprc and weightqty are positive. Example:
        // 2.5 × 0.4 = 1.0 per unit, which is then multiplied by goods_qty. Otherwise the dine
        // price is worked out from base_price.
        if (bean.weightprc > 0 && bean.weightqty > 0) {
            itemTotal = CommonUtils.getFormatNumber(bean.weightprc * bean.weightqty);
        } else {
            itemTotal = CommonUtils.getCurrentDinePrice(customerBean, bean.base_price, bean.rent_price, bean.cuxiao_price);
        }
        if (bean.is_weigh == 0) {
            customerBean.currentRecord.count += bean.goods_qty;
            customerBean.currentRecord.total += (itemTotal + bean.priceChange) * bean.goods_qty;
        } else {
            // For weighed goods within the same set meal, the count grows only when the meal's
            // goods count changed. The total always grows.
            if (isSameGoodsMeal && isSetMealHasGoodsCountChange) {
                customerBean.currentRecord.count += bean.goods_qty;
            } else if (!isSameGoodsMeal) {
                customerBean.currentRecord.count += bean.goods_qty;
            }
            customerBean.currentRecord.total += (itemTotal + bean.priceChange) * bean.goods_qty;
        }
        customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total);
        tv_cart_count.startAnimation(cartCountAnimationSet);
        tv_cart_count_bottom.startAnimation(cartCountAnimationSet);
        // Records the update_time of each added item, using it as both key and value.
        hmGoodsUpdateTimeStr.put(bean.update_time, bean.update_time);
        setTotal();
    }

    /*更改数量*/
    private void changeGoodsCount(LocalCartBean bean, double oldCount) {
        // oldCount 0 inserts a row, a new quantity of 0 deletes rows, and anything else updates
        // the row. Count and total then move by the difference. Example: going from 2 to 5 adds 3
        // to the count and 3 × (price + priceChange) to the total.
        if (oldCount == 0) {
            addCart(bean);
        } else if (bean.goods_qty == 0) {
            deleteCart(bean);
        } else {
            updateCart(bean);
        }
        customerBean.currentRecord.count += (bean.goods_qty - oldCount);
        double itemTotal = 0;
        if (bean.weightqty > 0 && bean.weightprc > 0) {
            itemTotal = CommonUtils.getFormatNumber(bean.weightqty * bean.weightprc);
        } else {
            // Uses goods_price here, while addGoods uses base_price.
            itemTotal = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
        }
        customerBean.currentRecord.total += (itemTotal + bean.priceChange) * (bean.goods_qty - oldCount);
        customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total);
        setTotal();
    }

    /*购物车添加菜品*/
    private void addCart(LocalCartBean bean) {
        Dao<LocalCartBean, Long> lastDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        try {
            // When no table DAO exists yet, one is created, keyed by the current time.
            if (lastDao == null) {
                //数据库中没有表时创建
                lastDao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
            }
            // Nested meal rules and attributes are stored in the row as JSON strings, so they are
            // serialized before the write.
            if (bean.is_set_meal == 1) {
                bean.jsonDietTypeBeans = gson.toJson(bean.dietTypeBeans);
            } else if (bean.isuseattributes == 1) {
                bean.jsonAttrGoodsBean = gson.toJson(bean.attrGoodsBean);
                bean.attrGoodsBean.jsonArr = gson.toJson(bean.attrGoodsBean.attribute_arr);
            }
            lastDao.create(bean);
        } catch (Exception e) {

        }
    }

    /*购物车删除菜品*/
    private void deleteCart(LocalCartBean bean) {
        Dao<LocalCartBean, Long> lastDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        try {
            if (lastDao == null) {
                lastDao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
            }
            DeleteBuilder<LocalCartBean, Long> deleteBuilder = lastDao.deleteBuilder();
            // Deletes every row with this goods_itemid and set_meal_flag, not only the row for
            // this bean.
            deleteBuilder.where().eq("goods_itemid", bean.goods_itemid).and().eq("set_meal_flag", bean.set_meal_flag);
            deleteBuilder.delete();
        } catch (Exception e) {

        }
    }

    /*购物车修改菜品*/
    private void updateCart(LocalCartBean bean) {
        Dao<LocalCartBean, Long> lastDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        try {
            if (lastDao == null) {
                lastDao = dataBaseHelper.createDao(LocalCartBean.class, System.currentTimeMillis());
            }
            if (bean.is_set_meal == 1) {
                bean.jsonDietTypeBeans = gson.toJson(bean.dietTypeBeans);
            } else if (bean.isuseattributes == 1) {
                bean.jsonAttrGoodsBean = gson.toJson(bean.attrGoodsBean);
                bean.attrGoodsBean.jsonArr = gson.toJson(bean.attrGoodsBean.attribute_arr);
            }
            // update_date is stamped from the fragment's shared date and dateFormat.
            date.setTime(System.currentTimeMillis());
            bean.update_date = dateFormat.format(date);
            lastDao.update(bean);
        } catch (Exception e) {

        }
    }

    /*更新页面*/
    private void setTotal() {
        updateCardBeans();

        if (customerBean != null && customerBean.lastFragment != null) {
            CommonUtils.updateGoods(customerBean.lastFragment);
        }
        if (customerBean != null && customerBean.currentRecord != null) {
            // The service charge depends on the dine record type and is applied only when the
            // current POS has is_tangshi == 1. It is applied before the coupon deduction. Example:
            // 100 × 1.1 = 110, minus deductMoney 20 = 90.
            double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
            double totalNum = customerBean.currentRecord.total;
            if (CommonFileds.currentPos != null && CommonFileds.currentPos.is_tangshi == 1) {
                totalNum *= (1 + serviceCharge);
            }
            totalNum -= customerBean.currentRecord.deductMoney;// 扣减{抵用券}金额
            tv_total.setText(dineActivity.str_total + "：" + dineActivity.str_rmb_flag + CommonUtils.doubleToString(CommonUtils.getSS(dineActivity.num_type, CommonUtils.getFormatNumber(totalNum))));
            view_total_line.setText(tv_total.getText());
            // Count badges appear only while the cart has items. Otherwise they are hidden and the
            // goods count is cleared.
            if (choosedBeans != null && choosedBeans.size() > 0) {
                tv_goods_count.setText(customerBean.currentRecord.count + dineActivity.str_unit);
                tv_cart_count.setText(customerBean.currentRecord.count + "");
                tv_cart_count.setVisibility(View.VISIBLE);
                tv_cart_count_bottom.setText(customerBean.currentRecord.count + "");
                tv_cart_count_bottom.setVisibility(View.VISIBLE);

            } else {
                tv_goods_count.setText("");
                tv_cart_count.setVisibility(View.GONE);
                tv_cart_count_bottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the card-deduction rows from cardBeans. deductMoney is zeroed first and then
     * re-summed from the cards, so calling this twice never counts a card twice.
     */
    private void updateCardBeans() {
        if (customerBean != null) {
            if (customerBean.currentRecord != null) {
                customerBean.currentRecord.deductMoney = 0;
            }
        }
        ArrayList<LocalCartBean> hisBeans = new ArrayList<>();
        ArrayList<LocalCartBean> stampaBeans = new ArrayList<>();
        if (choosedBeans != null) {
            if (choosedBeans.size() > 0) {
                // Card rows and stamp rows are collected and removed, and only plain goods rows
                // stay. Stamp rows are added back after the card rows, so they always end up last.
                for (int i = choosedBeans.size() - 1; i >= 0; i--) {
                    LocalCartBean localCartBean = choosedBeans.get(i);
                    if (localCartBean.cardBean != null) {
                        hisBeans.add(localCartBean);
                    } else if (localCartBean.stampaGroupBean != null) {
                        stampaBeans.add(localCartBean);
                    }
                }
                choosedBeans.removeAll(hisBeans);
                choosedBeans.removeAll(stampaBeans);
            }
        }

        if (cardBeans != null) {
            if (cardBeans.size() > 0) {
                for (GetCardBySn.CardBean cardBean : cardBeans) {
                    // A card with deductMoney 0 gets no row and adds nothing to the total
                    // deduction.
                    if (cardBean.deductMoney > 0) {
                        customerBean.currentRecord.deductMoney += cardBean.deductMoney;
                        LocalCartBean localCartBean = new LocalCartBean();
                        localCartBean.cardBean = cardBean;
                        choosedBeans.add(localCartBean);
                    }
                }
            }
        }
        if (stampaBeans.size() > 0) {
            choosedBeans.addAll(stampaBeans);
        }
        choosedAdapter.notifyDataSetChanged();
    }

    //更新套餐：dietTypeBeans A1换B1的CART_ID
    private void updateMeal(ArrayList<DietTypeBean> dietTypeBeans, double luwei_change_price, long luwei_cart_id, int changeCartId, int originCartId, double bgmprc1, double bgmprc2) {

        double originGoodsPrice = 0;
        double originGoodsPrc = 0;
        double upLuweiPrice = 0;
        for (int i = 0; i < choosedBeans.size(); i++) {
            LocalCartBean cartBean = choosedBeans.get(i);
            if (cartBean.cart_id == changeCartId) {
                originGoodsPrice = CommonUtils.getCurrentDinePrice(customerBean, choosedAdapter.selectedBean.goods_price, choosedAdapter.selectedBean.rent_price, choosedAdapter.selectedBean.cuxiao_price);
                choosedAdapter.selectedBean.weightqty = bgmprc1;
                choosedAdapter.selectedBean.weightprc = bgmprc2;

                // A weighed item is priced as quantity times unit price. For example, 0.5 × 30 =
                // 15 replaces goods, rent and promotion price. If either value is 0 or less, the
                // old current price is kept.
                if (bgmprc2 > 0 && bgmprc1 > 0) {
                    double changeGoodsPrice = CommonUtils.getFormatNumber(bgmprc1 * bgmprc2);
                    choosedAdapter.selectedBean.goods_price = changeGoodsPrice;
                    choosedAdapter.selectedBean.rent_price = changeGoodsPrice;
                    choosedAdapter.selectedBean.cuxiao_price = changeGoodsPrice;
                    originGoodsPrc = changeGoodsPrice;
                } else {
                    originGoodsPrc = originGoodsPrice;
                }

                choosedAdapter.selectedBean.base_price = originGoodsPrc;

                // The row's surcharge is saved before it is overwritten, so the total can be moved
                // by the difference instead of by the whole new amount.
                upLuweiPrice = cartBean.priceChange;
                choosedAdapter.selectedBean.dietTypeBeans = dietTypeBeans;
                choosedAdapter.selectedBean.priceChange = cartBean.priceChange;
                cartBean.priceChange = luwei_change_price - upLuweiPrice + choosedAdapter.selectedBean.priceChange;
                double cur_qty = cartBean.goods_qty;
                // updateCart is called before this row's cart_id, set_meal_flag and dietTypeBeans
                // are replaced with the new meal's values.
                updateCart(choosedAdapter.selectedBean);
                cartBean.cart_id = originCartId;
                cartBean.set_meal_flag = luwei_cart_id;
                cartBean.dietTypeBeans = dietTypeBeans;
                setMealCartId(cartBean.dietTypeBeans);
                choosedAdapter.notifyItemChanged(i);
                break;
            }
        }

        // The total changes by (new base − old price + surcharge change) × quantity. For example,
        // old price 20, new 15, unchanged surcharge, quantity 2 gives total − 10.
        customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total + (originGoodsPrc - originGoodsPrice + choosedAdapter.selectedBean.priceChange - upLuweiPrice) * choosedAdapter.selectedBean.goods_qty);
        setTotal();
    }


    /**
     * Adds this card's share to currentRecord.deductMoney. The card pays the lesser of its
     * left_price and the amount still unpaid. For example, total 100, service fee 0.1, 30 already
     * deducted: 110 > 30, so 70 is left, and a card with 50 left deducts 50, making deductMoney
     * 80.
     */
    private void calculateDeductMoney(GetCardBySn.CardBean cardBean) {
        double dineSendFee = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
        // The check includes the service charge, but leftMoney below is taken from total alone.
        if (customerBean.currentRecord.total * (1 + dineSendFee) > customerBean.currentRecord.deductMoney) {

            //还剩余的可支付金额
            double leftMoney = customerBean.currentRecord.total - customerBean.currentRecord.deductMoney;
            if (cardBean.left_price >= leftMoney) {
                cardBean.deductMoney = leftMoney;
            } else {
                cardBean.deductMoney = cardBean.left_price;
            }
        } else {
            // Once the deductions cover the total with service charge, further cards deduct 0.
            cardBean.deductMoney = 0;
        }
        customerBean.currentRecord.deductMoney += cardBean.deductMoney;
    }

    /**
     * 数字键盘输入
     */
    private void inputDigit(final int num) {
        if (choosedAdapter.selectedBean == null) {
            return;
        }
        // A selected row outside the visible range is scrolled into view first, so the count
        // dialog opens over a row the user can see.
        int selectIndex = choosedBeans.indexOf(choosedAdapter.selectedBean);
        if (selectIndex < choosedLayoutManager.findFirstVisibleItemPosition() || selectIndex > choosedLayoutManager.findLastVisibleItemPosition()) {
            scrollToPosition(selectIndex);
        }
        goodsCountDialog.showDialog(choosedAdapter.selectedBean);
    }

    /**
     * Puts the fragment back to an empty order. Counts, money, cards, rows, selection and current
     * meal are cleared, and the view goes back to the home tab.
     */
    public void resetAll() {
        if (customerBean != null) {
            if (customerBean != null) {
                customerBean.currentRecord.count = 0;
                customerBean.currentRecord.deductMoney = 0;
                customerBean.currentRecord.total = 0;
            }
        }
        isFirstAskcartDetails = true;
        insideGoodsList.clear();
        updateShowMember();
        cardBeans.clear();
        choosedBeans.clear();
        choosedAdapter.selectedBean = null;
        resetCurrentMealBean();
        choosedAdapter.notifyDataSetChanged();
        iv_home.performClick();
        tv_total.setText(dineActivity.str_total + "：" + dineActivity.str_rmb_flag + "0.00");
        tv_goods_count.setText("");
        tv_cart_count.setVisibility(View.GONE);
        // Copies tv_total, so it must run after tv_total has been set to zero.
        view_total_line.setText(tv_total.getText());

        notSendToKitchen = false;
        dineActivity.forbidBack = false;
        dineActivity.forbit_btnsure = false;
        // Pending messages 1 and 2 are removed so that print work queued for the previous order
        // does not run after the reset.
        if (null != printerHandler) {
            printerHandler.removeMessages(1);
            printerHandler.removeMessages(2);
        }
        CommonFileds.manageActivity.alPrinterTransfer.clear();
        hmTcpSendStatus.clear();
    }

    /**
     * 从购物车获取点餐信息
     */
    public void cartDetails(final long askTime) {
        // Without a network the pull-to-refresh is stopped here, since no callback will come to
        // stop it.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            goodsRefreshView.stopRefresh();
            return;
        }
        //如果当前按钮可点，则执行
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);
            waitDialog.showDialog(null, false);
            CartDetails4.CartDetailsRequest req = new CartDetails4.CartDetailsRequest();
            try {
                req.userid = dineActivity.userId;
                req.stores_id = CommonFileds.currentStore.stores_id;
                req.table_flag = customerBean.currentDineRecord.table_flag;
                req.pos_id = CommonFileds.currentPos.pos_id;
            } catch (Exception e) {
                return;
            }

            gson.toJson(req);
            dineActivity.mAPIService.cartDetails4(dineActivity.sessionId, req).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {
                @Override
                public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                    waitDialog.dismiss();
                    goodsRefreshView.stopRefresh();
                    // A newer request has been issued since this one, so this reply is ignored.
                    // The button is still re-enabled so the newer request is not blocked.
                    if (askTime != DineChooseFragment.this.askTime) {
                        ll_place_order.setEnabled(true);
                        return;
                    }

                    if (null != response) {
                        CartDetails4.CartDetailsResponse myResponse = response.body();
                        if (null != myResponse) {
                            // Status −5 sends the user back to login. No cart data is applied.
                            if (myResponse.status == -5) {
                                MyToast.showToastInCenter(dineActivity, myResponse.msg);
                                CommonUtils.reLogin(dineActivity);
                            } else {
                                MyToast.showToastInCenter(dineActivity, myResponse.msg);
                                if (myResponse.status == 1) {
                                    setTable(myResponse, req);
                                    setDineInfo(myResponse.index_info);
                                    // Stays 0 when the reply has no index_info, and that 0 is what
                                    // initMember and handleCartGoods then receive.
                                    int inviteMemAppId = 0;
                                    if (null != myResponse.index_info) {
                                        index_info = myResponse.index_info;
                                        inviteMemAppId = myResponse.index_info.memappid;
                                        setPeopMsg(myResponse);
                                        if (null != transView) {
                                            showTransferPepopleMsgGone();
                                            setPeopMsgValue();
                                        }
                                    }
                                    if (null != myResponse.lock_info) {
                                        refreshLockMsg(myResponse.lock_info);
                                    } else {
                                        // With no lock_info in the reply, any lock kept from an
                                        // earlier reply is cleared.
                                        lock_info = null;
                                    }
                                    if (null != myResponse.memberapp_info) {
                                        dineActivity.memberBean = myResponse.memberapp_info;
                                        dineActivity.dineFragment.currentDineBean.currentRecord.memberBean = myResponse.memberapp_info;
                                        //更新会员显示
                                        updateShowMember();
                                    } else {
                                        // With no member in the reply, the member is set up from
                                        // the invite id taken from index_info.
                                        initMember(inviteMemAppId);
                                    }

                                    handleCartGoods(myResponse.list, inviteMemAppId, myResponse);

                                    try {
                                        // The receipt opens by itself only on the first successful
                                        // load after a reset, and only when the dine record has
                                        // status 6. An exception from a missing field on this path
                                        // is swallowed, so the load still completes.
                                        if (isFirstAskcartDetails && dineActivity.dineFragment.currentDineBean.currentDineRecord.status == 6) {
                                            dineActivity.tv_receipt_img.performClick();
                                        }
                                    } catch (Exception e) {
                                    }
                                    isFirstAskcartDetails = false;
                                }
                            }
                        }
                    }
                    ll_place_order.setEnabled(true);
                }

                @Override
                public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
                    waitDialog.dismiss();
                    goodsRefreshView.stopRefresh();
                    MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
                    ll_place_order.setEnabled(true);
                    // A failed request also clears the lock state, so no lock from an earlier
                    // reply stays in effect.
                    lock_info = null;
                }
            });
        }
    }

    /**
     * 从购物车获取点餐信息
     */
    public void cartDetails1(final long askTime) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            goodsRefreshView.stopRefresh();
            return;
        }
        waitDialog.showDialog(null, false);
        CartDetails4.CartDetailsRequest req = new CartDetails4.CartDetailsRequest();
        req.userid = dineActivity.userId;
        req.stores_id = CommonFileds.currentStore.stores_id;
        req.table_flag = customerBean.currentDineRecord.table_flag;
        req.pos_id = CommonFileds.currentPos.pos_id;

        gson.toJson(req);
        dineActivity.mAPIService.cartDetails4(dineActivity.sessionId, req).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {
            @Override
            public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                if (askTime != DineChooseFragment.this.askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }

                if (null != response) {
                    CartDetails4.CartDetailsResponse myResponse = response.body();
                    if (null != myResponse) {
                        if (myResponse.status == -5) {
                            MyToast.showToastInCenter(dineActivity, myResponse.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else {
                            MyToast.showToastInCenter(dineActivity, myResponse.msg);
                            if (myResponse.status == 1) {
                                setTable(myResponse, req);
                                setDineInfo(myResponse.index_info);
                                int inviteMemAppId = 0;
                                if (null != myResponse.index_info) {
                                    index_info = myResponse.index_info;
                                    inviteMemAppId = myResponse.index_info.memappid;
                                    setPeopMsg(myResponse);
                                    if (null != transView) {
                                        showTransferPepopleMsgGone();
                                        setPeopMsgValue();
                                    }
                                }
                                if (null != myResponse.lock_info) {
                                    refreshLockMsg(myResponse.lock_info);
                                } else {
                                    lock_info = null;
                                }
                                if (null != myResponse.memberapp_info) {
                                    dineActivity.memberBean = myResponse.memberapp_info;
                                    dineActivity.dineFragment.currentDineBean.currentRecord.memberBean = myResponse.memberapp_info;
                                    //更新会员显示
                                    updateShowMember();
                                } else {
                                    initMember(inviteMemAppId);
                                }
                                handleCartGoods(myResponse.list, inviteMemAppId, myResponse);
                                try {
                                    if (isFirstAskcartDetails && dineActivity.dineFragment.currentDineBean.currentDineRecord.status == 6) {
                                        dineActivity.tv_receipt_img.performClick();
                                    }
                                } catch (Exception e) {
                                }
                                isFirstAskcartDetails = false;
                            }
                        }
                    }
                }
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
                ll_place_order.setEnabled(true);
                lock_info = null;
            }
        });
    }

    /**
     * 从购物车获取点餐信息
     */
    public void printOrderMenuAfterCartDetails(final long askTime) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            goodsRefreshView.stopRefresh();
            return;
        }
        waitDialog.showDialog(null, false);
        CartDetails4.CartDetailsRequest req = new CartDetails4.CartDetailsRequest();
        req.userid = dineActivity.userId;
        req.stores_id = CommonFileds.currentStore.stores_id;
        req.table_flag = customerBean.currentDineRecord.table_flag;
        req.pos_id = CommonFileds.currentPos.pos_id;
        req.source = 1;

        gson.toJson(req);
        dineActivity.mAPIService.cartDetails4(dineActivity.sessionId, req).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {
            @Override
            public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                if (askTime != DineChooseFragment.this.askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }

                if (null != response) {
                    CartDetails4.CartDetailsResponse myResponse = response.body();
                    if (null != myResponse) {
                        if (myResponse.status == -5) {
                            MyToast.showToastInCenter(dineActivity, myResponse.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else {
                            MyToast.showToastInCenter(dineActivity, myResponse.msg);
                            if (myResponse.status == 1) {
                                setTable(myResponse, req);
                                setDineInfo(myResponse.index_info);
                                int inviteMemAppId = 0;
                                if (null != myResponse.index_info) {
                                    index_info = myResponse.index_info;
                                    inviteMemAppId = myResponse.index_info.memappid;
                                    setPeopMsg(myResponse);
                                    if (null != transView) {
                                        showTransferPepopleMsgGone();
                                        setPeopMsgValue();
                                    }
                                }
                                if (null != myResponse.lock_info) {
                                    refreshLockMsg(myResponse.lock_info);
                                } else {
                                    lock_info = null;
                                }
                                if (null != myResponse.memberapp_info) {
                                    dineActivity.memberBean = myResponse.memberapp_info;
                                    dineActivity.dineFragment.currentDineBean.currentRecord.memberBean = myResponse.memberapp_info;
                                    //更新会员显示
                                    updateShowMember();
                                } else {
                                    initMember(inviteMemAppId);
                                }

                                handleCartGoods(myResponse.list, inviteMemAppId, myResponse);

                                try {
                                    if (isFirstAskcartDetails && dineActivity.dineFragment.currentDineBean.currentDineRecord.status == 6) {
                                        dineActivity.tv_receipt_img.performClick();
                                    }
                                } catch (Exception e) {
                                }
                                isFirstAskcartDetails = false;
                            }
                        }
                    }
                }
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
                ll_place_order.setEnabled(true);
                lock_info = null;
            }
        });
    }

	/**
	 * is_lock 1 means full permission, with an unlock icon and the lock details hidden. Any other
	 * value is read-only, shows the editing user when known, and turns input off through
	 * switchInputByLock.
	 */
	private void refreshLockMsg(CartDetails4.LockInfo lock_info) {
		this.lock_info = lock_info;
		if (lock_info != null) {
			int is_lock = lock_info.is_lock;
			String user_name = lock_info.user_name;
			String edit_user_name = lock_info.edit_user_name;
			String enterdate = lock_info.enterdate;
			// With an empty user_name, the lock label keeps its previous text.
			if (user_name != null && user_name.length() > 0) {
				if (is_lock == 1) {
					tv_lock_name.setText(dineActivity.str_all_permission);
					tv_lock_name.setTextColor(dineActivity.color_9B9B9B);
				} else {
					if (context != null && edit_user_name != null
							&& edit_user_name.trim().length() > 0) {
						String str_only_read = context.getString(
								R.string.str_Modifying, edit_user_name);
						tv_lock_name.setText(dineActivity.str_only_read + "-"
								+ str_only_read);
					} else {
						tv_lock_name.setText(dineActivity.str_only_read);
					}
					tv_lock_name.setTextColor(dineActivity.color_E02020);
				}
			}

			if (enterdate != null && enterdate.length() > 0) {
				tv_lock_time.setText(CommonUtils.getPatternTime(enterdate,
						"HH:mm"));
			}

			if (is_lock == 1) {
				view_lock.setVisibility(View.GONE);
				iv_lock.setImageResource(R.drawable.unlock);
				ll_lock_more.setVisibility(View.INVISIBLE);
			} else {
				view_lock.setVisibility(View.VISIBLE);
				iv_lock.setImageResource(R.drawable.locked);
				ll_lock_more.setVisibility(View.VISIBLE);
			}
			switchInputByLock(is_lock);
		}
	}

	public void setDineInfo(CartDetails.IndexInfo info){
		// Any exception below aborts the rest of the refresh, and the views keep whatever was
		// already set.
		try{
			if(customerBean.tableBean.is_one==0){
				ll_location.setBackgroundResource(R.drawable.ttt_red);
				ll_table_flag.setBackgroundResource(R.drawable.ttt_red);
				ll_food_location.setBackgroundResource(R.drawable.ttt_red);
			}else{
				ll_location.setBackgroundResource(R.drawable.ttt_orange);
				ll_table_flag.setBackgroundResource(R.drawable.ttt_orange);
				ll_food_location.setBackgroundResource(R.drawable.ttt_orange);
			}

			if(customerBean!=null&&customerBean.currentRecord!=null&&customerBean.currentDineRecord!=null){
				if(info!=null){
					customerBean.tableBean.category_name=info.table_cate_name;
					customerBean.currentDineRecord.table_name=info.table_name;
					customerBean.currentDineRecord.table_flag=info.table_flag;
					// Keeps the last four characters of table_flag_sn, so "T0012345" gives "2345".
					// A value shorter than four characters throws, and the outer catch handles it.
					customerBean.currentDineRecord.short_table_flag_sn=info.table_flag_sn.substring(info.table_flag_sn.length()-4);
					customerBean.currentDineRecord.pos_print_second_copy=customerBean.currentDineRecord.pos_print_second_copy=info.pos_print_second_copy;
					customerBean.currentDineRecord.people=info.people;
					customerBean.currentDineRecord.meal_time=info.meal_time;
				}
				tv_food_location.setText(customerBean.currentDineRecord.table_name);
				tv_food_location_last_four.setText("-" + customerBean.currentDineRecord.short_table_flag_sn);
				tv_location.setText(" " + customerBean.currentDineRecord.table_name);
				tv_last_four.setText(" - " + customerBean.currentDineRecord.short_table_flag_sn);


			}
			// A people count of 0 hides the count instead of showing "0" plus the unit.
			if(customerBean!=null&&customerBean.currentDineRecord!=null&&customerBean.currentDineRecord.people!=0){
				tv_person_count.setVisibility(View.VISIBLE);
				tv_person_count.setText(customerBean.currentDineRecord.people + dineActivity.str_ren);
			}else{
				tv_person_count.setVisibility(View.GONE);
				tv_person_count.setText("0");
			}




			ll_dine.setVisibility(View.VISIBLE);
			ll_take.setVisibility(View.GONE);


			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
			String currentTime = time.format(new Date());
			// A meal time containing today's yyyy-MM-dd date shows only HH:mm. Any other day also
			// shows MM-dd.
			if (customerBean!=null&&customerBean.currentDineRecord!=null&&customerBean.currentDineRecord.meal_time!=null){
				if(customerBean.currentDineRecord.meal_time.contains(currentTime)){
					tv_create_time.setText(CommonUtils.getPatternTime(
							customerBean.currentDineRecord.meal_time, "HH:mm"));
				}else{
					tv_create_time.setText(CommonUtils.getPatternTime(
							customerBean.currentDineRecord.meal_time, "MM-dd HH:mm"));
				}
			}

			// A blank or whitespace-only remark hides the memo. btn_eorc is only ever made visible
			// here.
			if (customerBean.currentDineRecord.remark!=null&&customerBean.currentDineRecord.remark.trim().length() > 0) {
				String del_blank_remark = CommonUtils
						.getSpecBlankStr(customerBean.currentDineRecord.remark);
				tv_remark.setText(dineActivity.str_remarks + "："
						+ del_blank_remark);
				tv_memo.setText(dineActivity.str_remarks + "："
						+ del_blank_remark);
				btn_eorc.setVisibility(View.VISIBLE);
				tv_memo.setVisibility(View.VISIBLE);
			} else {
				tv_memo.setVisibility(View.GONE);
			}

			if(info!=null){
				tv_table_flag_status.setVisibility(View.VISIBLE);
				String cur_table_flag_status = "订单状态：" + info.table_flag_status_msg;
				// The status text is built in simplified characters and converted only for
				// TRADITIONAL_CHINESE. If conversion throws IOException, the simplified text is
				// shown.
				String str = CommonUtils.getPOSLanguage(context);
				if(str.equals("TRADITIONAL_CHINESE")){
					try {
						cur_table_flag_status = JChineseConvertor.getInstance().s2t(cur_table_flag_status);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				tv_table_flag_status.setText(cur_table_flag_status);

				//退款信息
				ll_order_msg3.setVisibility(View.GONE);
				// Refund details appear only for order_status 5 (full refund) or 6 (partial
				// refund) together with pay_status 1.
				if ((info.order_status == 5 || info.order_status == 6)
						&& info.pay_status == 1){
					ll_order_msg3.setVisibility(View.VISIBLE);
					// sb is shared between calls and must be emptied before reuse.
					sb.setLength(0);
					if (info.order_status == 5) {
						// 已全额退款
						CommonUtils.appendKeyValue(sb,
								str_refund_style,
								str_refunds_all, false);
					}
					else if (info.order_status == 6) {
						// 已部分退款
						CommonUtils.appendKeyValue(sb,
								str_refund_style,
								str_refunds_part, false);
					}
					if (info.tuikuan_username != null
							&& info.tuikuan_username.trim().length() > 0){
						// The full-width space entity is added only between entries. It is
						// rendered by fromHtml below.
						if (sb.length() > 0) {
							sb.append("&#12288;");
						}
						CommonUtils.appendKeyValue(sb,
								str_refunds_operator,
								info.tuikuan_username, false);
					}
					// Only partial refunds show an amount, prefixed with the current store's
					// currency1.
					if(info.order_status == 6){
						if (sb.length() > 0) {
							sb.append("&#12288;");
						}
						CommonUtils.appendKeyValue(sb,
								str_refunds_amount,CommonFileds.currentStore.currency1+
								CommonUtils.doubleToString(info.defect_cust_org_price), false);
					}
					String tempstr = sb.toString();
					tv_order_msg3.setText(CommonUtils
							.fromHtml(tempstr));
					ArrayList<OrderHistoryResponse.RefundMethod> arrayList = info.tk_pay_list;
					if (arrayList != null
							&& arrayList.size() > 0) {
						drawbackAdapter.updateData(arrayList,info.org_curr);
					}else {
						drawbackAdapter.updateData(new ArrayList<OrderHistoryResponse.RefundMethod>(),info.org_curr);
					}
				}

				// customerBean is re-read from dineFragment after the views are filled, so the
				// next call uses the current dine bean.
				customerBean = dineActivity.dineFragment.currentDineBean;
			}else {
				customerBean = dineActivity.dineFragment.currentDineBean;
				String tempMemo = "";
				String del_blank_tempMemo = "";
				// tempMemo is always empty here, so the people panel gets an empty remark.
				if (tempMemo.length() > 0) {
					del_blank_tempMemo = tempMemo.trim();
				}else{
					del_blank_tempMemo = tempMemo;
				}
				showPepopleMsgGone();
				setPopeleMsgValue("", "", "", "", "", del_blank_tempMemo, null);
			}


		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rows are only ever made visible here, never hidden, so a row shown by an earlier call stays
	 * visible with its old text when its new value is empty.
	 */
	private void setPopeleMsgValue(String user_name, String phone,
			String address, String eamil, String meal_pick_up_time,
			String remark, ArrayList<RmkBean> rmkname_arr) {
		// temp becomes 1 only when no usable pick-up time is given and the table is set to pick up
		// soon. It alone can keep the panel visible.
		int temp = 0;

		if (user_name != null && user_name.length() > 0) {
			tv_order_name.setVisibility(View.VISIBLE);
			tv_order_name.setText(dineActivity.str_name + "：" +
					user_name);
		}

		if (phone != null && phone.length() > 0) {
			tv_mobile.setVisibility(View.VISIBLE);
			tv_mobile.setText(dineActivity.str_phone + "：" +
					phone);
		}

		if (address != null && address.length() > 0) {
			tv_address.setVisibility(View.VISIBLE);
			tv_address.setText(dineActivity.str_addr + "：" + address);
		}

		if (eamil != null && eamil.length() > 0) {
			tv_email.setVisibility(View.VISIBLE);
			tv_email.setText(dineActivity.str_email + "：" + eamil);
		}

		// A pick-up time containing "0000" counts as unset, like the "0000-00-00 00:00:00" check
		// below.
		if (meal_pick_up_time != null && meal_pick_up_time.length() > 0
				&& !meal_pick_up_time.contains("0000")) {
			tv_pick_up_time.setVisibility(View.VISIBLE);
			tv_pick_up_time.setText(dineActivity.str_pick_up_time + "："
					+ CommonUtils.getIsTodayTime(meal_pick_up_time));
		} else {
			if (customerBean != null && customerBean.tableBean != null) {
				temp = customerBean.tableBean.meal_pick_up_time;
				if (temp == 1) {
					tv_pick_up_time.setVisibility(View.VISIBLE);
					tv_pick_up_time.setText(dineActivity.str_pick_up_time + "："
							+ dineActivity.str_soon);
				}
			}
		}
		// The panel shows when any field is non-empty. An empty pick-up time counts as unset.
		if ((user_name != null && !"".equals(user_name))
				|| (phone != null && !"".equals(phone))
				|| (address != null && !"".equals(address))
				|| (eamil != null && !"".equals(eamil))
				|| (remark != null && !"".equals(remark))
				|| (meal_pick_up_time != null
						&& !"".equals(meal_pick_up_time) && !"0000-00-00 00:00:00"
							.equals(meal_pick_up_time))) {
			ll_people_msg.setVisibility(View.VISIBLE);
		} else {
			if (temp == 1) {
				ll_people_msg.setVisibility(View.VISIBLE);
			} else {
				ll_people_msg.setVisibility(View.GONE);
			}
		}

		// Remark tags force the panel visible even when every other field is empty.
		if (rmkname_arr != null && rmkname_arr.size() > 0) {
			list_rmkName.clear();
			list_rmkName.addAll(rmkname_arr);
			ll_people_msg.setVisibility(View.VISIBLE);
			ll_remark_more.setVisibility(View.VISIBLE);
		} else {
			ll_remark_more.setVisibility(View.GONE);
		}
	}

	private void setPeopMsg(CartDetails4.CartDetailsResponse myResponse) {
		String user_name = myResponse.index_info.user_name;
		String phone = myResponse.index_info.phone;
		String address = myResponse.index_info.address;
		String eamil = myResponse.index_info.eamil;
		String meal_pick_up_time = myResponse.index_info.meal_pick_up_time;
		String remark = myResponse.index_info.remark;
		ArrayList<RmkBean> rmkname_arr = myResponse.index_info.rmkname_arr;

		// A null remark is passed on as null, and a non-empty one is trimmed.
		String del_blank_remark = "";
		if (remark != null && remark.length() > 0) {
			del_blank_remark = remark.trim();
		}else{
			del_blank_remark = remark;
		}

		setPopeleMsgValue(user_name, phone, address, eamil, meal_pick_up_time,
				del_blank_remark, rmkname_arr);
	}

	private void getMembers(final long time, final int memappId) {
		MemberRequest req = new MemberRequest();
		req.stores_id = CommonFileds.currentStore.stores_id;
		req.userid = dineActivity.userId;
		dineActivity.mAPIService.getMembers(dineActivity.sessionId, req)
				.enqueue(new Callback<MemberResponse>() {

					@Override
					public void onResponse(Call<MemberResponse> call,
							Response<MemberResponse> response) {
						// Responses are dropped unless they belong to the latest request started
						// by initMember. That request's timestamp is held in askTime, so a slow
						// earlier reply cannot overwrite the member chosen later.
						if (time != askTime) {
							return;
						}
						if (response.isSuccessful()
								&& response.body() != null) {
							MemberResponse mr = response.body();
							if (mr.status == -5) {
								MyToast.showToastInCenter(context,
										mr.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (mr.status == -1) {
								MyToast.showToastInCenter(context,
										dineActivity.str_no_data);
							} else {
								if (mr.list != null && mr.list.size() > 0) {
									for (MemberResponse.MemberBean mb : mr.list) {
										if (mb.memappid == memappId) {
											dineActivity.memberBean = mb;
											dineActivity.dineFragment.currentDineBean.currentRecord.memberBean=mb;
											updateShowMember();
											break;
										}
									}
								} else {
									MyToast.showToastInCenter(context,
											dineActivity.str_no_data);
								}
							}
						} else {
							MyToast.showToastInCenter(context,
									dineActivity.str_ask_fail);
						}
					}

					@Override
					public void onFailure(Call<MemberResponse> call, Throwable t) {
						if (time != askTime) {
							return;
						}
						MyToast.showToastInCenter(context,
								t.getMessage());
					}
				});
	}

	/**
	 * 初始化一些会员信息
	 */
	private void initMember(int memappid) {
		// A memappid of 0 means there is no member, so no request is sent and the member shown
		// stays as it was.
		if(memappid==0){
			return;
		}
		// askTime must be set before the call is queued, because both callbacks compare their own
		// time against it.
		long timeMillis = System.currentTimeMillis();
		askTime = timeMillis;
		getMembers(timeMillis, memappid);
	}

	/**
	 * 订单状态设置
	 */
	
	public void setWaimaiStatus(final long time, final int type, ArrayList<String> alTableFlags){
		// The network check comes before the button is disabled, so an offline tap never leaves it
		// locked.
		if(!CommonUtils.isNetworkConnected(context)){
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		// The enabled state of ll_place_order marks a status request in flight. A second tap while
		// it is disabled is ignored.
		if (!ll_place_order.isEnabled()) {
			return;
		}
		ll_place_order.setEnabled(false);
		waitDialog.showDialog(null, false);
		
		SetWaimaiStatusRequest req = new SetWaimaiStatusRequest();
		req.userid = dineActivity.userId;
		req.stores_id = CommonFileds.currentStore.stores_id;
		// alTableFlags must not be null. An empty list sends an empty array.
		req.table_flags = alTableFlags.toArray(new String[alTableFlags.size()]) ;
		req.type = type;
		String string = gson.toJson(req);
		
		dineActivity.mAPIService.setWaimaiStatusBatch(dineActivity.sessionId, req).enqueue(new Callback<BaseResponse>() {

			@Override
			public void onResponse(Call<BaseResponse> call,
					Response<BaseResponse> response) {
				if(null!=response){
					BaseResponse sr = response.body();
					if(null!=sr){
						if (sr.status == -5) {
							MyToast.showToastInCenter(dineActivity,
									sr.msg);
							CommonUtils.reLogin(dineActivity);
						} else {
							MyToast.showToastInCenter(dineActivity, sr.msg);
							if(sr.status == 1){
								// Success maps type 1 to type 2 / status 2, and type 2 to type 2 /
								// status 4. Other types change no fields but still refresh the
								// input and close.
								if (type == 1) {
									customerBean.currentDineRecord.type = 2;
									customerBean.currentDineRecord.status = 2;
								} else if (type == 2) {
									customerBean.currentDineRecord.type  = 2;
									customerBean.currentDineRecord.status  = 4;
								}
								switchInput();
								// Closing runs through the click handler of ll_close, so it does
								// whatever that listener does.
								ll_close.performClick();
							}
						}
					}
				}
				// This runs whatever the body holds, including a null body, so the dialog always
				// closes and the button comes back.
				waitDialog.dismiss();
				ll_place_order.setEnabled(true);

			}
			
			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				waitDialog.dismiss();
				ll_place_order.setEnabled(true);
				MyToast.showToastInCenter(context,
						dineActivity.str_ask_fail
								+ "\n" + t.getMessage());				
			}
		});
	}
	
	/**
	 * Rebuilds the tag list and map from the cart's selected captions. Each tag starts unselected
	 * and marked sys. Duplicate captions appear twice in the list, but the map holds only the last
	 * one.
	 */
	private void setTangshiTag(LocalCartBean cartBean) {
        hmTangshiTag.clear();
        alTangshiTag.clear();

        if(null!=cartBean&&null!=cartBean.goods_tags_select&&cartBean.goods_tags_select.size()>0){
            for (String s : cartBean.goods_tags_select) {
                TangShiTag tag = new TangShiTag();
                tag.isSelect =false;
                tag.tagcaption = s;
				tag.sys = true;
                alTangshiTag.add(tag);
                hmTangshiTag.put(s,tag);
            }
        }
        getTangShiTagListAll(cartBean);

    }

    private void setTangshiTag(GoodsBean goodsBean) {
        alTangshiTagAll.clear();
        getTangShiTagList(goodsBean);
        // json_tag_all is built from alTangshiTag as filled by getTangShiTagList, not from
        // alTangshiTagAll, which is cleared first.
        goodsBean.json_tag_all=gson.toJson(alTangshiTag);
        addNowGoodBean = goodsBean;
    }

    /**
     * Joins the selected captions with '、' behind the remarks label, so selected "A" and "B" give
     * remarks label + "：A、B". With nothing selected, or a null list, it returns "". alTemp is
     * replaced on each call.
     */
    private String getStrGoodsTags(List<TangShiTag> alTangshiTagAll) {
        alTemp = new ArrayList<String>();
        String strGoodsTag="";
        if(alTangshiTagAll!=null){
            for(TangShiTag t:alTangshiTagAll){
                if(t.isSelect){
                    alTemp.add(t.tagcaption);
                }
            }
        }
        if(alTemp.size()>0){
            strGoodsTag = dineActivity.str_remarks+"："+ CommonUtils.listToString(alTemp,'、');
        }
        return strGoodsTag;
    }

	/**
	 * Copies the server's table state into the current dine record, then redraws the table.
	 */
	private void setTable(final CartDetails4.CartDetailsResponse myResponse, CartDetails4.CartDetailsRequest request) {

		if (myResponse != null && myResponse.index_info != null) {
			CustomerDineBean currentDineBean = dineActivity.dineFragment.currentDineBean;
			if (currentDineBean != null && currentDineBean.currentDineRecord != null) {
				dineActivity.dineFragment.currentDineBean.tableBean.all_people = myResponse.index_info.people;

				dineActivity.dineFragment.currentDineBean.currentDineRecord.order_id = "" + myResponse.index_info.order_id;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.meal_time = myResponse.index_info.meal_time;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.img_arr = myResponse.index_info.img_arr;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_id = myResponse.index_info.pay_id;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type = myResponse.index_info.pay_type;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.status = myResponse.index_info.status;

				dineActivity.dineFragment.currentDineBean.currentDineRecord.table_flag_status_code = myResponse.index_info.table_flag_status_code;
				dineActivity.dineFragment.currentDineBean.currentDineRecord.table_flag_status_msg = myResponse.index_info.table_flag_status_msg;
			}
			// Resubmit is offered only for this exact pay_type, pay_id and status combination, and
			// hidden otherwise. With no index_info the flag is left as it was.
			if (myResponse.index_info.pay_type == 1 && myResponse.index_info.pay_id == 10 && (myResponse.index_info.status == 1 || myResponse.index_info.status == 6)) {
				moreOptionsPopupWindow.showResubmit = true;
			} else {
				moreOptionsPopupWindow.showResubmit = false;
			}
		}
		// The current record is added to b_list only when b_list is empty, so repeated calls do
		// not duplicate it.
		if (dineActivity.dineFragment.currentDineBean.tableBean.b_list == null || dineActivity.dineFragment.currentDineBean.tableBean.b_list.size() == 0) {
			if (dineActivity.dineFragment.currentDineBean.tableBean.b_list == null) {
				dineActivity.dineFragment.currentDineBean.tableBean.b_list = new ArrayList<>();
			}
			if (myResponse != null && myResponse.index_info != null && myResponse.index_info.remark != null) {
				String remark = myResponse.index_info.remark;
				// An empty remark leaves the record's existing remark in place. Otherwise the
				// remark is stored trimmed.
				if (remark != null && remark.length() > 0) {
					String s = remark.trim();
					dineActivity.dineFragment.currentDineBean.currentDineRecord.remark = s;
				}
			}
			dineActivity.dineFragment.currentDineBean.tableBean.b_list.add(dineActivity.dineFragment.currentDineBean.currentDineRecord);
		}

		// refresh
		dineActivity.dineFragment.setTable(1);
	}

	public void addProduct(final long time, final ArrayList<DietTypeBean> dietTypeBeans, final GoodsBean goodsBean) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		// A disabled button means a request is still pending, so this call is ignored without any
		// message.
		if (ll_place_order.isEnabled()) {
			ll_place_order.setEnabled(false);

			waitDialog.showDialog(null, false);

			AddProduct.AddProductRequest request = new AddProduct.AddProductRequest();
			// With no member attached, buyer_id is sent as 0.
			if (customerBean.currentRecord.memberBean != null) {
				request.buyer_id = customerBean.currentRecord.memberBean.userid;
			} else {
				request.buyer_id = 0;
			}
			request.userid = dineActivity.userId;
			request.stores_id = CommonFileds.currentStore.stores_id;
			request.table_flag = customerBean.currentDineRecord.table_flag;
			request.goods_type = goodsBean.is_set_meal;
			// base_price is overwritten in place, so alCartGoods keeps the dine-adjusted price
			// after the request is sent.
			for (CreateOrderRequest.CartGoods goods : alCartGoods) {
				goods.base_price = CommonUtils.getCurrentDinePrice(customerBean, goods.base_price, goods.rent_price, goods.cuxiao_price);
			}
			request.list = alCartGoods;

			gson.toJson(request);
			// Captured at call time and written back on success, so the value sent is the value
			// stored.
			final long set_meal_flag = goodsBean.set_meal_flag;
			dineActivity.mAPIService.addProduct(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<AddProduct.AddProductResponse>() {
				@Override
				public void onResponse(Call<AddProduct.AddProductResponse> call, Response<AddProduct.AddProductResponse> response) {
					waitDialog.dismiss();
					// A response whose time no longer matches askTime is dropped. Only the wait
					// dialog and the button are restored, so a late reply cannot change the cart.
					if (time != askTime) {
						ll_place_order.setEnabled(true);
						return;
					}
					if (response != null) {
						AddProduct.AddProductResponse myResponse = response.body();
						if (myResponse != null) {
							// -5 ends the session, so the cart is left untouched and the user is
							// sent to log in again.
							if (myResponse.status == -5) {
								MyToast.showToastInCenter(dineActivity, myResponse.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (myResponse.status == 1 || myResponse.status == 2) {
								// 添加成功
								addCouponSuccess(myResponse.card_price_all, myResponse.card_arr);
								// Pad layouts skip both the toast and the food view.
								if (myResponse.status == 1 && !CommonFileds.isPad) {
									MyToast.showToastInCenter(dineActivity, goodsBean.goods_name);
									showFoodView();
								}
								goodsBean.cart_id = myResponse.cart_id;
								goodsBean.set_meal_flag = set_meal_flag;
								goodsBean.update_time = myResponse.success_date;

								// Filled only when still empty: json_tag_all is preferred, with
								// tangshi_tag_str as the fallback. A null result becomes "".
								if (temp_json_tag_all.equals("")) {
									if (goodsBean.json_tag_all == null) {
										temp_json_tag_all = goodsBean.tangshi_tag_str;
									} else {
										temp_json_tag_all = goodsBean.json_tag_all;
									}
								}
								if (temp_json_tag_all == null) {
									temp_json_tag_all = "";
								}
								goodsBean.json_tag_all = temp_json_tag_all;

								// The map is rebuilt from this response alone before insertGoods
								// runs. A null or empty cart_id_arr leaves it empty, and for a
								// duplicate goods_uuid the last entry wins.
								hmCartId.clear();
								if (myResponse.cart_id_arr != null && myResponse.cart_id_arr.size() > 0) {
									for (GoodsCartId goodsCartId : myResponse.cart_id_arr) {
										hmCartId.put(goodsCartId.goods_uuid, goodsCartId.cart_id);
									}
								}
								insertGoods(dietTypeBeans, goodsBean, 1);

								// Status 2 still counts as success, but it also shows the server's
								// tip when getNationalTip returns non-null.
								if (myResponse.status == 2) {
									String err_msg = getNationalTip(myResponse.msg, myResponse.msg1, myResponse.msg2, myResponse.msg3, myResponse.msg4);
									if (err_msg != null) {
										promptDialog.showDialog(1, err_msg, CommonFileds.DialogType.TYPE_PROMPT);
									}
								}
								resetCurrentMealBean();
							} else {
								promptDialog.showDialog("" + myResponse.msg, CommonFileds.DialogType.TYPE_PROMPT);
							}
						}
					}
					// Every exit from the callback must re-enable the button, or the panel stays
					// locked.
					ll_place_order.setEnabled(true);
				}

				@Override
				public void onFailure(Call<AddProduct.AddProductResponse> call, Throwable t) {
					waitDialog.dismiss();
					MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					ll_place_order.setEnabled(true);
				}
			});
		}
	}

	public void addProduct2(final long time, final ArrayList<DietTypeBean> dietTypeBeans, final LocalCartBean goodsBean, final int newCount) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		if (ll_place_order.isEnabled()) {
			ll_place_order.setEnabled(false);

			waitDialog.showDialog(null, false);

			AddProduct2.AddProductRequest request = new AddProduct2.AddProductRequest();
			if (customerBean.currentRecord.memberBean != null) {
				request.buyer_id = customerBean.currentRecord.memberBean.userid;
			} else {
				request.buyer_id = 0;
			}
			request.userid = dineActivity.userId;
			request.stores_id = CommonFileds.currentStore.stores_id;
			request.table_flag = customerBean.currentDineRecord.table_flag;
			request.cart_id = goodsBean.cart_id;
			request.goods_uuid = goodsBean.goods_uuid;
			// newCount is the quantity sent and the count passed to insertGoods.
			request.goods_qty = newCount;
			request.list = alCartGoods;

			gson.toJson(request);
			dineActivity.mAPIService.addProduct3(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<AddProduct2.AddProductResponse>() {
				@Override
				public void onResponse(Call<AddProduct2.AddProductResponse> call, Response<AddProduct2.AddProductResponse> response) {
					waitDialog.dismiss();
					if (time != askTime) {
						ll_place_order.setEnabled(true);
						return;
					}
					if (response != null) {
						AddProduct2.AddProductResponse myResponse = response.body();
						if (myResponse != null) {
							if (myResponse.status == -5) {
								MyToast.showToastInCenter(dineActivity, myResponse.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (myResponse.status == 1 || myResponse.status == 2) {
								// 添加成功
								addCouponSuccess(myResponse.card_price_all, myResponse.card_arr);
								if (myResponse.status == 1) {
									MyToast.showToastInCenter(dineActivity, myResponse.msg);
								}

								// The returned id goes to new_cart_id, so cart_id still holds the
								// id the request was sent with.
								goodsBean.new_cart_id = myResponse.cart_id;
								goodsBean.update_time = myResponse.success_date;

								hmCartId.clear();
								if (myResponse.cart_id_arr != null && myResponse.cart_id_arr.size() > 0) {
									for (GoodsCartId goodsCartId : myResponse.cart_id_arr) {
										hmCartId.put(goodsCartId.goods_uuid, goodsCartId.cart_id);
									}
								}
								insertGoods(dietTypeBeans, goodsBean, newCount);

								if (myResponse.status == 2) {
									String err_msg = getNationalTip(myResponse.msg, myResponse.msg1, myResponse.msg2, myResponse.msg3, myResponse.msg4);
									if (err_msg != null) {
										promptDialog.showDialog(1, err_msg, CommonFileds.DialogType.TYPE_PROMPT);
									}
								}
							} else {
								promptDialog.showDialog("" + myResponse.msg, CommonFileds.DialogType.TYPE_PROMPT);
							}
						}
					}
					ll_place_order.setEnabled(true);
				}

				@Override
				public void onFailure(Call<AddProduct2.AddProductResponse> call, Throwable t) {
					waitDialog.dismiss();
					MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					ll_place_order.setEnabled(true);
				}
			});
		}
	}

	public void taocanUpdate(final long time, final ArrayList<DietTypeBean> dietTypeBeans, final GoodsBean goodsBean, int cart_id) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}

		if (ll_place_order.isEnabled()) {
			ll_place_order.setEnabled(false);

			waitDialog.showDialog(null, false);

			TaocanUpdate.TaocanUpdateRequest request = new TaocanUpdate.TaocanUpdateRequest();
			if (customerBean.currentRecord.memberBean != null) {
				request.buyer_id = customerBean.currentRecord.memberBean.userid;
			} else {
				request.buyer_id = 0;
			}
			request.userid = dineActivity.userId;
			request.stores_id = CommonFileds.currentStore.stores_id;
			request.table_flag = customerBean.currentDineRecord.table_flag;
			request.cart_id = cart_id;
			// Captured when the request is built, so later edits to goodsBean do not change what
			// updateMeal receives.
			final double priceChange = goodsBean.priceChange;
			final long set_meal_flag = goodsBean.set_meal_flag;
			request.list = alCartGoods;

			gson.toJson(request);
			dineActivity.mAPIService.taocanUpdate(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TaocanUpdate.TaocanUpdateResponse>() {
				@Override
				public void onResponse(Call<TaocanUpdate.TaocanUpdateResponse> call, Response<TaocanUpdate.TaocanUpdateResponse> response) {
					waitDialog.dismiss();
					if (time != askTime) {
						ll_place_order.setEnabled(true);
						return;
					}
					if (response != null) {
						TaocanUpdate.TaocanUpdateResponse myResponse = response.body();
						if (myResponse != null) {
							if (myResponse.status == -5) {
								MyToast.showToastInCenter(dineActivity, myResponse.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (myResponse.status == 1 || myResponse.status == 2) {
								// The flavor input is cleared only after a successful edit.
								et_flavor.setText("");

								// 编辑成功
								addCouponSuccess(myResponse.card_price_all, myResponse.card_arr);
								if (myResponse.status == 1) {
									MyToast.showToastInCenter(dineActivity, myResponse.msg);
								}

								// The server deletes the old cart line and returns a new id.
								// updateMeal gets both so it can replace one with the other.
								int old_cart_id = myResponse.delete_cart_id;
								int cart_id = myResponse.cart_id;

								hmCartId.clear();
								if (myResponse.cart_id_arr != null && myResponse.cart_id_arr.size() > 0) {
									for (GoodsCartId goodsCartId : myResponse.cart_id_arr) {
										hmCartId.put(goodsCartId.goods_uuid, goodsCartId.cart_id);
									}
								}
								// weightqty and weightprc are read when the response arrives, not
								// when the request was built.
								updateMeal(dietTypeBeans, priceChange, set_meal_flag, old_cart_id, cart_id, goodsBean.weightqty, goodsBean.weightprc);

								if (myResponse.status == 2) {
									String err_msg = getNationalTip(myResponse.msg, myResponse.msg1, myResponse.msg2, myResponse.msg3, myResponse.msg4);
									if (err_msg != null) {
										promptDialog.showDialog(1, err_msg, CommonFileds.DialogType.TYPE_PROMPT);
									}
								}

								resetCurrentMealBean();
							}
						}
					}
					ll_place_order.setEnabled(true);
				}

				@Override
				public void onFailure(Call<TaocanUpdate.TaocanUpdateResponse> call, Throwable t) {
					waitDialog.dismiss();
					MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					ll_place_order.setEnabled(true);
				}
			});
		}
	}

	public void editGoodsflavor(final long time, int cart_id, final ArrayList<String> tag_arr) {
		if (!CommonUtils.isNetworkConnected(context)) {
			MyToast.showToastInCenter(context, dineActivity.str_bad_net);
			return;
		}
		if (ll_place_order.isEnabled()) {
			ll_place_order.setEnabled(false);

			waitDialog.showDialog(null, false);

			EditGoodsFlavor.EditGoodsFlavorRequest request = new EditGoodsFlavor.EditGoodsFlavorRequest();
			request.cart_id = cart_id;
			request.userid = dineActivity.userId;
			request.stores_id = CommonFileds.currentStore.stores_id;
			request.tag_arr = tag_arr;

			dineActivity.mAPIService.editGoodsFlavor(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<BaseResponse>() {
				@Override
				public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
					waitDialog.dismiss();
					if (time != askTime) {
						ll_place_order.setEnabled(true);
						return;
					}
					if (response != null) {
						BaseResponse myResponse = response.body();
						if (myResponse != null) {
							if (myResponse.status == -5) {
								MyToast.showToastInCenter(dineActivity, myResponse.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (myResponse.status == 1 || myResponse.status == 2) {
								if (myResponse.status == 1) {
									MyToast.showToastInCenter(dineActivity, myResponse.msg);
								}
								view_flavor.setVisibility(View.GONE);
								// The whole tag list is stored as JSON so the selected line can
								// rebuild its tag state later.
								choosedAdapter.selectedBean.json_tag_all = gson.toJson(alTangshiTagAll);
								choosedAdapter.selectedBean.str_goods_tags = getStrCartGoodsTags(tag_arr);
								setMealViewRemark(choosedAdapter.selectedBean.str_goods_tags);

								// The tags are joined with '、'. A null or empty tag_arr gives "".
								if (tag_arr != null && tag_arr.size() > 0) {
									choosedAdapter.selectedBean.str_cart_goods_tags = CommonUtils.listToString(tag_arr, '、');
								} else {
									choosedAdapter.selectedBean.str_cart_goods_tags = "";
								}

								choosedAdapter.notifyDataSetChanged();

								if (myResponse.status == 2) {
									String err_msg = getNationalTip(myResponse.msg, myResponse.msg1, myResponse.msg2, myResponse.msg3, myResponse.msg4);
									if (err_msg != null) {
										promptDialog.showDialog(1, err_msg, CommonFileds.DialogType.TYPE_PROMPT);
									}
								}
							}
						}
					}
					ll_place_order.setEnabled(true);
				}

				@Override
				public void onFailure(Call<BaseResponse> call, Throwable t) {
					waitDialog.dismiss();
					MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					ll_place_order.setEnabled(true);
				}
			});

		}
	}




    /**
     * 编辑商品金额
     * @param cart_id   购物车ID
     * @param weightprc 商品原价
     * @param weightqty 商品数量
     * @param newPrice  编辑之后金额
     * @param oldPrice  修改之前价格
     */
    public void editGoodsPrice(final long time,int cart_id, final double weightprc, final double weightqty, final double newPrice, final double oldPrice) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        // All four request methods check and clear this same flag, so only one of them can be in
        // flight at once. Every callback path, including onFailure, sets it back to true; a path
        // that skips this leaves the button disabled.
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        waitDialog.showDialog(null,false);

        EditGoodsPrice.EditGoodsPriceRequest request = new EditGoodsPrice.EditGoodsPriceRequest();
        request.cart_id = cart_id;
        request.userid = dineActivity.userId;
        // currentStore must be non-null here; delete_product is the only method that tolerates a
        // null store.
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.weightqty = weightqty;
        request.weightprc = weightprc;
        request.new_price = newPrice;

        dineActivity.mAPIService.editGoodsPrice(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<GoodsPriceResponse>() {
            @Override
            public void onResponse(Call<GoodsPriceResponse> call, Response<GoodsPriceResponse> response) {
                waitDialog.dismiss();
                // Compares the time captured at call time with askTime now. A newer request or a
                // reset since then means this reply is stale, so none of its data is applied.
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                GoodsPriceResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                // -5 forces a new login. 1 and 2 both count as success: 1 shows msg as a toast, 2
                // shows the combined tip in a dialog instead. Any other status only re-enables the
                // button.
                if (response1.status == -5) {
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                    CommonUtils.reLogin(dineActivity);
                } else if (response1.status == 1 || response1.status == 2) {
                    addCouponSuccess(response1.card_price_all,response1.card_arr);
                    if (response1.status == 1)
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                    // selectedBean must still be the edited row when the reply arrives. Its fields
                    // come from the method arguments, not from the response, and goods_price and
                    // base_price both become newPrice.
                    choosedAdapter.selectedBean.weightprc = weightprc;
                    choosedAdapter.selectedBean.weightqty = weightqty;
                    choosedAdapter.selectedBean.goods_price = newPrice;
                    choosedAdapter.selectedBean.base_price = newPrice;

                    updateCart(choosedAdapter.selectedBean);

                    // oldPrice comes from the caller because goods_price was already overwritten
                    // above. The total moves by the price change times the quantity: old 10, new
                    // 12, quantity 3 adds 6.
                    customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total+(newPrice-oldPrice)*choosedAdapter.selectedBean.goods_qty);
                    setTotal();

                    // Refreshes only the edited row, found by identity in choosedBeans.
                    choosedAdapter.notifyItemChanged(choosedBeans.indexOf(choosedAdapter.selectedBean));
                    view_flavor.setVisibility(View.GONE);

                    if (response1.status == 2) {
                        String tip = getNationalTip(response1.msg, response1.msg1, response1.msg2, response1.msg3, response1.msg4);
                        if (tip != null)
                            promptDialog.showDialog(1, tip, CommonFileds.DialogType.TYPE_PROMPT);

                    }


                }

                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<GoodsPriceResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);
            }
        });

    }




    /**
     * 订单商品删除
     */

    public void delete_product(final long time, final boolean fromMealView) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        waitDialog.showDialog(null,false);


        DeleteProduct.DeleteProductRequest request = new DeleteProduct.DeleteProductRequest();
        // alSelectCartId holds the selected cart ids; transferKitchen sends the same list.
        request.cart_id_arr = alSelectCartId;
        request.userid = dineActivity.userId;
        // store, pos and table_flag are optional here and are left unset when missing; table_flag
        // is sent only when it is nonzero.
        if (CommonFileds.currentStore!=null)
        request.stores_id = CommonFileds.currentStore.stores_id;
        if (CommonFileds.currentPos!=null)
            request.pos_id = CommonFileds.currentPos.pos_id;
        if (customerBean!=null&& customerBean.currentRecord!=null &&customerBean.currentDineRecord!=null&&customerBean.currentDineRecord.table_flag!=0)
       request.table_flag =customerBean.currentDineRecord.table_flag;

        new Gson().toJson(request);
        dineActivity.mAPIService.deleteProduct(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<DeleteProduct.DeleteProductResponse>() {
            @Override
            public void onResponse(Call<DeleteProduct.DeleteProductResponse> call, Response<DeleteProduct.DeleteProductResponse> response) {
                waitDialog.dismiss();
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                DeleteProduct.DeleteProductResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                String msg = response1.msg;
                // Unlike the other methods, the -5 toast is shown only for a non-empty msg.
                if (response1.status == -5) {
                    if (msg != null && msg.length() > 0&&dineActivity!=null)
                        MyToast.showToastInCenter(dineActivity, response1.msg);
                    if (dineActivity!=null)
                    CommonUtils.reLogin(dineActivity);
                } else if (response1.status == -1) {

                    MyToast.showToastInCenter(dineActivity, response1.msg);

                }else if (response1.status == 1 || response1.status == 2) {
                    addCouponSuccess(response1.card_price_all,response1.card_arr);

                    if (response1.status == 1&&msg != null && msg.length() > 0&&dineActivity!=null)
                        MyToast.showToastInCenter(dineActivity, msg);

                    // Which local list loses the items depends on where the delete started: the
                    // cart beans, or the meal view.
                    if (!fromMealView) {
                        resetCurrentMealBean();

                        deleteBeans();
                    } else {
                        deleteMealFromCart();

                    }

                    if (response1.status == 2) {
                        String tip = getNationalTip(response1.msg, response1.msg1, response1.msg2, response1.msg3, response1.msg4);
                        if (tip != null)
                            promptDialog.showDialog(1, tip, CommonFileds.DialogType.TYPE_PROMPT);

                    }
                }

                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<DeleteProduct.DeleteProductResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);
            }
        });

    }

    /**
     * 修改商品数量
     */

    public void updateNum(final long time, final LocalCartBean goodsBean, final int newCount) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        waitDialog.showDialog(null,false);

        UpdateNum.UpdateNumRequest request = new UpdateNum.UpdateNumRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        // customerBean.currentDineRecord must be non-null here.
        request.table_flag = customerBean.currentDineRecord.table_flag;
        ArrayList<UpdateNum.CartArr> list = new ArrayList<>();
        UpdateNum.CartArr arr = new UpdateNum.CartArr();
        arr.cart_id = goodsBean.cart_id;
        // The count sent is the new total, not a delta; cart_arr always holds this single item.
        arr.num = newCount;
        list.add(arr);
        request.cart_arr = list;


        gson.toJson(request);
        dineActivity.mAPIService.updateNum(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<UpdateNum.UpdateNumResponse>() {
            @Override
            public void onResponse(Call<UpdateNum.UpdateNumResponse> call, Response<UpdateNum.UpdateNumResponse> response) {
                waitDialog.dismiss();
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                UpdateNum.UpdateNumResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response1.status == -5) {
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                    CommonUtils.reLogin(dineActivity);

                }else if (response1.status == 1 || response1.status == 2) {
                    addCouponSuccess(response1.card_price_all,response1.card_arr);

                    if (response1.status == 1)

                        MyToast.showToastInCenter(dineActivity, response1.msg);
                    // The local count changes only after the server accepts it.
                    changeCount(goodsBean, newCount);

                    if (response1.status == 2) {
                        String tip = getNationalTip(response1.msg, response1.msg1, response1.msg2, response1.msg3, response1.msg4);
                        if (tip != null)
                            promptDialog.showDialog(1, tip, CommonFileds.DialogType.TYPE_PROMPT);

                    }

                }else
                    promptDialog.showDialog("" + response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<UpdateNum.UpdateNumResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);


            }
        });

    }


    /**
     * 修改商品数量
     */

    public void updateNum(final long time, LocalCartBean goodsBean, final boolean isAdd) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        waitDialog.showDialog(null,false);

        UpdateNum.UpdateNumRequest request = new UpdateNum.UpdateNumRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        ArrayList<UpdateNum.CartArr> list = new ArrayList<>();
        UpdateNum.CartArr arr = new UpdateNum.CartArr();
        arr.cart_id = goodsBean.cart_id;
        // goods_qty is truncated to int before stepping, so 2.5 sends 3 when adding and 1 when
        // subtracting. A quantity of 1 sends 0.
        if (isAdd)
        arr.num = (int) goodsBean.goods_qty + 1;
        else
            arr.num = (int) goodsBean.goods_qty - 1;

        list.add(arr);
        request.cart_arr = list;


        gson.toJson(request);
        dineActivity.mAPIService.updateNum(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<UpdateNum.UpdateNumResponse>() {
            @Override
            public void onResponse(Call<UpdateNum.UpdateNumResponse> call, Response<UpdateNum.UpdateNumResponse> response) {
                waitDialog.dismiss();
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                UpdateNum.UpdateNumResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response1.status == -5) {
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                    CommonUtils.reLogin(dineActivity);

                }else if (response1.status == 1 || response1.status == 2) {
                    addCouponSuccess(response1.card_price_all,response1.card_arr);

                    if (response1.status == 1)
                        MyToast.showToastInCenter(dineActivity, response1.msg);


                    // The local bean is stepped by one, not set from the value sent.
                    if (isAdd) {
                        selectdBeanNumAdd();
                    } else {
                        selectedBeanSub();
                    }

                    if (response1.status == 2) {
                        String tip = getNationalTip(response1.msg, response1.msg1, response1.msg2, response1.msg3, response1.msg4);
                        if (tip != null)
                            promptDialog.showDialog(1, tip, CommonFileds.DialogType.TYPE_PROMPT);

                    }
                }else
                    promptDialog.showDialog("" + response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<UpdateNum.UpdateNumResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);


            }
        });

    }





    /**
     * 转单上桌
     */
    public void transferKitchen(final boolean closeFraFlag, int cartstatus_type,final long time) {
        // Copied to the activity before the network check, so it is updated even when the method
        // returns early.
        dineActivity.currentDineRecord = customerBean.currentDineRecord;
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        if (customerBean == null || (customerBean != null && customerBean.currentDineRecord == null))
            return;

        waitDialog.showDialog(null,false);

        TableInfo info = new TableInfo();
        info.tableBean = customerBean.tableBean;
        info.tcpJson = tcpJson;
        // table_info bundles the table bean, tcpJson and the transfer printers into one JSON
        // string for the server.
        info.alPrinterTransfer = CommonUtils.getEasyPrinterMsg(CommonFileds.manageActivity.alPrinterTransfer);

        String table_info= new Gson().toJson(info);


        TransferKitchen.TransferKitchenRequest request = new TransferKitchen.TransferKitchenRequest();
        request.cart_id_arr = alSelectCartId;
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        // Sends the kitchen id from the last successful transfer; it is replaced from the response
        // below, so the next transfer reuses it.
        request.kitchen_id = transfer_kitchen_order;
        request.cartstatus_type = cartstatus_type;
        request.table_info = table_info;

        // type rule: closeFraFlag always sends 1. Otherwise tcp mode sends 0 and any other mode
        // sends 1, and notSendToKitchen overrides both to 0. kitchen_transfer_mode must be
        // non-null when closeFraFlag is false.
        if (closeFraFlag) {
            request.type = 1;

        } else {
            if (kitchen_transfer_mode.equals("tcp")) {
                request.type = 0;

            } else {
                request.type = 1;

            }
            if (notSendToKitchen) {
                request.type = 0;
            }

        }

        new Gson().toJson(request);
        dineActivity.mAPIService.transferKitchen3(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TransferKitchen.TransferKitchenResponse>() {
            @Override
            public void onResponse(Call<TransferKitchen.TransferKitchenResponse> call, Response<TransferKitchen.TransferKitchenResponse> response) {
                waitDialog.dismiss();
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                TransferKitchen.TransferKitchenResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                new Gson().toJson(response1);

                // Only status 1 counts as success here; every other status just shows msg.
                if (response1.status == -5) {
                    CommonUtils.reLogin(dineActivity);
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                   }else if (response1.status == 1) {

                    MyToast.showToastInCenter(dineActivity, response1.msg);

                    String transfer_kitchen_time = response1.success_date;
                    transfer_kitchen_order = response1.kitchen_id;

                    // Marks the beans as sent (cartstatus 1) with the server time before any
                    // printing or closing runs.
                    updateBeansCartstatus(1, transfer_kitchen_time, 0);
                    // In auto mode printOrder decides whether to print and overwrites clickSwitch
                    // to match. In manual mode the user's clickSwitch decides. doneCartDetails1
                    // runs only in the manual no-print branch; the auto no-print branch only
                    // clears clickSwitch.
                    if (customerBean.currentDineRecord.isAuto) {//自动上桌模式
                        if (customerBean.currentDineRecord.printOrder) {//且自动上桌打印
                            clickSwitch = true;
                            printOrderAction();

                        } else {//自动上桌不打印
                            clickSwitch = false;
                        }
                    } else {
                        if (clickSwitch) {//且上桌打印
                            printOrderAction();

                        } else {//上桌不打印
                            doneCartDetails1();
                        }
                    }

                    // The dialog closes only on success, so it stays open for a retry after an
                    // error.
                    transferKitchenDialog.dismiss();
                    closeTip();

                } else {
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                }
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<TransferKitchen.TransferKitchenResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);


            }
        });


    }

    /**
     * The order matters. The dialog and printer list are initialised and this fragment is
     * registered as the activity's print target before the beans are selected and the dialog is
     * shown.
     */
    private void transferKitchenStep1() {
        initTransferKitchenDialog();
        initRvPrinters(transView);
        dineActivity.printKitchenFragment = DineChooseFragment.this;
        transferKitchenStep = 1;
        cb_select_all.setVisibility(View.VISIBLE);
        ll_select_all.setClickable(true);
        ll_select_all.setVisibility(View.VISIBLE);

        ll_transfer_mode.setVisibility(View.VISIBLE);
        ll_transfer_no.setVisibility(View.VISIBLE);
        btn_reTcpClient_pad.setVisibility(View.GONE);

        if (!localKitchen) {
            ll_replenish_transfer.setVisibility(View.VISIBLE);
        } else {
            ll_replenish_transfer.setVisibility(View.GONE);
        }
        rl_printers.setVisibility(View.GONE);
        tv_sec.setVisibility(View.GONE);
        transferKitchenDialog.setCanceledOnTouchOutside(true);
        // Remote kitchens list only the beans chosen by getTransferChoosedBeans, while local
        // kitchens take all beans.
        if (!localKitchen) {
            getTransferChoosedBeans();
        } else {
            getTransferChoosedBeansAll();
        }
        // A resend restores the previous selection. A first send selects everything.
        if (transferChoosedAdapter != null) {
            if (isResend) {
                selectPreTransferKitchen();
            } else {
                selectAllTransferKitchen(true);
            }
        }
        // With nothing to transfer, the dialog is not shown and only a toast appears.
        if (transferChoosedBeans.size() > 0) {
            transferKitchenDialogShow();
            // Resend and auto records skip manual confirmation by clicking transfer at once. When
            // both hold, the click runs twice.
            if (isResend) {
                btn_transfer.performClick();
            }
            if (customerBean.currentDineRecord.isAuto) {
                btn_transfer.performClick();
            }
        } else {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_no_transfer);
        }
        // Failures here are only logged, so the dialog stays shown even if the drawer or print
        // button cannot be updated.
        try {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            ff_print.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void transferKitchenDialogShow() {
        transferKitchenDialog.setCancelable(true);
        // On a pad the table and short serial share one line. On a phone they are split onto two
        // lines.
        if (CommonFileds.isPad) {
            tv_transfer_tip.setText(customerBean.currentDineRecord.table_name + "-" + customerBean.currentDineRecord.short_table_flag_sn);
        } else {
            tv_transfer_tip.setText(customerBean.currentDineRecord.table_name + "\n" + customerBean.currentDineRecord.short_table_flag_sn);
        }
        transferKitchenDialog.show();
    }

    /**
     * Sends the selected cart ids to the server. The time argument must equal askTime when the
     * reply arrives, or the reply is dropped. The current dine record is copied to the activity
     * even when the network check fails.
     */
    public void replenishKitchen(final boolean closeFraFlag, int cartstatus_type, final long time) {
        dineActivity.currentDineRecord = customerBean.currentDineRecord;
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        // The enabled state of ll_place_order serves as an in-flight guard against double
        // submission. Every callback path turns it back on.
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);
            waitDialog.showDialog(null, false);
            TransferKitchen.TransferKitchenRequest transferKitchenRequest
                    = new TransferKitchen.TransferKitchenRequest();
            transferKitchenRequest.cart_id_arr = alSelectCartId;
            transferKitchenRequest.userid = dineActivity.userId;
            transferKitchenRequest.stores_id = CommonFileds.currentStore.stores_id;
            transferKitchenRequest.table_flag = customerBean.currentDineRecord.table_flag;
            transferKitchenRequest.kitchen_id = transfer_kitchen_order;
            transferKitchenRequest.type = 0;
            transferKitchenRequest.cartstatus_type = cartstatus_type;
            Gson gson = new Gson();
            String json_request = gson.toJson(transferKitchenRequest);
            Call<TransferKitchen.TransferKitchenResponse> call
                    = dineActivity.mAPIService.replenishKitchen3(dineActivity.sessionId,
                    transferKitchenRequest);
            call.enqueue(new Callback<TransferKitchen.TransferKitchenResponse>() {
                @Override
                public void onResponse(Call<TransferKitchen.TransferKitchenResponse> call,
                                       Response<TransferKitchen.TransferKitchenResponse> response) {
                    waitDialog.dismiss();
                    // ignore the response of an outdated request
                    if (time != askTime) {
                        DineChooseFragment.this.ll_place_order.setEnabled(true);
                        return;
                    }
                    if (response != null) {
                        TransferKitchen.TransferKitchenResponse transferKitchenResponse
                                = response.body();
                        if (transferKitchenResponse != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(transferKitchenResponse);
                            // A status of -5 forces a re-login and a status of 1 means success.
                            // Any other status only shows the server message and leaves the dialog
                            // open.
                            if (transferKitchenResponse.status == -5) {
                                CommonUtils.reLogin(dineActivity);
                                MyToast.showToastInCenter(dineActivity, transferKitchenResponse.msg);
                            } else if (transferKitchenResponse.status == 1) {
                                MyToast.showToastInCenter(dineActivity,
                                        transferKitchenResponse.msg);
                                String transferDate = transferKitchenResponse.success_date;
                                // The kitchen id returned by the server replaces the field and is
                                // sent as kitchen_id on the next replenish request.
                                transfer_kitchen_order = transferKitchenResponse.kitchen_id;
                                updateBeansCartstatus(1, transferDate, 1);//遍需转商品更新为已转状态
                                // Auto records take clickSwitch from printOrder. If printOrder is
                                // false, neither printing nor doneCartDetails1 runs. Manual
                                // records keep the clickSwitch already set.
                                if (customerBean.currentDineRecord.isAuto) {
                                    if (customerBean.currentDineRecord.printOrder) {
                                        clickSwitch = true;
                                        printOrderAction();
                                    } else {
                                        clickSwitch = false;
                                    }
                                } else {
                                    if (clickSwitch) {
                                        printOrderAction();
                                    } else {
                                        doneCartDetails1();
                                    }
                                }
                                // The dialog is dismissed only on status 1.
                                transferKitchenDialog.dismiss();
                                closeTip();
                            } else {
                                MyToast.showToastInCenter(dineActivity, transferKitchenResponse.msg);
                            }
                        }
                    }
                    ll_place_order.setEnabled(true);
                }

                @Override
                public void onFailure(Call<TransferKitchen.TransferKitchenResponse> call, Throwable t) {
                    waitDialog.dismiss();
                    MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n"
                            + t.getMessage());
                    ll_place_order.setEnabled(true);
                }
            });
        }
    }

    private void printOrderAction() {
        // Printing happens only when the printer_connect_type preference is not "0" and
        // clickSwitch is set. Otherwise this does nothing.
        if (!LocalPreference.getInstance(context).getString("printer_connect_type").equals("0") && clickSwitch) {
            promptDialog.showDialog(104, dineActivity.str_print_now_wait, CommonFileds.DialogType.TYPE_CONFIRM);
            doPrintOrderAction();
        }
    }

    private void setTotalTransferd() {
        // The total is reset, then rebuilt from transferred lines only (cartstatus_id 1). Example:
        // price 12.5, priceChange 1.5 and qty 2 add 28. The sum is rounded by getFormatNumber
        // after each line.
        customerBean.currentRecord.total_transferd = 0;
        for (LocalCartBean localCartBean : choosedBeans) {
            if (localCartBean.cartstatus_id == 1) {
                double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean,
                        localCartBean.base_price, localCartBean.rent_price, localCartBean.cuxiao_price);
                customerBean.currentRecord.total_transferd = CommonUtils.getFormatNumber(
                        customerBean.currentRecord.total_transferd
                                + (currentDinePrice + localCartBean.priceChange) * localCartBean.goods_qty);
            }
        }
    }

    private void transferKitchenStep2(String transfer_kitchen_time, String transfer_kitchen_order, boolean isReplenish, final boolean closeFlag) {
        transferKitchenStep = 2;//记录转厨房的当前阶段状态
        isResend = false;
        transferChoosedBeans.clear();
        if (perTransfer) {
            // When perTransfer is set, only the first selected item is sent. alSelectBean must
            // then be non-empty, because get(0) throws on an empty list.
            LocalCartBean localCartBean = alSelectBean.get(0);
            alSelectBean.clear();
            alSelectBean.add(localCartBean);
        }
        transferChoosedBeans.addAll(alSelectBean);
        // tcpJson must be built before the size check below, which reads it.
        getTcpJson(transfer_kitchen_time, transfer_kitchen_order);
        // On an oversized packet, this returns after transferKitchenStep is already 2 and
        // transferChoosedBeans already replaced, but before any step-2 view changes.
        if (CommonUtils.isPacketOverSize(tcpJson)) {
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(15
                    , str_kitchen_packet_oversize, CommonFileds.DialogType.TYPE_PROMPT);
            return;
        }
        transferKitchenDialog.setCanceledOnTouchOutside(false);
        cb_select_all.setVisibility(View.GONE);
        ll_select_all.setClickable(false);
        ll_transfer1.setVisibility(View.GONE);

        ll_replenish_transfer.setVisibility(View.GONE);
        btn_transfer.setText(dineActivity.str_sure);
        ll_transfer_mode.setVisibility(View.GONE);
        ll_transfer_no.setVisibility(View.GONE);
        // The printer list is prepared first because the branches below depend on whether
        // alPrinterTransfer is empty.
        setPrinterTransfer(isReplenish);
        if (CommonFileds.manageActivity.alPrinterTransfer != null
                && CommonFileds.manageActivity.alPrinterTransfer.size() > 0) {
            this.transfer_kitchen_order = transfer_kitchen_order;
            if (!CommonFileds.isPad) {
                btn_reTcpClient_pad.setVisibility(View.GONE);
            } else if (localKitchen) {
                btn_reTcpClient.setVisibility(View.GONE);
                btn_reTcpClient_pad.setVisibility(View.GONE);
            }
        } else {
            this.transfer_kitchen_order = null;
            btn_reTcpClient.setVisibility(View.GONE);
            btn_reTcpClient_pad.setVisibility(View.GONE);
        }
        if (!localKitchen) {
            if (CommonFileds.manageActivity.alPrinterTransfer != null
                    && CommonFileds.manageActivity.alPrinterTransfer.size() > 0) {
                rl_printers.setVisibility(View.VISIBLE);
                transferKitchenDialog.setCancelable(true);
                // The TCP reconnect is clicked automatically only on the first entry into this
                // screen. The flag is cleared right after.
                if (dineActivity.isFristIn) {
                    btn_reTcpClient.performClick();
                    dineActivity.isFristIn = false;
                }
                countDownNumber = 2;

                // If the preference was never set, auto-send is treated as on.
                if (LocalPreference.getInstance(dineActivity).
                        getBoolean("auto_send_kitchen", true)) {
                    tv_sec.setVisibility(View.VISIBLE);
                    tv_sec.setText("1");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = 1;
                    countDownHandler.sendMessageDelayed(msg, 0);
                    if (btn_sure != null) {
                        // The "10" shown here matches the obj of the message started one second
                        // later, so the button label and the countdown begin at the same value.
                        btn_sure.setText(dineActivity.str_sure + " 10 ");
                    }
                    dineActivity.forbit_btnsure = true;
                    Message msg1 = Message.obtain();
                    msg1.what = 10;
                    msg1.obj = 10;
                    countDownHandler_forbit_btnsure.sendMessageDelayed(msg1, 1000);
                }
                // Back is forbidden only on this path, where a remote kitchen has printers.
                dineActivity.forbidBack = true;
                handler.sendEmptyMessageDelayed(6, 0);
            } else {
                try {
                    rl_printers.setVisibility(View.GONE);
                    ff_print.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                transferKitchenDialog.setCancelable(true);
                Message msg = Message.obtain();
                msg.what = 10;
                msg.obj = 1;
                // With no printers, the same message is sent at once with obj 1 instead of 10.
                countDownHandler_forbit_btnsure.sendMessage(msg);
            }
        } else {
            transferKitchenDialog.setCanceledOnTouchOutside(true);//可以弹框被点击取消
            if (CommonFileds.manageActivity.alPrinterTransfer != null
                    && CommonFileds.manageActivity.alPrinterTransfer.size() > 0) {

                rl_printers.setVisibility(View.VISIBLE);
                transferKitchenDialog.setCancelable(true);
                handler.sendEmptyMessageDelayed(6, 0);
            } else {
                try {
                    rl_printers.setVisibility(View.GONE);
                    ff_print.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Unlike step 1, there is no null check here, so the adapter must already exist when step
        // 2 runs.
        transferChoosedAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the kitchen packet bean and mirrors the index_info values back into customerBean, so
     * the record matches what is sent.
     */
    private void getTcpJson(String transfer_kitchen_time, String transfer_kitchen_order) {
        // The field is overwritten here on every call, so if step 2 returns early on an oversized
        // packet, the field keeps this timestamp. Otherwise step 2 replaces it with the caller's
        // value or null.
        this.transfer_kitchen_order = "" + System.currentTimeMillis();
        TransferToKitchenBean transferToKitchenBean = new TransferToKitchenBean();

        if (CommonUtils.isTangShi(customerBean.currentDineRecord.type)) {
            transferToKitchenBean.isTangshi = "1";
        } else {
            transferToKitchenBean.isTangshi = "0";
        }

        // This reads the parameter, which shadows the field just set to the current time in
        // milliseconds. The bean carries the caller's order value, while printersAdapter.wait_num
        // at the end gets the timestamp field.
        transferToKitchenBean.transfer_kitchen_order = transfer_kitchen_order;
        transferToKitchenBean.stores_id = CommonFileds.currentStore.stores_id;
        transferToKitchenBean.userid = dineActivity.userId;
        if (index_info != null) {
            transferToKitchenBean.table_id = index_info.table_id;
            customerBean.tableBean.table_id = transferToKitchenBean.table_id;
            transferToKitchenBean.table_flag = index_info.table_flag;
            customerBean.currentDineRecord.table_flag = transferToKitchenBean.table_flag;
            try {
                transferToKitchenBean.order_mark = index_info.remark;
                customerBean.currentDineRecord.remark = transferToKitchenBean.order_mark;
            } catch (Exception e) {
                transferToKitchenBean.order_mark = "";
            }
            transferToKitchenBean.user_name = index_info.user_name;
            customerBean.currentDineRecord.user_name = transferToKitchenBean.user_name;
            transferToKitchenBean.phone = index_info.phone;
            customerBean.currentDineRecord.phone = transferToKitchenBean.phone;
            transferToKitchenBean.address = index_info.address;
            customerBean.currentDineRecord.address = transferToKitchenBean.address;
            transferToKitchenBean.eamil = index_info.eamil;
            customerBean.currentDineRecord.eamil = transferToKitchenBean.eamil;
            transferToKitchenBean.meal_pick_up_time = index_info.meal_pick_up_time;
            customerBean.currentDineRecord.meal_pick_up_time = transferToKitchenBean.meal_pick_up_time;
            transferToKitchenBean.rmkname_arr = index_info.rmkname_arr;
            customerBean.currentDineRecord.rmkname_arr
                    = transferToKitchenBean.rmkname_arr;
            if (customerBean.currentRecord.memberBean != null) {
                transferToKitchenBean.memberBean
                        = customerBean.currentRecord.memberBean;
            }

        }
        transferToKitchenBean.enterdate = transfer_kitchen_time;
        transferToKitchenBean.pos_id = CommonFileds.currentPos.pos_id + "";
        transferToKitchenBean.pos_name = CommonFileds.currentPos.pos_name;
        transferToKitchenBean.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        transferToKitchenBean.cashier_username = CommonFileds.currentChecker.cashier_username;
        // This is the record's full total, not the cartstatus-1 sum built by setTotalTransferd.
        // Example: total 100, ratio 0.1 and deductMoney 5 give service_total 10 and
        // pos_order_price 105 before getSS formatting.
        transferToKitchenBean.total_transferd = customerBean.currentRecord.total;
        double ratio = 0;

        if (customerBean.currentDineRecord != null) {
            ratio = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
        }
        transferToKitchenBean.service_total = customerBean.currentRecord.total
                * ratio;
        transferToKitchenBean.deductMoney = customerBean.currentRecord.deductMoney;
        if (customerBean.currentRecord.deductMoney > 0) {
            // sb is a shared buffer and is cleared before each use so coupon and stamp text do not
            // run together.
            sb.setLength(0);
            transferToKitchenBean.couponStr = this.getCouponStr(sb,
                    customerBean.currentRecord.total,
                    2);
        }
        if (stampaBeans != null && stampaBeans.size() > 0) {
            sb.setLength(0);
            transferToKitchenBean.stampaStr = this.getStampaStr1(sb, 2, CommonUtils.getStampaGroup(stampaBeans));
        }

        double pos_order_price = transferToKitchenBean.total_transferd + transferToKitchenBean.service_total;
        pos_order_price -= customerBean.currentRecord.deductMoney;

        transferToKitchenBean.pos_order_price = CommonUtils.getSS(dineActivity.num_type, pos_order_price);

        // From here on index_info is read without a null check, so it must be non-null when this
        // method runs, even though the block above guards it.
        transferToKitchenBean.table_flag_sn = index_info.table_flag_sn;
        customerBean.currentDineRecord.table_flag_sn = transferToKitchenBean.table_flag_sn;
        try {
            // Keeps the last four characters, e.g. "AB123456" gives "3456". A value shorter than
            // four characters, or null, throws and falls back to an empty string.
            transferToKitchenBean.short_table_flag_sn = customerBean.currentDineRecord.table_flag_sn.substring(customerBean.currentDineRecord.table_flag_sn.length() - 4);
        } catch (Exception e) {
            transferToKitchenBean.short_table_flag_sn = "";
        }
        // The type is overwritten only after isTangShi and the service-charge ratio above have
        // already read the previous type. Moving this line earlier would change isTangshi and
        // service_total.
        customerBean.currentDineRecord.category_name = index_info.table_cate_name;
        customerBean.currentDineRecord.table_name = index_info.table_name;
        customerBean.currentDineRecord.type = index_info.type;
        // Example: "Hall - A1（3456）", with full-width parentheses around the short serial.
        transferToKitchenBean.location = customerBean.currentDineRecord.category_name
                + " - " + customerBean.currentDineRecord.table_name
                + "（" + transferToKitchenBean.short_table_flag_sn + "）";
        transferToKitchenBean.pos_print_second_copy = customerBean.currentDineRecord.pos_print_second_copy;
        // Step 2 checks tcpJson for packet size right after this call returns.
        setTcpJson(transferToKitchenBean);
        printersAdapter.wait_num = this.transfer_kitchen_order;
    }

    /**
     * Converts a transfer request into the kitchen print bean. wait_num, storeorder_id,
     * transfer_kitchen_order and parent_order_sn all take the same order value, and enterdate
     * fills both dates.
     */
    public KitchenBeanNew getKitchenBeanNew(TransferToKitchenBean request) {
        KitchenBeanNew kitchenBeanNew = new KitchenBeanNew();
        kitchenBeanNew.wait_num = "" + request.transfer_kitchen_order;
        kitchenBeanNew.storeorder_id = "" + request.transfer_kitchen_order;
        kitchenBeanNew.transfer_kitchen_order = "" + request.transfer_kitchen_order;
        kitchenBeanNew.parent_order_sn = request.transfer_kitchen_order;
        kitchenBeanNew.pay_success_date = request.enterdate;
        kitchenBeanNew.transfer_kitchen_time = request.enterdate;
        kitchenBeanNew.pos_id = "" + request.pos_id;
        kitchenBeanNew.pos_cashier_userid = request.pos_cashier_userid;
        kitchenBeanNew.cashier_username = request.cashier_username;
        kitchenBeanNew.pos_name = request.pos_name;
        kitchenBeanNew.store_id = "" + request.stores_id;
        kitchenBeanNew.location = request.location;
        kitchenBeanNew.order_mark = request.order_mark;
        kitchenBeanNew.table_flag_sn = request.table_flag_sn;
        kitchenBeanNew.short_table_flag_sn = request.short_table_flag_sn;
        kitchenBeanNew.user_name = request.user_name;
        kitchenBeanNew.phone = request.phone;
        kitchenBeanNew.address = request.address;
        kitchenBeanNew.eamil = request.eamil;
        kitchenBeanNew.meal_pick_up_time = request.meal_pick_up_time;
        kitchenBeanNew.rmkname_arr = request.rmkname_arr;
        kitchenBeanNew.pos_order_price = request.pos_order_price;
        kitchenBeanNew.total_transferd = request.total_transferd;
        kitchenBeanNew.service_total = request.service_total;
        kitchenBeanNew.deductMoney = request.deductMoney;
        kitchenBeanNew.couponStr = request.couponStr;
        kitchenBeanNew.stampaStr = request.stampaStr;
        kitchenBeanNew.pos_print_second_copy = request.pos_print_second_copy;
        for (LocalCartBean localCartBean : request.list) {
            KitchenGoodsNew kitchenGoodsNew = new KitchenGoodsNew();
            kitchenGoodsNew.cart_id = localCartBean.cart_id;
            kitchenGoodsNew.goods_id = localCartBean.goods_id;
            // goods_price and base_price both carry base_price.
            kitchenGoodsNew.goods_price = localCartBean.base_price;
            kitchenGoodsNew.goods_name = localCartBean.goods_name;
            // The int cast truncates fractional quantities, e.g. 1.5 becomes 1.
            kitchenGoodsNew.goods_qty = (int) localCartBean.goods_qty;
            kitchenGoodsNew.goods_type_id = "" + localCartBean.goods_type_id;
            kitchenGoodsNew.goods_type_name = localCartBean.goods_type_name;
            kitchenGoodsNew.is_set_meal = localCartBean.is_set_meal;
            kitchenGoodsNew.str_goods_tags = localCartBean.str_goods_tags;
            kitchenGoodsNew.weightqty = localCartBean.weightqty;
            kitchenGoodsNew.weightprc = localCartBean.weightprc;
            kitchenGoodsNew.base_price = localCartBean.base_price;
            kitchenGoodsNew.cuxiao_price = localCartBean.cuxiao_price;
            kitchenGoodsNew.rent_price = localCartBean.rent_price;
            kitchenGoodsNew.sale_unit_name = localCartBean.sale_unit_name;
            kitchenGoodsNew.cartstatus_id = localCartBean.cartstatus_id;
            try {
                kitchenGoodsNew.print_pos_id_str = localCartBean.print_pos_id_str;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // set meals carry their chosen items as sub goods
            if (localCartBean.is_set_meal == 1 && localCartBean.dietTypeBeans != null) {
                for (DietTypeBean dietTypeBean : localCartBean.dietTypeBeans) {
                    for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                        InnerKitchenGoodsNew innerKitchenGoodsNew = new InnerKitchenGoodsNew();
                        innerKitchenGoodsNew.cart_id = foodTypeBean.cart_id;
                        innerKitchenGoodsNew.goods_id = foodTypeBean.goods_id;
                        innerKitchenGoodsNew.goods_price = foodTypeBean.base_price;
                        innerKitchenGoodsNew.goods_name = foodTypeBean.goods_name;
                        innerKitchenGoodsNew.goods_qty = foodTypeBean.count;
                        innerKitchenGoodsNew.sale_unit_name = foodTypeBean.sale_unit_name;
                        innerKitchenGoodsNew.force_new_page = dietTypeBean.force_new_page;
                        innerKitchenGoodsNew.page_num = dietTypeBean.page_num;
                        if (dietTypeBean.set_meal_rule_name.equals("\u51a0\u519b\u9526\u9ca4")) {
                            Log.e("ABC", dietTypeBean.set_meal_rule_name);
                        }
                        innerKitchenGoodsNew.base_price = foodTypeBean.base_price;
                        innerKitchenGoodsNew.rent_price = foodTypeBean.rent_price;
                        innerKitchenGoodsNew.rule_list_gather = foodTypeBean.rule_list_gather;
                        innerKitchenGoodsNew.str_specification = foodTypeBean.str_specification;
                        try {
                            innerKitchenGoodsNew.print_pos_id_str = foodTypeBean.print_pos_id_str;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // son_list stays null for goods without set-meal items.
                        if (kitchenGoodsNew.son_list == null) {
                            kitchenGoodsNew.son_list = new ArrayList<>();
                        }
                        kitchenGoodsNew.son_list.add(innerKitchenGoodsNew);
                    }
                }
            }
            // The list is created lazily, so an empty request list leaves list null rather than
            // empty.
            if (kitchenBeanNew.list == null) {
                kitchenBeanNew.list = new ArrayList<>();
            }
            kitchenBeanNew.list.add(kitchenGoodsNew);
        }
        return kitchenBeanNew;
    }


    private void setTcpJson(TransferToKitchenBean transferToKitchenBean){
        if(customerBean != null
                && customerBean.currentRecord != null
                && customerBean.currentRecord.memberBean != null){
            transferToKitchenBean.isMember = true;
        }

        // The JSON round trip gives tempAllBean its own copy, including its own list object.
        // isMember is set before the copy so both beans carry it.
        String tempJson = gson.toJson(transferToKitchenBean);
        TransferToKitchenBean tempAllBean = gson.fromJson(tempJson, TransferToKitchenBean.class);

        transferToKitchenBean.list = alSelectBean;

        if(tempAllBean.list == null){
            tempAllBean.list = new ArrayList<>();
        }
        // The "all" payload lists already-transferred items first, then the newly selected ones.
        // tcpJson carries only the selected ones.
        tempAllBean.list.clear();
        tempAllBean.list.addAll(transferdBeans);
        tempAllBean.list.addAll(alSelectBean);

        kitchenBeanNew = getKitchenBeanNew(transferToKitchenBean);
        hash = CommonUtils.getKitchenBeanPrinterHash(kitchenBeanNew);
        kitchenBeanNewAll = getKitchenBeanNew(tempAllBean);
        hashAll = CommonUtils.getKitchenBeanPrinterHash(kitchenBeanNewAll);


        tcpJson = gson.toJson(transferToKitchenBean);
        tcpJsonAll = gson.toJson(tempAllBean);

        printersAdapter.tcpJson = tcpJson;
        printersAdapter.tcpJsonAll = tcpJsonAll;
    }

    public void getInformTcpJson(InformTCPDialog informTCPDialog, String transfer_kitchen_time, String transfer_kitchen_order){

        // The bean below takes the transfer_kitchen_order parameter. This clock-based field is
        // what goes to wait_num.
        this.transfer_kitchen_order = System.currentTimeMillis() + "";
        TransferToKitchenBean transferToKitchenBean = new TransferToKitchenBean();
        transferToKitchenBean.transfer_kitchen_order = transfer_kitchen_order;
        transferToKitchenBean.stores_id = CommonFileds.currentStore.stores_id;
        transferToKitchenBean.table_id = customerBean.tableBean.table_id;
        transferToKitchenBean.table_flag = customerBean.currentDineRecord.table_flag;
        transferToKitchenBean.userid = dineActivity.userId;
        transferToKitchenBean.order_mark = customerBean.currentDineRecord.remark;
        transferToKitchenBean.user_name = customerBean.currentDineRecord.user_name;
        transferToKitchenBean.phone = customerBean.currentDineRecord.phone;
        transferToKitchenBean.address = customerBean.currentDineRecord.address;
        transferToKitchenBean.eamil = customerBean.currentDineRecord.eamil;
        transferToKitchenBean.meal_pick_up_time = customerBean.currentDineRecord.meal_pick_up_time;
        transferToKitchenBean.enterdate = transfer_kitchen_time;
        transferToKitchenBean.pos_id = CommonFileds.currentPos.pos_id+"";
        transferToKitchenBean.pos_name = CommonFileds.currentPos.pos_name;
        transferToKitchenBean.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        transferToKitchenBean.cashier_username = CommonFileds.currentChecker.cashier_username;

        try {
            // Keeps the last 4 characters, so "A0012345" becomes "2345". A shorter or null value
            // throws, which leaves it empty.
            transferToKitchenBean.short_table_flag_sn = customerBean.currentDineRecord.table_flag_sn.substring(customerBean.currentDineRecord.table_flag_sn.length() - 4);
        } catch(Exception e){
            transferToKitchenBean.short_table_flag_sn = "";
        }
        // Format is "category - table（sn）", with full-width parentheses.
        transferToKitchenBean.location = customerBean.currentDineRecord.category_name+" - "+customerBean.currentDineRecord.table_name+"（"+ transferToKitchenBean.short_table_flag_sn +"）";

        transferToKitchenBean.list = transferdBeans;
        tcpJson = gson.toJson(transferToKitchenBean);

        informTCPDialog.tcpJson = tcpJson;
        informTCPDialog.printersAdapter.wait_num = this.transfer_kitchen_order;
    }

    public void delOrder(final long time){
        if(!CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return ;
        }
        waitDialog.showDialog(null,false);
        TangshiCancelRequest transferToKitchenRequest = new TangshiCancelRequest();
        transferToKitchenRequest.userid = dineActivity.userId;
        transferToKitchenRequest.stores_id = CommonFileds.currentStore.stores_id;
        transferToKitchenRequest.table_flag = customerBean.currentDineRecord.table_flag;

        new Gson().toJson(transferToKitchenRequest);
        dineActivity.mAPIService.delOrder(dineActivity.sessionId, transferToKitchenRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                waitDialog.dismiss();
                // Answers from an older request are ignored once askTime has moved on. The wait
                // dialog is still dismissed first.
                if(time != askTime) return ;
                if(response != null ){
                    BaseResponse orderResponse = response.body();
                    if(orderResponse == null){

                    }else if(orderResponse.status == -5){
                        MyToast.showToastInCenter(dineActivity, orderResponse.msg);
                        CommonUtils.reLogin(dineActivity);
                    }else if(orderResponse.status == -1){
                        MyToast.showToastInCenter(dineActivity, orderResponse.msg);
                    }else if(orderResponse.status == 1 || orderResponse.status == 2){
                        getCataOrderNum();
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_delete_success);
                        backLastPage();

                        if (!CommonFileds.isPad) {
                            dineActivity.dineFragment.mobileVerticalBack();
                        }

                        if(orderResponse.status == 1){

                        }else if(orderResponse.status == 2){
                            String msg = orderResponse.msg ;
                            if(msg != null){
                                dineActivity.promptDialog.showDialog(10, msg, CommonFileds.DialogType.TYPE_PROMPT);
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n"+ t.getMessage());
            }
        });
    }



    public void dineCancel(final long time){
        // The network check returns before the button is disabled, so it stays usable.
        if(!CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return ;
        }
        // The disabled button blocks a second cancel while one is in flight. Every callback path
        // enables it again, including stale and failed ones.
        if(!ll_place_order.isEnabled()) {
            return ;
        }
        ll_place_order.setEnabled(false);

        waitDialog.showDialog(null,false);
        TangshiCancelRequest dineTCancelRequest = new TangshiCancelRequest();
        dineTCancelRequest.userid = dineActivity.userId;
        dineTCancelRequest.stores_id = CommonFileds.currentStore.stores_id;
        dineTCancelRequest.table_flag = customerBean.currentDineRecord.table_flag;

        dineActivity.mAPIService.dineCancel(dineActivity.sessionId, dineTCancelRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                waitDialog.dismiss();
                if(time != askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if(response != null ){
                    BaseResponse orderResponse = response.body();
                    if(orderResponse == null){

                    }else if(orderResponse.status == -5){
                        MyToast.showToastInCenter(dineActivity, orderResponse.msg);
                        CommonUtils.reLogin(dineActivity);
                    }else if(orderResponse.status == 1 || orderResponse.status == 2){
                        if(orderResponse.status == 1){
                            MyToast.showToastInCenter(dineActivity, orderResponse.msg);
                        }
                        dineActivity.dineFragment.setTable(0);
                        // The member is detached before the record is dropped, then the fragment
                        // state is reset before leaving the page.
                        if(customerBean.currentRecord != null){
                            customerBean.currentRecord.memberBean = null;
                        }
                        customerBean.currentRecord = null;
                        resetAll();
                        if(orderResponse.status == 2){
                            // Status 2 shows a localized message built from msg to msg4.
                            String msg = getNationalTip(orderResponse.msg, orderResponse.msg1, orderResponse.msg2, orderResponse.msg3, orderResponse.msg4);
                            if(msg != null) {
                                promptDialog.showDialog(1, msg, CommonFileds.DialogType.TYPE_PROMPT);
                            }
                        }
                        dineActivity.back();
                    }
                }
                ll_place_order.setEnabled(true);
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n"+t.getMessage());
                ll_place_order.setEnabled(true);
            }
        });
    }


    private void handleCartGoods(final ArrayList<LocalCartBean> beans, final int memappid, final CartDetails4.CartDetailsResponse myResponse){
        // Totals are zeroed before the per-line tasks add to them, so a reload never
        // double-counts.
        customerBean.currentRecord.total = 0;
        customerBean.currentRecord.deductMoney = 0;
        customerBean.currentRecord.count = 0;
        // An empty cart still refreshes coupons and stamps from the response, then shows the empty
        // view without running any task.
        if(beans == null || beans.size() == 0){
            choosedBeans.clear();
            if(myResponse.index_info != null){
                addCouponSuccess(myResponse.index_info.card_price_all, myResponse.index_info.card_arr);
            }else{
                addCouponSuccess(0, null);
            }
            if(myResponse.printing_arr != null){
                addStampaToCartDetail(myResponse.printing_arr);
            }else{
                addStampaToCartDetail(null);
            }
            choosedAdapter.notifyDataSetChanged();
            showNoFoodView();
            return ;
        }
        showFoodView();
        final StringBuffer sb = new StringBuffer();
        // The counter restarts for this batch. Each task increments it, and the one reaching
        // beans.size() finishes the batch.
        handleCartGoodsN = 0;

        for(final LocalCartBean cartBean: beans) {

            singleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    threadDone(memappid, sb, cartBean, beans, myResponse);
                }
            });

        }
    }

    /**
     * On pad layouts the visibility is left unchanged.
     */
    private void showFoodView() {
        if (!CommonFileds.isPad) {
            goodsRefreshView.setVisibility(View.VISIBLE);
            ll_none_food.setVisibility(View.GONE);
        }
    }

    private void showNoFoodView() {
        if (!CommonFileds.isPad) {
            goodsRefreshView.setVisibility(View.GONE);
            ll_none_food.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once per cart line on singleThreadPool and adds that line's price and quantity to
     * currentRecord. The call that brings handleCartGoodsN up to beans.size() hands myResponse to
     * the handler.
     */
    private void threadDone(int memappid, StringBuffer sb, LocalCartBean cartBean, ArrayList<LocalCartBean> beans, CartDetails4.CartDetailsResponse myResponse){
        cartBean.priceChange = 0;
        cartBean.sale_unit_name = cartBean.unitname;

        cartBean.pos_history_id = CommonFileds.currentPos.pos_history_id;
        GoodsBean goodsBean = dineActivity.searchGoodsById(cartBean.goods_id);


        if(goodsBean != null){
            cartBean.base_price = cartBean.base_price;
            cartBean.rent_price = goodsBean.rent_price;
            cartBean.cuxiao_price = goodsBean.cuxiao_price;
        }

        handleCartGoodsN ++;

        double base_price = cartBean.base_price;
        // Falls back to base_price when pay_type is 1 and status is not 1, when there is no member
        // (memappid <= 0), or when there is no rent price. Otherwise the member rent_price
        // applies.
        if((customerBean.currentDineRecord.pay_type == 1 && customerBean.currentDineRecord.status != 1)
                || memappid <= 0 || cartBean.rent_price <= 0){
            cartBean.goods_price = base_price;
        }else {
            cartBean.goods_price = cartBean.rent_price;
        }
        if(cartBean.is_set_meal == 1){
                            /*套餐*/
            if (cartBean.rule_list != null && cartBean.rule_list.size() > 0) {
                for (DietTypeBean dietTypeBean11 : cartBean.rule_list) {
                    dietTypeBean11.priceSelected = 0;
                    dietTypeBean11.selectCount = 0;
                    dietTypeBean11.select_min = dietTypeBean11.set_meal_rule_select_min;
                    dietTypeBean11.select_max = dietTypeBean11.set_meal_rule_select_max;
                    if (dietTypeBean11.item_list != null && dietTypeBean11.item_list.size() > 0) {
                        // sb is shared by every task of one handleCartGoods call and is reset for
                        // each rule before use.
                        sb.setLength(0);
                        for (FoodTypeBean foodTypeBean : dietTypeBean11.item_list) {

                            foodTypeBean.set_meal_rule_id = dietTypeBean11.set_meal_rule_id;
                            foodTypeBean.set_meal_goods_id = cartBean.goods_id;
                            foodTypeBean.sale_unit_name = foodTypeBean.unitname;
                            // Per-set count is the item total divided by the number of sets,
                            // truncated to int. For example, 6 items over 3 sets gives 2, and 5
                            // over 3 gives 1.
                            foodTypeBean.count = (int) (foodTypeBean.goods_qty / cartBean.goods_qty);

                            dietTypeBean11.selectCount += foodTypeBean.count;
                            foodTypeBean.shop_price = foodTypeBean.base_price;

                            doGatherData(foodTypeBean, memappid, cartBean.goods_id);

                            FoodTypeBean typeBean = dineActivity.searchFoodTypeById(cartBean.goods_id, foodTypeBean.goods_id);
                            if(typeBean != null){
                                foodTypeBean.base_price = foodTypeBean.base_price;
                                foodTypeBean.rent_price = typeBean.rent_price;
                            }
                            base_price = foodTypeBean.base_price;
                            if(memappid > 0 && foodTypeBean.rent_price > 0){
                                base_price = foodTypeBean.rent_price;
                            }
                            // The rule price is each item's unit price times its per-set count,
                            // plus its own option price times the same count.
                            dietTypeBean11.priceSelected += CommonUtils.getFormatNumber(base_price * foodTypeBean.count);
                            dietTypeBean11.priceSelected += CommonUtils.getFormatNumber(foodTypeBean.priceSelected * foodTypeBean.count);
                            sb.append(foodTypeBean.goods_name);
                            CommonUtils.setMealMsg(foodTypeBean, sb, customerBean, dineActivity.str_specification, dineActivity.str_rmb_flag);
                            sb.append("<br/>");
                        }
                        // Drops the trailing separator, 5 characters, so the last item has no
                        // empty line after it.
                        if (sb.toString().endsWith("<br/>")) {
                            sb.setLength(sb.length() - 5);
                        }
                        dietTypeBean11.strSelected = sb.toString();
                        dietTypeBean11.sm_rule_list = dietTypeBean11.item_list;
                    }
                    cartBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean11.priceSelected);
                }
            }
        }
        cartBean.dietTypeBeans = cartBean.rule_list;
        customerBean.currentRecord.count += cartBean.goods_qty;

        // Line total is (unit price + set-meal surcharge) × quantity. For example, (20 + 5) × 2
        // adds 50.
        customerBean.currentRecord.total += (cartBean.goods_price + cartBean.priceChange) * cartBean.goods_qty;


        setTangshiTag(cartBean);

        if(handleCartGoodsN == beans.size()){
            Message message = Message.obtain();
            message.obj = myResponse;
            handleCartGoodsNHandler.sendMessage(message);

        }
    }

    /**
     * Fills the nested gather rules of one set-meal item. Counts are relative to that item's
     * quantity, and each rule's total is added to its priceSelected.
     */
    private void doGatherData(FoodTypeBean foodTypeBean, int memappid, int set_meal_goods_id){
        /*汇总数据*/
        if(foodTypeBean.rule_list_gather != null && foodTypeBean.rule_list_gather.size() != 0){
            for(DietTypeBean dietTypeBean: foodTypeBean.rule_list_gather){
                dietTypeBean.priceSelected = 0;
                dietTypeBean.selectCount = 0;
                dietTypeBean.select_min = dietTypeBean.set_meal_rule_select_min;
                dietTypeBean.select_max = dietTypeBean.set_meal_rule_select_max;

                if(dietTypeBean.set_meal_list_gather != null && dietTypeBean.set_meal_list_gather.size() > 0){
                    for(FoodTypeBean foodTypeBean1: dietTypeBean.set_meal_list_gather){

                        foodTypeBean1.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                        foodTypeBean1.set_meal_goods_id = set_meal_goods_id;
                        foodTypeBean1.sale_unit_name = foodTypeBean1.unitname;

                        // For example, 4 gathered units under an item of quantity 2 gives a count
                        // of 2.
                        foodTypeBean1.count = (int) (foodTypeBean1.goods_qty / foodTypeBean.goods_qty);
                        dietTypeBean.selectCount += foodTypeBean1.count;
                        foodTypeBean1.shop_price = foodTypeBean1.base_price;

                        double base_price1 = foodTypeBean1.base_price;
                        if(memappid > 0 && foodTypeBean1.rent_price > 0){
                            base_price1 = foodTypeBean1.rent_price;
                        }

                        dietTypeBean.priceSelected += CommonUtils.getFormatNumber(base_price1 * foodTypeBean1.count);
                    }
                }
                foodTypeBean.priceSelected += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
            }
        }
    }

    /**
     * Collects cart ids only for gathered items with cartstatus_id 0, with no de-duplication.
     */
    private void addGatherDataCartId(List<DietTypeBean> dietTypeBeanList){
        if(dietTypeBeanList == null || dietTypeBeanList.size() == 0){
            return ;
        }
        for(DietTypeBean dietTypeBean: dietTypeBeanList){
            if(dietTypeBean.set_meal_list_gather == null || dietTypeBean.set_meal_list_gather.size() <= 0){
                continue;
            }
            for(FoodTypeBean foodTypeBean1: dietTypeBean.set_meal_list_gather){
                if(foodTypeBean1.cartstatus_id == 0){
                    alSelectCartId.add(foodTypeBean1.cart_id+"");
                }
            }
        }

    }

    /**
     * Clears both stamp collections together so the bubbled map never outlives the full list.
     */
    private void clearStampaBeans() {
        stampaBeans.clear();
        hmStampaBeans.clear();
    }

    /**
     * Flag 1 is checkout and prints unconditionally. Flag 2 is print order and needs at least one
     * transferred item.
     */
    private void handlePrintOrder() {
        /*结账前处理*/
        if (printOrderMenuAfterCartDetailsFlag == 1){
            getTransferChoosedBeansNoAdapter();
            printOrderFlag = true;
            printOrderMenu();
        }else if (printOrderMenuAfterCartDetailsFlag == 2){
            /*打印订单*/
            getTransferChoosedBeansNoAdapter();
            if(transferdBeans.size() == 0){
                MyToast.showToastInCenter(dineActivity, dineActivity.str_no_transferd);
                // This return leaves the flag at 2.
                return ;
            }
            printOrderFlag = true;
            // With flag 104 the open prompt turns into a button-less wait message. printOrderMenu
            // runs only when promptDialog exists.
            if(promptDialog != null) {
                if(promptDialog.getFlag() == 104){
                    promptDialog.ll_cancel.setVisibility(View.GONE);
                    promptDialog.ll_confirm.setVisibility(View.GONE);
                    promptDialog.tv_msg.setText(dineActivity.str_print_now_wait);
                }
                printOrderMenu();
            }
        }
        // The flag is reset so the next cart-details load does not print again.
        printOrderMenuAfterCartDetailsFlag = 0;
    }

    /**
     * Null means no cards. The existing list instance is reused, so anything holding it sees the
     * new contents.
     */
    public void setCardBeans(ArrayList<GetCardBySn.CardBean> cardBeans) {
        if(cardBeans == null){
            cardBeans = new ArrayList<>();
        }

        if(this.cardBeans == null){
            this.cardBeans = new ArrayList<>();
        }
        this.cardBeans.clear();
        this.cardBeans.addAll(cardBeans);
    }

    /**
     * Needs a selected bean; cartstatus_id 1 is the only value that returns true.
     */
    public boolean isCurrentAlreadyToKitchen(){
        return choosedAdapter.selectedBean.cartstatus_id == 1;
    }

	/** 转台的自动分单 */
	public void getTransferChoosedBeans() {
		if (transferChoosedAdapter == null) {
			return;
		}
		alNames.clear();
		transferChoosedBeans.clear();
		transferdBeans.clear();
		transferChoosedAdapter.hasMeal = false;
		// Serializing and re-reading through Gson gives fresh objects, so the selection flags and
		// rule_list set below never touch choosedBeans itself.
		String strCart = gson.toJson(choosedBeans);
		Type tcart = new TypeToken<List<LocalCartBean>>() {
		}.getType();
		ArrayList<LocalCartBean> choosedTempBeans = gson.fromJson(strCart, tcart);
		if (choosedTempBeans == null) {
			return;
		}
		if (choosedTempBeans.size() > 0) {
			for (Iterator<LocalCartBean> iterator = choosedTempBeans.iterator(); iterator.hasNext();) {
				LocalCartBean choosedBeanTemp = iterator.next();

				if (choosedBeanTemp.dietTypeBeans != null) {
					choosedBeanTemp.rule_list = choosedBeanTemp.dietTypeBeans;
				}
				// 1.去掉预存，储值 2.套餐内菜品默认全选处理
				if (choosedBeanTemp.cardBean != null || choosedBeanTemp.stampaGroupBean != null) {
					// Stored-value and stamp entries join neither list, so they are never offered
					// for transfer or counted as transferred.
					continue;
				}
				if (choosedBeanTemp.rule_list != null) {
					for (DietTypeBean dietTypeBean : choosedBeanTemp.rule_list) {
						if (dietTypeBean.sm_rule_list != null) {
							for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
								foodTypeBean.isSelected = true;
								// Set as soon as any line has set-meal items, even if that line
								// turns out to be already transferred.
								transferChoosedAdapter.hasMeal = true;// 有套餐
								int iCartstatus_id = foodTypeBean.cartstatus_id;
							}
						}
						if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() == 0) {
						}
					}
				}
				int iCartstatus_id = choosedBeanTemp.cartstatus_id;
				// Only cartstatus_id 0 is treated as not yet transferred; every other value goes
				// to transferdBeans.
				if (iCartstatus_id == 0) {
					choosedBeanTemp.isSelected = true;
					transferChoosedBeans.add(choosedBeanTemp);
					alNames.add(choosedBeanTemp.goods_name);
				} else {
					choosedBeanTemp.isSelected = false;
					// Removal only affects the local copy, which is dropped when the method
					// returns.
					iterator.remove();
					transferdBeans.add(choosedBeanTemp);
				}

			}
			if (transferChoosedBeans.size() > 0) {
				// Only the first eligible dish is kept, and it is also the one preselected in the
				// adapter.
				if (perTransfer) {
					LocalCartBean c = transferChoosedBeans.get(0);
					transferChoosedBeans.clear();
					transferChoosedBeans.add(c);
				}
				transferChoosedAdapter.selectedBean = transferChoosedBeans.get(0);
			}
		}
	}

	/** 已点菜构造的外置备注字符串 */
	private String getAlNamesStr() {
		String temp = "";
		for (Iterator<String> iterator = alNames.iterator(); iterator.hasNext();) {
			String name = iterator.next();
			if (!name.equals("")) {
				// Empty names are skipped, e.g. ["A", "", "B"] gives "《A》《B》"; an empty list gives
				// "".
				temp = temp + "《" + name + "》";
			}
		}
		return temp;
	}

	/** 转台的自动分单（没有adapter） */
	public void getTransferChoosedBeansNoAdapter() {
		alNames.clear();
		transferChoosedBeans.clear();
		transferdBeans.clear();
		String strCart = gson.toJson(choosedBeans);
		Type tcart = new TypeToken<List<LocalCartBean>>() {
		}.getType();
		ArrayList<LocalCartBean> choosedTempBeans = gson.fromJson(strCart, tcart);
		if (choosedTempBeans == null) {
			return;
		}
		if (choosedTempBeans.size() > 0) {
			for (Iterator<LocalCartBean> iterator = choosedTempBeans.iterator(); iterator.hasNext();) {
				LocalCartBean choosedBeanTemp = iterator.next();

				if (choosedBeanTemp.dietTypeBeans != null) {
					choosedBeanTemp.rule_list = choosedBeanTemp.dietTypeBeans;
				}
				// 1.去掉预存，储值 2.套餐内菜品默认全选处理
				if (choosedBeanTemp.cardBean != null || choosedBeanTemp.stampaGroupBean != null) {
					continue;
				}
				if (choosedBeanTemp.rule_list != null) {
					for (DietTypeBean dietTypeBean : choosedBeanTemp.rule_list) {
						if (dietTypeBean.sm_rule_list != null) {
							for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
								foodTypeBean.isSelected = true;
								int iCartstatus_id = foodTypeBean.cartstatus_id;
							}
						}
						if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() == 0) {
						}
					}
				}
				int iCartstatus_id = choosedBeanTemp.cartstatus_id;
				if (iCartstatus_id == 0) {
					choosedBeanTemp.isSelected = true;
					transferChoosedBeans.add(choosedBeanTemp);
					alNames.add(choosedBeanTemp.goods_name);
				} else {
					choosedBeanTemp.isSelected = false;
					iterator.remove();
					transferdBeans.add(choosedBeanTemp);
				}

			}
			if (transferChoosedBeans.size() > 0 && perTransfer) {
				LocalCartBean c = transferChoosedBeans.get(0);
				transferChoosedBeans.clear();
				transferChoosedBeans.add(c);
			}
		}
	}

	/** 转台的自动分单（包含已移交的菜品） */
	public void getTransferChoosedBeansAll() {
		if (transferChoosedAdapter == null) {
			return;
		}
		alNames.clear();
		transferChoosedBeans.clear();
		transferdBeans.clear();
		transferChoosedAdapter.hasMeal = false;
		String strCart = gson.toJson(choosedBeans);
		Type tcart = new TypeToken<List<LocalCartBean>>() {
		}.getType();
		ArrayList<LocalCartBean> choosedTempBeans = gson.fromJson(strCart, tcart);
		if (choosedTempBeans == null) {
			return;
		}
		if (choosedTempBeans.size() > 0) {
			for (LocalCartBean choosedBeanTemp : choosedTempBeans) {
				if (choosedBeanTemp.dietTypeBeans != null) {
					choosedBeanTemp.rule_list = choosedBeanTemp.dietTypeBeans;
				}
				// 1.去掉预存，储值 2.套餐内菜品默认全选处理
				if (choosedBeanTemp.cardBean != null || choosedBeanTemp.stampaGroupBean != null) {
					continue;
				}
				if (choosedBeanTemp.rule_list != null) {
					for (DietTypeBean dietTypeBean : choosedBeanTemp.rule_list) {
						if (dietTypeBean.sm_rule_list != null) {
							for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
								foodTypeBean.isSelected = true;
								transferChoosedAdapter.hasMeal = true;
								int iCartstatus_id = foodTypeBean.cartstatus_id;
							}
						}
						if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() == 0) {
						}
					}
				}
				int iCartstatus_id = choosedBeanTemp.cartstatus_id;
				if (iCartstatus_id == 0) {
					choosedBeanTemp.isSelected = true;
					transferChoosedBeans.add(choosedBeanTemp);
				} else {
					choosedBeanTemp.isSelected = false;
					transferdBeans.add(choosedBeanTemp);
				}
			}
			// Untransferred dishes come first and already-transferred ones after, so with
			// perTransfer the kept dish is a status-0 one whenever one exists.
			transferChoosedBeans.addAll(transferdBeans);
			if (transferChoosedBeans.size() > 0) {
				if (perTransfer) {
					LocalCartBean c = transferChoosedBeans.get(0);
					transferChoosedBeans.clear();
					transferChoosedBeans.add(c);
				}
				transferChoosedAdapter.selectedBean = transferChoosedBeans.get(0);
			}
		}
	}

	/** 加载动态标签备注 */
	public void getTangShiTag(GoodsBean mGoodsBean, LocalCartBean mLocalCartBean) {
		// Order matters: hmTangshiTag must be rebuilt for this goods before the cart's own tags
		// are matched against it.
		getTangShiTagList(mGoodsBean);
		getTangShiTagListAll(mLocalCartBean);
	}

	/** 判断是否是系统标签备注并加载 */
	private void getTangShiTagList(GoodsBean mGoodsBean) {
		hmTangshiTag.clear();
		alTangshiTag.clear();
		if (mGoodsBean != null) {
			// tangshi_tag_str is parsed only when tangshi_tag is empty; if tangshi_tag already has
			// entries, both collections stay empty after this call.
			if (mGoodsBean.tangshi_tag == null || mGoodsBean.tangshi_tag.size() == 0) {
				if (mGoodsBean.tangshi_tag_str != null && mGoodsBean.tangshi_tag_str.trim().length() > 0) {
					// A malformed string makes fromJson throw before anything is assigned, so both
					// collections stay empty.
					try {
						Type type = new TypeToken<List<TangShiTag>>() {
						}.getType();

						List<TangShiTag> taglist = gson.fromJson(mGoodsBean.tangshi_tag_str.trim(), type);
						mGoodsBean.tangshi_tag = taglist;
						// From here alTangshiTag is the same list object as
						// mGoodsBean.tangshi_tag, so clearing one clears the other.
						this.alTangshiTag = mGoodsBean.tangshi_tag;
						for (TangShiTag tangShiTag : alTangshiTag) {
							tangShiTag.sys = true;
							tangShiTag.isSelect = false;
							// Keyed by caption; with duplicate captions the map keeps the last
							// entry while the list keeps all of them.
							hmTangshiTag.put(tangShiTag.tagcaption, tangShiTag);
						}
					} catch (Exception e) {
					}
				} else {
					alTangshiTag.clear();
				}
			}
		}
	}

	/** 遍历系统标签和已选标签是否相同 */
	private boolean isExistInTangShiTagList(String tagcaption) {
		boolean isExist = false;
		for (TangShiTag ts : alTangshiTagAll) {
			if (ts.tagcaption.equals(tagcaption)) {
				isExist = true;
			}
		}
		return isExist;
	}

	/** 加载系统标签和备注标签 */
	private void getTangShiTagListAll(LocalCartBean mLocalCartBean) {
		if (mLocalCartBean == null) {
			return;
		}
		// 清空全部标签备注
		mLocalCartBean.goods_tags_all.clear();
		mLocalCartBean.str_goods_tags = "";
		mLocalCartBean.str_cart_goods_tags = "";
		alTangshiTagAll.clear();
		if (mLocalCartBean.goods_tags != null) {
			// 添加标签备注到列表字符串
			mLocalCartBean.str_goods_tags = dineActivity.str_remarks + "：" + CommonUtils.listToString(mLocalCartBean.goods_tags, '、');
			mLocalCartBean.str_cart_goods_tags = CommonUtils.listToString(mLocalCartBean.goods_tags, '、');
			// 所有系统标签和备注
			for (String st : mLocalCartBean.goods_tags) {
				// A system tag found here is the same object held in alTangshiTag, so setting
				// isSelect marks it selected in goods_tags_all at the end.
				TangShiTag mTangShiTag = hmTangshiTag.get(st);
				if (mTangShiTag == null) {
					// 标签备注不在系统标签中则新建，sys为false
					mTangShiTag = new TangShiTag();
					mTangShiTag.isSelect = true;
					mTangShiTag.sys = false;
					mTangShiTag.tagcaption = st;
				} else {
					// 标签备注在系统标签中保存
					mTangShiTag.isSelect = true;
					mTangShiTag.sys = true;
					mTangShiTag.tagcaption = st;
				}
			}
		}
		if (alTangshiTag != null) {
			mLocalCartBean.goods_tags_all.addAll(alTangshiTag);
		}
		mLocalCartBean.json_tag_all = gson.toJson(mLocalCartBean.goods_tags_all);
	}

	/** 选择口味 */
	private void saveTangshiTag() {
		ArrayList<String> tag_list = addTolist();
		// Recorded before the request so the response can be checked against the latest request
		// time.
		askTime = System.currentTimeMillis();
		if (isEdit) {
			// In edit mode nothing is saved when no dish is selected.
			if (choosedAdapter.selectedBean != null) {
				editGoodsflavor(askTime, choosedAdapter.selectedBean.cart_id, tag_list);
			}

		} else {
			currentMealBean.tag_arr = tag_list;
			view_flavor.setVisibility(View.GONE);
			setMealViewRemark(getStrCartGoodsTags(tag_list));
		}
		temp_json_tag_all = gson.toJson(alTangshiTagAll);
		if (temp_json_tag_all == null) {
			temp_json_tag_all = "";
		}
	}

	/** 套餐view可见时显示套餐备注 */
	private void setMealViewRemark(String str) {
		// The remark changes only while the set-meal view is visible; a null or blank string
		// clears it.
		if (view_meal.getVisibility() == View.VISIBLE) {
			if(str!=null&&str.trim().length()>0) {
				tv_meal_remark.setText(str.trim());
			}else {
				tv_meal_remark.setText("");
			}
		}
	}

	/** msg转换后的备注字符串 */
	private String getNationalTip(String msg, String msg1, String msg2, String msg3, String msg4) {
		// Returns null when msg is blank, matches none of the known templates, or a placeholder
		// that template needs is blank.
		String temp = null;
		if (msg == null || msg.trim().length() == 0) {
		} else {
			// msg1 is wrapped in 《》 and the others in <>, e.g. msg1 "A" and msg2 "2" give "《A》"
			// and "<2>". Blankness is tested on the trimmed text, but the untrimmed text is
			// wrapped.
			if (msg1 != null && msg1.trim().length() > 0) {
				msg1 = "《" + msg1 + "》";
			} else {
				msg1 = "";
			}
			if (msg2 != null && msg2.trim().length() > 0) {
				msg2 = "<" + msg2 + ">";
			} else {
				msg2 = "";
			}
			if (msg3 != null && msg3.trim().length() > 0) {
				msg3 = "<" + msg3 + ">";
			} else {
				msg3 = "";
			}
			if (msg4 != null && msg4.trim().length() > 0) {
				msg4 = "<" + msg4 + ">";
			} else {
				msg4 = "";
			}
			String nationTip = "套餐|msg1|已移交厨房,客户更改后的套餐内选择菜品为|msg2|,套餐口味标签为|msg3|,请收银员口头告知厨房套餐修改后详情!";
			// msg must equal a template exactly; each one maps to the matching dinefinal_str text
			// on DineActivity.
			if (msg.equals(nationTip)) {
				String temp2 = dineActivity.dinefinal_str1;
				if (msg1.equals("") || msg2.equals("") || msg3.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2).replace("|msg3|", msg3);
				}
			} else if (msg.equals("套餐|msg1|已移交厨房,客户更改后的套餐内选择菜品为|msg2|,请收银员口头告知厨房套餐修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str2;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,现已删除,请收银员口头告知厨房已删除的菜品名称!")) {
				String temp2 = dineActivity.dinefinal_str3;
				if (msg1.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,已取消口味标注,请收银员口头告知厨房菜品口味已取消!")) {
				String temp2 = dineActivity.dinefinal_str4;
				if (msg1.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,更改口味为|msg2|,请收银员口头告知厨房更改后菜品口味!")) {
				String temp2 = dineActivity.dinefinal_str5;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,更改数量为|msg2|,请收银员口头告知厨房更改后菜品数量!")) {
				String temp2 = dineActivity.dinefinal_str6;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals("菜品|msg1|已移交厨房,客户更改后的菜品weightqty为|msg2|,请收银员口头告知厨房菜品|msg1|修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str7;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals("套餐|msg1|已移交厨房,客户更改后的套餐weightqty为|msg2|,请收银员口头告知厨房套餐|msg1|修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str8;
				if (msg1.equals("") || msg2.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2);
				}
			} else if (msg.equals(
					"套餐|msg1|已移交厨房,客户更改后的套餐内选择菜品为|msg2|,套餐口味标签为|msg3|,套餐weightqty为|msg4|,请收银员口头告知厨房套餐修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str9;
				if (msg1.equals("") || msg2.equals("") || msg3.equals("") || msg4.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2).replace("|msg3|", msg3)
							.replace("|msg4|", msg4);
				}
			} else if (msg.equals("套餐|msg1|已移交厨房,客户更改后的套餐内选择菜品为|msg2|,套餐weightqty为|msg4|,请收银员口头告知厨房套餐修改后详情!")) {
				String temp2 = dineActivity.dinefinal_str10;
				if (msg1.equals("") || msg2.equals("") || msg4.equals("")) {
				} else {
					temp = temp2.replace("|msg1|", msg1).replace("|msg2|", msg2).replace("|msg4|", msg4);
				}
			}
		}
		return temp;
	}

	/** 修改购物车转台 */
	private void changeTransferCount(LocalCartBean transferLocalCartBean, int goods_qty) {
		if (transferLocalCartBean == null) {
			return;
		}
		// The request always describes just this one dish: its own line first, then any set-meal
		// items.
		alCartGoods.clear();
		CreateOrderRequest.CartGoods mCartGoods = new CreateOrderRequest.CartGoods();
		mCartGoods.base_price = transferLocalCartBean.goods_price;
		mCartGoods.rent_price = transferLocalCartBean.rent_price;
		mCartGoods.cuxiao_price = transferLocalCartBean.cuxiao_price;

		mCartGoods.goods_id = transferLocalCartBean.goods_id;
		mCartGoods.goods_itemid = transferLocalCartBean.goods_itemid;
		mCartGoods.goods_name = transferLocalCartBean.goods_name;

		mCartGoods.goods_sn = transferLocalCartBean.goods_sn;
		mCartGoods.sale_unit_name = transferLocalCartBean.sale_unit_name;
		mCartGoods.is_set_meal = transferLocalCartBean.is_set_meal;
		mCartGoods.goods_qty = goods_qty;
		// Set meals keep their set_meal_flag and use goods_type 1. Other dishes get flag 0 and
		// type 0.
		if (transferLocalCartBean.is_set_meal == 1) {
			mCartGoods.set_meal_flag = transferLocalCartBean.set_meal_flag;
			mCartGoods.goods_type = 1;
		} else {
			mCartGoods.set_meal_flag = 0;
			mCartGoods.goods_type = 0;
		}
		// The set-meal rule fields on the parent line are zeroed; only the item lines below carry
		// rule data.
		mCartGoods.set_meal_rule_id = 0;
		mCartGoods.set_meal_goods_id = 0;
		mCartGoods.set_meal_rule_itemid = 0;
		mCartGoods.set_meal_goods_itemid = 0;
		mCartGoods.set_meal_rule_name = "";
		mCartGoods.set_meal_rule_select_min = 0;
		mCartGoods.set_meal_rule_select_max = 0;

		alCartGoods.add(mCartGoods);
		if (mCartGoods.is_set_meal == 1) {
			// For a set meal, dietTypeBeans and each sm_rule_list must be non-null or these loops
			// throw.
			for (DietTypeBean mDietTypeBean : transferLocalCartBean.dietTypeBeans) {
				for (FoodTypeBean mGoodsBean : mDietTypeBean.sm_rule_list) {
					CreateOrderRequest.CartGoods mscCartGoods = new CreateOrderRequest.CartGoods();
					mscCartGoods.base_price = mGoodsBean.shop_price;
					mscCartGoods.goods_id = mGoodsBean.goods_id;
					mscCartGoods.goods_itemid = mGoodsBean.goods_itemid;
					mscCartGoods.goods_name = mGoodsBean.goods_name;
					// Item quantity comes from the item's own count and does not scale with
					// goods_qty.
					mscCartGoods.goods_qty = mGoodsBean.count;
					mscCartGoods.goods_sn = mGoodsBean.goods_sn;
					mscCartGoods.sale_unit_name = mGoodsBean.sale_unit_name;
					// 提交套餐内菜品必要信息
					mscCartGoods.is_set_meal = 0;
					mscCartGoods.set_meal_goods_id = mGoodsBean.set_meal_goods_id;
					mscCartGoods.set_meal_rule_itemid = mGoodsBean.set_meal_rule_itemid;
					mscCartGoods.cart_id = mGoodsBean.cart_id;
					mscCartGoods.set_meal_rule_id = mDietTypeBean.set_meal_rule_id;
					mscCartGoods.set_meal_rule_name = mDietTypeBean.set_meal_rule_name;
					mscCartGoods.set_meal_rule_select_min = mDietTypeBean.select_min;
					mscCartGoods.set_meal_rule_select_max = mDietTypeBean.select_max;
					// Items are linked to their parent through the parent's set_meal_flag and
					// goods_itemid.
					mscCartGoods.set_meal_flag = mCartGoods.set_meal_flag;
					mscCartGoods.set_meal_goods_itemid = mCartGoods.goods_itemid;
					mscCartGoods.force_new_page = mDietTypeBean.force_new_page;
					mscCartGoods.page_num = mDietTypeBean.page_num;
					alCartGoods.add(mscCartGoods);
				}
			}
		}
	}


    public void printOrderMenu(){
        // print() reads this flag and clears it, so the next print() call takes printOrder over
        // the paid-receipt path exactly once.
        printOrderFlag=true;
        promptDialog.setFlag(104);
        countDownTimer.start();
        // Column widths are measured from transferdBeans here, before the printer connection is
        // requested.
        setNeedLength();
        dineActivity.dineFragment.currentDineBean.lastFragment=this;
        dineActivity.currentDineRecord=customerBean.currentDineRecord;
        boolean sameName=false;
        dineActivity.myNewPrinter.connectUSBPrinter(sameName,null);
    }

    // Measures the widest quantity and amount columns (in GB2312 bytes) of the cart lines to print
    private void setNeedLength() {
        // Reset on every call so widths from an earlier order never widen this order's columns.
        maxRight=0;
        maxMiddle=0;
        for(LocalCartBean bean:transferdBeans){
            String temp= bean.goods_qty+" "+bean.sale_unit_name;
            // Widths are counted in GB2312 bytes because that encoding uses two bytes per Chinese
            // character and one per ASCII character, so "2 份" measures 4.
            int needLength = temp.getBytes(Charset.forName("GB2312")).length;

            if(maxMiddle<needLength){
                maxMiddle=needLength;
            }
            double itemprice= CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(customerBean,
                    bean.base_price,bean.rent_price,bean.cuxiao_price));
            double total= itemprice* bean.goods_qty;

            String str_temp= CommonUtils.doubleToString(total);
            needLength = str_temp.getBytes(Charset.forName("GB2312")).length;
            if(maxRight<needLength){
                maxRight=needLength;
            }
            List<DietTypeBean> dietTypeBeans=bean.dietTypeBeans;
            if(dietTypeBeans!=null&&dietTypeBeans.size()>0){
                for (DietTypeBean dietTypeBean: dietTypeBeans) {
                    List<FoodTypeBean> foodTypeBeans=dietTypeBean.sm_rule_list;
                    if(foodTypeBeans!=null&&foodTypeBeans.size()>0){
                        for(FoodTypeBean foodTypeBean:foodTypeBeans){
                            temp= CommonUtils.getWeightFormat1(foodTypeBean.count)+" "+foodTypeBean.sale_unit_name;
                            needLength = temp.getBytes(Charset.forName("GB2312")).length;
                            if(maxMiddle<needLength){
                                maxMiddle=needLength;
                            }
                            itemprice=CommonUtils.getFormatNumber(
                                    CommonUtils.getCurrentDinePrice(customerBean,
                                            foodTypeBean.shop_price, foodTypeBean.rent_price,0d));
                            // A component's amount covers every portion of the set, e.g. shop
                            // price 3.5 × count 2 × goods_qty 3 = 21.
                            total= itemprice*foodTypeBean.count*bean.goods_qty;
                            str_temp= CommonUtils.doubleToString(total);
                            needLength = str_temp.getBytes(Charset.forName("GB2312")).length;
                            if(maxRight<needLength){
                                maxRight=needLength;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * With localKitchen set, printing is handed to the activity with printOrderBean. Otherwise a
     * pending printOrderFlag wins. With no flag, only a record in status 2 prints the fetched
     * orderBean, and any other status, or status 2 with no order fetched, prints nothing.
     */
    public void print() {
        if(!localKitchen){
            int dineMode=customerBean.currentDineRecord.type;
            int status=customerBean.currentDineRecord.status;
            if(printOrderFlag){
                printOrderFlag=false;
                printOrder();
            }else if(status==2&&orderBean!=null){
                printPayedByInterface(orderBean);
            }
        }else{
            dineActivity.toPrint(false,printOrderBean);
        }
    }


    private void getData() {
        long time=System.currentTimeMillis();
        getOrderList(time);
    }

    private void getOrderList(final long time) {
        String short_table_flag_sn=customerBean.currentDineRecord.short_table_flag_sn;
        OrderHistoryRequest orderHistoryRequest=new OrderHistoryRequest();
        orderHistoryRequest.stores_id=CommonFileds.currentStore.stores_id;
        orderHistoryRequest.userid=dineActivity.userId;
        orderHistoryRequest.type="order";

        orderHistoryRequest.pos_history_id=-1;
        orderHistoryRequest.pay_id=-1;
        orderHistoryRequest.short_table_flag_sn=short_table_flag_sn;
        orderHistoryRequest.startdate="";
        orderHistoryRequest.enddate="";
        orderHistoryRequest.status=-1;

        orderHistoryRequest.firstRow=0;
        // Only the first page of up to 15 orders is requested.
        orderHistoryRequest.listRows=15;

        Gson gson=new Gson();
        String json=gson.toJson(orderHistoryRequest);
        dineActivity.mAPIService.getOrderList_2(dineActivity.sessionId,orderHistoryRequest).enqueue(new retrofit2.Callback<OrderHistoryResponse>()
        {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                if(response.isSuccessful()&&response.body()!=null){
                    OrderHistoryResponse orderHistoryResponse = response.body();
                    String msg=orderHistoryResponse.msg;
                    if(msg!=null&&msg.trim().length()>0){
                        MyToast.showToastInCenter(context,msg.trim());
                    }
                    List<OrderHistoryResponse.OrderBean> list=orderHistoryResponse.list;
                    if(list!=null&&list.size()>0){
                        // The first entry of the list is taken as this table's order, and the rest
                        // are ignored.
                        orderBean=list.get(0);

                        List<OrderHistoryResponse.OrderGoodsBean> itemList=orderBean.items;
                        List<OrderHistoryResponse.InnerOrderGoodsBean> setMealList;
                        if(itemList!=null){
                            boolean isSetMeal;
                            for(OrderHistoryResponse.OrderGoodsBean orderGoodsBean:itemList){
                                isSetMeal=orderGoodsBean.is_set_meal==1;
                                // Only components of set meals (is_set_meal == 1) go through
                                // getSpecificationMsg. Plain items are left as received.
                                if(isSetMeal){
                                    setMealList=orderGoodsBean.set_meal_list;
                                    if(setMealList!=null){
                                        for(OrderHistoryResponse.InnerOrderGoodsBean innerOrderGoodsBean:setMealList){
                                            CommonUtils.getSpecificationMsg(innerOrderGoodsBean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                if(time!=askTime){
                    return;
                }
            }
        });
    }

    // Measures the widest quantity and amount columns (in GB2312 bytes) of a paid order's goods
    private void setPayedNeedLength(OrderHistoryResponse.OrderBean orderBean) {
        // A null order returns before the reset, so maxRight and maxMiddle keep the previous
        // receipt's values.
        if(orderBean==null){
            return;
        }
        maxRight=0;
        maxMiddle=0;
        for(OrderHistoryResponse.OrderGoodsBean bean:orderBean.items){
            String temp= bean.goods_qty+" "+bean.unitname;
            int needLength = temp.getBytes(Charset.forName("GB2312")).length;

            if(maxMiddle<needLength){
                maxMiddle=needLength;
            }

            // Uses the server's total_price as given rather than recomputing price × quantity as
            // setNeedLength does.
            String str_temp= CommonUtils.doubleToString(bean.total_price);
            needLength = str_temp.getBytes(Charset.forName("GB2312")).length;
            if(maxRight<needLength){
                maxRight=needLength;
            }

            List<OrderHistoryResponse.InnerOrderGoodsBean> setMealList;
            boolean isSetMeal;
            isSetMeal=bean.is_set_meal==1;
            if(isSetMeal){
                setMealList=bean.set_meal_list;
                if(setMealList!=null){
                    for(OrderHistoryResponse.InnerOrderGoodsBean inner:setMealList){
                        temp= inner.goods_qty+" "+inner.unitname;
                        needLength = temp.getBytes(Charset.forName("GB2312")).length;

                        if(maxMiddle<needLength){
                            maxMiddle=needLength;
                        }
                        str_temp= CommonUtils.doubleToString(inner.total_price);
                        needLength = str_temp.getBytes(Charset.forName("GB2312")).length;
                        if(maxRight<needLength){
                            maxRight=needLength;
                        }
                    }
                }
            }
        }
    }



    public void deleteAllStampaBeans() {
        Iterator<LocalCartBean> iterator=choosedBeans.iterator();
        LocalCartBean bean;
        // Removing through the iterator avoids ConcurrentModificationException while walking
        // choosedBeans. Cart lines without a stampaGroupBean stay.
        while(iterator.hasNext()){
            bean=iterator.next();
            if(bean.stampaGroupBean!=null){
                iterator.remove();
            }
        }
        clearStampaBeans();
        // Refreshes after both the list removal and clearStampaBeans, so the adapter redraws once
        // with the final state.
        choosedAdapter.notifyDataSetChanged();
    }

    
    /**
     * Builds a reprint of a paid order as ESC/POS commands and sends it to MyPrinter.
     * setPayedNeedLength must run first so maxRight and maxMiddle match this order's goods before
     * the goods lines are built. The order must not be null, because its fields are read directly
     * once the width step returns.
     */
    public void printPayedByInterface(OrderHistoryResponse.OrderBean orderBean){
        setPayedNeedLength(orderBean);
        String dash="";
        dash= PrintUtils.getDividerStr(dineActivity)+"\n";
        EscCommand esc= new EscCommand();
        esc.addInitializePrinter();
        if(CommonFileds.currentPos!=null){
            PrintUtils.printHeaderOrFooter(true,CommonFileds.currentPos,esc,dineActivity.iv_printer_header,
                    CommonFileds.currentPos.header_img,CommonFileds.currentPos.header);
        }
        esc.addSelectJustification( EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

        StringBuffer sb=new StringBuffer();
        // A non-zero table_flag prints the table name and meal number. Otherwise the wait number
        // is printed, and only when it is positive.
        if(orderBean.table_flag!=0){
            if(orderBean.tangshi_arr==null){
                //异常
            }else{
                sb.append(str_table_name);
                sb.append(": ");
                sb.append(orderBean.tangshi_arr.table_name);
                sb.append("\n");
                String meal_num_sn=orderBean.tangshi_arr.table_flag_sn;
                try {
                    // Keeps only the last four characters as the meal number, e.g. "AB123456"
                    // gives "3456". A shorter or null sn makes substring or length throw, and the
                    // line then prints with an empty number.
                    meal_num_sn = meal_num_sn.substring(meal_num_sn.length() - 4);
                } catch (Exception e) {
                    meal_num_sn = "";
                }
                sb.append(str_meal_number);
                sb.append(": ");
                sb.append(meal_num_sn);
                sb.append("\n");
            }

        }else{
            if(orderBean.wait_num>0){
                sb.append(str_wait_num);
                sb.append(": ");
                sb.append(orderBean.wait_num);
                sb.append("\n");
            }
        }
        // A blank line separates the table or wait block from the store name, but only when that
        // block was written.
        if(sb.length()>0){
            sb.append("\n");
        }
        sb.append(CommonUtils.getPrintStoreName());

        esc.addText(sb.toString());
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF);


        int orderStatus=orderBean.order_status;
        // 5: full refund, 6: partial refund
        boolean isRefunding=orderStatus==5||orderStatus==6;
        if(isRefunding){
            esc.addText("\n\n");
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if(orderStatus==5){
                esc.addText(dineActivity.str_refund_style+"："+dineActivity.str_refunds_all+"\n");
            }else{
                esc.addText(dineActivity.str_refund_style+"："+dineActivity.str_refunds_part+"\n");
            }
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            // Refund operator, time and one line per refund method follow the refund heading. Each
            // amount goes through getTuikuanString.
            esc.addText(dineActivity.str_refunds_operator+orderBean.tuikuan_username+"\n");
            esc.addText(dineActivity.str_refunds_time+orderBean.defect_store_enterdate+"\n");
            esc.addText(dineActivity.str_refund_payment_method+"\n");
            List<OrderHistoryResponse.RefundMethod> tk_pay_list=orderBean.tk_pay_list;
            if(tk_pay_list!=null&&tk_pay_list.size()>0){
                String left;
                String right;
                for(OrderHistoryResponse.RefundMethod refundMethod:tk_pay_list){
                    left=refundMethod.pay_name;
                    right=getTuikuanString(refundMethod);
                    esc.addText(PrintUtils.printTwoDataK(context,left,right,false)+"\n");
                }
            }
            esc.addText(dash);
        }


        sb.setLength(0);
        sb.append("\n");
        String current;
        // Phone, address, cashier and currency lines are added only when they are non-blank after
        // trimming.
        if(CommonFileds.currentStore.stores_tel!=null&&CommonFileds.currentStore.stores_tel.trim().length()>0){
            current= CommonFileds.currentStore.stores_tel.trim();
            sb.append(str_phone);
            sb.append("：");
            sb.append(current);
            sb.append("\n");
        }

        if(CommonFileds.currentStore.geoloc_address!=null&&CommonFileds.currentStore.geoloc_address.trim().length()>0){
            current= CommonFileds.currentStore.geoloc_address.trim();
            sb.append(str_addr);
            sb.append("：");
            sb.append(current);
            sb.append("\n");
        }
        if(orderBean.cashier_username!=null&&orderBean.cashier_username.trim().length()>0){
            sb.append(str_cashier);
            sb.append("：");
            sb.append(orderBean.cashier_username);
            sb.append("\n");
        }

        String rmbFlag=dineActivity.str_rmb_flag;
        if(rmbFlag!=null&&rmbFlag.trim().length()>0){
            sb.append(str_cash_type);
            sb.append("：");
            sb.append(rmbFlag.trim());
            sb.append("\n");
        }
        esc.addText(sb.toString());


        sb.setLength(0);
        esc.addText(dash);

        List<OrderHistoryResponse.OrderGoodsBean> orderedBeans=orderBean.items;
        if (orderedBeans!=null&&orderedBeans.size()>0){
            String goodsStr=getGoodsStrFromGoods(sb,orderBean);
            esc.addText(goodsStr);
            esc.addText(dash);
        }


        double service_charge_price=orderBean.service_charge_price;

        int table_flag=orderBean.table_flag;
        // Table orders always print the service charge line, even when it is 0.
        if(table_flag!=0){
            current= PrintUtils.printTwoData(dineActivity,dineActivity.str_service_charge,CommonUtils.doubleToString(service_charge_price));
            esc.addText(current+"\n");
            esc.addText(dash);
        }

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,EscCommand.ENABLE.OFF);
        // The net total is total_price less card_all_price and round_price, e.g. 100 - 10 - 0.2 =
        // 89.8. The paid amount further down prints total_price unchanged.
        current= PrintUtils.printTwoData(dineActivity,str1,CommonUtils.doubleToString(
                orderBean.total_price-orderBean.card_all_price-orderBean.round_price),true);
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        esc.addText(current+"\n");
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF);


        if(table_flag!=0 && orderBean.tangshi_arr != null){
            int people = orderBean.tangshi_arr.people;
            // A people count of 0 is divided as 1 so the average stays finite. The printed count
            // below still shows the raw value from tangshi_arr.
            if(people==0){
                people=1;
            }
            // Uses the same net total as the bold total line, e.g. (100 - 10 - 0.2) / 2 people =
            // 44.9 each.
            double average = (orderBean.total_price-orderBean.card_all_price-orderBean.round_price) / people;
            String str3 = dineActivity.str_people_number+" "+orderBean.tangshi_arr.people+" / "+dineActivity.str_average+" "+CommonUtils.doubleToString(average);

            esc.addText("\n"+str3+"\n");
        }

        if(orderBean.card_info!=null&&orderBean.card_info.size()>0){
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText("\n");
            String couponStr=getCouponStr(sb,orderBean);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(couponStr);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        }

        if(orderBean.printing_arr!=null&&orderBean.printing_arr.size()>0){
            ArrayList<CartDetails.StampaGroupBean> alGroupBean=CommonUtils.getStampaGroup(orderBean.printing_arr);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            String stampaStr=getStampaStr1(sb,1,alGroupBean);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(stampaStr);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(dash);
        }

        if(orderBean.round_price!=0){
            current= PrintUtils.printTwoData(dineActivity,dineActivity.str_zero,CommonUtils.doubleToString(orderBean.round_price));
            esc.addText(current+"\n");
            esc.addText(dash);
        }


        int pay_pos_type=orderBean.pay_pos_type;
        // With pay_pos_type 1, the tendered cash line is printed here and the change line is left
        // in current for the shared addText below. Any other type prints total_price there
        // instead.
        if(pay_pos_type==1){
            current= PrintUtils.printTwoData(dineActivity,str2,CommonUtils.doubleToString(orderBean.pos_charge));
            esc.addText(current+"\n");
            current= PrintUtils.printTwoData(dineActivity,str_change,CommonUtils.doubleToString(orderBean.pos_give_change));
        }else{
            current= PrintUtils.printTwoData(dineActivity,str2,CommonUtils.doubleToString(orderBean.total_price));
        }
        esc.addText(current+"\n");

        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        current= PrintUtils.printTwoData(dineActivity,str_paid_amount,CommonUtils.doubleToString(orderBean.total_price),true);
        esc.addText(current+"\n");
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        sb.setLength(0);
        boolean zftz= CommonUtils.isZFTZ(orderBean);

        // Split payments go to the printer at once, so they print above the member, meal time and
        // order number lines still being collected in sb.
        if(zftz){
            ArrayList<OrderHistoryResponse.ZFTZBean> list=orderBean.zftz_list;
            String payName=getSeperateStr(sb,list);
            esc.addText("\n"+payName+"\n");
        }else if(orderBean.pay_name!=null&&orderBean.pay_name.trim().length()>0){
            sb.append(str_payment);
            sb.append("：");
            sb.append(orderBean.pay_name.trim());
            sb.append("\n");
        }

        if(orderBean.pos_buyer_type==1){
            sb.append(str_member_name);
            sb.append("：");
            // The member label is printed even when buyer_name is empty.
            if(orderBean.buyer_name!=null&&orderBean.buyer_name.trim().length()>0){
                sb.append(orderBean.buyer_name.trim());
            }
            sb.append("\n");
        }


        if(table_flag!=0 && orderBean.tangshi_arr!=null){
            sb.append(dineActivity.str_meal_time);
            sb.append(orderBean.tangshi_arr.meal_time);
            sb.append("\n");
        }
        sb.append(str_pay_time);
        sb.append(orderBean.pay_success_date);
        sb.append("\n");

        sb.append(str_pos_id);
        sb.append("：");
        sb.append(orderBean.pos_history_id);
        sb.append("\n");

        sb.append(str_order_number);
        sb.append("：");
        String need_sn=PrintUtils.getNeedSN(orderBean);
        sb.append(need_sn);
        sb.append("\n");
        esc.addText(sb.toString());

        esc.addPrintAndLineFeed();


        esc.addSelectJustification( EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintingPositionForHRICharacters( EscCommand.HRI_POSITION.BELOW);
        esc.addSetBarcodeHeight((byte) 80);
        esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(dineActivity));
        // The barcode encodes the same need_sn printed as text above, in CODE128 set B, at a
        // height of 80 dots.
        esc.addCODE128(esc.genCodeB(need_sn));

        esc.addSelectJustification( EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        sb.setLength(0);
        sb.append("\n");
        // strReprint marks this copy in bold double size below the barcode.
        sb.append(strReprint);

        esc.addText(sb.toString());
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time=sDateFormat.format(new Date());
        esc.addText("\n\n"+str_print_time+time);
        esc.addText("\n");

        if(CommonFileds.currentPos!=null){
            PrintUtils.printHeaderOrFooter(false,CommonFileds.currentPos,esc,dineActivity.iv_printer_footer,
                    CommonFileds.currentPos.footer_img,CommonFileds.currentPos.footer);
        }

        esc.addSelectJustification( EscCommand.JUSTIFICATION.CENTER);
        esc.addText("\npowered by www.storganiser.com\n");
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();
        MyPrinter.getInstance(dineActivity).print(esc);
    }

    // Cuts the refund amount to at most two decimals, keeping a leading minus sign
    private String getTuikuanString(OrderHistoryResponse.RefundMethod item) {
        // Truncates rather than rounds: "-12.345" gives "-12.34". With fewer than two decimals, as
        // in "12.3", substring runs past the end and throws. The exception is caught and the value
        // is kept as it was. A price containing "-" always loses its first character, and "-" is
        // put back in front.
        String price=item.price;
        if(price.contains("-")){
            price=price.substring(1);
            if(price.contains(".")){
                try {
                    price=price.substring(0,price.indexOf(".")+3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            price="-"+price;
        }else{
            if(price.contains(".")){
                try {
                    price=price.substring(0,price.indexOf(".")+3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return price;
    }

    //拼接订单商品明细
    private String getGoodsStrFromGoods(StringBuffer sb, OrderHistoryResponse.OrderBean orderBean) {
        // Clears the shared buffer. Anything the caller left in it is lost.
        sb.setLength(0);
        ArrayList<OrderHistoryResponse.OrderGoodsBean> alGoodsBean = orderBean.items;
        for (OrderHistoryResponse.OrderGoodsBean goodsBean : alGoodsBean) {
            String str_name = "";
            String str_goods_num = "";
            String str_total_money = "";
            String str_temp = "";
            //内容、数量、总价

            str_total_money = CommonUtils.doubleToString(goodsBean.total_price);

            // The type name is added only when it is not blank, e.g. "Noodles(Large)". Both
            // branches build the quantity text the same way.
            if (goodsBean.goods_type_name != null && goodsBean.goods_type_name.trim().length() > 0) {
                str_name = goodsBean.goods_name + "(" + goodsBean.goods_type_name.trim() + ")";
                str_goods_num = goodsBean.goods_qty + " " + goodsBean.unitname;
                str_temp = PrintUtils.printThreeData2(dineActivity, str_name, str_goods_num, str_total_money, maxMiddle, maxRight, false);
            } else {
                str_name = goodsBean.goods_name;
                str_goods_num = goodsBean.goods_qty + " " + goodsBean.unitname;
                str_temp = PrintUtils.printThreeData2(dineActivity, str_name, str_goods_num, str_total_money, maxMiddle, maxRight, false);
            }
            sb.append(str_temp + "\n");


            // The weight line prints only when both weight and unit price are positive, e.g. 0.5 x
            // 40 = 20.
            if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {
                String str_weight = goodsBean.weightqty + " x " + goodsBean.weightprc + dineActivity.str_rmb_flag.trim() + " = " + CommonUtils.doubleToString(goodsBean.weightqty * goodsBean.weightprc);
                sb.append(str_weight + "\n");
            }

            //打印套餐里面的商品
            if (goodsBean.is_set_meal == 1 && goodsBean.set_meal_list != null) {
                ArrayList<OrderHistoryResponse.InnerOrderGoodsBean> alInnerGoods = goodsBean.set_meal_list;
                for (OrderHistoryResponse.InnerOrderGoodsBean innerGoodsBean : alInnerGoods) {
                    String str_inner_goods_name = PrintUtils.resetGoodsName(innerGoodsBean.goods_name, 0, goodsBean.goods_id);
                    String str_inner_goods_num = innerGoodsBean.goods_qty + " " + innerGoodsBean.unitname;
                    String str_inner_total_money = CommonUtils.doubleToString(innerGoodsBean.total_price);
                    String str_goods = PrintUtils.printThreeData2(dineActivity, str_inner_goods_name, str_inner_goods_num, str_inner_total_money, maxMiddle, maxRight, false);
                    sb.append(str_goods + "\n");

                    if (innerGoodsBean.str_specification != null && innerGoodsBean.str_specification.trim().length() > 0) {
                        String str_inner_temp = "  " + innerGoodsBean.str_specification.trim();
                        sb.append(str_inner_temp + "\n");
                    }
                }
            }
            // Line remarks print as 【label】 and then the text, with commas swapped for the "、"
            // list mark.
            if (goodsBean.caption_str != null && goodsBean.caption_str.trim().length() > 0) {
                sb.append("【");
                sb.append(str_remarks);
                sb.append("】");
                String str_goods_remarks = goodsBean.caption_str.trim();
                str_goods_remarks = str_goods_remarks.replaceAll(",", "、");
                sb.append(str_goods_remarks);
                sb.append("\n");
            }
            // Each item ends with a blank line, so items are separated by an empty row.
            sb.append("\n");
        }
        String str_order = sb.toString();
        if (alGoodsBean == null || alGoodsBean.size() == 0) {
            str_order = dineActivity.sessionManager.getValue(orderBean.parent_order_sn) + "\n";
        } else {
            // Cuts only the last "\n". The final item's blank line goes, but its own line break
            // stays.
            str_order = str_order.substring(0, str_order.lastIndexOf("\n"));
        }
        return str_order;
    }

    private String getCouponStr(StringBuffer sb, OrderHistoryResponse.OrderBean orderBean) {
        sb.setLength(0);
        ArrayList<OrderHistoryResponse.CardInfo> alCardBeans = orderBean.card_info;
        // Each voucher line ends with "\n". An empty list still returns a single "\n" (see below).
        for (OrderHistoryResponse.CardInfo cardBean : alCardBeans) {
            String str_name = "";
            if (cardBean.goods_name != null && cardBean.goods_name.trim().length() != 0) {
                str_name = cardBean.goods_name.trim();
            } else {
                str_name = cardBean.user_voucher_id + "";
            }
            if (cardBean.discount > 0) {
                // A fractional discount is shown as a percent, e.g. 0.15 prints as 15%.
                str_name = str_name + "   " + CommonUtils.doubleToString2(cardBean.discount * 100) + "%";
            }
            String str_price = "-" + CommonUtils.doubleToString(Math.abs(cardBean.base_price));
            String str_temp = PrintUtils.printTwoData(dineActivity, str_name, str_price, true);
            sb.append(str_temp + "\n");
        }
        String str_coupon = sb.toString();
        if (!str_coupon.endsWith("\n")) {
            str_coupon = str_coupon + "\n";
        }
        return str_coupon;
    }

    private String getCouponStr(StringBuffer sb, double total_transferd, int ratio) {
        sb.setLength(0);
        for (GetCardBySn.CardBean cardBean : cardBeans
                ) {
            String str_name = "";
            if (cardBean.goods_name != null && cardBean.goods_name.trim().length() != 0) {
                str_name = cardBean.goods_name.trim();
            } else {
                str_name = cardBean.user_voucher_id + "";
            }
            if (cardBean.discount > 0) {
                str_name = str_name + "   " + CommonUtils.doubleToString2(cardBean.discount * 100) + "%";
                // A percentage card also stores its deductMoney as discount times the transferred
                // total. With a discount of 0.1 on 200, deductMoney becomes 20 and the line shows
                // "-" and 20. A fixed-value card (discount 0) keeps and shows its own deductMoney.
                cardBean.deductMoney = cardBean.discount * total_transferd;
            }
            String str_price = "-" + CommonUtils.doubleToString(Math.abs(cardBean.deductMoney));
            // A ratio of 2 lays the columns out for double-width text, which is the size these
            // lines are printed at.
            String str_temp = PrintUtils.printTwoDataK(dineActivity, str_name, str_price, ratio);
            sb.append(str_temp + "\n");
        }
        String str_coupon = sb.toString();
        if (!str_coupon.endsWith("\n")) {
            str_coupon = str_coupon + "\n";
        }
        return str_coupon;
    }

    //get the data joined by \n
    private String getStampaStr(StringBuffer sb, int ratio) {
        sb.setLength(0);
        for (CartDetails.MyStampaBean cardBean : stampaBeans
                ) {
            String str_name = "";
            if (cardBean.goods_name != null && cardBean.goods_name.trim().length() != 0) {
                str_name = cardBean.goods_name.trim();
            } else {
                str_name = cardBean.user_voucher_id + "";
            }
            // Stamp lines have an empty price column. Only the name is shown.
            String str_price = "";
            String str_temp = PrintUtils.printTwoDataK(dineActivity, str_name, str_price, ratio);
            sb.append(str_temp + "\n");
        }
        String str_coupon = sb.toString();
        if (!str_coupon.endsWith("\n")) {
            str_coupon = str_coupon + "\n";
        }
        return str_coupon;
    }

    //get the data joined by \n
    private String getStampaStr1(StringBuffer sb, int ratio, ArrayList<CartDetails.StampaGroupBean> alGroupBean) {
        sb.setLength(0);
        for (CartDetails.StampaGroupBean cardBean : alGroupBean
                ) {
            String str_name = "";
            if (cardBean.goods_name != null && cardBean.goods_name.trim().length() > 0) {
                str_name = context.getString(R.string.str_use_something1, cardBean.goods_name);
            }
            // The right column shows how many stamps are in the group, followed by the unit word.
            String str_price = cardBean.item.size() + context.getString(R.string.str_unit);
            String str_temp = PrintUtils.printTwoDataK(dineActivity, str_name, str_price, ratio);
            sb.append(str_temp + "\n");
        }
        String str_coupon = sb.toString();
        if (!str_coupon.endsWith("\n")) {
            str_coupon = str_coupon + "\n";
        }
        return str_coupon;
    }

    private String getSeperateStr(StringBuffer sb, ArrayList<OrderHistoryResponse.ZFTZBean> alSeperateBeans) {
        sb.setLength(0);
        // The payment heading is always printed, even when no split amount follows it.
        String str_cash = str_payment + "\n";
        sb.append(str_cash);
        for (OrderHistoryResponse.ZFTZBean payBean : alSeperateBeans
                ) {
            // Split-payment entries with a zero or negative price are skipped.
            if (payBean.price > 0) {
                String str_name = payBean.pay_name;
                String str_price = "" + CommonUtils.doubleToString(payBean.price);
                String str_temp = PrintUtils.printTwoData(context, str_name, str_price, false);
                sb.append(str_temp + "\n");
            }
        }
        String str_separate = sb.toString();
        sb.setLength(0);
        if (!str_separate.endsWith("\n")) {
            str_separate = str_separate + "\n";
        }
        return str_separate;
    }

    private void printOrder() {
        // Message 10 is posted before the receipt is built, and 8 after the job is handed to the
        // printer.
        handler.sendEmptyMessage(10);
        // Runs before currentRecord.total_transferd is read for the totals, service charge and
        // coupon lines.
        setTotalTransferd();
        //set gap
        String divider = PrintUtils.getDividerStr(dineActivity);
        divider = divider + "\n";
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        if (CommonFileds.currentPos != null) {
            PrintUtils.printHeaderOrFooter(true, CommonFileds.currentPos, esc, dineActivity.iv_printer_header,
                    CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        //set font size
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        // The header block (order title, location, meal number and store name) prints at double
        // width and height.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        sb.setLength(0);
        sb.append("<" + dineActivity.str_order_menu + ">");
        sb.append("\n");
        sb.append(dineActivity.str_location);
        sb.append(": ");
        // Only a null category is dropped. An empty one still prints the " - " separator.
        if (index_info.table_cate_name == null) {
            sb.append(index_info.table_name);
        } else {
            sb.append(index_info.table_cate_name + " - " + index_info.table_name);
        }

        String last4_table_flag_sn = "";
        try {
            // The meal number is the last four characters of table_flag_sn. If the value is null
            // or shorter than four characters, the exception is swallowed and the meal number
            // prints empty.
            last4_table_flag_sn = index_info.table_flag_sn.substring(index_info.table_flag_sn.length() - 4);
        } catch (Exception e) {
        }
        sb.append("\n");
        sb.append(dineActivity.str_meal_number);
        sb.append(": ");
        sb.append(last4_table_flag_sn);
        sb.append("\n");
        sb.append("\n");
        sb.append(CommonUtils.getPrintStoreName() + "\n\n");
        esc.addText(sb.toString());
        sb.setLength(0);

        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);


        //订单备注
        if (index_info.remark != null && index_info.remark.trim().length() > 0) {
            String str_remark = CommonUtils.replaceSpecBlankStr(index_info.remark);
            esc.addText(dineActivity.str_remarks + ":" + str_remark);
            esc.addText("\n");
        }
        //客户姓名
        if (index_info.user_name != null && index_info.user_name.trim().length() > 0) {
            String str_user_name = CommonUtils.replaceSpecBlankStr(index_info.user_name);
            esc.addText(dineActivity.str_customer_name + ":" + str_user_name);
            esc.addText("\n");
        }
        //客户电话
        if (index_info.phone != null && index_info.phone.trim().length() > 0) {
            String phone = CommonUtils.replaceSpecBlankStr(index_info.phone);
            esc.addText(dineActivity.str_customer_phone + ":" + phone);
            esc.addText("\n");
        }
        //客户邮箱
        if (index_info.eamil != null && index_info.eamil.trim().length() > 0) {
            String email = CommonUtils.replaceSpecBlankStr(index_info.eamil);
            esc.addText(dineActivity.str_email + ":" + email);
            esc.addText("\n");
        }
        //客户地址
        if (index_info.address != null && index_info.address.trim().length() > 0) {
            String address = CommonUtils.replaceSpecBlankStr(index_info.address);
            esc.addText(dineActivity.str_addr + ":" + address);
            esc.addText("\n");
        }
        //取餐时间
        if (index_info.meal_pick_up_time != null && index_info.meal_pick_up_time.trim().length() > 0 && !index_info.meal_pick_up_time.contains("0000")) {
            String meal_pick_up_time = CommonUtils.replaceSpecBlankStr(CommonUtils.getIsTodayTime(dineActivity.currentDineRecord.meal_pick_up_time));
            esc.addText(dineActivity.str_pick_up_time + ":" + meal_pick_up_time);
            esc.addText("\n");
        }


        //自定义参数
        ArrayList<RmkBean> alRmkRecordBean = index_info.rmkname_arr;
        if (alRmkRecordBean != null) {
            for (RmkBean recordBean : alRmkRecordBean
                    ) {
                String rmkname = recordBean.name;
                String rmkvalue = recordBean.value;
                // A custom field prints only when both its name and its value are present.
                if (rmkname != null && rmkvalue != null) {
                    esc.addText(rmkname + ":" + rmkvalue);
                    esc.addText("\n");
                }
            }
        }

        //add divider
        esc.addText(divider);

        sb.setLength(0);
        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        if (CommonFileds.currentChecker.cashier_username != null && CommonFileds.currentChecker.cashier_username.trim().length() > 0) {
            sb.append(dineActivity.str_waiter);
            sb.append("：");
            sb.append(CommonFileds.currentChecker.cashier_username.trim());
            sb.append("\n");
        }
        //service tab
        if (CommonFileds.currentPos.pos_name != null && CommonFileds.currentPos.pos_name.trim().length() > 0) {
            sb.append(dineActivity.str_service_tab);
            sb.append("：");
            sb.append(CommonFileds.currentPos.pos_name.trim());
            sb.append("\n");
        }
        //add kitchen order time
        String kitchen_time = index_info.meal_time;
        sb.append(dineActivity.str_kitchen_time + "：");
        // With no recorded kitchen time, the current time at printing is used instead.
        if (kitchen_time != null && kitchen_time.trim().length() != 0) {
            sb.append(kitchen_time);
        } else {
            sb.append(sdf.format(new Date()));
        }
        sb.append("\n");
        esc.addText(sb.toString());

        //add divider
        esc.addText(divider);
        sb.setLength(0);
        //打印商品
        String allGoods = getGoodsStr(sb);

        //打印商品
        esc.addText(allGoods);
        //add divider
        esc.addText(divider);

        //打印商品总数、总价
        int goods_count = 0;
        // The item count is the sum of goods_qty over the transferred cart lines, not the number
        // of lines.
        for (LocalCartBean cartBean : transferdBeans
                ) {
            goods_count += cartBean.goods_qty;
        }
        double goods_total_price = customerBean.currentRecord.total_transferd;
        String total_price = CommonUtils.doubleToString(goods_total_price);
        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        String goods_total_count = dineActivity.str_total_count + " " + goods_count + " " + dineActivity.str_item;
        esc.addText(PrintUtils.printTwoDataK(context, goods_total_count, total_price, 2));
        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText("\n");

        //add divider
        esc.addText(divider);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        //打印服务费金额
        double service_charge = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
        // service_charge is a rate applied to the transferred total. For example, 100 at 0.1 gives
        // 10.
        String str_service_charge = CommonUtils.doubleToString(customerBean.currentRecord.total_transferd * service_charge);
        String str_coupons_price = CommonUtils.doubleToString(customerBean.currentRecord.deductMoney);
        if (service_charge > 0) {
            esc.addText(PrintUtils.printTwoDataK(dineActivity, dineActivity.str_service_charge, str_service_charge, 2) + "\n");
        }

        // Voucher lines print only when there is a deduction. getCouponStr recomputes each card's
        // deductMoney from the same goods total.
        if (customerBean.currentRecord.deductMoney > 0) {
            esc.addText("\n");
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            sb.setLength(0);
            String all_coupons = getCouponStr(sb, goods_total_price, 2);
            esc.addText(all_coupons);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        }
        //打印优惠券金额
        if (stampaBeans != null && stampaBeans.size() > 0) {

            esc.addText("\n");
            // Stamps are grouped first, so each group prints as one line with its count.
            ArrayList<CartDetails.StampaGroupBean> alGroupBean = CommonUtils.getStampaGroup(stampaBeans);

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            String all_coupons = getStampaStr1(sb, 2, alGroupBean);

            // The size set here, not the one before getStampaStr1, is the one that applies to the
            // stamp text.
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(all_coupons);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(divider);
        }

        // The total is rebuilt from the formatted strings, so it matches the printed subtotal and
        // service charge. For example, 100 + 10 - 15 = 95.
        double total_money = Double.parseDouble(total_price) + Double.parseDouble(str_service_charge) - customerBean.currentRecord.deductMoney;
        total_money = CommonUtils.getSS(dineActivity.num_type,total_money);
        // Deductions larger than the bill give a total of 0, never a negative amount.
        if (total_money <= 0) {
            total_money = 0;
        }

        //分单支付的单人需要支付的金额
        esc.addText("\n");
        //添加支付金额
        //设置字体大小
        int people_num = index_info.people;
        // The per-person share is computed only for more than one person, e.g. 95 / 2 = 47.5.
        // Otherwise it is 0 and the line below is not printed.
        double every_money = people_num > 1 ? total_money / people_num : 0;
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        String str_total = dineActivity.str_total;
        String str_print_money = CommonUtils.doubleToString(total_money);
        str_total = PrintUtils.printTwoDataK(dineActivity, str_total, str_print_money, 2);
        if (people_num > 1) {
            // An extra blank line leaves room for the people and average line that follows.
            esc.addText(str_total + "\n\n");
        } else {
            esc.addText(str_total + "\n");
        }

        //设置字体大小
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        String str_number = dineActivity.str_people_number1 + " " + people_num + " / " + dineActivity.str_average + " " + CommonUtils.doubleToString(every_money);
        if (people_num > 1) {
            esc.addText(str_number + "\n");
        }
        esc.addText(divider);

        String print_time = dineActivity.str_print_time + "：" + sdf.format(new Date());
        esc.addText(print_time);

        esc.addPrintAndFeedLines((byte) 2);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

        sb.setLength(0);
        // Location and meal number are repeated in large type at the bottom of the ticket.
        sb.append(dineActivity.str_location);
        sb.append(": ");
        if (index_info.table_cate_name == null) {
            sb.append(index_info.table_name);
        } else {
            sb.append(index_info.table_cate_name + " - " + index_info.table_name);
        }
        sb.append("\n");
        sb.append(dineActivity.str_meal_number);
        sb.append(": ");
        sb.append(last4_table_flag_sn);
        sb.append("\n");
        esc.addText(sb.toString());
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

        esc.addPrintAndFeedLines((byte) 1);
        //居中
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        //设置条形码的位置
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        //高度
        esc.addSetBarcodeHeight((byte) 80);
        //条码的宽度
        esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(dineActivity));
        String orderNo = index_info.table_flag_sn;
        // The order number is converted with genCodeB before addCODE128 prints it, so the barcode
        // is encoded in code set B.
        String orderNo_print = esc.genCodeB(orderNo);
        esc.addCODE128(orderNo_print);

        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        // Voucher text is left-aligned. Centering is turned back on afterwards for the footer.
        CommonUtils.getVoucherStr(dineActivity, esc, sb, customerBean.currentRecord.memberBean);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        if (CommonFileds.currentPos != null) {
            PrintUtils.printHeaderOrFooter(false, CommonFileds.currentPos, esc, dineActivity.iv_printer_footer,
                    CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("powered by www.pos-vendor.example\n\n");

        // Paper is fed before the cut so the last lines clear the cutter.
        esc.addPrintAndFeedLines((byte) 3);
        //切纸
        esc.addCutPaper();
        //发送打印
        MyPrinter.getInstance(dineActivity).print(esc);

        handler.sendEmptyMessage(8);
    }

    private String getGoodsStr(StringBuffer sb) {
        // The caller's buffer is reused and cleared first, so its previous content is lost.
        sb.setLength(0);
        PrintUtils.getDividerStr(context);
        for (int i = 0; i < transferdBeans.size(); i++) {
            LocalCartBean bean = transferdBeans.get(i);
            // Unit price depends on the customer and on the base, rent and promotion prices,
            // multiplied by quantity.
            String priceResult = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(customerBean,bean.base_price, bean.rent_price, bean.cuxiao_price) * bean.goods_qty));

            String goods_name = PrintUtils.resetMenuGoodsName(bean);
            sb.append(PrintUtils.printThreeData2(dineActivity, "□ " + goods_name, bean.goods_qty + " " + bean.sale_unit_name, priceResult, maxMiddle,maxRight, false) + "\n");

            //按重量计价反显数据
            if (bean.weightqty > 0 && bean.weightprc > 0) {
                String currencyResult = bean.weightqty + " x " + bean.weightprc + dineActivity.str_rmb_flag.trim() + " = " + CommonUtils.doubleToString(bean.weightqty * bean.weightprc);
                sb.append(currencyResult + "\n");
            }

            //餐饮规格反显数据
            if (bean.dietTypeBeans != null && bean.dietTypeBeans.size() > 0) {
                for (DietTypeBean bean1 : bean.dietTypeBeans) {
                    if (bean1.sm_rule_list != null && bean1.sm_rule_list.size() > 0) {
                        for (FoodTypeBean bean2 : bean1.sm_rule_list) {
                            // Spec quantities scale with the item quantity. A spec count of 2 on 3
                            // items prints and prices 6.
                            priceResult = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(customerBean,bean2.shop_price, bean2.rent_price, 0) * bean2.count*bean.goods_qty));
                            sb.append(PrintUtils.printThreeData2(dineActivity, "□ * " + bean2.goods_name, CommonUtils.getWeightFormat1(bean2.count*bean.goods_qty) + " " + bean2.sale_unit_name, priceResult, maxMiddle,maxRight, false) + "\n");
                            if (bean2.str_specification != null && bean2.str_specification.trim().length() > 0) {
                                sb.append("  " + bean2.str_specification.trim() + "\n");
                            }
                        }
                    }
                }
            }

            if (bean.str_goods_tags != null && bean.str_goods_tags.trim().length() > 0) {
                // "remark：" (full-width colon) in the tag text is rewritten as "【remark】" for the
                // ticket.
                sb.append(bean.str_goods_tags.replace(dineActivity.str_remarks + "：", "【" + dineActivity.str_remarks + "】"));
                sb.append("\n");
            }

            if (i != transferdBeans.size() - 1) {
                sb.append("\n");
            }

        }
        sb.append("\n");
        // The loop leaves a blank line only between items. The "\n" appended above is cut off
        // again here. With no items, sb is "\n", this gives "", and the check below turns it into
        // a single "\n".
        String print_goods_str = sb.substring(0, sb.lastIndexOf("\n"));
        if (!print_goods_str.endsWith("\n")) {
            print_goods_str = print_goods_str + "\n";
        }
        return print_goods_str;
    }

    public void showFlavorView(Object obj, boolean isNew) {
        if (isLimitCanChangePrice()) {
            return;
        }
        if (locked()){
            return;
        }
        ArrayList<TangShiTag> alTags = null;
        try {
            // The selected item's tags come from the local goods table. If the item is no longer
            // there, the panel is hidden and nothing else changes, including isNew.
            QueryBuilder queryBuilder = dataBaseHelper.getLastDao(GoodsBean.class).queryBuilder();
            if (choosedAdapter != null && choosedAdapter.selectedBean != null && choosedAdapter.selectedBean.goods_id > 0) {
                queryBuilder.where().eq("goods_id", choosedAdapter.selectedBean.goods_id);
                GoodsBean goodbean = (GoodsBean) queryBuilder.queryForFirst();
                if (goodbean == null) {
                    view_flavor.setVisibility(View.GONE);
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_un_searched_goods);
                    return;
                }
                alTags = gson.fromJson(goodbean.tangshi_tag_str, new TypeToken<List<TangShiTag>>() {
                }.getType());
            }
        } catch (Exception e) {
            view_flavor.setVisibility(View.GONE);
            MyToast.showToastInCenter(dineActivity, e.getMessage());
            return;
        }
        this.isNew = isNew;
        mobileVertical();
        view_flavor.setVisibility(View.VISIBLE);
        alTangshiTagAll.clear();
        try {
            if (obj instanceof GoodsBean) {
                GoodsBean goodsBean = ((GoodsBean) obj);
                tv_mark.setText(goodsBean.goods_name + " " + dineActivity.str_remarks);

                // A non-empty json_tag_all on a GoodsBean replaces the tags read from the
                // database.
                if (goodsBean.json_tag_all != null && !goodsBean.json_tag_all.equals("")) {
                    alTags = gson.fromJson(goodsBean.json_tag_all, new TypeToken<List<TangShiTag>>() {
                    }.getType());
                }
                // The price-change icons appear only for items that are not weighed and allow
                // price changes at the POS.
                if (goodsBean.is_weigh == 0 && goodsBean.is_pos_change_price == 1) {
                    iv_current_price_goods.setVisibility(View.VISIBLE);
                    iv_current_price.setVisibility(View.VISIBLE);
                } else {
                    iv_current_price_goods.setVisibility(View.GONE);
                    iv_current_price.setVisibility(View.GONE);
                }
            } else if (obj instanceof LocalCartBean) {
                LocalCartBean localCartBean = ((LocalCartBean) obj);
                tv_mark.setText(localCartBean.goods_name + " " + dineActivity.str_remarks);
                // The existing cart note is loaded with the cursor at its end, so taps on tags
                // append to it.
                if (localCartBean != null && localCartBean.str_cart_goods_tags != null
                        && localCartBean.str_cart_goods_tags.length() > 0) {
                    String str_goods_tags = localCartBean.str_cart_goods_tags;
                    et_flavor.setText(str_goods_tags);
                    et_flavor.requestFocus();
                    et_flavor.setSelection(str_goods_tags.length());
                } else {
                    et_flavor.setText("");
                    et_flavor.requestFocus();
                    et_flavor.setSelection(0);
                }
                if (localCartBean.is_weigh == 0 && localCartBean.is_pos_change_price == 1) {
                    iv_current_price_goods.setVisibility(View.VISIBLE);
                    iv_current_price.setVisibility(View.VISIBLE);
                } else {
                    iv_current_price_goods.setVisibility(View.GONE);
                    iv_current_price.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            view_flavor.setVisibility(View.GONE);
            MyToast.showToastInCenter(dineActivity, e.getMessage());
        }
        // If no tag source gave a list, an empty one is used, and the shop tag header is hidden.
        if (alTags == null) {
            alTags = new ArrayList<>();
        }
        getGoodTag();
        if (alTags.size() == 0) {
            tv_shop_common.setVisibility(View.GONE);

        } else {
            tv_shop_common.setVisibility(View.VISIBLE);
        }
        alTangshiTagAll.addAll(alTags);

        flavorAdapter = new FlavorAdapter(dineActivity, alTangshiTagAll, this);
        recycleView_flavor.setAdapter(flavorAdapter);
        flavorAdapter.notifyDataSetChanged();
        getStoresTag();
    }

    /**
     * 刷新本店公仓刻录
     */
    private void storeCommonAdapterRefresh(List<TangShiTag> tangshi_stores_tag, String tangshi_stores_tag_str) {
        alTangshiTagAll_store.clear();
        // The activity's cached store tags take precedence over both arguments. Returning early
        // keeps the header visible.
        if (dineActivity != null && dineActivity.dineactivity_alTangshiTagAll_store != null
                && dineActivity.dineactivity_alTangshiTagAll_store.size() > 0) {
            alTangshiTagAll_store.addAll(dineActivity.dineactivity_alTangshiTagAll_store);
            flavorAdapter_store.notifyDataSetChanged();
            tv_dian_common.setVisibility(View.VISIBLE);
            return;
        }
        if (tangshi_stores_tag != null && tangshi_stores_tag.size() > 0) {
            alTangshiTagAll_store.addAll(tangshi_stores_tag);
            flavorAdapter_store.notifyDataSetChanged();
        } else if (tangshi_stores_tag_str != null && tangshi_stores_tag_str.length() > 0) {
            List<TangShiTag> list = gson.fromJson(tangshi_stores_tag_str, new TypeToken<List<TangShiTag>>() {
            }.getType());
            alTangshiTagAll_store.addAll(list);
            flavorAdapter_store.notifyDataSetChanged();
        }

        if (alTangshiTagAll_store.size() == 0) {
            tv_dian_common.setVisibility(View.GONE);

        } else {
            tv_dian_common.setVisibility(View.VISIBLE);
        }
    }

    public void addToEditText(String flavor) {
        String dishes = et_flavor.getText().toString();
        if (et_flavor.hasFocus()) {
            int index = et_flavor.getSelectionStart();
            Editable editable = et_flavor.getEditableText();
            // A cursor strictly inside the text inserts the tag there with no separator. A cursor
            // at the end, or no selection, appends it after a space when the text is not empty.
            if (index >= 0 && index < editable.length()) {
                editable.insert(index, flavor);

            } else {
                if (dishes != null && dishes.length() > 0) {
                    editable.append(" " + flavor);
                } else {
                    editable.append(flavor);
                }
            }
        } else {
            // Without focus, the tag is appended after a space, the text is replaced, and the
            // cursor moves to the end.
            if (dishes != null && dishes.length() > 0) {
                dishes += " ";
                dishes += flavor;
            } else {
                dishes = flavor;
            }
            et_flavor.setText(dishes);
            et_flavor.clearFocus();
            et_flavor.requestFocus();
            et_flavor.setSelection(dishes.length());
        }

    }


    /**
     * 提示是否删除已转入厨房的记录
     */
    public void operTransferdTip(LocalCartBean dataBean, Object position) {
        if (isLimitCanChangePrice()) {
            return;
        }
        if (locked()){
            return;
        }
        // Items with cartstatus_id 1 get the transferred-to-kitchen warning. Others get an
        // HTML-formatted delete prompt naming the goods. Both use dialog id 3 and pass position
        // through.
        if (dataBean.cartstatus_id == 1) {
            // Cleared before either prompt opens, so a confirm here is not taken as a transfer
            // submit.
            operTransferSubmit = false;
            promptDialog.showDialog(3, position, null, dineActivity.str_opertransferd_tip, CommonFileds.DialogType.TYPE_CONFIRM);
        } else {
            operTransferSubmit = false;
            String goods_name = dataBean.goods_name;
            String msg = context.getString(R.string.str_del_member, goods_name);
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(3, position, null, msg, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    public void closeTip() {
        try {
            DineChooseFragment chooseFragment = DineChooseFragment.this;
            dineActivity.dineFragment.currentDineBean.lastFragment = chooseFragment;
            // 获取所有需要转出的项目
            getTransferChoosedBeansNoAdapter();

            // Records of type 2 skip the kitchen checks entirely and only change the table and go
            // back.
            if (customerBean.currentDineRecord.type != 2) {
                String transfer_kitchen_way = LocalPreference.getInstance(context).getString("transfer_kitchen_way");
                // 转厨方式-》net
                if (transfer_kitchen_way != null && transfer_kitchen_way.equals("net")) {
                    if (transferChoosedBeans.size() > 0) {
                        transferToKitchen(false, true);
                    } else {
                        dineActivity.dineFragment.doChangeTable();
                        dineActivity.changeAndBack();
                        promptDialog.setCanceledOnTouchOutside(false);
                    }
                } else {
                    if (transferChoosedBeans.size() > 0) {
                        closeFraFlag = true;
                        boolean only_cai;
                        try {
                            int pay_type_cd = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type;
                            int orderStatus = dineActivity.dineFragment.currentDineBean.currentDineRecord.status;
                            int pay_id = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_id;

                            // pay_id 10 with status 1 counts as paid, in addition to pay_type 1
                            // with status 5 or 6.
                            boolean paidByPayId10 = pay_id == 10 && (orderStatus == 1);

                            boolean payed = pay_type_cd == 1 && (orderStatus == 5 || orderStatus == 6 || paidByPayId10);

                            only_cai = payed;
                        } catch (Exception e) {
                            only_cai = false;
                        }
                        // Paid orders, locked tables and noPassKitchenBack() all leave without
                        // asking. Only the remaining cases show the prompt listing the items not
                        // yet sent to the kitchen.
                        if (only_cai || locked() || noPassKitchenBack()) {
                            dineActivity.changeAndBack();
                        } else {
                            String msg = context.getString(R.string.str_has_no_kitchen_tip, getAlNamesStr());
                            jiaoqiTipPromptDialog.showDialog(msg, CommonFileds.DialogType.TYPE_OTHER_CONFIRM);
                        }
                    } else {
                        dineActivity.changeAndBack();
                    }
                }
            } else {
                dineActivity.dineFragment.doChangeTable();
                dineActivity.changeAndBack();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void backLastPage() {
        // The first back after printing is consumed here: the flag is reset and the page stays
        // open. The next back proceeds.
        if (clickPrintOrder) {
            clickPrintOrder = false;
            return;
        }
        if (dineActivity.getOrderType() == DineActivity.OrderType.ORDER_TAGNSHI) {
            dineActivity.dineFragment.doChangeTable();
        } else if (!dineActivity.is_callback && !customerBean.currentDineRecord.isAuto) {
            dineActivity.getUnConfirmedOrders();
        }
        dineActivity.changeAndBack();
    }

    /**
     * 移除悬浮框
     */
    public void closeMFloatLayout() {
        if (mFloatLayout != null) {
            try {
                // WindowManager.removeView throws if the view is not attached, for example on a
                // second call, since mFloatLayout is kept. The flag is set only when removal
                // succeeds.
                mWindowManager.removeView(mFloatLayout);
                is_click_float_dialog = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 通知服务器离开当前桌的锁
     */
    public void doneLockLeave() {
        LockLeave.LockLeaveRequest request = new LockLeave.LockLeaveRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        request.pos_id = CommonFileds.currentPos.pos_id;
        // lock_id is sent only when a positive one is held; otherwise the request field keeps its
        // default.
        if (lock_info != null && lock_info.lock_id > 0) {
            request.lock_id = lock_info.lock_id;
        }
        gson.toJson(request);
        Call<BaseResponse> call = dineActivity.mAPIService.lockLeave(dineActivity.sessionId, request);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse responseT = response.body();
                if (responseT != null) {
                    // Status -5 means the session is no longer valid, so the user is sent to log
                    // in again.
                    if (responseT.status == -5) {
                        MyToast.showToastInCenter(dineActivity, responseT.msg);
                        CommonUtils.reLogin(dineActivity);
                    } else if (responseT.status == 1) {
                        Log.e("LEAVE", request.table_flag + "");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * 从无锁切换到有锁
     */
    private void fromUnlockToLock() {
        LockSwitch.LockSwitchRequest request = new LockSwitch.LockSwitchRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        request.pos_id = CommonFileds.currentPos.pos_id;
        if (lock_info != null && lock_info.lock_id > 0) {
            request.lock_id = lock_info.lock_id;
        }
        gson.toJson(request);
        Call<LockSwitch.LockSwitchResponse> call = dineActivity.mAPIService.lockSwitch(dineActivity.sessionId, request);
        call.enqueue(new Callback<LockSwitch.LockSwitchResponse>() {
            @Override
            public void onResponse(Call<LockSwitch.LockSwitchResponse> call, Response<LockSwitch.LockSwitchResponse> response) {
                LockSwitch.LockSwitchResponse responseT = response.body();
                if (responseT != null) {
                    if (responseT.status == -5) {
                        MyToast.showToastInCenter(dineActivity, responseT.msg);
                        CommonUtils.reLogin(dineActivity);
                    } else if (responseT.status == 1) {
                        // A success without lock_info clears the local lock. Other statuses keep
                        // it and only show the server message if there is one.
                        if (responseT.lock_info != null) {
                            refreshLockMsg(responseT.lock_info);
                        } else {
                            lock_info = null;
                        }
                    } else {
                        if (responseT.msg != null && responseT.msg.trim().length() > 0) {
                            MyToast.showToastInCenter(context, responseT.msg.trim());
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<LockSwitch.LockSwitchResponse> call, Throwable t) {
                // A failed switch drops the local lock info.
                lock_info = null;
            }
        });
    }

    /**
     * When btn_sure does not exist, the same enable state and background go to btn_transfer
     * instead.
     */
    private void setBtnsureEnable(boolean flag) {
        if (btn_sure != null) {
            if (flag) {
                btn_sure.setEnabled(true);
                btn_sure.setBackgroundResource(R.drawable.bg_f7b500);
            } else {
                btn_sure.setEnabled(false);
                btn_sure.setBackgroundResource(R.drawable.bg_disable);
            }
        } else {
            if (flag) {
                btn_transfer.setEnabled(true);
                btn_transfer.setBackgroundResource(R.drawable.bg_f7b500);
            } else {
                btn_transfer.setEnabled(false);
                btn_transfer.setBackgroundResource(R.drawable.bg_disable);
            }
        }

    }

	public void updateShoppingCartMsg(boolean isNeedToSetGoodsPrice) {
		// Recalculation only runs while the current dine record has status 1. Otherwise the cart
		// count, total and deduction keep their last values.
		if (customerBean.currentDineRecord.status != 1) {
			return;
		}
		// These fields are summed inside the loop below, so they are reset first. Without the
		// reset, each call would add the whole cart on top of the previous totals.
		dineActivity.alCartGoodsPrice.clear();
		customerBean.currentRecord.count = 0;
		customerBean.currentRecord.total = 0;
		customerBean.currentRecord.deductMoney = 0;
		StringBuffer msgTag = new StringBuffer();
		for (LocalCartBean cartBean : choosedBeans) {
			// A weighed item adds one to the item count, whatever its goods_qty is.
			if (cartBean.is_weigh == 0) {
				customerBean.currentRecord.count += cartBean.goods_qty;
			} else {
				customerBean.currentRecord.count += 1;
			}

			// priceChange is rebuilt from the set-meal selections on each pass, so it starts again
			// at zero for every cart line.
			cartBean.priceChange = 0;
			if (cartBean.is_set_meal == 1) {
				if (cartBean.dietTypeBeans != null
						&& cartBean.dietTypeBeans.size() > 0) {
					for (DietTypeBean dietTypeBean : cartBean.dietTypeBeans) {
						// The buffer is cleared for each diet type, so strSelected lists only that
						// type's own choices.
						msgTag.setLength(0);
						if (dietTypeBean.sm_rule_list != null) {
							dietTypeBean.priceSelected = 0;
							dietTypeBean.selectCount = 0;
							for (FoodTypeBean type : dietTypeBean.sm_rule_list) {
								if (type.count > 0) {
									dietTypeBean.selectCount += type.count;
									FoodTypeBean typeBean = dineActivity
											.searchFoodTypeById(cartBean.goods_id,
													type.goods_id);
									// When the choice is found in the catalogue, its rent price is
									// taken from there. The base price always comes from the
									// choice's own shop_price before the dine price is applied.
									if (typeBean != null) {
										type.base_price = type.shop_price;
										type.rent_price = typeBean.rent_price;
									}
									type.base_price = CommonUtils
											.getCurrentDinePrice(customerBean,
													type.base_price,
													type.rent_price,
													0);
									// Each chosen item adds its dine price plus its nested extras,
									// times its count. For example, a base_price of 12.5 with a
									// count of 2 adds 25.
									dietTypeBean.priceSelected = dietTypeBean.priceSelected
											+ CommonUtils
													.getFormatNumber(type.base_price
															* type.count);
									dietTypeBean.priceSelected = dietTypeBean.priceSelected
											+ CommonUtils
													.getFormatNumber(type.priceSelected
															* type.count);
									msgTag.append(type.goods_name);
									CommonUtils.setMealMsg(type, msgTag,
											customerBean, dineActivity.str_specification,
											dineActivity.str_rmb_flag);
									msgTag.append("<br/>");
								}
							}
							// This strips the trailing "<br/>", which is five characters, so the
							// label does not end with an empty line.
							if (msgTag.toString().endsWith("<br/>")) {
								msgTag.setLength(msgTag.length() - 5);
							}
							dietTypeBean.strSelected = msgTag.toString();
						} else {
							dietTypeBean.strSelected = null;
						}

						// priceChange is the sum of the selected prices of all diet types in this
						// set meal.
						cartBean.priceChange = cartBean.priceChange
								+ CommonUtils
										.getFormatNumber(dietTypeBean.priceSelected);

					}
				}
			} else {
				if (cartBean.isuseattributes == 1) {

				} else {

				}
			}

			// Prices are refreshed from the current goods catalogue. If the goods are no longer
			// found, the prices already stored on the cart line are kept.
			GoodsBean goodsBean = dineActivity
					.searchGoodsById(cartBean.goods_id);
			if (goodsBean != null) {
				cartBean.base_price = goodsBean.shop_price;
				cartBean.rent_price = goodsBean.rent_price;
				cartBean.cuxiao_price = goodsBean.cuxiao_price;
			}

			double price = 0;
			// Weighed goods are priced as unit price times weight and skip the dine price rules.
			// For example, 3.2 × 0.5 gives 1.6.
			if (cartBean.weightprc > 0 && cartBean.weightqty > 0) {
				cartBean.base_price = CommonUtils
						.getFormatNumber(cartBean.weightprc
								* cartBean.weightqty);
				price = cartBean.base_price;
			} else {
				price = CommonUtils.getCurrentDinePrice(customerBean,
						cartBean.base_price, cartBean.rent_price,
						cartBean.cuxiao_price);
			}
			cartBean.goods_price = price;

			dineActivity.addCartGoodsPriceToArrayList(
					cartBean.cart_id, cartBean.goods_price);
			// The line total is qty × (price + priceChange). For example, qty 2, price 30 and
			// priceChange 5 add 70 to the total.
			customerBean.currentRecord.total = CommonUtils
					.getFormatNumber(customerBean.currentRecord.total
							+ cartBean.goods_qty
									* (cartBean.goods_price + cartBean.priceChange));
		}
		setTotal();
		choosedAdapter.notifyDataSetChanged();

		if (isNeedToSetGoodsPrice) {
			dineActivity.setGoodsPrice();
		}
	}

	/**
	 * When there is no network this returns without a request, and the sold-out map stays as it
	 * was.
	 */
	public void getSellOutGoods() {
		if (!CommonUtils.isNetworkConnected(context)) {
			return;
		}
		SellOutGoods.SellOutGoodsRequest request = new SellOutGoods.SellOutGoodsRequest();
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		new Gson().toJson(request);
		dineActivity.mAPIService.getSellOutGoods_2(dineActivity.sessionId,request).enqueue(
				new Callback<SellOutGoods.SellOutGoodsResponse>() {
					@Override
					public void onResponse(
							Call<SellOutGoods.SellOutGoodsResponse> call,
							Response<SellOutGoods.SellOutGoodsResponse> response) {
						if (response != null) {
							SellOutGoods.SellOutGoodsResponse sellOutBean = response
									.body();
							if (sellOutBean != null) {
								// Status -5 shows the server message and sends the user to log in
								// again.
								if (sellOutBean.status == -5) {
									MyToast.showToastInCenter(dineActivity, sellOutBean.msg);
									CommonUtils.reLogin(dineActivity);
								} else if (sellOutBean.status == 1) {
									// On status 1 the map is rebuilt from scratch. An empty or
									// null list leaves it empty, and the goods adapter is not
									// refreshed in that case.
									if (CommonFileds.soldOutGoods == null) {
										CommonFileds.soldOutGoods = new HashMap<>();
									} else {
										CommonFileds.soldOutGoods.clear();
									}
									if (sellOutBean.list != null) {
										if (sellOutBean.list.size() > 0) {
											for (SellOutGoods.SellOutGoodsBean soldOutBean : sellOutBean.list) {
												// Statuses -2 to -5 each get their own reason text.
												// Any other status counts as sold out.
												if (soldOutBean.status == -2) {
													soldOutBean.reason = dineActivity.str_be_removed;
												} else if (soldOutBean.status == -3) {
													soldOutBean.reason = dineActivity.str_not_online;
												} else if (soldOutBean.status == -4) {
													soldOutBean.reason = dineActivity.str_deleted;
												} else if(soldOutBean.status == -5){
													soldOutBean.reason = dineActivity.str_warning;
												} else {
													soldOutBean.reason = dineActivity.str_sold_out;
												}
												// The key is goods_itemid-goods_id. If two entries
												// share a key, the later one replaces the earlier
												// one.
												CommonFileds.soldOutGoods
														.put(soldOutBean.goods_itemid +"-"+ soldOutBean.goods_id,
																soldOutBean);
											}
											goodsAdapter
													.notifyDataSetChanged();
										}
									}

								}
							}
						}
					}

					@Override
					public void onFailure(
							Call<SellOutGoods.SellOutGoodsResponse> call,
							Throwable t) {

					}
				});
	}

	/**
	 * This uses the iterator's remove, so entries can be dropped while iterating without a
	 * ConcurrentModificationException.
	 */
	public void removeReplenish(List<LocalCartBean> localCartBeans) {
		Iterator<LocalCartBean> iterator = localCartBeans.iterator();
		while (iterator.hasNext()) {
			LocalCartBean next = iterator.next();
			if (next.isReplenish == true) {
				iterator.remove();
			}
		}
	}

	/**
	 * Stamp data is cleared before it is rebuilt. Each printing group becomes its own
	 * LocalCartBean appended to choosedBeans.
	 */
	public void addStampaToCartDetail(
			ArrayList<CartDetails.StampaGroupBean> printing_arr) {
		clearStampaBeans();
		if (printing_arr != null && printing_arr.size() > 0) {
			LocalCartBean localCartBean;
			for (CartDetails.StampaGroupBean stampaGroupBean : printing_arr) {
				localCartBean = new LocalCartBean();
				localCartBean.stampaGroupBean = stampaGroupBean;
				for (CartDetails.MyStampaBean myStampaBean : stampaGroupBean.item) {
					stampaBeans.add(myStampaBean);
					// Stamps are keyed by user_voucher_id. A repeated id replaces the earlier
					// entry.
					hmStampaBeans.put(myStampaBean.user_voucher_id, myStampaBean);
				}
				choosedBeans.add(localCartBean);
			}
		}
	}

	public void addStampaToCart( ArrayList<UserVoucher> printing_arr, MemberResponse.MemberBean currentMember) {
		// Vouchers are removed from the cart before the cart details are reloaded.
		CommonFileds.dineActivity.delVouchersFromCart();
		doneCartDetails();
	}

	public void deleteStampa(int position){
		LocalCartBean localCartBean  = choosedBeans.get(position);
		promptDialog.obj = localCartBean;
	}

	public void deleteStampa(CartDetails.MyStampaBean stampaBean){
		promptDialog.showDialog(11,
				context.getString(R.string.str_del_stampa_tip,
						"\u3010 " + stampaBean.goods_name + " " + stampaBean.user_voucher_id + " \u3011")
				, CommonFileds.DialogType.TYPE_CONFIRM);
		// The stamp being deleted is kept on the dialog with id 11, so it can be read when the
		// user answers.
		promptDialog.obj = stampaBean;
	}
	//桌单删除堂食打印
	public void tangshiPrintingDelete(final CartDetails.MyStampaBean stampaBean) {
		TangshiPrintingDeleteRequest tangshiPrintingDeleteRequest = new TangshiPrintingDeleteRequest();
		tangshiPrintingDeleteRequest.table_flag = customerBean.currentDineRecord.table_flag;
		tangshiPrintingDeleteRequest.stores_id = CommonFileds.currentStore.stores_id;
		tangshiPrintingDeleteRequest.userid = dineActivity.userId;
		// The shared voucher list is cleared so the request carries only this one stamp.
		userStampaVouchers.clear();
		TheUserVoucher theUserVoucher = new TheUserVoucher();
		theUserVoucher.user_voucher_id = stampaBean.user_voucher_id;
		userStampaVouchers.add(theUserVoucher);
		tangshiPrintingDeleteRequest.card_arr =userStampaVouchers;
		gson.toJson(tangshiPrintingDeleteRequest);
		dineActivity.mAPIService.tangshiPrintingDelete(dineActivity.sessionId,tangshiPrintingDeleteRequest).enqueue(
				new Callback<BaseResponse>() {
					@Override
					public void onResponse(Call<BaseResponse> call,
							Response<BaseResponse> response) {

						// Only status 1 reloads the cart. Statuses -5 and -1 show the server
						// message, and other outcomes give no feedback.
						if (response.isSuccessful()) {
							BaseResponse OrderLogResponse = response.body();
							if (OrderLogResponse != null) {
								if (OrderLogResponse.status == -5
										|| OrderLogResponse.status == -1) {
									MyToast.showToastInCenter(context,
											OrderLogResponse.msg);
								} else if (OrderLogResponse.status == 1) {
									doneCartDetails();
								}
							}
						}

					}

					@Override
					public void onFailure(Call<BaseResponse> call, Throwable t) {
					}
				});

	}

	/**  加入优惠券到本地点单 */
	public void addCouponToOrder(final ArrayList<GetCardBySn.CardBean> beans) {
		// A null or empty selection closes the scan dialog and sends no request.
		if (beans==null||beans.size()==0){
			dineActivity.scanCouponDialog.dismiss();
			return;
		}
		// The wait dialog is dismissed in both callbacks, whatever the outcome.
		waitDialog.showDialog(null, false);
		DineCoupon.AddCouponRequest request = new DineCoupon.AddCouponRequest();
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.userid = dineActivity.userId;
		request.table_flag = customerBean.currentDineRecord.table_flag;
		request.card_arr = new ArrayList<>();
		for (GetCardBySn.CardBean cardBean : beans) {
			DineCoupon.DineCouponBean dineBean = new DineCoupon.DineCouponBean();
			dineBean.sn = cardBean.sn;
			dineBean.ordercharge_id = cardBean.ordercharge_id;
			// Amounts are passed through getFormatNumber before sending. use_price is taken from
			// the card's deductMoney.
			dineBean.left_price = CommonUtils.getFormatNumber(cardBean.left_price);
			dineBean.use_price = CommonUtils.getFormatNumber(cardBean.deductMoney);
			dineBean.discount = CommonUtils.getFormatNumber(cardBean.discount);
			request.card_arr.add(dineBean);
		}
		gson.toJson(request);
		dineActivity.mAPIService.addCouponToOrder(dineActivity.sessionId,request).enqueue(
				new Callback<DineCoupon.AddCouponResponse>() {
					@Override
					public void onResponse(
							Call<DineCoupon.AddCouponResponse> call,
							Response<DineCoupon.AddCouponResponse> response) {
						waitDialog.dismiss();
						if (response != null && response.body() != null) {
							DineCoupon.AddCouponResponse closePosBean = response
									.body();
							if (closePosBean.status == -5 ) {
								MyToast.showToastInCenter(dineActivity, closePosBean.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (closePosBean.status  == 1){
								dineActivity.scanCouponDialog.dismiss();
								// After success, the member selection screen is closed if it is
								// open.
								if (CommonFileds.selectMemberActity != null) {
									CommonFileds.selectMemberActity.finish();
								}
								MyToast.showToastInCenter(dineActivity, dineActivity.str_operate_success);
								// The local coupon list is rebuilt from the server's reply before
								// the cart details are reloaded.
								addCouponSuccess(closePosBean.card_price_all,closePosBean.card_arr);
								doneCartDetails();
							} else {
								MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + closePosBean.msg);

							}
						} else if (response.code() == 404) {
							// 找不到服务器
							CommonUtils.toastNotFountApiMsg(dineActivity, call);
						} else {
							MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
						}
					}

					@Override
					public void onFailure(
							Call<DineCoupon.AddCouponResponse> call,
							Throwable t) {
						waitDialog.dismiss();
						MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					}
				});
	}

	/**
	 * 删除优惠券
	 */
	public void deleteCouponFromOrder(final ArrayList<GetCardBySn.CardBean> beans) {
		waitDialog.showDialog(null, false);
		DineCoupon.DeleteCouponRequest request = new DineCoupon.DeleteCouponRequest();
		request.stores_id = CommonFileds.currentStore.stores_id;
		request.userid = dineActivity.userId;
		request.table_flag = customerBean.currentDineRecord.table_flag;
		request.card_arr = new ArrayList<>();
		for (GetCardBySn.CardBean cardBean : beans) {
			DineCoupon.DeleteCouponBean dineBean = new DineCoupon.DeleteCouponBean();
			dineBean.sn = cardBean.sn;
			dineBean.ordercharge_id = cardBean.ordercharge_id;
			request.card_arr.add(dineBean);
		}
		dineActivity.mAPIService.deleteCouponFromOrder(dineActivity.sessionId,request).enqueue(
				new Callback<DineCoupon.DeleteCouponResponse>() {
					@Override
					public void onResponse(
							Call<DineCoupon.DeleteCouponResponse> call,
							Response<DineCoupon.DeleteCouponResponse> response) {
						waitDialog.dismiss();
						if (response != null && response.body() != null) {
							DineCoupon.DeleteCouponResponse deleteBean = response
									.body();
							if (deleteBean.status == -5 ) {
								MyToast.showToastInCenter(dineActivity, deleteBean.msg);
								CommonUtils.reLogin(dineActivity);
							} else if (deleteBean.status  == 1) {
								// Coupons are removed locally only after the server confirms the
								// deletion.
								doDeleteCoupon(beans);
										MyToast.showToastInCenter(dineActivity, dineActivity.str_operate_success);

							} else {
								MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + deleteBean.msg);
							}
						} else if (response.code() == 404) {
							CommonUtils.toastNotFountApiMsg(dineActivity, call);
						} else {
							MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
						}
					}

					@Override
					public void onFailure(
							Call<DineCoupon.DeleteCouponResponse> call,
							Throwable t) {
						waitDialog.dismiss();
						MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
					}
				});
	}


	private void doDeleteCoupon(ArrayList<GetCardBySn.CardBean> beans) {
		if (beans == null){
			return;
		}
		for (GetCardBySn.CardBean cardBean : beans) {
			if (dineActivity.scanCouponDialog != null) {
				// The coupon is also unselected in the scan dialog, if that dialog exists.
				dineActivity.scanCouponDialog.unSelectCoupon(cardBean.sn);
			}
			cardBeans.remove(cardBean);
		}
		setTotal();
	}

	public void addCouponSuccess(double card_price_all,ArrayList<CartDetails.MyCardBean> card_arr) {
		// The map is rebuilt from the server's card list and keyed by sn, so a repeated sn keeps
		// the last card.
		hmCardBeans.clear();
		ArrayList<GetCardBySn.CardBean> list = new ArrayList<>();
		if (card_arr != null) {
			// When card_arr is null, deductMoney is left unchanged and the card list becomes
			// empty.
			customerBean.currentRecord.deductMoney = card_price_all;
			for (CartDetails.MyCardBean myCardBean : card_arr) {
				GetCardBySn.CardBean bean = new GetCardBySn.CardBean();
				bean.ordercharge_id = myCardBean.ordercharge_id;
				bean.user_voucher_id = myCardBean.user_voucher_id;
				bean.sn = myCardBean.sn;
				bean.goods_name = myCardBean.goods_name;
				bean.total_price = myCardBean.total_price;
				bean.left_price = myCardBean.left_price;
				bean.valid_end_date = myCardBean.valid_end_date;
				bean.discount = myCardBean.discount;
				// The deduction is stored as a positive amount whatever sign use_price has. For
				// example, -8.5 becomes 8.5.
				bean.deductMoney = Math.abs(myCardBean.use_price);
				list.add(bean);
				hmCardBeans.put(bean.sn,bean);
			}

		}
		setCardBeans(list);
		setTotal();
	}

	private void getCoupons() {
		if (!CommonUtils.isNetworkConnected(context)) {
			return;
		}
		GetPosVoucher.GetPosVoucherRequest request = new GetPosVoucher.GetPosVoucherRequest();
		request.userid = dineActivity.userId;
		request.stores_id = CommonFileds.currentStore.stores_id;
		dineActivity.mAPIService.getPosVoucher(dineActivity.sessionId,request).enqueue(
				new Callback<GetPosVoucher.GetPosVoucherResponse>() {
					@Override
					public void onResponse(
							Call<GetPosVoucher.GetPosVoucherResponse> call,
							Response<GetPosVoucher.GetPosVoucherResponse> response) {
						// On status 1, the voucher list is handed to DBPosUtils.updateCoupons. Any
						// other status, or a failed call, is ignored.
						if (response.isSuccessful() && response.body() != null) {
							GetPosVoucher.GetPosVoucherResponse voucherBean = response.body();
							if (voucherBean.status == 1) {
								DBPosUtils.updateCoupons(context,
										voucherBean.list);

							}
						}
					}

					@Override
					public void onFailure(
							Call<GetPosVoucher.GetPosVoucherResponse> call,
							Throwable t) {

					}
				});
	}

	/**
	 * The store id is taken from the kitchen record rather than from the current store.
	 */
	public void getWaitnumByStoreorderid(final KitchenBeanNew kitchenBeanNew, final boolean isLocalPrinter) {
		ClosePosRequestF closePosRequestF = new ClosePosRequestF();
		closePosRequestF.stores_id = kitchenBeanNew.store_id;
		closePosRequestF.userid = dineActivity.userId;
		closePosRequestF.storeorder_id = kitchenBeanNew.storeorder_id;
		gson.toJson(closePosRequestF);
		dineActivity.mAPIService.getWaitnumByStoreorderid(dineActivity.sessionId,closePosRequestF).enqueue(
				new Callback<GetWaitnumResponse>() {
					@Override
					public void onResponse(
							Call<GetWaitnumResponse> call,
							Response<GetWaitnumResponse> response) {
						// A response with no body is ignored.
						GetWaitnumResponse bean = response.body();
						if (bean == null) {
							return;
						}
							if(bean.status == -5) {
								MyToast.showToastInCenter(context, bean.msg);
								CommonUtils.reLogin(dineActivity);
						} else if (bean.status == 1) {
							// The wait number is stored on the kitchen record before it is queued,
							// so automaticPrint sees it together with the other queued kitchens.
							kitchenBeanNew.wait_num = bean.wait_num;
							alPrintLocalKitchens.add(kitchenBeanNew);
							automaticPrint();
						}
					}

					@Override
					public void onFailure(Call<GetWaitnumResponse> call,
							Throwable t) {

					}
				});
	}

    /**
     * The flag is set only when printOrderBean is not null; otherwise it keeps its value from the
     * previous call. A piece with cur 2 of max 3 leaves the order queued, and cur 3 of max 3
     * finishes it.
     */
    public boolean recordPrintMsgToLocal(KitchenBeanNew printfailKit) {
        KitchenBeanNew printOrderBeanNew;
        boolean isRemoved = false;
        if ((printOrderBeanNew = printfailKit.printOrderBean) != null) {
            if (printfailKit.cur < printfailKit.max) {
                needCountDownTimerStart = false;
            } else {
                needCountDownTimerStart = true;
            }
            // From here on, the order's own object is stamped and removed from the queue, not the
            // piece that was passed in.
            printfailKit = printfailKit.printOrderBean;// 回到订单原始对象上保存
        }
        if (needCountDownTimerStart) {

            KitchenBeanNew noNeedPrintKitchenBean = null;
            for (KitchenBeanNew kb : alPrintLocalKitchens) {
                if (kb.storeorder_id.equals(printfailKit.storeorder_id)) {
                    noNeedPrintKitchenBean = printfailKit;
                    break;
                }
            }
            if (noNeedPrintKitchenBean != null) {
                noNeedPrintKitchenBean.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                // print_count is raised before the button update, because
                // changePrinterButtonExecnum shows the counter only while print_count is above 0.
                ++printfailKit.print_count;
                noNeedPrintKitchenBean.is_printed = "1";
                noNeedPrintKitchenBean.isPrintNow = false;

                changePrinterButtonExecnum(noNeedPrintKitchenBean);

                // Returns true only when the order was actually in alPrintLocalKitchens. Only
                // after it is removed does automaticPrint run, so the next queued order is taken
                // up.
                isRemoved = alPrintLocalKitchens.remove(noNeedPrintKitchenBean);
                automaticPrint();
            }
        }
        return isRemoved;
    }
    /**
     * 更新单个打印机右下角的打印次数
     */
    private void changePrinterButtonExecnum(KitchenBeanNew kbn) {
        // If no holder is bound for this storeorder_id, the holder is null, the exception is
        // caught below, and the counter on screen stays unchanged.
        PrintersAdapter.ViewHolder holder = hmBoundStoreorderId.get(kbn.storeorder_id);
        try {
            if (kbn.split_print) {    // 拆分打印时，有打印次数则更新执行数
                if (kbn.print_count > 0) {
                    holder.tv_execnum_split.setText((++kbn.execNumSplit) + "");
                    holder.tv_execnum_split.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_execnum_split.setVisibility(View.INVISIBLE);    // 打印次数为0时隐藏右下角的执行数
                }
            } else {    // 不拆分打印时，有打印次数则更新执行数
                if (kbn.print_count > 0) {
                    holder.tv_execnum_single.setText((++kbn.execNumSingle) + "");
                    holder.tv_execnum_single.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_execnum_single.setVisibility(View.INVISIBLE);    // 打印次数为0时隐藏右下角的执行数
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置会员、优惠
     */
    private void setMemeberDrawRightListener() {
        tv_member.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable.
                Drawable drawableRight = tv_member.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawableRight == null) {
                    return false;
                }
                //如果不是按下事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                // Only a press on the right icon counts. With width 300, right padding 10 and a
                // 40-wide icon, x must be over 250. Other presses return false so the view handles
                // them normally.
                if (event.getX() > tv_member.getWidth()
                        - tv_member.getPaddingRight()
                        - drawableRight.getIntrinsicWidth()) {
                    Log.e("drawRight", "drawRightNow");
                    dineActivity.goToSetMember(ll_member,true);
                    return true;
                }


                return false;
            }
        });
    }


    /**
     * 显示会员优惠窗口
     */
    public void showDialogSmallWindow(String type) {
        if (type != null) {
            Intent intent = new Intent();
            if (type.equals("purchase_records")) {// 显示购买记录
                if (customerBean.currentRecord.memberBean != null) {
                    intent.setClass(dineActivity, DragWebViewActivity.class);
                    intent.putExtra("memappid", "" + CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean.memappid);
                    intent.putExtra("stores_id", "" + CommonFileds.currentStore.stores_id);
                    intent.putExtra("table_flag", "" + CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            } else if (type.equals("delete_history")) {// 显示删除历史
                intent.setClass(dineActivity, DragWebViewActivity.class);
                intent.putExtra("stores_id", "" + CommonFileds.currentStore.stores_id);
                intent.putExtra("table_flag", "" + CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag);
                intent.putExtra("type", type);
                startActivity(intent);
            } else if (type.equals("member_manage")) {//会员管理
                intent.setClass(dineActivity, DragWebViewActivity.class);
                intent.putExtra("stores_id", "" + CommonFileds.currentStore.stores_id);
                intent.putExtra("table_flag", "" + CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    }

    /**
     * 根据单号获取已使用优惠券列表
     */
    public void getCardListByTableFlag(final DineActivity.TO to) {
        CheckCardBySelect.CheckCardBySelectRequest MRequest = new CheckCardBySelect.CheckCardBySelectRequest();
        MRequest.stores_id = CommonFileds.currentStore.stores_id;
        MRequest.userid = dineActivity.userId;
        MRequest.table_flag = customerBean.currentDineRecord.table_flag;
        dineActivity.mAPIService.getCardListByTableFlag(dineActivity.sessionId,MRequest).enqueue(new Callback<CheckCardBySelect.GetCardListResponse>() {
            @Override
            public void onResponse(Call<CheckCardBySelect.GetCardListResponse> call, Response<CheckCardBySelect.GetCardListResponse> response) {
                // The wait dialog is closed first, on every path, including failure.
                waitDialog.dismiss();
                if (response == null || response.body() == null) {
                    if (to.equals(DineActivity.TO.SCAN_COUPON_DIALOG)) {
                        showScanCouponDialog();
                    } else if (to.equals(DineActivity.TO.SELECT_MEMBER_ACTIVITY)) {
                        showMemberActivity();
                    }
                    return;
                } else {
                    CheckCardBySelect.GetCardListResponse MResponse = response.body();
                    // Status -5 forces a re-login and skips the follow-up screen. Every other
                    // status, and an empty body, still opens the requested screen, but coupons are
                    // added only on status 1.
                    if(response.body().status==-5) {
                        MyToast.showToastInCenter(context, MResponse.msg);
                        CommonUtils.reLogin(dineActivity);
                        return;
                    }else if (response.body().status == 1) {
                        addCouponSuccess(MResponse.card_price_all, MResponse.card_arr);
                    }
                }
                if (to.equals(DineActivity.TO.SCAN_COUPON_DIALOG)) {
                    showScanCouponDialog();
                } else if (to.equals(DineActivity.TO.SELECT_MEMBER_ACTIVITY)) {
                    showMemberActivity();
                }
            }

            @Override
            public void onFailure(Call<CheckCardBySelect.GetCardListResponse> call, Throwable t) {
                waitDialog.dismiss();
                if (to.equals(DineActivity.TO.SCAN_COUPON_DIALOG)) {
                    showScanCouponDialog();
                } else if (to.equals(DineActivity.TO.SELECT_MEMBER_ACTIVITY)) {
                    showMemberActivity();
                }
            }
        });
    }

    private void showMemberActivity() {
        Intent intent = new Intent(context, SelectMemberActity.class);
        // The member screen opens only when both the dine record and the current record exist.
        // Otherwise the call does nothing.
        if (customerBean.currentDineRecord != null && customerBean.currentRecord != null) {
            intent.putExtra(DineActivity.STR_MEMBER_NAME, customerBean.currentRecord.memberBean);
            intent.putExtra("memappid", scanMemappid);
            intent.putExtra("paper_sn", scanPaperSn);
            intent.putExtra("oper", "member");
            // The result comes back to this fragment under request code 101.
            startActivityForResult(intent, 101);
        }
    }

    /**
     * The amount shown includes the service charge. A total of 100 with a charge of 0.1 shows 110.
     * With no currentDineRecord the charge stays 0.
     */
    private void showScanCouponDialog() {
        double tax = 0;
        if (customerBean.currentDineRecord != null) {
            tax = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
        }
        dineActivity.scanCouponDialog.showDialog(dineActivity.str_rmb_flag, customerBean.currentRecord.total * (1.0 + tax), cardBeans);
    }

    /**
     * After this, doOpenSelectMemberWithSn passes an empty sn rather than null.
     */
    public void clearPaperScanInfo() {
        scanMemappid = "";
        scanPaperSn = "";
        stores_id = "";
    }

    public void doOpenSelectMember(String uri) {
        HashMap hmap;
        // Text with '&' is read as URL query parameters. Anything else is read in the scan gun
        // format.
        if (uri.contains("&")) {
            hmap = AndroidMethod.getUrlPara(uri);
        } else {
            hmap = AndroidMethod.getUrlParaForScanGun(uri);
        }
        stores_id = (String) hmap.get("stores_id");
        scanMemappid = (String) hmap.get("memappid");
        scanPaperSn = (String) hmap.get("sn");
        if (stores_id != null) {
            // Store ids are compared as text, so the current store's numeric id is turned into a
            // string first.
            if (stores_id.equals("" + CommonFileds.currentStore.stores_id)) {
                if (customerBean.currentRecord.memberBean != null) {
                    // When the scanned code has no memappid, nothing happens and no message is
                    // shown.
                    if(scanMemappid!=null) {
                        // The stamp is accepted only if it belongs to the member already set on
                        // the current record.
                        if (("" + customerBean.currentRecord.memberBean.memappid).equals(hmap.get("memappid"))) {
                            // If the member screen is already open, it is moved to the scanned
                            // stamp instead of being opened a second time.
                            if (CommonFileds.selectMemberActity == null) {
                                dineActivity.openSelectMemberActivity("member");
                            } else {
                                CommonFileds.selectMemberActity.locateToStampaGroup(scanPaperSn);
                            }
                        } else {
                            promptDialog.showDialog(300,dineActivity.str_stampa_not_belong, CommonFileds.DialogType.TYPE_CONFIRM);
                        }
                    }
                } else {
                    promptDialog.showDialog(300,dineActivity.str_member_no_set, CommonFileds.DialogType.TYPE_CONFIRM);
                }
            } else {
                MyToast.showToastInCenter(context, dineActivity.str_stampa_not_belong_store);
            }
        }
    }

    public void doOpenSelectMemberWithSn(){
        if (CommonFileds.selectMemberActity == null) {
            dineActivity.openSelectMemberActivity("member");
        } else {
            CommonFileds.selectMemberActity.locateToStampaGroup(scanPaperSn);
        }
    }

    /**
     * time identifies this request. Only a response whose time still equals askTime is used, so
     * older lookups that finish late are ignored.
     */
    public void getMemberInfo(final long time, String memappid) {
        GetMemberInfo.GetMemberInfoRequest MRequest = new GetMemberInfo.GetMemberInfoRequest();
        MRequest.memappid = memappid;
        new Gson().toJson(MRequest);
        dineActivity.mAPIService.getMemappInfo(dineActivity.sessionId,MRequest).enqueue(new Callback<GetMemberInfo.GetMemberInfoReponse>() {
            @Override
            public void onResponse(Call<GetMemberInfo.GetMemberInfoReponse> call, Response<GetMemberInfo.GetMemberInfoReponse> response) {
                // 只处理最近一次请求的结果
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    GetMemberInfo.GetMemberInfoReponse MResponse = response.body();
                    if (MResponse != null) {
                        if(MResponse.status==-5) {
                            MyToast.showToastInCenter(context, MResponse.msg);
                            CommonUtils.reLogin(dineActivity);
                        }else if (MResponse.status == 1) {
                            MemberResponse.MemberBean memberBean = MResponse.mem_info;
                            // Marks the member as coming from a scan before handing it to the
                            // activity.
                            memberBean.isScanMember = true;
                            dineActivity.doSetMember(memberBean);
                        }
                    }
                }
            }

            // Failures are ignored, and the member stays as it was.
            @Override
            public void onFailure(Call<GetMemberInfo.GetMemberInfoReponse> call, Throwable t) {
            }
        });
    }

    private void closeMenu() {
    }
}
