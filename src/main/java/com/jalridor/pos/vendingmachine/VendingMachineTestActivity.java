/*
 * Drives a test screen for a vending controller over a serial link. A background thread sends
 * "(AOTT)" every three seconds; replies are parsed on the UI thread into a ship-allowed flag and a
 * box type; tapping a cell in a 6x6 grid sends a "(SHIP:...)" command while the flag allows it.
 * Each poll, each write() call and each received chunk is echoed to a scrolling text view and
 * posted asynchronously to a remote log. The polling thread and the UI-thread write path share the
 * inherited serial output stream, and onCreate prepares the API service and views before the
 * thread starts.
 */
package com.jalridor.pos.vendingmachine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.vendingmachine.adapter.VendingGoodsTestAdapter;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLogRequest;
import com.jalridor.pos.vendingmachine.bean.InsertVendingLogResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class VendingMachineTestActivity extends SerialPortActivity {

    private Activity mActivity;
    private RecyclerView rv_goods;
    private List<String> row_col=new ArrayList<>();
    private VendingGoodsTestAdapter vendingGoodsTestAdapter;
    /**
     * Becomes true only on an idle ("E") status reply, and false on "(NACK)" and on "A", "0" or
     * "1" statuses; grid taps send a ship command only while it is true.
     */
    private boolean isCanSendSaleCmd=false;
    private TextView tv_cmd;
    /**
     * Bytes the polling thread writes on each pass; assigned in onCreate before the thread starts,
     * because the thread reads it.
     */
    byte[] mBuffer;
    private SerialPort serialPort;
    /**
     * Stays null when no serial port was opened, which onDestroy checks before interrupting.
     */
    SendingThread mSendingThread;
    private SessionManager sessionManager;
    private String sessionId,userId;
    private APIService mAPIService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mActivity=this;
        setContentView(R.layout.activity_vending_machine_test);

        // Must run before the thread starts or any command is written, since insertVendingLog
        // reads the API service and session id set here.
        initService();

        // Views must exist before setAdapter uses rv_goods and before the null-port branch appends
        // to tv_cmd.
        initView();
        initData();
        setAdapter();

        mBuffer="(AOTT)".getBytes();
        // mSerialPort is inherited; without it no polling thread runs and only a message is shown.
        if (mSerialPort!=null) {
            mSendingThread = new SendingThread();
            mSendingThread.start();
        }else {
            tv_cmd.append("serialPort为空==");
        }
    }

    public void initService() {
        sessionManager = SessionManager.getInstance(this);
        //初始化APIService
        mAPIService = CommonUtils.getAPIService();
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

    }
    @Override
    protected void onDataReceived(final byte[] buffer, final int size) {

        // Switches to the UI thread because the text view and the writes made by dealCmd touch
        // views; buffer and size are final so the runnable can capture them.
        runOnUiThread(new Runnable() {
            public void run() {

                if (buffer.length!=0&&size!=0){
                    // Decodes only the first size bytes. dealCmd matches "(ACK)" and "(NACK)" with
                    // equals, so those are recognised only when a chunk holds exactly that reply.
                    String cmd=new String(buffer, 0, size);
                    tv_cmd.append("返回的命令："+cmd);
                    if (cmd.length()>0) {
                        dealCmd(cmd);
                    }else {
                        tv_cmd.append("未返回cmd为null");
                    }
                    //插入操作日志到数据库
                    insertVendingLog(""+cmd);
                }else {
                    tv_cmd.append("未返回数据==");
                    //插入操作日志到数据库
                    insertVendingLog("未返回数据==");
                }
            }
        });
    }

    //处理返回的数据
    private void dealCmd(String cmd) {
        // An acknowledgement only logs and leaves the ship flag unchanged.
        if (cmd.equals("(ACK)")) {
            tv_cmd.append("收到上位机指令--->");
        } else if (cmd.equals("(NACK)")) {
            // A busy reply blocks shipping until a later status reply reports idle again.
            isCanSendSaleCmd=false;
            tv_cmd.append("已有指令在忙--->");
            //同步出货量
            write("(POLL)".getBytes());
        } else if (cmd.contains("(AT:")) {
            if (cmd.contains(":")){
                // A reply shaped "(AT:x:y...)" splits into "(AT", "x" and "y..."; fewer than two
                // colons leave the missing fields null.
                String[] split = cmd.split(":");
                // Example: "(AT:A:T0001)" gives at "(AT", status "A" and status_num "T0001)".
                String at = split[0];
                String status = split.length > 1 ? split[1] : null;
                String status_num = split.length > 2 ? split[2] : null;
                if (status!=null) {
                    // Statuses are tested with contains in this order, so a status holding "A" is
                    // treated as shipping even if it also holds "E", "0" or "1".
                    if (status.contains("A")) {
                        tv_cmd.append("正在出货--->");
                        isCanSendSaleCmd=false;
                        // The length check guards charAt(4). With "T0001)" the box type becomes
                        // "T" and the fifth character '1' means done, which sends "(CLEAR)". Every
                        // code from 1 to 7 sends "(CLEAR)", '0' only reports progress, and any
                        // other character does nothing.
                        if (status_num!=null && status_num.length()>4) {
                            //下面截取出货有关的信息
                            currentBoxType = String.valueOf(status_num.charAt(0));
                            char action = status_num.charAt(4);
                            if (action == '0') {
                                tv_cmd.append("出货中");

                            } else if (action == '1') {
                                tv_cmd.append("出货完成");
                                write("(CLEAR)".getBytes());
                            } else if (action == '2') {
                                tv_cmd.append("出货失败");
                                //复位
                                write("(CLEAR)".getBytes());
                            } else if (action == '3') {
                                tv_cmd.append("控制面板没有响应");
                                //复位
                                write("(CLEAR)".getBytes());
                            } else if (action == '4') {
                                tv_cmd.append("控制板结果没有响应");
                                //复位
                                write("(CLEAR)".getBytes());
                            } else if (action == '5') {
                                tv_cmd.append("订单重复，成功订单");
                                //复位
                                write("(CLEAR)".getBytes());
                            } else if (action == '6') {
                                tv_cmd.append("订单重复， 失败订单");
                                //复位
                                write("(CLEAR)".getBytes());
                            } else if (action == '7') {
                                tv_cmd.append("出货失败(掉落检测异常)");
                                //复位
                                write("(CLEAR)".getBytes());
                            }
                        }

                    } else if (status.contains("E")) {
                        // Idle is the only status that enables shipping; the box type is refreshed
                        // from the first character of the third field when one is present.
                        if (status_num!=null)
                            currentBoxType = String.valueOf(status_num.charAt(0));

                        tv_cmd.append("当前是空闲状态--->");
                        isCanSendSaleCmd=true;
                    } else if (status.contains("0")) {
                        // When the controller is offline, "(ONLINE)" is sent to reconnect.
                        tv_cmd.append("没有联机--->");
                        isCanSendSaleCmd=false;
                        //重联发送 (ONLINE)
                        write("(ONLINE)".getBytes());

                    }else if (status.contains("1")) {
                        tv_cmd.append("有故障--->");
                        isCanSendSaleCmd=false;
                    } else {
                        // An unrecognised status leaves the ship flag as it was.
                        tv_cmd.append("未知类型的错误---->");
                    }
                }
            }else {
                tv_cmd.append("收到的不是AOTT应答0---->");
            }

        }else {
            tv_cmd.append("收到的不是AOTT应答1---->");
        }
    }

    /**
     * Defaults to "T" until a status reply supplies a box type; it is embedded in each ship
     * command.
     */
    public String currentBoxType="T";

    /**
     * Created along with the activity, so messages run on that thread's looper. The polling thread
     * cannot touch views, so it posts what==1 messages whose String obj is appended here.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                tv_cmd.append((String) msg.obj);
            }
        }
    };

    /**
     * 定时发送（AOTT)
     */
    private class SendingThread extends Thread {

        @Override
        public void run() {
            // The sleep comes first, so the first poll goes out three seconds after start. Each
            // pass logs remotely before writing.
            while (!isInterrupted()) {
                try {
                    Thread.sleep(3000);
                    //插入操作日志到数据库
                    insertVendingLog("(AOTT)");

                    if (mOutputStream!=null) {

                        Message message=Message.obtain();
                        message.what=1;
                        message.obj=new String(mBuffer);
                        // The message is queued before the write, so the command is shown even if
                        // the write throws.
                        handler.sendMessage(message);

                        mOutputStream.write(mBuffer);

                    }else  {
                        Message message=Message.obtain();
                        message.what=1;
                        message.obj="outputSteam为null";
                        handler.sendMessage(message);
                        // With no output stream the thread ends for good and no more polls are
                        // sent.
                        return;
                    }
                } catch (IOException e) {
                    Message message=Message.obtain();
                    message.what=1;
                    message.obj="IOException";
                    handler.sendMessage(message);
                    // An IOException is reported, and the loop keeps polling.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Message message=Message.obtain();
                    message.what=1;
                    message.obj="InterruptedException";
                    handler.sendMessage(message);
                    e.printStackTrace();
                    // Returning is required: the interrupt from onDestroy usually lands during
                    // sleep, and the exception clears the interrupt flag, so the loop check alone
                    // would keep running.
                    return;
                }
            }
        }
    }

    /**
     * Called here only from the UI thread (dealCmd and grid taps), which tv_cmd.append needs. The
     * command is shown and logged before writing, so a send is recorded even when the stream is
     * null or the write fails; IOException is only printed.
     */
    public void write(byte[] buf){
        String cmd=new String(buf);
        tv_cmd.append(cmd+"----->");
        insertVendingLog(cmd);
        if (mOutputStream!=null){
            try {
                mOutputStream.write(buf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        // Acts only when serialPort is set, and nulls it so a repeated call does nothing.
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

    private void setAdapter() {
        // Six columns match the six-by-six codes built by initData.
        rv_goods.setLayoutManager(new GridLayoutManager(mActivity,6));
        // An existing adapter is reused; the click listener is set again on each call.
        if (vendingGoodsTestAdapter==null){
            vendingGoodsTestAdapter=new VendingGoodsTestAdapter(mActivity,row_col);
        }
        vendingGoodsTestAdapter.setOnVendingGoodsTestListener(new VendingGoodsTestAdapter.OnVendingGoodsTestListener() {
            @Override
            public void onVendingGoodsClick(String row_col) {
                if (isCanSendSaleCmd){//可以出货
                    // The id is incremented before use, so the first ship command carries
                    // 11111112.
                    goods_id++;
                    String id=goods_id+"";
                    // Example: box type "T", cell "23" and id 11111112 give
                    // "(SHIP:0T|NUM:230|ID:11111112)".
                    String vendCmd="(SHIP:0"+currentBoxType+"|NUM:"+row_col+"0|ID:"+id+")";
                    //发送出货指令
                    write(vendCmd.getBytes());
                }else {
                    Toast.makeText(mActivity,"出货柜不在空闲状态",Toast.LENGTH_SHORT).show();
                }
            }
        });
        rv_goods.setAdapter(vendingGoodsTestAdapter);
    }
    private int goods_id=11111111;
    private void initData() {
        // Adds 36 codes, "11" through "66": a row digit followed by a column digit.
        for (int i = 1; i <7 ; i++) {
            for (int j = 1; j <7 ; j++) {
                String row=""+i+j;
                row_col.add(row);
            }
        }
    }

    private void initView() {
        rv_goods=(RecyclerView)findViewById(R.id.rv_goods);
        tv_cmd=(TextView) findViewById(R.id.tv_cmd);
        tv_cmd.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSendingThread != null) {
            // Stops polling through the thread's interrupt handling before the port is closed.
            mSendingThread.interrupt();
        }
        close();
    }

    //插入售货机交互日志
    public void insertVendingLog(String response){
        // Enqueue runs asynchronously, so it does not block the polling thread or the UI thread
        // that call it. Both callbacks only write the same log line, and failures are not retried.
        InsertVendingLogRequest request=new InsertVendingLogRequest();
        request.responsetext=response;
        request.userid=userId;
        Call<InsertVendingLogResponse> auth = mAPIService.insertCrashLog(sessionId,
                request);
        auth.enqueue(new retrofit2.Callback<InsertVendingLogResponse>() {
            @Override
            public void onResponse(Call<InsertVendingLogResponse> call, Response<InsertVendingLogResponse> response) {
               //成功
                Log.e("onresponse", "onresponse");
            }

            @Override
            public void onFailure(Call<InsertVendingLogResponse> call, Throwable t) {
                //失败
                Log.e("onresponse", "onresponse");
            }
        });

    }
}
