/*
 * Reconnects or disconnects the clients kept in the two shared CommonFileds maps, which are keyed
 * by name. resetTcpClient walks the printer clients, optionally disconnecting each one first, and
 * then reconnects the manager clients. disconnectMellaDorClient touches only printer clients.
 */
package com.mellaDor;

import android.app.Activity;
import android.util.Log;

import com.jalridor.pos.common.CommonFileds;

import java.util.Map;

public class TCPUtils {

    /*
    * resetTcpClient(Activity context, int tcpClientConnectFlag)
    *  重连。
    *
    * tcpClientConnectFlag: 0连接;-1断开; 再连接
    * */
    public static void resetTcpClient(Activity context, int tcpClientConnectFlag) {
        // A null printer map returns before the manager clients are reached.
        if (CommonFileds.hm_tcpPrinterClients == null)return;

        for (Map.Entry<String, TcpPrinterClient> entry : CommonFileds.hm_tcpPrinterClients.entrySet()) {
            Log.i("entry", entry.getKey() + " " + entry.getValue());
            String s_name = entry.getKey();
            TcpPrinterClient printerClient = entry.getValue();
            if (printerClient != null) {
                // Flag -1 forces a disconnect before connect; any other flag only connects, and
                // connect skips clients that are already connected.
                if (tcpClientConnectFlag == -1) {
                    printerClient.disConnect();
                }
                printerClient.connect();

                // Writes the same client back under its own key.
                CommonFileds.hm_tcpPrinterClients.put(s_name, printerClient);
            }
        }

        if (CommonFileds.hm_tcpManagerClients == null)return;
        for (Map.Entry<String, TcpManagerClient> entry : CommonFileds.hm_tcpManagerClients.entrySet()) {
            Log.i("entry", entry.getKey() + " " + entry.getValue());
            String s_name = entry.getKey();
            TcpManagerClient managerClient = entry.getValue();
            if (managerClient != null) {

                // Manager clients are never disconnected here, whatever the flag.
                managerClient.connect();

                CommonFileds.hm_tcpManagerClients.put(s_name, managerClient);
            }
        }


    }

    /*
     * 断开连接
     * */
    public static void disconnectMellaDorClient(Activity context) {
        // Requires a non-null printer map; manager clients stay connected.
        for (Map.Entry<String, TcpPrinterClient> entry : CommonFileds.hm_tcpPrinterClients.entrySet()) {
            Log.i("entry", entry.getKey() + " " + entry.getValue());
            String s_name = entry.getKey();
            TcpPrinterClient printerClient = entry.getValue();
            if (printerClient != null) {
                printerClient.disConnect();
            }
        }
    }


}
