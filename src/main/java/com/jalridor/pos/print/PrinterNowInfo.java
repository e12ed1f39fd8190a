/*
 * Keeps one shared record of the printer in use and builds an InfoObj snapshot for display.
 * getInstance creates the only instance on its first call and stores that call's Context, which
 * getInfo later uses for settings and the Wi-Fi service. getInfo copies the connection string,
 * saved paper width, current Wi-Fi name, app version code and four status strings into the reused
 * InfoObj, mirroring some of them in the public fields. PRINTER_CODE pairs each status name with
 * an integer code.
 */
package com.jalridor.pos.print;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;

/**
 * 当前打印机信息(需保持单例)
 *
 */

public class PrinterNowInfo {

    // 单例对象
    private static PrinterNowInfo printerNow;
    // 连接的打印机的编号（连接时带过来的
    public String printer;
    // 连接的打印机的纸宽(58,80,110)
    public String page;
    // 连接的打印机的连接信息（enet:xxx.xxx.xxx.xxx:port  lpt:xxx  sio:xxx）
    public String connDeviceInfo;
    // 连接的打印机的wifi信息
    public String wifiInfo;
    // 打印状态码
    public int statusCode;

    /**
     * Created lazily by getInfo and then reused, so every caller holds the same object and sees
     * later overwrites.
     */
    public InfoObj infoObj;
 
    public class InfoObj {
        public String printer; // 打印机（TFB-PT-411)
        public String page; // 纸宽（58MM）
        public String wifiInfo; // 连接的打印机的wifi信息（未连接）
        public String connDeviceInfo; //打印机(enet:192.168.8.200)
        public String appInfo; //应用版本
        public String more; // 以%分隔的内存、wifi、网络、打印机状态
    }

    private PrinterNowInfo() {}

    public Context context;

    /**
     * Only the first call's Context is kept; contexts passed on later calls are ignored.
     */
    public static PrinterNowInfo getInstance(Context context) {
        if (printerNow == null) {
            printerNow  = new PrinterNowInfo();
            printerNow.context = context;
        }
        return printerNow;
    }


    /**
     * With a null printer nothing is refreshed: the previous snapshot is returned, or null if none
     * was ever built.
     */
    public InfoObj getInfo(MyPrinter myPrinter) {
        if (myPrinter != null) {
            if (infoObj == null) {
                infoObj = new InfoObj();
            }

            SessionManager sessionManager = SessionManager.getInstance(context);

            connDeviceInfo = myPrinter.getConnDeviceInfo();
            infoObj.connDeviceInfo = connDeviceInfo;

            String selDevice = sessionManager.getSettingsDetails().get("front_printpaper");
            page = selDevice;
            infoObj.page = page;

            WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifimanager.getWifiState();
            WifiInfo connectionInfo = wifimanager.getConnectionInfo();
            String ssid = null;
            if (connectionInfo != null) {
                ssid = connectionInfo.getSSID();
            }
            // If no connection info is available, ssid stays null and the text reads "WIFI Name:
            // null".
            wifiInfo = "WIFI Name: " + ssid;
            infoObj.wifiInfo = wifiInfo;

            infoObj.appInfo = "APP Version："+CommonUtils.getVersionCode(context);

            // Reads four status strings from CommonFileds.manageActivity, which must be set before
            // this call; for example a, b, c and d give "a%b%c%d".
            infoObj.more =
                    CommonFileds.manageActivity.mem_me_str
                    +"%"
                    +CommonFileds.manageActivity.wifi_me_str
                    +"%"
                    +CommonFileds.manageActivity.net_me_str
                    +"%"
                    +CommonFileds.manageActivity.str_printer_me;
        }
        return infoObj;
    }

    public enum PRINTER_CODE {

        NORMAL(0),
        NO_PRINTER(1),
        ERROR_STATUS(2),
        ERROR_WIFI(3);

        private final int value;

        PRINTER_CODE(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    };


}
