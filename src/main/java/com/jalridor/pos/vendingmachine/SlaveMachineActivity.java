/*
 * Runs an unattended vending unit that takes delivery orders from a TCP client and drives a
 * dispenser over a serial port. Orders arrive as JSON in onMessageResponseServer, are deduplicated
 * by vending_delivery_id into vending_arr and shown in a list. Serial replies go through dealCmd:
 * an E report makes shipping_instructions send a SHIP command for the first waiting order, and A
 * reports move that order (current_vending_arr) through its states and echo it back to the first
 * connected client. Each serial write and event becomes a local ORMLite log row, and a 5-second
 * handler loop uploads pending log and stock rows one at a time and deletes those already
 * uploaded. An ad playlist with per-page countdowns fills the screen while no order list is shown.
 */
package com.jalridor.pos.vendingmachine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.InputPWDDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.vendingmachine.adapter.StartPlayListPagerAdapter;
import com.jalridor.pos.vendingmachine.adapter.Vending_Arr_Adapter;
import com.jalridor.pos.vendingmachine.bean.DformGetRequest;
import com.jalridor.pos.vendingmachine.bean.DformGetResponse;
import com.jalridor.pos.vendingmachine.bean.DformPlayListGetRequest;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLog;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLogRequest;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLogResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStock;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStockRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStockResponse;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryUpdateRerquest;
import com.jalridor.pos.vendingmachine.bean.TangshivendingDeliveryUpdateResponse;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vendingnettyserver.bean.ClientChanel;
import vendingnettyserver.netty.NettyServerListener;
import vendingnettyserver.netty.NettyTcpServer;

/**
 * SerialPortActivity supplies mSerialPort and mOutputStream and calls onDataReceived with incoming
 * bytes. As a NettyServerListener it gets connect, disconnect and message callbacks from the
 * NettyTcpServer singleton.
 */
public class SlaveMachineActivity extends SerialPortActivity implements NettyServerListener<String> {

    private LinearLayout ll_board_ad;
    private LinearLayout ll_vending_show;
    private ViewPager vp;
    private RecyclerView rv_goods_take_out;
    private Button btn_inline, btn_clear;
    private ImageView iv_app_icon;//设置界面图片
    private InputPWDDialog inputPWDDialog;
    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    private APIService mAPIService;
    private StartPlayListPagerAdapter startPlayListPagerAdapter;
    private Vending_Arr_Adapter vending_arr_adapter;
    /**
     * Holds the first character of the status field from the latest A or E report.
     * shipping_instructions puts it right after "(SHIP:0" in the command; it stays "T" until such
     * a report arrives.
     */
    public String currentBoxType = "T";
    /**
     * The shipping queue. The same list instance is passed to Vending_Arr_Adapter, so changing it
     * and calling notifyDataSetChanged refreshes the screen. Only a status '1' report removes an
     * entry.
     */
    private List<TangShiVMCreateOrderResponse.Vending_Arr> vending_arr = new ArrayList<>();
    /**
     * Zero means no display form is configured, and then neither the mute status nor the playlist
     * is requested.
     */
    private int dform_id = 0;
    /**
     * The ad playlist, cleared and refilled in place so the pager adapter built over it sees the
     * new entries.
     */
    public List<DformGetResponse.Item> items = new ArrayList<>();
    /**
     * The countdown for the ad page now on screen; setCountDown replaces it on each page change.
     */
    private CountDownTimer cd;
    /**
     * True from the first A report of a shipment until a terminal status or the timeout message 3
     * arrives. It makes sure the 60-second timeout is scheduled only once per shipment.
     */
    private boolean isShipping = false;
    /**
     * Seconds the current ad page stays up: the entry's playduration plus one, or 30 when
     * playduration is null or empty.
     */
    private int start_time;

    /**
     * Counts taps on the app icon; the tenth tap resets it to 0 and opens the password dialog in
     * settings mode.
     */
    private int index = 0;//点击十次图标进入设置界面
    /**
     * Read in the dialog's confirm callback: "back" stops the server and finishes, any other value
     * opens the system Settings screen.
     */
    public String gotoBackOrSetting = "back";//点击返回键退出，为setting 时为进入设置页面
    /**
     * Set by message 5 every 20 seconds and cleared by the next E report, which then writes an
     * idle log row with status 9.
     */
    public boolean isIdle = false;

    /**
     * Message 3 is the shipment timeout. Messages 4 and 5 reschedule themselves, so they keep
     * running until onDestroy removes them. SendingThread also posts what 1 and 2; no case matches
     * them here, so nothing happens for them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fires 60 seconds after the first A report of a shipment unless a terminal status
                // removed it first. It sets the order back to "wait_before" so the next E report
                // sends it again.
                case 3:
                    isShipping = false;
                    if (current_vending_arr != null) {
                        current_vending_arr.vending_status = "wait_before";
                        vending_arr_adapter.notifyDataSetChanged();
                    }
                    // Goes through write, so the CLEAR is logged like every other outgoing
                    // command.
                    write("(CLEAR)".getBytes());
                    break;
                case 4:
                    // Uploads at most one pending log row and one pending stock row per tick, then
                    // queues the next tick 5000 ms later.
                    checkLogAndStockFromDB();
                    handler.sendEmptyMessageDelayed(4, 5000);
                    break;
                case 5:
                    // Sets the flag again every 20 seconds, so after an E report clears it, it
                    // turns true within 20 seconds whether or not orders are queued.
                    isIdle = true;
                    //如果是空闲状态
                    handler.sendEmptyMessageDelayed(5, 20000);
                    break;
            }
        }
    };

    public DataBaseHelper dataBaseHelper;

    /**
     * The bytes of "(AOTT)", which SendingThread writes to the serial port every 3 seconds.
     */
    byte[] mBuffer;
    SendingThread mSendingThread;

    /**
     * Order matters: initService must run before dformGet_for_mute, which needs sessionId and
     * mAPIService, and initView must run before setAdapter, which needs the RecyclerView. Server
     * callbacks reach the adapter only through runOnUiThread, so they run after onCreate returns
     * and the adapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slave_machine);
        dataBaseHelper = DataBaseHelper.getInstance(this);
        getSupportActionBar().hide();
        initService();
        initView();
        startServer();
        initDialog();
        setAdapter();
        // Loads the current POS bean into CommonFileds.currentPos; its dform_id_1 picks which
        // display form supplies the mute status and ad playlist.
        CommonUtils.getCurrentPosBean(this);
        if (CommonFileds.currentPos != null) {
            dform_id = CommonFileds.currentPos.dform_id_1;
        }
        if (dform_id != 0) {
            dformGet_for_mute();
        }
        mBuffer = "(AOTT)".getBytes();
        // The heartbeat thread starts only when SerialPortActivity opened a port.
        if (mSerialPort != null) {
            mSendingThread = new SendingThread();
            mSendingThread.start();
        }
        // Starts the two self-repeating loops: uploads every 5 s and the idle flag every 20 s.
        handler.sendEmptyMessageDelayed(4, 5000);
        handler.sendEmptyMessageDelayed(5, 20000);
    }

    /**
     * Drops the old adapter and wraps vending_arr itself, not a copy, so later edits to the queue
     * show up after notifyDataSetChanged.
     */
    private void setAdapter() {
        if (vending_arr_adapter != null) {
            vending_arr_adapter = null;
        }
        vending_arr_adapter = new Vending_Arr_Adapter(this, vending_arr);
        rv_goods_take_out.setAdapter(vending_arr_adapter);
    }

    //获取并设置静音
    private void dformGet_for_mute() {
        DformGetRequest dformGetRequest = new DformGetRequest();
        dformGetRequest.typeid = 2;
        dformGetRequest.dform_id = dform_id + "";
        Call<DformGetResponse> call = mAPIService.getDform(sessionId, dformGetRequest);
        call.enqueue(new Callback<DformGetResponse>() {
            @Override
            public void onResponse(Call<DformGetResponse> call, Response<DformGetResponse> response) {
                DformGetResponse dformGetResponse = response.body();
                if (dformGetResponse != null && dformGetResponse.item != null) {
                    VendingMachineActivity.mutestatus = dformGetResponse.item.mutestatus;
                    //获取广告
                    getdformPlayList();
                }
            }

            @Override
            public void onFailure(Call<DformGetResponse> call, Throwable t) {
                dformGet_for_mute();
            }
        });
    }

    //获取广告图片列表
    private void getdformPlayList() {
        DformPlayListGetRequest dformPlayListGetRequest = new DformPlayListGetRequest();
        dformPlayListGetRequest.dform_id = dform_id + "";
        Call<DformGetResponse> call = mAPIService.getdformPlayList(sessionId, dformPlayListGetRequest);
        call.enqueue(new Callback<DformGetResponse>() {
            @Override
            public void onResponse(Call<DformGetResponse> call, Response<DformGetResponse> response) {
                DformGetResponse dformGetResponse = response.body();
                if (dformGetResponse != null && dformGetResponse.isSuccess && dformGetResponse.items != null && !dformGetResponse.items.isEmpty()) {
                    items.clear();
                    items.addAll(dformGetResponse.items);
                    setAdapter2();
                    if (cd != null) {
                        cd.cancel();
                    }
                    if (items.get(0).playduration == null || "".equals(items.get(0).playduration)) {
                        start_time = 30;
                    } else {
                        start_time = Integer.parseInt(items.get(0).playduration) + 1;
                    }
                    setCountDown(start_time * 1000, 0);
                    cd.start();
                }
            }

            @Override
            public void onFailure(Call<DformGetResponse> call, Throwable t) {
                getdformPlayList();
            }
        });
    }

    /**
     * Sets a new pager adapter over items, shows page 0 and adds a listener that restarts the
     * countdown whenever a page is selected. The timer's onFinish selects the next page, and that
     * selection starts the next timer, so the two together advance the carousel.
     */
    private void setAdapter2() {
        if (startPlayListPagerAdapter != null) {
            startPlayListPagerAdapter = null;
        }
        startPlayListPagerAdapter = new StartPlayListPagerAdapter(getSupportFragmentManager(), this, items);
        vp.setAdapter(startPlayListPagerAdapter);
        vp.setCurrentItem(0);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The page index is taken modulo items.size(), so any page number maps to a
                // playlist entry: with 3 items, page 7 uses item 1.
                if (items.get(position % items.size()).playduration == null || "".equals(items.get(position % items.size()).playduration)) {
                    start_time = 30;
                } else {
                    start_time = Integer.parseInt(items.get(position % items.size()).playduration) + 1;
                }
                // Cancels the old timer before replacing it, so two timers never advance the pager
                // at once.
                cd.cancel();
                setCountDown(start_time * 1000, position);
                cd.start();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The one-second tick does nothing; only onFinish matters. It moves to index + 1, which fires
     * onPageSelected and starts the next page's timer.
     */
    private void setCountDown(long millisInFuture, final int index) {
        cd = new CountDownTimer(millisInFuture, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                vp.setCurrentItem(index + 1);
            }
        };
    }

    /**
     * Reads the session id and user id from the stored user details under the keys "session_id"
     * and "id_user"; every API call and upload request uses them.
     */
    public void initService() {
        sessionManager = SessionManager.getInstance(this);
        mAPIService = CommonUtils.getAPIService();
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    /**
     * Sets the listener and starts the server only when the singleton is not already running. A
     * server that is already running keeps whatever listener it had.
     */
    private void startServer() {
        NettyTcpServer nettyTcpServer = NettyTcpServer.getInstance();
        if (!nettyTcpServer.isServerStart()) {
            //设置监听器
            nettyTcpServer.setListener(this);
            nettyTcpServer.start();
        }
    }

    private void stopTcpServer() {
        NettyTcpServer nettyTcpServer = NettyTcpServer.getInstance();
        if (nettyTcpServer.isServerStart()) {
            nettyTcpServer.disconnect();
        }
    }

    /**
     * The back key does not leave directly: it sets "back" mode and shows the password dialog, and
     * returning true consumes the event. The activity ends only in the dialog's confirm callback.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoBackOrSetting = "back";
            inputPWDDialog.showDialog(CommonFileds.currentPos, CommonFileds.currentChecker);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the TCP server before finishing so clients are disconnected when the screen closes.
     */
    private void back() {
        stopTcpServer();
        finish();
    }

    private void initView() {
        ll_board_ad = findViewById(R.id.ll_board_ad);
        ll_vending_show = findViewById(R.id.ll_vending_show);
        vp = findViewById(R.id.vp);
        rv_goods_take_out = findViewById(R.id.rv_goods_take_out);
        rv_goods_take_out.setLayoutManager(new LinearLayoutManager(this));
        btn_inline = findViewById(R.id.btn_inline);
        iv_app_icon = findViewById(R.id.iv_app_icon);
        // Manual buttons that send ONLINE and CLEAR through write, so these presses are logged
        // too.
        btn_inline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                write("(ONLINE)".getBytes());
            }
        });
        btn_clear = findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                write("(CLEAR)".getBytes());
            }
        });
        CommonUtils.getCurrentPosBean(this);
        if (CommonFileds.currentPos != null) {
            // Applies the POS background color to the order view only when one is set; otherwise
            // the layout's own background stays.
            if (CommonFileds.currentPos.background_color != null && !"".equals(CommonFileds.currentPos.background_color)) {
                ll_vending_show.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.background_color));
            }
        }
        iv_app_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts taps with no time limit between them; ten taps in total open the dialog
                // in settings mode.
                index++;
                if (index == 10) {
                    index = 0;
                    gotoBackOrSetting = "setting";
                    inputPWDDialog.showDialog(CommonFileds.currentPos, CommonFileds.currentChecker);
                }
            }
        });
    }

    /**
     * Creates the one password dialog used by both the back key and the ten-tap gesture.
     * gotoBackOrSetting, set just before showDialog, decides what confirm does.
     */
    private void initDialog() {
        inputPWDDialog = new InputPWDDialog(this, null);
        inputPWDDialog.setOnListener(new InputPWDDialog.OnListener() {
            @Override
            public void confirm(PosBean posBean, CheckerBean checkerBean) {
                if ("back".equals(gotoBackOrSetting)) {
                    back();
                } else {
                    Intent settings = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(settings);
                }
            }
        });
    }

    /**
     * Every 3 seconds it posts a what 1 message and writes mBuffer straight to the serial stream,
     * bypassing write, so heartbeats are not logged. It stops when mOutputStream is null or when
     * an interrupt ends the sleep. An IOException is reported and the loop carries on.
     */
    private class SendingThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    Thread.sleep(3000);
                    if (mOutputStream != null) {
                        Message sendindmsg = Message.obtain();
                        sendindmsg.what = 1;
                        sendindmsg.obj = new String(mBuffer);
                        handler.sendMessage(sendindmsg);
                        mOutputStream.write(mBuffer);
                    } else {
                        Message sendindwmsg = Message.obtain();
                        sendindwmsg.what = 1;
                        sendindwmsg.obj = "outputSteam为null";
                        handler.sendMessage(sendindwmsg);
                        return;
                    }
                } catch (IOException e) {
                    Message sendindmsg = Message.obtain();
                    sendindmsg.what = 2;
                    sendindmsg.obj = "IOException";
                    handler.sendMessage(sendindmsg);
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Message sendindmsg = Message.obtain();
                    sendindmsg.what = 2;
                    sendindmsg.obj = "InterruptedException";
                    handler.sendMessage(sendindmsg);
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Runs the same steps for both tables: get the DAO, creating it if getLastDao returns null;
     * delete the rows already flagged as uploaded; then send only the first unflagged row. The
     * upload callbacks set the flag, and the next tick deletes the row. With 12 pending log rows,
     * emptying the log table takes at least 12 ticks, about 60 seconds.
     */
    public void checkLogAndStockFromDB() {
        Dao<InsertVendingLog, Integer> logDao = dataBaseHelper.getLastDao(InsertVendingLog.class);
        if (logDao == null) {
            try {
                logDao = DataBaseHelper.getInstance(this).createDao(InsertVendingLog.class, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (logDao != null) {
            QueryBuilder<InsertVendingLog, Integer> builder = logDao.queryBuilder();
            try {
                builder.where().eq("isUpdate", true);
                List<InsertVendingLog> lstDatas = builder.query();
                if (lstDatas != null && lstDatas.size() > 0) {
                    logDao.delete(lstDatas);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            QueryBuilder<InsertVendingLog, Integer> builder2 = logDao.queryBuilder();
            try {
                builder2.where().eq("isUpdate", false);
                List<InsertVendingLog> lstDatas = builder2.query();
                if (lstDatas != null && lstDatas.size() > 0) {
                    insertVendingLog(lstDatas.get(0), logDao);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        Dao<TangShiVmpsStock, Integer> stockDao = dataBaseHelper.getLastDao(TangShiVmpsStock.class);
        if (stockDao == null) {
            try {
                stockDao = DataBaseHelper.getInstance(this).createDao(TangShiVmpsStock.class, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (stockDao != null) {
            QueryBuilder<TangShiVmpsStock, Integer> builder = stockDao.queryBuilder();
            try {
                builder.where().eq("isStock", true);
                List<TangShiVmpsStock> lstDatas = builder.query();
                if (lstDatas != null && lstDatas.size() > 0) {
                    stockDao.delete(lstDatas);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            QueryBuilder<TangShiVmpsStock, Integer> builder2 = stockDao.queryBuilder();
            try {
                builder2.where().eq("isStock", false);
                List<TangShiVmpsStock> lstDatas = builder2.query();
                if (lstDatas != null && lstDatas.size() > 0) {
                    // Stock rows go by handOrAuto: "auto" goes to setTangShiVmpsStock through
                    // hadShipping, and any other value goes to updateTangshiVendingDelivery.
                    TangShiVmpsStock tangShiVmpsStock = lstDatas.get(0);
                    if ("auto".equals(tangShiVmpsStock.handOrAuto)) {
                        hadShipping(tangShiVmpsStock, stockDao);
                    } else {
                        updateTangshiVendingDelivery(tangShiVmpsStock, stockDao);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves to the UI thread so dealCmd, adapter updates and handler state change on one thread.
     * Only the first size bytes are decoded, with the platform default charset, and empty reads
     * are ignored.
     */
    @Override
    protected void onDataReceived(final byte[] buffer, final int size) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (buffer.length != 0 && size != 0) {
                    String data = new String(buffer, 0, size);
                    if (data.length() > 0) {
                        dealCmd(data);
                    }
                }
            }
        });
    }

    /**
     * Exact "(ACK)" does nothing and "(NACK)" sends POLL. Any other text needs "(AT:" and at least
     * three ':'-separated parts. For example, "(AT:A:T1231)" splits into "(AT", "A" and "T1231)",
     * giving box type 'T' and status character '1'. Types are checked in the order A, E, 0, 1, so
     * a type containing both A and E takes the A branch.
     */
    private void dealCmd(String data) {
        if (data.equals("(ACK)")) {

        } else if (data.equals("(NACK)")) {
            write("(POLL)".getBytes());
        } else {
            if (data.contains("(AT:") && data.contains(":")) {
                String[] datas = data.split(":");
                if (datas.length < 3) {
                    return;
                }
                String at = datas[0];//(AT
                String cmdType = datas[1];
                String status_temp = datas[2];
                if (cmdType != null) {
                    //发送指令后返回
                    if (cmdType.contains("A")) {
                        // An A report with no order in progress is only cleared, with no log row
                        // and no reply to the client.
                        if (current_vending_arr == null) {
                            write("(CLEAR)".getBytes());
                            return;
                        }
                        // Only the first A report of a shipment schedules the 60-second timeout;
                        // later reports such as status '0' leave it running.
                        if (!isShipping) {
                            handler.sendEmptyMessageDelayed(3, 60000);
                        }
                        isShipping = true;
                        // A status field of five characters or fewer is ignored entirely,
                        // including the echo to the client below.
                        if (status_temp != null && status_temp.length() > 4) {
                            currentBoxType = String.valueOf(status_temp.charAt(0));
                            char status = status_temp.charAt(4);
                            switch (status) {
                                case '0':
                                    //准备中
                                    current_vending_arr.vending_status = "begging";
                                    vending_arr_adapter.notifyDataSetChanged();
                                    insertLogToDB(data, 0);
                                    break;
                                case '1':
                                    //出货完成
                                    handler.removeMessages(3);
                                    isShipping = false;
                                    current_vending_arr.vending_status = "done";
                                    write("(CLEAR)".getBytes());
                                    vending_arr_adapter.notifyDataSetChanged();
                                    if (current_vending_arr.vending_type != null) {
                                        if ("auto".equals(current_vending_arr.vending_type)) {
                                            insertStockToDB(current_vending_arr.vending_delivery_id, "auto");
                                        } else if ("hand".equals(current_vending_arr.vending_type)) {
                                            insertStockToDB(current_vending_arr.vending_delivery_id, "hand");
                                        }
                                    }
                                    insertLogToDB(data, 1);
                                    vending_arr.remove(current_vending_arr);
                                    break;
                                case '2':
                                    // Statuses 2 to 7 and any other character all cancel the
                                    // timeout and put the order back to "wait_before" so the next
                                    // E report retries it. They differ only in the log status: the
                                    // digit itself, or 8 for anything else.
                                    handler.removeMessages(3);
                                    isShipping = false;
                                    current_vending_arr.vending_status = "wait_before";
                                    vending_arr_adapter.notifyDataSetChanged();
                                    write("(CLEAR)".getBytes());
                                    insertLogToDB(data, 2);
                                    break;
                                case '3':
                                    handler.removeMessages(3);
                                    isShipping = false;
                                    current_vending_arr.vending_status = "wait_before";
                                    vending_arr_adapter.notifyDataSetChanged();
                                    write("(CLEAR)".getBytes());
                                    insertLogToDB(data, 3);
                                    break;
                                case '4':
                                    handler.removeMessages(3);
                                    isShipping = false;
                                    current_vending_arr.vending_status = "wait_before";
                                    vending_arr_adapter.notifyDataSetChanged();
                                    write("(CLEAR)".getBytes());
                                    insertLogToDB(data, 4);
                                    break;
                                case '5':
                                    handler.removeMessages(3);
                                    isShipping = false;
                                    current_vending_arr.vending_status = "wait_before";
                                    vending_arr_adapter.notifyDataSetChanged();
                                    write("(CLEAR)".getBytes());
                                    insertLogToDB(data, 5);
                                    break;
                                case '6':
                                    handler.removeMessages(3);
                                    isShipping = false;
                                    current_vending_arr.vending_status = "wait_before";
                                    vending_arr_adapter.notifyDataSetChanged();
                                    write("(CLEAR)".getBytes());
                                    insertLogToDB(data, 6);
                                    break;
                                case '7':
                                    handler.removeMessages(3);
                                    isShipping = false;
                                    current_vending_arr.vending_status = "wait_before";
                                    vending_arr_adapter.notifyDataSetChanged();
                                    write("(CLEAR)".getBytes());
                                    insertLogToDB(data, 7);
                                    break;
                                default:
                                    //其他状态
                                    handler.removeMessages(3);
                                    isShipping = false;
                                    current_vending_arr.vending_status = "wait_before";
                                    write("(CLEAR)".getBytes());
                                    vending_arr_adapter.notifyDataSetChanged();
                                    insertLogToDB(data, 8);
                                    break;
                            }
                            // Sends the updated order as JSON to the first connected TCP client,
                            // so the client sees each status change.
                            sendMsgToClient(gson.toJson(current_vending_arr));
                        }
                    } else if (cmdType.contains("E")) {
                        // An E report updates the box type, writes an idle log row when the idle
                        // flag is set, and then tries to ship the next waiting order.
                        if (status_temp != null) {
                            currentBoxType = String.valueOf(status_temp.charAt(0));
                        }
                        if (isIdle) {
                            isIdle = false;
                            //结束空闲状态
                            insertLogToDB("从机在空闲状态", 9);
                        }
                        //发送出货指令
                        shipping_instructions(data);
                    } else if (cmdType.contains("0")) {
                        // A type containing '0' gets an ONLINE reply. A type containing '1' is
                        // accepted with no action.
                        write("(ONLINE)".getBytes());
                    } else if (cmdType.contains("1")) {
                    }
                }
            }
        }
    }

    /**
     * Each row starts with isUpdate false so the upload loop sends it later. When an order is in
     * progress, its ids and fields are copied in even for unrelated text such as TCP messages.
     * Status codes used: -1 for writes and TCP events, 0 to 8 for A reports, 9 for the idle
     * marker. A database failure only prints the stack trace, and the row is lost.
     */
    public void insertLogToDB(String data, int status) {
        Dao<InsertVendingLog, Integer> dao = dataBaseHelper.getLastDao(InsertVendingLog.class);
        if (dao == null) {
            try {
                dao = DataBaseHelper.getInstance(this).createDao(InsertVendingLog.class, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (dao != null) {
            InsertVendingLog insertVendingLog = new InsertVendingLog();
            insertVendingLog.log_status = status;
            insertVendingLog.responsetext = data;
            insertVendingLog.isUpdate = false;
            insertVendingLog.port_enterdate = AndroidMethod.getNowTime();
            if (current_vending_arr != null) {
                insertVendingLog.vending_id = current_vending_arr.vending_id;
                insertVendingLog.goods_id = current_vending_arr.goods_id;
                insertVendingLog.pos_id = current_vending_arr.pos_id;
                insertVendingLog.pos_ip = current_vending_arr.pos_ip;
                insertVendingLog.vending_delivery_id = current_vending_arr.vending_delivery_id;
                insertVendingLog.goods_name = current_vending_arr.goods_name;
                insertVendingLog.n1 = current_vending_arr.n1;
                insertVendingLog.n2 = current_vending_arr.n2;
                insertVendingLog.qty = current_vending_arr.qty;
                insertVendingLog.table_flag = current_vending_arr.table_flag;
                insertVendingLog.storeorder_id = current_vending_arr.storeorder_id;
                insertVendingLog.global_pay_json = current_vending_arr.global_pay_json;
            }
            try {
                dao.create(insertVendingLog);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a delivery confirmation row, not yet uploaded (isStock false), that the 5-second loop
     * sends later. global_pay_json is copied from the order in progress when there is one.
     */
    public void insertStockToDB(int vending_delivery_id, String handOrAuto) {
        Dao<TangShiVmpsStock, Integer> dao = dataBaseHelper.getLastDao(TangShiVmpsStock.class);
        if (dao == null) {
            try {
                dao = DataBaseHelper.getInstance(this).createDao(TangShiVmpsStock.class, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (dao != null) {
            TangShiVmpsStock stock = new TangShiVmpsStock();
            stock.isStock = false;
            stock.handOrAuto = handOrAuto;
            stock.vending_delivery_id = vending_delivery_id;
            stock.port_enterdate = AndroidMethod.getNowTime();
            if (current_vending_arr != null) {
                stock.global_pay_json = current_vending_arr.global_pay_json;
            }
            try {
                dao.create(stock);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a non-"auto" delivery to the server. Only an HTTP success flags the row with
     * isStock; a failure or error response leaves it unflagged, so the next tick sends it again.
     */
    private void updateTangshiVendingDelivery(TangShiVmpsStock tangShiVmpsStock, Dao<TangShiVmpsStock, Integer> stockDao) {
        CommonUtils.getCurrentStoreBean(this);
        final TangshiVendingDeliveryUpdateRerquest tangshiVendingDeliveryUpdateRerquest = new TangshiVendingDeliveryUpdateRerquest();
        tangshiVendingDeliveryUpdateRerquest.stores_id = CommonFileds.currentStore.stores_id;
        tangshiVendingDeliveryUpdateRerquest.userid = userId;
        tangshiVendingDeliveryUpdateRerquest.vending_delivery_id = tangShiVmpsStock.vending_delivery_id;
        tangshiVendingDeliveryUpdateRerquest.port_enterdate = tangShiVmpsStock.port_enterdate;
        tangshiVendingDeliveryUpdateRerquest.global_pay_json = tangShiVmpsStock.global_pay_json;
        Call<TangshivendingDeliveryUpdateResponse> call = mAPIService.updateTangshiVendingDelivery(sessionId, tangshiVendingDeliveryUpdateRerquest);
        call.enqueue(new Callback<TangshivendingDeliveryUpdateResponse>() {
            @Override
            public void onResponse(Call<TangshivendingDeliveryUpdateResponse> call, Response<TangshivendingDeliveryUpdateResponse> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                tangShiVmpsStock.isStock = true;
                try {
                    stockDao.update(tangShiVmpsStock);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<TangshivendingDeliveryUpdateResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Same flow as updateTangshiVendingDelivery but for "auto" rows and the setTangShiVmpsStock
     * endpoint. The row is flagged only on HTTP success.
     */
    private void hadShipping(TangShiVmpsStock tangShiVmpsStock, Dao<TangShiVmpsStock, Integer> stockDao) {
        CommonUtils.getCurrentStoreBean(this);
        final TangShiVmpsStockRequest tangShiVmpsStockRequest = new TangShiVmpsStockRequest();
        tangShiVmpsStockRequest.stores_id = CommonFileds.currentStore.stores_id;
        tangShiVmpsStockRequest.userid = userId;
        tangShiVmpsStockRequest.vending_delivery_id = tangShiVmpsStock.vending_delivery_id;
        tangShiVmpsStockRequest.port_enterdate = tangShiVmpsStock.port_enterdate;
        tangShiVmpsStockRequest.global_pay_json = tangShiVmpsStock.global_pay_json;
        Call<TangShiVmpsStockResponse> call = mAPIService.setTangShiVmpsStock(sessionId, tangShiVmpsStockRequest);
        call.enqueue(new Callback<TangShiVmpsStockResponse>() {
            @Override
            public void onResponse(Call<TangShiVmpsStockResponse> call, Response<TangShiVmpsStockResponse> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                tangShiVmpsStock.isStock = true;
                try {
                    stockDao.update(tangShiVmpsStock);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<TangShiVmpsStockResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Only the first client in clientChanelArray receives the message, whichever connected first
     * and is still listed. The list is read under its lock because server callbacks change it. The
     * send result is only logged.
     */
    public void sendMsgToClient(String msg) {
        NettyTcpServer instance = NettyTcpServer.getInstance();
        if (instance.isServerStart()) {
            ClientChanel clientChanel;
            synchronized (clientChanelArray) {
                if (clientChanelArray.size() == 0)
                    return;
                clientChanel = clientChanelArray.get(0);
            }
            instance.selectorChannel(clientChanel.getChannel());
            instance.sendMsgToServer(msg, new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if (channelFuture.isSuccess()) {
                        Log.d("TAG", "Write auth successful");
                    } else {
                        Log.d("TAG", "Write auth error");
                    }
                }
            });
        }
    }

    /**
     * Logs the triggering report, then ships just the first "wait_before" order and returns.
     * CommonFileds.goods_id goes up by one for each command. The NUM field is n1, n2 and "0"
     * joined as text. For example, box "T", n1 1, n2 2 and goods_id raised to 8 give
     * "(SHIP:0T|NUM:120|ID:8)". If nothing is waiting, no command is sent and current_vending_arr
     * is kept. An empty queue sets it to null.
     */
    private void shipping_instructions(String data) {
        if (vending_arr != null && vending_arr.size() > 0) {
            insertLogToDB(data, -1);
            for (int i = 0; i < vending_arr.size(); i++) {
                TangShiVMCreateOrderResponse.Vending_Arr temp = vending_arr.get(i);
                if (temp.vending_status.equals("wait_before")) {
                    CommonFileds.goods_id = CommonFileds.goods_id + 1;
                    String cmd_data = "(SHIP:0" + currentBoxType + "|NUM:" + temp.n1 + temp.n2 + "0" + "|ID:" + CommonFileds.goods_id + ")";
                    current_vending_arr = temp;
                    // Marking the order "wait" keeps later E reports from picking it again until a
                    // failure status or the timeout sets it back to "wait_before".
                    temp.vending_status = "wait";
                    write(cmd_data.getBytes());
                    return;
                }
            }
        } else {
            current_vending_arr = null;
        }
    }

    /**
     * Logs every command before sending it, so a command is logged even when there is no output
     * stream and it is dropped.
     */
    public void write(byte[] data) {
        String data_ = new String(data);
        insertLogToDB(data_, -1);
        if (mOutputStream != null) {
            try {
                mOutputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the ad timer, the two repeating handler loops, the heartbeat thread and the server, so
     * none of them outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cd != null) {
            cd.cancel();
        }
        handler.removeMessages(4);
        handler.removeMessages(5);
        if (mSendingThread != null) {
            mSendingThread.interrupt();
        }
        stopTcpServer();
    }

    /**
     * Runs on the UI thread because it changes vending_arr and the views. Any "(AOTT)" text is
     * removed before parsing, so "(AOTT){...}" becomes "{...}". Parse errors are swallowed,
     * leaving vending_arr_temp null. A new vending_delivery_id is queued and acknowledged with
     * "ACK"; a duplicate is only logged, with no ACK. Any parsed order switches the screen from
     * ads to the order list.
     */
    @Override
    public void onMessageResponseServer(final String msg, String ChannelId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TangShiVMCreateOrderResponse.Vending_Arr vending_arr_temp = null;
                String item = "";
                if (msg != null && !"".equals(msg)) {
                    item = msg;
                    if (item.contains("(AOTT)")) {
                        item = msg.replace("(AOTT)", "");
                    }
                }
                insertLogToDB("从机收到TCP：" + item, -1);
                try {
                    vending_arr_temp = gson.fromJson(item, TangShiVMCreateOrderResponse.Vending_Arr.class);
                } catch (Exception e) {
                }
                if (vending_arr_temp != null) {
                    if (vending_arr.size() > 0) {
                        boolean isAdded = false;
                        for (int i = 0; i < vending_arr.size(); i++) {
                            TangShiVMCreateOrderResponse.Vending_Arr vending_arr_temp1 = vending_arr.get(i);
                            if (vending_arr_temp.vending_delivery_id == vending_arr_temp1.vending_delivery_id) {
                                isAdded = true;
                            }
                        }
                        if (!isAdded) {
                            vending_arr.add(vending_arr_temp);
                            insertLogToDB("商品加入到出货集合", -1);
                            sendMsgToClient("ACK");
                        } else {
                            insertLogToDB("重复商品未加入到出货集合", -1);
                        }
                    } else {
                        vending_arr.add(vending_arr_temp);
                        insertLogToDB("商品加入到出货集合", -1);
                        sendMsgToClient("ACK");
                    }
                    ll_board_ad.setVisibility(View.GONE);
                    ll_vending_show.setVisibility(View.VISIBLE);
                    vending_arr_adapter.notifyDataSetChanged();
                } else {
                    insertLogToDB("商品解析为空", -1);
                }
            }
        });
    }

    @Override
    public void onStartServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    @Override
    public void onStopServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * One Gson instance is used both to parse incoming orders and to serialize status echoes.
     */
    Gson gson = new Gson();
    /**
     * Changed by server connect and disconnect callbacks and read by sendMsgToClient; every access
     * synchronizes on the list itself.
     */
    List<ClientChanel> clientChanelArray = new ArrayList<>();
    /**
     * The order that the last SHIP command was sent for. It is null before any command and after
     * an E report finds the queue empty.
     */
    TangShiVMCreateOrderResponse.Vending_Arr current_vending_arr = null;

    /**
     * Records the remote address, the channel and its short id; onChannelDisConnect finds the
     * entry again by that short id.
     */
    @Override
    public void onChannelConnect(Channel channel) {
        String ip = channel.remoteAddress().toString(); // IP地址 + 端口号
        ClientChanel clientChanel = new ClientChanel(ip, channel, channel.id().asShortText());
        synchronized (clientChanelArray) {
            clientChanelArray.add(clientChanel);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Copies the stored row into an upload request, sending an empty stores_id when no current
     * store is loaded. Only an HTTP success flags the row with isUpdate, so the next tick deletes
     * it. A failure only logs, and the row is sent again on the next tick.
     */
    public void insertVendingLog(final InsertVendingLog insertVendingLog, final Dao<InsertVendingLog, Integer> dao) {
        CommonUtils.getCurrentStoreBean(this);
        final InsertVendingLogRequest insertVendingLogRequest = new InsertVendingLogRequest();
        insertVendingLogRequest.responsetext = insertVendingLog.responsetext;
        insertVendingLogRequest.userid = userId;
        insertVendingLogRequest.port_enterdate = insertVendingLog.port_enterdate;
        insertVendingLogRequest.global_pay_json = insertVendingLog.global_pay_json;
        if (CommonFileds.currentStore != null) {
            insertVendingLogRequest.stores_id = CommonFileds.currentStore.stores_id + "";
        } else {
            insertVendingLogRequest.stores_id = "";
        }
        insertVendingLogRequest.log_status = insertVendingLog.log_status;
        insertVendingLogRequest.goods_id = insertVendingLog.goods_id;
        insertVendingLogRequest.pos_id = insertVendingLog.pos_id;
        insertVendingLogRequest.pos_ip = insertVendingLog.pos_ip;
        insertVendingLogRequest.goods_name = insertVendingLog.goods_name;
        insertVendingLogRequest.vending_delivery_id = insertVendingLog.vending_delivery_id;
        insertVendingLogRequest.vending_id = insertVendingLog.vending_id;
        insertVendingLogRequest.n1 = insertVendingLog.n1;
        insertVendingLogRequest.n2 = insertVendingLog.n2;
        insertVendingLogRequest.storeorder_id = insertVendingLog.storeorder_id;
        insertVendingLogRequest.table_flag = insertVendingLog.table_flag;
        insertVendingLogRequest.qty = insertVendingLog.qty;
        Call<InsertVendingLogResponse> call = mAPIService.insertCrashLog(sessionId, insertVendingLogRequest);
        call.enqueue(new Callback<InsertVendingLogResponse>() {
            @Override
            public void onResponse(Call<InsertVendingLogResponse> call, Response<InsertVendingLogResponse> response) {
                Log.e("onresponse", "onresponse");
                if (!response.isSuccessful()) {
                    return;
                }
                insertVendingLog.isUpdate = true;
                try {
                    dao.update(insertVendingLog);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<InsertVendingLogResponse> call, Throwable t) {
                Log.e("onresponse", "onresponse");
            }
        });
    }

    /**
     * Switches back to the ad board but leaves vending_arr as it is. It removes only the first
     * client entry whose short id matches; that removal runs under the lock on the calling thread,
     * not inside the UI runnable.
     */
    @Override
    public void onChannelDisConnect(Channel channel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                insertLogToDB("tcp_disconnect", -1);
                ll_vending_show.setVisibility(View.GONE);
                ll_board_ad.setVisibility(View.VISIBLE);
                vending_arr_adapter.notifyDataSetChanged();
            }
        });
        synchronized (clientChanelArray) {
            for (int i = 0; i < clientChanelArray.size(); i++) {
                ClientChanel clientChanel = clientChanelArray.get(i);
                if (clientChanel.getShortId().equals(channel.id().asShortText())) {
                    clientChanelArray.remove(clientChanel);
                    break;
                }
            }
        }

    }
}
