// Part of the netclient module (the app's own TCP client module, not in the sources it came with):
// whether one message was written to the network.
package netclient.listener;

public interface MessageStateListener {

    void isSendSuccss(boolean isSuccess);
}
