// Part of the netclient module (the app's own TCP client module, not in the sources it came with):
// a TCP client on Netty. Messages are UTF-8 text lines, one message a line ending in "\n", which is
// how the nettyserver and vendingnettyserver modules frame them. A lost or failed connection is
// retried maxReconnectTimes times, reconnectIntervalTime seconds apart; with heartbeats on, the
// heartbeat data goes out after heartBeatInterval seconds without a write.
package netclient;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.ScheduledFuture;
import netclient.listener.MessageStateListener;
import netclient.listener.NettyClientListener;

public class NettyTcpClient {

    /** The heartbeat a client sends when none is set; the server modules drop it. */
    public static final String DEFAULT_HEARTBEAT_DATA = "HeartBeatData";

    private static final int STATUS_CONNECT_SUCCESS = 1;
    private static final int STATUS_CONNECT_CLOSED = 0;
    private static final int STATUS_CONNECT_ERROR = -1;

    private final String host;
    private final int tcpPort;
    private final int index;
    private final int maxReconnectTimes;
    private final long reconnectIntervalTime;
    private final boolean isSendheartBeat;
    private final long heartBeatInterval;
    private final String heartBeatData;
    private final int maxPacketLong;

    private NettyClientListener<String> listener;
    private EventLoopGroup group;
    private Channel channel;
    private ScheduledFuture<?> reconnectTask;
    private volatile boolean isConnect;
    private boolean isConnecting;
    private boolean isNeedReconnect;
    private int reconnectNum;

    private NettyTcpClient(Builder builder) {
        host = builder.host;
        tcpPort = builder.tcpPort;
        index = builder.index;
        maxReconnectTimes = builder.maxReconnectTimes;
        reconnectIntervalTime = builder.reconnectIntervalTime;
        isSendheartBeat = builder.isSendheartBeat;
        heartBeatInterval = builder.heartBeatInterval;
        heartBeatData = builder.heartBeatData;
        maxPacketLong = builder.maxPacketLong;
    }

    public void setListener(NettyClientListener<String> listener) {
        this.listener = listener;
    }

    public String getHost() {
        return host;
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    /** Connects in the background; the listener hears whether it worked. Retries start over. */
    public synchronized void connect() {
        if (isConnect || isConnecting) {
            return;
        }
        isNeedReconnect = true;
        reconnectNum = 0;
        doConnect();
    }

    private synchronized void doConnect() {
        if (group == null) {
            group = new NioEventLoopGroup(1);
        }
        isConnecting = true;
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        if (isSendheartBeat) {
                            ch.pipeline().addLast(new IdleStateHandler(0, heartBeatInterval, 0, TimeUnit.SECONDS));
                        }
                        ch.pipeline().addLast(new LineBasedFrameDecoder(maxPacketLong),
                                new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8),
                                new ClientHandler());
                    }
                });
        ChannelFuture connecting;
        try {
            connecting = bootstrap.connect(host, tcpPort);
        } catch (RuntimeException e) {
            // A host that can't be used at all, such as none.
            isConnecting = false;
            notifyStatus(STATUS_CONNECT_ERROR);
            return;
        }
        connecting.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                synchronized (NettyTcpClient.this) {
                    isConnecting = false;
                    if (future.isSuccess()) {
                        channel = future.channel();
                        isConnect = true;
                        reconnectNum = 0;
                    }
                }
                if (future.isSuccess()) {
                    notifyStatus(STATUS_CONNECT_SUCCESS);
                } else {
                    notifyStatus(STATUS_CONNECT_ERROR);
                    scheduleReconnect();
                }
            }
        });
    }

    private synchronized void scheduleReconnect() {
        if (!isNeedReconnect || reconnectNum >= maxReconnectTimes || group == null) {
            return;
        }
        reconnectNum++;
        reconnectTask = group.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (NettyTcpClient.this) {
                    if (isNeedReconnect && !isConnect && !isConnecting) {
                        doConnect();
                    }
                }
            }
        }, reconnectIntervalTime, TimeUnit.SECONDS);
    }

    /** Closes the connection; no reconnect follows. */
    public void disconnect() {
        Channel toClose;
        EventLoopGroup toStop;
        synchronized (this) {
            isNeedReconnect = false;
            toClose = channel;
            toStop = group;
            channel = null;
            group = null;
        }
        if (toClose != null) {
            toClose.close();
        }
        if (toStop != null) {
            toStop.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        }
    }

    /** Stops retrying a lost connection. */
    public synchronized void stopReconnect() {
        isNeedReconnect = false;
        if (reconnectTask != null) {
            reconnectTask.cancel(false);
            reconnectTask = null;
        }
    }

    /** Sends one message; the listener hears whether it was written. Returns false when not connected. */
    public boolean sendMsgToServer(String data, final MessageStateListener listener) {
        Channel current = channel;
        if (!isConnect || current == null) {
            return false;
        }
        current.writeAndFlush(data + "\n").addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (listener != null) {
                    listener.isSendSuccss(future.isSuccess());
                }
            }
        });
        return true;
    }

    private void notifyStatus(int status) {
        NettyClientListener<String> current = listener;
        if (current != null) {
            current.onClientStatusConnectChanged(status, index);
            current.onClientConnectStatusFlag(status, host);
        }
    }

    private class ClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            NettyClientListener<String> current = listener;
            if (current != null) {
                current.onMessageResponseClient(msg, index);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                ctx.writeAndFlush(heartBeatData + "\n");
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (NettyTcpClient.this) {
                isConnect = false;
                if (channel == ctx.channel()) {
                    channel = null;
                }
            }
            notifyStatus(STATUS_CONNECT_CLOSED);
            scheduleReconnect();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    public static class Builder {
        private String host;
        private int tcpPort;
        private int index;
        private String hostName;
        private int maxReconnectTimes;
        private long reconnectIntervalTime = 5;
        private boolean isSendheartBeat;
        private long heartBeatInterval = 5;
        private String heartBeatData = DEFAULT_HEARTBEAT_DATA;
        private int maxPacketLong = 1024 * 1024;

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setTcpPort(int tcpPort) {
            this.tcpPort = tcpPort;
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        /** A name for the server; the client itself only needs the host. */
        public Builder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public Builder setMaxReconnectTimes(int maxReconnectTimes) {
            this.maxReconnectTimes = maxReconnectTimes;
            return this;
        }

        /** Seconds between retries. */
        public Builder setReconnectIntervalTime(long reconnectIntervalTime) {
            this.reconnectIntervalTime = reconnectIntervalTime;
            return this;
        }

        public Builder setSendheartBeat(boolean isSendheartBeat) {
            this.isSendheartBeat = isSendheartBeat;
            return this;
        }

        /** Seconds without a write before a heartbeat goes out. */
        public Builder setHeartBeatInterval(long heartBeatInterval) {
            this.heartBeatInterval = heartBeatInterval;
            return this;
        }

        public Builder setHeartBeatData(String heartBeatData) {
            this.heartBeatData = heartBeatData;
            return this;
        }

        /** The longest message line accepted, in bytes. */
        public Builder setMaxPacketLong(int maxPacketLong) {
            this.maxPacketLong = maxPacketLong;
            return this;
        }

        public NettyTcpClient build() {
            return new NettyTcpClient(this);
        }
    }
}
