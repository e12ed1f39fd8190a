/*
 * Shows a dialog that lists orders fetched per label tab (Type35, Type2, Type1, Type4), where a
 * local preference turns each tab on or off, and lets staff open, edit, accept, refuse or
 * automatically hand on those orders. A count request fills the tab badges, and on the first load
 * of each showing it also picks the first tab with a non-zero count. An order request for the
 * selected tab then fills TakeoutOrderDialogAdapter. Every request cycle stamps askTime, and each
 * callback drops its result if the stamp has since changed, so only the newest answers reach the
 * views. Nested dialogs report back through modifyPersonRemark, changeRejectedToUnConfirmed and
 * local list patches. A Handler countdown can pass the next Type1 order to the activity.
 */
package com.jalridor.pos.custom.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.UnConfirmedLabel;
import com.jalridor.pos.custom.adapter.UnConfirmedLabelAdapter;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.TakeoutOrderDialogAdapter;
import com.jalridor.pos.dine.dinebean.ChangeRejectedToUnConfirmed;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.GetQRFlagList;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance is built per DineActivity and reused across show/dismiss cycles. dismiss resets its
 * state rather than discarding it, and showDialog rebuilds the tabs before each later showing.
 */
public class UnConfirmedOrderDialog  extends MyDialog {
    /**
     * Typed as DineActivity rather than a plain Context because the dialog calls back into it with
     * updateUnConfirmedCount and clickTakeOutOrder.
     */
    private DineActivity context;
    /**
     * tv_sec shows the auto-send countdown digits. tv_msg shows status or error text when the list
     * is empty and doubles as a tap-to-retry button.
     */
    private TextView tv_title, tv_order_count, tv_msg, tv_sec;
    private EditText et_keyword;
    private EditText et_table_flag_sn;
    private ImageView iv_close;
    private ImageView iv_close_table_flag_sn;
    private ImageView iv_progress, iv_keyword_close;
    /**
     * Wraps recyclerView. A pull-down reloads counts and orders. Load-more only stops the footer,
     * because the list is never paged.
     */
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView_label;

    /**
     * Tab models shared by reference with labelAdapter. iniValue clears and refills this same
     * list, so the adapter never needs a new list.
     */
    private ArrayList<UnConfirmedLabel> labels;
    /**
     * Also used as the Handler message code of the auto-send countdown (what == 20), so
     * hasMessages/removeMessages(AUTO_SEC) cancel a pending countdown tick.
     */
    private final int AUTO_SEC = 20;

    private String str_bad_net, str_ask_fail, str_no_data, str_click_refresh, str_order_count,
            str_for_here, str_takeout, str_operate_success, all,
            str_un_confirmed_tip1, str_un_confirmed_tip2, str_un_confirmed_tip3,
            str_un_confirmed_tip4, str_un_confirmed_tip5, str_check_order_tip7,
            str_check_order_tip9,str_pay_before_you_do,str_bank_posting,str_payed,
            str_yes,str_no,str_modify_member_msg_tip;
    /**
     * Read once from the session at construction and sent with every request. A later re-login
     * does not refresh them for this instance.
     */
    private String sessionId, userId;

    private UnConfirmedLabelAdapter labelAdapter;
    private TakeoutOrderDialogAdapter orderAdapter;

    /**
     * Built on the dialog's own OkHttpClient in initService, so every call here goes through that
     * client's dispatcher.
     */
    private APIService mAPIService;
    /**
     * Kept so dismiss can cancel all in-flight calls made through mAPIService, without touching
     * other clients.
     */
    private Dispatcher dispatcher;

    /**
     * Both checkboxes mirror their checked state into LocalPreference immediately. Other code
     * reads the preferences, not the views.
     */
    private CheckBox cb_auto_kitchen;
    private CheckBox cb_prn_order;


    /**
     * Type of the first label iniValue builds, or null when every tab preference is off. orderType
     * falls back to it on dismiss and on offline first loads.
     */
    private UnConfirmedLabel.UnConfirmedType defaultType = null;
    /**
     * The selected tab. getOrders uses it to choose the list endpoint, and changeStatusSuccess
     * uses it to know which badge to decrement. It is public so outside code can read which tab is
     * shown.
     */
    public UnConfirmedLabel.UnConfirmedType orderType = null;
    /**
     * Stamp of the current request cycle. Each new cycle overwrites it with the current millis,
     * and every callback compares its captured copy, so answers from superseded or cancelled
     * cycles are ignored.
     */
    private long askTime = 0;
    /**
     * Gates the text watchers. While false, text changes on the search fields do not trigger a
     * reload.
     */
    private boolean isNeedToSearch = false;

    /**
     * Caches the localized strings and session values, then runs iniValue, initService and
     * initDialog. The order matters: initDialog passes mAPIService to UpdateOrNewMemberDialog, so
     * the service must exist first.
     */
    public UnConfirmedOrderDialog(DineActivity context) {
        super(context);
        this.context = context;
        Resources res = context.getResources();
        str_bad_net = res.getString(R.string.str_bad_net);
        str_ask_fail = res.getString(R.string.str_ask_fail);
        str_no_data = res.getString(R.string.str_no_data);
        str_click_refresh = res.getString(R.string.str_click_refresh);
        // Suffixes are added once here (a full-width colon, a trailing space) so setCount can
        // concatenate the header text directly.
        str_order_count = res.getString(R.string.str_order_count) + "：";
        str_for_here = res.getString(R.string.str_for_here) + " ";
        str_takeout = res.getString(R.string.str_takeout) + " ";
        str_operate_success = res.getString(R.string.str_operate_success);
        all = res.getString(R.string.all);
        str_un_confirmed_tip1 = res.getString(R.string.str_un_confirmed_tip1);
        str_un_confirmed_tip2 = res.getString(R.string.str_un_confirmed_tip2);
        str_un_confirmed_tip3 = res.getString(R.string.str_un_confirmed_tip3);
        str_un_confirmed_tip4 = res.getString(R.string.str_un_confirmed_tip4);
        str_un_confirmed_tip5 = res.getString(R.string.str_un_confirmed_tip5);
        str_check_order_tip7 = res.getString(R.string.str_check_order_tip7);
        str_check_order_tip9 = res.getString(R.string.str_check_order_tip9);
        str_pay_before_you_do = res.getString(R.string.str_pay_before_you_do);
        str_bank_posting = res.getString(R.string.str_bank_posting);
        str_payed = res.getString(R.string.str_payed);
        str_yes = res.getString(R.string.str_yes);
        str_no = res.getString(R.string.str_no);
        str_modify_member_msg_tip = res.getString(R.string.str_modify_member_msg_tip);

        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        // iniValue only builds label models and flags. No view exists yet because onCreate runs on
        // the first show.
        iniValue();
        initService();
        initDialog();
    }


    /**
     * Child dialogs, each created once in initDialog. Their listeners route results back into this
     * dialog.
     */
    public ModifyPersonRemarkDialog modifyPersonRemarkDialog;
    public PromptDialog promptDialog;
    public CheckOrderDialog checkOrderDialog;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    private WaitDialog waitDialog;

    /**
     * Creates the child dialogs and wires their callbacks. Edits go through modifyPersonRemark,
     * reopen requests through changeRejectedToUnConfirmed, and check results reload or patch the
     * list depending on network state.
     */
    private void initDialog() {
        waitDialog = new WaitDialog(context);

        modifyPersonRemarkDialog = new ModifyPersonRemarkDialog(context);
        modifyPersonRemarkDialog.setOnListener(new ModifyPersonRemarkDialog.OnListener() {
            @Override
            public void confirm(int people, String remark, int table_flag,
                                int table_cate_id, int table_id
                    , String user_name
                    , String phone
                    , String address
                    , String eamil
                    , String meal_pick_up_time

                    , String new_table_cate_name
                    , String new_table_name
                    , int memappid
                    , ArrayList<RmkBean> rmkname_arr) {
                // Stores the edited values in EditTable's static state. getNewObject then builds
                // the request that modifyPersonRemark sends; here it is called with 0, and the
                // prompt callbacks call it with 1 and -1.
                EditTable.doEditTableThings(userId, people, remark, table_flag
                        , table_cate_id, table_id
                        , user_name
                        , phone
                        , address
                        , eamil
                        , meal_pick_up_time

                        , new_table_cate_name
                        , new_table_name
                        , memappid
                        , rmkname_arr);
                modifyPersonRemark(EditTable.getNewObject(0));
            }

            @Override
            public void cancel() {
                modifyPersonRemarkDialog.dismiss();
            }
        });
        updateOrNewMemberDialog = new UpdateOrNewMemberDialog(context, mAPIService, userId, sessionId);
        updateOrNewMemberDialog.setOnListener(new UpdateOrNewMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(Object objectBean, OrderHistoryResponse.MemberInfo memberInfo) {
                // Only a DineRecord payload is applied to the list. Any other object type, or
                // null, is ignored.
                if (objectBean != null) {
                    if (objectBean instanceof DineRecord) {
                        DineRecord dineRecord = (DineRecord) objectBean;
                        associateSuccess(dineRecord, memberInfo);
                    }
                }
            }
        });
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Flag 1 is raised by operation() for a status-5 record and reopens the record
                // stored in the dineRecord field. Flag 201 is raised when the edit call returns
                // status 2, and confirming resubmits the edit with getNewObject(1).
                if (flag == 1) {
                    changeRejectedToUnConfirmed(dineRecord);
                } else if (flag == 201) {
                    modifyPersonRemark(EditTable.getNewObject(1));
                }
            }

            @Override
            public void cancel() {
                // Cancelling a 201 prompt still resubmits the edit, using getNewObject(-1).
                // Cancelling a flag-1 prompt does nothing.
                if (promptDialog.getFlag() == 201) {
                    modifyPersonRemark(EditTable.getNewObject(-1));
                }
            }

            @Override
            public void restartApp() {

            }

        });
        checkOrderDialog = new CheckOrderDialog(context);
        checkOrderDialog.setOnListener(new CheckOrderDialog.OnListener() {
            @Override
            public void save(DineRecord _dineRecord) {
                // Online, the list is emptied and both counts and orders are reloaded under a
                // fresh askTime, which also makes any older callbacks stale.
                if (CommonUtils.isNetworkConnected(context)) {
                    orderAdapter.orders.clear();
                    orderAdapter.notifyDataSetChanged();
                    iv_progress.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    xRefreshView.setVisibility(View.GONE);
                    askTime = System.currentTimeMillis();
                    getQRFlaglistNum(false, askTime);
                    getOrders(askTime);
                } else {
                    // Offline, only the first row with the same table_flag gets the new
                    // pay_success fields. showMsg then keeps the list visible, because rows
                    // remain.
                    if (_dineRecord == null) {
                        return;
                    }
                    ArrayList<DineRecord> _orders = orderAdapter.getItems();
                    if (_orders == null || _orders.size() <= 0) {
                        return;
                    }
                    for (int i = 0; i < _orders.size(); i++) {
                        DineRecord dineRecord = _orders.get(i);
                        if (dineRecord.table_flag == _dineRecord.table_flag) {
                            dineRecord.pay_success_date = _dineRecord.pay_success_date;
                            dineRecord.pay_success_mark = _dineRecord.pay_success_mark;
                            orderAdapter.notifyItemChanged(i);
                            showMsg(str_no_data + "\n\n" + str_click_refresh);
                            return;
                        }
                    }
                }
            }

            @Override
            public void agree(DineRecord dineRecord) {
                if (CommonUtils.isNetworkConnected(context)) {
                    orderAdapter.orders.clear();
                    orderAdapter.notifyDataSetChanged();
                    iv_progress.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    xRefreshView.setVisibility(View.GONE);
                    askTime = System.currentTimeMillis();
                    getQRFlaglistNum(false, askTime);
                    getOrders(askTime);
                } else {
                    // Offline on the Type35 tab, the matching row is removed and i is passed to
                    // notifyItemRemoved before the loop breaks, so the index is still correct. One
                    // badge count then moves from the current tab to Type2.
                    if (dineRecord != null) {
                        if (orderType == UnConfirmedLabel.UnConfirmedType.Type35) {
                            ArrayList<DineRecord> _orders = orderAdapter.getItems();
                            if (_orders != null && _orders.size() > 0) {
                                for (int i = 0; i < _orders.size(); i++) {
                                    DineRecord currentRecord = _orders.get(i);
                                    if (currentRecord.table_flag == dineRecord.table_flag) {
                                        if (_orders.remove(currentRecord)) {
                                            orderAdapter.notifyItemRemoved(i);
                                        }
                                        showMsg(str_no_data + "\n\n" + str_click_refresh);
                                        break;
                                    }
                                }
                            }
                        }
                        changeStatusSuccess(UnConfirmedLabel.UnConfirmedType.Type2);
                    }
                }
            }

            @Override
            public void refuse(DineRecord dineRecord) {
                if (CommonUtils.isNetworkConnected(context)) {
                    orderAdapter.orders.clear();
                    orderAdapter.notifyDataSetChanged();
                    iv_progress.setVisibility(View.VISIBLE);
                    tv_msg.setVisibility(View.GONE);
                    xRefreshView.setVisibility(View.GONE);
                    askTime = System.currentTimeMillis();
                    getQRFlaglistNum(false, askTime);
                    getOrders(askTime);
                } else {
                    if (dineRecord != null) {
                        // Same local handling as agree, except the badge count moves to Type4.
                        if (orderType == UnConfirmedLabel.UnConfirmedType.Type35) {
                            ArrayList<DineRecord> _orders = orderAdapter.getItems();
                            if (_orders != null && _orders.size() > 0) {
                                for (int i = 0; i < _orders.size(); i++) {
                                    DineRecord currentRecord = _orders.get(i);
                                    if (currentRecord.table_flag == dineRecord.table_flag) {
                                        if (_orders.remove(currentRecord)) {
                                            orderAdapter.notifyItemRemoved(i);
                                        }
                                        showMsg(str_no_data + "\n\n" + str_click_refresh);
                                        break;
                                    }
                                }
                            }
                        }
                        changeStatusSuccess(UnConfirmedLabel.UnConfirmedType.Type4);
                    }
                }
            }
        });
    }

    /**
     * Attaches the member info to the record and lets the adapter redraw it through updateItem.
     */
    private void associateSuccess(DineRecord dineRecord, OrderHistoryResponse.MemberInfo memberInfo) {
        dineRecord.member_info = memberInfo;
        updateItem(dineRecord);
    }

    /**
     * Uses a dedicated client with 3-minute timeouts and a Gson converter, so response bodies
     * arrive as typed beans.
     */
    private void initService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.MINUTES)//设置读取超时时间
                .connectTimeout(3, TimeUnit.MINUTES)//设置连接超时时间
                .writeTimeout(3, TimeUnit.MINUTES)//设置写的超时时间
                .build();

        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())  //增加返回值为Gson的支持(以实体类返回)
                .client(client)
                .build();
        dispatcher = client.dispatcher();
        mAPIService = mRetrofit.create(APIService.class);
    }

    /**
     * initView must run before setWindow and askData, because both touch views it looks up.
     * askData(true) loads counts first, and the tab choice that follows triggers the order load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_un_confirmed_order);

        initView();
        setWindow();
        askData(true);
    }

    /**
     * Rebuilds the tab list in a fixed order (Type35, Type2, Type1, Type4), adding each tab only
     * when its preference is on (default true). The first tab added becomes defaultType and the
     * selected tab.
     */
    private void iniValue() {
        if (labels == null) {
            labels = new ArrayList<>();
        } else {
            labels.clear();
        }

        // Type35 is one tab covering two preferences. It appears if either unconfirmed_type3 or
        // unconfirmed_type5 is on, and getOrders later queries only the enabled halves.
        if (LocalPreference.getInstance(context).getBoolean("unconfirmed_type3", true)
                ||LocalPreference.getInstance(context).getBoolean("unconfirmed_type5", true)) {
            labels.add(new UnConfirmedLabel(str_bank_posting, 0, UnConfirmedLabel.UnConfirmedType.Type35, false));
        }
        if (LocalPreference.getInstance(context).getBoolean("unconfirmed_type2", true)) {
            labels.add(new UnConfirmedLabel(str_payed, 0, UnConfirmedLabel.UnConfirmedType.Type2, false));
        }
        if (LocalPreference.getInstance(context).getBoolean("unconfirmed_type1", true)) {
            labels.add(new UnConfirmedLabel(str_un_confirmed_tip1, 0, UnConfirmedLabel.UnConfirmedType.Type1, false));
        }
        if (LocalPreference.getInstance(context).getBoolean("unconfirmed_type4", true)) {
            labels.add(new UnConfirmedLabel(str_un_confirmed_tip4, 0, UnConfirmedLabel.UnConfirmedType.Type4, false));
        }
        if (labels.size() > 0) {
            defaultType = labels.get(0).type;
        } else {
            defaultType = null;
        }
        orderType = defaultType;
        updateStatus();
    }

    /**
     * Marks exactly the label whose type equals orderType as selected. When orderType is null,
     * nothing is selected. Callers must notify labelAdapter themselves.
     */
    private void updateStatus() {
        for (UnConfirmedLabel label : labels) {
            if (orderType == label.type) {
                label.isSelected = true;
            } else {
                label.isSelected = false;
            }
        }
    }

    /**
     * Looks up views, restores both checkboxes from preferences, and attaches both adapters and
     * listeners. The label row stays invisible until the first count response arrives.
     */
    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_order_count = findViewById(R.id.tv_order_count);
        tv_msg = findViewById(R.id.tv_msg);
        et_keyword = findViewById(R.id.et_keyword);
        iv_keyword_close = findViewById(R.id.iv_keyword_close);
        et_table_flag_sn = findViewById(R.id.et_table_flag_sn);
        iv_close_table_flag_sn = findViewById(R.id.iv_close_table_flag_sn);
        // Both calls are posted, because the field height is only known after layout.
        setClearBtnSize(et_keyword, iv_keyword_close);
        setClearBtnSize(et_table_flag_sn, iv_close_table_flag_sn);
        textChange(et_keyword, iv_keyword_close);
        textChange(et_table_flag_sn, iv_close_table_flag_sn);
        recyclerView_label = findViewById(R.id.recyclerView_label);
        cb_auto_kitchen = findViewById(R.id.cb_auto_kitchen);
        if (LocalPreference.getInstance(context).getBoolean("auto_send_kitchen_unconfirm", false)) {
            cb_auto_kitchen.setChecked(true);
        } else {
            cb_auto_kitchen.setChecked(false);
        }
        cb_auto_kitchen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LocalPreference.getInstance(context).putBoolean("auto_send_kitchen_unconfirm", true);
                } else {
                    LocalPreference.getInstance(context).putBoolean("auto_send_kitchen_unconfirm", false);
                }
            }
        });
        cb_prn_order = findViewById(R.id.cb_prn_order);
        if (LocalPreference.getInstance(context).getBoolean("auto_print_order", false)) {
            cb_prn_order.setChecked(true);
        } else {
            cb_prn_order.setChecked(false);
        }
        cb_prn_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LocalPreference.getInstance(context).putBoolean("auto_print_order", true);
                } else {
                    LocalPreference.getInstance(context).putBoolean("auto_print_order", false);
                }
            }
        });
        tv_sec = findViewById(R.id.tv_sec);
        iv_close = findViewById(R.id.iv_close);
        iv_progress = findViewById(R.id.iv_progress);
        xRefreshView = findViewById(R.id.xRefreshView);
        recyclerView = findViewById(R.id.recyclerView);

        // Pull-up stays enabled so the footer shows, but onLoadMore just stops it, so no extra
        // page is ever requested.
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);

        // Receives this dialog along with the shared labels list.
        labelAdapter = new UnConfirmedLabelAdapter(context, this, labels);
        recyclerView_label.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView_label.setAdapter(labelAdapter);

        // Starts with no data. Rows arrive later through updateData once an order request returns.
        orderAdapter = new TakeoutOrderDialogAdapter(context
                , null, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(orderAdapter);

        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        setOnClickListener(iv_close);
        setOnClickListener(tv_msg);
        setOnClickListener(iv_keyword_close);
        setOnClickListener(iv_close_table_flag_sn);

        recyclerView_label.setVisibility(View.INVISIBLE);
        updateStatus();
    }

    /**
     * Shows the clear icon only while the field has text. When searching is enabled, every edit
     * reloads through askData(true), so the counts are refetched and the tab is chosen again for
     * the new filter.
     */
    private void textChange(final EditText et, final ImageView iv) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et.getText().length() > 0) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
                if (isNeedToSearch) {
                    askData(true);
                }
            }
        });
    }

    /**
     * Matches the clear icon's height to the field and centers its glyph. For example, an 80px
     * field gives 20px top and bottom padding, with 10dp on the left and 2dp on the right.
     */
    private void setClearBtnSize(final EditText et_keyword, final ImageView iv_keyword_close) {
        {
            et_keyword.post(new Runnable() {
                @Override
                public void run() {
                    int lr = CommonUtils.dp2px(context, 10);
                    int r = CommonUtils.dp2px(context, 2);
                    iv_keyword_close.getLayoutParams().height = et_keyword.getHeight();
                    int tb = et_keyword.getHeight() / 4;
                    iv_keyword_close.setPadding(lr, tb, r, tb);
                }
            });
        }
    }


    /**
     * Routes all four clickable views through the single shared onClickListener, which branches on
     * the view id.
     */
    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close: {
                    dismiss();
                    break;
                }
                // Tapping the message retries with askData(false), which keeps the current tab and
                // loads counts and orders in parallel. With no tabs there is nothing to load.
                case R.id.tv_msg: {
                    if (labels.size() == 0) {
                        return;
                    }
                    askData(false);
                    break;
                }
                case R.id.iv_keyword_close: {
                    et_keyword.setText("");
                    break;
                }
                case R.id.iv_close_table_flag_sn: {
                    et_table_flag_sn.setText("");
                    break;
                }
            }
        }
    };

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // Offline, the toast is shown and the pull spinner is stopped after
            // MESSAGE_DELAYED_TIME, so the refresh gesture still ends cleanly.
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            askTime = System.currentTimeMillis();
            getQRFlaglistNum(false, askTime);
            getOrders(askTime);
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Message 1 ends refresh and load-more. Message 10 runs the auto-send if the Type1 tab is
     * still selected and the checkbox is still checked. AUTO_SEC ticks the countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    xRefreshView.stopRefresh();
                    clearFooter();
                    break;
                }
                case 10: {
                    if (orderType == UnConfirmedLabel.UnConfirmedType.Type1) {
                        if (cb_auto_kitchen.isChecked()) {
                            auto_kitchen();
                        }
                    }
                    break;
                }
                // Each tick subtracts one from the carried value and either reposts after 1000 ms
                // or, at zero, hides the digits and fires message 10. Starting from 6: the ticks
                // show 5, 4, 3, 2, 1, and the sixth tick reaches 0, so the send comes about six
                // seconds after the countdown starts.
                case AUTO_SEC: {
                    int sec = ((int) msg.obj) - 1;
                    if (sec == 0) {
                        tv_sec.setVisibility(View.INVISIBLE);
                        handler.sendEmptyMessage(10);
                    } else {
                        Message message = Message.obtain();
                        message.what = AUTO_SEC;
                        message.obj = sec;
                        tv_sec.setText("" + sec);
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Switches the selected tab and reloads its orders. Offline, the old rows are cleared only
     * when the tab really changed. Online, the list is emptied and progress is shown before the
     * new request goes out.
     */
    public void changeOrderType(boolean isNeedAskNum, UnConfirmedLabel.UnConfirmedType type) {
        // Must be computed before labelAdapterRefresh, which overwrites orderType with type.
        boolean isTypeChanged = orderType != type;
        labelAdapterRefresh(type);
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            if (isTypeChanged) {
                orderAdapter.updateData(null, orderType);
            }
            showMsg(str_bad_net + "\n\n" + str_click_refresh);
            return;
        }

        orderAdapter.updateData(null, orderType);
        iv_progress.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);

        askTime = System.currentTimeMillis();

        // Counts are refetched when asked, or when a search filter is set. The count request
        // carries the same keyword and short table_flag_sn as the order request, so the badges
        // follow the filter.
        if (isNeedAskNum) {
            getQRFlaglistNum(false, askTime);
        } else {
            String keyword = et_keyword.getText().toString();
            String short_table_flag_sn = et_table_flag_sn.getText().toString();
            if ((keyword != null && keyword.length() > 0)
                    || (short_table_flag_sn != null && short_table_flag_sn.length() > 0)) {
                getQRFlaglistNum(false, askTime);
            }
        }

        getOrders(askTime);
    }

    /**
     * Sets the tab, reselects its label and redraws the tab row, including any badge counts
     * changed since the last redraw.
     */
    private void labelAdapterRefresh(UnConfirmedLabel.UnConfirmedType type) {
        orderType = type;
        updateStatus();
        labelAdapter.notifyDataSetChanged();
    }


    /**
     * Stops load-more, then clears the footer content when the footer is the stock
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
     * Resets the instance for its next showing: the remembered records, tab selection, pending
     * countdown, list contents and in-flight calls. Cancelled calls reach onFailure, which then
     * returns early because the dialog is no longer showing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dineRecord = null;
        orderType = defaultType;
        autoKitchenRecord = null;
        if (handler.hasMessages(AUTO_SEC)) {
            handler.removeMessages(AUTO_SEC);
        }
        if (orderAdapter != null) {
            orderAdapter.updateData(null, orderType);
        }
        if (dispatcher != null) {
            dispatcher.cancelAll();
        }
        // clearSearch turns isNeedToSearch off before clearing the fields, so emptying them does
        // not start a new load.
        clearSearch();
    }

    private void clearSearch() {
        isNeedToSearch = false;
        et_keyword.setText("");
        et_keyword.clearFocus();
        et_table_flag_sn.setText("");
        et_table_flag_sn.clearFocus();
    }

    /**
     * With isNeedAskNum true, only counts are requested, and the count callback chooses the tab
     * and then loads orders. With false, counts and orders for the current tab are fetched in
     * parallel under the same askTime.
     */
    private void askData(boolean isNeedAskNum) {
        if (isNeedAskNum) {
            recyclerView_label.setVisibility(View.INVISIBLE);
        } else {
            recyclerView_label.setVisibility(View.VISIBLE);
        }
        tv_order_count.setText("");
        iv_progress.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);

        if (!CommonUtils.isNetworkConnected(context)) {
            // An offline first load falls back to defaultType, because no counts are available to
            // choose a tab from.
            if (isNeedAskNum) {
                orderType = defaultType;
                updateStatus();
                labelAdapter.notifyDataSetChanged();
            }
            recyclerView_label.setVisibility(View.VISIBLE);
            MyToast.showToastInCenter(context, str_bad_net);
            showMsg(str_bad_net + "\n\n" + str_click_refresh);
            return;
        }

        askTime = System.currentTimeMillis();
        getQRFlaglistNum(isNeedAskNum, askTime);
        if (!isNeedAskNum) {
            getOrders(askTime);
        }
    }

    /**
     * Ignores responses that arrive after the dialog was hidden. Otherwise it hands off to
     * updateDataByOrderType.
     */
    public void updateData(GetQRFlagList.GetQRFlagListResponse myResponse) {
        if (!isShowing()) {
            return;
        }
        updateDataByOrderType(myResponse);
    }

    /**
     * Accumulates the Type35 rows. getOrders clears it, then the Type3 and Type5 responses each
     * append and re-sort, so the list shows the union once both have arrived.
     */
    private ArrayList<DineRecord> combinedRecords = new ArrayList<>();

    private void updateDataByOrderType(GetQRFlagList.GetQRFlagListResponse myResponse) {

        // Example: if Type3 returns 2 rows and Type5 returns 3, the first response shows 2 rows,
        // and the second leaves 5 rows sorted newest first. Both calls share one askTime, so
        // neither is dropped as stale.
        if (orderType == UnConfirmedLabel.UnConfirmedType.Type35) {
            if (myResponse.list != null && myResponse.list.size() > 0) {
                combinedRecords.addAll(myResponse.list);

                Collections.sort(combinedRecords, comparator);
            }
            orderAdapter.updateData(combinedRecords, orderType);

            if (combinedRecords.size() == 0) {
                showMsg(str_no_data + "\n\n" + str_click_refresh);
            } else {
                // The server message is set as text, but showMsg keeps tv_msg hidden whenever rows
                // exist, so it only shows up for an empty list.
                showMsg(myResponse.msg + "\n\n" + str_click_refresh);
            }
        } else {
            if (myResponse.list != null && myResponse.list.size() > 0) {
                Collections.sort(myResponse.list, comparator);
            }
            orderAdapter.updateData(myResponse.list, orderType);

            // Each Type1 load with auto-send checked immediately hands the newest row on through
            // auto_kitchen.
            if (orderType == UnConfirmedLabel.UnConfirmedType.Type1) {
                if (cb_auto_kitchen.isChecked()) {
                    auto_kitchen();
                }
            }

            if (myResponse.list == null || myResponse.list.size() == 0) {
                showMsg(str_no_data + "\n\n" + str_click_refresh);
            } else {
                showMsg(myResponse.msg + "\n\n" + str_click_refresh);
            }
        }
    }

    /**
     * An outside count update triggers a full reload of orders and counts for the current tab
     * under a new askTime. It is skipped while hidden.
     */
    public void updateCount(GetQRFlagList.GetQRFlagListNumResponse myResponse) {
        if (!isShowing()) {
            return;
        }
        orderAdapter.updateData(null, orderType);
        iv_progress.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);

        askTime = System.currentTimeMillis();
        getOrders(askTime);
        getQRFlaglistNum(false, askTime);
    }

    /**
     * Fills the header text and the badge of every tab. The header appears only when either the
     * tangshi or waimai count is positive.
     */
    private void setCount(GetQRFlagList.GetQRFlagListNumResponse myResponse) {
        // Example: tangshi_count 2 and waimai_count 1 gives the order-count label, a colon, the
        // for-here label with 2, a full-width comma, then the takeout label with 1.
        if (myResponse.tangshi_count > 0 || myResponse.waimai_count > 0) {
            tv_order_count.setText(str_order_count + str_for_here + myResponse.tangshi_count + "，" + str_takeout + myResponse.waimai_count);
        } else {
            tv_order_count.setText("");
        }
        for (UnConfirmedLabel label : labels) {
            if (label.type == UnConfirmedLabel.UnConfirmedType.TypeOther) {
                label.count = myResponse.all_num;
            } else if (label.type == UnConfirmedLabel.UnConfirmedType.Type1) {
                label.count = myResponse.num_1;
            } else if (label.type == UnConfirmedLabel.UnConfirmedType.Type2) {
                label.count = myResponse.num_2;
            } else if (label.type == UnConfirmedLabel.UnConfirmedType.Type3) {
                label.count = myResponse.num_3;
            } else if (label.type == UnConfirmedLabel.UnConfirmedType.Type4) {
                label.count = myResponse.num_4;
            } else if (label.type == UnConfirmedLabel.UnConfirmedType.Type5) {
                label.count = myResponse.num_5;
            } else if (label.type == UnConfirmedLabel.UnConfirmedType.Type35) {
                // The Type35 badge sums only the enabled halves. For example, num_3 = 2 and num_5
                // = 4 with unconfirmed_type5 off gives 2.
                int count = 0;
                if (LocalPreference.getInstance(context).getBoolean("unconfirmed_type3", true)) {
                    count = count + myResponse.num_3;
                }
                if (LocalPreference.getInstance(context).getBoolean("unconfirmed_type5", true)) {
                    count = count + myResponse.num_5;
                }
                label.count = count;
            }
        }
    }

    /**
     * Requests the per-type counts using the current search filter. When isNeedAskOrders is true,
     * the callback also picks the tab and starts the order load through changeOrderType.
     */
    private void getQRFlaglistNum(final boolean isNeedAskOrders, final long askTime) {
        GetQRFlagList.GetQRFlagListRequest myRequest = new GetQRFlagList.GetQRFlagListRequest();
        myRequest.stores_id = CommonFileds.currentStore.stores_id;
        myRequest.userid = userId;
        myRequest.keyword = et_keyword.getText().toString();
        myRequest.short_table_flag_sn = et_table_flag_sn.getText().toString();

        mAPIService.getQRFlaglistNum(sessionId, myRequest).enqueue(new Callback<GetQRFlagList.GetQRFlagListNumResponse>() {
            @Override
            public void onResponse(Call<GetQRFlagList.GetQRFlagListNumResponse> call, Response<GetQRFlagList.GetQRFlagListNumResponse> response) {
                if (UnConfirmedOrderDialog.this.askTime != askTime) {
                    return;
                }
                // Starts from defaultType, so a bad response or a non-1 status still falls back to
                // the first tab.
                UnConfirmedLabel.UnConfirmedType type = defaultType;
                if (response != null && response.body() != null) {
                    GetQRFlagList.GetQRFlagListNumResponse myResponse = response.body();
                    if (myResponse.status == 1) {
                        context.updateUnConfirmedCount(myResponse);
                        setCount(myResponse);
                        // Takes the first label, in tab order, whose count is positive. For
                        // example, with badges Type35 = 0 and Type2 = 3, Type2 is chosen.
                        if (isNeedAskOrders) {
                            for (UnConfirmedLabel label : labels) {
                                if (label.count > 0) {
                                    type = label.type;
                                    break;
                                }
                            }
                        }
                    }
                }
                // When auto-send is on, the Type1 tab wins regardless of the counts. This only
                // takes effect when isNeedAskOrders is true.
                if (LocalPreference.getInstance(context).getBoolean("auto_send_kitchen_unconfirm", false)) {
                    type = UnConfirmedLabel.UnConfirmedType.Type1;
                }
                recyclerView_label.setVisibility(View.VISIBLE);
                if (isNeedAskOrders) {
                    // changeOrderType stamps a new askTime, so this callback's cycle ends here and
                    // the order request belongs to the new cycle.
                    changeOrderType(false, type);
                }
                // Redraws the tab row so the new badge counts show, even when no tab change
                // happened.
                labelAdapterRefresh(orderType);
            }

            @Override
            public void onFailure(Call<GetQRFlagList.GetQRFlagListNumResponse> call, Throwable t) {
                // On failure the badges keep their old values. A first load still falls back to
                // defaultType.
                if (UnConfirmedOrderDialog.this.askTime != askTime) {
                    return;
                }
                recyclerView_label.setVisibility(View.VISIBLE);
                if (isNeedAskOrders) {
                    changeOrderType(false, defaultType);
                }
            }
        });
    }

    public void updateItem(DineRecord dineRecord) {
        orderAdapter.updateItem(dineRecord);
    }

    /**
     * Calls the list endpoint that matches orderType, with the same filter fields as the count
     * request. With no tabs configured, it only shows the no-tab message.
     */
    private void getOrders(final long askTime) {
        if (labels.size() == 0) {
            showMsg(str_check_order_tip9);
            return;
        }
        GetQRFlagList.GetQRFlagListRequest myRequest = new GetQRFlagList.GetQRFlagListRequest();
        myRequest.stores_id = CommonFileds.currentStore.stores_id;
        myRequest.userid = userId;
        myRequest.keyword = et_keyword.getText().toString();
        myRequest.short_table_flag_sn = et_table_flag_sn.getText().toString();

        Gson gson = new Gson();
        String requestMsg = gson.toJson(myRequest);

        if (orderType == UnConfirmedLabel.UnConfirmedType.Type2) {
            doneInterface(askTime, mAPIService.getQRFlaglist2(sessionId, myRequest));
        } else if (orderType == UnConfirmedLabel.UnConfirmedType.Type1) {
            doneInterface(askTime, mAPIService.getQRFlaglist1(sessionId, myRequest));
        } else if (orderType == UnConfirmedLabel.UnConfirmedType.Type4) {
            doneInterface(askTime, mAPIService.getQRFlaglist4(sessionId, myRequest));
        } else if(orderType == UnConfirmedLabel.UnConfirmedType.Type35){
            // combinedRecords is cleared before either call goes out, so the two responses rebuild
            // the Type35 list from scratch.
            combinedRecords.clear();
            if (LocalPreference.getInstance(context).getBoolean("unconfirmed_type3", true)) {
                doneInterface(askTime, mAPIService.getQRFlaglist3(sessionId, myRequest));
            }
            if (LocalPreference.getInstance(context).getBoolean("unconfirmed_type5", true)) {
                doneInterface(askTime, mAPIService.getQRFlaglist5(sessionId, myRequest));
            }
        } else {
            // Any other type (including null) gets a fixed toast and no request.
            MyToast.showToastInCenter(context, "暂不支持");
        }
    }

    /**
     * Shared callback for all the list endpoints. Stale answers are dropped. A body goes to
     * updateData, and a missing body becomes a 404-specific or a generic message under the list.
     */
    private void doneInterface(final long askTime, Call call) {
        call.enqueue(new Callback<GetQRFlagList.GetQRFlagListResponse>() {
            @Override
            public void onResponse(Call<GetQRFlagList.GetQRFlagListResponse> call, Response<GetQRFlagList.GetQRFlagListResponse> response) {
                if (UnConfirmedOrderDialog.this.askTime != askTime) {
                    return;
                }
                // The refresh spinner is stopped before the isShowing check, so the pull state
                // ends even if the dialog closed meanwhile.
                handler.sendEmptyMessage(1);
                if (!isShowing()) {
                    return;
                }
                if (response != null) {
                    GetQRFlagList.GetQRFlagListResponse myResponse = response.body();
                    if (myResponse != null) {
                        updateData(myResponse);
                    } else {
                        String msg;
                        if (response.code() == 404) {
                            msg = CommonUtils.toastNotFountApiMsg(context, call) + "\n\n" + str_click_refresh;
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                            msg = response.message() + "\n\n" + str_click_refresh;
                        }
                        showMsg(msg);
                    }
                } else {
                    String msg = str_ask_fail + "\n\n" + str_click_refresh;
                    showMsg(msg);
                }
            }

            @Override
            public void onFailure(Call<GetQRFlagList.GetQRFlagListResponse> call, Throwable t) {
                if (UnConfirmedOrderDialog.this.askTime != askTime) {
                    return;
                }
                handler.sendEmptyMessage(1);
                if (!isShowing()) {
                    return;
                }
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
                showMsg(t.getMessage() + "\n\n" + str_click_refresh);
            }
        });
    }

    /**
     * Sends a table edit built by EditTable. A null request or no network just closes the wait
     * dialog. The wait dialog is shown only when it is not already up, since the status-2 prompt
     * resubmits while the edit is still in progress.
     */
    private void modifyPersonRemark(final EditTable.EditTableRequestFather requestFather) {
        if (requestFather == null) {
            waitDialog.dismiss();
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        if (!waitDialog.isShowing()) {
            waitDialog.showDialog(null, false);
        }
        mAPIService.editTable(sessionId, requestFather.request).enqueue(new Callback<EditTable.EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    EditTable.EditTableResponse myResponse = response.body();
                    if (myResponse != null) {
                        // Status -5 forces a re-login. Status 1 patches the row locally. Status 2
                        // stores the returned memappid values into EditTable and asks the user,
                        // and the prompt callbacks resubmit. Any other status shows the server
                        // message.
                        if (myResponse.status == -5) {
                            MyToast.showToastInCenter(context, myResponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (myResponse.status == 1) {
                            EditTable.clearEditTableFather();

                            modifyPersonRemarkDialog.dismiss();

                            ArrayList<DineRecord> orders = orderAdapter.getItems();
                            if (orders != null) {
                                for (int i = 0; i < orders.size(); i++) {
                                    DineRecord dineRecord = orders.get(i);
                                    // Only the first row with the edited table_flag is patched,
                                    // copying the request's fields rather than refetching the
                                    // list.
                                    if (dineRecord.table_flag == requestFather.request.table_flag) {
                                        dineRecord.people = requestFather.request.people;
                                        dineRecord.remark = CommonUtils.getSpecBlankStr(requestFather.request.remark);
                                        dineRecord.user_name = requestFather.request.user_name;
                                        dineRecord.phone = requestFather.request.phone;
                                        dineRecord.address = requestFather.request.address;
                                        dineRecord.eamil = requestFather.request.eamil;
                                        dineRecord.meal_pick_up_time = requestFather.request.meal_pick_up_time;
                                        dineRecord.rmkname_arr = requestFather.request.rmkname_arr;
                                        orderAdapter.refreshByPosition(i, dineRecord);
                                        break;
                                    }
                                }
                            }
                            MyToast.showToastInCenter(context, str_operate_success);
                        } else if (myResponse.status == 2) {
                            EditTable.putMsgToEditTableFather(myResponse.first_memappid, myResponse.search_memappid);
                            promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, str_modify_member_msg_tip, str_yes, str_no);
                        } else {
                            MyToast.showToastInCenter(context, myResponse.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Which view is visible depends on whether the adapter has rows, not on the message. The text
     * is always set, but it is shown only when the list is empty.
     */
    private void showMsg(String msg) {
        iv_progress.setVisibility(View.GONE);
        tv_msg.setText("" + msg);

        ArrayList<DineRecord> items = orderAdapter.getItems();
        if (items == null || items.size() == 0) {
            xRefreshView.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
        } else {
            xRefreshView.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
        }
    }

    /**
     * On the first show tv_title is still null, because onCreate has not run; onCreate then does
     * the initial load. On later shows the tabs are rebuilt from preferences and reloaded here
     * before show().
     */
    public void showDialog() {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        if (tv_title != null) {
            iniValue();
            labelAdapter.notifyDataSetChanged();

            recyclerView.scrollToPosition(0);
            askData(true);
        }
        setIsNeedToSearch();
        show();
    }

    /**
     * Keeps searching off for one second after showing, so field changes during opening do not
     * trigger reloads. The no-argument Handler posts to the looper of the calling thread.
     */
    private void setIsNeedToSearch() {
        isNeedToSearch = false;
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                isNeedToSearch = true;
            }
        }.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Width takes the larger screen side and height the smaller. On a pad the dialog uses them as
     * is; otherwise they are swapped. For example, a 1920×1080 screen gives a 1920×1080 dialog on
     * a pad and 1080×1920 otherwise.
     */
    private void setWindow() {
        Window win;
        win = this.getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = win.getAttributes();
        //获取分辨率宽
        int width = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        //获取分辨率高
        int height = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;

        if (CommonFileds.isPad) {
            params.width = width;
            params.height = height;
        } else {
            params.width = height;
            params.height = width;
        }
        win.setAttributes(params);
        setCanceledOnTouchOutside(false);
        win.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Compares the string forms of qr_sub_date with s2 first, so lists sort in descending
     * lexicographic order.
     */
    private Comparator<DineRecord> comparator = new Comparator<DineRecord>() {
        @Override
        public int compare(DineRecord s1, DineRecord s2) {
            return ("" + s2.qr_sub_date).compareTo("" + s1.qr_sub_date);
        }
    };

    /**
     * Acts only on records with pay_type 1. Status 5 asks for confirmation (flag 1) before
     * reopening. Status 6, or status 1 with pay_id 10, opens the check dialog. All other records
     * are ignored.
     */
    public void operation(DineRecord dineRecord) {
        if (dineRecord.pay_type == 1) {
            this.dineRecord = dineRecord;
            if (dineRecord.status == 5) {
                promptDialog.showDialog(1, str_check_order_tip7
                        , CommonFileds.DialogType.TYPE_CONFIRM);
            } else if (dineRecord.status == 6 || (dineRecord.status == 1 && dineRecord.pay_id == 10)) {
                checkOrderDialog.showDialog(dineRecord, false);
            }
        }
    }

    /**
     * Record awaiting the flag-1 prompt. It is set by operation() and cleared on dismiss.
     */
    private DineRecord dineRecord;

    /**
     * Asks the server to reopen the record. On success while on the Type4 tab, the row is removed
     * locally, one badge count moves from the current tab to Type35, and the dine cart is
     * refreshed if that fragment exists.
     */
    private void changeRejectedToUnConfirmed(final DineRecord dineRecord) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        if (dineRecord == null) {
            return;
        }
        waitDialog.showDialog(null, false);

        ChangeRejectedToUnConfirmed.ChangeRequest myRequest = new ChangeRejectedToUnConfirmed.ChangeRequest();
        myRequest.stores_id = CommonFileds.currentStore.stores_id;
        myRequest.userid = userId;
        myRequest.order_id = dineRecord.order_id;

        mAPIService.changeRejectedToUnConfirmed(sessionId, myRequest).enqueue(new Callback<ChangeRejectedToUnConfirmed.ChangeResponse>() {
            @Override
            public void onResponse(Call<ChangeRejectedToUnConfirmed.ChangeResponse> call, Response<ChangeRejectedToUnConfirmed.ChangeResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    ChangeRejectedToUnConfirmed.ChangeResponse myResponse = response.body();
                    if (myResponse != null) {

                        if (myResponse.status == -5) {
                            MyToast.showToastInCenter(context, myResponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (myResponse.status == 1) {

                            if (dineRecord != null) {
                                int position;
                                if (orderType == UnConfirmedLabel.UnConfirmedType.Type4) {
                                    // The index is taken before the remove, so notifyItemRemoved
                                    // gets the row's old position.
                                    position = orderAdapter.getItems().indexOf(dineRecord);
                                    if (orderAdapter.getItems().remove(dineRecord)) {
                                        orderAdapter.notifyItemRemoved(position);
                                    }
                                    showMsg(str_no_data + "\n\n" + str_click_refresh);
                                }
                                changeStatusSuccess(UnConfirmedLabel.UnConfirmedType.Type35);

                                if (CommonFileds.dineChooseFragment != null) {
                                    CommonFileds.dineChooseFragment.doneCartDetails();
                                }
                            }

                            MyToast.showToastInCenter(context, "" + myResponse.msg);
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + myResponse.msg);
                        }
                    } else {
                        if (response.code() == 404) {
                            CommonUtils.toastNotFountApiMsg(context, call);
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
                        }
                    }
                } else {
                    MyToast.showToastInCenter(context, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<ChangeRejectedToUnConfirmed.ChangeResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Moves one count from the current tab to the target tab. For example, Type4 = 3 and Type35 =
     * 2 become 2 and 3. When the target is the current tab, the first branch wins and the count
     * only decreases.
     */
    private void changeStatusSuccess(UnConfirmedLabel.UnConfirmedType type) {
        for (UnConfirmedLabel label : labels) {
            if (orderType == label.type) {
                label.count--;
            } else if (type == label.type) {
                label.count++;
            }
        }
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * The row last handed on by auto_kitchen, kept so removeKitchenedRecord can drop it from the
     * list after the call succeeds.
     */
    DineRecord autoKitchenRecord;

    /**
     * Only on the Type1 tab: takes the first row, which is the newest after sorting, flags it as
     * automatic, and copies the auto-print preference into it. Any open transfer-kitchen dialog is
     * closed before the activity takes the record.
     */
    public void auto_kitchen() {
        autoKitchenRecord = null;
        boolean auto_print_order = LocalPreference.getInstance(context).getBoolean("auto_print_order", false);
        if (orderType == UnConfirmedLabel.UnConfirmedType.Type1) {
            if (orderAdapter.orders != null && orderAdapter.orders.size() > 0) {
                autoKitchenRecord = orderAdapter.orders.get(0);
                autoKitchenRecord.isAuto = true;
                if (auto_print_order) {
                    autoKitchenRecord.printOrder = true;
                } else {
                    autoKitchenRecord.printOrder = false;
                }

                if (CommonFileds.dineChooseFragment != null
                        && CommonFileds.dineChooseFragment.transferKitchenDialog != null
                        && CommonFileds.dineChooseFragment.transferKitchenDialog.isShowing()) {
                    CommonFileds.dineChooseFragment.transferKitchenDialog.dismiss();
                }

                context.clickTakeOutOrder(orderAdapter.tableBean, autoKitchenRecord);
            }
        }
    }

    /**
     * Called after the activity reports a successful hand-off. Any pending countdown is cancelled
     * first, so only one chain of AUTO_SEC ticks exists. Then, while the Type1 tab still has rows,
     * a new countdown starts. The badges are refreshed, but the list is not reloaded.
     */
    public void removeKitchenedRecord(DineRecord currentDineRecord) {
        // 请求送厨返回成功，若是自动送厨这条单，需要从Dialog上删除
        if (autoKitchenRecord != null && orderAdapter.orders != null && orderAdapter.orders.size() > 0) {
            if (orderAdapter.orders.contains(autoKitchenRecord)) {
                orderAdapter.orders.remove(autoKitchenRecord);
                orderAdapter.notifyDataSetChanged();
                autoKitchenRecord = null;
                CommonFileds.dineActivity.removeOrderFragments();
            }
        }

        if (handler.hasMessages(AUTO_SEC)) {
            handler.removeMessages(AUTO_SEC);
        }
        // Start a 6-second countdown before the next order is sent to the kitchen
        if (orderType == UnConfirmedLabel.UnConfirmedType.Type1) {
            if (orderAdapter.orders != null && orderAdapter.orders.size() > 0) {
                tv_sec.setVisibility(View.VISIBLE);
                Message message = Message.obtain();
                message.what = AUTO_SEC;
                message.obj = 6;
                tv_sec.setText("6");
                handler.sendMessageDelayed(message, 1000);
            }
        }
        // A new askTime also makes any order callback still in flight stale.
        askTime = System.currentTimeMillis();
        getQRFlaglistNum(false, askTime);
    }
}
