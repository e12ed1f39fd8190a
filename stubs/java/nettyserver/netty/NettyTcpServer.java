// Part of the nettyserver module (the app's own TCP server module, not in the sources it came
// with): the TCP server on Netty that the manager and kitchen clients reach on port 10880
// (com.mellaDor.Const.TCP_PORT), on every interface. Messages are UTF-8 text lines, one message a
// line ending in "\n", as the netclient module frames them; the clients' heartbeat lines are
// dropped. Replies go to the channel chosen with selectorChannel.
package nettyserver.netty;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.concurrent.GlobalEventExecutor;

public class NettyTcpServer {

    private static final int PORT = 10880;
    /** The heartbeat line of the netclient module. */
    private static final String HEARTBEAT_DATA = "HeartBeatData";
    private static final int MAX_LINE = 1024 * 1024;

    private static NettyTcpServer instance;

    private final int port;
    private NettyServerListener<String> listener;
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private ChannelGroup clients;
    private Channel serverChannel;
    private volatile Channel selectedChannel;

    protected NettyTcpServer(int port) {
        this.port = port;
    }

    public static synchronized NettyTcpServer getInstance() {
        if (instance == null) {
            instance = new NettyTcpServer(PORT);
        }
        return instance;
    }

    public void setListener(NettyServerListener<String> listener) {
        this.listener = listener;
    }

    public synchronized boolean isServerStart() {
        return serverChannel != null && serverChannel.isActive();
    }

    /** Binds the port; the listener hears onStartServer, or onStopServer when the port can't be had. */
    public void start() {
        synchronized (this) {
            if (isServerStart()) {
                return;
            }
            bossGroup = new NioEventLoopGroup(1);
            workerGroup = new NioEventLoopGroup(2);
            clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
            ServerBootstrap bootstrap = new ServerBootstrap()
                    .group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new LineBasedFrameDecoder(MAX_LINE),
                                    new StringDecoder(StandardCharsets.UTF_8),
                                    new StringEncoder(StandardCharsets.UTF_8),
                                    new ServerHandler());
                        }
                    });
            try {
                serverChannel = bootstrap.bind(port).syncUninterruptibly().channel();
            } catch (Exception e) {
                serverChannel = null;
                bossGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
                workerGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            }
        }
        NettyServerListener<String> current = listener;
        if (current != null) {
            if (isServerStart()) {
                current.onStartServer();
            } else {
                current.onStopServer();
            }
        }
    }

    /** Closes every client and the port. */
    public void disconnect() {
        synchronized (this) {
            if (serverChannel == null) {
                return;
            }
            clients.close().awaitUninterruptibly();
            serverChannel.close().awaitUninterruptibly();
            serverChannel = null;
            selectedChannel = null;
            bossGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            workerGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        }
        NettyServerListener<String> current = listener;
        if (current != null) {
            current.onStopServer();
        }
    }

    /** The client that sendMsgToServer writes to. */
    public void selectorChannel(Channel channel) {
        selectedChannel = channel;
    }

    /** Sends one message to the chosen client; the listener hears whether it was written. */
    public void sendMsgToServer(String data, ChannelFutureListener listener) {
        Channel channel = selectedChannel;
        if (channel == null || !channel.isActive()) {
            return;
        }
        channel.writeAndFlush(data + "\n").addListener(listener);
    }

    private class ServerHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            clients.add(ctx.channel());
            NettyServerListener<String> current = listener;
            if (current != null) {
                current.onChannelConnect(ctx.channel());
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            NettyServerListener<String> current = listener;
            if (current != null) {
                current.onChannelDisConnect(ctx.channel());
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            NettyServerListener<String> current = listener;
            if (current != null && !HEARTBEAT_DATA.equals(msg)) {
                current.onMessageResponseServer(msg, ctx.channel().id().asShortText());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
