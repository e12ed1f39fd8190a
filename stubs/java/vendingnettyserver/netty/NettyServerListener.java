// Part of the vendingnettyserver module (the app's own TCP server module of the vending machine,
// not in the sources it came with): what its NettyTcpServer reports, as in the nettyserver module.
package vendingnettyserver.netty;

public interface NettyServerListener<T> extends nettyserver.netty.NettyServerListener<T> {
}
