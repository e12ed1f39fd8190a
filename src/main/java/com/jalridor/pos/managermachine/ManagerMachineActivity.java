/*
 * Keeps the four columns as in-memory lists that mirror today's rows of the wait-number table.
 * loadTodayWaitNums fills them once; after that, every change goes through addWaitNum or
 * changeWaitNum, which write the row, put the bean in the list for its type, refresh all four
 * adapters and call sendToCallingMachines. getListOfType maps a type to its list, so a bean's type
 * must always match the list that holds it. Calling machines are tracked by two parallel lists,
 * status beans and TCP clients, which share the index each client reports in its callbacks.
 */
package com.jalridor.pos.managermachine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.managermachine.adapter.HadMadeAdapter;
import com.jalridor.pos.managermachine.adapter.HadMealTakenAdapter;
import com.jalridor.pos.managermachine.adapter.MealUnclaimedAdapter;
import com.jalridor.pos.managermachine.adapter.PreparingAdapter;
import com.jalridor.pos.managermachine.adapter.TcpStatusAdpater;
import com.jalridor.pos.managermachine.bean.AskMachineBean;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;
import com.jalridor.pos.managermachine.bean.GetWaitnumFromServer;
import com.jalridor.pos.managermachine.bean.TCPConnectStatusBean;
import com.jalridor.pos.managermachine.bean.WaitNumBean;
import com.jalridor.pos.managermachine.dialog.ChooseIpDialog;
import com.jalridor.pos.managermachine.interfaces.WaitNumListener;
import com.jalridor.pos.managermachine.popup.FastAddPopupWindow;
import com.jalridor.pos.managermachine.popup.WaitNumSetPupupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import netclient.NettyTcpClient;
import netclient.listener.MessageStateListener;
import netclient.listener.NettyClientListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 管理机: the wait numbers of today's orders in four columns, preparing (type "1"), made ("2"),
 * taken ("3") and unclaimed ("4"). Orders come from the cashiers through ManageActivity's TCP
 * server (getWaitNumFormPos) or are typed in on the keypad. Tapping a number moves it on
 * (preparing to made to taken, unclaimed to taken); its menu sets any state or deletes it (shown
 * as deleted, flag "2", among the taken). Every change is kept in the database and sent, with the
 * whole list, to the store's calling machines over TCP; a number they received shows as delivered
 * (flag "1").
 */
public class ManagerMachineActivity extends BaseActivity implements View.OnClickListener, WaitNumListener,
        NettyClientListener<String> {

    private static final String TAG = "ManagerMachineActivity";
    /**
     * The port the calling machines listen on, as in EditMenuActivity.
     */
    private static final int CALLING_MACHINE_PORT = 10881;
    /**
     * These values are stored in WaitNumBean.type; getListOfType sends any other value, null
     * included, to the preparing list.
     */
    public static final String TYPE_PREPARING = "1", TYPE_HAD_MADE = "2", TYPE_MEAL_TAKEN = "3", TYPE_UNCLAIMED = "4";
    /**
     * These values are stored in WaitNumBean.flag, where null means not sent since the last
     * change; markDelivered only fills null flags, so a deleted number keeps "2".
     */
    public static final String FLAG_DELIVERED = "1", FLAG_DELETED = "2";

    private ImageView iv_back;
    private TextView tv_choose_ip, tv_add_preparing, tv_add_had_made;
    private RecyclerView rv_tcp_status, rv_preparing, rv_had_made, rv_had_meal_taken, rv_meal_unclaimed;

    private List<WaitNumBean> preparingList = new ArrayList<>();
    private List<WaitNumBean> hadMadeList = new ArrayList<>();
    private List<WaitNumBean> hadMealTakenList = new ArrayList<>();
    private List<WaitNumBean> mealUnclaimedList = new ArrayList<>();
    private PreparingAdapter preparingAdapter;
    private HadMadeAdapter hadMadeAdapter;
    private HadMealTakenAdapter hadMealTakenAdapter;
    private MealUnclaimedAdapter mealUnclaimedAdapter;

    /**
     * Shown as a row of connection marks: status is 1 when connected and 0 otherwise.
     */
    private List<TCPConnectStatusBean> tcpConnectStatusBeans = new ArrayList<>();
    private TcpStatusAdpater tcpStatusAdpater;
    /**
     * One client per calling machine, at the same index as its status bean.
     */
    private List<NettyTcpClient> nettyTcpClients = new ArrayList<>();

    private WaitNumSetPupupWindow waitNumSetPupupWindow;
    private FastAddPopupWindow fastAddPopupWindow;
    private ChooseIpDialog chooseIpDialog;

    /**
     * Opened lazily by getWaitNumDao. It stays null if opening the table fails, and every caller
     * then skips the database.
     */
    private Dao<WaitNumBean, Integer> waitNumDao;
    private APIService mAPIService;
    /**
     * Read from the saved login in onCreate and sent with the server request for a missing wait
     * number.
     */
    private String sessionId, userId;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_machine);
        // While this link is set, ManageActivity can hand cashier orders to getWaitNumFormPos;
        // onDestroy removes it.
        if (CommonFileds.manageActivity != null) {
            CommonFileds.manageActivity.managerMachineActivity = this;
        }
        mAPIService = CommonUtils.getAPIService();
        SessionManager sessionManager = SessionManager.getInstance(this);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        // initView must come first, because loadTodayWaitNums refreshes the column adapters and
        // initCallingMachines notifies the status adapter, and both are created there.
        initView();
        initPopup();
        loadTodayWaitNums();
        initCallingMachines();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_choose_ip = (TextView) findViewById(R.id.tv_choose_ip);
        tv_add_preparing = (TextView) findViewById(R.id.tv_add_preparing);
        tv_add_had_made = (TextView) findViewById(R.id.tv_add_had_made);
        rv_tcp_status = (RecyclerView) findViewById(R.id.rv_tcp_status);
        rv_preparing = (RecyclerView) findViewById(R.id.rv_preparing);
        rv_had_made = (RecyclerView) findViewById(R.id.rv_had_made);
        rv_had_meal_taken = (RecyclerView) findViewById(R.id.rv_had_meal_taken);
        rv_meal_unclaimed = (RecyclerView) findViewById(R.id.rv_meal_unclaimed);

        iv_back.setOnClickListener(this);
        tv_choose_ip.setOnClickListener(this);
        tv_add_preparing.setOnClickListener(this);
        tv_add_had_made.setOnClickListener(this);

        // Each adapter holds the same list object the activity fills, so lists are cleared and
        // added to in place, never replaced, and a notify is enough to redraw them; the activity
        // also receives their taps as WaitNumListener.
        preparingAdapter = new PreparingAdapter(this, preparingList, this);
        hadMadeAdapter = new HadMadeAdapter(this, hadMadeList, this);
        hadMealTakenAdapter = new HadMealTakenAdapter(this, hadMealTakenList, this);
        mealUnclaimedAdapter = new MealUnclaimedAdapter(this, mealUnclaimedList, this);
        setList(rv_preparing, preparingAdapter);
        setList(rv_had_made, hadMadeAdapter);
        setList(rv_had_meal_taken, hadMealTakenAdapter);
        setList(rv_meal_unclaimed, mealUnclaimedAdapter);

        tcpStatusAdpater = new TcpStatusAdpater(this, tcpConnectStatusBeans);
        rv_tcp_status.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_tcp_status.setAdapter(tcpStatusAdpater);
    }

    private void setList(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void initPopup() {
        waitNumSetPupupWindow = new WaitNumSetPupupWindow(this);
        waitNumSetPupupWindow.setOnMyListener(new WaitNumSetPupupWindow.OnMyListener() {
            @Override
            public void onViewClick(View v, WaitNumBean waitNumBean) {
                // The popup can report a click without a number, and then nothing changes.
                if (waitNumBean == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.tv_preparing:
                        changeWaitNum(waitNumBean, TYPE_PREPARING, null);
                        break;
                    case R.id.tv_had_mad:
                        changeWaitNum(waitNumBean, TYPE_HAD_MADE, null);
                        break;
                    case R.id.tv_meal_had_take:
                        changeWaitNum(waitNumBean, TYPE_MEAL_TAKEN, null);
                        break;
                    case R.id.tv_meal_unclaime:
                        changeWaitNum(waitNumBean, TYPE_UNCLAIMED, null);
                        break;
                    // Delete keeps the row: it moves to the taken column with FLAG_DELETED instead
                    // of being removed from the table.
                    case R.id.tv_delete:
                        changeWaitNum(waitNumBean, TYPE_MEAL_TAKEN, FLAG_DELETED);
                        break;
                }
            }
        });
        // Opened from onClick with the column's type, TYPE_PREPARING or TYPE_HAD_MADE; the typed
        // number comes back as falg.
        fastAddPopupWindow = new FastAddPopupWindow(this);
        fastAddPopupWindow.setOnMyListener(new FastAddPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View v, String falg, String type, String remark) {
                // A number typed in has no order; its own time keeps the order number unique.
                addWaitNum(falg, "manual_" + System.currentTimeMillis(), type);
            }
        });
        // Lists the calling machines, and picking one replaces that machine's client.
        chooseIpDialog = new ChooseIpDialog(this);
        chooseIpDialog.setOnIpItemClick(new ChooseIpDialog.OnIpItemClick() {
            @Override
            public void onIpItemClick(CallingMachineIp callingMachineIp) {
                reconnectCallingMachine(callingMachineIp);
            }
        });
    }

    // ------------------------------------------------------------------ wait numbers

    @SuppressWarnings("unchecked")
    private Dao<WaitNumBean, Integer> getWaitNumDao() {
        // The table is opened once per screen. After a failure waitNumDao stays null, so the next
        // call tries again.
        if (waitNumDao == null) {
            try {
                DataBaseHelper helper = DataBaseHelper.getInstance(this);
                // Reuses the table DataBaseHelper last made for WaitNumBean; only when there is
                // none is a new one created, keyed by the current time.
                waitNumDao = helper.getLastDao(WaitNumBean.class);
                if (waitNumDao == null) {
                    waitNumDao = helper.createDao(WaitNumBean.class, System.currentTimeMillis());
                }
            } catch (Exception e) {
                Log.e(TAG, "wait number table", e);
            }
        }
        return waitNumDao;
    }

    /**
     * Called once from onCreate. A database error is only logged and leaves all four columns
     * empty.
     */
    private void loadTodayWaitNums() {
        List<WaitNumBean> beans = new ArrayList<>();
        try {
            Dao<WaitNumBean, Integer> dao = getWaitNumDao();
            if (dao != null) {
                // Loads oldest first, and only rows whose new_time is at or after local midnight;
                // a number added at 23:59 the day before is therefore left out.
                beans = dao.queryBuilder().orderBy("new_time", true).where()
                        .ge("new_time", startOfToday()).query();
            }
        } catch (Exception e) {
            Log.e(TAG, "load wait numbers", e);
        }
        // The lists are cleared in place because the adapters hold these same list objects.
        preparingList.clear();
        hadMadeList.clear();
        hadMealTakenList.clear();
        mealUnclaimedList.clear();
        for (WaitNumBean bean : beans) {
            // A null or unknown type lands in the preparing list.
            getListOfType(bean.type).add(bean);
        }
        refreshLists();
    }

    private List<WaitNumBean> getListOfType(String type) {
        if (TYPE_HAD_MADE.equals(type)) {
            return hadMadeList;
        } else if (TYPE_MEAL_TAKEN.equals(type)) {
            return hadMealTakenList;
        } else if (TYPE_UNCLAIMED.equals(type)) {
            return mealUnclaimedList;
        }
        return preparingList;
    }

    /**
     * Returns a fresh list in the column order preparing, made, taken, unclaimed, so callers can
     * keep it while the columns change.
     */
    private List<WaitNumBean> getAllWaitNums() {
        List<WaitNumBean> all = new ArrayList<>();
        all.addAll(preparingList);
        all.addAll(hadMadeList);
        all.addAll(hadMealTakenList);
        all.addAll(mealUnclaimedList);
        return all;
    }

    private void refreshLists() {
        preparingAdapter.notifyDataSetChanged();
        hadMadeAdapter.notifyDataSetChanged();
        hadMealTakenAdapter.notifyDataSetChanged();
        mealUnclaimedAdapter.notifyDataSetChanged();
    }

    /**
     * An order a cashier sent to this manager machine: its wait number joins the preparing
     * column. Without a wait number (a fast-food order's is 0 until it has one) it is asked from
     * the server by the order number.
     */
    public void getWaitNumFormPos(final KitchenBeanNew kitchenBeanNew) {
        if (kitchenBeanNew == null) {
            return;
        }
        // The parent order number is used when it is non-blank, and the store order id otherwise;
        // for example, parent_order_sn "  " with storeorder_id "A12" gives "A12".
        final String orderSn = kitchenBeanNew.parent_order_sn != null && kitchenBeanNew.parent_order_sn.trim().length() > 0
                ? kitchenBeanNew.parent_order_sn : kitchenBeanNew.storeorder_id;
        // A blank wait number, or one that trims to "0" such as " 0 ", counts as missing and is
        // asked from the server. Otherwise the trimmed number is added on the UI thread, where the
        // lists and adapters are touched.
        if (kitchenBeanNew.wait_num != null && kitchenBeanNew.wait_num.trim().length() > 0 && !"0".equals(kitchenBeanNew.wait_num.trim())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addWaitNum(kitchenBeanNew.wait_num.trim(), orderSn, TYPE_PREPARING);
                }
            });
            return;
        }
        GetWaitnumFromServer.GetWaitnumFromServerRequest request = new GetWaitnumFromServer.GetWaitnumFromServerRequest();
        request.userid = userId;
        // With no current store, 0 is sent as the store id.
        request.stores_id = CommonFileds.currentStore != null ? CommonFileds.currentStore.stores_id : 0;
        request.user_order_sn = orderSn;
        // enqueue returns at once. On Android, Retrofit runs these callbacks on the main thread,
        // so addWaitNum is called directly here.
        mAPIService.getWaitNumByUserOrderSn(sessionId, request).enqueue(new Callback<GetWaitnumFromServer.GetWaitnumFromSereverResponse>() {
            @Override
            public void onResponse(Call<GetWaitnumFromServer.GetWaitnumFromSereverResponse> call, Response<GetWaitnumFromServer.GetWaitnumFromSereverResponse> response) {
                GetWaitnumFromServer.GetWaitnumFromSereverResponse body = response.body();
                // Only status 1 with a non-blank wait number counts. Anything else, including an
                // empty body, shows a toast with the order number and any server message.
                if (body != null && body.status == 1 && body.wait_num != null && body.wait_num.trim().length() > 0) {
                    addWaitNum(body.wait_num.trim(), orderSn, TYPE_PREPARING);
                } else {
                    MyToast.showToastInCenter(ManagerMachineActivity.this, getString(R.string.scr_manager_no_wait_num, "" + orderSn)
                            + (body != null && body.msg != null ? "\n" + body.msg : ""));
                }
            }

            @Override
            public void onFailure(Call<GetWaitnumFromServer.GetWaitnumFromSereverResponse> call, Throwable t) {
                // A network failure shows the same toast, without a server message.
                MyToast.showToastInCenter(ManagerMachineActivity.this, getString(R.string.scr_manager_no_wait_num, "" + orderSn));
            }
        });
    }

    /**
     * An order already listed keeps its row.
     */
    private void addWaitNum(String waitNum, String orderSn, String type) {
        // Order numbers are compared across all four columns, so resending an order that is
        // already listed adds nothing.
        for (WaitNumBean bean : getAllWaitNums()) {
            if (bean.parent_order_sn != null && bean.parent_order_sn.equals(orderSn)) {
                return;
            }
        }
        WaitNumBean bean = new WaitNumBean();
        bean.wait_num = waitNum;
        bean.parent_order_sn = orderSn;
        // A null or empty type starts in preparing.
        bean.type = type == null || type.length() == 0 ? TYPE_PREPARING : type;
        // new_time is what loadTodayWaitNums filters and sorts by.
        bean.new_time = System.currentTimeMillis();
        try {
            Dao<WaitNumBean, Integer> dao = getWaitNumDao();
            if (dao != null) {
                // A failed write is only logged; the bean still joins its column and is sent.
                dao.create(bean);
            }
        } catch (Exception e) {
            Log.e(TAG, "add wait number", e);
        }
        getListOfType(bean.type).add(bean);
        refreshLists();
        sendToCallingMachines(bean);
    }

    private void changeWaitNum(WaitNumBean bean, String type, String flag) {
        // This must run before bean.type changes, because getListOfType finds the current column
        // from the old type.
        getListOfType(bean.type).remove(bean);
        bean.type = type;
        // Every change resets the flag: a plain move sets it to null, so the number counts as
        // unsent until markDelivered sees it reach a calling machine, and delete sets
        // FLAG_DELETED, which markDelivered leaves alone.
        bean.flag = flag;
        try {
            Dao<WaitNumBean, Integer> dao = getWaitNumDao();
            if (dao != null) {
                dao.update(bean);
            }
        } catch (Exception e) {
            Log.e(TAG, "change wait number", e);
        }
        // The bean is appended, so a moved number sits at the end of its new column until the next
        // load sorts by new_time again.
        getListOfType(type).add(bean);
        refreshLists();
        sendToCallingMachines(bean);
    }

    /**
     * Returns midnight of the current day in the default time zone; for example, at 14:30 it gives
     * 00:00:00.000 of the same day.
     */
    private long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Tapping a number moves it on: preparing to made, made or unclaimed to taken.
     */
    @Override
    public void doSomeThingWhatCanDo(WaitNumBean waitNumBean) {
        // A taken number, deleted or not, matches neither branch and stays where it is.
        if (TYPE_PREPARING.equals(waitNumBean.type)) {
            changeWaitNum(waitNumBean, TYPE_HAD_MADE, null);
        } else if (TYPE_HAD_MADE.equals(waitNumBean.type) || TYPE_UNCLAIMED.equals(waitNumBean.type)) {
            changeWaitNum(waitNumBean, TYPE_MEAL_TAKEN, null);
        }
    }

    @Override
    public void showWaitNumSetPopupWindow(View view, WaitNumBean waitNumBean) {
        waitNumSetPupupWindow.showPopupWindow(view, waitNumBean);
    }

    /**
     * Calls a made number again on the calling machines.
     */
    @Override
    public void sendBroadcast(WaitNumBean waitNumBean) {
        sendToCallingMachines(waitNumBean);
    }

    // ------------------------------------------------------------------ calling machines

    private void initCallingMachines() {
        // Built only from the store's machine list in onCreate. Each machine gets the next index,
        // which is both its place in nettyTcpClients and the index its client reports.
        for (CallingMachineIp callingMachineIp : CommonFileds.callingMachineIps) {
            TCPConnectStatusBean statusBean = new TCPConnectStatusBean();
            statusBean.callingIp = callingMachineIp.ip;
            statusBean.clientIndex = tcpConnectStatusBeans.size();
            // Shown as not connected until the client reports status 1.
            statusBean.status = 0;
            tcpConnectStatusBeans.add(statusBean);
            NettyTcpClient client = buildClient(callingMachineIp.ip, statusBean.clientIndex);
            nettyTcpClients.add(client);
            client.connect();
        }
        tcpStatusAdpater.notifyDataSetChanged();
    }

    private NettyTcpClient buildClient(String ip, int index) {
        // Every client, first or replacement, is built here, so all use CALLING_MACHINE_PORT, up
        // to 5 reconnect tries at an interval of 5, and a "HeartBeatData" heartbeat at an interval
        // of 5.
        NettyTcpClient client = new NettyTcpClient.Builder()
                .setHost(ip)
                .setTcpPort(CALLING_MACHINE_PORT)
                .setMaxReconnectTimes(5)
                .setReconnectIntervalTime(5)
                .setSendheartBeat(true)
                .setHeartBeatInterval(5)
                .setHeartBeatData("HeartBeatData")
                .setIndex(index)
                .build();
        // The activity listens to every client, and the index set above tells their callbacks
        // apart.
        client.setListener(this);
        return client;
    }

    /**
     * The calling machine picked in ChooseIpDialog is connected afresh.
     */
    private void reconnectCallingMachine(CallingMachineIp callingMachineIp) {
        for (int i = 0; i < tcpConnectStatusBeans.size(); i++) {
            // Machines are matched by IP, and only the first match is used; an IP that is not
            // listed changes nothing.
            if (tcpConnectStatusBeans.get(i).callingIp.equals(callingMachineIp.ip)) {
                NettyTcpClient old = nettyTcpClients.get(i);
                if (old.getConnectStatus()) {
                    old.disconnect();
                }
                // The old client's retries are stopped so it cannot reconnect alongside its
                // replacement.
                old.stopReconnect();
                NettyTcpClient client = buildClient(callingMachineIp.ip, i);
                // The new client takes the same index, so its status callbacks update the same
                // status bean.
                nettyTcpClients.set(i, client);
                client.connect();
                return;
            }
        }
    }

    /**
     * Sends the changed number with its state and the whole list to every connected calling
     * machine. Once one of them has it, the numbers of the list show as delivered.
     */
    private void sendToCallingMachines(WaitNumBean changed) {
        // This snapshot is both the payload and the set marked delivered, even if the columns
        // change before the send completes.
        final List<WaitNumBean> all = getAllWaitNums();
        AskMachineBean askMachineBean = new AskMachineBean();
        askMachineBean.new_wait_num = changed.wait_num;
        askMachineBean.new_wait_num_type = changed.type;
        askMachineBean.list = all;
        // Serialised once, and the same JSON goes to each machine.
        String json = gson.toJson(askMachineBean);
        for (NettyTcpClient client : nettyTcpClients) {
            // Machines that are not connected are skipped; every later send carries the full list
            // again.
            if (!client.getConnectStatus()) {
                continue;
            }
            client.sendMsgToServer(json, new MessageStateListener() {
                @Override
                public void isSendSuccss(boolean isSuccess) {
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs once for each machine that accepts the send; later runs
                                // find the flags already set and write nothing more.
                                markDelivered(all);
                            }
                        });
                    }
                }
            });
        }
    }

    private void markDelivered(List<WaitNumBean> sent) {
        for (WaitNumBean bean : sent) {
            // Only null flags are filled, so deleted numbers keep FLAG_DELETED and delivered ones
            // are not written again.
            if (bean.flag == null) {
                bean.flag = FLAG_DELIVERED;
                try {
                    Dao<WaitNumBean, Integer> dao = getWaitNumDao();
                    if (dao != null) {
                        dao.update(bean);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "mark delivered", e);
                }
            }
        }
        refreshLists();
    }

    @Override
    public void onMessageResponseClient(String msg, int index) {
        // Replies from a calling machine are only logged, together with its index.
        Log.d(TAG, "calling machine " + index + ": " + msg);
    }

    @Override
    public void onClientStatusConnectChanged(final int statusCode, final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index comes from the client, so it is checked against the status list before
                // use.
                if (index >= 0 && index < tcpConnectStatusBeans.size()) {
                    // Only statusCode 1 counts as connected.
                    tcpConnectStatusBeans.get(index).status = statusCode == 1 ? 1 : 0;
                    tcpStatusAdpater.notifyItemChanged(index);
                }
            }
        });
    }

    @Override
    public void onClientConnectStatusFlag(int connectFlag, String host) {
    }

    // ------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_choose_ip:
                // With no calling machines there is nothing to pick, so a toast is shown instead
                // of the dialog.
                if (CommonFileds.callingMachineIps.size() == 0) {
                    MyToast.showToastInCenter(this, getString(R.string.scr_manager_no_calling_machine));
                } else {
                    chooseIpDialog.showDialog();
                }
                break;
            case R.id.tv_add_preparing:
                // The keypad is told which column the typed number will join.
                fastAddPopupWindow.showPopupWindow(v, TYPE_PREPARING);
                break;
            case R.id.tv_add_had_made:
                fastAddPopupWindow.showPopupWindow(v, TYPE_HAD_MADE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance that has registered since
        // keeps its link.
        if (CommonFileds.manageActivity != null && CommonFileds.manageActivity.managerMachineActivity == this) {
            CommonFileds.manageActivity.managerMachineActivity = null;
        }
        fastAddPopupWindow.dismiss();
        // Each client is disconnected and its reconnect loop stopped, so no machine connection
        // outlives the screen.
        for (NettyTcpClient client : nettyTcpClients) {
            if (client.getConnectStatus()) {
                client.disconnect();
            }
            client.stopReconnect();
        }
    }
}
