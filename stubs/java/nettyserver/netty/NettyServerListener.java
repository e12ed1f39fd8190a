// Part of the nettyserver module (the app's own TCP server module, not in the sources it came
// with): what a NettyTcpServer reports. Calls come on the server's network threads.
package nettyserver.netty;

import io.netty.channel.Channel;

public interface NettyServerListener<T> {

    /** One message from a client; ChannelId is the short id of its channel. */
    void onMessageResponseServer(T msg, String ChannelId);

    void onStartServer();

    void onStopServer();

    void onChannelConnect(Channel channel);

    void onChannelDisConnect(Channel channel);
}
