/*
 * Wraps a NettyTcpClient. Its own Builder copies each setting into a NettyTcpClient.Builder, and
 * build() wraps the client made from those settings. Each instance method then passes its call to
 * that single wrapped client. Because the constructor is private, Builder.build is the only way to
 * get an instance.
 */
package com.jalridor.pos.order.gpaptcpclient;

import netclient.NettyTcpClient;
import netclient.listener.MessageStateListener;
import netclient.listener.NettyClientListener;

/**
 * The TCP link to the card-payment terminal. It is built like a NettyTcpClient and hands every
 * call to the one it wraps.
 */
public class BaseTCPClient {

    /**
     * Assigned once in the constructor; every method below goes through it.
     */
    private NettyTcpClient nettyTcpClient;

    private BaseTCPClient(NettyTcpClient nettyTcpClient) {
        this.nettyTcpClient = nettyTcpClient;
    }

    /**
     * The listener is typed to String, so messages reach callers as strings.
     */
    public void setListener(NettyClientListener<String> listener) {
        nettyTcpClient.setListener(listener);
    }

    public boolean getConnectStatus() {
        return nettyTcpClient.getConnectStatus();
    }

    public void connect() {
        nettyTcpClient.connect();
    }

    public void disconnect() {
        nettyTcpClient.disconnect();
    }

    /**
     * The given listener receives this message's send state from the wrapped client.
     */
    public void sendMsgToServer(String message, MessageStateListener listener) {
        nettyTcpClient.sendMsgToServer(message, listener);
    }

    public static class Builder {

        /**
         * Every setter writes into this one NettyTcpClient.Builder, so the settings pile up until
         * build().
         */
        private NettyTcpClient.Builder builder = new NettyTcpClient.Builder();

        /**
         * Each setter returns this, so the calls can be chained before build().
         */
        public Builder setHost(String host) {
            builder.setHost(host);
            return this;
        }

        public Builder setTcpPort(int tcpPort) {
            builder.setTcpPort(tcpPort);
            return this;
        }

        public Builder setMaxReconnectTimes(int maxReconnectTimes) {
            builder.setMaxReconnectTimes(maxReconnectTimes);
            return this;
        }

        public Builder setReconnectIntervalTime(int reconnectIntervalTime) {
            builder.setReconnectIntervalTime(reconnectIntervalTime);
            return this;
        }

        public Builder setSendheartBeat(boolean isSendheartBeat) {
            builder.setSendheartBeat(isSendheartBeat);
            return this;
        }

        public Builder setHeartBeatInterval(int heartBeatInterval) {
            builder.setHeartBeatInterval(heartBeatInterval);
            return this;
        }

        public Builder setHeartBeatData(String heartBeatData) {
            builder.setHeartBeatData(heartBeatData);
            return this;
        }

        public Builder setIndex(int index) {
            builder.setIndex(index);
            return this;
        }

        /**
         * Each call wraps whatever the inner builder builds from the settings made so far.
         */
        public BaseTCPClient build() {
            return new BaseTCPClient(builder.build());
        }
    }
}
