/*
 * Shows a filterable, paged list of POS sessions for the current store, lets the user open one
 * session's payment summary or order list, and prints a session statement. The POS, status and
 * start/end date filters feed getConversationList, whose Retrofit callback fills beans and
 * refreshes the adapter. Each request is tagged with askTime so that only the newest reply changes
 * the screen. showFragment and back swap between the list panel and two child fragments hosted in
 * the conversation FrameLayout, while sb carries the session header text that is shared with the
 * order list. Printing runs from statementDialog to myNewPrinter.connectUSBPrinter and then to
 * PrintListener.toPrint, which picks printlocal or print.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.MyDatePickerDialog;
import com.jalridor.pos.custom.dialog.StatementDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.ConversationAdapter;
import com.jalridor.pos.manage.bean.ConversationHistoryRequest;
import com.jalridor.pos.manage.bean.ConversationHistoryResponse;
import com.jalridor.pos.manage.bean.GetPosHistoryByIdResponse;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.PaymentResponse;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.bean.PosBeanF;
import com.jalridor.pos.manage.bean.PosRequest;
import com.jalridor.pos.manage.bean.PosResponse;
import com.jalridor.pos.manage.bean.StatusBean;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class ConversationFragment extends BasePosFragment implements View.OnClickListener {

    private ManageActivity context;
    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    private APIService mAPIService;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private View ll_list;
    private View ll_payment;
    private LinearLayout ll_posMsg;
    private TextView tv_PosMsg;
    private TextView tv_home;
    private TextView tv_payment;
    private TextView tv_list;
    private TextView tv_print;
    private View view_line;
    private View viewTitle;
    private ImageView iv_help;
    private TextView tv_left;
    private TextView tv_middle;
    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_search;
    private TextView tv_reset;

    private FrameLayout frameLayout;
    private LinearLayout ll_conversation;
    private LinearLayout ll_left;
    private LinearLayout ll_middle;
    private LinearLayout ll_order_sn;
    private LinearLayout ll_table_flag_sn;
    private TextView tv_left_name;
    private TextView tv_middle_name;
    private LinearLayout ll_paytype;
    private LinearLayout ll_order_status;
    private LinearLayout ll_waitNum;
    private TextView tv2;

    private LinearLayout ll_data;
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private ImageView iv_progress;
    private TextView tv_prompt;

    /**
     * Rows shown by ConversationAdapter. The list is mutated in place, and notifyDataSetChanged is
     * called after each change. Its size doubles as the firstRow offset when the next page is
     * loaded.
     */
    private ArrayList<ConversationHistoryResponse.ConversationBean> beans;
    /**
     * Chooses between replacing the list (false, offset 0) and appending the next page (true,
     * offset beans.size()). It is set before each getConversationList call and read again when the
     * reply arrives.
     */
    private boolean isLoadMore = false;
    /**
     * Page size sent as listRows. For example, after two full pages beans.size() is 30, so the
     * next load-more asks for 15 rows starting at row 30.
     */
    private final int LIMIT_COUNT = 15;
    private ConversationAdapter adapter;
    /**
     * Timestamp of the latest list request. Each callback compares the time it captured with this
     * field and returns early when they differ. For example, if a search starts at 1000 and
     * another at 1200, the reply tagged 1000 is dropped, so a slow older reply cannot overwrite
     * newer results.
     */
    private long askTime;

    public ConversationFragment() {
    }

    /**
     * Binds the activity and API service, reuses the activity's wait dialog, builds the printer
     * helpers and reads session_id and id_user from the stored user details. It fills statusBeans
     * with three entries whose values -1, 0 and 1 are sent as isactive; -1 is also the value
     * resetAll gives the status filter. All display and print labels are resolved once here, so
     * later code reads fields rather than resources.
     */
    public ConversationFragment(ManageActivity context, APIService mAPIService) {
        super();
        this.context = context;
        this.mAPIService = mAPIService;
        this.waitDialog = context.waitDialog;
        // initPrinter runs before initView creates statementDialog. The PrintListener reads
        // statementDialog only when a print callback fires, and in this class connectUSBPrinter is
        // called only from statementDialog's own print callback.
        initPrinter();
        fragmentManager = context.getSupportFragmentManager();

        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        beans = new ArrayList<>();
        posBeans = new ArrayList<>();
        statusBeans = new ArrayList<>();

        Resources resources = context.getResources();
        statusBeans.add(new StatusBean(resources.getString(R.string.str_unlimited), -1));
        statusBeans.add(new StatusBean(resources.getString(R.string.str_ing), 0));
        statusBeans.add(new StatusBean(resources.getString(R.string.str_closed), 1));

        //String
        str_pos = resources.getString(R.string.str_pos);
        str_dialogue_id = resources.getString(R.string.str_dialogue_id);
        str_open_date = resources.getString(R.string.str_open_date);
        str_close_date = resources.getString(R.string.str_close_date);
        str_order_type = resources.getString(R.string.str_order_type);
        str_payment = resources.getString(R.string.str_payment);
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_no_data = resources.getString(R.string.str_no_data);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_print_statement = resources.getString(R.string.str_print_statement);
        //print
        str_order_count = resources.getString(R.string.str_order_count);
        str_money = resources.getString(R.string.str_cash_turnover);
        str_online_payment_statistics = resources.getString(R.string.str_online_payment_statistics);
        str_pos_id = resources.getString(R.string.str_dialogue_id);
        str_cashier = resources.getString(R.string.str_cashier);
        str_cash_type = resources.getString(R.string.str_cash_type);
        str_start_time = resources.getString(R.string.str_start_time);
        str_print_time = resources.getString(R.string.str_print_time);
        str_cash_turnover = resources.getString(R.string.str_cash_turnover);
        str_deleted_order_number = resources.getString(R.string.str_deleted_order_number);
        str_start_money = resources.getString(R.string.str_start_cash);
        str_close_money = resources.getString(R.string.str_close_cash);
        str_cun_cash = resources.getString(R.string.str_cun_cash);
        str_tixian_cash = resources.getString(R.string.str_tixian_cash);
        str_cash_surplus = resources.getString(R.string.str_cash_surplus);

        str_total_sales = resources.getString(R.string.str_total_sales);
        str_turnover = resources.getString(R.string.str_turnover);
        str_discounted_price = resources.getString(R.string.str_discounted_price);
        str_tuikuan_money = resources.getString(R.string.str_tuikuan_money);

        //color
        color_686868 = resources.getColor(R.color.color_686868);
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        // When the fragment comes from the no-argument constructor, only context is recovered
        // here, from CommonFileds.manageActivity; the other fields set by the full constructor are
        // not filled in.
        if (context == null) {
            context = CommonFileds.manageActivity;
        }
        // initView must come first because askData touches frameLayout, ll_data and the progress
        // views that it looks up.
        initView(view);
        askData();
        return view;
    }

    /**
     * Starts a fresh, non-appending search and returns the screen to the list panel. With a
     * network connection it shows the progress image and hides both the data and the prompt until
     * the callback calls onAskFailure. Without a connection it shows the bad-network prompt and
     * sends no request.
     */
    private void askData() {
        if (CommonUtils.isNetworkConnected(context)) {
            isLoadMore = false;
            frameLayout.setVisibility(View.GONE);
            ll_conversation.setVisibility(View.VISIBLE);

            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            // A new timestamp invalidates any list request still in flight, because its callback
            // will no longer match askTime.
            askTime = System.currentTimeMillis();
            getConversationList(askTime);
        } else {
            MyToast.showToastInCenter(context, str_bad_net);
            frameLayout.setVisibility(View.GONE);
            ll_conversation.setVisibility(View.VISIBLE);

            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setText(R.string.str_bad_net);
            tv_prompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes whatever panel is on screen. When the child FrameLayout is visible, it asks the
     * visible child fragment to reload, checking the payment fragment before the order list. It
     * falls back to the session list when neither child is visible or when the frame is hidden.
     */
    public void clickToRefresh() {
        if (frameLayout.getVisibility() == View.VISIBLE) {
            if (fragmentPayment != null && fragmentPayment.isVisible()) {
                fragmentPayment.askData();
            } else if (orderListFragment != null && orderListFragment.isVisible()) {
                orderListFragment.askData();
            } else {
                askData();
            }
        } else {
            askData();
        }
    }

    /**
     * Looks up the views, configures the title tabs, and wires the filters, popup and dialogs. The
     * payment tab, list tab, divider and print button start hidden; showFragment reveals them when
     * a session is opened.
     */
    private void initView(View parentView) {
        myDatePickerDialog = new MyDatePickerDialog(context);
        popupWindow = new SelectPopupWindow(context, new ArrayList<Object>());

        iv_help = (ImageView) parentView.findViewById(R.id.iv_help);

        viewTitle = parentView.findViewById(R.id.viewTitle);

        ll_payment = parentView.findViewById(R.id.ll_payment);
        ll_posMsg = (LinearLayout) parentView.findViewById(R.id.ll_posMsg);
        tv_PosMsg = (TextView) parentView.findViewById(R.id.tv_PosMsg);
        ll_list = parentView.findViewById(R.id.ll_list);
        tv_home = (TextView) parentView.findViewById(R.id.tv_home);
        tv_payment = (TextView) parentView.findViewById(R.id.tv_payment);
        tv_list = (TextView) parentView.findViewById(R.id.tv_list);
        tv_print = (TextView) parentView.findViewById(R.id.tv_print);
        view_line = parentView.findViewById(R.id.view_line);

        ll_payment.setVisibility(View.GONE);
        ll_list.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);
        tv_print.setVisibility(View.GONE);

        // Posted so that it runs after the first layout pass, when viewTitle has a measured
        // height; getHeight returns 0 before layout. The two tabs and the divider are then sized
        // to the title bar, and only then is the divider made visible.
        viewTitle.post(new Runnable() {
            @Override
            public void run() {
                ll_payment.getLayoutParams().height = viewTitle.getHeight();
                ll_list.getLayoutParams().height = viewTitle.getHeight();
                view_line.getLayoutParams().height = viewTitle.getHeight();
                view_line.setVisibility(View.VISIBLE);
            }
        });

        frameLayout = (FrameLayout) parentView.findViewById(R.id.conversation);

        ll_conversation = (LinearLayout) parentView.findViewById(R.id.ll_conversation);

        ll_left = (LinearLayout) parentView.findViewById(R.id.ll_left);
        ll_middle = (LinearLayout) parentView.findViewById(R.id.ll_middle);

        ll_order_sn = (LinearLayout) parentView.findViewById(R.id.ll_order_sn);
        ll_table_flag_sn = (LinearLayout) parentView.findViewById(R.id.ll_table_flag_sn);

        tv_left_name = (TextView) parentView.findViewById(R.id.tv_left_name);
        tv_left = (TextView) parentView.findViewById(R.id.tv_left);
        tv_middle_name = (TextView) parentView.findViewById(R.id.tv_middle_name);
        tv_middle = (TextView) parentView.findViewById(R.id.tv_middle);

        ll_paytype = (LinearLayout) parentView.findViewById(R.id.ll_paytype);
        ll_waitNum = (LinearLayout) parentView.findViewById(R.id.ll_waitNum);

        tv2 = (TextView) parentView.findViewById(R.id.tv2);

        tv_startTime = (TextView) parentView.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) parentView.findViewById(R.id.tv_endTime);

        ll_order_status = (LinearLayout) parentView.findViewById(R.id.ll_order_status);

        tv_search = (TextView) parentView.findViewById(R.id.tv_search);
        tv_reset = (TextView) parentView.findViewById(R.id.tv_reset);

        ll_data = (LinearLayout) parentView.findViewById(R.id.ll_data);
        // initXRefreshView assigns recyclerView, which the adapter setup below depends on.
        initXRefreshView(parentView);

        iv_progress = (ImageView) parentView.findViewById(R.id.iv_progress);
        tv_prompt = (TextView) parentView.findViewById(R.id.tv_prompt);

        ll_posMsg.setVisibility(View.GONE);

        adapter = new ConversationAdapter(context, this, beans);
        recyclerView.setAdapter(adapter);

        ll_left.setVisibility(View.VISIBLE);
        ll_middle.setVisibility(View.VISIBLE);

        // INVISIBLE hides the order-number fields of the shared filter bar but keeps the space
        // they occupy in the layout.
        ll_order_sn.setVisibility(View.INVISIBLE);
        ll_table_flag_sn.setVisibility(View.INVISIBLE);

        // Relabels the shared filter bar for sessions: the left selector becomes the POS picker,
        // the middle one the status picker, and tv2 shows the open-date label.
        tv_left_name.setText(R.string.str_pos);
        tv_middle_name.setText(R.string.str_status);

        tv2.setText(R.string.str_open_date);

        ll_order_status.setVisibility(View.GONE);

        addClickListener(tv_home);
        addClickListener(ll_payment);
        addClickListener(tv_left);
        addClickListener(tv_middle);

        addClickListener(tv_startTime);
        addClickListener(tv_endTime);

        addClickListener(tv_search);
        addClickListener(tv_reset);
        addClickListener(tv_print);
        addClickListener(iv_help);

        CommonUtils.setWaterRippleForView(context, tv_search);
        CommonUtils.setWaterRippleForView(context, tv_reset);
        CommonUtils.setWaterRippleForView(context, tv_print);

        // Runs before the first askData, so the first request sends -1 for pos_id and isactive and
        // empty start and end dates.
        resetAll();

        // One popup serves both selectors, and the listener tells them apart by the type of the
        // clicked item. It updates the label and either pos_id or status; the new filter only
        // takes effect on the next search or refresh.
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object object) {
                if (object instanceof PosBeanF) {
                    PosBeanF bean = (PosBeanF) object;
                    tv_left.setText(bean.pos_name);
                    pos_id = bean.pos_id;
                } else if (object instanceof StatusBean) {
                    StatusBean bean = (StatusBean) object;
                    tv_middle.setText(bean.name);
                    status = bean.status;
                }
            }
        });

        // The dialog's print callback only opens the USB printer connection; the slip itself is
        // produced later by the PrintListener set in initPrinter. The cancel and confirm callbacks
        // do nothing here.
        statementDialog = new StatementDialog(context, null, mAPIService, null);
        statementDialog.setOnListener(new StatementDialog.OnListener() {
            @Override
            public void print(PosBean bean, String order_status, double printType) {
                myNewPrinter.connectUSBPrinter(false, null);
            }

            @Override
            public void cancel() {
            }

            @Override
            public void confirm(PosBean bean, String order_status, double printType) {

            }
        });

        ll_paytype.setVisibility(View.GONE);
        ll_waitNum.setVisibility(View.GONE);
    }

    /**
     * Restores the unfiltered state: -1 for both the POS id and the status, and blank labels and
     * dates. The date texts are later sent unchanged as startdate and enddate.
     */
    private void resetAll() {
        pos_id = -1;
        status = -1;

        tv_left.setText("");
        tv_middle.setText("");

        tv_startTime.setText("");
        tv_endTime.setText("");
    }

    private void initXRefreshView(View parentView) {
        xRefreshView = (XRefreshView) parentView.findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);

        xRefreshView.setPreLoadCount(0);// 设置提前加载item条目

        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
    }

    /**
     * Both callbacks share the same offline branch: a toast, then message 1 posted after
     * MESSAGE_DELAYED_TIME so that the refresh spinner and the footer are still reset. Pull-down
     * refresh requests from offset 0, while load-more appends from beans.size().
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            getConversationList(askTime);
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
            getConversationList(askTime);
        }
    };

    /**
     * Message 1 is the only signal handled. It ends both indicators by stopping the pull-down
     * refresh and clearing the load-more footer. Every non-stale reply and every offline attempt
     * posts it with a delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    xRefreshView.stopRefresh();
                    clearFooter();
                    break;
            }
        }
    };

    /**
     * Filter values sent with each list request. -1 is the value resetAll restores and the value
     * the first status entry carries.
     */
    private int pos_id = -1;
    private int status = -1;

    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * Holds the session header HTML that setConversationMsg builds when no payment is given. Later
     * calls add the payment to a copy and leave this buffer unchanged, so the plain header can be
     * shown again when returning to the payment tab.
     */
    private StringBuffer sb = new StringBuffer();

    /**
     * Builds the HTML for tv_PosMsg. With a null payTypeBean it rebuilds sb from the POS name,
     * session id, open date and close date, writing "-" when the close date is null or blank. With
     * a payTypeBean it relies on sb having been built earlier for the same session. It appends the
     * payment name to a copy, shows it, and passes the same text to the order list fragment if one
     * exists.
     */
    private void setConversationMsg(ConversationHistoryResponse.ConversationBean conversationBean, PaymentResponse.PaymentBean payTypeBean
    ) {
        if (payTypeBean == null) {//初始化显示
            sb.setLength(0);
            CommonUtils.appendKeyValue(sb, str_pos + "：", conversationBean.pos_name, true);
            sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_dialogue_id + "：", conversationBean.pos_history_id + "", true);
            sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_open_date + "：", conversationBean.open_date, true);
            sb.append("&#12288;");
            if (conversationBean.close_date == null ||
                    conversationBean.close_date.trim().length() == 0) {
                CommonUtils.appendKeyValue(sb, str_close_date + "：", "-", "#BA1F1A", true);
            } else {
                CommonUtils.appendKeyValue(sb, str_close_date + "：", conversationBean.close_date, "#BA1F1A", true);
            }
        }
        if (payTypeBean != null) {
            String str = sb.toString();
            str += ("&#12288;" + str_payment + "：");
            str += CommonUtils.makeStr(payTypeBean.pay_name, "#3F3F3F", true);
            tv_PosMsg.setText(CommonUtils.fromHtml(str));
            if (orderListFragment != null) {
                orderListFragment.setOrderMsg(str);
            }
        } else {
            tv_PosMsg.setText(CommonUtils.fromHtml(sb.toString()));
        }
    }

    private int color_686868;
    private int color_3F3F3F;

    /**
     * Tab highlight: true applies the 3F3F3F colour in bold, and false applies the 686868 colour
     * in normal weight.
     */
    private void setTextViewType(TextView textView, boolean isBlickType) {
        if (isBlickType) {
            textView.setTextColor(color_3F3F3F);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            textView.setTextColor(color_686868);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Dispatches by view id. Only views registered through addClickListener reach this method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_help:
                context.helpDialog.showDialog(CommonFileds.URL_CONVERSATION);
                break;
            case R.id.tv_home:
                // Acts only while the list panel is hidden, that is, while a session is open. It
                // collapses the tabs and the header and shows the session list again without
                // reloading it.
                if (ll_conversation.getVisibility() == View.GONE) {
                    setTextViewType(tv_home, true);
                    //第一个需要变化
                    ll_payment.setVisibility(View.GONE);
                    ll_list.setVisibility(View.GONE);
                    tv_print.setVisibility(View.GONE);
                    //第二个需要变化
                    ll_conversation.setVisibility(View.VISIBLE);
                    frameLayout.setVisibility(View.GONE);
                    ll_posMsg.setVisibility(View.GONE); //会话管理没有订单的概览数据，为了显示统一，将其消除
                }
                break;
            case R.id.ll_payment:
                // Goes from the order list back to the payment summary. It restores the header
                // from sb without the payment name, then back() hides the order list and shows the
                // payment fragment.
                if (orderListFragment != null && orderListFragment.isVisible()) {
                    //隐藏点单列表,支付方式高亮显示
                    ll_list.setVisibility(View.GONE);
                    setTextViewType(tv_payment, true);
                    //显示点单概览
                    ll_posMsg.setVisibility(View.VISIBLE);
                    tv_PosMsg.setText(CommonUtils.fromHtml(sb.toString()));
                    //显示支付方式
                    back(orderListFragment);
                }
                break;
            //打印
            case R.id.tv_print:
                // Printing requires an opened session. The statement dialog receives that
                // session's pos_id and pos_history_id.
                if (fragmentPayment != null && fragmentPayment.conversationBean != null) {
                    statementDialog.showDialog(fragmentPayment.conversationBean.pos_id, fragmentPayment.conversationBean.pos_history_id, str_print_statement);
                }
                break;
            case R.id.tv_left:
                // The POS list is loaded on first use. While posBeans is empty, a tap calls
                // getPos, which opens the popup itself when the data arrive; later taps reuse the
                // cached list. If the server returns no POS entries, the list stays empty and the
                // next tap requests it again.
                if (posBeans.size() == 0) {//没请求过网络，进来就直接请求
                    if (!CommonUtils.isNetworkConnected(context)) {
                        MyToast.showToastInCenter(context, str_bad_net);
                        return;
                    }
                    waitDialog.showDialog(null, true);
                    getPos();
                    return;
                }
                popupWindow.updateData(posBeans, pos_id);
                popupWindow.showPopupWindow(tv_left);
                break;
            case R.id.tv_middle:
                popupWindow.updateData(statusBeans, status);
                popupWindow.showPopupWindow(tv_middle);
                break;
            case R.id.tv_startTime:
                // Each date picker receives both date fields: the opposite field first and the
                // field being set second.
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START, tv_endTime, tv_startTime);
                break;
            case R.id.tv_endTime:
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.END, tv_startTime, tv_endTime);
                break;

            // Search keeps the current filters, while reset clears them before requesting.
            case R.id.tv_search:
                askData();
                break;
            case R.id.tv_reset:
                resetAll();
                askData();
                break;
        }
    }

    /**
     * Opens a session in the frame area. Passing this fragment selects the payment summary; any
     * other value selects the order list for the given payment type, and then payTypeBean must be
     * non-null because its pay_name is read. Each child is added once and afterwards refreshed and
     * shown while the other is hidden, so both stay alive between switches.
     */
    public void showFragment(Fragment fragment,
                             ConversationHistoryResponse.ConversationBean conversationBean, PaymentResponse.PaymentBean payTypeBean) {
        setConversationMsg(conversationBean, payTypeBean);

        ll_posMsg.setVisibility(View.VISIBLE);
        setTextViewType(tv_home, false);

        ll_payment.setVisibility(View.VISIBLE);
        ll_conversation.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);

        transaction = fragmentManager.beginTransaction();
        // Compared only as a marker; this fragment is never added to the transaction.
        if (fragment == this) {
            setTextViewType(tv_payment, true);

            ll_list.setVisibility(View.GONE);
            tv_print.setVisibility(View.VISIBLE);
            if (fragmentPayment == null) {
                fragmentPayment = new PaymentFragment(context, this, mAPIService, conversationBean);
                transaction.add(R.id.conversation, fragmentPayment);
            } else {
                fragmentPayment.refreshData(conversationBean);
                transaction.show(fragmentPayment);
            }
            if (orderListFragment != null) {
                transaction.hide(orderListFragment);
            }
        } else {
            setTextViewType(tv_payment, false);
            setTextViewType(tv_list, true);

            ll_list.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.GONE);

            if (orderListFragment == null) {
                orderListFragment = new OrderListFragment(context, mAPIService, conversationBean, payTypeBean);
                // Builds the header for a newly created order list from sb plus the payment name.
                // setConversationMsg ran before orderListFragment existed, so it could not pass
                // the text on.
                String str = sb.toString();
                str += ("&#12288;" + str_payment + "：");
                str += CommonUtils.makeStr(payTypeBean.pay_name, "#3F3F3F", true);
                orderListFragment.setOrderMsg(str);
                transaction.add(R.id.conversation, orderListFragment);
            } else {
                orderListFragment.refreshData(conversationBean, payTypeBean);
                transaction.show(orderListFragment);
            }
            if (fragmentPayment != null) {
                transaction.hide(fragmentPayment);
            }
        }

        commit(transaction);
    }

    /**
     * Leaving the payment fragment returns to the session list without removing the child, so the
     * next showFragment reuses it. Leaving the order list hides it and shows fragmentPayment again
     * together with the print button; this branch expects fragmentPayment to exist already.
     */
    public void back(Fragment fragment) {
        if (fragment == fragmentPayment) {
            ll_conversation.setVisibility(View.VISIBLE);
            tv_print.setVisibility(View.GONE);

            frameLayout.setVisibility(View.GONE);
        } else {
            transaction = fragmentManager.beginTransaction();

            tv_print.setVisibility(View.VISIBLE);

            transaction.hide(orderListFragment);
            transaction.show(fragmentPayment);
            commit(transaction);
        }
    }

    public OrderListFragment orderListFragment;
    private PaymentFragment fragmentPayment;

    /**
     * commit
     */
    private void commit(FragmentTransaction transaction) {
        transaction.commit();
    }

    /**
     * Builds the filter request from the current store, the user, pos_id, status, the raw date
     * texts and the paging values. Each reply is first checked against askTime. Status -5 shows
     * the server message and calls reLogin. Status -1 clears the list as no data. Any other status
     * replaces or appends rows depending on isLoadMore.
     */
    private void getConversationList(final long time) {
        ConversationHistoryRequest request = new ConversationHistoryRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.pos_id = pos_id;
        request.isactive = status;
        request.startdate = tv_startTime.getText().toString();
        request.enddate = tv_endTime.getText().toString();

        if (isLoadMore) {
            request.firstRow = beans.size();
        } else {
            request.firstRow = 0;
        }
        request.listRows = LIMIT_COUNT;

        mAPIService.getConversationList(sessionId, request).enqueue(new retrofit2.Callback<ConversationHistoryResponse>() {
            @Override
            public void onResponse(Call<ConversationHistoryResponse> call, Response<ConversationHistoryResponse> response) {
                if (time != askTime) {
                    return;
                }
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                if (response.isSuccessful() && response.body() != null) {
                    ConversationHistoryResponse body = response.body();
                    if (body.status == -5) {
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else if (body.status == -1) {
                        MyToast.showToastInCenter(context, str_no_data);
                        beans.clear();
                        adapter.notifyDataSetChanged();
                        onAskFailure(str_no_data);
                    } else {
                        if (!isLoadMore) {
                            beans.clear();
                        }
                        if (body.list != null) {
                            beans.addAll(body.list);
                        }
                        adapter.notifyDataSetChanged();
                        // On success, onAskFailure only decides what is visible. If rows are
                        // present, the list shows and the no-data prompt stays hidden. For
                        // example, a load-more that returns nothing while 30 rows are loaded still
                        // leaves those 30 rows on screen.
                        onAskFailure(str_no_data);
                    }
                } else {
                    // A non-success HTTP reply drops the rows already shown, so onAskFailure makes
                    // the prompt visible. A 404 takes its text from toastNotFountApiMsg, while
                    // other codes also raise a toast.
                    beans.clear();
                    adapter.notifyDataSetChanged();
                    if (response.code() == 404) {
                        onAskFailure(CommonUtils.toastNotFountApiMsg(context, call));
                    } else {
                        onAskFailure(str_ask_fail + "\n" + response.message());
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ConversationHistoryResponse> call, Throwable t) {
                if (time != askTime) {
                    return;
                }
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                // A transport failure does not clear beans. When rows are already loaded,
                // onAskFailure keeps the list on screen and only the toast reports the error.
                onAskFailure(t.getMessage());
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Decides the final panel from the contents of beans alone. When beans is empty, the prompt
     * shows the trimmed text, or blank for null or whitespace input; otherwise the data list is
     * shown. The progress image is hidden in both cases.
     */
    private void onAskFailure(String str) {
        if (str != null && str.trim().length() > 0) {
            tv_prompt.setText(str.trim());
        } else {
            tv_prompt.setText("");
        }

        if (beans.size() == 0) {
            ll_data.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        } else {
            ll_data.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
        }
    }

    //left
    private ArrayList<PosBeanF> posBeans;
    /**
     * The activity's shared instance, taken in the constructor.
     */
    private WaitDialog waitDialog;
    private SelectPopupWindow popupWindow;

    //middle
    private ArrayList<StatusBean> statusBeans;

    //startData,endData
    private MyDatePickerDialog myDatePickerDialog;

    /**
     * Fetches the store's POS list into posBeans. When the reply arrives, the popup opens only if
     * the wait dialog was still showing and the list has entries; if the dialog had already been
     * dismissed, the data are kept for the next tap. A failed call shows the throwable's message
     * and dismisses the dialog.
     */
    private void getPos() {
        PosRequest request = new PosRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        mAPIService.getPos(sessionId, request).enqueue(new retrofit2.Callback<PosResponse>() {
            @Override
            public void onResponse(Call<PosResponse> call, Response<PosResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    PosResponse body = response.body();
                    if (body.status == -5) {
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else if (body.list != null && body.list.size() > 0) {
                        // getPos is started only from the tv_left branch when posBeans is empty,
                        // so this fills the list for the first time.
                        posBeans.addAll(body.list);

                    } else {
                        MyToast.showToastInCenter(context, str_no_data);
                    }
                }
                boolean flag = waitDialog.isShowing();
                waitDialog.dismiss();
                if (flag && posBeans.size() > 0) {//显示数据
                    popupWindow.updateData(posBeans, pos_id);
                    popupWindow.showPopupWindow(tv_left);
                }
            }

            @Override
            public void onFailure(Call<PosResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, t.getMessage());
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Stops load-more, then clears the footer when it is the library's XRefreshViewFooter; any
     * other footer type is left as it is.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            XRefreshViewFooter customFooterView = (XRefreshViewFooter) footerView;
            customFooterView.clearFooter();
        }
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////////////////打印二次检测////////////////////
    ////////////////////////////////////////////////////////////////
    public ChooseUSBDialog usbDialog;
    public MyNewPrinter myNewPrinter;
    public StatementDialog statementDialog;

    /**
     * Creates the USB chooser and the printer wrapper. In toPrint, isLocal selects the local
     * PrinterAPI path (printlocal) or the EscCommand path (print), and in both cases the statement
     * dialog is dismissed afterwards. The printOrderBean argument and the status callback are not
     * used here.
     */
    private void initPrinter() {
        usbDialog = new ChooseUSBDialog(context);
        myNewPrinter = new MyNewPrinter(context, usbDialog);
        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {
            @Override
            public void toPrint(boolean isLocal, KitchenBeanNew printOrderBean) {
                if (isLocal) {
                    printlocal();
                } else {
                    print();
                }
                statementDialog.dismiss();
            }

            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG printStatus, Object extroPara) {

            }
        });
    }

    private String str_pos;//pos
    private String str_dialogue_id;//会话id
    private String str_open_date;//开台时间
    private String str_close_date;//结台时间
    private String str_order_type;//点单类型
    private String str_payment;//支付方式
    private String str_bad_net;

    private String str_no_data;
    private String str_ask_fail;
    private String str_print_statement;

    private String str_order_count;//点单数量
    /**
     * Loaded from the cash turnover resource in the constructor, so the amount column header
     * prints the same text as the cash turnover line.
     */
    private String str_money;//金额
    private String str_online_payment_statistics;//在线支付统计
    /**
     * Loaded from the same resource as str_dialogue_id.
     */
    private String str_pos_id;
    private String str_cashier;
    private String str_cash_type;
    private String str_start_time;
    private String str_print_time;
    private String str_cash_turnover;
    private String str_deleted_order_number;
    private String str_start_money, str_close_money, str_cun_cash, str_tixian_cash, str_cash_surplus;

    private String str_total_sales;
    private String str_turnover;
    private String str_discounted_price;
    private String str_tuikuan_money;

    /**
     * The statement data taken from the dialog at the start of each print. Both print methods read
     * their values from it.
     */
    private GetPosHistoryByIdResponse myCurrentResponse;

    /**
     * Column widths, in GB2312 bytes, for the count and amount columns of a three-column table.
     * One of the setNeedLength methods recomputes them before each table, and they are then passed
     * to printThreeData2.
     */
    private int maxMiddle = 0;
    private int maxRight = 0;

    /**
     * Sizes the payment-type table. Each width starts at its header's byte length and grows to the
     * longest order count or formatted amount. GB2312 stores ASCII digits in one byte and Chinese
     * characters in two, so the byte length tracks printed width. For example, with an 8-byte
     * header and amounts "12.5" and "1234567.89", maxRight becomes 10.
     */
    private void setNeedLength(ArrayList<GetPosHistoryByIdResponse.PayTypeMsg> beans) {
        Charset gB2312 = Charset.forName("GB2312");
        maxMiddle = str_order_count.getBytes(gB2312).length;
        maxRight = str_money.getBytes(gB2312).length;

        int temp;
        if (beans != null) {
            for (GetPosHistoryByIdResponse.PayTypeMsg item : beans) {
                temp = (item.all_order_id + "").getBytes(gB2312).length;
                if (maxMiddle < temp) {
                    maxMiddle = temp;
                }
                temp = CommonUtils.doubleToString(item.shiji_price_sum).getBytes(gB2312).length;
                if (maxRight < temp) {
                    maxRight = temp;
                }
            }
        }
    }

    /**
     * Same sizing rule for the order-type table, using count and yingye_price.
     */
    private void setNeedLength2(ArrayList<GetPosHistoryByIdResponse.OrderTypeBean> beans) {
        Charset gB2312 = Charset.forName("GB2312");
        maxMiddle = str_order_count.getBytes(gB2312).length;
        maxRight = str_money.getBytes(gB2312).length;

        int temp;
        if (beans != null) {
            for (GetPosHistoryByIdResponse.OrderTypeBean item : beans) {
                temp = (item.count + "").getBytes(gB2312).length;
                if (maxMiddle < temp) {
                    maxMiddle = temp;
                }
                temp = CommonUtils.doubleToString(item.yingye_price).getBytes(gB2312).length;
                if (maxRight < temp) {
                    maxRight = temp;
                }
            }
        }
    }

    /**
     * Same sizing rule for the online-payment table, using count and yingye_money.
     */
    private void setNeedLength3(ArrayList<GetPosHistoryByIdResponse.PayTypeMsg_Online> beans) {
        Charset gB2312 = Charset.forName("GB2312");
        maxMiddle = str_order_count.getBytes(gB2312).length;
        maxRight = str_money.getBytes(gB2312).length;

        int temp;
        if (beans != null) {
            for (GetPosHistoryByIdResponse.PayTypeMsg_Online item : beans) {
                temp = (item.count + "").getBytes(gB2312).length;
                if (maxMiddle < temp) {
                    maxMiddle = temp;
                }
                temp = CommonUtils.doubleToString(item.yingye_money).getBytes(gB2312).length;
                if (maxRight < temp) {
                    maxRight = temp;
                }
            }
        }
    }

    /**
     * Prints the statement through PrinterAPI calls issued one at a time: the store name, the POS
     * name at a larger size, the label and value lines, then up to three optional tables. Any
     * exception stops the remaining output and is shown as a toast, and nothing is retried.
     */
    private void printlocal() {
        myCurrentResponse = statementDialog.getPosHistoryByIdResponse();
        if (myCurrentResponse == null) {
            return;
        }
        // A divider is printed before each optional table, so it appears only when that table has
        // rows.
        String lineDivider = PrintUtils.getDividerStr(context) + "\n";

        // Normalises the currency label. A value found within the two-symbol string below is
        // replaced by the single symbol, and a null or blank value becomes empty, which leaves out
        // the currency line.
        String type1 = CommonFileds.currentStore.currency1;
        if (type1 != null && type1.trim().length() > 0) {
            if ("¥￥".contains(type1)) {
                type1 = "￥";
            }
        } else {
            type1 = "";
        }

        PrinterAPI printerAPI = myNewPrinter.getLocalPrinter();
        try {
            printerAPI.setAlignMode((byte) 0);
            printerAPI.setCharSize((byte) 0, (byte) 0);
            printerAPI.printString(CommonUtils.getPrintStoreName() + "\n\n");

            printerAPI.setAlignMode((byte) 1);
            printerAPI.setCharSize((byte) 1, (byte) 1);
            printerAPI.printString(myCurrentResponse.pos_history_info.pos_name + "\n\n");

            printerAPI.setAlignMode((byte) 0);
            printerAPI.setCharSize((byte) 0, (byte) 0);
            printerAPI.printString(PrintUtils.printTwoData(context, str_pos_id, myCurrentResponse.pos_history_info.pos_history_id + "") + "\n");
            printerAPI.printString(PrintUtils.printTwoData(context, str_start_time, myCurrentResponse.pos_history_info.open_date) + "\n");
            // The print time comes from the device clock when printing, in year-month-day
            // hour:minute:second form.
            String str_print_timeT = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
            printerAPI.printString(PrintUtils.printTwoData(context, str_print_time, str_print_timeT) + "\n");
            printerAPI.printString(PrintUtils.printTwoData(context, str_cashier, myCurrentResponse.pos_history_info.pos_login_username) + "\n");
            if (type1.length() > 0) {
                printerAPI.printString(PrintUtils.printTwoData(context, str_cash_type, type1) + "\n");
            }
            printerAPI.printString(PrintUtils.printTwoData(context, str_start_money, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.open_price)) + "\n");
            printerAPI.printString(PrintUtils.printTwoData(context, str_close_money, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.close_price)) + "\n");

            printerAPI.printString(PrintUtils.printTwoData(context, str_cun_cash, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.cun_price_sum)) + "\n");
            printerAPI.printString(PrintUtils.printTwoData(context, str_tixian_cash, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.qu_price_sum)) + "\n");
            printerAPI.printString(PrintUtils.printTwoData(context, str_cash_surplus, CommonUtils.doubleToString(myCurrentResponse.cash_sum)) + "\n");

            printerAPI.printString(PrintUtils.printTwoData(context, str_total_sales, CommonUtils.doubleToString(myCurrentResponse.sell_price)) + "\n");

            // Refund, discount and cash turnover totals are printed with Math.abs, so a negative
            // server value prints as its magnitude without the sign.
            printerAPI.printString(PrintUtils.printTwoData(context, str_tuikuan_money, CommonUtils.doubleToString(Math.abs(myCurrentResponse.tuikuan_org_price))) + "\n");

            printerAPI.printString(PrintUtils.printTwoData(context, str_turnover, CommonUtils.doubleToString(myCurrentResponse.jing_org_price)) + "\n");
            printerAPI.printString(PrintUtils.printTwoData(context, str_discounted_price, CommonUtils.doubleToString(Math.abs(myCurrentResponse.gwk_all_price))) + "\n");
            printerAPI.printString(PrintUtils.printTwoData(context, str_cash_turnover, CommonUtils.doubleToString(Math.abs(myCurrentResponse.shiji_org_price))) + "\n");
            printerAPI.printString(PrintUtils.printTwoData(context, str_deleted_order_number, myCurrentResponse.del_order_count + "") + "\n");
            //点单类型
            if (myCurrentResponse.order_type_arr != null && myCurrentResponse.order_type_arr.list != null && myCurrentResponse.order_type_arr.list.size() > 0) {
                printerAPI.printString(lineDivider);
                // The widths must be recomputed before the header row, because maxMiddle and
                // maxRight still hold the previous table's values.
                setNeedLength2(myCurrentResponse.order_type_arr.list);
                printerAPI.printString(PrintUtils.printThreeData2(context, str_order_type, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
                for (GetPosHistoryByIdResponse.OrderTypeBean item : myCurrentResponse.order_type_arr.list) {
                    printerAPI.printString(PrintUtils.printThreeData2(context, item.name, item.count + "", CommonUtils.doubleToString(item.yingye_price), maxMiddle, maxRight, false) + "\n");
                }
            }
            //支付方式
            if (myCurrentResponse.list != null && myCurrentResponse.list.size() > 0) {
                printerAPI.printString(lineDivider);
                setNeedLength(myCurrentResponse.list);
                printerAPI.printString(PrintUtils.printThreeData2(context, str_payment, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
                for (GetPosHistoryByIdResponse.PayTypeMsg item : myCurrentResponse.list) {
                    printerAPI.printString(PrintUtils.printThreeData2(context, item.pay_name, item.all_order_id + "", CommonUtils.doubleToString(item.shiji_price_sum), maxMiddle, maxRight, false) + "\n");
                }
            }
//在线支付统计
            if (myCurrentResponse.online_data != null && myCurrentResponse.online_data.size() > 0) {
                printerAPI.printString(lineDivider);
                // When online_date is non-blank, it is printed in front of the section title.
                if (myCurrentResponse.online_date != null && myCurrentResponse.online_date.trim().length() > 0) {
                    printerAPI.printString(myCurrentResponse.online_date.trim() + " " + str_online_payment_statistics + "\n");
                } else {
                    printerAPI.printString(str_online_payment_statistics + "\n");
                }
                setNeedLength3(myCurrentResponse.online_data);
                printerAPI.printString(PrintUtils.printThreeData2(context, str_payment, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
                for (GetPosHistoryByIdResponse.PayTypeMsg_Online item : myCurrentResponse.online_data) {
                    printerAPI.printString(PrintUtils.printThreeData2(context, item.name, item.count + "", CommonUtils.doubleToString(item.yingye_money), maxMiddle, maxRight, false) + "\n");
                }
            }
            // Feeds and cuts to finish the slip. This path feeds 2 lines, while the EscCommand
            // path feeds 5.
            printerAPI.printAndFeedLine((byte) 2);
            printerAPI.cutPaper((byte) 'B', (byte) 0);
        } catch (Exception e) {
            MyToast.showToastInCenter(context, e.toString());
        }
    }

    /**
     * Builds the same statement as printlocal, but as one EscCommand buffer handed to the
     * MyPrinter singleton in a single call, so nothing is sent if building fails. There is no
     * try/catch here, so exceptions reach the caller.
     */
    private void print() {
        myCurrentResponse = statementDialog.getPosHistoryByIdResponse();
        if (myCurrentResponse == null) {
            return;
        }
        String lineDivider = PrintUtils.getDividerStr(context) + "\n";

        String type1 = CommonFileds.currentStore.currency1;
        if (type1 != null && type1.trim().length() > 0) {
            if ("¥￥".contains(type1)) {
                type1 = "￥";
            }
        } else {
            type1 = "";
        }

        EscCommand esc = new EscCommand();

        // Initialising first means modes left over from earlier jobs do not carry into this slip.
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText(CommonUtils.getPrintStoreName() + "\n\n");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // The POS name title is centred at double width and height, with two of the mode flags
        // switched on.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        esc.addText(myCurrentResponse.pos_history_info.pos_name + "\n\n");

        // Returns to left alignment, plain modes and normal size; without this reset the body
        // lines would print in the title style.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        esc.addText(PrintUtils.printTwoData(context, str_pos_id, myCurrentResponse.pos_history_info.pos_history_id + "") + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_start_time, myCurrentResponse.pos_history_info.open_date) + "\n");
        String str_print_timeT = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
        esc.addText(PrintUtils.printTwoData(context, str_print_time, str_print_timeT) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_cashier, myCurrentResponse.pos_history_info.pos_login_username) + "\n");
        if (type1.length() > 0) {
            esc.addText(PrintUtils.printTwoData(context, str_cash_type, type1) + "\n");
        }
        esc.addText(PrintUtils.printTwoData(context, str_start_money, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.open_price)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_close_money, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.close_price)) + "\n");

        esc.addText(PrintUtils.printTwoData(context, str_cun_cash, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.cun_price_sum)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_tixian_cash, CommonUtils.doubleToString(myCurrentResponse.pos_history_info.qu_price_sum)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_cash_surplus, CommonUtils.doubleToString(myCurrentResponse.cash_sum)) + "\n");

        esc.addText(PrintUtils.printTwoData(context, str_total_sales, CommonUtils.doubleToString(myCurrentResponse.sell_price)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_tuikuan_money, CommonUtils.doubleToString(Math.abs(myCurrentResponse.tuikuan_org_price))) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_turnover, CommonUtils.doubleToString(myCurrentResponse.jing_org_price)) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_discounted_price, CommonUtils.doubleToString(Math.abs(myCurrentResponse.gwk_all_price))) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_cash_turnover, CommonUtils.doubleToString(Math.abs(myCurrentResponse.shiji_org_price))) + "\n");
        esc.addText(PrintUtils.printTwoData(context, str_deleted_order_number, myCurrentResponse.del_order_count + "") + "\n");
        //点单类型
        if (myCurrentResponse.order_type_arr != null && myCurrentResponse.order_type_arr.list != null && myCurrentResponse.order_type_arr.list.size() > 0) {
            esc.addText(lineDivider);
            setNeedLength2(myCurrentResponse.order_type_arr.list);
            esc.addText(PrintUtils.printThreeData2(context, str_order_type, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
            for (GetPosHistoryByIdResponse.OrderTypeBean item : myCurrentResponse.order_type_arr.list) {
                esc.addText(PrintUtils.printThreeData2(context, item.name, item.count + "", CommonUtils.doubleToString(item.yingye_price), maxMiddle, maxRight, false) + "\n");
            }
        }
        //支付方式
        if (myCurrentResponse.list != null && myCurrentResponse.list.size() > 0) {
            esc.addText(lineDivider);
            setNeedLength(myCurrentResponse.list);
            esc.addText(PrintUtils.printThreeData2(context, str_payment, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
            for (GetPosHistoryByIdResponse.PayTypeMsg item : myCurrentResponse.list) {
                esc.addText(PrintUtils.printThreeData2(context, item.pay_name, item.all_order_id + "", CommonUtils.doubleToString(item.shiji_price_sum), maxMiddle, maxRight, false) + "\n");
            }
        }
//在线支付统计
        if (myCurrentResponse.online_data != null && myCurrentResponse.online_data.size() > 0) {
            esc.addText(lineDivider);
            if (myCurrentResponse.online_date != null && myCurrentResponse.online_date.trim().length() > 0) {
                esc.addText(myCurrentResponse.online_date.trim() + " " + str_online_payment_statistics + "\n");
            } else {
                esc.addText(str_online_payment_statistics + "\n");
            }
            setNeedLength3(myCurrentResponse.online_data);
            esc.addText(PrintUtils.printThreeData2(context, str_payment, str_order_count, str_money, maxMiddle, maxRight, false) + "\n\n");
            for (GetPosHistoryByIdResponse.PayTypeMsg_Online item : myCurrentResponse.online_data) {
                esc.addText(PrintUtils.printThreeData2(context, item.name, item.count + "", CommonUtils.doubleToString(item.yingye_money), maxMiddle, maxRight, false) + "\n");
            }
        }

        esc.addPrintAndFeedLines((byte) 5);
        //添加切纸指令
        esc.addCutPaper();

        // The whole command buffer is handed to MyPrinter in one call, after every section has
        // been added.
        MyPrinter.getInstance(context).print(esc);
    }

}
