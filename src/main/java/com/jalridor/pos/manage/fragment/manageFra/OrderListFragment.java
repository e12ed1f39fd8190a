/*
 * Shows the store's orders in a paged, filterable list and runs the follow-up actions an order can
 * trigger. A search, a pull-down refresh or a load-more stamps askTime and calls getData. getData
 * picks one of three endpoints by pageType and builds the request from the filter widgets and the
 * shared CommonFileds store, POS and checker. Each reply whose captured time no longer equals
 * askTime is dropped. onAskResponse formats every received order with setMsg into the display
 * strings msg1, msg2, msg3, msg6 and msg7, then fills or extends orderBeans, the list shared with
 * OrderAdapter, so each change to it is followed by an adapter notify call. The public actions
 * (revoking payments, giving or withdrawing vouchers, linking members, sharing, opening detail or
 * dine screens) each send one request and then patch, replace or remove the matching entry in
 * orderBeans.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AssociateMemberDialog;
import com.jalridor.pos.custom.dialog.MyDatePickerDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.RevokePayPromptDialog;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.OrderDetailsActivity;
import com.jalridor.pos.manage.adapter.OrderAdapter;
import com.jalridor.pos.manage.bean.AllPayType;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos.manage.bean.GetStoreVoucherListRequest;
import com.jalridor.pos.manage.bean.GetStoreVoucherListResponse;
import com.jalridor.pos.manage.bean.GiveUserVoucher;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.OrderAssociateMember;
import com.jalridor.pos.manage.bean.OrderHistoryRequest;
import com.jalridor.pos.manage.bean.OrderHistoryRequestFNew;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.OrderLastestMemberStatus;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PayTypeResponse;
import com.jalridor.pos.manage.bean.PaymentRequest;
import com.jalridor.pos.manage.bean.PaymentResponse;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.bean.PosBeanF;
import com.jalridor.pos.manage.bean.PosRequest;
import com.jalridor.pos.manage.bean.PosResponse;
import com.jalridor.pos.manage.bean.RefundsAllResponse;
import com.jalridor.pos.manage.bean.StatusBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.bean.TangShiRevokePay;
import com.jalridor.pos.manage.bean.UseOrBackVoucherRequest;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;
import com.jalridor.pos.manage.fragment.listener.VoidListener;
import com.jalridor.pos.manage.fragment.mpl.VoidImpl;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.GetCheckerResponse;
import com.jalridor.pos.order.bean.SomeRequest;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to its own filter widgets through onClick, and to card void results through VoidListener
 * so that a void can be followed by a table revoke.
 */
public class OrderListFragment extends BasePosFragment implements View.OnClickListener, VoidListener {
    /**
     * Set true only by the load-more callback, and false by a pull-down refresh or askData. It
     * decides whether a reply replaces or extends orderBeans and whether firstRow starts at 0 or
     * after the rows already held.
     */
    private boolean isLoadMore = false;
    /**
     * Page size sent as listRows in every list request. With 15 rows loaded, the next load-more
     * asks for rows 15 to 29.
     */
    private final int LIMIT_COUNT = 15;
    /**
     * Days added to today to get the default start date. At 0, the start and end dates both show
     * today.
     */
    private final int DEFAULT_DATE_COUNT = 0;

    /**
     * Time of the newest list request. Each callback captured its own time and returns early when
     * the two differ, so only the latest search updates the list.
     */
    private long askTime;

    private APIService mAPIService;
    private ManageActivity context;
    private ConversationHistoryResponse.ConversationBean conversationBean;
    private PaymentResponse.PaymentBean paymentBean;
    /**
     * Chooses which list endpoint getData calls and which title initView shows. A
     * conversation-bound instance always uses the list type.
     */
    public FragmentPageType pageType;

    private RecyclerView recyclerView;
    private OrderAdapter orderAdapter;
    /**
     * The same instance is handed to OrderAdapter at construction, so every add, remove or replace
     * here must be followed by a notify call or the rows and data fall out of step.
     */
    private ArrayList<OrderHistoryResponse.OrderBean> orderBeans;
    /**
     * The lookup lists for the POS, cashier and pay-type popups start empty and are filled by the
     * first tap on their field, then reused. The order status choices are fixed in initValues.
     */
    private ArrayList<PosBeanF> posBeans;
    private ArrayList<CheckerBean> cashierBeans;
    private ArrayList<StatusBean> orderStatus;
    private ArrayList<AllPayType.PayTypeBean> payTypeBeans;
    /**
     * Shared with voucherDialog (built from this list), so getStoreVoucherList refills it in place
     * with clear and addAll instead of assigning a new list.
     */
    private ArrayList<StoreVoucher> vouchers;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    public AssociateMemberDialog associateMemberDialog;
    public PromptDialog promptDialog;
    public RevokePayPromptDialog revokePayPromptDialog;
    private MyDatePickerDialog myDatePickerDialog;
    public WaitDialog waitDialog;
    private ShareDialog shareDialog;
    private StoreVoucherDialog voucherDialog;
    private SelectPopupWindow popupWindow;
    /**
     * Read once from the session in initValues and sent with every request.
     */
    public String sessionId, userId;
    private SessionManager sessionManager;

    private LinearLayout ll_left, ll_middle, ll_paytype, ll_waitNum, ll_order_status, ll_title;
    private ImageView iv_progress, iv_close, iv_close_order_sn, iv_close_table_flag_sn;
    private XRefreshView xRefreshView;
    private TextView tv_prompt, tv_left, tv_middle, tv_startTime, tv_endTime, tv_order_status, tv_search, tv_reset,
            tv_left_name, tv_middle_name, tv_title, tv2, tv_paytype;
    private EditText et_waitNum, et_table_flag_sn, et_order_sn, et_remark;
    private LinearLayout ll_order_sn, ll_table_flag_sn;
    private ImageView iv_help;

    private String str_ask_fail, str_no_data, str_no_more_data, str_bad_net,
            str_wait_num, str_start_recognition, str_device_not_found,
            str_goods_msg, str_order_sn, str_oderId_last_four, str_oderId_last4_temp,
            str_order_id, str_create_time, str_pay_time, str_cashier, str_pos, str_dialogue_id,
            str_payment, str_member_name, str_total_money2, str_order_money2, str_change2,
            str_cash_coupon, str_order_type, str_zero, str_use_printing, str_deduct, str_meal_number,
            str_refunds_operator, str_refunds_time, str_refunds_amount, str_table_name, str_service_fee_included,
            str_associated_member_success, str_merchant_remarks, str_remarks_time, str_give_preferential, str_charge,
            str_no_get_payment, str_please_wait, str_no_error_msg, str_exchange_rate, str_handling_rate,
            str_commission, str_pay_money2, str_refund_style, str_refunds_part, str_refunds_all;

    /**
     * Current popup filter choices. -1 is what resetAll restores and what the unlimited entries
     * carry, so by default the request does not narrow by POS, cashier, status or pay type.
     */
    private int pos_id = -1;
    private int pos_cashier_userid = -1;
    private int order_status = -1;
    private int pay_id = -1;

    /**
     * Pull-down restarts the list from row 0 and resets the association count. Load-more appends.
     * Both stamp a new askTime before calling getData.
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // Offline, message 1 is still posted after the usual delay so the handler stops the
            // refresh and load-more indicators, which would otherwise stay showing.
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = false;
            associateMemberOperateCount = 0;
            askTime = System.currentTimeMillis();
            getData(askTime);
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = true;
            askTime = System.currentTimeMillis();
            getData(askTime);
        }
    };

    /**
     * One buffer reused by setMsg and setMsg3. Each part of a message is copied out with toString
     * before the next setLength(0), so the order of those steps must be kept.
     */
    private StringBuffer sb;
    /**
     * Orders linked to a member on the associate page since the last fresh load. Load-more
     * subtracts it from the row offset. Example: 30 rows held and 2 linked gives firstRow 28.
     */
    private int associateMemberOperateCount = 0;
    private Gson gson;

    /**
     * Extra text passed as "orderMsg" to OrderDetailsActivity by goToTargetPage.
     */
    private String orderMsg = null;

    /**
     * Used when the framework re-creates the fragment. Context, lists and strings are then still
     * null, and onCreateView restores them from CommonFileds.manageActivity.
     */
    public OrderListFragment() {
    }

    /**
     * Binds the list to one conversation and payment. getOrderList then sends that conversation's
     * pos_history_id and the payment's pay_id, and resetAll locks pos_id to the conversation's
     * POS.
     */
    public OrderListFragment(ManageActivity context, APIService mAPIService,
                             ConversationHistoryResponse.ConversationBean conversationBean,
                             PaymentResponse.PaymentBean paymentBean) {
        initValues(context, mAPIService, conversationBean, paymentBean, FragmentPageType.list);
    }

    /**
     * Used for the three standalone pages. Without a conversation, the title and pay-type filter
     * are shown.
     */
    public OrderListFragment(ManageActivity context, APIService mAPIService, FragmentPageType pageType) {
        initValues(context, mAPIService, null, null, pageType);
    }

    /**
     * Shared setup for all constructors and for re-creation: stores the dependencies, borrows the
     * activity's wait dialog, reads the session ids, creates the empty lists, builds the fixed
     * status choices and caches every label used later.
     */
    private void initValues(ManageActivity context, APIService mAPIService,
                            ConversationHistoryResponse.ConversationBean conversationBean,
                            PaymentResponse.PaymentBean paymentBean, FragmentPageType pageType) {
        this.context = context;
        this.mAPIService = mAPIService;
        this.conversationBean = conversationBean;
        this.paymentBean = paymentBean;
        this.pageType = pageType;

        // The wait dialog belongs to the activity, so every show and dismiss here acts on the same
        // dialog other screens of that activity use.
        waitDialog = this.context.waitDialog;

        sb = new StringBuffer();

        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        orderBeans = new ArrayList<>();
        posBeans = new ArrayList<>();
        cashierBeans = new ArrayList<>();
        orderStatus = new ArrayList<>();
        payTypeBeans = new ArrayList<>();
        vouchers = new ArrayList<>();

        // Each status choice pairs a label with the numeric status sent as request.status. The
        // first entry, -1, matches the default filter value.
        orderStatus.add(new StatusBean(context.getString(R.string.str_unlimited), -1));
        orderStatus.add(new StatusBean(context.getString(R.string.str_no_pay), 1));
        orderStatus.add(new StatusBean(context.getString(R.string.str_paid), 3));
        orderStatus.add(new StatusBean(context.getString(R.string.str_refunds_all), 5));
        orderStatus.add(new StatusBean(context.getString(R.string.str_refunds_part), 6));

        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_no_data = context.getString(R.string.str_no_data);
        str_no_more_data = context.getString(R.string.xrefreshview_footer_hint_complete);
        str_bad_net = context.getString(R.string.str_bad_net);
        str_wait_num = context.getString(R.string.str_wait_num);
        str_start_recognition = context.getString(R.string.str_start_recognition);
        str_device_not_found = context.getString(R.string.str_device_not_found);
        str_goods_msg = context.getString(R.string.str_goods_msg);
        str_order_sn = context.getString(R.string.str_order_sn);
        // Several labels get a trailing "：" here so setMsg can pass them as keys unchanged. Others
        // get it appended at the call site, so check which form a label has before reusing it.
        str_oderId_last_four = context.getString(R.string.str_oderId_last_four) + "：";
        str_oderId_last4_temp = context.getString(R.string.str_oderId_last4_temp) + "：";
        str_order_id = context.getString(R.string.str_order_id);
        str_create_time = context.getString(R.string.str_create_time);
        str_pay_time = context.getString(R.string.str_pay_time);
        str_cashier = context.getString(R.string.str_cashier);
        str_pos = context.getString(R.string.str_pos);
        str_dialogue_id = context.getString(R.string.str_dialogue_id);
        str_payment = context.getString(R.string.str_payment);
        str_member_name = context.getString(R.string.str_member_name2);
        str_total_money2 = context.getString(R.string.str_total_money2);
        str_order_money2 = context.getString(R.string.str_order_money2);
        str_change2 = context.getString(R.string.str_change2);
        str_cash_coupon = context.getString(R.string.str_cash_coupon) + "：";
        str_charge = context.getString(R.string.str_charge);
        str_order_type = context.getString(R.string.str_order_type);
        str_zero = context.getString(R.string.str_zero) + "：";
        str_use_printing = context.getString(R.string.str_use_printing) + "：";
        str_deduct = context.getString(R.string.str_deduct) + "：";

        str_refunds_operator = context.getString(R.string.str_refunds_operator);
        str_refunds_time = context.getString(R.string.str_refunds_time);
        str_refunds_amount = context.getString(R.string.str_refunds_amount);

        str_table_name = context.getString(R.string.str_table_name) + "：";
        str_service_fee_included = context.getString(R.string.str_service_fee_included) + "：";
        str_meal_number = context.getString(R.string.str_meal_number) + "：";
        str_associated_member_success = context.getString(R.string.str_associated_member_success);
        str_merchant_remarks = context.getString(R.string.str_merchant_remarks) + "：";
        str_remarks_time = context.getString(R.string.str_remarks_time) + "：";
        str_give_preferential = context.getString(R.string.str_give_preferential);
        str_no_get_payment = context.getString(R.string.str_no_get_payment);
        str_please_wait = context.getString(R.string.str_please_wait);
        str_no_error_msg = context.getString(R.string.str_no_error_msg);
        str_exchange_rate = context.getString(R.string.str_exchange_rate) + "：";
        str_handling_rate = context.getString(R.string.str_handling_rate) + "：";
        str_commission = context.getString(R.string.str_commission) + "：";
        str_pay_money2 = context.getString(R.string.str_pay_money2) + "：";
        str_refunds_part = context.getString(R.string.str_refunds_part);
        str_refunds_all = context.getString(R.string.str_refunds_all);
        str_refund_style = context.getString(R.string.str_refund_style) + "：";

        gson = new Gson();
    }

    /**
     * Lazily fetches the service when none was passed in, as after a framework re-creation. Each
     * request method calls this first.
     */
    public void initService() {
        if (mAPIService == null)
            mAPIService = CommonUtils.getAPIService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);

        // A re-created fragment has no context yet. Without this, initValues and every view setup
        // below would fail on a null context.
        if (context == null) {
            context = CommonFileds.manageActivity;
        }
        // orderBeans is null only when initValues never ran, which marks the no-argument
        // construction path.
        if (orderBeans == null) {
            initValues(context, mAPIService, conversationBean, paymentBean, pageType);
        }

        // The dialogs must exist before initView wires the popup listener, and the views must
        // exist before askData toggles them.
        initDialog();
        initView(view);
        askData();

        return view;
    }

    /**
     * Fresh load from row 0. It hides the list, shows the progress image, clears the prompt,
     * scrolls to the top and stamps a new askTime. Offline it routes to onAskFailure so the prompt
     * shows the network message.
     */
    public void askData() {
        if (CommonUtils.isNetworkConnected(context)) {
            isLoadMore = false;
            associateMemberOperateCount = 0;
            xRefreshView.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            // Scrolling first keeps a previous deep scroll position from showing on the new first
            // page.
            recyclerView.scrollToPosition(0);
            askTime = System.currentTimeMillis();
            getData(askTime);
        } else {
            MyToast.showToastInCenter(context, str_bad_net);
            onAskFailure(str_bad_net);
        }
    }

    /**
     * The three CommonUtils calls run before any request builder reads CommonFileds.currentStore,
     * currentPos or currentChecker.
     */
    private void getData(long time) {
        CommonUtils.getCurrentStoreBean(context);
        CommonUtils.getCurrentPosBean(context);
        CommonUtils.getCurrentCheckerBean(DataBaseHelper.getInstance(context));

        // With a null order, this is a quiet voucher refresh: no wait dialog, no toasts, and no
        // dialog opened.
        getStoreVoucherList(null);

        if (pageType == FragmentPageType.associate)
            getAssociateMemberOrderList(time);
        else if (pageType == FragmentPageType.discount)
            getDiscountOrderList(time);
        else
            getOrderList(time);
    }

    /**
     * Builds the popup and dialogs once per view creation and connects their results back to the
     * revoke, voucher and association methods below.
     */
    private void initDialog() {
        popupWindow = new SelectPopupWindow(context, new ArrayList<Object>());

        promptDialog = new PromptDialog(context, null);

        myDatePickerDialog = new MyDatePickerDialog(context);

        updateOrNewMemberDialog = new UpdateOrNewMemberDialog(context, mAPIService, userId, sessionId);
        updateOrNewMemberDialog.setVoiceToFontListener(new UpdateOrNewMemberDialog.VoiceToFontListener() {
            @Override
            public void voiceToFont(EditText et) {
                try {
                    // Free-form speech recognition. The result comes back in onActivityResult
                    // under request code 1101 and is handed to the member dialog.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
                    startActivityForResult(intent, 1101);
                } catch (Exception e) {
                    MyToast.showToastInCenter(context, str_device_not_found);
                }
            }
        });
        updateOrNewMemberDialog.setOnListener(new UpdateOrNewMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(Object objectBean, OrderHistoryResponse.MemberInfo memberInfo) {
                // The dialog reports a generic object, and only order rows can be updated here.
                if (objectBean != null && objectBean instanceof OrderHistoryResponse.OrderBean)
                    associateSuccess((OrderHistoryResponse.OrderBean) objectBean, memberInfo);
            }
        });

        associateMemberDialog = new AssociateMemberDialog(context, null, mAPIService, userId, sessionId);
        associateMemberDialog.setOnListener(new AssociateMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(OrderHistoryResponse.OrderBean orderBean, MemberResponse.MemberBean memberBean) {
                associateSuccess(orderBean, memberBean);
            }
        });

        revokePayPromptDialog = new RevokePayPromptDialog(context, null);
        revokePayPromptDialog.setOnListener(new RevokePayPromptDialog.OnListener() {
            @Override
            public void confirm(OrderHistoryResponse.OrderBean orderBean, boolean isJinSuan) {
                // Three paths after confirmation. An order with is_tuikuan 3 goes to the online
                // revoke. A card void applies when isJinSuan is set, pay_id is 16 or 18 and
                // global_pay_json exists. Every other order is revoked directly as a table order.
                if (orderBean.is_tuikuan == 3) {
                    onlineAllRevokePay(orderBean);
                    return;
                }
                if (isJinSuan && (orderBean.pay_id == 16 || orderBean.pay_id == 18) && orderBean.global_pay_json != null) {
                    // The void result arrives later through voidMsg. voidOrderBean is set so
                    // voidSuccess knows which order to revoke.
                    VoidImpl.getInstance().beginVoid(OrderListFragment.this, orderBean.global_pay_json, context);

                    voidOrderBean = orderBean;
                } else
                    tangshiRevokePay(orderBean);
            }

            @Override
            public void cancel() {

            }
        });

        // The dialog is built on the shared vouchers list, so later refills appear in it without a
        // new dialog.
        voucherDialog = new StoreVoucherDialog(context, vouchers);
        voucherDialog.setListener(new StoreVoucherDialog.OnListener() {
            @Override
            public void doGiveUserVoucher(OrderHistoryResponse.OrderBean orderBean, ArrayList<String> goodsIdArr) {
                // An empty or null goods selection sends nothing.
                if (goodsIdArr != null && goodsIdArr.size() > 0)
                    giveUserVoucher(orderBean, goodsIdArr);
            }
        });

        shareDialog = new ShareDialog(context);
    }

    private void initView(View view) {
        iv_help = (ImageView) view.findViewById(R.id.iv_help);

        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
        ll_middle = (LinearLayout) view.findViewById(R.id.ll_middle);
        ll_order_sn = (LinearLayout) view.findViewById(R.id.ll_order_sn);
        ll_table_flag_sn = (LinearLayout) view.findViewById(R.id.ll_table_flag_sn);
        tv_left_name = (TextView) view.findViewById(R.id.tv_left_name);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_middle_name = (TextView) view.findViewById(R.id.tv_middle_name);
        tv_middle = (TextView) view.findViewById(R.id.tv_middle);

        et_order_sn = (EditText) view.findViewById(R.id.et_order_sn);
        et_table_flag_sn = (EditText) view.findViewById(R.id.et_table_flag_sn);
        iv_close_order_sn = (ImageView) view.findViewById(R.id.iv_close_order_sn);
        iv_close_table_flag_sn = (ImageView) view.findViewById(R.id.iv_close_table_flag_sn);
        // post delays the sizing until after layout, when getHeight returns the measured height.
        // The clear icon takes the field's height with a quarter of it as top and bottom padding.
        // Example: a 48 px field gives 12 px above and below.
        et_order_sn.post(new Runnable() {
            @Override
            public void run() {
                int padding_left = CommonUtils.dp2px(context, 10);
                int padding_right = CommonUtils.dp2px(context, 2);

                iv_close_order_sn.getLayoutParams().height = et_order_sn.getHeight();
                int padding_top_bottom = et_order_sn.getHeight() / 4;
                iv_close_order_sn.setPadding(padding_left, padding_top_bottom, padding_right, padding_top_bottom);
            }
        });
        et_table_flag_sn.post(new Runnable() {
            @Override
            public void run() {
                int padding_left = CommonUtils.dp2px(context, 10);
                int padding_right = CommonUtils.dp2px(context, 2);

                iv_close_table_flag_sn.getLayoutParams().height = et_table_flag_sn.getHeight();
                int padding_top_bottom = et_table_flag_sn.getHeight() / 4;
                iv_close_table_flag_sn.setPadding(padding_left, padding_top_bottom, padding_right, padding_top_bottom);
            }
        });

        ll_paytype = (LinearLayout) view.findViewById(R.id.ll_paytype);
        tv_paytype = (TextView) view.findViewById(R.id.tv_paytype);

        ll_waitNum = (LinearLayout) view.findViewById(R.id.ll_waitNum);
        et_waitNum = (EditText) view.findViewById(R.id.et_waitNum);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
        ll_order_status = (LinearLayout) view.findViewById(R.id.ll_order_status);
        tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_reset = (TextView) view.findViewById(R.id.tv_reset);

        initXRefreshView(view);

        iv_progress = (ImageView) view.findViewById(R.id.iv_progress);
        tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);

        et_remark = (EditText) view.findViewById(R.id.et_remark);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        et_remark.post(new Runnable() {
            @Override
            public void run() {
                int padding_left = CommonUtils.dp2px(context, 10);
                int padding_right = CommonUtils.dp2px(context, 2);

                iv_close.getLayoutParams().height = et_remark.getHeight();
                int padding_top_bottom = et_remark.getHeight() / 4;
                iv_close.setPadding(padding_left, padding_top_bottom, padding_right, padding_top_bottom);
            }
        });

        // Fixed filter layout: the middle field always selects a cashier, and the table number row
        // is always shown. The wait number row is hidden, so its empty text is what the request
        // sends.
        tv_middle_name.setText(R.string.str_cashier);
        ll_table_flag_sn.setVisibility(View.VISIBLE);

        ll_waitNum.setVisibility(View.GONE);

        // In the conversation form the pay type comes from paymentBean, so the pay-type filter and
        // title are hidden.
        if (conversationBean != null) {
            ll_title.setVisibility(View.GONE);
            ll_paytype.setVisibility(View.GONE);
        } else {
            ll_title.setVisibility(View.VISIBLE);
            ll_paytype.setVisibility(View.VISIBLE);

            if (pageType == FragmentPageType.associate)
                tv_title.setText(R.string.str_associated_member);
            else if (pageType == FragmentPageType.discount)
                tv_title.setText(R.string.str_get_discounts);
            else
                tv_title.setText(R.string.str_order_list);

            tv_left_name.setText(R.string.str_pos);
        }

        // The status filter and the date label are the same for every page type.
        ll_order_status.setVisibility(View.VISIBLE);
        tv2.setText(R.string.str_order_date);

        addClickListener(iv_help);
        addClickListener(tv_left);
        addClickListener(tv_middle);
        addClickListener(iv_close_order_sn);
        addClickListener(iv_close_table_flag_sn);
        addClickListener(iv_close);
        addClickListener(tv_startTime);
        addClickListener(tv_endTime);
        addClickListener(tv_search);
        addClickListener(tv_order_status);
        addClickListener(tv_paytype);
        addClickListener(tv_reset);
        addClickListener(tv_prompt);

        CommonUtils.setWaterRippleForView(context, tv_search);
        CommonUtils.setWaterRippleForView(context, tv_reset);

        xRefreshView.setVisibility(View.GONE);
        tv_prompt.setVisibility(View.GONE);

        // The adapter receives this fragment and the shared orderBeans list.
        orderAdapter = new OrderAdapter(context, OrderListFragment.this, recyclerView, orderBeans);
        recyclerView.setAdapter(orderAdapter);

        // resetAll writes into all the filter views, so it must run after every findViewById
        // above.
        resetAll();

        et_order_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field has text, both for typing and for
                // text set by resetAll.
                if (et_order_sn.getText().length() > 0)
                    iv_close_order_sn.setVisibility(View.VISIBLE);
                else
                    iv_close_order_sn.setVisibility(View.GONE);
            }
        });
        et_table_flag_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_table_flag_sn.getText().length() > 0)
                    iv_close_table_flag_sn.setVisibility(View.VISIBLE);
                else
                    iv_close_table_flag_sn.setVisibility(View.GONE);
            }
        });
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_remark.getText().length() > 0)
                    iv_close.setVisibility(View.VISIBLE);
                else
                    iv_close.setVisibility(View.GONE);
            }
        });

        // One popup serves four lists, so the selected bean's type tells which filter to update. A
        // POS choice is ignored in the conversation form because pos_id is fixed to the
        // conversation's POS there.
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object selectedBean) {
                if (selectedBean instanceof PosBeanF) {
                    if (conversationBean == null) {
                        PosBeanF bean = (PosBeanF) selectedBean;
                        tv_left.setText(bean.pos_name);

                        pos_id = bean.pos_id;
                    }
                } else if (selectedBean instanceof CheckerBean) {
                    CheckerBean bean = (CheckerBean) selectedBean;
                    tv_middle.setText(bean.cashier_username);

                    pos_cashier_userid = bean.cashier_userid;
                } else if (selectedBean instanceof StatusBean) {
                    StatusBean bean = (StatusBean) selectedBean;
                    tv_order_status.setText(bean.name);

                    order_status = bean.status;
                } else if (selectedBean instanceof AllPayType.PayTypeBean) {
                    AllPayType.PayTypeBean bean = (AllPayType.PayTypeBean) selectedBean;
                    tv_paytype.setText(bean.pay_name);

                    pay_id = bean.pay_id;
                }
            }
        });

        // Sets today's dates again, after resetAll has already done so.
        setDefaultDate();
    }

    /**
     * The end date is today. The start date is today moved by DEFAULT_DATE_COUNT days. Both are
     * formatted as yyyy-MM-dd, the text sent as startdate and enddate.
     */
    private void setDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = calendar.getTime();

        tv_endTime.setText(sdf.format(date));

        // The Calendar is moved only after the end date was formatted, so the two dates can differ
        // when the count is not zero.
        calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_DATE_COUNT);
        date = calendar.getTime();

        tv_startTime.setText(sdf.format(date));
    }

    /**
     * Restores default filters without sending a request, so callers follow it with askData.
     * Cached lookup lists are kept.
     */
    private void resetAll() {
        // A conversation keeps its own POS as the filter, so a reset cannot widen that list to
        // other POS.
        if (conversationBean != null) {
            pos_id = conversationBean.pos_id;
        } else {
            pos_id = -1;
        }
        pos_cashier_userid = -1;
        order_status = -1;
        pay_id = -1;
        associateMemberOperateCount = 0;

        tv_left.setText("");
        tv_middle.setText("");
        et_order_sn.setText("");
        et_table_flag_sn.setText("");
        et_waitNum.setText("");
        setDefaultDate();
        tv_order_status.setText("");
        tv_paytype.setText("");
        et_remark.setText("");
    }

    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(OrderListFragment.this);
    }

    /**
     * Lookup fields fetch their list on first tap behind a cancelable wait dialog. Later taps open
     * the popup with the cached list, highlighting the current choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                et_remark.setText("");
                break;
            case R.id.iv_close_order_sn:
                et_order_sn.setText("");
                break;
            case R.id.iv_close_table_flag_sn:
                et_table_flag_sn.setText("");
                break;
            case R.id.iv_help:
                context.helpDialog.showDialog(CommonFileds.URL_ORDER_LIST);
                break;
            case R.id.tv_left:
                // An empty cache means no list was received yet. The fetch opens the popup itself
                // on success.
                if (posBeans.size() == 0) {
                    if (CommonUtils.isNetworkConnected(context)) {
                        showWaitDialog(null, true);
                        getPos();
                    } else {
                        MyToast.showToastInCenter(context, str_bad_net);
                    }
                } else {
                    popupWindow.updateData(posBeans, pos_id);
                    popupWindow.showPopupWindow(tv_left);
                }
                break;
            case R.id.tv_middle:
                if (cashierBeans.size() == 0) {
                    if (CommonUtils.isNetworkConnected(context)) {
                        showWaitDialog(null, true);
                        getPosCashiers();
                    } else {
                        MyToast.showToastInCenter(context, str_bad_net);
                    }
                } else {
                    popupWindow.updateData(cashierBeans, pos_cashier_userid);
                    popupWindow.showPopupWindow(tv_middle);
                }
                break;
            case R.id.tv_order_status:
                // Status choices are built locally, so no request is needed.
                popupWindow.updateData(orderStatus, order_status);
                popupWindow.showPopupWindow(tv_order_status);
                break;
            case R.id.tv_paytype:
                if (payTypeBeans.size() == 0) {
                    if (CommonUtils.isNetworkConnected(context)) {
                        showWaitDialog(null, true);
                        getAllPayTypesByStoreID();
                    } else {
                        MyToast.showToastInCenter(context, str_bad_net);
                    }
                } else {
                    popupWindow.updateData(payTypeBeans, pay_id);
                    popupWindow.showPopupWindow(tv_paytype);
                }
                break;
            case R.id.tv_startTime:
                // The picker also receives the opposite date field.
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START, tv_endTime, tv_startTime);
                break;
            case R.id.tv_endTime:
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.END, tv_startTime, tv_endTime);
                break;
            // Tapping the prompt retries the same search, so an error or "no data" message doubles
            // as a retry button.
            case R.id.tv_prompt:
            case R.id.tv_search:
                askData();
                break;
            // Reset then reload, so the list matches the restored default filters.
            case R.id.tv_reset:
                resetAll();
                askData();
                break;
        }
    }

    /**
     * Keeps the fields and the local variables pointing at the same views, sets a vertical list
     * with the divider drawable and enables pull-up loading without preloading.
     */
    private void initXRefreshView(View view) {
        final XRefreshView xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        this.xRefreshView = xRefreshView;

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_order_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        // With a preload count of 0, load-more starts only when the user pulls up at the end of
        // the list.
        xRefreshView.setPreLoadCount(0);

        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        handler.sendEmptyMessageDelayed(5, 1000);
    }

    /**
     * Message 1 ends both the pull-down and load-more indicators. It is posted with a delay after
     * each response, failure or offline attempt.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                xRefreshView.stopRefresh();
                clearFooter();
            }
        }
    };

    /**
     * stopLoadMore alone can leave the footer's hint showing. The cast and clearFooter apply only
     * when the footer is the library's own footer class.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();

        View footerView = xRefreshView.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footerView).clearFooter();
        }
    }

    /**
     * @param time 主要还是为了防止：用户点击多次搜索，然后多次请求服务
     *             （但是只要显示最后一次请求的数据即可）
     */
    private void getOrderList(final long time) {
        // Builds the general list request from the current filter text and choices. Empty edit
        // fields are sent as empty strings, not omitted.
        OrderHistoryRequest request = new OrderHistoryRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;

        // Without a current checker, cashier_userid stays unset in the request.
        if (CommonFileds.currentChecker != null)
            request.cashier_userid = CommonFileds.currentChecker.cashier_userid + "";

        request.short_table_flag_sn = et_table_flag_sn.getText().toString();
        request.startdate = tv_startTime.getText().toString();
        request.enddate = tv_endTime.getText().toString();
        request.status = order_status;
        request.keyword = et_remark.getText().toString();
        request.pos_id = pos_id;
        request.pos_cashier_userid = pos_cashier_userid;
        request.order_sn = et_order_sn.getText().toString();
        request.wait_num = et_waitNum.getText().toString();

        // Load-more continues after the rows already held. Example: 15 rows give firstRow 15 and
        // listRows 15.
        if (isLoadMore)
            request.firstRow = orderBeans.size();
        else
            request.firstRow = 0;

        request.listRows = LIMIT_COUNT;

        // The conversation form asks for type "pos_history" with its pos_history_id and the
        // payment's pay_id. Otherwise type "order" is sent with -1 and the chosen pay type.
        if (conversationBean != null) {
            request.type = "pos_history";

            request.pos_history_id = conversationBean.pos_history_id;
            request.pay_id = paymentBean.pay_id;
        } else {
            request.type = "order";

            request.pos_history_id = -1;
            request.pay_id = pay_id;
        }

        // 0 is sent when no POS is current.
        if (CommonFileds.currentPos != null) {
            request.now_pos_history_id = CommonFileds.currentPos.pos_history_id;
        } else {
            request.now_pos_history_id = 0;
        }

        initService();
        // Both callbacks compare their captured time with askTime before doing anything, so an
        // older reply cannot overwrite a newer list or its error.
        mAPIService.getOrderList_2(sessionId, request).enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                if (time != askTime)
                    return;
                onAskResponse(call, response, request.firstRow);
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                if (time != askTime)
                    return;
                onAskFailure(call, t);
            }
        });
    }

    /**
     * The associate and discount requests carry only store, user, cashier, table number, dates,
     * status, pay type and keyword, without the POS, order number or wait number filters.
     */
    private void getAssociateMemberOrderList(final long time) {
        OrderHistoryRequestFNew request = new OrderHistoryRequestFNew();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;

        if (CommonFileds.currentChecker != null)
            request.cashier_userid = CommonFileds.currentChecker.cashier_userid + "";

        request.short_table_flag_sn = et_table_flag_sn.getText().toString();
        request.startdate = tv_startTime.getText().toString();
        request.enddate = tv_endTime.getText().toString();
        request.status = order_status;
        request.pay_id = pay_id;
        request.keyword = et_remark.getText().toString();

        // Linked orders are subtracted from the offset, with a floor of 0. Example: 30 rows held
        // and 2 linked give firstRow 28, so the next page starts without gaps.
        if (isLoadMore) {
            request.firstRow = orderBeans.size() - associateMemberOperateCount;
            if (request.firstRow < 0)
                request.firstRow = 0;
        } else
            request.firstRow = 0;

        request.listRows = LIMIT_COUNT;

        initService();
        mAPIService.getAssociateMemberOrderList_2(sessionId, request).enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                if (time != askTime)
                    return;
                onAskResponse(call, response, request.firstRow);
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                if (time != askTime)
                    return;
                onAskFailure(call, t);
            }
        });
    }

    /**
     * Same request shape and paging as the associate list. The association count only grows when
     * pageType is associate, so after a fresh load the offset here is the number of rows held.
     */
    private void getDiscountOrderList(final long time) {
        OrderHistoryRequestFNew request = new OrderHistoryRequestFNew();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;

        if (CommonFileds.currentChecker != null)
            request.cashier_userid = CommonFileds.currentChecker.cashier_userid + "";

        request.short_table_flag_sn = et_table_flag_sn.getText().toString();
        request.startdate = tv_startTime.getText().toString();
        request.enddate = tv_endTime.getText().toString();
        request.status = order_status;
        request.pay_id = pay_id;
        request.keyword = et_remark.getText().toString();

        // The clamp keeps firstRow from going below 0.
        if (isLoadMore) {
            request.firstRow = orderBeans.size() - associateMemberOperateCount;
            if (request.firstRow < 0)
                request.firstRow = 0;
        } else
            request.firstRow = 0;

        request.listRows = LIMIT_COUNT;

        initService();
        mAPIService.getDiscountOrderList_2(sessionId, request).enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                if (time != askTime)
                    return;
                onAskResponse(call, response, request.firstRow);
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                if (time != askTime)
                    return;
                onAskFailure(call, t);
            }
        });
    }

    /**
     * Handles every HTTP reply for the three list endpoints and always ends through
     * onAskFailure(String), which switches between the list and the prompt.
     */
    private void onAskResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response, int firstRow) {
        // The delayed message 1 stops the refresh indicators whatever the outcome below.
        handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);

        if (response.isSuccessful() && response.body() != null) {
            OrderHistoryResponse orderHistoryResponse = response.body();

            // Status -5 starts a new login and skips the list update.
            if (orderHistoryResponse.status == -5)
                CommonUtils.reLogin(context); //退出后，跳转到登录界面，因此，不走下面的流程，没必要了
            else if (orderHistoryResponse.status == -1) {
                // Status -1 empties the list even during a load-more, so "no data" is shown in
                // place of older rows.
                orderBeans.clear();
                orderAdapter.notifyDataSetChanged();

                MyToast.showToastInCenter(context, str_no_data);
                onAskFailure(str_no_data);
            } else {
                // A fresh load replaces the rows and a load-more appends to them.
                if (!isLoadMore)
                    orderBeans.clear();

                // Each order is formatted before being added, so the adapter never sees an order
                // without its message strings.
                if (orderHistoryResponse.list != null) {
                    for (OrderHistoryResponse.OrderBean orderBean : orderHistoryResponse.list) {
                        setMsg(orderBean);
                    }
                    orderBeans.addAll(orderHistoryResponse.list);
                }

                orderAdapter.notifyDataSetChanged();

                // Status 3 with an empty page toasts the no-more-data hint. Any status other than
                // 3, -5 or -1 toasts the server message even though the rows were still applied.
                if (orderHistoryResponse.status == 3) {
                    if (orderHistoryResponse.list == null || orderHistoryResponse.list.size() == 0)
                        MyToast.showToastInCenter(context, str_no_more_data);
                } else
                    MyToast.showToastInCenter(context, orderHistoryResponse.msg.trim());

                // Called on success too. With rows present it shows the list; with none it shows
                // the message as the prompt.
                onAskFailure(orderHistoryResponse.msg.trim());
            }
        } else {
            // Any non-2xx reply, or a 2xx reply with no body, empties the list.
            orderBeans.clear();
            orderAdapter.notifyDataSetChanged();

            // A 404 gets the helper's not-found text as the prompt. Other errors show the HTTP
            // message both as a toast and under the failure label.
            if (response.code() == 404)
                onAskFailure(CommonUtils.toastNotFountApiMsg(context, call));
            else {
                MyToast.showToastInCenter(context, response.message());
                onAskFailure(str_ask_fail + "\n" + response.message());
            }
        }
    }

    /**
     * Network or conversion failures keep the rows already held. The indicators stop, and the
     * prompt shows the exception message only when the list is empty.
     */
    private void onAskFailure(Call<OrderHistoryResponse> call, Throwable t) {
        handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);

        onAskFailure(t.getMessage());
        MyToast.showToastInCenter(context, t.getMessage());
    }

    /**
     * Builds the HTML-like texts the rows show: msg1 holds ids, times, cashier, POS and payment;
     * msg2 holds amounts; msg3 holds refund details (via setMsg3); msg6 holds goods names; msg7
     * holds remarks. The bean is changed in place, including card_all_price and org_curr.
     */
    public void setMsg(OrderHistoryResponse.OrderBean orderBean) {
        // Clears whatever a previous order left in the shared buffer.
        sb.setLength(0);

        // The coupon amount is stored as its absolute value, so the total below always adds a
        // non-negative coupon. Example: -10 becomes 10.
        orderBean.card_all_price = Math.abs(orderBean.card_all_price);

        //order_sn
        CommonUtils.appendKeyValue(sb, str_order_sn, PrintUtils.getShortOrderSN(orderBean.parent_order_sn), false);

        // Only orders with table data get the table flag number next to the order number.
        if (orderBean.tangshi_arr != null) {
            // Within a line fields are joined with the &#12288; entity, and <br/> starts a new
            // line.
            sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_oderId_last_four, PrintUtils.getShortOrderSN(orderBean.tangshi_arr.table_flag_sn), false);

            // A blank old table flag number is skipped, so the label appears only when a previous
            // number exists.
            if (orderBean.tangshi_arr.old_table_flag_sn != null && orderBean.tangshi_arr.old_table_flag_sn.trim().length() > 0) {
                sb.append("&#12288;");
                CommonUtils.appendKeyValue(sb, str_oderId_last4_temp, PrintUtils.getShortOrderSN(orderBean.tangshi_arr.old_table_flag_sn.trim()), false);
            }
        }

        //order_id
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_order_id + "：", orderBean.parent_order_id + "", false);

        // A wait number of 0 or less is left out.
        if (orderBean.wait_num > 0) {
            //wait_num
            sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_wait_num + "：", orderBean.wait_num + "", false);
        }

        //pos_history_id
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_dialogue_id + "：", orderBean.pos_history_id + "", false);

        // The line break moves with table data. With it, the order type starts the second line.
        // Without it, the order type ends the first line and the pay time starts the second.
        if (orderBean.tangshi_arr != null) {
            sb.append("<br/>");

            // order_type
            CommonUtils.appendKeyValue(sb, str_order_type + "：", orderBean.order_type, false);
            sb.append("&#12288;");
        } else {
            sb.append("&#12288;");

            // order_type
            CommonUtils.appendKeyValue(sb, str_order_type + "：", orderBean.order_type, false);

            sb.append("<br/>");
        }

        //pay_success_date
        CommonUtils.appendKeyValue(sb, str_pay_time, orderBean.pay_success_date, false);

        //cashier_username
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_cashier + "：", orderBean.cashier_username, false);

        //pos_name
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_pos + "：", orderBean.pos_name, false);

        //pay_name
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_payment + "：", orderBean.pay_name, false);

        // msg1 must be copied out before the buffer is cleared for msg2.
        orderBean.msg1 = sb.toString();

        sb.setLength(0);

        // For buyer type 1 the member label is always written, with an empty value when no name is
        // known.
        if (orderBean.pos_buyer_type == 1) {
            //buyer_name
            if (orderBean.buyer_name != null && orderBean.buyer_name.trim().length() > 0)
                CommonUtils.appendKeyValue(sb, str_member_name + "：", orderBean.buyer_name, false);
            else
                CommonUtils.appendKeyValue(sb, str_member_name + "：", "", false);
        }

        // Table name and meal number appear only when table_flag is non-zero and table data
        // exists. Each blank piece is skipped.
        if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {
            if (orderBean.tangshi_arr.table_name != null && orderBean.tangshi_arr.table_name.trim().length() > 0) {
                if (sb.length() > 0)
                    sb.append("&#12288;");

                CommonUtils.appendKeyValue(sb, str_table_name, orderBean.tangshi_arr.table_name, false);
            }
            if (orderBean.tangshi_arr.table_flag_sn != null && orderBean.tangshi_arr.table_flag_sn.trim().length() > 0) {
                if (sb.length() > 0)
                    sb.append("&#12288;");

                String table_flag_sn = orderBean.tangshi_arr.table_flag_sn;
                String last_temp = "";
                try {
                    // The meal number is the last four characters of the table flag number.
                    // Example: "A123456" gives "3456". A shorter string throws inside substring,
                    // the exception is caught, and an empty value is shown.
                    last_temp = table_flag_sn.substring(table_flag_sn.length() - 4);
                } catch (Exception e) {
                }
                CommonUtils.appendKeyValue(sb, str_meal_number, last_temp + "", false);
            }
        }

        // The break is added only if a member or table line was written, so the amounts never
        // start after an empty line.
        if (sb.length() > 0)
            sb.append("<br/>");

        //total_price
        double total_price = orderBean.total_price;
        // The displayed total adds the coupon back and subtracts rounding. Example: total_price
        // 100, coupon 10 and rounding 0.5 give 109.5.
        total_price = total_price + orderBean.card_all_price - orderBean.round_price;

        CommonUtils.appendKeyValue(sb, str_total_money2 + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(total_price), false);

        // The service fee shows in parentheses after the total, only for table orders with a
        // positive fee.
        if (orderBean.table_flag != 0 && orderBean.service_charge_price > 0) {
            sb.append("（");
            CommonUtils.appendKeyValue(sb, str_service_fee_included, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.service_charge_price), false);
            sb.append("）");
        }

        sb.append("<br/>");

        // After the absolute value above, a non-zero coupon is always positive and shown with a
        // leading minus sign.
        if (orderBean.card_all_price != 0d) {
            if (orderBean.card_all_price > 0)
                CommonUtils.appendKeyValue(sb, str_cash_coupon, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.card_all_price), false);
            else
                CommonUtils.appendKeyValue(sb, str_cash_coupon, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.card_all_price), false);
        }

        // From here each extra amount checks whether the buffer ends with a line break, so a
        // separator goes before it only when it is not the first item on the line.
        if (orderBean.card_discount > 0) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");

            CommonUtils.appendKeyValue(sb, str_deduct, CommonUtils.doubleToString2(orderBean.card_discount) + "%", false);
        }

        if (orderBean.round_price != 0d) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");

            // Positive rounding is shown as is. Negative rounding gets a minus sign and its
            // absolute value. Example: -0.3 becomes "-", the store currency, then the text for
            // 0.3.
            if (orderBean.round_price > 0d)
                CommonUtils.appendKeyValue(sb, str_zero, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.round_price), false);
            else
                CommonUtils.appendKeyValue(sb, str_zero, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(Math.abs(orderBean.round_price)), false);
        }

        //pos_charge && pos_give_change
        if (orderBean.pay_pos_type == 1) {
            // Charge and change are shown only for pay_pos_type 1 and only when positive.
            if (orderBean.pos_charge > 0d) {
                if (!sb.toString().endsWith("<br/>"))
                    sb.append("&#12288;");

                CommonUtils.appendKeyValue(sb, str_charge + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.pos_charge), false);
            }
            if (orderBean.pos_give_change > 0d) {
                if (!sb.toString().endsWith("<br/>"))
                    sb.append("&#12288;");
                CommonUtils.appendKeyValue(sb, str_change2, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.pos_give_change), false);
            }
        }

        // Always joins the order amount to the current line, using the raw total_price rather than
        // the adjusted total shown above.
        if (!sb.toString().endsWith("<br/>"))
            sb.append("&#12288;");

        CommonUtils.appendKeyValue(sb, str_order_money2 + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.total_price), false);

        // The exchange rate is listed only when it differs from exactly 1.
        if (orderBean.xrate != 1d) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_exchange_rate, CommonUtils.doubleToString3(orderBean.xrate), false);
        }

        if (orderBean.pay_service_charge != null && orderBean.pay_service_charge.trim().length() > 0) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_handling_rate, orderBean.pay_service_charge.trim(), false);
        }

        // org_curr is made non-null and trimmed because it is concatenated as a prefix below,
        // where a null would print as the text "null".
        if (orderBean.org_curr == null)
            orderBean.org_curr = "";
        else
            orderBean.org_curr = orderBean.org_curr.trim();

        // The transaction fee appears only when positive and uses the order's own currency prefix,
        // not the store currency.
        if (orderBean.paytransactionfee > 0d) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_commission, orderBean.org_curr + CommonUtils.doubleToString(orderBean.paytransactionfee), false);
        }

        if (!sb.toString().endsWith("<br/>"))
            sb.append("&#12288;");

        // The paid amount is always written, in the order's own currency.
        CommonUtils.appendKeyValue(sb, str_pay_money2, orderBean.org_curr + CommonUtils.doubleToString(orderBean.org_price), false);

        //printing_arr
        if (orderBean.printing_arr != null && orderBean.printing_arr.size() > 0) {
            // Printing details start a new line and come only when the order lists printing
            // entries.
            sb.append("<br/>");

            String stampaMsg = CommonUtils.getStampaMsgFromOrder(orderBean);

            //use_printing
            CommonUtils.appendKeyValue(sb, str_use_printing, stampaMsg, false);
        }

        // msg2 is copied out before setMsg3 clears and reuses the buffer.
        orderBean.msg2 = sb.toString();

        setMsg3(orderBean);

        //goods_names
        StringBuffer goods_names = new StringBuffer();
        // Goods names are joined with "、". A set meal adds its inner items joined with "/" in
        // parentheses. Example: a set meal "Combo" holding A and B becomes "Combo（A/B）". No items
        // yield just the label.
        if (orderBean.items != null) {
            for (OrderHistoryResponse.OrderGoodsBean orderGoodsBean : orderBean.items) {
                if (goods_names.length() > 0)
                    goods_names.append("、");
                goods_names.append(orderGoodsBean.goods_name);

                //套餐则还要展示里面的数据
                if (orderGoodsBean.is_set_meal == 1 && orderGoodsBean.set_meal_list != null) {
                    // The buffer can be reused here because msg1, msg2 and msg3 were already
                    // copied out.
                    sb.setLength(0);

                    for (OrderHistoryResponse.InnerOrderGoodsBean innerOrderGoodsBean : orderGoodsBean.set_meal_list) {
                        CommonUtils.getSpecificationMsg(innerOrderGoodsBean);
                        sb.append(innerOrderGoodsBean.goods_name).append("/");
                    }

                    // The loop leaves a trailing "/", which is cut here. An empty inner list
                    // leaves an empty string.
                    if (sb.toString().endsWith("/")) {
                        sb.setLength(sb.length() - 1);
                    }

                    orderGoodsBean.innerGoodsNameStr = sb.toString();
                    goods_names.append("（" + orderGoodsBean.innerGoodsNameStr + "）");
                }
            }
        }

        // msg6 is always set, even with no items.
        orderBean.msg6 = str_goods_msg + "：" + goods_names;

        sb.setLength(0);

        // For pay_id 10, the merchant remark and its time are shown. A blank time or the all-zero
        // date text is skipped.
        if (orderBean.pay_id == 10) {
            if (orderBean.pay_success_mark != null && orderBean.pay_success_mark.trim().length() > 0) {
                sb.append(str_merchant_remarks);
                sb.append(orderBean.pay_success_mark.trim());
            }

            if (orderBean.underlinepay_enterdate != null && orderBean.underlinepay_enterdate.trim().length() > 0
                    && !orderBean.underlinepay_enterdate.equals("0000-00-00 00:00:00")) {
                if (sb.length() > 0)
                    sb.append("&#12288;");
                sb.append(str_remarks_time);
                sb.append(orderBean.underlinepay_enterdate.trim());
            }
        }

        // Table remarks come after the merchant remark. A line break is added first when the
        // remark text is not empty, then each name：value pair is separated unless it starts the
        // line.
        if (orderBean.tangshi_arr != null && orderBean.tangshi_arr.rmkname_arr != null && orderBean.tangshi_arr.rmkname_arr.size() > 0) {
            if (sb.length() > 0)
                sb.append("<br/>");

            for (RmkBean rmkBean : orderBean.tangshi_arr.rmkname_arr) {
                if (sb.length() > 0) {
                    if (!sb.toString().endsWith("<br/>"))
                        sb.append("&#12288;");
                }
                sb.append(rmkBean.name);
                sb.append("：");
                sb.append(rmkBean.value);
            }
        }

        orderBean.msg7 = sb.toString();
    }

    /**
     * Fills msg3 only for orders with status 5 or 6 and pay_status 1. Other orders keep whatever
     * msg3 they already carried. The shared buffer is cleared at the start and again after msg3 is
     * copied out.
     */
    private void setMsg3(OrderHistoryResponse.OrderBean orderBean) {
        sb.setLength(0);

        // Both sides are compared as strings, so a status is matched by its decimal text.
        if (("5".equals(orderBean.order_status + "") || "6".equals(orderBean.order_status + ""))
                && "1".equals(orderBean.pay_status + "")) {
            if (orderBean.order_status == 5) //全款
                CommonUtils.appendKeyValue(sb, str_refund_style, str_refunds_all, false);
            else if (orderBean.order_status == 6) //部分
                CommonUtils.appendKeyValue(sb, str_refund_style, str_refunds_part, false);

            if (orderBean.tuikuan_username != null && orderBean.tuikuan_username.trim().length() > 0) {
                if (sb.length() > 0)
                    sb.append("&#12288;");

                CommonUtils.appendKeyValue(sb, str_refunds_operator, orderBean.tuikuan_username, false);
            }

            // A blank refund time or the all-zero date text is left out.
            if (orderBean.defect_store_enterdate != null && orderBean.defect_store_enterdate.trim().length() > 0
                    && !orderBean.defect_store_enterdate.equals("0000-00-00 00:00:00")) {
                if (sb.length() > 0)
                    sb.append("&#12288;");

                CommonUtils.appendKeyValue(sb, str_refunds_time, orderBean.defect_store_enterdate, false);
            }

            // Only status 6 adds a refunded amount, taken from defect_cust_org_price in the store
            // currency.
            if (orderBean.order_status == 6) {
                //defect_cust_org_price
                if (sb.length() > 0)
                    sb.append("&#12288;");

                CommonUtils.appendKeyValue(sb, str_refunds_amount, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.defect_cust_org_price), false);
            }


            orderBean.msg3 = sb.toString();

            sb.setLength(0);
        }
    }

    /**
     * Decides the final screen state for every request outcome. The message becomes the prompt
     * text (blank when empty) and the progress image is hidden. The list shows when rows exist,
     * the prompt when none do.
     */
    private void onAskFailure(String msg) {
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim());
        } else
            tv_prompt.setText("");

        iv_progress.setVisibility(View.GONE);

        // Even after an error, rows already held stay visible and the prompt stays hidden.
        if (orderBeans.size() == 0) {
            tv_prompt.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.GONE);
        } else {
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the store's POS list into posBeans once. On -5 it starts a new login; with an empty
     * list it toasts "no data".
     */
    private void getPos() {
        PosRequest request = new PosRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;

        initService();
        mAPIService.getPos(sessionId, request).enqueue(new Callback<PosResponse>() {
            @Override
            public void onResponse(Call<PosResponse> call, Response<PosResponse> response) {
                // A failed HTTP reply adds nothing and only closes the wait dialog below.
                if (response.isSuccessful() && response.body() != null) {
                    PosResponse posResponse = response.body();

                    //退出后，跳转到登录界面，因此，不走下面的流程，没必要了
                    if (posResponse.status == -5) {
                        MyToast.showToastInCenter(context, posResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (posResponse.list != null && posResponse.list.size() > 0) {
                        posBeans.addAll(posResponse.list);
                    } else
                        MyToast.showToastInCenter(context, str_no_data);
                }
                // Showing state is read before dismissing. The popup opens only if the wait was
                // still showing, so a wait that was cancelled meanwhile does not pop the list up
                // later.
                boolean isShowing = waitDialog.isShowing();
                dismissWaitDialog();
                if (isShowing && posBeans.size() > 0) {
                    popupWindow.updateData(posBeans, pos_id);
                    popupWindow.showPopupWindow(tv_left);
                }
            }

            @Override
            public void onFailure(Call<PosResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
                dismissWaitDialog();
            }
        });
    }

    /**
     * Same flow as getPos for the store's cashiers, keyed by pos_cashier_userid when opening the
     * popup.
     */
    private void getPosCashiers() {
        SomeRequest request = new SomeRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        initService();
        mAPIService.getCheckers(sessionId, request).enqueue(new Callback<GetCheckerResponse>() {
            @Override
            public void onResponse(Call<GetCheckerResponse> call, Response<GetCheckerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GetCheckerResponse getCheckerResponse = response.body();

                    //退出后，跳转到登录界面，因此，不走下面的流程，没必要了
                    if (getCheckerResponse.status == -5) {
                        MyToast.showToastInCenter(context, getCheckerResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (getCheckerResponse.data != null && getCheckerResponse.data.size() > 0) {
                        cashierBeans.addAll(getCheckerResponse.data);
                    } else
                        MyToast.showToastInCenter(context, str_no_data);
                }
                boolean isShowing = waitDialog.isShowing();
                dismissWaitDialog();
                if (isShowing && cashierBeans.size() > 0) {
                    popupWindow.updateData(cashierBeans, pos_cashier_userid);
                    popupWindow.showPopupWindow(tv_middle);
                }
            }

            @Override
            public void onFailure(Call<GetCheckerResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
                dismissWaitDialog();
            }
        });
    }

    /**
     * Loads pay types for the filter. On status 1 an "unlimited" entry with id -1 is put first, so
     * the user can clear the filter from the popup.
     */
    private void getAllPayTypesByStoreID() {
        AllPayType.AllPayTypeRequest request = new AllPayType.AllPayTypeRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        initService();
        mAPIService.getAllPayTypesByStoreID(sessionId, request).enqueue(new Callback<AllPayType.AllPayTypeResponse>() {
            @Override
            public void onResponse(Call<AllPayType.AllPayTypeResponse> call, Response<AllPayType.AllPayTypeResponse> response) {
                // Showing state is read before dismissing, as in getPos, so a cancelled wait does
                // not open the popup.
                boolean isShowing = waitDialog.isShowing();
                dismissWaitDialog();

                if (response.isSuccessful() && response.body() != null) {
                    AllPayType.AllPayTypeResponse bean = response.body();

                    //退出后，跳转到登录界面，因此，不走下面的流程，没必要了
                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                    } else if (bean.status == 1) {
                        payTypeBeans.add(new AllPayType.PayTypeBean(context.getString(R.string.str_unlimited), -1));

                        if (bean.list != null && bean.list.size() > 0)
                            payTypeBeans.addAll(bean.list);
                        else
                            MyToast.showToastInCenter(context, str_no_data);
                    } else
                        MyToast.showToastInCenter(context, bean.msg);

                    // The popup opens only when the wait was still showing and at least one entry
                    // exists.
                    if (isShowing && payTypeBeans.size() > 0) {
                        popupWindow.updateData(payTypeBeans, pay_id);
                        popupWindow.showPopupWindow(tv_paytype);
                    }
                } else {
                    dismissWaitDialog();

                    if (response.code() == 404)
                        CommonUtils.toastNotFountApiMsg(context, call);
                    else
                        MyToast.showToastInCenter(context, response.message());
                }
            }

            @Override
            public void onFailure(Call<AllPayType.AllPayTypeResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
                dismissWaitDialog();
            }
        });
    }

    /**
     * Page types: list is the general or conversation order list, associate uses the
     * member-association endpoint, and discount uses the discount endpoint. Each also picks its
     * own title.
     */
    public enum FragmentPageType {
        list, associate, discount
    }

    /**
     * With a null order, this quietly refreshes the cached vouchers, with only a -5 relogin
     * visible. With an order, it shows a cancelable wait and opens the voucher dialog for that
     * order on success, and reports errors.
     */
    private void getStoreVoucherList(final OrderHistoryResponse.OrderBean orderBean) {
        GetStoreVoucherListRequest request = new GetStoreVoucherListRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        // The quiet refresh from getData must not show the shared wait dialog over the list
        // loading.
        if (orderBean != null)
            showWaitDialog(null, true);

        initService();
        mAPIService.getStoreVoucherList(sessionId, request).enqueue(new Callback<GetStoreVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetStoreVoucherListResponse> call, Response<GetStoreVoucherListResponse> response) {
                if (orderBean != null)
                    dismissWaitDialog();

                if (response.isSuccessful() && response.body() != null) {
                    GetStoreVoucherListResponse bean = response.body();

                    //退出后，跳转到登录界面，因此，不走下面的流程，没必要了
                    if (bean.status == -5) {
                        CommonUtils.reLogin(context);
                    } else if (bean.status == 1) {
                        // Refilled in place because voucherDialog holds this same list.
                        vouchers.clear();
                        vouchers.addAll(CommonUtils.getStoreVouchersItems(context, bean));

                        if (orderBean != null)
                            voucherDialog.showDialog(orderBean, str_give_preferential);
                    } else {
                        if (orderBean != null)
                            MyToast.showToastInCenter(context, "" + bean.msg);
                    }
                } else {
                    if (orderBean != null) {
                        if (response.code() == 404)
                            CommonUtils.toastNotFountApiMsg(context, call);
                        else
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetStoreVoucherListResponse> call, Throwable t) {
                if (orderBean != null)
                    dismissWaitDialog();

                if (orderBean != null)
                    MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Gives the selected vouchers to the order's member, identified by memappid, for this store,
     * table flag and store order. On success the order's voucher list is replaced from the reply
     * and its row redrawn.
     */
    private void giveUserVoucher(final OrderHistoryResponse.OrderBean orderBean, ArrayList<String> goodsIdArr) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        showWaitDialog(null, false);

        showWaitDialog(null, false);
        GiveUserVoucher.GiveUserVoucherRequest request = new GiveUserVoucher.GiveUserVoucherRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        // The member id, table flag and store order id are sent, the latter two converted to
        // strings.
        request.memappid = orderBean.memappid;
        request.goods_id_arr = goodsIdArr;
        request.table_flag = orderBean.table_flag + "";
        request.store_order_id = orderBean.storeorder_id + "";

        initService();
        mAPIService.giveUserVoucher(sessionId, request).enqueue(new Callback<GiveUserVoucher.GiveUserVoucherResponse>() {
            @Override
            public void onResponse(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Response<GiveUserVoucher.GiveUserVoucherResponse> response) {
                dismissWaitDialog();

                if (response.isSuccessful() && response.body() != null) {
                    GiveUserVoucher.GiveUserVoucherResponse bean = response.body();

                    if (bean.status == -5) {
                        CommonUtils.reLogin(context);
                    } else if (bean.status == 1) {
                        // The reply's voucher list replaces the order's list. The row is redrawn
                        // only while the same instance is still in orderBeans.
                        orderBean.related_voucher_list = bean.related_voucher_list;

                        int index = orderBeans.indexOf(orderBean);
                        if (index != -1)
                            orderAdapter.notifyItemChanged(index);

                        MyToast.showToastInCenter(context, bean.msg + "");
                        voucherDialog.dismiss();
                    } else
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + bean.msg);
                } else {
                    if (response.code() == 404)
                        CommonUtils.toastNotFountApiMsg(context, call);
                    else
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Throwable t) {
                dismissWaitDialog();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Withdraws one voucher by user_voucher_id. On success the voucher is removed from the order's
     * list and the row redrawn.
     */
    private void backVoucher(final OrderHistoryResponse.OrderBean orderBean, final StoreVoucher voucherBean) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        showWaitDialog(null, false);
        UseOrBackVoucherRequest request = new UseOrBackVoucherRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.user_voucher_id = voucherBean.user_voucher_id;

        initService();
        mAPIService.backVoucher(sessionId, request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                dismissWaitDialog();

                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse bean = response.body();

                    if (bean.status == -5) {
                        CommonUtils.reLogin(context);
                    } else if (bean.status == 1) {
                        MyToast.showToastInCenter(context, bean.msg);

                        // Any exception during the local update, such as a null voucher list on
                        // the order, is ignored after the server already confirmed.
                        try {
                            orderBean.related_voucher_list.remove(voucherBean);
                            int index = orderBeans.indexOf(orderBean);
                            if (index != -1)
                                orderAdapter.notifyItemChanged(index);
                        } catch (Exception e) {
                        }
                    } else
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + bean.msg);
                } else {
                    if (response.code() == 404)
                        CommonUtils.toastNotFountApiMsg(context, call);
                    else
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                dismissWaitDialog();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Switches the conversation form to another conversation and payment. resetAll then takes
     * pos_id from the new conversation before askData reloads.
     */
    public void refreshData(ConversationHistoryResponse.ConversationBean conversationBean,
                            PaymentResponse.PaymentBean paymentBean) {
        this.conversationBean = conversationBean;
        this.paymentBean = paymentBean;

        resetAll();
        askData();
    }

    /**
     * Stored only for the next opening of OrderDetailsActivity.
     */
    public void setOrderMsg(String orderMsg) {
        this.orderMsg = orderMsg;
    }

    /**
     * Opens the dine screen for an unpaid table order (order_status 1, table_flag above 0) when
     * the current POS has is_tangshi 1 and history_status 1. Every other order opens the detail
     * screen with orderMsg. Any exception is swallowed, so a failure opens nothing.
     */
    public void goToTargetPage(OrderHistoryResponse.OrderBean orderBean) {
        try {
            if (CommonFileds.currentPos != null && CommonFileds.currentPos.is_tangshi == 1
                    && CommonFileds.currentPos.history_status == 1 && orderBean.table_flag > 0
                    && orderBean.order_status == 1) {
                List<PayType> list = DBPosUtils.getPayTypes(context, CommonFileds.currentStore.stores_id,
                        CommonFileds.currentPos.pos_id);
                // The dine screen needs pay types cached for the current store and POS. Without
                // them, they are fetched first and getPayTypeList opens the screen on success.
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent(context, DineActivity.class);
                    intent.putExtra("orderBean", orderBean);
                    context.startActivity(intent);
                } else {
                    if (CommonUtils.isNetworkConnected(context)) {
                        showWaitDialog(str_no_get_payment + "\n" + str_please_wait, false);
                        getPayTypeList(CommonFileds.currentPos, orderBean);
                    } else
                        MyToast.showToastInCenter(context, str_bad_net + "\n" + str_no_get_payment);
                }
            } else {
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("orderMsg", orderMsg);
                intent.putExtra("orderBean", orderBean);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches pay types for the given POS session, replaces its cache and opens the dine screen
     * for the order. An empty or missing list ends with a toast instead.
     */
    private void getPayTypeList(final PosBean posBean, final OrderHistoryResponse.OrderBean orderBean) {
        PaymentRequest request = new PaymentRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_history_id = posBean.pos_history_id;

        initService();
        mAPIService.getPayTypeList(sessionId, request).enqueue(new Callback<PayTypeResponse>() {
            @Override
            public void onResponse(Call<PayTypeResponse> call, Response<PayTypeResponse> response) {
                dismissWaitDialog();

                // Only a non-empty pos_list counts as success. An HTTP error with no body also
                // ends in the failure toast.
                boolean isSuccess = false;

                if (response != null && response.body() != null) {
                    PayTypeResponse payResponse = response.body();
                    if (payResponse.pos_list != null && payResponse.pos_list.size() > 0) {
                        isSuccess = true;

                        // Deleting first means the cache holds only the new list for this store
                        // and POS, with no duplicates from earlier fetches.
                        DBPosUtils.deletePayTypes(context, CommonFileds.currentStore.stores_id, posBean.pos_id);

                        // Store and POS ids are set on each entry before insert, so getPayTypes in
                        // goToTargetPage finds them by the same keys.
                        for (PayType payType : payResponse.pos_list) {
                            payType.stores_id = request.stores_id;
                            payType.pos_id = posBean.pos_id;
                        }
                        DBPosUtils.insertPayTypes(context, payResponse.pos_list);

                        boolean needRefresh = false;

                        if (CommonFileds.currentPos != null && posBean != null)
                            if (CommonFileds.currentPos.pos_id == posBean.pos_id)
                                needRefresh = true;

                        // The in-memory list of the current POS is updated too, matched either by
                        // reference or by pos_id, and filled in place when it already exists.
                        if (CommonFileds.currentPos == posBean || needRefresh) {
                            //刷新一下当前的支付类型数据
                            if (CommonFileds.currentPos.pos_list != null) {
                                CommonFileds.currentPos.pos_list.clear();
                                CommonFileds.currentPos.pos_list.addAll(payResponse.pos_list);
                            } else {
                                CommonFileds.currentPos.pos_list = payResponse.pos_list;
                            }
                        }
                    }
                }

                if (isSuccess) {
                    Intent intent = new Intent(context, DineActivity.class);
                    intent.putExtra("orderBean", orderBean);
                    context.startActivity(intent);
                } else
                    MyToast.showToastInCenter(context, str_ask_fail + "\n" + str_no_get_payment);
            }

            @Override
            public void onFailure(Call<PayTypeResponse> call, Throwable t) {
                dismissWaitDialog();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Replaces the first listed order with the same storeorder_id by the given instance after
     * formatting it. A null argument or no match leaves the list unchanged.
     */
    public void updateOrderStatus(OrderHistoryResponse.OrderBean orderBeanP) {
        if (orderBeanP == null)
            return;

        int index = 0;
        for (OrderHistoryResponse.OrderBean orderBean : orderBeans) {
            // Matching by id rather than instance lets an order returned from another screen
            // replace the listed copy.
            if (orderBean.storeorder_id == orderBeanP.storeorder_id) {
                setMsg(orderBeanP);

                orderBeans.set(index, orderBeanP);
                orderAdapter.notifyItemChanged(index);

                break;
            }

            index++;
        }
    }

    /**
     * Returns the free-text filter fields in a fixed order: order number, table number, wait
     * number, remark.
     */
    public EditText[] getEditTexts() {
        return new EditText[]{et_order_sn, et_table_flag_sn, et_waitNum, et_remark};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1101 is the speech recognition started from the member dialog, and 101 returns
        // a member and an order to associate.
        if (resultCode == Activity.RESULT_OK) {
            // The member and order come back as serializable extras under
            // OrderActivity.STR_MEMBER_NAME and "OrderBean", then are linked on the server.
            if (requestCode == 101) {
                MemberResponse.MemberBean memberBean = (MemberResponse.MemberBean) data.getSerializableExtra(OrderActivity.STR_MEMBER_NAME);

                OrderHistoryResponse.OrderBean orderBean = (OrderHistoryResponse.OrderBean)
                        data.getSerializableExtra("OrderBean");

                orderAssociateMember(orderBean, memberBean);
            } else if (requestCode == 1101) {
                updateOrNewMemberDialog.setVoiceToFont(data);
            }
        }
    }

    //用于被扫退款时：void操作成功后要撤销的订单
    private OrderHistoryResponse.OrderBean voidOrderBean = null;

    /**
     * 被扫->在线全款
     */
    public void onlineAllRevokePay(final OrderHistoryResponse.OrderBean orderBean) {
        // The reply's order_list replaces the old row in place after formatting. The store id is
        // taken from the order itself, not from the current store.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        TangShiRevokePay.TangShiRevokePayRequest request = new TangShiRevokePay.TangShiRevokePayRequest();
        request.userid = userId;
        request.stores_id = orderBean.store_id;
        request.storeorder_id = orderBean.storeorder_id;

        showWaitDialog(null, false);

        initService();
        mAPIService.onlineAllRevokePay(sessionId, request).enqueue(new Callback<RefundsAllResponse>() {
            @Override
            public void onResponse(Call<RefundsAllResponse> call, Response<RefundsAllResponse> response) {
                dismissWaitDialog();

                if (response != null && response.body() != null) {
                    RefundsAllResponse bean = response.body();

                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                    } else if (bean.status == 1) {
                        MyToast.showToastInCenter(context, bean.msg + "");

                        OrderHistoryResponse.OrderBean orderBeanNew = bean.order_list;

                        setMsg(orderBeanNew);

                        allRevokePaySuccess(orderBean, orderBeanNew);
                    } else
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + bean.msg);
                } else {
                    if (response == null)
                        MyToast.showToastInCenter(context, str_ask_fail);
                    else {
                        if (response.code() == 404)
                            CommonUtils.toastNotFountApiMsg(context, call);
                        else
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<RefundsAllResponse> call, Throwable t) {
                dismissWaitDialog();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * 堂食->全款
     */
    public void tangshiRevokePay(final OrderHistoryResponse.OrderBean orderBean) {
        // Also sends table_flag and parent_order_id. On success the order leaves this list, and
        // CommonUtils updates the home screen for the same order.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        TangShiRevokePay.TangShiRevokePayRequest request = new TangShiRevokePay.TangShiRevokePayRequest();
        request.table_flag = orderBean.table_flag;
        request.userid = userId;
        request.stores_id = orderBean.store_id;
        request.storeorder_id = orderBean.storeorder_id;
        request.parent_order_id = orderBean.parent_order_id;

        showWaitDialog(null, false);

        initService();
        mAPIService.tangshiRevokePay(sessionId, request).enqueue(new Callback<TangShiRevokePay.TangShiRevokePayResponse>() {
            @Override
            public void onResponse(Call<TangShiRevokePay.TangShiRevokePayResponse> call, Response<TangShiRevokePay.TangShiRevokePayResponse> response) {
                dismissWaitDialog();

                if (response != null && response.body() != null) {
                    TangShiRevokePay.TangShiRevokePayResponse refundsPartResponse = response.body();

                    if (refundsPartResponse.status == -5) {
                        MyToast.showToastInCenter(context, refundsPartResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (refundsPartResponse.status == 1) {
                        MyToast.showToastInCenter(context, refundsPartResponse.msg + "");

                        // The row is removed before CommonUtils is told, so the list is already
                        // updated when that call runs.
                        tangshiRevokePaySuccess(orderBean);

                        //若正好要退款的桌子在: 首页 里面正好有显示，那就从移除，并刷新
                        CommonUtils.tangshiRevokePaySuccess(OrderListFragment.this, orderBean);
                    } else
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + refundsPartResponse.msg);
                } else {
                    if (response == null)
                        MyToast.showToastInCenter(context, str_ask_fail);
                    else {
                        if (response.code() == 404)
                            CommonUtils.toastNotFountApiMsg(context, call);
                        else
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<TangShiRevokePay.TangShiRevokePayResponse> call, Throwable t) {
                dismissWaitDialog();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Swaps the old order for the server's updated one at the same position. It first looks for
     * the same instance, then for the first entry with the same storeorder_id.
     */
    public void allRevokePaySuccess(OrderHistoryResponse.OrderBean orderBean,
                                    OrderHistoryResponse.OrderBean orderBean_success) {
        int index;
        index = orderBeans.indexOf(orderBean);
        if (index == -1) {
            // The id search covers a caller that passes a copy rather than the listed instance.
            for (int i = 0; i < orderBeans.size(); i++) {
                OrderHistoryResponse.OrderBean bean = orderBeans.get(i);
                if (bean.storeorder_id == orderBean.storeorder_id) {
                    orderBeans.remove(bean);
                    orderBeans.add(i, orderBean_success);

                    orderAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            orderBeans.remove(orderBean);
            orderBeans.add(index, orderBean_success);

            orderAdapter.notifyItemChanged(index);
        }

        // If the list is empty, it is reloaded from the server.
        if (orderBeans.size() == 0) {
            askData();
        }
    }

    /**
     * Removes the order by instance, or else by the first matching storeorder_id, and redraws with
     * a removal animation. When the last row goes, askData reloads so the list is not left empty.
     */
    public void tangshiRevokePaySuccess(OrderHistoryResponse.OrderBean orderBean) {
        int index;
        index = orderBeans.indexOf(orderBean);
        if (index == -1) {
            for (int i = 0; i < orderBeans.size(); i++) {
                OrderHistoryResponse.OrderBean bean = orderBeans.get(i);
                if (bean.storeorder_id == orderBean.storeorder_id) {
                    orderBeans.remove(bean);

                    // notifyItemRemoved uses the index the entry had before removal, which is the
                    // position the adapter still shows.
                    orderAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        } else {
            orderBeans.remove(orderBean);

            orderAdapter.notifyItemRemoved(index);
        }

        if (orderBeans.size() == 0) {
            askData();
        }
    }

    /**
     * Links the member to the order by parent_order_id and memappid. A success status runs the
     * same update as a dialog-made link.
     */
    private void orderAssociateMember(final OrderHistoryResponse.OrderBean orderBean, final MemberResponse.MemberBean memberBean) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        OrderAssociateMember.OrderAssociateMemberRequest request = new OrderAssociateMember.OrderAssociateMemberRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.parent_order_id = orderBean.parent_order_id;
        request.memappid = memberBean.memappid;

        initService();
        mAPIService.orderAssociateMember(sessionId, request).enqueue(new Callback<OrderAssociateMember.OrderAssociateMemberResponse>() {
            @Override
            public void onResponse(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Response<OrderAssociateMember.OrderAssociateMemberResponse> response) {
                // The dismiss here also closes a wait dialog another action left showing.
                dismissWaitDialog();

                if (response != null && response.body() != null) {
                    OrderAssociateMember.OrderAssociateMemberResponse bean = response.body();

                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                    } else if (bean.status == 1) {
                        associateSuccess(orderBean, memberBean);
                    } else
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + bean.msg);
                } else {
                    MyToast.showToastInCenter(context, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Throwable t) {
                dismissWaitDialog();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Reads the latest member status for the order's table before a member action. The row is
     * redrawn only when the status changed.
     */
    public void getOrderLastestMemberStatus(final OrderHistoryResponse.OrderBean orderBean) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        showWaitDialog(null, false);

        OrderLastestMemberStatus.MemberStatusRequest request = new OrderLastestMemberStatus.MemberStatusRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        // The status is requested by table_flag, not by order id.
        request.table_flag = orderBean.table_flag;

        initService();
        mAPIService.getOrderLastestMemberStatus(sessionId, request).enqueue(new Callback<OrderLastestMemberStatus.MemberStatusResponse>() {
            @Override
            public void onResponse(Call<OrderLastestMemberStatus.MemberStatusResponse> call,
                                   Response<OrderLastestMemberStatus.MemberStatusResponse> response) {
                dismissWaitDialog();

                if (response != null && response.body() != null) {
                    OrderLastestMemberStatus.MemberStatusResponse bean = response.body();

                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                        return;
                    } else if (bean.status == 1) {
                        if (orderBean.member_status != bean.member_status) {
                            orderBean.member_status = bean.member_status;

                            int index = orderBeans.indexOf(orderBean);
                            if (index != -1) {
                                orderAdapter.notifyItemChanged(index);
                            }
                        }
                    }
                }

                // The adapter's member action runs whenever a reply arrives, and on failure too,
                // using the last known status when the refresh did not succeed.
                orderAdapter.memberOperate(orderBean);
            }

            @Override
            public void onFailure(Call<OrderLastestMemberStatus.MemberStatusResponse> call, Throwable t) {
                dismissWaitDialog();

                orderAdapter.memberOperate(orderBean);
            }
        });
    }

    /**
     * Stores the linked member on the order, sets member_status to -1 and redraws the row.
     * CommonUtils then updates the stored copies elsewhere.
     */
    private void associateSuccess(OrderHistoryResponse.OrderBean orderBean, OrderHistoryResponse.MemberInfo memberInfo) {
        orderBean.member_info = memberInfo;
        orderBean.member_status = -1;

        updateAssociatedMemberInfo(orderBean);

        //更新：内存和数据库中的数据
        CommonUtils.updateAssociatedMemberInfo(this, orderBean);
    }

    /**
     * 关联成功后的处理
     */
    private void associateSuccess(OrderHistoryResponse.OrderBean orderBean, MemberResponse.MemberBean memberBean) {
        // Used for links made through the member dialog or the order screen. The member bean is
        // converted to the order's member info form first.
        MyToast.showToastInCenter(context, str_associated_member_success);
        OrderHistoryResponse.MemberInfo memberInfo = CommonUtils.getMemberInfoFromMemberBean(memberBean);

        associateSuccess(orderBean, memberInfo);
    }

    /**
     * Redraws the order after a member change. If the given instance is not listed, its member
     * fields are copied onto the first entry with the same storeorder_id. Either path counts the
     * link on the associate page, which shifts the next load-more offset.
     */
    public void updateAssociatedMemberInfo(OrderHistoryResponse.OrderBean orderBeanP) {
        int index = orderBeans.indexOf(orderBeanP);

        if (index == -1) {
            for (int i = 0; i < orderBeans.size(); i++) {
                OrderHistoryResponse.OrderBean bean = orderBeans.get(i);
                // Only member_info and member_status are copied. All other fields of the listed
                // entry stay as they were.
                if (bean.storeorder_id == orderBeanP.storeorder_id) {
                    if (pageType == FragmentPageType.associate) {
                        associateMemberOperateCount++;
                    }

                    bean.member_info = orderBeanP.member_info;
                    bean.member_status = orderBeanP.member_status;
                    orderAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            // The listed instance itself was passed, so the caller already changed its fields and
            // only a redraw is needed. A link made on the associate page counts as well, since
            // the order leaves the server's list there too.
            if (pageType == FragmentPageType.associate) {
                associateMemberOperateCount++;
            }
            orderAdapter.notifyItemChanged(index);
        }
    }

    public void giveVoucher(OrderHistoryResponse.OrderBean orderBean) {
        // With no vouchers cached, they are fetched. On success getStoreVoucherList opens the
        // dialog with the fetched list, even an empty one, so an empty store is not asked again.
        if (vouchers == null || vouchers.size() == 0) {
            if (CommonUtils.isNetworkConnected(context))
                getStoreVoucherList(orderBean);
            else
                MyToast.showToastInCenter(context, str_bad_net);
        } else {
            voucherDialog.showDialog(orderBean, str_give_preferential);
        }
    }

    /**
     * Opens the share dialog with the table order's contact email and phone and those of the
     * linked member, each null when missing.
     */
    public void shareSomething(OrderHistoryResponse.OrderBean orderBean) {
        MemberResponse.MemberBean cyberMemberBean = null;

        String phone = null;
        String eamil = null;
        String memberEmail = null;
        String memberPhone = null;

        if (orderBean.tangshi_arr != null) {
            eamil = orderBean.tangshi_arr.eamil;
            phone = orderBean.tangshi_arr.phone;
        }

        if (orderBean.member_info != null) {
            memberEmail = orderBean.member_info.e_mail;
            memberPhone = orderBean.member_info.def_mobilenum;

            // The member info is converted to a MemberBean by serialising it to JSON and reading
            // it back, which fills fields whose JSON names match and leaves the rest at defaults.
            String json = gson.toJson(orderBean.member_info);
            cyberMemberBean = gson.fromJson(json, MemberResponse.MemberBean.class);
        }

        shareDialog.showDialog(null, eamil, phone,
                memberEmail, memberPhone, cyberMemberBean, 0);
    }

    /**
     * Public entry point for removing a voucher.
     */
    public void deleteVoucher(OrderHistoryResponse.OrderBean orderBean, StoreVoucher voucherBean) {
        backVoucher(orderBean, voucherBean);
    }

    /**
     * A response code of "-17" after trimming is treated as a successful void and continues the
     * revoke. Otherwise the trimmed error text, or a default message when blank, is shown in the
     * prompt dialog.
     */
    @Override
    public void voidMsg(String respCode, String errorMsg) {
        if (respCode != null && "-17".equals(respCode.trim())) {
            voidSuccess();
        } else if (errorMsg != null && errorMsg.trim().length() > 0) {
            promptDialog.showDialog(errorMsg.trim(), CommonFileds.DialogType.TYPE_PROMPT);
        } else
            promptDialog.showDialog(str_no_error_msg, CommonFileds.DialogType.TYPE_PROMPT);
    }

    /**
     * Completes the revoke for the order saved when the void started. If no void was started from
     * this fragment, nothing happens.
     */
    @Override
    public void voidSuccess() {
        if (voidOrderBean != null) {
            tangshiRevokePay(voidOrderBean);
        }
    }

    /**
     * Safe to call when no dialog exists yet; several callbacks dismiss without having shown it.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Shows the shared wait dialog. It is created on demand only if the activity supplied none.
     */
    private void showWaitDialog(String msg, boolean isCancelable) {
        if (waitDialog == null)
            waitDialog = new WaitDialog(context);

        waitDialog.showDialog(msg, isCancelable);
    }

}
