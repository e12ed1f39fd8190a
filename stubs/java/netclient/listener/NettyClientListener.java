// Part of the netclient module (the app's own TCP client module, not in the sources it came with):
// what a NettyTcpClient reports. Calls come on the client's network thread.
package netclient.listener;

public interface NettyClientListener<T> {

    /** One message from the server; index is the client's own index. */
    void onMessageResponseClient(T msg, int index);

    /** statusCode: 1 connected, 0 connection closed, -1 connection failed. */
    void onClientStatusConnectChanged(int statusCode, int index);

    /** The same status as onClientStatusConnectChanged, with the host the client was built for. */
    void onClientConnectStatusFlag(int connectFlag, String host);
}
