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
    public DineChoosedAdapter choosedAdapter;
    private LinearLayoutManager choosedLayoutManager;
    /**
     * Fields without an access modifier, like this one, can be reached from any class in
     * com.jalridor.pos.dine.fragment, not only from this class.
     */
    boolean closeFraFlag;
    private int columns;
    private CounterAdapter counterAdapter;
    private ArrayList<CounterBean> counterBeans;
    public GoodsBean currentMealBean;
    public PromptDialog deletePromptDialog;
    private DrawbackAdapter drawbackAdapter;
    private DrawerLayout drawerLayout;
    private DrawableEditText et_flavor;
    public EditText et_search;
    private FloatingActionButton ff_print;
    private FlavorAdapter flavorAdapter;
    private FlavorAdapter flavorAdapter_store;
    private GoodsAdapter goodsAdapter;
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
    private ModifyPersonRemarkDialog modifyPersonRemarkDialog;
    private MoreOptionsPopupWindow moreOptionsPopupWindow;
    public boolean operTransferSubmit;
    private OrderHistoryResponse.OrderBean orderBean;
    private View pop_layout_lock;
    private TagSettingPopupWindow popupWindow;
    KitchenBeanNew printOrderBean;
    public boolean printOrderFlag;
    private int printOrderMenuAfterCartDetailsFlag;
    private PrintersAdapter printersAdapter;
    private ReversePromptDialog promptDialg_reverse, promptDialg_reverse1;
    private PromptDialog promptDialog;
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
    public SetCurrentPriceDialog setCurrentPriceDialog;
    private ShareDialog shareDialog;
    private ShowMsgPopupWindow showMsgPopupWindow;
    private ShowSelectedGoodsDialog showSelectedGoodsDialog;
    private SimpleMsgShowDialog simpleMsgShowDialog;
    private int spacing;
    private StockErrorDialog stockErrorDialog;
    public String str_average;
    private String str_msg3;
    public String str_people_number, str_remarks, str_service_charge;
    public String str_set_good_common, str_set_store_common;
    private RecyclerView swipeRecyclerView;
    private TagDELDialog tagDELDialog;
    private TextView take_status;
    String tcpJson, tcpJsonAll;
    public TcpSendStatus tcpSendStatus;
    String temp_json_tag_all;
    View transView;
    public TransferChoosedAdapter transferChoosedAdapter;
    private LinearLayoutManager transferChoosedLayoutManager;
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
    public View view_flavor;
    private View view_input, view_lock;
    public View view_meal;
    private View view_middle, view_more_options;
    public View view_top_shadow;
    private TextView view_total_line;
    private WaitDialog waitDialog;
    WindowManager.LayoutParams wmParams;
    private XRefreshView xRefreshView;
    /**
     * Starts at 0, the same value Java would give an int field with no initializer.
     */
    private int currentCateId = 0;
    /**
     * Starts at 300. The field is not final, so it may be reassigned at runtime.
     */
    private long delayMillis = 300L;
    /**
     * Because this field is final and has no initializer, every constructor must assign it exactly
     * once, and it can never change afterwards.
     */
    private final int limit;
    public ArrayList<CartDetails.MyStampaBean> stampaBeans;
    /**
     * Integer keys are matched with equals, so looking up with an int autoboxes it and matches by
     * value, not by identity.
     */
    public HashMap<Integer, CartDetails.MyStampaBean> hmStampaBeans;
    public ArrayList<KitchenBeanNew> alPrintLocalKitchens;
    public boolean isImgView;
    private boolean isClickHome;
    private long askTime;
    private boolean isOrdering;
    public boolean isReplenish;
    private boolean isResend;
    /**
     * HashMap allows one null key and null values. A get that returns null cannot tell a missing
     * key from a key stored with null.
     */
    private HashMap<String, String> hmSelectCartId;
    public boolean perTransfer;
    public boolean localKitchen;
    public boolean clickSwitch;
    public boolean clickPrintOrder;
    private CartDetails4.LockInfo lock_info;
    public int pay_type;
    /**
     * This is a boxed Boolean, so it starts as null rather than false. Using it directly in a
     * condition before it is assigned throws a NullPointerException on unboxing.
     */
    private Boolean is_split_del;
    private boolean isFirstAskcartDetails;
    List<RmkBean> list_rmkName;
    private HashMap<String, PrintersAdapter.ViewHolder> hmBoundStoreorderId;
    /**
     * Keyed by String, so two equal strings address the same TcpSendStatus entry. A put with an
     * existing key replaces the earlier status.
     */
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    boolean selectAllTransferKitchen;
    View.OnClickListener transferKitchenClickListener;
    private boolean notSendToKitchen;
    private boolean tempFlag;
    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters;
    private SwipeMenuCreator swipeMenuCreator;
    private XRefreshView.SimpleXRefreshListener simpleGoodsRefreshListener, simpleXRefreshListener;
    /**
     * Runnables and messages posted to a Handler still run after the fragment's views are gone
     * unless they are removed, for example with removeCallbacksAndMessages(null).
     */
    private Handler printerHandler, handler;
    private boolean isSetted;
    public ArrayList<String> insideGoodsList;
    private String insideGoodsFlag;
    public ArrayList<CreateOrderRequest.CartGoods> alCartGoods;
    View.OnClickListener kitchenDialogListener;
    private boolean is_click_float_dialog;
    ArrayList<LocalCartBean> alSelectBean;
    ArrayList<String> alSelectCartId;
    public HashMap<String, String> hmGoodsUpdateTimeStr;
    HashMap<String, Integer> hmCartId;
    public int transferKitchenStep;
    /**
     * Tasks submitted here run on the pool's own threads, not the main thread. Views must be
     * touched only on the main thread. HashMap, ArrayList, SimpleDateFormat and the other
     * unsynchronized collections declared in this class must not be used from both sides without
     * coordination.
     */
    ExecutorService singleThreadPool;
    int handleCartGoodsN;
    Handler handleCartGoodsNHandler;
    public List<String> alNames;
    private List<TangShiTag> alTangshiTag;
    public List<TangShiTag> alTangshiTagAll;
    private HashMap<String, TangShiTag> hmTangshiTag;
    public List<TangShiTag> alTangshiTagAll_store;
    private boolean isNew;

    int countDownNumber;
    /**
     * The same rule applies to these handlers: pending countdown callbacks keep firing until they
     * are removed.
     */
    Handler countDownHandler, countDownHandler_forbit_btnsure;
    private ArrayList<TheUserVoucher> userStampaVouchers;
    public HashMap<String, GetCardBySn.CardBean> hmCardBeans;
    boolean needCountDownTimerStart;
    /**
     * Once started, a CountDownTimer keeps calling onTick and onFinish until cancel() is called.
     * It does not stop on its own when the fragment goes away.
     */
    CountDownTimer countDownTimer;
    String scanMemappid, scanPaperSn;
    String stores_id;

    private DineActivity dineActivity;
    private Context context;
    private Gson gson;
    public CustomerDineBean customerBean;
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
    public ArrayList<LocalCartBean> transferChoosedBeans;
    private ArrayList<LocalCartBean> transferdBeans;
    public ArrayList<GetCardBySn.CardBean> cardBeans;
    private List<GoodsBean> goodsBeans;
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
}
