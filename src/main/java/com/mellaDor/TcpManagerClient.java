/*
 * Wraps one Netty TCP connection to a manager endpoint and forwards its events to whichever order
 * screen is registered in CommonFileds. setClient must run first to build the underlying client,
 * with managerName already set because it becomes the host name; until then connect, disConnect
 * and send return silently. Send results, incoming messages and connection-state changes all end
 * in refreshPrinters on orderActivity, or on dineActivity when orderActivity is null.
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

public class TcpManagerClient implements NettyClientListener<String> {
    private static final String TAG = "TcpManagerClient";

    private Activity context;

    private NettyTcpClient mNettyTcpClient;

    /**
     * Shown in toasts; setClient connects to its own argument, not to this field.
     */
    public String ip;
    public String managerName;

    public TcpManagerClient(Activity context, String ip) {
        this.context = context;
        this.ip = ip;
    }

    public void setClient(String s_ip) {
        if (s_ip == null || "".equals(s_ip)) {
            Toast.makeText(context, "请输入服务端ip地址", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(context, "已经设置ip(" + managerName + " " + ip + ")", Toast.LENGTH_SHORT).show();

        // Up to 5 reconnect attempts 5s apart, with a heartbeat every 5s, on the shared port.
        mNettyTcpClient =
                new NettyTcpClient.Builder()
                        .setHost(s_ip)                  //设置服务端地址
                        .setTcpPort(Const.TCP_PORT) //设置服务端端口号
                        .setMaxReconnectTimes(5)        //设置最大重连次数
                        .setReconnectIntervalTime(5)    //设置重连间隔时间。单位：s
                        .setSendheartBeat(true)         //设置是否发送心跳
                        .setHeartBeatInterval(5)        //设置心跳间隔时间。单位：s
                        .setHostName(managerName)
                        .setIndex(0)
                        .build();
        //设置TCP监听
        mNettyTcpClient.setListener(TcpManagerClient.this);


    }

    public void connect() {
        if (mNettyTcpClient == null)return;
        Log.d(TAG, "connect");
        if (!mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.connect(); //连接服务器
        }
    }

    public void disConnect() {
        if (mNettyTcpClient == null)return;
        // stopReconnect runs even when not connected, so a pending reconnect loop is halted as
        // well.
        if (mNettyTcpClient.getConnectStatus()) {
            mNettyTcpClient.disconnect();
        }
        mNettyTcpClient.stopReconnect();
    }

    public void send(String s_send) {
        // s_send must contain "///" with a part after it, or this throws before any other check;
        // that part is reported as the wait number.
        String wait_num = s_send.split("///")[1];
        if (mNettyTcpClient == null)return;

        if (!mNettyTcpClient.getConnectStatus()) {
            Toast.makeText(context, "未连接,请先连接(" + managerName + " " + ip + ")", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(s_send.trim())) {
            return;
        }
        mNettyTcpClient.sendMsgToServer(s_send, new MessageStateListener() {
            @Override
            public void isSendSuccss(boolean isSuccess) {
                if (isSuccess) {
                    Log.d(TAG, "Write auth successful");
                    // On success, status 10 and the wait number go to refreshPrinters; a failure
                    // only shows a toast, posted through runOnUiThread.
                    if (CommonFileds.orderActivity != null) CommonFileds.orderActivity.refreshPrinters(mNettyTcpClient.getHost(), 10,wait_num);
                    else if (CommonFileds.dineActivity != null) CommonFileds.dineActivity.refreshPrinters(mNettyTcpClient.getHost(), 10,wait_num);
                } else {
                    Log.d(TAG, "Write auth error");
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "数据发送失败(" + managerName + " " + ip + ")", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onMessageResponseClient(String msg, int index) {
        Log.d(TAG, "onMessageResponseClient" + msg);
        // Expects at least three comma fields with an integer third, e.g. "x,42,3" calls
        // refreshPrinters(host, 3, "42"); the first field is ignored, and fewer fields or a
        // non-number third field throws.
        String[] a = msg.split(",");
        String success_data = a[1];
        String flag = a[2];
        int i_flag = Integer.parseInt(flag);

        if (CommonFileds.orderActivity != null) CommonFileds.orderActivity.refreshPrinters(mNettyTcpClient.getHost(), i_flag,success_data);
        else if (CommonFileds.dineActivity != null) CommonFileds.dineActivity.refreshPrinters(mNettyTcpClient.getHost(), i_flag,success_data);
    }

    @Override
    public void onClientStatusConnectChanged(int statusCode, int index) {
        Log.d(TAG, "" + statusCode);
    }

    /**
     * Connection changes report the flag with an empty data string.
     */
    @Override
    public void onClientConnectStatusFlag(int connectFlag, String host) {
        /** connectFlag:连接状态
         *  host：连接的主机
         * **/
        if (CommonFileds.orderActivity != null) CommonFileds.orderActivity.refreshPrinters(host,connectFlag,"");
        else if (CommonFileds.dineActivity != null) CommonFileds.dineActivity.refreshPrinters(host,connectFlag,"");
    }

}
