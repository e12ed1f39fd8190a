/*
 * Lists pending vending deliveries from the server, ships each one meant for this POS through the
 * serial vending unit, and forwards those meant for another POS to it over a Netty TCP link. It
 * also runs a void (refund) of a stored GlobalPayJson through a GPAP terminal. onCreate starts a
 * thread that writes "(AOTT)" every 3 s, starts a 63-second countdown and fetches deliveries.
 * Serial replies go through dealCmd, and an idle "E" status calls shipping_instructions, which
 * asks the server to confirm one waiting item before writing a SHIP command or sending JSON.
 * current_vending_arr, isShipping and vending_sell_out_num carry state between these paths. The
 * screen closes on timeout, on tv_back, or once the sold-out count reaches the list size.
 */
package com.jalridor.pos.vendingmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.InputPWDDialog;
import com.jalridor.pos.custom.dialog.InputVoidPWDDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapBackSureMessage;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.vendingmachine.adapter.Vending_Arr_Adapter;
import com.jalridor.pos.vendingmachine.bean.GetGlobalPayReponse;
import com.jalridor.pos.vendingmachine.bean.GetGlobalPayRequest;
import com.jalridor.pos.vendingmachine.bean.GlobalPayJson;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLog;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderResponse.Vending_Arr;
import com.jalridor.pos.vendingmachine.bean.TangShiVmpsStock;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryCheckRequest;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryCheckResponse;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryRequest;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryResponse;
import com.jalridor.pos.vendingmachine.bean.TangshiVendingDeliveryUpdateRerquest;
import com.jalridor.pos.vendingmachine.bean.TangshivendingDeliveryUpdateResponse;
import com.jalridor.pos.vendingmachine.bean.VendDeliveryNum;
import com.jalridor.pos.vendingmachine.bean.VmTuiHuoSumbitRequest;
import com.jalridor.pos.vendingmachine.bean.VmTuiHuoSumbitResponse;
import com.jalridor.pos.vendingmachine.bean.VoidBean;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import netclient.NettyTcpClient;
import netclient.listener.MessageStateListener;
import netclient.listener.NettyClientListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 手動出貨
 */

public class ManualshipmentMainActivity extends SerialPortActivity implements NettyClientListener<String>, GPAPInterface {
    private Activity mActivity;
    /**
     * Used to get or create the ORMLite DAOs for the vending log, stock, GlobalPayJson and
     * VendDeliveryNum tables.
     */
    public DataBaseHelper dataBaseHelper;
    private TextView tv_gp_msg, tv_goods_name, tv_msg;
    private TextView tv_void, tv_confirm, tv_back, tv_count_down;
    private RecyclerView rv_goods_take_out;
    private LinearLayout ll_main;
    private CountDownTimer cd;
    /**
     * Read once in onCreate; null, "en", "cn" and "hk" pick the button labels in initView, and the
     * value is also passed to the adapter.
     */
    private String language_type;

    private InputPWDDialog inputPWDDialog;

    private InputVoidPWDDialog inputVoidPWDDialog;

    private APIService mAPIService;

    private SessionManager sessionManager;

    /**
     * sessionId and userId are filled by initService and sent with every API request made here.
     */
    private String sessionId;

    private String userId;

    protected int screenHeight; //屏幕高（像素，如：800p）
    protected int screenWidth;  //屏幕宽（像素，如：480p）
    /**
     * scaledDensity and screenDensity are only used in the diagnostic text that onCreate writes to
     * tv_msg.
     */
    private float scaledDensity;
    private int screenDensity;
    /**
     * First character of the status digits in the last "(AT:" reply. It is inserted into each SHIP
     * command, and dealCmd uses it to decide whether a finished vend also needs its sixth digit to
     * be '1'. Starts at "T", the value for which the fifth digit alone marks success.
     */
    public String currentBoxType = "T";

    private SerialPort serialPort;
    /**
     * Device IP read in onCreate. Items whose pos_ip equals it are shipped on the local unit; all
     * others are sent to their own POS.
     */
    private String current_ip = "";
    /**
     * Counts items finished on the local unit or reported "done" by a remote POS. Once it reaches
     * orderlist.size(), shipping_instructions closes the screen.
     */
    private int vending_sell_out_num = 0;
    /**
     * Passed to the adapter in setAdapter. The code only appends to this same list object and then
     * calls notifyDataSetChanged.
     */
    private List<Vending_Arr> orderlist = new ArrayList<>();
    /**
     * True from the first "A" status of a vend until a result digit arrives or timeout message 3
     * fires. It stops repeated "A" replies from queueing more timeouts.
     */
    private boolean isShipping = false;
    /**
     * Main-thread handler with two codes. Message 1 re-polls deliveries 10 s after an empty or
     * failed fetch. Message 3 is the 60-second vend timeout scheduled in dealCmd.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    // Skips the poll once the activity is destroyed, so no request is made for a
                    // closed screen.
                    if (!isDestroyed()) {
                        getTangshiVendingDelivery();
                    }
                    break;
                case 3:
                    // Timeout path: setting the item back to "wait_before" lets the next idle "E"
                    // status pick it again in shipping_instructions.
                    isShipping = false;
                    if (current_vending_arr != null) {
                        current_vending_arr.vending_status = "wait_before";
                        vending_arr_adapter.notifyDataSetChanged();
                    }
                    // Sends "(CLEAR)" to the unit, as dealCmd does after every vend outcome.
                    write("(CLEAR)".getBytes());
                    break;
            }
        }
    };
    Gson gson = new Gson();
    /**
     * Item last sent to the local unit by a SHIP command. dealCmd updates its status and
     * insertLogToDB copies its fields. It is null until the first SHIP, and an "A" status while it
     * is null only triggers "(CLEAR)".
     */
    Vending_Arr current_vending_arr = null;

    /**
     * Created only when the inherited mSerialPort is non-null; onDestroy interrupts it.
     */
    SendingThread mSendingThread;
    /**
     * Holds the "(AOTT)" bytes set in onCreate before the thread starts; SendingThread writes it
     * every 3 s.
     */
    byte[] mBuffer;
    /**
     * Only one remote client exists at a time. mNettyHost records the IP it was built for, so
     * checkTangshiVendingDelivery can rebuild it when the next remote item names another POS.
     */
    NettyTcpClient mNettyTcpClient;
    private String mNettyHost;

    /**
     * Writes mBuffer to the serial output every 3 seconds until interrupted. An IOException is
     * printed and the loop goes on. An interrupt during sleep returns, which is how onDestroy
     * stops the thread.
     */
    private class SendingThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    Thread.sleep(3000);
                    // Skips the write while the inherited output stream is null.
                    if (mOutputStream != null) {
                        mOutputStream.write(mBuffer);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * GPAP TCP对象，用于控制TCP的链接
     */
    private GPAPTcpClient gpapTcpClient;
    /**
     * GPAP IP地址
     */
    private String gpapIp;
    /**
     * GPAP 端口号
     */
    private String gpapPort;
    /**
     * 退款时候用的密码
     */
    private String voidPwd;

    /**
     * All rows of the local GlobalPayJson table, re-queried on each tap of tv_void and handed to
     * the void password dialog.
     */
    List<GlobalPayJson> globalPayJsons;
    /**
     * Payment picked in the void dialog. It is stored before the server call so that the callback,
     * beginVoid and setVmTuiHuoSubmit all use the same storeorder_id.
     */
    private GlobalPayJson finalGlobalPayJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView; the flags hide the status
        // bar and keep the screen on while waiting for deliveries.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mActivity = this;
        setContentView(R.layout.activity_manualshipment_main);
        language_type = LocalPreference.getInstance(this).getString("language_type");
        getSupportActionBar().hide();
        current_ip = CommonUtils.getDeviceIp(this);
        dataBaseHelper = DataBaseHelper.getInstance(mActivity);
        // Order matters here. initService sets sessionId and userId before any API call, initView
        // finds rv_goods_take_out before setAdapter uses it, and the dialogs need mActivity set
        // above.
        initService();
        initView();
        setAdapter();
        initDialog();
        // The buffer is set before the thread starts, because the thread writes it on its first
        // pass.
        mBuffer = "(AOTT)".getBytes();
        if (mSerialPort != null) {
            mSendingThread = new SendingThread();
            mSendingThread.start();
        }

        // Everything from here to the tv_msg lines only builds diagnostic text about the screen;
        // nothing else reads these values except screenWidth and screenHeight.
        DisplayMetrics dm1 = getResources().getDisplayMetrics();
        scaledDensity = dm1.scaledDensity;
        screenDensity = dm1.densityDpi;
        screenHeight = dm1.heightPixels;
        screenWidth = dm1.widthPixels;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm2 = new DisplayMetrics();
        display.getMetrics(dm2);
        //屏幕实际宽度（像素个数）
        int widthPixels = dm2.widthPixels;
        //屏幕实际高度（像素个数）
        int heightPixels = dm2.heightPixels;
        // Pixels divided by dots per inch gives inches per side; the diagonal follows by
        // Pythagoras. For example, 1280 x 800 px at 160 dpi gives 8 and 5 inches, and sqrt(64 +
        // 25) is about 9.43 inches.
        double x = widthPixels / dm2.xdpi;
        double y = heightPixels / dm2.ydpi;
        //获取到屏幕宽高的像素长度后，然后再除以dpi就能获取到以寸为单位，屏幕最大分辨率的长度。
        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        tv_msg.setText("scaledDensity: " + scaledDensity + "     densityDpi: " + screenDensity
                + "\n" + "screenHeight: " + screenHeight + "     screenWidth: " + screenWidth);

        int dp100 = CommonUtils.dp2px(mActivity, 100);
        tv_msg.append("\n100dp = " + dp100 + "px" + "    屏幕尺寸：" + screenInches);
        tv_msg.append("\n開置時：" + screenWidth + " * " + screenHeight);

        // 0 when no current POS has been set.
        int dform2_heightpixel = CommonFileds.currentPos == null ? 0 : CommonFileds.currentPos.dform2_heightpixel;
        tv_msg.append("\n交易時：" + screenWidth + " * " + dform2_heightpixel);

        // The countdown runs from before the first fetch; a fetch that adds items cancels it and
        // starts a fresh 63 s.
        setCountDown();
        cd.start();
        getTangshiVendingDelivery();
    }

    /**
     * Both dialogs are built once. The password dialog opens the system Settings screen on confirm
     * (the "Background" button). The void dialog passes the chosen payment to
     * getGlobalPayJsonFromServer.
     */
    private void initDialog() {
        inputPWDDialog = new InputPWDDialog(mActivity, null);
        inputPWDDialog.setOnListener(new InputPWDDialog.OnListener() {
            @Override
            public void confirm(PosBean currentPos, CheckerBean currentChecker) {
                Intent mainIntent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(mainIntent);
            }
        });

        inputVoidPWDDialog = new InputVoidPWDDialog(mActivity, null);
        inputVoidPWDDialog.setOnListener(new InputVoidPWDDialog.OnListener() {
            @Override
            public void confirm(GlobalPayJson finalGlobalPayJson) {
                getGlobalPayJsonFromServer(finalGlobalPayJson);
            }
        });
    }

    /**
     * Builds but does not start a 63 s timer ticking each second, and replaces cd. Any running
     * timer must be cancelled before this, as getTangshiVendingDelivery does, or the old one keeps
     * running. tv_count_down shows whole seconds left, for example 62,400 ms shows 62. On finish,
     * the pending poll is removed and the screen closes.
     */
    private void setCountDown() {
        cd = new CountDownTimer(63 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_count_down.setText(String.valueOf((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                handler.removeMessages(1);
                finish();
            }
        };
    }

    private void initView() {
        tv_gp_msg = (TextView) findViewById(R.id.tv_gp_msg);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_void = (TextView) findViewById(R.id.tv_void);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        rv_goods_take_out = (RecyclerView) findViewById(R.id.rv_goods_take_out);
        rv_goods_take_out.setLayoutManager(new LinearLayoutManager(this));
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // Applies the POS background colour only when it is set and non-empty; Color.parseColor
        // throws on a string it cannot parse, such as one lacking the leading #.
        if (CommonFileds.currentPos != null && CommonFileds.currentPos.background_color != null
                && !"".equals(CommonFileds.currentPos.background_color)) {
            ll_main.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.background_color));
        }
        // The timer is cancelled and the poll removed before finish, so neither fires for the
        // closing screen.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd != null) {
                    cd.cancel();
                }
                handler.removeMessages(1);
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPWDDialog.showDialog(CommonFileds.currentPos, CommonFileds.currentChecker);
            }
        });
        tv_void.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGlobalPayJson();
            }
        });
        // null, "cn" and "hk" give Chinese labels and "en" gives English ones; any other value
        // keeps the layout's own text.
        if (language_type == null) {
            tv_back.setText("返回");
            tv_void.setText("退款");
            tv_confirm.setText("後台");
        } else if (language_type.equals("en")) {
            tv_back.setText("Back");
            tv_void.setText("Void");
            tv_confirm.setText("Background");
        } else if (language_type.equals("cn")) {
            tv_back.setText("返回");
            tv_void.setText("退款");
            tv_confirm.setText("後台");
        } else if (language_type.equals("hk")) {
            tv_back.setText("返回");
            tv_void.setText("退款");
            tv_confirm.setText("後台");
        }
    }

    /**
     * Appends one InsertVendingLog row with a raw command or reply and a status code. write, the
     * remote "ACK" and shipping_instructions use -1, and dealCmd uses 0 to 8 for vend results.
     * Item fields are copied only while current_vending_arr is set. The DAO is created when none
     * exists yet; SQL errors are printed and the row is dropped.
     */
    public void insertLogToDB(String cmd, int status) {
        Dao dao = dataBaseHelper.getLastDao(InsertVendingLog.class);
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
            insertVendingLog.responsetext = cmd;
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
            }
            try {
                dao.create(insertVendingLog);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records one TangShiVmpsStock row for a delivery shipped here, with isStock false. dealCmd
     * calls it with "hand" only on the successful '1' result path.
     */
    public void insertStockToDB(int vending_delivery_id, String handOrAuto) {
        Dao dao = dataBaseHelper.getLastDao(TangShiVmpsStock.class);
        if (dao == null) {
            try {
                dao = DataBaseHelper.getInstance(this).createDao(TangShiVmpsStock.class, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (dao != null) {
            TangShiVmpsStock tangShiVmpsStock = new TangShiVmpsStock();
            tangShiVmpsStock.isStock = false;
            tangShiVmpsStock.handOrAuto = handOrAuto;
            tangShiVmpsStock.vending_delivery_id = vending_delivery_id;
            tangShiVmpsStock.port_enterdate = AndroidMethod.getNowTime();
            try {
                dao.create(tangShiVmpsStock);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 逐笔交易的面板，退款功能
     * 1.先从本地数据库取到GlobalPayJson的数组
     * 2.取到以后再向服务器要json
     * getGlobalPayJsonFromServer();
     * 3.然后开始退款
     * beginVoid();
     * 4.退款成功以后向服务器发送逐笔交易退款成功
     * setVmTuiHuoSubmit();
     * 5.界面上做失败提醒和成功提醒
     */
    private void getGlobalPayJson() {
        // Same DAO pattern as the insert methods: reuse the last DAO, or create one; if that
        // fails, the query below is skipped.
        Dao dao = dataBaseHelper.getLastDao(GlobalPayJson.class);
        if (dao == null) {
            try {
                dao = DataBaseHelper.getInstance(this).createDao(GlobalPayJson.class, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (dao != null) {
            try {
                globalPayJsons = dao.queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The dialog opens only when at least one payment is stored, so a tap with none does
        // nothing. If the query throws, the list from an earlier tap is kept.
        if (globalPayJsons != null && globalPayJsons.size() > 0) {
            inputVoidPWDDialog.showDialog(globalPayJsons);
        }
    }

    /**
     * Returns before any request when nothing was chosen. CommonFileds.currentStore must be set,
     * since its stores_id is read directly.
     */
    public void getGlobalPayJsonFromServer(GlobalPayJson globalPayJson) {
        GetGlobalPayRequest getGlobalPayRequest = new GetGlobalPayRequest();
        if (globalPayJson == null) {
            return;
        } else {
            getGlobalPayRequest.storeorder_id = globalPayJson.storeorder_id;
        }
        getGlobalPayRequest.userid = userId;
        getGlobalPayRequest.stores_id = CommonFileds.currentStore.stores_id;
        finalGlobalPayJson = globalPayJson;
        Call<GetGlobalPayReponse> call = mAPIService.getGlobalPayJson(sessionId, getGlobalPayRequest);
        call.enqueue(new Callback<GetGlobalPayReponse>() {
            @Override
            public void onResponse(Call<GetGlobalPayReponse> call, Response<GetGlobalPayReponse> response) {
                // Only a non-null body is required. Its content is not read, and the void uses the
                // locally stored JSON kept in finalGlobalPayJson.
                GetGlobalPayReponse getGlobalPayReponse = response.body();
                if (getGlobalPayReponse != null) {
                    beginVoid(finalGlobalPayJson);
                } else {
                    tv_gp_msg.setText(getString(R.string.str_no_data));
                }
            }

            @Override
            public void onFailure(Call<GetGlobalPayReponse> call, Throwable t) {
                tv_gp_msg.setText(getString(R.string.str_ask_fail));
            }
        });
    }

    /**
     * 开始退款
     */
    public void beginVoid(GlobalPayJson globalPayJson) {
        // Must run first: it loads the GPAP address and void password and registers this activity
        // to receive the terminal's replies.
        setGpapTcpClient();
        //把JSON转成对象
        GpapBackOrderMessage backOrderMessage = gson.fromJson(globalPayJson.global_pay_json, GpapBackOrderMessage.class);
        VoidBean voidBean = new VoidBean();
        voidBean.dataType = "void";
        VoidBean.VoidData data = new VoidBean.VoidData();
        data.traceNo = backOrderMessage.data.traceNo;
        data.print = "Y";
        // The password field is set only when a non-empty void_pwd is stored; otherwise it is left
        // out of data.
        if (voidPwd != null && voidPwd.length() > 0) {
            data.pwd = voidPwd;
        }
        data.ecrRef = backOrderMessage.data.ecrRef;
        // The checksum is SHA-256 of the data object's JSON alone, computed before data is
        // attached, so dataType and checksum are not part of what is hashed.
        String sha256 = CommonUtils.getSHA256(gson.toJson(data));
        voidBean.checksum = sha256;
        voidBean.data = data;
        //把退款的对象转成JSON
        String sendJson = gson.toJson(voidBean);
        /**
         *         发送JSON给GPAP，然后等待GPAP的回复responseGpapMessage
         */
        if (isTcpConnect()) {
            // Reached only when isTcpConnect reports a live link; otherwise the void stops here
            // with no message on screen.
            gpapTcpClient.sendMsgToServer(sendJson);
        }
    }

    /**
     * GPAPTcpClient delivers replies through this listener; the work is posted to the UI thread
     * because tv_gp_msg is updated.
     */
    @Override
    public void responseGpapMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acknowledgement frames are recognised by substring and only shown as "ack" or
                // "nak"; every other message is treated as the void result.
                if (msg != null && (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\""))) {
                    try {
                        GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                        if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                            tv_gp_msg.setText("ack");
                        } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                            tv_gp_msg.setText("nak");
                        }
                    } catch (Exception e) {
                        tv_gp_msg.setText(e.toString());
                    }
                } else {
                    try {
                        GpapBackOrderMessage gpapBackOrderMessage = GpapBackOrderMessage.fromReply(gson, msg);
                        // rspCode "00" or "0" counts as success and reports the refund to the
                        // server. Anything else shows rspText if present; otherwise the status
                        // letter P, A or R is shown as text, and any other or missing status shows
                        // "Timeout".
                        if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && (gpapBackOrderMessage.data.rspCode.equals("00") || gpapBackOrderMessage.data.rspCode.equals("0"))) {
                            tv_gp_msg.setText("退款成功");
                            setVmTuiHuoSubmit();
                        } else {
                            if (gpapBackOrderMessage.data.rspText == null) {
                                if (gpapBackOrderMessage.data.status != null) {
                                    if (gpapBackOrderMessage.data.status.equals("P")) {
                                        tv_gp_msg.setText("Terminal Busy");
                                    } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                        tv_gp_msg.setText("Approved");
                                    } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                        tv_gp_msg.setText("Rejected");
                                    } else {
                                        tv_gp_msg.setText("Timeout");
                                    }
                                } else {
                                    tv_gp_msg.setText("Timeout");
                                }
                            } else {
                                tv_gp_msg.setText(gpapBackOrderMessage.data.rspText);
                            }
                        }
                        //把GPAP返回的处理结果发送给GPAP
                        gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                        // After acknowledging the result, the link is dropped, so the next
                        // beginVoid reconnects through isTcpConnect. Any exception while parsing
                        // or sending is shown in tv_gp_msg instead of propagating.
                        if (gpapTcpClient.getTcpConnceStatus()) {
                            gpapTcpClient.setDisconnect();
                        }
                    } catch (Exception e) {
                        tv_gp_msg.setText(e.toString());
                    }
                }
            }
        });
    }

    /**
     * Tells the server that storeorder_id was refunded. The response body is not read. A failure
     * calls this method again at once, so it repeats until some response arrives.
     */
    private void setVmTuiHuoSubmit() {
        VmTuiHuoSumbitRequest request = new VmTuiHuoSumbitRequest();
        request.storeorder_id = finalGlobalPayJson.storeorder_id;
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        Call<VmTuiHuoSumbitResponse> call = mAPIService.setVmTuiHuoSubmit(sessionId, request);
        call.enqueue(new Callback<VmTuiHuoSumbitResponse>() {
            @Override
            public void onResponse(Call<VmTuiHuoSumbitResponse> call, Response<VmTuiHuoSumbitResponse> response) {

            }

            @Override
            public void onFailure(Call<VmTuiHuoSumbitResponse> call, Throwable t) {
                setVmTuiHuoSubmit();
            }
        });
    }

    /**
     * 连接GPAP主机
     */
    private boolean isTcpConnect() {
        // False when setGpapTcpClient could not create the base client because the IP or port was
        // missing. Otherwise it connects, sleeps 1 s on the caller's thread to give the connection
        // time, and returns the connection state.
        if (gpapTcpClient.baseTCPClient != null) {
            gpapTcpClient.connect();
        } else {
            return false;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (gpapTcpClient.getTcpConnceStatus()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 配置退款地址，和接受退款结果的
     */
    private void setGpapTcpClient() {
        //获取GPAP的IP地址
        gpapIp = LocalPreference.getInstance(this).getString("gpap_ip");
        //获取GPAP的端口号
        gpapPort = LocalPreference.getInstance(this).getString("gpap_port");
        //退款需要的密码
        voidPwd = LocalPreference.getInstance(this).getString("void_pwd");
        // The client is a shared instance; the listener is re-pointed at this activity on every
        // void.
        gpapTcpClient = GPAPTcpClient.getInstance();
        //退款返回结果由responseGpapMessage接受
        gpapTcpClient.setPayFragmentListener(this);
        // TCP is set up only when no base client exists yet, so a changed IP or port is not
        // applied to an existing one. Integer.valueOf throws NumberFormatException for a
        // non-numeric port.
        if (gpapTcpClient.baseTCPClient == null) {
            if (gpapIp != null && gpapPort != null) {
                gpapTcpClient.initTCP(gpapIp, Integer.valueOf(gpapPort));
            } else {
                Toast.makeText(this, getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Vending_Arr_Adapter vending_arr_adapter;

    /**
     * Must follow initView, since it attaches the adapter to rv_goods_take_out.
     */
    private void setAdapter() {
        if (vending_arr_adapter != null) {
            vending_arr_adapter = null;
        }
        vending_arr_adapter = new Vending_Arr_Adapter(this, orderlist);
        vending_arr_adapter.setLanguage_type(language_type);
        rv_goods_take_out.setAdapter(vending_arr_adapter);
    }

    /**
     * Builds but does not connect a client for the item's POS on port 10888, with one reconnect
     * attempt, a "HeartBeatData" heartbeat and a 102,400-byte (1024 * 100) packet limit.
     * mNettyHost is set so a later remote item can be compared against it.
     */
    public void setTcpClient(Vending_Arr vending_arr, int position) {
        mNettyTcpClient = new NettyTcpClient.Builder()
                .setHost(vending_arr.pos_ip)   //设置服务端地址
                .setTcpPort(10888) //设置服务端端口号
                .setMaxReconnectTimes(1) //设置最大重连次数
                .setReconnectIntervalTime(1) //设置重连间隔时间
                .setIndex(position)
                .setSendheartBeat(true)   //设置是否发送心跳
                .setHeartBeatInterval(2) //设置心跳间隔时间
                .setHeartBeatData("HeartBeatData") //设置心跳数据
                .setMaxPacketLong(1024 * 100)  //设置接收数据的最大长度
                .build();
        mNettyTcpClient.setListener(this);  //设置TCP监听
        mNettyHost = vending_arr.pos_ip;

    }

    /**
     * Synchronized, and connects only when the client exists and is not already connected.
     */
    private synchronized void connect() {
        if (mNettyTcpClient == null) {
            return;
        }
        if (!mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.connect();//连接服务器
        }
    }

    /**
     * JSON is sent only when a client exists and reports connected. In the other two cases the
     * posted runnables are empty, so nothing is sent and nothing is shown.
     */
    private void sendJsonToServe(String json) {
        if (mNettyTcpClient == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (!mNettyTcpClient.getConnectStatus()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            mNettyTcpClient.sendMsgToServer(json, new MessageStateListener() {
                @Override
                public void isSendSuccss(boolean isSuccess) {
                }
            });
        }
    }

    /**
     * Shows content in a modal alert whose only button just closes it.
     */
    private void displayError(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(content);
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Reply from a remote POS. "ACK" is only logged. Anything else is parsed as a Vending_Arr, and
     * a "done" status counts toward vending_sell_out_num. The status is copied to every listed
     * item with the same goods_id, not matched by delivery id.
     */
    @Override
    public void onMessageResponseClient(final String msg, int what) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg != null && "ACK".equals(msg)) {
                    insertLogToDB("主机收到ACK", -1);
                } else {
                    Vending_Arr vending_arr = gson.fromJson(msg, Vending_Arr.class);
                    if (vending_arr.vending_status.equals("done")) {
                        vending_sell_out_num++;
                    }
                    for (Vending_Arr arr : orderlist) {
                        if (arr.goods_id.equals(vending_arr.goods_id)) {
                            arr.vending_status = vending_arr.vending_status;
                        }
                    }
                    vending_arr_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Every outgoing command is logged with status -1, even when the stream is null and nothing is
     * written.
     */
    public void write(byte[] buf) {
        insertLogToDB(new String(buf), -1);
        if (mOutputStream != null) {
            try {
                mOutputStream.write(buf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bytes from the serial reader are handled on the UI thread because dealCmd updates views.
     * Each chunk is decoded with the default charset and handled as one whole message; replies
     * split across chunks are not joined.
     */
    @Override
    protected void onDataReceived(final byte[] buffer, final int size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buffer.length == 0 || size == 0) {
                    return;
                }
                String data = new String(buffer, 0, size);
                if (data.length() > 0) {
                    dealCmd(data);
                }
            }
        });


    }

    /**
     * Handles one unit reply. "(ACK)" is ignored, "(NACK)" is answered with "(POLL)", and "(AT:"
     * status frames are split on ':'. The status field is tested in this order: "A" for an active
     * vend, "E" for idle, then "0" and "1". For example, "(AT:A:T0001100)" gives status "A" and
     * digits "T0001100)". The first character 'T' becomes the box type, fifth '1' means finished,
     * and sixth '1' would also satisfy a non-"T" box.
     */
    private void dealCmd(String data) {
        if (data.equals("(ACK)")) {

        } else if (data.equals("(NACK)")) {
            write("(POLL)".getBytes());
        }
//        (AT:T:1001011120)
        else if (data.contains("(AT:") && data.contains(":")) {

            String[] vmc_status = data.split(":");
            // Fewer than three fields, as in "(AT:A", is ignored.
            if (vmc_status.length < 3) {
                return;
            }
            String at = vmc_status[0];
            String status = vmc_status[1];
            String status_num = vmc_status[2];
            if (status != null) {
                if (status.contains("A")) {
                    if (current_vending_arr == null) {
                        write("(CLEAR)".getBytes());
                        return;
                    }
                    if (!isShipping) {
                        // Only the first "A" of a vend schedules the 60 s timeout; later ones find
                        // isShipping already true.
                        handler.sendEmptyMessageDelayed(3, 60 * 1000);
                    }
                    isShipping = true;
                    // The digits field keeps the closing ')', and fewer than six characters leaves
                    // only isShipping set, with no status change.
                    if (status_num != null && status_num.length() > 5) {
                        currentBoxType = String.valueOf(status_num.charAt(0));
                        char s = status_num.charAt(4);
                        if (s == '0') {
                            // Fifth digit '0': the vend is in progress; the item shows "begging"
                            // and the reply is logged with 0.
                            current_vending_arr.vending_status = "begging";
                            vending_arr_adapter.notifyDataSetChanged();
                            insertLogToDB(data, 0);
                        } else if (s == '1') {
                            // Fifth digit '1': the vend has ended, so the timeout is cancelled. A
                            // "T" box counts it done whatever the sixth digit is. Other box types
                            // need the sixth digit '1'; otherwise the item returns to
                            // "wait_before" and is logged with 2.
                            handler.removeMessages(3);
                            isShipping = false;
                            char s1 = status_num.charAt(5);
                            if (currentBoxType.equals("T")) {
                                vending_sell_out_num++;
                                current_vending_arr.vending_status = "done";
                                write("(CLEAR)".getBytes());
                                vending_arr_adapter.notifyDataSetChanged();
                                // A stock row is written only on this success path and the
                                // matching one below.
                                insertStockToDB(current_vending_arr.vending_delivery_id, "hand");
                                insertLogToDB(data, 1);
                            } else {
                                if (s1 == '1') {
                                    vending_sell_out_num++;
                                    current_vending_arr.vending_status = "done";
                                    write("(CLEAR)".getBytes());
                                    vending_arr_adapter.notifyDataSetChanged();
                                    insertStockToDB(current_vending_arr.vending_delivery_id, "hand");
                                    insertLogToDB(data, 1);
                                } else {
                                    current_vending_arr.vending_status = "wait_before";
                                    vending_arr_adapter.notifyDataSetChanged();
                                    write("(CLEAR)".getBytes());
                                    insertLogToDB(data, 2);
                                }
                            }
                        } else if (s == '2') {
                            // Digits '2' through '7' are all handled alike. The timeout is
                            // cancelled, the item returns to "wait_before" so a later idle status
                            // retries it, "(CLEAR)" is sent, and the digit is the log status.
                            handler.removeMessages(3);
                            isShipping = false;
                            current_vending_arr.vending_status = "wait_before";
                            vending_arr_adapter.notifyDataSetChanged();
                            write("(CLEAR)".getBytes());
                            insertLogToDB(data, 2);
                        } else if (s == '3') {
                            handler.removeMessages(3);
                            isShipping = false;
                            current_vending_arr.vending_status = "wait_before";
                            vending_arr_adapter.notifyDataSetChanged();
                            write("(CLEAR)".getBytes());
                            insertLogToDB(data, 3);
                        } else if (s == '4') {
                            handler.removeMessages(3);
                            isShipping = false;
                            current_vending_arr.vending_status = "wait_before";
                            vending_arr_adapter.notifyDataSetChanged();
                            write("(CLEAR)".getBytes());
                            insertLogToDB(data, 4);
                        } else if (s == '5') {
                            handler.removeMessages(3);
                            isShipping = false;
                            current_vending_arr.vending_status = "wait_before";
                            vending_arr_adapter.notifyDataSetChanged();
                            write("(CLEAR)".getBytes());
                            insertLogToDB(data, 5);
                        } else if (s == '6') {
                            handler.removeMessages(3);
                            isShipping = false;
                            current_vending_arr.vending_status = "wait_before";
                            vending_arr_adapter.notifyDataSetChanged();
                            write("(CLEAR)".getBytes());
                            insertLogToDB(data, 6);
                        } else if (s == '7') {
                            handler.removeMessages(3);
                            isShipping = false;
                            current_vending_arr.vending_status = "wait_before";
                            vending_arr_adapter.notifyDataSetChanged();
                            write("(CLEAR)".getBytes());
                            insertLogToDB(data, 7);
                        } else {
                            // Any other fifth digit marks the item "done" and logs 8. Unlike the
                            // '1' path, it neither increments vending_sell_out_num nor writes a
                            // stock row.
                            handler.removeMessages(3);
                            isShipping = false;
                            current_vending_arr.vending_status = "done";
                            write("(CLEAR)".getBytes());
                            vending_arr_adapter.notifyDataSetChanged();
                            insertLogToDB(data, 8);
                        }
                    }
                } else if (status.contains("E")) {
                    // charAt(5) throws on a short digits field, and the empty catch makes such a
                    // status a no-op. A sixth digit of '0' on an idle status starts the next
                    // shipment with the raw reply.
                    if (status_num != null) {
                        try {

                            char s = status_num.charAt(0);
                            char ss = status_num.charAt(5);
                            currentBoxType = String.valueOf(s);
                            if (ss == '0') {
                                shipping_instructions(data);
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (status.contains("0")) {
                    // Answers a "0" status with "(ONLINE)"; a "1" status gets no reply.
                    write("(ONLINE)".getBytes());
                } else if (status.contains("1")) {
                }
            }
        }
    }


    /**
     * An empty list returns before the close check, so an empty screen only closes through the
     * countdown or tv_back. The raw status is logged before choosing an item.
     */
    private void shipping_instructions(String cmd_) {
        if (orderlist == null || orderlist.size() <= 0) {
            return;
        }
        insertLogToDB(cmd_, -1);
        //CPU板子处于空闲中，发出指令
        for (int i = 0; i < orderlist.size(); i++) {
            // Takes the first item in list order that is "wait_before" and either belongs to this
            // POS, or belongs to another POS and has not yet been sent. break limits each call to
            // one server check.
            Vending_Arr current_vending_arr_r = orderlist.get(i);
            //状态为wait_before
            if (current_vending_arr_r.vending_status.equals("wait_before") && current_vending_arr_r.pos_ip != null && current_vending_arr_r.pos_ip.equals(current_ip)) {
                //为本POS
                checkTangshiVendingDelivery(current_vending_arr_r, i, "self");
                break;
            } else if (current_vending_arr_r.vending_status.equals("wait_before") && !current_vending_arr_r.vending_send && current_vending_arr_r.pos_ip != null && !current_vending_arr_r.pos_ip.equals(current_ip)) {
                //不为本POS并且未发送的为某台POS
                checkTangshiVendingDelivery(current_vending_arr_r, i, "other");
                break;
            }
        }

        // This runs right after the check request is queued, so it reflects results counted so
        // far, not the item just chosen.
        if (vending_sell_out_num >= orderlist.size()) {
            handler.removeMessages(1);
            handler.removeMessages(3);
            cd.cancel();
            finish();
        }
    }

    /**
     * Asks the server whether this delivery may still be shipped, and only status 1 proceeds. A
     * failure or any other status leaves the item "wait_before", so the next idle status tries it
     * again.
     */
    private void checkTangshiVendingDelivery(final Vending_Arr current_vending_arr_r, final int index, final String type) {
        TangshiVendingDeliveryCheckRequest request = new TangshiVendingDeliveryCheckRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.vending_delivery_id = current_vending_arr_r.vending_delivery_id;
        Call<TangshiVendingDeliveryCheckResponse> call = mAPIService.checkTangshiVendingDelivery(sessionId, request);
        call.enqueue(new Callback<TangshiVendingDeliveryCheckResponse>() {
            @Override
            public void onResponse(Call<TangshiVendingDeliveryCheckResponse> call, Response<TangshiVendingDeliveryCheckResponse> response) {
                TangshiVendingDeliveryCheckResponse responseResult = response.body();
                if (responseResult != null) {
                    int status = responseResult.status;
                    if (status == 1) {
                        if (type.equals("self")) {
                            // CommonFileds.goods_id is a process-wide counter used as the command
                            // ID. For example, box "T", n1 1, n2 2 and a counter raised to 5 give
                            // "(SHIP:0T|NUM:120|ID:5)".
                            CommonFileds.goods_id++;
                            String goods_id = "" + CommonFileds.goods_id;
                            String cmd = "(SHIP:0" + currentBoxType + "|NUM:" + current_vending_arr_r.n1 + current_vending_arr_r.n2 + "0|ID:" + goods_id + ")";
                            // The item is marked "wait" and made current before the write, so
                            // dealCmd's reply to this command updates the right item.
                            current_vending_arr_r.vending_status = "wait";
                            current_vending_arr = current_vending_arr_r;
                            write(cmd.getBytes());
                        } else {
                            // The client is rebuilt when missing, disconnected or built for
                            // another host, and an old live connection is closed first. The 1 s
                            // sleep gives connect time before the status check below.
                            if (mNettyTcpClient == null || !mNettyTcpClient.getConnectStatus()
                                    || !current_vending_arr_r.pos_ip.equals(mNettyHost)) {
                                if (mNettyTcpClient != null && mNettyTcpClient.getConnectStatus()) {
                                    mNettyTcpClient.disconnect();
                                }
                                setTcpClient(current_vending_arr_r, 0);
                                connect();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Set before serialising, so the remote POS receives the "hand" type
                            // in the JSON.
                            current_vending_arr_r.vending_type = "hand";
                            String json = gson.toJson(current_vending_arr_r);
                            // vending_send is set only when connected; an item that was never sent
                            // stays eligible here and is released in onDestroy.
                            if (mNettyTcpClient.getConnectStatus()) {
                                current_vending_arr_r.vending_send = true;
                                sendJsonToServe(json);
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TangshiVendingDeliveryCheckResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the delivery update and calls itself again on each failure; the response body is read
     * but not used.
     */
    private void updateTangshiVendingDelivery(final Vending_Arr current_vending_arr) {
        TangshiVendingDeliveryUpdateRerquest request = new TangshiVendingDeliveryUpdateRerquest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.vending_delivery_id = current_vending_arr.vending_delivery_id;
        Call<TangshivendingDeliveryUpdateResponse> call = mAPIService.updateTangshiVendingDelivery(sessionId, request);
        call.enqueue(new Callback<TangshivendingDeliveryUpdateResponse>() {
            @Override
            public void onResponse(Call<TangshivendingDeliveryUpdateResponse> call, Response<TangshivendingDeliveryUpdateResponse> response) {
                TangshivendingDeliveryUpdateResponse responseResult = response.body();

            }

            @Override
            public void onFailure(Call<TangshivendingDeliveryUpdateResponse> call, Throwable t) {
                updateTangshiVendingDelivery(current_vending_arr);
            }
        });
    }

    /**
     * Session values are read once here; later changes to the session are not seen by this screen.
     */
    public void initService() {
        sessionManager = SessionManager.getInstance(mActivity);
        mAPIService = CommonUtils.getAPIService();
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    /**
     * Fetches pending deliveries for the current store. CommonFileds.currentStore must be set.
     */
    private void getTangshiVendingDelivery() {
        TangshiVendingDeliveryRequest tangshiVendingDeliveryRequest = new TangshiVendingDeliveryRequest();
        tangshiVendingDeliveryRequest.userid = userId;
        tangshiVendingDeliveryRequest.stores_id = CommonFileds.currentStore.stores_id;
        Call<TangshiVendingDeliveryResponse> call = mAPIService.getTangshiVendingDelivery(sessionId, tangshiVendingDeliveryRequest);
        call.enqueue(new Callback<TangshiVendingDeliveryResponse>() {
            @Override
            public void onResponse(Call<TangshiVendingDeliveryResponse> call, Response<TangshiVendingDeliveryResponse> response) {
                // The response can arrive after the screen has closed; returning here avoids
                // touching views or scheduling another poll.
                if (isDestroyed()) {
                    return;
                }
                TangshiVendingDeliveryResponse tangshiVendingDeliveryResponse = response.body();
                if (tangshiVendingDeliveryResponse != null) {
                    int status = tangshiVendingDeliveryResponse.status;
                    if (status == 1 && tangshiVendingDeliveryResponse.orderlist != null) {
                        Dao dao = dataBaseHelper.getLastDao(VendDeliveryNum.class);
                        if (dao == null) {
                            try {
                                dao = DataBaseHelper.getInstance(ManualshipmentMainActivity.this).createDao(VendDeliveryNum.class, 0);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        if (dao != null) {
                            for (int i = 0; i < tangshiVendingDeliveryResponse.orderlist.size(); i++) {
                                Vending_Arr vending_arr = tangshiVendingDeliveryResponse.orderlist.get(i);
                                QueryBuilder<VendDeliveryNum, Integer> queryBuilder = dao.queryBuilder();
                                try {
                                    // VendDeliveryNum records every vending_delivery_id already
                                    // shown. An id is added to orderlist only the first time it is
                                    // seen, and it is recorded before display. Ids still waiting
                                    // and unsent when the screen closes are released in onDestroy.
                                    queryBuilder.where().eq("vending_delivery_id", vending_arr.vending_delivery_id);
                                    List<VendDeliveryNum> query = queryBuilder.query();
                                    if (query == null || query.size() == 0) {
                                        VendDeliveryNum vendDeliveryNum = new VendDeliveryNum();
                                        vendDeliveryNum.vending_delivery_id = vending_arr.vending_delivery_id;
                                        dao.create(vendDeliveryNum);
                                        orderlist.add(vending_arr);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Once items are listed, the countdown restarts at 63 s and no further
                        // poll is scheduled, so the list is not refreshed while the screen stays
                        // open.
                        if (orderlist.size() > 0) {
                            tv_goods_name.setText("");
                            vending_arr_adapter.notifyDataSetChanged();
                            cd.cancel();
                            setCountDown();
                            cd.start();
                        } else {
                            // Nothing new was added, so another fetch is scheduled for 10 s later
                            // through message 1. A null body, as Retrofit gives for an HTTP error,
                            // schedules nothing, and polling stops there.
                            tv_goods_name.setText("暂无数据");
                            handler.sendEmptyMessageDelayed(1, 10000);
                        }

                    } else {
                        tv_goods_name.setText("暂无数据");
                        handler.sendEmptyMessageDelayed(1, 10000);
                    }
                }
            }

            @Override
            public void onFailure(Call<TangshiVendingDeliveryResponse> call, Throwable t) {
                tv_goods_name.setText("暂无数据");
                handler.sendEmptyMessageDelayed(1, 10000);
            }
        });
    }

    /**
     * Deletes the VendDeliveryNum row of each item still "wait_before" and unsent, so a later
     * fetch lists it again. Items in "wait", "begging" or "done", or already sent to another POS,
     * keep their row. It does nothing when no DAO exists yet.
     */
    private void releaseUnshippedDeliveries() {
        Dao dao = dataBaseHelper.getLastDao(VendDeliveryNum.class);
        if (dao == null) {
            return;
        }
        for (Vending_Arr arr : orderlist) {
            if ("wait_before".equals(arr.vending_status) && !arr.vending_send) {
                try {
                    DeleteBuilder<VendDeliveryNum, Integer> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("vending_delivery_id", arr.vending_delivery_id);
                    deleteBuilder.delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Teardown order: drop the pending poll, stop the keepalive thread, release unshipped delivery
     * ids, close the port, then close any live remote link.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
        if (mSendingThread != null) {
            mSendingThread.interrupt();
        }
        releaseUnshippedDeliveries();
        close();
        if (mNettyTcpClient != null && mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.disconnect();
        }
    }

    /**
     * Left empty so the system back key does nothing; the screen closes only through tv_back, the
     * countdown or a finished list.
     */
    @Override
    public void onBackPressed() {

    }

    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
            try {
                mOutputStream.close();
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The Netty connection callbacks are ignored; the code reads getConnectStatus directly
     * wherever the state matters.
     */
    @Override
    public void onClientStatusConnectChanged(int statusCode, int index) {
    }

    @Override
    public void onClientConnectStatusFlag(int flag, String s) {
    }

}
