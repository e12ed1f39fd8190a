/*
 * Manages one Netty TCP connection to a printer panel app and relays its events to the active
 * order screen in CommonFileds. setClient builds the client from an ip and printerName and must
 * precede connect, send and getConnectStatus, which otherwise return silently or report false.
 * Sends, panel replies and connection-state changes each end in refreshPrinters on orderActivity,
 * or on dineActivity when orderActivity is null.
 */
package com.mellaDor;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalridor.pos.common.CommonFileds;

import netclient.NettyTcpClient;
import netclient.listener.MessageStateListener;
import netclient.listener.NettyClientListener;

public class TcpPrinterClient implements NettyClientListener<String> {
    private static final String TAG = "TcpPrinterClient";

    private Activity context;


    private NettyTcpClient mNettyTcpClient;

    /**
     * Used in toasts only; setClient connects to its argument instead.
     */
    public String ip = "";
    public String printerName;
    public String printerType;

    public TcpPrinterClient(Activity context, String ip) {
        this.context = context;
        this.ip = ip;
    }

    public void setClient(String s_ip) {
        if (s_ip == null || "".equals(s_ip)) {
            Toast.makeText(context, "请输入服务端ip地址", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(context, "已经设置ip(" + printerName + " " + ip + ")", Toast.LENGTH_SHORT).show();

        // Compared with the manager client, this allows one reconnect attempt after 5s and uses a
        // faster 2s heartbeat.
        mNettyTcpClient =
                new NettyTcpClient.Builder()
                        .setHost(s_ip)                  //设置服务端地址
                        .setTcpPort(Const.TCP_PORT) //设置服务端端口号
                        .setMaxReconnectTimes(1)        //设置最大重连次数
                        .setReconnectIntervalTime(5)   //设置重连间隔时间。单位：s
                        .setSendheartBeat(true)        //设置是否发送心跳
                        .setHeartBeatInterval(2)       //设置心跳间隔时间。单位：s
                        .setHostName(printerName)
                        .setIndex(0)
                        .build();

        //设置TCP监听
        mNettyTcpClient.setListener(TcpPrinterClient.this);


    }

    public void connect() {
        if (mNettyTcpClient == null)return;
        Log.d(TAG, "connect");
        if (!mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.connect(); //连接服务器
        }

    }

    public void disConnect(){
        if (mNettyTcpClient == null)return;
        if (mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.disconnect();
        }
        // Called unconditionally, so automatic reconnection stops even if the link is already
        // down.
        mNettyTcpClient.stopReconnect();
    }

    /**
     * False when setClient has not built a client yet.
     */
    public boolean getConnectStatus(){
        if (mNettyTcpClient != null) {
            return mNettyTcpClient.getConnectStatus();
        }
        return false;
    }

    public void send(String s_send) {
        // The part after the first "///" is the wait number; a message without it throws here,
        // even before the null-client check.
        String wait_num = s_send.split("///")[1];
        if (mNettyTcpClient == null)return;
        // Unlike the manager client, a disconnected link drops the message with no toast.
        if (!mNettyTcpClient.getConnectStatus()) {
            return;
        } else {
            if (TextUtils.isEmpty(s_send.trim())) {
                return;
            }
            mNettyTcpClient.sendMsgToServer(s_send, new MessageStateListener() {
                @Override
                public void isSendSuccss(boolean isSuccess) {
                    if (isSuccess) {
                        Log.d(TAG, "Write auth successful");
                        // Success reports status 10 with the wait number; a failure shows a toast
                        // through runOnUiThread.
                        if (CommonFileds.orderActivity != null) CommonFileds.orderActivity.refreshPrinters(mNettyTcpClient.getHost(), 10, wait_num);
                        else if (CommonFileds.dineActivity != null) CommonFileds.dineActivity.refreshPrinters(mNettyTcpClient.getHost(), 10, wait_num);
                    } else {
                        Log.d(TAG, "Write auth error");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "数据发送失败(" + printerName + " " + ip + ")", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });
        }


    }

    @Override
    public void onMessageResponseClient(String msg, int index) {
        Log.d(TAG, "onMessageResponseClient:  " + msg);
        //面板app返回数据: 打印机类型、打印状态
        String[] a = msg.split(",");
        // Needs at least four comma fields and an integer third, e.g. "r,kitchen,1,id" calls
        // refreshPrinters(host, 1, "kitchen"); the fourth field is read but not forwarded.
        String printer_type = a[1];
        String print_status = a[2];
        String identity = a[3];

        int i_print_status = Integer.parseInt(print_status);

        // The panel's host comes from the Netty client, not from the message.
        if (CommonFileds.orderActivity != null) CommonFileds.orderActivity.refreshPrinters(mNettyTcpClient.getHost(), i_print_status,printer_type);
        else if (CommonFileds.dineActivity != null) CommonFileds.dineActivity.refreshPrinters(mNettyTcpClient.getHost(), i_print_status,printer_type);
    }

    @Override
    public void onClientStatusConnectChanged(int statusCode, int index) {
        Log.d(TAG, "" + statusCode);
    }

    /**
     * The host named by the Netty client is passed through with an empty data string.
     */
    @Override
    public void onClientConnectStatusFlag(int connectFlag, String host) {
        /** connectFlag:连接状态
         *  host：连接哪个打印机
         * **/
        if (CommonFileds.orderActivity != null) CommonFileds.orderActivity.refreshPrinters(host,connectFlag,"");
        else if (CommonFileds.dineActivity != null) CommonFileds.dineActivity.refreshPrinters(host,connectFlag,"");
    }

}
