// Part of the vendingnettyserver module (the app's own TCP server module of the vending machine,
// not in the sources it came with): the server of the nettyserver module on port 10888, where the
// vending kiosks send the items to ship (ManualshipmentMainActivity, ThxWelcomeActivity).
package vendingnettyserver.netty;

public class NettyTcpServer extends nettyserver.netty.NettyTcpServer {

    private static final int PORT = 10888;

    private static NettyTcpServer instance;

    private NettyTcpServer() {
        super(PORT);
    }

    public static synchronized NettyTcpServer getInstance() {
        if (instance == null) {
            instance = new NettyTcpServer();
        }
        return instance;
    }
}
