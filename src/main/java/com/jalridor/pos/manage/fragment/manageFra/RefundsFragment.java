/*
 * Lets staff find a paid order by waiting number or order serial, view its details, and run a full
 * refund, a partial refund or a payment revocation through Retrofit calls on mAPIService. A search
 * click goes to getOrderByKeyword: one hit opens the detail view through arrangeData, and several
 * hits fill the shared orders list shown in orderRecyclerView. The refund buttons call
 * getRefundPayment, whose reply opens PaymentAdjustmentDialog. Confirming that dialog opens
 * promptDialog, whose confirm sends refundsAll or refundsPart, and refundsResponse then updates
 * the list and the sibling order lists in ManageFragment. The order on screen (refundsBean), the
 * partial total (refundsAmount) and the selected lines (refundsBeanItems) are shared by these
 * steps, and reset clears all three. Revocation goes through revokePayPromptDialog, either
 * straight to tangshiRevokePay or first through a VoidImpl card void that ends in voidSuccess.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AssociateMemberDialog;
import com.jalridor.pos.custom.dialog.PaymentAdjustmentDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.RevokePayPromptDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.MsgAdapter;
import com.jalridor.pos.manage.adapter.RefundsAdapter;
import com.jalridor.pos.manage.adapter.RefundsOrderAdapter;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.MsgBean;
import com.jalridor.pos.manage.bean.OrderAssociateMember;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.RefundsAllRequest;
import com.jalridor.pos.manage.bean.RefundsAllResponse;
import com.jalridor.pos.manage.bean.RefundsPartRequest;
import com.jalridor.pos.manage.bean.RefundsPartResponse;
import com.jalridor.pos.manage.bean.RefundsPayment;
import com.jalridor.pos.manage.bean.RefundsSearchRequest;
import com.jalridor.pos.manage.bean.RefundsSearchResponse;
import com.jalridor.pos.manage.bean.StatusBean;
import com.jalridor.pos.manage.bean.TangShiRevokePay;
import com.jalridor.pos.manage.fragment.ManageFragment;
import com.jalridor.pos.manage.fragment.listener.VoidListener;
import com.jalridor.pos.manage.fragment.mpl.VoidImpl;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One layout holds four screen states: the text prompt (tv_prompt), the result list
 * (orderRecyclerView), the order detail (ll_data) and a spinner (iv_progress) while a search runs.
 * askFailure, setViewStatus and arrangeData each switch to one of these states by setting the
 * visibility of all of them. The class is its own click listener for the toolbar and action
 * buttons, and its own VoidListener for card voids.
 */
public class RefundsFragment extends BasePosFragment implements View.OnClickListener, VoidListener {

    private TextView tv_type;
    public EditText et_search;
    private ImageView iv_close;
    private TextView tv_search;
    private ImageView iv_help;

    private TextView tv_orderMsg, tv_order_total;

    public LinearLayout re;
    private LinearLayout ll_user_msg, ll_member_msg, ll_customer_msg;
    private ImageView iv_edit_member;
    private MyListView lv_member_msg, lv_customer_msg;
    private MsgAdapter msgAdapter_member, msgAdapter_customer;
    private TextView tv_operate;

    /**
     * Search results. RefundsOrderAdapter is given this same list instance, so it is cleared and
     * refilled in place and the adapter is notified; it is never reassigned. refundsResponse,
     * tangshiRevokePaySuccess and updateAssociatedMemberInfo find rows here by storeorder_id.
     */
    private ArrayList<OrderHistoryResponse.OrderBean> orders = new ArrayList<>();
    private TextView tv_revoke;
    private TextView tv_refunds_all;
    private TextView tv_refunds_amount;
    private TextView tv_refunds_part;

    private ArrayList<StatusBean> statusBeans;
    private SelectPopupWindow popupWindow;

    /**
     * Holds SEARCH_TYPE_WAITING_NUM or SEARCH_TYPE_ORDER_SN. It is sent as where_field in the
     * search request, decides the minimum keyword length in onClick and picks the hint in setHint.
     */
    private int searchType;

    private RefundsOrderAdapter orderAdapter;
    /**
     * Partial-refund lines keyed by goods_id and goods_item_id joined with a dash, for example
     * "12-3". updateMoney adds, updates or removes entries as rows change, and refundsPart sends a
     * copy of the values. Two item rows with the same pair of ids share one entry, so the later
     * quantity replaces the earlier one.
     */
    private HashMap<String, RefundsPartRequest.RefundsBeanPart> refundsBeanItems = new HashMap<>();
    private RecyclerView orderRecyclerView;

    private RefundsAdapter goodsAdapter;
    private ManageActivity context;
    private APIService mAPIService;
    public WaitDialog waitDialog;
    private SessionManager sessionManager;
    private String sessionId, userId;
    /**
     * One buffer reused by setMsg for both HTML blocks; each block starts with setLength(0), so
     * setMsg must not be entered again while a block is being built.
     */
    private StringBuffer sb;

    private String str_order_sn;
    private String str_oderId_last_four, str_oderId_last4_temp;
    private String str_order_id;
    private String str_payment;
    private String str_pay_time;
    private String str_status;
    private String str_pos;
    private String str_dialogue_id;
    private String str_cashier;
    private String str_total_money;
    private String str_bad_net;
    private String str_no_data;
    private String str_ask_fail;
    private String str_wait_num;
    private String str_order_money2;
    private String str_change2;
    private String str_charge;

    private String str_paid;
    private String str_refunds_all;
    private String str_refunds_part;

    private String take_food_wait, take_food_over, str_status_anomaly, str_no_get_pos_id, str_no_get_payment;

    private String str_cash_coupon, str_table_name, str_service_fee_included, str_meal_number;
    private String str_member_name, str_shopping_card;
    private String str_order_type, str_zero, str_use_printing, str_deduct;

    public String str_member_msg, str_customer_msg, str_member_name2, str_phone1,
            str_addr1, str_email1, str_pick_up_time1, str_no_member_msg, str_associated_member,
            str_new_member, str_no_customer_msg, str_associated_member_success, str_customer_name,
            str_start_recognition, str_device_not_found,str_revoke_pay_tips;

    private String str_exchange_rate;
    private String str_handling_rate;
    private String str_commission;
    private String str_pay_money2;

    private String str_no_error_msg;

    private int color_F4F4F4;
    /**
     * Running partial-refund total, changed only by updateMoney and rounded with
     * CommonUtils.getFormatNumber at every step so float error does not build up. reset sets it to
     * 0, and getRefundPayment sends it as back_price for a partial refund.
     */
    private double refundsAmount;
    /**
     * Minimum keyword length for an order-serial search. onClick rejects shorter input, and
     * setHint puts this number into the hint text.
     */
    private final int ORDER_SN_LENGTH = 6;
    /**
     * Both search-type values are sent as-is as where_field in RefundsSearchRequest.
     */
    private final int SEARCH_TYPE_ORDER_SN = 1;
    private final int SEARCH_TYPE_WAITING_NUM = 2;
    private ImageView iv_progress;
    private TextView tv_prompt;
    private ScrollView scrollView;
    private ListView goodsListView;
    private LinearLayout ll_data, ll_search;
    private TextView tv_back;
    /**
     * Public, like promptDialog and the member dialogs below, so code outside this class can open
     * or reach them.
     */
    public RevokePayPromptDialog revokePayPromptDialog;

    /**
     * Order shown in the detail view. arrangeData sets it, showOrderBean stores it early when the
     * view doesn't exist yet, and reset sets it to null. The refund and revoke handlers,
     * getRefundPayment and the confirm dialogs all read it.
     */
    private OrderHistoryResponse.OrderBean refundsBean = null;
    /**
     * Payment lines from the last confirmed PaymentAdjustmentDialog. setRequest turns them into
     * the refund request, and the promptDialog confirm checks one-line lists by their pay_id
     * before sending anything.
     */
    private ArrayList<PaymentBean.PaymentBean2> types;
    public PromptDialog promptDialog;
    /**
     * Time of the newest refund-payment request. Each getRefundPayment callback compares its own
     * tmp with this value and quietly drops itself when they differ. For example, two quick clicks
     * at 1000 and 1200 ms leave 1200 here, so only the second reply opens the dialog.
     */
    private long askTime = 0;
    private PaymentAdjustmentDialog adjustmentDialog;
    /**
     * Order whose card void was started through VoidImpl; voidSuccess revokes its payment once the
     * void reports success.
     */
    private OrderHistoryResponse.OrderBean voidOrderBean = null;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    public AssociateMemberDialog associateMemberDialog;

    /**
     * Main constructor. It stores the activity, the API service and the shared wait dialog, caches
     * the session id and user id that each request below sends, and loads every label string once.
     * Labels that end in a full-width colon here are used as keys directly; the rest get the colon
     * where they are used.
     */
    public RefundsFragment(ManageActivity context, APIService mAPIService, WaitDialog waitDialog) {
        this.context = context;
        this.mAPIService = mAPIService;
        this.waitDialog = waitDialog;
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        sb = new StringBuffer();

        Resources resources = context.getResources();
        str_order_sn = resources.getString(R.string.str_order_sn);
        str_oderId_last_four = context.getString(R.string.str_oderId_last_four) + "：";
        str_oderId_last4_temp = context.getString(R.string.str_oderId_last4_temp) + "：";

        str_order_id = resources.getString(R.string.str_order_id);
        str_payment = resources.getString(R.string.str_payment);
        str_pay_time = resources.getString(R.string.str_pay_time);
        str_status = resources.getString(R.string.str_status);
        str_pos = resources.getString(R.string.str_pos);
        str_dialogue_id = resources.getString(R.string.str_dialogue_id);
        str_cashier = resources.getString(R.string.str_cashier);
        str_total_money = resources.getString(R.string.str_total_money2);
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_no_data = resources.getString(R.string.str_no_data);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_wait_num = resources.getString(R.string.str_wait_num);
        str_order_money2 = resources.getString(R.string.str_order_money2);
        str_change2 = resources.getString(R.string.str_change2);
        str_charge = resources.getString(R.string.str_charge);

        str_paid = resources.getString(R.string.str_paid);
        str_refunds_all = resources.getString(R.string.str_refunds_all);
        str_refunds_part = resources.getString(R.string.str_refunds_part);
        take_food_wait = resources.getString(R.string.take_food_wait);
        take_food_over = resources.getString(R.string.take_food_over);
        str_status_anomaly = resources.getString(R.string.str_status_anomaly);
        str_no_get_pos_id = resources.getString(R.string.str_no_get_pos_id);
        str_no_get_payment = resources.getString(R.string.str_no_get_payment);


        str_cash_coupon = context.getString(R.string.str_cash_coupon) + "：";
        str_table_name = context.getString(R.string.str_table_name) + "：";
        str_service_fee_included = context.getString(R.string.str_service_fee_included) + "：";
        str_meal_number = context.getString(R.string.str_meal_number) + "：";
        str_member_name = resources.getString(R.string.str_member_name2);
        str_shopping_card = resources.getString(R.string.str_shopping_card);
        str_order_type = resources.getString(R.string.str_order_type);

        str_zero = resources.getString(R.string.str_zero) + "：";
        str_use_printing = resources.getString(R.string.str_use_printing) + "：";
        str_deduct = resources.getString(R.string.str_deduct) + "：";

        str_member_msg = resources.getString(R.string.str_member_msg);
        str_customer_msg = resources.getString(R.string.str_customer_msg);
        str_member_name2 = resources.getString(R.string.str_member_name2) + "：";
        str_phone1 = resources.getString(R.string.str_phone1);
        str_addr1 = resources.getString(R.string.str_addr1);
        str_email1 = resources.getString(R.string.str_email1);
        str_pick_up_time1 = resources.getString(R.string.str_pick_up_time1);
        str_no_member_msg = resources.getString(R.string.str_no_member_msg);
        str_associated_member = resources.getString(R.string.str_associated_member);
        str_new_member = resources.getString(R.string.str_new_member);
        str_no_customer_msg = resources.getString(R.string.str_no_customer_msg);
        str_associated_member_success = resources.getString(R.string.str_associated_member_success);
        str_customer_name = resources.getString(R.string.str_customer_name) + "：";
        str_start_recognition = resources.getString(R.string.str_start_recognition);
        str_device_not_found = resources.getString(R.string.str_device_not_found);
        str_revoke_pay_tips = resources.getString(R.string.str_revoke_pay_tips);

        str_exchange_rate = resources.getString(R.string.str_exchange_rate) + "：";
        str_handling_rate = resources.getString(R.string.str_handling_rate) + "：";
        str_commission = resources.getString(R.string.str_commission) + "：";
        str_pay_money2 = resources.getString(R.string.str_pay_money2) + "：";
        str_no_error_msg = resources.getString(R.string.str_no_error_msg);

        color_F4F4F4 = resources.getColor(R.color.color_F4F4F4);
    }

    /**
     * Empty constructor for the framework to re-create the fragment. It leaves mAPIService,
     * waitDialog, the session fields and all labels unset; onCreateView only restores context.
     */
    public RefundsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refunds, container, false);
        // Falls back to the activity kept in CommonFileds when the empty constructor was used.
        if (context == null) {
            context = CommonFileds.manageActivity;
        }
        initView(view);
        // Shows an order that showOrderBean stored before this view existed.
        if (refundsBean != null) {
            arrangeData(refundsBean);
        }
        return view;
    }

    private void initView(View parentView) {
        iv_help = parentView.findViewById(R.id.iv_help);
        ll_search = parentView.findViewById(R.id.ll_search);
        tv_type = parentView.findViewById(R.id.tv_type);
        et_search = parentView.findViewById(R.id.et_search);
        iv_close = parentView.findViewById(R.id.iv_close);
        tv_search = parentView.findViewById(R.id.tv_search);
        // Runs after layout so et_search has a real height. The clear icon is given that height,
        // 10 dp left and 2 dp right padding, and a quarter of the height at top and bottom; a 40
        // px field gives 10 px above and below.
        et_search.post(new Runnable() {
            @Override
            public void run() {
                int padding = CommonUtils.dp2px(context, 10);
                int rightPadding = CommonUtils.dp2px(context, 2);
                iv_close.getLayoutParams().height = et_search.getHeight();
                int verticalPadding = et_search.getHeight() / 4;
                iv_close.setPadding(padding, verticalPadding, rightPadding, verticalPadding);
            }
        });
        tv_back = parentView.findViewById(R.id.tv_back);
        scrollView = parentView.findViewById(R.id.scrollView);
        ll_data = parentView.findViewById(R.id.ll_data);
        iv_progress = parentView.findViewById(R.id.iv_progress);
        tv_prompt = parentView.findViewById(R.id.tv_prompt);
        tv_orderMsg = parentView.findViewById(R.id.tv_orderMsg);
        tv_order_total = parentView.findViewById(R.id.tv_order_total);

        tv_revoke = parentView.findViewById(R.id.tv_revoke);
        tv_refunds_all = parentView.findViewById(R.id.tv_refunds_all);
        // The text of this button is read back into the confirmation message built in the
        // adjustment dialog listener.
        tv_refunds_all.setText(R.string.str_refunds_all);

        re = parentView.findViewById(R.id.re);
        ll_user_msg = parentView.findViewById(R.id.ll_user_msg);
        ll_member_msg = parentView.findViewById(R.id.ll_member_msg);
        ll_customer_msg = parentView.findViewById(R.id.ll_customer_msg);
        iv_edit_member = parentView.findViewById(R.id.iv_edit_member);
        lv_member_msg = parentView.findViewById(R.id.lv_member_msg);
        lv_customer_msg = parentView.findViewById(R.id.lv_customer_msg);
        tv_operate = parentView.findViewById(R.id.tv_operate);

        // One adapter for the member rows and one for the customer rows; setUserMsg fills both.
        msgAdapter_member = new MsgAdapter(context, lv_member_msg);
        msgAdapter_customer = new MsgAdapter(context, lv_customer_msg);
        lv_member_msg.setAdapter(msgAdapter_member);
        lv_customer_msg.setAdapter(msgAdapter_customer);

        orderRecyclerView = parentView.findViewById(R.id.orderRecyclerView);
        goodsListView = parentView.findViewById(R.id.goodsListView);

        CommonUtils.setUpOverScroll(scrollView);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_order_divider));
        orderRecyclerView.addItemDecoration(itemDecoration);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        CommonUtils.setUpOverScroll(orderRecyclerView);
        // The adapter gets this fragment and the shared orders list, so later changes to orders
        // show after a notify call.
        orderAdapter = new RefundsOrderAdapter(context, this, orders);
        orderRecyclerView.setAdapter(orderAdapter);


        tv_refunds_amount = parentView.findViewById(R.id.tv_refunds_amount);
        tv_refunds_part = parentView.findViewById(R.id.tv_refunds_part);


        setOnClickListener(iv_help);
        setOnClickListener(tv_type);
        setOnClickListener(iv_close);
        setOnClickListener(tv_search);
        setOnClickListener(tv_back);
        setOnClickListener(tv_revoke);
        setOnClickListener(tv_refunds_all);
        setOnClickListener(tv_refunds_part);

        CommonUtils.setWaterRippleForView(context, tv_search);
        CommonUtils.setWaterRippleForView(context, tv_back);
        CommonUtils.setWaterRippleForView(context, tv_revoke);
        CommonUtils.setWaterRippleForView(context, tv_refunds_all);
        CommonUtils.setWaterRippleForView(context, tv_refunds_part);

        // Sets the empty-field state by hand, because the watcher that normally sets it is
        // attached only below.
        et_search.setText("");
        tv_search.setBackgroundResource(R.drawable.bg_closed);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Highlights the search button and shows the clear icon only while the field has
                // text; clearing the field reverses both.
                if (et_search.getText().length() > 0) {
                    tv_search.setBackgroundResource(R.drawable.bg_ffa718);
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    tv_search.setBackgroundResource(R.drawable.bg_closed);
                    iv_close.setVisibility(View.GONE);
                }
            }
        });

        // Starts in the prompt state. The text shown here is replaced soon after, because
        // initSelectPopupWindow calls setHint, which copies the hint for the default search type
        // into tv_prompt.
        askFailure(et_search.getHint().toString());

        // initDialog must run before any click, since the handlers in onClick use promptDialog and
        // revokePayPromptDialog.
        initDialog();
        initSelectPopupWindow();
    }

    /**
     * Makes the view clickable and routes its clicks to onClick, whose switch tells the views
     * apart by id.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * The popup offers the two search types, with waiting number as the default. Choosing a
     * StatusBean updates the label, searchType and the hint; any other object is ignored.
     */
    private void initSelectPopupWindow() {
        statusBeans = new ArrayList<>();
        statusBeans.add(new StatusBean(context.getString(R.string.str_wait_num), SEARCH_TYPE_WAITING_NUM));
        statusBeans.add(new StatusBean(context.getString(R.string.str_order_number), SEARCH_TYPE_ORDER_SN));
        searchType = SEARCH_TYPE_WAITING_NUM;

        setHint();

        // Created with an empty list; onClick passes statusBeans and the current searchType to
        // updateData each time tv_type is tapped.
        popupWindow = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                if (obj instanceof StatusBean) {
                    StatusBean statusBean = (StatusBean) obj;
                    tv_type.setText(statusBean.name);
                    searchType = statusBean.status;
                    setHint();
                }
            }
        });
    }

    /**
     * Chooses the hint from searchType and copies it to tv_prompt. The order-serial hint is
     * formatted with ORDER_SN_LENGTH, and the third hint is used only for any other searchType
     * value.
     */
    private void setHint() {
        if (searchType == SEARCH_TYPE_WAITING_NUM) {
            et_search.setHint(R.string.str_search_tip1);
        } else if (searchType == SEARCH_TYPE_ORDER_SN) {
            et_search.setHint(getString(R.string.str_search_tip2, ORDER_SN_LENGTH));
        } else {
            et_search.setHint(R.string.str_search_tip3);
        }
        tv_prompt.setText(et_search.getHint());
    }

    private void initDialog() {
        // The listener below treats position 1 as a full refund and position 2 as a partial one.
        // These are the numbers the adjustment listener passes to showDialog; the error paths call
        // showDialog without a number.
        promptDialog = new PromptDialog(context, "");
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int position) {
                // Positions of 0 or below do nothing. Network is checked first, so no confirmed
                // request is sent offline.
                if (position > 0) {
                    if (!CommonUtils.isNetworkConnected(context)) {
                        MyToast.showToastInCenter(context, str_bad_net);
                        return;
                    }
                    // With exactly one payment line whose pay_id is 16, only a toast of its
                    // priceStr and the order serial is shown; with one line whose pay_id is 17,
                    // only its priceStr is shown. No refund request is sent in either case, and
                    // any other list goes to refundsAll.
                    if (position == 1) {
                        if (types != null && types.size() == 1 && types.get(0).pay_id == 16) {
                            MyToast.showToastInCenter(context, types.get(0).priceStr + ":" + refundsBean.parent_order_sn);
                        } else if (types != null && types.size() == 1 && types.get(0).pay_id == 17) {
                            MyToast.showToastInCenter(context, types.get(0).priceStr);
                        } else {
                            refundsAll(refundsBean.parent_order_sn, refundsBean.storeorder_id);
                        }
                    } else if (position == 2) {
                        refundsPart(refundsBean.parent_order_sn, refundsBean.storeorder_id);
                    }
                }
            }

            @Override
            public void cancel() {
            }

            @Override
            public void restartApp() {

            }
        });

        // For pay_id 16 or 18 with global_pay_json present, a confirmed revoke starts the VoidImpl
        // void with this fragment as the listener and keeps the order for voidSuccess. Every other
        // case, including isConfirm false, calls tangshiRevokePay at once.
        revokePayPromptDialog = new RevokePayPromptDialog(context, null);
        revokePayPromptDialog.setOnListener(new RevokePayPromptDialog.OnListener() {
            @Override
            public void confirm(OrderHistoryResponse.OrderBean orderBean, boolean isConfirm) {
                if (isConfirm && (orderBean.pay_id == 16 || orderBean.pay_id == 18) && orderBean.global_pay_json != null) {
                    VoidImpl.getInstance().beginVoid(RefundsFragment.this, orderBean.global_pay_json, context);
                    voidOrderBean = orderBean;
                } else
                    tangshiRevokePay(orderBean);
            }

            @Override
            public void cancel() {
            }
        });

        // On confirm, the edited payment list is kept in types, and promptDialog asks for final
        // confirmation with position 1 or 2 chosen by operateType. The message shows the short
        // order serial and the button text. The dialog is dismissed whether or not it was
        // confirmed.
        adjustmentDialog = new PaymentAdjustmentDialog(context);
        adjustmentDialog.setOnMyListener(new PaymentAdjustmentDialog.OnMyListener() {
            @Override
            public void onViewClick(boolean isConfirm, PaymentAdjustmentDialog.OperateType operateType, OrderHistoryResponse.OrderBean orderBean, ArrayList<PaymentBean.PaymentBean2> payList, boolean isNeedUpdate) {
                if (isConfirm) {
                    types = payList;
                    if (operateType == PaymentAdjustmentDialog.OperateType.ORDER_REFUND_ALL)
                        promptDialog.showDialog(1, context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(refundsBean)) + "\n" + context.getString(R.string.str_sure_refunds, tv_refunds_all.getText()), CommonFileds.DialogType.TYPE_CONFIRM);
                    else if (operateType == PaymentAdjustmentDialog.OperateType.ORDER_REFUND_PART)
                        promptDialog.showDialog(2, context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(refundsBean)) + "\n" + context.getString(R.string.str_sure_refunds, tv_refunds_part.getText()), CommonFileds.DialogType.TYPE_CONFIRM);
                }
                adjustmentDialog.dismiss();
            }
        });

        // Speech input for the member form opens the system recognizer with request code 1101, and
        // onActivityResult hands the result back to the dialog. If no activity handles the intent,
        // startActivityForResult throws and a device-not-found toast is shown instead.
        updateOrNewMemberDialog = new UpdateOrNewMemberDialog(context, mAPIService, userId, sessionId);
        updateOrNewMemberDialog.setVoiceToFontListener(new UpdateOrNewMemberDialog.VoiceToFontListener() {
            @Override
            public void voiceToFont(EditText editText) {
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
                    startActivityForResult(intent, 1101);
                } catch (Exception e) {
                    MyToast.showToastInCenter(context, str_device_not_found);
                }
            }
        });
        // Only OrderBean objects are passed on to associateSuccess; anything else is ignored.
        updateOrNewMemberDialog.setOnListener(new UpdateOrNewMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(Object object, OrderHistoryResponse.MemberInfo memberInfo) {
                if (object != null && object instanceof OrderHistoryResponse.OrderBean)
                    associateSuccess((OrderHistoryResponse.OrderBean) object, memberInfo);
            }
        });

        // Picking an existing member goes through the MemberBean overload of associateSuccess,
        // which also shows a success toast.
        associateMemberDialog = new AssociateMemberDialog(context, null, mAPIService, userId, sessionId);
        associateMemberDialog.setOnListener(new AssociateMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(OrderHistoryResponse.OrderBean orderBean, MemberResponse.MemberBean memberBean) {
                associateSuccess(orderBean, memberBean);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_help:
                context.helpDialog.showDialog(CommonFileds.URL_REFUNDS);
                break;
            case R.id.tv_type:
                // Refills the popup each time with both search types and the current searchType
                // before showing it under tv_type.
                popupWindow.updateData(statusBeans, searchType);
                popupWindow.showPopupWindow(tv_type);

                break;
            case R.id.iv_close:
                et_search.setText("");
                break;
            case R.id.tv_search: {
                // Clears the shown order and any partial-refund selection before each search, even
                // one rejected below.
                reset();
                // These run ahead of getOrderByKeyword, which reads CommonFileds.currentStore,
                // currentPos and currentChecker.
                CommonUtils.getCurrentStoreBean(context);
                CommonUtils.getCurrentPosBean(context);
                CommonUtils.getCurrentCheckerBean(DataBaseHelper.getInstance(context));
                String search = et_search.getText().toString().trim();
                // Empty input, or an order-serial keyword shorter than ORDER_SN_LENGTH (for
                // example 5 characters when 6 are needed), empties the list and shows the hint
                // both in the prompt and as a toast. No request is sent.
                if (search.length() == 0 || (searchType == SEARCH_TYPE_ORDER_SN && search.length() < ORDER_SN_LENGTH)) {
                    orders.clear();
                    orderAdapter.notifyDataSetChanged();
                    askFailure(et_search.getHint().toString());
                    MyToast.showToastInCenter(context, et_search.getHint().toString());
                } else {
                    if (CommonUtils.isNetworkConnected(context)) {
                        // Shows only the spinner and disables tv_search until a callback enables
                        // it again, so a second search cannot start while one is pending.
                        orderRecyclerView.setVisibility(View.GONE);
                        ll_data.setVisibility(View.GONE);
                        iv_progress.setVisibility(View.VISIBLE);
                        tv_prompt.setVisibility(View.GONE);
                        tv_search.setClickable(false);
                        orders.clear();
                        orderAdapter.notifyDataSetChanged();
                        orderRecyclerView.scrollToPosition(0);
                        getOrderByKeyword();
                    } else {
                        MyToast.showToastInCenter(context, str_bad_net);
                    }
                }
            }
            break;
            case R.id.tv_back:
                // Goes back from the detail view to the result list without another request.
                setViewStatus();
                break;
            case R.id.tv_refunds_all:
                // An is_tuikuan of 4 blocks refunds: the order's is_tuikuan_alert text is shown
                // with the short order serial, and no request is made.
                if (refundsBean.is_tuikuan == 4) {
                    promptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(refundsBean)) + "\n" + refundsBean.is_tuikuan_alert, CommonFileds.DialogType.TYPE_PROMPT);
                    return;
                }
                // Stamps this click so getRefundPayment's callbacks can tell whether a newer click
                // has replaced it.
                askTime = System.currentTimeMillis();
                getRefundPayment(askTime, true);
                break;
            case R.id.tv_refunds_part:
                if (refundsBean.is_tuikuan == 4) {
                    promptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(refundsBean)) + "\n" + refundsBean.is_tuikuan_alert, CommonFileds.DialogType.TYPE_PROMPT);
                    return;
                }
                askTime = System.currentTimeMillis();
                getRefundPayment(askTime, false);
                break;
            case R.id.tv_revoke:
                // An is_revoke_pay of 4 blocks revocation in the same way, showing
                // is_revoke_pay_alert.
                if (refundsBean.is_revoke_pay == 4) {
                    promptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(refundsBean)) + "\n" + refundsBean.is_revoke_pay_alert, CommonFileds.DialogType.TYPE_PROMPT);
                    return;
                }
                // The dialog gets refundsBean itself and passes it back to its confirm listener.
                revokePayPromptDialog.showDialog(context.getString(R.string.str_current_order_sn, PrintUtils.getShortOrderSNFromOrderBean(refundsBean)) + "\n" + str_revoke_pay_tips, refundsBean);
                break;
            default:
                break;
        }
    }

    /**
     * Shows an order passed in from elsewhere. Before onCreateView has run, tv_order_total is
     * null, so the order is only stored and onCreateView shows it later. Otherwise it is shown at
     * once with the search bar visible and the back button hidden.
     */
    public void showOrderBean(OrderHistoryResponse.OrderBean orderBean) {
        if (tv_order_total == null)
            refundsBean = orderBean;
        else {
            ll_search.setVisibility(View.VISIBLE);
            tv_back.setVisibility(View.GONE);
            arrangeData(orderBean);
        }
    }

    /**
     * Builds the two HTML blocks shown for an order: msg4 holds the ids, type, status and staff,
     * and msg5 holds the money. "&#12288;" is a full-width space that separates fields, and
     * "<br/>" breaks lines. Both are rendered by fromHtml.
     */
    private void setMsg(OrderHistoryResponse.OrderBean orderBean) {
        // Resets the shared buffer for msg4.
        sb.setLength(0);
        // Makes card_all_price non-negative on the order bean itself, so later totals add it back.
        // For example, total_price 90 and card_all_price -10 give a shown total of 100 minus
        // round_price, and getRefundPayment uses the same positive value.
        orderBean.card_all_price = Math.abs(orderBean.card_all_price);
        CommonUtils.appendKeyValue(sb, str_order_sn, PrintUtils.getShortOrderSN(orderBean.parent_order_sn), true);
        // Table orders add the table-flag serial and, when it is not blank, the previous one, both
        // shortened by PrintUtils.getShortOrderSN.
        if (orderBean.tangshi_arr != null) {
            sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_oderId_last_four, PrintUtils.getShortOrderSN(orderBean.tangshi_arr.table_flag_sn), true);
            if (orderBean.tangshi_arr.old_table_flag_sn != null && orderBean.tangshi_arr.old_table_flag_sn.trim().length() > 0) {
                sb.append("&#12288;");
                CommonUtils.appendKeyValue(sb, str_oderId_last4_temp, PrintUtils.getShortOrderSN(orderBean.tangshi_arr.old_table_flag_sn.trim()), true);
            }
        }
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_order_id + "：", orderBean.parent_order_id + "", true);
        // The waiting number appears only when it is positive.
        if (orderBean.wait_num > 0) {
            sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_wait_num + "：", orderBean.wait_num + "", true);
        }
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_dialogue_id + "：", orderBean.pos_history_id + "", true);

        // The line break moves with tangshi_arr. With it, the order type starts the second line
        // and the pay time follows on that line. Without it, the order type ends the first line
        // and the pay time starts the second.
        if (orderBean.tangshi_arr != null) {
            sb.append("<br/>");
            CommonUtils.appendKeyValue(sb, str_order_type + "：", orderBean.order_type, true);
            sb.append("&#12288;");
        } else {
            sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_order_type + "：", orderBean.order_type, true);
            sb.append("<br/>");
        }

        CommonUtils.appendKeyValue(sb, str_pay_time, orderBean.pay_success_date, true);
        sb.append("&#12288;");
        // Status codes 3, 5, 6, 18 and 19 map to their labels; any other value shows the anomaly
        // label.
        if (orderBean.order_status == 3) {
            CommonUtils.appendKeyValue(sb, str_status + "：", str_paid, true);
        } else if (orderBean.order_status == 5) {
            CommonUtils.appendKeyValue(sb, str_status + "：", str_refunds_all, true);
        } else if (orderBean.order_status == 6) {
            CommonUtils.appendKeyValue(sb, str_status + "：", str_refunds_part, true);
        } else if (orderBean.order_status == 18) {
            CommonUtils.appendKeyValue(sb, str_status + "：", take_food_wait, true);
        } else if (orderBean.order_status == 19) {
            CommonUtils.appendKeyValue(sb, str_status + "：", take_food_over, true);
        } else {
            CommonUtils.appendKeyValue(sb, str_status + "：", str_status_anomaly, true);
        }
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_cashier + "：", orderBean.cashier_username, true);
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_pos + "：", orderBean.pos_name, true);
        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_payment + "：", orderBean.pay_name, true);
        // Cached on the bean; arrangeData rebuilds the text only when msg4 or msg5 is null, so a
        // changed order needs setMsg called again, as refundsResponse does.
        orderBean.msg4 = sb.toString();

        sb.setLength(0);
        // A pos_buyer_type of 1 always adds the member-name key, with an empty value when
        // buyer_name is blank.
        if (orderBean.pos_buyer_type == 1) {
            if (orderBean.buyer_name != null && orderBean.buyer_name.trim().length() > 0)
                CommonUtils.appendKeyValue(sb, str_member_name + "：", orderBean.buyer_name, true);
            else
                CommonUtils.appendKeyValue(sb, str_member_name + "：", "", true);
        }

        // Table details need both a non-zero table_flag and tangshi_arr. A separator is added only
        // when the buffer already has text, so the block never starts with a space.
        if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {
            if (orderBean.tangshi_arr.table_name != null && orderBean.tangshi_arr.table_name.trim().length() > 0) {
                if (sb.length() > 0)
                    sb.append("&#12288;");
                CommonUtils.appendKeyValue(sb, str_table_name, orderBean.tangshi_arr.table_name, true);
            }

            if (orderBean.tangshi_arr.table_flag_sn != null && orderBean.tangshi_arr.table_flag_sn.trim().length() > 0) {
                if (sb.length() > 0)
                    sb.append("&#12288;");
                String table_flag_sn = "";
                try {
                    // Meal number is the last four characters of table_flag_sn. "A0012345" gives
                    // "2345", while "A12" makes substring throw and leaves the value empty.
                    table_flag_sn = orderBean.tangshi_arr.table_flag_sn.substring(orderBean.tangshi_arr.table_flag_sn.length() - 4);
                } catch (Exception e) {
                }
                CommonUtils.appendKeyValue(sb, str_meal_number, "" + table_flag_sn, true);
            }
        }

        // Breaks the line only when the member or table line has content.
        if (sb.length() > 0)
            sb.append("<br/>");

        // Shown total is total_price plus the now non-negative card_all_price minus round_price.
        // For example, 95.5 + 10 - 0.5 shows 105.
        double total_price = orderBean.total_price + orderBean.card_all_price - orderBean.round_price;
        CommonUtils.appendKeyValue(sb, str_total_money + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(total_price), true);
        // Service charge is shown in brackets after the total, only for table orders with a
        // positive charge.
        if (orderBean.table_flag != 0 && orderBean.service_charge_price > 0) {
            sb.append("（");
            CommonUtils.appendKeyValue(sb, str_service_fee_included, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.service_charge_price), true);
            sb.append("）");
        }
        // Ends the total line, so the next field starts a new line with no separator.
        sb.append("<br/>");


        // After the abs above, card_all_price is never negative here, so a non-zero amount is
        // shown with a minus sign before the currency.
        if (orderBean.card_all_price != 0) {
            if (orderBean.card_all_price > 0)
                CommonUtils.appendKeyValue(sb, str_cash_coupon, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.card_all_price), true);
            else
                CommonUtils.appendKeyValue(sb, str_cash_coupon, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.card_all_price), true);
        }

        // From here on, a field gets the "&#12288;" separator only when the buffer doesn't end in
        // "<br/>", so no line starts with a space.
        if (orderBean.card_discount > 0) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");
            // The discount is shown as a percentage formatted by doubleToString2.
            CommonUtils.appendKeyValue(sb, str_deduct, CommonUtils.doubleToString2(orderBean.card_discount) + "%", true);
        }
        if (orderBean.round_price != 0) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");
            // A positive rounding is shown as is; a negative one as a minus, the currency and its
            // absolute value. For example, -0.3 is shown as "-" + currency + "0.3".
            if (orderBean.round_price > 0)
                CommonUtils.appendKeyValue(sb, str_zero, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.round_price), true);
            else
                CommonUtils.appendKeyValue(sb, str_zero, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(Math.abs(orderBean.round_price)), true);
        }

        // Only a pay_pos_type of 1 shows the amount received and the change, and each only when
        // positive.
        if (orderBean.pay_pos_type == 1) {
            if (orderBean.pos_charge > 0) {
                if (!sb.toString().endsWith("<br/>"))
                    sb.append("&#12288;");
                CommonUtils.appendKeyValue(sb, str_charge + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.pos_charge), true);
            }
            if (orderBean.pos_give_change > 0) {
                if (!sb.toString().endsWith("<br/>"))
                    sb.append("&#12288;");
                CommonUtils.appendKeyValue(sb, str_change2, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.pos_give_change), true);
            }
        }

        if (!sb.toString().endsWith("<br/>"))
            sb.append("&#12288;");
        // Order amount is shown in every case, in the store currency.
        CommonUtils.appendKeyValue(sb, str_order_money2 + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.total_price), true);

        // Exchange rate is shown only when xrate is not exactly 1, formatted by doubleToString3.
        if (orderBean.xrate != 1) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_exchange_rate, CommonUtils.doubleToString3(orderBean.xrate), true);
        }

        if (orderBean.pay_service_charge != null && orderBean.pay_service_charge.trim().length() > 0) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_handling_rate, orderBean.pay_service_charge.trim(), true);
        }


        // Normalises org_curr on the bean so it can be used as a currency prefix below; null
        // becomes empty.
        if (orderBean.org_curr == null)
            orderBean.org_curr = "";
        else
            orderBean.org_curr = orderBean.org_curr.trim();


        // Commission and the paid amount use the order's original currency, not the store
        // currency.
        if (orderBean.paytransactionfee > 0) {
            if (!sb.toString().endsWith("<br/>"))
                sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_commission, orderBean.org_curr + CommonUtils.doubleToString(orderBean.paytransactionfee), true);
        }
        if (!sb.toString().endsWith("<br/>"))
            sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_pay_money2, orderBean.org_curr + CommonUtils.doubleToString(orderBean.org_price), true);

        // Print details start a new line and appear only when printing_arr has entries.
        if (orderBean.printing_arr != null && orderBean.printing_arr.size() > 0) {
            sb.append("<br/>");
            String stampMsg = CommonUtils.getStampaMsgFromOrder(orderBean);
            CommonUtils.appendKeyValue(sb, str_use_printing, stampMsg, true);
        }
        orderBean.msg5 = sb.toString();
    }

    /**
     * Opens the detail view for a chosen list row: the search bar is hidden and tv_back is shown,
     * which returns to the list through setViewStatus.
     */
    public void onItemClicktoShowMsg(OrderHistoryResponse.OrderBean orderBean) {
        ll_search.setVisibility(View.GONE);
        tv_back.setVisibility(View.VISIBLE);
        arrangeData(orderBean);
    }

    /**
     * Makes orderBean the current order and fills the detail view. reset runs first, because it
     * also clears refundsBean, which is set right after. Each item's selection and refund quantity
     * are cleared, so a reopened order starts with nothing selected and the partial-refund button
     * disabled until updateMoney sees a positive total.
     */
    private void arrangeData(final OrderHistoryResponse.OrderBean orderBean) {
        this.reset();
        refundsBean = orderBean;
        // Builds the HTML text only once per bean; search results already have it from
        // getOrderByKeyword.
        if (orderBean.msg4 == null || orderBean.msg5 == null)
            this.setMsg(orderBean);

        tv_orderMsg.setText(CommonUtils.fromHtml(orderBean.msg4));
        tv_order_total.setText(CommonUtils.fromHtml(orderBean.msg5));
        setUserMsg(orderBean);
        // Listeners are set again on every call, so they always act on the order shown last.
        iv_edit_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOrNewMemberDialog.showDialog(null, CommonUtils.getMemberApplyBean(orderBean.member_info), orderBean);
            }
        });

        tv_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A member_status of 1 opens the associate dialog, which also receives
                // updateOrNewMemberDialog. Any other status opens the new-member form, filled from
                // the customer fields in tangshi_arr when present.
                if (orderBean.member_status == 1) {
                    associateMemberDialog.showDialog(orderBean, updateOrNewMemberDialog, waitDialog);
                } else {
                    MemberApplyList.MemberApplyBean memberApplyBean = new MemberApplyList.MemberApplyBean();
                    if (orderBean.tangshi_arr != null) {
                        memberApplyBean.fullname = orderBean.tangshi_arr.user_name;
                        memberApplyBean.mobilenum = orderBean.tangshi_arr.phone;
                        memberApplyBean.e_mail = orderBean.tangshi_arr.eamil;
                        memberApplyBean.belongings_selfkeep = orderBean.tangshi_arr.address;
                    }
                    updateOrNewMemberDialog.showDialog(null, memberApplyBean, orderBean);
                }
            }
        });

        // Shows the zeroed total left by reset.
        tv_refunds_amount.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(refundsAmount));
        tv_refunds_part.setClickable(false);
        tv_refunds_part.setBackgroundResource(R.drawable.bg_closed);
        if (orderBean.items != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (OrderHistoryResponse.OrderGoodsBean item : orderBean.items) {
                // Clears per-row state held on the shared item beans, which may have been changed
                // during an earlier showing of this order.
                item.isFirst = true;
                item.isSelected = false;
                item.tuihuo_qty = 0;
                // Set meals list their inner goods joined by "/", for example "Rice/Soup/Tea",
                // with the trailing slash removed.
                if (item.is_set_meal == 1 && item.set_meal_list != null) {
                    stringBuilder.setLength(0);
                    for (OrderHistoryResponse.InnerOrderGoodsBean innerItem : item.set_meal_list) {
                        stringBuilder.append(innerItem.goods_name);
                        stringBuilder.append("/");
                    }
                    if (stringBuilder.toString().endsWith("/")) {
                        stringBuilder.setLength(stringBuilder.length() - 1);
                    }
                    item.innerGoodsNameStr = stringBuilder.toString();
                }
            }
        }

        // A new adapter is made for each order, and the scroll view is moved back to the top.
        goodsAdapter = new RefundsAdapter(context, this, orderBean.items);
        goodsListView.setAdapter(goodsAdapter);
        scrollView.scrollTo(0, 0);
        orderRecyclerView.setVisibility(View.GONE);
        ll_data.setVisibility(View.VISIBLE);
        iv_progress.setVisibility(View.GONE);
        tv_prompt.setVisibility(View.GONE);
    }

    /**
     * Keeps refundsAmount, refundsBeanItems and the partial button in step with item rows. With
     * isOperate true, the row's full quantity times price is added when the row is selected and
     * subtracted when it is not. With isOperate false, tuihuo_qty minus oldPrice, times price, is
     * added. For example, price 12.5 going from quantity 1 to 3 adds 25.
     */
    public void updateMoney(boolean isOperate, OrderHistoryResponse.OrderGoodsBean orderGoodsBean, double oldPrice) {
        String s_temp = orderGoodsBean.goods_id + "-" + orderGoodsBean.goods_item_id;
        double price;
        // Set meals are priced by set_meal_base_price, other goods by base_price.
        if (orderGoodsBean.is_set_meal == 1)
            price = orderGoodsBean.set_meal_base_price;
        else
            price = orderGoodsBean.base_price;
        if (isOperate) {
            // Example: 2 units at 12.5 give 25, added on select and subtracted on deselect.
            double price_temp = CommonUtils.getFormatNumber(orderGoodsBean.tuihuo_qty * price);
            if (orderGoodsBean.isSelected) {
                refundsAmount = CommonUtils.getFormatNumber(refundsAmount + price_temp);
                // An existing entry only gets its new quantity. A new entry also records the
                // price, the set-meal flags and storeorder_item_id.
                RefundsPartRequest.RefundsBeanPart refundsBeanPart = refundsBeanItems.get(s_temp);
                if (refundsBeanPart != null)
                    refundsBeanPart.tuihuo_qty = orderGoodsBean.tuihuo_qty;
                else {
                    refundsBeanPart = new RefundsPartRequest.RefundsBeanPart(orderGoodsBean.goods_id, orderGoodsBean.goods_item_id, price, orderGoodsBean.tuihuo_qty);
                    refundsBeanPart.set_meal_flag = orderGoodsBean.set_meal_flag;
                    refundsBeanPart.is_set_meal = orderGoodsBean.is_set_meal;
                    refundsBeanPart.storeorder_item_id = orderGoodsBean.storeorder_item_id;
                    refundsBeanItems.put(s_temp, refundsBeanPart);
                }
            } else {
                refundsAmount = CommonUtils.getFormatNumber(refundsAmount - price_temp);
                refundsBeanItems.remove(s_temp);
            }
        } else {
            refundsAmount = CommonUtils.getFormatNumber(refundsAmount + CommonUtils.getFormatNumber((orderGoodsBean.tuihuo_qty - oldPrice) * price));
            // Selected rows keep their entry's quantity current; a row that is not selected has
            // its entry removed.
            if (orderGoodsBean.isSelected) {
                RefundsPartRequest.RefundsBeanPart refundsBeanPart = refundsBeanItems.get(s_temp);
                if (refundsBeanPart != null)
                    refundsBeanPart.tuihuo_qty = orderGoodsBean.tuihuo_qty;
                else {
                    refundsBeanPart = new RefundsPartRequest.RefundsBeanPart(orderGoodsBean.goods_id, orderGoodsBean.goods_item_id, price, orderGoodsBean.tuihuo_qty);
                    refundsBeanPart.set_meal_flag = orderGoodsBean.set_meal_flag;
                    refundsBeanPart.is_set_meal = orderGoodsBean.is_set_meal;
                    refundsBeanPart.storeorder_item_id = orderGoodsBean.storeorder_item_id;
                    refundsBeanItems.put(s_temp, refundsBeanPart);
                }
            } else {
                refundsBeanItems.remove(s_temp);
            }
        }
        tv_refunds_amount.setText(CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(this.refundsAmount));
        // The partial button is enabled only for a total above zero, so the amount sent with type
        // 2 is always positive.
        if (refundsAmount > 0) {
            tv_refunds_part.setClickable(true);
            tv_refunds_part.setBackgroundResource(R.drawable.bg_ffa718);
        } else {
            tv_refunds_part.setClickable(false);
            tv_refunds_part.setBackgroundResource(R.drawable.bg_closed);
        }

    }

    /**
     * Sends the search. The keyword is trimmed and upper-cased, searchType goes as where_field,
     * and cashier and store ids are set only when known. With no current POS, now_pos_history_id
     * is sent as 0.
     */
    private void getOrderByKeyword() {
        RefundsSearchRequest request = new RefundsSearchRequest();
        request.userid = userId;
        if (CommonFileds.currentChecker != null)
            request.cashier_userid = CommonFileds.currentChecker.cashier_userid + "";
        if (CommonFileds.currentStore != null)
            request.stores_id = CommonFileds.currentStore.stores_id;
        request.keyword = et_search.getText().toString().trim().toUpperCase();
        request.where_field = searchType;
        if (CommonFileds.currentPos != null)
            request.now_pos_history_id = CommonFileds.currentPos.pos_history_id;
        else
            request.now_pos_history_id = 0;
        mAPIService.getOrderByKeyword(sessionId, request).enqueue(new Callback<RefundsSearchResponse>() {
            @Override
            public void onResponse(Call<RefundsSearchResponse> call, Response<RefundsSearchResponse> response) {
                // Enables the search button again on every reply path, since onClick disabled it.
                tv_search.setClickable(true);
                if (response.isSuccessful() && response.body() != null) {
                    RefundsSearchResponse searchResponse = response.body();
                    // A status of -5 shows the message and calls CommonUtils.reLogin; each
                    // callback in this class checks for it the same way.
                    if (searchResponse.status == -5) {
                        MyToast.showToastInCenter(context, searchResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (searchResponse.status == 1) {
                        if (searchResponse.list != null && searchResponse.list.size() != 0) {
                            // A single hit goes straight to the detail view; building its text
                            // first means arrangeData does not build it again.
                            if (searchResponse.list.size() == 1) {
                                setMsg(searchResponse.list.get(0));
                                arrangeData(searchResponse.list.get(0));
                            } else {
                                // Several hits replace the list contents, and each bean's text is
                                // built before the list is shown.
                                orders.clear();
                                orders.addAll(searchResponse.list);
                                for (OrderHistoryResponse.OrderBean bean : orders)
                                    setMsg(bean);
                                setViewStatus();
                                orderAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty or missing list shows the no-data prompt.
                            askFailure(str_no_data);
                        }
                    } else {
                        askFailure(searchResponse.msg);
                    }
                } else {
                    // A 404 gets a message from CommonUtils.getNotFountApiMsg; other HTTP errors
                    // show the reason phrase after the generic failure text.
                    if (response.code() == 404) {
                        askFailure(CommonUtils.getNotFountApiMsg(context, call));
                    } else {
                        askFailure(str_ask_fail + "\n" + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<RefundsSearchResponse> call, Throwable t) {
                tv_search.setClickable(true);
                askFailure(t.getMessage());
            }
        });
    }

    /**
     * Switches to the list state: search bar and list visible, detail, spinner and prompt hidden.
     */
    private void setViewStatus() {
        ll_search.setVisibility(View.VISIBLE);
        tv_back.setVisibility(View.GONE);
        orderRecyclerView.setVisibility(View.VISIBLE);
        ll_data.setVisibility(View.GONE);
        iv_progress.setVisibility(View.GONE);
        tv_prompt.setVisibility(View.GONE);
    }

    /**
     * Switches to the prompt state with the given text. It is used for errors, empty results and
     * the validation message in onClick.
     */
    private void askFailure(String tip) {
        ll_search.setVisibility(View.VISIBLE);
        tv_back.setVisibility(View.GONE);
        orderRecyclerView.setVisibility(View.GONE);
        ll_data.setVisibility(View.GONE);
        iv_progress.setVisibility(View.GONE);
        tv_prompt.setVisibility(View.VISIBLE);
        tv_prompt.setText(tip);
    }

    /**
     * Splits types into shopping-card refunds and other payments. RefundsPartRequest is also
     * passed here, so it is a subtype of RefundsAllRequest. Cards go to card_back_arr with their
     * rounded absolute price. Other payments go to pay_data, where priceFlag false, as
     * getRefundPayment sets it, flips the sign, so 20 becomes -20.
     */
    private void setRequest(RefundsAllRequest request) {
        ArrayList<PaymentBean> payBeans = new ArrayList<>();
        ArrayList<RefundsAllRequest.RefundsCard> cards = new ArrayList<>();


        // Needs types from the adjustment dialog's confirm; the promptDialog flow only reaches
        // this after that confirm.
        for (PaymentBean.PaymentBean2 typeBean : types) {
            if (typeBean instanceof RefundsPayment.RefundsCard) {
                RefundsPayment.RefundsCard card_temp = (RefundsPayment.RefundsCard) typeBean;
                RefundsAllRequest.RefundsCard card = new RefundsAllRequest.RefundsCard();
                card.price = CommonUtils.getFormatNumber(Math.abs(typeBean.price));
                card.sn = card_temp.sn;
                cards.add(card);
            } else {
                PaymentBean payBean = new PaymentBean();
                payBean.pay_id = typeBean.pay_id;
                payBean.pay_name = typeBean.pay_name;
                payBean.pos_type = typeBean.pos_type;
                payBean.xrate_id = typeBean.xrate_id;
                if (typeBean.priceFlag)
                    payBean.price = typeBean.price;
                else
                    payBean.price = -typeBean.price;
                // Normalizes -0.0 to 0.0
                if (payBean.price == 0)
                    payBean.price = 0;
                payBeans.add(payBean);
            }

        }

        request.card_back_arr = cards;
        request.pay_data = payBeans;
    }

    /**
     * Sends a partial refund of the lines in refundsBeanItems, with the payment split from types.
     * The wait dialog blocks input until a callback dismisses it.
     */
    private void refundsPart(String parent_order_sn, int storeorder_id) {
        waitDialog.showDialog(null, false);

        RefundsPartRequest partRequest = new RefundsPartRequest();
        partRequest.stores_id = CommonFileds.currentStore.stores_id;
        partRequest.userid = userId;
        partRequest.parent_order_sn = parent_order_sn;
        partRequest.storeorder_id = storeorder_id;
        // Sends a copy of the current values, so later edits to the map do not change this
        // request.
        partRequest.list = new ArrayList<>(refundsBeanItems.values());
        setRequest(partRequest);
        mAPIService.refundsPart(sessionId, partRequest).enqueue(new Callback<RefundsPartResponse>() {
            @Override
            public void onResponse(Call<RefundsPartResponse> call, Response<RefundsPartResponse> response) {
                waitDialog.dismiss();
                // A readable body, whatever its status, is handed to refundsResponse; HTTP errors
                // are shown in promptDialog.
                if (response.isSuccessful() && response.body() != null) {
                    RefundsPartResponse refundsPartResponse = response.body();
                    refundsResponse(refundsPartResponse.order_list, refundsPartResponse.status, refundsPartResponse.msg);
                } else {
                    if (response.code() == 404) {
                        promptDialog.showDialog(CommonUtils.getNotFountApiMsg(context, call), CommonFileds.DialogType.TYPE_PROMPT);
                    } else {
                        promptDialog.showDialog(str_ask_fail + "\n" + response.message(), CommonFileds.DialogType.TYPE_PROMPT);
                    }
                }
            }

            @Override
            public void onFailure(Call<RefundsPartResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Sends a full refund for the order. No item list is sent, only the order ids and the payment
     * split.
     */
    private void refundsAll(String parent_order_sn, int storeorder_id) {
        waitDialog.showDialog(null, false);
        RefundsAllRequest allRequest = new RefundsAllRequest();
        allRequest.stores_id = CommonFileds.currentStore.stores_id;
        allRequest.userid = userId;
        allRequest.parent_order_sn = parent_order_sn;
        allRequest.storeorder_id = storeorder_id;
        setRequest(allRequest);
        mAPIService.refundsAll(sessionId, allRequest).enqueue(new Callback<RefundsAllResponse>() {
            @Override
            public void onResponse(Call<RefundsAllResponse> call, Response<RefundsAllResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    RefundsAllResponse refundsAllResponse = response.body();
                    refundsResponse(refundsAllResponse.order_list, refundsAllResponse.status, refundsAllResponse.msg);
                } else {
                    if (response.code() == 404) {
                        promptDialog.showDialog(CommonUtils.getNotFountApiMsg(context, call), CommonFileds.DialogType.TYPE_PROMPT);
                    } else {
                        promptDialog.showDialog(str_ask_fail + "\n" + response.message(), CommonFileds.DialogType.TYPE_PROMPT);
                    }
                }
            }

            @Override
            public void onFailure(Call<RefundsAllResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Handles a refund reply. A status of -5 forces a new login, and -1 only shows a toast and
     * leaves the detail view open. Any other status counts as done: state is reset, the prompt
     * shows msg, every row in orders with the same storeorder_id is replaced by the returned
     * order, and the conversation and order-list fragments in ManageFragment update their copies.
     */
    private void refundsResponse(OrderHistoryResponse.OrderBean orderBean, int status, String msg) {
        if (status == -5) {
            MyToast.showToastInCenter(context, msg);
            CommonUtils.reLogin(context);
        } else if (status == -1) {
            MyToast.showToastInCenter(context, msg);
        } else {
            reset();
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setText(msg);
            int index = 0;
            // orders.set inside the for-each does not change the list size, so the loop can go on.
            // The new bean gets its text built before it goes into the list.
            for (OrderHistoryResponse.OrderBean oldBean : orders) {
                if (orderBean.storeorder_id == oldBean.storeorder_id) {
                    setMsg(orderBean);
                    orders.set(index, orderBean);
                    orderAdapter.notifyItemChanged(index);
                }
                index++;
            }
            ManageFragment manageFragment = context.getManageFragment();
            // Without a ManageFragment there are no other lists to update.
            if (manageFragment == null)
                return;
            if (manageFragment.fragmentConversation != null && manageFragment.fragmentConversation.orderListFragment != null)
                manageFragment.fragmentConversation.orderListFragment.updateOrderStatus(orderBean);
            if (manageFragment.fragmentOrderList != null)
                manageFragment.fragmentOrderList.updateOrderStatus(orderBean);
        }
    }

    /**
     * Asks the server how the refund should be paid back. It needs a current POS whose
     * pos_history_id matches the order's, and a network connection; each failed check shows a
     * toast and sends nothing. A full refund sends type 1 with total_price plus card_all_price; a
     * partial one sends type 2 with refundsAmount. Both are rounded.
     */
    private void getRefundPayment(final long tmp, final boolean isRefundsAll) {
        if (CommonFileds.currentPos == null) {
            MyToast.showToastInCenter(context, str_no_get_pos_id);
            return;
        }
        if (CommonFileds.currentPos.pos_history_id != refundsBean.pos_history_id) {
            MyToast.showToastInCenter(context, context.getString(R.string.str_save_tips4));
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        RefundsPayment.RefundsPaymentRequest request = new RefundsPayment.RefundsPaymentRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_history_id = CommonFileds.currentPos.pos_history_id;
        request.storeorder_id = refundsBean.storeorder_id + "";
        if (isRefundsAll) {
            request.type = 1;
            // Example: total_price 90 and card_all_price 10 give a back_price of 100.
            request.back_price = refundsBean.total_price + refundsBean.card_all_price;
        } else {
            request.type = 2;
            request.back_price = refundsAmount;
        }
        request.back_price = CommonUtils.getFormatNumber(request.back_price);

        mAPIService.getRefundPayment(sessionId, request).enqueue(new Callback<RefundsPayment.RefundsPaymentResponse>() {
            @Override
            public void onResponse(Call<RefundsPayment.RefundsPaymentResponse> call, Response<RefundsPayment.RefundsPaymentResponse> response) {
                // Ignore responses to a request that a newer click has superseded
                if (tmp != askTime)
                    return;
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    RefundsPayment.RefundsPaymentResponse paymentResponse = response.body();
                    if (paymentResponse.status == -5) {
                        MyToast.showToastInCenter(context, paymentResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (paymentResponse.status == 1) {
                        if (paymentResponse.pay_list != null && paymentResponse.pay_list.size() > 0) {

                            // The order's own pay_id is marked as the default line. Every line
                            // gets priceFlag false, which setRequest later reads to flip the sign.
                            for (PaymentBean.PaymentBean2 paymentBean : paymentResponse.pay_list) {
                                if (paymentBean.pay_id == refundsBean.pay_id)
                                    paymentBean.isdefault = 1;
                                else
                                    paymentBean.isdefault = 0;
                                CommonUtils.arrangePaymentBean(0, paymentBean);
                                paymentBean.priceFlag = false;
                            }


                            // totalTypeMoney is the refund as a negative number, for example -100.
                            // changeGet starts at 0 and each card and payment price is subtracted,
                            // so it ends as minus the sum of the suggested amounts.
                            double totalTypeMoney = 0;
                            double changeGet = 0;
                            PaymentAdjustmentDialog.OperateType operateType;
                            if (isRefundsAll) {
                                operateType = PaymentAdjustmentDialog.OperateType.ORDER_REFUND_ALL;
                                totalTypeMoney = -(refundsBean.total_price + refundsBean.card_all_price);
                            } else {
                                operateType = PaymentAdjustmentDialog.OperateType.ORDER_REFUND_PART;
                                totalTypeMoney = -refundsAmount;
                            }
                            ArrayList<PaymentBean.PaymentBean2> payBeans = new ArrayList<>();

                            if (paymentResponse.card_list != null && paymentResponse.card_list.size() > 0) {
                                for (RefundsPayment.RefundsCard card : paymentResponse.card_list) {
                                    card.priceFlag = false;
                                    card.goods_name = str_shopping_card;
                                    // A card with a positive should_back_price uses that value,
                                    // rounded, as its price and priceStr; otherwise it keeps the
                                    // price it came with.
                                    if (card.should_back_price > 0) {
                                        card.price = CommonUtils.getFormatNumber(Math.abs(card.should_back_price));
                                        card.priceStr = "" + card.price;
                                    }
                                    changeGet -= card.price;
                                }
                                // Cards are listed before payment lines in what the dialog
                                // receives.
                                payBeans.addAll(paymentResponse.card_list);
                            }


                            if (paymentResponse.pay_list != null && paymentResponse.pay_list.size() > 0) {
                                for (PaymentBean.PaymentBean2 paymentBean : paymentResponse.pay_list) {
                                    paymentBean.priceStr = "" + paymentBean.price;
                                    changeGet -= paymentBean.price;
                                }

                                payBeans.addAll(paymentResponse.pay_list);
                            }
                            // The dialog's confirm listener in initDialog picks up from here.
                            adjustmentDialog.showDialog(refundsBean, totalTypeMoney, changeGet, payBeans, operateType);
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + str_no_get_payment);
                        }
                    } else {
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + paymentResponse.msg);
                    }
                } else {
                    if (response.code() == 404) {
                        promptDialog.showDialog(CommonUtils.getNotFountApiMsg(context, call), CommonFileds.DialogType.TYPE_PROMPT);
                    } else {
                        promptDialog.showDialog(str_ask_fail + "\n" + response.message(), CommonFileds.DialogType.TYPE_PROMPT);
                    }
                }
            }

            @Override
            public void onFailure(Call<RefundsPayment.RefundsPaymentResponse> call, Throwable t) {
                // Failures of a replaced request are dropped too, leaving the wait dialog to the
                // newer request.
                if (tmp != askTime)
                    return;
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Exposes the search field, the only text input this screen owns.
     */
    public EditText[] getEditTexts() {
        return new EditText[]{et_search};
    }

    /**
     * Clears the current order and the partial-refund state. After it, the refund and revoke
     * handlers need arrangeData to set refundsBean again.
     */
    private void reset() {
        refundsAmount = 0;
        refundsBean = null;
        refundsBeanItems.clear();
    }

    /**
     * Fills the member and customer sections. The member section comes from member_info, and the
     * customer section from tangshi_arr. A section with no rows is hidden, and when both are
     * hidden the outer container is hidden and re gets the bottom-gray background.
     */
    private void setUserMsg(OrderHistoryResponse.OrderBean orderBean) {
        ArrayList<MsgBean> msgBeans = new ArrayList<>();
        if (orderBean.member_info != null) {
            CommonUtils.addMsgBean(msgBeans, str_member_name2, orderBean.member_info.fullname, true);
            CommonUtils.addMsgBean(msgBeans, str_phone1, orderBean.member_info.mobilenum, true);
            CommonUtils.addMsgBean(msgBeans, str_addr1, orderBean.member_info.belongings_selfkeep, true);
            CommonUtils.addMsgBean(msgBeans, str_email1, orderBean.member_info.e_mail, true);
        }
        if (msgBeans.size() == 0) {
            ll_member_msg.setVisibility(View.GONE);
        } else {
            ll_member_msg.setVisibility(View.VISIBLE);
            msgAdapter_member.updateData(msgBeans);
        }
        msgBeans.clear();
        boolean hasCustomerInfo = false;
        if (orderBean.tangshi_arr != null) {
            CommonUtils.addMsgBean(msgBeans, str_customer_name, orderBean.tangshi_arr.user_name, true);
            CommonUtils.addMsgBean(msgBeans, str_phone1, orderBean.tangshi_arr.phone, true);
            CommonUtils.addMsgBean(msgBeans, str_addr1, orderBean.tangshi_arr.address, true);
            CommonUtils.addMsgBean(msgBeans, str_email1, orderBean.tangshi_arr.eamil, true);
            // Measured before the pick-up time is added, so an order with only a pick-up time
            // shows it but hides tv_operate.
            hasCustomerInfo = msgBeans.size() > 0;
            CommonUtils.addMsgBean(msgBeans, str_pick_up_time1, orderBean.tangshi_arr.meal_pick_up_time, false);
        }
        if (msgBeans.size() == 0) {
            ll_customer_msg.setVisibility(View.GONE);
        } else {
            ll_customer_msg.setVisibility(View.VISIBLE);
            msgAdapter_customer.updateData(msgBeans);
            // A member_status of -1, which associateSuccess sets, hides the action; otherwise
            // customer data shows it as associate-member when member_status is 1 and as new-member
            // in any other case.
            if (orderBean.member_status == -1)
                tv_operate.setVisibility(View.INVISIBLE);
            else if (hasCustomerInfo) {
                tv_operate.setVisibility(View.VISIBLE);
                if (orderBean.member_status == 1)
                    tv_operate.setText(str_associated_member);
                else
                    tv_operate.setText(str_new_member);
            } else
                tv_operate.setVisibility(View.INVISIBLE);
        }
        if (ll_member_msg.getVisibility() == View.GONE && ll_customer_msg.getVisibility() == View.GONE) {
            re.setBackgroundResource(R.drawable.bg_bottom_gray);
            ll_user_msg.setVisibility(View.GONE);
        } else {
            re.setBackgroundColor(color_F4F4F4);
            ll_user_msg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used. Code 1101 carries speech text for the member form. Code
        // 101 carries the chosen member and the order as serializable extras, and links them on
        // the server.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1101:
                    updateOrNewMemberDialog.setVoiceToFont(data);
                    break;
                case 101:
                    MemberResponse.MemberBean memberBean = (MemberResponse.MemberBean) data.getSerializableExtra(OrderActivity.STR_MEMBER_NAME);
                    OrderHistoryResponse.OrderBean orderBean = (OrderHistoryResponse.OrderBean) data.getSerializableExtra("OrderBean");
                    orderAssociateMember(orderBean, memberBean);
                    break;
            }

        }
    }

    /**
     * Revokes an order's payment on the server. The table flag, store and order ids come from the
     * order itself, not from the current store. On status 1 the server message is shown, the order
     * leaves the local list, and CommonUtils.tangshiRevokePaySuccess is told about it along with
     * this fragment.
     */
    public void tangshiRevokePay(final OrderHistoryResponse.OrderBean orderBean) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        TangShiRevokePay.TangShiRevokePayRequest revokePayRequest = new TangShiRevokePay.TangShiRevokePayRequest();
        revokePayRequest.table_flag = orderBean.table_flag;
        revokePayRequest.userid = userId;
        revokePayRequest.stores_id = orderBean.store_id;
        revokePayRequest.storeorder_id = orderBean.storeorder_id;
        revokePayRequest.parent_order_id = orderBean.parent_order_id;
        waitDialog.showDialog(null, false);
        mAPIService.tangshiRevokePay(sessionId, revokePayRequest).enqueue(new Callback<TangShiRevokePay.TangShiRevokePayResponse>() {
            @Override
            public void onResponse(Call<TangShiRevokePay.TangShiRevokePayResponse> call, Response<TangShiRevokePay.TangShiRevokePayResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    TangShiRevokePay.TangShiRevokePayResponse revokePayResponse = response.body();
                    if (revokePayResponse.status == -5) {
                        MyToast.showToastInCenter(context, revokePayResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (revokePayResponse.status == 1) {
                        MyToast.showToastInCenter(context, "" + revokePayResponse.msg);
                        tangshiRevokePaySuccess(orderBean);
                        CommonUtils.tangshiRevokePaySuccess(RefundsFragment.this, orderBean);
                    } else {
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + revokePayResponse.msg);
                    }
                } else {
                    if (response.code() == 404) {
                        promptDialog.showDialog(CommonUtils.getNotFountApiMsg(context, call), CommonFileds.DialogType.TYPE_PROMPT);
                    } else {
                        promptDialog.showDialog(str_ask_fail + "\n" + response.message(), CommonFileds.DialogType.TYPE_PROMPT);
                    }
                }
            }

            @Override
            public void onFailure(Call<TangShiRevokePay.TangShiRevokePayResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Removes a revoked order from the list and shows what is left. The order is found by equals
     * first and then by storeorder_id, and only the first match is removed. An empty list runs the
     * search again when online, or shows the offline prompt.
     */
    public void tangshiRevokePaySuccess(OrderHistoryResponse.OrderBean orderBean) {
        reset();
        int oldIndex = orders.indexOf(orderBean);
        if (oldIndex == -1) {
            for (int i = 0; i < orders.size(); i++) {
                OrderHistoryResponse.OrderBean oldOrderBean = orders.get(i);
                if (oldOrderBean.storeorder_id == orderBean.storeorder_id) {
                    orders.remove(oldOrderBean);
                    orderAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        } else {
            orders.remove(orderBean);
            orderAdapter.notifyItemRemoved(oldIndex);
        }
        ll_search.setVisibility(View.VISIBLE);
        tv_back.setVisibility(View.GONE);

        ll_data.setVisibility(View.GONE);
        if (orders.size() > 0) {
            orderRecyclerView.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
        } else {
            orderRecyclerView.setVisibility(View.GONE);
            if (CommonUtils.isNetworkConnected(context)) {
                iv_progress.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.GONE);
                // Runs the tv_search case again with the same text, which resets state and
                // validates the keyword before searching.
                tv_search.performClick();
            } else {
                iv_progress.setVisibility(View.GONE);
                tv_prompt.setVisibility(View.VISIBLE);
                tv_prompt.setText(str_bad_net);
            }
        }
    }

    /**
     * Links a member chosen in another screen to the order by parent_order_id and memappid.
     * Success goes through the MemberBean overload of associateSuccess.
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
        mAPIService.orderAssociateMember(sessionId, request).enqueue(new Callback<OrderAssociateMember.OrderAssociateMemberResponse>() {
            @Override
            public void onResponse(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Response<OrderAssociateMember.OrderAssociateMemberResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    OrderAssociateMember.OrderAssociateMemberResponse associateMemberResponse = response.body();
                    if (associateMemberResponse.status == -5) {
                        MyToast.showToastInCenter(context, associateMemberResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (associateMemberResponse.status == 1) {
                        associateSuccess(orderBean, memberBean);
                    } else {
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + associateMemberResponse.msg);
                    }
                } else {
                    if (response.code() == 404) {
                        promptDialog.showDialog(CommonUtils.getNotFountApiMsg(context, call), CommonFileds.DialogType.TYPE_PROMPT);
                    } else {
                        promptDialog.showDialog(str_ask_fail + "\n" + response.message(), CommonFileds.DialogType.TYPE_PROMPT);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Sets member_status to -1 on the order, which hides tv_operate in setUserMsg. The change is
     * then applied here and passed through CommonUtils.updateAssociatedMemberInfo.
     */
    private void associateSuccess(OrderHistoryResponse.OrderBean orderBean, OrderHistoryResponse.MemberInfo memberInfo) {
        orderBean.member_info = memberInfo;
        orderBean.member_status = -1;
        updateAssociatedMemberInfo(orderBean);
        CommonUtils.updateAssociatedMemberInfo(this, orderBean);
    }

    /**
     * Turns the picked MemberBean into the MemberInfo stored on orders, after a success toast.
     */
    private void associateSuccess(OrderHistoryResponse.OrderBean orderBean, MemberResponse.MemberBean memberBean) {
        MyToast.showToastInCenter(context, str_associated_member_success);
        associateSuccess(orderBean, CommonUtils.getMemberInfoFromMemberBean(memberBean));
    }

    /**
     * Applies member changes to this screen. The detail view is redrawn only when it shows the
     * same storeorder_id. In the list, a row found by equals is just redrawn; otherwise each row
     * with the same storeorder_id gets the member fields copied and is redrawn.
     */
    public void updateAssociatedMemberInfo(OrderHistoryResponse.OrderBean orderBean) {
        if (refundsBean != null && refundsBean.storeorder_id == orderBean.storeorder_id) {
            refundsBean.member_info = orderBean.member_info;
            refundsBean.member_status = orderBean.member_status;
            setUserMsg(refundsBean);
        }
        int oldIndex = orders.indexOf(orderBean);
        if (oldIndex != -1) {
            orderAdapter.notifyItemChanged(oldIndex);
        } else {
            for (int i = 0; i < orders.size(); i++) {
                OrderHistoryResponse.OrderBean oldOrderBean = orders.get(i);
                if (oldOrderBean.storeorder_id == orderBean.storeorder_id) {
                    oldOrderBean.member_info = orderBean.member_info;
                    oldOrderBean.member_status = orderBean.member_status;
                    orderAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void voidMsg(String rspCode, String errMsg) {
        // A trimmed rspCode of "-17" is treated as a successful void. Otherwise the trimmed error
        // text is shown, or a fallback when there is none.
        if (rspCode != null && rspCode.trim().equals("-17")) {
            voidSuccess();
        } else if (errMsg != null && errMsg.trim().length() > 0) {
            promptDialog.showDialog(errMsg.trim(), CommonFileds.DialogType.TYPE_PROMPT);
        } else
            promptDialog.showDialog(str_no_error_msg, CommonFileds.DialogType.TYPE_PROMPT);
    }

    /**
     * Revokes the payment of the order whose void was started from revokePayPromptDialog; without
     * one it does nothing.
     */
    @Override
    public void voidSuccess() {
        if (voidOrderBean != null) {
            tangshiRevokePay(voidOrderBean);
        }
    }

}
