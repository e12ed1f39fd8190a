/*
 * Process-wide singleton that wraps one BaseTCPClient connection and passes each non-null text
 * message it receives to a single registered GPAPInterface listener. initTCP must run before
 * connect, sendMsgToServer, getTcpConnceStatus or setDisconnect, because each of those
 * dereferences the client built there. Connection-status callbacks arrive but do nothing.
 */
package com.jalridor.pos.order.gpaptcpclient;

import android.util.Log;

import com.jalridor.pos.order.inter.GPAPInterface;

import netclient.listener.MessageStateListener;
import netclient.listener.NettyClientListener;

public class GPAPTcpClient implements NettyClientListener<String> {
    private static final String TAG = "GPAPTcpClient";

    private GPAPInterface gpapInterface;

    public BaseTCPClient baseTCPClient;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static GPAPTcpClient gpapTcpClient;

    private GPAPTcpClient() {
    }

    public static GPAPTcpClient getInstance() {
        if (gpapTcpClient == null) {
            synchronized (GPAPTcpClient.class) {
                if (gpapTcpClient == null) {
                    gpapTcpClient = new GPAPTcpClient();
                }
            }
        }

        return gpapTcpClient;
    }

    /**
     * Each call builds a new client and registers this object as its listener; reconnects are
     * capped at five, and heartbeats are off.
     */
    public void initTCP(String hostIp, int port) {
        baseTCPClient = new BaseTCPClient.Builder()
                // 设置主机名
                .setHost(hostIp)
                // 设置端口号
                .setTcpPort(port)
                .setMaxReconnectTimes(5)
                .setReconnectIntervalTime(5)
                .setSendheartBeat(false)
                .setHeartBeatInterval(5)
                .setHeartBeatData("I'm is HeartBeatData")
                // 设置服务端编号
                .setIndex(0).build();
        baseTCPClient.setListener(this);
    }

    public void connect() {
        // Skips connect while the client reports a live connection, so repeated calls do not open
        // a second link.
        if (!baseTCPClient.getConnectStatus()) {
            baseTCPClient.connect();
        }
    }

    public void sendMsgToServer(String message) {
        // The delivery result is only logged; callers get no signal of failure.
        baseTCPClient.sendMsgToServer(message, new MessageStateListener() {
            @Override
            public void isSendSuccss(boolean isSuccess) {
                if (isSuccess) { // 发送成功
                    Log.d(TAG, "Write auth successful");

                } else { // 发送失败
                    Log.d(TAG, "Write auth error");
                }
            }
        });
    }

    public boolean getTcpConnceStatus() {
        return baseTCPClient.getConnectStatus();
    }

    public void setDisconnect() {
        baseTCPClient.disconnect();
    }

    @Override
    public void onMessageResponseClient(String msg, int index) {
        // A message is dropped when no listener is set or the text is null.
        if (gpapInterface != null) {
            if (msg != null)
                gpapInterface.responseGpapMessage(msg);
        }
    }

    @Override
    public void onClientStatusConnectChanged(int statusCode, int index) {


    }

    @Override
    public void onClientConnectStatusFlag(int connectStatus, String netstateHost) {

    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setPayFragmentListener(GPAPInterface gpapInterface) {
        this.gpapInterface = gpapInterface;
    }
}
