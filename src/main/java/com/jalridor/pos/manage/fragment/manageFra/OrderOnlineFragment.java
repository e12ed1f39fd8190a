/*
 * Loads a store's online orders page by page through Retrofit, shows them in a pull-to-refresh
 * list with optional search filters, polls for new orders on a timer and can print each unprinted
 * order as a receipt. askData, autoAsk and the pull-down listener all stamp askTime and call
 * getOnLineOrderList, whose callback refills orderBeans and queues every order with print_count <=
 * 0 into needsPrintOrders. With auto print on, the head of that queue becomes printOrderBean and
 * myNewPrinter is asked to connect. toPrint, the print-listener callback registered in
 * initPrinter, then renders printOrderBean through printlocal or print. Each print result and
 * timer tick goes through the single handler, and success ends in setPrintRecord, which stores
 * printed order ids locally and reports them to the server.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.MyDatePickerDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.OrderOnLineAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.OnlineOrderRequest;
import com.jalridor.pos.manage.bean.OnlineOrderResponse;
import com.jalridor.pos.manage.bean.RecordPrintOrderRequest;
import com.jalridor.pos.manage.bean.RecordPrintOrderResponse;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as both the print listener for MyNewPrinter and the click listener for its own views.
 * context is also filled in by onCreateView from CommonFileds.manageActivity when it is null.
 * mAPIService, sessionManager, sessionId, userId and every str_ label are set only by the
 * two-argument constructor.
 */
public class OrderOnlineFragment extends BasePosFragment implements MyNewPrinter.PrintListener, View
        .OnClickListener {

    private MyDatePickerDialog myDatePickerDialog;

    /**
     * Host activity used for resources, toasts, dialogs and the help dialog. It comes from the
     * constructor or from CommonFileds.manageActivity in onCreateView.
     */
    private ManageActivity context;
    private APIService mAPIService;


    private EditText et_keyword, et_goods_sn, et_order_sn, et_buyer_nickname, et_waitnum;
    private EditText et_sec;
    private ImageView iv_keyword_close, iv_goods_sn_close, iv_order_sn_close, iv_nickname_close;
    private ImageView iv_waitnum_close;

    private TextView tv_startTime, tv_endTime;
    private TextView tv_search, tv_reset;

    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private OrderOnLineAdapter adapter;
    private SessionManager sessionManager;

    private String sessionId, userId;
    /**
     * The same list instance is handed to OrderOnLineAdapter in initView, so every clear or add
     * here must be followed by a notify call for the list to redraw.
     */
    private ArrayList<OnlineOrderResponse.OnlineOrderBean> orderBeans;

    /**
     * When true, getOnLineOrderList asks for rows starting after the orders already held and
     * appends to orderBeans instead of clearing it.
     */
    private boolean isLoadMore = false;
    /**
     * Timestamp of the most recent list request. Both Retrofit callbacks compare their captured
     * time with it and drop any response that belongs to an older request.
     */
    private long askTime = 0;
    /**
     * Page size sent as listRows in every list request.
     */
    private final int LIMIT = 6;
    private final int FLAG_REFRESH = 1;//刷新
    /**
     * FLAG_PRINT_SUCCESS carries the printed order bean as msg.obj, while FLAG_PRINT_FAILED
     * carries the error text. Both are posted from the print routines and from
     * callBackPrintStatus, and are handled in handler.
     */
    private final int FLAG_PRINT_SUCCESS = 2;
    private final int FLAG_PRINT_FAILED = 3;
    /**
     * FLAG_AUTO_ASK is the polling tick scheduled by getSec. FLAG_AUTO_PRINT is the five-second
     * tick that retries printing the head of needsPrintOrders.
     */
    private final int FLAG_AUTO_ASK = 11;
    private final int FLAG_AUTO_PRINT = 12;

    private ImageView iv_progress;
    private TextView tv_prompt;

    /**
     * Receipt labels are cached once by getString. The first group ends with a full-width colon
     * because each is followed directly by a value.
     */
    private String str_amount;
    private String str_shipping_addr;
    private String str_pick_up_msg;
    private String str_payment;
    private String str_cash_type;
    private String str_total_money;
    private String str_waybill_number;
    private String str_print_time;
    private String str_order_sn;
    private String str_create_time;
    private String str_pay_time;
    private String str_delivery;
    private String str_pick_up;
    private String str_order_pay;
    private String str_wait_Ship;
    private String str_shipped;

    private String str_pay_money;
    private String str_order_money;
    private String str_freight;
    private String str_coupon;
    private String str_shopping_card;

    private String str_bad_net;
    private String str_no_data;
    private String str_ask_fail;

    private String str_wait_num;
    private String str_member_name;

    private LinearLayout ll_search_criteria, ll_auto_print, ll_sec;
    private Switch switch_search_criteria, switch_auto_print, switch_sec;
    private TextView tv_search_criteria;
    private View view_search;

    private ImageView iv_help;

    private final int tempTime = 5;
    /**
     * Starting poll interval in seconds, written into et_sec before the switch listeners are
     * attached.
     */
    private final int default_sec = 60;
    /**
     * These starting states are applied in addSwitchListener before any listener exists, so
     * applying them fires no listener.
     */
    private final boolean DEFAULT_SEARCH_CRITERIA_STATUS = true;
    private final boolean DEFAULT_AUTO_PRINT_STATUS = true;
    private final boolean DEFAULT_AUTO_ASK_STATUS = true;

    /**
     * Created in initPrinter with usbDialog. Its connectUSBPrinter call starts each print, and its
     * getLocalPrinter supplies the PrinterAPI used by printlocal.
     */
    public MyNewPrinter myNewPrinter;
    public ChooseUSBDialog usbDialog;
    /**
     * Shared MyPrinter instance from MyPrinter.getInstance. Its printStatusListener points at this
     * fragment while it is visible or resumed, and at the ManageActivity when it is hidden or
     * destroyed, so status callbacks reach whichever screen is showing.
     */
    private MyPrinter myPrinter;

    /**
     * Must run after context is set, because every label comes from context.getString. Only the
     * constructor calls it.
     */
    private void getString() {
        this.str_amount = context.getString(R.string.str_amount) + "：";
        this.str_shipping_addr = context.getString(R.string.str_shipping_addr) + "：";
        this.str_pick_up_msg = context.getString(R.string.str_pick_up_msg) + "：";
        this.str_payment = context.getString(R.string.str_payment) + "：";
        this.str_cash_type = context.getString(R.string.str_cash_type) + "：";
        this.str_total_money = context.getString(R.string.str_total_money) + "：";
        this.str_waybill_number = context.getString(R.string.str_waybill_number) + "：";
        this.str_print_time = context.getString(R.string.str_print_time) + "：";

        // These labels get no colon here. Some are passed to printTwoData as left-hand text, and
        // str_pay_money gets its colon later in appendMsg1.
        this.str_order_sn = context.getString(R.string.str_order_sn);
        this.str_create_time = context.getString(R.string.str_create_time);
        this.str_pay_time = context.getString(R.string.str_pay_time);
        this.str_delivery = context.getString(R.string.str_delivery);
        this.str_pick_up = context.getString(R.string.str_pick_up);
        this.str_order_pay = context.getString(R.string.str_order_pay);
        this.str_wait_Ship = context.getString(R.string.str_wait_Ship);
        this.str_shipped = context.getString(R.string.str_shipped);


        this.str_pay_money = context.getString(R.string.str_pay_money);
        this.str_order_money = context.getString(R.string.str_order_money);
        this.str_freight = context.getString(R.string.str_freight);
        this.str_coupon = context.getString(R.string.str_coupon);
        this.str_shopping_card = context.getString(R.string.str_shopping_card);

        this.str_bad_net = context.getString(R.string.str_bad_net);
        this.str_no_data = context.getString(R.string.str_no_data);
        this.str_ask_fail = context.getString(R.string.str_ask_fail);
        this.str_wait_num = context.getString(R.string.str_wait_num);
        this.str_member_name = context.getString(R.string.str_member_name2);
    }

    public OrderOnlineFragment() {
        super();
    }

    /**
     * Reads session_id and id_user from the SessionManager user details once. Every list and
     * print-record request then reuses these values.
     */
    public OrderOnlineFragment(ManageActivity context, APIService mAPIService) {
        super();
        this.context = context;
        this.mAPIService = mAPIService;
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        getString();
    }

    /**
     * Cancels pending polling, refresh, auto-print and print-success messages, so no timer from
     * this fragment fires after the caller stops it.
     */
    public void removeMessages() {
        handler.removeMessages(FLAG_AUTO_ASK);
        handler.removeMessages(FLAG_REFRESH);
        handler.removeMessages(FLAG_AUTO_PRINT);
        handler.removeMessages(FLAG_PRINT_SUCCESS);
    }

    /**
     * Hands printer status callbacks back to the hosting activity before the fragment goes away.
     * If the cast to ManageActivity throws, CommonFileds.manageActivity receives them instead.
     */
    @Override
    public void onDestroy() {
        if (myPrinter != null) {
            try {
                myPrinter.printStatusListener = (ManageActivity) getActivity();
            } catch (Exception e) {
                myPrinter.printStatusListener = CommonFileds.manageActivity;
            }
        }
        super.onDestroy();
    }

    /**
     * Makes this fragment the receiver of printer status callbacks again whenever it resumes.
     */
    @Override
    public void onResume() {
        myPrinter.printStatusListener = this;
        super.onResume();
    }

    /**
     * Hiding turns auto print off with performClick, which flips the switch and fires its listener
     * so clearAutomaticPrint empties the queue and cancels the retry tick. Status callbacks then
     * go to the activity. Showing the fragment again only restores this fragment as listener; auto
     * print stays off until the switch is turned back on.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (switch_auto_print.isChecked()) {
                switch_auto_print.performClick();
            }
            myPrinter.printStatusListener = (ManageActivity) getActivity();
        } else {
            myPrinter.printStatusListener = this;
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Order matters here. myPrinter must exist before initView wires dialogs that call it.
     * initView assigns the progress, prompt and list views that askData touches. initPrinter runs
     * before the first askData so a response that starts auto print finds myNewPrinter ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_online, container, false);
        if (context == null) {
            context = CommonFileds.manageActivity;
        }
        this.myPrinter = MyPrinter.getInstance(context);

        initView(view);
        initPrinter();
        askData(false);
        return view;
    }

    /**
     * initXRefreshView assigns recyclerView, so it has to run before the adapter is attached at
     * the end of this method. The adapter receives orderBeans and this fragment.
     */
    private void initView(View view) {
        initDialog();
        this.iv_help = (ImageView) view.findViewById(R.id.iv_help);
        this.view_search = view.findViewById(R.id.view_search);
        this.et_keyword = (EditText) view.findViewById(R.id.et_keyword);
        this.et_goods_sn = (EditText) view.findViewById(R.id.et_goods_sn);

        this.et_order_sn = (EditText) view.findViewById(R.id.et_order_sn);
        this.et_buyer_nickname = (EditText) view.findViewById(R.id.et_buyer_nickname);
        this.et_waitnum = (EditText) view.findViewById(R.id.et_waitnum);

        this.iv_keyword_close = (ImageView) view.findViewById(R.id.iv_keyword_close);
        this.iv_goods_sn_close = (ImageView) view.findViewById(R.id.iv_goods_sn_close);
        this.iv_nickname_close = (ImageView) view.findViewById(R.id.iv_nickname_close);
        this.iv_order_sn_close = (ImageView) view.findViewById(R.id.iv_order_sn_close);
        this.iv_waitnum_close = (ImageView) view.findViewById(R.id.iv_waitnum_close);
        this.tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
        this.tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
        this.tv_search = (TextView) view.findViewById(R.id.tv_search);
        this.tv_reset = (TextView) view.findViewById(R.id.tv_reset);

        initXRefreshView(view);
        this.iv_progress = (ImageView) view.findViewById(R.id.iv_progress);
        this.tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);

        this.ll_search_criteria = (LinearLayout) view.findViewById(R.id.ll_search_criteria);
        this.ll_auto_print = (LinearLayout) view.findViewById(R.id.ll_auto_print);
        this.ll_sec = (LinearLayout) view.findViewById(R.id.ll_sec);
        this.et_sec = (EditText) view.findViewById(R.id.et_sec);
        this.switch_search_criteria = (Switch) view.findViewById(R.id.switch_search_criteria);
        this.switch_auto_print = (Switch) view.findViewById(R.id.switch_auto_print);
        this.switch_sec = (Switch) view.findViewById(R.id.switch_sec);
        this.tv_search_criteria = (TextView) view.findViewById(R.id.tv_search_criteria);
        addSwitchListener();

        addClickListener(iv_help);
        addClickListener(tv_startTime);
        addClickListener(tv_endTime);
        addClickListener(tv_search);
        addClickListener(tv_reset);

        CommonUtils.setWaterRippleForView(context, tv_search);
        CommonUtils.setWaterRippleForView(context, tv_reset);

        addTextChangedListener(et_keyword, iv_keyword_close);
        addTextChangedListener(et_goods_sn, iv_goods_sn_close);
        addTextChangedListener(et_buyer_nickname, iv_nickname_close);
        addTextChangedListener(et_waitnum, iv_waitnum_close);
        addTextChangedListener(et_order_sn, iv_order_sn_close);
        orderBeans = new ArrayList<>();
        adapter = new OrderOnLineAdapter(context, this, orderBeans);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Defaults are set before the listeners are attached, so they trigger nothing. With all
     * defaults true, the search panel is shown, the auto-print switch is on without starting a
     * print, and getSec schedules the first poll 60 seconds out.
     */
    private void addSwitchListener() {
        et_sec.setText(default_sec + "");
        ll_search_criteria.setVisibility(DEFAULT_SEARCH_CRITERIA_STATUS ? View.VISIBLE : View.GONE);
        ll_auto_print.setVisibility(DEFAULT_AUTO_PRINT_STATUS ? View.VISIBLE : View.GONE);
        ll_sec.setVisibility(DEFAULT_AUTO_ASK_STATUS ? View.VISIBLE : View.GONE);

        switch_search_criteria.setChecked(DEFAULT_SEARCH_CRITERIA_STATUS);
        switch_auto_print.setChecked(DEFAULT_AUTO_PRINT_STATUS);
        switch_sec.setChecked(DEFAULT_AUTO_ASK_STATUS);

        switch_search_criteria.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSearchCriteria();
            }
        });

        switch_auto_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (switch_auto_print.isChecked()) {
                    automaticPrint();
                } else {
                    clearAutomaticPrint();
                }
            }
        });

        // Removing FLAG_AUTO_ASK first ensures at most one polling chain runs. Turning the switch
        // on reschedules from the current et_sec value; turning it off just stops the chain.
        switch_sec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                handler.removeMessages(FLAG_AUTO_ASK);
                if (switch_sec.isChecked()) {
                    getSec();
                }
            }
        });

        setSearchCriteria();
        if (switch_sec.isChecked()) {
            getSec();
        }


    }

    /**
     * Hiding the panel also drops the filters from requests, because getOnLineOrderList copies the
     * field values only while this switch is checked.
     */
    private void setSearchCriteria() {
        if (switch_search_criteria.isChecked()) {
            view_search.setVisibility(View.VISIBLE);
            tv_search_criteria.setText(R.string.str_hide_search_criteria);
        } else {
            view_search.setVisibility(View.GONE);
            tv_search_criteria.setText(R.string.str_show_search_criteria);
        }
    }

    /**
     * A non-numeric or empty et_sec keeps the starting value of 10. For example, "60" schedules
     * the next poll after 60000 ms, while "abc" or "5" gives 10000 ms. It adds a message without
     * removing earlier ones, so callers that may already have one pending remove FLAG_AUTO_ASK
     * first.
     */
    private void getSec() {
        int tempSpace = 10;
        try {
            tempSpace = Integer.parseInt(et_sec.getText().toString());
        } catch (Exception e) {

        }

        // Poll interval is at least 10 seconds
        if (tempSpace < 10) {
            tempSpace = 10;
        }
        handler.sendEmptyMessageDelayed(FLAG_AUTO_ASK, tempSpace * 1000);
    }

    /**
     * Runs for each FLAG_AUTO_ASK tick. It schedules the next tick before checking the network, so
     * polling keeps going while offline. Unlike askData, it reloads the first page silently,
     * without the progress spinner or hiding the list.
     */
    private void autoAsk() {
        if (switch_sec.isChecked()) {
            getSec();
        }
        if (CommonUtils.isNetworkConnected(context)) {
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            getOnLineOrderList(askTime);
        }
    }

    /**
     * The layout code is posted so it runs after the EditText has been measured and getHeight is
     * real. For a 48 px field, the clear icon becomes 48 px tall with 12 px top and bottom
     * padding. The icon shows only while the field has text. Tapping it empties the field, which
     * fires afterTextChanged and hides the icon again.
     */
    private void addTextChangedListener(final EditText et, final ImageView iv_close) {

        et.post(new Runnable() {
            @Override
            public void run() {
                int tempSpace = CommonUtils.dp2px(context, 10);
                int tempSpace2 = CommonUtils.dp2px(context, 2);
                iv_close.getLayoutParams().height = et.getHeight();
                int mPadding = et.getHeight() / 4;
                iv_close.setPadding(tempSpace, mPadding, tempSpace2, mPadding);
            }
        });


        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et.getText().length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });
    }

    /**
     * Shows the spinner and hides both list and prompt until the response arrives. When
     * isClearFocus is true, the list also scrolls back to the first row. Offline, onAskFailure
     * shows either the prompt or whatever list is already held, plus a toast.
     */
    public void askData(boolean isClearFocus) {
        if (CommonUtils.isNetworkConnected(context)) {
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.GONE);

            if (isClearFocus) {
                recyclerView.scrollToPosition(0);
            }
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            getOnLineOrderList(askTime);
        } else {
            onAskFailure(str_bad_net);
            MyToast.showToastInCenter(context, str_bad_net);
        }
    }

    /**
     * Registering this fragment as print listener is how toPrint gets called once myNewPrinter has
     * a printer ready.
     */
    private void initPrinter() {
        usbDialog = new ChooseUSBDialog(context);
        myNewPrinter = new MyNewPrinter(context, usbDialog);
        myNewPrinter.setPrintListener(this);
    }

    private PromptDialog promptDialog;

    /**
     * confirm receives the flag the dialog was shown with in handleMessage: 100 for the
     * printer_error dialog and 101 for the WiFi connection failure dialog.
     */
    private void initDialog() {
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 101) {
                    // Retries the WiFi printer connection from the WiFi failure dialog.
                    myPrinter.attempWifiConn(null);
                } else if (flag == 100) {
                    // If the printer is still flagged as faulty, the error is re-reported through
                    // the current status listener. Otherwise printing resumes: the whole unprinted
                    // list if auto print is on, else a single connect that prints the current
                    // printOrderBean.
                    if (CommonFileds.isPrintErr) {
                        String errMsg = context.getString(R.string.printer_error);
                        myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, errMsg);
                    } else {
                        if (switch_auto_print.isChecked()) {
                            automaticPrint();
                        } else {
                            myNewPrinter.connectUSBPrinter(false, null);
                        }
                    }
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {
                CommonUtils.restartApp(context);
            }
        });

        myDatePickerDialog = new MyDatePickerDialog(context);
    }


    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }


    /**
     * The list uses a vertical LinearLayoutManager with a drawable divider. The delayed
     * FLAG_REFRESH stops any refresh animation one second after setup.
     */
    private void initXRefreshView(View view) {
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration
                .VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_order_divider);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
        handler.sendEmptyMessageDelayed(FLAG_REFRESH, 1000);
    }

    /**
     * Pull-down with a network reloads the first page. Without one, it only toasts and stops the
     * refresh after CommonFileds.MESSAGE_DELAYED_TIME. onLoadMore sends no request; it only posts
     * FLAG_REFRESH, whose handling stops the load-more state and clears the footer.
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {


        @Override
        public void onRefresh(boolean isPullDown) {
            if (CommonUtils.isNetworkConnected(context)) {
                isLoadMore = false;
                askTime = System.currentTimeMillis();
                getOnLineOrderList(askTime);
            } else {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that builds the fragment. Print results, timers and refresh stops all pass through
     * this one queue, which is why removeMessages and clearAutomaticPrint can cancel them by flag.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failure stops the print queue and marks printOrderBean as failed in the
                // adapter. It opens the matching printer or WiFi dialog when the text equals one
                // of those two resources, then turns the auto-print switch off. That switch change
                // fires its listener and calls clearAutomaticPrint again. A null text is ignored.
                case FLAG_PRINT_FAILED:
                    if (msg.obj != null) {
                        clearAutomaticPrint();
                        adapter.setPrintFailOrder(printOrderBean);
                        if (msg.obj.equals(context.getString(R.string.printer_error))) {
                            promptDialog.showPrinterStatusDialog(100, msg.obj.toString(), CommonFileds
                                    .DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.PRINT_STATUS);
                            CommonFileds.isPrintStatusDialogShow = true;
                        } else if (msg.obj.equals(context.getString(R.string.wifi_printer_connect_fail))) {
                            promptDialog.showPrinterStatusDialog(101, msg.obj.toString(), CommonFileds
                                    .DialogType.TYPE_CONFIRM, CommonFileds.OPERFLAG.WIFI_STATUS);
                            CommonFileds.isPrintWifiStatusDialogShow = true;
                        }
                        if (switch_auto_print.isChecked()) {
                            switch_auto_print.setChecked(false);
                        }
                    }
                    break;
                // Records the printed order, then clears the adapter's failed marker.
                case FLAG_PRINT_SUCCESS:
                    setPrintRecord(msg.obj);
                    adapter.setPrintFailOrder(null);
                    break;
                case FLAG_REFRESH:
                    xRefreshView.stopRefresh();
                    clearFooter();
                    break;
                case FLAG_AUTO_ASK:
                    autoAsk();
                    break;
                // Every five seconds while the queue is non-empty, the head becomes printOrderBean
                // and the printer is asked to connect again. print and printlocal remove the order
                // they handled, so the next tick moves on. Once the queue is empty, no new tick is
                // scheduled and the chain ends.
                case FLAG_AUTO_PRINT:
                    if (needsPrintOrders.size() > 0) {
                        printOrderBean = needsPrintOrders.get(0);
                        myNewPrinter.connectUSBPrinter(false, null);
                        handler.sendEmptyMessageDelayed(FLAG_AUTO_PRINT, 5 * 1000);
                    }
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Orders still waiting for auto print, in list order. It is filled by the list response and by
     * automaticPrint, shrunk by each print attempt, and emptied by clearAutomaticPrint.
     */
    private ArrayList<OnlineOrderResponse.OnlineOrderBean> needsPrintOrders = new ArrayList<>();//需要打印的信息

    /**
     * Clears every filter field and both dates, but leaves the poll interval in et_sec alone.
     */
    private void resetAll() {
        et_keyword.setText("");
        et_goods_sn.setText("");
        et_order_sn.setText("");
        et_buyer_nickname.setText("");
        et_waitnum.setText("");
        tv_startTime.setText("");
        tv_endTime.setText("");
    }

    /**
     * Ends the load-more state and resets the footer view when it is the library's
     * XRefreshViewFooter.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footerView).clearFooter();
        }
    }


    /**
     * Each date picker also gets the opposite date view, for example tv_endTime when picking the
     * start. Search reloads from the top with the current filters. Reset clears the filters first,
     * then reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_startTime:
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START, tv_endTime, tv_startTime);
                break;
            case R.id.tv_endTime:
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.END, tv_startTime, tv_endTime);
                break;
            case R.id.tv_search:
                askData(true);
                break;
            case R.id.tv_reset:
                resetAll();
                askData(true);
                break;
            case R.id.iv_help:
                context.helpDialog.showDialog(CommonFileds.URL_ORDER_ONLINE);
                break;
            default:
                break;
        }
    }


    //已打印订单列表（根据服务器记录，也有APP本地记录）
    private void setPrintRecord(Object obj) {

        // Builds the full list of printed order ids from local storage and adds this order's id
        // once. Offline, it only stores the list locally. Online, the whole list is sent,
        // including ids an earlier upload failed to deliver. For example, with stored [A] and
        // order B printed, [A, B] is sent; success stores [] and failure stores [A, B].
        final ArrayList<String> list = getLocalPrintMsg();
        if (obj != null && obj instanceof OnlineOrderResponse.OnlineOrderBean) {
            final OnlineOrderResponse.OnlineOrderBean orderBean = ((OnlineOrderResponse.OnlineOrderBean) obj);
            String id = orderBean.storeorder_id;
            if (!list.contains(id)) {
                list.add(id);
            }


            if (!CommonUtils.isNetworkConnected(context)) {
                recordPrintMsgToLocal(orderBean, list);
                return;
            }


            RecordPrintOrderRequest data = new RecordPrintOrderRequest();
            data.userid = userId;
            data.list = list;
            final Call<RecordPrintOrderResponse> call = mAPIService.setPrintRecord(sessionId, data);
            call.enqueue(new Callback<RecordPrintOrderResponse>() {
                @Override
                public void onResponse(Call<RecordPrintOrderResponse> call, Response<RecordPrintOrderResponse> response) {
                    if (response.body() != null) {
                        RecordPrintOrderResponse body = response.body();
                        // Status -5 toasts the message and re-logins without storing the list or
                        // bumping the row's print count.
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                            return;
                        }
                        if (body.status == 1) {
                            // The stored list is read again rather than reusing list, so ids saved
                            // by another print while this call was in flight survive. Only the ids
                            // just accepted are removed.
                            ArrayList<String> localMsgs = getLocalPrintMsg();
                            localMsgs.removeAll(list);
                            recordPrintMsgToLocal(orderBean, localMsgs);
                        } else {
                            recordPrintMsgToLocal(orderBean, list);
                        }
                    } else {
                        recordPrintMsgToLocal(orderBean, list);
                    }
                }

                @Override
                public void onFailure(Call<RecordPrintOrderResponse> call, Throwable t) {
                    recordPrintMsgToLocal(orderBean, list);
                }
            });
        }
    }

    /**
     * Saves the id list as JSON under "record_order_id". It also bumps print_count on the bean and
     * redraws its row, but only if that exact bean is still found in orderBeans by indexOf.
     */
    private void recordPrintMsgToLocal(OnlineOrderResponse.OnlineOrderBean orderBean, ArrayList<String> list) {
        sessionManager.putSessionInfo("record_order_id", new Gson().toJson(list));
        int index = orderBeans.indexOf(orderBean);
        if (index != -1) {
            orderBean.print_count += 1;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Missing or unparsable stored data yields an empty list, so callers never see null. Gson is
     * given the raw ArrayList class, so the element type comes from the JSON itself.
     */
    private ArrayList<String> getLocalPrintMsg() {
        ArrayList<String> list = null;
        try {
            list = new Gson().fromJson(sessionManager.getValue("record_order_id"), ArrayList.class);
        } catch (Exception e) {

        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }


    /**
     * Builds one page request for the current store and user, starting at row 0 unless isLoadMore
     * is set. The time argument ties the callbacks to this call. If a poll stamped 1000 is
     * followed by a search stamped 1500, the poll's response finds askTime 1500 and is discarded.
     */
    private void getOnLineOrderList(final long time) {
        final OnlineOrderRequest data = new OnlineOrderRequest();
        data.stores_id = CommonFileds.currentStore.stores_id;
        data.userid = userId;
        if (isLoadMore) {
            data.firstRow = orderBeans.size();
        } else {
            data.firstRow = 0;
        }
        data.listRows = LIMIT;
        // Filter fields and the two dates are sent only while the search panel is shown; otherwise
        // those request fields stay unset.
        if (switch_search_criteria.isChecked()) {
            data.keyword = et_keyword.getText().toString().trim();
            data.goods_sn = et_goods_sn.getText().toString().trim();
            data.order_sn = et_order_sn.getText().toString().trim();
            data.username = et_buyer_nickname.getText().toString().trim();
            data.wait_num = et_waitnum.getText().toString().trim();
            data.enterdate1 = tv_startTime.getText().toString().trim();
            data.enterdate2 = tv_endTime.getText().toString().trim();
        }

        String json_data = new Gson().toJson(data);
        final Call<OnlineOrderResponse> call = mAPIService.getOnLineOrderList(sessionId, data);
        call.enqueue(new Callback<OnlineOrderResponse>() {
            @Override
            public void onResponse(Call<OnlineOrderResponse> call, Response<OnlineOrderResponse> response) {
                if (time != askTime) return;
                // Stops the refresh and load-more indicators after a delay whatever the outcome,
                // and only for the newest request.
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
                if (response.isSuccessful() && response.body() != null) {
                    OnlineOrderResponse body = response.body();
                    // Any non-blank server message is shown. Status -5 also triggers re-login.
                    // Status -1 empties the list and shows the no-data prompt.
                    if (body.msg != null && body.msg.trim().length() > 0) {
                        MyToast.showToastInCenter(context, body.msg.trim());
                    }
                    if (body.status == -5) {
                        if (body.msg != null) {
                            MyToast.showToastInCenter(context, body.msg.trim());
                        }
                        CommonUtils.reLogin(context);
                    } else if (body.status == -1) {
                        orderBeans.clear();
                        adapter.notifyDataSetChanged();
                        onAskFailure(str_no_data);
                    } else {
                        // A first-page load replaces the list; only a load-more appends.
                        if (!isLoadMore) {
                            orderBeans.clear();
                        }
                        if (body.list != null) {
                            // Before walking the page, any failed marker and the auto-print queue
                            // and tick are cleared, so the queue ends up holding only unprinted
                            // orders from this response.
                            ArrayList<String> localPrintMsg = getLocalPrintMsg();
                            adapter.setPrintFailOrder(null);
                            clearAutomaticPrint();
                            for (OnlineOrderResponse.OnlineOrderBean bean : body.list) {
                                // Restores the expanded state of rows whose ids are in
                                // openedOrders, so a reload or poll does not collapse them.
                                if (openedOrders.contains(bean.storeorder_id)) {
                                    bean.isOpen = true;
                                } else {
                                    bean.isOpen = false;
                                }

                                // An id found in the local print record bumps print_count. Orders
                                // printed here but not yet confirmed by the server then count as
                                // printed and are not queued again.
                                if (localPrintMsg.contains(bean.storeorder_id)) {
                                    bean.print_count += 1; //设置已打印状态
                                }

                                if (bean.print_count <= 0) {
                                    needsPrintOrders.add(bean);
                                }

                                // Coupon deductions are added onto the bean's current yhMoney. Two
                                // coupons with yw_deduct_amt 2.5 and 1 add 3.5. With no coupons,
                                // the value is reset to 0.
                                if (bean.ywmoney != null && bean.ywmoney.size() > 0) {
                                    for (OnlineOrderResponse.Coupon nextCoupon : bean.ywmoney) {
                                        bean.yhMoney = bean.yhMoney + CommonUtils.getFormatNumber(nextCoupon
                                                .yw_deduct_amt);
                                    }
                                } else {
                                    bean.yhMoney = 0;
                                }
                                orderBeans.add(bean);
                            }

                            // Auto print starts only with the switch on and at least one unprinted
                            // order. While CommonFileds.isPrintErr is set, the error is reported
                            // through the current status listener instead of printing.
                            if (switch_auto_print.isChecked() && needsPrintOrders.size() > 0) {
                                // 打印机异常时不自动打印
                                if (CommonFileds.isPrintErr) {
                                    String errMsg = context.getString(R.string.printer_error);
                                    myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG
                                            .PRINT_STATUS, errMsg);
                                    CommonFileds.isPrintErr = true;
                                } else {
                                    // The first queued order becomes printOrderBean, and the
                                    // printer connects. The five-second FLAG_AUTO_PRINT tick then
                                    // keeps working through the rest of the queue.
                                    printOrderBean = needsPrintOrders.get(0);
                                    myNewPrinter.connectUSBPrinter(false, null);
                                    handler.sendEmptyMessageDelayed(FLAG_AUTO_PRINT, 5 * 1000);
                                }
                            }
                        }


                        adapter.notifyDataSetChanged();
                        // onAskFailure is reused after success as well. With orders held it shows
                        // the list and hides the prompt; with none it shows the no-data text.
                        onAskFailure(str_no_data);
                    }
                } else {
                    // An unsuccessful HTTP status or an empty body clears the list and shows the
                    // request-failed prompt.
                    orderBeans.clear();
                    adapter.notifyDataSetChanged();
                    onAskFailure(str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<OnlineOrderResponse> call, Throwable t) {
                // A transport failure on the newest request keeps the current list, shows the
                // throwable's message as prompt and toast, and stops the indicators.
                if (time != askTime) return;
                handler.sendEmptyMessageDelayed(FLAG_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
                onAskFailure(t.getMessage());
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });

    }

    /**
     * Always hides the spinner. Whether the prompt or the list is shown depends only on whether
     * orderBeans is empty, not on the prompt text. A null or blank prompt leaves the prompt text
     * empty.
     */
    private void onAskFailure(String prompt) {
        if (null != prompt && prompt.trim().length() > 0) {
            tv_prompt.setText(prompt.trim());
        } else {
            tv_prompt.setText("");
        }
        iv_progress.setVisibility(View.GONE);

        if (orderBeans.size() == 0) {
            tv_prompt.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.GONE);
        } else {
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Recomputed on every print. For a delivery order (deliverypointid 0), items split into unsent
     * ones (storedispatch_id 0) and sent ones. For a pickup order, both lists are nulled and the
     * print routines read items directly.
     */
    private void doOnLineGoods(OnlineOrderResponse.OnlineOrderBean orderBean) {
        if (orderBean.deliverypointid == 0) {//需配送
            orderBean.unSendItems = new ArrayList<>();
            orderBean.sendedItems = new ArrayList<>();
            for (OnlineOrderResponse.OnLineGoods nextGoods : orderBean.items) {
                if (nextGoods.storedispatch_id == 0) {//无配送信息,表示未送
                    orderBean.unSendItems.add(nextGoods);
                } else { //有配送信息,表示已送
                    orderBean.sendedItems.add(nextGoods);
                }
            }
        } else {//不需配送
            orderBean.unSendItems = null;
            orderBean.sendedItems = null;
        }
    }


    /**
     * For each item it writes an optional waybill line, the name, and a two-column line with
     * "amount qty unit" on the left and price x qty = total on the right. Set-meal children follow
     * the same pattern with a "* " prefix. Dividers go only between items, so three items get two.
     * The divider here has no trailing newline, unlike the devider built by the callers.
     */
    public void appendGoods(StringBuffer sb, ArrayList<OnlineOrderResponse.OnLineGoods> list) {
        String devider = PrintUtils.getDividerStr(context);
        for (int i = 0; i < list.size(); i++) {
            OnlineOrderResponse.OnLineGoods nextGoods = list.get(i);

            // The waybill line appears only when the item has a dispatch id and dispatch details.
            // The courier serial and shipping name are separated by three spaces.
            if (nextGoods.storedispatch_id != 0 && nextGoods.storedispatch != null) {
                sb.append(str_waybill_number);
                if (nextGoods.storedispatch.courier_serial != null && nextGoods.storedispatch.courier_serial
                        .trim().length() > 0) {
                    sb.append(nextGoods.storedispatch.courier_serial.trim());
                    sb.append("   ");
                }

                if (nextGoods.storedispatch.shipping_name != null && nextGoods.storedispatch.shipping_name.trim()
                        .length() > 0) {
                    sb.append(nextGoods.storedispatch.shipping_name.trim());
                }
                sb.append("\n");
            }

            sb.append(nextGoods.goods_name + "\n");
            sb.append(PrintUtils.printTwoData(context, str_amount + nextGoods.goods_qty + nextGoods
                    .unitname, CommonUtils.doubleToString(nextGoods.goods_price) + "x" + nextGoods.goods_qty
                    + "=" + CommonUtils.doubleToString(nextGoods.total_price)));
            sb.append("\n");

            if (nextGoods.is_set_meal == 1 && nextGoods.set_meal_list != null) {
                for (int j = 0; j < nextGoods.set_meal_list.size(); j++) {
                    OnlineOrderResponse.InnerOnLineGoods nextInnerGoods = nextGoods.set_meal_list.get(j);
                    sb.append("* " + nextInnerGoods.goods_name + "\n");
                    sb.append(PrintUtils.printTwoData(context, str_amount + nextInnerGoods.goods_qty +
                            nextInnerGoods.unitname, CommonUtils.doubleToString(nextInnerGoods
                            .goods_price) + "x" + nextInnerGoods.goods_qty + "="
                            + CommonUtils.doubleToString(nextInnerGoods.total_price)));
                    sb.append("\n");
                }
            }

            if (i < list.size() - 1) {
                sb.append(devider);
            }
        }
    }


    /**
     * Uses the buffer's length to decide whether a separator is needed, so callers pass an empty
     * buffer. Contact name, phone, email and member name come first. A delivery order then gets
     * the shipping address line. A pickup order gets the pickup label followed by the pickup
     * point's name, contact and address.
     */
    private void appendAddrMsg(StringBuffer sb, OnlineOrderResponse.OnlineOrderBean orderBean) {
        if (orderBean.geoloc != null) {
            if (orderBean.geoloc.contact_name != null && orderBean.geoloc.contact_name.trim().length() > 0) {
                sb.append(orderBean.geoloc.contact_name.trim());
            }

            if (orderBean.geoloc.m_number != null && orderBean.geoloc.m_number.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append("   ");
                }
                sb.append(orderBean.geoloc.m_number.trim());
            }

            if (orderBean.geoloc.e_mail != null && orderBean.geoloc.e_mail.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                // The email prefix is a fixed literal, not a string resource.
                sb.append("Email：");
                sb.append(orderBean.geoloc.e_mail.trim());
            }
        }

        if (orderBean.buyer_vip_name != null && orderBean.buyer_vip_name.trim().length() > 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(str_member_name);
            sb.append("：");
            sb.append(orderBean.buyer_vip_name.trim());
        }


        //需配送
        if (orderBean.deliverypointid == 0) {
            // Shipping address is printed only when it is non-blank.
            if (orderBean.geoloc != null && orderBean.geoloc.address != null && orderBean.geoloc.address.trim()
                    .length() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(str_shipping_addr);
                sb.append(orderBean.geoloc.address.trim());
            }
        } else {//自提
            // For pickup orders, a geoloc address gets its own line only when something was
            // written before it.
            if (sb.length() > 0) {
                sb.append("\n");
                if (orderBean.geoloc != null && orderBean.geoloc.address != null) {
                    sb.append(orderBean.geoloc.address.trim());
                    sb.append("\n");
                }
            }
            sb.append(str_pick_up_msg);

            if (orderBean.orderUser != null && orderBean.orderUser.d_e_info != null) {
                if (orderBean.orderUser.d_e_info.geo_name != null && orderBean.orderUser.d_e_info.geo_name.trim()
                        .length() > 0) {
                    sb.append(orderBean.orderUser.d_e_info.geo_name.trim());
                }

                if (orderBean.orderUser.d_e_info.contact != null && orderBean.orderUser.d_e_info.contact
                        .trim().length() > 0) {
                    // This test measures the whole buffer, so it skips the three-space separator
                    // only when the pickup label is the buffer's only content.
                    if (sb.length() > str_pick_up_msg.length()) {
                        sb.append("   ");
                    }
                    sb.append(orderBean.orderUser.d_e_info.contact.trim());
                }

                if (orderBean.orderUser.d_e_info.address != null && orderBean.orderUser.d_e_info.address.trim
                        ().length() > 0) {
                    if (sb.length() > str_pick_up_msg.length()) {
                        sb.append("   ");
                    }
                    sb.append(orderBean.orderUser.d_e_info.address.trim());
                }

            }
        }

    }

    /**
     * Clears the buffer before writing, so anything the caller put there is lost. It writes the
     * payment name, a currency-type line only for a non-blank symbol, the total from check_price
     * and the paid amount from total_price, with no trailing newline.
     */
    private void appendMsg1(StringBuffer sb, String rmbFlag, OnlineOrderResponse.OnlineOrderBean orderBean) {
        sb.setLength(0);
        sb.append(str_payment);
        sb.append(orderBean.tplpay_name);

        if (rmbFlag != null && rmbFlag.trim().length() > 0) {
            sb.append("\n");
            sb.append(str_cash_type);
            sb.append(rmbFlag.trim());
        }
        sb.append("\n");
        sb.append(str_total_money);
        sb.append(CommonUtils.doubleToString(orderBean.check_price));
        sb.append("\n");
        sb.append(str_pay_money + "：");

        sb.append(CommonUtils.doubleToString(orderBean.total_price));

    }

    /**
     * Appends to the buffer without clearing it. It writes the divider and then four two-column
     * rows: order money (check_price), freight (yunfei), coupon (yhMoney) and shopping card
     * (usedaccountmoney).
     */
    private void appendMsg2(StringBuffer sb, String divider, OnlineOrderResponse.OnlineOrderBean orderBean) {
        sb.append(divider);

        sb.append(PrintUtils.printTwoData(context, str_order_money, CommonUtils.doubleToString(orderBean
                .check_price)));
        sb.append("\n");

        sb.append(PrintUtils.printTwoData(context, str_freight, CommonUtils.doubleToString(orderBean.yunfei)));
        sb.append("\n");

        sb.append(PrintUtils.printTwoData(context, str_coupon, CommonUtils.doubleToString(orderBean.yhMoney)));
        sb.append("\n");

        sb.append(PrintUtils.printTwoData(context, str_shopping_card, CommonUtils.doubleToString(orderBean
                .usedaccountmoney)));
        sb.append("\n");
    }


    /**
     * Renders the receipt through the PrinterAPI from getLocalPrinter, in the same layout as
     * print. Any exception stops the receipt and posts FLAG_PRINT_FAILED with its message. The
     * order leaves needsPrintOrders whether printing succeeded or failed.
     */
    private void printlocal(OnlineOrderResponse.OnlineOrderBean printOrderBean) {
        if (printOrderBean == null) return;

        doOnLineGoods(printOrderBean);
        String devider = PrintUtils.getDividerStr(context) + "\n";

        // A non-blank symbol that is a substring of "¥￥", such as "¥", becomes "￥". Other symbols
        // like "$" pass through unchanged, and a null or blank symbol becomes "" so appendMsg1
        // skips the currency line.
        String rmbFlag = printOrderBean.priceSymbol;
        if (rmbFlag != null && rmbFlag.trim().length() > 0) {
            if ("¥￥".contains(rmbFlag)) {
                rmbFlag = "￥";
            }
        } else {
            rmbFlag = "";
        }

        StringBuffer sb = new StringBuffer();

        PrinterAPI printer = myNewPrinter.getLocalPrinter();
        try {
            printer.setDefaultLineSpace();

            printer.setAlignMode(1);
            // The waiting number is printed only when positive.
            if (printOrderBean.wait_num > 0) {
                printer.setCharSize(2, 2);

                sb.setLength(0);
                sb.append(str_wait_num);
                sb.append(" ");
                sb.append(printOrderBean.wait_num);
                sb.append("\n\n");
                printer.printString(sb.toString());
            }

            sb.setLength(0);
            printer.setCharSize(0, 0);
            printer.setBarCodeHeight(80);
            printer.setBarCodeWidth(2);
            // The barcode encodes the shortened order number from PrintUtils.getShortOrderSN, and
            // the same short text is printed under it. print shows the full parent_order_sn there
            // instead.
            sb.append(PrintUtils.getShortOrderSN(printOrderBean.parent_order_sn));
            printer.printCode128(sb.toString());
            printer.printString(sb.toString() + "\n");

            printer.setAlignMode(0);
            printer.setCharSize(1, 1);
            printer.printFeed();

            printer.printString(CommonUtils.getPrintStoreName() + "\n");
            printer.setCharSize(0, 0);

            sb.setLength(0);
            sb.append("\n");
            sb.append(str_print_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = sdf.format(new Date());
            sb.append(currentTime);
            sb.append("\n");
            sb.append(str_create_time);
            sb.append(printOrderBean.enterdate);
            sb.append("\n");
            sb.append(str_pay_time);
            sb.append(printOrderBean.pay_success_date);
            sb.append("\n\n");
            printer.printString(sb.toString());

            printer.setCharSize(1, 1);
            printer.printString("— " + str_order_pay + " —\n\n");
            printer.setCharSize(0, 0);
            appendMsg1(sb, rmbFlag, printOrderBean);
            sb.append("\n\n");
            printer.printString(sb.toString());

            printer.setCharSize(1, 1);

            if (printOrderBean.deliverypointid == 0) {
                printer.printString("— " + str_delivery + " —\n\n");
            } else {
                printer.printString("— " + str_pick_up + " —\n\n");
            }
            printer.setCharSize(0, 0);

            sb.setLength(0);
            appendAddrMsg(sb, printOrderBean);
            // Makes sure the address block ends with an empty line before the goods.
            if (sb.length() > 0) {
                if (!sb.toString().endsWith("\n")) {
                    sb.append("\n");
                }
                sb.append("\n");
                printer.printString(sb.toString());
            }

            sb.setLength(0);
            // Delivery receipts list waiting items first, then shipped items, with an extra
            // newline between the sections only when both are present.
            if (printOrderBean.deliverypointid == 0) {
                if (printOrderBean.unSendItems != null && printOrderBean.unSendItems.size() > 0) {
                    printer.setCharSize(1, 1);
                    printer.printString(str_wait_Ship);
                    printer.setCharSize(0, 0);

                    sb.append("\n" + devider);
                    appendGoods(sb, printOrderBean.unSendItems);
                    printer.printString(sb.toString());
                }


                sb.setLength(0);
                if (printOrderBean.sendedItems != null && printOrderBean.sendedItems.size() > 0) {
                    if (printOrderBean.unSendItems != null && printOrderBean.unSendItems.size() > 0) {
                        printer.printString("\n");
                    }

                    printer.setCharSize(1, 1);
                    printer.printString(str_shipped);
                    printer.setCharSize(0, 0);
                    sb.append("\n" + devider);
                    appendGoods(sb, printOrderBean.sendedItems);
                    printer.printString(sb.toString());
                }
            } else {
                sb.setLength(0);
                printer.setCharSize(1, 1);

                printer.printString(str_pick_up);
                printer.setCharSize(0, 0);
                sb.append("\n" + devider);
                appendGoods(sb, printOrderBean.items);
                printer.printString(sb.toString());
            }

            sb.setLength(0);
            appendMsg2(sb, devider, printOrderBean);
            printer.printString(sb.toString());
            //合计
            String devider2 = PrintUtils.getDividerStr2(context);
            printer.printString(devider2);

            printer.setCharSize(1, 1);
            printer.setAlignMode(2);
            printer.printString(CommonUtils.doubleToString(printOrderBean.total_price) + "\n");
            printer.setAlignMode(1);
            printer.setCharSize(0, 0);
            printer.printString(devider2);
            printer.printAndFeedLine(2);
            printer.cutPaper(66, 0);
            // Success is posted through the handler, so setPrintRecord and the adapter update run
            // on the handler's thread.
            Message message = Message.obtain();
            message.obj = printOrderBean;
            message.what = FLAG_PRINT_SUCCESS;
            handler.sendMessage(message);
        } catch (Exception e) {
            sendFlagPrintFailed(e.getMessage());
        }
        // Removing the order even after a failure lets the next FLAG_AUTO_PRINT tick move to the
        // next queued order.
        needsPrintOrders.remove(printOrderBean);
    }

    /**
     * Posts the text for handleMessage to act on. A null text is posted but ignored there.
     */
    public void sendFlagPrintFailed(String msg) {
        Message message = Message.obtain();
        message.obj = msg;
        message.what = FLAG_PRINT_FAILED;
        handler.sendMessage(message);
    }

    /**
     * Builds the receipt as an EscCommand sequence and sends it to myPrinter.print. The ON
     * print-mode variant wraps headings, and the all-OFF variant restores body text.
     * FLAG_PRINT_SUCCESS is posted as soon as myPrinter.print returns, and the order is then
     * dropped from the queue.
     */
    private void print(OnlineOrderResponse.OnlineOrderBean printOrderBean) {

        if (printOrderBean == null) return;

        doOnLineGoods(printOrderBean);

        String devider = PrintUtils.getDividerStr(context) + "\n";

        String rmbFlag = printOrderBean.priceSymbol;
        if (rmbFlag != null && rmbFlag.trim().length() > 0) {
            if ("¥￥".contains(rmbFlag)) {
                rmbFlag = "￥";
            }
        } else {
            rmbFlag = "";
        }

        StringBuffer sb = new StringBuffer();

        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);

        if (printOrderBean.wait_num > 0) {
            //设置全局字体大小
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                    EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

            sb.setLength(0);
            sb.append(str_wait_num);
            sb.append(" ");
            sb.append(printOrderBean.wait_num);
            sb.append("\n\n");
            esc.addText(sb.toString());
        }

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand
                .ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSetBarcodeHeight((byte) 80);
        // Barcode module width comes from PrintUtils.getBarCodeWidth and is narrowed to a byte.
        esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));
        esc.addCODE128(esc.genCodeB(PrintUtils.getShortOrderSN(printOrderBean.parent_order_sn)));

        esc.addText(printOrderBean.parent_order_sn + "\n");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand
                .ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addPrintAndLineFeed();
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        esc.addText(CommonUtils.getPrintStoreName() + "\n");
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addPrintAndLineFeed();
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand
                .ENABLE.OFF, EscCommand.ENABLE.OFF);
        sb.setLength(0);
        sb.append(str_print_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(new Date());
        sb.append(currentTime);
        sb.append("\n");
        sb.append(str_create_time);
        sb.append(printOrderBean.enterdate);
        sb.append("\n");
        sb.append(str_pay_time);
        sb.append(printOrderBean.pay_success_date);
        esc.addText(sb.toString());
        // An extra line feed is added here only when the divider string is shorter than 48
        // characters.
        if (devider.length() < 48) {
            esc.addPrintAndLineFeed();
        }
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand
                .ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText("\n— " + str_order_pay + " —\n\n");
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand
                .ENABLE.OFF, EscCommand.ENABLE.OFF);
        appendMsg1(sb, rmbFlag, printOrderBean);
        esc.addText(sb.toString());

        if (devider.length() < 48) {
            esc.addPrintAndLineFeed();
        }

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand
                .ENABLE.ON, EscCommand.ENABLE.OFF);
        // The section heading follows deliverypointid: 0 gets the delivery title, anything else
        // the pickup title.
        if (printOrderBean.deliverypointid == 0) {
            esc.addText("\n— " + str_delivery + " —\n\n");
        } else {
            esc.addText("\n— " + str_pick_up + " —\n\n");
        }
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand
                .ENABLE.OFF, EscCommand.ENABLE.OFF);

        sb.setLength(0);
        appendAddrMsg(sb, printOrderBean);
        if (sb.length() > 0) {
            if (!sb.toString().endsWith("\n")) {
                sb.append("\n");
            }
            sb.append("\n");
            esc.addText(sb.toString());
        }

        sb.setLength(0);
        if (printOrderBean.deliverypointid == 0) {

            if (printOrderBean.unSendItems != null && printOrderBean.unSendItems.size() > 0) {
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                esc.addText(str_wait_Ship);

                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

                sb.append("\n" + devider);
                appendGoods(sb, printOrderBean.unSendItems);
                esc.addText(sb.toString());
            }


            sb.setLength(0);
            if (printOrderBean.sendedItems != null && printOrderBean.sendedItems.size() > 0) {
                if (printOrderBean.unSendItems != null && printOrderBean.unSendItems.size() > 0) {
                    esc.addText("\n");
                }

                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
                esc.addText(str_shipped);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE
                        .OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                sb.append("\n" + devider);
                appendGoods(sb, printOrderBean.sendedItems);
                esc.addText(sb.toString());
            }
        } else {
            //自提
            sb.setLength(0);
            // Pickup receipts list every item under one pickup heading, without the
            // shipped/waiting split.
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                    EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
            esc.addText(str_pick_up);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            sb.append("\n" + devider);
            appendGoods(sb, printOrderBean.items);
            esc.addText(sb.toString());
        }

        sb.setLength(0);
        appendMsg2(sb, devider, printOrderBean);
        esc.addText(sb.toString());

        String devider2 = PrintUtils.getDividerStr2(context);
        esc.addText(devider2);

        // The order total is printed right-aligned between two dividers.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
        esc.addText(CommonUtils.doubleToString(printOrderBean.total_price) + "\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand
                .ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addText(devider2);


        // Feeds six lines before the cut so the last divider clears the cutter.
        esc.addPrintAndFeedLines((byte) 6);  //换行
        esc.addCutPaper();
        myPrinter.print(esc);
        Message message = Message.obtain();
        message.obj = printOrderBean;
        message.what = FLAG_PRINT_SUCCESS;
        handler.sendMessage(message);
        needsPrintOrders.remove(printOrderBean);
    }
    //======================打印部分结束================================================


    public EditText[] getEditTexts() {
        // Returns every text input, the poll interval field included.
        return new EditText[]{et_keyword, et_goods_sn, et_order_sn, et_buyer_nickname, et_waitnum, et_sec};
    }

    /**
     * The order toPrint renders. The queue paths set it to the head of needsPrintOrders before
     * asking the printer to connect, and a print failure marks it as failed in the adapter.
     */
    public OnlineOrderResponse.OnlineOrderBean printOrderBean;

    /**
     * Clears the queue first, so repeated calls never queue an order twice. If isPrintWifiErr is
     * set while the stored printer_connect_type is "1", it reports the WiFi failure and stops. If
     * isPrintErr is set, it reports the printer error and stops. Otherwise it queues every loaded
     * order with print_count <= 0, in list order, and starts with the first one.
     */
    private void automaticPrint() {
        clearAutomaticPrint();
        String value = LocalPreference.getInstance(context).getString("printer_connect_type");
        if (CommonFileds.isPrintWifiErr && value.equals("1")) {
            String errMsg = context.getString(R.string.wifi_printer_connect_fail);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, errMsg);
            CommonFileds.isPrintWifiErr = true;
            return;
        }

        if (CommonFileds.isPrintErr) {
            String errMsg = context.getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, errMsg);
            CommonFileds.isPrintErr = true;
            return;
        }

        for (OnlineOrderResponse.OnlineOrderBean nextBean : orderBeans) {
            if (nextBean.print_count <= 0) {
                needsPrintOrders.add(nextBean); //如果未打印,则添加到需打印信息列表
            }
        }
        if (needsPrintOrders.size() > 0) {
            printOrderBean = needsPrintOrders.get(0);
            myNewPrinter.connectUSBPrinter(false, null);
            handler.sendEmptyMessageDelayed(FLAG_AUTO_PRINT, 5 * 1000);
        }
    }


    /**
     * Empties the queue and cancels the pending retry tick, which ends the automatic print chain.
     */
    private void clearAutomaticPrint() {
        needsPrintOrders.clear();
        handler.removeMessages(FLAG_AUTO_PRINT);
    }

    /**
     * False only while auto print is on and orders are still queued. For example, auto print on
     * with two queued orders gives false, while auto print off always gives true.
     */
    public boolean isCanPrint() {
        return !(switch_auto_print.isChecked() && needsPrintOrders.size() > 0);
    }

    /**
     * isLocalPrint selects the PrinterAPI path (printlocal) or the EscCommand path (print). Both
     * render printOrderBean.
     */
    @Override
    public void toPrint(boolean isLocalPrint, KitchenBeanNew kitchenBean) {
        if (isLocalPrint) {
            printlocal(printOrderBean);
        } else {
            print(printOrderBean);
        }
    }

    /**
     * Matches the message against string resources. Printer error, overheating and WiFi failure go
     * to FLAG_PRINT_FAILED. The overheating text matches neither dialog branch there, so it only
     * stops auto print and marks the order. The two connected messages close the prompt dialog and
     * clear the matching dialog-shown flag.
     */
    @Override
    public void callBackPrintStatus(CommonFileds.OPERFLAG status, Object msg) {
        if (msg.equals(context.getString(R.string.printer_error)) || msg.equals(context.getString(R.string
                .printer_hot))) {
            sendFlagPrintFailed(msg.toString());
        } else if (msg.equals(context.getString(R.string.connect))) {
            promptDialog.dismiss();
            CommonFileds.isPrintStatusDialogShow = false;
        } else if (msg.equals(context.getString(R.string.wifi_printer_connect_fail))) {
            sendFlagPrintFailed(msg.toString());
        } else if (msg.equals(context.getString(R.string.wifi_printer_connected))) {
            promptDialog.dismiss();
            CommonFileds.isPrintWifiStatusDialogShow = false;
        }
    }

    /**
     * Ids of expanded orders. getOnLineOrderList reads it to set isOpen on each freshly loaded
     * bean.
     */
    public ArrayList<String> openedOrders = new ArrayList<>();
}
