// Part of the vendingnettyserver module (the app's own TCP server module of the vending machine,
// not in the sources it came with): one connected client, as in the nettyserver module.
package vendingnettyserver.bean;

import io.netty.channel.Channel;

public class ClientChanel extends nettyserver.bean.ClientChanel {

    public ClientChanel(String clientIp, Channel channel, String shortId) {
        super(clientIp, channel, shortId);
    }
}
