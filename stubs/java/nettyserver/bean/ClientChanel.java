// Part of the nettyserver module (the app's own TCP server module, not in the sources it came
// with): one connected client, with its address, its channel and the channel's short id.
package nettyserver.bean;

import io.netty.channel.Channel;

public class ClientChanel {

    private final String clientIp;
    private final Channel channel;
    private final String shortId;

    public ClientChanel(String clientIp, Channel channel, String shortId) {
        this.clientIp = clientIp;
        this.channel = channel;
        this.shortId = shortId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getShortId() {
        return shortId;
    }
}
